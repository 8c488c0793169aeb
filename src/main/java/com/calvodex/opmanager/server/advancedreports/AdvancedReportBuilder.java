/*
 * Holds the settings of one advanced report request: module, criteria, grouping, sort order,
 * header order, row limit, value types, percentile, selected columns and period filters, plus
 * lists and a query buffer for later use. Most fields are public and may be read or written
 * directly; the row limit and percentile setters reject values out of range, and the selected
 * columns arrive as an encoded JSON string that is decoded and parsed.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.advancedreports.AdvancedReportPeriodFilters;
import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportBuilder {
    public String moduleId;
    public String criteria;
    public String groupBy;
    public String repName;
    public String repID;
    public String headerSequence;
    public String sortBy="";
    /**
     * Stays null until setNumberOfRowsToShow accepts a value.
     */
    public Integer numberOfRowsToShow=null;
    /**
     * Comma-separated list of value type labels; the default names the Min, Max and Avg types from
     * AdvReportsConstants.
     */
    public String valueTypes = "Min,Max,Avg";
    public Integer percentileValue = null;
    public JSONObject selectedColumnData;
    public boolean isViewReport = false;
    public StringBuffer inventoryDataQuery =new StringBuffer("");
    protected Map filtersMap = new HashMap();
    protected List stmtValues = new ArrayList();
    protected List stmtTypes = new ArrayList();
    public List <String >headerList=new ArrayList<String>();
    public List <String >orderByList=new ArrayList<String>();
    public List inventoryList = new ArrayList();
    protected static final String STRING = "STRING";
    protected static final String NUMERIC = "NUMERIC";
    private AdvancedReportPeriodFilters periodFilters = new AdvancedReportPeriodFilters();
    
    private String availabilityTable = null;

    
    public String getAvailabilityTable() {
        return availabilityTable;
    }

    
    public void setAvailabilityTable(String availabilityTable) {
        this.availabilityTable = availabilityTable;
    }

    public AdvancedReportPeriodFilters getPeriodFilters() {
        return this.periodFilters; 
    }
    
    public void setPeriodFilters(AdvancedReportPeriodFilters periodFilters) {
        this.periodFilters = periodFilters;
    }

    public String getGroupBy() {
        return groupBy;
    }

    
    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    
    public String getSortBy() {
        return sortBy;
    }

    
    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    
    public Integer getNumberOfRowsToShow() {
        return numberOfRowsToShow;
    }

    
    public void setNumberOfRowsToShow(Integer numberOfRowsToShow) {
        // A null value or one outside 1 to 5000 is ignored and the previous value is kept; for
        // example, 0 or 6000 leaves the field unchanged, while 250 is stored.
        if(numberOfRowsToShow!=null && numberOfRowsToShow >= AdvReportsConstants.MIN_VALUE_ONE && numberOfRowsToShow <= AdvReportsConstants.MAX_VIEW_RECORDS){
            this.numberOfRowsToShow = numberOfRowsToShow;
        }
    }

    
    public String getValueTypes() {
        return valueTypes;
    }

    
    public void setValueTypes(String valueTypes) {
        this.valueTypes = valueTypes;
    }

    
    public Integer getPercentileValue() {
        return percentileValue;
    }

    
    public void setPercentileValue(Integer percentileValue) {
        // Same rule with bounds 1 to 99: 95 is stored, while 100 or 0 is dropped, so the field
        // stays null unless a valid value has been set.
        if(percentileValue!=null && percentileValue >= AdvReportsConstants.MIN_VALUE_ONE && percentileValue <= AdvReportsConstants.MAX_PERCENTILE_VALUE){
            this.percentileValue = percentileValue;
        }
    }

    
    public String getHeaderSequence() {
        return headerSequence;
    }

    
    public void setHeaderSequence(String headerSequence) {
        this.headerSequence = headerSequence;
    }

    
    public String getCriteria() {
        return criteria;
    }

    
    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }
    
    public void setSelectedColumnsData(String selectedColumns) {
    	try {
    		// The string is run through FormatUtil.decodeSplCharacters before parsing; if the
    		// result is not valid JSON, the error is printed and selectedColumnData keeps its
    		// previous value, which is null on a new builder.
    		this.selectedColumnData = new JSONObject(FormatUtil.decodeSplCharacters(selectedColumns));
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
