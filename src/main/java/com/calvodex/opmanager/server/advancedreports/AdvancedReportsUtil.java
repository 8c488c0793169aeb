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

public class AdvancedReportsUtil {

    private AdvancedReportsDataStore dataStore;
    private List<String> allComponentIds = new ArrayList<String>();
    private boolean getOnlyModelData = false;
    private Properties paginationProps = null;
    int indexOfFromMObj = -1;
    private boolean isPreviewReport = false;
    private boolean defaultCond = false;
    private Module module;
    private Map<String, InventoryProperties> customFunctions = new HashMap<>();
    private List groupByDisplayNames = new ArrayList<>();
    private int groupByCount = 0;
    private Map groupByIdVsColName = new HashMap<>();
    private Set<String> allColumnsFormattedNames = new LinkedHashSet<>();
    private Set<String> displayNamesForResultSet = new LinkedHashSet<>();
    List headers = new ArrayList<>();

    public AdvancedReportsUtil() {
        dataStore = AdvancedReportsDataStore.getInstance();
    }

    /**
     * props holds pagination settings. getOnlyColumnData is kept as getOnlyModelData.
     */
    public AdvancedReportsUtil(Properties props, boolean getOnlyColumnData) {
        dataStore = AdvancedReportsDataStore.getInstance();
        paginationProps = props;
        getOnlyModelData = getOnlyColumnData;
    }

    public Module getNewModuleObject() {return new Module();}
    public Component getNewComponentObject() {return new Component();}
    public InventoryProperties getNewInventoryPropertiesObject() {return new InventoryProperties();}

    public Map getModuleData(String id) {
        return getModuleData(id, null, null);
    }

    public Map getModuleData(String id, Map selectedComponentDataForEdit) {
        return getModuleData(id, selectedComponentDataForEdit, null);
    }

