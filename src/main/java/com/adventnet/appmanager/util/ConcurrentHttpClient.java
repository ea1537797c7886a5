/*
 * Lazily builds one shared commons-httpclient HttpClient backed by a multithreaded connection
 * manager. getHttpClient is synchronized and calls init on first use, so concurrent first callers
 * get a single instance. init is public and unguarded, and calling it directly replaces the static
 * client and manager. shutdown closes the manager but leaves isInit set, so later getHttpClient
 * calls return the same client.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ConcurrentHttpClient {
    private static org.apache.commons.httpclient.HttpClient httpClient;
    private static MultiThreadedHttpConnectionManager httpConnectionManager;
    private static HttpConnectionManagerParams connParams;
    private static HttpClientParams clientParams;
    private static boolean isInit;
    
    
    public static void init(){
           
        httpConnectionManager = new MultiThreadedHttpConnectionManager();
        connParams = httpConnectionManager.getParams(); 
        // At most 10 connections per host and 75 in total across all callers.
        connParams.setDefaultMaxConnectionsPerHost( 10 ); 
        connParams.setMaxTotalConnections( 75 );
        int timeout = 60;
        try{
        // READ_TIMEOUT is in seconds, default 60, and an unparsable value keeps 60; it becomes
        // both connect and read timeout in milliseconds, so 30 gives 30000.
        timeout=Integer.parseInt(EnterpriseUtil.getInstantProperties().getProperty("READ_TIMEOUT", "60"));
        }catch(Exception e){
              AMLog.debug("[TIME_OUT] Exception in reading READ_TIMEOUT VALUE instantParams.properties ");
        }
        connParams.setConnectionTimeout(timeout*1000);
        connParams.setSoTimeout(timeout*1000);
        
        httpConnectionManager.setParams(connParams);
      
        clientParams= new HttpClientParams();
        // IT360 mode retries up to 3 times without resending requests already sent; otherwise the
        // count is 0, so nothing is retried.
        if (Constants.isIt360){
            clientParams.setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler(3, false));
        }else{
            clientParams.setParameter(HttpMethodParams.RETRY_HANDLER,new DefaultHttpMethodRetryHandler(0, true));
        }
        AMLog.debug("[TIME_OUT]Apache HTTP Client connection params ReadTimeout is "+connParams.getSoTimeout()+" ; ConnectionTimeout is "+connParams.getConnectionTimeout());
        
        httpClient = new org.apache.commons.httpclient.HttpClient(clientParams,httpConnectionManager);
        
        //Use UTF-8 as the default content charset
        httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
    }
    public static synchronized org.apache.commons.httpclient.HttpClient getHttpClient(){
        if (!isInit) {            
            init();
            isInit = true;            
        }
        return httpClient;
    }
    public static void shutdown(){
        if (httpConnectionManager != null) {
            httpConnectionManager.shutdown();
        }
    }
    
}
