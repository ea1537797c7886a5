/*
 * Loads exported table data into a SQL Server database. The constructor sets up the shared
 * MigrationConstants state, rebuilds configuration tables and indexes from property files, then
 * loads table metadata. importDB imports the foreign-key tables first, in ascending key order,
 * then every other listed table that is not excluded. For each table, a delimited text file is
 * bulk-inserted into an empty Tmp_Mig_ copy of the table, then copied into the real table with
 * constraints off, identity insert on and chosen columns encrypted. If that copy hits a duplicate
 * key, rows are inserted one at a time. log dereferences logger, so createImportLogger must run
 * before anything logs.
 */
package com.calvodex.appmanager.migration.tomssql;

import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ImportData {

	/**
	 * Maps a lower-cased table name to one column name, or a comma-separated list, whose values
	 * are encrypted on import; importDB replaces it with MigrationConstants.tableColumnKeys.
	 */
	static Hashtable tableColumnKeys = new Hashtable();
	static HashMap hmap = new HashMap();
	static Logger logger =null;

	/**
	 * Order matters here: MigrationConstants must hold con and appHome before createConfTable uses
	 * them, and loadAllTables runs only after the configuration tables exist again.
	 */
	public ImportData(HashMap map){
		hmap = map;
		new MigrationConstants(hmap);
		MigrationConstants.initializeConsts();
		createConfTable();
		MigrationConstants.loadAllTables(MigrationConstants.con);
	}

	public static void createImportLogger() {
		try {

			logger = Logger.getLogger(ImportData.class.getName());

			File logPath = new File(MigrationConstants.appHome + File.separator +  "logs" + File.separator + "migration");

			if(!logPath.exists()){
				logPath.mkdirs();
			}

			// %u and %g make the names unique and number the generations; each file holds up to
			// 1,000,000 bytes, with 100 files in rotation, and append=false starts fresh files on
			// each run.
			FileHandler fh = new FileHandler(MigrationConstants.appHome + File.separator +  "logs" + File.separator + "migration" + File.separator + "migration_import%u%g.log", 1000000,100, false);

			fh.setFormatter(new SimpleFormatter());

			logger.addHandler(fh);
			// Records go only to the migration log file, not to the parent console handlers.
			logger.setUseParentHandlers(false);

		} catch (IOException e) {

			e.printStackTrace();
		}
	}


	/**
	 * e may be null for plain progress messages; the Date prefix is added on top of the
	 * formatter's own timestamp.
	 */
	public static void log(String message,Exception e) {
		logger.log(Level.SEVERE, "[" + new Date() + "] " +message,e);
	}




	/**
	 * Each property in am_conf_schema.txt pairs a table name (the key) with the statement that
	 * creates it (the value); each table is dropped and then recreated. Indexes are created even
	 * when the file is absent.
	 */
	private static void createConfTable() {
		Statement stmt = null;
		FileInputStream fis = null;
		try {
			stmt = MigrationConstants.con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			String fileDir = MigrationConstants.appHome + File.separator + "working" + File.separator + "migration" + File.separator + "am_conf_schema.txt";
			File file = new File(fileDir);
			if (file.exists()) {
				fis = new FileInputStream(file);

				Properties props = new Properties();
				props.load(fis);
				Enumeration e = props.keys();
				while (e.hasMoreElements()) {
					String tbl = (String) e.nextElement();
					String tblQry = props.getProperty(tbl);
					try{
						// The drop fails when the table does not exist yet; that error is ignored
						// so creation still runs.
						stmt.executeUpdate("Drop Table " + tbl);
					}
					catch(Exception e1){
					}
					try {
						stmt.executeUpdate(tblQry);
					} catch (Exception ex) {
						log(tblQry,ex);
					}
				}


			}
			createIndexforTables(stmt);

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try{
				stmt.close();
			}
			catch(Exception e){
				stmt = null;
			}
			if(fis != null){
				try{
					fis.close();
				}
				catch(Exception e){
				}
			}
		}
	}



	/**
	 * Property keys are only labels and each value is run as given. Properties gives no set order,
	 * so no index statement may depend on another running first.
	 */
	private static void createIndexforTables(Statement stmt)
	{
		FileInputStream fis = null;
		try {
			String fileDir = MigrationConstants.appHome + File.separator + "working" + File.separator + "migration"  + File.separator + "am_index_schema.txt";
			File file = new File(fileDir);
			if (file.exists()) {
				fis = new FileInputStream(file);

				Properties props = new Properties();
				props.load(fis);
				Enumeration e = props.keys();
				while (e.hasMoreElements()) {
					String tbl = (String) e.nextElement();
					String tblQry = props.getProperty(tbl);
					try {
						stmt.executeUpdate(tblQry);
					} catch (Exception ex) {
						log(tblQry,ex);
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}



	/**
	 * TreeMap values come out in ascending integer key order, so a table with a lower key is
	 * imported first. Each imported table is appended to excludeTables so importDB's later pass
	 * skips it. Example: excludeTables "a" and map {1:"B", 2:"a"} imports only B and leaves
	 * excludeTables "a,b,".
	 */
	private static void migrateForeignKeyTables(TreeMap<Integer, String> foreignKeyTables) {
		Iterator<String> it = foreignKeyTables.values().iterator();
		StringBuilder uppendExcludeTables = new StringBuilder(MigrationConstants.excludeTables + ",");

		while(it.hasNext()){
			String table = it.next();
			String encryptColmn = tableColumnKeys.get(table.toLowerCase()) != null ? (String)tableColumnKeys.get(table.toLowerCase()) : null;
			// Wrapping both sides in commas matches whole names only, so "user" does not match
			// "users".
			if(!(","+MigrationConstants.excludeTables+",").contains(","+table.toLowerCase()+",")){
				importData(MigrationConstants.con,table,encryptColmn);
				uppendExcludeTables.append(table.toLowerCase()+",");
			}
		}
		MigrationConstants.excludeTables=uppendExcludeTables.toString();
	}


	public static void importDB(){

		tableColumnKeys = MigrationConstants.tableColumnKeys;

		TreeMap<Integer, String> foreignKey = MigrationConstants.foreignKeyTables;

		migrateForeignKeyTables(foreignKey);

		StringTokenizer tokenizer = new StringTokenizer(MigrationConstants.tables,",");

		int tableCount=tokenizer.countTokens();
		while(tokenizer.hasMoreElements()){
			String table = tokenizer.nextToken();
			String encryptColmn = tableColumnKeys.get(table.toLowerCase()) != null ? (String)tableColumnKeys.get(table.toLowerCase()) : null;
			if(!MigrationConstants.excludeTables.contains(","+table.toLowerCase()+",")){

				log("Migrating Table "+table,null);
				importData(MigrationConstants.con,table,encryptColmn);
				tableCount--;
			}
		}
		log("****************All the Tables Migrated **********",null);

	}


	/**
	 * Brackets quote the column name, and a varchar or text value that is a single space becomes
	 * an empty string. Example: varchar column Name gives "case when [Name] = ' ' then '' else
	 * [Name] end". Text is first converted to VARCHAR because SQL Server cannot compare text with
	 * =.
	 */
	private static String selectColumn(String colmn, String columnType) {
		if("varchar".equalsIgnoreCase(columnType)){
			colmn = "case when ["+colmn+"] = ' ' then ''  else ["+colmn+"] end";
		}
		else if("text".equalsIgnoreCase(columnType)){
			colmn = "case when CONVERT(VARCHAR, ["+colmn+"]) = ' ' then ''  else ["+colmn+"] end";
		}
		else {
			colmn ="["+colmn+"]";
		}
		return colmn;
	}


	/**
	 * Returns without touching the database when the table has no exported file. Otherwise it
	 * builds Tmp_Mig_<table>, bulk-loads it, and copies it into the table with encryption applied.
	 */
	private static void importData(Connection con,String table,String encryptColmn){

		Statement stmt = null;
		StringBuilder insertColmns = new StringBuilder();
		StringBuilder selectColmns = new StringBuilder();

		String home = MigrationConstants.appHome;
		ArrayList<String> alterTmpTable = new ArrayList<String>();

		boolean multipleColumn=false;
		boolean isMigrateTable = false;
		boolean bulkInsert = true;
		String columnDelimiter = "~^";
		String rowDelimiter = "^;";

		// The default column and row delimiters are "~^" and "^;"; a pgsql source writes
		// backtick-separated fields and newline-terminated rows.
		if ("pgsql".equalsIgnoreCase(MigrationConstants.sourceDatabase)) {
			columnDelimiter = "`";
			rowDelimiter = "\\n";
		}


		try{
			File f = new File(home + File.separator +"working" + File.separator + "migration"  + File.separator + table.toLowerCase() + ".txt");
			
			if(!f.exists()){
				return;
			}

			stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

			// WHERE 1=2 is never true, so SELECT INTO copies the column layout with no rows.
			String createTmpTable = "SELECT * INTO Tmp_Mig_"+table+" FROM " +table+" WHERE 1=2";
			// BULK INSERT reads the fixed C:\migration path on the database server, not the
			// appHome file checked above. MAXERRORS 20 sends up to 20 bad rows to the ERRORFILE
			// before the load fails, and KEEPNULLS keeps empty fields NULL instead of using column
			// defaults.
			String populateTmpTable = "BULK INSERT Tmp_Mig_"+table+" FROM 'C:\\migration\\"+table.toLowerCase()+".txt' WITH ( FIELDTERMINATOR = '"+columnDelimiter+"', ROWTERMINATOR = '"+rowDelimiter+"', MAXERRORS = 20, KEEPNULLS, ERRORFILE = 'C:\\migration\\Tmp_Mig_"+table.toLowerCase()+"_err.txt' )";
			try{
				if("am_resourceconfig".equalsIgnoreCase(table)){
					log(createTmpTable,null);
				}
				stmt.executeUpdate(createTmpTable);
			
			}
			catch(Exception ex){
				ex.printStackTrace();
				log("Tmp_Mig_"+table+" = "+createTmpTable,ex);

			}

			// Encrypted columns become VARCHAR(250) in the temporary table, so the file's plain
			// text loads as characters before EncryptByPassPhrase converts it.
			if(encryptColmn != null){
				isMigrateTable=true;
				if(encryptColmn.indexOf(",") != -1){
					ArrayList columns = MigrationConstants.splitString(encryptColmn,",");
					for(int i=0;i<columns.size();i++){
						alterTmpTable.add("ALTER TABLE Tmp_Mig_"+table +" ALTER COLUMN "+ columns.get(i) +" VARCHAR(250)");
					}
					multipleColumn=true;
				}
				if(!multipleColumn){
					alterTmpTable.add("ALTER TABLE Tmp_Mig_"+table +" ALTER COLUMN "+ encryptColmn +" VARCHAR(250)");
				}

				// All ALTERs share one try, so the first failure skips the rest, and only the
				// first statement is logged.
				try{
					for(int i=0;i<alterTmpTable.size();i++){
						stmt.executeUpdate(alterTmpTable.get(i));
					}

				}
				catch(Exception ex){
					ex.printStackTrace();
					log("Tmp_Mig_"+table+" = "+alterTmpTable.get(0),ex);

				}
			}


			try{
				log(populateTmpTable,null);
				stmt.executeUpdate(populateTmpTable);
			}
			catch(Exception e){
				// Nothing is taken as loaded, so the rows already in the target are kept.
				bulkInsert = false;
				MigrationConstants.failedTables.add(table);
				log("Tmp_Mig_"+table+" = "+populateTmpTable,e);

			}

			// At most one row of the target is read; its metadata supplies the column list, and
			// rs.next later tells whether the target holds data.
			ResultSet rs =stmt.executeQuery(MigrationConstants.getTopNValues("SELECT * FROM " +table,1));

			ResultSetMetaData rsm=rs.getMetaData();
			int columnCount = rsm.getColumnCount();

			for(int i=1;i<=columnCount;i++){
				String colmn=rsm.getColumnName(i);
				String columnType =rsm.getColumnTypeName(i);

				insertColmns.append("["+colmn+"],");
				// Three cases: no encryption, one encrypted column matched by exact name, or a
				// comma list matched as whole names.
				if(!isMigrateTable){
					colmn = selectColumn(colmn,columnType);
				}
				else if(!multipleColumn){
					if(encryptColmn != null && colmn.equalsIgnoreCase(encryptColmn)){
						// A NULL is encrypted as an empty string, so the target gets an encrypted
						// value rather than NULL.
						colmn =" case when "+colmn+" is null then EncryptByPassPhrase('"+MigrationConstants.ENCODEKEY+"','') else EncryptByPassPhrase('"+MigrationConstants.ENCODEKEY+"',"+colmn+") end ";
					}
					else {
						colmn = selectColumn(colmn,columnType);
					}
				}
				else {
					// Spaces are removed and both sides lower-cased, so encryptColmn "Pwd, Key"
					// becomes ",pwd,key," and matches column "KEY".
					if(encryptColmn != null && (","+encryptColmn.replace(" ", "").toLowerCase()+",").contains(","+colmn.toLowerCase()+",")){
						colmn=" case when "+colmn+" is null then EncryptByPassPhrase('"+MigrationConstants.ENCODEKEY+"','') else EncryptByPassPhrase('"+MigrationConstants.ENCODEKEY+"',"+colmn+") end ";
					}
					else {
						colmn = selectColumn(colmn,columnType);
					}
				}
				selectColmns.append(colmn+",");

			}

			// Existing rows are deleted only when the bulk load succeeded and the target had at
			// least one row.
			if(bulkInsert && rs.next()){
				try{
					deleteTableData(stmt,table);
				}
				catch(Exception ex){
					log(ex.getMessage(),ex);
				}
			}

			try{
				// NOCHECK turns off foreign-key and check constraints, so rows can load whatever
				// order their tables are imported in.
				String disConstrQry = "ALTER TABLE "+table+" NOCHECK CONSTRAINT ALL";
				stmt.executeUpdate(disConstrQry);

			}
			catch(SQLException e){
				e.printStackTrace();
			}


			// IDENTITY_INSERT lets the identity values from the file be inserted as given.
			if(MigrationConstants.identityTables.contains(table.toLowerCase())){
				String identityQuery=null;
				try{
					identityQuery = "SET IDENTITY_INSERT "+table+" ON";
					log(" Identity insert query "+identityQuery,null);
					stmt.executeUpdate(identityQuery);
				}
				catch(Exception ex){
					log("The table with identity column query ="+identityQuery,ex);
				}
			}


			String populateTable = null;

			try{
				// Each substring drops the trailing comma, e.g. "[id],[name]," becomes
				// "[id],[name]".
				populateTable = "INSERT INTO " +table+"(" +insertColmns.substring(0,insertColmns.length()-1)+") SELECT "+ selectColmns.substring(0,selectColmns.length()-1)+" FROM Tmp_Mig_"+table;
				try{
					int count = stmt.executeUpdate(populateTable);
					log("Migrated Table "+table+" = "+count,null);
				}
				catch(Exception ex){
					// On a duplicate key, rows are inserted one by one and each row that fails is
					// logged and skipped. For encrypted tables only the table name is logged,
					// keeping the passphrase out of the log.
					if(ex.getMessage().indexOf("Cannot insert duplicate key in object") != -1){
						log(isMigrateTable ? "Insert failed for "+table : populateTable,ex);
						insertDuplicateRows(stmt,insertColmns.substring(0,insertColmns.length()-1),selectColmns.substring(0,selectColmns.length()-1),table);
					}
					else {
						MigrationConstants.failedTables.add(table);
						log(isMigrateTable ? "Insert failed for "+table : populateTable,ex);
					}
				}
			}
			catch(Exception e){
				MigrationConstants.failedTables.add(table);
				log("Failed Query ===="+populateTable,null);
				log(e.getMessage(),e);
			}



			if(MigrationConstants.identityTables.contains(table.toLowerCase())){
				String identityQuery=null;
				try{
					identityQuery = "SET IDENTITY_INSERT "+table+" OFF";
					stmt.executeUpdate(identityQuery);
				}
				catch(Exception ex){
					ex.printStackTrace();
					log("The table with identity column query ="+identityQuery,ex);
				}

			}


			try{
				// Without WITH CHECK, re-enabling does not check the rows that were just inserted.
				String enbConstrQry = "ALTER TABLE "+table+" CHECK CONSTRAINT ALL";
				stmt.executeUpdate(enbConstrQry);

			}
			catch(SQLException e){
				log("Error in constraint check for "+table,e);
			}
			finally{
				try{
					// The temporary table must be dropped, because the next SELECT INTO for this
					// table fails if it still exists.
					stmt.executeUpdate("DROP TABLE Tmp_Mig_"+table);
				}
				finally{
					stmt.close();
				}
				if(rs != null){
					try{
						rs.close();
					}
					catch(Exception e){
					}
				}
			}

		}
		catch(SQLException sqe){
			sqe.printStackTrace();
			log(sqe.getMessage(),sqe);
			if(stmt != null){
				try{
					stmt.executeUpdate("DROP TABLE Tmp_Mig_"+table);
				}
				catch(Exception e){
				}
				try{
					stmt.close();
				}
				catch(Exception e){
				}
			}
		}

	}



	/**
	 * Reads the temporary table through the same select expressions, encryption included, and
	 * sends one literal INSERT per row. Every value is read with getString and sent as a quoted
	 * string, so the server converts it to the column type.
	 */
	private static void insertDuplicateRows(Statement stmt, String insertColumns, String selectColumns,String tablename) {
		ResultSet selectSet = null;
		Statement insertStatement = null;
		try{
			insertStatement = MigrationConstants.con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			String selectQuery = "select "+selectColumns+" from Tmp_Mig_"+tablename;
			try{
				selectSet = insertStatement.executeQuery(selectQuery);
			}
			catch(Exception ex){
				log(selectColumns.contains("EncryptByPassPhrase") ? "Select failed for Tmp_Mig_"+tablename : selectQuery,ex);
			}

			ResultSetMetaData rsm=selectSet.getMetaData();
			int columnCount = rsm.getColumnCount();
			while(selectSet.next()){
				StringBuilder insertQuery = new StringBuilder("insert into "+tablename+" ("+insertColumns+") VALUES (");
				for(int i=1;i<=columnCount;i++){
					String value = selectSet.getString(i);
					// quotes inside the value are doubled for the SQL literal
					insertQuery.append(value != null ? "'"+value.replace("'", "''")+"'," : "NULL,");
				}
				String query = null;
				try{
					// Drops the trailing comma after the last value before closing the VALUES
					// list.
					query = insertQuery.subSequence(0,insertQuery.length()-1).toString()+")";
					insertStatement.executeUpdate(query);
				}
				catch(Exception ex){
					log(query,ex);
				}
			}
		}
		catch(Exception ex){
			log("",ex);
		}
		finally {
			if(selectSet != null){
				try{
					selectSet.close();
				}
				catch(Exception ex){
					log("",ex);
				}
			}
			if(insertStatement != null){
				try{
					insertStatement.close();
				}
				catch(Exception ex){
					log("",ex);
				}
			}
		}
	}




	/**
	 * Gets the referencing table from the server's REFERENCE-constraint message and deletes its
	 * rows. Example: text ending 'table "dbo.Child", column 'pid'' is cut at the first "dbo." and
	 * split, and the piece 'Child", column...' yields "Delete Child". If that delete is blocked
	 * too, it recurses on the new message, but only when the new message does not contain the
	 * previous one, which stops endless repeats.
	 */
	private static void deleteConstrDependencies(Statement stmt, String message) {
		try{
			message=	message.substring(message.indexOf("dbo."));
			String[] msgs = message.split("dbo.");
			for(int i=0;i<msgs.length;i++){
				String tmpStr = msgs[i];
				if(tmpStr.indexOf(", column") != -1){
					String constrTable = tmpStr.substring(0, tmpStr.indexOf("\", column"));
					String tableDelete = "Delete "+constrTable;
					try{
						stmt.executeUpdate(tableDelete);
					}
					catch(Exception e){
						String lastMessage = message;
						message = e.getMessage();
						if(message.contains("REFERENCE constraint") && !message.contains(lastMessage)){
							deleteConstrDependencies(stmt,message);
							try{
								stmt.executeUpdate(tableDelete);
							}
							catch(SQLException ex){
								log(tableDelete,ex);
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}


	}


	/**
	 * When the delete is blocked by a REFERENCE constraint, the referencing tables are emptied and
	 * the delete is retried. This repeats until it succeeds, the same conflict comes back, or a
	 * different error occurs.
	 */
	private static boolean deleteTableData(Statement stmt, String tablename){

		// Stays false unless a delete of the table finally succeeds.
		boolean flag = false;
		String tableDelete = "delete from "+tablename;
		try{
			stmt.executeUpdate(tableDelete);
			flag=true;
		}
		catch(SQLException e){
			String message = e.getMessage();
			if(message.contains("REFERENCE constraint")){
				deleteConstrDependencies(stmt,message);
				try{
					stmt.executeUpdate(tableDelete);
					flag=true;
				}
				catch(SQLException ex){
					// An unchanged message means emptying the referencing tables did not help, so
					// it gives up; a different message leads to another full attempt.
					if(message.equals(ex.getMessage())){
						log(tableDelete,ex);
						log("Skipping the data deletion of table"+tablename,null);
					}
					else {
						flag = deleteTableData(stmt, tablename);
					}
				}
			}
			else {
				flag=false;
				log(tableDelete,e);
				log("Skipping the data deletion of table"+tablename,null);
			}
		}
		return flag;
	}
	/**
	 * Calls importDB without running the constructor, so it uses whatever MigrationConstants
	 * already holds.
	 */
	public static void main(String[] args){
		importDB();
	}

}
