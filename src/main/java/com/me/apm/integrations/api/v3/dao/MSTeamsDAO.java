package com.me.apm.integrations.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.me.apm.actions.api.v3.model.MSTeamsAction;
import com.me.apm.integrations.api.v3.constants.MSTeamsConstants;
import com.me.apm.integrations.api.v3.model.MSTeamsChannelModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Database access of the Microsoft Teams integration. The integration is a row of
 * AM_INTEGRATEDPRODUCTS (PRODUCT_NAME 'MSTeams') with its details in AM_MSTEAMS_INTEGRATION under
 * the same ID; the channels allowed in PREDEFINED mode are in AM_MSTEAMS_PREDEFINED_CHANNELS, and
 * the Teams actions (type 36) in AM_MSTEAMS_ACTION.
 */
public final class MSTeamsDAO {

    /**
     * toIntegration reads these columns by name, so every integration query starts from this text.
     */
    private static final String INTEGRATION_COLUMNS = "SELECT ID, PROVIDER_ID, TENANT_ID, DISPLAY_NAME, INTEGRATION_MODE FROM AM_MSTEAMS_INTEGRATION"; //No I18N
    /**
     * toChannels reads these four columns by name; any query passed to it must select all of them.
     */
    private static final String CHANNEL_COLUMNS = "SELECT TEAM_ID, TEAM_NAME, CHANNEL_ID, CHANNEL_NAME FROM AM_MSTEAMS_PREDEFINED_CHANNELS"; //No I18N

    private MSTeamsDAO() {
    }

    /** One stored Teams integration. */
    public static class Integration {
        private final long id;
        private final long providerId;
        private final String tenantId;
        private final String displayName;
        private final String integrationMode;

        /**
         * Package-private, so only this DAO builds instances from stored rows.
         */
        Integration(long id, long providerId, String tenantId, String displayName, String integrationMode) {
            this.id = id;
            this.providerId = providerId;
            this.tenantId = tenantId;
            this.displayName = displayName;
            this.integrationMode = integrationMode;
        }

        public long getId() { return id; }
        public long getProviderId() { return providerId; }
        public String getTenantId() { return tenantId; }
        public String getDisplayName() { return displayName; }
        public String getIntegrationMode() { return integrationMode; }
    }

    /**
     * Every integration in ID order; empty when none is stored.
     */
    public static List<Integration> listAll() throws Exception {
        List<Integration> integrations = new ArrayList<Integration>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(INTEGRATION_COLUMNS + " ORDER BY ID"); //No I18N
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                integrations.add(toIntegration(rs));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return integrations;
    }

