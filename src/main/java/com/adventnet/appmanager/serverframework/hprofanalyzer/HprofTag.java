/*
 * Maps the numeric record tags of an HPROF file to named constants, returning UNKNOWN for any
 * value not listed.
 */
package com.adventnet.appmanager.serverframework.hprofanalyzer;

enum HprofTag {

    STRING_IN_UTF8(0x01),
    LOAD_CLASS(0x02),
    STACK_FRAME(0x04),
    STACK_TRACE(0x05),
    ALLOC_SITES(0x06),
    START_THREAD(0x0A),
    END_THREAD(0x0B),
    HEAP_DUMP(0x0C),
    CPU_SAMPLES(0x0D),
    HEAP_DUMP_SEGMENT(0x1C),
    HEAP_DUMP_END(0x2C),
    UNKNOWN(-1);

    private final int value;

    HprofTag(int value) {
        this.value = value;
    }

    /**
     * Linear scan over the constants: 0x1C returns HEAP_DUMP_SEGMENT, while an unlisted value such
     * as 0x03 returns UNKNOWN.
     */
    public static HprofTag from(int tagValue) {
        for (HprofTag tag : values()) {
            if (tag.value == tagValue) {
                return tag;
            }
        }
        return UNKNOWN;
    }
}
