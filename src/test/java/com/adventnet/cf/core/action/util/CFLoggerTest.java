package com.adventnet.cf.core.action.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * A logger handed to setLogger after the class is loaded.
 */
class CFLoggerTest
{
    @Test
    void messagesGoToTheLoggerSetBySetLogger()
    {
        List<String> got = new ArrayList<>();
        Logger custom = Logger.getLogger("CFLoggerTest");
        custom.setUseParentHandlers(false);
        custom.addHandler(new Handler() {
            public void publish(LogRecord r) { got.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        CFLogger.log("loaded");
        try {
            CFLogger.setLogger(custom);
            CFUtil.printLogs("discovery started");
        } finally {
            CFLogger.setLogger(CFLogger.getDefaultLogger());
        }
        assertEquals(List.of("discovery started"), got);
    }
}
