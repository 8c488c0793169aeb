package com.me.apm.server.datatable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Builds the DataTables initialisation object for one table. The object is built on first use and
 * cached.
 */
public class DataTableDefinition {
	
	private String tableName = "";
	private boolean processing=true;
	private boolean serverSide=true;
	private String ajax = "";
	private String pagingType="full_numbers";
	private JsonArray order = new JsonArray(); //Default sorting order. It hold the index of column used for sorting and its order.
	private Integer defSortColumnIndx = 0; //Default sorting column is the first column
	private String defSortColumnOrder = "asc"; //Default order is ascending
	private String languageURL = "/confActions.do?method=getDataTablesLanguageSettings"; //Default URL for i18n
	private LinkedHashMap<String, DataTableColumn> columns = new LinkedHashMap<String,DataTableColumn>(); //Contains the column information of datatable
	private JsonObject initProps = null;
	
	public DataTableDefinition(String tableName, LinkedHashMap<String, DataTableColumn> columns, String ajaxDataSourceURL){
		this.tableName = tableName;
		this.columns =columns;
		this.ajax = ajaxDataSourceURL;
		initialize();
	}
	
	/**
	 * Runs from the constructor, so order starts as [[0, "asc"]]. setOrder replaces this array and
	 * does not add to it.
	 */
	private void initialize(){
		JsonArray defArray = new JsonArray();
		defArray.add(new JsonPrimitive(defSortColumnIndx)); //Index of the column used for sorting
		defArray.add(new JsonPrimitive(defSortColumnOrder));//Sort order (asc, desc) for the column used for sorting 
		order.add(defArray);
	}
	
	public String getName(){
		return tableName;
	}
	
	/**
	 * Only the first call reads the fields. After that, setOrder is the only way to change what
	 * later calls return.
	 */
	public JsonObject getInitParams(){
		if(initProps==null){
			initProps = new JsonObject();
			initProps.addProperty("processing", processing);
			initProps.addProperty("serverSide", serverSide);
			initProps.addProperty("ajax", ajax);
			initProps.addProperty("pagingType", pagingType);
			initProps.add("order", order);
			initProps.add("columnDefs", getColumnDef());
			initProps.add("language", getLanguage());
		}
		// Return a deep copy so callers cannot modify the cached properties
		String params = initProps.toString();
		JsonParser parser = new JsonParser();
		JsonObject props = parser.parse(params).getAsJsonObject();
		return props;
	}

	/**
	 * Adds one entry per column, in the map's insertion order, so positions follow key order. An
	 * empty map gives [].
	 */
	public JsonArray getColumnDef(){
		JsonArray columnArray = new JsonArray();
		if(columns.size()>0){
			Iterator colmnObjs = columns.keySet().iterator();
			while(colmnObjs.hasNext()){
				String colmnName = (String)colmnObjs.next();
				DataTableColumn colmnObj = columns.get(colmnName);
				columnArray.add(colmnObj.getColumnProps());
			}
		}
		return columnArray;
	}
	
	public JsonObject getLanguage(){
		JsonObject language = new JsonObject();
		language.addProperty("url", languageURL);
		return language;
	}
	
	public LinkedHashMap<String, DataTableColumn> getColumns(){
		// This is a shallow copy. Callers may add or remove keys without touching this table, but
		// the DataTableColumn objects are shared.
		return (LinkedHashMap<String, DataTableColumn>)columns.clone();
	}
	
	/**
	 * The argument is a map key, not a position. A key that is not in the map leaves column null,
	 * and getName then throws NullPointerException.
	 */
	public String getColumnName(String columnIndx){
		DataTableColumn column = columns.get(columnIndx);
		return column.getName();
	}

	/**
	 * Set sorting order with JsonArray.
	 * 
	 * @param sortingOrder JSONArray holding the column index and sorting order. [["columnIndx", "Order"]] e.g [[0, "asc"]]
	 */
	public void setOrder(JsonArray sortingOrder){
		order = sortingOrder;
		// Updates the cache as well, so the next getInitParams returns the new order without a
		// rebuild.
		if(initProps!=null){
			initProps.add("order", sortingOrder);
		}
	}

}
