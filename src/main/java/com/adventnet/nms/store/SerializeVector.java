package com.adventnet.nms.store;

/**
 * The cache size of the SerializeVector stores, set from conf/DBObjects.conf (NmsUtil.setDBObjectsCacheSize).
 */
public class SerializeVector
{
	/**
	 * 0 until setMaxValue runs; shared by every SerializeVector store.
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
