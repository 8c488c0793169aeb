package com.me.apm.core.prometheus.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.core.prometheus.PrometheusDownAction;
import com.me.apm.core.prometheus.PrometheusErrorCode;
import com.me.apm.core.prometheus.PrometheusException;
import com.me.apm.core.prometheus.discovery.PrometheusDiscoveryType;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusAPIParams;
import com.me.apm.core.prometheus.model.PrometheusSSHParams;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The Prometheus server integrations, stored in AM_PROMETHEUS_DETAILS (one row per server; DISCOVER_OPTION and
 * MO_DOWN_ACTION hold the codes of PrometheusDiscoveryType and PrometheusDownAction; passwords, token and passphrase
 * stored encoded) with the monitor types chosen for each in AM_PROMETHEUS_SELECTED_MONITORTYPES. Failures throw
 * PrometheusException, as in PrometheusMonitorDAO.
 */
public class PrometheusDAO {

	/**
	 * The decoded secrets are aliased back to their own column names, so toPrometheus reads every
	 * column by name and the order here does not matter.
	 */
	private static final String COLUMNS = "ID, MASID, DISPLAYNAME, DC_MODE, POLLINTERVAL, PROTOCOL, HOST, PORT, URL, AUTH_ENABLED, AUTH_MODE, USERNAME, " //NO I18N
			+ DBQueryUtil.decodeBytes("PASSWORD") + " as PASSWORD, " + DBQueryUtil.decodeBytes("SA_TOKEN") + " as SA_TOKEN, AUTH_PAYLOAD, " //NO I18N
			+ "SSH_HOST, SSH_PORT, SSH_USERNAME, " + DBQueryUtil.decodeBytes("SSH_PASSWORD") + " as SSH_PASSWORD, PUBLICKEY_AUTH, PRIVATE_KEY, " //NO I18N
			+ DBQueryUtil.decodeBytes("PASSPHRASE") + " as PASSPHRASE, PROMPT, SSH_TIMEOUT, FILTER, DISCOVER_OPTION, MO_DOWN_ACTION, CUSTOM_LABEL, LAST_DC"; //NO I18N

	public List<Prometheus> getAllPrometheus() {
		// Each returned server then costs one more query for its selected types.
		return getPrometheusList("SELECT " + COLUMNS + " FROM AM_PROMETHEUS_DETAILS ORDER BY ID", null, "getAllPrometheus"); //NO I18N
	}

