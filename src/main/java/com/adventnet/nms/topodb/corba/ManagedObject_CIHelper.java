/*
 * Converts ManagedObject_CI references to and from CORBA streams and Any values. write() sends the
 * object reference, read() reads one back and narrows it, and type() lazily builds and caches the
 * interface typecode under the class lock.
 */
package com.adventnet.nms.topodb.corba;

public class ManagedObject_CIHelper
{
  private static org.omg.CORBA.TypeCode _tc;

  private ManagedObject_CIHelper () {}

  public static void write (org.omg.CORBA.portable.OutputStream os, com.adventnet.nms.topodb.corba.ManagedObject_CI val)
  {
    os.write_Object ((org.omg.CORBA.Object)val);
  }

  public static com.adventnet.nms.topodb.corba.ManagedObject_CI read (org.omg.CORBA.portable.InputStream is)
  {
    return narrow (is.read_Object ());
  }

  public static com.adventnet.nms.topodb.corba.ManagedObject_CI extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  public static void insert (org.omg.CORBA.Any a, com.adventnet.nms.topodb.corba.ManagedObject_CI that)
  {
    org.omg.CORBA.portable.OutputStream os = a.create_output_stream ();
    write (os , that);
    // The Any receives the marshalled reference together with the interface typecode.
    a.read_value (os.create_input_stream (), type ());
  }

  public static synchronized org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      _tc = org.omg.CORBA.ORB.init ().create_interface_tc (com.adventnet.nms.topodb.corba.ManagedObject_CIHelper.id (), "ManagedObject_CI");
    }
    return _tc;
  }

  public static String id ()
  {
    return "IDL:com/adventnet/nms/topodb/corba/ManagedObject_CI:1.0";
  }

  /**
   * Returns null for null and casts a local implementation directly; it throws BAD_PARAM when
   * _is_a rejects the repository id, and otherwise wraps the reference's delegate in a new
   * _ManagedObject_CIStub so calls go through the stub.
   */
  public static com.adventnet.nms.topodb.corba.ManagedObject_CI narrow (org.omg.CORBA.Object obj) throws org.omg.CORBA.BAD_PARAM
  {
    if (obj == null)
      return null;
    else if (obj instanceof com.adventnet.nms.topodb.corba.ManagedObject_CI)
      return (com.adventnet.nms.topodb.corba.ManagedObject_CI)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      return new com.adventnet.nms.topodb.corba._ManagedObject_CIStub (delegate);
    }
  }

}//End of class
