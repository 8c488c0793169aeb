/*
 * Works out the rebranding (OEM) settings for the web client and keeps them in the files on disk.
 * The static initializer fills the image maps and then calls initializeProperties. That loads
 * brandProps.properties into props2 and OEM.txt into props, rewrites OEM.txt with every known key,
 * fills keyvalue with built-in defaults, and seeds rebrandPropsCache with the header and login
 * logos from the rebrand properties file. readOEMFile and getOEMString then answer lookups by
 * searching these static Properties in a fixed order. The remaining methods read or rewrite the
 * rebrand file, OEM.txt or About.properties, check image files, and build a DataTables language
 * object.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.util.ADAuthenticationUtil;
import com.me.apm.usermanagement.util.SAMLUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OEMUtil {

    /**
     * Contents of OEM.txt as read at class load, and left empty when that file is absent.
     * readOEMFile consults it only while isOEM() is true. The "oem" branch of
     * updatePropertyValuesinFile writes through to it, and getOEMProps hands out this same object.
     */
    static Properties props = new Properties();
    static Properties props2 = new Properties();
    /**
     * Built-in default for every OEM key, filled in initializeProperties after OEM.txt has been
     * processed. It is the last fallback in OEM mode and the first source when not in OEM mode.
     */
    static Properties keyvalue = new Properties();
    /**
     * Sole source readOEMFile uses for am.header.logo and am.loginpage.logo, whether or not OEM
     * mode is on. It is seeded with the two defaults and then replaced by any valid custom logo
     * from the rebrand file.
     */
    private static Properties rebrandPropsCache = new Properties();

    public static String Address = null;
    private static final Logger LOGGER = Logger.getLogger(OEMUtil.class.getName());
    /**
     * Bundle built by loadOEMSpecificKeys. It stays null until that method runs and finds its
     * file, and each successful call replaces it entirely.
     */
    public static PropertyResourceBundle oemEtoNProperties = null;
    /**
     * The path is built once, when the class loads, from the webnms.rootdir system property. A
     * later change to that property does not move it, although isOEM and initializeProperties
     * rebuild the same path on each call.
     */
    public static final String OEM_TXT_FILE = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "OEM.txt";
    /**
     * Resolves to the conf folder one level above the root directory, not the root's own conf
     * folder used for OEM.txt.
     */
    public static final String ABOUT_PROP_FILE = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "About.properties";

    /**
     * Source file name of each rebranding image, keyed by category. The three image maps share the
     * same five category keys. reportLogo reuses the login page logo's source file.
     */
    public static Map<String, String> rebrandingSourceImages = new HashMap<String, String>();
    /**
     * Destination file name per category. reportLogo is stored as report_logo.png even though its
     * source is the login logo file. isRebrandingImgExists joins these names to the folders in
     * rebrandingImagesDestPath.
     */
    public static Map<String, String> rebrandingDestinationImages = new HashMap<String, String>();
    /**
     * Destination folder per category. The background and product images go to their own
     * rebranding folders, while the three logos go to the shared images folder.
     */
    public static Map<String, AMSecurityUtil.AMFolders> rebrandingImagesDestPath = new HashMap<String, AMSecurityUtil.AMFolders>();

    public static final String DEFAULT_HEADER_LOGO = "apm-logo.svg";
    public static final String DEFAULT_LOGINPAGE_LOGO = "/images/applications-manager-logo.svg";

    static {
        // All three maps are complete before initializeProperties runs, because that call is the
        // last statement of this initializer.
        rebrandingSourceImages.put("bgImage", "RebrandingBackground.png");
        rebrandingSourceImages.put("headerLogo", "header-logo.png");
        rebrandingSourceImages.put("loginLogo", "loginpage-logo.png");
        rebrandingSourceImages.put("reportLogo","loginpage-logo.png");
        rebrandingSourceImages.put("productLogo","product-logo.png");
        
        rebrandingDestinationImages.put("bgImage", "RebrandingBackground.png");
        rebrandingDestinationImages.put("headerLogo", "header-logo.png");
        rebrandingDestinationImages.put("loginLogo", "loginpage-logo.png");
        rebrandingDestinationImages.put("reportLogo", "report_logo.png");
        rebrandingDestinationImages.put("productLogo","product-logo.png");
        
        rebrandingImagesDestPath.put("bgImage", AMSecurityUtil.AMFolders.REBRANDING_IMAGES_DEST_FOLDER);
        rebrandingImagesDestPath.put("headerLogo",  AMSecurityUtil.AMFolders.IMAGES_FOLDER);
        rebrandingImagesDestPath.put("loginLogo", AMSecurityUtil.AMFolders.IMAGES_FOLDER);
        rebrandingImagesDestPath.put("reportLogo",AMSecurityUtil.AMFolders.IMAGES_FOLDER);
        rebrandingImagesDestPath.put("productLogo", AMSecurityUtil.AMFolders.REBRANDING_PRODUCT_IMAGES_DEST_FOLDER);
        // Because this runs in the static initializer, props, props2, keyvalue and
        // rebrandPropsCache are filled before any static method of the class can return. Its
        // exceptions are caught inside, so a missing or broken file leaves the affected Properties
        // empty.
        initializeProperties();
    }

    /**
     * Checks the disk on every call, unlike props, which is read only once. If OEM.txt is created
     * after class load, this returns true while props stays empty. readOEMFile then falls through
     * to keyvalue for most keys.
     */
    public static boolean isOEM() {
        String Root_Dir = System.getProperty("webnms.rootdir");
        File oemFile = new File(Root_Dir + File.separator + "conf" + File.separator + "OEM.txt");
        if (oemFile.exists()) return true;
        return false;
    }

    public static String readOEMFile(String key) {
        String value = null;
        try {
            if(!"am.header.logo".equals(key) && !"am.loginpage.logo".equals(key)){
                if (isOEM()) {
                    // The flag is read from props, so it comes from OEM.txt itself. The false
                    // default stored in keyvalue does not take part here.
                    if((props.getProperty("isCustomRebranding") != null && props.getProperty("isCustomRebranding").equals("true")) && "company.name".equals(key)){
                        value = props.getProperty(key);
                    }
                    else if("rebrand.product.name".equals(key) || "copyright.text".equals(key) || "company.name".equals(key)) {
                        value = props2.getProperty(key);
                    }
                    // Reached both when props2 lacked one of the three keys and for every other
                    // key. In OEM mode, a key found in none of props, props2 or keyvalue gives
                    // null; FormatUtil is not consulted.
                    if (value == null) {
                        value = props.getProperty(key);
                        if (value == null) value = keyvalue.getProperty(key);
                    }
                } else {
                    value = keyvalue.getProperty(key);
                    // FormatUtil is the final fallback only outside OEM mode.
                    if (value == null) value = FormatUtil.getString(key);
                }
            }
            else{
                // After class load this cache holds at least the two default logo names, so these
                // keys resolve to something even when the rebrand file is missing.
                value = rebrandPropsCache.getProperty(key);              
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * The initial value is overwritten at once, so the key itself is never returned. The extra
     * keyvalue lookup changes the result only when readOEMFile returned null after catching an
     * exception, or when FormatUtil returned null outside OEM mode for a key keyvalue also lacks.
     * During class load keyvalue is still empty, so it adds nothing then.
     */
    public static String getOEMString(String key) {
        String value = key;
        value = OEMUtil.readOEMFile(key);
        if (value == null) {
            value = keyvalue.getProperty(key);
        }
        return value;
    }

    /**
     * Returns true only when the resolved value, trimmed, equals "true" ignoring case; for example
     * " TRUE " qualifies and "yes" does not. For the SDP asset key in IT360 mode, a missing add-on
     * system property forces false, whatever the files say.
     */
    public static boolean isRemove(String key) {
        String value = OEMUtil.readOEMFile(key);
        if (Constants.isIt360 && "it360.integ.assets.withSDP".equalsIgnoreCase(key) && !isIT360SDPLicensed()) {
            return false;
        }
        if ((value != null) && (value.trim().equalsIgnoreCase("true")))
            return true;
        else
            return false;
    }

    /**
     * Builds oemEtoNProperties from a properties file in the HTML directory, found through
     * AMSecurityUtil.getSecureFile. Each key loses everything up to and including the
     * "<PROMINENT_KEY>" marker, and keys with empty values are dropped. If the file is missing,
     * the bundle keeps its previous value. Read and parse errors are printed and swallowed, and
     * the bundle is not replaced then.
     */
    public static void loadOEMSpecificKeys(String file) throws IOException {
        File oemEtoNpropsFile = null;
        FileInputStream fis = null;
        try{
            oemEtoNpropsFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HTML_DIRECTORY, file, true);
            if(oemEtoNpropsFile.exists()){
                try {
                    fis = new FileInputStream(oemEtoNpropsFile);
                    Properties p = new Properties();
                    p.load(fis);
                    Properties newProp = new Properties();

                    String key = null;
                    String value = null;
                    for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
                        key = (String) e.nextElement();
                        value = p.getProperty(key);
                        // 15 is the length of the marker, so "abc<PROMINENT_KEY>Title" becomes
                        // "Title". If two raw keys reduce to the same name, the one enumerated
                        // later replaces the earlier one in newProp.
                        if (key.indexOf("<PROMINENT_KEY>") != -1) {
                            key = key.substring(key.indexOf("<PROMINENT_KEY>") + 15);
                        }
                        // Dropping empty values means a lookup for such a key misses in the
                        // bundle, rather than returning an empty string.
                        if (!(value.equals(""))) {
                            newProp.put(key, value);
                        }
                    }

                    ByteArrayOutputStream baops = new ByteArrayOutputStream();
                    newProp.store(baops, "null");
                    ByteArrayInputStream bais = new ByteArrayInputStream(baops.toByteArray());
                    oemEtoNProperties = new PropertyResourceBundle(bais);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // If opening the file failed, fis is null, and the resulting
                        // NullPointerException is caught and printed by the handler below.
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs once from the static initializer, in this order. First brandProps.properties is loaded
     * into props2. Next, if OEM.txt exists, it is loaded into props, its help links have host and
     * port filled in, and the file is rewritten. Then keyvalue gets its defaults, and finally
     * rebrandPropsCache gets the header and login logos. keyvalue is filled after the rewrite, so
     * lookups made during the rewrite cannot fall back to it.
     */
    public static void initializeProperties() {
        try {
            String Root_Dir = System.getProperty("webnms.rootdir");
            File file = new File(Root_Dir + File.separator + "conf" + File.separator + "OEM.txt");
            File file1 = new File(Root_Dir + File.separator + "conf" + File.separator + "brandProps.properties");
            FileInputStream brandFis = null, oemFis = null;
            try {
                // A failure here is ignored silently. props2 may stay empty or only partly loaded,
                // and OEM.txt processing still goes ahead.
                if (file1.exists()) {
                    brandFis = new FileInputStream(file1);
                    props2.load(brandFis);
                }
            } catch (Exception e) {
            }
            try {
                if (file.exists()) {
                    oemFis = new FileInputStream(file);
                    props.load(oemFis);
                    String tkey = props.getProperty("company.troubleshoot.link");
                    String tkey1 = props.getProperty("company.faq.link");
                    String hostname = InetAddress.getLocalHost().getHostName();
                    InetAddress.getLocalHost().getHostAddress();
                    tkey = FormatUtil.findReplace(tkey, "$host", hostname);
                    tkey = FormatUtil.findReplace(tkey, "$port", System.getProperty("webserver.port"));
                    props.setProperty("company.troubleshoot.link", tkey);
                    tkey = FormatUtil.findReplace(tkey, "$host", hostname);
                    tkey = FormatUtil.findReplace(tkey, "$port", System.getProperty("webserver.port"));
                    if (tkey1 != null && !"localhost".equalsIgnoreCase(tkey1)) {
                        tkey1 = FormatUtil.findReplace(tkey1, "$host", hostname);
                        tkey1 = FormatUtil.findReplace(tkey1, "$port", System.getProperty("webserver.port"));
                    }
                    // Only a non-empty result is stored back, so an empty link leaves the earlier
                    // value in props.
                    if (tkey != null && !"".equals(tkey)) {
                        props.setProperty("company.troubleshoot.link", tkey);
                    }
                    OEMUtil.intializenewOEMFile(props, file);
                    if (tkey1 != null && !"localhost".equalsIgnoreCase(tkey1)) {
                        props.setProperty("company.faq.link", tkey1);
                    }
                }
            } catch (Exception ex) {
                // Any exception in this block, from reading, host lookup, link replacement or the
                // rewrite, lands here. props keeps whatever was loaded before the failure.
                OEMUtil.LOGGER.log(Level.WARNING, "The key company.troubleshoot.link not found.  Hence, not rewriting OEM.txt file.");
            } finally {
                try {
                    // Either stream may be null when its file was absent; the resulting
                    // NullPointerException is deliberately swallowed.
                    oemFis.close();
                } catch (Exception e) {
                }
                try {
                    brandFis.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Defaults apply whatever the outcome of the file steps above, so every listed key has a
        // value in keyvalue once class loading finishes.
        keyvalue.setProperty("am.personalize.remove", "false");
        keyvalue.setProperty("am.header.logo", OEMUtil.DEFAULT_HEADER_LOGO);
        keyvalue.setProperty("am.loginpage.logo", OEMUtil.DEFAULT_LOGINPAGE_LOGO);
        keyvalue.setProperty("am.talkback.remove", "false");
        keyvalue.setProperty("am.wmimonitors.remove", "false");
        keyvalue.setProperty("am.qengine.remove", "false");
        keyvalue.setProperty("am.adventnetjmx.remove", "false");
        keyvalue.setProperty("am.supporttab.remove", "false");
        keyvalue.setProperty("am.adminrole.remove", "false");
        keyvalue.setProperty("am.userrole.remove", "false");
        keyvalue.setProperty("am.managerrole.remove", "false");
        keyvalue.setProperty("am.operatorrole.remove", "false");
        keyvalue.setProperty("am.search.remove", "false");
        keyvalue.setProperty("am.addonproducts.remove", "false");
        keyvalue.setProperty("am.admintab.registerlink.remove", "false");
        // Default values for OEM keys; several of them come from FormatUtil
        keyvalue.setProperty("product.talkback.mailid", FormatUtil.getString("product.talkback.mailid"));
        keyvalue.setProperty("itom.talkback.mailid", FormatUtil.getString("itom.talkback.mailid"));
        keyvalue.setProperty("product.sales.mailid", FormatUtil.getString("product.sales.mailid"));
        keyvalue.setProperty("product.name", FormatUtil.getString("product.name"));
        keyvalue.setProperty("product.version", FormatUtil.getString("product.version"));
        keyvalue.setProperty("company.name", FormatUtil.getString("company.name"));
        keyvalue.setProperty("company.website", FormatUtil.getString("company.website"));
        keyvalue.setProperty("product.tollfree.number", FormatUtil.getString("product.tollfree.number"));
        keyvalue.setProperty("licensemanager.company.product.name", FormatUtil.getString("licensemanager.company.product.name"));
        keyvalue.setProperty("company.troubleshoot.link", FormatUtil.getString("company.troubleshoot.link"));
        keyvalue.setProperty("company.loginpage.link", FormatUtil.getString("company.loginpage.link"));
        keyvalue.setProperty("company.faq.link", FormatUtil.getString("company.faq.link"));
        keyvalue.setProperty("skin.color", "Blue");
        keyvalue.setProperty("am.admintab.upload.jar.remove", "false");
        keyvalue.setProperty("am.admintab.upload.script.remove", "false");
        keyvalue.setProperty("am.admintab.upload.mib.remove", "false");
        keyvalue.setProperty("am.localscript.remove", "false");
        keyvalue.setProperty("am.threaddump.remove", "false");
        // The build number is asked of AppManagerUtil once, at class load, and is not re-read
        // later.
        keyvalue.setProperty("product.build.number", AppManagerUtil.getAPMBuildNumberForOEM());
        keyvalue.setProperty("am.supporttab.blognforums.remove", "false");
        keyvalue.setProperty("am.about.logo", "about.gif");
        keyvalue.setProperty("am.simpleview.logo", "am_logo.png");
        keyvalue.setProperty("am.personalize.skincolour.green.image", "skingreen.gif");
        keyvalue.setProperty("am.personalize.skincolour.grey.image", "skingrey.gif");
        keyvalue.setProperty("am.personalize.skincolour.white.image", "skinwhite.gif");
        keyvalue.setProperty("am.personalize.skincolour.blue.image", "skinblue.gif");
        keyvalue.setProperty("am.personalize.skincolour.orange.image", "skinorange.gif");
        keyvalue.setProperty("am.personalize.skincolour.brown.image", "skinbrown.gif");
        keyvalue.setProperty("am.personalize.skintype.simple.image", "scheme_slim.gif");
        keyvalue.setProperty("am.trayicon.startup.image", "icon_startup.gif");
        keyvalue.setProperty("am.trayicon.starting.image", "icon_svr_starting.gif");
        keyvalue.setProperty("am.trayicon.stopping.image", "icon_svr_stopping.gif");
        keyvalue.setProperty("product.brandname", "Acme Monitoring Suite");
        keyvalue.setProperty("am.freelicense.enable", "true");
        keyvalue.setProperty("am.maclicense.enable", "false");
        keyvalue.setProperty("company.startyear", "1996");
        keyvalue.setProperty("company.currentyear", FormatUtil.getString("company.currentyear"));
        keyvalue.setProperty("am.apikey.enable", "false");
        keyvalue.setProperty("hide.leftArea", "false");
        keyvalue.setProperty("am.sqlmanager", "false");
        keyvalue.setProperty("am.defaultmonitorgroup.add", "true");
        keyvalue.setProperty("am.defaultmonitors.add", "true");
        keyvalue.setProperty("introtab.show", "true");
        keyvalue.setProperty("am.licenseinfo.show", "true");
        keyvalue.setProperty("hide.header", "false");
        keyvalue.setProperty("hide.footer", "false");
        keyvalue.setProperty("hide.serverresp", "false");
        keyvalue.setProperty("company.free.edition.compare.link", FormatUtil.getString("company.free.edition.compare.link"));
        keyvalue.setProperty("company.whatisnew.link", FormatUtil.getString("company.whatisnew.link"));
        keyvalue.setProperty("am.monitors.notsupportedlist", "'QEngine'");
        keyvalue.setProperty("am.opstor.productname", "OpStor");
        keyvalue.setProperty("am.servicedeskplus.productname", "ServiceDesk Plus");
        keyvalue.setProperty("am.opmanager.productname", "OpManager");
        keyvalue.setProperty("am.networkviews.remove", "false");
        // The in-memory short name defaults to the product.name resource string. When writing
        // OEM.txt, intializenewOEMFile falls back to a fixed literal instead.
        keyvalue.setProperty("product.shortname", FormatUtil.getString("product.name"));
        keyvalue.setProperty("am.webclient.purchase.link", FormatUtil.getString("am.webclient.purchase.link"));
        keyvalue.setProperty("am.product.sp.upgrade.link", FormatUtil.getString("am.product.sp.upgrade.link"));
        keyvalue.setProperty("am.product.talkback.link", FormatUtil.getString("am.product.talkback.link"));
        keyvalue.setProperty("am.webclient.support.registration.ppm.url", FormatUtil.getString("am.webclient.support.registration.ppm.url"));
        keyvalue.setProperty("company.blog.link", FormatUtil.getString("company.blog.link"));
        keyvalue.setProperty("am.webclient.getquote.link", FormatUtil.getString("am.webclient.getquote.link"));
        keyvalue.setProperty("am.webclient.support.registration.url", FormatUtil.getString("am.webclient.support.registration.url"));
        keyvalue.setProperty("product.homedirectory.name", "AppManager_Home");
        keyvalue.setProperty("am.header.helplink.remove", "false");
        keyvalue.setProperty("am.sla.managerconsolelink.remove", "false");

        keyvalue.setProperty("am.ipaddresssetting.enable", "false");
        keyvalue.setProperty("am.admin.logticketaction.show", "true");

        keyvalue.setProperty("hideMobileApp", "false");
        // Stored for completeness. readOEMFile decides custom rebranding from props, not from this
        // default.
        keyvalue.setProperty("isCustomRebranding", "false");
        keyvalue.setProperty("languagesAllowed", "All");
        keyvalue.setProperty("hideLicenseExpireBand", "false");
        keyvalue.setProperty("hideQuickLinks", "false");
        keyvalue.setProperty("hideHeaderSubMenu", "false");
        try {
            // Defaults are stored before the rebrand file is read, so if reading or validation
            // throws, readOEMFile still returns the default logos.
            rebrandPropsCache.setProperty("am.header.logo", OEMUtil.DEFAULT_HEADER_LOGO);
            rebrandPropsCache.setProperty("am.loginpage.logo", OEMUtil.DEFAULT_LOGINPAGE_LOGO);
            Properties rebrandProps = getPropsFromRebrandPropsFile();
            // A custom header logo is used only when showCustomHeaderLogo parses as true,
            // customHeaderLogo is non-empty, and its file name passes isValidImageFile. For
            // example, for "/images/rebrand/logo.PNG" the name "logo.PNG" is checked, but the full
            // path is what gets cached.
            Boolean showCustomHeaderLogo = Boolean.parseBoolean(rebrandProps.getProperty("showCustomHeaderLogo", "false"));
            String customHeaderLogo = rebrandProps.getProperty("customHeaderLogo", "");
            if (Boolean.TRUE.equals(showCustomHeaderLogo) && customHeaderLogo != null && !customHeaderLogo.equals("")) {
            String headerLogoName = customHeaderLogo.substring(customHeaderLogo.lastIndexOf('/')+1).trim();
            if(isValidImageFile(headerLogoName)) rebrandPropsCache.setProperty("am.header.logo", customHeaderLogo); 
            }
            Boolean loginPageLogoEnabled = Boolean.parseBoolean(rebrandProps.getProperty("loginPageLogoEnabled", "false"));
            String loginPageLogo = rebrandProps.getProperty("loginPageLogoName", "");
// Same rule for the login logo, with two differences: the whitespace-only check uses the trimmed
// value, and the flag key is loginPageLogoEnabled.
if(loginPageLogoEnabled && loginPageLogo != null && !loginPageLogo.trim().equals("")) {           
String loginPageLogoName = loginPageLogo.substring(loginPageLogo.lastIndexOf('/')+1).trim();
            if(isValidImageFile(loginPageLogoName)) rebrandPropsCache.setProperty("am.loginpage.logo", loginPageLogo);
}
        }
        catch (Exception ex) {
            // Exceptions from getSecureFile inside isValidImageFile end this block early. A header
            // logo cached before the failure stays, and the login logo keeps its default.
            AMLog.debug("Exception :: OEMUtil :: initializeProperties() :: " + ex.getMessage());
        }
    }
    
    /**
     * Accepts a name only if a file of that name exists in either the rebranding image folder or
     * the images folder, and the name ends in .gif, .jpg, .jpeg or .png. Existence is checked with
     * the name as given, and only the extension test is case-blind, so "Logo.JPG" passes that
     * test. Errors from getSecureFile propagate to the caller.
     */
    private static boolean isValidImageFile(String fileName) throws Exception{
        File logoFileInRebrandingPath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REBRANDING_IMAGES_DEST_FOLDER, fileName);
        File logoFileInImagesPath = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.IMAGES_FOLDER, fileName);
        fileName = fileName.toLowerCase();
        return ((logoFileInRebrandingPath.exists() || logoFileInImagesPath.exists()) && 
                (fileName.endsWith(".gif") || fileName.endsWith(".jpg") || fileName.endsWith(".png")  || fileName.endsWith(".jpeg")));
    }
    
    /**
     * Changes only the in-memory cache, not the rebrand file. Because readOEMFile reads the two
     * logo keys from here, the change shows up at once. Properties.setProperty rejects null keys
     * and values with a NullPointerException.
     */
    public static void updateValueInRebrandPropsCache(String key, String value){
        rebrandPropsCache.setProperty(key,value);
    }

    /*************************************************************************
     * Overwrites the OEM file with every known key, keeping the given value
     * or falling back to the default one.
     * 
     * @param newprops
     * @param file
     *************************************************************************/

    private static void intializenewOEMFile(Properties newprops, File file) {

        StringBuffer newOEMfile = new StringBuffer();
        BufferedWriter fw = null;
        try {

            // Personalization Tab Remove

            if (newprops.getProperty("am.personalize.remove") != null) {
                // For flag keys, an absent entry is written as false, matching the defaults later
                // put into keyvalue.
                newOEMfile.append("am.personalize.remove=" + newprops.getProperty("am.personalize.remove") + "\n");
            } else {
                newOEMfile.append("am.personalize.remove=false\n");
            }
            // Talkback Link Remove
            if (newprops.getProperty("am.talkback.remove") != null) {
                newOEMfile.append("am.talkback.remove=" + newprops.getProperty("am.talkback.remove") + "\n");
            } else {
                newOEMfile.append("am.talkback.remove=false\n");
            }

            // WMI Monitors Remove

            if (newprops.getProperty("am.wmimonitors.remove") != null) {
                newOEMfile.append("am.wmimonitors.remove=" + newprops.getProperty("am.wmimonitors.remove") + "\n");
            } else {
                newOEMfile.append("am.wmimonitors.remove=false\n");
            }
            // QEngine Remove

            if (newprops.getProperty("am.qengine.remove") != null) {
                newOEMfile.append("am.qengine.remove=" + newprops.getProperty("am.qengine.remove") + "\n");
            } else {
                newOEMfile.append("am.qengine.remove=false\n");
            }
            if (newprops.getProperty("am.adventnetjmx.remove") != null) {
                newOEMfile.append("am.adventnetjmx.remove=" + newprops.getProperty("am.adventnetjmx.remove") + "\n");
            } else {
                newOEMfile.append("am.adventnetjmx.remove=false\n");
            }
            if (newprops.getProperty("am.supporttab.remove") != null) {
                newOEMfile.append("am.supporttab.remove=" + newprops.getProperty("am.supporttab.remove") + "\n");
            } else {
                newOEMfile.append("am.supporttab.remove=false\n");
            }
            if (newprops.getProperty("am.adminrole.remove") != null) {
                newOEMfile.append("am.adminrole.remove=" + newprops.getProperty("am.adminrole.remove") + "\n");
            } else {
                newOEMfile.append("am.adminrole.remove=false\n");
            }
            if (newprops.getProperty("am.userrole.remove") != null) {
                newOEMfile.append("am.userrole.remove=" + newprops.getProperty("am.userrole.remove") + "\n");
            } else {
                newOEMfile.append("am.userrole.remove=false\n");
            }
            if (newprops.getProperty("am.managerrole.remove") != null) {
                newOEMfile.append("am.managerrole.remove=" + newprops.getProperty("am.managerrole.remove") + "\n");
            } else {
                newOEMfile.append("am.managerrole.remove=false\n");
            }
            if (newprops.getProperty("am.operatorrole.remove") != null) {
                newOEMfile.append("am.operatorrole.remove=" + newprops.getProperty("am.operatorrole.remove") + "\n");
            } else {
                newOEMfile.append("am.operatorrole.remove=false\n");
            }
            if (newprops.getProperty("am.search.remove") != null) {
                newOEMfile.append("am.search.remove=" + newprops.getProperty("am.search.remove") + "\n");
            } else {
                newOEMfile.append("am.search.remove=false\n");
            }
            if (newprops.getProperty("am.addonproducts.remove") != null) {
                newOEMfile.append("am.addonproducts.remove=" + newprops.getProperty("am.addonproducts.remove") + "\n");
            } else {
                newOEMfile.append("am.addonproducts.remove=false\n");
            }
            if (newprops.getProperty("am.admintab.registerlink.remove") != null) {
                newOEMfile.append("am.admintab.registerlink.remove=" + newprops.getProperty("am.admintab.registerlink.remove") + "\n");
            } else {
                newOEMfile.append("am.admintab.registerlink.remove=false\n");
            }
            // Talkback mail id
            if (newprops.getProperty("product.talkback.mailid") != null) {
                newOEMfile.append("product.talkback.mailid=" + newprops.getProperty("product.talkback.mailid") + "\n");
            } else {
                // When the key is absent, the default mail address depends on
                // AppManagerUtil.isEBSCustomer, choosing between two resource strings.
                newOEMfile.append("product.talkback.mailid="
                        + (AppManagerUtil.isEBSCustomer() ? FormatUtil.getString("itom.ebs.talkback.mailid") : FormatUtil.getString("product.talkback.mailid")) + "\n");
            }
            // Sales id
            if (newprops.getProperty("product.sales.mailid") != null) {
                newOEMfile.append("product.sales.mailid=" + newprops.getProperty("product.sales.mailid") + "\n");
            } else {
                newOEMfile.append("product.sales.mailid=" + FormatUtil.getString("product.sales.mailid") + "\n");
            }
            // Product Name
            if (newprops.getProperty("product.name") != null) {
                newOEMfile.append("product.name=" + generateUnicodeString("product.name") + "\n");
            } else {
                newOEMfile.append("product.name=" + FormatUtil.getString("product.name") + "\n");
            }
            // Product Version
            if (newprops.getProperty("product.version") != null) {
                newOEMfile.append("product.version=" + newprops.getProperty("product.version") + "\n");
            } else {
                newOEMfile.append("product.version=" + FormatUtil.getString("product.version") + "\n");
            }
            // Company Name
            if (newprops.getProperty("company.name") != null) {
                // Because the value goes through readOEMFile, company.name is taken from
                // brandProps.properties when that file has it and OEM.txt does not set
                // isCustomRebranding=true. So the written value can differ from the one OEM.txt
                // held.
                newOEMfile.append("company.name=" + generateUnicodeString("company.name") + "\n");
            } else {
                newOEMfile.append("company.name=" + FormatUtil.getString("company.name") + "\n");
            }
            // Company Website
            if (newprops.getProperty("company.website") != null) {
                newOEMfile.append("company.website=" + newprops.getProperty("company.website") + "\n");
            } else {
                newOEMfile.append("company.website=" + FormatUtil.getString("company.website") + "\n");
            }
            // Toll Free Number

            if (newprops.getProperty("product.tollfree.number") != null) {
                newOEMfile.append("product.tollfree.number=" + newprops.getProperty("product.tollfree.number") + "\n");
            } else {
                newOEMfile.append("product.tollfree.number=" + FormatUtil.getString("product.tollfree.number") + "\n");
            }
            // About the product Name
            if (newprops.getProperty("licensemanager.company.product.name") != null) {
                // Escaped the same way as product.name. It is read from props, because this key is
                // not one of the three that readOEMFile looks up in props2.
                newOEMfile.append("licensemanager.company.product.name=" + generateUnicodeString("licensemanager.company.product.name") + "\n");
            } else {
                newOEMfile.append("licensemanager.company.product.name=" + FormatUtil.getString("licensemanager.company.product.name") + "\n");
            }
            // Unlike most keys here, an empty value also falls back to the resource string, not
            // only a missing one.
            if ((newprops.getProperty("company.troubleshoot.link") != null) && (!newprops.getProperty("company.troubleshoot.link").isEmpty())
                    && (!newprops.getProperty("company.troubleshoot.link").equals(""))) {
                newOEMfile.append("company.troubleshoot.link=" + newprops.getProperty("company.troubleshoot.link") + "\n");
            } else {
                newOEMfile.append("company.troubleshoot.link=" + FormatUtil.getString("company.troubleshoot.link") + "\n");
            }
            if (newprops.getProperty("company.loginpage.link") != null) {
                newOEMfile.append("company.loginpage.link=" + newprops.getProperty("company.loginpage.link") + "\n");
            } else {
                newOEMfile.append("company.loginpage.link=" + FormatUtil.getString("company.loginpage.link") + "\n");
            }
            if (newprops.getProperty("company.faq.link") != null) {
                newOEMfile.append("company.faq.link=" + newprops.getProperty("company.faq.link") + "\n");
            } else {
                newOEMfile.append("company.faq.link=" + FormatUtil.getString("company.faq.link") + "\n");
            }
            // skin Color
            if (newprops.getProperty("skin.color") != null) {
                newOEMfile.append("skin.color=" + newprops.getProperty("skin.color") + "\n");
            } else {
                newOEMfile.append("skin.color=Blue\n");
            }
            if (newprops.getProperty("am.admintab.upload.jar.remove") != null) {
                newOEMfile.append("am.admintab.upload.jar.remove=" + newprops.getProperty("am.admintab.upload.jar.remove") + "\n");
            } else {
                newOEMfile.append("am.admintab.upload.jar.remove=false\n");
            }
            if (newprops.getProperty("am.admintab.upload.script.remove") != null) {
                newOEMfile.append("am.admintab.upload.script.remove=" + newprops.getProperty("am.admintab.upload.script.remove") + "\n");
            } else {
                newOEMfile.append("am.admintab.upload.script.remove=false\n");
            }
            if (newprops.getProperty("am.admintab.upload.mib.remove") != null) {
                newOEMfile.append("am.admintab.upload.mib.remove=" + newprops.getProperty("am.admintab.upload.mib.remove") + "\n");
            } else {
                newOEMfile.append("am.admintab.upload.mib.remove=false\n");
            }
            if (newprops.getProperty("am.localscript.remove") != null) {
                newOEMfile.append("am.localscript.remove=" + newprops.getProperty("am.localscript.remove") + "\n");
            } else {
                newOEMfile.append("am.localscript.remove=false\n");
            }
            if (newprops.getProperty("am.threaddump.remove") != null) {
                newOEMfile.append("am.threaddump.remove=" + newprops.getProperty("am.threaddump.remove") + "\n");
            } else {
                newOEMfile.append("am.threaddump.remove=false\n");
            }
            if (newprops.getProperty("product.build.number") != null) {
                newOEMfile.append("product.build.number=" + newprops.getProperty("product.build.number") + "\n");
            } else {
                // A missing build number is filled from AppManagerUtil, so the rewritten file
                // always carries one.
                newOEMfile.append("product.build.number=" + AppManagerUtil.getAPMBuildNumberForOEM() + "\n");
            }
            if (newprops.getProperty("am.supporttab.blognforums.remove") != null) {
                newOEMfile.append("am.supporttab.blognforums.remove=" + newprops.getProperty("am.supporttab.blognforums.remove") + "\n");
            } else {
                newOEMfile.append("am.supporttab.blognforums.remove=false\n");
            }

            // about.gif
            if (newprops.getProperty("am.about.logo") != null) {
                newOEMfile.append("am.about.logo=" + newprops.getProperty("am.about.logo") + "\n");
            } else {
                newOEMfile.append("am.about.logo=about.gif\n");
            }
            // am.simpleview.logo
            if (newprops.getProperty("am.simpleview.logo") != null) {
                newOEMfile.append("am.simpleview.logo=" + newprops.getProperty("am.simpleview.logo") + "\n");
            } else {
                newOEMfile.append("am.simpleview.logo=am_logo.png\n");
            }
            // Grey
            if (newprops.getProperty("am.personalize.skincolour.grey.image") != null) {
                newOEMfile.append("am.personalize.skincolour.grey.image=" + newprops.getProperty("am.personalize.skincolour.grey.image") + "\n");
            } else {
                newOEMfile.append("am.personalize.skincolour.grey.image=skingrey.gif\n");
            }
            // White
            if (newprops.getProperty("am.personalize.skincolour.white.image") != null) {
                newOEMfile.append("am.personalize.skincolour.white.image=" + newprops.getProperty("am.personalize.skincolour.white.image") + "\n");
            } else {
                newOEMfile.append("am.personalize.skincolour.white.image=skinwhite.gif\n");
            }
            // Green
            if (newprops.getProperty("am.personalize.skincolour.green.image") != null) {
                newOEMfile.append("am.personalize.skincolour.green.image=" + newprops.getProperty("am.personalize.skincolour.green.image") + "\n");
            } else {
                newOEMfile.append("am.personalize.skincolour.green.image=skingreen.gif\n");
            }
            // Blue
            if (newprops.getProperty("am.personalize.skincolour.blue.image") != null) {
                newOEMfile.append("am.personalize.skincolour.blue.image=" + newprops.getProperty("am.personalize.skincolour.blue.image") + "\n");
            } else {
                newOEMfile.append("am.personalize.skincolour.blue.image=skinblue.gif\n");
            }
            // Orange
            if (newprops.getProperty("am.personalize.skincolour.orange.image") != null) {
                newOEMfile.append("am.personalize.skincolour.orange.image=" + newprops.getProperty("am.personalize.skincolour.orange.image") + "\n");
            } else {
                newOEMfile.append("am.personalize.skincolour.orange.image=skinorange.gif\n");
            }
            // Brown
            if (newprops.getProperty("am.personalize.skincolour.brown.image") != null) {
                newOEMfile.append("am.personalize.skincolour.brown.image=" + newprops.getProperty("am.personalize.skincolour.brown.image") + "\n");
            } else {
                newOEMfile.append("am.personalize.skincolour.brown.image=skinbrown.gif\n");
            }
            // scheme_slim
            if (newprops.getProperty("am.personalize.skintype.simple.image") != null) {
                newOEMfile.append("am.personalize.skintype.simple.image=" + newprops.getProperty("am.personalize.skintype.simple.image") + "\n");
            } else {
                newOEMfile.append("am.personalize.skintype.simple.image=scheme_slim.gif\n");
            }
            // icon_startup
            if (newprops.getProperty("am.trayicon.startup.image") != null) {
                newOEMfile.append("am.trayicon.startup.image=" + newprops.getProperty("am.trayicon.startup.image") + "\n");
            } else {
                newOEMfile.append("am.trayicon.startup.image=icon_startup.gif\n");
            }
            // starting
            if (newprops.getProperty("am.trayicon.starting.image") != null) {
                newOEMfile.append("am.trayicon.starting.image=" + newprops.getProperty("am.trayicon.starting.image") + "\n");
            } else {
                newOEMfile.append("am.trayicon.starting.image=icon_svr_starting.gif\n");
            }
            // stopping
            if (newprops.getProperty("am.trayicon.stopping.image") != null) {
                newOEMfile.append("am.trayicon.stopping.image=" + newprops.getProperty("am.trayicon.stopping.image") + "\n");
            } else {
                newOEMfile.append("am.trayicon.stopping.image=icon_svr_stopping.gif\n");
            }

            // Product Brand Name
            if (newprops.getProperty("product.brandname") != null) {
                // The brand name is escaped like the other display names. The fallback below is a
                // fixed literal, the same text keyvalue uses.
                newOEMfile.append("product.brandname=" + generateUnicodeString("product.brandname") + "\n");
            } else {
                newOEMfile.append("product.brandname=Acme Monitoring Suite\n");
            }
            // free license enable
            if (newprops.getProperty("am.freelicense.enable") != null) {
                newOEMfile.append("am.freelicense.enable=" + newprops.getProperty("am.freelicense.enable") + "\n");
            } else {
                newOEMfile.append("am.freelicense.enable=true\n");
            }
            // mac license enable
            if (newprops.getProperty("am.maclicense.enable") != null) {
                newOEMfile.append("am.maclicense.enable=" + newprops.getProperty("am.maclicense.enable") + "\n");
            } else {
                newOEMfile.append("am.maclicense.enable=false\n");
            }

            // company.startyear
            if (newprops.getProperty("company.startyear") != null) {
                newOEMfile.append("company.startyear=" + newprops.getProperty("company.startyear") + "\n");
            } else {
                newOEMfile.append("company.startyear=1996\n");
            }

            // company.currentyear
            if (newprops.getProperty("company.currentyear") != null) {
                newOEMfile.append("company.currentyear=" + newprops.getProperty("company.currentyear") + "\n");
            } else {
                newOEMfile.append("company.currentyear=" + FormatUtil.getString("company.currentyear") + "\n");
            }

            // apikey enable
            if (newprops.getProperty("am.apikey.enable") != null) {
                newOEMfile.append("am.apikey.enable=" + newprops.getProperty("am.apikey.enable") + "\n");
            } else {
                newOEMfile.append("am.apikey.enable=false\n");
            }

            // hide left area enable
            if (newprops.getProperty("hide.leftArea") != null) {
                newOEMfile.append("hide.leftArea=" + newprops.getProperty("hide.leftArea") + "\n");
            } else {
                newOEMfile.append("hide.leftArea=false\n");
            }
            // sql manager
            if (newprops.getProperty("am.sqlmanager") != null) {
                newOEMfile.append("am.sqlmanager=" + newprops.getProperty("am.sqlmanager") + "\n");
            } else {
                newOEMfile.append("am.sqlmanager=false\n");
            }
            // am.defaultmonitorgroup.add
            if (newprops.getProperty("am.defaultmonitorgroup.add") != null) {
                newOEMfile.append("am.defaultmonitorgroup.add=" + newprops.getProperty("am.defaultmonitorgroup.add") + "\n");
            } else {
                newOEMfile.append("am.defaultmonitorgroup.add=true\n");
            }
            // am.defaultmonitors.add
            if (newprops.getProperty("am.defaultmonitors.add") != null) {
                newOEMfile.append("am.defaultmonitors.add=" + newprops.getProperty("am.defaultmonitors.add") + "\n");
            } else {
                newOEMfile.append("am.defaultmonitors.add=true\n");
            }

            // introtab.show
            if (newprops.getProperty("introtab.show") != null) {
                newOEMfile.append("introtab.show=" + newprops.getProperty("introtab.show") + "\n");
            } else {
                newOEMfile.append("introtab.show=true\n");
            }
            // am.licenseinfo.show
            if (newprops.getProperty("am.licenseinfo.show") != null) {
                newOEMfile.append("am.licenseinfo.show=" + newprops.getProperty("am.licenseinfo.show") + "\n");
            } else {
                newOEMfile.append("am.licenseinfo.show=true\n");
            }
            // Hide Header Top Area
            if (newprops.getProperty("hide.header") != null) {
                newOEMfile.append("hide.header=" + newprops.getProperty("hide.header") + "\n");
            } else {
                newOEMfile.append("hide.header=false\n");
            }
            // Hide Footer
            if (newprops.getProperty("hide.footer") != null) {
                newOEMfile.append("hide.footer=" + newprops.getProperty("hide.footer") + "\n");
            } else {
                newOEMfile.append("hide.footer=false\n");
            }
            if (newprops.getProperty("hide.serverresp") != null) {
                newOEMfile.append("hide.serverresp=" + newprops.getProperty("hide.serverresp") + "\n");
            } else {
                newOEMfile.append("hide.serverresp=false\n");
            }
            // free edition compare Link
            if (newprops.getProperty("company.free.edition.compare.link") != null) {
                newOEMfile.append("company.free.edition.compare.link=" + newprops.getProperty("company.free.edition.compare.link") + "\n");
            } else {
                newOEMfile.append("company.free.edition.compare.link=" + FormatUtil.getString("company.free.edition.compare.link") + "\n");
            }
            // whatisnew.link
            if (newprops.getProperty("company.whatisnew.link") != null) {
                newOEMfile.append("company.whatisnew.link=" + newprops.getProperty("company.whatisnew.link") + "\n");
            } else {
                newOEMfile.append("company.whatisnew.link=" + FormatUtil.getString("company.whatisnew.link") + "\n");
            }
            if (newprops.getProperty("am.monitors.notsupportedlist") != null) {
                newOEMfile.append("am.monitors.notsupportedlist=" + newprops.getProperty("am.monitors.notsupportedlist") + "\n");
            } else {
                // The default is written with single quotes included, matching the keyvalue
                // default.
                newOEMfile.append("am.monitors.notsupportedlist='QEngine'\n");
            }

            if (newprops.getProperty("am.opstor.productname") != null) {
                newOEMfile.append("am.opstor.productname=" + newprops.getProperty("am.opstor.productname") + "\n");
            } else {
                newOEMfile.append("am.opstor.productname=OpStor\n");
            }
            // SDPname
            if (newprops.getProperty("am.servicedeskplus.productname") != null) {
                newOEMfile.append("am.servicedeskplus.productname=" + newprops.getProperty("am.servicedeskplus.productname") + "\n");
            } else {
                newOEMfile.append("am.servicedeskplus.productname=ServiceDesk Plus\n");
            }
            // OPmanager
            if (newprops.getProperty("am.opmanager.productname") != null) {
                newOEMfile.append("am.opmanager.productname=" + newprops.getProperty("am.opmanager.productname") + "\n");
            } else {
                newOEMfile.append("am.opmanager.productname=OpManager\n");
            }
            if (newprops.getProperty("am.networkviews.remove") != null) {
                newOEMfile.append("am.networkviews.remove=" + newprops.getProperty("am.networkviews.remove") + "\n");
            } else {
                newOEMfile.append("am.networkviews.remove=false\n");
            }
            if (newprops.getProperty("product.shortname") != null) {
                newOEMfile.append("product.shortname=" + newprops.getProperty("product.shortname") + "\n");
            } else {
                // This fallback is a fixed literal, not the product.name resource string that
                // keyvalue uses for the same key.
                newOEMfile.append("product.shortname=AppManager\n");
            }
            // getpurchase link;
            if (newprops.getProperty("am.webclient.purchase.link") != null) {
                newOEMfile.append("am.webclient.purchase.link=" + newprops.getProperty("am.webclient.purchase.link") + "\n");
            } else {
                newOEMfile.append("am.webclient.purchase.link=" + FormatUtil.getString("am.webclient.purchase.link") + "\n");
            }
            // SPUpgradeLink
            if (newprops.getProperty("am.product.sp.upgrade.link") != null) {
                newOEMfile.append("am.product.sp.upgrade.link=" + newprops.getProperty("am.product.sp.upgrade.link") + "\n");
            } else {
                newOEMfile.append("am.product.sp.upgrade.link=" + FormatUtil.getString("am.product.sp.upgrade.link") + "\n");
            }
            // TalkbackLink
            if (newprops.getProperty("am.product.talkback.link") != null) {
                newOEMfile.append("am.product.talkback.link=" + newprops.getProperty("am.product.talkback.link") + "\n");
            } else {
                newOEMfile.append("am.product.talkback.link=" + FormatUtil.getString("am.product.talkback.link") + "\n");
            }
            // am.webclient.support.registration.ppm.url
            if (newprops.getProperty("am.webclient.support.registration.ppm.url") != null) {
                newOEMfile.append("am.webclient.support.registration.ppm.url=" + newprops.getProperty("am.webclient.support.registration.ppm.url") + "\n");
            } else {
                newOEMfile.append("am.webclient.support.registration.ppm.url=" + FormatUtil.getString("am.webclient.support.registration.ppm.url") + "\n");
            }
            // company.blog.link
            if (newprops.getProperty("company.blog.link") != null) {
                newOEMfile.append("company.blog.link=" + newprops.getProperty("company.blog.link") + "\n");
            } else {
                newOEMfile.append("company.blog.link=" + FormatUtil.getString("company.blog.link") + "\n");
            }
            // am.webclient.getquote.link
            if (newprops.getProperty("am.webclient.getquote.link") != null) {
                newOEMfile.append("am.webclient.getquote.link=" + newprops.getProperty("am.webclient.getquote.link") + "\n");
            } else {
                newOEMfile.append("am.webclient.getquote.link=" + FormatUtil.getString("am.webclient.getquote.link") + "\n");
            }
            // am.webclient.support.registration.url
            if (newprops.getProperty("am.webclient.support.registration.url") != null) {
                newOEMfile.append("am.webclient.support.registration.url=" + newprops.getProperty("am.webclient.support.registration.url") + "\n");
            } else {
                newOEMfile.append("am.webclient.support.registration.url=" + FormatUtil.getString("am.webclient.support.registration.url") + "\n");
            }
            // product.homedirectory.name
            if (newprops.getProperty("product.homedirectory.name") != null) {
                newOEMfile.append("product.homedirectory.name=" + newprops.getProperty("product.homedirectory.name") + "\n");
            } else {
                newOEMfile.append("product.homedirectory.name=AppManager_Home\n");
            }
            // Help link in header and manager console link in SLA

            if (newprops.getProperty("am.header.helplink.remove") != null) {
                newOEMfile.append("am.header.helplink.remove=" + newprops.getProperty("am.header.helplink.remove") + "\n");
            } else {
                newOEMfile.append("am.header.helplink.remove=false\n");
            }
            if (newprops.getProperty("am.sla.managerconsolelink.remove") != null) {
                newOEMfile.append("am.sla.managerconsolelink.remove=" + newprops.getProperty("am.sla.managerconsolelink.remove") + "\n");
            } else {
                newOEMfile.append("am.sla.managerconsolelink.remove=false\n");
            }

            // IP address settings enable
            if (newprops.getProperty("am.ipaddresssetting.enable") != null) {
                newOEMfile.append("am.ipaddresssetting.enable=" + newprops.getProperty("am.ipaddresssetting.enable") + "\n");
            } else {
                newOEMfile.append("am.ipaddresssetting.enable=false\n");
            }

            // LogTicket in Admin action
            if (newprops.getProperty("am.admin.logticketaction.show") != null) {
                newOEMfile.append("am.admin.logticketaction.show=" + newprops.getProperty("am.admin.logticketaction.show") + "\n");
            } else {
                newOEMfile.append("am.admin.logticketaction.show=true\n");
            }

            // Mobile Application link
            if (newprops.getProperty("hideMobileApp") != null) {
                newOEMfile.append("hideMobileApp=" + newprops.getProperty("hideMobileApp") + "\n");
            } else {
                newOEMfile.append("hideMobileApp=false\n");
            }

            if (newprops.getProperty("isCustomRebranding") != null) {
                newOEMfile.append("isCustomRebranding=" + newprops.getProperty("isCustomRebranding") + "\n");
            } else {
                newOEMfile.append("isCustomRebranding=false\n");
            }
            if (newprops.getProperty("languagesAllowed") != null) {
                newOEMfile.append("languagesAllowed=" + newprops.getProperty("languagesAllowed") + "\n");
            } else {
                // The default is written with double quotes, so reading the file back gives a
                // value that includes the quotes, unlike keyvalue's unquoted All.
                newOEMfile.append("languagesAllowed=\"All\"\n");
            }
            if (newprops.getProperty("hideLicenseExpireBand") != null) {
                newOEMfile.append("hideLicenseExpireBand=" + newprops.getProperty("hideLicenseExpireBand") + "\n");
            } else {
                newOEMfile.append("hideLicenseExpireBand=false\n");
            }
            if (newprops.getProperty("hideQuickLinks") != null) {
                newOEMfile.append("hideQuickLinks=" + newprops.getProperty("hideQuickLinks") + "\n");
            } else {
                newOEMfile.append("hideQuickLinks=false\n");
            }

            if (newprops.getProperty("itom.talkback.mailid") != null) {
                newOEMfile.append("itom.talkback.mailid=" + newprops.getProperty("itom.talkback.mailid") + "\n");
            } else {
                newOEMfile.append("itom.talkback.mailid=" + FormatUtil.getString("itom.talkback.mailid") + "\n");
            }
            if (newprops.getProperty("hideHeaderSubMenu") != null) {
                newOEMfile.append("hideHeaderSubMenu=" + newprops.getProperty("hideHeaderSubMenu") + "\n");
            } else {
                newOEMfile.append("hideHeaderSubMenu=false\n");
            }

            // The file is truncated only here, after every line has been built. An exception while
            // building leaves the old file untouched. Only IOException is handled in this method;
            // other exceptions reach the caller's handler. The writer uses the platform default
            // charset.
            fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));

            // Write Buffer to File
            fw.write(newOEMfile.toString());

        }

        catch (IOException exp) {
            // A failed write is only printed, and props in memory still holds the values that were
            // read.
            exp.printStackTrace();
        } finally {
            try {
                if (fw != null) fw.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    public static String generateUnicodeString(String keyname) {
        StringBuffer hexCodeWithZeros = new StringBuffer();
        String line = OEMUtil.getOEMString(keyname);
        for (int index = 0; index < line.length(); index++) {
            String hexCode = Integer.toHexString(line.codePointAt(index)).toUpperCase();
            // Pads to at least four hex digits and keeps the last four. For ñ, "0000" + "F1" =
            // "0000F1", and the substring from length 6 − 4 = 2 gives "00F1".
            String hexCodeWithAllZeros = "0000" + hexCode;
            hexCodeWithZeros.append("\\u" + hexCodeWithAllZeros.substring(hexCodeWithAllZeros.length() - 4));
        }
        return hexCodeWithZeros.toString();
    }

    /**
     * Reads the system property on every call, so changing it at runtime takes effect immediately.
     */
    private static boolean isIT360SDPLicensed() {
        return "true".equalsIgnoreCase(System.getProperty("isIT360SDPAddonEnabled"));
    }

    /**
     * Builds the object that a DataTables table takes as its language option: top-level messages
     * plus nested paginate and aria objects, all taken from resource strings. An exception stops
     * the filling and returns what was added so far, so callers may get a partial object.
     */
    public static JSONObject getDataTablesLanguageSettings() {
        JSONObject datatablesLang = new JSONObject();
        try {
            String emptyTable = FormatUtil.getString("am.webclient.datatables.emptyTable");
            datatablesLang.put("emptyTable", emptyTable);
            // The DataTables tokens are passed in as message arguments, so the resolved text
            // carries _START_, _END_ and _TOTAL_ for the browser-side table to fill in.
            String info = FormatUtil.getString(
                    "am.webclient.datatables.info",
                    new String[] { "_START_", "_END_", "_TOTAL_" });
            datatablesLang.put("info", info);
            String infoEmpty = FormatUtil
                    .getString("am.webclient.datatables.infoEmpty");
            datatablesLang.put("infoEmpty", infoEmpty);
            String infoFiltered = FormatUtil.getString(
                    "am.webclient.datatables.infoFiltered",
                    new String[] { "_MAX_" });
            datatablesLang.put("infoFiltered", infoFiltered);
            String thousands = FormatUtil
                    .getString("am.webclient.datatables.thousands");
            datatablesLang.put("thousands", thousands);
            String lengthMenu = FormatUtil.getString(
                    "am.webclient.datatables.lengthMenu",
                    new String[] { "_MENU_" });
            datatablesLang.put("lengthMenu", lengthMenu);
            String loadingRecords = FormatUtil
                    .getString("am.webclient.datatables.loadingRecords");
            datatablesLang.put("loadingRecords", loadingRecords);
            String processing = FormatUtil
                    .getString("am.webclient.datatables.processing");
            datatablesLang.put("processing", processing);
            String search = FormatUtil
                    .getString("am.webclient.datatables.search");
            datatablesLang.put("search", search);
            String zeroRecords = FormatUtil
                    .getString("am.webclient.datatables.zeroRecords");
            datatablesLang.put("zeroRecords", zeroRecords);

            // Pagination labels go into a separate nested object under the "paginate" key.
            JSONObject paginate = new JSONObject();
            String first = FormatUtil
                    .getString("am.webclient.datatables.paginate.first");
            paginate.put("first", first);
            String last = FormatUtil
                    .getString("am.webclient.datatables.paginate.last");
            paginate.put("last", last);
            String next = FormatUtil
                    .getString("am.webclient.datatables.paginate.next");
            paginate.put("next", next);
            String previous = FormatUtil
                    .getString("am.webclient.datatables.paginate.previous");
            paginate.put("previous", previous);
            datatablesLang.put("paginate", paginate);

            // Accessibility sort labels are nested under "aria" in the same way.
            JSONObject aria = new JSONObject();
            String sortAscending = FormatUtil
                    .getString("am.webclient.datatables.aria.sortAscending");
            aria.put("sortAscending", sortAscending);
            String sortDescending = FormatUtil
                    .getString("am.webclient.datatables.aria.sortDescending");
            aria.put("sortDescending", sortDescending);
            datatablesLang.put("aria", aria);

        } catch (Exception e) {

        }
        return datatablesLang;
    }

    /**
     * Reads the login page settings from the rebrand properties file, filling a default for each
     * missing key (for example, loginBgImgOption defaults to "default"). When the file is absent,
     * the map is empty, except in OEM mode. If loading fails, the same defaults are used, because
     * prop stays empty.
     */
    public static Map<String, String> getLoginPageSettingsConfig() {
        Map<String, String> loginPageSettingsConfig = new HashMap<String, String>();
        FileInputStream inStream = null;
        try {
            File f = new File(Constants.REBRAND_PROP_FILE);
            if (f.exists()) {
                AMLog.debug("OEMUtil :: getLoginPageSettingsConfig() :: File exists :: " + Constants.REBRAND_PROP_FILE);
                Properties prop = new Properties();
                try {
                    inStream = new FileInputStream(f);
                    prop.load(inStream);
                } catch (Exception exe) {
                    AMLog.debug("OEMUtil :: getLoginPageSettingsConfig() :: " + exe.getMessage());
                }
                loginPageSettingsConfig.put("loginBgSelected", prop.getProperty("loginBgSelected", ""));
                loginPageSettingsConfig.put("loginBgColor", prop.getProperty("loginBgColor", ""));
                loginPageSettingsConfig.put("loginBgCustomEnabled", prop.getProperty("loginBgCustomEnabled", "false"));
                loginPageSettingsConfig.put("loginBgImgOption", prop.getProperty("loginBgImgOption", "default"));
                loginPageSettingsConfig.put("loginBgImage", prop.getProperty("loginBgImage", ""));
                loginPageSettingsConfig.put("loginBannerImage", prop.getProperty("loginBannerImage", ""));
                loginPageSettingsConfig.put("loginCustomMessage", prop.getProperty("loginCustomMessage", ""));
                loginPageSettingsConfig.put("loginDefaultAD", prop.getProperty("loginDefaultAD", ""));
                loginPageSettingsConfig.put("loginMobileAppHide", prop.getProperty("loginMobileAppHide", "false"));

                loginPageSettingsConfig.put("loginPageLogoEnabled", prop.getProperty("loginPageLogoEnabled", "false"));
                loginPageSettingsConfig.put("loginPageLogoName", prop.getProperty("loginPageLogoName", ""));
            }
            // In OEM mode, OEM.txt's hideMobileApp setting replaces the rebrand file's
            // loginMobileAppHide. It may be null if no source has the key.
            if (OEMUtil.isOEM()) {
                loginPageSettingsConfig.put("loginMobileAppHide", OEMUtil.getOEMString("hideMobileApp"));
            }
        } catch (Exception ex) {
            AMLog.debug("OEMUtil :: getLoginPageSettingsConfig() Exception :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return loginPageSettingsConfig;
    }

    /**
     * Clears the stored default login domain whatever it refers to, by passing an empty list with
     * deletedAllDomain set.
     */
    public static void deleteLoginDefaultAD() {
        List emptyArrayList = new ArrayList();
        deleteLoginDefaultAD(emptyArrayList, true);
    }

    /**
     * Clears loginDefaultAD in the rebrand file, and then sets the global config value
     * loginDefaultADSelected to false. With deletedAllDomain set, it clears whenever a value is
     * stored. Otherwise it clears only if the stored id is in domainList, or if the domain count
     * is zero. For example, stored "5" with list [3, 5] is cleared, while stored "5" with list [3]
     * and two listed domains is left alone.
     */
    public static void deleteLoginDefaultAD(List<Long> domainList, boolean deletedAllDomain) {
        FileInputStream inStream = null;
        boolean isFileUpdated = false;
        try {
            File f = new File(Constants.REBRAND_PROP_FILE);
            if (f.exists()) {
                AMLog.debug("OEMUtil :: deleteLoginDefaultAD() :: File exists :: " + Constants.REBRAND_PROP_FILE);
                Properties prop = new Properties();
                try {
                    inStream = new FileInputStream(f);
                    prop.load(inStream);
                } catch (Exception exe) {
                    AMLog.debug("OEMUtil :: deleteLoginDefaultAD() file reading :: " + exe.getMessage());
                }
                String loginDefaultAD = prop.getProperty("loginDefaultAD", "");
                if (!"".equals(loginDefaultAD)) {
                    // The value is blanked only in the local copy. It reaches disk only through
                    // one of the updateValueinRebrandProps calls below.
                    prop.setProperty("loginDefaultAD", "");
                    if (deletedAllDomain) {
                        isFileUpdated = updateValueinRebrandProps(prop);
                    } else {
                        boolean domainNameExist = false;
                        for (Object domainId : domainList) {
                            // Ids are compared as strings, so a Long 5 in the list matches the
                            // stored "5".
                            if (loginDefaultAD.equals(String.valueOf(domainId))) {
                                domainNameExist = true;
                            }
                        }
                        int loginDefaultADListsCount = 0;
                        // When SAMLUtil reports other authentication disabled, the count stays 0,
                        // so the stored domain is cleared even when no id matched.
                        if (!SAMLUtil.isOtherAuthDisabled()) {
                            loginDefaultADListsCount = ADAuthenticationUtil.getDomainList().size();
                        }
                        if (domainNameExist || (loginDefaultADListsCount == 0)) {
                            isFileUpdated = updateValueinRebrandProps(prop);
                        }
                    }
                    if (isFileUpdated) {
                        // The global config flag changes only after the file write is reported
                        // successful.
                        DBUtil.insertOrUpdateGlobalConfigValue("loginDefaultADSelected", "false");
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.debug("OEMUtil :: deleteLoginDefaultAD() Exception :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                AMLog.debug("OEMUtil :: deleteLoginDefaultAD() finally Exception :: " + e.getMessage());
            }
        }
    }

    /**
     * Returns an empty Properties when the rebrand file is missing or cannot be opened. If loading
     * fails partway, the entries read so far are returned. Each call reads the file afresh;
     * nothing is cached.
     */
    public static Properties getPropsFromRebrandPropsFile() {
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            File rebrandPropFile = new File(Constants.REBRAND_PROP_FILE);
            if (rebrandPropFile.exists()) {
                fis = new FileInputStream(rebrandPropFile);
                prop.load(fis);
            }
        } catch (Exception ex) {
            AMLog.debug("OEMUtil :: getPropsFromRebrandPropsFile() Exception :: " + ex.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AMLog.debug("OEMUtil :: getPropsFromRebrandPropsFile() Finally Exception :: " + e.getMessage());
                }
            }
        }
        return prop;
    }

    /**
     * Replaces the whole rebrand file with the given Properties, so keys missing from prop are
     * lost. Returns true when the file exists after store. Write errors are logged and return
     * false rather than being thrown.
     */
    public static boolean updateValueinRebrandProps(Properties prop) throws Exception {
        FileOutputStream outputStream = null;
        boolean isFileUpdated = false;
        try {
            // Opening the stream truncates the file at once, so a failure inside store can leave
            // it empty or partly written.
            outputStream = new FileOutputStream(Constants.REBRAND_PROP_FILE);
            prop.store(outputStream, "");
            File propFile = new File(Constants.REBRAND_PROP_FILE);
            if (propFile.isFile()) {
                isFileUpdated = true;
            }
        } catch (Exception e) {
            AMLog.debug("OEMUtil :: deleteLoginDefaultAD() file writing - Exception :: " + e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            }  catch (IOException e) {
                AMLog.debug("OEMUtil :: deleteLoginDefaultAD() finally Exception :: " + e.getMessage());
            }
        }
        return isFileUpdated;
    }

    /**
     * Returns the shared static props itself, so changes made by the caller affect readOEMFile and
     * isCustomRebranded.
     */
    public static Properties getOEMProps() {
        return props;
    }

    /**
     * Merges only the whitelisted keys for the chosen target ("oem", "about" or "rebrand") into
     * that file's existing contents, and rewrites the whole file. Keys in prop that are not
     * whitelisted, or whose value is null, are ignored. Any other target leaves the path empty, so
     * opening the output throws; that is swallowed, and the method returns false.
     */
    public static boolean updatePropertyValuesinFile(Properties prop, String fileToUpdate) throws Exception {
        FileOutputStream outputStream = null;
        boolean isFileUpdated = false;
        String fileToUpdatePath = "";
        Properties loadedProps = new Properties();
        ArrayList<String> keyArrayList = new ArrayList<String>();
        try {
            if ("oem".equals(fileToUpdate)) {
                fileToUpdatePath = OEMUtil.OEM_TXT_FILE;
                final List<String> oemArrayList = 
                        Arrays.asList(
                                "product.tollfree.number",
                                "product.talkback.mailid", 
                                "itom.talkback.mailid",
                                "am.supporttab.remove",
                                "hideMobileApp",
                                "languagesAllowed", 
                                "isCustomRebranding",
                                "company.website",
                                "company.loginpage.logo.link",
                                "company.name",
                                "hideLicenseExpireBand", 
                                "product.name",
                                "product.brandname",
                                "product.shortname",
                                "licensemanager.company.product.name",
                                "hideQuickLinks",
                                "hideHeaderSubMenu",
                                "am.servicedeskplus.productname",
                                "am.opmanager.productname",
                                "am.loginpage.logo",
                                "am.header.logo");
                keyArrayList.addAll(oemArrayList);
            } else if ("about".equals(fileToUpdate)) {
                fileToUpdatePath = OEMUtil.ABOUT_PROP_FILE;
                final List<String> aboutArrayList = 
                        Arrays.asList(
                                "<PROMINENT_KEY>WebNMS Version x.x"
                                );
                keyArrayList.addAll(aboutArrayList);
            } else if ("rebrand".equals(fileToUpdate)) {
                fileToUpdatePath = Constants.REBRAND_PROP_FILE;
                final List<String> rebrandArrayList = 
                        Arrays.asList(
                                "loginBgCustomEnabled", 
                                "loginBgImgOption",
                                "loginBgSelected",
                                "loginBgImage",
                                "loginPageLogoEnabled",
                                "loginPageLogoName",
                                "showCustomHeaderLogo",
                                "customHeaderLogo"
                                );
                keyArrayList.addAll(rebrandArrayList);
            }
            try {
                File updatingFile = new File(fileToUpdatePath);
                if (updatingFile.exists()) {
                        // A missing or unreadable file leaves loadedProps empty, and the rewritten
                        // file then holds only the whitelisted keys supplied in prop.
                        loadedProps.load(new FileInputStream(updatingFile));
                }
            } catch (Exception e) {
            }
            // For example, with the "oem" target and prop holding company.name=X and foo=Y, only
            // company.name is written; foo is not in the list.
            for (int i = 0; i < keyArrayList.size(); i++) {
                String key = keyArrayList.get(i).toString();
                String value = prop.getProperty(key);
                if(value != null) {
                    loadedProps.setProperty(key, value);
                    // For OEM.txt, the in-memory layers are updated too, so readOEMFile sees new
                    // values without a restart. The two logo keys are not copied into
                    // rebrandPropsCache, so readOEMFile keeps returning the cached logos for them.
                    if("oem".equals(fileToUpdate)){
                        keyvalue.setProperty(key, value);
                        props.setProperty(key, value);
                    }
                }    
            }
            // Writing starts only after the merge, and Properties.store escapes special and
            // non-Latin-1 characters in the output.
            outputStream = new FileOutputStream(fileToUpdatePath);
            loadedProps.store(outputStream, "");
            File propertyFile = new File(fileToUpdatePath);
            if (propertyFile.isFile()) {
                isFileUpdated = true;
            }
        }  catch (Exception e) {
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return isFileUpdated;
    }

    /**
     * True only when OEM.txt exists now and props, as loaded at startup or updated since, holds
     * exactly "true" for isCustomRebranding. Any exception yields false.
     */
    public static boolean isCustomRebranded() {
        boolean flag = false;
        try {
            String isCustomRebranding = props.getProperty("isCustomRebranding");
            if (OEMUtil.isOEM() && isCustomRebranding != null && isCustomRebranding.equals("true")) {
                        flag = true;
            }
        } catch (Exception e) {

        }
        return flag;
    }
      /**
       * Accepts one or more characters, each of which must be a letter or digit in any script, or
       * one of . - _ space [ ] : / + @ ,. For example, "Sales Team, EU" matches, while "a&b" and
       * the empty string do not. A null value makes Pattern.matches throw, which is caught, so the
       * result is false.
       */
      public static boolean textMatchPattern(String value){
        boolean flag = false;    
        String regex = "^[\\p{L}\\p{N}\\.\\-\\_\\ \\[\\]\\:\\/\\+\\@\\,]+$";
        try{
          flag = Pattern.matches(regex,value);
        }
         catch(Exception e){
         }
         return flag;
        }
        
   /**
    * Each category is checked differently. The login and header logos are checked by comparing
    * props values with fixed file names. The report and product logos are checked by looking for
    * the destination file on disk. The background image is checked by reading loginBgSelected from
    * the rebrand file. Unknown categories and any exception give false.
    */
   public static boolean isRebrandingImgExists(String imgCategory) {
        boolean isImageExists = false;
        try {
            if ("loginLogo".equals(imgCategory)) {
                String loginPageLogo = props.getProperty("am.loginpage.logo");
                if (loginPageLogo != null) {
                    if ("/images/new_login-logo.png".equals(loginPageLogo)) isImageExists = true;
                }    
            } else if ("headerLogo".equals(imgCategory)) {
                String headerLogo = props.getProperty("am.header.logo");
                if (headerLogo != null) {
                    if ("am_logo.gif".equals(headerLogo)) isImageExists = true;
                }    
            } else if ("reportLogo".equals(imgCategory)) {                
                    // The checked path is the destination folder's canonical path, plus the
                    // separator, plus the destination name. For reportLogo, that is
                    // report_logo.png in the images folder.
                    if (new File(OEMUtil.rebrandingImagesDestPath.get(imgCategory).getCanonicalPath() + File.separator + OEMUtil.rebrandingDestinationImages.get(imgCategory)).exists()) {
                         isImageExists = true;
                    }
             } else if ("productLogo".equals(imgCategory)) {
                 if (new File(OEMUtil.rebrandingImagesDestPath.get(imgCategory).getCanonicalPath() + File.separator + OEMUtil.rebrandingDestinationImages.get(imgCategory)).exists()) {
                     isImageExists = true;
                 }
             } else if ("bgImage".equals(imgCategory)) {
                File rebrandPropFile = new File(Constants.REBRAND_PROP_FILE);
                if (rebrandPropFile.exists()){
                  Properties loadedProps = new Properties();  
                  // The rebrand file is read fresh here, not through getPropsFromRebrandPropsFile.
                  // Only the exact value customImage counts as an existing background.
                  loadedProps.load(new FileInputStream(rebrandPropFile));
                  String loginBgSelected = loadedProps.getProperty("loginBgSelected");
                  if (loginBgSelected != null) {
                      if ("customImage".equals(loginBgSelected)) isImageExists = true;
                  }
                }
            }
        } catch (Exception e) {
        
        }    
        return isImageExists;
    }
   
   /**
    * Copies the header and login logo entries from OEM.txt on disk, not from props, into the
    * rebrand file as enabled custom logos, and also into rebrandPropsCache. Each entry is copied
    * only if its file name passes isValidImageFile. The rebrand file is rewritten even when
    * neither logo qualifies. Returns true when no exception escapes, including when OEM.txt is
    * absent, and false otherwise.
    */
   public static boolean migrateOEMHeaderAndLoginLogoToRebrandProperties() {
       Properties oemProps = new Properties();
       FileInputStream fis = null;
       try {
           File sourceFile = new File(OEMUtil.OEM_TXT_FILE);
           if (sourceFile.exists()) {
               fis = new FileInputStream(sourceFile);
               oemProps.load(fis);
               String loginPageLogo = oemProps.getProperty("am.loginpage.logo");
               String headerLogo = oemProps.getProperty("am.header.logo");
               AMLog.debug("OEMUtil :: migrateOEMHeaderAndLoginLogoToRebrandProperties() :: headerLogo name :: "+headerLogo);
               AMLog.debug("OEMUtil :: migrateOEMHeaderAndLoginLogoToRebrandProperties() :: loginPageLogo name :: "+loginPageLogo);
               Properties rebrandProps =  getPropsFromRebrandPropsFile();
               
               if(loginPageLogo != null && !loginPageLogo.equals("")) {
                   // The name after the last '/' is checked without trimming, unlike in
                   // initializeProperties, so surrounding spaces make isValidImageFile fail.
                   String loginPageLogoName = loginPageLogo.substring(loginPageLogo.lastIndexOf('/')+1);
                   if(isValidImageFile(loginPageLogoName)){
                       rebrandProps.put("loginPageLogoEnabled", "true");
                       rebrandProps.put("loginPageLogoName", loginPageLogo);
                       updateValueInRebrandPropsCache("am.loginpage.logo", loginPageLogo);
                   }
               }
               if(headerLogo != null && !headerLogo.equals("")){
                   String headerLogoName = headerLogo.substring(headerLogo.lastIndexOf('/')+1);
                   if(isValidImageFile(headerLogoName)){
                       rebrandProps.put("showCustomHeaderLogo", "true");
                       rebrandProps.put("customHeaderLogo", headerLogo);
                       updateValueInRebrandPropsCache("am.header.logo",headerLogo);
                   }    
               }
               // The returned flag is not checked. A write failure logged inside
               // updateValueinRebrandProps still lets this method return true, with the cache
               // already updated.
               updateValueinRebrandProps(rebrandProps);
           }
           return true;
       } catch (Exception e) {
           AMLog.debug("OEMUtil :: migrateOEMHeaderAndLoginLogoToRebrandProperties() file writing - Exception :: " + e.getMessage());
       } finally {
           if(fis!=null){
               try {
                   fis.close();
               } catch (IOException e) {
                   AMLog.debug("OEMUtil :: migrateOEMHeaderAndLoginLogoToRebrandProperties() Finally Exception :: " + e.getMessage());
               }
           }
       }    
       return false;
   }
   
   

}
