// Stand-in for the framework's threshold service: the <Threshold> entries of the host resource
// definitions, and the severity a value reaches against one.
package com.adventnet.nms.extranet.threshold.server;

import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.severity.SeverityInfo;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ThresholdHandler
{
    private static ThresholdHandler instance;
    private final Hashtable thresholds = new Hashtable();

    public static synchronized ThresholdHandler getInstance()
    {
        if (instance == null)
        {
            instance = new ThresholdHandler();
            instance.load(HostResourceUtil.getInstance().getDefinitions());
        }
        return instance;
    }

    private void load(Element root)
    {
        if (root == null)
        {
            return;
        }
        NodeList list = root.getElementsByTagName("Threshold");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            thresholds.put(e.getAttribute("name"), new ThresholdData(e.getAttribute("name"), number(e, "type"), number(e, "critical"), number(e, "warning")));
        }
    }

    private static int number(Element e, String name)
    {
        String v = e.getAttribute(name).trim();
        return v.length() == 0 ? 0 : Integer.parseInt(v);
    }

    public ThresholdData getThresholdData(String name)
    {
        return (ThresholdData) thresholds.get(name);
    }

    /** Critical (1), warning (4) or clear: above the limits for type 0, below them for type 1. */
    public int applyThreshold(ThresholdData data, int value, int previousSeverity)
    {
        boolean above = data.getThresholdType() == 0;
        int critical = data.getThresholdValue(1);
        int warning = data.getThresholdValue(4);
        if (above ? value >= critical : value <= critical)
        {
            return 1;
        }
        if (above ? value >= warning : value <= warning)
        {
            return 4;
        }
        return SeverityInfo.getInstance().getClear();
    }
}
