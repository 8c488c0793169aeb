/*
 * Keeps per-user navigation trees in the PanelTree table and their string attributes in the
 * PanelProps table, through one shared instance. Each tree row holds a node id, node type, user
 * name, parent, previous sibling and module name. Sibling order is a linked list: each node names
 * the sibling before it, the first names START, and arrangeChild follows the links to rebuild the
 * order. Every insert, move and delete relinks the neighbour that pointed at the affected node.
 * For the user name All, the add, insert, create, remove, modify and move methods first repeat the
 * change for every other user found in PanelTree and then apply it to All. Modules registered by
 * name join in node changes and attribute reads, per-user listeners get an event code after each
 * change, and all SQL goes through the execute and executeUpdate helpers.
 */
package com.adventnet.nms.db.util;

import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

/**
 * Callers normally use getInstance, so there is a single shared instance per class loader, and
 * every caller sees the same registered modules, listeners and connection source.
 */
public class DBXmlUtility {

    /**
     * Leaves the connection unset, so getConnection returns null until setConnection or
     * setConnectionFetcher supplies one.
     */
    protected DBXmlUtility() {
    }
    /**
     * Maps a user name to the Observable that relays that user's events to Observer-type
     * listeners. It is created lazily on the first Observer registration and belongs to this
     * instance, unlike listenerList.
     */
    private Hashtable userNameVsTreeEventNotifier = null;
    private Connection connection = null;
    /**
     * Maps a module name to its NodeInterface handler. Add, modify, remove, trace deletion and
     * attribute lookups consult it, and a missing entry just skips the module step.
     */
    private Hashtable table = new Hashtable();
    /**
     * Static map from user name to a Vector of non-Observer listeners, shared by every instance.
     * Listeners stored under the key All receive the events of every user, as notifyTheListeners
     * shows.
     */
    private static Hashtable listenerList = new Hashtable(1);

    private DBXmlUtility(Connection conn) {
        setConnection(conn);
    }

    private static DBXmlUtility dbUtility = null;

    /**
     * The connection is used only when the first instance is built; later calls return the
     * existing instance and ignore their argument, so a new connection must go through
     * setConnection instead.
     */
    public static synchronized DBXmlUtility getInstance(Connection conn) {
        if (dbUtility == null) {
            dbUtility = new DBXmlUtility(conn);
        }

        return dbUtility;
    }
    /**
     * Set by setConnection when the database product name starts with solid or contains
     * flowengine; while true, every helper commits after each statement unless a transaction is
     * active.
     */
    private boolean isSolidDB = false;

    /**
     * Checks a property set: a mandatory null set is rejected, then each entry is passed to the
     * string check as optional. Single quotes and spaces in a nodetype entry are therefore caught
     * even inside property maps, while an empty set passes.
     */
    protected void validate(String keyString, Properties valueProp, boolean isMandatory) throws NmsStorageException {
        if (isMandatory && valueProp == null) {

            throw new NmsStorageException("Value for " + valueProp + " in " + keyString + " can not be \"null\"", null);
        }

        if (valueProp != null && valueProp.size() != 0) {
            for (Enumeration e = valueProp.propertyNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                validate(key, valueProp.getProperty(key), false);
            }
        }

        return;
    }

    /**
     * Null or blank values are accepted when not mandatory. Otherwise a value containing a single
     * quote fails, and so does a value with a space when the key is nodetype in any case. For
     * example, key NODETYPE with value "LEVEL 1" is rejected.
     */
    protected void validate(String key, String value, boolean isMandatory) throws NmsStorageException {
        if (isMandatory && value == null) {
            throw new NmsStorageException("Value for " + key + " can not be \"null\"", null);
        }

        if (value == null || ((value.trim()).equals(""))) {
            return;
        } else if (value.indexOf("\'") != -1) {
            throw new NmsStorageException("Value for " + key + " can not contain invalid char Single Quote : " + value, null);
        } else if (key.equalsIgnoreCase("nodetype") && value.indexOf(" ") != -1) {
            throw new NmsStorageException("Value for NODETYPE can not contain space : " + value, null);
        }
    }

    public void setConnection(Connection conn) {

        // The product name is read only when no connection was held before, so the database type
        // is detected once. Any metadata failure is swallowed and leaves the flag false.
        if (this.connection == null && conn != null) {
            try {
                String name = (conn.getMetaData().getDatabaseProductName()).trim().toLowerCase();

                if (name.startsWith("solid") || name.indexOf("flowengine") != -1) {
                    isSolidDB = true;
                }
            } catch (Exception e) {
            }
        }

        this.connection = conn;
    }
    private ConnectionFetcher connectionFetcher = null;

    public void setConnectionFetcher(ConnectionFetcher connectionFetcher) {
        this.connectionFetcher = connectionFetcher;
    }

    /**
     * A ConnectionFetcher, when set, takes precedence over the stored connection on every call, so
     * each statement may run on the fetcher's current connection. Its TransactionException is
     * rethrown as UserTransactionException with the same message.
     */
    protected Connection getConnection() throws UserTransactionException {
        Connection currentConnection = null;
        if (connectionFetcher != null) {
            try {
                currentConnection = connectionFetcher.getConnection();
            } catch (TransactionException te) {
                throw new UserTransactionException(te.getMessage(), te);
            }

        } else {
            currentConnection = connection;
        }
        return currentConnection;
    }

    /**
     * Without a fetcher the code always counts as outside a transaction, which is what makes the
     * per-statement commit fire.
     */
    public boolean isInTransaction() {
        if (connectionFetcher == null) {
            return false;
        } else {
            return connectionFetcher.isInTransaction();
        }
    }

