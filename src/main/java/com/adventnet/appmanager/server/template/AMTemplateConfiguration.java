package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * The <code>AMTemplateConfiguration</code> represents an abstract class which is extended
 * by the template configuration based objects, such as the Process Template configuration 
 * and the Service Template configuration. It holds common properties such as
 * <code>TemplateName</code>, <code>TemplateDescription</code> etc. 
 */
public abstract class AMTemplateConfiguration {
	
	/**
	 * Ways a template chooses its monitors, compared against getMonitorChooser().
	 */
	public static final int MONITOR_TYPE = 0;
	public static final int MONITOR_LIST = 1;
	public static final int MONITOR_GROUP = 2;
	
	/**
	 * Template kinds accepted by AMTemplateFactory and by getAttributeDetails(int).
	 */
	public static final int PROCESS_TEMPLATE=0;
	public static final int SERVICE_TEMPLATE=1;
	
	public static final int PROCESS_NORMAL = 0;
	public static final int PROCESS_REGEX = 1;
	public static final int PROCESS_MATCHED = 2;
	/**
	 * Stays -1 until setTemplateId is called. Subclasses treat -1 as "no existing template" and
	 * skip the association queries.
	 */
	protected int templateid = -1;
	private int templatetype;
	private int matchintevel = 0;
	private String templatename;
	private String templatedescription;
	private Map processdefnmap;
	private Map attributethresholdmap;
	private Map attributedetailinfo;
	private static boolean initialized = false;
	private int loginUserID ;
	private Map processAddedAfterEdit;
	private List processRetainedAfterEdit;
	private List serverAddedAfterEdit;
	private Map<String, String[]> processdefnModAfterEdit;
	/**
	 * Created eagerly, unlike the other edit fields, because addRemovedProcesses writes into it
	 * directly.
	 */
	private Map<String, String[]> processdefnDeletedAfterEdit = new HashMap<String, String[]>();
	private int monitorchoosertype;
	private List serverlist;
	private Map servertypemap;
	private List serverdetaillist;
	private Map mgdetaillist;
	private String servertypeselected;
	private Statement stmt;


