/*
 * Holder that carries an EventObserver_CI reference through CORBA out and inout parameters, with
 * streaming and type lookups handed to EventObserver_CIHelper.
 */
package com.adventnet.nms.eventdb.corba;

public final class EventObserver_CIHolder implements org.omg.CORBA.portable.Streamable
{
  public com.adventnet.nms.eventdb.corba.EventObserver_CI value;

  public EventObserver_CIHolder(){
    this(null);
  }

  public EventObserver_CIHolder(com.adventnet.nms.eventdb.corba.EventObserver_CI initial){
    value = initial ;
  }

  public void _write(org.omg.CORBA.portable.OutputStream _out){
    com.adventnet.nms.eventdb.corba.EventObserver_CIHelper.write(_out,value) ;
  }
 
  /**
   * Replaces value with the reference narrowed by the helper, overwriting any earlier value.
   */
  public void _read(org.omg.CORBA.portable.InputStream _in){
    value = com.adventnet.nms.eventdb.corba.EventObserver_CIHelper.read(_in) ;
  }

  public org.omg.CORBA.TypeCode _type(){
    return com.adventnet.nms.eventdb.corba.EventObserver_CIHelper.type() ;
  }
}
