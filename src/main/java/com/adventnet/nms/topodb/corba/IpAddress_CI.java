/*
 * Remote interface that adds parent node and parent net accessors to the operations of
 * TopoObject_CI.
 */
package com.adventnet.nms.topodb.corba;

public interface IpAddress_CI extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, com.adventnet.nms.topodb.corba.TopoObject_CI
{
  public String getParentNode ();
  public void setParentNode (String newValue);
  public String getParentNet ();
  public void setParentNet (String newValue);
} // interface IpAddress_CI
