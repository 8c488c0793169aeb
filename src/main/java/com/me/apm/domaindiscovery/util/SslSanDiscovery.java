/*
 * Finds names in the Subject Alternative Names of the certificate the target presents. It runs an
 * nmap ssl-cert script scan against the TLS port and passes the output to
 * DiscoveryParser.sanEntries.
 */
package com.me.apm.domaindiscovery.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SslSanDiscovery implements IDomainDiscovery {

    @Override
    public String getType() {
        return "SSL_SAN";
    }

    @Override
    public boolean isApplicable(DiscoveryContext context) {
        return StringUtils.isNotBlank(context.getHost());
    }

    @Override
    public List<String> discover(DiscoveryContext context) {
        String host = context.getHost();
        String timeout = context.getMethodTimeoutSeconds() + "s";
        int tlsPort = DomainDiscoveryUtil.tlsPort(context.getScheme(), context.getPort());
        boolean ipLiteral = DomainDiscoveryUtil.isIp(host);

        List<String> flags = new ArrayList<String>();
        // IPv6 literals, meaning IPs that contain a colon, need nmap's -6 flag.
        if (ipLiteral && host.indexOf(':') != -1) {
            flags.add("-6");
        }
        flags.addAll(Arrays.asList(
                "-Pn", "-n", "-sT", "-p", String.valueOf(tlsPort),
                "--script", "ssl-cert", "--script-timeout", timeout));

        // The SNI server name is set only for hostnames, since TLS SNI does not carry IP literals.
        // Virtual hosts then present the certificate for that name.
        if (!ipLiteral) {
            flags.add("--script-args");
            flags.add("tls.servername=" + host);
        }

        String output = DomainDiscoveryUtil.runNmap(flags, Collections.singletonList(host), context.getMethodTimeoutSeconds());
        return DiscoveryParser.sanEntries(output);
    }
}
