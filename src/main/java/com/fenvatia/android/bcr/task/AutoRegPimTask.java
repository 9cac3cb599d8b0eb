/*
 * Background task that registers the device automatically when no user name is stored. It posts to
 * a registration service, parses the XML reply and saves the returned user name and password
 * through PimConfig. Nothing is shown on the UI thread, and the task returns no result.
 */
package com.fenvatia.android.bcr.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.PimConfig;
import com.fenvatia.android.bcr.other.HttpRequests;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AutoRegPimTask extends AsyncTask<Void, Void, Void>{
    private Context mContext;

    public AutoRegPimTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs only when the stored user name is null or empty, so a device that already has one
        // makes no request.
        if (PimConfig.getUserName(mContext) == null || "".equals(PimConfig.getUserName(mContext))) {
            String result = HttpRequests.doPost("http://pim.example/setclient/autouser", null);
            Debug.e(result);

            DocumentBuilder builder;
            try {
                builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // getBytes uses the platform default charset to turn the reply back into bytes for
                // the parser.
                Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
                Element parentEle = doc.getDocumentElement();
                // getElementsByTagName searches the descendants of the root, not the root itself,
                // so the element named xml must sit below the document element. Only the first
                // match is used.
                NodeList nodeList = parentEle.getElementsByTagName("xml");
                if (nodeList != null && nodeList.getLength() != 0) {
                    Element itemEl = (Element) nodeList.item(0);

                    // All four values are read, but only username and password are saved. gateway
                    // and specode are just logged.
                    String username = getAttrText(itemEl, "username");
                    String password = getAttrText(itemEl, "password");
                    String gateway = getAttrText(itemEl, "gateway");
                    String specode = getAttrText(itemEl, "specode");
                    Debug.e(username);
                    Debug.e(gateway);
                    Debug.e(specode);

                    // A value whose element is missing or empty is null and is passed to PimConfig
                    // as is.
                    PimConfig.saveUserName(mContext, username);
                    PimConfig.savePassword(mContext, password);
                }
            } catch (ParserConfigurationException e) {
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the text of the first direct child whose node name matches, so it reads child
     * elements, not XML attributes. Returns null when no child matches or the matching child has
     * no content.
     */
    public String getAttrText(Element argEl, String argAttrName) {
        String value = null;
        NodeList childNodes = argEl.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (item.getNodeName().equals(argAttrName)) {
                Node node = item.getFirstChild();
                // getFirstChild yields only the first text node, so text split across several
                // nodes returns just its first part.
                value = node != null ? node.getNodeValue() : null;
                break;
            }
        }
        return value;
    }

}
