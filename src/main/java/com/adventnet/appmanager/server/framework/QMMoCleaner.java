/*
 * Finds managed objects that share one query monitor statement's name and deletes all but the
 * lowest-numbered one. run() looks up the QueryMonitor type ID and reads each monitor's
 * newline-separated query list from that type's argument table. For each query it rebuilds the
 * object name and looks it up with one prepared statement, reused for every query. The surplus IDs
 * go to ScheduleScriptDataCollection.deleteScriptRow.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;

class QMMoCleaner implements Runnable{
    public void run(){
        String typeQry="select TYPEID from AM_MONITOR_TYPES where TYPENAME='QueryMonitor'";
        ResultSet rsType=null;
        ResultSet rsQueries=null;
        ResultSet rs=null;
        String typeid="";
        PreparedStatement ps=null;
        StringBuffer todel=new StringBuffer();
        int rowCount=0;
        try{
            rsType=AMConnectionPool.executeQueryStmt(typeQry);
            // Only the first matching row is used; with none, typeid stays empty and the check
            // below skips all cleanup.
            if(rsType.next()){
                typeid=rsType.getString("TYPEID");
            }
            AMConnectionPool.closeStatement(rsType);
            System.out.println("QM : Typeid:"+typeid);
            if(!(typeid.trim()).equals("")){
                // The table name is built from the type ID, so a TYPEID of 7 reads AM_ARGS_7.
                String qry="select Queries,RESOURCEID from AM_ARGS_"+typeid;
                rsQueries=AMConnectionPool.executeQueryStmt(qry);
                ps=AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? order by RESOURCEID");                        
                while(rsQueries.next()){
                    String queries=rsQueries.getString("Queries");
                    // StringTokenizer skips empty tokens, so blank lines in the stored query list
                    // cause no lookups.
                    StringTokenizer st=new StringTokenizer(queries,"\n");
                    String resID=rsQueries.getString("RESOURCEID");
                    System.out.println("QM : Checking unwanted entries for the RESOURCEID:"+resID);
                    while(st.hasMoreTokens()){
                        String query=st.nextToken();
                        // Example: query " select 1 " for resource 10 gives "Execution Time_select
                        // 1_10". Names longer than 255 characters are cut to 255 keeping the
                        // "_10" suffix, as QueryUtil names them.
                        String resName="Execution Time_"+query.trim()+"_"+resID;
                        if (resName.length()>255) {
                            resName=resName.substring(0,255-("_"+resID).length())+"_"+resID;
                        }
                        System.out.println("QM : resName:"+resName);
                        ps.setString(1, resName);
                        rs=ps.executeQuery();
                        // The count restarts for each query, since the same counter decides which
                        // IDs are listed.
                        rowCount=0;
                        // Rows come in RESOURCEID order; the lowest ID is the monitor kept, the
                        // rest are listed. IDs 5, 8 and 9 give "8','9".
                        while(rs.next()){
                            rowCount++;
                            String resid=rs.getString("RESOURCEID");
                            // The first row is never added, and the second starts the list without
                            // a separator, so the joined text fits a quoted SQL IN list.
                            if(rowCount>2){
                                todel.append("','"+resid);
                            }else if(rowCount==2){
                                todel.append(resid);
                            }
                        }
                        AMConnectionPool.closeResultSet(rs);
                        rs=null;
                        System.out.println("QM :  unwanted row count for the query "+query+":"+rowCount);
                        
                        // Deletion runs only when a name matched two or more objects; with one
                        // match the list is empty.
                        if(todel!=null && rowCount>1){
                            System.out.println("***************QM Cleanup****************");
                            ScheduleScriptDataCollection.deleteScriptRow(todel.toString(), true, typeid, "QueryMonitor", "");
                        }
                        // Clearing the buffer keeps one query's IDs out of the next query's
                        // deletion call.
                        todel.delete(0,todel.length());
                    }
                }
                AMConnectionPool.closeStatement(rsQueries);
                rsQueries=null;
            }
        }catch(Exception ex){
            // Any failure ends the whole pass, so monitors after the failing row are not checked
            // until the next run.
            ex.printStackTrace();
        }finally {
            // rs is still set here only when an exception came between running the lookup and
            // closing it, since it is nulled after each close.
            if(rs!=null){
                try{
                    AMConnectionPool.closeResultSet(rs);
                }catch(Exception e){}
            }
            if(rsQueries!=null){
                try{
                    AMConnectionPool.closeStatement(rsQueries);
                }catch(Exception e){}
            }
            if(ps!=null){
                try{
                    ps.close();
                }catch(Exception e){}
            }
        }
    }
}
