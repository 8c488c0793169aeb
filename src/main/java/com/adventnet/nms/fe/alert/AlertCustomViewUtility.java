/*
 * Builds SQL count queries over the Alert table and turns their results into per-category,
 * per-severity alert counts for the alert custom view. The constructor sets the inherited sqlUtil,
 * userPropertyTable and queryGen fields that the count methods rely on. The scoped entry point
 * first resolves the user's scope criteria and then picks a path by the product code from
 * queryGen: code 4 runs one count query per category/severity pair, and other codes run a single
 * GROUP BY query. Both paths fill a Hashtable keyed by category whose values map severity to
 * count, and wrap it in AlertCountData. The simpler count methods append owner and category
 * filters with single quotes doubled.
 */
package com.adventnet.nms.fe.alert;

import com.adventnet.nms.db.SQLAlertUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.security.authorization.AuthObserverImpl;
import com.adventnet.nms.fe.utils.CustomViewUtility;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.authorization.AuthorizationException;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is to do custom view support for Alert. Applicable for both home page
 * and user based views.
 *
 */

public class AlertCustomViewUtility extends CustomViewUtility {

    /**
     * Cached by getScopeCriteria on first use. It stays null if AuthObserverImpl.getInstance
     * throws, so the lookup is tried again on the next call.
     */
    private AuthObserverImpl authObserver = null;
    /**
     * Default display mode for groups.
     */
    String defaultGroupViewMode = null;

    /**
     * Sets the inherited fields the count methods use: sqlUtil runs the queries and gives column
     * aliases, and queryGen builds scoped SQL for the Alert table with ALERTUSERPROPS as the user
     * property table.
     */
    public AlertCustomViewUtility(Connection conn) {
        super("Alerts", conn);
        sqlUtil = new SQLAlertUtility(conn);
        userPropertyTable = "ALERTUSERPROPS";
        queryGen = new SQLQueryGenerator(conn, "AlertDB", "Alert",  "ALERTUSERPROPS");
    }

    /**
     * Returns the six fixed columns (severity, entity, groupName, who, modTime, message), or null
     * if building any TableColumn throws.
     */
    protected TableColumn[] getDefaultColumns() {
        try {
            // not user-specific view
            TableColumn[] tableColumns = {new TableColumn("severity"), new TableColumn("entity"), new TableColumn("groupName"), new TableColumn("who"), new TableColumn("modTime"), new TableColumn("message")};
            return tableColumns;
        }
        catch (Exception e) {
            return null;
        }

    }

    /**
     * Get default group view mode.
     */
    public String getGroupViewMode () {
        return defaultGroupViewMode;
    }
    /**
     * Set Group View Mode.
     */
    public void setGroupViewMode (String v) {
        // The value stored here is what addSpecialProperties falls back to when a property set has
        // no groupViewMode.
        defaultGroupViewMode = v;
    }

