// Stand-in for a vendor SSH library (com.maverick): its algorithm settings applied to JSch, which does the SSH work here.
package com.maverick.ssh2;

import com.jcraft.jsch.JSch;
import com.maverick.ssh.AlgorithmList;
import com.maverick.ssh.SshException;

/** The algorithms an SSH client supports, read from JSch's settings; FIPS mode keeps only approved ones. */
public class Ssh2Context {

    private final AlgorithmList ciphersCS;
    private final AlgorithmList ciphersSC;
    private final AlgorithmList macsCS;
    private final AlgorithmList macsSC;
    private final AlgorithmList kex;

    public Ssh2Context() throws SshException {
        String ciphers = JSch.getConfig("cipher.s2c");
        String macs = JSch.getConfig("mac.s2c");
        String k = JSch.getConfig("kex");
        if (ciphers == null || macs == null || k == null) {
            throw new SshException("SSH algorithm settings are not available");
        }
        ciphersCS = new AlgorithmList(JSch.getConfig("cipher.c2s"));
        ciphersSC = new AlgorithmList(ciphers);
        macsCS = new AlgorithmList(JSch.getConfig("mac.c2s"));
        macsSC = new AlgorithmList(macs);
        kex = new AlgorithmList(k);
    }

    public AlgorithmList supportedCiphersCS() { return ciphersCS; }
    public AlgorithmList supportedCiphersSC() { return ciphersSC; }
    public AlgorithmList supportedMacsCS() { return macsCS; }
    public AlgorithmList supportedMacsSC() { return macsSC; }
    public AlgorithmList supportedKeyExchanges() { return kex; }

    /** Keeps AES ciphers, SHA-2 MACs and the NIST-curve and SHA-2 Diffie-Hellman key exchanges. */
    public void enableFIPSMode() {
        ciphersCS.retain(n -> n.startsWith("aes"));
        ciphersSC.retain(n -> n.startsWith("aes"));
        macsCS.retain(n -> n.startsWith("hmac-sha2-"));
        macsSC.retain(n -> n.startsWith("hmac-sha2-"));
        kex.retain(n -> n.startsWith("ecdh-sha2-nistp") || n.matches("diffie-hellman-group(14|16|18)-sha(256|512)")
                || n.equals("diffie-hellman-group-exchange-sha256"));
    }
}
