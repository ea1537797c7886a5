/*
 * Keeps three kinds of state. In memory it holds a registry of HTTP sessions and a table of login
 * failure counts. In the database it holds account lock rows in AM_UserStatus, whose TIME column
 * is compared with a lock timeout in minutes read from global config. A lock is written with
 * lockAccount, checked against the timeout by isUnlockTimeArrived, and removed by unlockAccount.
 * Nothing here compares the failure count against getMaxLoginFailCount; lockAccount locks whenever
 * it is called. The same class also holds password policy checks and keeps a short per-user
 * password history table.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

public class UserSessionHandler {

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static UserSessionHandler ush=null;
	/**
	 * Holds two kinds of entries: user name to its latest HttpSession, and userid+"_list" to a
	 * synchronized Set of every session recorded for that id.
	 */
	public static Hashtable sessMap =new Hashtable();
	public static boolean accLockoutStatus = false;
    public static boolean singleUserStatus = false;
    /**
     * Maps user id to an Integer failure count; a missing entry means no failure has been
     * recorded.
     */
    private static Hashtable loginFailCount = new Hashtable();
    public static final String LOCKED ="Locked";

	public static UserSessionHandler getInstance(){
		if(ush==null){
			ush=new UserSessionHandler();
		}
		return ush;
	}

	/**
	 * Looks up sessMap by the given key; setSessionValueForUserId stores sessions under the user
	 * name, not the user id.
	 */
	public HttpSession checkSessionForUserId(String userId){
		HttpSession hp=null;
		try {
			hp = (HttpSession)sessMap.get(userId);
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		return hp;
	}

	/**
	 * Does nothing unless both username and sess are non-null. The name entry is replaced, so the
	 * latest session wins, while the "_list" set keeps collecting sessions.
	 */
	public void setSessionValueForUserId(String username,HttpSession sess,String userid){
		if(username!=null && sess!=null){
		sessMap.put(username,sess);
		try {
			if(userid!=null){
				// Locking sessMap makes the check and the put of a new list one step, so two
				// logins at once cannot each create a separate set.
				synchronized(sessMap){
				if(sessMap.get(userid+"_list") != null ){
					java.util.Set<HttpSession> st= (java.util.Set)sessMap.get(userid+"_list");
					if( ! st.contains(sess)){
						st.add(sess);
						AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :"+userid+","+username);
					}
				}
				else{
					java.util.Set<HttpSession> st = new java.util.HashSet<HttpSession>();
					st = java.util.Collections.synchronizedSet(st); 
					st.add(sess);
					AMLog.debug("UserSessionHandler::setSessionValueForUserId New Session Created for :"+userid+","+username);
					sessMap.put(userid+"_list",st);
				}
				}
			}
			else{
				AMLog.info("UserSessionHandler::setSessionValueForUserId Userid is null!!");
			}
		} catch (Exception ex) {
		  ex.printStackTrace();	
		}
        }
	}
	/**
	 * Removes only the user-name entry; the "_list" set for the id stays.
	 */
	public void removeSessionForUser(String userId) {
		sessMap.remove(userId);
	}
	
	public void removeFailureCount(String userId) {
		loginFailCount.remove(userId);
	}

	/**
	 * Clears both the name entries and the "_list" sets.
	 */
	public void removeSessionAll() {
		if(!sessMap.isEmpty()){
			sessMap.clear();
		}
	}

	public void setLoginFailCount(String userId,int count) {
		loginFailCount.put(userId,new Integer(count));
	}
	
	/**
	 * Returns 1 when no count is stored, the same starting value that updateLoginFailure uses.
	 */
	public int getLoginFailCount(String userId) {
		Object cnt = loginFailCount.get(userId);
		int count = 1;
		if (cnt != null) {
			count = ((Integer)cnt).intValue();
		}
		return count;
	}
	
	public boolean getUnlockTimeArrived(String userId) {
		return isUnlockTimeArrived(userId);
	}

	/**
	 * Example: with no entry it stores and returns 1; with 3 stored it stores and returns 4; after
	 * isUnlockTimeArrived has reset the count to 0, the next failure gives 1.
	 */
	public int updateLoginFailure(String userId){
		
		try {
			int count = 1;
			Object cnt = loginFailCount.get(userId);
			if (cnt != null) {
				count = ((Integer)cnt).intValue();
				count++;
			}
			System.out.println("Failed count for user "+userId+" "+count);
			loginFailCount.put(userId,new Integer(count));
			return count;
		
		} catch (Exception ex) {
			System.err.println("Exception while setting the login failure count for user id "+userId);
			return 1;
		} 
	}

	/**
	 * Returns the number of rows written. With no lock row it inserts (id, Locked, now). With a
	 * Locked row whose timeout has passed it moves TIME to now and drops the failure count.
	 * Otherwise it returns 0. getLockStatus also returns "" on a query error, which leads to an
	 * insert attempt. A non-numeric id makes toUserId throw, which is caught and gives 0.
	 */
	public int lockAccount(String userId){
		try {
			String status = getLockStatus(userId);
			if(status == null || status.equals("")){
				long currtime = System.currentTimeMillis();
				// Values are positional, so they must follow the column order of AM_UserStatus:
				// user id, status, lock time.
				String lockQuery = "Insert into AM_UserStatus values("+toUserId(userId)+",'"+LOCKED+"',"+currtime+")";
				System.out.println("Insert query  "+lockQuery);
				int cnt = AMConnectionPool.getInstance().executeUpdateStmt(lockQuery);
				System.out.println("Updated locked status for user "+userId+". Update count "+cnt);
				return cnt;
			}
			// Otherwise when the unlock time arrived update the table with new locked time. 
			if(status.equals(LOCKED)){
				if(isUnlockTimeArrived(userId)){
					long currtime = System.currentTimeMillis();
					String lockQuery = "update AM_UserStatus set TIME="+currtime+" where USERID="+toUserId(userId);
					System.out.println("Update query "+lockQuery);
					int cnt = AMConnectionPool.getInstance().executeUpdateStmt(lockQuery);
					loginFailCount.remove(userId);
					System.out.println("updated locked status for user "+userId+". Update count "+cnt);
					return cnt;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println("Exception while updating the Locked status in DB for user id "+userId);
		}
		return 0;
	}
	
	
	/**
	 * Returns true only when a Locked row was deleted. isUnlockTimeArrived runs first whether or
	 * not forcible is set, and when it returns true it also resets the failure count.
	 */
	public boolean unlockAccount(String userId,boolean forcible){
		try {
			String status = getLockStatus(userId);
			if(status == null || status.equals("") ){
				return false;
			}
			if(status.equals(LOCKED)){
				if(isUnlockTimeArrived(userId) || forcible){
					String delQuery  = "Delete from AM_UserStatus where USERID="+toUserId(userId);
					int cnt = AMConnectionPool.getInstance().executeUpdateStmt(delQuery);
					System.out.println("Updated locked status for user id "+userId+". Update count "+cnt);
					loginFailCount.remove(userId);
					System.out.println("Removed total failure count for user id "+userId+" from cache as unlock time arrived.");
					return true;
				}
			}
		} catch (Exception ex) {
			System.err.println("Problem while removed the locked entry from db for user id "+userId);
		}
		return false;
	}

	/**
	 * Returns false when no lock row exists (time -1) or on any error. Example: a timeout of 30
	 * gives 1,800,000 ms; a lock made 1,900,000 ms ago has expired. A missing timeout setting
	 * reads as 0, so any positive elapsed time counts as expired.
	 */
	private boolean isUnlockTimeArrived(String userId){
		try {
			long lckdTime = getLockedTime(userId);
			long current = System.currentTimeMillis();
			if(lckdTime == -1)
				return false;
			int maxLockTime = getAccLockTimeoutValue();
			System.out.println("maxLockTime"+maxLockTime);
			long max = maxLockTime * 60 * 1000; // No of minutes to millisec
			long diff = current - lckdTime;
			System.out.println("Diff between loked and current time "+diff);
			if (diff > max){
				// Calling this check has a side effect: while the lock has expired, every call
				// resets the stored count to 0.
				setLoginFailCount(userId,0);
				return true;
			}
		} catch (Exception ex) {
			System.err.println("Problem in finiding isUnlockTimeArrived for user id "+userId);
		}
		return false;
					
	}

	/**
	 * Returns "" both when no row exists and when the query fails, so callers cannot tell these
	 * apart.
	 */
	public String getLockStatus(String userId){
		ResultSet rs = null;
		try {
			String status = "";
			String statusQuery = "select STATUS from AM_UserStatus where USERID="+toUserId(userId);
			rs = AMConnectionPool.getInstance().executeQueryStmt(statusQuery);
			if(rs.next()){
				status = rs.getString("STATUS");
			}
			System.out.println("Lock status "+status);
			return status;
		} catch (Exception ex) {
			System.err.println("Problem while getting the user lock status for user id "+userId);
			return "";
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Stays -1 when there is no row or the query fails; isUnlockTimeArrived treats -1 as not
	 * locked.
	 */
	public long getLockedTime(String userId){
		long time = -1;
		ResultSet rs = null;
		try {
			String statusQuery = "select TIME from AM_UserStatus where USERID="+toUserId(userId);
			rs = AMConnectionPool.getInstance().executeQueryStmt(statusQuery);
			if(rs.next()){
				time = rs.getLong("TIME");
			}
			System.out.println("Locked time "+new Date(time));
			return time;
		} catch (Exception ex) {
			System.err.println("Problem while getting the lock time for user id "+userId);
			return time;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * Surrounding whitespace is trimmed; a non-numeric id throws NumberFormatException, which
	 * every caller here catches.
	 */
	private static long toUserId(String userId){
		return Long.parseLong(userId.trim());
	}
	
	/**
	 * Only the value "true", in any case, enables lockout; a missing or other value gives false.
	 */
	public boolean getAccLockEnabledStatus(){
		boolean status = false;
		try {
				status = Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.enabled"));
			return status;
		} catch (Exception ex) {
			System.err.println("Problem while getting the user lock enabled status");
			return status;
		}
	}
	
	public boolean getSingleUserSessionEnabledStatus(){
		boolean status = false;
		try {
				status = Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.admin.usermgmt.singleusersession.enabled"));
			return status;
		} catch (Exception ex) {
			System.err.println("Problem while getting the Single user session enabled status");
			return status;
		}
	}
	
	public int getAccLockCountValue(){
				int count = 0;
		try {
				// A missing or non-numeric setting makes parseInt throw, and 0 is returned.
				count = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.count"));
			return count;
		} catch (Exception ex) {
			System.err.println("Problem while getting the Single user session enabled status");
			return count;
		}
	}
	
	public int getAccLockTimeoutValue(){
		int timeout = 0;
		try {
				// In minutes; isUnlockTimeArrived converts it to milliseconds.
				timeout = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout"));
			return timeout;
		} catch (Exception ex) {
			System.err.println("Problem while getting the Single user session enabled status");
			return timeout;
		}
	}

	public int getMaxLoginFailCount(){
		int count = 0;
		count = getAccLockCountValue();
		System.out.println("getMaxLoginFailCount" +count);
		return count;
	}
	
		
		 /**
         * checks whether pwd policy enabled or not     
         */
        public boolean  getPwdPolicyEnabledStatus(){
                // Reads the setting the same way as the other flags, so a missing value means
                // disabled; failures are written to the audit log rather than to stderr.
                boolean status = false;
                try {
                	status = Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.admin.usermgmt.pwdpolicy.enabled"));
                        return status;
                } catch (Exception e) {
                    AMLog.audit("Problem while getting the User Management pwd policy enabled status");
                    return status;
                }
        }
        
        /**
         * checks whether 3 characters chosen from old password is present in new password
         */
        public boolean passwordToCheck(String oldpwd, String newpwd){
        // Compares every 3-character window of the old password with every 3-character window of
        // the new one, ignoring case. Example: "abc12" and "xABcz" share "abc", so the result is
        // false. Passwords shorter than 3 characters yield no windows and return true. A null
        // argument throws here, outside the try block.
        int oldpwdLen = oldpwd.length();
        int newpwdLen = newpwd.length();
        boolean checkStatus = true;
        
        try {
        	 int k =0 , m = 0;
        	 // oldpwdLen-2 is the number of 3-character windows, so substring never runs past the
        	 // end.
        	 for(int i=0; i < (oldpwdLen-2); i++){
        		k = (i+3);
        		String strToCmpOld = oldpwd.substring(i,k);
	            for (int j=0; j < (newpwdLen-2); j++){
	            m = (j + 3);
    			String strToCmpNew = newpwd.substring(j,m);
	            if(strToCmpOld.equalsIgnoreCase(strToCmpNew)){
	            		checkStatus = false;
	            }
	        }//inner for loop
        }//outer for loop
       }catch(Exception e){
        	System.out.println("Exception"+e);
        }
        return checkStatus;
}//passwordToCheck
        
        /**
         * checks the new password with regular expressions
         */
        public boolean checkwithRegEx(String password){
        	// The lookaheads require at least 8 characters, at least one digit, one lowercase
        	// letter, one uppercase letter, and one character from the listed punctuation set.
        	// "Passw0rd!" passes; "password1!" fails because it has no uppercase letter.
        	String re = "^.*(?=.{8,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[({|,`~.})'\"!@#$%^&+=_\\-\\?\\[\\]\\*\\><]).*$";
        	boolean state = true;
	        Pattern pattern = Pattern.compile(re);
    		Matcher matcher = pattern.matcher(password);
    		if (matcher.matches()) { 
    			state = true;
    		}else{
    			state = false;
    		}
        	return state;
        }
        

/**
 * checks whether userName is present as substring in password.
 */	
        public boolean checkUserNameAsPwd(String userName, String newPassword){
        	// Slides a window the length of the user name across the password and compares
        	// case-insensitively. Example: user "admin" and password "MyAdmin#1" match at offset
        	// 2, giving false. A password shorter than the name returns true. An empty user name
        	// matches the empty window at offset 0, giving false.
        	int userNameLen = userName.length();
        	int userPassLen = newPassword.length();
        	int diff = 0, i = 0;
        	String errType = "";
        	boolean state = true;
        	try{
        	if (userPassLen >= userNameLen ){
        	diff = userPassLen - userNameLen;
        	for(i=0; i<=diff; i++ ){
        		String str = newPassword.substring(i,userNameLen+i);
        		String lstrUserName = userName.toLowerCase();
        		String lstr = str.toLowerCase();
        		if(lstrUserName.equals(lstr)){
        			state = false;
        	    	break;
        	    	}
        	    }	
            }
        	}
        	catch( Exception e){
        		System.out.println("Exception"+e);
        	}
        	return state;
        	    }// checkUserNameAsPwd
        

        /**
         * Updates the Password and Time in the history table
         */
        
        public void  updatePwdHistoryTable(int userID, String userName, String password){
        	// Inserts the new password with the current time, then trims the history. Once there
        	// are more than 4 rows it deletes the oldest one. Example: 4 stored plus 1 new gives 5
        	// rows, the oldest is removed, and 4 remain.
        	int count = 0;
        	long minTimeValue = 0;
        	AMConnectionPool.getInstance();
            ResultSet historyPwdCountSet = null;
            ResultSet minTimeSet = null;
            PreparedStatement newPwdPs = null;
            long time = System.currentTimeMillis();
        	try{
        	// the plain password is bound; the query hashes it
        	newPwdPs = AMConnectionPool.getPreparedStatement("insert into AM_UserPasswordHistory values("+userID+","+DBQueryUtil.MD5("?")+","+time+")");
        	newPwdPs.setString(1, password);
        	newPwdPs.executeUpdate();
        	String countPwdQuery = "select count(*) from AM_UserPasswordHistory where USERID="+userID+"";
        	historyPwdCountSet = AMConnectionPool.executeQueryStmt(countPwdQuery);
        	if(historyPwdCountSet.next()){
        	count = historyPwdCountSet.getInt(1);
        	if(count>4){
        		String minTimeQuery = "select min(time) from AM_UserPasswordHistory where USERID="+userID+"";
        		System.out.println("Minimum Time Query : "+minTimeQuery);
        		minTimeSet = AMConnectionPool.executeQueryStmt(minTimeQuery);
        		if(minTimeSet.next()){
        		minTimeValue = minTimeSet.getLong(1);
        		}
        		
        		// Deletes every row carrying the minimum time, so entries with the same timestamp
        		// are removed together.
        		String deleteHistoryPwdQuery = "delete from AM_UserPasswordHistory where USERID="+userID+" and TIME="+minTimeValue+"";
        		AMConnectionPool.executeUpdateStmt(deleteHistoryPwdQuery);
        	    System.out.println("DeleteHistoryPwdQuery"+deleteHistoryPwdQuery);
        	}
        	}
        	
        }catch(Exception e){
        		// The error is only printed; the caller gets no sign that the history was not
        		// updated.
        		System.out.println("Problem while Updating a password in history Table");
        	    } finally {
        		AMConnectionPool.closeStatement(historyPwdCountSet);
        		AMConnectionPool.closeStatement(minTimeSet);
        		AMConnectionPool.closePreparedStatement(newPwdPs);
        	}
        }//updatePwdHistoryTable
        
        /**
         * Checks whether the password is present in history table
         */
        public boolean checkForPwdHistory(String userName,String password){
        	// Returns false only when the password's hash is already in the user's history. An
        	// unknown user (id stays 0) or any error returns true.
        	AMConnectionPool.getInstance();
        	boolean state = true;
        	int userID = 0;
        	ResultSet historyPwdSet = null;
        	ResultSet userIDSet = null;
        	PreparedStatement historyPs = null;
        	try{
        		// quotes doubled so the user name stays inside the SQL literal
        		String safeUserName = userName != null ? userName.replace("'", "''") : null;
        		String getUserIDQuery = "select USERID from AM_UserPasswordTable where USERNAME='"+safeUserName+"'";
                userIDSet = AMConnectionPool.executeQueryStmt(getUserIDQuery);
                if(userIDSet.next()){
                userID = userIDSet.getInt("USERID");
                }
                if(userID != 0){
        		// Uses the same MD5 expression as the insert in updatePwdHistoryTable, so stored
        		// hashes and this comparison agree.
        		historyPs = AMConnectionPool.getPreparedStatement("select *from AM_UserPasswordHistory where USERID="+userID+" and PASSWORD="+DBQueryUtil.MD5("?")+" ");
        		historyPs.setString(1, password);
        		historyPwdSet = historyPs.executeQuery();
                if(historyPwdSet.next()){
        		state = false;
        	   }
                }
           }catch(Exception e){
        	     System.out.println("Problem while checking the password in history table");
        	    }finally {
        		    AMConnectionPool.closeStatement(historyPwdSet);
        		    AMConnectionPool.closeStatement(userIDSet);
        		    AMConnectionPool.closePreparedStatement(historyPs);
        	}
		return state;    
        }
           
}
