package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetWatchUtilTest
{
    /** With the domain appended, a node and its network both carry the suffix, as getRealName and getNetAddr name them. */
    @Test
    void aNodeNamedWithItsDomainIsInItsNetwork()
    {
        NetWatchUtil.setAppendDomainName(true);
        try
        {
            String net = NetWatchUtil.getNetAddr("192.168.1.5", "255.255.255.0", "lab");
            assertTrue(NetWatchUtil.inNet(NetWatchUtil.getRealName("192.168.1.5", "lab"), net, "255.255.255.0", "lab"), net);
        }
        finally
        {
            NetWatchUtil.setAppendDomainName(false);
        }
    }
}
