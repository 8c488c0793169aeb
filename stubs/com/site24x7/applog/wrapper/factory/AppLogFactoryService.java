// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): where the product's factory is found. The wrapper's engine is not part of this build, so no factory is ever available.
package com.site24x7.applog.wrapper.factory;

public class AppLogFactoryService {

    private static final AppLogFactoryService INSTANCE = new AppLogFactoryService();

    /** Looks for the factory under the conf folder; there is none to find in this build. */
    public static void initialize(String confDirectory) {
    }

    public static AppLogFactoryService getInstance() {
        return INSTANCE;
    }

    public boolean isFactoryAvailable() {
        return false;
    }
}
