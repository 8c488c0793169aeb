/*
 * Declares one abstract record for user, group, view, operation and owner values. Its state sits
 * in package-private fields, and every getter and setter pair is left for concrete subclasses to
 * define. Since the class and fields are package-private, only code in this package can extend it
 * or read the fields directly.
 */
package com.adventnet.security.authorization;

/*
 * Holds authorization data; the accessors are implemented by
 * persistence implementations.
 */

abstract class AuthorizationData
{

    /**
     * Each field starts as null or zero, so a getter backed by a field returns that default until
     * its setter runs.
     */
    String userName = null;
    String password = null;
    String groupName = null;
    String authorizedViewName = null;
    java.util.Properties authorizedViewProperties = null;
    String operationName = null;
    /**
     * These flags are plain ints with no range check here, so any meaning of their values rests
     * with subclasses.
     */
    int operationType = 0;
    int isLeafNode = 0;
    String parentOperationName = null;
    String childOperationName = null;
    String NamedViewName = null;
    String ownerName = null;
    String status = null;
    /**
     * Expiry times are longs while the ages below are ints, and each has its own accessor pair.
     */
    long passwordExpiryTime = 0;
    long userExpiryTime = 0;
	int passwdAge= 0;
	int userAge= 0;

    /**
     * A concrete subclass must define every accessor, including whether a setter stores its value
     * in these fields.
     */
    public abstract void setUserName(String name);
    public abstract String getUserName();
    public abstract void setPassword(String name);
    public abstract String getPassword();
    public abstract void setGroupName(String name);
    public abstract String getGroupName();
    public abstract void setAuthorizedViewName(String name);
    public abstract String getAuthorizedViewName();
    public abstract void setAuthorizedViewProperties(java.util.Properties prop);
    public abstract java.util.Properties getAuthorizedViewProperties();
    public abstract void setOperationName(String opname);
    public abstract String getOperationName();
    public abstract void setOperationType(int opType);
    public abstract int getOperationType();
    public abstract void setParentOperationName(String name);
    public abstract String getParentOperationName();
    public abstract void setChildOperationName(String name);
    public abstract String getChildOperationName();
    public abstract void setIsLeafNode(int i);
    public abstract int getIsLeafNode();
    public abstract void setNamedViewName(String name);
    public abstract String getNamedViewName();
    public abstract void setOwnerName(String name);
    public abstract String getOwnerName();
    public abstract void setStatus(String name);
    public abstract String getStatus();
	public abstract void setPasswdAge(int time);
	public abstract int getPasswdAge();
	public abstract void setUserAge(int time);
	public abstract int getUserAge();
    public abstract void setUserExpiryTime(long name);
    public abstract long getUserExpiryTime();
    public abstract void setPasswdExpiryTime(long name);
    public abstract long getPasswdExpiryTime();

}// End of AuthorizationData
