/*
 * Keeps authorization data in relational tables and answers lookups over them: users with
 * passwords, group membership, views assigned to groups, view properties, view-to-operation
 * grants, an operations tree and named-view links. init registers each SQL string once with the
 * RelationalAPI and keeps only the integer IDs it returns, in static fields shared by all
 * instances. Every later method borrows a statement by ID from relapi, binds parameters, runs it
 * and returns the wrapper in a finally block. Most mutating methods then call writeToXML, which
 * rewrites the XML copy only while persistDataInXML is true; a bulkXmlUpdate argument lets callers
 * skip that write. A missing owner is stored as the literal string "NULL", and an operation added
 * under a parent gets a tree row to that parent and to each of the parent's own parents except the
 * root name.
 */
package com.adventnet.security.authorization;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Uses relapi, databaseName and authXmlWriter from RelationalAuthObject. init must have completed
 * before any other method is called, because every method looks its statement up through the
 * static IDs that init fills.
 */
class RelationalAuthData extends RelationalAuthObject {

  /**
   * Each static int below holds an ID returned by getPreparedStatementID in init. A method passes
   * the ID to relapi.fetchPreparedStatement to borrow a pooled statement and must hand the wrapper
   * back with returnPreparedStatement. Because the IDs are static, they are filled once and shared
   * by every instance.
   */
  static int preparedStatementForAddToUserPasswdTableID;

  static int preparedStatementForAddToUserGroupTableID;

  static int preparedStatementForAddToViewGroupTableID;

  static int preparedStatementForAddToViewPropTableID;

  static int preparedStatementForAddToViewOperTableID;

  static int preparedStatementForAddToOperTreeTableID;

  static int preparedStatementForAddToNamedViewToAuthViewTableID;

  static int preparedStatementForCheckForAddToNamedViewToAuthViewTableID;

  static int preparedStatementForDeleteFromOperTreeTableID;

  static int preparedStatementForDeleteParentChildFromOperTreeTableID;

  static int preparedStmtRmveOperationNameFromViewID;

  static int preparedStatementForDeleteFromViewPropID;

  /**
   * Its query counts UserPasswordTable rows for one user name. isUserNamePresent and both
   * changePass overloads treat any count above zero as "present".
   */
  static int preparedStmtIsUserNamePresentID;

  /**
   * Its query matches both the user name and the stored password. isUserPresent binds the
   * Coding-converted form of the candidate, so a row only matches when the password column holds
   * that same converted form.
   */
  static int preparedStmtIsUserNamePresentWithPassID;

  static int preparedStmtIsUserNamePresentInGroupID;

  static int preparedStmtRemoveUserID;

  static int preparedStmtRemoveUserFromGroupID;

  static int preparedStmtRemoveUserFromGroupTableID;

  static int preparedStmtRemoveViewFromGroupID;

  static int preparedStmtForUpdateLeafFromOperTreeID;

  /**
   * Its query selects parent, child and leaf flag wherever the name appears in either column.
   * addOperation treats any returned row as "already present", and removeOperation uses the rows
   * to sort the operation's ancestors from its descendants.
   */
  static int preparedStmtForGetChildAndLeafFromOperTree_1ID;

  /**
   * Its query groups the matching rows by CHILDOPERATION, so it returns one count row per distinct
   * child. removeOperation reads two or more rows as a sign that the operation still has
   * descendants.
   */
  static int preparedStmtForCheckLeafID;

  /**
   * Its query counts rows that have the given name as parent. A count of zero means nothing hangs
   * below that name: getAllOperations reads that as a leaf, and removeOperation uses it to reset
   * an ancestor's LEAFNODE.
   */
  static int preparedStmtForCheckForUpdateID;

  static int preparedStmtForGetParentsID;

  /**
   * Unlike the _1 variant, its query matches only the child column. addOperation uses it to get
   * the rows that link a parent to each of that parent's own ancestors.
   */
  static int preparedStmtForGetChildAndLeafFromOperTreeID;

  static int preparedStmtForGetAllGroupNamesID;

  static int preparedStmtForGetAllGroupNamesFromViewTableID;

  static int preparedStmtToGetAllUsersForViewID;

  static int preparedStmtToGetAllViewsForOperationID;

  static int preparedStmtToGetAllUsersForOperationID;

  static int preparedStmtRemoveOperationFromViewID;

  static int preparedStmtRmveOperationFromViewID;

  /**
   * Its query returns view, property name and value triples from ViewPropertiesTable for views
   * that grant an operation either directly or through the operation's tree parent. It applies no
   * OPERATIONSTYPE filter, so exclusions are returned alongside grants.
   */
  static int preparedStatementForViewNameForUserNameAndOperationID;

  /**
   * Its query returns only view names, and unlike the statement above it keeps only rows whose
   * OPERATIONSTYPE is 1.
   */
  static int preparedStatementForViewNameForUserNameAndOperation_1ID;

  static int preparedStatementForViewNameForUserOperationNamedViewID;

  static int preparedStatementForOperationsForUserAndCustomID;

  static int preparedStatementForOperationsForUserID;

  static int preparedStatementForExcludedOperationsID;

  static int preparedStatementForViewNameForUserAndCustomID;

  static int preparedStatementForViewNameAndOperationForUserID;

  static int preparedStatementForAuthViewNameForUserID;

  static int preparedStatementForNamedViewNameForUserID;

  static int preparedStatementForAuthAndNamedViewNameForUserID;

  static int preparedStatementForGroupNamesForUserID;

  static int preparedStatementForUsersForGroupID;

  static int preparedStatementForViewNamesForGroupID;

  static int preparedStatementForViewPropnamePropvalForGroupNameID;

  static int preparedStatementForPropnamePropvalForViewNameID;

  static int preparedStatementForUpdatePasswordID;

  static int preparedStatementForDeleteOwnerForGroupID;

  static int preparedStatementForDeleteOwnerForGroupWithGroupID;

  static int preparedStatementForDeleteOwnerForViewID;

  static int preparedStatementForDeleteOwnerForViewWithGroupID;

  static int preparedStatementForDeleteOwnerForUserID;

  static int preparedStatementForDeleteOwnerID;

  /**
   * Its query returns (OPERATIONSTYPE, CHILDOPERATION) pairs for every tree row whose parent or
   * child is an operation assigned to the view. The result therefore covers the assigned operation
   * itself plus all its descendants.
   */
  static int preparedStatementForOperationsForView_NEW_ID;

  /**
   * Holds a statement ID like the other fields even though its name lacks the ID suffix. Its query
   * orders the rows by OPERATIONSTYPE.
   */
  static int preparedStatementForOperationsAssignedForView;

  static int preparedStmtForGettingGroupsForViewID;

  static int preparedStmtForAllOperationsID;

  static int preparedStatementForAddToUserConfTableID;

  static int preparedStatementToDelFromUserConfTableID;

  static int preparedStatementToGetUserAttributesID;

  static int preparedStatementToGetUserStatusID;

  static int preparedStatementForUpdateUserStatusID;

  static int preparedStatementForUpdatePasswdAgeToUserConfTableID;

  /**
   * Its query skips rows with USERAGE 0 and rows whose STATUS is 'userExpired'.
   * getUserExpirationTable therefore lists only users with a non-zero user age that are not
   * already marked with that status.
   */
  static int preparedStmtForGetUserAndExpirationID;

  static int preparedStatementForSetExpirationID;

  static int preparedStatementForGetExpirationID;

  /**
   * Removes one link between a named view and an authorized view. The next field's statement
   * removes every link of a named view at once.
   */
  static int preparedStatementForRemoveNamedViewID;

  static int preparedStatementForRemoveNamedViewAllID;

  static int preparedStatementForGetViewsForCVScopeID;

  static int preparedStatementForGetCVScopeForViewID;

  static int preparedStatementForGetViewsForUserID;

  static int preparedStatementForNamedViewsForUserID;

  static int preparedStatementForNamedViewsForGroupID;

  static int preparedStmtforGetAllNamedViewsID;

  static int preparedStmtforGetAllAuthorizedViewsID;

  static int preparedStmtforGetAllUsersID;

  static int preparedStmtforGetAllUsersForAuthViewID;

  static int preparedStmtforDeletefromViewsToGroupID;

  /**
   * Its statement deletes every named-view link that points at a given authorized view.
   * removeAuthorizedView(String) runs it between the group-link delete and the property delete.
   */
  static int preparedStmtforNamedViewToAuthViewID;

  /**
   * Assigned only in init, on the one pass that registers statements. Instances created after the
   * shared guard has been set therefore keep null here.
   */
  String prepareSqlStrForAddToViewPropTable = null;

  /**
   * Initialised at its declaration, so instances whose init returns early at the shared guard
   * still have the text that initPreparedStamtForRemoveView prepares.
   */
  String prepareSqlStrForRemoveViewFromViewProp = "delete from ViewPropertiesTable where VIEWNAME=? AND PROPERTYNAME=?";

  /**
   * The status written into UserConfTable for users added by addUserAndGroup and addUserAndPass.
   * It is static, so when init switches it to "new" every instance is affected, and nothing in
   * this class ever sets it back to "enabled".
   */
  static String defaultUserStatus = "enabled";

  /**
   * The parent name given to operations added with a null parent. addOperation never copies this
   * name into the ancestor rows of deeper operations.
   */
  final static String OPERTREE_ROOTNAME = "Operation Tree Root";

  /**
   * The values stored in ViewToOperationsTable.OPERATIONSTYPE: 1 grants an operation to a view and
   * 0 excludes it. Several queries and readers compare against the literals 1 and 0 directly
   * instead of these constants.
   */
  final static int OPERTYPE_INCLUDE = 1;

  final static int OPERTYPE_EXCLUDE = 0;

  /**
   * Guards the one-time registration in init. It is set only after every statement has registered
   * without an exception.
   */
  static boolean isAllPreparedStmntsInitialized = false;

  /**
   * Equals 86,400,000 ms. It is computed in int arithmetic, where it fits, and then widened to
   * long, so day counts multiplied by it are calculated in long: 30 days gives 2,592,000,000.
   */
  static long DAY_IN_MILLI_SECONDS = 60 * 60 * 24 * 1000;

  // by default persist auth data in XML
  boolean persistDataInXML = true;

 /**
  * Method to access the RelationalAPI object
  * @return <code>RelationalAPI</code> object 
  */
  public RelationalAPI getRelationalAPI(){
	return relapi;
  }

 /**
  * Method to initially set the RelationalAPI and Database 
  * @param <code>RelationalAPI</code> object
  */
  @Override
  public void init(RelationalAPI authRelApi) {
    // Exceptions from the base init or from any registration are caught at the end of init, so a
    // caller of init never sees a failure directly.
    try {
      //call the base class implementation
      super.init(authRelApi);

      // if set as true, the default user status will be new so that user is
      // forced to change his/her password
      if (AuthorizationAdminImpl.changePasswordForNewUser) {
        // This runs on every init call, before the guard. Any instance initialised while
        // changePasswordForNewUser is true therefore flips the shared default to "new" for all
        // instances.
        defaultUserStatus = "new";
      }

      // the prepared statements are shared and created only once
      if (isAllPreparedStmntsInitialized) {
        // Later instances reuse the IDs registered through the first successful init. For them,
        // only the base init and the status default run again.
        return;
      }

      // ======= UserPasswordTable[insert into UPT] ============
      final String prepareSqlStrForAddToUserPasswordTable
          = new String("insert into UserPasswordTable values(?,?,?)");
      // Takes three placeholders (user name, password, owner) and relies on the column order of
      // UserPasswordTable, since the insert names no columns.
      preparedStatementForAddToUserPasswdTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToUserPasswordTable);

      // ======= UserGroupTable [insert into UGT] =====
      final String prepareSqlStrForAddToUserGroupTable
          = new String("insert into UserGroupTable values(?,?,?)");
      preparedStatementForAddToUserGroupTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToUserGroupTable);

