/*
 * Parses XML text into a dom4j document. Every failure, including null input or a reader that
 * rejects a feature, is rethrown as AMAzureStorageXMLParserException with the original exception
 * as its cause.
 */
package com.calvodex.eum.windowsazure.utils;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

import com.calvodex.eum.windowsazure.exception.AMAzureStorageXMLParserException;

/** Parses XML text into a dom4j document, with external entities off. */
public class XmlUtil {

    public static Document parseXml(String xml) throws AMAzureStorageXMLParserException {
        try {
            SAXReader reader = new SAXReader();
            // Both features are set before read, so they apply to this parse; each call creates
            // its own reader and never shares it.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return reader.read(new StringReader(xml));
        } catch (Exception e) {
            throw new AMAzureStorageXMLParserException("Unable to parse XML: " + e.getMessage(), e);
        }
    }
}
