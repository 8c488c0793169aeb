/*
 * Remote view of a single event: getters and setters for its descriptive fields, severity, id and
 * time, plus string user properties, property arrays and a one-line log form.
 */
package com.adventnet.nms.eventdb.corba;

public interface Event_CI extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
  public java.lang.String getCategory() ;
  public java.lang.String getDomain() ;
  public java.lang.String getEntity() ;
  public java.lang.String getGroupName() ;
  public java.lang.String getHelpURL() ;
  public int getId() ;
  /**
   * Key and key name have getters only, so a remote client cannot change them through this
   * interface.
   */
  public java.lang.String getKey() ;
  public java.lang.String getKeyName() ;
  public java.lang.String getNetwork() ;
  public java.lang.String getNode() ;
  /**
   * Property sets travel as Property_CT arrays; user properties can also be read or set one key at
   * a time through getUserProperty and setUserProperty.
   */
  public com.adventnet.nms.common.corba.Property_CT[] getProperties_CT() ;
  public int getSeverity() ;
  public java.lang.String getSource() ;
  public java.lang.String getText() ;
  public long getTime() ;
  /**
   * There is no array setter for user properties; they change only through setUserProperty.
   */
  public com.adventnet.nms.common.corba.Property_CT[] getUserProperties_CT() ;
  public java.lang.String getUserProperty(java.lang.String key) ;
  public java.lang.String getWebNMS() ;
  public void setCategory(java.lang.String string) ;
  public void setDomain(java.lang.String string) ;
  public void setEntity(java.lang.String string) ;
  public void setGroupName(java.lang.String string) ;
  public void setHelpURL(java.lang.String string) ;
  public void setId(int integer) ;
  public void setNetwork(java.lang.String string) ;
  public void setNode(java.lang.String string) ;
  public void setProperties_CT(com.adventnet.nms.common.corba.Property_CT[] propertys_CT) ;
  public void setSeverity(int integer) ;
  public void setSource(java.lang.String string) ;
  public void setText(java.lang.String string) ;
  public void setTime(long time) ;
  public void setUserProperty(java.lang.String string, java.lang.String string1) ;
  public void setWebNMS(java.lang.String string) ;
  public java.lang.String toLogString() ;
}
