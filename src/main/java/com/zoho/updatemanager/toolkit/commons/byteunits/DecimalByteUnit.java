package com.zoho.updatemanager.toolkit.commons.byteunits;

/**
 * Each constant is 1000 times the previous one, as used by DecimalByte.
 */
public enum DecimalByteUnit {
    /**
     * One byte.
     */
    BYTES,
    /**
     * 1 kilobyte (1000 bytes).
     */
    KILOBYTES,
    /**
     * 1 megabyte (1000 KB).
     */
    MEGABYTES,
    /**
     * 1 gigabyte (1000 MB).
     */
    GIGABYTES,
    /**
     * 1 terabyte (1000 GB).
     */
    TERABYTES,
    /**
     * 1 petabyte (1000 TB).
     */
    PETABYTES
}
