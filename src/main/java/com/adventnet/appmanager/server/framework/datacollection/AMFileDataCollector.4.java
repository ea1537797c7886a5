package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AMFileDataCollector implements AMMonitorInf {

    private static ConcurrentHashMap <Integer, ArrayList<String>> contentMatchCache = new ConcurrentHashMap<Integer, ArrayList<String>>();

    private Properties matchContentRemoteServer(int linesinc, String licount,Properties fileProps,Hashtable output) {
        
		boolean flag = false;
        String message = "";
        String url = "";
        boolean conChkFlag = true;
		int cc=0;
		int noOfContents=0;
		String ccontent 	= null;
		String contentcount = null;
		String contentline = null;
		String contentmatch= null;
		String conmatched = "";
		Properties toreturn = new Properties();
        
        try {
            Vector mulContent = new Vector();
            int resourceid = (Integer)fileProps.get("resourceid");
            String displayName = (String)fileProps.get("displayName");
            String hostname = (String)fileProps.get("hostname");
            int FCheckType =(Integer) fileProps.get("FCheckType");
            String lang = (String)fileProps.get("lang");
            String serverpath = (String)fileProps.get("serverpath");
            int linecnt =(Integer) fileProps.get("linecnt");
            String content = (String)fileProps.get("content");
            String RuleType = (String)fileProps.get("RuleType");
            int RegexCheck = (Integer)fileProps.get("RegexCheck");
            if (content != null && !"".equals(content.trim()) && linesinc > 0 ) {
			if (RegexCheck == 0)
			{
				AMLog.debug("matchContent.content  :"+content+" RegexCheck : "+RegexCheck);
				StringTokenizer st = new StringTokenizer(content,",");
				
				while(st.hasMoreTokens())
				{ 
					ccontent = st.nextToken();
					noOfContents++;
					
					if(lang.indexOf("en_US") !=-1)
					{
						contentline = "tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\"";
					}
					else
					{
						contentline = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\"";
					}	
					AMLog.debug("matchContent 111 contentline::"+contentline+" output.get(contentline)::"+output.get(contentline));
					if((Vector)output.get(contentline) != null){
							Vector data = (Vector)output.get(contentline);
							for(int z=0;z<data.size();z++){
							mulContent.add(data.get(z));
						}
					}
					if(lang.indexOf("en_US") !=-1)
					{
						contentmatch = "tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
					} 
					else
					{
						contentmatch = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+ccontent+"\" | wc -l|awk '{print $1}'";
					}
					AMLog.debug("matchContent 111 contentmatch ==> "+contentmatch +"   output.get(contentmatch) ==> "+output.get(contentmatch));
					
					if(output.get(contentmatch) != null)
					{
						Vector contentVector = (Vector)output.get(contentmatch);
						
						contentcount = contentVector.size() > 0 ? ((String)contentVector.lastElement()).trim(): "0";
						try
						{
							AMLog.debug("matchContent.noOfContents: "+noOfContents+"\t CC value :"+cc+"\t conmatched :"+conmatched);
							if((RuleType != null) && RuleType.equals("All"))
							{
								if(Integer.parseInt(contentcount) > 0)
								{
									if(cc >= 1)
									    conmatched += ","; 
									conmatched += ccontent;	
									cc++;
									flag = true;
								}
								else if(contentcount.indexOf("Permission denied") != -1){
									message = "Permission denied";
								}
								
								if(noOfContents != cc)
								{
									flag = false;
									break;
								}
							}
							else if((RuleType != null) && Integer.parseInt(RuleType)>=1)
							{
								if(Integer.parseInt(contentcount) > 0)
								{
									if(cc >= 1)
									    conmatched += ","; 
									conmatched += ccontent;			
									cc++;
								}
								else if(contentcount.indexOf("Permission denied") != -1){
									message = "Permission denied";
								}
								// Didn't break the loop, because if it contains second content, then it should tell both the contents are matching.
								if(cc >=Integer.parseInt(RuleType))
								{
									flag = true;
								}
								else
								{
									flag = false;
								}
							}
							AMLog.debug("matchContent ccontent :"+ccontent+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
						}catch(Exception nfe){
							message = " ";
							nfe.printStackTrace();
						}
					}
				}
				url = createData(mulContent, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
			}
			else
			{
				if(lang.indexOf("en_US") !=-1)
				{
					contentline = "tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\"";
				}
				else
				{
					contentline = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\"";
				}
				Vector mulContent1 = new Vector();
				
				AMLog.debug("matchContent 222 contentline::"+contentline+" output.get(contentline)::"+output.get(contentline));
				if((Vector)output.get(contentline) != null)
				{
					mulContent1 = (Vector)output.get(contentline);
					url = createData(mulContent1, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
				
					if(lang.indexOf("en_US") !=-1)
					{
						contentmatch = "tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
					}
					else
					{
						contentmatch = "export LANG="+lang+";tail -"+linesinc+" "+serverpath+" |grep -in \""+content+"\" | wc -l|awk '{print $1}'";
					}
					AMLog.debug("matchContent 222 contentmatch::"+contentmatch+" output.get(contmatch)::"+(Vector)output.get(contentmatch));
					if((Vector)output.get(contentmatch) != null)
					{
						try{
							Vector contentVector = (Vector)output.get(contentmatch);
							contentcount = contentVector.size() > 0 ? ((String)contentVector.lastElement()).trim(): "0";
						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}	
					AMLog.debug("matchContent 222 contentmatch::"+contentmatch+" contentcount::"+contentcount);
					try
					{
						
						if(Integer.parseInt(contentcount)>0)
						{
							flag = true;
							conmatched = content+"";
						}
						else if(contentcount.indexOf("Permission denied") != -1){
							message = "Permission denied";
						}
						else
						{
							flag = false;
						}
					}catch(Exception nfe){
						message = " ";
						nfe.printStackTrace();
					}
					AMLog.debug("matchContent ccontent :"+content+"\tcontentmatch :"+contentmatch+"\tRuleType :"+RuleType+"\tflag :"+flag);
					
				}
			}	
		}
		else
		{
		    if("Permission denied".indexOf(licount) != -1)
		    {
				message = "Permission denied";
		    }
		}
	} catch (Exception ex) {
            ex.printStackTrace();
	}   finally {
            if (flag) {
                message = "The content(s)  " + conmatched + " matched";
                toreturn.setProperty("message", message);
                toreturn.setProperty("url", url);
            } else 
                message = "content not matched";
        }
        return toreturn;
    }

    private Properties matchContentLocalServer(int linesinc, Properties fileProps,Hashtable output) {
		
		int cc=0;
		boolean flag = false;
		boolean conChkFlag = true;
		String url = "";
		String ccontent 	= null;
		String contentcount = null;
		String contentline = null;
		String contentmatch= null;
		String message = "";
		String conmatched = "";
		Properties toreturn = new Properties();
		
		int noOfContents=0;
		
		Process p4 = null;
		Process p5 = null;
		String countErrOutput = "0";
		Vector content_line = new Vector();
		String lineErrOutput = "0";
        
		try
		{
            int resourceid = (Integer)fileProps.get("resourceid");
            String displayName = (String)fileProps.get("displayName");
            String hostname = (String)fileProps.get("hostname");
            int FCheckType =(Integer) fileProps.get("FCheckType");
            String serverpath = (String)fileProps.get("serverpath");
            int linecnt =(Integer) fileProps.get("linecnt");
            String content = (String)fileProps.get("content");
            String RuleType = (String)fileProps.get("RuleType");
            int RegexCheck = (Integer)fileProps.get("RegexCheck");
            if (content != null && !"".equals(content.trim()) && linesinc > 0 )
				{
				 	if(RegexCheck == 0)
					{
						StringTokenizer st = new StringTokenizer(content,",");
						
						while(st.hasMoreTokens())
						{
							noOfContents++;
							ccontent = st.nextToken();
							
							try
							{
								// count the matching lines; path and content are passed as shell arguments
								contentmatch = "tail -"+linesinc+" $1 |grep -in \"$2\" | wc -l|awk '{print $1}'";
								String linescount[] = {"sh","-c",contentmatch,"sh",String.valueOf(serverpath),ccontent};
								p4 = Runtime.getRuntime().exec(linescount); 
								BufferedReader brcc = new BufferedReader(new InputStreamReader(p4.getErrorStream()));
								String errstr = null;
								countErrOutput = brcc.readLine();
								if( countErrOutput == null )
								{
									String countLine = null;
									BufferedReader br4 = new BufferedReader(new InputStreamReader(p4.getInputStream()));
									while((countLine = br4.readLine()) != null) 
									{
										contentcount = countLine.trim();
									}
									try
									{
										if((RuleType != null) && RuleType.equals("All"))
										{
											
											if(Integer.parseInt(contentcount)>0)
											{
												if(cc >= 1)
												    conmatched += ","; 
												conmatched += ccontent;			
												cc++;
												flag = true;
											}									
											if(noOfContents != cc)
											{
												flag = false;
												break;
											}
											
										}
										else if((RuleType != null) && (RuleType.equals("1") || RuleType.equals("2") || RuleType.equals("3") || RuleType.equals("4")))
										{
											if(Integer.parseInt(contentcount)>0)
											{
												if(cc >= 1)
												    conmatched += ","; 
												conmatched += ccontent;			
												cc++;
											}
											
											if(cc >=Integer.parseInt(RuleType))
											{
												flag = true;
											}
											else
											{
												flag = false;
											}
										}
									}catch(Exception e)
									{
										AMLog.debug("Problem in Content Match1");
										message = " ";
										e.printStackTrace();
									}
									br4.close();
								}
								else
								{ 
									AMLog.debug("ERROR while running grep.1 command " + countErrOutput );
									while( (errstr = brcc.readLine()) != null)
									{
										AMLog.debug("ERROR while running grep.1 command " + errstr );
									}
									message = "Problem with Content Matching";
								}
								brcc.close(); 
							}
							catch(Exception ce)
							{
								ce.printStackTrace();
							}
							p4.waitFor();
							p4.destroy(); 
							
							
							String lineText = "";
							String linecontent = "";
								
								try
								{
									// collect the matching lines
									contentline = "tail -"+linesinc+" $1 |grep -in \"$2\"";
									String countlines[] = {"sh","-c",contentline,"sh",String.valueOf(serverpath),ccontent};
									p5 = Runtime.getRuntime().exec(countlines); 
									BufferedReader brlc = new BufferedReader(new InputStreamReader(p5.getErrorStream()));
									String errstr = null;
									lineErrOutput = brlc.readLine();
									if( lineErrOutput == null )
									{
										BufferedReader br5 = new BufferedReader(new InputStreamReader(p5.getInputStream()));
										while((lineText = br5.readLine()) != null) 
										{
											linecontent = lineText.trim();
											content_line.add(linecontent);
										}
										br5.close();
									}
									else
									{
										AMLog.debug("ERROR while running grep.2 command " + lineErrOutput );
										while( (errstr = brlc.readLine()) != null)
										{
											AMLog.debug("ERROR while running grep.2 command " + errstr );
										}
										message = "Problem with Content Matching in finding the lines";
									}
									brlc.close(); 
								}
								catch(Exception ce)
								{
									ce.printStackTrace();
								}
								p5.waitFor();
								p5.destroy();
							
						}
						url = createData(content_line, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
					}
					else
					{			
						try
						{
							// count the matching lines; path and content are passed as shell arguments
							contentmatch = "tail -"+linesinc+" $1 |grep -in \"$2\" | wc -l|awk '{print $1}'";
							String linescount[] = {"sh","-c",contentmatch,"sh",String.valueOf(serverpath),content};
							p4 = Runtime.getRuntime().exec(linescount); 
							BufferedReader brcc = new BufferedReader(new InputStreamReader(p4.getErrorStream()));
							String errstr = null;
							countErrOutput = brcc.readLine();
							if( countErrOutput == null )
							{
								String countLine = null;
								BufferedReader br4 = new BufferedReader(new InputStreamReader(p4.getInputStream()));
								while((countLine = br4.readLine()) != null) 
								{
									contentcount = countLine.trim();
								}
								if(Integer.parseInt(contentcount)>0)
								{
									flag = true;
									conmatched = content+"";
								}
								else
								{
									flag = false;
								}
								br4.close();
							}
							else
							{ 
									AMLog.debug("ERROR while running grep.1 command " + countErrOutput );
									while( (errstr = brcc.readLine()) != null)
									{
										AMLog.debug("ERROR while running grep.1 command " + errstr );
									}
									message = "Problem with Content Matching";
							}
							brcc.close(); 
						}
						catch(Exception ce)
						{
							ce.printStackTrace();
						}
						p4.waitFor();
						p4.destroy(); 
						
						
						String lineText = "";
						String linecontent = "";
						
						try
						{
							// collect the matching lines
							contentline = "tail -"+linesinc+" $1 |grep -in \"$2\"";
							AMLog.debug("contentline :"+contentline);
							String countlines[] = {"sh","-c",contentline,"sh",String.valueOf(serverpath),content};
							p5 = Runtime.getRuntime().exec(countlines); 
							BufferedReader brlc = new BufferedReader(new InputStreamReader(p5.getErrorStream()));
							String errstr = null;
							lineErrOutput = brlc.readLine();
							if( lineErrOutput == null )
							{
								BufferedReader br5 = new BufferedReader(new InputStreamReader(p5.getInputStream()));
								while((lineText = br5.readLine()) != null) 
								{
									linecontent = lineText.trim();
									content_line.add(linecontent);
								}
								url = createData(content_line, displayName, hostname, content, FCheckType, serverpath,resourceid,6008,linecnt);
								br5.close();
							}
							else
							{
								AMLog.debug("The ouput for command" + contentline);
								AMLog.debug("ERROR while running grep.2 command " + lineErrOutput );
								while( (errstr = brlc.readLine()) != null)
								{
									AMLog.debug("ERROR while running grep.2 command " + errstr );
								}
								message = "Problem with Content Matching in finding the lines";
							}
							brlc.close(); 
						}
						catch(Exception ce)
						{
							ce.printStackTrace();
						}
						p5.waitFor();
						p5.destroy();
					}
				}
          
        } catch (Exception ex) {
            ex.printStackTrace();
	}   finally {
            if (flag) {
                message = "The content(s)  " + conmatched + " matched";
                toreturn.setProperty("message", message);
                toreturn.setProperty("url", url);
            } else {
                message = "content not matched";
            }
        }
        return toreturn;
    }

    public static void deleteResourcefromCache(int resourceId)
    {
        try {
            contentMatchCache.remove(resourceId);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void deleteResourcefromCache(String resourceId)
    {
        deleteResourcefromCache(Integer.parseInt(resourceId));
    }

   private void getOutputFailure(String failure, Hashtable filevalues) {
       try {
                AMLog.debug("Fail Failure Output:" + failure);
                filevalues.put("exit_code1", "4");
                if (failure.equals("Login Exception")) {
                    filevalues.put("contentcount", "Login Failure");
                } else if (failure.equals("Invalid Passphrase")) {
                    filevalues.put("contentcount", "am.webclient.discovery.host.invalid.passphrase.text");
                } else if (failure.equals("ConnectException")) {
                    filevalues.put("contentcount", "Connection Exception");
                } else {
                    filevalues.put("contentcount", "Session Problem");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
   }
}
