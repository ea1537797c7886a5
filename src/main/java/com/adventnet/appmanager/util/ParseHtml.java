package com.adventnet.appmanager.util;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the hidden form fields (name to value) of an HTML page. */
public class ParseHtml
{
    private static final Pattern INPUT = Pattern.compile("<input\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    public Hashtable getHiddenValueFromResponse(String html)
    {
        Hashtable values = new Hashtable();
        if (html == null) return values;
        Matcher m = INPUT.matcher(html);
        while (m.find())
        {
            String type = null, name = null, value = "";
            Matcher a = ATTR.matcher(m.group());
            while (a.find())
            {
                String v = a.group(3) != null ? a.group(3) : (a.group(4) != null ? a.group(4) : a.group(5));
                String key = a.group(1).toLowerCase();
                if (key.equals("type")) type = v;
                else if (key.equals("name")) name = v;
                else if (key.equals("value")) value = v;
            }
            if ("hidden".equalsIgnoreCase(type) && name != null) values.put(name, value);
        }
        return values;
    }
}
