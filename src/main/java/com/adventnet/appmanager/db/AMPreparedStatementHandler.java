/*
 * Caches prepared statements under integer ids so callers prepare SQL once and fetch the statement
 * by id later. One shared handler holds the cache; getPSId prepares on a connection from
 * AMConnectionPool's thread-routed pools, and refreshAMPreparedStatements re-prepares every cached
 * SQL on a new connection. While a refresh runs, getPSId and getPreparedStatement wait in
 * one-second sleeps.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;

public class AMPreparedStatementHandler {
	private Hashtable psCache;
	private static AMPreparedStatementHandler stmtHandler;
	/**
	 * Last id issued; it starts at 0 and is incremented before use, so the first id is 1.
	 */
	private int statementId;
	/**
	 * Volatile so threads waiting in getPSId and getPreparedStatement see the refresh finish.
	 */
	private volatile boolean refreshStatements = false;
	
	private AMPreparedStatementHandler(){
		psCache = new Hashtable();
	}
	
	public static synchronized AMPreparedStatementHandler getInstance(){
		if(stmtHandler == null){
			stmtHandler = new AMPreparedStatementHandler();
		}
		return stmtHandler;
	}
	
	public int getPSId(String sql){
	    PreparedStatement ps = null;
		try{       
                     while(refreshStatements) {
			Thread.sleep(1000);
		    }
	    	ps = AMConnectionPool.getConnection().prepareStatement(sql);
	    	// Increment and put share the handler's lock, so two callers never receive the same
	    	// id.
	    	synchronized (this){
		    statementId++;
		    AMPreparedStatementWrapper wrapper = new AMPreparedStatementWrapper(statementId,sql,ps);
		    psCache.put(String.valueOf(statementId), wrapper);
		    return statementId;
		  }
	    }
        catch(Exception exc){
	    	AMLog.fatal("[AMPreparedStatementHandler]: Unable to create statement for sql "+sql,exc); // No I18N
	    }finally{
	    	dummyclose(ps);
	    }
		// On failure this returns 0, which is never issued as an id.
		return 0;
	}

	private void dummyclose(PreparedStatement ps) {}
	
	public PreparedStatement getPreparedStatement(int sqlid){
		try{
			while(refreshStatements) {
				Thread.sleep(1000);
			}
			// An unknown id gives a null wrapper whose dereference is caught, so null is returned.
			AMPreparedStatementWrapper pswrapper = (AMPreparedStatementWrapper)psCache.get(String.valueOf(sqlid));
			return pswrapper.getPreparedStatement();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return null;
	}
	
	public void remove(int sqlid){
		PreparedStatement ps = null;
		try{
			// The statement is closed after removal; an unknown id only prints a stack trace.
			AMPreparedStatementWrapper psWrapper = (AMPreparedStatementWrapper)psCache.remove(String.valueOf(sqlid));
			ps = psWrapper.getPreparedStatement();
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			try{ if(ps!=null) ps.close(); }catch(Exception e){}
		}	
	}
	
	/**
	 * Re-prepares every cached SQL on a connection from the calling thread's pool. If one prepare
	 * fails, that entry keeps its old statement and the remaining entries are still re-prepared.
	 */
	public void refreshAMPreparedStatements(){
		// Set before iterating so readers wait instead of taking a statement that is being
		// replaced.
		refreshStatements = true;
		PreparedStatement ps = null;
		try{
			Enumeration keys = psCache.keys();
			while(keys.hasMoreElements()){
				String statementId = (String)keys.nextElement();
				try{
				AMPreparedStatementWrapper pswrapper = (AMPreparedStatementWrapper)psCache.get(statementId);
				String sqlStat = pswrapper.getSQL();
				PreparedStatement oldPs = pswrapper.getPreparedStatement();
				ps = AMConnectionPool.getConnection().prepareStatement(sqlStat);
				pswrapper.setPreparedStatement(ps);
				psCache.put(statementId, pswrapper);  // replace the old ps with a new ps
				try{ if(oldPs!=null && oldPs!=ps) oldPs.close(); }catch(Exception e){}
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}
		}
		catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			refreshStatements = false;
			dummyclose(ps);			
		}
	}
}
