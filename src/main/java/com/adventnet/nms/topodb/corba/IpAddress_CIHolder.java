/*
 * Carries one IpAddress_CI reference as a CORBA out or inout parameter, reading and writing it
 * through IpAddress_CIHelper.
 */
package com.adventnet.nms.topodb.corba;

public final class IpAddress_CIHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is assigned by a constructor or by _read().
   */
  public com.adventnet.nms.topodb.corba.IpAddress_CI value = null;

  public IpAddress_CIHolder ()
  {
  }

  public IpAddress_CIHolder (com.adventnet.nms.topodb.corba.IpAddress_CI initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.adventnet.nms.topodb.corba.IpAddress_CIHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.adventnet.nms.topodb.corba.IpAddress_CIHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.adventnet.nms.topodb.corba.IpAddress_CIHelper.type ();
  }

}//End of class
