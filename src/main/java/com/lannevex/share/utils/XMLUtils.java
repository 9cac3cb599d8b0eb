/*
 * Parses XML with dom4j from a string, a file or a stream, creates empty documents, and
 * pretty-prints a document or XML string to a file in UTF-8. Every parse goes through
 * createReader, which turns off external general and parameter entities and external DTD loading.
 * Errors are logged and not rethrown: the loaders then return null and the writers return with the
 * file unwritten or incomplete, so callers must check for null rather than expect exceptions.
 */
package com.lannevex.share.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public final class XMLUtils {
    /**
     * Shared by every method for logging swallowed exceptions.
     */
    private static Log LOGGER = LogFactory.getLog(XMLUtils.class);

    /***
     * 创建不加载外部实体的SAXReader
     * @return
     */
    private static SAXReader createReader() {
        // A new reader is built per call; if one setFeature call throws, the features after it
        // keep their defaults and the reader is still returned.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            LOGGER.error(XMLUtils.class, ex);
        }
        return reader;
    }

    public static Document load(String strXML) {
        Document document = null;
        try {
            // Null comes back when the string is not well-formed XML.
            document = createReader().read(new StringReader(strXML));
        } catch (DocumentException ex) {
            LOGGER.error(XMLUtils.class, ex);
        }
        return document;
    }

    public static Document loadXML(String filename) {
        // A null encoding falls back to UTF-8 in the overload below.
        return loadXML(filename, null);
    }

    public static Document loadXML(String filename, String encoding) {
        // A null or empty encoding becomes UTF-8; the same name both decodes the bytes and is
        // given to the reader.
        encoding = (encoding == null || encoding.equals("")) ? "UTF-8" : encoding;
        Document document = null;

        // 1.设置读取的文件
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(new FileInputStream(filename), encoding);

            // 2.使用SAXReader读取文件
            SAXReader reader = createReader();
            reader.setEncoding(encoding);

            // 3.使用Reader将读取的结果放入到Document对象
            document = reader.read(isr);
        } catch (IOException ex) {
            // A missing file or unsupported encoding arrives as IOException, malformed XML as
            // DocumentException; either leaves document null.
            LOGGER.error(XMLUtils.class, ex);
        } catch (DocumentException ex) {
            LOGGER.error(XMLUtils.class, ex);
        } finally {
            // Closing the reader also closes the FileInputStream it wraps.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex) {
                    LOGGER.error(ex);
                }
            }
        }
        return document;
    }

    public static Document loadXML(InputStream is, String encoding) {
        // This overload closes the caller's stream in finally, even when parsing fails, so the
        // stream cannot be reused afterwards.
        encoding = (encoding == null || encoding.equals("")) ? "UTF-8" : encoding;
        Document document = null;

        // 1.设置读取的文件
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, encoding);

            // 2.使用SAXReader读取文件
            SAXReader reader = createReader();
            reader.setEncoding(encoding);

            // 3.使用Reader将读取的结果放入到Document对象
            document = reader.read(isr);
        } catch (IOException ex) {
            LOGGER.error(XMLUtils.class, ex);
        } catch (DocumentException ex) {
            LOGGER.error(XMLUtils.class, ex);
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
        return document;
    }

    /***
     * 创建XML文档
     * @return
     */
    public static Document createXML() {
        // The resulting document has no root element.
        return createXML(null);
    }

    /***
     * 创建XML文档
     * @param rootNodeName 根节点
     * @return
     */
    public static Document createXML(String rootNodeName) {
        Document document = DocumentHelper.createDocument();
        // Sets the encoding named in the XML declaration; a root element is added only for a
        // non-empty name.
        document.setXMLEncoding("UTF-8");
        if (rootNodeName != null && !rootNodeName.equals("")) {
            Element element = DocumentHelper.createElement(rootNodeName);
            document.setRootElement(element);
        }
        return document;
    }

    /***
     * 保存XML
     * @param uri
     * @param strXML
     */
    public static void writeXML(String uri, String strXML) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            // Parsing happens before the file is opened, so malformed XML is logged and leaves any
            // existing file untouched.
            Document document = createReader().read(new StringReader(strXML));
            fos = new FileOutputStream(uri);
            osw = new OutputStreamWriter(fos, "UTF-8");
            // Pretty printing with tab indentation, declaring UTF-8 to match the writer's charset.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setIndent("\t");
            format.setEncoding("UTF-8");
            XMLWriter writer = new XMLWriter(osw, format);
            writer.write(document);
            // Closing the XMLWriter flushes the text to the file; the closes in finally then act
            // on streams already closed here.
            writer.close();
        } catch (IOException | DocumentException ex) {
            LOGGER.error(XMLUtils.class, ex);
        } finally {
            try {
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
    }

    /***
     * 保存XML
     * @param uri
     * @param document
     */
    public static void writeXML(String uri, Document document) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            // The file is opened and truncated before writing starts, so an IOException while
            // writing can leave it partly written.
            fos = new FileOutputStream(uri);
            osw = new OutputStreamWriter(fos, "UTF-8");
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setIndent("\t");
            format.setEncoding("UTF-8");
            XMLWriter writer = new XMLWriter(osw, format);
            writer.write(document);
            writer.close();
        } catch (IOException ex) {
            LOGGER.error(XMLUtils.class, ex);
        } finally {
            try {
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
            } catch (IOException ex) {
                LOGGER.error(ex);
            }
        }
    }
}
