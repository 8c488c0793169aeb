package com.adventnet.awolf.data.support;

import java.io.Serializable;
import java.util.Map;

import org.jfree.data.general.DefaultValueDataset;

import com.adventnet.awolf.data.DatasetProducer;

/**
 * Dataset producer for the dial (meter) charts: it holds one value, set with setValue, and hands
 * it out as a DefaultValueDataset. A value of -1 (also the value before any setValue) means no
 * data, and ChartInfo.createCustomMeterChart then draws no chart.
 */
public class DialChartSupport implements DatasetProducer, Serializable
{
	private long value = -1;

	public void setValue(long value)
	{
		this.value = value;
	}

	public long getValue()
	{
		return value;
	}

	public Object produceDataset(Map params)
	{
		// A new dataset each call, holding the value at that moment. A later setValue doesn't
		// change one already handed out.
		return new DefaultValueDataset(Long.valueOf(value));
	}
}
