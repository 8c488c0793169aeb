/*
 * Maps a java.sql.Types code to a column type name for two SQL dialects, the PgSQL one and the
 * MSSQL one. Each method builds a fresh HashMap on every call, looks the code up, and falls back
 * to a variable-length character type when the code has no entry. The methods share no state and
 * can be called in any order.
 */
package com.adventnet.appmanager.customqueryreport;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class JDBCtoDBType {

    /**
     * Returns the PgSQL type name for a JDBC code. For example, Types.CLOB gives "TEXT" and
     * Types.TINYINT gives "SMALLINT", while a code with no entry, such as -999, gives "VARCHAR".
     */
    public static String getPgSQlDBDataTypeForAJDBCType(int jdbcType) {
        Map <Integer,String> pgSqlMap = new HashMap<>() ;
        pgSqlMap.put (Types.BIT, "BIT");
        pgSqlMap.put (Types.TINYINT, "SMALLINT");
        pgSqlMap.put (Types.SMALLINT, "SMALLINT");
        pgSqlMap.put (Types.INTEGER, "INTEGER");
        pgSqlMap.put (Types.BIGINT, "BIGINT");
        // FLOAT and REAL both become REAL; only DOUBLE maps to DOUBLE PRECISION.
        pgSqlMap.put (Types.FLOAT,"REAL");
        pgSqlMap.put (Types.REAL, "REAL");
        pgSqlMap.put (Types.DOUBLE, "DOUBLE PRECISION");
        pgSqlMap.put (Types.NUMERIC,"NUMERIC");
        pgSqlMap.put (Types.DECIMAL, "DECIMAL");
        pgSqlMap.put (Types.CHAR, "CHAR");
        pgSqlMap.put (Types.VARCHAR, "VARCHAR");
        pgSqlMap.put (Types.LONGVARCHAR,"VARCHAR");
        pgSqlMap.put (Types.DATE, "DATE");
        pgSqlMap.put (Types.TIME, "TIME");
        pgSqlMap.put (Types.TIMESTAMP, "TIMESTAMP");
        pgSqlMap.put (Types.BINARY, "BYTEA");
        pgSqlMap.put (Types.VARBINARY, "BYTEA");
        pgSqlMap.put (Types.LONGVARBINARY, "BYTEA");
        pgSqlMap.put (Types.NULL, "NULL");
        // Codes with no close column type (OTHER, JAVA_OBJECT, STRUCT, ARRAY, REF, ROWID, SQLXML
        // and the others below) map to VARCHAR, the same as the fallback for unknown codes.
        pgSqlMap.put (Types.OTHER, "VARCHAR");
        pgSqlMap.put (Types.JAVA_OBJECT, "VARCHAR");
        pgSqlMap.put (Types.DISTINCT, "VARCHAR");
        pgSqlMap.put (Types.STRUCT, "VARCHAR");
        pgSqlMap.put (Types.ARRAY, "VARCHAR");
        pgSqlMap.put (Types.BLOB, "BYTEA");
        pgSqlMap.put (Types.CLOB, "TEXT");
        pgSqlMap.put (Types.REF, "VARCHAR");
        pgSqlMap.put (Types.DATALINK, "VARCHAR");
        pgSqlMap.put (Types.BOOLEAN, "BOOLEAN");
        pgSqlMap.put (Types.ROWID, "VARCHAR");
        pgSqlMap.put (Types.NCHAR,"CHAR");
        pgSqlMap.put (Types.NVARCHAR, "VARCHAR");
        pgSqlMap.put (Types.LONGNVARCHAR, "VARCHAR");
        pgSqlMap.put (Types.NCLOB,"TEXT");
        pgSqlMap.put (Types.SQLXML,"VARCHAR");
        pgSqlMap.put (Types.REF_CURSOR,"VARCHAR");
        pgSqlMap.put (Types.TIME_WITH_TIMEZONE, "TIME");
        pgSqlMap.put (Types.TIMESTAMP_WITH_TIMEZONE, "TIMESTAMP");
        // Checking containsKey first makes an unmapped code return "VARCHAR" instead of the null
        // that get would return.
        if(!pgSqlMap.containsKey(jdbcType)){
            return "VARCHAR";
        }
        return pgSqlMap.get(jdbcType)  ;
    }



    /**
     * Returns the MSSQL type name for a JDBC code. It uses a separate table, and its final check
     * widens every plain VARCHAR result to VARCHAR(MAX).
     */
    public static String getMSSQlDBDataTypeForAJDBCType(int jdbcType) {
        Map<Integer,String> msSqlMap = new HashMap<Integer,String>() ;
        msSqlMap.put (Types.BIT, "BIT");
        msSqlMap.put (Types.TINYINT, "TINYINT");
        msSqlMap.put (Types.SMALLINT, "SMALLINT");
        msSqlMap.put (Types.INTEGER, "INT");
        msSqlMap.put (Types.BIGINT, "BIGINT");
        msSqlMap.put (Types.FLOAT,"FLOAT");
        msSqlMap.put (Types.REAL, "REAL");
        // DOUBLE and FLOAT both map to FLOAT here, and BOOLEAN further down maps to BIT.
        msSqlMap.put (Types.DOUBLE, "FLOAT");
        msSqlMap.put (Types.NUMERIC,"NUMERIC");
        msSqlMap.put (Types.DECIMAL, "DECIMAL");
        msSqlMap.put (Types.CHAR, "CHAR");
        msSqlMap.put (Types.VARCHAR, "VARCHAR(MAX)");
        msSqlMap.put (Types.LONGVARCHAR,"VARCHAR(MAX)");
        msSqlMap.put (Types.DATE, "DATE");
        msSqlMap.put (Types.TIME, "TIME");
        msSqlMap.put (Types.TIMESTAMP, "DATETIME");
        msSqlMap.put (Types.BINARY, "BINARY");
        msSqlMap.put (Types.VARBINARY, "VARBINARY");
        msSqlMap.put (Types.LONGVARBINARY, "VARBINARY");
        msSqlMap.put (Types.NULL, "NULL");
        msSqlMap.put (Types.OTHER, "VARCHAR");
        msSqlMap.put (Types.JAVA_OBJECT, "VARCHAR");
        msSqlMap.put (Types.DISTINCT, "VARCHAR");
        msSqlMap.put (Types.STRUCT, "VARCHAR");
        msSqlMap.put (Types.ARRAY, "VARCHAR");
        msSqlMap.put (Types.BLOB, "VARBINARY");
        msSqlMap.put (Types.CLOB, "TEXT");
        msSqlMap.put (Types.REF, "VARCHAR");
        msSqlMap.put (Types.DATALINK, "VARCHAR");
        msSqlMap.put (Types.BOOLEAN, "BIT");
        msSqlMap.put (Types.ROWID, "VARCHAR");
        msSqlMap.put (Types.NCHAR,"NCHAR");
        msSqlMap.put (Types.NVARCHAR, "NVARCHAR(MAX)");
        msSqlMap.put (Types.LONGNVARCHAR, "NVARCHAR(MAX)");
        msSqlMap.put (Types.NCLOB,"TEXT");
        msSqlMap.put (Types.SQLXML,"VARCHAR");
        msSqlMap.put (Types.REF_CURSOR,"VARCHAR");
        msSqlMap.put (Types.TIME_WITH_TIMEZONE, "TIME");
        msSqlMap.put (Types.TIMESTAMP_WITH_TIMEZONE, "DATETIME");
        // An unmapped code and every entry stored as plain "VARCHAR" both return "VARCHAR(MAX)",
        // so this method never returns bare "VARCHAR". For example, Types.OTHER is stored as
        // "VARCHAR" and comes back as "VARCHAR(MAX)", while Types.NVARCHAR returns its own
        // "NVARCHAR(MAX)" unchanged.
        if(!msSqlMap.containsKey(jdbcType) || "VARCHAR".equals(msSqlMap.get(jdbcType))){
            return "VARCHAR(MAX)";
        }
        return msSqlMap.get(jdbcType)  ;
    }

}
