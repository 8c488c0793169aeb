/*
 * Bridges the commons-pool lifecycle to each key's AMObjectFactory: create, validate and destroy
 * go to the factory stored in the key. A props value isFromDebug of "true" silences the debug
 * logs, and activate and passivate only log.
 */
package com.me.apm.server.pool;

import com.adventnet.appmanager.logging.AMLog;

import org.apache.commons.pool2.KeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class AMPoolableObjectFactory implements KeyedPooledObjectFactory<AMObjectKey, Object> {

	@Override
	public void activateObject(AMObjectKey poolableKey, PooledObject<Object> obj) throws Exception {
		// These hooks read the key's props, so keys used here need props set.
		if(!"true".equalsIgnoreCase(poolableKey.getProps().getProperty("isFromDebug"))) {
			AMLog.debug("AMPoolableObjectFactory :: activateObject :: Activating Object...." + poolableKey);
		}

	}

	@Override
	public void destroyObject(AMObjectKey poolableKey, PooledObject<Object> obj) throws Exception {
		if (poolableKey != null) {
			// Closing goes through the key's own factory, so each key type controls how its
			// objects are released.
			poolableKey.getFactory().closeObject(poolableKey, obj);
			if(!"true".equalsIgnoreCase(poolableKey.getProps().getProperty("isFromDebug"))) {
				AMLog.debug("AMPoolableObjectFactory :: destroyObject :: Object Closed  " + poolableKey);
			}
		}
	}

	@Override
	public PooledObject<Object> makeObject(AMObjectKey poolableKey) throws Exception {
		if (poolableKey != null) {
			Object obj = poolableKey.getFactory().createObject(poolableKey);
			if(!"true".equalsIgnoreCase(poolableKey.getProps().getProperty("isFromDebug"))) {
				AMLog.debug("AMPoolableObjectFactory :: makeObject :: Object Created " + poolableKey);
			}
			return new DefaultPooledObject<Object>(obj);
		} else {
			// A null key yields no object rather than a call to a factory.
			return null;
		}
	}

	@Override
	public void passivateObject(AMObjectKey poolableKey, PooledObject<Object> obj) throws Exception {
		if(!"true".equalsIgnoreCase(poolableKey.getProps().getProperty("isFromDebug"))) {
			AMLog.debug("AMPoolableObjectFactory :: passivateObject :: Passivating Object...." + poolableKey);
		}
	}

	@Override
	public boolean validateObject(AMObjectKey poolableKey, PooledObject<Object> obj) {
		if (poolableKey != null) {
			// Validity is whatever the key's factory reports; a null key is always treated as
			// invalid.
			boolean isValid = poolableKey.getFactory().validateObject(poolableKey, obj);
			if(!"true".equalsIgnoreCase(poolableKey.getProps().getProperty("isFromDebug"))) {
				AMLog.debug("AMPoolableObjectFactory :: validateObject :: Validation of Object " + poolableKey + " is " + isValid);
			}
			return isValid;
		} else {
			return false;
		}
	}
}
