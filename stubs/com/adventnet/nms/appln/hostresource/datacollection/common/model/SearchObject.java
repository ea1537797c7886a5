// Stand-in for the framework's search for one named process in a process listing: the command,
// the output column to look at, how to match (0 exact, 1 contains, 2 begins with, 3 ends with,
// 4 exact ignoring case), and the severity and event to raise when it is not running.
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

public class SearchObject
{
    private final String processId;
    private final String searchId;
    private final String command;
    private final int token;
    private final int matchCriteria;
    private final int severity;
    private final boolean generateEvent;

    public SearchObject(String processId, String searchId, String command, int token, int matchCriteria, int severity, boolean generateEvent)
    {
        this.processId = processId;
        this.searchId = searchId;
        this.command = command;
        this.token = token;
        this.matchCriteria = matchCriteria;
        this.severity = severity;
        this.generateEvent = generateEvent;
    }

    public String getProcessId() { return processId; }
    public String getSearchId() { return searchId; }
    public String getCommand() { return command; }
    public int getToken() { return token; }
    public int getMatchCriteria() { return matchCriteria; }
    /** The text to match: the process searched for. */
    public String getMatchValue() { return searchId; }
    public int getSeverity() { return severity; }
    public boolean getGenerateEvent() { return generateEvent; }
}
