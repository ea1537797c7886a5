/*
 * loadConfiguration parses one file and fills seven collections held in fields, and the getters
 * hand those fields out directly without copying. Top-level sections are found with first, which
 * searches all descendants, while repeated items come from children, which takes only direct
 * children with the tag. A missing section leaves its collection empty, and a missing attribute
 * reads as an empty string under DOM rules. The MOPattern lookups do not use this state: on each
 * call they search the configuration folders and parse the matching file again.
 */
package com.adventnet.appmanager.server.framework.confparser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a monitor type's configuration file (conf/CustomMonitors, conf/PreCustomMonitors):
 * TYPEDESCRIPTION (attributes MonitorName, Version, Category, DisplayName, ShortName, Description,
 * Image, Type, DCType, DCClass, ArchivalTable, SetLargeDataType, MOPattern), ARGUMENTS/ARGUMENT,
 * BASEATTRIBUTES (Availability, Health, ResponseTime ids), SCALAR (Delimiter) and TABLES/TABLE
 * (Name, Delimiter, PrimaryColumn, ids, MOPattern) with their ATTRIBUTEs, UISETTINGS/TAB with
 * CHILD elements and EVENTS/ATTRIBUTE, in the maps and lists MonitorsAdder reads.
 */
public class ConfMonitorXMLParser implements ConfMonitorParserAPI {

    /**
     * The fields only grow. A second loadConfiguration on the same instance appends to the lists
     * and adds or overwrites map keys, mixing the two files.
     */
    private Properties typeDescription = new Properties();
    private ArrayList discoveryArguments = new ArrayList();
    private ArrayList baseAttributes = new ArrayList();
    private Map scalarAttributes = new LinkedHashMap();
    private ArrayList tableAttributes = new ArrayList();
    private Map uiSettings = new LinkedHashMap();
    private Map eventAttributes = new LinkedHashMap();

    public void loadConfiguration(File confFile) throws ConfMonitorParseException {
        Element root = getRootElement(confFile);
        // getRootElement reports failure as null. This turns that null into the checked exception
        // before any field is filled.
        if (root == null) {
            throw new ConfMonitorParseException("Cannot parse " + confFile, null);
        }
        loadTypeDescription(root);
        loadArguments(root);
        Element base = first(root, "BASEATTRIBUTES");
        if (base != null) {
            // When the section exists, the list gets exactly three entries in this fixed order,
            // with "" for any absent attribute. Without BASEATTRIBUTES the list stays empty.
            baseAttributes.add(base.getAttribute("Availability"));
            baseAttributes.add(base.getAttribute("Health"));
            baseAttributes.add(base.getAttribute("ResponseTime"));
        }
        Element scalar = first(root, "SCALAR");
        if (scalar != null) {
            scalarAttributes.put("SCALARDELIMITER", scalar.getAttribute("Delimiter"));
            // Keys carry the SCALAR prefix and use DISPLAY for display names, such as
            // SCALARNUMERICNAMES and SCALARSTRINGDISPLAY. They share one map with SCALARDELIMITER.
            collect(scalar, scalarAttributes, "SCALARNUMERIC", "SCALARSTRING", "DISPLAY");
        }
        Element tables = first(root, "TABLES");
        if (tables != null) {
            // Each TABLE gets its own map, kept in file order. Its lists use the bare prefixes,
            // such as NUMERICNAMES and STRINGDISNAMES.
            for (Element table : children(tables, "TABLE")) {
                HashMap details = new HashMap();
                details.put("NAME", table.getAttribute("Name"));
                details.put("DELIMITER", table.getAttribute("Delimiter"));
                details.put("PRIMARYCOLUMN", table.getAttribute("PrimaryColumn"));
                details.put("ARCHIVALTABLE", table.getAttribute("ArchivalTable"));
                details.put("AVAILABILITYID", table.getAttribute("AvailabilityId"));
                details.put("HEALTHID", table.getAttribute("HealthId"));
                details.put("AVAILABILITYATTRIBUTEID", table.getAttribute("AvailabilityAttributeId"));
                details.put("HEALTHATTRIBUTEID", table.getAttribute("HealthAttributeId"));
                collect(table, details, "NUMERIC", "STRING", "DISNAMES");
                tableAttributes.add(details);
            }
        }
        Element ui = first(root, "UISETTINGS");
        if (ui != null) {
            for (Element tab : children(ui, "TAB")) {
                ArrayList childs = new ArrayList();
                for (Element child : children(tab, "CHILD")) {
                    childs.add(props(child));
                }
                // Tabs are keyed by Name. A later tab with the same name replaces the earlier
                // tab's children but keeps the earlier tab's position.
                uiSettings.put(tab.getAttribute("Name"), childs);
            }
        }
        Element events = first(root, "EVENTS");
        if (events != null) {
            for (Element attr : children(events, "ATTRIBUTE")) {
                // Keyed by Name, so when a name repeats only the last element's attributes are
                // kept.
                eventAttributes.put(attr.getAttribute("Name"), props(attr));
            }
        }
    }

