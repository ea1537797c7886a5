/*
 * Sends a list of SQL strings to the database as one JDBC batch on a pooled connection and returns
 * the update count for each statement. When the batch throws BatchUpdateException, recovery
 * depends on the database type. On mssql, the queries whose count is negative are rerun one at a
 * time. On pgsql, the whole list is rerun one at a time. Recovery failures are written to a
 * rotating log file that the static initialiser sets up before any batch can run.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;

import java.io.File;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AMBatchStmtExecutor {

  /**
   * Assigned by initialise() in the static block and given its own file handler, with parent
   * handlers switched off.
   */
  private static Logger logger = null;

  static {
    initialise();
  }

  private static void initialise(){
	  SimpleFormatter txtFormat= new SimpleFormatter();
	  try {
		  logger = Logger.getLogger(AMBatchStmtExecutor.class.getName());
		  // By default the logs folder sits next to the working directory. The IT360 product name
		  // switches it to Constants.logsDirectory.
		  String logDir = System.getProperty("user.dir") + File.separator+".."+File.separator+"logs"+File.separator;
		  if(OEMUtil.getOEMString("product.name")!=null&&OEMUtil.getOEMString("product.name").equalsIgnoreCase("IT360")){
			  logDir=Constants.logsDirectory;
		  }
		  // %u and %g are java.util.logging placeholders for a uniqueness number and a generation.
		  // Files roll at 1,000,000 bytes, 10 are kept, and output is appended. If this throws,
		  // logger is already assigned but keeps its parent handlers.
		  FileHandler fh = new FileHandler(logDir+"batchsql%u%g.log",1000000,10,true);
		  fh.setFormatter(txtFormat);
		  logger.addHandler(fh);
		  logger.setUseParentHandlers(false);
	  } catch (IOException e) {
		  e.printStackTrace();
	  }
  }

  public static void executeBatch(List<String> queries){

    int[] updateCounts = executeBatchList(queries);
    AMLog.info("updateCounts ------->"+Arrays.toString(updateCounts));
  }

  /**
   * Returns the executeBatch counts, or the partial counts carried by a BatchUpdateException, or
   * null when any other exception comes first.
   */
  public static int[] executeBatchList(List<String> queries) {

    Statement ps = null;
    int updateCounts[] = null;
    try {

      ps = AMConnectionPool.getConnection().createStatement();
      for(int i = 0; i < queries.size(); i++) {
        try{           
          // A statement rejected here is only printed, so the batch can hold fewer entries than
          // the list.
          ps.addBatch(queries.get(i));
        } 
        catch(SQLException e){
          e.printStackTrace();           
        }
      }
      updateCounts = ps.executeBatch();
    }
    catch(BatchUpdateException ex) {
      ex.printStackTrace();
      
        // Negative entries (Statement.EXECUTE_FAILED) mark failed statements. Depending on the
        // driver, the array may stop at the first failure.
        updateCounts = ex.getUpdateCounts();

      AMLog.debug("AMBatchStmtExecutor:executeBatch ------->"+ex.getMessage());
    
      SQLException nextExc = ex.getNextException();
      if(nextExc!=null){
    	  AMLog.debug("AMBatchStmtExecutor: GetNextException-->"+nextExc.getMessage());
      }
      
      if(DBQueryUtil.getDBType().equalsIgnoreCase("mssql")){
    	  String sqlstate =ex.getSQLState();
    	  logger.log(Level.SEVERE,"SQLState of failed Queries--->"+sqlstate + " Exception :"+ex.getMessage());
          List<String> notexecutedqueries = filterFailedQueries(queries, ex);
        	 
          if(notexecutedqueries.size()>0){
              try{
            	  // The queued batch is dropped before the reruns, which use their own Statement.
            	  ps.clearBatch();
              }
              catch(Exception ee){
            	  AMLog.debug("AMBatchStmtExecutor:executeBatch Problem in clearing batch ---->"+ee.getMessage());
              }
            	  executeIndividualQueries(notexecutedqueries);
          }
      }
      else if(DBQueryUtil.getDBType().equalsIgnoreCase("pgsql")){

    	  // pgsql reruns the full list, so statements that succeeded in the batch run a second
    	  // time.
    	  executeIndividualQueries(queries);
      }
    }
    catch(SQLException sqlexc) {
    	sqlexc.printStackTrace();
      AMLog.debug("AMBatchStmtExecutor:executeBatch---------->"+sqlexc.getMessage());
    }
    catch(Exception exc) {
    	exc.printStackTrace();
    }
    finally {
      try {
        if(ps != null){
          ps.close();
        }
      }
      catch(Exception ex){ex.printStackTrace();}
    }
    return updateCounts;
  }

 private static void printFailedQueries(List<String> queries,BatchUpdateException bue){
    int j=0;
	try{

       int[] updateCount = bue.getUpdateCounts(); 
       logger.log(Level.SEVERE,"Size of UpdateCount and input QueryList must be equal. UpdateCount="+updateCount.length+" QueryListSize="+queries.size());
       for(int i=0;i<updateCount.length;i++){
        if(updateCount[i]<0){
          String failedquery =queries.get(i);
          logger.log(Level.SEVERE,"FailedQueries Query with SQLErrorState 23000 #####"+failedquery+" ##### updateCount["+i+"]  is "+updateCount[i]);
          j++;
        }
       }
     }
	 catch(Exception exc){
		 exc.printStackTrace();
		 
	 }
       logger.log(Level.SEVERE,"Total Queries failed/Not executed "+j);
	}

 /**
  * Runs each query with executeUpdate on one Statement. A failing query is logged with its
  * SQLState and the loop moves on, so one bad query does not stop the rest.
  */
 private static void executeIndividualQueries(List<String> queries){
	 
	 Connection con = null;
	 Statement ps = null;
	 int qrystatus =0;
	 
	 try{
		 con = AMConnectionPool.getConnection();
		 ps = con.createStatement();
		 for(String query : queries){
			 try{
				 qrystatus = ps.executeUpdate(query);
			 }
			 catch(SQLException sqle){
				 logger.log(Level.SEVERE,"Failed Query when executing Individually-->"+query + "  SQLState :"+sqle.getSQLState()+", Error Message : "+sqle.getMessage());
			 }
		 }
	 }
	 catch(Exception e){
		 e.printStackTrace();
		 AMLog.debug("AMBatchStatementExecutor:executeIndividualQueries-------->"+e.getMessage());
	 }
	 finally{
		 try{
			 if(ps != null)
				 ps.close();
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 
 }

 /**
  * Picks the queries to rerun. With counts [1, -3, 1], only queries.get(1) is returned. With no
  * counts at all, every query except the first is returned: [a, b, c] gives [b, c]. An exception
  * here is printed, and the list built so far is returned.
  */
 private static List<String> filterFailedQueries(List<String> queries,BatchUpdateException bue){
	    
	    List filteredlist = new ArrayList();
	     
	    try{
	    	
	       int[] updateCount = bue.getUpdateCounts(); 
	       logger.log(Level.SEVERE,"Size of UpdateCount and input QueryList must be equal. UpdateCount="+updateCount.length+" QueryListSize="+queries.size());
	       if(queries.size()>0 && updateCount.length ==0){
	    	   for(int i=1;i<queries.size();i++){
	        	   filteredlist.add(queries.get(i));
	           }
	    	   return filteredlist;
	       }
	       for(int i=0;i<updateCount.length;i++){
	        if(updateCount[i]<0){
	          String failedquery =queries.get(i);
	          filteredlist.add(failedquery);
	          logger.log(Level.SEVERE,"FailedQueries Query "+failedquery+" ::updateCount["+i+"]  is "+updateCount[i]);
	        }
	       }
	     }
		 catch(Exception exc){
			 exc.printStackTrace();
			 
		 }
	       logger.log(Level.SEVERE,"Total Queries failed/Not executed "+filteredlist.size());
		return filteredlist;
		}
  public static void main(String args[])
  {
  }

}
