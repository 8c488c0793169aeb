/*
 * Serves the monitor API by passing most list, tree, group, type, donut and metric requests
 * straight to four DAO objects that the constructor builds once, so all calls on one instance
 * share them. getAllMonitorTypes rebuilds the set of monitor-level resource types from the cached
 * type list plus the custom types each time it is called, and both type listing and the upward
 * parent walk rely on it. Monitor creation reads request parameters and attributes into one
 * Properties object and hands it to a creator loaded by class name. For agent-enabled types, that
 * same object is then changed and reused to create one child monitor per agent. Failures in the
 * table view and in creation are logged, and the caller gets the map as filled so far instead of
 * an exception.
 */
package com.me.apm.core.common.monitors;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.ConfCreateMoInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MonitorUtil;
import com.google.common.collect.Table;
import com.me.apm.core.common.monitors.dao.MonitorGroupsDAO;
import com.me.apm.core.common.monitors.dao.MonitorMetricsDAO;
import com.me.apm.core.common.monitors.dao.MonitorTypesDAO;
import com.me.apm.core.common.monitors.dao.MonitorsDAO;
import com.me.apm.core.common.monitors.model.DonutViewDTO;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MetricDetails;
import com.me.apm.core.common.monitors.model.MonitorGraphDTO;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.model.MonitorMetricsDTO;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.common.monitors.model.MonitorsTreeView;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The <code>MonitorManagerAPIImpl</code> class implements
 * <code>MonitorManagerAPI</code> to deal with monitor details like listing the
 * monitors, getting monitor, monitor group and monitor type details, creating
 * monitors and getting the metrics and graph data of a monitor.
 *
 */
public class MonitorManagerAPIImpl implements MonitorManagerAPI {

	private MonitorsDAO monitorsDAO;
	private MonitorGroupsDAO monitorGroupsDAO;
	private MonitorTypesDAO monitorTypesDAO;
        private MonitorMetricsDAO monitorMetricDAO;

	public MonitorManagerAPIImpl() {
		monitorsDAO = new MonitorsDAO();
		monitorGroupsDAO = new MonitorGroupsDAO();
		monitorTypesDAO = new MonitorTypesDAO();
                monitorMetricDAO = new MonitorMetricsDAO();
	}

	/******************************
	 * Monitor Details
	 ******************************/

	@Override
	public List<Monitor> getAllMonitorsBasicDetails(APMUser apmUser) {
		// Passes the literal "All" as both the resource type and the resource group filter, with
		// includeIP false, to the four-argument overload.
		return getAllMonitorsBasicDetails("All", apmUser, false, "All");
	}

	@Override
	public List<Monitor> getAllMonitorsBasicDetails(String resourceType, APMUser apmUser, boolean includeIP, String resourcegroup) {
		return monitorsDAO.getAllMonitorsBasicDetails(resourceType, apmUser, includeIP, resourcegroup);
	}

	@Override
	public  Map<String, Object>  getAllMonitorsTableViewDetails(MonitorsTableViewRequestParams filterParams, APMUser apmUser) {
        	Map<String, Object> monitorstableview = new HashMap();
        	Map<String, Object> metaData = new HashMap();
        	List<Monitor> monitorsData = new ArrayList();
        	ResultSet rs = null;
        	try {
                	// The page number is only echoed back in the metadata; the DAO call below
                	// receives the whole filterParams and applies the paging itself.
                	int page = filterParams.getPage();
                	int limit = filterParams.getRows();
    			Map<String,Object> monitorDetails = monitorsDAO.getAllMonitorsTableViewDetails(filterParams, apmUser);
    			monitorsData =(List<Monitor>) monitorDetails.get("monitorsData");
                	// The total count comes from a separate query that uses the same filters and
                	// user, so it can differ from the size of the page in monitorsData.
                	int totalMonitorViewRecords =  monitorsDAO.getMonitorTableViewTotalRecords(filterParams,apmUser);
                	// With no usable row limit, any non-zero count gives one page and zero records
                	// give zero pages; this also avoids dividing by zero below.
                	int totalPages =  totalMonitorViewRecords > 0 ? 1 : 0;
                        if(limit > 0) {
                        	// Integer division plus one extra page for a remainder; Math.round has
                        	// no effect on an int. For example, 45 records with 20 rows per page
                        	// give 45/20 = 2, and 45 % 20 = 5 adds one, so there are 3 pages.
                        	totalPages = (Math.round(totalMonitorViewRecords / limit)) + ((totalMonitorViewRecords % limit != 0) ? 1 : 0);
                        }
                	// Metadata keys are "page", "total" (page count) and "records" (row count),
                	// stored under "metadata" next to "data".
                	metaData.put("page",page);
                	metaData.put("total", totalPages);
                	metaData.put("records", totalMonitorViewRecords);
                	monitorstableview.put("data", monitorsData);
                	monitorstableview.put("metadata",metaData);
        	}
        	catch(Exception ex){
                	// The "data" and "metadata" entries are put only after both DAO calls succeed,
                	// so a failure in either returns an empty map.
                	ex.printStackTrace();
                	AMLog.debug("Error occurred while fetching data from MonitorManagerAPIImpl::getAllMonitorsTableViewDetails - " + ex.getMessage());
        	} finally {
                	AMConnectionPool.closeStatement(rs);
        	}
        	return monitorstableview;
	}

