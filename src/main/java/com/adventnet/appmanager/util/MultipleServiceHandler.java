/*
 * Picks a Windows service name for this installation that does not clash with existing ones, then
 * writes it into the wrapper config, the start and stop scripts, the tray icon config and, for a
 * pgsql backend, the database service scripts and port. main reads the current names from
 * wrapper.conf and the server role from its argument or AMServer.properties. It then calls
 * executeCommands, which runs a services script through cscript.exe via execute and splits the
 * output into lines per command. main scans those lines for services sharing the current name,
 * takes the highest numeric suffix for its role and appends the next number. The static fields
 * carry state between steps: errorMessage holds the last script error, and isPgsql and pgsqlDBPort
 * are set in POSTINSTALLATION mode before the database files are rewritten.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

public class MultipleServiceHandler {
  /**
   * Last error text, set by execute when building the script arguments fails and by
   * executeCommands to an output line containing "Error #"; this class never clears it, so it can
   * outlive the call that set it.
   */
  public static String errorMessage = null;

  /**
   * Default database port, replaced by am.db.port in POSTINSTALLATION mode and possibly moved by
   * getNewPort when that port is busy.
   */
  private static int pgsqlDBPort = 5432;

  /**
   * True only when POSTINSTALLATION reads am.dbserver.type as pgsql while Constants.sqlManager is
   * false; it gates the database script and port rewrites at the end of main.
   */
  private static boolean isPgsql = false;

  /**
   * Runs the services script once per key of commands, ignoring the values, and maps each key to a
   * Vector of output lines; a null result from execute maps to an empty Vector.
   */
  public static Hashtable executeCommands(String hostName, String userName,
      String passWord, Hashtable commands, Vector args) {
    if (commands == null || commands.size() == 0) {
      Hashtable err = new Hashtable();
      err.put("ErrorMsg", errorMessage);
      return err;
    }
    int errcount = 0;
    Vector outputVector;
    Hashtable commandsHash = new Hashtable();
    try {
      Enumeration e = commands.keys();
      while (e.hasMoreElements()) {
        String command = (String) e.nextElement();
        String outputOfCommand = execute(hostName, userName, passWord, command,
            args);
        if (outputOfCommand == null) {
          commandsHash.put(command, new Vector());
        } else {
          // StringTokenizer skips empty tokens, so blank output lines never reach the Vector.
          StringTokenizer st = new StringTokenizer(outputOfCommand, "\n");
          outputVector = new Vector();
          while (st.hasMoreTokens()) {
            String lineFromOutput = st.nextToken();
            // An error line throws away everything collected for this command, so the caller sees
            // an empty Vector for it, and it counts toward the all-failed check below.
            if (lineFromOutput.indexOf("Error #") >= 0) {
              errorMessage = lineFromOutput;
              outputVector = new Vector();
              errcount++;
              break;
            } else {
              outputVector.add(lineFromOutput);
            }
          }
          commandsHash.put(command, outputVector);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // ErrorMsg is added only when every command failed; with two commands and one error the result
    // holds just the per-command Vectors, and the error text is left in errorMessage.
    if (errcount == commands.size()) {
      commandsHash.put("ErrorMsg", errorMessage);
      return commandsHash;
    }
    return commandsHash;
  }

  /**
   * Builds the cscript.exe argument list as script path, host, username, password, then each
   * element of args via toString, and returns the script's stdout with a trailing \n per line. The
   * commandName parameter is overwritten, so every call runs the same services script. Returns
   * null only when building the arguments throws, for example on a null args; a failed process
   * yields an empty string.
   */
  private static String execute(String host, String username, String password,
      String commandName, Vector args) {
    String commandOutput = new String();
    List<String> scriptArgs = new ArrayList<String>();

    try {
      commandName = ".\\working\\conf\\application\\scripts\\services.vbs";
      scriptArgs.add(commandName);
      scriptArgs.add(host);
      scriptArgs.add(username);
      scriptArgs.add(password);
      for (int i = 0; i < args.size(); i++) {
        scriptArgs.add(args.elementAt(i).toString());
      }

    } catch (Exception ex) {
      errorMessage = ex.toString();
      ex.printStackTrace();
      return null;
    }
    FileOutputStream outStream = null;
    Scanner sc = null;
    try {
      File file = new File("." + File.separator + "working" + File.separator
          + "logs" + File.separator + "InstallService.txt");
      final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat(
          "HH:mm:ss:SSS]|[MM-dd-yyyy");
      // The log is deleted and recreated once it reaches 10 * 1024 * 1024 = 10485760 bytes, so
      // appends then start on an empty file.
      if (file.length() >= 10 * 1024 * 1024) {
        file.delete();
        file.createNewFile();
      }
      outStream = new FileOutputStream(file, true);
      // Replaces System.out with a stream that prefixes each println with a timestamp, the
      // SERVICE_INSTALLATION tag and the thread id and ends it with |; the next line keeps this
      // stream installed, because System.out already refers to it.
      System.setOut(new PrintStream(outStream) {
        public void println(String msg) {
          super.print("[" + LOG_TIME_FORMAT.format(new Date())
              + "]|[SERVICE_INSTALLATION]|[INFO]|["
              + Thread.currentThread().getId() + "]:  ");
          super.println(msg + "|");
        }
      });
      System.setOut(System.out);
      ProcessBuilderUtil pbu = new ProcessBuilderUtil("cscript.exe",
          scriptArgs, null, 300);
      pbu.setAddWindowsPath(true);
      // Output is collected only when runProcess returns true and an output buffer exists;
      // otherwise commandOutput stays the empty string it started as.
      if (pbu.runProcess()) {
        if (pbu.getOutputBuff() != null) {
          sc = new Scanner(pbu.getOutputBuff().toString());
          String str = null;
          while (sc.hasNextLine()) {
            if ((str = sc.nextLine()) != null) {
              commandOutput += str + "\n";
            }
          }
        }
      }
      // Points stdout back at the process's real standard output descriptor, so later console
      // output no longer lands in the log file.
      System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (outStream != null) {
          outStream.close();
        }
        if (sc != null) {
          sc.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return commandOutput;
  }

  /**
   * Entry point run at install time. args[0] selects the role: AAM gives Central Server, MAS gives
   * Probe Server, and POSTINSTALLATION reads the role and database settings from
   * conf/AMServer.properties; any other value, or no argument, keeps the Proffesional role. Most
   * steps catch and print their own exceptions, so a failure in one file rewrite does not stop the
   * ones after it.
   */
  public static void main(String args[]) {
    Properties props = new Properties();
    try {
      File file = new File(".\\working\\conf\\wrapper.conf");
      FileInputStream FI = new FileInputStream(file);
      props.load(FI);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    String sername = props.getProperty("wrapper.ntservice.name");
    String disname = props.getProperty("wrapper.ntservice.displayname");

    String ServiceName = "";
    String DisplayName = "";
    // ServiceName1 keeps the unmodified name for matching existing services and StopService.vbs
    // lines, while ServiceName gets the role word and number appended.
    String ServiceName1 = "";
    String dbserviceName = "";
    // Missing keys fall back to fixed default names; this also happens when wrapper.conf could not
    // be loaded, since props is then empty.
    if (sername != null) {
      ServiceName = sername;
      ServiceName1 = sername;
    } else {
      ServiceName = "Applications Manager";
      ServiceName1 = "Applications Manager";
    }
    if (disname != null) {
      DisplayName = disname;
    } else {
      DisplayName = "CalvoDex Applications Manager";
    }
    String typeOfServer = "Proffesional";
    String InsRoot = "";
    boolean change = true;
    PropertyResourceBundle resourceBundle = null;
    if (args.length == 1) {
      if (args[0].equals("AAM")) {
        typeOfServer = "Central Server";
      } else if (args[0].equals("MAS")) {
        typeOfServer = "Probe Server";
      } else if (args[0].equals("POSTINSTALLATION")) {
        try {
          // The canonical working directory is the install root that existing service paths are
          // compared with below; outside POSTINSTALLATION InsRoot stays the empty string.
          InsRoot = new File(".").getCanonicalPath();
          StartUtil.printStr("Build Location: " + InsRoot);
        } catch (IOException ex) {
          StartUtil.printStr("---------" + InsRoot);
        }

        try {
          FileInputStream fis = new FileInputStream("." + File.separator
              + "conf" + File.separator + "AMServer.properties");
          resourceBundle = new PropertyResourceBundle(fis);
          String InsType = resourceBundle.getString("am.server.type");

          // am.dbserver.type is read only when Constants.sqlManager is false, so isPgsql stays
          // false otherwise.
          if (!Constants.sqlManager) {
            String serverType = resourceBundle.getString("am.dbserver.type");
            isPgsql = serverType.equals("pgsql");
          }
          if (resourceBundle.getString("am.db.port") != null) {
            pgsqlDBPort = Integer.parseInt(resourceBundle
                .getString("am.db.port"));
          }
          if ((InsType).equals("AAM")) {
            typeOfServer = "Central Server";
          } else if ((InsType).equals("MAS")) {
            typeOfServer = "Probe Server";
          }
        } catch (FileNotFoundException foe) {
          StartUtil.printStr(foe.toString());
        } catch (IOException ioe) {
          StartUtil.printStr(ioe.toString());
        }
      }
    }

    // Non-Windows hosts stop here, after settings are read but before any service lookup or file
    // change.
    String osname = java.lang.System.getProperty("os.name");
    if (!osname.startsWith("Windows")) {
      return;
    }
    Hashtable command = new Hashtable();
    command.put("Service", "Service");
    Vector targs = new Vector();
    String host = "localhost";
    // Lists services on localhost with empty credentials; only the output stored under the Service
    // key is used.
    Hashtable outputhash = executeCommands(host, "", "", command, targs);
    Vector servicevec;
    Vector output = (Vector) outputhash.get("Service");
    Vector o = new Vector();
    String servicename = "";
    int manage = 0;

    int admin = 0;

    int prof = 0;
    if (output.size() > 0) {
      // The first two output lines are skipped; each remaining line is tab separated as name, a
      // second field, state and, for matching services, the executable path.
      for (int i = 2; i < output.size(); i++) {
        try {
          servicevec = new Vector();
          String serviceEntry = (String) output.elementAt(i);
          StringTokenizer tok = new StringTokenizer(serviceEntry, "\t");
          servicename = tok.nextToken();
          String Addressing = tok.nextToken();
          String state = tok.nextToken();
          String path = "";
          // Only services whose name contains the original service name count; each one supplies
          // its install path and a numeric suffix for its role.
          if ((servicename).indexOf(ServiceName1) != -1) {
            path = tok.nextToken();
            // Keeps the text before the separator that precedes working, then strips quotes, so a
            // quoted C:\AM\working\bin\wrapper.exe yields C:\AM for comparison with InsRoot.
            path = path.substring(0, path.indexOf("working") - 1);
            path = path.replaceAll("\"", "");
            // A service already installed from this same root clears change, which skips every
            // wrapper, script and tray icon rewrite below; the pgsql updates still run.
            if (path.trim().equals(InsRoot.trim())) {
              StartUtil
                  .printStr("Installing the Same ApplicationsManager as service two times is not possible\n");
              change = false;
            }
            // Managed is searched for only after the first 19 characters, and shorter names fall
            // through to the Admin test. In every branch only the final character is parsed, so a
            // name ending in Admin3 gives 3, and the largest value per role is kept.
            if ((servicename.length() >= 19)
                && (servicename.substring(19)).indexOf("Managed") != -1) {
              try {
                int manageno = Integer.parseInt(servicename.substring(
                    servicename.length() - 1, servicename.length()));

                if (manageno > manage) {
                  manage = manageno;
                }
              } catch (NumberFormatException ne) {
              }
            } else if ((servicename).indexOf("Admin") != -1) {
              try {
                int adminno = Integer.parseInt(servicename.substring(
                    servicename.length() - 1, servicename.length()));
                if (adminno > admin) {
                  admin = adminno;
                }
              } catch (NumberFormatException ne) {
                // A matching Admin service with no trailing digit counts as number 1 when none was
                // seen yet, so the new one is numbered 2.
                int prvno = admin;
                if (prvno == 0) {
                  admin = admin + 1;
                }
              }

            } else {
              try {
                int profno = Integer.parseInt(servicename.substring(
                    servicename.length() - 1, servicename.length()));
                if (profno > prof) {
                  prof = profno;
                }
              } catch (NumberFormatException ne) {

                // Same rule for the plain role: an existing Foo with no digit raises prof from 0
                // to 1, so the new name becomes Foo2.
                int prvno = prof;
                if (prvno == 0) {
                  prof = prof + 1;
                }

              }
            }
          }
        } catch (Exception ee) {
          ee.printStackTrace();
        }

      }
      // The role word is appended, or any text after it is cut off (index + 5 is the length of
      // Admin), so Foo Admin2 becomes Foo Admin before the new number is added.
      if (typeOfServer.equals("Central Server")) {
        int serviceNameIndex = ServiceName.indexOf("Admin");
        if (serviceNameIndex == -1) {
          ServiceName = ServiceName + " Admin";
        } else {
          ServiceName = ServiceName.substring(0, serviceNameIndex + 5);
        }

        int displayNameIndex = DisplayName.indexOf("Admin");
        if (displayNameIndex == -1) {
          DisplayName = DisplayName + " Admin";
        } else {
          DisplayName = DisplayName.substring(0, displayNameIndex + 5);
        }

        // dbserviceName starts empty, so it becomes the role word with a leading space, such as "
        // Admin", plus any number.
        int dbServiceNameIndex = dbserviceName.indexOf("Admin");
        if (dbserviceName.indexOf("Admin") == -1) {
          dbserviceName = dbserviceName + " Admin";
        } else {
          dbserviceName = dbserviceName.substring(0, dbServiceNameIndex + 5);
        }

        // Central servers get a number only when a matching Admin service exists: admin 0 adds
        // nothing, admin 3 adds 4.
        ServiceName += (admin == 0) ? "" : "" + (admin + 1);
        DisplayName += (admin == 0) ? "" : "" + (admin + 1);
        dbserviceName += (admin == 0) ? "" : "" + (admin + 1);
      } else if (typeOfServer.equals("Probe Server")) {
        int serviceNameIndex = ServiceName.indexOf("Managed");
        if (serviceNameIndex == -1) {
          ServiceName = ServiceName + " Managed";
        } else {
          ServiceName = ServiceName.substring(0, serviceNameIndex + 7);
        }

        int displayNameIndex = DisplayName.indexOf("Managed");
        if (displayNameIndex == -1) {
          DisplayName = DisplayName + " Managed";
        } else {
          DisplayName = DisplayName.substring(0, displayNameIndex + 7);
        }

        int dbServiceNameIndex = dbserviceName.indexOf("Managed");
        if (dbserviceName.indexOf("Managed") == -1) {
          dbserviceName = dbserviceName + " Managed";
        } else {
          dbserviceName = dbserviceName.substring(0, dbServiceNameIndex + 7);
        }

        // Probe servers always get a number, so the first is Foo Managed1 and, with Managed2
        // present, the next is Foo Managed3.
        ServiceName += (manage + 1);
        DisplayName += (manage + 1);
        dbserviceName += (manage + 1);
      } else if (typeOfServer.equals("Proffesional")) {
        // Professional installs keep the plain name when prof is 0; otherwise prof + 1 is appended
        // with no separator.
        ServiceName += (prof == 0) ? "" : "" + (prof + 1);
        DisplayName += (prof == 0) ? "" : "" + (prof + 1);
        dbserviceName += (prof == 0) ? "" : "" + (prof + 1);
      }
    }
    // Each file below is read whole into a buffer, edited line by line, then written back over the
    // same path.
    if (change) {
      StringBuffer buffer = new StringBuffer();
      try {
        BufferedReader wrapperreader = new BufferedReader(new FileReader(
            ".\\working\\conf\\wrapper.conf"));
        String line = null;
        while ((line = wrapperreader.readLine()) != null) {
          // Any line containing the key is replaced with the key and new value; the displayname
          // key does not contain the name key, so each line gets at most one replacement.
          if ((line.indexOf("wrapper.ntservice.name")) != -1) {
            line = "wrapper.ntservice.name=" + ServiceName;
          }
          if ((line.indexOf("wrapper.ntservice.displayname")) != -1) {
            line = "wrapper.ntservice.displayname=" + DisplayName;
          }
          buffer.append(line + "\n");
        }
        wrapperreader.close();
      } catch (Exception ex) {
        StartUtil.printStr("*******Error in Reading the Wrapper.conf File******");
        ex.printStackTrace();
      }

      try {
        byte b[] = buffer.toString().getBytes();
        FileOutputStream fos = new FileOutputStream(
            ".\\working\\conf\\wrapper.conf");
        fos.write(b);
        fos.close();
      } catch (Exception e) {
        StartUtil.printStr("*******Error in Writing to Wrapper.conf File******");
        e.printStackTrace();
      }

      // read the StartService.vbs file
      StringBuffer buffer3 = new StringBuffer();
      try {
        BufferedReader inreader = new BufferedReader(new FileReader(
            ".\\working\\bin\\StartService.vbs"));
        String line = null;
        // Lines containing the default service name text become WMI queries on the new
        // ServiceName; the first such line assigns ServiceSet1 and every later one ServiceSet2.
        String serviceset = "ServiceSet1";
        while ((line = inreader.readLine()) != null) {
          if (line.indexOf("Applications Manager") != -1) {
            line = "Set "
                + serviceset
                + " = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"
                + ServiceName + "'\")";
            serviceset = "ServiceSet2";
          }
          buffer3.append(line + "\n");
        }
        inreader.close();

      } catch (Exception e) {
        StartUtil.printStr("*******Error in reading the  StartService.vbs File******");
        e.printStackTrace();
      }
      // write the StartService.vbs file
      try {
        byte b[] = buffer3.toString().getBytes();
        FileOutputStream fos = new FileOutputStream(
            ".\\working\\bin\\StartService.vbs");
        fos.write(b);
        fos.close();
      } catch (Exception e) {
        StartUtil.printStr("*******Error in Writing to StartService.vbs File******");
        e.printStackTrace();
      }

      // updates the trayIconInfo if ApplicationsManager service name is changed
      FileOutputStream fos1 = null;
      try {
        String trayIconPath = "." + File.separator + "working" + File.separator
            + "conf" + File.separator + "trayIconDetails.conf";
        File trayIconFile = new File(trayIconPath);
        Properties trayIconProps = new Properties();
        boolean updateProps = false;
        // The tray entry is a fixed prefix plus ServiceName; it becomes both the startup registry
        // entry and part of the tray registry key path.
        StringBuffer servDispEntry = new StringBuffer("CalvoDex ");
        servDispEntry.append(ServiceName);
        if (!trayIconFile.exists()) {
          trayIconFile.createNewFile();
          updateProps = true;
        } else {
          // An existing file is loaded through a static loadProperties(String) method found by
          // reflection, so this class holds no compile-time reference to that class; a null or
          // empty result is treated like a missing file.
          Class clazz = Class
              .forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger");
          trayIconProps = (Properties) clazz.getMethod("loadProperties",
              String.class).invoke(null, trayIconPath);
          if (trayIconProps == null || trayIconProps.isEmpty()) {
            updateProps = true;
          } else {
            String startupRegEntry = (trayIconProps.getProperty(
                "startupregistryentry", "")).trim();
            // The tray icon config is rewritten only when it is missing, empty, or its startup
            // entry differs from "CalvoDex " plus the service name, compared ignoring case.
            updateProps = !(servDispEntry.toString().trim()
                .equalsIgnoreCase(startupRegEntry.trim()));
          }
        }
        if (updateProps) {
          // Opening without append truncates the file, and store then writes the loaded properties
          // together with the four set here, so other loaded keys survive.
          fos1 = new FileOutputStream(trayIconFile);
          trayIconProps.setProperty("trayiconregistry",
              "SOFTWARE\\AdventNet\\AdventNet "
                  + servDispEntry.toString() + "\\AppManagerTrayicon");
          trayIconProps.setProperty("startupregistryentry", servDispEntry
              .toString());
          trayIconProps.setProperty("resourceapplicationname",
              "AppManagerTrayIcon.exe");
          trayIconProps.setProperty("uninstallkey", "13");
          StartUtil
              .printStr("Updating trayicondetails conf entry in the file.. serviceName::"
                  + ServiceName);
          trayIconProps.store(fos1, "");
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        if (fos1 != null) {
          try {
            fos1.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      StringBuffer buffer6 = new StringBuffer();
      try {
        BufferedReader inreader = new BufferedReader(new FileReader(
            ".\\working\\bin\\StopService.vbs"));

        String line = null;

        while ((line = inreader.readLine()) != null) {
          // Lines containing the original name ServiceName1 are replaced by a single ServiceSet
          // query for the new name.
          if (line.indexOf(ServiceName1) != -1) {
            line = "Set ServiceSet = GetObject(\"winmgmts:{impersonationLevel=impersonate}\").ExecQuery(\"select * from Win32_Service where Name='"
                + ServiceName + "'\")";
          }
          buffer6.append(line + "\n");
        }
        inreader.close();

      } catch (Exception e) {
        StartUtil.printStr("*******Error in reading the  StopService.vbs File******");
        e.printStackTrace();
      }

      try {
        byte b[] = buffer6.toString().getBytes();
        FileOutputStream fos = new FileOutputStream(
            ".\\working\\bin\\StopService.vbs");
        fos.write(b);
        fos.close();

      } catch (Exception e) {
        StartUtil.printStr("*******Error in Writing to StartService.vbs File******");
        e.printStackTrace();
      }
    }

    // Database scripts and the port are updated only for a pgsql backend, whether or not change
    // was cleared above.
    if (isPgsql) {
      // update service name in RegPg service bat
      StringBuffer buffer7 = new StringBuffer();
      BufferedReader inreader7 = null;
      try {
        inreader7 = new BufferedReader(new FileReader(
            ".\\working\\bin\\register_pgdbservice.bat"));
        String line = null;
        while ((line = inreader7.readLine()) != null) {
          // Every line setting DB_SERVICE_NAME gets the role-based dbserviceName, and the
          // unregister script below gets the same value, so both name the same database service.
          if (line.indexOf("set DB_SERVICE_NAME=") != -1) {
            line = "set DB_SERVICE_NAME=" + dbserviceName;
          }
          buffer7.append(line + "\n");
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (inreader7 != null) {
          try {
            inreader7.close();
          } catch (Exception exc1) {
            exc1.printStackTrace();
          }
        }
      }

      FileOutputStream fos7 = null;
      try {
        byte b[] = buffer7.toString().getBytes();
        fos7 = new FileOutputStream(
            ".\\working\\bin\\register_pgdbservice.bat");
        fos7.write(b);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fos7 != null) {
          try {
            fos7.close();
          } catch (Exception exc1) {
            exc1.printStackTrace();
          }
        }
      }
      // update service name in UnRegPg service bat
      StringBuffer buffer8 = new StringBuffer();
      BufferedReader inreader8 = null;
      try {
        inreader8 = new BufferedReader(new FileReader(
            ".\\working\\bin\\unregister_pgdbservice.bat"));
        String line = null;
        while ((line = inreader8.readLine()) != null) {
          if (line.indexOf("set DB_SERVICE_NAME=") != -1) {
            line = "set DB_SERVICE_NAME=" + dbserviceName;
          }
          buffer8.append(line + "\n");
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (inreader8 != null) {
          try {
            inreader8.close();
          } catch (Exception exc1) {
            exc1.printStackTrace();
          }
        }
      }

      FileOutputStream fos8 = null;
      try {
        byte b[] = buffer8.toString().getBytes();
        fos8 = new FileOutputStream(
            ".\\working\\bin\\unregister_pgdbservice.bat");
        fos8.write(b);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fos8 != null) {
          try {
            fos8.close();
          } catch (Exception e) {
          }
        }
      }
      // update port in postgres_ext.conf file
      if (isPortOccupied(pgsqlDBPort)) {
        int PgsqlDBPortNew = getNewPort(pgsqlDBPort, 5);
        if (PgsqlDBPortNew != -1) {
          pgsqlDBPort = PgsqlDBPortNew;
        }
      }
      StringBuffer buffer9 = new StringBuffer();
      BufferedReader inreader9 = null;
      try {
        inreader9 = new BufferedReader(new FileReader(
            ".\\working\\pgsql\\data\\amdb\\postgres_ext.conf"));
        String line = null;
        while ((line = inreader9.readLine()) != null) {
          // Any line containing port = or port= is replaced by port = and the chosen port.
          if ((line.indexOf("port =") != -1) || (line.indexOf("port=") != -1)) {
            line = "port = " + pgsqlDBPort;
          }
          buffer9.append(line + "\n");
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (inreader9 != null) {
          try {
            inreader9.close();
          } catch (Exception exc1) {
            exc1.printStackTrace();
          }
        }
      }

      FileOutputStream fos9 = null;
      try {
        byte b[] = buffer9.toString().getBytes();
        fos9 = new FileOutputStream(
            ".\\working\\pgsql\\data\\amdb\\postgres_ext.conf");
        fos9.write(b);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (fos9 != null) {
          try {
            fos9.close();
          } catch (Exception exc1) {
            exc1.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Binds a TCP ServerSocket and then a UDP DatagramSocket on the port and closes each; a bind
   * failure on either counts as occupied. Both sockets are released before returning, so the
   * result describes the port only at the moment of the check.
   */
  private static boolean isPortOccupied(int port) {
    ServerSocket ss = null;
    DatagramSocket ds = null;
    try {
      ss = new ServerSocket(port);
    } catch (IOException e) {
      return true;
    } finally {
      try {
        if (ss != null) {
          ss.close();
        }
      } catch (Exception ee) {
        ee.printStackTrace();
      }
    }
    try {
      ds = new DatagramSocket(port);
    } catch (IOException e) {
      return true;
    } finally {
      try {
        if (ds != null) {
          ds.close();
        }
      } catch (Exception ee) {
        ee.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Tries ports oldPort + 1 up to oldPort + numberOfRetries - 1 and returns the first free one, or
   * -1; for 5432 with 5 retries that is 5433 through 5436.
   */
  private static int getNewPort(int oldPort, int numberOfRetries) {
    for (int i = oldPort + 1; i < (oldPort + numberOfRetries); i++) {
      if (!isPortOccupied(i)) {
        return i;
      }
    }
    return -1;
  }
}
