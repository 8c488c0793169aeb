package com.zoho.updatemanager.toolkit.commons.byteunits;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import lombok.experimental.UtilityClass;

/**
 * Represents the size of information in bytes.
 * This class provides constants for various byte units such as KiB, MiB, GiB, TiB, PiB,
 * and methods to convert between these units.
 */
@UtilityClass
public final class BinaryByte {

    /**
     * Represents one byte.
     */
    private static final long B = 1L;

    /**
     * Represents 1 kibibyte (1,024 bytes).
     */
    private static final long KB = 1024L;

    /**
     * Represents 1 mebibyte (1,024^2 bytes).
     */
    private static final long MB = KB * 1024;

    /**
     * Represents 1 gibibyte (1,024^3 bytes).
     */
    private static final long GB = MB * 1024;

    /**
     * Represents 1 tebibyte (1,024^4 bytes).
     */
    private static final long TB = GB * 1024;

    /**
     * Represents 1 pebibyte (1,024^5 bytes).
     */
    private static final long PB = TB * 1024;

    /**
     * Indexes match the number of times format(long) has divided by 1024; the last entry caps the
     * loop.
     */
    private static final String[] UNITS = new String[]{"B", "KiB", "MiB", "GiB", "TiB", "PiB"};

    /**
     * Converts a given size in a specified {@link BinaryByteUnit} to bytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in bytes
     */
    public static BigDecimal toBytes(long size, BinaryByteUnit unit) {
        return toBytes(BigDecimal.valueOf(size), unit);
    }

    /**
     * Converts a given size in a specified {@link BinaryByteUnit} to bytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in bytes
     */
    public static BigDecimal toBytes(BigDecimal size, BinaryByteUnit unit) {
        return conversion(size, unit, B, BinaryByteUnit.BYTES);
    }

