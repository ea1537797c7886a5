/*
 * Exports each configured table of the source database into a per-table text file under
 * appHome/working/migration, then packs that folder into one zip. The constructor passes the
 * settings map to MigrationConstants, runs its setup and table loading, and gives the run an empty
 * migration folder. exportDB walks the comma-separated table list and calls exportData for each
 * table not excluded. exportData builds a column list and dumps rows either through a server-side
 * COPY or INTO OUTFILE, or row by row through writeIntoFile. While tables are read, getTableSchema
 * fills two static builders with create-table and create-index entries, which exportDB writes out
 * once the loop ends; all state is static, and log needs createExportLogger to have run first
 * because it calls the logger field directly.
 */
package com.calvodex.appmanager.migration.tomssql;

import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportData {

	/**
	 * Maps a lower-case table name to the comma-separated columns that get the
	 * MigrationConstants.decode expression. exportDB points this field at the map held by
	 * MigrationConstants, so entries that getTableSchema adds later land in that same map.
	 */
	static Hashtable<String, String> tableColumnKeys = new Hashtable<String, String>();
	private static HashMap hmap = new HashMap();
	private static Logger logger = null;
	/**
	 * Collects 'table=create table ...;' entries, one for each table passed to getTableSchema;
	 * createOutputFile later splits on ';' and writes one entry per line.
	 */
	private static StringBuilder am_conf_schema = new StringBuilder();
	/**
	 * Collects 'name=create index ...;' entries from checkForIndex, written out by
	 * exportIndexSchema.
	 */
	private static StringBuilder am_index_table = new StringBuilder();
	
	
	/**
	 * Must run after createExportLogger, because log is called below. The migration folder is
	 * deleted and then recreated, so each run starts with it empty; a failed delete is only
	 * logged.
	 */
	public ExportData(HashMap map){
		hmap = map;
		
		// The new object is not stored; it is built only for what its constructor does with the
		// map, before the static setup calls that follow.
		new MigrationConstants(hmap);
		
		 MigrationConstants.initializeConsts();
		 MigrationConstants.loadAllTables(MigrationConstants.con);
		
		try{
			MigrationConstants.deleteMigrationFolder(new File(MigrationConstants.appHome + File.separator+"working" + File.separator + "migration"));
		}catch(Exception ex){
			log("Exception while deleting the migration Folder",ex);
		}
		createMigrationFolder();
		
		log(" Exclude Tables are " + MigrationConstants.excludeTables,null);
		log(" Limited Tables are " + MigrationConstants.limitTables,null);
		log(" Tables for password migration " + MigrationConstants.tableColumnKeys,null);
	
	}
	
	/**
	 * Sends this class's logger to rotating files under appHome/logs/migration: up to 10 files of
	 * about 1,000,000 bytes each, with %u and %g giving a unique number and a generation. Append
	 * is false, so each start overwrites. Parent handlers are turned off, so messages go only to
	 * these files. On an IOException the logger is still non-null but has no file handler. Each
	 * call adds another handler, so two calls write every message twice.
	 */
	public static void createExportLogger() {
		try {
			logger = Logger.getLogger(ExportData.class.getName());
			File logPath = new File(MigrationConstants.appHome + File.separator +"logs"+File.separator+"migration"); 
			if(!logPath.exists()){
				logPath.mkdirs();
			}
			FileHandler fh = new FileHandler(MigrationConstants.appHome+File.separator +"logs"+File.separator+"migration"+File.separator + "migration_export%u%g.log",1000000,10,false);
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);
			logger.setUseParentHandlers(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void createMigrationFolder(){
		try{
			File folder = new File(MigrationConstants.appHome + File.separator + "working" + File.separator + "migration");
			if(!folder.exists()){
				// mkdir creates only the last directory level, so appHome/working must already
				// exist.
				folder.mkdir();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * A table is skipped when ',name,' in lower case occurs in excludeTables, so that string needs
	 * a comma at each end. For example, excluding am_foo needs ',am_foo,' inside it.
	 */
	public static void exportDB(){
		tableColumnKeys = MigrationConstants.tableColumnKeys;
		String tables = MigrationConstants.tables;
		String excludeTables = MigrationConstants.excludeTables;
	    // When this property is 'remote' (any case), exportData fetches rows over JDBC and writes
	    // them here. Any other value, including null, makes the database server write the file
	    // itself.
	    String mysqlLocation = MigrationManager.expProps.getProperty("am.database.location");
		 StringTokenizer tokenizer = new StringTokenizer(tables, ",");
		 while(tokenizer.hasMoreElements()){
			 // Tokens are not trimmed, so a space after a comma in the table list becomes part of
			 // the name used below.
			 String table = tokenizer.nextToken();
			 if(!excludeTables.contains(","+table.toLowerCase()+",")){
					exportData(MigrationConstants.con,table,mysqlLocation);
			 }else{
				 log("## Excluding the Data Export of table:" + table, null);
			 }
	      
		 }
		 
		//Once the export data is over, export can also handle the special chars		
			removeAllSpecialChars(MigrationConstants.appHome+File.separator +"working"+ File.separator + "migration"+File.separator);
		 // Written only now, because getTableSchema fills both schema builders during the table
		 // loop above.
		 exportConfSchema();
		 exportIndexSchema();
		 try{
			 // Waits 5000 ms between writing the schema files and zipping; if the sleep is
			 // interrupted, the trace is printed and zipping goes ahead.
			 Thread.sleep(5000);
			 }catch(Exception ex){
				 ex.printStackTrace();
			 }
		 zipMigrationfolder();
		 log("Completed Exporting all the tables",null);
		 
	}
	
	/**
	 * The first query passes through getTopNValues with 1. Its metadata gives the column count,
	 * and rs.next() decides whether the table is exported at all, so an empty table gets no data
	 * file. The same statement is reused later for the information_schema lookup, the UPDATEs and
	 * the export query. Any error that escapes is logged with the query unless its message
	 * mentions INSERT/UPDATE/DELETE.
	 */
	private static void exportData(Connection conn,String tablename, String mysqlLocation) {	
		Statement stmt = null;
		ResultSet rs = null;
		String query = MigrationConstants.getTopNValues("SELECT * FROM "+tablename,1);
		ResultSetMetaData rsm = null;
		try{			
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			rs = stmt.executeQuery(query);
			rsm = rs.getMetaData();
			String table = tablename.toLowerCase();
			// Matches names such as am_x_minmaxavgdata in any case: the am_ prefix, at least one
			// character, then the minmaxavgdata suffix.
			Pattern pat = Pattern.compile("^am_.+minmaxavgdata$",Pattern.CASE_INSENSITIVE);
			Matcher match = pat.matcher(table);
			// Only these tables get a create-table entry. The prefix list is tested before the
			// pattern, so a name that matches both, such as am_args_xminmaxavgdata, is recorded
			// without column defaults.
			if(table.startsWith("am_args_") || table.equalsIgnoreCase("am_myfields_userdata") ||
					table.startsWith("am_cam_columnar_data_") || table.startsWith("am_script_numeric_data_") ||
					table.startsWith("am_script_string_data_") || table.startsWith("am_script_tabular_numeric_") ||
					table.startsWith("apm_dbo_raw_") || table.startsWith("apm_ins_apdex_raw_") ||
					table.startsWith("apm_ins_db_raw_") || table.startsWith("apm_wt_raw_") ||
					table.startsWith("statsdata") || table.startsWith("stringdata") ){
					
		    getTableSchema(tablename);
		  }else if(match.matches()){
			getTableSchema(tablename, true);
		  }			
			if (rs.next()){				
				boolean multipleColumns = false;
				// An empty string holds no comma, so a table missing from tableColumnKeys takes
				// the single-column equality test, which no non-empty column name can pass.
				String encryptColmn =  tableColumnKeys.get(table) != null ? tableColumnKeys.get(table) : "";
				if(encryptColmn.indexOf(",") != -1){
					multipleColumns = true;
				}
				StringBuilder colmns= new StringBuilder();
				int columnCount = rsm.getColumnCount();
				int passwordColumn =0;
				// MySQL column names come from the one-row metadata. CONDITION and DATABASE are
				// reserved words and names with spaces would not parse bare, so these are
				// backquoted.
				if(MigrationConstants.dbServer.equalsIgnoreCase("mysql")){
					for (int i = 1; i <= columnCount; i++) {
						boolean flag = false;
						String colmn = rsm.getColumnName(i);
						if(colmn.equalsIgnoreCase("condition") || colmn.contains(" ")
								|| colmn.equalsIgnoreCase("database")){
							colmn = "`"+colmn+"`";
						}
						if(!multipleColumns){
							if(encryptColmn.equalsIgnoreCase(colmn)){
							colmn = MigrationConstants.decode(colmn) + " as " + colmn;
								flag = true;
						   }
						 }else{
							 
							 if(encryptColmn.contains(colmn)){
								colmn = MigrationConstants.decode(colmn) + " as " + colmn;
								flag = true;
							  }
						 }
						if(!flag && (MigrationConstants.dbServer.equalsIgnoreCase("mysql"))){
							// Other MySQL columns keep their alias but map NULL to '' and an empty
							// string to one space. A NULL value therefore exports as an empty
							// field and '' exports as ' ', so the two stay distinct in the dump.
							colmn = "case when "+colmn+" IS NULL then ''  when length("+colmn+") = 0 then ' ' else "+colmn+" end "+colmn;
						}
						
						colmns.append(colmn+",");
					 }
				}else{
					// For other servers, names and types come from information_schema.columns for
					// this table name. The query has no ORDER BY, and the position is read only
					// for the password column.
					ResultSet infoSchema = null;
					try{
					infoSchema = stmt.executeQuery("select COLUMN_NAME as columnname , ORDINAL_POSITION as position, DATA_TYPE as datatype  from information_schema.columns where table_name = '" + tablename + "' ");
					while(infoSchema.next()){
						String columnName = infoSchema.getString("columnname");
						String datatype  = infoSchema.getString("datatype");
						boolean flag = false;						
						if(!multipleColumns){					
							if(encryptColmn.equalsIgnoreCase(columnName)){
								flag = true;
								// A 1-based ordinal. writeIntoFile and the am_resourceconfig
								// fallback compare it with the JDBC column index to read that
								// field as bytes.
								passwordColumn = infoSchema.getInt("position");
								columnName = "\""+columnName+"\"";							
								if(tablename.equalsIgnoreCase("am_resourceconfig")){
									// In am_resourceconfig a NULL password stays NULL, an empty
									// username gives ' ', and any other row gets the decode
									// expression. This case expression gets no alias.
									columnName = "case when " + columnName + " is null then " + columnName + " when length(username) = 0 then ' ' else "+ MigrationConstants.decode(columnName) + " end";
								}else{
								   columnName = MigrationConstants.decode(columnName) + " as " + columnName;								   
								}
								
							}
						}else{				
									
							// The name is upper-cased before the test, so the columns listed in
							// tableColumnKeys must be upper case to match.
							if(encryptColmn.contains(columnName.toUpperCase())){
								flag = true;
								columnName = "\""+columnName+"\"";
								columnName = MigrationConstants.decode(columnName) + " as " + columnName;									
							}
						}						
						if(!flag){
							columnName = "\""+columnName+"\"";
							// Unlisted varchar columns turn both NULL and '' into one space.
							// Booleans become integers, so true exports as 1 and false as 0.
							if("character varying".equalsIgnoreCase(datatype)){
								columnName = "case when " + columnName + " is null then ' ' when length("+columnName+") = 0 then ' ' else "+columnName+" end ";
							}else if("boolean".equalsIgnoreCase(datatype)){
							    columnName = "cast(" + columnName + " as integer)";
							}							
						}
						
						colmns.append(columnName+",");
					}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						if(infoSchema != null){
							try{
								infoSchema.close();
							}catch(SQLException e){
								e.printStackTrace();
							}
							
						}
					}
					
				}
				
				String home = MigrationConstants.appHome;				
				// An old dump is removed first: MySQL INTO OUTFILE will not overwrite an existing
				// file, and writeIntoFile appends.
				File f = new File(home +File.separator +"working"+ File.separator + "migration"+File.separator  + tablename.toLowerCase()+".txt");
				if(f.exists()){
					f.delete();
				}
				if(!"remote".equalsIgnoreCase(mysqlLocation)){
				// colmns ends with a comma, which the substring drops; for example 'a,b,' gives
				// 'SELECT a,b FROM t'.
				query = "SELECT "+colmns.substring(0, colmns.length()-1) +" FROM "+tablename;
				if(MigrationConstants.limitTables.containsKey(tablename.toLowerCase())){
					query = MigrationConstants.getTopNValues(query,MigrationConstants.limitTables.get(tablename.toLowerCase()));					
				}
				
				String outputFile = home +File.separator +"working"+ File.separator + "migration"+File.separator + tablename.toLowerCase()+".txt";
				if(MigrationConstants.dbServer.equalsIgnoreCase("pgsql")){
					// PostgreSQL COPY writes the file on the database server, with a backquote
					// between fields and NULL as an empty field. The absolute outputFile path is
					// used.
					query = " COPY ("+ query + ") to '" + outputFile + "' with DELIMITER '`' NULL as '' ";
				}else{
					// MySQL writes '~^' between fields and '^;' after each row. The path is
					// relative and is resolved by the MySQL server, not against appHome.
					String exportCondition = " INTO OUTFILE  '../../migration/"+tablename.toLowerCase()+".txt'" +	 "  FIELDS TERMINATED BY '~^' LINES TERMINATED BY '^;'";
					query += exportCondition;
				}
				
				log(query,null);
				try{
					// Before a PostgreSQL dump of am_managedobject, rows with a NULL CREATIONTIME
					// get the table's earliest CREATIONTIME, and rows with a NULL DESCRIPTION get
					// ' '. These updates change the source table itself.
					if(tablename.equalsIgnoreCase("am_managedobject") && MigrationConstants.dbServer.equalsIgnoreCase("pgsql")){
						String query1=null;
						
						query1="UPDATE AM_ManagedObject SET CREATIONTIME=(SELECT MIN(CREATIONTIME) FROM AM_ManagedObject) WHERE CREATIONTIME IS NULL;";
						stmt.executeUpdate(query1);
						query1="UPDATE AM_ManagedObject SET DESCRIPTION=' ' WHERE DESCRIPTION IS NULL;";
						stmt.executeUpdate(query1);
					}
					// COPY returns no result set, so the PostgreSQL driver can throw 'No results
					// were returned by the query' here. The catch below does not count that
					// message as a failure.
					stmt.executeQuery(query);
				}catch(Exception ex){
					// For PostgreSQL am_resourceconfig, any error leads to a client-side export in
					// two passes that append to the same file. First, rows whose ERRORMSG starts
					// with 'Default Username and Password' are written raw from SELECT *. Then
					// writeIntoFile adds every other row using the column list with decode.
					if("am_resourceconfig".equalsIgnoreCase(tablename) && MigrationConstants.dbServer.equalsIgnoreCase("pgsql")){
						ResultSet resourceConfig = null;
						BufferedWriter out = null;
						try{
							FileWriter fw  = new FileWriter(MigrationConstants.appHome +File.separator +"working"+ File.separator + "migration" + File.separator + tablename.toLowerCase()+".txt",true);
							out = new BufferedWriter(fw);
							resourceConfig = stmt.executeQuery("SELECT * FROM AM_RESOURCECONFIG where ERRORMSG ilike 'Default Username and Password%'");
							while(resourceConfig.next()){
								StringBuilder output = new StringBuilder();
								for(int j=1;j <= columnCount ; j++){
									String value = null;
									if(j == passwordColumn){
										// The password field is read as bytes and turned into a
										// String with the platform charset. Other fields use
										// getString, with NULL written as ''.
										value = resourceConfig.getBytes(j) != null ? new String(resourceConfig.getBytes(j)) : "";
									}else{
										value = resourceConfig.getString(j) != null ? resourceConfig.getString(j) : "" ;
									}
									output.append(value).append("`");
								}
								// Drops the one-character trailing backquote.
								output.replace(output.length() - 1, output.length(), "");
								out.write(output.toString());
								out.newLine();
							}
							out.close();
						}catch(Exception conf){							
							conf.printStackTrace();
						}finally{
							if(out != null){
								out.close();
							}
							if(resourceConfig != null){
								resourceConfig.close();
							}
						}
						
						writeIntoFile(colmns.substring(0, colmns.length()-1),tablename,stmt,columnCount,true,passwordColumn);							
					}
					// The table is recorded as failed only when the message is none of the
					// no-result, 'Not text data' or INSERT/UPDATE/DELETE cases and the table is
					// not am_resourceconfig.
					if(   !(ex.getMessage().contains("No results were returned by the query"))   
							&& !(ex.getMessage().contains("Not text data")) 
							&& !("am_resourceconfig".equalsIgnoreCase(tablename))
							&& ex.getMessage().indexOf("Can not issue INSERT/UPDATE/DELETE") == -1){						
						MigrationConstants.failedTables.add(tablename);
						log("",ex);
					}
					// On 'Not text data', rows are written from Java with the password column read
					// as bytes. PostgreSQL am_resourceconfig is left out because the branch above
					// already wrote it.
					if(ex.getMessage().contains("Not text data") && !("am_resourceconfig".equalsIgnoreCase(tablename) && MigrationConstants.dbServer.equalsIgnoreCase("pgsql"))){
						writeIntoFile(colmns.substring(0, colmns.length()-1),tablename,stmt,columnCount,true,passwordColumn);						
					}					
				}
				}else{
					try{
					// With a remote database, rows are always pulled over JDBC and written
					// locally, and isPasswordTable is false, so the password column gets no byte
					// handling.
					writeIntoFile(colmns.substring(0, colmns.length()-1),tablename,stmt,columnCount,false,passwordColumn);
					}catch(Exception ex){
						log("Exception for "+tablename,ex);
					}
				}	
			}		
		} catch (Exception e) {
			if(e.getMessage().indexOf("Can not issue INSERT/UPDATE/DELETE") == -1 ){				
				log(query,e);				
			}
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs the column list against the table and appends each row as one line to the table's .txt
	 * file. Fields are separated by a backquote for pgsql and by '~^' otherwise, and each row ends
	 * with the platform line separator. count must equal the number of expressions in columns,
	 * because fields 1 to count are read by index. Row limits apply only when isPasswordTable is
	 * false. If the query fails, the table is recorded, and the file is still opened and closed
	 * with nothing added.
	 */
	private static void writeIntoFile(String columns,String tablename, Statement stmt,int count,boolean isPasswordTable, int passwordColumn) throws Exception{
		ResultSet rs = null;
		String delimiter = "~^";
	    if("pgsql".equalsIgnoreCase(MigrationConstants.dbServer)){
	    	delimiter = "`";
	    }
		String query = "SELECT "+columns+" FROM "+tablename;
		if("am_resourceconfig".equalsIgnoreCase(tablename) && MigrationConstants.dbServer.equalsIgnoreCase("pgsql")){
			query += " where ERRORMSG not ilike 'Default Username and Password%'";
		}
		if(!isPasswordTable && MigrationConstants.limitTables.containsKey(tablename.toLowerCase())){
			query = MigrationConstants.getTopNValues(query,MigrationConstants.limitTables.get(tablename.toLowerCase()));
		}else if(isPasswordTable){
			// Any pgp_sym_decrypt call in the column list becomes pgp_sym_decrypt_bytea, so that
			// column comes back as bytea, which matches the getBytes read below.
			query = query.replace("pgp_sym_decrypt","pgp_sym_decrypt_bytea");
		}
		log("Executed at "+MigrationManager.expProps.getProperty("am.database.host")+" = "+query,null);
		
		try{
			rs = stmt.executeQuery(query);
		}catch(Exception ex){
			// A message containing 'crashed and should be repaired' goes to crashedTables; any
			// other message goes to failedTables.
			if(ex.getMessage().indexOf("crashed and should be repaired") != -1){
				MigrationConstants.crashedTables.add(tablename);
			}else{
				MigrationConstants.failedTables.add(tablename);	
			}
			log("Exception ",ex);
		}
		
		FileWriter fw  = new FileWriter(MigrationConstants.appHome +File.separator +"working"+ File.separator + "migration" + File.separator + tablename.toLowerCase()+".txt",true);
		BufferedWriter out = new BufferedWriter(fw);
		int i=0;
		try {
			if (rs != null) {
				while (rs.next()) {
					i++;					
					StringBuilder selectOutput = new StringBuilder();					
					
					for(int j=1;j <= count ; j++){
						String value = null;
						if(isPasswordTable && (j == passwordColumn)){
							if(rs.getBytes(j) != null){
								value = new String(rs.getBytes(j));
							}else{
								value = "";
							}
						}else{							
							value = rs.getString(j) != null ? rs.getString(j) : "" ;
						}
							selectOutput.append(value).append(delimiter);
					}
					// Removes the trailing delimiter by its length, two characters for '~^' and
					// one for the backquote; for example 'a~^b~^' becomes 'a~^b'.
					selectOutput.replace(selectOutput.length() - delimiter.length(), selectOutput.length(), "");
					out.write(selectOutput.toString());
					out.newLine();
				}				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(rs != null){
				try{
					rs.close();
				}catch(Exception e){
					
				}
			}
			out.close();
		}
		
		
		
	}
		
	/**
	 * On Windows, runs the script at utilityFileHome through cscript with the folder path as its
	 * argument and logs each line it prints. A line containing 'Replaced Successfully' gets an
	 * extra log entry. On other systems only the first message is logged. The call returns once
	 * the script closes its standard output.
	 */
	public static void removeAllSpecialChars(String file){
		Process runtimeProcess = null;
		try{
			log(" Handling special character for the folder " + file,null);
			if (MigrationConstants.isWindows){
			String utilFile = MigrationConstants.utilityFileHome;	
			String executeCmd = "cscript  \"" + utilFile + "\" \"" + file + "\"";
			log(executeCmd,null);
				runtimeProcess = Runtime.getRuntime().exec(executeCmd);	
				BufferedReader	br = new BufferedReader(new InputStreamReader(runtimeProcess.getInputStream()));
				String str = br.readLine();
				while(str != null) {
					log(str,null);
					if(str.contains("Replaced Successfully")){
						log("Script Executed Successfully",null);
					}
					str =  br.readLine();
				}				
			}
				
		}catch(Exception e){
			log("Exception : ", e);
		}		
	}
	
	/**
	 * Appends two index entries for each raw table, choosing column lists by prefix. For example,
	 * APM_WT_RAW_7 gets APM_WT_RAW_7_idx0 on (TRANSACTIONID,PARENTID,COLLECTIONTIME) and
	 * APM_WT_RAW_7_idx1 on (PARENTID,COLLECTIONTIME). Index names keep the table name's case as
	 * given.
	 */
	private static void checkForIndex(String tablename){
		try{
		String table = tablename.toLowerCase();
		if(table.startsWith("apm_dbo_raw_")){	//APM_DBO_RAW_
			am_index_table.append(tablename + "_idx0=create index " + tablename + "_idx0" + " on " + tablename + " (OPERATIONID,PARENTID,COLLECTIONTIME);");
			am_index_table.append(tablename + "_idx1=create index " + tablename + "_idx1" + " on " + tablename + " (PARENTID,COLLECTIONTIME);");
		}else if(table.startsWith("apm_ins_db_raw_")){ //APM_INS_DB_RAW_
			am_index_table.append(tablename + "_idx0=create index " + tablename + "_idx0" + " on " + tablename + " (RESOURCEID,OPERATIONID,COLLECTIONTIME);");
			am_index_table.append(tablename + "_idx1=create index " + tablename + "_idx1" + " on " + tablename + " (OPERATIONID,COLLECTIONTIME);");
		}else if(table.startsWith("apm_ins_apdex_raw_")){ //APM_INS_APDEX_RAW_
			am_index_table.append(tablename + "_idx0=create index " + tablename + "_idx0" + " on " + tablename + " (RESOURCEID,PARENTID,COLLECTIONTIME);");
			am_index_table.append(tablename + "_idx1=create index " + tablename + "_idx1" + " on " + tablename + " (PARENTID,COLLECTIONTIME);");
		}else if(table.startsWith("apm_wt_raw_")){
			am_index_table.append(tablename + "_idx0=create index " + tablename + "_idx0" + " on " + tablename + " (TRANSACTIONID,PARENTID,COLLECTIONTIME);");
			am_index_table.append(tablename + "_idx1=create index " + tablename + "_idx1" + " on " + tablename + " (PARENTID,COLLECTIONTIME);");
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Builds a T-SQL create table statement from JDBC metadata, with bracketed names, IDENTITY and
	 * FLOAT (53), and appends it to am_conf_schema. Blob and bytea columns become VARCHAR(100) and
	 * are gathered as password columns. If the table is not yet in tableColumnKeys, these are
	 * added to it and to migration.conf. isAvgData keeps column defaults. Any error is printed,
	 * and nothing is appended for the table.
	 */
	private static void getTableSchema(String tablename, boolean isAvgData) {
		StringBuilder tableSchema = new StringBuilder();
		ResultSet columns = null;
		ResultSet dbset = null;
		int columnNumber = 1;
		tableSchema.append("create table "+tablename+" (");
		try {
			// A null catalog and schema do not narrow the search, so getColumns looks for this
			// table name in every schema the driver reports.
			columns = MigrationConstants.dbm.getColumns(null,null,tablename,null);
			StringBuilder passwordColumns = new StringBuilder();
			while(columns.next()) {				
				String columnType = columns.getString("TYPE_NAME");
				String columnName = columns.getString("COLUMN_NAME");
				int isNullAllowed = columns.getInt("NULLABLE");
				String defaultValue = columns.getString("COLUMN_DEF");
								
				boolean isBlob = false;
				
				if(columnType.equalsIgnoreCase("blob") || columnType.equalsIgnoreCase("bytea")){
					columnType = "VARCHAR(100)";
					isBlob = true;
				}
				
				if(isBlob){
					if(passwordColumns.toString().length() > 0){
						passwordColumns.append(",").append(columnName);
					}else{
						passwordColumns.append(columnName);
					}
					isBlob = false;
				}
				
				// Each rule compares against the type after earlier rules, and types not listed
				// pass through as they are; for example, timestamp stays timestamp.
				if(columnType.equals("int") || columnType.equalsIgnoreCase("int4")){
					columnType = "INTEGER";				
				}
				if(columnType.equalsIgnoreCase("serial")){
					columnType = "BIGINT IDENTITY";
				}
				if(columnType.equalsIgnoreCase("int8")){
					columnType = "BIGINT";
				}
				if(columnType.equalsIgnoreCase("double") || columnType.equalsIgnoreCase("float") || columnType.equalsIgnoreCase("float8")){
					columnType = "FLOAT (53)";
				}
				if(columnType.equalsIgnoreCase("varchar") || columnType.equalsIgnoreCase("character varying")){
					// Types are appended right after ']'. For example, a non-null int4 column ID
					// gives '[ID]INTEGER NOT NULL,' and a varchar NAME gives '[NAME]
					// VARCHAR(255),'.
					columnType = " VARCHAR(255)";
				}
				if(isNullAllowed == 0){
					columnType += " NOT NULL";
				}
				if(isAvgData && (defaultValue != null)){
					columnType += " DEFAULT " + defaultValue;
				}
				
				tableSchema.append("[").append(columnName).append("]").append(columnType).append(",");
				
			}
			if(! tableColumnKeys.containsKey(tablename.toLowerCase())){
				if(passwordColumns.toString().length() > 0){
					tableColumnKeys.put(tablename.toLowerCase(), passwordColumns.toString());					
					String folderName = "MySQL";
					if(MigrationConstants.dbServer.equalsIgnoreCase("pgsql")){
						folderName = "PGSQL";
					}
					// The file is opened in append mode, so entries build up across runs. The
					// conf/MySQL or conf/PGSQL folder must already exist.
					FileWriter fw  = new FileWriter(new File(MigrationConstants.appHome +File.separator +"working"+ File.separator + "conf"+ File.separator + folderName + File.separator + "migration.conf"),true);
					BufferedWriter out = new BufferedWriter(fw);
					out.write(tablename + "=" + passwordColumns.toString());
					out.newLine();
					out.close();
				}
			}			
			dbset = MigrationConstants.dbm.getPrimaryKeys(null, null, tablename);
			// Column 4 of getPrimaryKeys is COLUMN_NAME. The last comma is cut, and '))' closes
			// both the key clause and the table. For example, ID and NAME with key ID give 'create
			// table t ([ID]INTEGER,[NAME] VARCHAR(255),PRIMARY KEY (ID));'.
			if(dbset.next()){
				tableSchema.append("PRIMARY KEY (");
				do{					
					tableSchema.append(dbset.getString(4)).append(",");
				}while(dbset.next());
				am_conf_schema.append(tablename).append("=").append(tableSchema.substring(0, tableSchema.length()-1)).append("));");
			}else{
				am_conf_schema.append(tablename).append("=").append(tableSchema.substring(0, tableSchema.length()-1)).append(");");
			}
				if(tablename.toLowerCase().startsWith("apm_dbo_raw_") || tablename.toLowerCase().startsWith("apm_ins_apdex_raw_") ||
						tablename.toLowerCase().startsWith("apm_ins_db_raw_") || tablename.toLowerCase().startsWith("apm_wt_raw_")){
					checkForIndex(tablename);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if (columns != null) {
				try {
					columns.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (dbset != null) {
				try {
					dbset.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private static void getTableSchema(String tablename) {
		getTableSchema(tablename,false);
	}
	
	private static void exportConfSchema(){
		try{
			String fileDir = MigrationConstants.appHome+File.separator +"working"+ File.separator + "migration"+ File.separator + "am_conf_schema.txt";
			createOutputFile(fileDir,am_conf_schema);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private static void exportIndexSchema(){
		try{
			String fileDir = MigrationConstants.appHome+File.separator +"working"+ File.separator + "migration"+ File.separator + "am_index_schema.txt";
			createOutputFile(fileDir,am_index_table);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Overwrites the file and writes each ';'-separated entry on its own line in the platform
	 * charset. For example, 'a=x;b=y;' gives the lines 'a=x' and 'b=y', because split drops the
	 * trailing empty piece. An empty builder still gives one empty line.
	 */
	private static void createOutputFile(String fileDir, StringBuilder builder) {
		FileOutputStream fos = null;
		try {
			File file = new File(fileDir);
			fos = new FileOutputStream(file);
			String queries[] = builder.toString().split(";");			
			
			for(int i=0 ; i < queries.length;i++){
				byte data[] = (queries[i]+"\n").getBytes();
				fos.write(data);    
			}	
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
			fos.close();
			}catch(Exception e){}
		}
	}
	
	public static void log(String message,Exception e) {
		// Every message, including plain progress notes, is logged at SEVERE with the current date
		// in front; e may be null.
		logger.log(Level.SEVERE,"[" + new Date() + "] " +  message,e);
	}
	
	/**
	 * The zip name depends on serverType: 'AAM' and 'MAS' each get their own name, the latter with
	 * masID added, and any other value gets the default. Any old zip is deleted first, and the new
	 * one is written under working, next to the migration folder it packs.
	 */
	private static void zipMigrationfolder(){
		ZipOutputStream zip = null;
		String zipFileName  = "AppManagerMigration";
		if("AAM".equalsIgnoreCase(MigrationConstants.serverType)){
			zipFileName = "AdminServerMigration";
		}else if("MAS".equalsIgnoreCase(MigrationConstants.serverType)){
			zipFileName = "ManagedServer_"+MigrationConstants.masID;
		}		
		File fileOutput = new File(MigrationConstants.appHome + File.separator+ "working" +File.separator +  zipFileName+".zip");
		
		if(fileOutput.exists()){
			fileOutput.delete();
		}
		try{
			zip = new ZipOutputStream(new FileOutputStream(fileOutput));
			String zipfolder = MigrationConstants.appHome + File.separator+"working" + File.separator + "migration";
			addFolderToZip (new File(zipfolder), zip);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(zip != null){
				try{
					zip.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
	}
	
	private static void addFolderToZip(File folder, ZipOutputStream zip) throws IOException {
		File[] files = folder.listFiles();
		 FileInputStream in = null;
		 try{
        for (File filename : files) {
        	byte[] buf = new byte[1024];
            in = new FileInputStream(filename);
            zip.putNextEntry(new ZipEntry(folder.getName() + "/" + filename.getName()));
            int len;
            while ((len = in.read(buf)) > 0) {
                zip.write(buf, 0, len);
            }
            in.close();
        }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			 if(in != null){
				 in.close();
			 }
		 }
    }
	
}
