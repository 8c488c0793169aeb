/*
 * Gives each thread its own ApplogSearchContext for log type, user data, column list and the last
 * built constraint array. ctx() creates the instance on a thread's first call and returns that
 * same one afterwards, so the parser and other code on the thread share it.
 */
package com.adventnet.appmanager.util;

import com.adventnet.logsearch.search.Constraint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thread-local request-scoped state carrier for the applog search pipeline.
 * One instance per request thread.
 */
public final class ApplogSearchContext {

    static final ThreadLocal<ApplogSearchContext> REQUEST_CTX = new ThreadLocal<>();

    static ApplogSearchContext ctx() {
        ApplogSearchContext c = REQUEST_CTX.get();
        if (c == null) {
            c = new ApplogSearchContext();
            REQUEST_CTX.set(c);
        }
        return c;
    }

    String                              logType;

    Map<Object, Object>                 userDataMap         = new HashMap<>();

    /**
     * This is a raw List, so ApplogQueryParser's assignment of it to List<String> is an unchecked
     * conversion.
     */
    List                                columnList          = new ArrayList();

    Constraint[]                        luceneConstraintArr;

    ApplogSearchContext() {}
}
