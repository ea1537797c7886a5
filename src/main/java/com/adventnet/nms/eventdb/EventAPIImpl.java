package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertFilter;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.TimeoutException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is the actual implementation of the EventAPI interface
 * This is in turn registered with the Registry and it is obtained by the lookup
 */

public class EventAPIImpl extends UnicastRemoteObject implements EventAPI
{
    EventMgr emgr = null;
    EventAPIImpl(EventMgr mgr) throws RemoteException
    {
		this.emgr = mgr;
    }
    
    /**
     * Adds an event into the EventDB
     *
     *
     * @param event InputEvent
     *
     * @throws RemoteException if there is any communication failure
     * @throws NmsStorageException if there is any exception while adding into the storage
     */
    public void addEvent(InputEvent event) throws RemoteException,NmsStorageException,FaultException
    {
	    try
	    {
		    if ( event == null)
			    throw new NmsStorageException(NmsUtil.GetString("Can't add null"), null);
		    EventMgr mgr = emgr;
		    if(mgr.shutDownFlag)
		    {
			    throw new RemoteException("Web NMS Server is Shutting Down Cannot Add Event");
		    }

			PureServerUtils.backUpInProcess();

		    if ( event.getText() == null )
			    event.setText(NmsUtil.GetString("No Detail"));
		    if ( event.getCategory() == null || event.getCategory().trim().equals("") )
			    event.setCategory(NmsUtil.GetString("No Detail"));
		    if ( mgr != null )
			    mgr.addEvent(event);
			
	    }
	    catch (NmsStorageException nmsExp)
	    {
		    throw new NmsStorageException(nmsExp.getMessage(),nmsExp);
	    }
	    catch (RuntimeException runExp)
	    {
		    throw new FaultException(runExp.getMessage(),runExp);
	    }
    }


    /**
     * Adds an event into the EventDB
     *
     * @param event Event
     *
     * @throws RemoteException if there is any communication failure
     * @throws NmsStorageException if there is any exception while adding into the storage
	 * @throws FaultException when there is a runtime exception
     */
    @Override
    public void addEvent(Event event) throws RemoteException,NmsStorageException,FaultException
    {
	try
	{
		if ( event == null)
			throw new NmsStorageException(NmsUtil.GetString("Can't add null"), null);
		EventMgr mgr = emgr;
		if(mgr.shutDownFlag)
		{
			throw new NmsStorageException(NmsUtil.GetString("Web NMS Server is Shutting Down Cannot Add Event"), null);
		}

		PureServerUtils.backUpInProcess();

		if ( event.getText() == null )
			event.setText(NmsUtil.GetString("No Detail"));
		if ( event.getCategory() == null || event.getCategory().trim().equals("") )
			event.setCategory(NmsUtil.GetString("No Detail"));
		if ( mgr != null )
			mgr.addEvent(event);
	}
	catch (NmsStorageException nmsExp)
	{
		throw new NmsStorageException(nmsExp.getMessage(),nmsExp);
	}
	catch (RuntimeException runExp)
	{
		throw new FaultException(runExp.getMessage(),runExp);
	}
    }
    
    /**
     * Used to purge all the Existing Events and EventDetail Table's Objects 
     *
     * @throws RemoteException if there is any communication failure
     * @throws NmsStorageException if there is any exception while finding the objects
     * @throws UserTransactionException if there is any exception in deleting object
     */
    public void purgeEventDB() throws RemoteException,NmsStorageException,UserTransactionException
    {
		emgr.purgeEventDB();
    }
	
    /**
     * Used to register a trap observer with the EventAPI 
     *
	 * @param obs TrapObserver
     * @throws RemoteException if there is any communication failure
     */
    public boolean register(TrapObserver obs) throws RemoteException
    {
	if(obs==null)
		return false;
	TrapDispatcher d=new TrapDispatcher(obs);
	if(emgr!=null && emgr.trapforwarder != null)
	{
		emgr.trapforwarder.addObserver(d);
		return true;
	}
	return false;
    }


    /**
     * Used to deregister a trap observer from the EventAPI 
     *
     * @param obs TrapObserver
     * @throws RemoteException if there is any communication failure
     */
    public boolean deregister(TrapObserver obs) throws RemoteException
    {
	if(obs==null)
		return false;
	if(emgr!=null && emgr.trapforwarder != null )
	{
		emgr.trapforwarder.deleteObserver(obs);
		return true;
	}
	return false;
    }

