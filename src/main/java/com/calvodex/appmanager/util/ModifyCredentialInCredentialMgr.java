package com.calvodex.appmanager.util;

import java.sql.PreparedStatement;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialTypeDetails;

/**
 * Brings the credentials saved in the Credential Manager up to the current form of their type:
 * each row (field) that the type's form has and a saved credential lacks is added to it with the
 * form's default, so credentials saved by an older version offer every field.
 */
public class ModifyCredentialInCredentialMgr {

	public void modifyRequiredFields(String credentialType) {
		JSONArray form = getForm(credentialType);
		// Only SSH, TELNET, WMI, "SNMP v1v2" and "SNMP v3" have a form. Any other type changes
		// nothing.
		if (form == null) {
			AMLog.debug("ModifyCredentialInCredentialMgr :: modifyRequiredFields :: no form for type " + credentialType);
			return;
		}
		JSONArray credentials = CredentialManagerUtil.getInstance().getCredentialsOfType(credentialType);
		for (int i = 0; i < credentials.length(); i++) {
			JSONObject credential = credentials.getJSONObject(i);
			long credentialId = credential.getLong("credID");
			String values = credential.optString("credValues", null);
			// A credential with no stored values is left alone.
			if (values == null || values.isEmpty()) {
				continue;
			}
			try {
				JSONArray rows = new JSONArray(values);
				Set<String> present = new HashSet<String>();
				for (int r = 0; r < rows.length(); r++) {
					// Rows are matched by rowName. A row without one counts as "".
					present.add(rows.getJSONObject(r).optString("rowName"));
				}
				int added = 0;
				for (int f = 0; f < form.length(); f++) {
					JSONObject formRow = form.getJSONObject(f);
					String rowName = formRow.optString("rowName");
					// Missing rows are appended at the end with the form's defaults. Existing rows
					// and their values are never changed, and form rows without a name are
					// skipped.
					if (!rowName.isEmpty() && !present.contains(rowName)) {
						// A fresh copy, so the form's row object is not shared with the
						// credential's rows.
						rows.put(new JSONObject(formRow.toString()));
						added++;
					}
				}
				// Writes only when something was added, so a second run over the same data adds 0
				// and writes nothing.
				if (added > 0) {
					update(credentialId, rows.toString());
					AMLog.debug("ModifyCredentialInCredentialMgr :: modifyRequiredFields :: " + credentialType + " credential " + credentialId
							+ " :: " + added + " fields added");
				}
			} catch (Exception e) {
				// A bad credential (unparsable values or a failed update) is logged and the loop
				// moves on to the next one.
				AMLog.debug("ModifyCredentialInCredentialMgr :: modifyRequiredFields :: credential " + credentialId + " :: " + e.getMessage());
			}
		}
	}

	/** The current form (rows with their defaults) of the credential type. */
	private JSONArray getForm(String credentialType) {
		CredentialTypeDetails typeDetails = new CredentialTypeDetails();
		if ("SSH".equals(credentialType)) {
			return typeDetails.getSSHEntryAsJSONArray();
		} else if ("TELNET".equals(credentialType)) {
			return typeDetails.getTelnetEntryAsJSONArray();
		} else if ("WMI".equals(credentialType)) {
			return typeDetails.getWMIEntryAsJSONArray();
		} else if ("SNMP v1v2".equals(credentialType)) {
			return typeDetails.getSNMPv1v2EntryAsJSONArray();
		} else if ("SNMP v3".equals(credentialType)) {
			return typeDetails.getSNMPv3EntryAsJSONArray();
		}
		return null;
	}

	private void update(long credentialId, String credentialValues) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?");
			ps.setString(1, credentialValues);
			ps.setLong(2, credentialId);
			ps.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
