package com.lannevex.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.dom4j.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadCreateWrite() throws Exception {
		assertEquals("hi", XMLUtils.load("<root><a>hi</a></root>").getRootElement().elementText("a"));
		assertNull(XMLUtils.load("<root>"));
		File secret = tmp.newFile("secret.txt");
		Files.write(secret.toPath(), "SECRET".getBytes());
		String xxe = "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><r>&x;</r>";
		assertEquals("", XMLUtils.load(xxe).getRootElement().getText());

		Document doc = XMLUtils.createXML("card");
		doc.getRootElement().addElement("name").setText("文廷超");
		String file = new File(tmp.getRoot(), "doc.xml").getPath();
		XMLUtils.writeXML(file, doc);
		assertEquals("文廷超", XMLUtils.loadXML(file).getRootElement().elementText("name"));

		String text = new File(tmp.getRoot(), "text.xml").getPath();
		XMLUtils.writeXML(text, "<root><a>汉</a></root>");
		assertEquals("汉", XMLUtils.loadXML(text, "UTF-8").getRootElement().elementText("a"));
		Files.write(new File(text).toPath(), "<r>汉</r>".getBytes("GBK"));
		assertEquals("汉", XMLUtils.loadXML(new ByteArrayInputStream(Files.readAllBytes(new File(text).toPath())), "GBK").getRootElement().getText());
		assertNull(XMLUtils.createXML().getRootElement());
	}
}
