/*
 * Keeps the SAML service-provider record and an identity-provider record in database tables, with
 * static in-memory copies that later reads use instead of querying again. At startup,
 * populateSPDetails either creates the SP record or rewrites its endpoint URLs when the server URL
 * has changed. Creating the record builds a new entity id, login and logout URLs, and a
 * self-signed certificate with its private key. The IdP insert and update methods write the
 * SAMLIDP row, its SAMLIDPAUTHCONFIG row and its monitor-group mappings, then reload the IdP cache
 * and add an audit entry. The remaining methods read flags from these tables to decide whether
 * SAML login, SAML logout, test connection and other kinds of authentication are allowed, and to
 * build alert and error message keys. Many methods catch their own exceptions, log them and return
 * a default value instead of throwing.
 */
package com.me.apm.usermanagement.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.authentication.saml.util.SamlUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.URI;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.joor.Reflect;

/**
 * Every member is static, so the two caches, idpID and the update flag are shared by all callers
 * in the JVM.
 */
public class SAMLUtil
{
    /**
     * Last IdP id handed out by getMaxIdPId. Once it is set, later calls increment it in memory
     * and do not read the table again.
     */
    public static Long idpID = null;
    /**
     * Set to true by UpdateSPURL when the SP URLs are rewritten while an IdP is configured. While
     * it is true, samlAlertDetails reports the URL-change alert in place of the SP certificate
     * expiry check.
     */
    public static Boolean isSPDetailsUpdated = false;
    /**
     * Copy of the first SAMLSP row, keyed by column name, with CERTIFICATE and PRIVATE_KEY as
     * decoded text and AUTH_REQUEST_SIGNED as "true" or "false". Null means no row was found or
     * the last read failed, and readers treat null as "not loaded yet".
     */
    private static Map<String, String> spDetailsCache;
    /**
     * Copy of the first SAMLIDP row plus certificate details from getIdPDetails. Null is the test
     * isIdPConfigured uses, so each check made while no IdP exists queries the table again.
     */
    private static Map<String, String> idpDetailsCache;

    /**
     * Maps the short names "transient" and "persistent" to SAML 2.0 NameID format URIs.
     * getNameIdFormatStr looks up a short name, and getNameIdStr searches in reverse by URI value.
     */
    private static Map<String, String> nameIdFormatMap = new HashMap<>();

