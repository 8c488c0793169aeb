/*
 * Represents a row of AM_ACTIONPROFILE and runs single-row reads, inserts, updates and deletes on
 * it, plus a listing by type, through pooled prepared statements. ProfileBuilder fills the id,
 * name or type an operation reads, and build() runs that operation on the new instance and returns
 * it, so the instance's fields hold the outcome, such as the new id after CREATE or
 * actionProfileList after GETALLACTIONS. Static helpers check name uniqueness and look up TYPE 1
 * profiles joined with AM_EMAILACTION.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ActionProfile{
	
	private long id;
	private String name;
	private Integer type;
	/**
	 * Filled only by getAllActions; null otherwise.
	 */
	public List<ActionProfile> actionProfileList;
	
	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public Integer getType() {
		return type;
	}
	
	public List<ActionProfile> actionProfileList() {
		return actionProfileList;
	}
	
	/**
	 * Overwrites id, name and type from the row matching the current id; with no match the fields
	 * stay as they were, so a GET built from an id alone returns name and type as null.
	 */
	public void getActionProfile() throws Exception{
		
		String query = "SELECT ID,NAME,TYPE FROM AM_ACTIONPROFILE WHERE ID=?";
		ResultSet rs=null;
		PreparedStatement ps=null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			rs = ps.executeQuery();
			if(rs.next()){
				id = rs.getInt(1);
				name = rs.getString(2);
				type = rs.getInt(3);
			}
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt( rs, ps );
		}
	}
	
	public void createActionProfile() throws Exception{
		
		// Takes the next ID from DBQueryUtil; on an admin server any ID below 10000 is raised to
		// 10000, e.g. a next ID of 42 becomes 10000.
		id=DBQueryUtil.getIncrementedID("ID","AM_ACTIONPROFILE");
		if(EnterpriseUtil.isAdminServer() && id<10000)
		{
			id=10000l;
		}
		String query = "INSERT INTO AM_ACTIONPROFILE(ID, NAME, TYPE) VALUES(?,?,?)" ;
		PreparedStatement preparedStmt=null;
		try{
			preparedStmt = AMConnectionPool.getPreparedStatement(query);
			preparedStmt.setLong(1, id);
			preparedStmt.setString( 2, name);
			// type must be set beforehand, as the name-and-type builder does; it is unboxed for
			// setLong.
			preparedStmt.setLong( 3, type);
			preparedStmt.execute();
		}catch(Exception e){
			throw e;
		}finally{
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}
	
	/**
	 * Changes only NAME for the current id; the stored type is kept.
	 */
	public void updateActionProfile() throws Exception{
		
		String query = "UPDATE AM_ACTIONPROFILE  SET NAME=? WHERE ID=?";
		PreparedStatement preparedStmt=null;
		try{
			preparedStmt = AMConnectionPool.getPreparedStatement(query);
			preparedStmt.setString( 1, name);
			preparedStmt.setLong( 2, id);
			preparedStmt.execute();
		}catch(Exception e){
			throw e;		
		}finally{
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
	}
	
	/**
	 * Unlike the other operations, a failure is printed and not rethrown, so callers cannot tell
	 * whether the row was removed.
	 */
	public void deleteActionProfile() throws Exception{
		
		String query = "DELETE FROM AM_ACTIONPROFILE WHERE ID=?";
		PreparedStatement ps=null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, id);
			ps.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * True if another profile already uses the name; a non-zero actionId excludes that profile
	 * itself, so keeping a profile's own name is not reported as a clash, while actionId 0 checks
	 * every row.
	 */
	public static boolean isDisplayNameAlreadyExist(String displayName, long actionId) throws Exception {
	    String query = "SELECT ID FROM AM_ACTIONPROFILE WHERE NAME=?";
	    if(actionId!=0) {
	       query = query+" AND ID!="+actionId;
	    }
	    ResultSet rs = null;
	    PreparedStatement ps = null;
	    try {
	    		ps = AMConnectionPool.getPreparedStatement(query);
	            ps.setString(1,displayName);
	    		rs = ps.executeQuery();
	    		if(rs.next()){
	    			return true;
	    		}
	    	return false;
	    } catch (Exception e) {
	            throw e;
	    } finally {
	            AMConnectionPool.closeResultSet( rs );
	            AMConnectionPool.closePreparedStatement(ps);
	    }
	}

	/**
	 * True only when a profile with this id exists and has TYPE 1; query errors, including a null
	 * id failing to unbox, are printed and give false.
	 */
	public static Boolean isValidEmailAction(Long emailID){
		ResultSet rs = null;
        PreparedStatement ps = null;
        Boolean isValid = false;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_ACTIONPROFILE WHERE ID=? AND TYPE=?");
	        ps.setLong(1,emailID);
	        ps.setLong(2,1L);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				isValid=true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt( rs, ps );
		}
		return isValid;
	}

	/**
	 * Returns the profile's id, name and e-mail fields as properties, or an empty set when no TYPE
	 * 1 row with a matching AM_EMAILACTION row exists or the query fails. A null column makes
	 * setProperty throw, and the catch leaves only the keys set before it.
	 */
	public static Properties getEMailActionProfile(Long emailID){
		ResultSet rs = null;
        PreparedStatement ps = null;
        Properties emailAction = new Properties();
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT AP.ID, AP.NAME, EA.FROMADDRESS, EA.TOADDRESS, EA.SUBJECT, EA.MESSAGE FROM AM_ACTIONPROFILE AP JOIN AM_EMAILACTION EA ON AP.ID=EA.ID WHERE AP.ID=? AND AP.TYPE=?");
			ps.setLong(1,emailID);
			ps.setLong(2,1L);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				emailAction.setProperty("ID", String.valueOf(rs.getLong("ID")));
				emailAction.setProperty("NAME", rs.getString("NAME"));
				emailAction.setProperty("FROMADDRESS", rs.getString("FROMADDRESS"));
				emailAction.setProperty("TOADDRESS", rs.getString("TOADDRESS"));
				emailAction.setProperty("SUBJECT", rs.getString("SUBJECT"));
				emailAction.setProperty("MESSAGE", rs.getString("MESSAGE"));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt( rs, ps );
		}
		return emailAction;
	}
	
	/**
	 * Each constructor sets a subset of id, name and type; the operations read id and name for
	 * UPDATE, id for GET and DELETE, name and type for CREATE, and type for GETALLACTIONS.
	 */
	public static class ProfileBuilder {
		
		public enum OPERATION{ GET,CREATE,UPDATE,DELETE,GETALLACTIONS };
		ActionProfile profile=null;
		OPERATION operationType;
		  
		public ProfileBuilder(long actionId, String name,OPERATION operationType) {
			profile=new ActionProfile();
			this.profile.id=actionId;
			this.profile.name=name;
			this.operationType=operationType;
		}
		
		public ProfileBuilder(long actionId, OPERATION operationType) {
			profile=new ActionProfile();
			this.profile.id=actionId;
			this.operationType=operationType;
		}
		
		public ProfileBuilder(String name, Integer type,OPERATION operationType) {
			profile=new ActionProfile();
			this.profile.name=name;
			this.profile.type=type;
			this.operationType=operationType;
		}
	
		public ProfileBuilder(int type,OPERATION operationType) {
		   profile=new ActionProfile();
		   this.profile.type=type;
		   this.operationType=operationType;
		}

		/**
		 * Runs the chosen operation once on the builder's profile and returns that same instance;
		 * exceptions from every operation except DELETE propagate.
		 */
		public ActionProfile build() throws Exception {
			switch(operationType) {
				case CREATE : profile.createActionProfile();
					break;
				case DELETE : profile.deleteActionProfile();
					break;
				case GET : profile.getActionProfile();
					break;
				case UPDATE : profile.updateActionProfile();
					break;
				case GETALLACTIONS: profile.getAllActions();
				    break;
				default:
				    break;
			}
			return profile;
		}
	}
	
	/**
	 * Lists every profile with the current type, giving each entry that same type; the list
	 * replaces actionProfileList only after all rows are read, so on failure the field keeps its
	 * earlier value.
	 */
	public void getAllActions() throws Exception{
		
		String query = "SELECT ID, NAME FROM AM_ACTIONPROFILE WHERE TYPE=?";
		ResultSet rs=null;
		PreparedStatement ps=null;
		ArrayList<ActionProfile> actionProfileList=new ArrayList<>();
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,type);
			rs=ps.executeQuery();
			while(rs.next())
			{
				ActionProfile actionProfile = new ActionProfile();
				actionProfile.id=rs.getLong("ID");
				actionProfile.name=rs.getString("NAME");
				actionProfile.type=type;
				actionProfileList.add(actionProfile);
			}
			this.actionProfileList=actionProfileList;
		}
		catch(Exception ee)
		{
			throw ee;
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
}
