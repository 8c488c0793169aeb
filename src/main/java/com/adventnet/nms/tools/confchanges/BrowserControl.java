/*
 * Opens a URL in a browser by spawning operating-system commands. displayURL first tries the
 * command named by the browser.path system property and falls back to the platform path when exec
 * throws. On Windows a chain of launch methods is tried, each handing over to the next when exec
 * throws, and the file-protocol handler is the last. On other systems a remote-open request is
 * sent, and a new browser is started if that request reports an error. Commands are assembled in
 * the shared static cmd, WIN_PATH and WIN_FLAG fields, which each method reassigns before use.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BrowserControl {
  private static String os = System.getProperty("os.name");
  private static final String WIN_ID = "Windows";
  /**
   * Must stay below os: static initializers run in textual order, and isWindowsNT reads os.
   */
  private static String WIN_PATH = isWindowsNT() ? "cmd /c start" : "start";
  
  private static String WIN_FLAG = isWindowsNT() ? "" : "";
  private static final String UNIX_PATH = "netscape";
  private static final String UNIX_FLAG = "-remote openURL";
  private static final String browserPath = System.getProperty ("browser.path");

  private static String cmd = null;
  private static String key;
  /***
   * Display a file in the system browser.
   * If you want to display a file, you must include the absolute path name.
   *
   * @param url the file's url
   */
  public static void displayURL (String url) {
    displayURL (url,"sameWindow");
  }

  /**
   * Use  the default browser to open the specified url.
   */
  public static void displayURL(String url, String target) {
    // Only an exec failure triggers the fallback; a browser that starts and then fails is not
    // detected.
    if(browserPath != null) {
      String cmd = browserPath + " " + url;
      try {
        Process p = Runtime.getRuntime().exec(cmd);
      } catch (Exception e) {
        if(isWindowsPlatform())
          forWin(url, target);
        else
          forUnix(url, target);
      }
      return;
    }
    if(isWindowsPlatform()) {
      forWin(url, target);
    } else {
      forUnix(url, target);
    }
  }

  private static void forUnix(String url, String target) {
    cmd  = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
    
    try {
      Process p = null;
      
      // Waits for the remote request to finish and reads the first line of its error output. Any
      // such line is taken to mean the request failed, and a new browser is started with the URL.
      if (target.equals("sameWindow")) {
        p = Runtime.getRuntime().exec (cmd);
        p.waitFor();
        
        boolean err = true;

        InputStream is = p.getErrorStream();
        if (is != null) {
          BufferedReader br = null;
          String line = null;
          try {
            br = new BufferedReader(new InputStreamReader(is));
            line = br.readLine();
            is.close();
            if(br != null)
              br.close();
          } catch (IOException ioexc) {
            err = false;
            openNetscape(p, url);
            
            System.err.println("Error bringing up browser, cmd= '" + cmd + "'");
            System.err.println("Caught: " + ioexc);
          }
          if (err && (line != null)) {
            openNetscape(p, url);
          }
        }
      } else {
        // Any target other than sameWindow skips the remote request and starts a browser directly.
        openNetscape(p, url);
      } 
    } catch (Exception ex) {
      System.err.println("Error bringing up browser, cmd='" + cmd + "'");
      System.err.println("Caught: " + ex);
    }
  }

  /**
   * Assigns only the local parameter, so the caller's process reference is unchanged.
   */
  private static void openNetscape(Process p, String url) throws IOException {
    cmd  = "netscape " + url;
    p = Runtime.getRuntime().exec (cmd);
  }

  private static void forWin(String url, String target) {
    url = url.trim();
    // A '#' or space in the URL forces displayURLUsingIE, which quotes the whole URL; otherwise
    // sameWindow goes to displayURLUsingStart.
    if (url.indexOf("#") != -1 || url.indexOf(" ") != -1)
      target = "newWindow";
    if (target.equals("newWindow"))
      displayURLUsingIE(url);
    else 
      displayURLUsingStart(url);
  }

  private static void displayURLUsingIE(String url) {
    try {
      WIN_PATH = isWindowsNT() ? "cmd /c start IEXPLORE" : "start";
      WIN_FLAG = "";
      url = "\"" + encodeQuotes(url) + "\"";
      cmd  = WIN_PATH + " " + WIN_FLAG + " " + url;
      Process p = Runtime.getRuntime().exec (cmd);
    } catch (IOException ex) {
       displayURLUsingNetscape(url);
    }
  }

  private static void displayURLUsingNetscape(String url) {
    try {
      WIN_PATH = isWindowsNT() ? "cmd /c start netscape" : "start"; 
      WIN_FLAG = "";
      url = "\"" + encodeQuotes(url) + "\"";
      cmd  = WIN_PATH + " " + WIN_FLAG + " " + url;
      Process p = Runtime.getRuntime().exec (cmd);
    } catch (IOException ex) {
        displayURLUsingFPH(url);
    }
  }

  public static void displayURLUsingStart(String url) {
    url = encodeQuotes(url);
    String arg = url;
    if(isWindowsNT()) {
      // The whole URL is quoted, preceded by an empty window title
      arg = "\"\" \"" + url + "\"";
    } else {
      int postfixIndex = url.indexOf("?");
      if(postfixIndex != -1) {
        // It is assumed that there will be no "%3F" mapping in the Porfix
        String prefix = url.substring(0, postfixIndex + 1);
        String postfix = url.substring(postfixIndex + 1);
        arg = prefix + "\"" + postfix + "\"";
      }
    }

    try {
      WIN_PATH = isWindowsNT() ? "cmd /c start" : "start"; 
      WIN_FLAG = "";
      cmd  = WIN_PATH + " " + WIN_FLAG + " " + arg;
      Process p = Runtime.getRuntime().exec (cmd);
    } catch (IOException ex) {
        displayURLUsingFPH(url);
    } 
  }

  /**
   * On NT this runs "rundll32 url.dll,FileProtocolHandler <url>", and elsewhere "start" with the
   * URL. As the last fallback, a failure here is only printed.
   */
  public static void displayURLUsingFPH(String url) {
    try {
      WIN_PATH = isWindowsNT() ? "rundll32" : "start"; 
      WIN_FLAG = isWindowsNT() ? "url.dll,FileProtocolHandler" : "";
      cmd  = WIN_PATH + " " + WIN_FLAG + " " + url;
      Process p = Runtime.getRuntime().exec (cmd);
    } catch (IOException ex) {
      System.err.println("Error while opening URL" + ex.getMessage());
    }
  }

  /**
   * Example: a"b becomes a%22b, so a quote inside the URL cannot close the quoted argument built
   * around it.
   */
  private static String encodeQuotes(String url) {
    return url.replace("\"", "%22");
  }

  public static boolean isWindowsPlatform() {
    if (os != null && os.startsWith(WIN_ID))
      return true;
    else 
      return false;
  }

  /**
   * True for Windows names containing "NT", and for any os.name containing 2000, XP or 2003, since
   * those three checks are not tied to isWindowsPlatform.
   */
  private static boolean isWindowsNT() {
    return ((isWindowsPlatform() && os.indexOf("NT") != -1) 
               || os.indexOf("2000") != -1
               || os.indexOf("XP") != -1
               || os.indexOf("2003") != -1);
  }

  /**
   * Opens the first argument, or a fixed local file URL when none is given.
   */
  public static void main(String[] args) {
    if (args.length >= 1) {
      displayURL(args[0]);
    } else {
      displayURL ("file://d://swing-1.1/doc/api/index.html");
    }
  }
}
