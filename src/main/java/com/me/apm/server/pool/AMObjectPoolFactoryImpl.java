package com.me.apm.server.pool;

/**
 * Gives the server's object pool; every caller shares the one pool.
 */
public class AMObjectPoolFactoryImpl {

	private static final AMObjectPoolFactoryImpl FACTORY = new AMObjectPoolFactoryImpl();
	private final AMObjectPool pool = new AMObjectPool();

	public static AMObjectPoolFactoryImpl getFactory() {
		return FACTORY;
	}

	public AMObjectPool createObjectPool() {
		return pool;
	}
}
