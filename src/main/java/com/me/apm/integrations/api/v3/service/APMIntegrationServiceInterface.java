package com.me.apm.integrations.api.v3.service;

import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.integrations.api.v3.model.APMIntegrationsModel;

import java.util.List;

/**
 * What the integrations API asks of each integration: list, delete, resync and audit.
 */
public interface APMIntegrationServiceInterface {

    List<APMIntegrationsModel> getIntegrationDetails() throws APMAPIException;

    /**
     * Reports its outcome as a boolean instead of throwing APMAPIException, unlike the list,
     * delete and resync calls.
     */
    boolean updateSyncStatus(boolean isSyncInProgress, long productId);

    String deleteIntegration(long prodID, boolean isDeleteTickets) throws APMAPIException;

    String resyncIntegration(long prodID) throws APMAPIException;

    String auditUserAction(String action);
}
