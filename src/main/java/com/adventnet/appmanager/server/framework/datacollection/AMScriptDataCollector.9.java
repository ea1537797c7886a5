package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Stores the output of one script monitor run into scalar tables and applies thresholds. dataMap,
 * configidList, previousRawValues and scalarrawattlist are public and may be null. Every use
 * checks them except in the raw value readers, which need previousRawValues and scalarrawattlist
 * set.
 */
public class AMScriptDataCollector implements AMMonitorInf{
    protected int healthid = 2201;
    
    protected long collectiontime = -1l;
    protected long exit_code = 1l;
    protected AMThresholdApplier thresholdobj=null;
    protected long exit_code1 = 1l;
    protected String message = "";
    protected String healthmessage = "";
    protected String availaiblityRCAmessage = "";
    protected boolean scriptmessage = false;
    protected boolean scripthealth = false;
    protected double responseTime = 0;
    protected int health = 5;
    protected String scalar_numeric = "AM_Script_Numeric_Data";
    protected String scalar_string = "AM_Script_String_Data";
    protected String amcreated = "NO";
    protected ArrayList custom_errors = new ArrayList();
   
        public HashMap dataMap = null;
        public ArrayList configidList = null; // AttributeIds of configuration attributes
        public HashMap<String, Properties> previousRawValues = null;
        public ArrayList scalarrawattlist = null;
   
    
    
