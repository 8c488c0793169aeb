package com.adventnet.nms.topodb.corba;

/**
 * Remote interface to a managed object, covering status polling and status times, name and key,
 * tester and poll settings, failure threshold and count, type and managed flag, group names, and
 * properties.
 */
public interface ManagedObject_CI extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
  public void pollStatus ();
  /**
   * Status is read back as a SeverityStateEnum by getStatus_CT and checkStatus_CT, but setStatus
   * writes it as a plain int.
   */
  public com.adventnet.nms.topodb.corba.SeverityStateEnum getStatus_CT ();
  public com.adventnet.nms.topodb.corba.SeverityStateEnum checkStatus_CT ();
  public void setStatus (int status);
  public long getStatusChangeTime ();
  public void setStatusChangeTime (long time);
  public long getStatusUpdateTime ();
  public void setStatusUpdateTime (long time);
  public String getKeyName ();
  public String getName ();
  public void setName (String name);
  public String getKey ();
  public String getClassname ();
  public String getTester ();
  public void setTester (String tester);
  public int getPollInterval ();
  public void setPollInterval (int pollinterval);
  public int getFailureThreshold ();
  public void setFailureThreshold (int count);
  /**
   * The failure count has a getter but no setter in this interface.
   */
  public int getFailureCount ();
  public String getUClass ();
  public void setUClass (String value);
  public String getType ();
  public void setType (String type);
  public boolean getManaged ();
  public void setManaged (boolean managed);
  public String[] getGroupNames ();
  public void setGroupNames (String[] names);
  public String getWebNMS ();
  public void setWebNMS (String key);
  /**
   * Properties travel as Property_CT arrays; user properties can also be read, set and removed one
   * at a time by name.
   */
  public com.adventnet.nms.common.corba.Property_CT[] getProperties_CT ();
  public void setProperties_CT (com.adventnet.nms.common.corba.Property_CT[] corbaProperties);
  public String getUserProperty (String objectName);
  public void setUserProperty (String objectName, String value);
  public String removeUserProperty (String objectName);
  public com.adventnet.nms.common.corba.Property_CT[] getUserProperties_CT ();
} // interface ManagedObject_CI