	@Override
	public List<MonitorsTreeView> getMonitorTypesTreeViewDetails(String sortByType, String groupBy, APMUser apmUser) {
		return monitorsDAO.getMonitorTypesRecords(sortByType, groupBy, apmUser);
	}
  
        @Override
	public List<MonitorGroup> getAllMonitorGroupsBasicDetails(boolean isParentOnly, APMUser user) {
		return monitorGroupsDAO.getAllMonitorGroupsWithDisplayName(isParentOnly, user);
	}

	@Override
	public Map<Long, MonitorGroup> getMonitorGroupTreeView(APMUser user) {
		return monitorGroupsDAO.getMonitorGroupTreeView(user);
	}

	@Override
	public List<MonitorGroup> getTopLevelMonitorGroupsWithProbe(APMUser user) {
		return monitorGroupsDAO.getTopLevelMonitorGroupsWithProbe(user);
	}

	@Override
	public List<MonitorType> getAllMonitorTypesDetails() {
		// Uses no sort key, non-unified listing, all types rather than only added ones, and keeps
		// child types.
		return getAllMonitorTypesDetails(null, false, false, false);
	}

	@Override
	public List<MonitorType> getAllMonitorTypesDetails(String sortBy, boolean isUnified, boolean showOnlyAddedTypes,
			boolean skipChild) {
		// The type set is rebuilt on every call from the cached resource types plus the custom
		// types.
		Set<String> resourceTypes = getAllMonitorTypes();
		return monitorTypesDAO.getMonitorTypesFromResourceTypes(resourceTypes, sortBy, isUnified, showOnlyAddedTypes, skipChild);
	}


	@Override
	public List<Monitor> getMonitorsDetails(List<Long> resourceIds) {
		return monitorsDAO.getFromAMManagedObject(resourceIds);
	}

	@Override
	public Monitor getMonitorDetails(long resourceId) {
		return monitorsDAO.getFromAMManagedObject(resourceId);
	}

	@Override
	public Monitor getParentMonitor(long resourceId) {
		// A resource that is itself a monitor-level type has no parent monitor, so null is
		// returned. An unknown id (null monitor) also ends as null through the helper.
		Monitor monitor = monitorsDAO.getFromAMManagedObject(resourceId);
		if (monitor != null && isMonitorLevelResource(monitor.getType())) {
			return null;
		} else {
			return getParentMonitorDetails(monitor);
		}
	}

	/**
	 * Get monitor details of the parent to which the given resource is mapped
	 * @param monitor the resource whose monitor level parent is looked up
	 * @return the nearest monitor level parent, or null if there is none
	 */
	protected Monitor getParentMonitorDetails(Monitor monitor) {
		// Stops the recursion when a lookup finds no parent, so a chain with no monitor-level
		// ancestor ends in null.
		if (monitor == null) {
			return null;
		}
		// Each step costs one DAO lookup plus one rebuild of the type set. For example, an
		// attribute under a child resource under a monitor needs two steps before the monitor is
		// returned.
		Monitor parentMonitor = monitorsDAO.getParentFromAMManagedObject(monitor.getResourceId());
		if (parentMonitor != null && isMonitorLevelResource(parentMonitor.getType())) {
			return parentMonitor;
		} else {
			return getParentMonitorDetails(parentMonitor);
		}
	}

