/*
 * Collects availability and timing data for one monitored HTTP(S) URL, or for one step of a URL
 * sequence. setProperties reads the stored credentials from AM_URL and builds a Hashtable of short
 * string keys describing the request: proxy, method, timeout, headers, SSL and client certificate.
 * getUrlData passes that table to URLDataCollector.startDatacollection and turns the returned XML
 * summary and HTML body into a UrlData. Availability is settled in stages: the collector's status,
 * the response-code threshold, the plain match and unmatch checks built on getStrings and
 * doAvailabilityCheck, and the regex result, with content-size and timing thresholds applied along
 * the way. Static maps carry sequence parameters between steps and are shared by all polling
 * threads, while helper methods decode character references, expand $...$ date tokens and extract
 * dynamic text and hidden-form values.
 */
package com.adventnet.appmanager.server.urlmonitor;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlData;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.ParseHtml;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.util.Translate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Every member is static, so the maps and failed-match strings below exist once and are shared by
 * all threads that poll URLs at the same time.
 */
public class UrlDataCollector {

        /**
         * Maps a sequence id, as a decimal string, to a Properties of parameter name and value.
         * updateDynamicTextValues and updateDynamicValues add to or overwrite entries in that
         * Properties, creating it the first time a sequence stores a value.
         */
        public static HashMap dynamicvalues = new HashMap();
        /**
         * Separates the fields of a text parameter value, laid out as TEXT:-:prefix:-:suffix, with
         * a fourth field holding the extracted value once one is found. String.split reads it as a
         * regex, but none of its characters are special, so it splits on the literal text.
         */
        public static final String TEXT_PARAM_DELIMITTER = ":-:";
        /**
         * Evaluates to "TEXT:-:"; only parameter values starting with it are handled by
         * updateDynamicTextValues.
         */
        public static final String TEXT_PARAM_START = "TEXT" + TEXT_PARAM_DELIMITTER;
        /**
         * Filled by the static block below from conf/HTTPResponseCode.props, a path relative to
         * the working directory.
         */
        private static Properties props = new Properties();
        /**
         * Keyed by the current thread's hashCode boxed as a Long; each getUrlData call stores the
         * URL id it is polling, replacing whatever id that key held before.
         */
        public static Hashtable threadurlid = new Hashtable();
        /**
         * Held only long enough for the static block to load the properties and close the stream.
         */
        static FileInputStream fis =null;
        /**
         * Consulted only through isDebugEnabled, to decide whether to log the decoded match
         * content before the availability check.
         */
        static Log log1= LogFactory.getLog("UrlDataCollector");
        /**
         * Each charset name is stored both as the JVM returns it and in lower case, so getCharSet
         * accepts names such as utf-8 as well as UTF-8. Only canonical names are added, not
         * aliases.
         */
        static ArrayList availablecharsets = new ArrayList();
        /**
         * getUrlData declares a local variable with the same name, so the response links it builds
         * are held in that local and not in this field.
         */
        public static String resp_url=null;
        /**
         * Separates a header name from its value within one custom header entry. It also joins the
         * name list and the value list that setCustomHeaders writes to config.
         */
        private static String headersDelimitter="_sep_";
        static {
         
          // Any failure, such as a missing props file, is only printed, so the class still loads
          // with empty props and possibly an empty charset list. If the file cannot be opened, fis
          // stays null and the close in finally throws the NullPointerException that is caught
          // there.
          try{
              fis = new FileInputStream(new File("conf"+File.separator+"HTTPResponseCode.props"));
              props.load(fis);
              // availableCharsets returns a sorted map from canonical name to Charset; only its
              // keys are used.
              SortedMap map = Charset.availableCharsets();
              Set set = map.keySet();
              Iterator it = set.iterator();
              while(it.hasNext()){
                  Object o = it.next();
                  availablecharsets.add(o.toString());
                  availablecharsets.add(o.toString().toLowerCase());
              }
              AMLog.debug("Availablecharsets are \n"+availablecharsets);
              AMLog.debug("Match content features for websites using charset other than the above listed will not work as expected");
          
          }
          catch(Exception exp){
              exp.printStackTrace();
          }finally{
              try{
                  fis.close();
              }catch(NullPointerException ne){
                  ne.printStackTrace();
              }catch(Exception ee){
                  ee.printStackTrace();
              }
          }
        
      }
      /**
       * Set by doAvailabilityCheck during a match check to the comma-joined strings that were
       * missing, then read straight away to build the failure reason. getUrlData holds the lock on
       * UrlDataCollector.class for both the write and the read.
       */
      private static String availabilityFailedString= "";
      /**
       * Counterpart for the unmatch check: holds the comma-joined strings that were found in the
       * response although they must not appear.
       */
      private static String unavailabilityFailedString= "";
      /**
       * Keyed by sequence id string; holds the dynamic parameter map that the imported collector
       * returned after the previous step of that sequence. getUrlData reads it into the next
       * step's config and replaces it after each step, and both accesses synchronize on this map.
       */
      public static HashMap<String,HashMap> dynamicparams = new HashMap<String,HashMap>();
      
        /**
         * Normal entry point: it is a first attempt, so the verify-error retry in getUrlData is
         * still allowed, and no context is added to the request settings.
         */
        public static UrlData getUrlData(UrlConfiguration urlconf) throws Exception
        {
            return getUrlData(urlconf,true,null);
        }
        
         /**
          * Same as the single-argument form, but forwards context, which setProperties stores
          * under the "context" key when it is not null.
          */
         public static UrlData getUrlData(UrlConfiguration urlconf,String context) throws Exception
        {
            return getUrlData(urlconf,true,context);
        }
        
