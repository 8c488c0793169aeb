/*
 * Static marshalling support for EventAPI_CI references. write and read send them as CORBA object
 * references, insert and extract wrap them in an Any, and narrow turns a generic reference into
 * the typed interface.
 */
package com.adventnet.nms.eventdb.corba;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

public class EventAPI_CIHelper
{
  /**
   * Built lazily on the first type() call and then reused; type() is synchronized, so only one
   * TypeCode is created.
   */
  private static org.omg.CORBA.TypeCode _tc = null;

  private EventAPI_CIHelper(){};

  public static void write(org.omg.CORBA.portable.OutputStream _out, com.adventnet.nms.eventdb.corba.EventAPI_CI targetObj)
  {
     _out.write_Object(targetObj);
  }

  public static com.adventnet.nms.eventdb.corba.EventAPI_CI read(org.omg.CORBA.portable.InputStream _in)
  {
    return narrow(_in.read_Object());
  }

  public static com.adventnet.nms.eventdb.corba.EventAPI_CI extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.eventdb.corba.EventAPI_CI targetObj)
  {
    org.omg.CORBA.portable.OutputStream _out = any.create_output_stream();
    write(_out,targetObj);
    // Reads the written bytes back into the Any, tagged with this interface's TypeCode, so extract
    // can decode them later.
    any.read_value(_out.create_input_stream(),type());
  }

  public static synchronized org.omg.CORBA.TypeCode type()
  {
    if (_tc == null)
      _tc =  ORB.init().create_interface_tc(id(),"EventAPI_CI") ;
    return _tc ;
  }

  public  static java.lang.String id()
  {
    return "IDL:com/adventnet/nms/eventdb/corba/EventAPI_CI:1.0" ;
  }

  public static EventAPI_CI narrow(org.omg.CORBA.Object narrowObj)
  {
    if (narrowObj == null)
      return null ;
    else if (narrowObj instanceof EventAPI_CI)
      return (EventAPI_CI)narrowObj ;
    else if (!narrowObj._is_a(id()))
      throw new BAD_PARAM() ;

    // The remote object passed the repository id check, so its delegate is wrapped in a typed
    // stub.
    org.omg.CORBA.portable.Delegate dl = ((org.omg.CORBA.portable.ObjectImpl)narrowObj)._get_delegate() ;
    _EventAPI_CIStub  stub = new _EventAPI_CIStub(dl) ;
    return stub ;
  }
}
