package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class CommDBUtil {
	public static String admindbtype = System.getProperty("am.dbserver.type");
    private static String adminServerDbType = null;

	public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters,
							    boolean includeColumnNamesInInsert, int replaceString) throws SQLException, IOException {
		writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, includeColumnNamesInInsert, 0, "");
	}
	
	public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters,boolean includeColumnNamesInInsert, int replaceString, String tableName) throws SQLException, IOException {
		if(executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) return;
		ResultSetMetaData rsmd = null;
                        ResultSet rs = null;
		boolean isArgsTable=false;
                        boolean columnInsertValueFromArgs = includeColumnNamesInInsert;
		if(tableName!=null && tableName.startsWith("AM_ARGS_")){
			isArgsTable=true;
			includeColumnNamesInInsert=true;
		}
		boolean removeResTypeIdColumn = false;
		boolean checkToRemoveSingleQuote = false;
		try {
			try {
				AMLog.logSyncInfo("Enterprise : SQL ======>>>> "+sqlQuery);
				long startTime = System.currentTimeMillis();
				rs = AMConnectionPool.executeQueryStmt(sqlQuery);
				long totalTimeTaken = System.currentTimeMillis() - startTime;
				if (totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
					AMLog.logSyncDebug("Critical : Query execution time : " + TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken) + " secs : Query : " + sqlQuery);
				} else if (totalTimeTaken > Constants.indQueryExecutionWarningTime) {
					AMLog.logSyncDebug("Warning : Query execution time : " + TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken) + " secs : Query : " + sqlQuery);
				}

				rsmd = rs.getMetaData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			List cols = new ArrayList();
			if (admindbtype.equalsIgnoreCase("mysql") && tableName.equals("AM_ManagedResourceType")) {
				removeResTypeIdColumn=true;
			}		           
			if (tableName.equals("AM_INTEGRATEDPRODUCTS")){
			    checkToRemoveSingleQuote=true; 
			}
			String colNames = "(";
			try {
				
				if(isArgsTable) {
					
					int typeId = Integer.parseInt(tableName.split("_")[2]);
					colNames+=DBQueryUtil.escapeDBColumnByAdminDBType("resourceid", adminServerDbType)+",";
					cols.add("resourceid");
					for(String columnName: ConfMonitorConfiguration.getInstance().getArgumentNames(typeId)) {
						cols.add(columnName);	
						colNames+=DBQueryUtil.escapeDBColumnByAdminDBType(columnName, adminServerDbType)+",";
					}
				}
				else {
					cols.clear();
				}
			} 
			catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("Class : writeSQL : Exception while reading arguments ConfMonitorConfiguration : "+e.getMessage()+" Query : "+sqlQuery+" tableName : "+tableName);
				colNames ="(";
				isArgsTable=false;
				includeColumnNamesInInsert=columnInsertValueFromArgs;
				cols.clear();
			}

			int size = rsmd.getColumnCount();
			int[] colType = new int[size];
			
			for (int i = 1; i <= size; i++) {
				if ((removeResTypeIdColumn) && (i == 1)){
					continue;
				}
				if(!isArgsTable) {
					String colName = rsmd.getColumnName(i);
					cols.add(colName);
					colNames += (colName + ",");
				}
				colType[i - 1] = rsmd.getColumnType(i);
			}			
			
			if(!colNames.equals("(")) {
				colNames = colNames.substring(0, colNames.length() - 1) + ")";
			}

			String prefixForQuery = "insert";
			String condition = "";
			String colsForInsert = (includeColumnNamesInInsert ? (" " + colNames) : "");

			while (rs.next()) {
				if ("AM_MAS_SERVER_EXT".equals(tableName) && "".equals((rs.getString(1)).trim())) {
					AMLog.logSyncDebug("CommDBUtil : Warning : Managed Server systemadmin_enterprise user API Key not synced with Admin as it is empty. We will try again in next normal sync");
					continue;
				}

				if (admindbtype.equalsIgnoreCase("mssql") || admindbtype.equalsIgnoreCase("pgsql")) {
					
					if (useReplace) {
						writer.write("delete from "+ tableName + " where ");
						if (tableName.equals("Event")) {
							condition = "ID=" + rs.getString(1) + " and OWNERNAME='" + escapeLiteral(rs.getString(14)) + "'";
						} else if (tableName.equals("Alert")) {
							condition = "ENTITY='" + escapeLiteral(rs.getString(6)) + "' and OWNERNAME='" + escapeLiteral(rs.getString(15)) + "'";
						} else if (tableName.equals("AM_AssociatedExtDevices")) {
							condition = "RESID='" + escapeLiteral(rs.getString(1)) + "' and MASID='" + escapeLiteral(rs.getString(4)) + "'";
						} else if (tableName.equals("ExternalDeviceDetails")) {
							condition = "PRODUCTID='" + escapeLiteral(rs.getString(1)) + "' and NAME='" + escapeLiteral(rs.getString(2)) + "'";
						} else if (tableName.equals("ExternalDeviceInterfaceDetails")) {
							condition = "PRODUCTID='" + escapeLiteral(rs.getString(1)) + "' and NAME='" + escapeLiteral(rs.getString(2))+ "' and IFINDEX='" + escapeLiteral(rs.getString(4)) + "'";
						} else if(tableName.equals("AM_RCAMAPPER")){
							String parentResID = rs.getString(1);
							if(replaceString == 8) {
									parentResID = "8";
							} else if (replaceString == 7) {
									parentResID = "7";
							} else if(replaceString == 9) {
									parentResID = "9";
							}
							condition = "PARENTRESOURCEID=" + parentResID
									    + " and PARENT_RESOURCEATTRIBUTEMAPPERID="
									    + rs.getString(2) + " and CHILDRESOURCEID=" + rs.getString(3)
									    + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" + rs.getString(4);
						}else if(tableName.equals("AM_PARENTCHILDMAPPER")){
							condition = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						}else if(tableName.equals("AM_ManagedResourceType")){
							condition = "RESOURCETYPEID=" + rs.getString(1);
						}
						else if(tableName.equals("AM_Script_Resource_Attributes_Mapper")){
							condition = "RESOURCEID="+rs.getString(1)+" and ATTRIBUTEID="+rs.getString(2);
						}
						else if(tableName.equals("AM_ATTRIBUTES_EXT")){
							condition = "ATTRIBUTEID="+rs.getString(1);
						} else if (tableName.equals("Node")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(3)) + "'";
						} else if (tableName.equals("ManagedObject")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(16)) + "'";
						} else if (tableName.equals("IpAddress") || tableName.equals("Network")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(4)) + "'";
						} else if (tableName.equals("InetService") || tableName.equals("CollectData")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(2)) + "'";
						} else if (tableName.equals("SnmpNode")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1)) + "' and OWNERNAME='"+ escapeLiteral(rs.getString(6)) + "'";
						} else if (tableName.equals("SnmpInterface") || tableName.equals("TopoObject")) {
							condition = "NAME='" + escapeLiteral(rs.getString(1))+ "' and OWNERNAME='" + escapeLiteral(rs.getString(9)) + "'";
						} else if (tableName.equals("AM_INTEGRATEDPRODUCTS")) {
							condition = "ID="+ rs.getString(1) + " and PRODUCT_NAME='"+ escapeLiteral(rs.getString(2)) + "' and MASID="+ rs.getString(13);
						}else if(tableName.equals("AM_ATTRIBUTESDEPENDENCY")){
							condition = "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
						}else if(tableName.equalsIgnoreCase("DIAGNOSTICSEVENT") || tableName.equalsIgnoreCase("DIAGNOSTICSALERT") || tableName.equalsIgnoreCase("DIAGNOSTICSANNOTATION")){
							condition = " ID="+rs.getString("ID");
						}else if(tableName.equals("AM_PROBE_MODULES")){
							condition = "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
						}
						writer.write(condition);
						writer.write(";\n");
					}
					if (tableName.equals("AM_ManagedResourceType")) {
						writer.write(prefixForQuery+" into "+tableName+colsForInsert+" values (");
					} else {
						writer.write(prefixForQuery+" into "+tableName+colsForInsert+" values (");
					}
				}else{
					
					if (useReplace) {
							if (!tableName.equals("AM_PROBE_MODULES")) {
								prefixForQuery = "replace";
							} else {
								writer.write("delete from "+ tableName + " where ");
								condition = "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
								writer.write(condition);
								writer.write(";\n");
							}
					}

					writer.write(prefixForQuery + " into " + tableName+ colsForInsert + " values (");
				}

				if (tableName.equals("AM_MAS_SERVER_EXT")) {
					writer.write(EnterpriseUtil.getManagedServerIndex() + ",");
				}

				size = isArgsTable ? colType.length : cols.size();

				if (removeResTypeIdColumn) {
					size += 1;
				}

				for (int i = 1; i <= size; i++) {
					if ((removeResTypeIdColumn) && (i == 1)) {
						continue;
					}

					if (colType[i - 1] == Types.NVARCHAR || colType[i-1] == Types.CHAR ||colType[i - 1] == Types.VARCHAR || colType[i - 1] == Types.LONGVARCHAR
							|| colType[i - 1] == Types.CLOB || colType[i - 1] == Types.OTHER) {
					    
						boolean quotedColumn = !((checkToRemoveSingleQuote && (i == 9 || i == 16))
								|| ("AM_MAS_SERVER_EXT".equals(tableName) && cols.get(i - 1).equals("APIKEY")));
						if(!quotedColumn){
						    // these columns are written without surrounding quotes
						}else {
						    writer.write("'");
						}
						
						if (!checkForNullCharacters) {
							String tempString = rs.getString(i);
							if (tempString != null) {
								if ((tempString.indexOf("\\") != -1) && !admindbtype.equalsIgnoreCase("mssql")) {
									tempString = FormatUtil.findReplace(tempString, "\\", "\\\\");
								}
							}

							if (tableName.equalsIgnoreCase("ExternalDeviceDetails")) {
								if (tempString == null) {
									tempString = " ";
								}
								tempString = tempString.replaceAll("\\n", "");
								if (tempString.indexOf("'") != -1) {
									tempString = FormatUtil.findReplace(tempString, "'","''");
								}
							}
							
							try {
								if("AM_INTEGRATEDPRODUCTS".equals(tableName) &&  cols.get(i-1).equals("APIKEY") && tempString != null) {
									 tempString = DBQueryUtil.encode(tempString,"ADMIN_SYNC_DELIMITER",adminServerDbType, false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if("AM_MAS_SERVER_EXT".equals(tableName) &&  cols.get(i-1).equals("APIKEY")) {
								tempString = DBQueryUtil.encode(tempString,"ADMIN_SYNC_DELIMITER",adminServerDbType, false);
							}

							if ((tableName.equals("Alert") && i == 9)|| (tableName.equals("Event") && i == 2)|| 
								(tableName.equals("AM_ManagedObject") && i == 5)|| (tableName.equals("AM_ManagedObject") && i == 2)|| (tableName.equals("AM_ManagedObject") && i == 4)
									|| (tableName.equals("AM_AssociatedExtDevices") && i == 3) || (tableName.equals("AM_HEALTH_ALERTDATA") && i == 6) ||
									(tableName.equalsIgnoreCase("ANNOTATION")&&i==5)) {
							   
							    if(tempString == null){
							        tempString = " ";
                                }
                                // single quotes are doubled for AM_ManagedObject and replaced by a space elsewhere
                                if (tableName.equals("AM_ManagedObject")) {
                                    tempString = FormatUtil.findReplace(tempString, "'","''");
                                }
                                else if(tempString.indexOf("'")!=-1){
                                    tempString = FormatUtil.findReplace(tempString, "'"," ");
                                }
                                if (tempString.indexOf("\n") != -1) {
                                    String tokenString = "";
                                    StringTokenizer token = new StringTokenizer(tempString, "\n");
                                    
                                    while (token.hasMoreTokens()) {
                                        String tempToketString = (String) token.nextToken();
                                        tempToketString = tempToketString.trim();
                                        tokenString = tokenString + " " + tempToketString;
                                    }
                                    tempString = tokenString;
                                }
                                writer.write(tempString);
							} else if (tableName.equals("AM_ATTRIBUTES")) {
								if (tempString == null) {
								    String emptyString = "";
									writer.write(emptyString);
								}
								else {
									writer.write(escapeQuotes(tempString));
								}
							} else if (tableName.equals("SnmpNode") && i == 3) {
								if (tempString == null) {
									tempString = " ";
								}
								String tokenString = "";
								StringTokenizer token = new StringTokenizer(tempString, "\n");
								while (token.hasMoreTokens()) {
									String tempToketString = (String) token
											.nextToken();
									tempToketString = tempToketString.trim();
									tokenString = tokenString + " "
											+ tempToketString;
								}
								writer.write(escapeQuotes(tokenString));
							}else if(checkToRemoveSingleQuote && (i==9)){
								if (tempString == null) {
									tempString = " ";
								}								
								tempString = tempString.trim();
								writer.write(tempString);								
							}else if (tableName.equals("CollectData") ){
								if (i == 10){
									tempString = "false";
									writer.write(tempString);
								}
								else
									writer.write(escapeQuotes(tempString));
							} else {
								if (tempString == null) {
									String emptyString = "";
									writer.write(emptyString);
								}
								else {
									if(tableName.toUpperCase().startsWith("AM_ARGS_") && DBQueryUtil.getDBType().equals("mssql") && colType[i-1] == Types.CLOB && NewMonitorUtil.isPasswordColumn(tableName, (String)cols.get(i-1))) {
										tempString = "";										
									}
									if (quotedColumn && !tableName.equalsIgnoreCase("ExternalDeviceDetails")) {
										tempString = escapeQuotes(tempString);
									}
									writer.write(tempString);
								}
							}
						} else {
							String tmp = rs.getString(i);
							
							if (tableName.equals("SnmpInterface") && i == 7) {
								if (tmp.indexOf("'") != -1) {
									tmp = FormatUtil.findReplace(tmp, "'", " ");
								}
								if (tmp.indexOf("\n") != -1) {
									String tokenString = "";
									StringTokenizer token = new StringTokenizer(tmp, "\n");
									
									while (token.hasMoreTokens()) {
										String tempToketString = (String) token.nextToken();
										tempToketString = tempToketString.trim();
										tokenString = tokenString + " " + tempToketString;
									}
									tmp = tokenString;
								}
							}

							StringBuffer sb = new StringBuffer();
							for(int k=0; k < tmp.length(); k++){
								if (!Character.isIdentifierIgnorable(tmp.charAt(k))) {
									sb.append(tmp.charAt(k));
								}
							}
							writer.write(quotedColumn ? escapeLiteral(sb.toString()) : sb.toString());
							
						}
						if((checkToRemoveSingleQuote && (i==9 || i == 16))
								|| ("AM_MAS_SERVER_EXT".equals(tableName) &&  cols.get(i-1).equals("APIKEY"))){
							 // these columns are written without surrounding quotes
                        }else{
                            writer.write("'");
                        }
					
					} 
					else 
					{
						if(rs.getString(i) == null){
							if (tableName.equals("AM_HOLISTICAPPLICATION")){
							  writer.write(rs.getString(i-1));
							}
							else{
							  writer.write("-1");
							}
						} else if (tableName.equals("AM_RCAMAPPER")  && i == 1) {
							if(replaceString == 8) {
								writer.write("8");
							} else if (replaceString == 7) {
								writer.write("7");
							}else if (replaceString == 9) {
								writer.write("9");
							}else{
								writer.write(rs.getString(i));
					   		}
						} else if( ((tableName.toUpperCase().startsWith("AM_ARGS_")) || (tableName.toUpperCase().startsWith("AM_HOSTINFO"))) && (colType[i - 1] == Types.LONGVARBINARY || colType[i - 1] == Types.BINARY)) {							
							writer.write("''");
						}// binary values of these tables are not synced; an empty value is written instead
						else {
							writer.write(rs.getString(i));
						}
					}
					if (i < size) {
						writer.write(",");
					}
				}
				writer.write(");\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {			        
			AMConnectionPool.closeStatement(rs);
		}
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		if (!admindbtype.equalsIgnoreCase("mssql")) {
			value = value.replace("\\", "\\\\");
		}
		return value.replace("'", "''");
	}

	public static void insertAnomalyRBMCount(int acount,int rcount) {
		ResultSet rs = null;
		String sqlQuery = null;
		ResultSet rs1 = null;
		String sqlQuery1 = null;
		ResultSet rs2 = null;
		String updateQuery = null;
		String updateQuery1 = null;
		try {
			sqlQuery = "select * from AM_GLOBALCONFIG where Name='ANOMALYCOUNT'";
			sqlQuery1 = "select * from AM_GLOBALCONFIG where Name='RBMCOUNT'";
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
			rs1 = AMConnectionPool.executeQueryStmt(sqlQuery1);
			if (rs.next()){
				updateQuery = "update AM_GLOBALCONFIG set value="+acount+" where NAME='ANOMALYCOUNT'";
			}
			else{
				updateQuery = "INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT',"+acount+")";
			}
			AMConnectionPool.executeUpdateStmt(updateQuery);
			if (rs1.next()){
				updateQuery1 = "update AM_GLOBALCONFIG set value="+rcount+" where NAME='RBMCOUNT'";
			}
			else{
				updateQuery1 = "INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT',"+rcount+")";
			}
			AMConnectionPool.executeUpdateStmt(updateQuery1);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			try { rs2.close(); } catch (Exception e) {}
		}
	}
}