	/******************************
	 * Monitor Type Details
	 ******************************/
	@Override
	public boolean isMonitorLevelResource(String resType) {
		// Membership is checked against the freshly built set, so the answer reflects the custom
		// types present at the time of the call.
		Set<String> monitorTypes = getAllMonitorTypes();
		return monitorTypes.contains(resType);
	}




	@Override
    public List<MonitorType> getMonitorTypesDetails(List<Long> resourceTypeIds) {
        return monitorTypesDAO.getMonitorTypesFromID(resourceTypeIds);
    }

	@Override
	public List<MonitorType> getMonitorTypesFromTypeNames(List<String> resourceTypes) {
		// Copying into a HashSet collapses duplicate type names before the DAO query.
		return monitorTypesDAO.getMonitorTypesFromResourceTypes(new HashSet<String>(resourceTypes));
	}

	@Override
	public Set<String> getAllMonitorTypes(){
		String[] resTypes = DBQueryUtil.splitCacheValues(Constants.resourceTypes);
		// The custom type list may be null, and then only the cached resource types are used; the
		// final HashSet removes names that appear in both lists.
		String[] customTypes = Constants.getCustomTypes(true);
		List<String> resourceTypes = new ArrayList<String>(Arrays.asList(resTypes));
		if(customTypes != null) {
			resourceTypes.addAll(new ArrayList<String>(Arrays.asList(customTypes)));
		}
	    return new HashSet<String>(resourceTypes);
	}

	@Override
	public List<?> getAddNewMonitorTypes(String sortBy) {
		return monitorTypesDAO.getMonitorTypesForNewMonitor(sortBy);
	}

	@Override
	public DonutViewDTO getMonitorTypesDonutViewDetails(String types, APMUser apmUser) {
		DonutViewDTO dto = new DonutViewDTO();
		// Three separate DAO queries with the same type filter and user fill the overall,
		// per-category and per-type status of the donut.
		dto.setOverallStatus(monitorTypesDAO.getOverallStatus(types,apmUser));
		dto.setStatusByCategory(monitorTypesDAO.getStatusByCategory(types,apmUser));
		dto.setStatusByMonitorType(monitorTypesDAO.getStatusByMonitorType(types,apmUser));
		return dto;
	}

	@Override
	public List<Map<String, Object>> getAllAddedMonitorTypesWithCount(APMUser apmUser) {
		return monitorTypesDAO.getAllAddedMonitorTypesWithCount(apmUser);
	}


