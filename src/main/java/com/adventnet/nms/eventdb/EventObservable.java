/*
 * Keeps a set of EventDispatcher instances, matched by the observer each one wraps, and acts as a
 * java.util.Observer that passes each notification on to all of them. addObserver and
 * deleteObserver compare wrapped observers: local EventObserver values by equals, CORBA
 * EventObserver_CI references by _is_equivalent. Either kind is therefore registered at most once.
 * update copies the list under the lock and dispatches outside it, passing itself as the source.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.eventdb.corba.EventObserver_CI;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Keeps a list of event dispatchers and forwards every update to each of them.
 */
class EventObservable implements Observer
{
  /**
   * Guarded by this object's monitor; every element must be an EventDispatcher, because the other
   * methods cast each one.
   */
  private Vector listOfEventDispatcher = new Vector();
  
  public synchronized void addObserver(EventDispatcher eventDispatcher )
  {
	  Object[] arr = null;
	  arr = listOfEventDispatcher.toArray();

	  Object temp = eventDispatcher.getEventObserver();

	  // An observer of neither type skips the duplicate check and is always appended.
	  if (temp instanceof EventObserver)
	  {
		  for(int i = (arr.length - 1); i >= 0; i--)
		  {
			  Object toTest = ((EventDispatcher)arr[i]).getEventObserver();
			  if(toTest instanceof EventObserver)
				  if(temp.equals(toTest))
				  {   
                      return;
				  }
		  } 
	  }
	  else if (temp instanceof EventObserver_CI)
	  {

		  EventObserver_CI corbaObserver = (EventObserver_CI)temp;

		  for(int i = (arr.length - 1); i >= 0; i--)
		  {
			  Object  toTest = ((EventDispatcher)arr[i]).getEventObserver();
			  if(toTest instanceof EventObserver_CI)
			  {
				  EventObserver_CI testObserver = (EventObserver_CI)toTest;
				  // Remote references are matched with the CORBA object-reference equivalence
				  // test, not with Java equals.
				  if(corbaObserver._is_equivalent(testObserver))
				  {
					  return;
				  }
			  }
		  }

	  }

	  listOfEventDispatcher.addElement(eventDispatcher);
  }
  
  public synchronized void deleteObserver(EventDispatcher eventDispatcher)
  {
	  Object[] arr = null;
	  arr = listOfEventDispatcher.toArray();

	  Object temp = eventDispatcher.getEventObserver();

	  if (temp instanceof EventObserver)
	  {
		  for(int i = (arr.length - 1); i >= 0; i--)
		  {
			  Object toTest = ((EventDispatcher)arr[i]).getEventObserver();
			  if(toTest instanceof EventObserver)
				  if(temp.equals(toTest))
				  {   
					  // Removes only the first match found; an observer with no match, or of
					  // neither type, leaves the list unchanged.
					  listOfEventDispatcher.removeElement(arr[i]);
                      return;
				  }
		  } 
	  }
	  else if (temp instanceof EventObserver_CI)
	  {

		  EventObserver_CI corbaObserver = (EventObserver_CI)temp;

		  for(int i = (arr.length - 1); i >= 0; i--)
		  {
			  Object  toTest = ((EventDispatcher)arr[i]).getEventObserver();
			  if(toTest instanceof EventObserver_CI)
			  {
				  EventObserver_CI testObserver = (EventObserver_CI)toTest;
				  if(corbaObserver._is_equivalent(testObserver))
				  {
					  listOfEventDispatcher.removeElement(arr[i]);
					  return;
				  }
			  }
		  }

	  }
  }

  @Override
  public void update(Observable o, Object obj)
  {
    Object arr[] = null;
	synchronized(this)
	{
		// Taking a snapshot lets dispatchers be added or removed while this delivery runs, without
		// changing which ones receive it.
		arr=listOfEventDispatcher.toArray();
	}	
	// Dispatchers are notified from the most recently added to the oldest.
	for(int i=(arr.length-1); i>=0; i--)
    {
		((EventDispatcher)arr[i]).update(this,obj);
    }	
  }
}