	/** The server with this id, or null when there is none. */
	public Prometheus getPrometheus(long prometheusId) {
		List<Prometheus> list = getPrometheusList("SELECT " + COLUMNS + " FROM AM_PROMETHEUS_DETAILS WHERE ID = ?", prometheusId, "getPrometheus"); //NO I18N
		// ID lookup, so at most one row is expected; the first is taken.
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Prometheus> getPrometheusList(String query, Long id, String methodName) {
		List<Prometheus> list = new ArrayList<Prometheus>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			// Null means the query has no placeholder, as in getAllPrometheus; otherwise the id
			// fills placeholder 1.
			if (id != null) {
				ps.setLong(1, id);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				list.add(toPrometheus(rs));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// prometheusId is null in the error info when listing all servers.
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_FETCH_ERROR.setInfo("methodName", methodName).setInfo("prometheusId", id), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Run after the result set and statement are closed, so only one statement is open at a
		// time. A failure here throws even though the rows were read.
		for (Prometheus prometheus : list) {
			prometheus.setSelectedTypes(getSelectedTypes(prometheus.getPrometheusId()));
		}
		return list;
	}

	/**
	 * Decoding already happened in the query; here the bytes only become UTF-8 text, and a null
	 * column stays null.
	 */
	private static String decoded(ResultSet rs, String column) throws Exception {
		byte[] bytes = rs.getBytes(column);
		return bytes == null ? null : new String(bytes, "UTF-8"); //NO I18N
	}

	private static Prometheus toPrometheus(ResultSet rs) throws Exception {
		Prometheus prometheus = new Prometheus();
		prometheus.setPrometheusId(rs.getLong("ID"));
		prometheus.setMasId(rs.getInt("MASID"));
		prometheus.setDisplayName(rs.getString("DISPLAYNAME"));
		prometheus.setDcMode(rs.getString("DC_MODE"));
		prometheus.setPollInterval(rs.getLong("POLLINTERVAL"));
		PrometheusAPIParams api = new PrometheusAPIParams();
		api.setProtocol(rs.getString("PROTOCOL"));
		api.setHost(rs.getString("HOST"));
		api.setPort(rs.getInt("PORT"));
		api.setUrl(rs.getString("URL"));
		api.setAuthEnabled(rs.getBoolean("AUTH_ENABLED"));
		api.setAuthMode(rs.getString("AUTH_MODE"));
		api.setUserName(rs.getString("USERNAME"));
		api.setPassword(decoded(rs, "PASSWORD"));
		api.setSaToken(decoded(rs, "SA_TOKEN"));
		api.setAuthPayload(rs.getString("AUTH_PAYLOAD"));
		prometheus.setApiParams(api);
		// SSH params are built only when SSH_HOST is not null; an empty host still builds them.
		// bindDetails writes a null host when there are none, so the two sides round-trip.
		if (rs.getString("SSH_HOST") != null) {
			PrometheusSSHParams ssh = new PrometheusSSHParams();
			ssh.setSshHost(rs.getString("SSH_HOST"));
			ssh.setSshPort(rs.getInt("SSH_PORT"));
			ssh.setSshUsername(rs.getString("SSH_USERNAME"));
			ssh.setSshPassword(decoded(rs, "SSH_PASSWORD"));
			ssh.setPublicKeyAuth(rs.getBoolean("PUBLICKEY_AUTH"));
			ssh.setPrivateKey(rs.getString("PRIVATE_KEY"));
			ssh.setPassphrase(decoded(rs, "PASSPHRASE"));
			ssh.setPrompt(rs.getString("PROMPT"));
			ssh.setSshConnectionTimeout(rs.getInt("SSH_TIMEOUT"));
			prometheus.setSshParams(ssh);
		}
		prometheus.setFilter(rs.getString("FILTER"));
		// A code that get returns null for leaves the type name null rather than failing the read.
		PrometheusDiscoveryType discoveryType = PrometheusDiscoveryType.get(rs.getInt("DISCOVER_OPTION"));
		prometheus.setDiscoveryType(discoveryType == null ? null : discoveryType.name());
		PrometheusDownAction downAction = PrometheusDownAction.get(rs.getInt("MO_DOWN_ACTION"));
		prometheus.setMonitorDownAction(downAction == null ? null : downAction.name());
		// An empty CUSTOM_LABEL counts as no label, and the setter is not called.
		if (rs.getString("CUSTOM_LABEL") != null && rs.getString("CUSTOM_LABEL").length() > 0) {
			prometheus.setCustomLabel(rs.getString("CUSTOM_LABEL"));
		}
		prometheus.setLastDc(rs.getLong("LAST_DC"));
		return prometheus;
	}

	private List<String> getSelectedTypes(long prometheusId) {
		List<String> types = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// No ORDER BY, so the types come back in whatever order the database returns them.
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPENAME FROM AM_PROMETHEUS_SELECTED_MONITORTYPES WHERE PROM_ID = ?"); //NO I18N
			ps.setLong(1, prometheusId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				types.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_FETCH_ERROR.setInfo("methodName", "getSelectedTypes").setInfo("prometheusId", prometheusId), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return types;
	}

	/** The display name of the server of this id on the managed server masId, or null. */
	public String getPrometheusDisplayName(long prometheusId, long masId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Also matched on masId, so the same id on another managed server gives null.
			ps = AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME FROM AM_PROMETHEUS_DETAILS WHERE ID = ? AND MASID = ?"); //NO I18N
			ps.setLong(1, prometheusId);
			ps.setLong(2, masId);
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_FETCH_ERROR.setInfo("methodName", "getPrometheusDisplayName").setInfo("prometheusId", prometheusId), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** The id of the server at host, port and url, or -1. */
	public long getPrometheusIntegrationID(String host, int port, String url) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Exact match on all three; under SQL "=" a null host or url matches no row.
			ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_PROMETHEUS_DETAILS WHERE HOST = ? AND PORT = ? AND URL = ?"); //NO I18N
			ps.setString(1, host);
			ps.setInt(2, port);
			ps.setString(3, url);
			rs = AMConnectionPool.executeQuery(ps);
			// -1 means none. With several matches, the first row's id is returned.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_FETCH_ERROR.setInfo("methodName", "getPrometheusIntegrationID").setInfo("host", host), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public boolean isPromServerAlreadyAdded(String host, int port, String url) {
		return getPrometheusIntegrationID(host, port, url) != -1;
	}

	/** Whether a server other than prometheusId already uses host, port and url. */
	public boolean isPromServerAlreadyAdded(String host, int port, String url, long prometheusId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// "ID <> ?" leaves out the server being edited, so it can keep its own host, port and
			// url.
			ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_PROMETHEUS_DETAILS WHERE HOST = ? AND PORT = ? AND URL = ? AND ID <> ?"); //NO I18N
			ps.setString(1, host);
			ps.setInt(2, port);
			ps.setString(3, url);
			ps.setLong(4, prometheusId);
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next();
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_FETCH_ERROR.setInfo("methodName", "isPromServerAlreadyAdded").setInfo("host", host), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** Deletes the server and its selected types; true when a row was deleted. */
	public boolean deletePrometheus(long prometheusId) {
		PreparedStatement ps = null;
		try {
			// The selected types go first so that no type row outlives its server. A missing
			// server still runs this delete and then returns false.
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PROMETHEUS_SELECTED_MONITORTYPES WHERE PROM_ID = ?"); //NO I18N
			ps.setLong(1, prometheusId);
			ps.executeUpdate();
			// Closed before ps is reused; the finally block closes the second statement.
			AMConnectionPool.closeResultSetandPrepStmt(null, ps);
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PROMETHEUS_DETAILS WHERE ID = ?"); //NO I18N
			ps.setLong(1, prometheusId);
			return ps.executeUpdate() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_DELETE_ERROR.setInfo("methodName", "deletePrometheus").setInfo("prometheusId", prometheusId), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(null, ps);
		}
	}

	/** Stores a new server under the next free id (set on the object, which is returned). */
	public synchronized Prometheus savePrometheus(Prometheus prometheus) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT MAX(ID) FROM AM_PROMETHEUS_DETAILS"); //NO I18N
			rs = AMConnectionPool.executeQuery(ps);
			long id = rs.next() ? rs.getLong(1) + 1 : 1;
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			// Already closed, so the finally block does not close it again.
			rs = null;
			prometheus.setPrometheusId(id);
			// masId 0 means unset and takes this server's managed server index.
			if (prometheus.getMasId() == 0) {
				prometheus.setMasId(EnterpriseUtil.getManagedServerIndex());
			}
			// The wrapped placeholder lets the four secret columns be encoded in SQL. They are
			// positions 11, 12, 17 and 20, matching the order of bindDetails.
			String enc = DBQueryUtil.encodetoBytes("?"); //NO I18N
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PROMETHEUS_DETAILS (DISPLAYNAME, DC_MODE, POLLINTERVAL, PROTOCOL, HOST, PORT, URL, AUTH_ENABLED, " //NO I18N
					+ "AUTH_MODE, USERNAME, PASSWORD, SA_TOKEN, AUTH_PAYLOAD, SSH_HOST, SSH_PORT, SSH_USERNAME, SSH_PASSWORD, PUBLICKEY_AUTH, PRIVATE_KEY, " //NO I18N
					+ "PASSPHRASE, PROMPT, SSH_TIMEOUT, FILTER, DISCOVER_OPTION, MO_DOWN_ACTION, CUSTOM_LABEL, LAST_DC, ID, MASID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " //NO I18N
					+ enc + ", " + enc + ", ?, ?, ?, ?, " + enc + ", ?, ?, " + enc + ", ?, ?, ?, ?, ?, ?, ?, ?, ?)"); //NO I18N
			// bindDetails fills 1 to 27, so next is 28 for ID and 29 for MASID.
			int next = bindDetails(ps, prometheus);
			ps.setLong(next, id);
			ps.setInt(next + 1, prometheus.getMasId());
			ps.executeUpdate();
			saveSelectedTypes(prometheus);
			return prometheus;
		} catch (PrometheusException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_CREATE_ERROR.setInfo("methodName", "savePrometheus").setInfo("displayName", prometheus.getDisplayName()), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** Rewrites the stored row (and selected types) of the server; returns the object. */
	public Prometheus updatePrometheus(Prometheus prometheus) {
		PreparedStatement ps = null;
		try {
			String enc = DBQueryUtil.encodetoBytes("?"); //NO I18N
			// MASID is not in the SET list, so an update never changes it; ID takes position 28
			// after the 27 details.
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PROMETHEUS_DETAILS SET DISPLAYNAME = ?, DC_MODE = ?, POLLINTERVAL = ?, PROTOCOL = ?, HOST = ?, PORT = ?, " //NO I18N
					+ "URL = ?, AUTH_ENABLED = ?, AUTH_MODE = ?, USERNAME = ?, PASSWORD = " + enc + ", SA_TOKEN = " + enc + ", AUTH_PAYLOAD = ?, SSH_HOST = ?, SSH_PORT = ?, " //NO I18N
					+ "SSH_USERNAME = ?, SSH_PASSWORD = " + enc + ", PUBLICKEY_AUTH = ?, PRIVATE_KEY = ?, PASSPHRASE = " + enc + ", PROMPT = ?, SSH_TIMEOUT = ?, FILTER = ?, " //NO I18N
					+ "DISCOVER_OPTION = ?, MO_DOWN_ACTION = ?, CUSTOM_LABEL = ?, LAST_DC = ? WHERE ID = ?"); //NO I18N
			int next = bindDetails(ps, prometheus);
			ps.setLong(next, prometheus.getPrometheusId());
			ps.executeUpdate();
			// Replaces all type rows of the id, written with the object's masId.
			saveSelectedTypes(prometheus);
			return prometheus;
		} catch (PrometheusException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_UPDATE_ERROR.setInfo("methodName", "updatePrometheus").setInfo("prometheusId", prometheus.getPrometheusId()), e); //NO I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(null, ps);
		}
	}

	/** Binds the 27 detail columns in the order of the insert and update statements; returns the next index. */
	private static int bindDetails(PreparedStatement ps, Prometheus prometheus) throws Exception {
		// Missing API params bind whatever a new PrometheusAPIParams holds.
		PrometheusAPIParams api = prometheus.getApiParams() != null ? prometheus.getApiParams() : new PrometheusAPIParams();
		PrometheusSSHParams ssh = prometheus.getSshParams();
		int i = 1;
		ps.setString(i++, prometheus.getDisplayName());
		ps.setString(i++, prometheus.getDcMode());
		ps.setLong(i++, prometheus.getPollInterval());
		ps.setString(i++, api.getProtocol());
		ps.setString(i++, api.getHost());
		ps.setInt(i++, api.getPort());
		ps.setString(i++, api.getUrl());
		ps.setBoolean(i++, api.isAuthEnabled());
		ps.setString(i++, api.getAuthMode());
		ps.setString(i++, api.getUserName());
		ps.setString(i++, api.getPassword());
		ps.setString(i++, api.getSaToken());
		ps.setString(i++, api.getAuthPayload());
		// Without SSH, strings bind null, numbers 0 and PUBLICKEY_AUTH false.
		ps.setString(i++, ssh == null ? null : ssh.getSshHost());
		ps.setInt(i++, ssh == null ? 0 : ssh.getSshPort());
		ps.setString(i++, ssh == null ? null : ssh.getSshUsername());
		ps.setString(i++, ssh == null ? null : ssh.getSshPassword());
		ps.setBoolean(i++, ssh != null && ssh.isPublicKeyAuth());
		ps.setString(i++, ssh == null ? null : ssh.getPrivateKey());
		ps.setString(i++, ssh == null ? null : ssh.getPassphrase());
		ps.setString(i++, ssh == null ? null : ssh.getPrompt());
		ps.setInt(i++, ssh == null ? 0 : ssh.getSshConnectionTimeout());
		ps.setString(i++, prometheus.getFilter());
		// A null discovery type is stored as PAUSE_DISCOVERY and a null down action as
		// DOWN_MONITOR.
		ps.setInt(i++, prometheus.getDiscoveryType() == null ? PrometheusDiscoveryType.PAUSE_DISCOVERY.getValue() : PrometheusDiscoveryType.getValue(prometheus.getDiscoveryType()));
		ps.setInt(i++, prometheus.getMonitorDownAction() == null ? PrometheusDownAction.DOWN_MONITOR.getValue() : PrometheusDownAction.getValue(prometheus.getMonitorDownAction()));
		// Written from getConfiguredCustomLabel, while toPrometheus fills setCustomLabel, and only
		// for a non-empty column.
		ps.setString(i++, prometheus.getConfiguredCustomLabel());
		ps.setLong(i++, prometheus.getLastDc());
		return i;
	}

	/**
	 * Throws plain exceptions; savePrometheus and updatePrometheus wrap them in their own error
	 * codes.
	 */
	private static void saveSelectedTypes(Prometheus prometheus) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PROMETHEUS_SELECTED_MONITORTYPES WHERE PROM_ID = ?"); //NO I18N
			ps.setLong(1, prometheus.getPrometheusId());
			ps.executeUpdate();
			AMConnectionPool.closeResultSetandPrepStmt(null, ps);
			ps = null;
			// The delete above always runs, so a null or empty list clears every type of the
			// server.
			if (prometheus.getSelectedTypes() == null || prometheus.getSelectedTypes().isEmpty()) {
				return;
			}
			// One statement serves every type; a type listed twice is stored twice.
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PROMETHEUS_SELECTED_MONITORTYPES (PROM_ID, MASID, TYPENAME) VALUES (?, ?, ?)"); //NO I18N
			for (String type : prometheus.getSelectedTypes()) {
				ps.setLong(1, prometheus.getPrometheusId());
				ps.setInt(2, prometheus.getMasId());
				ps.setString(3, type);
				ps.executeUpdate();
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(null, ps);
		}
	}
}
