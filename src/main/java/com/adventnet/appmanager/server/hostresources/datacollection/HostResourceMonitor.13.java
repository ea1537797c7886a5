package com.adventnet.appmanager.server.hostresources.datacollection;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.db.util.ResultSetWrapper;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.threshold.common.ThresholdData;
import com.adventnet.nms.extranet.threshold.server.ThresholdHandler;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.NmsUtil;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Host Resource collection class.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf,
    HostResourceConstants {

    /**
     * Ids of the pooled prepared statements used by comparePreValueAndGetProps; -1 until set.
     */
    private static int maxQId = -1;
    private static int selQId = -1;

    /*This method is used to get value for varName for the given line and token*/
    private String getValueForLineToken(int lineNumber, int tokenNumber,
                    Vector stream) {
        String fromOutput = null;
        // lineNumber counts from 1 here, so line 1 is element 0 of the stream.
        if (stream.size() >= lineNumber && lineNumber >= 0) {
            fromOutput = (String) stream.elementAt(lineNumber - 1);
            // handle whether they are separated by tab or space
            StringTokenizer outTok = new StringTokenizer(fromOutput);

            if (outTok.countTokens() < tokenNumber) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 1 Tokens less ")
                                              + outTok.countTokens() + " < "
                                              + tokenNumber
                                              + ApplnMonitorUtil.getString(". Output line ==")
                                              + fromOutput + "==", null);
                return null;
            }

            // tokenNumber counts from 1: token 3 of "a b c d" is "c". A missing line or token is
            // logged and gives null.
            for (int j = 0; j < tokenNumber - 1; j++) {
                outTok.nextToken();
            }
            String value = outTok.nextToken();
            return value;
        }

        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Line less  ")
                                      + stream.size() + " < " + lineNumber
                                      + ApplnMonitorUtil.getString(" for "),
                                      null);
        return null;

    }

    private void checkForProcessRestart(int resourceid,long dcTime,long currElapsedTimeLong,int pollint,long scriptExecutionTime,AMThresholdApplier apply,String pName)
    {
        long previousElapsedTime = HostUtil.getPreviousElapsedTimeforProcess(resourceid);
        boolean isProcessRestarted = HostConfInfoGeneric.isResourceRestarted(resourceid, currElapsedTimeLong,previousElapsedTime,dcTime);
        // Nothing is applied unless HostConfInfoGeneric reports a restart from the current and
        // previous elapsed times.
        if(isProcessRestarted)    
        {
            String[] prevStatusDetails = apply.getPreviousSeverityAndMessage(resourceid,716); 
                
            String downtimeStr = AMUptimeCorrectionUtil.checkAndCorrectUptime(resourceid, dcTime, currElapsedTimeLong,isProcessRestarted,pollint,scriptExecutionTime,pName); 
                    
            // The second element of the previous status is checked for "is down". The restart
            // message is written only when a downtime window was found and that text is absent.
            // Otherwise the running message is applied with value 5.
            if(downtimeStr != null && !prevStatusDetails[1].contains("is down") )
            {
                // downtimeStr holds the downtime start and end separated by '#'; both parts are
                // formatted for the restart message.
                String downTimeStart = FormatUtil.formatDT(downtimeStr.split("#")[0]); 
                String downTimeEnd = FormatUtil.formatDT(downtimeStr.split("#")[1]);
                apply.applyThreshold(resourceid, 722, 1L, dcTime,FormatUtil.getString("am.webclient.host.processRestarted.text", new String[] {pName,downTimeStart,downTimeEnd}) + "<br>"); 
            }
            else
            {
        	apply.applyThreshold(resourceid, 722, 5L, dcTime,FormatUtil.getString("am.webclient.hostResource.servers.process.running"));
            }
        }
    }
    /**
     * This method applies the threshold specified for the data to be collected.
     * It uses threshold api to apply it and returns the severity value whether
     * greater or less than threshold.
     *
     * @param entityObject Contains specific information for a particular data
     *        type.
     * @param result The result obtained after parsing or evaluating.
     * @param previousSeverity The severity of previous value.
     * @param targetName Name of the target being monitored
     * @return severity Returns severity according to result and threshold
     *         applied, -1 if error occurred
     */
    private int applyThreshold(EntityObject entityObject, long result,
                               int previousSeverity, String targetName) {
        String thresholdName = entityObject.getThresholdName();
        int severity = -1;
        ThresholdHandler th = ThresholdHandler.getInstance();

        // An empty threshold name or no handler gives -1 without logging.
        if (!"".equals(thresholdName) && th != null) {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat != null) {
                    /* Find the severity according to result and threshold */
                    severity = th.applyThreshold(threshDat, (int) result,
                                                 previousSeverity);
                } else {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Threshold ")
                                                  + thresholdName
                                                  + ApplnMonitorUtil.getString(" may not exist. Cannot apply threshold for ")
                                                  + entityObject.getCategory()
                                                  + "-"
                                                  + entityObject.getEntityId()
                                                  + ApplnMonitorUtil.getString(" for Host ")
                                                  + targetName, null);
                }
            } catch (Exception servExcep) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Service Exception while applying threshold ")
                                              + thresholdName + " "
                                              + servExcep
                                              + ApplnMonitorUtil.getString(" for target name ")
                                              + targetName, null);
            }
        }
        return severity;
    }

    private Properties comparePreValueAndGetProps(EntityObject entityObject,
                    long result, int previousSeverity, String targetName)
    {
        Properties props = new Properties();
        PreparedStatementWrapper pswmax = NmsUtil.relapi.fetchPreparedStatement(maxQId);
        PreparedStatementWrapper pswsel = NmsUtil.relapi.fetchPreparedStatement(selQId);
        try
        {
            PreparedStatement psmax  = pswmax.getPreparedStatement();
            psmax.setString(1,targetName);
            psmax.setString(2,entityObject.getCategory());
            ResultSetWrapper rsmax = new ResultSetWrapper(psmax.executeQuery());
            long maxCT = -1;
            // The loop keeps the value from the last row. A null first column stops the loop, so
            // maxCT stays -1 when there are no rows or the value is null.
            while(rsmax.next())
            {
                if(rsmax.getString(1)==null)
                 {break;}
                maxCT = Long.parseLong(rsmax.getString(1)); 
            }
            // With no earlier collection time, the info severity is returned and preResult is
            // reported as "-1".
            if(maxCT == -1)
            {
               props.setProperty("severity",String.valueOf(NmsWrapperUtil.getSeverityInfo().getInfo()));
               props.setProperty("curResult",String.valueOf(result));
               props.setProperty("preResult",String.valueOf(maxCT));
            }
            else
            {
              PreparedStatement pssel = pswsel.getPreparedStatement();
              pssel.setString(1,targetName);
              pssel.setString(2,entityObject.getCategory());
              pssel.setLong(3,maxCT);
              ResultSetWrapper rssel = new ResultSetWrapper(pssel.executeQuery()); 
              long preCurValue = -1;
              // The last row wins. preCurValue stays -1 when nothing matches maxCT.
              while(rssel.next())
              {
                  preCurValue = Long.parseLong(rssel.getString(1));
              }
               if(result != preCurValue)
               {
                   props.setProperty("severity",String.valueOf(entityObject.getSeverity()));
                   props.setProperty("curResult",String.valueOf(result)); 
                   props.setProperty("preResult",String.valueOf(preCurValue));
               }
               else
               {
                   // "-1" severity marks an unchanged value, as opposed to the entity's own
                   // severity when the value differs.
                   props.setProperty("severity","-1");
                   props.setProperty("curResult",String.valueOf(result)); 
                   props.setProperty("preResult",String.valueOf(preCurValue));
               }
            }
        }
        catch(Exception e)
        {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception while fetch max curValue for target name ")+targetName, e);
            return null;
        }
        finally
        {
            NmsUtil.relapi.returnPreparedStatement(pswmax);
            NmsUtil.relapi.returnPreparedStatement(pswsel);
        }
        return props;
    }

    /**
     * Helps to parse option value
     *
     * @param name The variable name used when evaluating an expression
     * @param valueObtainedString The string on which the option should be
     *        acted upon.
     * @param optionType 0 - substring.<BR>
     *        1 - expression.
     * @param optionValue The string to cut at for substring, or the
     *        expression to evaluate for expression
     * @return The string computed on the basis of optionType specified.
     */
    private String parseOptionForString(String name, String valueObtainedString,
                                        int optionType, String optionValue) {
        String value = null;

        if (valueObtainedString == null) {
            return null;
        }

        if (optionType == 0){ /*For sub string option*/
            // The string is cut before the first match, so "85%" with "%" gives "85". An empty
            // optionValue matches at index 0 and gives "". With no match, the whole string is
            // returned.
            if (valueObtainedString.indexOf(optionValue) != -1) {
                value = valueObtainedString.substring(0,
                                                      valueObtainedString.indexOf(optionValue));
            } else {
                return valueObtainedString;
            }
        } else if (optionType == 1){ /*For expression option*/
            Hashtable exprTable = new Hashtable();
            // The obtained string is bound to name, so the expression can refer to it by that
            // variable.
            exprTable.put(name,valueObtainedString);
            long result = evaluateExpression(optionValue,exprTable);
            // -1 is the failure marker of evaluateExpression, so an expression that really
            // evaluates to -1 also gives null here.
            if (result != -1){
                return new Long(result).toString();
            } else{
                return null;
            }
        } else{
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Wrong option")
                                          + optionType, null);
            return null;
        }
        return value;
    }

    /**
     * This method helps to evaluate the expression
     *
     * @param expression The expression to be evaluated
     * @param exprTable The variable values of the expression, keyed by
     *        variable name
     * @return long Returns the result of the expression. -1 on error.
     */
    private long evaluateExpression(String expression, Hashtable exprTable) {
        if (expression == null) {
            return -1;
        }

        long result = -1;

        try {
            ExpressionParser expParser = new ExpressionParser();
            String postfixForm = expParser.convertToPostFix(expression);
            expParser.setVariablesHash(exprTable);
            // The evaluated result is cast to long before it is returned.
            result = (long) expParser.evaluateExpr(postfixForm);
        } catch (NullPointerException e) {
        } catch (Exception ex) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR Expr not parsed ")
                                          + ex
                                          + ApplnMonitorUtil.getString(". Expr=")
                                          + expression, ex);
        }
        return result;
    }

    /**
     * This method helps to get the string at a particular position. It uses
     * String tokenizer to get the string at the tokenToRetrieve in the
     * lineOfOutput. Lines starting with LOCAL|, NETWORK| or MOUNT| are split
     * on tabs.
     *
     * @param tokenToRetrieve The token number to find
     * @param lineOfOutput The line number to be used
     * @param stream Result of executing the command
     * @return String The string at tokenToRetrieve in this line of output. null
     *         on error.
     */
    private String getStringAtToken(int tokenToRetrieve, int lineOfOutput,
                                    Vector stream) {
        // lineOfOutput is an index from 0 here, unlike getValueForLineToken.
        String currentLineOfOutput = (String) stream.elementAt(lineOfOutput);

        boolean needToChange = false;

        // Only on output line index 2, the multi-word name "System Idle Process" is joined with
        // '#' so it counts as one token, and the returned token is turned back. For example, token
        // 2 of "0 System Idle Process 24" gives "System Idle Process".
        if (lineOfOutput == 2 && currentLineOfOutput != null && currentLineOfOutput.indexOf("System Idle Process") != -1) {
            currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process",
                                                                 "System#Idle#Process");
            needToChange = true;
        }
        
        // A blank line gives "" rather than null, so callers can tell it apart from the null
        // returned on too few tokens.
        if(currentLineOfOutput.trim().length() == 0){
            return ""; 
        }

        StringTokenizer outTok = null;

        // Lines with these prefixes are split on tabs only, so values holding spaces stay one
        // token.
        if (currentLineOfOutput.startsWith("LOCAL|")
            || currentLineOfOutput.startsWith("NETWORK|")
            || currentLineOfOutput.startsWith("MOUNT|")) {
            outTok = new StringTokenizer(currentLineOfOutput, "\t");
        } else {
            outTok = new StringTokenizer(currentLineOfOutput);
        }

        if (outTok.countTokens() < tokenToRetrieve) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                          + outTok.countTokens() + " < "
                                          + tokenToRetrieve
                                          + ApplnMonitorUtil.getString(". Line == ")
                                          + currentLineOfOutput
                                          + ApplnMonitorUtil.getString("== at line no. ->")
                                          + lineOfOutput, null);

            return null;
        }
        for (int j = 0; j < tokenToRetrieve - 1;
                 j++) {
            outTok.nextToken();
        }

        String valueObtainedString = outTok.nextToken();

        if (needToChange) {
            valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process",
                                                                 "System Idle Process");
        }
        return valueObtainedString;
    }

    // Reads a disk value; a line with too few tokens is joined with the next line
    private String[] getDiskValueFromCmd(int tokenToRetrieve,int lineOfOutput ,Vector stream, int commandLength){
        
           // The result holds the value and a flag. Unlike getStringAtToken, a blank line gives
           // null here, not an empty string.
           String [] toreturn={"","false"}; 


           String currentLineOfOutput = (String) stream.elementAt(lineOfOutput);

           if(currentLineOfOutput.trim().length() == 0){
               return null;
           }
            
           StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
           
           
           
           // A line with fewer than commandLength tokens is taken as wrapped onto the next line.
           // The two lines are joined, and the joined line must have exactly commandLength tokens.
           // For example, with commandLength 6, a one-token device line plus a five-token next
           // line gives 6.
           if(outTok.countTokens() < commandLength){

                // combine the two lines and compare against the commandLength, then take the tokenToRetrieve
                lineOfOutput++;
                if(lineOfOutput < stream.size()){
                    String nextLineOfOutput = (String) stream.elementAt(lineOfOutput);
                    String combinedLineOutput = currentLineOfOutput + " " + nextLineOfOutput;
                    StringTokenizer combinedTokens  = new StringTokenizer(combinedLineOutput);
                    int tokenCount = combinedTokens.countTokens();
                    if(tokenCount == commandLength){
                        for (int j = 0; j < tokenToRetrieve - 1; j++) {
                            combinedTokens.nextToken();
                        }
                        String diskValue = combinedTokens.nextToken();
                        toreturn[0] = diskValue;
                        // "true" in the second element tells the caller that the next line was
                        // used for this value. A value read from one line keeps "false".
                        toreturn[1] = "true";  // this is to signal that the value was read from two lines
                        return toreturn;
                    } else {
                        ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                                  + tokenCount + " < "
                                                  + tokenToRetrieve
                                                  + ApplnMonitorUtil.getString(". CombinedLine == ")
                                                  + combinedLineOutput
                                                  + ApplnMonitorUtil.getString("== at line no. ->")
                                                  + lineOfOutput, null);   
                        return null;
                    }                                 
                } else { // there is no next line to combine with
                  ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                            + outTok.countTokens() + " < "
                                            + tokenToRetrieve
                                            + ApplnMonitorUtil.getString(". Line == ")
                                            + currentLineOfOutput
                                            + ApplnMonitorUtil.getString("== at line no. ->")
                                            + lineOfOutput, null);   
                   return null;
                }                      
           } else { 
               for (int j = 0; j < tokenToRetrieve - 1; j++) {
                   outTok.nextToken();
               }
               String diskValue = outTok.nextToken();
               toreturn[0] = diskValue;
               return toreturn;
           }
    }    

    /**
     * Returns all tokens of the given line from tokenToRetrieve to the end,
     * each preceded by a space. Returns an empty string on error.
     */
    private String getStringAtTokenGreaterThan(int tokenToRetrieve,
                                               int lineOfOutput, Vector stream) {
        String currentLineOfOutput = (String) stream.elementAt(lineOfOutput);

        boolean needToChange = false;

        if (lineOfOutput == 2 && currentLineOfOutput != null &&
            currentLineOfOutput.indexOf("System Idle Process") != -1) {
            currentLineOfOutput = currentLineOfOutput.replaceAll("System Idle Process",
                                                                 "System#Idle#Process");
            needToChange = true;
        }
        if(currentLineOfOutput.trim().length() == 0){
            return ""; 
        }

        // Always splits on whitespace; the LOCAL|/NETWORK|/MOUNT| tab rule of getStringAtToken
        // does not apply.
        StringTokenizer outTok = new StringTokenizer(currentLineOfOutput);
        
        int count = outTok.countTokens();

        if (count < tokenToRetrieve) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("HR 2 Tokens less ")
                                          + outTok.countTokens() + " < "
                                          + tokenToRetrieve
                                          + ApplnMonitorUtil.getString(". Line == ")
                                          + currentLineOfOutput
                                          + ApplnMonitorUtil.getString("== at line no. ->")
                                          + lineOfOutput, null);

            return "";
        }
        for (int j = 0; j < tokenToRetrieve - 1;
                 j++) {
            outTok.nextToken();
        }

        String valueObtainedString = "";
        
        // Each token is preceded by a space, so the result starts with a space. Tokens 2 onward of
        // "a b c d" give " b c d". A blank line and too few tokens both give "".
        for (int j = tokenToRetrieve; j <= count; j++) {
           valueObtainedString =  valueObtainedString + " " + outTok.nextToken();
        }
        if (needToChange) {
            valueObtainedString = valueObtainedString.replaceAll("System#Idle#Process",
                                                                 "System Idle Process");
        }
        return valueObtainedString;
    }

    /**
     * This method helps to get the thresholdValue for a particular severity.It
     * uses ThresholdData object to get the value.
     *
     * @param thresholdName The name of threshold.
     * @param severity The severity to get the value for.
     * @return int The value for the threshold, -1 on error.
     */
    public int getValuesForMessage(String thresholdName, int severity) {
        ThresholdHandler th = ThresholdHandler.getInstance();
        int valueToBeReturned = -1;

        // thresholdName must not be null. An empty name or no handler gives -1 without logging.
        if (thresholdName.equals("") || th == null) {
        } else {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat == null) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"),
                                                  null);
                } else {
                    threshDat.getThresholdType();
                    valueToBeReturned = threshDat.getThresholdValue(severity);
                }
            } catch (Exception e) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object"),
                                              e);
            }
        }
        return valueToBeReturned;
    }

    /**
     * This method helps to get the thresholdType
     *
     *
     * @param thresholdName The name of threshold.
     *
     * @return int The type of the threshold, -1 on error.
     */
    public int getThresholdType(String thresholdName) {
        ThresholdHandler th = ThresholdHandler.getInstance();
        int thresholdType = -1;

        // thresholdName must not be null. An empty name or no handler gives -1 without logging.
        if (thresholdName.equals("") || th == null) {
        } else {
            try {
                ThresholdData threshDat = th.getThresholdData(thresholdName);
                if (threshDat == null) {
                    ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"),
                                                  null);
                } else {
                    thresholdType = threshDat.getThresholdType();
                }
            } catch (Exception e) {
                ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Problem while getting the ThresholdData object to get its type"),
                                              e);
            }
        }
        return thresholdType;
    }

    /* Replaces a particular sub-string in a string with another sub-string
       * Returns a new string with modifications
    */

    protected String findReplace(String str, String find, String replace) {
        if (str == null || find == null || replace == null) {
            return null;
        }

        String des = new String();

        // Every occurrence is replaced from left to right, and the scan resumes after each match.
        // findReplace("a.b.c", ".", "/") gives "a/b/c". Any null argument gives null.
        while (str.indexOf(find) != -1) {
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des = des + str;
        return des;
    }

        private Properties testPorts(String host) {
            String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
            StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts,",");
            Properties result = null;
            boolean portsSpecified = false;
            try{
                // Ports are tried in list order, and the first reachable one is returned at once.
                // If none is reachable, the result of the last port tried is returned.
                while(tokenizer.hasMoreTokens()){
                    portsSpecified = true;
                    String portStr = tokenizer.nextToken();
                    int port = Integer.parseInt(portStr);
                    Properties onePortTest = testPort( host,  port);
                    boolean up = new Boolean(onePortTest.getProperty("result")).booleanValue();
                    if(up){
                        return onePortTest;
                    }
                    result = onePortTest;
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
            // An empty port list gives only "result"="false", with no responseTime.
            if(!portsSpecified){
                result = new Properties();
                AMLog.debug("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
                result.setProperty("result", "false");
            }
            return result;
        }

        private Properties testPort(String host, int port) {
            Properties toReturn = new Properties();
            // The timeout is set in seconds and converted to milliseconds: 5 gives 5000.
            int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
            AMLog.debug("Testing port"+port+" for host "+host+" with timeout as "+timeout+"ms");
            boolean result = false;
            try{
                int reponseTime = -1;
                long start = System.currentTimeMillis();
                Socket soc = new Socket();
                InetSocketAddress isa = new InetSocketAddress(host, port);
                soc.connect(isa,timeout);
                result = soc.isConnected();
                long end = System.currentTimeMillis();
                long responseTime = end - start;
                // responseTime is set only when connect succeeds. On failure only "result"="false"
                // is set.
                toReturn.setProperty("responseTime", String.valueOf(responseTime));
                soc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            toReturn.setProperty("result", ""+result);
            return toReturn;
        }    
}
