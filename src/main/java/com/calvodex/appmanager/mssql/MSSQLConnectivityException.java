/*
 * Turns SQL Server driver error text into localized HTML messages for display. getMsSQLErrorProps
 * picks a handler by substring match, and each handler calls generateErrorResponse with a headline
 * key, its arguments and a troubleshooting key. handleServerAvailabilityError sits above it: it
 * first reports host or port unavailability, then adds the classified driver error when there is
 * one. All methods are static and keep no state between calls beyond the constant keys and the
 * public list.
 */
package com.calvodex.appmanager.mssql;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class MSSQLConnectivityException {

    /**
     * Substrings of driver error text. Arrays.asList gives a fixed-size list, so set works but add
     * and remove throw; the field is not final and can be reassigned.
     */
    public static List<String> availabilityDownErrList = Arrays.asList(new String[]{"IOException","Login timed out","Unknown server host name","Connection timed out","I/O Error", "connect timed out","Socket operation on nonsocket","The TCP/IP connection to the host"});
    private static final String SQL_ERROR = "am.webclient.mssql.error.message";
    private static final String KERBEROS_TROUBLESHOOTING = "am.mssql.database.kerberosconfiguration.troubleshooting";
    private static final String LOGINTIMEDOUT_TROUBLESHOOTING = "am.mssql.database.logintimedout.troubleshooting";
    private static final String TCPIP_TROUBLESHOOTING = "am.mssql.tcpip.disablederror.troubleshooting";
    private static final String LOGINFAILED_TROUBLESHOOTING = "am.mssql.database.loginfailed.troubleshooting";
    private static final String SSLERROR_TROUBLESHOOTING = "am.mssql.database.sslerror.troubleshooting";
    private static final String SERVICE_NOTRUNNING_ERROR = "am.webclient.mssql.service.notrunning.error.message";

    /**
     * Maps a raw driver error to a localized HTML message with a troubleshooting hint. The handler
     * is chosen by the first key found as a substring of the error. When no key matches, the raw
     * error is returned HTML-encoded.
     */
    public static String getMsSQLErrorProps(String error, String host, String port, String authType) {
        // The auth type becomes the string "true" or "false" so handlers can compare it with
        // equalsIgnoreCase; any auth type other than Kerberos, including null, gives "false".
        String kerberos = "Kerberos".equalsIgnoreCase(authType) ? "true":"false";
        // The map is rebuilt on every call because the lambdas capture this call's host, port and
        // kerberos values.
        Map<String, Function<String, String>> errorHandlers = new HashMap<>();

        errorHandlers.put("Network error IOException", e -> handleNetworkError(e, host, port));
        errorHandlers.put("Login failed", e -> handleLoginFailed(e, kerberos));
        errorHandlers.put("I/O Error", e -> handleIOError(e, port));
        errorHandlers.put("Connection refused", e -> handleConnectionRefused(e, host, port));
        errorHandlers.put("Unable to get information from SQL Server", e -> handleTimeoutErrors(e));
        errorHandlers.put("permission was denied", e -> handlePermissionDenied(e));
        errorHandlers.put("Login timed out", e -> handleLoginTimeout(e, kerberos));
        errorHandlers.put("GSS Failed", e -> handleKerberosError(e));
        errorHandlers.put("Integrated authentication failed", e -> handleKerberosError(e));
        errorHandlers.put("The server instance is not configured to listen with TCP/IP", e -> handleConnectionIssue(e));
        errorHandlers.put("Cannot open server", e -> handleAzureSQLError(e));
        errorHandlers.put("java.net.SocketTimeoutException: Receive timed out", e -> handleSocketTimeout(e));
        errorHandlers.put("java.net.UnknownHostException", e -> handleSocketTimeout(e));
        errorHandlers.put("connect timed out", e -> handleConnectTimeout(e, kerberos));
        errorHandlers.put("trustAnchors parameter must be non-empty", e -> handleTrustStoreError(e));
        errorHandlers.put("PKIX path", e -> handleTrustStoreError(e));
        errorHandlers.put("unable to find valid certification path",e->handleTrustStoreError(e));
        errorHandlers.put("ValidatorException",e->handleTrustStoreError(e));
        errorHandlers.put("CertificateExpiredException", e -> handleCertificateExpiredError(e));
        errorHandlers.put("Name in certificate", e -> handleCertificateHostnameMismatchError(e));
        // HashMap iteration order is unspecified, so when several keys are substrings of one
        // error, that order decides which handler runs, not the order of the put calls. For
        // example, "Network error IOException ... I/O Error" matches two keys. The error must be
        // non-null here because contains is called on it.
        for (Map.Entry<String, Function<String, String>> entry : errorHandlers.entrySet()) {
            if (error.contains(entry.getKey())) {
                return entry.getValue().apply(error);
            }
        }
        return AMSecurityUtil.encodeHTML(error);
    }

    /**
     * The checks run in order and the first match wins; for example "Network error IOException:
     * Connection timed out" gives the timeout headline filled with host and port. Text matching
     * none of them falls through to the SSL error message.
     */
    private static String handleNetworkError(String error, String host, String port) {
        if (error.contains("Connection timed out")) {
            return generateErrorResponse("am.mssql.database.timeout", new String[]{host, port}, error, "");
        }
        if (error.contains("IOException: Could not create socket")) {
            return generateErrorResponse("am.webclient.urlavailability.networksettingsreason.text", null, error, "am.mssql.database.networkerror.troubleshooting");
        }
        if (error.contains("Force Encryption")) {
            return generateErrorResponse("am.mssql.connection.encryption.error", null, error, SSLERROR_TROUBLESHOOTING);
        }
        return generateErrorResponse("am.mssql.database.sslerror", null, error, SSLERROR_TROUBLESHOOTING);
    }

    private static String handleLoginFailed(String error, String kerberos) {
        String troubleshootingLink = "true".equalsIgnoreCase(kerberos) ? KERBEROS_TROUBLESHOOTING : LOGINFAILED_TROUBLESHOOTING;
        // The login-failed text comes first, then a response with no headline, so the raw error
        // follows it directly.
        return FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed.error2") + "<br>" + generateErrorResponse(null, null, error, troubleshootingLink);
    }

    private static String handleIOError(String error, String port) {
        // A NullPointerException or a closed connection inside an I/O error is reported as an
        // encryption problem; any other I/O error is reported as the server not running on the
        // given port.
        if (error.contains("NullPointerException") || error.contains("I/O Error: DB server closed connection")) {
            return generateErrorResponse("am.mssql.connection.encryption.error", null, error, "");
        }
        return generateErrorResponse("am.mssql.databaseserver.notrunning", new String[]{port}, error, "");
    }

    private static String handlePermissionDenied(String error) {
        return generateErrorResponse("am.mssql.database.permissions.error", null, error, "am.mssql.database.permissions.troubleshooting");
    }

    private static String handleSocketTimeout(String error) {
        // The HTML-encoded error is used as the headline argument and is also encoded again inside
        // the SQL_ERROR line, so the raw text appears twice in the result.
        return generateErrorResponse("am.mssql.namedinstance.errormessage", new String[]{ AMSecurityUtil.encodeHTML(error)} , error, "am.mssql.namedinstance.troubleshooting");
    }

    private static String handleLoginTimeout(String error, String kerberos) {
        String troubleshootingLink = "true".equalsIgnoreCase(kerberos) ? KERBEROS_TROUBLESHOOTING : LOGINTIMEDOUT_TROUBLESHOOTING;
        return generateErrorResponse("am.mssql.database.logintimedout.error", null, error, troubleshootingLink);
    }

    /**
     * Public, unlike the other handlers, so it can also be called outside the substring lookup; it
     * always points to the Kerberos configuration troubleshooting text.
     */
    public static String handleKerberosError(String error) {
        return generateErrorResponse("am.mssql.kerberoserror", null, error, "am.mssql.database.kerberosconfiguration.troubleshooting");
    }

    private static String handleConnectTimeout(String error, String kerberos) {
        String troubleshootingLink = "true".equalsIgnoreCase(kerberos) ? KERBEROS_TROUBLESHOOTING : "am.mssql.database.connecttimedout.troubleshooting";
        return generateErrorResponse(null, null, error, troubleshootingLink);
    }

    private static String handleConnectionIssue(String error) {
        return generateErrorResponse(null, null, error, TCPIP_TROUBLESHOOTING);
    }

    private static String handleAzureSQLError(String error) {
        return generateErrorResponse(null, null, error, LOGINTIMEDOUT_TROUBLESHOOTING);
    }

    private static String handleConnectionRefused(String error, String host, String port) {
        // With a null message key, generateErrorResponse writes no headline, so the host and port
        // passed here do not appear in the output.
        return generateErrorResponse(null, new String[]{host, port}, error, TCPIP_TROUBLESHOOTING);
    }

    private static String handleTimeoutErrors(String error) {
        return generateErrorResponse(null, null, error, "am.error.mssqlserver.unabletogetinformation");
    }

    private static String handleTrustStoreError(String error) {
        // A null troubleshooting key leaves the result as the headline plus the SQL error line,
        // with no trailing <br>.
        return generateErrorResponse("am.mssql.validatecert.upload.certificate.error", null, error, null);
    }

    private static String handleCertificateExpiredError(String error) {
        return generateErrorResponse("am.mssql.validatecert.certificate.expired.error", null, error, null);
    }

    private static String handleCertificateHostnameMismatchError(String error) {
        return generateErrorResponse("am.mssql.validatecert.hostname.mismatch.error", null, error, null);
    }

    /**
     * Builds up to three parts joined by <br>: an optional headline from messageKey formatted with
     * messageArgs, the SQL_ERROR line holding the HTML-encoded raw error, and an optional
     * troubleshooting text. The headline is skipped only when messageKey is null, and the
     * troubleshooting text only when troubleshootingLink is null; any other key is looked up and
     * appended.
     */
    private static String generateErrorResponse(String messageKey, String[] messageArgs, String error, String troubleshootingLink) {
        StringBuilder formattedError = new StringBuilder();

        if (messageKey != null) {
            formattedError.append(FormatUtil.getString(messageKey, messageArgs)).append("<br>");
        }
        formattedError.append(FormatUtil.getString(SQL_ERROR, new String[]{AMSecurityUtil.encodeHTML(error)}));
        if (troubleshootingLink != null) {

            formattedError.append("<br>").append(FormatUtil.getString(troubleshootingLink));
        }
        return formattedError.toString();
    }



    /**
     * The branches are tried in order. Host down comes first, then a closed port on an instance
     * that is not named, then any other driver error. When the host and port are up (or the
     * instance is named) and errorMsg is null, the result is an empty string. For example,
     * systemAvailabilityStatus false with errorMsg null gives the down message plus the fixed
     * login-timed-out text and its troubleshooting text.
     */
    public static String handleServerAvailabilityError(String errorMsg, String authType, String host, String port, boolean systemAvailabilityStatus, boolean portAvailability, boolean isNamedInstance) {
        String error = "";

        if (!systemAvailabilityStatus) {
            if (errorMsg == null) {
                // With no driver error to classify, the login-timed-out message and its
                // troubleshooting text are added as the likely cause.
                error = FormatUtil.getString("am.error.mssqlserver.down") + "<br>" + FormatUtil.getString("am.mssql.database.logintimedout.error") + "<br>" + FormatUtil.getString("am.mssql.database.logintimedout.troubleshooting");
            } else {
                error = FormatUtil.getString("am.error.mssqlserver.down") + "<br>" + getMsSQLErrorProps(errorMsg, host, String.valueOf(port), authType);
            }
        } else if (!portAvailability && !isNamedInstance) {
            // The port is passed to the service-not-running message as its argument. A driver
            // error, if present, is appended after it, and the null check keeps getMsSQLErrorProps
            // from being called with null.
            error = FormatUtil.getString(SERVICE_NOTRUNNING_ERROR, new String[]{String.valueOf(port)}) + (errorMsg != null ? "<br>" + getMsSQLErrorProps(errorMsg, host, String.valueOf(port), authType) : "");
        } else if (errorMsg != null) {
            error = getMsSQLErrorProps(errorMsg, host, String.valueOf(port), authType);
        }
        return error;
    }


}
