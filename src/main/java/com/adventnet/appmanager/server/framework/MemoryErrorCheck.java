/*
 * Thread whose run writes one debug line and does nothing more.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Vector;

class MemoryErrorCheck extends Thread{
  Vector testVector;

  public void run(){
    AMLog.debug("RepairFatalErrors : Thread Check");
  }
}
