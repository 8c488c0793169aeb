/*
 * Writes URL monitor settings to the AM_URL table: create inserts a new row, and save rewrites the
 * existing row whose URLID matches. Both methods pick one of two SQL shapes with
 * DBQueryUtil.isMssqlNoNVarcharSupport. In one shape every column value is bound as a parameter;
 * in the other, the Unicode text columns are written into the SQL as N'...' literals and only the
 * rest are bound. In every shape the parameter index must advance in the exact order of the
 * placeholders in the SQL text, so adding a column means editing the column list, the placeholders
 * and the setter sequence together. Alongside the row, each method keeps the credential-manager or
 * SAML mapping for the URLID in step with the CREDENTIALDETAILS value, and callers share one
 * lazily created instance.
 */
package com.adventnet.appmanager.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SAMLAuthenticatorUtil;
import com.adventnet.management.transaction.UserTransactionException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This object is used to access the database for a single object (row or rows) of
 * the 'AM_URL' table.
 */

public class UrlConfigurationDao {
    /**
     * Shared instance; it stays null until getUrlConfigurationDao first runs.
     */
    private static UrlConfigurationDao dao = null;

    /**
     * Returns the shared instance, constructing it on the first call and handing back the same
     * object on later calls.
     */
    public static UrlConfigurationDao getUrlConfigurationDao(){
        if(dao == null){
            dao = new UrlConfigurationDao();
        }
        return dao;
    }
    

