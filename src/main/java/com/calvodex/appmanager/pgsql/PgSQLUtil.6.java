package com.calvodex.appmanager.pgsql;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PgSQLUtil {
    public boolean isKingbaseDBMonitor = false;

    public void getReplicationSlaveDetails(StringBuilder postgresData, Statement stmt, long resourceid, Float version, boolean standByStatus, Map<String, long[]> childReplicationMoDisplayNames, boolean failOverDetected) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        String nodeRole = null;
        try {
            String ignoreSlaveSpecificApplication = DBUtil.getGlobalConfigValue("am.pgsql.slave.ignorespecific.application") ;
            // Before 9.2 nothing is appended, not even the table markers.
            if (version >= 9.2F) {
                postgresData.append("<--table Replication starts-->\n");
                postgresData.append("pid\t|appName\t|clientAddress\t|clientport\t|state\t|sync_state\t|sending_lag\t|receiving_lag\t|replaying_lag\t|total_lag\t|replication_byte_lag\n");
                try {
                    // The role tells a cascading standby, which is in recovery but has its own
                    // senders, apart from a leaf standby. It decides which view is queried below.
                    // A failure leaves nodeRole null, which is handled as a plain STANDBY.
                    rs1 = stmt.executeQuery("SELECT CASE WHEN NOT pg_is_in_recovery() THEN 'PRIMARY' WHEN pg_is_in_recovery() AND EXISTS (SELECT 1 FROM pg_stat_replication) THEN 'STANDBY_LEADER' ELSE 'STANDBY' END AS node_role;");
                    if (rs1.next()) {
                        nodeRole = rs1.getString(1);
                    }
                } catch (Exception e) {
                    AMLog.debug("[PgSQLUtil getReplicationSlaveDetails] : Some Problem in getting node role for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
                } finally {
                    try {
                        if (rs1 != null) {
                            rs1.close();
                        }
                    } catch (Exception e) {
                        AMLog.debug("[PgSQLUtil getReplicationSlaveDetails] : Unable to close ResultSet for :" + resourceid + " with error message " + e.getMessage());
                    }
                }
                AMLog.debug("[PgSQLUtil getReplicationSlaveDetails] : Debug Print: version value = " + version + ", nodeRole = " + nodeRole + " for resourceid =" + resourceid);
                // The 9.x servers expose the xlog_location function names. Kingbase uses the
                // wal_lsn names even in this version range, which is why the isKingbaseDBMonitor
                // check picks that query.
                if (version >= 9.2F && version <= 9.6F) {
                    if (!standByStatus) {
                            if(isKingbaseDBMonitor)
                        rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_wal_lsn_diff(pg_current_wal_lsn(),sent_lsn) / 1024)::bigint as sending_lag, (pg_wal_lsn_diff(sent_lsn,flush_lsn) / 1024)::bigint as receiving_lag, (pg_wal_lsn_diff(flush_lsn,replay_lsn) / 1024)::bigint as replaying_lag, (pg_wal_lsn_diff(pg_current_wal_lsn(),replay_lsn) / 1024 )::bigint as total_lag, (pg_wal_lsn_diff(pg_stat_replication.sent_lsn, pg_stat_replication.replay_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication");
                            else
                                rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_xlog_location_diff(pg_current_xlog_location(),sent_location) / 1024)::bigint as sending_lag, (pg_xlog_location_diff(sent_location,flush_location) / 1024)::bigint as receiving_lag, (pg_xlog_location_diff(flush_location,replay_location) / 1024)::bigint as replaying_lag, (pg_xlog_location_diff(pg_current_xlog_location(),replay_location)/ 1024)::bigint as total_lag, (pg_xlog_location_diff(pg_stat_replication.sent_location, pg_stat_replication.replay_location) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication");
                    } else {
                        // A cascading standby has no current write position, so lag is measured
                        // from the last replayed location instead.
                        if (nodeRole != null && "STANDBY_LEADER".equals(nodeRole)) {
                            rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_xlog_location_diff(pg_last_xlog_replay_location(), sent_location) / 1024)::bigint as sending_lag, (pg_xlog_location_diff(sent_location, flush_location) / 1024)::bigint as receiving_lag, (pg_xlog_location_diff(flush_location, replay_location) / 1024)::bigint as replaying_lag, (pg_xlog_location_diff(pg_last_xlog_replay_location(), replay_location) / 1024)::bigint as total_lag, (pg_xlog_location_diff(pg_stat_replication.sent_location, pg_stat_replication.replay_location) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication ORDER BY total_lag DESC NULLS LAST");
                        } else {
                            // This query uses the wal_lsn names and received_lsn on a 9.2–9.6
                            // server.
                            rs = stmt.executeQuery("SELECT pid, status, conninfo,(pg_wal_lsn_diff(pg_stat_wal_receiver.received_lsn, pg_stat_wal_receiver.latest_end_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_wal_receiver;");
                        }
                    }
                }else if (!standByStatus) {
                    rs = stmt.executeQuery("SELECT pid, application_name, client_addr, client_port, state, sync_state, (pg_wal_lsn_diff(pg_current_wal_lsn(),sent_lsn) / 1024)::bigint as sending_lag, (pg_wal_lsn_diff(sent_lsn,flush_lsn) / 1024)::bigint as receiving_lag, (pg_wal_lsn_diff(flush_lsn,replay_lsn) / 1024)::bigint as replaying_lag, (pg_wal_lsn_diff(pg_current_wal_lsn(),replay_lsn) / 1024 )::bigint as total_lag, (pg_wal_lsn_diff(pg_stat_replication.sent_lsn, pg_stat_replication.replay_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_replication");
                } else {
                    if (nodeRole != null && "STANDBY_LEADER".equals(nodeRole)) {
                        rs = stmt.executeQuery("SELECT sr.pid, sr.application_name, sr.client_addr, sr.client_port, sr.state, sr.sync_state, (pg_wal_lsn_diff(pg_last_wal_replay_lsn(), sr.sent_lsn) / 1024)::bigint AS sending_lag, (pg_wal_lsn_diff(sr.sent_lsn, sr.flush_lsn) / 1024)::bigint AS receiving_lag, (pg_wal_lsn_diff(sr.flush_lsn, sr.replay_lsn) / 1024)::bigint AS replaying_lag, (pg_wal_lsn_diff(pg_last_wal_replay_lsn(), sr.replay_lsn) / 1024)::bigint AS total_lag, (pg_wal_lsn_diff(sr.sent_lsn, sr.replay_lsn) / 1024)::bigint AS replication_byte_lag FROM pg_stat_replication sr ORDER BY total_lag DESC NULLS LAST");
                    } else if (version >= 13.0F) {
                        rs = stmt.executeQuery("SELECT pid, status, conninfo,(pg_wal_lsn_diff(pg_stat_wal_receiver.flushed_lsn, pg_stat_wal_receiver.latest_end_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_wal_receiver;");
                    } else {
                        rs = stmt.executeQuery("SELECT pid, status, conninfo,(pg_wal_lsn_diff(pg_stat_wal_receiver.received_lsn, pg_stat_wal_receiver.latest_end_lsn) / 1024)::bigint as replication_byte_lag FROM pg_stat_wal_receiver;");
                    }
                }

                // Plain standbys (not cascading to further standbys) read pg_stat_wal_receiver, so
                // each row describes the upstream this node streams from, not a downstream client.
                // Column 3 is conninfo and column 4 is replication_byte_lag, which is why the row
                // layout below differs from the else branch.
                if (standByStatus && (nodeRole == null || !"STANDBY_LEADER".equals(nodeRole))) {
                    Set<String> liveDisplayNames = new HashSet<>();
                    ArrayList<Long> toEnableRows = new ArrayList<>();
                    boolean newMasterObserved = false;
                    Set<String> staleDisplayNames = new HashSet<>(childReplicationMoDisplayNames.keySet());
                    while (rs.next()) {
                        if (rs.getString(3) != null) {
                            HashMap<String, String> slaveDetails = new HashMap<String, String>();
                            String connInfo = rs.getString(3);
                            // conninfo is split on single spaces and then on '=', so a value that
                            // contains a space or '=' is cut short; a token without '=' leaves
                            // only keyValue[0] and matches none of the keys below.
                            String[] connectionInfo = connInfo.split(" ");
                            for (String details : connectionInfo) {
                                String[] keyValue = details.split("=");
                                if ("fallback_application_name".equals(keyValue[0])) { //NO I18N
                                    slaveDetails.put("appName", keyValue[1]); //NO I18N
                                } else if ("host".equals(keyValue[0])) { //NO I18N
                                    slaveDetails.put("hostName", keyValue[1]); //NO I18N
                                } else if ("port".equals(keyValue[0])) { //NO I18N
                                    slaveDetails.put("port", keyValue[1]); //NO I18N
                                }
                            }
                            String currentDisplayName = slaveDetails.get("hostName");
                            if (currentDisplayName != null) {
                                liveDisplayNames.add(currentDisplayName);
                                // A new master counts as observed only when the known map is
                                // non-empty and this host is missing from it. On the first poll,
                                // with an empty map, nothing can count as new.
                                if (!childReplicationMoDisplayNames.isEmpty() && !childReplicationMoDisplayNames.containsKey(currentDisplayName)) {
                                    newMasterObserved = true;
                                }
                            }
                            // The ignore filter runs after the host is added to liveDisplayNames,
                            // so an ignored application still counts as live for the disable
                            // decision below. It is never removed from staleDisplayNames and is
                            // not written out.
                            if (!isKingbaseDBMonitor && !ignoreSlaveSpecificApplication.equals("") && slaveDetails.get("appName") != null && slaveDetails.get("appName").toLowerCase().contains(ignoreSlaveSpecificApplication.toLowerCase())) { //NO I18N
                                continue;
                            }
                            long[] moInfo = childReplicationMoDisplayNames.get(currentDisplayName);
                            // moInfo[0] is the child resource id and moInfo[1] is a status; a
                            // value of 5 marks a row that is re-enabled once its host shows up
                            // again in live data.
                            if (moInfo != null && moInfo[1] == 5) {
                                toEnableRows.add(moInfo[0]);
                            }
                            staleDisplayNames.remove(currentDisplayName);
                            postgresData.append(rs.getInt(1) + "\t|");//Pid
                            postgresData.append(slaveDetails.get("appName") + "\t|"); //NO I18N
                            postgresData.append(slaveDetails.get("hostName") + "\t|"); //NO I18N
                            postgresData.append(slaveDetails.get("port") + "\t|"); //NO I18N
                            postgresData.append(rs.getString(2) + "\t|"); //status
                            // On a standby the sender-side columns do not exist, so fixed
                            // placeholders keep the row at the same 11 columns as the header.
                            postgresData.append("-\t|");
                            postgresData.append("0\t|");
                            postgresData.append("0\t|");
                            postgresData.append("0\t|");
                            postgresData.append("0\t|");
                            // Column 4 of the wal_receiver query is replication_byte_lag, in KB
                            // because of the "/ 1024" in the SQL.
                            postgresData.append(rs.getInt(4) + "\n"); //replication_byte_lag
                        }
                    }
                    if (!toEnableRows.isEmpty()) {
                        DBUtil.enableRows(resourceid, "PostgreSQL", "Replication", toEnableRows);
                    }
                    boolean enabledMasterMissingInLiveData = false;
                    for (Map.Entry<String, long[]> entry : childReplicationMoDisplayNames.entrySet()) {
                        // Only entries not in status 5 and absent from live data set the flag,
                        // which means a previously active upstream has disappeared.
                        if (entry.getValue()[1] == 5 || liveDisplayNames.contains(entry.getKey())) {
                            continue;
                        }
                        enabledMasterMissingInLiveData = true;
                    }
                    // Rows are disabled only when both the known and live sets are non-empty and a
                    // change is evidenced. An empty receiver result, for example while
                    // reconnecting, therefore never disables every child.
                    if (!childReplicationMoDisplayNames.isEmpty() && !liveDisplayNames.isEmpty()
                            && (failOverDetected || newMasterObserved || enabledMasterMissingInLiveData)) {
                        ArrayList<Long> staleResIds = new ArrayList<>();
                        for (String dn : staleDisplayNames) {
                            // staleDisplayNames was copied from this map's keys, so get(dn) cannot
                            // return null here.
                            staleResIds.add(childReplicationMoDisplayNames.get(dn)[0]);
                        }
                        if (!staleResIds.isEmpty()) {
                            DBUtil.disableRows(resourceid, "PostgreSQL", "Replication", staleResIds);
                        }
                    }
                } else {
                    Set<String> liveDisplayNames = new HashSet<>();
                    ArrayList<Long> toEnableRows = new ArrayList<>();
                    Set<String> staleDisplayNames = new HashSet<>(childReplicationMoDisplayNames.keySet());
                    while (rs.next()) {
                        // This branch covers primaries and STANDBY_LEADER nodes reading
                        // pg_stat_replication, where column 2 is application_name and column 3 is
                        // client_addr. A null client_addr skips the row. The ignore filter applies
                        // to the application name unless Kingbase is monitored or the setting is
                        // empty.
                        if (rs.getString(3) != null && (isKingbaseDBMonitor || ignoreSlaveSpecificApplication.equals("") || rs.getString(2) == null || !rs.getString(2).toLowerCase().contains(ignoreSlaveSpecificApplication.toLowerCase()))) { //NO I18N
                            String currentDisplayName = rs.getString(3);
                            // Live names are gathered only during failover, so outside failover
                            // this set stays empty.
                            if (failOverDetected && currentDisplayName != null) {
                                liveDisplayNames.add(currentDisplayName);
                            }
                            long[] moInfo = childReplicationMoDisplayNames.get(currentDisplayName);
                            if (moInfo != null && moInfo[1] == 5) {
                                toEnableRows.add(moInfo[0]);
                            }
                            staleDisplayNames.remove(currentDisplayName);
                            postgresData.append(rs.getInt(1) + "\t|");
                            postgresData.append(rs.getString(2) + "\t|");
                            postgresData.append(rs.getString(3) + "\t|");
                            postgresData.append(rs.getInt(4) + "\t|");

                            postgresData.append(rs.getString(5) + "\t|");
                            postgresData.append(rs.getString(6) + "\t|");

                            postgresData.append(rs.getInt(7) + "\t|");
                            postgresData.append(rs.getInt(8) + "\t|");
                            postgresData.append(rs.getInt(9) + "\t|");

                            postgresData.append(rs.getInt(10) + "\t|");
                            // Lag columns are KB cast to bigint but read with getInt, so a lag
                            // above Integer.MAX_VALUE KB would not fit.
                            postgresData.append(rs.getInt(11) + "\n");
                        }
                    }
                    if (!toEnableRows.isEmpty()) {
                        DBUtil.enableRows(resourceid, "PostgreSQL", "Replication", toEnableRows);
                    }
                    // On a primary, children missing from pg_stat_replication are disabled only
                    // when failOverDetected is true. Otherwise a temporarily disconnected standby
                    // keeps its row.
                    if (failOverDetected && !staleDisplayNames.isEmpty()) {
                        ArrayList<Long> staleResIds = new ArrayList<>();
                        for (String dn : staleDisplayNames) {
                            staleResIds.add(childReplicationMoDisplayNames.get(dn)[0]);
                        }
                        DBUtil.disableRows(resourceid, "PostgreSQL", "Replication", staleResIds);
                    }
                }
                postgresData.append("<--table Replication ends-->\n");
            }
        } catch (Exception e) {
            // The end marker is also written on failure, so the start marker appended earlier is
            // always closed. If the failure happens after line 178, the end marker appears twice.
            postgresData.append("<--table Replication ends-->\n");
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getReplicationDetails] : Some Problem in collecting replication details for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getReplicationSlotDetails(StringBuilder postgresData, Statement stmt, long resourceid, Float version) {
        ResultSet rs = null;
        try {
            // pg_replication_slots with confirmed_flush_lsn is queried only from 9.6; below that
            // no slot table is emitted.
            if (version >= 9.6) {
                postgresData.append("<--table ReplicationSlots starts-->\n");
                postgresData.append("slotName\t|slot_type\t|active\t|restart_lsn\t|confirmed_flush_lsn\n");
                rs = stmt.executeQuery("select slot_name, slot_type, active, restart_lsn, confirmed_flush_lsn from pg_replication_slots");
                while (rs.next()) {
                    postgresData.append(rs.getString(1) + "\t|");//slot_name
                    postgresData.append(rs.getString(2) + "\t|");//slot_type
                    // active is read as a string, and "t" is how a boolean true comes back as text
                    // here; anything else, including null, is shown as NO.
                    if ("t".equalsIgnoreCase(rs.getString(3))) {
                        postgresData.append("YES\t|");          //active
                    } else {
                        postgresData.append("NO\t|");
                    }
                    postgresData.append(rs.getString(4) + "\t|");//restart_lsn
                    postgresData.append(rs.getString(5) + "\n"); //confirmed_flush_lsn
                }
                postgresData.append("<--table ReplicationSlots ends-->\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getReplicationSlotDetails] : Some Problem in collecting replication slot details for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the query fails or gives no row; callers comparing versions must handle
     * that case.
     */
    public String getVersion(Statement stmt, long resourceid) {
        String version = null;
        ResultSet rs = null;

        try {
            rs = stmt.executeQuery("SHOW server_version");
            if (rs.next()) {
                version = rs.getString(1).trim();
                // Percona builds append distribution text after the version number, so only the
                // first space-separated token is kept, for example "16.2".
                if (version.indexOf("Percona Distribution") != -1) {
                    String[] parts = version.split(" ", 2);
                    version = parts[0].trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getVersion] : Some Problem in collecting version of Postgres ResourceID :" + resourceid);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Every setting is written as key=value, with an empty value when no row comes back. A failure
     * stops the sequence, so later keys are missing entirely rather than empty.
     */
    public void getConfigurationDetails(StringBuilder postgresData, Statement stmt, long resourceid) {
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery("show config_file");
            if (rs.next()) {
                postgresData.append("configFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("configFile=" + "\n");
            }
            // Each result set is closed before the Statement is reused, and the finally block
            // closes only the last one.
            rs.close();

            rs = stmt.executeQuery("show data_directory");
            if (rs.next()) {
                postgresData.append("dataDirectory=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("dataDirectory=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("show external_pid_file");
            if (rs.next()) {
                postgresData.append("externalPIDFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("externalPIDFile=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("show hba_file");
            if (rs.next()) {
                postgresData.append("hbaFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("hbaFile=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("show ident_file");
            if (rs.next()) {
                postgresData.append("identFile=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("identFile=" + "\n");
            }
            rs.close();

            rs = stmt.executeQuery("SELECT setting FROM pg_settings WHERE name = 'max_connections';");
            if (rs.next()) {
                postgresData.append("maxConnection=" + rs.getString(1) + "\n");
            } else {
                postgresData.append("maxConnection=" + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[PgSQLUtil getConfigurationDetails] : Some Problem in collecting configuration details for Postgres ResourceID :" + resourceid + " with error message " + e.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
