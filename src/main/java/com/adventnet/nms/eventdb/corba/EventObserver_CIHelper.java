/*
 * Marshalling helper for EventObserver_CI references, which clients pass to registerForEvents_CT
 * and deRegisterForEvents_CT. Every read goes through narrow, so callers receive either a typed
 * reference or null.
 */
package com.adventnet.nms.eventdb.corba;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

public class EventObserver_CIHelper
{
  /**
   * Cached TypeCode, created once by the synchronized type() and shared by insert and the holder.
   */
  private static org.omg.CORBA.TypeCode _tc = null;

  private EventObserver_CIHelper(){};

  public static void write(org.omg.CORBA.portable.OutputStream _out, com.adventnet.nms.eventdb.corba.EventObserver_CI targetObj)
  {
     _out.write_Object(targetObj);
  }

  public static com.adventnet.nms.eventdb.corba.EventObserver_CI read(org.omg.CORBA.portable.InputStream _in)
  {
    return narrow(_in.read_Object());
  }

  public static com.adventnet.nms.eventdb.corba.EventObserver_CI extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static void insert(org.omg.CORBA.Any any, com.adventnet.nms.eventdb.corba.EventObserver_CI targetObj)
  {
    org.omg.CORBA.portable.OutputStream _out = any.create_output_stream();
    write(_out,targetObj);
    // Copies the marshalled reference into the Any together with the TypeCode, so its type can be
    // checked when it is extracted.
    any.read_value(_out.create_input_stream(),type());
  }

  public static synchronized org.omg.CORBA.TypeCode type()
  {
    if (_tc == null)
      _tc =  ORB.init().create_interface_tc(id(),"EventObserver_CI") ;
    return _tc ;
  }

  public  static java.lang.String id()
  {
    return "IDL:com/adventnet/nms/eventdb/corba/EventObserver_CI:1.0" ;
  }

  public static EventObserver_CI narrow(org.omg.CORBA.Object narrowObj)
  {
    // A null reference yields null, a local observer is returned as it is, and a reference whose
    // object does not claim this repository id raises BAD_PARAM.
    if (narrowObj == null)
      return null ;
    else if (narrowObj instanceof EventObserver_CI)
      return (EventObserver_CI)narrowObj ;
    else if (!narrowObj._is_a(id()))
      throw new BAD_PARAM() ;

    org.omg.CORBA.portable.Delegate dl = ((org.omg.CORBA.portable.ObjectImpl)narrowObj)._get_delegate() ;
    _EventObserver_CIStub  stub = new _EventObserver_CIStub(dl) ;
    return stub ;
  }
}
