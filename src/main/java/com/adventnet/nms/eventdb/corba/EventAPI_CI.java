/*
 * Declares the remote operations a CORBA client calls on the event database: observer
 * registration, state saving, auto-commit, event counts, trap ports and an input queue limit
 * check.
 */
package com.adventnet.nms.eventdb.corba;

public interface EventAPI_CI extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, com.adventnet.nms.common.corba.CommonAPI_CI
{
  public boolean registerForEvents_CT(com.adventnet.nms.eventdb.corba.EventObserver_CI eventObserver) ;
  public boolean deRegisterForEvents_CT(com.adventnet.nms.eventdb.corba.EventObserver_CI eventObserver) ;
  public void saveEventState() ;
  public boolean setAutoCommit(boolean autoCommit) ;
  public int getTotalEventCount() ;
  public int getEventQueueSize() ;
  public int[] getTrapPort() ;
  public boolean is_inQ_SizeBeyondLimit() ;
}
