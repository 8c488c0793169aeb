package com.adventnet.appmanager.util;

import com.adventnet.iam.security.UploadedFileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The checks that keep request values out of SQL, HTML, scripts, URLs and file paths: numbers
 * and names are validated before they are put into a query, text is encoded before it is put
 * into a page, files are resolved inside one of the product's folders (AMFolders), and XML is
 * parsed without external entities. It also keeps the passwords of the product's key stores.
 */
public class AMSecurityUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	// a space is allowed: conf types name tables and arguments in words ("Execution Time", "Database Name")
	private static final Pattern TABLE_NAME = Pattern.compile("^[A-Za-z0-9_#$. ]{1,128}$");
	private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z0-9_#$. ]{1,128}$");
	private static final Pattern COLUMN_NAMES = Pattern.compile("^[A-Za-z0-9_#$.]{1,128}(\\s*,\\s*[A-Za-z0-9_#$.]{1,128})*$");
	private static final Pattern COLUMN_CONDITION = Pattern.compile("^(=|!=|<>|<|>|<=|>=|(?i:like|not like|in|not in|is|is not|and|or))$");
	private static final Pattern ATTRIBUTES_EXPRESSION = Pattern.compile("^[A-Za-z0-9_.\\s+\\-*/%(),]{1,1000}$");
	private static final Pattern RESOURCE_TYPE_NAME = Pattern.compile("^[\\p{L}\\p{N}_.\\-:/()&+ ]{1,200}$");
	private static final Pattern DISPLAY_NAME = Pattern.compile("^[^<>\"'`]{1,250}$");
	private static final Pattern DATABASE_NAMES = Pattern.compile("^[\\p{L}\\p{N}_.$#@\\- ]{1,128}(\\s*,\\s*[\\p{L}\\p{N}_.$#@\\- ]{1,128})*$");
	private static final Pattern USER_NAME = Pattern.compile("^[\\p{L}\\p{N}_.@\\-\\\\ ]{1,100}$");
	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern IPV6 = Pattern.compile("^[0-9A-Fa-f:.]{2,45}(%[\\w.]+)?$");

	/** Patterns for values read back from tables before they go into other queries. */
	public enum AMSafeRegex
	{
		/** a column name or simple column expression */
		ATTRIBUTE_VALUE("^[A-Za-z0-9_.]{1,128}$"),
		/** the comparison of a capacity planning threshold */
		CAPACITY_PLANNING_THRESHOLD_CONDITION("^(<|>|<=|>=|=|!=|<>|LT|GT|LE|GE|EQ|NE)$");

		private final Pattern pattern;

		AMSafeRegex(String regex)
		{
			this.pattern = Pattern.compile(regex);
		}

		public Pattern getPattern()
		{
			return pattern;
		}
	}

	/**
	 * The folders that files are read from and written to. Each lies under the working folder
	 * (the home the server runs in: the system property webnms.rootdir, else the current
	 * folder) or, for the few marked, under the product's home, the folder above it.
	 */
	public enum AMFolders
	{
		APM_HOME_FOLDER(true, ""),
		APM_WORKING_FOLDER(false, ""),
		APM_CONF(false, "conf"),
		AM_HOME_CONF(true, "conf"),
		USER_HOME_CONF(false, "conf"),
		APM_ADV_SEARCH_CONF(false, "conf/advancedsearch"),
		APM_LOGS_FOLDER(true, "logs"),
		APM_LOGS_DEBUG_FOLDER(true, "logs/debug"),
		APM_AGENT_LOGS_FOLDER(true, "logs/agentlogs"),
		APPLOG_ARCHIVE_DIRECTORY(true, "logs/applog_archive"),
		APM_BACKUP_FOLDER(true, "backup"),
		DEBUG_INFO_FOLDER(false, "debuginfo"),
		HTML_DIRECTORY(false, "html"),
		USERS_FOLDER(false, "users"),
		WEBCLIENT_FOLDER(false, "webclient"),
		IMAGES_FOLDER(false, "images"),
		IMAGE_TEMP_FOLDER(false, "images/temp"),
		WIDGETS_FOLDER(false, "images/widgets"),
		REBRANDING_IMAGES_DEST_FOLDER(false, "images/rebranding"),
		REBRANDING_PRODUCT_IMAGES_DEST_FOLDER(false, "images/rebranding/product"),
		AD_FOLDER(false, "images/ad"),
		INPRODAD_FOLDER(false, "images/inprodad"),
		TEMP_SS_FOLDER(false, "temp/screenshots"),
		REPORT_FILES_FOLDER(false, "reports"),
		REPORT_BOOK_FOLDER(false, "reports/reportbook"),
		PATCH_FOLDER(true, "Patch"),
		PATCHES_FOLDER(true, "patches"),
		HOTFIXES_FOLDER(true, "hotfixes"),
		QUICKFIXES_FOLDER(false, "quickfixes"),
		APPLIED_QUICKFIXES_FOLDER(false, "quickfixes/applied"),
		CONF_QUICKFIX_FOLDER(false, "conf/quickfixes"),
		UPDATE_QUERY_FOLDER(false, "conf/updatequeries"),
		SUPPORT_FOLDER(true, "support"),
		BULK_DISCOVERY(false, "conf/bulkdiscovery"),
		BULK_DISCOVERY_DATA(false, "conf/bulkdiscovery/data"),
		CLI_TOOL_XML_FOLDER(false, "conf/clitools"),
		CLOUD_CONFIGURATIONS_FOLDER(false, "conf/cloud"),
		AMAZON_CONFIGURATIONS(false, "conf/cloud/amazon"),
		AKS_CONFIG_FOLDER(false, "conf/cloud/aks"),
		EKS_CONFIG_FOLDER(false, "conf/cloud/eks"),
		MS365_CONFIG_FOLDER(false, "conf/cloud/ms365"),
		LAMA_XML_FOLDER(false, "conf/lama"),
		MCP_FOLDER(false, "conf/mcp"),
		GENAI_FOLDER(false, "conf/genai"),
		PROMETHEUS_FRAMEWORK_XML_FOLDER(false, "conf/prometheus"),
		KERBEROS_KEYTAB_FOLDER(false, "conf/kerberos"),
		URL_CERT_FOLDER(false, "conf/urlcertificates"),
		EXT_AUTO_DOWNLOAD_CONF_FOLDER(false, "conf/extdownload"),
		EXT_AUTO_DOWNLOAD_RESOURCES_FOLDER(false, "resources/extdownload"),
		EXT_AUTO_DOWNLOAD_TEMP_FOLDER(false, "temp/extdownload"),
		EXT_AUTO_DOWNLOAD_FSO_FOLDER(false, "resources/extdownload/fso"),
		FSO_RESOURCES(false, "resources/fso"),
		ISP_ASN_RESOURCES_FOLDER(false, "resources/ispasn"),
		INSIGHT_RESOURCES(false, "resources/apminsight"),
		INSIGHT_RESOURCES_JAVA(false, "resources/apminsight/java"),
		INSIGHT_RESOURCES_DOTNET(false, "resources/apminsight/dotnet"),
		INSIGHT_RESOURCES_OTEL(false, "resources/apminsight/otel"),
		APMINSIGHT_RESOURCE_SCRIPTFILES_FOLDER(false, "resources/apminsight/scripts"),
		APMINSIGHT_TEMPLATE_SCRIPTFILES_FOLDER(false, "conf/apminsight/scripts"),
		MIBS_FOLDER(false, "mibs"),
		MYSQL_DRIVER_FOLDER(false, "lib/mysql"),
		SAP_FOLDER(false, "temp/sap"),
		SIEBEL_COMMANDS_FOLDER(false, "temp/siebel"),
		RBM_WEBSCRIPTS(false, "rbm/webscripts"),
		RBM_WEBSCRIPTS_TEST(false, "rbm/webscripts/test"),
		RBM_TESTSCRIPT_FOLDER(false, "rbm/testscripts"),
		RBM_SCREENSHOTS(false, "rbm/screenshots"),
		SDPCLOUD_ZIP_FOLDER(false, "temp/sdpcloud"),
		SDPCLOUD_BULK_DATA(false, "temp/sdpcloud/bulkdata"),
		JREMONITOR_THREADUMP_FOLDER(false, "threaddumps/jre"),
		JBOSSMONITOR_THREADUMP_FOLDER(false, "threaddumps/jboss"),
		WPA_FILE_PATH(false, "temp/wpa"),
		WDM_FOLDER(false, "temp/webpagedefacement"),
		LINUX_SERVER_AGENT_UPGRADE(false, "serveragent/upgrade/linux"),
		WINDOWS_SERVER_AGENT_UPGRADE(false, "serveragent/upgrade/windows");

		private final boolean underProductHome;
		private final String relativePath;

		AMFolders(boolean underProductHome, String relativePath)
		{
			this.underProductHome = underProductHome;
			this.relativePath = relativePath;
		}

		/** The folder's path (not necessarily canonical). */
		public String getLocation()
		{
			File base = underProductHome ? getProductHome() : getWorkingFolder();
			return relativePath.length() == 0 ? base.getPath() : new File(base, relativePath).getPath();
		}

		public String getCanonicalPath() throws IOException
		{
			return new File(getLocation()).getCanonicalPath();
		}
	}

	/** The folder the server works in: the system property webnms.rootdir, else the current folder. */
	static File getWorkingFolder()
	{
		String root = System.getProperty("webnms.rootdir");
		if (root == null || root.trim().length() == 0)
		{
			root = System.getProperty("user.dir");
		}
		return new File(root).getAbsoluteFile();
	}

	/** The product's home: the folder above the working folder. */
	static File getProductHome()
	{
		File working = getWorkingFolder();
		return working.getParentFile() == null ? working : working.getParentFile();
	}

	// ------------------------------------------------------------------ numbers

	/**
	 * The value as a Long. An empty or non-numeric value throws NumberFormatException when
	 * throwException is set, and gives null otherwise.
	 */
	public static Long parseLong(Object value, boolean throwException)
	{
		String s = value == null ? null : value.toString().trim();
		try
		{
			return Long.valueOf(s);
		}
		catch (NumberFormatException e)
		{
			if (throwException)
			{
				throw new NumberFormatException("Not a number: " + s);
			}
			return null;
		}
	}

	/** The value as a Long; throws NumberFormatException when it is no number. */
	public static Long parseLong(Object value)
	{
		return parseLong(value, true);
	}

	public static Long parseToLong(Object value)
	{
		return parseLong(value, false);
	}

	public static Integer parseInt(Object value, boolean throwException)
	{
		String s = value == null ? null : value.toString().trim();
		try
		{
			return Integer.valueOf(s);
		}
		catch (NumberFormatException e)
		{
			if (throwException)
			{
				throw new NumberFormatException("Not a number: " + s);
			}
			return null;
		}
	}

	public static Integer parseInt(Object value)
	{
		return parseInt(value, true);
	}

	/** The validated number as a string (null when invalid and throwException is off). */
	public static String parseLongtoStr(Object value, boolean throwException)
	{
		Long l = parseLong(value, throwException);
		return l == null ? null : l.toString();
	}

	public static String parseLongtoStr(Object value)
	{
		return parseLongtoStr(value, true);
	}

	private static List<String> splitValues(Object values)
	{
		List<String> list = new ArrayList<String>();
		if (values == null)
		{
			return list;
		}
		if (values instanceof Collection)
		{
			for (Object o : (Collection) values)
			{
				list.add(o == null ? null : o.toString());
			}
		}
		else if (values instanceof Object[])
		{
			for (Object o : (Object[]) values)
			{
				list.add(o == null ? null : o.toString());
			}
		}
		else if (values instanceof long[])
		{
			for (long l : (long[]) values)
			{
				list.add(String.valueOf(l));
			}
		}
		else if (values instanceof int[])
		{
			for (int i : (int[]) values)
			{
				list.add(String.valueOf(i));
			}
		}
		else
		{
			String s = values.toString().trim();
			if (s.length() > 0)
			{
				for (String part : s.split(","))
				{
					list.add(part);
				}
			}
		}
		return list;
	}

	/**
	 * Validates a comma separated list (or array, or collection) of numbers and gives them
	 * back joined by commas, ready for an SQL IN list; throws NumberFormatException on the
	 * first value that is no number.
	 */
	public static String getLongArrayasString(Object values)
	{
		StringBuilder sb = new StringBuilder();
		for (String s : splitValues(values))
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			sb.append(parseLong(s, true));
		}
		return sb.toString();
	}

	/** The numbers of a comma separated list (or array, or collection); throws on a non-number. */
	public static Long[] getLongArray(Object values)
	{
		List<String> parts = splitValues(values);
		Long[] result = new Long[parts.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = parseLong(parts.get(i), true);
		}
		return result;
	}

	/** Validates every value of the list; throws NumberFormatException on a non-number. */
	public static Long[] parseLongArray(Object values)
	{
		return getLongArray(values);
	}

	/**
	 * Splits values on delimiter and joins the numbers among them with commas. A non-number
	 * throws when throwException is set and is left out otherwise.
	 */
	public static String splitAndParseAsLong(String values, String delimiter, boolean throwException)
	{
		StringBuilder sb = new StringBuilder();
		if (values == null)
		{
			return sb.toString();
		}
		for (String part : values.split(Pattern.quote(delimiter)))
		{
			if (part.trim().length() == 0 && !throwException)
			{
				continue;
			}
			Long l = parseLong(part, throwException);
			if (l != null)
			{
				if (sb.length() > 0)
				{
					sb.append(',');
				}
				sb.append(l);
			}
		}
		return sb.toString();
	}

	/**
	 * The elements of the vector, each checked to be a number. A non-number throws when
	 * throwException is set and is left out otherwise.
	 */
	public static Vector getParsedVector(Vector values, boolean throwException)
	{
		Vector result = new Vector();
		if (values == null)
		{
			return result;
		}
		for (Object o : values)
		{
			if (parseLong(o, throwException) != null)
			{
				result.add(o);
			}
		}
		return result;
	}

	/**
	 * "column IN (n1,n2,...)" for the numbers of the collection, split into OR'ed lists of at
	 * most 1000 values; "1=0" (no row) for an empty collection.
	 */
	public static String getINConditionForLongVector(String column, Collection values)
	{
		column = matchColumnNamePattern(column);
		if (column == null)
		{
			throw new IllegalArgumentException("Invalid column name");
		}
		List<String> parts = splitValues(values);
		if (parts.isEmpty())
		{
			return "1=0";
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String s : parts)
		{
			if (count % 1000 == 0)
			{
				if (count > 0)
				{
					sb.append(") OR ");
				}
				sb.append(column).append(" IN (");
			}
			else
			{
				sb.append(',');
			}
			sb.append(parseLong(s, true));
			count++;
		}
		sb.append(')');
		return count > 1000 ? "(" + sb + ")" : sb.toString();
	}

	// ------------------------------------------------------------------ names in SQL

	private static String match(Pattern pattern, String value)
	{
		if (value == null)
		{
			return null;
		}
		return pattern.matcher(value).matches() ? value : null;
	}

	/** The table name if it is a plain (optionally schema qualified) name, else null. */
	public static String matchTableNamePattern(String tableName)
	{
		return match(TABLE_NAME, tableName);
	}

	/** As matchTableNamePattern, for names read from the tables that the scripts fill. */
	public static String matchTableNamePatternUsedinScripts(String name)
	{
		return match(TABLE_NAME, name == null ? null : name.trim());
	}

	/** A comma separated list of table or column names, else null. */
	public static String matchMultipleTableNamePattern(String names)
	{
		return match(COLUMN_NAMES, names);
	}

	public static String matchColumnNamePattern(String columnName)
	{
		return match(COLUMN_NAME, columnName);
	}

	public static String matchColumnNamesPattern(String columnNames)
	{
		return match(COLUMN_NAMES, columnNames);
	}

	/** A comparison operator or joining word of a condition, else null. */
	public static String matchColumnConditionPattern(String condition)
	{
		return match(COLUMN_CONDITION, condition == null ? null : condition.trim());
	}

	/** An arithmetic expression over attribute ids and numbers, else null. */
	public static String matchAttributesExpressionPattern(String expression)
	{
		return match(ATTRIBUTES_EXPRESSION, expression);
	}

	public static String matchResourceTypeNamePattern(String resourceType)
	{
		return match(RESOURCE_TYPE_NAME, resourceType);
	}

	public static String matchDatabaseNamesInQuerymonitor(String databaseNames)
	{
		return match(DATABASE_NAMES, databaseNames);
	}

	/** true when the display name holds no character that could open markup or a string. */
	public static boolean matchDisplayNamePattern(String displayName)
	{
		return displayName != null && DISPLAY_NAME.matcher(displayName).matches();
	}

	public static String matchPattern(String value, AMSafeRegex regex)
	{
		return match(regex.getPattern(), value);
	}

	/** true when the value matches the regular expression. */
	public static boolean matchPattern(String value, String regex)
	{
		return isPatternMatched(value, regex);
	}

	/** The patterns that some values are checked against, by name. */
	private static final java.util.Map<String, Pattern> NAMED_PATTERNS = new java.util.HashMap<String, Pattern>();
	static
	{
		NAMED_PATTERNS.put("am.slack.channel.name", Pattern.compile("^[\\p{L}\\p{N}_\\-.]{1,80}$"));
		NAMED_PATTERNS.put("am.dbmonitor.pgsql.lrq.querypatterns", Pattern.compile("^[\\p{L}\\p{N}_%.,*()=<>' \\-]{1,1000}$"));
		NAMED_PATTERNS.put("am.hostname", Pattern.compile("^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$"));
		NAMED_PATTERNS.put("am.windows.username", USER_NAME);
		NAMED_PATTERNS.put("am.saphana.dbname", Pattern.compile("^[A-Za-z][A-Za-z0-9\\_]{0,63}$"));
		NAMED_PATTERNS.put("am.sapmaxdb.dbname", Pattern.compile("^[\\p{L}_@#][\\p{L}\\p{N}_$@#]{0,256}$"));
	}

	/**
	 * true when the value matches the pattern of that name; with ignoreCase the value is
	 * matched without regard to case. An unknown name matches nothing.
	 */
	public static boolean matchPattern(String value, String patternName, boolean ignoreCase)
	{
		Pattern p = NAMED_PATTERNS.get(patternName);
		if (value == null || p == null)
		{
			return false;
		}
		return (ignoreCase ? Pattern.compile(p.pattern(), Pattern.CASE_INSENSITIVE) : p).matcher(value).matches();
	}

	public static boolean isPatternMatched(String value, String regex)
	{
		return value != null && regex != null && Pattern.compile(regex).matcher(value).matches();
	}

	/** true when the user name holds only letters, digits and _ . @ - \ and spaces. */
	public static boolean isValidName(String name)
	{
		return name != null && USER_NAME.matcher(name).matches();
	}

	// ------------------------------------------------------------------ encoding

	/** Escapes text for an HTML body: &amp; &lt; &gt; &quot; &#39; and /. */
	public static String encodeHTML(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '/': sb.append("&#x2F;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Escapes the name of a resource for an HTML body (the type does not change the escaping). */
	public static String encodeHTML(String text, String type)
	{
		return encodeHTML(text);
	}

	/** Escapes text for an HTML attribute value: every character but letters and digits. */
	public static String encodeHTMLAttribute(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ',' || c == '.' || c == '-' || c == '_' || c > 0xff)
			{
				sb.append(c);
			}
			else
			{
				sb.append("&#x").append(Integer.toHexString(c)).append(';');
			}
		}
		return sb.toString();
	}

	/** Escapes text for a JavaScript string: every character but letters, digits , . _ as \xHH or \\uHHHH. */
	public static String encodeJavaScript(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ',' || c == '.' || c == '_' || c == ' ')
			{
				sb.append(c);
			}
			else if (c <= 0xff)
			{
				sb.append(String.format("\\x%02X", (int) c));
			}
			else
			{
				sb.append(String.format("\\u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	public static String encodeURL(String text)
	{
		if (text == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Turns HTML entities back into characters. */
	public static String decodeHTML(String text)
	{
		return text == null ? null : StringEscapeUtils.unescapeHtml4(text);
	}

	/** Removes all markup from the text, leaving its (escaped) text. */
	public static String filterHTMLcontent(String text)
	{
		return text == null ? null : Jsoup.clean(text, Safelist.none());
	}

	/**
	 * The value with all characters but those from start (inclusive) to start+visible masked
	 * by '*', for logging mail ids and the like.
	 */
	public static String getMaskedString(String value, int start, int visible)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			sb.append(i >= start && i < start + visible ? value.charAt(i) : '*');
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ random values

	public static String getRandomHexString(int length)
	{
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
		}
		return sb.toString();
	}

	public static String getAlphaNumericValue(int length)
	{
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ addresses

	/** true when the value is an IPv4 or IPv6 address literal. */
	public static boolean validateIPAddress(String ip)
	{
		if (ip == null)
		{
			return false;
		}
		ip = ip.trim();
		if (IPV4.matcher(ip).matches())
		{
			return true;
		}
		if (ip.indexOf(':') != -1 && IPV6.matcher(ip).matches())
		{
			try
			{
				InetAddress.getByName(ip);
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}

	/** The address when it is an IP address literal, else null. */
	public static String validateIP(String ip)
	{
		return validateIPAddress(ip) ? ip.trim() : null;
	}

	// ------------------------------------------------------------------ files

	/** true when the path climbs out of its folder (a ".." part) or holds a NUL character. */
	public static boolean checkPathTraversal(String path)
	{
		if (path == null)
		{
			return false;
		}
		if (path.indexOf('\0') != -1)
		{
			return true;
		}
		for (String part : path.split("[/\\\\]"))
		{
			if (part.equals(".."))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The file at path inside the folder: path is absolute when absolute is set, else relative
	 * to the folder. Throws SecurityException when the file (links resolved) lies outside it.
	 */
	public static File getSecureFile(String folder, String path, boolean absolute)
	{
		if (folder == null || path == null)
		{
			throw new SecurityException("No folder or file given");
		}
		try
		{
			File base = new File(folder).getCanonicalFile();
			File file = absolute ? new File(path) : new File(base, path);
			File canonical = file.getCanonicalFile();
			if (!canonical.equals(base) && !canonical.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator))
			{
				throw new SecurityException("The file " + path + " lies outside " + base);
			}
			return canonical;
		}
		catch (IOException e)
		{
			throw new SecurityException("Cannot resolve " + path + " : " + e.getMessage());
		}
	}

	public static File getSecureFile(AMFolders folder, String path, boolean absolute)
	{
		return getSecureFile(folder.getLocation(), path, absolute);
	}

	public static File getSecureFile(AMFolders folder, String relativePath)
	{
		return getSecureFile(folder.getLocation(), relativePath, false);
	}

	public static File getSecureFile(String folder, String relativePath)
	{
		return getSecureFile(folder, relativePath, false);
	}

	// ------------------------------------------------------------------ XML

	/**
	 * A DOM builder that reads no external entity or DTD. Its callers pass validating with an
	 * error handler of their own, and namespaceAware where the document's namespaces count (a WSDL).
	 * @param ignoreWhitespace drop white space between elements
	 */
	public static DocumentBuilder getDocumentBuilder(boolean ignoreComments, boolean validating, boolean namespaceAware, boolean ignoreWhitespace)
	{
		try
		{
			return newDocumentBuilder(namespaceAware, validating, ignoreComments, ignoreWhitespace);
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException("No secure XML parser: " + e.getMessage(), e);
		}
	}

	private static DocumentBuilder newDocumentBuilder(boolean namespaceAware, boolean validating, boolean ignoreComments, boolean ignoreWhitespace) throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		factory.setValidating(validating);
		factory.setIgnoringComments(ignoreComments);
		factory.setIgnoringElementContentWhitespace(ignoreWhitespace);
		factory.setExpandEntityReferences(false);
		factory.setXIncludeAware(false);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}

	public static SAXParser getSecureSAXParser() throws ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		return factory.newSAXParser();
	}

	/** A SAX reader without external entities that reports to the handler. */
	public static XMLReader getXMLReader(DefaultHandler handler) throws ParserConfigurationException, SAXException
	{
		XMLReader reader = getSecureSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);
		reader.setDTDHandler(handler);
		return reader;
	}

	public static Transformer getSecureTransformer() throws TransformerConfigurationException
	{
		TransformerFactory factory = TransformerFactory.newDefaultInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		return factory.newTransformer();
	}

	/**
	 * Reads one serialized object of the expected class, refusing any other class (but those
	 * listed), arrays longer than maxArrayLength, more than maxReferences objects and graphs
	 * deeper than maxDepth.
	 */
	public static Object safeReadObject(Class expected, List allowedClasses, long maxArrayLength, long maxReferences, int maxDepth, InputStream in) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = new ObjectInputStream(in);
		ois.setObjectInputFilter(info -> {
			if (info.depth() > maxDepth || info.references() > maxReferences || (info.arrayLength() >= 0 && info.arrayLength() > maxArrayLength))
			{
				return ObjectInputFilter.Status.REJECTED;
			}
			Class c = info.serialClass();
			if (c == null || c == expected || (allowedClasses != null && allowedClasses.contains(c)))
			{
				return ObjectInputFilter.Status.ALLOWED;
			}
			return ObjectInputFilter.Status.REJECTED;
		});
		Object o = ois.readObject();
		if (o != null && !expected.isInstance(o))
		{
			throw new IOException("Unexpected object of " + o.getClass().getName());
		}
		return o;
	}

	/**
	 * The value of an attribute of the first element of that name (that has the attribute)
	 * in the web server's server.xml (apache/tomcat/conf under the working folder); null
	 * when there is none.
	 */
	public static String getAttributeValueFromServerxml(String elementName, String attributeName)
	{
		File serverXml = new File(getWorkingFolder(), "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator + "server.xml");
		if (!serverXml.exists())
		{
			return null;
		}
		try
		{
			Document doc = getDocumentBuilder(false, false, true, false).parse(serverXml);
			NodeList list = doc.getElementsByTagName(elementName);
			for (int i = 0; i < list.getLength(); i++)
			{
				Element e = (Element) list.item(i);
				if (e.hasAttribute(attributeName))
				{
					return e.getAttribute(attributeName);
				}
			}
		}
		catch (Exception e)
		{
			System.err.println("AMSecurityUtil: cannot read " + serverXml + " : " + e);
		}
		return null;
	}

	// ------------------------------------------------------------------ requests

	/** The request's path inside the server, with "." and ".." parts and doubled slashes resolved. */
	public static String getNormalizedRequestPath(HttpServletRequest request)
	{
		String uri = request.getRequestURI();
		if (uri == null)
		{
			return null;
		}
		int semicolon = uri.indexOf(';');
		if (semicolon != -1)
		{
			uri = uri.substring(0, semicolon);
		}
		uri = uri.replaceAll("/{2,}", "/");
		try
		{
			return new URI(null, null, uri, null).normalize().getPath();
		}
		catch (Exception e)
		{
			return uri;
		}
	}

	/** true for the REST API of version 3 (paths under /api/v3/). */
	public static boolean isRestAPIV3URL(String path)
	{
		return path != null && path.indexOf("/api/v3/") != -1;
	}

	public static boolean isAPIV3(String url)
	{
		return isRestAPIV3URL(url);
	}

	/** true for the REST API of version 2 (paths under /AppManager/xml/ and /AppManager/json/). */
	public static boolean isRestAPIV2URL(String path)
	{
		return path != null && (path.indexOf("/AppManager/xml/") != -1 || path.indexOf("/AppManager/json/") != -1);
	}

	public static boolean isRestAPIServletURL(HttpServletRequest request)
	{
		String path = getNormalizedRequestPath(request);
		return isRestAPIV2URL(path) || isRestAPIV3URL(path);
	}

	/**
	 * The files of a multipart request, each saved to a temporary file; empty for a request
	 * that is no multipart one.
	 */
	public static ArrayList<UploadedFileItem> getUploadedFilesList(HttpServletRequest request)
	{
		ArrayList<UploadedFileItem> files = new ArrayList<UploadedFileItem>();
		String type = request.getContentType();
		if (type == null || !type.toLowerCase().startsWith("multipart/"))
		{
			return files;
		}
		try
		{
			for (Part part : request.getParts())
			{
				String fileName = part.getSubmittedFileName();
				if (fileName == null)
				{
					continue;
				}
				fileName = new File(fileName).getName();
				Path tmp = Files.createTempFile("upload", ".tmp");
				try (InputStream in = part.getInputStream())
				{
					Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
				}
				files.add(new UploadedFileItem(part.getName(), fileName, tmp.toFile()));
			}
		}
		catch (Exception e)
		{
			System.err.println("AMSecurityUtil: cannot read the uploaded files : " + e);
		}
		return files;
	}

	public static UploadedFileItem getFirstUploadedFile(HttpServletRequest request)
	{
		ArrayList<UploadedFileItem> files = getUploadedFilesList(request);
		return files.isEmpty() ? null : files.get(0);
	}

	/** The resource ids of the user that Constants.getResourceIdentity cached; null when not cached. */
	public static Vector<String> getResourceIdentityFromCache(String userName)
	{
		return Constants.getCachedResourceIdentity(userName);
	}

	// ------------------------------------------------------------------ key stores

	private static String apmTrustStorePassword = null;

	/**
	 * The password of the product's trust store, kept in the file that
	 * Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH names; one is made (random) and kept
	 * there when the file has none.
	 */
	public static synchronized String getAPMTrustStorePassword()
	{
		if (apmTrustStorePassword == null)
		{
			apmTrustStorePassword = getKeyStorePasswordFromFile();
			if (apmTrustStorePassword == null)
			{
				setAPMTrustStorePassword(getAlphaNumericValue(24));
			}
		}
		return apmTrustStorePassword;
	}

	public static synchronized void setAPMTrustStorePassword(String password)
	{
		File file = new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH);
		Properties props = new Properties();
		props.setProperty("apm.truststore.password", password);
		if (file.getParentFile() == null || !file.getParentFile().isDirectory())
		{
			// not run in a home (no conf folder): the password lives for this run only
			apmTrustStorePassword = password;
			return;
		}
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, "password of the product's trust store");
			file.setReadable(false, false);
			file.setReadable(true, true);
			apmTrustStorePassword = password;
		}
		catch (IOException e)
		{
			System.err.println("AMSecurityUtil: cannot write " + file + " : " + e);
		}
	}

	/** The trust store password kept in its file, or null when there is none. */
	public static String getKeyStorePasswordFromFile()
	{
		File file = new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH);
		if (!file.exists())
		{
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		catch (IOException e)
		{
			System.err.println("AMSecurityUtil: cannot read " + file + " : " + e);
			return null;
		}
		return props.getProperty("apm.truststore.password");
	}

	/** The trust store password as older versions kept it, in DBPOLL (key apmKeystorePassword). */
	public static String getKeyStorePasswordFromDBPoll()
	{
		return Constants.getValueFromDBPoll("apmKeystorePassword");
	}

	/** The password of the web server's key store, from the SSL connector of server.xml. */
	public static String getAppmanagerKeyStorePassword()
	{
		String password = getAttributeValueFromServerxml("Connector", "keystorePass");
		if (password == null)
		{
			password = getAttributeValueFromServerxml("Connector", "certificateKeystorePassword");
		}
		return password;
	}

	public static String getAppmanagerKeyStorePassword(boolean fromServerXml)
	{
		return getAppmanagerKeyStorePassword();
	}

	/** The key that the standby server sends to the primary (DBPOLL, key FAILOVERKEY). */
	public static String getFailoverKey()
	{
		return Constants.getValueFromDBPoll("FAILOVERKEY");
	}

	/**
	 * Makes a new probe registration key and keeps it in DBPOLL (key PROBEKEY); with onlyIfAbsent
	 * an existing key is kept.
	 */
	public static void insertOrUpdateProbekey(boolean onlyIfAbsent)
	{
		if (onlyIfAbsent && Constants.getValueFromDBPoll("PROBEKEY") != null)
		{
			return;
		}
		Constants.insertOrUpdateDBPoll("PROBEKEY", getRandomHexString(32));
	}
}
