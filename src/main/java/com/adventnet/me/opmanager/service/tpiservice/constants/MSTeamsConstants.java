package com.adventnet.me.opmanager.service.tpiservice.constants;

/**
 * Settings of the Microsoft Teams integration.
 */
public class MSTeamsConstants {

    /**
     * Posts leave out the logo, product name and generated-time column.
     */
    public static boolean msteams_remove_logo_in_post = false;

    /**
     * Posts show the alarm's generated date fixed on the server rather than in the viewer's zone.
     */
    public static boolean msteams_alarm_generated_time_in_post = false;

}
