/*
 * Accepts SSL connections on a configured port and hands each one to a session transport. init
 * reads the port and store settings from a parameter array, sets the JVM trust store property if
 * none is set, builds a server socket factory from a JKS key store and binds the listening socket.
 * open then blocks for one client at a time and returns an opened SSLSessionTransportImpl, and
 * close removes the trust store property and releases the listening socket. init must run before
 * open, and every failure reaches the caller as a TransportException carrying only the cause's
 * message.
 */
package com.adventnet.management.transport;

import com.adventnet.nms.util.PureUtils;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public class SSLServerTransportImpl implements TransportProvider
{
    private int m_nPortNumber = -1;
    private String m_strTrustStoreFile = null;
    private String m_strTrustStorePassword = null;
    private String m_strKeyStore = null;
    private String m_strKeyStorePassword = null;
    private SSLSocket m_sslSocket = null;
    private SSLServerSocket m_sslServerSocket = null;
    private SSLServerSocketFactory m_sslSockFactory = null;
    private static final String STR_TRUST_STORE="javax.net.ssl.trustStore";
    public void init(Object p[])throws TransportException
    {
	try
	{
	    // Only positions 0 and 5 to 8 of the array are read. A shorter array or a non-String entry
	    // fails here and becomes a TransportException. Both store file names are taken relative to
	    // PureUtils.rootDir.
	    m_nPortNumber = Integer.parseInt(((String)p[0]).trim());
	    m_strTrustStoreFile = PureUtils.rootDir + ((String)p[5]).trim();
	    m_strTrustStorePassword = ((String)p[6]).trim();
	    m_strKeyStore = PureUtils.rootDir + ((String)p[7]).trim();
	    m_strKeyStorePassword = ((String)p[8]).trim();

	    String trustStoreVal = System.getProperty(STR_TRUST_STORE);
	    // A trust store that is already set takes precedence over the configured file.
	    if(trustStoreVal == null){
		System.setProperty(STR_TRUST_STORE,m_strTrustStoreFile);
	    }

	    // Must run before the next line, which uses the factory this call sets.
	    initializeServerSocketParams();
	    m_sslServerSocket = (SSLServerSocket)(m_sslSockFactory.createServerSocket(m_nPortNumber));
	}
	catch (Exception exp)
	{
	    throw (new TransportException(exp.getMessage()));
	}
    }

    public SessionTransportProvider open(String[] args) throws TransportException
    {
	SSLSessionTransportImpl sslSessionTransport = null;
	try
	{
	    // Blocks until a client connects. The field keeps only the most recently accepted socket.
	    m_sslSocket = (SSLSocket)(m_sslServerSocket.accept());
	    sslSessionTransport = new SSLSessionTransportImpl(m_sslSocket,null);
	    sslSessionTransport.open(args);
	    return(sslSessionTransport);
	}
	catch (Exception exp)
	{
	    throw (new TransportException(exp.getMessage()));
	}
    }

    private void initializeServerSocketParams() throws TransportException
    {
	try
	{
	    // The key store password also serves as the key password. No trust managers or random
	    // source are given, so the context uses its defaults for those.
	    KeyStore ksKeys = KeyStore.getInstance("JKS");
	    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	    SSLContext sslContext = SSLContext.getInstance("SSLv3");

	    ksKeys.load(new FileInputStream(m_strKeyStore),(m_strKeyStorePassword).toCharArray());
	    kmf.init(ksKeys, m_strKeyStorePassword.toCharArray());
	    sslContext.init(kmf.getKeyManagers(),null,null);
	    m_sslSockFactory = sslContext.getServerSocketFactory();
	}
	catch (Exception exp)
	{
	    throw (new TransportException(exp.getMessage()));
	}
    }

    public void close() throws TransportException
    {
	try
	{
	    // The property is removed whether or not init set it.
	    System.getProperties().remove(STR_TRUST_STORE);
	    // Calling close a second time, or before init, skips the socket work.
	    if (m_sslServerSocket != null)
	    {
		m_sslServerSocket.close();
		m_sslServerSocket = null;
		m_sslSockFactory = null;
	    }
	}
	catch (Exception exp)
	{
	    throw (new TransportException(exp.getMessage()));
	}
    }

    /**
     * The log interface is ignored.
     */
    public void setLogInterface(LogInterface in){}
}
