package com.adventnet.me.opmanager.service.tpiservice.conf;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Opens the object streams the integrations read stored objects (OAuth credentials) from; the
 * product may filter the classes read.
 */
public interface ObjectInputStreamHandler {

    /**
     * Throws IOException when the stream header cannot be read, as the ObjectInputStream
     * constructor does.
     */
    ObjectInputStream getObjectInputStream(InputStream inputStream) throws IOException;
}
