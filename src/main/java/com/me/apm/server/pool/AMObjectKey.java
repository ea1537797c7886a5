package com.me.apm.server.pool;

import java.util.Properties;

/**
 * Pool key: the connection properties that pooled objects are made from, and the factory that
 * makes them. Keys with equal properties share pooled objects.
 */
public class AMObjectKey {

	private Properties props;
	private AMObjectFactory factory;

	public AMObjectKey(Properties props, AMObjectFactory factory) {
		this.props = props;
		this.factory = factory;
	}

	public Properties getProps() {
		return props;
	}

	public AMObjectFactory getFactory() {
		return factory;
	}

	public boolean equals(Object o) {
		return o instanceof AMObjectKey && props.equals(((AMObjectKey) o).props) && factory.getClass() == ((AMObjectKey) o).factory.getClass();
	}

	public int hashCode() {
		return props.hashCode();
	}
}
