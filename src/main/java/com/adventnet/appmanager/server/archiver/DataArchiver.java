/*
 * Contract for an archiver: one call archives data, another stops it.
 */
package com.adventnet.appmanager.server.archiver;

public interface DataArchiver {

    void archiveData();

    void shutDown();
}
