/*
 * Helper that marshals Event_CI references, wraps them in an Any and narrows generic references,
 * so that events can be passed by reference, for example to update_CT.
 */
package com.adventnet.nms.eventdb.corba;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

public class Event_CIHelper
{
  /**
   * Lazily built and shared; ORB.init() is called only on the first type() request.
   */
  private static org.omg.CORBA.TypeCode _tc = null;

  private Event_CIHelper(){};

  public static void write(org.omg.CORBA.portable.OutputStream _out, com.adventnet.nms.eventdb.corba.Event_CI targetObj)
  {
     _out.write_Object(targetObj);
  }

  public static com.adventnet.nms.eventdb.corba.Event_CI read(org.omg.CORBA.portable.InputStream _in)
  {
    // Every decoded reference is narrowed, so a wrong type raises BAD_PARAM here rather than at a
    // later call.
    return narrow(_in.read_Object());
  }

  public static com.adventnet.nms.eventdb.corba.Event_CI extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.eventdb.corba.Event_CI targetObj)
  {
    org.omg.CORBA.portable.OutputStream _out = any.create_output_stream();
    write(_out,targetObj);
    any.read_value(_out.create_input_stream(),type());
  }

  public static synchronized org.omg.CORBA.TypeCode type()
  {
    if (_tc == null)
      _tc =  ORB.init().create_interface_tc(id(),"Event_CI") ;
    return _tc ;
  }

  public  static java.lang.String id()
  {
    return "IDL:com/adventnet/nms/eventdb/corba/Event_CI:1.0" ;
  }

  public static Event_CI narrow(org.omg.CORBA.Object narrowObj)
  {
    if (narrowObj == null)
      return null ;
    else if (narrowObj instanceof Event_CI)
      return (Event_CI)narrowObj ;
    else if (!narrowObj._is_a(id()))
      throw new BAD_PARAM() ;

    // The object is not a local Event_CI but claims this repository id, so a stub is built around
    // its delegate.
    org.omg.CORBA.portable.Delegate dl = ((org.omg.CORBA.portable.ObjectImpl)narrowObj)._get_delegate() ;
    _Event_CIStub  stub = new _Event_CIStub(dl) ;
    return stub ;
  }
}
