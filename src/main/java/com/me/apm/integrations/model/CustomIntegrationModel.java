/*
 * Extends the inherited integration type with one webhook slot for each of four actions (add,
 * update, close, reopen) and a flag for whether authentication is on. The verb-named methods only
 * store the given webhook, replacing any earlier one, and each getter returns null until its
 * matching store method has run.
 */
package com.me.apm.integrations.model;

import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CustomIntegration;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;

public class CustomIntegrationModel extends CustomIntegration {

    private Webhook addWebhook;

    private Webhook updateWebhook;

    private Webhook closeWebhook;

    private Webhook reopenWebhook;

    /**
     * Starts false, so an integration counts as unauthenticated until the setter is called.
     */
    private boolean authenticationEnabled = false;

    public void addWebhook(Webhook addWebhook) {
        this.addWebhook = addWebhook;
    }

    public Webhook getAddWebhook() {
        return addWebhook;
    }

    public void updateWebhook(Webhook updateWebhook) {
        this.updateWebhook = updateWebhook;
    }

    public Webhook getUpdateWebhook() {
        return updateWebhook;
    }

    public void closeWebhook(Webhook closeWebhook) {
        this.closeWebhook = closeWebhook;
    }

    public Webhook getCloseWebhook() {
        return closeWebhook;
    }
    
    public void reopenWebhook(Webhook reopenWebhook) {
    	this.reopenWebhook = reopenWebhook;
    }
    
    public Webhook getReopenWebhook() {
    	return reopenWebhook;
    }

    public void setAuthenticationEnabled(boolean isAuthenticationEnabled) {
        this.authenticationEnabled = isAuthenticationEnabled;
    }

    public boolean isAuthenticationEnabled() {
        return authenticationEnabled;
    }
}
