// Stand-in for the framework's host-resource definitions, read from
// <home>/conf/HostResourceDefinitions.xml:
//   <HostResources>
//     <Threshold name=".." type="0 (above) or 1 (below)" critical=".." warning=".."/>
//     <OS type="Linux" initialCommand=".." maxSessions=".." protocolClass="(PerformDataCollectionIfc class)">
//       <Category id=".." command="..">
//         <Entity id=".." entityName=".." entityToken="n" linesToSkip="n" parseAll="true|false"
//                 storeValue="(expression)" applyThresholdOver="(expression)" threshold=".." severity="n">
//           <Parse name=".." line="n" token="n" ignore=".." exclude=".."/>
//         </Entity>
//       </Category>
//       <Process id=".." command=".." token="n" matchCriteria="n" severity="n" generateEvent="true|false"/>
//     </OS>
//   </HostResources>
package com.adventnet.nms.appln.hostresource.datacollection.server;

import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HostResourceUtil
{
    private static HostResourceUtil instance;
    private Element root;

    private HostResourceUtil()
    {
        File file = new File(NmsUtil.AIM_ROOT + "conf" + File.separator + "HostResourceDefinitions.xml");
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        }
        catch (Exception e)
        {
            ApplnLogManager.APPLNERR.fail("Cannot read the host resource definitions " + file, e);
        }
    }

    public static synchronized HostResourceUtil getInstance()
    {
        if (instance == null)
        {
            instance = new HostResourceUtil();
        }
        return instance;
    }

    public Element getDefinitions()
    {
        return root;
    }

    static Vector children(Element parent, String tag)
    {
        Vector v = new Vector();
        if (parent == null)
        {
            return v;
        }
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
        {
            if (list.item(i).getParentNode() == parent)
            {
                v.addElement(list.item(i));
            }
        }
        return v;
    }

    static String attr(Element e, String name)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    static int intAttr(Element e, String name, int otherwise)
    {
        String v = attr(e, name);
        return v == null || v.trim().length() == 0 ? otherwise : Integer.parseInt(v.trim());
    }

    private Element os(String type)
    {
        Vector all = children(root, "OS");
        for (int i = 0; i < all.size(); i++)
        {
            Element e = (Element) all.elementAt(i);
            if (e.getAttribute("type").equalsIgnoreCase(type))
            {
                return e;
            }
        }
        return null;
    }

    public String getInitialCommand(String osType)
    {
        Element os = os(osType);
        return os == null ? null : attr(os, "initialCommand");
    }

    public String getMaxSessions(String osType)
    {
        Element os = os(osType);
        return os == null ? null : attr(os, "maxSessions");
    }

    /** A new, initialized collector of the OS's protocol class; null when the OS or its class is unknown. */
    public PerformDataCollectionIfc getProtocolClass(String osType)
    {
        Element os = os(osType);
        if (os == null || attr(os, "protocolClass") == null)
        {
            return null;
        }
        try
        {
            PerformDataCollectionIfc pdc = (PerformDataCollectionIfc) Class.forName(attr(os, "protocolClass")).getDeclaredConstructor().newInstance();
            pdc.initialize(new Properties());
            return pdc;
        }
        catch (Exception e)
        {
            ApplnLogManager.APPLNERR.fail("Cannot create the protocol class of " + osType, e);
            return null;
        }
    }

    /** The command of each category and process of the OS; null when the OS is unknown. */
    public Properties getCategoryIdVsCmdForOs(String osType)
    {
        Element os = os(osType);
        if (os == null)
        {
            return null;
        }
        Properties p = new Properties();
        Vector all = children(os, "Category");
        all.addAll(children(os, "Process"));
        for (int i = 0; i < all.size(); i++)
        {
            Element e = (Element) all.elementAt(i);
            p.setProperty(e.getAttribute("id"), e.getAttribute("command"));
        }
        return p;
    }

    /** The entities of the OS's category; null when there is no such category. */
    public Vector getEntitiyObjectsForOsAndCategory(String osType, String categoryId)
    {
        Vector categories = children(os(osType), "Category");
        for (int i = 0; i < categories.size(); i++)
        {
            Element c = (Element) categories.elementAt(i);
            if (!c.getAttribute("id").equals(categoryId))
            {
                continue;
            }
            Vector entities = new Vector();
            Vector all = children(c, "Entity");
            for (int j = 0; j < all.size(); j++)
            {
                Element e = (Element) all.elementAt(j);
                EntityObject eo = new EntityObject(e.getAttribute("id"), categoryId);
                eo.setEntityName(attr(e, "entityName"));
                eo.setEntityToken(intAttr(e, "entityToken", 0));
                eo.setLinesToSkip(intAttr(e, "linesToSkip", 0));
                eo.setParseAll("true".equalsIgnoreCase(attr(e, "parseAll")));
                eo.setStoreValue(attr(e, "storeValue"));
                eo.setApplyThresholdOver(attr(e, "applyThresholdOver"));
                eo.setThresholdName(attr(e, "threshold"));
                eo.setSeverity(intAttr(e, "severity", 1));
                Vector parses = children(e, "Parse");
                for (int k = 0; k < parses.size(); k++)
                {
                    Element p = (Element) parses.elementAt(k);
                    eo.addParse(p.getAttribute("name"), intAttr(p, "line", 0), intAttr(p, "token", 0), attr(p, "ignore"), attr(p, "exclude"));
                }
                entities.addElement(eo);
            }
            return entities;
        }
        return null;
    }

    /** True when some OS defines a process search of that id. */
    public boolean isProcessId(String id)
    {
        Vector oses = children(root, "OS");
        for (int i = 0; i < oses.size(); i++)
        {
            if (process((Element) oses.elementAt(i), id) != null)
            {
                return true;
            }
        }
        return false;
    }

    private static Element process(Element os, String id)
    {
        Vector all = children(os, "Process");
        for (int i = 0; i < all.size(); i++)
        {
            if (((Element) all.elementAt(i)).getAttribute("id").equals(id))
            {
                return (Element) all.elementAt(i);
            }
        }
        return null;
    }

    /** A search for each process named after the process id in the list. */
    public Vector getSearchObjects(String osType, String processId, Vector processList)
    {
        Vector searches = new Vector();
        Element p = process(os(osType), processId);
        if (p == null)
        {
            return searches;
        }
        for (int i = 1; i < processList.size(); i++)
        {
            searches.addElement(new SearchObject(processId, (String) processList.elementAt(i), p.getAttribute("command"),
                                                 intAttr(p, "token", 0), intAttr(p, "matchCriteria", 1), intAttr(p, "severity", 1),
                                                 !"false".equalsIgnoreCase(attr(p, "generateEvent"))));
        }
        return searches;
    }
}
