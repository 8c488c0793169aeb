/*
 * Creates an EUM parent monitor and child monitors for each agent through a ConfCreateMoInf
 * implementation that the constructor loads by reflection. The constructor reads names, interval,
 * ids and application ids from Properties, and type defaults from NewMonitorUtil. createEUMParent
 * stores its new id in parentId. createEUMMOForAgent then passes that parentId and the current
 * agentId, so the parent must be created, or setParentId called, before any child.
 * insertEUMParentChildTable records each parent and child pair in the mapping table.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class CreateEUMMonitor {
	String monType;
	String displayName;
	String resourceNameWithAgent;
	Properties confProps;
	String resourceName;
	/**
	 * Equals 300 unless the pollingInterval property overrides it.
	 */
	int pollingInterval = 5*60;
	int baseId;
	/**
	 * -1 until createEUMParent or setParentId assigns a real parent id.
	 */
	int parentId =-1;
	int agentId;
	String basetype = "Script Monitor";
	String amcreated;
	String dcclass;
	boolean dcSuccess;
	String dctype;
	ArrayList args;
	Properties argsprops = null;
    Properties authresult = null;
    private String addtoapplication;
	private String[] haid;
	ConfCreateMoInf inf = null;
	
	public CreateEUMMonitor(Properties props){
		this.monType = props.getProperty("monType");
		this.displayName = props.getProperty("displayName");
		this.resourceName = props.getProperty("resourceName");
		if(this.displayName == null){
			this.displayName = this.resourceName;
		}
		if(props.getProperty("pollingInterval") != null){
			// Integer.parseInt throws NumberFormatException on a non-numeric value, so the
			// constructor fails.
			this.pollingInterval = Integer.parseInt(props.getProperty("pollingInterval"));
		}
		if(props.getProperty("parentId") != null){
			this.parentId = Integer.parseInt(props.getProperty("parentId"));
		}
		if(props.getProperty("agentId") != null){
			this.agentId = Integer.parseInt(props.getProperty("agentId"));
		}
		if(props.getProperty("haid") != null){
			String temp = props.getProperty("haid");
			// A value such as "3,7" gives ["3","7"], and addtoapplication becomes "true"; without
			// haid both stay null in the createMo calls.
			this.haid = temp.split(",");
			addtoapplication = "true";
		}
		this.baseId = NewMonitorUtil.getBaseId(this.monType);
		
		Properties confProps = NewMonitorUtil.getClass(monType);
    	this.amcreated = confProps.getProperty("amcreated");
    	this.dcclass = confProps.getProperty("dcclass");
    	this.dctype = confProps.getProperty("dctype");
    	// Boolean.valueOf gives false unless the value is "true" in any case.
    	this.dcSuccess = Boolean.valueOf(confProps.getProperty("dcSuccess"));
		
		try {
			
			// If loading fails, only a stack trace is printed and inf stays null, so both create
			// methods would then throw NullPointerException.
			inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
			
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
        
	}
	
	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}
	
	 public ArrayList getArgs() {
	        return this.args;
	    }

	    public void setArgs(final ArrayList args) {
	        this.args = args;
	    }

	public Properties getAuthresult() {
        return this.authresult;
    }

    public void setAuthresult(final Properties authresult) {
        this.authresult = authresult;
    }


	public Properties getArgsprops() {
        return this.argsprops;
    }

    public void setArgsprops(final Properties argsprops) {
        this.argsprops = argsprops;
    }


	public String getResourceNameWithAgent() {
		return resourceNameWithAgent;
	}
	public void setResourceNameWithAgent(String resourceNameWithAgent) {
		this.resourceNameWithAgent = resourceNameWithAgent;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int createEUMParent(){
		
		AMLog.debug("Creating Parent Monitor");
		// Authentication runs only when dctype is non-null and dcclass is non-empty; otherwise
		// dcSuccess keeps the value read in the constructor.
		if(this.dctype!=null && !dcclass.equals("")){
			try {
            	final CustomDCInf amdc = (CustomDCInf) Class.forName(dcclass).newInstance();
                this.authresult = amdc.CheckAuthentication(this.argsprops);
                // Only "passed" sets dcSuccess to true. A missing authentication key throws inside
                // the try, so it is caught and dcSuccess is left as it was.
                if(this.authresult.getProperty("authentication").equals("passed")){ //No I18N
                	this.dcSuccess = true;
                }
                else{
                	this.dcSuccess = false;
                }
            }
            catch (Exception exc) {
            	exc.printStackTrace();
            }
		}
		// The parent is created with parentMo true and -1 for both parent and agent ids; the
		// returned id replaces parentId.
		parentId = inf.createMo(this.displayName, this.monType, this.pollingInterval, this.baseId, this.basetype, this.amcreated, this.dcclass, this.dctype, this.dcSuccess, this.argsprops, this.authresult, addtoapplication, this.haid, this.args, true, -1, -1);
		AMLog.debug("Created Parent Monitor Id :"+parentId);
		// Predefined actions are applied only for a positive id, and a failure there is printed
		// without changing the returned id.
		if(parentId > 0){
			try{
				AMPredefinedActionConfiguration.applyPredefinedActions(parentId);
			}catch(Exception e){
				e.printStackTrace();
			}
		
		}
		AppManagerUtil.logMonitorAdditon(String.valueOf(parentId),"System Operation");
		return parentId;
	}
	public int createEUMMOForAgent(){
		int resid =-1;
		AMLog.debug("Creating Parent Monitor");
		// Uses resourceNameWithAgent as the display name, with parentMo false and the current
		// parentId and agentId.
		resid = inf.createMo(this.resourceNameWithAgent, this.monType, this.pollingInterval, this.baseId, this.basetype, this.amcreated, this.dcclass, this.dctype, this.dcSuccess, this.argsprops, this.authresult, addtoapplication, this.haid, this.args, false, parentId, agentId);
		AMLog.debug("Created Parent Monitor Id :"+resid);
		
		return resid;
	}
	
	public void insertEUMParentChildTable(int parentId,int childId) throws SQLException{
		long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
		// The next RELATIONSHIPID comes from DBQueryUtil; any SQLException propagates to the
		// caller.
		String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")";
		AMConnectionPool.executeUpdateStmt(insertQry);
	}
}
