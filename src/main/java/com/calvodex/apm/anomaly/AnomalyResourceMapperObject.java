/*
 * Stores and reads rows of AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER, each tying a resource ID and an
 * attribute ID to a model key string and a type. Callers set keys on a Builder and call build with
 * an operation, which runs the matching JDBC statement on the object being built. Lookups either
 * fill that object's model key or append new instances to a list the caller supplies. On a managed
 * server, writes are also queued through EnterpriseUtil.addUpdateQueryToFile with the same SQL.
 * New row IDs come from one static counter shared by all instances.
 */
package com.calvodex.apm.anomaly;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AnomalyResourceMapperObject {

	/**
	 * Last ID handed out; -1 means it has not yet been read from the table, so the first
	 * getsynchronizedID call seeds it.
	 */
	private static long seqId = -1;
	private long id;
	private Long resourceId = null;
	private Long attributeId = null;
	private String modelId;
	private int type;

	public Long getResourceId() {
		return resourceId;
	}

	public String getModelId() {
		return modelId;
	}

	public Long getAttributeId() {
		return attributeId;
	}

	public int getType() {
		return type;
	}

	/**
	 * Holds one instance under construction plus options that only some operations use; the
	 * setters write straight into that instance.
	 */
	public static class Builder {
		private AnomalyResourceMapperObject obj = null;
		private ArrayList<AnomalyResourceMapperObject> modelList = null;
		/**
		 * Only DELETE_ALL reads this; when false, the bulk delete is not queued on a managed
		 * server.
		 */
		private boolean synchQueryToAdmin = true;

		public Builder() {
			obj = new AnomalyResourceMapperObject();
		}

		public Builder setResourceId(Long resourceId) {
			obj.resourceId = resourceId;
			return this;
		}

		public Builder setModelId(String modelId) {
			obj.modelId = modelId;
			return this;
		}

		public Builder setAttributeId(Long attributeId) {
			obj.attributeId = attributeId;
			return this;
		}

		public Builder setType(int type) {
			obj.type = type;
			return this;
		}

		public Builder setList(ArrayList<AnomalyResourceMapperObject> resourceModelList) {
			modelList = resourceModelList;
			return this;
		}

		public Builder setSynchQueryToAdmin(boolean synchQueryToAdmin) {
			this.synchQueryToAdmin = synchQueryToAdmin;
			return this;
		}

		/**
		 * Results come back either through getAnomalyObject, where GET sets the model key, or
		 * through the list given to setList.
		 */
		public void build(AnomalyConstants.OPERATIONS operationType) {
			switch (operationType) {
				case ADD:
					obj.addConfiguration();
					break;
				case UPDATE:
					obj.updateConfiguration();
					break;
				case DELETE:
					obj.deleteConfiguration();
					break;
				case GET:
					obj.getConfiguration();
					break;
				case GET_ALL:
					// Without a list, GET_ALL does nothing. The resource ID wins when both keys
					// are set, and -1 fills the unused side of the OR filter; for resource 42 this
					// gives WHERE RESOURCEID=42 OR ATTRIBUTEID=-1.
					if (modelList != null) {
						if (obj.resourceId != null) {
							obj.getConfigurationForResource(modelList, obj.resourceId, -1L);
						} else if (obj.attributeId != null) {
							obj.getConfigurationForResource(modelList, -1L, obj.attributeId);
						}
					}
					break;
				case DELETE_ALL:
					// Uses the same key choice and -1 filler as GET_ALL; with neither key set,
					// nothing is deleted.
					if (obj.resourceId != null) {
						obj.deleteConfigurationForResource(obj.resourceId, -1L, synchQueryToAdmin);
					} else if (obj.attributeId != null) {
						obj.deleteConfigurationForResource(-1L, obj.attributeId, synchQueryToAdmin);
					}
					break;
				case CACHE_ALL:
					if (modelList == null) {
						modelList = new ArrayList();
					}
					obj.cacheAnomalyData(modelList);
					break;
				default:
					// An operation not handled above clears the object, so getAnomalyObject then
					// returns null.
					obj = null;
					break;
			}
		}

		public AnomalyResourceMapperObject getAnomalyObject() {
			return obj;
		}

	}

	/**
	 * Adds the mapping of resource ID and attribute ID to the model key into the
	 * AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER table.
	 */
	public void addConfiguration() {
		PreparedStatement addPS = null;
		try {
			String query = "INSERT INTO AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER (ID,RESOURCEID,ATTRIBUTEID,MODELKEY,TYPE) VALUES (?,?,?,?,?)";
			addPS = getQueryStatement(query);
			// The ID is drawn before the server check below, so it is used up even when no row is
			// inserted.
			id = getsynchronizedID();
			addPS.setLong(1, id);
			// resourceId and attributeId are unboxed here, so both must be set; otherwise a
			// NullPointerException escapes, since it is not among the caught exceptions.
			addPS.setLong(2, resourceId);
			addPS.setLong(3, attributeId);
			addPS.setString(4, modelId);
			addPS.setInt(5, type);
			// On an admin server, a resource ID above EnterpriseUtil.RANGE is not inserted; every
			// other case inserts locally.
			if (EnterpriseUtil.isAdminServer() && resourceId > EnterpriseUtil.RANGE) {
			} else {
				addPS.executeUpdate();
				// Queued only after the local insert succeeds. Values travel as strings, with
				// their SQL type names in the same order.
				if (EnterpriseUtil.isManagedServer()) {
					String syncQuery = "INSERT INTO AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER (ID,RESOURCEID,ATTRIBUTEID,MODELKEY,TYPE) VALUES (?,?,?,?,?)";
					EnterpriseUtil.addUpdateQueryToFile(syncQuery,
							new String[] { String.valueOf(id), String.valueOf(resourceId), String.valueOf(attributeId), modelId,
									String.valueOf(type) },
							new String[] { "long", "long", "long", "string", "int" });
				}
			}
		} catch (SQLException | NmsStorageException | UserTransactionException e1) {
			// Checked database and transaction failures become an unchecked exception tagged with
			// both keys; finally still closes the statement.
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_NOT_CREATED.setInfo("RESOURCEID", resourceId).setInfo("ATTRIBUTEID", attributeId)
			, e1);
		} finally {
			AMConnectionPool.closePreparedStatement(addPS);
		}
	}

	/**
	 * Synchronized on the class so concurrent adds get distinct IDs. Only the first call reads the
	 * table; later calls increment in memory.
	 */
	private static synchronized long getsynchronizedID() {
		if (seqId == -1) {
			if (EnterpriseUtil.isAdminServer) {
				// On the admin server only IDs below 10000000 are considered, and a result of 1
				// starts numbering at 10000 instead.
				seqId = DBQueryUtil.getIncrementedID("ID", "AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER", "ID < 10000000");
				if (seqId == 1) {
					seqId = 10000;
				}
			} else {
				seqId = DBQueryUtil.getIncrementedID("ID", "AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER");
				if (seqId == 1) {
					// Otherwise, a result of 1 starts numbering one past the distributed start
					// resource ID; for a start of 5000000 the IDs run 5000001, 5000002, and so on.
					seqId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 1L;
				}
			}
		} else {
			seqId++;
		}
		return seqId;
	}

	/**
	 * Appends every row to the given list without clearing it first. TYPE is not selected, so each
	 * loaded object keeps type 0.
	 */
	public void cacheAnomalyData(ArrayList<AnomalyResourceMapperObject> modelList) {
		PreparedStatement getPS = null;
		ResultSet rs = null;
		try {
			String query = "SELECT ID,RESOURCEID,ATTRIBUTEID,MODELKEY FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER";
			getPS = getQueryStatement(query);
			rs = getPS.executeQuery();
			while (rs.next()) {
				AnomalyResourceMapperObject obj = new AnomalyResourceMapperObject();
				obj.id = rs.getLong(1);
				obj.resourceId = rs.getLong(2);
				obj.attributeId = rs.getLong(3);
				obj.modelId = rs.getString(4);
				modelList.add(obj);
			}
		} catch (SQLException | NmsStorageException | UserTransactionException e1) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_BULK_CACHE_POPULATION_FAILURE, e1);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, getPS);
		}
	}

	/**
	 * Removes all rows matching either key, so callers pass -1 for the key they do not mean to
	 * match. Neither argument may be null, because both are unboxed.
	 */
	public void deleteConfigurationForResource(Long resourceId, Long attributeId, boolean synchQueryToAdmin) {
		PreparedStatement deletePS = null;
		try {
			String query = "DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? OR ATTRIBUTEID=?";
			deletePS = getQueryStatement(query);
			deletePS.setLong(1, resourceId);
			deletePS.setLong(2, attributeId);
			deletePS.executeUpdate();
			if (synchQueryToAdmin && EnterpriseUtil.isManagedServer()) {
				String syncQuery = "DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? OR ATTRIBUTEID=?";
				EnterpriseUtil.addUpdateQueryToFile(syncQuery, new String[] { String.valueOf(resourceId), String.valueOf(attributeId) },
						new String[] { "long", "long" });
			}
		} catch (SQLException | NmsStorageException | UserTransactionException e1) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_NOT_DELETED.setInfo("RESOURCEID", resourceId), e1);
		} finally {
			AMConnectionPool.closePreparedStatement(deletePS);
		}
	}

	/**
	 * Appends each row matching either key, with the same OR filter and -1 convention as the bulk
	 * delete; if nothing matches, the list is unchanged.
	 */
	public void getConfigurationForResource(ArrayList<AnomalyResourceMapperObject> modelList, Long resourceId, Long attributeId) {
		PreparedStatement getPS = null;
		ResultSet rs = null;
		try {
			String query = "SELECT ID,RESOURCEID,ATTRIBUTEID,MODELKEY FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? OR ATTRIBUTEID=?";
			getPS = getQueryStatement(query);
			getPS.setLong(1, resourceId);
			getPS.setLong(2, attributeId);
			rs = getPS.executeQuery();
			while (rs.next()) {
				AnomalyResourceMapperObject obj = new AnomalyResourceMapperObject();
				obj.id = rs.getLong(1);
				obj.resourceId = rs.getLong(2);
				obj.attributeId = rs.getLong(3);
				obj.modelId = rs.getString(4);
				modelList.add(obj);
			}
		} catch (SQLException | NmsStorageException | UserTransactionException e1) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS.setInfo("RESOURCEID", resourceId), e1);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, getPS);
		}
	}

	/**
	 * Replaces the model key on rows with exactly this resource and attribute pair; matching no
	 * rows is not treated as an error.
	 */
	public void updateConfiguration() {
		PreparedStatement updatePS = null;
		try {
			String query = "UPDATE AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER SET MODELKEY=? WHERE RESOURCEID=? AND ATTRIBUTEID=?";
			updatePS = getQueryStatement(query);
			updatePS.setString(1, modelId);
			updatePS.setLong(2, resourceId);
			updatePS.setLong(3, attributeId);
			updatePS.executeUpdate();
			if (EnterpriseUtil.isManagedServer()) {
				String syncQuery = "UPDATE AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER SET MODELKEY=? WHERE RESOURCEID=? AND ATTRIBUTEID=?";
				EnterpriseUtil.addUpdateQueryToFile(syncQuery, new String[] { modelId, String.valueOf(resourceId), String.valueOf(attributeId) },
						new String[] { "string", "long", "long" });
			}
		} catch (SQLException | NmsStorageException | UserTransactionException e1) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_NOT_CREATED.setInfo("RESOURCEID", resourceId).setInfo("ATTRIBUTEID", attributeId),
					e1);
		} finally {
			AMConnectionPool.closePreparedStatement(updatePS);
		}
	}

	private void getConfiguration() {
		PreparedStatement getPS = null;
		ResultSet rs = null;
		try {
			String query = "SELECT ID,RESOURCEID,ATTRIBUTEID,MODELKEY FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? AND ATTRIBUTEID=?";
			getPS = getQueryStatement(query);
			getPS.setLong(1, resourceId);
			getPS.setLong(2, attributeId);
			rs = getPS.executeQuery();
			// Only the first matching row is read into this object's model key.
			if (rs.next()) {
				modelId = rs.getString(4);
			} else {
				// This exception is not among the caught types, so it propagates unchanged after
				// finally closes the statement.
				throw new AnomalyRuntimeException(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS.setInfo("RESOURCEID", resourceId).setInfo("ATTRIBUTEID", attributeId));
			}
		} catch (SQLException | NmsStorageException | UserTransactionException e1) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS.setInfo("RESOURCEID", resourceId).setInfo("ATTRIBUTEID", attributeId),
					e1);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, getPS);
		}
	}

	/**
	 * Matches resource, attribute and type together, unlike the bulk delete, which matches either
	 * key.
	 */
	private void deleteConfiguration() {
		PreparedStatement deletePS = null;
		try {
			String query = "DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? AND ATTRIBUTEID=? AND TYPE=?";
			deletePS = getQueryStatement(query);
			deletePS.setLong(1, resourceId);
			deletePS.setLong(2, attributeId);
			deletePS.setInt(3, type);
			deletePS.executeUpdate();
			if (EnterpriseUtil.isManagedServer()) {
				String syncQuery = "DELETE FROM AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE RESOURCEID=? AND ATTRIBUTEID=? AND TYPE=?";
				EnterpriseUtil.addUpdateQueryToFile(syncQuery, new String[] { String.valueOf(resourceId), String.valueOf(attributeId), String.valueOf(type) },
						new String[] { "long", "long", "int" });
			}
		} catch (SQLException | NmsStorageException | UserTransactionException e1) {
			throw new AnomalyRuntimeException(AnomalyErrorCode.ANOMALY_NOT_DELETED.setInfo("RESOURCEID", resourceId).setInfo("ATTRIBUTEID", attributeId),
					e1);
		} finally {
			AMConnectionPool.closePreparedStatement(deletePS);
		}
	}

	/**
	 * Each caller closes the returned statement in its own finally block.
	 */
	private PreparedStatement getQueryStatement(String query) throws NmsStorageException, UserTransactionException {
		PreparedStatement stmt = null;
		stmt = AMConnectionPool.getPreparedStatement(query);
		return stmt;
	}
}
