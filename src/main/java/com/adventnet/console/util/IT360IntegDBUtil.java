/*
 * Lazily creates one shared instance and one static JDBC connection, then runs queries and updates
 * on that connection. The connection URL comes from the "url" property of the file named by
 * dbParams, and the user name and password come from DBParamsParser reading the same file.
 * getInstance must run before getConnection, fetchDataFromDB or updateDataInDB, since they all
 * read the static conn.
 */
package com.adventnet.console.util;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class IT360IntegDBUtil {

    private static IT360IntegDBUtil it360DBUtil = null;
    private static Connection conn = null;

    public static IT360IntegDBUtil getInstance(String dbParams){
        if( it360DBUtil == null ){
            it360DBUtil = new IT360IntegDBUtil();
        } 
        // This is checked on every call, so a connect attempt that failed (and only printed a
        // stack trace) is tried again on the next call.
        if( conn == null ){
            it360DBUtil.createConnection(dbParams);
        }
        return it360DBUtil;
    }

    private void createConnection(String dbParams) {
        try {
            String url = "";
            File databaseparamconf = new File(dbParams);
            DBParamsParser dbParser = DBParamsParser.getInstance(databaseparamconf);
            Properties confprop = new Properties();
            FileInputStream confin = new FileInputStream(databaseparamconf);
            try {
                confprop.load(confin);
            } finally {
                confin.close();
            }
            url = confprop.getProperty("url");
            conn = DriverManager.getConnection(url,dbParser.getUserName(),dbParser.getPassword());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Connection getConnection() {
        return conn;
    }

    public ResultSet fetchDataFromDB(String query) throws Exception {
        try {
        	// The statement is scrollable and read-only. It is left open because closing it would
        	// also close the returned ResultSet. Any failure is printed and the method returns
        	// null instead of throwing.
        	return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY).executeQuery(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
	public void updateDataInDB(String query) throws Exception {
		Statement stm;
		stm = conn.createStatement();
		try {
			stm.executeUpdate(query);
		} finally {
			stm.close();
		}
	}
}
