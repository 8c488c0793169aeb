/*
 * Marshals arrays of IpAddress_CI references for CORBA. write() sends the length as a long,
 * followed by each reference through IpAddress_CIHelper, and read() rebuilds an array of that
 * length. insert() and extract() route the same encoding through an Any, and type() builds and
 * caches the alias typecode that names the sequence.
 */
package com.adventnet.nms.topodb.corba;

public class IpAddressSequenceTypeHelper
{
  private static org.omg.CORBA.TypeCode _tc;

  private IpAddressSequenceTypeHelper () {}

  public static void write (org.omg.CORBA.portable.OutputStream os, com.adventnet.nms.topodb.corba.IpAddress_CI val[])
  {
    os.write_long (val.length);
    for (int i = 0; i < val.length; i++)
      com.adventnet.nms.topodb.corba.IpAddress_CIHelper.write (os, val[i]);
  }

  public static com.adventnet.nms.topodb.corba.IpAddress_CI[] read (org.omg.CORBA.portable.InputStream is)
  {
    com.adventnet.nms.topodb.corba.IpAddress_CI __result[];
    // The array size comes straight from the length prefix in the stream.
    int l = is.read_long ();
    __result = new com.adventnet.nms.topodb.corba.IpAddress_CI[l];
    for (int i = 0; i < l; i++)
      __result[i] = com.adventnet.nms.topodb.corba.IpAddress_CIHelper.read (is);
    return __result;
  }

  public static com.adventnet.nms.topodb.corba.IpAddress_CI[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  public static void insert (org.omg.CORBA.Any a, com.adventnet.nms.topodb.corba.IpAddress_CI[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // read_value copies the marshalled data into the Any and tags it with this typecode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static synchronized org.omg.CORBA.TypeCode type ()
  {
    if (_tc == null)
    {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
      // A bound of 0 makes the sequence unbounded; the typecode is built once under the class lock
      // and then reused.
      _tc = orb.create_alias_tc (com.adventnet.nms.topodb.corba.IpAddressSequenceTypeHelper.id(), "IpAddressSequenceType", orb.create_sequence_tc ( 0, com.adventnet.nms.topodb.corba.IpAddress_CIHelper.type () ));
    }
    return _tc;
  }

  public static String id ()
  {
    return "IDL:com/adventnet/nms/topodb/corba/IpAddressSequenceType:1.0";
  }

}//End of class