    /**
     * Persists the UrlConfiguration to the AM_URL table.
     * @param valueObject - The value object
     * @return The value object that was persisted.
     */
    public UrlConfiguration create(UrlConfiguration valueObject) 
      throws SQLException, UserTransactionException 
    {
        // Declared outside the try so the finally block can close whichever statement was
        // prepared, or receive null if preparation never happened.
        PreparedStatement stmt = null;
        try {
        	// String concatenation turns each value into text, so a null URL, user ID or match
        	// string becomes the four characters null rather than a SQL NULL.
        	String url = "" + valueObject.getURL();
            String userid = "" + valueObject.getUSERID();
            // The user ID and both match strings pass through EnterpriseUtil.decodeString before
            // storage, while the URL, query string and headers are stored as given.
            userid = EnterpriseUtil.decodeString(userid);
            String availStr = "" + valueObject.getAVAILABILITYSTRING();
            availStr = EnterpriseUtil.decodeString(availStr);
            String unAvailStr = "" + valueObject.getUnAvailabilityString();
            unAvailStr = EnterpriseUtil.decodeString(unAvailStr);
            // Unlike the text fields, the two passwords default to an empty string when absent, so
            // getBytes below never sees null.
            String password = "";
            if(valueObject.getPASSWORD() != null){
            	password = valueObject.getPASSWORD();
            }
            String clientCertPass = "";
            if(valueObject.getClientCertPassword() != null){
            	clientCertPass = valueObject.getClientCertPassword();
            }
            
            // Chooses the statement shape. When the database handles Unicode through bound
            // parameters, every value is bound; otherwise the else branch writes Unicode text into
            // the SQL as N'...' literals.
            if(!(DBQueryUtil.isMssqlNoNVarcharSupport())){
            	//Initialized the preparedstatement with a SQL insert statement
        	        stmt = AMConnectionPool.getPreparedStatement( 
        	            "INSERT INTO AM_URL (URLID,URL,USERID,PASSWORD,QUERYSTRING,METHOD,AVAILABILITYSTRING,PollInterval,UNAVAILABILITYSTRING,TIMEOUT,VERIFY,HEADERS,CASESENSITIVE,REGEX,USERAGENT,PAYLOADTYPE,SSLVERSION,HTTPVERSION,CLIENTCERTENABLED,CLIENTCERTNAME,CLIENTCERTPASSWORD,CMVALUE,CREDENTIALDETAILS) VALUES (?,?,?," + DBQueryUtil.encodetoBytes("?") + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+ DBQueryUtil.encodetoBytes("?") + ",?,?)");

        	            // JDBC parameter indexes start at 1, and each setter below consumes the
        	            // next one, so the call order must match the placeholder order exactly:
        	            // URLID 1, URL 2, USERID 3, PASSWORD 4, through CREDENTIALDETAILS 23.
        	            int index = 1;

        	        
        	            stmt.setInt( index++,  valueObject.getURLID() );
        	            // URL and the other free-text columns go through DBQueryUtil.setNString,
        	            // while short fixed values such as METHOD, PAYLOADTYPE and SSLVERSION use
        	            // plain setString.
        	            DBQueryUtil.setNString(stmt, index++, url);
        	            stmt.setString( index++,  userid);
        	            try{
        	            	// getBytes uses the platform default charset, so the stored bytes for
        	            	// a non-ASCII password depend on the JVM settings.
        	            	stmt.setBytes( index++,password.getBytes());
      	            	}catch(Exception e){
      	            		stmt.setBytes(index++,"".getBytes());
      	            		AMLog.debug("UrlConfiguration | Exception while parsing the password in UrlConfigurationDAO.create | Exception="+e.getMessage());
      	            		e.printStackTrace();
      	            	}
        	            DBQueryUtil.setNString(stmt, index++, "" + valueObject.getQUERYSTRING());
        	            stmt.setString( index++,  valueObject.getMETHOD());
        	            DBQueryUtil.setNString( stmt, index++, availStr );
        	            stmt.setInt( index++,  valueObject.getPollInterval() );
        	            DBQueryUtil.setNString( stmt, index++,  unAvailStr);
        	            //FR start
        	            stmt.setInt( index++,  valueObject.getTimeout());
        	            stmt.setBoolean(index++, valueObject.getVerifyerror());
        	            // A null custom-header value is stored as an empty string rather than
        	            // null.
        	            DBQueryUtil.setNString(stmt, index++, valueObject.getCustomHeaders() == null ? "" : valueObject.getCustomHeaders());
        	            stmt.setBoolean( index++, valueObject.isCaseSensitive());
        	            stmt.setBoolean( index++, valueObject.isRegEx() );
        	            DBQueryUtil.setNString(stmt, index++,valueObject.getUserAgent());
        	            stmt.setString( index++, valueObject.getPayloadType());
        	            stmt.setString( index++, valueObject.getSslVersion());
        	            stmt.setString( index++, valueObject.getHttpVersion());
        	            stmt.setBoolean( index++, valueObject.getClientCertEnabled());
        	            DBQueryUtil.setNString(stmt, index++,valueObject.getClientCertName());
        	            try{
        	            	stmt.setBytes( index++,clientCertPass.getBytes());
      	            	}catch(Exception e){
      	            		stmt.setBytes(index++,"".getBytes());
      	            		AMLog.debug("UrlConfiguration | Exception while parsing the password in UrlConfigurationDAO.create | Exception="+e.getMessage());
      	            		e.printStackTrace();
      	            	}
        	            //FR end
        	            stmt.setLong( index++,  valueObject.getCMValue() );
        	            // CREDENTIALDETAILS holds the credential type. A value of cm or saml, in
        	            // any letter case, also records a link between the CMVALUE id and this
        	            // URLID; any other type records none.
        	            stmt.setString( index++,  valueObject.getCmType());
        	            if ("cm".equalsIgnoreCase(valueObject.getCmType())) {
                            CredentialManagerUtil cmObj = new CredentialManagerUtil();
                            cmObj.addToCredentialToResourceMap(valueObject.getCMValue(), valueObject.getURLID());
                        }
                        else if ("saml".equalsIgnoreCase(valueObject.getCmType())) {
                            // SAMLAuthenticatorUtil.mapResourceWithId takes the URLID first and
                            // the CMVALUE second, the reverse of the credential-manager call
                            // above.
                            SAMLAuthenticatorUtil.mapResourceWithId(valueObject.getURLID(), valueObject.getCMValue());
                        }
            }else{
            	StringBuilder insertQuery = new StringBuilder();
            	insertQuery.append("INSERT INTO AM_URL (URLID,URL,USERID,PASSWORD,QUERYSTRING,METHOD,AVAILABILITYSTRING,PollInterval,UNAVAILABILITYSTRING,TIMEOUT,VERIFY,HEADERS,CASESENSITIVE,REGEX,USERAGENT,PAYLOADTYPE,SSLVERSION,HTTPVERSION,CLIENTCERTENABLED,CLIENTCERTNAME,CLIENTCERTPASSWORD,CMVALUE,CREDENTIALDETAILS) VALUES (?,N'")
    	               .append(url.replace("'", "''"))
    	               .append("',?,")
    	               .append(DBQueryUtil.encodetoBytes("?"))
    	               .append(",N'")
    	               .append(String.valueOf(valueObject. getQUERYSTRING()).replace("'", "''"))
    	               .append("',?,N'")
    	               .append(String.valueOf(availStr).replace("'", "''"))
    	               .append("',?,N'")
    	               .append(String.valueOf(unAvailStr).replace("'", "''"))
    	               .append("',?,?,N'")
    	               .append(valueObject.getCustomHeaders() == null ? "" : valueObject.getCustomHeaders().replace("'", "''"))
    	               .append("',?,?,N'")
    	               .append(String.valueOf(valueObject.getUserAgent()).replace("'", "''"))
    	               .append("',?,?,?,?,N'")
    	               .append(String.valueOf(valueObject.getClientCertName()).replace("'", "''"))
    	               .append("',")
    	               .append(DBQueryUtil.encodetoBytes("?"))
    	               .append(",?,?)");
    	            // Sixteen placeholders remain after inlining, so the indexes here differ from
    	            // the bound branch: URLID 1, USERID 2, PASSWORD 3, METHOD 4, and so on up to
    	            // CREDENTIALDETAILS 16.
    	            stmt = AMConnectionPool.getPreparedStatement(insertQuery.toString());
	                int index = 1;

	                stmt.setInt( index++,  valueObject.getURLID() );
	                stmt.setString(index++, userid);
	                try{
	                	stmt.setBytes( index++,password.getBytes());
  	            	}catch(Exception e){
  	            		stmt.setBytes(index++,"".getBytes());
  	            		AMLog.debug("UrlConfiguration | Exception while parsing the password in UrlConfigurationDAO.create | Exception="+e.getMessage());
  	            		e.printStackTrace();
  	            	}
	                // METHOD follows PASSWORD directly because QUERYSTRING was inlined into the
	                // SQL text above.
	                stmt.setString( index++,  valueObject.getMETHOD());
		            stmt.setInt( index++,  valueObject.getPollInterval() );
		            stmt.setInt( index++,  valueObject.getTimeout());
		            stmt.setBoolean(index++, valueObject.getVerifyerror());
		            stmt.setBoolean( index++, valueObject.isCaseSensitive());
		            stmt.setBoolean( index++, valueObject.isRegEx() );
		            stmt.setString( index++, valueObject.getPayloadType());
		            stmt.setString( index++, valueObject.getSslVersion());
		            stmt.setString( index++, valueObject.getHttpVersion());
		            stmt.setBoolean( index++, valueObject.getClientCertEnabled());
		            try{
	                	stmt.setBytes( index++,clientCertPass.getBytes());
  	            	}catch(Exception e){
  	            		stmt.setBytes(index++,"".getBytes());
  	            		AMLog.debug("UrlConfiguration | Exception while parsing the password in UrlConfigurationDAO.create | Exception="+e.getMessage());
  	            		e.printStackTrace();
  	            	}
		            stmt.setLong( index++,  valueObject.getCMValue() );
		            stmt.setString( index++,  valueObject.getCmType());
		            // Same mapping rule as the bound branch: cm adds a credential-manager link,
		            // and saml maps the SAML id with the URLID passed first.
		            if ("cm".equalsIgnoreCase(valueObject.getCmType())) {
                        CredentialManagerUtil cmObj = new CredentialManagerUtil();
                        cmObj.addToCredentialToResourceMap(valueObject.getCMValue(), valueObject.getURLID());
                    }
                    else if ("saml".equalsIgnoreCase(valueObject.getCmType())) {
                    	new SAMLAuthenticatorUtil();
                        SAMLAuthenticatorUtil.mapResourceWithId(valueObject.getURLID(), valueObject.getCMValue());
                    } 
            }
            
            // An insert must touch exactly one row; any other count is treated as a key error.
            // That exception is logged below and passed on to the caller.
            int rowcount = AMConnectionPool.executeUpdateStmt( stmt );

            if ( rowcount != 1 )
            {
                throw new SQLException(
                    "PrimaryKey Error when updating DB!"
                    );
            }
        } catch (Exception e)
        {
        	AMLog.debug("UrlConfiguration | Exception while inserting details into AM_URL. Exception="+e.getMessage());
        	e.printStackTrace();
        	// SQLException and UserTransactionException leave unchanged. Any other exception, such
        	// as a runtime error from a getter, is wrapped in a new SQLException that keeps its
        	// message and cause, so callers only ever see the two declared types.
        	if (e instanceof SQLException) {
        		throw (SQLException) e;
        	}
        	if (e instanceof UserTransactionException) {
        		throw (UserTransactionException) e;
        	}
        	throw new SQLException(e.getMessage(), e);
        }
        finally {
        	// Runs on success and on every failure path, so the pooled statement is handed back
        	// even after an exception.
        	AMConnectionPool.closePreparedStatement(stmt);
        }

        // Returns the same object it was given; the insert does not change or fill in any of its
        // fields.
        return valueObject;
    }

