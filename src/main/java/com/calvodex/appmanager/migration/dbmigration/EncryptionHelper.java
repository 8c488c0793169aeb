/*
 * Builds SQL expression strings that decrypt PostgreSQL columns with pgcrypto's pgp_sym_decrypt
 * functions and encrypt values on SQL Server with EncryptByPassPhrase. The shared MigrationConfig
 * supplies the per-table encrypted column lists, the bytes-data column lists and the default key.
 */
package com.calvodex.appmanager.migration.dbmigration;

import java.util.ArrayList;
import java.util.List;

public class EncryptionHelper {

    private MigrationConfig config;

    public EncryptionHelper(MigrationConfig config) {
        this.config = config;
    }

    public List<String> getEncryptedColumns(String tableName) {
        // The table name is lowercased before lookup, so map keys must be lowercase to match; an
        // unknown table yields a new empty list rather than null.
        return config.getEncryptedColumnsMap().getOrDefault(tableName.toLowerCase(), new ArrayList<>());
    }

    public boolean hasEncryptedColumns(String tableName) {
        List<String> encryptedColumns = getEncryptedColumns(tableName);
        return !encryptedColumns.isEmpty();
    }

    public String buildPgsqlDecryptExpression(String tableName, String columnName, String dataType) {
        // Passing an empty key makes the full overload fall back to the configured key.
        return buildPgsqlDecryptExpression(tableName, columnName, dataType, "");
    }

    public String buildPgsqlDecryptExpression(String tableName, String columnName, String dataType, String decryptionKey) {
        // A null or empty key is replaced by config.getEncryptionKey().
        if (decryptionKey == null || decryptionKey.isEmpty()) {
            decryptionKey = config.getEncryptionKey();
        }

        // Varchar columns are cast to bytea first, e.g. column pwd gives
        // pgp_sym_decrypt(pwd::bytea, '<key>', 'cipher-algo=aes256').
        if (!"".equals(dataType) && "varchar".equalsIgnoreCase(dataType)) {
            return String.format("pgp_sym_decrypt(%s::bytea, '%s', 'cipher-algo=aes256')", columnName, decryptionKey);
        }

        // The table lookup uses tableName as given, but the column is lowercased; a match decrypts
        // to raw bytes with pgp_sym_decrypt_bytea. The stored value must be an ArrayList or the
        // cast throws ClassCastException.
        if (config.getTableWithBytesData().containsKey(tableName) && ((ArrayList) config.getTableWithBytesData().get(tableName)).contains(columnName.toLowerCase())) {
            return String.format("pgp_sym_decrypt_bytea(%s, '%s', 'cipher-algo=aes256')", columnName, decryptionKey);
        }
        // Any other column is decrypted to text without a cast.
        return String.format("pgp_sym_decrypt(%s, '%s', 'cipher-algo=aes256')", columnName, decryptionKey);
    }

    public String buildMssqlEncryptExpression(String valueParameter) {
        return buildMssqlEncryptExpression(valueParameter, null);
    }

    public String buildMssqlEncryptExpression(String valueParameter, String dataType) {
        String encryptionKey = config.getEncryptionKey();

        String returnVal;
        // A TEXT type (any case) wraps both input and output in varchar(max) conversions; a null
        // dataType takes the else branch, because equalsIgnoreCase(null) is false.
        if ("TEXT".equalsIgnoreCase(dataType)) {
            returnVal = " convert(varchar(max),EncryptByPassPhrase('" + encryptionKey + "',convert(varchar(max)," + valueParameter + ")))";
        } else {
            returnVal = String.format("EncryptByPassPhrase('%s', %s)", encryptionKey, valueParameter);
        }

        return returnVal;
    }

    public String buildMssqlEncryptExpressionWithKey(String valueParameter, String encryptionKey) {
        // Same form as the non-TEXT branch, but it uses the caller's key and ignores the
        // configured one.
        return String.format("EncryptByPassPhrase('%s', %s)", encryptionKey, valueParameter);

    }
}
