package com.adventnet.nms.util;

import java.io.IOException;

/**
 * An object the server sends to the thin client as bytes (filter lists, parser lists, alert
 * details): encodeObj writes it, decodeObj reads it back on the other side.
 */
public interface ConfigurableObj
{
	public byte[] encodeObj();

	/**
	 * Reads what encodeObj wrote, so the two must keep the same byte layout.
	 */
	public void decodeObj(byte[] data) throws IOException;
}
