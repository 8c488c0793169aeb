package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The child monitors of a server (disks, network interfaces, CPU cores, disk IO stats, ...): finds
 * them under their parent in AM_ManagedObject / AM_PARENTCHILDMAPPER, creates the missing ones,
 * and keeps their ids in memory so a poll does not query for each of them.
 */
public class ServerMOUtil
{
	/**
	 * "parent id|type|resource name" of a child monitor to its resource id.
	 */
	private static final Map<String, Long> moCache = new ConcurrentHashMap<String, Long>();

	private static final String CHILD_QUERY = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME from AM_ManagedObject, AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";//No I18N

	private static String key(long parentId, String moType, String moResourceName)
	{
		// Example: parent 10, type "Disk", name "C:" gives "10|Disk|C:"; clearCache relies on the
		// parent id coming first.
		return parentId + "|" + moType + "|" + moResourceName;
	}

	public static long createMO(long parentId, String parentType, String moType, String moResourceName, boolean synchRCAMapper)
	{
		return createMO(parentId, parentType, moType, moResourceName, moResourceName, synchRCAMapper);
	}

	/**
	 * Id of the parent's child monitor of this type and name, created (with its attribute
	 * dependencies, under the parent's type) when it does not exist yet; -1 on failure.
	 */
	public static synchronized long createMO(long parentId, String parentType, String moType, String moResourceName, String moDisplayName, boolean synchRCAMapper)
	{
		// The whole check-then-create runs under the class lock, so two callers asking for the
		// same missing child do not both create it.
		long id = getMOID(parentId, moType, moResourceName);
		if (id != -1)
		{
			return id;
		}
		try
		{
			// id stays -1 if any step below throws, and nothing is cached in that case.
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(moResourceName);
			ammo.setType(moType);
			ammo.setDISPLAYNAME(moDisplayName);
			ammo.setDESCRIPTION(moType + " of " + parentType);
			AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
			int childId = ammo.getRESOURCEID();
			AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
			attributesAdder.addInterDependentAttributes(childId, synchRCAMapper, parentType);
			DBUtil.insertParentChildMapper((int) parentId, childId);
			attributesAdder.addDependentAttributes((int) parentId, childId, synchRCAMapper);
			id = childId;
			// Caching only after every step has finished keeps a half-created child out of the
			// cache.
			moCache.put(key(parentId, moType, moResourceName), id);
			AMLog.serverOut("ServerMOUtil : createMO : " + moType + " " + moResourceName + " (" + id + ") added under " + parentId);//No I18N
		}
		catch (Exception e)
		{
			AMLog.serverErr("ServerMOUtil : createMO : could not add " + moType + " " + moResourceName + " under " + parentId + " : " + e.getMessage());//No I18N
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Id of the parent's child monitor of this type and name, or -1 when there is none.
	 */
	public static long getMOID(long parentId, String moType, String moResourceName)
	{
		// Only found ids are cached; a miss is not remembered, so the next call queries the
		// database again.
		Long cached = moCache.get(key(parentId, moType, moResourceName));
		if (cached != null)
		{
			return cached;
		}
		long id = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(CHILD_QUERY + " and AM_ManagedObject.RESOURCENAME=?");//No I18N
			ps.setLong(1, parentId);
			ps.setString(2, moType);
			ps.setString(3, moResourceName);
			rs = AMConnectionPool.executeQuery(ps);
			// If several rows match, the first one returned is used.
			if (rs.next())
			{
				id = rs.getLong(1);
				moCache.put(key(parentId, moType, moResourceName), id);
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("ServerMOUtil : getMOID : " + moType + " " + moResourceName + " under " + parentId + " : " + e.getMessage());//No I18N
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return id;
	}

	/**
	 * The parent's child monitors of this type as pairs: resource id (Long), then resource name.
	 * Callers remove the pairs they see in a poll and delete the rest (HostUtil.deleteMODetails).
	 */
	public static ArrayList getMOs(long parentId, String moType, String parentResourceName)
	{
		// Pairs are stored flat, id then name, so an index walk must step by two.
		ArrayList mos = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(CHILD_QUERY);
			ps.setLong(1, parentId);
			ps.setString(2, moType);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				long id = rs.getLong(1);
				String name = rs.getString(2);
				mos.add(id);
				mos.add(name);
				// Every child seen here is cached, so a later getMOID for it answers without a
				// query.
				moCache.put(key(parentId, moType, name), id);
			}
		}
		catch (Exception e)
		{
			// On a failure the pairs read so far are still returned; callers that delete the rest
			// should treat that list as possibly partial.
			AMLog.serverErr("ServerMOUtil : getMOs : " + moType + " of " + parentResourceName + "(" + parentId + ") : " + e.getMessage());//No I18N
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return mos;
	}

	/**
	 * Forgets a deleted monitor, whether parent or child.
	 */
	public static void clearCache(long resourceId)
	{
		// The trailing pipe keeps parent 12 from matching keys of parent 123.
		String parentPrefix = resourceId + "|";
		for (Iterator<Map.Entry<String, Long>> it = moCache.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, Long> entry = it.next();
			// The cached Long is unboxed, so this compares numbers, not references; this removes
			// the monitor as a child, and the prefix removes its children.
			if (entry.getValue() == resourceId || entry.getKey().startsWith(parentPrefix))
			{
				it.remove();
			}
		}
	}

	public static void clearCache(Vector resourceIds)
	{
		for (Object resourceId : resourceIds)
		{
			try
			{
				clearCache(Long.parseLong(String.valueOf(resourceId)));
			}
			catch (NumberFormatException e)
			{
				AMLog.serverErr("ServerMOUtil : clearCache : invalid resource id " + resourceId);//No I18N
			}
		}
	}

	/**
	 * Forgets the child monitors of a server by its resource name (their names start with it).
	 */
	public static void clearCacheForMonitor(String resourceName)
	{
		if (resourceName == null)
		{
			return;
		}
		// The name is everything after the second pipe, e.g. "10|Disk|host1:/var" gives
		// "host1:/var", which matches resourceName "host1"; pipes inside a name survive.
		for (Iterator<String> it = moCache.keySet().iterator(); it.hasNext();)
		{
			String k = it.next();
			String moName = k.substring(k.indexOf('|', k.indexOf('|') + 1) + 1);
			if (moName.equals(resourceName) || moName.startsWith(resourceName + ":"))
			{
				it.remove();
			}
		}
	}
}
