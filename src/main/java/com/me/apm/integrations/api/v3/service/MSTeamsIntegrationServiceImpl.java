/*
 * Manages a single Microsoft Teams integration. It validates requests, stores the integration row
 * and its predefined channel list through MSTeamsDAO, reads OAuth client settings and stored
 * tokens through OAuthProviderUtil, and lists teams and channels from Graph through
 * MSTeamsAPIClient. In LIVE mode any channel may be posted to; in PREDEFINED mode only stored
 * channels may be. Entering or staying in PREDEFINED requires every channel already used by a
 * Teams action to be in the list. Failures become APMAPIException with an HTTP status: 400 for bad
 * input, 404 for a missing row, 409 for conflicts, 500 for database or token errors and 502 for
 * Graph errors.
 */
package com.me.apm.integrations.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.constants.MSTeamsConstants;
import com.me.apm.integrations.api.v3.dao.MSTeamsDAO;
import com.me.apm.integrations.api.v3.model.APMIntegrationsModel;
import com.me.apm.integrations.api.v3.model.MSTeamsChannelModel;
import com.me.apm.integrations.api.v3.model.MSTeamsIntegrationModel;
import com.me.apm.integrations.api.v3.response.MSTeamsErrorCodesImpl;
import com.me.apm.integrations.api.v3.util.IntegrationLicenseUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSTeamsIntegrationServiceImpl implements APMIntegrationServiceInterface {

    /**
     * Grant type passed to every getOAuthProviderFormValues call here, so all provider form values
     * are read under the same grant.
     */
    private static final String GRANT_TYPE = "authCode";
    /**
     * Upper bound enforced by limitAuditDescription; longer text is cut to 797 characters plus
     * "...", giving exactly 800.
     */
    private static final int AUDIT_DESCRIPTION_MAX_LENGTH = 800;

    /**
     * One Graph client per service instance, shared by the team and channel listing methods.
     */
    private final MSTeamsAPIClient apiClient = new MSTeamsAPIClient();

    @Override
    public List<APMIntegrationsModel> getIntegrationDetails() throws APMAPIException {
        try {
            // Builds one summary model per stored integration; an empty table yields an empty
            // list, not an error.
            List<APMIntegrationsModel> models = new ArrayList<>();

            for (MSTeamsDAO.Integration integration: MSTeamsDAO.listAll()) {
                APMIntegrationsModel model = new APMIntegrationsModel();
                model.setProductID(integration.getId());
                model.setAccountName(integration.getDisplayName());
                model.setProviderName("MSTeams");

                // The redirect URI comes from the linked OAuth provider's form values, not from
                // the integration row; a missing key gives an empty string.
                JSONObject formValues = OAuthProviderUtil.getOAuthProviderFormValues(integration.getProviderId(), GRANT_TYPE);
                model.setIntegURL(formValues.optString("RedirectUri", ""));
                models.add(model);
            }
            return models;
        } catch (Exception exp) {
            throw dbError("getIntegrationDetails", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
    }

    /**
     * Static helper that turns a string map with keys "ID" and "LASTDC" into a summary model. Bad
     * numbers never throw: an unparsable ID leaves the product ID at its default, and "LASTDC" of
     * "-1" stores -1 millis but shows "-".
     */
    public static APMIntegrationsModel getIntegrationModel(HashMap<String, String> integParamsHashMap) {
        APMIntegrationsModel apmIntegrationsModel = new APMIntegrationsModel();
        String ID = integParamsHashMap.get("ID");
        if (ID != null) {
            try {
                apmIntegrationsModel.setProductID(Long.parseLong(ID));
            } catch (NumberFormatException nfe) {
                // product ID stays at its default
            }
        }
        apmIntegrationsModel.setProviderName("MSTeams");

        String lastUpdated = integParamsHashMap.get("LASTDC");
        // Null, empty and the literal "null" in any case all mean the integration was never
        // updated.
        if (lastUpdated == null || lastUpdated.isEmpty() || "null".equalsIgnoreCase(lastUpdated)) {
            apmIntegrationsModel.setLastUpdated("-");
        } else {
            try {
                // Parsing comes before formatting, so a value such as "abc" jumps to the catch
                // without setting the millis and shows "-".
                apmIntegrationsModel.setLastUpdatedTimeInMilliseconds(Long.parseLong(lastUpdated));
                apmIntegrationsModel.setLastUpdated("-1".equals(lastUpdated) ? "-" : FormatUtil.formatDT(lastUpdated));
            } catch (NumberFormatException nfe) {
                apmIntegrationsModel.setLastUpdated("-");
            }
        }
        return apmIntegrationsModel;
    }

    @Override
    public boolean updateSyncStatus(boolean isSyncInProgress, long productId) {
        return false;
    }

    @Override
    public String deleteIntegration(long prodID, boolean isDeleteTickets) throws APMAPIException {
        // The edition check runs first, so a free edition is rejected before the database is
        // touched.
        IntegrationLicenseUtil.assertNotFreeEdition();

        try {
            // Deletion is refused with 409 while any action exists. Channel rows for the
            // integration are removed before the integration row itself.
            if (MSTeamsDAO.hasAnyActions()) {
                throw new APMAPIException(Response.Status.CONFLICT, MSTeamsErrorCodesImpl.INTEGRATION_IN_USE);
            }
            MSTeamsDAO.deleteChannelsForIntegration(prodID);
            MSTeamsDAO.deleteIntegration(prodID);
            return FormatUtil.getString("am.msteams.delete.success");
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            throw dbError("deleteIntegration", exp, MSTeamsErrorCodesImpl.INTEGRATION_DELETE_DB_ERROR);
        }
    }

    @Override
    public String resyncIntegration(long prodID) throws APMAPIException {
        IntegrationLicenseUtil.assertNotFreeEdition();

        // Returns 404 when the integration is missing. Resync does not call Graph or refresh
        // anything; it only checks the row and the stored token.
        MSTeamsDAO.Integration integration = loadIntegrationOrFail(prodID);
        // Fails when no access token is stored for the provider linked with this integration
        getAccessTokenForIntegration(integration);
        return FormatUtil.getString("am.msteams.resync.success");
    }

    @Override
    public String auditUserAction(String action) {
        return null;
    }

    /** Creates the Teams (MS Teams via provider) integration. */
    public MSTeamsIntegrationModel create(MSTeamsIntegrationModel request) throws APMAPIException {
        IntegrationLicenseUtil.assertNotFreeEdition();
        // Runs before the uniqueness query, so a malformed request gets a 400 without any database
        // access.
        validateForCreate(request);

        // a) Enforce uniqueness
        try {
            // A positive id means an integration already exists; only one is allowed, so a second
            // create gets 409.
            long existingId = MSTeamsDAO.getIntegrationIdByProductName();
            if (existingId > 0) {
                throw new APMAPIException(Response.Status.CONFLICT, MSTeamsErrorCodesImpl.DUPLICATE_INTEGRATION);
            }
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            throw dbError("create", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }

        // b) Validate integration mode
        MSTeamsConstants.IntegrationMode mode = MSTeamsConstants.IntegrationMode.from(request.getIntegrationMode());
        // PREDEFINED with a null or empty channel list is rejected with 400 before the provider is
        // looked up.
        requirePredefinedChannelsIfModeB(mode, request.getPredefinedChannels());

        // c) Validate & resolve the OAuth provider
        long providerId = request.getProviderId();
        // Returns 400 when the provider has no form values or a blank ClientID.
        JSONObject oauthValues = loadProviderOrFail(providerId);

        // Display name order: the request's non-blank name, then the provider's ProviderName, then
        // "MSTeams-<id>", e.g. "MSTeams-7" for provider 7.
        String resolvedDisplayName = isBlank(request.getDisplayName())
                ? oauthValues.optString("ProviderName", "MSTeams-" + providerId)
                : request.getDisplayName();
        // The tenant is parsed from the provider's TokenUri; it is empty when that URI is absent
        // or does not point at login.microsoftonline.com.
        String tenantId = extractTenantId(oauthValues.optString("TokenUri", null));

        // Before anything is inserted, every channel already used by a Teams action must appear in
        // the requested list, otherwise 409; with no actions this passes.
        if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED) {
            try {
                validateAllActionChannelsForPredefined(request.getPredefinedChannels());
            } catch (APMAPIException e) {
                throw e;
            }
        }

        try {
            // d) Persist the Teams integration
            long integrationId = MSTeamsDAO.insertIntegration(providerId, tenantId, resolvedDisplayName, mode.name());

            // e) Persist the predefined channels when Mode B was requested
            if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED) {
                // Channels are stored only in PREDEFINED mode; channels sent with a LIVE request
                // are ignored here.
                MSTeamsDAO.insertPredefinedChannels(integrationId, request.getPredefinedChannels());
            }

            // f) Assemble the response from persisted state + the provider
            MSTeamsIntegrationModel response = new MSTeamsIntegrationModel();
            response.setProductID(integrationId);
            response.setProviderId(providerId);
            response.setDisplayName(resolvedDisplayName);
            response.setTenantId(tenantId);
            response.setClientId(oauthValues.optString("ClientID", null));
            response.setRedirectUri(oauthValues.optString("RedirectUri", null));
            response.setScope(oauthValues.optString("Scope", null));
            response.setIntegrationMode(mode.name());
            // Zero when the provider has no AccessTokenExp or it is not a Timestamp.
            response.setTokenExpiry(readExpiryMillis(providerId));
            if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED) {
                // The response echoes the request's list rather than reading the stored channels
                // back.
                response.setPredefinedChannels(request.getPredefinedChannels());
            }
            // Clears the client secret and auth code so neither is returned to the caller.
            return scrubSecrets(response);
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            throw dbError("create", exp, MSTeamsErrorCodesImpl.INTEGRATION_INSERT_DB_ERROR);
        }
    }

    /** Updates an existing Teams (MS Teams via provider) integration's display name, provider, mode and channels. */
    public MSTeamsIntegrationModel update(long integrationID, MSTeamsIntegrationModel request) throws APMAPIException {
        IntegrationLicenseUtil.assertNotFreeEdition();

        // a) Resolve the existing row
        MSTeamsDAO.Integration existing = loadIntegrationOrFail(integrationID);

        // b) Resolve and validate target integration mode
        MSTeamsConstants.IntegrationMode previousMode =
                MSTeamsConstants.IntegrationMode.from(existing.getIntegrationMode());
        // A null mode in the request keeps the stored mode.
        MSTeamsConstants.IntegrationMode mode = (request.getIntegrationMode() == null)
                ? previousMode
                : MSTeamsConstants.IntegrationMode.from(request.getIntegrationMode());
        // True only when moving into PREDEFINED from another mode; this flag triggers merging
        // action channels into the stored list so existing actions stay allowed.
        boolean modeSwitchLiveToPredefined =
                mode == MSTeamsConstants.IntegrationMode.PREDEFINED
                        && previousMode != MSTeamsConstants.IntegrationMode.PREDEFINED;

        // c) Resolve the OAuth provider (request's wins, existing's otherwise)
        String resolvedDisplayName = coalesce(request.getDisplayName(), existing.getDisplayName());
        // The provider counts as changed only when the request gives a positive id that differs
        // from the stored one; null or 0 keeps the stored provider.
        boolean providerChanged = request.getProviderId() != null
                && request.getProviderId() > 0
                && request.getProviderId() != existing.getProviderId();

        long effectiveProviderId = providerChanged ? request.getProviderId() : existing.getProviderId();
        // A new provider is validated (400 without a ClientID); the unchanged provider's values
        // are read without that check.
        JSONObject oauthValues = providerChanged
                ? loadProviderOrFail(effectiveProviderId)
                : OAuthProviderUtil.getOAuthProviderFormValues(effectiveProviderId, GRANT_TYPE);
        // The tenant is re-derived only on a provider change; otherwise the stored tenant is kept.
        String resolvedTenantId = providerChanged
                ? extractTenantId(oauthValues.optString("TokenUri", null))
                : existing.getTenantId();

        try {
            // d) Handle predefined channels (Mode B validation)
            if (request.getPredefinedChannels() != null) {
                List<MSTeamsChannelModel> channelsToPersist = new ArrayList<>(request.getPredefinedChannels());
                if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED) {
                    // Validation runs on the list as sent, before any action channels are merged
                    // in.
                    validateAllActionChannelsForPredefined(channelsToPersist);
                }
                if (modeSwitchLiveToPredefined) {
                    mergeActionChannels(channelsToPersist);
                }
            } else if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED) {
                if (modeSwitchLiveToPredefined) {
                    // No list was sent and the mode is switching, so the stored list must be
                    // non-empty (else 400) and must cover every action channel.
                    List<MSTeamsChannelModel> channelsToPersist = MSTeamsDAO.getPredefinedChannels(integrationID);
                    if (channelsToPersist.isEmpty()) {
                        throw new APMAPIException(Response.Status.BAD_REQUEST, MSTeamsErrorCodesImpl.PREDEFINED_CHANNELS_REQUIRED);
                    }
                    validateAllActionChannelsForPredefined(channelsToPersist);
                    mergeActionChannels(channelsToPersist);
                } else {
                    // Staying in PREDEFINED with no new list still requires a non-empty stored
                    // list that covers every action channel.
                    if (MSTeamsDAO.getPredefinedChannels(integrationID).isEmpty()) {
                        throw new APMAPIException(Response.Status.BAD_REQUEST, MSTeamsErrorCodesImpl.PREDEFINED_CHANNELS_REQUIRED);
                    }
                    List<MSTeamsChannelModel> existingPredefined = MSTeamsDAO.getPredefinedChannels(integrationID);
                    validateAllActionChannelsForPredefined(existingPredefined);
                }
            }

            // e) Save updates
            if (providerChanged) {
                MSTeamsDAO.updateIntegration(integrationID, resolvedDisplayName, resolvedTenantId, effectiveProviderId, mode.name());
            } else {
                MSTeamsDAO.updateIntegration(integrationID, resolvedDisplayName, resolvedTenantId, mode.name());
            }

            // f) Update the predefined channels if provided or required by mode flip
            if (request.getPredefinedChannels() != null) {
                // A supplied list replaces the stored one wholesale in any mode, with action
                // channels merged in first when switching into PREDEFINED.
                List<MSTeamsChannelModel> channelsToPersist = new ArrayList<>(request.getPredefinedChannels());
                if (modeSwitchLiveToPredefined) {
                    mergeActionChannels(channelsToPersist);
                }
                MSTeamsDAO.replacePredefinedChannels(integrationID, channelsToPersist);
            } else if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED && modeSwitchLiveToPredefined) {
                // Switching with no list sent re-saves the stored list with the action channels
                // added.
                List<MSTeamsChannelModel> channelsToPersist = new ArrayList<>(MSTeamsDAO.getPredefinedChannels(integrationID));
                mergeActionChannels(channelsToPersist);
                MSTeamsDAO.replacePredefinedChannels(integrationID, channelsToPersist);
            }
        } catch (APMAPIException e) {
            // Rethrown as is so 400 and 409 errors keep their status instead of becoming 500.
            throw e;
        } catch (Exception exp) {
            throw dbError("update", exp, MSTeamsErrorCodesImpl.INTEGRATION_UPDATE_DB_ERROR);
        }

        // g) Assemble the response
        MSTeamsIntegrationModel response = new MSTeamsIntegrationModel();
        response.setProductID(integrationID);
        response.setProviderId(effectiveProviderId);
        response.setDisplayName(resolvedDisplayName);
        response.setTenantId(resolvedTenantId);
        response.setClientId(oauthValues.optString("ClientID", null));
        response.setRedirectUri(oauthValues.optString("RedirectUri", null));
        response.setScope(oauthValues.optString("Scope", null));
        response.setIntegrationMode(mode.name());
        response.setTokenExpiry(readExpiryMillis(effectiveProviderId));
        return scrubSecrets(response);
    }

    /** Returns the Teams integration's details. */
    public MSTeamsIntegrationModel getById(long integrationID) throws APMAPIException {
        // Read-only, so no edition check; returns 404 when the row is missing.
        MSTeamsDAO.Integration base = loadIntegrationOrFail(integrationID);

        // Provider values are read without validation, so missing keys just leave the response
        // fields null.
        JSONObject oauthValues = OAuthProviderUtil.getOAuthProviderFormValues(base.getProviderId(), GRANT_TYPE);

        MSTeamsIntegrationModel response = new MSTeamsIntegrationModel();
        response.setProductID(base.getId());
        response.setProviderId(base.getProviderId());
        response.setDisplayName(base.getDisplayName());
        response.setTenantId(base.getTenantId());
        response.setClientId(oauthValues.optString("ClientID", null));
        response.setRedirectUri(oauthValues.optString("RedirectUri", null));
        response.setScope(oauthValues.optString("Scope", null));
        response.setIntegrationMode(base.getIntegrationMode());
        response.setTokenExpiry(readExpiryMillis(base.getProviderId()));

        // Load predefined channels
        MSTeamsConstants.IntegrationMode mode =
                MSTeamsConstants.IntegrationMode.from(base.getIntegrationMode());
        if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED) {
            try {
                response.setPredefinedChannels(MSTeamsDAO.getPredefinedChannels(integrationID));
            } catch (Exception exp) {
                // A failing channel read is only logged; the response still reports PREDEFINED but
                // has no channels.
                AMLog.debug("MSTeamsIntegrationServiceImpl :: getById() :: " + exp.getMessage());
            }
        }
        return response;
    }

    /** Builds the stored audit description for Teams integration create/update operations. */
    public String getAuditDescription(MSTeamsIntegrationModel integrationModel) {
        // A null model is described as LIVE with no channels.
        MSTeamsConstants.IntegrationMode mode = integrationModel == null
                ? MSTeamsConstants.IntegrationMode.LIVE
                : MSTeamsConstants.IntegrationMode.from(integrationModel.getIntegrationMode());
        List<MSTeamsChannelModel> channels = integrationModel == null
                ? Collections.emptyList()
                : integrationModel.getPredefinedChannels();
        // A PREDEFINED model without channels but with a positive id falls back to the stored
        // list; a database error leaves it empty, producing the "no channels" text.
        if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED && (channels == null || channels.isEmpty())
                && integrationModel != null && integrationModel.getProductID() > 0) {
            try {
                channels = MSTeamsDAO.getPredefinedChannels(integrationModel.getProductID());
            } catch (Exception exp) {
                AMLog.debug("MSTeamsIntegrationServiceImpl :: getAuditDescription() :: " + exp.getMessage());
                channels = Collections.emptyList();
            }
        }
        // The description is built in full and only then truncated to the audit limit.
        return limitAuditDescription(buildAuditDescription(mode, channels));
    }

    public long resolveCurrentIntegrationId() throws APMAPIException {
        try {
            // Looks up the single integration; an id of 0 or less means none exists, so the caller
            // gets 404.
            long integrationId = MSTeamsDAO.getIntegrationIdByProductName();
            if (integrationId <= 0) {
                throw new APMAPIException(Response.Status.NOT_FOUND, MSTeamsErrorCodesImpl.INTEGRATION_NOT_FOUND);
            }
            return integrationId;
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            throw dbError("resolveCurrentIntegrationId", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
    }

    public MSTeamsIntegrationModel getCurrent() throws APMAPIException {
        // Resolves the single integration, then delegates to getById.
        return getById(resolveCurrentIntegrationId());
    }

    public MSTeamsIntegrationModel updateCurrent(MSTeamsIntegrationModel request) throws APMAPIException {
        // Resolves the single integration, then delegates to update.
        return update(resolveCurrentIntegrationId(), request);
    }

    public List<MSTeamsChannelModel> listTeamsCurrent(long providerId) throws APMAPIException {
        // Does not resolve the current integration; it lists teams directly for the given
        // provider.
        return listTeamsByProviderId(providerId);
    }

    public List<MSTeamsChannelModel> listChannelsCurrent(long providerId, String teamId) throws APMAPIException {
        // Does not resolve the current integration; it lists channels directly for the given
        // provider and team.
        return listChannelsByProviderId(providerId, teamId);
    }

    public List<MSTeamsChannelModel> listPredefinedCurrent() throws APMAPIException {
        // Resolves the single integration, then delegates to listPredefined.
        return listPredefined(resolveCurrentIntegrationId());
    }

    /** Lists Teams visible to the OAuth provider's authenticated account. */
    public List<MSTeamsChannelModel> listTeamsByProviderId(long providerId) throws APMAPIException {
        try {
            // A blank stored token fails here with 500 before Graph is called; that
            // APMAPIException bypasses the retry path.
            String accessToken = ensureValidAccessToken(providerId);
            return apiClient.listJoinedTeams(accessToken);
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            // If Graph returned 401, the stored token may have expired; refresh once and retry.
            if (exp.getMessage() != null && exp.getMessage().contains("HTTP 401")) {
                // A 401 is recognised only by the text "HTTP 401" in the exception message.
                AMLog.debug("MSTeamsIntegrationServiceImpl :: listTeams() :: Received 401 from Graph. Attempting token refresh for providerId=" + providerId);
                // The refresh runs at most once per call; on success the token is re-read and the
                // call repeated once, and a second failure becomes 502 without further retries.
                if (refreshAccessTokenSynchronously(providerId)) {
                    try {
                        String newAccessToken = ensureValidAccessToken(providerId);
                        return apiClient.listJoinedTeams(newAccessToken);
                    } catch (APMAPIException ae) {
                        throw ae;
                    } catch (Exception retryEx) {
                        throw graphError("listTeams-retry", retryEx);
                    }
                } else {
                    AMLog.debug("MSTeamsIntegrationServiceImpl :: listTeams() :: Token refresh failed. Proceeding with error response for providerId=" + providerId);
                }
            }
            // Reached for any non-401 Graph failure and when the refresh reported failure.
            throw graphError("listTeams", exp);
        }
    }

    /** Lists Teams for an integration. */
    public List<MSTeamsChannelModel> listTeamsByIntegrationId(long integrationId) throws APMAPIException {
        // The integration is loaded only for its provider id; a missing row gives 404.
        MSTeamsDAO.Integration integration = loadIntegrationOrFail(integrationId);
        return listTeamsByProviderId(integration.getProviderId());
    }

    /** Lists channels for a Team visible to the OAuth provider's authenticated account. */
    public List<MSTeamsChannelModel> listChannelsByProviderId(long providerId, String teamId) throws APMAPIException {
        try {
            // Same flow as listTeamsByProviderId: read the stored token, call Graph, and on a 401
            // refresh once and retry once.
            String accessToken = ensureValidAccessToken(providerId);
            return apiClient.listChannels(accessToken, teamId, "");
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            // If Graph returned 401, the stored token may have expired; refresh once and retry.
            if (exp.getMessage() != null && exp.getMessage().contains("HTTP 401")) {
                AMLog.debug("MSTeamsIntegrationServiceImpl :: listChannels() :: Received 401 from Graph. Attempting token refresh for providerId=" + providerId);
                if (refreshAccessTokenSynchronously(providerId)) {
                    try {
                        String newAccessToken = ensureValidAccessToken(providerId);
                        return apiClient.listChannels(newAccessToken, teamId, "");
                    } catch (APMAPIException ae) {
                        throw ae;
                    } catch (Exception retryEx) {
                        throw graphError("listChannels-retry", retryEx);
                    }
                } else {
                    AMLog.debug("MSTeamsIntegrationServiceImpl :: listChannels() :: Token refresh failed. Proceeding with error response for providerId=" + providerId);
                }
            }
            throw graphError("listChannels", exp);
        }
    }

    /** Lists channels for an integration. */
    public List<MSTeamsChannelModel> listChannelsByIntegrationId(long integrationId, String teamId)
            throws APMAPIException {
        MSTeamsDAO.Integration integration = loadIntegrationOrFail(integrationId);
        // In PREDEFINED mode channels come from the stored list filtered by team and Graph is not
        // called; otherwise the provider is queried live.
        if (MSTeamsConstants.IntegrationMode.from(integration.getIntegrationMode())
                == MSTeamsConstants.IntegrationMode.PREDEFINED) {
            try {
                return MSTeamsDAO.getPredefinedChannelsForTeam(integration.getId(), teamId);
            } catch (Exception exp) {
                throw dbError("listChannels-predefined", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
            }
        }
        return listChannelsByProviderId(integration.getProviderId(), teamId);
    }

    /** Lists channels currently allowed for alert actions. */
    public List<MSTeamsChannelModel> listPredefined(long integrationId) throws APMAPIException {
        // A missing integration is 404; an empty channel list is returned as is.
        MSTeamsDAO.Integration integration;
        try {
            // A missing integration gives 404; an empty channel list is returned as is.
            integration = MSTeamsDAO.getIntegration(integrationId);
        } catch (Exception exp) {
            throw dbError("listPredefined", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
        if (integration == null) {
            throw new APMAPIException(Response.Status.NOT_FOUND, MSTeamsErrorCodesImpl.INTEGRATION_NOT_FOUND);
        }
        // PREDEFINED returns the stored list; any other mode returns the distinct channels
        // referenced by actions.
        if (MSTeamsConstants.IntegrationMode.from(integration.getIntegrationMode())
                == MSTeamsConstants.IntegrationMode.PREDEFINED) {
            try {
                return MSTeamsDAO.getPredefinedChannels(integrationId);
            } catch (Exception exp) {
                throw dbError("listPredefined-predefined", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
            }
        }
        // LIVE: every channel referenced by any Teams action (may be empty).
        try {
            return MSTeamsDAO.getDistinctTeamChannels();
        } catch (Exception exp) {
            throw dbError("listPredefined-live", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
    }

    /** Returns whether a channel is allowed for posting by the integration mode. */
    public boolean isChannelAllowed(long integrationId, String teamId, String channelId)
            throws APMAPIException {
        MSTeamsDAO.Integration integration = loadIntegrationOrFail(integrationId);
        // LIVE allows every channel without a database lookup; any other mode checks the stored
        // list for the exact team and channel pair.
        if (MSTeamsConstants.IntegrationMode.from(integration.getIntegrationMode())
                == MSTeamsConstants.IntegrationMode.LIVE) {
            return true;
        }
        try {
            return MSTeamsDAO.isChannelPredefined(integrationId, teamId, channelId);
        } catch (Exception exp) {
            throw dbError("isChannelAllowed", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
    }

    /** Returns a valid access token for posting or testing messages. */
    public String getAccessTokenForPosting(long integrationId) throws APMAPIException {
        // Returns the stored token without refreshing it; a blank token gives 500.
        return getAccessTokenForIntegration(loadIntegrationOrFail(integrationId));
    }

    /**
     * Forces a token refresh for the provider behind {@code integrationId} and returns the
     * refreshed access token.
     *
     * @throws APMAPIException with {@code OAUTH_TOKEN_REFRESH_FAILED} if the refresh fails
     *         or does not produce a new token.
     */
    public String refreshAndGetAccessToken(long integrationId) throws APMAPIException {
        MSTeamsDAO.Integration integration = loadIntegrationOrFail(integrationId);
        long providerId = integration.getProviderId();
        // A failed pre-refresh read leaves this null, and any refreshed token then counts as new.
        String tokenBeforeRefresh = null;
        try {
            tokenBeforeRefresh = new OAuthProviderUtil().getOAuthProps(providerId).getProperty("AccessToken");
        } catch (Exception e) {
            AMLog.debug("MSTeamsIntegrationServiceImpl :: refreshAndGetAccessToken() :: pre-refresh token read failed: " + e.getMessage());
        }
        // The refresh reports true whenever its job runs without throwing, so the token is
        // compared as well. Example: "A" before and "A" after gives the 500 below.
        if (refreshAccessTokenSynchronously(providerId)) {
            // Throws 500 if the token is blank after the refresh.
            String refreshedToken = ensureValidAccessToken(providerId);
            if (tokenBeforeRefresh == null || !tokenBeforeRefresh.equals(refreshedToken)) {
                return refreshedToken;
            }
        }
        throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, MSTeamsErrorCodesImpl.OAUTH_TOKEN_REFRESH_FAILED);
    }

    /**
     * Checks whether the OAuth scope registered against the provider for {@code integrationId} includes
     * a Files scope (Files.ReadWrite or Sites.ReadWrite). Returns true when the scope contains any
     * of those values, or when the scope cannot be read.
     */
    public boolean providerScopeGrantsFileAccess(long integrationId) {
        // Matching is a case-insensitive substring test, so "Files.ReadWrite.All offline_access"
        // returns true. Empty provider details give an empty scope and false. A missing
        // integration throws 404 inside the try and ends in the catch, returning true.
        try {
            MSTeamsDAO.Integration integration = loadIntegrationOrFail(integrationId);
            JSONArray details = OAuthProviderUtil.getOAuthProviderDetails(integration.getProviderId());
            String scope = details != null && details.length() > 0
                    ? details.getJSONObject(0).optString("Scope", "") : "";
            String lowerScope = scope.toLowerCase();
            return lowerScope.contains("files.readwrite") || lowerScope.contains("sites.readwrite");
        } catch (Exception e) {
            AMLog.debug("MSTeamsIntegrationServiceImpl :: providerScopeGrantsFileAccess() :: could not read provider scope: " + e.getMessage());
            // Assume the scope is sufficient
            return true;
        }
    }

    private String getAccessTokenForIntegration(MSTeamsDAO.Integration integration) throws APMAPIException {
        // Resolves the integration's provider and reads its stored token.
        return ensureValidAccessToken(integration.getProviderId());
    }

    /**
     * Reads only the stored AccessToken and never checks its expiry; a blank token and any read
     * error both map to 500 with OAUTH_TOKEN_REFRESH_FAILED.
     */
    private String ensureValidAccessToken(long providerId) throws APMAPIException {
        try {
            OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
            Properties oAuthProperties = oauthUtil.getOAuthProps(providerId);
            String accessToken = oAuthProperties.getProperty("AccessToken");

            if (isBlank(accessToken)) {
                throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, MSTeamsErrorCodesImpl.OAUTH_TOKEN_REFRESH_FAILED);
            }
            return accessToken;
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            AMLog.debug("MSTeamsIntegrationServiceImpl :: ensureValidAccessToken() :: " + exp.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, MSTeamsErrorCodesImpl.OAUTH_TOKEN_REFRESH_FAILED);
        }
    }

    /**
     * Maps a null row to 404 and any database exception to 500, so callers can use the result
     * without null checks.
     */
    private MSTeamsDAO.Integration loadIntegrationOrFail(long integrationId) throws APMAPIException {
        try {
            MSTeamsDAO.Integration integration = MSTeamsDAO.getIntegration(integrationId);
            if (integration == null) {
                throw new APMAPIException(Response.Status.NOT_FOUND, MSTeamsErrorCodesImpl.INTEGRATION_NOT_FOUND);
            }
            return integration;
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            throw dbError("loadIntegrationOrFail", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
    }

    /**
     * The provider id must be non-null and positive. The mode must name an enum constant after
     * trimming and upper-casing, so " live " passes and an unknown word gets 400.
     */
    private void validateForCreate(MSTeamsIntegrationModel request) throws APMAPIException {
        if (request == null || request.getProviderId() == null || request.getProviderId() <= 0) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, MSTeamsErrorCodesImpl.INVALID_PROVIDER_ID);
        }
        if (request.getIntegrationMode() == null || isBlank(request.getIntegrationMode())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, MSTeamsErrorCodesImpl.INVALID_INTEGRATION_MODE);
        }
        try {
            MSTeamsConstants.IntegrationMode.valueOf(request.getIntegrationMode().trim().toUpperCase());
        } catch (Exception exp) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, MSTeamsErrorCodesImpl.INVALID_INTEGRATION_MODE);
        }
    }

    private static void requirePredefinedChannelsIfModeB(MSTeamsConstants.IntegrationMode mode,
                                                         List<MSTeamsChannelModel> predefinedChannels)
            throws APMAPIException {
        // Shared create-time check: PREDEFINED with a null or empty list is rejected with 400.
        if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED
                && (predefinedChannels == null || predefinedChannels.isEmpty())) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, MSTeamsErrorCodesImpl.PREDEFINED_CHANNELS_REQUIRED);
        }
    }

    /**
     * A provider counts as invalid when its form values are null, empty or lack a non-blank
     * ClientID.
     */
    private static JSONObject loadProviderOrFail(long providerId) throws APMAPIException {
        JSONObject oauthValues = OAuthProviderUtil.getOAuthProviderFormValues(providerId, GRANT_TYPE);
        if (oauthValues == null || oauthValues.length() == 0 || isBlank(oauthValues.optString("ClientID", null))) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, MSTeamsErrorCodesImpl.INVALID_PROVIDER_ID);
        }
        return oauthValues;
    }

    private static String extractTenantId(String tokenUri) {
        if (isBlank(tokenUri)) {
            return "";
        }
        String marker = "login.microsoftonline.com/";
        int markerIdx = tokenUri.indexOf(marker);
        if (markerIdx < 0) {
            return "";
        }
        String tail = tokenUri.substring(markerIdx + marker.length());
        int slash = tail.indexOf('/');
        return slash > 0 ? tail.substring(0, slash) : tail;
    }

    /**
     * Only the first provider details object is read, and only a Timestamp value counts; any other
     * type, a missing key or an error gives 0.
     */
    private static long readExpiryMillis(long providerId) {
        try {
            JSONArray details = OAuthProviderUtil.getOAuthProviderDetails(providerId);
            if (details != null && details.length() > 0) {
                Object expiryObj = details.getJSONObject(0).opt("AccessTokenExp");
                if (expiryObj instanceof Timestamp) {
                    return ((Timestamp) expiryObj).getTime();
                }
            }
        } catch (Exception exp) {
            AMLog.debug("MSTeamsIntegrationServiceImpl :: readExpiryMillis() :: " + exp.getMessage());
        }
        return 0L;
    }

    /**
     * Mutates and returns the same instance, so callers may scrub and return in one step.
     */
    private static MSTeamsIntegrationModel scrubSecrets(MSTeamsIntegrationModel model) {
        model.setClientSecret(null);
        model.setAuthCode(null);
        return model;
    }

    /**
     * Merges every channel referenced by a Teams action into {@code target}
     * using the composite {@code teamId::channelId} key so channels already in the list
     * are not duplicated.
     */
    private static void mergeActionChannels(List<MSTeamsChannelModel> target) throws APMAPIException {
        // Keys already in the target are collected first, so an action channel is added only when
        // its team and channel pair is new. Example: target [T1::C1] with actions [T1::C1, T2::C5]
        // adds only T2::C5. Duplicate action rows also collapse, because seen.add returns false
        // the second time. Channels with a null id are skipped on both sides.
        Set<String> seen = new HashSet<>();
        for (MSTeamsChannelModel channel : target) {
            String key = channelKey(channel.getTeamId(), channel.getChannelId());
            if (key != null) {
                seen.add(key);
            }
        }

        List<MSTeamsChannelModel> actionChannels;
        try {
            actionChannels = MSTeamsDAO.getDistinctTeamChannels();
        } catch (Exception exp) {
            throw dbError("mergeActionChannels", exp, MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
        for (MSTeamsChannelModel channel : actionChannels) {
            String key = channelKey(channel.getTeamId(), channel.getChannelId());
            if (key != null && seen.add(key)) {
                target.add(channel);
            }
        }
    }

    private static void validateAllActionChannelsForPredefined(List<MSTeamsChannelModel> predefinedChannels)
            throws APMAPIException {
        try {
            // With no action channels the check passes, even for a null or empty list.
            List<MSTeamsChannelModel> actionChannels = MSTeamsDAO.getDistinctTeamChannels();
            if (actionChannels.isEmpty()) {
                return;
            }

            Set<String> predefinedKeys = new HashSet<>();
            if (predefinedChannels != null) {
                for (MSTeamsChannelModel channel : predefinedChannels) {
                    String key = channelKey(channel.getTeamId(), channel.getChannelId());
                    if (key != null) {
                        predefinedKeys.add(key);
                    }
                }
            }

            for (MSTeamsChannelModel channel : actionChannels) {
                String key = channelKey(channel.getTeamId(), channel.getChannelId());
                // An action channel with a null team or channel id has no key, so it always fails
                // with 409.
                if (key == null || !predefinedKeys.contains(key)) {
                    throw new APMAPIException(Response.Status.CONFLICT,
                            MSTeamsErrorCodesImpl.ACTION_CHANNELS_NOT_IN_PREDEFINED_LIST);
                }
            }
        } catch (APMAPIException e) {
            throw e;
        } catch (Exception exp) {
            throw dbError("validateAllActionChannelsForPredefined", exp,
                    MSTeamsErrorCodesImpl.INTEGRATION_RETRIEVAL_DB_ERROR);
        }
    }

    /**
     * Example: ("T1", "C1") gives "T1::C1"; a null on either side gives null, which callers treat
     * as unmatched.
     */
    private static String channelKey(String teamId, String channelId) {
        if (teamId == null || channelId == null) {
            return null;
        }
        return teamId + "::" + channelId;
    }

    private static String buildAuditDescription(MSTeamsConstants.IntegrationMode mode,
            List<MSTeamsChannelModel> predefinedChannels) {
        // Mode labels and sentences come from localized resource keys; LIVE produces only the mode
        // sentence.
        String displayMode = mode == MSTeamsConstants.IntegrationMode.PREDEFINED
                ? FormatUtil.getString("am.auditlog.msg.msteams.integration.mode.allowlist")
                : FormatUtil.getString("am.auditlog.msg.msteams.integration.mode.live");
        StringBuilder description = new StringBuilder(
                FormatUtil.getString("am.auditlog.msg.msteams.integration.desc.mode", new String[]{displayMode}));
        // PREDEFINED adds either the formatted channel text or the "no channels" message,
        // separated by ", ".
        if (mode == MSTeamsConstants.IntegrationMode.PREDEFINED) {
            String channelsText = formatAuditTeamChannelList(predefinedChannels);
            if (isBlank(channelsText)) {
                description.append(", ").append(
                        FormatUtil.getString("am.auditlog.msg.msteams.integration.desc.nochannels"));
            } else {
                description.append(", ").append(
                        FormatUtil.getString("am.auditlog.msg.msteams.integration.desc.channels",
                                new String[]{channelsText}));
            }
        }
        return description.toString();
    }

    private static String formatAuditTeamChannelList(List<MSTeamsChannelModel> predefinedChannels) {
        if (predefinedChannels == null || predefinedChannels.isEmpty()) {
            return "";
        }

        // A LinkedHashMap keeps teams in first-seen order.
        Map<String, List<String>> teamToChannels = new LinkedHashMap<>();
        for (MSTeamsChannelModel channel : predefinedChannels) {
            if (channel == null) {
                continue;
            }
            // Names fall back to ids; entries still blank after that are skipped.
            String teamName = firstNonBlank(channel.getTeamName(), channel.getTeamId());
            String channelName = firstNonBlank(channel.getChannelName(), channel.getChannelId());
            if (isBlank(teamName) || isBlank(channelName)) {
                continue;
            }
            // Values are HTML-encoded before grouping, so the map keys and duplicate checks use
            // the encoded strings.
            teamName = encodeAuditValue(teamName);
            channelName = encodeAuditValue(channelName);
            List<String> channels = teamToChannels.get(teamName);
            if (channels == null) {
                channels = new ArrayList<>();
                teamToChannels.put(teamName, channels);
            }
            // Drops repeated channels within a team. Example: (Ops,General), (Ops,Alerts),
            // (Dev,General), (Ops,General) gives "Ops: General, Alerts; Dev: General".
            if (!channels.contains(channelName)) {
                channels.add(channelName);
            }
        }

        List<String> teams = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : teamToChannels.entrySet()) {
            teams.add(entry.getKey() + ": " + String.join(", ", entry.getValue()));
        }
        return String.join("; ", teams);
    }

    private static String firstNonBlank(String preferred, String fallback) {
        return isBlank(preferred) ? fallback : preferred;
    }

    private static String encodeAuditValue(String value) {
        return value == null ? "" : AMSecurityUtil.encodeHTML(value);
    }

    /**
     * Null passes through unchanged, and exactly 800 characters stay unchanged; 801 characters
     * become the first 797 plus "...".
     */
    private static String limitAuditDescription(String description) {
        if (description == null || description.length() <= AUDIT_DESCRIPTION_MAX_LENGTH) {
            return description;
        }
        return description.substring(0, AUDIT_DESCRIPTION_MAX_LENGTH - 3) + "...";
    }

    /**
     * Logs at debug and returns rather than throws, so callers write "throw dbError(...)" and keep
     * control flow explicit; the status is always 500.
     */
    private static APMAPIException dbError(String method, Exception exp, MSTeamsErrorCodesImpl code) {
        AMLog.debug("MSTeamsIntegrationServiceImpl :: " + method + "() :: " + exp.getMessage());
        return new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, code);
    }

    /**
     * Logs at debug and returns a 502 GRAPH_API_ERROR for the caller to throw.
     */
    private static APMAPIException graphError(String method, Exception exp) {
        AMLog.debug("MSTeamsIntegrationServiceImpl :: " + method + "() :: Graph API error: " + exp.getMessage());
        return new APMAPIException(Response.Status.BAD_GATEWAY, MSTeamsErrorCodesImpl.GRAPH_API_ERROR);
    }

    /**
     * Synchronously runs the OAuth token-refresh job for the given provider so the stored
     * {@code AccessToken} is renewed before the caller reads it back.
     *
     * Refresh failures are logged and reported as {@code false} rather than thrown.
     */
    private static synchronized boolean refreshAccessTokenSynchronously(long providerId) {
        // Static and synchronized, so refreshes are serialized across all instances and providers.
        // Only the first provider details object is used; null or empty details throw inside the
        // try and return false.
        try {
            JSONArray providerDetails = OAuthProviderUtil.getOAuthProviderDetails(providerId);
            JSONObject providerObject = providerDetails.getJSONObject(0);
            OAuthTokenRefreshJob refreshJob = new OAuthTokenRefreshJob(providerObject);
            refreshJob.run();
            // True means only that the job returned without throwing, not that the stored token
            // changed.
            return true;
        } catch (Exception e) {
            AMLog.debug("MSTeamsIntegrationServiceImpl :: refreshAccessTokenSynchronously() :: Token refresh failed for provider " + providerId + ": " + e.getMessage());
            return false;
        }
    }

    private static boolean isBlank(String s) {
        // Whitespace-only strings count as blank.
        return s == null || s.trim().isEmpty();
    }

    private static String coalesce(String preferred, String fallback) {
        // Same rule as firstNonBlank: a null or blank preferred value yields the fallback.
        return isBlank(preferred) ? fallback : preferred;
    }
}
