/*
 * Compares the rows that SQL queries return from the local database with the rows the same queries
 * return from a remote server's JSON API, and appends the differences to a timestamped report
 * under the user's home directory. main parses the positional arguments and hands them to
 * runComparison, which works out the remote host, reads the query file one line per query, and for
 * each query calls fetchDataFromDatabase and the paging fetchDataFromAPI before compareData diffs
 * the two row sets. Lines starting with "delete from" are instead run locally and then forwarded
 * to the remote server. Every database method shares one static Connection opened lazily by
 * getConnection, and every HTTP request reads the static timeout that main sets first. When asked,
 * rows missing on one side are turned into INSERT statements and applied on the other side.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and static state (connection, timeout), so everything here acts as one
 * process-wide instance driven from main.
 */
public class TableCompareMisMatchReportUtil {

	/**
	 * Output format comes from configureLogger, which main applies to the root logger before
	 * anything is logged.
	 */
	private static final Logger LOGGER = Logger.getLogger(TableCompareMisMatchReportUtil.class.getName());
	/**
	 * Maps a table name to the columns whose values processData strips of KEYWORDS, on local and
	 * remote rows alike, so rows that differ only by those markers compare equal. A table applies
	 * when its name occurs as a case-sensitive substring of the query text.
	 */
	private static final HashMap<String, List<String>> COLUMN_NAME_MAP = new HashMap<>();
	/**
	 * Each entry is removed wherever it occurs with a plain replace: "Disk (Admin)" becomes "Disk
	 * ", and the trailing space is then ignored because areJSONObjectsEqual trims values.
	 */
	private static final String[] KEYWORDS = {"(Admin)", "(Central)"};
	/**
	 * Passed as both timeout values to every CustomHttpUtil request; the default is 30*1000 =
	 * 30000, and main assigns the parsed eighth argument to it unchanged.
	 */
	private static int timeout = 30*1000;

	/**
	 * Allows only letters, digits, hyphen, underscore and space, with at least one character.
	 * Table and column names must pass it before they are pasted into SQL text: "AM_ACTIONPROFILE"
	 * passes, "public.tbl" fails on the dot.
	 */
	public static final String APM_TABLENAME_REGEX = "^[0-9a-zA-Z\\-_ ]+$";

	/**
	 * Opened by the first getConnection call and then reused by every local query, delete and
	 * insert; nothing in this class closes it.
	 */
	private static Connection connection = null;

	static {
		// Initialize the mapping
		COLUMN_NAME_MAP.put("AM_THRESHOLDCONFIG", Arrays.asList("NAME"));
		COLUMN_NAME_MAP.put("AM_ACTIONPROFILE", Arrays.asList("NAME"));
	}

