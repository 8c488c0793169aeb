/*
 * Generic keyed pool whose limits, waits, validation and eviction come from a properties file
 * under ../conf. Object creation and cleanup go through AMPoolableObjectFactory, which hands them
 * to each key's own factory.
 */
package com.me.apm.server.pool;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.Properties;

import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;

public class AMObjectPoolImpl extends GenericKeyedObjectPool<AMObjectKey, Object> implements AMObjectPool {

	private String objectPoolProps = null;

	public AMObjectPoolImpl(String objectPoolProps) {
		super(new AMPoolableObjectFactory());
		this.objectPoolProps = objectPoolProps;
		// The file name must be stored before this call, since getConfig builds the path from it.
		setConfig(getConfig());
	}

	protected GenericKeyedObjectPoolConfig getConfig() {
		Properties descriptor = new Properties();
		try {
			// The path is relative to the working directory; a missing or unreadable file is only
			// logged and every setting falls back to its default below.
			descriptor.load(new FileInputStream(".." + File.separator + "conf" + File.separator + this.objectPoolProps));
		} catch (FileNotFoundException e1) {
			AMLog.debug("AMObjectPoolImpl :: getConfig :: Connection Pool Properties Not Found");
		} catch (IOException e1) {
			AMLog.debug("AMObjectPoolImpl :: getConfig :: Error while accesssing connection pool properties : "+e1.getMessage());
		}

		GenericKeyedObjectPoolConfig config = new GenericKeyedObjectPoolConfig();
		config.setMaxTotal(Integer.parseInt(descriptor.getProperty("maxActive", String.valueOf(8))));
		config.setMaxWait(Duration.ofMillis(
				Long.parseLong(descriptor.getProperty("maxWait", String.valueOf(-1L)))));
		config.setMaxIdlePerKey(Integer.parseInt(descriptor.getProperty("maxIdle", String.valueOf(8))));
		config.setTestOnBorrow(
				Boolean.valueOf(descriptor.getProperty("testOnBorrow", String.valueOf(false))));
		config.setTestOnReturn(
				Boolean.valueOf(descriptor.getProperty("testOnReturn", String.valueOf(false))));
		config.setTestWhileIdle(
				Boolean.valueOf(descriptor.getProperty("testWhileIdle", String.valueOf(false))));
		config.setTimeBetweenEvictionRuns(Duration.ofMillis(
				Long.parseLong(descriptor.getProperty("timeBetweenEvictionRunsMillis", String.valueOf(-1L)))));
		config.setNumTestsPerEvictionRun(
				Integer.parseInt(descriptor.getProperty("numTestsPerEvictionRun", String.valueOf(3))));
		config.setMinEvictableIdleDuration(Duration.ofMillis(
				Integer.parseInt(descriptor.getProperty("minEvictableIdleTimeMillis", String.valueOf(1800000L)))));
		config.setBlockWhenExhausted(
				Boolean.valueOf(descriptor.getProperty("whenExhaustedAction", String.valueOf(true))));
		return config;

	}

	@Override
	public void closeObject(AMObjectKey poolableKey, Object obj) throws Exception {
		// Invalidating destroys the object through destroyObject, which calls the key's factory to
		// close it.
		super.invalidateObject(poolableKey, obj);
	}

	@Override
	public void closeAllObject(AMObjectKey poolableKey) throws Exception {
		// Clearing destroys only the idle objects under this key; objects currently borrowed are
		// not touched.
		super.clear(poolableKey);

	}

}
