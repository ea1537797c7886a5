/*
 * Static helpers that answer user questions for the web tier. They cover operator permission from
 * global config rows, a user's language from a per-user properties file, user lists and
 * domain-user checks, the support mail address, admin credential checks and API-key lookups. Most
 * methods run one query through AMConnectionPool, read the rows, and release the statement or
 * result set in finally. Exceptions are printed and turned into whatever result was built so far
 * (false, null, a partial list or a Failure string) rather than rethrown. The two-argument-free
 * and one-argument language methods differ: only the per-user one shares the
 * Constants.userLanguage cache, and once a user has an entry the file is no longer read.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class UserUtil
{
    /**
     * Requests outside the OPERATOR role are authorized outright; only operators fall through to
     * the global config check.
     */
    public static boolean checkOperatorPermission(HttpServletRequest request)
    {
        boolean isAuthorized= true;
        if(request.isUserInRole("OPERATOR"))
        {
            isAuthorized=checkOperatorPermission();
        }
        return isAuthorized;
    }

    public static boolean checkOperatorPermission()
    {
        boolean toret = false;
        ResultSet rs=null;
        try
        {
            // Either flag is enough: any row whose VALUE is exactly "true" sets toret and no row
            // clears it. With no rows, or both flags "false", the result stays false.
            rs =AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME in ('allowOperatorManage','allowOperatorUnmanageAndReset')");
            while(rs.next())
            {
                String val = rs.getString("VALUE");
                // A null VALUE throws here; the catch then returns whatever toret held, so a true
                // from an earlier row survives.
                if(val.equals("true"))
                {
                    toret = true;
                }
            }
            return toret;
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            return toret;
        }
        finally
        {
         AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Resolution order is cache entry, then selectedlanguage from
     * users/<user>/WebClientState.properties under the working directory, then the locale system
     * property. Each lookup that reaches the file or a fallback stores its result in the cache, so
     * later edits to the file are not seen by this method.
     */
    public static String getUserLanguage(String user)
    {
        // Only reaches the return when reading the properties file throws before selectedlanguage
        // is read; every other path overwrites it.
        String language ="en_US";
        String userdir = System.getProperty("user.dir")+File.separator+"users"+File.separator+user;
        if(Constants.userLanguage.containsKey(user))
        {
            return (String)Constants.userLanguage.get(user);
        }
        else
        {
            if(new File(userdir).exists())
            {
                FileInputStream in = null;
                try
                {
                    String file = userdir+File.separator+"WebClientState.properties";
                    File f = new File(file);
                    // A user directory without the properties file falls back to the locale system
                    // property, and that fallback is cached like a real choice.
                    if(!f.exists()) {
                        language = System.getProperty("locale");
                        Constants.userLanguage.put(user, language);
                        return language;
                    }
                    in = new FileInputStream(file);
                    Properties props = new Properties();
                    props.load(in);
                    language = props.getProperty("selectedlanguage");
                    if(language == null) {
                        language = System.getProperty("locale");
                    }
                    // Skipped when reading throws, so nothing is cached and the next call tries
                    // the file again.
                    Constants.userLanguage.put(user,language);
                }catch(Exception exe) {
                    exe.printStackTrace();
                } finally {
                    try {
                        if(in != null) {
                            in.close();
                        }                         
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
               // No directory for the user at all: same fallback and caching as a missing
               // properties file.
               language=System.getProperty("locale");
               Constants.userLanguage.put(user,language);
            }
        }
        return language;
    }

    /**
     * Reads the language bound to the current thread by MyThreadLocal instead of any per-user
     * file, and falls back to the locale system property when none is bound.
     */
    public static String getUserLanguage()
    {
        String userLang = MyThreadLocal.getUserLanguage();
        if(userLang == null) {
            return System.getProperty("locale");
        }
        return userLang;
    }

    /**
     * Returns every USERNAME except two fixed accounts; on a query error it returns the rows read
     * before the failure, possibly an empty list.
     */
    public static List<String> getAllUsers()
    {
        ArrayList<String> list = new ArrayList<String>();
        String query = "select USERNAME from AM_UserPasswordTable where USERNAME NOT IN ('reportadmin','systemadmin_enterprise')";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                list.add(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return list;
    }


    /**
     * True when the name joins to at least one AM_DOMAINUSER_MAPPER row on USERID; one row is
     * enough, so duplicate mappings change nothing. Errors yield false.
     */
    public static boolean isDomainUser(String userName)
    {
        boolean b = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
           StringBuilder builder = new StringBuilder();
           builder.append("SELECT AM_UserPasswordTable.USERID FROM AM_DOMAINUSER_MAPPER,AM_UserPasswordTable");
           builder.append(" where AM_UserPasswordTable.USERID=AM_DOMAINUSER_MAPPER.USERID");
           builder.append(" AND AM_UserPasswordTable.USERNAME=?");
           ps = AMConnectionPool.getPreparedStatement(builder.toString());
           ps.setString(1, userName);
           rs = ps.executeQuery();
           if(rs.next())
           {
              b =true;
           }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
         AMConnectionPool.closeStatement(rs);
         AMConnectionPool.closePreparedStatement(ps);
        }
        return b;
    }


     /**
      * User type R with more than 90 evaluation days, or type F, gets the product.talkback.mailid
      * key; everyone else gets itom.talkback.mailid. When OEMUtil.isOEM() is true the key is read
      * from OEMUtil, except that a null or empty OEM itom value falls back to FormatUtil.
      */
     public static String getSupportMailID()
    {
         Wield w= Wield.getInstance();
         // Type R with exactly 90 days fails the > test and takes the itom path.
         if((w.getUserType().equalsIgnoreCase("R")&& w.getEvaluationDays()>90)  || w.getUserType().equalsIgnoreCase("F"))
         {
             return OEMUtil.isOEM()?
                     OEMUtil.getOEMString("product.talkback.mailid"):
                     FormatUtil.getString("product.talkback.mailid");
         }
         else if(OEMUtil.isOEM() && OEMUtil.getOEMString("itom.talkback.mailid") !=null && !"".equals(OEMUtil.getOEMString("itom.talkback.mailid")) )
         {
           return OEMUtil.getOEMString("itom.talkback.mailid");
         }
         else
         {
           return FormatUtil.getString("itom.talkback.mailid");
         }
    }
     /**
      * True only when name and password match a row whose group is ADMIN or DEMO. The password is
      * compared inside SQL by wrapping the placeholder in DBQueryUtil.MD5, so the plain value is
      * bound. Null or empty inputs return false before any query.
      */
     public static  boolean isValidAdminUser(String username,String password)
     {
         if(username==null || "".equals(username) || password==null || "".equals(password))
         {
             return false;
         }
         ResultSet rs = null;
         PreparedStatement ps=null;
         try
         {
             ps=AMConnectionPool.getPreparedStatement("select GROUPNAME from AM_UserPasswordTable,AM_UserGroupTable where AM_UserGroupTable.USERNAME=AM_UserPasswordTable.USERNAME and AM_UserPasswordTable.USERNAME=? and PASSWORD="+DBQueryUtil.MD5("?"));
             ps.setString(1, username);
             // The binding type depends on the dialect: on MSSQL the password goes in as bytes
             // from the platform default charset, elsewhere as a string.
             if(DBQueryUtil.isMssql()){
                 ps.setBytes(2, password.getBytes());
             }else{
                 ps.setString(2, password);
             }
             rs=ps.executeQuery();
             // A user in several groups yields one row per group; any ADMIN or DEMO row is enough,
             // and returning inside try still runs the finally cleanup.
             while(rs.next())
             {
                 if("ADMIN".equals(rs.getString("GROUPNAME")) || "DEMO".equals(rs.getString("GROUPNAME")))
                 {
                     return true;
                 }
             }
         }
         catch(Exception e)
         {
             AMLog.debug("UserUtil.isValidAdminUser() | Exception while validating the user | Username="+username+" | Exception="+e.getMessage());
             e.printStackTrace();
         }
         finally
         {
          AMConnectionPool.closeResultSet(rs);
          AMConnectionPool.closePreparedStatement(ps);
         }
         return false;
     }

      /**
       * Builds a semicolon-separated key:value string such as
       * "Authentication:Success;isAdmin:false;UserID:5;UserName:bob;...". When isAuthenticated is
       * true the user is matched by name only and password is ignored; otherwise the MD5 of the
       * password must also match.
       */
      public static String getUserDetailsAsString(String user_name, String password, boolean isAuthenticated)
      {
          ResultSet rs = null;
          PreparedStatement ps = null;
          StringBuffer result=null;
          try
          {
              result=new StringBuffer();
              String query=null;
                if(isAuthenticated)
                {
                    query = "SELECT AM_UserPasswordTable.USERID, AM_UserPasswordTable.USERNAME,"+DBQueryUtil.decodeToString("AM_UserPasswordTable.APIKEY")+" AS APIKEY , AM_UserPasswordTable.EMAILID, AM_UserPasswordTable.DESCRIPTION, AM_UserGroupTable.GROUPNAME,AM_UserPasswordTable.RESTRICTEDADMIN FROM AM_UserPasswordTable LEFT OUTER JOIN AM_UserGroupTable ON AM_UserGroupTable.USERNAME = AM_UserPasswordTable.USERNAME WHERE AM_UserPasswordTable.USERNAME = ? ORDER BY AM_UserGroupTable.GROUPNAME";
                    ps = AMConnectionPool.getConnection().prepareStatement(query);
                    ps.setString(1, user_name);
                }
                else
                {
                    query = "SELECT AM_UserPasswordTable.USERID, AM_UserPasswordTable.USERNAME,"+DBQueryUtil.decodeToString("AM_UserPasswordTable.APIKEY")+" AS APIKEY , AM_UserPasswordTable.EMAILID, AM_UserPasswordTable.DESCRIPTION, AM_UserGroupTable.GROUPNAME,AM_UserPasswordTable.RESTRICTEDADMIN FROM AM_UserPasswordTable LEFT OUTER JOIN AM_UserGroupTable ON AM_UserGroupTable.USERNAME = AM_UserPasswordTable.USERNAME WHERE AM_UserPasswordTable.USERNAME = ? AND AM_UserPasswordTable.PASSWORD="+DBQueryUtil.MD5("?")+" ORDER BY AM_UserGroupTable.GROUPNAME";
                    ps = AMConnectionPool.getConnection().prepareStatement(query);
                    ps.setString(1, user_name);
                    if(DBQueryUtil.isMssql()){
                        byte[] passwordAsBytes = password.getBytes();
                        ps.setBytes(2, passwordAsBytes);
                    }else{
                        ps.setString(2, password);
                    }
                }
              rs = ps.executeQuery();
              // Rows come ordered by GROUPNAME, one per group. While no admin row has been seen,
              // each row clears the buffer and rewrites it, so the last non-admin row wins; the
              // first ADMIN or ENTERPRISEADMIN row clears adminCheck and its output is kept.
              // Example: groups ADMIN, USER gives the ADMIN record; groups OPERATOR, USER gives
              // the USER record.
              boolean adminCheck = true;
              while(rs.next())
              {
                  if (adminCheck)
                  {
                      result.setLength(0);
                      result.append("Authentication:Success;");
                      // Because of the LEFT OUTER JOIN a user with no group has a null GROUPNAME,
                      // which counts as non-admin and is printed as NA.
                      if (!"ADMIN".equalsIgnoreCase(rs.getString("GROUPNAME")) && !"ENTERPRISEADMIN".equalsIgnoreCase(rs.getString("GROUPNAME")))
                      {
                          result.append("isAdmin:false;");
                      }
                      else
                      {
                          adminCheck=false;
                          result.append("isAdmin:true;");
                          // RESTRICTEDADMIN 0 is reported as isDelegated:true; any other value as
                          // false.
                          result.append("isDelegated:" + (rs.getInt("RESTRICTEDADMIN")==0?"true;":"false;"));
                      }
                      // Unlike APIKEY, EMAILID, GROUPNAME and DESCRIPTION, these two values get no
                      // "NA" fallback.
                      result.append("UserID:"+rs.getString("USERID").trim()+";");
                      result.append("UserName:"+rs.getString("USERNAME").trim()+";");
                      result.append("APIKey:"+((rs.getString("APIKEY")!=null && rs.getString("APIKEY").trim().length()>0)?rs.getString("APIKEY").trim():"NA")+";");
                      result.append("EmailID:"+((rs.getString("EMAILID")!=null && rs.getString("EMAILID").trim().length()>0)?rs.getString("EMAILID").trim():"NA")+";");
                      result.append("GroupName:"+((rs.getString("GROUPNAME")!=null && rs.getString("GROUPNAME").trim().length()>0)?rs.getString("GROUPNAME").trim():"NA")+";");
                      result.append("Description:"+((rs.getString("DESCRIPTION")!=null && rs.getString("DESCRIPTION").trim().length()>0)?rs.getString("DESCRIPTION").trim():"NA")+";");
                   }
              }
              // An empty buffer means no row matched, which includes a wrong password on the
              // unauthenticated path.
              if(result.length()==0)
              {
                    result.append("Authentication:Failure;");
                    result.append("No records found for the user:"+user_name);
               }
          }
          catch(Exception e)
          {
              e.printStackTrace();
              // Appended to whatever was already built, so a partial Success record can precede
              // the failure text.
              result.append("Authentication:Failure;");
              result.append("Exception while processing the request");
          }
          finally {
            AMConnectionPool.closePreparedStatement(ps);
          }
          return result.toString();
      }
      /**
       * The decoded APIKEY column is matched in SQL and then again in Java with case-sensitive
       * equals, so a database match still has to pass the exact Java comparison.
       */
      public static boolean validateAPIKey(String apiKey) {
        String APIKey = "";
        ResultSet rs = null;
        boolean validateKey = false;
        PreparedStatement ps = null;
        try{
            String query = "SELECT "+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_UserPasswordTable WHERE "+DBQueryUtil.decodeToString("APIKEY")+" = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1,apiKey);
            rs = ps.executeQuery();
            while (rs.next()) {
                APIKey = rs.getString("APIKEY");
                if(APIKey.equals(apiKey)){
                    validateKey = true;
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return validateKey;
    }


    /**
     * Returns the decoded key of the first matching row, or null when the user is unknown, the
     * column is null, or the query fails.
     */
    public static String getAPIKeyForUser(String userName) {
        ResultSet rs = null;
        String APIKey = null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT "+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_UserPasswordTable WHERE USERNAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, userName);
            rs = ps.executeQuery();
            if(rs.next()){
                APIKey = rs.getString("APIKEY");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
       }
        return APIKey;
    }


}
