package com.adventnet.nms.startnms;

import com.adventnet.tools.prevalent.Wield;

import java.util.Properties;

/**
 * Reads, after the licence check, what the licence grants to the clients of the server (its
 * "Client" module). A licence that names no such module grants nothing.
 */
class ClientLicenseReader
{
    private static ClientLicenseReader reader = null;

    private Properties clientProps = new Properties();

    private ClientLicenseReader()
    {
    }

    static synchronized ClientLicenseReader getSingletonInstance()
    {
        // The method is synchronized, so concurrent first calls still make one reader.
        if (reader == null)
        {
            reader = new ClientLicenseReader();
        }
        return reader;
    }

    void readInfo()
    {
        Properties props = Wield.getInstance().getModuleProperties("Client");
        // A licence without the "Client" module leaves empty Properties, never null.
        clientProps = props == null ? new Properties() : props;
    }
}