    /** The integration with this id, or null when none is stored. */
    public static Integration getIntegration(long integrationId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(INTEGRATION_COLUMNS + " WHERE ID=?"); //No I18N
            ps.setLong(1, integrationId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? toIntegration(rs) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The ID of the 'MSTeams' row of AM_INTEGRATEDPRODUCTS, or -1 when there is none. */
    public static long getIntegrationIdByProductName() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // ORDER BY ID makes the lowest ID win when several 'MSTeams' rows exist.
            ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME=? ORDER BY ID"); //No I18N
            ps.setString(1, MSTeamsConstants.PRODUCT_NAME);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getLong("ID") : -1L;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Stores a new integration and returns its ID. */
    public static long insertIntegration(long providerId, String tenantId, String displayName, String integrationMode) throws Exception {
        // The new AM_INTEGRATEDPRODUCTS ID is reused as the AM_MSTEAMS_INTEGRATION key, so both
        // rows share it.
        long integrationId = DBQueryUtil.getIncrementedID("ID", "AM_INTEGRATEDPRODUCTS"); //No I18N
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME) VALUES (?, ?)"); //No I18N
            ps.setLong(1, integrationId);
            ps.setString(2, MSTeamsConstants.PRODUCT_NAME);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // ps was closed in the finally above and is assigned anew here.
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MSTEAMS_INTEGRATION (ID, PROVIDER_ID, TENANT_ID, DISPLAY_NAME, INTEGRATION_MODE) VALUES (?, ?, ?, ?, ?)"); //No I18N
            ps.setLong(1, integrationId);
            ps.setLong(2, providerId);
            ps.setString(3, tenantId);
            ps.setString(4, displayName);
            ps.setString(5, integrationMode);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return integrationId;
    }

    /**
     * Overwrites the provider as well. The overload without providerId keeps it.
     */
    public static void updateIntegration(long integrationId, String displayName, String tenantId, long providerId, String integrationMode) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MSTEAMS_INTEGRATION SET DISPLAY_NAME=?, TENANT_ID=?, PROVIDER_ID=?, INTEGRATION_MODE=? WHERE ID=?"); //No I18N
            ps.setString(1, displayName);
            ps.setString(2, tenantId);
            ps.setLong(3, providerId);
            ps.setString(4, integrationMode);
            ps.setLong(5, integrationId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Updates the integration and keeps its provider. */
    public static void updateIntegration(long integrationId, String displayName, String tenantId, String integrationMode) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MSTEAMS_INTEGRATION SET DISPLAY_NAME=?, TENANT_ID=?, INTEGRATION_MODE=? WHERE ID=?"); //No I18N
            ps.setString(1, displayName);
            ps.setString(2, tenantId);
            ps.setString(3, integrationMode);
            ps.setLong(4, integrationId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Removes the integration's details and its AM_INTEGRATEDPRODUCTS row. */
    public static void deleteIntegration(long integrationId) throws Exception {
        // The details row goes first, then the product row. The PRODUCT_NAME condition keeps an ID
        // belonging to another product's row from being deleted. Predefined channels stay;
        // deleteChannelsForIntegration removes those.
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MSTEAMS_INTEGRATION WHERE ID=?"); //No I18N
            ps.setLong(1, integrationId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_INTEGRATEDPRODUCTS WHERE ID=? AND PRODUCT_NAME=?"); //No I18N
            ps.setLong(1, integrationId);
            ps.setString(2, MSTeamsConstants.PRODUCT_NAME);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Sorted by team name, then channel name; empty when none is stored.
     */
    public static List<MSTeamsChannelModel> getPredefinedChannels(long integrationId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(CHANNEL_COLUMNS + " WHERE INTEGRATION_ID=? ORDER BY TEAM_NAME, CHANNEL_NAME"); //No I18N
            ps.setLong(1, integrationId);
            rs = AMConnectionPool.executeQuery(ps);
            return toChannels(rs);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Channels of one team only, sorted by channel name; empty when none.
     */
    public static List<MSTeamsChannelModel> getPredefinedChannelsForTeam(long integrationId, String teamId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(CHANNEL_COLUMNS + " WHERE INTEGRATION_ID=? AND TEAM_ID=? ORDER BY CHANNEL_NAME"); //No I18N
            ps.setLong(1, integrationId);
            ps.setString(2, teamId);
            rs = AMConnectionPool.executeQuery(ps);
            return toChannels(rs);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * True only when that exact team and channel pair is stored for the integration.
     */
    public static boolean isChannelPredefined(long integrationId, String teamId, String channelId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CHANNEL_ID FROM AM_MSTEAMS_PREDEFINED_CHANNELS WHERE INTEGRATION_ID=? AND TEAM_ID=? AND CHANNEL_ID=?"); //No I18N
            ps.setLong(1, integrationId);
            ps.setString(2, teamId);
            ps.setString(3, channelId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Stores the channels; a team/channel pair given twice is stored once. */
    public static void insertPredefinedChannels(long integrationId, List<MSTeamsChannelModel> channels) throws Exception {
        // A null or empty list stores nothing and prepares no statement.
        if (channels == null || channels.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MSTEAMS_PREDEFINED_CHANNELS (INTEGRATION_ID, TEAM_ID, TEAM_NAME, CHANNEL_ID, CHANNEL_NAME) VALUES (?, ?, ?, ?, ?)"); //No I18N
            // Pairs are told apart by team and channel id joined with "::"; e.g. T1 and C1 give
            // "T1::C1". Only the first of a repeated pair is batched. Pairs already in the table
            // are not checked here.
            Set<String> stored = new HashSet<String>();
            for (MSTeamsChannelModel channel : channels) {
                if (!stored.add(channel.getTeamId() + "::" + channel.getChannelId())) {
                    continue;
                }
                ps.setLong(1, integrationId);
                ps.setString(2, channel.getTeamId());
                ps.setString(3, channel.getTeamName());
                ps.setString(4, channel.getChannelId());
                ps.setString(5, channel.getChannelName());
                ps.addBatch();
            }
            // All rows go in a single batch.
            AMConnectionPool.executeBatch(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Replaces all stored channels of the integration with the given ones. */
    public static void replacePredefinedChannels(long integrationId, List<MSTeamsChannelModel> channels) throws Exception {
        // The delete runs first, so the integration ends with exactly the given channels. With
        // null or empty channels, it ends with none.
        deleteChannelsForIntegration(integrationId);
        insertPredefinedChannels(integrationId, channels);
    }

    public static void deleteChannelsForIntegration(long integrationId) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MSTEAMS_PREDEFINED_CHANNELS WHERE INTEGRATION_ID=?"); //No I18N
            ps.setLong(1, integrationId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** True when at least one Teams action is stored. */
    public static boolean hasAnyActions() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // COUNT(*) always returns one row, so rs.next() only guards the read.
            ps = AMConnectionPool.getPreparedStatement("SELECT COUNT(*) AS ACTIONS FROM AM_MSTEAMS_ACTION"); //No I18N
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() && rs.getLong("ACTIONS") > 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** Every team/channel that some Teams action posts to (may be empty). */
    public static List<MSTeamsChannelModel> getDistinctTeamChannels() throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // DISTINCT runs over all four columns, so one channel stored under two names appears
            // twice.
            ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT TEAM_ID, TEAM_NAME, CHANNEL_ID, CHANNEL_NAME FROM AM_MSTEAMS_ACTION"); //No I18N
            rs = AMConnectionPool.executeQuery(ps);
            return toChannels(rs);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The Teams action with this id, or null when none is stored. */
    public static MSTeamsAction getActionById(long actionId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID, TEAM_ID, TEAM_NAME, CHANNEL_ID, CHANNEL_NAME, TITLE_MESSAGE, DETAIL_MESSAGE FROM AM_MSTEAMS_ACTION WHERE ID=?"); //No I18N
            ps.setLong(1, actionId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return null;
            }
            MSTeamsAction action = new MSTeamsAction();
            action.setId(rs.getLong("ID"));
            action.setTeamId(rs.getString("TEAM_ID"));
            action.setTeamName(rs.getString("TEAM_NAME"));
            action.setChannelId(rs.getString("CHANNEL_ID"));
            action.setChannelName(rs.getString("CHANNEL_NAME"));
            action.setTitleMessage(rs.getString("TITLE_MESSAGE"));
            action.setDetailMessage(rs.getString("DETAIL_MESSAGE"));
            return action;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static Integration toIntegration(ResultSet rs) throws Exception {
        return new Integration(rs.getLong("ID"), rs.getLong("PROVIDER_ID"), rs.getString("TENANT_ID"),
                rs.getString("DISPLAY_NAME"), rs.getString("INTEGRATION_MODE"));
    }

    /**
     * Reads rs to its end; the caller closes it.
     */
    private static List<MSTeamsChannelModel> toChannels(ResultSet rs) throws Exception {
        List<MSTeamsChannelModel> channels = new ArrayList<MSTeamsChannelModel>();
        while (rs.next()) {
            MSTeamsChannelModel channel = new MSTeamsChannelModel();
            channel.setTeamId(rs.getString("TEAM_ID"));
            channel.setTeamName(rs.getString("TEAM_NAME"));
            channel.setChannelId(rs.getString("CHANNEL_ID"));
            channel.setChannelName(rs.getString("CHANNEL_NAME"));
            channels.add(channel);
        }
        return channels;
    }
}
