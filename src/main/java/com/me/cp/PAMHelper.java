package com.me.cp;

import javax.xml.parsers.DocumentBuilder;
import com.me.cp.pojo.AppServerSettings;
import com.me.cp.pojo.PAMTestConnectionResult;
import com.me.cp.pojo.ProxyProperties;

/**
 * Hooks the credential-provider client asks of the application: its proxy, trusting the PAM
 * server's certificate, an XML parser, this server's address and the failure notice.
 */
public interface PAMHelper {

    ProxyProperties getProxySettings();

    /**
     * pamURL is the PAM server's address whose certificate this makes trusted.
     */
    void trustCertificate(String pamURL);

    DocumentBuilder getDocumentBuilder();

    AppServerSettings getServerSettings();

    /**
     * Takes the failed connection result to give notice of it.
     */
    void notifyConnectionFailure(PAMTestConnectionResult conResult);
}