    static
    {
        nameIdFormatMap.put("transient", "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
        nameIdFormatMap.put("persistent", "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent");
    }

    /**
     * Makes sure the SAMLSP row matches the current server URL and registers the SAML auth handler
     * class name as a system property. With no row it inserts a new one. If the stored ACS URL
     * already starts with the current server URL plus a slash, nothing changes. Otherwise only the
     * URLs are rewritten under the same entity id, so the existing certificate is kept.
     */
    public static void populateSPDetails()
    {
        try
        {
            // Reloads from the table before deciding, so the branch below works on the stored row
            // and not on a stale copy.
            loadSPDetailsInCache();
            System.setProperty("SamlAuthHandler", "com.me.apm.usermanagement.util.APMSAMLAuthHandler");
            if (spDetailsCache == null)
            {
                insertSPDetails();
            } else
            {
                final String curAcsUrl = spDetailsCache.get("ACS_URL");
                // The trailing slash prevents a false prefix match. For example, if the server URL
                // ends in port 909, a stored ACS URL on port 9090 still counts as changed, because
                // ":909/" is not a prefix of ":9090/sso_login".
                if (curAcsUrl.startsWith(getServerURL() + "/"))
                {
                    AMLog.debug("SAMLUtil :: populateSPDetails() :: Server URL not changed. So skipping SP details update.");
                } else
                {
                    UpdateSPURL(spDetailsCache.get("ENTITY_ID"));
                }
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: populateSPDetails() :: Exception while populating SAML Service Provider Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Creates the SP record from a fresh entity id, URLs, certificate and key, then writes the
     * "am.saml.sp.added" global config flag. Because the cache is assigned before the INSERT runs,
     * a failed insert leaves the generated values in memory only; the error is logged, not thrown.
     */
    public static void insertSPDetails()
    {
        PreparedStatement ps = null;
        try
        {
            // The generated map is extended with AUTH_REQUEST_SIGNED so the cache matches the row
            // written below, where column 6 is also true.
            spDetailsCache = generateSPDetails(true);
            spDetailsCache.put("AUTH_REQUEST_SIGNED", "true");
            // The certificate and key placeholders are wrapped by DBQueryUtil.encode. getSPDetails
            // reads those two columns back through decodeToString, so both sides must change
            // together.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO SAMLSP(ENTITY_ID,ACS_URL,SLS_URL,CERTIFICATE,PRIVATE_KEY,AUTH_REQUEST_SIGNED) VALUES(?,?,?,"
                    + DBQueryUtil.encode("?") + "," + DBQueryUtil.encode("?") + ",?)");
            ps.setString(1, spDetailsCache.get("ENTITY_ID"));
            ps.setString(2, spDetailsCache.get("ACS_URL"));
            ps.setString(3, spDetailsCache.get("SLS_URL"));
            ps.setString(4, spDetailsCache.get("CERTIFICATE"));
            ps.setString(5, spDetailsCache.get("PRIVATE_KEY"));
            ps.setBoolean(6, true);
            AMConnectionPool.executeUpdateStmt(ps);
            // Reached only if executeUpdateStmt did not throw, so the global flag is written only
            // after the row insert succeeds.
            DBUtil.insertIntoGlobalConfig("am.saml.sp.added", "true");
            AMLog.debug("SAMLUtil :: insertSPDetails() :: SAML Service Provider details inserted in SAMLSP table.");
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: insertSPDetails() :: Exception while inserting SAML Service Provider Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Replaces the SP certificate and private key for the given entity id with a newly generated
     * pair and leaves the URLs as they are. It then reloads the cache so getSPCertificate returns
     * the new certificate. Failures are only logged, so callers cannot tell whether the update
     * took effect.
     */
    public static void regenerateSPCertificate(final String entityId)
    {
        PreparedStatement ps = null;
        try
        {
            // The entity id is used as the certificate CN, the same subject that insertSPDetails
            // gives the first certificate.
            final Map<String, String> spDetails = generateSPCertificate(entityId);
            ps = AMConnectionPool.getPreparedStatement("UPDATE SAMLSP SET CERTIFICATE = " + DBQueryUtil.encode("?") + ",PRIVATE_KEY=" + DBQueryUtil.encode("?") + " WHERE ENTITY_ID= ?");
            ps.setString(1, spDetails.get("CERTIFICATE"));
            ps.setString(2, spDetails.get("PRIVATE_KEY"));
            ps.setString(3, entityId);
            AMConnectionPool.executeUpdateStmt(ps);
            loadSPDetailsInCache();
            AMLog.debug("SAMLUtil :: regenerateSPCertificate() :: Regenerated Service Provider certificate for entityId: " + entityId);
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: regenerateSPCertificate() :: Exception while Updating SAML Service Provider Certificate for entityId: " + entityId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Rewrites only the ACS and SLS URLs from the current server URL for an existing entity id;
     * the certificate and key are not touched. The change flag is raised only when an IdP is
     * configured, which makes samlAlertDetails show the URL-change alert.
     */
    public static void UpdateSPURL(final String entityId)
    {
        PreparedStatement ps = null;
        try
        {
            // With generateCert false, the map holds only ENTITY_ID, ACS_URL and SLS_URL. The
            // valid entity id passed in is kept as is.
            final Map<String, String> spDetails = generateSPDetails(entityId, false);
            ps = AMConnectionPool.getPreparedStatement("UPDATE SAMLSP SET ACS_URL=?,SLS_URL=? WHERE ENTITY_ID=?");
            ps.setString(1, spDetails.get("ACS_URL"));
            ps.setString(2, spDetails.get("SLS_URL"));
            ps.setString(3, entityId);
            AMConnectionPool.executeUpdateStmt(ps);
            // Reload happens after the UPDATE, so the cache and the startup prefix check see the
            // new URLs.
            loadSPDetailsInCache();
            if (isIdPConfigured())
            {
                isSPDetailsUpdated = true;
            }
            AMLog.debug("SAMLUtil :: UpdateSPURL() :: Updated Service Provider Server URL for entityId: " + entityId);
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: UpdateSPURL() :: Exception while Updating SAML Service Provider Server URL for entityId: " + entityId + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Queries SAMLSP and returns only the first row as a map. The certificate and key are decoded
     * to text inside the SQL. It returns null when the table is empty or the query fails.
     */
    public static Map<String, String> getSPDetails()
    {
        Map<String, String> spDetails = null;
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT ENTITY_ID,ACS_URL,SLS_URL," + DBQueryUtil.decodeToString("CERTIFICATE") + " AS CERTIFICATE,"
                    + DBQueryUtil.decodeToString("PRIVATE_KEY") + "AS PRIVATE_KEY,AUTH_REQUEST_SIGNED FROM SAMLSP");
            if (rs.next())
            {
                spDetails = new HashMap<>();
                spDetails.put("ENTITY_ID", rs.getString("ENTITY_ID"));
                spDetails.put("ACS_URL", rs.getString("ACS_URL"));
                spDetails.put("SLS_URL", rs.getString("SLS_URL"));
                spDetails.put("CERTIFICATE", rs.getString("CERTIFICATE"));
                spDetails.put("PRIVATE_KEY", rs.getString("PRIVATE_KEY"));
                spDetails.put("AUTH_REQUEST_SIGNED", String.valueOf(rs.getBoolean("AUTH_REQUEST_SIGNED")));
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getSPDetails() :: Exception while getting SAML Service Provider Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return spDetails;
    }

    /**
     * Replaces the static cache with a fresh read. A null result, from no row or a failed query,
     * sets the cache to null.
     */
    private static void loadSPDetailsInCache()
    {
        spDetailsCache = getSPDetails();
        AMLog.debug("SAMLUtil :: loadSPDetailsInCache() :: Service Provider details successfully loaded in cache");
    }

    public static Map<String, String> generateSPDetails(final boolean generateCert) throws Exception
    {
        // Delegates with a null entity id, so the two-argument version decides whether to create a
        // new one.
        return generateSPDetails(null, generateCert);
    }

    /**
     * Builds the SP endpoints by appending /sso_login and /sso_logout to getServerURL(). If
     * generateCert is true, it merges in the certificate and key made for the final entity id.
     */
    public static Map<String, String> generateSPDetails(String entityId, final boolean generateCert) throws Exception
    {
        final Map<String, String> spDetails = new HashMap<>();
        // An id that fails SecurityUtil.isValid is replaced by a prefixed value from
        // AMSecurityUtil.getAlphaNumericValue(32). The replacement is also what the certificate CN
        // uses below.
        if (!SecurityUtil.isValid(entityId))
        {
            entityId = "APM_" + AMSecurityUtil.getAlphaNumericValue(32);
        }
        final String productURL = getServerURL();
        spDetails.put("ENTITY_ID", entityId);
        spDetails.put("ACS_URL", productURL + "/sso_login");
        spDetails.put("SLS_URL", productURL + "/sso_logout");
        if (generateCert)
        {
            spDetails.putAll(generateSPCertificate(entityId));
        }
        return spDetails;
    }

    /**
     * Returns the PEM text of a new self-signed certificate and its private key under the keys
     * CERTIFICATE and PRIVATE_KEY. The certificate manager is resolved by class name through
     * reflection at run time. Its generateKeyPair receives 2048, and the certificate lifetime
     * comes from SAMLConstants.CERTIFICATE_EXPIRY_MONTHS.
     */
    public static Map<String, String> generateSPCertificate(final String entityId) throws Exception
    {
        final Map<String, String> certProps = new HashMap<String, String>();
        final Reflect certMgr = Reflect.on("com.adventnet.appmanager.server.framework.certificate.APMCertificateManager").call("getInstance");
        final KeyPair keyPair = (KeyPair) certMgr.call("generateKeyPair", 2048).get();
        final Properties props = new Properties();
        props.put("CN", entityId);
        // The Properties object carries the entity id as CN, which becomes the certificate
        // subject.
        final X509Certificate cert = (X509Certificate) certMgr.call("generateSelfSignedCertificate", keyPair, SAMLConstants.CERTIFICATE_EXPIRY_MONTHS, props).get();
        StringWriter certStr = new StringWriter();
        final PemWriter certWriter = new PemWriter(certStr);
        // The PEM writer base64-encodes the DER bytes between BEGIN CERTIFICATE and END
        // CERTIFICATE marker lines.
        certWriter.writeObject(new PemObject("CERTIFICATE", cert.getEncoded()));
        // The PEM writer buffers its output. Closing it flushes everything into the StringWriter,
        // so toString must not be read before this call.
        certWriter.close();
        certProps.put("CERTIFICATE", certStr.toString());
        StringWriter keyStr = new StringWriter();
        PemWriter keyWriter = new PemWriter(keyStr);
        // The private key's encoded form is written under the "PRIVATE KEY" label, which is the
        // PEM label for that encoded key format.
        keyWriter.writeObject(new PemObject("PRIVATE KEY", keyPair.getPrivate().getEncoded()));
        keyWriter.close();
        certProps.put("PRIVATE_KEY", keyStr.toString());
        return certProps;
    }

    /**
     * Returns Constants.apmUrlToSendRequest. When that field fails the validity check,
     * Constants.getApmUrl() is called first, and the return relies on that call having filled the
     * field.
     */
    public static String getServerURL()
    {
        if (!SecurityUtil.isValid(Constants.apmUrlToSendRequest))
        {
            Constants.getApmUrl();
        }
        return Constants.apmUrlToSendRequest;
    }

    public static String getSAMLLoginURL()
    {
        return getServerURL() + "/sso_loginreq";
    }

    /**
     * Parses PEM text with SamlUtil.loadCert and returns the whole days left until notAfter,
     * truncated toward zero. It returns -1 once the certificate has expired, and null for invalid
     * text or a parse error. For example, 36 hours left gives 1, and 20 hours left gives 0.
     */
    public static Long getCertExpiryInDays(final String certString)
    {
        try
        {
            if (SecurityUtil.isValid(certString))
            {
                final X509Certificate cert = SamlUtil.loadCert(certString);
                final long expiryTime = cert.getNotAfter().getTime();
                final long curTime = System.currentTimeMillis();
                // An expired certificate returns -1 instead of a negative day count, so callers
                // can test for a single value.
                if (curTime > expiryTime)
                {
                    return -1L;
                }
                return TimeUnit.MILLISECONDS.toDays(expiryTime - curTime);
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getCertExpiryInDays() :: Exception while getting SAML Service Provider Certificate Expiry days. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    public static String getSPDetailFromCache(final String columnName)
    {
        // Boolean.getBoolean reads the DEMOUSER system property. In demo mode, ACS and SLS URLs
        // are built from the demo URL and the stored values are ignored; all other columns still
        // come from the cache.
        if (Boolean.getBoolean("DEMOUSER"))
        {
            if ("ACS_URL".equalsIgnoreCase(columnName))
            {
                return FormatUtil.getDemoURL() + "/sso_login";
            }
            if ("SLS_URL".equalsIgnoreCase(columnName))
            {
                return FormatUtil.getDemoURL() + "/sso_logout";
            }
        }
        // Lazy load: the first read after startup, or any read after a failed load, queries SAMLSP
        // again.
        if (spDetailsCache == null)
        {
            loadSPDetailsInCache();
        }
        // Returns null both when there is no SP row and when the column name is not a key in the
        // map.
        if (spDetailsCache != null && spDetailsCache.containsKey(columnName))
        {
            return spDetailsCache.getOrDefault(columnName, "");
        }
        return null;
    }

    public static String getSPCertificate()
    {
        return getSPDetailFromCache("CERTIFICATE");
    }

    /**
     * Builds the alert map that always holds five string entries, falling back to "false" and ""
     * when no alert applies or an error occurs. The threshold comes from
     * "am.saml.certificate.expire.alert.days". With a threshold of 30 and an SP certificate with
     * 10 days left, the SP alert and regenerate flags become true and the message carries 10.
     */
    public static Map<String, String> samlAlertDetails()
    {
        final Map<String, String> toReturn = new HashMap<>();
        Boolean isSPAlertRequired = false;
        Boolean isIdPAlertRequired = false;
        Boolean isSPCertRegenerateRequired = false;
        String spAlertMessage = "";
        String idpAlertMessage = "";
        try
        {
            // The threshold is parsed first. A missing or non-numeric config value throws here,
            // leaving every flag false and both messages empty.
            final long maxExpDays = Long.parseLong(DBUtil.getGlobalConfigValue("am.saml.certificate.expire.alert.days"));
            // A pending URL change takes precedence. The SP certificate expiry check is skipped
            // entirely while the flag is set, and the regenerate flag stays false.
            if (isSPDetailsUpdated)
            {
                isSPAlertRequired = true;
                spAlertMessage = FormatUtil.getString("am.webclient.saml.ip.changes.error.msg", new String[]
                {
                    OEMUtil.getOEMString("product.name")
                });
            } else
            {
                Long expDays = getCertExpiryInDays(getSPCertificate());
                // A null day count, meaning no certificate or one that cannot be parsed, raises no
                // SP alert.
                if (expDays != null && expDays < maxExpDays)
                {
                    isSPAlertRequired = true;
                    isSPCertRegenerateRequired = true;
                    // Zero or below selects the expired message. This covers both -1, meaning
                    // expired, and 0, meaning less than a day left.
                    spAlertMessage = ((expDays <= 0L) ? FormatUtil.getString("am.webclient.saml.sp.certificate.expire.error.msg") : FormatUtil.getString("am.webclient.saml.sp.certificate.expire.alert.msg", new Object[]
                    {
                        expDays
                    }));
                }
            }
            // The IdP check is independent of the SP branch, and it may load the IdP cache as a
            // side effect.
            if (isIdPConfigured())
            {
                Long idpExpDays = getCertExpiryInDays(getIdPCertificate());
                if (idpExpDays != null && idpExpDays < maxExpDays)
                {
                    isIdPAlertRequired = true;
                    idpAlertMessage = ((idpExpDays <= 0L) ? FormatUtil.getString("am.webclient.saml.idp.certificate.expire.error.msg") : FormatUtil.getString("am.webclient.saml.idp.certificate.expire.alert.msg", new Object[]
                    {
                        idpExpDays
                    }));
                }
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: samlAlertDetails() :: Exception while getting SAML Service Provider Alert Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        toReturn.put("isSPCertRegenerateRequired", String.valueOf(isSPCertRegenerateRequired));
        toReturn.put("isSPAlertRequired", String.valueOf(isSPAlertRequired));
        toReturn.put("spAlertMessage", spAlertMessage);
        toReturn.put("isIdPAlertRequired", String.valueOf(isIdPAlertRequired));
        toReturn.put("idpAlertMessage", idpAlertMessage);
        return toReturn;
    }

    /**
     * Inserts a new IdP row from the map and returns 0 on success or 8 on any exception; steps
     * that already ran are not rolled back. DOMAIN is the host part of SSO_URL, and ENABLED is
     * always true. Values go through String.valueOf, so a missing key is stored as the text
     * "null". After the row, it writes the auth config, the monitor-group mappings, the cache
     * reload and an audit entry.
     */
    public static int insertIdPDetails(final Map<String, Object> idpDetails)
    {
        PreparedStatement ps = null;
        try
        {
            // The id is taken before the INSERT. getMaxIdPId has already advanced its counter, so
            // a failed insert still uses up that id.
            final Long idpId = getMaxIdPId();
            final String idpName = String.valueOf(idpDetails.get("IDPNAME"));
            final String ssoUrl = String.valueOf(idpDetails.get("SSO_URL"));
            // SSO_URL is parsed before anything is written. A malformed URL throws
            // URISyntaxException, nothing reaches the database, and 8 is returned.
            final URI uri = new URI(ssoUrl);
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO SAMLIDP(ID,IDPNAME,DOMAIN,SSO_URL,SLO_URL,SLO_RESPONSE_URL,SIGNED,CERTIFICATE,ALGORITHM,ENABLED,NAME_ID_FORMAT,CONFIG_TYPE) VALUES(?,?,?,?,?,?,?,"
                    + DBQueryUtil.encode("?") + ",?,?,?,?)");
            ps.setLong(1, idpId);
            ps.setString(2, idpName);
            ps.setString(3, uri.getHost());
            ps.setString(4, ssoUrl);
            ps.setString(5, String.valueOf(idpDetails.getOrDefault("SLO_URL", "")));
            ps.setString(6, String.valueOf(idpDetails.getOrDefault("SLO_RESPONSE_URL", "")));
            // SIGNED must be present in the map, because toString on a missing value throws before
            // the INSERT runs.
            ps.setBoolean(7, Boolean.parseBoolean(idpDetails.get("SIGNED").toString()));
            ps.setString(8, String.valueOf(idpDetails.get("CERTIFICATE")));
            ps.setString(9, String.valueOf(idpDetails.get("ALGORITHM")));
            ps.setBoolean(10, true);
            ps.setString(11, String.valueOf(idpDetails.get("NAME_ID_FORMAT")));
            ps.setString(12, String.valueOf(idpDetails.get("CONFIG_TYPE")));
            AMConnectionPool.executeUpdateStmt(ps);
            // When no role is given, the USERS role name is used, and configureMGAssociation then
            // stores no monitor-group mappings for it.
            final String loginUserRole = String.valueOf(idpDetails.getOrDefault("LOGIN_USER_ROLE", UserCreationUtil.ROLES.USERS.toString()));
            insertIdPAuthConfigDetails(idpId, loginUserRole);
            // SelectedMGList must be a Long[] when present. A value of another type throws after
            // the SAMLIDP and auth config rows are written, and the method returns 8.
            final Long[] mgDetails = (Long[]) idpDetails.get("SelectedMGList");
            ArrayList<Long> haIds = null;
            // Only an array that passes the validity check is copied into a list; otherwise null
            // is passed on, which clears the mappings without inserting new ones.
            if (SecurityUtil.isValid(mgDetails))
            {
                haIds = new ArrayList<Long>(Arrays.asList(mgDetails));
            }
            configureMGAssociation(idpId, loginUserRole, haIds);
            // Reloading makes isIdPConfigured and getIdPDetailFromCache reflect the new row
            // straight away.
            loadIdPDetailsInCache();
            final AuditUtil auditUtil = new AuditUtil();
            final String[] auditParams =
            {
                idpName, String.valueOf(idpDetails.get("NAME_ID_FORMAT_KEY"))
            };
            auditUtil.addChangestoAudit(243, 0L, "am.webclient.usermanagement.saml.idpdetails.configure.audit", auditParams, System.currentTimeMillis());
            AMLog.debug("SAMLUtil :: insertIdPDetails() :: SAML IdP details inserted in SAMLIDP table.");
            return 0;
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: insertIdPDetails() :: Exception while inserting SAML IdP Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return 8;
    }

    /**
     * Updates the IdP and returns 0 on success or 8 on error. Name, config type and NameID format
     * are always written. Domain, SSO URL and SLO URL are written only when isMetaDataEmpty is
     * false, and the certificate only when isCertificateEmpty is also false. The UPDATE has no
     * WHERE clause, so it applies to every SAMLIDP row. Afterward it refreshes the role, mappings,
     * cache and audit.
     */
    public static int updateIdPDetails(final Map<String, Object> idpDetails)
    {
        PreparedStatement ps = null;
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("UPDATE SAMLIDP SET IDPNAME=?, CONFIG_TYPE=?, NAME_ID_FORMAT=?");
            final String idpName = String.valueOf(idpDetails.get("IDPNAME"));
            final String configType = String.valueOf(idpDetails.get("CONFIG_TYPE"));
            // Both flags must be Boolean values in the map, because they are unboxed by a cast.
            // The placeholders appended here and the bindings below test the same conditions in
            // the same order, which keeps indexes 4 to 7 aligned.
            if (!(boolean) idpDetails.getOrDefault("isMetaDataEmpty", false))
            {
                // SLO_RESPONSE_URL is not part of this UPDATE, unlike in insertIdPDetails.
                query.append(", DOMAIN=?, SSO_URL=?, SLO_URL=?");
                if (!(boolean) idpDetails.getOrDefault("isCertificateEmpty", false))
                {
                    query.append(", CERTIFICATE=").append(DBQueryUtil.encode("?"));
                }
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, idpName);
            ps.setString(2, configType);
            ps.setString(3, String.valueOf(idpDetails.get("NAME_ID_FORMAT")));
            // This repeats the condition from query building, so parameters 4 to 6 are bound only
            // when their placeholders exist.
            if (!(boolean) idpDetails.getOrDefault("isMetaDataEmpty", false))
            {
                final String ssoUrl = String.valueOf(idpDetails.get("SSO_URL"));
                final URI uri = new URI(ssoUrl);
                ps.setString(4, uri.getHost());
                ps.setString(5, ssoUrl);
                ps.setString(6, String.valueOf(idpDetails.getOrDefault("SLO_URL", "")));
                if (!(boolean) idpDetails.getOrDefault("isCertificateEmpty", false))
                {
                    ps.setString(7, String.valueOf(idpDetails.get("CERTIFICATE")));
                }
            }
            AMConnectionPool.executeUpdateStmt(ps);
            // The IdP id comes from the cache loaded before this update. If no IdP is cached,
            // Long.valueOf(null) throws after the UPDATE has already run, and 8 is returned.
            final Long idpId = Long.valueOf(getIdPDetailFromCache("IDPId"));
            final String loginUserRole = String.valueOf(idpDetails.getOrDefault("LOGIN_USER_ROLE", UserCreationUtil.ROLES.USERS.toString()));
            updateIdPAuthConfigDetails(idpId, loginUserRole);
            final Long[] mgDetails = (Long[]) idpDetails.get("SelectedMGList");
            ArrayList<Long> haIds = null;
            if (SecurityUtil.isValid(mgDetails))
            {
                haIds = new ArrayList<Long>(Arrays.asList(mgDetails));
            }
            // configureMGAssociation deletes the old mappings for this id first, so the new list,
            // or none, fully replaces them.
            configureMGAssociation(idpId, loginUserRole, haIds);
            loadIdPDetailsInCache();
            final AuditUtil auditUtil = new AuditUtil();
            final String[] auditParams =
            {
                idpName, String.valueOf(idpDetails.get("NAME_ID_FORMAT_KEY"))
            };
            auditUtil.addChangestoAudit(243, 0L, "am.webclient.usermanagement.saml.idpdetails.update.audit", auditParams, System.currentTimeMillis());
            AMLog.debug("SAMLUtil :: updateIdPDetails() :: SAML IdP details Updated in SAMLIDP table.");
            return 0;
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: updateIdPDetails() :: Exception while updating SAML IdP Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return 8;
    }

    /**
     * Checks certificate text and returns a map holding either certData or errorCode. Text that
     * SamlUtil.loadCert rejects gives errorCode 5. Text containing "BEGIN CERTIFICATE" is
     * re-encoded and checked for expiry: null or -1 days gives errorCode 6. Text without that
     * marker is returned unchanged, with no expiry check.
     */
    public static Map<String, Object> validateAndUpdateCert(final String certData)
    {
        final Map<String, Object> certDataMap = new HashMap<>();
        try
        {
            SamlUtil.loadCert(certData);
            if (certData.contains("BEGIN CERTIFICATE"))
            {
                // The X.509 CertificateFactory accepts both PEM text and DER bytes, so the PEM
                // string parses here and comes back as PEM with 64-character lines.
                final String updatedCert = convertDER_to_PEM(new ByteArrayInputStream(certData.getBytes()));
                final Long expDays = getCertExpiryInDays(updatedCert);
                // Zero days left is accepted. Only an unreadable certificate (null) or an expired
                // one (-1) is rejected.
                if (expDays == null || expDays == -1L)
                {
                    certDataMap.put("errorCode", 6);
                } else
                {
                    certDataMap.put("certData", updatedCert);
                }
            } else
            {
                certDataMap.put("certData", certData);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            certDataMap.put("errorCode", 5);
        }
        return certDataMap;
    }

    /**
     * Parses one X.509 certificate from the stream and writes it as PEM: a header line, the base64
     * of the encoded certificate split into lines, and a footer line.
     */
    private static String convertDER_to_PEM(final ByteArrayInputStream bis) throws Exception
    {
        bis.mark(bis.available());
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        final Certificate c = cf.generateCertificate(bis);
        final StringWriter sw = new StringWriter();
        try
        {
            sw.write("-----BEGIN CERTIFICATE-----" + "\n");
            // The regex adds a newline after each full 64-character group. A 1000-character base64
            // string becomes 15 lines of 64 characters and a final line of 40.
            sw.write(DatatypeConverter.printBase64Binary(c.getEncoded()).replaceAll("(.{64})", "$1\n"));
            sw.write("\n-----END CERTIFICATE-----\n");
        } catch (final CertificateEncodingException e)
        {
            e.printStackTrace();
        }
        return sw.toString();
    }

    /**
     * Returns the next IdP id. On the first call it reads MAX(ID) and adds one: an empty table
     * gives SQL NULL, which getLong reads as 0, so the id is 1; a table whose highest id is 4
     * gives 5. Later calls return 6, 7 and so on from memory. If the query throws, idpID stays
     * null and the next call queries again.
     */
    public static Long getMaxIdPId() throws Exception
    {
        if (idpID != null)
        {
            // The in-memory value is used even if rows were inserted or deleted through other code
            // since the first query.
            ++idpID;
            return idpID;
        }
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT Max(ID) AS ID FROM SAMLIDP");
            if (rs.next())
            {
                idpID = rs.getLong("ID");
                ++idpID;
            } else
            {
                // An aggregate query without GROUP BY returns exactly one row, so this branch is
                // reached only if no row comes back at all.
                idpID = 1L;
            }
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return idpID;
    }

    /**
     * Reads the first SAMLIDP row and returns it as a map. NAME_ID holds the short name of the
     * stored format, and isIDPLogoutAvailable reflects whether SLO_URL is valid. Certificate
     * issuer, expiry, serial number and subject are added as well. If the certificate cannot be
     * parsed, the partly filled map is returned without the certificate, algorithm and signature
     * entries, so isIdPConfigured still reports true.
     */
    public static Map<String, String> getIdPDetails()
    {
        Map<String, String> idpDetails = null;
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT ID, IDPNAME, SSO_URL, SLO_URL, SLO_RESPONSE_URL, NAME_ID_FORMAT, CONFIG_TYPE, " + DBQueryUtil.decodeToString(
                    "CERTIFICATE") + " AS CERTIFICATE, SIGNED, VALIDATE_SIGNATURE, ALGORITHM FROM SAMLIDP");
            if (rs.next())
            {
                idpDetails = new HashMap<>();
                idpDetails.put("IDPId", String.valueOf(rs.getLong("ID")));
                idpDetails.put("IDPNAME", rs.getString("IDPNAME"));
                idpDetails.put("SSO_URL", rs.getString("SSO_URL"));
                final String logoutUrl = rs.getString("SLO_URL");
                idpDetails.put("SLO_URL", logoutUrl);
                idpDetails.put("SLO_RESPONSE_URL", rs.getString("SLO_RESPONSE_URL"));
                // Stored as the text "true" or "false", which isSAMLLogoutAllowed later parses
                // back into a boolean.
                idpDetails.put("isIDPLogoutAvailable", String.valueOf(SecurityUtil.isValid(logoutUrl)));
                final String nameIdFormat = rs.getString("NAME_ID_FORMAT");
                // The short name is null when the stored format is neither of the two URIs in
                // nameIdFormatMap.
                idpDetails.put("NAME_ID", getNameIdStr(nameIdFormat));
                idpDetails.put("NAME_ID_FORMAT", nameIdFormat);
                idpDetails.put("CONFIG_TYPE", rs.getString("CONFIG_TYPE"));
                String idpCertData = rs.getString("CERTIFICATE");
                final X509Certificate cert = SamlUtil.loadCert(idpCertData);
                // The certificate utility is resolved by class name through reflection. It returns
                // a map of certificate details.
                final Reflect certUtil = Reflect.on("com.adventnet.appmanager.server.framework.certificate.CertificateUtil").call("getInstance");
                final Map<String, String> certDetails = (Map<String, String>) certUtil.call("getCertificateDetails", cert).get();
                // retainAll on the key set removes all other entries from that map itself, leaving
                // only "Issuer Name" and "Expiry Date". The returned map must therefore be
                // modifiable.
                certDetails.keySet().retainAll(Arrays.asList("Issuer Name", "Expiry Date"));
                idpDetails.putAll(certDetails);
                idpDetails.put("serialNumber", String.valueOf(cert.getSerialNumber()));
                idpDetails.put("subject", cert.getSubjectX500Principal().getName());
                idpDetails.put("CERTIFICATE", idpCertData);
                idpDetails.put("ALGORITHM", rs.getString("ALGORITHM"));
                idpDetails.put("SIGNED", String.valueOf(rs.getBoolean("SIGNED")));
                idpDetails.put("VALIDATE_SIGNATURE", String.valueOf(rs.getBoolean("VALIDATE_SIGNATURE")));
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getIdPDetails() :: Exception while getting SAML IDP Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return idpDetails;
    }

    public static Boolean isIdPConfigured()
    {
        if (idpDetailsCache == null)
        {
            loadIdPDetailsInCache();
        }
        // Configured simply means the cache is non-null after a lazy load. Each call made while no
        // IdP row exists runs the query again.
        return idpDetailsCache != null;
    }

    public static void loadIdPDetailsInCache()
    {
        idpDetailsCache = getIdPDetails();
        AMLog.debug("SAMLUtil :: loadIdPDetailsInCache() :: SAML IdP details successfully loaded in cache");
    }

    /**
     * Loads the IdP cache lazily. Returns null when no IdP is configured or the key is absent, and
     * the stored value otherwise.
     */
    public static String getIdPDetailFromCache(final String columnName) throws Exception
    {
        if (idpDetailsCache == null)
        {
            loadIdPDetailsInCache();
        }
        if (idpDetailsCache != null && idpDetailsCache.containsKey(columnName))
        {
            return idpDetailsCache.getOrDefault(columnName, "");
        }
        return null;
    }

    public static String getIdPCertificate() throws Exception
    {
        return getIdPDetailFromCache("CERTIFICATE");
    }

    public static String isIDPLogoutAvailable() throws Exception
    {
        return getIdPDetailFromCache("isIDPLogoutAvailable");
    }

    /**
     * Returns the URI for "transient" or "persistent", matched case-sensitively, and null for any
     * other input.
     */
    public static String getNameIdFormatStr(final String nameIdParam)
    {
        return nameIdFormatMap.getOrDefault(nameIdParam, null);
    }

    /**
     * Reverse lookup by URI value. Null input or an unknown URI matches no entry and gives null.
     */
    public static String getNameIdStr(final String nameIdFormat)
    {
        for (final Map.Entry<String, String> entry : nameIdFormatMap.entrySet())
        {
            if (entry.getValue().equals(nameIdFormat))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Only "transient", in any case, selects the transient label. Every other value, including
     * null, gets the persistent label.
     */
    public static String getNameIdFormatENKey(final String nameIdFormat)
    {
        String nameIdFormatValue;
        if ("transient".equalsIgnoreCase(nameIdFormat))
        {
            nameIdFormatValue = FormatUtil.getString("am.webclient.saml.idp.name.format.transient");
        } else
        {
            nameIdFormatValue = FormatUtil.getString("am.webclient.saml.idp.name.format.persistent");
        }
        return nameIdFormatValue;
    }

    public static String getIdPDetailFromCacheForView(final String columnName) throws Exception
    {
        final String columnValue = getIdPDetailFromCache(columnName);
        // Any value that fails the validity check, including null for a missing key, is shown as
        // "-".
        return (SecurityUtil.isValid(columnValue)) ? columnValue : "-";
    }

    /**
     * Inserts the auth config row with only IDP_ID and LOGIN_USER_ROLE, so the SAML_ENABLED and
     * OTHER_AUTH_DISABLED columns are left to the table. Failures are only logged, so
     * insertIdPDetails still returns 0 when this step fails.
     */
    public static void insertIdPAuthConfigDetails(final Long idpId, final String loginUserRole)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO SAMLIDPAUTHCONFIG(IDP_ID,LOGIN_USER_ROLE) VALUES(?,?)");
            ps.setLong(1, idpId);
            ps.setString(2, loginUserRole);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: insertIdPAuthConfigDetails() :: Exception while inserting SAML IdP Auth Config Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns false without touching the table when no IdP is configured. It returns true only
     * after the UPDATE has executed without an exception.
     */
    public static Boolean updateIdPAuthConfigDetails(final Long idpId, final String loginUserRole)
    {
        boolean statusUpdated = false;
        if (!isIdPConfigured())
        {
            AMLog.debug("SAMLUtil :: updateIdPAuthConfigDetails() :: SAML IdP is not configured, so SAML IdP Updated is Skipped");
            return statusUpdated;
        }
        PreparedStatement ps = null;
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("UPDATE SAMLIDPAUTHCONFIG SET LOGIN_USER_ROLE =?");
            // A null idpId leaves out the WHERE clause, so the role is written to every
            // SAMLIDPAUTHCONFIG row.
            if (idpId != null)
            {
                query.append(" WHERE IDP_ID=?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setString(1, loginUserRole);
            if (idpId != null)
            {
                ps.setLong(2, idpId);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            statusUpdated = true;
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: updateSAMLAuthStatus() :: Exception while updating the SAML Authentication status. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return statusUpdated;
    }

    /**
     * Sets SAML_ENABLED for the given IdP, or for all rows when idpId is null, and adds an audit
     * entry. Returns false when no IdP is configured or on any error.
     */
    public static Boolean updateSAMLAuthStatus(final Long idpId, final Boolean status)
    {
        boolean statusUpdated = false;
        if (!isIdPConfigured())
        {
            AMLog.debug("SAMLUtil :: updateSAMLAuthStatus() :: SAML IdP is not configured, so SAML SSO Status Updated is Skipped");
            return statusUpdated;
        }
        PreparedStatement ps = null;
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("UPDATE SAMLIDPAUTHCONFIG SET SAML_ENABLED =?");
            if (idpId != null)
            {
                query.append(" WHERE IDP_ID=?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            // A null status fails when unboxed here. The exception is caught and the method
            // returns false.
            ps.setBoolean(1, status);
            if (idpId != null)
            {
                ps.setLong(2, idpId);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            statusUpdated = true;
            final AuditUtil auditUtil = new AuditUtil();
            // The audit key follows the new value, so true records "enabled" and false records
            // "disabled".
            final String auditMessage = status ? "am.webclient.usermanagement.saml.sso.enabled.audit" : "am.webclient.usermanagement.saml.sso.disabled.audit";
            auditUtil.addChangestoAudit(243, 0L, auditMessage, null, System.currentTimeMillis());
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: updateSAMLAuthStatus() :: Exception while updating the SAML Authentication status. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return statusUpdated;
    }

    /**
     * Sets OTHER_AUTH_DISABLED, following the same pattern as updateSAMLAuthStatus. Because the
     * column means "disabled", a true status records the "disable other auth" audit key.
     */
    public static Boolean updateOtherAuthStatus(final Long idpId, final Boolean status)
    {
        boolean statusUpdated = false;
        if (!isIdPConfigured())
        {
            AMLog.debug("SAMLUtil :: updateOtherAuthStatus() :: SAML IdP is not configured, so Disable other Authentication Status is Skipped");
            return statusUpdated;
        }
        PreparedStatement ps = null;
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("UPDATE SAMLIDPAUTHCONFIG SET OTHER_AUTH_DISABLED =?");
            if (idpId != null)
            {
                query.append(" WHERE IDP_ID=?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setBoolean(1, status);
            if (idpId != null)
            {
                ps.setLong(2, idpId);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            statusUpdated = true;
            final AuditUtil auditUtil = new AuditUtil();
            final String auditMessage = status ? "am.webclient.usermanagement.saml.disable.other.auth.audit" : "am.webclient.usermanagement.saml.enable.other.auth.audit";
            auditUtil.addChangestoAudit(243, 0L, auditMessage, null, System.currentTimeMillis());
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: updateOtherAuthStatus() :: Exception while updating the Diable Other Authentication status. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return statusUpdated;
    }

    /**
     * Returns SAML_ENABLED from the first SAMLIDPAUTHCONFIG row with no IdP filter. The result is
     * false when no IdP is configured, the table has no row, or the query fails.
     */
    public static Boolean isSAMLEnabled()
    {
        boolean samlStatus = false;
        if (isIdPConfigured())
        {
            ResultSet rs = null;
            try
            {
                rs = AMConnectionPool.executeQueryStmt("SELECT SAML_ENABLED FROM SAMLIDPAUTHCONFIG");
                if (rs.next())
                {
                    samlStatus = rs.getBoolean("SAML_ENABLED");
                }
            } catch (final Exception ex)
            {
                AMLog.debug("SAMLUtil :: isSamlEnabled() :: Exception while getting the getting SAML Status. Error Message: " + ex.getMessage());
                ex.printStackTrace();
            } finally
            {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return samlStatus;
    }

    /**
     * Returns the raw OTHER_AUTH_DISABLED flag from the first row, whatever SAML_ENABLED holds.
     */
    public static Boolean disabledOtherAuth()
    {
        boolean otherAuth = false;
        if (isIdPConfigured())
        {
            ResultSet rs = null;
            try
            {
                rs = AMConnectionPool.executeQueryStmt("SELECT OTHER_AUTH_DISABLED FROM SAMLIDPAUTHCONFIG");
                if (rs.next())
                {
                    otherAuth = rs.getBoolean("OTHER_AUTH_DISABLED");
                }
            } catch (final Exception ex)
            {
                AMLog.debug("SAMLUtil :: disabledOtherAuth() :: Exception while getting the getting status of disable other auth Status. Error Message: " + ex.getMessage());
                ex.printStackTrace();
            } finally
            {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return otherAuth;
    }

    /**
     * Returns the effective flag: other authentication counts as disabled only while SAML is
     * enabled too. With SAML_ENABLED false and OTHER_AUTH_DISABLED true, it returns false, whereas
     * disabledOtherAuth returns true.
     */
    public static Boolean isOtherAuthDisabled()
    {
        boolean otherAuth = false;
        if (isIdPConfigured())
        {
            ResultSet rs = null;
            try
            {
                rs = AMConnectionPool.executeQueryStmt("SELECT SAML_ENABLED, OTHER_AUTH_DISABLED FROM SAMLIDPAUTHCONFIG");
                if (rs.next())
                {
                    final boolean samlStatus = rs.getBoolean("SAML_ENABLED");
                    if (samlStatus)
                    {
                        otherAuth = rs.getBoolean("OTHER_AUTH_DISABLED");
                    }
                }
            } catch (final Exception ex)
            {
                AMLog.debug("SAMLUtil :: isOtherAuthDisabled() :: Exception while getting the getting status of disable other auth Status. Error Message: " + ex.getMessage());
                ex.printStackTrace();
            } finally
            {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return otherAuth;
    }

    /**
     * Returns the login role stored for new SAML users. The result is null when no IdP is
     * configured, no row matches, or the query fails.
     */
    public static String getIdPNewUserRole(final Long idpId)
    {
        String userRole = null;
        if (!isIdPConfigured())
        {
            AMLog.debug("SAMLUtil :: updateIdPAuthConfigDetails() :: SAML IdP is not configured, so SAML IdP Login user role is empty.");
            return userRole;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("SELECT LOGIN_USER_ROLE FROM SAMLIDPAUTHCONFIG");
            // With a null idpId, the unfiltered query returns the role from the first row of the
            // table.
            if (idpId != null)
            {
                query.append(" WHERE IDP_ID=?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (idpId != null)
            {
                ps.setLong(1, idpId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                userRole = rs.getString("LOGIN_USER_ROLE");
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getIdPNewUserRol() :: Exception while getting the new User Login Role. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userRole;
    }

    /**
     * Replaces the monitor-group mappings for an IdP. All existing rows for the id are deleted
     * first. New ones are inserted only when haIds is non-null and the role is delegated admin,
     * operator or manager, compared case-insensitively. Any other role ends up with no mappings.
     * If the DELETE fails, the insert is skipped.
     */
    public static void configureMGAssociation(final Long idpId, final String userRole, final ArrayList<Long> haIds)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SAML_MONITORGROUPMAPPER WHERE IDP_ID=?");
            ps.setLong(1, idpId);
            AMConnectionPool.executeUpdateStmt(ps);
            if (haIds != null && (UserCreationUtil.ROLES.DELEGATEDADMIN.toString().equalsIgnoreCase(userRole) || UserCreationUtil.ROLES.OPERATOR.toString().equalsIgnoreCase(userRole) || UserCreationUtil.ROLES.MANAGER
                    .toString().equalsIgnoreCase(userRole)))
            {
                insertSAMLMGAssociation(idpId, haIds);
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: configureMGAssociation() :: Exception while inserting SAML IdP Monitor Group Mapping. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void insertSAMLMGAssociation(final Long idpId, final ArrayList<Long> haIds)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SAML_MONITORGROUPMAPPER(IDP_ID,HAID) VALUES(?,?)");
            // One prepared statement is reused for every pair. Each id is bound and queued, and
            // the whole batch runs in a single call.
            for (final Long haId : haIds)
            {
                ps.setLong(1, idpId);
                ps.setLong(2, haId);
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: insertSAMLMGAssociation() :: Exception while inserting SAML IdP Monitor Group Mapping. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Counts the mapping rows for an IdP, or all mapping rows when idpId is null. Returns 0 on
     * error.
     */
    public static Long getAssociatedMGCount(final Long idpId)
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        long mgCount = 0L;
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("SELECT COUNT(*) AS AssociatedMgCount FROM AM_SAML_MONITORGROUPMAPPER");
            if (idpId != null)
            {
                query.append(" WHERE IDP_ID=?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (idpId != null)
            {
                ps.setLong(1, idpId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                mgCount = rs.getLong("AssociatedMgCount");
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getSAMLUserMGMapping() :: Exception while getting the new User Monitor Group Mapping. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return mgCount;
    }

    /**
     * Returns every HAID mapped to the IdP, or all HAIDs when idpId is null. An error yields an
     * empty list rather than null.
     */
    public static ArrayList<Long> getSAMLUserMGMapping(final Long idpId)
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        final ArrayList<Long> mgDetails = new ArrayList<Long>();
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("SELECT HAID FROM AM_SAML_MONITORGROUPMAPPER");
            if (idpId != null)
            {
                query.append(" WHERE IDP_ID=?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (idpId != null)
            {
                ps.setLong(1, idpId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                mgDetails.add(rs.getLong("HAID"));
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getSAMLUserMGMapping() :: Exception while getting the new User Monitor Group Mapping. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return mgDetails;
    }

    /**
     * Decides whether a non-SAML login is allowed for the user. It is allowed when SAML is
     * disabled or the user is a super admin; otherwise it depends on OTHER_AUTH_DISABLED. Errors
     * default to allowing the login.
     */
    public static Boolean isOtherAuthAllowed(String userName)
    {
        boolean toReturn = true;
        try
        {
            String userNameArray[] = null;
            if (SecurityUtil.isValid(userName))
            {
                // In the Java source, "\\\\" is the regex for a single backslash, and the limit of
                // 2 splits only at the first one. "DOMAIN\name" becomes "name", and "a\b\c"
                // becomes "b\c".
                userNameArray = userName.trim().split("\\\\", 2);
                if (userNameArray.length > 1)
                {
                    userName = userNameArray[1];
                }
            }
            if (!isSAMLEnabled() || DBUtil.isSuperAdmin(userName))
            {
                return toReturn;
            }
            // This uses the raw flag from disabledOtherAuth. The SAML-enabled condition was
            // already checked above.
            toReturn = !disabledOtherAuth();
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: isOtherAuthAllowed() :: Exception while checking whther Other Authentication is allowed for this username: " + userName + ". Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Allows SAML logout only when the session was marked as a SAML login, SAML is enabled, and
     * the IdP has a logout URL. Without a session, getSession(false) gives null, the exception is
     * caught, and the result is false.
     */
    public static Boolean isSAMLLogoutAllowed(final HttpServletRequest request)
    {
        boolean toReturn = false;
        try
        {
            // The attribute must be the String "true". A Boolean TRUE stored under "saml" does not
            // equal the string, so the result is false.
            final boolean isSAMLRequest = "true".equals(request.getSession(false).getAttribute("saml"));
            if (isSAMLRequest && isSAMLEnabled())
            {
                toReturn = Boolean.parseBoolean(isIDPLogoutAvailable());
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: isSAMLLogoutAllowed() :: Exception while checking whther SAML Logout is allowed. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Uses a cached isProperProductURL session attribute when one exists. Otherwise it checks
     * whether the request URL starts with the server URL. Without a session, the result is false.
     */
    public static Boolean isTestConnectionAllowed(final HttpServletRequest request)
    {
        boolean isProperProductURL = false;
        try
        {
            if (request.getSession(false).getAttribute("isProperProductURL") != null)
            {
                isProperProductURL = "true".equalsIgnoreCase(String.valueOf(request.getSession(false).getAttribute("isProperProductURL")));
            } else if (request.getRequestURL() != null)
            {
                // A request URL made up of the server URL followed by any path gives true. A
                // request made through another host name or port gives false.
                isProperProductURL = String.valueOf(request.getRequestURL()).startsWith(getServerURL());
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: isTestConnectionAllowed() :: Exception while checking whther Test Connection is allowed. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return isProperProductURL;
    }

    /**
     * Returns a message key for a failed SAML login, or null when there is none, no session, or no
     * configured IdP. An explicit SAML_errorCode is checked first. Otherwise a skipSAML of "true"
     * together with a login_status of "failed" maps APMErrorCode to a specific key. The session
     * attributes must be Strings; other types throw, are caught, and give null.
     */
    public static String getSAMLLoginErrorMessage(final HttpServletRequest request)
    {
        String errorMessage = null;

        try
        {
            if (!SecurityUtil.isValid(request.getSession(false)) || !isIdPConfigured())
            {
                return errorMessage;
            }
            final Object isSAMLAuth = request.getSession(false).getAttribute("skipSAML");
            final Object loginStatus = request.getSession(false).getAttribute("login_status");
            final Object samlErrorCode = request.getSession(false).getAttribute("SAML_errorCode");
            if (samlErrorCode != null)
            {
                // The match is case-insensitive, and every other SAML error code falls through to
                // the generic failure key.
                if ("SAML authentication is disabled".equalsIgnoreCase((String) samlErrorCode))
                {
                    errorMessage = "am.webclient.login.err.saml.auth.disabled.text";
                } else
                {
                    errorMessage = "am.webclient.login.err.saml.auth.failed.text";
                }
            } else if (isSAMLAuth != null && loginStatus != null && "true".equalsIgnoreCase((String) isSAMLAuth) && "failed".equalsIgnoreCase((String) loginStatus))
            {
                final Object apmErrorCode = request.getSession(false).getAttribute("APMErrorCode");
                if (apmErrorCode != null && "INVALID_USERNAME".equalsIgnoreCase((String) apmErrorCode))
                {
                    errorMessage = "am.webclient.login.err.saml.username.restriction.text";
                } else if (apmErrorCode != null && "USER_RESTRICTION".equalsIgnoreCase((String) apmErrorCode))
                {
                    errorMessage = "am.webclient.login.err.saml.user.count.restriction.text";
                } else
                {
                    errorMessage = "am.webclient.login.err.saml.auth.failed.text";
                }
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getSAMLLoginErrorMessage() :: Exception while getting SAMl Login Error Message. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * Returns SAML flags from the first row of SAMLIDP joined to SAMLIDPAUTHCONFIG; the values are
     * Boolean and String objects, not text. A null value, such as an unmapped NameID format or a
     * null CONFIG_TYPE, makes Properties.put throw. That exception is caught, SAMLConfigured is
     * still reported as true, and the later keys are missing.
     */
    public static Properties getMETrackerSAMLDetails()
    {
        ResultSet rs = null;
        boolean isIdPConfigured = false;
        final Properties toReturn = new Properties();
        try
        {
            // The join needs both an IdP row and a matching auth config row, so an IdP without an
            // auth config row reports SAMLConfigured as false.
            rs = AMConnectionPool.executeQueryStmt("SELECT SAML_ENABLED, OTHER_AUTH_DISABLED, CONFIG_TYPE, NAME_ID_FORMAT FROM SAMLIDP JOIN SAMLIDPAUTHCONFIG ON SAMLIDP.ID=SAMLIDPAUTHCONFIG.IDP_ID");
            if (rs.next())
            {
                isIdPConfigured = true;
                toReturn.put("SAMLEnabled", rs.getBoolean("SAML_ENABLED"));
                toReturn.put("OtherAuthDisabled", rs.getBoolean("OTHER_AUTH_DISABLED"));
                toReturn.put("SAMLConfigType", rs.getString("CONFIG_TYPE"));
                toReturn.put("SAMLNameIdFormat", getNameIdStr(rs.getString("NAME_ID_FORMAT")));
            }
        } catch (final Exception ex)
        {
            AMLog.debug("SAMLUtil :: getMETrackerSAMLDetails() :: Exception while getting the SAML Configuration details in METracker. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        // Put after the try block, so this key is present even when the query fails.
        toReturn.put("SAMLConfigured", isIdPConfigured);
        return toReturn;
    }

}
