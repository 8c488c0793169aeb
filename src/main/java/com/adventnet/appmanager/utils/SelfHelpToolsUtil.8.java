package com.adventnet.appmanager.utils;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.reporting.GeneratePDF;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.nms.appln.services.server.PingTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelfHelpToolsUtil {


    /**
     * Copies an uploaded client certificate into the URL certificate folder under a new .p12 name
     * and returns that name. The name is assigned before the copy runs, so it is returned even if
     * the copy fails; it is null only if name building fails.
     */
    public static String copyFile(UploadedFileItem fileItem) {
        String dir = System.getProperty("webnms.rootdir") + File.separator + "Cert" + File.separator + "URL";
        FileOutputStream outStream = null;
        FileInputStream inStream = null;
        String certFileName = null;
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Example: "client.pfx" becomes "client_" plus 8 random alphanumerics plus ".p12", so
            // repeated uploads of one file do not overwrite each other. A name without a dot makes
            // lastIndexOf return -1 and substring throw, and null is returned.
            certFileName =  String.join("_",  fileItem.getFileName().substring(0, fileItem.getFileName().lastIndexOf("."))  ,AMSecurityUtil.getAlphaNumericValue(8)+".p12");
            file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_CERT_FOLDER, certFileName);
            outStream = new FileOutputStream(file);
            inStream = new FileInputStream(fileItem.getUploadedFile());
            while (inStream.available() > 0) {
                outStream.write((char) inStream.read());
            }
            outStream.flush();
        } catch (Exception e) {
            AMLog.debug("Error in copying authentication certificate file" + e.getMessage());
        } finally {
            // inStream is only closed when outStream was opened; if opening the input fails, the
            // null inStream throws here and the error is only logged.
            if (outStream != null) {
                try {
                    outStream.close();
                    inStream.close();
                } catch (Exception e) {
                    AMLog.debug("Error in closing the file output stream");
                }
            }
        }
        return certFileName;
    }

    public static void deleteCertFile(String certFileName){
        File file = null;
        try {
            file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_CERT_FOLDER, certFileName);
            if (file.delete()) {
                AMLog.info("URL Debug Tool : Client cert file delete successfully ");
            } else {
                AMLog.info("URL Debug Tool : Unable to delete the client certificate file : Check if the file is already deleted.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error while deleting client certificate file: " + e.getMessage());
        } finally{
            certFileName = null;
        }
    }

    public static File generateUrlDebugPdfFile(JSONObject resultArgs, JSONArray resultData, JSONObject apis, String fileName, Date date){
        Map toPdf = new LinkedHashMap();
        File file = null;
        try {
            toPdf.put("arguments", resultArgs);
            toPdf.put("resultData", resultData);
            toPdf.put("apis", apis);
            toPdf.put("startDate", date.toString());
            toPdf.put("forSupport", true);
            file = new File(Constants.SCREENSHOT_TEMP_PATH + File.separator + fileName+".pdf");
            byte[] pdfData = null;
            GeneratePDF genPdf = new GeneratePDF();
            // 37 selects the report layout in GeneratePDF. On failure the File is still returned,
            // but it may not exist on disk.
            pdfData = genPdf.getReportByteArray(37, toPdf);
            FileUtils.writeByteArrayToFile(file, pdfData);
        }catch (Exception e){
            AMLog.debug("URL Debug tool : Error in generating pdf file for result : "+e+":"+e.getMessage());
        }
        return file;
    }

    /**
     * Only the two password columns can be read, so other column names never reach the
     * concatenated SQL. The result is "" for any other column, for a missing row, or on error.
     */
    public static String getURLMonitorCredentialsFromDB(String columnName, long id) {
        String data = "";
        String query = "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if ("PASSWORD".equals(columnName) || "CLIENTCERTPASSWORD".equals(columnName)) {
                query = "select " + DBQueryUtil.decodeBytes(columnName) + " from AM_URL where URLID = ?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, id);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    // On PostgreSQL the column comes back as bytes and is turned into a String
                    // with the platform charset.
                    if (DBQueryUtil.isPgsql()) {
                        data = new String(rs.getBytes(1));
                    } else {
                        data = rs.getString(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return data;
    }

    /**
     * Checks CLI login to a host and confirms that uname reports the expected OS. The result goes
     * into authResultProps as "authentication" (passed or failed) and "error", plus "os" or
     * "actualOS". The session is returned even when the check fails.
     */
    public CLISession checkAuthenticationAndReturnCLISession(Properties authResultProps, Properties hostProps) {
        CLITelnetHandler telnetHandler = null;
        CLISession session = null;
        String dcErrors = null;
        int timeout = -1;
        // A non-numeric TIMEOUT throws NumberFormatException here, outside the try block, so it
        // reaches the caller; -1 is passed when no timeout is set.
        if (hostProps.getProperty("TIMEOUT") != null) {
            timeout = Integer.parseInt(hostProps.getProperty("TIMEOUT"));
        }
        String host = hostProps.getProperty("targetAddress");
        String prompt = hostProps.getProperty("prompt");
        String actualos = hostProps.getProperty("MONITORTYPE",hostProps.getProperty("resourceType"));
        // the echo markers delimit the uname output inside the session's response
        String uname = "echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END";
        String unameExport = "unset command_not_found_handle";
        String mode = hostProps.getProperty("MODE",hostProps.getProperty("mode"));
        // The expected OS is compared against the uname -s output, which reports Darwin for Mac
        // OS.
        String os = actualos!= null && actualos.equalsIgnoreCase("Mac OS")? "Darwin" : actualos;
        AMLog.debug("mode is " + mode);
        hostProps.setProperty("port", hostProps.getProperty("port"));
        hostProps.setProperty("MODE", mode);
        hostProps.setProperty("debug", "true");
        try {
            telnetHandler = CLITelnetHandler.getInstance();
            String tempOs = (os != null && os.equalsIgnoreCase("Darwin")) ? "Mac OS" : os;
            long startTime = System.currentTimeMillis();
            session = telnetHandler.getNewSession(hostProps);
            long endTime = System.currentTimeMillis();
            AMLog.debug("Time taken to create session: " + (endTime - startTime) + " ms");
            Hashtable h = new Hashtable();
            h.put(uname, new Vector());
            // os is dereferenced here, so a null MONITORTYPE together with a null resourceType
            // ends in the generic exception branch instead of an OS check.
            if (os.equalsIgnoreCase("linux")){
                // On Linux this unsets the bash hook, so the shell's "command not found"
                // suggestions do not get mixed into the command output.
                h.put(unameExport, new Vector());
            }
            Hashtable output = telnetHandler.getCommandOutput(session, h, host, true, prompt, timeout);
            AMLog.debug("HOST:CHECKAUTHENTICATION:CLI MODE:HOST::" + host + "        output::" + output);
            // An ErrorMsg entry means the commands did not run, so the session is returned at once
            // with authentication marked failed, before any uname parsing.
            String error = (String)output.get("ErrorMsg");
            if (error != null) {
                authResultProps.setProperty("authentication", "failed");
                authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.osnotfound.text", new String[]{error}));
                return session;
            }
            // Each element of this vector is one output line for the uname command, and the loop
            // stops at the first line that matches the expected OS.
            Vector v = (Vector)output.get(uname);
            boolean isSelected = false;
            for (int i = 0; i < v.size(); ++i) {
                actualos = (String) v.get(i);
                try {
                    // Tru64 reports itself as OSF1, and a FreeBSD type also accepts OpenBSD or
                    // NetBSD output; every other type must appear as a substring of the uname
                    // line, ignoring case.
                    if (os.indexOf("HP-TRU64") != -1 && actualos.toUpperCase().indexOf("OSF1") != -1) {
                        isSelected = true;
                        break;
                    }
                    else if (os.indexOf("FreeBSD") != -1 && (actualos.toUpperCase().indexOf("OPENBSD") != -1 || actualos.toUpperCase().indexOf("NETBSD") != -1)) {
                        isSelected = true;
                        break;
                    }
                    else if (actualos.toUpperCase().indexOf(os.toUpperCase()) != -1) {
                        isSelected = true;
                        break;
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // If no line matched, actualos holds the last uname line read, or the detected OS type
            // if the vector was empty; an empty line is treated as a prompt or authentication
            // problem rather than a wrong OS.
            if (!isSelected) {
                authResultProps.setProperty("authentication", "failed");
                if (actualos.equals("")) {
                    authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text"));
                    return session;
                }
                authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.wrongos.text", new String[]{os, actualos}));
                authResultProps.setProperty("actualOS", actualos);
                return session;
            }
        }
        catch (Exception ex) {
            // The session is closed here but still returned, so callers must check the
            // "authentication" property before using it.
            ex.printStackTrace();
            if (session != null) {
                AMLog.debug("Error while trying to create CLI Session. Closing the session " + session);
                try {
                    session.close();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            if (ex instanceof LoginException) {
                final String message = ex.getMessage();
                // The exception branches match on message substrings, so their order matters: the
                // first branch that matches decides the user-facing error.
                if (message != null && message.indexOf("Login & password not accepted") != -1) {
                    if (mode.equals("SSH")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.restartsshdaemon.text", new String[]{DBUtil.getHelpLink()});
                    }
                }
                else if (message != null && (message.indexOf("Read timed out") != -1 || message.indexOf("Login Parameter incorrect") != -1)) {
                    // The two messages can come joined in one string; that joined form is checked
                    // first because the separate checks above would also match it.
                    if(message.indexOf("Login Parameter incorrectRead timed out") != -1){
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.ssh.authentication.prompt.failure");
                    }
                    else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.authenticationandprompt.text");
                    }
                    // After a telnet prompt failure, the stored login and password prompts are
                    // reset to the defaults, both in the server config and in memory, so the next
                    // attempt uses them.
                    if(mode.equalsIgnoreCase("telnet")){
                        DBUtil.updateServerConfigValue("am.cli.telnet.loginprompt","login: ");
                        DBUtil.updateServerConfigValue("am.cli.telnet.passwordprompt","Password: ");
                        Constants.setTelnetLoginPrompt("login: ");
                        Constants.setTelnetPasswordPrompt("Password: ");
                    }
                }
                else if (message != null && (message.indexOf("An unexpected error occured! during User Authentication The key format is not a supported format") != -1 || message.indexOf("Could not read number of bytes requested") != -1 || message.indexOf("A suitable key format could not be found") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalidkey.text");
                }
                else if (message != null && (message.indexOf("Invalid passphrase") != -1 || message.indexOf("Assertion failed, next byte value") != -1)) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
                }
                else if (message != null && message.indexOf("UnknownHostException") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{host});
                }
                else if (message != null && message.indexOf("is not supported") != -1) {
                    dcErrors = message + "." + FormatUtil.getString("am.ssh.kex.remotemachine.notsupported");
                }
                else if (message != null && message.indexOf("Connection refused") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.ssh.authentication.error.text");
                }
                else if (message != null && (message.indexOf("Connection timed out") != -1 || message.indexOf("No route to host") != -1)) {
                    dcErrors = FormatUtil.getString("Connection Timed Out. Check whether the server is reachable");
                }
                else if (message != null && message.indexOf("Password has expired") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.passwordExpiry.text");
                }
                else if (message != null && message.indexOf("Failed to negotiate algorithms") != -1) {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.ssh.negotiation.error.text");
                }
                else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.authentication.text");
                    String temp = (hostProps != null) ? hostProps.getProperty("sshPKAuthChecked") : "";
                    if (mode != null && mode.equalsIgnoreCase("SSH") && temp != null && temp.equalsIgnoreCase("checked")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.keybased.authentication.failed.text");
                    }
                    else if (mode != null && mode.equals("SSH")) {
                        dcErrors = dcErrors + "<br>" + FormatUtil.getString("am.webclient.discovery.ssh.authentication.error1.text");
                    }
                }
            }
            else if (ex instanceof ConnectException) {
                // A refused connection on a reachable host means the telnet or SSH service is not
                // running on the port; if the ping fails, the host is reported as down.
                final int status = new PingTest().ping(host);
                if (status > 0) {
                    if (mode.equals("TELNET")) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.telnetnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                    }
                    else {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.sshdnotrunning.text", new String[]{String.valueOf(hostProps.getProperty("port"))});
                    }
                }
                else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.systemdown.text");
                }
            }
            else {
                dcErrors = ex.getMessage();
                if (dcErrors != null) {
                    if (dcErrors.indexOf("jaxb-rt-1.0-ea.jar") != -1 || dcErrors.indexOf("sshtools-j2ssh") != -1) {
                        dcErrors = FormatUtil.getString("am.webclient.discovery.host.requiresshtools.text", new String[]{DBUtil.getHelpLink()});
                    }
                }
                else {
                    dcErrors = FormatUtil.getString("am.webclient.discovery.host.checkdetails.text");
                }
            }
        }
        if (dcErrors == null) {
            if (actualos != null && !actualos.equals("")) {
                authResultProps.setProperty("os", actualos);
            }
            authResultProps.setProperty("authentication", "passed");
            authResultProps.setProperty("error", FormatUtil.getString("am.webclient.discovery.host.successfullyiniated.text"));
        }
        else {
            authResultProps.setProperty("authentication", "failed");
            authResultProps.setProperty("error", dcErrors);
        }
        AMLog.debug("Host Resource : Authentication check " + authResultProps.getProperty("authentication") + " as " + authResultProps.getProperty("error") + " for host of type" + os + " in " + host + " : " + hostProps.getProperty("PORT"));
        AMLog.debug("CHECK AUTHENTICATION :To Return --> checkAuth===>" + authResultProps);
        return session;
    }
}
