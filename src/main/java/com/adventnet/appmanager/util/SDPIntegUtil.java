/*
 * Helpers for the SDP integration: escaping text for XML, ensuring an action profile row of type
 * 18 exists and caching its ID and name, and deleting the SDP feed rows. When
 * getDefaultCloseAction finds no row, it calls createDefaultCloseAction and then reloads through
 * itself. The cache is a static map filled on the first successful lookup.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDPIntegUtil
{
	 private static HashMap<String,String> sdpDefaultCloseActionConfig=null;

	 public static String replaceXMLSpecialChars(String val)
	 {
		 try
		 {
		  // The pattern matches text containing none of the five special characters; such text is
		  // returned unchanged.
		  Pattern p = Pattern.compile( "[^\"&<>']*" );    
		     Matcher m = p.matcher(val);
		   if (!m.matches())   
		   {
		      // Ampersands are replaced first so the & in entities added afterwards is not escaped
		      // again; "a<b & c" becomes "a&lt;b &amp; c".
		      val= val.replaceAll("&", "&amp;") ;
		      val= val.replaceAll("<", "&lt;") ;
		      val= val.replaceAll(">", "&gt;") ;
		      val= val.replaceAll("\"", "&quot;") ;
		      val= val.replaceAll("'", "&#039;") ;
		   }
		 }
		 catch (Exception e)
		 {
		   // A null val makes matcher throw; the exception lands here and null is returned.
		   e.printStackTrace();
		 }
		 return val;
	  }
	 
	  /*Creates the Service Desk specific default close action (type 18) if it does not exist yet.*/
	  
	  public static void createDefaultCloseAction()
	  {
		  ResultSet rs = null;
		  try
		  {
			  rs = AMConnectionPool.executeQueryStmt("select TYPE from AM_ACTIONPROFILE where TYPE=18");
			  //If there is no action of this type, insert it to db table.
			  if(!rs.next())
			  {
				  // The new row's ID comes from DBQueryUtil.getIncrementedID on the ID column.
				  int id = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE");
				  String insertquery = "insert into AM_ACTIONPROFILE (ID,NAME, TYPE) values('"+id+"','SDPCloseAction',18)";
				  AMConnectionPool.executeUpdateStmt(insertquery);
			  }
		  }
		  catch(SQLException e)
		  {
			  e.printStackTrace();
		  }finally
		  {
			  AMConnectionPool.closeStatement(rs);
		  }
	  }

	public static HashMap<String, String> getDefaultCloseAction() {
		// An empty map counts as not loaded, so a lookup that found nothing is retried on the next
		// call.
		if(sdpDefaultCloseActionConfig!=null && !sdpDefaultCloseActionConfig.isEmpty())
		{
			return sdpDefaultCloseActionConfig;
		}
		sdpDefaultCloseActionConfig = new HashMap<String,String>();
		String query="select ID, NAME from AM_ACTIONPROFILE where TYPE=18";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
			sdpDefaultCloseActionConfig.put("actionId",rs.getString("ID"));
			sdpDefaultCloseActionConfig.put("actionName",rs.getString("NAME"));
			}else{
				createDefaultCloseAction(); 
				// The recursive call replaces the static map with a new, filled one, and the outer
				// return reads that field, so the caller still gets the new row's values.
				getDefaultCloseAction(); 
			}
		}
		catch (Exception exp) {
			AMLog.debug("Exceptions while retrieving service desk params");
			exp.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return sdpDefaultCloseActionConfig;
	}
	
	public static void removeFeedConfiguration() {
		Statement deleteFeedInfo = null;
		try {
			deleteFeedInfo = AMConnectionPool.getConnection().createStatement();
			// Both deletes run in one batch on a pooled connection.
			deleteFeedInfo.addBatch("delete from FEED_URL where FEED_NAME='ServiceDeskPlus'");
			deleteFeedInfo.addBatch("delete from FEED_LOGIN_PARAMS where PRODUCT_NAME='ServiceDeskPlus';");
			deleteFeedInfo.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(deleteFeedInfo != null)
					deleteFeedInfo.close();
			} catch (Exception e) {
				AMLog.debug("Exception occured while closing the statement : " + e.getMessage());
			}
		}
	}
	 
}
