/*
 * Provides the host-application side of the PAMHelper contract: proxy settings for reaching the
 * password manager, certificate trust through a certificate manager loaded by reflection, an XML
 * document builder, the server's hostname and SSL port, and mail on connection failure.
 * getProxySettings calls getServerSettings to learn the hostname it checks against the proxy
 * exclusion list. notifyConnectionFailure runs in two phases: it first reads the newest
 * PAMSyncTask row to learn whether a scheduled sync was running, then mails the admin only in that
 * case and only when a global sender address is set. Every method except getDocumentBuilder
 * catches its own exceptions and prints the stack trace, so callers get defaults or null instead
 * of exceptions.
 */
package com.me.cp.resource;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.appmanager.util.XmlUtil;
import com.me.cp.CPNMSDBHandler;
import com.me.cp.PAMHelper;
import com.me.cp.pojo.AppServerSettings;
import com.me.cp.pojo.CPSettings;
import com.me.cp.pojo.PAMTestConnectionResult;
import com.me.cp.pojo.ProxyProperties;

import java.security.cert.Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.joor.Reflect;

public class ITOMCPHelper implements PAMHelper
{
    @Override
    public ProxyProperties getProxySettings() 
    {
        // Start from a no-proxy result, so any exception below, including a null from
        // getServerSettings, still returns a usable no-proxy value.
        ProxyProperties proxy_props = new ProxyProperties(false);
        try
        {
            AppServerSettings serverSettings= getServerSettings();
            String hostname = serverSettings.getHostName();
            Properties apmProxy = ProxyUtil.proxyCheck(hostname);
            // getOrDefault may return a non-String, so String.valueOf is applied before parsing;
            // parseBoolean accepts only "true" in any case, so a missing key or any other text
            // means no proxy.
            boolean isProxyRequired = Boolean.parseBoolean(String.valueOf(apmProxy.getOrDefault("useproxy", "false")));
            boolean bypassProxy = Boolean.parseBoolean(String.valueOf(apmProxy.getOrDefault("bypassproxy", "false")));
            if(bypassProxy)
            {
                isProxyRequired = false;
            }
            // The exclusion list is semicolon separated and compared by exact string equality, so
            // with "a.local;b.local" a hostname of "b.local" skips the proxy, but an entry written
            // as " b.local" with a leading space would not match.
            if(apmProxy.getProperty("dontProxyList")!=null && !apmProxy.getProperty("dontProxyList").isEmpty())
            {
                List<String> excludeHost = Arrays.asList(apmProxy.getProperty("dontProxyList").split(";"));
                if(excludeHost.contains(hostname))
                {
                    isProxyRequired = false;
                }
            }
            AMLog.logAddOnIntegration("ITOMCPHelper : isProxyRequired : "+isProxyRequired);
            if(isProxyRequired)
            {
                proxy_props = new ProxyProperties(true);
                proxy_props.setProxy_host(apmProxy.getProperty("host"));
                // The port must be numeric; a missing or non-numeric port throws here and is
                // handled by the catch below.
                proxy_props.setProxy_port(Integer.parseInt(apmProxy.getProperty("port")));
                proxy_props.setProxy_username(apmProxy.getProperty("username"));
                proxy_props.setProxy_password(apmProxy.getProperty("password"));
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return proxy_props;
    }
    @Override
    public void trustCertificate(String pamURL)
    {
        try
        {
            // The certificate manager is reached by reflection through its class name, so a
            // missing class or method shows up only at run time as an exception caught below.
            Reflect certMgr = Reflect.on("com.adventnet.appmanager.server.framework.certificate.APMCertificateManager").call("getInstance");
            Certificate[] certificates = (Certificate[]) certMgr.call("getCertificatesFromURL", new Object[] {pamURL, "Auto"}).get();
            // The certificate array is wrapped in an Object[] so that the varargs call passes it
            // as one argument rather than spreading its elements as separate arguments.
            certMgr.call("addTrustedCertificates", new Object[] {certificates});
        }
        catch (Exception ex)
        {
            // Failures are only printed; the caller is not told whether the certificates were
            // trusted.
            ex.printStackTrace();
        }
    }

    @Override
    public DocumentBuilder getDocumentBuilder() 
    {
        return XmlUtil.getSafeDocumentBuilder();
    }

    @Override
    public AppServerSettings getServerSettings()
    {
        try
        {
            Properties amservProp = EnterpriseUtil.getAMServerProperties();
            String serverHost = amservProp.getProperty("am.appmanager.hostname");
            // Uses the SSL port property; a missing or non-numeric value throws, which makes this
            // method return null.
            Integer serverPort = Integer.parseInt(amservProp.getProperty("am.ssl.port"));
            AppServerSettings appServer = new AppServerSettings(serverHost,serverPort);
            return appServer;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must handle a null result.
        return null;
    }

    @Override
    public void notifyConnectionFailure(PAMTestConnectionResult conResult) 
    {
        String  serviceName="";
        PreparedStatement ps=null;
        boolean schduleSync= false;
        // An empty message from the result is replaced by the generic localized connection-failure
        // text.
        String connectionMsg= !"".equals(conResult.getMessage()) ? conResult.getMessage() : FormatUtil.getString("am.password.manager.connection.fail");
        ResultSet rs= null;
        try
        {
            String query = "";
            // Row limiting differs by database: SQL Server uses TOP 1, other databases use LIMIT
            // 1; both take the row with the highest TASK_ID.
            if (DBQueryUtil.isMssql()) 
            {
                query = "SELECT TOP 1 * FROM PAMSyncTask ORDER BY TASK_ID DESC";
            } 
            else 
            {
                query = "SELECT * FROM PAMSyncTask ORDER BY TASK_ID DESC LIMIT 1";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            rs= AMConnectionPool.executeQuery(ps);
            // Mail only when the latest sync task was a scheduled one
            if(rs.next() && rs.getString("TYPE").equals("SYNC_SCHEDULE")){
                schduleSync= true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not the query succeeded, so the statement is returned to the pool
            // even on failure.
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
       
        try {
            CPNMSDBHandler handler  = new CPNMSDBHandler();
            CPSettings cpSettings = handler.getCPSettings(true);
            serviceName = cpSettings.getServiceName();

            String fromMailId = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
            String toMailId = Constants.initAdminEmailID();

            // A null or empty global sender address counts as mail not configured, and no mail is
            // sent.
            boolean mailConfigured = fromMailId != null && !fromMailId.equals("");

            String htmlTpl = null;

            if (mailConfigured && schduleSync) {
                // The template placeholders are filled in a chain, each findReplace working on the
                // previous call's output, so the final string has every marker replaced; the
                // mytable marker becomes a single space.
                htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html");

                String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~",
                        FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text"));
                String rcHead = FormatUtil.findReplace(topheading, "~msg~", FormatUtil.getString("am.webclient.messages"));
                String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text"));
                String productname = FormatUtil.findReplace(addInfoHead, "~product name~", OEMUtil.getOEMString("product.name"));
                String userinfoStr = FormatUtil.getString("am.webclient.mail.default.message.text", new String[] { FormatUtil.getString("product.name") });
                String userinforpl = FormatUtil.findReplace(productname, "~userinfo~", userinfoStr);
                String myTablehead = FormatUtil.findReplace(userinforpl, "~mytable~", " ");
                String reportHead = FormatUtil.findReplace(myTablehead, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
                // The root-cause text puts the service name and connection message into the
                // localized failure sentence.
                String rootcausefilled = FormatUtil.findReplace(reportHead, "~rootcause~", FormatUtil.getString("am.password.manager.sync.failure.mail.message",new String[] {serviceName,connectionMsg}));

                htmlTpl = rootcausefilled;

                SmtpEMailer mailer = new SmtpEMailer(fromMailId, toMailId, "", FormatUtil.getString("am.password.manager.sync.failure.mail"));
                mailer.setModule("Credential Provider Sync Failure Notification");
                // Sends the filled template as HTML; the parsed "3" is passed as the integer 3.
                mailer.sendMessage("Message", "Success", true, htmlTpl, Integer.parseInt("3"), null);
                AMLog.logAddOnIntegration("ITOMCPHelper : notifyConnectionFailure :: Mail sent : "+serviceName);
            }
            else
            {
                AMLog.logAddOnIntegration("ITOMCPHelper : notifyConnectionFailure :: MailConfigured : "+mailConfigured+" Sync schedule : "+schduleSync);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
