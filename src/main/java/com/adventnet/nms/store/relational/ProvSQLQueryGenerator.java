/*
 * Specialises SQLQueryGenerator: it keeps the parent's table list minus ProvisioningVariant, and
 * reports "name" as both the single primary key and the single common key.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.nms.db.util.RelationalInterface;
import com.adventnet.nms.db.util.SQLQueryGenerator;

import java.util.Vector;

class ProvSQLQueryGenerator extends SQLQueryGenerator {
    public ProvSQLQueryGenerator(java.sql.Connection connection, String database, String user, String password, RelationalInterface relapi) {
        super(connection, database, user, password, relapi);
        
    }
    
    public Vector getTablesBelongingToThisModule() {
        Vector tblsOfThisModule = super.getTablesBelongingToThisModule();
        // Changes the Vector the parent returned and hands back that same object.
        tblsOfThisModule.remove("ProvisioningVariant");
        return(tblsOfThisModule);
    }
    public String[] getPrimaryKeys() {
        String pkeys[] = {"name"};
        return(pkeys);
    }
    public String[] getCommonKeys() {
        String[] keys = {"name"};
        return(keys);
    }
}