    /**
     * Splits the ATTRIBUTE children (Name, DisplayName, Units, ShortName, Id, Type numeric or
     * string, Archive true) into the lists prefixNAMES, prefixDISPLAY or DISNAMES, prefixUNITS,
     * prefixSHORTNAMES, prefixIDS and, for numeric ones, the archived names in prefixARCHIVAL.
     */
    private static void collect(Element parent, Map target, String numeric, String string, String displayKey) {
        // All twelve lists are created first, so every key is present even when there are no
        // ATTRIBUTE children.
        String[] prefixes = {numeric, string};
        for (int i = 0; i < 2; i++) {
            String[] keys = {"NAMES", displayKey, "UNITS", "SHORTNAMES", "IDS", "ARCHIVAL"};
            for (int k = 0; k < keys.length; k++) {
                target.put(prefixes[i] + keys[k], new ArrayList());
            }
        }
        // Under one prefix the lists are parallel: the nth entries of NAMES, the display key,
        // UNITS, SHORTNAMES and IDS describe the same attribute. For example, a string attribute
        // with Name=Ver and Archive=true is added to each STRING list and also to STRINGARCHIVAL.
        for (Element attr : children(parent, "ATTRIBUTE")) {
            // Any Type other than string, including a missing Type, counts as numeric.
            String prefix = "string".equalsIgnoreCase(attr.getAttribute("Type")) ? string : numeric;
            ((ArrayList) target.get(prefix + "NAMES")).add(attr.getAttribute("Name"));
            ((ArrayList) target.get(prefix + displayKey)).add(attr.getAttribute("DisplayName"));
            ((ArrayList) target.get(prefix + "UNITS")).add(attr.getAttribute("Units"));
            ((ArrayList) target.get(prefix + "SHORTNAMES")).add(attr.getAttribute("ShortName"));
            ((ArrayList) target.get(prefix + "IDS")).add(attr.getAttribute("Id"));
            // ARCHIVAL holds only the names of archived attributes, of either type, so it does not
            // line up with the other lists.
            if ("true".equalsIgnoreCase(attr.getAttribute("Archive"))) {
                ((ArrayList) target.get(prefix + "ARCHIVAL")).add(attr.getAttribute("Name"));
            }
        }
    }

