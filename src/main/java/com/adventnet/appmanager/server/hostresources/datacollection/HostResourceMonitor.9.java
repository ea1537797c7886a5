package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

/**
 * Creates or looks up the managed-object rows for a host's child resources (page space, disk IO
 * stats, disks, network interfaces) and keeps their ids in the HostUtil cache.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

    /**
     * Insert a row in the AMManagedObject for Page Space, Disk IO Stats, Disk and NetInterface
     * for the given HostResource, or return the id of the existing row
     */

    public int insertAMMO(String moname, int resourceid, int driveType) {
        // Stays -1 when no row is found or created; callers get -1 back and nothing is cached.
        int id = -1;
        try {
            // A cached id skips every database query, so a name is only looked up in the tables
            // the first time it is seen.
            id = HostUtil.getResourceId(moname);
            //resourceid is of node account
            if(id != -1){
                return id;
            }
            PreparedStatement ps1 = null;
            // Text after the last colon; with no colon, lastIndexOf gives -1 and the whole name is
            // used, e.g. "h:Disk IO Stats" gives "Disk IO Stats".
            String entity = moname.substring(moname.lastIndexOf(":") + 1);
            //here entity is for identifying which monitor page space,Disk,disk io,netinterface     
            AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inside page space  entity====>" + entity);

            AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
            // The second test also catches names such as "h:NetInterface x:y", where the part
            // after the last colon no longer starts with NetInterface.
            if (entity.startsWith("NetInterface") || moname.indexOf(":NetInterface ") != -1) {
                // The existing interface is matched by parent id and by the entity part only,
                // while a new row stores the full moname as RESOURCENAME.
                String checkquery = "SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=?"
                        + " and AM_ManagedObject.RESOURCEID =AM_PARENTCHILDMAPPER.CHILDID and TYPE='NetInterface' and AM_ManagedObject.RESOURCENAME=?";
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(checkquery);
                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setInt(1, resourceid);
                    ps.setString(2, entity);
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        //if in amm && table,do nothing
                        id=Integer.parseInt(rs.getString(1));
                    } else {
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("NetInterface");
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Network Interface of " + moname);
                        dao.create(ammo);
                        // The id is taken from the object after create, so the mapper and
                        // attribute steps below depend on create having set it.
                        id=ammo.getRESOURCEID();
                        // Attribute setup runs before and after the parent-child mapping; a
                        // failure here is caught below, but id is already set and will still be
                        // cached and returned.
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }
                }
            } else if (entity.startsWith("Page Space")) {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME=?" + " and AM_ManagedObject.RESOURCENAME like ?");
                AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inside page space  check for entity====>" + entity);

                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setString(1, moname);
                    ps.setString(2, "%" + moname + "%");
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        id=Integer.parseInt(rs.getString(1));
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>Already Inserted ");
                        System.out.println("Already Inserted");
                    } else {
                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inserting herer");
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("Page Space");
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Page Space of System " + moname);
                        dao.create(ammo);
                        id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);

                        AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inserting finished");
                    }

                } catch (Exception e) {
                    AMLog.info("HOSTRESOURCES : insertAMMO Method : the expression values is ================>For moname is ====>" + moname + "=========>inside exception+" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        if (rs != null) {
                            AMConnectionPool.closeStatement(rs);
                            ps.close();
                        }
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                        AMLog.fatal("HostResource : Error in Inserting the data for PageSpace into the parentchildmapper table", rsexc);
                    }
                }


            } else if (entity.startsWith("Disk IO Stats")) {
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME=?" + " and AM_ManagedObject.RESOURCENAME like ?");
                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setString(1, moname);
                    ps.setString(2, "%" + moname + "%");
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        id=Integer.parseInt(rs.getString(1));
                    } else {
                        String displayName = moname;
                        // Drops everything up to the first colon, e.g. "h:Disk IO Stats" shows as
                        // "Disk IO Stats"; idx > 0 keeps a name that starts with a colon
                        // unchanged.
                        int idx = displayName.indexOf(":");
                        if (idx > 0) {
                            displayName = displayName.substring(idx + 1);
                        }
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setDISPLAYNAME(displayName);
                        ammo.setType("Disk IO Stats");
                        ammo.setDESCRIPTION("Disk partition for Node is added");
                        dao.create(ammo);
                        id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }
                }
            } else {

                String qry = "select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME=?" + " and AM_ManagedObject.TYPE='Disk'";
                // On MySQL the added binary comparison makes the name match case sensitive.
                if (DBQueryUtil.getDBType().equals("mysql")) {
                   qry="select RESOURCEID from AM_ManagedObject" + " where AM_ManagedObject.RESOURCENAME =?"+ " and binary AM_ManagedObject.RESOURCENAME =?"+ " and AM_ManagedObject.TYPE='Disk'";
                }
                PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(qry);
                ResultSet rs = null;
                try {
                    AMConnectionPool.getInstance();
                    ps.setString(1, moname);
                    // Must follow the same database test as the query choice above, since only the
                    // MySQL query has a second parameter.
                    if (DBQueryUtil.getDBType().equals("mysql")) {
                      ps.setString(2, moname);
                }
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        id=Integer.parseInt(rs.getString(1));
                    } else {
                        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                        AMManagedObject ammo = new AMManagedObject();
                        ammo.setRESOURCENAME(moname);
                        ammo.setType("Disk");
                        
                        try
                        {
                        	if(moname.contains(":DiskUtilization-"))
                        	{
                        		if(moname.contains("Label:"))
                        		{
                        			// Cuts the name two characters before "Label:"; if "Label:" is
                        			// within the first two characters this throws, is caught
                        			// below, and the name is left as it was.
                        			moname = moname.substring(0, moname.indexOf("Label:")-2);

                        		}
                        		// Replaces the literal "DiskUtilization" after the colon with
                        		// FormatUtil.getString("DiskUtilization") and keeps the rest, e.g.
                        		// "h:DiskUtilization-C" becomes "h:" + that string + "-C".
                        		moname = moname.substring(0, moname.indexOf(":DiskUtilization")+1)+FormatUtil.getString("DiskUtilization")+moname.substring(moname.indexOf(":DiskUtilization")+":DiskUtilization".length());
                        		
                        	}
                        }
                        catch(Exception e)
                        {
                        	e.printStackTrace();
                        }

                        // moname has been reassigned above, so both the display name and the cache
                        // key used at the end are the rewritten name, while RESOURCENAME keeps the
                        // name passed in.
                        ammo.setDISPLAYNAME(moname);
                        ammo.setDESCRIPTION("Disk partition for Node is added");
                        dao.create(ammo);
                        id=ammo.getRESOURCEID();
                        attributesAdder.addInterDependentAttributes(id);
                        DBUtil.insertParentChildMapper(resourceid, id);
                        attributesAdder.addDependentAttributes(resourceid, id);
                        // Only drive types 2 and 3 get a row in AM_HOST_DRIVETYPE; any other value
                        // creates the disk without one.
                        if(driveType == 2 || driveType == 3){
                            qry = "insert into AM_HOST_DRIVETYPE(HOSTID,DRIVEID,DRIVETYPE) values(?,?,?)";
                            try{
                                // A failed drive type insert is only printed; the disk row and its
                                // mapping stay in place.
                                ps1 = AMConnectionPool.getConnection().prepareStatement(qry);
                                ps1.setInt(1,resourceid);
                                ps1.setInt(2,id);
                                ps1.setInt(3,driveType);
                                ps1.execute();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }finally{
                                try {
                                    if (ps1 != null) {
                                        ps1.close();
                                        ps1 = null;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeStatement(rs);
                        ps.close();
                    } catch (Exception rsexc) {
                        rsexc.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
             // Also true when a row was created but a later step threw, so a partly set up
             // resource is still cached and returned.
             if (id != -1) {
            HostUtil.setResourceId(moname, id); // add in cache for ref
        }

        return id;
    }

    //To get the Network Interface from the system properties
    public void getNetworkInterface(Vector NetworkInterface, int resourceid, Properties hostProps, HostDetails hostDls, long coltime)
    {
    // The fresh StringBuffer is not returned, so whatever the overload writes into it is not
    // visible to this caller.
    getNetworkInterface(NetworkInterface,resourceid,hostProps,hostDls,coltime,new StringBuffer());
    }
}
