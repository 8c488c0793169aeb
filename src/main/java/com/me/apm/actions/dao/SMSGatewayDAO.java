/*
 * Reads SMS gateway configuration from the AM_SMSGATEWAY table. getAllSMSProviders lists provider
 * names. getAllSMSGateways turns each row into an SMSGateway: it builds non-custom gateways from
 * their stored template JSON and loads custom ones through a second query with the full HTTP
 * settings. Each method catches its own exceptions, logs them at debug level and returns whatever
 * it gathered, so callers get partial or empty results instead of a database error.
 */
package com.me.apm.actions.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.action.api.v3.model.SMSGateway;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SMSGatewayDAO {
    /**
     * A failure partway leaves the providers read so far in the returned list, which may be empty.
     */
    public static List<String> getAllSMSProviders(){
        List<String> smsProviders = new ArrayList<String>();
       ResultSet rs = null;
       try{
           String query = "SELECT PROVIDER FROM AM_SMSGATEWAY";
           rs = AMConnectionPool.executeQueryStmt(query);
           while(rs.next()){
               smsProviders.add(rs.getString("PROVIDER"));
           }
       }
       catch(Exception ex){
           AMLog.debug("SMSGatewayDAO :: getAllSMSProviders :: Exception occurred while fetching SMS providers."+ex.getMessage(), ex);
       }finally{
           AMConnectionPool.closeResultSet(rs);
       }
       return smsProviders;
    }

	public List<SMSGateway> getAllSMSGateways() {
		List<SMSGateway> smsGatewayList = new ArrayList<SMSGateway>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// TEMPLATEPARAMS is decoded to text in SQL so it can be read as a JSON string below.
			String query = "SELECT ID," + DBQueryUtil.decodeToString("TEMPLATEPARAMS") + " AS "
					+ "TEMPLATEPARAMS" + ", " + "PROVIDER" + " FROM AM_SMSGATEWAY";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				String provider = rs.getString("PROVIDER");
				int gatewayId = rs.getInt("ID");
				SMSGateway smsGateway;

				// Custom rows ignore TEMPLATEPARAMS here and take their fields from
				// getCustomGatewayDetails instead.
				if ("custom".equals(provider)) {
					smsGateway = getCustomGatewayDetails(gatewayId);
				} else {
					String jsonString = rs.getString("TEMPLATEPARAMS");
					JSONObject params = new JSONObject(jsonString);
					// smsProvider is added so Jackson fills that field too, e.g. params {"a":1}
					// from provider p are mapped as {"a":1,"smsProvider":"p"}; a row with bad JSON
					// stops the loop, keeping earlier gateways.
					params.put("smsProvider", provider);
					smsGateway = objectMapper.readValue(params.toString(), SMSGateway.class);
				}
				smsGatewayList.add(smsGateway);
			}		
		} catch (Exception ex) {
			AMLog.debug("SMSGatewayDAO :: getAllSMSGateways :: Exception occurred while fetching SMS gateways."
					+ ex.getMessage(), ex);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return smsGatewayList;
	}

	/**
	 * Returns an empty SMSGateway when no custom row exists or the query fails.
	 */
	private SMSGateway getCustomGatewayDetails(int gatewayId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		SMSGateway customGateway = new SMSGateway();
		try {
			StringBuilder queryString = new StringBuilder();
			String columnType = "text";
			// URL and PARAMS are decoded as NVARCHAR on MSSQL and as text elsewhere; the other
			// decoded columns use DBQueryUtil's default type.
			if (DBQueryUtil.isMssql()) {
				columnType = "NVARCHAR";
			}
			queryString.append("SELECT " + "METHOD" + ",")
					.append(DBQueryUtil.decodeToString("URL", columnType) + " AS "
							+ "URL" + ",")
					.append(DBQueryUtil.decodeToString("PARAMS", columnType) + " AS "
							+ "PARAMS" + ",");
			queryString.append(DBQueryUtil.decodeToString("REQUESTHEADER") + " AS "
					+ "REQUESTHEADER" + ",SSLENABLED,PAYLOADTYPE,"
					+ "ISENCODE" + ",AUTHTYPE," + "USERNAME" + ",");
			queryString.append(DBQueryUtil.decode("PASSWORD")
					+ "AS PASSWORD,SUCCESSRES,FAILURERES,TIMEOUT,OAUTHPROVIDER," + "PROVIDER" + ","
					+ DBQueryUtil.decodeToString("TEMPLATEPARAMS") + " AS "
					+ "TEMPLATEPARAMS"
					+ ",INDIVIDUALAPICALL from AM_SMSGATEWAY WHERE PROVIDER ='custom'");
			ps = AMConnectionPool.getPreparedStatement(queryString.toString());
			rs = ps.executeQuery();
			// Only the first matching row is read.
			if (rs.next()) {
				customGateway.setSmsProvider(rs.getString("PROVIDER"));
				customGateway.setSslEnabled(rs.getString("SSLENABLED"));
				customGateway.setHttpUrl(rs.getString("URL"));
				customGateway.setHttpMethod(rs.getString("METHOD"));
				customGateway.setPayLoadType(rs.getString("PAYLOADTYPE"));
				customGateway.setHttpParameters(rs.getString("PARAMS"));
				customGateway.setSmstimeout(rs.getInt("TIMEOUT"));
				// Stored flags are exposed as on/off strings: a true INDIVIDUALAPICALL gives on,
				// and for ISENCODE only t or T gives on, with anything else including null giving
				// off.
				customGateway.setIsMultipleAPICall(
						rs.getBoolean("INDIVIDUALAPICALL") ? "on" : "off");
				customGateway.setAuthType(rs.getString("AUTHTYPE"));
				customGateway.setUserName(rs.getString("USERNAME"));
				customGateway.setPassWord(rs.getString("PASSWORD"));
				customGateway.setRequestHeaders(rs.getString("REQUESTHEADER"));
				customGateway.setSuccesResponse(rs.getString("SUCCESSRES"));
				customGateway.setFailureResponse(rs.getString("FAILURERES"));
				customGateway.setIsEncode(
						"T".equalsIgnoreCase(rs.getString("ISENCODE"))
								? "on"
								: "off");
				customGateway.setOauthID(rs.getString("OAUTHPROVIDER"));
			}
		} catch (Exception ex) {
			AMLog.debug("SMSGatewayDAO :: getCustomGatewayDetails :: Exception occurred while fetching custom gateway details."
					+ ex.getMessage(), ex);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return customGateway;
	}

}
