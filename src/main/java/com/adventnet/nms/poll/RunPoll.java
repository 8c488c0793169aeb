/*
 * Runs one scheduled data-collection task for a group of polled data that share an agent, period
 * and protocol, named by a key of the form agent::period::protocol. The scheduler is created with
 * this class's name, initialize(String) loads the group's PolledData through the poll manager, and
 * run() hands the subset that comifc selects to a ProtocolProvider chosen by protocol. The useJDBC
 * flag picks which of two static schedulers exists. Because of that, initializeScheduler must run,
 * after comifc is set, before any start, stop, notify or query-interval call.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TokenizerUtil;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

class RunPoll implements WebNMSRunnable {
  public String key;
  /**
   * True selects the PollNameScheduler and false the NameScheduler; only the selected one is
   * created, and most scheduler calls branch on this flag.
   */
  static boolean useJDBC = true;
  static CommonMgrInterface comifc;
  static long DATA_COLLECTION_QUERY_INTERVAL = 1500;
  static long STATUS_POLL_QUERY_INTERVAL =1500;
  static CustomDataCollection checkForConnection;
  static Hashtable providerHash=null;
  static DataDecoder decoder=null;
  private int pollInterval;
  private Vector pdatas;
  private static int howmany = 0;
  /**
   * Counts runs across all tasks; run() resets it with a garbage-collection request once it
   * reaches 1000.
   */
  private static int counter = 0;
  private static Integer syncInt = new Integer(0);
  private ProtocolProvider protocolProv = null;

  private static PollNameScheduler rdbmsModeScheduler;
  private static NameScheduler serModeScheduler;

  RunPoll() 
  {
	  howmany++;
  }

  RunPoll(String key) {
    if ((rdbmsModeScheduler == null) && (serModeScheduler == null)  )
      initializeScheduler();
    this.key = key;
    howmany++;
  }

  public void run() {

   try{
     Vector ps = new Vector();
     if(pdatas == null) return;
     Vector target = pdatas;
     Vector pdvector = new Vector();
     TokenizerUtil tk = new TokenizerUtil(key,"::");
     String agent = tk.nextToken();
     long period = Integer.parseInt(tk.nextToken());
     String protocol = tk.nextToken();
       
     if((checkForConnection != null) && (!checkForConnection.canProceedDataCollection(agent)))
            return;
     ps = comifc.checkForPollerForPd(pdatas); 
     if (ps.size() == 0) 
      return;
      
       // With no provider table every protocol goes to SNMP; otherwise a protocol missing from the
       // table leaves the provider null, and the resulting exception is logged below.
       if(providerHash==null)
       	protocolProv = new SnmpProtocolProvider();
       else
       	protocolProv = (ProtocolProvider)providerHash.get(protocol);
     

        if(DataCollectionConstants.DEBUGGING_MODE)
        	NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Data Collection is started for ")+agent+NmsUtil.GetString(" at ")+(new Date()),2);   
       protocolProv.collectData(ps);
    }
    catch(Exception e)   {
    	NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in executing the task for the key ")+key+e.getMessage(),null);
    }
    // The early returns above leave the method, so only runs that reach collection or fail count
    // toward the 1000-run reset.
    if(counter>=1000) {
      synchronized(syncInt) {
        counter = 0;
        System.gc();
      }
    }
    counter++;
  }

  static void newSchedule(String key, long interval) {
    if(!useJDBC)
      serModeScheduler.scheduleTask(key, interval);
  }

  void schedule(long interval) {
    serModeScheduler.scheduleTask(key, interval);
  }

  /**
   * comifc is copied into the database-mode scheduler here, so it must be assigned before this
   * runs.
   */
  static void initializeScheduler() {

    if(useJDBC) {
      rdbmsModeScheduler =
        PollNameScheduler.createScheduler("datapoll","com.adventnet.nms.poll.RunPoll");
      rdbmsModeScheduler.comifc = comifc; 
      StoreData.psch = rdbmsModeScheduler;
    } else {
      serModeScheduler =
        NameScheduler.createScheduler("datapoll","com.adventnet.nms.poll.RunPoll");
    }
  }

  static void notifySchedulerAboutNewPoll(long interval) {
    if(useJDBC) {
      rdbmsModeScheduler.updateMinIFRequired(interval);
    }
  }

  /**
   * A DATA_COLLECTION parameter of "false", in any case, keeps the scheduler stopped; a missing or
   * other value starts it unless it is already alive.
   */
  static void startScheduler() {
    String str = NmsUtil.getParameter("DATA_COLLECTION");
    if(str != null) {
      if(str.equalsIgnoreCase("false")) return;
    }
    if(useJDBC) {
      if(!rdbmsModeScheduler.isAlive())
        rdbmsModeScheduler.start();
    } else {
      if(!serModeScheduler.isAlive())
        serModeScheduler.start();
    }
  }

  static boolean stopScheduler() {
    if(useJDBC) {
      rdbmsModeScheduler.stopThis();
      if(rdbmsModeScheduler.cleanUp())
        return true;
    } else {
      serModeScheduler.stopThis();
      if(serModeScheduler.cleanUp())
        return true;
    }
    return false;
  }


  private void unschedule() {
    if(serModeScheduler != null)
      serModeScheduler.removeTask(key);
  }

  /**
     Loads the PolledData objects registered for the given key and
     initializes this task with them; unschedules the key if none exist.
   */
  public void initialize(String key) {
    this.key = key;
    Vector v = null;
    try {
      // If the lookup throws, v stays null and the key is unscheduled below.
      v = ((Collector.pollmgr.snmppolls).get(this.key));
    }
    catch(Exception e) {
    }
    if(v != null && v.size() > 0) 
		{
			Vector pdatas = new Vector();
			for(int i = 0; i< v.size(); i++) {
				PolledData pd = null;
				try {
					pd = (PolledData)((PollMgr.comapi).getObject((String)v.elementAt(i)));
				} catch(Exception e) {
					NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Problem in getting the object with key  ")+this.key+NmsUtil.GetString(" in RunPoll "),2);
				}
				pdatas.addElement(pd);
			}
			initialize(pdatas);
    } else
      unschedule();
  }

  /**
   * Rebuilds the key from the first element, keeping the old key if that element is null; an empty
   * vector makes elementAt(0) throw.
   */
  public void initialize(Vector pdatas) {
    PolledData pd = (PolledData)pdatas.elementAt(0);
    if(pd != null){
      key = pd.getAgent()+"::"+
      pd.getPeriod() + "::" + pd.getProtocol();	
	}
    this.pdatas = pdatas;
  }

  public void finalize() {
    howmany--;
  }

  static void setQueryInterval(long secs) {
    rdbmsModeScheduler.setQueryInterval(secs);
  }

}
