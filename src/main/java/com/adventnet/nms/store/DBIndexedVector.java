package com.adventnet.nms.store;

/**
 * The cache size of the DBIndexedVector stores, set from conf/DBObjects.conf (NmsUtil.setDBObjectsCacheSize).
 */
public class DBIndexedVector
{
	/**
	 * Static, so one cache size is shared by all stores; it is 0 until set.
	 */
	private static int MAXVAL = 0;

	public static void setMaxValue(int num)
	{
		MAXVAL = num;
	}

	public static int getMaxValue()
	{
		return MAXVAL;
	}
}
