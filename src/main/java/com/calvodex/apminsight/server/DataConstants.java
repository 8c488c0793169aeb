package com.calvodex.apminsight.server;

import com.calvodex.apminsight.server.dao.ResourceLimit;

/** Constants of the APM Insight data. */
public interface DataConstants {

	/**
	 * Resource limits used when the product's settings cannot be read: 350 web and 300 background transactions,
	 * 500 database operations, 200 components, 150 exceptions, 50 application parameters, 10 days of raw data, 100 instances.
	 */
	ResourceLimit RES_DEFAULT_LIMIT = new ResourceLimit(350, 300, 500, 200, 150, 50, 10, 100);
}
