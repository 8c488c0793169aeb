/*
 * Drives a local startup screen that is shown while the server starts. One shared instance fills
 * an HTML template into webclient.html and opens it in the desktop browser. It then rewrites
 * APMStartupStatus.js with status text and a progress percentage as startup advances.
 * initWebclient writes the page and the first script, setWebclientInfo writes later progress, and
 * loadWebPage or switchtoErrorPage finish with a redirect. Static flags record progress; once
 * errorOccured is set, later script writes are dropped so the error redirect stays in place.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class APMStartupStatusNotifier {

    private static boolean webclientOpened = false;

    private static boolean webPageLoaded = false;

    private static boolean serverStared = false;

    private static boolean errorOccured = false;

    private Properties serverProps = new Properties();

    private boolean isWindows=false;

    private boolean isService = false;

    /**
     * Replaced in loadAPMUrlProps by a port taken from AMServer.properties, which may be null if
     * that file could not be read.
     */
    private String serverPort = System.getProperty("webserver.port");

    private final String launchWebclientFile = System.getProperty("webnms.rootdir") + File.separator + "conf"
        + File.separator + "launch.webclient";

    private static final String LAUNCH_ERROR_FILE = System.getProperty("webnms.rootdir") + File.separator+ "conf"
        + File.separator + "error.webclient";

    private final String webclient_html_file = System.getProperty("webnms.rootdir")+File.separator+"webclient.html";

    private final String webclient_template_html_file = System.getProperty("webnms.rootdir") + File.separator + "conf"
        + File.separator + "webclient_template.html";

    private final String webclientJSPath = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"APMStartupStatus.js";

    private String sslport = System.getProperty("ssl.port");

    private String strProtocol = "http";

    private String webserverport = System.getProperty("webserver.port");

    private String hostName = "localhost";

    private String webConsoleUrl=null;

    private static APMStartupStatusNotifier statusNotifier =null;

    private String productName = "Applications Manager";

    private String productLogoLink = "./images/apm-white.png";

    /**
     * Set once when the class loads and written into every script as firstLoadDateTime, so all
     * updates carry the same start time in milliseconds.
     */
    private static long startedtime = System.currentTimeMillis();

    public static boolean isWebclientOpened() {
        return webclientOpened;
    }

    public static void setWebclientOpened(boolean webclientOpened) {
        APMStartupStatusNotifier.webclientOpened = webclientOpened;
    }

    public static boolean isWebPageLoaded() {
        return webPageLoaded;
    }

    public static void setWebPageLoaded(boolean webPageLoaded) {
        APMStartupStatusNotifier.webPageLoaded = webPageLoaded;
    }

    public static boolean isServerStared() {
        return serverStared;
    }

    public static void setServerStared(boolean serverStared) {
        APMStartupStatusNotifier.serverStared = serverStared;
    }

    public static boolean isErrorOccured() {
        return errorOccured;
    }

    public static void setErrorOccured(boolean errorOccured) {
        APMStartupStatusNotifier.errorOccured = errorOccured;
    }

    public static synchronized APMStartupStatusNotifier getInstance() {
        if (statusNotifier == null) {
            statusNotifier = new APMStartupStatusNotifier();
        }
        return statusNotifier;
    }

    /**
     * setproperties must load AMServer.properties before loadAPMUrlProps reads it; checkwindows
     * sets the isWindows and isService flags that the page-opening methods use later.
     */
    private APMStartupStatusNotifier() {

        String nmshome = System.getProperty("webnms.rootdir");
        checkwindows();
        setproperties(nmshome);
        String startupHeaderLogoName = OEMUtil.getOEMString("am.loginpage.logo");
        // A configured logo becomes a relative path by prefixing a dot, so "/images/x.png" becomes
        // "./images/x.png". An empty name, or one containing "applications-manager-logo", keeps
        // the default.
        if (startupHeaderLogoName != null && !startupHeaderLogoName.equals("") && !startupHeaderLogoName.contains("applications-manager-logo")) {
            productLogoLink = "." + startupHeaderLogoName;
        }
        if (OEMUtil.isOEM()) {
            productName = OEMUtil.getOEMString("product.name");
        }
        loadAPMUrlProps();

    }

    /**
     * Builds script text that sets page variables, puts msg into startupStatusTxt and sets the
     * width of startupStatusProgressBar to status percent. For example, getContent("Reading System
     * Properties ...", 8) sets the width to "8%".
     */
    public String getContent(String msg, int status) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String defaultContent =  "host =\"" + hostName + "\";\n"+
                    "port =\""+ serverPort + "\";\n"+
                    "protocol =\""+ strProtocol + "\";\n"+
                    "productName =\""+ productName + "\";\n"+
	            "firstLoadDateTime =\""+ startedtime + "\";\n"+
                    "prodLogoPath =\""+ productLogoLink + "\";\n";

            String startupStatusTxtElement="document.getElementById(\"startupStatusTxt\").innerText =\""+ msg + "\";\n";

            String startupStatusProgressBarElement="document.getElementById(\"startupStatusProgressBar\").style.width =\""+ status + "%\";\n";

            stringBuilder.append(defaultContent);
            stringBuilder.append(startupStatusTxtElement);
            stringBuilder.append(startupStatusProgressBarElement);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    private void createLaunchFile(String filename){
        // The marker file is created only on Windows, only when running as a service and only
        // outside plugin mode; an existing file is left as it is.
        if(isWindows && isService && !PluginUtil.isPlugin()){
            File launchFile = new File(filename);
            if(!launchFile.exists()){
                try {
                    launchFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getWebConsoleUrl() {
        if (webConsoleUrl == null) {
            webConsoleUrl = strProtocol.concat("://").concat(hostName).concat(":").concat(serverPort);
        }
        return webConsoleUrl;
    }

    public void initWebclient() {
        try {
            // Any script left from an earlier run is removed before the page is generated, and the
            // 8 percent step is written before the page is opened.
            Files.deleteIfExists(Paths.get(webclientJSPath));

            generateWebclientHtml();

            writeWebclientJSContent(getContent("Reading System Properties ...", 8));

            openWebClientHtml();
            // Set even when openWebClientHtml skipped opening during data pre-population, because
            // that method returns normally in that case.
            setWebclientOpened(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The file is deleted, created and written on every call, so it holds only the latest content,
     * encoded as UTF-8. After a switch to the error page, calls do nothing.
     */
    public void writeWebclientJSContent(String fileContent) {
        try {
            if (!isErrorOccured()) {
                Files.deleteIfExists(Paths.get(webclientJSPath));
                Files.createFile(Paths.get(webclientJSPath));
                Files.write(Paths.get(webclientJSPath), fileContent.getBytes("UTF-8"), StandardOpenOption.WRITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * By default it uses http on am.webserver.port. If am.enablehttp.port is "false", it switches
     * to https on am.ssl.port. An empty, missing or "0" web port also switches to https when the
     * SSL port is set and is not "0": web port "0" with SSL port "8443" gives https on 8443.
     * Otherwise serverPort keeps the web port value, which may be null or "0".
     */
    private void loadAPMUrlProps() {
       webserverport = serverProps.getProperty("am.webserver.port");
       sslport = serverProps.getProperty("am.ssl.port");
       serverPort= webserverport;
       if (serverProps.getProperty("am.enablehttp.port") != null && serverProps.getProperty("am.enablehttp.port").equals("false")) {
          strProtocol = "https";
          serverPort= sslport;
        }

        if ((webserverport == null || webserverport.trim().equals("") || webserverport.equals("0")) && (sslport != null && !sslport.equals("0"))) {
          strProtocol = "https";
          serverPort= sslport;
        }

    }

    private void openWebClientHtml() throws Exception{
        // Boolean.getBoolean reads the isDataPrePopulationStart system property; when it is
        // "true", no browser starts and no marker file is made.
        if (!Boolean.getBoolean("isDataPrePopulationStart")) {
            try {
               openHtmlPage(webclient_html_file);
               createLaunchFile(launchWebclientFile);
            } catch (Exception e) {
               e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing in plugin mode. On Windows outside a service, the file goes to rundll32 through
     * cmd.exe /C; on other systems it goes to xdg-open. Failures are only printed.
     */
    public void openHtmlPage(String fileName) {
        try {
            if (!PluginUtil.isPlugin()) {
                List<String> scriptArgs = new ArrayList<>();
                String cmdPath = null;
                if (isWindows) {
                    if (!isService) {
                        cmdPath = ProcessBuilderUtil.DEFAULT_WINDOWS_PATH + "cmd.exe";
                        scriptArgs.add("/C");
                        scriptArgs.add("rundll32 url.dll,FileProtocolHandler " + fileName);
                    }
                } else {
                    cmdPath = "xdg-open";
                    scriptArgs.add(fileName);
                }

                ProcessBuilderUtil pbu = new ProcessBuilderUtil(cmdPath, scriptArgs, null, Constants.socketTimeOut * 4);
                pbu.setDirectCommand(true);
                pbu.runProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWebclientInfo(String msg, int status) {
        writeWebclientJSContent(getContent(msg, status));
    }

    private void setproperties(String path) {
        try {
            // The file is read from the conf folder one level above webnms.rootdir; if it cannot
            // be read, the properties stay empty and loadAPMUrlProps gets nulls.
            serverProps.load(new FileInputStream(new File(path + File.separator+".."+File.separator+"conf" + File.separator+"AMServer.properties")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkwindows() {
        String osName = System.getProperty("os.name");
        // isService is checked only on Windows and stays false elsewhere; it needs
        // am.server.service to equal "true".
        isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
        if (isWindows) {
            isService = (System.getProperty("am.server.service") != null && System.getProperty("am.server.service").equals("true"));
        }
    }

    private void generateWebclientHtml() {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            String title = productName + " Startup Screen";
            String statusMsg =  FormatUtil.getString("am.webclient.startup.message.statusMsg",new String[]{productName,getWebConsoleUrl()});
            String settingsInfo = FormatUtil.getString("am.webclient.startup.message.settingsInfo");

            // The reader opens before the writer, so a missing template throws before
            // webclient.html is opened, and any existing page is left untouched.
            reader = new BufferedReader(new FileReader(webclient_template_html_file));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(webclient_html_file)));
            StringBuilder stringBuilder = new StringBuilder("");
            String line;
            while((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }


            String supportMailId = FormatUtil.getString("product.talkback.mailid");
            String tollfreeNo = FormatUtil.getString("product.tollfree.number");
            String standartSupport = FormatUtil.getString("am.webclient.about.support.did");
            // OEM builds replace the mail address and the toll-free number, but the standard
            // support number still comes from FormatUtil.
            if(OEMUtil.isOEM()){
               supportMailId =  OEMUtil.getOEMString("product.talkback.mailid");
                tollfreeNo = OEMUtil.getOEMString("product.tollfree.number");
            }
            StringBuilder tollFreeNumber = new StringBuilder();
            StringBuilder supportMail = new StringBuilder();
            supportMail.append("<a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a>");
            // The toll-free link carries extension 3 through the ";ext=3" suffix of the tel URI;
            // the standard support number follows after " | ".
            tollFreeNumber.append("<a href=\"tel:").append(tollfreeNo).append(";ext=3\" target=\"_top\">").append(tollfreeNo).append("</a>").append(" - ").append(FormatUtil.getString("am.webclient.support.tollnumber.ivr.text"));
            tollFreeNumber.append(" | ").append("<a href=\"tel:").append(standartSupport).append("\" target=\"_top\">").append(standartSupport).append("</a>");

            String htmlContent = stringBuilder.toString();
            // String.replace changes every occurrence of a placeholder; a placeholder absent from
            // the template has no effect.
            htmlContent = htmlContent.replace("%statusMsg%",statusMsg);
            htmlContent = htmlContent.replace("%settingsInfo%",settingsInfo);
            htmlContent = htmlContent.replace("%title%",title);
            htmlContent = htmlContent.replace("%support_mail_id%", supportMail.toString());
            htmlContent = htmlContent.replace("%tollFree_Number%", tollFreeNumber.toString());

            writer.write(htmlContent);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

 /**
  * Backslashes are doubled so a Windows path survives inside the script string, so C:\a\b.html
  * becomes C:\\a\\b.html. The script is written before the error flag is set, because
  * writeWebclientJSContent ignores writes after that.
  */
 public static void switchtoErrorPage(String filePath) {
     String str = "window.location.href =\"" + filePath + "\";";
     getInstance().writeWebclientJSContent(str.replace("\\","\\\\"));
     setErrorOccured(true);
 }


 public void loadWebPage() {
        try {
            // Steps the bar through 90, 96 and 100 percent with pauses of 0.5, 0.5 and 1 second,
            // about two seconds in all, then writes the redirect to the console address.
            setWebPageLoaded(true);
            setWebclientInfo("Initializing Server", 90);
            Thread.sleep(500);
            setWebclientInfo("Initializing Server", 96);
            Thread.sleep(500);
            setWebclientInfo("Server Ready for Monitoring", 100);
            Thread.sleep(1000);

            String redirecturl ="window.location.href = \"" + getInstance().getWebConsoleUrl() + "\";";
            getInstance().writeWebclientJSContent(redirecturl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


 public void openErrorClient(String filePath) {
        // Skipped during data pre-population, as in openWebClientHtml; otherwise it opens the
        // given file and asks for the error.webclient marker.
        if (!Boolean.getBoolean("isDataPrePopulationStart")) {
            openHtmlPage(filePath);
            createLaunchFile(LAUNCH_ERROR_FILE);
        }
    }
    
}
