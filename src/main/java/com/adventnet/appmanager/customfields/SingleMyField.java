/*
 * Holds one custom field's definition and, for a given resource, its value; most properties are
 * plain getters and setters. Two accessors read the database lazily and cache the result on the
 * object. getComboValue turns a stored value ID into display text. getOptionsList loads the
 * selectable options, either from AM_MYFIELDS_TEMPLATEDATA or, for entity-select fields, from the
 * entity table that AM_MYFIELDS_ENTITY_METADATA names. getOptionsSize triggers that load when the
 * list is empty. Database errors are printed, not thrown, so callers get whatever was cached or
 * partly loaded.
 */
package com.adventnet.appmanager.customfields;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/*
 Represents a single custom field.
 */
public class SingleMyField {
    private int fieldid;
    private String displayName;
    private String dataTable;
    private String aliasName;
    private String value;
    private String comboValue;
    private int fieldType;
    private String dataType;
    private boolean enabled;
    private String resourceid;
    private String labelValue;

    private String description;
    
    private ArrayList<String> enumerationList = new ArrayList<String>();
    private ArrayList<String> enumerationValueIdList = new ArrayList<String>();
    private int valueid;
    private boolean editable = false;
    private boolean isPii;
    public boolean isEditable() {
        return editable;
    }
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    public String getResourceid() {
        return resourceid;
    }
    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }
    public ArrayList<String> getEnumerationList() {
        return enumerationList;
    }
    public void setEnumerationList(ArrayList<String> enumeration){
        enumerationList = enumeration;
    }
    public void setEnumerationValueIdList(ArrayList<String> enumeration){
    	enumerationValueIdList = enumeration;
    }    
    public ArrayList<String> getEnumerationValueIdList() {
        return enumerationValueIdList;
    }    
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public void setValueid(int valueid)
    {
    	this.valueid = valueid;
    }
    public int getValueid()
    {
    	return	this.valueid;
    }
    
    public String getDataTable() {
        return dataTable;
    }
    public void setDataTable(String dataTable) {
        this.dataTable = dataTable;
    }
    /**
     * Returns the cached display value when one is set. List boxes look up valueid in the template
     * table. Entity-select fields resolve their table and columns through EntityFieldMeta. Other
     * types look up their parsed value in the template table.
     */
    public String getComboValue() {
    	boolean isListBox = getFieldType() == MyFields.listbox;
    	if(comboValue!=null)
    	{
    		return comboValue;
    	}
    	else 
    	{
    		// For non-list-box fields, comboValue is seeded with the raw value before the lookup.
    		// A missing row, unknown metadata or an error therefore leaves the raw value as the
    		// cached result: a value "7" with no matching row returns "7". A null or empty raw
    		// value is returned at once.
    		if(!isListBox)
    		{
    			comboValue = this.getValue();
    			if(comboValue == null || "".equals(comboValue))
    			{
    				return comboValue;
    			}
    		}
    	}
	    ResultSet rs = null;
	    ResultSet rs2 = null;
	    PreparedStatement psQuery = null;
	    PreparedStatement psValueQuery = null;
	    try
	    {
	    	String valueQuery = "select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID=?";
	    	if(getFieldType() == MyFields.listbox){
	    		valueQuery = "select AM_MYFIELDS_TEMPLATEDATA.VALUE from AM_MYFIELDS_TEMPLATEDATA where VALUEID=?";
	    	}
	    	else if(getFieldType() == MyFields.entitySelect){
	    		String templateTable = "";
	    		String idcolumn = "";
	    		String valuecolumn = "";
	    		String valueMetaQuery = "select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN from AM_MYFIELDS_ENTITY_METADATA where FIELDID=?";
	    		psQuery = AMConnectionPool.getPreparedStatement(valueMetaQuery);
	    		psQuery.setInt(1, this.getFieldid());
	    		rs2 = AMConnectionPool.executeQuery(psQuery);
	    		// When no metadata row exists, valueQuery stays the template-table query.
	    		if(rs2.next()){
	    			templateTable =rs2.getString("TEMPLATETABLE");
	    			// An empty template table name or an unmatched EntityFieldMeta returns early.
	    			// The finally block still closes the metadata statement.
	    			if(templateTable != null && !templateTable.isEmpty()){
	    				MyFields.EntityFieldMeta meta = MyFields.EntityFieldMeta.getFieldMetaByTableName(templateTable);
	        			if(meta==null){
	        				return comboValue;
	        			}
	    				valuecolumn = meta.getValueColumn();
	    				idcolumn =	meta.getIdColumn();
	    				String tableName = meta.getTableName();
	    				// The table and column names come from the EntityFieldMeta matched by
	    				// table name; only the ID is bound as a parameter.
	    				valueQuery = "select  "+valuecolumn+" as VALUE from "+tableName+" where "+idcolumn+"=?";
	    			}else{
	    				return comboValue;
	    			}
	    		}
	    	}
	    	psValueQuery = AMConnectionPool.getPreparedStatement(valueQuery);
	    	// List boxes bind valueid. All other types parse value, so a non-numeric value throws,
	    	// is printed, and the seeded raw value is returned.
	    	if(getFieldType() == MyFields.listbox){
	    		psValueQuery.setInt(1, this.getValueid());
	    	}else{
	    		psValueQuery.setInt(1, Integer.parseInt(this.getValue()));
	    	}
			
			rs = AMConnectionPool.executeQuery(psValueQuery);
			// With no matching row, a list box returns null, while other types keep the raw value
			// seeded earlier.
			if(rs.next())
			{
				comboValue = rs.getString("VALUE");
			}
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	    finally
	    {
	    	AMConnectionPool.closeResultSetandPrepStmt(rs2, psQuery);
	    	AMConnectionPool.closeResultSetandPrepStmt(rs, psValueQuery);
	    }
	    return comboValue;
    }
    /**
     * An empty list counts as not loaded, so each call on a field with no options queries the
     * database again.
     */
    public int getOptionsSize() {
    	if(this.optionsList==null||this.optionsList.size()==0)
    	{
    		this.getOptionsList();
    	}
    	if(this.optionsList==null||this.optionsList.size()==0)
    	{
    		return 0;
    	}
    	else 
    	{
			return this.optionsList.size();
		}
    }
    public void setComboValue(String comboValue) {
        this.comboValue = comboValue;
    }
    
    private ArrayList<HashMap<String,String>> optionsList;
    
    
    public ArrayList<HashMap<String,String>> getOptionsList() {
		// Only a non-empty list is treated as cached. A null or empty list is replaced by a fresh
		// one and reloaded, which also discards an empty list passed to setOptionsList.
		if(optionsList!=null && !optionsList.isEmpty()){
            return optionsList;
        }
        else
        {
            optionsList = new ArrayList<HashMap<String,String>>();
        }
	    
	    ResultSet rs = null;
	    ResultSet rs2 = null;
	    PreparedStatement psQuery = null;
        try
        {
            // By default the options are every template row with this field ID.
            String optionsQuery = "select VALUEID,VALUE from AM_MYFIELDS_TEMPLATEDATA where FIELDID = " + this.getFieldid();
            if(getFieldType() == MyFields.entitySelect){
            	String templateTable = "";
            	String idcolumn = "";
            	String valuecolumn = "";
            	String optionsMetaQuery = "select TEMPLATETABLE,IDCOLUMN,VALUECOLUMN from AM_MYFIELDS_ENTITY_METADATA where FIELDID = ?";
            	psQuery = AMConnectionPool.getPreparedStatement(optionsMetaQuery);
                psQuery.setInt(1, this.getFieldid());
                rs2 = AMConnectionPool.executeQuery(psQuery);
                if(rs2.next()){
                	templateTable =rs2.getString("TEMPLATETABLE");
                }
                
            	MyFields.EntityFieldMeta meta = MyFields.EntityFieldMeta.getFieldMetaByTableName(templateTable);
            	// When no EntityFieldMeta matches, the new empty list is returned and stays set as
            	// optionsList.
            	if(meta==null){
            		return optionsList;
            	}
				valuecolumn = meta.getValueColumn();
				idcolumn =	meta.getIdColumn();
				String tableName = meta.getTableName();
				// Entity-select options are every row of the entity table, with its ID column
				// aliased to VALUEID and its value column aliased to VALUE, so the loop below
				// reads both sources alike.
				optionsQuery = "select "+idcolumn+" as VALUEID,"+valuecolumn+" as VALUE from "+tableName;
            	
            }
            rs = AMConnectionPool.executeQueryStmt(optionsQuery);
            while(rs.next()) 
            {                
                String value = rs.getString("VALUEID");
                String label = rs.getString("VALUE");
                // Each option maps "label" to the display text and "value" to the ID string. If an
                // error occurs partway through, the options already added stay in the cached list.
                HashMap<String,String> option = new HashMap<String,String>();
                option.put("label", label); // NO I18N 
                option.put("value", value); // NO I18N
                optionsList.add(option);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
        	AMConnectionPool.closeResultSet(rs);
        	AMConnectionPool.closeResultSet(rs2);
        	AMConnectionPool.closePreparedStatement(psQuery);
        }
        
        return optionsList;
    }
    public void setOptionsList(ArrayList<HashMap<String,String>> optionsList) {
        this.optionsList = optionsList;
    }
    public int getFieldid() {
        return fieldid;
    }
    public void setFieldid(int fieldid) {
        this.fieldid = fieldid;
    }
    public String getDataType() {
        return dataType;
    }
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    public int getFieldType() {
        return fieldType;
    }
    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getAliasName() {
        return aliasName;
    }
    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getLabelValue() {
		return labelValue;
	}
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}
	public boolean getIsPii() {
		return isPii;
	}
	public void setIsPii(boolean isPii) {
		this.isPii = isPii;
	}
       
}
