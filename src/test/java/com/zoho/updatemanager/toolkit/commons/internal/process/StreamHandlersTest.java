package com.zoho.updatemanager.toolkit.commons.internal.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class StreamHandlersTest
{
    @Test
    void aStringPredicateFindsTheFatalLineWhenReadingBytes()
    {
        Predicate<String> fatal = line -> line.startsWith("FATAL");
        StreamHandler<Void> handler = StreamHandlers.<Void>builder().readAsBytes(true).fatalError(fatal).build();

        handler.onInputStream(() -> new ByteArrayInputStream("ok\nFATAL: disk full\n".getBytes(StandardCharsets.UTF_8)));

        assertEquals(ErrorState.STATE.ERROR_FATAL, handler.errorState().errorState());
    }
}
