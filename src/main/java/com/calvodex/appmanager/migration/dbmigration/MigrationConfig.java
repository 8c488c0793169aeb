/*
 * Collects every setting a database migration run needs when the object is built. It reads a
 * master key file, a server properties file, the database_params.conf picked by that file's server
 * type, a connection properties file that is checked and turned into a target JDBC URL, and a
 * rules file whose key prefixes sort tables into exclusion, pattern, byte-column, dynamic-prefix
 * and column-key lists. With the "specific" filter it also reads working/conf/Tables.txt and turns
 * parallel mode off. Most unreadable or invalid mandatory inputs print a message and call
 * System.exit(1). After construction, callers read settings through getters and record run state
 * through the add and set methods.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Centralized configuration management for database migration.
 */
public class MigrationConfig {

    /**
     * Connection properties returned by getSqlProperties, including the keys it adds (url,
     * userName, passWord, driverName and others). getProperty reads from this object, so it is
     * null until loadConfiguration has run.
     */
    private Properties properties;
    /**
     * Source database URL and credentials, copied from the DBParamsParser instance during
     * loadConfiguration.
     */
    private String pgsqlUrl;
    private String pgsqlUsername;
    private String pgsqlPassword;
    /**
     * Target connection settings handed to callers. It holds url, userName, passWord, driverName,
     * migration and kerberos, and adds ssl=request only when forceencryption is true.
     */
    private Properties mssqlProperties = new Properties();

    /**
     * No code in this class changes either type, so they keep these values.
     */
    private String sourceDBType = "pgsql";
    private String targetDBType = "mssql";

    /**
     * Returns the source database type.
     */
    public String getSourceDatabaseType() { return sourceDBType; }

    /**
     * Returns the target database type.
     */
    public String getTargetDatabaseType() { return targetDBType; }
    /**
     * This initializer is replaced in loadConfiguration, where a missing migration.batch.size
     * gives 100000 and not 10000.
     */
    private int batchSize = 10000;
    /**
     * loadConfiguration forces this to false when the filter is "specific", whatever the
     * properties file says.
     */
    private boolean parallelEnabled = true;

    /** Rows fetched per page; kept at or below batchSize/10. */
    private int fetchSize = 1000;

    /** Thread pool size for parallel migration. */
    private int threadPoolSize = 4;

    /** Number of retry attempts for transient failures. */
    private int retryAttempts = 3;

    /**
     * Read from migration.strict.key.decryption.
     */
    private boolean strictKeyDecryption = true;

    /**
     * Only the value "specific", compared ignoring case, changes behaviour here: parallel mode off
     * and Tables.txt loaded.
     */
    private String migrationFilter = null;

    /**
     * Stays null unless setEncryptionKey is called. It is separate from constantsKey, which is the
     * key loaded from DB_Crypt.properties.
     */
    private String encryptionKey = null;

    /**
     * Filled from rules-file keys starting with "*". Keys are lower-cased table names and values
     * are lower-cased column lists built by splitString.
     */
    private HashMap<String, ArrayList<String>> tableWithBytesData = new HashMap<>();

    /**
     * Filled from rules-file keys that have no prefix, with the same lower-casing and splitting as
     * tableWithBytesData.
     */
    private HashMap<String, ArrayList<String>> tableColumnKeys = new HashMap<>();

    /**
     * Rules-file keys starting with "@", lower-cased with the prefix removed. A name that fails
     * TABLE_NAME_PATTERN is added as null, because matchTableName returns null for it.
     */
    public ArrayList<String> excludedTables = new ArrayList<>();
    /**
     * Rules-file keys starting with "!". getPatternExcludedTables hands out a HashSet copy, not
     * this list.
     */
    public ArrayList<String> patternExcludeTables = new ArrayList<>();
    /**
     * Rules-file keys starting with "&". Unlike the other lists, these keep their original case.
     */
    public ArrayList<String> dynamicTablesPrefix = new ArrayList<>();
    /**
     * Nothing in this class fills this list; getSpecificTables returns it as it stands.
     */
    public ArrayList<String> specificTables = new ArrayList<>();
    /**
     * Trimmed lines of Tables.txt, in file order and original case, with blank lines and lines
     * starting with "#" skipped.
     */
    public ArrayList<String> givenSpecificTables = new ArrayList<>();
    /**
     * Replaced by the result of loadAMServerProperties. Its am.dbserver.type decides which
     * database_params.conf is read.
     */
    public Properties serverProperties = new Properties();
    /**
     * Replaced with a copy by setDynamicTables.
     */
    public ArrayList<String> dynamicTables = new ArrayList<>();

    /**
     * The constructor fills this set with five fixed key names after all loading is done.
     */
    public HashSet<String> dbPollKeysWithStringencoding = new HashSet<>();

