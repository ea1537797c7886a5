package com.adventnet.nms.eventdb;

import com.adventnet.nms.eventdb.corba.EventObserver_CI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * This is a wrapper class which will reside at the server side
 * This is the actual interface which gets registered in the eventforwarder though the registerForEvents of EventAPI
 */

class EventDispatcher {
    EventObserver observer=null;
    EventObserver_CI observer_ci=null;

    public EventDispatcher(EventObserver obs) {
	observer=obs;
    }

    public EventDispatcher(EventObserver_CI observer) {
	this.observer_ci = observer;
    }

    public Object getEventObserver() {
	if(observer == null)
	{
	    return observer_ci;
	}
	else
	    return observer;
    }

    public void update(EventObservable o,Object arg) {
	if(observer!=null){
	    try
	    {

		if(arg instanceof Event)
		    observer.update((Event) arg);
		else
		    if(arg instanceof Vector)
			observer.update((Vector) arg);
	    }
	    catch(ClassCastException cce) 
	    {
		NmsLogMgr.EVENTUSER.log(NmsUtil.GetString(NmsUtil.GetString("Invalid notification object:"))+cce,3);
	    }
	    catch(RemoteException re) 
	    {
		NmsLogMgr.EVENTERR.fail(NmsUtil.GetString(NmsUtil.GetString("Remote object error:"))+re,re);
		
		// Some error happend, so best to remove the observer
		
		o.deleteObserver(this);
	    }
	}else if(observer_ci != null ) {
	    try {
		EventTieRefHolder holder = EventTieRefHolder.getTieRefHolder_Event((Event) arg);
		observer_ci.update_CT(holder.getTieRef());
	    }catch(ClassCastException cce) {
		NmsLogMgr.EVENTUSER.log(NmsUtil.GetString(NmsUtil.GetString("Invalid notification object:"))+cce,3);
	    }
	}
    }



}
