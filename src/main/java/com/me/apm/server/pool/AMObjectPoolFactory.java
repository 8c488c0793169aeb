/*
 * Supplies the object pool to callers.
 */
package com.me.apm.server.pool;

public interface AMObjectPoolFactory{
	
	public AMObjectPool createObjectPool() ;

}
