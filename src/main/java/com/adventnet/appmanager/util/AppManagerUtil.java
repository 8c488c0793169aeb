/*
 * Static helpers used across the server. They query the managed-object table and the per-type
 * argument tables, and keep a few global configuration values in static fields that startup
 * setters fill and getters read. They also switch the UI language for one user or for all users,
 * build HTML bodies for license, monitor-limit and log-usage mails, raise in-app notifications,
 * fetch URLs over HTTP and log monitor creation. Database cursors come from the connection pool
 * and are closed in finally blocks. Most methods catch every exception, print it and return an
 * empty or default result instead of throwing.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObject;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppManagerUtil {
      /**
       * These are the two accepted values of the am.amazonEC2PrimaryKey global setting.
       * getResIdConditionForEC2Instance compares the setting against the literal nameTag, which
       * equals EC2PK_NAMETAG, and treats every other value as the name-based lookup.
       */
      public static final String EC2PK_INSTANCEID = "instanceId";
      public static final String EC2PK_NAMETAG = "nameTag";
      public static final String AMAZON_EKS_AWS_VERSION_COMMAND = "--version";
      public static final String KUBECTL_VERSION_COMMAND = "version --client";
      /**
       * These are format templates. String.format fills %s with a table name, and the two ?
       * placeholders are bound to a resource id and a collection time. The namespace variant joins
       * through AM_PARENTCHILDMAPPER, so it matches rows whose parent is the given id rather than
       * the resource itself.
       */
      public static final String SERVICEMAP_QUERY = "SELECT * FROM %s where RESOURCEID=? AND COLLECTIONTIME=?";
      public static final String SERVICEMAP_NAMESPACE_QUERY = "SELECT * FROM %s NS JOIN AM_PARENTCHILDMAPPER PCM ON NS.RESOURCEID = PCM.CHILDID WHERE PCM.PARENTID = ? AND NS.COLLECTIONTIME=?";
      public static final String AZURE_AKS_AZ_VERSION_COMMAND = "version";
      private static String ec2InstancePK = AppManagerUtil.EC2PK_INSTANCEID;
      private static boolean isEC2MergeEnabled = false;
      /**
       * isArgsTablePurged latches this flag to true once the marker row has been seen, and nothing
       * in this class sets it back to false.
       */
      private static boolean isArgsTablePurged = false;
      /**
       * The value is kept as raw text so that getWebclientDisplayLength can tell an empty or
       * non-numeric setting apart and fall back to the caller's length.
       */
      private static String webclient_displayname_length = "";
      /**
       * These defaults stay in force until setWebServicesOperationTime and
       * setPingPackToSendInStartUp replace them from global configuration. A missing or
       * non-numeric value leaves the default untouched.
       */
      public static int webServicesOperationTime = 500;
      public static int pingPackToSend = 3;
      /**
       * getAPMBuildNumber and getAPMBuildNumberForOEM fill this cache lazily. They share it, so
       * whichever call succeeds first fixes the value for the rest of the process.
       */
      private static String currentAPMBuildNumber = null;
      /**
       * isEBSCustomer compares these country names against the English display name of the JVM
       * default locale's country, so they must be spelled as Locale prints them.
       */
      public static List<String> directCountriesForSupport = Arrays.asList(new String[]{"United Kingdom", "United States", "Canada", "India", "Singapore"});
      /**
       * loadAPMConfigurations fetches this properties file, and its creatorHost entry fills the
       * field below.
       */
      private static final String APM_CONFIGURATIONS_URL = "https://config.example/apm_configurations.properties";
      /**
       * The field is null until loadAPMConfigurations runs. getCreatorHost triggers that load
       * lazily, and once the field holds a non-blank value it is not fetched again.
       */
      private static String creatorHost = null;
      public static final String DEFAULT_THEME_KEY = "am.personalize.default.theme";

      /**
       * Reads the region and instance id for one resource from the argument table of the given
       * type and puts them into the caller's map under REGION and INSTANCEID. The same map is
       * returned. If there is no row or the query fails, the map comes back as it was passed in.
       * instanceResId goes through AMSecurityUtil.parseLong before it is concatenated into the
       * query text.
       */
      public static HashMap<String, String> getInstanceRegionMap(String instanceResId, String typeId, HashMap<String, String> instanceRegionMap) {
            ResultSet instanceRs = null;

            try {
                  String argstable = "AM_ARGS_" + typeId;
                  String instanceRegionQry = "select " + argstable + ".REGION," + argstable + ".INSTANCEID from " + argstable + " join AM_ManagedObject on " + "AM_ManagedObject.RESOURCEID=" + argstable + ".RESOURCEID and " + "AM_ManagedObject.RESOURCEID=" + AMSecurityUtil.parseLong(instanceResId);
                  if(isPGSQL()) {
                        // On PostgreSQL the column names are quoted so they are matched by their
                        // exact upper-case spelling, because unquoted identifiers are folded to
                        // lower case there. The result columns are still read back by the names
                        // REGION and INSTANCEID.
                        instanceRegionQry = "select " + argstable + ".\"REGION\"," + argstable + ".\"INSTANCEID\" from " + argstable + " join AM_ManagedObject on " + "AM_ManagedObject.RESOURCEID=" + argstable + ".RESOURCEID and " + "AM_ManagedObject.RESOURCEID=" + AMSecurityUtil.parseLong(instanceResId);
                  }

                  // The ResultSet comes from executeQueryStmt, and closeStatement in the finally
                  // block releases it even when next() or getString throws.
                  instanceRs = AMConnectionPool.executeQueryStmt(instanceRegionQry);
                  // Only the first matching row is used. Any further rows for the same resource
                  // are ignored.
                  if(instanceRs.next()) {
                        instanceRegionMap.put("REGION", instanceRs.getString("REGION"));
                        instanceRegionMap.put("INSTANCEID", instanceRs.getString("INSTANCEID"));
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  AMConnectionPool.closeStatement(instanceRs);
            }

            return instanceRegionMap;
      }

      /**
       * Builds a WHERE fragment on AM_ManagedObject.RESOURCEID that ends in a space, ready to be
       * concatenated into a larger query. When the primary-key setting is nameTag, the given value
       * is taken as an instance id and resolved to a single resource id through the argument
       * table. Otherwise it is taken as a resource name, and every managed object with that name
       * goes into an IN list.
       */
      public static String getResIdConditionForEC2Instance(String ec2InstanceTypeId, String instanceId) {
            StringBuilder condition = new StringBuilder();
            if("nameTag".equals(DBUtil.getGlobalConfigValue("am.amazonEC2PrimaryKey"))) {
                  condition.append("AM_ManagedObject.RESOURCEID=");
                  PreparedStatement instanceIdPs = null;
                  ResultSet instanceIdRs = null;

                  try {
                        // The instance id is bound as a parameter. Only the type id becomes part
                        // of the statement text, as the argument table name.
                        instanceIdPs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ARGS_" + ec2InstanceTypeId + " where INSTANCEID=?");
                        instanceIdPs.setString(1, instanceId);
                        instanceIdRs = AMConnectionPool.executeQuery(instanceIdPs);
                        if(instanceIdRs.next()) {
                              condition.append(instanceIdRs.getLong("RESOURCEID"));
                        } else {
                              // -1 keeps the fragment complete when no row matches, for example
                              // AM_ManagedObject.RESOURCEID=-1 followed by a space.
                              condition.append(-1);
                        }
                  } catch (Exception e) {
                        e.printStackTrace();
                  } finally {
                        AMConnectionPool.closeResultSetandPrepStmt(instanceIdRs, instanceIdPs);
                  }
            } else {
                  // Resource names are not unique here, so every match is collected instead of
                  // only the first.
                  condition.append("AM_ManagedObject.RESOURCEID IN (");
                  PreparedStatement namePs = null;
                  ResultSet nameRs = null;
                  StringBuilder ids = new StringBuilder();

                  try {
                        namePs = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=?");
                        namePs.setString(1, instanceId);
                        nameRs = AMConnectionPool.executeQuery(namePs);
                        while(nameRs.next()) {
                              // A comma goes before every id except the first. For example, rows
                              // 11 and 12 build the text 11,12.
                              if(ids.length() > 0) {
                                    ids.append(",");
                              }

                              ids.append(nameRs.getLong("RESOURCEID"));
                        }
                  } catch (Exception e) {
                        e.printStackTrace();
                  } finally {
                        AMConnectionPool.closeResultSetandPrepStmt(nameRs, namePs);
                  }

                  // An empty list becomes IN (-1), because IN () is not valid SQL. For example,
                  // names resolving to 11 and 12 give AM_ManagedObject.RESOURCEID IN (11,12)
                  // followed by the trailing space.
                  condition.append(ids.length() > 0 ? ids.toString() : "-1").append(")");
            }

            return condition.append(" ").toString();
      }

      /**
       * Reads the am.dbserver.type system property and calls equals on it directly, so the
       * property must be set before any query helper that branches on the database type runs.
       */
      public static boolean isPGSQL() {
            return System.getProperty("am.dbserver.type").equals("pgsql");
      }

      /**
       * Returns the INSTANCEID stored for one resource in the argument table of the given type.
       * There is no row or the query fails, the result is an empty string, never null from this
       * method's own code. The column quoting for PostgreSQL follows the same rule as
       * getInstanceRegionMap.
       */
      public static String getInstanceId(String ec2InstanceTypeId, String instanceResId) {
            String instanceId = "";
            ResultSet instanceIdRs = null;

            try {
                  String query = "SELECT INSTANCEID FROM AM_ARGS_" + ec2InstanceTypeId + " where RESOURCEID=" + AMSecurityUtil.parseLong(instanceResId);
                  if(isPGSQL()) {
                        query = "SELECT \"INSTANCEID\" FROM AM_ARGS_" + ec2InstanceTypeId + " where RESOURCEID=" + AMSecurityUtil.parseLong(instanceResId);
                  }

                  instanceIdRs = AMConnectionPool.executeQueryStmt(query);
                  if(instanceIdRs.next()) {
                        instanceId = instanceIdRs.getString("INSTANCEID");
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  AMConnectionPool.closeStatement(instanceIdRs);
            }

            return instanceId;
      }

      /**
       * Checks global configuration for the am.clean.amazonargstables row. Any matching row sets
       * the static flag, whatever its VALUE holds. A false result only means that no row has been
       * seen on any call so far.
       */
      public static boolean isArgsTablePurged() {
            ResultSet rs = null;

            try {
                  String query = "select VALUE from AM_GLOBALCONFIG where NAME=\'am.clean.amazonargstables\'";
                  rs = AMConnectionPool.executeQueryStmt(query);

                  // The loop only tests whether a row is present; the VALUE column is selected but
                  // never read.
                  while(rs.next()) {
                        isArgsTablePurged = true;
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  AMConnectionPool.closeStatement(rs);
            }

            return isArgsTablePurged;
      }

      /**
       * Startup load of the display-name length. If reading the setting throws, the previous value
       * is kept and only logged at debug level. That previous value is an empty string until
       * something sets it.
       */
      public static void setWebclientDisplayLengthInStartUp() {
            try {
                  webclient_displayname_length = DBUtil.getGlobalConfigValue("am.webclient.displaynamelength");
            } catch (Exception e) {
                  AMLog.debug("AppManagerUtil.setWebclientDisplayLengthInStartUp : " + e.getMessage() + " webclient_displayname_length : " + webclient_displayname_length);
            }

      }

      /**
       * Replaces the cached text directly, for example after the setting is changed at runtime,
       * without touching the database.
       */
      public static void setWebclientDisplayLength(String displaynameLength) {
            webclient_displayname_length = displaynameLength;
      }

      /**
       * Returns the configured length when the cached text parses as an int, otherwise the
       * caller's fallback. For example, a configured value of 40 returns 40 whatever is passed,
       * while an empty or non-numeric value returns givenLength unchanged.
       */
      public static int getWebclientDisplayLength(int givenLength) {
            try {
                  givenLength = Integer.parseInt(webclient_displayname_length);
            } catch (Exception e) {
                  // keep the given length when no valid value is configured
            }

            return givenLength;
      }

      /**
       * Overwrites the 500 default only when the configured value parses as an int. A missing key
       * or a bad number throws inside the try, is logged at debug level and leaves the current
       * value.
       */
      public static void setWebServicesOperationTime() {
            try {
                  webServicesOperationTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.webservices.operationtime"));
            } catch (Exception e) {
                  AMLog.debug("AppManagerUtil.webServicesOperationTime : " + e.getMessage() + " webServicesOperationTime : " + webServicesOperationTime);
            }

      }

      /**
       * The same pattern as above for the ping packet count. The default of 3 stays in force
       * unless the am.ping.packtosend value parses.
       */
      public static void setPingPackToSendInStartUp() {
            try {
                  pingPackToSend = Integer.parseInt(DBUtil.getGlobalConfigValue("am.ping.packtosend"));
                  AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp pingPackToSend : " + pingPackToSend);
            } catch (Exception e) {
                  AMLog.debug("AppManagerUtil.setPingPackToSendInStartUp : " + e.getMessage() + " pingPackToSend : " + pingPackToSend);
            }

      }

      /**
       * Groups resource ids by monitor type. The result maps each type name that has rows to an
       * ArrayList of ids read as strings; types with no rows are absent. A null or empty moTypes
       * returns an empty map without touching the database. A failure returns whatever was grouped
       * before it.
       */
      public static HashMap getResourceIdsForMoTypes(String parentResourceType, String[] moTypes) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            HashMap toreturn = new HashMap();

            try {
                  if(moTypes == null || moTypes.length == 0) {
                        return toreturn;
                  }

                  StringBuilder queryBuilder = new StringBuilder();
                  queryBuilder.append("SELECT TYPE,RESOURCEID FROM AM_ManagedObject WHERE TYPE IN (");

                  List<String> typeParams = new ArrayList<>();
                  for(int i = 0; i < moTypes.length; ++i) {
                        // SCALAR entries are left out of the IN list. Every other type adds one ?
                        // placeholder followed by a comma and is remembered for binding.
                        if(!moTypes[i].equals("SCALAR")) {
                              queryBuilder.append("?").append(",");
                              typeParams.add(moTypes[i]);
                        }
                  }

                  // Drops the trailing comma, so (?,?, becomes (?,?. When every entry is SCALAR no
                  // placeholder was added, the statement text is not valid SQL, and the catch
                  // returns the still-empty map.
                  queryBuilder.deleteCharAt(queryBuilder.length() - 1);
                  queryBuilder.append(")");
                  ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
                  // Placeholders are bound in the same order they were appended, starting at JDBC
                  // index 1.
                  for(int i = 0; i < typeParams.size(); ++i) {
                        ps.setString(i + 1, typeParams.get(i));
                  }

                  rs = AMConnectionPool.executeQuery(ps);

                  while(rs.next()) {
                        String type = rs.getString(1);
                        String id = rs.getString(2);
                        // The list for a type is created the first time that type appears, so
                        // every later row of the same type adds to that one list.
                        ArrayList al = (ArrayList)toreturn.get(type);
                        if(al == null) {
                              al = new ArrayList();
                              toreturn.put(type, al);
                        }

                        al.add(id);
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }

            return toreturn;
      }

      /**
       * Loads diagnostic settings from conf/diagnosticconfig.properties under NmsUtil.AIM_ROOT. A
       * missing or unreadable file prints the error and yields an empty Properties, never null.
       * The stream is closed in finally whether or not loading succeeded.
       */
      public static Properties loadDiagnosticConfigFile() {
            BufferedInputStream bin = null;
            Properties allConfigs = new Properties();

            try {
                  bin = new BufferedInputStream(new FileInputStream(NmsUtil.AIM_ROOT + "/conf/diagnosticconfig.properties"));
                  allConfigs.load(bin);
            } catch (Exception ex) {
                  ex.printStackTrace();
            } finally {
                  if(bin != null) {
                        try {
                              bin.close();
                              bin = null;
                        } catch (Exception closeEx) {
                              closeEx.printStackTrace();
                        }
                  }

            }

            return allConfigs;
      }

      /**
       * Lists the diagnostic names already stored in AM_DIAGNOSTIC_CONF, in the order the database
       * returns them. A failure part way through returns the names read before it.
       */
      public static ArrayList<String> getDiagnosticNames() {
            ResultSet rs = null;
            ArrayList<String> alreadyInsertedDiags = new ArrayList<>();

            try {
                  rs = AMConnectionPool.executeQueryStmt("SELECT DIAGONISTICNAME FROM AM_DIAGNOSTIC_CONF");

                  while(rs.next()) {
                        alreadyInsertedDiags.add(rs.getString(1));
                  }
            } catch (Exception ex) {
                  ex.printStackTrace();
            } finally {
                  AMConnectionPool.closeStatement(rs);
            }

            return alreadyInsertedDiags;
      }

      /**
       * Returns the resource name and type joined by the given delimiter, for example name|type
       * when the delimiter is a bar. If there is no matching row or the query fails, the result is
       * an empty string.
       */
      public static String getResourceNameandType(String resourceId, String delimiter) {
            ResultSet rs = null;
            String toreturn = "";

            try {
                  // An id with a suffix after an underscore is cut back to the part before it, so
                  // 1234_5 becomes 1234. An underscore at index 0 is left alone, because indexOf
                  // must be greater than 0.
                  if(resourceId.indexOf("_") > 0) {
                        resourceId = resourceId.substring(0, resourceId.indexOf("_"));
                  }

                  String query = "SELECT RESOURCENAME,TYPE FROM AM_ManagedObject WHERE RESOURCEID=" + AMSecurityUtil.parseLong(resourceId);
                  rs = AMConnectionPool.executeQueryStmt(query);
                  if(rs.next()) {
                        toreturn = rs.getString(1) + delimiter + rs.getString(2);
                  }
            } catch (Exception ex) {
                  ex.printStackTrace();
            } finally {
                  AMConnectionPool.closeStatement(rs);
            }

            return toreturn;
      }

      /**
       * Finds the parent of an end-user monitoring child through AM_EUM_PARENTCHILD_MAPPING and
       * returns the requested columns of that parent row by name. A null or empty columnNames
       * falls back to RESOURCEID alone. The names are written into the SELECT text as given, so
       * each must be a real column of the joined tables or the query fails and an empty map is
       * returned.
       */
      public static HashMap<String, String> getEumParentDetails(String eumChildMonitorId, String[] columnNames) {
            ResultSet rs = null;
            HashMap<String, String> eumParentMonDetails = new HashMap<>();

            try {
                  if(columnNames == null || columnNames.length == 0) {
                        columnNames = new String[]{"RESOURCEID"};
                  }

                  StringBuilder queryBuilder = new StringBuilder();
                  queryBuilder.append("SELECT").append(" ");
                  // "[A, B, C]" -> "A,B,C"
                  String columns = Arrays.asList(columnNames).toString();
                  columns = columns.substring(1, columns.length() - 1).replaceAll(", ", ",");
                  queryBuilder.append(columns).append(" ");
                  queryBuilder.append("FROM").append(" ").append("AM_ManagedObject,AM_EUM_PARENTCHILD_MAPPING WHERE PARENTID=RESOURCEID AND CHILDID=").append(AMSecurityUtil.parseLong(eumChildMonitorId));
                  rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
                  // Only the first parent row is read. The map keys are the column names exactly
                  // as passed, so callers read values back with the same spelling they asked for.
                  if(rs.next()) {
                        for(int i = 0; i < columnNames.length; ++i) {
                              eumParentMonDetails.put(columnNames[i], rs.getString(columnNames[i]));
                        }
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  AMConnectionPool.closeStatement(rs);
            }

            return eumParentMonDetails;
      }

      /**
       * Turns a script result into newline-separated key=value lines. When script_availability is
       * exactly 0, only the availability and response time are written. Any other value, including
       * a missing one, is written as availability 1 with script_code=error, plus the message and
       * message arguments when present. The response time comes from responseTime, or from
       * script_responsetime when the first is missing or blank.
       */
      public static String getResultAsStringForAvailability(Properties result) {
            StringBuilder toreturn = new StringBuilder();

            try {
                  String testResult = result.getProperty("script_availability");
                  String responseTime = result.getProperty("responseTime");
                  if(responseTime == null || responseTime.trim().length() == 0) {
                        responseTime = result.getProperty("script_responsetime");
                  }

                  if(testResult != null && testResult.equals("0")) {
                        toreturn.append("script_availability=0\n");
                        // In this branch a missing response time is appended through
                        // StringBuilder, which writes the text null, whereas the other branch
                        // writes -1.
                        toreturn.append("script_responsetime=").append(responseTime).append("\n");
                  } else {
                        toreturn.append("script_availability=1\n");
                        if(responseTime != null) {
                              toreturn.append("script_responsetime=").append(responseTime).append("\n");
                        } else {
                              // -1 is written when neither response-time property is present.
                              toreturn.append("script_responsetime=-1\n");
                        }

                        toreturn.append("script_code=error\n");
                        if(result.getProperty("script_message") != null) {
                              toreturn.append("script_message=").append(result.getProperty("script_message")).append("\n");
                        }

                        if(result.getProperty("script_message_args") != null) {
                              toreturn.append("script_message_args=").append(result.getProperty("script_message_args")).append("\n");
                        }
                  }
            } catch (Exception ex) {
                  ex.printStackTrace();
            }

            return toreturn.toString();
      }

      /**
       * Writes the flag only when it differs from the stored boolean, so a repeated call with the
       * same value does no database or sync work. On the admin server the change is also queued
       * through MASSyncUtil with target all, as a POST to the globalconfig update path. The two
       * trailing numbers are passed through as given. A failure during the update or the queuing
       * is printed and not rethrown.
       */
      public static void enableorDisableGlobalConfigSetting(String key, boolean value) {
            boolean prevConfig = DBUtil.getGlobalConfigValueasBoolean(key);
            if(prevConfig != value) {
                  try {
                        DBUtil.updateGlobalConfigValue(key, String.valueOf(value));
                        if(EnterpriseUtil.isAdminServer()) {
                              HashMap<String, String> params = new HashMap<>();
                              params.put("key", key);
                              params.put("value", String.valueOf(value));
                              params.put("apicallfrom", "admin");
                              MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2);
                              StartUtil.printStr("key " + key + " is updated with " + value);
                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }

            }
      }

      /**
       * Stores the choice in the HTTP session first, then applies it through changeLanguageThread.
       * If the later step fails, the error is printed but the session attribute stays set.
       */
      public static void changeLanguage(HttpServletRequest request, String selectedlanguage) {
            HttpSession session = request.getSession();
            session.setAttribute("selectedlanguage", selectedlanguage);

            try {
                  changeLanguageThread(request.getRemoteUser(), selectedlanguage);
            } catch (Exception exe) {
                  exe.printStackTrace();
            }

      }

      /**
       * Updates three places that must agree: the per-user language map in Constants, the
       * thread-local language for the current thread, and the resource bundle loaded for that
       * locale. Later requests by the user read the map; the current thread reads the
       * thread-local.
       */
      public static void changeLanguageThread(String user, String selectedlanguage) {
            Constants.userLanguage.put(user, selectedlanguage);
            MyThreadLocal.setUserLanguage(selectedlanguage);
            AdventNetResourceBundle.getInstance().loadBundleForLocale(selectedlanguage);
      }

      /**
       * Same as the two-argument form, but takes the language already stored for the user and
       * leaves the per-user map untouched, for example when a new thread starts serving a known
       * user.
       */
      public static void changeLanguageThread(String user) {
            String language = UserUtil.getUserLanguage(user);
            MyThreadLocal.setUserLanguage(language);
            AdventNetResourceBundle.getInstance().loadBundleForLocale(language);
      }

      /**
       * Makes one language the default for everyone. It sets the locale system property, the
       * NmsUtil language and country, and the bundle's system locale, then rewrites every user's
       * map entry and state file, then writes the server language and country into
       * conf/AMServer.properties. selectedlanguage must look like ll_CC: en_US gives language en
       * and country US, and a shorter value throws from substring.
       */
      public static void changeAllUserLanguage(HttpServletRequest request, String selectedlanguage) {
            HttpSession session = request.getSession();
            ServletContext context = session.getServletContext();
            List<String> userList = UserUtil.getAllUsers();
            String stateFile = new String();
            String path = new String();
            String amHome = System.getProperty("webnms.rootdir");
            String confFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
            FileInputStream in = null;
            FileOutputStream out = null;
            System.setProperty("locale", selectedlanguage);
            NmsUtil.language = selectedlanguage.substring(0, 2);
            NmsUtil.country = selectedlanguage.substring(3);
            AdventNetResourceBundle.setSystemLocale(selectedlanguage);

            for(int i = 0; i < userList.size(); ++i) {
                  Constants.userLanguage.put(userList.get(i), selectedlanguage);

                  try {
                        // The state file name comes from the webClientStateFile servlet context
                        // init parameter, and it is the same name for every user.
                        stateFile = context.getInitParameter("webClientStateFile");
                        // The user's folder is resolved under the users folder and created when
                        // missing, so the state file can be created inside it on first use.
                        File userDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USERS_FOLDER, userList.get(i));
                        if(!userDir.exists()) {
                              userDir.mkdirs();
                        }

                        path = userDir + File.separator + stateFile;
                        File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USERS_FOLDER, path, true);
                        if(!f.exists()) {
                              f.createNewFile();
                        }

                        in = new FileInputStream(f);
                        Properties props = new Properties();
                        props.load(in);
                        // The file was loaded through the input stream before this output stream
                        // opens, because FileOutputStream truncates the file. The existing
                        // properties are therefore kept, and only selectedlanguage is added or
                        // replaced.
                        out = new FileOutputStream(f);
                        props.setProperty("selectedlanguage", selectedlanguage);
                        props.store(out, null);
                  } catch (Exception e) {
                        e.printStackTrace();
                  } finally {
                        try {
                              in.close();
                              out.close();
                        } catch (IOException e1) {
                              e1.printStackTrace();
                        }

                  }
            }

            try {
                  in = new FileInputStream(new File(confFilePath));
                  Properties serverProps = new Properties();
                  serverProps.load(in);
                  in.close();
                  // As with the user files, the server properties are loaded and the input closed
                  // before the file is reopened for writing. substring(3, 5) takes exactly two
                  // country characters, so en_US_x still stores US.
                  out = new FileOutputStream(new File(confFilePath));
                  serverProps.setProperty("am.server.language", selectedlanguage.substring(0, 2));
                  serverProps.setProperty("am.server.country", selectedlanguage.substring(3, 5));
                  serverProps.store(out, null);
                  out.close();
            } catch (Exception exe) {
                  try {
                        in.close();
                        out.close();
                  } catch (IOException e) {
                        e.printStackTrace();
                  }
            }

      }

      /**
       * Produces a random hex digest. A fresh AES key from SecureRandom is fed into the digest,
       * then a second fresh key is digested on top, so every call gives a different value. The
       * length follows the algorithm at two hex characters per byte, for example 64 characters for
       * SHA-256. If the algorithm is unknown, the initial string value is returned instead.
       */
      public static String generateHash(String algorithm) {
            String hashedVal = "appmanager";

            try {
                  KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                  keyGenerator.init(new SecureRandom());
                  MessageDigest md = MessageDigest.getInstance(algorithm);
                  md.update(keyGenerator.generateKey().getEncoded());
                  byte[] hashInBytes = md.digest(keyGenerator.generateKey().getEncoded());
                  StringBuilder sb = new StringBuilder();

                  for(byte b : hashInBytes) {
                        // The %02x format keeps a leading zero, so byte 0x0a becomes 0a rather
                        // than a, and every byte takes exactly two characters.
                        sb.append(String.format("%02x", Byte.valueOf(b)));
                  }

                  hashedVal = sb.toString();
            } catch (Exception e) {
                  e.printStackTrace();
                  AMLog.debug("Error while generating hash due to " + e.getMessage());
            }

            return hashedVal;
      }

      /**
       * Decides whether the default admin account's password has been changed. When
       * am.aws.appmanager.isEC2 is set, the check counts the password history rows for user id 1.
       * Otherwise it tries to log in with the default username and password, and a failed login
       * counts as changed. Any exception returns false.
       */
      public static boolean isPasswordUpdatedforTrialUser() {
            ResultSet rs = null;

            try {
                  if(DBUtil.getGlobalConfigValueasBoolean("am.aws.appmanager.isEC2")) {
                        rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(USERID) FROM AM_UserPasswordHistory WHERE USERID=1");
                        if(rs.next()) {
                              int historyCount = rs.getInt(1);
                              // A history count of 1 gives false and 2 or more gives true. No row
                              // at all falls through to the false below.
                              return historyCount > 1;
                        }

                        return false;
                  }

                  return !UserCreationUtil.authenticateUserPassword("admin", "admin");
            } catch (Exception e) {
                  AMLog.debug("AppManagerUtil :: isPasswordUpdatedforTrialUser() :: Exception occured while checking password history for default user account. Error Message: " + e.getMessage());
                  e.printStackTrace();
                  return false;
            } finally {
                  AMConnectionPool.closeResultSet(rs);
            }
      }

      /**
       * Compares the whole days elapsed since servicepack11600.installtime, stored in milliseconds
       * since the epoch, with noOfDays. A missing, empty or non-numeric value returns false. For
       * example, an install 10.5 days ago truncates to 10, so noOfDays 10 returns true and 11
       * returns false.
       */
      public static boolean isDaysCrossedFromInstallation(int noOfDays) {
            ResultSet rs = null;

            try {
                  String value = DBUtil.getGlobalConfigValue("servicepack11600.installtime");
                  if(StringUtils.isEmpty(value)) {
                        return false;
                  }

                  long installedTime = Long.parseLong(value);
                  long currentTime = System.currentTimeMillis();
                  int noOfDaysFromInstallation = (int)TimeUnit.MILLISECONDS.toDays(currentTime - installedTime);
                  AMLog.info("SessionFilter::isDaysCrossedFromInstallation -> InstallationTime : " + installedTime + " CurrentTime : " + currentTime + " NoOfDaysFromInstallation : " + noOfDaysFromInstallation);
                  return noOfDaysFromInstallation >= noOfDays;
            } catch (Exception e) {
                  e.printStackTrace();
                  AMLog.debug("SessionFilter::isDaysCrossedFromInstallation -> Something went wrong " + e.getMessage());
                  return false;
            } finally {
                  AMConnectionPool.closeResultSet(rs);
            }
      }

      /**
       * Builds the comma-separated child-service summary for a cloud parent type.
       * childServiceDetails must be a list of string lists, with the child type at index 0, the
       * count at 2 and the parent type at 6. Each entry's HTML lands at its type's position in the
       * list from getChildMonitorListInOrder, so the output follows that order, not the input
       * order. A null argument or an unknown parent type returns an empty string.
       */
      public static String getViewForChildServices(Object childServiceDetails, String selectedNetwork, String parentMonitorType) {
            if(childServiceDetails != null && parentMonitorType != null) {
                  List<String> childmonitorTypesInOrder = getChildMonitorListInOrder(parentMonitorType);
                  if(childmonitorTypesInOrder != null) {
                        // There is one slot per known child type, indexed the same way as
                        // childmonitorTypesInOrder.
                        String[] resourceTypesInOrder = new String[childmonitorTypesInOrder.size()];

                        for(ArrayList<String> child : (ArrayList<ArrayList<String>>)childServiceDetails) {
                              try {
                                    StringBuilder childHtml = new StringBuilder();
                                    // A null count is treated as 0, which also leaves the entry
                                    // without a link.
                                    String count = child.get(2) != null?child.get(2):"0";
                                    String childMonitorType = child.get(0);
                                    String parentType = child.get(6);
                                    // A row whose parent type differs still fills its slot, but
                                    // with an empty string. A row with a null child type is not
                                    // placed, because indexOf returns -1 for it.
                                    if(childMonitorType != null && parentMonitorType.equals(parentType)) {
                                          childHtml.append(getChildHyperlinkAndCount(count, selectedNetwork, childMonitorType, parentMonitorType));
                                    }

                                    int indexOfService = childmonitorTypesInOrder.indexOf(childMonitorType);
                                    if(indexOfService >= 0) {
                                          resourceTypesInOrder[indexOfService] = childHtml.toString();
                                    }
                              } catch (Exception e) {
                                    e.printStackTrace();
                              }
                        }

                        return String.join(", ", resourceTypesInOrder);
                  }
            } else {
                  AMLog.debug("CloudApps::Category view::Null value recieved::parentMonitorType=" + parentMonitorType + "::childServiceDetails=" + childServiceDetails + "::selectedNetwork=" + selectedNetwork);
            }

            return "";
      }

      /**
       * Renders one child entry as the display name followed by the count in brackets. The name is
       * wrapped in a link to the resource-type page only when the count is not the string 0. Both
       * the href and the name are HTML-encoded. For example, a count of 3 gives a link followed by
       * the bracketed 3.
       */
      private static String getChildHyperlinkAndCount(String count, String selectedNetwork, String childMonitorType, String parentMonitorType) {
            StringBuilder childHtml = new StringBuilder();

            try {
                  String hrefLink;
                  if(!"0".equals(count)) {
                        hrefLink = "/showresource.do?method=showResourceTypes&direct=true&network=" + childMonitorType + "&detailspage=true";
                        if(selectedNetwork != null) {
                              hrefLink = hrefLink + "&selectedNetwork=" + selectedNetwork;
                        }

                        childHtml.append("<a class=\"ResourceName\" href=\"" + AMSecurityUtil.encodeHTMLAttribute(hrefLink) + "\">");
                  }

                  childHtml.append(AMSecurityUtil.encodeHTML(getDisplayNameForService(parentMonitorType, childMonitorType)));
                  if(!"0".equals(count)) {
                        childHtml.append("</a>");
                  }

                  childHtml.append(" [" + AMSecurityUtil.parseLong(count, false) + "]");
            } catch (Exception e) {
                  e.printStackTrace();
            }

            return childHtml.toString();
      }

      /**
       * Maps each supported parent type to a copy of its category-view order map's key set. The
       * copy follows that map's key iteration order, which sets the display order. Any other
       * parent type returns null, and getViewForChildServices then returns an empty string.
       */
      private static List<String> getChildMonitorListInOrder(String parentMonitorType) {
            try {
                  if("Amazon".equals(parentMonitorType)) {
                        return new ArrayList<>(Constants.AMAZON_CATEGORYVIEW_ORDER.keySet());
                  } else if("OracleCloud".equals(parentMonitorType)) {
                        return new ArrayList<>(Constants.OCI_CATEGORYVIEW_ORDER.keySet());
                  } else if("MicrosoftAzure".equals(parentMonitorType)) {
                        return new ArrayList<>(Constants.AZURE_CATEGORYVIEW_ORDER.keySet());
                  } else if("GoogleCloudPlatform".equals(parentMonitorType)) {
                        return new ArrayList<>(Constants.GCP_CATEGORYVIEW_ORDER.keySet());
                  } else if("Office365".equals(parentMonitorType)) {
                        return new ArrayList<>(Constants.O365_CATEGORYVIEW_ORDER.keySet());
                  } else if("AlibabaCloud".equals(parentMonitorType)) {
                        return new ArrayList<>(Constants.ALIBABACLOUD_CATEGORYVIEW_ORDER.keySet());
                  } else {
                        return "HuaweiCloud".equals(parentMonitorType)?new ArrayList<>(Constants.HUAWEICLOUD_CATEGORYVIEW_ORDER.keySet()):null;
                  }
            } catch (Exception e) {
                  e.printStackTrace();
                  return null;
            }
      }

      /**
       * Looks up the child type in the same per-parent map and resolves the stored value through
       * FormatUtil.getString. When no display name comes back, the raw child type is shown
       * instead.
       */
      private static String getDisplayNameForService(String parentMonitorType, String childMonitorType) {
            String displayName = null;
            if("Amazon".equals(parentMonitorType)) {
                  displayName = FormatUtil.getString(Constants.AMAZON_CATEGORYVIEW_ORDER.get(childMonitorType));
            } else if("OracleCloud".equals(parentMonitorType)) {
                  displayName = FormatUtil.getString(Constants.OCI_CATEGORYVIEW_ORDER.get(childMonitorType));
            } else if("MicrosoftAzure".equals(parentMonitorType)) {
                  displayName = FormatUtil.getString(Constants.AZURE_CATEGORYVIEW_ORDER.get(childMonitorType));
            } else if("GoogleCloudPlatform".equals(parentMonitorType)) {
                  displayName = FormatUtil.getString(Constants.GCP_CATEGORYVIEW_ORDER.get(childMonitorType));
            } else if("Office365".equals(parentMonitorType)) {
                  displayName = FormatUtil.getString(Constants.O365_CATEGORYVIEW_ORDER.get(childMonitorType));
            } else if("AlibabaCloud".equals(parentMonitorType)) {
                  displayName = FormatUtil.getString(Constants.ALIBABACLOUD_CATEGORYVIEW_ORDER.get(childMonitorType));
            } else if("HuaweiCloud".equals(parentMonitorType)) {
                  displayName = FormatUtil.getString(Constants.HUAWEICLOUD_CATEGORYVIEW_ORDER.get(childMonitorType));
            }

            return displayName != null?displayName:childMonitorType;
      }

      /**
       * A case-insensitive check for windows anywhere in os.name. Using the ENGLISH locale keeps
       * lower-casing independent of the JVM default locale.
       */
      public static boolean isWindows() {
            return System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") != -1;
      }

      /**
       * A URL passes only if it both parses and converts to a URI. The second step rejects strings
       * the URL constructor accepts but URI syntax forbids, such as ones containing a space.
       */
      public static boolean isValidURL(String urladdress) {
            try {
                  URL url = new URL(urladdress);
                  url.toURI();
                  return true;
            } catch (MalformedURLException | URISyntaxException e) {
                  AMLog.debug("AppManagerUtil : Invalid URL Address");
                  return false;
            }
      }

      /**
       * Only JSON objects pass. A JSON array such as [1] fails, because JSONObject requires the
       * text to start with an opening brace.
       */
      public static boolean isValidJSON(String data) {
            try {
                  new JSONObject(data);
                  return true;
            } catch (JSONException e) {
                  e.printStackTrace();
                  AMLog.debug("AppManagerUtil : Invalid json object" + e.getMessage());
                  return false;
            }
      }

      /**
       * Reads product.build.number from ../conf/About.properties, relative to the working
       * directory, on the first call and caches the result. If loading fails the field stays null,
       * so the next call tries again.
       */
      public static String getAPMBuildNumber() {
            try {
                  if(currentAPMBuildNumber == null) {
                        Properties aboutProps = new Properties();
                        aboutProps = new Properties();
                        aboutProps.load(new FileInputStream(".." + File.separator + "conf" + File.separator + "About.properties"));
                        currentAPMBuildNumber = AMSecurityUtil.parseLongtoStr(aboutProps.getProperty("product.build.number"));
                  }
            } catch (Exception ex) {
                  StartUtil.printStr("AppManagerUtil :: getAPMBuildNumber() :: Exception occurred while fetching APM Build Number. Error Message: " + ex.getMessage());
                  ex.printStackTrace();
            }

            return currentAPMBuildNumber;
      }

      /**
       * Works the same way, but resolves About.properties under the webnms.rootdir system property
       * when that is set. It shares the cache with getAPMBuildNumber, so a value already cached by
       * either method is returned without reading any file.
       */
      public static String getAPMBuildNumberForOEM() {
            try {
                  if(currentAPMBuildNumber == null) {
                        Properties aboutProps = new Properties();
                        aboutProps = new Properties();
                        if(System.getProperty("webnms.rootdir") != null) {
                              aboutProps.load(new FileInputStream(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "About.properties"));
                        } else {
                              aboutProps.load(new FileInputStream(".." + File.separator + "conf" + File.separator + "About.properties"));
                        }

                        currentAPMBuildNumber = AMSecurityUtil.parseLongtoStr(aboutProps.getProperty("product.build.number"));
                  }
            } catch (Exception ex) {
                  StartUtil.printStr("AppManagerUtil :: getAPMBuildNumberForOEM() :: Exception occurred while fetching APM Build Number. Error Message: " + ex.getMessage());
                  ex.printStackTrace();
            }

            return currentAPMBuildNumber;
      }

      /**
       * Uses the JVM default locale's country, displayed in English, for example United States for
       * en_US. A locale without a country gives an empty string, which matches no entry in
       * directCountriesForSupport.
       */
      public static String getAPMInstallationCountry() {
            try {
                  return Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
            } catch (Exception ex) {
                  AMLog.logLicenseRegisterErr("AppManagerUtil :: getAPMInstallationCountry() :: Exception occured while getting APM Installation Country Name. Error Message: " + ex.getMessage());
                  ex.printStackTrace();
                  return null;
            }
      }

      /**
       * Convenience form that passes percentage 0, which only the monitor-limit and log-usage
       * bodies use.
       */
      public static void sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE module, Boolean includeSupportEMail) {
            sendLicenseExpiryNotificationEmail(module, includeSupportEMail, 0L);
      }

      /**
       * Sends one HTML notification mail for the given module. Mail goes out only on an admin or
       * professional edition server that has a mail server configured. The recipient comes from
       * getToEMailAddressForLicenseExpiry, falling back to the configured sender address, and the
       * sender address is always copied. Product support is added to the copy list under the
       * conditions in the comment below.
       */
      public static void sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE module, Boolean includeSupportEMail, long percentage) {
            try {
                  if((!EnterpriseUtil.isAdminServer() && !EnterpriseUtil.isProfEdition()) || !DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured")) {
                        AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Mail server details was not configured so unable to send License expiry notification mail.");
                        return;
                  }

                  String smtpMailId = Constants.EMAIL_ADDRESS;
                  String toMailId = getToEMailAddressForLicenseExpiry();
                  if(!SecurityUtil.isValid(toMailId)) {
                        toMailId = smtpMailId;
                  }

                  StringBuilder ccMailId = new StringBuilder();
                  ccMailId.append(smtpMailId);
                  // product support is copied unless the recipient is internal, which needs its own switch
                  if(includeSupportEMail.booleanValue() && DBUtil.getGlobalConfigValueasBoolean("am.license.expiry.notify.product.support.enabled") && (!toMailId.contains(Constants.internalEmailId.get(0)) && !toMailId.contains(Constants.internalEmailId.get(1)) || DBUtil.getGlobalConfigValueasBoolean("am.license.notify.internal.support.enabled"))) {
                        ccMailId.append(",").append(UserUtil.getSupportMailID());
                  }

                  String mailSubject = "";
                  String mailContent = "";
                  // The three module checks are independent. A module not listed here leaves the
                  // subject and body empty, and the mail is still sent.
                  if(module.equals(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification)) {
                        mailSubject = FormatUtil.getString("am.webclient.license.expiry.notification.mail.subject.text", new String[]{OEMUtil.getOEMString("product.name")});
                        mailContent = getMailContentForLicenseExpiry();
                  }

                  if(module.equals(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Monitor_Limit_Notification)) {
                        mailSubject = FormatUtil.getString("am.webclient.monitor.notification.mail.subject.text", new String[]{OEMUtil.getOEMString("product.name")});
                        mailContent = getMailContentFormonitorLimit(percentage);
                  }

                  if(module.equals(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification)) {
                        mailSubject = FormatUtil.getString("am.webclient.applog.notification.mail.subject.text", new String[]{OEMUtil.getOEMString("product.name")});
                        mailContent = getMailContentForApplogUsage(percentage);
                  }

                  SmtpEMailer mailer = null;
                  mailer = new SmtpEMailer(smtpMailId, toMailId, ccMailId.toString(), mailSubject);
                  mailer.setModule("License Expiry / Monitor Limit Notification");
                  mailer.setModuleName(module.toString());
                  mailer.sendMessage("", null, true, mailContent, 0, null);
                  AMLog.logLicenseRegisterInfo("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: License expiry notification mail send to configured Email Id.");
            } catch (Exception e) {
                  AMLog.logLicenseRegisterErr("AppManagerUtil :: sendLicenseExpiryNotificationEmail() :: Exception occured while sending the license expiry notification mail. Error Message: " + e.getMessage());
                  e.printStackTrace();
            }

      }

      /**
       * Builds the monitor-limit mail body. It holds the exceed message with the percentage, a
       * table of permitted and consumed monitors, a per-category table, a heartbeat counting note
       * when such monitors exist, contact details and the opt-out text. The consumed count comes
       * from the bundle count under the element-based plugin license, otherwise from
       * Constants.getNoofMonitors_withoutnatives. On any exception, the text built so far is
       * returned.
       */
      private static String getMailContentFormonitorLimit(long percentage) {
            StringBuilder str = new StringBuilder();

            try {
                  // Constants.getApmUrl is called to fill apmUrlToSendRequest when it is not yet
                  // valid, because the opt-out text embeds that URL.
                  if(!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
                        Constants.getApmUrl();
                  }

                  String productURL = Constants.apmUrlToSendRequest;
                  str.append(FormatUtil.getString("am.webclient.monitor.notification.mail.exceed.body", new String[]{String.valueOf(percentage)}));
                  int totalMonitorCount = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
                  // The cast expects the OPMPLUS_USED_COUNT entry to be an Integer. If the entry
                  // is missing, unboxing throws and the body is cut short at this point.
                  int noOfMonitorsForLicensing = PluginUtil.isOPMPlusElBasedLic()?((Integer)Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())).intValue():Constants.getNoofMonitors_withoutnatives();
                  String htmlForLeftColumn = "<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">";
                  String htmlForRightColumn = "<br></td><td style=\"padding:0; border-top:1px solid #EBEBEB; text-align:center;width:9%;\">:<br></td><td style=\"padding:0 10px;border-top:1px solid #EBEBEB; width:25%;\">";
                  str.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"80%\" style=\"font-weight:bold; border-radius:5px; border:2px solid #858585;margin:40px auto 30px; color:#626262; line-height:25px;\"><tbody>");
                  str.append("<tr style=\"background-color:#424f56;\"><td style=\"padding:0 20px; border-top:1px solid #EBEBEB; border:none; \" colspan=\"3\"><div style=\"color:#FFF; \">").append(FormatUtil.getString("am.webclient.deletemonitor.licensedetails.text")).append("<br></div></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitor.notification.mail.total.monitors")).append(htmlForRightColumn).append(totalMonitorCount).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitor.notification.mail.monitors.consumed")).append(htmlForRightColumn).append(noOfMonitorsForLicensing).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitor.notification.mail.percentage.text")).append(htmlForRightColumn).append("<b style=\"color: red;\">").append(percentage).append("%").append("</b><br></td></tr>");
                  str.append("</tbody></table>");
                  str.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"80%\" style=\"font-weight:bold; border-radius:5px; border:2px solid #858585;margin:40px auto 30px; color:#626262; line-height:25px;\"><tbody>");
                  str.append("<tr style=\"background-color:#424f56;\"><td style=\"padding:0 20px; border-top:1px solid #EBEBEB; border:none; \" colspan=\"3\"><div style=\"color:#FFF; \">").append("Category Split of Monitors Consumed").append("<br></div></td></tr>");
                  HashMap<String, String> list = DBQueryUtil.getListOfMonitorsBasedOnCategory();

                  // Rows follow the map's iteration order. APMInsight appears only with a count
                  // above zero, other known codes appear even at zero, and unknown codes are
                  // skipped.
                  for(String category : list.keySet()) {
                        switch(category) {
                        case "APP":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.appserver")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "APMInsight":
                              if(Integer.parseInt(list.get(category)) > 0) {
                                    str.append(htmlForLeftColumn).append(FormatUtil.getString("apminsight.monitors.topic")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              }
                              break;
                        case "CLD":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "CIF":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "CAM":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.custom")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "DBS":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.dbserver")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "ERP":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.erp")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "EUM":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.eum.add")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "MS":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.mailserver")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "MOM":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.middlewareportal")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "SYS":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.servers")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "SER":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.services")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "VIR":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        case "URL":
                              str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.monitorgroupsecond.category.webservices.title")).append(htmlForRightColumn).append(list.get(category)).append("<br></td></tr>");
                              break;
                        default:
                              break;
                        }
                  }

                  str.append("</tbody></table>");
                  ArrayList<String> resType = new ArrayList<>();
                  resType.add("Heartbeat");
                  // The heartbeat explanation is added only when at least one Heartbeat resource
                  // exists. Its ratio text differs between admin and professional servers.
                  boolean basicMonitorExists = DBUtil.getResIdsOfGivenResTypes(resType).size() > 0;
                  if(basicMonitorExists) {
                        StringBuilder licensingDetails = new StringBuilder();
                        licensingDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.licensing.calculation.txt1")).append(" : </b>");
                        licensingDetails.append(FormatUtil.getString("am.webclient.licensing.hbm.mail.exceed.txt")).append("<br>");
                        licensingDetails.append("<pre style='padding: 15px; background-color: rgb(165, 179, 187) !important; color: rgb(38, 38, 38) !important;'><code>");
                        licensingDetails.append(FormatUtil.getString("am.webclient.licensing.licensed.monitors.txt")).append(" = ").append(FormatUtil.getString("am.webclient.licensing.standard.monitors.txt")).append(" + ");
                        if(EnterpriseUtil.isAdminServer()) {
                              licensingDetails.append(FormatUtil.getString("am.webclient.licensing.sum.hbm.ee.txt", new String[]{HeartbeatMonitorUtil.hbmLicensedMonitorRatio}));
                        } else {
                              licensingDetails.append(FormatUtil.getString("am.webclient.licensing.sum.hbm.pe.txt", new String[]{HeartbeatMonitorUtil.hbmLicensedMonitorRatio}));
                        }

                        licensingDetails.append("</code></pre>");
                        str.append(licensingDetails.toString());
                  }

                  StringBuilder contactDetails = new StringBuilder();
                  String supportMailId = UserUtil.getSupportMailID();
                  String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
                  String contactNumber = OEMUtil.getOEMString("product.tollfree.number");
                  String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
                  contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("Product store").append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
                  // China installations get the IVR options appended after the phone number.
                  if(FormatUtil.isChinaInstallation()) {
                        contactDetails.append(" - ").append(UserUtil.getIVROptions());
                  }

                  contactDetails.append("</li></ul>");
                  str.append(contactDetails.toString());
                  String disbleMessage = FormatUtil.getString("am.webclient.monitor.notification.mail.disable.text", new String[]{productURL, OEMUtil.getOEMString("product.name")});
                  str.append(disbleMessage);
            } catch (Exception ex) {
                  AMLog.logLicenseRegisterInfo("AppManagerUtil :: getMailContentFormonitorLimit() :: Exception occured while getting the mail content. Error Message ::  " + ex.getMessage());
                  ex.printStackTrace();
            }

            return str.toString();
      }

      /**
       * Builds the log-usage mail body: the exceed message, a table with the allowed limit in GB
       * and the percentage, a data-collection notice, contact details and the opt-out text. On an
       * exception, the text built so far is returned.
       */
      private static String getMailContentForApplogUsage(long percentage) {
            StringBuilder str = new StringBuilder();

            try {
                  if(!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
                        Constants.getApmUrl();
                  }

                  String productURL = Constants.apmUrlToSendRequest;
                  str.append(FormatUtil.getString("am.webclient.applog.notification.mail.exceed.body", new String[]{String.valueOf(percentage)}));
                  long totalUsageLimitGB = FreeEditionDetails.getFreeEditionDetails().getApplogsMaxLimitAllowed();
                  String htmlForLeftColumn = "<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">";
                  String htmlForRightColumn = "<br></td><td style=\"padding:0; border-top:1px solid #EBEBEB; text-align:center;width:9%;\">:<br></td><td style=\"padding:0 10px;border-top:1px solid #EBEBEB; width:25%;\">";
                  str.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"80%\" style=\"font-weight:bold; border-radius:5px; border:2px solid #858585;margin:40px auto 30px; color:#626262; line-height:25px;\"><tbody>");
                  str.append("<tr style=\"background-color:#424f56;\"><td style=\"padding:0 20px; border-top:1px solid #EBEBEB; border:none; \" colspan=\"3\"><div style=\"color:#FFF; \">").append(FormatUtil.getString("am.webclient.applog.notification.mail.usage.details")).append("<br></div></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.applog.notification.mail.total.limit")).append(htmlForRightColumn).append(totalUsageLimitGB).append(" GB<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.applog.notification.mail.percentage.text")).append(htmlForRightColumn).append("<b style=\"color: red;\">").append(percentage).append("%").append("</b><br></td></tr>");
                  str.append("</tbody></table>");
                  String dcMsg = "am.webclient.applog.notification.mail.dc.info.msg";
                  // At 100 percent or more the notice switches to the stop message. For example,
                  // 85 gives the info message and 100 gives the stop message.
                  if(percentage >= 100L) {
                        dcMsg = "am.webclient.applog.notification.mail.dc.stop.msg";
                  }

                  str.append(FormatUtil.getString(dcMsg));
                  StringBuilder contactDetails = new StringBuilder();
                  String supportMailId = UserUtil.getSupportMailID();
                  String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
                  String contactNumber = OEMUtil.getOEMString("product.tollfree.number");
                  String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
                  contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("Product store").append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
                  if(FormatUtil.isChinaInstallation()) {
                        contactDetails.append(" - ").append(UserUtil.getIVROptions());
                  }

                  contactDetails.append("</li></ul>");
                  str.append(contactDetails.toString());
                  String disableMessage = FormatUtil.getString("am.webclient.applog.notification.mail.disable.text", new String[]{productURL, OEMUtil.getOEMString("product.name")});
                  str.append(disableMessage);
            } catch (Exception ex) {
                  AMLog.logLicenseRegisterErr("AppManagerUtil :: getMailContentForApplogUsage() :: Exception occured while getting the mail content. Error Message ::  " + ex.getMessage());
                  ex.printStackTrace();
            }

            return str.toString();
      }

      /**
       * Picks the recipient for license mails. The am.license.expiry.mail.address setting names a
       * source: one of the four NOTIFYMAILID names, matched ignoring case, selects the primary
       * contact, secondary contact, super admin or sender address. Any other non-empty value is
       * taken as an email action profile id, and its TOADDRESS is used. If none of these gives a
       * valid address, the first valid of primary, secondary and super admin is used, otherwise
       * the sender address. An exception in the outer block skips that fallback, so the result can
       * be null.
       */
      public static String getToEMailAddressForLicenseExpiry() {
            String toMailId = null;

            try {
                  String smtpMailId = Constants.EMAIL_ADDRESS;
                  String superAdminMailId = Constants.ADMIN_EMAIL_ADDRESS;
                  FreeEditionDetails licenseDetail = FreeEditionDetails.getFreeEditionDetails();
                  boolean isJapanInstallation = FormatUtil.isJapanInstallation();
                  String primaryContactMailId = licenseDetail.getPrimaryContact();
                  String secondaryContactMailId = licenseDetail.getSecondaryContact();
                  // A contact is blanked on Japanese installations, or when the license does not
                  // accept it, so neither the explicit setting nor the fallback can pick it.
                  primaryContactMailId = !isJapanInstallation && SecurityUtil.isValid(primaryContactMailId) && licenseDetail.isValidContactMailId(primaryContactMailId).booleanValue()?primaryContactMailId:"";
                  secondaryContactMailId = !isJapanInstallation && SecurityUtil.isValid(secondaryContactMailId) && licenseDetail.isValidContactMailId(secondaryContactMailId).booleanValue()?secondaryContactMailId:"";
                  String notifyEmailAddress = DBUtil.getGlobalConfigValue("am.license.expiry.mail.address");
                  String smtpMailIdValue = FreeEditionDetails.NOTIFYMAILID.SMTPMailId.toString();
                  String superAdminMailIdValue = FreeEditionDetails.NOTIFYMAILID.SuperAdminMailId.toString();
                  String primaryContactMailIdValue = FreeEditionDetails.NOTIFYMAILID.LicensePrimaryContact.toString();
                  String secondaryContactMailIdValue = FreeEditionDetails.NOTIFYMAILID.LicenseSecondaryContact.toString();
                  if(primaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                        toMailId = primaryContactMailId;
                  } else if(secondaryContactMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                        toMailId = secondaryContactMailId;
                  } else if(superAdminMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                        toMailId = superAdminMailId;
                  } else if(smtpMailIdValue.equalsIgnoreCase(notifyEmailAddress)) {
                        toMailId = smtpMailId;
                  } else if(SecurityUtil.isValid(notifyEmailAddress)) {
                        // any other value is taken as the id of an email action profile
                        try {
                              // A non-numeric value makes Long.valueOf throw. That is logged, and
                              // the fallback chain below still runs.
                              Properties props = ActionProfile.getEMailActionProfile(Long.valueOf(notifyEmailAddress));
                              if(props != null && props.containsKey("TOADDRESS")) {
                                    toMailId = props.getProperty("TOADDRESS", null);
                              }
                        } catch (Exception ex) {
                              AMLog.logLicenseRegisterErr("AppManagerUtil :: getToEMailAddressForLicenseExpiry() :: Unable to resolve email action profile for notifyEmailAddress \'" + notifyEmailAddress + "\'. Error Message: " + ex.getMessage());
                        }
                  }

                  if(!SecurityUtil.isValid(toMailId)) {
                        if(SecurityUtil.isValid(primaryContactMailId)) {
                              toMailId = primaryContactMailId;
                        } else if(SecurityUtil.isValid(secondaryContactMailId)) {
                              toMailId = secondaryContactMailId;
                        } else if(SecurityUtil.isValid(superAdminMailId)) {
                              toMailId = superAdminMailId;
                        } else {
                              toMailId = smtpMailId;
                        }
                  }
            } catch (Exception e) {
                  AMLog.logLicenseRegisterErr("AppManagerUtil :: getToEMailAddressForLicenseExpiry() :: Exception occured while getting To EMail Address for the license expiry notification mail. Error Message: " + e.getMessage());
                  e.printStackTrace();
            }

            return toMailId;
      }

      /**
       * Builds the license expiry mail body, choosing the opening text by license state in this
       * order: perpetual with expired AMS, perpetual, evaluation and expired, evaluation, expired,
       * then expiring in some days or today. The perpetual-only case and every evaluation case
       * return early with just that text, the contact details and the opt-out line. The remaining
       * cases add a license table, any add-on modules, contacts, opt-out text and the consumed
       * monitor count with a per-category split.
       */
      public static String getMailContentForLicenseExpiry() {
            StringBuilder str = new StringBuilder();

            try {
                  if(!SecurityUtil.isValid(Constants.apmUrlToSendRequest)) {
                        Constants.getApmUrl();
                  }

                  String productURL = Constants.apmUrlToSendRequest;
                  StringBuilder contactDetails = new StringBuilder();
                  String supportMailId = UserUtil.getSupportMailID();
                  String salesMailId = OEMUtil.getOEMString("product.sales.mailid");
                  String salesSite = FormatUtil.getStringEn("am.webclient.mail.purchase.link");
                  String contactNumber = OEMUtil.getOEMString("product.tollfree.number");
                  FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
                  fd.isLicenseExpired = null;
                  String userName = fd.getUserName();
                  // An expiry date of never marks a perpetual license. For such a license,
                  // negative AMS expiry days count as expired.
                  Boolean isPerpetualUser = Boolean.valueOf("never".equals(fd.getDateOfLicenseExpiry()));
                  Long amsExpiryDays = fd.getAMSExpiryDate();
                  Boolean isAMSExpired = Boolean.valueOf(amsExpiryDays.longValue() < 0L);
                  Boolean isLicenseExpired = fd.isLicenseExpired();
                  Long licenseExpiryDays = fd.getExpiryDate();
                  String username = fd.getUserName();
                  String userType = fd.getUserType();
                  Boolean isEvalUser = Boolean.valueOf("T".equals(userType) || "F".equals(userType) && ("Evaluation User".equalsIgnoreCase(username) || !"EvaluationUser".equalsIgnoreCase(username)));
                  // The monitor limit counts as exceeded only when the monitor count is known,
                  // meaning not -1, and above the free edition limit. For example, 6 against a
                  // limit of 5 is exceeded and 5 is not.
                  Boolean isMonitorLimitExceeded = Boolean.valueOf(Constants.getNoofMonitors_withoutnatives() != -1 && Constants.getNoofMonitors_withoutnatives() > fd.getFreeEditionMonitorLimit());
                  String applyLicenseURL = FormatUtil.getString("am.webclient.mail.apply.license.url");
                  String compareProductURL = FormatUtil.getString("am.webclient.mail.product.compare.link");
                  contactDetails.append("<br><b>").append(FormatUtil.getString("am.webclient.support.contact.details.heading")).append(" </b><br><ul><li>");
                  // Only evaluation users get the purchase-site line. Every reader gets the sales,
                  // support and phone lines.
                  if(isEvalUser.booleanValue()) {
                        contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.purchase.site.text")).append(" <a href=\"").append(salesSite).append("\" target=\"_top\">").append("Product store").append("</a></li><li>");
                  }

                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.sales.text")).append(" <a href=\"mailto:").append(salesMailId).append("\" target=\"_top\">").append(salesMailId).append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.support.text")).append(" <a href=\"mailto:").append(supportMailId).append("\" target=\"_top\">").append(supportMailId).append("</a></li><li>");
                  contactDetails.append(FormatUtil.getString("am.webclient.support.contact.details.tollfree.text")).append(" <a href=\"tel:").append(contactNumber).append("\" target=\"_top\">").append(contactNumber).append("</a>");
                  if(!FormatUtil.isChinaInstallation()) {
                        contactDetails.append(" - ").append(UserUtil.getIVROptions());
                  }

                  contactDetails.append("</li></ul>");
                  String disbleMessage = FormatUtil.getString("am.webclient.license.expiry.mail.disable.text", new String[]{productURL, OEMUtil.getOEMString("product.name")});
                  // The perpetual case with expired AMS does not return here. It falls through to
                  // the table and the category split like the non-evaluation cases.
                  if(isPerpetualUser.booleanValue() && isAMSExpired.booleanValue()) {
                        str.append(FormatUtil.getString("am.webclient.ams.expired.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                  } else if(isPerpetualUser.booleanValue()) {
                        str.append(FormatUtil.getString("am.webclient.ams.expiry.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), String.valueOf(amsExpiryDays), applyLicenseURL}));
                        str.append(contactDetails.toString());
                        str.append(disbleMessage);
                        return str.toString();
                  } else if(isEvalUser.booleanValue() && isLicenseExpired.booleanValue()) {
                        // An expired evaluation picks the alternate text when the monitor limit is
                        // not exceeded, and the standard text when it is.
                        if(!isMonitorLimitExceeded.booleanValue()) {
                              str.append(FormatUtil.getString("am.webclient.license.trail.expired.mail.content.text.alt", new String[]{productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                              str.append(contactDetails.toString());
                              str.append(disbleMessage);
                              return str.toString();
                        }

                        str.append(FormatUtil.getString("am.webclient.license.trail.expired.mail.content.text", new String[]{productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                        str.append(contactDetails.toString());
                        str.append(disbleMessage);
                        return str.toString();
                  } else if(isEvalUser.booleanValue()) {
                        // Positive days left give the countdown text with the number of days. Zero
                        // or negative days give the expires-today text.
                        if(licenseExpiryDays.longValue() > 0L) {
                              str.append(FormatUtil.getString("am.webclient.license.trail.expiry.notification.mail.content.text", new String[]{productURL, OEMUtil.getOEMString("product.name"), String.valueOf(licenseExpiryDays), applyLicenseURL, compareProductURL}));
                        } else {
                              str.append(FormatUtil.getString("am.webclient.license.trail.expiry.today.notification.mail.content.text", new String[]{productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL, compareProductURL}));
                        }

                        str.append(contactDetails.toString());
                        str.append(disbleMessage);
                        return str.toString();
                  } else if(isLicenseExpired.booleanValue()) {
                        if(!isMonitorLimitExceeded.booleanValue()) {
                              str.append(FormatUtil.getString("am.webclient.license.expired.mail.content.text.alt", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                        } else {
                              str.append(FormatUtil.getString("am.webclient.license.expired.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                        }
                  } else if(licenseExpiryDays.longValue() > 0L) {
                        str.append(FormatUtil.getString("am.webclient.license.expiry.notification.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), String.valueOf(licenseExpiryDays), applyLicenseURL}));
                  } else {
                        str.append(FormatUtil.getString("am.webclient.license.expiry.today.notification.mail.content.text", new String[]{userName, productURL, OEMUtil.getOEMString("product.name"), applyLicenseURL}));
                  }

                  int monitorPermittedCount = fd.getNumberOfMonitorsPermitted();
                  // -1 from the license is shown as unlimited. Any other value is printed as a
                  // number.
                  String monitorCount = monitorPermittedCount == -1?"unlimited":String.valueOf(monitorPermittedCount);
                  int noOfMonitorsForLicensing = PluginUtil.isOPMPlusElBasedLic()?((Integer)Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())).intValue():Constants.getNoofMonitors_withoutnatives();
                  int userPermittedCount = fd.getNumberOfUsersPermitted();
                  String companyName = FreeEditionDetails.getFreeEditionDetails().getCompanyName();
                  String currentBuildnumber = getAPMBuildNumber();
                  String userCount = userPermittedCount == -1?"unlimited":String.valueOf(userPermittedCount);
                  // T maps to the evaluation label, R to the registered label, and anything else
                  // to the free edition label.
                  String userTypeDetail = "T".equals(userType)?FormatUtil.getString("am.webclient.licensetype.evaluation"):("R".equals(userType)?FormatUtil.getString("am.webclient.licensetype.registered"):FormatUtil.getString("am.webclient.licensetype.freeedition"));
                  // For type F the date cell reads License Expired. Perpetual licenses show the
                  // AMS expiry date instead of the license date, and the label is prefixed with
                  // AMS to match.
                  String expiryDate = "F".equals(userType)?"License Expired":(isPerpetualUser.booleanValue()?fd.getDateOfAMSExpiry():fd.getDateOfLicenseExpiry());
                  String expiryDateContent = isPerpetualUser.booleanValue()?"AMS " + FormatUtil.getString("am.webclient.sslcert.expirydate"):FormatUtil.getString("am.webclient.sslcert.expirydate");
                  String htmlForLeftColumn = "<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">";
                  String htmlForRightColumn = "<br></td><td style=\"padding:0; border-top:1px solid #EBEBEB; text-align:center;width:9%;\">:<br></td><td style=\"padding:0 10px;border-top:1px solid #EBEBEB; width:25%;\">";
                  str.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"80%\" style=\"font-weight:bold; border-radius:5px; border:2px solid #858585;margin:40px auto 30px; color:#626262; line-height:25px;\"><tbody>");
                  str.append("<tr style=\"background-color:#424f56;\"><td style=\"padding:0 20px; border-top:1px solid #EBEBEB; border:none; \" colspan=\"3\"><div style=\"color:#FFF; \">").append(FormatUtil.getString("am.webclient.deletemonitor.licensedetails.text")).append("<br></div></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.supporttab.registercomapany.text")).append(htmlForRightColumn).append(companyName).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.support.licensetype.heading")).append(htmlForRightColumn).append(userTypeDetail).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("it360.support.license.details.productVersion")).append(htmlForRightColumn).append(currentBuildnumber).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.support.supporttype.heading")).append(htmlForRightColumn).append(fd.getSupportType()).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(expiryDateContent).append(htmlForRightColumn).append(expiryDate).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.licenseinfo.licensed")).append("&nbsp;: ").append(FormatUtil.getString("am.webclient.support.systeminformation.monitorcount")).append(htmlForRightColumn).append(monitorCount).append("<br></td></tr>");
                  str.append(htmlForLeftColumn).append(FormatUtil.getString("am.webclient.licenseinfo.licensed")).append("&nbsp;: ").append(FormatUtil.getString("am.webclient.oracle.numberofusers")).append(htmlForRightColumn).append(userCount).append("<br></td></tr>");
                  str.append("</tbody></table>");
                  List<String> addonEnabledModule = fd.getAddonEnabledModules();
                  // The add-on table is emitted only when at least one module is enabled, with one
                  // row per module name in list order.
                  if(!addonEnabledModule.isEmpty()) {
                        str.append("<table cellpadding=\"0\" cellspacing=\"0\" align=\"center\" width=\"50%\" style=\"font-weight:bold; border-radius:5px;border:2px solid #858585;margin:40px auto 30px;color:#626262;line-height:25px;\"><tbody>");
                        str.append("<tr style=\"background-color : #424f56;\"><td style=\"padding:0 20px;border-top:1px solid #EBEBEB; border:none;\"colspan=\"3\"><div style=\"color:#FFF;\">").append(FormatUtil.getString("am.webclient.support.addon.purchased.heading")).append("<br></div></td></tr>");

                        for(String moduleName : addonEnabledModule) {
                              str.append("<tr> <td style=\"padding:0 20px;border-top:1px solid #EBEBEB;width:66%;\">").append(moduleName).append("<br></td></tr>");
                        }

                        str.append("</tbody></table>");
                  }

                  str.append(contactDetails.toString());
                  str.append(disbleMessage);
                  str.append("<br>").append(FormatUtil.getString("am.webclient.license.expiry.monitor.consumed", new String[]{String.valueOf(noOfMonitorsForLicensing)}));
                  HashMap<String, String> categorySplitList = DBQueryUtil.getListOfMonitorsBasedOnCategory();
                  if(categorySplitList != null && !categorySplitList.isEmpty()) {
                        StringBuilder categorySplit = new StringBuilder();

                        for(String category : categorySplitList.keySet()) {
                              String count = categorySplitList.get(category);
                              // Only categories with a count above zero and a known code are
                              // listed. They are joined as name: count pairs separated by commas,
                              // in brackets after the consumed count. For example, APP 3 and DBS 2
                              // give the app-server label with 3 and the database label with 2. A
                              // non-numeric count throws and the rest of the body is dropped.
                              if(Integer.parseInt(count) > 0) {
                                    String categoryName = null;
                                    switch(category) {
                                    case "APP":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.appserver");
                                          break;
                                    case "APMInsight":
                                          categoryName = FormatUtil.getString("apminsight.monitors.topic");
                                          break;
                                    case "CLD":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.cloudapps");
                                          break;
                                    case "CIF":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.convergedinfrastructure");
                                          break;
                                    case "CAM":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.custom");
                                          break;
                                    case "DBS":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.dbserver");
                                          break;
                                    case "ERP":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.erp");
                                          break;
                                    case "EUM":
                                          categoryName = FormatUtil.getString("am.webclient.eum.add");
                                          break;
                                    case "MS":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.mailserver");
                                          break;
                                    case "MOM":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.middlewareportal");
                                          break;
                                    case "SYS":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.servers");
                                          break;
                                    case "SER":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.services");
                                          break;
                                    case "VIR":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.virtualserver");
                                          break;
                                    case "URL":
                                          categoryName = FormatUtil.getString("am.webclient.monitorgroupsecond.category.webservices.title");
                                          break;
                                    default:
                                          break;
                                    }

                                    if(categoryName != null) {
                                          if(categorySplit.length() > 0) {
                                                categorySplit.append(", ");
                                          }

                                          categorySplit.append(categoryName).append(": ").append(count);
                                    }
                              }
                        }

                        if(categorySplit.length() > 0) {
                              str.append(" [").append(categorySplit).append("]");
                        }
                  }
            } catch (Exception ex) {
                  AMLog.logLicenseRegisterErr("AppManagerUtil :: getMailContentForLicenseExpiry() :: Exception occured while getting the mail content for license expiry notification mail. Error Message: " + ex.getMessage());
                  ex.printStackTrace();
            }

            return str.toString();
      }

      /**
       * Convenience form that does not force a repeat notification.
       */
      public static void sendMonitorLimitRelatedNotifications(Properties monitorLimitReachedStatus, Properties monitorLimitExceededStatus) {
            sendMonitorLimitRelatedNotifications(monitorLimitReachedStatus, monitorLimitExceededStatus, false);
      }

      /**
       * Raises one in-app notification to the admin and enterprise admin roles when the monitor
       * limit is reached or exceeded. Each state has a global config key that records a
       * notification was sent, and while that key exists the notification is not repeated unless
       * forceNotify is set. Entering one state deletes the other state's key, and being in neither
       * state deletes both, so a later crossing notifies again.
       */
      public static void sendMonitorLimitRelatedNotifications(Properties monitorLimitReachedStatus, Properties monitorLimitExceededStatus, boolean forceNotify) {
            try {
                  Boolean notificationStatus = Boolean.valueOf(false);
                  // hasReachedLimit is read through String.valueOf, so a missing entry becomes the
                  // text null and parses as false.
                  Boolean isMonitorLimitReached = Boolean.valueOf(String.valueOf(monitorLimitReachedStatus.get("hasReachedLimit")));
                  Boolean isMonitorLimitExceeded = Boolean.valueOf(String.valueOf(monitorLimitExceededStatus.get("hasReachedLimit")));
                  String keyForMonitorLimitReachedNotification = "am.inapp.notification.monitor.limit.reached";
                  String keyForMonitorLimitExceededNotification = "am.inapp.notification.monitor.limit.exceeded";
                  if(isMonitorLimitReached.booleanValue() || isMonitorLimitExceeded.booleanValue()) {
                        String title = null;
                        String content = null;
                        String url = null;
                        String imagePath = null;
                        InAppNotificationCode notificationCode = null;
                        String notificationKey = null;
                        List<String> userRoles = new ArrayList<>();
                        // Exceeded takes priority over reached when both flags are true.
                        if(isMonitorLimitExceeded.booleanValue()) {
                              title = FormatUtil.getString("am.webclient.inapp.notification.monitor.exceeded.title");
                              // The exceeded content is passed as a resource key. The reached
                              // content below is already resolved text, with the percentile, the
                              // current count and the limit filled in.
                              content = "am.webclient.inapp.notification.monitor.exceeded.content";
                              url = FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url");
                              imagePath = "/images/console_cricitical.gif";
                              notificationKey = keyForMonitorLimitExceededNotification;
                              // Removing the reached key here means that if the count later drops
                              // back into the reached band, that notification fires again.
                              DBUtil.deleteGlobalConfigValue(keyForMonitorLimitReachedNotification);
                        } else if(isMonitorLimitReached.booleanValue()) {
                              title = FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.title", new String[]{String.valueOf(monitorLimitReachedStatus.get("limitPercentile"))});
                              content = FormatUtil.getString("am.webclient.inapp.notification.monitor.limit.content", new String[]{String.valueOf(monitorLimitReachedStatus.get("limitPercentile")), String.valueOf(monitorLimitReachedStatus.get("existingMonitorCount")), String.valueOf(monitorLimitReachedStatus.get("monLimitForCurrentLicense"))});
                              url = FormatUtil.getString("am.webclient.inapp.notification.monitor.view.url");
                              imagePath = "/images/console_warning.gif";
                              notificationKey = keyForMonitorLimitReachedNotification;
                              DBUtil.deleteGlobalConfigValue(keyForMonitorLimitExceededNotification);
                        }

                        // notify once per state unless forced
                        if(!DBUtil.hasGlobalConfigValue(notificationKey) || forceNotify) {
                              // The stored value is the notifyAPM result as text. Only the key's
                              // presence blocks repeats, so a stored false also suppresses the
                              // next attempt unless it is forced.
                              userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
                              userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
                              notificationCode = InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION;
                              InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
                              monitorLimitNotification.setTitle(title);
                              monitorLimitNotification.setContent(content);
                              monitorLimitNotification.setUrl(url);
                              monitorLimitNotification.setImagePath(imagePath);
                              notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL, monitorLimitNotification, userRoles, 0L);
                              DBUtil.insertOrUpdateGlobalConfigValue(notificationKey, String.valueOf(notificationStatus));
                        }
                  } else {
                        // Falling below both thresholds clears both keys, so both notifications
                        // can fire again on the next crossing.
                        DBUtil.deleteGlobalConfigValue(keyForMonitorLimitReachedNotification);
                        DBUtil.deleteGlobalConfigValue(keyForMonitorLimitExceededNotification);
                  }
            } catch (Exception exception) {
                  AMLog.debug("AppManagerUtil :: sendMonitorLimitRelatedNotifications() :: Error while sending License related InApp Notifications :: Error message - " + exception.getMessage());
                  exception.printStackTrace();
            }

      }

      /**
       * Decides EBS eligibility, and only registered users on the plugin build can qualify. A
       * stored am.license.support.ebs value wins whenever it is present. Otherwise the answer is
       * computed and not stored: element-based licenses need a direct support country and at least
       * 500 used elements. Other licenses need a direct country and at most 2500 permitted
       * monitors, and a Premium support type qualifies on its own. Any exception returns false.
       */
      public static boolean isEBSCustomer() {
            boolean isEBSCustomer = false;
            FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();

            try {
                  if(!PluginUtil.isPlugin() || !FreeEditionDetails.getFreeEditionDetails().getUserType().equals("R")) {
                        return isEBSCustomer;
                  }

                  if(!DBUtil.hasGlobalConfigValue("am.license.support.ebs")) {
                        // The country is matched through getAPMInstallationCountry, which is the
                        // default locale's country name in English.
                        boolean isDirectCountry = directCountriesForSupport.contains(getAPMInstallationCountry());
                        if(PluginUtil.isOPMPlusElBasedLic() && isDirectCountry && PluginUtil.getSAMBundleCountFromOPM().get("UsedElementsCount") != null && ((Integer)PluginUtil.getSAMBundleCountFromOPM().get("UsedElementsCount")).intValue() >= 500L) {
                              isEBSCustomer = true;
                              return isEBSCustomer;
                        }

                        // The Premium test is ORed with the whole country-and-limit condition, so
                        // a Premium license qualifies here regardless of country or monitor count.
                        if(!PluginUtil.isOPMPlusElBasedLic() && isDirectCountry && getNumberOfMonitorsPermitted(fd) <= 2500L || FreeEditionDetails.SUPPORTTYPE.Premium.name().equals(fd.getSupportType())) {
                              isEBSCustomer = true;
                        }

                        return isEBSCustomer;
                  }

                  return DBUtil.getGlobalConfigValueasBoolean("am.license.support.ebs");
            } catch (Exception exp) {
                  AMLog.debug("AppManagerUtil :: isEBSCustomer() :: Error in fetching : " + exp.getMessage());
                  exp.printStackTrace();
                  return isEBSCustomer;
            }
      }

      /**
       * Returns 0 when reading the permitted monitor count throws; the error is logged at debug
       * level.
       */
      private static int getNumberOfMonitorsPermitted(FreeEditionDetails fd) {
            int monitorsCount = 0;

            try {
                  monitorsCount = fd.getNumberOfMonitorsPermitted();
            } catch (Exception exp) {
                  AMLog.debug("AppManagerUtil :: Error fetching Monitors count from license due to this error: " + exp.getMessage());
            }

            return monitorsCount;
      }

      /**
       * Performs one HTTP request and returns a map with ResponseCode and ResponseText. Both
       * timeouts are set from timeoutInSecs, so 10 gives 10000 ms each. A 200 response joins the
       * body lines with newlines; any other code concatenates the error stream lines with no
       * separator. A connection failure or a null headers map ends in the catch, with code -1 and
       * whatever text was read.
       */
      public static HashMap<String, String> getResponseForURL(String url, String httpMethod, int timeoutInSecs, Map<String, String> headers) {
            HashMap<String, String> urlResponse = new HashMap<>();
            String response = "";
            int responseCode = -1;

            try {
                  URL urlObj = new URL(url);
                  HttpURLConnection httpURLConnection = (HttpURLConnection)urlObj.openConnection();
                  httpURLConnection.setReadTimeout(timeoutInSecs * 1000);
                  httpURLConnection.setConnectTimeout(timeoutInSecs * 1000);
                  httpURLConnection.setRequestMethod(httpMethod);

                  for(String headerName : headers.keySet()) {
                        httpURLConnection.setRequestProperty(headerName, headers.get(headerName));
                  }

                  responseCode = httpURLConnection.getResponseCode();
                  if(responseCode != 200) {
                        StartUtil.printStr("AppManagerUtil::getResponseForURL::http response code is " + httpURLConnection.getResponseCode() + " - " + httpURLConnection.getResponseMessage());
                        InputStream errorStream = httpURLConnection.getErrorStream();
                        if(errorStream != null) {
                              BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));
                              String errorResponse;

                              while((errorResponse = errorReader.readLine()) != null) {
                                    response = response + errorResponse;
                              }

                              errorReader.close();
                        }
                  } else {
                        InputStream in = httpURLConnection.getInputStream();
                        InputStreamReader reader = new InputStreamReader(in);
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        // The first line seeds the response so that each later line is prefixed
                        // with a newline, which avoids a leading or trailing one. An empty body
                        // leaves the response null, which is stored as ResponseText.
                        String line = response = bufferedReader.readLine();

                        while(line != null) {
                              line = bufferedReader.readLine();
                              if(line != null) {
                                    response = response + "\n" + line;
                              }
                        }
                  }
            } catch (Exception e) {
                  StartUtil.printStr("AppManagerUtil::getResponseForURL::Error while connecting to the URL::Method::" + httpMethod + ". Exception: " + e.getMessage());
            }

            // Both entries are always present in the returned map, even after an exception, so
            // callers can test the code without a null check on the key.
            urlResponse.put("ResponseCode", String.valueOf(responseCode));
            urlResponse.put("ResponseText", response);
            return urlResponse;
      }

      /**
       * These overloads all funnel into logMOaddition. This form takes the user name from the
       * request and uses -1 as the parent id, which marks a top-level resource.
       */
      public static void logMonitorAdditon(HttpServletRequest request, String resourceId) {
            String userName = DBUtil.getUserName(request);
            logMonitorAdditon(resourceId, userName);
      }

      /**
       * This form passes the caller's type through instead of -1, so the logged type is not looked
       * up from the database.
       */
      public static void logMonitorAdditon(HttpServletRequest request, String resourceId, String type) {
            String userName = DBUtil.getUserName(request);
            logMOaddition(resourceId, "-1", userName, type);
      }

      public static void logMonitorAdditon(String resourceid, String userName) {
            logMOAddition(resourceid, "-1", userName);
      }

      /**
       * Child resources are logged under the user name System Operation, with their real parent
       * id.
       */
      public static void logChildMOAddition(String resourceid, String parentid) {
            logMOAddition(resourceid, parentid, "System Operation");
      }

      public static void logMOAddition(String resourceid, String parentid, String userName) {
            logMOaddition(resourceid, parentid, userName, "-1");
      }

      /**
       * Writes a creation record to the monitor-addition log. With a parent id that is neither
       * null nor -1, one line holds the resource and parent details joined by a spaced bar, and
       * nothing is logged when the parent cannot be found. Without a parent, a being-created-by
       * line is logged first, then the details separated by line separators. A type of -1, empty
       * or null is replaced by the stored TYPE.
       */
      public static void logMOaddition(String resourceid, String parentid, String userName, String type) {
            try {
                  StringBuilder info = new StringBuilder("");
                  String separator = "  |  ";
                  if(parentid != null && !parentid.equals("-1")) {
                        HashMap<String, String> parentinfo = DBUtil.getParentDetailsforResID(parentid, 1);
                        if(parentinfo == null) {
                              return;
                        }

                        // The returned type is captured here so the DataStore test below sees the
                        // resolved type, not the -1 placeholder.
                        type = getResidDetails(resourceid, separator, info, type);
                        // DataStore detail rows are logged only under a VMWare ESX/ESXi parent,
                        // while every other type is logged under any parent.
                        if(!"VMWare ESX/ESXi_DataStore Details_ROW".equalsIgnoreCase(type) || parentinfo.get("TYPE").equals("VMWare ESX/ESXi")) {
                              info.append(separator + "Parent ID : " + parentinfo.get("RESOURCEID") + separator + "Parent Name : " + parentinfo.get("NAME") + separator + "Parent Type : " + parentinfo.get("TYPE"));
                              AMLog.logMOAddition(info.toString());
                        }
                  } else {
                        separator = System.lineSeparator();
                        AMLog.logMOAddition("The resourceid " + resourceid + " is being created by " + userName);
                        getResidDetails(resourceid, separator, info, type);
                        AMLog.logMOAddition(info);
                  }
            } catch (Exception e) {
                  AMLog.debug("AppManagerUtil :: Error while logging Monitors Deails" + e.getMessage());
                  e.printStackTrace();
            }

      }

      /**
       * Appends one resource's name, type, display name and formatted creation time to info,
       * joined by seperator. It returns the type passed in, or the stored TYPE when the passed one
       * is null, empty or -1. A missing row leaves info untouched. A non-numeric id throws inside
       * the try, is logged, and the passed type is returned.
       */
      public static String getResidDetails(String resid, String seperator, StringBuilder info, String type) {
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                  String query = "SELECT RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject where RESOURCEID = ?";
                  ps = AMConnectionPool.getPreparedStatement(query);
                  ps.setLong(1, Long.parseLong(resid));
                  rs = AMConnectionPool.executeQuery(ps);
                  if(rs.next()) {
                        if(type == null || type.equals("") || type.equals("-1")) {
                              type = rs.getString("TYPE");
                        }

                        info.append("Resource ID : " + resid + seperator + "Resource Name : " + rs.getString("RESOURCENAME") + seperator + "Resource type : " + type + seperator + "Display name : " + rs.getString("DISPLAYNAME") + seperator + "Creation time : " + FormatUtil.formatDT(String.valueOf(rs.getLong("CREATIONTIME"))));
                  }
            } catch (Exception e) {
                  AMLog.debug("AppManagerUtil :: Error fetching Monitors Deails for Logging:" + e.getMessage());
                  e.printStackTrace();
            } finally {
                  AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }

            return type;
      }

      /**
       * Logs a secondary object as one bar-separated line headed by the parent monitor type.
       * Unlike logMOaddition, it does not touch the database.
       */
      public static void logSecondaryMOaddition(AMSecondaryManagedObject object, String monitorType) {
            StringBuilder info = new StringBuilder("");
            String separator = "  |  ";
            info.append("Parent Monitor Type: ").append(monitorType).append(separator);
            info.append("Resource ID ").append(object.getResourceId()).append(separator);
            info.append("Resource Name: ").append(object.getResourceName()).append(separator);
            info.append("Resource type: ").append(object.getType()).append(separator);
            info.append("Display name: ").append(object.getDisplayName()).append(separator);
            info.append("Creation time: ").append(FormatUtil.formatDT(String.valueOf(object.getCreationTime())));
            AMLog.logSecondaryMOAddition(info.toString());
      }

      /**
       * Fetches the remote properties with a 10 second timeout and no headers. creatorHost is
       * taken when the response is 200 and the value is not blank. Any other outcome is logged and
       * keeps whatever value was set before, and a still-blank field then gets the built-in
       * default, so the field is not blank after this returns.
       */
      public static void loadAPMConfigurations() {
            try {
                  HashMap<String, String> response = getResponseForURL(APM_CONFIGURATIONS_URL, "GET", 10, new HashMap<>());
                  String responseCode = response.get("ResponseCode");
                  String responseText = response.get("ResponseText");
                  if("200".equals(responseCode) && responseText != null) {
                        Properties props = new Properties();
                        // Properties.load parses the body as key=value lines. Comment lines and
                        // every key other than creatorHost are ignored.
                        props.load(new StringReader(responseText));
                        String host = props.getProperty("creatorHost");
                        if(StringUtils.isNotBlank(host)) {
                              creatorHost = host;
                              AMLog.debug("AppManagerUtil::loadAPMConfigurations::creatorHost loaded successfully: " + creatorHost);
                        } else {
                              AMLog.debug("AppManagerUtil::loadAPMConfigurations::creatorHost not found in the APM configurations URL.");
                        }
                  } else {
                        AMLog.debug("AppManagerUtil::loadAPMConfigurations::Failed to load APM configurations. HTTP Response Code: " + responseCode);
                  }
            } catch (Exception e) {
                  e.printStackTrace();
                  AMLog.debug("AppManagerUtil::loadAPMConfigurations::Error while loading APM configurations: " + e.getMessage());
            }

            // fall back to the default host when nothing has been loaded
            if(StringUtils.isBlank(creatorHost)) {
                  creatorHost = "creator.zoho.in";
                  AMLog.debug("AppManagerUtil::loadAPMConfigurations::Setting creatorHost to default value: " + creatorHost);
            }
      }

      /**
       * Because loadAPMConfigurations always leaves a non-blank value, this getter triggers at
       * most one remote fetch per process. Later calls return the cached host.
       */
      public static String getCreatorHost() {
            if(StringUtils.isBlank(creatorHost)) {
                  loadAPMConfigurations();
            }

            return creatorHost;
      }

      /**
       * Returns the value cached for DEFAULT_THEME_KEY through DBUtil, with Grey passed as the
       * default for when nothing is stored.
       */
      public static String getDefaultSkin() {
            return DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(DEFAULT_THEME_KEY, "Grey");
      }
}
