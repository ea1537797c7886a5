// Stand-in for the framework's XML element view over the JDK's DOM: name, attributes, text and
// child elements.
package com.adventnet.nms.util;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNode
{
    protected final Element element;

    public XMLNode(Element element)
    {
        this.element = element;
    }

    /** Wraps a child element in this node's own class. */
    protected XMLNode wrap(Element child)
    {
        return new XMLNode(child);
    }

    public String getNodeName()
    {
        return element.getTagName();
    }

    /** The element's text. */
    public String getNodeValue()
    {
        return element.getTextContent();
    }

    /** The attribute's value, null when the element has no such attribute. */
    public String getAttribute(String name)
    {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public Hashtable getAttributeList()
    {
        Hashtable attributes = new Hashtable();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++)
        {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return attributes;
    }

    public Vector getChildNodes()
    {
        Vector children = new Vector();
        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
        {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                children.addElement(wrap((Element) list.item(i)));
            }
        }
        return children;
    }

    /** True when the element holds no child elements. */
    public boolean isLeaf()
    {
        return getChildNodes().isEmpty();
    }

    public String toString()
    {
        return getNodeName() + getAttributeList();
    }
}
