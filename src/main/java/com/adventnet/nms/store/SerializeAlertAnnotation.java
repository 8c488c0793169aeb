package com.adventnet.nms.store;

import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertHistory;
import com.adventnet.nms.store.serialize.SerializeUtil;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * The annotations and the history of the alerts of the serialized alert store: for each entity, a
 * list kept in the state files alerts/annotations/ENTITY and alerts/history/ENTITY.
 */
public class SerializeAlertAnnotation
{
	public void saveAlertAnnotation(AlertAnnotation annotation)
	{
		save("annotations", annotation);
	}

	public void saveAlertHistory(AlertHistory history)
	{
		save("history", history);
	}

	public void deleteAlertAnnotation(AlertAnnotation annotation)
	{
		delete("annotations", annotation);
	}

	public void deleteAlertHistory(AlertHistory history)
	{
		delete("history", history);
	}

	/** The latest annotation of the entity; null if it has none. */
	public AlertHistory readAlertAnnotation(String entity)
	{
		Vector v = read("annotations", entity);
		return v.isEmpty() ? null : (AlertHistory) v.lastElement();
	}

	public Vector readAnnotation(String entity)
	{
		return read("annotations", entity);
	}

	public Vector readHistory(String entity)
	{
		return read("history", entity);
	}

	/** Adds the entry to its entity's list, replacing an entry of the same key. */
	private synchronized void save(String kind, AlertHistory entry)
	{
		Vector v = readStored(kind, entry.getEntity());
		if(v == null)
			return;
		remove(v, entry);
		v.addElement(entry);
		write(kind, entry.getEntity(), v);
	}

	private synchronized void delete(String kind, AlertHistory entry)
	{
		Vector v = readStored(kind, entry.getEntity());
		if(v != null && remove(v, entry))
			write(kind, entry.getEntity(), v);
	}

	private boolean remove(Vector v, AlertHistory entry)
	{
		for(int i = 0; i < v.size(); i++)
		{
			if(((AlertHistory) v.elementAt(i)).getKey().equals(entry.getKey()))
			{
				v.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	private Vector read(String kind, String entity)
	{
		Vector v = readStored(kind, entity);
		return v == null ? new Vector() : v;
	}

	/** The stored list of the entity; null if it cannot be read. */
	private Vector readStored(String kind, String entity)
	{
		String file = fileName(kind, entity);
		if(file != null)
		{
			try
			{
				byte[] bytes = SerializeUtil.getState(file);
				if(bytes != null)
				{
					try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
					{
						return (Vector) in.readObject();
					}
				}
			}
			catch(Exception e)
			{
				NmsLogMgr.ALERTERR.fail("Cannot read the alert " + kind + " of " + entity, e);
				return null;
			}
		}
		return new Vector();
	}

	private void write(String kind, String entity, Vector v)
	{
		String file = fileName(kind, entity);
		if(file == null)
			return;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try(ObjectOutputStream out = new ObjectOutputStream(bytes))
			{
				out.writeObject(v);
			}
			SerializeUtil.saveState(file, bytes.toByteArray());
		}
		catch(Exception e)
		{
			NmsLogMgr.ALERTERR.fail("Cannot save the alert " + kind + " of " + entity, e);
		}
	}

	/** alerts/KIND/ENTITY, the entity's characters that can't stand in a file name made '_'; null for no entity. */
	private String fileName(String kind, String entity)
	{
		if(entity == null || entity.trim().length() == 0)
			return null;
		return "alerts/" + kind + "/" + entity.trim().replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
