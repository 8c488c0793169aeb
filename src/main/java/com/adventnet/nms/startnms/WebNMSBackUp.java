/*
 * Reads backup jobs from conf/BackUp.conf and runs them on a schedule, or all at once on request.
 * initialize turns each element into one job, stored as four parallel vectors (hour, weekday,
 * month day and class name) that stay aligned by index. run then loops forever: getTheInterval
 * finds the smallest delay that SchedulingInterval gives for any job, and the loop counts it down
 * in one-minute sleeps. When it runs out, the matching classes are built by reflection as
 * BackUpInterface and run. Both the scheduled path and runAllBackUps hold a shared static lock and
 * wrap the work between suspendNMS and resumeNMS, which switch the PureServerUtils backup flags
 * and the global Scheduler.
 */
package com.adventnet.nms.startnms;

import com.adventnet.management.backup.BackUpInterface;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.nms.util.SchedulingInterval;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jdbc.BackupException;

public class WebNMSBackUp implements RunProcessInterface
{
    /**
     * The flag is static, so once any instance has initialized, isInitialized reports true on
     * every instance.
     */
    private static boolean isInitialized = false;
    /**
     * hours, monthDays, weekDays and backUpPrograms are parallel: index i in each describes one
     * job, and getData always appends to all four together.
     */
    private Vector hours = new Vector(); 
    private Vector monthDays = new Vector(); 
    private Vector weekDays = new Vector(); 
    private Vector backUpPrograms = new Vector(); 
    /**
     * Turns a (month day, weekday, hour) triple into a delay, which run counts down against
     * elapsed milliseconds.
     */
    private SchedulingInterval ri = new SchedulingInterval();
        
    public void callMain(String[] args)
    {                
        // initialize must come first, because run returns at once when no jobs were loaded and
        // otherwise never returns.
        initialize();       
        run(); 
    }

    public static void main(String args[])
    {
        new WebNMSBackUp().callMain(args);
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public void initialize()
    {
        String fName = new StringBuffer().append(PureUtils.rootDir).append("/conf/BackUp.conf").toString();

        XMLDataReader backupreader = new XMLDataReader(fName,false);
        Vector nodes = backupreader.getRootChildNodes();
        Enumeration e = nodes.elements();
        while (e.hasMoreElements()) {
            XMLNode node = (XMLNode) e.nextElement();
            // only element nodes carry backup entries
            if (node.getNodeType() != XMLNode.ELEMENT) {
                continue;
            }
            // The TABLES_TO_BACKUP element is skipped because it does not describe a scheduled
            // job.
            if(node.getNodeName().equals("TABLES_TO_BACKUP")){
                continue;
            }

            // Every other element's attributes become at most one job.
            getData(node.getAttributeList());
        } 
        
        isInitialized = true;
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("WebNMSBackUp module Initialized"),1);
    }      

    private void getData(Hashtable hpAttributes)
    {
        if (hpAttributes == null) {
            return;
        }
        String className = (String) hpAttributes.get("className");

        // An entry without className is ignored even if it has schedule attributes.
        if (className == null) {
            return;
        }
        String userSpecHour = (String) hpAttributes.get("HOUR");
        String dailyOption = (String) hpAttributes.get("DAILY");
        String weeklyOption = (String) hpAttributes.get("WEEKLY");
        String userSpecweekday = (String) hpAttributes.get("DAY_OF_THE_WEEK");
        String userSpecmonthday = (String) hpAttributes.get("DAY_OF_THE_MONTH");
        // DAILY takes priority over WEEKLY and HOUR, giving hour "24" with "*" for both weekday
        // and month day.
        if (dailyOption != null && dailyOption.equalsIgnoreCase("true")) {
            hours.addElement("24");
            weekDays.addElement("*");
            monthDays.addElement("*");
            backUpPrograms.addElement(className);
            return;
        }
        // WEEKLY gives hour "24" on "SUN", with "-1" marking the month day as unused.
        if (weeklyOption != null && weeklyOption.equalsIgnoreCase("true")) {
            hours.addElement("24");
            weekDays.addElement("SUN");
            monthDays.addElement("-1");
            backUpPrograms.addElement(className);
            return;
        }    
        // Without DAILY or WEEKLY, an entry needs HOUR or it is dropped.
        if (userSpecHour == null) {
            return;
        }

        hours.addElement(userSpecHour);           
        backUpPrograms.addElement(className);
        // DAY_OF_THE_MONTH wins over DAY_OF_THE_WEEK, and the unused field gets "-1". If neither
        // is given, both get "*", so the job runs at that hour on any day.
        if (userSpecmonthday != null) {
            monthDays.addElement(userSpecmonthday);
            weekDays.addElement("-1");
        } else if (userSpecweekday != null) {
            weekDays.addElement(userSpecweekday);
            monthDays.addElement("-1");
        } else {
            weekDays.addElement("*");
            monthDays.addElement("*");
        }
    }

