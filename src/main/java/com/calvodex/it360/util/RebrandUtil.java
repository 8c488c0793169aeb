/*
 * Works out the installation root and builds fixed file paths for branding assets: header logos,
 * favicons, the login image, several brand-properties files and an XML file for SDP. Which paths
 * apply depends on the server role reported by EnterpriseUtil. Creating the shared instance fills
 * the static path fields and image lists, and loads brand values into the static brandProps if it
 * is still null. updateBrandProps merges caller-supplied values into the properties files, the SDP
 * XML file and brandProps. changeImage overwrites an image file from a stream, and
 * persistMSPRebrandData seeds database rows from brandProps. Most methods print and swallow
 * exceptions, so callers usually get no failure signal.
 */
package com.calvodex.it360.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Nearly all state is static and shared by every instance, so each construction, including through
 * the public constructor, rebuilds the path fields and replaces headerImages and faviconImages for
 * all users.
 */
public class RebrandUtil {
	public static RebrandUtil rbandUtil = null;
	public static Properties brandProps = null;
	public static Properties portProps = null;
	private static String loginUrl = null;
	private static String loginImgUrl = null;
	public static String it360Home = null;

	/**
	 * opmBrandPropsPath and sdpRebrandinfoxmlPath are assigned only for particular server roles
	 * and stay null on the others. The code that opens them checks the same role conditions first.
	 */
	private static String opmBrandPropsPath = null;
	private static String apmBrandPropsPath = null;
	private static String apmBackupBrandPropsPath = null;
	private static String consoleBrandPropsPath = null;
	private static String sdpRebrandinfoxmlPath = null;
	private static String sdpUIPropsPath = null;
	private static Properties apmBrandProps = null;
	/**
	 * Absolute paths of every header logo file that rebranding may replace, filled by
	 * initializeHeaderImages.
	 */
	public static Vector headerImages = null;
	public static String loginImage = null;
	public static Vector faviconImages = null;
	private static final String CONSOLE = "Console";
	private static final String APM = "applications";
	private static final String OPM = "networks";
	private static final String NFA = "traffic";
	public static final String SDP = "servicedesk";
	/**
	 * Chunk size, in bytes, for the buffered copy in changeImage.
	 */
	private static final int BUF_LEN = 1024;
	public boolean isIt360MSPManagedServer = true;
	public boolean isIt360MSPAdminServer = true;
	public static String customRebrandingDirPath = "/custom/customimages/";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 * Through this path, the path setup and brand loading in the constructor run only once.
	 */
	public static RebrandUtil getInstance() {
		if (rbandUtil == null) {
			rbandUtil = new RebrandUtil();
		}
		return rbandUtil;
	}

	public RebrandUtil() {

		// it360Home must be set first, because the initialize methods and every path below
		// concatenate it. If getIT360Home returns null, each path starts with the text "null".
		it360Home = getIT360Home();
		headerImages = new Vector();
		faviconImages = new Vector();

		// These fill the two Vectors created just above, so the Vectors must exist before these
		// calls.
		initializeHeaderImages();
		initializeLoginImages();
		initializeFaviconImages();
		// This role test (managed server, MSP managed server, or server type "NORM") recurs
		// throughout the class. For example, on an admin-only server the test fails and
		// opmBrandPropsPath stays null.
		if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
			opmBrandPropsPath = new String( it360Home + File.separator + OPM + File.separator + "conf"
							+ File.separator + "brandProps.properties");
		}
		if (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isIt360MSPAdminServer() || EnterpriseUtil.getServerType().equals("NORM")){
			sdpRebrandinfoxmlPath = new String(it360Home + File.separator + SDP
					+ File.separator + "server" + File.separator + "default" + File.separator + "conf" + File.separator
					+ "rebrandInfo.xml");
	  	}
		sdpUIPropsPath = new String(it360Home + File.separator + SDP
				+ File.separator + "server" + File.separator + "default" + File.separator + "conf" + File.separator
				+ "ui.properties");
		