    /**
     * setEncryptedColumnsMap replaces the whole map, and the getter returns that same instance.
     */
    private Map<String, List<String>> encryptedColumnsMap = new HashMap<>();
    // Tables that must be inserted with SET IDENTITY_INSERT ON
    private ArrayList<String> identityInsertTables = new ArrayList<>();
    /**
     * Set to true when any Tables.txt line equals DBPOLL, ignoring case.
     */
    private boolean isDBPollIncludedinSpecificTables = false;
    // Set to true when a master encryption key was successfully loaded from
    // conf/DB_Crypt.properties.
    private boolean masterKeyFromFile = false;

    // String data type for SQL Server
    private final String stringDataType = "varchar";

    // Default key for decryption; replaced by the MasterEncryptionKey when one is loaded
    private String constantsKey = "CHANGE_ME";
   
    /**
     * Root for every fixed path built here: conf/DB_Crypt.properties,
     * working/conf/database_params.conf, working/conf/PGSQL/database_params.conf and
     * working/conf/Tables.txt.
     */
    public String appHome = null;
    /**
     * Table names may contain only ASCII letters, digits, hyphen, underscore and space, and
     * matches() requires the whole string to fit. "am_table 1" passes, while "schema.table" fails
     * on the dot.
     */
    private static final String APM_TABLENAME_REGEX = "^[0-9a-zA-Z\\-_ ]+$";
    /**
     * Column names additionally allow parentheses and double quotes, so a name such as "(Col)" or
     * a quoted "Col" passes.
     */
    private static final String APM_COLUMNNAME_REGEX = "^[0-9a-zA-Z\\-_ )(\"]+$"; // added double quotes to support case sensitive
    /**
     * Compiled once and shared by the static match methods; a compiled Pattern can be used by
     * several threads.
     */
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile(APM_TABLENAME_REGEX);
    private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile(APM_COLUMNNAME_REGEX);

    /**
     * Filled by addCaseSensitiveColumnTable and read by escapeColumnCharacter. Both compare names
     * exactly, case included.
     */
    private ArrayList<String> tablesWithCaseSensitiveColumns = new ArrayList<>();
    /**
     * Keyed by upper-case table name, because getDataFilterCondition upper-cases the name it looks
     * up.
     */
    private HashMap<String, String> dataFilterConditions = new HashMap<>();
    
    // Larger tables for optimized migration
    private ArrayList<String> largerTables = new ArrayList<>();
    /**
     * Keyed by lower-case table name. addTableRowCount keeps the first count stored for a table.
     */
    private HashMap<String, Integer> tableRowCounts = new HashMap<>();

    /**
     * Maps a table name, exactly as passed in, to a map of index name to index detail.
     */
    private Map<String, Map<String, String>> tableIndexDetails = new HashMap<>();

    /**
     * Constructor that loads configuration from multiple sources.
     *
     * @param appHome                Application home directory
     * @param configFile             Migration configuration file path
     * @param connectionProps        Connection properties file path
     * @param serverprops            AM Server properties file path
     * @param migrationFilter        Migration filter (e.g. specific)
     */
    public MigrationConfig(String appHome, String configFile, String connectionProps,
                           String serverprops, String migrationFilter)
            throws IOException {

        // Must be set before loadConfiguration, which reads it to disable parallel mode and to
        // decide whether to load Tables.txt.
        this.migrationFilter = migrationFilter;

        // Must be set before both loaders, which build their file paths from it; a null value
        // makes those paths start with "null".
        this.appHome  = appHome;

        // Load encryption key first
        loadMasterEncryptionKey();

        // May end the JVM through System.exit(1) when a mandatory file or value is missing. An
        // unparsable number in the tuning properties throws NumberFormatException out of this
        // constructor instead.
        loadConfiguration(configFile, connectionProps, serverprops);

        // Filled after loading, because nothing in the load path reads this set.
        dbPollKeysWithStringencoding.add("slackClientSecret");
        dbPollKeysWithStringencoding.add("slackClientId");
        dbPollKeysWithStringencoding.add("PLUGIN_AUTHTOKEN_EARKEY");
        dbPollKeysWithStringencoding.add("OPM_EAR_APIKEY");
        dbPollKeysWithStringencoding.add("FAILOVERKEY");
        // The fragment starts with a space and "where", so a caller can append it directly to a
        // SELECT. The key is upper case to match the lookup in getDataFilterCondition.
        dataFilterConditions.put("AM_RESOURCECONFIG", " where errormsg not like 'Default Username and Password for %' ");
    }

