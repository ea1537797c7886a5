package com.adventnet.appmanager.fault;

import com.adventnet.nms.eventdb.Event;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares Event objects only; any other type throws ClassCastException. The first event's entity
 * must not be null.
 */
public class AMEventSorter implements Comparator{
	/**
	 * Orders two events of the same entity by their time; events of
	 * different entities are ordered by their entity.
	 */
	public int compare(Object o1, Object o2){
		int BEFORE = -1;
		int AFTER  = 1;
		int EQUAL  = 0;
		
		int toRet = 0;
		Event evt1 = (Event)o1;
		Event evt2 = (Event)o2;
		String entity1 = evt1.getEntity();
		String entity2 = evt2.getEntity();
		//check for equality of the entity
		if(entity1.equals(entity2)){
			// Comparing these dates matches comparing the millisecond values directly.
			Date time1 = new Date(evt1.getTime());
			Date time2 = new Date(evt2.getTime());
			//sorting has to be done in ascending order of time
			if(time1.after(time2))
				toRet = AFTER;	//o1 is placed after o2 
			else if(time1.before(time2))
				toRet = BEFORE;	//o1 is placed before o2		
			else
				toRet = EQUAL;
		}
		else
			toRet = (entity2 == null) ? AFTER : entity1.compareTo(entity2);
		
		return toRet;
	}

}
