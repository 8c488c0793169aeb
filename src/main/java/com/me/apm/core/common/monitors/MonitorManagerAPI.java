package com.me.apm.core.common.monitors;

import com.me.apm.core.common.monitors.model.DonutViewDTO;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorGraphDTO;
import com.me.apm.core.common.monitors.model.MonitorGroup;
import com.me.apm.core.common.monitors.model.MonitorMetricsDTO;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.common.monitors.model.MonitorsTreeView;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.usermanagement.model.APMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>MonitorManagerAPI</code> API responsible for deal with Monitor specific
 * Information.
 *
 *
 */
public interface MonitorManagerAPI {

    /**
     * Returns all Monitors with basic information without client/server.
     *
     * @return
     */
    List<Monitor> getAllMonitorsBasicDetails(APMUser loggedUser);

    /**
     * The searchKey filters the results, and needAll controls whether every monitor is returned
     * instead of a limited set. Only the monitors visible to the logged user are expected.
     */
    List<Monitor> getAllMonitorsBasicDetails(String type, APMUser loggedUser, boolean needAll, String searchKey);

    /**
     * Returns all Monitor Groups with basic information without client/server.
     *
     * @return
     */
    List<MonitorGroup> getAllMonitorGroupsBasicDetails(boolean useCaseTree, APMUser loggedUser);

    /**
     * The result is keyed by monitor group id, with the tree built for the given user.
     */
    Map<Long, MonitorGroup> getMonitorGroupTreeView(APMUser loggedUser);

    List<MonitorGroup> getTopLevelMonitorGroupsWithProbe(APMUser loggedUser);

    /**
     * The flags choose between the type view and the full list and whether layout keys are
     * included, and searchKey narrows the results. The overload with no arguments fetches every
     * type.
     */
    List<MonitorType> getAllMonitorTypesDetails(String searchKey, boolean isTypeView, boolean needAll, boolean needLayoutKey);

    List<MonitorType> getAllMonitorTypesDetails();

    /**
     * Bulk fetch monitors by monitor ids.
     *
     * @param monitorIds
     * @return <code>List</code> of Monitors
     */
    List<Monitor> getMonitorsDetails(final List<Long> monitorIds);

    /**
     * Fetch Monitor information for a given monitor id.
     *
     * @param monitorId
     * @return <code>Monitor</code>
     */
    Monitor getMonitorDetails(final long monitorId);

    /**
     * @param monitorId
     */
    Monitor getParentMonitor(long monitorId);

    /**
     * Bulk fetch monitor types by type ids.
     *
     * @param typeIds
     * @return
     */
    List<MonitorType> getMonitorTypesDetails(List<Long> typeIds);

    /**
     * Bulk fetch monitor types by monitor type names.
     *
     * @param typeNames
     * @return
     */
    List<MonitorType> getMonitorTypesFromTypeNames(List<String> typeNames);

    boolean isMonitorLevelResource(String type);

    Set<String> getAllMonitorTypes();

    List<?> getAddNewMonitorTypes(String groupType);

    /**
     * Returns a map of table data shaped by the request parameters, limited to what the logged-in
     * user can see.
     */
    Map<String, Object> getAllMonitorsTableViewDetails(MonitorsTableViewRequestParams requestParams,
														   APMUser loggedInUser);

	List<MonitorsTreeView> getMonitorTypesTreeViewDetails(String groupType, String searchText, APMUser apmUser);

	DonutViewDTO getMonitorTypesDonutViewDetails(String groupType, APMUser apmUser);

    List<Map<String, Object>> getAllAddedMonitorTypesWithCount(APMUser apmUser);
    
    /**
     * API responsibility to create monitor for EUM Agent.
     * 
     * @param request
     * @return Monitor details.
     */
    Map<String, Object> createMonitor(HttpServletRequest request);
    
    /**
     * Dto to provide the metrics to view monitor details.
     * @param monitorRequestProperties
     * @param monitorTypeSearchKeyMap
     * @param plotInMillis
     * @param requestMode
     * @return
     */
    MonitorMetricsDTO getMonitorMetricsData(Properties monitorRequestProperties,HashMap<String,ArrayList<Long>>monitorTypeSearchKeyMap,long plotInMillis,String requestMode);
    
    /**
     * Dto to provide the graph data to view monitor details.
     * @param monitorRequestProperties
     * @param monitorTypeSearchKeyMap
     * @param plotInMillis
     * @param requestMode
     * @return
     */
    MonitorGraphDTO getMonitorGraphData(Properties monitorRequestProperties,HashMap<String,ArrayList<Long>>monitorTypeSearchKeyMap,long plotInMillis,String requestMode);
}
