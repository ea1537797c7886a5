/*
 * Reads monitoring data from a JBoss MBeanServer over JMX and packs it into property sets: JVM
 * memory and threads, transaction counts, datasource pools, servlets, web modules and sessions,
 * request processors, JMS queues, EJBs and server facts. Collectors that take a config Properties
 * stamp its "collectionTime" entry on their results. Those that work per resource also read its
 * "param" entry, which maps resource ids to MBean object name strings. Each resource becomes an
 * ApplnData subclass, or plain Properties for the discovery and queue methods. All reads use the
 * shared server field through the getAttribute helpers; J2EE statistics objects are read by
 * reflection through the version-specific JarLoader. Failures are mostly caught per resource or
 * per metric, so callers get partial lists, -1 or 0 placeholder values, or null from getJVMStats
 * and getConnectionPoolStats.
 */
package com.adventnet.appmanager.server.framework.appserver;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.jb.data.EJBDetails;
import com.adventnet.appmanager.server.jb.data.JBWebAppData;
import com.adventnet.appmanager.server.jb.data.JDBCDetails;
import com.adventnet.appmanager.server.jb.data.JMSDetails;
import com.adventnet.appmanager.server.jb.data.ServerDetails;
import com.adventnet.appmanager.server.jb.data.WebServerDetails;
import com.adventnet.appmanager.server.wlogic.data.WLSJVMData;
import com.adventnet.appmanager.server.wlogic.data.WLSServletData;
import com.adventnet.appmanager.util.JarLoaderUtil;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;

public class JBossDataCollectorUtil {
	
	/**
	 * Every JMX read in this class goes to this server. Only the two-argument constructor sets it;
	 * with the no-argument constructor it stays null, reads throw a NullPointerException, and the
	 * surrounding catch blocks handle it.
	 */
	private MBeanServer server = null;
    /**
     * Class loader used to resolve the javax.management.j2ee.statistics types (Stats,
     * CountStatistic, TimeStatistic, RangeStatistic, Statistic). updateServletStats,
     * updateEJBStats and the transaction fallback in getScalarAttributes call their getters
     * reflectively.
     */
    private JarLoader jarLoader = null;

    /**
     * Leaves server and jarLoader null, so an instance built this way has nothing to query.
     */
    public JBossDataCollectorUtil(){
        
    }
    /**
     * Binds the collector to one MBeanServer and picks the statistics class loader for the given
     * server version string through JarLoaderUtil.
     */
    public JBossDataCollectorUtil(MBeanServer server,String version){
        this.server = server;
        this.jarLoader = JarLoaderUtil.getJarLoader(version);
    }
    