    /**
     * Used to register an event observer with the EventAPI which received the notification only for the events
	 * Events are registered in the EventAPI using addEvent(InputEvent)
     *
     * @param obs EventObserver
	 * @throws RemoteException if there is any communication failure
     */
    @Override
    public boolean registerForEvents(EventObserver obs) throws RemoteException
    {
	if(obs==null)
		return false;
	EventDispatcher d=new EventDispatcher(obs);
	if(emgr!=null && emgr.eventforwarder != null)
	{
		emgr.eventforwarder.addObserver(d);
		return true;
	}
	return false;
    }

    /**
     * Used to deregister an event observer with the EventAPI 
     *
     * @param obs EventObserver
	 * @throws RemoteException if there is any communication failure
     */
    public boolean deregisterForEvents(EventObserver obs) throws RemoteException
    {
		if(obs==null)
			return false;
		EventDispatcher dis = new EventDispatcher(obs);
		if(emgr!=null && emgr.eventforwarder != null)
		{
			emgr.eventforwarder.deleteObserver(dis);
			return true;
		}
		return false;
    }


    /**
     * Used to get Events corresponding to a filter
     *
     * @param event InputEvent [Filter]
     * @throws RemoteException if there is any communication failure
	 * @throws FaultException if there is a runtime exception
     */
    public Vector getEvents(InputEvent event) throws RemoteException,  FaultException
	{
		Vector objectNamesVector = new Vector();
		Vector eventsVector      = new Vector();
		EventFilter filter       = new EventFilter(event);

		objectNamesVector = emgr.getObjectNamesWithProps(filter.getFilterProperties());

		if(objectNamesVector == null)
		{
			return null;
		}
		for(Enumeration e= objectNamesVector.elements();e.hasMoreElements();)
		{
			String id = (String)e.nextElement();
			Event evt = null;
			try
			{	
				evt = emgr.comapi.getObject(id);
			}
			catch(NmsStorageException nse)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException in getting event in Event API getEvents(InputEvent) with id ")+id+" : "+nse,null);
			}
			catch(Exception ex)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in getting event in Event API getEvents(InputEvent) with id ")+id+" : "+ex,null);
				throw new FaultException(ex.getMessage(),ex);
			}
			if(evt!=null)
			{
				eventsVector.addElement(evt);
			}
		}
		return eventsVector;
	}

    /**
     * Used to get Events between a start and end time
     *
     * @param Event starttime InputEvent,endtime InputEVent [Filter] must be sent for this to work
     * @throws RemoteException if there is any communication failure
	 * @throws FaultException if there is a runtime exception
     */
	public Vector getEvents(InputEvent starttime,InputEvent endtime) throws RemoteException, 
	FaultException
	{
		Vector objectNamesVector = new Vector();
		Vector eventsVector      = new Vector();
		try
		{
			EventFilter filter = new EventFilter(starttime,endtime);
			objectNamesVector = emgr.getObjectNamesWithProps(filter.getFilterProperties());
		}
		catch(Exception exp)
		{
			throw new FaultException(exp.getMessage(),exp);
		}
		if(objectNamesVector == null)
		{
			return null;
		}
		for(Enumeration e= objectNamesVector.elements();e.hasMoreElements();)
		{
			String id = (String)e.nextElement();
			Event evt = null;
			try
			{	
				evt = emgr.comapi.getObject(id);
			}
			catch(NmsStorageException nse)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException in getting event in Event API getEvents(InputEvent, InputEvent) with id ")+id+" : "+nse,null);
			}
			catch(Exception ex)
			{
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in getting event in Event API getEvents(InputEvent, InputEvent) with id ")+id+" : "+ex,null);
				throw new FaultException(ex.getMessage(),ex);
			}
			if(evt!=null)
			{
				eventsVector.addElement(evt);
			}
		}
		return(eventsVector);
	}

    /**
     * Used to get Events between a start/given time and end time
     *
     * @param Event starttime InputEvent,endtime long
     * @throws RemoteException if there is any communication failure
	 * @throws FaultException if there is a runtime exception
     */
	public Vector getEvents(InputEvent starttime,long endtime) throws RemoteException, 
	FaultException
	{
		InputEvent timeEvent = new InputEvent();
		timeEvent.setTime(endtime);
		return (getEvents(starttime,timeEvent));
	}

    /**
     * Used to get Events based on an id
     *
     * @param int id
     * @throws RemoteException if there is any communication failure if not connected to the server
	 * @throws FaultException if there is a runtime exception
     */
    public Event getEventByID(int id) throws RemoteException, FaultException
    {
		try
		{
			String eventid = String.valueOf(id);
			return emgr.logger.getEvent(eventid);
		}
		catch (RuntimeException runExp)
		{
			throw new FaultException(runExp.getMessage(),runExp);
		}
    }

    
    /**
     * Picks up a set of Alerts(Faults)
     *
     * @param alert Alert [this must contain the info about a particular fault, the exact one which has to be picked up]
     * @param nickname String user nick name [this is the user who has picked up the fault]
     *
     * @throws RemoteException if there is any communication failure
     */
    public void pickUpAlert(Alert alert,String nickname) throws RemoteException
    {		
	PureServerUtils.backUpInProcess();
	try
	{
	emgr.fmgr.pickupAlert(alert,nickname,false,false);
	}
	catch(AccessDeniedException e)
	{
	    	NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("AccessDeniedException while pickUpAlert in EventAPIImpl :"), e);
	    	throw new RemoteException(e.getMessage(), e);
	}
	catch(UserTransactionException usrExp)
	{
	    	NmsLogMgr.EVENTERR.fail("UserTransactionException in pickupAlert ", usrExp);
	    	throw new RemoteException(usrExp.getMessage(), usrExp);
	}
	catch(TimeoutException tmExp)
	{
	    	NmsLogMgr.EVENTERR.fail("TimeoutException in  pickUpAlert(). ", tmExp);
	    	throw new RemoteException(tmExp.getMessage(), tmExp);
	}
	catch(NmsStorageException nmse)
	{
	    	NmsLogMgr.EVENTERR.fail("NmsStorage Exception in  pickUpAlert(). ", nmse);
	    	throw new RemoteException(nmse.getMessage(), nmse);
	}
    }
    
    
    /**
     * Returns an alert corresponding to an alert id
     *
     * @param id id of an alert [each alert has a unique id which can be used to retrieve alert objects]
     *
     * @throws RemoteException if there is any communication failure
     */
    public Alert getAlert(String id) throws RemoteException
    {
		Alert alert = emgr.fmgr.alertapi.getAlert(id);
		return alert;
    }
    
    /**
     * Returns Alerts corresponding to a filter
     *
     * @param alertfilter Alert [the AlertFilter which is used as a filter for retrieving alerts]
     *
     * @throws RemoteException if there is any communication failure
     */
    public Vector getAlerts(Alert alertfilter) throws RemoteException
    {
	Vector v = new Vector();
	AlertFilter filter=new AlertFilter(alertfilter);
	try
	{
	    Vector objectNamesVector = emgr.fmgr.alertapi.getObjectNamesWithProps(filter.getFilterProperties());
	    if(objectNamesVector == null)
	    {
		return null;
	    }
	    
	    for(Enumeration e= objectNamesVector.elements();e.hasMoreElements();)
	    {
  		String id = (String)e.nextElement();
  		Alert alt = emgr.fmgr.alertapi.getAlert(id);
  		if(alt!=null)
  		{
		    v.addElement(alt);
  		}
	    }   
	}
	catch(Exception exp)
	{
	    NmsLogMgr.EVENTERR.fail("Exception in getAlerts ", exp);
	}
	return v;
    }
    

    /**
     * Returns Alerts corresponding to a filter
     *
     * @param starttime Alert , endtime Alert [ the AlertFilter conaning the start and endtime to be used as filter for retrieving alerts]
     *
     * @throws RemoteException if there is any communication failure
     */
    public Vector getAlerts(Alert starttime,Alert endtime) throws RemoteException
    {
	Vector v = new Vector();
	AlertFilter filter=new AlertFilter(starttime,endtime);
	try
	{
	    Vector objectNamesVector = emgr.fmgr.alertapi.getObjectNamesWithProps(filter.getFilterProperties());
	    if(objectNamesVector == null)
	    {
		return null;
	    }
	    
	    for(Enumeration e= objectNamesVector.elements();e.hasMoreElements();)
	    {
  		String id = (String)e.nextElement();
  		Alert alt = emgr.fmgr.alertapi.getAlert(id);
  		if(alt!=null)
  		{
		    v.addElement(alt);
  		}
	    }   
	}
	catch(Exception exp)
	{
	    NmsLogMgr.EVENTERR.fail("Exception in getAlerts ", exp);
	}
	return v;
    }
    
    /**
     * Used to delete an alert
     *
     * @param alt Alert [the alert to be deleted]
     *
     * @throws RemoteException if there is any communication failure
     */
    public void deleteAlert(Alert alt) throws RemoteException
    {
		PureServerUtils.backUpInProcess();
    	try
		{
	    	emgr.fmgr.deleteAlert(alt,"RMIUser",false);
		}
		catch(AccessDeniedException e)
		{
	    	NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("AccessDeniedException while deleteAlert in EventAPIImpl :"), e);
	    	throw new RemoteException(e.getMessage(), e);
		}
		catch(UserTransactionException usrExp)
		{
	    	NmsLogMgr.EVENTERR.fail("UserTransactionException in deletingAlert ", usrExp);
	    	throw new RemoteException(usrExp.getMessage(), usrExp);
		}
		catch(NmsStorageException nmse)
		{
	    	NmsLogMgr.EVENTERR.fail("NmsStorage Exception in  deleteAlert(). ", nmse);
	    	throw new RemoteException(nmse.getMessage(), nmse);
		}
    }
    
    /**
     * Used to clear an alert
     *
     * @param alert Alert [the alert which has to be cleared]
     *
     * @throws RemoteException if there is any communication failure
     */
    public void clearAlert(Alert alert) throws RemoteException
    {
		PureServerUtils.backUpInProcess();
		try
		{
			emgr.fmgr.clearAlert(alert,false,"RMIUser");
		}
		catch(AccessDeniedException e)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("AccessDeniedException while clearAlert in EventAPIImpl :"), e);
			throw new RemoteException(e.getMessage(), e);
		}
		catch(UserTransactionException usrExp)
		{
			NmsLogMgr.EVENTERR.fail("UserTransactionException in clearing Alert ", usrExp);
			throw new RemoteException(usrExp.getMessage(), usrExp);
		}
		catch(NmsStorageException nmse)
		{
			NmsLogMgr.EVENTERR.fail("NmsStorage Exception in  clearAlert(). ", nmse);
			throw new RemoteException(nmse.getMessage(), nmse);
		}

    }
    /**
     * Used to update the notes in the alert viewer
     *
     * @param alert Alert [the alert whose notes have to be updated]
     * @param notes String [the notes for the alert]
     *
     * @throws RemoteException if there is any communication failure
     */
    public void updateNotes(Alert alert,String notes) throws RemoteException
    {
	try
		{
			PureServerUtils.backUpInProcess();
    		emgr.fmgr.updateNotes(alert,notes);
		}
		catch(UserTransactionException usrExp)
		{
	    	NmsLogMgr.EVENTERR.fail("UserTransactionException in updating Notes ", usrExp);
	    	throw new RemoteException(usrExp.getMessage(), usrExp);
		}
		catch(NmsStorageException nmse)
		{
	    	NmsLogMgr.EVENTERR.fail("NmsStorage Exception in  updateNotes(). ", nmse);
	    	throw new RemoteException(nmse.getMessage(), nmse);
		}
    }
    
    /**
     * Returns the Max Severity of unclear alerts
     *
     * @throws RemoteException if there is any communication failure
     */
    public int getMaxSeverityofAlerts() throws RemoteException
    {
		Properties prop = emgr.fmgr.getAllAlertCounts();
		SeverityInfo sevInfo = SeverityInfo.getInstance();
		int maxSeverity = sevInfo.getSpecialPurposeSeverity();
		
		boolean firstCheck = true;
		Enumeration e = prop.keys();
		while(e.hasMoreElements())
		{
	   		 String key = (String)e.nextElement();
	   		 if(!sevInfo.getNames(3).contains(key)) //to compare only the severities and not the counts
	    	continue;
				String temp = prop.getProperty(key);				
				if ( firstCheck )
				{
		    		if(!temp.equals("0"))//if count is > 0
		    		{
						maxSeverity = sevInfo.getValue(key);
						firstCheck = false;
		    		}
				}
				else
				{
					//To compare the severities and skip the checking if count is zero;
 					if(!temp.equals("0"))
 					{
		    			int newSeverity = sevInfo.getValue(key);
		    			int result = sevInfo.compare(newSeverity,maxSeverity);
		    			if ( result > 0 )
		    			{
							maxSeverity = newSeverity;
		    			}          
 					}
				}
	    	}
			return maxSeverity;
    }
    
    
    /**
     * Returns the number of Critical alerts
     *
     * @throws RemoteException if there is any communication failure
     */
    public int getCriticalAlertsCount() throws RemoteException
    {
	int count = 0;
	SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
	iterator.moveToHighest();
	int severity = iterator.getCurrent();
	count = emgr.fmgr.alertapi.getAlertsCount(severity);
	if(count == 0)
	{
	    	severity = getEqualLevelOfSeverityIfAny(severity);
	    	if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
	      {
	      	count = emgr.fmgr.alertapi.getAlertsCount(severity);
	      }
	}
	return count;
    }	

    /** 
     * Returns the number of total Major Alerts count
     *
     * @throws RemoteException if there is any communication failure
     */
    public int getMajorAlertsCount() throws RemoteException
    {
	int count = 0;
	SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
	iterator.moveToHighest();
	int severity = iterator.getPreviousCriticality();
	count = emgr.fmgr.alertapi.getAlertsCount(severity);
      if(count == 0)
      {
      	severity = getEqualLevelOfSeverityIfAny(severity);
      	if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
            	{
	    	count = emgr.fmgr.alertapi.getAlertsCount(severity);
            	}
      }
	return count;
    }	

    /** 
     * Returns the number of total Minor Alerts count
     *
     * @throws RemoteException if there is any communication failure
     */
    public int getMinorAlertsCount() throws RemoteException
    {
	int count = 0;
	SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
	iterator.moveToHighest();
	int severity = iterator.getPreviousCriticality(2);
	count = emgr.fmgr.alertapi.getAlertsCount(severity);
      if(count == 0)
      {
      	severity = getEqualLevelOfSeverityIfAny(severity);
      	if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
      	{
	    	count = emgr.fmgr.alertapi.getAlertsCount(severity);
	  }
      }
	return count;
    }	

    /** 
     * Returns the number of total Warning Alerts count
     *
     * @throws RemoteException if there is any communication failure
     */
    public int getWarningAlertsCount() throws RemoteException
    {
	int count = 0;
	SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
	iterator.moveToHighest();
	int severity = iterator.getPreviousCriticality(3);
	count = emgr.fmgr.alertapi.getAlertsCount(severity);
      if(count == 0)
      {
      	severity = getEqualLevelOfSeverityIfAny(severity);
      	if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
      	{
	    	count = emgr.fmgr.alertapi.getAlertsCount(severity);
	  }
      }
	return count;
    }	

    /**
     * Returns the number of total Clear Alerts count
     *
     * @throws RemoteException if there is any communication failure
     */
    public int getClearAlertsCount() throws RemoteException
    {
	int count = 0;
	int severity = SeverityInfo.getInstance().getClear();
	count = emgr.fmgr.alertapi.getAlertsCount(severity);
	return count;
    }	
    
    /**
     *
     * Returns Properties of an object which is specified by the idstring
     *
     * @throws RemoteException if there is any communication failure
     * @throws NmsStorageException if there is any exception while getting the properties of an event
     * @throws UserTransactionException 
     */
    public Properties getPropertiesOfObject(String idstring) throws RemoteException,
    NmsStorageException, UserTransactionException 
    {
	return emgr.getPropertiesOfEvent(idstring);
    }   
    
    
    /**
     * Returns all the ObjectIDs(object names) which satisfy the filterCondition
     *
     * @param filterCondition Properties
     *
     * @throws RemoteException if there is any communication failure
     * @throws NmsStorageException if there is any exception while getting the object names of an event
     * @throws UserTransactionException 
     */
    public Vector getObjectNamesWithProps(Properties filterCondition) throws RemoteException,
    NmsStorageException, UserTransactionException 
    {
	return emgr.getObjectNamesWithProps(filterCondition);
    }
    
    /**
     * Returns the complete list of Objects
     *
     * @throws RemoteException if there is any communication failure
     * @throws NmsStorageException if there is any exception while getting the object names of an event
     * @throws UserTransactionException 
     */
    public Vector getCompleteList() throws RemoteException, NmsStorageException,
    UserTransactionException 
    { 
	Properties p = new Properties();
	return emgr.getObjectNamesWithProps(p);
    }
    
    
    /**
     * Saves the state of events
     *
     * @throws RemoteException if there is any communication failure
     */
    public void saveEventState() throws RemoteException
    {
		emgr.saveState();
    }
    
    /**
     * Saves the state of alerts
     *
     * @throws RemoteException if there is any communication failure
     */
    public void saveAlertState() throws RemoteException
    {
		emgr.fmgr.saveState();
    }
	
    /**
     * getObjects() method used to get the properties of an object
     * @param classname specifies the the object classname 
     * @param match properties for match the key-value pairs
     * For example
     * if you want to get the als466 value of a Catalyst object the method call will be 
     * <p>
     * String classname = "catalyst";
     * Properties match = new Properties();
     * match.put("Name", "10.10.8.1");
     * vect = getObjects(classname, match); 
     * <p>
     * 
     * @return  vector of hashtable contains the object properties 
     */
    public Vector getObjects(String classname, Properties match) throws RemoteException, 
    FaultException 
    {
		Vector vect = null;

		if ( match == null )
			return null;
		
		try
		{
			vect = emgr.getObjects(classname, match);
		}
		catch (NmsStorageException nse) 
		{
	    	NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException thrown in executing getObjects() method : ")+nse.getMessage(), nse);
		}
		catch (Exception ex) 
		{
	    	NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception thrown in executing getObjects() method : ")+ex,null);
	    	throw new FaultException(ex.getMessage(),ex);
		}
		return vect; 
    }

    /**
     * setAutoCommit() method used to set the Autocommit in the EventDB 
     * @throws RemoteException if there is any communication failure
     * @throws SQLException 
     */
    public boolean setAutoCommit(boolean b) throws RemoteException, SQLException {
	 return emgr.comapi.setAutoCommit(b);
    }
    
    public int getTotalEventCount() throws RemoteException {
	return emgr.logger.getTotalEventCount() ;
    }

    public int getEventQueueSize() throws RemoteException {
	return emgr.getEventQueueSize() ;
    }

    public void setCleanEventInterval( int CLEAN_EVENT_INTERVAL ) throws RemoteException,FaultException
    {
	try
	{
	    	if ( CLEAN_EVENT_INTERVAL < 1)
	    	{
	    	    	NmsLogMgr.EVENTERR.fail("Invalid value for CLEAN_EVENT_INTERVAL", null);
	      	return;
	    	}
	    	emgr.setLogInterval(CLEAN_EVENT_INTERVAL);
	}
	catch (RuntimeException runExp)
	{
	    	throw new FaultException(runExp.getMessage(),runExp);
	}
    }

    public int getCleanEventInterval() throws RemoteException 
    {
   	return emgr.getLogInterval();
    } 
    
    public int[] getTrapPort() throws RemoteException
    {
	return emgr.getTrapPorts();
    }

    public boolean is_inQ_SizeBeyondLimit() throws RemoteException
    {
		return emgr.is_inQ_SizeBeyondLimit();
    }
    
    public int getEventWindowSize() throws RemoteException,NmsStorageException 
    {
		return emgr.getEventWindowSize();
    }
    
    
    private int getEqualLevelOfSeverityIfAny(int severity)
    {
    	SeverityInfo sevInfo   = SeverityInfo.getInstance();
    	Vector names = sevInfo.getNames(3);
    	for(int i=0;i<names.size();i++)
    	{
	    	String temp =(String) names.elementAt(i);
	    	int sev    = sevInfo.getValue(temp);
	    	int result = sevInfo.compare(severity,sev);
	    	if(result == 0 && severity != sev)
	        return sev;
    	}
    	return SeverityInfo.getInstance().getSpecialPurposeSeverity();
    }

    public void setEventModuleParams(Properties prop) throws RemoteException,InvalidParameterException
    {
    	emgr.setEventModuleParams(prop);
    }

    public Properties getEventModuleParams() throws RemoteException 
    {
    	return(emgr.getEventModuleParams());
    }
	
}
