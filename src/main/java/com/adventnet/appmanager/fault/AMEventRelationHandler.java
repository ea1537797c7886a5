/*
 * Stores incoming events in the Event table and keeps one Alert row per entity, inserting it for
 * an entity's first event and updating it afterwards. It then passes the resulting Alert objects
 * to the registered alert listeners. A static per-entity cache of current and previous severity
 * picks insert or update, and createAlert reads that cache back, so the entry must exist before an
 * alert is built. A single Event is executed at once; a Vector of events is queued into JDBC
 * batches, and batchWatcher records which alert batches received rows so only those are executed.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class AMEventRelationHandler
{

	/**
	 * Ids handed out by AMPreparedStatementHandler for each SQL text; they are turned into
	 * statements each time a method runs.
	 */
	private int addEventPSID;
	private int addAlertPSID;
	private int updateAlertPSID;
	private int updateAlertWhoPSID;

	/**
	 * Set on every addEventToDB call; addEventVectorToDB executes its batches on whatever these
	 * fields hold after the last event of the vector.
	 */
	private PreparedStatement addEventPs = null;
	private PreparedStatement addAlertPs = null;
	private PreparedStatement updateAlertPs = null;
	private PreparedStatement updateAlertWhoPS = null;

	/**
	 * Static, so it is shared by every handler instance: entity maps to a HashMap with keys
	 * "SEVERITY" and "PREVIOUSSEVERITY". The inner maps are plain HashMaps that addEventToDB and
	 * setAlertCache change in place.
	 */
	private static ConcurrentHashMap<String, HashMap<String, Integer>> alertCache = new ConcurrentHashMap<String, HashMap<String, Integer>>();
	/**
	 * Each entry is cast to AlertListener when notifying, so only AlertListener instances can be
	 * added without a ClassCastException at trigger time.
	 */
	private Vector<Object> alertListenerNotifier = new Vector<Object>();
	/**
	 * Holds "ADD_ALERT" and/or "UPDATE_ALERT" set to true once a row of that kind is batched;
	 * cleared after each batch run.
	 */
	private HashMap<String, Boolean> batchWatcher = null;
	/**
	 * In push mode, listener notification needs extra conditions, SQLExceptions whose message
	 * contains "Duplicate entry" are swallowed, and the statement ids are released after every
	 * trigger.
	 */
	private boolean eventAddedUsingPushModel = false;

	/**
	 * Runs the no-arg constructor first so the statement ids exist. In push mode it also loads
	 * AMAlertListener reflectively; if loading or instantiation fails, the stack trace is printed
	 * and no listener is added.
	 */
	public AMEventRelationHandler(boolean pushModel)
	{
		this();
		eventAddedUsingPushModel = pushModel;
		if(pushModel)
		{
			Object object = null;
			String className = "com.adventnet.appmanager.fault.AMAlertListener";

			try
			{
				Class classDefinition = Class.forName(className);
				object = classDefinition.newInstance();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if (object != null)
			{
				alertListenerNotifier.add(object);
			}
		}
	}
	

    /**
     * Constructs an AMEventRelationHandler instance.
     * Gets the PreparedStatement ids of the SQLs used for this relation.
     */
	public AMEventRelationHandler()
	{
        // Created before the try so the map exists even when a statement id lookup throws.
        batchWatcher = new HashMap<String, Boolean>();
		try
		{
			// If any getPSId call throws, the ids after it keep the int default 0.
			AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
			
			addEventPSID = statementHandler.getPSId("INSERT INTO Event (ID,TEXT,CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) VALUES (?,?,?,?,?,?,?,?,?,?)");
			
			addAlertPSID = statementHandler.getPSId("INSERT INTO Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,OWNERNAME,WHO,STAGE,PRIORITY,MAPNAME,WEBNMS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
			updateAlertPSID = statementHandler.getPSId("UPDATE Alert SET ID=?, PREVIOUSSEVERITY=?, SEVERITY=?, MMESSAGE=?, MODTIME=?, WHO=? WHERE ENTITY=?");
			
			updateAlertWhoPSID = statementHandler.getPSId("UPDATE Alert SET WHO=? WHERE ENTITY=?");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


    /**
     * Set up alert cache.
     * @param entity the value of entity field.
     * @param previousSeverity Previous severity of the event.
     * @param severity current severity.
     */
  public static void setAlertCache(String entity,int previousSeverity,int severity)
  {
	// Creates the entry when absent and overwrites both values with the given ones; unlike
	// addEventToDB, it does not derive the previous severity from the stored one.
	NmsLogMgr.EVENTUSER.log("Updating Alert Cache with entity:"+ entity + " and severity:" + severity + " and previousSeverity:" + previousSeverity,1);
  	HashMap<String,Integer>  map = alertCache.get(entity);
  	if(map == null)
  	{
	  		map = new HashMap<String,Integer>();
      	alertCache.put(entity,map);
  	}
  	map.put("PREVIOUSSEVERITY",previousSeverity);
  	map.put("SEVERITY",severity);	  	
  }

  /**
   * Remove the Alert from Alert Cache.
   */
  public static void removeAlertCache(String entity)
  {
	// Once removed, the next event for this entity takes the insert path and builds a new Alert
	// row.
	alertCache.remove(entity);
  }

  /**
   * Return whether an Alert exist in Cache or not.
   */
  public static boolean isAlertExistsInCache(String entity)
  {
      return alertCache.containsKey(entity);
  }

  /**
   * Return the information of the alert if it exists in the cache.
   */
  public static HashMap<String,Integer> getAlertCacheInfo(String entity)
  {
      // Returns a shallow clone, and its Integer values are immutable, so callers cannot alter the
      // cache through it; returns null when the entity is not cached.
      HashMap<String,Integer> map = alertCache.get(entity);
      if(map != null)
      {
         return (HashMap<String, Integer>) map.clone();
      }
      return null;
  }

    /**
     * Register an AlertListener.
     *
     * @param listener an alert listener.
     * @return boolean true if successful.
     */
	public boolean regiesterAlertListener(AlertListener listener)
	{
		// Vector allows duplicates, so a listener registered twice is notified twice, and a single
		// deregister removes only one occurrence.
		return alertListenerNotifier.add(listener);
	}

    /**
     * Remove the given AlertListener.
     *
     * @param listener to be removed from listening list.
     * @return boolean true if successful.
     */
	public boolean deregiesterAlertListener(AlertListener listener)
	{
		return alertListenerNotifier.remove(listener);
	}
	
    /**
     * Notify the Alert listeners (if any) of arrival of new event.
     * also adds the event to Event and Alert Tables.
     * @param p event object to be added to Event and Alert Tables.
     */

    public void triggerEventActions(Object p) throws SQLException
    {
        // An Event is stored immediately and a Vector is stored as a batch; any other object is
        // logged and ignored, though finally still runs. Each notified listener gets one informer:
        // a single-alert informer for one alert, a batch list informer for several, and no call
        // for zero. A RemoteException from one listener is printed and the loop goes on to the
        // next one.
        try
        {
        	Vector alertVector = new Vector();
            if(p instanceof Event)
            {
                Event evt = (Event) p;	
                addEventToDB(evt,false/*isBatch*/,alertVector);		
            }
            else if(p instanceof Vector)
            {
                Vector eventsVector = (Vector)p;
                addEventVectorToDB(eventsVector,true,alertVector);	
            }
            else
            {
                NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid event log object."),3);
                return;
            }
			// Example: without push mode listeners are always notified; in push mode only on the
			// admin server with "am.server.actionTriggerInAdmin.enabled" true, so a push-mode
			// managed server notifies nobody.
			if(!eventAddedUsingPushModel || (EnterpriseUtil.isAdminServer() && eventAddedUsingPushModel && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")))
			{
				NmsLogMgr.EVENTUSER.log("Triggering notifier for Alert listeners.", 1);
				for(Object listenerObj : alertListenerNotifier)
				{
					AlertListener listener = (AlertListener) listenerObj;
					int alertVecSize = alertVector.size();
					try
					{
						if(alertVecSize == 1)
						{
							AlertActionInformer actionInformer = createAlertActionInformer((Alert) alertVector.get(0));
							listener.listenAlert(actionInformer);
							
						}
						else if(alertVecSize > 1)
						{
							AlertActionInformer actionInformer = createAlertActionInformer(alertVector);
							listener.listenAlert(actionInformer);
						}
					}
					catch (RemoteException rme)
					{
						rme.printStackTrace();
					}
				}
				NmsLogMgr.EVENTUSER.log("End of triggering notifier for Alert listeners.", 1);
			}
        }
        catch(SQLException sqe)
        {
            // The SQLException is rethrown unchanged; finally runs either way.
            throw sqe;
        }
		finally
		{
			// In push mode all four statement ids are released after every call, whether storing
			// succeeded or failed.
			if(eventAddedUsingPushModel)
			{
				AMPreparedStatementHandler statementHandler = AMPreparedStatementHandler.getInstance();
				statementHandler.remove(addEventPSID);
				statementHandler.remove(addAlertPSID);
				statementHandler.remove(updateAlertPSID);
				statementHandler.remove(updateAlertWhoPSID);
			}
		}
    }
        
    private AlertActionInformer createAlertActionInformer(Alert alert)
    {
          AlertActionInformer informer = new AlertActionInformer();
          informer.setOperation(43);
          informer.setAlert(alert);
          return informer;
    }
  
    /**
     * Same operation code as the single-alert builder, but it carries the whole list and sets the
     * batch-update flag.
     */
    private AlertActionInformer createAlertActionInformer(Vector alertList)
    {
          AlertActionInformer informer = new AlertActionInformer();
          informer.setOperation(43);
          informer.setAlertList(alertList);
          informer.setBatchUpdate(true);
          return informer;
    }
 
    /**
     * Binds the Event row from the event's property strings and the Alert row from its getters. It
     * updates the severity cache, builds the Alert and either queues or executes both statements.
     * The "id", "severity", "time" and "source" properties must parse as numbers; a missing or
     * malformed one throws NumberFormatException, which the SQLException handler below does not
     * catch.
     */
    private void addEventToDB(Event event, boolean isBatch,Vector alertVector) throws SQLException
    {
		NmsLogMgr.EVENTUSER.log("AMEventRelationHandler:: Event props:" + event.getProperties(),1);
		boolean updateAlertFlag = false;
		String logStr=null;
		Alert a=null;
 
 		String entity = event.getEntity();		
    	Properties eventProps = event.getProperties();

      	// Stored in fields so addEventVectorToDB can later execute the batches queued on them.
      	addEventPs = AMPreparedStatementHandler.getInstance().getPreparedStatement(addEventPSID);
      	addAlertPs = AMPreparedStatementHandler.getInstance().getPreparedStatement(addAlertPSID);
      	updateAlertPs = AMPreparedStatementHandler.getInstance().getPreparedStatement(updateAlertPSID);
		
		try
		{
			addEventPs.setLong(1,Long.valueOf(eventProps.getProperty("id")));
			addEventPs.setString(2, eventProps.getProperty("text"));
			addEventPs.setString(3, eventProps.getProperty("category"));
			addEventPs.setString(4, eventProps.getProperty("node"));
			addEventPs.setString(5, eventProps.getProperty("entity"));
			// Severity is parsed as an Integer and bound as a long.
			addEventPs.setLong(6, Integer.valueOf(eventProps.getProperty("severity")).intValue());
			addEventPs.setLong(7, Long.valueOf(eventProps.getProperty("time")));
			addEventPs.setLong(8, Long.valueOf(eventProps.getProperty("source")));
			addEventPs.setString(9, eventProps.getProperty("groupName"));
			// A missing owner is stored as the literal string "NULL", not SQL NULL; the alert's
			// owner, WHO, MAPNAME and WEBNMS columns get the same literal.
			if(eventProps.getProperty("ownerName") == null)
			{
				addEventPs.setString(10,"NULL");
			}
			else
			{
				addEventPs.setString(10,eventProps.getProperty("ownerName"));
			}

			HashMap<String,Integer> alertInfo = null;
			boolean isAlertNewlyCreated = false;
			alertInfo = alertCache.get(entity);
			NmsLogMgr.EVENTUSER.log("alertInfo:"+alertInfo,1);
			// Cache hit: the stored current severity becomes the previous one. Example: cached
			// SEVERITY 3 and event severity 5 give PREVIOUSSEVERITY 3, SEVERITY 5, and the update
			// binds 3 and 5. The cache is changed before any SQL runs, so it keeps the new values
			// even if the statement later fails.
			if( alertInfo != null )
			{
				int previousSeverity = (alertInfo.get("SEVERITY")).intValue();
				alertInfo.put("PREVIOUSSEVERITY",previousSeverity);
				alertInfo.put("SEVERITY",event.getSeverity());
				updateAlertFlag = true;
				
				updateAlertPs.setLong(1, event.getId());
				// Converts the int through its decimal string, which gives the same value as
				// widening it to long.
				updateAlertPs.setLong(2, Long.parseLong(previousSeverity+""));
				updateAlertPs.setLong(3, event.getSeverity());
				updateAlertPs.setString(4, event.getText());
				updateAlertPs.setLong(5, event.getTime());
				updateAlertPs.setString(6, "NULL");
				// The update matches every Alert row with this ENTITY and also overwrites its ID
				// with the new event's id.
				updateAlertPs.setString(7, event.getEntity());
			}
			else
			{
		 		// No cache entry: the new alert's previous severity is SeverityInfo's
		 		// special-purpose severity.
		 		int previousSeverity = (SeverityInfo.getInstance()).getSpecialPurposeSeverity();

				addAlertPs.setLong(1, event.getId());		
				addAlertPs.setString(2, event.getGroupName());
				addAlertPs.setString(3, event.getCategory());
				addAlertPs.setLong(4, event.getSeverity());		
				addAlertPs.setLong(5, previousSeverity);
 				addAlertPs.setString(6, event.getEntity());
				addAlertPs.setLong(7, event.getTime());
				addAlertPs.setLong(8, event.getTime());
				addAlertPs.setString(9, event.getText());		
				addAlertPs.setLong(10, Long.parseLong(event.getSource()));
				addAlertPs.setString(11, "NULL");
				addAlertPs.setString(12, "NULL");
				addAlertPs.setInt(13,0);
				addAlertPs.setInt(14,0);
				addAlertPs.setString(15,"NULL");
				addAlertPs.setString(16,"NULL");

				alertInfo = new HashMap<String, Integer>();
				alertInfo.put("PREVIOUSSEVERITY",previousSeverity);
				alertInfo.put("SEVERITY",event.getSeverity());
				NmsLogMgr.EVENTUSER.log("SETTING ALERT CACHE FOR ENTITY:"+event.getEntity() + " with alertInfo:"+alertInfo,1);
				// Written before createAlert at the end of this block, which reads the entry back
				// and needs it to be present.
				alertCache.put(entity,alertInfo);
				// Flags the event when an entity's first event is already clear; createAlert moves
				// the flag onto the Alert and removes it from the event.
				if(event.getSeverity() == (SeverityInfo.getInstance()).getClear() )
				{
					isAlertNewlyCreated = true;
					event.setUserProperty("isAlertNewlyCreated",isAlertNewlyCreated+"");
				}
			}

			// The alert joins alertVector for listener notification whether its SQL is queued or
			// executed now.
			a = createAlert(event);
			alertVector.add(a);
			Date dd = new Date(a.getModTime());
			// Batch mode executes nothing here; it only queues rows and records in batchWatcher
			// which alert batch must run.
			if(isBatch)
			{
				addEventPs.addBatch();
				logStr = new String("New Event with entity "+ event.getEntity()+" and id "+event.getId() + " added to batch :" + new java.util.Date(event.getTime()));
				NmsLogMgr.EVENTUSER.log(logStr + " "+ severityStr(event.getSeverity()) + ". Event: " + event, 1);
				
				if (updateAlertFlag)
				{
					updateAlertPs.addBatch();
					if ((SeverityInfo.getInstance()).isClear (a.getSeverity ())) 
					{
						logStr = new String ("System Clear added to batch: " +dd);
					}
					else 
					{
						logStr = new String ("Update added to batch:  At " + dd + ". " + severityStr(a.getSeverity ()) + 
							" from " + severityStr(a.getPreviousSeverity ()));
					}
					NmsLogMgr.ALERT_AUDITUSER.log(logStr + ". Alert: " + a, 1);
					batchWatcher.put("UPDATE_ALERT", true);
				}
				else
				{
					addAlertPs.addBatch();
					logStr = new String("New Alert with entity "+ a.getEntity()+ " added to batch : " + new Date(a.getModTime()));
					NmsLogMgr.ALERT_AUDITUSER.log(logStr + " "+ severityStr(a.getSeverity()) + ". Alert: " + a, 1);
					batchWatcher.put("ADD_ALERT", true);
				}
			}
			else
			{
				// The Event row is inserted before the alert statement runs, so a failing alert
				// statement does not undo this insert within this method.
				addEventPs.execute();
				if (EnterpriseUtil.isManagedServer() &&  EnterpriseUtil.isMASRegistered() && EnterpriseUtil.isAdminSyncEnabled() && AMEventBuffer.getInstance().isPushModelSynchingEnabled() && AMEventBuffer.getInstance().isEventSynchedInAdminServer())
				{
				  AMEventBuffer.getInstance().addObject(event);
				}
				if(AlarmsOneUtil.isAlarmsOneEnabled())
				{
				  // A second createAlert call; the first one already removed the
				  // isAlertNewlyCreated flag from the event, so this alert never carries it.
				  AlarmsOneBuffer.addAlertToBuffer(createAlert(event));
				}
				logStr = new String("New Event with entity "+ event.getEntity()+" and id "+event.getId() + " generated :" + new java.util.Date(event.getTime()));
				NmsLogMgr.EVENTUSER.log(logStr + " "+ severityStr(event.getSeverity()) + ". Event: " + event, 1);
				
				if (updateAlertFlag)
				{
					updateAlertPs.execute();
					if ((SeverityInfo.getInstance()).isClear (a.getSeverity ())) 
					{
						logStr = new String ("System Clear for entity " + a.getEntity() + ": " +dd);
					}
					else 
					{
						logStr = new String ("Update for entity " + a.getEntity() + ":  At " + dd + ". " + severityStr(a.getSeverity ()) + 
							" from " + severityStr(a.getPreviousSeverity ()));
					}
					NmsLogMgr.ALERT_AUDITUSER.log(logStr + ". Alert: " + a, 1);
				}
				else
				{
					addAlertPs.execute();
					logStr = new String("New Alert with entity "+ a.getEntity()+" generated : " + new Date(a.getModTime()));
					NmsLogMgr.ALERT_AUDITUSER.log(logStr + " "+ severityStr(a.getSeverity()) + ". Alert: " + a, 1);
				}				
			}		
			// Exports only alerts whose group name is exactly "AppManager", and only on the admin
			// server with "am.admin.exportalert" set.
			if(EnterpriseUtil.isAdminServer() && DBUtil.getServerConfigValueasBoolean("am.admin.exportalert") == true && "AppManager".equals(a.getGroupName()))
			{
				AlertMarkerHandler.trigger(a);
			}

			try
			{
				// Records this event's time as the last alert change; a failure here is printed
				// and does not abort the event.
				DBUtil.insertOrUpdateGlobalConfigValue("am.alert.modify.time",String.valueOf(event.getTime()));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}		
		catch(SQLException se)
		{
			NmsLogMgr.EVENTERR.log("addEventToDB : Adding Events to DB failed :"+eventProps+ " with exception message:"+se.getMessage(),1);
			se.printStackTrace();

			String msg = se.getMessage();
			// Push mode swallows errors whose message contains "Duplicate entry", and also errors
			// with a null message, since neither branch throws then; outside push mode every
			// SQLException is rethrown.
			if(msg != null && msg.indexOf("Duplicate entry") == -1 && eventAddedUsingPushModel)
			{
				throw se;
			}
			else if(!eventAddedUsingPushModel)
			{
				throw se;
			}
		}
    }

    /**
     * Sends each event through addEventToDB to queue it, then runs the event batch, the
     * insert-alert batch and the update-alert batch in that order, the last two only when flagged.
     * isEventAddedSuccessfully turns true only when every executed batch returns without error,
     * and only then are events forwarded to the sync and AlarmsOne buffers.
     */
    private void addEventVectorToDB(Vector eventVec, boolean isBatch,Vector alertVector) throws SQLException
    {
    	Enumeration en = eventVec.elements();
    	// If addEventToDB throws part way through, the batch execution and the finally cleanup
    	// below are skipped.
    	while(en.hasMoreElements())
    	{
			Event event = (Event)en.nextElement();
			addEventToDB(event,isBatch,alertVector);
    	}
		boolean isEventAddedSuccessfully = false;
		if(isBatch)
		{
			NmsLogMgr.EVENTUSER.log("batchWatcher:"+batchWatcher,4);
			int[] executeRes = null;
			int totalSize = 0;
			int eventAddedSize = 0;
			int alertAddedSize = 0;
			int alertUpdatedSize = 0;
			boolean executeAddBatchAlert = (batchWatcher.get("ADD_ALERT") != null) ? true : false;
			boolean executeUpdateBatchAlert = (batchWatcher.get("UPDATE_ALERT") != null) ? true : false;

			try
			{
				// The array length counts executed batch commands, not affected rows.
				executeRes = addEventPs.executeBatch();
				eventAddedSize = executeRes.length;
				totalSize += eventAddedSize;
				NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Events added successfully :"+eventVec.size()+ " and totalSize of queries executed:"+eventAddedSize,1);
				if(executeAddBatchAlert)
				{
					executeRes = addAlertPs.executeBatch();
					alertAddedSize = executeRes.length;
					totalSize += alertAddedSize;
					NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Alert added successfully :"+eventVec.size()+ " and totalSize of queries executed:"+alertAddedSize,1);
				}
				if(executeUpdateBatchAlert)
				{
					executeRes = updateAlertPs.executeBatch();	
					alertUpdatedSize = executeRes.length;
					totalSize += alertUpdatedSize;
					NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Alert updated successfully :"+eventVec.size()+ " and totalSize of queries executed:"+alertUpdatedSize,1);
				}
				NmsLogMgr.ALERT_AUDITUSER.log("addEventVectorToDB : Total Number of Events :"+eventVec.size()+ " and totalSize of queries executed:"+totalSize,1);
				isEventAddedSuccessfully = true;
			}
			catch(SQLException sqe)
			{
				NmsLogMgr.EVENTERR.log("addEventVectorToDB : Error while adding events in db. Total Number of Events :"+eventVec.size() + " and totalSize of queries executed:"+totalSize,1);
				sqe.printStackTrace();
				String msg = sqe.getMessage();
				// The same rule as in addEventToDB: rethrow outside push mode, and in push mode
				// rethrow unless the message is null or contains "Duplicate entry".
				if(!eventAddedUsingPushModel || (msg != null && msg.indexOf("Duplicate entry") == -1))
				{
					throw sqe;
				}
			}
			finally
			{
				// Cleared even after a failure so the next vector starts with no stale flags.
				batchWatcher.clear();
				NmsLogMgr.EVENTERR.log("isEventAddedSuccessfully:"+isEventAddedSuccessfully+"\tAdminSyncEnabled:"+EnterpriseUtil.isAdminSyncEnabled()+"\tisPushMechanismEnabled:"+AMEventBuffer.getInstance().isPushModelSynchingEnabled()+"\tisPushSynchEnabled:"+AMEventBuffer.getInstance().isEventSynchedInAdminServer(),1);

				if(isEventAddedSuccessfully && EnterpriseUtil.isManagedServer() && EnterpriseUtil.isMASRegistered() && EnterpriseUtil.isAdminSyncEnabled() && AMEventBuffer.getInstance().isPushModelSynchingEnabled() && AMEventBuffer.getInstance().isEventSynchedInAdminServer())
				{
					Enumeration en1 = eventVec.elements();
					while(en1.hasMoreElements())
					{
						Event event = (Event)en1.nextElement();
						AMEventBuffer.getInstance().addObject(event);
					}
				}

				if(isEventAddedSuccessfully && AlarmsOneUtil.isAlarmsOneEnabled())
				{
					Enumeration en1 = eventVec.elements();
					while(en1.hasMoreElements())
					{
						Event event = (Event)en1.nextElement();
						// createAlert reads the cache as it stands after the whole vector.
						// Example: two events for one entity with severities 4 then 1 both produce
						// alerts with severity 1 and previous severity 4.
						AlarmsOneBuffer.addAlertToBuffer(createAlert(event));
					}
				}
			}
		}
    }

	
    /**
     * The event's severity is set first and then replaced by the cached value. An entity with no
     * cache entry makes getAlertCacheInfo return null, so the map lookup throws
     * NullPointerException; addEventToDB always writes the entry first.
     */
    public Alert createAlert(com.adventnet.nms.eventdb.Event fail)
    {
		Alert a=new Alert();
		a.setId(fail.getId());
		a.setMessage(fail.getText());
		a.setSource(fail.getSource());		
		a.setSeverity(fail.getSeverity());
		HashMap<String,Integer> map = getAlertCacheInfo(fail.getEntity());
		a.setSeverity(map.get("SEVERITY").intValue());
		a.setPreviousSeverity(map.get("PREVIOUSSEVERITY").intValue());
		a.setCategory(fail.getCategory());
		a.setEntity(fail.getEntity());
		a.setOwnerName(fail.getOwnerName());
		a.setCreateTime(fail.getTime());
		a.setModTime(fail.getTime());
		a.setWebNMS(fail.getWebNMS());
		// Null, blank or literal "null" text gets a placeholder note instead.
		if(fail.getText() == null || fail.getText().trim().equals("") || fail.getText().trim().equalsIgnoreCase("null"))
		{
			a.setNotes("<New Alert Generated with null text>");
		}
		else
		{
			a.setNotes(fail.getText());
		}

        // The group name is copied only when it is meaningful; otherwise the Alert keeps its own
        // default.
        if(fail.getGroupName() != null && !fail.getGroupName().equals("") && !fail.getGroupName().equals("null"))
        {
            a.setGroupName(fail.getGroupName());
        }

		// removeUserProperty consumes the flag, so only the first Alert built from this event
		// receives it.
		String isAlertNewlyCreated = fail.removeUserProperty("isAlertNewlyCreated");
		if(isAlertNewlyCreated != null)
		{
			a.setUserProperty("isAlertNewlyCreated",isAlertNewlyCreated + "");
		}
	    return a;
    }
    private String severityStr(int sev)
    {
        // Severities without a name are shown as "All".
        String name = (SeverityInfo.getInstance()).getName(sev);
        if (name == null) name = "All";
        return name;
    }

	/**
	 * Sets WHO on every Alert row with this alert's entity; an SQLException is wrapped in
	 * NmsStorageException with its message.
	 */
	public void pickUpAlert(Alert alert, String who) throws NmsStorageException
	{
		String entity = alert.getEntity();
		try
		{			
			updateAlertWhoPS = AMPreparedStatementHandler.getInstance().getPreparedStatement(updateAlertWhoPSID);
			updateAlertWhoPS.setString(1, who);
			updateAlertWhoPS.setString(2, entity);
			updateAlertWhoPS.execute();	
		}
		catch(SQLException sqe)
		{
			throw new NmsStorageException(sqe.getMessage(),sqe);
		}
	}

	public void unPickAlert(Alert alert, String who) throws NmsStorageException
	{
		String entity = alert.getEntity();
		try
		{
			updateAlertWhoPS = AMPreparedStatementHandler.getInstance().getPreparedStatement(updateAlertWhoPSID);
			// Binds Java null, so WHO becomes SQL NULL, unlike the literal "NULL" string written
			// when alerts are inserted or updated.
			updateAlertWhoPS.setString(1, null);
			updateAlertWhoPS.setString(2, entity);
			updateAlertWhoPS.execute();
		}
		catch(SQLException sqe)
		{
			throw new NmsStorageException(sqe.getMessage(),sqe);
		}
	}
}
