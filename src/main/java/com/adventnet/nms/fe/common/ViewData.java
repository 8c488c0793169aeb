/*
 * Serializable reply to a view data request: one page of rows and their keys, together with the
 * total row count, index window, page length, navigation flags, sort settings and the criteria
 * used. The server fills it through the setters, and the client reads it back through the getters.
 * clone builds a new instance field by field, copying the data and key vectors but sharing the
 * Properties objects and the scope array with the original. A long update id and an int event
 * threshold are carried alongside the page for event updates.
 */
package com.adventnet.nms.fe.common;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/** Class to hold the data to be returned to the 
 * view when user requests for the data
 */
public class ViewData implements Serializable 
{

    /**
     * Stays 0 until set, so a reply whose count was never filled in reports an empty view.
     */
    private int totalLength = 0;

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    private int fromIndex = 0;

    private int endIndex;

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public int getEndIndex() {
    	return endIndex;
    }
    
    public void setEndIndex (int endIndex) {
	    this.endIndex = endIndex;
    }

    /**
     * Defaults to 25 rows, the same default as ViewCriteria.
     */
    private int viewLength = 25;

    public int getViewLength() {
        return viewLength;
    }

    public void setViewLength(int viewLength) {
        this.viewLength = viewLength;
    }

    private boolean enableNext;

    private boolean enablePrevious;

    private String orderBy;

    private Vector data;

    private Vector keys;

    private Properties criteriaProperties;
    
    Properties additionalCriteria;

    private boolean appendCriteria;
    
    boolean topEdge;
    
    boolean performOR;
    
    public boolean isEnableNext() {
        return enableNext;
    }

    public void setEnableNext(boolean enableNext) {
        this.enableNext = enableNext;
    }

    public boolean isEnablePrevious() {
        return enablePrevious;
    }

    public void setEnablePrevious(boolean enablePrevious) {
        this.enablePrevious = enablePrevious;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public Vector getData() {
        return data;
    }

    public void setData(Vector data) {
        this.data = data;
    }

    public Vector getKeys() {
        return keys;
    }

    public void setKeys(Vector keys) {
        this.keys = keys;
    }

    public Properties getCriteriaProperties() {
        return criteriaProperties;
    }

    public void setCriteriaProperties(Properties criteriaProperties) {
        this.criteriaProperties = criteriaProperties;
    }
    
    public Properties getAdditionalCriteria () {
        return additionalCriteria;
    }
    
    public void setAdditionalCriteria (Properties props) {
        this.additionalCriteria = props;
    }
    
    public boolean isAppendCriteria () {
    	return appendCriteria;
    }
    
    public void setAppendCriteria (boolean b) {
    	this.appendCriteria = b;
    }

    public boolean isTopEdge () {
    	return topEdge;
    }
    
    public void setTopEdge (boolean topEdge) {
    	this.topEdge = topEdge;
    }
    
    public boolean isPerformOR () {
	    return performOR;
    }

    public void setPerformOR(boolean performOR) {
	    this.performOR = performOR;
    }

    private boolean isAscendingOrder = false;
    
    public boolean isAscendingOrder() {
		return isAscendingOrder;
	}

	public void setAscendingOrder(boolean isAscendingOrder) {
		this.isAscendingOrder = isAscendingOrder;
	}
	
    private boolean isSortFieldNumeric;
    
    /**
     * true marks the sort column as numeric. getSortFieldType returns this flag as a boolean, not
     * a type name.
     */
    public void setSortFieldType(boolean isNumeric) {
    	isSortFieldNumeric = isNumeric;
    }
    
    public boolean getSortFieldType() {
    	return isSortFieldNumeric;
    }
    
    /**
     * Defaults to 0 until setUniqueIdForUpdate is called.
     */
    long uniqueIdForUpdate; //serves as cursor for event update
    
    public long getUniqueIdForUpdate() {
    	return uniqueIdForUpdate;
    }
    
    public void setUniqueIdForUpdate (long uid) {
    	this.uniqueIdForUpdate = uid;
    }
    private Properties [] scopeCriteria;
   
   
    public Properties [] getScopeCriteria () {
    return scopeCriteria;
    }

    public void setScopeCriteria (Properties [] properties) {
	    scopeCriteria = properties;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nTotal Length : " + getTotalLength());
        sb.append("\nFrom Index : " + getFromIndex());
        sb.append("\nView Length : " + getViewLength());
        sb.append("\nOrder By : " + getOrderBy());
        sb.append("\nData : " + getData());
        sb.append("\nKeys : " + getKeys());
        sb.append("\nCriteria Properties : " + getCriteriaProperties());
        sb.append("\nAdditional Criteria : " + getAdditionalCriteria());
        sb.append("\nTop Edge : " + isTopEdge());
        sb.append("\nPerform OR : " + isPerformOR());
         
        // The null check is needed because Arrays.asList throws on a null array.
        if (scopeCriteria == null) {
	    sb.append ("\nscopeCriteria : null");
        } else {
            sb.append ("\nscopeCriteria : "+Arrays.asList (scopeCriteria));
        }
        // Unlike the other entries, this line reads the field directly instead of calling its
        // getter.
        sb.append ("\nisSortFieldNumeric : "+isSortFieldNumeric);
        return sb.toString();
    }

    /**
     * The copy starts from the no-argument constructor rather than super.clone. ViewData does not
     * implement Cloneable, so super.clone would throw CloneNotSupportedException. Callers must
     * cast the returned Object back to ViewData.
     */
    public Object clone() 
    {
        ViewData viewData = new ViewData();
        viewData.setTotalLength(this.getTotalLength());
        viewData.setFromIndex(this.getFromIndex());
        viewData.setEndIndex (this.getEndIndex ());
        viewData.setViewLength(this.getViewLength());
        viewData.setOrderBy(this.getOrderBy());
        viewData.setEnableNext(this.isEnableNext());
        viewData.setEnablePrevious(this.isEnablePrevious());
        // Vector.clone copies only the list. Adding or removing rows in the copy leaves the
        // original unchanged, but the row objects themselves are shared.
        Vector d = this.getData();
        if (d != null) {
            d = (Vector)d.clone();
        }
        viewData.setData(d);
        Vector k = this.getKeys();
        if (k != null) {
            k = (Vector)k.clone();
        }
        viewData.setKeys(k);
        // These Properties objects and the scope array are shared by reference, so changing their
        // contents through either instance shows in both.
        viewData.setCriteriaProperties(this.getCriteriaProperties());
        viewData.setAdditionalCriteria (this.getAdditionalCriteria ());
        viewData.setScopeCriteria (this.getScopeCriteria());
        viewData.setTopEdge (this.isTopEdge ());
        viewData.setPerformOR (this.isPerformOR ());
        viewData.setAppendCriteria (this.isAppendCriteria ());
        viewData.setAscendingOrder(this.isAscendingOrder());
        viewData.setSortFieldType(this.getSortFieldType());
        viewData.setUniqueIdForUpdate(this.getUniqueIdForUpdate());
        return viewData;
    }
    
    /**
     * Exposed through setEventUpdateThreshold and getEventUpdateThreshold, and defaults to 0.
     */
    private int maxEventId = 0;
    
    public void setEventUpdateThreshold(int maxEventId) {
    	this.maxEventId = maxEventId;
    }
    
    public int getEventUpdateThreshold() {
    	return maxEventId;
    }
 
}
