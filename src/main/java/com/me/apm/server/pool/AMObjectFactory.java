package com.me.apm.server.pool;

/**
 * Makes, checks and closes the pooled objects (e.g. queue manager connections) of one kind.
 */
public interface AMObjectFactory {

	Object createObject(AMObjectKey poolableKey) throws Exception;

	boolean validateObject(AMObjectKey poolableKey, Object obj);

	void closeObject(AMObjectKey poolableKey, Object obj) throws Exception;
}
