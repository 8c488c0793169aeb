/*
 * Wraps a ManagedObject_CI array so it can be passed as a CORBA out or inout parameter; _read,
 * _write and _type delegate to ManagedObjectSequenceTypeHelper.
 */
package com.adventnet.nms.topodb.corba;

public final class ManagedObjectSequenceTypeHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is set by a constructor or by _read().
   */
  public com.adventnet.nms.topodb.corba.ManagedObject_CI value[] = null;

  public ManagedObjectSequenceTypeHolder ()
  {
  }

  public ManagedObjectSequenceTypeHolder (com.adventnet.nms.topodb.corba.ManagedObject_CI[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.adventnet.nms.topodb.corba.ManagedObjectSequenceTypeHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.adventnet.nms.topodb.corba.ManagedObjectSequenceTypeHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.adventnet.nms.topodb.corba.ManagedObjectSequenceTypeHelper.type ();
  }

}//End of class
