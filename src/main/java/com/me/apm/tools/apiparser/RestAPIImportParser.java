package com.me.apm.tools.apiparser;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.core.io.JsonEOFException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;

/**
 * Base class for fault-tolerant imports of API definitions (OpenAPI, Postman collections and HAR) into REST API test cases.
 *
 * Entries that cannot be converted are skipped and counted rather than failing the import.
 */
public abstract class RestAPIImportParser {

	public static final String INVALID_FILE = "am.webclient.api.import.error.invalidFile";
	public static final String NOT_POSTMAN = "am.webclient.api.import.error.notPostman";
	public static final String NOT_OPENAPI = "am.webclient.api.import.error.notOpenApi";
	public static final String NOT_HAR = "am.webclient.api.import.error.notHar";
	public static final String MALFORMED_HAR = "am.webclient.api.import.error.malformedHar";
	public static final String NO_REQUESTS = "am.webclient.api.import.error.noRequests";
	public static final String UNSUPPORTED_TYPE = "am.webclient.api.import.error.unsupportedType";
	public static final String EXTENSION_MISMATCH = "am.webclient.api.import.error.extensionMismatch";
	public static final String EMPTY_FILE = "am.webclient.api.import.error.emptyFile";
	public static final String FILE_TOO_LARGE = "am.webclient.api.import.error.fileTooLarge";

	/**
	 * Import note codes attached to converted requests.
	 */
	public static final String NOTE_COOKIES = "cookies";
	public static final String NOTE_TOKEN = "token";
	public static final String NOTE_CSRF = "csrf";
	public static final String NOTE_MULTIPART = "multipart";
	public static final String NOTE_AUTH_PREFIX = "auth:";

	/**
	 * Response and payload types recognized across all parsers.
	 */
	public static final String RESPONSE_TEXT = "Text";
	public static final String RESPONSE_JSON = "JSON";
	public static final String RESPONSE_XML = "XML";

	public static final String PAYLOAD_FORM = "FORM";
	public static final String PAYLOAD_TEXT = "TEXT";
	public static final String PAYLOAD_JSON = "JSON";
	public static final String PAYLOAD_XML = "XML";

	public static final long BYTES_PER_MB = 1000000L;
	public static final long DEFAULT_MAX_FILE_BYTES = 30000000L;
	public static final long DEFAULT_MAX_HAR_FILE_BYTES = 60000000L;
	public static final int DEFAULT_MAX_NESTING_DEPTH = 300;
	public static final int DEFAULT_MAX_STRING_LENGTH = 5000000;
	public static final int DEFAULT_MAX_NUMBER_LENGTH = 1000;
	public static final int DEFAULT_MAX_NAME_LENGTH = 50000;
	public static final int DEFAULT_MAX_YAML_ALIASES = 50;
	public static final int DEFAULT_MAX_STEPS = 100;
	public static final int DEFAULT_MAX_URL_LENGTH = 10000;
	public static final int DEFAULT_MAX_STEP_NAME_LENGTH = 150;
	public static final int DEFAULT_MAX_TEXT_LENGTH = 48000;
	public static final int DEFAULT_MAX_USER_NAME_LENGTH = 250;
	public static final int DEFAULT_MAX_PASSWORD_LENGTH = 250;
	public static final int DEFAULT_MAX_AUTH_HEADER_LENGTH = 8192;
	public static final int DEFAULT_MAX_FOLDER_DEPTH = 50;
	public static final int DEFAULT_MAX_VARIABLE_PASSES = 10;
	public static final int DEFAULT_MAX_SKELETON_DEPTH = 5;
	public static final int DEFAULT_MAX_SKELETON_NODES = 2000;
	public static final int DEFAULT_MAX_REFERENCE_HOPS = 20;

	private static final Pattern STEP_NAME_DISALLOWED_PATTERN = Pattern.compile("[^\\p{L}\\p{N}\\-\\ \\._]");
	private static final Pattern REPEATED_WHITESPACE_PATTERN = Pattern.compile("\\s{2,}");
	private static final Pattern HTTP_SCHEME_PATTERN = Pattern.compile("^https?://", Pattern.CASE_INSENSITIVE);
	private static final Pattern PLACEHOLDER_NAME_DISALLOWED_PATTERN = Pattern.compile("[^\\p{L}\\p{N}_.\\-]");

	/**
	 * Matches query string, fragment and user info of a URL so they are kept out of the logs.
	 */
	private static final Pattern URL_SECRET_PARTS_PATTERN = Pattern.compile("[?#].*$|(?<=://)[^/@]*@");