	/**
	 * Arguments are positional. With fewer than the three required ones, the usage text is printed
	 * and the process exits with status 1. Optional positions four to eight fall back to their
	 * defaults when absent or unparseable.
	 */
	public static void main(String[] args) {

		configureLogger(LOGGER);

		// Check if arguments are provided
		if (args.length < 3) {
			LOGGER.log(Level.INFO, "Usage: java TableCompareMisMatchReportUtil <masId> <apiKey> <queryFilePath> <direction> <asInsertQuery> <isMissingEntriesNeedToInsert> <batchSize> <timeoutInSeconds>");
			LOGGER.log(Level.INFO, "Possible values for <direction>: BD, MAS-NOT-IN-ADMIN, ADMIN-NOT-IN-MAS");
			LOGGER.log(Level.INFO, "Default value for <direction> is BD (Both Direction Compare) if not provided.");
			LOGGER.log(Level.INFO, "Default value for <asInsertQuery> is false if not provided.");
			LOGGER.log(Level.INFO, "Default value for <isMissingEntriesNeedToInsert> is false if not provided.");
			LOGGER.log(Level.INFO, "Default value for <batchSize> is 100 if not provided.");
			LOGGER.log(Level.INFO, "Default value for <timeoutInSeconds> is 30 seconds if not provided.");

			System.exit(1);
		}

		// Parse arguments
		String masId = args[0];
		String apiKey = args[1];
		String queryFilePath = args[2];
		// Any value other than the three accepted directions is replaced by BD below, so a typo
		// leads to a two-way comparison rather than a failure.
		String direction = args.length > 3 ? args[3] : "BD";

		if(!direction.equals("BD") && !direction.equals("MAS-NOT-IN-ADMIN") && !direction.equals("ADMIN-NOT-IN-MAS")){
			LOGGER.log(Level.INFO, "Wrong value for direction provided. Taking default value: BD");
			direction = "BD";
		} else {
			LOGGER.log(Level.INFO, "Comparison direction will be: "+direction);
		}
		// direction MAS-NOT-IN-ADMIN: Will display the entries that are present in the MAS but not in Admin
		// direction ADMIN-NOT-IN-MAS: Will display the entries that are present in the Admin but not in MAS

		boolean asInsertQuery = args.length > 4 ? Boolean.parseBoolean(args[4]) : false;
		boolean isMissingEntriesNeedToInsert = false;
		if (args.length > 5) {
			try {
				isMissingEntriesNeedToInsert = Boolean.parseBoolean(args[5]);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Invalid value for isMissingEntriesNeedToInsert, defaulting to false");
			}
		}

		// The same batchSize sets the page size for remote reads and the chunk size for remote
		// modify calls.
		int batchSize = 100;
		if (args.length > 6) {
			try {
				batchSize = Integer.parseInt(args[6]);
			} catch (NumberFormatException e) {
				LOGGER.log(Level.WARNING, "Invalid value for batchSize, defaulting to 100", e);
			}
		}

		// Add timeout parameter
		if (args.length > 7) {
			try {
				int timeoutInSeconds = Integer.parseInt(args[7]);
				// set timeout
				timeout = timeoutInSeconds;
				LOGGER.log(Level.INFO, "Timeout set to: " + timeout + " seconds");
			} catch (NumberFormatException e) {
				LOGGER.log(Level.WARNING, "Invalid value for timeoutInSeconds, keeping default timeout: " + timeout + " seconds", e);
			}
		}

		try {
			// Call comparison method
			CustomHttpUtil.initSSLFactory();
			runComparison(masId, apiKey, direction, batchSize, queryFilePath, asInsertQuery, isMissingEntriesNeedToInsert);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Stops early, logging only, when the server type is missing or unknown, when no admin/managed
	 * server row is found, or when the query file is absent. Any exception from fetching ends the
	 * whole run, so later queries in the file are not processed.
	 */
	private static void runComparison(String masId, String apiKey, String direction,
			int batchSize, String queryFilePath, boolean asInsertQuery, boolean isMissingEntriesNeedToInsert) {

		try {

			Properties serverProps = getAMServerProperties();
			// "AAM" means the local database is the admin side and the remote API is the managed
			// server; "MAS" means the reverse. compareData uses the same value to label each
			// direction.
			String serverType = serverProps.getProperty("am.server.type");

			if (serverType == null || serverType.trim().isEmpty()) {
				LOGGER.log(Level.SEVERE, "Server type from AMServer.properties is null or empty");
				return;
			}

			// Determine API URL based on server type and edition
			String adminHostName = null;
			String adminSSLPort = null;

			if ("AAM".equals(serverType)) {
				// The managed server id is scaled to a range start: "3" gives 30000000. Because it
				// is a parsed long, only digits reach the SQL text, and a non-numeric id throws
				// NumberFormatException into the outer catch.
				long masIdLong = Long.parseLong(masId) * 10000000L;

				String query = "SELECT HOST, SSLPORT FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE=" + masIdLong + " AND SERVERSTATUS=1";
				JSONArray result = fetchDataFromDatabase(query);

				// Only the first matching row is used when several active servers share the range.
				if (result.length() > 0) {
					JSONObject serverDetails = result.getJSONObject(0);
					adminHostName = serverDetails.getString("HOST");
					// getString works here because convertToJson stores every column value as a
					// string.
					adminSSLPort = serverDetails.getString("SSLPORT");
				} else {
					LOGGER.log(Level.INFO, "No server details found for the given Managed Server ID.");
					return;
				}
			} else if ("MAS".equals(serverType)) {
				adminHostName = serverProps.getProperty("am.adminserver.host");
				adminSSLPort = serverProps.getProperty("am.adminserver.port");
			} else {
				LOGGER.log(Level.INFO, "Invalid server type or edition type: " + serverType);
				return;
			}

			// Base URL for both the GetAlltableData read endpoint and the ModifyTableData write
			// endpoint.
			String apiUrl = "https://" + adminHostName + ":" + adminSSLPort;
			String userHome = System.getProperty("user.home");

			String timestamp = getCurrentTimestamp();
			String mismatchReportDir = userHome + File.separator + "APM_MisMatchReports";

			// Create the directory if it doesn't exist
			File dir = new File(mismatchReportDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// All queries of one run append to this single file, because initBufferedWriter opens
			// it in append mode and the name is fixed once per run.
			String mismatchReport = mismatchReportDir + File.separator + "mismatch_report_from_" + serverType + "_" + timestamp + ".txt";

			long startRange = Long.parseLong(masId) * 10000000L;

			long endRange = startRange + 10000000L;

			boolean isFiveMillionRange = false;

			if (queryFilePath != null && !queryFilePath.isEmpty()) {
				File queryFile = new File(queryFilePath);

				if (queryFile.exists()) {
					// Each line of the file is one complete query; a query cannot span several
					// lines.
					List<String> queries = Files.readAllLines(queryFile.toPath());
					boolean dataFound = false;

					for (String query : queries) {

						if (query.trim().isEmpty()) {
							continue;
						}

						// Checked before anything else, so a rejected query reaches neither the
						// local database nor the remote server.
						if (!isValidQuery(query)) {
							LOGGER.log(Level.WARNING, "Invalid query detected. Skipping query: " + query);
							continue;
						}

						// For "SELECT * FROM AM_ACTIONPROFILE WHERE ID>5" the name is
						// "AM_ACTIONPROFILE". "SELECT * FROM T;" yields "T;", which the sanitizer
						// rejects, and a query with no FROM yields "", so both are skipped.
						String tableName = getTableNameFromQuery(query);
						tableName = sanitizeTableName(tableName);
						if (tableName.isEmpty()) {
							LOGGER.log(Level.WARNING, "Sanitized table name is empty. Skipping query: " + query);
							continue;
						}

						// Handle cleanup action
						if (query.trim().toLowerCase().startsWith("delete from")) {

							LOGGER.log(Level.INFO, "\n\nCleanup action detected. Executing delete query locally: " + query);

							LOGGER.log(Level.INFO, "\nExecuting delete query locally: " + query);

							boolean cleanupSuccess = true;

							// Execute delete query locally
							connection = getConnection();
							try (Statement stmt = connection.createStatement()) {
								// The continue in this branch still closes the statement first,
								// because the try-with-resources block ends before the loop moves
								// on.
								if (isValidQuery(query)) {
									stmt.executeUpdate(query);
									LOGGER.log(Level.INFO, "Successfully executed delete query locally.");
								} else {
									LOGGER.log(Level.WARNING, "Skipping invalid query: " + query);
									continue;
								}
							} catch (SQLException e) {
								cleanupSuccess = false;
								LOGGER.log(Level.SEVERE, "Error executing delete query locally: " + query, e);
							}

							// Send delete query to remote server only if local delete was successful
							if (cleanupSuccess) {
								List<String> deleteQueries = new ArrayList<>();
								deleteQueries.add(query);
								try {
									sendQueriesToRemoteServer(deleteQueries, apiUrl + "/AppManager/json/ModifyTableData", apiKey, tableName, batchSize, "DELETE");
								} catch (Exception e) {
									cleanupSuccess = false;
									LOGGER.log(Level.SEVERE, "Error sending delete query to remote server: " + query, e);
								}
							}

							// If cleanup fails, prompt the user to decide whether to proceed further
							if (!cleanupSuccess) {
								// Blocks on standard input. Any answer other than "yes" ends the
								// process with status 0, leaving later queries unprocessed. If
								// input is already at its end, nextLine throws and the outer catch
								// ends the run.
								LOGGER.log(Level.WARNING, "\nCleanup action failed. Do you want to proceed further? (yes/no)");
								Scanner scanner = new Scanner(System.in);
								String userInput = scanner.nextLine().trim().toLowerCase();

								if (!userInput.equals("yes")) {
									LOGGER.log(Level.INFO, "User chose not to proceed further. Exiting.");
									System.out.println("Exiting as per user choice.");
									System.exit(0);
								}
							}

							continue; // Skip further processing for delete queries
						}

						// Existing logic for other actions

						JSONArray dataA = fetchDataFromDatabase(query);

						if (dataA == null || dataA.length() <= 0 ) {
							LOGGER.log(Level.INFO, "No Data found in the local database for query: "+query);
							// An empty array stands in for missing data, so rows present only on
							// the other side are still reported as mismatches.
							dataA = new JSONArray();
						}

						JSONArray dataB = fetchDataFromAPI(apiUrl, query, masId, apiKey, batchSize, isFiveMillionRange);

						if (dataB == null || dataB.length() <= 0) {
							LOGGER.log(Level.INFO, "No data found on the remote server for query: " + query+"\n");
							dataB = new JSONArray();
						}

						// When both sides are empty, nothing is written for this query; if that
						// holds for every query, the report file is never created.
						if (dataA.length() <= 0 && dataB.length() <= 0) {
							continue;
						}

						dataFound = true;

						// The query is passed as both queryA and queryB. The start time is taken
						// now, so the reported time covers the comparison and any insertion, not
						// the fetching.
						compareData(dataA, dataB, mismatchReport, query, query, Instant.now(), direction,
								asInsertQuery, tableName, apiUrl, apiKey, isMissingEntriesNeedToInsert, batchSize, serverType);

					}

					if (!dataFound) {
						LOGGER.log(Level.INFO, "No data found for any of the queries. \n\n");
					}else{
						LOGGER.log(Level.INFO, "\n\n#####################################################################################################################################");
						LOGGER.log(Level.INFO, "\nMismatch report generated: " + mismatchReport);
						LOGGER.log(Level.INFO, "\n#######################################################################################################################################");
					}

				} else {
					LOGGER.log(Level.INFO, "Query file not found: " + queryFilePath + "\n\n");
				}

			}

		} catch (Exception e) {
			// Classifies failures by message text: "Invalid API key" and the restricted-words text
			// come from messages thrown in this class or passed through it, and "timed out" from
			// the HTTP layer.
			if (e.getMessage().contains("Invalid API key")) {
				LOGGER.log(Level.SEVERE, "Invalid API key provided", e);
			} else if (e.getMessage().contains("timed out")) {
				LOGGER.log(Level.SEVERE, "Timeout error during API call", e);
			}
			else if(e.getMessage().contains("Query cannot be executed as it contains restricted words.")){
				LOGGER.log(Level.SEVERE, "Query cannot be executed as it contains restricted words.", e);
			}else{
				LOGGER.log(Level.SEVERE, "Error: " +e.getMessage());
			}
		}
	}

	/**
	 * Splits on runs of whitespace and returns the token after the first "from" in any case. A
	 * subquery's FROM is never reached, and a FROM as the last token yields "".
	 */
	private static String getTableNameFromQuery(String query) {
		String[] tokens = query.split("\\s+");
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equalsIgnoreCase("from") && i + 1 < tokens.length) {
				return tokens[i + 1];
			}
		}
		return "";
	}

	/**
	 * Returns "" for null or for a name failing APM_TABLENAME_REGEX; callers take "" to mean skip
	 * the query. The pattern is tested before trimming, so surrounding spaces are allowed through
	 * and then removed.
	 */
	private static String sanitizeTableName(String tableName){
		try{
			if(tableName == null || !tableName.matches(APM_TABLENAME_REGEX)){
				LOGGER.log(Level.WARNING, "Table name does not match the required pattern: " + tableName);
				return "";
			}
			tableName = tableName.trim();
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Error sanitizing table name: " + tableName, e);
			return "";
		}
		return tableName;
	}

	/**
	 * Removes every handler from the root logger and installs one console handler that prints only
	 * the message text plus a line separator. Leading "\n" in messages therefore shows as blank
	 * lines, and exceptions attached to a log call are not printed.
	 */
	public static void configureLogger(Logger logger) {
		Logger rootLogger = Logger.getLogger("");
		// Remove any existing handlers
		for (Handler handler : rootLogger.getHandlers()) {
			rootLogger.removeHandler(handler);
		}
		// Add a new ConsoleHandler with a custom formatter
		ConsoleHandler handler = new ConsoleHandler();
		handler.setFormatter(new SimpleFormatter() {
			@Override
			public String format(LogRecord record) {
				return record.getMessage() + System.lineSeparator();
			}
		});
		rootLogger.addHandler(handler);
	}

	/**
	 * The path is relative to the working directory (../conf/AMServer.properties), so the tool
	 * must run from a directory next to conf. On any load error an empty Properties is returned,
	 * and runComparison then stops because am.server.type is null.
	 */
	public static Properties getAMServerProperties(){

		Properties newprops=new Properties();

		try {
			newprops.load(new FileInputStream(new File(".." + File.separator +"conf"+File.separator+"AMServer.properties")));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in loading AMServer.properties", e);
		}
		return newprops;

	}

	/**
	 * A query rejected by isValidQuery gives an empty array rather than an error. SQL errors are
	 * rethrown, and JSON errors are wrapped as SQLException. The finally block closes the result
	 * set and statement but leaves the shared connection open for the next query.
	 */
	private static JSONArray fetchDataFromDatabase(String query) throws SQLException {

		Statement stmt = null;
		ResultSet rs = null;

		try {
			connection = getConnection();
			stmt = connection.createStatement();
			LOGGER.log(Level.INFO, "\n\nExecuting query: " + query);
			if (isValidQuery(query)) {
				rs = stmt.executeQuery(query);
			} else {
				LOGGER.log(Level.WARNING, "Invalid query detected: " + query);
				return new JSONArray(); // Return empty JSONArray if the query is invalid
			}

			JSONArray jsonArray = convertToJson(rs);
			// Strips keywords in place, so local rows get the same normalisation that
			// fetchDataFromAPI applies to remote rows.
			processData(query, jsonArray);

			return jsonArray;
		} catch (SQLException e) {
			LOGGER.log(Level.INFO, "Error fetching data from database with query: " + query, e);
			throw e;
		} catch (JSONException e) {
			LOGGER.log(Level.SEVERE, "Error processing JSON data", e);
			throw new SQLException("Error processing JSON data", e);
		} finally {
			closeQuietly(rs, stmt);
		}
	}

	/**
	 * For every mapped table whose name occurs in the query, each row's mapped columns are
	 * replaced with their keyword-free values. A query on AM_THRESHOLDCONFIG with NAME "CPU
	 * (Central)" ends up with "CPU ". Rows without the column are left unchanged.
	 */
	private static JSONArray processData(String query, JSONArray jsonArray) throws JSONException {
		for (String tableName : COLUMN_NAME_MAP.keySet()) {
			if (query.contains(tableName)) {
				List<String> columnNames = COLUMN_NAME_MAP.get(tableName);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject row = jsonArray.getJSONObject(i);

					for (String columnName : columnNames) {
						if (row.has(columnName)) {
							String value = row.getString(columnName);
							value = removeKeywords(value);
							row.put(columnName, value);
						}
					}
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Replaces every occurrence of every keyword in turn: "A (Admin) (Central)" becomes "A  ".
	 */
	private static String removeKeywords(String value) {
		for (String keyword : KEYWORDS) {
			value = value.replace(keyword, "");
		}
		return value;
	}

	/**
	 * Builds the connection only on the first call and returns the cached one afterwards. The
	 * provider method is picked by the am.dbserver.type system property, which defaults to pgsql,
	 * and the Connection is read from the "connection" entry of the map it returns.
	 */
	private static Connection getConnection() throws SQLException {

		if (connection == null) {

			LOGGER.log(Level.INFO, "Creating new database connection");

			HashMap<String, Object> sqlDetails = null;

			String dbType = System.getProperty("am.dbserver.type", "pgsql");

			try{

				// Loaded by name at run time, so the class must be on the classpath. A missing
				// class or method is wrapped into an SQLException that stops the run.
				Class<?> startServerClass = Class.forName("com.adventnet.appmanager.server.startup.StartServer");
				Method getConnectionMethod;

				if (dbType.equalsIgnoreCase("pgsql")) {

					getConnectionMethod = startServerClass.getMethod("getPGSQLConnection");
				} else {
					getConnectionMethod = startServerClass.getMethod("getConnection");
				}

				sqlDetails = (HashMap<String, Object>) getConnectionMethod.invoke(null);

			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error invoking StartServer method", e);
				throw new SQLException("Failed to get database connection", e);
			}

			connection = (Connection) sqlDetails.get("connection");
		}

		return connection;
	}

	/**
	 * Column names come from the result metadata, and every value is read with getString. SQL NULL
	 * is stored as "", so a NULL on one side and an empty string on the other compare equal. Two
	 * result columns with the same name collapse into one key.
	 */
	private static JSONArray convertToJson(ResultSet rs) throws SQLException {

		JSONArray jsonArray = new JSONArray();
		ResultSetMetaData metaData = rs.getMetaData();
		List<String> columnNames = new ArrayList<>();

		// Collect column names
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			columnNames.add(metaData.getColumnName(i));
		}

		while (rs.next()) {
			JSONObject rowObject = new JSONObject();

			for (String columnName : columnNames) {

				String columnValue = rs.getString(columnName);
				try {
					rowObject.put(columnName, columnValue != null ? columnValue : "");
				} catch (JSONException e) {
					LOGGER.log(Level.SEVERE, "Error converting column to JSON: " + columnName, e);
				}

			}
			jsonArray.put(rowObject);
		}
		return jsonArray;
	}

	/**
	 * Pages through the remote result until a page has fewer than batchSize rows. With batchSize
	 * 100 and 250 remote rows, three requests return 100, 100 and 50, and offset ends at 300,
	 * which is the "Processed" figure printed. With exactly 200 rows, a third request returning 0
	 * rows ends the loop.
	 */
	private static JSONArray fetchDataFromAPI(String apiUrl, String query, String masId, String apiKey,
			int batchSize, boolean isFiveMillionRange) throws Exception {

		LOGGER.log(Level.INFO, "API URL: " + apiUrl);

		LOGGER.log(Level.INFO, "Query: " + query);
		LOGGER.log(Level.INFO, "Managed Server ID: " + masId);
		LOGGER.log(Level.INFO, "API Key: ********");

		JSONArray jsonArray = new JSONArray();
		int offset = 0;
		int counter = 0;
		boolean moreData = true;

		String remoteUrl = apiUrl + "/AppManager/json/GetAlltableData";

		try {

			LOGGER.log(Level.INFO, "Fetching data from remote server : " + apiUrl + " ...");

			while (moreData) {
				Map<String, String> formData = new HashMap<>();
				formData.put("apikey", apiKey);
				formData.put("masId", masId);
				formData.put("query", query);
				formData.put("batchSize", String.valueOf(batchSize));
				formData.put("offset", String.valueOf(offset));
				formData.put("isFiveMillionRange", String.valueOf(isFiveMillionRange));

				// A fresh request object is used per page, and the finally block closes it even
				// when the status check below throws.
				CustomHttpUtil request = new CustomHttpUtil(remoteUrl, formData, null, null);
				request.setEncodeParams(true);
				request.setTimeouts(timeout, timeout);

				try {
					request.sendPostRequest();

					String responseBody = request.getResponseAsText();
					int responseCode = request.getResponseCode();

					// 4004: authentication failed, 4444: query cannot be executed
					if (responseCode == 400 ||
							responseCode == 4004 || responseBody.contains("\"response-code\":\"4004\"")) {
						throw new Exception("Error: Invalid API key. HTTP Status: " + responseCode);
					} else if (responseCode == 4444) {
						throw new Exception("Error: Unable to fetch data. Error Message: " + FormatUtil.getString("am.restapi.query.readonly"));
					} else if (responseCode != 200) {
						throw new Exception("Error: Unable to fetch data. HTTP Status: " + responseCode);
					}

					// The body must be a JSON array of objects; anything else throws JSONException
					// and ends the fetch.
					JSONArray batchData = new JSONArray(responseBody);

					if (batchData.length() < batchSize) {
						moreData = false;
					}

					for (int i = 0; i < batchData.length(); i++) {
						jsonArray.put(batchData.getJSONObject(i));
					}

					offset += batchSize;
					counter++;

					System.out.print(String.format("\rFetching batch %d | Processed: %d", counter, offset));

				} finally {
					if (request != null) {
						request.closeConnection();
					}
				}
			}

			System.out.println("\nData fetching completed.");
		} catch (Exception e) {
			if (e.getMessage().contains("Invalid API key")) {
				LOGGER.log(Level.SEVERE, "Invalid API key provided", e);
			} else if (e.getMessage().contains("timed out")) {
				LOGGER.log(Level.SEVERE, "Timeout error during API call", e);
			} else {
				LOGGER.log(Level.INFO, "Error fetching data from API with query: " + query + " Exception " + e.getMessage(), e);
			}
			// Rethrown after logging, so runComparison's outer catch ends the run instead of
			// moving on to the next query.
			throw e;
		}

		// The remote rows get the same keyword stripping as the local ones before they are
		// compared.
		return processData(query, jsonArray);
	}

	/**
	 * Overwrites the file with the array indented by four spaces. IO and JSON errors are logged or
	 * printed here and never reach the caller.
	 */
	private static void writeToFile(JSONArray data, String fileName) throws IOException {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileName))) {
			writer.write(data.toString(4));
		} catch (IOException e) {
			LOGGER.log(Level.INFO, "Error writing data to file: " + fileName, e);
			LOGGER.log(Level.SEVERE, "writeToFile : Error: " + e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves both paths canonically, so a name containing ".." that leaves APM_MisMatchReports
	 * is rejected with SecurityException before any file is opened. Append mode lets each query
	 * add its own section to the same report.
	 */
	private static BufferedWriter initBufferedWriter(String mismatchReport) throws IOException {
		// Validate that the mismatch report path is within the expected directory
		File reportFile = new File(mismatchReport);
		File expectedDir = new File(System.getProperty("user.home") + File.separator + "APM_MisMatchReports");
		
		// Ensure the mismatch report path is within the APM_MisMatchReports directory
		if (!reportFile.getCanonicalPath().startsWith(expectedDir.getCanonicalPath())) {
			LOGGER.log(Level.SEVERE, "Invalid mismatch report path detected: " + mismatchReport);
			throw new SecurityException("File path escapes APM_MisMatchReports directory boundary");
		}
		
		return new BufferedWriter(new FileWriter(reportFile, true));
	}

	/**
	 * dataA is always the local rows and dataB the remote rows. Rows found only locally collect
	 * into insertQueriesA for sending to the remote server, and rows found only remotely collect
	 * into insertQueriesB for running locally. serverType decides only which label each direction
	 * carries.
	 */
	private static void compareData(JSONArray dataA, JSONArray dataB, String mismatchReport, String queryA,
			String queryB, Instant startTime, String comparisonDirection, boolean asInsertQuery, String tableName,
			String apiUrl, String apiKey, boolean isMissingEntriesNeedToInsert, int batchSize, String serverType) throws IOException, JSONException {
		LOGGER.log(Level.INFO, "\nComparison started for table: " + tableName + " with query: " + queryA);

		try (BufferedWriter writer = initBufferedWriter(mismatchReport)) {
			String startTimeStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss"));

			// Write the header to the mismatch report
			writer.write("#################################################################################\n");
			writer.write("Mismatches between Admin and Managed Server for query: " + queryA + "\n");
			writer.write("#################################################################################\n");

			int mismatchesA = 0;
			int mismatchesB = 0;
			List<String> insertQueriesA = new ArrayList<>();
			List<String> insertQueriesB = new ArrayList<>();

			// On a managed server, local-only rows are "MAS not in ADMIN". On the admin server,
			// local-only rows are "ADMIN not in MAS", so the direction argument selects the
			// opposite array pair under each server type.
			if (serverType.equalsIgnoreCase("MAS")) {
				if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
					mismatchesA = compareDirectionally(dataA, dataB, writer, "MAS not in ADMIN", asInsertQuery, tableName, insertQueriesA, isMissingEntriesNeedToInsert);
				}
				if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
					mismatchesB = compareDirectionally(dataB, dataA, writer, "ADMIN not in MAS", asInsertQuery, tableName, insertQueriesB, isMissingEntriesNeedToInsert);
				}
			} else if (serverType.equalsIgnoreCase("AAM")) {
				if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
					mismatchesA = compareDirectionally(dataA, dataB, writer, "ADMIN not in MAS", asInsertQuery, tableName, insertQueriesA, isMissingEntriesNeedToInsert);
				}
				if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
					mismatchesB = compareDirectionally(dataB, dataA, writer, "MAS not in ADMIN", asInsertQuery, tableName, insertQueriesB, isMissingEntriesNeedToInsert);
				}
			}

			Instant finish = Instant.now();
			long timeElapsed = Duration.between(startTime, finish).toMillis();

			writer.write("\n### Mismatch Report Summary ###\n");
			writer.write("---------------------------------------------------------------------------------\n");

			// Repeats the same direction test as above, so only the counts of directions that
			// actually ran are written.
			if (serverType.equalsIgnoreCase("MAS")) {
				if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
					writer.write("* Total mismatched rows in MAS not in ADMIN: " + mismatchesA + "\n");
				}
				if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
					writer.write("* Total mismatched rows in ADMIN not in MAS: " + mismatchesB + "\n");
				}
			} else if (serverType.equalsIgnoreCase("AAM")) {
				if ("BD".equalsIgnoreCase(comparisonDirection) || "ADMIN-NOT-IN-MAS".equalsIgnoreCase(comparisonDirection)) {
					writer.write("* Total mismatched rows in ADMIN not in MAS: " + mismatchesA + "\n");
				}
				if ("BD".equalsIgnoreCase(comparisonDirection) || "MAS-NOT-IN-ADMIN".equalsIgnoreCase(comparisonDirection)) {
					writer.write("* Total mismatched rows in MAS not in ADMIN: " + mismatchesB + "\n");
				}
			}

			writer.write("* Query Used : " + queryA + "\n");
			writer.write(String.format("* Report Generation Time: %s\n", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss"))));
			writer.write(String.format("* Time Taken: %d milliseconds\n", timeElapsed) + "\n");
			writer.write("================================================================================\n");
			
			LOGGER.log(Level.INFO, "Comparison Result: Success");

			// Insertion runs only when requested and at least one list has entries. The remote and
			// local steps sit in separate try blocks, so a failed remote send still lets the local
			// inserts run, and each outcome is recorded in the report.
			if(isMissingEntriesNeedToInsert && (!insertQueriesA.isEmpty() || !insertQueriesB.isEmpty())){
				writer.write("#################################################################################\n");
				writer.write("                 Missing Entries Insertion Report                                \n");
				writer.write("#################################################################################\n");
				
				try {
					if(!insertQueriesA.isEmpty()){
						// Handle sending the entries to the remote server
						String remoteURL = apiUrl + "/AppManager/json/ModifyTableData";
						sendQueriesToRemoteServer(insertQueriesA, remoteURL, apiKey, tableName, batchSize, "INSERT");
						writer.write("---------------------------------------------------------------------------------\n");
						writer.write("**Missing Entries Sent to Remote Server**\n");
						writer.write("---------------------------------------------------------------------------------\n");
						writer.write("API URL: " + apiUrl + "\n");
						writer.write("Table Name: " + tableName + "\n");
						writer.write("Total insert queries sent to remote server: " + insertQueriesA.size() + "\n");
						writer.write("Result: Success\n");
						writer.write("================================================================================\n");
					}

				} catch (Exception e) {
					writer.write("---------------------------------------------------------------------------------\n");
					writer.write("**Missing Entries Sent to Remote Server**\n");
					writer.write("---------------------------------------------------------------------------------\n");
					writer.write("API URL: " + apiUrl + "\n");
					writer.write("Table Name: " + tableName + "\n");
					writer.write("Error sending insert queries to remote server: " + e.getMessage() + "\n");
					writer.write("Result: Failure\n");
					writer.write("================================================================================\n");
				}

				try {
					if(!insertQueriesB.isEmpty()){
						// Handle inserting the entries to the local database
						executeInsertQueriesLocally(insertQueriesB, tableName);
						writer.write("---------------------------------------------------------------------------------\n");
						writer.write("**Missing Entries Inserted Locally**  \n");
						writer.write("---------------------------------------------------------------------------------\n");
						writer.write("Table Name: " + tableName + "\n");
						writer.write("Total insert queries executed locally: " + insertQueriesB.size() + "\n");
						writer.write("Result: Success\n");
						writer.write("================================================================================\n");
					}
				} catch (Exception e) {
					writer.write("---------------------------------------------------------------------------------\n");
					writer.write("**Missing Entries Sent to Remote Server**\n");
					writer.write("---------------------------------------------------------------------------------\n");
					writer.write("Error executing insert queries locally: " + e.getMessage() + "\n");
					writer.write("Result: Failure\n");
					writer.write("================================================================================\n");
				}
			}
		}
	}

	/**
	 * Runs all valid queries as one JDBC batch. If the batch fails, every valid query is run again
	 * one by one and the failures are counted. With 2 of 5 failing, the thrown message reads "2 of
	 * 5 insert queries failed". Queries rejected by isValidQuery are only logged, never counted.
	 */
	private static void executeInsertQueriesLocally(List<String> insertQueries, String tableName) throws SQLException{
		Statement stmt = null;
		try{
			connection = getConnection();
			stmt = connection.createStatement();

			LOGGER.log(Level.INFO, "\n\nStarted inserting missing data locally for table: " + tableName + " ...");

			for (String query : insertQueries) {
				if (isValidQuery(query)) {
					stmt.addBatch(query);
				} else {
					LOGGER.log(Level.WARNING, "Skipping invalid query: " + query);
				}
			}

			try {
				stmt.executeBatch();
				LOGGER.log(Level.INFO, "\nSuccessfully inserted the missing rows locally for table: " + tableName);
			} catch (SQLException batchException) {
				LOGGER.log(Level.WARNING, "Batch execution failed, executing queries individually", batchException);
				int failedCount = 0;
				for (String query : insertQueries) {
					try {
						if (isValidQuery(query)) {
							stmt.executeUpdate(query);
						} else {
							LOGGER.log(Level.WARNING, "Skipping invalid query: " + query);
						}
					} catch (SQLException individualException) {
						failedCount++;
						LOGGER.log(Level.SEVERE, "Error executing individual insert query: " + query, individualException);
					}
				}
				if (failedCount > 0) {
					throw new SQLException(failedCount + " of " + insertQueries.size() + " insert queries failed locally for table: " + tableName);
				}
			}

		}catch(SQLException e){
			LOGGER.log(Level.SEVERE, "Error executing insert queries locally", e);
			throw e;
		}finally {
			closeQuietly(stmt);
		}
	}

	/**
	 * Sends queries in chunks of batchSize, joined with "|||" in one form field. With 250 queries
	 * and batchSize 100, the chunks are [0,100), [100,200) and [200,250), and the log shows
	 * (250+99)/100 = 3 batches. Any non-200 status throws and stops the remaining chunks, but
	 * chunks already sent stay applied.
	 */
	private static void sendQueriesToRemoteServer(List<String> queries, String apiUrl, String apiKey, String tableName, int batchSize, String action) throws Exception {
		try {
			for (int i = 0; i < queries.size(); i += batchSize) {
				List<String> batch = queries.subList(i, Math.min(i + batchSize, queries.size()));
				Map<String, String> formData = new HashMap<>();
				formData.put("apikey", apiKey);
				formData.put("queries", String.join("|||", batch)); // Custom delimiter

				if (action.equalsIgnoreCase("DELETE")) {
					LOGGER.log(Level.INFO, "Sending delete query for table: " + tableName + " to Remote Server URL: " + apiUrl);
				} else {
					if (i == 0) {
						LOGGER.log(Level.INFO, "\n\nSending the Missing rows in batches for table: " + tableName + " to " + action + " on Remote Server URL: " + apiUrl);
					}
					LOGGER.log(Level.INFO, "Sending batch " + (i / batchSize + 1) + " of " + (queries.size() + batchSize - 1) / batchSize);
				}

				// Unlike fetchDataFromAPI, the response body is not read here; only the status
				// code decides success.
				CustomHttpUtil request = new CustomHttpUtil(apiUrl, formData, null, null);
				request.setTimeouts(timeout, timeout);
				request.setEncodeParams(true);

				try{
					request.sendPostRequest();
					int responseCode = request.getResponseCode();
					// 4444: query cannot be executed
					if (responseCode == 400) {
						throw new Exception("Error: Invalid API key. HTTP Status: " + responseCode);
					} else if (responseCode == 4444) {
						throw new Exception("Error: Unable to " + action + " data. Error Message: " + FormatUtil.getString("am.restapi.query.cannot.execute"));
					} else if (responseCode != 200) {
						throw new Exception("Error: Unable to " + action + " data. HTTP Status: " + responseCode);
					}
				}finally{
					if (request != null) {
						request.closeConnection();
					}
				}
			}

			if(action.equalsIgnoreCase("INSERT")){
				LOGGER.log(Level.INFO, "Successfully inserted the missing rows in table: " + tableName + " on remote server: " + apiUrl);
			}else{
				LOGGER.log(Level.INFO, "Successfully deleted the stray rows in table: " + tableName + " on remote server: " + apiUrl);
			}

		} catch (Exception e) {
			if (e.getMessage().contains("timed out")) {
				LOGGER.log(Level.SEVERE, "sendQueriesToRemoteServer : Timeout error during API call for action: " + action,e);
			} else {
				LOGGER.log(Level.SEVERE, "sendQueriesToRemoteServer : Error sending " + action.toLowerCase() + " queries to remote server", e);
			}
			throw e;
		}
	}

	/**
	 * Headers come from the first source row only. Each source row is searched linearly across all
	 * target rows, so the work grows as source size times target size. Several identical source
	 * rows can all match the same single target row, so duplicates are not counted as mismatches.
	 */
	private static int compareDirectionally(JSONArray source, JSONArray target, BufferedWriter writer,
			String message, boolean asInsertQuery, String tableName, List<String> insertQueries, boolean isMissingEntriesNeedToInsert) throws IOException, JSONException {

		int mismatchCount = 0;
		if (source.length() > 0) {
			JSONObject firstRow = source.getJSONObject(0);

			writer.write("***** Row(s) in " + message + " *****\n");
			writer.write("---------------------------------------------------------------------------------\n");

			Iterator<String> keys = firstRow.keys();
			List<String> headers = new ArrayList<>();

			boolean headersValid = true;
			while (keys.hasNext()) {
				String header = keys.next();
				headers.add(header);
				writer.write(header + ",");
				// A single header failing the name pattern turns off INSERT generation for the
				// whole table, because headers go into the SQL text unquoted.
				if (!isValidColumnName(header)) {
					headersValid = false;
				}
			}
			writer.write("\n\n");

			if (!headersValid && (asInsertQuery || isMissingEntriesNeedToInsert)) {
				LOGGER.log(Level.WARNING, "Column names do not match the required pattern. Insert queries will not be generated for table: " + tableName);
			}

			int counter = 0;

			for (int i = 0; i < source.length(); i++) {

				JSONObject sourceRow = source.getJSONObject(i);
				boolean matchFound = false;

				for (int j = 0; j < target.length(); j++) {
					JSONObject targetRow = target.getJSONObject(j);

					if (areJSONObjectsEqual(sourceRow, targetRow)) {
						matchFound = true;
						break;
					}
				}
			
				if (!matchFound) {
					mismatchCount++;
					if((asInsertQuery || isMissingEntriesNeedToInsert) && headersValid){
						// Every value is written as a quoted string literal with single quotes
						// doubled: O'Neil becomes 'O''Neil', and a number 5 becomes '5'.
						StringBuilder insertQuery = new StringBuilder("INSERT INTO " + tableName + " (");
						for (String header : headers) {
							insertQuery.append(header).append(",");
						}
						insertQuery.setLength(insertQuery.length() - 1); // Remove last comma
						insertQuery.append(") VALUES (");
						for (String header : headers) {
							insertQuery.append("'").append(sourceRow.optString(header, "").replace("'", "''")).append("',");
						}
						insertQuery.setLength(insertQuery.length() - 1); // Remove last comma
						insertQuery.append(");");

						// asInsertQuery puts the SQL statement in the report; otherwise the report
						// gets the row as comma-separated values with commas inside values escaped
						// as "\,".
						if(asInsertQuery ){
							writer.write(insertQuery.toString() + "\n");
						}else{
							for (String header : headers) {
								writer.write(sourceRow.optString(header, "").replace(",", "\\,") + ",");
							}
							writer.write("\n");
						}

						// The statement is collected for execution only when insertion was
						// requested; with asInsertQuery alone it is just written to the report.
						if (isMissingEntriesNeedToInsert ) {
							insertQueries.add(insertQuery.toString());
						}
					} else {
						for (String header : headers) {
							writer.write(sourceRow.optString(header, "").replace(",", "\\,") + ",");
						}
						writer.write("\n");
					}
				}
				counter++;
				System.out.print("\r" + message+" : " + "Processing row " + counter + " of " + source.length());
			}
			System.out.println();
		}

		// Also written when the source is empty, in which case no header block comes before it.
		if (mismatchCount == 0) {
			writer.write("(No mismatched rows found) \n");
		}
		writer.write("================================================================================\n");
		return mismatchCount;
	}

	/**
	 * Uses the same pattern as table names, since column names are also pasted into INSERT text
	 * unquoted.
	 */
	private static boolean isValidColumnName(String columnName) {
		return columnName != null && columnName.matches(APM_TABLENAME_REGEX);
	}

	/**
	 * Rows are equal when they have the same number of keys, every key of objA is present in objB,
	 * and the values match as trimmed strings ignoring case. Key order does not matter:
	 * {"NAME":"Disk","ID":"5"} equals {"ID":"5 ","NAME":"disk"}.
	 */
	private static boolean areJSONObjectsEqual(JSONObject objA, JSONObject objB) {
		if (objA.length() != objB.length()) {
			return false;
		}

		Iterator<String> keys = objA.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!objB.has(key)) {
				return false;
			}

			Object valueA = objA.opt(key);
			Object valueB = objB.opt(key);

			// Handle case where either value is null
			if (valueA == null || valueB == null) {
				if (valueA != valueB) {  // One is null but not the other
					return false;
				}
				continue;  // Both are null, so they're equal for this key
			}

			// Compare trimmed string forms, ignoring case
			String strValueA = String.valueOf(valueA).trim();
			String strValueB = String.valueOf(valueB).trim();

			if (!strValueA.equalsIgnoreCase(strValueB)) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Closes in the order given, so callers pass the result set before its statement. Close
	 * failures are logged and do not stop the remaining closes.
	 */
	private static void closeQuietly(AutoCloseable... closeables) {
		for (AutoCloseable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignored) {
					LOGGER.log(Level.WARNING, "Failed to close resource", ignored);
				}
			}
		}
	}

	/**
	 * Rejects a query if any listed string appears anywhere in it, ignoring case. Pattern.quote
	 * makes each entry literal, so "**" or "\\" are matched as plain text. Because the match is by
	 * substring, an entry also rejects every longer name that contains it, for example any table
	 * name containing "AM_ARGS_".
	 */
	public static boolean isValidQuery(String query){

		String[] restrictedStrings = {"--", "**", "/*", "*/", "//", "\\", "!!", "show databases", "mysql.", "\\l", "\\g", "pgp_", "information_schema.",
				"AM_SAP_CONFIG", "AM_SCRIPTHOSTDETAILS", "AM_PLUGIN_AUTHKEY", "AM_UserTokenDetails", "SERVICEDESK_RESTAPI", "AM_INTEGRATEDPRODUCTS",
				"AM_MYPAGE_PUBLISHKEYS", "AM_MYFIELDS_LOCATION", "AM_UserPasswordHistory", "AM_DOMAINCONTROLLERS", "AM_UserPasswordTable", "AM_MAS_SERVER_EXT",
				"SWDETAILS", "AM_ProxyServerConfig", "AM_URL", "RESTAPISEQUENCE_CHILD_DETAILS", "AM_WSM_Config", "AM_SAML_ADFS_DETAILS", "AM_OAUTHPROVIDER", "AM_OAUTH_AUTHCODEGRANT",
				"AM_OAUTH_CLIENTCREDGRANT", "AM_OAUTH_RESOWNERGRANT", "AM_WEB_TOKEN_DETAILS", "AM_APACHE_CONFIG", "HostDetails", "AM_OVM_ARGS", "AM_RHEV_ARGS", "AM_VCENTER_ARGS",
				"AM_VMHORIZON_ARGS", "AM_ARGS_", "AM_RESOURCECONFIG", "AM_EXPORTINFO", "DBPoll", "USMTABLE", "AM_SNMP_EXT_INFO", "AM_HOSTINFO", "AM_V1_TRAPACTION", "AM_V2_TRAPACTION",
				"AM_V3_TRAPACTION", "AM_MAILSETTINGS", "AM_SMSGATEWAY", "AM_RESTAPI_ACTION"
		};

		String query1 = query;

		for (String checkString : restrictedStrings) {
			Pattern pattern = Pattern.compile(Pattern.quote(checkString), Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(query1);
			if (matcher.find()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses underscores in place of colons and spaces, so the result can be used in a file name on
	 * common file systems.
	 */
	private static synchronized String getCurrentTimestamp() {

		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH_mm_ss"));
	}
}