    /**
     * Builds one WLSJVMData row. It combines getScalarAttributes with heap figures from the
     * jboss.system ServerInfo MBean and, when the platform java.lang:type=Memory MBean is
     * registered, non-heap figures and the finalization backlog. Any exception makes it return
     * null rather than a partial list: a missing or non-numeric collectionTime, a missing param
     * entry, or an unreadable ServerInfo attribute.
     */
    public ArrayList getJVMStats(Properties config){
        try{
            long collectionTime = Long.parseLong(config.getProperty("collectionTime"));            
            Properties objectNames= (Properties) config.get("param");
            Enumeration enumer = objectNames.keys();
            // Only the first key of param is used as the row id; when param has no keys, the id is
            // left blank.
            String id = "";
            if (enumer.hasMoreElements())
            id = (String) enumer.nextElement(); 
            WLSJVMData jvmdata = new WLSJVMData();
            // Scalar thread, class-loading, transaction and version properties are gathered first,
            // and the heap values are added to the same Properties object.
            Properties props = getScalarAttributes();
            // Each ServerInfo read throws if the MBean or attribute is missing, and the casts
            // expect Long values; either failure ends in the catch that returns null.
            long hfree=	(Long)getAttribute(new ObjectName("jboss.system:type=ServerInfo"),"FreeMemory");
            long htotal=(Long)getAttribute(new ObjectName("jboss.system:type=ServerInfo"),"TotalMemory");
            long hmax=(Long)getAttribute(new ObjectName("jboss.system:type=ServerInfo"),"MaxMemory");
            // Used heap is committed minus free, and the reported free value is measured against
            // the maximum, not the committed size. Example: total 512 MB, free 200 MB and max 1024
            // MB give HeapSizeCurrent 312 MB and HeapFreeCurrent 712 MB.
            long hused = htotal - hfree; 
            long hfree1 = hmax - hused;           
            props.setProperty("HeapFreeCurrent", String.valueOf(hfree1));
            props.setProperty("HeapSizeCurrent", String.valueOf(hused));
            props.setProperty("id", String.valueOf(id));
            props.setProperty("HeapSizeMax", String.valueOf(hmax));
            props.setProperty("HeapSizeCommited", String.valueOf(htotal));
            ObjectName memoryObj = new ObjectName("java.lang:type=Memory");
            // The platform Memory MBean is optional; without it, the non-heap keys and
            // ObjectPendingFinalizationCount are simply absent.
            if(server.isRegistered(memoryObj)){
                props.setProperty("ObjectPendingFinalizationCount",String.valueOf(getAttribute(memoryObj,"ObjectPendingFinalizationCount")));
                CompositeData nonheap = (CompositeData)getAttribute(memoryObj,"NonHeapMemoryUsage");
                long nhused =0, nhfree=0, nhcomm=0, nhmax=0;
                // The CompositeData values are converted to long through their string form, so any
                // numeric type held by the composite parses the same way.
                nhused = Long.valueOf(nonheap.get("used")+"");
                nhcomm = Long.valueOf(nonheap.get("committed")+"");
                nhmax = Long.valueOf(nonheap.get("max")+"");
                // Non-heap free is max minus used: max 256 MB and used 100 MB give 156 MB. If the
                // composite reports max as -1, the result is negative.
                nhfree = nhmax-nhused;
                props.setProperty("NonHeapSizeCurrent", String.valueOf(nhused));
                props.setProperty("NonHeapFreeCurrent", String.valueOf(nhfree));
                props.setProperty("NonHeapSizeMax", String.valueOf(nhmax));
                props.setProperty("NonHeapSizeCommited", String.valueOf(nhcomm));
            }            
            jvmdata.setProperties(props);
            jvmdata.setCollectionTime(collectionTime);
            // The single row is returned as a one-element list.
            ArrayList list = new ArrayList();
            list.add(jvmdata);
            return list;
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * Collects server-wide scalars into a fresh Properties, using whichever MBean is registered
     * for each group. Threads and class loading come from the platform MBeans, falling back to
     * ServerInfo's ActiveThreadCount. Transactions come from jboss.jta TransactionStatistics,
     * falling back to the JSR-77 TransactionManager stats. Version, VersionName and ServerName are
     * read last in their own try, so a failure there keeps the earlier values. Any other exception
     * is logged and the properties gathered so far are returned; the result is never null.
     */
    public Properties getScalarAttributes(){
        Properties props = new Properties();
        try{
            ObjectName classLoadObj = new ObjectName("java.lang:type=ClassLoading");
            if (server.isRegistered(classLoadObj)) {
                props.setProperty("LoadedClassCount", String.valueOf(getAttribute(classLoadObj,"LoadedClassCount")));
                props.setProperty("UnloadedClassCount", String.valueOf(getAttribute(classLoadObj,"UnloadedClassCount")));
                props.setProperty("TotalLoadedClassCount", String.valueOf(getAttribute(classLoadObj,"TotalLoadedClassCount")));
            }            
            ObjectName threadObj = new ObjectName("java.lang:type=Threading");
            if(server.isRegistered(threadObj)){
                props.setProperty("ThreadCount", String.valueOf(getAttribute(threadObj,"ThreadCount")));
                props.setProperty("DaemonThreadCount", String.valueOf(getAttribute(threadObj,"DaemonThreadCount")));
                props.setProperty("PeakThreadCount", String.valueOf(getAttribute(threadObj,"PeakThreadCount")));
                props.setProperty("TotalStartedThreadCount", String.valueOf(getAttribute(threadObj,"TotalStartedThreadCount")));
            }else{
                // Fallback when the platform Threading MBean is absent: only ThreadCount is
                // filled, and the daemon, peak and started counts are left out.
                props.setProperty("ThreadCount", String.valueOf(getAttribute(new ObjectName("jboss.system:type=ServerInfo"),"ActiveThreadCount")));
            }
            ObjectName transactionObj = new ObjectName("jboss.jta:name=TransactionStatistics");
            if(server.isRegistered(transactionObj)){
                props.setProperty("CommitedCount", String.valueOf(getAttribute(transactionObj,"NumberOfCommittedTransactions")));
                props.setProperty("RolledbackCount", String.valueOf(getAttribute(transactionObj,"NumberOfResourceRollbacks")));
                props.setProperty("AbortedTransactions", String.valueOf(getAttribute(transactionObj,"NumberOfAbortedTransactions")));
                props.setProperty("NestedTransactions", String.valueOf(getAttribute(transactionObj,"NumberOfNestedTransactions")));
                props.setProperty("RolledbackCount", String.valueOf(getAttribute(transactionObj,"NumberOfApplicationRollbacks")));
                props.setProperty("ResourceRollbacks", String.valueOf(getAttribute(transactionObj,"NumberOfResourceRollbacks")));
                props.setProperty("InflightTransactions", String.valueOf(getAttribute(transactionObj,"NumberOfInflightTransactions")));
                // NumberOfTransactions is stored as ActiveCount, the same key the JSR-77 branch
                // fills from its ActiveCount statistic.
                props.setProperty("ActiveCount", String.valueOf(getAttribute(transactionObj,"NumberOfTransactions")));
                props.setProperty("Heuristics", String.valueOf(getAttribute(transactionObj,"NumberOfHeuristics")));
                props.setProperty("TimedOutTransactions", String.valueOf(getAttribute(transactionObj,"NumberOfTimedOutTransactions")));
            }else{
                // JSR-77 path: the transaction manager exposes a Stats object, and its statistics
                // are walked by reflection.
                ObjectName contextPattern = new ObjectName("jboss.management.local:J2EEServer=Local,j2eeType=JTAResource,name=TransactionManager");
                if(server.isRegistered(contextPattern)){
                    // Both classes are loaded and initialized through jarLoader. A
                    // ClassNotFoundException here lands in the outer catch, which ends collection
                    // for the whole method and skips the version block.
                    Class statsClass = Class.forName("javax.management.j2ee.statistics.Stats", true, this.jarLoader);
                    Class countstatsClass = Class.forName("javax.management.j2ee.statistics.CountStatistic", true, this.jarLoader);
                    Object stats = getAttribute(contextPattern,"stats");
                    String[] statisticsarr = (String[])statsClass.getMethod("getStatisticNames").invoke(stats);
                    for(int i=0;i<statisticsarr.length;i++){
                        Object statistics = statsClass.getMethod("getStatistic",new Class[] { java.lang.String.class }).invoke(stats,new Object[] { statisticsarr[i] });
                        // Only CountStatistic entries are read, and only the three names tested
                        // below; any other statistic is ignored.
                        if (countstatsClass.isInstance(statistics)) {
                            Object countstats = countstatsClass.cast(statistics);
                            String statisticName = (String)countstatsClass.getMethod("getName").invoke(countstats);
                            if(statisticName.equals("ActiveCount") || statisticName.equals("CommittedCount") || statisticName.equals("RolledbackCount")){
    	                       // CommittedCount is stored under the key CommitedCount, which the
    	                       // TransactionStatistics branch also writes, so consumers see one
    	                       // key whichever MBean supplied the value.
    	                       props.setProperty(statisticName.equals("CommittedCount") ? "CommitedCount" : statisticName, String.valueOf(countstatsClass.getMethod("getCount").invoke(countstats))+"");
    						}
                        }
                    }
                }
            }
            
            try {
                ObjectName serverMBean = new ObjectName("jboss.system:type=Server");
                String[] params = { "Version", "VersionName"};
                // Version and VersionName are copied as getAttributes returns them; updateProps
                // turns any Date into epoch milliseconds.
                AttributeList attributes = getAttributes(serverMBean, params);
                updateProps(props, attributes);
                
                ObjectName serverConfigMBean = new ObjectName("jboss.system:type=ServerConfig");
                // Concatenating with an empty string turns a null attribute value into the text
                // null instead of throwing.
                String msServerName = getAttribute(serverConfigMBean, "ServerName") + "";
                props.put("ServerName", msServerName);
            } catch (Exception e) {
                AMLog.debug("JBossDataCollectorUtil: Exception while getting version,server name due to " + e.getMessage());
            }
        }catch(Exception ee){
            AMLog.debug("JBossDataCollectorUtil: Exception while getting scalar attributes due to " + ee.getMessage());
        }
        return props;
    }
    
    
    /**
     * Produces one JDBCDetails per param entry; each key is the resource id and each value a
     * datasource pool MBean name. Attributes are read with the case-retrying getAttribute, so both
     * capitalized and lowercased attribute names work. Only MaxConnectionsInUseCount and
     * InUseConnectionCount have fallbacks; a failure in any other read, cast or toString drops
     * that datasource entirely.
     */
    public ArrayList getJDBCDetails(Properties conf){
        // collectionTime is copied as a string into each row. If it is absent, setProperty
        // receives null and throws, and every row is dropped by the per-entry catch.
        String collectionTime = conf.getProperty("collectionTime");
        Properties objectNames = (Properties)conf.get("param");
        Enumeration enumer = objectNames.keys();
        ArrayList jdbc = new ArrayList();
        while(enumer.hasMoreElements()){        	
            JDBCDetails jdbcdetail = new JDBCDetails();
            Properties props = new Properties();
            // All the work for one datasource is inside this try, so an exception from any step
            // discards only that entry, and the loop moves on to the next key.
            try{
                String jdbcid = (String)enumer.nextElement();
                String objectname = (String)objectNames.get(jdbcid);
                ObjectName oname = new ObjectName(objectname);
                // The datasource name is the name key of the object name, so name=MyPool gives
                // MyPool. If the key is absent it is null, and the row later fails at setProperty.
                String datasourcename = oname.getKeyProperty("name");                
                Integer ConnectionCount =(Integer)getAttribute(oname,"ConnectionCount",true);
                // -1 marks a pool that does not expose this attribute under either capitalization.
                Long maxConnectionsInUseCount = new Long(-1);
                try{
                    maxConnectionsInUseCount = (Long)getAttribute(oname,"MaxConnectionsInUseCount",true);
                }catch(AttributeNotFoundException e){
                }
                Integer maxSize = (Integer)getAttribute(oname,"MaxSize",true);
                Integer minSize = (Integer)getAttribute(oname,"MinSize",true);
                
                // Starts at -1 and is typed as Number because the value may come back as an
                // Integer or a Long, or be computed below as a Long.
                Number InUseConnectionCount = new Integer(-1);
                try{
                    InUseConnectionCount = (Number)getAttribute(oname,"InUseConnectionCount",true);
                }catch(AttributeNotFoundException ae){
                    // Fallback when no in-use count exists under either capitalization: in-use is
                    // derived as MaxSize minus AvailableConnectionCount, so MaxSize 20 with 15
                    // available gives 5. If this read fails as well, the -1 stays.
                    try{
                       Long availableconnectioncount = (Long)getAttribute(oname,"AvailableConnectionCount");
                       InUseConnectionCount = new Long(maxSize.intValue()-availableconnectioncount.longValue());
                    }catch(Exception e){}
                }
                Integer ConnectionCreatedCount =(Integer)getAttribute(oname,"ConnectionCreatedCount",true);
                Integer ConnectionDestroyedCount =(Integer)getAttribute(oname,"ConnectionDestroyedCount",true);
                Long IdleTimeoutMinutes = (Long)getAttribute(oname,"IdleTimeoutMinutes",true);
                // The id is stored under both ID and id.
                props.setProperty("ID",jdbcid);
                props.setProperty("id",jdbcid);
                props.setProperty("name",datasourcename);
                props.setProperty("ConnectionCount",ConnectionCount.toString());
                props.setProperty("MaxConnectionsInUseCount",maxConnectionsInUseCount.toString());
                props.setProperty("MaxSize",maxSize.toString());
                props.setProperty("MinSize",minSize.toString());
                props.setProperty("InUseConnectionCount",InUseConnectionCount.toString());
                props.setProperty("ConnectionCreatedCount",ConnectionCreatedCount.toString());
                props.setProperty("ConnectionDestroyedCount",ConnectionDestroyedCount.toString());
                props.setProperty("IdleTimeoutMinutes",IdleTimeoutMinutes.toString());
                props.setProperty("collectionTime",collectionTime);
                jdbcdetail.setProperties(props);
                jdbc.add(jdbcdetail);
            }catch(Exception e){
            	

            }
        }
        return jdbc;
    }
    
    /**
     * Turns each param entry, a resource id mapped to one servlet MBean name, into one
     * WLSServletData row. It derives the web module's URL path and delegates to the four-argument
     * overload. Keys whose object name cannot be parsed, or whose delegate call throws, are
     * skipped without logging.
     */
    public ArrayList getServletDetails(Properties config){     	
        String collectionTime = config.getProperty("collectionTime");
        Properties objectNames= (Properties) config.get("param");        
        Enumeration enumer = objectNames.keys();
        ArrayList waservlets = new ArrayList();
        while(enumer.hasMoreElements()){           
            try{           	
                String serlvetid = (String)enumer.nextElement();
                String objectname = (String)objectNames.get(serlvetid);
                String webmodule = "";
                ObjectName obj = new ObjectName(objectname);
                try {
                    // For JSR-77 names, the WebModule key is a file name such as myapp.war, and
                    // the text before its first dot becomes the path /myapp.
                    if (obj.getDomain().equals("jboss.management.local")) {
                        webmodule = obj.getKeyProperty("WebModule");
                        StringTokenizer tokens = new StringTokenizer(webmodule,".");
                        webmodule = "/"+tokens.nextToken();                    
                    }else if (obj.getDomain().equals("jboss.web")) {
                    	// For jboss.web names, the path is the WebModule key from its last slash
                    	// onward, so //localhost/myapp gives /myapp. A key without a slash throws
                    	// here and leaves webmodule as the initial empty value.
                    	String warname = obj.getKeyProperty("WebModule");
                    	webmodule = warname.substring(warname.lastIndexOf("/"));
                    	
                    }
               	
                }catch(Exception e){}
                // The single servlet is wrapped in an array because the overload iterates over an
                // array of ObjectName.
                Object servlets[] = { obj };            
                waservlets.addAll(getServletDetails(serlvetid, collectionTime, servlets, webmodule));
            	
            }
            catch(Exception e){
            }
        }
        return waservlets;
    }
    
    /**
     * Builds one WLSServletData per ObjectName in servlets; all rows share webappid, URL and
     * collectionTime. Metric keys start at 0, so a servlet whose statistics cannot be read still
     * yields a row with zeros. An exception outside the per-servlet stats read, such as a null
     * servlet name, null URL or non-numeric collectionTime, stops the loop, prints the stack trace
     * and returns the rows built so far.
     */
    public ArrayList getServletDetails(String webappid, String collectionTime, Object[] servlets,String webmodule) throws Exception {
        ArrayList vServlets = new ArrayList();
        try {
            for (int j = 0; j < servlets.length; j++) {
                ObjectName servlet = (ObjectName)servlets[j];
                Properties pServlet = new Properties();
                pServlet.setProperty("id", webappid);
                pServlet.setProperty("ServletName", servlet.getKeyProperty("name"));
                pServlet.setProperty("URL", webmodule);
                pServlet.setProperty("collectionTime", collectionTime);
                pServlet.setProperty("InvocationTotalCount", "0");
                pServlet.setProperty("ExecutionTimeTotal", "0");
                pServlet.setProperty("ExecutionTimeHigh", "0");
                pServlet.setProperty("ExecutionTimeLow", "0");
                pServlet.setProperty("ExecutionTimeAverage", "0");
                try {
                	// JSR-77 servlets report statistics only when StatisticsProvider is true. If
                	// that attribute is null, the unboxing throws into the catch below and the
                	// zeros stay.
                	if (servlet.getDomain().equals("jboss.management.local")) {
	                    Boolean statsprovider = (Boolean)getAttribute(servlet, "StatisticsProvider", true);
	                    if (statsprovider) {
	                        Object stats = getAttribute(servlet, "stats");
	                        updateServletStats(pServlet, stats);
	                    }
                	}else if (servlet.getDomain().equals("jboss.web")) {
                    	
                		// jboss.web servlet MBeans expose plain counters: requestCount maps to
                		// InvocationTotalCount, processingTime to ExecutionTimeTotal, and maxTime
                		// and minTime to the high and low times. The average stays 0 on every
                		// path.
                		pServlet.setProperty("InvocationTotalCount",String.valueOf(getAttribute(servlet,"requestCount")) );
                		pServlet.setProperty("ExecutionTimeTotal", String.valueOf(getAttribute(servlet,"processingTime")));
                		pServlet.setProperty("ExecutionTimeHigh", String.valueOf(getAttribute(servlet,"maxTime")));
                		pServlet.setProperty("ExecutionTimeLow", String.valueOf(getAttribute(servlet,"minTime")));
                		pServlet.setProperty("ExecutionTimeAverage", "0");
                		
                	}
                } catch (Exception exc) {
                	AMLog.debug("JBossDataCollectorUtil: Exception while getting servlet data "+servlet+" due to "+exc.getMessage());
                }                
                ApplnData resultObject = new WLSServletData();
                // collectionTime must parse as a long here; otherwise the outer catch ends the
                // loop.
                resultObject.setCollectionTime(Long.parseLong(collectionTime));
                resultObject.setProperties(pServlet);
                vServlets.add(resultObject);
            } 
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return vServlets;
    }
    
    /**
     * Walks a JSR-77 Stats object by reflection and copies each TimeStatistic's count, min, max
     * and total into the servlet properties. When several time statistics are present, each
     * overwrites the previous one, so the last in getStatisticNames order wins. Statistics of
     * other kinds are ignored.
     */
    private void updateServletStats(Properties props, Object stats) throws Exception {

        // If the statistics classes cannot be loaded through jarLoader, Class.forName throws. The
        // caller catches and logs this, leaving the zero defaults in place.
        Class statsClass = Class.forName("javax.management.j2ee.statistics.Stats", true, this.jarLoader);
        Class timestatsClass = Class.forName("javax.management.j2ee.statistics.TimeStatistic", true, this.jarLoader);

        String properties[] = (String[]) statsClass.getMethod("getStatisticNames").invoke(stats);
        for (int i = 0; i < properties.length; i++) {
            Object statistics = statsClass.getMethod("getStatistic", new Class[] { java.lang.String.class }).invoke(stats, new Object[] { properties[i] });
            if (timestatsClass.isInstance(statistics)) {
                Object timestats = timestatsClass.cast(statistics);
                props.setProperty("InvocationTotalCount", String.valueOf(timestatsClass.getMethod("getCount").invoke(timestats)));
                props.setProperty("ExecutionTimeLow", String.valueOf(timestatsClass.getMethod("getMinTime").invoke(timestats)));
                props.setProperty("ExecutionTimeHigh", String.valueOf(timestatsClass.getMethod("getMaxTime").invoke(timestats)));
                props.setProperty("ExecutionTimeTotal", String.valueOf(timestatsClass.getMethod("getTotalTime").invoke(timestats)));
                props.setProperty("ExecutionTimeAverage", "0");
            }
        }  
    }

    
    
    
    /**
     * Returns a mixed list in three stages: one JBWebAppData per param entry with session and
     * servlet counts, then one WebServerDetails per GlobalRequestProcessor MBean, then one
     * JMSDetails per queue from getJMSStats. Each stage has its own try, so a failure in one stage
     * does not stop the later ones.
     */
    public ArrayList getWebServerStats(Properties config){
        Properties objectNames = (Properties)config.get("param");
        Enumeration enumer = objectNames.keys();
        ArrayList vwebAppStats = new ArrayList();
        try{
            Hashtable contexts = new Hashtable(objectNames.size());
            while(enumer.hasMoreElements()){
                String id = (String)enumer.nextElement();
                // Parsing the object name and the context root happens outside the inner try. An
                // exception here goes to the outer catch and ends the loop for all remaining web
                // apps.
                ObjectName oname = new ObjectName(objectNames.getProperty(id));
                String warname = oname.getKeyProperty("name");
                StringTokenizer tokens = new StringTokenizer(warname,".");
                // The name key is a war file name, and the context root is the text before its
                // first dot: myapp.war gives contextPath /myapp, while webApp keeps myapp.war.
                String contextroot = "/"+tokens.nextToken();
                String servletCounts = "0";
                contexts.put(contextroot,id);
                
                Properties webappStats = new Properties();
                webappStats.setProperty("collectionTime", config.getProperty("collectionTime"));
                webappStats.setProperty("webAppId",id);
                webappStats.setProperty("contextPath",contextroot);
                webappStats.setProperty("webApp",warname);
                
                ObjectName [] httpSessionManagerObjects = null;
                try{
                    // The JSR-77 module's Servlets attribute supplies the servlet count; if it
                    // cannot be read, the array stays null and the count becomes 0.
                    httpSessionManagerObjects = (ObjectName[])getAttribute(oname,"Servlets",true);
                }catch(Exception e){
                    AMLog.debug("JBossDataCollectorUtil: Exception while getting servlets for "+oname+" due to "+e.getMessage());
                }
                try{
                    ObjectName contextPattern = new ObjectName("jboss.web:j2eeType=WebModule,*");
                    // The matching jboss.web WebModule is found by querying for a docBase
                    // attribute that contains the war name; the indexOf check below repeats that
                    // test on each returned MBean.
                    QueryExp qExp = Query.match(Query.attr("docBase"),Query.value("*" + warname + "*"));
                    Set set = server.queryMBeans(contextPattern, qExp);
                    Iterator iterator = set.iterator();
                    while(iterator.hasNext()){                      
                        ObjectInstance oinstance = (ObjectInstance)iterator.next();
                        ObjectName objectName = oinstance.getObjectName();
                        String docBase = getAttribute(objectName,"docBase")+"";
                         if(docBase.indexOf(warname) != -1){
                             try{ 
                                 String contextPath = objectName.getKeyProperty("name");
                                 // The module's name key ends in the context path, so
                                 // //localhost/myapp gives /myapp. That path is then used to build
                                 // the session Manager MBean name for host localhost.
                                 contextPath = contextPath.substring(contextPath.lastIndexOf("/"));
                                 ObjectName webcontextPattern = new ObjectName("jboss.web:host=localhost,type=Manager,path="+contextPath);                                                                               
                                 // contextPath is replaced with the Manager's path key before any
                                 // session attribute is read, so a jboss.web match overrides the
                                 // war-derived value even if the later reads fail.
                                 webappStats.setProperty("contextPath",webcontextPattern.getKeyProperty("path") );
                                 webappStats.setProperty("sessionCounter",String.valueOf(getAttribute(webcontextPattern,"sessionCounter")));
                                 webappStats.setProperty("activeSessions",String.valueOf(getAttribute(webcontextPattern,"activeSessions")));
                                 webappStats.setProperty("maxActive",String.valueOf(getAttribute(webcontextPattern,"maxActive")));
                                 webappStats.setProperty("expiredSessions",String.valueOf(getAttribute(webcontextPattern,"expiredSessions")));
                                 webappStats.setProperty("rejectedSessions",String.valueOf(getAttribute(webcontextPattern,"rejectedSessions")));
                                 webappStats.setProperty("duplicates",String.valueOf(getAttribute(webcontextPattern,"duplicates")));
                                 webappStats.setProperty("sessionAverageAliveTime",String.valueOf(getAttribute(webcontextPattern,"sessionAverageAliveTime")));                
                             }catch(Exception e){
                            	 AMLog.debug("JBossDataCollectorUtil: Exception while getting webapp metric for "+objectName+" due to "+e.getMessage());
                             }
                             // Only an empty JSR-77 servlet list is replaced by the jboss.web
                             // module's Servlets; a null list from a failed read stays null. With
                             // several matching modules, the first non-empty result sticks. An
                             // exception from this read skips the whole row.
                             if(httpSessionManagerObjects!=null && httpSessionManagerObjects.length==0){
                            	 httpSessionManagerObjects = (ObjectName[])getAttribute(objectName,"Servlets",true);
                             }
                         }
                    }
                    if(httpSessionManagerObjects!=null && httpSessionManagerObjects.length>0){
                    	servletCounts = httpSessionManagerObjects.length+"";
                    }else{
                    	servletCounts = "0";
                    }
                    webappStats.setProperty("servlets_count",servletCounts);
                    // The row is added only after the query loop finishes. An exception in the
                    // query or in the Servlets fallback loses this web app's row, while the outer
                    // loop continues with the next id.
                    JBWebAppData webapp = new JBWebAppData();
                    webapp.setProperties(webappStats);
                    vwebAppStats.add(webapp);
                }catch(Exception e){
                    AMLog.debug("JBossDataCollectorUtil: Exception while getting webmodule metrics due to "+e.getMessage());
                }
            }
        }catch(Exception e){
            
        }
        try{
            // All GlobalRequestProcessor MBeans in jboss.web are listed; the null query applies no
            // filter, and each MBean's name key becomes NAME.
            ObjectName contextPattern = new ObjectName("jboss.web:type=GlobalRequestProcessor,*");
            QueryExp qExp = null;
            Set set = server.queryMBeans(contextPattern, qExp);
            Iterator iterator = set.iterator();
            while(iterator.hasNext()){
                Properties webserverStats = new Properties();
                ObjectInstance oinstance = (ObjectInstance)iterator.next();
                ObjectName objectName = oinstance.getObjectName();
                String name = "";
                name = objectName.getKeyProperty("name");
                webserverStats.setProperty("NAME",name);
                String params[] = {"bytesSent","bytesReceived","processingTime","errorCount","maxTime","requestCount"};                
                // getAttributes returns only the attributes it could read, so a processor may lack
                // some of the six keys instead of failing.
                AttributeList attributes = getAttributes(objectName, params);
                webserverStats.setProperty("collectionTime", config.getProperty("collectionTime"));
                updateProps(webserverStats, attributes);
                WebServerDetails webserver = new WebServerDetails();
                webserver.setProperties(webserverStats);
                vwebAppStats.add(webserver);
            }
        }catch(Exception e){
        	AMLog.debug("JBossDataCollectorUtil: Exception while getting global request processor metrics due to "+e.getMessage());
        }
        
        try{
       	 ArrayList jmsStats = new ArrayList();
       	 // getJMSStats always returns a list, possibly empty, and each Properties in it is wrapped
       	 // as JMSDetails.
       	 jmsStats = getJMSStats(config);
       	 for(int i=0;i<jmsStats.size();i++){
       		 Properties jmsqueueStats = (Properties)jmsStats.get(i);
       		 JMSDetails jmsdetails = new JMSDetails();
             jmsdetails.setProperties(jmsqueueStats);
             vwebAppStats.add(jmsdetails);
       	 }
       }catch(Exception e){
       	e.printStackTrace();
       }
        return vwebAppStats;
    }
    
    /**
     * Finds queue MBeans by trying three naming patterns in turn and using the first one that
     * matches anything, then reads a fixed set of queue metrics from each. Metrics that cannot be
     * read keep their defaults: -1 for counts and - for Paused. Several metrics have an
     * alternative attribute name that is tried when the first is missing.
     */
    public ArrayList getJMSStats(Properties config){
      	 ArrayList jmsStats = new ArrayList();
      	 try{      		 
      		 ObjectName queueObjPattern = new ObjectName("org.hornetq:module=JMS,type=Queue,*");
      		 Set set = server.queryMBeans(queueObjPattern, null);
	    	 // A later pattern is queried only when the previous one returned no MBeans, so a
	    	 // server with queues under two naming schemes reports only the first scheme's queues.
	    	 if(set.size() == 0){	    		
	    		 queueObjPattern = new ObjectName("jboss.messaging.destination:service=Queue,*");
	    		 set = server.queryMBeans(queueObjPattern, null);
	    		 if(set.size() == 0){
	    			 queueObjPattern = new ObjectName("jboss.mq.destination:service=Queue,*");
	    			 set = server.queryMBeans(queueObjPattern, null);
	    		 }
	    	 }
	    	 
	    	 Iterator iterator = set.iterator();
	    	 
	    	 while(iterator.hasNext()){
	    		 Properties jmsqueueStats = new Properties();
	    		 ObjectInstance oinstance = (ObjectInstance)iterator.next();
	    		 ObjectName objectName = oinstance.getObjectName();
	    		 String qname = "";
	    		 String paused = "-";
	    		 String consumerCount = "-1";
	    		 String deliveringCount = "-1";
	    		 String scheduledCount = "-1";
	    		 String messageCount = "-1";
	    		 String messagesAdded = "-1";
	    		 // qname starts as the name key, so the debug log and the row still carry a name
	    		 // if the Name attribute read fails.
	    		 qname = objectName.getKeyProperty("name");	    		 
	    		 try{
                     qname = getAttribute(objectName,"Name")+"";
                     try{
                    	 messageCount = getAttribute(objectName,"MessageCount")+"";
                     }catch(Exception e){
                    	 // The fallback is chosen by searching the exception message for the
                    	 // AttributeNotFoundException class name; any other failure leaves the
                    	 // default. A null message throws from indexOf into the outer catch, which
                    	 // skips the remaining metrics.
                    	 if(e.getMessage().indexOf("javax.management.AttributeNotFoundException") != -1){
                    		 try{
                    			 // The MessageCounter object is queried reflectively through its
                    			 // own runtime class, and its getDepth value becomes MessageCount.
                    			 Object messagesStats = getAttribute(objectName,"MessageCounter");
                    			 Class messageCounter = messagesStats.getClass();
                    			 messageCount = messageCounter.getMethod("getDepth").invoke(messagesStats)+"";
                    		 }catch(Exception e1){
                    			 
                    		 }
                    	 }
                     }
                     try{
                    	 deliveringCount = getAttribute(objectName,"DeliveringCount")+"";
                     }catch(Exception e){
                    	 
                     }
                     try{
                    	 consumerCount = getAttribute(objectName,"ConsumerCount")+"";                    	 
                     }catch(Exception e){
                    	 if(e.getMessage().indexOf("javax.management.AttributeNotFoundException") != -1){
                    		 // ReceiversCount is read without its own try. If it also fails, the
                    		 // outer catch skips MessagesAdded, ScheduledCount and Paused, which
                    		 // keep their defaults.
                    		 consumerCount = getAttribute(objectName,"ReceiversCount")+"";
                    	 }                    	 
                     }
                     try{
                    	 messagesAdded = getAttribute(objectName,"MessagesAdded")+"";
                     }catch(Exception e){
                    	 if(e.getMessage().indexOf("javax.management.AttributeNotFoundException") != -1){
                    		 try{                    			 
                    			 // Here the same MessageCounter's getCount value supplies
                    			 // MessagesAdded.
                    			 Object messagesStats = getAttribute(objectName,"MessageCounter");
                    			 Class messageCounter = messagesStats.getClass();
                    			 messagesAdded = messageCounter.getMethod("getCount").invoke(messagesStats)+""; 
                    		 }catch(Exception e1){
                    			 
                    		 }
                    	 }                    	 
                     }
                     try{
                    	 scheduledCount = getAttribute(objectName,"ScheduledCount")+"";
                     }catch(Exception e){
                    	 if(e.getMessage().indexOf("javax.management.AttributeNotFoundException") != -1){
                    		 // ScheduledMessageCount is also read without its own try; a failure
                    		 // here skips only Paused.
                    		 scheduledCount = getAttribute(objectName,"ScheduledMessageCount")+"";
                    	 }
                     }
                     try{
                    	 paused = getAttribute(objectName,"Paused")+"";
                     }catch(Exception e){
                    	 
                     }
	    		 }catch(Exception e){
	    			 AMLog.debug("JBossDataCollectorUtil: Exception while getting queue metrics for "+qname+" due to "+e.getMessage());
	    		 }
	    		 // Each queue found produces a row, even when every read failed, using the
	    		 // defaults set above.
	    		 jmsqueueStats.setProperty("QUEUENAME", qname);
	    		 jmsqueueStats.setProperty("MessageCount", messageCount);
	    		 jmsqueueStats.setProperty("DeliveringCount", deliveringCount);
	    		 jmsqueueStats.setProperty("ConsumerCount", consumerCount);
	    		 jmsqueueStats.setProperty("MessagesAdded", messagesAdded);
	    		 jmsqueueStats.setProperty("ScheduledCount", scheduledCount);
	    		 jmsqueueStats.setProperty("Paused", paused);
	    		 jmsStats.add(jmsqueueStats);
	    	 }
	     }catch(Exception e){
	    	 AMLog.debug("JBossDataCollectorUtil: Exception while getting jms metrics due to "+e.getMessage());
	     }
      	 return jmsStats;
      }
   
					
    
    /**
     * Builds one EJBDetails per param entry through getEJBContainerDetails; each key is a resource
     * id and each value an EJB MBean name. An unparsable name or a non-numeric collectionTime
     * prints the stack trace and skips that entry.
     */
    public ArrayList getEJBMethodDetails(Properties config){
        String collectionTime = config.getProperty("collectionTime");
        Properties objectNames = (Properties)config.get("param");
        Enumeration enumer = objectNames.keys();
        ArrayList ejbs = new ArrayList();
        while(enumer.hasMoreElements()){
            try{
                String ejbid = (String)enumer.nextElement();
                String objectname = (String)objectNames.get(ejbid);
                ejbs.add(getEJBContainerDetails(ejbid,collectionTime,new ObjectName(objectname)));
            }
            catch(Exception ie){
                ie.printStackTrace();
            }
        }
        return ejbs;
    }
    
    /**
     * Fills identity and type properties from the EJB's object name, then delegates the counters
     * to updateEJBStats. It uses the EJB3 path when the service key is EJB3, and the JSR-77 Stats
     * attribute otherwise. Exceptions inside are swallowed, so the returned EJBDetails can lack
     * keys, including resourceid, which is set last. Only a bad collectiontime escapes to the
     * caller.
     */
    private ApplnData getEJBContainerDetails(String ejbid,String collectiontime, ObjectName ejb) throws Exception {
        Properties ejbProps = new Properties();
        try{
        	if (ejb.getKeyProperty("service")!=null && ejb.getKeyProperty("service").equals("EJB3")){
        		ObjectInstance oinstance = server.getObjectInstance(ejb);
        		// For EJB3 beans, the type is inferred from the lowercased class name of the
        		// MBean, testing stateless, stateful, message and entity in that order; a class
        		// name containing Stateless maps to StatelessSessionBean. With no match, EJBType
        		// is not set.
        		String javaClass = oinstance.getClassName().toLowerCase();
	        	ejbProps.setProperty("ObjectName", ejb.toString());
	        	String EJBName = ejb.getKeyProperty("name");
	        	String jarName = ejb.getKeyProperty("jar");
	            // For EJB3 beans, both J2EEApplication and EJBModule are the jar key.
	            ejbProps.setProperty("J2EEApplication",jarName);
	            ejbProps.setProperty("NAME", EJBName);
	            ejbProps.setProperty("EJBModule", jarName);
	            if(javaClass.indexOf("stateless") != -1){
	                ejbProps.setProperty("EJBType", "StatelessSessionBean");
	             }else if(javaClass.indexOf("stateful") != -1){
	                 ejbProps.setProperty("EJBType", "StatefulSessionBean");
	             }else if(javaClass.indexOf("message") != -1){
	                ejbProps.setProperty("EJBType", "MessageDrivenBean");
	             }else if(javaClass.indexOf("entity") != -1){
	                 ejbProps.setProperty("EJBType", "EntityBean");
	             }
	        	// EJB3 beans have no Stats object here; updateEJBStats reads their counters
	        	// directly from the MBean and ignores this argument.
	        	Object dummy = null;
	        	updateEJBStats(ejbProps,dummy,ejb);	        	
        	}else{
	            ejbProps.setProperty("ObjectName", ejb.toString());
	            String sJ2EEApplication = ejb.getKeyProperty("J2EEApplication");
	            // A key that is missing or holds the literal text null leaves J2EEApplication
	            // unset.
	            if(sJ2EEApplication!=null && !sJ2EEApplication.equals("null")){
	                 ejbProps.setProperty("J2EEApplication", sJ2EEApplication);
	            }
	            
	            String EJBType = ejb.getKeyProperty("j2eeType");
	            // A missing j2eeType, name or EJBModule key makes setProperty throw, which skips
	            // the stats and resourceid for this bean.
	            ejbProps.setProperty("EJBType", EJBType);
	            String EJBName = ejb.getKeyProperty("name");
	            ejbProps.setProperty("NAME", EJBName);
	            String EJBModule = ejb.getKeyProperty("EJBModule");
	            ejbProps.setProperty("EJBModule", EJBModule);
	            // Stats is read with the case-retrying getAttribute, so an MBean exposing a
	            // lowercased stats attribute also works.
	            Object ejbstat = getAttribute(ejb,"Stats",true);
	            updateEJBStats(ejbProps,ejbstat,ejb);
        	}          
            ejbProps.setProperty("resourceid", ejbid);
        }catch (Exception e) {}
        EJBDetails ejbdetail = new EJBDetails();
        ejbdetail.setProperties(ejbProps);
        ejbdetail.setCollectionTime(Long.parseLong(collectiontime));
        return ejbdetail;
    }
    
    /**
     * Sets every counter key to -1 first, then overwrites the ones the bean reports. For EJB3
     * beans, CreateCount and RemoveCount are read directly, plus PassivatedCount for stateful
     * beans; otherwise the JSR-77 Stats object is walked reflectively. Errors are logged and leave
     * the remaining keys at -1.
     */
    private void updateEJBStats(Properties props,Object stats, ObjectName ejb) throws Exception {
    	props.setProperty("CreateCount", "-1");
		props.setProperty("RemoveCount", "-1");
		props.setProperty("MessageCount", "-1");
		props.setProperty("MethodReadyCount", "-1");
		props.setProperty("ReadyCount", "-1");
		props.setProperty("PooledCount", "-1");
		props.setProperty("PassiveCount", "-1");
    	try{
        	if (ejb.getKeyProperty("service")!=null && ejb.getKeyProperty("service").equals("EJB3")){
        		String createCount = getAttribute(ejb,"CreateCount")+"";
        		props.setProperty("CreateCount",createCount);
        		String removeCount = getAttribute(ejb,"RemoveCount")+"";
            	props.setProperty("RemoveCount",removeCount);
            	// Properties.contains checks values, not keys, so this is true when any value,
            	// such as the EJBType set by the caller, equals StatefulSessionBean.
            	if(props.contains("StatefulSessionBean")){
            		String passiveCount = getAttribute(ejb,"PassivatedCount")+"";
            		props.setProperty("PassiveCount",passiveCount);
            	}            		
            }
        	else{
	            // All four statistics classes must load through jarLoader before the loop starts;
	            // if one is missing, no counter is read.
	            Class statsClass = Class.forName("javax.management.j2ee.statistics.Stats", true, this.jarLoader);
	            Class timestatsClass = Class.forName("javax.management.j2ee.statistics.TimeStatistic", true, this.jarLoader);
	            Class countstatsClass = Class.forName("javax.management.j2ee.statistics.CountStatistic", true, this.jarLoader);
	            Class rangestatsClass = Class.forName("javax.management.j2ee.statistics.RangeStatistic", true,this.jarLoader);
	            String properties[] = (String[]) statsClass.getMethod("getStatisticNames").invoke(stats);
	            for (int i = 0; i < properties.length; i++) {
	                Object statistics = statsClass.getMethod("getStatistic", new Class[] { java.lang.String.class }).invoke(stats, new Object[] { properties[i] });
	                // The statistic name is read through the base Statistic interface, so it is
	                // available whichever subtype the entry has.
	                String name = (String)Class.forName("javax.management.j2ee.statistics.Statistic", true, this.jarLoader).getMethod("getName").invoke(statistics);
	                // TimeStatistic entries set no property.
	                if (timestatsClass.isInstance(statistics)) {
	                    Object timestats = timestatsClass.cast(statistics);
	                } else if (countstatsClass.isInstance(statistics)) {
	                    Object countstats = countstatsClass.cast(statistics);
	                    // Counts are taken only for CreateCount, RemoveCount and MessageCount;
	                    // other count statistics are ignored.
	                    if(name.equals("CreateCount") || name.equals("RemoveCount") || name.equals("MessageCount")){
	                        props.setProperty(name, String.valueOf(countstatsClass.getMethod("getCount").invoke(countstats)));
	                    }
	                } else if(rangestatsClass.isInstance(statistics)){
	                    Object rangestats = rangestatsClass.cast(statistics);
	                    // For the four pool and cache sizes, the range statistic's current value
	                    // is stored.
	                    if(name.equals("MethodReadyCount") || name.equals("ReadyCount") || name.equals("PooledCount") || name.equals("PassiveCount") ){
	                        props.setProperty(name, String.valueOf(rangestatsClass.getMethod("getCurrent").invoke(rangestats)));
	                    }
	                }
	            }
        	}
        }catch(Exception e){
        	AMLog.debug("JBossDataCollectorUtil: Exception while getting ejb metrics for "+ejb+" due to "+e.getMessage());
        }
    }
    
    /**
     * Lists every JCA connection manager MBean matching four service patterns (LocalTxCM, XATxCM,
     * NoTxCM and TxCM), recording its JNDI name and the object name of its managed connection
     * pool. It calls server.getAttribute directly, without the case retry. Any exception discards
     * all rows and returns null.
     */
    public ArrayList getConnectionPoolStats(){
        try{
            ArrayList rows = new ArrayList();
            ObjectName contextPattern = new ObjectName("jboss.jca:service=LocalTxCM,*");
            // Pass 0 uses the LocalTxCM pattern set above; passes 1 to 3 swap in the other three
            // patterns before querying.
            for (int i = 0; i < 4; i++) {
                if(i == 1)
                   contextPattern = new ObjectName("jboss.jca:service=XATxCM,*");
                else if(i == 2)
        		   contextPattern = new ObjectName("jboss.jca:service=NoTxCM,*");
                else if(i == 3)
        		   contextPattern = new ObjectName("jboss.jca:service=TxCM,*");
                Set set = server.queryMBeans(contextPattern, null);
                Iterator iterator = set.iterator();
                while(iterator.hasNext()){
        			ObjectInstance oinstance = (ObjectInstance)iterator.next();
        			ObjectName objectName = oinstance.getObjectName();
        			Properties props = new Properties();
        			// JndiName is cast to String; a non-string value throws and, through the outer
        			// catch, makes the whole method return null.
        			props.setProperty("JndiName", (String)server.getAttribute(objectName, "JndiName"));        			
        			ObjectName managedConnectionPool = (ObjectName)server.getAttribute(objectName, "ManagedConnectionPool");
        			props.setProperty("connectionpool", managedConnectionPool.toString());
        			rows.add(props);
                }  
            }
            return rows;
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * Discovers deployed EJBs, returning one Properties per bean with ObjectName, NAME, EJBType,
     * EJBModule and J2EEApplication. It walks JSR-77 EJBModule MBeans and uses the bean names
     * listed in each module's Ejbs attribute. A module with an empty list is resolved through EJB3
     * MBeans in jboss.j2ee whose jar key equals the module name.
     */
    public ArrayList getEJBDetails(){
    	ArrayList ejbDetails = new ArrayList();
    	try{
    		ObjectName ejbModulePattern = new ObjectName("jboss.management.local:j2eeType=EJBModule,J2EEServer=Local,*");
            Set set = server.queryMBeans(ejbModulePattern, null);
            Iterator iterator = set.iterator();
            while(iterator.hasNext()){
            	ObjectInstance oinstance = (ObjectInstance)iterator.next();
            	ObjectName ejbComponent = oinstance.getObjectName();
            	String jarname = ejbComponent.getKeyProperty("name");
            	String sJ2EEApplication = ejbComponent.getKeyProperty("J2EEApplication");
                // When the module belongs to no application, shown by a missing key or the literal
                // text null, the jar name is used as the application name.
                if(sJ2EEApplication==null || sJ2EEApplication.equals("null"))
                    sJ2EEApplication = jarname;
            	// An exception from this read goes to the outer catch and ends the scan of all
            	// remaining modules. A null result instead fails inside the inner try, and only
            	// this module is skipped.
            	ObjectName[] ejbs = (ObjectName[]) getAttribute(ejbComponent,"Ejbs",true);                
            	try{
            		if(ejbs.length==0){            			
            			ObjectName ejbJarsPattern = new ObjectName("jboss.j2ee:jar="+jarname+",service=EJB3,*");
            	        Set set1 = server.queryMBeans(ejbJarsPattern, null);
            	        Iterator iterator1 = set1.iterator();
            	        while(iterator1.hasNext()){
            	        	Properties ejbProps = new Properties();
            				ObjectInstance oinstance1 = (ObjectInstance)iterator1.next();
            				ObjectName ejb = oinstance1.getObjectName();
            				// EJB3 MBeans without a name key are skipped.
            				if(ejb.getKeyProperty("name") != null){            					
            					String ejbName = ejb.getKeyProperty("name");
        	            		String javaClass = oinstance1.getClassName().toLowerCase();            	            		
        		            	ejbProps.setProperty("ObjectName", ejb.toString());
        		            	ejbProps.setProperty("NAME", ejbName);
        		            	ejbProps.setProperty("J2EEApplication",jarname);
        		                ejbProps.setProperty("EJBModule", jarname);
        		                // Same type inference as in getEJBContainerDetails. In this
        		                // branch, J2EEApplication is always the jar name, not the value
        		                // derived above.
        		                if(javaClass.indexOf("stateless") != -1){
        		                    ejbProps.setProperty("EJBType", "StatelessSessionBean");
        		                 }else if(javaClass.indexOf("stateful") != -1){
        		                     ejbProps.setProperty("EJBType", "StatefulSessionBean");
        		                 }else if(javaClass.indexOf("message") != -1){
        		                    ejbProps.setProperty("EJBType", "MessageDrivenBean");
        		                 }else if(javaClass.indexOf("entity") != -1){
        		                     ejbProps.setProperty("EJBType", "EntityBean");
        		                 }
        		                ejbDetails.add(ejbProps);
            				}
            			}//end - while            		
            		}else{
            			// JSR-77 bean names carry the type in the j2eeType key, such as
            			// StatelessSessionBean, and the module in the EJBModule key.
            			for(ObjectName ejb : ejbs){
            				Properties ejbProps = new Properties();
            				ejbProps.setProperty("ObjectName", ejb.toString());                       
            				ejbProps.setProperty("J2EEApplication", sJ2EEApplication);                            
                            String EJBType = ejb.getKeyProperty("j2eeType");
                            ejbProps.setProperty("EJBType", EJBType);
                            String EJBName = ejb.getKeyProperty("name");
                            ejbProps.setProperty("NAME", EJBName);
                            String EJBModule = ejb.getKeyProperty("EJBModule");
                            ejbProps.setProperty("EJBModule", EJBModule);
                            ejbDetails.add(ejbProps);
            			}
            		}
            	}catch(Exception ex){
            		AMLog.debug("JBossDataCollectorUtil: Exception while getting ejb type due to "+ex.getMessage());
            	}
            }
    	}catch(Exception e){
    		AMLog.debug("JBossDataCollectorUtil: Exception while getting available ejbs due to "+e.getMessage());
    	}
    	return ejbDetails;
    }
    
    /**
     * Discovers JSR-77 WebModule MBeans and returns one Properties per module with NAME,
     * ObjectName, ContextRoot, type WEBAPP and a servletdetails list holding Name and ObjectName
     * for each servlet. An empty Servlets list is replaced from the jboss.web WebModule whose
     * docBase contains the module name, the same lookup getWebServerStats uses.
     */
    public ArrayList getWebModuleDetails(){
    	ArrayList webappDetails = new ArrayList();
    	try{
    		ObjectName webModulePattern = new ObjectName("jboss.management.local:j2eeType=WebModule,J2EEServer=Local,*");
            Set set = server.queryMBeans(webModulePattern, null);
            Iterator iterator = set.iterator();
            while(iterator.hasNext()){
            	Properties webappProps = new Properties();
            	ObjectInstance oinstance = (ObjectInstance)iterator.next();
            	ObjectName webappComponent = oinstance.getObjectName();
            	String name = webappComponent.getKeyProperty("name");
            	String sJ2EEApplication = webappComponent.getKeyProperty("J2EEApplication");
                if(sJ2EEApplication==null || sJ2EEApplication.equals("null"))
                    sJ2EEApplication = name;
                webappProps.setProperty("NAME",name);
                webappProps.setProperty("ObjectName", webappComponent.toString());
                // ContextRoot is the module name up to its first dot, without a leading slash, so
                // myapp.war gives myapp. A name without a dot throws, and the outer catch ends the
                // scan of all remaining modules.
                webappProps.setProperty("ContextRoot", name.substring(0,name.indexOf(".")));
                webappProps.setProperty("type", "WEBAPP");
                
                ObjectName[] servletMBeans = (ObjectName[]) getAttribute(webappComponent,"Servlets",true);
                try{
                	if(servletMBeans.length==0){
                		ObjectName contextPattern = new ObjectName("jboss.web:j2eeType=WebModule,*");
                        QueryExp qExp = Query.match(Query.attr("docBase"),Query.value("*" + name + "*"));
                        Set set1 = server.queryMBeans(contextPattern, qExp);
                        Iterator iterator1 = set1.iterator();
                        while(iterator1.hasNext()){                      
                            ObjectInstance oinstance1 = (ObjectInstance)iterator1.next();
                            ObjectName webappComponent1 = oinstance1.getObjectName();
                            String docBase = getAttribute(webappComponent1,"docBase")+"";
                             if(docBase.indexOf(name) != -1){
                                 
                                 // Each matching jboss.web module overwrites the list, so with
                                 // several matches the last one in iteration order wins.
                                 servletMBeans = (ObjectName[]) getAttribute(webappComponent1,"Servlets",true);
                             }
                        }
                	}
                }catch(Exception e){
                	AMLog.debug("JBossDataCollectorUtil: Exception while getting servlets for webmodule "+name+" due to "+e.getMessage());
                }
                ArrayList wServlets = new ArrayList();
                // If Servlets came back null, this loop throws outside the inner try, and the
                // outer catch ends the scan, losing this module and all later ones.
                for(ObjectName servlet : servletMBeans){
                	Properties servletprops = new Properties();
                	String servletname = servlet.getKeyProperty("name");
                	servletprops.setProperty("Name", servletname);
                	servletprops.setProperty("ObjectName", servlet.toString());
                    wServlets.add(servletprops);
                }
                // The servlet list is stored with put rather than setProperty, so its value is an
                // ArrayList; getProperty returns null for it, and readers must use get.
                webappProps.put("servletdetails", wServlets);
                webappDetails.add(webappProps);
            }            
    	}catch(Exception ex){
    		AMLog.debug("JBossDataCollectorUtil: Exception while getting  webmodule data due to "+ex.getMessage());
    	}
    	return webappDetails;    	
    }
    
    /**
     * Builds one ServerDetails describing the server. It holds ServerName, the default JMX domain,
     * ServerInfo memory, thread, JVM and OS attributes, Server build and version data, the naming
     * service port and the web server name. The ServerInfo and Server reads share an inner try.
     * The naming and web server reads follow in the outer try, so a failure there keeps the values
     * already gathered. The details object is returned even if every read failed.
     */
    public ApplnData getServerDetails(Properties conf){
    	ServerDetails details = new ServerDetails();
    	Properties serverprops = new Properties();
    	try{
            // Both config entries must be present, because setProperty with a null value throws
            // and, through the outer catch, leaves every later property unset.
            serverprops.setProperty("collectionTime", conf.getProperty("collectionTime"));
            serverprops.setProperty("resourceName", conf.getProperty("resourceName"));
            serverprops.setProperty("componentName", "ServerDetails");
            ObjectName serverConfigMBean = new ObjectName("jboss.system:type=ServerConfig");
            String msServerName = getAttribute(serverConfigMBean, "ServerName") + "";
            serverprops.put("ServerName", msServerName);
            // DOMAINNAME comes from the MBeanServer's default domain.
            serverprops.setProperty("DOMAINNAME", server.getDefaultDomain());
            String[] params =  {"FreeMemory","MaxMemory","TotalMemory","ActiveThreadCount","JavaVMVersion","JavaVMName","HostAddress","JavaVersion","OSName","OSVersion","OSArch","AvailableProcessors","HostName"};
            AttributeList attributes=null;
            try {               
                ObjectName serverconfig = new ObjectName("jboss.system:type=ServerInfo");
                // getAttributes skips attributes it cannot read, so a missing one just leaves its
                // key out.
                attributes = getAttributes(serverconfig,params);
                updateProps(serverprops, attributes);
                ObjectName serverMBean = new ObjectName("jboss.system:type=Server");
                // BuildDate and StartDate, when returned as Date objects, are stored as epoch
                // milliseconds by updateProps.
                params = new String[]{"BuildID","BuildDate","Version","VersionName","StartDate"};
                attributes = getAttributes(serverMBean, params);
                updateProps(serverprops, attributes);
            } catch (Exception e) {
                AMLog.debug("JBossDataCollectorUtil: Exception while getting server info due to " + e.getMessage());
            }
            
            ObjectName namingserviceport = new ObjectName("jboss:service=Naming");
            String port = getAttribute(namingserviceport,"Port")+"";
            serverprops.setProperty("NAMINGSERVICEPORT",port);
            
            // The web server name is read only if the naming port read succeeded, since both reads
            // are in the same try.
            ObjectName webserver = new ObjectName("jboss.web:service=WebServer");
            String name = getAttribute(webserver,"Name")+"";
            serverprops.setProperty("WEBSERVERTYPE",name);
            
        }
        catch(Exception ee){
        	AMLog.debug("JBossDataCollectorUtil: Exception while getting server config due to "+ee.getMessage());
        }
        details.setProperties(serverprops);
        return details;    	
    }
    
    /**
     * Copies each Attribute into props under its own name. Date values become their getTime
     * milliseconds as text, and every other value becomes its toString text.
     */
    private void updateProps(Properties props, AttributeList attributes) throws  InstanceNotFoundException, MBeanException, ReflectionException {
    	for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = (Attribute)attributes.get(i);
            String attributeName = attribute.getName();
            Object Value  = attribute.getValue();
            if(Value instanceof Date){
            	props.setProperty(attributeName, String.valueOf(((Date)Value).getTime()));
            }else{
                props.setProperty(attributeName, Value.toString());
            }
        }
    }
    
    /**
     * Plain read with no retry; exceptions from the MBeanServer reach the caller unchanged, and
     * getJMSStats inspects their message text.
     */
    private Object getAttribute(ObjectName oname,String attributeName) throws  InstanceNotFoundException, MBeanException, ReflectionException, AttributeNotFoundException {
    	return server.getAttribute(oname, attributeName);
    }
    
    /**
     * Reads an attribute and, on any failure, retries once with the first character of the name
     * shifted by 32, which turns an ASCII capital into lowercase: ConnectionCount becomes
     * connectionCount. A failing retry throws its own exception. A String[] from the retry is
     * converted element by element into ObjectName[], so callers that cast to ObjectName[] still
     * work. If any string fails to parse, the raw String[] is returned.
     */
    private Object getAttribute(ObjectName oname,String attributeName,boolean ignorecase) throws  InstanceNotFoundException, MBeanException, ReflectionException, AttributeNotFoundException, MalformedObjectNameException {
    	try{
    		Object temp = server.getAttribute(oname, attributeName);
    		return temp;
    	}catch(Exception ae){
    		char arr[] = attributeName.toCharArray();
    		// Example: S is 83, and adding 32 gives 115, which is s, so Servlets becomes servlets.
    		arr[0] = (char)(((byte)arr[0])+32);
    		attributeName = String.valueOf(arr);
    		Object temp = server.getAttribute(oname, attributeName);
    		// Only the retry path converts String[]; the first attempt returns whatever type the
    		// server gives.
    		if(temp instanceof String[]){
    			String objectnames[] = (String[]) temp;
    			try{
    				ObjectName returnobjects[] = new ObjectName[objectnames.length];
    				for(int i=0;i<objectnames.length;i++){    					
    					returnobjects[i] = new ObjectName(objectnames[i]);
    				}    				
    				return returnobjects;
    			}catch(Exception e){
    				return temp;
    			}
    		}else{
    			return temp;
    		}
    	}
    }
    
    /**
     * Bulk read that returns only the attributes the server could read, with no case retry.
     */
    private AttributeList getAttributes(ObjectName oname, String[] params) throws  InstanceNotFoundException, MBeanException, ReflectionException {
    	return server.getAttributes(oname, params);
    }

}