    /**
     * Converts a given size in a specified {@link BinaryByteUnit} to kibibytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in kibibytes
     */
    public static BigDecimal toKibiBytes(long size, BinaryByteUnit unit) {
        return toKibiBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toKibiBytes(BigDecimal size, BinaryByteUnit unit) {
        return conversion(size, unit, KB, BinaryByteUnit.KIBIBYTES);
    }

    /**
     * Converts a given size in a specified {@link BinaryByteUnit} to mebibytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in mebibytes
     */
    public static BigDecimal toMebiBytes(long size, BinaryByteUnit unit) {
        return toMebiBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toMebiBytes(BigDecimal size, BinaryByteUnit unit) {
        return conversion(size, unit, MB, BinaryByteUnit.MEBIBYTES);
    }

    /**
     * Converts a given size in a specified {@link BinaryByteUnit} to gibibytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in gibibytes
     */
    public static BigDecimal toGibiBytes(long size, BinaryByteUnit unit) {
        return toGibiBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toGibiBytes(BigDecimal size, BinaryByteUnit unit) {
        return conversion(size, unit, GB, BinaryByteUnit.GIBIBYTES);
    }

    /**
     * Converts a given size in a specified {@link BinaryByteUnit} to tebibytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in tebibytes
     */
    public static BigDecimal toTebiBytes(long size, BinaryByteUnit unit) {
        return toTebiBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toTebiBytes(BigDecimal size, BinaryByteUnit unit) {
        return conversion(size, unit, TB, BinaryByteUnit.TEBIBYTES);
    }

    /**
     * Converts a given size in a specified {@link BinaryByteUnit} to pebibytes.
     *
     * @param size the size value to convert
     * @param unit the unit of the size value
     * @return the size value in pebibytes
     */
    public static BigDecimal toPebiBytes(long size, BinaryByteUnit unit) {
        return toPebiBytes(BigDecimal.valueOf(size), unit);
    }

    public static BigDecimal toPebiBytes(BigDecimal size, BinaryByteUnit unit) {
        return conversion(size, unit, PB, BinaryByteUnit.PEBIBYTES);
    }

    /**
     * Bytes in one unit, used as the multiplier when converting into bytes.
     */
    private static BigDecimal convertToBigDecimal(BinaryByteUnit byteunit) {
        return switch (byteunit) {
            case BYTES -> BigDecimal.valueOf(B);
            case KIBIBYTES -> BigDecimal.valueOf(KB);
            case MEBIBYTES -> BigDecimal.valueOf(MB);
            case GIBIBYTES -> BigDecimal.valueOf(GB);
            case TEBIBYTES -> BigDecimal.valueOf(TB);
            case PEBIBYTES -> BigDecimal.valueOf(PB);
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
        // The cast truncates toward zero, so 1023.9 is formatted as 1023 B.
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
     * Scales down by 1024 until below 1024 or at PiB, for example 1536 gives "1.5 KiB" with the
     * default locale format.
     */
    public static String format(long bytes) {
        if (bytes < 0) {
            throw new IllegalArgumentException("bytes < 0: " + bytes);
        }

        int index = 0;
        double bytesDouble = bytes;
        while (bytesDouble >= 1024 && index < UNITS.length - 1) {
            bytesDouble /= 1024;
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
     * @param byteUnit ref {@link BinaryByteUnit}
     * @return formatted string
     */
    public static String format(BigDecimal bytes, BinaryByteUnit byteUnit) {
        return format(bytes, new DecimalFormat(), byteUnit);
    }

    /**
     * Format bytes as a human-readable String.
     *
     * @param bytes - Number of bytes should be minimum 0. If lesser than 0, {@link IllegalArgumentException} thrown
     * @param pattern pattern to use for format bytes
     * @param byteUnit ref {@link BinaryByteUnit}
     * @return formatted string
     * @see DecimalFormat
     */
    public static String format(BigDecimal bytes, String pattern, BinaryByteUnit byteUnit) {
        return format(bytes, new DecimalFormat(pattern), byteUnit);
    }

    /**
     * Format bytes as a human-readable String.
     *
     * @param bytes - Number of bytes should be minimum 0. If lesser than 0, {@link IllegalArgumentException} thrown
     * @param format ref {@link NumberFormat}
     * @param byteUnit ref {@link BinaryByteUnit}
     * @return formatted string
     * @see DecimalFormat
     */
    public static String format(BigDecimal bytes, NumberFormat format, BinaryByteUnit byteUnit) {

        // The sign test uses the truncated long, so a value between -1 and 0 such as -0.5 passes.
        if (bytes.longValue() < 0) {
            throw new IllegalArgumentException("byte value should not less than 0" + bytes);
        }
        
        return format.format(bytes) + ' ' + getBinaryByteUnit(byteUnit);
    }

    private static String getBinaryByteUnit(BinaryByteUnit binaryByteUnit) {
        return switch (binaryByteUnit) {
            case BYTES -> "B";
            case KIBIBYTES -> "KiB";
            case MEBIBYTES -> "MiB";
            case GIBIBYTES -> "GiB";
            case TEBIBYTES -> "TiB";
            case PEBIBYTES -> "PiB";
            default -> throw new IllegalArgumentException("Illegal byteunit used.");
        };
    }

    /**
     * Multiplies into bytes and divides by the target unit size; 3 MiB to KiB is 3 × 1048576 /
     * 1024 = 3072.
     */
    private static BigDecimal conversion(BigDecimal size, BinaryByteUnit unit, long byteMultiplier, BinaryByteUnit byteUnit) {
        // Only values above 10^20 are rejected; negative sizes pass.
        int maximum = size.compareTo(BigDecimal.TEN.pow(20));

        if (maximum > 0) {
            throw new IllegalArgumentException("Exceeding maximum value.. Maximum value is 10^20");
        }

        return byteUnit == unit ? size
                : size.multiply(convertToBigDecimal(unit)).divide(BigDecimal.valueOf(byteMultiplier));
    }
}
