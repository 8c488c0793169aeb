package com.adventnet.security.authorization;

/**
 * One row set of the security tables for RelationalAuthData.executetheStatements: the fields set
 * tell which tables get a row (a user with a password goes to UserPasswordTable, a user with a
 * group to UserGroupTable, a view with a group to ViewsToGroupTable, and so on).
 */
class AccessControlData extends AuthorizationData
{
	/**
	 * The fields are those inherited from AuthorizationData. Only the ifInsertInto checks below
	 * give meaning to which of them are set.
	 */
	public void setUserName(String value) { userName = value; }
	public String getUserName() { return userName; }
	public void setPassword(String value) { password = value; }
	public String getPassword() { return password; }
	public void setGroupName(String value) { groupName = value; }
	public String getGroupName() { return groupName; }
	public void setAuthorizedViewName(String value) { authorizedViewName = value; }
	public String getAuthorizedViewName() { return authorizedViewName; }
	public void setAuthorizedViewProperties(java.util.Properties value) { authorizedViewProperties = value; }
	public java.util.Properties getAuthorizedViewProperties() { return authorizedViewProperties; }
	public void setOperationName(String value) { operationName = value; }
	public String getOperationName() { return operationName; }
	public void setOperationType(int value) { operationType = value; }
	public int getOperationType() { return operationType; }
	public void setParentOperationName(String value) { parentOperationName = value; }
	public String getParentOperationName() { return parentOperationName; }
	public void setChildOperationName(String value) { childOperationName = value; }
	public String getChildOperationName() { return childOperationName; }
	public void setIsLeafNode(int value) { isLeafNode = value; }
	public int getIsLeafNode() { return isLeafNode; }
	public void setNamedViewName(String value) { NamedViewName = value; }
	public String getNamedViewName() { return NamedViewName; }
	public void setOwnerName(String value) { ownerName = value; }
	public String getOwnerName() { return ownerName; }
	public void setStatus(String value) { status = value; }
	public String getStatus() { return status; }
	public void setPasswdAge(int value) { passwdAge = value; }
	public int getPasswdAge() { return passwdAge; }
	public void setUserAge(int value) { userAge = value; }
	public int getUserAge() { return userAge; }
	public void setUserExpiryTime(long value) { userExpiryTime = value; }
	public long getUserExpiryTime() { return userExpiryTime; }
	public void setPasswdExpiryTime(long value) { passwordExpiryTime = value; }
	public long getPasswdExpiryTime() { return passwordExpiryTime; }

	/**
	 * Each check needs both of its table's fields non-null. One object can fill several tables at
	 * once: a user name, a password and a group name give rows in UserPasswordTable and
	 * UserGroupTable.
	 */
	boolean ifInsertIntoUserPassword() { return userName != null && password != null; }
	boolean ifInsertIntoUserGroup() { return userName != null && groupName != null; }
	boolean ifInsertIntoViewGroup() { return authorizedViewName != null && groupName != null; }
	boolean ifInsertIntoViewProps() { return authorizedViewName != null && authorizedViewProperties != null; }
	boolean ifInsertIntoViewOperTable() { return authorizedViewName != null && operationName != null; }
	boolean ifInsertIntoOperTreeTable() { return parentOperationName != null && childOperationName != null; }
	/**
	 * A named view together with an authorized view gives a row linking the two.
	 */
	boolean ifInsertIntoNamedAuthTable() { return NamedViewName != null && authorizedViewName != null; }
	/**
	 * A user name together with a status gives a row of the user's configuration.
	 */
	boolean ifInsertIntoUserConf() { return userName != null && status != null; }
}
