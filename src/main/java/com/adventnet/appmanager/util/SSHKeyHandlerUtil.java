/*
 * Stores SSH private keys as encoded values in AM_SSHKEY and links them to resources through
 * AM_SSHKEY_MAPPER rows of (key id, resource id). Reads wrap the SSHKEY column in a per-database
 * expression: PostgreSQL uses decode, any other database uses a varbinary decryption capped at
 * 8000. Writes wrap the bound value in DBQueryUtil.encode. A key can also be reached by other
 * routes: a credential record whose CREDENTIALVALUES JSON holds an sshKeyID, a script-host row, or
 * an action-host mapping. In every case the lookup ends in a key id, and 0 means no key. Delete
 * methods count credential and mapper rows first, and the write and delete methods log and swallow
 * their exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSHKeyHandlerUtil {
    /*
     * Get the sshkey for resourceID
     */
    public static String getSSHkeyForResourceID(final long resourceID) {
        // Starts as an empty string, so a failed query still returns "" instead of null.
        String sshKey = "";
        try {
        	// The same decode or decrypt choice is repeated in every read, so stored keys are read
        	// back in plain text on both database types.
        	String decrypt = DBQueryUtil.isPgsql() ? DBQueryUtil.decode("SSHKEY") :DBQueryUtil.decryptVarbinaryWithLimit("SSHKEY",8000);
        	// The inner join keeps only keys that have a mapper row for this resource, so a
        	// resource without a mapping gets no row and the method returns "".
        	String getKeyQuery = "SELECT " + decrypt + " AS SSHKEY FROM AM_SSHKEY INNER JOIN AM_SSHKEY_MAPPER ON AM_SSHKEY_MAPPER.KEYID=AM_SSHKEY.KEYID AND AM_SSHKEY_MAPPER.RESOURCEID=" + resourceID; 
            sshKey = DBQueryUtil.getStringResponseForQuery(getKeyQuery);
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: getSSHkeyForResourceID :: Exception when get the ssh for resourceid ERROR :" + e.getMessage());
            e.printStackTrace();
        }
        return sshKey == null ? "" : sshKey;
    }
    
    /*
     * Get the sshkey for sshKeyID
     */
    public static String getSSHkeyForID(final long keyID) {
    	 // Non-positive ids skip the query. This covers the 0 that the other lookups in this class
    	 // return when no key is found.
    	 if (keyID <= 0) {
             return "";
         }
    	 String decrypt = DBQueryUtil.isPgsql() ? DBQueryUtil.decode("SSHKEY") :DBQueryUtil.decryptVarbinaryWithLimit("SSHKEY",8000);
         String getKeyQuery = "SELECT " + decrypt + " AS SSHKEY FROM AM_SSHKEY WHERE AM_SSHKEY.KEYID=" +keyID; 
         final String sshKey = DBQueryUtil.getStringResponseForQuery(getKeyQuery);
         return sshKey == null ? "" : sshKey;
    }
    
    public static String getSSHkeyForScript(final long scriptHostID) {
        // getCountValue reads the SSHKEYID column of the script-host row. If no such row exists,
        // the non-positive result makes getSSHkeyForID return "".
        return getSSHkeyForID(DBQueryUtil.getCountValue("SELECT SSHKEYID FROM AM_SCRIPTHOSTDETAILS WHERE ID="+scriptHostID));
    }
    /*
     * Get the sshKey For ScriptHostID
     */
    public static String getSSHkeyForScriptHostID(final long scriptHostID) {
    	// The id range decides the table. For example, 42 is below 10000000 and is looked up as an
    	// AM_SCRIPTHOSTDETAILS id, while 10000005 is looked up as a resource id through
    	// AM_SSHKEY_MAPPER.
    	return scriptHostID<10000000 ? getSSHkeyForScript(scriptHostID) : getSSHkeyForResourceID(scriptHostID) ;
    }
    
    public static String getSSHkeyFromCredentialManager(final long credentialID) {
    	String decrypt = DBQueryUtil.isPgsql() ? DBQueryUtil.decode("SSHKEY") :DBQueryUtil.decryptVarbinaryWithLimit("SSHKEY",8000);
        // A key id of 0 stands for three cases: the credential row is missing, it has no sshKeyID
        // entry, or its JSON could not be read. Each of these returns "".
        final long keyID = getSSHKeyIdFromCredentialManager(credentialID);
        if (keyID > 0) {
        	final String sshKey = DBQueryUtil.getStringResponseForQuery("SELECT " +decrypt +" AS SSHKEY FROM AM_SSHKEY WHERE KEYID=" +keyID);
        	return sshKey == null ? "" : sshKey;
        } 
        return "";
    }
    
    /**
     * Parses CREDENTIALVALUES as a JSON array of objects and returns the sshKeyID of the first
     * object that has one. For example, [{"user":"a"},{"sshKeyID":12}] gives 12. It returns 0 when
     * the row is missing, no object has the field, or parsing fails.
     */
    public static long getSSHKeyIdFromCredentialManager(final long credentialID) {
    	 ResultSet queryResult = null;
         final String credentialDetails = "SELECT CREDENTIALVALUES FROM CREDENTIALDETAILS WHERE CREDENTIALID=" + credentialID;
         try {
             queryResult = AMConnectionPool.executeQueryStmt(credentialDetails);
             // Only the first matching credential row is read.
             if (queryResult.next()) {
                 final JSONArray credValues = new JSONArray(queryResult.getString("CREDENTIALVALUES"));
                 for (int i = 0; i < credValues.length(); i++) {
                     final JSONObject credObj = credValues.getJSONObject(i);
                     if (credObj.has("sshKeyID")) {
                         return credObj.getLong("sshKeyID");
                     }
                 }
             }
             return 0l;
         } catch (final Exception e) {
             AMLog.debug("SSHKeyHandlerUtil :: getSSHKeyIdFromCredentialManager :: Exception when the ssh id for CredentialManager credentialID :" + credentialID + " ERROR :" + e.getMessage());
             e.printStackTrace();
             return 0;
         } finally {
             // The finally block closes the result set on every path, including the early return
             // from inside the loop.
             AMConnectionPool.closeResultSet(queryResult);
         }
    }
    /*
     * Insert sshkey and sshkey mapping for resourceID
     */
    public static void insertSSHkeyForResource(final long resourceID, final String sshkey) {
        PreparedStatement  sshKeyMapperInsert = null;
        try {
            // The new key row is written first, so that its id can be bound into the mapper
            // insert.
            final long sshkeyID = insertSSHKeyAndReturnSSHKeyId(sshkey);
            final String sshKeyMapperInsertQuery = "INSERT INTO AM_SSHKEY_MAPPER VALUES (?,?)";
            sshKeyMapperInsert = AMConnectionPool.getPreparedStatement(sshKeyMapperInsertQuery);
            sshKeyMapperInsert.setLong(1, sshkeyID);
            sshKeyMapperInsert.setLong(2, resourceID);
            // Existing mapper rows for the resource are removed just before the insert, leaving
            // the resource linked to the new key only. The key rows those mappings pointed to stay
            // in AM_SSHKEY.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID);
            AMConnectionPool.executeUpdateStmt(sshKeyMapperInsert);
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: insertSSHkeyForResource :: Exception when the insert sshkey for resourceID :" + resourceID + " ERROR :" + e.getMessage());
            e.printStackTrace();
        } finally{
        	AMConnectionPool.closePreparedStatement(sshKeyMapperInsert);
        }
    }
    
    /**
	 * @param privateKey
	 * @return sshkeyID
	 */
	public static long insertSSHKeyAndReturnSSHKeyId(final String privateKey) {
		PreparedStatement sshKeyInsert = null;
		PreparedStatement sshKeyMapperInsert = null;
		try {
			// The columns are key id, encoded key and timestamp. The placeholder sits inside the
			// encode expression, so the database encodes the bound key text.
			final String sshkeyInsertQuery = "INSERT INTO AM_SSHKEY VALUES (?," + DBQueryUtil.encode("?") + ",?)";
			// getNewSSHKeyID can hand out a freed id, and it removes any mapper rows that still
			// point at that id before the insert.
			long sshkeyID = getNewSSHKeyID();
			sshKeyInsert = AMConnectionPool.getPreparedStatement(sshkeyInsertQuery);
			sshKeyInsert.setLong(1, sshkeyID);
			sshKeyInsert.setString(2, privateKey);
			sshKeyInsert.setLong(3, System.currentTimeMillis());
			AMConnectionPool.executeUpdateStmt(sshKeyInsert);
			return sshkeyID;
		} catch (final Exception e) {
			AMLog.debug(
					"SSHKeyHandlerUtil :: insertSSHKeyAndReturnSSHKeyId :: Exception when the sshkey insert ERROR :" + e.getMessage());
			e.printStackTrace();
			// A return of 0 tells callers that no key row was written.
			return 0;
		} finally{
        	AMConnectionPool.closePreparedStatement(sshKeyMapperInsert);
        	AMConnectionPool.closePreparedStatement(sshKeyInsert);
		}
	}
	
	/*
	 * Update the stored private key for sshkeyID
	 */
	public static void updateSSHKey(final long sshkeyID,final String privateKey) {
		PreparedStatement sshKeyUpdate = null;
		try {
			// The new key text is encoded in SQL, as on insert, and the modified time is
			// refreshed. The key id is bound last.
			final String sshkeyUpdateQuery = "UPDATE AM_SSHKEY SET SSHKEY=" + DBQueryUtil.encode("?") + ",LASTMODIFIEDTIME=? WHERE KEYID=?";
			sshKeyUpdate = AMConnectionPool.getPreparedStatement(sshkeyUpdateQuery);
			sshKeyUpdate.setString(1, privateKey);
			sshKeyUpdate.setLong(2, System.currentTimeMillis());
			sshKeyUpdate.setLong(3, sshkeyID);
			AMConnectionPool.executeUpdateStmt(sshKeyUpdate);
		} catch (final Exception e) {
			AMLog.debug(
					"SSHKeyHandlerUtil :: updateSSHKey :: Exception when the sshkey update sshkeyID :" + sshkeyID +" ERROR :" + e.getMessage());
			e.printStackTrace();
		} finally{
        	AMConnectionPool.closePreparedStatement(sshKeyUpdate);
		}
	}

	public static long getNewSSHKeyID() {
			int sshKeyId;
		// Reuses the first free KEYID, so ids left by deleted keys are filled again.
		sshKeyId = DBQueryUtil.getFirstAvailableID("KEYID", "AM_SSHKEY");
	        try
	        {
	            // clear stale mappings that still point to the reused id
	            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY_MAPPER WHERE KEYID="+sshKeyId);
	        }
	        catch (SQLException e)
	        {
	            // If clearing old mappings fails, a fresh id is taken from getIncrementedID
	            // instead of the reused one.
	            sshKeyId = DBQueryUtil.getIncrementedID("KEYID", "AM_SSHKEY");
	        }
		// Clamps the result to at least 1. For example, a returned 0 or -1 becomes 1.
		if (sshKeyId <= 1) {
			sshKeyId = 1;
		}
		return sshKeyId;
	}

	
	/*
     * Update the sshKeyMapping with sshKeyID  from CredentialManager
     */
    public static void updateCredentialManagerSSHkeyMapping(final long resourceID,final long credentialID) {
    	PreparedStatement sshKeyMapperInsertOrUpdate = null;
        // A credential with no sshKeyID leaves the mappings unchanged.
        final long keyId = getSSHKeyIdFromCredentialManager(credentialID);
        if(keyId == 0){
        	return;
        }
        try {
        	// The mapper row count picks insert or update. The update branch points every mapper
        	// row of the resource at the credential's key.
        	final long count = DBQueryUtil.getCountValue("SELECT COUNT(KEYID) AS COUNT FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID);
        	if (count == 0) {
				final String sshKeyMapperInsertQuery = "INSERT INTO AM_SSHKEY_MAPPER VALUES (?,?)";
				sshKeyMapperInsertOrUpdate = AMConnectionPool.getPreparedStatement(sshKeyMapperInsertQuery);
				sshKeyMapperInsertOrUpdate.setLong(1, keyId);
				sshKeyMapperInsertOrUpdate.setLong(2, resourceID);
				AMConnectionPool.executeUpdateStmt(sshKeyMapperInsertOrUpdate);
			} else {
				final String sshKeyMapperInsertQuery = "UPDATE AM_SSHKEY_MAPPER SET KEYID=? WHERE RESOURCEID=?";
				sshKeyMapperInsertOrUpdate = AMConnectionPool.getPreparedStatement(sshKeyMapperInsertQuery);
				sshKeyMapperInsertOrUpdate.setLong(1, keyId);
				sshKeyMapperInsertOrUpdate.setLong(2, resourceID);
				AMConnectionPool.executeUpdateStmt(sshKeyMapperInsertOrUpdate);

			}
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: updateCredentialManagerSSHkeyMapping :: Exception when the sshkey update and mapping for CredentialManager resourceId : " + resourceID + " credentialID :" + credentialID+ " ERROR :" + e.getMessage());
            e.printStackTrace();
        } finally{
        	AMConnectionPool.closePreparedStatement(sshKeyMapperInsertOrUpdate);
        }
    }
    
    /*
     * Update the sshkey and sshkeymapping for resourceID if insert other wise update
     */
    public static void updateSSHkeyForResource(final long resourceID, final String privateKey) {
    	PreparedStatement sshKeyInsertOrUpdate = null;
        try {
            // With no mapping yet, a new key and a new mapping are created.
            final long count = DBQueryUtil.getCountValue("SELECT COUNT(KEYID) AS COUNT FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID);
            if(count == 0){
            	insertSSHkeyForResource(resourceID,privateKey);
            } else { 
            	// If the resource has no credential mapping, the existing key text is overwritten
            	// in place. If a credential is mapped, a new key row is inserted and the mapping
            	// replaced, which leaves the previously mapped key row unchanged.
            	final long count1 = DBQueryUtil.getCountValue("SELECT COUNT(CREDENTIALID) AS COUNT FROM CREDENTIALTORESOURCEMAPPING WHERE RESOURCEID="+resourceID);
            	if(count1 == 0){
    				// The IN subquery updates every key row mapped to the resource, not just one.
    				final String sshkeyUpdateQuery = "UPDATE AM_SSHKEY SET SSHKEY=" + DBQueryUtil.encode("?") + ",LASTMODIFIEDTIME=? WHERE KEYID IN(SELECT KEYID FROM AM_SSHKEY_MAPPER WHERE RESOURCEID=?)";
    				sshKeyInsertOrUpdate = AMConnectionPool.getPreparedStatement(sshkeyUpdateQuery);
    				sshKeyInsertOrUpdate.setString(1, privateKey);
    				sshKeyInsertOrUpdate.setLong(2, System.currentTimeMillis());
    				sshKeyInsertOrUpdate.setLong(3, resourceID);
    				AMConnectionPool.executeUpdateStmt(sshKeyInsertOrUpdate);
            	} else {
            		insertSSHkeyForResource(resourceID,privateKey);
            	}
            }
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: updateSSHkey :: Exception when the sshkey update for resourceId : " + resourceID + " ERROR :" + e.getMessage());
            e.printStackTrace();
        } finally{
        	AMConnectionPool.closePreparedStatement(sshKeyInsertOrUpdate);
        }
    }
    
    /*
     * Delete the sshkey and sshkeymapping for resourceID
     */
    public static void deleteSSHkeyAndMapping(final long resourceID) {
        try {
            final long count = DBQueryUtil.getCountValue("SELECT COUNT(CREDENTIALID) AS COUNT FROM CREDENTIALTORESOURCEMAPPING WHERE RESOURCEID="+resourceID);
            final long sshkeyMappingCount = DBQueryUtil.getCountValue("SELECT COUNT(KEYID) AS COUNT FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID);
            // The key row is deleted only when no credential is mapped to the resource and exactly
            // one mapper row exists. It must run before the mapper delete, because it finds the
            // key ids through those mapper rows.
            if(count==0 && sshkeyMappingCount == 1){
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY WHERE KEYID IN(SELECT KEYID FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID+")");
            }
        	// The mapper rows are removed whatever the counts were.
        	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID);
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: deleteSSHkeyAndMapping :: Exception when the sshkey and mapping deletion for resourceId : " + resourceID + " ERROR :" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /*
     * Delete the sshkey and sshkeymapping for resourceID for credential Manager change 
     */
    public static void deleteSSHkeyAndMappingForCredentialUpdate(final long resourceID) {
        try {
            final long sshkeyMappingCount = DBQueryUtil.getCountValue("SELECT COUNT(KEYID) AS COUNT FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID);
            // This check also passes with zero mapper rows. In that case the subquery matches
            // nothing and no key row is deleted.
            if(sshkeyMappingCount <= 1){
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY WHERE KEYID IN(SELECT KEYID FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID+")");
            }
        	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY_MAPPER WHERE RESOURCEID="+resourceID);
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: deleteSSHkeyAndMappingForCredentialUpdate :: Exception when the sshkey and mapping deletion for  credential manager  resourceid : " + resourceID + " ERROR :" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /*
     * Delete the sshkey for credential id
     */
    public static void deleteSSHkeyForCredentialManager(final long credentialID) {
        try {
        	final long keyID = getSSHKeyIdFromCredentialManager(credentialID);
            // Counts the mapper rows that still reference the credential's key. For example, with
            // 2 references the key row is kept, and with 0 it is deleted.
            final long sshkeyMappingCount = DBQueryUtil.getCountValue("SELECT COUNT(KEYID) AS COUNT FROM AM_SSHKEY_MAPPER WHERE KEYID="+keyID);
            if(sshkeyMappingCount < 1){
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY WHERE KEYID="+keyID);
            }
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: deleteSSHkeyForCredentialManager :: Exception when the sshkey deletion for credential manager  credentialID : " + credentialID + " ERROR :" + e.getMessage());
            e.printStackTrace();
        }
    }
   
    /*
     * Delete the sshkey of the credential when no resource is mapped to it
     */
    public static void deleteSSHkey(final long credentialID) {
        try {
            // The key is removed only when no resource is mapped to the credential. The key id is
            // looked up again inside the delete statement.
            final long count = DBQueryUtil.getCountValue("SELECT COUNT(CREDENTIALID) AS COUNT FROM CREDENTIALTORESOURCEMAPPING WHERE CREDENTIALID="+credentialID);
            if(count==0){
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY WHERE KEYID="+getSSHKeyIdFromCredentialManager(credentialID));
            }
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: deleteSSHkey :: Exception when the sshkey delete for credentialID : " + credentialID + " ERROR :" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /*
     * Delete the script host sshkey when the resource has no credential mapping
     */
    public static void deleteSSHkeyForScriptHost(final long resourceID) {
        try {
            // Runs only when the resource has no credential mapping. The key is then found through
            // the script host that AM_SCRIPTHOST_MAPPER links to this resource as SCRIPTID.
            final long count = DBQueryUtil.getCountValue("SELECT COUNT(RESOURCEID) AS COUNT FROM CREDENTIALTORESOURCEMAPPING WHERE RESOURCEID="+resourceID);
            if(count <1){
            	long sshKeyID = DBQueryUtil.getCountValue("SELECT SSHKEYID FROM AM_SCRIPTHOSTDETAILS INNER JOIN AM_SCRIPTHOST_MAPPER ON AM_SCRIPTHOSTDETAILS.ID=AM_SCRIPTHOST_MAPPER.HOSTID AND AM_SCRIPTHOST_MAPPER.SCRIPTID="+resourceID);
            	// Only a positive key id is deleted. AM_SSHKEY_MAPPER rows are not touched here.
            	if(sshKeyID > 0) {
            		AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SSHKEY WHERE KEYID="+sshKeyID);
            	}
            }
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: deleteSSHkeyForScriptHost() :: Exception when the sshkey delete for resourceID : " + resourceID + " ERROR :" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    
    
    /*
     * Insert the sshKeyMapping of resourceID with the given sshKeyID
     */
    public static void sshKeyMapping(final long resourceID,final long sshKeyID) {
    	PreparedStatement  sshKeyMapperInsertOrUpdate = null;
        try {
            // A plain insert with no delete beforehand, so any existing mapping for the resource
            // stays alongside the new one.
            final String sshKeyMapperInsertQuery = "INSERT INTO AM_SSHKEY_MAPPER VALUES (?,?)";
            sshKeyMapperInsertOrUpdate = AMConnectionPool.getPreparedStatement(sshKeyMapperInsertQuery);
            sshKeyMapperInsertOrUpdate.setLong(1, sshKeyID);
            sshKeyMapperInsertOrUpdate.setLong(2, resourceID);
            AMConnectionPool.executeUpdateStmt(sshKeyMapperInsertOrUpdate);
        } catch (final Exception e) {
            AMLog.debug("SSHKeyHandlerUtil :: sshKeyMapping :: Exception when the sshkey mapping with for resourceId : " + resourceID+ " sshKeyID : "+sshKeyID+" ERROR :" + e.getMessage());
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closePreparedStatement(sshKeyMapperInsertOrUpdate);
        }
    }

	/**
	 * Finds the key id in two steps. First it looks for a script host with this host name linked
	 * to the action. If that gives 0, it looks for a managed resource with the same name linked to
	 * the action through AM_SSHKEY_MAPPER. The key text is then read by id, and 0 gives "".
	 */
	public static String getSSHKeyForActionHost(long actionId, String hostName) {
		long sshKeyID = 0L;		
		String sshKeyIDQuery = "SELECT SSHKEYID FROM AM_SCRIPTHOSTDETAILS WHERE HOSTNAME=? AND ID IN (SELECT HOSTID FROM AM_ACTIONHOST_MAPPER WHERE ACTIONID=?)";  
		sshKeyID = preparedStatementExecute(actionId, hostName, sshKeyIDQuery);
		if(sshKeyID == 0){
			// Both queries bind the host name first and the action id second, matching the fixed
			// binding order in preparedStatementExecute.
			sshKeyIDQuery = "SELECT KEYID FROM AM_SSHKEY_MAPPER WHERE RESOURCEID IN (SELECT AM_ManagedObject.RESOURCEID FROM HostDetails INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME=HostDetails.RESOURCENAME AND AM_ManagedObject.RESOURCENAME IN(?) AND AM_ManagedObject.RESOURCEID IN (SELECT HOSTID FROM AM_ACTIONHOST_MAPPER WHERE ACTIONID=?))";
			sshKeyID = preparedStatementExecute(actionId, hostName, sshKeyIDQuery);			
		}
		return getSSHkeyForID(sshKeyID);
	}
	/*
	 * Run the query with hostName and actionId bound and return the single key id, 0 if none
	 */
	private static long preparedStatementExecute(long actionId, String hostName, String sshKeyIDQuery) {
		long sshkeyID = 0;
		PreparedStatement getSSHKeyID_ps = null;			
		try {
			getSSHKeyID_ps = AMConnectionPool.getPreparedStatement(sshKeyIDQuery);
			getSSHKeyID_ps.setString(1, hostName);
			getSSHKeyID_ps.setLong(2, actionId);			
			// The cast to long needs the value to be a Long. Any other type, such as an Integer,
			// throws a ClassCastException that is caught below, and the method returns 0.
			Object test = DBUtil.getSingleDataFromDB(getSSHKeyID_ps);
			sshkeyID =  test == null ? 0 : (long) test;	
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(getSSHKeyID_ps);
		} 
		return sshkeyID;
	}
   
}