        /**
         * Reads the stored user id and password for the URL, then fills a Hashtable of short
         * string keys that the imported URLDataCollector reads in getUrlData. Most keys get fixed
         * values; the rest come from urlconf, the global useproxy flag and the log level.
         * Exceptions from building the URL object or from resolving the local host are not caught
         * here and reach the caller.
         */
        public static Hashtable<String, Object> setProperties(UrlConfiguration urlconf,String context) throws Exception
        {
            ResultSet rs = null;
		String password = "";
		String username = "";
                String domain = "";
		// The password column is wrapped in DBQueryUtil.decodeBytes and aliased back to PASSWORD,
		// so the getters below can find it by that name. The URL id is an int and is concatenated
		// directly into the SQL.
		String query = "select USERID,"+DBQueryUtil.decodeBytes("PASSWORD")+" as  PASSWORD from AM_URL where URLID ="+urlconf.getURLID();
        Hashtable<String, Object> config = new Hashtable<String, Object>();
               try
                {
                      rs = AMConnectionPool.executeQueryStmt(query);
                      // Only the first row is used. If there is no row, or the query fails,
                      // username and password stay empty and no credentials are added below.
                      if(rs.next()){
                          
                          username = rs.getString("USERID");
                          if(username!=null && username.indexOf("\\")!=-1){
                             String []userdomainName =  username.split("\\\\");
                             domain = userdomainName[0];
                             username = userdomainName[1];
                             config.put("ntlmdomain",domain);
                             AMLog.audit("URl Info : "+ urlconf.getURL()+"|"+username+"|"+domain);
                          }
                          // On PostgreSQL the column is read as bytes and turned into a String
                          // with the platform default charset; other databases return it directly
                          // as a string.
                          if(DBQueryUtil.isPgsql()){
                            password =new String( rs.getBytes("PASSWORD"));
                          }else{
                           password = rs.getString("PASSWORD");   
                          }
                      }
                }catch(Exception ex){
                    ex.printStackTrace();
                }finally{
                    try{
                    AMConnectionPool.closeStatement(rs);
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                }
                // Credentials are added only for a non-empty user id that is not the literal text
                // "null", so an unset user sends neither "un" nor "ps".
                if(username!=null && !"null".equalsIgnoreCase(username) && !"".equals(username))
                {
                    config.put("un", username);
                    config.put("ps", password);
                }
                // to check weather the url need to use the proxy for the UrlPoll
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");

                // to check the url HostName present in the proxy list
                String urlhostname = new URL(urlconf.getURL()).getHost();

                // Starts as the host exactly as written in the URL, so if the canonical-name
                // lookup below fails, the non-proxy check still has a name to compare. The URL
                // constructor above throws for a malformed URL, which ends setProperties.
                String fqdnHostName = urlhostname;

                try {
                    fqdnHostName = InetAddress.getByName(urlhostname).getCanonicalHostName();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                // Unlike the lookup above, a failure to resolve the local host here is not caught
                // and propagates out of setProperties.
                InetAddress inetAddr = InetAddress.getByName(InetAddress.getLocalHost().getHostName());
                String localhost = inetAddr.getHostName(); //returns a fully qualified domain name
                String ipaddr = inetAddr.getHostAddress();
                                
                AMLog.info("UrlDataCollector : isProxyRequired : URL Host =====>"+urlhostname+ " getCanonicalHostName ======>"+ fqdnHostName + " For URL ===> "+ urlconf.getURL());
                // A proxy is used only when the global useproxy flag is on and neither the host as
                // written nor its canonical name, both trimmed and lower-cased, matches
                // HTTPConnection's non-proxy list. A match on either name is enough to skip the
                // proxy.
                if (isProxyRequired && !HTTPConnection.matchNonProxy(urlhostname.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase()))
                {
                    config.put("isProxyRequired",String.valueOf(Boolean.TRUE));
                    // Proxy host, port, user and password are copied from ProxyUtil's properties.
                    // Hashtable does not accept null values, so each of these properties has to be
                    // present.
                    Properties proxyprop = ProxyUtil.getProxyProps(true);
                    config.put("proxyHost",proxyprop.getProperty("host"));
                    config.put("proxyPort",proxyprop.getProperty("port"));
                    config.put("proxyUsername",proxyprop.getProperty("username"));
                    config.put("proxyPassword",proxyprop.getProperty("password"));
                }
                else{
                    config.put("isProxyRequired",String.valueOf(Boolean.FALSE));
                }
                // The keys from here on are mostly fixed values; a few of them, for example "log",
                // are overwritten further down.
                config.put("webContent", "yes");
                config.put("a",urlconf.getURL());
                config.put("mt","URL");
                config.put("mid",String.valueOf(urlconf.getURLID()));
                config.put("uid","");

                String method = urlconf.getMETHOD();
                String payloadType = urlconf.getPayloadType();
                // For method "P" with payload type "X" or "J", the payload type is sent under "m"
                // in place of the method; every other combination sends the method unchanged.
                if("P".equalsIgnoreCase(method)   && ("X".equalsIgnoreCase(payloadType) || "J".equalsIgnoreCase(payloadType))){
                    config.put("m",payloadType);
                }else{
                    config.put("m",urlconf.getMETHOD());
                }

                // 120 is kept only if getTimeout throws. Otherwise the timeout in milliseconds is
                // divided by 1000 using integer division, so 30000 gives 30 and 999 gives 0. The
                // same value is stored under both "t" and "sotimeout".
                int pollinterverl = 120;
                try
                {
                    pollinterverl = urlconf.getTimeout()/1000;
                }
                catch(Exception e)
                {
                    AMLog.debug("UrlDataCollector.setProperties() : exception in parsing poll interval");
                }
                config.put("t", String.valueOf(pollinterverl));
                if(context!=null)
                {
                     AMLog.info("UrlDataCollector : setProperties : Context for "+urlconf.getURL()+" is "+context);
                    config.put("context",context);
                }

                // Creation time of this configuration, in epoch milliseconds.
                config.put("ct", String.valueOf(System.currentTimeMillis()));
                  // 'ua' can be set from system property also ie. user_agent
                String ua = !"".equals(urlconf.getUserAgent())?urlconf.getUserAgent():System.getProperty("USER_AGENT", "AppManager RPT-HTTPClient/0.3-3E");
                // The URL's own user agent is used unless it is the empty string; otherwise the
                // USER_AGENT system property, and failing that the built-in default.
                // setCustomHeaders later compares "ua" with that same default text to decide
                // whether a User-Agent header may replace it.
                config.put("ua", ua);
                // Only the flag is set here. The header names and values themselves are added as
                // "hn" and "hv" by setCustomHeaders, which getUrlData calls after this method
                // returns.
                if(urlconf.getCustomHeaders()!=null && urlconf.getCustomHeaders().length() >0)
                    config.put("sendHeaders", String.valueOf(Boolean.TRUE));
                else
                    config.put("sendHeaders", String.valueOf(Boolean.FALSE));
                config.put("ds", "");
                config.put("enabledns",String.valueOf(Boolean.FALSE));
                config.put("sotimeout",String.valueOf(pollinterverl));
                config.put("storeHtmlResp",String.valueOf(Boolean.FALSE));
                config.put("userroles", "ENTUSER");
                config.put("locid", "1");
                config.put("log", "1");
                config.put("retry",String.valueOf(Boolean.FALSE));
                config.put("isRemoteAgent",String.valueOf(Boolean.FALSE));
                config.put("reqHostName", "");
                config.put("reqHostIP", "");
                config.put("postUrl","");
                config.put("retryDelay", "5");
                // The "PD" key is left out entirely when the query string is null; an empty string
                // is still sent.
                if(urlconf.getQUERYSTRING()!=null){
                    config.put("PD", urlconf.getQUERYSTRING());
                }
                AMLog.debug("Query String : "+urlconf.getQUERYSTRING());
                config.put("currentstatus",String.valueOf(1));
                config.put("keyword_case","-1");
                // In regex mode the availability string is passed to the collector as the pattern.
                // getUrlData then relies on the regex_check attribute instead of running its own
                // plain-text match check.
                if(urlconf.isRegEx())
                {
                    config.put("regex",urlconf.getAVAILABILITYSTRING());
                }
                else
                {
                    config.put("regex","");
                }
                config.put("regex_alert",String.valueOf(2));
                config.put("acc","");
                config.put("avail_alert",String.valueOf(2));
                config.put("ucc","");
                config.put("unavail_alert",String.valueOf(2));
                config.put("md", String.valueOf(Boolean.TRUE));
                // "ssl_protocol" is added only for an explicit version; null or "Auto" leaves the
                // key out.
                if(urlconf.getSslVersion()!=null && !"Auto".equalsIgnoreCase(urlconf.getSslVersion())){
                config.put("ssl_protocol", urlconf.getSslVersion());
                }
                // The three client certificate keys start as "false" and empty strings, and each
                // is overwritten only when urlconf supplies a value.
                config.put("client_cert",Boolean.toString(Boolean.FALSE));
                config.put("client_cert_name","");
                config.put("client_cert_pass","");
                if(urlconf.getClientCertEnabled() != Boolean.FALSE)
                {
                    config.put("client_cert",Boolean.toString(urlconf.getClientCertEnabled()));
                }
                if(urlconf.getClientCertName() != null && !"".equals(urlconf.getClientCertName()))
                {
                    config.put("client_cert_name",urlconf.getClientCertName());
                }
                if(urlconf.getClientCertPassword() != null && !"".equals(urlconf.getClientCertPassword()))
                {
                    config.put("client_cert_pass",urlconf.getClientCertPassword());
                }
                // Overrides the "log" value set earlier: it is "1" only when AMLog's level is 4,
                // and "0" at any other level.
                if (AMLog.getLogLevel() == 4) {
                    config.put("log", "1");
                } else {
                    config.put("log", "0");
                }
                // Unlike the other entries, this value is a Boolean object rather than its string
                // form.
                config.put("printPayload", Boolean.TRUE);
            
                return config;
        }

	/**
	 * Polls one URL through the imported collector and turns its XML and HTML output into a
	 * UrlData. When firsttime and the verify-error option are both set and available comes out 0,
	 * the method calls itself once with firsttime false and returns that second result. Exceptions
	 * from the collector are mapped to localized reasons in the catch blocks, and UrlCheck's
	 * reference URL then decides the reported availability.
	 */
	public static UrlData getUrlData(UrlConfiguration urlconf,boolean firsttime,String context) throws Exception
        {
            
                // setProperties runs outside the try below, so its exceptions, such as one for a
                // malformed URL, go to the caller instead of to the catch blocks.
                Hashtable config=setProperties(urlconf,context);
		HashMap<String, Object> hm = new HashMap<String, Object>();
                String response = null;
                String charset = null;
                boolean sequence = false;
                UrlSequence us = null;
                String url = "";
                String errorMSG = null;
                String resp_url = null;
                // These stay 0 if the XML summary cannot be parsed; the response time then falls
                // back to the measured wall time.
                int responsecode = 000;
                int responsetime = 000;
                // Used for the timing thresholds and the closing debug line; several other steps
                // read the clock again instead of using this value.
                long collectionTime=System.currentTimeMillis();
                long seqdctime=0l;
                url=urlconf.getURL();
                boolean first =false;

                Hashtable disableTable = EnterpriseUtil.getDisableTable();
                // When the URLDEBUG entry of the disable table is "true", a response link is built
                // even for HTML responses. Otherwise links are built only for error texts and for
                // the match-content case further down.
                boolean isDebugEnabled = "true".equals((String)disableTable.get("HTTP(S) URLs#URLDEBUG"));
                // A sequence step switches the monitor type to "URL-SEQ" and passes in the dynamic
                // parameters saved after the previous step of the same sequence. An empty saved
                // map is not passed.
                if (urlconf instanceof UrlSequence)
                {
                    config.put("mt","URL-SEQ");
                    sequence = true;
                    us = (UrlSequence)urlconf;
                    synchronized (dynamicparams) {
                    if(dynamicparams.containsKey(us.seqid+"")){
                        HashMap dynamicparamsList =  dynamicparams.get(us.seqid+"");
                        if(dynamicparamsList.size()>0){
                        config.put("dynamicparams",dynamicparamsList);
                       }
                    }
                    }
                    seqdctime = us.coltime;
                    AMLog.debug("UrlDataCollector : getUrlData : URl Sequence "+url+"started @@==>"+seqdctime);
                    AMLog.debug("UrlDataCollector : getUrlData : URL is "+url+" is first url "+ us.isFirstUrl);
                    first = us.isFirstUrl;
                }

                // firsttime is false only for the verify-error retry that this method makes of
                // itself.
                if(!firsttime)
                {
                        AMLog.info("UrlDataCollector : getUrlData : This methid is called for "+url+" secondtime due to verify error option");
                }

		int urlid = urlconf.getURLID();
                // Must run before startDatacollection, because it may replace "ua" and it adds
                // "hn" and "hv" to the same config the collector reads.
                if(urlconf.getCustomHeaders()!=null && urlconf.getCustomHeaders().length() >0)
                    setCustomHeaders(urlconf.getCustomHeaders(),config);
                threadurlid.put(new Long(Thread.currentThread().hashCode()),new Long(urlid));
		int available = 1;
                // Translate.decode turns HTML character references in the stored match and unmatch
                // strings into characters before any comparison.
                String availablity =Translate.decode(""+urlconf.getAVAILABILITYSTRING());
                String unavailability = Translate.decode(""+urlconf.getUnAvailabilityString());
		boolean isCaseSensitive =urlconf.isCaseSensitive();
                boolean isRegEx =urlconf.isRegEx();
		long pollinterval = urlconf.getPollInterval();
		long starttime = System.currentTimeMillis();
		long nextpoll = starttime + pollinterval;
		boolean verify =urlconf.getVerifyerror();
                String reason = null;
                String message = null;
                String urlname = null;
                boolean isurl = false;
                boolean isenabled = false;
                Properties fheaders = new Properties();
                long lenDiff = 0;
                // curLen starts at 1 and lenDiff at 0. Those values reach UrlData when the
                // content-size step finds no earlier stored row.
                long curLen = 1;
                int dnstime=0, connectiontime=0,firstbytetime=0,lastbytetime=0;
                boolean regExMatched = true;
                try {
                    
                    if(AMLog.getLogLevel() == 4) {
                        AMLog.info("UrlDataCollector : getUrlData : URL id : "+String.valueOf(urlconf.getURLID()));
                    }
                    // A new collector is created for each call. Its result map supplies
                    // "xmlResponse", "htmlresponse", "httpMessage", "error_code" and "exErrMsg",
                    // which are read below.
                    URLDataCollector urldc = new URLDataCollector();
                    hm = urldc.startDatacollection(config);
                     // After a sequence step, the collector's updated dynamic parameters replace
                     // the stored map for that sequence, so the next step starts from them.
                     if (urlconf instanceof UrlSequence && urldc.getDynamicProps()!=null)
                     {
                         HashMap moddynamicparamList = urldc.getDynamicProps();
                         synchronized (dynamicparams) {
                         dynamicparams.put(us.seqid+"",moddynamicparamList);
                         }
                     }

                    // The XML summary is parsed with external general and parameter entities
                    // disabled and entity references left unexpanded.
                    try {
                          DocumentBuilderFactory factory =
                              DocumentBuilderFactory.newInstance();
                          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                          factory.setExpandEntityReferences(false);
                          DocumentBuilder builder = factory.newDocumentBuilder();
                          InputSource is = new InputSource(new StringReader((String) hm.get("xmlResponse")));
                          Document doc = builder.parse(is);
                          Element docEle = doc.getDocumentElement();

                           //Get the response code and response time
                          responsecode    = Integer.parseInt(docEle.getAttribute("responseCode"));
                          responsetime    = Integer.parseInt(docEle.getAttribute("responseTime"));

                            // The availability attribute is read only when no HTTP response code
                            // came back. With a real code, available stays 1 here and the
                            // response-code threshold decides below.
                            if(responsecode==0)
                            available = Integer.parseInt(docEle.getAttribute("availability"));

                             dnstime = Integer.parseInt(docEle.getAttribute("dnstime"));
                             connectiontime = Integer.parseInt(docEle.getAttribute("connectiontime"));
                             firstbytetime = Integer.parseInt(docEle.getAttribute("firstbytetime"));
                             lastbytetime = Integer.parseInt(docEle.getAttribute("lastbytetime"));

                             dnstime = Integer.parseInt(doc.getDocumentElement().getAttribute("dnstime"));
                             connectiontime = Integer.parseInt(doc.getDocumentElement().getAttribute("connectiontime"));
                             firstbytetime = Integer.parseInt(doc.getDocumentElement().getAttribute("firstbytetime"));
                             lastbytetime = Integer.parseInt(doc.getDocumentElement().getAttribute("lastbytetime"));
                             // When the reported response time is smaller than the sum of the DNS,
                             // connection and last-byte times, all four timings are replaced by
                             // -1. For example, responseTime 100 with dns 30, connection 40 and
                             // last byte 50 gives a sum of 120, so all four become -1; the
                             // first-byte time is not part of the sum.
                             if (responsetime  <  (dnstime+connectiontime+lastbytetime)) {
                                    dnstime = -1;
                                    connectiontime = -1;
                                    firstbytetime = -1;
                                    lastbytetime = -1;
                             }
                             // The attribute is inverted: "true" makes regExMatched false, which
                             // sets available to 0 near the end. A missing attribute parses as
                             // false and counts as matched.
                             regExMatched= !Boolean.parseBoolean(docEle.getAttribute("regex_check"));
                    } catch (Exception exp) {
                          exp.printStackTrace();
                }

              // endtime marks the end of data collection and matters only when the XML gave no
              // positive response time.
              long endtime = System.currentTimeMillis();
               long getdatasttime =  System.currentTimeMillis();
               String htmlresponse=(String)hm.get("htmlresponse");
               String httpMessage = (String) hm.get("httpMessage");
               AMLog.info("UrlDataCollector : getUrlData : URL id : "+String.valueOf(urlconf.getURLID())+"  Response Code :"+responsecode + " | httpMessage="+httpMessage);
               long getdataendtime = System.currentTimeMillis();

                // && binds tighter than ||, so this branch takes 613, 614, and 615 only when
                // httpMessage lacks "peer not authenticated". It forces available to 1 and takes
                // the reason from the code's localized text; neither the content checks nor the
                // response-code threshold runs.
                if(responsecode == 615 && !httpMessage.toLowerCase().contains("peer not authenticated") || responsecode == 613 || responsecode == 614 ) {

                    available=1;
                    reason = FormatUtil.getString(String.valueOf(responsecode));
                    ResultSet rs = null;
                    try {

                        String query1 = "select CONTENTLENGTH,COLLECTIONTIME from AM_URLData where URLID="+urlid+" ORDER BY COLLECTIONTIME DESC";
                        query1 = DBQueryUtil.getTopNValues(query1, 1);
                        rs = AMConnectionPool.executeQueryStmt(query1);
                        long preLen = 0;
                        String lastdate = "";
                        if (rs.next()) {
                            preLen = rs.getLong("CONTENTLENGTH");
                            lastdate = rs.getString("COLLECTIONTIME");
                            String ldate = new FormatUtil().formatDT(lastdate);
                            // There is no body to measure, so curLen is 0 and lenDiff is the
                            // previous length itself rather than a percentage: a previous length
                            // of 5000 gives lenDiff 5000.
                            curLen = 0;
                            lenDiff = preLen;
                            message = "<span></span>"+FormatUtil.getString("am.webclient.urlmonitor.contentsize.alarm.msg", new String[]{lenDiff + "", curLen + "", new Date(System.currentTimeMillis()).toString(), preLen + "", ldate});
                        }

                        // In this branch the size and timing thresholds are applied even when no
                        // earlier row exists. In that case they get preLen 0, lenDiff 0 and a null
                        // message.
                        new AMThresholdApplier().applyThreshold(urlid, 412, preLen, collectionTime);
                        new AMThresholdApplier().applyThreshold(urlid, 413, lenDiff, collectionTime,message);

                      // Timing threshold update
                        new AMThresholdApplier().applyThreshold(urlid, 53005, dnstime, collectionTime,message);
                        new AMThresholdApplier().applyThreshold(urlid, 53006, connectiontime, collectionTime,message);
                        new AMThresholdApplier().applyThreshold(urlid, 53007, firstbytetime, collectionTime,message);
                        new AMThresholdApplier().applyThreshold(urlid, 53008, lastbytetime, collectionTime,message);

                    } catch (Exception e) {
                         e.printStackTrace();
                    } finally {
                        try {
                            AMConnectionPool.closeStatement(rs);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }

                } else {

                    // errMsg stays empty when an HTML body came back. Otherwise it becomes the
                    // reason if available is already 0.
                    String contentype="",errMsg="";

                    if(htmlresponse != null && !"".equalsIgnoreCase(htmlresponse)){
                       response = htmlresponse;
                       if(isDebugEnabled){
                           resp_url= GenURLForHTML.getURLResponse(response,sequence,seqdctime,urlid, responsecode);
                       }
                    }else{
                        // The error text combines the collector's error_code, the localized text
                        // for "eum.dc.errorcode." plus that code with the URL as argument, and
                        // exErrMsg. The response link for this text is built with code -1.
                        errMsg = FormatUtil.getString("Error")+" : "+(String)hm.get("error_code")+" - "+FormatUtil.getString("eum.dc.errorcode."+hm.get("error_code"), new String[]{url})+". "+(String)hm.get("exErrMsg");
                        resp_url = GenURLForHTML.getURLResponse(errMsg, sequence, seqdctime, urlid, -1);
                    }

                    // The two clock reads are back to back, so contenttime is usually 0. endtime
                    // is extended by it and by the short span of the map lookups above.
                    long contentsttime = System.currentTimeMillis();
                    long contentendtime = System.currentTimeMillis();
                    long contenttime = contentendtime - contentsttime;
                    long getdatatime = getdataendtime - getdatasttime;
                    endtime = endtime + contenttime + getdatatime;

                    AMLog.debug("UrlDataCollector : getUrlData : URL : "+url+" Response Code is : "+responsecode);

                    // With a match string configured and a response code from 201 to 599, the link
                    // is rebuilt even when URLDEBUG is off; a code of exactly 200 does not
                    // qualify.
                    if(available != 0 && availablity!=null && availablity.length() > 0 && (responsecode > 200 && responsecode < 600))
                    {
                         resp_url= GenURLForHTML.getURLResponse(response,sequence,seqdctime,urlid, responsecode);
                    }

                    // The content-size comparison runs only while available is still non-zero
                    // after the collector's verdict.
                    if(available!= 0)
                    {
                        AMLog.info("UrlDataCollector : getUrlData : URL "+url+" Checking for url size contents");
                        ResultSet rs = null;
                        try {
                            // getTopNValues limits the query to the newest stored row for this
                            // URL.
                            String query1 = "select CONTENTLENGTH,COLLECTIONTIME from AM_URLData where URLID="+urlid+" ORDER BY COLLECTIONTIME DESC";
                            query1 = DBQueryUtil.getTopNValues(query1, 1);
                            rs = AMConnectionPool.executeQueryStmt(query1);
                            long preLen = 0;
                            String lastdate = "";
                            if (rs.next()) {
                                preLen = rs.getLong("CONTENTLENGTH");
                                lastdate = rs.getString("COLLECTIONTIME");
                                String ldate = new FormatUtil().formatDT(lastdate);
                                // If htmlresponse is null this throws; the catch below prints it,
                                // and no size or timing thresholds are applied.
                                curLen = htmlresponse.length();
                                // lenDiff is the integer percentage change from the last stored
                                // length. A length of 2000 followed by 2500 gives (500 * 100) /
                                // 2000 = 25, and 2000 followed by 1500 gives -25. A stored length
                                // of 0 leaves lenDiff at 0.
                                if (preLen != 0) {
                                    lenDiff = ((curLen - preLen) * 100) / preLen;
                                }
                                message = "<span></span>"+FormatUtil.getString("am.webclient.urlmonitor.contentsize.alarm.msg", new String[]{lenDiff + "", curLen + "", new Date(System.currentTimeMillis()).toString(), preLen + "", ldate});
                                AMLog.info("UrlDataCollector : getUrlData : URL " + url + " Calling applythreshod for urlid with responsecode as " + responsecode);
                                // Unlike the 613/614/615 branch, these thresholds are applied only
                                // when an earlier row exists.
                                new AMThresholdApplier().applyThreshold(urlid, 412, preLen, System.currentTimeMillis());
                                new AMThresholdApplier().applyThreshold(urlid, 413, lenDiff, System.currentTimeMillis(), message);

                                // Timing threshold update
                                new AMThresholdApplier().applyThreshold(urlid, 53005, dnstime, collectionTime, message);
                                new AMThresholdApplier().applyThreshold(urlid, 53006, connectiontime, collectionTime, message);
                                new AMThresholdApplier().applyThreshold(urlid, 53007, firstbytetime, collectionTime, message);
                                new AMThresholdApplier().applyThreshold(urlid, 53008, lastbytetime, collectionTime, message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                AMConnectionPool.closeStatement(rs);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    }


                    AMLog.info("UrlDataCollector.getUrlData() firsttime : "+firsttime+" verify : "+verify+" available : "+available+" urlid : "+urlid+" URL "+url);
                    // The verify-error retry. On a first attempt, with the option set and
                    // available 0, the whole collection is repeated once with firsttime false, and
                    // that result is returned instead. The second call cannot retry again.
                    if(firsttime&&verify&&available == 0)
                    {
                        AMLog.info("UrlDataCollector : retring the monitor urlid : "+urlid+" URL "+url);
                        return getUrlData(urlconf,false,context);
                    }


                    if(available != 0)
                    {
                        AMLog.info("UrlDataCollector : getUrlData : URL "+url+" Calling applythreshod for urlid with responsecode as "+responsecode);
                                // The threshold result with id 403 and the response code decides
                                // what happens next. -1 hands the decision to the response-code
                                // ranges below, 1 sets available to 0, and any other result sets
                                // it to 1.
                                available = new AMThresholdApplier().applyThreshold(urlid,403,responsecode,System.currentTimeMillis());
                                AMLog.info("UrlDataCollector : getUrlData : URL "+url+" Result of applythreshold : "+available);
                           if(available == -1)
                                {
                                    // When the threshold gives no verdict, codes 400 to 500
                                    // inclusive set available to 0, codes of 502 and above go
                                    // through UrlCheck, and anything else, including 501 and 2xx
                                    // or 3xx codes, sets it to 1.
                                    if(responsecode >= 400 && responsecode <= 500)
                                    {
                                        available = 0;
                                        reason = FormatUtil.getString(String.valueOf(responsecode));
                                    }
                                    else if(responsecode >= 502)
                                    {
                                        // For 502 and above with UrlCheck enabled, the reference
                                        // URL is probed. If it is reachable, available becomes 0.
                                        // If it is not, available becomes 1 and one mail is sent,
                                        // and tosend is cleared so later failures send nothing
                                        // until tosend is set again. With UrlCheck disabled,
                                        // available becomes 0.
                                        isenabled = UrlCheck.urlenabled;
                                        urlname = UrlCheck.urlname;
                                        if(isenabled)
                                        {
                                            if(urlname != null)
                                            {
                                                isurl = UrlCheck.isURLReachable(urlname);
                                            }
                                            if(isurl)
                                            {

                                                available = 0;
                                                reason = FormatUtil.getString(String.valueOf(responsecode));
                                            }
                                            else
                                            {
                                                if(UrlCheck.tosend)
                                                {
                                                    UrlCheck.tosend = false;
                                                    UrlCheck.sendMailIfCheckFails();
                                                }
                                                available = 1;
                                                reason = FormatUtil.getString(String.valueOf(responsecode));
                                            }
                                        }
                                        else
                                        {
                                            available = 0;
                                            reason = FormatUtil.getString(String.valueOf(responsecode));
                                        }
                                    }
                                    else
                                    {
                                        available = 1;
                                    }
                                }
                                else if(available == 1)
                                {
                                        // A threshold result of 1 sets available to 0. When
                                        // useproxy is on, a 403 whose body contains both "Access"
                                        // and "Denied", or a 503 whose body contains
                                        // "dns_server_failure", gets a proxy hint appended to the
                                        // reason.
                                        available = 0;
                                        String responseText = response != null ? response : "";
                                        if(responsecode == 403 && responseText.indexOf("Access") != -1 && responseText.indexOf("Denied") != -1 && DBUtil.getGlobalConfigValueasBoolean("useproxy"))
                                        {
                                        reason = FormatUtil.getString(String.valueOf(responsecode))+FormatUtil.getString("am.webclient.proxysetting.bypassproxy.message");
                                        }
                                        else if(responsecode ==503 && responseText.indexOf("dns_server_failure") != -1 && DBUtil.getGlobalConfigValueasBoolean("useproxy"))
                                        {
                                        reason = FormatUtil.getString(String.valueOf(responsecode))+FormatUtil.getString("am.webclient.proxysetting.donotproxy.message");
                                        }
                                        else
                                        {
                                        reason = FormatUtil.getString(String.valueOf(responsecode));
                                        }
                                }
                                else
                                {
                                   available = 1;
                                }
                    }else{
                        // When available was already 0 from the collector, the reason is the
                        // composed errMsg if one was built; otherwise the reason keeps its current
                        // value.
                        reason = "".equals(errMsg)?reason:errMsg;
                    }
                    if(available!= 0)
                    {
                        // The plain match check is skipped in regex mode, where the regex_check
                        // result applies instead. Numeric character references in the match string
                        // are decoded by convertUnicode first.
                        if(availablity!=null && availablity.length() > 0 && !isRegEx )
                        {
                            AMLog.info("UrlDataCollector : getUrlData : URL : "+url+" Checking for match contents : "+availablity);
                            if(log1.isDebugEnabled()){
                                AMLog.debug("UrlDataCollector : getUrlData : Match Content value converted by convertunicode method\n");
                                if(charset==null)
                                    AMLog.debug("UrlDataCollector : getUrlData :"+convertUnicode(availablity));
                            }
                            // The lock keeps doAvailabilityCheck's write to the shared
                            // failed-string field and the use of that field in the reason together
                            // for this thread.
                            synchronized (UrlDataCollector.class) {
                            if(!doAvailabilityCheck(response,convertUnicode(availablity),true,isCaseSensitive))
                            {
                                available = 0;
                                reason = FormatUtil.getString("am.webclient.urlmonitor.proxymessage",new String[]{availabilityFailedString});
                            }
                            }
                        }
                    }

                     if(available!= 0)
                     {
                        // The unmatch strings are checked without convertUnicode, in both plain
                        // and regex mode. Any one of them found in the response sets available to
                        // 0.
                        if(unavailability != null && unavailability.length()>0)
                        {
                            AMLog.info("UrlDataCollector : getUrlData : URL "+url+"Inside unavailability check for "+unavailability);
                            synchronized (UrlDataCollector.class) {
                            if(!doAvailabilityCheck(response,unavailability,false,isCaseSensitive))
                            {
                                available = 0;
                                reason = FormatUtil.getString("am.webclient.urlmonitor.unavailability.message.text",new String[]{unavailabilityFailedString});
                            }
                            }
                        }
                     }
                     // The regex verdict is applied last, and only if every earlier check left
                     // available non-zero.
                     if(available!= 0){
                         if(!regExMatched){
                             available =  0;
                             reason =  FormatUtil.getString("am.webclient.script.RegexconNotMatch.text");
                            }
                     }

                }
        // The response time is the collector's responseTime when that is positive. Otherwise it is
        // the wall time from starttime to endtime in milliseconds, cast to int.
        int RespTime = (int) (endtime -starttime);
        if(responsetime > 0)
            RespTime = responsetime;

             AMLog.debug("URLDataCollector : getUrlData : URL Id : ("+String.valueOf(urlconf.getURLID())+")  available : "+available);

               // The fourth argument is the current time in epoch milliseconds as a string, not
               // collectionTime.
               UrlData urldata = new UrlData(urlid,available,RespTime,String.valueOf(System.currentTimeMillis()),dnstime, connectiontime,firstbytetime,lastbytetime);
               // For a 615 with "peer not authenticated", the localized 615 reason is appended to
               // any existing reason, whatever the availability.
               if (responsecode == 615 && httpMessage.toLowerCase().contains("peer not authenticated")) {
                   if (reason == null) {
                       reason = new String();
                   }
                   reason = reason.concat(FormatUtil.getString("am.webclient.615.reason"));
                }
               urldata.setResponseCode(responsecode);
                urldata.setReason(reason);
                urldata.setUrlRespLink(resp_url);
                // These reassignments come after setReason, so the UrlData keeps the earlier
                // reason. The success key and error_type change only local variables.
                if(reason==null || reason.trim().equals("")){
                    reason="am.datacollection.success";
                }
                String error_type="information";
                // error_type becomes "error" only when the reason contains "appear in the
                // response" or "appeared in the response".
                if(reason!=null && reason.indexOf("appear in the response")!=-1){
                   error_type="error";
                }
                else if(reason!=null && reason.indexOf("appeared in the response")!=-1){
                   error_type="error";
                }

                // curLen and lenDiff keep their starting values of 1 and 0 when no earlier row was
                // found. In the 613/614/615 branch with an earlier row, they are 0 and the old
                // length.
                urldata.setLength(curLen);
                urldata.setChangeinlength(lenDiff);
                urldata.setMessage(message);
        AMLog.debug("URLDataCollector : DataCollection Started for the URL : '"+url +"' and The resourceid is : " + urlid + " and started @ "+FormatUtil.formatDT(collectionTime+"")+" completed @"+FormatUtil.formatDT(System.currentTimeMillis()+"")+" and took "+(System.currentTimeMillis()-collectionTime)+ " ms" );
        return urldata;

        }
        catch (UnknownHostException ee) {
            // Each handler maps one exception type to a localized reason and builds a response
            // link from the exception message with code -1. InterruptedIOException also covers
            // socket timeouts, and any other exception falls to the last handler.
            errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.unavailable.text");
            resp_url = GenURLForHTML.getURLResponse(ee.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (NoRouteToHostException nre) {
           errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.hostcannotreach.txt");
           resp_url = GenURLForHTML.getURLResponse(nre.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (InterruptedIOException soc) {
            errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exception.timeout.text");
            resp_url = GenURLForHTML.getURLResponse(soc.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (ProtocolException pr) {
            // For a protocol error, its own localized message is used as the reason text.
            errorMSG = pr.getLocalizedMessage();
            resp_url = GenURLForHTML.getURLResponse(pr.getMessage(), sequence, seqdctime, urlid, -1);
        }catch(ConnectException ce){
            errorMSG = FormatUtil.getString("urlcreation.connection.failure", new String[]{url});
            resp_url = GenURLForHTML.getURLResponse(ce.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (EOFException e) {
            errorMSG = FormatUtil.getString("am.webclient.urlavailability.unabletorespondreason.text", new String[]{url});
            resp_url = GenURLForHTML.getURLResponse(e.getMessage(), sequence, seqdctime, urlid, -1);
        } catch (Exception e) {
            errorMSG = FormatUtil.getString("am.webclient.urlmonitor.exceptionmessage.text", new String[]{url});
            resp_url = GenURLForHTML.getURLResponse(e.getMessage(), sequence, seqdctime, urlid, -1);
        }
               
                // After an exception, UrlCheck's reference URL decides the result. If it is
                // reachable, available is 0 and tosend is set so that a later failure of the
                // reference can send mail again. If it is unreachable, available is 1 and one mail
                // is sent. All timings and the response time are 0.
                isenabled = UrlCheck.urlenabled;
                UrlData urldata = null;
                urlname = UrlCheck.urlname;

                if(isenabled)
                {

                     if(urlname != null)
                        {
                            isurl = UrlCheck.isURLReachable(urlname);
                        }
                        if(isurl)
                        {
                            UrlCheck.tosend = true;
                            urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()),0,0,0,0);

                        }
                        else
                        {
                            if(UrlCheck.tosend)
                            {
                                UrlCheck.tosend = false;
//                              To send mail for URL intro page if URLAvailability check Failed
                                UrlCheck.sendMailIfCheckFails();
                            }
                            urldata = new UrlData(urlid,1,0,String.valueOf(System.currentTimeMillis()),0,0,0,0);
                        }

                }
                else
                {

                    // With UrlCheck disabled, the verify-error retry applies here too; if no retry
                    // is made, available is 0.
                    if(firsttime&&verify)
                     {
                        return getUrlData(urlconf,false,context);
                    }
                    urldata = new UrlData(urlid,0,0,String.valueOf(System.currentTimeMillis()),0,0,0,0);

                }
           
              // The reason is the exception's mapped message, and the link points at the exception
              // text.
              if(urldata!=null){
                urldata.setReason(errorMSG);
                urldata.setUrlRespLink(resp_url);
              }
              return urldata;
        } 
        
         /**
          * With equalitycheck true, every parsed string must occur in the response; with false,
          * none of them may occur. The comparison is a plain substring search, made
          * case-insensitive by lower-casing both sides when isCaseSensitive is false. The failing
          * strings are stored comma-joined in the matching static field, which holds the whole
          * content if none failed. For example, content "\"foo bar\" baz" against a response
          * containing only "baz" gives [foo bar, baz], returns false and stores "foo bar".
          */
         private static boolean doAvailabilityCheck(String responsestring, String availabilitycontent, boolean equalitycheck, boolean isCaseSensitive) {
          boolean availabilityStatus = true;
          StringBuilder availabilityCheckFailedStrings=new StringBuilder();
          StringBuilder unavailabilityCheckFailedStrings=new StringBuilder();
          // A missing response is searched as empty text, so every match string fails and every
          // unmatch string passes.
          if (responsestring == null) {
            responsestring = "";
          }
           if (!isCaseSensitive) {
            responsestring = responsestring.toLowerCase();
            availabilitycontent = availabilitycontent.toLowerCase();
          }
          // Empty content gives no strings, so the check returns true.
          ArrayList matchstrings = getStrings(availabilitycontent);
          AMLog.info("URLDataCollector : doAvailabilityCheck : "+availabilitycontent+" is split into "+ matchstrings);
          for(int i=0;i<matchstrings.size();i++){
              String temp = (String)matchstrings.get(i);
                  if(responsestring.indexOf(temp)== -1)
                  {
                        if(equalitycheck)
                        {
                            availabilityCheckFailedStrings.append(temp).append(",");
                            availabilityStatus = false;
                        }
                  }
                   else
                  {
                        if(!equalitycheck)
                        {
                            unavailabilityCheckFailedStrings.append(temp).append(",");
                            availabilityStatus = false;
                        }
                  }
          }
              try {

                  if (equalitycheck) {
                      availabilityFailedString = availabilitycontent;
                      // substring drops the trailing comma, so "a,b," is stored as "a,b".
                      if (availabilityCheckFailedStrings != null && !availabilityCheckFailedStrings.toString().isEmpty()) {
                          availabilityFailedString = availabilityCheckFailedStrings.toString().substring(0, availabilityCheckFailedStrings.toString().length() - 1);
                      }
                  } else {
                      unavailabilityFailedString = availabilitycontent;
                      if(unavailabilityCheckFailedStrings != null && !unavailabilityCheckFailedStrings.toString().isEmpty()) {
                          unavailabilityFailedString = unavailabilityCheckFailedStrings.toString().substring(0, unavailabilityCheckFailedStrings.toString().length() - 1);
                      }
                  }
              } catch (Exception e) {
                  AMLog.debug("URLDataCollector | doAvailabilityCheck() Exception while retrieving the failed strings | availabilityCheckFailedStrings=  "+availabilityCheckFailedStrings+" | unavailabilityFailedString=" + unavailabilityFailedString);
                  e.printStackTrace();
              }
          return availabilityStatus;
    }
         
        /**
         * Splits match content into search strings. Spaces separate strings except inside double
         * quotes, so "\"foo bar\" baz" gives [foo bar, baz]. \" yields a literal quote, and a
         * $NAME$ token is replaced through getTimeDetails, so "$YYYY$" becomes the current
         * four-digit year. Results are trimmed and empty ones are dropped.
         */
        private static ArrayList getStrings(String availbilitycontent){
                char arr[] = availbilitycontent.toCharArray();
                // opendoublequotes is true outside quotes, and each '"' toggles it. openDollarSign
                // is true outside a $...$ token; characters read while it is false collect in
                // dollarString.
                boolean opendoublequotes = true;
                boolean openDollarSign = true;
                String dollarString = "";
                String temp = "";
                char tempchar;
                ArrayList list  = new ArrayList();
              for(int k=0;k<arr.length;k++){
                  char c = arr[k];
                 // A backslash followed by a double quote adds the quote as text and skips both
                 // characters, so it neither toggles the quote state nor ends a string.
                 if(c == '\\' && k + 1 < arr.length && (tempchar=arr[k+1])=='\"'){
                    temp = temp + String.valueOf(tempchar);
                    k++;
                    continue;
                 }
                  // Quotes, spaces and dollar signs are never copied here. Spaces are appended
                  // separately below, and dollars only as part of a token.
                  if(c=='\"' || c==' ' || c == '$'){
                    }else{
                      if(!openDollarSign){
                        dollarString += String.valueOf(c);
                      }else{
                       temp += String.valueOf(c);
                      }
                    }

                  if(c == '\"'){
                    // An opening quote flushes any text collected before it as its own string. A
                    // closing quote only flips the state, so the quoted text stays in temp until
                    // the next unquoted space or the end of the input.
                    if(opendoublequotes){
                          opendoublequotes = false;
                          if(!temp.trim().equals("")){
                          list.add(temp.trim());
                          temp = "";
                          }
                    }else{
                         opendoublequotes = true;
                    }
                  }
                 if(c== '$'){
                     // The first '$' starts a token and the second closes it. The whole "$...$"
                     // text is then passed to getTimeDetails, and its result, or the token itself
                     // if unknown, is appended to the current string.
                     if(openDollarSign){
                         openDollarSign = false;
                        if(dollarString.trim().equals("")){
                            dollarString = String.valueOf(c);
                        }
                     }
                     else{
                         openDollarSign = true;
                         dollarString += String.valueOf(c);
                         temp += getTimeDetails(dollarString);
                         dollarString = "";
                     }

                  }else if(c == ' '){
                     // A space ends any open dollar token and keeps it as literal text, so "$5
                     // off" gives [$5, off]. Outside quotes the space also ends the current
                     // string.
                     if(!openDollarSign){
                        temp+=dollarString;
                        }
                      openDollarSign = true;
                       dollarString = "";

                         if(opendoublequotes){
                          if(!temp.trim().equals("")){
                            list.add(temp.trim());
                            temp = "";}
                          }

                        // The space itself is kept so that quoted phrases keep their inner spaces;
                        // outside quotes it is only leading whitespace, which trim removes.
                        temp+=String.valueOf(c);

                  }
            }
            // Text left after the last character becomes the final string.
            if(!temp.trim().equals("")){
                list.add(temp.trim());
                temp = "";
            }
                return list;
        }


    /**
     * Tokens match case-insensitively. Single-letter forms come from Calendar without padding, and
     * double forms from SimpleDateFormat with zero padding, so at hour 7 "$H$" gives "7" and
     * "$HH$" gives "07". Names use the default locale, and an unknown token is returned unchanged,
     * dollars included.
     */
    public static String getTimeDetails(String time) {
   Calendar cal = Calendar.getInstance();
   if (time.equalsIgnoreCase("$H$")) {
    return String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
   }
   if (time.equalsIgnoreCase("$HH$")) {
    return getDateFormat("HH");
   }
   if (time.equalsIgnoreCase("$D$")) {
    return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
   }
   if (time.equalsIgnoreCase("$DD$")) {
    return getDateFormat("dd");
   }
   if (time.equalsIgnoreCase("$DAY_NAME$")) {
    return getDateFormat("EEE");
   }
   if (time.equalsIgnoreCase("$DAY_NAME_FULL$")) {
    return getDateFormat("EEEE");
   }
   if (time.equalsIgnoreCase("$M$")) {
    // Calendar months start at 0, so one is added: the third month gives "3".
    return String.valueOf(cal.get(Calendar.MONTH)+1);
   }
   if (time.equalsIgnoreCase("$MM$")) {
    return getDateFormat("MM");
   }
   if (time.equalsIgnoreCase("$MONTH_NAME$")) {
    return getDateFormat("MMM");
   }
   if (time.equalsIgnoreCase("$MONTH_NAME_FULL$")) {
    return getDateFormat("MMMM");
   }
   if (time.equalsIgnoreCase("$YYYY$")) {
    return String.valueOf(cal.get(Calendar.YEAR));
   }
   if (time.equalsIgnoreCase("$YY$")) {
    return getDateFormat("yy");
   }

   return time;
  }

/**
 * Creates a new SimpleDateFormat in the default locale on every call, so no formatter instance is
 * shared between threads.
 */
public static String getDateFormat(String pattern) {
        SimpleDateFormat formatter1 = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter1.format(new Date());
    }

    /**
     * Takes a Content-Type value such as "text/html; charset=UTF-8". The part before the first ';'
     * is skipped and only the second part is examined: if it names charset, its value is used,
     * otherwise ISO-8859-1. The name is returned only if availablecharsets holds it as given,
     * lower-cased or upper-cased; every other outcome, including a value without ';', returns
     * null.
     */
    private static String getCharSet(String contenttype)
    {
        try{
        if(contenttype !=null){
            StringTokenizer tokens = new StringTokenizer(contenttype,";");
            // An empty value has no first token, so this throws and the catch below leads to null.
            tokens.nextToken();
            if(tokens.hasMoreTokens())
            {
                String token = tokens.nextToken();
                //Sample token is charset=UTF-8
                token = token.trim();
                tokens = new StringTokenizer(token,"=");
                String charset="ISO-8859-1";
                if(tokens.hasMoreTokens()){
                    token = tokens.nextToken();
                    token = token.trim();
                    if(token.equalsIgnoreCase("charset")){
                        // "charset" with nothing after '=' throws here, and the method returns
                        // null.
                        charset=tokens.nextToken().trim();
                    }
                }
                if (availablecharsets.contains(charset) || availablecharsets.contains(charset.toLowerCase()) || availablecharsets.contains(charset.toUpperCase())) {
                    AMLog.info("URLDataCollector : getCharSet : "+charset+ " is supported");
					
                    return charset;
                }
                else{
                    AMLog.info("URLDataCollector : getCharSet : "+charset+ " is not available in the system.");
					
                }
            }
        }
        }catch(Exception e)
        {
          e.printStackTrace();
        }
        AMLog.info("URLDataCollector : getCharSet : Using default charset");
        return null;
    }

    /**
     * Decodes the bytes with the platform default charset and scans them line by line. The first
     * line containing "<meta" or "<META" together with "Content-Type" decides the result. The text
     * from "content=" onwards is split on double quotes, and the second piece goes to getCharSet
     * if it contains "charset". For <meta http-equiv="Content-Type" content="text/html;
     * charset=UTF-8"> that piece is "text/html; charset=UTF-8", which gives "UTF-8" when that
     * charset is available.
     */
    private static String getCharSetFromMetaTag(byte[] wbresponse) {
        BufferedReader br = new BufferedReader(new StringReader(new String(wbresponse)));
        try{
            String s = br.readLine();
            while(s!=null)
            {
               if((s.indexOf("<meta") != -1 || s.indexOf("<META")!= -1) && s.indexOf("Content-Type")!=-1){
                  // If the matching line has no "content=", indexOf returns -1 and substring
                  // throws StringIndexOutOfBoundsException; the catch then returns ISO-8859-1.
                  String content = s.substring(s.indexOf("content="),s.length());
                  StringTokenizer contentTokens = new StringTokenizer(content,"\"");
                  if(contentTokens.hasMoreTokens()){
                   contentTokens.nextToken();
                   String temp = contentTokens.nextToken();
                    if(temp.indexOf("charset")!=-1){
                            String temp1 = getCharSet(temp);
                            return temp1;
                      }
                   }
                  br.close();
               // A matching meta line without a charset ends the scan with null; later lines are
               // not examined.
               return null;
               }
            s = br.readLine();
            }
 }catch(Exception e){
            if(e instanceof StringIndexOutOfBoundsException){
                AMLog.debug("UrlDataCollector: getCharSetFromMetaTag : "+e.getMessage());
                return "ISO-8859-1";
            }
            e.printStackTrace();
        }
        return null;
    }

      /**
       * contenttype is handed to InputStreamReader as a charset name. An unsupported name throws
       * UnsupportedEncodingException, which is an IOException, so the method returns null.
       * Otherwise it returns the whole buffer, decoded one char at a time.
       */
      public static String readInput(byte[] buf, String contenttype) {

            StringBuffer buffer = new StringBuffer();

            try {
             ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            InputStreamReader  isr;

                isr = new InputStreamReader(bis,contenttype);


            Reader in = new BufferedReader(isr);

            int ch;

            while ((ch = in.read()) > -1) {

                buffer.append((char)ch);

            }

            in.close();

            return buffer.toString();

        } catch (IOException e) {

            e.printStackTrace();

            return null;
        }

    }
      /**
       * Overwrites filename with str encoded in charset. The inner finally closes the file stream
       * even when creating or using the writer fails, and IO errors are only printed.
       */
      static void writeOutput(String str,String charset,String filename) {

        // Write a text file.

        try {

            FileOutputStream fos = new FileOutputStream(filename);
            try {

            Writer out = new OutputStreamWriter(fos,charset);
            out.write(str);

            out.close();
            } finally {
                fos.close();
            }

        } catch (IOException e) {

            e.printStackTrace();

        }

    }

    /**
     * StringTokenizer treats '&' and '#' each as a delimiter, so any run of them splits the text.
     * "&#65;&#66;" gives tokens "65;" and "66;", which become "AB". Values above 0xFFFF or
     * non-numeric tokens are kept as text, with "&#" put back before every token except the first.
     */
    public static String convertUnicode(String unicode){
                
                StringTokenizer tokens = new StringTokenizer(unicode, "&#");
                StringBuffer sbf = new StringBuffer();
                String token;
                String nextelement;
                int count = 0;
                while(tokens.hasMoreElements())
                {
                 token = tokens.nextToken();
                 StringTokenizer valueTokens = new StringTokenizer(token,";");
                 boolean successfullyparsed = false;
                 // Text before the first "&#" is the first token, and with count 0 it is appended
                 // without a prefix: "abc&#66;" yields "abc" and then 'B', giving "abcB".
                 if(valueTokens.hasMoreTokens()){
                     String decimalelement = valueTokens.nextToken();
                   try{
                       long decimalvalue = Long.parseLong(decimalelement);
                       if(decimalvalue <= 0xFFFFL)
                       {
                          AMLog.debug("UrlDataCollector : convertUnicode : deciaml value is "+ decimalvalue);
                          char c = (char) decimalvalue;
                          AMLog.debug(Character.valueOf(c));
                          sbf.append(c);
                          successfullyparsed = true;
                       }
                       else
                       {
                        if(count!=0){
                        sbf.append("&#");
                        }
                        sbf.append(decimalelement);
                        successfullyparsed = false;
                      }

                    }catch(NumberFormatException ned){
                        if(count!=0){
                        sbf.append("&#");
                        }
                        sbf.append(decimalelement);
                        successfullyparsed = false;
                    }
                  }
                    // Text after the ';' is appended after the decoded char, so "&#65;xyz" becomes
                    // "Axyz". The ';' is restored only when the value did not decode.
                    if(valueTokens.hasMoreTokens()){
                        nextelement = valueTokens.nextToken();
                        if(!successfullyparsed){
                        sbf.append(";");
                        }
                       sbf.append(nextelement);
                  }
                
                 // count serves only to tell the first token apart from the rest.
                 count++;
                }
                AMLog.debug(unicode);
                return sbf.toString();
    }

    /**
     * For each parameter whose value starts with TEXT:-:, the prefix and suffix fields locate a
     * value in the response. The code finds the first occurrence of the prefix, then the first
     * suffix after it, and stores the trimmed text between them as the fourth field. For
     * "TEXT:-:id=:-:&" and a response containing "id=42&x=1", the stored value is
     * "TEXT:-:id=:-:&:-:42". Parameters that find no match keep their old stored value.
     */
    private static void updateDynamicTextValues(int seqid, Properties keys,
            String res) {
        try {

            Set keySet = keys.keySet();
            Iterator keyIterator = keySet.iterator();
            while (keyIterator.hasNext()) {
                String paramName = (String) keyIterator.next();
                // trim turns a null value into "", so the prefix test below does not fail on it.
                String paramValue = trim(keys.getProperty(paramName));

                if (paramValue.startsWith(TEXT_PARAM_START)) {
                    String stt[]=paramValue.split(TEXT_PARAM_DELIMITTER);

                    // Fewer than three fields, or an empty prefix or suffix, leaves the parameter
                    // untouched.
                    if(stt.length>=3){
                        String prefixString = stt[1];
                        String suffixString = stt[2];
                        int pefixLength=prefixString.length();
                        int suffixLength=suffixString.length();
                        if(pefixLength>0 && suffixLength>0){
                            int prefixIndex=res.indexOf(prefixString);
                            if(prefixIndex>=0){
                                String htmlresponse_substring=res.substring(prefixIndex + pefixLength);
                                int suffixIndex=htmlresponse_substring.indexOf(suffixString);
                                // suffixIndex must be above 0, so a suffix directly after the
                                // prefix, which would give an empty value, is skipped.
                                if(suffixIndex>0){
                                    String valueFromText=trim(htmlresponse_substring.substring(0, suffixIndex));
                                    if(valueFromText.length()>0){
                                        // Text param update
                                        paramValue = TEXT_PARAM_START + prefixString + TEXT_PARAM_DELIMITTER + suffixString + TEXT_PARAM_DELIMITTER + valueFromText;
                                        AMLog.debug("UrlDataCollector  : UpdateDynamicParams(TEXT) : paramName = " + paramName + ", paramValue = " + paramValue);
                                        Properties p = (Properties) dynamicvalues.get(String.valueOf(seqid));
                                        if (p == null) {
                                            p = new Properties();
                                            p.setProperty(paramName, paramValue);
                                        } else {
                                            p.setProperty(paramName, paramValue);
                                        }
                                        dynamicvalues.put(String.valueOf(seqid), p);
                                    }
                                }
                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            // Any failure, such as a null response, stops processing of the remaining parameters
            // and is only logged.
            AMLog.debug("UrlDataCollector : updateDynamicTextValues  : Exception while update Update Dynamic Text Values : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Trims a string and returns "" in place of null.
     */
    private static String trim(String str)
    {
        return trim(str, "");
    }

    /**
     * Trimming null throws a NullPointerException, which is caught and replaced by defaultvalue;
     * any non-null string is simply trimmed.
     */
    private static String trim(String str, String defaultvalue)
    {
        try
        {
            str = str.trim();
        }
        catch (Exception e)
        {
            str = defaultvalue;
        }
        return str;
    }

     /**
      * Refreshes a sequence's stored parameter values from one step's response: text parameters
      * first, then hidden form values. A base element carrying the page URL is put in front of the
      * HTML given to ParseHtml. Only hidden fields whose names are keys in keys are stored, each
      * overwriting any earlier value of the same name for that sequence.
      */
     public static void updateDynamicValues(int seqid, Properties keys, String res, String url){
        updateDynamicTextValues(seqid, keys, res);
        String rsp1="<base href=\""+url+"\">"+res;
     try {
         ParseHtml ph = new ParseHtml(rsp1);
         Hashtable temp = ph.getHiddenValueFromResponse(res);
         String[] reqparams = new String[temp.size()];
         Enumeration keyEnum = temp.keys();
         int i = 0;
         while(keyEnum.hasMoreElements())
         {
             String name = (String)keyEnum.nextElement();
            if(keys.containsKey(name))
            {

                Properties p = (Properties) dynamicvalues.get(seqid+"");
                if(p==null)
                {
                  p= new Properties();
                  p.setProperty(name, (String)temp.get(name));
                }
                else
                {
                  p.setProperty(name, (String)temp.get(name));
                }
                dynamicvalues.put(seqid+"", p);
                AMLog.debug("UrlDataCollector : updateDynamicValues : Dynamic Keys is "+dynamicvalues);
            }
         }
     } catch (Exception e) {
         // A parsing failure is only logged, and the text values already stored by
         // updateDynamicTextValues remain.
         e.printStackTrace();
         AMLog.debug("UrlDataCollector : updateDynamicValues :  Unable to parse the HTML Content");
     }

     }
     
     /**
      * Parses custom headers of the form name_sep_value, with entries separated by '#'. A
      * User-Agent entry replaces "ua" only while it still holds the built-in default; other
      * entries, and a User-Agent when a custom agent is already set, are collected.
      * "Accept_sep_text/html#X-Id_sep_7" gives "hn" = "Accept_sep_X-Id" and "hv" =
      * "text/html_sep_7". A '#' inside a value therefore splits that entry in two.
      */
     private static void setCustomHeaders(String headers,Hashtable config)
    {
        StringBuilder headerNames = new StringBuilder();
        StringBuilder headerValues = new StringBuilder();

        StringTokenizer token = new StringTokenizer(headers,"#");
        while(token.hasMoreElements()) {
            // An entry that fails to parse is printed, and the loop continues with the next one.
            try {
                String eachToken = token.nextToken();

                String[] header = eachToken.split(headersDelimitter);
                if(header[0].equalsIgnoreCase("User-Agent") && config.get("ua").toString().equalsIgnoreCase("AppManager RPT-HTTPClient/0.3-3E")){
                    config.put("ua", header[1]);
                }
                else
                {
                    headerNames.append(header[0]).append(headersDelimitter);
                    headerValues.append(header[1]).append(headersDelimitter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // "hn" and "hv" are set only when at least one header was collected. Cutting at the last
        // delimiter drops the trailing "_sep_".
        if (headerNames.length() > 0) {
            config.put("hn", headerNames.substring(0,headerNames.lastIndexOf(headersDelimitter)));
            config.put("hv", headerValues.substring(0,headerValues.lastIndexOf(headersDelimitter)));
        }
    }
    
}