    /**
     * Runs a plain SQL update and returns the affected row count. SQL errors are rethrown as
     * NmsStorageException, and the statement is always closed in the finally block.
     */
    private int executeUpdate(String query) throws NmsStorageException, UserTransactionException {
        Statement stmt = null;
        try {
            int count = -1;
            stmt = getConnection().createStatement();
            count = stmt.executeUpdate(query);
            return count;
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                // Commits on the statement's own connection, so each change is made durable on its
                // own when no transaction is open. Any error while committing or closing is
                // ignored and does not replace the result.
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the executed statement still open, so the caller reads its result set and must close
     * both. On an SQL error the statement is closed here before the wrapped exception is thrown.
     */
    private Statement execute(String query) throws NmsStorageException, UserTransactionException {
        Statement stmt = null;
        try {
            stmt = getConnection().createStatement();
            stmt.execute(query);
            return stmt;
        } catch (SQLException se) {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            throw new NmsStorageException(se.getMessage(), se);
        }
    }

    /**
     * Parameterised form of the update helper: binds the values through prepare, returns the row
     * count, and commits and closes the same way as the plain form.
     */
    private int executeUpdate(String query, String[] params) throws NmsStorageException, UserTransactionException {
        PreparedStatement stmt = null;
        try {
            stmt = prepare(query, params);
            return stmt.executeUpdate();
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parameterised form of execute: like the plain form, the returned statement stays open for
     * the caller to read and close.
     */
    private Statement execute(String query, String[] params) throws NmsStorageException, UserTransactionException {
        PreparedStatement stmt = null;
        try {
            stmt = prepare(query, params);
            stmt.execute();
            return stmt;
        } catch (SQLException se) {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            throw new NmsStorageException(se.getMessage(), se);
        }
    }

    /**
     * Prepares the query on the current connection and binds each array element, in order, to
     * positions 1 to n. If binding fails, the statement is closed before the exception is
     * rethrown.
     */
    private PreparedStatement prepare(String query, String[] params) throws SQLException, UserTransactionException {
        PreparedStatement stmt = getConnection().prepareStatement(query);
        try {
            for (int i = 0; i < params.length; i++) {
                // String.valueOf on a null element binds the four-letter text "null" rather than
                // SQL NULL, which is how a null user name or parent reaches the query as the
                // literal string.
                stmt.setString(i + 1, String.valueOf(params[i]));
            }
        } catch (SQLException se) {
            stmt.close();
            throw se;
        }
        return stmt;
    }

    /**
     * Registers the handler for a module name. A second call with the same name replaces the
     * earlier handler.
     */
    public void registerObjectForTable(String name, NodeInterface ni) {
        table.put(name, ni);
    }

    /**
     * Observer listeners are attached to a per-user Observable when one can be created. All other
     * listeners, and Observers when creation fails, go into the static listenerList, where each
     * appears once per user.
     */
    public void registerForUpdates(String username, DBXMLNodeListener listener) {
        if (username == null) {
            return;
        }

        if (listener instanceof Observer) {
            Observable treeEventNotifier = null;

            if (userNameVsTreeEventNotifier != null) {
                treeEventNotifier = (Observable) userNameVsTreeEventNotifier.get(username);
            }

            if (treeEventNotifier == null) {
                // The notifier class is created by name through reflection; a null result means it
                // could not be loaded or built, and the listener then falls back to the Vector
                // registry below.
                treeEventNotifier = (Observable) getObjectInstance("com.adventnet.nms.db.util.TreeEventNotifier");

                if (treeEventNotifier != null) {
                    if (userNameVsTreeEventNotifier == null) {
                        userNameVsTreeEventNotifier = new Hashtable(5, 5.0f);
                    }

                    userNameVsTreeEventNotifier.put(username, treeEventNotifier);
                }
            }

            if (treeEventNotifier != null) {
                treeEventNotifier.addObserver((Observer) listener);

                return;
            }
        }

        // The Vector for a user is created on first use; the contains check stops the same
        // listener from being added twice.
        Vector listeners = null;

        if ((listeners = (Vector) listenerList.get(username)) == null) {
            listeners = new Vector(1);
            listenerList.put(username, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Removes the listener from both registries, because registerForUpdates may have placed an
     * Observer in either one. A null user name is ignored.
     */
    public void deRegisterForUpdates(String username, DBXMLNodeListener listener) {
        if (username == null) {
            return;
        }

        Vector listeners = null;

        if ((listeners = (Vector) listenerList.get(username)) != null) {
            listeners.removeElement(listener);
        }

        if ((listener instanceof Observer) && (userNameVsTreeEventNotifier != null)) {
            Observable treeEventNotifier = (Observable) userNameVsTreeEventNotifier.get(username);

            if (treeEventNotifier != null) {
                treeEventNotifier.deleteObserver((Observer) listener);
            }
        }
    }

    /**
     * Sends one event to the user's own listeners, then to the listeners registered under All,
     * then to the user's Observable. A listener registered under both names is called twice.
     */
    public void notifyTheListeners(String UserName, int event, String nodeID, String parent) {
        if (UserName == null) {
            return;
        }
        Vector listeners = (Vector) listenerList.get(UserName);

        if (listeners != null) {
            Enumeration e = listeners.elements();

            while (e.hasMoreElements()) {
                DBXMLNodeListener listener = (DBXMLNodeListener) e.nextElement();
                listener.update(UserName, event, nodeID, parent);
            }
        }

        // Listeners stored under All get every user's events. For an event sent for All itself,
        // the first loop has already called them, so they receive it twice.
        listeners = (Vector) listenerList.get("All");

        if (listeners != null) {
            Enumeration e = listeners.elements();

            while (e.hasMoreElements()) {
                DBXMLNodeListener listener = (DBXMLNodeListener) e.nextElement();
                listener.update(UserName, event, nodeID, parent);
            }
        }

        if (userNameVsTreeEventNotifier != null) {
            Observable treeEventNotifier = (Observable) userNameVsTreeEventNotifier.get(UserName);

            if (treeEventNotifier != null) {
                // Observers receive the event as a four-element Vector in the order user name,
                // event code as an Integer, node id and parent.
                Vector args = new Vector(4);
                args.addElement(UserName);
                args.addElement(new Integer(event));
                args.addElement(nodeID);
                args.addElement(parent);
                treeEventNotifier.notifyObservers(args);
            }
        }
    }

    /**
     * add New Node
     *
     * @param nodeID String nodeID
     * @param nodeType String nodeType
     * @param altType String altType
     * @param parent String parent
     * @param modName String modulename
     * @param objPanelProp Properties with panel attributes
     * @param objViewProp Properties with view attributes
     */
    public boolean addNode(String nodeID, String nodeType, String altType, String parent, String modName, Properties objPanelProp, Properties objViewProp) throws NmsStorageException, UserTransactionException {
        // Inserts a node after the last child of the parent, or at the position named by the
        // NODE-INDEX panel property, and returns whether the row for altType was stored. Listeners
        // get event code 11 for each user whose insert succeeded.
        String query = "";
        ResultSet rs = null;
        Vector userNameVect = null;
        Hashtable objtemp = null;
        Statement stmt = null;
        // The node type and view properties may be missing; the other values are mandatory and are
        // also checked for single quotes.
        validate("nodeId", nodeID, true);
        validate("nodeType", nodeType, false);
        validate("userName", altType, true);
        validate("parent", parent, true);
        validate("moduleName", modName, true);
        validate("panelProperties", objPanelProp, true);
        validate("viewProperties", objViewProp, false);

        // A missing node type is taken as one level below the parent's type, so a child of a
        // LEVEL-2 parent becomes LEVEL-3.
        if (nodeType == null || nodeType.equals("")) {
            nodeType = getNodeType(altType, parent);
        }

        String prevNode = null;
        String nodeIndex = null;

        if (objPanelProp != null && objPanelProp.containsKey("NODE-INDEX")) {
            nodeIndex = (String) objPanelProp.get("NODE-INDEX");
        }

        // The neighbour is worked out once from altType's own tree and then reused for every user
        // in the fan-out below. NODE-INDEX must parse as an integer, or NumberFormatException
        // escapes.
        if ((nodeIndex != null) && !nodeIndex.equals("")) {
            prevNode = getPreviousNodeForNodeIndex(altType, parent, Integer.parseInt(nodeIndex));
        } else {
            prevNode = getLastChild(altType, parent);
        }

        // For All, the node is first copied to every other user that already has rows in
        // PanelTree, and then stored under All itself.
        if (altType.equals("All")) {
            userNameVect = new Vector();
            query = "select distinct(USERNAME) from PanelTree where USERNAME != 'All'";

            try {
                stmt = execute(query);
                rs = stmt.getResultSet();

                while (rs.next()) {
                    userNameVect.addElement(rs.getString(1));
                }
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    // Even for a read-only query, the statement's connection is committed outside
                    // a transaction, as in the update helpers.
                    if (isSolidDB && !isInTransaction()) {
                        stmt.getConnection().commit();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ed) {
                }
            }

            Enumeration enumUser = userNameVect.elements();
            objtemp = null;

            // A copy of the caller's view properties is kept so each user's insert can start from
            // the original map; objViewProp is restored from the copy after each insert.
            if (objViewProp != null) {
                objtemp = (Properties) objViewProp.clone();
            }

            while (enumUser.hasMoreElements()) {
                String user = (String) enumUser.nextElement();

                // The true flag lets the module handler register the node for each user as well as
                // for PanelTree.
                boolean returnVal = insertNewNode(user, nodeID, nodeType, parent, prevNode, modName, objPanelProp, objViewProp, true);

                if (returnVal) {
                    notifyTheListeners(user, 11, nodeID, parent);
                }

                if (objtemp != null) {
                    objViewProp = (Properties) objtemp.clone();
                }
            }
        }

        // Stores the node for altType itself; for All this happens after the per-user copies, and
        // only this result is returned.
        boolean returnVal = insertNewNode(altType, nodeID, nodeType, parent, prevNode, modName, objPanelProp, objViewProp, true);

        if (returnVal) {
            notifyTheListeners(altType, 11, nodeID, parent);
        }

        return returnVal;
    }

    /**
     * insert New Node
     *
     * @param nodeID String nodeID
     * @param nodeType String nodeType
     * @param altType String altType
     * @param parent String parent
     * @param index int index
     * @param modName String modulename
     * @param objPanelProp Properties with panel attributes
     * @param objViewProp Properties with view attributes
     */
    public boolean insertNode(String nodeID, String nodeType, String altType, String parent, int index, String modName, Properties objPanelProp, Properties objViewProp) throws NmsStorageException, UserTransactionException {
        // Works like addNode except that the neighbour comes straight from the given child index,
        // and the parent is not checked as mandatory before the lookup.
        String query = "";
        ResultSet rs = null;
        Vector userNameVect = null;
        Hashtable objtemp = null;
        Statement stmt = null;
        validate("nodeId", nodeID, true);
        validate("nodeType", nodeType, false);
        validate("userName", altType, true);
        validate("moduleName", modName, true);
        validate("Panel Properties", objPanelProp, true);
        validate("ViewProperties", objViewProp, false);

        if (nodeType == null || nodeType.equals("")) {
            nodeType = getNodeType(altType, parent);
        }

        // An index past the end or below zero places the node after the last child; for example,
        // index 9 under a parent with three children appends it as the fourth.
        String prevNode = getPreviousNodeForNodeIndex(altType, parent, index);

        // Same fan-out as addNode: each other user gets the node and an event 11, then All itself.
        if (altType.equals("All")) {
            userNameVect = new Vector();
            query = "select distinct(USERNAME) from PanelTree where USERNAME != 'All'";

            try {
                stmt = execute(query);
                rs = stmt.getResultSet();

                while (rs.next()) {
                    userNameVect.addElement(rs.getString(1));
                }
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (isSolidDB && !isInTransaction()) {
                        stmt.getConnection().commit();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ed) {
                }
            }

            Enumeration enumUser = userNameVect.elements();
            objtemp = null;

            if (objViewProp != null) {
                objtemp = (Properties) objViewProp.clone();
            }

            while (enumUser.hasMoreElements()) {
                String user = (String) enumUser.nextElement();

                boolean returnVal = insertNewNode(user, nodeID, nodeType, parent, prevNode, modName, objPanelProp, objViewProp, true);

                if (returnVal) {
                    notifyTheListeners(user, 11, nodeID, parent);
                }

                if (objtemp != null) {
                    objViewProp = (Properties) objtemp.clone();
                }
            }
        }

        boolean returnVal = insertNewNode(altType, nodeID, nodeType, parent, prevNode, modName, objPanelProp, objViewProp, true);

        if (returnVal) {
            notifyTheListeners(altType, 11, nodeID, parent);
        }

        return returnVal;
    }

    /**
     * create New Node
     *
     * @param nodeID String nodeID
     * @param nodeType String nodeType
     * @param altType String altType
     * @param parent String parent
     * @param prevNode String previousnodeid
     * @param modName String modulename
     * @param objPanelProp Properties with panel attributes
     * @param objViewProp Properties with view attributes
     */
    public boolean createNode(String nodeID, String nodeType, String altType, String parent, String prevNode, String modName, Properties objPanelProp, Properties objViewProp) throws NmsStorageException, UserTransactionException {
        // Works like addNode but takes the previous sibling directly. A null prevNode appends
        // after the last child, and a given one is used unchecked, so it should be START or a
        // sibling under the same parent.
        String query = "";
        ResultSet rs = null;
        Vector userNameVect = null;
        Hashtable objtemp = null;
        Statement stmt = null;
        validate("nodeId", nodeID, true);
        validate("nodeType", nodeType, false);
        validate("userName", altType, true);
        validate("parent", parent, true);
        validate("previousNode", prevNode, false);
        validate("moduleName", modName, true);
        validate("Panel Properties", objPanelProp, true);
        validate("ViewProperties", objViewProp, false);

        if (nodeType == null || nodeType.equals("")) {
            nodeType = getNodeType(altType, parent);
        }

        if (prevNode == null) {
            // getLastChild returns START when the parent has no children, so the new node becomes
            // the first one.
            prevNode = getLastChild(altType, parent);
        }

        // Same fan-out as addNode, using the same prevNode for every user.
        if (altType.equals("All")) {
            userNameVect = new Vector();
            query = "select distinct(USERNAME) from PanelTree where USERNAME != 'All'";

            try {
                stmt = execute(query);
                rs = stmt.getResultSet();

                while (rs.next()) {
                    userNameVect.addElement(rs.getString(1));
                }
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (isSolidDB && !isInTransaction()) {
                        stmt.getConnection().commit();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ed) {
                }
            }

            Enumeration enumUser = userNameVect.elements();
            objtemp = null;

            if (objViewProp != null) {
                objtemp = (Properties) objViewProp.clone();
            }

            while (enumUser.hasMoreElements()) {
                String user = (String) enumUser.nextElement();

                boolean returnVal = insertNewNode(user, nodeID, nodeType, parent, prevNode, modName, objPanelProp, objViewProp, true);

                if (returnVal) {
                    notifyTheListeners(user, 11, nodeID, parent);
                }

                if (objtemp != null) {
                    objViewProp = (Properties) objtemp.clone();
                }
            }
        }

        boolean returnVal = insertNewNode(altType, nodeID, nodeType, parent, prevNode, modName, objPanelProp, objViewProp, true);

        if (returnVal) {
            notifyTheListeners(altType, 11, nodeID, parent);
        }

        return returnVal;
    }

    /**
     * remove Node
     *
     * @param nodeID String nodeID of the node to be removed
     * @param userName String userName
     * @param modName String modulename
     *
     */
    public boolean removeNode(String nodeID, String userName, String modName, boolean removeRegardless) throws NmsStorageException, UserTransactionException {
        // Deletes a node and returns whether its row for userName was removed; listeners get event
        // 13 with the old parent. Without removeRegardless, the node's children are first moved up
        // into its parent. With it, removeOneNode deletes the whole subtree.
        String parentTemp = "";
        String query = "";
        ResultSet rst = null;
        Vector userNameVect = null;
        Statement stmt = null;
        boolean returnVal = false;
        String tempStr5 = null;
        String tempStr4 = null;
        Properties tempProp = new Properties();
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("moduleName", modName, true);

        // This path keeps the children: it reads the node's parent, type and previous sibling,
        // hands them to updateChildNodes, and only then deletes the node itself.
        if (!removeRegardless) {
            query = "select PARENT,NODETYPE,PREVIOUSNODE from PanelTree where USERNAME=? and NODEID=?";

            try {
                stmt = execute(query, new String[] {userName, nodeID});
                rst = stmt.getResultSet();

                if (rst.next()) {
                    parentTemp = rst.getString(1);
                    tempStr5 = rst.getString(2);
                    tempStr4 = rst.getString(3);
                }
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            } finally {
                try {
                    if (rst != null) {
                        rst.close();
                    }
                    if (isSolidDB && !isInTransaction()) {
                        stmt.getConnection().commit();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ed) {
                }
            }

            // If the node has no row for this user, the null node type and previous node make the
            // mandatory checks in updateChildNodes throw.
            updateChildNodes(userName, parentTemp, tempStr5, tempStr4, nodeID);

            // For All, each other user's copy is processed the same way, reading that user's own
            // parent and links before the children are moved and the node is deleted.
            if (userName.equals("All")) {
                userNameVect = new Vector();
                query = "select distinct(USERNAME) from PanelTree where USERNAME != 'All'";

                try {
                    stmt = execute(query);
                    rst = stmt.getResultSet();

                    while (rst.next()) {
                        userNameVect.addElement(rst.getString(1));
                    }
                } catch (SQLException se) {
                    throw new NmsStorageException(se.getMessage(), se);
                } finally {
                    try {
                        if (rst != null) {
                            rst.close();
                        }
                        if (isSolidDB && !isInTransaction()) {
                            stmt.getConnection().commit();
                        }
                        if (stmt != null) {
                            stmt.close();
                        }
                    } catch (Exception ed) {
                    }
                }

                Enumeration enumUser = userNameVect.elements();

                while (enumUser.hasMoreElements()) {
                    String user = (String) enumUser.nextElement();
                    query = "select PARENT,NODETYPE,PREVIOUSNODE from PanelTree where USERNAME=? and NODEID=?";

                    try {
                        stmt = execute(query, new String[] {user, nodeID});
                        rst = stmt.getResultSet();

                        if (rst.next()) {
                            parentTemp = rst.getString(1);
                            tempStr5 = rst.getString(2);
                            tempStr4 = rst.getString(3);
                        }
                    } catch (SQLException se) {
                        throw new NmsStorageException(se.getMessage(), se);
                    } finally {
                        try {
                            if (rst != null) {
                                rst.close();
                            }
                            if (isSolidDB && !isInTransaction()) {
                                stmt.getConnection().commit();
                            }
                            if (stmt != null) {
                                stmt.close();
                            }
                        } catch (Exception ed) {
                        }
                    }

                    // Children must be moved out first; otherwise removeOneNode would find them
                    // still under the node and delete them recursively.
                    updateChildNodes(user, parentTemp, tempStr5, tempStr4, nodeID);

                    returnVal = removeOneNode(nodeID, user, modName);

                    if (returnVal) {
                        // The event carries the parent read for this user, so a user whose copy
                        // sits under a different parent is told the right one.
                        notifyTheListeners(user, 13, nodeID, parentTemp);
                    }
                }
            }

            // Removes All's own row last; for the user All, removeOneNode deletes the node's rows
            // for every user at once.
            returnVal = removeOneNode(nodeID, userName, modName);
        } else {
            // The parent is read before deletion because the row is gone afterwards and the
            // listeners still need it.
            parentTemp = getParent(userName, nodeID);

            if (userName.equals("All")) {
                userNameVect = new Vector();
                query = "select distinct(USERNAME) from PanelTree where USERNAME != 'All'";

                try {
                    stmt = execute(query);
                    rst = stmt.getResultSet();

                    while (rst.next()) {
                        userNameVect.addElement(rst.getString(1));
                    }
                } catch (SQLException se) {
                    throw new NmsStorageException(se.getMessage(), se);
                } finally {
                    try {
                        if (rst != null) {
                            rst.close();
                        }
                        if (isSolidDB && !isInTransaction()) {
                            stmt.getConnection().commit();
                        }
                        if (stmt != null) {
                            stmt.close();
                        }
                    } catch (Exception ed) {
                    }
                }

                Enumeration enumUser = userNameVect.elements();

                while (enumUser.hasMoreElements()) {
                    String user = (String) enumUser.nextElement();
                    // removeOneNode also deletes the subtree under the node for this user and
                    // relinks the sibling that followed it.
                    returnVal = removeOneNode(nodeID, user, modName);

                    if (returnVal) {
                        notifyTheListeners(user, 13, nodeID, parentTemp);
                    }
                }
            }

            returnVal = removeOneNode(nodeID, userName, modName);

            // If the caller's own row was not deleted, no event is sent for the caller and false
            // is returned, even though the per-user copies may already be gone.
            if (!returnVal) {
                return returnVal;
            }
        }

        // Only the remove-regardless path can skip this event; the other path notifies the caller
        // whatever removeOneNode returned.
        notifyTheListeners(userName, 13, nodeID, parentTemp);

        return returnVal;
    }

    /**
     * Returns the previous node id for the given node id.
     *
     * @param userName User for whom the logged in
     * @param nodeId NodeId for which the previous is expected
     *
     */
    public String getPreviousNode(String userName, String nodeId) throws NmsStorageException, UserTransactionException {

        validate("userName", userName, true);
        validate("id", nodeId, true);
        // Returns the stored previous sibling, START for a first child, or null when the user has
        // no such node.
        String query = "select PREVIOUSNODE from PanelTree where NODEID = ? and USERNAME=?";
        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {nodeId, userName});
            rst = stmt.getResultSet();
            String pNode = null;

            if (rst.next()) {
                pNode = rst.getString(1);
            }

            return pNode;
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the parent node id for the given node id.
     *
     * @param userName User for whom the logged in
     * @param nodeId NodeId for which the parent is expected
     *
     */
    public String getParent(String userName, String nodeId) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("id", nodeId, true);
        // Returns the stored parent id, which is the text null for a top-level node, or a real
        // null when the node does not exist for the user.
        String query = "select PARENT from PanelTree where NODEID = ? and USERNAME=?";
        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {nodeId, userName});
            rst = stmt.getResultSet();
            String pNode = null;

            if (rst.next()) {
                pNode = rst.getString(1);
            }

            return pNode;
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Modify Node
     *
     * @param nodeID String nodeID of the node to be modified
     * @param userName String userName
     * @param moduleName String modulename for which the attributes to be
     * modified
     * @param objPanelProp Properties with panel properties
     * @param objViewProp Properties with view properties
     *
     */
    public boolean modifyNode(String nodeID, String userName, String moduleName, Properties objPanelProp, Properties objViewProp) throws NmsStorageException, UserTransactionException {
        // Updates a node's module view properties and panel properties, sending event 14 with the
        // text null as parent for each user whose update succeeded. It returns the result for
        // userName itself.
        boolean bVal = true;
        String query = "";
        ResultSet rst = null;
        Vector userNameVect = null;
        Statement stmt = null;
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("moduleName", moduleName, true);
        validate("panelProperties", objPanelProp, false);
        validate("viewProperties", objViewProp, false);


        // For All, every other user is updated first, then All itself, as in the insert methods.
        if (userName.equals("All")) {
            userNameVect = new Vector();
            query = "select distinct(USERNAME) from PanelTree where USERNAME != 'All'";

            try {
                stmt = execute(query);
                rst = stmt.getResultSet();

                while (rst.next()) {
                    userNameVect.addElement(rst.getString(1));
                }
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            } finally {
                try {
                    if (rst != null) {
                        rst.close();
                    }
                    if (isSolidDB && !isInTransaction()) {
                        stmt.getConnection().commit();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ed) {
                }
            }

            Enumeration enumUser = userNameVect.elements();
            Hashtable objtemp = null;

            if (objViewProp != null) {
                objtemp = (Properties) objViewProp.clone();
            }

            while (enumUser.hasMoreElements()) {
                String user = (String) enumUser.nextElement();
                // Each user gets its own copy of the panel properties because updatePropTable
                // removes keys from the map it is given; view properties are restored from the
                // saved copy after each call instead.
                bVal = modifyOneNode(nodeID, user, moduleName, objPanelProp == null ? null : (Properties) objPanelProp.clone(), objViewProp);

                if (bVal) {
                    notifyTheListeners(user, 14, nodeID, "null");
                }

                if (objtemp != null) {
                    objViewProp = (Properties) objtemp.clone();
                }
            }
        }

        // Runs last and uses the caller's original panel map, which updatePropTable may empty as
        // it goes.
        bVal = modifyOneNode(nodeID, userName, moduleName, objPanelProp, objViewProp);

        if (bVal) {
            notifyTheListeners(userName, 14, nodeID, "null");
        }

        return bVal;
    }

    /**
     * Returns false when the module handler rejects the change. If there is no handler and no
     * panel properties, it also returns false because nothing was written. Any panel update makes
     * it true.
     */
    private boolean modifyOneNode(String nodeID, String userName, String moduleName, Properties objPanelProp, Properties objViewProp) throws NmsStorageException, UserTransactionException {
        boolean bVal = false;
        NodeInterface ni = (NodeInterface) table.get(moduleName);

        if (ni != null) {
            bVal = ni.modifyNode(nodeID, userName, objViewProp);

            if (!bVal) {
                return bVal;
            }
        }

        // The panel write runs only after the handler has accepted the view change, and its SQL
        // errors are rethrown as NmsStorageException.
        if (objPanelProp != null) {
            try {
                updatePropTable(nodeID, userName, objPanelProp);
                bVal = true;
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            }
        }

        return bVal;

    }

    /**
     * Move Node
     *
     * @param nodeID String nodeID of the node to be moved
     * @param userName String userName
     * @param newParent String newparent
     * @param index int newpindex
     *
     */
    public boolean moveNode(String nodeID, String userName, String newParent, int index) throws NmsStorageException, UserTransactionException {
        String nodeType = "";
        boolean isUpdateReqd = false;
        String query = "";
        Statement stmt = null;
        ResultSet rst = null;
        nodeType = getTableName(userName, nodeID);
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("newParent", newParent, true);
        // The caller's target neighbour is computed before any rows move; the All fan-out below
        // works out each user's neighbour on its own.
        String prevNode = getPreviousNodeForNodeIndex(userName, newParent, index);

        if (userName.equals("All")) {
            Vector userNameVect = new Vector();
            query = "select distinct(USERNAME) from PanelTree where USERNAME != 'All'";

            try {
                rst = null;
                stmt = execute(query);
                rst = stmt.getResultSet();

                while (rst.next()) {
                    userNameVect.addElement(rst.getString(1));
                }
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            } finally {
                try {
                    if (rst != null) {
                        rst.close();
                    }
                    if (isSolidDB && !isInTransaction()) {
                        stmt.getConnection().commit();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ed) {
                }
            }

            Enumeration enumUser = userNameVect.elements();

            while (enumUser.hasMoreElements()) {
                String user = (String) enumUser.nextElement();
                // Each user's old parent and old previous sibling are read before anything
                // changes, because the unlink step needs both.
                String oldParent = getParent(user, nodeID);
                String prevNodeTmp = getPreviousNode(user, nodeID);
                boolean isNode = isPreviousNodeExist(user, nodeID, oldParent);
                String pNode = getPreviousNodeForNodeIndex(user, newParent, index);

                // Asking for the slot right after the node itself returns the node as its own
                // neighbour, so the node's current previous sibling is used and the position stays
                // the same.
                if (nodeID.equals(pNode)) {
                    pNode = prevNodeTmp;
                }

                // Unlink: the sibling that followed the node under the old parent is made to
                // follow the node's old previous sibling, closing the gap.
                if (isNode) {
                    updatePreviousNode(user, prevNodeTmp, oldParent, nodeID);
                }

                // Link in: the sibling that followed the target neighbour under the new parent is
                // made to follow the moved node.
                isNode = isPreviousNodeExist(user, pNode, newParent);

                if (isNode) {
                    updatePreviousNode(user, nodeID, newParent, pNode);
                    isUpdateReqd = true;
                } else if (pNode.equals("START")) {
                    pNode = "START";
                }

                // Finally, the node itself takes the target neighbour as its previous sibling and
                // the new parent as its parent. Each user's move sends event 15.
                query = "update PanelTree set PREVIOUSNODE=?,PARENT=? where NODEID=? and USERNAME=?";
                executeUpdate(query, new String[] {pNode, newParent, nodeID, user});
                notifyTheListeners(user, 15, nodeID, newParent);
            }
        }

        // Repeats the same unlink, relink and update steps for userName itself. For example, under
        // P with order A, B, C, moving C to index 0 sets A to follow C and C to follow START,
        // giving C, A, B.
        boolean returnVal = false;
        String oldParent = getParent(userName, nodeID);
        String prevNodeTmp = getPreviousNode(userName, nodeID);

        if (nodeID.equals(prevNode)) {
            prevNode = prevNodeTmp;
        }
        boolean isNode = isPreviousNodeExist(userName, nodeID, oldParent);

        if (isNode) {
            updatePreviousNode(userName, prevNodeTmp, oldParent, nodeID);
        }

        isNode = isPreviousNodeExist(userName, prevNode, newParent);

        if (isNode) {
            updatePreviousNode(userName, nodeID, newParent, prevNode);
            isUpdateReqd = true;
        } else if (prevNode.equals("START")) {
            prevNode = "START";
        }

        query = "update PanelTree set PREVIOUSNODE=?,PARENT=? where NODEID=? and USERNAME=?";
        executeUpdate(query, new String[] {prevNode, newParent, nodeID, userName});
        // Once the final update has run, the method returns true; a failure surfaces as an
        // exception instead.
        returnVal = true;
        notifyTheListeners(userName, 15, nodeID, newParent);

        return returnVal;
    }

    /**
     * Move Node
     *
     * @param nodeID String nodeID of the node to be moved
     * @param userName String userName
     * @param newParent String newparent
     *
     */
    public boolean moveNode(String nodeID, String userName, String newParent) throws NmsStorageException, UserTransactionException {
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("newParent", newParent, true);

        // A node already under newParent is left where it is and true is returned, so this form
        // never reorders siblings.
        String pNode = getParent(userName, nodeID);
        if ((pNode != null) && pNode.equals(newParent)) {
            return true;
        }
        // The child count is one past the last index, so getPreviousNodeForNodeIndex picks the
        // last child and the node is appended; with three children, index 3 puts it after the
        // third.
        int index = getMaxChildIndex(userName, newParent);
        return moveNode(nodeID, userName, newParent, index);
    }

    /**
     * GetLastChild.
     *
     * @param userName String userName
     * @param parent String parent
     */
    public String getLastChild(String userName, String parent) throws NmsStorageException, UserTransactionException {
        // Returns the id of the last child in linked order, or START when the parent has no
        // children.
        String tempStr1 = "START", childNode = "", previousNode = "";
        String query = "";
        Statement stmt = null;
        ResultSet rst = null;
        Properties objTempProp = new Properties();
        validate("userName", userName, true);
        validate("parent", parent, true);

        query = "select NODEID, PREVIOUSNODE from PanelTree where USERNAME=? and  PARENT=?";

        try {
            stmt = execute(query, new String[] {userName, parent});
            rst = stmt.getResultSet();

            if (rst == null) {
                return tempStr1;
            } else {
                while (rst.next()) {
                    childNode = rst.getString(1);
                    previousNode = rst.getString(2);
                    // Children are indexed by their previous sibling, so each link can be followed
                    // from START in one lookup; two children that claim the same predecessor keep
                    // only the one read last.
                    objTempProp.put(previousNode, childNode);
                }
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        Vector objTemp1 = new Vector();
        // For example, rows A after START, B after A and C after B give the order A, B, C, so C is
        // returned.
        objTemp1 = arrangeChild(objTempProp, "START", objTemp1);

        if ((objTemp1 == null) || objTemp1.isEmpty()) {
            return "START";
        }

        String lastChild = (String) objTemp1.lastElement();

        return lastChild;
    }

    /**
     * Returns the parent's children in linked order. The list is empty when there are none, and it
     * is cut short where a link breaks.
     */
    private Vector getOrderedChildList(String userName, String parent) throws NmsStorageException, UserTransactionException {
        Vector v;
        Statement stmt = null;
        ResultSet rst = null;
        Properties objTempProp = new Properties();
        validate("userName", userName, true);
        validate("parent", parent, true);
        String query = "select NODEID, PREVIOUSNODE from PanelTree where USERNAME=? and  PARENT=?";
        Vector objTemp1 = new Vector();

        try {
            stmt = execute(query, new String[] {userName, parent});
            rst = stmt.getResultSet();

            if (rst == null) {
                return objTemp1;
            } else {
                while (rst.next()) {
                    String childNode = rst.getString(1);
                    String previousNode = rst.getString(2);
                    objTempProp.put(previousNode, childNode);
                }
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        v = arrangeChild(objTempProp, "START", objTemp1);
        return v;
    }

    /**
     * getPreviousNodeForNodeIndex
     *
     */
    public String getPreviouNodeForNodeIndex(String userName, String parent, int index) throws NmsStorageException, UserTransactionException {
        // Delegates unchanged to getPreviousNodeForNodeIndex.
        return getPreviousNodeForNodeIndex(userName, parent, index);
    }

    /**
     * getPreviousNodeForNodeIndex
     *
     */
    public String getPreviousNodeForNodeIndex(String userName, String parent, int index) throws NmsStorageException, UserTransactionException {
        // Returns the sibling the new node should follow so that it ends up at the given index.
        // With children A, B, C: index 0 gives START, index 1 gives A, and an out-of-range index
        // gives C.
        String str1 = "", childNode = "", previousNode = "START";
        Statement stmt = null;
        ResultSet rst = null;
        Properties objTempProp = new Properties();
        validate("userName", userName, true);
        validate("parent", parent, true);
        String query = "select NODEID, PREVIOUSNODE from PanelTree where USERNAME=? and  PARENT=?";

        try {
            stmt = execute(query, new String[] {userName, parent});
            rst = stmt.getResultSet();

            while (rst.next()) {
                childNode = rst.getString(1);
                previousNode = rst.getString(2);
                // previousNode is reused as a loop variable here and reset to START once the rows
                // are read.
                objTempProp.put(previousNode, childNode);
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        Vector objTemp1 = new Vector();
        objTemp1 = arrangeChild(objTempProp, "START", objTemp1);
        previousNode = "START";

        if ((objTemp1 != null) && !objTemp1.isEmpty()) {
            if (index < objTemp1.size() && index >= 0) {
                try {
                    // The answer is the previous sibling of the child now at that index, read
                    // again from the database; any failure falls back to START, placing the node
                    // first.
                    previousNode = getPreviousNode(userName, (String) objTemp1.elementAt(index));
                } catch (Exception e) {
                    previousNode = "START";
                    return previousNode;
                }
            } else {
                // A negative index or one at or past the end appends after the last child.
                previousNode = (String) objTemp1.lastElement();
            }
        }

        return previousNode;
    }

    /**
     * Returns the no of children of the given parent for the user
     *
     * @param userName User for whom the logged in
     * @param parent Node for which the no of children is expected
     *
     */
    public int getMaxChildIndex(String userName, String parent) throws NmsStorageException, UserTransactionException {
        // Counts the parent's children; with none it returns 0, and moveNode uses the count as an
        // append index.
        String query = "";
        int maxIndex = 0;
        Statement stmt = null;
        ResultSet rst = null;
        validate("userName", userName, true);
        validate("parent", parent, true);
        query = "select count(*) from PanelTree where USERNAME=? and  PARENT=?";

        try {
            stmt = execute(query, new String[] {userName, parent});
            rst = stmt.getResultSet();

            if (rst.next()) {
                maxIndex = rst.getInt(1);
            }

            rst.close();
            stmt.close();
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        return maxIndex;
    }

    /**
     * Deletes every node of a module for one user. It asks the module handler first and stops if
     * the handler refuses, then removes each node with its subtree and panel properties.
     */
    public boolean deleteAllTraces(String moduleName, String userName) throws NmsStorageException, UserTransactionException {
        String query = "";
        Statement stmt = null;
        ResultSet rst = null;
        Vector v = new Vector();
        boolean bFlag = false;
        validate("moduleName", moduleName, true);
        validate("userName", userName, true);
        // With no handler registered, bFlag stays false, so false is returned even though the rows
        // below are still deleted.
        NodeInterface ni = (NodeInterface) table.get(moduleName);
        if (ni != null) {
            bFlag = ni.deleteAllTraces(moduleName, userName);
            if (!bFlag) {
                return bFlag;
            }
        }

        // Node ids are collected before any deletion, so the result set is closed before
        // removeOneNode issues its own statements.
        query = "select distinct(NODEID)  from PanelTree where MODULENAME=? and USERNAME=?";

        try {
            stmt = execute(query, new String[] {moduleName, userName});
            rst = stmt.getResultSet();

            while (rst.next()) {
                v.addElement(rst.getString(1));
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        Enumeration enum1 = v.elements();

        while (enum1.hasMoreElements()) {
            String tempStr1 = (String) enum1.nextElement();
            // A node already removed as part of an earlier node's subtree makes removeOneNode
            // return false here, and that result is not checked.
            removeOneNode(tempStr1, userName, moduleName);
        }

        return bFlag;
    }

    /**
     * Returns node id mapped to Properties of all that user's panel attributes, read in one query.
     * Stored NULL values become empty strings, reversing what the insert code writes.
     */
    public Hashtable getAllPanelAttribute(String userName) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, false);
        Hashtable tmpTable = new Hashtable();
        String tempStrnodeID = "";
        String tempStr1 = "select NODEID,ATTRIBNAME, ATTRIBVALUE  from PanelProps where USERNAME = ?";
        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(tempStr1, new String[] {userName});
            rst = stmt.getResultSet();

            while (rst.next()) {
                tempStrnodeID = rst.getString(1);
                String tempStr2 = rst.getString(2);
                String tempStr3 = rst.getString(3);

                // The text NULL is how an empty value was stored, so the reader turns it back into
                // an empty string.
                if (tempStr3.equals("NULL")) {
                    tempStr3 = "";
                }

                // Attributes of one node arrive as several rows and are merged into one Properties
                // per node id.
                if (tmpTable.containsKey(tempStrnodeID)) {
                    Hashtable objTemp = (Properties) tmpTable.get(tempStrnodeID);
                    objTemp.put(tempStr2, tempStr3);
                    tmpTable.put(tempStrnodeID, objTemp);
                } else {
                    Hashtable objTemp = new Properties();
                    objTemp.put(tempStr2, tempStr3);
                    tmpTable.put(tempStrnodeID, objTemp);
                }
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        return tmpTable;

    }

    /**
     * Merges a node's panel attributes and module view attributes into one Properties. View values
     * override panel values with the same name, except the key NoElement and blank values, which
     * are skipped.
     */
    public Properties getAllAttributes(String userName, String nodeId) throws NmsStorageException, UserTransactionException {
        Properties viewProp = new Properties();
        Properties panelProperties = new Properties();
        Properties newProperties = new Properties();
        validate("userName", userName, true);
        validate("id", nodeId, true);
        // The module name comes from the node's row and is Default when none is found, which picks
        // the Default handler if one is registered.
        String moduleName = getTableName(userName, nodeId);
        viewProp = getNodeAttributes(nodeId, userName, moduleName);

        panelProperties = getPanelAttributes(userName, nodeId);

        validate("viewprop", viewProp, false);
        validate("panelProperties", panelProperties, false);

        if (panelProperties != null) {
            for (Enumeration e = panelProperties.propertyNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                String value = panelProperties.getProperty(name);
                newProperties.put(name, value);
            }
        }

        if (viewProp != null) {
            for (Enumeration e = viewProp.propertyNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                String value = viewProp.getProperty(name).trim();

                // View values are trimmed before the blank check, so a value of spaces does not
                // override a panel attribute.
                if ((!(name).equals("NoElement")) && (!value.equals(""))) {
                    newProperties.put(name, value);
                }
            }
            return newProperties;
        } else {
            return newProperties;
        }
    }

    /**
     * Returns view attributes from the module handler. A null module name falls back to the
     * PanelProps attributes plus the tree fields, and a module with no handler gives an empty
     * Properties.
     */
    public Properties getNodeAttributes(String nodeID, String userName, String moduleName) throws NmsStorageException, UserTransactionException {
        Properties viewProp = new Properties();
        validate("id", nodeID, true);
        validate("userName", userName, true);
        validate("moduleName", moduleName, false);

        if (moduleName == null) {
            viewProp = getPanelAttributes(userName, nodeID);

            if (viewProp != null) {
                return viewProp;
            }
        } else {
            NodeInterface ni = (NodeInterface) table.get(moduleName);

            if (ni != null) {
                viewProp = ni.getNodeAttributes(nodeID, userName);
            }
        }

        return viewProp;
    }

    /**
     * getPanelTreeData.
     *
     */
    public Hashtable getPanelTreeData(String userName) throws NmsStorageException, UserTransactionException {
        // Builds node id mapped to a full property set for every node of the user: panel
        // attributes, then module attributes, then the tree fields. Later values override earlier
        // ones.
        String query = "select NODEID, NODETYPE, USERNAME, PARENT, PREVIOUSNODE, MODULENAME  from PanelTree where USERNAME = ? order by PARENT ";
        Statement stmt = null;
        ResultSet rst = null;
        Properties propTemp = null;
        validate("userName", userName, true);
        Hashtable allPanPro = getAllPanelAttribute(userName);

        if ((allPanPro == null) && (allPanPro.isEmpty())) {
            return null;
        }

        try {
            stmt = execute(query, new String[] {userName});
            rst = stmt.getResultSet();
            Hashtable objData = new Hashtable();

            while (rst.next()) {
                propTemp = new Properties();
                String nodeId = rst.getString(1);

                // Panel attributes come from the map loaded once above, so each row costs no extra
                // PanelProps query.
                if (allPanPro.containsKey(nodeId)) {
                    propTemp.putAll((Hashtable) allPanPro.get(nodeId));
                }

                String nodeType = rst.getString(2);
                String altType = rst.getString(3);
                String parent = rst.getString(4);
                String previousNodeId = rst.getString(5);
                String moduleName = rst.getString(6);
                // Calls the module handler, or the panel fallback when the stored module name is
                // null, once per node.
                propTemp.putAll(getNodeAttributes(nodeId, altType, moduleName));
                // Tree fields are set last so they override any attribute of the same name; the
                // module name is stored under both MODULENAME and MODULE-NAME.
                propTemp.setProperty("NODEID", nodeId);
                propTemp.setProperty("NODETYPE", nodeType);
                propTemp.setProperty("USERNAME", altType);
                propTemp.setProperty("PARENT", parent);
                propTemp.setProperty("PREVIOUS-NODE", previousNodeId);
                propTemp.setProperty("MODULENAME", moduleName);
                propTemp.setProperty("MODULE-NAME", moduleName);

                objData.put(nodeId, propTemp);
            }

            rst.close();
            stmt.close();
            return objData;
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * getRootNodeID
     *
     */
    public String getRootNodeID(String userName, String nodeId) throws NmsStorageException, UserTransactionException {
        // Returns the first node found whose parent is the given id. A null id is turned into the
        // text null, which matches top-level nodes. With several matches the row order of the
        // database decides.
        validate("userName", userName, true);
        validate("id", nodeId, false);

        if (nodeId == null) {
            nodeId = "null";
        }

        String query = "select  NODEID from PanelTree where PARENT = ? and USERNAME=?";

        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {nodeId, userName});
            rst = stmt.getResultSet();
            String pNode = null;

            if (rst.next()) {
                pNode = rst.getString(1);
            }

            return pNode;
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * updateNode
     *
     */
    public boolean updateNode(String nodeID, String userName, Properties objProp) throws NmsStorageException {
        // Stores a node described only by an attribute list, such as one read from a file. It lets
        // the module handler change the list first, then inserts the node with the rest as panel
        // properties.
        String moduleName = "Default";
        NodeInterface ni = null;
        validate("nodeId", nodeID, false);
        validate("userName", userName, true);
        validate("attrbList", objProp, true);

        // MODULE-NAME chooses the handler, Default when missing. ID and NODE-TYPE are removed here
        // so they are not stored as panel attributes.
        if (objProp.containsKey("MODULE-NAME")) {
            moduleName = objProp.getProperty("MODULE-NAME");
        }
        String id = (String) objProp.remove("ID");
        String nodeTypeTmp = (String) objProp.remove("NODE-TYPE");

        boolean result = true;
        String parent = null;
        ni = (NodeInterface) table.get(moduleName);

        try {
            if (ni != null) {
                // The handler may return a different map, or null to skip the PanelTree insert.
                // Its view is passed the id from the list, not the nodeID argument.
                objProp = ni.updateNode(id, userName, objProp);
            }

            if (objProp != null) {
                // Tree fields are removed from the map so that only real attributes reach
                // PanelProps; a MODULE-NAME returned by the handler replaces the module name
                // chosen earlier.
                parent = (String) objProp.remove("PARENT");

                if (objProp.containsKey("MODULE-NAME")) {
                    moduleName = (String) objProp.remove("MODULE-NAME");
                }

                String prevNode = (String) objProp.remove("PREVIOUS-NODE");

                // With no stored previous sibling, the node is inserted as the first child.
                if (prevNode == null) {
                    prevNode = "START";
                }

                if (nodeTypeTmp == null || nodeTypeTmp.equals("")) {

                    nodeTypeTmp = getNodeType(userName, parent);
                }

                // registerNode is false because the handler has already seen this node through
                // updateNode.
                result = insertNewNode(userName, id, nodeTypeTmp, parent, prevNode, moduleName, objProp, null, false);
            }
        } catch (Exception e) {
            System.err.println("PanelTree Exception in updateNode method while populating the Database for user :" + userName + " and NodeID :" + id + " " + e.getMessage());
            e.printStackTrace();
        }

        // The method's result is always true; any exception inside the try, including the insert's
        // own errors, is printed to standard error and not thrown.
        return true;
    }

    /**
     * Checks the existance of the data for the given user
     *
     *
     * @param userName User for whom the logged in.
     *
     */
    public boolean isDataExist(String userName) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);

        // True when the user has at least one PanelTree row.
        String query = "select count(*) from PanelTree where USERNAME=?";
        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {userName});
            rst = stmt.getResultSet();
            int count = 0;

            if (rst.next()) {
                count = rst.getInt(1);
            }

            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * isRootNodeExist
     *
     */
    public boolean isRootNodeExist(String userName, String rootNodeID) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("parent", rootNodeID, true);
        // True when at least one node has the given id as its parent for this user.
        String query = "select count(*) from PanelTree where USERNAME=? and PARENT=?";
        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {userName, rootNodeID});
            rst = stmt.getResultSet();
            int temp = 0;

            if (rst.next()) {
                temp = rst.getInt(1);
            }

            if (temp > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * getAllNodeID
     *
     */
    public Vector getAllNodeID(String userName) throws NmsStorageException, UserTransactionException {
        // Passes a null module name, which drops the module filter.
        return getAllNodeID(userName, null);
    }

    /**
     * getAllNodeID
     *
     */
    public Vector getAllNodeID(String userName, String moduleName) throws NmsStorageException, UserTransactionException {
        // The user name may be null here; prepare then binds the text null, so only rows stored
        // under that literal match.
        validate("userName", userName, false);
        validate("moduleName", moduleName, false);
        String query = "select  NODEID from PanelTree where  USERNAME=?";
        String[] params = new String[] {userName};

        // The module filter and its parameter are added together so the placeholders match the
        // array.
        if (moduleName != null) {
            query += " and MODULENAME=?";
            params = new String[] {userName, moduleName};
        }

        Statement stmt = null;
        ResultSet rst = null;

        try {
            Vector result = new Vector();
            stmt = execute(query, params);
            rst = stmt.getResultSet();

            while (rst.next()) {
                result.addElement(String.valueOf(rst.getString(1)));
            }

            return result;
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * isNodeExist
     *
     */
    public boolean isNodeExist(String userName, String nodeId) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("id", nodeId, true);
        // True only when a row for this user and id exists with a non-null NODEID.
        String query = "select  NODEID from PanelTree where NODEID = ? and USERNAME=?";
        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {nodeId, userName});
            rst = stmt.getResultSet();

            if (rst == null) {
                return false;
            }

            String pNode = null;

            if (rst.next()) {
                pNode = rst.getString("NODEID");

                if (pNode == null) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes all the panel info for the given username
     *
     *
     * @param userName User for whom the logged in.
     *
     */
    public boolean removeUserEntry(String userName) throws NmsStorageException, UserTransactionException {
        // Deletes the user's rows from the three custom-view tables, PanelProps and PanelTree, one
        // statement at a time; outside a transaction each delete stands on its own.
        validate("userName", userName, true);
        int count3 = 0;
        boolean returnVal = false;
        String query = "delete from CustomView where USERNAME=?";
        executeUpdate(query, new String[] {userName});
        count3 = 1;

        query = "delete from CustomViewColumns where USERNAME=?";
        executeUpdate(query, new String[] {userName});

        query = "delete from CustomViewProps where USERNAME=?";
        executeUpdate(query, new String[] {userName});

        query = "delete from PanelProps where USERNAME=?";
        executeUpdate(query, new String[] {userName});

        query = "delete from PanelTree where USERNAME=?";
        // The result depends only on the PanelTree delete, so a user with no tree rows returns
        // false even if rows in the other tables were removed.
        count3 = executeUpdate(query, new String[] {userName});

        if (count3 > 0) {
            returnVal = true;
        } else {
            returnVal = false;
        }


        return returnVal;
    }

    /**
     * Moves the children of a node about to be deleted into that node's parent and gives them its
     * node type. The first child is linked after the parent's current last child and the rest keep
     * their chain, each sending event 15.
     */
    private void updateChildNodes(String userName, String parent, String nodeType, String prevNode, String parentToBeDeleted) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("parent", parent, true);
        validate("nodeType", nodeType, true);
        validate("prevNode", prevNode, true);
        validate("deletedNodeId", parentToBeDeleted, true);

        Vector orderedList = new Vector();

        String query = "";


        // If the node being deleted is itself the last child, its previous sibling is used
        // instead, since the deleted node cannot be the anchor.
        String str5 = getLastChild(userName, parent);
        if (str5.equals(parentToBeDeleted)) {
            str5 = prevNode;
        }
        // For example, parent P with A, X, B and X's children c1, c2: c1 follows B, and after
        // removeOneNode relinks B to A, P's order is A, B, c1, c2.
        orderedList = getOrderedChildList(userName, parentToBeDeleted);

        if (!orderedList.isEmpty()) {
            String tempStr4 = (String) orderedList.firstElement();
            query = "update PanelTree set PREVIOUSNODE=?, PARENT=?, NODETYPE =?  where NODEID=? and USERNAME=?";
            executeUpdate(query, new String[] {str5, parent, nodeType, tempStr4, userName});

            notifyTheListeners(userName, 15, tempStr4, parent);

            int size = orderedList.size();

            for (int k = 1; k < size; k++) {
                tempStr4 = (String) orderedList.elementAt(k);
                // Later children keep their existing previous links, so only parent and type
                // change for them.
                query = "update PanelTree set PARENT=?, NODETYPE =?  where NODEID=? and USERNAME=?";
                executeUpdate(query, new String[] {parent, nodeType, tempStr4, userName});
                notifyTheListeners(userName, 15, tempStr4, parent);
            }
        }
    }

    /**
     * Writes one PanelProps row per property. The values are positional, so the table's columns
     * must be in the order node id, user name, name, value.
     */
    private void insertData(String nodeID, String userName, String parent, Properties objProp) throws NmsStorageException, UserTransactionException {
        String query = "";
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("parent", parent, true);
        for (Enumeration e = objProp.keys(); e.hasMoreElements();) {
            String key = "";
            String value = "";
            key = (String) e.nextElement();
            value = objProp.getProperty(key);

            // Empty values are stored as the text NULL, which the readers turn back into empty
            // strings.
            if (value.equals("")) {
                value = "NULL";
            }

            query = "insert into PanelProps values(?,?,?,?)";
            executeUpdate(query, new String[] {nodeID, userName, key, value});
        }
    }

    /**
     * Makes the sibling under parent that currently follows prevNode follow nodeID instead. This
     * splices nodeID into the chain, and the call returns whether any row changed.
     */
    private boolean updatePreviousNode(String userName, String nodeID, String parent, String prevNode) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("nodeId", nodeID, true);
        validate("parent", parent, true);
        validate("previousNode", prevNode, true);

        int count = 0;
        // The NODEID exclusion keeps nodeID's own row from being rewritten when it already has
        // prevNode as its previous sibling, as it does right after an insert.
        String query = "update PanelTree set PREVIOUSNODE=?  where PREVIOUSNODE=? and USERNAME=? and PARENT=? and NODEID !=?";
        count = executeUpdate(query, new String[] {nodeID, prevNode, userName, parent, nodeID});

        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the NodeType for the children of the given parent, one level
     * below the parent's own NodeType.
     *
     * @param altType AlternativeType for whom the logged in
     * @param parent Node whose children's type is expected
     *
     */
    private String getNodeType(String altType, String parent) throws NmsStorageException, UserTransactionException {
        String nodeType = null;
        String queryString = "";
        Statement stmt = null;
        ResultSet rst = null;
        validate("userName", altType, true);
        validate("parent", parent, true);
        // The parent's row is read for the same user, so each user's tree decides its own level.
        queryString = "select NODETYPE from PanelTree where USERNAME=? AND NODEID=?";

        try {
            stmt = execute(queryString, new String[] {altType, parent});
            rst = stmt.getResultSet();

            if (rst.next()) {
                nodeType = rst.getString(1);
            }

            // Only the last character is taken as the level, for example LEVEL-2 gives 2 and then
            // LEVEL-3. A last character that is not a digit makes parseInt throw.
            if (nodeType != null && nodeType.startsWith("LEVEL")) {
                String level = nodeType.substring(nodeType.trim().length() - 1);
                int levelNumber = Integer.parseInt(level);
                levelNumber++;
                nodeType = "LEVEL-" + levelNumber;
            } else {
                // A parent that is missing or has a type not starting with LEVEL gives the child
                // LEVEL-1.
                nodeType = "LEVEL-1";
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return nodeType;
    }

    /**
     * Inserts one PanelTree row and its panel properties, after the module handler accepts the
     * node when registerNode is set. Returns whether the tree row was inserted.
     */
    private boolean insertNewNode(String userName, String nodeID, String nodeType, String parent, String prevNode, String moduleName, Properties objPanelProp, Properties objViewProp, boolean registerNode) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("nodeId", nodeID, true);
        validate("nodeType", nodeType, false);
        validate("parent", parent, false);
        validate("previousNode", prevNode, true);
        validate("moduleName", moduleName, true);
        validate("panelProperties", objPanelProp, false);
        validate("viewProps", objViewProp, false);

        // A rejection by the handler stops the insert before anything is written to PanelTree.
        if (registerNode) {
            NodeInterface ni = (NodeInterface) table.get(moduleName);
            if (ni != null) {
                boolean retVal = ni.addNode(nodeID, userName, parent, objViewProp);
                if (!retVal) {
                    return retVal;
                }
            }
        }
        // A null parent is stored as the text null, the same value getRootNodeID searches for
        // top-level nodes.
        if (parent == null) {
            parent = "null";
        }

        // The check runs before the insert so the new row cannot be the sibling it finds; that
        // sibling is relinked after the insert.
        boolean isNode = isPreviousNodeExist(userName, prevNode, parent);
        int count2 = 0;

        // Positional insert: the values follow the column order node id, node type, user name,
        // parent, previous node, module name.
        String query = "insert into PanelTree values(?,?,?,?,?,?)";
        count2 = executeUpdate(query, new String[] {nodeID, nodeType, userName, parent, prevNode, moduleName});

        if (objPanelProp != null) {
            insertData(nodeID, userName, parent, objPanelProp);
        }

        // The old follower of prevNode now follows the new node; for example, inserting X after A
        // in A, B changes B's previous sibling to X.
        if (isNode) {
            updatePreviousNode(userName, nodeID, parent, prevNode);
        }

        if (count2 > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether some node under the given parent has prevNode as its
     * previous node.
     *
     */
    private boolean isPreviousNodeExist(String userName, String prevNode, String parent) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("prevNode", prevNode, true);
        validate("parent", parent, true);

        // True when some sibling under parent names prevNode as its previous node, meaning the
        // chain continues past prevNode.
        String query = "select  NODEID from PanelTree where PREVIOUSNODE = ? and USERNAME=? and PARENT=?";

        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {prevNode, userName, parent});

            String pNode = null;

            rst = stmt.getResultSet();

            if (rst == null) {
                return false;
            }

            if (rst.next()) {
                pNode = rst.getString("NODEID");

                if (pNode == null) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }

                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * removeOneNode.
     *
     */
    private boolean removeOneNode(String nodeID, String userName, String moduleName) throws NmsStorageException, UserTransactionException {
        // Deletes a node with its subtree and panel properties for one user. For the user All it
        // deletes the node's rows for every user. The module handler is asked first and can stop
        // the removal.
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("moduleName", moduleName, true);
        int count = 0;
        boolean returnVal = false;
        String tempStr1 = "";
        Statement stmt = null;
        ResultSet rst = null;
        String childNodeId = null;
        Properties prop = new Properties();
        NodeInterface ni = null;
        ni = (NodeInterface) table.get(moduleName);

        if (ni != null) {
            returnVal = ni.removeNode(nodeID, userName);

            if (!returnVal) {
                return returnVal;
            }
        }

        // Relinks any node that followed this one to this node's previous sibling. The update is
        // not limited to one parent, so any row naming this node as its previous node is relinked.
        tempStr1 = getPreviousNode(userName, nodeID);
        String query = "update PanelTree set PREVIOUSNODE=?  where PREVIOUSNODE=? and USERNAME=?";
        executeUpdate(query, new String[] {tempStr1, nodeID, userName});

        // Children are gathered with their module names first, so each one is removed by its own
        // module's handler.
        query = "select NODEID, MODULENAME from PanelTree where PARENT=? and USERNAME=?";

        try {
            stmt = execute(query, new String[] {nodeID, userName});
            rst = stmt.getResultSet();

            while (rst.next()) {
                String temp = rst.getString(1);
                String temp1 = rst.getString(2);
                prop.setProperty(temp, temp1);
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }

                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        Enumeration enum1 = prop.propertyNames();

        // Recursion removes the subtree depth first, so descendants are gone before this node's
        // row is deleted.
        while (enum1.hasMoreElements()) {
            childNodeId = (String) enum1.nextElement();
            removeOneNode(childNodeId, userName, prop.getProperty(childNodeId));
        }

        String[] params;
        // For All, the row is deleted for every user that has the node id.
        if (userName.equals("All")) {
            query = "delete from PanelTree where NODEID=? ";
            params = new String[] {nodeID};
        } else {
            query = "delete from PanelTree where NODEID=? and USERNAME=?";
            params = new String[] {nodeID, userName};
        }

        count = executeUpdate(query, params);

        if (count > 0) {
            returnVal = true;
        } else {
            returnVal = false;
        }

        // Panel properties are removed with the same user scope as the tree row, and this count
        // does not affect the result.
        if (userName.equals("All")) {
            query = "delete from PanelProps where NODEID=?";
            params = new String[] {nodeID};
        } else {
            query = "delete from PanelProps where NODEID=? and USERNAME=?";
            params = new String[] {nodeID, userName};
        }

        executeUpdate(query, params);
        return returnVal;
    }

    /**
     * Writes panel properties for a node. In update-only mode it updates existing attributes and
     * adds new ones. Otherwise it replaces all attributes. The map is changed by this call.
     */
    private void updatePropTable(String nodeID, String userName, Properties objPanelProp) throws SQLException, NmsStorageException, UserTransactionException {
        Statement stmt = null;
        ResultSet rst = null;
        String queryString = "";
        String insertQuery = "";
        int i = 0, j = 0;
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("Properties", objPanelProp, true);
        // The marker key is removed so it is never stored as an attribute itself.
        String updateOnly = (String) objPanelProp.remove("<UPDATE_ONLY>");
        if (updateOnly != null && updateOnly.equals("true")) {
            Vector attribs = new Vector();

            // Update-only mode loads the node's current attribute names so it can tell updates
            // from new inserts.
            queryString = "select ATTRIBNAME from PanelProps where NODEID=? and USERNAME=?";

            stmt = execute(queryString, new String[] {nodeID, userName});
            rst = stmt.getResultSet();

            while (rst.next()) {
                attribs.addElement(rst.getString("ATTRIBNAME"));
            }

            rst.close();
            // This statement is closed by hand, so the commit rule of the helpers is repeated
            // here.
            if (isSolidDB && !isInTransaction()) {
                stmt.getConnection().commit();
            }

            stmt.close();
            int attribsSize = attribs.size();

            // The smaller side drives the loop, but both branches update the same attributes,
            // those present in both the stored names and the map.
            if (attribsSize > objPanelProp.size()) {

                for (i = 0; i < attribsSize; i++) {
                    String attribName = (String) attribs.elementAt(i);

                    if (objPanelProp.containsKey(attribName)) {
                        // Removing an updated key keeps insertProps below from inserting it again
                        // as a duplicate row.
                        String attribValue = (String) objPanelProp.remove(attribName);

                        if (attribValue.equals("")) {
                            attribValue = "NULL";
                        }

                        queryString = "update PanelProps set ATTRIBVALUE=? where USERNAME=? and ATTRIBNAME=? and NODEID=?";
                        executeUpdate(queryString, new String[] {attribValue, userName, attribName, nodeID});
                    }
                }
            } else {

                for (Enumeration e = objPanelProp.keys(); e.hasMoreElements();) {
                    String k = (String) e.nextElement();

                    if (attribs.contains(k)) {
                        String attribValue = (String) objPanelProp.remove(k);

                        if (attribValue.equals("")) {
                            attribValue = "NULL";
                        }
                        queryString = "update PanelProps set ATTRIBVALUE=? where USERNAME=? and ATTRIBNAME=? and NODEID=?";
                        executeUpdate(queryString, new String[] {attribValue, userName, k, nodeID});
                    }
                }
            }
        } else {
            // The replace mode deletes every attribute of the node, so the map must carry the full
            // set.
            insertQuery = "delete from PanelProps where NODEID=? AND USERNAME=?";
            executeUpdate(insertQuery, new String[] {nodeID, userName});
        }

        // Inserts whatever is left in the map: all properties in replace mode, only new names in
        // update-only mode.
        insertProps(nodeID, userName, objPanelProp);
    }

    /**
     * Same row format as insertData, with empty values stored as the text NULL; the parent is not
     * needed here.
     */
    private void insertProps(String nodeID, String userName, Properties objPanelProp) throws NmsStorageException, UserTransactionException {
        int i = 0, j = 0;
        String key = "";
        String value = "";
        String query = "";
        validate("nodeId", nodeID, true);
        validate("userName", userName, true);
        validate("Properties", objPanelProp, false);

        for (Enumeration e = objPanelProp.keys(); e.hasMoreElements();) {
            key = (String) e.nextElement();
            value = objPanelProp.getProperty(key);

            if (value.equals("")) {
                value = "NULL";
            }

            query = "insert into PanelProps values(?,?,?,?)";
            executeUpdate(query, new String[] {nodeID, userName, key, value});
        }
    }

    /**
     * Orders the children by following the previous-node links (previous node
     * mapped to node id in objProp), starting from the given node.
     */
    public Vector arrangeChild(Properties objProp, String node, Vector objVector) {
        // The start node is added only as the anchor for the walk and removed before returning, so
        // START never appears in the list.
        objVector.addElement(node);

        // Each step removes the link it follows, so the loop ends when all links are used. For
        // START to A, A to B it gives A, B, and the input Properties is emptied.
        while (objProp.size() > 0) {
            // A missing link, such as a child whose previous sibling is not under this parent,
            // ends the walk with a message on standard error, and the unreached children are left
            // out.
            if (!objProp.containsKey(objVector.lastElement())) {

                System.err.println("PreviousNode value :" + objVector.lastElement() + " doesn't match any valid NodeId in array" + objProp + " in the the file DBXmlUtility#arrangeChild() method");
                break;
            }
            objVector.addElement(objProp.remove(objVector.lastElement()));
        }
        objVector.removeElementAt(0);
        return objVector;
    }

    /**
     * Returns the module name stored for the node, or Default when the node is missing or its
     * module is null.
     */
    private String getTableName(String userName, String nodeId) throws NmsStorageException, UserTransactionException {
        String query = "select MODULENAME from PanelTree where NODEID = ? and USERNAME=?";
        Statement stmt = null;
        ResultSet rst = null;
        String tName = null;
        validate("userName", userName, true);
        validate("id", nodeId, true);

        try {
            stmt = execute(query, new String[] {nodeId, userName});
            rst = stmt.getResultSet();

            if (rst.next()) {
                tName = rst.getString("MODULENAME");
            }

            if (tName == null) {
                return "Default";
            }

            return tName;
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }

                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the node's PanelProps attributes plus its parent, module name, previous node and
     * type. Those four tree fields override attributes of the same name.
     */
    private Properties getPanelAttributes(String userName, String nodeID) throws NmsStorageException, UserTransactionException {
        Statement stmt = null;
        ResultSet rst = null;
        Properties prop = new Properties();
        validate("userName", userName, true);
        validate("NodeID", nodeID, true);
        String query = "select ATTRIBNAME, ATTRIBVALUE  from PanelProps where USERNAME = ? and NODEID =?";

        try {
            stmt = execute(query, new String[] {userName, nodeID});
            rst = stmt.getResultSet();

            while (rst.next()) {
                String tempStr2 = rst.getString(1);
                String tempStr3 = rst.getString(2);

                // Reverses the NULL text written for empty values by the insert code.
                if (tempStr3.equals("NULL")) {
                    tempStr3 = "";
                }

                prop.setProperty(tempStr2, tempStr3);
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }

                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        // A second query reads the tree fields; a node with attributes but no tree row comes back
        // without them.
        query = "select PARENT,MODULENAME,PREVIOUSNODE,NODETYPE  from PanelTree where USERNAME = ? and NODEID =?";

        try {
            stmt = execute(query, new String[] {userName, nodeID});
            rst = stmt.getResultSet();

            if (rst.next()) {
                String parent = rst.getString(1);
                String moduleName = rst.getString(2);
                String previousNode = rst.getString(3);
                String nodeType = rst.getString(4);

                prop.setProperty("PARENT", parent);
                prop.setProperty("MODULE-NAME", moduleName);
                prop.setProperty("PREVIOUS-NODE", previousNode);
                prop.setProperty("NODE-TYPE", nodeType);
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }

                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return prop;
    }

    /**
     * Finds the parent first, then looks up the node's position among its siblings.
     */
    public int getNodeIndex(String userName, String nodeId) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("nodeId", nodeId, true);

        String parent = getParent(userName, nodeId);

        return getNodeIndex(userName, nodeId, parent);
    }

    /**
     * Returns the node's zero-based position in its parent's linked order, or -1 when it is not
     * among the children reached from START.
     */
    public int getNodeIndex(String userName, String nodeId, String parent) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        validate("nodeId", nodeId, true);
        validate("parent", parent, true);
        String str1 = "", childNode = "", previousNode = "START";
        Statement stmt = null;
        ResultSet rst = null;
        Properties objTempProp = new Properties();
        String query = "select NODEID, PREVIOUSNODE from PanelTree where USERNAME=? and  PARENT=?";

        try {
            stmt = execute(query, new String[] {userName, parent});
            rst = stmt.getResultSet();

            if (rst == null) {
                throw new NmsStorageException("No Data exist for " + userName + " :with parent : " + parent, new Exception());
            }

            try {
                while (rst.next()) {
                    childNode = rst.getString(1);
                    previousNode = rst.getString(2);
                    objTempProp.put(previousNode, childNode);
                }
            } catch (SQLException se) {
                throw new NmsStorageException(se.getMessage(), se);
            } finally {
                try {
                    if (rst != null) {
                        rst.close();
                    }
                    if (isSolidDB && !isInTransaction()) {
                        stmt.getConnection().commit();
                    }

                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception e) {
                }
            }

            Vector temp = new Vector();
            temp = arrangeChild(objTempProp, "START", temp);

            // For example, order A, B, C gives 2 for C.
            return temp.indexOf(nodeId);
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Counts all PanelTree rows of the user, and returns 0 when there are none.
     */
    public int getNodeCount(String userName) throws NmsStorageException, UserTransactionException {
        validate("userName", userName, true);
        int count = 0;
        String query = "select count(*) from PanelTree where USERNAME=?";
        Statement stmt = null;
        ResultSet rst = null;

        try {
            stmt = execute(query, new String[] {userName});
            rst = stmt.getResultSet();

            if (rst == null) {
                return count;
            }

            if (rst.next()) {
                count = rst.getInt(1);
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }
                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return count;
    }

    /**
     * Returns the user's node ids grouped by parent, each group in linked order; the group order
     * depends on the order in which the database returns the distinct parents.
     */
    public Vector getOrderedData(String userName) throws NmsStorageException, UserTransactionException {
        Statement stmt = null;
        ResultSet rst = null;
        Properties prop = new Properties();
        validate("userName", userName, true);
        String query = "select distinct (PARENT) from PanelTree where USERNAME=?";

        Vector data = new Vector();
        try {
            stmt = execute(query, new String[] {userName});
            rst = stmt.getResultSet();

            if (rst == null) {
                return data;
            }

            while (rst.next()) {
                data.add(rst.getString(1));
            }
        } catch (SQLException se) {
            throw new NmsStorageException(se.getMessage(), se);
        } finally {
            try {
                if (rst != null) {
                    rst.close();
                }

                if (isSolidDB && !isInTransaction()) {
                    stmt.getConnection().commit();
                }

                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }

        Enumeration dataEnum = data.elements();
        Vector orderedData = new Vector();
        String tempParent;
        // Each parent's children are read in a separate query and appended in their linked order.
        while (dataEnum.hasMoreElements()) {
            orderedData.addAll(getOrderedChildList(userName, (String) dataEnum.nextElement()));
        }
        while(dataEnum.hasMoreElements()){
            tempParent = (String)dataEnum.nextElement();
            if(!isNodeExist(userName, tempParent)) continue;
            if(!orderedData.contains(tempParent))
                orderedData.add(tempParent);
        }
        return orderedData;
    }

    /**
     * Builds an object from a class name with its no-argument constructor, returning null for a
     * null name or any failure to load or construct it.
     */
    private Object getObjectInstance(String className) {
        if (className == null) {
            return null;
        }
        try {
            Class beanclass = Class.forName(className);
            return beanclass.newInstance();
        } catch (Exception exp) {
        }

        return null;
    }
}
