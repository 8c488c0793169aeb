/*
 * Streamable holder for an EventAPI_CI reference, used for CORBA out and inout parameters; _read
 * and _write delegate to EventAPI_CIHelper, and _type reuses the helper's cached TypeCode.
 */
package com.adventnet.nms.eventdb.corba;

public final class EventAPI_CIHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until it is set or read from a stream.
   */
  public com.adventnet.nms.eventdb.corba.EventAPI_CI value;

  public EventAPI_CIHolder(){
    this(null);
  }

  public EventAPI_CIHolder(com.adventnet.nms.eventdb.corba.EventAPI_CI initial){
    value = initial ;
  }

  public void _write(org.omg.CORBA.portable.OutputStream _out){
    com.adventnet.nms.eventdb.corba.EventAPI_CIHelper.write(_out,value) ;
  }
 
  public void _read(org.omg.CORBA.portable.InputStream _in){
    value = com.adventnet.nms.eventdb.corba.EventAPI_CIHelper.read(_in) ;
  }

  public org.omg.CORBA.TypeCode _type(){
    return com.adventnet.nms.eventdb.corba.EventAPI_CIHelper.type() ;
  }
}
