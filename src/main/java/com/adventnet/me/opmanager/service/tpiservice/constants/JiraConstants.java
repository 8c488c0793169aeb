package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * Settings of the Jira integration: the issue properties set on new issues, and the fields sent
 * when an issue is closed through a transition. The product sets them from its configuration.
 */
public class JiraConstants {

    /**
     * Keys of the issue properties written on a new issue, each taken from the issue's custom
     * properties.
     */
    public static String[] PROPERTY = {"opmHostURL"};

    /**
     * Public mutable statics shared by every thread; a change applies to all later issues.
     */
    public static boolean isIssueClosed = false;

    /**
     * Null until the product sets them from its configuration.
     */
    public static String jiraFieldsAssignee = null;

    public static String jiraFieldsResolution = null;

    public static String jiraUpdateComment = null;
}
