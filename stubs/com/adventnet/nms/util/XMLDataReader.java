// Stand-in for the framework's XML reader: parses the stream with the JDK's DOM parser and
// gives its root element; the root is null when the stream is not well-formed XML.
package com.adventnet.nms.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class XMLDataReader
{
    protected Element root;

    public XMLDataReader(InputStream in)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e)
        {
            NmsLogMgr.MISCERR.fail("Cannot read the XML", e);
        }
    }

    public XMLNode getRootNode()
    {
        return root == null ? null : new XMLNode(root);
    }
}
