/*
 * Gathers an Azure virtual machine's configuration details plus its disk and guest OS metrics.
 * getConfTabMetrics fills a Hashtable of string attributes, adding each optional network, IP and
 * image value only when it can be read and is non-null. getTableMetrics writes a text block of
 * disk names and sizes. For Windows VMs with guest OS monitoring enabled, it then runs a
 * PowerShell script and appends the output with a success or failure marker. getTableMetrics also
 * writes connection entries into the caller's Properties, so that object carries them afterwards.
 */
package com.me.apm.microsoftazure.virtualmachine.Utility;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.powershell.util.PowershellUtil;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.DataDisk;
import com.microsoft.azure.management.compute.OSDisk;
import com.microsoft.azure.management.compute.StorageProfile;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.compute.implementation.ImageReferenceInner;
import com.microsoft.azure.management.network.NetworkInterface;
import com.microsoft.azure.management.network.PublicIPAddress;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Collects configuration attributes and disk/guest OS table metrics of an Azure virtual machine.
 */
public class AzureVMConfMetricsUtil {
	
	/**
	 * The values read in the first block and the OS type are not guarded, so a failure there
	 * propagates; each later lookup is wrapped so that one failing call only drops its own key.
	 */
	public static Hashtable getConfTabMetrics(VirtualMachine vmtest, Azure azure)
	{
		Hashtable<String, String>hm=new Hashtable<String,String>();
		PublicIPAddress pubIP = null;
		StorageProfile storage = null; 
		ImageReferenceInner imgRef = null;
		NetworkInterface netInt = null;
		String vmStatus = vmtest.powerState().toString();
		String vmName = vmtest.name();
		hm.put("AzureVMName",vmName);
		hm.put("VMStatus", vmStatus);
		hm.put("ResourceName",vmtest.name());
		hm.put("ResourceId", vmtest.id());
		hm.put("ResourceGroupName", vmtest.resourceGroupName());
		hm.put("VMSize",vmtest.size().toString());
		hm.put("Location",vmtest.regionName().toString());
		try{
			pubIP = vmtest.getPrimaryPublicIPAddress(); 
	    }
	    catch(Exception e){
	    	AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : VM ID : "+vmtest.id()+"\nError in creating PublicIpAddress object.."
	    																						+ " Error message :"+e.getMessage());
	    	e.printStackTrace();
	    }
		
		// Hashtable rejects null values, so every optional value is null-checked before the put
		// and logged instead when absent.
		if(pubIP != null && pubIP.ipAddress() != null){
			hm.put("IP",pubIP.ipAddress());
		}
		else{
			AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - Public IP Address - VM : "+vmtest.id() );
		}
		
