/*
 * Builds JFreeChart datasets for configuration monitor graphs, choosing the dataset shape from
 * graphType (LINE, AREA, BAR, PIE, STACKBAR, STACKAREA) and the source of values from graphForData
 * (ATTRIBUTES, ROWIDS, COMPAREROWS). Callers must set the resource type before setAttributeId and
 * setGraphProperteis, because both look up attribute names by it. They must also set graphForData
 * and graphType before setGraphProperteis, because it branches on both. Values arrive through
 * setGraphValue and setAttributeValue, or, for COMPAREROWS, through getGraphValues. produceDataset
 * then reads the shared maps and returns null when nothing numeric was found.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.awolf.data.DatasetProduceException;
import com.adventnet.awolf.data.DatasetProducer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.SubSeriesDataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.time.TimeTableXYDataset;

public  class ConfMonitorGraphBean implements DatasetProducer , Serializable  {
	  
      /**
       * Compared with equals in setGraphProperteis (ROWIDS) and produceDataset, so it must be set
       * before either runs.
       */
      private String graphType = null;
      /**
       * Supplies the G-ATTRIBUTENAMES, ATTRIBUTES and CREATE-MO entries read by setGraphProperteis
       * and the STACKBAR branch.
       */
      private HashMap graphProperties = new HashMap();
      /**
       * Keys are upper-cased names or row ids, mapped to a TimeSeries (LINE, AREA, STACKAREA) or
       * to a row map (ROWIDS); may also hold the IsRows marker and an ORDERBY-VALUES LinkedHashMap
       * whose key order sets the category order.
       */
      private HashMap graphValues = new HashMap();
      /**
       * Attribute name to string value for ATTRIBUTES mode; "-" and null count as no data.
       */
      private HashMap attributeValues = new HashMap();
      private ArrayList attList = null;
      private String attributeName = "";
      private String resourceType = "";
      private String attributeId = "";
      private String resIds ="";
      private String tableName = "";
     /**
      * Stays true unless CREATE-MO is exactly "NO"; when false, row labels come from the column
      * named by the first attribute's PRIMARYID.
      */
     boolean createNewMOsForRows = true;
      boolean graphDataNull = false;
      String displayNameColumn = "DisplayName";
      String graphForData = "ATTRIBUTES";
      
      /**
       * Written only by isGraphDataHasValues.
       */
      boolean onlyZerosFound = false;
      public void setGraphType(String graphType){
    	  this.graphType = graphType;
      }
	  public void setTableName(String tableName){
		           this.tableName = tableName; 
	  }
      public void setAttributeId(String attributeId){
    	  this.attributeId = attributeId;
    	  // Wraps the looked-up name in ConfMonitorUtil.getSpecialCharToAppend on both sides;
    	  // setGraphProperteis in ROWIDS mode later overwrites it with the bare name.
    	  this.attributeName = ConfMonitorUtil.getSpecialCharToAppend()+ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, attributeId)+ConfMonitorUtil.getSpecialCharToAppend();
      }	

	public boolean getOnlyZeroFound()
	{
		return onlyZerosFound;
	}
      public void setResIds(String resIds){
    	  this.resIds = resIds;
      }

      public void setGraphForData(String graphForData){
    	  this.graphForData = graphForData;
      }

      public void setResourceType(String resourceType){
    	  this.resourceType = resourceType;
      }

      public void setGraphProperteis(HashMap graphProperties){
    	  this.graphProperties = graphProperties;
    	  // ATTRIBUTES copies the G-ATTRIBUTENAMES list; ROWIDS with BAR builds attList from each
    	  // ATTRIBUTEID, while other ROWIDS graphs keep only the first attribute as attributeName.
    	  if (this.graphForData.equals("ATTRIBUTES"))
			{
				  attList = new ArrayList();
				  this.attList.addAll((ArrayList)this.graphProperties.get("G-ATTRIBUTENAMES"));
			}
		else if(this.graphForData.equals("ROWIDS"))
			{
				ArrayList<HashMap<String,String>> attrList = (ArrayList)this.graphProperties.get("ATTRIBUTES");
				if ( attrList.size() > 0 && this.graphType.equals("BAR"))
					{
						attList = new ArrayList();
						for (int i=0; i < (attrList.size()); i++)
						{
							attList.add(i,ConfMonitorConfiguration.getInstance().getAttributeName(this.resourceType, attrList.get(i).get("ATTRIBUTEID")));
						}
					} 
				 else if(attrList.size() > 0 ){
						attributeName =	ConfMonitorConfiguration.getInstance().getAttributeName(this.resourceType, attrList.get(0).get("ATTRIBUTEID"));
					}
					// Absent CREATE-MO gives true, "YES" gives true, "NO" gives false.
					createNewMOsForRows = (graphProperties.get("CREATE-MO") == null) || !(((String)graphProperties.get("CREATE-MO")).equals("NO")) ;
					// Reads attrList.get(0), so the ATTRIBUTES list must not be empty when
					// CREATE-MO is "NO".
					displayNameColumn  = createNewMOsForRows ? displayNameColumn : ConfMonitorConfiguration.getInstance().getAttributeName(this.resourceType, attrList.get(0).get("PRIMARYID")).toUpperCase();
			}
      }

      public void setGraphValue(HashMap graphValues) {
    	  // putAll merges, so repeated calls add keys and overwrite the same keys rather than
    	  // clearing earlier values.
    	  if (graphValues != null)
    	    this.graphValues.putAll(graphValues);
      }
      public void setAttributeValue(HashMap attributeValues){
    	  if (attributeValues != null)
    		  this.attributeValues.putAll( attributeValues );

      }
      
      public void getGraphValues() {
    	  if (graphForData.equals("COMPAREROWS")) {
    	   // Replaces the whole map, dropping anything merged in earlier through setGraphValue.
    	   graphValues = ConfMonitorUtil.getCompareRowsValues(this.resIds,this.attributeName, this.resourceType, this.tableName );
    	  }
      }
      
      public void setGraphDataNull(){
    	  this.graphDataNull = true;
      }
      
      public boolean getGraphDataNull(){
    	  return this.graphDataNull;
      }

      public Object produceDataset(Map params) throws DatasetProduceException 
      {
		Iterator it = null;
		// ATTRIBUTES walks attList; ROWIDS and COMPAREROWS walk the keys of graphValues.
		if(this.graphForData.equals("ATTRIBUTES"))
				it = attList.iterator();
		else if(this.graphForData.equals("ROWIDS") || this.graphForData.equals("COMPAREROWS"))
				it = graphValues.keySet().iterator(); 
 			if ( this.graphType.equals("LINE") || this.graphType.equals("AREA") ){
    		TimeSeriesCollection dataset = new TimeSeriesCollection();
    		
    		TimeSeries timeseries = null;
    		
    		while (it.hasNext()) 
				{
					String attName = (String)it.next();
					// Names with no series under their upper-cased key are skipped.
					if (graphValues.containsKey(attName.toUpperCase()))	
					{
						timeseries = (TimeSeries)graphValues.get(attName.toUpperCase());
						dataset.addSeries(timeseries);
					}
				}
				// Indices 0..n-1 keep every series; three series give {0,1,2}.
				int[] x = new int[dataset.getSeriesCount()];
				for (int j=0; j < dataset.getSeriesCount(); j++)
				{
					x[j] = j;
				}
				return( new SubSeriesDataset(dataset, x));
    	}
		else if (this.graphType.equals("BAR")){
				DefaultCategoryDataset barData = new DefaultCategoryDataset();
				boolean isDataPresent = false;
				// Category order comes from ORDERBY-VALUES when present, otherwise from the sorted
				// graphValues keys, which may include the IsRows marker.
				Object[] keys = graphValues.keySet().toArray();
				if (graphValues.get("ORDERBY-VALUES") != null){
					LinkedHashMap orderValues = (LinkedHashMap)graphValues.get("ORDERBY-VALUES");
					keys = orderValues.keySet().toArray();
				}
				else{
					Arrays.sort(keys);
				}
				for(Object key : keys) {
					try {
						
						String attName = key.toString();
						String value = "";
						String displayName = "";
						
						if (this.graphForData.equals("ATTRIBUTES")) 
						{ 										
							// Even in ATTRIBUTES mode the keys come from graphValues, and each is
							// looked up in attributeValues.
							value = (String)attributeValues.get(attName);
							displayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(this.resourceType, attName);
							if (value != null && !value.equals("-")){
								isDataPresent = true;
								// Removes thousands separators before parsing, so "1,234.5"
								// becomes 1234.5.
								value = value.replaceAll(",", "");
								// One series named attributeName, with one category per localized
								// display name.
								barData.addValue(Double.valueOf(Double.parseDouble(value)), this.attributeName, FormatUtil.getString(displayName));
							}
						}
						else if(this.graphForData.equals("ROWIDS"))
						{
							
							// Skips the IsRows marker entry.
							if (attName == null || !(attName.equals("IsRows")))
							{
								HashMap valueMap = (HashMap)graphValues.get(attName.toUpperCase());
								String attrDisplayName = "";
								// Each attribute in attList becomes a series and the row's
								// display-name column becomes the category.
								for (int i=0; i < attList.size(); i++)
								{
									value = (String)valueMap.get(attList.get(i).toString().toUpperCase());
									displayName = (String)valueMap.get(displayNameColumn);
									attrDisplayName = String.valueOf(attList.get(i));
									// Uses the configured display name, localized, when one
									// exists; otherwise the raw attribute name is the series
									// label.
									if (ConfMonitorConfiguration.getInstance().getAttributeDisplayName(this.resourceType, attrDisplayName.toUpperCase()) != null) {
										attrDisplayName =  FormatUtil.getString(ConfMonitorConfiguration.getInstance().getAttributeDisplayName(this.resourceType, attrDisplayName.toUpperCase()));
									}
								if (value != null && !value.equals("-")){
									isDataPresent = true;
									value = value.replaceAll(",", "");
									barData.addValue(Double.valueOf(Double.parseDouble(value)), attrDisplayName, FormatUtil.getString(displayName));
								}
								
								}
								
							}
							
						}
						
						
					}
					catch(Exception e){
						// A failing key, for example a non-numeric value, is skipped; the rest of
						// that key's attributes are lost, but later keys are still added.
						e.printStackTrace();
					}
				}
				// Null tells the caller nothing numeric was plotted.
				if (isDataPresent){
				return( barData);
				}
				else {
					return(null);
				}
			}
		else if (this.graphType.equals("PIE")){
				boolean isDataPresent = false;
				DefaultPieDataset pieData = new DefaultPieDataset();
				while (it.hasNext())
				{
					try{
					String attName = (String)it.next();
					String value = "";
					String displayName = "";
					if (this.graphForData.equals("ATTRIBUTES"))	
					{
						value = (String)attributeValues.get(attName);
						displayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(this.resourceType, attName);
					}
					else if(this.graphForData.equals("ROWIDS"))	
					{
						if (attName == null || !(attName.equals("IsRows")))
						{
							HashMap valueMap = (HashMap)graphValues.get(attName.toUpperCase());
							// Each row gives one slice from its attributeName column; rows with
							// equal display names share a pie key, so the later value replaces the
							// earlier.
							value = (String)valueMap.get(attributeName.toUpperCase());
							displayName = (String)valueMap.get(displayNameColumn);
						}
					 
						else
							continue;
					}

					if (value != null && !value.equals("-"))
					{
						isDataPresent = true;
						value = value.replaceAll(",", "");
						pieData.setValue(FormatUtil.getString(displayName), Double.parseDouble(value));
					 }
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(isDataPresent)
					return(pieData);
				else
					return(null);
			}else if (this.graphType.equals("STACKBAR")){

				DefaultIntervalCategoryDataset stackBarData = null;
				ArrayList<HashMap<String,String>> attrList = (ArrayList)this.graphProperties.get("ATTRIBUTES");
				// One series per ATTRIBUTES entry, in list order.
				String[] seriesNames = new String[attrList.size()];
				String[] legends = new String[attrList.size()];
				int index = 0;
				for(HashMap<String,String> attr : attrList) {
					seriesNames[index] = ConfMonitorConfiguration.getInstance().getAttributeName(this.resourceType, attr.get("ATTRIBUTEID"));
					index++;
				}
				// The category count excludes the "IsRows" and "ORDERBY-VALUES" marker entries.
				int size = this.graphValues.get("IsRows") != null ? this.graphValues.size() -1 : this.graphValues.size();
				if (this.graphValues.get("ORDERBY-VALUES") != null)
					size--;
				// With five entries including IsRows and ORDERBY-VALUES, this gives three
				// categories.
				String[] categories = new String[size];
				Object[] keys = graphValues.keySet().toArray();
				if (graphValues.get("ORDERBY-VALUES") != null){
					LinkedHashMap orderValues = (LinkedHashMap)graphValues.get("ORDERBY-VALUES");
					keys = orderValues.keySet().toArray();
				}
				else{
					Arrays.sort(keys);
				}
				// Arrays are indexed [series][category] to match the
				// DefaultIntervalCategoryDataset constructor.
				Float[][] startValues = new Float[seriesNames.length][categories.length];
				Float[][] endValues = new Float[seriesNames.length][categories.length];
				int i = 0;
				try{
				for(Object key : keys)
				{
					String resId = (String)key;
					String displayName = "";
					if (this.graphForData.equals("ROWIDS"))	{
						if (resId == null || !(resId.equals("IsRows")))
							{
								HashMap valueMap = (HashMap)graphValues.get(resId);
								displayName = (String)valueMap.get(displayNameColumn);
								// Appending the row id keeps each category label unique even when
								// two rows share a display name.
								categories[i] = displayName+"_#$@_resid="+resId;
							for (int j=0; j < seriesNames.length; j++)
								{
									// Each bar interval spans from 0 up to the row's value.
									startValues[j][i] = 0f;
									try{
										// A missing or non-numeric value is logged at debug level
										// and plotted as 0.
										endValues[j][i] =  Float.valueOf((String)valueMap.get(seriesNames[j].toUpperCase()));
									}catch(Exception e){
										AMLog.debug("ConfMonitorGraphBean : Error while paring attribute value :"+valueMap.get(seriesNames[j].toUpperCase()) );
										endValues[j][i] = 0f;
									}

								}
							}
						else
							continue;
					}
					i++;
				}
				int cnt=0;
				for(String attName:seriesNames){
					// Legends are the localized display names of the series, in the same order as
					// seriesNames.
					legends[cnt] = FormatUtil.getString(ConfMonitorConfiguration.getInstance().getAttributeDisplayName(this.resourceType, attName.toUpperCase()));
					cnt++;
				}
				stackBarData = new DefaultIntervalCategoryDataset(legends,categories,startValues,endValues);
				}catch(Exception e){
					e.printStackTrace();
				}
				return(stackBarData);
			}
			else if (this.graphType.equals("STACKAREA")) {
				List resids = new ArrayList();
				TimeTableXYDataset timetablexydataset = new TimeTableXYDataset();
				TimeSeries timeseries = null;
				while (it.hasNext())
				resids.add((String) it.next());
				// Row ids are sorted so the series are stacked in a stable order.
				Collections.sort(resids);
				for (int i = 0; i < resids.size(); i++) {
					String resId = (String)resids.get(i);
					// The series title is the resource's display name from DBUtil, not its id.
					String seriesTitle = DBUtil.getDisplaynameforResourceID(resId);
					if (graphValues.containsKey(resId.toUpperCase())) {
						timeseries = (TimeSeries)graphValues.get(resId.toUpperCase());
						int size = timeseries.getItemCount();
						for (int i1 = 0; i1 < size; i1++) {
							  TimeSeriesDataItem item = timeseries.getDataItem(i1);
							  // Copies each point into the table dataset keyed by period and
							  // series title, which is the form stacked area charts read.
							  timetablexydataset.add(item.getPeriod(), (Double)item.getValue(), seriesTitle);
							}
						}
					}
				return timetablexydataset;
				}
			
			// Any other graphType yields no dataset.
			return(null);
			}
			
    
    /**
     * Only ATTRIBUTES mode is checked; in other modes it returns false and leaves onlyZerosFound
     * true. Values {"0","0"} give true with onlyZerosFound true; {"0","-"} give true with
     * onlyZerosFound false, because a missing value clears it; {"5"} gives true with
     * onlyZerosFound false.
     */
    public boolean isGraphDataHasValues() {
    	boolean hasValues = false;
    	String value = null;
    	onlyZerosFound = true;
    	Iterator it = null;
		if(this.graphForData.equals("ATTRIBUTES"))
		{
				it = attList.iterator();
		while(it.hasNext())	
		{  
          	try{ 
			String attName = (String)it.next();	
		
			if (this.graphForData.equals("ATTRIBUTES")) 
			{ 										
				value = (String)attributeValues.get(attName);
			}
			
			}catch(Exception e){
				e.printStackTrace();
			}
			if(!(value == null || value.equals("-")))
			{
				hasValues = true;
				if(!(value.equals("0")))
					onlyZerosFound = false;
			}
			else
				onlyZerosFound = false;
		}
		}
        return hasValues;
    
    
    } 
}
