package com.adventnet.me.opmanager.service.tpiservice.conf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Reads the logger names from conf/tpi.conf when it is there; else the integrations log to
 * com.adventnet.opmanager.tpilogout and com.adventnet.opmanager.tpilogerr.
 */
public class DefaultCommonConfHandler implements CommonConfHandler {

    /**
     * A relative path, resolved against the working directory of the process;
     * DefaultTPIConfHandler reads the same file.
     */
    static final String CONF_FILE = "conf" + java.io.File.separator + "tpi.conf";

    private final Properties props = new Properties();

    public DefaultCommonConfHandler() throws IOException {
        Path conf = Paths.get(CONF_FILE);
        // A missing file is not an error and every getter falls back to its default; an unreadable
        // file still throws.
        if (Files.exists(conf)) {
            try (InputStream in = Files.newInputStream(conf)) {
                // Properties.load on a byte stream reads it as ISO 8859-1.
                props.load(in);
            }
        }
    }

    @Override
    public String getInfoLogger() {
        return props.getProperty("info_logger", "com.adventnet.opmanager.tpilogout");
    }

    @Override
    public String getErrorLogger() {
        return props.getProperty("error_logger", "com.adventnet.opmanager.tpilogerr");
    }

    @Override
    public String getOauthDatastoreFactoy() {
        // The default factory keeps credentials in memory only, so they are lost on restart.
        return props.getProperty("oauth_datastore_factory", "com.google.api.client.util.store.MemoryDataStoreFactory");
    }
}
