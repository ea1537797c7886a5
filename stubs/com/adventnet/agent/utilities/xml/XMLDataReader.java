// Stand-in for the agent framework's XML reader; the same as the server framework's.
package com.adventnet.agent.utilities.xml;

import java.io.InputStream;

public class XMLDataReader extends com.adventnet.nms.util.XMLDataReader
{
    public XMLDataReader(InputStream in)
    {
        super(in);
    }

    public XMLNode getRootNode()
    {
        return root == null ? null : new XMLNode(root);
    }
}
