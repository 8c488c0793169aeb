/*
 * Registers itself with PureServerUtilsFE's server socket as a SocketServerConnectionFE when it is
 * built. initSession only delegates to init, and error logs a failure and then stops the JVM with
 * status 1.
 */
package com.adventnet.nms.fe.event;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

// Starts an EventSessionForwarder for each new FE socket session
public class EAServerFE implements SocketServerConnectionFE
{

  public EAServerFE()
  {
    PureServerUtilsFE.serverSocketFE.registerForResponses((SocketServerConnectionFE)this);
  }

  public void init(MainSocketSessionFE mssfe)
  {
    new EventSessionForwarder(mssfe);
  }

  static void error(String s)
  {
    NmsLogMgr.EVENTERR.fail(s,null);
    System.exit(1);
  }
  public void initSession(MainSocketSessionFE mssfe)
  {
    init(mssfe);
  }

}
