/*
 * Reads SNMP monitor definitions from XML files, one per monitor type, and stores their scalar and
 * table layouts in ConfSNMPConfiguration under that type. parseSNMPXML walks the type-to-file map,
 * sets monitorType and calls loadConfiguration. loadConfiguration parses the file into a DOM root
 * and then runs loadScalarData and loadTabularData on it. Both loaders key their results by the
 * shared monitorType field, not by a parameter. A direct loadConfiguration call therefore files
 * its results under whichever type was set last, or under null before any type has been set.
 */
package com.adventnet.appmanager.server.framework.confparser;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.ConfSNMPConfiguration;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This parser for parsing the snmp based xml files
 * 
 * 
 */
public class ConfSNMPXMLParser {

	/**
	 * Holds the current monitor type: parseSNMPXML writes it for each entry and both loaders use
	 * it as the storage key, so two loads running on one instance at the same time would mix their
	 * keys.
	 */
	private String monitorType = null;

	/**
	 * Loads each monitor type's file from <webnms.rootdir>/conf/application/SNMP. Names not ending
	 * in "xml" and absent files are skipped. A failure loading one type is printed and the
	 * remaining types are still loaded.
	 */
	public void parseSNMPXML() {
		try {
			HashMap snmpFileMap = ConfMonitorConfiguration.getInstance().getSNMPFileMap();
			Iterator snmpConfigFiles = snmpFileMap.keySet().iterator();
			while (snmpConfigFiles.hasNext()) {
				monitorType = (String) snmpConfigFiles.next();
				String xmlfileName = (String) snmpFileMap.get(monitorType);
		
				String xmlHome = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"application"+File.separator+"SNMP";
				if (xmlfileName.endsWith("xml")) {
					xmlfileName = xmlHome+File.separator+xmlfileName; 
					File xmlfile = new File(xmlfileName);
					if (xmlfile.exists()) { 
						try {
							loadConfiguration(xmlfile);
						} catch (ConfMonitorParseException e) {
							e.printStackTrace();
						}
					}	
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * When a file fails to parse, getRootElement prints the error and returns null, and this
	 * method skips the file without throwing. Only errors from the two loaders reach the caller,
	 * wrapped in ConfMonitorParseException. Scalar data is stored first, so a failure in the table
	 * pass leaves the scalar settings already saved.
	 */
	public void loadConfiguration(File xmlfile) throws ConfMonitorParseException {
		try {
			Element rootElement = getRootElement(xmlfile);
			if (rootElement != null) {	
				loadScalarData(rootElement);
				loadTabularData(rootElement);
			}	
		} catch (Exception spe) {
			throw new ConfMonitorParseException(spe.getMessage(), spe);
		}

	}

	/**
	 * Returns the normalized document element, or prints the stack trace and returns null when the
	 * parser cannot be built or the file cannot be read or parsed.
	 */
	public Element getRootElement(File f) {
		Document xmlDoc = null;
		try {
			// Parse the document with DOM Parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(true);
			// Do not resolve external general entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder builder = dbf.newDocumentBuilder();

			builder.setErrorHandler(new SAXErrorHandler());
			xmlDoc = builder.parse(f);

			Element rootElement = xmlDoc.getDocumentElement();
			rootElement.normalize();
			return rootElement;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses only the first SCALAR element found anywhere under the root, and only its direct
	 * ATTRIBUTE children. Each OID maps to its Name, so a repeated OID keeps the last Name, while
	 * oidsList holds both entries in document order. When there is no SCALAR element, nothing is
	 * stored for the type.
	 */
	public void loadScalarData(Element rootElement) {
		NodeList scalarNode = rootElement.getElementsByTagName("SCALAR");
		if ((scalarNode != null) && scalarNode.getLength() > 0) {
			Node scalarTag = scalarNode.item(0);
			NodeList scalarchildlist = scalarTag.getChildNodes();
			Properties scalarAttributeDetails = new Properties();
			HashMap replaceValueDetails = new HashMap();
			ArrayList oidsList = new ArrayList();
			for (int i = 0; i < scalarchildlist.getLength(); i++) {
				Node attributeNode = scalarchildlist.item(i);
				if (attributeNode.getNodeType() == Node.ELEMENT_NODE) {
					Element attributeElement = (Element) attributeNode;
					if ("ATTRIBUTE".equals(attributeElement.getTagName())) {
						scalarAttributeDetails.setProperty(attributeElement.getAttribute("OID"), attributeElement.getAttribute("Name"));
						oidsList.add(new SnmpOID(attributeElement.getAttribute("OID")));
						Properties replaceProps = getReplaceProperties(attributeElement);
						if (!replaceProps.isEmpty()) {
							replaceValueDetails.put(attributeElement.getAttribute("Name"), replaceProps);
						}

					}
				}
			}
			ConfSNMPConfiguration.getInstance().setScalarOIdsList(monitorType, oidsList);
			ConfSNMPConfiguration.getInstance().setScalarAttributesReplaceProps(monitorType, replaceValueDetails);
			ConfSNMPConfiguration.getInstance().setScalarAttributes(monitorType, scalarAttributeDetails);
		}
	}

	/**
	 * Uses the first TABLES element, and every element child of it counts as a table whatever its
	 * tag. Each table's settings go into one map for the type, keyed by its Name. Tables that
	 * share a Name, or have none (getAttribute returns an empty string), overwrite each other.
	 */
	public void loadTabularData(Element rootElement) {
		NodeList tablularNode = rootElement.getElementsByTagName("TABLES");
		// Maps each extension target name to the names of the tables that extend it; for example,
		// tables A and B that both have Extension-TableName "X" give X -> [A, B].
		HashMap extensionTableMapping = new HashMap();
		if ((tablularNode != null) && tablularNode.getLength() > 0) {
			HashMap tableListDetails = new HashMap();
			Node tablularTag = tablularNode.item(0);
			NodeList tabularchildlist = tablularTag.getChildNodes();
			for (int i = 0; i < tabularchildlist.getLength(); i++) {
				Node tabletag = tabularchildlist.item(i);
				if (tabletag.getNodeType() == Node.ELEMENT_NODE) {
					HashMap tableDetails = new HashMap();
					Properties tableAttributeDetails = new Properties();
					HashMap replaceValueDetails = new HashMap();
					ArrayList headerList =new ArrayList();
				
					Element tabletagElement = (Element) tabletag;
					NodeList tableattributelist = tabletag.getChildNodes();
					
					String tableName = tabletagElement.getAttribute("Name");//Gets the "Name" value
					
					String isExtensionTable = tabletagElement.getAttribute("Extension-Table");//Gets the "Extension-Table" value
					// The comparison is exact, so "yes" does not mark an extension table; a
					// missing attribute reads as an empty string and needs no null check.
					if(isExtensionTable.equals("YES")){
						String extensionTableName = tabletagElement.getAttribute("Extension-TableName");//Gets the "Extension-TableName" value
						ArrayList extTableList = extensionTableMapping.containsKey(extensionTableName) ? (ArrayList) extensionTableMapping.get(extensionTableName) : new ArrayList() ; 
						extTableList.add(tableName);
						extensionTableMapping.put(extensionTableName, extTableList);
					} 
					tableDetails.put("TABLE-OID", tabletagElement.getAttribute("OID"));
					tableDetails.put("Return-Type", tabletagElement.getAttribute("Return-Type"));
					tableDetails.put("IsExtensionTable", isExtensionTable);
					tableDetails.put("Add-To-Return-List", tabletagElement.getAttribute("Add-To-Return-List"));
					
					if(tabletagElement.hasAttribute("DisplayName")) {
						ArrayList displayNameList = Constants.convertCSVToArrayList(tabletagElement.getAttribute("DisplayName"));
						// The display name column joins the header only when the list has two or
						// more entries: "a,b" adds it, and "a" alone does not.
						if(!displayNameList.isEmpty() && displayNameList.size() > 1) {
							tableDetails.put("DisplayNameList", displayNameList);
							headerList.add("display name");
						}
					}
					if(tabletagElement.hasAttribute("PrimaryColumns")){
						String colNames = tabletagElement.getAttribute("PrimaryColumns");
						// StringTokenizer drops empty tokens, so "id,,port" gives [id, port]. The
						// list is stored even when it has one column, but the PrimaryColumn header
						// is added only for two or more.
						StringTokenizer primaryCols = new StringTokenizer(colNames, ",");
						ArrayList primaryColumnList = new ArrayList();
						while(primaryCols.hasMoreTokens()) {
							primaryColumnList.add(primaryCols.nextToken());
						}
						tableDetails.put("PrimaryColumns", primaryColumnList);
						if(!primaryColumnList.isEmpty() && primaryColumnList.size() > 1) {
							headerList.add("PrimaryColumn");
						}
					}
					for (int j = 0; j < tableattributelist.getLength(); j++) {
						Node tableattributenode = tableattributelist.item(j);
						if (tableattributenode.getNodeType() == Node.ELEMENT_NODE) {
							Element attributeElement = (Element) tableattributenode;
							if ("ATTRIBUTE".equals(attributeElement.getTagName())) {
								headerList.add(attributeElement.getAttribute("Name"));
								// An OID of "-" keeps the attribute in HeaderList but leaves it
								// out of the name-to-OID map, so it is absent from AttributeNames
								// and OIDs.
								if(!"-".equals(attributeElement.getAttribute("OID"))) {
									tableAttributeDetails.setProperty(attributeElement.getAttribute("Name"), attributeElement.getAttribute("OID"));
								}
								Properties replaceProps = getReplaceProperties(attributeElement);
								if (!replaceProps.isEmpty()) {
									replaceValueDetails.put(attributeElement.getAttribute("Name"), replaceProps);
								}
							}
							// Each AVAILABILITY element adds two header columns. When there are
							// several, the headers repeat, but the message and props of the last
							// one win.
							if ("AVAILABILITY".equals(attributeElement.getTagName())) {
								headerList.add("custom_row_availability");
								headerList.add("custom_row_message");
								tableDetails.put("AVAILABILITY-MESSAGE", attributeElement.getAttribute("Message"));
								Properties availabilityProps = getAvailabilityProps(attributeElement);
								tableDetails.put("AVAILABILITY-PROPS", availabilityProps);
							}
						}
					}
					
				
					// These arrays follow the hash order of the Properties object, not document
					// order, so they need not line up with HeaderList.
					tableDetails.put("AttributeNames", tableAttributeDetails.keySet().toArray(new String[0]));
					tableDetails.put("OIDs", tableAttributeDetails.values().toArray(new String[0]));
					tableDetails.put("HeaderList", headerList);
				
					if(!replaceValueDetails.isEmpty()) {	
						tableDetails.put("ReplaceValues", replaceValueDetails);
					}
					tableListDetails.put(tableName,tableDetails);
				}
			}
			ConfSNMPConfiguration.getInstance().setTabularAttributes(monitorType,tableListDetails);
			ConfSNMPConfiguration.getInstance().setExtensionTableMapping(monitorType,extensionTableMapping);
		}
	}


	/**
	 * getElementsByTagName searches all descendants, so REPLACEVALUES elements nested at any depth
	 * under the attribute count. Each one maps Value to Text, e.g. Value="1" Text="Up" gives 1 ->
	 * Up, and a repeated Value keeps the last Text.
	 */
	private Properties getReplaceProperties(Element attributeElement) {
		Properties replaceprops = new Properties();
		NodeList replaceValuesList = attributeElement.getElementsByTagName("REPLACEVALUES");
		if (replaceValuesList.getLength() > 0) {
			for (int rplcount = 0; rplcount < replaceValuesList.getLength(); rplcount++) {
				Node replacevaluenode = replaceValuesList.item(rplcount);
				if (replacevaluenode.getNodeType() == Node.ELEMENT_NODE) {
					Element replacevalueelement = (Element) replacevaluenode;
					String actualvalue = replacevalueelement.getAttribute("Value");
					String replaceValue = replacevalueelement.getAttribute("Text");
					replaceprops.setProperty(actualvalue, replaceValue);
				}
			}
		}
		return replaceprops;
	}

	/**
	 * Maps each CONDITION's Attribute to the comma-split list of its Value, e.g. Value="1,2" gives
	 * [1, 2]. The values are lists, so read them with get, because getProperty returns null for
	 * values that are not Strings. A repeated Attribute keeps the last list, and on an exception
	 * the props built so far are returned.
	 */
	private Properties getAvailabilityProps(Element availabilityElement) {
		Properties availabilityProps = new Properties();
		try {
			NodeList availabilityCondition = availabilityElement.getElementsByTagName("CONDITION");
			if (availabilityCondition.getLength() > 0) {
				for (int count = 0; count < availabilityCondition.getLength(); count++) {
					Node conditionNode = availabilityCondition.item(count);
					if(conditionNode.getNodeType() == Node.ELEMENT_NODE) {
						Element conditionElement = (Element)conditionNode;
						String attName=conditionElement.getAttribute("Attribute");
						String attValues =conditionElement.getAttribute("Value");
						ArrayList attValueList = new ArrayList();
						StringTokenizer valueList = new StringTokenizer(attValues,",");
						while(valueList.hasMoreTokens()) {
							String value = valueList.nextToken();
							attValueList.add(value);
						}
						availabilityProps.put(attName, attValueList);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return  availabilityProps;
	}

}