    /**
     * Loads the master encryption key from conf/DB_Crypt.properties.
     * The MasterEncryptionKey property holds a base16-encoded key.
     * This key is used to decrypt encrypted columns in RESOURCES.
     * Falls back to the default constantsKey if the file is not found or cannot be decoded.
     */
    private void loadMasterEncryptionKey() {
        // Declared outside the try so the finally block can close it even when load or decoding
        // throws.
        java.io.FileReader reader = null;
        try {
            java.io.File encryptionFile = new java.io.File(this.appHome + java.io.File.separator
                    + "conf" + java.io.File.separator + "DB_Crypt.properties");

            // A missing key file is not fatal, unlike the other inputs; constantsKey keeps its
            // default.
            if (encryptionFile.exists()) {
                Properties dbCryptFile = new Properties();
                reader = new java.io.FileReader(encryptionFile);
                dbCryptFile.load(reader);
                if (dbCryptFile.containsKey("MasterEncryptionKey")) {
                    String oldKey = dbCryptFile.getProperty("MasterEncryptionKey").trim();
                    // The stored value is BASE16-decoded and read as UTF-8 text. If decoding
                    // throws, the catch below keeps the default key.
                    String base64Key = new String(AMEncryption.BASE16_DECODE(oldKey), StandardCharsets.UTF_8);
                    // An empty decoded value leaves both constantsKey and masterKeyFromFile
                    // unchanged.
                    if (base64Key != null && !base64Key.isEmpty()) {
                        this.constantsKey = base64Key;
                        // Set only together with constantsKey, so a true value means the key in
                        // use came from the file.
                        this.masterKeyFromFile = true;
                        MigrationLogs.log("MasterEncryptionKey loaded from DB_Crypt.properties for RESOURCES decryption.");
                    }
                }
            } else {
                MigrationLogs.log("DB_Crypt.properties not found at: "
                        + encryptionFile.getAbsolutePath() + ". Using default constants key.");
            }
        } catch (Exception e) {
            // Catches any Exception, including decoding failures, so key loading never stops
            // construction.
            MigrationLogs.log("Failed to load MasterEncryptionKey from DB_Crypt.properties. "
                            + "Using default constants key. Error: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Steps run in a fixed order: server properties, source database parameters, target connection
     * properties, tuning values, the rules file, then Tables.txt. The rules file and Tables.txt
     * rely on migrationFilter and appHome already being set.
     */
    private void loadConfiguration(
            String configFile,String connectionProps, String serverprops) throws IOException {

        // Load AM Server Properties first
        serverProperties = loadAMServerProperties(serverprops);

        // When am.dbserver.type is mssql, the source parameters are read from the PGSQL subfolder
        // of working/conf; for any other value, or none, they come from working/conf directly.
        DBParamsParser dbpp = null;

        // Get database type
        if (serverProperties != null && "mssql".equalsIgnoreCase(serverProperties.getProperty("am.dbserver.type"))) {
            dbpp = DBParamsParser.getInstance(new File(appHome + File.separator + "working"+ File.separator + "conf"+ File.separator + "PGSQL" + File.separator+ "database_params.conf"));
            MigrationLogs.log("MigrationConfig.loadConfiguration() :: DBParams properties loaded from working/conf/PGSQL/");
        } else {
            dbpp = DBParamsParser.getInstance(new File(appHome + File.separator + "working"+ File.separator + "conf"+ File.separator + "database_params.conf"));
            MigrationLogs.log("MigrationConfig.loadConfiguration() :: DBParams properties loaded from working/conf/");
        }
        // The three source values come straight from the parser with no checking here.
        pgsqlUrl = dbpp.getURL();
        pgsqlUsername = dbpp.getUserName();
        pgsqlPassword = dbpp.getPassword();

        // Set MSSQL Properties
        properties = getSqlProperties(connectionProps);
        // A connection-file am.database.url, copied as mssqlurl by getSqlProperties, takes
        // priority over the URL built from the am.importdb.* keys.
        mssqlProperties.setProperty("url", properties.getProperty("mssqlurl") !=null ? properties.getProperty("mssqlurl") : properties.getProperty("url"));
        mssqlProperties.setProperty("userName", properties.getProperty("userName"));
        mssqlProperties.setProperty("passWord", properties.getProperty("passWord"));
        mssqlProperties.setProperty("driverName", properties.getProperty("driverName"));
        mssqlProperties.setProperty("migration", "true");
        // getSqlProperties has already normalized kerberos to "true" or "false".
        mssqlProperties.setProperty("kerberos", properties.getProperty("kerberos", "false"));
        // For the MicrosoftJDBC URL type getSqlProperties does not store forceencryption, so the
        // default "false" applies and ssl is never set for that type.
        String forceencryption = properties.getProperty("forceencryption", "false");
        if ("true".equalsIgnoreCase(forceencryption)) {
            mssqlProperties.setProperty("ssl", "request");
        }


        // Set configurable properties
        batchSize = Integer.parseInt(
                properties.getProperty("migration.batch.size", "100000"));

        // Fetch size for pagination (fetchSize must be less than batchSize; defaults to batchSize/10)
        fetchSize = Integer.parseInt(properties.getProperty("migration.fetch.size", "10000"));
        // Examples with batchSize 100000: fetch 10000 stays, since 100000/10 is not below 10000;
        // fetch 20000 or 0 becomes 10000. With batchSize 5 and the default fetch of 10000 the
        // result is 5/10 = 0 by integer division.
        if(fetchSize >= batchSize || fetchSize <= 0 || (batchSize/10) < fetchSize) // Ensure fetchSize is not greater than batchSize/10(to avoid memory issues); if it is, set it to batchSize/10
        {
            fetchSize = batchSize / 10;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric value. That exception is
        // not caught here and leaves the constructor.
        threadPoolSize = Integer.parseInt(
                properties.getProperty("migration.thread.pool.size", "4"));
        retryAttempts = Integer.parseInt(
                properties.getProperty("migration.retry.attempts", "3"));
        // Boolean.parseBoolean gives true only for "true", ignoring case; any other value, a typo
        // included, gives false.
        parallelEnabled = Boolean.parseBoolean(
                properties.getProperty("migration.parallel.enabled", "true"));
        useBulkCopy = Boolean.parseBoolean(
                properties.getProperty("migration.use.bulk.copy", "false"));
        strictKeyDecryption = Boolean.parseBoolean(
                properties.getProperty("migration.strict.key.decryption", "true"));

        // Disable threading for specific table migration
        if (migrationFilter != null && "specific".equalsIgnoreCase(migrationFilter)) {
            // Specific-table runs are always sequential, which overrides
            // migration.parallel.enabled.
            parallelEnabled = false;
        }

        // Load exclusion lists
        FileInputStream fis = null;
        // Declared outside the try so both catch blocks can print the absolute path.
        File file = null;
        try {
            file = new File(configFile);
            fis = new FileInputStream(file);

            Properties props = new Properties();
            props.load(fis);

            // Properties is a Hashtable, so keys come back in no defined order, and the lists
            // filled below need not follow file order.
            Enumeration e = props.keys();
            while (e.hasMoreElements()) {
                String tbl = ((String) e.nextElement()).trim();
                // Values are lower-cased before splitting, so stored column names are lower case.
                // An empty value gives an empty list.
                String colmn = props.getProperty(tbl).trim().toLowerCase();

                // The first character picks the target: "@" excluded, "!" pattern-excluded, "*"
                // byte columns, "&" dynamic prefix, and no prefix for column keys. The prefix is
                // removed before matchTableName checks the name.
                if (tbl.startsWith("@")) {
                    this.excludedTables.add(matchTableName(tbl.toLowerCase().substring(1)));
                } else if (tbl.startsWith("!")) {
                    patternExcludeTables.add(matchTableName(tbl.toLowerCase().substring(1)));
                } else if (tbl.startsWith("*")) {
                    this.tableWithBytesData.put(matchTableName(tbl.toLowerCase().substring(1)),
                            (ArrayList<String>) ArrayList.class.cast(splitString(colmn, ",")));
                } else if (tbl.startsWith("&")) {
                    // No toLowerCase here, so dynamic prefixes keep the case written in the file.
                    this.dynamicTablesPrefix.add(matchTableName(tbl.substring(1)));
                } else {
                    // For example, "am_table=ColA, colB" stores key "am_table" with columns [cola,
                    // colb]. A later duplicate table key would replace the earlier entry, since
                    // put overwrites.
                    this.tableColumnKeys.put(matchTableName(tbl.toLowerCase()),
                            (ArrayList<String>) ArrayList.class.cast(splitString(colmn, ",")));
                }
            }
        }catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own message.
            StartUtil.printStr("migration.conf file is missing in sepcified path : " + file.getAbsolutePath()+
            " Hence terminating migration.");
            System.exit(1);
        } catch (IOException ex) {
            StartUtil.printStr("Unable to read migration.conf file in sepcified path : " + file.getAbsolutePath() + " due to " + ex.getMessage() + ". Hence terminating migration.");
            System.exit(1);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Load specific tables if migration filter is 'specific'
        if ("specific".equalsIgnoreCase(migrationFilter)) {
            File specificFile = null;
            try {
                // The file name and location are fixed under appHome/working/conf and not
                // configurable.
                specificFile = new File(appHome + File.separator + "working" + File.separator + "conf" + File.separator + "Tables.txt");
                if (specificFile.exists()) {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(specificFile));
                        String line;
                        while ((line = br.readLine()) != null) {
                            line = line.trim();
                            // Lines are trimmed but not checked against TABLE_NAME_PATTERN, and
                            // they keep their case.
                            if (!line.isEmpty() && !line.startsWith("#")) {
                                givenSpecificTables.add(line);
                                if ("DBPOLL".equalsIgnoreCase(line)) {
                                    isDBPollIncludedinSpecificTables = true;
                                }
                            }
                        }
                    } catch (IOException e) {
                        StartUtil.printStr("Error reading Tables.txt: " + e.getMessage());
                        System.exit(1);
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Logged only after the whole file has been read; read errors have already
                    // ended the JVM.
                    MigrationLogs.log("Loaded specific tables from: " + specificFile.getAbsolutePath() + ". Tables: " + givenSpecificTables);
                } else {
                    StartUtil.printStr("Tables.txt file is missing at: " + specificFile.getAbsolutePath() + ". Hence terminating migration.");
                    System.exit(1);
                }
            } catch (Exception e) {
                // The outer catch covers unexpected failures outside the inner read, such as a
                // SecurityException from exists.
                StartUtil.printStr("Error processing Tables.txt: " + e.getMessage());
                System.exit(1);
            }
        }
    }

    // Load AM Server Properties from provided path
    private Properties loadAMServerProperties(String serverprops) {
        // A missing or unreadable server properties file is fatal. On success the properties are
        // returned as loaded, with nothing added.
        Properties amServerProps = new Properties();
        File serverFile = null;
        try {
            serverFile = new File(serverprops);
            if (serverFile.exists()) {
                FileInputStream serverFis = null;
                try {
                    serverFis = new FileInputStream(serverFile);
                    amServerProps.load(serverFis);
                } catch (IOException e) {
                    StartUtil.printStr("Error reading AMServer.properties: " + e.getMessage());
                    System.exit(1);
                } finally {
                    if (serverFis != null) {
                        try {
                            serverFis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                StartUtil.printStr("AMServer.properties file is missing at: " + serverFile.getAbsolutePath() + ". Hence terminating migration.");
                System.exit(1);
            }
        } catch (Exception e) {
            StartUtil.printStr("Error processing AMServer.properties: " + e.getMessage());
            System.exit(1);
        }
        return amServerProps;
    }

    /**
     * Loads the connection file, checks the required am.importdb.* values, then builds the JDBC
     * driver, URL and user. It stores these under new keys in the same Properties object it
     * returns.
     */
    private Properties getSqlProperties(String sqlPropsFile) throws IOException{
        Properties connectionProps = new Properties();
        InputStream input = null;
        try {

            input = new FileInputStream(sqlPropsFile);
            connectionProps.load(input);

        } catch (IOException ex) {
            StartUtil.printStr("Unable to read connection properties file in sepcified path : " + sqlPropsFile + " due to " + ex.getMessage()+ ". Hence terminating migration.");
            System.exit(1);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String database = connectionProps.getProperty("am.importdb.name");
        String host = connectionProps.getProperty("am.importdb.host");
        // A port of "-" means the default 1433; any other value is kept as written.
        String port = connectionProps.getProperty("am.importdb.port").equals("-") ? "1433" : connectionProps.getProperty("am.importdb.port");
        String instance = connectionProps.getProperty("am.importdb.instance");
        String userWithDomainName = connectionProps.getProperty("am.importdb.user");
        String password = connectionProps.getProperty("am.importdb.password");
        String urlType = connectionProps.getProperty("am.importdb.urltype");
        String kerberos = connectionProps.getProperty("am.importdb.kerberos");
        String forceencryption = connectionProps.getProperty("am.importdb.forceencryption");

        // These stay empty when a URL type branch exits, and also when an exception is caught
        // below.
        String conString="";
        String userName="";
        String driverName="";

        // Validate mandatory properties
        if (host == null || host.trim().isEmpty()) {
            StartUtil.printStr("Database host is missing or empty in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
            System.exit(1);
        }
        if (port == null || port.trim().isEmpty()) {
            StartUtil.printStr("Database port is missing or empty in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
            System.exit(1);
        } else {
            try {
                // Parsed only to check that it is a number; the port stays a String in the URL.
                Integer.parseInt(port);
            } catch (NumberFormatException e) {
                StartUtil.printStr("Database port is not a valid integer in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
                System.exit(1);
            }
        }
        if (userWithDomainName == null || userWithDomainName.trim().isEmpty()) {
            StartUtil.printStr("Database username is missing or empty in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
            System.exit(1);
        }
        if (password == null || password.trim().isEmpty()) {
            StartUtil.printStr("Database password is missing or empty in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
            System.exit(1);
        }
        if (database == null || database.trim().isEmpty()) {
            StartUtil.printStr("Database name is missing or empty in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
            System.exit(1);
        }

        // Normalize and validate 'forceencryption' value
        if (forceencryption == null || forceencryption.trim().isEmpty()) {
            forceencryption = "false"; // default value
        } else {
            // Trimmed and lower-cased, so " TRUE " becomes "true"; anything other than true or
            // false is fatal.
            String fe = forceencryption.trim().toLowerCase();
            if (!fe.equals("true") && !fe.equals("false")) {
                StartUtil.printStr("forceencryption must be 'true' or 'false' in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
                System.exit(1);
            }
            forceencryption = fe;
        }

        // Normalize and validate 'kerberos' value
        if (kerberos == null || kerberos.trim().isEmpty()) {
            kerberos = "false"; // default value
        } else {
            // Same normalization as forceencryption: for example "False" becomes "false".
            String kb = kerberos.trim().toLowerCase();
            if (!kb.equals("true") && !kb.equals("false")) {
                StartUtil.printStr("kerberos must be 'true' or 'false' in the connection properties file: " + sqlPropsFile + ". Hence terminating migration.");
                System.exit(1);
            }
            kerberos = kb;
        }

        try {
            // A database named master, in any case, is rejected and ends the JVM through the else
            // branch.
            if(database!=null && !database.equalsIgnoreCase("master")) {
                if ("MicrosoftJDBC".equalsIgnoreCase(urlType)) {
                    driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                    conString = "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + database + ";";
                    if (instance != null && !"-".equals(instance)) {
                        conString = "jdbc:sqlserver://" + host + "\\" + instance + ";databaseName=" + database + ";";
                    }
                    if (userWithDomainName.indexOf("\\") != -1) {
                        int beginIndex = userWithDomainName.indexOf("\\");
                        userName = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                        String domainName = userWithDomainName.substring(0, beginIndex);
                        conString += "domain=" + domainName;
                    } else {
                        userName = userWithDomainName;
                    }
                    // forceencryption is not passed on for Microsoft JDBC
                    forceencryption = null;
                } else if ("jTDS".equalsIgnoreCase(urlType)) {
                    driverName = "net.sourceforge.jtds.jdbc.Driver";
                    if (userWithDomainName.indexOf("\\") != -1) {
                        int beginIndex = userWithDomainName.indexOf("\\");
                        userName = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                        String domainName = userWithDomainName.substring(0, beginIndex);
                        if (instance == null || instance.equals("-")) {
                            conString = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + database + ";domain=" + domainName;
                        } else {
                            conString = "jdbc:jtds:sqlserver://" + host + "/" + database + ";instance=" + instance + ";domain=" + domainName;
                        }
                    } else {
                        userName = userWithDomainName;
                        if (instance == null || instance.equals("-")) {
                            conString = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + database;
                        } else {
                            conString = "jdbc:jtds:sqlserver://" + host + "/" + database + ";instance=" + instance;
                        }
                    }
                } else {
                    // Any other URL type, null included, ends the JVM; the match ignores case.
                    StartUtil.printStr("Invalid URL Type specified in connection properties file : " + urlType + " Hence terminating migration.");
                    StartUtil.printStr("Supported URL Types are : MicrosoftJDBC and jTDS");
                    System.exit(1);
                }
            } else {
                StartUtil.printStr("Database name in the target server is NULL");
                System.exit(1);
            }

            // These keys are added next to the original am.importdb.* entries in the same object.
            // loadConfiguration reads url, mssqlurl, userName, passWord, driverName, kerberos and
            // forceencryption from it.
            connectionProps.setProperty("database", database);
            connectionProps.setProperty("driverName", driverName);
            connectionProps.setProperty("url", conString);
            // Copied only when present, so loadConfiguration can fall back to the built url.
            if(connectionProps.getProperty("am.database.url")!=null){
                connectionProps.setProperty("mssqlurl", connectionProps.getProperty("am.database.url"));
            }
            connectionProps.setProperty("userName", userName);
            connectionProps.setProperty("passWord", password);
            connectionProps.setProperty("migration", "true");
            // Add forceencryption property if it exists
            if (forceencryption != null) {
                connectionProps.setProperty("forceencryption", forceencryption);
            }
            connectionProps.setProperty("kerberos", kerberos);

        } catch(Exception e) {
            // An exception in this block is only printed, and the Properties are returned without
            // the keys not yet set.
            e.printStackTrace();
        }
        return connectionProps;
    }

    /**
     * Each character of the delimiter string acts as a separator, and runs of separators make no
     * empty tokens. Tokens are trimmed, and any token failing COLUMN_NAME_PATTERN is dropped after
     * a printed message: "a, b,,c.d" gives [a, b].
     */
    public static ArrayList<String> splitString(String name, String delimiter) {
        StringTokenizer tokenizer = new StringTokenizer(name, delimiter);
        String columnName;
        ArrayList<String> arr = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            columnName = tokenizer.nextToken().trim();
            if (!columnName.isEmpty()) {
                if (matchColumnName(columnName) != null) {
                    arr.add(columnName);
                }
            }
        }
        return arr;
    }

    /**
     * Write specific tables to a file for logging
     */
    public void writeTablesToFile(List<String> tables, String fileName) {
        // Written under MigrationLogs.logHome/DBMigration. FileWriter replaces any existing file
        // and does not create a missing directory.
        File file = new File(MigrationLogs.logHome + File.separator + "DBMigration" + File.separator + fileName);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            for (String table : tables) {
                writer.write(table);
                writer.newLine();
            }
        } catch (IOException e) {
            // Write errors are printed only, and the caller gets no sign of failure.
            StartUtil.printStr("Error writing to " + fileName + ": " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Setter for encryption key (if needed post-load)
    public void setEncryptionKey(String key) {
        // Not called from the loaders; the key remains null until a caller sets it.
        this.encryptionKey = key;
    }

    // Setter for encrypted columns map (if needed post-load)
    public void setEncryptedColumnsMap(Map<String, List<String>> map) {
        // Stores the caller's map itself, so later changes the caller makes to it are seen here.
        this.encryptedColumnsMap = map;
    }

    public void setIdentityInsertTables(ArrayList<String> tables) {
        // Stores the caller's list itself, with no copy.
        this.identityInsertTables = tables;
    }
    public ArrayList<String> getIdentityInsertTables() {
        return this.identityInsertTables;
    }

    public String getPgsqlUrl() {
        return pgsqlUrl;
    }

    public String getPgsqlUsername() {
        return pgsqlUsername;
    }

    public String getPgsqlPassword() {
        return pgsqlPassword;
    }

    public Properties getMssqlProperties() {
        return mssqlProperties;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public int getRetryAttempts() {
        return retryAttempts;
    }

    public boolean isParallelEnabled() {
        return parallelEnabled;
    }

    public boolean isStrictKeyDecryption() {
        return strictKeyDecryption;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * Returns the live map, so changes by callers affect this configuration.
     */
    public HashMap<String, ArrayList<String>> getTableWithBytesData() {
        return tableWithBytesData;
    }

    public HashMap<String, ArrayList<String>> getTableColumnKeys() {
        return tableColumnKeys;
    }

    /**
     * Returns the live list, like the public field it exposes.
     */
    public ArrayList<String> getExcludedTables() {
        return excludedTables;
    }

    /**
     * Returns a new HashSet, which drops duplicates and any order; changes to it do not reach the
     * list.
     */
    public Set<String> getPatternExcludedTables() {
        return new HashSet<>(patternExcludeTables);
    }

    /**
     * Same copying as getPatternExcludedTables, so prefixes come back without order.
     */
    public Set<String> getDynamicTablesPrefix() {
        return new HashSet<>(dynamicTablesPrefix);
    }

    public ArrayList<String> getDynamicTables() {
        return dynamicTables;
    }

    public String getMigrationFilter() {
        return migrationFilter;
    }

    public List<String> getSpecificTables() {
        return specificTables;
    }

    public ArrayList<String> getGivenSpecificTables() {
        return this.givenSpecificTables;
    }

    public HashSet<String> getDbPollKeysWithStringencoding() {
        return dbPollKeysWithStringencoding;
    }

    public boolean isDBPollIncludedinSpecificTables() {
        return isDBPollIncludedinSpecificTables;
    }

    public Properties getServerProperties() {
        return serverProperties;
    }

    // Getter for encrypted columns map
    public Map<String, List<String>> getEncryptedColumnsMap() {
        return encryptedColumnsMap;
    }
 
    /**
     * Although declared after the methods, this initializer runs before the constructor body, so
     * the value parsed in loadConfiguration is not overwritten.
     */
    private boolean useBulkCopy = false;

    public boolean isUseBulkCopy() {
            return useBulkCopy;
    }

    // Getter for constantsKey
    public String getConstantsKey() {
        return constantsKey;
    }

    public boolean isMasterKeyFromFile() {
        return masterKeyFromFile;
    }

    // Getter for string data type
    public String getStringDataType() {
        return stringDataType;
    }

    /**
     * Reads the augmented connection properties, so keys such as migration.batch.size and the
     * added url are visible here.
     */
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public void setDynamicTables(List<String> tables) {
        // Copies the given list, so later changes to the caller's list are not seen.
        this.dynamicTables = new ArrayList<>(tables);
    }

    public void addCaseSensitiveColumnTable(String tableName) {
        // Duplicate check is exact-case, so "Tbl" and "tbl" are stored as two entries.
        if(!tablesWithCaseSensitiveColumns.contains(tableName)) {
            tablesWithCaseSensitiveColumns.add(tableName);
        }
    }

    public void addLargerTable(String tableName) {
        // Names are stored as given, while isLargerTable looks up the lower-cased name, so only
        // names added in lower case can match.
        if(!largerTables.contains(tableName))
        {
            largerTables.add(tableName);
        }
    }

    public ArrayList<String> getLargerTables() {
        return largerTables;
    }
    
    public boolean isLargerTable(String tableName) {
        if(largerTables.isEmpty())
        {
            return false;
        }
        // Lower-cases the query but not the stored names; a stored "BigTable" is never reported.
        return largerTables.contains(tableName.toLowerCase());
    }

    /**
     * Returns 0 both for an unknown table and for one recorded with 0 rows.
     */
    public int getTableRowCount(String tableName) {
        int rowCount = 0;
        if(tableRowCounts.containsKey(tableName.toLowerCase()))
        {
            rowCount = tableRowCounts.get(tableName.toLowerCase());
        }

        return rowCount;
    }

    /**
     * The first count for a name wins, and later calls for the same table, in any case, are
     * ignored.
     */
    public void addTableRowCount(String tableName, int rowCount) {
        if(tableRowCounts.containsKey(tableName.toLowerCase()))
            {
            return;
        }
        tableRowCounts.put(tableName.toLowerCase(), rowCount);
    }

    /**
     * Returns the input unchanged on a full match, otherwise prints a message and returns null. A
     * null input makes matcher throw; the exception is printed and null is returned.
     */
    public static String matchTableName(String value) {
        try {
            Matcher m = TABLE_NAME_PATTERN.matcher(value);
            if (m.matches()) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StartUtil.printStr("AMSecurityUtil.matchTableName Not Matches! : Value:["+value+"], Regex:["+APM_TABLENAME_REGEX+"]");

        return null;
    }

    /**
     * Same contract as matchTableName but uses the wider column pattern, which also accepts
     * parentheses and double quotes.
     */
    public static String matchColumnName(String value) {
        try {
             Matcher m = COLUMN_NAME_PATTERN.matcher(value);
             if (m.matches()) {
             return value;
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StartUtil.printStr("AMSecurityUtil.matchColumnName Not Matches! : Value:["+value+"], Regex:["+APM_COLUMNNAME_REGEX+"]");

        return null;
    }

    /**
     * Returns the quote character for columns of the given table if it was registered
     * as having case-sensitive columns, otherwise an empty string.
     */
    public String escapeColumnCharacter(String tableName) {
        // A double quote is returned only for a name added through addCaseSensitiveColumnTable
        // with exactly the same case; null or empty names get "".
        String toReturn = "";
        if(tableName != null && !tableName.isEmpty() && tablesWithCaseSensitiveColumns.contains(tableName)) {
            toReturn = "\"";
        }
        return toReturn;
    }

    /**
     * Gets the data filter condition for the specified table, if any.
     */
    public String getDataFilterCondition(String tableName) {
        // Upper-cases the name, so "am_resourceconfig" gets the filter set in the constructor;
        // every other table gets "".
        return dataFilterConditions.getOrDefault(tableName.toUpperCase(), "");
    }

    /**
     * Adds index detail for a specific table & index and stores in {@code tableIndexDetails}.
     *
     * @param tableName   the table name
     * @param indexName   the index name
     * @param indexDetail the index detail string
     */
    public void addTableIndexDetail(String tableName, String indexName, String indexDetail) {
        // Creates the inner map on first use for a table; the same index name again replaces its
        // earlier detail.
        tableIndexDetails.computeIfAbsent(tableName, k -> new HashMap<>()).put(indexName, indexDetail);
    }

    /**
     * Returns the index details map, or an empty map if none were recorded.
     * Keys are table names, and values are maps of index_name -> index detail.
     */
    public Map<String, Map<String, String>> getIndexDetails() {
        // The empty case returns an immutable map, while once details exist the live, modifiable
        // map is returned.
        if(tableIndexDetails.isEmpty()) {
            return Collections.emptyMap();
        }

        return tableIndexDetails;
    }

    /**
     * Checks whether the given table has index details recorded.
     */
    public boolean isIndexExist(String tableName) {
        // Looks up the name exactly as stored by addTableIndexDetail, with no case normalization.
        return tableIndexDetails.containsKey(tableName);
    }

}
