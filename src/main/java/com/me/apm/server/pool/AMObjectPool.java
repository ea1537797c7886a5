package com.me.apm.server.pool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A keyed object pool: idle objects are kept per key and handed out again after a check by the
 * key's factory; when none is idle the factory makes a new one.
 */
public class AMObjectPool {

	private Map<AMObjectKey, LinkedList<Object>> idle = new HashMap<AMObjectKey, LinkedList<Object>>();

	public Object borrowObject(AMObjectKey key) throws Exception {
		while (true) {
			Object obj;
			synchronized (this) {
				LinkedList<Object> objects = idle.get(key);
				obj = objects == null || objects.isEmpty() ? null : objects.removeFirst();
			}
			if (obj == null) {
				return key.getFactory().createObject(key);
			}
			if (key.getFactory().validateObject(key, obj)) {
				return obj;
			}
			closeObject(key, obj);
		}
	}

	public synchronized void returnObject(AMObjectKey key, Object obj) {
		LinkedList<Object> objects = idle.get(key);
		if (objects == null) {
			objects = new LinkedList<Object>();
			idle.put(key, objects);
		}
		objects.addLast(obj);
	}

	public void closeObject(AMObjectKey key, Object obj) throws Exception {
		key.getFactory().closeObject(key, obj);
	}
}