    /**
     * Holds the class names due at the next wakeup, and is rebuilt by each getTheInterval call.
     */
    Vector backUps = new Vector();
    private void run() 
    {
        long interval = getTheInterval(); 
       
        // -1 means no jobs are configured, so the scheduler thread ends here.
        if (interval == -1){
            return;
        }
        int calculatedInterval = 0; 
        while (true) {
            long start = System.currentTimeMillis(); 
            try { 
                // The countdown moves in one-minute steps, so a backup can start up to about a
                // minute after it is due.
                Thread.sleep(60000); 
            } catch(InterruptedException e) {}

            // Elapsed time is measured rather than assumed to be 60000, so oversleeping still
            // counts toward the countdown.
            calculatedInterval = (int) (System.currentTimeMillis() - start);
            
            // Example: starting at 150000, the remainder goes to 90000, then 30000, then -30000,
            // and only that negative value triggers the backups.
            interval = interval - calculatedInterval; 

            // Only a negative remainder runs the backups, so a remainder of exactly zero waits one
            // more minute.
            if (interval < 0) {
                runBackUps();
                interval = getTheInterval();
            } else if (calculatedInterval <= 0 || calculatedInterval >= 90000 ) {
                // clock jumped; recompute the remaining time
                interval = getTheInterval();
            }
        }
    }
               
    private long getTheInterval() 
    {
        // Returns the -1 sentinel that run checks for when nothing is configured.
        if (backUpPrograms.isEmpty()) {
            return -1;
        }
        long min;
        long sec = 0;
        try {
            // The first job's delay seeds the minimum, and the loop below then compares every job,
            // including this one.
            min = ri.getInterval((String) monthDays.elementAt(0), (String) weekDays.elementAt(0), (String) hours.elementAt(0));
        } catch (Exception e) {
            SystemUtil.cout.println(NmsUtil.GetString("Invalid entries in Backup.conf file. Dafaulting to Daily backup"));
            System.err.println(NmsUtil.GetString("Invalid entries in Backup.conf file. Dafaulting to Daily backup"));
            e.printStackTrace();
            // The bad entry is overwritten in place with "-1", "*" and "24", so later calls reuse
            // those values instead of failing again.
            monthDays.setElementAt("-1", 0);
            weekDays.setElementAt("*", 0);
            hours.setElementAt("24", 0);
            min = ri.getInterval((String) monthDays.elementAt(0), (String) weekDays.elementAt(0), (String) hours.elementAt(0));
        }

        long interval = min;
       
        // Groups class names by their delay as a string key, so jobs due at the same moment run
        // together.
        Hashtable jobs = new Hashtable();
        for (int i = 0; i < backUpPrograms.size(); i++) {          
            try {
                sec = ri.getInterval((String) monthDays.elementAt(i), (String) weekDays.elementAt(i), (String) hours.elementAt(i));
            }catch (Exception e) {
                SystemUtil.cout.println(NmsUtil.GetString("Invalid entries in Backup.conf file. Dafaulting to Daily backup"));
                System.err.println(NmsUtil.GetString("Invalid entries in Backup.conf file. Dafaulting to Daily backup"));
                e.printStackTrace();
                monthDays.setElementAt("-1", i);
                weekDays.setElementAt("*", i);
                hours.setElementAt("24", i);
                sec = ri.getInterval((String) monthDays.elementAt(i), (String) weekDays.elementAt(i), (String) hours.elementAt(i));
            }
            Vector v = (Vector) jobs.get(String.valueOf(sec));

            if (v == null) { 
                v = new Vector(); 
            }
            v.addElement(backUpPrograms.elementAt(i));
            jobs.put(String.valueOf(sec), v);
            // Keeps the smallest delay seen, which becomes both the return value and the key for
            // choosing the due jobs.
            if (sec < interval) { 
                interval = sec; 
            }            
        }
        // Picks the group whose delay equals the minimum just found.
        Vector minVect = (Vector) jobs.get(String.valueOf(interval));

        // Cleared first so only the jobs for this wakeup remain, and none carry over from the
        // previous one.
        backUps.removeAllElements();
        for (int i = 0; i < minVect.size(); i++) {
            backUps.addElement(minVect.elementAt(i));
        }
        return interval;
    }
       
    public void shutDown() { }

    /**
     * A single static lock shared by runBackUps and runAllBackUps, so scheduled and on-demand
     * backups never overlap, even across instances.
     */
    private static Integer syncInt = new Integer(100);
    private void runBackUps() 
    {
        synchronized(syncInt) {
            try {
                // If suspending throws, both flags are cleared and no backup runs.
                suspendNMS();
            } catch(Throwable e) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Problem in suspending the schedulers of NMS : "),e);
                PureServerUtils.backUpInProcess_Session = false;
                PureServerUtils.backUpInProcess = false;
                return;
            }

            try {

                for(int i = 0; i < backUps.size(); i++) {
                    // Each class needs a public no-argument constructor and must implement
                    // BackUpInterface. Because the try wraps the whole loop, one failure skips the
                    // remaining jobs.
                    BackUpInterface obj = (BackUpInterface) Class.forName((String) backUps.elementAt(i)).newInstance();
                    obj.runBackUp(new Date());
                    // This message is logged once after each job completes, not once at the end.
                    NmsLogMgr.MISCUSER.log(NmsUtil.GetString("BackUp of WebNMS is finished. All the schedulers would be resumed."),1);
                }
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while running backup programs: ")+e,e);
            } catch(Throwable e) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while running backup programs.")+e,e);
                NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Error while running backup programs. Trying to resume the suspended schedulers."),1);
            }

