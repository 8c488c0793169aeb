package com.zoho.updatemanager.toolkit.commons.byteunits;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import lombok.experimental.UtilityClass;

/**
 * Represents the size of information in bytes using decimal units.
 * This class provides constants for various byte units such as KB, MB, GB, TB, PB
 * and methods to convert between these units.
 */
@UtilityClass
public final class DecimalByte {

    /**
     * Represents one byte.
     */
    private static final long B = 1L;

    /**
     * Represents 1 kilobyte (1,000 bytes).
     */
    private static final long KB = 1000L;

    /**
     * Represents 1 megabyte (1,000^2 bytes).
     */
    private static final long MB = KB * 1000;

    /**
     * Represents 1 gigabyte (1,000^3 bytes).
     */
    private static final long GB = MB * 1000;

    /**
     * Represents 1 terabyte (1,000^4 bytes).
     */
    private static final long TB = GB * 1000;

    /**
     * Represents 1 petabyte (1,000^5 bytes).
     */
    private static final long PB = TB * 1000;

    /**
     * Indexes match the number of times format(long) has divided by 1000; the last entry caps the
     * loop.
     */
    private static final String[] UNITS = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};

    /**
     * Converts a given size in a specified {@link DecimalByteUnit} to bytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in bytes
     */
    public static BigDecimal toBytes(long size, DecimalByteUnit unit) {
        return toBytes(BigDecimal.valueOf(size), unit);
    }

    /**
     * Converts a given size in a specified {@link DecimalByteUnit} to bytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in bytes
     */
    public static BigDecimal toBytes(BigDecimal size, DecimalByteUnit unit) {
        return conversion(size, unit, B, DecimalByteUnit.BYTES);
    }

    /**
     * Converts a given size in a specified {@link DecimalByteUnit} to kilobytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in kilobytes
     */
    public static BigDecimal toKiloBytes(long size, DecimalByteUnit unit) {
        return toKiloBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toKiloBytes(BigDecimal size, DecimalByteUnit unit) {
        return conversion(size, unit, KB, DecimalByteUnit.KILOBYTES);
    }

    /**
     * Converts a given size in a specified {@link DecimalByteUnit} to megabytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in megabytes
     */
    public static BigDecimal toMegaBytes(long size, DecimalByteUnit unit) {
        return toMegaBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toMegaBytes(BigDecimal size, DecimalByteUnit unit) {
        return conversion(size, unit, MB, DecimalByteUnit.MEGABYTES);
    }

    /**
     * Converts a given size in a specified {@link DecimalByteUnit} to gigabytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in gigabytes
     */
    public static BigDecimal toGigaBytes(long size, DecimalByteUnit unit) {
        return toGigaBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toGigaBytes(BigDecimal size, DecimalByteUnit unit) {
        return conversion(size, unit, GB, DecimalByteUnit.GIGABYTES);
    }

    /**
     * Converts a given size in a specified {@link DecimalByteUnit} to terabytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in terabytes
     */
    public static BigDecimal toTeraBytes(long size, DecimalByteUnit unit) {
        return toTeraBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toTeraBytes(BigDecimal size, DecimalByteUnit unit) {
        return conversion(size, unit, TB, DecimalByteUnit.TERABYTES);
    }

    /**
     * Converts a given size in a specified {@link DecimalByteUnit} to petabytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in petabytes
     */
    public static BigDecimal toPetaBytes(long size, DecimalByteUnit unit) {
        return toPetaBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toPetaBytes(BigDecimal size, DecimalByteUnit unit) {
        return conversion(size, unit, PB, DecimalByteUnit.PETABYTES);
    }

    /**
     * Bytes in one unit, used as the multiplier when converting into bytes.
     */
    private static BigDecimal convertToBigDecimal(DecimalByteUnit byteunit) {
        return switch (byteunit) {
            case BYTES -> BigDecimal.valueOf(B);
            case KILOBYTES -> BigDecimal.valueOf(KB);
            case MEGABYTES -> BigDecimal.valueOf(MB);
            case GIGABYTES -> BigDecimal.valueOf(GB);
            case TERABYTES -> BigDecimal.valueOf(TB);
            case PETABYTES -> BigDecimal.valueOf(PB);
        };
    }

    /**
     * Converts a byte count to a pretty-printed string
     * using digit grouping.
     *
     * @param bytes the number of bytes
     * @return a pretty String
     */
    public static String bytesToPrettyString(BigDecimal bytes) {
        // The fraction is dropped before formatting, and a value beyond the long range wraps.
        return format(bytes.longValue());
    }

    /**
     * Converts a byte count to a pretty-printed string
     * using digit grouping.
     *
     * @param bytes the number of bytes
     * @return a pretty String
     */
    public static String bytesToPrettyString(BigInteger bytes) {
        return format(bytes.longValue());
    }

    /**
     * Converts a byte count to a pretty-printed string
     * using digit grouping.
     *
     * @param bytes the number of bytes
     * @return a pretty String
     */
    public static String bytesToPrettyString(double bytes) {
        // The cast truncates toward zero, so 999.9 is formatted as 999 B.
        return format((long) bytes);
    }

    /**
     * Converts a byte count to a pretty-printed string
     * using digit grouping.
     *
     * @param bytes the number of bytes
     * @return a pretty String
     */
    public static String bytesToPrettyString(long bytes) {
        return format(bytes);
    }

    /**
     * Scales down by 1000 until below 1000 or at PB, for example 1500 gives "1.5 KB" with the
     * default locale format.
     */
    public static String format(long bytes) {
        if (bytes < 0) {
            throw new IllegalArgumentException("bytes < 0: " + bytes);
        }

        int index = 0;
        double bytesDouble = bytes;
        while (bytesDouble >= 1000 && index < UNITS.length - 1) {
            bytesDouble /= 1000;
            index++;
        }

        // The default DecimalFormat groups digits and keeps at most three fraction digits,
        // following the default locale.
        return new DecimalFormat().format(bytesDouble) + ' ' + UNITS[index];
    }

    /**
     * Format bytes as a human-readable String.
     *
     * @param bytes - Number of bytes should be minimum 0. If lesser than 0, {@link IllegalArgumentException} thrown
     * @param decimalByteUnit ref {@link DecimalByteUnit}
     * @return formatted string
     */
    public static String format(BigDecimal bytes, DecimalByteUnit decimalByteUnit) {
        return format(bytes, new DecimalFormat(), decimalByteUnit);
    }

    /**
     * Format bytes as a human-readable String.
     *
     * @param bytes - Number of bytes should be minimum 0. If lesser than 0, {@link IllegalArgumentException} thrown
     * @param pattern pattern to use for format bytes
     * @param decimalByteUnit ref {@link DecimalByteUnit}
     * @return formatted string
     * @see DecimalFormat
     */
    public static String format(BigDecimal bytes, String pattern, DecimalByteUnit decimalByteUnit) {
        return format(bytes, new DecimalFormat(pattern), decimalByteUnit);
    }

    /**
     * Format bytes as a human-readable String.
     *
     * @param bytes - Number of bytes should be minimum 0. If lesser than 0, {@link IllegalArgumentException} thrown
     * @param format ref {@link NumberFormat}
     * @param decimalByteUnit ref {@link DecimalByteUnit}
     * @return formatted string
     * @see DecimalFormat
     */
    public static String format(BigDecimal bytes, NumberFormat format, DecimalByteUnit decimalByteUnit) {

        // The sign test uses the truncated long, so a value between -1 and 0 such as -0.5 passes.
        if (bytes.longValue() < 0) {
            throw new IllegalArgumentException("byte value should not less than 0" + bytes);
        }

        return format.format(bytes) + ' ' + getDecimalByteUnit(decimalByteUnit);
    }

    private static String getDecimalByteUnit(DecimalByteUnit decimalByteUnit) {
        return switch (decimalByteUnit) {
            case BYTES -> "B";
            case KILOBYTES -> "KB";
            case MEGABYTES -> "MB";
            case GIGABYTES -> "GB";
            case TERABYTES -> "TB";
            case PETABYTES -> "PB";
            default -> throw new IllegalArgumentException("Illegal byteunit used.");
        };
    }

    /**
     * Multiplies into bytes and divides by the target unit size; 3 MB to KB is 3 × 1000000 / 1000
     * = 3000.
     */
    private static BigDecimal conversion(BigDecimal size, DecimalByteUnit decimalUnit, long byteMultiplier,
            DecimalByteUnit decimalByteUnit) {
        // Only values above 10^20 are rejected; negative sizes pass.
        int maximum = size.compareTo(BigDecimal.TEN.pow(20));

        if (maximum > 0) {
            throw new IllegalArgumentException("Exceeding maximum value.. Maximum value is 10^20");
        }

        return decimalByteUnit == decimalUnit ? size :
                size.multiply(convertToBigDecimal(decimalUnit)).divide(BigDecimal.valueOf(byteMultiplier));
    }

}
