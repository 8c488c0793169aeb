package com.me.apm.core.prometheus.model;

/**
 * How the Prometheus host is reached over SSH when its API is only local: host, port, user, password
 * or private key and passphrase, the shell prompt and the connection timeout (seconds).
 */
public class PrometheusSSHParams {

    private String sshHost;
    private int sshPort;
    private String sshUsername;
    private String sshPassword;
    /**
     * Selects which credentials the class comment's choice uses: the private key and passphrase,
     * or the password. Defaults to false.
     */
    private boolean publicKeyAuth;
    private String privateKey;
    private String passphrase;
    private String prompt;
    /**
     * In seconds, per the class comment. Like sshPort, it is 0 when never set.
     */
    private int sshConnectionTimeout;

    public String getSshHost() { return sshHost; }
    public void setSshHost(String sshHost) { this.sshHost = sshHost; }
    public int getSshPort() { return sshPort; }
    public void setSshPort(int sshPort) { this.sshPort = sshPort; }
    public String getSshUsername() { return sshUsername; }
    public void setSshUsername(String sshUsername) { this.sshUsername = sshUsername; }
    public String getSshPassword() { return sshPassword; }
    public void setSshPassword(String sshPassword) { this.sshPassword = sshPassword; }
    public boolean isPublicKeyAuth() { return publicKeyAuth; }
    public void setPublicKeyAuth(boolean publicKeyAuth) { this.publicKeyAuth = publicKeyAuth; }
    public String getPrivateKey() { return privateKey; }
    public void setPrivateKey(String privateKey) { this.privateKey = privateKey; }
    public String getPassphrase() { return passphrase; }
    public void setPassphrase(String passphrase) { this.passphrase = passphrase; }
    public String getPrompt() { return prompt; }
    public void setPrompt(String prompt) { this.prompt = prompt; }
    public int getSshConnectionTimeout() { return sshConnectionTimeout; }
    public void setSshConnectionTimeout(int sshConnectionTimeout) { this.sshConnectionTimeout = sshConnectionTimeout; }
}
