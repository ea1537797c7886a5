package com.calvodex.apminsight.framework.db;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The named SQL of the APM insight query files. A query file is XML in which every element with
 * a name attribute holds one statement: <query name="get.all.partitions">SELECT ...</query>.
 */
public class TemplateAPI {

    public static final Map<String, String> configMap = new HashMap<String, String>();

    public static void load(File file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(file);
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("name") && e.getElementsByTagName("*").getLength() == 0) {
                configMap.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        }
    }
}
