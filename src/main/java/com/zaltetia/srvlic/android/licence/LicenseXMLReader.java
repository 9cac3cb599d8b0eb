/*
 * Reads the outer license XML and returns three payloads as bytes: the encrypted request, the
 * signature and the certificate path. They come from the single LicenseRequest, Signature and
 * Certificate elements. A missing or repeated element yields an empty array rather than an error,
 * so the later certificate or signature checks are what fail. Document parsing and text collection
 * follow the same rules as LicenseRequestXMLDecoder.
 */
package com.zaltetia.srvlic.android.licence;

import com.zaltetia.srvlic.common.codec.Hex;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class LicenseXMLReader {
	/**
	 * The stream is not closed here; closing it is left to the caller.
	 */
	License load(InputStream os) throws IOException, SAXException {
		Document xmlDoc = createDocument(new InputSource(os));
		Element licReq = getElmentByTagName(xmlDoc, "LicenseRequest");
		Element sign = getElmentByTagName(xmlDoc, "Signature");
		Element cert = getElmentByTagName(xmlDoc, "Certificate");
		return new License(getElementData(licReq), getElementData(sign),
				getElementData(cert));
	}

	/**
	 * The text is collected from direct text nodes only, so any whitespace around the hex digits
	 * is passed to Hex.decode unchanged.
	 */
	private byte[] getElementData(Element e) {
		byte[] bs = null;
		if (e == null) {
			bs = new byte[0];
		} else {
			String content = getContext(e);
			
			bs = Hex.decode(content);
		}
		return bs;
	}
	
	/**
	 * Same rule as the decoder: only a tag that occurs exactly once is returned, otherwise null.
	 */
	private Element getElmentByTagName(Document doc, String name) {
		NodeList ndl = doc.getElementsByTagName(name);
		Element e = null;
		if (ndl.getLength() == 1 && ndl.item(0) instanceof Element) {
			e = (Element) ndl.item(0);
		}
		return e;
	}

	private static Document createDocument(InputSource parseParameter)
			throws SAXException, IOException {
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// 解析器不支持该特性时沿用默认配置
			}
			builder = factory.newDocumentBuilder();
			return builder.parse(parseParameter);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("JVM的XML解析器配置有错误");
		}
	}
	
	/**
	 * Gives the same result as LicenseRequestXMLDecoder.getContext: the direct Text children
	 * joined in order, with nested elements skipped.
	 */
	public static String getContext(Element vElem) {
        StringBuffer tmpBuffer = new StringBuffer();
        NodeList tmpNodeList = vElem.getChildNodes();
        for (int i = 0; i < tmpNodeList.getLength(); i++) {
            Node tmpNode = tmpNodeList.item(i);
            if (tmpNode instanceof Text) {
                tmpBuffer.append(tmpNode.getNodeValue());
            }
        }
        return tmpBuffer.toString();
    }

}
