/*
 * Turns a CI type name into a chain of ConfigurationItemType objects, one for the type and one for
 * each ancestor, taken from CMDB_TYPE_DETAILS. Attributes come from CMDB_FIELDS, grouped per type.
 * The hierarchy is read with one recursive CTE on non-MySQL databases, or row by row on MySQL.
 * Display names and parent links are collected first. Attributes are then fetched for the whole
 * hierarchy at once, and the objects are linked child to parent in both directions. Errors are
 * printed, not thrown, so callers may get a partly built or null result.
 */
package com.me.apm.cmdb.cisync;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;
import com.me.helpdesk.constants.HelpDeskConstants;
import com.me.helpdesk.object.CITypeAttribute;
import com.me.helpdesk.object.ConfigurationItemType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeUtil 
{
    /**
     * Returns the requested type as the bottom of the chain. It stays null if an exception occurs
     * before the object is created; a later exception leaves it partly linked.
     */
    public static ConfigurationItemType getConfigurationItemType(String ciType)
	{
        ConfigurationItemType configurationItemType = null;
        ResultSet typeHierarchy = null;
		PreparedStatement ps = null;
		try
		{
			Map<String, String> dispNameMap = new HashMap<>();
			// Keyed by internal type name. The root type maps to a null parent, so the map's size
			// equals the number of types in the hierarchy.
			Map<String, String> parentMapping = new HashMap<>();

			//Forming the hierarchy of the CI Type using a CTE query
			if(!DBQueryUtil.isMysql()) {
				// The CTE starts from the requested type and climbs parent by parent, so one query
				// returns every level.
				ps = AMConnectionPool.getPreparedStatement(getCTEQueryForTypeHierarchy());
				ps.setString(1, ciType);
				typeHierarchy = ps.executeQuery();
				while(typeHierarchy.next())
				{
					String typeName = typeHierarchy.getString("TYPE_INTERNAL_NAME");
					dispNameMap.put(typeName, typeHierarchy.getString("DISPLAY_NAME"));
					parentMapping.put(typeName, typeHierarchy.getString("PARENT_TYPE_NAME"));
				}
			} 
			else { //DB - Mysql 
				boolean hasNext = false;
				String currentCIType = ciType;

				//Walking up the type hierarchy one CMDB_TYPE_DETAILS row at a time
				do 
				{
					// Each step opens and closes its own statement and result set.
					try {
						ps = AMConnectionPool.getPreparedStatement(SDPODCISyncUtil.getTypeDetailsQueryForMySql());
						ps.setString(1, currentCIType);
						typeHierarchy = ps.executeQuery();

						// If the type has no row, the getString below throws, and the catch ends
						// the walk without recording that type.
						typeHierarchy.next(); //Parent type will always be one due to our modeling

						dispNameMap.put(currentCIType, typeHierarchy.getString("DISPLAY_NAME"));
						String parentTypeName = typeHierarchy.getString("PARENT_TYPE_NAME");
						parentMapping.put(currentCIType, parentTypeName);	

						// For a hierarchy A -> B -> root, the loop runs three times and stops once
						// the root's null parent is read.
						hasNext = parentTypeName != null; //checking whether the parent type is not null(Generic/Common Type)
						currentCIType = parentTypeName; //assigning it to currentCI Type and continue the execution
					} catch (Exception e) {
						e.printStackTrace();
						hasNext = false;
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(typeHierarchy, ps);
					}
				} while(hasNext);
			}

			Map<HelpDeskConstants.CITypeField, String> typeFields = new HashMap<>();
			String displayName = dispNameMap.get(ciType); //Display Name For Immediate CIType
			if(displayName == null || displayName.trim().isEmpty()) {
				// For example, ci_windows_server with no display name becomes "Windows Server".
				displayName = generateDisplayName(ciType); //Generating Display name from CI type name if it is not available
			}

			typeFields.put(HelpDeskConstants.CITypeCommonFields.DisplayName, displayName);

			//CIType Instance
			configurationItemType = new ConfigurationItemType();

			configurationItemType.setCiType(ciType);
			configurationItemType.setCiTypeFields(typeFields);

			// One query covers the type and all its ancestors. A type with no fields has no entry,
			// and addAttributesComposite ignores the resulting null.
			Map<String, List<CITypeAttribute>> attributesMap = getAttributes(ciType);
			addAttributesComposite(configurationItemType, attributesMap.get(ciType));

			ConfigurationItemType currentObject = configurationItemType;
			// It runs size - 1 times, once per ancestor. With A, B and the root, it creates B and
			// the root, linking A to B and B to the root. If the type was not found, the map is
			// empty and no parents are made.
			for(int i=1; i<parentMapping.size(); i++) {
				// Parent names are looked up from the object built in the previous pass, so the
				// chain is built upward one level at a time.
				String parentName = parentMapping.get(currentObject.getCiType());
				ConfigurationItemType parentType = new ConfigurationItemType();
				parentType.setCiType(parentName);

				String parentDispName = dispNameMap.get(parentName);//Display Name For Parent CIType
				if(parentDispName == null || parentDispName.trim().isEmpty()) {
					parentDispName = generateDisplayName(parentName); //Generating Display name from CI type name if it is not available
				}

				final String finalParentDispName = parentDispName;
				//Creating a temporary Field map with display name
				Map<HelpDeskConstants.CITypeField, String> parentTypeFields = new HashMap<HelpDeskConstants.CITypeField, String>() {{
					put(HelpDeskConstants.CITypeCommonFields.DisplayName, finalParentDispName);
				}};
				parentType.setCiTypeFields(parentTypeFields);

				if(attributesMap.get(parentName) != null)
				{
					addAttributesComposite(parentType, attributesMap.get(parentName));
				}
				// Links are set both ways, so the chain can be walked from either end.
				parentType.setChildCIType(currentObject);
				currentObject.setParentCIType(parentType); //Getting one super parent for the hierarchy (The level up).
				currentObject = parentType;
			}

		}
		catch(Exception sqe)
		{
			sqe.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(typeHierarchy, ps);		
		}
		return configurationItemType;
	}
	
	private static String getCTEQueryForTypeHierarchy()
	{
		StringBuilder query = new StringBuilder("WITH ");
		query.append((DBQueryUtil.isPgsql() ? "RECURSIVE" : "")); //Multiple Level Table Relationship is possible only with WITH RECURSIVE command in Postgres
		query.append(" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME) AS (");
		query.append("SELECT TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME = ? ");
		// Each pass joins the rows found so far to their parent rows, and the recursion stops when
		// a parent name matches no row.
		query.append("UNION ALL SELECT rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME, rq.DISPLAY_NAME FROM CMDB_TYPE_DETAILS rq INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.PARENT_TYPE_NAME = rq.TYPE_INTERNAL_NAME");
		query.append(") SELECT * FROM TYPE_DETAILS");
		
		return query.toString();
	}
	
	/**
	 * Returns attribute lists keyed by type name for the type and every ancestor. On any error it
	 * returns whatever was collected, possibly an empty map.
	 */
	private static Map<String, List<CITypeAttribute>> getAttributes(String ciType)
	{
		Map<String, List<CITypeAttribute>> attributeList = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			if(!DBQueryUtil.isMysql()) { 
				StringBuilder query = new StringBuilder("WITH ");
				query.append((DBQueryUtil.isPgsql() ? "RECURSIVE" : "")); //Multiple Level Table Relationship is possible only with WITH RECURSIVE command, in Postgres
				query.append(" TYPE_DETAILS (TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME) AS (");
				query.append("SELECT TYPE_INTERNAL_NAME, PARENT_TYPE_NAME, DISPLAY_NAME FROM CMDB_TYPE_DETAILS WHERE TYPE_INTERNAL_NAME= ? ");
				query.append("UNION ALL SELECT rq.TYPE_INTERNAL_NAME, rq.PARENT_TYPE_NAME, rq.DISPLAY_NAME FROM CMDB_TYPE_DETAILS rq INNER JOIN TYPE_DETAILS ON TYPE_DETAILS.PARENT_TYPE_NAME=rq.TYPE_INTERNAL_NAME");
				query.append(") SELECT CI_TYPE_NAME, APM_ATTRIBUTE, AM_ATTRIBUTES.DISPLAYNAME, HD_FIELD_NAME, FIELD_TYPE FROM CMDB_FIELDS JOIN TYPE_DETAILS ON TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME ");
				// ATTRIBUTEID is cast to text so it can be compared with the string APM_ATTRIBUTE,
				// which holds an attribute id only for numeric values.
				query.append("LEFT OUTER JOIN AM_ATTRIBUTES ON CMDB_FIELDS.APM_ATTRIBUTE = CAST (AM_ATTRIBUTES.ATTRIBUTEID AS VARCHAR ) ORDER BY CI_TYPE_NAME");
				ps = AMConnectionPool.getPreparedStatement(query.toString());
				ps.setString(1, ciType);
			} else {
				// If this returns null, executeQuery throws, and the catch below leaves the map
				// empty.
				ps = getAttributesFetchingQueryForMySql(ciType);
			}
			
			rs = ps.executeQuery();			
			while(rs.next())
			{
				String typeName = rs.getString("CI_TYPE_NAME");
				
				String attributeName = rs.getString("APM_ATTRIBUTE");
				attributeName = SDPODCISyncUtil.isNumber(attributeName) ? FormatUtil.getString(rs.getString("DISPLAYNAME")) : attributeName; //a numeric APM attribute is an attribute id, so its DISPLAYNAME is used instead
				
				// Rows come ordered by CI_TYPE_NAME, but a list is created on the first row of
				// each type, so order is not needed for grouping.
				if(!attributeList.containsKey(typeName))
				{
					attributeList.put(typeName, new ArrayList<>());
				}
				
				CITypeAttribute typeAttr = new CITypeAttribute();
				
				typeAttr.setAttributeName(attributeName);
				typeAttr.setHdFieldName(rs.getString("HD_FIELD_NAME"));
				typeAttr.setType(rs.getString("FIELD_TYPE"));
				
				// Renaming happens after the display name is resolved, so it sees the final
				// attribute name.
				setAttributeName(typeAttr, typeName);
				
				attributeList.get(typeName).add(typeAttr);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attributeList;
	}
	
	private static void addAttributesComposite(ConfigurationItemType ciType, List<CITypeAttribute> attributeList)
	{
		if(attributeList != null)
		{
			for(CITypeAttribute attr : attributeList)
			{
				ciType.addCITypeAttribute(attr);
			}
		}
	}
	
	/**
	 * The MySQL path gets the hierarchy as a list from SDPODCISyncUtil and filters with an IN
	 * clause instead of a recursive query. It returns null if preparation fails.
	 */
	private static PreparedStatement getAttributesFetchingQueryForMySql(String ciType)
	{
		PreparedStatement ps = null;
		try 
        {
			List<String> ciTypeList = SDPODCISyncUtil.getCITypesFromHierarchy(ciType);
		    //Framing Prepared statement for attributes
		    ps = AMConnectionPool.getPreparedStatement("SELECT CI_TYPE_NAME, APM_ATTRIBUTE, AM_ATTRIBUTES.DISPLAYNAME, HD_FIELD_NAME, FIELD_TYPE FROM CMDB_FIELDS "
		    										   + "JOIN CMDB_TYPE_DETAILS ON CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME = CMDB_FIELDS.CI_TYPE_NAME "
		    										   + "LEFT OUTER JOIN AM_ATTRIBUTES ON CMDB_FIELDS.APM_ATTRIBUTE = AM_ATTRIBUTES.ATTRIBUTEID "
		    										   + "WHERE CMDB_TYPE_DETAILS.TYPE_INTERNAL_NAME " + DBQueryUtil.getInPreparedStmt(ciTypeList.size()) + " ORDER BY CI_TYPE_NAME");
		    // JDBC indices start at 1, so the list is read at i - 1.
		    for (int i = 1; i <= ciTypeList.size(); i++) {
		    	ps.setString(i, ciTypeList.get(i-1));	
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return ps;
	}
	
	/**
	 * Returns null for null input. Empty parts from repeated or trailing underscores are skipped,
	 * so "ci_a__b" becomes "A B". Only the first letter of each word is changed; the rest keeps
	 * its case.
	 */
	private static String generateDisplayName(String ciType) {
		if (ciType == null)return null;

		String name = ciType;

		// Strip the ci_ prefix and turn underscore separated words into capitalised, space separated words
		if (name.startsWith("ci_")) 
			name = name.substring(3);

		StringBuilder sb = new StringBuilder(); 
		for (String part : name.split("_")) {
			if (part.isEmpty())
				continue;
			if (sb.length() > 0) 
				sb.append(' ');
			sb.append(Character.toUpperCase(part.charAt(0)));
			if (part.length() > 1)
				sb.append(part.substring(1));
		}

		return sb.toString();
	}

	/**
	 * Only two fixed cases are renamed and all others are left unchanged. The Manufacturer check
	 * runs first, so when both cases match, it wins.
	 */
	private static void setAttributeName(CITypeAttribute typeAttr, String ciType)
	{
		String attrName = typeAttr.getAttributeName();
		String hdField = typeAttr.getHdFieldName();
		if("Manufacturer".equals(attrName) && "txt_os_manufacturer".equals(hdField))
		{
			typeAttr.setAttributeName("OS Manufacturer");
		}
		else if("Model".equals(attrName) && "ci_windows_server".equals(ciType))
		{
			typeAttr.setAttributeName("Product Model");
		}
	}
}
