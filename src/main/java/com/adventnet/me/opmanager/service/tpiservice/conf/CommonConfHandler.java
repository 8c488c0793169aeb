package com.adventnet.me.opmanager.service.tpiservice.conf;

/**
 * The names of the loggers the integrations write to, and the OAuth credential store they use.
 */
public interface CommonConfHandler {

    String getInfoLogger();

    String getErrorLogger();

    /**
     * Returns a factory class name, not an instance.
     */
    String getOauthDatastoreFactoy();
}
