/*
 * Collects monitoring data for one Hyper-V virtual machine over WMI and returns it as
 * newline-separated key=value lines. callMain first checks the host credentials. It then reads the
 * VM's resource name from AM_ManagedObject as its guid and queries MSVM_ComputerSystem with that
 * guid to learn the VM's name and state. Only if the VM is not turned off, suspended or paused
 * does it go on to collect virtual processor, CPU and memory data. The instance fields guid,
 * vmName, availablity and resid carry state between these steps, so getVMDetails must run before
 * the CPU and memory methods, which filter by vmName.
 */
package com.calvodex.appmanager.vservers.hyperv;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HyperVirtualMachineDataCollector implements CustomDCInf, DiscoveryInterface {
    
    /**
     * Shared WMI client used for the VM state, memory and CPU queries.
     */
    WMIDataCollector wl = new WMIDataCollector();
    /**
     * Used only for its getValuesForList helper, which turns the virtual processor query into
     * output lines.
     */
    HyperVHostDataCollector hl=new HyperVHostDataCollector();
    /**
     * VM identifier placed in the MSVM_ComputerSystem and Msvm_Memory queries;
     * getDisplayNameResourceName, getVMDetails, getGuid and callMain all overwrite it.
     */
    String guid="";
    /**
     * VM name from the ElementName returned by getVMDetails; the hypervisor counter queries filter
     * on it, and it becomes the CPU script command.
     */
    String vmName="";
    /**
     * "0" means the VM is reachable and running; within this class only getVMDetails changes it,
     * to "1".
     */
    String availablity="0";
    /**
     * Resource id of the VM, used to fetch previously stored counter values for the per-second
     * rates.
     */
    int resid;
    int typeid;
    HyperVUtil util = new HyperVUtil();
    public static void main(String args[]) {
        Properties props = new Properties();
        props.setProperty("HostName",args[0]);
        props.setProperty("UserName",args[1]);
        props.setProperty("Password",args[2]);
        props.setProperty("resourceid", "10000051");
        new HyperVirtualMachineDataCollector();
    }
    public String callMain(Properties props) {
        
        AMLog.debug("Inside VM Call Main");
        int scriptid=-1;
        String displayName="";
        long dcStartTime = System.currentTimeMillis();
        StringBuffer toReturn = new StringBuffer();
        Properties authProps = CheckAuthentication(props);
        // On a failed credential check, only error lines are returned, and no VM data is
        // collected.
        if(authProps.getProperty("authentication")!=null && authProps.getProperty("authentication").equalsIgnoreCase("failed")){

            toReturn.append("script_availability="+authProps.getProperty("availablity")+"\n");  
            toReturn.append("script_message="+authProps.getProperty("error")+"\n");

            toReturn.append("script_code=error\n");
            toReturn.append("custom_dc_error_message="+authProps.getProperty("error")+"\n");
            toReturn.append("custom_dc_error_code=error\n");
            // A script timeout is reported as an error but does not mark the health as failed.
            if(!authProps.getProperty("error").contains("Script execution time was exceeded"))
            {
            	toReturn.append("script_health=1").append("\n");
            	toReturn.append("script_health_message=").append(authProps.getProperty("error")).append("\n");

            }
            return toReturn.toString();
        }
        
        // This lookup must come before getVMDetails, because it loads guid from RESOURCENAME and
        // that query filters on guid.
        try{
            String vmresID = props.getProperty("resourceid");
            resid=Integer.parseInt(vmresID);
            AMLog.debug(" HyperVMDataCollector :  vmresID ====================> "+vmresID);
            typeid=NewMonitorUtil.getBaseId("HyperVVirtualMachine");
            Properties displayProps=getDisplayNameResourceName(vmresID);
            displayName=displayProps.getProperty("displayname");
            guid=displayProps.getProperty("resourcename");
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // Besides building the state lines, this sets vmName and may switch availablity to
            // "1".
            StringBuffer VMDetails = getVMDetails(props);
            toReturn.append(VMDetails+"\n");
            toReturn.append("script_availability="+availablity+"\n");
        }catch(Exception e){
            e.printStackTrace();
        }
        // CPU, processor-count and memory data are gathered only while the VM is running; for an
        // off, suspended or paused VM, the output ends after the state lines.
        if(availablity.equals("0")){
            try{
                HashMap VMDetails = getHyperVVMDetails(props);
                String NoOfVps = (String)VMDetails.get("toappend");
                toReturn.append(NoOfVps+"\n");
            }catch(Exception e){
                e.printStackTrace();
            }
            // getHyperVMemoryDetails parses dcStartTime to compute per-second rates, so it has to
            // be set before that call.
            props.setProperty("dcStartTime", "" + dcStartTime);
            String vmresID = props.getProperty("resourceid");
            resid=Integer.parseInt(vmresID);
            AMLog.debug(" HyperVMDataCollector :  vmresID ====================> "+vmresID);
            typeid=NewMonitorUtil.getBaseId("HyperVVirtualMachine");
            Properties displayProps=getDisplayNameResourceName(vmresID);
            displayName=displayProps.getProperty("displayname");
            guid=displayProps.getProperty("resourcename");

            // With no command, getVMCPUData cannot build its command table; its catch below then
            // skips the CPUUtilization line.
            if(vmName!=null){
                // Writes the name reported by WMI back to the stored display name and uses it as
                // the CPU script's command.
                vmName = editDisplayName(vmresID);
                props.setProperty("command",vmName);
            }else{
                props.remove("command");
            }
            try{
                String CpuDetails = getVMCPUData(props);
                toReturn.append(CpuDetails+"\n");
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                HashMap MemoryDetails=getHyperVMemoryDetails(props);
                String Memory=(String)MemoryDetails.get("toappend");
                toReturn.append(Memory);
            }catch(Exception e){
                e.printStackTrace();
            }
            toReturn.append("");
        }
        
        return toReturn.toString();
    }

   /**
    * Looks up a stored guid in three steps: the script id of the 'VM Details' table, then that
    * table's latest row whose VALUE equals VMName, then attribute 9586 of that row. If a step
    * finds nothing, scriptid stays -1 or rowid stays 0, and guid keeps its previous value.
    */
   public HashMap getGuid(Properties props){
       int scriptid = -1;
       String vmName=props.getProperty("VMName");
       AMConnectionPool aDBPool = new AMConnectionPool();
           String moQuery1="select SCRIPTID from AM_SCRIPT_TABLES where TABLENAME='VM Details'";
           ResultSet rs1 = null;
           try{
                rs1 = AMConnectionPool.executeQueryStmt(moQuery1);
                if(rs1.next()){
                    scriptid = rs1.getInt("SCRIPTID");
                }
           }catch(Exception ee){
               ee.printStackTrace();
           }
           finally{
                AMConnectionPool.closeStatement(rs1);
           }
          //getting the ROWID of the latest data collected
          int rowid=0;
          // Single quotes are doubled for SQL, so a name such as a'b is matched as 'a''b';
          // ordering by COLLECTIONTIME desc with limit 1 picks the newest row.
          String moQuery2="select ROWID FROM  am_cam_columnar_data_"+scriptid+" where VALUE='"+(vmName==null?null:vmName.replace("'","''"))+"' order by COLLECTIONTIME desc limit 1";
          ResultSet rs2=null;
          try{
                rs2 = AMConnectionPool.executeQueryStmt(moQuery2);
                if(rs2.next()){
                    rowid = rs2.getInt("ROWID");
                }
          }
          catch(Exception exc){
              exc.printStackTrace();
          }
        finally{
            AMConnectionPool.closeStatement(rs2);
        }
        String moQuery3="select VALUE FROM  am_cam_columnar_data_"+scriptid+" WHERE ROWID="+rowid+" and ATTRIBUTEID=9586  order by COLLECTIONTIME desc ";
        DBQueryUtil.getTopNValues(moQuery3,1);
        ResultSet rs3 = null;
        try{
            rs3 = AMConnectionPool.executeQueryStmt(moQuery3);
            if(rs3.next()){
                guid=rs3.getString("VALUE");
            }
             
        }catch(Exception ee){
            ee.printStackTrace();
        }
        finally{
            AMConnectionPool.closeStatement(rs3);
        }
        HashMap guidMap = new HashMap();
        // The result is a single "Guid=..." line under the key toappend, matching the other
        // helpers.
        guidMap.put("toappend", ("Guid="+guid)+"\n");
       return guidMap;
   }

	/**
	 * Builds the memory lines from three WMI sources: the configured size from Msvm_Memory,
	 * hypervisor partition counters matched by vmName, and VID partition counters. The result is
	 * stored under toappend; any exception leaves the map empty.
	 */
	public HashMap getHyperVMemoryDetails(Properties props) {
		HashMap toReturn = new HashMap();
		StringBuffer MemoryDetails = new StringBuffer();
		try {
			String Hostname = props.getProperty("HostName");
			String Username = props.getProperty("UserName");
			String Password = props.getProperty("Password");
			String version = props.getProperty("Version");
			String namespace = "Root\\virtualization";
			// Version 2012 and 2016 hosts use the v2 virtualization namespace; any other or
			// missing version uses the older one.
			if(version != null && (version.equals("2012") || version.equals("2016"))){
				namespace = "Root\\virtualization\\v2";
			}
			double Value1GGPApages = 0;
			double Value2MGPApages = 0;
			double Value4KGPApages = 0;
			double DepositedPages = 0;
			double VirtualTLBPages = 0;
			
			// Requires dcStartTime, which callMain sets; if it is absent, the parse throws and the
			// method returns an empty map.
			long DataCollectionTime = Long.parseLong(props.getProperty("dcStartTime"));
			String AddressSpaces = "-";
			String GPAPages = "-";
			String PhysicalPagesAllocated = "-";
			String PreferredNUMANodeIndex = "-";
			String RemotePhysicalPages = "-";
			double GPASpaceModificationsPersec_rw = 0;
			String RecommendedVirtualTLBSize = "-";
			double VirtualTLBFlushEntiresPersec_rw = 0;
			
			String wmiquery = "namespace select NumberOfBlocks,BlockSize from Msvm_Memory where Name ='"+guid+"'  ";
			String filename = "wmiget.vbs";
			// Stays -1 when the Msvm_Memory query or its parsing fails, and is reported that way.
			double MaxMemory = -1;
			
			try{
				Vector args = new Vector();
				args.add(namespace);
				Properties output = wl.getData(Hostname, Username, Password,wmiquery,args, filename,true);
				double numberOfBlocks = Double.parseDouble(output.getProperty("NumberOfBlocks"));
				double BlockSize = Double.parseDouble(output.getProperty("BlockSize"));
				// Divides blocks times block size by 1024 twice; for example, 4096 blocks of
				// 524288 give 2147483648 / 1048576 = 2048.
				MaxMemory = ((numberOfBlocks * BlockSize)/1024)/1024;
			}catch(Exception e){
				e.printStackTrace();
			}
			String MaxMemoryallocated = "MaxMemory="+MaxMemory+"\n";
			MemoryDetails.append(MaxMemoryallocated);
			
			// The partition instance name is matched as the VM name followed by a colon and
			// anything after it; wqlEscape keeps quotes in the name from ending the literal.
			wmiquery = "select  GPASpaceModificationsPersec,VirtualTLBFlushEntiresPersec,AddressSpaces,GPAPages,GPASpaceModificationsPersec,RecommendedVirtualTLBSize,VirtualTLBFlushEntiresPersec,VirtualTLBPages,Value1GGPApages,Value2MGPApages,Value4KGPApages,DepositedPages from Win32_PerfRawData_HvStats_HyperVHypervisorPartition where name like '"+wqlEscape(vmName)+":%'";
			
			Properties output1 = wl.getData(Hostname, Username, Password,wmiquery,new Vector(), filename,true);
			try{
				// Counters missing from the output keep their defaults: 0 for numbers and "-" for
				// text.
				if(output1.getProperty("Value1GGPApages")!=null){
					Value1GGPApages = Double.parseDouble(output1.getProperty("Value1GGPApages"));
				}
				if(output1.getProperty("Value2MGPApages")!=null){
					Value2MGPApages = Double.parseDouble(output1.getProperty("Value2MGPApages"));
				}
				if(output1.getProperty("Value4KGPApages")!=null){
					Value4KGPApages = Double.parseDouble(output1.getProperty("Value4KGPApages"));
				}
				if(output1.getProperty("DepositedPages")!=null){
					DepositedPages = Double.parseDouble(output1.getProperty("DepositedPages"));
				}
				if(output1.getProperty("AddressSpaces")!=null){
					AddressSpaces = output1.getProperty("AddressSpaces");
				}
				if(output1.getProperty("GPAPages")!=null){
					GPAPages = output1.getProperty("GPAPages");
				}
				if(output1.getProperty("RecommendedVirtualTLBSize")!=null){
					RecommendedVirtualTLBSize = output1.getProperty("RecommendedVirtualTLBSize");
				}
				if(output1.getProperty("VirtualTLBPages")!=null){
					VirtualTLBPages = Double.parseDouble(output1.getProperty("VirtualTLBPages"));
				}
				if(output1.getProperty("GPASpaceModificationsPersec")!=null){
					GPASpaceModificationsPersec_rw = Double.parseDouble(output1.getProperty("GPASpaceModificationsPersec"));;
				}
				if(output1.getProperty("VirtualTLBFlushEntiresPersec")!=null){
					VirtualTLBFlushEntiresPersec_rw = Double.parseDouble(output1.getProperty("VirtualTLBFlushEntiresPersec"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Used memory in MB from the 1G, 2M and 4K page counts
			double Memused = 0;
			// 1G pages count 1024 MB each, 2M pages count 2 MB each, and 4K and deposited pages
			// count 1 MB per 256; for example, 2, 100 and 25600 (with 0 deposited) give 2048 + 200
			// + 100 = 2348.
			Memused = Math.round((Value1GGPApages*1024)+(Value2MGPApages*2)+((Value4KGPApages+DepositedPages)/(256)));
			String MemoryUsed = "MemoryUsed="+Memused+"\n";
			MemoryDetails.append(MemoryUsed);
			MemoryDetails.append("DepositedPages="+DepositedPages+"\n");
			MemoryDetails.append("AddressSpaces="+AddressSpaces+"\n");
			MemoryDetails.append("GPAPages="+GPAPages+"\n");
			MemoryDetails.append("RecommendedVirtualTLBSize="+RecommendedVirtualTLBSize+"\n");
			MemoryDetails.append("VirtualTLBPages="+VirtualTLBPages+"\n");
			MemoryDetails.append("GPASpaceModificationsPersec_rw="+GPASpaceModificationsPersec_rw+"\n");
			
			//GPASpaceModificationsPersec
			Properties GPAProps = util.givePreviousValues(4227 , "HyperVVirtualMachine",resid );
			long PreviousDCTime = Long.parseLong(GPAProps.getProperty("collectiontime"));
			long timeinterval = (DataCollectionTime-PreviousDCTime)/1000;
			double GPASpaceModificationsPersec = util.calculatePerformattedValues(GPAProps, ""+GPASpaceModificationsPersec_rw, DataCollectionTime);
			MemoryDetails.append("GPASpaceModificationsPersec="+GPASpaceModificationsPersec+"\n");
			
			// VirtualTLBFlushEntiresPersec
			MemoryDetails.append("VirtualTLBFlushEntiresPersec_rw="+VirtualTLBFlushEntiresPersec_rw+"\n");
			Properties MemProps = util.givePreviousValues(4228 , "HyperVVirtualMachine",resid );
			double VirtualTLBFlushEntiresPersec = util.calculatePerformattedValues(MemProps, ""+VirtualTLBFlushEntiresPersec_rw, DataCollectionTime);
			// A negative computed rate is shown as "-" instead of a number.
			if(VirtualTLBFlushEntiresPersec <0){
				MemoryDetails.append("VirtualTLBFlushEntiresPersec=-\n");
			}else{
				MemoryDetails.append("VirtualTLBFlushEntiresPersec="+VirtualTLBFlushEntiresPersec+"\n");
			}
			
			wmiquery = "select PhysicalPagesAllocated,PreferredNUMANodeIndex,RemotePhysicalPages from Win32_PerfRawData_VidPerfProvider_HyperVVMVidPartition where name = '"+wqlEscape(vmName)+"'";
			Properties output2 = wl.getData(Hostname, Username, Password,wmiquery,new Vector(), filename,true);
			// Each VID partition value is appended only if WMI returned it; otherwise its line is
			// left out.
			if(output2.getProperty("PhysicalPagesAllocated")!=null){
				PhysicalPagesAllocated = output2.getProperty("PhysicalPagesAllocated");
				MemoryDetails.append("PhysicalPagesAllocated="+PhysicalPagesAllocated+"\n");
			}
			if(output2.getProperty("PreferredNUMANodeIndex")!=null){
				PreferredNUMANodeIndex = output2.getProperty("PreferredNUMANodeIndex");
				MemoryDetails.append("PreferredNUMANodeIndex="+PreferredNUMANodeIndex+"\n");
			}
			if(output2.getProperty("RemotePhysicalPages")!=null){
				RemotePhysicalPages = output2.getProperty("RemotePhysicalPages");
				MemoryDetails.append("RemotePhysicalPages="+RemotePhysicalPages+"\n");
			}
			toReturn.put("toappend", MemoryDetails.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
   }

   
   public HashMap getHyperVVMDetails(Properties props){
       Hashtable attributes=new Hashtable();
       attributes.put("VirtualProcessors", "NumofVPs");
             
       // Reads the virtual processor count from the same hypervisor partition class, matched by
       // the "name:" prefix.
       String query="select VirtualProcessors from Win32_PerfRawData_HvStats_HyperVHypervisorPartition where name like '"+wqlEscape(vmName)+":%'";
       
       WMIDataCollector coll=new WMIDataCollector();
       // The attribute table renames VirtualProcessors to NumofVPs in the output; callMain reads
       // the resulting lines from the toappend key.
       HashMap HyperVMDetail=hl.getValuesForList(query,props,attributes,"wmiget.vbs");        
       return HyperVMDetail;
   }

    /**
     * Checks whether the credentials in the specified properties can be used to connect to the host.
     * <br>Format of the properties:<br>
     * <b>HostName, UserName, Password</b>
     * @param config Properties that is used as a parameter.
     * @return Properties the status of the credentials, as returned by CheckAuthentication.
     */
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);      
       return toreturn;
    }

    /**
     * Method that parses the input properties and determines if the credentials stored in it can be used 
     * to connect to the specified host.
     * <br>The properties will have plain text credentials stored in them.
     * <br>Format of the properties:<br>
     * <b>HostName, UserName, Password</b>
     * @param props Properties that is used as a parameter.
     * @return Properties the status of the credentials from the host specified via properties.
     */
    public Properties CheckAuthentication(Properties props) {
        
        Properties authresult = new Properties();

        // Defaults to passed; an exception during the check also leaves it passed.
        String availmess ="Authentication Passed";
        String authentication = "passed";
        try{
            String host = props.getProperty("HostName");
            String username=props.getProperty("UserName");
            String password=props.getProperty("Password");
            String wmiquery="select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
            WMIDataCollector wl=new WMIDataCollector();
            Properties output=wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
            // An unavailable RPC server gets one retry after a one-second pause before the result
            // is judged.
            if(output.get("ErrorMsg") != null && ((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1){
                Thread.sleep(1000);
                output=new Properties();
                output=wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
                AMLog.debug("HyperVirtualMachineDataCollector::CheckAuthentication::host="+host+"::Retried once for RPC Server available error. Retried output="+output);
            }
            // Any ErrorMsg fails the check; RPC errors set availability to 1, access denied and
            // timeouts set it to 0, and other messages set no availability at all.
            if(output.get("ErrorMsg") != null){
                authentication = "failed";
                if(((String)output.get("ErrorMsg")).indexOf("The RPC server is unavailable")!=-1){
                    // The RPC and access-denied cases swap the raw message for localized text,
                    // while the other cases keep the WMI message as is.
                    availmess =FormatUtil.getString("am.webclient.ActiveDirectory.rpcerror.text");
                    authresult.setProperty("availablity", "1");
                }else if(((String)output.get("ErrorMsg")).indexOf("Access is denied")!=-1){
                    availmess=FormatUtil.getString("am.webclient.hyperv.accessdenied.text");
                    authresult.setProperty("availablity", "0");
                }else if(((String)output.get("ErrorMsg")).indexOf("Script execution time was exceeded")!=-1){
                      availmess =(String)output.get("ErrorMsg") ;
                      authresult.setProperty("availablity", "0");
                      }
                else{
                    availmess =(String)output.get("ErrorMsg") ;
                }
            }
            
        }catch(Exception ex){ex.printStackTrace();}
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        return authresult;
    }

/**
 * Runs the hypervvmcpu.vbs script with the VM name as its only command and turns the script's
 * output into a CPUUtilization line.
 */
public String getVMCPUData(Properties props){
     String Hostname = props.getProperty("HostName");
     String Username = props.getProperty("UserName");
     String Password = props.getProperty("Password");
     String Command = props.getProperty("command");
     Hashtable services = new Hashtable();
     services.put(Command, "1");
     // The script file name is written into props, so later readers of props see it.
     props.setProperty("scriptfile", "hypervvmcpu.vbs");
     Hashtable runningservices = wl.executeCommands(Hostname, Username, Password, services, new Vector(), props.getProperty("scriptfile"));
     Vector OutputVector  = (Vector)runningservices.get(Command);

    // Uses the third output entry and keeps the last '='-separated token; for example, "Load=12"
    // yields "CPUUtilization=12". If there are no tokens, "-" is returned without a key.
    StringTokenizer st = new StringTokenizer((String)OutputVector.get(2),"=");
    String CpuUtilization = "-";
    while(st.hasMoreElements()){
         CpuUtilization = "CPUUtilization="+st.nextToken()+"\n";
         AMLog.debug(Hostname+"cpuutil=="+CpuUtilization);
    }
     return CpuUtilization;
    }

    /**
     * Reads DISPLAYNAME and RESOURCENAME for the resource id, storing each as "-" when null; a
     * found RESOURCENAME is also copied into the guid field.
     */
    public Properties getDisplayNameResourceName(String vmresID){
        Properties editDisplay=new Properties();
        try{
           AMConnectionPool aDBPool = AMConnectionPool.getInstance();
           String moQuery="select DISPLAYNAME,RESOURCENAME from AM_ManagedObject where RESOURCEID="+vmresID;
           String vmNamestr="";
           ResultSet rs=null;
           try{
               rs=AMConnectionPool.executeQueryStmt(moQuery);
               if(rs.next()){
                   vmNamestr=rs.getString("DISPLAYNAME");
                   if(rs.getString("RESOURCENAME")!=null){
                      guid=rs.getString("RESOURCENAME");
                      editDisplay.setProperty("resourcename", guid);
                   }else{
                   editDisplay.setProperty("resourcename", "-");
                   }
                   if(rs.getString("DISPLAYNAME")!=null){
                      // Stored under the key displayName.
                      editDisplay.setProperty("displayName", vmNamestr);
                   }else{
                      editDisplay.setProperty("displayName", "-");
                   }
                   
               }

           }catch(Exception ee){
               ee.printStackTrace();
               // On a query error, it falls back to the current guid and whatever display name had
               // already been read.
               editDisplay.setProperty("resourcename", guid);
                editDisplay.setProperty("displayName", vmNamestr);
           }finally{
               AMConnectionPool.closeStatement(rs);
           }
       
       }catch(Exception e){
           e.printStackTrace();
       }
       return editDisplay;
   }

    /**
     * Overwrites the stored DISPLAYNAME with the current vmName, doubling single quotes, and
     * returns vmName unchanged; update errors are only printed.
     */
    public String editDisplayName(String vmresID){
        try{
           AMConnectionPool aDBPool = AMConnectionPool.getInstance();
           String query="update AM_ManagedObject set DISPLAYNAME='"+(vmName==null?null:vmName.replace("'","''"))+"' where RESOURCEID="+vmresID;
           try{
               AMConnectionPool.executeUpdateStmt(query);
           }catch(Exception e){e.printStackTrace();}

       }catch(Exception e){e.printStackTrace();}
       return vmName;
   }

   /**
    * Queries MSVM_ComputerSystem by guid and emits the response time, name, health, state and guid
    * lines. As side effects, it sets vmName and guid and may mark the VM unavailable.
    */
   public StringBuffer getVMDetails(Properties props){

        StringBuffer VMDetails = new StringBuffer();
        String filename = "wmiget.vbs";
        String Hostname = props.getProperty("HostName");
        String Username = props.getProperty("UserName");
        String Password = props.getProperty("Password");
        String version = props.getProperty("Version");
        String namespace = "Root\\virtualization";
        if(version != null && (version.equals("2012") || version.equals("2016"))){
          namespace = "Root\\virtualization\\v2";
        }
        Vector args = new Vector();
        args.add(namespace);
        
        String wmiquery = "namespace select ElementName,Caption,Description,EnabledState,HealthState from MSVM_ComputerSystem where  Name='"+guid+"'";
        // Writes the script and query into props, replacing any earlier command value.
        props.setProperty("scriptfile", filename);
        props.setProperty("command", wmiquery);
        long initTime=System.currentTimeMillis();
        Properties output = wl.getData(Hostname, Username, Password,wmiquery,args, filename,true);
        // The response time covers only this one WMI call.
        long respTime = System.currentTimeMillis()-initTime;
        VMDetails.append("script_responsetime="+respTime+"\n");
        // With no output, only the response time line is returned, and vmName and guid keep their
        // earlier values.
        if(output!=null){
            String VMDisplayName = output.getProperty("ElementName");
            vmName=VMDisplayName;
            String HealthState = util.returnHealthState(output.getProperty("HealthState"));
            String EnabledState = util.returnHealthState(output.getProperty("EnabledState"));
            // Turned Off, Suspended and Paused make the VM unavailable and add a localized message
            // naming the VM and its state; callMain then skips the detailed collection.
            if(EnabledState.equalsIgnoreCase("Turned Off") || EnabledState.equalsIgnoreCase("Suspended") || EnabledState.equalsIgnoreCase("Paused")){
            	availablity = "1";
            	VMDetails.append("script_message="+FormatUtil.getString("am.webclient.hyperv.enalestate.text",new String[]{vmName,EnabledState})+"\n");
            }
            // guid is replaced by the Name property of the output, so later queries use the value
            // WMI returned.
            String guidstr  = output.getProperty("Name");
            guid=guidstr;
            VMDetails.append("VMName="+VMDisplayName+"\n");
            VMDetails.append("VMHealth="+HealthState+"\n");
            VMDetails.append("VMState="+EnabledState+"\n");
            VMDetails.append("Guid="+guidstr+"\n");           
       }
       return VMDetails;
   }

   /**
    * Escapes a value for a single-quoted WQL literal: backslashes are doubled first, and then
    * quotes are prefixed, so the added backslashes are not doubled again; for example, a'b\c
    * becomes a\'b\\c. Null passes through as null.
    */
   private String wqlEscape(String s){
       return s==null?null:s.replace("\\","\\\\").replace("'","\\'");
   }
  
}