    /**
     * Tries AuthObserverImpl first. The CustomViewScopeAPI from NmsUtil is used only when that
     * instance is unavailable or its lookup throws. Returns null when neither source gives an
     * answer; the null is passed on to the query builder as is. An AuthorizationException or
     * RemoteException from the scope API is thrown on as an NmsStorageException.
     */
    private Properties[] getScopeCriteria(String userName,String module) throws NmsStorageException
    {
            Properties[] scopeCriteria=null;
            try {
                // A failure from getInstance is printed and swallowed, so control moves on with
                // authObserver still null.
                if(authObserver==null)
                {
                    try
                    {
                       authObserver=AuthObserverImpl.getInstance();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if(authObserver!=null)
                {
                    try
                    {
                       // Whatever getMatchCriteria returns, null included, ends the lookup; the
                       // scope API below is reached only when this call throws or no observer
                       // instance exists.
                       scopeCriteria = authObserver.getMatchCriteria (userName,module);
                       return scopeCriteria;
                    }
                    catch(Exception e)
                    {
                       System.err.println("AcClient : Could not get scope criteria from AuthObserverImpl " + e );
                       e.printStackTrace();
                    }
                }
                // The API handle is cached in cvs, so NmsUtil.getAPI is called again only while
                // earlier lookups have returned null.
                if (cvs == null) {
                    cvs = (CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI");

                }
                if (cvs == null) {
                    System.err.println("AcClient : Could not get handle CustomViewScopeAPI.");
                    return null;
                }
                 scopeCriteria = cvs.getCriteria(module, userName);
                return scopeCriteria;
                }
                catch(AuthorizationException authEx)
                {
                    throw new NmsStorageException("AuthorizationException occured when retrieving scopecriteria props"+authEx.getMessage(), authEx);
                }
                catch(RemoteException remoteEx)
                {
                     throw new NmsStorageException("RemoteException occured when retrieving scopecriteria props"+remoteEx.getMessage(), remoteEx);
                }
    }
    /**
     * Cached CustomViewScopeAPI handle used by getScopeCriteria as the second source of scope
     * criteria.
     */
    private CustomViewScopeAPI cvs=null;

    /**
     * Scope is always resolved for the "Alerts" module. Product code 4 goes to the path that
     * counts each category/severity pair with its own query; every other code uses one grouped
     * query.
     */
    public AlertCountData getUserAlertCountData(String userName,String[] categoryList) throws NmsStorageException
    {
          Properties[] scopeCriteria = getScopeCriteria (userName,"Alerts");
          if (queryGen.getDatabaseProduct () == 4) {
             return getUserSeverityCountsForHSql(userName,scopeCriteria,categoryList);
          }
          else {
              return getSACData(userName,scopeCriteria,categoryList);
          }
    }

   private AlertCountData getSACData(String userName,Properties[] scopeCriteria, String[] categoryList) throws NmsStorageException {

        String sql = null;
        Hashtable data = new Hashtable();

        String sqlToGetCountsByCategory = "select Alert." + sqlUtil.getAlias("category") + ", Alert." + sqlUtil.getAlias("severity") + ", COUNT(*) from Alert";
        // Product codes 1, 2, 6, 7, 8 and 10 take the else branch, where the WHERE clause of the
        // scoped count query is spliced directly onto the grouped select. Other codes reach the
        // subquery form only for 5 and 3.
        if(queryGen.getDatabaseProduct () != 2  && queryGen.getDatabaseProduct () != 1  && queryGen.getDatabaseProduct () != 6   && queryGen.getDatabaseProduct () != 7 && queryGen.getDatabaseProduct() != 8 && queryGen.getDatabaseProduct() != 10) {
            // For codes 5 and 3 the scope is applied through a subquery. The text of the scoped
            // count query from its FROM clause onward is placed after "SELECT Alert.<entity>", and the
            // outer query keeps only alerts whose entity appears in that result.
            if (queryGen.getDatabaseProduct () == 5 || queryGen.getDatabaseProduct () == 3) {
                String scopeCriteringString = "";
                Properties baseCriteria = null;
                try {
                    sql= queryGen.getSqlStringForCount (baseCriteria,scopeCriteria, null, false);
                }
                catch (SQLException e) {
                    e.printStackTrace ();
                }
                // Example: a count query "select count(*) from Alert where X" becomes "select
                // Alert.<category>, Alert.<severity>, COUNT(*) from Alert WHERE Alert.<entity> IN
                // ( SELECT Alert.<entity>  from Alert where X )". With no " where " in it, the
                // grouped select runs unscoped.
                int index =  sql.toLowerCase().indexOf( " where " );
                if (index !=-1)
                    sql  = sqlToGetCountsByCategory + " WHERE " + "Alert." + sqlUtil.getAlias("entity") + " IN ( SELECT " + "Alert." + sqlUtil.getAlias("entity")+" "+ sql.substring(sql.toLowerCase().indexOf(" from ")) + " )";
                else
                    sql = sqlToGetCountsByCategory;

                if (!scopeCriteringString.equals(""))
                sql = sql + " where  (" +  scopeCriteringString + ")";
            }
        }
        else {
            Properties baseCriteria = null;
            try {
                sql= queryGen.getSqlStringForCount (baseCriteria,scopeCriteria, null, false);
            }
            catch (SQLException e) {
                e.printStackTrace ();
            }
            // The search is on the lowercased text but the index is applied to the original
            // string; both have the same length, so the offset matches. Example: " where A = 1"
            // from the count query is appended after the grouped select, replacing its COUNT-only
            // select list.
            int index =  sql.toLowerCase().indexOf( " where " );
            if (index !=-1)
                sql  = sqlToGetCountsByCategory + " " + sql.substring(index);
            else
                sql = sqlToGetCountsByCategory;
        }

        // Grouping by both columns yields one row per category/severity pair, each with its COUNT.
        sql = sql + " GROUP BY Alert." + sqlUtil.getAlias("category") + ", Alert."
                    + sqlUtil.getAlias("severity");
        Vector queryResult = null;

        try {
            queryResult = sqlUtil.executeQuery(sql, false, false);
        }
        catch (SQLException sqle) {
            System.err.println("Error while fetching data from DB for UBV ACC Panel SQLQuery=="+sql);
            throw (new NmsStorageException(sqle.getMessage(), sqle));
        }

        // The result is read as three parallel column Vectors, so row i is categories[i],
        // severities[i] and counts[i].
        Vector categories = (Vector) queryResult.elementAt(0);
        Vector severities = (Vector) queryResult.elementAt(1);
        Vector counts = (Vector) queryResult.elementAt(2);

        int size = categories.size();
        for (int i = 0; i < size; i++) {
            String category = (String) categories.elementAt(i);
            // Severity and count come back as strings and are parsed here; a non-numeric value
            // throws NumberFormatException out of this method.
            Integer severity = new Integer((String) severities.elementAt(i));
            Integer count = new Integer((String) counts.elementAt(i));
            Hashtable categoryHash = null ;
            if (category!=null) {
            // Rows with a null category are skipped, and the literal text "NULL" is filed under
            // "No Detail". Example: the row ("NULL", "2", "5") ends as data["No Detail"][2] = 5.
            if (category.equals("NULL")) {
                category = "No Detail";
                categoryHash = (Hashtable) data.get(category);

            }
            else {
                 categoryHash = (Hashtable) data.get(category);
                }
                if (categoryHash == null) {
                    categoryHash = new Hashtable();
                    data.put(category, categoryHash);
                }

                // put replaces an earlier count for the same severity, so if a real "No Detail"
                // category and a relabelled "NULL" share a severity, the later row's count wins.
                categoryHash.put(severity, count);
            }
         }

        // categoryList is not used to filter the query; it is only handed to AlertCountData.
        return new AlertCountData(data, categoryList);
    }



    /**
    * Get count of alerts owned by a specific user.
    */
    public int getTotalAlertCount (String ownerName) throws SQLException {
        // With a null owner this counts every alert. Example: owner "o'b" gives "select COUNT(*)
        // from Alert where Alert.<ownerName>='o''b'".
        String sql = "select COUNT(*) from Alert";

        if (ownerName != null) {
            sql+= " where Alert." + sqlUtil.getAlias("ownerName") + "='" +escapeQuotes(ownerName)+"'";
        }


        // Here executeQuery is called with (true, true), and the code reads the single COUNT(*)
        // value as the first element, a String parsed to int.
        Vector totVect = sqlUtil.executeQuery(sql, true ,true);
        return Integer.parseInt((String)totVect.firstElement());
    }

    /**
     * Get count of alerts of specific severity owned by a specific user.
     */
    public int getAlertCount (String ownerName,String category,int severity) throws SQLException {
        // The severity is placed in the SQL as a bare number; category and owner are optional AND
        // filters on top of it.
        String sql = "select COUNT(*) from Alert where Alert." + sqlUtil.getAlias("severity") + "=" + severity;
        if (category != null) {
            sql+= " AND Alert." + sqlUtil.getAlias("category") + "='" + escapeQuotes(category)+"'";
        }
        if (ownerName != null) {
            sql+= " AND Alert." + sqlUtil.getAlias("ownerName") + "='" +escapeQuotes(ownerName)+"'";
        }


        Vector totVect = sqlUtil.executeQuery(sql, true ,true);
        return Integer.parseInt((String)totVect.firstElement());
    }

    /**
     * Get count of alerts from a specific category.
     */
    public int getTotalAlertCount (String ownerName,String category) throws SQLException {
        String sql = "select COUNT(*) from Alert";
        if (category != null) {
            sql+= " where Alert." + sqlUtil.getAlias("category") + "='" + escapeQuotes(category)+"'";
        }
        if (ownerName != null) {
           // Whether the owner filter starts with "where" or "AND" depends on whether the category
           // filter already added a "where".
           if ( sql.indexOf( "where" )== -1) {
            sql+= " where Alert." + sqlUtil.getAlias("ownerName") + "='" +escapeQuotes(ownerName)+"'";
           }
           else {
           sql+= " AND Alert." + sqlUtil.getAlias("ownerName") + "='" +escapeQuotes(ownerName)+"'";
           }
        }


        Vector totVect = sqlUtil.executeQuery(sql, true ,true);
        return Integer.parseInt((String)totVect.firstElement());
    }

    /**
     * Get count of alerts from a group of Category.
     */
    public int getTotalAlertCount (String ownerName,String [] category)throws SQLException {
        // Categories are ORed inside one parenthesised group. Example: {"A","B"} gives "where
        // (Alert.<category>='A' OR Alert.<category>='B')", and the owner filter then follows with
        // AND.
        String sql = "select COUNT(*) from Alert";
        if (category != null) {
        sql+= " where (";
               for(int i=0;i<category.length;i++)
                {
                if (i!=0) sql+=" OR ";
                    sql+= "Alert." + sqlUtil.getAlias("category") + "='" + escapeQuotes(category[i])+"'";
                }
               sql +=")";
        }
        if (ownerName != null) {
         if ( sql.indexOf( "where" )== -1)
          sql+= " where " ;
         else sql+= " AND " ;

        sql += "Alert."+sqlUtil.getAlias("ownerName") + "='" +escapeQuotes(ownerName)+"'";

        }
        Vector totVect = sqlUtil.executeQuery(sql, true ,true);
        return Integer.parseInt((String)totVect.firstElement());
    }

     /**
     * Get count of alerts of specific severity from a group of Category.
     */
    public int getAlertCount (String ownerName,String [] category,int severity)throws java.rmi.RemoteException,SQLException {

        // The base query already holds "where", so the owner check below always finds it and
        // appends the owner filter with AND.
        String sql = "select COUNT(*) from Alert where Alert." + sqlUtil.getAlias("severity") + "=" + severity;
         if (category != null) {
        sql+= " AND (";
               for(int i=0;i<category.length;i++)
                {
                if (i!=0) sql+=" OR ";
                    sql+= " Alert." + sqlUtil.getAlias("category") + "='" + escapeQuotes(category[i])+"'";
                }
               sql +=")";
        }
        if (ownerName != null) {
         if ( sql.indexOf( "where" )== -1)
          sql+= " where " ;
         else sql+= " AND " ;

        sql += "Alert."+sqlUtil.getAlias("ownerName") + "='" +escapeQuotes(ownerName)+"'";

        }


         Vector totVect = sqlUtil.executeQuery(sql, true ,true);
        return Integer.parseInt((String) totVect.firstElement());
    }

    /**
     * Get alert counts grouped by severity, for each category.
     */
    public AlertCountData getAlertCountData (String ownerName,String[] categoryList) throws NmsStorageException {
        // Unscoped counterpart of getUserAlertCountData: same split on product code 4, but only an
        // optional owner filter applies.
        if (queryGen.getDatabaseProduct () == 4) {
                return getSeverityCountsForHSql (ownerName,categoryList);
            }
            else {
                return getACData(ownerName,categoryList);
            }
    }

   /**
    * A single grouped query over all alerts, or over one owner's alerts when ownerName is set,
    * read row by row like the scoped path.
    */
   private AlertCountData getACData( String ownerName,String[] categoryList) throws NmsStorageException {
        Hashtable data = new Hashtable();

        String sql = "select Alert." + sqlUtil.getAlias("category") + ", Alert." + sqlUtil.getAlias("severity") + ", COUNT(*) from Alert";
        if(ownerName != null){
            sql+= " where Alert." + sqlUtil.getAlias("ownerName") + " = '" +escapeQuotes(ownerName)+"'";
        }
        sql = sql + " GROUP BY Alert." + sqlUtil.getAlias("category") + ", Alert."
                    + sqlUtil.getAlias("severity");
        Vector queryResult = null;

        try {
            queryResult = sqlUtil.executeQuery(sql, false, false);
        }
        catch (SQLException sqle) {
            throw (new NmsStorageException(sqle.getMessage(), sqle));
        }

        Vector categories = (Vector) queryResult.elementAt(0);
        Vector severities = (Vector) queryResult.elementAt(1);
        Vector counts = (Vector) queryResult.elementAt(2);

        int size = categories.size();
        for (int i = 0; i < size; i++) {
            String category = (String) categories.elementAt(i);
            Integer severity = new Integer((String) severities.elementAt(i));
            Integer count = new Integer((String) counts.elementAt(i));
            // As in the scoped path, rows with a null category are skipped. "NULL" categories are
            // kept as returned.
            if (category == null) {
                continue;
            }
            Hashtable categoryHash = (Hashtable) data.get(category);
            if (categoryHash == null) {
                categoryHash = new Hashtable();
                data.put(category, categoryHash);
            }

            categoryHash.put(severity, count);
        }

        return new AlertCountData(data, categoryList);
    }


    /**
     * Two steps for product code 4: a scoped query grouped by category and severity lists the
     * pairs that exist, then each pair is counted with the scoped count query plus two equality
     * filters. For N pairs this runs N + 1 queries.
     */
    private AlertCountData getUserSeverityCountsForHSql(String userName, Properties[] scopeCriteria, String[] categoryList) throws NmsStorageException {
        Hashtable data = new Hashtable();

        String sql = null;
        Properties baseCriteria = null;

        String[] colsToView = {"category","severity"};
        try {
            sql = queryGen.getSqlString(colsToView,baseCriteria,scopeCriteria, null, false);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        // The appended GROUP BY puts the first column in upper case (ALERT.) and the second in
        // mixed case (Alert.); the grouping still works on both category and severity.
        sql = sql + " GROUP BY ALERT." + sqlUtil.getAlias("category") + ", Alert." + sqlUtil.getAlias("severity");
        Vector list = null;
        try {
            list = sqlUtil.executeQuery(sql, false, false);

        }
        catch (SQLException sqle) {
            throw (new NmsStorageException(sqle.getMessage(), sqle));

        }
        Vector categories = (Vector) list.elementAt(0);
        Vector severities = (Vector) list.elementAt(1);

        int size = categories.size();
        // With no pairs the empty table is wrapped with the one-argument AlertCountData
        // constructor, so categoryList is not passed on in this case.
        if (size == 0) {
            return new AlertCountData(data);
        }
        String sqlToGetCount = null;
        try {
            sqlToGetCount = queryGen.getSqlStringForCount(baseCriteria,scopeCriteria, null, false);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < size; i++) {
            String category = (String) categories.elementAt(i);
            if (category != null) {
                Integer severity = new Integer((String) severities.elementAt(i));
                String sqlToGetOneCount=null;
                // The pair filter extends the scoped count query. Example: without a WHERE it
                // becomes "... WHERE <category> = 'A' AND <severity> = 3"; with one, the same
                // filters follow an AND. The column aliases are not qualified with Alert here.
                int index= sqlToGetCount.toLowerCase().indexOf(" where ");
                if(index==-1)
                   sqlToGetOneCount=sqlToGetCount + " WHERE " + sqlUtil.getAlias("category") + " = '" + escapeQuotes(category) + "' AND " + sqlUtil.getAlias("severity") + " = " + severity;
                 else  sqlToGetOneCount=sqlToGetCount + " AND " + sqlUtil.getAlias("category") + " = '" + escapeQuotes(category) + "' AND " + sqlUtil.getAlias("severity") + " = " + severity;
                Vector counts = null;

                try {
                    counts = sqlUtil.executeQuery(sqlToGetOneCount, true, true);
                }
                catch (SQLException sqle) {
                    throw (new NmsStorageException(sqle.getMessage(), sqle));
                }

                // Each per-pair query returns one COUNT value, read as the first element and
                // parsed to Integer.
                Integer count = new Integer((String) counts.firstElement());
                Hashtable categoryHash = (Hashtable) data.get(category);
                if (categoryHash == null) {
                    categoryHash = new Hashtable();
                    data.put(category, categoryHash);
                }

                categoryHash.put(severity,count);

            }
        }

        return new AlertCountData(data, categoryList);
    }

    /**
     * Unscoped version of the two-step count: the pair list is read from all alerts, and the owner
     * filter applies only to the per-pair counts.
     */
    private AlertCountData getSeverityCountsForHSql(String ownerName, String[] categoryList) throws NmsStorageException {
        Hashtable data = new Hashtable();

        String sql = "select Alert." + sqlUtil.getAlias("category")+ ", Alert." + sqlUtil.getAlias("severity") + " from Alert GROUP BY Alert." + sqlUtil.getAlias("category") + ", Alert." + sqlUtil.getAlias("severity");
        Vector list = null;

        try {
            list = sqlUtil.executeQuery(sql, false, false);

        }
        catch (SQLException sqle) {
            throw (new NmsStorageException(sqle.getMessage(), sqle));

        }
        Vector categories = (Vector) list.elementAt(0);
        Vector severities = (Vector) list.elementAt(1);
        int size = categories.size();
        if (size == 0) {
            return new AlertCountData(data);
        }
        // The prefix ends in "where " or, with an owner, in "AND ", so the pair filter can be
        // appended directly. Example: owner "x" gives "select COUNT(*) from Alert where
        // Alert.<ownerName> = 'x' AND <category> = 'A' AND <severity> = 3".
        String sqlToGetCount = "select COUNT(*) from Alert where ";
         if(ownerName != null){
             sqlToGetCount+=" Alert." + sqlUtil.getAlias("ownerName") + " = '" +escapeQuotes(ownerName)+"' AND ";
        }
        for (int i = 0; i < size; i++) {
            String category = (String) categories.elementAt(i);
                // Null categories are skipped; unlike the grouped path, the text "NULL" is not
                // relabelled and is kept as its own category.
                if (category != null) {
                    Integer severity = new Integer((String) severities.elementAt(i));
                    String sqlToGetOneCount = sqlToGetCount + sqlUtil.getAlias("category") + " = '" + escapeQuotes(category) + "' AND " + sqlUtil.getAlias("severity") + " = " + severity;
                    Vector counts = null;

                    try {
                        counts = sqlUtil.executeQuery(sqlToGetOneCount, true, true);
                    }
                    catch (SQLException sqle) {
                        throw (new NmsStorageException(sqle.getMessage(), sqle));
                    }

                    Integer count = new Integer((String) counts.firstElement());

                    Hashtable categoryHash = (Hashtable) data.get(category);
                    if (categoryHash == null) {
                        categoryHash = new Hashtable();
                        data.put(category, categoryHash);
                    }

                    categoryHash.put(severity,count);

                }
            }



        return new AlertCountData(data, categoryList);
    }

    /**
     * Only the groupViewMode key is touched. A value that is empty or all whitespace counts as
     * missing and is replaced; a non-blank value is left as it is, and nothing changes when no
     * default mode has been set.
     */
    protected void addSpecialProperties (Properties props) {
        String groupmode = props.getProperty("groupViewMode");
        // When no group view mode is given, fall back to the default one.
        if ((groupmode == null || groupmode.trim().equals("")) && getGroupViewMode() != null)
            props.setProperty ("groupViewMode", getGroupViewMode());
    }

    /**
     * Doubles single quotes so that a value can be placed inside a quoted SQL literal.
     */
    private static String escapeQuotes(String value) {
        // Example: O'Neil becomes O''Neil, which the SQL parser reads back as O'Neil inside the
        // quoted literal; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

}
