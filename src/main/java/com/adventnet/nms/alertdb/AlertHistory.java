package com.adventnet.nms.alertdb;

import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * One entry of an alert's history: what happened to the alert (notes) and when (modTime). It is
 * kept in the ANNOTATION table with who = 'NULL' (an AlertAnnotation, made by a user, has the
 * user there) and has the key of its alert: entity, and owner name if any.
 */
public class AlertHistory implements DBInterface, Serializable, Cloneable
{
	private String entity = null;
	private String ownerName = null;
	private long modTime = 0;
	private String notes = null;

	public AlertHistory()
	{
	}

	public String getEntity(){ return entity; }
	public void setEntity(String s){ entity = s; }

	public String getOwnerName(){ return ownerName; }
	public void setOwnerName(String s){ ownerName = s; }

	public long getModTime(){ return modTime; }
	public void setModTime(long l){ modTime = l; }

	public String getNotes(){ return notes; }
	public void setNotes(String s){ notes = s; }

	/** The key of the alert the entry belongs to. */
	public String getKey()
	{
		if(ownerName == null)
			return entity;
		// The TAB joins entity and owner, e.g. entity "a" with owner "b" gives "a\tb"; getKeyName
		// must pair with it.
		return entity + "\t" + ownerName;
	}

	public String getKeyName()
	{
		// Uses the same null test as getKey, so key names and key values always match in count.
		if(ownerName == null)
			return "entity"; // NO I18N
		return "entity\townerName"; // NO I18N
	}

	/** A non-negative time with leading zeros to 13 digits, so that the stored times sort as text. */
	public String convertToString(long i)
	{
		String s = String.valueOf(i);
		// A negative time is returned unpadded; e.g. 1234 gives "0000000001234".
		if(!s.startsWith("-"))
		{
			while(s.length() < 13)
				s = "0" + s;
		}
		return s;
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		if(entity != null)
			p.put("entity", entity);
		if(ownerName != null)
			p.put("ownerName", ownerName);
		p.put("modTime", convertToString(modTime));
		// notes is always put, empty when null, since Properties cannot hold a null value.
		p.put("notes", notes == null ? "" : notes);
		p.put("who", "NULL"); // NO I18N
		return p;
	}

	/** Takes this class's fields out of the properties (the keys are removed). */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		String s;
		if((s = (String)p.remove("entity")) != null)
			entity = s;
		if((s = (String)p.remove("ownerName")) != null)
			ownerName = s;
		if((s = (String)p.remove("modTime")) != null)
		{
			try
			{
				modTime = Long.parseLong(s.trim());
			}
			catch(NumberFormatException nfe)
			{
				// A time that does not parse keeps the current one.
			}
		}
		if((s = (String)p.remove("notes")) != null)
			notes = s;
		// 'who' has no field here but is removed too, so no key this class writes is left in p.
		p.remove("who");
	}

	public Object clone()
	{
		try
		{
			// A shallow copy is enough: the fields are Strings and a long, so nothing mutable is
			// shared.
			return super.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
			// Not reached while the class implements Cloneable.
			return null;
		}
	}

	/** The entry as bytes: entity, modTime and notes; decodeObj reads them back. */
	public byte[] encodeObj()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(100);
		DataOutputStream dos = new DataOutputStream(bos);
		try
		{
			// writeUTF cannot take null, so a null entity is written empty and decodeObj reads it
			// back as null. An entity over 65535 encoded bytes makes writeUTF throw, and null is
			// returned.
			dos.writeUTF(entity == null ? "" : entity);
			dos.writeLong(modTime);
			// Notes go as a length and UTF-8 bytes rather than writeUTF, so they are not held to
			// its 65535-byte limit.
			byte[] n = (notes == null ? "" : notes).getBytes("UTF8");
			dos.writeInt(n.length);
			dos.write(n, 0, n.length);
			dos.flush();
			return bos.toByteArray();
		}
		catch(IOException ioe)
		{
			return null;
		}
	}

	public void decodeObj(byte[] inpArr) throws IOException
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(inpArr));
		String e = dis.readUTF();
		// Must read in the order encodeObj writes: entity, modTime, notes length, notes bytes.
		entity = e.equals("") ? null : e;
		modTime = dis.readLong();
		// A negative length throws NegativeArraySizeException; input shorter than the length makes
		// readFully throw EOFException.
		byte[] n = new byte[dis.readInt()];
		dis.readFully(n);
		String s = new String(n, "UTF8");
		notes = s.equals("") ? null : s;
	}

	public String toString()
	{
		return "Date : " + CommonUtil.dateString(modTime) + " : " + notes;
	}
}
