/*
 * Holds a recommendation message key and optional arguments, mirroring ImpactResult, and resolves
 * them through FormatUtil.getString.
 */
package com.me.apm.recommendation.model;

import com.adventnet.appmanager.util.FormatUtil;

public class RecommendationResult {

    private String message;

    private String[] messageProps = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getMessageProps() {
        return messageProps;
    }

    public void setMessageProps(String[] messageProps) {
        this.messageProps = messageProps;
    }

    public String getRecommendationMessage() {
        // Props stay null unless set, in which case the key is resolved without arguments.
        return messageProps == null ? FormatUtil.getString(message) : FormatUtil.getString(message, messageProps);
    }
}
