/*
 * Offers the columns, filters and groups the advanced report editor lists, and turns a report
 * definition into one SQL query whose rows it shapes for display. getModuleData and its render
 * helpers fill groupedData, filtersData and idVsData from module components, configuration and
 * performance attributes and custom fields. generateReport validates input; generateInventoryQuery
 * then grows builder.inventoryDataQuery by inserting select columns just before "FROM <basetable>"
 * and appending joins, WHERE, GROUP BY and ORDER BY, while values queue in builder.stmtValues and
 * stmtTypes in marker order for setPSValues. Per-run state sits in instance fields that are never
 * cleared. Other helpers rewrite report parameters when custom fields vanish or Windows attributes
 * repeat.
 */
package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;
import org.json.JSONObject;
import com.adventnet.appmanager.advancedreports.AvailabilityCalculator;
import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import org.json.JSONArray;
import com.adventnet.nms.util.PureServerUtils;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import com.adventnet.appmanager.customfields.SingleMyField;
import java.util.Vector;
import java.util.function.BiFunction;
import com.adventnet.appmanager.advancedreports.AdvancedReportPeriodFilters;
import com.adventnet.appmanager.customfields.MyFieldService;
import java.util.Collections;
import com.adventnet.appmanager.util.DBUtil;
import java.util.Objects;

public class AdvancedReportsUtil {

    /**
     * Supplies Module definitions by id, taken from the shared AdvancedReportsDataStore singleton.
     */
    private AdvancedReportsDataStore dataStore;
    /**
     * Component ids already placed in a group by addIntoGroupedData; a later add with a listed id
     * is dropped when its group already exists. Nothing clears the list, so it spans every
     * getModuleData call made on this instance.
     */
    private List<String> allComponentIds = new ArrayList<String>();
    /**
     * When true, generateReport replaces the select list with a count of the first base column and
     * returns only "records" and "total", and generateInventoryQuery adds no GROUP BY or ORDER BY.
     */
    private boolean getOnlyModelData = false;
    /**
     * When set, must hold "fetchFromRowNumber" (1-based) and "rowsToFetch";
     * addLimitToInventoryQuery turns them into bound offset and row-count values, the FETCH FIRST
     * limit is not added, and rows are returned under "rows".
     */
    private Properties paginationProps = null;
    /**
     * Character position in inventoryDataQuery where "FROM <basetable>" starts, -1 until first
     * looked up. Each helper that inserts select columns puts them here and advances the position
     * by the inserted length, so later columns follow earlier ones, still ahead of FROM.
     */
    int indexOfFromMObj = -1;
    /**
     * Set through setIsPreviewReport; when true the statement is capped at 1000 rows with
     * setMaxRows, in addition to any limit written into the SQL.
     */
    private boolean isPreviewReport = false;
    /**
     * Set once generateInventoryQuery has written a WHERE for the module's default condition, so
     * addFilters joins the user filters with AND instead of opening a second WHERE.
     */
    private boolean defaultCond = false;
    /**
     * Module of the report being built, assigned at the start of generateInventoryQuery;
     * getSortBy, the query helpers, getCountForQueryForPagination and the row loop read it
     * afterwards, so they rely on that call having run first.
     */
    private Module module;
    /**
     * Keyed by the display name of each selected component column that has predefined filter
     * values or a custom function; getDisplayableColumnValue and addToHeaderKeyVsTypeMap look
     * cells and header types up here.
     */
    private Map<String, InventoryProperties> customFunctions = new HashMap<>();
    /**
     * Result column labels of the group-by columns in request order; the first two are read by
     * name from each row to build row spans, and initHeader puts all of them first in the headers.
     */
    private List groupByDisplayNames = new ArrayList<>();
    /**
     * Number of group-by entries in the request; 0 means no grouping, so rows get no groupingData
     * and default ordering may apply.
     */
    private int groupByCount = 0;
    /**
     * Component id to its group-by column name; a second group-by on the same component overwrites
     * the first. initHeader checks it for component 1 grouped by DISPLAYNAME.
     */
    private Map groupByIdVsColName = new HashMap<>();
    /**
     * Every column expression that must be listed in GROUP BY when grouping is on, in insertion
     * order and without repeats.
     */
    private Set<String> allColumnsFormattedNames = new LinkedHashSet<>();
    /**
     * Display names of the component columns added to the select list, in insertion order.
     */
    private Set<String> displayNamesForResultSet = new LinkedHashSet<>();
    /**
     * Header labels in display order, filled by initHeader and returned under "headers".
     */
    List headers = new ArrayList<>();

    public AdvancedReportsUtil() {
        dataStore = AdvancedReportsDataStore.getInstance();
    }

    /**
     * Used for paged or count-only runs: props turns on paging and getOnlyColumnData turns on
     * count-only mode, as described on their fields.
     */
    public AdvancedReportsUtil(Properties props, boolean getOnlyColumnData) {
        dataStore = AdvancedReportsDataStore.getInstance();
        paginationProps = props;
        getOnlyModelData = getOnlyColumnData;
    }

    public Module getNewModuleObject() {return new Module();}
    public Component getNewComponentObject() {return new Component();}
    public InventoryProperties getNewInventoryPropertiesObject() {return new InventoryProperties();}

    /**
     * These short forms pass null for the selections and the edit module, so no option is marked
     * selected and no component map is copied out.
     */
    public Map getModuleData(String id) {
        return getModuleData(id, null, null);
    }

    public Map getModuleData(String id, Map selectedComponentDataForEdit) {
        return getModuleData(id, selectedComponentDataForEdit, null);
    }

    /**
     * Builds the editor model for a module id: "columnsToSelect" maps a group index ("1" general
     * and custom fields, "3" configuration, "4" performance, others from parentComponentSequence)
     * to {groupHeader, groups}; "Filters" lists filter definitions; "idVsData" maps a component
     * key to its option maps; "maxConfCount" is fixed at 15. selectedComponentDataForEdit maps
     * Integer component ids (201 configuration, 202 custom fields, 1000 performance, others module
     * components) to column names to mark as selected.
     */
    public Map getModuleData(String id, Map selectedComponentDataForEdit, Module moduleDataForEdit) {
        List filtersData = new ArrayList();
        Map moduleInformation = new HashMap();
        Map idVsData = new HashMap();
        List avaiableColumnsListForCommonData = new ArrayList();
        Map groupedData = new HashMap();

        Module moduleData = dataStore.getModuleData(Integer.parseInt(id));
        Map<Integer, Component> componentObjects = moduleData.componentData;

        boolean isGeneralPropertiesNeeded = false;

        for(Integer componentId : componentObjects.keySet()) {
            List selectedCols = new ArrayList();
            // When editing, these are the columns saved for this component, so their option maps
            // come back with isSelected true.
            if(selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(componentId)){
                selectedCols = (List) selectedComponentDataForEdit.get(componentId);
            }

            Component componentObject = componentObjects.get(componentId);
            String componentType = componentObject.componentType;

            // Components typed "ALL" hold the shared inventory columns; they get no group of their
            // own and are folded into the "Common_Information" list and group instead.
            if(!componentType.equals("ALL")){ 
                addColsToSelectBasedOnParentComp(componentObject,groupedData, moduleData);
            }
            List availableColumnsList = new ArrayList();

            for (String columnName : componentObject.inventoryData.keySet()) {
                InventoryProperties inventoryProperties = componentObject.inventoryData.get(columnName);
                boolean isSelected = false;
                if((selectedCols).contains(columnName)) {
                    isSelected = true;
                }
                
                if(!componentType.equals("ALL")) {
                    Map componentData = new HashMap();
                    componentData.put("componentType",FormatUtil.getString(componentObject.componentTypeTranslationKey));
                    componentData.put("componentId",componentObject.componentType);
                    // The option's "value" is the raw column name, which is what selectedColumns,
                    // groupBy, sortBy and filters later send back for this component.
                    addColumnsDataMapToList(availableColumnsList,inventoryProperties.displayName,columnName,componentId,componentObject.componentType,isSelected,inventoryProperties.columnID);
                    // Columns flagged ignoreFilter can still be selected but are left out of the
                    // filter list.
                    if(inventoryProperties.ignoreFilter == false) {
                        filtersData.add(getFiltersMap(componentId,componentObject.componentType,columnName,inventoryProperties.displayName,inventoryProperties));
                    }
                }
                else {
                    isGeneralPropertiesNeeded = true;
                    addColumnsDataMapToList(avaiableColumnsListForCommonData,inventoryProperties.displayName,columnName,componentId,"Common_Information",isSelected,inventoryProperties.columnID);
                    if(inventoryProperties.ignoreFilter == false) {
                        filtersData.add(getFiltersMap(componentId,"Common_Information",columnName,inventoryProperties.displayName,inventoryProperties));
                    }
                }
            }

            // Several components can share one componentType; their option lists are concatenated
            // under that key rather than replaced.
            if(idVsData.containsKey(componentObject.componentType)) {
                List colsList = (List) idVsData.get(componentObject.componentType);
                colsList.addAll(availableColumnsList);
            }
            else {
                idVsData.put(componentObject.componentType,availableColumnsList);
            }
        }

        // The general inventory group is added once, after the loop, and only when at least one
        // "ALL" component exists; its index "1" is shared with parent groups that default to "1"
        // and with custom fields.
        if(isGeneralPropertiesNeeded) {
            Map commonInformation = new HashMap();
            commonInformation.put("componentType", FormatUtil.getString("am.webclient.monitorgroup.inventory"));
            commonInformation.put("componentId","Common_Information");
            addIntoGroupedData("1", FormatUtil.getString("am.javaruntime.general"),commonInformation,groupedData);
        }
        // Stored even when empty, so "Common_Information" can always be looked up.
        idVsData.put("Common_Information",avaiableColumnsListForCommonData);

        // Lets the caller reuse the module's component map, for example to name saved headers,
        // without another data store lookup.
        if(moduleDataForEdit != null) {
            moduleDataForEdit.componentData.putAll(moduleData.componentData);
        }
        List selectedCols = new ArrayList();
        List selectedPerformanceMetricsCols = new ArrayList();
        // Saved selections for the synthetic tables: 201 configuration attributes, 1000
        // performance attributes, 202 custom fields; each defaults to an empty list so the
        // contains checks in the helpers never see null.
        if(selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(201)) {
            selectedCols = (List) selectedComponentDataForEdit.get(201);
        }
        if(selectedComponentDataForEdit!=null && selectedComponentDataForEdit.containsKey(1000)){
            selectedPerformanceMetricsCols=(List)selectedComponentDataForEdit.get(1000);
        }
        List selectedCustomFieldsCols = new ArrayList();
        if(selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(202)) {
            selectedCustomFieldsCols = (List)selectedComponentDataForEdit.get(202);
        }
        // Each helper appends to the same three collections; custom fields come first, so group
        // "1" may already exist when configuration ("3") and performance ("4") groups are created.
        renderCustomFields(groupedData, filtersData, idVsData,selectedCustomFieldsCols);
        renderConfigAttributesData(groupedData,filtersData,idVsData,selectedCols);
        renderPerformData(groupedData,idVsData,selectedPerformanceMetricsCols);
        moduleInformation.put("columnsToSelect", groupedData);
        moduleInformation.put("Filters", filtersData);
        moduleInformation.put("idVsData", idVsData);
        moduleInformation.put("maxConfCount", 15);

        // Business hour definitions are attached only when there are any.
        List businessHourDetails = VMReportUtilities.returnBusinessHours();
        if(!businessHourDetails.isEmpty()) {
            moduleInformation.put("businessHourDetails", businessHourDetails);
        }
        return moduleInformation;
    }

    /**
     * Adds the general configuration attributes from APMConfigAttributesCacheLoader as the
     * component "General Configuration Data" in group "3"; each becomes an option and a filter
     * with tableId 201, and its attribute key (the form this class recognises by the "GENERAL#"
     * prefix) serves as both value and columnId.
     */
    public void renderGeneralConfigDetails(Map groupedData, List filtersData, Map idVsData, List selectedCols){
        List componentsList = new ArrayList();
        Map commonInformation = new HashMap();
        commonInformation.put("componentType", FormatUtil.getString("am.webclient.reports.general.config.info"));
        commonInformation.put("componentId","General Configuration Data");
        commonInformation.put("isConfigData","true");
        // Group "3" keeps the header from whichever caller creates it first; later calls only add
        // their component entry.
        addIntoGroupedData("3",FormatUtil.getString("am.webclient.configuration.data.text"),commonInformation,groupedData);
        for(String attribute :APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet()){
            Map attributeDetails = APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(attribute);
            String displayName = (String) attributeDetails.get("displayName");

            boolean isSelected = false;
            if((selectedCols).contains(attribute)) {
                isSelected = true;
            }

            addColumnsDataMapToList(componentsList,displayName,attribute,201,"General Configuration Data",isSelected,attribute);
            // Passing null properties makes getFiltersMap type the filter as text and use the
            // attribute key as its columnId.
            filtersData.add(getFiltersMap(201,"General Configuration Data",attribute,displayName,null));
        }
        idVsData.put("General Configuration Data",componentsList);
    }

    /**
     * Lists host configuration attributes (resource type HOST_CONF) from AttributesGlobalCache
     * under the "Servers" component of group "3". The attribute id, as a string, is the option
     * value, which the configuration query later selects as the "#conf@<id>" column.
     */
    public void renderServerConfigDetails(Map groupedData, List filtersData, Map idVsData, List selectedCols){
        List componentsList = new ArrayList();
        Map commonInformation = new HashMap();
        commonInformation.put("componentType",FormatUtil.getString("am.webclient.monitorgroupsecond.category.servers"));
        commonInformation.put("componentId","Servers");
        commonInformation.put("isConfigData","true");
        addIntoGroupedData("3",FormatUtil.getString("am.webclient.configuration.data.text"),commonInformation,groupedData);
        String attribute = null;
        String unit = null;
        boolean isSelected = false;
        try {
            StringBuilder nameBuilder = null;
            Map<String, String> attributeDetails = new HashMap<String, String>();
            long attributeid;
            ArrayList<Long> attributeIds = AttributesGlobalCache.getAttributeIdsOfResType("HOST_CONF");
            for (Long l : attributeIds) {
                attributeid = l.longValue();
                attributeDetails = AttributesGlobalCache.getAttributeDetails(attributeid);
                attribute = String.valueOf(attributeid);
                // Attributes with no cached details are skipped, as are three fixed attribute ids;
                // each skip is only logged at debug level.
                if (attributeDetails == null || attributeid == 10034 || attributeid == 10002 || attributeid == 10039) {
                    AMLog.debug("Advanced Reports : Skipped Attribute : " + attributeid);
                } else {
                    String displayNameKey = AttributesGlobalCache.getAttributeDisplayName(attributeid);
                    if ("10002".equals(attribute)) { // NO I18N
                        displayNameKey = "am.webclient.advreports.system.manufacturer";
                    } else if ("10034".equals(attribute)) { // NO I18N
                        displayNameKey = "am.webclient.advreports.os.manufacturer";
                    }
                    nameBuilder = new StringBuilder(FormatUtil.getString(displayNameKey));
                    unit = attributeDetails.get("UNITS");

                    isSelected = false;
                    if ((selectedCols).contains(attribute)) {
                        isSelected = true;
                    }
                    // A unit other than null, "-" or empty is appended in parentheses without a
                    // space, so the name "Size" with unit "GB" becomes "Size(GB)".
                    if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
                        nameBuilder.append("(").append(unit).append(")");
                    }
                    addColumnsDataMapToList(componentsList, nameBuilder.toString(), attribute, 201, "Servers", isSelected, attribute);
                    filtersData.add(getFiltersMap(201, "Servers", attribute, nameBuilder.toString(), null));
                }
            }
        }catch (Exception e) {
            // Any failure ends the loop, but the options gathered until then are still stored
            // under "Servers".
            e.printStackTrace();
        }