	/**
	 * Starts with an empty name, description, process map and threshold map. Opening the statement
	 * comes last, so these fields are already set if it fails. Any failure is only printed.
	 */
	public AMTemplateConfiguration() {
		try {
			templatename = new String();
			templatedescription = new String();
			processdefnmap = new HashMap();	
			attributethresholdmap = new HashMap();
			stmt = AMConnectionPool.getConnection().createStatement();
			stmt.close();
		}catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	/**
	 * Sets nothing and does not read templateinfo. The id stays -1, and the name, description and
	 * maps stay null, except processdefnDeletedAfterEdit, which is set by its field initializer.
	 */
	public AMTemplateConfiguration(HashMap templateinfo) {
		
	}
	
	public void setMatchintevel(int interval) {
		this.matchintevel = interval;
	}

	public int getMatchintevel() {
		return this.matchintevel;
	}
	
	public void setTemplateId(int templateid) {
		this.templateid = templateid;
	}

	public int getTemplateId() {
		return this.templateid;
	}
	
	public void setTemplateName(String templatename) {
		this.templatename = templatename;
	}

	public String getTemplateName() {
		return this.templatename;
	}
	
	public void setTemplateDescription(String description) {
		this.templatedescription = description;
	}

	public String getTemplateDescription() {
		return this.templatedescription;
	}
	
	public void setTemplateType(int templatetype) {
		this.templatetype = templatetype;
	}
	
	public int getTemplateType() {
		return this.templatetype;
	}
	
	public void setSelectedServerType(String servertypeselected) {
		this.servertypeselected = servertypeselected;
	}
	
	public String getSelectedServerType() {
		return this.servertypeselected;
	}
	
	public void setMonitorChooser(int monitorchooser) {
		this.monitorchoosertype = monitorchooser;
	}
	
	public int getMonitorChooser() {
		return this.monitorchoosertype;
	}
	
	/**
	 * Sets the Process information as <code>Map</code> for the particular 
	 * Template. It is stored in <code> processdefnmap </code>.
	 * @param processAdded the Processes that has to be associated with the template 
	 * as <code>Map</code> 
	 * @see #getPSDefinition() getPSDefinition 
	 */
	public void setPSDefinition(Map processAdded) {
		this.processdefnmap = processAdded;
	}

	/**
	 * Gets the Process information as <code>Map</code> for the particular
	 * template, as stored in <code> processdefnmap </code>.
	 * @return processdefnmap the Processes that are associated with the template 
	 * as <code>Map</code> 
	 * @see #setPSDefinition(Map processAdded) setPSDefinition 
	 */
	public Map getPSDefinition() {
		return this.processdefnmap;
	}

	/**
	 * Sets the processes newly added while editing the template. They are
	 * stored in <code> processAddedAfterEdit </code>.
	 * @param processAdded the Processes that has to be associated with the template 
	 * @see #getPSAddedAfterEdit() getPSAddedAfterEdit() 
	 */
	public void setPSAddedAfterEdit(Map processAdded) {
		this.processAddedAfterEdit = processAdded;
	}

	/**
	 * Retrieves the processes newly added while editing the template, as
	 * stored in <code> processAddedAfterEdit </code>.
	 * @return processAddedAfterEdit newly added processes that are associated 
	 * with the templates.
	 * @see #setPSAddedAfterEdit(Map processAdded) setPSAddedAfterEdit
	 */
	public Map getPSAddedAfterEdit() {
		return this.processAddedAfterEdit;
	}


	/**
	 * Sets the processes retained while editing the template. They are stored
	 * in <code> processRetainedAfterEdit </code>.
	 * @param processAdded the Processes that has to be re-associated with the template 
	 * @see #getPSRetainedAfterEdit() getPSRetainedAfterEdit 
	 */
	public void setPSRetainedAfterEdit(List<String> processAdded) {
		this.processRetainedAfterEdit = processAdded;
	}

	/**
	 * Gets the processes retained while editing the template, as stored in
	 * <code> processRetainedAfterEdit </code>.
	 * @return processRetainedAfterEdit the Processes that are associated with the template
	 * @see #setPSRetainedAfterEdit(List processAdded) setPSRetainedAfterEdit 
	 */
	public List<String> getPSRetainedAfterEdit() {
		return this.processRetainedAfterEdit;
	}

	/**
	 * Sets the processes modified while editing the template. They are stored
	 * in <code> processdefnModAfterEdit </code>.
	 * @param processdefnModAfterEdit the Processes that has to be modified for associating the template. 
	 * @see #getPSDefnModAfterEdit() getPSDefnModAfterEdit() 
	 */
	public void setPSDefnModAfterEdit(Map<String, String[]> processdefnModAfterEdit) {
		this.processdefnModAfterEdit = processdefnModAfterEdit;
	}

	/**
	 * Retrieves the processes modified while editing the template, as stored
	 * in <code> processdefnModAfterEdit </code>.
	 * @return processdefnModAfterEdit modified processes that will be associated with new template.
	 * @see #setPSDefnModAfterEdit(Map processdefnModAfterEdit) setPSDefnModAfterEdit
	 */
	public Map<String, String[]> getPSDefnModAfterEdit() {
		return this.processdefnModAfterEdit;
	}

	public Map<String, String[]> getProcessdefnDeletedAfterEdit() {
		return this.processdefnDeletedAfterEdit;
	}

	public void setAddedServerAfterEdit(List<String> serverAdded) {
		this.serverAddedAfterEdit = serverAdded;
	}

	public List<String> getAddedServerAfterEdit() {
		return this.serverAddedAfterEdit;
	}

	public void setAttributeThresholdMap(Map attributethresholdmap) {
		this.attributethresholdmap = attributethresholdmap;
	}

	public Map getAttributeThresholdMap() {
		return this.attributethresholdmap;
	}

	public void setServerList(List serverlist) {
		this.serverlist = serverlist;
	}

	public List getServerList() {
		return this.serverlist;
	}

	public void setServerTypeMapping(Map servertypemap) {
		this.servertypemap = servertypemap;
	}

	public Map getServerTypeMapping() {
		return this.servertypemap;
	}

	public void setAllMonitorGroups(Map mgdetaillist){
		this.mgdetaillist = mgdetaillist;
	}
	
	/**
	 * Stores a six-slot array with only index 4 (name) and index 5 (discovery) set; the other
	 * slots stay null. A repeated processId replaces the earlier entry.
	 */
	public void addRemovedProcesses(String processId, String processname, String discovery) {
		String[] psDefinition = new String[6];

		psDefinition[4] = processname;
		psDefinition[5] = discovery;

		this.processdefnDeletedAfterEdit.put(processId, psDefinition);
	}

	public abstract Map getAttributeDetails();

	public abstract List getAllAvailableServerList(String resourcetype);

	public abstract List getAllServerList(String resourcetype);
	
	public abstract List getAllAvailableServerList(String resourcetype, HttpServletRequest request);
	
	public abstract List getAllServerList(String resourcetype, HttpServletRequest request);

	public abstract Map getAllServerTypeList();
	
	/**
	 * Loads the AM_ATTRIBUTES rows for the template kind as maps holding attributeid, attribute
	 * and displayname. Any other kind leaves templatetypeStr null, so the query compares
	 * RESOURCETYPE with 'null'.
	 */
	protected Map getAttributeDetails(int templatetype) {
		
		HashMap allattributedetails = new LinkedHashMap();
		String templatetypeStr = null;
		if (templatetype == PROCESS_TEMPLATE) {
			templatetypeStr = "Process";
		}
		else if (templatetype == SERVICE_TEMPLATE) {
			templatetypeStr = "Service";
		}
		String thresholdquery = "select * from AM_ATTRIBUTES where RESOURCETYPE='"+templatetypeStr+"' ORDER BY DISPLAYNAME"; // No I18N
		ResultSet attribdetailset = null;
		try {
			attribdetailset = AMConnectionPool.executeQueryStmt(thresholdquery);
			HashMap healthmap = new HashMap();
			HashMap availabilitymap = new HashMap();
			while(attribdetailset.next()) {
				HashMap singleattribute = new HashMap();
				String attributeid = attribdetailset.getString("ATTRIBUTEID"); // No I18N
				singleattribute.put("attributeid", attributeid);
				String name = attribdetailset.getString("ATTRIBUTE"); // No I18N
				singleattribute.put("attribute", name);
				String displayname = attribdetailset.getString("DISPLAYNAME"); // No I18N
				singleattribute.put("displayname",displayname);
				int type = attribdetailset.getInt("TYPE"); // No I18N
				if (type==1) {
					availabilitymap.put(attributeid, singleattribute);
				}
				else if (type==2) {
					healthmap.put(attributeid, singleattribute);
				}
				else {
					allattributedetails.put(attributeid, singleattribute);
				} 
			}
			// Health (TYPE 2) and then availability (TYPE 1) attributes are appended after all
			// others. Because they come from HashMaps, their own order does not follow display
			// name.
			allattributedetails.putAll(healthmap);
			allattributedetails.putAll(availabilitymap);
		}catch (Exception exc) {
			exc.printStackTrace();
			// On an error, the entries collected so far are returned without the health and
			// availability attributes.
			return allattributedetails;
		}finally {
			AMConnectionPool.closeStatement(attribdetailset);
		}
		return allattributedetails;
	}
	
	public Map getAllMonitorGroups() {
		return MonitorGroupUtil.getMGDetails();
	}

	public void getMonitorAssociation() {
		
		getMonitorAssociation(null);
		
	}
	
	/**
	 * Runs both subclass queries, with resourcetype null, and stores the results. The request
	 * decides privilege filtering.
	 */
	public void getMonitorAssociation(HttpServletRequest request) {
		Map servertypemap = getAllServerTypeList();
		List serverdetaillist = getAllServerList(null, request);
		setServerTypeMapping(servertypemap);
		setServerList(serverdetaillist);
		
	}
	
	public List<Properties> getSelectedGroups() {
		List selectedgrouplist = new ArrayList();
		String mgselectedquery = "select RESOURCEID,RESOURCENAME from AM_ManagedObject"+
								" , AM_TEMPLATE_MG_ASSOCIATION where RESOURCEID=MONITORID and TEMPLATEID="+templateid; // No I18N
		ResultSet mgselectedset = null;
		try {
			mgselectedset = AMConnectionPool.executeQueryStmt(mgselectedquery);
			while(mgselectedset.next()) {
				Properties mgnameidprop = new java.util.Properties();
				mgnameidprop.setProperty("label", mgselectedset.getString(2)); // No I18N
				mgnameidprop.setProperty("value", mgselectedset.getString(1)); // No I18N
				selectedgrouplist.add(mgnameidprop);
			}
		}catch (Exception e) {
			return selectedgrouplist;
		}finally {
			AMConnectionPool.closeStatement(mgselectedset);
		}
		return selectedgrouplist;		
	}
	

	public void setLoginUserID(int userid) {
		this.loginUserID = userid;
	}

	public int getLoginUserID() {
		return this.loginUserID;
	}
}
