/*
 * Queues every credential not flagged as coming from OPM for addition on one target server. It
 * joins CREDENTIALMANAGER with CREDENTIALDETAILS and builds a map per row from the ID, name and
 * type, the stored values parsed as a JSON array, and the SSH key looked up by ID. Each map goes
 * to CredentialManagerUtil.addCredentialTasktoSync with the add action.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.adventnet.appmanager.util.SynchScheduledTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.json.JSONArray;

public class AddCrededentialsToMAS implements SynchScheduledTask {
	@Override
	public boolean addScheduledTask(String serverid,int tasktype) {
		ResultSet rs=null;
		PreparedStatement ps=null;
		boolean isCredentialAdded = false;
		try {
			String query="select cm.CREDENTIALID, cm.NAME, cm.TYPE, cd.CREDENTIALVALUES from CREDENTIALMANAGER cm join CREDENTIALDETAILS cd on cm.CREDENTIALID=cd.CREDENTIALID where cm.ISFROMOPM=?";
			ps=AMConnectionPool.getPreparedStatement(query);
			// Binding ISFROMOPM to false leaves out credentials flagged as coming from OPM.
			ps.setBoolean(1, false);
			rs= ps.executeQuery();
			String apiurl="";
			while(rs.next()) {
				// The integer ID is kept as a string for the map and parsed back to a long for the
				// SSH key lookup.
				String credentialID = String.valueOf(rs.getInt("CREDENTIALID"));
				String credentialName = rs.getString("NAME");
				String type = rs.getString("TYPE");
				// A CREDENTIALVALUES string that is not a JSON array throws here and ends the
				// whole run with false.
				JSONArray credentialDetails = new JSONArray(rs.getString("CREDENTIALVALUES"));
				HashMap credentialMapToAdd=new HashMap();
				credentialMapToAdd.put("credentialID", credentialID);
				credentialMapToAdd.put("credentialName", credentialName);
				credentialMapToAdd.put("credentialType", type);
				credentialMapToAdd.put("credentialDetails", credentialDetails);
				credentialMapToAdd.put("credentialDescr", "Test");
				credentialMapToAdd.put("privateKey",SSHKeyHandlerUtil.getSSHkeyFromCredentialManager(Long.parseLong(credentialID)));
				apiurl="/AppManager/xml/credential";
				CredentialManagerUtil.addCredentialTasktoSync(credentialMapToAdd,"add", serverid);
			}
			isCredentialAdded=true;
		}catch(Exception e) {
			e.printStackTrace();
			return isCredentialAdded;
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isCredentialAdded;
	}
}
