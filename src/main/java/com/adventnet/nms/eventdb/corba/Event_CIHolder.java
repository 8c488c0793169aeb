/*
 * Holder for an Event_CI reference in CORBA out and inout parameters; it stores nothing beyond
 * value and defers marshalling and TypeCode lookup to Event_CIHelper.
 */
package com.adventnet.nms.eventdb.corba;

public final class Event_CIHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts as null from the no-argument constructor.
   */
  public com.adventnet.nms.eventdb.corba.Event_CI value;

  public Event_CIHolder(){
    this(null);
  }

  public Event_CIHolder(com.adventnet.nms.eventdb.corba.Event_CI initial){
    value = initial ;
  }

  public void _write(org.omg.CORBA.portable.OutputStream _out){
    com.adventnet.nms.eventdb.corba.Event_CIHelper.write(_out,value) ;
  }
 
  public void _read(org.omg.CORBA.portable.InputStream _in){
    value = com.adventnet.nms.eventdb.corba.Event_CIHelper.read(_in) ;
  }

  public org.omg.CORBA.TypeCode _type(){
    return com.adventnet.nms.eventdb.corba.Event_CIHelper.type() ;
  }
}
