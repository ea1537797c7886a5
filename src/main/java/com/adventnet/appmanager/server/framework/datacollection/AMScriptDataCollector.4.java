package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import org.dom4j.Document;

public class AMScriptDataCollector implements AMMonitorInf {
    protected String error_message = "";
    public static HashMap process_mem;
    protected int healthid=2201;
    protected long exit_code=1L;
    protected long exit_code1=1L;
    protected int availability  = 1;
    protected int pollintervalinmin = 5;
    protected String amcreated = "NO";
    protected String custom_error_message = "am.datacollection.success";
    protected String custom_error_code = "information";

    /**
     *  This holds the output read from the Process stdout in case the file output is not mentioned
     */
    public String commandOutput = "";
    private boolean isCommand = false;
    private boolean isFile = false;

    /**
     * For running Scripts
     *
     */ 
    private long[] executeScript(HashMap data, String opfile, String[] file_checkname, int resourceid, boolean unknown,
            String resourcetype) {
    	AMConnectionPool.getInstance();
        String args = (String) data.get("arguements");
        int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
        String mode = (String) data.get("mode");
        ArrayList parsed_args = parseArg(args);
        boolean serversite = data.get("serversite").equals("1");
        String serverpath = (String) data.get("serverpath");
        String exec_dir = (String) data.get("exec_dir");
        String command = null;
        String com1 = null;
        String filename = null;
        long toreturn = -1L;
        filename = serverpath;
        if (checkWindows())
            command = filename;
        else
            command = mode + " " + filename;
        AMLog.debug("Invoking run method " + filename);
        return runCommand(mode,filename,parsed_args,exec_dir,timeout, serversite,resourceid, unknown, resourcetype);
    }
    
    public static String[] getfile(String filename){        
        String[] ret = new String[2];
        ret[0] = filename;
        ret[1] = "bat";        
        if (System.getProperty("os.name").equalsIgnoreCase("windows"))
            ret[1] = "bat";
        else ret[1] = "sh";        
        try{
            StringTokenizer st = new StringTokenizer(filename,".");
            ret[0] = st.nextToken();
            ret[1] = st.nextToken();
        }catch(Exception e){
        	AMLog.debug("Enter the valid file script file");
            e.printStackTrace();
        }        
        return ret;      
    }
    