        @Override
        public Map<String, Object> createMonitor(HttpServletRequest request){
            Map<String, Object> response = new HashMap();
            String basetype = "Script Monitor";
            String[] selMonitorGroups =request.getParameterValues("haid");
            String addtoapplication=request.getParameter("addtoha");
            String montype=request.getParameter("monitorType");
            String displayname=request.getParameter("displayname");
            // A missing or blank display name falls back to the monitor type name.
            if(displayname == null || "".equals(displayname.trim())){
                displayname=montype;
            }

            // These defaults apply only when NewMonitorUtil has no properties for the type; when
            // properties exist, all three values are read from them.
            String amcreated="YES";
            String dcclass="com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector";
            String dctype="JAVACLASS";
            Properties props = NewMonitorUtil.getClass(montype);
            if (props!=null) {
                amcreated = props.getProperty("amcreated");
                dcclass=props.getProperty("dcclass");
                dctype=props.getProperty("dctype");
            }

            int baseid=new ADMUtil().getBaseTypeID(montype);
            // poll interval is given in minutes and stored in seconds
            int poll_interval= Integer.parseInt(request.getParameter("pollInterval"))*60;

            // NewMonitorUtil may adjust the seconds value before it is stored in argsprops.
            poll_interval= NewMonitorUtil.getValidAndLimitedPollInterval(poll_interval);

            try {
                String isAgentEnabled = ConfMonitorConfiguration.getInstance().getTypeDescription(montype).getProperty("IS-AGENT-ENABLED");
                // The case-insensitive "YES" check on IS-AGENT-ENABLED decides both the isParent
                // flag on the first monitor and whether child agent monitors are created later.
                boolean isParent = "YES".equalsIgnoreCase(isAgentEnabled) ? true : false;
        	    ArrayList args=NewMonitorUtil.getArgsforConfMon(montype);
        		// Earlier request handling must set the "dcsucess", "authresult" and "argsprops"
        		// attributes. A missing dcsucess fails on unboxing, and a missing argsprops fails
        		// on the next line; both are caught below.
        		boolean dcsucess= (Boolean)request.getAttribute("dcsucess");
        		Properties authresult = (Properties) request.getAttribute("authresult");
                Properties argsprops = (Properties) request.getAttribute("argsprops");
                // argsprops is the request attribute object itself, so these keys are written into
                // it, and the helper methods later change that same object.
                argsprops.setProperty("displayname",displayname);
                argsprops.setProperty("montype",montype);
                argsprops.setProperty("pollinterval",String.valueOf(poll_interval));
                argsprops.setProperty("baseid",String.valueOf(baseid));
                argsprops.setProperty("basetype",basetype);
                argsprops.setProperty("amcreated",amcreated);
                argsprops.setProperty("dcclass",dcclass);
                argsprops.setProperty("dctype",dctype);
                argsprops.setProperty("dcsuccess",String.valueOf(dcsucess));
                // put is used for non-string values (the auth Properties, the group id array and
                // the argument list), since setProperty accepts only strings.
                argsprops.put("authresult",authresult);
                if(addtoapplication!=null){
                    argsprops.setProperty("addtoapplication",addtoapplication);
                }
                if(selMonitorGroups!=null){
                    argsprops.put("selectedMonitorGroupsId",selMonitorGroups);
                }
                if(args!=null){
                    argsprops.put("argumentslist", args);
                }
        		argsprops.setProperty("isParent", String.valueOf(isParent));
        		// The first monitor is created with parentId and agentId both -1;
        		// createEUMAgentMonitors later replaces these for each child.
        		argsprops.setProperty("parentId", "-1");
        		argsprops.setProperty("agentId", "-1");
        		argsprops.setProperty("dcstarted", "2");

        		// The creator is loaded by class name and a new instance is made for each monitor
        		// created.
        		ConfCreateMoInf inf = (ConfCreateMoInf) Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
        		int resourceid= inf.createMo(argsprops);
        		response.put("resourceid", resourceid);
        		response.put("displayname", displayname);
        		// Only agent-enabled types get child monitors, and their ids are collected in
        		// childIds and returned under "childId".
        		if("YES".equalsIgnoreCase(isAgentEnabled)){
        			List<Integer> childIds = new ArrayList<Integer>();
        			createEUMAgentMonitors(request, resourceid, argsprops, childIds);
        			response.put("childId", childIds);
        		}
            }
            catch (Exception e) {
                // If the map is empty, creation never returned a resource id.
                AMLog.debug("MonitorManagerAPIImpl :: creatreMonitor :: Monitor creation failed :: Message :: " + e.getMessage());
                e.printStackTrace();
            }
            return response;
        }
        
        
        /**
         * Method to create the EUM monitor for the agents
         * @param request
         * @param parentId (Parent resource id)
         * @param argsprops
         * @param childIds collects the ids of the created child monitors
         */
        private void createEUMAgentMonitors(HttpServletRequest request, int parentId, Properties argsprops, List<Integer> childIds){
    		
        	AMLog.debug("MonitorManagerAPIImpl :: createEUMAgentMonitors() :: Going to create EUM Agent monitors for the resource :: " + parentId);
        	
    		// The parent's argsprops are reused for the children: each child is marked as
    		// non-parent, linked to parentId, and stripped of the application and group selections
    		// made for the parent.
    		argsprops.setProperty("isParent", "false");
    		argsprops.setProperty("parentId", String.valueOf(parentId));
    		if(argsprops.containsKey("addtoapplication")) {
    			argsprops.remove("addtoapplication");
    		}
    		if(argsprops.containsKey("selectedMonitorGroupsId")){
    			argsprops.remove("selectedMonitorGroupsId");
    		}
    		int agentCount = 0;
    		HashMap displayNamesMap = new HashMap();
    		// A missing selection becomes an empty array, so the loop below runs zero times and
    		// only the local monitor is created.
    		String[] selectedAgents = request.getParameterValues("selectedAgents") != null ? request.getParameterValues("selectedAgents") : new String[0];
    		if(selectedAgents.length > 0 ){
    			agentCount = selectedAgents.length;
    			try{
    				// If the name lookup fails, the map stays empty and each agent child keeps the
    				// plain parent display name.
    				displayNamesMap = NewMonitorUtil.getAgentNames(selectedAgents, agentCount);
    			}catch(Exception e){
    				AMLog.debug("MonitorManagerAPIImpl :: createEUMAgentMonitors() :: Exception occured while getting the Agent name :: Message :: " + e.getMessage());
    			}
    		}
    		String runOnServer = request.getParameter("runOnServer");
    		//Create monitors for all the selected agents
    		String displayname = argsprops.getProperty("displayname");
    		// A local child is created when no agent is selected or when runOnServer has any
    		// value. For example, two agents plus runOnServer give three children: "X-Local",
    		// "X-<name1>" and "X-<name2>".
    		if(agentCount == 0 || runOnServer != null){
    			String name = displayname + "-Local";
    			createAgentMo(name, EnterpriseUtil.getDistributedStartResourceId(), parentId, argsprops, childIds );
    		} 
    		for(String agent: selectedAgents){
    			String name = displayname;
    			// An agent with no looked-up name gets the parent's display name unchanged.
    			if(displayNamesMap.get(agent) != null) {
    				name = displayname + "-"+displayNamesMap.get(agent);
    			}
    			createAgentMo(name, agent, parentId, argsprops, childIds );
    		}
        }
        
