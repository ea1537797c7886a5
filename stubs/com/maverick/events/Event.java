// Stand-in for the Maverick SSH library's com.maverick.events.Event (library not served; the
// program's SSH work goes through JSch): an SSH connection event, its source and its attributes.
package com.maverick.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class Event extends EventObject
{
	private final Map attributes;

	public Event(Object source, Map attributes)
	{
		super(source);
		this.attributes = attributes == null ? new HashMap() : attributes;
	}

	public Map getAllAttributes()
	{
		return attributes;
	}
}
