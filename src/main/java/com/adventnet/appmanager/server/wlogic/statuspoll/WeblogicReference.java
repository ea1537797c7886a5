/*
 * Connects to a WebLogic server's MBean server and writes every registered ObjectName, then the
 * web application components it finds, to a text file named after the host and port. main reads
 * the version, host, port, SSL flag and credentials from standard input and stores the version in
 * the static field. Versions 9, 10 and 12 go through lookupMBeanServer9 over JMX Remote; the
 * others go through lookupMBeanServer, which drives the older JNDI classes by reflection. Both
 * load WebLogic client jars from paths relative to the current directory. writeObjNames reads the
 * same static version to choose between the runtime MBean walk in getWebApps9 and the config MBean
 * query in getWebApps, so main must set the version before either lookup or writeObjNames runs.
 */
package com.adventnet.appmanager.server.wlogic.statuspoll;

import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;
import com.adventnet.appmanager.server.framework.StartUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class WeblogicReference
{
	/**
	 * Shared by lookupMBeanServer9 and writeObjNames. Only main assigns it, and
	 * lookupMBeanServer's parameter of the same name hides it inside that method.
	 */
	static int version=0;
   
	/**
	 * Passes a null SSL flag, which selects plain t3, because only "yes" in any letter case
	 * switches to t3s.
	 */
	private static MBeanServerConnection lookupMBeanServer9(String hostname, String port, String user, String password){

		return lookupMBeanServer9(hostname, port, user, password, null);
		
	}

	/**
	 * Returns a JMX connection to the runtime MBean server, or null after printing any exception.
	 * If a required jar is missing, the JVM ends with status 1.
	 */
	private static MBeanServerConnection lookupMBeanServer9(String hostname, String port, String user, String password,String sslenabled){
		String fs = File.separator;
		JarLoader jarLoader = null;

		String protocol = "t3";
		if("yes".equalsIgnoreCase(sslenabled))
		{
			protocol = "t3s";
		}
		// The JNDI name of the runtime MBean server, used as the URL path of the JMX service URL.
		String uri = "/jndi/weblogic.management.mbeanservers.runtime";	
		try
		{
			// When the common client jar exists, it is used for every version and the
			// version-specific jar checks below are skipped.
			if(new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogicclient9.jar").exists()) {
				jarLoader = new JarLoader("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient9.jar");
				System.out.println("common jar loader 9,10");
			}
			else
			{
			// Version 12 only checks that its jars exist and loads nothing here. Its jars are
			// handed to the connector factory further down.
			if(version == 12)
			{
				if(!(new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wlclient.jar").exists() && (new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version12"+fs+"wljmxclient.jar").exists()))) 
				{
					StartUtil.printStr("The required jars not present");
					System.exit(1);
				}
				else
				{
				StartUtil.printStr(" jar loader 12");
			}
			}
			// Version 10 needs all four jars, and all four go into one JarLoader.
			if(version == 10)
			{
				 if(!(new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version10"+fs+"weblogic.jar").exists() && (new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version10"+fs+"wlclient.jar").exists())&& (new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version10"+fs+"wljmsclient.jar").exists())&& (new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version10"+fs+"wlthint3client.jar").exists()))) 
				{
					System.out.println("The required jars not present");
					System.exit(1);
				}
				else
				{

					Vector v = new Vector();
					v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version10"+File.separator+"wljmsclient.jar");
					v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version10"+File.separator+"wlclient.jar");
					v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version10"+File.separator+"weblogic.jar");
					v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version10"+File.separator+"wlthint3client.jar");
					jarLoader = new JarLoader(v);
					System.out.println(" jar loader 10");
				}
			}

			if(version == 9)
			{
				if(!(new File("."+fs+".."+fs+"working"+fs+"classes"+fs+"weblogic"+fs+"version9"+fs+"weblogic.jar").exists()))
				{
					System.out.println("The required jars not present");
					System.exit(1);
				}
				else
				{
					Vector v = new Vector();
					v.addElement("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version9"+File.separator+"weblogic.jar");
					jarLoader = new JarLoader(v);
					System.out.println("jar loader 9");
				}
			}
			}
			// For example, protocol t3s, host h and port "7002" give a service URL on port 7002
			// with the runtime path. A port that is not a number makes parseInt throw, and the
			// method returns null.
			StartUtil.printStr(protocol+"://"+hostname+":"+port);
			JMXServiceURL serviceURL = new JMXServiceURL(
					protocol, 
					hostname, 
					Integer.parseInt(port), 
					uri);
			// The credentials travel as the JNDI principal and credentials. The provider-package
			// entry tells JMXConnectorFactory to look in weblogic.management.remote for the t3 and
			// t3s protocol providers.
			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, user);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
			// For version 12 the provider loader goes in under the standard JMX Remote
			// class-loader key, and the thread's context class loader is left as it is. These two
			// paths start from ./classes, not from the ./../working/classes tree checked above.
			if(version == 12) 
			{
				File file1 = new File("."+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version12"+File.separator+"wljmxclient.jar");
				File file2 = new File("."+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version12"+File.separator+"wlclient.jar");
		
				URLClassLoader resourceClassLoader = new URLClassLoader(new URL[]{file1.toURI().toURL(),file2.toURI().toURL()});
				h.put("jmx.remote.protocol.provider.class.loader",resourceClassLoader);
			} 
			else 
			{
				// For the other versions the connector factory finds the WebLogic provider through
				// the context class loader, so the JarLoader must be installed before connect. It
				// is not restored afterwards.
				Thread.currentThread().setContextClassLoader(jarLoader);
			}
			// The JMXConnector itself is not kept. Only its MBeanServerConnection is returned.
			JMXConnector connector = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection connection2 = connector.getMBeanServerConnection();
			System.out.println("Connection=========>"+connection2.getClass().getName());
			return connection2;
		} catch (Exception exc)
		{
			exc.printStackTrace();
			return null;
		}
	}


	public static MBeanServer lookupMBeanServer(String hostname,String portString,String username, String password, int version) throws Exception
	{
		ClassLoader orgclassLoader = Thread.currentThread().getContextClassLoader();
		boolean setcredentials = false;

		String url = "t3://" + hostname + ":"+portString;
		JarLoader jarLoader = null;

		if(version == 6)
		{
			// Only version 6 marks the credentials to be set. For 7 and 8 the Environment gets the
			// provider URL alone.
			setcredentials = true;
			System.out.println(".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient6_1.jar");
			jarLoader = new JarLoader(".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient6_1.jar");
		}
		else if(version == 7 || version == 8){
			// Version 7 uses the version 8 client jars. The per-version weblogic.jar is tried
			// first, then the combined client jar. With neither present the JVM ends with status 1.
			if(new File("./../working/classes/weblogic/version8/weblogic.jar").exists())
			{
				jarLoader = new JarLoader("."+File.separator+".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogic"+File.separator+"version8"+File.separator+"weblogic.jar");
				System.out.println("jar loader 8");
			}
			else
			{
				if(new File("./../working/classes/weblogicclient8_1_jmx.jar").exists())
				{
					jarLoader = new JarLoader(".."+File.separator+"working"+File.separator+"classes"+File.separator+"weblogicclient8_1_jmx.jar");
				}
				else
				{
					System.out.println("Required jars donot exists");
					System.exit(1);
				}
			}
		}

		// Installed as the context class loader so that classes the initial context loads later
		// resolve from the same jar.
		Thread.currentThread().setContextClassLoader(jarLoader);
		Class cls = jarLoader.loadClass("weblogic.jndi.Environment");
		// Needs a public no-argument constructor on Environment.
		Object env = cls.newInstance(); 

		//bring in and set environment values 
		Method meth = cls.getMethod("setProviderUrl",new Class[]{String.class});
		meth.invoke(env,new Object[]{url});
		if(setcredentials)
		{
			meth = cls.getMethod("setSecurityPrincipal",new Class[]{String.class});
			meth.invoke(env,new Object[]{username});
			// setSecurityCredentials is looked up with an Object parameter, so the password String
			// is passed as an Object.
			meth = cls.getMethod("setSecurityCredentials",new Class[]{Object.class});
			meth.invoke(env,new Object[]{password});
		}
		meth = cls.getMethod("getInitialContext",null);

		Object ctx = null;
		// A failure here is only printed. ctx then stays null, and the getClass call below throws
		// to the caller.
		try
		{
			ctx =  meth.invoke(env,null); 
		}catch(Exception e1){e1.printStackTrace();}
		

		meth = ctx.getClass().getMethod("lookup",new Class[]{String.class});

		Class homeclass = jarLoader.loadClass("weblogic.management.MBeanHome");
		// Looks up the admin home by JNDI name, then calls its getMBeanServer reflectively. The
		// result is wrapped in ProxyMBeanServer so that callers see the MBeanServer interface.
		Object home = meth.invoke(ctx,new Object[]{"weblogic.management.adminhome"});

		meth = homeclass.getMethod("getMBeanServer",null);
		MBeanServer connection =new ProxyMBeanServer(meth.invoke(home));
		
		// The context is closed once the MBean server has been obtained, and the returned proxy is
		// used after that.
		meth = ctx.getClass().getMethod("close",null);
		meth.invoke(ctx,null); 
		System.out.println("Connection=========>"+connection.getClass().getName());
		return connection;

	}
	/**
	 * Both unregister calls share one try, so if the first fails, the second is not attempted. The
	 * error is printed.
	 */
	private static void unRegisterMBean(MBeanServerConnection connection)
	{
		try
		{
			connection.unregisterMBean(new ObjectName("AdventNet_Agent:Name=WLSDCMBean"));
			connection.unregisterMBean(new ObjectName("AdventNet_Agent:Name=MBeanDeployer,Type=MLet"));
		}catch(Exception exc){exc.printStackTrace();}
	}
	/**
	 * Overwrites ./weblogicout_<host>_<port>.txt. queryNames with two nulls returns every name,
	 * and an empty result gets a notice line instead. The web application listing is appended
	 * after the names.
	 */
	public static void writeObjNames(MBeanServerConnection connection,String host,String port)
	{
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(new File("./weblogicout_"+host+"_"+port+".txt"));

			System.out.println("MBEANSIZE "+connection.getMBeanCount());
			Set set = connection.queryNames(null,null);
			Iterator iter = set.iterator();
			if(set.size()==0)
			{
				fw.write("ObjectNames not found in server"); 
				fw.write("\n");
			}
			while(iter.hasNext())
			{
				ObjectName objName = (ObjectName)iter.next();
				fw.write(objName.toString());
				fw.write("\n");
			}
			// Versions 9, 10 and 12 use the runtime MBean walk. Lower versions use the config
			// MBean query.
			if(version >=9)
			{
				getWebApps9(connection,fw);
			}else{
				getWebApps(connection,fw);
			}
			fw.close();
		}catch(Exception exc){exc.printStackTrace();}
		finally
		{
			if(fw != null)
			{
				try{fw.close();}catch(Exception exc){exc.printStackTrace();}
			}
		}
	}
	/**
	 * Walks RuntimeService, then ServerRuntime, then ApplicationRuntimes, then each application's
	 * ComponentRuntimes. Each component is written to the file as "name Type type". Each returned
	 * Properties holds webAppName and ObjectName.
	 */
	public static ArrayList getWebApps9(MBeanServerConnection connection,FileWriter fw)
	{
		ArrayList global = new ArrayList();
		long a1;
		a1 = System.currentTimeMillis();
		try
		{
			String[] name =new String[1];
			name[0]="ServerRuntime";
			String[] name1 =new String[1];
			name1[0]="ApplicationRuntimes";
			String[] name2 =new String[1];
			name2[0]="ComponentRuntimes";
			String[] name3 =new String[1];
			name3[0]="Servlets";

			ObjectName service = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
			AttributeList serverRT = connection.getAttributes(service,name);
			ArrayList serverObjs = new ArrayList();
			// getAttributes returns one entry per requested name, so for the single ServerRuntime
			// name this loop handles the one server runtime ObjectName.
			for (int i=0;i<serverRT.size();i++)
			{
				Object val =	((Attribute)serverRT.get(i)).getValue();
				ObjectName onames = (javax.management.ObjectName)val;
				String ServerName = connection.getAttribute(onames,"Name").toString();

				AttributeList appRT = connection.getAttributes(onames,name1);

				for (int k=0;k<appRT.size();k++){
					Object val1 = ((Attribute)appRT.get(k)).getValue();
					ObjectName onames2[] = (ObjectName[])val1;
					for(int l=0;l<onames2.length;l++){
						ObjectName objnam2 = onames2[l];
						AttributeList compRT = connection.getAttributes(objnam2,name2);
						
						String earparentname = connection.getAttribute(objnam2,"Name").toString();
						// A failure in one application's components is printed, and the walk moves
						// on to the next application.
						try
						{
							for( int m=0;m<compRT.size();m++){
								java.util.Properties props = new java.util.Properties();
								java.util.Properties earProps = new java.util.Properties();
								Object val2 = ((Attribute)compRT.get(m)).getValue();
								ObjectName onames3[] = (ObjectName[])val2;
								for(int n=0;n<onames3.length;n++){
									ObjectName objnam3 = onames3[n];
									props = new java.util.Properties();
									
									String componentType = (String)connection.getAttribute(objnam3,"Type");
									
									String componentName = (String)connection.getAttribute(objnam3,"Name");
									props.setProperty("webAppName",componentName);
									fw.write(componentName+" Type "+componentType);
									fw.write("\n");
									
									String webAppObjectName = "";
									
									props.setProperty("ObjectName", String.valueOf(objnam3));
									earProps.setProperty("parentName",earparentname);
									earProps.setProperty("status","true");
									earProps.setProperty("components",compRT.size()+"");
									// Only WebAppComponentRuntime components are returned. Other
									// component types still appear in the file.
									if(componentType.toString().equals("WebAppComponentRuntime"))
									{
										global.add(props);
									}

								}
							}
						}catch(Exception exc){System.out.println("AdventNetAgent Error: getWebApps "+exc.getMessage());exc.printStackTrace();}

					}
				}
			}
		}catch(Exception exc)
		{ 
			exc.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();

		}
		System.out.println("webapp's "+global.size());
		return global;
	}
	/**
	 * Queries every MBean whose Type is WebAppComponentConfig. For each one it reads the name, the
	 * runtime ObjectName and the owning application. It then reads that application's path,
	 * deployed flag, components and internal flag. A failure for one web app writes its message to
	 * the file, and the loop continues.
	 */
	public static ArrayList getWebApps(MBeanServerConnection server,FileWriter fw)
	{

		ArrayList global = new ArrayList();
		long a1;
		a1 = System.currentTimeMillis(); 
		try
		{
			String configParam[] = {"Name","WebAppComponentRuntime","Application"};
			String earParam[] = {"FullPath","Deployed","Components","InternalApp"};

			QueryExp queryExp = Query.eq(Query.attr("Type"),Query.value("WebAppComponentConfig"));
			Set set = server.queryNames(null,queryExp);
			Iterator iterator = set.iterator();
			while(iterator.hasNext())
			{
				try
				{
					Properties props = new Properties();
					ObjectName name = (ObjectName)iterator.next();
					AttributeList attList = server.getAttributes(name,configParam);
					// The values are read by position, so the code relies on the three attributes
					// coming back in the order they were requested.
					Attribute at = (Attribute)attList.get(0);
					String webAppName = (String)at.getValue();
					props.setProperty("webAppName",webAppName);
					fw.write("WebAppName "+webAppName+"\n");
					at = (Attribute)attList.get(1);
					String webAppObjectName = "";
					// A null runtime ObjectName throws NullPointerException here, and continue
					// skips that web app.
					try
					{
						webAppObjectName = ((ObjectName)at.getValue()).toString();
					}catch(NullPointerException expe){continue;}
					
					props.setProperty("ObjectName", webAppObjectName);
					at = (Attribute)attList.get(2);
					ObjectName objName = (ObjectName)at.getValue();
					attList = server.getAttributes(objName,earParam);
					Properties earProps = new Properties();
					// With fewer than four attributes the application is read again using Name in
					// place of FullPath. The change to earParam stays for every later MBean in the
					// loop.
					if(attList.size()<4)
					{
						earParam[0] = "Name"; //having Name instead of Fullpath
						attList = server.getAttributes(objName,earParam);
					}
					at = (Attribute)attList.get(3);
					String internalApp = ((Boolean)at.getValue()).toString();
					// Internal applications are skipped. Only the others are returned, each with a
					// nested "parent" Properties holding the application name, its deployed status
					// and its component count.
					if(internalApp.equals("false"))
					{
						at = (Attribute)attList.get(0);
						String earName = (String)at.getValue();
						// Keeps the text after the last separator, e.g. "/apps/shop.ear" becomes
						// "shop.ear"; both "/" and "\" count as separators. With no separator the whole name
						// stays.
						earName = earName.substring(Math.max(earName.lastIndexOf('/'), earName.lastIndexOf('\\'))+1); 
						earProps.setProperty("parentName",earName);
						at = (Attribute)attList.get(1);
						String status = ((Boolean)at.getValue()).toString();
						earProps.setProperty("status",status);
						at = (Attribute)attList.get(2);
						ObjectName[] components = (ObjectName[])at.getValue();
						earProps.setProperty("components",components.length+"");
						// put is used rather than setProperty because the value is a Properties
						// object, not a String.
						props.put("parent",earProps);
						global.add(props);
					}
				}catch(Exception exc)
				{
					fw.write(exc.getMessage()+"\n");
				}
			}
		} catch(Exception exp){exp.printStackTrace();}
		try
		{
			// The count is written even when the query above failed.
			fw.write("webapp's "+global.size()+"\n");
		}catch(Exception exc){exc.printStackTrace();}
		return global;
	}
	/**
	 * Prompts for each value in turn, replacing the defaults above. A non-numeric version, or
	 * input that ends early and makes readLine return null, prints the exception and exits with
	 * status 0.
	 */
	public static void main(String args[])
	{
		String host = "weblogic-host.example";
		String port = "7002";
		String uname = "weblogic";
		String pword = "changeme"; 

		String sslenabled = "yes";
		MBeanServerConnection connection = null;
		StartUtil.printStr("Enter the weblogic version [6,7,8,9,10,12]:");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String versionStr = "2";
		version = 10;
		
		try{
			String versionStr1 = br.readLine();
  version = Integer.parseInt(versionStr1.trim());
       System.out.println("Enter the Weblogic server host :");
   	   br = new BufferedReader(new InputStreamReader(System.in));
   	   host = br.readLine().trim();
   	   System.out.println("Enter the Port :");
   	   br = new BufferedReader(new InputStreamReader(System.in));
   	   port = br.readLine().trim();

   	   StartUtil.printStr("Is SSL enabled (yes/no) :");
   	   br = new BufferedReader(new InputStreamReader(System.in));
   	   sslenabled = br.readLine().trim();

   	   System.out.println("Username :");
   	   br = new BufferedReader(new InputStreamReader(System.in));
   	   uname = br.readLine().trim();
   	   System.out.println("Password :");
   	   br = new BufferedReader(new InputStreamReader(System.in));
   	   pword = br.readLine().trim();
   	}
   	catch(NumberFormatException nfe)
   	{
   		nfe.printStackTrace();
   		System.exit(0);
   	}
   	catch(Exception exc)
   	{
   		exc.printStackTrace();
   		System.exit(0);
   	}
   	
   try
   {
	   // Versions 9, 10 and 12 use the JMX Remote lookup. Any other number goes to the reflective
	   // lookup.
	   if(version == 9 || version ==10 || version==12) {
       	    connection = lookupMBeanServer9(host,port,uname,pword,sslenabled);
       	   }
        	else {
        	    connection = lookupMBeanServer(host,port,uname,pword,version);
        	}
   }
   catch(Exception exc)
   {
	   System.out.println("Unable to get the MBeanServer reference for host "+host);
	   exc.printStackTrace();
	   System.exit(0);
	   }
	   // lookupMBeanServer9 reports failure by returning null rather than throwing, so it is
	   // checked here.
	   if(connection == null)
	   {
		   System.out.println("Unable to get the MBeanServer reference for host "+host);
		   System.exit(0);
	   }
	   writeObjNames(connection,host,port);
   
       
	}

}
