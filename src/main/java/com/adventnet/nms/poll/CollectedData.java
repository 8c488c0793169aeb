package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.Vector;

/**
 * The stored values of one PolledData over a time range: element 0 of the vector is the long[]
 * of collection times, element 1 the long[] of values at the same index.
 */
public class CollectedData implements Serializable
{
	private Vector data;

	public CollectedData(Vector data)
	{
		// Elements after the first two are allowed and kept.
		if (data == null || data.size() < 2 || !(data.elementAt(0) instanceof long[]) || !(data.elementAt(1) instanceof long[]))
			throw new IllegalArgumentException("CollectedData needs a vector of {long[] times, long[] values}");
		// Values may outnumber times; only the first times.length values have a time.
		if (((long[]) data.elementAt(1)).length < ((long[]) data.elementAt(0)).length)
			throw new IllegalArgumentException("CollectedData: fewer values than times");
		this.data = data;
	}

	public Vector getTheOrigVector()
	{
		// The stored vector itself; changes to it change this object.
		return data;
	}
}