    public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes,
			int resourceid,Properties att_mapper) {
		double scriptresponsetime = 0;
	// This must run before the loop. It sets the exit code, messages, health and response time,
	// and the 4301 case below may then overwrite the response time.
	updateErrorMessage(op_exp, ht, resourceid);
        Hashtable scalarRawvalues = new Hashtable();
        HashMap configMap = new HashMap();
                for (int i = 0; i < attributes.size(); i++) {
			String query = null;
			// temp stays -1 when the name has no mapping or the mapping is not an integer, and
			// rows are then written with attribute id -1.
			int temp = -1;
                        String props_val = null;
                        boolean configAtt=false;
			try {
                                props_val = att_mapper.getProperty((String)attributes.get(i));
                                if(props_val != null) {
                                    try {
                                       temp = Integer.parseInt(props_val);
                                    } catch(Exception exc) {
                                        AMLog.debug("1. There is no required attributeid");
                                    }
				} else {
                                    AMLog.debug("2. There is no required attributeid");
				}
                            // configidList holds ids as strings, matched against the mapped
                            // property value. Configuration attributes go into configMap instead
                            // of a scalar table.
                            if(configidList != null && configidList.contains(props_val)) {
                                configAtt = true;
                            } 
                            // String.valueOf turns a missing value into the text "null", so a
                            // missing attribute is not treated as no-data here. Only "N.D", "-"
                            // and blank values are skipped entirely.
                            String attrValue = String.valueOf(ht.get(attributes.get(i)));
                            boolean verifyNodata = false;
                            if (attrValue != null && (attrValue.trim().equalsIgnoreCase("N.D") ||  "".equals(attrValue.trim()) || "-".equals(attrValue.trim()))) {
                                verifyNodata = true;
                            }
                            if (!verifyNodata) {
                                // Anything not typed numeric or float goes down the string path,
                                // including attributes absent from op_exp.
                                if (!(String.valueOf(op_exp.get(attributes.get(i)))).trim().equalsIgnoreCase("numeric") && !(String.valueOf(op_exp.get(attributes.get(i)))).trim().equalsIgnoreCase("float")) {
                                    String attribute = String.valueOf(attributes.get(i));
                                    // A missing value is stored as the text "null" in the string
                                    // table.
                                    String value = String.valueOf(ht.get(attribute));     
                                    if (!configAtt) {
                                        query = "insert into " + scalar_string + " values(?,?,?,?)";
                                        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
                                        String message = "";
                                        if (ht.get(attributes.get(i)) != null && Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
                                            thresholdobj.applyPatternMatcher(resourceid, temp, (String) ht.get(attributes.get(i)), collectiontime, message);
                                        }
                                        ps.setInt(1, resourceid);
                                        ps.setInt(2, temp);
                                        ps.setString(3, value);
                                        ps.setLong(4, collectiontime);
                                        try {
                                            ps.executeUpdate();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        String val = (String) ht.get(attributes.get(i));
                                        if(val != null) {
                                            configMap.put(props_val,val);
                                        }
                                    }
				} else {
					AMLog.info("Script DC : [#" + resourceid
							+ "#] Numeric attrbutes");
					String temporary = null;
					double value = -1;
                                        boolean proceed = true;
					// A missing value still inserts a row with SQL NULL in both value columns. A
					// value that fails to parse does the same in the catch below.
					if (ht.get(attributes.get(i)) == null
							|| (ht.get(attributes.get(i)).equals(""))) {
						query = "insert into " + scalar_numeric + " values("
								+ resourceid + "," + temp + "," + temporary
								+ "," + temporary + "," + collectiontime + ")";
					} else {
						try {

                                                    	if(dataMap!=null && dataMap.containsKey(props_val)){
                                                            HashMap attrdatamap  = (HashMap)dataMap.get(props_val);
                                                            if(ht.get(attributes.get(i))!=null){
                                                                    // The raw text is stored first so that
                                                                    // getProcessedValue receives this attribute's raw
                                                                    // value in scalarRawvalues.
                                                                    scalarRawvalues.put(props_val, (String)ht.get(attributes.get(i)));
                                                            }
                                                            value  = getProcessedValue(attrdatamap,scalarRawvalues,-1,resourceid,true);
                                                    }else{
                                                            value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
                                                    }
                                                                                                        
                                                    if(scalarrawattlist != null && scalarrawattlist.contains(props_val)){
                                                            // For ids in scalarrawattlist the table now holds a
                                                            // Double, replacing the raw String put there above.
                                                            // The same table is passed to getProcessedValue for
                                                            // the attributes that follow.
                                                            scalarRawvalues.put(props_val, value);
                                                    }
                                                    if(((String)attributes.get(i)).endsWith(".response_time")) {
                                                        scriptresponsetime = scriptresponsetime + value;
                                                    }
                                                    if(configAtt) {
                                                        configMap.put(props_val,value);
                                                    }
                                                  
                                                    // For monitors whose amcreated is not "NO", a value
                                                    // of -1 counts as no value, so no row is inserted
                                                    // and no threshold is applied.
                                                    if(!amcreated.equalsIgnoreCase("NO") && value == -1){
                                                        proceed = false;
                                                    }
                                                  
                                                    if(proceed && !configAtt) {
                                                        query = "insert into "
                                                                    + scalar_numeric + " values("
                                                                    + resourceid + "," + temp + ","
                                                                    + value + "," + value + ","
                                                                    + collectiontime + ")";

                                                    // Float attributes go through the pattern matcher
                                                    // with the value as text, numeric ones through
                                                    // applyThreshold. Thresholds are checked only when a
                                                    // row is inserted.
                                                    if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
                                                        if((String.valueOf(op_exp.get(attributes.get(i)))).trim().equalsIgnoreCase("float")){
                                                            thresholdobj.applyPatternMatcher(resourceid, temp,value+"", collectiontime,"");
                                                        } else {
                                                            thresholdobj.applyThreshold(resourceid, temp,value, collectiontime);
                                                        }
                                                    }
                                                }  
                                                } catch (NumberFormatException nfe) {
							query = "insert into " + scalar_numeric
									+ " values(" + resourceid + "," + temp
									+ "," + temporary + "," + temporary + ","
									+ collectiontime + ")";
							AMLog.fatal("Script DC :[#" + resourceid
									+ "#]Query Failed:: ===>" + query);
						}
					}
                                        if(proceed && !configAtt) {
                                            AMConnectionPool.executeUpdateStmt(query);
                                        }
				}
                            }
                        } catch (SQLException sqlexc) {
                            sqlexc.printStackTrace();
		    }
                     if(!configMap.isEmpty()) {
                            NewMonitorUtil.insertConfigurationDetails(configMap,resourceid,collectiontime,false);
                    }
		}
                 // This runs after the loop, so for healthid 4301 the sum of every
                 // ".response_time" attribute replaces any script_responsetime read in
                 // updateErrorMessage, even when the sum is 0.
                 if(healthid == 4301){
                     responseTime=scriptresponsetime;
                }
    }

    /**
     * Reads the reserved script_* keys of the output into fields. A field changes only when its
     * key is present, and a value that fails to parse leaves the earlier value, so fields carry
     * over between calls on the same instance. custom_errors only grows, with the message added
     * before the code.
     */
    protected void updateErrorMessage(HashMap op_exp, HashMap ht, int resourceid) {
        if (op_exp.size() == ht.size()) {
            AMLog.warning("Both the expected output and the produced output are same in number for resource " + resourceid);
        } else {
            AMLog.debug("Both the expected output and the produced output are different in number for resource " + resourceid);
        }
        if (ht.get("script_availability") != null) {
            scriptmessage = true;
            try {
                exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")).trim());
                exit_code1 = exit_code;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The default message applies only when amcreated is not exactly "YES", which is
            // case-sensitive, unlike the "NO" check in tablesEntry. A script_message replaces it
            // either way.
            if (!amcreated.equals("YES")) {
                message = FormatUtil.getString("am.webclient.scriptavail.value") + " "+exit_code1;
            }
            if (ht.get("script_message") != null) {
                if (ht.get("script_message_args") != null) {
                    message = FormatUtil.getString((String) ht.get("script_message"), getArgs((String) ht.get("script_message_args")));
                } else {
                    message = FormatUtil.getString((String) ht.get("script_message"));
                }
            }
        }
        if (ht.get("script_health") != null) {
            scripthealth = true;
            try {
                health = Integer.parseInt((String) ht.get("script_health"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (ht.get("script_health_message") != null) {
                if (ht.get("script_health_message_args") != null) {
                    healthmessage = FormatUtil.getString((String) ht.get("script_health_message"), getArgs((String) ht.get("script_health_message_args")));
                } else {
                    healthmessage = FormatUtil.getString((String) ht.get("script_health_message"));
                }
           }
        }

        if (ht.get("script_rca_message") != null) {
            if (ht.get("script_rca_message_args") != null) {
                availaiblityRCAmessage = FormatUtil.getString((String) ht.get("script_rca_message"), getArgs((String) ht.get("script_rca_message_args")));
            } else {
                availaiblityRCAmessage = FormatUtil.getString((String) ht.get("script_rca_message"));
            }
        }
        if(ht.get("script_responsetime") != null) {
            try {
                responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")).trim());
             }  catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(ht.get("custom_dc_error_message") != null ) {
            custom_errors.add(ht.get("custom_dc_error_message"));
        }
        if(ht.get("custom_dc_error_code") != null ) {
              custom_errors.add(ht.get("custom_dc_error_code"));
        }
    }

    /**
     * Splits on every comma without trimming. Trailing empty pieces are dropped, so "a,b," gives
     * [a, b].
     */
    private String[] getArgs(String string) {
        return string.split(",");
    }

   /**
    * Reads the attributes mapped to the resource, appends their names to attributes, maps each
    * name to its id in p and returns name to type. Types 0, 6 and 8 are numeric, 7 is float and
    * anything else is string. On any error, including a null TYPE, the rows read so far are
    * returned.
    */
   public static HashMap parseAttributes(int resourceid, ArrayList attributes, Properties p) {
        HashMap toreturn = new HashMap();
        String query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid=" + resourceid + "  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String att = rs.getString(2);
                String type = rs.getString(4);
                if (type.equals("0") || (type.equals("8") || type.equals("6"))) {
                    type = "numeric";
                } else if (type.equals("7")) {
                    type = "float";
                } else {
                    type = "string";
                }
                attributes.add(att);
                toreturn.put(att, type);
                p.setProperty(rs.getString(2), rs.getString(1));
            }
        } catch (Exception exc) {
            AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
            exc.printStackTrace();
            return toreturn;
        } finally {
		    closeResultSet(rs);
        }
        return toreturn;
    }
    /**
     * Parses script output holding one name, delimiter, value per line into a name to value map,
     * and fills attributes in line order. The literal value "null" becomes an empty string. With
     * '|', "cpu|45\nmem|null" gives {cpu=45, mem=""} and attributes [cpu, mem].
     */
    public static  HashMap parseString(String output, char delimiter, String[] attributes) {
        HashMap toreturn = new HashMap();
        StringTokenizer st = new StringTokenizer(output, "\n");
	int i = 0;
        while (st.hasMoreTokens()) {
            String nextString = st.nextToken();
            try {
            // StringTokenizer merges adjacent delimiters, so an empty value field is skipped and
            // "a||b" maps a to b. A line with no second token throws, is logged and skipped. i
            // only advances after both tokens are read, so attributes has no gaps. Lines past the
            // end of the array are dropped the same way.
            StringTokenizer st1 = new StringTokenizer(nextString, String.valueOf(delimiter));
            String att = st1.nextToken();
            String type = st1.nextToken();
            if(type==null||type.equals("null")){
                type = "";
            }
            attributes[i++] = att;
            toreturn.put(att, type);
            } catch(Exception exc) {
                exc.printStackTrace();
            }
        }
        return toreturn;
    }

    // Counts the delimiters in the string; consecutive newlines are counted once
    public  static  int char_occurance(String arguements,char delimiter)
      {
        int count=0;

        // Blank input returns -1, not 0.
        if(arguements.trim().equals(""))
          return -1;
        if(delimiter!='\n')
          {
        for(int j=0;j<arguements.length();j++)
          {
            if(arguements.charAt(j)==delimiter)
              count++;
          }
          }
        //if delimiter is new line char
        else
          {
          for(int j=0;j<arguements.length();j++)
          {
            if(j!=0)
              {
            if(arguements.charAt(j)==delimiter && arguements.charAt(j-1)==delimiter)
              continue;
            else if(arguements.charAt(j)==delimiter)
              count++;
              }
            else if(arguements.charAt(j)==delimiter)
              count++;
          }

          }
        return count;
      }

   public  ArrayList parseArg(String s)
      {
        // The appended space makes the loop flush the last token. Spaces split tokens only outside
        // double quotes, and the quotes stay in the token, so -a "x y" b gives [-a, "x y", b].
        // Repeated spaces add empty strings, and text after an unmatched quote is never added.
        s = s + " ";
        int length=s.length();
        boolean odd=true;
        String temp="";
        ArrayList list=new ArrayList();
        for(int i=0;i<length;i++)
          {
            char c = s.charAt(i);
            if(c==' ' || c=='"')
              {


              if(c==' ')
                {
                if(odd)
                  {
                list.add(temp.trim());
                temp = "";
                  }
                else
                  temp+=c;
                }
              else if (c=='"')
                {
                temp+=c;
                odd=!odd;
                }

              }
            else
              temp += c;
          }
        AMLog.debug("Args List " +list);
        return list;
      }

    public static String[] parseArguements(String arguements,char delimiter)
      {
        String[] ret_arr = null;
        int i = 0;
        if(arguements!=null && !arguements.equals(""))
          {
           int delim_count=char_occurance(arguements, delimiter );
           // Delimiter count plus one always leaves room, because the tokenizer merges repeated
           // delimiters. For example "a,,b" gives a length-3 array holding a, b and a trailing
           // null, so callers must allow null slots.
           ret_arr=new String[delim_count+1];
           StringTokenizer st =new StringTokenizer(arguements,String.valueOf(delimiter));
           while(st.hasMoreTokens())
          {
             ret_arr[i++]=st.nextToken();
          }

        return ret_arr;
          }
        return null;

      }

   
         /**
          * Loads the latest stored value of each scalarrawattlist attribute into
          * previousRawValues, keyed by attribute id, as Properties with value and collectiontime.
          * Attributes of components listed for this resource in AM_MONITOR_DISABLECOLLECTION with
          * a positive LAST_COLLECTION_TIME are read at that time instead and left out of the
          * common query. Any exception ends the method with previousRawValues partly filled.
          */
         public void getScalarRawValues(String monType, int resourceid) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            boolean commonAttrExist = false;
            StringBuffer sb = new StringBuffer();
            LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monType);
            sb.append("SELECT ");
            if (performanceDataCollectionMap != null) {
                StringBuffer sb1 = new StringBuffer();
                String query = "select md.COMPONENTNAME,md.LAST_COLLECTION_TIME from AM_GLOBAL_DISABLECOLLECTION gd,AM_MONITOR_DISABLECOLLECTION md where gd.COMPONENTNAME=md.COMPONENTNAME and gd.COMPONENT_DETAILS like '%AttributeId%' and md.LAST_COLLECTION_TIME>0 and md.resourceid=" + resourceid;
                rs = AMConnectionPool.executeQueryStmt(query);
                ArrayList allMappedAttributes  = new ArrayList();
                boolean componentsExist = false;
                while (rs.next()) {
                    componentsExist =true;
                    // The buffer is reused for each component, so it is cleared before each query
                    // is built.
                    sb1 = sb1.delete(0, sb1.length());
                    sb1.append("SELECT ");
                    // A component name missing from performanceDataCollectionMap makes this null,
                    // and the outer catch then ends the whole method.
                    Properties dcComponentProps = (Properties) performanceDataCollectionMap.get(rs.getString("COMPONENTNAME"));
                    ArrayList mappedAttributes = (ArrayList) dcComponentProps.get("MappedAttributes");
                    for (int i = 0; i < mappedAttributes.size(); i++) {
                        sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
                        sb1.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, mappedAttributes.get(i)+""));
                        sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
                        // Every column ends with a comma because COLLECTIONTIME is always appended
                        // last.
                        sb1.append(",");
                        allMappedAttributes.add(mappedAttributes.get(i));
                    }
                    sb1.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
                    sb1.append(" WHERE RESOURCEID = ").append(resourceid);
                    sb1.append(" AND COLLECTIONTIME = " + rs.getLong("LAST_COLLECTION_TIME"));
                    try {
                        rs1 = AMConnectionPool.executeQueryStmt(sb1.toString());
                        if (rs1.next()) {
                            for (int i = 0; i < mappedAttributes.size(); i++) {
                                Properties props = new Properties();
                                props.setProperty("value", rs1.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, mappedAttributes.get(i)+""))+"");
                                props.setProperty("collectiontime", rs1.getLong("COLLECTIONTIME") + "");
                                previousRawValues.put(mappedAttributes.get(i)+"", props);
                            }
                        }
                    } catch (Exception e) {
                        AMLog.debug("AMScriptDataCollector : Exception occur in getting the value for attributes with DCComponents : " + e.getMessage());
                    } finally {
                        AMConnectionPool.closeStatement(rs1);
                    }
                }
                // rs is closed here before being reused for the common query. The finally block
                // closes that second result set.
                AMConnectionPool.closeStatement(rs);
                for (Object attID : scalarrawattlist) {
                    if(componentsExist && allMappedAttributes.contains(attID)){
                        continue;
                    }
                    commonAttrExist = true;
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID+""));
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(",");
                }
            } else {
                commonAttrExist = true;
                for (Object attID : scalarrawattlist) {
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID+""));
                    sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                    sb.append(",");
                }
            }
            // When every raw attribute belongs to a component, no column remains and the common
            // query is skipped.
            if (commonAttrExist) {
                sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
                sb.append(" WHERE RESOURCEID = ").append(resourceid);
                sb.append(" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
                sb.append(" WHERE RESOURCEID = ").append(resourceid + ")");
                if (monType.equalsIgnoreCase("Amazon")) {
                    AMLog.debug("scalar raw query for all attributes = " + sb.toString());
                }

                rs = AMConnectionPool.executeQueryStmt(sb.toString());
                if (rs.next()) {
                    for (Object attID : scalarrawattlist) {
                        Properties props = new Properties();
                        // getDouble returns 0 for SQL NULL, so a null column is stored as "0.0".
                        props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID+""))+"");
                        props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
                        previousRawValues.put(attID+"", props);
                    }
                }
            }
        } catch (Exception exc) {
            AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    /**
     * For each counter table, loads the latest raw values of all child resources into
     * previousRawValues, keyed as attribute id, underscore, child id. For example, attribute 7050
     * on child 10000123 gives "7050_10000123". The time used is the newest across all children, so
     * a child with no row at that time gets no entry. An error on one table is logged and the next
     * table is tried.
     */
    public void getTabularRawValues(String monType, int resourceid) {
        HashMap<String, ArrayList> counterTables = ConfMonitorConfiguration.getInstance().getRawattsintablemap(monType);
        ResultSet rs = null;
        for (Map.Entry<String, ArrayList> item : counterTables.entrySet()) {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT RESOURCEID,");
            for (Object attID : item.getValue()) {
                sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType,attID+""));
                sb.append(ConfMonitorUtil.getSpecialCharToAppend());
                sb.append(",");
            }
            sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, item.getKey()));
            sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
            // MSSQL has no LIMIT, so TOP 1 picks the same newest time there.
            if (DBQueryUtil.isMssql()) {
                sb.append(" AND COLLECTIONTIME = (SELECT TOP 1 COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, item.getKey()));
                sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
                sb.append(" ORDER BY COLLECTIONTIME DESC)");
            } else {
                sb.append(" AND COLLECTIONTIME = (SELECT COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, item.getKey()));
                sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
                sb.append(" ORDER BY COLLECTIONTIME DESC LIMIT 1)");
            }
            
            AMLog.debug("tabular raw query = " + sb.toString());
            try {
                rs = AMConnectionPool.executeQueryStmt(sb.toString());
		while (rs.next()) {
			for (Object attID : item.getValue()) {
                                StringBuffer key = new StringBuffer();
                                key.append(attID);
                                key.append("_");
                                key.append(rs.getString("RESOURCEID"));
                                Properties props = new Properties();
                                props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType,attID+""))+"");
                                props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
                                previousRawValues.put(key.toString(), props);
			}
		}
                            } catch (Exception exc) {
                                AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
                                exc.printStackTrace();
                            } finally {
                                closeResultSet(rs);
                            }
            
        }
    
    }
    
}
