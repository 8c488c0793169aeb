package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Run by AMExtProdIntegrationProcess every poll: brings in the devices and events of each
 * integrated external product (the AM_INTEGRATEDPRODUCTS rows of the add-on products, such as
 * OpManager), one ProdIntegThread a product, in turn. fullUpdate fetches all devices, update the
 * changes since the last poll.
 */
public class ProdIntegUpdate {

	// rows of AM_INTEGRATEDPRODUCTS that are other integrations, not external products
	private static final String NOT_EXT_PRODUCTS = "('ServiceNow','SDPOD','slack','PROMETHEUS','MSTeams','LAMA')"; //No I18N

	public void update() {
		run(false);
	}

	public void fullUpdate() {
		run(true);
	}

	private void run(boolean fullUpdate) {
		for (Map jobInfo : getProducts()) {
			String productName = (String) jobInfo.get("PRODUCTNAME");
			try {
				ProdIntegThread thread = new ProdIntegThread(productName, jobInfo, fullUpdate);
				// run, not start: products are updated one after another on the calling thread, so
				// a slow product delays the rest.
				thread.run();
				if (thread.errorMessage != null) {
					AMLog.debug("ProdIntegUpdate : " + productName + " (" + jobInfo.get("ID") + ") : " + thread.errorMessage); //No I18N
				}
			} catch (Exception e) {
				AMLog.debug("ProdIntegUpdate : update of " + productName + " failed : " + e.getMessage()); //No I18N
			}
		}
	}

	/**
	 * The incremental update of OpManager that stands for the pushed events lost when OPMEventQueue
	 * overflowed: the changes since diffTimeForUpdate, the time the oldest lost event came.
	 */
	public void updateFromClearedQueue(long diffTimeForUpdate) {
		for (Map jobInfo : getProducts()) {
			// Only OpManager rows, since only OpManager pushes the events this update stands for.
			if ("OpManager".equals(jobInfo.get("PRODUCTNAME"))) { //No I18N
				ProdIntegThread thread = new ProdIntegThread("OpManager", jobInfo, false, false, true, diffTimeForUpdate); //No I18N
				thread.run();
				if (thread.errorMessage != null) {
					AMLog.debug("ProdIntegUpdate : update from the cleared event queue : " + thread.errorMessage); //No I18N
				}
			}
		}
	}

	/**
	 * The integrated external products, each as the job information ProdIntegThread reads.
	 */
	private List<Map> getProducts() {
		List<Map> products = new ArrayList<Map>();
		ResultSet rs = null;
		try {
			// PASSWORD and APIKEY are decoded in the query itself, so jobInfo holds the decoded
			// values.
			rs = AMConnectionPool.executeQueryStmt("select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,URL,USERNAME," + DBQueryUtil.decode(Constants.EXTPRODENCODEKEY, "PASSWORD") //No I18N
					+ " as PASSWORD, " + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY, POLLINGINTERVAL,STATUS,BYPASSAUTH from AM_INTEGRATEDPRODUCTS " //No I18N
					+ "where PRODUCT_NAME not in " + NOT_EXT_PRODUCTS + " and PRODUCT_NAME not like 'GENAI_%'"); //No I18N
			while (rs.next()) {
				Map jobInfo = new HashMap();
				jobInfo.put("PRODUCTNAME", rs.getString("PRODUCT_NAME"));
				// Stored as an Integer, while the other columns are Strings.
				jobInfo.put("ID", rs.getInt("ID"));
				jobInfo.put("HOST", rs.getString("HOST"));
				jobInfo.put("PORT", rs.getString("PORT"));
				jobInfo.put("PROTOCOL", rs.getString("PROTOCOL"));
				jobInfo.put("URLTOCONTACT", rs.getString("URL"));
				jobInfo.put("USERNAME", rs.getString("USERNAME"));
				jobInfo.put("PASSWORD", rs.getString("PASSWORD"));
				// String.valueOf turns a SQL NULL into the text "null" rather than a null value.
				jobInfo.put("STATUS", String.valueOf(rs.getString("STATUS")));
				jobInfo.put("BYPASSAUTH", String.valueOf(rs.getString("BYPASSAUTH")));
				jobInfo.put("POLLINTERVAL", rs.getString("POLLINGINTERVAL"));
				jobInfo.put("APIKEY", rs.getString("APIKEY"));
				products.add(jobInfo);
			}
		} catch (Exception e) {
			// A read failure is logged, and the products read before it are still returned and
			// updated.
			AMLog.debug("ProdIntegUpdate : unable to read the integrated products : " + e.getMessage()); //No I18N
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return products;
	}
}