	private static final int SNIFF_JSON_TOKENS = 64;
	private static final int SNIFF_HTML_PREFIX_LENGTH = 32;
	private static final char BYTE_ORDER_MARK = '\ufeff';

	/**
	 * Mapping between API definition file types and the parsers responsible for them.
	 */
	public static enum ImportFileType
	{
		/*
		 * HTTP Archive recording.
		 */
		HAR("har")
		{
			@Override
			RestAPIImportParser createParser()
			{
				return new HarParser();
			}
		},
		/*
		 * Postman collection export.
		 */
		POSTMAN("json")
		{
			@Override
			RestAPIImportParser createParser()
			{
				return new PostmanCollectionParser();
			}
		},
		/*
		 * OpenAPI / Swagger specification in JSON or YAML.
		 */
		OPENAPI("json", "yaml", "yml")
		{
			@Override
			RestAPIImportParser createParser()
			{
				return new OpenAPIParser();
			}
		};

		private final Set<String> allowedExtensions;

		private ImportFileType(String... allowedExtensions)
		{
			// The insertion-ordered set keeps the declared extension order for display.
			this.allowedExtensions = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(allowedExtensions)));
		}

		/**
		 * Creates the default parser configured for this file type.
		 */
		abstract RestAPIImportParser createParser();

		/**
		 * @return Lowercase file extensions accepted for this type.
		 */
		public Set<String> getAllowedExtensions()
		{
			return allowedExtensions;
		}

		/**
		 * Consistency check between the file type declared by the client and the extension of the uploaded resource.
		 * @param extension Extension of the uploaded resource, compared case-insensitively.
		 * @return true when the extension is accepted for this type.
		 */
		public boolean isExtensionAllowed(String extension)
		{
			// Null is not accepted. Other values are lower-cased because the stored extensions are
			// lowercase.
			return extension != null && allowedExtensions.contains(extension.toLowerCase());
		}
	}

	/**
	 * Maximum size in bytes of an accepted input file; also the JSON document length limit.
	 */
	private long maxFileBytes = 30000000;

	/**
	 * Maximum nesting depth of JSON and YAML objects/arrays.
	 */
	private int maxNestingDepth = 300;

	/**
	 * Limits for individual JSON tokens.
	 */
	private int maxStringLength = 5000000;
	private int maxNumberLength = 1000;
	private int maxNameLength = 50000;

	/**
	 * YAML alias limit against alias-multiplication (billion laughs) attacks.
	 */
	private int maxYamlAliases = 50;

	/**
	 * Maximum number of requests a single import produces; entries beyond it are counted as unconverted.
	 */
	private int maxSteps = 100;

	/**
	 * Maximum character length of a request URL.
	 */
	private int maxUrlLength = 10000;

	/**
	 * Maximum length of a generated step name.
	 */
	private int maxStepNameLength = 150;

	/**
	 * Maximum character length of a recorded body or parameter.
	 */
	private int maxTextLength = 50000 - 2000;

	/**
	 * Maximum accepted length of each Basic Auth credential.
	 */
	private int maxUserNameLength = 250;
	private int maxPasswordLength = 250;

	/**
	 * Maximum length of a Basic Authorization header value worth decoding.
	 */
	private int maxAuthHeaderLength = 8192;

	/**
	 * Recursion depths: nesting depth maintained while acquiring folders and maximum depth of generated payload skeletons.
	 */
	private int maxFolderDepth = 50;
	private int maxSkeletonDepth = 5;

	/**
	 * Maximum number of nodes in a generated payload skeleton.
	 */
	private int maxSkeletonNodes = 2000;

	/**
	 * Safety net against cyclic and infinitely continuing JSON Pointer references.
	 */
	private int maxReferenceHops = 20;

	/**
	 * Limit for recursive resolution of variables referencing other variables to prevent infinite loops from cyclical definitions.
	 */
	private int maxVariablePasses = 10;

	/**
	 * Lazily built mapper applying the stream limits; reset whenever one of those limits changes.
	 */
	private ObjectMapper mapper;

	protected ObjectMapper getMapper() {
		if (mapper == null) {
			// The file size limit also serves as the JSON document length, so a stream longer than
			// the file limit fails while reading.
			StreamReadConstraints constraints = StreamReadConstraints.builder().maxNestingDepth(maxNestingDepth)
					.maxStringLength(maxStringLength).maxNumberLength(maxNumberLength).maxNameLength(maxNameLength)
					.maxDocumentLength(maxFileBytes).build();
			mapper = new ObjectMapper(JsonFactory.builder().streamReadConstraints(constraints).build());
		}
		return mapper;
	}

	private final ImportFileType fileType;

	private String fileExtension = "";
	private int totalRequestCount;
	private int skippedCount;
	private int unconvertedCount;
	private boolean truncated;

	protected RestAPIImportParser(ImportFileType fileType)
	{
		this.fileType = fileType;
	}

	/**
	 * Instantiates the parser for the given import file type as declared by the client.
	 *
	 * @param fileType File type token such as "har", "postman" or "openapi", matched case-insensitively.
	 * @return Parser bound to that file type.
	 * @throws APIImportException When the file type token is missing or corresponds to none of the supported types.
	 */
	public static RestAPIImportParser createParser(String fileType) throws APIImportException
	{
		if(StringUtils.isBlank(fileType))
		{
			throw new APIImportException(UNSUPPORTED_TYPE);
		}
		try
		{
			// The token is trimmed and upper-cased to match the constant names. For example, "
			// postman " selects POSTMAN. An unknown name makes valueOf throw, which is turned into
			// UNSUPPORTED_TYPE.
			return ImportFileType.valueOf(fileType.trim().toUpperCase()).createParser();
		}
		catch(IllegalArgumentException ie)
		{
			throw new APIImportException(UNSUPPORTED_TYPE);
		}
	}

	public long getMaxFileBytes()
	{
		return maxFileBytes;
	}

	/**
	 * Maximum size in MB that a file accepted by this parser can have. Derived from {@link #maxFileBytes}.
	 *
	 * @return The size in MB that the input file should not exceed.
	 */
	public long getMaxFileSizeMB() {
		return getFileSizeMB(maxFileBytes);
	}

	public static long getFileSizeMB(long fileSizeInBytes) {
		// The result is at least 1. For example, 500000 bytes would divide to 0 and is shown as 1
		// MB. 60000000 bytes gives 60.
		return Math.max(1L, fileSizeInBytes / BYTES_PER_MB);
	}

	public RestAPIImportParser setMaxFileBytes(long maxFileBytes)
	{
		this.maxFileBytes = requirePositive(maxFileBytes, "maxFileBytes");
		// The stream limits are built into the cached mapper, so changing one clears it. Setters
		// for limits the mapper does not use leave it in place.
		mapper = null;
		return this;
	}

	public int getMaxNestingDepth()
	{
		return maxNestingDepth;
	}

	public RestAPIImportParser setMaxNestingDepth(int maxNestingDepth)
	{
		this.maxNestingDepth = (int) requirePositive(maxNestingDepth, "maxNestingDepth");
		mapper = null;
		return this;
	}

	public int getMaxStringLength()
	{
		return maxStringLength;
	}

	public RestAPIImportParser setMaxStringLength(int maxStringLength)
	{
		this.maxStringLength = (int) requirePositive(maxStringLength, "maxStringLength");
		mapper = null;
		return this;
	}

	public int getMaxNumberLength()
	{
		return maxNumberLength;
	}

	public RestAPIImportParser setMaxNumberLength(int maxNumberLength)
	{
		this.maxNumberLength = (int) requirePositive(maxNumberLength, "maxNumberLength");
		mapper = null;
		return this;
	}

	public int getMaxNameLength()
	{
		return maxNameLength;
	}

	public RestAPIImportParser setMaxNameLength(int maxNameLength)
	{
		this.maxNameLength = (int) requirePositive(maxNameLength, "maxNameLength");
		mapper = null;
		return this;
	}

	public int getMaxYamlAliases()
	{
		return maxYamlAliases;
	}

	public RestAPIImportParser setMaxYamlAliases(int maxYamlAliases)
	{
		this.maxYamlAliases = (int) requirePositive(maxYamlAliases, "maxYamlAliases");
		return this;
	}

	public int getMaxSteps()
	{
		return maxSteps;
	}

	public RestAPIImportParser setMaxSteps(int maxSteps)
	{
		this.maxSteps = (int) requirePositive(maxSteps, "maxSteps");
		return this;
	}

	public int getMaxUrlLength()
	{
		return maxUrlLength;
	}

	public RestAPIImportParser setMaxUrlLength(int maxUrlLength)
	{
		this.maxUrlLength = (int) requirePositive(maxUrlLength, "maxUrlLength");
		return this;
	}

	public int getMaxStepNameLength()
	{
		return maxStepNameLength;
	}

	public RestAPIImportParser setMaxStepNameLength(int maxStepNameLength)
	{
		this.maxStepNameLength = (int) requirePositive(maxStepNameLength, "maxStepNameLength");
		return this;
	}

	public int getMaxTextLength()
	{
		return maxTextLength;
	}

	public RestAPIImportParser setMaxTextLength(int maxTextLength)
	{
		this.maxTextLength = (int) requirePositive(maxTextLength, "maxTextLength");
		return this;
	}

	public int getMaxUserNameLength()
	{
		return maxUserNameLength;
	}

	public RestAPIImportParser setMaxUserNameLength(int maxUserNameLength)
	{
		this.maxUserNameLength = (int) requirePositive(maxUserNameLength, "maxUserNameLength");
		return this;
	}

	public int getMaxPasswordLength()
	{
		return maxPasswordLength;
	}

	public RestAPIImportParser setMaxPasswordLength(int maxPasswordLength)
	{
		this.maxPasswordLength = (int) requirePositive(maxPasswordLength, "maxPasswordLength");
		return this;
	}

	public int getMaxAuthHeaderLength()
	{
		return maxAuthHeaderLength;
	}

	public RestAPIImportParser setMaxAuthHeaderLength(int maxAuthHeaderLength)
	{
		this.maxAuthHeaderLength = (int) requirePositive(maxAuthHeaderLength, "maxAuthHeaderLength");
		return this;
	}

	public int getMaxFolderDepth()
	{
		return maxFolderDepth;
	}

	public RestAPIImportParser setMaxFolderDepth(int maxFolderDepth)
	{
		this.maxFolderDepth = (int) requirePositive(maxFolderDepth, "maxFolderDepth");
		return this;
	}

	public int getMaxVariablePasses()
	{
		return maxVariablePasses;
	}

	public RestAPIImportParser setMaxVariablePasses(int maxVariablePasses)
	{
		this.maxVariablePasses = (int) requirePositive(maxVariablePasses, "maxVariablePasses");
		return this;
	}

	public int getMaxSkeletonDepth()
	{
		return maxSkeletonDepth;
	}

	public RestAPIImportParser setMaxSkeletonDepth(int maxSkeletonDepth)
	{
		this.maxSkeletonDepth = (int) requirePositive(maxSkeletonDepth, "maxSkeletonDepth");
		return this;
	}

	public int getMaxSkeletonNodes()
	{
		return maxSkeletonNodes;
	}

	public RestAPIImportParser setMaxSkeletonNodes(int maxSkeletonNodes)
	{
		this.maxSkeletonNodes = (int) requirePositive(maxSkeletonNodes, "maxSkeletonNodes");
		return this;
	}

	public int getMaxReferenceHops()
	{
		return maxReferenceHops;
	}

	public RestAPIImportParser setMaxReferenceHops(int maxReferenceHops)
	{
		this.maxReferenceHops = (int) requirePositive(maxReferenceHops, "maxReferenceHops");
		return this;
	}

	private static long requirePositive(long value, String name)
	{
		if(value <= 0L)
		{
			// Zero and negative limits are refused, because each setter would otherwise accept a
			// limit that blocks all input.
			throw new IllegalArgumentException(name + " must be positive, got " + value);
		}
		return value;
	}

	public static String getResponseTypeForContentType(String contentType)
	{
		String lowerCaseContentType = StringUtils.defaultString(contentType).toLowerCase();
		// JSON is tested before XML, so a content type that contains both words maps to JSON.
		if(lowerCaseContentType.contains("json"))
		{
			return RESPONSE_JSON;
		}
		if(lowerCaseContentType.contains("xml"))
		{
			return RESPONSE_XML;
		}
		return RESPONSE_TEXT;
	}

	/**
	 * Prefers the type sniffed from the response sample over the declared content type; XML is not sniffed for HTML content.
	 */
	protected String resolveResponseType(String declaredContentType, String responseSample)
	{
		String lowerCaseContentType = StringUtils.defaultString(declaredContentType).toLowerCase();
		// If the declared type mentions html, XML sniffing is turned off, so an XHTML page is not
		// reported as XML.
		String sniffedType = sniffResponseType(responseSample, !lowerCaseContentType.contains("html"));
		// A sample that looks like JSON or XML wins over the declared type. Only when sniffing
		// finds nothing does the declared content type decide.
		return sniffedType != null ? sniffedType : getResponseTypeForContentType(lowerCaseContentType);
	}

	/**
	 * @return JSON or XML when the sample looks like such a document, otherwise null.
	 */
	protected String sniffResponseType(String responseSample, boolean allowXml)
	{
		// Leading whitespace is stripped both before and after the byte order mark, so a mark
		// preceded or followed by blanks still leaves the first real character at index 0.
		String sample = StringUtils.stripStart(StringUtils.defaultString(responseSample), null);
		if(!sample.isEmpty() && sample.charAt(0) == BYTE_ORDER_MARK)
		{
			sample = StringUtils.stripStart(sample.substring(1), null);
		}
		if(sample.isEmpty())
		{
			return null;
		}
		char firstCharacter = sample.charAt(0);
		if(firstCharacter != '{' && firstCharacter != '[')
		{
			if(firstCharacter == '<' && allowXml)
			{
				return isXmlDocument(sample) ? RESPONSE_XML : null;
			}
			return null;
		}
		return isJsonStructure(sample) ? RESPONSE_JSON : null;
	}

	/**
	 * Reads a bounded number of tokens; a sample cut off before its end still counts as JSON.
	 */
	private boolean isJsonStructure(String sample)
	{
		// The shared mapper's stream limits also apply to sniffed samples.
		try(JsonParser jsonParser = getMapper().getFactory().createParser(sample))
		{
			JsonToken token = jsonParser.nextToken();
			if(token != JsonToken.START_OBJECT && token != JsonToken.START_ARRAY)
			{
				return false;
			}
			int tokenCount = 1;
			// At most 64 tokens are read, so large samples are never fully parsed. A syntax error
			// within those tokens makes the sample not JSON, while an error after them goes
			// unnoticed.
			while(token != null && tokenCount < SNIFF_JSON_TOKENS)
			{
				token = jsonParser.nextToken();
				tokenCount++;
			}
			return true;
		}
		catch(JsonEOFException e)
		{
			// A sample that ends in the middle of a structure still started as a JSON object or
			// array, so it is reported as JSON.
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	private boolean isXmlDocument(String sample)
	{
		// This is a cheap prefix test on the first 32 characters, so obvious HTML pages are
		// rejected before any XML reader is built.
		String lowerCasePrefix = sample.substring(0, Math.min(sample.length(), SNIFF_HTML_PREFIX_LENGTH)).toLowerCase();
		if(lowerCasePrefix.startsWith("<!doctype html") || lowerCasePrefix.startsWith("<html"))
		{
			return false;
		}
		FirstElementHandler handler = new FirstElementHandler();
		XMLReader xmlReader;
		try
		{
			// If the reader cannot be obtained, the sample is treated as text rather than failing
			// the import.
			xmlReader = AMSecurityUtil.getXMLReader(handler);
		}
		catch(Exception e)
		{
			AMLog.debug("RestAPIImportParser :: isXmlDocument() :: secure XML reader unavailable, sample treated as text : " + e.getClass().getSimpleName());
			return false;
		}
		try
		{
			xmlReader.parse(new InputSource(new StringReader(sample)));
		}
		catch(SAXException | IOException | RuntimeException e)
		{
			// parsing is aborted at the first element; only the root name matters
		}
		// A sample counts as XML only if the parser reached a root element and that element is not
		// html. A malformed sample that fails before its first element gives false.
		return handler.rootName != null && !"html".equalsIgnoreCase(handler.rootName);
	}

	/**
	 * Records the name of the root element and stops parsing there.
	 */
	private static final class FirstElementHandler extends DefaultHandler
	{
		private static final String FIRST_ELEMENT_REACHED = "first element reached";
		private String rootName;

		@Override
		public void startElement(String uri, String localName, String qualifiedName, Attributes attributes) throws SAXException
		{
			// Parsing is namespace-unaware when localName is empty, so the prefix is cut from the
			// qualified name. For example, "soap:Envelope" gives "Envelope". A name without a
			// colon is kept whole, because indexOf returns -1 and the cut starts at 0.
			rootName = StringUtils.isNotEmpty(localName) ? localName : qualifiedName.substring(qualifiedName.indexOf(':') + 1);
			// Throwing here stops the parse at the root element, so the rest of the sample is
			// never read. The exception is swallowed in isXmlDocument, where only rootName is
			// inspected.
			throw new SAXException(FIRST_ELEMENT_REACHED);
		}
	}

	public static String getPayloadTypeForContentType(String contentType)
	{
		String lowerCaseContentType = StringUtils.defaultString(contentType).toLowerCase();
		// Form types are tested first, so a multipart or urlencoded type is never classified by
		// any other word it contains.
		if(lowerCaseContentType.contains("x-www-form-urlencoded") || lowerCaseContentType.contains("multipart/form-data"))
		{
			return PAYLOAD_FORM;
		}
		if(lowerCaseContentType.contains("json"))
		{
			return PAYLOAD_JSON;
		}
		if(lowerCaseContentType.contains("xml"))
		{
			return PAYLOAD_XML;
		}
		// Content types that are not recognised give an empty string rather than TEXT, so callers
		// can tell "unknown" apart from plain text.
		if(!lowerCaseContentType.contains("text/plain") && !lowerCaseContentType.contains("application/plain"))
		{
			return "";
		}
		return PAYLOAD_TEXT;
	}

	public static String sanitizeStepName(String name)
	{
		// Each disallowed character becomes a space, and runs of spaces are then collapsed. For
		// example, "GET /users/{id}" becomes "GET users id".
		String cleanedName = STEP_NAME_DISALLOWED_PATTERN.matcher(StringUtils.defaultString(name)).replaceAll(" ").trim();
		cleanedName = REPEATED_WHITESPACE_PATTERN.matcher(cleanedName).replaceAll(" ");
		// A name left empty after cleaning falls back to "Request", so a step never gets a blank
		// name.
		return cleanedName.isEmpty() ? "Request" : cleanedName;
	}

	public static String toMissingValuePlaceholder(String name)
	{
		// Disallowed characters become underscores. For example, "user id" gives "{{user_id}}",
		// and a blank name gives "{{value}}".
		String cleanedName = PLACEHOLDER_NAME_DISALLOWED_PATTERN.matcher(StringUtils.defaultString(name).trim()).replaceAll("_");
		return "{{" + (cleanedName.isEmpty() ? "value" : cleanedName) + "}}";
	}

	public static boolean hasHttpScheme(String url)
	{
		return url != null && HTTP_SCHEME_PATTERN.matcher(url.trim()).find();
	}

	/**
	 * Placeholder sample value for a schema type or format.
	 */
	protected static String getSampleValue(String type)
	{
		switch(StringUtils.defaultString(type))
		{
			case "integer":
			case "long":
			case "number":
			case "double":
			case "float":
				return "0";
			case "boolean":
				return "false";
			case "dateTime":
			case "date-time":
				return "2024-01-01T00:00:00Z";
			case "date":
				return "2024-01-01";
			case "uuid":
				return "00000000-0000-0000-0000-000000000000";
			case "email":
				return "user@example.com";
			case "uri":
			case "url":
				return "https://example.com";
			case "password":
				return "password";
			default:
				return "string";
		}
	}

	/**
	 * @return User name and password of a Basic Authorization header, or null when it holds no acceptable credentials.
	 */
	public String[] decodeBasicAuth(String headerValue)
	{
		// The length is checked before trimming and decoding, so an oversized header is rejected
		// without any work. The scheme match ignores case and needs the trailing space, so "basic
		// abc" matches but "Basicabc" does not.
		if(headerValue == null || headerValue.length() > maxAuthHeaderLength || !headerValue.trim().regionMatches(true, 0, "Basic ", 0, 6))
		{
			return null;
		}
		try
		{
			// Only the last whitespace-separated token is decoded. For example, "Basic   dXM6cHc="
			// decodes "dXM6cHc=" however many blanks come before it.
			String[] headerParts = headerValue.trim().split("\\s+");
			String decodedValue = new String(Base64.getDecoder().decode(headerParts[headerParts.length - 1]), StandardCharsets.UTF_8);
			// With a limit of 2, colons after the first stay in the password. For example, "u:p:q"
			// gives user "u" and password "p:q".
			String[] credentials = decodedValue.split(":", 2);
			return isAcceptedCredentials(credentials) ? credentials : null;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	protected boolean isAcceptedCredentials(String[] credentials)
	{
		// A value without a colon, or with an empty user or password, is rejected, as is either
		// part over its length limit.
		if(credentials.length == 2 && !credentials[0].isEmpty() && !credentials[1].isEmpty())
		{
			return credentials[0].length() <= maxUserNameLength && credentials[1].length() <= maxPasswordLength;
		}
		return false;
	}

	protected boolean isUrlWithinLimit(String url)
	{
		return url != null && url.length() <= maxUrlLength;
	}

	/**
	 * @return false, counting the entry as unconverted, once the step limit has been reached.
	 */
	protected boolean reserveStep(int convertedSoFar)
	{
		// The check uses >=, so with maxSteps 100 the entries at counts 0 to 99 are accepted and
		// the 101st is counted as unconverted.
		if(convertedSoFar >= maxSteps)
		{
			unconvertedCount++;
			return false;
		}
		return true;
	}

	public ImportFileType getFileType()
	{
		return fileType;
	}

	/**
	 * Parses the uploaded API definition file after verifying the resource type and size constraints.
	 *
	 * @param inputFile Uploaded API definition (JSON, YAML and so on based on subclasses).
	 * @param originalFileName Original file name, used for the extension check.
	 * @return List of parsed requests (possibly empty) for the import, capped at the step limit.
	 * @throws APIImportException When the file is empty, too large, has a mismatching extension or cannot be parsed.
	 */
	public final List<APIRequestDefinition> parse(File inputFile, String originalFileName) throws APIImportException
	{
		// The checks run in this order: empty, then size, then extension. A zero-byte file always
		// reports EMPTY_FILE, whatever its name.
		if(inputFile == null || !inputFile.isFile() || inputFile.length() == 0)
		{
			throw new APIImportException(EMPTY_FILE);
		}
		if(inputFile.length() > maxFileBytes)
		{
			// The limit is reported in MB. The default of 30000000 bytes shows as 30.
			throw new APIImportException(FILE_TOO_LARGE, String.valueOf(getMaxFileSizeMB()));
		}

		// The extension is kept in a field because readJsonTree chooses between the YAML and JSON
		// readers by it. It must be set before parseRequests runs.
		fileExtension = FilenameUtils.getExtension(StringUtils.defaultString(originalFileName)).toLowerCase();
		if(!fileType.isExtensionAllowed(fileExtension))
		{
			throw new APIImportException(EXTENSION_MISMATCH);
		}

		// The counters are reset on each call, so a parser instance can be reused. reserveStep and
		// skipEntry add to these counters during parseRequests.
		skippedCount = 0;
		unconvertedCount = 0;
		truncated = false;

		List<APIRequestDefinition> requestDefinitions = parseRequests(inputFile);
		if(requestDefinitions.size() > maxSteps)
		{
			// Entries beyond the cap are added to any already counted by reserveStep. For example,
			// 130 parsed requests with maxSteps 100 give 30 unconverted and a total of 130.
			unconvertedCount += (requestDefinitions.size() - maxSteps);
			// The sublist is copied so that the returned list does not stay backed by the full
			// parsed list.
			requestDefinitions = new ArrayList<>(requestDefinitions.subList(0, maxSteps));
		}
		totalRequestCount = requestDefinitions.size() + unconvertedCount;
		// truncated is true only when entries were left over the step limit. Skipped entries do
		// not set it.
		truncated = unconvertedCount > 0;

		AMLog.debug("RestAPIImportParser :: parse() :: fileType=" + fileType + " total=" + totalRequestCount + " skipped=" + skippedCount + " truncated=" + truncated);
		return requestDefinitions;
	}

	/**
	 * Subclass specific parsing logic.
	 *
	 * @param inputFile Uploaded API definition (JSON, YAML and so on based on subclasses).
	 * @throws APIImportException When the definition is not a readable specification or carries no statement that yields requests.
	 */
	protected abstract List<APIRequestDefinition> parseRequests(File inputFile) throws APIImportException;

	/**
	 * @return Total number of requests found in the uploaded file, i.e. converted and unconverted entries combined.
	 */
	public int getTotalRequestCount()
	{
		return totalRequestCount;
	}

	/**
	 * @return Number of requests skipped because they could not be converted into a REST step.
	 */
	public int getSkippedCount()
	{
		return skippedCount;
	}

	/**
	 * @return Whether requests beyond the step limit were left unconverted.
	 */
	public boolean isTruncated()
	{
		return truncated;
	}

	/**
	 * Convenience for subclasses to record a skipped entry while incrementing the skipped counter.
	 *
	 * @param reason Human readable reason for skipping the entry.
	 */
	protected void skipEntry(String reason)
	{
		skippedCount++;
		AMLog.debug("RestAPIImportParser :: " + getClass().getSimpleName() + " :: skipping entry : " + reason);
	}

	/**
	 * Attaches an import note to the request being converted and logs it without the secret parts of the URL.
	 *
	 * @param requestDefinition Request being converted.
	 * @param note Short note such as "cookies".
	 */
	protected void addImportNote(APIRequestDefinition requestDefinition, String note)
	{
		requestDefinition.addImportNote(note);
		AMLog.debug("RestAPIImportParser :: " + getClass().getSimpleName() + " :: import note "+ note + " : " + requestDefinition.getOriginalMethod() + " " + getLoggableUrl(requestDefinition.getUrl()));
	}

	protected static String getLoggableUrl(String url)
	{
		return URL_SECRET_PARTS_PATTERN.matcher(StringUtils.defaultString(url)).replaceAll("");
	}

	/**
	 * Reads the uploaded API definition as JSON, or as YAML for yaml/yml files.
	 *
	 * @param inputFile Uploaded API definition.
	 * @return Root node of the parsed API definition.
	 * @throws APIImportException When the file cannot be read or holds no document.
	 */
	protected JsonNode readJsonTree(File inputFile) throws APIImportException {
		try(InputStream inputStream = new FileInputStream(inputFile))
		{
			// This depends on fileExtension having been set by parse, so calling it outside parse
			// reads the extension of the previous file.
			if("yaml".equals(fileExtension) || "yml".equals(fileExtension))
			{
				return readYamlTree(inputStream);
			}
			JsonNode rootNode = getMapper().readTree(inputStream);
			// A file with only whitespace gives a null or missing node from readTree, and a
			// literal null gives a null node. All three are reported as invalid.
			if(rootNode == null || rootNode.isMissingNode() || rootNode.isNull())
			{
				throw new APIImportException(INVALID_FILE);
			}
			return rootNode;
		}
		catch(APIImportException ce)
		{
			throw ce;
		}
		catch(Exception e)
		{
			AMLog.debug("RestAPIImportParser :: readJsonTree() :: unable to read " + fileExtension + " file : " + describeReadError(e));
			throw new APIImportException(INVALID_FILE, e);
		}
	}

	/**
	 * Describes a read error by its type and, when known, its location, without the message text.
	 *
	 * @param e Exception raised while reading the API definition.
	 * @return Descriptive error message.
	 */
	private static String describeReadError(Exception e)
	{
		int line = -1;
		int column = -1;
		if(e instanceof JsonProcessingException && ((JsonProcessingException) e).getLocation() != null)
		{
			JsonLocation error = ((JsonProcessingException) e).getLocation();
			line = error.getLineNr();
			column = error.getColumnNr();
		}
		else if(e instanceof MarkedYAMLException && ((MarkedYAMLException) e).getProblemMark() != null)
		{
			Mark mark = ((MarkedYAMLException) e).getProblemMark();
			// SnakeYAML marks are zero-based while Jackson locations are one-based, so one is
			// added to match.
			line = mark.getLine() + 1;
			column = mark.getColumn() + 1;
		}
		// Only the exception type and position are logged, never its message, which could quote
		// content from the file. A line of 0 or less means no location was known.
		return e.getClass().getSimpleName() + (line > 0 ? (" at line " + line + ", column " + column) : "");
	}

	/**
	 * Reads YAML input into the JSON node model so the rest of the parser works identically for both OpenAPI formats. YAML loading is constrained by the same size and nesting limits as JSON loading.
	 *
	 * @param inputStream Stream of the YAML document.
	 * @return JSON tree representation of the document.
	 */
	private JsonNode readYamlTree(InputStream inputStream) throws Exception
	{
		LoaderOptions loaderOptions = new LoaderOptions();
		// The code point limit takes an int, so a byte limit above Integer.MAX_VALUE is capped
		// there.
		loaderOptions.setCodePointLimit((int) Math.min(Integer.MAX_VALUE, maxFileBytes));
		loaderOptions.setNestingDepthLimit(maxNestingDepth);
		// This caps alias use, so a small file cannot expand into a huge tree through repeated
		// anchors.
		loaderOptions.setMaxAliasesForCollections(maxYamlAliases);
		// Duplicate keys are rejected rather than silently overwritten, so later definitions do
		// not hide earlier ones.
		loaderOptions.setAllowDuplicateKeys(false);
		loaderOptions.setAllowRecursiveKeys(false);

		try(Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8))
		{
			// SafeConstructor builds only standard maps, lists and scalars, never arbitrary
			// classes named by tags.
			Yaml yaml = new Yaml(new SafeConstructor(loaderOptions));
			Object document = yaml.load(reader);
			// An empty YAML stream loads as null and is reported as invalid, matching the JSON
			// path.
			if(document == null)
			{
				throw new APIImportException(INVALID_FILE);
			}
			// Converting to a JsonNode lets the subclasses walk YAML and JSON documents the same
			// way.
			return getMapper().valueToTree(document);
		}
	}
}
