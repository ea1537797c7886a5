/*
 * Keeps a list of discovery seeds in an XML file, conf/seed.file under the user directory. Each
 * public method reads and parses the whole file again, then either reads values from it or changes
 * the DOM and writes the whole document back over the file. Single hosts are stored as ip
 * elements, each inside its own TO_DISCOVERIP element. Network ranges are stored as net elements
 * inside TO_DISCOVER elements. All public methods are synchronized on the instance, so one
 * read-modify-write finishes before another starts.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


public class SeedFileParser{
	
	/**
	 * Absolute path of the seed file, built once per instance from PureUtils.usersDir; read() and
	 * every writer use this same path.
	 */
	private String xmlName = PureUtils.usersDir+File.separator+"conf"+File.separator+"seed.file";

	/**
	 * Appends one host seed and rewrites the file; nothing is written if the file cannot be
	 * parsed. No duplicate check is made, so calling twice with the same address leaves two
	 * entries.
	 */
	public synchronized void write(String ipAddress, String netmask){
		Document xmlDoc = read();
		if(xmlDoc==null)
			return;
		try{
			Element seed = xmlDoc.getDocumentElement();
			seed.normalize();
			// Each host gets its own TO_DISCOVERIP wrapper, which is what removeIp deletes as a
			// whole.
			Element toDiscover = xmlDoc.createElement("TO_DISCOVERIP");
			Element ip = xmlDoc.createElement("ip");
			ip.setAttribute("NODE_ID",ipAddress);
			ip.setAttribute("NETMASK",netmask);
			// Community and SNMP port are fixed here, not taken from the caller.
			ip.setAttribute("COMMUNITY","public");
			ip.setAttribute("SNMPAGENTPORT","161");
			toDiscover.appendChild(ip);
			seed.appendChild(toDiscover);
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			DOMImplementation domImpl = xmlDoc.getImplementation(); 
			// This document type exists only to supply the system id, so the written file keeps
			// its DTD reference, which the validating parse in read() relies on.
			DocumentType docType=domImpl.createDocumentType(null, null, "seed.file.dtd");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
			Source source = new DOMSource(xmlDoc);
			// Opening the stream empties the file before the transform writes it; the finally
			// block closes it whether or not the transform succeeds.
			FileOutputStream out = new FileOutputStream(xmlName);
			StreamResult result = new StreamResult(out);
			try{
				transformer.transform(source, result);
			}finally{
				out.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Appends one TO_DISCOVER element holding a net element for each usable Properties entry, then
	 * rewrites the file. A null vector or an unreadable file skips everything. An element that is
	 * not Properties throws a ClassCastException, which is printed before anything is written.
	 */
	public synchronized void writeNet(Vector networkConfig){
		Document xmlDoc = read();
		if(xmlDoc==null || networkConfig==null)
			return;
		try{
			Element seed = xmlDoc.getDocumentElement();
			seed.normalize();
			Element toDiscover = xmlDoc.createElement("TO_DISCOVER");
			Enumeration en = networkConfig.elements();
			while(en.hasMoreElements()){
				Element net = xmlDoc.createElement("net");
				Properties netProps = (Properties)en.nextElement();
				if(netProps != null) {
					String networkIP = netProps.getProperty("NETWORK_ADDR");
					String netmask = netProps.getProperty("SUBNET_MASK");
					String startIP;
					String endIP;
					startIP = netProps.getProperty("START_IP","0.0.0.0");
					endIP = netProps.getProperty("END_IP","0.0.0.0");

					// Entries without a network address or a mask are dropped silently.
					if(networkIP != null && netmask != null) {
						if(startIP != null && endIP != null) {
							net.setAttribute("NETWORK_ID",networkIP);
							net.setAttribute("NETMASK",netmask);
							net.setAttribute("START_IP",startIP);
							net.setAttribute("END_IP",endIP);
						}else{
							net.setAttribute("NETWORK_ID",networkIP);
							net.setAttribute("NETMASK",netmask);
						}
						toDiscover.appendChild(net);
					}
				}
			}
			// The wrapper is appended even when no entry qualified, leaving an empty TO_DISCOVER
			// element.
			seed.appendChild(toDiscover);
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			DOMImplementation domImpl = xmlDoc.getImplementation(); 
			DocumentType docType=domImpl.createDocumentType(null, null, "seed.file.dtd");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());
			Source source = new DOMSource(xmlDoc);
			FileOutputStream out = new FileOutputStream(xmlName);
			StreamResult result = new StreamResult(out);
			try{
				transformer.transform(source, result);
			}finally{
				out.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the TO_DISCOVERIP wrapper of the first ip element whose NODE_ID equals ipAddress,
	 * then rewrites the file even when nothing matched.
	 */
	public	synchronized void removeIp(String ipAddress){
		Document xmlDoc = read();
		if(xmlDoc==null)
			return;
		try{
			Element seed = xmlDoc.getDocumentElement();
			seed.normalize();
			NodeList ips = seed.getElementsByTagName("ip");
			int ip_count = ips.getLength();
			Hashtable nodeProps = new Hashtable();
			Node ip,parentToIp;
			for(int i = 0; i < ip_count; i++) {
				ip = ips.item(i);
				NamedNodeMap attributes = ip.getAttributes();
				// Only ip elements with at least two attributes are considered, so a bare NODE_ID
				// entry is never matched.
				if(attributes.getLength() > 1) {
					Node ip_node = attributes.getNamedItem("NODE_ID");
					if (ip_node!=null){
						parentToIp=null;
						if (ip_node.getNodeValue().equals(ipAddress)){
							parentToIp=ip.getParentNode();
							seed.removeChild(parentToIp);
							// Stops at the first match, so a duplicated address needs one call per
							// copy.
							break;
						}
					}			
				}
			}
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();

			DOMImplementation domImpl = xmlDoc.getImplementation(); 
			DocumentType docType=domImpl.createDocumentType(null, null, "seed.file.dtd");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());

			Source source = new DOMSource(xmlDoc);
			FileOutputStream out = new FileOutputStream(xmlName);
			StreamResult result = new StreamResult(out);
			try{
				transformer.transform(source, result);
			}finally{
				out.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every TO_DISCOVER element, and so every net range written by writeNet, while leaving
	 * host seeds in place, then rewrites the file.
	 */
	public	synchronized void removeNet(){
	        Document xmlDoc = read();
                if(xmlDoc==null)
                        return;
                try{
			Element seed = xmlDoc.getDocumentElement();
                        seed.normalize();
			NodeList to_discovers = seed.getElementsByTagName("TO_DISCOVER");
			Node to_discover = null;
			// the node list is live, so walk it backwards while removing
			for(int i = to_discovers.getLength() - 1; i >= 0; i--){
				to_discover = to_discovers.item(i);
				if(to_discover != null){
					seed.removeChild(to_discover);
				}
			}
			TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();

                        DOMImplementation domImpl = xmlDoc.getImplementation();
                        DocumentType docType=domImpl.createDocumentType(null, null, "seed.file.dtd");
                        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docType.getSystemId());

                        Source source = new DOMSource(xmlDoc);
                        FileOutputStream out = new FileOutputStream(xmlName);
                        StreamResult result = new StreamResult(out);
                        try{
                                transformer.transform(source, result);
                        }finally{
                                out.close();
                        }
		}
                catch(Exception e){
                        e.printStackTrace();
		}
	}

	/**
	 * Maps each host NODE_ID to a Properties object holding only its NETMASK. If an address
	 * appears twice, the later entry replaces the earlier one. An unreadable file gives an empty
	 * table.
	 */
	public synchronized Hashtable getInNodes() {
		Document xmlDoc = read();
		if(xmlDoc==null){
			return new Hashtable();
		}
		Element seed = xmlDoc.getDocumentElement();
		seed.normalize();
		NodeList ips = seed.getElementsByTagName("ip");
		int ip_count = ips.getLength();
		Hashtable nodeProps = new Hashtable();
		Node ip;
		for(int i = 0; i < ip_count; i++) {
			ip = ips.item(i);
			NamedNodeMap attributes = ip.getAttributes();
			if(attributes.getLength() > 1) {
				Node ip_node = attributes.getNamedItem("NODE_ID");
				Node mask_node = attributes.getNamedItem("NETMASK");
				if (ip_node!=null && mask_node!=null)	{
					Properties mask_props = new Properties();
					mask_props.put("NETMASK",mask_node.getNodeValue());
					nodeProps.put(ip_node.getNodeValue(),mask_props);
				}
			}
		}
		return nodeProps;
	}

	/**
	 * Returns a table whose single key "NET_DATA" holds one Properties object per net element. It
	 * uses the same keys that writeNet reads, so its output can be passed back to writeNet. If
	 * there are no net elements, the key is absent and the table is empty.
	 */
	public synchronized Hashtable getNets() {
		Document xmlDoc = read();
		Hashtable dataTable = new Hashtable();
		if(xmlDoc==null){
			return new Hashtable();
		}
		Element seed = xmlDoc.getDocumentElement();
		seed.normalize();
		NodeList nets = seed.getElementsByTagName("net");
		if(nets.getLength() > 0) {
			ArrayList netArray = new ArrayList();
			int nets_count = nets.getLength();
			Node net;
			for(int i = 0; i < nets_count; i++) {
				net = nets.item(i);
				NamedNodeMap netAtts = net.getAttributes();
				Properties props = new Properties();
				// A net element with fewer than two attributes produces no entry.
				if(netAtts.getLength() > 1) {
					Node to_discover_net = netAtts.getNamedItem("NETWORK_ID");
					String net_ip = ( to_discover_net.getNodeValue() != null ) ? to_discover_net.getNodeValue().trim() : null;
					if(net_ip != null) {
						Node netmask = netAtts.getNamedItem("NETMASK");
						String netm = (netmask.getNodeValue() != null ) ? netmask.getNodeValue().trim() : "255.255.255.0";
						Node startIP = netAtts.getNamedItem("START_IP");
						String start = (startIP != null && startIP.getNodeValue() != null) ? startIP.getNodeValue().trim() : "0.0.0.0";
						Node endIP = netAtts.getNamedItem("END_IP");
						String end = (endIP != null && endIP.getNodeValue() != null) ? endIP.getNodeValue().trim() : "0.0.0.0";
						props.setProperty("NETWORK_ADDR", net_ip);
						props.setProperty("SUBNET_MASK",netm);
						props.setProperty("START_IP", start);
						props.setProperty("END_IP", end);
						netArray.add(props);
					}
				}
			}
			dataTable.put("NET_DATA",netArray);
		}
		return dataTable;
	}

	/**
	 * Lists the NETMASK value of each net element that has any attribute, in document order. If
	 * there are no net elements or the file cannot be read, the list is empty.
	 */
	public synchronized ArrayList getNetmasks() {
		Document xmlDoc = read();
		if(xmlDoc==null) {
			return new ArrayList();
		}
		Element seed = xmlDoc.getDocumentElement();
		seed.normalize();
		NodeList nets = seed.getElementsByTagName("net");
		if(nets.getLength() > 0) {
			ArrayList netArray = new ArrayList();
			int nets_count = nets.getLength();
			Node net;
			for(int i = 0; i < nets_count; i++) {
				net = nets.item(i);
				NamedNodeMap netAtts = net.getAttributes();
				if(netAtts.getLength() > 0) {
					Node to_discover_net = netAtts.getNamedItem("NETMASK");
					netArray.add(to_discover_net.getNodeValue());
				}
			}
			return netArray;
		}
		return new ArrayList();
	}
	
	/**
	 * Parses the seed file into a new DOM on every call, with DTD validation turned on. It returns
	 * null when the path is unset or parsing throws; the exception is printed and the callers
	 * treat null as "no data".
	 */
	private Document read() {
		if(xmlName == null) {
			return null;
		} 
		File xml = new File(xmlName);
		Document xmlDoc=null;
		StringBuffer buff = new StringBuffer();
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			builder.setErrorHandler(new SAXErrorHandler());
			xmlDoc = builder.parse(xml);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return xmlDoc;
	}
}
