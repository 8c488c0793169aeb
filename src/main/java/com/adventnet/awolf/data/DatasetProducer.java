package com.adventnet.awolf.data;

import java.util.Map;

/**
 * Produces the dataset a chart draws. ChartInfo.setDataSet takes a producer and each chart builder
 * calls produceDataset(null), then casts the result to the dataset type that chart needs
 * (SubSeriesDataset over a TimeSeriesCollection for time charts, DefaultPieDataset for pies,
 * CategoryDataset for bar and area charts, DefaultValueDataset for dials, ...).
 */
public interface DatasetProducer
{
	/**
	 * Returns the dataset for the chart, built from the given parameters (callers may pass null).
	 */
	public Object produceDataset(Map params) throws DatasetProduceException;
}
