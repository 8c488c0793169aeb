/*
 * Holds one process-wide pool built from objectPool.properties when the class loads.
 */
package com.me.apm.server.pool;

public class AMObjectPoolFactoryImpl implements AMObjectPoolFactory{
	
	public static final String POOL_PROPERTIES="objectPool.properties";
	private final static AMObjectPoolFactory FACTORY= new AMObjectPoolFactoryImpl();
	private AMObjectPool pool = null;
	
	private AMObjectPoolFactoryImpl() {
		pool= new AMObjectPoolImpl(AMObjectPoolFactoryImpl.POOL_PROPERTIES);
	}
	
	public static AMObjectPoolFactory getFactory() {
		return FACTORY;
	}

	@Override
	public AMObjectPool createObjectPool() {
		return pool;	
	}
	

}
