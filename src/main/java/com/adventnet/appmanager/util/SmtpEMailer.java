/*
 * Sends alert and report mail through one of three routes picked by the stored protocol: SMTP
 * through Jakarta Mail, Exchange Web Services through the EWS client library, or a Graph helper.
 * It also keeps the stored mail-server settings that drive those routes. A constructor loads the
 * settings from the caller's properties or from the AM_MAILSETTINGS rows (primary ID 1, secondary
 * ID 2) and builds the Jakarta Mail session. For SMTP Basic it may first probe the server over a
 * raw socket, and it switches to the secondary row when that probe fails. The sendMessage
 * overloads then build and send the message, turn failures into user-facing strings and audit the
 * outcome. Static helpers read and write the settings rows and provide a command-line connectivity
 * test.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.util.InAppNotificationService;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.activation.FileTypeMap;
import jakarta.mail.Address;
import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.Authenticator;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.SendFailedException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

import org.apache.commons.lang3.StringUtils;

public class SmtpEMailer
{
    /**
     * Values for the mailFormat argument. 0 sends a multipart with text and HTML alternatives plus
     * attachments, 1 sends plain text only, and any other value (2 by convention) sends a single
     * HTML body.
     */
    public static final int MAILFORMAT_MIME = 0;
    public static final int MAILFORMAT_PLAIN = 1;
    public static final int MAILFORMAT_HTML = 2;
    /**
     * Transport name that sendMail uses whenever sslenabled is set. That transport reads the
     * mail.smtps.* keys that supportSSL produces.
     */
    private final String sslProtocol = "smtps";

    /**
     * Comma-separated recipient list. getAddresses, sendSMSMessage and the EWS path all split it
     * on commas.
     */
    public String toAddr = "";
    String fromAddr = "app-support@mailer.example";
    String serverAddr = "";
    int serverPort = 25;
    String subject = "";
    String ccAddr = "";
    /**
     * Set by supportSSL and isSSLsupported and never cleared here. Once it is true, sendMail uses
     * the smtps transport for every send from this instance.
     */
    boolean sslenabled=false;
    String username=null;
    String password=null;
    /**
     * Built in each constructor and replaced by sendMessage's plaintext retry. SMTP sends take
     * their properties and authenticator from it.
     */
    Session session;
    /**
     * Static, so a value set anywhere changes the attachment content type for every mailer. "pdf"
     * and "excel" force a fixed type; any other value lets FileDataSource choose one.
     */
    public static String reportType = "pdf";
    /**
     * Gate that sendMessage and sendSMSMessage check first. While it is false they throw or return
     * the not-configured text, except that sendMessage lets "SMTPSuccess" through.
     */
    boolean smtpServerSettingsSet = false;
    /**
     * Properties of the session built by the properties-based or ID-based constructor. The (host,
     * port, from, to) constructor leaves it as the empty default.
     */
    Properties mailProps =new Properties();
    /**
     * Raw socket and streams used only by the connect probes to read the server greeting. close()
     * releases the socket.
     */
    private Socket socket;
    private int socketTimeout;
    private BufferedReader socketInput;
    private PrintWriter socketOutput;
    /**
     * Route selector read by sendMessage. "EWS" and "GRAPH" bypass Jakarta Mail; any other value,
     * including the empty default, sends over SMTP.
     */
    String protocol = "";
    /**
     * Compared against "Basic" and "OAuth". "OAuth" makes the constructors fetch an access token,
     * and for SMTP the token is used as the password with XOAUTH2.
     */
    String authType = "";
    String connectionURL = "";
    String accessToken = "";
    /**
     * Key passed to OAuthProviderUtil to fetch the token properties. It stays 0 when no provider
     * is given.
     */
    long oAuthProviderID = 0;
    /**
     * True only after the ID-based constructor accepts the requested settings row without falling
     * back to row 2.
     */
    private boolean isPrimaryServer = false;
    /**
     * When true, failures still produce messages, but pushCriticalMailServerNotification is not
     * called.
     */
    private boolean isTesting = false;
    /**
     * Passed unchanged into the audit record written after a send. Null unless set through the
     * setters.
     */
    private String module = null;
    private String moduleName = null;

    public boolean getIsPrimaryServer() {
        return isPrimaryServer;
    }

    public void setModule(String module)
    {
        this.module = module;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    /**
     * Converts seconds to milliseconds and stores the result in socketTimeout, e.g. 30 becomes
     * 30000. The connect methods read getSoTimeout instead of this field.
     */
    public void setSoTimeout(int i) {
        socketTimeout = i * 1000;
    }

    /**
     * Treats the global Constants.socketTimeOut as seconds and returns milliseconds, e.g. 15 gives
     * 15000. connect() waits four times this (60000 ms) for the TCP connect and uses the value
     * itself as the read timeout.
     */
    public int getSoTimeout() {
        return Constants.socketTimeOut * 1000;
    }

    /**
     * Adds STARTTLS, server identity checking, the accepted TLS versions and the FIPS-dependent
     * keystore type to props. It changes and returns the same object, so a caller that ignores the
     * result, as the ID-based constructor does, still gets these settings.
     */
    private Properties supportTLS(Properties props, String user, int port){
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.ssl.protocols", "TLSv1.2 TLSv1.1 TLSv1");
        props.put("mail.smtp.ssl.keystore.type", FIPSUtil.getKeyStoreType());
        return props;
    }

    /**
     * Turns SMTP settings into SMTPS settings by copying every entry into a new Properties with
     * ".smtp." replaced by ".smtps.", e.g. mail.smtp.port=465 becomes mail.smtps.port=465. The
     * smtps transport reads only that prefix. The method also sets sslenabled so sendMail picks
     * the smtps transport. Callers must use the returned copy; on an exception it returns whatever
     * was copied so far.
     */
    private Properties supportSSL(Properties props){
        sslenabled=true;
        Properties sslProps = new Properties();
        try{
            for(Object key : props.keySet()){
                String keyStr = (String)key;
                Object value = props.get(keyStr);
                keyStr = keyStr.replace(".smtp.", (".smtps."));
                sslProps.put(keyStr, value);
            }
        props.put("mail.smtp.ssl.keystore.type", FIPSUtil.getKeyStoreType());
        // Identity checking is set on the copy after the loop, so the copy has it even when the
        // source had no such entry.
        sslProps.setProperty("mail.smtps.ssl.checkserveridentity", "true");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return sslProps;
    }

    /**
     * Looks for an AM_MAILSETTINGS row with the current serverAddr and serverPort and
     * SSLEnabled=1. A match sets sslenabled. No match, or a query error, leaves the flag as it
     * was. The method returns the flag, not just the query result.
     */
    private boolean isSSLsupported(){
        String select = "select SSLEnabled from AM_MAILSETTINGS where HOST=? and PORT=? and SSLEnabled=1";
        ResultSet rs = null;
        PreparedStatement ps = null;

        try{
            ps = AMConnectionPool.getPreparedStatement(select);
            ps.setString(1,serverAddr);
            ps.setLong(2, (long)serverPort);
            rs = ps.executeQuery();
            if(rs.next()){
                sslenabled=true;
            }
        } catch(Exception ef){
            ef.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return sslenabled;
    }

    /**
     * Stores host and port in the fields that connect(), the timeout text in receive() and the
     * failure strings all read, then probes. Any failure comes back wrapped in a new Exception.
     */
    public void connect(String server,int port) throws Exception
    {
        this.serverAddr = server;
        this.serverPort = port;
        AMLog.logActionInfo("Inside the first connect");
        try
        {
            connect();
        }
        catch(Exception e)
        {
            AMLog.logActionInfo("Thrown to the catch part");
            throw (new Exception(e));
        }

    }


    /**
     * Opens a plain TCP socket and reads the greeting to confirm that an SMTP server answers. The
     * connect timeout is four times getSoTimeout, while reads use getSoTimeout itself. The socket
     * stays open for the caller to close; the ID-based constructor does this in a finally block. A
     * null serverAddr only logs and returns without error.
     */
    public void connect() throws Exception
    {
        try
        {
            if (serverAddr != null)
            {
                this.socket = new Socket();
                InetSocketAddress isa = new InetSocketAddress(serverAddr, serverPort);
                this.socket.connect(isa,getSoTimeout()*4);
                AMLog.logActionInfo("Inside the connect");
                this.socketInput = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
                this.socketOutput = new PrintWriter(this.socket.getOutputStream(), true);
                // The read timeout must be set before receive(); otherwise, with the default
                // timeout of zero, a silent server would block readLine indefinitely.
                socket.setSoTimeout(getSoTimeout());
                receive();

            } else
            {
                AMLog.logActionInfo("DEBUGSMTP : targetAddress not given");
                return;
            }
        }catch (Exception ex)
        {
            AMLog.logActionInfo("the exception thrown");
            ex.printStackTrace();
            throw (new Exception(ex));
        }
    }

    /**
     * Probes an implicit-TLS server. The default SSL factory creates the socket, and the "HTTPS"
     * endpoint identification makes the handshake check the certificate against serverAddr; the
     * greeting is then read. Only the read timeout is set, so the TCP connect uses the platform
     * default. The socket is closed in finally, so the probe never leaves a connection open for
     * sending.
     */
    public void connectThroughSSLFactory() throws Exception {
        SSLSocketFactory factory = null;
        SSLSocket socket = null;
        factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        try
        {
            socket = (SSLSocket) factory.createSocket();
            SSLParameters sslParams = socket.getSSLParameters();
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParams);
            socket.connect(new InetSocketAddress(this.serverAddr, this.serverPort));
            socket.setSoTimeout(getSoTimeout());
            socket.startHandshake();

            this.socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            this.socketOutput = new PrintWriter(socket.getOutputStream(), true);

            receive();
        }
        catch (ConnectException connectEx )
        {
            // ConnectException, NoRouteToHostException and UnknownHostException are all
            // IOExceptions. They must be caught before the IOException clause so each gets its own
            // localized message with host or port filled in.
            final String serverFailMsg = FormatUtil.getString("am.webclient.mailsettings.message1.text", new String[] {this.serverAddr, String.valueOf(this.serverPort)});
            throw new Exception(serverFailMsg);
        }
        catch (NoRouteToHostException noRouteEx )
        {
            final String noRouteMsg = FormatUtil.getString("am.webclient.mailsettings.message2.text", new String[] {this.serverAddr});
            throw new Exception(noRouteMsg);
        }
        catch (UnknownHostException unknownHostEx)
        {
            final String unknownHostMessage = FormatUtil.getString("am.webclient.mailsettings.message3.text", new String[] {this.serverAddr});
            throw new Exception(unknownHostMessage);
        }
        catch (IOException ioEx)
        {
            final String ioFailureMsg = FormatUtil.getString("am.webclient.mailsettings.message4.text");
            throw new Exception(ioFailureMsg);
        }
        catch(Exception ex)
        {
            // Any other failure, such as the reply-code check in receive(), is rethrown with only
            // its toString text, without the cause.
            throw new Exception(ex.toString());
        }
        finally
        {
            // Publishing the local socket to the field lets close() shut it. This happens on
            // success and on failure.
            this.socket = socket;
            close();
        }
    }


	/**
	 * Reads the server's greeting into one string and checks that it starts with a three-digit
	 * reply code. Lines are appended until the reader has no more buffered data. For example, a
	 * greeting sent as "220-a" then "220 b" is joined as "220-a220 b" and parsed as 220.
	 */
	private void receive() throws Exception
	{
		AMLog.logActionInfo("Inside the receive");
		StringBuilder response = new StringBuilder();
		String reply = null;
		boolean readDone = true;
                int count =1;

                // readLine returns null only at end of stream; the loop then sleeps 10 ms and
                // retries. After about 6000 such sleeps (roughly 60 seconds) it gives up with a
                // SocketTimeoutException naming host and port. A read that exceeds the socket
                // timeout throws from readLine and leaves the method directly.
                while(readDone) {
                    if ((reply = this.socketInput.readLine()) != null) {
                        response.append(reply);
                        if (!this.socketInput.ready()) {
                            readDone  = false;
                        }
                    }else {
                        Thread.sleep(10L); //To avoid high CPU utilization
                        if(count>6000){
                            throw(new SocketTimeoutException( "SmtpEMailer: Unable to establish connection with Mail server: "+serverAddr +", port: "+serverPort+" for 60 seconds" ));
                        }
                        count++;

                    }
                }

		reply = response.toString();
		// A reply shorter than three characters or with a non-numeric prefix, e.g. "HTTP/1.1",
		// fails here and reaches the caller as a wrapped Exception.
		try
		{
			// the reply must start with a numeric SMTP reply code
			Integer.parseInt(reply.substring(0, 3).trim());
		}
		catch (Exception ex)
		{
			AMLog.logActionInfo("Inside the receive catch");
			throw (new Exception(ex));
		}
	}



    /**
     * Builds a mailer for a monitored mail server identified by host and port. If
     * AM_SMTPServerConfig has a matching MAIL-server entry, its host, port, credentials and e-mail
     * address replace the arguments. Otherwise the given host and port are used. Database errors
     * in that lookup propagate to the caller. smtpServerSettingsSet becomes true only when the
     * entry was found and the session was built.
     */
    public SmtpEMailer(String host,int port,String from,String to) throws Exception
    {
        boolean smtpConfigured = false;
        // With a null from or to nothing is configured and smtpServerSettingsSet stays false, so a
        // later send reports the mailer as not configured.
        if(from==null || to ==null )
        {
            AMLog.logActionInfo(" MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : "+from+" | "+to+" | "+host+" | "+port);
            return;
        }

        AMLog.logActionInfo("MailServer : Trying to Configure mail server for Host "+host+" running at port "+port);
        StartUtil.printStr("MailServer : Trying to Configure mail server for Host "+host+" running at port "+port);
        this.toAddr=to;
        this.fromAddr=from;
        // The default subject is the localized plain-text fault subject with the product name
        // filled in.
        this.subject = FormatUtil.getString("am.fault.email.plaintext.subject", new String[] {OEMUtil.getOEMString("product.name")});
        String query = "select AM_SMTPServerConfig.HOST,PORT,USERNAME ,"+DBQueryUtil.decode("PASSWORD")+",EMAILID from AM_MailServerConfig,AM_SMTPServerConfig,AM_ManagedObject"+
                " where  AM_ManagedObject.resourceid=resid and AM_SMTPServerConfig.HOST=? and type='MAIL-server' and id=SMTPID and PORT="+port;
        ResultSet set = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, host);
            set = ps.executeQuery();
            if ( set.next() )
            {
                this.serverAddr = set.getString(1);
                this.serverPort = set.getInt(2);
                this.username = set.getString(3);
                this.password = set.getString(4);
                this.toAddr = set.getString(5);
                // The monitored server's own address becomes both recipient and sender, overriding
                // the from and to arguments.
                this.fromAddr = this.toAddr;
                smtpConfigured = true;
            }
            else
            {
                this.serverAddr= host;
                this.serverPort = port;
            }
        } finally {
            AMConnectionPool.closeResultSet(set);
            AMConnectionPool.closePreparedStatement(ps);
        }
        try{
           Properties props = new Properties();
           props.put("mail.smtp.host",serverAddr);
           props.put("mail.smtp.port",String.valueOf(serverPort));
           // Debug output is always on for sessions built by this constructor.
           props.put("mail.debug", "true");
           // Properties rejects null values, so a missing global timeout value throws here. The
           // exception lands in the catch below and leaves the mailer unconfigured.
           props.put("mail.smtp.timeout", DBUtil.getGlobalConfigValue("mail.smtp.timeout"));
           props.put("mail.smtp.connectiontimeout", DBUtil.getGlobalConfigValue("mail.smtp.connectiontimeout"));
           // When the global flag is on, Jakarta Mail does not encode MIME parameters such as
           // attachment names. setMessageContent checks the same flag before encoding file names
           // itself.
           if(DBUtil.getGlobalConfigValueasBoolean("am.email.skip.encode.attachmentnames")) {
               props.put("mail.mime.encodeparameters", "false");
           }

           if(this.username != null && this.username.length()>0)
           {
                 props.put("mail.smtp.auth", "true");
           }
           else
           {
                 props.put("mail.smtp.auth", "false");
           }
           
           // TLS follows the TLSEnabled column of an AM_MAILSETTINGS row with the same host and
           // port. A monitored server with no such row gets plain SMTP.
           if(isTLSEnabled(serverAddr,String.valueOf(serverPort))){
                props = supportTLS(props, this.fromAddr,serverPort);
                
            }
           
           
           //use SSL only when STARTTLS is not enabled
           if(!props.getProperty("mail.smtp.starttls.enable", "false").equalsIgnoreCase("true") && isSSLsupported()){
               // The returned copy replaces props, so the session below is built with mail.smtps.*
               // keys and sendMail will use the smtps transport.
               props=supportSSL(props);
           }
               // The authenticator reads the username and password fields at the moment the
               // session asks for them, not when the authenticator is created.
               Authenticator auth = new SMTPAuthenticator();

           this.session=Session.getInstance(props,auth);

            // A session is built even for an unmatched host, but only a found entry marks the
            // mailer configured.
            if(smtpConfigured)
            this.smtpServerSettingsSet = true;
         }catch(Exception e){
             this.smtpServerSettingsSet = false;
             AMLog.info("SMTPEmailer: " + e.getMessage());
         }

    }


    /**
     * Builds a mailer from caller-supplied settings, with keys such as mail.smtp.host, protocol,
     * authType, connectionURL, oAuthProviderID and isTesting, and always marks it configured.
     * mailProps keeps the caller's object, which is modified in place with auth and TLS entries.
     * When SSL is requested, the session is built from the smtps copy instead.
     */
    public SmtpEMailer(Properties mailProperties, String to, String from,String sub)
    {
        toAddr = to;
        fromAddr = from;
        subject = sub;
        mailProps = mailProperties;
        serverAddr = mailProperties.getProperty("mail.smtp.host");
        protocol = mailProperties.getProperty("protocol");
        authType = mailProperties.getProperty("authType");
        connectionURL = mailProperties.getProperty("connectionURL");
        // A non-numeric oAuthProviderID throws NumberFormatException out of the constructor; a
        // missing one keeps 0.
        oAuthProviderID = mailProperties.getProperty("oAuthProviderID") != null ? Long.parseLong(mailProperties.getProperty("oAuthProviderID")) : oAuthProviderID;
        // Only the presence of the key matters: any value, even "false", turns testing mode on.
        isTesting = mailProperties.getProperty("isTesting") != null ? true : false;
        try {
            // A missing port gives 25. A non-numeric one, e.g. "abc", has its stack trace printed
            // and also ends with port 25.
            String port = mailProperties.getProperty("mail.smtp.port") != null ? mailProperties.getProperty("mail.smtp.port") : "25";
            serverPort = Integer.parseInt(port);

        } catch (Exception e) {
            e.printStackTrace();
            serverPort = 25;
        }
        AMLog.info("ServerPort:"+serverPort);
        username = mailProperties.getProperty("mail.smtp.username");
        password = mailProperties.getProperty("mail.smtp.password");

        String tlsAuth = mailProperties.getProperty("mail.smtp.tlsauth");
        String sslAuth = mailProperties.getProperty("mail.smtp.sslauth");
        // The mailDebugEnable system property switches on session debug output.
        if(System.getProperty("mailDebugEnable") != null && System.getProperty("mailDebugEnable").equals("true")) {
            mailProperties.put("mail.debug", "true");
        }
        if("SMTP".equals(protocol)) {
            // For SMTP with OAuth, the login is the sender address, or the GlobalEMailAddress
            // setting when running as a plugin. The current access token is the password, offered
            // through XOAUTH2.
            if("OAuth".equals(authType)) {
                OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
                Properties oAuthProperties = oauthUtil.getOAuthProps(oAuthProviderID);
                if(!PluginUtil.isPlugin()) {
                    username = this.fromAddr;
                } else {
                    username = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
                }
                password = oAuthProperties.getProperty("AccessToken");
                mailProperties.setProperty("mail.smtp.auth.mechanisms", "XOAUTH2");
            }

            // Only a non-empty username and password turn authentication on. starttls.enable is
            // set to "false" here, but the TLS step below runs afterwards and can set it back to
            // "true".
            if(username != null && !"".equals(username) && password != null && !"".equals(password)) {
                mailProperties.setProperty("mail.smtp.username", username);
                mailProperties.setProperty("mail.smtp.password", password);
                mailProperties.setProperty("mail.smtp.auth", "true");
                mailProperties.setProperty("mail.smtp.tlsauth", "true".equals(tlsAuth) ? "true" : "false");
                mailProperties.setProperty("mail.smtp.starttls.enable", "false");
                mailProperties.put("mail.smtp.sslauth", "true".equals(sslAuth) ? "true" : "false");
            } else {
                mailProperties.setProperty("mail.smtp.auth", "false");
            }
        } else {
            // EWS and Graph use no SMTP login; only the access token is fetched for later use.
            OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
            Properties oAuthProperties = oauthUtil.getOAuthProps(oAuthProviderID);
            accessToken =  oAuthProperties.getProperty("AccessToken");
        }

        // TLS applies when the caller asked for it, or when a stored AM_MAILSETTINGS row for this
        // host and port has TLSEnabled=1.
        if("true".equals(tlsAuth) || isTLSEnabled(mailProperties.getProperty("mail.smtp.host"),mailProperties.getProperty("mail.smtp.port"))) {
            mailProperties = supportTLS(mailProperties, username, serverPort);

        }
        // After this reassignment mailProperties refers to the smtps copy, so the timeout and
        // encoding entries below go into the copy that the session uses.
        if("true".equals(sslAuth)) {
            mailProperties = supportSSL(mailProperties);
        }
        mailProperties.put("mail.smtp.timeout", DBUtil.getGlobalConfigValue("mail.smtp.timeout"));
        mailProperties.put("mail.smtp.connectiontimeout", DBUtil.getGlobalConfigValue("mail.smtp.connectiontimeout"));
        if(DBUtil.getGlobalConfigValueasBoolean("am.email.skip.encode.attachmentnames")) {
            mailProperties.put("mail.mime.encodeparameters", "false");
        }
        ccAddr = "";
        // Unlike the database-backed constructors, this one never leaves the mailer unconfigured.
        smtpServerSettingsSet = true;
        AMLog.logActionInfo("#######3333333The smtpserversettingsset==>"+smtpServerSettingsSet);

        Authenticator auth = new SMTPAuthenticator();
        session = Session.getInstance(mailProperties, auth);
    }

    /**
     * Uses settings row 1, falls back to row 2 when the probe fails, and runs in non-testing mode.
     */
    public SmtpEMailer(String from, String to, String ccAddress, String sub) throws Exception
    {
        this(from, to, ccAddress, sub, 1, true, false);
    }

    /*
     Loads the mail settings stored in AM_MAILSETTINGS with ID=smtpId. If connecting to that server fails
     and checkSecondary is set, the settings with ID=2 are used instead.
     */
    public SmtpEMailer(String from, String to, String ccAddress, String sub,int smtpId,boolean checkSecondary, boolean isTesting) throws Exception
    {
        // The statement and result set for the requested row are closed in the outer finally; the
        // secondary lookup closes its own result set.
        PreparedStatement ps = null;
        ResultSet set = null;

        try
        {
            // Any null argument leaves the mailer unconfigured, so later sends report it as not
            // configured.
            if(from==null || to ==null || ccAddress==null || sub==null)
            {
                AMLog.logActionInfo("SmtpEMailer() ::  MAIL : Wrong Inputs Smtp Mailer Exception :- Inputs are : "+from+" | "+to+" | "+ccAddress+" | "+sub);
                return;
            }
            this.toAddr=to;
            this.fromAddr=from;
            this.subject= sub;
            this.isTesting = isTesting;

            // PASSWORD is decoded in SQL and read as bytes. TLSENABLED and SSLENABLED are later
            // compared with "1" as strings.
            ps = AMConnectionPool.getPreparedStatement("SELECT HOST, PORT, USERNAME, "+DBQueryUtil.decodeBytes("PASSWORD")+" AS PASSWORD, TLSENABLED, SSLENABLED, PROTOCOL, AUTHTYPE, CONNECTURL, OAUTH_PROVIDERID FROM AM_MAILSETTINGS WHERE ID = ?");
            ps.setLong(1, smtpId);
            set = AMConnectionPool.executeQuery(ps);
            // With no row for smtpId the mailer stays unconfigured, and the secondary row is not
            // consulted.
            if (set.next() == false) {
                this.smtpServerSettingsSet = false;
                return;
            }
            protocol = set.getString(7);
            authType = set.getString(8);
            connectionURL = set.getString(9);
            oAuthProviderID = set.getLong(10);
            Properties props = new Properties();
            // The token is fetched for every protocol, because EWS and Graph authenticate with it
            // too.
            if("OAuth".equals(authType)){
                OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
                Properties oAuthProperties = oauthUtil.getOAuthProps(oAuthProviderID);
                accessToken = oAuthProperties.getProperty("AccessToken");
            }
            // Host and port are taken from the row only for SMTP. For EWS and Graph, serverAddr
            // keeps its empty default, and sendMessage never uses this session. SMTP with OAuth
            // logs in as GlobalEMailAddress using the token.
            if("SMTP".equals(protocol)){
                this.serverAddr = set.getString(1);
                this.serverPort = set.getInt(2);
                if("OAuth".equals(authType)){
                    props.setProperty("mail.smtp.auth.mechanisms", "XOAUTH2");
                    this.username = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
                    this.password = accessToken;
                }
                else{
                    this.username = set.getString(3);
                    // A null password column becomes an empty string. The bytes are turned into
                    // text with the platform default charset.
                    this.password = set.getBytes(4)==null?"":new String(set.getBytes(4));
                }
            }
            props.put("mail.smtp.host", this.serverAddr);
            props.put("mail.smtp.port", String.valueOf(this.serverPort));
            if(DBUtil.getGlobalConfigValueasBoolean("am.email.skip.encode.attachmentnames")) {
                props.put("mail.mime.encodeparameters", "false");
            }
            if(System.getProperty("mailDebugEnable") != null && System.getProperty("mailDebugEnable").equals("true"))
            {
                props.put("mail.debug", "true");// this is enabled as a part of troubleshooting
            }
            // Only the supportTLS call depends on this condition; the two timeout lines below
            // always run despite their indentation.
            if(set.getString("TLSEnabled").equals("1"))
                supportTLS(props, this.username, this.serverPort);

                props.put("mail.smtp.timeout", DBUtil.getGlobalConfigValue("mail.smtp.timeout"));
                props.put("mail.smtp.connectiontimeout", DBUtil.getGlobalConfigValue("mail.smtp.connectiontimeout"));

            // Authentication is requested only when the username is non-empty, whatever the auth
            // type.
            if(this.username != null && !this.username.isEmpty())
                props.put("mail.smtp.auth", "true");
            else
                props.put("mail.smtp.auth", "false");
               //use SSL only when STARTTLS is not enabled
               if(!props.getProperty("mail.smtp.starttls.enable", "false").equalsIgnoreCase("true") && set.getString("SSLEnabled").equals("1"))
                   props = supportSSL(props);


               Authenticator auth = new SMTPAuthenticator();

            // SSL is applied only when STARTTLS is off, so mailProps and the session hold either
            // smtp keys with STARTTLS or the smtps copy, never both.
            this.mailProps = props;
            AMLog.logActionInfo("SMTP props###==>"+props);
            // For SMTP the username and password are also stored in the properties, alongside the
            // authenticator that supplies them at login.
            if("SMTP".equals(protocol) && (username!=null) && (!username.isEmpty())){
                props.setProperty("mail.smtp.username", username);
                props.setProperty("mail.smtp.password", password);
            }
            session=Session.getInstance(props,auth);
            try
            {
                // The socket probe runs only for SMTP Basic on hosts whose name does not contain
                // "gmail". Any other auth type or protocol is accepted without contacting the
                // server. An SSL row is probed with a TLS handshake; any other row with a plain
                // connection that is closed right after the greeting.
                if("SMTP".equals(protocol) && "Basic".equals(authType)&& (!serverAddr.contains("gmail"))){
                    if(set.getString("SSLEnabled").equals("1")) {
                        connectThroughSSLFactory();
                    } else {
                        try {
                            connect();
                        } finally {
                            close();
                        }
                    }
                }

                // Reaching this point means the probe passed or was skipped, so the requested row
                // is in use.
                this.ccAddr=ccAddress;
                this.smtpServerSettingsSet=true;
                isPrimaryServer = true;
                return;
            }catch(Exception e)
            {
                // When the probe fails and checkSecondary is set, settings row 2 replaces host,
                // port and credentials. Without that row the original exception is rethrown. Like
                // a failure with no fallback, it ends in the outer catch with the mailer
                // unconfigured.
                if(checkSecondary)
                {
                    ResultSet set1 = null;
                    try
                    {
                        // Row 2 is read whatever smtpId was, and the protocol, auth type and token
                        // from the first row stay in the fields. A probe runs only for SMTP
                        // settings, so this fallback always sends over SMTP.
                        set1 = AMConnectionPool.executeQueryStmt("SELECT HOST, PORT, USERNAME, "+DBQueryUtil.decodeBytes("PASSWORD")+" AS PASSWORD, TLSENABLED, SSLENABLED FROM AM_MAILSETTINGS WHERE ID = 2");
                        if (set1.next() == false) {
                            e.printStackTrace();
                            throw(e);
                        }
                        this.serverAddr = set1.getString(1);
                        this.serverPort = set1.getInt(2);
                        this.username = set1.getString(3);
                        this.password = set1.getBytes(4)==null?"":new String(set1.getBytes(4));

                        Properties props1 = new Properties();
                        props1.put("mail.smtp.host", this.serverAddr);
                        props1.put("mail.smtp.port", String.valueOf(this.serverPort));

                        // As on the primary path, only supportTLS depends on the flag, and it
                        // fills props1 in place.
                        if(set1.getString("TLSEnabled").equals("1"))
                            supportTLS(props1, this.username, this.serverPort);

                        props1.put("mail.smtp.timeout", DBUtil.getGlobalConfigValue("mail.smtp.timeout"));
                        props1.put("mail.smtp.connectiontimeout", DBUtil.getGlobalConfigValue("mail.smtp.connectiontimeout"));

                        if(this.username != null && !this.username.isEmpty())
                            props1.put("mail.smtp.auth", "true");
                        else
                        {
                            props.put("mail.smtp.auth", "false");
                            session = Session.getInstance(props, null);
                        }

                        // Unlike the primary path, SSL here is not skipped when STARTTLS was set,
                        // so a row with both flags gets the smtps copy.
                        if(set1.getString("SSLEnabled").equals("1"))
                           props1 = supportSSL(props1);

                        // This session replaces any session set just above and is the one used for
                        // sending. The authenticator now hands out the secondary credentials held
                        // in the fields. isPrimaryServer stays false.
                        session = Session.getInstance(props1,auth);

                        this.ccAddr=ccAddress;
                        this.smtpServerSettingsSet=true;
                    }
                    finally
                    {
                        AMConnectionPool.closeResultSet(set1);
                    }

                    return;
                }
                else
                    throw(e);
            }
        }
        catch(Exception e)
        {
            // Any Exception from the lookup, the probe or the fallback is only logged here.
            // Callers learn of failure through smtpServerSettingsSet and getIsPrimaryServer, not
            // through the declared throws.
            AMLog.logActionInfo("SmtpEMailer() :: Exception trace : "+e.getMessage());
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
    }


    /**
     * Returns true only when the first AM_MAILSETTINGS row with this host and port has TLSEnabled
     * equal to "1". No row, a non-numeric port or a query error gives false.
     */
    private boolean isTLSEnabled(String host,String port){
        boolean isTLS = false;
        AMConnectionPool.getInstance();
        String select = "select TLSEnabled from AM_MAILSETTINGS where HOST=? and PORT=?";
        ResultSet rs = null;
        PreparedStatement ps = null;

        try{
            ps = AMConnectionPool.getPreparedStatement(select);
            ps.setString(1,host);
            ps.setLong(2, Long.parseLong(port));
            rs = ps.executeQuery();
            if(rs.next()){
                if(rs.getString("TLSEnabled").equals("1")){
                    isTLS = true;
                }
                else
                {
                    isTLS=false;
                }
            }
        } catch(Exception ef) {
            ef.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isTLS;
    }


    /**
     * Sends with reportException set and turns a MessagingException that escapes the full overload
     * into a readable hint. Such an exception comes, for example, from building the message before
     * its send step. An unconfigured mailer still surfaces from here as an IOException.
     */
    public String sendMessage(String message,String successMessage,String htmlMessage) throws IOException,MessagingException
    {
       try
       {
            return sendMessage(message,successMessage,true,htmlMessage);
       }
       catch(MessagingException mex)
       {
           		mex.printStackTrace();
                    Exception ex = mex;
                    // Walks the exception and its nested exceptions through getNextException and
                    // returns the text for the first recognised type. ConnectException and
                    // NoRouteToHostException are tested before their superclass SocketException so
                    // they keep their specific texts. If no link matches, the generic text is
                    // returned.
                    do
                    {
                            if(ex instanceof SendFailedException)
                            {
                                    SendFailedException sfex = (SendFailedException)ex;


                                    Address[] invalid = sfex.getInvalidAddresses();
                                    if (invalid != null)
                                    {
                                            AMLog.logActionInfo("MAIL : Invalid Addresses ... " );
                                    if (invalid != null)
                                        {
                                           for (int i = 0; i < invalid.length; i++){
                                               AMLog.logActionInfo("MAIL : Invalid addresses are ... " + invalid[i]);
                                           }
                                        }
                                    }

                                    Address[] validUnsent = sfex.getValidUnsentAddresses();
                                    if (validUnsent != null)
                                    {
                                            AMLog.logActionInfo("MAIL :  Valid Unsent Addresses" );
                                    if (validUnsent != null)
                                        {
                                           for (int i = 0; i < validUnsent.length; i++){
                                               AMLog.logActionInfo("MAIL Unsent Addresses are ..." + validUnsent[i]);
                                           }
                                        }
                                    }

                                    Address[] validSent = sfex.getValidSentAddresses();
                                    if (validSent != null)
                                    {
                                       AMLog.logActionInfo("MAIL : Valid Sent Addresses" );
                                    if (validSent != null)
                                        {
                                           for (int i = 0; i < validSent.length; i++){
                                               AMLog.logActionInfo("MAIL : Valid Sent addresses are..." + validSent[i]);
                                           }
                                        }
                                    }
                                    // For a rejected send, the invalid, valid-unsent and
                                    // valid-sent address lists are only logged; the caller gets
                                    // one generic line.
                                    return "Unable to send mail. Refer logs for details.";
                            }
                            else if(ex instanceof AuthenticationFailedException)
                            {
                                    AMLog.logActionInfo("MAIL : Authentication failed in SMTP server '"+serverAddr+"' for user.."+this.username);
                                    return "Authentication failed in SMTP server '"+this.serverAddr+"'. Please verify if a valid User Name and password is provided in Admin --> Configure Mail Server option";
                            }
                            else if(ex instanceof UnknownHostException)
                            {
                                    AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not available --> "+serverAddr);
                                    return "SMTP Server specifed in Admin --> Configure Mail Server is not available. Please verify if the SMTP Server name is correct and the server is up and retry";
                            }
                            else if(ex instanceof ConnectException)
                            {
                                    AMLog.logActionInfo("MAIL : Invalid Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running --> "+serverPort);
                                    return "Invalid SMTP Server Port specified in Admin --> Configure Mail Server. Please provide the correct port number where your SMTP server is running and retry";
                            }
                            else if(ex instanceof NoRouteToHostException)
                            {
                                AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable --> "+serverAddr);
                                return "SMTP Server specified in Admin --> Configure Mail Server (" + serverAddr + ") is not reachable. Please verify if this machine/SMTP server is connected to the network and the SMTP Server is reachable from this machine.";
                            }
                            else if(ex instanceof SocketException)
                            {
                                AMLog.logActionInfo("MAIL : SMTP Server specifed in Admin --> Configure Mail Server is not reachable --> "+serverAddr);
                                return "SMTP Server specified in Admin --> Configure Mail Server (" + serverAddr + ") is not reachable. Please verify if this machine/SMTP server is connected to the network and the SMTP Server is reachable from this machine.";
                            }
                    } while((ex =((MessagingException)ex).getNextException()) != null);
                    return "Unable to send Mail";
                }


    }



    /**
     * Each shorter overload fills the next argument with its default and delegates: MIME format,
     * then no extra headers, no file list, no file renames and no inline attachments.
     */
    public String sendMessage(String message,String successMessage,boolean reportException,String htmlMessage) throws IOException,MessagingException
    {
     return  sendMessage(message, successMessage, reportException, htmlMessage, MAILFORMAT_MIME);
    }
	public String sendMessage(String message,String successMessage,boolean reportException,String htmlMessage ,int mailFormat) throws IOException,MessagingException
	{
     return  sendMessage(message,successMessage ,reportException,htmlMessage  , mailFormat, null);
	}
        public String sendMessage(String message,String successMessage,boolean reportException,String htmlMessage ,int mailFormat, Properties headerProps) throws IOException,MessagingException
	{
     return  sendMessage(message,successMessage ,reportException,htmlMessage  , mailFormat, headerProps, null);
	}

    public String sendMessage(String message,String successMessage,boolean reportException,String htmlMessage ,int mailFormat, Properties headerProps, ArrayList filelist) throws IOException,MessagingException
	{
     return  sendMessage(message,successMessage ,reportException,htmlMessage  , mailFormat, headerProps, filelist, null);
	}

        /**
         * Passes null for fileVsName, so attachments keep their own file names.
         */
        public String sendMessage(String message,String successMessage,boolean reportException,String htmlMessage ,int mailFormat, Properties headerProps, ArrayList filelist, HashMap attachments) throws IOException,MessagingException
	{
     return  sendMessage(message, successMessage , reportException, htmlMessage, mailFormat, headerProps, filelist, null, attachments);
	}



	/**
        * Sends the mail through the configured protocol (EWS, Graph or SMTP) and returns the result message.
        */

	public String sendMessage(String message,String successMessage,boolean reportException,String htmlMessage ,int mailFormat, Properties headerProps, ArrayList filelist, HashMap<String, String> fileVsName, HashMap attachments) throws IOException,MessagingException
	{
            System.getSecurityManager();
                 AMLog.logActionInfo("$$$$$$$$The smtpserversettingsset==>"+smtpServerSettingsSet);
            // An unconfigured mailer stops here unless successMessage is "SMTPSuccess". That value
            // lets the send go ahead with whatever session exists.
            if (!this.smtpServerSettingsSet)
            {
                AMLog.logActionInfo("MAIL : Settings not done!!");
                if(!"SMTPSuccess".equals(successMessage))
                {
                    if(reportException)
                            {
                                    throw(new IOException("MailSettings not configured"));
                            }
                            else
                            {
                                return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
                            }
                }

            }

            // EWS and Graph sends return before any MimeMessage is built. On the SMTP route, the
            // successMessage argument comes back unchanged when the first send works. It is
            // replaced by a failure or partial-send text otherwise.
            if("EWS".equals(protocol)) {
                successMessage = sendMailForEWS(message, successMessage, htmlMessage, mailFormat, filelist,fileVsName, attachments);
                auditEmail(filelist, successMessage);
                return successMessage;
            } else if("GRAPH".equals(protocol)) {
                GraphMailInput graphMailInput = new GraphMailInput();
                graphMailInput.setFromAddr(fromAddr);
                graphMailInput.setToAddr(toAddr);
                graphMailInput.setCcAddr(ccAddr);
                graphMailInput.setSubject(subject);
                graphMailInput.setMessage(message);
                graphMailInput.setHtmlMessage(htmlMessage);
                graphMailInput.setMailFormat(mailFormat);
                graphMailInput.setFilelist(filelist);
                graphMailInput.setFileVsName(fileVsName);
                graphMailInput.setAttachments(attachments);
                // GraphMailUtil does the sending and produces the result text, using the same
                // inputs plus the provider ID and the testing flag.
                successMessage = GraphMailUtil.sendMailUsingGraph(graphMailInput, oAuthProviderID, successMessage, isTesting);
                auditEmail(filelist, successMessage);
                return successMessage;
            }

            MimeMessage msg =	new MimeMessage(session);

            InternetAddress[] addressTo = null;
            InternetAddress[] addressCC = null;

            try
            {
                // With reportException false, unparsable addresses are dropped. With it true they
                // raise an IOException, which is rethrown with only its message and skips the
                // audit.
                addressTo = getAddresses(this.toAddr,reportException);
                addressCC = getAddresses(this.ccAddr,reportException);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                throw(new IOException(ioe.getMessage()));
            }

            addMailHeaders(msg, headerProps);

                // A blank, non-null sender falls back to toAddr.
                if(fromAddr != null && fromAddr.trim().length() == 0) {
                    fromAddr = toAddr;
                }

            msg.setFrom(new InternetAddress(fromAddr));
            msg.setRecipients(Message.RecipientType.TO, addressTo);
            msg.setRecipients(Message.RecipientType.CC, addressCC);
            msg.setSubject(subject, "UTF-8");
            msg.setSentDate(new Date());

            // setMessageContent catches its own errors, so a failure there does not stop the send.
            setMessageContent(msg, message, htmlMessage, mailFormat, filelist, fileVsName, attachments);

            // saveChanges updates the MIME headers from the content before sending.
            msg.saveChanges();

            AMLog.logActionInfo("is sslenabled in sendMessage : "+this.sslenabled+" serverAddress:"+this.serverAddr);
            try
            {
                // The first attempt goes to every TO and CC recipient. SendFailedException is
                // caught before the general MessagingException clause because it is a subclass of
                // it.
                sendMail(msg, msg.getAllRecipients());
                AMLog.logActionInfo("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate());
            }
            catch(SendFailedException sndEx)
            {
                sndEx.printStackTrace();
                // Failures are classified by substrings of the exception text, so these checks
                // depend on the wording the server uses.
                if(sndEx.toString().contains("Relay access denied"))
                {
                    AMLog.logActionInfo("MAIL : Problem while Sending mail due to relay access denied : "+sndEx.getMessage());
                    AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to relay access denied : "+sndEx.getMessage());
                    successMessage = FormatUtil.getString("mailserver.config.provide.userdetails.text");
                    if(!this.isTesting) {
                        ActionsUtil.pushCriticalMailServerNotification();
                    }
                }
                else if(sndEx.toString().contains("Client host rejected: Access denied"))
                {
                    AMLog.logActionInfo("MAIL : Problem while Sending mail due to relay access denied : "+sndEx.getMessage());
                    AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to relay access denied : "+sndEx.getMessage());
                    successMessage = FormatUtil.getString("mailserver.config.provide.userdetails.text");
                    if(!this.isTesting) {
                        ActionsUtil.pushCriticalMailServerNotification();
                    }
                }
                else if(sndEx.toString().contains("Invalid Addresses"))
                {
                    // When some addresses were rejected but others were valid and unsent, the same
                    // message is resent to only the valid unsent ones. For example, with TO a and
                    // b and b rejected, a second send goes to a, and the result names the skipped
                    // invalid addresses. With no valid unsent addresses, the raw exception text is
                    // returned, or the wrong-sender text when the reply mentions a rejected
                    // sender.
                    Address[] validUnsent = sndEx.getValidUnsentAddresses();
                    Address[] inValidAddresses = sndEx.getInvalidAddresses();
                    successMessage = FormatUtil.getString("mailserver.test.check.email");
                    if(validUnsent != null && validUnsent.length > 0){
                        try {
                            AMLog.logActionInfo("MAIL : Problem while Sending mail to Invalid Address: " + Arrays.toString(inValidAddresses) + ". Hence retrying to send for Unsent Valid Addresses:" + Arrays.toString(validUnsent) + ". The subject of the mail is '" + this.subject + "' and the mail message is -> " + message);
                            AMLog.writeToEmailFailure("MAIL : Problem while Sending mail to Invalid Address: " + Arrays.toString(inValidAddresses) + ". Hence retrying to send for Unsent Valid Addresses:" + Arrays.toString(validUnsent) + ". The subject of the mail is '" + this.subject + "' and the mail message is -> " + message);

                            sendMail(msg, validUnsent);
                            successMessage = "Mail Sent to Valid addresses ignoring Invalid addresses:" + Arrays.toString(inValidAddresses);
                            AMLog.logActionInfo("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate());
                            AMLog.writeToEmailFailure("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate());
                        }catch(Exception ex) {
                        AMLog.logActionInfo("MAIL : Problem while Sending Retry mails due to the Error Message :"+ex.getMessage()+" From:"+fromAddr+" To:"+Arrays.toString(validUnsent)+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                        AMLog.writeToEmailFailure("MAIL : Problem while Sending Retry mails due to the Error Message :"+ex.getMessage()+" From:"+fromAddr+" To:"+Arrays.toString(validUnsent)+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                        successMessage = String.valueOf(ex);
                        }
                    }
                    else
                    {
                        AMLog.logActionInfo("MAIL : Problem while Sending mails due to the Error Message :"+sndEx.getMessage()+" validUnsetAddress:"+Arrays.toString(sndEx.getValidUnsentAddresses())+" InvalidAddress:"+Arrays.toString(sndEx.getInvalidAddresses()));
                        AMLog.writeToEmailFailure("MAIL : Problem while Sending mails due to the Error Message :"+sndEx.getMessage()+" validUnsetAddress:"+Arrays.toString(sndEx.getValidUnsentAddresses())+" InvalidAddress:"+Arrays.toString(sndEx.getInvalidAddresses()));
                        successMessage = String.valueOf(sndEx);

                        //If the sent from addess is wrong.
                        if(sndEx.toString().contains("Sender address rejected"))
                        {
                            AMLog.logActionInfo("MAIL : Problem while seding mail due to wrong From Email Address : "+sndEx.getMessage());
                            AMLog.writeToEmailFailure("MAIL : Problem while seding mail due to wrong From Email Address : "+sndEx.getMessage());
                            successMessage = FormatUtil.getString("am.smtp.server.wrong.from.mailid");
                        }
                    }
                }
                else if(sndEx.toString().contains("Must issue a STARTTLS"))
                {
                    // A server that requires STARTTLS produces a localized hint and, outside
                    // testing, a critical mail-server alert.
                    successMessage = FormatUtil.getString("am.mailserver.smtp.tls.msg");
                    AMLog.logActionInfo("MAIL : Problem while Sending mails due to the Error Message : "+sndEx.getMessage());
                    AMLog.writeToEmailFailure("MAIL : Problem while Sending mails due to the Error Message : "+sndEx.getMessage());
                    if(!this.isTesting) {
                        ActionsUtil.pushCriticalMailServerNotification();
                    }
                }
                else
                {
                    AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : "+sndEx.getMessage()+" . The mail is to be sent from : "+fromAddr+" to : "+toAddr+" with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                    AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to the Error Message : "+sndEx.getMessage()+" . The mail is to be sent from : "+fromAddr+" to : "+toAddr+" with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                    successMessage = String.valueOf(sndEx.getMessage());
                }
            }
            catch(MessagingException msgEx)
            {
                String msgExStr = msgEx.toString();
                msgEx.printStackTrace();
                // A plaintext answer where SSL was expected triggers one retry on a rebuilt
                // session. The socket-factory class is removed, authentication forced on and debug
                // enabled. The message is then sent over the plain smtp transport with explicit
                // host, port and credentials. The rebuilt session stays in the field for later
                // sends from this instance.
                if(msgExStr.contains("Unrecognized SSL message, plaintext connection"))
                {
                    //Retry over a plain connection without the SSL socket factory.
                    Properties properties = this.session.getProperties();
                    properties.put("mail.smtp.auth", "true");
                    properties.remove("mail.smtp.socketFactory.class");

                    Authenticator auth = new SMTPAuthenticator();
                    this.session = Session.getInstance(properties, auth);
                    this.session.setDebug(true);
                    try
                    {
                        // The smtp transport is requested by name and given the port directly, so
                        // the smtps settings are not used for this retry.
                        Transport transport = this.session.getTransport("smtp");
                        try
                        {
                            transport.connect(this.serverAddr, this.serverPort, this.username, this.password);
                            transport.sendMessage(msg, msg.getAllRecipients());
                        }
                        finally
                        {
                            transport.close();
                        }

                        AMLog.logActionInfo("MAIL : Sent from " + fromAddr + " to " + toAddr + " with CC to " + ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate());
                        AMLog.writeToEmailFailure("MAIL : Sent from " + fromAddr + " to " + toAddr + " with CC to " + ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and this message (" + message + ") was sent at " + msg.getSentDate());
                    }
                    catch( Exception e)
                    {
                        AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : "+e.getMessage()+" . The mail is to be sent from : "+fromAddr+" to : "+toAddr+" with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                        AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to the Error Message : "+e.getMessage()+" . The mail is to be sent from : "+fromAddr+" to : "+toAddr+" with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                        // Retry failures map an XOAUTH2 rejection and a 555 syntax reply to
                        // localized texts and raise an alert outside testing; anything else
                        // returns the raw message.
                        if(e.toString().contains("OAUTH2 asked for more")){
                            successMessage = FormatUtil.getString("am.mailserver.smtp.invalid.mailid.msg");
                            if(!this.isTesting) {
                                ActionsUtil.pushCriticalMailServerNotification();
                            }
                        }
                        else if(e.toString().contains("555 5.5.2 Syntax error"))
                        {
                            successMessage = FormatUtil.getString("am.mailserver.ews.unauthorized.msg");
                            if(!this.isTesting) {
                                ActionsUtil.pushCriticalMailServerNotification();
                            }
                        }
                        else
                        {
                            successMessage = e.getMessage();
                        }
                    }
                }
                else if(msgExStr.contains("authentication failure"))
                {
                    // Authentication failures, OAuth rejections and connection failures each get a
                    // localized or raw text. Only authentication and connection failures raise the
                    // critical alert, and only outside testing.
                    AMLog.logActionInfo("MAIL : Problem while Sending mail due to authentication failure : msgEx.getMessage() ");
                    AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to authentication failure : msgEx.getMessage() ");
                    successMessage = FormatUtil.getString("mailserver.config.check.usercredential");
                    if(!this.isTesting) {
                        ActionsUtil.pushCriticalMailServerNotification();
                    }
                }
                else if(msgExStr.contains("OAUTH2 asked for more"))
                {
                    AMLog.logActionInfo("MAIL : Problem while Sending mail due to the debug Error Message : " + msgEx.getMessage() + " . The mail is to be sent from : " + fromAddr + " to : " + toAddr + " with CC to " + ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message);
                    AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to the debug Error Message : " + msgEx.getMessage() + " . The mail is to be sent from : " + fromAddr + " to : " + toAddr + " with CC to " + ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message);
                    successMessage = FormatUtil.getString("am.mailserver.smtp.invalid.mailid.msg");
                }
                else if(msgExStr.contains("Couldn't connect")) {
                   if(!this.isTesting) {
                            ActionsUtil.pushCriticalMailServerNotification();
                    }
                   successMessage = String.valueOf(msgEx.getMessage());
               }
                else
                {
                    AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : "+msgEx.getMessage()+" . The mail is to be sent from : "+fromAddr+" to : "+toAddr+" with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                    AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to the Error Message : "+msgEx.getMessage()+" . The mail is to be sent from : "+fromAddr+" to : "+toAddr+" with CC to "+ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
                    successMessage = String.valueOf(msgEx.getMessage());
                }
            }
            catch(Exception ex)
            {
                // Any other Exception from sending is logged and returned as its toString text.
                AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : " + ex.getMessage() + " . The mail is to be sent from : " + fromAddr + " to : " + toAddr + " with CC to " + ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message);
                AMLog.writeToEmailFailure("MAIL : Problem while Sending mail due to the Error Message : " + ex.getMessage() + " . The mail is to be sent from : " + fromAddr + " to : " + toAddr + " with CC to " + ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and the mail message is -> " + message);
                successMessage = String.valueOf(ex);
                ex.printStackTrace();
            }
        // Only the SMTP route reaches this audit; the EWS and Graph routes audit before returning
        // above.
        auditEmail(filelist, successMessage);
        return successMessage;
    }

    /**
     * Hands the current sender, recipients, subject, module fields, file list and final result
     * text to EmailAuditInterceptor. The record therefore includes any sender fallback applied
     * during the send.
     */
    private void auditEmail(ArrayList filelist, String successMessage) {
        EmailAuditInterceptor.audit(this.fromAddr, this.toAddr, this.ccAddr, this.subject, this.module, this.moduleName, filelist, successMessage);
    }


    /**
     * Sends through Exchange Web Services with a bearer token fetched from the OAuth provider on
     * every call, then maps common failures to localized texts. It returns successMessage
     * unchanged after a send. After a failure it returns the exception message or its localized
     * replacement.
     */
    private String sendMailForEWS(String message,String successMessage,String htmlMessage, int mailFormat, ArrayList filelist, HashMap<String, String> fileVsName, HashMap attachments) {

        try {
            ExchangeService service = new ExchangeService();
            URI uri = new URI(connectionURL);
            service.setUrl(uri);
            OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
            Properties oAuthProperties = oauthUtil.getOAuthProps(oAuthProviderID);
            accessToken =  oAuthProperties.getProperty("AccessToken");
            service.getHttpHeaders().put("Authorization", "Bearer "+ accessToken);
            EmailMessage emailMessage = new EmailMessage(service);
            // Building and sending happen only when fromAddr is non-null; with a null sender the
            // method returns successMessage as passed.
            if(fromAddr != null) {
                EmailAddress fromEmailAddress = new EmailAddress(fromAddr);
                emailMessage.setFrom(fromEmailAddress);

                if(toAddr != null && !"".equals(toAddr)) {
                    // Recipients are split on commas and trimmed, and empty entries are skipped;
                    // e.g. "a@x, ,b@y" adds two recipients.
                    String[] addresses = toAddr.split(",");
                    for (String address : addresses) {
                        address = address.trim();
                        if(address != null && !address.equals("")) {
                            emailMessage.getToRecipients().add(address);
                        }
                    }
                }

                if(ccAddr != null && !"".equals(ccAddr)) {
                    String[] addresses = ccAddr.split(",");
                    for (String address : addresses) {
                        address = address.trim();
                        if(address != null && !address.equals("")) {
                            emailMessage.getCcRecipients().add(address);
                        }
                    }
                }

                emailMessage.setSubject(subject);
                // A blank configured transfer encoding defaults to base64. Here it is sent as an
                // HTTP header on the service, not set on the message body.
                String transferEncoding = Constants.getTransferEncoding().trim();
                if(transferEncoding.equals(""))
                {
                    transferEncoding = "base64";
                }
                // Format 0 sets the text body and then, when HTML is given, replaces it with the
                // HTML body, since setBody replaces the previous body.
                if(mailFormat == 0) {
                    service.getHttpHeaders().put("Content-Transfer-Encoding", transferEncoding);
                    emailMessage.setBody(new MessageBody(BodyType.Text, message));
                        if(htmlMessage != null){
                        emailMessage.setBody(new MessageBody(BodyType.HTML, htmlMessage));
                        }
                } 
                else if(mailFormat == 1) {
                    service.getHttpHeaders().put("Content-Transfer-Encoding", transferEncoding);
                    emailMessage.setBody(new MessageBody(BodyType.Text, message));
                }
                else {
                    // For other formats the body type depends on whether htmlMessage is present.
                    if (htmlMessage != null) {
                        service.getHttpHeaders().put("Content-Transfer-Encoding", transferEncoding);
                        emailMessage.setBody(new MessageBody(BodyType.HTML, message));
                    } 
                        else 
                        {
                        service.getHttpHeaders().put("Content-Transfer-Encoding", transferEncoding);
                        emailMessage.setBody(new MessageBody(BodyType.Text, message));
                    }
                }

            if(filelist != null && filelist.size() > 0) {
                // Missing, empty or non-file paths are skipped. When fileVsName is non-empty, an
                // attachment whose base name has a non-empty mapping is renamed, e.g. r42.pdf
                // mapped to Report.pdf.
                boolean renameFiles = (fileVsName!= null && !fileVsName.isEmpty());
                for(int i=0; i < filelist.size(); i++) {
                    String attPath = (String) filelist.get(i);
                    File file = new File(attPath);
                    if(attPath == null || attPath.equals("") || (!file.exists()) || (!file.isFile())) {
                        continue;
                    }
                    String fileName = file.getName();
                    if(renameFiles){
                        fileName = StringUtils.isNotEmpty(fileVsName.get(fileName)) ? fileVsName.get(fileName) : fileName;
                    }
                    emailMessage.getAttachments().addFileAttachment(fileName, attPath);
                }
            }

            if (attachments != null && attachments.size() > 0) {
                // Entries of the inline-attachment map are added as ordinary file attachments
                // under their file names; the map key is only used to look up the path.
                Set keyset = attachments.keySet();
                Iterator keys = keyset.iterator();
                while (keys.hasNext()) {
                    String cid = (String)keys.next();
                    String filepath = (String)attachments.get(cid);
                    File file = new File(filepath);
                    emailMessage.getAttachments().addFileAttachment(file.getName(), filepath);
                }
            }
                // The draft is saved and reloaded first so the server-assigned Internet message ID
                // can be read and logged. sendAndSaveCopy then sends it and keeps a copy.
                emailMessage.save();
                emailMessage.load();
                String messageID= emailMessage.getInternetMessageId();
                emailMessage.sendAndSaveCopy();
                AMLog.logActionInfo("MAIL : Sent from " + this.fromAddr + " to " + this.toAddr + " with CC to " + this.ccAddr + " in format " + mailFormat + " (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '" + this.subject + "' and this message (" + message + ") was sent at " + emailMessage.getDateTimeSent());
                AMLog.info("SMTPEmailer :: SendMailForEWS() - mail sent with message ID : "+ messageID);
            }

        }catch (Exception e){
            e.printStackTrace();
            successMessage = e.getMessage();
            AMLog.logActionInfo("SMTPEmailer :: SendMailForEWS() - Failed to send mail. Error message is : "+successMessage);
            if(successMessage != null)
            {
                // The error text is matched by substring. An unauthorized token gets a localized
                // text, and refused connections and unknown hosts keep the raw message; these
                // three raise the critical alert outside testing. A missing send-on-behalf right
                // gets its own text without an alert.
                if(successMessage.contains("(401)Unauthorized"))
                {
                    successMessage = FormatUtil.getString("am.mailserver.ews.unauthorized.msg");
                    if(!this.isTesting) {
                        ActionsUtil.pushCriticalMailServerNotification();
                    }
                }
                else if(successMessage.contains("does not have the right to send mail on behalf of the specified sending account"))
                {
                    successMessage = FormatUtil.getString("am.mailserver.ews.invalid.mail.msg");
                }
                else if(successMessage.contains("Connection refused")) {
                    if(!this.isTesting) {
                        ActionsUtil.pushCriticalMailServerNotification();
                    }
                }
                else if(successMessage.contains("No such host is known")) {
                    if(!this.isTesting) {
                        ActionsUtil.pushCriticalMailServerNotification();
                    }
                }
            }
        }
        return successMessage;
    }


    /**
     * Opens a transport and sends msg to sendAddress on the SMTP route; for EWS and Graph it does
     * nothing. The transport is chosen from the host and sslenabled. Each branch closes it in
     * finally, even when connect or send throws.
     */
    private void sendMail(MimeMessage msg, Address[] sendAddress) throws MessagingException, SendFailedException, IOException {
        if(!"EWS".equals(protocol) && !"GRAPH".equals(protocol)){
        // For a host containing "gmail" without SSL, the static Transport.send does the work using
        // the message's session and authenticator. The transport fetched here is only closed,
        // never connected.
        if(this.serverAddr.contains("gmail") && !sslenabled)
        {
           Transport transport = this.session.getTransport("smtp");
            try
              {
                    Transport.send(msg, sendAddress);
              }
            finally
              {
                      transport.close();
              }
         }
         else if(sslenabled)
         {
                   // With SSL the smtps transport is used, whose settings come from the
                   // mail.smtps.* keys made by supportSSL. Blank credentials connect with the
                   // session's own host and port. Otherwise connect uses serverAddr, the username
                   // and password, and the port from the session properties.
                   Transport transport = this.session.getTransport(sslProtocol);
                try
                   {
                       if(username==null || password==null || "".equals(username) || "".equals(password)) {
                           transport.connect();
                       } else {
                           transport.connect(this.serverAddr, this.username, this.password);
                       }
                    transport.sendMessage (msg,sendAddress);
                }
               finally
               {
                    transport.close ();
               }
         }
         else
         {
            // Plain or STARTTLS SMTP follows the same credential rule on the smtp transport.
            Transport transport = this.session.getTransport("smtp");

                try
                   {
                       if(username==null || password==null || "".equals(username) || "".equals(password)) {
                           transport.connect();
                       } else {
                           transport.connect(this.serverAddr, this.username, this.password);
                       }
                    transport.sendMessage (msg,sendAddress);
                }
               finally
               {
                    transport.close ();
               }
         }
      } 
    }

    /**
     * Short form for SMS-style mail: plain text, exceptions reported, no headers and no
     * attachments.
     */
    public String sendSMSMessage(String message,String successMessage,String htmlMessage) throws IOException,MessagingException
        {
         return sendSMSMessage(message, successMessage,true, htmlMessage,MAILFORMAT_PLAIN,null,null,null);
    }
    /**
     * Sends a short message over the smtp transport only. It has no EWS or Graph routing, failure
     * classification or audit, unlike sendMessage. It returns successMessage after a send and the
     * exception text after a failure.
     */
    public String sendSMSMessage(String message,String successMessage,boolean reportException,String htmlMessage ,int mailFormat, Properties headerProps, ArrayList filelist, HashMap attachments) throws IOException,MessagingException
    {


        if (!this.smtpServerSettingsSet)
            {
                    AMLog.logActionInfo("MAIL : Settings not done!!");
                        if(reportException)
                                throw(new IOException("MailSettings not configured"));
                        else
                                return "SMTP Mail Server not configured. Kindly use the Admin --> Configure Mail Server option for configuration";
            }
             MimeMessage msg =	new MimeMessage(session);
                msg.setFrom(new InternetAddress(this.fromAddr));
                // The first TO address that fails to parse ends the method: with an IOException
                // when reportException is set, and with a returned message otherwise.
                StringTokenizer toToken = new StringTokenizer(this.toAddr,",");
                InternetAddress[] addressTo  =	new InternetAddress[toToken.countTokens()];
                int position = 0;
                while(toToken.hasMoreTokens())
                {
                        try{addressTo[position]	=	new InternetAddress(toToken.nextToken());
                                position++;
                        }catch(AddressException add)
                           {
                                        if(reportException)
                                        {
                                                throw(new IOException("Invalid character encountered when parsing mail address ["+add.getRef()+"] Only comma separated mail addresses allowed"));
                                        }
                                        else
                                        {
                                                return "Invalid character encountered when parsing mail address["+add.getRef()+"] Only comma separated mail addresses allowed";
                                        }
                           }
                }
                // CC tokens are parsed without a local catch, so an unparsable CC address leaves
                // the method as an AddressException.
                StringTokenizer ccToken = new StringTokenizer(this.ccAddr,",");
                InternetAddress[] addressCC  = new InternetAddress[ccToken.countTokens()];
                int posn = 0;
                addMailHeaders(msg, headerProps);
                while(ccToken.hasMoreTokens())
                {
                        addressCC[posn] = new InternetAddress(ccToken.nextToken());
                        posn++;
                }
                msg.setRecipients(Message.RecipientType.TO,addressTo);
                msg.setRecipients(Message.RecipientType.CC,addressCC);
                msg.setSubject(this.subject, "UTF-8");
                msg.setSentDate(new Date());
                // Only plain format sets content here. setContent with an explicit UTF-8 charset
                // replaces the text set just before it.
                if(mailFormat==MAILFORMAT_PLAIN)
                {
                        msg.setText(message);
                        msg.setContent(message,"text/plain; charset=UTF-8" );
                }
                msg.saveChanges();
                try
                {
                    Transport transport = session.getTransport("smtp");
                    try
                     {
                        // Credentials are used when both fields differ from the empty string;
                        // otherwise connect relies on the session properties.
                        if(!"".equals(this.username) && !"".equals(this.password))
                            transport.connect(this.serverAddr,this.username,this.password);
                        else
                            transport.connect();
                     transport.sendMessage(msg,msg.getAllRecipients());
                     }
                finally
                  {
                         transport.close();
                  }
                }catch (Exception ex) {
            AMLog.logActionInfo("MAIL : Problem while Sending mail due to the Error Message : "+ex.getMessage()+" . The mail is to be sent from : "+this.fromAddr+" to : "+this.toAddr+" with CC to "+this.ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and the mail message is -> "+message);
            successMessage = String.valueOf(ex);
            ex.printStackTrace();

        }

        AMLog.logActionInfo("MAIL : Sent from "+this.fromAddr+" to "+this.toAddr+" with CC to "+this.ccAddr+" in format "+mailFormat+" (0 - Both,1 - Plain Text,2 - Html). The subject of the mail is '"+this.subject+"' and this message ("+message+") was sent at "+msg.getSentDate());
        return successMessage;

    }


    /**
     * Supplies the outer instance's current username and password whenever a session asks for
     * them. Credentials swapped later, as by the secondary fallback, are therefore seen by
     * sessions already built. With either value null or empty it returns null and no credentials
     * are offered. The log line masks the password.
     */
    private class SMTPAuthenticator extends Authenticator
    {
        public PasswordAuthentication getPasswordAuthentication()
        {
            AMLog.logActionInfo("@@@ the user & password==>"+username+"  &  *******");
            if(username != null && password != null && !"".equals(username) && !"".equals(password))
                return new PasswordAuthentication(username, password);
            else
                return null;
        }
    }

    /**
     * Closes the probe socket if one was opened. The field is not cleared, but closing an already
     * closed socket has no effect, so repeated calls do no harm.
     */
    public void close() throws IOException
    {
        if (this.socket != null)
        {
            this.socket.close();
        }
    }



    /**
     * Command-line mail server test. With up to three arguments (host, port, timeout in seconds)
     * it only checks that the server sends a numeric greeting. With five, six, or eight and more
     * arguments it sends a test mail; the extra arguments are user, password and security mode.
     * Four or seven arguments print the usage text.
     */
    public static void main(String[] args)
    {
        if(args.length <= 3)
        {
            final String targetAddress 	= args[0];
            final int smtpPort 			= Integer.parseInt(args[1]);

            int socketTimeout = Integer.parseInt(args[2]);
            // The timeout is given in seconds; e.g. 10 becomes a 10000 ms read timeout and a 40000
            // ms connect timeout.
            socketTimeout *= 1000;
            try
            {
                Socket socket = null;
                StartUtil.printStr("\nConnecting to SMTP server : " + targetAddress + " @ port " + smtpPort);
                socket = new Socket();
                InetSocketAddress isa = new InetSocketAddress(targetAddress, smtpPort);
                socket.connect(isa,socketTimeout*4);
                StartUtil.printStr("\nSocket openened successfully");
                BufferedReader socketInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // An output stream is opened but nothing is written; the check relies only on the
                // server speaking first.
                new PrintWriter(socket.getOutputStream(), true);

                socket.setSoTimeout(socketTimeout);

                StartUtil.printStr("\nChecking if we are able to receive data");
                if(receive(socketInput))
                {
                    StartUtil.printStr("\nMail Server is discovered successfully");
                }
            }
            catch(Exception e)
            {
                StartUtil.printStr("\nError Occured while connecting to the SMTP server : " + targetAddress + " @ port " + smtpPort);
                e.printStackTrace();
            }
        }
        else if (args.length >= 5 && args.length != 7)
        {
            String serveraddress = args[0];
            int port = Integer.parseInt(args[1]);
            int timeout = Integer.parseInt(args[2]);
            timeout *= 1000;
            String fromaddr = args[3];
            String toaddr = args[4];

            // Six or more arguments supply a username, seven or more a password, eight or more a
            // security mode. Missing ones become empty strings.
            Boolean isAuthreq = args.length > 5 ? true : false;
            final String userid = isAuthreq ? args[5] : "";//not mandatory
            final String pwd = args.length > 6 ? args[6] : "";// not mandatory
            String security = args.length > 7 ? args[7] : "";
            Boolean isSSL = security.equalsIgnoreCase("ssl");

            Properties props = new Properties();
            boolean correct = true;
            // With exactly eight arguments, the security mode picks the settings. "tls" adds
            // STARTTLS with identity checks, "ssl" sets smtps keys, and "default" uses plain SMTP
            // with authentication. Any other mode is refused before sending.
            if (args.length == 8 && (security.equalsIgnoreCase("SSL") || security.equalsIgnoreCase("TLS") || security.equalsIgnoreCase("default")))
            {
                if (security.equalsIgnoreCase("tls")) {
                    props.put("mail.smtp.starttls.enable", "true");
                    props.put("mail.smtp.auth", "true");
                    props.put("mail.smtp.host", serveraddress);
                    props.put("mail.smtp.port", port);
                    props.put("mail.smtp.timeout", timeout);
                    props.put("mail.smtp.connectiontimeout", timeout);
                    props.put("mail.smtp.debug", "true");
                    props.put("mail.smtp.ssl.checkserveridentity", "true");
                    props.put("mail.smtp.ssl.protocols", "TLSv1.2 TLSv1.1 TLSv1");
                } else if (security.equalsIgnoreCase("ssl")) {
                    props.put("mail.smtp.ssl.enable", "true");
                    props.put("mail.transport.protocol", "smtps");
                    props.put("mail.smtps.auth", "true");
                    props.put("mail.smtps.port", port);
                    props.put("mail.smtps.ssl.checkserveridentity", "true");

                } else {
                    props.put("mail.smtp.host", serveraddress);
                    props.put("mail.smtp.port", port);
                    props.put("mail.smtp.auth", "true");
                    props.put("mail.smtp.timeout", timeout);
                    props.put("mail.smtp.connectiontimeout", timeout);
                }
            correct = true;
            }
            else if(args.length == 8 && !( security.equalsIgnoreCase("ssl") ||security.equalsIgnoreCase("tls")|| security.equalsIgnoreCase("default")))
            {
                correct = false;
                StartUtil.printStr("Please provide valid security type ssl or tls or default");
            }
            else
            {
                // Without a security mode, the session has only host, port and timeouts, and no
                // mail.smtp.auth entry.
                props.put("mail.smtp.host", serveraddress);
                props.put("mail.smtp.port", port);
                props.put("mail.smtp.timeout", timeout);
                props.put("mail.smtp.connectiontimeout", timeout);
                correct = true;

            }
            if(correct)
            {
            // This authenticator always returns the given user and password, even when both are
            // empty.
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(userid, pwd);
                }
            });

            try {
                Message message = new MimeMessage(session);
                message.setFrom(new InternetAddress(fromaddr));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toaddr));
                message.setSubject("Testing Mail Server Connection");
                message.setText("This is a test mail.");

                // SSL uses an explicit smtps transport and connects with credentials only when
                // both are non-empty. Every other mode uses the static Transport.send with the
                // session settings.
                if(isSSL)
                {
                    Transport transport = session.getTransport("smtps");
                     try
                        {
                            if(!"".equals((userid)) && !"".equals(pwd))
                            {
                                 transport.connect(serveraddress,userid,pwd);
                            }
                            else
                            {
                                transport.connect();
                            }
                           transport.sendMessage(message,message.getAllRecipients());
                        }
                    finally
                        {
                            transport.close();
                        }
                }
                else
                {
                        Transport.send(message);
                }
                StartUtil.printStr("Mail Sent.Connection Successful!");

            } catch (MessagingException e) {

                    StartUtil.printStr("Error occurred while connecting to mail server..\n");
                    String et ="";
                    et+=e;
                    // Known server replies are turned into hints; any other MessagingException
                    // prints its stack trace.
                    if (et.contains("Recipient address rejected"))
                    {
                        StartUtil.printStr("Please enter valid to email address");
                    }
                    else if (et.contains("Client host rejected: Access denied"))
                    {
                        StartUtil.printStr("Please enter the Username and Password");
                    }
                    else if ((et.contains("Relay access denied")))
                    {
                        StartUtil.printStr("Please enter the Username and Password");
                    }
                    else if ((et.contains("Sender address rejected")))
                    {
                        StartUtil.printStr("Please enter valid from email address");
                    }
                    else if (et.contains("authentication failure"))
                   {
                        StartUtil.printStr("Either the Username or Password is incorrect or verify if the user account has no-authentication-required previleges");
                   }
                    else
                    {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                e.printStackTrace();
                }
                }
        }
        else
        {
            StartUtil.printStr("Please provide the required arguments :\n[SMTP Server Address]\t[Port]\t[Timeout in seconds]\t[User Email(From)]\t[To Email Address]\t[Username]\t[Password]\t[SSL or TLS or DEFAULT] ");
        }

    }




    /**
     * Parses a comma-separated list into addresses. A token that fails to parse throws an
     * IOException with its HTML-encoded reference when reportException is set; otherwise it is
     * skipped. The array is then cut to the parsed count: three tokens with a bad second one give
     * a length-2 array of the first and third. An empty string gives an empty array.
     */
    public InternetAddress[] getAddresses(String addr,boolean reportException) throws IOException
    {
        StringTokenizer token = new StringTokenizer(addr,",");
        InternetAddress[] address  =	new InternetAddress[token.countTokens()];
        int position = 0;
        while(token.hasMoreTokens())
        {
                try
                {
                    address[position]	=	new InternetAddress(token.nextToken());
                    position++;
                }
                catch(AddressException add)
                {
                         if(reportException)
                         {
                                throw(new IOException("Invalid character encountered when parsing mail address ["+AMSecurityUtil.encodeHTML(add.getRef())+" ] Only comma separated mail addresses allowed"));
                         }
                }
        }
    return Arrays.copyOf(address, position);
    }

    /**
     * Static counterpart of receive() for main. It reads the greeting until no more data is
     * buffered and returns true when it starts with a three-digit code. End of stream, a read
     * timeout or a non-numeric reply is printed and gives false.
     */
    private static boolean receive(BufferedReader socketInput) {
            try {
                    StringBuilder response = new StringBuilder();
                    String reply = null;
                    int replyCode = -1;
                    boolean readDone = true;
                    while(readDone)
                    {
                        if((reply = socketInput.readLine()) != null)
                            {
                              response.append(reply);
                              if (!socketInput.ready())
                              {
                                readDone  = false;
                              }
                            }
                        else
                            {
                             // readLine gives null only at end of stream: the server has closed the connection
                             throw new IOException("Connection closed by the Mail server");
                            }
                    }
                    reply = response.toString();
                    replyCode = Integer.parseInt(reply.substring(0, 3).trim());
                    return true;
            } catch (Exception e) {
                StartUtil.printStr("\nError Occured while receiving from the Mail server ");
                e.printStackTrace();
                return false;
            }
	}

    /**
     * Fills msg according to mailFormat. MIME builds a mixed multipart whose first part holds a
     * text/HTML alternative, followed by file attachments and inline parts. Plain and HTML formats
     * set a single body. The transfer encoding comes from Constants (base64 when blank), and all
     * errors are printed, not thrown.
     */
    private void setMessageContent(MimeMessage msg, String message, String htmlMessage, int mailFormat, ArrayList filelist, HashMap<String, String> fileVsName, HashMap attachments) {

        String transferEncoding = Constants.getTransferEncoding().trim();
        if(transferEncoding.equals(""))
        {
            transferEncoding = "base64";
        }

        try {
        if(mailFormat == MAILFORMAT_MIME)
        {
            // The alternative multipart sits inside the first mixed part, so text and HTML are
            // offered as alternatives while attachments stay separate parts. Clients prefer the
            // later alternative, and HTML is added after text.
            Multipart multipart = new MimeMultipart("mixed");
            Multipart multiAlternative = new MimeMultipart("alternative");
            try
            {
                MimeBodyPart mbp = new MimeBodyPart();
                multipart.addBodyPart(mbp);
                mbp.setContent(multiAlternative);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The text alternative is added only while the cached addTextPartFromMimeEmail setting
            // is "true", which is its default. setContent replaces the setText content with an
            // explicit UTF-8 type.
            if(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("addTextPartFromMimeEmail","true").equals("true")){
                BodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(message);
                multiAlternative.addBodyPart(messageBodyPart);
                messageBodyPart.setContent(message,"text/plain; charset=UTF-8" );
                messageBodyPart.addHeader("Content-Transfer-Encoding", transferEncoding);
            }
            if(htmlMessage != null)
            {
		BodyPart messageBodyPart = new MimeBodyPart();
            	messageBodyPart.setContent(htmlMessage,"text/html; charset=UTF-8");
		messageBodyPart.addHeader("Content-Transfer-Encoding", transferEncoding);
            	multiAlternative.addBodyPart(messageBodyPart);
            }

            if(filelist != null && filelist.size()>0)
            {
                    String filePath = null;
                    boolean renameFiles = (fileVsName != null && !fileVsName.isEmpty());
                    for(int i=0;i<filelist.size();i++)
                    {
                        filePath = (String)filelist.get(i);
                        // Each path is resolved through AMSecurityUtil against the working folder
                        // before it is read.
                        File attachmentFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,filePath, true);
                        BodyPart attachmentBodyPart = new MimeBodyPart();
                    	FileDataSource source = new FileDataSource(attachmentFile);
						// reportType is static, so the content type forced here is the same for
						// all mailers at that moment.
						if("pdf".equals(reportType)){
	   						source.setFileTypeMap(new FileTypeMap(){
						             public String getContentType(File f){
						               return "application/pdf";
									}
									public String getContentType(String f){
                                        return "application/pdf";
									}
			   				});
						} else if("excel".equals(reportType)) {
							source.setFileTypeMap(new FileTypeMap(){
				             public String getContentType(File f){
				               return "application/vnd.ms-excel";
							}
							public String getContentType(String f){
                                return "application/vnd.ms-excel";
							}
	   						});
						}
                        attachmentBodyPart.setDataHandler(new DataHandler(source));
                        // The attachment name starts as the file's base name and may be replaced
                        // from fileVsName. It is then encoded as a UTF-8 "B" encoded-word unless
                        // the global skip flag is set. Plain ASCII names come back from
                        // MimeUtility.encodeText unchanged.
                        String s = new File(filePath).getName();
                        if(renameFiles) {
                            s = StringUtils.isNotEmpty(fileVsName.get(s)) ? fileVsName.get(s) : s;
                        }
                        if(!DBUtil.getGlobalConfigValueasBoolean("am.email.skip.encode.attachmentnames")) {
                            s = MimeUtility.encodeText(s,"UTF-8","B");
                        }
                        attachmentBodyPart.setFileName(s);
                        multipart.addBodyPart(attachmentBodyPart);
                    }
                }
            // Each map entry is keyed by content ID. For example, key logo becomes an inline part
            // with Content-ID <logo>, which the HTML can reference as cid:logo.
            if (attachments != null && attachments.size() > 0)
            {
                Set keyset = attachments.keySet();
                Iterator keys = keyset.iterator();
                while (keys.hasNext())
                {
                    String cid = (String)keys.next();
                    String filepath = (String)attachments.get(cid);
                    MimeBodyPart relatedBodyPart = new MimeBodyPart();

                    FileDataSource imageSource = new FileDataSource(filepath);
                    relatedBodyPart.setDataHandler(new DataHandler(imageSource));
                    relatedBodyPart.setContentID("<" + cid + ">");
                    relatedBodyPart.setDisposition("inline");
                    multipart.addBodyPart(relatedBodyPart);
                }

            }
            msg.setContent(multipart);
        }
        else if (mailFormat == MAILFORMAT_PLAIN)
        {
            // Plain format ignores htmlMessage; the explicit UTF-8 content type replaces the one
            // set by setText.
            msg.setText(message);
            msg.setContent(message,"text/plain; charset=UTF-8" );
	    msg.addHeader("Content-Transfer-Encoding", transferEncoding);
        }
        else
        {
            // Any other format sends htmlMessage as text/html, or sends message under the same
            // type when no HTML is given.
            if (htmlMessage != null)
            {
                msg.setContent(htmlMessage,"text/html; charset=UTF-8");
		msg.addHeader("Content-Transfer-Encoding", transferEncoding);
            }
            else
            {
                msg.setContent(message,"text/html; charset=UTF-8");
		msg.addHeader("Content-Transfer-Encoding", transferEncoding);
            }
        }
        }
        catch (Exception e)
        {  e.printStackTrace();}
    }

    /**
     * Adds each property as an extra header. addHeader appends, so a name already present gets a
     * second value. propertyNames includes property defaults. A failure stops the remaining
     * headers but not the send.
     */
    private void addMailHeaders(MimeMessage msg, Properties props)
    {
        if(props != null)
        {
            try
            {
                Enumeration hNames = props.propertyNames();
                String headerName;
                while(hNames.hasMoreElements())
                {
                    headerName = (String)hNames.nextElement();
                    msg.addHeader(headerName, props.getProperty(headerName));
                }
            }
            catch (Exception e)
            {  e.printStackTrace();}
        }
    }

    /**
     * Returns true when an AM_MAILSETTINGS row with this ID exists, e.g. 2 for the secondary
     * settings; errors give false.
     */
    public static boolean isSMTPConfigured( int id){
		String query = "select * "+" from AM_MAILSETTINGS where ID="+id;
		ResultSet set = null;
		try
		{
		    set = AMConnectionPool.executeQueryStmt(query);
		  if ( set.next() == false )
		    return false;
		return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		    return false;
		}
        finally {
            AMConnectionPool.closeStatement(set);
        }
    }

    /**
     * Saves the primary (id 1, keys smtp* and prm*) or secondary (id 2, keys sec*) settings into
     * AM_MAILSETTINGS, updating the row or inserting it. It then stores the sender address and may
     * switch the Exchange implementation setting from LEGACY to MODERN. Other ids write nothing.
     * All errors are printed, not thrown.
     */
    public static void updateSmtpProperties( Properties mailProps, int id ,boolean insert)
    {
        PreparedStatement ps1 = null;
        String globalEmail = null;
        String secGlobalEmail = null;
        long smtpPort = 25;
        long smtpSecPort = 25;
        boolean migratedToGraph = false;

        try{
            String primaryEWSImpl = DBUtil.getGlobalConfigValuesFromDB("exchange.implementation.primary");
            String secondaryEWSImpl = DBUtil.getGlobalConfigValuesFromDB("exchange.implementation.secondary");
            if(id==1){

                Integer tls=0;
                // TLS and SSL flags become 1 only for the exact string "true"; absent values give
                // 0. Because they go into the SQL as literals, an update always overwrites both
                // columns.
                if("true".equals(mailProps.getProperty("prmTlsAuth"))){
                    tls=1;
                }

                Integer ssl=0;
                if("true".equals(mailProps.getProperty("prmSslAuth"))){
                    ssl=1;
                }

                // A missing port keeps 25; a non-numeric one throws and ends the method in the
                // catch.
                smtpPort = mailProps.getProperty("smtpPort") != null ? Long.parseLong(mailProps.getProperty("smtpPort")) : smtpPort;
                if(!insert){
                    // COALESCE keeps the stored value when a bound parameter is null. That happens
                    // only for a missing username or password on update. Host, protocol, auth
                    // type, URL and provider always get a value, using defaults such as "", "SMTP"
                    // and "Basic".
                    ps1 = AMConnectionPool.getConnection().prepareStatement("update AM_MAILSETTINGS set HOST=COALESCE(?,HOST) , PORT=COALESCE("+smtpPort+",PORT) , USERNAME=COALESCE(?,USERNAME) ," +
                            "PASSWORD=COALESCE("+DBQueryUtil.encodetoBytes("?")+",PASSWORD), TLSEnabled=COALESCE("+tls+",TLSEnabled) ,SSLEnabled=COALESCE("+ssl+",SSLEnabled), PROTOCOL=COALESCE(?,PROTOCOL), AUTHTYPE=COALESCE(?,AUTHTYPE), CONNECTURL=COALESCE(?,CONNECTURL), OAUTH_PROVIDERID=COALESCE(?,OAUTH_PROVIDERID) where ID="+id);
                }else{
                    // The insert lists values without column names, so it depends on the table's
                    // column order: ID, host, port, username, password, TLS, SSL, protocol, auth
                    // type, URL, provider.
                    ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_MAILSETTINGS values("+id+",?,"+smtpPort+",?,"+DBQueryUtil.encodetoBytes("?")+","+tls+","+ssl+",?,?,?,?)");
                }

                DBUtil.updateGlobalConfigValue("mailserverconfigured" , "true");
            
                ps1.setString(1,mailProps.getProperty("smtpServer")!=null?mailProps.getProperty("smtpServer"):"");
                // On insert a missing username or password is stored as empty. On update it is
                // bound as null, so COALESCE keeps the old value.
                ps1.setString(2,mailProps.getProperty("smtpUserName")==null?(insert?"":null):mailProps.getProperty("smtpUserName"));
                if(mailProps.getProperty("smtpPassword") ==null)
                    ps1.setBytes(3, (insert?"".getBytes():null));
                else
                    ps1.setBytes(3,mailProps.getProperty("smtpPassword").getBytes());
                ps1.setString(4,mailProps.getProperty("primaryProtocol")!= null ? mailProps.getProperty("primaryProtocol") : "SMTP");
                ps1.setString(5,mailProps.getProperty("primaryAuthType")!=null?mailProps.getProperty("primaryAuthType"):"Basic");
                ps1.setString(6,mailProps.getProperty("primaryURL")!= null ? mailProps.getProperty("primaryURL") : "");
                ps1.setLong(7,mailProps.getProperty("primaryOAuthProvider")!=null ? Long.parseLong(mailProps.getProperty("primaryOAuthProvider")) : 0);
                ps1.executeUpdate();
                // A given sender address is stored as GlobalEMailAddress and published in
                // Constants.EMAIL_ADDRESS for code that reads it directly.
                globalEmail = mailProps.getProperty("smtpEmail");
                if(globalEmail != null)
                {
                    if(DBUtil.hasGlobalConfigValue("GlobalEMailAddress"))
                        DBUtil.updateGlobalConfigValue("GlobalEMailAddress",globalEmail);
                    else
                        DBUtil.insertIntoGlobalConfig("GlobalEMailAddress",globalEmail);
                    Constants.EMAIL_ADDRESS = globalEmail;
                }

                // Choosing Graph or SMTP while the implementation flag is LEGACY flips it to
                // MODERN and records a migration, which is checked after both branches.
                if("LEGACY".equals(primaryEWSImpl) && ("GRAPH".equals(mailProps.getProperty("primaryProtocol")) || "SMTP".equals(mailProps.getProperty("primaryProtocol")))){
                    DBUtil.updateGlobalConfigValue("exchange.implementation.primary","MODERN");
                    primaryEWSImpl = "MODERN";
                    migratedToGraph = true;
                }
            } else if(id==2){
                Integer tls=0;
                if("true".equals(mailProps.getProperty("secTlsAuth"))){
                    tls=1;
                }

                Integer ssl=0;
                if("true".equals(mailProps.getProperty("secSslAuth"))){
                    ssl=1;
                }

                smtpSecPort = mailProps.getProperty("secSmtpPort") != null ? Long.parseLong(mailProps.getProperty("secSmtpPort")) : smtpSecPort;
                if(!insert){
                    ps1 = AMConnectionPool.getConnection().prepareStatement("update AM_MAILSETTINGS set HOST=COALESCE(?,HOST) , PORT=COALESCE("+smtpSecPort+",PORT) , USERNAME=COALESCE(?,USERNAME) ," +
                            "PASSWORD=COALESCE("+DBQueryUtil.encodetoBytes("?")+",PASSWORD), TLSEnabled=COALESCE("+tls+",TLSEnabled) ,SSLEnabled=COALESCE("+ssl+",SSLEnabled), PROTOCOL=COALESCE(?,PROTOCOL), AUTHTYPE=COALESCE(?,AUTHTYPE), CONNECTURL=COALESCE(?,CONNECTURL), OAUTH_PROVIDERID=COALESCE(?,OAUTH_PROVIDERID) where ID="+id);
                }else{
                    ps1 = AMConnectionPool.getConnection().prepareStatement("insert into AM_MAILSETTINGS values("+id+",?,"+smtpSecPort+",?,"+DBQueryUtil.encodetoBytes("?")+","+tls+","+ssl+",?,?,?,?)");
                }

                // The secondary branch sets the configured flag with a direct SQL update, not
                // through DBUtil.
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("update AM_GLOBALCONFIG set VALUE='true' where NAME='mailserverconfigured'");

                ps1.setString(1,mailProps.getProperty("secSmtpServer")!=null?mailProps.getProperty("secSmtpServer"):"");
                ps1.setString(2,mailProps.getProperty("secSmtpUserName")==null?(insert?"":null):mailProps.getProperty("secSmtpUserName"));
                if(mailProps.getProperty("secSmtpPassword")==null)
                    ps1.setBytes(3, (insert?"".getBytes():null));
                else
                    ps1.setBytes(3,mailProps.getProperty("secSmtpPassword").getBytes());
                ps1.setString(4,mailProps.getProperty("secondaryProtocol")!= null ? mailProps.getProperty("secondaryProtocol") : "SMTP");
                ps1.setString(5,mailProps.getProperty("secondaryAuthType")!=null?mailProps.getProperty("secondaryAuthType"):"Basic");
                ps1.setString(6,mailProps.getProperty("secondaryURL")!= null ? mailProps.getProperty("secondaryURL") : "");
                ps1.setLong(7,mailProps.getProperty("secondaryOAuthProvider")!=null ? Long.parseLong(mailProps.getProperty("secondaryOAuthProvider")) : 0);
                ps1.executeUpdate();
                secGlobalEmail = mailProps.getProperty("secSmtpEmail");

                if(secGlobalEmail != null)
                {
                    if(DBUtil.hasGlobalConfigValue("SecGlobalEMailAddress"))
                        DBUtil.updateGlobalConfigValue("SecGlobalEMailAddress",secGlobalEmail);
                    else
                        DBUtil.insertIntoGlobalConfig("SecGlobalEMailAddress",secGlobalEmail);

                    // The secondary address fills Constants.EMAIL_ADDRESS only when no primary
                    // address is set there.
                    if(Constants.EMAIL_ADDRESS.equals(""))
                        Constants.EMAIL_ADDRESS = secGlobalEmail;
                }

                if("LEGACY".equals(secondaryEWSImpl) && ("GRAPH".equals(mailProps.getProperty("secondaryProtocol")) || "SMTP".equals(mailProps.getProperty("secondaryProtocol")))){
                    DBUtil.updateGlobalConfigValue("exchange.implementation.secondary","MODERN");
                    secondaryEWSImpl = "MODERN";
                    migratedToGraph = true;
                }
            }

            // Migration notifications are deleted and legacy EWS marked disabled only when this
            // call migrated a row and both implementations are now MODERN. For example, updating
            // id 1 to GRAPH while the secondary is still LEGACY does neither.
            if (migratedToGraph && "MODERN".equals(primaryEWSImpl) && "MODERN".equals(secondaryEWSImpl)) {
                InAppNotificationService.deleteNotificationsByCode(InAppNotificationCode.EXCHANGE_INTEGRATION_MIGRATION_NOTIFICATION.getCode());
                GraphMailUtil.markLegacyEWSDisabled();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        finally {
            try {
                ps1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Returns every settings row keyed by its ID as text, e.g. "1" and "2", with a null username
	 * or password turned into an empty string. It returns null rather than an empty map when there
	 * are no rows. SQL errors are printed, and whatever was read is returned.
	 */
	public static HashMap<String, Properties> getSmtpList(){
		HashMap<String,Properties> toReturn = new HashMap<String,Properties>();
		String query = "select ID,HOST,PORT,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD,TLSEnabled ,SSLEnabled  from AM_MAILSETTINGS";
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(query);
			while(result.next()){
				Properties smtpProps = new Properties();
				smtpProps.setProperty("HOST", result.getString("HOST"));
				smtpProps.setProperty("PORT", result.getString("PORT"));
                smtpProps.setProperty("USERNAME",result.getString("USERNAME")!= null ? result.getString("USERNAME") : "");
                smtpProps.setProperty("PASSWORD", result.getString("PASSWORD")!= null ? result.getString("PASSWORD") : "");
				smtpProps.setProperty("TLSEnabled", result.getString("TLSEnabled"));
				smtpProps.setProperty("SSLEnabled", result.getString("SSLEnabled"));
				toReturn.put(result.getString("ID"),smtpProps);
			}
		} catch (SQLException e) {
            e.printStackTrace();
		} finally {
            AMConnectionPool.closeResultSet(result);
        }

		return toReturn.size()==0?null:toReturn;
	}

	  /**
	   * Reads rows 1 and 2 into one Properties using the key names that updateSmtpProperties
	   * reads, such as smtpServer and secSmtpServer. It adds smtpStatus or secSmtpStatus set to
	   * "true" for each row found. A missing row leaves its keys out, and a null password leaves
	   * the password key out. A missing or literal "null" sender address becomes empty.
	   */
	  public static Properties getSmtpProperties(){
	        String globalEmail = null;
	        String secGlobalEmail = null;
	        Properties smtpDetails = new Properties();
	    	String query = "select HOST,PORT,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD,TLSEnabled ,SSLEnabled  from AM_MAILSETTINGS where ID=1";
			ResultSet set = null;
			try {
				set = AMConnectionPool.executeQueryStmt(query);
				if(set.next()){
					smtpDetails = new Properties();
					 smtpDetails.put("smtpServer", set.getString("HOST"));
		                smtpDetails.put("smtpPort", String.valueOf(set.getInt("PORT")));
		                smtpDetails.put("smtpUserName" , set.getString("USERNAME") ==null ? "" :set.getString("USERNAME"));
                        if(set.getBytes("PASSWORD")!= null ) {
                            smtpDetails.put("smtpPassword" , new String(set.getBytes("PASSWORD")));
                        }
		                // The "true"/"false" strings match what updateSmtpProperties tests for, so
		                // the result can be passed back to it.
		                smtpDetails.put("prmTlsAuth",set.getInt("TLSEnabled")==1?"true":"false");
		                smtpDetails.put("prmSslAuth",set.getInt("SSLEnabled")==1?"true":"false");

		        	      globalEmail = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
		                globalEmail = globalEmail!=null && !globalEmail.equalsIgnoreCase("null") ? globalEmail : "";
		                smtpDetails.put("smtpEmail", globalEmail);
		                smtpDetails.put("smtpStatus", "true");

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
                AMConnectionPool.closeStatement(set);
            }

			query = "select HOST,PORT,USERNAME,"+DBQueryUtil.decodeBytes("PASSWORD")+" as PASSWORD,TLSEnabled ,SSLEnabled from AM_MAILSETTINGS where ID=2";
			set = null;
			try {
				set = AMConnectionPool.executeQueryStmt(query);
				if(set.next()){
					  smtpDetails.put("secSmtpServer", set.getString("HOST"));
		                smtpDetails.put("secSmtpPort", String.valueOf(set.getInt("PORT")));
		                smtpDetails.put("secSmtpUserName" , set.getString("USERNAME") ==null ? "" :set.getString("USERNAME"));
                        if(set.getBytes("PASSWORD")!= null ) {
                            smtpDetails.put("secSmtpPassword" , new String(set.getBytes("PASSWORD")));
                        }
		                smtpDetails.put("secTlsAuth",set.getInt("TLSEnabled")==1?"true":"false");
		                smtpDetails.put("secSslAuth",set.getInt("SSLEnabled")==1?"true":"false");
                        secGlobalEmail = DBUtil.getGlobalConfigValue("SecGlobalEMailAddress");
                        secGlobalEmail = secGlobalEmail!=null && !secGlobalEmail.equalsIgnoreCase("null")? secGlobalEmail: "";
		                smtpDetails.put("secSmtpEmail", secGlobalEmail);
		                smtpDetails.put("secSmtpStatus", "true");
				}
			} catch (Exception e) {
                e.printStackTrace();
			} finally {
                AMConnectionPool.closeStatement(set);
            }

		return smtpDetails;
	  }

}