        /**
         * method to create monitor for a agent
         * @param displayname
         * @param agentId
         * @param parentId
         * @param argsprops
         * @param childIds
         */
        private void createAgentMo(String displayname, String agentId, int parentId, Properties argsprops, List<Integer> childIds){
        	try{
        		// Overwriting displayname and agentId in the shared argsprops means each call
        		// replaces the previous child's values, so the calls must run one after another.
        		argsprops.setProperty("displayname", displayname);
        		argsprops.setProperty("agentId", agentId);
        		ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
        		int childid = inf.createMo(argsprops);
        		// The id is added before the parent-child row is inserted, so a failed insert
        		// still leaves the id in childIds.
        		childIds.add(childid);
        		DBUtil.insertEUMParentChildTable(parentId,childid);
        	}catch(Exception e){
        		// Each agent's failure is logged and swallowed, so the remaining agents are still
        		// created.
        		AMLog.debug("MonitorManagerAPIImpl :: createAgentMo() :: Exception occured while creating EUM Agent monitor :: Message :: " + e.getMessage());	
        	} 
        }

        @Override
        public MonitorMetricsDTO getMonitorMetricsData(Properties paramProps,
                HashMap<String, ArrayList<Long>> attrGroups, long resourceid, String monType)
        {
                MonitorMetricsDTO dt = new MonitorMetricsDTO();
                 // The monitor type is passed through AMSecurityUtil's name pattern check before
                 // it is used to build the queries.
                 monType = AMSecurityUtil.matchResourceTypeNamePattern(monType);
                Table queriesMap = MonitorUtil.getInstance().getQueries( paramProps,
                        attrGroups, resourceid, monType);
                ArrayList result = monitorMetricDAO.getMonitorsMetricsData(queriesMap,
                        attrGroups, resourceid, monType);

                // Only the first element of the DAO result is used, as the primary metrics; an
                // empty result leaves primary unset on the returned DTO.
                if(result.size() > 0) {
                    dt.setPrimary((List<MetricDetails>) result.get(0));
                }

                 return dt;
        }

        @Override
        public MonitorGraphDTO getMonitorGraphData(Properties paramProps, HashMap<String, ArrayList<Long>> attrGroups, long resourceid, String monType)
        {
                MonitorGraphDTO dt = new MonitorGraphDTO();
                 monType = AMSecurityUtil.matchResourceTypeNamePattern(monType);
                 boolean isTimeSeries = false;
                 // The "primary" property must be present and numeric, or parseInt throws to the
                 // caller. A value of 0 requests time-series graph data; any other number does
                 // not.
                 if(Integer.parseInt(paramProps.getProperty("primary")) == 0)
                             isTimeSeries=true;
                 Table queriesMap = MonitorUtil.getInstance().getQueries( paramProps, attrGroups, resourceid, monType);
                 Map<String,List<Map>> result = new HashMap();
                 dt = monitorMetricDAO.getMonitorsGraphData(queriesMap, attrGroups, monType, isTimeSeries);

                 return dt;
        }
}