		apmBrandPropsPath = new String(it360Home+File.separator+"applications"+File.separator+"working"+File.separator+"conf"+File.separator+"brandProps.properties");
		// The string is identical to apmBrandPropsPath. So the file that updateBrandProps rewrites
		// is the same file setBrandProperties loads.
		apmBackupBrandPropsPath= new String(it360Home+File.separator+"applications"+File.separator+"working"+File.separator+"conf"+File.separator+"brandProps.properties");
		consoleBrandPropsPath= new String(it360Home + File.separator + "conf" +File.separator+ "brandProps.Properties");
		
		// The host and scheme come from system properties, which must be set before construction.
		// This URL points at the same image that initializeLoginImages names as a file path.
		loginImgUrl = new String (getConsoleUrl() + "/console/themes/default/images/login/login_prod.gif");
		// Because brandProps is static, only the first construction, or one made after brandProps
		// is cleared, reloads it from file. Later instances keep the existing values, including
		// updates.
		if(brandProps == null){
			setBrandProperties();
		}
	}

	/**
	 * Returns true only when the first row's VALUE is exactly "true", and the comparison is
	 * case-sensitive. A missing row, null, empty text, a value such as "TRUE", or a query error
	 * all give false.
	 */
	public boolean isRebrandingEnabled(){
		boolean isAllowed = false;
		ResultSet rs = null;
		try {
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='EnableRebranding'";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				String value = rs.getString("VALUE");
				if ((value != null) && (!value.equals(""))) {
					if (value.equals("true")) {
						isAllowed = true;
					} else {
						isAllowed = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isAllowed;
	}

	/**
	 * To store Brand Properties from all Brandprops file, in a single
	 * Properties Object
	 */
	public void setBrandProperties() {
		// Loads the APM brand file into the static apmBrandProps, then copies four of its keys
		// into brandProps under shorter names. If the file cannot be opened, the error is printed
		// and apmBrandProps keeps its earlier value (null at first), so only loginImgUrl is set.
		File apmBrandPropsFile = null;
		FileInputStream appfis = null;
		try {
			apmBrandPropsFile = new File(apmBrandPropsPath);
			appfis = new FileInputStream(apmBrandPropsFile);
			apmBrandProps = new Properties();
			apmBrandProps.load(appfis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				appfis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// This is null when called from the constructor. updateBrandProps creates it before
		// calling here.
		if (brandProps == null) {
			brandProps = new Properties();
		}
		// The constructor sets loginImgUrl before this runs, and every call overwrites this key.
		brandProps.setProperty("loginImgUrl", loginImgUrl);
		// Example: a file line company.name=Example makes brandProps hold companyName=Example.
		if (apmBrandProps != null) {
			// Properties.setProperty throws on a null value, so any of these four keys missing
			// from the file is skipped and the remaining keys are still copied.
			if (apmBrandProps.getProperty("company.name") != null) brandProps.setProperty("companyName", apmBrandProps.getProperty("company.name"));
			if (apmBrandProps.getProperty("rebrand.product.name") != null) brandProps.setProperty("productName", apmBrandProps.getProperty("rebrand.product.name"));
			if (apmBrandProps.getProperty("copyright.text") != null) brandProps.setProperty("copyRight", apmBrandProps.getProperty("copyright.text"));
			if (apmBrandProps.getProperty("description") != null) brandProps.setProperty("description", apmBrandProps.getProperty("description"));
		}
	}

	/**
	 * To initialize the Images that are used in the rebranding
	 */
	public void initializeHeaderImages() {
		// Three APM logo paths and the console logo are always added. The others depend on role
		// and on whether NCM is installed. On a NORM server both OPM blocks below run, so the two
		// OPM logo paths appear twice in the Vector.
		headerImages.add(new String(it360Home+File.separator+"applications"+File.separator+"working"+File.separator+"images"+File.separator+"Blue"+File.separator+"IT360_logo.gif"));
		headerImages.add(new String(it360Home + File.separator + "applications" + File.separator + "working"+ File.separator + "images" + File.separator + "am_logo.gif"));
		headerImages.add(new String(it360Home + File.separator +"applications"+ File.separator + "working" + File.separator + "images" + File.separator +"apm-logo.svg"));
		if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
			headerImages.add(new String( it360Home + File.separator + NFA + File.separator + "webapps"	+ File.separator + "netflow"+ File.separator + "images" + File.separator + "Grey"+ File.separator + "pdfbanner.jpg"));
			headerImages.add(new String( it360Home + File.separator + NFA + File.separator + "webapps"+ File.separator + "netflow" + File.separator + "images" + File.separator+ "pdfbanner.jpg"));
		}
		headerImages.add(new String(it360Home + File.separator + "webapps" + File.separator + "console"+ File.separator + "themes" + File.separator + "default"+ File.separator + "images" + File.separator+ "ITMS_logo.gif"));
		if(EnterpriseUtil.isAdminServer() || EnterpriseUtil.isIt360MSPAdminServer() || EnterpriseUtil.getServerType().equals("NORM")){
		headerImages.add(new String(it360Home + File.separator + OPM + File.separator + "webclient"
				+ File.separator + "common" + File.separator + "images" + File.separator
				+ "opmanager_logo_report.gif"));
		headerImages.add(new String(it360Home + File.separator + OPM + File.separator + "webclient"
				+ File.separator + "common" + File.separator + "images" + File.separator + "CreamyBlue"
				+ File.separator + "opmanager_logo_report.gif"));
		}
		if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
			headerImages.add(new String( it360Home + File.separator + OPM + File.separator + "webclient"
							+ File.separator + "common" + File.separator + "images" + File.separator+ "opmanager_logo_report.gif"));
			headerImages.add(new String( it360Home + File.separator + OPM + File.separator + "webclient"
							+ File.separator + "common" + File.separator + "images" + File.separator + "CreamyBlue" + File.separator+ "opmanager_logo_report.gif"));

			// The three NCM report and theme logos are listed only when NCM is installed.
			boolean isNCMInstalled = EnterpriseUtil.isNCMInstalled();
			if(isNCMInstalled){
				headerImages.add(new String( it360Home + File.separator + OPM + File.separator + "ncm"+ File.separator + "webapps" + File.separator + "ncm"+ File.separator+"images" + File.separator+ "Plugin_Report_top.png"));
				headerImages.add(new String( it360Home + File.separator + OPM + File.separator + "ncm"+ File.separator + "webapps" + File.separator + "ncm"+ File.separator+"images" + File.separator+ "Report_Rebrand_top.png"));
				headerImages.add(new String( it360Home + File.separator + OPM + File.separator + "ncm"+ File.separator + "webapps" + File.separator + "ncm"+ File.separator+"themes" + File.separator+ "ocean_blue" +File.separator+"images"+ File.separator + "plugin_product_logo.gif"));
			}
		}
		if(EnterpriseUtil.isAdminServer() || EnterpriseUtil.isIt360MSPAdminServer() || EnterpriseUtil.getServerType().equals("NORM")){
			// The SDP header logo is a .gif on an MSP admin server and a .png otherwise.
			String fileName = "ssheader_logo.png";
			if(EnterpriseUtil.isIt360MSPAdminServer()){
				fileName = "ssheader_logo.gif";
			}
			headerImages.add(new String(it360Home + File.separator + SDP + File.separator + "applications"
					+ File.separator + "extracted" + File.separator + "AdventNetServiceDesk.eear" + File.separator
					+ "AdventNetServiceDeskWC.ear" + File.separator + "AdventNetServiceDesk.war" + File.separator
					+ "images" + File.separator + fileName));
			headerImages.add(new String(it360Home + File.separator + SDP + File.separator + "custom" 
					  + File.separator + "customimages"+ File.separator+ "Custom_HeadLogo.gif"));
		}
	}

	/**
	 * To initialize the fevicon Images that are used in the rebranding
	 */
	public void initializeFaviconImages() {
		// The three console and APM favicons are always listed. The two SDP favicons, one in each
		// of two war directories, are added only on admin, MSP admin or NORM servers.
		faviconImages.add(new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator + "favicon.ico"));
		faviconImages.add(new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator + "login" + File.separator + "favicon.ico"));
		faviconImages.add(new String(it360Home + File.separator + "applications" + File.separator + "working" + File.separator + "favicon.ico"));
		if (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isIt360MSPAdminServer() || EnterpriseUtil.getServerType().equals("NORM")) {
			faviconImages.add(new String( it360Home + File.separator + SDP + File.separator + "applications"
						+ File.separator + "extracted" + File.separator + "AdventNetServiceDesk.eear" + File.separator
						+ "AdventNetServiceDeskWC.ear" + File.separator + "AdventNetSD.war" + File.separator
						+ "images" + File.separator + "favicon.ico"));
			faviconImages.add(new String( it360Home + File.separator +SDP+ File.separator + "applications" + File.separator +"extracted"+File.separator+ "AdventNetServiceDesk.eear"+File.separator+"AdventNetServiceDeskWC.ear"+File.separator+"AdventNetServiceDesk.war"+File.separator+ "images"+File.separator + "favicon.ico"));
		}
	}

	/**
	 * To initialize the Login Page Images that are used in the rebranding
	 */
	public void initializeLoginImages() {
		// This is the file form of the image that loginImgUrl addresses through the console web
		// path.
		loginImage = new String(it360Home + File.separator + "webapps" + File.separator + "console" + File.separator
				+ "themes" + File.separator + "default" + File.separator + "images" + File.separator + "login"
				+ File.separator + "login_prod.gif");
	}

	public String getConsoleUrl() {
		loginUrl = ("true".equals(System.getProperty("server.secure")) ? "https://" : "http://")
				+ System.getProperty("iam.server");
		AMLog.debug("loginUrl:" + loginUrl);
		return loginUrl;
	}

	public String getIT360Home() {
		String it360Home = null;
		try {
			// Takes the directory two levels above the absolute AIM_ROOT. Example:
			// /opt/x/applications/working gives /opt/x, which matches the layout
			// it360Home/applications/working used elsewhere. With fewer levels, getParentFile
			// returns null, the exception is caught, and the method returns null.
			it360Home = (new File(NmsUtil.getAIM_ROOT())).getAbsoluteFile().getParentFile().getParentFile().getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return it360Home;
	}

	/**
	 * @param props
	 * @description : To update the passed properties(props) on the brandpropes
	 *              files
	 */
	public void updateBrandProps(Properties props) throws Exception {
		// Each non-empty key in props is written to each file under that file's own key name and
		// mirrored into brandProps. The files are then rewritten with Properties.store, which
		// drops their original comments and line order.
		AMLog.debug("[IT360-REBRANDING] Updating brand props.");
		// Reloads from the APM file first, so that values props does not set keep their file
		// values.
		if (brandProps == null) {
			brandProps = new Properties();
			setBrandProperties();
		}
		Properties opmBrandProps = null;
		Properties apmBrandProps = null;
		Properties apmBackupBrandProps = null;
		Properties consoleBrandProps = null;
		File opmBrandPropsFile = null;
		FileInputStream opfis = null;
		File apmBackupBrandPropsFile = null;
		FileInputStream appBackupfis = null;
		File consoleBrandPropsFile = null;
		FileInputStream consolefis = null;
		
		FileOutputStream opmfos= null;
		FileOutputStream apmBackupfos= null;
		FileOutputStream consolefos= null;
		try {
			// When this role test fails, opmBrandProps stays null. Every later OPM write is
			// guarded by the same test.
			if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
				opmBrandPropsFile = new File(opmBrandPropsPath);
				opfis = new FileInputStream(opmBrandPropsFile);
				opmBrandProps = new Properties();
				opmBrandProps.load(opfis);
			}
			
			// If any of the files cannot be opened or loaded, the catch below ends the call before
			// any key is applied. No file is written and brandProps is left unchanged.
			apmBackupBrandPropsFile = new File(apmBackupBrandPropsPath);
			appBackupfis = new FileInputStream(apmBackupBrandPropsFile);
			apmBackupBrandProps = new Properties();
			apmBackupBrandProps.load(appBackupfis);
			
			consoleBrandPropsFile = new File(consoleBrandPropsPath);
			consolefis = new FileInputStream(consoleBrandPropsFile);
			consoleBrandProps = new Properties();
			consoleBrandProps.load(consolefis);

			
			// This flag is written only to the APM file.
			if (props.getProperty("isRebrandingCustomized") != null
					&& !props.getProperty("isRebrandingCustomized").equals("")) {

				apmBackupBrandProps.setProperty("isRebrandingCustomized",props.getProperty("isRebrandingCustomized"));
			}
			if (props.getProperty("companyName") != null && !props.getProperty("companyName").equals("")) {
				if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
					opmBrandProps.setProperty("companyName", props.getProperty("companyName"));
					// Example: companyName "Example" gives pdfFooterText "Example - Page : ".
					opmBrandProps.setProperty("pdfFooterText",props.getProperty("companyName") + " - Page : ");
				}
				apmBackupBrandProps.setProperty("company.name", props.getProperty("companyName"));

				consoleBrandProps.setProperty("companyName", props.getProperty("companyName"));
				brandProps.setProperty("companyName", props.getProperty("companyName"));
			}
			if (props.getProperty("productName") != null && !props.getProperty("productName").equals("")) {
				if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
					opmBrandProps.setProperty("productName", props.getProperty("productName"));
				}
				if (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isIt360MSPAdminServer() || EnterpriseUtil.getServerType().equals("NORM")) {
					// The SDP XML file is rewritten here, before any properties file is stored. A
					// later failure can therefore leave the XML changed while the properties files
					// are not.
					updateRebrandInfoXml(new String(props.getProperty("productName")));
				}
				apmBackupBrandProps.setProperty("rebrand.product.name", props.getProperty("productName"));
				consoleBrandProps.setProperty("productName", props.getProperty("productName"));
				brandProps.setProperty("productName", props.getProperty("productName"));
			}
			if (props.getProperty("copyRight") != null && !props.getProperty("copyRight").equals("")) {
				if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
					opmBrandProps.setProperty("copyRight", props.getProperty("copyRight"));
				}
					apmBackupBrandProps.setProperty("copyright.text", props.getProperty("copyRight"));

				consoleBrandProps.setProperty("copyRight", props.getProperty("copyRight"));
				brandProps.setProperty("copyRight", props.getProperty("copyRight"));
			}

			if (props.getProperty("description") != null && !props.getProperty("description").equals("")) {
				// Unlike the other keys, OPM receives the description only on an MSP managed
				// server, or on a managed or NORM server where isRebrandingEnabled also returns
				// true. That check runs a database query.
				if ((EnterpriseUtil.isManagedServer() && isRebrandingEnabled()) || EnterpriseUtil.isIt360MSPManagedServer() || (EnterpriseUtil.getServerType().equals("NORM") && isRebrandingEnabled())) {
					opmBrandProps.setProperty("description", props.getProperty("description"));
				}
				apmBackupBrandProps.setProperty("description", props.getProperty("description"));
				consoleBrandProps.setProperty("description", props.getProperty("description"));
				brandProps.setProperty("description", props.getProperty("description"));
			}
			
			// loginUrl is kept only in memory. persistMSPRebrandData is what writes it to the
			// database.
			if (props.getProperty("loginUrl") != null && !props.getProperty("loginUrl").equals("")) {

				brandProps.setProperty("loginUrl", props.getProperty("loginUrl"));
			}
			if (props.getProperty("amheaderimage") != null && !props.getProperty("amheaderimage").equals("")) {

				// The header image setting maps to am.header.logo and goes to the APM file only.
				apmBackupBrandProps.setProperty("am.header.logo", props.getProperty("amheaderimage"));

			}

			// The files are stored in the order OPM, APM, console. A failure part-way leaves the
			// files already written in their updated state. The isRebranded flag is set in the OPM
			// and console files only.
			if (EnterpriseUtil.isManagedServer() || EnterpriseUtil.isIt360MSPManagedServer() || EnterpriseUtil.getServerType().equals("NORM")) {
				opmBrandProps.setProperty("isRebranded","true");
				opmfos = new FileOutputStream(opmBrandPropsFile);
				opmBrandProps.store(opmfos, "Updated brand props");
			}
			
			apmBackupfos = new FileOutputStream(apmBackupBrandPropsFile);
			apmBackupBrandProps.store(apmBackupfos, "Updated brand props");

			consoleBrandProps.setProperty("isRebranded","true");
			consolefos = new FileOutputStream(consoleBrandPropsFile);
			consoleBrandProps.store(consolefos, "Updated brand props");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
			  if(EnterpriseUtil.isIt360MSPManagedServer()){
		    	 if(opfis!=null){opfis.close();}
		    	 if(opmfos!=null){opmfos.close();}
			  }
			  if(appBackupfis!=null){appBackupfis.close();}
			  if(apmBackupfos!=null){apmBackupfos.close();}
			  if(consolefis!=null){consolefis.close();}
			  if(consolefos!=null){consolefos.close();}
			  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @param srcInputStream
	 *            -- InputStream of the fille to be changed
	 * @param destIamge
	 *            ---Iamge path to be overwritten.
	 * @description -- To update the passed file image with new one
	 */
	public void changeImage(InputStream srcInputStream, String destIamge) throws Exception {

		// When the stream is null or the path is null or empty, nothing happens. Otherwise the
		// target file is created or truncated, and closing the buffered stream also closes the
		// caller's stream.
		FileOutputStream fOutputStream = null;
		BufferedInputStream bInputStream = null;
		if ((srcInputStream != null) && (destIamge != null) && (!destIamge.equals(""))) {
			try {
				fOutputStream = new FileOutputStream(destIamge);
				bInputStream = new BufferedInputStream(srcInputStream, BUF_LEN);
				byte bufrh[] = new byte[BUF_LEN];
				int d = 0, bd = 0;
				// read returns up to BUF_LEN bytes, and the last chunk may be shorter, so only d
				// bytes are written. Example: a 2500-byte image is copied as 1024, 1024 and then
				// 452 bytes.
				while ((d = bInputStream.read(bufrh, 0, BUF_LEN)) != -1) {
					fOutputStream.write(bufrh, 0, d);
					bd += d;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fOutputStream.close();
					bInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void updateRebrandInfoXml(String prodName) {
		try {
			// Parses the SDP XML file, sets the name attribute of every PRODUCT element directly
			// under the first node to prodName, and writes the document back over the same file,
			// indented and in UTF-8.
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
			Document doc = docBuilder.parse(new FileInputStream(sdpRebrandinfoxmlPath));

			// This is the root element only when no comment or processing instruction comes before
			// it. Otherwise the loop finds no PRODUCT elements.
			Node rebrandData = doc.getFirstChild();

			NodeList nodeList = rebrandData.getChildNodes();
			for (int i = 0; i < (nodeList.getLength()); i++) {
				Node node = nodeList.item(i);
				// Text and whitespace nodes between elements are skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("PRODUCT")) {
					NamedNodeMap attributeMap = node.getAttributes();

					// If a PRODUCT element has no name attribute, this is null. The next line then
					// throws, the exception is caught, and the file is not rewritten.
					Node attribute = attributeMap.getNamedItem("name");
					attribute.setNodeValue(prodName);
				}
			}

			Transformer trans = AMSecurityUtil.getSecureTransformer();

			doc.getDoctype();

			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			DOMSource domSource = new DOMSource(doc);
			StreamResult result = new StreamResult(sdpRebrandinfoxmlPath);
			trans.transform(domSource, result);
			AMLog.debug(
					"[IT360-REBRANDING-ServiceDesk] Updated in rebrandInfo.xml.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	  /**
	   * To get the Absolute path of the Custom Rebranding Folder
	   */
	  public String getAbsoluteCustomRebrandingDirPath(){
	      // Recomputes the home directory instead of using the static it360Home, and points under
	      // applications/working. customRebrandingDirPath, by contrast, is a relative path.
	      String path  = getIT360Home()+File.separator+"applications"+File.separator+"working"+File.separator+"custom"+File.separator+"customimages";
	      return path;
	  }
	  /**
	   * To persist the initial rebrand information in DB
	   */
	  public void persistMSPRebrandData(){

		  // Inserts the REBRANDINFO row keyed by ID -1 from brandProps only if that row does not
		  // exist yet. An existing row is left untouched, so later brand changes are not written
		  // here. brandProps must already be loaded before this is called.
		  ResultSet rs = null;
		  PreparedStatement ps = null;
		  try {
			  
			  long rebrandId = -1;
			  // The query becomes "SELECT * FROM REBRANDINFO where ID=-1".
			  String selectQry = "SELECT * FROM REBRANDINFO where ID=" + rebrandId;
			  AMLog.debug("QRY getRebrandInfo()" + selectQry);
			  rs = AMConnectionPool.executeQueryStmt(selectQry);
			  if (!rs.next()) {
				  String rebrandInfoQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL,DESCRIPTION) VALUES(?,?,?,?,?,?)";
				  ps = AMConnectionPool.getPreparedStatement(rebrandInfoQuery);
				  ps.setLong(1,rebrandId);
				  ps.setString(2, brandProps.getProperty("companyName"));
				  ps.setString(3, brandProps.getProperty("productName"));
				  ps.setString(4, brandProps.getProperty("copyRight"));
				  ps.setString(5, brandProps.getProperty("loginUrl"));
				  ps.setString(6, brandProps.getProperty("description"));

				  AMLog.debug("rebrandInfoQuery:" + ps);
				  AMConnectionPool.executeUpdateStmt(ps);
			  }
			  //for adding in NCMRebranding table 
			  if(EnterpriseUtil.isNCMInstalled()){
				  // This home comes from the working directory, two levels up, not from
				  // getIT360Home. The trailing separator plus the next one doubles the separator,
				  // and file systems treat that as a single one.
				  String home = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator;
				  String confPath = home + File.separator + "networks" + File.separator + "ncm"
						  + File.separator + "conf" + File.separator + "database_params.conf";
				  Connection ncmConn = null;
				  Statement stmt0 = null;
				  ResultSet rs0 = null;
				  PreparedStatement ps1 = null;
				  try{
					  // The NCM database is the one its own database_params.conf names ("key value" lines).
					  Properties ncmDBProps = new Properties();
					  try (FileInputStream ncmfis = new FileInputStream(confPath)) {
						  ncmDBProps.load(ncmfis);
					  }
					  // The url, username and password keys of that file select the JDBC driver
					  // and the login.
					  ncmConn = DriverManager.getConnection(ncmDBProps.getProperty("url"), ncmDBProps.getProperty("username"), ncmDBProps.getProperty("password"));
					  String selectQuery = "select * from NCMRebranding";
					  if( ncmConn != null ) {
						  stmt0 = ncmConn.createStatement();
						  rs0 = stmt0.executeQuery(selectQuery);
					  }
					  // The seed row is inserted only when NCMRebranding is completely empty,
					  // whatever its existing rows contain.
					  if (!rs0.next()) {
						  // A positional insert of eight values, the last two fixed to 'true', so
						  // it relies on the table's column order.
						  String query = "insert into NCMRebranding values(?,?,?,?,?,?,'true','true')";
						  AMLog.debug("NCMRebranding:query"+query);
						  if( ncmConn != null ) {
							  ps1 =  ncmConn.prepareStatement(query);
							  ps1.setString(1, brandProps.getProperty("companyName"));
							  // Brand name, email, phone and website come from FormatUtil resource
							  // keys. Only the company and product names come from brandProps.
							  ps1.setString(2, FormatUtil.getString("am.webclient.rebranding.ncm.brandname"));
							  ps1.setString(3, brandProps.getProperty("productName"));
							  ps1.setString(4, FormatUtil.getString("am.webclient.rebranding.ncm.emailid"));
							  ps1.setString(5, FormatUtil.getString("am.webclient.rebranding.ncm.phonenumber"));
							  ps1.setString(6, FormatUtil.getString("am.webclient.rebranding.ncm.website"));
							  ps1.executeUpdate();
						  }
					  }
				  }catch(Exception e){
					  // NCM failures are only logged at debug level. The REBRANDINFO insert above
					  // has already been done by this point.
					  AMLog.debug("Exception in adding rebrandinfo for NCM product if plugin enabled "+e.getMessage());
				  }finally{
					  try {
						  if( ncmConn != null ) {
							  ncmConn.close();
						  }
						  if( stmt0 != null ) {
							  stmt0.close();
						  }
						  if( ps1 != null ) {
							  ps1.close();
						  }
						  if( rs0 != null ) {
							  rs0.close();
						  }
					  } catch (Exception ex) {
					  }
				  }
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally {
			  try {
				  // ps is still null when the REBRANDINFO row already existed, so only the result
				  // set is open at that point.
				  AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			  } catch (Exception ex) {
				  AMLog.debug("Exception:" + ex.getMessage());
			  }
		  }

	  }
}
