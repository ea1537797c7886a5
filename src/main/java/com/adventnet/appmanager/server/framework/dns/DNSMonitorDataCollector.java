/*
 * Checks and collects data for a DNS monitor by querying a chosen DNS server for records of a host
 * name with the dnsjava library. CheckAuthentication validates the configured timeout and stores
 * the target server, lookup name, record type and search settings in instance fields. It then runs
 * getRecords, which builds a Lookup against that server; setSearchPath derives the Lookup's search
 * path from those same fields. The outcome is reported back as authentication and error
 * properties. isAttributeExists maps a record type to the fields a search may name, and
 * searchAttribute compares one record's field value, while ongoing collection in callMain and
 * discovery are handed to external collectors through AgentUtil conversions.
 */
package com.adventnet.appmanager.server.framework.dns;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.dns.datacollection.DNSDataCollector;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Holds one check's settings in instance fields, so calls on the same instance overwrite each
 * other's values; setSearchPath reads targetAddress and lookupAddress from here rather than from
 * getRecords' parameters.
 */
public class DNSMonitorDataCollector implements CustomDCInf, DiscoveryInterface {
        String targetAddress;
        String lookupAddress;
        String recordType;
        String searchField;
        String searchValue="-";
        String searchValueStatus;
        boolean recordStatus;
	String availRecords;
	long tempStartTime, tempEndTime, responseTime, searchTime;
	StringBuffer dnsData;
	/**
	 * Kept after getRecords so CheckAuthentication can read getResult and getErrorString; it stays
	 * null until the first Lookup is built.
	 */
	Lookup dnsLookup = null;
        
        public Properties discover(Properties config){
            // Discovery is delegated entirely to the ping collector; its HashMap result is
            // converted to Properties by AgentUtil.
            HashMap discoveryResult = (new PingDataCollector()).discover(config);
    	    Properties toreturn  = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
    	    return toreturn;
        }
  
