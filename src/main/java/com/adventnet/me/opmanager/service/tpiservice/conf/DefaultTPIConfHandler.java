package com.adventnet.me.opmanager.service.tpiservice.conf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Reads the OAuth client registrations from conf/tpi.conf; a missing file is an IOException.
 */
public class DefaultTPIConfHandler implements TPIConfHandler {

    private final Properties props = new Properties();

    public DefaultTPIConfHandler() throws IOException {
        // Unlike DefaultCommonConfHandler there is no existence check: a missing file throws
        // NoSuchFileException from the constructor.
        try (InputStream in = Files.newInputStream(Paths.get(DefaultCommonConfHandler.CONF_FILE))) {
            props.load(in);
        }
    }

    @Override
    public String getSdp_oauth_client_id() {
        // Each getter returns null for a key absent from the file; none has a default.
        return props.getProperty("sdp_oauth_client_id");
    }

    @Override
    public String getSdp_oauth_client_token() {
        return props.getProperty("sdp_oauth_client_token");
    }

    @Override
    public String getSlack_oauth_client_id() {
        return props.getProperty("slack_oauth_client_id");
    }

    @Override
    public String getSlack_oauth_client_token() {
        return props.getProperty("slack_oauth_client_token");
    }
}
