package com.me.apm.server.datatable;

import com.google.gson.JsonObject;

public class DataTableColumn {
	
	private String name = "";
	private String title = "";
	private boolean searchable = true;
	private boolean orderable = true;
	private int targets = 0;
	
	/**
	 * @param name - Column name
	 * @param targets - Column targets
	 */
	public DataTableColumn(String name, int targets){
		// The title defaults to the name, and searchable and orderable keep their default of true.
		this.name = name;
		this.title = name;
		this.targets = targets;
	}
	
	/**
	 * @param name - Column name
	 * @param title - Column title
	 * @param targets - Column targets
	 */
	public DataTableColumn(String name, String title, int targets){
		this.name = name;
		this.title = title;
		this.targets = targets;
	}
	
	/**
	 * @param name - Column name
	 * @param title - Column title
	 * @param targets - Column targets
	 * @param searchable - boolean to enable global search in datatable
	 * @param orderable - boolean to enable sorting in datatable column
	 */
	public DataTableColumn(String name, String title, int targets, boolean searchable, boolean orderable){
		this.name = name;
		this.title = title;
		this.searchable = searchable;
		this.orderable = orderable;
		this.targets = targets;
	}
	
	/**
	 * Builds one columnDefs entry for the table setup. The name is left out; only the title is
	 * sent, as the header text, and targets is passed on unchanged.
	 */
	public JsonObject getColumnProps(){
		JsonObject column = new JsonObject();
		column.addProperty("title", title);
		column.addProperty("searchable", searchable);
		column.addProperty("orderable", orderable);
		column.addProperty("targets", targets);
		return column;
	}

	public String getName() {
		return name;
	}

}
