package com.adventnet.nms.util;

/**
 * A ConfigurableObj as it goes to the client: the name of its class (type), with which the client
 * makes the object again, and its bytes.
 */
public class EncodedObj
{
	public String type;
	public byte[] bytes;

	public EncodedObj(ConfigurableObj obj)
	{
		type = obj.getClass().getName();
		bytes = obj.encodeObj();
		// A null encoding goes out as zero bytes, so the receiver always gets an array.
		if (bytes == null)
		{
			bytes = new byte[0];
		}
	}
}
