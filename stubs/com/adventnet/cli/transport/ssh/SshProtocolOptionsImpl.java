// Stand-in for the maker's CLI library (com.adventnet.cli): prompt-driven sessions over telnet (commons-net) and SSH (JSch).
package com.adventnet.cli.transport.ssh;

import java.io.File;

import com.adventnet.cli.transport.CLIProtocolOptions;

/** SSH login settings: a password, or a private key (data or file) with its passphrase (port 22 unless set). */
public class SshProtocolOptionsImpl extends CLIProtocolOptions {

    private byte[] privateKeyData;
    private File privateKeyFile;
    private String passphrase;
    private String preferredSshKex;
    private String isKexPrioritizeEnabled;
    private String loginPrefix;

    public SshProtocolOptionsImpl() {
        super(22);
    }

    public void setPrivateKeyData(byte[] data) { this.privateKeyData = data; }
    public byte[] getPrivateKeyData() { return privateKeyData; }
    public void setPrivateKeyFile(File file) { this.privateKeyFile = file; }
    public File getPrivateKeyFile() { return privateKeyFile; }
    public void setPassphrase(String passphrase) { this.passphrase = passphrase; }
    public String getPassphrase() { return passphrase; }
    /** Key exchange algorithms (comma separated) to try first, when prioritising is "true". */
    public void setPreferredSshKex(String kex) { this.preferredSshKex = kex; }
    public String getPreferredSshKex() { return preferredSshKex; }
    public void setIsKexPrioritizeEnabled(String flag) { this.isKexPrioritizeEnabled = flag; }
    public String getIsKexPrioritizeEnabled() { return isKexPrioritizeEnabled; }
    /** Text sent once the shell is open, to make the host show its prompt. */
    public void setLoginPrefix(String prefix) { this.loginPrefix = prefix; }
    public String getLoginPrefix() { return loginPrefix; }

    public String getTransportProviderClassName() {
        return SshTransportProviderImpl.class.getName();
    }
}
