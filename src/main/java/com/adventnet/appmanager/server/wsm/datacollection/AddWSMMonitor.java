/*
 * Registers a web service monitor. It reads and parses the WSDL, or for RESTful monitors derives
 * one service from the URL, then creates a managed object per service and stores its endpoint,
 * credentials and operations in the AM_WSM tables. checkURL must run before addMO, because it
 * builds the WebServiceClient and fills the service map that addMO walks and addOperations relies
 * on. refreshWSDL and updateOperations later re-read a WSDL and reconcile the stored operations
 * with it. Static helpers add a single custom operation and list the placeholder functions usable
 * in requests.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class AddWSMMonitor {

	private String wsdlurl = null;
	private int pollingInterval;
	private String displayname = null;
	private int timeout;
	private String username = null;
	private String password = null;
	private String host = null;
	private int port = 0;
	/**
	 * Holds the ID of the operation most recently inserted by any addOperations call, shared
	 * across all instances.
	 */
	public static int customID;
	/**
	 * Set by addCustomOperation so that addOperations takes the request text from the supplied map
	 * for the next operation only.
	 */
	private static boolean isCustom = false;

	/**
	 * Maps each service name to its details: the "SOAP URI" endpoint and, when parsed from a WSDL,
	 * an "Operations" list.
	 */
	private HashMap<String, HashMap> service = null;
	WebServiceClient webservice;

	private boolean isRestFul = false;
	private String customHeaders;
	private String endPointUrl;
	private String tokenAndOperation;

	/**
	 * pollinterval and timeout are required, since a missing or non-numeric value makes
	 * Integer.parseInt throw; isRestFul is false unless the property reads true in any letter
	 * case.
	 */
	public AddWSMMonitor(Properties wsmProperties) {
		this.wsdlurl = wsmProperties.getProperty("wsdlurl");
		this.pollingInterval = Integer.parseInt(wsmProperties.getProperty("pollinterval"));
		this.timeout = Integer.parseInt(wsmProperties.getProperty("timeout"));
		this.username = wsmProperties.getProperty("username");
		this.password = wsmProperties.getProperty("password");
		this.displayname = wsmProperties.getProperty("displayname");
		this.isRestFul = Boolean.parseBoolean(wsmProperties.getProperty("isRestFul"));
		this.customHeaders = wsmProperties.getProperty("customHeaders");
		this.endPointUrl = wsmProperties.getProperty("endPointUrl");
		this.tokenAndOperation = wsmProperties.getProperty("tokenAndOperation");
	}

	public AddWSMMonitor(String wsdl, String username, String password) {
		this.wsdlurl = wsdl;
		this.username = username;
		this.password = password;
	}

	public AddWSMMonitor() {

	}

	/**
	 * Adds one managed object per service and returns its resourceid; with several services the
	 * property ends up holding the last one. Any failure stops the loop and sets an "error"
	 * property, while rows already written for earlier services stay.
	 */
	public Properties addMO() {
		Properties toReturn = new Properties();
		try {
			for (final String serviceName : service.keySet()) {
				final HashMap serviceInfo = service.get(serviceName);
				String EPR = (String) serviceInfo.get("SOAP URI");

				URL endPointUrl = null;
				try {
					endPointUrl = new URL(EPR);
				} catch (final MalformedURLException e1) {
					e1.printStackTrace();
					// A malformed endpoint falls back to the WSDL URL for both the stored ENDPOINT
					// and the host and port.
					try {
						EPR = this.wsdlurl;
						endPointUrl = new URL(EPR);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				this.host = endPointUrl.getHost();
				this.port = endPointUrl.getPort();
				// URL.getPort returns -1 when the URL names no port, so the scheme default is
				// used, e.g. 443 for an https URL without a port.
				if (this.port == -1) {
					this.port = endPointUrl.getDefaultPort();
				}
				int resourceID = -1;
				resourceID = createMO(this.wsdlurl, this.displayname);
				if (resourceID == -1) {
					throw new Exception("Managed object creation failed for service " + serviceName);
				}
				toReturn.setProperty("resourceid", "" + resourceID);
				PreparedStatement ps = null;
				try {
					// The password placeholder is wrapped in the SQL expression DBQueryUtil.encode
					// builds with Constants.ENCODEKEY, so only the password goes through that
					// encoding on insert.
					final String query = "insert into AM_WSM_Config (RESOURCEID,WSDLPATH,ENDPOINT,SERVICENAME,POLLINTERVAL,TIMEOUT,USERNAME,PASSWORD,HOST,PORT,HEADERS,TOKENS) values (?,?,?,?,?,?,?,"
							+ DBQueryUtil.encode("?", Constants.ENCODEKEY) + ",?,?,?,?)";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setLong(1, resourceID);
					ps.setString(2, this.wsdlurl);
					ps.setString(3, EPR);
					ps.setString(4, serviceName);
					ps.setLong(5, pollingInterval);
					ps.setLong(6, timeout);
					ps.setString(7, username);
					ps.setString(8, password);
					ps.setString(9, host);
					ps.setLong(10, port);
					ps.setString(11, customHeaders);
					ps.setString(12, tokenAndOperation);

					AMConnectionPool.executeUpdateStmt(ps);
					DBUtil.updateCIUsingScheduler(resourceID);
				} catch (Exception exp) {
					exp.printStackTrace();
					// Rethrown so the outer catch reports the error and no operations are added
					// for this service.
					throw exp;
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				// RESTful services carry no operation list, so only SOAP services get operation
				// rows.
				if (!isRestFul)
					this.addOperations(resourceID, (ArrayList) serviceInfo.get("Operations"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			toReturn.put("error", FormatUtil.getString("am.webclient.webservice.addmonitor.errormsg"));
		}
		return toReturn;
	}

	/**
	 * Re-reads the WSDL through the client checkURL created and maps each operation name to its
	 * operation map, which gains its generated soapRequest. Only the first service the iterator
	 * returns is used.
	 */
	public HashMap refreshWSDL() {
		this.webservice.wsdlOperations();
		final HashMap<String, HashMap> newOperations = new HashMap<String, HashMap>();
		final HashMap<String, HashMap> services = this.webservice.services;
		final Iterator<String> keys = services.keySet().iterator();
		final String servicename = keys.next();
		final HashMap serviceInfo = services.get(servicename);
		final ArrayList<HashMap> operation = (ArrayList) serviceInfo.get("Operations");
		for (final HashMap op : operation) {
			final String soapRequest = this.webservice.getSOAPRequest(op);
			final String optname = (String) op.get("OperationName");
			op.put("soapRequest", soapRequest);
			newOperations.put(optname, op);
		}
		return newOperations;
	}

	/*
	 * if modified then update if deleted then delete if newly added then add
	 */

	public void updateOperations(final HashMap oldOperationsMap, final HashMap newOperationsMap, final int resourceid) {
		// Old map entries use lowercase keys (soaprequest, soapaction, id) as read from the
		// database; new ones, from refreshWSDL, use soapRequest and SOAPAction.
		PreparedStatement updateOperations = null;
		PreparedStatement operationtable = null;
		PreparedStatement operationmaptable = null;
		try {
			updateOperations = AMConnectionPool
					.getPreparedStatement("update AM_WSM_Operation set SOAPREQUEST=?, SOAPACTION=? where ID=?");
			operationtable = AMConnectionPool.getConnection()
					.prepareStatement("insert into AM_WSM_Operation (ID,NAME,SOAPREQUEST,SOAPACTION) values (?,?,?,?)");
			operationmaptable = AMConnectionPool.getConnection().prepareStatement(
					"insert into AM_WSM_OperationWSDLMap (OPERATIONID,RESOURCEID) values (?,?)");
			final Iterator<String> newkeys = newOperationsMap.keySet().iterator();
			while (newkeys.hasNext()) {
				final String newOperationName = newkeys.next();
				final HashMap<String, String> newRequestMap = (HashMap) newOperationsMap.get(newOperationName);
				final String newsoapRequest = removeNullValue(newRequestMap.get("soapRequest"));
				final String newsoapAction = removeNullValue(newRequestMap.get("SOAPAction"));
				// A name in both maps is updated only when request or action text differs, with
				// null compared as empty. It is then removed from oldOperationsMap, changing the
				// caller's map.
				if (oldOperationsMap.containsKey(newOperationName)) {
					final HashMap<String, String> oldRequestMap = (HashMap) oldOperationsMap.get(newOperationName);
					final String oldsoapRequest = removeNullValue(oldRequestMap.get("soaprequest"));
					final String oldsoapAction = removeNullValue(oldRequestMap.get("soapaction"));
					if (!(newsoapRequest.equals(oldsoapRequest) && newsoapAction.equals(oldsoapAction))) {
						final int id = Integer.parseInt(oldRequestMap.get("id"));
						updateOperations.setString(1, newsoapRequest);
						updateOperations.setString(2, newsoapAction);
						updateOperations.setLong(3, id);
						AMConnectionPool.executeUpdateStmt(updateOperations);
					}
					oldOperationsMap.remove(newOperationName);
				} else {
					// A name only in the new map gets a fresh ID and rows in both the operation
					// and the mapping tables.
					final int operationID = DBQueryUtil.getIncrementedID("ID", "AM_WSM_Operation");
					operationtable.setLong(1, operationID);
					operationtable.setString(2, newOperationName);
					operationtable.setString(3, newsoapRequest);
					operationtable.setString(4, newsoapAction);
					AMConnectionPool.executeUpdateStmt(operationtable);

					operationmaptable.setInt(1, operationID);
					operationmaptable.setLong(2, resourceid);
					AMConnectionPool.executeUpdateStmt(operationmaptable);
				}
			}
			// Entries still left here are gone from the WSDL: their rows are deleted and the
			// managed objects of instances using them get DCSTARTED=3. A failure is logged and
			// skips only that operation.
			if (!oldOperationsMap.isEmpty()) {

				final Iterator<String> keys = oldOperationsMap.keySet().iterator();
				while (keys.hasNext()) {
					ResultSet rs = null;
					try {
						final String operationName = keys.next();
						final HashMap<String, String> soapValues = (HashMap) oldOperationsMap.get(operationName);
						final int id = Integer.parseInt(soapValues.get("id"));
						AMConnectionPool.executeUpdateStmt("delete from AM_WSM_Operation where id=" + id);
						AMConnectionPool.executeUpdateStmt("delete from AM_WSM_OperationWSDLMap where OPERATIONID=" + id);

						rs = AMConnectionPool
								.executeQueryStmt("select ID from AM_WSM_Instance where OPERATIONID=" + id);
						while (rs.next()) {
							final int instanceID = rs.getInt("ID");
							AMConnectionPool.executeUpdateStmt(
									"update AM_ManagedObject set DCSTARTED=3 where RESOURCEID=" + instanceID);
						}
					} catch (final Exception ex) {
						AMLog.debug(
								"AddWSMMonitor :: updateOperations() ::Exception while removing the old operations which are removed from wsdl : "
										+ ex.getMessage());
					} finally {
						AMConnectionPool.closeResultSet(rs);
					}
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(updateOperations);
			AMConnectionPool.closePreparedStatement(operationtable);
			AMConnectionPool.closePreparedStatement(operationmaptable);
		}
	}

	/**
	 * Maps null to "" so the equals comparisons in updateOperations never see null.
	 */
	public String removeNullValue(String sa) {
		if (sa == null) {
			sa = "";
		}
		return sa;
	}

	/**
	 * Runs each stage only while errorcode is still 0: authentication, document reading (only when
	 * domparser is notdone), WSDL reading, then parsing. The result comes from the last stage that
	 * ran, and the RESTful path returns the authentication result.
	 */
	public Properties checkURL() {
		Properties prop = new Properties();
		webservice = new WebServiceClient(this.wsdlurl, this.username, this.password, this.endPointUrl);
		prop = webservice.checkAuthentication();
		if (isRestFul) {
			parseWSDLForRestFul();
		} else {
			if (((Integer.parseInt(prop.getProperty("errorcode"))) == 0)
					&& (prop.getProperty("domparser").equals("notdone"))) {
				prop = webservice.readDocument();
			}
			if ((Integer.parseInt(prop.getProperty("errorcode"))) == 0) {
				prop = webservice.readWSDL();
			}
			if ((Integer.parseInt(prop.getProperty("errorcode"))) == 0) {
				prop = parseWSDL();
			}
		}
		return prop;
	}

	private void parseWSDLForRestFul() {
		service = new HashMap<>();
		// The service name is the text after the last slash, e.g. a URL ending in /orders gives
		// orders; a trailing slash gives an empty name.
		String serviceName = wsdlurl.substring((wsdlurl.lastIndexOf("/") + 1), wsdlurl.length());
		HashMap<String, String> localMap = new HashMap<>();
		localMap.put("SOAP URI", wsdlurl);
		service.put(serviceName, localMap);
	}

	/**
	 * An empty service map gives errorcode 1 with a localized message and its English form;
	 * otherwise errorcode is 0.
	 */
	public Properties parseWSDL() {
		final Properties wsdlProp = new Properties();
		this.webservice.wsdlOperations();
		this.service = this.webservice.services;
		AMLog.debug("AddWSMMonitor.parseWSDL called for service : \n" + this.service);

		if (this.service.isEmpty()) {
			wsdlProp.setProperty("errorcode", "1");
			wsdlProp.setProperty("error", FormatUtil.getString("am.webclient.wsm.problem.wsdl.text"));
			wsdlProp.setProperty("additionError",
					FormatUtil.getStringEn("am.webclient.wsm.problem.wsdl.text", Boolean.valueOf(false)));
		} else {
			wsdlProp.setProperty("errorcode", "0");
		}
		return wsdlProp;
	}

	/**
	 * Uses a fresh instance with no client, which works because isCustom makes addOperations read
	 * SOAPRequest from the map instead of calling the client.
	 */
	public static void addCustomOperation(int resid, HashMap operate) {
		isCustom = true;
		ArrayList<HashMap> customlist = new ArrayList();
		customlist.add(operate);
		AddWSMMonitor wsm = new AddWSMMonitor();
		wsm.addOperations(resid, customlist);
	}

	private void addOperations(final int resourceID, final ArrayList<HashMap> operations) {
		PreparedStatement operationtable = null;
		PreparedStatement operationmaptable = null;
		try {
			String SOAPRequest = "";
			operationtable = AMConnectionPool.getConnection()
					.prepareStatement("insert into AM_WSM_Operation (ID,NAME,SOAPREQUEST,SOAPACTION) values (?,?,?,?)");
			operationmaptable = AMConnectionPool.getConnection().prepareStatement(
					"insert into AM_WSM_OperationWSDLMap (OPERATIONID,RESOURCEID) values (?,?)");
			for (final HashMap operation : operations) {
				final String operationName = (String) operation.get("OperationName");
				final String SOAPAction = (String) operation.get("SOAPAction");
				// Only the first operation after addCustomOperation uses the supplied request,
				// since the flag is cleared at once.
				if (isCustom) {
					SOAPRequest = (String) operation.get("SOAPRequest");
					isCustom = false;
				} else {
					SOAPRequest = this.webservice.getSOAPRequest(operation);
				}
				// customID keeps the latest generated ID for other code to read.
				final int operationID = DBQueryUtil.getIncrementedID("ID", "AM_WSM_Operation");
				customID = operationID;
				operationtable.setLong(1, Long.parseLong("" + operationID));
				operationtable.setString(2, operationName);
				operationtable.setString(3, SOAPRequest);
				operationtable.setString(4, SOAPAction);
				AMConnectionPool.executeUpdateStmt(operationtable);

				operationmaptable.setLong(1, Long.parseLong("" + operationID));
				operationmaptable.setLong(2, resourceID);
				AMConnectionPool.executeUpdateStmt(operationmaptable);
			}
		} catch (final Exception ext) {
			ext.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(operationtable);
			AMConnectionPool.closePreparedStatement(operationmaptable);
		}
	}

	/**
	 * The managed object is named by the WSDL URL and typed Web Service, then gets dependent
	 * attributes and an AM_RESOURCECONFIG row with empty credentials. It returns -1, which addMO
	 * treats as failure, only if something throws before the ID is read.
	 */
	private int createMO(String wsdlurl, String displayname) {
		int resid = -1;
		try {
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject mo = new AMManagedObject();
			mo.setRESOURCENAME(wsdlurl);
			mo.setDISPLAYNAME(displayname);
			mo.setDESCRIPTION("Managed object for Web Service " + displayname);
			mo.setType("Web Service");
			dao.create(mo);
			resid = mo.getRESOURCEID();
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.addDependentAttributes(5, resid);
			adder.addInterDependentAttributes(resid);
			AMConnectionPool.executeUpdateStmt(
					"insert into AM_RESOURCECONFIG (RESOURCEID,USERNAME,PASSWORD,DATABASENAME,ERRORMSG) values ("
							+ resid + ",'','','','WSDL URL invoked successfully')");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resid;
	}

	/**
	 * Each entry has a function pattern, a description key, a sample usage and, except nonce, a
	 * sample value computed at call time.
	 */
	public static ArrayList<Properties> getVariableMethods() {
		ArrayList<Properties> variableMethods = new ArrayList<>();

		Properties randomprop = new Properties();
		randomprop.put("function", "${random(MinValue,MaxValue)}");
		randomprop.put("description", "am.webclient.wsm.function.random.description");
		// nextInt(901) gives 0 to 900, so the sample runs from 100 to 1000, matching
		// ${random(100,1000)}.
		String number = String.valueOf((new SecureRandom().nextInt(901) + 100));
		randomprop.put("usagefunction", "${random(100,1000)}");
		randomprop.put("appendvalue", number);
		variableMethods.add(randomprop);

		Properties timeprop = new Properties();
		timeprop.put("function", "${time(TimeFormat)}");
		timeprop.put("description", "am.webclient.wsm.function.time.description");
		String currenttime = (new SimpleDateFormat("yyyy-MM-dd(HH:mm:SSS)").format(Calendar.getInstance().getTime()));
		timeprop.put("usagefunction", "${time(yyyy-MM-dd(HH:mm:SSS))}");
		timeprop.put("appendvalue", currenttime);
		variableMethods.add(timeprop);

		Properties customTimeprop = new Properties();
		customTimeprop.put("function", "${time(TimeFormat)#(1d,-1y)}");
		customTimeprop.put("description", "am.webclient.wsm.function.customtime.description");
		Calendar calendar = Calendar.getInstance();
		// Shifts the current time by 5 days, 2 months and -1 year in that order, the offsets named
		// in the usage string (5d,2m,-1y).
		calendar.add(Calendar.DATE, 5);
		calendar.add(Calendar.MONTH, 2);
		calendar.add(Calendar.YEAR, -1);
		Date todayDate = calendar.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd(HH:mm:SSS)");
		String currenttime1 = format.format(todayDate);
		customTimeprop.put("usagefunction", "${time(yyyy-MM-dd(HH:mm:SSS))#(5d,2m,-1y)}");
		customTimeprop.put("appendvalue", currenttime1);
		variableMethods.add(customTimeprop);

		Properties authToken = new Properties();
		authToken.put("function", "${passAuthToken(authtoken)}");
		authToken.put("description", "am.webclient.wsm.function.passAuthToken.description");
		authToken.put("usagefunction", "${passAuthToken(authtoken)}");
		authToken.put("appendvalue", "<LogOnToken>${passAuthToken(authtoken)}</LogOnToken>");
		variableMethods.add(authToken);

		Properties nonce = new Properties();
		nonce.put("function", "${nonce()}");
		nonce.put("description", "am.webclient.wsm.function.nonce.description");
		nonce.put("usagefunction", "${nonce()}");
		variableMethods.add(nonce);

		return variableMethods;
	}

}
