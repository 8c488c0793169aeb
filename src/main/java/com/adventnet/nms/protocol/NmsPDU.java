package com.adventnet.nms.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message between the front end and the back end: the id of the module session it is for,
 * the request's unique id and the module's own data. On the socket each PDU travels as a 4-byte
 * length followed by the bytes of serializeNmsPDU.
 */
public class NmsPDU
{
	public String id;
	public String uniqueID;
	public byte[] data;

	public NmsPDU(String id, String uniqueID, byte[] data)
	{
		this.id = id;
		this.uniqueID = uniqueID;
		// Null data becomes an empty array, so that serializeNmsPDU can always write its length.
		this.data = data == null ? new byte[0] : data;
	}

	public static byte[] serializeNmsPDU(NmsPDU pdu) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		// writeUTF needs id and uniqueID to be non-null and at most 65535 encoded bytes each.
		out.writeUTF(pdu.id);
		out.writeUTF(pdu.uniqueID);
		// Layout: id "a", uniqueID "b" and 3 data bytes give 2+1 + 2+1 + 4 + 3 = 13 bytes.
		// deSerializeNmsPDU reads them in the same order.
		out.writeInt(pdu.data.length);
		out.write(pdu.data);
		out.flush();
		return bout.toByteArray();
	}

	public static NmsPDU deSerializeNmsPDU(byte[] bytes) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		String id = in.readUTF();
		String uniqueID = in.readUTF();
		// A negative length throws NegativeArraySizeException; data shorter than the length throws
		// EOFException.
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new NmsPDU(id, uniqueID, data);
	}
}
