/*
 * Turns the decrypted request XML into a LicenseRequest. The root element's name picks one of two
 * tag sets. A name ending in "LicenseRequest" uses plain tags, and a name ending in
 * "LicenseRequest3" uses tags with a "3" suffix and also reads a boolean flag. Any other root is
 * rejected. Each value comes from the single matching element anywhere in the document, and a
 * missing or repeated tag counts as absent.
 */
package com.zaltetia.srvlic.android.licence;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;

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

final class LicenseRequestXMLDecoder {

	LicenseRequest decode(String requestXml) throws LicenseException {
		try {
			Document xmlDoc = createDocument(new InputSource(
					new StringReader(requestXml)));
			LicenseRequest licReq = new LicenseRequest();
			// getNodeName returns the qualified name, so a prefixed root such as
			// "x:LicenseRequest" also matches. "LicenseRequest3" does not end with
			// "LicenseRequest", so it falls through to the second branch.
			if (xmlDoc.getDocumentElement().getNodeName().endsWith("LicenseRequest")) {
				licReq.setUsername(getSimpleElementData(getElmentByTagName(
						xmlDoc, "UserName")));

				// A missing date element yields "", which the setter cannot parse. The whole
				// decode then fails with the time-content error.
				licReq.setIssueTime(getSimpleElementData(getElmentByTagName(
						xmlDoc, "IssueTime")));
				licReq.setExpiredTime(getSimpleElementData(getElmentByTagName(
						xmlDoc, "ExpiredTime")));

				licReq.addSoftwareName(getArrayElementData(getElmentByTagName(
						xmlDoc, "SoftwareNameList")));
				licReq.addFunctionList(getArrayElementData(getElmentByTagName(
						xmlDoc, "FunctionList")));
				licReq.addComputerIP(getArrayElementData(getElmentByTagName(
						xmlDoc, "ComputerIPList")));
				licReq.addComputerMac(getArrayElementData(getElmentByTagName(
						xmlDoc, "ComputerMacList")));

				licReq.setCodeSegment(getSimpleElementData(getElmentByTagName(
						xmlDoc, "CodeSegment")));
				
			} else if (xmlDoc.getDocumentElement().getNodeName().endsWith("LicenseRequest3")){
				licReq.setUsername(getSimpleElementData(getElmentByTagName(
						xmlDoc, "UserName3")));

				licReq.setIssueTime(getSimpleElementData(getElmentByTagName(
						xmlDoc, "IssueTime3")));
				licReq.setExpiredTime(getSimpleElementData(getElmentByTagName(
						xmlDoc, "ExpiredTime3")));

				licReq.addSoftwareName(getArrayElementData(getElmentByTagName(
						xmlDoc, "SoftwareNameList3")));
				licReq.addFunctionList(getArrayElementData(getElmentByTagName(
						xmlDoc, "FunctionList3")));
				licReq.addComputerIP(getArrayElementData(getElmentByTagName(
						xmlDoc, "ComputerIPList3")));
				licReq.addComputerMac(getArrayElementData(getElmentByTagName(
						xmlDoc, "ComputerMacList3")));

				licReq.setCodeSegment(getSimpleElementData(getElmentByTagName(
						xmlDoc, "CodeSegment3")));
				// parseBoolean is true only for "true" in any letter case, so a missing element
				// leaves the flag false.
				licReq.setNeedSafeNetDog(Boolean.parseBoolean(getSimpleElementData(getElmentByTagName(xmlDoc, "NeedSafeNetDog3"))));
			} else {
				throw new LicenseException("许可请求对象内容错误,许可客户端低于许可版本等级");
				
			}
			return licReq;
		} catch (SAXException e) {
			throw new LicenseException("许可请求对象内容错误", e);
		} catch (IOException e) {
			throw new LicenseException("许可请求对象内容读取", e);
		} catch (ParseException e){
			throw new LicenseException("许可请求对象时间内容获取错误", e);
		}
	}

	/**
	 * Turns an absent element into "" so the setters never get null from here.
	 */
	private String getSimpleElementData(Element e) {
		return e == null ? "" : getContext(e);
	}
	
	/**
	 * Joins only the direct Text children; CDATA sections count because they are Text nodes. For
	 * <A>x<B>y</B>z</A> the result is "xz".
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



	private String[] getArrayElementData(Element parentElement) {
		if (parentElement == null) {
			return new String[0];
		}
		// getElementsByTagName searches every depth, so Item elements nested inside other Items
		// are also collected, in document order.
		NodeList childs = parentElement.getElementsByTagName("Item");
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < childs.getLength(); i++) {
			if (!(childs.item(i) instanceof Element)) {
				continue;
			}
			Element childElement = (Element) childs.item(i);
			items.add(getSimpleElementData(childElement));
		}
		return items.toArray(new String[0]);
	}

	/**
	 * Returns an element only when exactly one element has that tag. Zero matches or two or more
	 * give null.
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
				// This feature rejects any DOCTYPE declaration. A parser that does not know the
				// feature throws, and the default settings are kept.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// 解析器不支持该特性时沿用默认配置
			}
			builder = factory.newDocumentBuilder();
			return builder.parse(parseParameter);
		} catch (ParserConfigurationException e) {
			// The original exception is dropped, so its cause does not appear in the
			// RuntimeException.
			throw new RuntimeException("JVM的XML解析器配置有错误");
		}
	}
}
