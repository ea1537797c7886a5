/*
 * Checks that AMObjectPool hands a returned object to a later borrow whose key has equal
 * properties and the same factory. It also checks that, once the factory rejects the pooled
 * object, the pool closes it once and creates a new one.
 */
package com.me.apm.server.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class AMObjectPoolTest {

	/**
	 * Counts closeObject calls and lets the test turn validation off through the valid field.
	 */
	static class Factory implements AMObjectFactory {
		int closed;
		boolean valid = true;

		public Object createObject(AMObjectKey key) {
			return new Object();
		}

		public boolean validateObject(AMObjectKey key, Object obj) {
			return valid;
		}

		public void closeObject(AMObjectKey key, Object obj) {
			closed++;
		}
	}

	@Test
	void reusesReturnedObjectAndReplacesInvalidOne() throws Exception {
		AMObjectPool pool = new AMObjectPool();
		Factory factory = new Factory();
		Properties props = new Properties();
		props.setProperty("Host Name", "mq1");
		Object first = pool.borrowObject(new AMObjectKey(props, factory));
		pool.returnObject(new AMObjectKey(props, factory), first);
		// The key is built on a clone of the properties, so the expected reuse needs keys with
		// equal properties to find the same pooled entry.
		assertSame(first, pool.borrowObject(new AMObjectKey((Properties) props.clone(), factory)));

		pool.returnObject(new AMObjectKey(props, factory), first);
		factory.valid = false;
		assertNotSame(first, pool.borrowObject(new AMObjectKey(props, factory)));
		assertEquals(1, factory.closed);
	}
}
