package com.adventnet.logsearch.index.api;

import java.util.UUID;

/**
 * Gives every indexed document an id (field UUID) that no other document has.
 */
public class UniqueIdGenerator {

    private static final UniqueIdGenerator INSTANCE = new UniqueIdGenerator();

    private UniqueIdGenerator() {
    }

    public static UniqueIdGenerator getInstance() {
        return INSTANCE;
    }

    public String getNextId() {
        // Random UUIDs need no shared counter, so concurrent callers never have to synchronize.
        return UUID.randomUUID().toString();
    }
}
