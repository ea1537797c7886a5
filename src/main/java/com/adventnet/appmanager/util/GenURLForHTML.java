package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps the content that a check found (a URL's response, a file's matched lines) as an HTML
 * page under the web server's Debug-Info folder and gives the link to it.
 */
public class GenURLForHTML
{
    private static File debugDir(String sub)
    {
        String root = System.getProperty("webnms.rootdir", ".");
        File dir = new File(root + File.separator + "Debug-Info" + File.separator + sub);
        dir.mkdirs();
        return dir;
    }

    private static String write(File dir, String name, String content)
    {
        try
        {
            FileWriter w = new FileWriter(new File(dir, name));
            try { w.write(content == null ? "" : content); } finally { w.close(); }
        }
        catch (Exception e)
        {
            AMLog.debug("GenURLForHTML : unable to write " + name + " : " + e.getMessage());
        }
        return name;
    }

    /** "http://host:port" of this server's web client. */
    public static String getServerUrl()
    {
        return "http://" + Constants.getAppHostName() + ":" + System.getProperty("webserver.port", "9090");
    }

    /** Keeps a URL monitor's response (step sequence, time, url id, HTTP code) and gives the link to it. */
    public static String getURLResponse(String response, boolean sequence, long time, int urlId, int responseCode)
    {
        String name = write(debugDir("URL"), urlId + "_" + time + ".html", response);
        return "<span></span><br><a class=\"resourcename\" href='" + getServerUrl() + "/Debug-Info/URL/" + name + "' target=_blank>"
            + FormatUtil.getString("am.webclient.urlmonitor.response.text") + (responseCode > 0 ? " (" + responseCode + ")" : "") + "</a>";
    }

    /** Keeps a web service's answer for the resource and gives the link to it. */
    public static String getURLWebService(String answer, String resourceId)
    {
        String name = write(debugDir("WebService"), resourceId + "_" + System.currentTimeMillis() + ".html", answer);
        return "<span></span><br><a class=\"resourcename\" href='" + getServerUrl() + "/Debug-Info/WebService/" + name + "' target=_blank>"
            + FormatUtil.getString("am.webclient.webservice.response.text") + "</a>";
    }

    /** Keeps the lines a file monitor matched and gives the link to them. */
    public static String processFileData(Vector lines, String resourceName, String host, String contentMatch, String serverPath)
    {
        StringBuffer sb = new StringBuffer("<html><body><pre>");
        for (int i = 0; i < lines.size(); i++)
        {
            sb.append(String.valueOf(lines.get(i)).replace("&", "&amp;").replace("<", "&lt;")).append('\n');
        }
        sb.append("</pre></body></html>");
        String dirName = FormatUtil.replaceSpecialCharactersWith(resourceName, "_");
        String name = write(debugDir("FileMonitor" + File.separator + dirName), System.currentTimeMillis() + ".html", sb.toString());
        return "<span></span><br><a class=\"resourcename\" href='" + getServerUrl() + "/Debug-Info/FileMonitor/" + dirName + "/" + name + "' target=_blank>"
            + FormatUtil.getString("am.webclient.viewFileContent.MatchedUrl.text") + "</a>";
    }

    /** Keeps the matched event log entries and appends the link to them to the message. */
    public static String genURLforEventLog(StringBuilder message, String entity, String folder, String prefix, String kind)
    {
        String name = write(debugDir(folder), prefix + System.currentTimeMillis() + ".html", "<html><body><pre>" + String.valueOf(message).replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>");
        return "<span></span><br><a class=\"resourcename\" href='" + getServerUrl() + "/Debug-Info/" + folder + "/" + name + "' target=_blank>"
            + FormatUtil.getString("am.webclient.eventlog.viewdetails.text") + "</a>";
    }

    /** Keeps the host's process list (with its memory use, when given) and gives the link to it. */
    public static String getProcessList(Vector processes, String resourceName, boolean flag, Properties memory, String resourceType, boolean zombies)
    {
        StringBuffer sb = new StringBuffer("<html><body>");
        if (memory != null && memory.getProperty("memInMB") != null)
        {
            sb.append("<p>Memory used : ").append(memory.getProperty("memInMB")).append(" MB (").append(memory.getProperty("memPercent")).append(" %)</p>");
        }
        sb.append("<pre>");
        for (int i = 0; processes != null && i < processes.size(); i++)
        {
            sb.append(String.valueOf(processes.get(i)).replace("&", "&amp;").replace("<", "&lt;")).append('\n');
        }
        sb.append("</pre></body></html>");
        String dirName = FormatUtil.replaceSpecialCharactersWith(resourceName, "_");
        String name = write(debugDir("Process" + File.separator + dirName), (zombies ? "zombie_" : "") + System.currentTimeMillis() + ".html", sb.toString());
        return "<span></span><br><a class=\"resourcename\" href='" + getServerUrl() + "/Debug-Info/Process/" + dirName + "/" + name + "' target=_blank>"
            + FormatUtil.getString("am.webclient.hostresource.processlist.text") + "</a>";
    }

    public static String getProcessList(Vector processes, String resourceName, boolean flag, boolean zombies)
    {
        return getProcessList(processes, resourceName, flag, null, null, zombies);
    }
}
