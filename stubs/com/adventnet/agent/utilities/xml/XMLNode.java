// Stand-in for the agent framework's XML element view; the same as the server framework's.
package com.adventnet.agent.utilities.xml;

import org.w3c.dom.Element;

public class XMLNode extends com.adventnet.nms.util.XMLNode
{
    public XMLNode(Element element)
    {
        super(element);
    }

    protected com.adventnet.nms.util.XMLNode wrap(Element child)
    {
        return new XMLNode(child);
    }
}
