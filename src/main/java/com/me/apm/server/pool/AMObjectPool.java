/*
 * Keyed pool of arbitrary objects, adding calls to discard one object or all objects held under a
 * key.
 */
package com.me.apm.server.pool;

import org.apache.commons.pool2.KeyedObjectPool;

public interface AMObjectPool extends KeyedObjectPool<AMObjectKey, Object> {

	public Object borrowObject(AMObjectKey poolableKey) throws Exception;

	public void returnObject(AMObjectKey poolableKey, Object obj) throws Exception;

	public void closeObject(AMObjectKey poolableKey, Object obj) throws Exception;

	public void closeAllObject(AMObjectKey poolableKey) throws Exception;

}