    /** The document element, or null when the file cannot be parsed. */
    public Element getRootElement(File file) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With external general entities turned off, the parser does not pull in entity
            // content from outside the file.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            Element root = dbf.newDocumentBuilder().parse(file).getDocumentElement();
            root.normalize();
            return root;
        } catch (Exception e) {
            System.out.println("ConfMonitorXMLParser : cannot parse " + file + " : " + e.getMessage());
            return null;
        }
    }

    public void loadTypeDescription(Element root) {
        Element type = root == null ? null : first(root, "TYPEDESCRIPTION");
        if (type != null) {
            // Every attribute of the first TYPEDESCRIPTION is copied, not only the known ones.
            typeDescription.putAll(props(type));
        }
    }

    public void loadArguments(Element root) {
        Element args = root == null ? null : first(root, "ARGUMENTS");
        if (args != null) {
            for (Element arg : children(args, "ARGUMENT")) {
                Properties p = props(arg);
                // The VALUE children become an ordered map of Name to DisplayName. A repeated Name
                // keeps its first position but takes the later DisplayName.
                ArrayList values = children(arg, "VALUE");
                if (!values.isEmpty()) {
                    LinkedHashMap list = new LinkedHashMap();
                    for (Object v : values) {
                        Element value = (Element) v;
                        list.put(value.getAttribute("Name"), value.getAttribute("DisplayName"));
                    }
                    // Stored with put rather than setProperty, so getProperty returns null for
                    // this key and readers must use get.
                    p.put("ArgumentTypeList", list);
                }
                discoveryArguments.add(p);
            }
        }
    }

    /** The MOPattern of the monitor type's TYPEDESCRIPTION, or null. */
    public String getMOPatternForMonitor(String monitorType) {
        Element root = findConfFile(monitorType);
        Element type = root == null ? null : first(root, "TYPEDESCRIPTION");
        // hasAttribute separates an absent MOPattern, which gives null, from an empty one, which
        // is returned as "".
        return type == null || !type.hasAttribute("MOPattern") ? null : type.getAttribute("MOPattern");
    }

    /** The MOPattern of the named TABLE of the monitor type, or null. */
    public String getMOPatternForTable(String monitorType, String tableName) {
        Element root = findConfFile(monitorType);
        Element tables = root == null ? null : first(root, "TABLES");
        if (tables != null) {
            for (Element table : children(tables, "TABLE")) {
                // Only direct TABLE children of the first TABLES element are compared. The first
                // one with a matching Name and a MOPattern wins.
                if (tableName.equals(table.getAttribute("Name")) && table.hasAttribute("MOPattern")) {
                    return table.getAttribute("MOPattern");
                }
            }
        }
        return null;
    }

    private Element findConfFile(String monitorType) {
        // CustomMonitors is searched before PreCustomMonitors, so a type defined in both resolves
        // to CustomMonitors. Both paths are relative to the working directory.
        String[] dirs = {"CustomMonitors", "PreCustomMonitors"};
        for (int d = 0; d < dirs.length; d++) {
            // listFiles returns null for a missing folder, which the loop condition treats as
            // empty. Within a folder, files are checked in whatever order listFiles gives.
            File[] files = new File("conf" + File.separator + dirs[d]).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().endsWith(".xml")) {
                    // A file that fails to parse only prints a message and is skipped.
                    Element root = getRootElement(files[i]);
                    Element type = root == null ? null : first(root, "TYPEDESCRIPTION");
                    if (type != null && monitorType.equals(type.getAttribute("MonitorName"))) {
                        return root;
                    }
                }
            }
        }
        return null;
    }

    private static Element first(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        // Searches all descendants in document order, so a nested element with the tag also
        // counts.
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static ArrayList<Element> children(Element parent, String tag) {
        ArrayList<Element> result = new ArrayList<Element>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            // Only direct element children with exactly this tag are taken; text and comment nodes
            // are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(((Element) node).getTagName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static Properties props(Element element) {
        Properties p = new Properties();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            p.setProperty(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        return p;
    }

    public Properties getTypeDescription() {
        // Each getter returns the live field, so changes made by one caller are seen by the parser
        // and by every other caller.
        return typeDescription;
    }

    public ArrayList getDiscoveryArguments() {
        return discoveryArguments;
    }

    public ArrayList getBaseAttributes() {
        return baseAttributes;
    }

    public Map getScalarAttributes() {
        return scalarAttributes;
    }

    public ArrayList getTableAttributes() {
        return tableAttributes;
    }

    public Map getUISettings() {
        return uiSettings;
    }

    public Map getEventAttributes() {
        return eventAttributes;
    }
}
