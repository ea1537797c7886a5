package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Generates MLET descriptor files that the web server serves so a remote MBean server can load the
 * listed MBeans.
 */
public class MBeanServerLookUp {

    private Properties versionThinJarMap;
    private boolean deployMBeans ;
	private ArrayList mletProps;
	private ArrayList localAddrList;
	private boolean useHost = false;

	public MBeanServerLookUp()
    {
        versionThinJarMap=new Properties();
		mletProps= new ArrayList();
    }

    /**
     *This method sets the sversion thin jar properties
     *@param props Properties
     */
    public void setVersionProps(Properties props){

        // Keyed by the ID property, so a later entry with the same ID replaces the earlier jar
        // location.
        versionThinJarMap.setProperty(props.getProperty("ID"),props.getProperty("JAR-LOCATION"));

    }

    /**
     * This method returns the thin jar location based on the version
     *@return String
     */
    public String getThinJarLocation(String version){
        return versionThinJarMap.getProperty(version);
    }
    /**
	* The method needToDeployMBeans will be used to check whether MBeans need to be
	* deployed in webserver
	*/
	public boolean needToDeployMBeans(){
		return deployMBeans ;
	}
	/**
	* flag -> boolean
	* The method setDeployMBeans is used to set the MBeans deployment flag
	*/
	public void setDeployMBeans(boolean flag){
		deployMBeans = flag ;
	}
	/**
	* props -> Properties
	* The method setMletProps is used to set the MBeans properties which are going to be deployed
	*/
	public void setMletProps(Properties props){
		mletProps.add(props);
	}

	public void setUseHost(boolean flag) {
		this.useHost = flag;
	}

	/**
	* The method createMLetUrl is used to set the MBeans Url for deploying it in Webserver
	* 
	*/
	
	public String[] createMLetUrl(String clientType){
		return createMLetUrlWithProps(mletProps,clientType);
	}

	/**
	* The method createMLetUrlWithProps is used to set the MBeans Url(with given input properties) for deploying it in Webserver
	* 
	*/
	public String[] createMLetUrlWithProps(ArrayList mletProps,String clientType){
		StringBuffer sb = new StringBuffer();
		int size = mletProps.size();
		String code = null;
		String archive= null;
        String archivedir= null;
        String objectName= null;
		Properties props = null;
        String host = null;
		try{
            host = InetAddress.getLocalHost().getHostAddress();
			InetAddress[] allAddr = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
			localAddrList = new ArrayList();
			// The canonical host name is added once per resolved address, so it can appear several
			// times. Aliases equal to the primary address are skipped.
			for(int i=0; i<allAddr.length; i++){
				try{
			        String hostname = InetAddress.getLocalHost().getCanonicalHostName();
					localAddrList.add(hostname);
					String ipalias = allAddr[i].getHostAddress();
					if(!host.equals(ipalias)){
						localAddrList.add(ipalias);
					}
				}catch(Exception exc){
					AMLog.debug("MBeanServerLookup: Unable to get ip address for host "+host);
				}
			}
		}catch(Exception e){}
        
        // A loopback address cannot be reached from the remote server, so the canonical host name
        // is used instead. setUseHost(true) forces this too.
        if(host == null || host.startsWith("127.")||useHost)
        {
        
		try{
               host = InetAddress.getLocalHost().getCanonicalHostName();
		}catch(Exception exc){
			exc.printStackTrace();
		}
      	}
		String port = System.getProperty("webserver.port");
        

		String protocol = "http://";

        // Only in It360 mode can the URL switch to https, and then the port comes from ssl.port
        // instead of webserver.port.
        if (com.adventnet.appmanager.util.Constants.isIt360) {       // No I18N
            protocol = ("true".equals(System.getProperty("server.secure")))?"https://":"http://";       // No I18N
            if(protocol.contains("https"))       // No I18N
            {
                port = System.getProperty("ssl.port");       // No I18N
            }
        }
        for(int i =0 ;i<size ;i++){
		    props = (Properties)mletProps.get(i);
        	code=props.getProperty("CODE");
        	// WebLogic 9.0, 10.0 and 12.0 clients get the WLSDataCollector9 class instead of the
        	// configured one.
        	if(code.equals("com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector") && clientType!=null && (clientType.equals("WLS_9_0") || clientType.equals("WLS_10_0") || clientType.equals("WLS_12_0")))
        	{ 
        		code="com.adventnet.appmanager.server.wlogic.mbeans.WLSDataCollector9";
        	}
        	archive=props.getProperty("ARCHIVE");
        	archivedir=props.getProperty("ARCHIVEDIR");
        	objectName=props.getProperty("OBJECTNAME");
        
        	sb.append("<MLET \n\t");
        	sb.append("CODE = "+code+" \n\t");
        	sb.append("CODEBASE = "+protocol+host+":"+port+"/resources \n\t");
        	sb.append("ARCHIVE = \""+archive+"\"\n\t");
        	sb.append("NAME = "+objectName+"> \n\t");
        	sb.append("</MLET>");
        }


        // A random prefix gives each call its own file, so concurrent deployments do not overwrite
        // each other's descriptors.
        double random = Math.random();
        String fileName = "resources"+File.separator+random+"DeployMBeans.txt";
        String fileNameforUrl = "resources/"+random+"DeployMBeans.txt";
        BufferedWriter writer = null;
        try{
            writer=new BufferedWriter(new FileWriter(new File(fileName)));
        	writer.write(sb.toString());
        	writer.flush();
        	AMLog.debug("DataCollection : Writing the mlet file "+fileName);
        }catch(Exception exp){
            exp.printStackTrace();
            AMLog.fatal("DataCollection : Exception while writing the MLET file ",exp);
        	// On a write failure, element 1 of the result is null while element 0 still holds the
        	// URL.
        	fileName = null;
        }finally{
            try{
                writer.close();
            }catch(Exception exp){
                exp.printStackTrace();
            }
        }

        // Element 0 is the URL the remote server fetches, and element 1 is the local path to pass
        // to deleteMLetFile afterwards.
        String[] toReturn=new String[2];
        toReturn[0]=protocol+host+":"+port+"/"+fileNameforUrl;
        toReturn[1]=fileName;
	AMLog.debug("[WebLogicDC] URL formed:: "+protocol+host+":"+port+"/"+fileNameforUrl+" ====filename ::"+fileName);

        return toReturn;
	}

	public ArrayList getLocalAddrList()
	{
		return localAddrList;
	}

	public void deleteMLetFile(String fileName)
	{
        try{
            File f = new File(fileName);
            if(f.exists())
            {
               f.delete(); 
            }
        }catch(Exception exc){
            System.out.println("MLET Exception:Exception in deleting the MLET file-"+exc.getMessage());
        }
    }
    
}
