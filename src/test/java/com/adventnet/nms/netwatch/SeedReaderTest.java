package com.adventnet.nms.netwatch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeedReaderTest
{
    private static String read(File dir, String content) throws Exception
    {
        String rootDir = PureUtils.rootDir;
        PureUtils.rootDir = dir.getPath() + "/";
        try
        {
            new File(dir, "conf/backup").mkdirs();
            File seed = new File(dir, "conf/seed.file");
            Files.writeString(seed.toPath(), content);
            new SeedReader(seed.getPath());
            return Files.readString(seed.toPath());
        }
        finally
        {
            PureUtils.rootDir = rootDir;
        }
    }

    @Test
    void aPlainTextIpLineWithCommunityAndPortKeepsTheLinesAfterIt(@TempDir File dir) throws Exception
    {
        String written = read(dir, "ip 192.168.1.5 255.255.255.0 private 1161\nnet 10.1.0.0 255.255.0.0\n");

        assertTrue(written.contains("NODE_ID=\"192.168.1.5\" NETMASK=\"255.255.255.0\" COMMUNITY=\"private\" SNMPAGENTPORT=\"1161\""), written);
        assertTrue(written.contains("NETWORK_ID=\"10.1.0.0\" NETMASK=\"255.255.0.0\""), written);
    }

    @Test
    void aDhcpRangeBesideAStaticRangeIsWrittenBackWithItsOwnCommunity(@TempDir File dir) throws Exception
    {
        String written = read(dir, "<?xml version=\"1.0\"?>\n<SEED>\n <TO_DISCOVER>\n"
            + "  <net NETWORK_ID=\"192.168.5.0\" NETMASK=\"255.255.255.0\" START_IP=\"192.168.5.100\" END_IP=\"192.168.5.150\" DHCP=\"true\" SNMP_VERSION=\"v1\" READ_COMMUNITY=\"dhcpcomm\"/>\n"
            + "  <net NETWORK_ID=\"192.168.5.0\" NETMASK=\"255.255.255.0\" START_IP=\"192.168.5.1\" END_IP=\"192.168.5.50\" SNMP_VERSION=\"v2\" READ_COMMUNITY=\"staticcomm\"/>\n"
            + " </TO_DISCOVER>\n</SEED>\n");

        assertTrue(written.contains("START_IP=\"192.168.5.1\" END_IP=\"192.168.5.50\" SNMP_VERSION=\"v2\" READ_COMMUNITY=\"staticcomm\""), written);
        assertTrue(written.contains("START_IP=\"192.168.5.100\" END_IP=\"192.168.5.150\" DHCP=\"true\" SNMP_VERSION=\"v1\" READ_COMMUNITY=\"dhcpcomm\""), written);
    }
}