      // ======== ViewsToGroupTable [ insert into VToGT] =====
      final String prepareSqlStrForAddToViewGroupTable
          = new String("insert into ViewsToGroupTable values(?,?,?)");
      preparedStatementForAddToViewGroupTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToViewGroupTable);

      // ====== ViewPropertiesTable [insert into VPT] =====
      prepareSqlStrForAddToViewPropTable
          = new String("insert into ViewPropertiesTable values(?,?,?)");
      preparedStatementForAddToViewPropTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToViewPropTable);

      // ========= ViewToOperationsTable [insert into VToOT] =====
      final String prepareSqlStrForAddToViewOperTable
          = new String(
              "insert into ViewToOperationsTable values(?,?,?)");
      preparedStatementForAddToViewOperTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToViewOperTable);

      // ======== OperationsTreeTable [insert into OT] ========
      final String prepareSqlStrForAddToOperTreeTable
          = new String("insert into OperationsTreeTable values(?,?,?)");
      preparedStatementForAddToOperTreeTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToOperTreeTable);

      // ============ NamedViewToAuthorizedViewTable [insert into NVAT] ====
      final String prepareSqlStrForAddToNamedAuthViewTable
          = new String("insert into NamedViewToAuthorizedViewTable values(?,?)");
      preparedStatementForAddToNamedViewToAuthViewTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToNamedAuthViewTable);

      // ============ Existence of Named View to Auth View ================
      final String prepareSqlStrForCheckNamedViewAuthView
          = new String("select count(*) from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=? AND AUTHORIZEDVIEWNAME=?");
      // addNamedAuthView(String, Vector) inserts a link only when this count is zero, so names
      // already linked are skipped.
      preparedStatementForCheckForAddToNamedViewToAuthViewTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForCheckNamedViewAuthView);

      // ========== delete from OperTree Table ================
      final String prepareSqlStrForDeleteFromOperTreeTable
          = new String("delete from OperationsTreeTable where PARENTOPERATION=? OR CHILDOPERATION=?");
      // Matches the name in either column, so one execution drops every row where the operation is
      // parent or child. removeOperation runs it once for each descendant.
      preparedStatementForDeleteFromOperTreeTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteFromOperTreeTable);

      // ========== delete combination of parent and child from OperTree Table ================
      final String prepareSqlStrForDeleteParentChildFromOperTreeTable
          = new String("delete from OperationsTreeTable where PARENTOPERATION=? AND CHILDOPERATION=?");
      // Removes only the single pair of parent and child given, leaving the operation's other
      // ancestor rows in place.
      preparedStatementForDeleteParentChildFromOperTreeTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteParentChildFromOperTreeTable);

      // ========== delete from View Prop Table ================
      final String prepareSqlStrForDeleteFromViewProp
          = new String("delete from ViewPropertiesTable where VIEWNAME=?");
      preparedStatementForDeleteFromViewPropID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteFromViewProp);

      // ================ Is UserName Present =======================
      final String prepareSqlStrForIsUserNamePresent
          = new String("select count(*) from UserPasswordTable where USERNAME=?");
      preparedStmtIsUserNamePresentID
          = authRelApi.getPreparedStatementID(prepareSqlStrForIsUserNamePresent);

      // ============== Is UserName Present with Password =================
      final String prepareSqlStrForIsUserNamePresentWithPass
          = new String("select count(*) from UserPasswordTable where USERNAME=?  AND  PASSWORD=?");
      preparedStmtIsUserNamePresentWithPassID
          = authRelApi.getPreparedStatementID(prepareSqlStrForIsUserNamePresentWithPass);

      // ============== Is Username Present in Group ============================
      final String prepareSqlStrForIsUserNamePresentInGroup
          = new String("select count(*) from UserGroupTable where USERNAME=?  AND  GROUPNAME=?");
      preparedStmtIsUserNamePresentInGroupID = authRelApi
          .getPreparedStatementID(prepareSqlStrForIsUserNamePresentInGroup);

      // =============== Remove User from UserPasswordTable ===============
      final String prepareSqlStrForRemoveUser
          = new String("delete from UserPasswordTable where USERNAME=?");
      preparedStmtRemoveUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRemoveUser);

      // ============= Remove User from Group ================
      final String prepareSqlStrForRemoveUserFromGroup
          = new String("delete from UserGroupTable where USERNAME=?  AND  GROUPNAME=?");
      preparedStmtRemoveUserFromGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRemoveUserFromGroup);

      // =========== Remove User from UserGroupTable ==============
      final String prepareSqlStrForRemoveUserFromGroupTable
          = new String("delete from UserGroupTable where USERNAME=? ");
      preparedStmtRemoveUserFromGroupTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRemoveUserFromGroupTable);

      // ================== Remove View from Group ===================
      final String prepareSqlStrForRemoveViewFromGroup
          = new String("delete from ViewsToGroupTable where VIEWNAME=? AND GROUPNAME=?");
      preparedStmtRemoveViewFromGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRemoveViewFromGroup);

      // =============== Update Leaf ===============================
      final String prepareSqlStrToUpdateLeaf
          = new String(
              "update OperationsTreeTable set LEAFNODE=? where CHILDOPERATION=?");
      // Sets LEAFNODE on every row where the name is the child, which updates all of that
      // operation's ancestor rows in one statement.
      preparedStmtForUpdateLeafFromOperTreeID
          = authRelApi.getPreparedStatementID(prepareSqlStrToUpdateLeaf);

      // ====== Get Operation Parent and Child from OperTree ========
      final String prepareSqlStrToGetChildAndLeaf_1
          = new String("select PARENTOPERATION, CHILDOPERATION, LEAFNODE from OperationsTreeTable where CHILDOPERATION=? OR PARENTOPERATION=?");
      preparedStmtForGetChildAndLeafFromOperTree_1ID
          = authRelApi.getPreparedStatementID(prepareSqlStrToGetChildAndLeaf_1);

      // ============ Check Leaf ===============
      final String prepareSqlStrForCheckLeaf
          = new String("select count(*) from OperationsTreeTable where PARENTOPERATION=? OR CHILDOPERATION=? group by CHILDOPERATION");
      preparedStmtForCheckLeafID
          = authRelApi.getPreparedStatementID(prepareSqlStrForCheckLeaf);

      // ============ Check for Updation ==================
      final String prepareSqlStrForCheckForUpdate
          = new String(
              "select count(*) from OperationsTreeTable where PARENTOPERATION=?");
      preparedStmtForCheckForUpdateID
          = authRelApi.getPreparedStatementID(prepareSqlStrForCheckForUpdate);

      // ============= Get Parents =======================
      final String prepareSqlStrForGetParents
          = new String("select PARENTOPERATION from OperationsTreeTable where CHILDOPERATION=?");
      // removeOperation(String, String) uses this to confirm that the named parent is one of the
      // operation's ancestors.
      preparedStmtForGetParentsID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetParents);

      // ============= Remove View from View Property =====================
      prepareSqlStrForRemoveViewFromViewProp
          = new String(
              "delete from ViewPropertiesTable where VIEWNAME=? AND PROPERTYNAME=?");
      final String prepareSqlStrToGetChildAndLeaf
          = new String("select PARENTOPERATION, CHILDOPERATION, LEAFNODE from OperationsTreeTable where CHILDOPERATION=?");
      preparedStmtForGetChildAndLeafFromOperTreeID
          = authRelApi.getPreparedStatementID(prepareSqlStrToGetChildAndLeaf);

      // =========== Remove Operations =====================
      final String prepareSqlStrForRmveOperationFromView
          = new String(
              "delete from ViewToOperationsTable where OPERATIONSNAME=? ");
      // Deletes an operation from every view. removeOperationFromView uses it when no view name is
      // given.
      preparedStmtRmveOperationNameFromViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRmveOperationFromView);

      // ============= Remove Operation from View ===================
      final String prepareSqlStrForRemoveOperNameFromView
          = new String(
              "delete from ViewToOperationsTable where VIEWNAME=? AND OPERATIONSNAME=?");
      preparedStmtRemoveOperationFromViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRemoveOperNameFromView);

      // ====== Remove Operation from View =============
      final String prepareSqlStrForRmveOperNameFromView
          = new String(
              "delete from ViewToOperationsTable where VIEWNAME=? ");
      // Deletes every operation assignment of one view. removeOperationFromView uses it when no
      // operation name is given.
      preparedStmtRmveOperationFromViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRmveOperNameFromView);

      // =============== Get Users for View =================
      final String prepareSqlStrToGetAllUsersForView
          = new String("select distinct UserPasswordTable.USERNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewToOperationsTable where ViewToOperationsTable.VIEWNAME = ? AND ViewToOperationsTable.VIEWNAME = ViewsToGroupTable.VIEWNAME AND ViewsToGroupTable.GROUPNAME = UserGroupTable.GROUPNAME AND UserGroupTable.USERNAME = UserPasswordTable.USERNAME");
      // The join runs from the view's operation rows, to groups holding the view, to members of
      // those groups, to UserPasswordTable. A view with no operation rows therefore returns no
      // users, and the result ignores whether the grants are includes or excludes.
      preparedStmtToGetAllUsersForViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrToGetAllUsersForView);

      // Matches views that hold the operation, any of its ancestors or any of its descendants,
      // because each tree row touching the operation is compared on both columns. An operation
      // with no tree rows matches no view.
      final String prepareSqlStrToGetAllViewsForOperation
          = new String(
              "select distinct ViewToOperationsTable.VIEWNAME from ViewToOperationsTable,OperationsTreeTable where (OperationsTreeTable.PARENTOPERATION=? OR OperationsTreeTable.CHILDOPERATION = ?) AND (ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.PARENTOPERATION OR ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.CHILDOPERATION)");
      preparedStmtToGetAllViewsForOperationID
          = authRelApi.getPreparedStatementID(prepareSqlStrToGetAllViewsForOperation);

      // ====== Get Users for Operation ===================
      final String prepareSqlStrToGetAllUsersForOperation
          = new String(
              "select distinct UserPasswordTable.USERNAME from UserPasswordTable, UserGroupTable, ViewsToGroupTable, ViewToOperationsTable, OperationsTreeTable where UserPasswordTable.USERNAME =UserGroupTable.USERNAME AND UserGroupTable.GROUPNAME =ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME =ViewToOperationsTable.VIEWNAME AND ViewToOperationsTable.OPERATIONSTYPE=1 AND (ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.CHILDOPERATION OR ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.PARENTOPERATION) AND (OperationsTreeTable.PARENTOPERATION=? OR OperationsTreeTable.CHILDOPERATION=?)");
      // Uses the same tree match as the view lookup above, restricted to OPERATIONSTYPE 1 and
      // followed through groups to users with a password row. Exclusions are not subtracted here.
      preparedStmtToGetAllUsersForOperationID
          = authRelApi.getPreparedStatementID(prepareSqlStrToGetAllUsersForOperation);

      // ================= Get all Group names from User Group =================
      final String prepareSqlStrForGetAllGroupNames
          = new String("select GROUPNAME from UserGroupTable");
      // Returns one row per membership, so a group repeats once for each member. getAllGroupNames
      // removes the duplicates.
      preparedStmtForGetAllGroupNamesID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetAllGroupNames);

      // =========== Get all Group names from View Table =================
      final String prepareSqlStrForGetAllGroupNamesFromViewTable
          = new String("select GROUPNAME from ViewsToGroupTable");
      preparedStmtForGetAllGroupNamesFromViewTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetAllGroupNamesFromViewTable);

      // ================ Get View Name for User Name and Operation ============
      final String prepareSqlStrForViewNameForUserAndOperation
          = new String(
              "select distinct ViewPropertiesTable.VIEWNAME, PROPERTYNAME, PROPERTYVALUE from ViewToOperationsTable,OperationsTreeTable,ViewPropertiesTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where((UserGroupTable.USERNAME=?  AND  UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME  AND  ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME) AND ((OperationsTreeTable.CHILDOPERATION=?  AND  OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME AND ViewToOperationsTable.VIEWNAME=ViewPropertiesTable.VIEWNAME) OR (ViewToOperationsTable.OPERATIONSNAME=?  AND  ViewToOperationsTable.VIEWNAME=ViewPropertiesTable.VIEWNAME)))");
      // The parameters are the user, then the operation twice: first as a tree child whose parent
      // is assigned to the view, then as an operation assigned to the view directly.
      preparedStatementForViewNameForUserNameAndOperationID
          = authRelApi.getPreparedStatementID(prepareSqlStrForViewNameForUserAndOperation);

      // =============== Getting view names ======================================
      final String prepareSqlStrForViewNameForUserNameAndOperation
          = new String(
              "select distinct ViewToOperationsTable.VIEWNAME from ViewToOperationsTable,OperationsTreeTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ((OperationsTreeTable.CHILDOPERATION=?  AND  OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME AND ViewToOperationsTable.OPERATIONSTYPE=1 AND ViewToOperationsTable.VIEWNAME=ViewsToGroupTable.VIEWNAME) OR (ViewToOperationsTable.OPERATIONSNAME=?  AND  ViewToOperationsTable.OPERATIONSTYPE=1 AND ViewToOperationsTable.VIEWNAME=ViewsToGroupTable.VIEWNAME))");
      // Takes the same three parameters as the previous query. getStatementsForGet uses it in case
      // 15.
      preparedStatementForViewNameForUserNameAndOperation_1ID
          = authRelApi.getPreparedStatementID(prepareSqlStrForViewNameForUserNameAndOperation);

      // ===== Get View Name for User ============================
      final String prepareSqlStrForViewNameForUserOperationNamedView
          = new String(
              "select distinct ViewsToGroupTable.VIEWNAME from ViewToOperationsTable,OperationsTreeTable,NamedViewToAuthorizedViewTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where((UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME) AND ((OperationsTreeTable.CHILDOPERATION=?  AND  OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME AND ViewToOperationsTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME) OR (ViewToOperationsTable.OPERATIONSNAME=? AND ViewToOperationsTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME)) AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?)");
      // The fourth parameter is a named view. Only authorized views linked to that named view can
      // appear in the result.
      preparedStatementForViewNameForUserOperationNamedViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForViewNameForUserOperationNamedView);

      // ================ Get Operations for user name and custom view ================= 
      final String prepareSqlStrForOperationsForUserAndCustom
          = new String(
              "select distinct OperationsTreeTable.CHILDOPERATION from ViewToOperationsTable,OperationsTreeTable,NamedViewToAuthorizedViewTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where((UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME  AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?) AND ((OperationsTreeTable.CHILDOPERATION=ViewToOperationsTable.OPERATIONSNAME OR OperationsTreeTable.PARENTOPERATION=ViewToOperationsTable.OPERATIONSNAME) AND (ViewToOperationsTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME)))");
      // Returns tree child names for any operation the user reaches through the named view's
      // authorized views. There is no OPERATIONSTYPE filter, so excluded assignments also
      // contribute names.
      preparedStatementForOperationsForUserAndCustomID
          = authRelApi.getPreparedStatementID(prepareSqlStrForOperationsForUserAndCustom);

      // ================= Get Operations for User ==============
      final String prepareSqlStrForOperationsForUser
          = new String(
              "select distinct OperationsTreeTable.CHILDOPERATION,OperationsTreeTable.PARENTOPERATION from ViewToOperationsTable,OperationsTreeTable,UserGroupTable,ViewsToGroupTable,UserPasswordTable where(UserGroupTable.USERNAME=?  AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewToOperationsTable.VIEWNAME AND ViewToOperationsTable.OPERATIONSTYPE=1 AND(ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.CHILDOPERATION OR ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.PARENTOPERATION))");
      // Returns pairs of child and parent for included grants only. getStatementsForGet case 4
      // keeps only the first column of each pair.
      preparedStatementForOperationsForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForOperationsForUser);

      // =============== Get excluded Operations ================
      final String prepareSqlStrForExcludedOperations
          = new String(
              "select distinct OperationsTreeTable.CHILDOPERATION, OperationsTreeTable.PARENTOPERATION from UserGroupTable,ViewsToGroupTable,ViewToOperationsTable,OperationsTreeTable,UserPasswordTable where(UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewToOperationsTable.VIEWNAME AND ViewToOperationsTable.OPERATIONSTYPE=0 AND (ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.PARENTOPERATION OR ViewToOperationsTable.OPERATIONSNAME=OperationsTreeTable.CHILDOPERATION))");
      // The same query as the previous one, but with OPERATIONSTYPE 0. Case 14 returns both
      // columns of each row, flattened into one list.
      preparedStatementForExcludedOperationsID
          = authRelApi.getPreparedStatementID(prepareSqlStrForExcludedOperations);

      // ================ Get View Name for User ==================
      final String prepareSqlStrForViewNameForUserAndCustom
          = 
            	  new String("select distinct ViewsToGroupTable.VIEWNAME from ViewsToGroupTable,UserGroupTable,NamedViewToAuthorizedViewTable,UserPasswordTable where(UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?)");
      preparedStatementForViewNameForUserAndCustomID
          = authRelApi.getPreparedStatementID(prepareSqlStrForViewNameForUserAndCustom);

      // =============== Get View Name for User and Operation =================
      final String prepareSqlStrForViewNameAndOperationForUser
          = new String("select distinct ViewsToGroupTable.VIEWNAME from ViewsToGroupTable,UserGroupTable,UserPasswordTable where(UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME)");
      // Takes only the user and returns the same view names as the next query; no operation is
      // involved.
      preparedStatementForViewNameAndOperationForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForViewNameAndOperationForUser);

      // =================== Get auth view for user name ===========================
      final String prepareSqlStrForAuthViewNameForUser
          = new String(
              "select distinct VIEWNAME from ViewsToGroupTable,UserGroupTable,UserPasswordTable where UserGroupTable.USERNAME=?  AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME");
      preparedStatementForAuthViewNameForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAuthViewNameForUser);

      // =================== Get Named view name for user ==================
      final String prepareSqlStrForNamedViewNameForUser
          = new String("select NAMEDVIEWNAME from NamedViewToAuthorizedViewTable where AUTHORIZEDVIEWNAME=?");
      // Binds an authorized view name, not a user name. Case 8 passes args[0] straight into this
      // placeholder.
      preparedStatementForNamedViewNameForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForNamedViewNameForUser);

      // ===================== Get auth and namedview name for user =====================
      final String prepareSqlStrForAuthAndNamedViewNameForUser
          = new String(
              "select distinct ViewPropertiesTable.VIEWNAME,ViewPropertiesTable.PROPERTYNAME,ViewPropertiesTable.PROPERTYVALUE from ViewPropertiesTable,ViewsToGroupTable,UserGroupTable,UserPasswordTable where ViewPropertiesTable.VIEWNAME = ViewsToGroupTable.VIEWNAME  AND  ViewsToGroupTable.GROUPNAME=UserGroupTable.GROUPNAME  AND  UserGroupTable.USERNAME=? AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME");
      // Returns triples of view name, property name and value for every view the user reaches
      // through groups. Case 9 flattens these triples into one list.
      preparedStatementForAuthAndNamedViewNameForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAuthAndNamedViewNameForUser);

      // ==================== Get Group Name for user ==================
      final String prepareSqlStrForGroupNamesForUser
          = new String("select GROUPNAME from UserGroupTable where USERNAME=?");
      preparedStatementForGroupNamesForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGroupNamesForUser);

      // ================ Get user names for Group ====================
      final String prepareSqlStrForUsersForGroup
          = new String("select USERNAME from UserGroupTable where GROUPNAME=?");
      preparedStatementForUsersForGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForUsersForGroup);

      // ================== Get View names for Group =================
      final String prepareSqlStrForViewNamesForGroup
          = new String("select VIEWNAME from ViewsToGroupTable where GROUPNAME=?");
      preparedStatementForViewNamesForGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForViewNamesForGroup);

      // ================= Get propname and propval for group =============
      final String prepareSqlStrForViewPropnamePropvalForGroupName
          = new String("select ViewPropertiesTable.VIEWNAME,PROPERTYNAME,PROPERTYVALUE from ViewPropertiesTable,ViewsToGroupTable where ViewsToGroupTable.GROUPNAME=?  AND  ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME");
      preparedStatementForViewPropnamePropvalForGroupNameID
          = authRelApi.getPreparedStatementID(prepareSqlStrForViewPropnamePropvalForGroupName);

      // ============== Get propname and propval for view name =================
      final String prepareSqlStrForPropnamePropvalForViewName
          = new String("select * from ViewPropertiesTable where VIEWNAME = ?");
      preparedStatementForPropnamePropvalForViewNameID
          = authRelApi.getPreparedStatementID(prepareSqlStrForPropnamePropvalForViewName);

      // ================ update password ================================
      final String prepareSqlStrForUpdatePassword
          = new String("update UserPasswordTable set PASSWORD=? where USERNAME=?");
      preparedStatementForUpdatePasswordID
          = authRelApi.getPreparedStatementID(prepareSqlStrForUpdatePassword);

      // ================= Delete owner for group ========================
      final String prepareSqlStrForDeleteOwnerFromGroup
          = new String("delete from UserGroupTable where OWNERNAME=?");
      preparedStatementForDeleteOwnerForGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteOwnerFromGroup);

      // ================ Delete owner by username, group name ============
      final String prepareSqlStrForDeleteOwnerFromGroupWithGroup
          = new String("delete from UserGroupTable where OWNERNAME=? AND USERNAME=? AND GROUPNAME=?");
      preparedStatementForDeleteOwnerForGroupWithGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteOwnerFromGroupWithGroup);

      // ================ Delete owner for view ===========================
      final String prepareSqlStrForDeleteOwnerFromView
          = new String("delete from ViewsToGroupTable where OWNERNAME=?");
      preparedStatementForDeleteOwnerForViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteOwnerFromView);

      // ================ Delete owner by viewname, groupname =============== 
      final String prepareSqlStrForDeleteOwnerFromViewWithGroup
          = new String("delete from ViewsToGroupTable where OWNERNAME=? AND VIEWNAME=? AND GROUPNAME=?");
      preparedStatementForDeleteOwnerForViewWithGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteOwnerFromViewWithGroup);

      // ================= Delete owner by user name ======================
      final String prepareSqlStrForDeleteOwnerForUser
          = new String("delete from UserPasswordTable where OWNERNAME=? AND USERNAME=?");
      preparedStatementForDeleteOwnerForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteOwnerForUser);

      // ================== Delete owner for user table ======================== 
      final String prepareSqlStrForDeleteOwner
          = new String("delete from UserPasswordTable where OWNERNAME=?");
      preparedStatementForDeleteOwnerID
          = authRelApi.getPreparedStatementID(prepareSqlStrForDeleteOwner);

      // ================ Get operations for view ==============================
      final String prepareSqlStrForOperationsForView_NEW
          = new String(
              "select distinct ViewToOperationsTable.OPERATIONSTYPE, OperationsTreeTable.CHILDOPERATION from ViewToOperationsTable, OperationsTreeTable where ViewToOperationsTable.VIEWNAME = ? AND (ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.PARENTOPERATION OR ViewToOperationsTable.OPERATIONSNAME = OperationsTreeTable.CHILDOPERATION)");
      preparedStatementForOperationsForView_NEW_ID
          = authRelApi.getPreparedStatementID(prepareSqlStrForOperationsForView_NEW);

      // ================== Get Operations assigned for view ====================
      final String prepareSqlStrForOperationsAssignedForView
          = new String("select OPERATIONSNAME,OPERATIONSTYPE from ViewToOperationsTable where VIEWNAME=? order by OPERATIONSTYPE");
      // Rows are ordered by type, so excluded (0) rows come before included (1) rows when
      // getOperationsAssignedForView reads them.
      preparedStatementForOperationsAssignedForView
          = authRelApi.getPreparedStatementID(prepareSqlStrForOperationsAssignedForView);

      // =================== Get groups for view =====================================
      final String getgroupsForView
          = new String("select GROUPNAME from ViewsToGroupTable where VIEWNAME=?");
      preparedStmtForGettingGroupsForViewID
          = authRelApi.getPreparedStatementID(getgroupsForView);

      // ==================== Get All Operations =======================================
      final String prepareSqlStrForGetAllOperations
          = new String("select * from OperationsTreeTable");
      // select * is read by column position. getAllOperations takes column 1 as the parent and
      // column 2 as the child, matching the order used by the tree insert.
      preparedStmtForAllOperationsID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetAllOperations);

      // =============== Insert into User Conf Table ====================================
      final String prepareSqlStrForAddToUserConfTable
          = new String("insert into UserConfTable values(?,?,?,?,?,?,?)");
      // Takes seven values in this order: user, owner, status, password expiry millis, user expiry
      // millis, password age in days and user age in days. executetheStatements and the add
      // methods bind them in that order.
      preparedStatementForAddToUserConfTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForAddToUserConfTable);

      // Matches the owner exactly. removeUser passes "NULL", so it removes only configuration rows
      // that were stored without a real owner.
      final String prepareSqlStrToDelFromUserConfTable
          = new String(
              "delete from UserConfTable where USERNAME=? and OWNERNAME=?");
      preparedStatementToDelFromUserConfTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrToDelFromUserConfTable);

      // The column order here fixes the indexes getAllAttributes reads: 1 status, 2 password
      // expiry, 3 user expiry, 4 password age, 5 user age.
      final String prepareSqlStrToGetUserAttributes = new String("select STATUS,PASSWORDEXPIRYTIME,USEREXPIRYTIME,PASSWORDAGE,USERAGE from UserConfTable where USERNAME=? AND OWNERNAME=?");
      preparedStatementToGetUserAttributesID
          = authRelApi.getPreparedStatementID(prepareSqlStrToGetUserAttributes);

      final String prepareSqlStrForGetUserStatus
          = new String("select STATUS from UserConfTable where USERNAME=? AND OWNERNAME=?");
      preparedStatementToGetUserStatusID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetUserStatus);

      final String prepareSqlStrForUpdateUserStatus
          = new String("update UserConfTable set STATUS=? where USERNAME=? AND OWNERNAME=?");

      preparedStatementForUpdateUserStatusID
          = authRelApi.getPreparedStatementID(prepareSqlStrForUpdateUserStatus);

      final String prepareSqlStrForUpdatePasswdAge
          = new String("update UserConfTable set PASSWORDEXPIRYTIME=?,PASSWORDAGE=? where USERNAME=? AND OWNERNAME=?");

      preparedStatementForUpdatePasswdAgeToUserConfTableID
          = authRelApi.getPreparedStatementID(prepareSqlStrForUpdatePasswdAge);

      // ============= Get User and Expiration ===============================
      final String prepareSqlStrForGetUserAndExpiration
          = new String("select USERNAME,USEREXPIRYTIME from UserConfTable where USERAGE!=0 AND STATUS!='userExpired'");
      preparedStmtForGetUserAndExpirationID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetUserAndExpiration);

      // ================ Set User Expiration ========================================
      final String prepareSqlStrForSetUserExpiration
        = new String(
          "update UserConfTable set USEREXPIRYTIME=?,USERAGE=? where USERNAME=? AND OWNERNAME=?");
      preparedStatementForSetExpirationID
          = authRelApi.getPreparedStatementID(prepareSqlStrForSetUserExpiration);

      // ================= Get user expiration ===========================
      final String prepareSqlStrForGetUserExpiration
          = new String("select USEREXPIRYTIME from UserConfTable where USERNAME=? AND OWNERNAME=?");

      preparedStatementForGetExpirationID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetUserExpiration);

      // =============== RemoveNamedView==========================================
      final String prepareSqlStrForRemoveNamedView
          = new String(
              "delete from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=? AND AUTHORIZEDVIEWNAME=?");
      preparedStatementForRemoveNamedViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRemoveNamedView);

      // ==================== RemoveNamedView ===============================
      final String prepareSqlStrForRemoveNamedViewAll
          = new String("delete from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=?");
      preparedStatementForRemoveNamedViewAllID
          = authRelApi.getPreparedStatementID(prepareSqlStrForRemoveNamedViewAll);

      // ================ GetViewsForCustomView  =======================
      final String prepareSqlStrForGetViewsForCustomView
          = new String("select AUTHORIZEDVIEWNAME from NamedViewToAuthorizedViewTable where NAMEDVIEWNAME=?");
      preparedStatementForGetViewsForCVScopeID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetViewsForCustomView);

      // =====================  GetCustomViewsForView ===========================
      final String prepareSqlStrForGetCustomViewsForView
          = new String("select NAMEDVIEWNAME from NamedViewToAuthorizedViewTable where AUTHORIZEDVIEWNAME=?");
      preparedStatementForGetCVScopeForViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetCustomViewsForView);

      // ===================  GetViewsForUser ===========================================
      final String prepareSqlStrForGetAllViewsForUser
          = new String("select distinct ViewPropertiesTable.VIEWNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable,NamedViewToAuthorizedViewTable where UserPasswordTable.USERNAME=? AND UserPasswordTable.USERNAME=UserGroupTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME AND NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=?");
      preparedStatementForGetViewsForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetAllViewsForUser);

      // =============  GetCustomViewsForUser ===================================
      final String prepareSqlStrForGetNamedViewsForUser
          = new String("select distinct NamedViewToAuthorizedViewTable.NAMEDVIEWNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable,NamedViewToAuthorizedViewTable where UserPasswordTable.USERNAME=? AND UserPasswordTable.USERNAME=UserGroupTable.USERNAME AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME ");
      preparedStatementForNamedViewsForUserID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetNamedViewsForUser);

      // =================== GetCustomViewsForGroup ================================== 
      final String prepareSqlStrForGetNamedViewsForGroup
          = new String("select distinct NamedViewToAuthorizedViewTable.NAMEDVIEWNAME from NamedViewToAuthorizedViewTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable where UserGroupTable.GROUPNAME=? AND UserGroupTable.GROUPNAME=ViewsToGroupTable.GROUPNAME AND ViewsToGroupTable.VIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME");
      preparedStatementForNamedViewsForGroupID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetNamedViewsForGroup);

      // =======================  GetAllCustomViewScope ===================================
      final String prepareSqlStrForGetAllNamedViews
          = new String(
              "select distinct NAMEDVIEWNAME from NamedViewToAuthorizedViewTable");
      // Uses distinct because a named view has one row for each authorized view linked to it.
      preparedStmtforGetAllNamedViewsID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGetAllNamedViews);

      //==========================  GetAllAuthorizedViews ==================================
      final String prepareSqlStrGetAllAuthorizedViews
          = new String(
              "select distinct VIEWNAME from ViewPropertiesTable");
      // Lists only views that have at least one property row; a view without properties is not
      // returned.
      preparedStmtforGetAllAuthorizedViewsID
          = authRelApi.getPreparedStatementID(prepareSqlStrGetAllAuthorizedViews);

      // ==========================  GetAllUsersForCV ============================================
      final String preparedSqlStrForUsers
          = new String("select distinct UserPasswordTable.USERNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable, NamedViewToAuthorizedViewTable where NamedViewToAuthorizedViewTable.NAMEDVIEWNAME=? AND NamedViewToAuthorizedViewTable.AUTHORIZEDVIEWNAME=ViewPropertiesTable.VIEWNAME AND ViewPropertiesTable.VIEWNAME=ViewsToGroupTable.VIEWNAME AND ViewsToGroupTable.GROUPNAME=UserGroupTable.GROUPNAME AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME");
      // Walks from the named view to its linked views that have properties, then to groups holding
      // those views, then to members who have a password row.
      preparedStmtforGetAllUsersID
          = authRelApi.getPreparedStatementID(preparedSqlStrForUsers);

      // ============ GetAllUsersForAuthorizedView ====================================
      final String prepareSqlStrForGettingUsersForAuthView
          = new String("select distinct UserPasswordTable.USERNAME from UserPasswordTable,UserGroupTable,ViewsToGroupTable,ViewPropertiesTable where ViewPropertiesTable.VIEWNAME=? AND ViewPropertiesTable.VIEWNAME=ViewsToGroupTable.VIEWNAME AND ViewsToGroupTable.GROUPNAME=UserGroupTable.GROUPNAME AND UserGroupTable.USERNAME=UserPasswordTable.USERNAME");
      preparedStmtforGetAllUsersForAuthViewID
          = authRelApi.getPreparedStatementID(prepareSqlStrForGettingUsersForAuthView);

      // ======================= deleteViewsfromViewsToGroup ===============================
      final String StrFordeletefromViewsToGroup
          = new String("delete from ViewsToGroupTable where VIEWNAME=?");
      preparedStmtforDeletefromViewsToGroupID
          = authRelApi.getPreparedStatementID(StrFordeletefromViewsToGroup);

      // ================== deleteViewfromNamedViewAuth ============================
      final String StrFordeletefromNamedViewToAuthTable
          = new String(
              "delete from NamedViewToAuthorizedViewTable where AUTHORIZEDVIEWNAME=?");
      preparedStmtforNamedViewToAuthViewID
          = authRelApi.getPreparedStatementID(StrFordeletefromNamedViewToAuthTable);
    } catch (Exception ex) {
      // The error is only printed. Because init returns before the flag is set, the next init call
      // tries to register every statement again.
      ex.printStackTrace();
      return;
    }
    isAllPreparedStmntsInitialized = true;
  }

  /**
   * For setting whether data need to be persisted in XML or not
   */
  public void setPersistDataInXML(boolean persistDataInXML) {
    // Affects writeToXML and the bulkXmlUpdate checks only. updateXML writes whatever this value
    // is.
    this.persistDataInXML = persistDataInXML;
  }

  /**
   * Inserts whichever rows the AccessControlData flags request, in a fixed order: password,
   * user-group, view-group, view properties, view operation, operation tree, named link, then user
   * configuration. A failure throws at once, so the flags after it are not processed. This method
   * never writes XML.
   */
  public void executetheStatements(AuthorizationData dbObj)
      throws AuthorizationException {
    // The cast sits outside the try, so an argument of another type surfaces as ClassCastException
    // rather than as AuthorizationException.
    AccessControlData dbObj1 = (AccessControlData) dbObj;
    try {
      if (dbObj1.ifInsertIntoUserPassword()) {
        PreparedStatementWrapper ps1 = null;
        try {
          ps1 = relapi.fetchPreparedStatement(preparedStatementForAddToUserPasswdTableID);
          PreparedStatement preparedStatementForAddToUserPasswdTable = ps1.getPreparedStatement();
          preparedStatementForAddToUserPasswdTable.setString(1, dbObj1.getUserName());
          // Binds the bytes of getPassword() in the platform default charset, without the Coding
          // conversion that addUserAndPass applies.
          preparedStatementForAddToUserPasswdTable.setBytes(2,
              dbObj1.getPassword().getBytes());
          // A null owner is stored as the literal string "NULL", the same value the owner-less
          // overloads pass, so the owner-filtered deletes can match it later.
          if (dbObj1.getOwnerName() != null) {
            preparedStatementForAddToUserPasswdTable.setString(3,
                dbObj1.getOwnerName());
          } else {
            preparedStatementForAddToUserPasswdTable.setString(3, "NULL");
          }
          relapi.executeUpdate(preparedStatementForAddToUserPasswdTable);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          relapi.returnPreparedStatement(ps1);
        }
      }
      if (dbObj1.ifInsertIntoUserGroup()) {
        PreparedStatementWrapper ps2 = null;
        try {
          ps2 = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
          PreparedStatement preparedStatementForAddToUserGroupTable = ps2.getPreparedStatement();
          preparedStatementForAddToUserGroupTable.setString(1,
              dbObj1.getUserName());
          preparedStatementForAddToUserGroupTable.setString(2, dbObj1.getGroupName());
          if (dbObj1.getOwnerName() != null) {
            preparedStatementForAddToUserGroupTable.setString(3,
                dbObj1.getOwnerName());
          } else {
            preparedStatementForAddToUserGroupTable.setString(3, "NULL");
          }
          relapi.executeUpdate(preparedStatementForAddToUserGroupTable);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          relapi.returnPreparedStatement(ps2);
        }
      }
      if (dbObj1.ifInsertIntoViewGroup()) {
        PreparedStatementWrapper ps3 = null;
        try {
          ps3 = relapi.fetchPreparedStatement(preparedStatementForAddToViewGroupTableID);
          PreparedStatement preparedStatementForAddToViewGroupTable = ps3.getPreparedStatement();
          preparedStatementForAddToViewGroupTable.setString(1,
              dbObj1.getAuthorizedViewName());
          preparedStatementForAddToViewGroupTable.setString(2, dbObj1.getGroupName());
          if (dbObj1.getOwnerName() != null) {
            preparedStatementForAddToViewGroupTable.setString(3,
                dbObj1.getOwnerName());
          } else {
            preparedStatementForAddToViewGroupTable.setString(3,
                "NULL");
          }
          relapi.executeUpdate(preparedStatementForAddToViewGroupTable);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          relapi.returnPreparedStatement(ps3);
        }
      }
      if (dbObj1.ifInsertIntoViewProps()) {
        try {
          final Properties prop = dbObj1.getAuthorizedViewProperties();
          new String("insert into ViewPropertiesTable values(?,?,?)");
          PreparedStatementWrapper ps = null;
          final Enumeration en = prop.propertyNames();
          while (en.hasMoreElements()) {
            try {
              // One pooled statement is fetched and returned for each property, so n properties
              // mean n fetch and return pairs.
              ps = relapi.fetchPreparedStatement(preparedStatementForAddToViewPropTableID);
              PreparedStatement preparedStatementForAddToViewPropTable = ps.getPreparedStatement();
              final String propName = (String) en.nextElement();
              final String propValue = prop.getProperty(propName);
              preparedStatementForAddToViewPropTable.setString(1,
                  dbObj1.getAuthorizedViewName());
              preparedStatementForAddToViewPropTable.setString(2, propName);
              preparedStatementForAddToViewPropTable.setString(3,
                  propValue);
              relapi.executeUpdate(preparedStatementForAddToViewPropTable);
            } catch (Exception e) {
              throw new AuthorizationException(e.getMessage(), e);
            } finally {
              relapi.returnPreparedStatement(ps);
            }
          }
        } catch (AuthorizationException ae) {
          // Rethrown unchanged so that an AuthorizationException raised inside the loop is not
          // wrapped a second time by the catch below.
          throw ae;
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        }

      }
      if (dbObj1.ifInsertIntoViewOperTable()) {
        PreparedStatementWrapper ps4 = null;
        try {
          ps4 = relapi.fetchPreparedStatement(preparedStatementForAddToViewOperTableID);
          PreparedStatement preparedStatementForAddToViewOperTable = ps4.getPreparedStatement();
          preparedStatementForAddToViewOperTable.setString(1,
              dbObj1.getAuthorizedViewName());
          preparedStatementForAddToViewOperTable.setString(2,
              dbObj1.getOperationName());
          preparedStatementForAddToViewOperTable.setInt(3,
              dbObj.getOperationType());
          relapi.executeUpdate(preparedStatementForAddToViewOperTable);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          relapi.returnPreparedStatement(ps4);
        }
      }
      if (dbObj1.ifInsertIntoOperTreeTable()) {
        PreparedStatementWrapper ps5 = null;
        try {
          ps5 = relapi.fetchPreparedStatement(preparedStatementForAddToOperTreeTableID);
          PreparedStatement preparedStatementForAddToOperTreeTable = ps5.getPreparedStatement();
          preparedStatementForAddToOperTreeTable.setString(1,
              dbObj1.getParentOperationName());
          preparedStatementForAddToOperTreeTable.setString(2,
              dbObj1.getChildOperationName());
          // Takes the leaf flag from the data object, whereas addOperation always inserts 0.
          preparedStatementForAddToOperTreeTable.setInt(3,
              dbObj1.getIsLeafNode());
          relapi.executeUpdate(preparedStatementForAddToOperTreeTable);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          relapi.returnPreparedStatement(ps5);
        }
      }
      // Inserts without checking for an existing link, unlike addNamedAuthView(String, Vector).
      if (dbObj1.ifInsertIntoNamedAuthTable()) {
        PreparedStatementWrapper ps6 = null;
        try {
          ps6 = relapi.fetchPreparedStatement(preparedStatementForAddToNamedViewToAuthViewTableID);
          PreparedStatement preparedStatementForAddToNamedViewToAuthViewTable = ps6.getPreparedStatement();
          preparedStatementForAddToNamedViewToAuthViewTable.setString(1,
              dbObj1.getNamedViewName());
          preparedStatementForAddToNamedViewToAuthViewTable.setString(2,
              dbObj1.getAuthorizedViewName());
          relapi.executeUpdate(preparedStatementForAddToNamedViewToAuthViewTable);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          relapi.returnPreparedStatement(ps6);
        }
      }
      if (dbObj1.ifInsertIntoUserConf()) {
        PreparedStatementWrapper ps7 = null;
        try {
          ps7 = relapi.fetchPreparedStatement(preparedStatementForAddToUserConfTableID);
          PreparedStatement preparedStatementForAddToUserConfTable = ps7.getPreparedStatement();
          preparedStatementForAddToUserConfTable.setString(1,
              dbObj1.getUserName());
          if (dbObj1.getOwnerName() != null) {
            preparedStatementForAddToUserConfTable.setString(2,
                dbObj1.getOwnerName());
          } else {
            preparedStatementForAddToUserConfTable.setString(2, "NULL");
          }
          preparedStatementForAddToUserConfTable.setString(3,
              dbObj1.getStatus());
          // Expiry times and ages are stored exactly as supplied; nothing here turns days into
          // absolute millis the way setPasswdAge does.
          preparedStatementForAddToUserConfTable.setLong(4,
              dbObj1.getPasswdExpiryTime());
          preparedStatementForAddToUserConfTable.setLong(5,
              dbObj1.getUserExpiryTime());
          preparedStatementForAddToUserConfTable.setInt(6,
              dbObj1.getPasswdAge());
          preparedStatementForAddToUserConfTable.setInt(7, dbObj1.getUserAge());
          relapi.executeUpdate(preparedStatementForAddToUserConfTable);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          relapi.returnPreparedStatement(ps7);
        }
      }
    } catch (AuthorizationException ae) {
      throw ae;
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    }
  }

  void addUserAndGroup(String userName, String groupName)
      throws AuthorizationException {
    try {
      // The owner-less form: it passes the literal "NULL" as owner and rewraps any unexpected
      // exception.
      addUserAndGroup(userName, groupName, "NULL");
    } catch (AuthorizationException ae) {
      throw ae;
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    }
  }

  /**
   * Creates a user in three steps: the password row, the group membership, and a configuration row
   * holding defaultUserStatus with zero times and ages; it then writes XML. The password stored is
   * Coding.convertToNewBase applied to the user name itself, so isUserPresent matches when the
   * user name is offered as the old password.
   */
  void addUserAndGroup(String userName, String groupName, String ownerName)
      throws AuthorizationException {
    String encrypt_pass = Coding.convertToNewBase(userName);
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForAddToUserPasswdTableID);
      PreparedStatement preparedStatementForAddToUserPasswdTable = ps.getPreparedStatement();
      preparedStatementForAddToUserPasswdTable.setString(1, userName);
      preparedStatementForAddToUserPasswdTable.setString(2, encrypt_pass);
      preparedStatementForAddToUserPasswdTable.setString(3, ownerName);
      relapi.executeUpdate(preparedStatementForAddToUserPasswdTable);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    PreparedStatementWrapper ps1 = null;
    try {
      ps1 = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
      PreparedStatement preparedStatementForAddToUserGroupTable = ps1.getPreparedStatement();
      preparedStatementForAddToUserGroupTable.setString(1, userName);
      preparedStatementForAddToUserGroupTable.setString(2, groupName);
      preparedStatementForAddToUserGroupTable.setString(3, ownerName);
      relapi.executeUpdate(preparedStatementForAddToUserGroupTable);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps1);
    }
    PreparedStatementWrapper ps2 = null;
    try {
      ps2 = relapi.fetchPreparedStatement(preparedStatementForAddToUserConfTableID);
      PreparedStatement preparedStatementForAddToUserConfTable = ps2.getPreparedStatement();
      preparedStatementForAddToUserConfTable.setString(1, userName);
      preparedStatementForAddToUserConfTable.setString(2, ownerName);
      preparedStatementForAddToUserConfTable.setString(3, defaultUserStatus);
      // A zero expiry time is what toDays reports as 0 days. A zero user age keeps the user out of
      // getUserExpirationTable, whose query skips USERAGE 0.
      preparedStatementForAddToUserConfTable.setLong(4, 0);
      preparedStatementForAddToUserConfTable.setLong(5, 0);
      preparedStatementForAddToUserConfTable.setInt(6, 0);
      preparedStatementForAddToUserConfTable.setInt(7, 0);
      relapi.executeUpdate(preparedStatementForAddToUserConfTable);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps2);
    }
    writeToXML();
  }

  void addUserAndPass(String userName, String groupName, String passWord)
      throws AuthorizationException {
    try {
      // The owner-less form: it passes "NULL" as owner, and the owner-less delete in removeUser
      // relies on that value.
      addUserAndPass(userName, groupName, passWord, "NULL");
    } catch (AuthorizationException ae) {
      throw ae;
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    }
  }

  void addUserAndPass(String userName, String groupName, String passWord,
      String ownerName) throws AuthorizationException {
    // Uses the same conversion that isUserPresent applies to a candidate password before comparing
    // it.
    String encrypt_pass = Coding.convertToNewBase(passWord);
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForAddToUserPasswdTableID);
      PreparedStatement preparedStatementForAddToUserPasswdTable = ps.getPreparedStatement();
      preparedStatementForAddToUserPasswdTable.setString(1, userName);
      preparedStatementForAddToUserPasswdTable.setString(2, encrypt_pass);
      preparedStatementForAddToUserPasswdTable.setString(3, ownerName);
      relapi.executeUpdate(preparedStatementForAddToUserPasswdTable);

    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    PreparedStatementWrapper ps1 = null;
    try {
      ps1 = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
      PreparedStatement preparedStatementForAddToUserGroupTable = ps1.getPreparedStatement();
      preparedStatementForAddToUserGroupTable.setString(1, userName);
      preparedStatementForAddToUserGroupTable.setString(2, groupName);
      preparedStatementForAddToUserGroupTable.setString(3, ownerName);
      relapi.executeUpdate(preparedStatementForAddToUserGroupTable);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps1);
    }
    PreparedStatementWrapper ps2 = null;
    try {
      ps2 = relapi.fetchPreparedStatement(preparedStatementForAddToUserConfTableID);
      PreparedStatement preparedStatementForAddToUserConfTable = ps2.getPreparedStatement();
      preparedStatementForAddToUserConfTable.setString(1, userName);
      preparedStatementForAddToUserConfTable.setString(2, ownerName);
      preparedStatementForAddToUserConfTable.setString(3, defaultUserStatus);
      preparedStatementForAddToUserConfTable.setLong(4, 0);
      preparedStatementForAddToUserConfTable.setLong(5, 0);
      preparedStatementForAddToUserConfTable.setInt(6, 0);
      preparedStatementForAddToUserConfTable.setInt(7, 0);
      relapi.executeUpdate(preparedStatementForAddToUserConfTable);
    } catch (Exception sq) {
      throw new AuthorizationException(sq.getMessage(), sq);
    } finally {
      relapi.returnPreparedStatement(ps2);
    }
    writeToXML();
  }

  /**
   * Checks that the user exists, converts the new password and updates it, then writes XML. The
   * method returns true on every path that does not throw, so the boolean adds no information
   * beyond the absence of an exception.
   */
  boolean changePass(String userName, String new_pass)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      if (!isUserNamePresent(userName)) {
        // Thrown inside the try, so the catch below rewraps it with the same message.
        throw new AuthorizationException(AdventNetResourceBundle
            .getInstance().getString("No such user"));
      } else {
        final String encrypt_pass = Coding.convertToNewBase(new_pass);
        ps = relapi.fetchPreparedStatement(preparedStatementForUpdatePasswordID);
        PreparedStatement preparedStatementForUpdatePassword = ps.getPreparedStatement();
        preparedStatementForUpdatePassword.setString(1, encrypt_pass);
        preparedStatementForUpdatePassword.setString(2, userName);
        relapi.executeUpdate(preparedStatementForUpdatePassword);
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
    return true;
  }

  /**
   * The old password must match through isUserPresent before the update runs. Both checks borrow
   * and return their own pooled statements before this method fetches the update statement.
   */
  boolean changePass(String userName, String old_pass, String new_pass)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      if (!isUserNamePresent(userName)) {
        throw new AuthorizationException(AdventNetResourceBundle
            .getInstance().getString("No such user"));
      } else if (!isUserPresent(userName, old_pass)) {
        throw new AuthorizationException(AdventNetResourceBundle
            .getInstance().getString("No such User with this Password"));
      } else {
        final String encrypt_pass = Coding.convertToNewBase(new_pass);
        ps = relapi.fetchPreparedStatement(preparedStatementForUpdatePasswordID);
        PreparedStatement preparedStatementForUpdatePassword = ps.getPreparedStatement();
        preparedStatementForUpdatePassword.setString(1, encrypt_pass);
        preparedStatementForUpdatePassword.setString(2, userName);
        relapi.executeUpdate(preparedStatementForUpdatePassword);
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
    return true;
  }

  /**
   * Returns group members in the order the database returns them, with no distinct, so repeated
   * membership rows give repeated names. An unknown group gives an empty Vector.
   */
  Vector getUsers(String groupName) throws AuthorizationException {
    Vector v = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForUsersForGroupID);
      PreparedStatement preparedStatementForUsersForGroup = ps.getPreparedStatement();
      preparedStatementForUsersForGroup.setString(1, groupName);
      rs = relapi.executeQuery(preparedStatementForUsersForGroup);
      while (rs.next()) {
        v.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      // The result set is closed before the statement goes back to the pool; every query method in
      // this class keeps that order in its finally block.
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return v;
  }

  Vector getViewsForOperation(String operName)
      throws AuthorizationException {
    Vector v = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtToGetAllViewsForOperationID);
      PreparedStatement preparedStmtToGetAllViewsForOperation = ps.getPreparedStatement();
      // The same name fills both halves of the OR in the query.
      preparedStmtToGetAllViewsForOperation.setString(1, operName);
      preparedStmtToGetAllViewsForOperation.setString(2, operName);
      rs = relapi.executeQuery(preparedStmtToGetAllViewsForOperation);
      while (rs.next()) {
        v.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return v;
  }

  Vector getUsersForOperation(String operName)
      throws AuthorizationException {
    Vector v = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtToGetAllUsersForOperationID);
      PreparedStatement preparedStmtToGetAllUsersForOperation = ps.getPreparedStatement();
      preparedStmtToGetAllUsersForOperation.setString(1, operName);
      preparedStmtToGetAllUsersForOperation.setString(2, operName);
      rs = relapi.executeQuery(preparedStmtToGetAllUsersForOperation);

      while (rs.next()) {
        v.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return v;
  }

  /**
   * Splits the rows by type into included and excluded lists, then removes each excluded name from
   * the included list, so an exclusion wins. Rows (1,A), (1,B), (0,B) give [A]. Rows with any
   * other type value are ignored.
   */
  Vector getOperationsForView(String viewName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    Vector includedOperations = new Vector();
    Vector excludedOperations = new Vector();
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForOperationsForView_NEW_ID);
      PreparedStatement preparedStmtForOperations = ps.getPreparedStatement();
      preparedStmtForOperations.setString(1, viewName);
      rs = relapi.executeQuery(preparedStmtForOperations);
      while (rs.next()) {
        if (rs.getInt(1) == 1) {
          includedOperations.addElement(rs.getString(2));
        } else if (rs.getInt(1) == 0) {
          excludedOperations.addElement(rs.getString(2));
        }
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    // Vector.remove(Object) drops only the first match. The query's distinct keeps each name at
    // most once per type, so one removal is enough.
    for (int i = 0; i < excludedOperations.size(); i++) {
      if (includedOperations.contains((String) excludedOperations
          .elementAt(i))) {
        includedOperations.remove((String) excludedOperations.elementAt(i));
      }
    }
    return includedOperations;
  }

  /**
   * Reads the same rows as getOperationsForView but keeps both kinds: each included name maps to
   * "1" and each excluded name to "0". Rows (1,A), (1,B), (0,B) give {A=1, B=0}.
   */
  Hashtable getOperationsForViewInHash(String viewName)
  throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    Vector includedOperations = new Vector();
    Vector excludedOperations = new Vector();
    Hashtable toReturn = new Hashtable();
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForOperationsForView_NEW_ID);
      PreparedStatement preparedStmtForOperations = ps.getPreparedStatement();
      preparedStmtForOperations.setString(1, viewName);
      rs = relapi.executeQuery(preparedStmtForOperations);
      while (rs.next()) {
        if (rs.getInt(1) == 1) {
          includedOperations.addElement(rs.getString(2));
        } else if (rs.getInt(1) == 0) {
          excludedOperations.addElement(rs.getString(2));
        }
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    
    for (int i = 0; i < includedOperations.size(); i++) {
      toReturn.put((String) includedOperations.elementAt(i),"1");
    }
    // excluded operations override included ones
    for (int i = 0; i < excludedOperations.size(); i++) {
      toReturn.put((String) excludedOperations.elementAt(i),"0");
    }
    return toReturn;
  }
  
  /**
   * Reads only the view's direct assignments, without expanding the tree. Rows arrive ordered by
   * type, so for a name listed with both types the "1" put happens last and remains.
   */
  Hashtable getOperationsAssignedForView(String viewName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    Hashtable operationsHash = new Hashtable();
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForOperationsAssignedForView);
      PreparedStatement preStmtForOperations = ps.getPreparedStatement();
      preStmtForOperations.setString(1, viewName);
      rs = relapi.executeQuery(preStmtForOperations);
      while (rs.next()) {
        if (rs.getInt(2) == 0) {
          operationsHash.put(rs.getString(1), "0");
        } else if (rs.getInt(2) == 1) {
          operationsHash.put(rs.getString(1), "1");
        }
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return operationsHash;
  }

  Vector getViewsForGroup(String groupName)
      throws AuthorizationException {
    Vector v = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForViewNamesForGroupID);
      PreparedStatement preparedStatementForViewNamesForGroup = ps.getPreparedStatement();
      preparedStatementForViewNamesForGroup.setString(1, groupName);
      rs = relapi.executeQuery(preparedStatementForViewNamesForGroup);
      while (rs.next()) {
        v.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return v;
  }

  /**
   * Follows the join described with its statement, so the view must have operation rows and its
   * users must have a password row.
   */
  Vector getUsersForView(String viewName) throws AuthorizationException {
    Vector v = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtToGetAllUsersForViewID);
      PreparedStatement preparedStmtToGetAllUsersForView = ps.getPreparedStatement();
      preparedStmtToGetAllUsersForView.setString(1, viewName);
      rs = relapi.executeQuery(preparedStmtToGetAllUsersForView);
      while (rs.next()) {
        v.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return v;
  }

  /**
   * Removes duplicates with Vector.contains, a linear scan, so the work grows with the square of
   * the row count. Names keep their first-seen order.
   */
  Vector getAllGroupNames() throws AuthorizationException {
    Vector v = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtForGetAllGroupNamesID);
      PreparedStatement preparedStmtForGetAllGroupNames = ps.getPreparedStatement();
      rs = relapi.executeQuery(preparedStmtForGetAllGroupNames);
      while (rs.next()) {
        if (!v.contains(rs.getString(1))) {
          v.addElement(rs.getString(1));
        }
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return v;
  }

  /**
   * Applies the same duplicate removal over ViewsToGroupTable, so only groups holding at least one
   * view appear.
   */
  Vector getAllGroupNamesFromViewTable()
      throws AuthorizationException {
    Vector v = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtForGetAllGroupNamesFromViewTableID);
      PreparedStatement preparedStmtForGetAllGroupNamesFromViewTable = ps.getPreparedStatement();
      rs = relapi.executeQuery(preparedStmtForGetAllGroupNamesFromViewTable);
      while (rs.next()) {
        if (!v.contains(rs.getString(1))) {
          v.addElement(rs.getString(1));
        }
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return v;
  }

  /**
   * count(*) returns a single row. The method returns true only when that count is positive and
   * false for 0.
   */
  boolean isUserNamePresent(String userName) throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtIsUserNamePresentID);
        PreparedStatement preparedStmtIsUserNamePresent = ps
            .getPreparedStatement();
        preparedStmtIsUserNamePresent.setString(1, userName);
        rs = relapi.executeQuery(preparedStmtIsUserNamePresent);
        if (rs.next()) {
          if (rs.getInt(1) > 0) {
            return true;
          }
        }
        return false;
      } catch (Exception e) {
        throw new AuthorizationException(e.getMessage(), e);
      }
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
  }

  /**
   * Converts the candidate with Coding.convertToNewBase and lets SQL compare it with the stored
   * value. The result is true only for a positive count.
   */
  boolean isUserPresent(String userName, String old_pass)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      try {
        final String encrypt_pass = Coding.convertToNewBase(old_pass);
        ps = relapi.fetchPreparedStatement(preparedStmtIsUserNamePresentWithPassID);
        PreparedStatement preparedStmtIsUserNamePresentWithPass = ps
            .getPreparedStatement();
        preparedStmtIsUserNamePresentWithPass.setString(1, userName);
        preparedStmtIsUserNamePresentWithPass.setString(2, encrypt_pass);
        rs = relapi.executeQuery(preparedStmtIsUserNamePresentWithPass);
        if (rs.next()) {
          if (rs.getInt(1) > 0) {
            return true;
          }
        }
        return false;
      } catch (Exception e) {
        throw new AuthorizationException(e.getMessage(), e);
      }
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
  }

  /**
   * Returns true only for a positive count. A zero count falls past the if and reaches the final
   * return false.
   */
  boolean isUserNamePresent(String userName, String groupName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtIsUserNamePresentInGroupID);
        PreparedStatement preparedStmtIsUserNamePresentInGroup = ps
            .getPreparedStatement();
        preparedStmtIsUserNamePresentInGroup.setString(1, userName);
        preparedStmtIsUserNamePresentInGroup.setString(2, groupName);
        rs = relapi.executeQuery(preparedStmtIsUserNamePresentInGroup);
        if (rs.next()) {
          if (rs.getInt(1) > 0) {
            return true;
          }
        } else {
          return false;
        }
      } catch (Exception e) {
        throw new AuthorizationException(e.getMessage(), e);
      }
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return false;
  }

  /**
   * Deletes the password row, then every group membership of the user, then the configuration row,
   * and finally writes XML. The configuration delete binds owner "NULL", so configuration rows
   * stored under a real owner stay in place.
   */
  void removeUser(String userName) throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtRemoveUserID);
      PreparedStatement preparedStmtRemoveUser = ps.getPreparedStatement();
      preparedStmtRemoveUser.setString(1, userName);
      relapi.executeUpdate(preparedStmtRemoveUser);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    PreparedStatementWrapper ps1 = null;
    try {
      ps1 = relapi.fetchPreparedStatement(preparedStmtRemoveUserFromGroupTableID);
      PreparedStatement preparedStmtRemoveUserFromGroupTable = ps1.getPreparedStatement();
      preparedStmtRemoveUserFromGroupTable.setString(1, userName);
      relapi.executeUpdate(preparedStmtRemoveUserFromGroupTable);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps1);
    }
    PreparedStatementWrapper ps2 = null;
    try {
      ps2 = relapi.fetchPreparedStatement(preparedStatementToDelFromUserConfTableID);
      PreparedStatement preparedStmtRemoveUserFromConfTable = ps2.getPreparedStatement();
      preparedStmtRemoveUserFromConfTable.setString(1, userName);
      preparedStmtRemoveUserFromConfTable.setString(2, "NULL");
      relapi.executeUpdate(preparedStmtRemoveUserFromConfTable);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps2);
    }
    writeToXML();
  }

  /**
   * A null user or group throws before any database work. When bulkXmlUpdate is false no write
   * happens here, and the XML stays behind the tables until some later write.
   */
  void removeUserFromGroup(String userName, String groupName, boolean bulkXmlUpdate)
      throws AuthorizationException {
    if (userName != null && groupName != null) {
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtRemoveUserFromGroupID);
        PreparedStatement preparedStmtRemoveUserFromGroup = ps.getPreparedStatement();
        preparedStmtRemoveUserFromGroup.setString(1, userName);
        preparedStmtRemoveUserFromGroup.setString(2, groupName);
        relapi.executeUpdate(preparedStmtRemoveUserFromGroup);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
      if (bulkXmlUpdate && persistDataInXML) {
        writeToXML();
      }
    } else {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Unable to remove user/group"));
    }
  }

  /**
   * The owner-less form: owner "NULL" with the XML write enabled. Any exception, including an
   * AuthorizationException, is wrapped once more.
   */
  void assignUserToGroup(String userName, String groupName)
      throws AuthorizationException {
    try {
      assignUserToGroup(userName, groupName, "NULL", true);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    }
  }

  /**
   * All three names must be non-null; owner-less callers pass "NULL" rather than null.
   */
  void assignUserToGroup(String userName, String groupName, String ownerName, boolean bulkXmlUpdate)
      throws AuthorizationException {
    if (userName != null && groupName != null && ownerName != null) {
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStatementForAddToUserGroupTableID);
        PreparedStatement preparedStatementForAddToUserGroupTable = ps.getPreparedStatement();
        preparedStatementForAddToUserGroupTable.setString(1, userName);
        preparedStatementForAddToUserGroupTable.setString(2, groupName);
        preparedStatementForAddToUserGroupTable.setString(3, ownerName);
        relapi.executeUpdate(preparedStatementForAddToUserGroupTable);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
      if (bulkXmlUpdate && persistDataInXML) {
        writeToXML();
      }
    } else {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Unable to assign user to group"));
    }
  }

  /**
   * This method writes only property rows, and getAllAuthorizedViews lists views from those rows.
   * Null or empty properties therefore create nothing and return without writing XML. One pooled
   * statement is bound and executed for each property, with clearParameters between rows.
   */
  void createAuthorizedView(AuthorizedViewObject authViewObj, boolean bulkXmlUpdate)
      throws AuthorizationException {
    if (authViewObj.getViewProperties() == null
        || authViewObj.getViewProperties().size() == 0) {
      return;
    } else {
      final Properties viewProp = authViewObj.getViewProperties();
      final int propSize = viewProp.size();
      final Enumeration propEn = viewProp.propertyNames();
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStatementForAddToViewPropTableID);
        final PreparedStatement preparedStatementForAddToViewPropTable = ps
            .getPreparedStatement();
        for (int i = 0; i < propSize; i++) {
          final String propName = (String) propEn.nextElement();
          preparedStatementForAddToViewPropTable.setString(1, authViewObj
              .getAuthorizedViewName());
          preparedStatementForAddToViewPropTable.setString(2, propName);
          preparedStatementForAddToViewPropTable.setString(3, viewProp
              .getProperty(propName));
          relapi.executeUpdate(preparedStatementForAddToViewPropTable);
          preparedStatementForAddToViewPropTable.clearParameters();
        }
      } catch (Exception e) {
        throw new AuthorizationException(e.getMessage(), e);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
      if (bulkXmlUpdate && persistDataInXML) {
        writeToXML(); // final update
      }
    }
  }

  /**
   * With no properties given, deletes every property row of the view. Otherwise it deletes only
   * the named properties, each through its own newly prepared statement. Group links and
   * named-view links are left untouched here; removeAuthorizedView(String) clears those.
   */
  void removeAuthorizedView(AuthorizedViewObject authViewObj)
      throws AuthorizationException {
    final Vector removeVect = new Vector();
    final Properties viewProp = authViewObj.getViewProperties();
    PreparedStatementWrapper ps = null;
    if (viewProp == null || viewProp.size() == 0) {
      try {
        ps = relapi.fetchPreparedStatement(preparedStatementForDeleteFromViewPropID);
        PreparedStatement preparedStatementForDeleteFromViewProp = ps.getPreparedStatement();
        final String view = authViewObj.getAuthorizedViewName();
        preparedStatementForDeleteFromViewProp.setString(1, view);
        relapi.executeUpdate(preparedStatementForDeleteFromViewProp);
      } catch (Exception e) {
        throw new AuthorizationException(e.getMessage(), e);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
    } else {
      final int propSize = viewProp.size();
      // These statements come from relapi.getPreparedStatement rather than the pool, so each one
      // is closed with closePS instead of being returned.
      PreparedStatement preparedStmtRemoveViewFromViewProp[] = new PreparedStatement[propSize];
      initPreparedStamtForRemoveView(preparedStmtRemoveViewFromViewProp);
      final Enumeration propEn = viewProp.propertyNames();
      String propName = null;
      for (int i = 0; i < propSize; i++) {
        // n restarts at 1 for each property: the view name goes into placeholder 1 and the
        // property name into placeholder 2.
        int n = 1;
        propName = (String) propEn.nextElement();
        try {
          preparedStmtRemoveViewFromViewProp[i]
              .setString(n, authViewObj.getAuthorizedViewName());
          preparedStmtRemoveViewFromViewProp[i].setString(++n, propName);
          relapi.executeUpdate(preparedStmtRemoveViewFromViewProp[i]);
        } catch (Exception e) {
          throw new AuthorizationException(e.getMessage(), e);
        } finally {
          closePS(preparedStmtRemoveViewFromViewProp[i]);
        }
      }
    }
    writeToXML();
  }

  /**
   * Fills every slot with a newly prepared copy of the remove-property SQL. A failure is reported
   * with a fixed message and the cause attached.
   */
  private void initPreparedStamtForRemoveView(
      PreparedStatement[] preparedStmtRemoveViewFromViewProp)
      throws AuthorizationException {
    final int len = preparedStmtRemoveViewFromViewProp.length;
    try {
      for (int i = 0; i < len; i++) {
        preparedStmtRemoveViewFromViewProp[i] = relapi
            .getPreparedStatement(prepareSqlStrForRemoveViewFromViewProp);
      }
    } catch (Exception e) {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString(
              "Exception while getting prepared statment"), e);
    }
  }

  void assignViewToGroup(String groupName, String viewName)
      throws AuthorizationException {
  	try {
      // The owner-less form: owner "NULL" with the XML write enabled; any exception is wrapped
      // once more.
      assignViewToGroup(groupName, viewName, "NULL", true);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    }
  }

  void assignViewToGroup(String groupName, String viewName, String ownerName, boolean bulkXmlUpdate)
      throws AuthorizationException {
    // All three names must be non-null; the group goes into the second placeholder and the view
    // into the first, matching the table's column order.
    if (groupName != null && viewName != null && ownerName != null) {
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStatementForAddToViewGroupTableID);
        PreparedStatement preparedStatementForAddToViewGroupTable = ps.getPreparedStatement();
        preparedStatementForAddToViewGroupTable.setString(1, viewName);
        preparedStatementForAddToViewGroupTable.setString(2, groupName);
        preparedStatementForAddToViewGroupTable.setString(3, ownerName);
        relapi.executeUpdate(preparedStatementForAddToViewGroupTable);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
      if (bulkXmlUpdate && persistDataInXML) {
        writeToXML();
      }
    } else {
      // This message is passed as-is, without an AdventNetResourceBundle lookup.
      throw new AuthorizationException(
          "Unable to assign view to group");
    }
  }

  /**
   * Always writes XML after the delete, since there is no bulk flag to skip it. A null group or
   * view throws before any query runs.
   */
  void removeViewFromGroup(String groupName, String viewName)
      throws AuthorizationException {
    if (groupName != null && viewName != null) {
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtRemoveViewFromGroupID);
        PreparedStatement preparedStmtRemoveViewFromGroup = ps.getPreparedStatement();
        preparedStmtRemoveViewFromGroup.setString(1, viewName);
        preparedStmtRemoveViewFromGroup.setString(2, groupName);
        relapi.executeUpdate(preparedStmtRemoveViewFromGroup);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
      writeToXML();
    } else {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Unable to remove view/group"));
    }
  }

  /**
   * Adds an operation under a parent and rejects names already in the tree. Example: with rows
   * (root,A) and (A,B), adding C under B reads B's ancestor row (giving A) and inserts (B,C) and
   * (A,C). If B's LEAFNODE was 0, it is set to 1 on every row with B as child. A null parent
   * places the operation under the root name with no ancestor rows.
   */
  void addOperation(String operName, String parent)
      throws AuthorizationException {

    if (operName == null) {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Operation Name is null"));
    }
    PreparedStatementWrapper ps_0 = null;
    ResultSet rs_0 = null;
    try {
      ps_0 = relapi
          .fetchPreparedStatement(preparedStmtForGetChildAndLeafFromOperTree_1ID);
      PreparedStatement preparedStmtForGetChildAndLeafFromOperTree_0 = ps_0
          .getPreparedStatement();
      preparedStmtForGetChildAndLeafFromOperTree_0.setString(1, operName);
      preparedStmtForGetChildAndLeafFromOperTree_0.setString(2, operName);
      rs_0 = relapi.executeQuery(preparedStmtForGetChildAndLeafFromOperTree_0);
      // Any row means the name already appears as a parent or a child. The exception thrown here
      // is caught below and rewrapped with the same message.
      if (rs_0.next()) {
        throw new AuthorizationException(AdventNetResourceBundle
            .getInstance().getString("OperationName ")
            + operName
            + AdventNetResourceBundle.getInstance().getString(
                " is already present"));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs_0);
      relapi.returnPreparedStatement(ps_0);
    }
    // -1 means "parent not found" and stays -1 only when the parent has no row as a child.
    int parentLeafInTree = -1;
    int toChangeLeaf = -1;
    Vector v = new Vector();
    if (parent == null) {
      parent = OPERTREE_ROOTNAME;
    } else {
      PreparedStatementWrapper ps = null;
      ResultSet rs = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtForGetChildAndLeafFromOperTreeID);
        PreparedStatement preparedStmtForGetChildAndLeafFromOperTree = ps
            .getPreparedStatement();
        preparedStmtForGetChildAndLeafFromOperTree.setString(1, parent);
        rs = relapi.executeQuery(preparedStmtForGetChildAndLeafFromOperTree);
        while (rs.next()) {
          String name = rs.getString(1);
          // The query already filters on the child column; this equals check then keeps only rows
          // whose stored name matches exactly.
          if ((rs.getString(2)).equals(parent)) {
            v.addElement(name);
            // Each matching row overwrites this value, so the flag of the last row read decides.
            parentLeafInTree = rs.getInt(3);
          }
        }
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        close(rs);
        relapi.returnPreparedStatement(ps);
      }

      // A parent must already exist as a child somewhere in the tree. The root name never does, so
      // passing it explicitly fails here; only null maps to the root.
      if (parentLeafInTree == -1) {
        throw new AuthorizationException(AdventNetResourceBundle
            .getInstance().getString("No parent defined in operations tree"));
      } else if (parentLeafInTree == 0) {
        toChangeLeaf = 1;
      }
    }// else block
    PreparedStatementWrapper ps1 = null;
    try {
      ps1 = relapi.fetchPreparedStatement(preparedStatementForAddToOperTreeTableID);
      PreparedStatement preparedStatementForAddToOperTreeTable = ps1.getPreparedStatement();
      preparedStatementForAddToOperTreeTable.setString(1, parent);
      preparedStatementForAddToOperTreeTable.setString(2, operName);
      preparedStatementForAddToOperTreeTable.setInt(3, 0);
      relapi.executeUpdate(preparedStatementForAddToOperTreeTable);
    } catch (Exception sq) {
      throw new AuthorizationException(sq.getMessage(), sq);
    } finally {
      relapi.returnPreparedStatement(ps1);
    }
    // Only a parent whose flag was 0 is updated, to 1; a parent already at 1 is left alone.
    if (toChangeLeaf != -1) {
      PreparedStatementWrapper ps2 = null;
      try {
        ps2 = relapi.fetchPreparedStatement(preparedStmtForUpdateLeafFromOperTreeID);
        PreparedStatement preparedStmtForUpdateLeafFromOperTree = ps2
            .getPreparedStatement();
        preparedStmtForUpdateLeafFromOperTree.setInt(1, toChangeLeaf);
        preparedStmtForUpdateLeafFromOperTree.setString(2, parent);
        relapi.executeUpdate(preparedStmtForUpdateLeafFromOperTree);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps2);
      }
    }
    if (v.size() != 0) {
      for (int k = 0; k < v.size(); k++) {
        // The root name is skipped, so operations below the first level get no row with the root
        // as parent.
        if (!((v.elementAt(k)).equals(OPERTREE_ROOTNAME))) {
          PreparedStatementWrapper ps3 = relapi
              .fetchPreparedStatement(preparedStatementForAddToOperTreeTableID);
          PreparedStatement preparedStatementForAddToOperTreeTable1 = ps3
              .getPreparedStatement();
          try {
            preparedStatementForAddToOperTreeTable1.setString(1,
                (String) v.elementAt(k));
            preparedStatementForAddToOperTreeTable1.setString(2, operName);
            preparedStatementForAddToOperTreeTable1.setInt(3, 0);
            relapi.executeUpdate(preparedStatementForAddToOperTreeTable1);
          } catch (Exception sq) {
            throw new AuthorizationException(sq.getMessage(), sq);
          } finally {
            relapi.returnPreparedStatement(ps3);
          }
        }
      }
    }
    writeToXML();
  }

  /**
   * Removes the operation's rows to every ancestor and every row of each descendant. If the
   * operation had no descendants, it then sets LEAFNODE to 0 for ancestors left with no child
   * rows. Example: with (root,A), (A,B), (B,C), (A,C), removing C deletes (B,C) and (A,C). B now
   * has no children, so its row gets LEAFNODE 0, while A still has (A,B) and is left alone.
   */
  void removeOperation(String operName, boolean bulkXmlUpdate)
      throws AuthorizationException {
    if (operName == null) {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Operation Name is null"));
    }
    Vector parentVector = new Vector();
    Vector childVector = new Vector();
    int updationReq = 0;
    PreparedStatementWrapper ps1 = null;
    ResultSet result = null;
    try {
      ps1 = relapi.fetchPreparedStatement(preparedStmtForCheckLeafID);
      PreparedStatement preparedStmtForCheckLeaf = ps1.getPreparedStatement();
      preparedStmtForCheckLeaf.setString(1, operName);
      preparedStmtForCheckLeaf.setString(2, operName);
      result = relapi.executeQuery(preparedStmtForCheckLeaf);
      // The inner next() moves to a second group row. Reaching it means at least two
      // CHILDOPERATION groups, so the operation has a descendant; updationReq becomes 1 and the
      // later leaf reset is skipped. With a single group, the inner call ends the loop.
      while (result.next()) {
        if(result.next())
        {
          updationReq = 1;
        }
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(result);
      relapi.returnPreparedStatement(ps1);
    }
    ResultSet rs = null;
    PreparedStatementWrapper ps2 = null;
    try {
      ps2 = relapi.fetchPreparedStatement(preparedStmtForGetChildAndLeafFromOperTree_1ID);
      PreparedStatement preparedStmtForGetChildAndLeafFromOperTree_1 = ps2
          .getPreparedStatement();
      preparedStmtForGetChildAndLeafFromOperTree_1.setString(1, operName);
      preparedStmtForGetChildAndLeafFromOperTree_1.setString(2, operName);
      rs = relapi.executeQuery(preparedStmtForGetChildAndLeafFromOperTree_1);
      while (rs.next()) {
        String name = rs.getString(1);
        // Rows where the operation is the parent give its descendants. Rows where it is the child
        // give its ancestors, which include the root name for a top-level operation.
        if (name.equals(operName)) {
          childVector.addElement((rs.getString(2)));

        } else if (((rs.getString(2)).equals(operName))) {
          parentVector.addElement(name);
        }
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps2);
    }
    try {
      if (!(parentVector == null) && parentVector.size() != 0) {
        for (int k = 0; k < parentVector.size(); k++) {
          PreparedStatementWrapper ps3 = null;
          try {
            ps3 = relapi
                .fetchPreparedStatement(preparedStatementForDeleteParentChildFromOperTreeTableID);

            PreparedStatement preparedStatementForDeleteParentChildFromOperTreeTable = ps3
                .getPreparedStatement();
            preparedStatementForDeleteParentChildFromOperTreeTable
                .setString(1, (String) parentVector.elementAt(k));
            preparedStatementForDeleteParentChildFromOperTreeTable.setString(2,
                operName);
            relapi
                .executeUpdate(preparedStatementForDeleteParentChildFromOperTreeTable);
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            relapi.returnPreparedStatement(ps3);
          }
        }
      }
      if (!(childVector == null) && childVector.size() != 0) {
        for (int k = 0; k < childVector.size(); k++) {
          PreparedStatementWrapper ps4 = null;
          try {
            ps4 = relapi
                .fetchPreparedStatement(preparedStatementForDeleteFromOperTreeTableID);
            PreparedStatement preparedStatementForDeleteFromOperTreeTable = ps4
                .getPreparedStatement();
            // Both placeholders take the descendant, so every row it appears in is deleted,
            // including its rows to ancestors above the removed operation.
            preparedStatementForDeleteFromOperTreeTable.setString(1,
                (String) childVector.elementAt(k));
            preparedStatementForDeleteFromOperTreeTable.setString(2,
                (String) childVector.elementAt(k));
            relapi.executeUpdate(preparedStatementForDeleteFromOperTreeTable);
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            relapi.returnPreparedStatement(ps4);
          }
        }
      }
      Vector v = new Vector();
      // Ancestors are re-checked only when the removed operation had no descendants.
      if (updationReq == 0) {

        for (int k = 0; k < parentVector.size(); k++) {
          v.removeAllElements();
          PreparedStatementWrapper ps5 = null;
          ResultSet l = null;
          try {
            ps5 = relapi.fetchPreparedStatement(preparedStmtForCheckForUpdateID);
            PreparedStatement preparedStmtForCheckForUpdate = ps5.getPreparedStatement();
            preparedStmtForCheckForUpdate.setString(1, (String) parentVector
                .elementAt(k));
            // count(*) without group by yields one row, so v holds a single count for each
            // ancestor.
            l = relapi.executeQuery(preparedStmtForCheckForUpdate);
            while (l.next()) {
              v.addElement(new Integer(l.getInt(1)));
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(l);
            relapi.returnPreparedStatement(ps5);
          }

          // on the first zero count the parent is marked once, then stop
          for (int s = 0; s < v.size(); s++) {
            if (!((((Integer) v.elementAt(s)).intValue()) == 0)) {
              continue;
            }
            PreparedStatementWrapper ps6 = null;
            try {
              ps6 = relapi.fetchPreparedStatement(preparedStmtForUpdateLeafFromOperTreeID);
              PreparedStatement preparedStmtForUpdateLeafFromOperTree = ps6
                  .getPreparedStatement();
              preparedStmtForUpdateLeafFromOperTree.setInt(1, 0);
              preparedStmtForUpdateLeafFromOperTree.setString(2, (String) parentVector
                  .elementAt(k));
              relapi.executeUpdate(preparedStmtForUpdateLeafFromOperTree);
            } catch (Exception e) {
              throw new AuthorizationException(e.getMessage(), e);
            } finally {
              relapi.returnPreparedStatement(ps6);
            }
            break;
          }
        }
      }
    } catch (AuthorizationException ae) {
      throw ae;
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    }
    if (bulkXmlUpdate && persistDataInXML) {
      writeToXML();
    }
  }

  /**
   * Confirms that parent is among the operation's ancestors, then calls the bulk removal with
   * true, which removes the operation from the whole tree and not only from that parent;
   * writeToXML then runs after it.
   */
  void removeOperation(String operName, String parent)
      throws AuthorizationException {
    if (operName == null) {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Operation Name is null"));
    }
    Vector v = new Vector();
    ResultSet r = null;
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtForGetParentsID);
      PreparedStatement preparedStmtForGetParents = ps.getPreparedStatement();
      preparedStmtForGetParents.setString(1, operName);
      r = relapi.executeQuery(preparedStmtForGetParents);
      while (r.next()) {
        v.addElement(r.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(r);
      relapi.returnPreparedStatement(ps);
    }
    if (v.contains(parent)) {
      removeOperation(operName, true);
      writeToXML();
    } else {
      // A parent absent from the list, null included, throws with both names in the message.
      throw new AuthorizationException(operName
          + AdventNetResourceBundle.getInstance().getString(
              " is not a child for ")
          + parent);
    }
  }

  /**
   * ifExclude selects OPERATIONSTYPE 0 instead of 1. Each call inserts a new row for the view and
   * operation pair.
   */
  void assignOperationToView(String operName, String viewName,
      boolean ifExclude, boolean bulkXmlUpdate)
      throws AuthorizationException {
    if (operName == null || viewName == null) {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString(
              "Cannot assign operation to view.")
          + AdventNetResourceBundle.getInstance().getString(
              " operationName/viewname is null"));
    } else {
      PreparedStatementWrapper ps = null;
      int operType = OPERTYPE_INCLUDE;
      if (ifExclude) {
        operType = OPERTYPE_EXCLUDE;
      }
      try {
        ps = relapi.fetchPreparedStatement(preparedStatementForAddToViewOperTableID);
        PreparedStatement preparedStatementForAddToViewOperTable = ps.getPreparedStatement();
        preparedStatementForAddToViewOperTable.setString(1, viewName);
        preparedStatementForAddToViewOperTable.setString(2, operName);
        preparedStatementForAddToViewOperTable.setInt(3, operType);
        relapi.executeUpdate(preparedStatementForAddToViewOperTable);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
      if (bulkXmlUpdate && persistDataInXML) {
        writeToXML();
      }
    }
  }

  public void removeOperationFromView(String operName, String viewName,
      boolean bulkXmlUpdate) throws AuthorizationException {

    // viewName is tested first, so when both names are null this branch runs with a null operation
    // bound.
    if (viewName == null) {
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtRmveOperationNameFromViewID);
        PreparedStatement preparedStmtRmveOperationNameFromView = ps.getPreparedStatement();
        preparedStmtRmveOperationNameFromView.setString(1, operName);
        relapi.executeUpdate(preparedStmtRmveOperationNameFromView);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
    } else if (operName == null) {
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtRmveOperationFromViewID);
        PreparedStatement preparedStmtRmveOperationFromView = ps.getPreparedStatement();
        preparedStmtRmveOperationFromView.setString(1, viewName);
        relapi.executeUpdate(preparedStmtRmveOperationFromView);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
    } else {
      PreparedStatementWrapper ps = null;
      try {
        ps = relapi.fetchPreparedStatement(preparedStmtRemoveOperationFromViewID);
        PreparedStatement preparedStmtRemoveOperationFromView = ps.getPreparedStatement();
        preparedStmtRemoveOperationFromView.setString(1, viewName);
        preparedStmtRemoveOperationFromView.setString(2, operName);
        relapi.executeUpdate(preparedStmtRemoveOperationFromView);
      } catch (Exception sq) {
        throw new AuthorizationException(sq.getMessage(), sq);
      } finally {
        relapi.returnPreparedStatement(ps);
      }
    }
    if (bulkXmlUpdate && persistDataInXML) {
      writeToXML();
    }
  }

  /**
   * Inserts without checking for an existing link and writes XML on every call. The Vector
   * overload calls this once for each missing link.
   */
  public void addNamedAuthView(String namedViewName, String authViewName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi
          .fetchPreparedStatement(preparedStatementForAddToNamedViewToAuthViewTableID);
      PreparedStatement preparedStatementForAddToNamedViewToAuthViewTable = ps.getPreparedStatement();
      preparedStatementForAddToNamedViewToAuthViewTable.setString(1,
          namedViewName);
      preparedStatementForAddToNamedViewToAuthViewTable.setString(2,
          authViewName);
      relapi
          .executeUpdate(preparedStatementForAddToNamedViewToAuthViewTable);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Checks each name with a count query and adds it only when the count is zero, so a name
   * repeated in the list is added once: for [V, V] the second check sees the row the first one
   * added. XML is written only through those single adds, so a list whose links all exist writes
   * nothing.
   */
  public void addNamedAuthView(String namedViewName, Vector authViewNameList)
      throws AuthorizationException {

    for (int i = 0; i < authViewNameList.size(); i++) {
      PreparedStatementWrapper ps = null;
      ResultSet rs = null;
      try {
        ps = relapi
            .fetchPreparedStatement(preparedStatementForCheckForAddToNamedViewToAuthViewTableID);
        PreparedStatement preparedStatementForCheckForAddToNamedViewToAuthViewTable = ps
            .getPreparedStatement();
        String name = (String) authViewNameList.elementAt(i);
        preparedStatementForCheckForAddToNamedViewToAuthViewTable.setString(1,
            namedViewName);
        preparedStatementForCheckForAddToNamedViewToAuthViewTable.setString(2,
            name);
        rs = relapi.executeQuery(preparedStatementForCheckForAddToNamedViewToAuthViewTable);
        // The check statement stays borrowed while the nested add fetches and returns the insert
        // statement, so two pooled statements are in use at once.
        if (rs.next()) {
          if (rs.getInt(1) <= 0) {
            addNamedAuthView(namedViewName, name);
          }
        }
      } catch (Exception e) {
        throw new AuthorizationException(e.getMessage(), e);
      } finally {
        close(rs);
        relapi.returnPreparedStatement(ps);
      }
    }
  }

  /**
   * Builds one OperationObject per tree row, so an operation with several ancestor rows appears
   * once per ancestor, each time with a different parent name. The leaf flag comes from a count of
   * rows having the child as parent: a count above zero gives false.
   */
  public Vector getAllOperations() throws AuthorizationException {
    Vector toReturn = new Vector();
    Vector parentOperations = new Vector();
    Vector childOperations = new Vector();

    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtForAllOperationsID);
      PreparedStatement preparedStatementForGetAllOperations = ps
          .getPreparedStatement();
      rs = relapi.executeQuery(preparedStatementForGetAllOperations);
      while (rs.next()) {
        parentOperations.addElement(rs.getString(1));
        childOperations.addElement(rs.getString(2));
      }
    } catch (Exception e) {

      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    PreparedStatementWrapper ps1 = null;
    ResultSet rs1 = null;
    for (int i = 0; i < childOperations.size(); i++) {
      OperationObject operObject = new OperationObject();
      operObject.setParentName((String) parentOperations.elementAt(i));
      String child = (String) childOperations.elementAt(i);
      operObject.setOperationName(child);
      try {
        // The statement is fetched and returned once per row, so n tree rows cost n extra count
        // queries.
        ps1 = relapi.fetchPreparedStatement(preparedStmtForCheckForUpdateID);
        PreparedStatement preparedStatementForIsLeaf = ps1.getPreparedStatement();
        preparedStatementForIsLeaf.setString(1, child);
        rs1 = relapi.executeQuery(preparedStatementForIsLeaf);
        while (rs1.next()) {
          if (rs1.getInt(1) > 0) {
            operObject.setIsLeaf(false);
          } else {
            operObject.setIsLeaf(true);
          }
        }
      } catch (Exception ex) {
        throw new AuthorizationException(ex.getMessage(), ex);
      } finally {
        close(rs1);
        relapi.returnPreparedStatement(ps1);
      }
      toReturn.addElement(operObject);
    }
    return toReturn;
  }

  /**
   * Deletes the membership only when owner, user and group all match, then writes XML.
   */
  void removeOwnerFromGroup(String ownerName, String userName, String groupName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForGroupWithGroupID);
      PreparedStatement preparedStatementForDeleteOwnerWithGroup = ps.getPreparedStatement();
      preparedStatementForDeleteOwnerWithGroup.setString(1, ownerName);
      preparedStatementForDeleteOwnerWithGroup.setString(2, userName);
      preparedStatementForDeleteOwnerWithGroup.setString(3, groupName);
      relapi.executeUpdate(preparedStatementForDeleteOwnerWithGroup);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Deletes every membership created by this owner, across all users and groups.
   */
  void removeOwnerFromGroup(String ownerName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi
          .fetchPreparedStatement(preparedStatementForDeleteOwnerForGroupID);
      PreparedStatement preparedStatementForDeleteOwner = ps.getPreparedStatement();
      preparedStatementForDeleteOwner.setString(1, ownerName);
      relapi.executeUpdate(preparedStatementForDeleteOwner);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Deletes the group link only when owner, view and group all match, then writes XML.
   */
  void removeOwnerFromView(String ownerName, String viewName, String groupName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi
          .fetchPreparedStatement(preparedStatementForDeleteOwnerForViewWithGroupID);
      PreparedStatement preparedStatementForDeleteOwnerWithGroupforView = ps
          .getPreparedStatement();
      preparedStatementForDeleteOwnerWithGroupforView.setString(1, ownerName);
      preparedStatementForDeleteOwnerWithGroupforView.setString(2, viewName);
      preparedStatementForDeleteOwnerWithGroupforView.setString(3, groupName);
      relapi.executeUpdate(preparedStatementForDeleteOwnerWithGroupforView);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Deletes every view-to-group link created by this owner.
   */
  void removeOwnerFromView(String ownerName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForViewID);
      PreparedStatement preparedStatementForDeleteOwnerforView = ps.getPreparedStatement();
      preparedStatementForDeleteOwnerforView.setString(1, ownerName);
      relapi.executeUpdate(preparedStatementForDeleteOwnerforView);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Deletes the password row only when both owner and user match. The user's group memberships and
   * configuration row stay in place.
   */
  void removeOwnerFromUser(String ownerName, String userName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerForUserID);
      PreparedStatement preparedStatementForDeleteOwnerforUser = ps
          .getPreparedStatement();
      preparedStatementForDeleteOwnerforUser.setString(1, ownerName);
      preparedStatementForDeleteOwnerforUser.setString(2, userName);
      relapi.executeUpdate(preparedStatementForDeleteOwnerforUser);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Deletes the password rows of every user this owner created. Group memberships and
   * configuration rows are left as they are.
   */
  void removeOwnerFromUser(String ownerName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForDeleteOwnerID);
      PreparedStatement preparedStatementForDeleteOwner = ps.getPreparedStatement();
      preparedStatementForDeleteOwner.setString(1, ownerName);
      relapi.executeUpdate(preparedStatementForDeleteOwner);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Returns one entry per group link, without distinct.
   */
  Vector getAllGroupsForView(String viewName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    Vector toReturn = new Vector();
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtForGettingGroupsForViewID);
      PreparedStatement preparedStatementForgettingGroupsForView = ps.getPreparedStatement();
      preparedStatementForgettingGroupsForView.setString(1, viewName);
      rs = relapi.executeQuery(preparedStatementForgettingGroupsForView);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * Reads the configuration row for the user and owner into a Hashtable with keys status,
   * passwordexpirytime, userexpirytime, passwdage and userage. Expiry times become remaining days
   * through toDays; ages are returned as stored. No matching row gives an empty table, and with
   * several rows the last row's values remain.
   */
  Hashtable getAllAttributes(String userName, String ownerName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    Hashtable attributes = new Hashtable();
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementToGetUserAttributesID);
      PreparedStatement preparedStatementForGetUserStatus = ps.getPreparedStatement();
      preparedStatementForGetUserStatus.setString(1, userName);
      preparedStatementForGetUserStatus.setString(2, ownerName);
      rs = relapi.executeQuery(preparedStatementForGetUserStatus);
      while (rs.next()) {
        long age = 0;
        long expiretime =0;
        // When databaseName is "TIMESTEN", the expiry columns are read as strings and parsed, and
        // a null column leaves 0, which toDays maps to 0. Other databases use getLong, which
        // yields 0 for SQL NULL.
        if(databaseName.equals("TIMESTEN"))
        {
          String test1 = rs.getString(2);
          String test2 = rs.getString(3);
          if(test1!=null)
          {
            age = Long.parseLong(test1);
          }
          if(test2 != null)
          {
            expiretime = Long.parseLong(test2);
          }
        }
        else
        {
          age = rs.getLong(2);
          expiretime = rs.getLong(3);
        }
        int passwordage = rs.getInt(4);
        int userage = rs.getInt(5);
        Integer pass = toDays(age);
        Integer time = toDays(expiretime);
        Integer passage = new Integer(passwordage);
        Integer usersage = new Integer(userage);
        // A null STATUS would make Hashtable.put throw NullPointerException, which the catch below
        // rewraps.
        attributes.put("status", rs.getString(1));
        attributes.put("passwordexpirytime", pass);
        attributes.put("userexpirytime", time);
        attributes.put("passwdage", passage);
        attributes.put("userage", usersage);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return attributes;
  }

  /**
   * Converts an absolute expiry time into the number of days left from now;
   * past times give a negative count, 0 means no expiry.
   */
  Integer toDays(long age) {
    // 0 is the stored "no expiry" value and maps straight to 0 days.
    if (age == 0) {
      return new Integer(0);
    }
    int passAge;
    // A future time rounds up: 2.5 days left divides to 2 and becomes 3, and less than a day left
    // becomes 1. A past time keeps its truncated negative count: 2.5 days ago gives -2. So 0 only
    // ever means "no expiry".
    if (age > System.currentTimeMillis()) {
      age -= System.currentTimeMillis();
      passAge = (int) (age / DAY_IN_MILLI_SECONDS);
      if (passAge == 0) {
        passAge = 1;
      } else {
        passAge++;
      }
    } else {
      age -= System.currentTimeMillis();
      passAge = (int) (age / DAY_IN_MILLI_SECONDS);
      // Integer division truncates toward zero, so anything under a day in the past gives 0 here;
      // it becomes -1, so that 5 hours ago reports -1.
      if (passAge == 0) {
        passAge = -1;
      }
    }
    Integer Age = new Integer(passAge);
    return Age;
  }

  /**
   * Updates STATUS for the exact pair of user and owner. If no row matches, nothing changes and no
   * error is raised.
   */
  void setUserStatus(String userName, String status, String ownerName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForUpdateUserStatusID);
      PreparedStatement preparedStatementForUpdateUserStatus = ps
          .getPreparedStatement();
      preparedStatementForUpdateUserStatus.setString(1, status);
      preparedStatementForUpdateUserStatus.setString(2, userName);
      preparedStatementForUpdateUserStatus.setString(3, ownerName);
      relapi.executeUpdate(preparedStatementForUpdateUserStatus);
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Stores an absolute expiry time together with the day count. 30 days stores now plus
   * 2,592,000,000 ms and 30. 0 or a negative count stores expiry 0, which getAllAttributes reports
   * as 0 days, while the day count itself is stored as given.
   */
  void setPasswdAge(String userName, String ownerName,
      int passwdAgeInDays) throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      long passwdAgeLong = 0;
      if (passwdAgeInDays > 0) {
        passwdAgeLong = System.currentTimeMillis() + passwdAgeInDays
            * DAY_IN_MILLI_SECONDS;
      }
      ps = relapi.fetchPreparedStatement(preparedStatementForUpdatePasswdAgeToUserConfTableID);
      PreparedStatement preparedStatementForAddPasswdAge = ps.getPreparedStatement();
      preparedStatementForAddPasswdAge.setLong(1, passwdAgeLong);
      preparedStatementForAddPasswdAge.setInt(2, passwdAgeInDays);
      preparedStatementForAddPasswdAge.setString(3, userName);
      preparedStatementForAddPasswdAge.setString(4, ownerName);
      relapi.executeUpdate(preparedStatementForAddPasswdAge);
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Returns null when no row matches; with several rows the last one read wins.
   */
  String getUserStatus(String userName, String ownerName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    String uStatus = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementToGetUserStatusID);
      PreparedStatement preparedStatementForGetUserStatus = ps.getPreparedStatement();
      preparedStatementForGetUserStatus.setString(1, userName);
      preparedStatementForGetUserStatus.setString(2, ownerName);
      rs = relapi.executeQuery(preparedStatementForGetUserStatus);
      while (rs.next()) {
        uStatus = rs.getString(1);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return uStatus;
  }

  /**
   * Maps each user name to the raw expiry in millis, not in days. A user listed under several
   * owners keeps the value of the last row read.
   */
  Hashtable getUserExpirationTable()
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    Hashtable toReturn = new Hashtable();
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtForGetUserAndExpirationID);
      PreparedStatement checkForExpired = ps.getPreparedStatement();
      rs = relapi.executeQuery(checkForExpired);
      while (rs.next()) {
        String userName = rs.getString(1);
        long age = 0;
        // Uses the same string handling as getAllAttributes when databaseName is "TIMESTEN": a
        // null value leaves 0.
        if(databaseName.equals("TIMESTEN"))
        {
          String test = rs.getString(2);
          if(test!=null)
          {
            age=Long.parseLong(test);
          }
        }
        else
        {
          age = rs.getLong(2);
        }
        Long l = new Long(age);
        toReturn.put(userName, l);
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * The owner-less form; the int is a day count passed on to the overload below with owner "NULL".
   */
  void setUserExpirationTime(String userName, int l)
      throws AuthorizationException {
    setUserExpirationTime(userName, l, "NULL");
  }

  /**
   * A count of 0 or less stores expiry 0 but keeps the day count as given, and a zero count keeps
   * the user out of getUserExpirationTable, whose query skips USERAGE 0. 7 days stores now plus
   * 604,800,000 ms.
   */
  void setUserExpirationTime(String userName, int noOfDays,
      String ownerName) throws AuthorizationException {

    PreparedStatementWrapper ps = null;
    try {
      long l = 0;
      if (noOfDays > 0) {
        l = System.currentTimeMillis() + noOfDays * DAY_IN_MILLI_SECONDS;
      }
      ps = relapi.fetchPreparedStatement(preparedStatementForSetExpirationID);
      PreparedStatement setExpirationTime = ps.getPreparedStatement();
      setExpirationTime.setLong(1, l);
      setExpirationTime.setInt(2, noOfDays);
      setExpirationTime.setString(3, userName);
      setExpirationTime.setString(4, ownerName);
      relapi.executeUpdate(setExpirationTime);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Returns the raw expiry in millis. It returns 0 when no row matches, or, when databaseName is
   * "TIMESTEN", when the value is null. The finally block still closes and returns the statement
   * after each return.
   */
  long getUserExpirationTime(String userName, String ownerName)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForGetExpirationID);
      PreparedStatement getExpirationTime = ps.getPreparedStatement();
      getExpirationTime.setString(1, userName);
      getExpirationTime.setString(2, ownerName);
      rs = relapi.executeQuery(getExpirationTime);
      if(rs.next() == false)
      {
        return 0;
      }
      else
      {
        if(databaseName.equals("TIMESTEN"))
        {
          String test = rs.getString(1);
          if(test!= null)
          {
            return Long.parseLong(test);
          }
          return 0;
        }
        else
        {
          return rs.getLong(1);
        }
        
      }
      
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
  }

  /**
   * Deletes the view's group links, then its named-view links, then its property rows, and writes
   * XML once at the end. Operation assignments in ViewToOperationsTable are not touched.
   */
  public void removeAuthorizedView(String authView)
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtforDeletefromViewsToGroupID);
      PreparedStatement stmtFordeleteViewfromViewGroup = ps.getPreparedStatement();
      stmtFordeleteViewfromViewGroup.setString(1, authView);
      relapi.executeUpdate(stmtFordeleteViewfromViewGroup);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    PreparedStatementWrapper ps1 = null;
    try {
      ps1 = relapi.fetchPreparedStatement(preparedStmtforNamedViewToAuthViewID);
      PreparedStatement stmtFordeleteViewfromNamedView = ps1.getPreparedStatement();
      stmtFordeleteViewfromNamedView.setString(1, authView);
      relapi.executeUpdate(stmtFordeleteViewfromNamedView);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps1);
    }
    PreparedStatementWrapper ps2 = null;
    try {
      ps2 = relapi.fetchPreparedStatement(preparedStatementForDeleteFromViewPropID);
      PreparedStatement stmtFordeleteViewfromViewProp = ps2.getPreparedStatement();
      stmtFordeleteViewfromViewProp.setString(1, authView);
      relapi.executeUpdate(stmtFordeleteViewfromViewProp);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps2);
    }
    writeToXML();
  }

  /**
   * Returns users reachable through groups that hold a view with property rows. Unlike
   * getUsersForView, the view does not need any operation rows.
   */
  public Vector getAllUsersForAuthorizedView(String viewName)
      throws AuthorizationException {
    final Vector toReturn = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtforGetAllUsersForAuthViewID);
      PreparedStatement stmtForGettingUsers = ps.getPreparedStatement();
      stmtForGettingUsers.setString(1, viewName);
      rs = relapi.executeQuery(stmtForGettingUsers);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * cvscope is the named view bound into the join described with its statement.
   */
  public Vector getAllUsersForCustomView(String cvscope)
      throws AuthorizationException {
    final Vector toReturn = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtforGetAllUsersID);
      PreparedStatement stmtForGettingUsers = ps.getPreparedStatement();
      stmtForGettingUsers.setString(1, cvscope);
      rs = relapi.executeQuery(stmtForGettingUsers);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * Returns named views linked to any view with properties that the group holds. The join starts
   * from UserGroupTable, so a group without members gives nothing.
   */
  public Vector getCVScopeForGroup(String groupName)
      throws AuthorizationException {
    Vector toReturn = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForNamedViewsForGroupID);
      PreparedStatement stmtForGettingCViewsForGroup = ps.getPreparedStatement();
      stmtForGettingCViewsForGroup.setString(1, groupName);
      rs = relapi.executeQuery(stmtForGettingCViewsForGroup);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * Returns each named view once, in the order the database returns them.
   */
  public Vector getAllCustomViewScope() throws AuthorizationException {
    Vector toReturn = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtforGetAllNamedViewsID);
      PreparedStatement stmtForGettingCViewsForUser = ps.getPreparedStatement();
      rs = relapi.executeQuery(stmtForGettingCViewsForUser);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;

  }

  /**
   * The user needs a password row and at least one membership. The result is every named view
   * reached through any of the user's groups.
   */
  public Vector getCVScopeForUser(String userName)
      throws AuthorizationException {
    Vector toReturn = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForNamedViewsForUserID);
      PreparedStatement stmtForGettingCViewsForUser = ps.getPreparedStatement();
      stmtForGettingCViewsForUser.setString(1, userName);
      rs = relapi.executeQuery(stmtForGettingCViewsForUser);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;

  }

  /**
   * Returns the views that the user reaches through groups and that are also linked to the named
   * view cvsname.
   */
  public Vector getCommonViews(String userName, String cvsname)
      throws AuthorizationException {
    Vector toReturn = new Vector();
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForGetViewsForUserID);
      PreparedStatement stmtForGettingViewsForUser = ps.getPreparedStatement();
      stmtForGettingViewsForUser.setString(1, userName);
      stmtForGettingViewsForUser.setString(2, cvsname);
      rs = relapi.executeQuery(stmtForGettingViewsForUser);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * Runs through executeTheStatement rather than executeUpdate. It removes every link of the named
   * view and leaves the authorized views and their properties in place.
   */
  public void removeCVScope(String cvscope) throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForRemoveNamedViewAllID);
      PreparedStatement removeCustomView = ps.getPreparedStatement();
      removeCustomView.setString(1, cvscope);
      relapi.executeTheStatement(removeCustomView);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Removes only the one link between namedView and view.
   */
  public void removeViewFromCVScope(String namedView, String view) throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForRemoveNamedViewID);
      PreparedStatement removeCustomView = ps.getPreparedStatement();
      removeCustomView.setString(1, namedView);
      removeCustomView.setString(2, view);
      relapi.executeTheStatement(removeCustomView);
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      relapi.returnPreparedStatement(ps);
    }
    writeToXML();
  }

  /**
   * Returns the authorized views linked to a named view, in table order and without distinct.
   */
  public Vector getViewsForCVScope(String cvscope)
      throws AuthorizationException {
    final Vector toReturn = new Vector();
    ResultSet rs = null;
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForGetViewsForCVScopeID);
      PreparedStatement getAllViewsForCustomView = ps.getPreparedStatement();
      getAllViewsForCustomView.setString(1, cvscope);
      rs = relapi.executeQuery(getAllViewsForCustomView);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * The reverse lookup: returns the named views that link to one authorized view.
   */
  public Vector getCVScopeForView(String view)
      throws AuthorizationException {
    final Vector toReturn = new Vector();
    ResultSet rs = null;
    PreparedStatementWrapper ps = null;
    try {
      ps = relapi.fetchPreparedStatement(preparedStatementForGetCVScopeForViewID);
      PreparedStatement getCustomViewsForView = ps.getPreparedStatement();
      getCustomViewsForView.setString(1, view);
      rs = relapi.executeQuery(getCustomViewsForView);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;

  }

  public Vector getAllAuthorizedViews()
      throws AuthorizationException {
    PreparedStatementWrapper ps = null;
    ResultSet rs = null;
    Vector toReturn = new Vector();
    try {
      ps = relapi.fetchPreparedStatement(preparedStmtforGetAllAuthorizedViewsID);
      PreparedStatement getAllAuthViews = ps.getPreparedStatement();
      rs = relapi.executeQuery(getAllAuthViews);
      while (rs.next()) {
        toReturn.addElement(rs.getString(1));
      }
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    } finally {
      close(rs);
      relapi.returnPreparedStatement(ps);
    }
    return toReturn;
  }

  /**
   * Dispatches on args[3] parsed as an integer from 1 to 15. args[0..2] carry a user, operation,
   * named view, group or view depending on the case, and each case checks which of them are null,
   * returning null when the pattern does not match. An empty array returns null. A shorter array
   * throws when args[3] is read, and that exception or a non-numeric selector is rewrapped as
   * AuthorizationException at the end.
   */
  public Vector getStatementsForGet(String[] args)
      throws AuthorizationException {
    if (args.length == 0) {
      return null;
    }
    try {
      int i = (Integer.valueOf(args[3])).intValue();
      Vector viewNames;
      switch (i) {
      case 1:

        // Needs a user and an operation with no third argument. Each row adds its view name,
        // property name and value in turn, so two rows give a Vector of six strings.
        if (args[0] != null && args[1] != null && args[2] == null) {
          PreparedStatementWrapper ps1 = null;
          ResultSet rs1 = null;
          Vector namesVector = new Vector();
          try {
            ps1 = relapi.fetchPreparedStatement(preparedStatementForViewNameForUserNameAndOperationID);
            PreparedStatement preparedStatementForViewNameForUserNameAndOperation = ps1.getPreparedStatement();
            preparedStatementForViewNameForUserNameAndOperation.setString(1,
                args[0]);
            preparedStatementForViewNameForUserNameAndOperation.setString(2,
                args[1]);
            preparedStatementForViewNameForUserNameAndOperation.setString(3,
                args[1]);
            rs1 = relapi.executeQuery(preparedStatementForViewNameForUserNameAndOperation);
            if (rs1 != null) {
              while (rs1.next()) {
                for (int j = 1; j <= 3; j++) {
                  namesVector.addElement(rs1.getString(j));
                }
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs1);
            relapi.returnPreparedStatement(ps1);
          }
          return namesVector;
        }
        return null;
      case 2:
        // Needs all three arguments: user, operation and named view. Returns view names.
        if (args[0] != null && args[1] != null && args[2] != null) {
          PreparedStatementWrapper ps2 = null;
          ResultSet rs2 = null;
          Vector viewNamesVector = new Vector();
          try {
            ps2 = relapi.fetchPreparedStatement(preparedStatementForViewNameForUserOperationNamedViewID);
            PreparedStatement preparedStatementForViewNameForUserOperationNamedView = ps2.getPreparedStatement();
            preparedStatementForViewNameForUserOperationNamedView
                .setString(1, args[0]);
            preparedStatementForViewNameForUserOperationNamedView.setString(2,
                args[1]);
            preparedStatementForViewNameForUserOperationNamedView.setString(3,
                args[1]);
            preparedStatementForViewNameForUserOperationNamedView.setString(4,
                args[2]);
            rs2 = relapi.executeQuery(preparedStatementForViewNameForUserOperationNamedView);
            if (rs2 != null) {
              while (rs2.next()) {
                viewNamesVector.addElement(rs2.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs2);
            relapi.returnPreparedStatement(ps2);
          }
          return viewNamesVector;
        }
        return null;
      case 3:
        // Needs a user and a named view; returns child operation names.
        if (args[0] != null && args[1] != null && args[2] == null) {
          PreparedStatementWrapper ps3 = null;
          ResultSet rs3 = null;
          Vector operationsVector = new Vector();
          try {
            ps3 = relapi.fetchPreparedStatement(preparedStatementForOperationsForUserAndCustomID);
            PreparedStatement preparedStatementForOperationsForUserAndCustom = ps3.getPreparedStatement();
            preparedStatementForOperationsForUserAndCustom.setString(1,
                args[0]);
            preparedStatementForOperationsForUserAndCustom.setString(2,
                args[1]);
            rs3 = relapi.executeQuery(preparedStatementForOperationsForUserAndCustom);
            if (rs3 != null) {
              while (rs3.next()) {
                operationsVector.addElement(rs3.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs3);
            relapi.returnPreparedStatement(ps3);
          }
          return operationsVector;
        }
        return null;
      case 4:
        // Needs a user only. Only the child column of each returned pair is kept, so the same
        // child can repeat once for each of its parents.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps4 = null;
          ResultSet rs4 = null;
          Vector operationsVector = new Vector();
          try {
            ps4 = relapi.fetchPreparedStatement(preparedStatementForOperationsForUserID);
            PreparedStatement preparedStatementForOperationsForUser = ps4.getPreparedStatement();
            preparedStatementForOperationsForUser.setString(1, args[0]);
            rs4 = relapi.executeQuery(preparedStatementForOperationsForUser);
            if (rs4 != null) {
              while (rs4.next()) {
                operationsVector.addElement(rs4.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs4);
            relapi.returnPreparedStatement(ps4);
          }
          return operationsVector;
        }
        return null;

      case 5:
        // Needs a user and a named view; returns the user's views linked to that named view.
        if (args[0] != null && args[1] != null && args[2] == null) {
          PreparedStatementWrapper ps5 = null;
          ResultSet rs5 = null;
          Vector viewNames1 = new Vector();
          try {
            ps5 = relapi.fetchPreparedStatement(preparedStatementForViewNameForUserAndCustomID);
            PreparedStatement preparedStatementForViewNameForUserAndCustom = ps5.getPreparedStatement();
            preparedStatementForViewNameForUserAndCustom.setString(1,
                args[0]);
            preparedStatementForViewNameForUserAndCustom.setString(2,
                args[1]);
            rs5 = relapi.executeQuery(preparedStatementForViewNameForUserAndCustom);
            if (rs5 != null) {
              while (rs5.next()) {
                viewNames1.addElement(rs5.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs5);
            relapi.returnPreparedStatement(ps5);
          }
          return viewNames1;
        }
        return null;
      case 6:
        // Needs a user only; it gives the same kind of list as case 7: views of the user's groups.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps6 = null;
          ResultSet rs6 = null;
          Vector viewNames1 = new Vector();
          try {
            ps6 = relapi.fetchPreparedStatement(preparedStatementForViewNameAndOperationForUserID);
            PreparedStatement preparedStatementForViewNameAndOperationForUser = ps6.getPreparedStatement();
            preparedStatementForViewNameAndOperationForUser.setString(1,
                args[0]);
            rs6 = relapi.executeQuery(preparedStatementForViewNameAndOperationForUser);
            if (rs6 != null) {
              while (rs6.next()) {
                viewNames1.addElement(rs6.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs6);
            relapi.returnPreparedStatement(ps6);
          }
          return viewNames1;
        }
        return null;
      case 7:
        // Needs a user only; returns distinct view names reached through the user's groups.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps7 = null;
          ResultSet rs7 = null;
          Vector viewNames1 = new Vector();
          try {
            ps7 = relapi.fetchPreparedStatement(preparedStatementForAuthViewNameForUserID);
            PreparedStatement preparedStatementForAuthViewNameForUser = ps7.getPreparedStatement();
            preparedStatementForAuthViewNameForUser.setString(1, args[0]);
            rs7 = relapi.executeQuery(preparedStatementForAuthViewNameForUser);
            if (rs7 != null) {
              while (rs7.next()) {
                viewNames1.addElement(rs7.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs7);
            relapi.returnPreparedStatement(ps7);
          }
          return viewNames1;
        }
        return null;
      case 8:
        // args[0] is bound as an authorized view name, and the result lists the named views linked
        // to it.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps8 = null;
          ResultSet rs8 = null;
          Vector viewNames1 = new Vector();
          try {
            ps8 = relapi.fetchPreparedStatement(preparedStatementForNamedViewNameForUserID);
            PreparedStatement preparedStatementForNamedViewNameForUser = ps8.getPreparedStatement();
            preparedStatementForNamedViewNameForUser.setString(1, args[0]);
            rs8 = relapi.executeQuery(preparedStatementForNamedViewNameForUser);
            if (rs8 != null) {
              while (rs8.next()) {
                viewNames1.addElement(rs8.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs8);
            relapi.returnPreparedStatement(ps8);
          }
          return viewNames1;
        }
        return null;
      case 9:
        // Needs a user only. Rows are flattened as view, property name, value, so every three
        // entries form one row.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps9 = null;
          ResultSet rs9 = null;
          Vector namesVector = new Vector();
          try {
            ps9 = relapi.fetchPreparedStatement(preparedStatementForAuthAndNamedViewNameForUserID);
            PreparedStatement preparedStatementForAuthAndNamedViewNameForUser = ps9.getPreparedStatement();
            preparedStatementForAuthAndNamedViewNameForUser.setString(1,
                args[0]);
            rs9 = relapi.executeQuery(preparedStatementForAuthAndNamedViewNameForUser);
            if (rs9 != null) {
              while (rs9.next()) {
                for (int j = 1; j <= 3; j++) {
                  namesVector.addElement(rs9.getString(j));
                }
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs9);
            relapi.returnPreparedStatement(ps9);
          }
          return namesVector;
        }
        return null;

      case 10:
        // Needs a user only; returns that user's group names without distinct.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps10 = null;
          ResultSet rs10 = null;
          Vector groupNamesVector = new Vector();
          try {
            ps10 = relapi.fetchPreparedStatement(preparedStatementForGroupNamesForUserID);
            PreparedStatement preparedStatementForGroupNamesForUser = ps10.getPreparedStatement();
            preparedStatementForGroupNamesForUser.setString(1, args[0]);
            rs10 = relapi.executeQuery(preparedStatementForGroupNamesForUser);
            if (rs10 != null) {
              while (rs10.next()) {
                groupNamesVector.addElement(rs10.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs10);
            relapi.returnPreparedStatement(ps10);
          }
          return groupNamesVector;
        }
        return null;
      case 11:
        // args[0] is a group name. The result is flattened into triples of view, property name and
        // value.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps11 = null;
          ResultSet rs11 = null;
          Vector names = new Vector();
          try {
            ps11 = relapi.fetchPreparedStatement(preparedStatementForViewPropnamePropvalForGroupNameID);
            PreparedStatement preparedStatementForViewPropnamePropvalForGroupName = ps11.getPreparedStatement();
            preparedStatementForViewPropnamePropvalForGroupName.setString(
                1, args[0]);
            rs11 = relapi.executeQuery(preparedStatementForViewPropnamePropvalForGroupName);
            if (rs11 != null) {
              while (rs11.next()) {
                for (int j = 1; j <= 3; j++) {
                  names.addElement(rs11.getString(j));
                }
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs11);
            relapi.returnPreparedStatement(ps11);
          }
          return names;
        }
        return null;
      case 12:
        // args[0] is a view name. The first three columns of each ViewPropertiesTable row are
        // added in table order.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps12 = null;
          ResultSet rs12 = null;
          Vector names = new Vector();
          try {
            ps12 = relapi.fetchPreparedStatement(preparedStatementForPropnamePropvalForViewNameID);
            PreparedStatement preparedStatementForPropnamePropvalForViewName = ps12.getPreparedStatement();
            preparedStatementForPropnamePropvalForViewName.setString(1,
                args[0]);
            rs12 = relapi.executeQuery(preparedStatementForPropnamePropvalForViewName);
            if (rs12 != null) {
              while (rs12.next()) {
                for (int j = 1; j <= 3; j++) {
                  names.addElement(rs12.getString(j));
                }
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs12);
            relapi.returnPreparedStatement(ps12);
          }
          return names;
        }
        return null;
      case 13:
        // args[0] is a group name; returns the views linked to that group.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps13 = null;
          ResultSet rs13 = null;
          Vector viewNamesVector = new Vector();
          try {
            ps13 = relapi.fetchPreparedStatement(preparedStatementForViewNamesForGroupID);
            PreparedStatement preparedStatementForViewNamesForGroup = ps13.getPreparedStatement();
            preparedStatementForViewNamesForGroup.setString(1, args[0]);
            rs13 = relapi.executeQuery(preparedStatementForViewNamesForGroup);
            if (rs13 != null) {
              while (rs13.next()) {
                viewNamesVector.addElement(rs13.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs13);
            relapi.returnPreparedStatement(ps13);
          }
          return viewNamesVector;
        }
        return null;

      case 14:
        // Needs a user only. Each row adds its child and then its parent, so the list alternates
        // between the two.
        if (args[0] != null && args[1] == null && args[2] == null) {
          PreparedStatementWrapper ps14 = null;
          ResultSet rs14 = null;
          Vector operationsVector = new Vector();
          try {
            ps14 = relapi.fetchPreparedStatement(preparedStatementForExcludedOperationsID);
            PreparedStatement preparedStatementForExcludedOperations = ps14.getPreparedStatement();
            preparedStatementForExcludedOperations.setString(1, args[0]);
            rs14 = relapi
                .executeQuery(preparedStatementForExcludedOperations);
            if (rs14 != null) {
              while (rs14.next()) {
                for (int j = 1; j <= 2; j++) {
                  operationsVector.addElement(rs14.getString(j));
                }
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs14);
            relapi.returnPreparedStatement(ps14);
          }
          return operationsVector;
        }
        return null;

      case 15:
        // Needs a user and an operation; returns the names of views that include the operation,
        // directly or through its parent.
        if (args[0] != null && args[1] != null && args[2] == null) {
          PreparedStatementWrapper ps15 = null;
          ResultSet rs15 = null;
          viewNames = new Vector();
          try {
            ps15 = relapi.fetchPreparedStatement(preparedStatementForViewNameForUserNameAndOperation_1ID);
            PreparedStatement preparedStmtForVIEWNAMEForuserandOper = ps15.getPreparedStatement();
            preparedStmtForVIEWNAMEForuserandOper.setString(1, args[0]);
            preparedStmtForVIEWNAMEForuserandOper.setString(2, args[1]);
            preparedStmtForVIEWNAMEForuserandOper.setString(3, args[1]);
            rs15 = relapi.executeQuery(preparedStmtForVIEWNAMEForuserandOper);
            if (rs15 != null) {
              while (rs15.next()) {
                viewNames.addElement(rs15.getString(1));
              }
            }
          } catch (Exception e) {
            throw new AuthorizationException(e.getMessage(), e);
          } finally {
            close(rs15);
            relapi.returnPreparedStatement(ps15);
          }
          return viewNames;
        }
        return null;

      // Selectors outside 1 to 15 return null, the same result as a mismatched null pattern.
      default:
        return null;
      }//switch
    } catch (AuthorizationException ae) {
      throw ae;
    } catch (Exception e) {
      throw new AuthorizationException(e.getMessage(), e);
    }
  }

  /**
   * Swallows close failures so that the finally blocks can still return the pooled statement.
   */
  void close(ResultSet rs) {
    try {
      if (rs != null) {
        rs.close();
      }
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * Used only for the statements that removeAuthorizedView prepares outside the pool; close
   * failures are swallowed.
   */
  void closePS(PreparedStatement ps) {
    try {
      if (ps != null) {
        ps.close();
      }
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * Does nothing when persistDataInXML is false. A failure becomes an AuthorizationException
   * carrying only the message text, without the cause.
   */
  void writeToXML() throws AuthorizationException {
    try {
      if (persistDataInXML) {
        authXmlWriter.writer();
      }
    } catch (Exception e) {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Exception while writing to XML ")
          + e.getMessage());
    }
  }

  /**
   * Used when persisting data is not a selectable property
   * @throws AuthorizationException
   */
  void updateXML() throws AuthorizationException {
    // Writes even when persistDataInXML is false, and wraps failures the same way writeToXML does.
    try {

      authXmlWriter.writer();

    } catch (Exception e) {
      throw new AuthorizationException(AdventNetResourceBundle
          .getInstance().getString("Exception while writing to XML ")
          + e.getMessage());
    }
  }
}