            try {
                // The catches above do not return, so resuming is attempted even after a backup
                // fails.
                resumeNMS();
            } catch(Throwable e) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Problem in resuming the schedulers of NMS : "),e);
                PureServerUtils.backUpInProcess_Session = false;
                PureServerUtils.backUpInProcess = false;
            }
        }
    }

    public void runAllBackUps() throws BackupException{

        // Relies on initialize having filled backUpPrograms, since otherwise the list is empty and
        // this throws.
        if(backUpPrograms.size() == 0) {
            String message = NmsUtil.GetString("No Backup program configured in <WebNMS-HOME>/conf/BackUp.conf file.");
            throw new BackupException(message);
        }
        synchronized(syncInt) {
            try {    
                suspendNMS();
            } catch(Throwable e) {
                String message = NmsUtil.GetString("Problem in suspending the schedulers of NMS : ");
                String message2 = NmsUtil.GetString("Failed to take backup of WebNMS ");
                NmsLogMgr.MISCERR.fail(message,e);
                NmsLogMgr.MISCERR.log(message2,1);
                PureServerUtils.backUpInProcess_Session = false;
                PureServerUtils.backUpInProcess = false;
                throw new BackupException(message + message2,e);            
            }

            try {

                // Runs every configured job in order, ignoring its schedule.
                for(int i = 0; i < backUpPrograms.size(); i++) {
                    BackUpInterface obj = (BackUpInterface) Class.forName((String) backUpPrograms.elementAt(i)).newInstance();
                    obj.runBackUp(new Date());
                }
            } catch (Exception e) {
                String message = NmsUtil.GetString("Exception while running backup programs: ");
                NmsLogMgr.MISCERR.fail(message ,e);
                throw new BackupException(message,e);            
            } catch(Throwable e) {
                String message = NmsUtil.GetString("Error while running backup programs.");
                NmsLogMgr.MISCERR.fail(message,e);
                NmsLogMgr.MISCUSER.log(message,1);
                throw new BackupException(message,e);
            }

            try {
                resumeNMS();            
            } catch(Throwable e) {
                String message = NmsUtil.GetString("Problem in resuming the schedulers of NMS : ");
                NmsLogMgr.MISCERR.fail(message,e);
                PureServerUtils.backUpInProcess_Session = false;
                PureServerUtils.backUpInProcess = false;
                throw new BackupException(message,e);
            }
        }
    }

    private void suspendNMS() {
    	NmsLogMgr.MISCUSER.log(NmsUtil.GetString("BackUp of Web NMS is started. All the schedulers would be suspended during this operation."),1);

		//set the flag that isbackupin progress is set as true to avoid modules 
        //entering and tries to write  something in queue
        PureServerUtils.backUpInProcess_Session = true;
        //suspend the scheduler threads to avoid the writing of 
        //TRAPLOGWR or PerfCollector Schedulers while Backup is going on.
        if(!Scheduler.suspendAll()) {
        	// A failed suspend is only logged, and the backup still goes ahead.
        	NmsLogMgr.MISCERR.fail(NmsUtil.GetString("problem suspending Schedulers"),null);
        }
        //These hard coded sleep is to make sure any of the trap handler thread, Synchronizer cleaner thread is not currently 
        //running when we suspend the scheduler and write something in the queue.  
        try { Thread.sleep(15000); } catch(InterruptedException ie) {}

        // backUpInProcess is set only after the 15-second pause, while backUpInProcess_Session was
        // already set earlier, so the two flags mark different phases.
        PureServerUtils.backUpInProcess = true;
    }


    /**
     * Resumes only if Scheduler reports a suspended state, and returns false only when resuming
     * throws.
     */
    public static boolean checkAndResumeNMS() {

    	if(Scheduler.isSuspended()) {
    		try {
    			resumeNMS();
    			return true;
            } catch(Throwable e) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Problem in resuming the schedulers of NMS : "),e);                
                return false;
            }
    	} else {
    		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Schedulers of NMS are not in suspended state"),1);
    		return true;
    	}    	
    }
    
    /**
     * Static so that checkAndResumeNMS can call it without an instance.
     */
    private static void resumeNMS() {
    	//resetting the backup flag and then resuming the schedulers.
    	//if it is resumed first then trap handler will try writing to buffer and it remains in
    	//the queue.
        PureServerUtils.backUpInProcess_Session = false;
        PureServerUtils.backUpInProcess = false;
        Scheduler.resumeAll();
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Succesfully resumed all the schedulers."),1);
    }
}
