/*
 * Callback that a client passes to registerForEvents_CT so it can be handed Event_CI objects.
 */
package com.adventnet.nms.eventdb.corba;

public interface EventObserver_CI extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
  public void update_CT(com.adventnet.nms.eventdb.corba.Event_CI event_CT) ;
}
