package com.me.apm.customfields.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.customfields.exception.CustomFieldErrorCodes;
import com.me.apm.customfields.exception.CustomFieldException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Base DAO class for custom fields operations. Common functionality for all
 * field types (label, int, string, appname)
 */
public class CustomFieldDAO {

    /**
     * Get the field type from the database
     *
     * @param fieldID The field ID to look up
     * @return The field type
     * @throws CustomFieldException If the ID is invalid, the field is not found
     *                              or a database error occurs
     */
    public static int getFieldType(int fieldID) throws CustomFieldException {

        // IDs of zero or below are rejected before any query is run.
        if (fieldID <= 0) {
            throw new CustomFieldException(
                    CustomFieldErrorCodes.GENERAL_INVALID_FIELD_ID
                            .setInfo("fieldID", fieldID)
                            .setInfo("methodName", "getFieldType")
            );
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        int fieldType = -1;
        String query = "SELECT FIELDTYPE FROM AM_MYFIELDS_METADATA WHERE FIELDID = ?";

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, fieldID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                fieldType = rs.getInt("FIELDTYPE");
            } else {

                // A missing row raises an error rather than returning -1. As a result, the initial
                // -1 is never returned.
                throw new CustomFieldException(
                        CustomFieldErrorCodes.GENERAL_FIELD_NOT_FOUND
                                .setInfo("fieldID", fieldID)
                                .setInfo("methodName", "getFieldType")
                );
            }
        } catch (CustomFieldException e) {
            // Rethrown unchanged so a not-found error is not wrapped as a database error.
            throw e;
        } catch (Exception e) {
            AMLog.logClientCustomFieldsErr("CustomFieldDAO::getFieldType::Database error while retrieving field type for ID: " + fieldID);
            throw new CustomFieldException(
                    CustomFieldErrorCodes.CUSTOM_FIELD_DAO_GET_FIELD_TYPE_ERROR
                            .setInfo("fieldID", fieldID)
                            .setInfo("methodName", "getFieldType"),
                    e
            );
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return fieldType;
    }

}
