package com.adventnet.nms.webclient.common;

import java.text.DateFormat;
import java.util.Date;

/**
 * Helpers shared by the web client's fault screens: the date format the screens show times in and
 * the formatting of a time in milliseconds with it.
 */
public class WebClientUtil
{
    /**
     * The format a user's screens show dates in (the server locale's medium date and time form; no
     * per-user format is stored).
     */
    public static DateFormat getDateFormat(String userName)
    {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

    /** The time (milliseconds since 1970) in the user's date format. */
    public static String formatDate(String userName, long time)
    {
        return getDateFormat(userName).format(new Date(time));
    }
}
