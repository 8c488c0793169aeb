package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public final class APMTimeZoneUtil {

    public static final String KEY_VALUE = "value";
    public static final String KEY_NAME = "name";
    public static final String KEY_REGION = "region";
    public static final String KEY_GMT = "gmt";

    private APMTimeZoneUtil() {
        // Utility class. No instantiation.
    }

    /**
     * Get list of available TimezoneIds along with GMT Labels
     *
     * @return List<Properties>
     */
    public static List<Properties> getTimeZones() {
        // Ids without a slash, such as "UTC", take the zone's display name and an empty region;
        // "America/New_York" becomes name "New York", region "America".
        final String[] ids = TimeZone.getAvailableIDs();
        final List<Properties> list = new ArrayList<>(ids.length);
        for (final String id : ids) {
            final int slash = id.indexOf('/');
            final Properties p = new Properties();
            p.put(KEY_VALUE, id);
            p.put(KEY_NAME, slash > 0 ? id.substring(slash + 1).replace('_', ' ')
                    : TimeZone.getTimeZone(id).getDisplayName());
            p.put(KEY_REGION, slash > 0 ? id.substring(0, slash) : "");
            p.put(KEY_GMT, gmtLabel(id));
            list.add(p);
        }
        return list;
    }

    /**
     * converting GMT label to user readable format based on the rawOffset value
     * available for the timezone.
     *
     * @param timezoneid
     * @return String
     */
    public static String gmtLabel(final String timezoneid) {
        // Uses the raw offset only, so daylight saving is ignored; e.g. -210 minutes gives hour -3
        // and minutes 30, "(GMT -3:30)".
        final int rawMin = TimeZone.getTimeZone(timezoneid).getRawOffset() / 60000;
        final int hour = rawMin / 60;
        // abs keeps the sign on the hour only; an offset such as -30 minutes gives hour 0 and
        // prints "(GMT 0:30)" with no sign.
        final int mins = Math.abs(rawMin % 60);
        String wsmins = String.valueOf(mins);
        if (wsmins.trim().length() == 1) {
            wsmins = "0" + wsmins;
        }
        return "(GMT " + hour + ":" + wsmins + ")";
    }

}
