/*
 * Reads the advanced reports configuration XML and turns each module under InventoryData into a
 * Module with its components and column properties, stored in the AdvancedReportsDataStore
 * singleton by module id. getInstance creates the AdvancedReportsUtil instance and then the
 * parser, whose constructor runs parseData. parseData walks the modules, setComponentsData filters
 * and fills components, setParentComponentSequence reads the parent ordering, and
 * setMonitorTypeFilters loads monitor type filter values from the database. Parsing ends by
 * reloading the attribute cache through APMConfigAttributesCacheLoader.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdvancedReportsConfigParser {
	
	private final String configXmlFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf"+File.separator+"reports" + File.separator + "APMAdvancedReportsConfiguration.xml";
	private static AdvancedReportsConfigParser parser = null;
	private static AdvancedReportsUtil util = null;
	
	private AdvancedReportsConfigParser() throws Exception {
		parseData();
	}
	
	/**
	 * util must be assigned before the constructor runs, since parseData and setComponentsData
	 * create their objects through it. If parsing throws, parser stays null and the next call
	 * parses again.
	 */
	public static AdvancedReportsConfigParser getInstance() throws Exception {
		if(parser == null) {
			util = new AdvancedReportsUtil();
			parser = new AdvancedReportsConfigParser();
		}
		return parser;
	}
	
	private void parseData() throws Exception {
		AdvancedReportsDataStore dataStore = AdvancedReportsDataStore.getInstance();
		
		AMLog.debug("NEW Parsing of ReportBuilderConfiguration.xml is started");
     	DocumentBuilder safeDocumentBuilder = SecurityUtil.getDocumentBuilder();
        Document document = safeDocumentBuilder.parse(configXmlFilePath);
        
        // Only the first InventoryData element is used; each of its element children is one
        // module.
        Element invenData = (Element) document.getElementsByTagName("InventoryData").item(0);
        NodeList childNodes = invenData.getChildNodes();
        
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node nodetag = childNodes.item(i);
            
            if (nodetag.getNodeType() == Node.ELEMENT_NODE) {
            	Element moduleData = (Element) nodetag;
                Module moduleObject = util.getNewModuleObject();
                // getAttribute returns an empty string for an absent attribute, so a missing or
                // non-numeric ID throws NumberFormatException and aborts the whole parse.
                moduleObject.id = Integer.parseInt(moduleData.getAttribute("ID"));
                moduleObject.displayName = moduleData.getAttribute("DISPLAYNAME");
                
                Element baseQuery = (Element) moduleData.getElementsByTagName("BaseQuery").item(0);
                moduleObject.baseQuery = baseQuery.getAttribute("query");
                
				moduleObject.basetable = moduleData.getAttribute("BASETABLE");
				moduleObject.defaultConditionColumn = moduleData.getAttribute("defaultConditionColumn");
				moduleObject.defaultConditionValue = moduleData.getAttribute("defaultConditionValue");
				moduleObject.defaultConditionSQL = moduleData.getAttribute("defaultConditionSQL");
				moduleObject.moNameColumn = moduleData.getAttribute("MONAMECOl");
				
				// Split on commas with no trimming, so "A, B" adds "A" and " B" to the base
				// columns.
				String[] basecolumns = moduleData.getAttribute("BASECOLUMNS").split(",");
				moduleObject.baseColumns.addAll(Arrays.asList(basecolumns));
				// getElementsByTagName searches all descendants, so Component elements nested at
				// any depth inside the module are included, in document order.
				setComponentsData(moduleData.getElementsByTagName("Component"), moduleObject);
                
                setParentComponentSequence(moduleObject, moduleData);

                // Modules are keyed by ID, so a second module with the same ID replaces the first;
                // an ID of -1 is dropped by setModulesData.
                dataStore.setModulesData(moduleObject.id, moduleObject);
            }
        }
        // The attribute cache is reloaded only after every module has been stored.
        APMConfigAttributesCacheLoader.parseConfig();
	}


	private void setParentComponentSequence(Module module, Element moduleElement) {
		Element parentComponentSequenceElement = (Element) moduleElement.getElementsByTagName("ParentComponentSequence").item(0);
		NodeList parentComponentSequence = parentComponentSequenceElement.getElementsByTagName("ParentComponent");
		int length = parentComponentSequence.getLength();
		
		for (int i=0;i<length;i++) { 
			Element parentSequence = (Element) parentComponentSequence.item(i);
			// Two maps share the NAME key, one for INDEX and one for TRANSLATIONKEY; a repeated
			// NAME keeps the last values. The module must hold a ParentComponentSequence element
			// for this lookup to succeed.
			module.parentComponentSequence.put(parentSequence.getAttribute("NAME"), parentSequence.getAttribute("INDEX"));
			module.parentComponentSequenceKey.put(parentSequence.getAttribute("NAME"), parentSequence.getAttribute("TRANSLATIONKEY"));
		}
	}

	private void setComponentsData(NodeList components, Module moduleObject) {
		if (components != null) {
			for (int i=0;i<components.getLength();i++) {
				Component componentObject = util.getNewComponentObject();
				Element componentData = (Element) components.item(i);
				// ORDERTOPROCESS becomes the component id and its key in componentData, so a later
				// component with the same value replaces an earlier one.
				componentObject.id = Integer.parseInt(componentData.getAttribute("ORDERTOPROCESS"));
				String isOnlyAdmin = componentData.getAttribute("ONLYADMIN");
				
				// A component is skipped when ONLYADMIN is true and this is not an admin server,
				// or when EXCLUDEADMIN is true and this is an admin server; for example,
				// ONLYADMIN="true" on a non-admin server drops it. Boolean.parseBoolean ignores
				// case, so "TRUE" counts too.
				if(isOnlyAdmin == null || isOnlyAdmin.trim().equals("") || !(Boolean.parseBoolean(isOnlyAdmin)) || EnterpriseUtil.isAdminServer){
                    String excludeAdmin = componentData.getAttribute("EXCLUDEADMIN");
                    
                    if(excludeAdmin == null || excludeAdmin.trim().equals("") || !(Boolean.parseBoolean(excludeAdmin)) || !EnterpriseUtil.isAdminServer){
						componentObject.componentType = componentData.getAttribute("COMPONENTTYPE");
						
						componentObject.componentTypeTranslationKey = componentData.getAttribute("COMPONENTTYPETRANSLATIONKEY");
						
						String condition = componentData.getAttribute("CONDITION");
						
						// Optional attributes are copied only when non-empty, leaving the new
						// object's value in place otherwise.
						if (condition != null && !condition.isEmpty()) {
							componentObject.condition = condition;
						}
						String parentComponentName = componentData.getAttribute("PARENTCOMPONENTNAME");
						if(parentComponentName != null && !parentComponentName.trim().equals("")){
							componentObject.parentComponentName = parentComponentName;
						}
						componentObject.sourceTable = componentData.getAttribute("SOURCETABLE");
						componentObject.join = componentData.getAttribute("JOIN");
						componentObject.referredName = componentData.getAttribute("REFERREDNAME");
						componentObject.referenceName = componentData.getAttribute("REFERENCENAME");
						componentObject.internalFunction = Boolean.parseBoolean(componentData.getAttribute("INTERNALFUNCTION"));
						componentObject.isCustomPatch = Boolean.parseBoolean(componentData.getAttribute("ISCUSTOMPATCH"));
						
						String internalQuery = componentData.getAttribute("INTERNALQUERY");
						
						// Unlike the other flags, INTERNALQUERY must be exactly lower-case true.
						// When ISKEY is true, the data attribute is a key resolved through
						// DBQueryUtil.getDBQuery; otherwise data is used as the query text. The
						// component must then contain a query element.
						if (internalQuery != null && !internalQuery.isEmpty() && internalQuery.equals("true")) {
							
							Element query = (Element) componentData.getElementsByTagName("query").item(0);
							
							if (Boolean.valueOf(query.getAttribute("ISKEY"))) {
								componentObject.query = DBQueryUtil.getDBQuery(query.getAttribute("data"));
							} else {
								componentObject.query = query.getAttribute("data");
							}
						}
						String isCentral = componentData.getAttribute("ISCENTRAL");
						
						// onlyCentral changes only when ISCENTRAL is present.
						if(isCentral != null && !isCentral.trim().equals("")){
							componentObject.onlyCentral = Boolean.parseBoolean(isCentral);
						}
						
						// This is again a descendant search, so properties under nested elements
						// of this component are read too.
						NodeList properties = componentData.getElementsByTagName("properties");
						int propertiesLength = properties.getLength();
					
						for(int j=0;j<propertiesLength;j++) {
							Element inventoryProperties = (Element) properties.item(j);
							
							InventoryProperties inventoryPropertiesObject = util.getNewInventoryPropertiesObject();
							inventoryPropertiesObject.displayName = inventoryProperties.getAttribute("DISPLAYNAME");
							inventoryPropertiesObject.columnID = inventoryProperties.getAttribute("COLUMNID");
							inventoryPropertiesObject.columnName = inventoryProperties.getAttribute("COLUMNNAME");
							inventoryPropertiesObject.columnType = inventoryProperties.getAttribute("columnType");
							inventoryPropertiesObject.isFunction = Boolean.parseBoolean(inventoryProperties.getAttribute("isFunction"));
							inventoryPropertiesObject.ignoreFilter = Boolean.parseBoolean(inventoryProperties.getAttribute("ignoreFilter"));
							inventoryPropertiesObject.isCustomFunction = Boolean.parseBoolean(inventoryProperties.getAttribute("isCustomFunction"));
							// functionName is read only for function or custom function columns
							// and is left unset for others.
							if (inventoryPropertiesObject.isFunction || inventoryPropertiesObject.isCustomFunction) {
								inventoryPropertiesObject.functionName = inventoryProperties.getAttribute("functionName");
							}
							inventoryPropertiesObject.defaultFilter = Boolean.parseBoolean(inventoryProperties.getAttribute("defaultFilter"));
							inventoryPropertiesObject.tableName = inventoryProperties.getAttribute("TABLENAME");
							
							String predefinedFilterValuesFlag = inventoryProperties.getAttribute("predefinedFilterValues");
							 
							if (predefinedFilterValuesFlag != null && predefinedFilterValuesFlag.equals("true"))
							{
								// For the monitor type column (240), the database names are loaded
								// first, so a filterproperties entry with the same COLUMNVALUE
								// overwrites its display name.
								if(AdvReportsConstants.MONITOR_TYPE_COLUMNID.equals(inventoryProperties.getAttribute("COLUMNID")))
								{
									setMonitorTypeFilters(inventoryPropertiesObject);
								}
								
								NodeList filterproperties = inventoryProperties.getElementsByTagName("filterproperties");
								for(int k=0;k<filterproperties.getLength();k++)
								{
									Element predefinedFilterValues=(Element)filterproperties.item(k);
									inventoryPropertiesObject.filterValues.put(predefinedFilterValues.getAttribute("COLUMNVALUE"), predefinedFilterValues.getAttribute("DISPLAYNAME"));
								}
								
							}
							
							// Properties are keyed by column name; a repeated COLUMNNAME keeps the
							// last one.
							componentObject.inventoryData.put(inventoryPropertiesObject.columnName, inventoryPropertiesObject);
						}
						
						moduleObject.componentData.put(componentObject.id, componentObject);
                     }
                }
			}
		}
	}

	private void setMonitorTypeFilters(InventoryProperties inventoryPropertiesObject) {
		ResultSet rs = null;
		try 
		{
			// Each DISPLAYNAME serves as both filter value and label. A query failure is logged
			// and swallowed, keeping the rows already added, and the result set is closed in
			// finally either way.
			rs = AMConnectionPool.executeQueryStmt("SELECT DISPLAYNAME FROM AM_ManagedResourceType");
			while (rs.next()) 
			{
				inventoryPropertiesObject.filterValues.put(rs.getString(1), rs.getString(1));
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.debug("Issue occurred in loading filters for monitor types : " + e.getMessage());
		} 
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		
	}
	
}
