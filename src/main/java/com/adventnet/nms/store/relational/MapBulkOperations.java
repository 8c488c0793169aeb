/*
 * Bulk-deletes the map objects selected by an SQL query from the relational map store and returns
 * the map keys that need refreshing. deleteObject reads the parent object key and the selecting
 * query from the DATA child of an XML node and splits an optional tab-delimited owner off the key.
 * It then takes one of two paths. When the database supports sub-queries, the query is embedded
 * inside IN clauses. Otherwise the query is run directly and the returned object names are deleted
 * in batches. Both paths clear DBMAP, MAPUSERPROPS, the four map object tables and OBJECTSTOLINK,
 * and both read the refresh keys before the object rows are deleted; the field maxQueryExpr caps
 * every batched IN list or OR chain.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.XMLNode;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class encapsulates the methods required to carry out the bulk
 * operations on maps.
 */
public class MapBulkOperations
{
    /**
     * Runs every statement; each query(sql, true) result is treated as a Statement that the caller
     * must close, and a null result is turned into an exception.
     */
    private RelationalAPI relapi = null;
    /**
     * Caps the number of entries per IN list or OR chain: 999 by default, 200 on TimesTen, and
     * adjustable through setMaxQuerySize.
     */
    private int maxQueryExpr = 999;

    public MapBulkOperations(RelationalAPI re) {
        relapi = re;

        // TimesTen gets a smaller limit on the number of values
        // put into a single IN list.
        String dbName = getDatabaseName();
        // getDatabaseName returns null when the lookup throws, so the default limit is kept in
        // that case.
        if (dbName != null && dbName.equalsIgnoreCase("timesten")) {
            maxQueryExpr = 200;
        }
    }

