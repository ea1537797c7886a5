package com.me.helpdesk.response.record;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entity of a service desk reply: its fields by name. Fields of nested objects are named
 * parent#child.
 */
public class Record {

	private Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public String toString() {
		return attributes.toString();
	}
}
