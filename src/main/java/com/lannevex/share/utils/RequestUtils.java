package com.lannevex.share.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class RequestUtils {
	
    private static Log LOGGER = LogFactory.getLog(RequestUtils.class);
    
    /**
     * Returns "" when the request is null or the parameter is absent, so callers never receive
     * null.
     */
    public static String string(HttpServletRequest request, String name) {
        String value = null;
        final String encoding = "UTF-8";
        final String charset = "UTF-8";
        if (request != null) {
            // The encoding has to be set before the first parameter is read, because the container
            // fixes the decoding when it parses the parameters.
            if (request.getCharacterEncoding() == null) {
                try {
                    request.setCharacterEncoding(encoding);
                } catch (UnsupportedEncodingException ex) {
                	LOGGER.warn("the character encoding(" + encoding + ") to set for request was failure. " + ex.getMessage());
                }
            }
            String method = request.getMethod();
            value = request.getParameter(name);
            if (value == null) {
                return "";
            }
            try {
            	if(value.indexOf("\\u") != -1) {
            		// decode literal \\uXXXX escapes
            		StringBuilder sb = new StringBuilder();
            		int pos = 0;
            		int i;
            		while ((i = value.indexOf("\\u", pos)) != -1) {
            			sb.append(value.substring(pos, i));
            			if(i+5 >= value.length()) {
            				pos = i;
            				break;
            			}
            			pos = i + 6;
            			String unicode = value.substring(i+2, i+6);
            			char c = (char)Integer.parseInt(unicode, 16);
            			sb.append(c);
            		}
            		if(pos < value.length()) {
            			sb.append(value.substring(pos));
            		}
            		value = sb.toString();
            	}
            	else if (method.equalsIgnoreCase("GET")) {
                    // Text the container decoded as ISO-8859-1 is turned back into its bytes and
                    // read as UTF-8, e.g. "Ã©" becomes "é".
                    value = new String(value.getBytes("ISO-8859-1"), charset);
                } else if (method.equalsIgnoreCase("POST")) {
                    try {
                        // POST values are URL-decoded a second time, so '+' becomes a space and
                        // "%41" becomes "A"; for any other method the value is left unchanged.
                        value = URLDecoder.decode(value, charset);
                    } catch (IllegalArgumentException ex) {
                        LOGGER.warn("an error occured while decode request parameters(" + name + ") by charset("+charset+")."+ex.getMessage());
                    }
                }
            } catch (UnsupportedEncodingException ex) {
            	LOGGER.warn("an error occured while decode request parameters(" + name + ") by charset("+charset+")."+ex.getMessage());
            }
        }
        return value == null ? "" : value;
    }
    
    /**
     * Returns -1 when StringUtils.isEmpty reports the value empty, so a stored "-1" cannot be told
     * apart from an absent parameter; text that is not a number throws NumberFormatException.
     */
    public static int integer(HttpServletRequest request, String name) {
        String value = string(request, name);
        return StringUtils.isEmpty(value) ? -1 : Integer.parseInt(value);
    }
    
    /**
     * Same contract as integer, but parsed as a long.
     */
    public static long longer(HttpServletRequest request, String name) {
        String value = string(request, name);
        return StringUtils.isEmpty(value) ? -1 : Long.parseLong(value);
    }
    

    /**
     * Each value is URL-decoded on its own, and a value that fails keeps its raw form.
     */
    public static String[] array(HttpServletRequest request, String name) {
        final String encoding = "UTF-8";
        final String charset = "UTF-8";
        String value = null;
        String[] values = new String[0];
        if (request != null) {
            if (request.getCharacterEncoding() == null) {
                try {
                    request.setCharacterEncoding(encoding);
                } catch (UnsupportedEncodingException ex) {
                	LOGGER.warn("the character encoding(" + encoding + ") to set for request was failure. "+ex.getMessage());
                }
            }
            String method = request.getMethod();
            String decodeCharset = charset;
            if (method.equalsIgnoreCase("GET")) {
                // GET values are decoded as GBK, and values from every other method as UTF-8.
                decodeCharset = "GBK";
            }
            String[] arrValues = request.getParameterValues(name);
            if (arrValues != null) {
                values = new String[arrValues.length];
                int index = 0;
                for (String v : arrValues) {
                    value = v;
                    try {
                        value = URLDecoder.decode(value, decodeCharset);
                    } catch (UnsupportedEncodingException ex) {
                    	LOGGER.warn("an error occured while decode request parameters("+name+") by charset("+decodeCharset+")."+ex.getMessage());
                    } catch (IllegalArgumentException ex) {
                    	LOGGER.warn("an error occured while decode request parameters("+name+") by charset("+decodeCharset+")."+ex.getMessage());
                    }
                    values[index++] = value;
                }
            }
        }
        // Gives null rather than an empty array when the parameter is absent or the request is
        // null.
        return values.length < 1 ? null : values;
    }
    
}
