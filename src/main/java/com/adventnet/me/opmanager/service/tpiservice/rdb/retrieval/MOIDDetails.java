/*
 * Value object naming one MO ID within one application, optionally with the table, column and
 * extra JSON it came from. Equality and hashing use only the MO ID and the application, so records
 * read from different places still match as set keys.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import org.json.JSONObject;

public class MOIDDetails {

    private String moID;
    private RDBConstants.ITOMApplication applicationName;
    private String tableName;
    private String columnName;
    private JSONObject additionalDetails;


    /**
     * Leaves the table, column and additional details null.
     */
    public MOIDDetails(String moID, RDBConstants.ITOMApplication applicationName) {
        this.moID = moID;
        this.applicationName = applicationName;
    }

    public MOIDDetails(String moID, RDBConstants.ITOMApplication applicationName, String tableName, String columnName, JSONObject additionalDetails) {
        this.moID = moID;
        this.applicationName = applicationName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.additionalDetails = additionalDetails;
    }

    public String getMoID() {
        return moID;
    }

    public RDBConstants.ITOMApplication getApplicationName() {
        return applicationName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj==null || !(obj instanceof MOIDDetails)) {
            return false;
        }
        MOIDDetails moid = (MOIDDetails) obj;
        // Table, column and additional details are ignored here. Both compared fields are
        // dereferenced, so a null MO ID or application on this object throws.
        return this.moID.equals(moid.moID) && this.applicationName.equals(moid.applicationName);
    }

    @Override
    public int hashCode() {
        // Summing the two hashes gives equal objects equal hashes, which keeps hashing consistent
        // with equals.
        return this.moID.hashCode() + this.applicationName.hashCode();
    }

    @Override
    public String toString() {
        return "MOIDDetails{" +
                "moID='" + moID + '\'' +
                ", applicationName=" + applicationName +
                ", tableName='" + tableName + '\'' +
                ", columnName='" + columnName + '\'' +
                ", additionalDetails=" + additionalDetails +
                '}';
    }
}
