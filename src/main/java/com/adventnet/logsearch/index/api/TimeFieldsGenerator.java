/*
 * Turns one Date into six compact time keys, ranging from year-month down to five-minute buckets.
 * It uses a GregorianCalendar in the default zone and zero-padded two-digit fields. init sets the
 * calendar and appends each key to its own buffer. Each getter then returns its key and empties
 * that buffer. Because init appends rather than replaces, each getter should be read once per
 * init, or keys from two dates run together. A second read before the next init returns an empty
 * string.
 */
package com.adventnet.logsearch.index.api;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * This class will generate time related constant values.
 */
public class TimeFieldsGenerator {

    private static final Logger LOG = Logger.getLogger(TimeFieldsGenerator.class.getName());

    private StringBuilder timeMinutes = new StringBuilder();
    private StringBuilder timeHours = new StringBuilder();
    private StringBuilder timeDays = new StringBuilder();
    private StringBuilder timeDOW = new StringBuilder();
    private StringBuilder timeWOM = new StringBuilder();
    private StringBuilder timeMonths = new StringBuilder();
    private Calendar calen = null;
    private String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Pads to at least two digits and uses no grouping, so a month of 7 prints as 07 and 12 stays
     * 12.
     */
    private NumberFormat towDigitNumFormat = null;

    public TimeFieldsGenerator() {
        calen = new GregorianCalendar();
        towDigitNumFormat = NumberFormat.getNumberInstance();
        towDigitNumFormat.setGroupingUsed(false);
        towDigitNumFormat.setMinimumIntegerDigits(2);
    }

    public void init(Date dateObj) {
        calen.setTime(dateObj);
        constructAllTimeOptions();
    }

    private void constructAllTimeOptions() {
        setTimeUptoMinutes();
        setTimeUptoHours();
        setTimeUptoDays();
        setTimeUptoDayOfWeek();
        setTimeUptoWeekOfMonth();
        setTimeUptoMonths();
    }


    private void setTimeUptoMinutes() {
        // Rounds down to a multiple of five: minute 37 leaves a remainder of 2, so 14:37 is
        // written as hour 14, minute 35. Subtracting no more than the minute's own remainder never
        // crosses into the previous hour.
        int changingVal = calen.get(Calendar.MINUTE) % 5;
        calen.add(Calendar.MINUTE, -changingVal);
        timeMinutes.append(calen.get(Calendar.YEAR)).append(towDigitNumFormat.format(calen.get(Calendar.MONTH) + 1)).append(towDigitNumFormat.format(calen.get(Calendar.DATE))).append(towDigitNumFormat.format(calen.get(Calendar.HOUR_OF_DAY))).append(towDigitNumFormat.format(calen.get(Calendar.MINUTE)));
        // Restores the original minute so the later keys are built from the unrounded time.
        calen.add(Calendar.MINUTE, changingVal);
    }

    private void setTimeUptoHours() {
        timeHours.append(calen.get(Calendar.YEAR)).append(towDigitNumFormat.format(calen.get(Calendar.MONTH) + 1)).append(towDigitNumFormat.format(calen.get(Calendar.DATE))).append(towDigitNumFormat.format(calen.get(Calendar.HOUR_OF_DAY)));
    }

    private void setTimeUptoDays() {
        timeDays.append(calen.get(Calendar.YEAR)).append(towDigitNumFormat.format(calen.get(Calendar.MONTH) + 1)).append(towDigitNumFormat.format(calen.get(Calendar.DATE)));
    }

    private void setTimeUptoDayOfWeek() {
        int weekNum = calen.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one when indexing
        // weekDays.
        timeDOW.append(calen.get(Calendar.YEAR)).append(towDigitNumFormat.format(calen.get(Calendar.MONTH) + 1)).append(towDigitNumFormat.format(calen.get(Calendar.DATE))).append(weekDays[weekNum - 1]);
    }

    private void setTimeUptoWeekOfMonth() {
        // The week number is appended without padding, and its value depends on the default
        // locale's first day of the week.
        timeWOM.append(calen.get(Calendar.YEAR)).append(towDigitNumFormat.format(calen.get(Calendar.MONTH) + 1)).append(calen.get(Calendar.WEEK_OF_MONTH));

    }

    private void setTimeUptoMonths() {
        timeMonths.append(calen.get(Calendar.YEAR)).append(towDigitNumFormat.format(calen.get(Calendar.MONTH) + 1));
    }

    //GETTER METHODS

    public String getTimeUptoMinutes() {
        String temp = timeMinutes.toString();
        timeMinutes.delete(0, timeMinutes.length());
        return temp;
    }

    public String getTimeUptoHours() {
        String temp = timeHours.toString();
        timeHours.delete(0, timeHours.length());
        return temp;
    }

    public String getTimeUptoDays() {
        String temp = timeDays.toString();
        timeDays.delete(0, timeDays.length());
        return temp;
    }

    public String getTimeUptoDayOfWeek() {
        String temp = timeDOW.toString();
        timeDOW.delete(0, timeDOW.length());
        return temp;
    }

    public String getTimeUptoWeekOfMonth() {
        String temp = timeWOM.toString();
        timeWOM.delete(0, timeWOM.length());
        return temp;
    }

    public String getTimeUptoMonths() {
        String temp = timeMonths.toString();
        timeMonths.delete(0, timeMonths.length());
        return temp;
    }

}
