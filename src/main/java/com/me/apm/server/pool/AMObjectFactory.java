/*
 * Contract a pool key's owner supplies so the pool can create, check and close the objects held
 * under that key.
 */
package com.me.apm.server.pool;

import org.apache.commons.pool2.PooledObject;

public interface AMObjectFactory {
	
	public Object  createObject (AMObjectKey poolableKey) throws Exception;
	
	public boolean validateObject(AMObjectKey poolableKey, PooledObject<Object> obj);
	
	public void closeObject (AMObjectKey poolableKey, PooledObject<Object> obj) throws Exception;

}
