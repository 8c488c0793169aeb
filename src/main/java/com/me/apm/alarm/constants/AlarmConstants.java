/*
 * Declares string constants: four name alarm categories, such as configured traps, unsolicited
 * traps and JMX notifications, and six name actions taken on an alarm, such as pickup, clear,
 * assign and discard.
 */
package com.me.apm.alarm.constants;

public class AlarmConstants {
	public static final String CONFIGURED_TRAPS = "ConfiguredTraps";
    public static final String UNSOLICITED_TRAPS = "UnsolicitedTraps";
    public static final String JMX_NOTIFICATIONS = "JMXNotifications";
    public static final String GENERAL_ALERTS = "Alerts";
    /**
     * The action values are all lowercase single words, unlike the mixed-case category values
     * above.
     */
    public static final String ALARM_PICKUP = "pickup";
	public static final String ALARM_CLEAR = "clear";
	public static final String ALARM_UNPICKUP = "unpickup";
	public static final String ALARM_ASSIGN = "assign";
	public static final String DIAGNOSTICS_ALERTS_SAVECOMMENT = "savecomment";
    public static final String DIAGNOSTICS_ALERTS_DISCARD = "discard";
}
