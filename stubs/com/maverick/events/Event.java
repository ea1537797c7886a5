// Stand-in for the commercial SSH library's event (not served by Maven Central; SSH runs on JSch
// here): an event source with named attributes.
package com.maverick.events;

import java.util.HashMap;
import java.util.Map;

public class Event extends java.util.EventObject {
	private final Map attributes = new HashMap();

	public Event(Object source) {
		super(source);
	}

	public void addAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Map getAllAttributes() {
		return attributes;
	}
}
