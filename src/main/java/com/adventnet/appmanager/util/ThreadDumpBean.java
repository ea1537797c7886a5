/*
 * Captures stack traces of every live thread when the object is built and keeps them sorted by
 * thread name, then by id. printStackTrace writes that snapshot to a new file in the debug folder
 * under the logs directory. For each thread it writes a header, lock details if the thread is
 * blocked, and its frames, followed by the database's process list for MySQL or PostgreSQL.
 * generateUrlThreadDump is independent of the snapshot: on non-Windows hosts it finds the process
 * listening on the configured web port and sends it signal 3, so that JVM prints its own dump.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ThreadDumpBean implements Serializable{
	
	/**
	 * printStackTrace appends "debug" directly to this value, with no separator in between.
	 */
	private final String logsDirectory = Constants.logsDirectory;
	
	private final Map<Thread,StackTraceElement[]> traces;
	public ThreadMXBean threadMbean;

	public ThreadDumpBean() {
		// THREAD_COMP is declared further down, but static fields are set before any constructor
		// runs, so it is non-null here.
		traces = new TreeMap<Thread, StackTraceElement[]>( THREAD_COMP);
		// The traces are fixed at this moment; later calls never refresh them.
		traces.putAll( Thread.getAllStackTraces() );
		threadMbean = ManagementFactory.getThreadMXBean();
	}


	public Collection<Thread> getThreads() {
		return this.traces.keySet();
	}
	public Map<Thread,StackTraceElement[]> getTraces() {
		return this.traces;
	}

	public void printStackTrace() {
		PrintWriter pw = null;
		try {
			String fileName = "threaddump_"+DBUtil.uniqueTimeString();
			String debugFolder = logsDirectory+"debug";
			try {
		 		File debug = new File(debugFolder);
		 		if ( !debug.exists() ){
		 			debug.mkdirs();
		 		}
			} catch (Exception exc) {
				System.out.println("ThreadDumpBean: Unable to create debug dir "+debugFolder);
				exc.printStackTrace();
			}
			// The name comes from DBUtil.uniqueTimeString(), so each call normally writes its own
			// file; the stream is opened in append mode in case the file already exists.
			File f1 = new File(debugFolder+File.separator+fileName+".txt");
			if (!f1.exists()){
				f1.createNewFile();
			}
			// Auto-flush is on, so each println reaches the file even if a later step throws.
			pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(f1, true)),true);


			System.out.println("================ Generating thread dump ================");
			Iterator iter = traces.keySet().iterator();
			while (iter.hasNext() ) {
				Thread t = (Thread) iter.next();
				String daemon = (t.isDaemon() == true ? "daemon" : "");
				long tid = t.getId();
				// State is read live at print time, so it can differ from the stack trace captured
				// in the constructor.
				java.lang.Thread.State tstate = t.getState();
				pw.println("\""+t.getName()+"\" "+daemon+" prio="+t.getPriority()+" id="+t.getId()+" state="+t.getState());
				if (tstate == Thread.State.BLOCKED ){
					try {
						// ThreadMXBean returns null for a thread that has since ended; the
						// resulting exception is caught below and only that thread's lock lines
						// are skipped.
						ThreadInfo tinfo = threadMbean.getThreadInfo(tid);
						pw.println( "LockOwnerName= "+tinfo.getLockOwnerName()+" LockOwnerId="+tinfo.getLockOwnerId()+" LockName="+tinfo.getLockName());
						pw.println("BlockedTime= "+tinfo.getBlockedTime()+" BlockedCount= "+tinfo.getBlockedCount());
					}catch(Exception exc) {
						System.out.println("Error while getting blocked threads "+exc.getMessage());
					}
				}
				StackTraceElement[] elearr = traces.get(t);
				for(StackTraceElement ste:elearr){
					pw.println("\t at "+ste);	
				}
			}

			pw.println("================ Thread dump completed ==================");
			// This has its own catch, so a failed database query still leaves the thread dump
			// intact and lets the finally block close the file.
			try{
				if(DBQueryUtil.isMysql()){
					pw.println("\n================ MySQL Process List Starts ==============");
					pw.println("\n"+getProcesslist("show full processlist")+"\n");
					pw.println("================ MySQL Process List Ends ================");
				}else if(DBQueryUtil.isPgsql()){
					pw.println("\n================ PostgreSQL Process List Starts ==============");
					pw.println("\n"+getProcesslist("SELECT PID,CLIENT_ADDR,QUERY_START,STATE_CHANGE,WAITING, STATE,QUERY  from pg_stat_activity where STATE='active'")+"\n");
					pw.println("================ PostgreSQL Process List Ends ================");
				}
			}catch(Exception eee){
				eee.printStackTrace();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(pw != null){
				pw.close();
			}
		}
	}
           
	/**
	 * Builds a tab-separated table: a header row of column names, then one row per result row,
	 * each ending with a trailing tab and a newline. For columns Id and User it begins
	 * "Id\tUser\t\n". On SQLException it returns whatever text was built so far, which can be
	 * empty.
	 */
	public String getProcesslist(String query){
		java.sql.ResultSet result = null;
		StringBuffer temp = new StringBuffer();
		try {
			result = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metaData = result.getMetaData();
			for( int j=1; j<=metaData.getColumnCount(); j++ ){
				temp.append(metaData.getColumnName(j)).append("\t");
			}
			temp.append("\n");
			while( result.next()){
				for (int i=1; i<=metaData.getColumnCount(); i++){
					temp.append(result.getString(i)).append("\t");
				}
				temp.append("\n");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(result);
		}
		return temp.toString();
	}
	
	public void generateUrlThreadDump() {
		FileInputStream amfis =  null;
		try{
			// Relative path, so it resolves against the process working directory.
			amfis = new FileInputStream(".."+File.separator+"conf"+File.separator+"AMServer.properties");
			Properties amprops = new Properties();
			amprops.load(amfis);
			String webport = amprops.getProperty("am.webserver.port");
	
			if(!System.getProperty("os.name").contains("Windows")){
				StringBuffer output=new StringBuffer();
				// grep matches any netstat line that contains the port digits anywhere, not only
				// the local address column.
				String[] commandToGetPID={"/bin/sh","-c","netstat -nlp | grep "+webport};
				try{
					Process p=Runtime.getRuntime().exec(commandToGetPID);
					p.waitFor();
					BufferedReader reader=new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line="";
					while((line=reader.readLine())!=null)
					{
						output.append(line+"\n");
					}
					reader.close();
					closeStreams(p);
					String processID="";
					if(output.length()>0)
					{
						// netstat prints "LISTEN <pid>/<program>" for the listening socket
						String[] resultArray= output.toString().split("LISTEN");
						if(resultArray.length>1)
						{
							processID=resultArray[1].trim();
							processID=processID.substring(0,processID.indexOf("/"));
							String[] commandToCreateThreadDump={"/bin/sh","-c","kill -3 "+processID};
							p=Runtime.getRuntime().exec(commandToCreateThreadDump);
							p.waitFor();
							closeStreams(p);
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}finally {
			if(amfis != null){
				try {
					amfis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes all three pipes of the child process and ignores any error, so one failed close does
	 * not stop the others.
	 */
	private static void closeStreams(Process p) {
		try { p.getInputStream().close(); } catch (Exception e) { }
		try { p.getOutputStream().close(); } catch (Exception e) { }
		try { p.getErrorStream().close(); } catch (Exception e) { }
	}


	/**
	 * Thread id breaks ties between equal names. Without it the TreeMap would treat two threads
	 * both named "pool-1" as one key and keep only one of them.
	 */
	private static final Comparator<Thread> THREAD_COMP = new Comparator<Thread>() {
		public int compare(Thread o1, Thread o2) {
			int result = o1.getName().compareTo(o2.getName());
			if ( result == 0 ) {
				Long id1 = o1.getId();
				Long id2 = o2.getId();
				return id1.compareTo(id2);
			}
			return result;              
		}
	};
}
