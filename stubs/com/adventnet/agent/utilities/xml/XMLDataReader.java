// Stand-in for the framework class com.adventnet.agent.utilities.xml.XMLDataReader.
package com.adventnet.agent.utilities.xml;

public class XMLDataReader {
}
