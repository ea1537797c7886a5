/*
 * Builds and runs SQL that selects managed-object resource IDs to resync as configuration items,
 * optionally narrowed by resource IDs, groups and types read from HTTP request parameters. The
 * constructor captures the filter lists once, and each getCMDBResyncResIDs call builds its query
 * through getCMDBResyncResIdsQuery and collects the RESOURCEID column as strings. The query
 * left-joins AM_CMDB_CI, so with a modTime, resources that have no CI row yet are still selected.
 * Query failures are logged and return the IDs read so far, and the result set is always closed in
 * finally. A separate method lists every resource ID already stored as a CI.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CMDBResyncObject {

    private static Logger logger = Logger.getLogger("CMDB");
    /**
     * These lists stay null when the matching parameter is absent or the request is null, and the
     * query builder then applies no filter of that kind.
     */
    private List<String> resourceIds;
    private List<String> resGrps;
    private List<String> resTypes;
    
    private CMDBResyncObject() {
    
    }
    
    /**
     * getParameter is checked first, so getParameterValues is only read when at least one value
     * was sent; Arrays.asList wraps that array as a fixed-size list.
     */
    public CMDBResyncObject( HttpServletRequest request )
    {
        if( request!=null ) {
        if( request.getParameter("resourceId")!=null) {
            resourceIds = Arrays.asList(request.getParameterValues("resourceId"));
        }
        if( request.getParameter("resGrp")!= null ) {
            resGrps =  Arrays.asList(request.getParameterValues("resGrp"));
        }
        if( request.getParameter("resType") !=null ) {
            resTypes =  Arrays.asList(request.getParameterValues("resType"));
        }
        }
    }
    /**
     * Uses no creation-time filter and masId 1, so only IDs strictly between 10000000 and 20000000
     * qualify.
     */
    public List<String> getCMDBResyncResIDs() {
        List<String> toReturn = new ArrayList<String>();
        ResultSet rs = null;
        try{
            // If the query or a row read throws, the catch logs it and the list holds only the
            // rows read before the failure.
            rs = AMConnectionPool.executeQueryStmt(getCMDBResyncResIdsQuery());
            while(rs.next()) 
            {
                toReturn.add(rs.getString("RESOURCEID"));
                
            }
               
            
        }catch(Exception e)
        {
            logger.log(Level.WARNING, "Exception occured {0}", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }
    
    /**
     * modTime limits results to resources created after it or lacking a CI, and masId picks the ID
     * band; see the query builder for both.
     */
    public List<String> getCMDBResyncResIDs( long modTime, int masId) {
        List<String> toReturn = new ArrayList<String>();
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt(getCMDBResyncResIdsQuery(modTime,masId));
            while(rs.next()) 
            {
                toReturn.add(rs.getString("RESOURCEID"));
                
            }
               
            
        }catch(Exception e)
        {
            logger.log(Level.WARNING, "Exception occured {0}", e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return toReturn;
    }
    /**
     * gets the resids for cmdb resync
     */
    private String getCMDBResyncResIdsQuery()
    {
        // A modTime of 0 turns the time filter off, and masId 1 selects the first band above the
        // lowest one.
        return getCMDBResyncResIdsQuery(0,1);

    }
    /**
     * gets the resids for cmdb resync
     */
    private String getCMDBResyncResIdsQuery(long modTime, int masId)
    {
        StringBuilder query = new StringBuilder();
        StringBuilder criteria = new StringBuilder("");
        // Only entries that are all digits after trimming are kept; for example ["12", " 34 ",
        // "x"] gives "in (12, 34)".
        if(resourceIds!=null && resourceIds.size() >0) {
            StringBuilder ids = new StringBuilder();
            for(String id : resourceIds)
            {
                // only numeric ids go into the query
                if(id != null && id.trim().matches("\\d+")) {
                    ids.append(ids.length() > 0 ? ", " : "").append(id.trim());
                }
            }
            criteria.append(" and mo.RESOURCEID in ("). append(ids).append(") ");
        }
        
        if( resGrps!= null && resGrps.size() >0) {
            // Each group is single-quoted and escaped, then the trailing comma is removed;
            // ["SYS","APP"] becomes "('SYS','APP') ".
            StringBuilder temp = new StringBuilder("(");
            for(String comp : resGrps)
            {
                temp.append("'").append(escapeLiteral(comp)).append("'").append(",");
            }
            // The list is known to be non-empty here, so the last character is always the comma
            // added in the loop.
            temp.delete(temp.length()-1, temp.length());
            temp.append(") ");
            criteria.append(" and RESOURCEGROUP in ").append(temp.toString()).append(" ");
        }
        if(  resTypes!= null && resTypes.size() >0) {
            StringBuilder temp = new StringBuilder("(");
            for(String comp : resTypes)
            {
                temp.append("'").append(escapeLiteral(comp)).append("'").append(",");
            }
            temp.delete(temp.length()-1, temp.length());
            temp.append(") ");
            criteria.append(" and TYPE in ").append(temp.toString()).append(" ");
        }
        // A row qualifies if it was created after modTime or if the left join found no CI row,
        // which leaves ci.CIID null.
        if(modTime > 0 ) {
            criteria.append(" and (mo.CREATIONTIME>").append(modTime).append(" or ci.CIID is NULL)");
        }
        if(masId > 0 ) {
            // Each masId owns a band of 10000000 IDs with both bounds exclusive; masId 3 gives
            // 30000000 < RESOURCEID < 40000000.
            int startRange = masId * 10000000;
            int endRange = startRange + 10000000;
            criteria.append(" and mo.RESOURCEID>"+startRange + " and mo.RESOURCEID<"+endRange);
        }
        // Zero or negative masId selects the lowest band, strictly between 0 and 10000000.
        if( masId <=0) {
            criteria.append(" and mo.RESOURCEID>0 and mo.RESOURCEID<10000000");
        }
        query = new StringBuilder("select mo.RESOURCEID from AM_ManagedObject mo");
        query.append(" left outer join AM_CMDB_CI ci on mo.RESOURCEID =  ci.RESOURCEID");
        // With second-level monitor types configured, the type join becomes a left join, so
        // objects with no AM_ManagedResourceType row are kept; otherwise the inner join drops
        // them.
        if(APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes() != null && !APMHDSettingsUtil.getCiSettingsCache().getIncludeSecondLevelMonitorTypes().isEmpty()) {
        	query.append(" left ");
        }
        // The fixed filters exclude TEMPLATE types, IDs of 10 or less, type DUMMY and descriptions
        // starting "Group of", and the optional criteria follow.
        query.append(" join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where TYPE not like '%TEMPLATE%' and mo.RESOURCEID>10 and TYPE not like 'DUMMY' and mo.DESCRIPTION not like 'Group of%' ").append(criteria).toString();
        logger.log(Level.FINE, "RESID RETRIEVAL Query for CMDB Resync {0}",query);


        return query.toString();
    }

    /**
     * escapes a value for use inside a single quoted SQL string literal
     */
    private static String escapeLiteral(String value)
    {
        // Doubles each single quote and backslash and drops NUL characters, so O'Ne\x becomes
        // O''Ne\\x inside the quoted literal.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                sb.append("''");
            } else if (c == '\\') {
                sb.append("\\\\");
            } else if (c != '\0') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Get resIDs of all CIs stored in AM_CMDB_CI
     */
    public List<String> getCMDBResyncResIDsForUpdatingCIName() {
        // No band or filter applies here; every CI row's resource ID is returned.
        String query = "select RESOURCEID from AM_CMDB_CI";
        List<String> toReturn = new ArrayList<String>();
        ResultSet rs = null;
          
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                toReturn.add(rs.getString("RESOURCEID"));
            }
        } catch(Exception e) {
            // On failure the trace is printed and the IDs read so far are returned.
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }
}
