package com.zoho.updatemanager.toolkit.commons.byteunits;

/**
 * Each constant is 1024 times the previous one, as used by BinaryByte.
 */
public enum BinaryByteUnit {
    /**
     * One byte.
     */
    BYTES,
    /**
     * 1 kibibyte (1024 bytes).
     */
    KIBIBYTES,
    /**
     * 1 mebibyte (1024 KiB).
     */
    MEBIBYTES,
    /**
     * 1 gibibyte (1024 MiB).
     */
    GIBIBYTES,
    /**
     * 1 tebibyte (1024 GiB).
     */
    TEBIBYTES,
    /**
     * 1 pebibyte (1024 TiB).
     */
    PEBIBYTES;
}
