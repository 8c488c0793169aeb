package com.calvodex.apminsight.server.dataprocessor;

/** Static entry to the product's {@link DataProcessor}, set once at start by the product's initializer. */
public class DataProcessorAPI {

	private static DataProcessor dataProcessor;

	public static void init(DataProcessor processor) {
		dataProcessor = processor;
	}

	/**
	 * Null until init has run; a later init replaces the processor for all callers.
	 */
	public static DataProcessor getDataProcessor() {
		return dataProcessor;
	}
}