    /**
     * Rewrites every configurable column of the AM_URL row whose URLID matches the value object,
     * then makes the credential mapping tables agree with its CREDENTIALDETAILS type.
     */
    public void save(UrlConfiguration valueObject)
    throws DaoException, SQLException, UserTransactionException
    {
        PreparedStatement stmt = null;
        try {
        	
        	String url = "" + valueObject.getURL();
            String userid = "" + valueObject.getUSERID();
            userid = EnterpriseUtil.decodeString(userid);
            String availStr = "" + valueObject.getAVAILABILITYSTRING();
            availStr = EnterpriseUtil.decodeString(availStr);
            String unAvailStr = "" + valueObject.getUnAvailabilityString();
            unAvailStr = EnterpriseUtil.decodeString(unAvailStr);
        	
        	// Same choice of statement shape as in create, made once per call.
        	if(!(DBQueryUtil.isMssqlNoNVarcharSupport())){
        	//Initialized the preparedstatement with a SQL update statement
            stmt = AMConnectionPool.getPreparedStatement(
                "UPDATE AM_URL SET URL=?,USERID=?,PASSWORD=" + DBQueryUtil.encodetoBytes("?") + ",QUERYSTRING=?,METHOD=?,AVAILABILITYSTRING=?,PollInterval=?,UNAVAILABILITYSTRING=?,TIMEOUT=?,VERIFY=?,HEADERS=?,CASESENSITIVE=?,REGEX=?,USERAGENT=?,PAYLOADTYPE=?,SSLVERSION=?,HTTPVERSION=?,CLIENTCERTENABLED=?,CLIENTCERTNAME=?," +
                "CLIENTCERTPASSWORD=" + DBQueryUtil.encodetoBytes("?") + ",CMVALUE=?,CREDENTIALDETAILS=? WHERE (URLID=?)");

            // Parameters run from URL at 1 through CREDENTIALDETAILS at 22. URLID is bound last,
            // at 23, because the WHERE clause follows the SET list.
            int index = 1;

            DBQueryUtil.setNString(stmt, index++, url);
            stmt.setString( index++,  userid);
            try{
            	// Unlike create, a null password is not defaulted here. getBytes then throws after
            	// index++ has already run, so the catch binds an empty byte array at index - 1.
            	// For example, the password slot is 3, index is already 4 when the exception
            	// occurs, and slot 3 receives the empty bytes.
            	stmt.setBytes( index++,valueObject.getPASSWORD().getBytes());
            }catch(Exception e){
            	stmt.setBytes(index - 1,"".getBytes());
            	AMLog.debug("UrlConfiguration | Exception while parsing the password in UrlConfigurationDAO.save | Exception="+e.getMessage());
            }
            DBQueryUtil.setNString(stmt, index++, "" + valueObject.getQUERYSTRING());
            stmt.setString( index++,  valueObject.getMETHOD());
            DBQueryUtil.setNString( stmt, index++,  availStr);
            
            stmt.setInt( index++,  valueObject.getPollInterval() );
            DBQueryUtil.setNString( stmt, index++,  unAvailStr);
            //FR start
            stmt.setInt(index++,valueObject.getTimeout());
            stmt.setBoolean( index++,valueObject.getVerifyerror());
            DBQueryUtil.setNString(stmt, index++, "" + (valueObject.getCustomHeaders() == null ? "" : valueObject.getCustomHeaders()));
            stmt.setBoolean(index++,valueObject.isCaseSensitive());
            stmt.setBoolean(index++,valueObject.isRegEx());
            DBQueryUtil.setNString(stmt, index++,valueObject.getUserAgent());
            stmt.setString(index++,valueObject.getPayloadType());
            stmt.setString(index++,valueObject.getSslVersion());
            stmt.setString(index++,valueObject.getHttpVersion());
            stmt.setBoolean(index++,valueObject.getClientCertEnabled());
            DBQueryUtil.setNString(stmt, index++,valueObject.getClientCertName());
            try{
            	// Same recovery for the client certificate password: slot 20 gets empty bytes when
            	// the value is null, and index stays at 21 for CMVALUE.
            	stmt.setBytes( index++,valueObject.getClientCertPassword().getBytes());
            }catch(Exception e){
            	stmt.setBytes(index - 1,"".getBytes());
            	AMLog.debug("CreateUrlMonitor :Debug prints | Exception while parsing the clientcertpassword in UrlConfigurationDAO.save | Exception="+e.getMessage());
            	e.printStackTrace();
            }
            stmt.setLong( index++,  valueObject.getCMValue() );
            stmt.setString( index++,  valueObject.getCmType());
            // URLID fills the WHERE placeholder, so this must stay the last setter call.
            stmt.setInt( index++,  valueObject.getURLID() );
            // For both cm and saml, an existing mapping is updated when checkResIDInMappingTable
            // returns a value above -1, and a new one is created otherwise.
            CredentialManagerUtil cmObj = new CredentialManagerUtil();
            if ("cm".equalsIgnoreCase(valueObject.getCmType())) {
                if(cmObj.checkResIDInMappingTable(valueObject.getURLID()) > -1) {
                 	cmObj.updateCredentialToResourceMap(valueObject.getCMValue(), valueObject.getURLID());
                }
                else {
                	cmObj.addToCredentialToResourceMap(valueObject.getCMValue(), valueObject.getURLID());
                }
            }
            else if ("saml".equalsIgnoreCase(valueObject.getCmType())){
                if( SAMLAuthenticatorUtil.checkResIDInMappingTable(valueObject.getURLID()) > -1 ) {
                	// updateResourceWithId takes CMVALUE first and URLID second, while
                	// mapResourceWithId below takes them in the opposite order.
                	SAMLAuthenticatorUtil.updateResourceWithId(valueObject.getCMValue(), valueObject.getURLID());
                }
                else {
                	SAMLAuthenticatorUtil.mapResourceWithId(valueObject.getURLID(), valueObject.getCMValue());
                }
            }
             //FR end               
            if(!("saml".equalsIgnoreCase(valueObject.getCmType()))){
            	SAMLAuthenticatorUtil.deleteMappingForResourceId(valueObject.getURLID());
            }
        	}else{
        		//Initialized the preparedstatement with a SQL update statement
        		StringBuilder updateQuery = new StringBuilder();
        		// Inlined form of the update. The same seven Unicode text columns are written as
        		// N'...' literals with single quotes doubled, leaving sixteen placeholders: USERID
        		// 1 through CREDENTIALDETAILS 15, then URLID 16.
        		updateQuery.append("UPDATE AM_URL SET URL=N'")
        					.append(url.replace("'", "''"))
        					.append("',USERID=?,PASSWORD=")
        					.append(DBQueryUtil.encodetoBytes("?"))
        					.append(",QUERYSTRING=N'")
        					.append(String.valueOf(valueObject.getQUERYSTRING()).replace("'", "''"))
        					.append("',METHOD=?,AVAILABILITYSTRING=N'")
        					.append(String.valueOf(availStr).replace("'", "''"))
        					.append("',PollInterval=?,UNAVAILABILITYSTRING=N'")
        					.append(String.valueOf(unAvailStr).replace("'", "''"))
        					.append("',TIMEOUT=?,VERIFY=?,HEADERS=N'")
        					.append(valueObject.getCustomHeaders() == null ? "" : valueObject.getCustomHeaders().replace("'", "''"))
        					.append("',CASESENSITIVE=?,REGEX=?,USERAGENT=N'")
        					.append(String.valueOf(valueObject.getUserAgent()).replace("'", "''"))
        					.append("',PAYLOADTYPE=?,SSLVERSION=?,HTTPVERSION=?,CLIENTCERTENABLED=?,CLIENTCERTNAME=N'")
        					.append(String.valueOf(valueObject.getClientCertName()).replace("'", "''"))
        					.append("',CLIENTCERTPASSWORD=")
        					.append(DBQueryUtil.encodetoBytes("?"))
        					.append(",CMVALUE=?,CREDENTIALDETAILS=? WHERE (URLID=?)");
        		stmt = AMConnectionPool.getPreparedStatement(updateQuery.toString());
	        	int index = 1;

	            stmt.setString( index++,  userid);
	            try{
	            	// Here the password is slot 2, so a null password makes the catch bind empty
	            	// bytes at index - 1, which is 2.
	            	stmt.setBytes( index++,valueObject.getPASSWORD().getBytes());
	            }catch(Exception e){
	            	stmt.setBytes(index - 1,"".getBytes());
	            	AMLog.debug("UrlConfiguration | Exception while parsing the password in UrlConfigurationDAO.save | Exception="+e.getMessage());
	            	e.printStackTrace();
	            }

	            stmt.setString( index++,  valueObject.getMETHOD());
	            stmt.setInt( index++,  valueObject.getPollInterval() );
	            
	            //FR start
	            stmt.setInt(index++,valueObject.getTimeout());
	            stmt.setBoolean( index++,valueObject.getVerifyerror());
	            stmt.setBoolean(index++,valueObject.isCaseSensitive());
	            stmt.setBoolean(index++,valueObject.isRegEx());
	            stmt.setString(index++,valueObject.getPayloadType());
	            stmt.setString(index++,valueObject.getSslVersion());
	            stmt.setString(index++,valueObject.getHttpVersion());
	            stmt.setBoolean(index++,valueObject.getClientCertEnabled());
	            try{
	            	// The client certificate password is slot 13 in this shape, so a null value
	            	// leaves empty bytes there and index at 14 for CMVALUE.
	            	stmt.setBytes( index++,valueObject.getClientCertPassword().getBytes());
	            }catch(Exception e){
	            	stmt.setBytes(index - 1,"".getBytes());
	            	AMLog.debug("CreateUrlMonitor :Debug prints | Exception while parsing the clientcertpassword in UrlConfigurationDAO.save | Exception="+e.getMessage());
	            	e.printStackTrace();
	            }
	            stmt.setLong( index++,  valueObject.getCMValue() );
	            stmt.setString( index++,  valueObject.getCmType());
	            stmt.setInt( index++,  valueObject.getURLID() );
	            CredentialManagerUtil cmObj = new CredentialManagerUtil();
			// Mapping upkeep matches the bound branch exactly, so a change to one branch's mapping
			// rules needs the same change here.
			if ("cm".equalsIgnoreCase(valueObject.getCmType())) {
				if (cmObj.checkResIDInMappingTable(valueObject.getURLID()) > -1) {
					cmObj.updateCredentialToResourceMap(valueObject.getCMValue(), valueObject.getURLID());
				} else {
					cmObj.addToCredentialToResourceMap(valueObject.getCMValue(), valueObject.getURLID());
				}
			} else if ("saml".equalsIgnoreCase(valueObject.getCmType())) {
				if (SAMLAuthenticatorUtil.checkResIDInMappingTable(valueObject.getURLID()) > -1) {
					SAMLAuthenticatorUtil.updateResourceWithId(valueObject.getCMValue(), valueObject.getURLID());
				} else {
					SAMLAuthenticatorUtil.mapResourceWithId(valueObject.getURLID(), valueObject.getCMValue());
				}
			} 
	            //FR end               
	            if(!("saml".equalsIgnoreCase(valueObject.getCmType()))){
	            	SAMLAuthenticatorUtil.deleteMappingForResourceId(valueObject.getURLID());
	            }
        	}	           
            // Runs the single statement prepared by whichever branch was taken.
            int rowcount = AMConnectionPool.executeUpdateStmt(stmt);

            // A URLID with no matching row yields zero and a DaoException, while more than one
            // affected row is reported as a key error through SQLException.
            if ( rowcount == 0 ) {
                throw new DaoException( "Object could not be saved! (PrimaryKey not found)" );
            }
            if ( rowcount > 1 ) {
                throw new SQLException( "PrimaryKey Error when updating DB! (Many objects were affected!)" );
            }
        }
        catch (Exception e) {
        	// Exceptions raised above, including the two row-count ones, are logged here together
        	// with their stack trace.
        	AMLog.debug("UrlConfiguration | Exception while updating details in AM_URL. Exception="+e.getMessage());
        	e.printStackTrace();
        }
        finally {
        	// Closes the prepared statement on every path, whether the update succeeded or threw.
        	AMConnectionPool.closePreparedStatement(stmt);
        }
    }
}
