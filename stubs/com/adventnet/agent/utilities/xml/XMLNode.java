// Stand-in for the framework class com.adventnet.agent.utilities.xml.XMLNode.
package com.adventnet.agent.utilities.xml;

public class XMLNode {
}