    public Map getModuleData(String id, Map selectedComponentDataForEdit, Module moduleDataForEdit) {
        List filtersData = new ArrayList();
        Map moduleInformation = new HashMap();
        Map idVsData = new HashMap();
        List avaiableColumnsListForCommonData = new ArrayList();
        Map groupedData = new HashMap();

        Module moduleData = dataStore.getModuleData(Integer.parseInt(id));
        Map<Integer, Component> componentObjects = moduleData.componentData;

        boolean isGeneralPropertiesNeeded = false;

        // For each component in the module, the columns it offers are collected and marked as
        // selected if the edit data lists them. Components of type "ALL" go into the shared
        // Common_Information list. All others are grouped under their own componentType, and lists
        // are merged when two components share a type.
        for(Integer componentId : componentObjects.keySet()) {
            List selectedCols = new ArrayList();
            if(selectedComponentDataForEdit != null && selectedComponentDataForEdit.containsKey(componentId)){
                selectedCols = (List) selectedComponentDataForEdit.get(componentId);
            }

            Component componentObject = componentObjects.get(componentId);
            String componentType = componentObject.componentType;

            if(!componentType.equals("ALL")){ 
                addColsToSelectBasedOnParentComp(componentObject,groupedData, moduleData);
            }
            List availableColumnsList = new ArrayList();

            for (String columnName : componentObject.inventoryData.keySet()) {
                InventoryProperties inventoryProperties = componentObject.inventoryData.get(columnName);
                boolean isSelected = false;
                // If selectedComponentDataForEdit is null, or has no entry for this component, the
                // list is empty and nothing is marked selected.
                if((selectedCols).contains(columnName)) {
                    isSelected = true;
                }
                
                if(!componentType.equals("ALL")) {
                    Map componentData = new HashMap();
                    componentData.put("componentType",FormatUtil.getString(componentObject.componentTypeTranslationKey));
                    componentData.put("componentId",componentObject.componentType);
                    addColumnsDataMapToList(availableColumnsList,inventoryProperties.displayName,columnName,componentId,componentObject.componentType,isSelected,inventoryProperties.columnID);
                    // A column goes into the filter list only when it is not flagged ignoreFilter.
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

            if(idVsData.containsKey(componentObject.componentType)) {
                List colsList = (List) idVsData.get(componentObject.componentType);
                colsList.addAll(availableColumnsList);
            }
            else {
                idVsData.put(componentObject.componentType,availableColumnsList);
            }
        }

        if(isGeneralPropertiesNeeded) {
            Map commonInformation = new HashMap();
            commonInformation.put("componentType", FormatUtil.getString("am.webclient.monitorgroup.inventory"));
            commonInformation.put("componentId","Common_Information");
            addIntoGroupedData("1", FormatUtil.getString("am.javaruntime.general"),commonInformation,groupedData);
        }
        // Common_Information is always put in idVsData, even as an empty list. Its group header is
        // added only if some component of type "ALL" was seen.
        idVsData.put("Common_Information",avaiableColumnsListForCommonData);

        // When an edit module is given, it receives every component of the loaded module. Entries
        // it already has under the same ids are replaced.
        if(moduleDataForEdit != null) {
            moduleDataForEdit.componentData.putAll(moduleData.componentData);
        }
        List selectedCols = new ArrayList();
        List selectedPerformanceMetricsCols = new ArrayList();
        // Keys 201, 202 and 1000 hold the selected configuration, custom field and performance
        // columns. The render methods below tag their rows with these same ids.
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
        // Custom fields, configuration data and performance data all add to the same groupedData,
        // filtersData and idVsData maps. A later call can therefore overwrite an idVsData key set
        // by an earlier one.
        renderCustomFields(groupedData, filtersData, idVsData,selectedCustomFieldsCols);
        renderConfigAttributesData(groupedData,filtersData,idVsData,selectedCols);
        renderPerformData(groupedData,idVsData,selectedPerformanceMetricsCols);
        moduleInformation.put("columnsToSelect", groupedData);
        moduleInformation.put("Filters", filtersData);
        moduleInformation.put("idVsData", idVsData);
        moduleInformation.put("maxConfCount", 15);

        List businessHourDetails = VMReportUtilities.returnBusinessHours();
        // businessHourDetails is left out of the result when no business hours are defined.
        if(!businessHourDetails.isEmpty()) {
            moduleInformation.put("businessHourDetails", businessHourDetails);
        }
        return moduleInformation;
    }

    public void renderGeneralConfigDetails(Map groupedData, List filtersData, Map idVsData, List selectedCols){
        List componentsList = new ArrayList();
        Map commonInformation = new HashMap();
        commonInformation.put("componentType", FormatUtil.getString("am.webclient.reports.general.config.info"));
        commonInformation.put("componentId","General Configuration Data");
        commonInformation.put("isConfigData","true");
        addIntoGroupedData("3",FormatUtil.getString("am.webclient.configuration.data.text"),commonInformation,groupedData);
        for(String attribute :APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet()){
            Map attributeDetails = (Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(attribute);
            String displayName = (String) attributeDetails.get("displayName");

            boolean isSelected = false;
            if((selectedCols).contains(attribute)) {
                isSelected = true;
            }

            addColumnsDataMapToList(componentsList,displayName,attribute,201,"General Configuration Data",isSelected,attribute);
            filtersData.add(getFiltersMap(201,"General Configuration Data",attribute,displayName,null));
        }
        idVsData.put("General Configuration Data",componentsList);
    }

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
            // Server configuration rows are built from the HOST_CONF attributes in the global
            // cache. Any exception is printed and stops the loop, but the list gathered up to that
            // point is still stored under "Servers".
            ArrayList<Long> attributeIds = AttributesGlobalCache.getAttributeIdsOfResType("HOST_CONF");
            for (Long l : attributeIds) {
                attributeid = l.longValue();
                attributeDetails = AttributesGlobalCache.getAttributeDetails(attributeid);
                attribute = String.valueOf(attributeid);
                // Attributes 10034 and 10002, and any attribute with no cached details, are
                // skipped and logged. Because of this skip, the display-name overrides for those
                // same ids further down are never reached.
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
                    // A unit is appended in brackets unless it is null, empty or "-".
                    if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
                        nameBuilder.append("(").append(unit).append(")");
                    }
                    addColumnsDataMapToList(componentsList, nameBuilder.toString(), attribute, 201, "Servers", isSelected, attribute);
                    filtersData.add(getFiltersMap(201, "Servers", attribute, nameBuilder.toString(), null));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        idVsData.put("Servers",componentsList);
    }

    public void renderConfigDataForResourceType(Map groupedData,String resType,String displayName,List filtersData,Map idVsData,List selectedCols){
        ResultSet rs = null;
        boolean isFirst=true;
        PreparedStatement ps = null;
        try{
            // Only TYPE 5 or 6 attributes are listed, leaving out ids already covered by the cache
            // loader and unsupported ids. Both lists are joined straight into the NOT IN clause,
            // so it needs at least one id between them to stay valid SQL.
            ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID,DISPLAYNAME,TYPE FROM AM_ATTRIBUTES WHERE RESOURCETYPE = ? AND (TYPE = 5 OR TYPE = 6 ) AND ATTRIBUTEID NOT IN ("
                            + StringUtils.join(APMConfigAttributesCacheLoader.getAttIDS(), ",") + "," + StringUtils.join(APMConfigAttributesCacheLoader.getUnSupportedAttids(), ",") + ")");
            ps.setString(1,resType);
            rs = AMConnectionPool.executeQuery(ps);

            List componentsList = new ArrayList();

            while(rs.next()){
                // As with performance data, the configuration group header is added only when the
                // type has at least one row.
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
            // Every Windows server type writes under the single key "Windows". If several such
            // types are present, the last one rendered replaces the earlier lists.
            if(Constants.server_windows.contains(resType)){
                idVsData.put("Windows",componentsList);
            }else {
                idVsData.put(resType, componentsList);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public void renderPerformanceResourceType(Map groupedData,List<String> resTypes,String displayName,Map idVsData,List selectedCols,boolean isWindows){
        ResultSet rs = null;
        boolean isFirst=true;
        PreparedStatement ps = null;
        try{
            // Performance attributes come from AM_ATTRIBUTES joined to AM_ATTRIBUTES_EXT, kept
            // only when archiving and reports are both enabled and TYPE is 0, 7 or 8. The IN
            // clause gets exactly resTypes.size() placeholders, which the loop below fills in
            // order. "order by 1" sorts by attribute id.
            ps = AMConnectionPool.getPreparedStatement("select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE "+ DBQueryUtil.getInPreparedStmt(resTypes.size())+" and AM_ATTRIBUTES.ATTRIBUTEID not in (413,2708,2704,2742,2744,2786,2787,2704,4227,4228,9891,13068) and (AM_ATTRIBUTES.TYPE = 0 OR AM_ATTRIBUTES.TYPE=8 OR AM_ATTRIBUTES.TYPE=7) AND AM_ATTRIBUTES_EXT.ISARCHIVEING = 1 AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED =1 order by 1");
            for(int i = 0; i < resTypes.size(); i++) {
                ps.setString(i+1, resTypes.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            List componentsList = new ArrayList();
            // For Windows types, selectedCols is first expanded into related attribute ids so that
            // a selection also matches its counterparts. Other types pass an empty list, so only a
            // direct id match counts.
            List<Long> relatedSelectedCols = isWindows ? expandSelectedAttributeIdsForWindows(selectedCols) : new ArrayList<>();

            while(rs.next()){
                // The group header is added only once the query returns its first row, so a
                // resource type with no reportable attributes adds no empty group. The header's id
                // comes from the first entry of resTypes.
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
                if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
                    nameBuilder.append(" ").append(FormatUtil.getString("in")).append(" ").append(FormatUtil.getString(unit));
                }
                // Each column name gets its resource type name in brackets. For example, a
                // "Response Time" attribute in "ms" on a type shown as "Server" becomes "Response
                // Time in ms (Server)", with each part run through FormatUtil.getString.
                nameBuilder.append(" (").append(getFormattedDisplayName(displayName, isWindows)).append(")");

                boolean isSelected = isPerformanceColumnSelected(attId,selectedCols,relatedSelectedCols);
                addColumnsDataMapToList(componentsList,nameBuilder.toString(),attId,1000,getComponentIdForPerformance(resTypes.get(0), isWindows),isSelected,attId);
            }
            // Results are stored under the first entry of resTypes. For the combined
            // file/directory call, both types therefore share one entry.
            storePerformanceAttributeResults(idVsData,resTypes.get(0),componentsList,isWindows);

        }catch (Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public void renderConfigAttributesData(Map groupedData,List filtersData,Map idVsData,List selectedCols){
        renderGeneralConfigDetails(groupedData,filtersData,idVsData,selectedCols);
        renderServerConfigDetails(groupedData,filtersData,idVsData,selectedCols);
        

        // Resource types are taken only from those that have managed objects, leaving out HAI and
        // MYSQL-DB-server. Each type runs its own attribute query.
        String resourceTypesQuery = "SELECT DISTINCT mrt.RESOURCETYPE,mrt.DISPLAYNAME FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mo.TYPE NOT IN ('HAI','MYSQL-DB-server') ORDER BY 1";
        
        ResultSet rs = null;
        String resourceType=null;
        String displayName=null;
        try {
            rs = AMConnectionPool.executeQueryStmt(resourceTypesQuery);
            while(rs.next()){
                resourceType = rs.getString(1);
                displayName = rs.getString(2);
                renderConfigDataForResourceType(groupedData, resourceType, displayName, filtersData, idVsData, selectedCols);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public void renderPerformData(Map groupedData, Map idVsData, List selectedCols){
        // Unlike the configuration query, this one leaves out only HAI, so MYSQL-DB-server also
        // gets performance columns.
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
                // File and directory are reported as one group. The first of the two met by the
                // query renders both, and the other is skipped. The group takes the display name
                // of whichever one came first in the ORDER BY 1 result.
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
                // The Windows flag follows the resource type of the current row. It also decides
                // the key and display name the rows are stored under.
                boolean isWindows = Constants.server_windows.contains(resourceType);
                renderPerformanceResourceType(groupedData, resourceTypes, displayName, idVsData, selectedCols,isWindows);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private String decodeParameter(String parameter) {
        return parameter != null ? FormatUtil.decodeSplCharacters(parameter) : null;
    }

    public Map generateReport(HttpServletRequest request) throws Exception
    {
        // If the column check fails, an empty map is returned and no report is built.
        boolean isAdvancedReportColumnAuthorised = isAuthorisedAdvancedReportColumn(request);
        AMLog.debug("ADV report Validation :" + isAdvancedReportColumnAuthorised);
        if (!isAdvancedReportColumnAuthorised) {
            AMLog.debug("Advanced Reports Column Validation Failed");
            return new HashMap();
        }
        Enumeration<String> params = request.getParameterNames();
        // Every request parameter name and value is written to the debug log.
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

        Integer numberOfRowsToShow = AMSecurityUtil.parseInt(request.getParameter("show"),false);

        Integer percentileValue = AMSecurityUtil.parseInt(request.getParameter("percentileValue"),false);

        groupBy = decodeParameter(groupBy);
        sortBy = decodeParameter(sortBy);
        valueTypes = decodeParameter(valueTypes);
        filtersData = decodeParameter(filtersData);
        selectedColumns = decodeParameter(selectedColumns);
        headerSequence = decodeParameter(headerSequence);
        // In plugin mode, the handlers may rewrite parameters into modifiedParams. A rewritten
        // value takes the place of the decoded one, and any parameter not rewritten keeps its
        // decoded value. valueTypes is never rewritten.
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
        // Null parameters leave the builder's own defaults in place.
        if(groupBy != null){
            builder.groupBy = groupBy;
        }
        if(sortBy != null){
            builder.sortBy = sortBy;
        }
        // A row count outside 1 to 5000, or one that cannot be parsed, is ignored, and the builder
        // keeps its default.
        if(numberOfRowsToShow != null && numberOfRowsToShow >= 1 && numberOfRowsToShow <= 5000){
            builder.numberOfRowsToShow = numberOfRowsToShow;
        }
        if(valueTypes != null){
            builder.valueTypes = valueTypes;
        }
        // A percentile outside 1 to 99 is ignored, and the builder keeps its default.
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
}