    /**
     * Deletes the object information from all the core tables.
     * The information maybe for a group or a container or normal
     * object.
     * @return Vector The keys of the maps to be refreshed, or null if there are none.
     */
    public Vector deleteObject(XMLNode xmlNode) throws NmsException {
    	// A null node yields null, the same value callers get when there is nothing to refresh.
    	if( xmlNode == null){
        	return null;
        }
        String objectKey=null;
        String queryStr=null;
        // The literal "NULL" marks an object key without an owner; deleteFromObjectsToLink and
        // deleteFromObjectsToLinkWithQuery test for it to decide whether OBJECTSTOLINK keys carry
        // an owner suffix.
        String ownerName = "NULL";
        String[] tables = {"MapSymbol", "MapContainer", "MapGroup", "MapLink"};

        try
        {
        	Vector nodes = xmlNode.getChildNodes();

        	Enumeration en = nodes.elements();
        	// If several DATA children exist, the last one's attributes win. The node must contain
        	// a DATA child with parentObjectKey, or objectKey stays null for the split below.
        	while(en.hasMoreElements())
        	{
        		XMLNode xmlNode1 = (XMLNode) en.nextElement();
        		if(xmlNode1 != null && xmlNode1.getNodeName().equalsIgnoreCase("DATA")) {
        			objectKey = (String)xmlNode1.getAttribute("parentObjectKey");
        			queryStr = (String)xmlNode1.getAttribute("sqlQuery");
        		}

        	} //End while.
        }catch(Exception e)
        {
        	// Any failure while reading the children is logged and rethrown as an NmsException
        	// with code 2.
        	NmsLogMgr.MAPERR.fail(NmsUtil.GetString("In MapBulkOperations, exception getting data for bulkdelete from XMLNode : "),e);
            throw new NmsException("Exception getting data for bulkdelete from XMLNode :" + e.getMessage(), 2);
        }

        // Check to see whether it contains an ownerName.. which would be delimited by a TAB.
        String objName = null;
        // Only the first tab splits the key: "Router1\tadmin" gives objName "Router1" and owner
        // "admin", while "Router1" leaves the owner as "NULL".
        int index = objectKey.indexOf("\t");
        if (index != -1) {
            objName = objectKey.substring(0, index);
            ownerName = objectKey.substring(index+1);
        } else {
            objName = objectKey;
        }

        // A key of "null" is replaced by four quote characters before being quoted into SQL, so
        // the "null" checks in getSqlQueryForDelete and getQueriesTodeleteFromDBMap do not match
        // it.
        if (objName.equals ("null")) {
            objName = "''''";
        }
        Vector vector = null;

        // Picks the sub-query strategy when NmsUtil reports support; both branches log, print the
        // trace and wrap failures as code 2.
        if (NmsUtil.isSubQuerySupported())
        {
            try
            {
                vector = handleDeletionWithSubQueries(objName, ownerName, queryStr, tables);
            }
            catch (Exception e) {
                e.printStackTrace();
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception in MapBulkOperations while handling bulk delete of ") + objectKey +
                                      NmsUtil.GetString(" with sub queries : "), e);
                throw new NmsException("Exception handling bulk delete of " + objectKey + " with sub queries : " +
                                        e.getMessage(), 2);
            }
        }
        else
        {
        	try
            {
                vector =  handleDeletionWithOutSubQueries(objName, ownerName, queryStr, tables);
            }
            catch (Exception e) {
                e.printStackTrace();
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception in MapBulkOperations while handling bulk delete of ") + objectKey +
                                      NmsUtil.GetString(" without sub queries : "), e);
                throw new NmsException("Exception handling bulk delete of " + objectKey + " without sub queries : " +
                                        e.getMessage(), 2);
            }
        }

        // Null means no map needs refreshing; otherwise each element is a MAPNAME or MAPNAME plus
        // tab plus OWNERNAME string.
        return vector;
    }

    /**
     * Because we have support for subqueries, we will work with them instead
     * of retrieving the results as objects and performing operations on them.
     * Here a small number of very large sql strings is executed.
     */
    private Vector handleDeletionWithSubQueries(String objName, String ownerName,
                                                String queryStr, String[] tables) throws Exception {
        Vector vec = new Vector(10);
        Statement st1 = null;
        // Oracle, Sybase, Solid and MSSQL delete MAPUSERPROPS and DBMAP through sub-selects. Other
        // databases first materialise the object names and NAME/MAPNAME pairs as literal lists.
        String dbName = getDatabaseName();

        // For oracle, sybase, solid and mssql the deletions use the query string
        // as a sub query. For the other databases all the objectnames are fetched
        // from the querystring, then all the keyStrings for these objects are fetched
        // from the core tables, and a single delete with a large sql query is issued.
        if (dbName != null && (dbName.equalsIgnoreCase("oracle") ||dbName.equalsIgnoreCase("sybase")
             || dbName.equalsIgnoreCase("solid") || dbName.equalsIgnoreCase("mssql"))) {
            // MAPUSERPROPS and DBMAP go first because their keys are selected from the map object
            // tables, whose rows are deleted in the loop further down.
            deleteFromMapUserPropsWithSubQuery(objName, ownerName, queryStr, true);
            // DBMAP is cleared twice: once for keys equal to the query's object names, then once
            // per object table for NAME plus tab plus MAPNAME keys.
            deleteFromDBMapWithQuery(queryStr, getQueriesTodeleteFromDBMap(objName, ownerName, queryStr));
        } else {
            // Always starts with the quoted parent name, for example 'P','a','b', so it is only
            // empty if the builder returns nothing.
            String dbMapKeyStrs = getObjNamesFromQuery(objName, queryStr);
            if (dbMapKeyStrs == null || dbMapKeyStrs.length() == 0) {
                return null;
            }
            // If no object table has rows for these names and owner, the method returns null
            // before deleting anything.
            String symbolKeys = getSymbolKeys(objName, ownerName, dbMapKeyStrs, false);
            if (symbolKeys == null || symbolKeys.length() == 0) {
                return null;
            }
            // The query text itself is passed as the IN list; with hasObjName true, rows match
            // either the query's names or OBJNAME equal to the parent name.
            deleteFromMapUserProps(objName, ownerName, queryStr, true);
            // One DBMAP delete covers both object-name keys and pair keys, for example
            // 'P','a','n1\tm1'.
            deleteFromDBMap(dbMapKeyStrs+","+symbolKeys);
        }

        String querySql = null;
        // The refresh keys are read here, before the object rows are deleted below, because they
        // come from MAPNAME and OWNERNAME of those rows.
        vec = getMapKeysToBeRefreshed(objName, ownerName, queryStr, true ,vec);

        try {
            for (int i = 0; i < tables.length; i++) {
                // deleteObject always passes a non-null objName, so the first form with the parent
                // name and the owner filter is the one built.
                if (objName != null)
                {
                    querySql = "delete from "+tables[i]+" where ("+RelationalUtil.getAlias("objName")+" in ( "+queryStr+" )" + " or "+RelationalUtil.getAlias("objName")+
                                   " ='"+objName+"'"+") and "+RelationalUtil.getAlias("ownerName") +" ='"+ownerName +"'";
                }
                else
                {
                    querySql = "delete from "+tables[i]+" where ("+RelationalUtil.getAlias("objName")+" in ( "+queryStr+" )"+")";
                }
                // A statement is opened and closed per table; the finally block closes the last
                // one again, and that repeat close is harmless.
                st1 = relapi.query(querySql, true);

                if (st1 == null)
                    throw new Exception ("Problem while deleting from map object tables");
                st1.close();
            }
            // Now delete from objectsToLink..
            deleteFromObjectsToLinkWithQuery(queryStr, ownerName);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st1 != null)
                    st1.close();
            } catch (Exception e) {}
        }

     	// An empty refresh list is turned into null.
     	return getReturnVector(vec);
    }

    /**
     * For each object table, deletes MAPUSERPROPS rows whose concatenated NAME and MAPNAME appear
     * in the sub-select built by getSqlQueryForDelete. The only caller passes true for the flag,
     * so the sub-select is always built.
     */
    private void deleteFromMapUserPropsWithSubQuery(String objName, String ownerName,
                                                    String queryStr, boolean sqlQueryNotSupported) throws Exception {
        String[] tables = {"MapSymbol", "MapContainer", "MapGroup", "MapLink"};

        Statement st = null;
        String sqlQuery = null;
        String dbName = getDatabaseName();
        try {
            for (int i = 0; i < tables.length; i++) {
                String query = null;

                if (sqlQueryNotSupported) {
                    query = getSqlQueryForDelete(tables[i], queryStr, objName, ownerName);
                }

                // MSSQL concatenates strings with +, while the other databases use the
                // SQL-standard || operator.
                if (dbName != null && dbName.equalsIgnoreCase("mssql")) {
                    sqlQuery = "delete from MAPUSERPROPS where ("+RelationalUtil.getAlias("name")+"+"+
                        RelationalUtil.getAlias("mapName")+") in ("+query+")";
                }
                else {
                    sqlQuery = "delete from MAPUSERPROPS where ("+RelationalUtil.getAlias("name")+"||" + "'"+"\t"+"'" +
                                   "||"+RelationalUtil.getAlias("mapName")+") in ("+query+")";
                }

                st = relapi.query(sqlQuery, true);
                if (st == null)
                    throw new Exception ("Problem while deleting from MAPUSERPROPS for bulk delete ");
                // Each statement is closed inside the loop; the finally block covers a failure
                // part way through.
                st.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}

        }
    }

    /**
     * Builds one select per object table that returns NAME plus tab plus MAPNAME keys. Both
     * branches call the same builder, which decides on its own whether to add the parent-name
     * condition.
     */
    private String[] getQueriesTodeleteFromDBMap(String objName, String ownerName, String queryStr) throws Exception {
        String[] tables = {"MapSymbol", "MapContainer", "MapGroup", "MapLink"};
        String[] queries = new String[tables.length];

        try {
            for (int i = 0; i < tables.length; i++) {
                String query = null;

                if (objName != null && !objName.equalsIgnoreCase("null")) {
                    query = getSqlQueryForDelete(tables[i], queryStr, objName, ownerName);
                }
                else {
                    query = getSqlQueryForDelete(tables[i], queryStr, objName, ownerName);
                }
                queries[i] = query;
            }
        }
        catch (Exception e) {
            throw e;
        }

        return queries;
    }

    private void deleteFromDBMapWithQuery(String queryStr, String[] queries) throws Exception {
        Statement st = null;
        // The first delete removes DBMAP rows keyed directly by the object names the query
        // returns.
        String sqlQuery = "delete from DBMAP where KEYSTRING in ("+queryStr+")";

        try {
            st = relapi.query(sqlQuery, true);

            if (st == null)
                throw new Exception ("Problems while deleting from DBMAP");
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }

        // The second step deletes DBMAP rows keyed by the name/map pairs from each of the four
        // per-table selects.
        for (int i = 0; i < queries.length; i++) {
            sqlQuery = "delete from DBMAP where KEYSTRING in ( "+queries[i]+" )";

            try {
                st = relapi.query(sqlQuery, true);
                if (st == null)
                    throw new Exception ("Problems while deleting from DBMAP");
            }
            catch (Exception e) {
                throw e;
            } finally {
                try {
                    if (st != null)
                        st.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Without an owner, OBJECTSTOLINK keys are bare object names, so a single sub-query delete
     * works. With an owner, each key needs a tab and the owner name appended, so the query is run
     * and its names are batched instead. For example, 450 rows with a limit of 200 give batches of
     * 200, 200 and 50. The parent name is not included in these batches.
     */
    private void deleteFromObjectsToLinkWithQuery(String queryStr, String ownerName) throws Exception {
        Statement st = null;
        String sqlQuery = null;

        try
        {
			 if (ownerName.equals("NULL")) {
                 sqlQuery = "delete from OBJECTSTOLINK where KEYSTRING in ("+queryStr+")";
                 st = relapi.query(sqlQuery, true);
                 if (st == null)
                     throw new Exception ("Problem while deleting from OBJECTSTOLINK with no ownerName");
             } else {
                 st = relapi.query(queryStr, true);
                 if (st == null)
                     throw new Exception ("Problem while getting the objNames from the queryString obtained");
                 ResultSet rs = st.getResultSet();
                 Vector batches = new Vector();
                 StringBuffer buff = new StringBuffer();
                 int count = 0;
                 while (rs.next()) {
                     // Each name is quoted, and a comma is added only after the first entry of a
                     // batch, giving strings such as 'a','b'.
                     buff.append((count == 0 ? "'" : ",'") + rs.getString(1) + "'");
                     if (++count >= maxQueryExpr) {
                         batches.addElement(buff.toString());
                         buff = new StringBuffer();
                         count = 0;
                     }
                 }
                 // Flushes the final partial batch; when no rows come back, no batch is created
                 // and nothing is deleted.
                 if (count > 0)
                     batches.addElement(buff.toString());
                 // The result set and statement are closed, and st is set to null, before the
                 // per-batch deletes run, so the finally block does not close this statement a
                 // second time.
                 rs.close();
                 st.close();
                 st = null;
                 for (int i = 0; i < batches.size(); i++)
                     deleteFromObjectsToLink((String)batches.elementAt(i), ownerName);
             }
		}
		catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Returns a select of NAME plus tab plus MAPNAME from table key, limited to the owner and to
     * objects named by queryStr. The OR condition on the parent name is added only when objName is
     * a real name rather than null or "null". With key MapSymbol, parent P and owner NULL, it
     * selects from MapSymbol where OBJNAME is in (queryStr) or equals 'P', and OWNERNAME equals
     * 'NULL'; column names come from RelationalUtil.getAlias. A non-null database name is needed
     * for the MSSQL check.
     */
    private String getSqlQueryForDelete(String key, String queryStr, String objName, String ownerName) {
        String sqlQuery = null;

        if (objName != null && !objName.equalsIgnoreCase("null")) {
            if (getDatabaseName().equalsIgnoreCase("mssql")) {
                sqlQuery = "select "+RelationalUtil.getAlias("name")+"+"+"'"+"\t"+"'"+"+"+
                        RelationalUtil.getAlias("mapName")+" from "+key+" where ("+RelationalUtil.getAlias("objName")+" in ("+queryStr+")"+" OR "+RelationalUtil.getAlias("objName")+
                                                       "='"+objName+"') AND "+RelationalUtil.getAlias("ownerName")+" ='"+ownerName+"'";
            }
            else {
                sqlQuery = "select "+RelationalUtil.getAlias("name")+"||"+"'"+"\t"+"'"+"||"+
                        RelationalUtil.getAlias("mapName")+" from "+key+" where ("+RelationalUtil.getAlias("objName")+" in ("+queryStr+")"+" OR "+RelationalUtil.getAlias("objName")+
                                                       "='"+objName+"') AND "+RelationalUtil.getAlias("ownerName")+" ='"+ownerName+"'";
            }
        }
        else {
            // Without a parent name, only the query's object names and the owner filter the rows.
            if (getDatabaseName().equalsIgnoreCase("mssql")) {
                sqlQuery = "select "+RelationalUtil.getAlias("name")+"+"+"'"+"\t"+"'"+
                    "+"+RelationalUtil.getAlias("mapName")+" from "+key+" where "+RelationalUtil.getAlias("objName")+" in ("+queryStr+") AND "+
                    RelationalUtil.getAlias("ownerName")+"='"+ownerName+"'";
            }
            else {
                sqlQuery = "select "+RelationalUtil.getAlias("name")+"||"+"'"+"\t"+"'"+
                    "||"+RelationalUtil.getAlias("mapName")+" from "+key+" where "+RelationalUtil.getAlias("objName")+" in ("+queryStr+") AND "+
                    RelationalUtil.getAlias("ownerName")+"='"+ownerName+"'";
            }
        }

        return sqlQuery;
    }

    /**
     * Used when sub-queries are unavailable: runs the query once and processes its rows in
     * batches. Each batch gets the refresh keys first and then deletes DBMAP, core-table and
     * OBJECTSTOLINK entries. Each batch list starts with the parent name again.
     */
    private Vector handleDeletionWithOutSubQueries(String objName, String ownerName,
                                                   String queryStr, String[] tables) throws Exception {
        Vector vec = new Vector(10);
        Statement st = null;
        StringBuffer buff = null;
        ResultSet rs1 = null;
        // A local copy of the limit, so every batch of one call uses the same size.
        int queryExprMax = maxQueryExpr;

        try {
            st = relapi.query(queryStr, true);
            if (st == null)
                throw new Exception ("Problem while getting the objNames from the queryString obtained");

            rs1 = st.getResultSet();

            while (rs1.next()) {
                String objectNames = null;

                buff = new StringBuffer();
                // Each batch is the parent name, the current row, and up to queryExprMax further
                // rows. With 999 and 2500 rows, this gives 1001, 1001 and 501 entries.
                buff.append("'"+objName+"'");
                buff.append(",'"+rs1.getString(1)+"'");

                // Collect the object names in batches of at most queryExprMax further entries
                for (int i = 0; i < queryExprMax && rs1.next(); i++) {
                   // The loop tests i < queryExprMax before calling rs1.next(), so a full batch
                   // does not consume a row that would then be lost.
                   buff.append(",'"+rs1.getString(1)+"'");
                }

                objectNames = buff.toString();
                // The refresh keys are collected before the deletes of this batch, because they
                // are read from the object rows that deleteFromMapCoreTables removes.
                vec = getMapKeysToBeRefreshed(objName, ownerName, objectNames, false, vec);
                deleteFromDBMap(objectNames);
                deleteFromMapCoreTables(objectNames, ownerName, tables);
                deleteFromObjectsToLink(objectNames, ownerName);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // The result set stays open during all per-batch deletes and is closed only here.
                if (rs1 != null)
                    rs1.close();
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }

       return getReturnVector(vec);
    }

    /**
     * For each object table, fetches the NAME/MAPNAME pairs for the names, then deletes the
     * matching DBMAP and MAPUSERPROPS entries, and finally the object rows. Tables with no
     * matching pairs are skipped entirely.
     */
    private void deleteFromMapCoreTables(String objNames, String ownerName, String[] tables) throws Exception {
        for (int j = 0; j < tables.length; j++) {
            Vector vec = getMapObjectKeysForObjNames(objNames, ownerName, tables[j]);

            if (vec != null && vec.size() > 0) {
                // Clones are passed because both helpers empty their vector with remove(0);
                // without the clones, the second helper would receive an empty vector and delete
                // nothing.
                deleteDBMapEntries((Vector)vec.clone(), ownerName, tables[j]);
                deleteMapUserPropsEntries((Vector)vec.clone(), ownerName, tables[j]);
                deleteMapObjectEntries(objNames, ownerName, tables[j]);
            }
        }
    }

    /*
     * Gets the vector of string arrays containing the (NAME, MAPNAME) pair
     */
    private Vector getMapObjectKeysForObjNames(String objNames, String ownerName,
                                               String tableName) throws Exception {
        Statement st1 = null;
        ResultSet rs1 = null;
        Vector valVec = new Vector();

        try {
            // NAME, MAPNAME and OWNERNAME are written literally here, while only the object name
            // column goes through getAlias.
            String sqlQuery = "select NAME, MAPNAME from "+tableName+" where "+RelationalUtil.getAlias("objName")+" in (" + objNames + ") AND OWNERNAME='" + ownerName+"'";
            st1 = relapi.query(sqlQuery, true);
            if (st1 == null)
                throw new Exception ("Problems preparing statement for forming symbol keys string");
            rs1 = st1.getResultSet();

            while (rs1.next()) {
                String[] vecObj = new String[2];
                vecObj[0] = rs1.getString(1);
                vecObj[1] = rs1.getString(2);
                valVec.addElement(vecObj);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs1 != null)
                    rs1.close();
                if (st1 != null)
                    st1.close();
            } catch (Exception e) {}
        }

        return valVec;
    }

    /*
     * Deletes the Map object entries from the DbMap table
     */
    private void deleteDBMapEntries(Vector vec, String ownerName, String tableName) throws Exception {
        // Each pass consumes up to maxQueryExpr pairs from vec, and the loop ends once vec is
        // empty. For example, 2100 pairs with a limit of 999 give deletes of 999, 999 and 102
        // keys.
        if (vec == null || vec.size() < 1) {
            return;
        }

        boolean executeProceed = true;
        while (executeProceed) {
            String mapObjKeyStr = getMapObjectKeysAsString(vec, "\t", maxQueryExpr);
            deleteFromDBMap(mapObjKeyStr);

            if (vec.size() < 1) {
                executeProceed = false;
            }
        }
    }

    /*
     * Convert the vector in the specified form.
     */
    private String getMapObjectKeysAsString(Vector valVec, String delimiter, int queryExprMax) {
        // Removes and formats up to queryExprMax pairs from the front of valVec as quoted
        // name+delimiter+map keys. valVec must be non-empty, which both callers check. With a
        // limit of 3 and five pairs, three keys are returned and two stay in valVec.
        StringBuffer buff = new StringBuffer();
        String[] vec = (String[])valVec.remove(0);

        buff.append("'"+vec[0]+delimiter+vec[1]+"'");
        // The budget is decremented for the first entry, so at most queryExprMax - 1 more entries
        // are taken.
        queryExprMax--;

        // The size is captured before the loop because each remove shrinks the vector.
        int sizeToLoop = valVec.size();

        for (int j = 0; j < sizeToLoop && j < queryExprMax; j++) {
            vec = (String[])valVec.remove(0);
            buff.append(",'"+vec[0]+delimiter+vec[1]+"'");
        }

        return buff.toString();
    }

    /*
     * Deletes the Map object entries represented by the contents of the vec
     * from the MapUserProps table
     */
    private void deleteMapUserPropsEntries(Vector vec, String ownerName, String tableName) throws Exception {
        // On TimesTen and MySQL, keys are matched as concat(NAME, MAPNAME) in an IN list with an
        // empty delimiter. Other databases use an OR chain of NAME/MAPNAME pairs. Each pass
        // consumes up to maxQueryExpr pairs until vec is empty.
        if (vec == null || vec.size() < 1) {
            return;
        }

        boolean executeProceed = true;
        String dbName = getDatabaseName();

        while (executeProceed) {
            if (dbName != null && (dbName.equalsIgnoreCase("timesten") || dbName.equalsIgnoreCase("mysql"))) {
                String val = getMapObjectKeysAsString(vec, "", maxQueryExpr);
                deleteFromMapUserPropsWithSpecialQuery(val);
            }
            else {
                deleteFromMapUserPropsWithNormalQuery(vec);
            }
            if (vec.size() < 1) {
                executeProceed = false;
            }
        }
    }

    /**
     * The keys must be NAME and MAPNAME joined with no separator, to match concat() with two
     * arguments.
     */
    private void deleteFromMapUserPropsWithSpecialQuery(String keys) throws Exception {
        Statement st = null;
        String query = null;

        try {
            query = "delete from MAPUSERPROPS where concat("+RelationalUtil.getAlias("name")+","+
                RelationalUtil.getAlias("mapName")+") in ( "+keys+" )";
            st = relapi.query(query, true);
            if (st == null)
                throw new Exception("Problems in preparing statement to delete from MAPUSERPROPS");
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Takes up to maxQueryExpr pairs off the front of vec and deletes them with a single OR chain.
     * For example, two pairs give (NAME='a' AND MAPNAME='x') OR (NAME='b' AND MAPNAME='y').
     */
    private void deleteFromMapUserPropsWithNormalQuery(Vector vec) throws Exception {
        Statement st = null;
        StringBuffer buff = new StringBuffer();
        String query = null;

        try {
            int sizeToLoop = vec.size();

            for (int j = 0; j < sizeToLoop && j < maxQueryExpr; j++) {
                String[] keyArray = (String[])vec.remove(0);
                buff.append("("+RelationalUtil.getAlias("name")+"='"+keyArray[0]+"'"+" AND "+RelationalUtil.getAlias("mapName")+
                            "='"+keyArray[1]+"') OR ");
            }

            String queryStr = buff.toString();
            // The final " OR " is cut at its last occurrence; this needs vec to be non-empty on
            // entry, which the caller's loop guarantees.
            query = "delete from MAPUSERPROPS where (" + queryStr.substring(0, queryStr.lastIndexOf(" OR")) + ")";
            st = relapi.query(query, true);
            if (st == null)
                throw new Exception("Problems in preparing statement to delete from MAPUSERPROPS");
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }
    }

    /*
     * Deletes the entries for the given object names and owner from the given map object table
     */
    private void deleteMapObjectEntries(String objNames, String ownerName, String tableName) throws Exception {
        Statement st = null;
        String query = null;

        try {
            // objNames must be a non-empty quoted comma list, or any text that is valid inside an
            // IN clause.
            query = "delete from "+tableName+" where "+RelationalUtil.getAlias("objName")+" in ( "+objNames+" ) AND OWNERNAME='"+ownerName+"'";

            st = relapi.query(query, true);
            if (st == null)
                throw new Exception ("Problem while deleting from map object tables");
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Converts an empty result into null, so callers can test a single value for "nothing to
     * refresh".
     */
    private Vector getReturnVector(Vector vec) {
        if (vec != null && vec.size() == 0) {
            vec = null;
        }

        return vec;
    }

    /**
     * Returns the quoted parent name followed by every name the query returns, for example
     * 'P','a','b'. All rows go into one unbatched list.
     */
    private String getObjNamesFromQuery(String objName, String queryStr) throws Exception {
        StringBuffer buff = new StringBuffer();
        Statement st = null;
        ResultSet rs = null;

        buff.append("'"+objName+"'");
        try {
            st = relapi.query(queryStr, true);
            if (st == null)
                throw new Exception ("Problem while getting the objNames from the queryString obtained");

            rs = st.getResultSet();

            while (rs.next()) {
                buff.append(",'"+rs.getString(1)+"'");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }

        return buff.toString();
    }

    // select (name, mapname) from MAPSYMBOL, MAPCONTAINER, MAPGROUP,
    // MAPLINK where objName in ( objNames )

    private String getSymbolKeys(String objName, String ownerName,
                                 String objNames, boolean hasObjName) throws Exception {
        // Collects the NAME plus tab plus MAPNAME keys from all four object tables into one comma
        // list, skipping tables with no rows. For example, MapSymbol rows a/x and b/y plus
        // MapGroup row g/m give 'a\tx','b\ty','g\tm'. An empty string means no table matched.
        String[] tables = {"MapSymbol", "MapContainer", "MapGroup", "MapLink"};
        Statement st = null;
        ResultSet rs = null;
        StringBuffer buff = new StringBuffer();
        boolean isFirst = true;
        String sqlQuery = null;

        try {
            for (int i = 0; i < tables.length; i++) {
                sqlQuery = null;
                if (hasObjName) {
                    sqlQuery = "select NAME, MAPNAME from "+tables[i]+" where ("+RelationalUtil.getAlias("objName")+" in ("+objNames+")"+
                                    " OR OBJNAME='"+objName+"') AND OWNERNAME='"+ownerName+"'";
                }
                else {
                    sqlQuery = "select NAME, MAPNAME from "+tables[i]+" where "+RelationalUtil.getAlias("objName")+" in (" + objNames+
                                    ") AND OWNERNAME='"+ownerName+"'";
                }
                st = relapi.query(sqlQuery, true);
                if (st == null)
                    throw new Exception ("Problem while forming symbol keys string");
                rs = st.getResultSet();

                String keyPairs = getAsStringFromResultSet(rs);

                if (keyPairs.length() != 0) {
                    if (isFirst) {
                        buff.append(keyPairs);
                        isFirst = false;
                    }
                    else {
                        buff.append(","+keyPairs);
                    }
                }

                // Each table's result set and statement are closed inside the loop; the finally
                // block closes the last ones again.
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }

        return buff.toString();
    }

    /**
     * Gathers the NAME/MAPNAME pairs from all four tables into one OR chain and runs a single
     * MAPUSERPROPS delete. objNames is inserted verbatim into IN (...), so it may be a quoted list
     * or a whole select statement, and the sub-query path passes the query text. If no pairs are
     * found, nothing is deleted.
     */
    private void deleteFromMapUserProps(String objName, String ownerName,
                                        String objNames, boolean hasObjName) throws Exception {
        String[] tables = {"MapSymbol", "MapContainer", "MapGroup", "MapLink"};
        Statement st = null;
        ResultSet rs = null;
        StringBuffer buff = new StringBuffer();
        String query = null;

        try {
            for (int i = 0; i < tables.length; i++) {
                if (hasObjName) {
                    query = "select NAME, MAPNAME from "+tables[i]+" where (" + RelationalUtil.getAlias("objName")+" in ("+objNames+")"+
                                    " or OBJNAME='"+objName+"') and OWNERNAME='"+ownerName+"'";
                }
                else {
                    query = "select NAME, MAPNAME from "+tables[i]+" where "+RelationalUtil.getAlias("objName")+
                         " in (" + objNames+") and OWNERNAME='"+ownerName+"'";
                }
                st = relapi.query(query, true);
                if (st == null)
                    throw new Exception ("Problems in preparing Statement to select from map objects tables to get the keys to delete from MAPUSERPROPS");
                rs = st.getResultSet();
                while (rs.next()) {
                    buff.append("(NAME='"+rs.getString(1)+"' AND MAPNAME='"+rs.getString(2)+"') OR ");
                }

                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            }
            String queryStr = buff.toString();

            if (queryStr.length() == 0) {
                return;
            }

            // The trailing " OR " is removed at its last occurrence before the chain is wrapped in
            // parentheses.
            query = "delete from MAPUSERPROPS where ("+queryStr.substring(0, queryStr.lastIndexOf(" OR"))+")";
            st = relapi.query(query, true);
            if (st == null)
                throw new Exception ("Problems in preparing statement to delete from MAPUSERPROPS");
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }
    }

    /**
     * keyStr must be a non-empty comma list of quoted keys, or anything else valid inside IN
     * (...).
     */
    private void deleteFromDBMap(String keyStr) throws Exception {
        Statement st = null;
        String query = "delete from DBMAP where KEYSTRING in ("+keyStr+")";

        try {
            st = relapi.query(query, true);
            if (st == null)
                throw new Exception ("Problems in preparing Statement to delete from DBMAP");
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }

    }

    /**
     * With a real owner, each quoted name is rewritten to include a tab and the owner before its
     * closing quote. For example, 'a','b' with owner admin becomes 'a\tadmin','b\tadmin'. Without
     * an owner, the list is used as it is.
     */
    private void deleteFromObjectsToLink(String objectNames, String ownerName) throws Exception {
        Statement st = null;
        String query = null;
        StringBuffer buff = null;
        StringTokenizer st1 = null;

        try {
            if (!ownerName.equals("NULL"))
            {
				buff = new StringBuffer();
                // The list is split on commas, so each token must be one complete quoted name.
                st1 = new StringTokenizer(objectNames, ",");

                int countTokens = st1.countTokens();

                // Append the owner name inside the closing quote of each object name
                for (int i = 1; i <= countTokens; i++)
                {
                    String val = st1.nextToken();
                    // Drops the closing quote so the tab and owner can be added inside it.
                    String ob = val.substring(0, val.length()-1);
                    buff.append(ob+"\t"+ownerName+"'");
                    if (i < countTokens)
                    {
                        buff.append(",");
                    }
                }

                query = "delete from OBJECTSTOLINK where KEYSTRING in ("+buff.toString()+")";
                st = relapi.query(query, true);
                if (st == null)
                    throw new Exception ("Problems in preparing Statement to delete from OBJECTSTOLINK with ownerName");
            } else {
                query = "delete from OBJECTSTOLINK where KEYSTRING in ("+objectNames+")";
                st = relapi.query(query, true);
                if (st == null)
                    throw new Exception ("Problems in preparing Statement to delete from OBJECTSTOLINK with no ownerName");
            }
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Formats each row as a quoted first column, a tab and the second column, joined with commas;
     * no rows gives an empty string.
     */
    private String getAsStringFromResultSet(ResultSet rs) throws Exception
    {
        StringBuffer buff = new StringBuffer();

        if (rs.next()) {
            buff.append("'"+rs.getString(1)+"\t"+rs.getString(2)+"'");
        }

        while (rs.next()) {
            buff.append(",'"+rs.getString(1)+"\t"+rs.getString(2)+"'");
        }

        return buff.toString();
    }

    /**
     * Any exception from the lookup is swallowed and null is returned, which is why most callers
     * check for null.
     */
    private String getDatabaseName()
    {
        String DB_NAME = null;

        try
        {
            DB_NAME = PureServerUtils.getDatabaseName();
        }
        catch (Exception ex)
        {
            ;
        }
        return DB_NAME;
    }

    /*
     * We have the object names which have been used for deletion. along with the query that
     * will prepare a vector containing all the map names which needs to be refreshed
     */
    private Vector getMapKeysToBeRefreshed(String objName, String ownerName, String queryStr,
                                           boolean hasObjName, Vector vec) throws Exception {
        // For each object table, reads MAPNAME and OWNERNAME for the matching objects and appends
        // each resulting key to vec if it is not already there. The same vec is shared across
        // tables and across batches, so it accumulates keys for the whole bulk delete.
        String[] tables = {"MapSymbol", "MapContainer", "MapGroup", "MapLink"};
        Statement st = null;
        ResultSet rs = null;
        String sqlQuery = null;

        try {
            for (int i = 0; i < tables.length; i++) {
                if (hasObjName) {
                    sqlQuery = "select MAPNAME, OWNERNAME from "+tables[i]+" where ("+RelationalUtil.getAlias("objName")+" in ( "+
                                    queryStr+" )"+" or OBJNAME='"+objName+"') and OWNERNAME='"+ownerName+"'";
                }
                else {
                    sqlQuery = "select MAPNAME, OWNERNAME from "+tables[i]+" where "+
                                RelationalUtil.getAlias("objName")+" in ("+queryStr+") and OWNERNAME='"+ownerName+"'";
                }

                st = relapi.query(sqlQuery, true);
                if (st == null)
                    throw new Exception ("Problems in preparing Statement to get map names with subquery");
                rs = st.getResultSet();

                Vector tempVec = null;
                try {
                    // A SQLException while building the keys is rethrown as a plain Exception
                    // carrying its message.
                    tempVec = getMapKeyVector(rs);
                }
                catch (SQLException e) {
                    throw new Exception("Exception while forming vector from the ResultSet"+e.getMessage());
                }

                for (Enumeration e = tempVec.elements(); e.hasMoreElements();) {
                    String str = (String)e.nextElement();

                    // The contains check keeps each map key once, even when it appears in several
                    // tables or batches.
                    if (!vec.contains(str)) {
                        vec.addElement(str);
                    }
                }

                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            }
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
            } catch (Exception e) {}
        }

        return vec;
    }

    /*
     * Gets the vector of mapobjkeys in the specified format
     */
    private Vector getMapKeyVector(ResultSet rs) throws Exception {
        // Builds one key per row: the first column, then a tab and each further column unless its
        // value is the string "NULL". For example, (Net1, NULL) gives "Net1", and (Net1, admin)
        // gives "Net1\tadmin".
        Vector vec = new Vector();
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount  = rsmd.getColumnCount();

        while (rs.next()) {
            String str = rs.getString(1);

            for (int i = 2; i <= columnCount; i++) {
                if (!rs.getString(i).equals("NULL"))
                    str += "\t"+rs.getString(i);
            }

            vec.addElement(str);
        }

        return vec;
    }

    /**
     * Any size other than 500 is applied directly. A size of 500 is applied only on MySQL and is
     * otherwise ignored. For example, 300 sets 300, while 500 on Oracle leaves the current limit
     * unchanged.
     */
    void setMaxQuerySize(int maxS) {
        if (maxS != 500) {
            this.maxQueryExpr = maxS;
        }
        else {
            if (getDatabaseName() != null && getDatabaseName().equalsIgnoreCase("mysql")) {
                this.maxQueryExpr = 500;
            }
        }
    }

}
