package com.me.apm.dynamicmonitors;

import com.adventnet.cf.core.action.util.CFConstants;
import com.adventnet.cf.platform.utility.AbstractUtilService;
import com.me.apm.dynamicmonitors.dao.CloudAccountDao;
import com.me.apm.dynamicmonitors.dao.impl.AMCloudAccountDao;
import com.me.apm.dynamicmonitors.spi.CloudApplicationConfigService;
import com.me.apm.dynamicmonitors.spi.CloudApplogConfigService;
import com.me.apm.dynamicmonitors.spi.CloudConfigService;
import com.me.apm.dynamicmonitors.spi.CloudDatabaseService;
import com.me.apm.dynamicmonitors.spi.CloudUserConfigService;

import java.io.File;

/**
 * Bootstraps the dynamic monitors framework: wires the {@code AbstractUtilService} SPI bindings and checks that
 * monitor definitions were loaded from the dynamic_monitors folder. One-time, idempotent, safe to call from several
 * code paths. Does not register individual cloud types - those are registered when they are resolved through
 * {@link com.me.apm.dynamicmonitors.provider.CloudProviderResolver}.
 */
public final class CloudFrameworkBootstrap {

    private static final String CLASS = "CloudFrameworkBootstrap";

    /**
     * Set once the SPI bindings are wired, so a retry after a failed definitions check does not
     * call AbstractUtilService.init a second time.
     */
    private static volatile boolean servicesRegistered = false;
    /**
     * Volatile so the unsynchronized fast-path read in init() sees the write made inside the lock.
     */
    private static volatile boolean initialized = false;
    private static final CloudAccountDao ACCOUNT_DAO = new AMCloudAccountDao();

    private CloudFrameworkBootstrap() {}

    /** The shared account DAO used to read cloud credentials. */
    public static CloudAccountDao accountDao() {
        return ACCOUNT_DAO;
    }

    /**
     * Double-checked: the first test skips the lock once initialized; the second stops two threads
     * that both passed it from running the body twice.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        synchronized (CloudFrameworkBootstrap.class) {
            if (initialized) {
                return;
            }
            // Kept separate from the initialized flag because init may throw below after the
            // services were registered; a later call then only repeats the definitions check.
            if (!servicesRegistered) {
                AbstractUtilService.init(new AbstractUtilService.Builder()
                    .platformConfig(new CloudApplicationConfigService())
                    .cloudConfigService(new CloudConfigService())
                    .databaseService(newDatabaseService())
                    .userConfigService(new CloudUserConfigService())
                    .applogService(new CloudApplogConfigService()));
                servicesRegistered = true;
            }
            int definitions = CFConstants.RESOURCE_TYPE_MAP.size();
            // An empty resource type map means no definitions were loaded, so initialized stays
            // false and every later call fails the same way until they are loaded.
            if (definitions == 0) {
                throw new IllegalStateException(CLASS + "::init::No monitor definitions loaded from "
                    + new CloudApplicationConfigService().getAppConfHome() + File.separator + "dynamic_monitors");
            }
            initialized = true;
        }
    }

    /** Database service that takes credentials from the concrete type's own configuration row. */
    private static CloudDatabaseService newDatabaseService() {
        // Shares ACCOUNT_DAO so the database service and accountDao() callers read credentials
        // through the same instance.
        return new CloudDatabaseService(ACCOUNT_DAO);
    }
}
