// Stand-in for the maker's EUM library (com.calvodex.eum): constants of the RabbitMQ collector.
package com.calvodex.eum.rabbitmq.datacollection;

import java.util.Arrays;
import java.util.List;

public class RabbitMQConstants {
	/** The attributes a discovery filter may name for queues and exchanges. */
	public static final List<String> DISCOVERY_ATTRIBUTES = Arrays.asList("QUEUES_NAME", "QUEUES_VHOST", "EXCHANGES_NAME", "EXCHANGES_TYPE");
}