        idVsData.put("Servers",componentsList);
    }

    /**
     * Adds configuration attributes (TYPE 5 or 6) of one resource type, leaving out the ids listed
     * by APMConfigAttributesCacheLoader.getAttIDS and getUnSupportedAttids, which are joined into
     * the SQL text instead of bound. The group entry is created from the first row only, so a type
     * without such attributes gets no group but still gets an empty option list.
     */
    public void renderConfigDataForResourceType(Map groupedData,String resType,String displayName,List filtersData,Map idVsData,List selectedCols){
        ResultSet rs = null;
        boolean isFirst=true;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID,DISPLAYNAME,TYPE FROM AM_ATTRIBUTES WHERE RESOURCETYPE = ? AND (TYPE = 5 OR TYPE = 6 ) AND ATTRIBUTEID NOT IN ("
                            + StringUtils.join(APMConfigAttributesCacheLoader.getAttIDS(), ",") + "," + StringUtils.join(APMConfigAttributesCacheLoader.getUnSupportedAttids(), ",") + ")");
            ps.setString(1,resType);
            rs = AMConnectionPool.executeQuery(ps);

            List componentsList = new ArrayList();

            while(rs.next()){
                if(isFirst) {
                    Map commonInformation = new HashMap();
                    commonInformation.put("componentType",FormatUtil.getString(displayName));
                    commonInformation.put("componentId",resType);
                    commonInformation.put("isConfigData","true");
                    addIntoGroupedData("3","Configuration Data",commonInformation,groupedData);
                    isFirst = false;
                }
                String attId = String.valueOf(rs.getLong(1));
                String name = FormatUtil.getString(rs.getString(2));
                boolean isSelected = false;
                if((selectedCols).contains(attId)) {
                    isSelected = true;
                }
                addColumnsDataMapToList(componentsList,name,attId,201,resType,isSelected,String.valueOf(attId));
                filtersData.add(getFiltersMap(201,resType,attId,name,null));
            }
            // Constants.server_windows is a comma-separated String, so this is a substring test;
            // every matching type writes under the single key "Windows", and the list of the last
            // such type processed is the one kept.
            if(Constants.server_windows.contains(resType)){
                idVsData.put("Windows",componentsList);
            }else {
                idVsData.put(resType, componentsList);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            // Runs whether or not the query failed, so result set and statement are always
            // released through AMConnectionPool.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Lists reportable performance attributes for one or more resource types (TYPE 0, 7 or 8,
     * archiving and reports enabled, minus a fixed id list), ordered by id, as options with
     * tableId 1000. Each type fills one marker of the IN list from DBQueryUtil.getInPreparedStmt.
     * The first type names the component, except for Windows types, which all share "Windowsperf".
     */
    public void renderPerformanceResourceType(Map groupedData,List<String> resTypes,String displayName,Map idVsData,List selectedCols,boolean isWindows){
        ResultSet rs = null;
        boolean isFirst=true;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE "+ DBQueryUtil.getInPreparedStmt(resTypes.size())+" and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,4227,4228,9891,13068) and (AM_ATTRIBUTES.TYPE = 0 OR AM_ATTRIBUTES.TYPE=8 OR AM_ATTRIBUTES.TYPE=7) AND AM_ATTRIBUTES_EXT.ISARCHIVEING = 1 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED =1 order by 1");
            for(int i = 0; i < resTypes.size(); i++) {
                ps.setString(i+1, resTypes.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            List componentsList = new ArrayList();
            // For Windows types the saved selection is widened to every attribute id sharing a
            // display name with a selected one, so a metric chosen under one Windows type shows as
            // selected under the other Windows types too.
            List<Long> relatedSelectedCols = isWindows ? expandSelectedAttributeIdsForWindows(selectedCols) : new ArrayList<>();

            while(rs.next()){
                if(isFirst) {
                    Map commonInformation = new HashMap();
                    commonInformation.put("componentType",getFormattedDisplayName(displayName, isWindows));
                    commonInformation.put("componentId",getComponentIdForPerformance(resTypes.get(0), isWindows));
                    commonInformation.put("isPerfData","true");
                    addIntoGroupedData("4",FormatUtil.getString("am.webclient.performance.data.text"),commonInformation,groupedData);
                    isFirst = false;
                }
                String attId = String.valueOf(rs.getLong(1));
                StringBuilder nameBuilder = new StringBuilder(FormatUtil.getString(rs.getString(2)));
                String unit = rs.getString(3);
                // The label is the name, then " in <unit>" when the unit is real, then the
                // component name in parentheses; "CPU" with unit "%" on a Windows type reads "CPU
                // in % (Windows)".
                if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
                    nameBuilder.append(" ").append(FormatUtil.getString("in")).append(" ").append(FormatUtil.getString(unit));
                }
                nameBuilder.append(" (").append(getFormattedDisplayName(displayName, isWindows)).append(")");

                boolean isSelected = isPerformanceColumnSelected(attId,selectedCols,relatedSelectedCols);
                addColumnsDataMapToList(componentsList,nameBuilder.toString(),attId,1000,getComponentIdForPerformance(resTypes.get(0), isWindows),isSelected,attId);
            }
            // Windows lists are merged by display name instead of replaced, so a metric present on
            // several Windows types is offered once.
            storePerformanceAttributeResults(idVsData,resTypes.get(0),componentsList,isWindows);

        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Configuration columns come in three parts: general attributes, host attributes, then each
     * distinct resource type that has at least one managed object, except the two types excluded
     * in the SQL.
     */
    public void renderConfigAttributesData(Map groupedData,List filtersData,Map idVsData,List selectedCols){
        renderGeneralConfigDetails(groupedData,filtersData,idVsData,selectedCols);
        renderServerConfigDetails(groupedData,filtersData,idVsData,selectedCols);
        

        String resourceTypesQuery = "SELECT DISTINCT mrt.RESOURCETYPE,mrt.DISPLAYNAME FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mo.TYPE NOT IN ('HAI','MYSQL-DB-server') ORDER BY 1";
        
        ResultSet rs = null;
        String resourceType=null;
        String displayName=null;
        try {
            rs = AMConnectionPool.executeQueryStmt(resourceTypesQuery);
            while(rs.next()){
                resourceType = rs.getString(1);
                displayName = rs.getString(2);
                // Errors inside one resource type are handled by renderConfigDataForResourceType,
                // so one failing type does not stop this loop.
                renderConfigDataForResourceType(groupedData, resourceType, displayName, filtersData, idVsData, selectedCols);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Adds performance columns for every resource type with managed objects. "file" and
     * "directory" share one call: with ORDER BY 1 the "directory" row comes first and lends its
     * display name, the list ("file", "directory") makes "fileperf" the component id, and the
     * later "file" row is skipped through isFileDirAdded.
     */
    public void renderPerformData(Map groupedData, Map idVsData, List selectedCols){
        String resourceTypesQuery = "SELECT DISTINCT mrt.RESOURCETYPE,mrt.DISPLAYNAME FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mo.TYPE NOT IN ('HAI') ORDER BY 1";

        ResultSet rs = null;
        String resourceType=null;
        String displayName=null;
        List<String> resourceTypes=null;
        boolean isFileDirAdded=false;
        try {
            rs = AMConnectionPool.executeQueryStmt(resourceTypesQuery);
            while(rs.next()){
                resourceType = rs.getString(1);
                if("directory".equals(resourceType) || "file".equals(resourceType)) {
                	if( isFileDirAdded == true) {
                		continue;
                	}
                    resourceTypes=Arrays.asList("file", "directory");
                    isFileDirAdded = true;
                }
                else {
                    resourceTypes= Arrays.asList(resourceType);
                }
                displayName = rs.getString(2);
                // Same substring test against Constants.server_windows as the other Windows
                // checks.
                boolean isWindows = Constants.server_windows.contains(resourceType);
                renderPerformanceResourceType(groupedData, resourceTypes, displayName, idVsData, selectedCols,isWindows);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Null passes through; other values go through FormatUtil.decodeSplCharacters.
     */
    private String decodeParameter(String parameter) {
        return parameter != null ? FormatUtil.decodeSplCharacters(parameter) : null;
    }

    /**
     * Request entry point: isAuthorisedAdvancedReportColumn must pass first, otherwise an empty
     * map is returned. Parameters are then decoded, rewritten in plugin mode, range checked and
     * copied into a new AdvancedReportBuilder; out-of-range values are simply not set, so the
     * builder keeps its defaults.
     */
    public Map generateReport(HttpServletRequest request) throws Exception
    {
        boolean isAdvancedReportColumnAuthorised = isAuthorisedAdvancedReportColumn(request);
        AMLog.debug("ADV report Validation :" + isAdvancedReportColumnAuthorised);
        if (!isAdvancedReportColumnAuthorised) {
            AMLog.debug("Advanced Reports Column Validation Failed");
            return new HashMap();
        }
        // Every parameter name and value is written to the debug log.
        Enumeration<String> params = request.getParameterNames();
        while(params.hasMoreElements()){
            String paramName = params.nextElement();
            AMLog.debug("Parameter Name - "+paramName+", Value - "+request.getParameter(paramName));
        }
        String groupBy = request.getParameter("groupBy");
        String sortBy = request.getParameter("sortBy");
        String valueTypes = request.getParameter("valueTypes");
        String filtersData = request.getParameter("filtersData");
        String selectedColumns = request.getParameter("selectedColumns");
        String headerSequence = request.getParameter("headerSequence");

        // Parsed values may be null, which the range checks below treat as an absent parameter.
        Integer numberOfRowsToShow = AMSecurityUtil.parseInt(request.getParameter("show"),false);

        Integer percentileValue = AMSecurityUtil.parseInt(request.getParameter("percentileValue"),false);

        groupBy = decodeParameter(groupBy);
        sortBy = decodeParameter(sortBy);
        valueTypes = decodeParameter(valueTypes);
        filtersData = decodeParameter(filtersData);
        selectedColumns = decodeParameter(selectedColumns);
        headerSequence = decodeParameter(headerSequence);
        // In plugin mode references to deleted custom fields and repeated Windows performance
        // attributes are removed first; modifiedParams holds only keys those helpers produced,
        // taken from the raw request strings, and these replace the decoded values.
        if (PluginUtil.isPlugin()) {
            Map<String, String> modifiedParams = new HashMap<>();
            handleDynamicUpdateForPlugin(request, modifiedParams);
            handleWindowsAttributeDeduplicationForPlugin(request, modifiedParams);
            groupBy = modifiedParams.getOrDefault("groupBy", groupBy);
            sortBy = modifiedParams.getOrDefault("sortBy", sortBy);
            filtersData = modifiedParams.getOrDefault("filtersData", filtersData);
            selectedColumns = modifiedParams.getOrDefault("selectedColumns", selectedColumns);
            headerSequence = modifiedParams.getOrDefault("headerSequence", headerSequence);
        }
        AdvancedReportBuilder builder = new AdvancedReportBuilder();

        builder.moduleId = request.getParameter("moduleId");
        builder.setSelectedColumnsData(selectedColumns);
        builder.headerSequence = headerSequence;
        if(groupBy != null){
            builder.groupBy = groupBy;
        }
        if(sortBy != null){
            builder.sortBy = sortBy;
        }
        // Row limit is accepted only within 1..5000, the same bounds the validator and the FETCH
        // FIRST clause use.
        if(numberOfRowsToShow != null && numberOfRowsToShow >= 1 && numberOfRowsToShow <= 5000){
            builder.numberOfRowsToShow = numberOfRowsToShow;
        }
        if(valueTypes != null){
            builder.valueTypes = valueTypes;
        }
        // Percentile is accepted only within 1..99; the label and SQL builders fall back to 95
        // otherwise.
        if(percentileValue != null && percentileValue >= 1 && percentileValue <= 99){
            builder.percentileValue = percentileValue;
        }
        if(filtersData != null){
            builder.criteria = filtersData;
        }

        return generateReport(builder);
    }
    public void setIsPreviewReport(boolean isPreviewReport){
        this.isPreviewReport = isPreviewReport;
    }

    /**
     * Orders predefined filter values by display name without regard to case, by lowercasing both;
     * every map must carry a String "displayName" or compare throws.
     */
    class FilterValuesComparator implements Comparator<Map> {

	    @Override
	    public int compare(Map m1, Map m2) {
            String displayName1 = ((String) m1.get("displayName")).toLowerCase();
            String displayName2 = ((String) m2.get("displayName")).toLowerCase();
            return displayName1.compareTo(displayName2);
	    }
    }

	/**
	 * Builds a report for module "7" from stored parameters; keys it does not know are ignored. A
	 * parsing failure is only printed, and the report is still generated from what had been set.
	 * name, description, default and filtersData are copied into the result as given.
	 */
	public Map generateReport(Map<String, String> params) throws Exception {
		AdvancedReportBuilder builder = new AdvancedReportBuilder();
		try {
			builder.moduleId = "7";
			for (String key : params.keySet()) {
				String value = params.get(key);
				switch (key) {
					case "selectedColumns":
						builder.setSelectedColumnsData(value);
						break;
					case "filtersData":
						builder.setCriteria(value);
						break;
					case "groupBy":
						builder.setGroupBy(value);
						break;
					case "sortBy":
						builder.setSortBy(value);
						break;
					case "show":
						builder.setNumberOfRowsToShow(AMSecurityUtil.parseInt(value, false));
						break;
					case "valueTypes":
						builder.setValueTypes(value);
						break;
					case "percentileValue":
						builder.setPercentileValue(AMSecurityUtil.parseInt(value, false));
						break;
					case "headerSequence":
						builder.setHeaderSequence(value);
						break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Map result = generateReport(builder);
		if(params.containsKey("name")){
			result.put("name",params.get("name"));
		}
		if(params.containsKey("description")){
			result.put("description",params.get("description"));
		}
		if (params.containsKey("default")) {
			result.put("default", params.get("default"));
		}
		if (params.containsKey("filtersData")) {
			result.put("filtersData", params.get("filtersData"));
		}
		return result;
	}

	/**
	 * Places a component in the group named by its parentComponentName: index and header key come
	 * from the module's parentComponentSequence maps, otherwise index "1" with header key
	 * "General".
	 */
	private void addColsToSelectBasedOnParentComp(Component componentObject, Map groupedData, Module module) {
		Map componentData = new HashMap();
		componentData.put("componentType", FormatUtil.getString(componentObject.componentTypeTranslationKey));
		componentData.put("componentId", componentObject.componentType);
		String parentComponentName = componentObject.parentComponentName;
		String index = "1";
		String parentComponentKey = "General";
		if(module.parentComponentSequence.containsKey(parentComponentName)){
			index = module.parentComponentSequence.get(parentComponentName).toString();
			parentComponentKey = module.parentComponentSequenceKey.get(parentComponentName).toString();
		}
		addIntoGroupedData(index,FormatUtil.getString(parentComponentKey),
				componentData, groupedData);
	}

	/**
	 * groupedData maps a group index to {"groupHeader", "groups"}. A new index creates the group
	 * with this header; an existing index keeps its first header and only gains the component if
	 * its componentId was not added before. The first component of a new group is recorded without
	 * that check.
	 */
	private void addIntoGroupedData(String key, String groupHeader, Map componentData, Map groupedData) {
		if(groupedData.containsKey(key)){
			if(allComponentIds.contains(componentData.get("componentId").toString())){
				return ;
			}
			((List)((Map)groupedData.get(key)).get("groups")).add(componentData);
			allComponentIds.add(componentData.get("componentId").toString());
		}else{
			Map groupData = new HashMap();
			groupData.put("groupHeader",groupHeader);
			List groups = new ArrayList();
			groups.add(componentData);
			groupData.put("groups",groups);
			groupedData.put(key,groupData);
			allComponentIds.add(componentData.get("componentId").toString());
		}
	}

	/**
	 * Option map for one selectable column: translated displayName, value (the key sent back in
	 * selectedColumns), tableId (component id), parentId (component key), isSelected and columnId.
	 */
	private void addColumnsDataMapToList(List list, String key, String value, Integer id, String parentId, Boolean isSelected, String columnId){
		Map map = new HashMap();
		map.put("displayName",FormatUtil.getString(key));
		map.put("value",value);
		map.put("tableId",id);
		map.put("parentId",parentId);
		map.put("isSelected",isSelected);
		map.put("columnId",columnId);
		list.add(map);
	}

	private Map getFiltersMap(Integer componentId, String componentGroupId, String columnName, String columnDisplayName, InventoryProperties inventoryProperties){
		return getFiltersMap(componentId, componentGroupId, columnName, columnDisplayName, inventoryProperties, null);
	}

	/**
	 * Builds one filter definition. Type is "text" without properties, DOUBLE columns become
	 * "NUMERIC", other column types pass through, and a non-null filterColumnType overrides all of
	 * these. Columns with predefined values also get them sorted by display name, with
	 * filterValuesPopulator "predefinedFilterValues"; otherwise the map is returned without a
	 * filterValues entry.
	 */
	private Map getFiltersMap(Integer componentId, String componentGroupId, String columnName, String columnDisplayName, InventoryProperties inventoryProperties, String filterColumnType){
		Map filter = new HashMap();
		filter.put("componentId",componentId);
		filter.put("componentGroupId",componentGroupId);
		filter.put("columnName",columnName);
		filter.put("columnDisplayName",FormatUtil.getString(columnDisplayName));
		String columnType = inventoryProperties == null ? "text" :
				(inventoryProperties.columnType.equalsIgnoreCase("DOUBLE") ? "NUMERIC" : inventoryProperties.columnType);
		columnType = filterColumnType != null ? filterColumnType : columnType;
		String columnId = inventoryProperties == null ? columnName : inventoryProperties.columnID;
		filter.put("columnId", columnId);
		filter.put("columnType",columnType);
		boolean isDefaultFilter = inventoryProperties == null ? false : inventoryProperties.defaultFilter;
		filter.put("isDefaultFilter",isDefaultFilter);
		List filterValuesList = new ArrayList();
		if(inventoryProperties == null || inventoryProperties.filterValues.isEmpty()){
			return filter;
		}
		for (Object value : inventoryProperties.filterValues.keySet()) {
			Map filterValuesMap = new HashMap();
			filterValuesMap.put("value", value);
			filterValuesMap.put("displayName", FormatUtil.getString(inventoryProperties.filterValues.get(value).toString()));
			filterValuesList.add(filterValuesMap);
		}
		FilterValuesComparator filterValuesComparator = new FilterValuesComparator();
		filterValuesList.sort(filterValuesComparator);
		filter.put("filterValues", filterValuesList);
		filter.put("filterValuesPopulator","predefinedFilterValues");
		return filter;
	}

	/**
	 * Turns a result label such as "PERF_<attid>_AVG", already uppercased, into a header. One
	 * value type adds " - " and a localized name; several add " $-$" and a short name, the marker
	 * initHeader also uses. The percentile shows the requested number, 95 when outside 1..99: with
	 * 90 and two value types the suffix is " $-$90th" plus the localized percentile text.
	 */
	private String getPerfColumnDisplayName(String key, int numberOfValueTypesSelected, Integer percentileValue) {
		String columnName = "";
		try {
			String[] temp = key.split("_");
			if (temp.length > 1 && temp[1] != null) {
				columnName = getPerfColumnName(temp[1]);
			}
			// Labels with fewer than three parts, or a value type count of zero, keep only the
			// attribute name.
			if (temp.length > 2 && temp[2] != null && numberOfValueTypesSelected >= 1) {
				String valueType = temp[2];
				boolean isSingleValueType = numberOfValueTypesSelected == 1;
				switch (valueType) {
					case "AVG":
						columnName += (isSingleValueType ? " - "+FormatUtil.getString("am.reporttab.vmreports.avg") : " $-$Avg");
						break;
					case "MIN":
						columnName += (isSingleValueType ? " - "+FormatUtil.getString("am.webcleint.lama.integration.report.min") : " $-$Min");
						break;
					case "MAX":
						columnName += (isSingleValueType ? " - "+FormatUtil.getString("am.webcleint.lama.integration.report.max") : " $-$Max");
						break;
					case "95THPERCENTILE":
						int pValue = (percentileValue == null || percentileValue <= 0 || percentileValue > 99) ? 95 : percentileValue;
						String ordinalSuffix = getOrdinalSuffix(pValue);
						columnName += (isSingleValueType ? " - " : " $-$") + pValue + ordinalSuffix + " "+FormatUtil.getString("am.webclient.reports.percentile");
						break;
					default:
						break;
				}
			}
		}
		catch (Exception e) {
			// Any failure, such as a non-numeric id, returns whatever name was built so far,
			// possibly empty.
			AMLog.debug("AdvancedReportsUtil::getPerfColumnDisplayName::Exception in retrieving display name for performance key: " + key + "::Exception - " + e.getMessage());
			e.printStackTrace();
		}
		return columnName;
	}

	/**
	 * Header text for a performance attribute id: display name, " in <unit>" when the unit is
	 * real, then the resource type, or "Windows" for any Windows monitor type, in parentheses;
	 * here the unit is appended as stored.
	 */
	private String getPerfColumnName(String columnName) {
		Long attId = Long.parseLong(columnName);
		Map<String, String> attributeDetails = AttributesGlobalCache.getAttributeDetails(attId);
		StringBuilder toReturn = new StringBuilder(FormatUtil.getString(attributeDetails.get("DISPLAYNAME")));
		String unit = attributeDetails.get("UNITS");
		String resourceType = isWindowsMonitorAttribute(attId) ? "Windows" : attributeDetails.get("RESOURCETYPE");
		if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
			toReturn.append(" ").append("in ").append(unit);
		}
		toReturn.append(" (").append(resourceType).append(")");
		return toReturn.toString();
	}

	/**
	 * The availability component reads from a table created for the report period; it is dropped
	 * here by name, and errors are only printed.
	 */
	private void dropAvailabilityTemptable(String tableName){
		try {
			if (tableName != null) {
				AMConnectionPool.executeUpdateStmt("DROP TABLE "+tableName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps an internal label back to a readable one: "#conf@<id>" to the cached attribute display
	 * name, "GENERAL#..." to the configuration cache displayName, "CUSTOMFIELD#<id>" to the custom
	 * field's display name; anything else is returned unchanged. The prefix checks ignore case.
	 */
	private String getColumnDisplayName(String columnName) {
		String displayName = columnName;
		if(columnName.toLowerCase().startsWith("#conf")) {
			columnName = columnName.split("@")[1];
			displayName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName));
		}
		else if(columnName.toUpperCase().startsWith("GENERAL#")) {
			displayName = (String) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(columnName).get("displayName");
		}
		else if(columnName.toUpperCase().startsWith("CUSTOMFIELD#")){
			String fieldId = columnName.split("#")[1];
			displayName = FormatUtil.getString(MyFieldUtil.getMyField(Integer.parseInt(fieldId)).getDisplayName());
		}
		return displayName;
	}

	/**
	 * Runs a report from a filled builder: parse the decoded criteria, build the query with
	 * generateInventoryQuery, optionally reduce it to a count, add ORDER BY and a row limit, build
	 * headers, validate and execute, then convert rows. Paged runs return "rows" and
	 * "headerKeyVsTypeMap"; others return headers, grouping data and, unless count-only, "result".
	 */
	public Map generateReport(AdvancedReportBuilder builder) throws Exception {
		JSONObject filters = null;
		Map reportData = new HashMap();
		DecimalFormat df = new DecimalFormat("#.##");
		// Blank criteria leave filters null, which turns off both filter and period handling in
		// generateInventoryQuery.
		if(builder.criteria != null && !builder.criteria.trim().isEmpty()){
			filters = new JSONObject(FormatUtil.decodeSplCharacters(builder.criteria));
		}
		generateInventoryQuery(filters, builder);
		// Count-only mode replaces everything before "FROM <basetable>" once the query is built,
		// so the inserted select columns are discarded while joins and filters stay.
		builder.inventoryDataQuery = getCountForQueryForPagination(builder.inventoryDataQuery);
		String orderByStr = "";
		// Entries of builder.orderByList are joined with ", "; the trailing separator is cut off
		// when the clause is appended.
		for (String key:builder.orderByList) {
			orderByStr += key +", ";
		}
		// The condition holds only when orderByStr is empty: with no explicit ordering, no
		// grouping and no sortBy, rows are ordered by the first header list entry or else by the
		// base table's first base column, so the row order is defined.
		if(!getOnlyModelData && !orderByStr.isEmpty() == false && groupByCount == 0 && StringUtils.isBlank(builder.sortBy)) {
			if(!builder.headerList.isEmpty()) {
				orderByStr = builder.headerList.get(0) +", ";
			}
			else{
				orderByStr = module.basetable +"."+module.baseColumns.get(0)+", ";
			}
		}
		if(orderByStr.length()>0){
			builder.inventoryDataQuery.append(" ORDER BY ");
			builder.inventoryDataQuery.append(orderByStr.substring(0,orderByStr.length()-2));
		}
		// Without paging, a limit of 1..5000 becomes FETCH FIRST n ROWS ONLY; SQL Server accepts
		// FETCH only after an OFFSET clause, hence "OFFSET 0 ROWS" first.
		if(paginationProps == null){
			if (builder.numberOfRowsToShow != null && builder.numberOfRowsToShow > 0 && builder.numberOfRowsToShow <= 5000) {
				if(DBQueryUtil.isMssql()) {
					builder.inventoryDataQuery.append(" OFFSET 0 ROWS");
				}
				builder.inventoryDataQuery.append(" FETCH FIRST " + builder.numberOfRowsToShow + " ROWS ONLY ");
			}
		}
		// Paging values are queued after the filter values because their markers come last in the
		// SQL.
		builder.inventoryDataQuery = addLimitToInventoryQuery(builder);
		int index = 0;
		int currIndex = 0;
		Map headerKeyVsTypeMap = new HashMap();
		// Headers are built before execution from the builder and the grouping fields, not from
		// the returned rows.
		Map headerMap = initHeader(builder);
		String finalQuery = builder.inventoryDataQuery.toString();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			Map groupDetails = new HashMap();
			// The finished text must pass isValidQuery and
			// QuerySecurityValidator.validateReadOnlyQuery; otherwise the empty map is returned,
			// and the finally block still closes resources and drops any availability table.
			if(!isValidQuery(finalQuery) || !QuerySecurityValidator.validateReadOnlyQuery(finalQuery)){
				AMLog.debug("Advanced Reports : Invalid Query passed : "+finalQuery);
				return reportData;
			}
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			if(isPreviewReport){
				ps.setMaxRows(1000);
			}
			// Binding relies on stmtValues and stmtTypes being in the same order as the markers in
			// the text.
			setPSValues(ps, builder);
			AMLog.debug("Advanced report query :::  "+ps.toString());
			rs = AMConnectionPool.executeQuery(ps);
			Map<String, String> customFieldColumnNames = new HashMap<String, String>();
			while(rs.next()){
				// Count mode reads the single count and pages of 50: 101 records give 101/50+1 = 3
				// pages, 100 records exactly 2.
				if(getOnlyModelData){
					int records = rs.getInt(1);
					reportData.put("records",records);
					reportData.put("total", records%50 == 0 ? records/50 : records/50+1);
					break;
				}
				Map inventoryProperties = new LinkedHashMap();
				String moNameColumn = "RESOURCEID";
				if(module.moNameColumn != null && ! module.moNameColumn.trim().isEmpty()){
					moNameColumn = module.moNameColumn;
				}
				rs.getString(moNameColumn);
				int groupCount = groupByCount;
				// Row spans rely on rows of one group arriving together, which the group ORDER BY
				// provides. The first row with a value records its row index and rowspan 1, and
				// each later row with that value adds 1; for A, A, B, A starts at 0 with rowspan 2
				// and B at 2 with rowspan 1. Null values group under "-".
				if(groupByCount != 0){
					Object firstColumnValue = rs.getObject(groupByDisplayNames.get(0).toString())==null?"-":rs.getObject(groupByDisplayNames.get(0).toString());
					if(groupDetails.containsKey(firstColumnValue)){
						Map dataMap = (Map) groupDetails.get(firstColumnValue);
						Integer rowspan = (Integer) dataMap.get("rowspan");
						rowspan += 1;
						dataMap.put("rowspan",rowspan);
					}
					else{
						Map dataMap = new HashMap();
						dataMap.put("columnAlais", FormatUtil.getString(getColumnDisplayName((groupByDisplayNames.get(0).toString()))));
						dataMap.put("startingIndex",currIndex);
						dataMap.put("rowspan",1);
						dataMap.put("subGroup",new HashMap());
						groupDetails.put(firstColumnValue, dataMap);
					}
					// The second level is kept inside the first level's "subGroup" map, so one
					// second value under two first values counts separately.
					if(groupCount == 2){
						Object secondColumnValue = rs.getObject(groupByDisplayNames.get(1).toString())==null?"-":rs.getObject(groupByDisplayNames.get(1).toString());
						Map mapDetails = (Map) groupDetails.get(firstColumnValue);
						if(((Map)mapDetails.get("subGroup")).containsKey(secondColumnValue)){
							Map dataMap = (Map) ((Map)mapDetails.get("subGroup")).get(secondColumnValue);
							Integer rowspan = (Integer)dataMap.get("rowspan");
							rowspan+=1;
							dataMap.put("rowspan",rowspan);
						}
						else{
							Map dataMap = new HashMap();
							dataMap.put("columnAlais",FormatUtil.getString(getColumnDisplayName((groupByDisplayNames.get(1).toString()))));
							dataMap.put("startingIndex",currIndex);
							dataMap.put("rowspan",1);
							((Map)mapDetails.get("subGroup")).put(secondColumnValue, dataMap);
						}
					}
				}


				ResultSetMetaData rsMetaData = rs.getMetaData();
				int count = rsMetaData.getColumnCount();
				// Decides between single and multi-type performance labels; the split is not
				// trimmed, so "Min, Max" counts 2.
				int numberOfValueTypesSelected = StringUtils.isNotBlank(builder.valueTypes) ? builder.valueTypes.split(",").length:0;
				for(int i=1;i<=count;i++){
					Object columnValue = rs.getObject(i);
					String columnName = rsMetaData.getColumnName(i);
					int columnType = rsMetaData.getColumnType(i);
					// Row maps are keyed by the lowercased column label passed through
					// FormatUtil.getString; internal labels are rekeyed further down.
					String key = FormatUtil.getString(columnName.toLowerCase());
					// When a key is already present, a null value is skipped so the earlier one
					// stays, while a non-null value replaces it without the formatting below.
					if(inventoryProperties.containsKey(key)){
						if(columnValue == null){
							continue;
						}
					}
					else if((columnValue == null || columnValue.toString().trim().isEmpty()) &&
							(!("am.webclient.alarm.search.server.text".equalsIgnoreCase(columnName)) ) &&
							(!("am.webclient.monitorgroupdetails.currenthealth.text".equalsIgnoreCase(columnName))) &&
							(!("am.webclient.monitorgroupdetails.currentavailablity.text".equalsIgnoreCase(columnName))))
					{
						// Blank values show as "-", except in the three status columns named in
						// the condition, which keep their null or empty value.
						columnValue = "-";
					}
					else {
						// Doubles are shown with at most two decimals: 3.14159 becomes "3.14" and
						// 2.0 becomes "2".
						if (columnType == Types.DOUBLE && columnValue != null) {
							try {
								columnValue = df.format((Double) columnValue);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Other values may become a predefined label or a custom function
							// result, looked up by the lowercased label.
							columnValue = getDisplayableColumnValue(rsMetaData.getColumnName(i).toLowerCase(), columnValue);
						}
					}
					// Internal labels become readable keys: "#conf@<id>" keeps only the id in
					// columnName and uses the attribute display name, "GENERAL#" uses the
					// configuration cache name, "PERF" labels go through getPerfColumnDisplayName.
					if(columnName.toLowerCase().startsWith("#conf")) {
						columnName = columnName.split("@")[1];
						key = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName)));
					}
					else if(columnName.toUpperCase().startsWith("GENERAL#")) {
						key = FormatUtil.getString((String) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(columnName).get("displayName"));
					}
					else if(columnName.toUpperCase().startsWith("PERF")) {
						key = getPerfColumnDisplayName(columnName.toUpperCase(), numberOfValueTypesSelected, builder.percentileValue);
					}
					else if(columnName.toUpperCase().startsWith("CUSTOMFIELD#")){
						String fieldId = columnName.split("#")[1];
						// Custom field names are looked up once per field id and reused for later
						// rows; a multi-value string is split on ", ", each part translated and
						// rejoined, matching the ", " separator the aggregating custom field CTEs
						// produce.
						if (customFieldColumnNames.containsKey(fieldId)) {
							columnName = customFieldColumnNames.get(fieldId);
						} else {
							columnName = FormatUtil.getString(MyFieldUtil.getMyField(Integer.parseInt(fieldId)).getDisplayName());
							customFieldColumnNames.put(fieldId, columnName);
						}
						key = columnName;
						if(columnValue != null) {
							columnValue = ((String)columnValue).contains(",") ? Arrays.stream(((String) columnValue).split(", ")).map(FormatUtil::getString).collect(Collectors.joining(", ")) : FormatUtil.getString((String) columnValue);
						}
					}
					// Records the SQL type of each key the first time it is seen; custom field
					// keys are the display name, other columns the raw column name.
					addToHeaderKeyVsTypeMap(headerKeyVsTypeMap, columnName, columnType);
					inventoryProperties.put(key,columnValue);
				}
				// Both count data rows; currIndex is the row position stored as a group's
				// startingIndex.
				index++;
				currIndex++;
				builder.inventoryList.add(inventoryProperties);
			}
			// After all rows are read, each group's rowspan is written onto its first row,
			// first-level groups then their second-level groups.
			for(Object key: groupDetails.keySet()){
				Map dataMap = (Map) groupDetails.get(key);
				Map subGroupMap = (Map) dataMap.get("subGroup");
				addGroupByDataIntoInventoryList(builder.inventoryList, dataMap);
				for(Object subGroup : subGroupMap.keySet()){
					addGroupByDataIntoInventoryList(builder.inventoryList, (Map) subGroupMap.get(subGroup));
				}
			}
		}catch(Exception e){
			// Errors while executing or converting are only logged, so the caller gets whatever
			// rows were converted before the failure.
			AMLog.debug("Exception occured while executing query , Message : "+e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMLog.debug("Temporary table ADV : "+builder.getAvailabilityTable());
			// The availability table is dropped on every path, including validation failure and
			// errors.
			dropAvailabilityTemptable(builder.getAvailabilityTable());
		}
		if(paginationProps != null){
			reportData.put("rows",builder.inventoryList);
			if(headerKeyVsTypeMap != null){
				reportData.put("headerKeyVsTypeMap", headerKeyVsTypeMap);
			}
		}
		else{
			// Non-paged result; deviceNameIndex and moduleId are added only when initHeader found
			// the device name column.
			reportData.put("headers",headers);
			reportData.put("groupByCount",groupByCount);
			reportData.put("groupHeader",headerMap.get("groupHeader"));
			reportData.put("totalColumns",headerMap.get("totalColumns"));
			int deviceNameIndex = (int) headerMap.getOrDefault("deviceNameIndex", -1);
			if(deviceNameIndex != -1){
				reportData.put("deviceNameIndex", deviceNameIndex);
				reportData.put("moduleId", builder.moduleId);
			}
			if(!getOnlyModelData) {
				reportData.put("result", builder.inventoryList);
			}
		}
		return reportData;
	}

    /**
     * Builds builder.inventoryDataQuery from the module's base query. Selected component ids are
     * visited in string order ("1", "1000", "1001", "201", "202", "3"), which fixes where columns
     * and joins land. Group-by and sort clauses are prepared before the loop, period filters
     * loaded before performance and availability parts read them, and WHERE, filters and GROUP BY
     * or ORDER BY added after. Exceptions are printed, leaving the query as far as it got.
     */
    public void generateInventoryQuery(JSONObject filters, AdvancedReportBuilder builder) throws Exception {
        try {
            // The module goes into a field because later helpers and the row loop read it.
            module = dataStore.getModuleData(Integer.parseInt(builder.moduleId));
            builder.inventoryDataQuery = new StringBuffer(module.baseQuery);

            Iterator sortedKeys = builder.selectedColumnData.keys();
            Set<String> keys = new TreeSet<>();
            while (sortedKeys.hasNext()) {
                keys.add(sortedKeys.next().toString());
            }

            // getGroupByWithOrder fills groupByColMap with group-by columns per component id so
            // they are selected even when not chosen as output columns.
            Map groupByColMap = new HashMap<>();
            Map groupByAndOrderBy = this.getGroupByWithOrder(
                    builder.groupBy, groupByColMap
            );
            // The sort clause is built now but appended only at the end, and only without
            // grouping.
            String sortByData = this.getSortBy(builder.sortBy);

            JSONObject filterData = null;
            if (filters != null) {
                if (filters.has("filters")) {
                    filterData = (JSONObject) filters.get("filters");
                }

                // Period settings come from the same criteria object as the filters.
                loadPeriodFilters(filters, builder);
            }

            for (String id : keys) {

                JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
                Integer componentId = Integer.parseInt(id);

                // The synthetic tables have their own builders: 201 configuration attributes, 1000
                // performance attributes, 202 custom fields.
                if (String.valueOf(
                        201
                ).equals(id)) {
                    renderConfigQuery(builder, id, groupByAndOrderBy);
                    continue;
                }

                if (String.valueOf(1000).equals(id)) {
                    renderPerformanceQuery(builder, id, groupByAndOrderBy);
                    continue;
                }

                if (String.valueOf(202).equals(id)) {
                    this.renderCustomFieldsQuery(builder, id, groupByAndOrderBy);
                    continue;
                }

                Component component = module.componentData.get(componentId);
                String tableName = component.sourceTable;
                // Component 1001 reads from a table computed for the requested period; its name
                // replaces "#table" in the join and is stored so generateReport can drop it
                // afterwards.
                if (String.valueOf(1001).equals(id)) {
                    List<long[]> periodRanges = ReportsPeriodUtil.fetchTimeStamps(builder);
                    tableName = AvailabilityCalculator.calculate(periodRanges, null);
                    builder.setAvailabilityTable(tableName);
                }

                List inventoryColumns = this.JSONArrayToList(columns);
                Set colNames = new HashSet<>();
                // A set, so a column chosen both for output and for grouping is selected once.
                colNames.addAll(inventoryColumns);

                if (groupByColMap.containsKey(componentId)) {
                    colNames.addAll((Set) groupByColMap.get(componentId));
                }

                // When fillFinalQuery marks the component as having no column data, it adds
                // neither columns nor a join.
                component.fillFinalQuery(colNames, filterData, builder.filtersMap, builder);
                if (component.emptyColData) {
                    continue;
                }

                addSelectColumnsToQuery(colNames, component, builder.inventoryDataQuery);

                String referredName = component.referredName;
                String referenceName = component.referenceName;

                // The '#'-separated referenceName and referredName entries are paired by position,
                // so referenceName needs at least as many entries. Each pair becomes
                // "<sourceTable>.<reference><condition or =><referred>", with the base table
                // prefixed when referredName has no dot, joined by AND: "A#B" with "X#Y" gives
                // "src.A=<base>.X AND src.B=<base>.Y".
                if (!referredName.trim().equals("") && !referenceName.trim().equals("")) {

                    String[] referredNames = referredName.split("#");
                    String[] referenceNames = referenceName.split("#");

                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append(component.join);
                    builder.inventoryDataQuery.append(" ");
                    // "#table" in the component's query text becomes tableName, which differs from
                    // sourceTable only for the availability component.
                    builder.inventoryDataQuery.append(component.finalQuery.toString().replace("#table", tableName));
                    builder.inventoryDataQuery.append(" ON ");

                    for (int i = 0; i < referredNames.length; i++) {

                        String tempReferredName = referredNames[i];
                        String tempReferenceName = referenceNames[i];

                        builder.inventoryDataQuery.append(component.sourceTable); //Here, sourceTable might be 'component.sourceTable' or any aliases assigned to 'component.sourceTable'.
                        builder.inventoryDataQuery.append(".");
                        builder.inventoryDataQuery.append(tempReferenceName);

                        // append condition ( = )
                        if (component.condition != null && !component.condition.trim().isEmpty()) {
                            builder.inventoryDataQuery.append(component.condition);
                        } else {
                            builder.inventoryDataQuery.append("=");
                        }

                        // append the basetable in case of referredName is not having any table reference.
                        if (!referredName.contains(".")) {
                            builder.inventoryDataQuery.append(module.basetable);
                            builder.inventoryDataQuery.append(".");
                        }

                        builder.inventoryDataQuery.append(tempReferredName);

                        if (i < referredNames.length - 1) {
                            builder.inventoryDataQuery.append(" AND ");
                        }
                    }
                }
            }

            // A default condition exists when defaultConditionSQL is set or both column and value
            // are set; the SQL form wins and is wrapped in parentheses, the column form compares
            // with a quoted literal.
            if (((module.defaultConditionColumn != null && !module.defaultConditionColumn.isEmpty()) && (module.defaultConditionValue != null && !module.defaultConditionValue.isEmpty())) || (module.defaultConditionSQL != null && !module.defaultConditionSQL.isEmpty())) {

                builder.inventoryDataQuery.append(" WHERE ");
                if (module.defaultConditionSQL != null && !module.defaultConditionSQL.trim().equals("")) {
                    builder.inventoryDataQuery.append(" ( ");
                    builder.inventoryDataQuery.append(module.defaultConditionSQL);
                    builder.inventoryDataQuery.append(" ) ");
                } else {
                    builder.inventoryDataQuery.append(module.defaultConditionColumn);
                    builder.inventoryDataQuery.append(" = '");
                    builder.inventoryDataQuery.append(module.defaultConditionValue);
                    builder.inventoryDataQuery.append("' ");
                }
                defaultCond = true;
            }

            // Fragments must be registered in builder.filtersMap before addFilters writes them,
            // since it reads them by filter id.
            addIntoFiltersMap(filterData, builder);
            addFilters(filters, builder);
            // GROUP BY and ORDER BY are left out in count-only mode, where the select list is only
            // a count.
            if (!getOnlyModelData) {

                if (!groupByAndOrderBy.isEmpty()) {

                    // Base columns join the same set that the select and join builders already
                    // filled, so GROUP BY lists them together.
                    for (Object baseColumn : module.baseColumns) {
                        allColumnsFormattedNames.add(module.basetable + "." + baseColumn);
                    }

                    AMLog.debug(allColumnsFormattedNames);
                    builder.inventoryDataQuery.append(" GROUP BY ");
                    for (String formattedColumnName : allColumnsFormattedNames) {

                        builder.inventoryDataQuery.append(formattedColumnName);
                        builder.inventoryDataQuery.append(" ,");
                    }

                    // Swaps the trailing comma for a space before the group ORDER BY clause is
                    // appended.
                    builder.inventoryDataQuery.replace(builder.inventoryDataQuery.length() - 1, builder.inventoryDataQuery.length(), " ");
                    builder.inventoryDataQuery.append(groupByAndOrderBy.get("ORDERBY"));

                } else if (StringUtils.isNotBlank(sortByData)) {
                    // Without grouping, the explicit sort clause is used if there is one.
                    builder.inventoryDataQuery.append(sortByData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds selected configuration attributes as pivot subqueries grouped by data table: each
     * selects, per RESOURCEID, the MAX of CONFVALUE for every column's attribute ids among rows
     * with LATEST = 1 and is joined with LEFT JOIN, so resources without values stay in the
     * report. Column aliases are the quoted "#conf@<id>" or GENERAL key.
     */
    private void renderConfigQuery(AdvancedReportBuilder builder, String id, Map groupByAndOrderBy) {
        try {

            StringBuilder columnsToSelect = new StringBuilder(", ");
            JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
            List colNames = new ArrayList<>();
            colNames.addAll(this.JSONArrayToList(columns));
            Map<String, List<ConfigAttributeDetails>> configAttributeDetails = getConfigAttributeColumnDetails(colNames);
            AMLog.debug(configAttributeDetails);
            APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();
            String columnName = " CONFVALUE ";

            if (DBQueryUtil.isMssql()) {
                // On SQL Server CONFVALUE is read through CAST to VARCHAR(MAX) before MAX is
                // applied.
                columnName = " CAST(CONFVALUE as VARCHAR(MAX)) ";
            }

            if (colNames.size() > 0) {

                int tableCount = 0;
                for (String tableName : configAttributeDetails.keySet()) { // one derived table per configuration data table: CONFTABLE0, CONFTABLE1, ...

                    StringBuilder attids = new StringBuilder();
                    StringBuilder queryBuilder = new StringBuilder("(select RESOURCEID, ");
                    List<ConfigAttributeDetails> attributeDetailsList = configAttributeDetails.get(tableName);
                    String tempTableName = "CONFTABLE" + tableCount;

                    int columnCount = 0;
                    for (ConfigAttributeDetails attributeDetail : attributeDetailsList) {

                        String attributeIds = attributeDetail.getAttributeids();
                        String colName = attributeDetail.getColumn();

                        // A later column of the same table first closes the previous quoted alias
                        // with "\", "; the first column of a later table adds only ", " because
                        // the previous table's aliases were closed after its loop.
                        if (columnCount > 0) {

                            queryBuilder.append("\", ");
                            attids.append(",");
                            columnsToSelect.append("\", ");
                        } else if (tableCount > 0) {
                            columnsToSelect.append(", ");
                        }

                        attids.append(attributeIds);
                        // Each column is MAX(CASE WHEN ATTRIBUTEID IN (...) THEN value ELSE NULL
                        // END), turning one row per attribute into one column per attribute for
                        // each resource.
                        queryBuilder.append("MAX(CASE WHEN ATTRIBUTEID IN (").append(attributeIds);
                        queryBuilder.append(") THEN ").append(columnName).append(" ELSE NULL END )as \"").append(colName);
                        // For one table with attributes 12 and 13 the list becomes ",
                        // CONFTABLE0."#conf@12", CONFTABLE0."#conf@13" " once the closing quote is
                        // added.
                        columnsToSelect.append(tempTableName).append(".\"").append(colName);

                        // Under grouping each pivot column must be listed in GROUP BY, so its
                        // quoted reference is recorded.
                        if (!groupByAndOrderBy.isEmpty()) {
                            allColumnsFormattedNames.add(" " + tempTableName + ".\"" + colName + "\"");
                        }
                        columnCount++;
                    }

                    columnsToSelect.append("\" ");
                    queryBuilder.append("\" ");
                    queryBuilder.append(" from " + tableName + " WHERE ATTRIBUTEID IN (").append(attids).append(") AND LATEST = 1 ");
                    queryBuilder.append(" GROUP BY RESOURCEID )  as  " + tempTableName + " ");
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append("LEFT JOIN");
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append(queryBuilder.toString());
                    builder.inventoryDataQuery.append(" ON ");
                    builder.inventoryDataQuery.append(tempTableName);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESOURCEID");
                    builder.inventoryDataQuery.append("=");
                    builder.inventoryDataQuery.append(module.basetable);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESOURCEID ");

                    // Columns go in before "FROM <basetable>" and the stored position advances by
                    // their length so the next insertion follows them.
                    if (indexOfFromMObj == -1) {
                        indexOfFromMObj = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);
                    }
                    builder.inventoryDataQuery.insert(indexOfFromMObj, columnsToSelect);
                    indexOfFromMObj += columnsToSelect.length();

                    tableCount++;
                    AMLog.info("Advanced Reports Query : config : " + queryBuilder.toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups selected configuration columns by the table holding their values. "GENERAL..." keys
     * read AM_CONFIGURATION_INFO and map to the comma-joined attIDS list from the cache; a numeric
     * key becomes "#conf@<id>" with its table from AttributesGlobalCache.getDataTable. A column
     * that fails to resolve is printed and skipped. HashMap order decides which table gets which
     * CONFTABLE number.
     */
    private static Map<String, List<ConfigAttributeDetails>> getConfigAttributeColumnDetails(List columns) {

        Map<String, List<ConfigAttributeDetails>> toReturn = new HashMap<>();
        ResultSet rs = null;
        APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();

        for (int i = 0; i < columns.size(); i++) {
            String column = (String) columns.get(i);
            try {

                String tableName = "AM_CONFIGURATION_INFO";
                String attributeids = column;
                String substitutedColumnName = column;

                if (column.startsWith("GENERAL")) {
                    attributeids = StringUtils.join((ArrayList) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(column).get("attIDS"), ',');
                } else {
                    substitutedColumnName = "#conf@" + column;
                    tableName = AttributesGlobalCache.getDataTable(Long.parseLong(column));
                }

                List<ConfigAttributeDetails> attributeDetailsList = new ArrayList<>();

                if (toReturn.containsKey(tableName)) {
                    attributeDetailsList = toReturn.get(tableName);
                } else {
                    toReturn.put(tableName, attributeDetailsList);
                }

                ConfigAttributeDetails attributeDetails = new ConfigAttributeDetails();
                attributeDetails.setAttributeids(attributeids);
                attributeDetails.setColumn(substitutedColumnName);
                attributeDetailsList.add(attributeDetails);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }

        return toReturn;

    }

    /**
     * Adds performance columns: for each selected attribute id, a derived table " table<n>"
     * aggregates archived rows in the report period per RESID and is LEFT JOINed on the base
     * table's RESOURCEID, exposing quoted aliases perf_<id>_min, _max, _avg and _95thpercentile
     * for the chosen value types. builder.valueTypes is tested by substring and must be set when
     * attributes are present.
     */
    private void renderPerformanceQuery(AdvancedReportBuilder builder, String id, Map groupByAndOrderBy) {
        try {
            StringBuilder columnsToSelect = new StringBuilder(", ");
            JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
            List<long[]> periodRanges = ReportsPeriodUtil.fetchTimeStamps(builder);
            List colNames = new ArrayList<>();
            colNames.addAll(this.JSONArrayToList(columns));
            // The period becomes one condition on ARCHIVEDTIME that every per-attribute WHERE
            // clause appends after its ATTRIBUTEID test.
            String periodCondition = ReportsPeriodUtil.framePeriodCondition(periodRanges, "ARCHIVEDTIME");

            // Fetch Windows data map once before the loop
            Map<String, List<Long>> displayNameToAttributeIdsMap = null;
            
            // Check if any selected attribute is a Windows monitor attribute
            boolean hasWindowsAttributes = false;
            // The Windows lookups below run only when some selected id belongs to a Windows
            // monitor type; non-numeric ids are passed over here.
            if (!colNames.isEmpty()) {
                for (Object colName : colNames) {
                    try {
                        long attID = Long.parseLong((String) colName);
                        if (isWindowsMonitorAttribute(attID)) {
                            hasWindowsAttributes = true;
                            break;
                        }
                    } catch (Exception e) {
                        // Continue checking other attributes
                    }
                }
            }
            
            if (hasWindowsAttributes) {
                // Only fetch Windows data if we have Windows attributes
                List<String> windowsTypesAvailable = new ArrayList<>();
                String[] windowsTypes = Constants.server_windows.split(",");
            
                // Get available Windows types in the database
                String sql = "SELECT DISTINCT type FROM am_managedobject WHERE type " + DBQueryUtil.getInPreparedStmt(windowsTypes.length);
                PreparedStatement psWindows = null;
                ResultSet rsWindows = null;
                try {
                    psWindows = AMConnectionPool.getPreparedStatement(sql);
                    for (int k = 0; k < windowsTypes.length; k++) {
                        psWindows.setString(k + 1, windowsTypes[k].trim());
                    }
                    rsWindows = AMConnectionPool.executeQuery(psWindows);
                    while (rsWindows.next()) {
                        windowsTypesAvailable.add(rsWindows.getString("type"));
                    }
                } catch (SQLException e) {
                    AMLog.debug("Error fetching Windows types", e);
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rsWindows, psWindows);
                }

                // Only Windows types that have rows in AM_ManagedObject feed the map, which links
                // each display name to the attribute ids sharing it, so one selected metric reads
                // data from all of them.
                if (!windowsTypesAvailable.isEmpty()) {
                    String availableTypesStr = String.join(",", windowsTypesAvailable);
                    displayNameToAttributeIdsMap = AttributesGlobalCache.getDisplayNameToAttributeIdsMap(availableTypesStr);
                }
            }
            
        if (!colNames.isEmpty()) {
            int tableIndex = 0;
            
            for (Object colName : colNames) {
                try {
                    long attID = Long.parseLong((String) colName);
                    String attributeDisplayName = AttributesGlobalCache.getAttributeDisplayName(attID);
                    boolean isWindowsMonitor = isWindowsMonitorAttribute(attID);
                    
                    String tempTableName = " table" + tableIndex;
                    String tempColumnName = "perf_" + attID;
                    String minColumn = "\"" + (tempColumnName + "_min") + "\"";
                    String maxColumn = "\"" + (tempColumnName + "_max") + "\"";
                    String avgColumn = "\"" + (tempColumnName + "_avg") + "\"";
                    // The percentile alias keeps "95thpercentile" whatever percentile is
                    // requested; only header labels show the actual number.
                    String percentileColumn = "\"" + (tempColumnName + "_95thpercentile") + "\"";
                    
                    if (builder.valueTypes.contains("Min")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(minColumn);
                    }
                    
                    if (builder.valueTypes.contains("Max")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(maxColumn);
                    }
                    
                    if (builder.valueTypes.contains("Avg")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(avgColumn);
                    }
                    
                    if (builder.valueTypes.contains("95thPercentile")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(percentileColumn);
                    }
                    
                    StringBuffer temp;
                    
                    // Windows metrics aggregate over every attribute with the same display name;
                    // other metrics use their own archive table and expression.
                    if (isWindowsMonitor) {
                        temp = buildWindowsMonitorQuery(attID, attributeDisplayName,  displayNameToAttributeIdsMap, periodCondition,  
                                                       minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, builder.valueTypes, builder.percentileValue);
                    } else {
                        String archivedDataTable = AttributesGlobalCache.getArchievedTableName(attID);               
                        String expression = AttributesGlobalCache.getExpression(attID);
                        String whereClause = "ATTRIBUTEID = " + attID + periodCondition;
                        temp = buildPerformanceAggregateQuery(archivedDataTable, whereClause, expression, minColumn, maxColumn,
                                                            avgColumn, percentileColumn, tempTableName, builder.valueTypes, 
                                                            builder.percentileValue, "inner_" + attID);
                    }
                    
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append("LEFT JOIN");
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append(temp.toString());
                    builder.inventoryDataQuery.append(" ON ");
                    builder.inventoryDataQuery.append(tempTableName);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESID");
                    builder.inventoryDataQuery.append("=");
                    builder.inventoryDataQuery.append(module.basetable);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESOURCEID ");
                    
                    // Under grouping every aggregate alias must be listed in GROUP BY.
                    if (!groupByAndOrderBy.isEmpty()) {
                        if (builder.valueTypes.contains("Min")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + minColumn);
                        }
                        if (builder.valueTypes.contains("Max")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + maxColumn);
                        }
                        if (builder.valueTypes.contains("Avg")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + avgColumn);
                        }
                        if (builder.valueTypes.contains("95thPercentile")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + percentileColumn);
                        }
                    }
                    
                    tableIndex++;
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (indexOfFromMObj == -1) {
                indexOfFromMObj = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);
            }
            
            // Each reference was appended as "," plus " tableN.alias" after the initial ", ", so
            // dropping the first character inserts, for attribute 5 with Min and Max, " ,
            // table0."perf_5_min", table0."perf_5_max""; the position then advances by that
            // shorter length.
            builder.inventoryDataQuery.insert(indexOfFromMObj, columnsToSelect.substring(1));
            indexOfFromMObj = indexOfFromMObj + columnsToSelect.length() - 1;
            AMLog.debug("### Advanced reports Query : " + builder.inventoryDataQuery.toString());
        }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a configuration key: "GENERAL#..." keeps its key and takes the cache display name;
     * a numeric id becomes "#conf@<id>" with the attribute's display name. On failure the display
     * name stays empty and columnKey keeps what was set.
     */
    private Map<String, String> getConfigColumnDetails(String key) {

        Map<String, String> toReturn = new HashMap<>();
        String displayName = "";
        String columnKey = key;
        try {
            if (key.startsWith("GENERAL#")) {
                displayName = (String) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(key).get("displayName");
            } else {
                displayName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(key));
                columnKey = "#conf@" + key;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        toReturn.put("columnKey", columnKey);
        toReturn.put("displayName", displayName);
        return toReturn;
    }

    /**
     * Parses the group-by JSON array of {id, columnName, orderBy}: sets groupByCount, records
     * labels and column names, adds each column to idVsColumns for its component and to
     * allColumnsFormattedNames, and returns {"ORDERBY": clause}, or an empty map without grouping.
     * Configuration columns use the quoted "#conf@<id>" alias, custom fields the FIELDNAME of
     * their join alias, other columns the component's expression.
     */
    private Map getGroupByWithOrder(String groupBy, Map idVsColumns) throws Exception {

        Map groupByAndOrderByData = new HashMap<>();
        if (groupBy != null && !groupBy.trim().isEmpty()) {

            JSONArray groupByArray = new JSONArray(FormatUtil.decodeSplCharacters(groupBy));
            StringBuffer orderByStringToAppend = new StringBuffer(" ORDER BY ");
            groupByCount = groupByArray.length();

            for (int i = 0; i < groupByCount; i++) {

                JSONObject dataMap = groupByArray.getJSONObject(i);
                Integer componentId = Integer.parseInt(dataMap.get("id").toString());
                String columnName = dataMap.get("columnName").toString();
                Map<String, String> configDetails = null;

                if (201 == componentId.intValue()) {
                    configDetails = this.getConfigColumnDetails(columnName);
                    columnName = configDetails.get("columnKey");
                }

                // Only the last group-by column per component survives in this map.
                groupByIdVsColName.put(componentId, columnName);

                if (idVsColumns.containsKey(componentId)) {
                    ((Set) idVsColumns.get(componentId)).add(columnName);
                } else {
                    Set columnNames = new LinkedHashSet<>();
                    columnNames.add(columnName);
                    idVsColumns.put(componentId, columnNames);
                }

                String orderBy = dataMap.get("orderBy").toString();

                StringBuffer formattedColumnName = null;
                if (201 == componentId.intValue()) {

                    groupByDisplayNames.add(configDetails.get("columnKey"));
                    formattedColumnName = this.constructFormattedColumnNames_config(columnName);

                } else if (202 == componentId.intValue()) {

                    int typeName = MyFieldUtil.getFieldType(Integer.parseInt(columnName));
                    if (typeName != -1) {
                        String groupByColName = "CUSTOMFIELD" + "#" + columnName;
                        groupByDisplayNames.add(groupByColName);
                        // Custom fields group on "<TYPE>_<id>.FIELDNAME", the column their LEFT
                        // JOIN exposes, and are labelled "CUSTOMFIELD#<id>" so
                        // getColumnDisplayName can name them.
                        columnName = getFieldTypeName(typeName) + "_" + columnName + ".FIELDNAME";
                        formattedColumnName = new StringBuffer().append(columnName);
                    }

                } else {

                    Component component = module.componentData.get(componentId);
                    groupByDisplayNames.add(component.inventoryData.get(columnName).displayName);
                    formattedColumnName = this.constructFormattedColumnNames(component, columnName);
                }

                allColumnsFormattedNames.add(formattedColumnName.toString());
                orderByStringToAppend.append(" ");
                orderByStringToAppend.append(formattedColumnName);
                orderByStringToAppend.append(" ");

                // Only "asc" and "desc", trimmed and in any case, add a direction; anything else
                // leaves the database default.
                if (orderBy.trim().equalsIgnoreCase("asc")) {
                    orderByStringToAppend.append("asc");
                } else if (orderBy.trim().equalsIgnoreCase("desc")) {
                    orderByStringToAppend.append("desc");
                }

                orderByStringToAppend.append(" ,");
            }

            // For [{"id":"1","columnName":"TYPE","orderBy":"desc"}] with source table S the clause
            // becomes " ORDER BY   S.TYPE desc  ", the trailing comma replaced by a space.
            orderByStringToAppend.replace(orderByStringToAppend.length() - 1, orderByStringToAppend.length(), " ");
            groupByAndOrderByData.put("ORDERBY", orderByStringToAppend);
        }

        return groupByAndOrderByData;
    }

    /**
     * Parses sortBy [{id, columnName, orderBy}] into " ORDER BY a desc, b asc ". Entries with a
     * blank column or one that cannot be resolved are skipped with a log line; no usable entry, or
     * unparsable JSON, yields "". An unknown direction adds nothing after the column.
     */
    private String getSortBy(String sortBy) {
        if(org.apache.commons.lang3.StringUtils.isNotBlank(sortBy)) {
            try {
                JSONArray sortByArray = new JSONArray(FormatUtil.decodeSplCharacters(sortBy));
                List<String> clauses = new ArrayList<>();
                for (int i = 0; i < sortByArray.length(); i++) {
                    JSONObject dataMap = sortByArray.getJSONObject(i);
                    int componentId = Integer.parseInt(String.valueOf(dataMap.opt("id")));
                    String columnName = dataMap.optString("columnName", "");
                    String orderBy = dataMap.optString("orderBy", "");

                    if (org.apache.commons.lang3.StringUtils.isBlank(columnName)) {
                        AMLog.info("AdvancedReportsUtil::getSortBy::Skipping sort by with missing column name for Component ID: " + componentId);
                        continue;
                    }

                    StringBuffer formattedColumnName = null;
                    if (201 == componentId) {
                        Map<String, String> configDetails = getConfigColumnDetails(columnName);
                        columnName = configDetails.get("columnKey");
                        formattedColumnName = constructFormattedColumnNames_config(columnName);
                    }else if(202 == componentId){
                        int typeName=MyFieldUtil.getFieldType(Integer.parseInt(columnName));
                        if(typeName!=-1) {
                            columnName=getFieldTypeName(typeName)+"_"+columnName+".FIELDNAME";
                            formattedColumnName=new StringBuffer().append(columnName);
                        }
                    } else if (module != null && module.componentData.containsKey(componentId)) {
                        // Module columns resolve only when module is set and has the component, so
                        // an unknown id is dropped instead of throwing.
                        Component component = module.componentData.get(componentId);
                        formattedColumnName = constructFormattedColumnNames(component, columnName);
                    }
                    if (formattedColumnName == null) {
                        AMLog.info("AdvancedReportsUtil::getSortBy::Unable to resolve column for sorting - Component ID: " + componentId + ", Column Name: " + columnName);
                        continue;
                    }
                    // Order text is "desc", "asc" or empty, so the clause piece is always the
                    // column plus one of these.
                    String order = orderBy.trim().equalsIgnoreCase("desc") ? "desc" : orderBy.trim().equalsIgnoreCase("asc") ? "asc" : "";
                    clauses.add(formattedColumnName + " " + order);
                }
                if (clauses.isEmpty()) {
                    return "";
                }
               return  " ORDER BY " + String.join(", ", clauses) + " ";
            } catch (Exception e) {
                AMLog.debug("AdvancedReportsUtil::getSortBy::Exception while parsing sortBy JSON::Exception - " + e.getMessage());
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Construct the select columns part of the query
     * @param selectedColumns -  select columns
     * @param component - component object
     */
    private void addSelectColumnsToQuery(Collection selectedColumns, Component component, StringBuffer inventoryDataQuery) {
        // Appends each selected component column as " , <expr> as "<displayName>" " and inserts
        // the whole list before FROM at indexOfFromMObj; column NAME of source S shown as "Name"
        // adds " , S.NAME as "Name" ". Columns with predefined values or custom functions are
        // registered in customFunctions, and each expression is added to the GROUP BY set. A
        // column missing from the inventory throws in the loop, is logged and skipped.
        if (selectedColumns == null || selectedColumns.isEmpty()) {
            return;
        }
        StringBuffer columnsToAdd = new StringBuffer("");
        if (indexOfFromMObj == -1) {
            indexOfFromMObj = inventoryDataQuery.indexOf("FROM " + module.basetable);
        }
        for (Object columnName : selectedColumns) {
            try {
                InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
                if (!inventoryProperties.filterValues.isEmpty()) {
                    customFunctions.put(inventoryProperties.displayName, inventoryProperties);
                }
                else if (inventoryProperties.isCustomFunction) {
                    customFunctions.put(inventoryProperties.displayName, inventoryProperties);
                }
                displayNamesForResultSet.add(inventoryProperties.displayName);
                StringBuffer formattedColumnname = this.constructFormattedColumnNames(component, columnName.toString());
                allColumnsFormattedNames.add(formattedColumnname.toString());

                columnsToAdd.append(" ,");
                columnsToAdd.append(formattedColumnname);
                columnsToAdd.append(" as ");
                columnsToAdd.append("\"");
                columnsToAdd.append(inventoryProperties.displayName);
                columnsToAdd.append("\" ");
            } catch (Exception e) {
                AMLog.debug("Column Name not found in the inventory Properties Object of the component table name : " + component.sourceTable + e);
            }
        }
        inventoryDataQuery.insert(indexOfFromMObj, columnsToAdd);
        indexOfFromMObj += columnsToAdd.length();
    }

    /**
     * Adds the filters into the builder's filtersMap and collects the statement values and types
     * @param filters - filter Components selected in the report
     * @throws JSONException
     */
    private void addIntoFiltersMap(JSONObject filters, AdvancedReportBuilder builder) throws JSONException {
        // Turns the "filters" object ({componentId: [filter, ...]}) into SQL fragments stored in
        // builder.filtersMap under each filterId, plus "values" and "types" maps kept in that same
        // map. The values are then queued for binding by ids "1", "2", ... up to the number of
        // values, so filter ids are expected to run from 1 without gaps. Nothing happens when
        // filters is null.
        if (filters != null) {
            Iterator componentIds = filters.keys();
            while (componentIds.hasNext()) {
                String componentId = componentIds.next().toString();
                JSONArray filterArray = (JSONArray) filters.get(componentId);
                int length = filterArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject filterObject = (JSONObject) filterArray.get(i);
                    String filterId = filterObject.get("filterId").toString();
                    String value = filterObject.get("value").toString();
                    String columnName = filterObject.get("columnName").toString();
                    String filterQuery = "";
                    String columnType = "";
                    // Configuration and custom field filters always bind as text; component
                    // filters use the column's declared type, which setPSValues maps to double,
                    // long or string.
                    if (String.valueOf(201).equals(componentId)) {
                        filterQuery = getFilterQuery_config(filterObject).toString();
                        columnType = "text";
                    }else if(String.valueOf(202).equals(componentId)){
                        columnType="text";
                        filterQuery=buildFilterQueryForCustomField(filterObject);
                    } else {
                        Component componentData = module.componentData.get(Integer.parseInt(componentId));
                        InventoryProperties inventoryProperties = componentData.inventoryData.get(columnName);
                        filterQuery = getFilterQuery(componentData, filterObject).toString();
                        columnType = inventoryProperties.columnType;
                    }
                    builder.filtersMap.put(filterId, filterQuery);
                    // Any operator containing "contains", "notcontains" included, wraps the value
                    // as %value%.
                    if(filterObject.get("operator").toString().contains("contains")) {
                        value = addModifiedColumnNameIntoFiltersForLike(value);
                    }
                    if (builder.filtersMap.containsKey("values")) {
                        ((Map)builder.filtersMap.get("values")).put(filterId,value);
                        ((Map)builder.filtersMap.get("types")).put(filterId,columnType);
                    } else {
                        Map valuesMap = new HashMap();
                        valuesMap.put(filterId,value);
                        builder.filtersMap.put("values",valuesMap);
                        Map typeMap = new HashMap();
                        typeMap.put(filterId,columnType);
                        builder.filtersMap.put("types",typeMap);
                    }
                }
            }
            Map values =(Map)builder.filtersMap.get("values");
            if(values != null && values.size() != 0) {
                for(int i=1; i<=values.size(); i++) {
                    Object valueObj = values.get(String.valueOf(i));
                    Object typeObj = ((Map)builder.filtersMap.get("types")).get(String.valueOf(i));
                    // A JSON array value expands to one queued value per element, all with the
                    // filter's type, matching the one-marker-per-value conditions the fragment
                    // builders wrote; ["a","b"] queues two text values.
                    if (valueObj instanceof String && ((String) valueObj).startsWith("[") && ((String) valueObj).endsWith("]")) {
                        JSONArray arr = new JSONArray((String) valueObj);
                        for (int j = 0; j < arr.length(); j++) {
                            builder.stmtValues.add(arr.get(j));
                            builder.stmtTypes.add(typeObj);
                        }
                    } else {
                        builder.stmtValues.add(valueObj);
                        builder.stmtTypes.add(typeObj);
                    }
                }
            }
        }
    }

    /**
     * Adds filters to query
     * @param filters- applied filters
     * @throws Exception
     */
    private void addFilters(JSONObject filters,AdvancedReportBuilder builder) throws Exception {
        // Writes the registered fragments into the query, opening with WHERE or, after a default
        // condition, AND. With "filtersPattern" the pattern is cut at each AND or OR, and piece i,
        // which may hold only id i plus spaces and parentheses, gets the id replaced by that
        // fragment; without a pattern only filter "1" is used. "(1 AND 2) OR 3" gives, spacing
        // aside, " WHERE (<f1> AND <f2>) OR <f3>".
        if (filters != null && builder.filtersMap !=null) {
            StringBuffer filtersStringToAppend;
            if (!defaultCond) {
                filtersStringToAppend = new StringBuffer(" WHERE ");
            } else {
                filtersStringToAppend = new StringBuffer(" AND ");
            }
            if (filters.has("filters")) {
                // filterCount decides how many pattern pieces are read; the loop body runs once
                // even without a pattern.
                int criteriaCount = Integer.parseInt(filters.get("filterCount").toString());
                String filtersPattern = null;
                Matcher matchedData = null;
                boolean isMutlipleFilters = filters.has("filtersPattern");
                if (isMutlipleFilters) {
                    filtersPattern = filters.get("filtersPattern").toString();
                    String regex = "(AND|OR)";
                    Pattern patternToMatch = Pattern.compile(regex);
                    matchedData = patternToMatch.matcher(filtersPattern);
                }
                int i = 1;
                int oldEndPosition = 0;
                do {
                    String filterId = null;
                    String key = i + "";
                    // filtersMap must hold a fragment for every id up to filterCount, otherwise
                    // this throws.
                    String sdata = builder.filtersMap.get(key).toString();
                    if (filtersPattern != null) {
                        if (matchedData.find()) {
                            filterId = requireFilterPatternSegment(filtersPattern.substring(oldEndPosition, matchedData.start()), key);
                            oldEndPosition = matchedData.end();
                            filtersStringToAppend.append(" ");
                            filtersStringToAppend.append(filterId.replace(key, sdata));
                            filtersStringToAppend.append(filtersPattern, matchedData.start(), matchedData.end());
                            filtersStringToAppend.append(" ");
                        } else {
                            filterId = requireFilterPatternSegment(filtersPattern.substring(oldEndPosition), key);
                            filtersStringToAppend.append(filterId.replace(key, sdata));
                        }
                    } else {
                        filtersStringToAppend.append(sdata);
                    }
                    filtersStringToAppend.append(" ");
                    i++;
                    criteriaCount--;
                } while (isMutlipleFilters && criteriaCount > 0);
                builder.inventoryDataQuery.append(filtersStringToAppend);
                return;
            }
        }
    }

    /**
     * Builds the column reference used in the query for the given component column
     * @param component - component Object
     * @param columnName- column NAme Of the Table
     * @return StringBuffer of Column Format
     */
    protected StringBuffer constructFormattedColumnNames(Component component, String columnName) {
        // Returns " <sourceTable>.<column>", or " <column>" when the name already has a dot.
        // Function columns are referred to by their quoted display name, the alias the select list
        // gave them, as in " S."Uptime"". Errors such as a column missing from inventoryData are
        // printed and the partial buffer returned.
        StringBuffer buffer = new StringBuffer("");
        try {
            InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
            buffer.append(" ");
            if(!columnName.contains(".")) {
                buffer.append(component.sourceTable);
                buffer.append(".");
            }
            if (inventoryProperties.isFunction) {
                buffer.append("\"");
                buffer.append(inventoryProperties.displayName);
                buffer.append("\"");
            }
            else {
                buffer.append(columnName);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Returns the filter query for a configuration column
     * @param filter - filter
     * @return StringBuffer filter Query
     * @throws JSONException
     */
    protected StringBuffer getFilterQuery_config(JSONObject filter) throws JSONException {
        // Builds "<quoted alias> <operator> ?" for a configuration column, using the same
        // "#conf@<id>" or "GENERAL#" alias the pivot subqueries select, so the test runs on the
        // pivoted value. A JSON array value makes it a multi-value condition with one marker per
        // element.
        String columnName = filter.get("columnName").toString();
        if (!columnName.startsWith("GENERAL#")) {
            columnName = "#conf@"+columnName;
        }
        String value = filter.get("value").toString();
        boolean isMultiSelectField = false;
        int valueCount = 1;
        if (value.startsWith("[") && value.endsWith("]")) {
            JSONArray arr = new JSONArray(value);
            isMultiSelectField = true;
            valueCount = arr.length();
        }
        // appendOperatorCondition adds the operator and markers; an operator outside its list
        // throws.
        StringBuffer buffer = this.constructFormattedColumnNames_config(columnName);
        String operator = filter.get("operator").toString().toLowerCase();
        this.appendOperatorCondition(buffer, operator, isMultiSelectField, valueCount);
        return buffer;
    }

    /**
     * Quotes a configuration alias as an identifier, doubling any embedded double quote: #conf@12
     * becomes " "#conf@12"" with a leading space.
     */
    protected StringBuffer constructFormattedColumnNames_config(String columnName) {
        StringBuffer buffer = new StringBuffer("");
        try {
            buffer.append(" ");
            buffer.append("\"").append(columnName.replace("\"", "\"\"")).append("\"");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Returns the filter query as StringBuffer
     * @param component - component
     * @param filter- filter
     * @return StringBuffer filter Query
     * @throws JSONException
     */
    protected StringBuffer getFilterQuery(Component component, JSONObject filter) throws JSONException {
        // Plain component filter, without the availability rounding wrapper.
        return this.getFilterQuery(component, filter, false);
    }

    /**
     * Returns the filter query as StringBuffer
     * @param component - component
     * @param filter- filter
     * @param isAvailability- boolean isAvailability
     * @return StringBuffer filter Query
     * @throws JSONException
     */
    protected StringBuffer getFilterQuery(Component component, JSONObject filter, boolean isAvailability) throws JSONException {
        // Builds a component filter from the column expression and operator; with isAvailability
        // the expression is first wrapped in the database-specific template
        // "am.adv.reports.roundcondition.text" from DBQueryUtil.
        String columnName = filter.get("columnName").toString();
        String value = filter.get("value").toString();
        boolean isMultiSelectField = false;
        int valueCount = 1;
        if (value.startsWith("[") && value.endsWith("]")) {
            JSONArray arr = new JSONArray(value);
            isMultiSelectField = true;
            valueCount = arr.length();
        }
        StringBuffer buffer = this.constructFormattedColumnNames(component, columnName);
        if (isAvailability) {
            buffer = new StringBuffer(DBQueryUtil.getDBQuery("am.adv.reports.roundcondition.text", new String[]{buffer.toString()}));
        }
        String operator = filter.get("operator").toString().toLowerCase();
        this.appendOperatorCondition(buffer, operator, isMultiSelectField, valueCount);
        return buffer;
    }

    /**
     * The additional wild characters are added as like operator is used in the generated query
     * @param value- value in the filter
     * @return string value
     */
    protected String addModifiedColumnNameIntoFiltersForLike(String value) {
        // LIKE needs a wildcard on each side for a substring match, so "abc" becomes "%abc%"; a %
        // or _ inside the value still acts as a wildcard.
        StringBuffer modifiedFilterValue = new StringBuffer("");
        modifiedFilterValue.append("%");
        modifiedFilterValue.append(value);
        modifiedFilterValue.append("%");

        return modifiedFilterValue.toString();
    }

    /**
     * In count-only mode everything before "FROM <basetable>" becomes "SELECT
     * count(<basetable>.<first base column>) ", dropping the inserted select columns; otherwise
     * the query is returned unchanged.
     */
    private StringBuffer getCountForQueryForPagination(StringBuffer query) {
        if (getOnlyModelData && !module.baseColumns.isEmpty()) {
            int indexOfMO = query.indexOf("FROM "+module.basetable);
            return query.replace(0, indexOfMO, "SELECT count("+module.basetable +"."+ module.baseColumns.get(0)+") ");//No I18N
        } else {
            return query;
        }
    }

    /**
     * fetchFromRowNumber is 1-based, so the bound offset is one less: row 51 with rowsToFetch 50
     * skips 50 rows and returns the next 50. The two values are queued in the order their markers
     * appear, which differs between the SQL Server OFFSET/FETCH form and the LIMIT/OFFSET form.
     */
    private StringBuffer addLimitToInventoryQuery(AdvancedReportBuilder builder) {
        StringBuffer inventoryDataQuery = builder.inventoryDataQuery;
        if (paginationProps != null && !getOnlyModelData) {
            int offset = Integer.parseInt(paginationProps.get("fetchFromRowNumber").toString());
            int limit = Integer.parseInt(paginationProps.get("rowsToFetch").toString());

            if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
                inventoryDataQuery.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY ");
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(offset-1);
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(limit);
            } else {
                inventoryDataQuery.append(" LIMIT ? OFFSET ? ");
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(limit);
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(offset-1);
            }
        }
        return inventoryDataQuery;
    }

    /**
     * Builds headers: group-by labels first, then headerSequence entries in order as configuration
     * labels, performance labels per value type, custom field names and module columns not already
     * used for grouping. Returns "groupHeader" (spanning titles for multi-type performance
     * columns), "totalColumns" (group and module columns only) and "deviceNameIndex" (position of
     * component 1's DISPLAYNAME, or -1). Errors are logged and the map built so far returned.
     */
    public Map initHeader(AdvancedReportBuilder builder) {
        Map toRet = new HashMap();
        try {
            int totalColumns = 0;
            int deviceNameIndex = -1;
            if (groupByDisplayNames != null && !groupByDisplayNames.isEmpty()) {
                for (Object displayname : groupByDisplayNames) {
                    totalColumns++;
                    // While adding group labels, deviceNameIndex takes the current header count
                    // whenever component 1 was grouped by DISPLAYNAME.
                    for (Object id : groupByIdVsColName.keySet()) {
                        if (id.toString().equals("1") && groupByIdVsColName.get(id).toString().equals("DISPLAYNAME")) {
                            deviceNameIndex = headers.size();
                            break;
                        }
                    }
                    headers.add(FormatUtil.getString(getColumnDisplayName(displayname.toString())));
                }
            }
            List groupingHeaders = new ArrayList();
            String headerSequence = builder.headerSequence;
            if (headerSequence != null && !headerSequence.isEmpty()) {
                List headerSeq = JSONArrayToList(new JSONArray(FormatUtil.decodeSplCharacters(headerSequence)));
                for (Object headersMap : headerSeq) {
                    String tableId = ((Map) headersMap).get("tableId").toString();
                    String columnName = ((Map) headersMap).get("value").toString();
                    // Configuration headers are added once each, named through the same "#conf@"
                    // or "GENERAL#" lookup the result columns use.
                    if (String.valueOf(201).equals(tableId)) {
                        String headerName = columnName;
                        if(!headerName.startsWith("GENERAL#")){
                            headerName="#conf@"+headerName;
                        }
                        headerName = FormatUtil.getString(getColumnDisplayName(headerName));
                        if (!headers.contains(headerName)) {
                            headers.add(headerName);
                        }
                        continue;
                    } else if (String.valueOf(1000).equals(tableId)) {
                        String headerName = columnName;
                        headerName = FormatUtil.getString(getPerfColumnName(columnName));
                        if (!headers.contains(headerName)) {
                            // For value types "Min,Avg" and label L this adds "L $-$Min" and "L
                            // $-$Avg" plus a group header {numberOfColumns "2", titleText L,
                            // startColumnName "L $-$Min"}; a single type gives "L - Min". Repeated
                            // types collapse in the set.
                            Set<String> valueTypesSet = new LinkedHashSet<>(StringUtils.isNotBlank(builder.valueTypes) ? Arrays.asList(builder.valueTypes.split(",")) : new LinkedHashSet<>());
                            int numberOfColumns = valueTypesSet.size();
                            if(numberOfColumns>1){
                                String startColumnName = null;
                                for (String valueType : valueTypesSet) {
                                    String trimmedValueType = valueType.trim();
                                    String headerSuffix;
                                    if ("95thPercentile".equals(trimmedValueType)) {
                                        int pValue = (builder.percentileValue != null && builder.percentileValue>0 && builder.percentileValue<=99) ? builder.percentileValue : 95;
                                        String ordinalSuffix = getOrdinalSuffix(pValue);
                                        headerSuffix ="$-$" + pValue + ordinalSuffix + " " + FormatUtil.getString("am.webclient.reports.percentile");
                                    } else {
                                        headerSuffix ="$-$" + trimmedValueType;
                                    }

                                    if (startColumnName == null) {
                                        startColumnName = headerName +" "+headerSuffix;
                                    }
                                    headers.add(headerName+" "+headerSuffix);
                                }
                                if(startColumnName != null) {
                                    Map<String, String> innerMap = new HashMap<>();
                                    innerMap.put("numberOfColumns", String.valueOf(numberOfColumns));
                                    innerMap.put("titleText", headerName);
                                    innerMap.put("startColumnName", startColumnName);
                                    groupingHeaders.add(innerMap);
                                }
                            } else if(numberOfColumns==1){
                                String singleValueType = valueTypesSet.iterator().next();
                                if(singleValueType != null && !singleValueType.trim().isEmpty()){
                                    if ("95thPercentile".equals(singleValueType.trim())) {
                                        int pValue = (builder.percentileValue != null && builder.percentileValue>0 && builder.percentileValue<=99) ? builder.percentileValue : 95;
                                        String ordinalSuffix = getOrdinalSuffix(pValue);
                                        headerName = headerName + " - " + pValue + ordinalSuffix + " " + FormatUtil.getString("am.webclient.reports.percentile");
                                    } else {
                                        headerName = headerName + " - " + singleValueType.trim();
                                    }
                                    headers.add(headerName);
                                }
                            }
                        }
                        continue;
                    } else if(String.valueOf(202).equals(tableId)){
                        String headerName =FormatUtil.getString(MyFieldUtil.getMyField(Integer.parseInt(columnName)).getDisplayName());
                        if(!headers.contains(headerName)){
                            headers.add(headerName);
                        }
                    }
                    // The first DISPLAYNAME of component 1 is located by the header count just
                    // before its label is added.
                    if (tableId.equals("1") && columnName.equals("DISPLAYNAME") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    }
                    // Component names are resolved through a fresh getModuleData call for each
                    // remaining entry, which fills moduleWithPerfData with the module's component
                    // map.
                    Module moduleWithPerfData = new Module();
                    getModuleData(builder.moduleId, null, moduleWithPerfData);
                    Map<Integer, Component> componentData = moduleWithPerfData.componentData;
                    if (componentData.containsKey(Integer.parseInt(tableId)) && componentData.get(Integer.parseInt(tableId)).inventoryData.containsKey(columnName)) {
                        String displayName = componentData.get(Integer.parseInt(tableId)).inventoryData.get(columnName).displayName;
                        // Columns already shown as group-by labels are not repeated.
                        if (!groupByDisplayNames.contains(displayName)) {
                            totalColumns++;
                            String translatedName = FormatUtil.getString(displayName);
                            headers.add(translatedName);
                        }
                    } else {
                        AMLog.debug("Column Name not found in the inventory Properties Object , hence not adding in headers : ");
                    }
                }
            }
            toRet.put("groupHeader", groupingHeaders);
            toRet.put("totalColumns", totalColumns);
            toRet.put("deviceNameIndex", deviceNameIndex);
        } catch (Exception ex) {
            AMLog.debug("Exception in init Header " + ex);
        }
        return toRet;
    }

    /**
     * Sets the PreparedStatement values
     * @param ps
     * @throws Exception
     */
    public void setPSValues(PreparedStatement ps,final AdvancedReportBuilder builder) throws Exception {
        // Binds stmtValues in order from marker 1: "DOUBLE" with setDouble, "NUMERIC" with
        // setLong, anything else such as "text" with setString. Both lists must match the markers
        // in length and order, and with no types nothing is bound. Values ["%ab%", 50, 0] with
        // types ["text", "NUMERIC", "NUMERIC"] set a string then two longs.
        if (builder.stmtValues.size() != 0 && !builder.stmtValues.isEmpty()) {
            int size = builder.stmtValues.size();
            int index = 1;
            for (int i = 0; i < size; i++) {
                if (builder.stmtTypes.size() != 0 && !builder.stmtTypes.isEmpty()) {
                    String type = (String) builder.stmtTypes.get(i);
                    switch (type) {
                        case "DOUBLE":
                            ps.setDouble(index, Double.parseDouble(builder.stmtValues.get(i).toString()));
                            break;
                        case "NUMERIC":
                            ps.setLong(index, Long.parseLong(builder.stmtValues.get(i).toString()));
                            break;
                        default:
                            ps.setString(index, String.valueOf(builder.stmtValues.get(i)));
                    }
                    index++;
                }
           }
        }
    }

    /**
     *
     * @param columnAlias -To check if column Alias is contained in the customFunction Map
     * @param columnValue
     * @return  the value to display for the column
     */
    private Object getDisplayableColumnValue(String columnAlias, Object columnValue) {
        // A custom function's result from AdvancedReportsCustomFunctions replaces the value;
        // otherwise a matching predefined filter value is replaced by its translated label, and
        // anything unmatched is returned as it is.
        if (customFunctions.containsKey(columnAlias)) {
            InventoryProperties inventoryProperties = customFunctions.get(columnAlias);
            if (inventoryProperties.isCustomFunction) {
                return AdvancedReportsCustomFunctions.customFunctions(inventoryProperties.functionName, columnValue);
            }
                if (inventoryProperties.filterValues.containsKey(columnValue.toString())) {
                    return FormatUtil.getString(inventoryProperties.filterValues.get(columnValue.toString()).toString());
                }
        }
        return columnValue;
    }

    /**
     * Keeps the first SQL type per translated key. Columns of the TIMESTAMP, MAPPOSITION and
     * READABLETIMEFORMAT custom functions are reported as -9, the value of
     * java.sql.Types.NVARCHAR, in place of the database type.
     */
    private void addToHeaderKeyVsTypeMap(Map headerKeyVsTypeMap, String key, int type) {
        if (headerKeyVsTypeMap != null && !headerKeyVsTypeMap.containsKey(FormatUtil.getString(key))) {
            if (customFunctions.containsKey(key)) {
                InventoryProperties inventoryProperties = customFunctions.get(key);
            if (inventoryProperties.isCustomFunction) {
                switch (inventoryProperties.functionName) {
                    case "TIMESTAMP":
                    case "MAPPOSITION":
                    case "READABLETIMEFORMAT":
                        type = -9;
                        break;
                    default:
                        break;
                }
            }
        }
        headerKeyVsTypeMap.put(FormatUtil.getString(key), type);
        }
    }

    /**
     * Adds {columnAlias: {"rowspan": n}} under "groupingData" of the group's first row; first and
     * second level groups starting on the same row share that map. startingIndex is a valid row
     * index because it was recorded for a row that was then added.
     */
    private void addGroupByDataIntoInventoryList(List inventoryList, Map dataMap) {
        String columnAlias = (String) dataMap.get("columnAlais");
        Integer startingIndex = (Integer) dataMap.get("startingIndex");

        Map inventoryProperties = (Map) inventoryList.get(startingIndex);
        Map rowSpan = new HashMap();
        rowSpan.put("rowspan", dataMap.get("rowspan"));

        if (inventoryProperties.containsKey("groupingData")) {
            Map groupingData = (Map) inventoryProperties.get("groupingData");
            groupingData.put(columnAlias, rowSpan);
        } else {
            Map groupingData = new HashMap();
            groupingData.put(columnAlias, rowSpan);
            inventoryProperties.put("groupingData", groupingData);
        }
    }

    /**
     * Recursively turns a JSONArray into a Vector, nested arrays into lists and nested objects
     * into Properties through JSONObjectToMap; other values, JSONObject.NULL included, are added
     * as they are.
     */
    public List JSONArrayToList(JSONArray jsonArr) throws Exception {
        List list = new Vector();
        int size = jsonArr.length();
        for (int i = 0; i < size; i++) {
            Object value = jsonArr.get(i);
            if (value instanceof JSONArray) {
                value = JSONArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = JSONObjectToMap((JSONObject) value);
            }
            if (value instanceof String) {
                list.add((String) value);
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Recursively turns a JSONObject into Properties with String keys, converting nested objects
     * and arrays the same way.
     */
    public Properties JSONObjectToMap(JSONObject jsonObj) throws Exception {
        Properties map = new Properties();
        Iterator keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = jsonObj.get(key);
            if (value instanceof JSONObject) {
                value = JSONObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = JSONArrayToList((JSONArray) value);
            }
            map.put(String.valueOf(key), value);
        }
        return map;
    }

    /**
     * Returns the edit screen data. Outside plugin mode the request values are copied as they are;
     * in plugin mode references to deleted custom fields and repeated Windows performance
     * attributes are removed first.
     */
    public Map editAdvancedReport(HttpServletRequest request) throws JSONException {
        Map<String, String> params = new HashMap<>();
        if (PluginUtil.isPlugin()) {
            handleDynamicUpdateForPlugin(request, params);
            handleWindowsAttributeDeduplicationForPlugin(request, params);
        } else {
            addReportDetailsToMap(request, params);
        }
        return editAdvancedReport(params);
    }

    /**
     * Copies the eight report parameters as raw request strings, null where absent.
     */
    private static void addReportDetailsToMap(HttpServletRequest request, Map<String, String> params) {
        params.put("groupBy", request.getParameter("groupBy"));
        params.put("sortBy", request.getParameter("sortBy"));
        params.put("show", request.getParameter("show"));
        params.put("valueTypes", request.getParameter("valueTypes"));
        params.put("percentileValue", request.getParameter("percentileValue"));
        params.put("filtersData", request.getParameter("filtersData"));
        params.put("selectedColumns", request.getParameter("selectedColumns"));
        params.put("headerSequence", request.getParameter("headerSequence"));
    }

    /**
     * Finds selected custom field ids that no longer exist and, if any, rewrites groupBy, sortBy,
     * filtersData, selectedColumns and headerSequence with the matching ReportConfigCleaner
     * function; a parameter that ends up empty is left out. In that branch show, valueTypes and
     * percentileValue are not copied. Without deleted ids every request value is copied unchanged.
     */
    private void handleDynamicUpdateForPlugin(HttpServletRequest request, Map<String, String> params) {
        Set<String> deletedIds = getDeletedIds(request);
        try {
            if (!deletedIds.isEmpty()) {
                String groupBy = processParamWithDeletedIds(request.getParameter("groupBy"), deletedIds, wrapCleaner(ReportConfigCleaner::processGroupByAndSortBy), "[]");
                if (groupBy != null) {
                    params.put("groupBy", groupBy);
                }
                String sortBy = processParamWithDeletedIds(request.getParameter("sortBy"), deletedIds, wrapCleaner(ReportConfigCleaner::processGroupByAndSortBy), "[]");
                if (sortBy != null) {
                    params.put("sortBy", sortBy);
                }
                String filtersData = processParamWithDeletedIds(request.getParameter("filtersData"), deletedIds, wrapCleaner(ReportConfigCleaner::removeFilterByColumnName), "{}");
                if (filtersData != null) {
                    params.put("filtersData", filtersData);
                }
                String selectedColumns = processParamWithDeletedIds(request.getParameter("selectedColumns"), deletedIds, wrapCleaner(ReportConfigCleaner::processSelectedColumnsForCustomField), "{}");
                if (selectedColumns != null) {
                    params.put("selectedColumns", selectedColumns);
                }
                String headerSequence = processParamWithDeletedIds(request.getParameter("headerSequence"), deletedIds, wrapCleaner(ReportConfigCleaner::processHeaderSequenceForCustomFields), "[]");
                if (headerSequence != null) {
                    params.put("headerSequence", headerSequence);
                }
            } else {
                addReportDetailsToMap(request, params);
            }
        } catch (Exception e) {
            AMLog.debug("AdvancedReportsUtil::handleDynamicUpdateForPlugin::Exception occurred while cleaning config for these deleted ids:: "
                    + deletedIds + " ::Exception::" + e.getMessage());
        }
    }

    /**
     * A selected custom field id under component 202 counts as deleted when AM_MYFIELDS_METADATA
     * has no row with that FIELDID. Any failure, including missing or non-JSON selectedColumns,
     * returns the ids found so far.
     */
    private static Set<String> getDeletedIds(HttpServletRequest request) {
        Set<String> deletedIds = new HashSet<>();
        Set<String> availableFieldIds = new HashSet<>();
        ResultSet rs = null;
        try {
            String reportParamSql = "SELECT distinct(FIELDID) FROM AM_MYFIELDS_METADATA";
            rs = AMConnectionPool.executeQueryStmt(reportParamSql);
            while (rs.next()) {
                availableFieldIds.add(rs.getString("FIELDID"));
            }
            String columnsStr = request.getParameter("selectedColumns");
            JSONObject colObj = new JSONObject(columnsStr);
            // Component 202 holds the selected custom field ids
            JSONArray selectFieldIds = colObj.has(String.valueOf(202))
                    ? colObj.getJSONArray(String.valueOf(202))
                    : new JSONArray();
            for (int i = 0; i < selectFieldIds.length(); i++) {
                String id = selectFieldIds.getString(i);
                if (!availableFieldIds.contains(id)) {
                    deletedIds.add(id);
                }
            }
        } catch (Exception e) {
            AMLog.debug("AdvancedReportsUtil::getDeletedIds::Exception occurred while fetching deleted custom Field Ids::Exception::" + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return deletedIds;
    }

    /**
     * Applies the cleaner for each deleted id that occurs as a substring of the value, so id "12"
     * also triggers on "123" and the cleaner decides what to remove. After this, null, blank or
     * emptyValue ("[]" or "{}") becomes null; with no deleted ids the value comes back unchanged,
     * and null stays null.
     */
    private String processParamWithDeletedIds(String paramValue, Set<String> deletedIds, BiFunction<String, String, String> cleaner, String emptyValue) {
        if (paramValue != null && !deletedIds.isEmpty()) {
            for (String deletedId : deletedIds) {
                if (paramValue.contains(deletedId)) {
                    try {
                        paramValue = cleaner.apply(paramValue, deletedId);
                    } catch (Exception e) {
                        AMLog.debug("AdvancedReportsUtil::processParamWithDeletedIds::Exception occurred while processing a report parameter value by removing references for deleted IDs::Field Id::" + deletedId + "::Exception::" + e.getMessage());
                    }
                }
            }
            if (paramValue == null || paramValue.trim().isEmpty() || paramValue.equals(emptyValue)) {
                return null;
            }
        } else if (paramValue != null) {
            return paramValue;
        } else {
            return null;
        }
        return paramValue;
    }

    /**
     * An exception in the wrapped function is logged and the value passed in is returned, so the
     * remaining ids are still processed.
     */
    static BiFunction<String, String, String> wrapCleaner(BiFunction<String, String, String> func) {
        return (val, id) -> {
            try {
                return func.apply(val, id);
            } catch (Exception e) {
                AMLog.debug("AdvancedReportsUtil::wrapCleaner::Exception occurred while handling deletion for Field Id::" + id + "::Exception::" + e.getMessage());
                return val;
            }
        };
    }

    /**
     * Rebuilds edit state for module "7": group-by, sort, value types and percentile as decoded
     * strings, filters with a columnId added to each, the module data from getModuleData with
     * saved columns marked selected, and a headerSequence list whose entries carry displayName,
     * isSelected "true", columnId and tableId. Header entries with unknown columns are dropped; a
     * failure after the filters stops processing and returns what was gathered.
     */
    public Map editAdvancedReport(Map<String, String> params) throws JSONException {
        Map toRet = new HashMap();
        if (params.get("groupBy") != null) {
            String groupBy = FormatUtil.decodeSplCharacters(params.get("groupBy"));
            toRet.put("selectedGroupBy", groupBy);
        }
        if (params.get("show") != null) {
            toRet.put("viewRecords", params.get("show"));
        }
        if (params.get("sortBy") != null) {
            String sortBy = FormatUtil.decodeSplCharacters(params.get("sortBy"));
            toRet.put("selectedSortBy", sortBy);
        }
        if (params.get("valueTypes") != null) {
            String valueTypes = FormatUtil.decodeSplCharacters(params.get("valueTypes"));
            toRet.put("selectedValueTypes", valueTypes);
        }
        if (params.get("percentileValue") != null) {
            toRet.put("selectedPercentileValue", params.get("percentileValue"));
        }
        if (params.get("name") != null) {
            toRet.put("name", params.get("name"));
        }
        if (params.get("description") != null) {
            toRet.put("description", params.get("description"));
        }
        String moduleId = "7";
        if (params.get("filtersData") != null) {
            JSONObject criteria = new JSONObject(FormatUtil.decodeSplCharacters(params.get("filtersData")));
            if (criteria.has("filters")) {
                try {
                JSONObject selectedCriteria = (JSONObject) criteria.get("filters");
                Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
                for (Iterator keys = selectedCriteria.keys(); keys.hasNext(); ) {
                    Integer componentId = Integer.parseInt((keys.next()).toString());
                    List filterList = JSONArrayToList((JSONArray) selectedCriteria.get(componentId.toString()));
                    for (int i = 0; i < filterList.size(); i++) {
                        Map filtersMap = (Map) filterList.get(i);
                        String columnName = (String) filtersMap.get("columnName");
                        String columnId = "";
                        // Module components supply the inventory columnID; configuration, custom
                        // field and performance filters use the column name itself.
                        if (module.componentData.containsKey(componentId)) {
                            columnId = module.componentData.get(componentId).inventoryData.get(columnName).columnID;
                        } else {
                            columnId = columnName;
                        }
                        ((Map) filterList.get(i)).put("columnId", columnId);
                    }
                    selectedCriteria.put(String.valueOf(componentId), filterList);
                }
                criteria.put("filters", selectedCriteria);
                }
                catch(Exception e){
                    AMLog.debug("CustomReportUtil ::: Issue in column Id set for Advanced Report filters "+e);
                }
            }
            try {
                toRet.put("selectedFilters", criteria.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String selectedColumns = FormatUtil.decodeSplCharacters(params.get("selectedColumns"));
        String headerSequence = FormatUtil.decodeSplCharacters(params.get("headerSequence"));
        try {
            
            Map selectedColumnsData = new HashMap();
            JSONObject selectedCols = new JSONObject(selectedColumns);
            for (Iterator keys = selectedCols.keys(); keys.hasNext();) {
                Integer componentId = Integer.parseInt((keys.next()).toString());
                List columnNames = JSONArrayToList((JSONArray) selectedCols.get(componentId.toString()));
                selectedColumnsData.put(componentId, columnNames);
            }
            // A separate instance starts with an empty allComponentIds list; moduleData receives
            // the component map used below to name the headers.
            AdvancedReportsUtil advUtil = new AdvancedReportsUtil();
            Module moduleData = new Module();
            toRet.putAll(advUtil.getModuleData(moduleId, selectedColumnsData, moduleData));           
           
            List headerSeq = JSONArrayToList(new JSONArray(headerSequence));
            List headersToRet = new ArrayList();
            for (Object headerDataMap : headerSeq) {
                Map headersMap = (Map) headerDataMap;
                String tableId = headersMap.get("tableId").toString();
                String columnName = headersMap.get("value").toString();
                // Module columns take their translated display name and columnID from the
                // inventory; unknown columns are only logged.
                if (moduleData.componentData.containsKey(Integer.parseInt(tableId))) {
                    if (moduleData.componentData.get(Integer.parseInt(tableId)).inventoryData.containsKey(columnName)) {
                        headersMap.put("displayName", FormatUtil.getString(moduleData.componentData.get(Integer.valueOf(Integer.parseInt(tableId))).inventoryData.get(columnName).displayName));
                        headersMap.put("isSelected", "true");
                        headersMap.put("columnId", moduleData.componentData.get(Integer.parseInt(tableId)).inventoryData.get(columnName).columnID);
                        headersToRet.add(headersMap);
                        headersMap.put("tableId", tableId.toString());
                    } else {
                        AMLog.debug("Column Name not found in the inventory Properties Object , hence not adding in headers  ");
                    }
                } else if (String.valueOf(201).equals(tableId)) {
                    String displayname = "";
                    if (columnName.startsWith("GENERAL#")) {
                        Map attributeDetails = APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(columnName);
                        displayname = (String) attributeDetails.get("displayName");
                    } else {
                        displayname = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName)));
                    }
                    headersMap.put("displayName", FormatUtil.getString(displayname));
                    headersMap.put("isSelected", "true");
                    headersMap.put("columnId", columnName);
                    headersToRet.add(headersMap);
                    headersMap.put("tableId", tableId.toString());
                } else if (String.valueOf(1000).equals(tableId)) {
                    String displayname = getPerfColumnName(columnName);
                    if (displayname != null) {
                        headersMap.put("displayName", FormatUtil.getString(displayname));
                        headersMap.put("isSelected", "true");
                        headersMap.put("columnId", columnName);
                        headersToRet.add(headersMap);
                        headersMap.put("tableId", tableId.toString());
                    }
                }
                else if(String.valueOf(202).equals(tableId)){
                    SingleMyField fieldObj = MyFieldUtil.getMyField(Integer.parseInt(columnName));
                    if (fieldObj != null)
                    {
                        String displayname = fieldObj.getDisplayName();
                        if ( displayname != null) {
                            headersMap.put("displayName", FormatUtil.getString(displayname));
                            headersMap.put("isSelected", "true");
                            headersMap.put("columnId", columnName);
                            headersToRet.add(headersMap);
                            headersMap.put("tableId", tableId);
                        }
                    }
                }
            }
            toRet.put("headerSequence", headersToRet);
            toRet.put("moduleID", moduleId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return toRet;
    }

    /**
     * Validates every report parameter before generateReport uses it, returning false at the first
     * problem or any exception. Only module id "7" passes. Configuration, performance and custom
     * field columns must be a known "GENERAL#" key or parse as a long; other columns must exist in
     * their component's inventory. Filter, groupBy and sortBy columns are checked too, show must
     * be 1..5000, valueTypes only Min, Max, Avg or 95thPercentile, percentileValue 1..99.
     */
    public boolean isAuthorisedAdvancedReportColumn(HttpServletRequest request) throws Exception {
        try {
            String moduleId = request.getParameter("moduleId");
            if (moduleId == null || moduleId.equals("") || !("7".equals(moduleId))) {
                AMLog.debug("Advanced Reports Validation : Improper Module ID : " + moduleId);
                return false;
            }

            String filtersData = request.getParameter("filtersData");
            JSONObject filterObject = null;
            if (filtersData != null && !filtersData.isEmpty()) {
                JSONObject filter = new JSONObject(filtersData);
                if (filter.has("filters")) {
                    filterObject = (JSONObject) filter.get("filters");
                }
            }
            JSONObject selectedColumns = new JSONObject(request.getParameter("selectedColumns"));
            if (selectedColumns == null || selectedColumns.equals("")) {
                return false;
            }
            Set<String> generalAttributes = APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();
            for (Iterator keys = selectedColumns.keys(); keys.hasNext();) {
                String key = keys.next().toString();
                if ((key == null) || ("".equals(key))) {
                    AMLog.debug("Advanced Reports Validation : selectedColumns : " + selectedColumns);
                    return false;
                }
                // A non-numeric component key throws here and so fails validation.
                Integer componentId = Integer.parseInt(key);
                List columnNames = JSONArrayToList((JSONArray) selectedColumns.get(componentId.toString()));
                switch (componentId) {
                    case 201:
                    case 1000:
                    case 202:
                        for (Iterator iterator = columnNames.iterator(); iterator.hasNext();) {
                            Object column = iterator.next();
                            if ("".equals(column.toString())) {
                                return false;
                            }
                            if (column.toString().startsWith("GENERAL#")) {
                                if (!generalAttributes.contains(column.toString())) {
                                    AMLog.debug("Advanced Reports Validation : column : " + column);
                                    return false;
                                }
                            } else {
                                try {
                                    AMSecurityUtil.parseLong(column.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }
                        break;
                    default:
                        Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
                        Component component = module.componentData.get(componentId);
                        Set columnNameList = component.inventoryData.keySet();
                        if (!(columnNameList.containsAll(columnNames))) {
                            return false;
                        }
                        break;
                }
                // Filters on already validated columns are dropped; i counts removals so indices stay aligned
                if (filterObject != null && filterObject.has(componentId.toString())) {
                    JSONArray filterArray = new JSONArray((filterObject.get(componentId.toString())).toString());
                    int size = filterArray.length();
                    // Removal works on the live array while reading a copy: for [A, B, C] with A
                    // and C selected, A goes at 0 (i becomes 1), B stays, and C goes at 2-1 = 1,
                    // leaving [B].
                    for (int i = 0, j = 0; j < size; j++) {
                        JSONObject filters = (JSONObject) filterArray.get(j);
                        String filterColumnName = filters.get("columnName").toString();
                        if (filterColumnName!=null && columnNames.contains(filterColumnName)) {
                            ((JSONArray) filterObject.get(componentId.toString())).remove(j-i);
                            i++;
                        }
                    }
                }
            }
            
            // Filters left after that step name columns that are not output columns and are
            // checked on their own: configuration filters by the same key rules as configuration
            // columns, others against their component's inventory.
            if(filterObject != null && filterObject.length() > 0)
            {
                Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));

                for (Iterator ids = filterObject.keys(); ids.hasNext();) {

                    String filterId = (String) ids.next();
                    JSONArray filterArray = (JSONArray) filterObject.get(filterId);
                    if (filterArray != null && filterArray.length() > 0) {
                        if (String.valueOf(201).equals(filterId)) {

                            int size = filterArray.length();
                            for (int j = 0; j < size; j++) {
                                JSONObject filters = (JSONObject) filterArray.get(j);
                                String filterColumnName = filters.get("columnName").toString();
                                if ("".equals(filterColumnName.toString())) {
                                    return false;
                                }
                                if (filterColumnName.toString().startsWith("GENERAL#")) {
                                    if (!generalAttributes.contains(filterColumnName)) {
                                        AMLog.debug("Advanced Reports Validation : column : " + filterColumnName);
                                        return false;
                                    }
                                } else {
                                    try {
                                        AMSecurityUtil.parseLong(filterColumnName,true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return false;
                                    }
                                }
                            }
                        } else {

                            Component component = module.componentData.get(Integer.parseInt(filterId));
                            Set columnNameList = component.inventoryData.keySet();
                            int size = filterArray.length();
                            for (int j = 0; j < size; j++) {
                                JSONObject filters = (JSONObject) filterArray.get(j);
                                String filterColumnName = filters.get("columnName").toString();
                                if (filterColumnName != null && !columnNameList.contains(filterColumnName)) {
                                    return false; 
                                }
                            }
                        }
                    }
                }

            }

            // Each group-by column must also be a selected column of the same component id; an id
            // missing from selectedColumns throws and so fails.
            String groupBy = request.getParameter("groupBy");
            if (groupBy != null && !moduleId.equals("")) {
                JSONArray groupByArray = new JSONArray(groupBy);
                for(int i=0; i<groupByArray.length(); i++) {
                    JSONObject dataMap = groupByArray.getJSONObject(i);
                    String componentId = dataMap.get("id").toString();
                    String columnName = dataMap.get("columnName").toString();
                    List<String> monitorsList = JSONArrayToList((JSONArray) selectedColumns.get(componentId));
                    if (!monitorsList.contains(columnName)) {
                        return false;
                    }
                }
            }

            // Same rule for sort columns, with an absent id or name read as "".
            String sortBy = request.getParameter("sortBy");
            if (StringUtils.isNotBlank(sortBy)) {
                JSONArray sortByArray = new JSONArray(sortBy);
                for(int i=0; i<sortByArray.length(); i++) {
                    JSONObject dataMap = sortByArray.getJSONObject(i);
                    String componentId = dataMap.optString("id", "");
                    String columnName = dataMap.optString("columnName", "");
                    List<String> monitorsList = JSONArrayToList((JSONArray) selectedColumns.get(componentId));
                    if (!monitorsList.contains(columnName)) {
                        return false;
                    }
                }
            }

            String show = request.getParameter("show");
            if(StringUtils.isNotBlank(show)) {
                Integer showValue = AMSecurityUtil.parseInt(show, false);
                if(showValue == null || showValue < 1 || showValue > 5000){
                    return false;
                }
            }

            String valueTypes = request.getParameter("valueTypes");
            if (StringUtils.isNotBlank(valueTypes)) {
                // Value types are matched exactly after trimming, so "min" is rejected.
                Set<String> allowedValueTypes = new HashSet<>(Arrays.asList("Min", "Max", "Avg", "95thPercentile"));
                String[] valueTypesArray = valueTypes.split(",");
                for(String valueType : valueTypesArray){
                    if(!allowedValueTypes.contains(valueType.trim())){
                        return false;
                    }
                }
            }

            String percentileValue = request.getParameter("percentileValue");
            if (StringUtils.isNotBlank(percentileValue)) {
                Integer percentileValueInt = AMSecurityUtil.parseInt(percentileValue, false);
                // The percentile check comes last and returns its result directly when the
                // parameter is present.
                return !(percentileValueInt == null || percentileValueInt < 1 || percentileValueInt > 99);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

	public boolean isValidQuery(String qry) {
		if (qry == null || qry.trim().isEmpty()) {
			return false;
		}
		// Matching is on the lowercased query with each entry lowercased too, so mixed-case
		// entries such as "PQescape", "DBPoll", "APIKey", "EARKey", "ExternalKeys" and
		// "PluginAuthKey" match in any case.
		String[] invalidStrings = { "--", "**", "//", "\\", "!!", "insert ", "update ", "delete ", "truncate", "drop ","create ","copy ","show databases","mysql.","\\l","\\g", "pg_","pgp_","waitfor","information_schema.","generate_series","PQescape","DBPoll","APIKey","sys.","EARKey","ExternalKeys","PluginAuthKey","master."};//this VALUE protects against comment-out attacks that use '--'
		Pattern blockCommentPattern = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
		String lowerCaseQuery = qry.toLowerCase();

		for (String checkString : invalidStrings) {
			if (checkString.equals("pgp_")) {
				// Unlike the other entries this uses a regular expression, so "pgp_" only counts
				// at the start of a whole word.
				boolean containsOtherPgpFunctions = lowerCaseQuery.matches(".*\\bpgp_\\w+\\b.*") && !lowerCaseQuery.contains("pgp_sym_decrypt");
				if (containsOtherPgpFunctions) {
					return false;
				}
			} else if(lowerCaseQuery.contains(checkString.toLowerCase())) {
				return false;
			}
		}
		Matcher matcher = blockCommentPattern.matcher(qry);
		while (matcher.find()) {
			String comment = matcher.group().trim();
			if (!comment.equals("/* CTE */")) {
				return false; 
			}
		}
		return true;
	}

	/**
	 * Copies period settings from the criteria JSON into builder.getPeriodFilters(); a startDate
	 * marks the period custom. Business hours come from the first present of businessRuleData,
	 * timeWindow or businessRuleID, and non-empty excludedDays are then removed from whichever was
	 * set. Errors in one business-hour source are printed; other errors skip the remaining steps.
	 */
	private static void loadPeriodFilters(JSONObject filters, AdvancedReportBuilder builder) {
		try {
			AdvancedReportPeriodFilters periodFilters = builder.getPeriodFilters();
			if (filters.has("timePeriod")) {
				periodFilters.setTimePeriod((String) filters.get("timePeriod"));
			}
			if (filters.has("startDate")) {
				periodFilters.setStartDate((String) filters.get("startDate"));
				periodFilters.setCustom(true);
			}
			if (filters.has("endDate")) {
				periodFilters.setEndDate((String) filters.get("endDate"));
			}
			if (filters.has("startHour")) {
				periodFilters.setStartHour((String) filters.get("startHour"));
			}
			if (filters.has("endHour")) {
				periodFilters.setEndHour((String) filters.get("endHour"));
			}

			if (filters.has("businessRuleData")) {
				try {
					periodFilters.setBusinessRuleData(ReportsPeriodUtil.parseBusinessHours(new JSONObject(filters.getString("businessRuleData"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (filters.has("timeWindow")) {	// define business hours in advanced reports
				String timeWindow = (String) filters.get("timeWindow");
				periodFilters.setTimeWindow(timeWindow);
				int[][] days = ReportsPeriodUtil.getTimeWindowHours(timeWindow);
				periodFilters.setBusinessRuleData(days);
			} else if (filters.has("businessRuleID")) {
				try {
					long businessRuleID = Long.parseLong(String.valueOf(filters.get("businessRuleID")));
					periodFilters.setBusinessRuleData(ReportsPeriodUtil.parseBusinessHours(ReportsPeriodUtil.getBusinessHourDetailsInJsonObject(businessRuleID)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (filters.has("excludedDays") && (filters.get("excludedDays") != null && !"".equals(filters.get("excludedDays")))) {
				String excludedDays = (String) filters.get("excludedDays");
				periodFilters.setExcludedDays(excludedDays);
				periodFilters.setBusinessRuleData(ReportsPeriodUtil.removeExcludedDays(periodFilters.getBusinessRuleData(), excludedDays));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists every custom field in AM_MYFIELDS_METADATA as an option with tableId 202 under
	 * "CustomFields" in group "1". List and label definitions are fetched once, on the first row,
	 * and each field gets a text filter, with predefined values for list and label fields. On an
	 * exception the option list is not stored.
	 */
	public void renderCustomFields(Map<String,Object> groupedData,List<Object> filtersData,Map<String,Object> idVsData,List<String> selectedCols){
		List<Object> componentsList = new ArrayList<>();
		Map<String,Object> commonInformation = new HashMap<>();
		commonInformation.put("componentType",FormatUtil.getString("am.myfield.customfield.text"));
		commonInformation.put("componentId","CustomFields");
		addIntoGroupedData("1",FormatUtil.getString("am.myfield.customfield.text"),commonInformation,groupedData);

		String customFieldsQuery = "SELECT DISPLAYNAME, FIELDID, DATATABLE FROM AM_MYFIELDS_METADATA";
		ResultSet rs = null;
		List<Object> customFieldsData = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(customFieldsQuery);
			boolean isFirstRow = true;
			while(rs.next()){
				if(isFirstRow) {
					customFieldsData = fetchCustomFieldsData();
					isFirstRow = false;
				}
				String customFieldDisplayName = rs.getString("DISPLAYNAME");
				String fieldID = rs.getString("FIELDID");
				String dataTable = rs.getString("DATATABLE");
				boolean isSelected = selectedCols != null && selectedCols.contains(fieldID);
				addColumnsDataMapToList(componentsList, customFieldDisplayName, fieldID, 202, "CustomFields", isSelected, fieldID);

				// The definitions list is empty only when its fetch threw, and then no custom
				// field filters are offered.
				if(!customFieldsData.isEmpty()){
					InventoryProperties inventoryProperties = new InventoryProperties();
					addFilterValuesForCustomFields(inventoryProperties, fieldID, dataTable, customFieldsData);
					filtersData.add(getFiltersMap(Integer.valueOf(202), FormatUtil.getString("am.myfield.customfield.text"),
							fieldID, customFieldDisplayName, inventoryProperties));
				}
			}
			idVsData.put("CustomFields", componentsList);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AdvancedReportsUtil::renderCustomFields::Error occurred while retrieving custom fields to render in UI::Exception"+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Fetches list and label custom field definitions in one call and wraps the returned map in a
	 * one-element list; on failure the list is empty.
	 */
	private List<Object> fetchCustomFieldsData(){
		List<Object> customFieldsData = new ArrayList<>();
		try {
			ArrayList<String> fieldTypes = new ArrayList<>();
			fieldTypes.add("list");
			fieldTypes.add("label");
			Map fieldData = MyFieldService.getCustomFields(fieldTypes, "", false);
			customFieldsData.add(fieldData);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AdvancedReportsUtil::fetchCustomFieldsData::Exception occurred while fetching Custom Fields Data::Exception"+e.getMessage());
		}
		return customFieldsData;
	}

	/**
	 * Fills a custom field filter: type "text", columnID the field id, and for
	 * AM_MYFIELDS_LISTDATA or AM_MYFIELDS_LABELDATA fields a map from each stored value to its
	 * translation, taken from the first definition whose "fieldid" matches. Other data tables
	 * leave filterValues as it was.
	 */
	private void addFilterValuesForCustomFields(InventoryProperties inventoryProperties, String fieldID, String dataTable, List<Object> customFieldsData){
		try{
			Map<Object, String> filterValues = new HashMap<>();
			inventoryProperties.columnType = "text";
			inventoryProperties.columnID = fieldID;
			String type = "";
			if("AM_MYFIELDS_LISTDATA".equalsIgnoreCase(dataTable)){
				type = "list";
			}else if("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTable)){
				type = "label";
			}
			if(StringUtils.isNotBlank(type)){
				for(Object customFieldData : customFieldsData){
					if(customFieldData instanceof Map){
						Map<String, Object> map = (Map<String, Object>) customFieldData;
						Object labelValue = map.get(type);
						if(labelValue instanceof List){
							List<Map<String, Object>> labelValueList = (List<Map<String, Object>>) labelValue;
							for(Map<String, Object> labelValueMap : labelValueList){
								String fieldid = (String) labelValueMap.get("fieldid");
								if(fieldid.equals(fieldID)){
									List<Map<String, Object>> outerValues = (List<Map<String, Object>>) labelValueMap.get("values");
									for(Map<String, Object> outerValueMap : outerValues){
										Object innerValue = outerValueMap.get("value");
										filterValues.put(innerValue, FormatUtil.getString((String) innerValue));
									}
									break;
								}
							}
						}
					}
				}
				inventoryProperties.filterValues = filterValues;
			}
		}catch(Exception e){
			AMLog.debug("AdvancedReportsUtil::addFilterValuesForCustomFields::Exception occurred while adding filter values for custom field in filterValues map::FieldID::"+fieldID+", DataTable::"+dataTable+"::Exception::"+e.getMessage());
		}
	}

	/*
	 This Method will render the custom fields data and it will frame the query for the same.
	 */
	private void renderCustomFieldsQuery(AdvancedReportBuilder builder, String id, Map<String, Object> groupByAndOrderBy) throws Exception {
		// Adds selected custom fields: ids are checked and grouped by type, the CTEs they need are
		// put in front of the whole query, and each field gets a column and a LEFT JOIN. Errors
		// are only logged.
		try {
			JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
			List<String> fieldIds = JSONArrayToList(columns);
			if (!fieldIds.isEmpty()) {
				Map<String, List<String>> fieldsByType = sanitizeAndGroupFieldIdsByType(fieldIds);


				if (!fieldsByType.isEmpty()) {
					StringBuilder cteBuilder = buildCTEs(fieldsByType);
					// CTEs must precede the main SELECT, so they are inserted at position 0, ahead
					// of the base query and everything built so far, and the query then starts
					// with "WITH".
					builder.inventoryDataQuery.insert(0, cteBuilder.append(" "));
					StringBuilder columnsToSelect = new StringBuilder();
					StringBuilder joinBuilder = buildSelectColumnsAndJoins(fieldIds, groupByAndOrderBy, columnsToSelect, fieldsByType);
					insertColumnsAndJoins(builder, columnsToSelect, joinBuilder);
					AMLog.debug("AdvancedReportsUtil::renderCustomFieldsQuery::### Advanced reports Query with custom fields::" + builder.inventoryDataQuery.toString());
				}
			}
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::renderCustomFieldsQuery::Error occurred while framing custom fields query for advanced reports::Exception::" + e.getMessage());
		}
	}

	/*
	 This Method will build all CTEs needed for the custom fields query.
	 */
	private StringBuilder buildCTEs(Map<String, List<String>> fieldsByType) {
		// Emits CUSTOMFIELDMONITORS, ManagedObjectHierarchy, then one CTE per used field type;
		// each reads the one before it, so this order is required.
		StringBuilder cteBuilder = initializeCTEBuilder();
		addCustomFieldMonitorsCTE(cteBuilder, fieldsByType);
		addManagedObjectHierarchyCTE(cteBuilder);
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "LISTDATA", "AM_MYFIELDS_LISTDATA");
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "LABELDATA", "AM_MYFIELDS_LABELDATA");
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "TEXTDATA", "AM_MYFIELDS_TEXTDATA");
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "ENTITYDATA", "AM_MYFIELDS_ENTITYDATA");
		return cteBuilder;
	}

	/*
	 This method will initialize the CTE Builder based on the database type.
	 */
	private StringBuilder initializeCTEBuilder() {
		// PostgreSQL needs WITH RECURSIVE for the self-referencing hierarchy CTE; SQL Server has
		// no such keyword and takes the recursive CTE after a plain WITH.
		StringBuilder cteBuilder = new StringBuilder();
		boolean isPostgres = DBQueryUtil.isPgsql();
		cteBuilder.append("WITH ");
		if (isPostgres) {
			cteBuilder.append("RECURSIVE ");
		}
		return cteBuilder;
	}

	/*
	 This method will add the CTE for custom field monitors to retrieve all resource IDs associated with custom fields.
	 */
	private void addCustomFieldMonitorsCTE(StringBuilder cteBuilder, Map<String, List<String>> fieldsByType) {
		// Collects resources holding values for the used field types; list and text data are
		// limited to the selected field ids, label and entity data take every resource in their
		// tables. PostgreSQL uses UNION, others UNION ALL. fieldsByType must not be empty or the
		// CTE body would be empty, which the caller checks. The trailing ", " separates the next
		// CTE.
		boolean isPostgres = DBQueryUtil.isPgsql();
		cteBuilder.append("CUSTOMFIELDMONITORS AS (");
		Map<String, String> fieldTypeToTableMap = Collections.unmodifiableMap(new HashMap<String, String>() {{
			put("LABELDATA", "AM_MYFIELDS_LABELDATA");
			put("LISTDATA", "AM_MYFIELDS_LISTDATA");
			put("TEXTDATA", "AM_MYFIELDS_TEXTDATA");
			put("ENTITYDATA", "AM_MYFIELDS_ENTITYDATA");
		}});
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : fieldTypeToTableMap.entrySet()) {
			String fieldType = entry.getKey();
			String tableName = entry.getValue();

			if (fieldsByType.containsKey(fieldType)) {
				if (!isFirst) {
					cteBuilder.append(isPostgres ? "UNION " : "UNION ALL ");
				}
				cteBuilder.append("SELECT RESOURCEID FROM ").append(tableName).append(" ");
				if ("LISTDATA".equals(fieldType) || "TEXTDATA".equals(fieldType)) {
					cteBuilder.append(" WHERE FIELDID IN (").append(String.join(",", fieldsByType.get(fieldType))).append(") ");
				}
				isFirst = false;
			}
		}
		cteBuilder.append("), ");
	}

	/*
	 This method will build the ManagedObjectHierarchy CTE, which establishes a hierarchy for resources associated with custom fields.
	 */
	private void addManagedObjectHierarchyCTE(StringBuilder cteBuilder) {
		// Recursive CTE: each resource with custom field data starts as its own GROUPID at LEVEL
		// 1, and children from AM_PARENTCHILDMAPPER are added with the parent's GROUPID and LEVEL
		// + 1 while the level is below 15, so a monitor inherits values from groups up to 14
		// levels above. For group G containing monitor M, M appears at level 2 with GROUPID G.
		cteBuilder.append("ManagedObjectHierarchy AS (");
		cteBuilder.append("SELECT m.RESOURCEID, m.RESOURCEID AS GROUPID, 1 AS LEVEL ");
		cteBuilder.append("FROM /* CTE */ AM_ManagedObject m ");
		cteBuilder.append("INNER JOIN CUSTOMFIELDMONITORS cfm ON cfm.RESOURCEID = m.RESOURCEID ");
		cteBuilder.append("UNION ALL ");
		cteBuilder.append("SELECT pcm.CHILDID, mh.GROUPID, mh.LEVEL + 1 AS LEVEL ");
		cteBuilder.append("FROM AM_PARENTCHILDMAPPER pcm ");
		cteBuilder.append("INNER JOIN ManagedObjectHierarchy mh ON pcm.PARENTID = mh.RESOURCEID ");
		cteBuilder.append("INNER JOIN AM_ManagedObject m ON pcm.CHILDID = m.RESOURCEID ");
		cteBuilder.append("WHERE mh.LEVEL < 15");
		cteBuilder.append(") ");
	}

	/*
	 This method will append CTEs for each custom field type:
	 LISTDATA, LABELDATA, TEXTDATA, and ENTITYDATA.
	 */
	private void appendFieldTypeCTEs(StringBuilder cteBuilder, Map<String, List<String>> fieldsByType, String type, String tableName) {
		// Adds ", <TYPE> AS (...)" for each selected type; the type name is also the CTE name the
		// joins refer to.
		if (fieldsByType.containsKey(type)) {
			String fieldIds = String.join(",", fieldsByType.get(type));
			cteBuilder.append(", ")
					.append(type).append(" AS (")
					.append(buildFieldTypeSQLFragment(tableName, fieldIds, type))
					.append(")");
		}
	}

	/*
	 This method will build the SQL fragment for each type
	 */
	private String buildFieldTypeSQLFragment(String tableName, String fieldIds, String fieldType) {
		// Builds one type CTE giving RESOURCEID, FIELDID and FIELDNAME, later joined on RESOURCEID
		// and FIELDID. List and label values are looked up in AM_MYFIELDS_TEMPLATEDATA and all
		// values reachable through the hierarchy aggregated into one ", "-separated string;
		// PostgreSQL drops repeats with string_agg(DISTINCT ...), others rely on the inner
		// DISTINCT. An unknown type throws IllegalArgumentException.
		StringBuilder sqlFragment = new StringBuilder();
		boolean isPostgres = DBQueryUtil.isPgsql();

		switch (fieldType) {
			case "LISTDATA":
				sqlFragment.append("SELECT RESOURCEID, FIELDID, ")
						.append(isPostgres ? "string_agg(DISTINCT FIELDNAME, ', ') AS FIELDNAME" : "STRING_AGG(FIELDNAME, ', ') AS FIELDNAME")
						.append(" FROM (")
						.append("SELECT DISTINCT td.VALUE AS FIELDNAME, CAST(mh.RESOURCEID AS BIGINT) AS RESOURCEID, L.FIELDID ")
						.append("FROM ").append(tableName).append(" L ")
						.append("INNER JOIN AM_MYFIELDS_TEMPLATEDATA td ON L.VALUEID = td.VALUEID ")
						.append("AND L.FIELDID IN (").append(fieldIds).append(") ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON L.RESOURCEID = mh.GROUPID")
						.append(") LIST GROUP BY RESOURCEID, FIELDID");
				break;
			case "LABELDATA":
				sqlFragment.append("SELECT RESOURCEID, FIELDID, ")
						.append(isPostgres ? "string_agg(DISTINCT FIELDNAME, ', ') AS FIELDNAME" : "STRING_AGG(FIELDNAME, ', ') AS FIELDNAME")
						.append(" FROM (")
						.append("SELECT DISTINCT td2.VALUE AS FIELDNAME, CAST(mh.RESOURCEID AS BIGINT) AS RESOURCEID, td2.FIELDID ")
						.append("FROM ").append(tableName).append(" LL ")
						.append("INNER JOIN AM_MYFIELDS_TEMPLATEDATA td2 ON LL.VALUEID = td2.VALUEID ")
						.append("AND td2.FIELDID IN (").append(fieldIds).append(") ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON LL.RESOURCEID = mh.GROUPID")
						.append(") LABEL GROUP BY RESOURCEID, FIELDID");
				break;
			case "ENTITYDATA":
				// Entity values come from two branches joined by UNION ALL: user fields (metadata
				// FIELDID 201 or 202 with alias USERNAME or EMAILID) take the user's name or
				// email, and location fields take the location from the closest level only, via
				// ROW_NUMBER ordered by level with rn = 1. Null names are removed before
				// aggregation.
				StringBuilder entityDataSql = new StringBuilder();
				entityDataSql.append("SELECT RESOURCEID, FIELDID, ")
						.append(isPostgres ? "string_agg(DISTINCT FIELDNAME, ', ') AS FIELDNAME" : "STRING_AGG(FIELDNAME, ', ') AS FIELDNAME")
						.append(" FROM (");
				entityDataSql.append("SELECT DISTINCT mh.RESOURCEID AS RESOURCEID, M.FIELDID, ")
						.append("CASE ")
						.append("WHEN M.ALIASNAME = 'USERNAME' THEN U.USERNAME ")
						.append("WHEN M.ALIASNAME = 'EMAILID' THEN U.EMAILID ")
						.append("END AS FIELDNAME, mh.level ")
						.append("FROM ").append(tableName).append(" E ")
						.append("INNER JOIN AM_MYFIELDS_METADATA M ON E.DATATABLE = M.DATATABLE ")
						.append("AND M.FIELDID IN (201, 202) AND (M.ALIASNAME = 'USERNAME' OR M.ALIASNAME = 'EMAILID') ")
						.append("INNER JOIN AM_UserPasswordTable U ON E.DATATABLE = 'AM_UserPasswordTable' AND E.VALUEID = U.USERID ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON E.RESOURCEID = mh.GROUPID ");
				entityDataSql.append("UNION ALL ");
				entityDataSql.append("SELECT DISTINCT sub.RESOURCEID AS RESOURCEID, sub.FIELDID, sub.FIELDNAME, sub.level FROM (")
						.append("SELECT mh.RESOURCEID, M.FIELDID, ")
						.append("CASE ")
						.append("WHEN M.ALIASNAME = 'LOCATION_NAME' THEN L.LOCATION_NAME ")
						.append("WHEN M.ALIASNAME = 'LOCATION_FLOOR' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_FLOOR")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_BUILDING' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_BUILDING")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_CITY' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_CITY")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_STATE' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_STATE")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_COUNTRY' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_COUNTRY")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_POSTALCODE' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_POSTALCODE")).append(" ")
						.append("END AS FIELDNAME, mh.level, ")
						.append("ROW_NUMBER() OVER (PARTITION BY mh.RESOURCEID, M.FIELDID ORDER BY mh.level ASC) AS rn ")
						.append("FROM ").append(tableName).append(" E ")
						.append("INNER JOIN AM_MYFIELDS_METADATA M ON E.DATATABLE = M.DATATABLE ")
						.append("AND M.FIELDID IN (").append(fieldIds).append(") ")
						.append("AND M.ALIASNAME LIKE 'LOCATION_%' ")
						.append("INNER JOIN AM_MYFIELDS_LOCATION L ON E.DATATABLE = 'AM_MYFIELDS_LOCATION' AND E.VALUEID = L.LOCATIONID ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON E.RESOURCEID = mh.GROUPID ")
						.append(") sub WHERE sub.rn = 1 ");
				entityDataSql.append(") ENTITY WHERE FIELDNAME IS NOT NULL GROUP BY RESOURCEID, FIELDID");
				sqlFragment.append(entityDataSql);
				break;
			case "TEXTDATA":
				// Text fields keep one value per resource and field: ROW_NUMBER by LEVEL keeps the
				// closest, so a monitor's own value at level 1 wins over a parent group's. Values
				// flagged ISPII = 'true' go through DBQueryUtil.decodeToString.
				sqlFragment.append("SELECT FIELDNAME, RESOURCEID, FIELDID FROM (")
						.append("SELECT DISTINCT CASE WHEN META.ISPII = 'true' THEN ").append(DBQueryUtil.decodeToString("t.VALUE", "NVARCHAR")).append(" ELSE t.VALUE END AS FIELDNAME, CAST(mh.RESOURCEID AS BIGINT) AS RESOURCEID, ")
						.append("t.FIELDID, mh.LEVEL, ROW_NUMBER() OVER (PARTITION BY mh.RESOURCEID, t.FIELDID ORDER BY mh.LEVEL ASC) AS rn ")
						.append("FROM ").append(tableName).append(" t ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON t.RESOURCEID = mh.GROUPID ")
						.append("INNER JOIN AM_MYFIELDS_METADATA META ON t.FIELDID = META.FIELDID " )
						.append("AND t.FIELDID IN (").append(fieldIds).append(") ")
						.append(") TEXT WHERE rn = 1");
				break;
			default:
				throw new IllegalArgumentException("Unsupported field type: " + fieldType);
		}
		return sqlFragment.toString();
	}

	/**
	 * Builds SELECT column fragments and LEFT JOIN clauses for the given custom field IDs
	 * belonging to various field types (LABELDATA, TEXTDATA, LISTDATA, ENTITYDATA).
	 */
	private StringBuilder buildSelectColumnsAndJoins(List<String> fieldIds, Map<String, Object> groupByAndOrderBy, StringBuilder columnsToSelect, Map<String, List<String>> fieldsByType) {
	    // For each field id, finds its type, builds alias "<TYPE>_<id>", adds "LEFT JOIN <TYPE>
	    // <alias> ON <alias>.RESOURCEID = AM_ManagedObject.RESOURCEID AND <alias>.FIELDID = <id>"
	    // and selects ", <alias>.FIELDNAME AS "CUSTOMFIELD#<id>"", the label the row loop turns
	    // into the field name; text field 7 gets TEXTDATA_7. An id in no type group throws
	    // IllegalArgumentException. Under grouping FIELDNAME is added to GROUP BY.
	    StringBuilder joinBuilder = new StringBuilder();

	    for (String fieldId : fieldIds) {
	        String typeName = fieldsByType.entrySet().stream()
	                .filter(entry -> entry.getValue().contains(fieldId))
	                .map(Map.Entry::getKey)
	                .findFirst()
	                .orElseThrow(() -> new IllegalArgumentException("Field ID not found in fieldsByType: " + fieldId));

	        String alias = typeName + "_" + fieldId; // Create alias in the desired format

	        // Append JOIN clause
	        joinBuilder.append("LEFT JOIN ")
	                .append(typeName).append(" ")
	                .append(alias).append(" ")
	                .append("ON ")
	                .append(alias).append(".RESOURCEID = AM_ManagedObject.RESOURCEID ")
	                .append("AND ").append(alias).append(".FIELDID = ").append(fieldId).append(" ");

	        //appending selected columns
	        columnsToSelect.append(", ").append(alias).append(".FIELDNAME AS \"CUSTOMFIELD#")
	                .append(fieldId).append("\"");

	        if (!groupByAndOrderBy.isEmpty()) {
	            String groupByColumnName = alias+".FIELDNAME";
	            allColumnsFormattedNames.add(groupByColumnName); // Add to groupBy list as well
	        }
	    }
	    return joinBuilder;
	}

	/**
	 * The FROM position is searched again because the CTE was just inserted at the start; columns
	 * go in there, and joins are appended after everything built so far.
	 */
	private void insertColumnsAndJoins(AdvancedReportBuilder builder, StringBuilder columnsToSelect, StringBuilder joinBuilder) {
	    int indexOfFromMObject = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);

	    // Append columns and joins to the query
	    if (columnsToSelect.length() > 0) {
	        builder.inventoryDataQuery.insert(indexOfFromMObject, columnsToSelect);
	    }
	    builder.inventoryDataQuery.append(" ").append(joinBuilder.toString());
	}

	/**
	 * Validates and groups given field IDs by their corresponding field types such as
	 * LABELDATA, TEXTDATA, LISTDATA, and ENTITYDATA.
	 */
	private Map<String, List<String>> sanitizeAndGroupFieldIdsByType(List<String> fieldIds) {
	    // Drops ids that are not integers, then groups the rest by the type name of
	    // MyFieldUtil.getFieldType, dropping those whose type maps to "UNKNOWN"; input order is
	    // kept within each type.
	    Map<String, List<String>> fieldsByType = new HashMap<>();

	    List<String> sanitizedFieldIds = fieldIds.stream()
	            .filter(fieldId -> {
	                try {
	                    Integer.parseInt(fieldId);
	                    return true; // Valid integer
	                } catch (NumberFormatException e) {
	                    return false; // Invalid integer
	                }
	            })
	            .collect(Collectors.toList());

	    for (String fieldId : sanitizedFieldIds) {
	        int fieldType = MyFieldUtil.getFieldType(Integer.parseInt(fieldId));
	        String typeName = getFieldTypeName(fieldType);

	        if (!"UNKNOWN".equals(typeName)) {
	            fieldsByType.computeIfAbsent(typeName, k -> new ArrayList<>()).add(fieldId);
	        }
	    }
	    return fieldsByType;
	}

	/**
	 * Maps a numeric field type ID (from MyFieldUtil) to its corresponding field type name
	 * such as LABELDATA, TEXTDATA, LISTDATA, or ENTITYDATA.
	 */
	private String getFieldTypeName(int fieldType) {
	    // Codes from MyFieldUtil.getFieldType; -1, which callers treat as not found, and any other
	    // unlisted code give "UNKNOWN".
	    switch (fieldType) {
	        case 0: return "LABELDATA";
	        case 1:
	        case 3: return "TEXTDATA";
	        case 2: return "LISTDATA";
	        case 4:
	        case 5: return "ENTITYDATA";
	        default: return "UNKNOWN";
	    }
	}

	/**
	 * Builds a SQL WHERE clause fragment for a custom field filter based on the given
	 * JSON filter configuration, handling different field types and operators.
	 */
	private String buildFilterQueryForCustomField(JSONObject filterObject) throws JSONException {
	    // Builds the WHERE fragment for one custom field filter on the FIELDNAME of its join
	    // alias. List, label and entity fields match within their ", "-joined value; text fields
	    // compare the trimmed value. A field whose type is not found yields an empty string.
	    boolean isPostgres = DBQueryUtil.isPgsql();
	    // Extract and validate columnName
	    String columnName = filterObject.getString("columnName");
	    int fieldType = MyFieldUtil.getFieldType(Integer.parseInt(columnName));
	    StringBuilder queryBuilder = new StringBuilder();
	    if(fieldType != -1) {
		    String typeName = getFieldTypeName(fieldType);
		    String qualifiedColumnName = typeName + "_" + columnName + ".FIELDNAME";
	
		    // Extract and validate operator
		    String operator = filterObject.getString("operator").toLowerCase(); // Normalize to lowercase
		    
		    // Determine field type
		    boolean isLabelOrListOrEntityData = "LABELDATA".equals(typeName) ||
		    									"LISTDATA".equals(typeName) ||
		    									"ENTITYDATA".equals(typeName);
		    
		    // Generate query based on field type
		    if (isLabelOrListOrEntityData) {
		        // Extract value and determine if it is a multi-select field
		        String value = filterObject.get("value").toString();
		        // A JSON array value means several chosen values, each getting its own marker in
		        // the condition.
		        boolean isMultiSelectField = false;
		        int valueCount  = 1;
		
		        // Check if the value is a JSON array (for multi-select)
		        if (value.startsWith("[") && value.endsWith("]")) {
		            JSONArray arr = new JSONArray(value);
		            isMultiSelectField = true;
		            valueCount = arr.length();
		        }
		        queryBuilder = appendOperatorForLabelOrListData(operator, qualifiedColumnName, isPostgres, isMultiSelectField, valueCount);
		    } else {
		        queryBuilder = appendOperatorForOtherData(operator, qualifiedColumnName);
		    }
	    }
	    return queryBuilder.toString();
	}

	/**
	 * Builds the appropriate SQL operator clause for LABELDATA, LISTDATA or ENTITYDATA filter types
	 * based on operator and single/multi-select value configuration.
	 */
	private StringBuilder appendOperatorForLabelOrListData(String operator, String columnName, boolean isPostgres,boolean isMultiSelect, int valueCount) {
		// For list, label and entity fields: isempty and isnotempty compare COALESCE(column, '')
		// with a bound value, contains and notcontains use LIKE, = and != test membership in the
		// ", "-joined list with one condition per value for multi-select, and anything else must
		// pass requireComparisonOperator.
		StringBuilder queryBuilder = new StringBuilder();
	    
		switch (operator) {
	        case "isempty":
	            queryBuilder.append(" COALESCE(").append(columnName).append(", '') = ? ");
	            break;

	        case "isnotempty":
	        	queryBuilder.append(" COALESCE(").append(columnName).append(", '') != ? ");
	            break;

	        case "contains":
	        	queryBuilder.append(" ").append(columnName).append(" ");
	        	queryBuilder.append("LIKE ? ");
	            break;

	        case "notcontains":
	        	queryBuilder.append(" ").append(columnName).append(" ");
	        	queryBuilder.append("NOT LIKE ? ");
	            break;

	        case "=":
	            if (isMultiSelect) {
	            	appendMultiSelectCondition(queryBuilder, columnName, isPostgres,valueCount, true);
	            } else {
	            	appendSingleSelectCondition(queryBuilder, columnName, isPostgres, true);
	            }
	            break;

	        case "!=":
	            if (isMultiSelect) {
	            	appendMultiSelectCondition(queryBuilder, columnName, isPostgres, valueCount, false);
	            } else {
	            	appendSingleSelectCondition(queryBuilder, columnName, isPostgres, false);
	            }
	            break;

	        default:
	            queryBuilder.append(" ").append(columnName).append(" ");
	            queryBuilder.append(requireComparisonOperator(operator)).append(" ? ");
	    }
	    return queryBuilder;
	}

	/**
	 * Returns the segment if it holds only the given filter id, whitespace and parentheses,
	 * otherwise rejects it.
	 */
	private static String requireFilterPatternSegment(String segment, String key) {
	    // Accepts a pattern piece of optional spaces and parentheses around exactly the given id:
	    // for key "2", " 2) " passes while "2 AND 3" or "x2" throws IllegalArgumentException,
	    // which stops the filter clause from being written.
	    if (!segment.matches("[\\s()]*" + key + "[\\s()]*")) {
	        throw new IllegalArgumentException("Unsupported filter pattern segment: " + segment);
	    }
	    return segment;
	}

	/**
	 * Returns the given operator if it is a supported SQL comparison operator,
	 * otherwise rejects it.
	 */
	private static String requireComparisonOperator(String operator) {
	    // Allows only the listed comparison operators after trimming and returns the trimmed form;
	    // anything else throws IllegalArgumentException to the caller.
	    switch (operator.trim()) {
	        case "=":
	        case "!=":
	        case "<>":
	        case "<":
	        case ">":
	        case "<=":
	        case ">=":
	        case "like":
	        case "not like":
	            return operator.trim();
	        default:
	            throw new IllegalArgumentException("Unsupported filter operator: " + operator);
	    }
	}

	/**
	 * Builds the appropriate SQL operator clause for non-label/list data filter types
	 * with trimmed column values for string comparisons.
	 */
	private StringBuilder appendOperatorForOtherData(String operator, String columnName) {
	    // Text custom fields: same operators as the list variant, but the column is wrapped in
	    // TRIM so leading and trailing spaces do not affect the result.
	    StringBuilder queryBuilder = new StringBuilder();
	    switch (operator) {
	        case "isempty":
	            queryBuilder.append(" COALESCE(TRIM(").append(columnName).append("), '') = ? ");
	            break;

	        case "isnotempty":
	            queryBuilder.append(" COALESCE(TRIM(").append(columnName).append("), '') != ? ");
	            break;

	        case "contains":
	            queryBuilder.append(" TRIM(").append(columnName).append(") ");
	            queryBuilder.append("LIKE ? ");
	            break;

	        case "notcontains":
	            queryBuilder.append(" TRIM(").append(columnName).append(") ");
	            queryBuilder.append("NOT LIKE ? ");
	            break;

	        default:
	        	queryBuilder.append(" TRIM(").append(columnName).append(") ");
	        	queryBuilder.append(requireComparisonOperator(operator)).append(" ? ");
	    }
	    return queryBuilder;
	}

	/**
	 * Updates AM_ADVANCEDREPORTS_PARAMS for a given deleted custom field ID by adjusting or removing
	 * references to that field in groupBy, sortBy, selectedColumns, headerSequence, and filtersData.
	 */
	public static void updateAdvancedReportsParams(String fieldid) {
		// Removes one deleted custom field from every stored report parameter: each
		// AM_ADVANCEDREPORTS_PARAMS row goes through the ReportConfigCleaner function for its key,
		// and a changed value is written back, or the row deleted when it became empty. Other keys
		// are left alone, and a failure on one row is logged before moving to the next.
		ResultSet rs = null;
		try {
			String reportParamSql = "SELECT REPORTID, KEYCOLUMN, VALUECOLUMN FROM AM_ADVANCEDREPORTS_PARAMS";

			rs = AMConnectionPool.executeQueryStmt(reportParamSql);

			while (rs.next()) {
				int reportid = rs.getInt("REPORTID");
				String keycolumn = rs.getString("KEYCOLUMN");
				String valuecolumn = rs.getString("VALUECOLUMN");

				String updatedValue = valuecolumn;
				boolean needsUpdate = false;
				try {
					if ("groupBy".equals(keycolumn) || "sortBy".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.processGroupByAndSortBy(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);

					} else if ("selectedColumns".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.processSelectedColumnsForCustomField(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);

					} else if ("headerSequence".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.processHeaderSequenceForCustomFields(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);

					} else if ("filtersData".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.removeFilterByColumnName(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);
					}
				}catch(Exception e) {
					AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParams::Error occurred while processing AM_ADVANCEDREPORTS_PARAMS table to get updated value for deleted custom fields" + "::Field ID" + fieldid+ "::Exception::"+e.getMessage());
				}
				if (needsUpdate) {
					if (updatedValue.isEmpty()) {
						ReportConfigCleaner.deleteRecord(reportid, keycolumn);
					} else {
						ReportConfigCleaner.updateRecord(reportid, keycolumn, updatedValue);
					}
				}
			}
		}catch(Exception e) {
			AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParams::Error occurred while updating AM_ADVANCEDREPORTS_PARAMS table with deleted custom fields" + "::Field ID" + fieldid+ "::Exception::"+e.getMessage());	
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

    /**
     * Extracts time period, time window, excluded days, and business hour information
     * from report filter JSON data and adds them to the report properties map.
     */
    public static void getFilterByPeriodMetaData(Map map, Map<String, String> reportProperties) {
        // Adds readable period details to reportProperties under translated labels: the time
        // period with its range (custom needs startDate, endDate, startHour and endHour, otherwise
        // the named period's timestamps are used), the time window ("8-20" gets one label, any
        // other value the full operating period label), non-blank excluded days, and the business
        // hour name or "". Errors are logged and skip the remaining steps.
        if (map.containsKey("filtersData")) {
            String filtersDataJson = map.get("filtersData").toString();
            try {
                JSONObject filtersJson = new JSONObject(filtersDataJson);
                if(filtersJson.has("timePeriod")){
                    String timePeriod = filtersJson.get("timePeriod").toString();
                    long[] startEndTimeInMs = new long[2];
                    if("custom".equalsIgnoreCase(timePeriod) && filtersJson.has("startDate") && filtersJson.has("endDate") && filtersJson.has("startHour") && filtersJson.has("endHour") ){
                          startEndTimeInMs[0] = ReportsPeriodUtil.parseCustomTime(filtersJson.getString("startDate") + " " + filtersJson.getString("startHour"));
                          startEndTimeInMs[1] = ReportsPeriodUtil.parseCustomTime(filtersJson.getString("endDate") + " " + filtersJson.getString("endHour"));
                    } else {
                        startEndTimeInMs = ReportsPeriodUtil.getTimeStamp(timePeriod);
                    }
                    timePeriod = ReportsPeriodUtil.frameTimePeriodForReport(ReportsPeriodUtil.getTimePeriodDisplayName(timePeriod), startEndTimeInMs);
                    reportProperties.put(FormatUtil.getString("am.webclient.reports.timeperiod.text"), timePeriod);
                }
                if(filtersJson.has("timeWindow")){
                    String timeWindowID = filtersJson.get("timeWindow").toString();
                    timeWindowID = "8-20".equals(timeWindowID) ? FormatUtil.getString("am.webclient.reports.8to8time.text") : FormatUtil.getString("am.webclient.reports.fulloperatingperiod.text");
                    reportProperties.put(FormatUtil.getString("am.webclient.reports.timewindow.text"), timeWindowID);
                }
                if(filtersJson.has("excludedDays")){
                    String excludedDays = filtersJson.get("excludedDays").toString();
                    if(StringUtils.isNotBlank(excludedDays)) {
                        reportProperties.put(FormatUtil.getString("am.webclient.reports.excludeddays.text"), excludedDays);
                    }
                }
                if(filtersJson.has("businessRuleID")){
                    String businessRuleID = filtersJson.get("businessRuleID").toString();
                    businessRuleID = DBUtil.getBusinessHourName(Long.parseLong(businessRuleID));
                    reportProperties.put(FormatUtil.getString("am.admin.config.reporting.bh"), businessRuleID != null ? businessRuleID : "");
                }
            } catch (Exception e) {
                AMLog.debug("AdvancedReportsUtil::getFilterByPeriodMetaData::Exception occurred while getting filter data::Error::" + e.getMessage());
            }
        }
    }

    /**
     * Expands selected attribute IDs for Windows monitors by adding all related
     * attribute IDs using display name mapping from cache.
     */
    private List<Long> expandSelectedAttributeIdsForWindows(List selectedCols) {
        // Widens a selection of attribute id strings to every Windows attribute id sharing a
        // display name with one of them, using a map over all Constants.server_windows types. An
        // empty selection gives an empty list; a non-numeric id throws inside the loop and the ids
        // collected so far are returned.
        List<Long> relatedSelectedCols = new ArrayList<>();

        try {
            if (selectedCols == null || selectedCols.isEmpty()) {
                return relatedSelectedCols;
            }
            // Fetch Windows duplicate related attribute map once
            Map<String, List<Long>> displayNameToAttributeIdsMap = AttributesGlobalCache.getDisplayNameToAttributeIdsMap(Constants.server_windows);
            if (!displayNameToAttributeIdsMap.isEmpty()) {
                selectedCols.forEach(col -> {
                    String dispName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong((String)col));
                    if (dispName != null && displayNameToAttributeIdsMap.containsKey(dispName)) {
                        relatedSelectedCols.addAll(displayNameToAttributeIdsMap.get(dispName));
                    }
                });
            }
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::expandSelectedAttributeIdsForWindows::Exception occurred while fetching relevant Windows attribute IDs for selected columns::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }

        return relatedSelectedCols;
    }

    /**
     * Returns the localized display name, or the localized "Windows" string instead
     * when applicable, for grouping and display purposes.
     */
    private String getFormattedDisplayName(String displayName, boolean isWindows) {
        // All Windows types share one translated "Windows" label so their options merge under one
        // group entry.
        return isWindows ? FormatUtil.getString("Windows") : FormatUtil.getString(displayName);
    }

    /**
     * Constructs a consistent component identifier for aggregating performance attributes,
     * grouping Windows monitors under a common ComponentID when applicable.
     */
    private String getComponentIdForPerformance(String baseType, boolean isWindows) {
        // "file" gives "fileperf" and any Windows type "Windowsperf";
        // storePerformanceAttributeResults builds the same key.
        return (isWindows ? "Windows" : baseType) + "perf";
    }

    /**
     * Determines whether a performance attribute (by ID) should be included based on
     * explicit selection or related Windows attributes.
     */
    private boolean isPerformanceColumnSelected(String attId, List selectedCols, List<Long> relatedSelectedCols) {
        // An exact string match in selectedCols wins; otherwise the id is parsed and looked up in
        // the widened Windows list, a non-numeric id counting as not selected.
        try {
        	//check for selected columns
            if (selectedCols != null && selectedCols.contains(attId)) {
                return true;
            }

            // resolved related duplicate attributes
            if (relatedSelectedCols == null || relatedSelectedCols.isEmpty()) {
                return false;
            }
			try{
				return relatedSelectedCols.contains(Long.parseLong(attId)); 
			} catch (NumberFormatException e) {}
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::isPerformanceColumnSelected::Exception occurred while checking if performance column is selected::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Stores aggregated performance attribute meta information into idVsData map,
     * merging Windows-specific components without duplicates under a consolidated key.
     */
    private void storePerformanceAttributeResults(Map idVsData, String baseType, List componentsList, boolean isWindows) {
        // Windows lists merge into "Windowsperf" through addIfDisplayNameNotExists; other types
        // replace whatever was stored under "<type>perf".
        try {
        	// Use a single consolidated "Windows" key
            String key = (isWindows ? "Windows" : baseType) + "perf";

            if (isWindows) {
                // Merge without duplicates under consolidated key
                List currentList = (List) idVsData.getOrDefault(key, new ArrayList<>());
                List updatedList = addIfDisplayNameNotExists(currentList, componentsList);
                idVsData.put(key, updatedList);
            } else {
                idVsData.put(key, componentsList);
            }
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::storePerformanceAttributeResults::Exception occurred while storing performance attribute results::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Determines whether the given attribute belongs to a monitor type included in
     * Constants.server_windows by looking up its resource type from the cache.
     */
    private boolean isWindowsMonitorAttribute(long attID) {
    	// server_windows is a comma-separated string, so this is a substring test; an attribute
    	// without a cached resource type is not Windows.
    	String resourceType = AttributesGlobalCache.getResourceType(attID);
		return resourceType != null && Constants.server_windows.contains(resourceType);
    }

    /**
     * Adds entries from newList to currentList only when their "displayName" does not
     * already exist in currentList. Returns the merged list without duplicates.
     */
    public static List<Map> addIfDisplayNameNotExists(List<Map> currentList, List<Map> newList) {
        // Adds an entry only when no entry already in the result has the same non-null
        // displayName, so current [A] with new [A, B, B] gives [A, B]; entries without a
        // displayName are always added.
        List<Map> updatedList = new ArrayList<>(currentList); // Copy to avoid mutation
        try {
			for (Map newMap : newList) {
			    String newDisplayName = (String) newMap.get("displayName");

			    boolean exists = updatedList.stream()
			                                .anyMatch(existingMap ->
			                                        newDisplayName != null && newDisplayName.equals(existingMap.get("displayName")));
			    
			    if (!exists) {
			        updatedList.add(newMap);
			    }
			}
		} catch (Exception ex) {
			AMLog.debug("AdvancedReportsUtil::addIfDisplayNameNotExists::Exception occurred while adding non-existing attribute to the list::Exception - " + ex.getMessage());
            ex.printStackTrace();
		}
        return updatedList;
    }

    /**
     * Builds the SQL query fragment for a Windows monitor attribute. Related attribute IDs are
     * grouped by their archive table; several tables are combined with UNION ALL.
     */
    private StringBuffer buildWindowsMonitorQuery(
        long attID,
        String attributeDisplayName,
        Map<String, List<Long>> displayNameToAttributeIdsMap,
        String periodCondition,
        String minColumn,
        String maxColumn,
        String avgColumn,
        String percentileColumn,
        String tempTableName,
        String valueTypes,
        Integer percentileValue
    ) {
        // Builds the derived table for a Windows metric: ids sharing the display name are grouped
        // by archive table, skipping those without one. One table gives an "ATTRIBUTEID IN (...)"
        // query; several give a UNION ALL of per-table selects named COMBINED. Without related ids
        // or usable tables it falls back to the attribute's own table, and on failure returns an
        // empty buffer.
        StringBuffer queryFragment = new StringBuffer();

        try {
            List<Long> relatedWindowsAttributeIds = (displayNameToAttributeIdsMap != null) ? displayNameToAttributeIdsMap.get(attributeDisplayName) : null;

            // No duplicates case - fallback to single attribute query
            if (relatedWindowsAttributeIds == null || relatedWindowsAttributeIds.isEmpty()) {
                return buildSingleAttributeQuery(attID, periodCondition, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue);
            }

            // Group attribute IDs by their table name (from cache)
            Map<String, List<Long>> tableToAttributesMap = new LinkedHashMap<>();
            Map<String, String> tableToExpressionMap = new HashMap<>();

            for (Long attributeId : relatedWindowsAttributeIds) {
                String tableName = AttributesGlobalCache.getArchievedTableName(attributeId);
                String expression = AttributesGlobalCache.getExpression(attributeId);

                // Skip if table name is null or empty (defensive check)
                if (tableName == null || tableName.trim().isEmpty()) {
                    AMLog.debug("AdvancedReportsUtil::buildWindowsMonitorQuery::Skipping attributeId " + attributeId + " due to null/empty table name");
                    continue;
                }

                tableToAttributesMap.computeIfAbsent(tableName, k -> new ArrayList<>()).add(attributeId);
                // A table uses the expression of the first attribute seen for it.
                if (!tableToExpressionMap.containsKey(tableName)) {
                    tableToExpressionMap.put(tableName, expression);
                }
            }

            // Safety fallback - if grouping resulted in empty map, use single attribute query
            if (tableToAttributesMap.isEmpty()) {
                return buildSingleAttributeQuery(attID, periodCondition, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue);
            }

            // Single table case
            if (tableToAttributesMap.size() == 1) {
                Map.Entry<String, List<Long>> entry = tableToAttributesMap.entrySet().iterator().next();
                String tableName = entry.getKey();
                List<Long> attributeIds = entry.getValue();
                String expression = tableToExpressionMap.getOrDefault(tableName, "");

                String attributeIdsList = buildAttributeIdsList(attributeIds);
                String whereClause = "ATTRIBUTEID IN (" + attributeIdsList + ")" + periodCondition;

                queryFragment = buildPerformanceAggregateQuery(tableName, whereClause, expression, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue, "inner_win_" + attID);
            }
            // Multi-table case with UNION ALL
            else {
                StringBuilder unionSubquery = new StringBuilder(" (");
                boolean isFirst = true;

                for (Map.Entry<String, List<Long>> entry : tableToAttributesMap.entrySet()) {
                    String tableName = entry.getKey();
                    List<Long> attributeIds = entry.getValue();
                    String expression = tableToExpressionMap.getOrDefault(tableName, "");

                    if (!isFirst) {
                        unionSubquery.append(" UNION ALL ");
                    }
                    isFirst = false;

                    String attributeIdsList = buildAttributeIdsList(attributeIds);

                    // Each table's expression is applied to MINVALUE and MAXVALUE inside its own
                    // select, so the outer aggregate query gets no expression; TOTAL and
                    // TOTALCOUNT pass through as stored.
                    unionSubquery.append("SELECT RESID, MINVALUE").append(expression).append(" as MINVALUE, MAXVALUE").append(expression).append(" as MAXVALUE, TOTAL, TOTALCOUNT FROM ");
                    unionSubquery.append(tableName).append(" WHERE ATTRIBUTEID IN (").append(attributeIdsList).append(")").append(periodCondition);
                }

                unionSubquery.append(") COMBINED");

                queryFragment = buildPerformanceAggregateQuery(unionSubquery.toString(), null, null, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue, "inner_union_" + attID);
            }
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::buildWindowsMonitorQuery::Exception occurred while building Windows monitor query fragment::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }

        return queryFragment;
    }

    /**
     * Helper to build a comma-separated list of attribute IDs for SQL IN clause.
     */
    private String buildAttributeIdsList(List<Long> attributeIds) {
        // Joins the ids with ", ": [3, 4, 5] gives "3, 4, 5"; they are Long values, written into
        // the SQL directly.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attributeIds.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(attributeIds.get(i));
        }
        return sb.toString();
    }

	/**
	 * Build the aggregate query for a single attribute, reading from the attribute's archive table
	 */
	private StringBuffer buildSingleAttributeQuery(long attID, String periodCondition, String minColumn,
			String maxColumn, String avgColumn, String percentileColumn, String tempTableName, String valueTypes,
			Integer percentileValue) {
		// Aggregate query for one attribute id over its own archive table, applying its own
		// expression.
		String attributeArchiveTable = AttributesGlobalCache.getArchievedTableName(attID);
		String attributeExpression = AttributesGlobalCache.getExpression(attID);
		String whereClause = "ATTRIBUTEID = " + attID + periodCondition;
		return buildPerformanceAggregateQuery(attributeArchiveTable, whereClause, attributeExpression, minColumn,
				maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue, "inner_" + attID);
	}

	/**
	 * Update advanced reports parameters for Windows deduplication
	 * This method handles database updates for all stored reports
	 * Rules:
	 * - If selectedColumns is empty after cleanup, delete the record entirely
	 * - If headerSequence is empty after cleanup, delete the record entirely
	 */
	public void updateAdvancedReportsParamsForWindowsDeduplication() {
		// Rewrites every stored report whose selectedColumns has performance attributes under
		// "1000": later Windows attributes repeating an earlier one's display name are removed
		// from selectedColumns and headerSequence, or, when none repeat, headerSequence display
		// names are normalized. All rows are read into memory first. An emptied parameter is
		// deleted, a changed one updated; errors for one report are logged and the next processed.
		ResultSet rs = null;
		try {
			
			// Query to get all params of all reports
			String reportParamSql = "SELECT REPORTID, KEYCOLUMN, VALUECOLUMN FROM AM_ADVANCEDREPORTS_PARAMS ORDER BY REPORTID";
			rs = AMConnectionPool.executeQueryStmt(reportParamSql);
			
			
			// Store all params with their reportid
			Map<Integer, Map<String, String>> reportDataMap = new HashMap<>();
			
			
			while (rs.next()) {
				int reportid = rs.getInt("REPORTID");
				String keycolumn = rs.getString("KEYCOLUMN");
				String valuecolumn = rs.getString("VALUECOLUMN");
				reportDataMap.computeIfAbsent(reportid, k -> new HashMap<>()).put(keycolumn, valuecolumn);
				
				
			}
			
			
			// Process each report
			for (Map.Entry<Integer, Map<String, String>> entry : reportDataMap.entrySet()) {
				int reportid = entry.getKey();
				Map<String, String> reportData = entry.getValue();
				
				
				
				try {
					
					
					// Process selectedColumns: fetch, process, update, or delete
					String selectedColumnsJson = reportData.get("selectedColumns");
					
					if (selectedColumnsJson == null || selectedColumnsJson.trim().isEmpty()) {
						
						continue;
					}
					
					// Parse selectedColumns JSON
					JSONObject selectedColumns = new JSONObject(selectedColumnsJson);
					if (!selectedColumns.has("1000")) {
						
						continue;
					}
					
					// Process selectedColumns: detect duplicates and remove from both selectedColumns and headerSequence
					JSONArray performanceAttributes = selectedColumns.getJSONArray("1000");
					Set<String> attributeIdsToRemove = new HashSet<>();
					// Repeats need at least two performance attributes.
					if(performanceAttributes.length() > 1) {
						// Detect duplicates by display name and get attribute IDs to remove
						attributeIdsToRemove = getWindowsAttributeIdsToRemove(performanceAttributes);
					}
					
					// Remove duplicate attributes from both selectedColumns and headerSequence
					String cleanedSelectedColumns = selectedColumnsJson;
					if (!attributeIdsToRemove.isEmpty()) {
						cleanedSelectedColumns = processParamWithDeletedIds(selectedColumnsJson, attributeIdsToRemove, 
							wrapCleaner(ReportConfigCleaner::processSelectedColumnsForPerformanceAttribute), "{}");
					}
					
					if (cleanedSelectedColumns != null && !cleanedSelectedColumns.equals(selectedColumnsJson)) {
						JSONObject cleanedJson = new JSONObject(cleanedSelectedColumns);
						// Counts as empty when the whole object is empty or its "1000" list is.
						boolean isEmptySelectedColumns = cleanedJson.isEmpty() || 
							(cleanedJson.has("1000") && cleanedJson.getJSONArray("1000").isEmpty());
						
						if (isEmptySelectedColumns) {
							// Delete the entire record when selectedColumns is empty
							ReportConfigCleaner.deleteRecord(reportid, "selectedColumns");
						} else {
							// Update with cleaned data (duplicates removed)
							ReportConfigCleaner.updateRecord(reportid, "selectedColumns", cleanedSelectedColumns);
						}
					}
					
					// Clean headerSequence to match selectedColumns
					String headerSequenceJson = reportData.get("headerSequence");
					
					String cleanedHeaderSequence;
					if (!attributeIdsToRemove.isEmpty()) {
						// Duplicate attributes were removed, clean headerSequence to match selectedColumns
						cleanedHeaderSequence = processParamWithDeletedIds(headerSequenceJson, attributeIdsToRemove, 
							wrapCleaner(ReportConfigCleaner::processHeaderSequenceForWindowsDeDuplication), "[]");
					} else {
						// No duplicates in selectedColumns, just normalize Windows displaynames in headerSequence
						cleanedHeaderSequence = ReportConfigCleaner.normalizeWindowsDisplayNames(headerSequenceJson);
					}
					
					if (cleanedHeaderSequence != null && !cleanedHeaderSequence.equals(headerSequenceJson)) {
						// Parse cleaned array to check if it's empty
						JSONArray cleanedArray = new JSONArray(cleanedHeaderSequence);
						
						if (cleanedArray.isEmpty()) {
							// Delete the entire record when headerSequence is empty
							ReportConfigCleaner.deleteRecord(reportid, "headerSequence");
						} else {
							// Update with cleaned data
							ReportConfigCleaner.updateRecord(reportid, "headerSequence", cleanedHeaderSequence);
						}
					}
					
					AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParamsForWindowsDeduplication::Processed REPORTID: " + reportid + ", Removed attributes: " + attributeIdsToRemove);
					
					
				} catch (Exception e) {
					AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParamsForWindowsDeduplication::Error processing REPORTID: " + reportid + "::Exception::" + e.getMessage());
					
				}
			}
			
			
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParamsForWindowsDeduplication::Error occurred::Exception::" + e.getMessage());
			
		} finally {
			AMConnectionPool.closeResultSet(rs);
			
			
		}
	}

	/**
	 * Handle Windows attribute deduplication for parameter processing
	 * Detects duplicate entries and removes them
	 */
	private void handleWindowsAttributeDeduplicationForPlugin(HttpServletRequest request, Map<String, String> params) {
		// Applies the stored-report rules to request values, starting from values already
		// rewritten into params by handleDynamicUpdateForPlugin and writing results back into
		// params. Errors are logged and leave params as they stood at that point.
		try {
			String selectedColumnsJsonString = params.getOrDefault("selectedColumns", request.getParameter("selectedColumns"));
			if (selectedColumnsJsonString == null || selectedColumnsJsonString.trim().isEmpty()) {
				return;
			}

			JSONObject selectedColumns = new JSONObject(selectedColumnsJsonString);
			if (!selectedColumns.has("1000")) {
				return;
			}

			// Process selectedColumns: detect duplicates and remove from both selectedColumns and headerSequence
			JSONArray performanceAttributes = selectedColumns.getJSONArray("1000");
			Set<String> attributeIdsToRemove = new HashSet<>();
			if(performanceAttributes.length() > 1) {
				// Detect duplicates by display name and get attribute IDs to remove
				attributeIdsToRemove = getWindowsAttributeIdsToRemove(performanceAttributes);
			}
			
			// Remove duplicate attributes from both selectedColumns and headerSequence
			if (!attributeIdsToRemove.isEmpty()) {
				String cleanedSelectedColumns = processParamWithDeletedIds(selectedColumnsJsonString, attributeIdsToRemove, 
					wrapCleaner(ReportConfigCleaner::processSelectedColumnsForPerformanceAttribute), "{}");
				if (cleanedSelectedColumns != null) {
					params.put("selectedColumns", cleanedSelectedColumns);
				}
			}
			
			// Process headerSequence: remove attributes that were removed from selectedColumns OR normalize Windows displaynames
			// Get headerSequence for processing
			String headerSequenceJson = params.getOrDefault("headerSequence", request.getParameter("headerSequence"));
			if (headerSequenceJson != null && !headerSequenceJson.trim().isEmpty()) {
				String cleanedHeaderSequence;
				if (!attributeIdsToRemove.isEmpty()) {
					// Duplicate attributes were removed, clean headerSequence to match selectedColumns
					cleanedHeaderSequence = processParamWithDeletedIds(headerSequenceJson, attributeIdsToRemove, 
						wrapCleaner(ReportConfigCleaner::processHeaderSequenceForWindowsDeDuplication), "[]");
				} else {
					// No duplicates found, just normalize Windows displaynames in headerSequence
					cleanedHeaderSequence = ReportConfigCleaner.normalizeWindowsDisplayNames(headerSequenceJson);
				}
				if (cleanedHeaderSequence != null) {
					params.put("headerSequence", cleanedHeaderSequence);
				}
			}
			AMLog.debug("AdvancedReportsUtil::handleWindowsAttributeDeduplicationForPlugin::Processed Windows attributes");
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::handleWindowsAttributeDeduplicationForPlugin::Exception occurred: " + e.getMessage());
		}
	}

	/**
	 * Get IDs of Windows attributes whose display name repeats that of an earlier attribute
	 */
	private Set<String> getWindowsAttributeIdsToRemove(JSONArray performanceAttributes) {
		// Keeps the first attribute of each translated display name in array order and returns the
		// ids of later Windows attributes with the same name; non-Windows attributes and those
		// without cached details are ignored. For 501, 502, 503 where 501 and 503 share a name the
		// result is {"503"}. A non-numeric entry ends the scan with what was found.
		Set<String> attributeIdsToRemove = new HashSet<>();
		Map<String, String> displayNameToFirstId = new LinkedHashMap<>();
		
		try {
			for (int i = 0; i < performanceAttributes.length(); i++) {
				String attId = performanceAttributes.getString(i);
				long attributeId = Long.parseLong(attId);
				if (isWindowsMonitorAttribute(attributeId)) {
					Map<String, String> attributeDetails = AttributesGlobalCache.getAttributeDetails(attributeId);
					if (attributeDetails != null) {
						String displayName = FormatUtil.getString(attributeDetails.get("DISPLAYNAME"));
						if (displayNameToFirstId.containsKey(displayName)) {
							attributeIdsToRemove.add(attId);
						} else {
							displayNameToFirstId.put(displayName, attId);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::getWindowsAttributeIdsToRemove::Exception: " + e.getMessage());
		}
		
		return attributeIdsToRemove;
	}

	/**
	 * Repeats the single-value test once per value, joined by OR for "=" (any value present) and
	 * AND for "!=" (none present); two values on PostgreSQL with "=" give " (? =
	 * ANY(string_to_array(col, ', ')) OR ? = ANY(string_to_array(col, ', ')) ) ".
	 */
	private void appendMultiSelectCondition(StringBuilder queryBuilder, String columnName, boolean isPostgres, int valueCount, boolean isEquality) {
		queryBuilder.append(" (");
		String logicalOperator = isEquality ? " OR " : " AND ";

		for (int i = 0; i < valueCount; i++) {
			if (i > 0) {
				queryBuilder.append(logicalOperator);
			}
			appendSingleSelectCondition(queryBuilder, columnName, isPostgres, isEquality);
		}
		queryBuilder.append(") ");
	}

	/**
	 * Tests one bound value against a ", "-joined list: PostgreSQL splits the list with
	 * string_to_array, other databases pad both value and list with ", " and use CHARINDEX, so
	 * "ab" does not match inside "cab, d" because ", ab, " is not in ", cab, d, ".
	 */
	private void appendSingleSelectCondition(StringBuilder queryBuilder, String columnName, boolean isPostgres, boolean isEquality) {
		if (isPostgres) {
			String operator = isEquality ? "= ANY" : "<> ALL";
			queryBuilder.append("? ").append(operator).append("(string_to_array(").append(columnName).append(", ', ')) ");
		} else {
			String comparison = isEquality ? "> 0" : "= 0";
			queryBuilder.append("CHARINDEX(', ' + ? + ', ', ', ' + ").append(columnName).append(" + ', ') ").append(comparison).append(" ");
		}
	}

	/**
	 * Append operator-based condition to the query
	 * Builds condition parts like: `column < ?`, `column LIKE ?`, `column IN (?, ?)`, etc.
	 */
	private void appendOperatorCondition(StringBuffer buffer, String operator, boolean isMultiSelect, int valueCount) {
		// Completes a component or configuration filter: isempty and isnotempty wrap the
		// expression in COALESCE(..., '') compared with a bound value, contains uses LIKE, = and
		// != use one marker or IN / NOT IN with valueCount markers (3 gives "IN (?, ?, ?)"), and
		// anything else must pass requireComparisonOperator.
		switch (operator) {
			case "isempty":
				// Save original expression before replacing buffer content
				String columnExpressionEmpty = buffer.toString();
				buffer.setLength(0);
				buffer.append("COALESCE(").append(columnExpressionEmpty).append(", '') = ? ");
				break;
			case "isnotempty":
				// Save original expression before replacing buffer content
				String columnExpressionNotEmpty = buffer.toString();
				buffer.setLength(0);
				buffer.append("COALESCE(").append(columnExpressionNotEmpty).append(", '') != ? ");
				break;
			case "contains":
				buffer.append(" LIKE ? ");
				break;
			case "notcontains":
				buffer.append(" NOT LIKE ? ");
				break;
			case "=":
				buffer.append(" ");
				if (isMultiSelect) {
					buffer.append("IN (").append(String.join(", ", Collections.nCopies(valueCount, "?"))).append(") ");
				} else {
					buffer.append("= ? ");
				}
				break;
			case "!=":
				buffer.append(" ");
				if (isMultiSelect) {
					buffer.append("NOT IN (").append(String.join(", ", Collections.nCopies(valueCount, "?"))).append(") ");
				} else {
					buffer.append("!= ? ");
				}
				break;
			default:
				// Any other operator must be a supported comparison operator, followed by a single
				// placeholder.
				buffer.append(" ").append(requireComparisonOperator(operator)).append(" ? ");
		}
	}

	/**
	 * Get ordinal suffix for a number (st, nd, rd, th)
	 * Examples: 1 -> "st", 2 -> "nd", 3 -> "rd", 4 -> "th", 11 -> "th", 21 -> "st", etc.
	 * @param number The number
	 * @return The ordinal suffix (st, nd, rd, or th)
	 */
	private String getOrdinalSuffix(int number) {
		// Handle special cases: 11, 12, 13 always use "th"
		if (number >= 11 && number <= 13) {
			return "th";
		}
		
		// Get the last digit
		int lastDigit = number % 10;
		
		// Callers pass 1..99, where the 11 to 13 test covers every teen case: 12 gives "th", 22
		// "nd", 95 "th".
		switch (lastDigit) {
			case 1:
				return "st";
			case 2:
				return "nd";
			case 3:
				return "rd";
			default:
				return "th";
		}
	}

	/**
	 * Build PERCENTILE_DISC SQL fragment for percentile calculation
	 * @param expression The value expression appended to the computed value
	 * @param percentileColumn The alias for the percentile result column
	 * @param percentileValue The percentile value (1-99), defaults to 95 if null or invalid
	 * @return The SQL fragment for percentile calculation (PERCENTILE_DISC) or empty string if invalid
	 */
	private String buildPercentileSQL(String expression, String percentileColumn, Integer percentileValue) {
		// Validate percentileColumn parameter
		if (StringUtils.isBlank(percentileColumn)) {
			AMLog.debug("AdvancedReportsUtil::buildPercentileSQL::percentileColumn is null or empty, returning empty SQL fragment");
			return "";
		}
		
		// Validate and set default percentile value
		int pValue = (percentileValue != null && percentileValue >= 1 && percentileValue <= 99) ? percentileValue : 95;
		// 90 gives 0.9 and 95 gives 0.95, written as PERCENTILE_DISC(0.9) or
		// PERCENTILE_DISC(0.95).
		double percentileDecimal = pValue / 100.0; // 0.95 for 95
		
		StringBuilder sql = new StringBuilder();
		
		try {
			sql.append(", PERCENTILE_DISC(").append(percentileDecimal)
			   .append(") WITHIN GROUP (ORDER BY ");
			
			// The percentile is taken over each archived row's average TOTAL / TOTALCOUNT with the
			// expression applied and rounded to 2 places; NULLIF turns a zero count into NULL
			// instead of a division by zero, and the aggregate skips those nulls.
			sql.append("ROUND(TOTAL * 1.0 / NULLIF(TOTALCOUNT, 0)");
			if (expression != null && !expression.trim().isEmpty()) {
				sql.append(expression);
			}
			sql.append(", 2)) as ").append(percentileColumn);

		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::buildPercentileSQL::Exception while building percentile SQL:: Exception - " + e.getMessage());
			e.printStackTrace();
			return "";
		}
		
		return sql.toString();
	}

	/**
	 * Build PERCENTILE_DISC OVER() clause for MSSQL inner query
	 * This is used to calculate row-level percentile values in the inner subquery
	 * @param expression The value expression appended to the computed value
	 * @param percentileColumn The alias for the percentile result column
	 * @param percentileValue The percentile value (1-99), defaults to 95 if null or invalid
	 * @return The PERCENTILE_DISC OVER() SQL fragment or empty string if invalid
	 */
	private String buildMSSQLPercentileInnerSelect(String expression, String percentileColumn, Integer percentileValue) {
		// Validate percentileColumn parameter
		if (StringUtils.isBlank(percentileColumn)) {
			return "";
		}
		
		// Validate and set default percentile value
		int pValue = (percentileValue != null && percentileValue >= 1 && percentileValue <= 99) ? percentileValue : 95;
		// On SQL Server PERCENTILE_DISC exists only as a window function, so the value is computed
		// per RESID with OVER in the inner select and the outer query takes MAX of it, the value
		// being the same on every row of a RESID.
		double percentileDecimal = pValue / 100.0;
		
		StringBuilder sql = new StringBuilder();
		
		// Create a distinct alias for the calculated column to avoid conflict
		// When percentileColumn is "95thPercentile", calcColumnAlias becomes "95thPercentile_calc"
		String calcColumnAlias = appendSuffixToColumnAlias(percentileColumn, "_calc");
		
		sql.append(", PERCENTILE_DISC(").append(percentileDecimal)
		   .append(") WITHIN GROUP (ORDER BY ");
		// Casting both sides to FLOAT keeps SQL Server from doing integer division.
		sql.append("ROUND(CAST(TOTAL AS FLOAT) / NULLIF(CAST(TOTALCOUNT AS FLOAT), 0)");
		if (expression != null && !expression.trim().isEmpty()) {
			sql.append(expression);
		}
		sql.append(", 2)) OVER (PARTITION BY RESID) as ").append(calcColumnAlias);
		
		return sql.toString();
	}

	/**
	 * Append a suffix to a column alias, handling quoted identifiers correctly.
	 * For quoted aliases like "95thPercentile", appending "_calc" should result in
	 * "95thPercentile_calc" (inside the quotes), not "95thPercentile"_calc.
	 * 
	 * @param columnAlias The column alias (may be quoted with double quotes)
	 * @param suffix The suffix to append (e.g., "_calc")
	 * @return The modified column alias with suffix appended inside quotes if quoted
	 */
	private String appendSuffixToColumnAlias(String columnAlias, String suffix) {
		// "perf_5_95thpercentile" in quotes becomes "perf_5_95thpercentile_calc" in quotes; a bare
		// pair of quotes counts as unquoted and just gets the suffix.
		if (columnAlias == null || columnAlias.isEmpty()) {
			return columnAlias;
		}
		
		// Check if the alias is quoted (starts and ends with double quotes)
		if (columnAlias.startsWith("\"") && columnAlias.endsWith("\"") && columnAlias.length() > 2) {
			// Insert suffix before the closing quote: "alias" -> "alias_calc"
			return columnAlias.substring(0, columnAlias.length() - 1) + suffix + "\"";
		} else {
			// No quotes, just append the suffix
			return columnAlias + suffix;
		}
	}

	/**
	 * Build a performance aggregate query (MIN, MAX, AVG, 95thPercentile)
	 *
	 * @param tableName          The table name to query from
	 * @param whereClause        The WHERE clause conditions (can be null or empty for queries without conditions)
	 * @param expression         The value expression appended to each aggregate
	 * @param minColumn          The column name for MIN values
	 * @param maxColumn          The column name for MAX values
	 * @param avgColumn          The column name for AVG values
	 * @param percentileColumn   The column name for percentile values
	 * @param tempTableName      The alias for the temporary result table
	 * @param valueTypes         Value types to include (e.g., "Min,Max,Avg,95thPercentile")
	 * @param percentileValue    The percentile value (1-99), defaults to 95 if null or invalid
	 * @param innerTableAlias    The alias for the inner table (used in MSSQL-specific queries)
	 * @return StringBuffer containing the complete SQL query fragment
	 */
	private StringBuffer buildPerformanceAggregateQuery(String tableName, String whereClause, String expression,
			String minColumn, String maxColumn, String avgColumn, String percentileColumn, String tempTableName,
			String valueTypes, Integer percentileValue, String innerTableAlias) {
		
		// Null safety checks
		if (valueTypes == null) {
			// With no value types the query selects only RESID; a missing expression appends
			// nothing to the aggregates.
			valueTypes = "";
		}
		if (expression == null) {
			expression = "";
		}

		// The percentile is added only when requested and an alias exists; on SQL Server it also
		// switches the FROM part to an inner select.
		boolean needsPercentile = valueTypes.contains("95thPercentile") && percentileColumn != null
				&& !percentileColumn.trim().isEmpty();
		boolean isMSSQL = DBQueryUtil.isMssql();
		boolean hasWhereClause = (whereClause != null && !whereClause.trim().isEmpty());

		// Result form is " (SELECT RESID, <aggregates> FROM <table> [WHERE ...] GROUP BY RESID) as
		// <alias>"; Min and Avg for attribute 5 give ", MIN(MINVALUE) as "perf_5_min",
		// ROUND((SUM(TOTAL) * 1.0/SUM(TOTALCOUNT)), 2) as "perf_5_avg"".
		StringBuffer query = new StringBuffer(" (SELECT RESID");

		// Add value aggregation columns based on value types
		if (valueTypes.contains("Min") && minColumn != null) {
			query.append(", MIN(MINVALUE)").append(expression).append(" as ").append(minColumn);
		}
		if (valueTypes.contains("Max") && maxColumn != null) {
			query.append(", MAX(MAXVALUE)").append(expression).append(" as ").append(maxColumn);
		}
		if (valueTypes.contains("Avg") && avgColumn != null) {
			// The average is weighted by sample count: rows (TOTAL 10, TOTALCOUNT 1) and (30, 2)
			// give 40 / 3 = 13.33, not 12.5, the mean of the per-row averages; "* 1.0" keeps the
			// division from being integer division.
			query.append(", ROUND((SUM(TOTAL) * 1.0/SUM(TOTALCOUNT))").append(expression).append(", 2) as ")
					.append(avgColumn);
		}
		
		// Handle 95th Percentile calculation
		if (needsPercentile) {
			// SQL Server takes the value the inner select computed per RESID; other databases
			// aggregate with PERCENTILE_DISC WITHIN GROUP here.
			if (isMSSQL) {
				// For MSSQL: max value from inner select 
				String calcColumnAlias = appendSuffixToColumnAlias(percentileColumn, "_calc");
				query.append(", MAX(").append(calcColumnAlias).append(") as ").append(percentileColumn);
			} else {
				// For other databases: use PERCENTILE_DISC WITHIN GROUP directly
				query.append(buildPercentileSQL(expression, percentileColumn, percentileValue));
			}
		}

		// Build FROM clause
		// For MSSQL with percentile, use inner select
		// For other cases, use simple FROM
		if (needsPercentile && isMSSQL) {
			// MSSQL case: Build inner select
			query.append(" FROM (SELECT RESID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT");
			// Add per-row percentile column computed with PERCENTILE_DISC ... OVER (PARTITION BY RESID)
			String mssqlPercentileInner = buildMSSQLPercentileInnerSelect(expression, percentileColumn,
					percentileValue);
			// The inner select keeps the raw columns for the outer MIN, MAX and SUM, adds the
			// "_calc" column, applies the WHERE clause and is aliased innerTableAlias.
			query.append(mssqlPercentileInner);
			query.append(" FROM ").append(tableName);
			if (hasWhereClause) {
				query.append(" WHERE ").append(whereClause);
			}
			query.append(") as ").append(innerTableAlias);
		} else {
			// Simple FROM clause when not using the MSSQL inner select
			query.append(" FROM ").append(tableName);
			if (hasWhereClause) {
				query.append(" WHERE ").append(whereClause);
			}
		}
		// The alias is the name the caller's ON clause and selected columns use, such as "
		// table0".
		query.append(" GROUP BY RESID) as ").append(tempTableName);

		return query;
	}

}
