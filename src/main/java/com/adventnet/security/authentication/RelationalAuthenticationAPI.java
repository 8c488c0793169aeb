/*
 * Reads and updates user login data stored in relational tables, using prepared statements that
 * init registers once. init passes the RelationalAPI to the parent and keeps the three statement
 * IDs in static fields shared by every instance. Each other method fetches the statement by its
 * ID, binds values, runs it and hands the statement back in a finally block. getUserAndPasswords
 * maps user names to decoded passwords, and getAllUserAttributes returns one user's status and two
 * expiry times. setUserStatus updates the status and then calls authXmlWriter.writer(). init must
 * run first, because the static IDs default to 0.
 */
package com.adventnet.security.authentication;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.security.authorization.Coding;
import com.adventnet.security.authorization.RelationalAuthObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

class RelationalAuthenticationAPI extends RelationalAuthObject {
    /**
     * Set by init from getPreparedStatementID; because these fields are static, calling init on
     * another instance replaces the IDs for all instances.
     */
    static int preparedStatementToGetUserPasswdID;
    static int preparedStatementToGetAllUserAttributesID;
    static int preparedStatementToSetUserStatusID;

    public RelationalAPI getAuthRelationalAPI() {
        return super.relapi;
    }

    public void init(RelationalAPI authRelApi) {
        try {
            super.init(authRelApi);
            String prepareSqlStrToGetUserPasswd = new String("select * from UserPasswordTable");
            preparedStatementToGetUserPasswdID = authRelApi.getPreparedStatementID(prepareSqlStrToGetUserPasswd);
            String prepareSqlStrToGetUserAttributes = new String("select STATUS,PASSWORDEXPIRYTIME, USEREXPIRYTIME from UserConfTable where USERNAME=? AND OWNERNAME=? ");
            preparedStatementToGetAllUserAttributesID = authRelApi.getPreparedStatementID(prepareSqlStrToGetUserAttributes);
            String prepareSqlStrToSetUserStatus = new String("update UserConfTable set STATUS=? where USERNAME=? AND OWNERNAME=? ");
            preparedStatementToSetUserStatusID = authRelApi.getPreparedStatementID(prepareSqlStrToSetUserStatus);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //get All the users and passwords
    public Hashtable getUserAndPasswords() throws AuthenticationException {
        Hashtable passwds = new Hashtable();
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(preparedStatementToGetUserPasswdID);
        ResultSet rs = null;
        try {
            PreparedStatement preparedStatementToGetUserPasswd = ps.getPreparedStatement();
            rs = relapi.executeQuery(preparedStatementToGetUserPasswd);
            while (rs.next()) {
                // Column 1 is the key, and column 2's bytes become a String in the platform
                // default charset before Coding.convertFromBase; a user name that appears twice
                // keeps the last row's value.
                passwds.put(rs.getString(1), Coding.convertFromBase(new String(rs.getBytes(2))));
            }
        }
        catch (Exception e) {
            // Any failure is rethrown as AuthenticationException with the localized prefix plus
            // the cause's message, including the NullPointerException Hashtable throws for a null
            // key or value.
            throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Exception while getting information from database ")+e.getMessage());
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception e) {
                }
            }
            // Runs on success and failure alike, so the fetched statement goes back to relapi even
            // when the query throws.
            relapi.returnPreparedStatement(ps);
        }
        return passwds;
    }

    public Hashtable getAllUserAttributes(String userName,String ownerName) throws AuthenticationException {
        //get the particular attribute
        PreparedStatementWrapper ps = relapi.fetchPreparedStatement(preparedStatementToGetAllUserAttributesID);
        Hashtable attributes = new Hashtable();

        ResultSet rs = null;
        try {
            PreparedStatement preparedStatementToGetUserAttributes = ps.getPreparedStatement();
            preparedStatementToGetUserAttributes.setString(1, userName);
            preparedStatementToGetUserAttributes.setString(2, ownerName);
            rs = relapi.executeQuery(preparedStatementToGetUserAttributes);
            // No matching row leaves the map empty; with several rows, each pass overwrites the
            // same three keys, so the last row wins.
            while (rs.next()) {
                long passex=0,userex=0;
                // On TIMESTEN the expiry columns are read as text and parsed: a SQL NULL leaves 0,
                // and non-numeric text throws NumberFormatException into the catch below.
                // Elsewhere getLong returns 0 for NULL, so both paths give 0 for a missing value.
                if(databaseName.equals("TIMESTEN")) {
                    String test = rs.getString(2);
                    if(test!=null)
                    {
                        passex = Long.parseLong(test);
                    }
                    test = rs.getString(3);
                    if(test!=null)
                    {
                        userex = Long.parseLong(test);
                    }
                }
                else {
                    passex = rs.getLong(2);
                    userex = rs.getLong(3);
                }

                Long passEx = new Long(passex);
                Long userEx = new Long(userex);
                // A NULL status makes Hashtable throw, and this surfaces as
                // AuthenticationException.
                attributes.put("status", rs.getString(1));
                attributes.put("passwordexpirytime", passEx);
                attributes.put("userexpirytime", userEx);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Exception while getting information from database ")+e.getMessage());
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception e) {
                }
            }
            relapi.returnPreparedStatement(ps);
        }
        return attributes;
    }
    
    void setUserStatus(String userName,String status,String ownerName) throws AuthenticationException
    {
	PreparedStatementWrapper ps = relapi.fetchPreparedStatement(preparedStatementToSetUserStatusID);
	PreparedStatement preparedStatementToSetUserStatus = ps.getPreparedStatement();
	try
	{
	    preparedStatementToSetUserStatus.setString(1,status);
	    preparedStatementToSetUserStatus.setString(2,userName);
	    preparedStatementToSetUserStatus.setString(3,ownerName);
	    relapi.executeTheStatement(preparedStatementToSetUserStatus);
	}
	catch(Exception e)
	{
        e.printStackTrace();
	    throw new AuthenticationException(e.getMessage());
	}
	finally
	{
	    relapi.returnPreparedStatement(ps);
	}
	try
	{
	    // Runs only after the update call returned without error and the statement was handed
	    // back; its failure is reported with its own XML prefix.
	    authXmlWriter.writer();
	}
	catch(Exception e)
	{
	    throw new AuthenticationException(AdventNetResourceBundle.getInstance().getString("Exception while writing to XML ")+e.getMessage());
	}
    }
}
