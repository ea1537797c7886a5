package com.calvodex.it360.sp.customermanagement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommunicationTaskManager;
import com.adventnet.appmanager.server.framework.extprod.SDPAccountSiteHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.it360.util.RebrandUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers for rebranding rows, customer-to-reseller mappings and customer details; most
 * methods log failures instead of throwing.
 */
public class CustomerManagementAPI
{

    /**
     * Returns an empty Properties for a null or empty id, when no row matches, or on any failure.
     * A non-numeric id fails in parseInt and also yields an empty result.
     */
    public static Properties getRebrandInfo(String id)
    {
        Properties rebrandProps = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            rebrandProps = new Properties();
            if (id == null || id.equals(""))
            {
                return rebrandProps;
            }
            String selectQry = "SELECT * FROM REBRANDINFO where ID=?";
            AMLog.debug("QRY getRebrandInfo()" + selectQry);
            ps = AMConnectionPool.getConnection().prepareStatement(selectQry);
            ps.setInt(1, Integer.parseInt(id));
            rs = ps.executeQuery();

            // Only the first matching row is used.
            if (rs.next())
            {
                // ID is copied from the argument, not the row. A null column makes setProperty
                // throw, leaving only the keys set before it.
                rebrandProps.setProperty("ID", id);
                rebrandProps.setProperty("COMPANYNAME", rs.getString("COMPANYNAME"));
                rebrandProps.setProperty("PRODUCTNAME", rs.getString("PRODUCTNAME"));
                rebrandProps.setProperty("COPYRIGHTTEXT", rs.getString("COPYRIGHTTEXT"));
                rebrandProps.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
                rebrandProps.setProperty("LOGINURL", rs.getString("LOGINURL"));
            }
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (ps != null)
                {
                    ps.close();
                }
            } catch (Exception ex)
            {
                AMLog.debug("Error:" + ex.getMessage());
            }
        }
        return rebrandProps;
    }

    /**
     * Looks up rebranding by login URL and adds CUSTOMERNAME, holding all matching customer names
     * joined by "#".
     */
    public static Properties getRebrandInfoForLoginurl(String loginUrl)
    {
        Properties rebrandProps = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            rebrandProps = new Properties();
            if (loginUrl == null || loginUrl.equals(""))
            {
                return rebrandProps;
            }
            String selectQry = "SELECT * FROM REBRANDINFO where LOGINURL=?";
            AMLog.debug("QRY getRebrandInfo()" + selectQry);
            ps = AMConnectionPool.getConnection().prepareStatement(selectQry);
            ps.setString(1, loginUrl);
            rs = ps.executeQuery();

            if (rs.next())
            {
                rebrandProps.setProperty("ID", rs.getString("ID"));
                rebrandProps.setProperty("COMPANYNAME", rs.getString("COMPANYNAME"));
                rebrandProps.setProperty("PRODUCTNAME", rs.getString("PRODUCTNAME"));
                rebrandProps.setProperty("COPYRIGHTTEXT", rs.getString("COPYRIGHTTEXT"));
                rebrandProps.setProperty("DESCRIPTION", rs.getString("DESCRIPTION"));
                rebrandProps.setProperty("LOGINURL", rs.getString("LOGINURL"));
                String id = rs.getString("ID");
                // A customer id yields that one customer's name; any other id is handled as a
                // reseller and yields all of its customers' names.
                if (CustomerManagementAPI.isCustomerId(id))
                {
                    selectQry = "SELECT * FROM customerinfo where customerid='" + id + "'";
                } else
                {
                    // a reseller: collect the ids of all its customers
                    selectQry = "SELECT * FROM customertoresellermapping where resellerid='" + id + "'";
                    rs = AMConnectionPool.executeQueryStmt(selectQry);
                    id = null;
                    // Joins the reseller's customer ids with commas for the IN list below;
                    // customers 5 and 7 give "5,7". With no customers, id stays null and the list
                    // becomes "in (null)", which matches no row.
                    while (rs.next())
                    {
                        if (id == null)
                        {
                            id = rs.getString("CUSTOMERID");
                        } else
                        {
                            id = id + "," + rs.getString("CUSTOMERID");
                        }
                    }
                    selectQry = "SELECT * FROM customerinfo where customerid in (" + id + ")";
                }
                rs = AMConnectionPool.executeQueryStmt(selectQry);
                // id is reused to hold the customer names joined by "#"; names X and Y give "X#Y".
                // If no name is found it stays null, setProperty then throws NullPointerException,
                // and the catch returns the keys already set without CUSTOMERNAME.
                id = null;
                while (rs.next())
                {
                    if (id == null)
                    {
                        id = rs.getString("CUSTOMERNAME");
                    } else
                    {
                        id = id + "#" + rs.getString("CUSTOMERNAME");
                    }
                }
                rebrandProps.setProperty("CUSTOMERNAME", id);

            }
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (ps != null)
                {
                    ps.close();
                }
            } catch (Exception ex)
            {
                AMLog.debug("Exception:" + ex.getMessage());
            }
        }
        return rebrandProps;
    }

    /**
     * Inserts a REBRANDINFO row; ID must parse as an int, or nothing is written. Does nothing for
     * a null or empty property set, and every failure is only logged.
     */
    public static void addRebrandInfo(Properties rebrandInfo)
    {
        try
        {
            if (rebrandInfo != null && !rebrandInfo.isEmpty())
            {
                String rebrandInfoQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL,DESCRIPTION) VALUES(?,?,?,?,?,?)";
                AMLog.debug("rebrandInfoQuery:" + rebrandInfoQuery);
                 AMConnectionPool.getInstance();
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(rebrandInfoQuery);
                try
                {
                    ps.setInt(1, Integer.parseInt(rebrandInfo.getProperty("ID")));
                    ps.setString(2, rebrandInfo.getProperty("COMPANYNAME"));
                    ps.setString(3, rebrandInfo.getProperty("PRODUCTNAME"));
                    ps.setString(4, rebrandInfo.getProperty("COPYRIGHTTEXT"));
                    ps.setString(5, rebrandInfo.getProperty("LOGINURL"));
                    ps.setString(6, rebrandInfo.getProperty("DESCRIPTION"));
                    ps.executeUpdate();
                } finally
                {
                    ps.close();
                }
                
                if (rebrandInfo.containsKey("isRebrandingCustomized")) {
                    String isCustomizedRebranding = rebrandInfo.getProperty("isRebrandingCustomized");
                    
                    // An empty stored value is taken to mean no entry exists yet, so the key is
                    // inserted; otherwise the existing entry is updated.
                    if("".equals(DBUtil.getGlobalConfigValue("isRebrandingCustomized")))
                    {
                        DBUtil.insertIntoGlobalConfig("isRebrandingCustomized", isCustomizedRebranding);
                    }
                    else
                    {
                        DBUtil.updateGlobalConfigValue("isRebrandingCustomized", isCustomizedRebranding);
                    }
                }
                
                // copy the rebranding into the NCM plugin's database when it is installed
                if (EnterpriseUtil.isNCMInstalled() && rebrandInfo.getProperty("ID").equals("-1"))
                {
                    // The NCM config path is resolved from the working directory: two levels up,
                    // then networks/ncm/conf/database_params.conf.
                    String home = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator;
                    String confPath = home + File.separator + "networks" + File.separator + "ncm" + File.separator + "conf" + File.separator + "database_params.conf";
                    String query = null;
                    String selectQuery = null;
                    Connection ncmConn = null;
                    PreparedStatement insertStmt = null;
                    Statement selectStmt = null;
                    ResultSet ncmRs = null;
                    try
                    {
                        ncmConn = EnterpriseUtil.getRemoteDBConnection(confPath);
                        // The last two columns are always inserted as 'true'.
                        query = "insert into NCMRebranding values(?,?,?,?,?,?, 'true', 'true')";
                        AMLog.debug("NCMRebranding:query" + query);
                         selectQuery = "select * from NCMRebranding";
                        if (ncmConn != null)
                        {
                            selectStmt = ncmConn.createStatement();
                            ncmRs = selectStmt.executeQuery(selectQuery);
                            // A row already in NCMRebranding is left unchanged; the insert runs
                            // only when the table is empty.
                            if (!ncmRs.next())
                            {
                                insertStmt = ncmConn.prepareStatement(query);
                                setNCMRebrandingValues(insertStmt, rebrandInfo);
                                insertStmt.executeUpdate();
                            }

                        }
                    } catch (Exception e)
                    {
                        // NCM failures are only logged, and the REBRANDINFO row inserted above
                        // stays in place.
                        AMLog.debug("Exception in adding rebrandinfo for NCM product if plugin enabled " + e.getMessage());
                    } finally
                    {
                        try
                        {
                            if (ncmConn != null)
                            {
                                ncmConn.close();
                            }
                            if (selectStmt != null)
                            {
                                selectStmt.close();
                            }
                            if (ncmRs != null)
                            {
                                ncmRs.close();
                            }
                            if (insertStmt != null)
                            {
                                insertStmt.close();
                            }
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            AMLog.debug("Exception while addRebrandInfo "+e.getMessage());
        }
    }

    public static void updateRebrandInfo(Properties rebrandInfo)
    {
        PreparedStatement ps = null;
        try
        {
            if (rebrandInfo != null && !rebrandInfo.isEmpty())
            {
                String rebrandInfoQuery = "UPDATE REBRANDINFO SET COMPANYNAME=?,PRODUCTNAME=?,COPYRIGHTTEXT=?,LOGINURL=? WHERE ID=?";
                AMLog.debug("udpate:rebrandInfoQuery" + rebrandInfoQuery);
                ps = AMConnectionPool.getConnection().prepareStatement(rebrandInfoQuery);
                ps.setString(1, rebrandInfo.getProperty("COMPANYNAME"));
                ps.setString(2, rebrandInfo.getProperty("PRODUCTNAME"));
                ps.setString(3, rebrandInfo.getProperty("COPYRIGHTTEXT"));
                ps.setString(4, rebrandInfo.getProperty("LOGINURL"));
                ps.setInt(5, Integer.parseInt(rebrandInfo.getProperty("ID")));
                ps.executeUpdate();
                
                if (rebrandInfo.containsKey("isRebrandingCustomized")) {
                    String isCustomizedRebranding = rebrandInfo.getProperty("isRebrandingCustomized");
                    
                    if("".equals(DBUtil.getGlobalConfigValue("isRebrandingCustomized")))
                    {
                        DBUtil.insertIntoGlobalConfig("isRebrandingCustomized", isCustomizedRebranding);
                    }
                    else
                    {
                        DBUtil.updateGlobalConfigValue("isRebrandingCustomized", isCustomizedRebranding);
                    }
                }
                
                
                // copy the rebranding into the NCM plugin's database when it is installed
                if (EnterpriseUtil.isNCMInstalled() && rebrandInfo.getProperty("ID").equals("-1"))
                {
                    String home = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator;
                    String confPath = home + File.separator + "networks" + File.separator + "ncm" + File.separator + "conf" + File.separator + "database_params.conf";
                    String query = null;
                    String insertQuery = null;
                    String selectQuery = null;
                    Connection ncmConn = null;
                    PreparedStatement insertStmt = null;
                    Statement selectStmt = null;
                    ResultSet ncmRs = null;
                    try
                    {
                        ncmConn = EnterpriseUtil.getRemoteDBConnection(confPath);
                        insertQuery = "insert into NCMRebranding values(?,?,?,?,?,?, 'true', 'true')";
                        // This UPDATE has no WHERE clause, so every row in NCMRebranding gets the
                        // new company and product names; only the first two columns change.
                        query = "update NCMRebranding set companyname=?,productname=?";
                        AMLog.debug("NCMRebranding:insertQuery" + insertQuery);
                        AMLog.debug("NCMRebranding:query" + query);

                        selectQuery = "select * from NCMRebranding";
                        if (ncmConn != null)
                        {
                            selectStmt = ncmConn.createStatement();
                            ncmRs = selectStmt.executeQuery(selectQuery);
                            int count = -1;
                            if (ncmRs.next())
                            {
                                insertStmt = ncmConn.prepareStatement(query);
                                insertStmt.setString(1, rebrandInfo.getProperty("COMPANYNAME"));
                                insertStmt.setString(2, rebrandInfo.getProperty("PRODUCTNAME"));
                                count = insertStmt.executeUpdate();
                            } else
                            {
                                insertStmt = ncmConn.prepareStatement(insertQuery);
                                setNCMRebrandingValues(insertStmt, rebrandInfo);
                                count = insertStmt.executeUpdate();
                            }

                        }
                    } catch (Exception e)
                    {
                        AMLog.debug("Exception in updating rebrandinfo for NCM product if plugin enabled " + e.getMessage());
                    } finally
                    {
                        try
                        {
                            if (ncmConn != null)
                            {
                                ncmConn.close();
                            }
                            if (selectStmt != null)
                            {
                                selectStmt.close();
                            }
                            if (ncmRs != null)
                            {
                                ncmRs.close();
                            }
                            if (insertStmt != null)
                            {
                                insertStmt.close();
                            }
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            AMLog.debug("Exception while updateRebrandInfo: " + e.getMessage());
        } finally
        {
            try
            {
                ps.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the rebrand row and then its custom logo files. For id 12 these are
     * Custom_HeadLogo_12.gif, Custom_LoginLogo_12.gif and Custom_FaviconLogo_12.ico. If the row
     * delete throws, for example on a non-numeric id, the files are kept.
     */
    public static void deleteRebrandInfo(String id)
    {
        try
        {
            if (id == null || id.equals(""))
            {
                return;
            }
            String deleteQry = "DELETE FROM REBRANDINFO where ID=?";
            AMLog.debug("QRY deleteRebrandInfo()" + deleteQry);
            AMConnectionPool.getInstance();
            executeUpdateForId(deleteQry, id);
            String imageName = "Custom_HeadLogo_" + id + ".gif";
            deleteCustomImage(imageName);
            imageName = "Custom_LoginLogo_" + id + ".gif";
            deleteCustomImage(imageName);
            imageName = "Custom_FaviconLogo_" + id + ".ico";
            deleteCustomImage(imageName);
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        }
    }

    /**
     * Binds id as the single int parameter. A NumberFormatException or SQL error propagates to the
     * caller, and the statement is closed in either case.
     */
    private static void executeUpdateForId(String query, String id) throws Exception
    {
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        try
        {
            ps.setInt(1, Integer.parseInt(id));
            ps.executeUpdate();
        } finally
        {
            ps.close();
        }
    }

    /**
     * The bind order must match the NCMRebranding column order: company, brand name, product,
     * email, phone, website. Positions 2 and 4 to 6 come from resource strings, not from
     * rebrandInfo.
     */
    private static void setNCMRebrandingValues(PreparedStatement stmt, Properties rebrandInfo) throws Exception
    {
        stmt.setString(1, rebrandInfo.getProperty("COMPANYNAME"));
        stmt.setString(2, FormatUtil.getString("am.webclient.rebranding.ncm.brandname"));
        stmt.setString(3, rebrandInfo.getProperty("PRODUCTNAME"));
        stmt.setString(4, FormatUtil.getString("am.webclient.rebranding.ncm.emailid"));
        stmt.setString(5, FormatUtil.getString("am.webclient.rebranding.ncm.phonenumber"));
        stmt.setString(6, FormatUtil.getString("am.webclient.rebranding.ncm.website"));
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public static void deleteCustomImage(String imageName) throws Exception
    {
        String tempIamgeFilePath = RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath() + File.separator + imageName;
        File descFile = new File(tempIamgeFilePath);
        if (descFile.exists())
        {
            descFile.delete();
        }
    }

    /**
     * Collects the probe ids of all of a reseller's customers without duplicates, so a probe
     * shared by two customers appears once, in first-seen order. Null or empty probe entries are
     * skipped, and any failure returns the ids gathered so far.
     */
    public Vector getAllAssociatedProbesForReseller(int resellerId)
    {
        Vector associatedProbeIds = new Vector();
        try
        {
            Vector custIdsVec = CustomerManagementAPI.getResellerCustomers(""+resellerId);
            if(!custIdsVec.isEmpty())
            {
                Iterator itrCustIds = custIdsVec.iterator();
                while(itrCustIds.hasNext())
                {
                    String custId = itrCustIds.next().toString();
                    Vector probePropsVec=CustomerManagementAPI.getInstance().getAllAssociatedProbes(Integer.parseInt(custId));
                    Iterator itrProbeProps = probePropsVec.iterator();
                    while(itrProbeProps.hasNext())
                    {
                        Properties probeProp = (Properties)itrProbeProps.next();
                        if(probeProp!=null && !probeProp.isEmpty())
                        {
                            String probeId=probeProp.getProperty("id");
                            if(!associatedProbeIds.contains(probeId))
                            {
                                associatedProbeIds.add(probeId);
                            }
                        }
                    }
                }
            }
        }catch(Exception ex)
        {
            AMLog.debug("Exception:"+ex.getMessage());
        }
        return associatedProbeIds;
    }
    /**
     * Unlike the reseller variant, ids are not de-duplicated here.
     */
    public Vector getAllAssociatedProbesForCustomer(int custId)
    {
        Vector associatedProbeIds = new Vector();
        try
        {
            Vector probePropsVec=CustomerManagementAPI.getInstance().getAllAssociatedProbes(custId);
            Iterator itrProbeProps = probePropsVec.iterator();
            while(itrProbeProps.hasNext())
            {
                Properties probeProp = (Properties)itrProbeProps.next();
                if(probeProp!=null && !probeProp.isEmpty())
                {
                    String probeId=probeProp.getProperty("id");
                    associatedProbeIds.add(probeId);
                }
            }
        }catch(Exception ex)
        {
            AMLog.debug("Exception:"+ex.getMessage());
        }
        return associatedProbeIds;
    }

    /**
     * type is matched case-sensitively against "CUSTOMER" or "RESELLER" to pick which column the
     * id is matched on.
     */
    public static void removeCustomerResellerMapping(String id,String type)
    {
        try
        {
            if (id == null || id.equals(""))
            {
                return;
            }
            String deleteQry = null;
            if(type.equals("CUSTOMER"))
            {
                deleteQry = "DELETE FROM CUSTOMERTORESELLERMAPPING where CUSTOMERID=?";
            }
            else if(type.equals("RESELLER"))
            {
                deleteQry = "DELETE FROM CUSTOMERTORESELLERMAPPING where RESELLERID=?";
            }
            
            AMLog.debug("QRY removeCustomerResellerMapping()" + deleteQry);
            AMConnectionPool.getInstance();
            executeUpdateForId(deleteQry, id);
        } catch (Exception ex)
        {
            AMLog.debug("Exception:" + ex.getMessage());
        }
    }

    /**
     * Deletes a reseller and returns the ids of customers that could not be deleted; an empty
     * vector means the reseller itself was removed. Customers are deleted and the sync task queued
     * only on the admin server. Elsewhere just the local rebrand data and RESELLERINFO row go.
     */
    public Vector deleteReseller(String resellerId) throws Exception
    {
        Vector failedCustList=new Vector();
        if(EnterpriseUtil.isAdminServer())
        {
            Vector custIdsVec = CustomerManagementAPI.getResellerCustomers(""+resellerId);
            if(!custIdsVec.isEmpty())
            {
                Iterator itrCustIds = custIdsVec.iterator();
                while(itrCustIds.hasNext())
                {
                    String custId = itrCustIds.next().toString();
                    if(!deleteCustomer(custId))
                    {
                        failedCustList.add(custId);
                    }
                }
            }
            // If any customer could not be deleted, the reseller is kept: no sync task is queued,
            // and its rebrand data and RESELLERINFO row stay. The caller gets the failed customer
            // ids.
            if(!failedCustList.isEmpty())
            {
               return failedCustList;
            }
            CommunicationTaskManager taskManager = new CommunicationTaskManager(false);
            Properties resellerProps = new Properties();
            resellerProps.setProperty("subModule", "deleteReseller");
            resellerProps.setProperty("resellerId", resellerId);
            try
            {
                AMLog.debug("[RESELLER-DELETION] props to  " + resellerProps);
                AMLog.debug("Going to call createTask############ ");
                // A failure to queue or start the sync task is only logged, and local deletion
                // still goes ahead.
                CommunicationTaskManager.createTask("3", "synchCustomer", resellerProps, resellerId, null);
                taskManager.start();
            } catch (Exception ex)
            {
                AMLog.debug("Exception:" + ex.getMessage());
            }
        }
        CustomerManagementAPI.deleteRebrandInfo(resellerId);
        String deleteResellerInfoQuery = "DELETE FROM RESELLERINFO WHERE RESELLERID=?";
         AMConnectionPool.getInstance();
                // Unlike the other helpers here, a non-numeric resellerId throws out of this
                // method.
                executeUpdateForId(deleteResellerInfoQuery, resellerId);
        return failedCustList;
    }

    /**
     * Builds the SET clause only from the contact fields that are present. With both present it
     * reads "CONTACTEMAIL=?, CONTACTPERSON=?".
     */
    public static void updateCustomerInfo(Properties custInfo)
    {
        try
        {
            if (custInfo != null && !custInfo.isEmpty())
            {
                String custInfoQuery = "UPDATE CUSTOMERINFO SET ";
                String CONTACTPERSON = custInfo.getProperty("CONTACTPERSON");
                String CONTACTEMAIL = custInfo.getProperty("CONTACTEMAIL");
                String customerName = custInfo.getProperty("CUSTOMERNAME");
                String loginUrl = custInfo.getProperty("LOGINURL");
                
                if (CONTACTEMAIL!= null ){
                    custInfoQuery = custInfoQuery + "CONTACTEMAIL=?";
                }
                if(CONTACTPERSON != null){
                    custInfoQuery = custInfoQuery + ", CONTACTPERSON=?";
                }
                
                custInfoQuery = custInfoQuery + " WHERE CUSTOMERID=?";
                
                AMLog.debug("udpate:custInfoQuery" + custInfoQuery);
                AMConnectionPool.getInstance();
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(custInfoQuery);
                try
                {
                    // Parameters are bound in the same order the SET clause was built, so these
                    // null checks must match the ones above.
                    int index = 1;
                    if (CONTACTEMAIL != null)
                    {
                        ps.setString(index++, CONTACTEMAIL);
                    }
                    if (CONTACTPERSON != null)
                    {
                        ps.setString(index++, CONTACTPERSON);
                    }
                    // CUSTOMERID always takes the last placeholder, so its index depends on how
                    // many optional fields were bound. With both fields it is 3, and with only
                    // CONTACTEMAIL it is 2. CUSTOMERID must parse as an int.
                    ps.setInt(index, Integer.parseInt(custInfo.getProperty("CUSTOMERID")));
                    ps.executeUpdate();
                } finally
                {
                    ps.close();
                }
                // The ServiceDesk account is updated only when a name and a non-empty login URL
                // are given, and only after the CUSTOMERINFO update succeeded.
                if(customerName != null && loginUrl != null && !loginUrl.equals(""))
                {
                    SDPAccountSiteHandler.getInstance().updateAccountInServicedesk(customerName, loginUrl);
                }
            }
        } catch (Exception e)
        {
            AMLog.debug("Exception while updateRebrandInfo: " + e.getMessage());
        }
    }

}