	/**
	 * Runs one data collection through the external DNS collector and returns its result as a
	 * string; any exception is printed and the empty string is returned.
	 */
	public String callMain(Properties props) {
	    String result = "";
            try {
                System.out.println("[DNS DC in APPSERVER ] ");
                	    Hashtable config = new Hashtable();
                config.putAll(props);
                
                if(config.containsKey("resourceid")){
                	// resourceid is also copied under mid as a string, e.g. resourceid 10001 gives
                	// mid "10001".
                	config.put("mid", ""+config.get("resourceid"));
                }
                
                config = AgentUtil.getInstance().getFormattedKeys(config);
                System.out.println("[DNS DC in APPSERVER ] Config :"+config);
                
                DataCollectorInterface dcinf = new DNSDataCollector();
                HashMap res = dcinf.startDatacollection(config);
                
                result = AgentUtil.getInstance().getResultString(res);
                           
                System.out.println("[DNS DC in APPSERVER ] Result :  "+result);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
                return  result;
	}

	/**
	 * Validates the settings by doing a real lookup and writes the outcome into props itself:
	 * authentication becomes passed or failed and error carries a message; the same props object
	 * is returned.
	 */
	public Properties CheckAuthentication(Properties props){
		
		if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | "+" props= "+props.toString());

		// Timeout is checked only when present and not blank; it is parsed untrimmed here, so
		// "-3", "abc" or " 10" all fail with the timeout message before any lookup is made.
		if ((props.getProperty("Timeout") != null) && (!props.getProperty("Timeout").trim().equals(""))) {
		        boolean isValidTimeout = true;
		        try {
		        	int timeOut = Integer.parseInt(props.getProperty("Timeout"));
		        	if (timeOut < 0)
		        		isValidTimeout = false;
		        } catch (Exception ex) {
		        	 isValidTimeout = false;
		        }
		        if (!isValidTimeout) {
		        	props.put("authentication","failed");
					String errMsg = FormatUtil.getString("am.webclient.hostdiscovery.alert.conftimeout");
					props.put("error",errMsg);
					return props;
		        	}
		        }
		
		// These fields must be set before getRecords runs, because setSearchPath reads
		// targetAddress and lookupAddress from them.
		targetAddress = (String) props.get("Target Address");
		lookupAddress = (String) props.get("Lookup Address");
		recordType = (String) props.get("Record Type");
		searchField = (String) props.get("Search Field");
		searchValue = (String) props.get("Search Value");
		String timeoutStr = null;
		// The default of 5 applies when Timeout is absent or blank; getRecords passes it to
		// SimpleResolver.setTimeout, whose int overload takes seconds.
		int timeOut = 5;
		searchValueStatus = "Failed";
		boolean attrStatus = false;
		
		try{		
			timeoutStr = (String) props.get("Timeout");
			String tempRecordType = "ANY";
			if(timeoutStr != null && !timeoutStr.trim().equals(""))
				timeOut = (Integer.parseInt(timeoutStr.trim())) ;
			// -None- in any case means no type was chosen, so the query asks for ANY; otherwise
			// the mnemonic is used as given.
			if(!"-None-".equalsIgnoreCase(recordType))
				tempRecordType = recordType;
			// Type.value turns the mnemonic into its numeric code, e.g. "MX" gives 15; an unknown
			// mnemonic gives -1, which makes the Lookup construction throw and ends in the generic
			// catch.
			Record[] records = getRecords(targetAddress, lookupAddress, Type.value(tempRecordType), timeOut);
			if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | "+"Trying with the recordtype="+recordType +" | Type.value(tempRecordType)="+Type.value(tempRecordType)+ " | records1= "+records);
			// Lookup.run returns null whenever the result is not successful, such as a timeout, a
			// nonexistent name or no records of that type; the lookup's error string is appended
			// to tell which.
			if (records == null) {
				StringBuilder errmsg = new StringBuilder();
				errmsg.append(FormatUtil.getString("am.dns.connection.error"));
		    		if(dnsLookup != null){
		    			errmsg.append(FormatUtil.getString("Error")).append(" : ").append(dnsLookup.getErrorString());
					}	
			    props.put("authentication","failed");
				props.put("error",errmsg.toString());
				if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | "+"Records is null |  errmsg= "+errmsg.toString());
				return props;
			} else {
				if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | "+"Records is not null |  Result= " + dnsLookup.getResult() +" | Error string : "+ dnsLookup.getErrorString());
				// Any non-null answer marks the check passed; the loop below can only change it to
				// failed.
				props.put("authentication","passed");
				if(!recordType.equals("-None-"))
				{
				    if(records !=null){
				    	if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | "+"Records is not null |  Result= " + dnsLookup.getResult() +" | Error string : "+ dnsLookup.getErrorString());
					// The attribute check depends only on recordType and searchField, so it gives
					// the same answer for every record; a failing check leaves authentication
					// failed with the encoded message.
					for(int i = 0; i < records.length; i++){
						Record rec = records[i];
					    	if(!searchField.equals("-None-"))
					    	{
						    	attrStatus = isAttributeExists(recordType, searchField);
						    	if(!attrStatus){
								// URLEncoder.encode(String) encodes with the platform default
								// charset before the message is stored.
								String msg = searchField + " " + FormatUtil.getString("am.dns.attribute.notavailable") + " " + recordType;
								props.put("authentication","failed");
								props.put("error",URLEncoder.encode(msg));
						    	}
						    
						    if(searchValueStatus.equals("Success"))
									{
										return props;
									}
				    		}
				    					}
				}
                                    else{
                                        // Builds a failure message naming the record type and the
                                        // URL-encoded lookup address, with the resolver's error
                                        // text when a Lookup exists.
                                        StringBuilder errmsg = new StringBuilder();
                                        errmsg.append(recordType ).append(" ").append(FormatUtil.getString("am.dns.recordtpe.notavailable")).append(" ").append(URLEncoder.encode(lookupAddress));
                                        if(dnsLookup != null){
                                                errmsg.append(FormatUtil.getString("Error")).append(" : ").append(dnsLookup.getErrorString());
                                            }	
                                    props.put("authentication","failed");
                                    props.put("error",errmsg.toString());
                                    if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.CheckAuthentication() | "+"Records is null |  errmsg= "+errmsg.toString());

                                    
									}
								}

						}		

			
		}catch(UnknownHostException uhe){
			    // SimpleResolver throws UnknownHostException when the target server name does not
			    // resolve; the unknown-host message gets the exception text appended.
			    AMLog.debug("DNSMonitorDataCollector.CheckAuthentication() | "+" UnknownHostException= " +uhe.getMessage());
			    uhe.printStackTrace();
			    props.put("authentication","failed");
				props.put("error",FormatUtil.getString("am.dns.unknownhost")  +uhe.getMessage());
		}catch (Exception exc) {
			    // Any other failure, including a bad record type, stores the exception's message
			    // as the error, which may be null.
			    AMLog.debug("DNSMonitorDataCollector.CheckAuthentication() | "+" Exception= " +exc.getMessage());
			    exc.printStackTrace();
			    props.put("authentication","failed");
			    props.put("error",exc.getMessage());
			  
		}
		
		return props;
	}
	
	/**
	 * Accepts Record Name for every record type, including types not listed; otherwise the field
	 * must be one that the type's branch names, e.g. MX with Priority gives true while MX with
	 * Port, or TXT with Target, gives false.
	 */
	public boolean isAttributeExists(String recType, String searchField){
		boolean attributeStatus = false;
		if(searchField.equals("Record Name")) attributeStatus = true;
		else if(recType.equals("A")){
			if(searchField.equals("Address")) attributeStatus = true;
		}
		else if(recType.equals("AAAA")){
			if(searchField.equals("Address")) attributeStatus = true;			
		}
		else if(recType.equals("MX")){
			if(searchField.equals("Additional Name") || searchField.equals("Target") || searchField.equals("Priority")) attributeStatus = true;
		}
		else if(recType.equals("NS")){
			if(searchField.equals("Additional Name") || searchField.equals("Target")) attributeStatus = true;
		}
		else if(recType.equals("SOA")){
			if(searchField.equals("Admin") || searchField.equals("Host")) attributeStatus = true;
		}
		else if(recType.equals("CNAME")){
			if(searchField.equals("Alias") || searchField.equals("Target")) attributeStatus = true;
		}
		else if(recType.equals("PTR")){
			if(searchField.equals("Target")) attributeStatus = true;			
		}
		else if(recType.equals("SRV")){
			if(searchField.equals("Additional Name") ||searchField.equals("Port") || searchField.equals("Target")) attributeStatus = true;
		}
		return attributeStatus;
	}
	
	public boolean searchAttribute(Record rec, String searchField, String searchValue){
		// Compares the trimmed searchValue with the record's field as text, exactly and
		// case-sensitively; Record Name is tested first for any record type, and a field the
		// record type lacks gives false.
		boolean searchValueStatus = false;
		
		String tempstr = "";
		if(searchField.equals("Record Name")){
			// Names are compared in toString form, which for absolute names ends in a dot, so
			// "mail.example.com" does not match "mail.example.com.".
			tempstr = (rec.getName()).toString();
			tempstr = tempstr.toString();
			if(searchValue.trim().equals(tempstr))
				searchValueStatus = true;
		}
		else if(rec instanceof ARecord)
		{
			// For A and AAAA records every field other than Record Name compares the address,
			// without checking that the field is Address.
			ARecord aRec = (ARecord) rec;
			tempstr = aRec.getAddress().getHostAddress();
			if(searchValue.trim().equals(tempstr))
				searchValueStatus = true;
		}
		else if(rec instanceof AAAARecord){
			AAAARecord aaaaRec = (AAAARecord) rec;
			// Java writes IPv6 addresses uncompressed, e.g. 2001:db8:0:0:0:0:0:1, so a search
			// value of 2001:db8::1 does not match.
			tempstr = aaaaRec.getAddress().getHostAddress();
			if(searchValue.trim().equals(tempstr))
				searchValueStatus = true;
		}
		else if(rec instanceof MXRecord){
			MXRecord mxRec = (MXRecord) rec;
			if(searchField.equals("Additional Name")){
				tempstr = mxRec.getAdditionalName().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
			else if(searchField.equals("Target")){
				tempstr = mxRec.getTarget().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
			else if(searchField.equals("Priority")){
				// Priority is compared as a decimal string, so "10" matches but "010" does not.
				tempstr = String.valueOf(mxRec.getPriority());
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
		}
		else if(rec instanceof NSRecord){
			NSRecord nsRec = (NSRecord) rec;
			if(searchField.equals("Additional Name")){
				tempstr = nsRec.getAdditionalName().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
			else if(searchField.equals("Target")){
				tempstr = nsRec.getTarget().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
		}
		else if(rec instanceof SOARecord){
			SOARecord soaRec = (SOARecord) rec;
			if(searchField.equals("Admin")){
				tempstr = soaRec.getAdmin().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
			else if(searchField.equals("Host")){
				tempstr = soaRec.getHost().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
		}
		else if(rec instanceof CNAMERecord){
			CNAMERecord cnameRec = (CNAMERecord) rec;
			if(searchField.equals("Alias")){
				tempstr = cnameRec.getAlias().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
			else if(searchField.equals("Target")){
				tempstr = cnameRec.getTarget().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
		}
		else if(rec instanceof PTRRecord){
			PTRRecord ptrRec = (PTRRecord) rec;
			if(searchField.equals("Target")){
				tempstr = ptrRec.getTarget().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
		}
		else if(rec instanceof SRVRecord){
			SRVRecord srvRec = (SRVRecord) rec;
			if(searchField.equals("Additional Name")){
				tempstr = srvRec.getAdditionalName().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
			// SRV uses separate ifs rather than else-if, but the field names differ, so at most
			// one test can match.
			if(searchField.equals("Port")){
				tempstr = String .valueOf(srvRec.getPort());
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
			if(searchField.equals("Target")){
				tempstr = srvRec.getTarget().toString();
				if(searchValue.trim().equals(tempstr))
					searchValueStatus = true;
			}
		}
		return searchValueStatus;
	}
		
	/**
	 * Queries the given server directly for lookupAddress; run() returns the answer records or
	 * null, and the Lookup is kept in dnsLookup for its error details.
	 */
	public Record[] getRecords(String targetAddress, String lookupAddress,	int recordType, int dnsTimeOut) throws Exception {
		if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.getRecords() | "+" targetAddress= " +targetAddress+" | lookupAddress="+lookupAddress+ " | recordType="+recordType+" | dnsTimeOut="+dnsTimeOut);
		SimpleResolver resolver = new SimpleResolver(targetAddress);
		resolver.setTimeout(dnsTimeOut);
		dnsLookup = new Lookup(lookupAddress, recordType);
		dnsLookup.setResolver(resolver);
		// A null cache gives this lookup a fresh private cache, so each check asks the server
		// instead of reusing answers from the shared default cache.
		dnsLookup.setCache(null);
		// The search path is set on dnsLookup only, leaving the static default of other Lookups
		// untouched.
		setSearchPath(dnsLookup);
		Record[] records = dnsLookup.run();
		return records;
	}
	
	// Sets the search path of the given lookup to the domains of the target and lookup hosts.
	private void setSearchPath(Lookup lookup){
    	// Domains come from reverse-resolving every address of both hosts through the system
    	// resolver: canonical name ns1.example.com gives example.com, and a name without a dot is
    	// added whole because indexOf returns -1; duplicates are kept.
    	ArrayList<String> searchPathList = new ArrayList<>();
    	try{
        	// If the target cannot be resolved at all, the outer catch ends the method, so the
        	// lookup host is never tried and the search path stays unchanged.
        	InetAddress[] inetAddressArray = InetAddress.getAllByName( this.targetAddress );
            for(int i=0;i<inetAddressArray.length;i++ )
            {
            	// A failure on one address is printed and skipped, so the remaining addresses
            	// still contribute.
            	try{
            		String canName = inetAddressArray[i].getCanonicalHostName();
            		if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.setSearchPath() canName is " + canName + " for targetAddress "+targetAddress + " and lookupAddress "+lookupAddress);
            		// A canonical name equal to the literal address means no reverse name was
            		// found, so nothing is added for that address.
            		if(!canName.equals(inetAddressArray[i].getHostAddress()))
            			searchPathList.add(canName.substring(canName.indexOf(".")+1));
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
            
            inetAddressArray = InetAddress.getAllByName( this.lookupAddress );
            for(int i=0;i<inetAddressArray.length;i++ )
            {
            	try{
                	String canName = inetAddressArray[i].getCanonicalHostName();
                	if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.setSearchPath() canName is " + canName + " for targetAddress "+targetAddress + " and lookupAddress "+lookupAddress);
                	if(!canName.equals(inetAddressArray[i].getHostAddress()))
                		searchPathList.add(canName.substring(canName.indexOf(".")+1));
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
            
            if(AMLog.getLogLevel() == 4) AMLog.info("DNSMonitorDataCollector.setSearchPath() searchPathList :: "+searchPathList);
            
            // With no domains found the Lookup keeps its default search path; either way the
            // search path only applies to relative names, i.e. lookup names without a trailing
            // dot.
            if(!searchPathList.isEmpty()){
        		String searchPath[] = searchPathList.toArray(new String[0]);
        		lookup.setSearchPath(searchPath);
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
}