		try{
			storage = vmtest.storageProfile(); 
	    }
	    catch(Exception e){
	    	AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : VM ID : "+vmtest.id()+"\nError in creating StorageProfile object.."
	    																						+ " Error message :"+e.getMessage());
	    	e.printStackTrace();
	    }
		
		try{
			if(storage != null && storage.imageReference() != null){
				imgRef = storage.imageReference();
			}
			else{
				AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - StorageProfile object - VM : "+vmtest.id() );
			}
        }
        catch(Exception e){
        	AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : VM ID : "+vmtest.id()+"\nError in creating ImageReference object.."
        																							+ " Error message :"+e.getMessage());
        	e.printStackTrace();
        }
		
		hm.put("OSType",vmtest.osType().toString());
		// VMImage joins the publisher and SKU with a space, e.g. publisher P and SKU S give "P S";
		// it is set only when both are present.
		if(imgRef != null && imgRef.publisher() != null && imgRef.sku() != null){
			hm.put("VMImage",imgRef.publisher()+" "+imgRef.sku());
		}
		else{
			AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - Storage Image Reference object - VM : "+vmtest.id() );
		}
		
		try{
			netInt = vmtest.getPrimaryNetworkInterface(); 
	    }
	    catch(Exception e){
	    	AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : VM ID : "+vmtest.id()+"\nError in creating ImageReference object.."
					+ " Error message :"+e.getMessage());
	    	e.printStackTrace();
	    }
		
		// Each network interface field is checked separately, so a missing MAC address, for
		// example, still lets the other interface keys be stored.
		if(netInt!=null){
			if(netInt.name() != null){
				hm.put("NetInterfaceName",netInt.name());
			}
			else{
				AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - Network interface name - VM : "+vmtest.id() );
			}
			
			if(netInt.id() != null){
				hm.put("NetInterfaceID",netInt.id());
			}
			else{
				AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - Network interface ID - VM : "+vmtest.id() );
			}
			
			if(netInt.primaryPrivateIP() != null){
				hm.put("PrivateIP",netInt.primaryPrivateIP());
			}
			else{
				AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - Primary private IP - VM : "+vmtest.id() );
			}
			
			if(netInt.macAddress() != null){
				hm.put("MACAddress",netInt.macAddress());
			}
			else{
				AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - MAC address - VM : "+vmtest.id() );
			}
			
			if(netInt.networkSecurityGroupId() != null){
				hm.put("NetSecurityGroupID",netInt.networkSecurityGroupId());
			}
			else{
				AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - Network security group - VM : "+vmtest.id() );
			}
		}else{
			AMLog.debug("AzureVMConfMetricsUtil.java : getConfTabMetrics() : NULL - Primary Network Interface - VM : "+vmtest.id() );
		}
		return hm;
	}
	
	/**
	 * Builds a line-based text result: a DiskSpace table bounded by start and end marker lines,
	 * optionally followed by PowerShell guest OS output. props must hold Timeout, and for the
	 * guest OS path also EnableGuestOS and the connection values it copies.
	 */
	public static StringBuffer getTableMetrics(VirtualMachine vmtest, Properties props){
		StringBuffer tableOutput = new StringBuffer();
		StorageProfile storage = null; 
		try{
			storage = vmtest.storageProfile(); 
	    }
	    catch(Exception e){
	    	AMLog.debug("AzureVMConfMetricsUtil.java : getTableMetrics() : VM ID : "+vmtest.id()+"\nError in creating StorageProfile object.."
	    										+ " Error message :"+e.getMessage());
	    	e.printStackTrace();
	    }
		
		OSDisk osdisk = null;
		Integer DefaultOSDiskSize = 0; 
		
	   	// The header uses tab then pipe as the column separator, matching each disk row appended
	   	// below.
	   	tableOutput.append("<--table DiskSpace starts-->\n");
	   	tableOutput.append("DiskName\t|DiskSize\n");
	   	
	   // With no storage profile, the table keeps only its markers and header.
	   if(storage != null){
	    	try{
	    		osdisk = storage.osDisk();
		    	tableOutput.append(osdisk.name()+"\t|");  
		    	Integer OSDiskSize = osdisk.diskSizeGB();
				// An OS disk with no reported size is written with 0, e.g. a disk named d with a
				// null size gives the row "d<tab>|0".
				if(OSDiskSize!= null){
					tableOutput.append(osdisk.diskSizeGB()+"\n");
				}
				else{
					tableOutput.append(DefaultOSDiskSize+"\n");
				}
		    	
	    	}catch(Exception e){
				  e.printStackTrace();
				  AMLog.debug("AzureVMConfMetricsUtil.java : getTableMetrics() : RESOURCEID : "+props.getProperty("resourceid")+"  VM ID : "+vmtest.id()+"\nError in creating Virtual Hard disk object.."
		  								+ " Error Message : "+e.getMessage()+"\n");
			 }
		
		    // Data disks follow the OS disk, one row each in the storage profile's order; this
		    // block runs even if the OS disk row failed.
		    try{
		    	List<DataDisk> datadisk = storage.dataDisks();
		    	for(DataDisk dd : datadisk){
		    		tableOutput.append(dd.name()+"\t|");
		    	    tableOutput.append(dd.diskSizeGB()+"\n");
		    	}
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    	AMLog.debug("AzureVMConfMetricsUtil.java : getTableMetrics() : RESOURCEID : "+props.getProperty("resourceid")+"  VM ID : "+vmtest.id()+"\nError in Data disk details.."
    								+ " Error Message : "+e.getMessage()+"\n");
		    }
	    }
		
		tableOutput.append("<--table DiskSpace ends-->\n");
		
		// Timeout is parsed outside the try, so a missing or non-numeric value throws to the
		// caller before any PowerShell work.
		int timeout = Integer.parseInt(props.getProperty("Timeout"));
		try{
			
			// Guest OS collection runs only for a Windows OS type, compared case-insensitively,
			// and when EnableGuestOS is exactly Yes.
			if("Windows".equalsIgnoreCase(vmtest.osType().toString()) && props.getProperty("EnableGuestOS").equals("Yes")){
		  		String vmIP = null;
				props.setProperty("HostName",props.getProperty("VMName"));
				props.setProperty("UserName", props.getProperty("UserName"));
				props.setProperty("Password", props.getProperty("Password"));
				// AdditionalPwdKey joins the organization user name and the resource group with
				// ##, e.g. user u and group g give "u##g".
				props.setProperty("AdditionalPwdKey",  props.getProperty("AzureOrgUserName")+"##"+props.getProperty("ResourceGroupName"));
				props.setProperty("AdditionalPwdValue", props.getProperty("AzureOrgPassword"));
				// If the VM has no public IP or address, the resulting exception is caught below,
				// and the output then ends after the disk table with no PowershellDCError line.
				PublicIPAddress pubIP = vmtest.getPrimaryPublicIPAddress();
				props.setProperty("IP", pubIP.ipAddress());
				// The script arguments are four single-quoted, space-separated values: the IP, the
				// organization user name, a fixed ***** text and the resource group.
				vmIP = "'"+props.getProperty("IP")+"' '"+props.getProperty("AzureOrgUserName")+"' '"+"*****"+"' '"+props.getProperty("ResourceGroupName")+"'";
				String tableOp = PowershellUtil.getPSOutput(props, "AzureVM_Counters.ps1", false, vmIP, "", timeout);
				AMLog.info("AzureVM : RESOURCEID : "+props.getProperty("resourceid")+" Output from AzureVM_Counters.ps1(Powershell Metrics) : "+tableOp);
				// Any occurrence of SessionFailed discards the script output and appends only the
				// failure marker; otherwise the raw output is kept and followed by the success
				// marker.
				if(tableOp.contains("SessionFailed")){
					tableOutput.append("PowershellDCError=SessionFailed\n");
				}else{
					tableOutput.append(tableOp);
					tableOutput.append("PowershellDCError=SessionSuccess\n");
				}
	  		}
		 }
		catch(Exception e){
			e.printStackTrace();
		}
		
		// The full result, disk table plus any PowerShell output, is logged at info level before
		// it is returned.
		AMLog.info("AzureVMConfMetricsUtil.java : getTableMetrics() : RESOURCEID : "+props.getProperty("resourceid")+"  : VM ID : "+vmtest.id()+"\n"+tableOutput);
		return tableOutput;
	}

}
