/*
 * Thin helpers over the HTTPClient library. getHostPort and getURI split a URL into a
 * scheme-and-host base and a path, and the other methods use them to open an HTTPConnection and
 * either probe reachability or send a GET or POST built from a query string.
 */
package com.adventnet.appmanager.util;

import HTTPClient.NVPair;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class HttpClient
{
 
	/**
	 * Returns false on ConnectException, UnknownHostException, or any exception whose message
	 * starts with "Network is unreachable". Every other exception still counts as reachable.
	 */
	public static boolean isNetworkReachable(final String url) {
		boolean isNetworkReachable = true;
		try {
			final HTTPClient.URI uri = new HTTPClient.URI(getHostPort(url));
			final HTTPClient.HTTPConnection con = new HTTPClient.HTTPConnection(uri);
			con.Get(getURI(url),"");
		}
		catch (final ConnectException ce) {
			ce.printStackTrace();
			return false;
		}
		catch (final UnknownHostException uhe) {
			uhe.printStackTrace();
			return false;
		}
		catch (final Exception e) {
			e.printStackTrace();
			final String message = e.getMessage();
			if (message != null && message.startsWith("Network is unreachable")) {
				isNetworkReachable = false;
			}
		}
		return isNetworkReachable;
	}
  
  /**
   * Method "P" posts the query as form pairs; any other value sends a GET with the query appended.
   * A non-empty result is prefixed with a base tag for the effective URI. Any failure returns "".
   */
  public static String getResponse(String url,String method,String query)
  {
	String wsResponse="";
	try
	{
		HTTPClient.HTTPResponse rsp= null; 
		HTTPClient.URI uri = new HTTPClient.URI(getHostPort(url));
		HTTPClient.HTTPConnection con= new HTTPClient.HTTPConnection(uri);
		if(method.equals("P"))
		{
			String keyvalue="";
			String paramname="";
			String paramvalue="";
			StringTokenizer tokens=new StringTokenizer(query,"&");
			NVPair formelements[]=null;
			NVPair nvpair;
			ArrayList list=new ArrayList();
			while(tokens.hasMoreTokens())
			{
				keyvalue=tokens.nextToken();
				StringTokenizer keyvaluetokens=new StringTokenizer(keyvalue,"=");
				int i=0;
				paramname="";
				paramvalue="";
				while(keyvaluetokens.hasMoreTokens())
				{
					if(i==0)
					{
						paramname=keyvaluetokens.nextToken();
					}
					else
					{
						// nextToken("") returns the rest of the pair together with its leading
						// "=", which substring(1) drops. Example: "a=b=c" gives name a and value
						// "b=c".
						paramvalue=keyvaluetokens.nextToken("").substring(1);
					}
					i++;
				}
				nvpair=new NVPair(paramname,paramvalue);
				list.add(nvpair);
			}
			formelements=new NVPair[list.size()];
			for(int i=0;i<list.size();i++)
			{
				formelements[i]=(NVPair)list.get(i);
			}
			rsp= con.Post(getURI(url),formelements );
		}
		else
		{
			String tempuri=getURI(url);
			// The query is appended with "&" when the path already has "?", otherwise with "?".
			if(query!=null && query.trim().length()>0)				
			if(tempuri.indexOf('?')==-1)
				tempuri=tempuri+"?"+query;
			else
				tempuri=tempuri+"&"+query;
			rsp= con.Get(tempuri);
		}
		byte[] rsponse=null;
  		rsponse=rsp.getData();
		wsResponse=new String(rsponse);
		String effectiveuri=rsp.getEffectiveURI().toExternalForm();
		if(effectiveuri!=null)
			wsResponse="<base href=\""+effectiveuri+"\"> "+wsResponse+"";
		
	}
	catch(Exception e)
	{
		e.getMessage();
		e.printStackTrace();
		wsResponse="";
	}
	return wsResponse;
  }
  
  public static String getURI(String url)
  {
		 StringTokenizer tokens=new StringTokenizer(url,"/");
		 StringBuffer uri=new StringBuffer();
		 int i=0;
		 i=0;
		 while(tokens.hasMoreTokens())
		 {
			 if(i<2)
				 tokens.nextToken();
			 else
			 {
				 uri.append("/");
				 uri.append(tokens.nextToken());
			 }
			 i++;
		 }
		 if(i==0)
			 uri=new StringBuffer("/");
		 return uri.toString();
  }
  
  public static String getHostPort(String url)
  {
		StringTokenizer tokens=new StringTokenizer(url,"/");
		String http=tokens.nextToken();
		String hostport=tokens.nextToken(); 
		return http+"//"+hostport+"/";
  }
  
  public static void main(String[] arg)
  {
	  	System.out.println("hmmmmm");
	    System.out.println(getResponse("http://testhost.example:9090/jsp/Login.do","G","password=public&userName=root&clienttype=html"));
  }
  
}
