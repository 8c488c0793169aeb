package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A Utility class that contains methods to perform basic mathematical operations.
 */
public class MathUtil {

    /**
     * KB, MB and GB use decimal (power-of-1000) divisors, while the KI, MI and GI values are
     * binary powers of 1024.
     */
    private static final long TO_KB_VALUE = 1_000L;

    private static final long TO_KI_VALUE = 1024L;

    private static final long TO_MB_VALUE = 1_000_000L;

    private static final long TO_MI_VALUE = 1_048_576L;
    
    private static final long TO_GB_VALUE = 1_000_000_000L;

    private static final long TO_GI_VALUE = 1_073_741_824L;

    // Using decimal format to round-off number to 2 decimal places, with at least one integer digit and exactly two fraction digits
    private static DecimalFormat formatter = new DecimalFormat("0.00");

    /**
     * Always moves to the next multiple of ten, even from an exact one: 20 becomes 30 and 23
     * becomes 30. Negative input returns 0.
     */
    public static int roundOffNextNearestTen(int num) {
        if (num < 0) {
            return 0;
        }
        int rem = num % 10;
        num += 10 - rem;
        // A sum that overflows past Integer.MAX_VALUE wraps negative, so the result is clamped to
        // Integer.MAX_VALUE.
        if (num < 0) {
            return Integer.MAX_VALUE;
        }
        return num;
    }

    /**
     * @param type int representing the multiplier to use (1 - KB, 2 - MB, any other value - GB)
     * @param size the raw byte value that has to be converted
     * @return double value of converted amount
     */
    public static double memoryConvertion(int type, long size) {
        return memoryConvertion(type, size, true);
    }

    /**
     * useDefaultValue=true divides by 1024-based units and false by 1000-based ones. For example,
     * type 2 with 1572864 bytes gives 1.5 in binary mode and 1.57 in decimal mode.
     */
    public static double memoryConvertion(int type, long size, boolean useDefaultValue) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        Double byteValue = 0.0;
        try {
            if (type == 1) {
                // The value is rounded to two decimals by formatting and then parsing back.
                // Grouping is turned off so the parse never sees separators.
                byteValue = Double.parseDouble(nf.format(((double)size / (useDefaultValue ? TO_KI_VALUE : TO_KB_VALUE))));
            } else if (type == 2) {
                byteValue = Double.parseDouble(nf.format(((double)size / (useDefaultValue ? TO_MI_VALUE : TO_MB_VALUE))));
            } else {
                byteValue = Double.parseDouble(nf.format(((double)size / (useDefaultValue ? TO_GI_VALUE : TO_GB_VALUE))));
            }
        } catch (Exception e) {
            AMLog.debug("MathUtil :: Exception in Memory Converting :: " + e.getMessage());
            e.printStackTrace();
        }
        return byteValue;
    }

    public static String memoryConvertion(int type, String size) {
        String toReturn = size;
        try {
            if (size != null) {
                Double toReturnValue = memoryConvertion(type, Long.parseLong(size));
                toReturn = String.valueOf(toReturnValue);
                // Strips the ".0" so that 2.0 displays as "2". replace acts on every occurrence,
                // but a double string holds only one '.'.
                if (toReturn.endsWith(".0")) {
                    toReturn = toReturn.replace(".0", "");
                }
            }
        } catch (Exception e) {
            // A non-numeric size is returned unchanged.
            e.printStackTrace();
        }
        return toReturn;
    }

    public static String convertMillisecondToMinutes(long milliseconds) {
    	long minutes = (milliseconds / 1000) / 60;
    	long seconds = (milliseconds / 1000) % 60;
    	return minutes + " "+"Mins"+" "+seconds+" "+"Secs";
    }

    public static String convertMillisecondToDateFormat(long milliseconds) {
    	// Values of 1000 ms or less are treated as unset and shown as "-".
    	if (milliseconds <= 1000) {
    		return "-";
    	}
    	
    	SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
    	Date sessionDate = new Date(milliseconds);
    	return formatter.format(sessionDate);
    }

    /**
     * Formatting the value with DecimalFormat to round off it to 2 decimal places
     * <p>Some monitoring attributes expect the value to be converted to String and throw error for double values
     * <p>
     * <code>@Test</code><br> 
     * &nbsp;&nbsp;&nbsp;&nbsp;<code>public void testGetFloatAsString() {</code><br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<code>String value = "65.556345723";</code><br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<code>String floatAsString = MathUtil.getFloatasString(value);</code><br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<code>assertEquals("65.56", floatAsString);</code><br>
     * &nbsp;&nbsp;&nbsp;&nbsp;<code>}</code><br>
     * </p>
     * <p>The above method would return the string as "65.56"</p>
     * @param value - Decimal number in string format
     * @return - Rounded-off value as String
     */
    public static String getFloatasString(String value) {
        if (StringUtils.isEmpty(value)) {
            return "0";
        }
        // Only plain dotted decimals are reformatted. Integers, signs and exponents pass through
        // unchanged, so "5" stays "5" and ".5" becomes "0.50".
        String decimalPattern = "([0-9]*)\\.([0-9]*)";
        boolean match = Pattern.matches(decimalPattern, value);
        if (match) {
            return formatter.format(Double.valueOf(value));
        }
        return value;
    }

    /**
     * Utility to calculate the percentage of a value
     * @param used - actual value
     * @param capacity - the total value
     * @return a new double value that is the percentage of the actual value to the total
     */
    public static double calculatePercentage(long used, long capacity) {
        try {
            // A zero or negative used value or capacity yields 0 rather than dividing by zero.
            if (used <= 0 || capacity <= 0) {
                return 0.0;
            }
            NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(false);
            return Double.parseDouble(nf.format(((double) used / capacity) * 100));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Utility to round off a double value to 2 decimal places
     * @param value - Actual double value
     * @return a new double value with 2 decimal places
     */
    public static double getRoundOffValue(Double value) {
        try {
            // Values of zero or less return 0, and a null value unboxes to an exception that is
            // caught and also gives 0.
            if (value > 0) {
                return (double) Math.round(value * 100) / 100;
            }
            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Rounds half up to a whole percent, so 1 out of 3 gives 33 and 2 out of 3 gives 67. A zero
     * denominator returns 0.
     */
    public static int calculatePercentageInt(long numerator, long denominator) {
        if (denominator == 0) { 
            return 0;
        }
        double quotient = (double) numerator / denominator;
        double percentage = quotient * 100;
        int roundedPercentage = (int) Math.round(percentage);
        return roundedPercentage;
    }

    public static double convertMicrosecondToSeconds(long microseconds) {
        // Negative results become 0 through getRoundOffValue.
        double seconds = microseconds / 1_000_000.0;
        return MathUtil.getRoundOffValue(seconds);
    }
}
