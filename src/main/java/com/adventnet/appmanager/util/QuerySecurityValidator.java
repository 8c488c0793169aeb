/*
 * Screens a single SQL statement from a query tool with substring blocklists, regular expressions
 * and a write-keyword pattern. validDBQuery drives the main path: it reduces the input to one
 * non-comment line and refuses it if containsPermanentlyRestrictedFunction fires. With the
 * read-only server setting on, it also refuses anything validateReadOnlyQuery or isValidQuery
 * flags, and it then classifies the statement by its leading word into a Properties result.
 * validateQuery is a separate template check for create-table and select text.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

public final class QuerySecurityValidator {
	
	private QuerySecurityValidator() {
	}

	public enum QueryType {
		CREATE,
		SELECT
	}

	/**
	 * The text must start with "create table " and end with ')', and the lookahead refuses it if
	 * any listed keyword or symbol follows the prefix: "CREATE TABLE t (id int)" passes, while
	 * "create table t (id int); drop table u (x)" fails on "drop ".
	 */
	private static final String CREATE_QUERY_REGEX = "(?i)^create table (?!.*(?:drop |ALTER |TRUNCATE |delete |update |--|\\*\\*|\\/\\*|\\*\\/|\\/\\/|\\\\\\\\|!!|show\\s+databases|mysql\\.|\\\\l|\\\\g|pgp_|information_schema\\.)).*\\)$";


	/**
	 * Same rules for "select "; the closing ')' is required, so "select * from t" is refused but
	 * "select * from t where id in (1, 2)" passes.
	 */
	private static final String SELECT_QUERY_REGEX = "(?i)^select (?!.*(?:drop |ALTER |TRUNCATE |delete |update |--|\\*\\*|\\/\\*|\\*\\/|\\/\\/|\\\\\\\\|!!|show\\s+databases|mysql\\.|\\\\l|\\\\g|pgp_|information_schema\\.)).*\\)$";

	/**
	 * Matched as plain substrings of the lower-cased query whether or not read-only mode is on, so
	 * an entry such as "lpad" also hits any longer name that contains it.
	 */
	private static final String[] PERMANENTLY_RESTRICTED_FUNCTIONS
			= {
				"$$",
				"||",
				"execute ",
				"dblink", "_to_xml",
				"gen_random_",
				"generate_series",
				"waitfor",
				"postgres_fdw", "mysql_fdw", "oracle_fdw",
				"lo_", "pg_largeobject",
				"pg_read_", "pg_write_file", "pg_stat_file", "pg_ls_dir",
				"pg_sleep", "pg_delay",
				"pg_backend_", "pg_terminate_backend", "current_query", "pg_cancel_backend",
				"pg_relation_", "_advisory_", "lpad", "rpad",
				"pg_has_role", "_is_visible",
				"pg_get_", "pg_reload_conf", "pg_file_",
				"xp_cmdshell",
				"sp_oacreate",
				"sp_oamethod",
				"openrowset",
				"opendatasource",
				"bulk insert",
				"xp_dirtree",
				"xp_fileexist",
				"xp_regread",
				"sp_configure"
			};

	/**
	 * COPY, then TO or FROM with no semicolon between, then PROGRAM or a quoted literal: "COPY t
	 * TO 'out.csv'" matches, "COPY t TO STDOUT" does not.
	 */
	private static final Pattern COPY_PROGRAM_PATTERN = Pattern.compile(
			"\\bcopy\\b[^;]*\\b(?:to|from)\\s+(?:program\\b|'[^']*'|\"[^\"]*\")",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern REPEAT_PATTERN = Pattern.compile(
			"\\brepeat\\s*\\(",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern HAS_PRIVILEGE_PATTERN = Pattern.compile(
			"\\bhas_\\w+_privilege\\b",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern CHR_PATTERN = Pattern.compile(
			"\\bchr\\s*\\(",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern CONCAT_PATTERN = Pattern.compile(
			"\\bconcat(?:_ws)?\\s*\\(",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern SET_CONFIG_PATTERN = Pattern.compile(
			"\\bset_config\\s*\\(",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Run against the original text after the substring list; each pattern is CASE_INSENSITIVE, so
	 * no lower-casing is needed.
	 */
	private static final Pattern[] PERMANENTLY_RESTRICTED_PATTERNS
			= {
				COPY_PROGRAM_PATTERN,
				REPEAT_PATTERN,
				HAS_PRIVILEGE_PATTERN,
				CHR_PATTERN,
				CONCAT_PATTERN,
				SET_CONFIG_PATTERN
			};

	/**
	 * Kept in lower case to match the lower-cased query in isValidQuery; validDBQuery consults
	 * this list only in read-only mode, where "select 1 -- x" is refused on "--".
	 */
	private static final String[] RESTRICTED_STRINGS
			= {
				"--", "**", "/*", "*/", "//", "\\", "!!",
				"show databases",
				"mysql.",
				"\\l", "\\g",
				"pgp_",
				"information_schema.",
				"am_sap_config",
				"am_scripthostdetails",
				"am_plugin_authkey",
				"am_usertokendetails",
				"servicedesk_restapi",
				"am_integratedproducts",
				"am_mypage_publishkeys",
				"am_myfields_location",
				"am_userpasswordhistory",
				"am_domaincontrollers",
				"am_userpasswordtable",
				"am_mas_server_ext",
				"swdetails",
				"am_proxyserverconfig",
				"am_url",
				"restapisequence_child_details",
				"am_wsm_config",
				"am_saml_adfs_details",
				"am_oauthprovider",
				"am_oauth_authcodegrant",
				"am_oauth_clientcredgrant",
				"am_oauth_resownergrant",
				"am_web_token_details",
				"am_apache_config",
				"hostdetails",
				"am_ovm_args",
				"am_rhev_args",
				"am_vcenter_args",
				"am_vmhorizon_args",
				"am_args_",
				"am_resourceconfig",
				"am_exportinfo",
				"dbpoll",
				"usmtable",

				"am_snmp_ext_info",
				"am_hostinfo",
				"am_v1_trapaction",
				"am_v2_trapaction",
				"am_v3_trapaction",
				"am_mailsettings",
				"am_smsgateway",
				"am_restapi_action",
				"am_action_execution_audit",
				"am_execprogram_action_execution",
				"am_slack_action_execution",
				"am_ticket_action_execution",
				"am_email_action_execution",
			};

	/**
	 * Used with find(), and everything before the keyword is optional, so a listed keyword ending
	 * at a word boundary anywhere in the text counts: "select * from t; delete from t" matches,
	 * "select * from t" does not.
	 */
	private static final Pattern READ_ONLY_QUERY_PATTERN = Pattern.compile("(?i);?\\s*\\(*\\s*(CREATE|ALTER|DROP|TRUNCATE|RENAME|INSERT|UPDATE|DELETE|MERGE|LOCK TABLE|CALL|EXPLAIN PLAN|EXPLAIN ANALYZE|GRANT|REVOKE|ANALYZE|AUDIT|COMMENT|COMMIT|ROLLBACK|SAVEPOINT|SET TRANSACTION|SET ROLE|SHOW|USE|DESCRIBE|COPY)\\b");

	/**
	 * True means a write, DDL or session keyword was found, so true means the query is not
	 * read-only; a null query throws NullPointerException inside matcher(), which is caught and
	 * gives false.
	 */
	public static boolean validateReadOnlyQuery(String query) {

		boolean b = false;

		try {
			Matcher m = READ_ONLY_QUERY_PATTERN.matcher(query);
			b = m.find();
		} catch (Exception e) {
			AMLog.debug("QuerySecurityValidator :: validateReadOnlyQuery() :: Exception when validating the given query for read-only operations. Error Message: " + e.getMessage());
			e.printStackTrace();
			
		}
		return b;
	}

	/**
	 * False for null or on the first RESTRICTED_STRINGS hit, which is audit-logged; an empty
	 * string passes.
	 */
	public static boolean isValidQuery(String query) {
		if (query == null) {
			return false;
		}
		String lowerQuery = query.toLowerCase();
		for (String checkString : RESTRICTED_STRINGS) {
			if (lowerQuery.contains(checkString)) {

				AMLog.audit("QuerySecurityValidator :: isValidQuery() :: Restricted Value: " + checkString + " :: Query contains restricted symbol or keyword");

				return false;
			}
		}
		return true;
	}

	/**
	 * True on the first hit, checking substrings before patterns, with the match audit-logged;
	 * null or empty input gives false.
	 */
	public static boolean containsPermanentlyRestrictedFunction(String query) {
		if (query == null || query.isEmpty()) {
			return false;
		}
		String lowerQuery = query.toLowerCase();
		for (String restricted : PERMANENTLY_RESTRICTED_FUNCTIONS) {
			if (lowerQuery.contains(restricted)) {
				AMLog.audit("QuerySecurityValidator :: containsPermanentlyRestrictedFunction() :: Restricted Value: " + restricted + " :: Query contains permanently restricted symbol or keyword");
				return true;
			}
		}
		for (Pattern restricted : PERMANENTLY_RESTRICTED_PATTERNS) {
			if (restricted.matcher(query).find()) {
				AMLog.audit("QuerySecurityValidator :: containsPermanentlyRestrictedFunction() :: Restricted Pattern: " + restricted.pattern() + " :: Query matches permanently restricted pattern");
				return true;
			}
		}
		return false;
		
	}

	/**
	 * Returns the query unchanged if it fits the chosen template, otherwise null; a null type
	 * throws NullPointerException at the switch.
	 */
	public static String validateQuery( QueryType validate, String query) {
		switch (validate) {
		case CREATE:
			if (AMSecurityUtil.matchPattern(query, CREATE_QUERY_REGEX)) {
				return query;
			}
			break;
		case SELECT:
			if (AMSecurityUtil.matchPattern(query, SELECT_QUERY_REGEX)) {
				return query;
			}
			break;
		default:
			break;
		}
		return null;
	}

        /**
         * Returns Properties with Status and StateChangeQuery as "true"/"false" text, ErrorMessage
         * as a localized message or "NoError", ValidQuery as the kept line, MethodCall as G, P, U
         * or D, and ResponseStatus as a Response.Status object.
         */
        public static Properties validDBQuery(String queryDetails) {
                Boolean isValidQuery = false;
                Boolean isStateChangeQuery = false;
                String errorMessage = FormatUtil.getString("am.query.tool.unknown.exception");
                Properties toReturn = new Properties();
                String methodCall = "P";
                // Left at BAD_REQUEST even for accepted queries; Status carries the verdict.
                Response.Status responseStatus = Response.Status.BAD_REQUEST;
                try {
                        if(!SecurityUtil.isValid(queryDetails)) {
                                queryDetails = "";
                        errorMessage = FormatUtil.getString("am.query.tool.noquery.exception");
                        }
                        else{
                                String query;
                                StringTokenizer tokens;
                                int noOfQueries = 0;
                                // Each line is a separate candidate; lines failing
                                // SecurityUtil.isValid or starting with # or -- after trimming are
                                // skipped, and each kept line overwrites queryDetails, so it ends
                                // up holding the last one.
                                tokens = new StringTokenizer(queryDetails,"\n");
                                while(tokens.hasMoreTokens()) {
                                        try{
                                                query = tokens.nextToken().trim();
                                                if(SecurityUtil.isValid(query)) {
                                                        if((query.indexOf("#") != 0) && (query.indexOf("--") !=0)) {
                                                                queryDetails = query;
                                                                noOfQueries++;
                                                        }
                                                }
                                        } catch (Exception ex){
                                                AMLog.debug("QuerySecurityValidator :: validDBQuery() :: Exception when tokenizing the given query. Error Message: "+ex.getMessage());
                                                ex.printStackTrace();
                                        }
                                }
                                // Exactly one line must survive: "select *\nfrom t" is refused as
                                // two queries, while "-- note\nselect 1" counts as one.
                                if(noOfQueries == 0)
                                        errorMessage = FormatUtil.getString("am.query.tool.noquery.exception");
                                else if(noOfQueries > 1)
                                        errorMessage = FormatUtil.getString("am.query.tool.morequery.exception");
                                else{
                                        query = queryDetails.toLowerCase();
                                        // Checked first and independent of configuration, so these
                                        // functions are refused even with read-only mode off.
                                        if(containsPermanentlyRestrictedFunction(queryDetails)) {
                        			errorMessage = FormatUtil.getString("am.query.tool.validdefault.exception");
                        			responseStatus = Response.Status.FORBIDDEN;
                        		}
					else if(DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled") && (validateReadOnlyQuery(queryDetails) || !isValidQuery(queryDetails))) {
                                                // Read-only mode refuses any listed write keyword or
                                                // restricted string, so the insert, update and
                                                // delete branches below are reached only with it
                                                // off.
                                                errorMessage = FormatUtil.getString("am.query.tool.readonly.exception");
                        			responseStatus = Response.Status.FORBIDDEN;
                                        }
					else if (query.startsWith("use"))
					{
					 	errorMessage = FormatUtil.getString("am.query.tool.usecmd.exception");
                                                responseStatus = Response.Status.FORBIDDEN;
					}
                                        else
                        			{
                        					errorMessage = "NoError";
                        					isValidQuery = true;
                        					if ( query.startsWith("select") ) {
                        						methodCall = "G";
                        					}
                        					else if ( query.startsWith("insert") ) {
                        						methodCall   = "P";
                        						isStateChangeQuery = true;
                        					}
                        					else if ( query.startsWith("update") ) {
                        						methodCall = "U";
                        						isStateChangeQuery = true;
                        					}
                        					else if ( query.startsWith("delete") ) {
                        						methodCall = "D";
                        						isStateChangeQuery = true;
                        					}
                                                                // CTE queries are treated as reads only when allowed by configuration
                                                                else if(((DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))||(DBUtil.getGlobalConfigValueasBoolean("am.db.allow.cte.query"))) && query.startsWith("with ") && !validateReadOnlyQuery(queryDetails)){
                                                                	// A with-query counts as a read only when either
                                                                	// global setting allows it and no write keyword
                                                                	// appears; "with x as (delete from t returning *)
                                                                	// select * from x" falls through to P.
                                                                	methodCall = "G";
                                                                }
                        					else {
                        						methodCall   = "P";
                        						isStateChangeQuery = true;
                        					}
						}
                                }
                        }
                }
                catch(Exception e)
                {
                        // The error message keeps whatever value it had when the exception was
                        // thrown.
                        responseStatus = Response.Status.INTERNAL_SERVER_ERROR;
                    AMLog.debug("QuerySecurityValidator :: validDBQuery() :: Exception when validating the given query. Error Message: "+e.getMessage());
                        e.printStackTrace();
                }
                finally{
						// Runs on every path, so all six keys are always set.
						toReturn.setProperty("Status",String.valueOf(isValidQuery));
						toReturn.setProperty("StateChangeQuery",String.valueOf(isStateChangeQuery));
						toReturn.setProperty("ErrorMessage",errorMessage);
						toReturn.setProperty("ValidQuery",queryDetails);
						toReturn.setProperty("MethodCall",methodCall);
						// Uses put, not setProperty, because the value is not a String;
						// getProperty returns null for it, so callers must read it with get.
						toReturn.put("ResponseStatus", responseStatus);
                }
                return toReturn;
        }

}