    /**
     * Runs the script (or command) in the given directory and waits for it up to the timeout.
     *
     */ 
    public long[] runCommand(String mode,String filename,ArrayList parsed_args,String file_checkname,int timeout,boolean serversite, int resourceid, boolean unknown, String resourcetype){
        Process p = null;
        String line = null;
        long[] collection_exit =  new long[2];
        int size = 0;
        String command = null;
        if(parsed_args != null){
            size = parsed_args.size();
        }        
        String[] arguements = null;
        int start_param = 0;        
        collection_exit[1] = 1l;
        
        if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size() - 1).equals("$zorro")) {
            size = size + 2;
        } else if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size()-1).equals("$zorrogrid")){
            size = size + 2;
        }
        
        if(mode != null &&  !mode.trim().equals("")){
            if(isCommand){
                command = filename; 
                if(checkWindows()){
                    command = "cmd /C "+ command;
                }
            }else{
                size = size + 2;
                arguements = new String[size];
                arguements[start_param++] = mode;
                arguements[start_param++] = filename;
                AMLog.debug("Arguments to runcommand : " + arguements[0] + " " + arguements[1]);
            }
        }else{
            size = size + 3;
            arguements = new String[size];
            arguements[start_param++] = "cmd";
            arguements[start_param++] = "/C";
            arguements[start_param++] = filename;
            AMLog.debug("Arguments to runcommand" + arguements[0] + " ");
        }
        if (parsed_args != null){
            for (Iterator i = parsed_args.iterator(); i.hasNext(); ){
                if(isCommand){
                    command = command + " "+(String)i.next();
                }else{
                    arguements[start_param++] = (String)i.next();
                }
            }
        }
        if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size() - 1).equals("$zorro")) {
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            arguements[start_param++] = pollintervalinmin+"";
            arguements[start_param++] = System.getProperty("user.dir");
        } else if(parsed_args.size() > 0 && parsed_args.get(parsed_args.size() - 1).equals("$zorrogrid")){
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            AMLog.debug("The resourcetype for the zorrogrid check is ===>" + resourcetype);
            arguements[start_param++] = pollintervalinmin+"";
            arguements[start_param++] = System.getProperty("user.dir");
        }
        
        int arrraysize = parsed_args.size();
        String[] parsed_argsarr = new String[arrraysize];
        for(int i=0;i<arrraysize;i++){
            parsed_argsarr[i]=(String)parsed_args.get(i);
        }
        File dir =null;
        dir = new File(file_checkname);
        
        try{
        	AMLog.debug("Runtime.getRuntime()");
            for(int i = 0;i < parsed_argsarr.length ;i++){
                AMLog.debug("parsed_argsarr--->" + i + "  " + parsed_argsarr[i]);
            }
            AMLog.debug("dir" + dir);
            parsed_argsarr=null;
            AMLog.debug("timeout" + timeout);
            if(isCommand){
            	AMLog.debug("Runtime.getRuntime() : command : " + command);
                p = Runtime.getRuntime().exec(command,null,dir);
            }else{
                p = Runtime.getRuntime().exec(arguements,null,dir);
            }
            ScriptOutputReader outputReader = new ScriptOutputReader("ScriptOutputReader", p);
            outputReader.start();
            process_mem.put(String.valueOf(resourceid),p);
            // poll the process at most 13 times over the timeout, never longer than 100 ms apart
            int n1 = (timeout*1000)/13;
            int n = (n1 < 100)?n1:100;
            Thread.sleep(n);
            int total_time = 0;
            boolean allowtimedout = true;
            while(total_time <= (timeout*1000)){
                try{
                    collection_exit[1] =  p.exitValue();
                }catch(IllegalThreadStateException ite){
                    Thread.sleep(n);
                    total_time=total_time+n;
                    if(total_time > (timeout*1000) ){
                        allowtimedout = false;
                        unknown = true;
                        error_message = FormatUtil.getString("am.scriptmointor.exec.timout.text", new String[]{String.valueOf(timeout)});
                        custom_error_message = error_message;
                        custom_error_code = "error";
                        if(outputReader.isAlive()) {    
                            outputReader.interrupt();
                        }
                    }
                    continue;
                }catch(Exception exc2){
                    exc2.printStackTrace();
                    continue;
                }
                break;
            }
            try{
                if(p!= null){
                    p.destroy();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            process_mem.remove(String.valueOf(resourceid));
            collection_exit[0] = System.currentTimeMillis() ;
            return collection_exit;
        }catch(Exception e){
            collection_exit[0] = System.currentTimeMillis() ;
            AMLog.fatal("For some reason the script " +filename + " cannot be executed...Check the timeout value.");
            e.printStackTrace();
            
        }
        return collection_exit;    
    }
    
    /**
     *  This code will read the output from the Process stdout incase the file output is not mentioned
     *  new Thread class has been written for this purpose only
     */
    class ScriptOutputReader extends Thread{
        
        Process p = null;
        public ScriptOutputReader(String name, Process p) {
            super(name);
            this.p = p;
        }
        
        @Override
        public void run(){
            try {
                BufferedReader bfr = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                while((s = bfr.readLine()) != null){
                    if(!isFile) {
                        commandOutput = commandOutput+s+"\n";
                    }
                    AMLog.info("Command output : " + s);
                }
                bfr.close();
            } catch(Exception ioe){
            // ignore it
            }
        }
    }
    
    public static void closeResultSet(ResultSet rs){
        try{
            if(rs!= null){
                rs.close();
            }
        }catch(Exception exc){
            exc.printStackTrace();
        }        
    }
    
    /*
     For Parsing and Reading the data from the following method.
     **/
    protected HashMap properties_fileparser(File opfile , char delimiter, String filecontent, int resourceid,
        Hashtable output,String resourcetype, int baseid, Properties oldmos) {
        AMLog.info("Script DC :inside properties_fileparser() method.. for resourceid: " + resourceid);
        AMConnectionPool.getInstance();
        HashMap toreturn = new HashMap();
        StringBuffer sbf = new StringBuffer();
        String outputforcommand = "";
        if(opfile == null && String.valueOf(opfile).equals("")){
            AMLog.debug("ouput filename is not specified for resourceId::" + resourceid);
        }else{
            if(output!=null && output.size()>0){
                try{
                    String command = (String)output.get("command");
                    String rawCommand = (String)output.get("rawCommand");
                    AMLog.info("Script DC : command::" + command + " for resourceid: " + resourceid);
                    if(command == null || output == null || output.get(command) == null){
                        AMLog.debug("Script DC : ouput file is Empty for resourceId::" + resourceid);
                        return toreturn ;
                    }
                    if(!isFile) {
                        outputforcommand = String.valueOf( output.get(rawCommand) );
                    } else {
                        outputforcommand = String.valueOf( output.get(command) );
                    }
                    
                }catch(Exception ex){
                    ex.printStackTrace();
                    AMLog.fatal("Script DC : Exception while getting outputforcommand for resourceId::" + resourceid + " :: " + ex);
                }
            }else{
                AMLog.info("Script DC : output hashtable is empty for resourceId::" + resourceid);
                BufferedReader buf_reader = null;
                try{
                    String code = "UTF-8";
                    if(Constants.isWMIEncoding){
                        code = Constants.getWmiEncoding();
                    }else{
                        code = "UTF-8";
                    }
                    if(!isFile) {
                        outputforcommand = commandOutput;
                    } else {
                        InputStreamReader isr = new InputStreamReader(new FileInputStream(opfile),code);
                        buf_reader  = new BufferedReader(isr);
                        
                        String line = null;
                        while ((line = buf_reader.readLine()) != null){
                            if(line.startsWith("\ufeff")) {
                                line = line.substring(1);
                            }
                            outputforcommand = outputforcommand+line+"\n" ;
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(e instanceof FileNotFoundException) {
                        error_message = FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
                        custom_error_message = "am.scriptmonitor.outputfilenotpresent.text";
                        custom_error_code = "error";
                    } else if(e instanceof IOException) { 
                        error_message = FormatUtil.getString("am.scriptmonitor.opfilereaderror.text"); 
                        custom_error_message = "am.scriptmonitor.opfilereaderror.text";
                        custom_error_code = "error";
                    }
                    exit_code = 1;
                    exit_code1 = 1;
                    availability = 0;
                }finally {
                    if (buf_reader != null){
                        try {
                            buf_reader.close();
                        } catch (IOException e) {
                            AMLog.fatal("##IOException##" + e);
                        }
                    }
                }
            }
            outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
        }
        filecontent = sbf.toString();
        return toreturn;
    }

 
    private void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char parser_delimiter, int baseid, int resID, Properties newMOs) {
        //in cases where monType is not applicable
        outputParser(outputforcommand, toreturn, sbf, parser_delimiter, baseid, resID, newMOs, " ");
    }
 
    protected void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char parser_delimiter, int baseid, int resID, Properties newMOs, String monType){
     
        AMConnectionPool.getInstance();
     
        StringTokenizer newliner = new StringTokenizer(outputforcommand,"\n");
        String line = null;
        String tabletofind = "ll";
        int count = 0;
        ArrayList tablenames = null;
        if(baseid != -1 && amcreated.equals("YES") && !monType.equals("QueryMonitor")){
            tablenames = getTablesForConfMonitors(monType);
        }else {
            tablenames = getTables(resID, baseid);
        }
        Properties tableerror = new Properties();
        for(int i=0;i<tablenames.size();i++){
            tableerror.setProperty((String)tablenames.get(i),"TOVALIDATE");
        }
        boolean hackForDataStoreDisk = false;
        Hashtable<String,ArrayList<String>> newDSvsDiskMap = new Hashtable<String,ArrayList<String>>();
        Document monitorGrpDoc = null;
        while(newliner.hasMoreTokens()){
            line = newliner.nextToken();
            boolean table_present = false;
            if(line.indexOf("<--table") != -1 && line.indexOf("starts-->") != -1){
                //table starts also String tablename-------------Table....<--table HR starts-->
                // parsing the table
             
                count++;
                String tname = getTablename(line);
                //Checking whether the table is one of the monitored tables.
                for(int i =0;i< tablenames.size() ;i++){
                    if(tname.trim().equals(((String)tablenames.get(i)).trim())){
                        tabletofind = ((String)tablenames.get(i)).trim();
                        table_present = true;
                        tableerror.setProperty(tname,"STARTED");
                        break;
                    } else if(tname.indexOf("DataStoreVsDisk:") != -1)
                    {
                        hackForDataStoreDisk = true;
                        table_present = true;
                        tabletofind = tname;
                        tableerror.setProperty(tname,"STARTED");
                        break;
                    }else if(i == tablenames.size() - 1){
                        AMLog.debug("No such table described to be monitored by the user");
                        table_present = false;
                    }
                }
                if(table_present){
                    int tableid = -1;
                    ResultSet atname_rs = null;
                    ResultSet table_rs = null;
                    try{
                        String safeTableName = tabletofind.replace("'", "''");
                        String qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resID +","+ baseid +") AND TABLENAME='"+safeTableName+"'";
                        if(baseid != -1 && !monType.equals("QueryMonitor")){
                            qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid+" AND TABLENAME='"+safeTableName+"'";
                        }
                        table_rs = AMConnectionPool.executeQueryStmt(qry);
                        String primary_column = "";
                        String coldelimiter = " ";
                        if(table_rs.next()){
                            tableid = table_rs.getInt("TABLEID");
                            primary_column = table_rs.getString("PRIMARY_COLUMN");
                            coldelimiter = table_rs.getString("COL_DELIMITER");
                        }
                        atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
                     
                        ArrayList string_headers = new ArrayList();
                        ArrayList numeric_headers = new ArrayList();
                        ArrayList monitoredattributes = new ArrayList();
                        monitoredattributes.add(primary_column);
                        int healthid = -1;
                        String availid = "-1";
                        HashMap atnameidmap = new HashMap();
                        while(atname_rs.next()){
                            if(atname_rs.getString("TYPE").equals("0") || atname_rs.getString("TYPE").equals("8")  ){
                                numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
                            }else if(atname_rs.getString("TYPE").equals("3")){
                                string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim());
                            }else if(atname_rs.getString("TYPE").equals("2")){
                                healthid = atname_rs.getInt("ATTRIBUTEID");
                            }else if(atname_rs.getString("TYPE").equals("1")){
                                availid = atname_rs.getString("ATTRIBUTEID");
                            }
                         
                            atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"),atname_rs.getString("ATTRIBUTEID"));
                        }
                        monitoredattributes.add(string_headers);
                        monitoredattributes.add(numeric_headers);
                        parseTable(newliner,monitoredattributes,tabletofind,resID,atnameidmap,healthid,tableid,
                        availid,coldelimiter,tableerror, newMOs, monType, baseid, hackForDataStoreDisk, newDSvsDiskMap);
                        continue;
                    }catch(Exception exc){
                        // on failure the table start line is handled like an ordinary output line below
                        exc.printStackTrace();
                    }finally{                   
                        AMConnectionPool.closeStatement(atname_rs);
                        AMConnectionPool.closeStatement(table_rs);
                    }
                } else{
                    // This is when the table is not found in the list sent by the user input or checked via the wizard during creation of the monitor.
                    while(newliner.hasMoreTokens()){
                        line = newliner.nextToken();
                        if(line.indexOf("<--table") != -1 && line.indexOf("ends-->") != -1){
                            break;
                        }
                    }
                    continue;
                }
         
            }else if (line.indexOf("<--childresource") != -1 && line.indexOf("starts-->") !=-1 ){
                HashMap mondescmap = new HashMap();
                mondescmap.put("parentbaseid", baseid);
                mondescmap.put("parenttype", monType);
                mondescmap.put("parentid", resID);
                parseAndAddChildResource(newliner, line, mondescmap);
                continue;
            }else if(line.indexOf("<--Monitor Group Info starts-->") != -1) {
                monitorGrpDoc = parseAndGetMonitorGrpAndSubgroupInfo(newliner);
                continue;
            }
             
            sbf.append(line);
            if(line.trim().equals("")) {
                continue;
            }
         
            String org_line = line;
            line = superTrim(line);
            StringTokenizer st1  = new StringTokenizer(line, String.valueOf(parser_delimiter));
            try{
                if (st1.hasMoreTokens()) {
             
                    String att = st1.nextToken();
             
                    att = att.trim();
                    if(org_line.length() > att.length()){
                        String val = org_line.substring((att.length())+1);
                        toreturn.put(att, val);
                    }
                }
            }catch(NoSuchElementException nse){
                AMLog.fatal(" 1. NoSuchElementException Error while parsing " + line + " for montype " + monType + " for resource " + resID);
            }catch(NullPointerException exc){
                AMLog.fatal(" 2. NullPointerException Error while parsing " + line + " for montype " + monType + " for resource " + resID);
                exc.printStackTrace();
            }catch(Exception exc){
                AMLog.fatal(" 3. Error while parsing " + line + " for montype " + monType + " for resource " + resID);
                exc.printStackTrace();
            }
            sbf.append('\n');
        }
        if(hackForDataStoreDisk) {
            handleDataStoreVsDiskRelation(resID,newDSvsDiskMap);
        }
        if(monitorGrpDoc != null) {
            addMonitorGroupAndSubGroupsInDB(monitorGrpDoc, resID);
        }
        updateTableErrors(tableerror,resID,tablenames);
     
    }
}
