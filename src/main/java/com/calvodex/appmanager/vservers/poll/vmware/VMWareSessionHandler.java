/*
 * Keeps one vSphere login per device name in a process-wide singleton, so pollers can reuse a
 * VimPortType instead of logging in on every call. getInstance builds the handler once: it reads
 * timeouts from server config, registers a shutdown hook that logs out every session, and starts a
 * timer that probes each cached session every 20 minutes and drops those that fail. The long
 * getVimService overload logs in and stores the ServerConnection and the ServiceContent under the
 * device name. The short overload and getServiceContent read those two maps back. getPerfMgr and
 * serverLoggedIn use the cached ServiceContent to reach the performance manager.
 */
package com.calvodex.appmanager.vservers.poll.vmware;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NoPermission;
import com.vmware.vim25.PerfInterval;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.ws.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class VMWareSessionHandler {

  /**
   * Lazily created singleton; only getInstance assigns it, under the class lock.
   */
  private static VMWareSessionHandler user_session = null;
  private boolean shutdown = false;
  /**
   * Maps device name to its logged-in ServerConnection. The login overload of getVimService writes
   * it, the keep-alive task iterates and removes from it on the timer thread, and callers read it
   * at the same time, so it is a concurrent map.
   */
  private ConcurrentHashMap viConnectionMap = new ConcurrentHashMap();
  /**
   * Maps device name to the ServiceContent captured at login. Entries are only ever put, never
   * removed, so an entry stays after the keep-alive task drops the matching connection.
   */
  private ConcurrentHashMap viServiceContentMap = new ConcurrentHashMap();
  private Timer timer = null;
  private static boolean show_DEBUG = true;
  /**
   * Keep-alive period of 1200 seconds, scheduled as 1,200,000 ms.
   */
  final static int KEEPALIVE_DELAY_SEC = 60 * 20; // 20 minute in secs

  /**
   * Reference to the vSphere root ServiceInstance object, the target of the currentTime call used
   * as a liveness probe.
   */
  public final static ManagedObjectReference SERVICE_INSTANCE_MOR =
      new ManagedObjectReference();
  /**
   * Timeouts in milliseconds (180000 is 3 minutes) applied to cached clients; setTimeOutVariables
   * may overwrite them from server config values given in seconds.
   */
  public static int vSphereReadTimeOut = 180000;
  public static int vSphereConnectionTimeOut = 180000;

  static {
    SERVICE_INSTANCE_MOR.set_value("ServiceInstance");
    SERVICE_INSTANCE_MOR.setType("ServiceInstance");
  }

  /**
   * Synchronized so concurrent first callers create only one handler; init runs before the
   * instance is returned, so the timer and the shutdown hook start once per JVM.
   */
  public static synchronized VMWareSessionHandler getInstance() {
    if (user_session == null) {
      user_session = new VMWareSessionHandler();
      user_session.init();
    }
    return user_session;
  }

  // read the timeouts, add shutdown hook and start the keep-alive timer
  private void init() {
    setTimeOutVariables();
    addShutdownHook();
    keepAliveSession();
  }

  /**
   * At JVM exit the hook cancels the keep-alive timer first, then logs out each connection from a
   * snapshot array of the map values.
   */
  private void addShutdownHook() {
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        StartUtil.printStr(" VMWare : vimonitor shutdown hook called for ==> " + viConnectionMap);
        shutdown = true;
        if (timer != null) {
          timer.cancel();
        }
        Collection sessionObjList = viConnectionMap.values();
        ServerConnection[] valArr =
            (ServerConnection[])sessionObjList.toArray(new ServerConnection[sessionObjList.size()]);
        int size = valArr.length;
        for (int j = 0; j < size; j++) {
          ServerConnection sc = valArr[j];
          sc.logout();
          StartUtil.printStr(" VMWare : logout session for -->" + sc);
        }
      } //end of run method
    });
  }
  /**
   * Logs out every cached connection from a snapshot array but leaves the entries in both maps.
   */
  public void closeExistingVMWareConnections() {
    Collection sessionObjList = viConnectionMap.values();
    ServerConnection[] valArr =
        (ServerConnection[])sessionObjList.toArray(new ServerConnection[sessionObjList.size()]);
    int size = valArr.length;
    for (int j = 0; j < size; j++) {
      ServerConnection sc = valArr[j];
      sc.logout();
      StartUtil.printStr(" VMWare : logout session for -->" + sc);
    } // end of for loop
  }

  /**
   * The timer runs once immediately (delay 0) and then every KEEPALIVE_DELAY_SEC seconds. Dead
   * device names are collected during the scan and removed after it. Each device is checked inside
   * its own try, so one failure does not stop the rest.
   */
  private void keepAliveSession() {
    timer = new Timer();
    try {
      timer.scheduleAtFixedRate(new TimerTask() {
        public void run() {
          long startTime = System.currentTimeMillis();
          printDebug(" vmware.keepalivecheck.started !! ");
          List cleanUpList = new ArrayList(2);
          int size = viConnectionMap.size();
          printDebug(" vmware.keepalive.session.size  " + size);
          Iterator viServiceIterator = viConnectionMap.keySet().iterator();
          while (viServiceIterator.hasNext()) {
            try {
              String deviceName = (String)viServiceIterator.next();
              ServerConnection sc = getServerConnection(deviceName);
              boolean alive = isAlive(sc);
              if (!alive) {
                cleanUpList.add(deviceName);
              }
              printDebug("KeepAlive check for " + deviceName + " : " + alive);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          } // end of while
          int limit = cleanUpList.size();
          for (int i = 0; i < limit; i++) {
            String devName = (String)cleanUpList.get(i);
            viConnectionMap.remove(devName);
          }
          long endTime = System.currentTimeMillis();
          printDebug(" vmware.keepalivecheck.totaltime " +
                        ((endTime - startTime) / 1000) + "msec");
        }
      }, 0, KEEPALIVE_DELAY_SEC * 1000L);
    }
    catch (Exception e) {
      System.out.println(" VMWare KeepAlive session could not be completed.  ");
      e.printStackTrace();
    }
  }

  /**
   * Probes the session by asking the server for its current time; any exception, including one
   * from a null service, yields false.
   */
  public boolean isAlive(VimPortType service) {
    boolean alive = false;
    try {
      service.currentTime(SERVICE_INSTANCE_MOR);
      alive = true;
    }
    catch (Exception e) {
      printDebug("vmware.keepalivecheck.failed");
    }
    return alive;
  }

  /**
   * Same probe as the VimPortType overload, using the service taken from the connection; a null
   * connection returns false without any call.
   */
  public boolean isAlive(ServerConnection sc) {
    boolean alive = false;
    if (sc == null) {
      return alive;
    }
    VimPortType service = sc.getVimService();
    try {
      service.currentTime(SERVICE_INSTANCE_MOR);
      alive = true;
    }
    catch (Exception e) {
      printDebug("vmware.keepalivecheck.failed");
    }
    return alive;
  }

  /**
   * Returns the cached service only if it answers the probe, after reapplying the configured read
   * and connect timeouts to its web-service client. Returns null when nothing is cached or the
   * probe fails, and leaves the map entry in place.
   */
  public VimPortType getVimService(String deviceName) {
    ServerConnection sc = getServerConnection(deviceName);
    if (sc == null) {
      return null;
    }
    VimPortType service = sc.getVimService();
    if (isAlive(service)) {
      Client wsc = service.getWsc();
      wsc.setReadTimeout(vSphereReadTimeOut);
      wsc.setConnectTimeout(vSphereConnectionTimeOut);
      return service;
    }
    return null;
  }

  /**
   * Overload without an SSL version; passes null for it.
   */
  public VimPortType getVimService(String deviceName, String port,
                                   String userName, String password,boolean createNewConn) throws
      MalformedURLException, InvalidLogin, RemoteException, Exception {
     return  getVimService(deviceName, port,userName, password,null,createNewConn);
  }


  /**
   * With createNewConn false, a live cached service is reused. Otherwise, or when none is live, it
   * logs in again and replaces the stored connection and service content for deviceName.
   * sslVersion is only logged.
   */
  public VimPortType getVimService(String deviceName, String port,
                                   String userName, String password,String sslVersion,boolean createNewConn) throws
      MalformedURLException, InvalidLogin, RemoteException, Exception {

    VimPortType service = null;
    if(!createNewConn)
    {
    service = getVimService(deviceName);
    if (service != null) {
      return service;
    }
    }
    String apiFolder = "sdk";
    StringBuffer protocol = new StringBuffer("https");
    protocol.append("://");
    protocol.append(deviceName);
    protocol.append(":");
    protocol.append(port);
    protocol.append("/");
    protocol.append(apiFolder);
    String urlStr = protocol.toString();

    AMLog.debug(" VMWareSessionHandler.urlStr >> " + urlStr + " >>" + sslVersion);
    try {
    	// Credentials arrive encoded for FormatUtil and are decoded before login.
    	userName = FormatUtil.decodeSplCharacters(userName);
    	password = FormatUtil.decodeSplCharacters(password);
    	// the TLS version is negotiated by the JVM (the SDK takes no protocol argument)
    	ServiceInstance si = new ServiceInstance(new URL(urlStr), userName, password, false);
      System.out.println(" VMWareSessionHandler.si >> " + si);
      ServerConnection sc = si.getServerConnection();
      ServiceContent serviceContent = si.getServiceContent();
      System.out.println(" VMWareSessionHandler.ServiceInstance >> " + sc);
      // The maps are written only after ServiceInstance construction succeeds, so a failed login
      // leaves any previous entry in place.
      viConnectionMap.put(deviceName, sc);
      viServiceContentMap.put(deviceName, serviceContent);
      service = sc.getVimService();
    }
    catch (MalformedURLException e) {
      System.out.println(" VMWareSessionHandler.ERROR >>>> " + e);
      e.printStackTrace();
      throw new MalformedURLException(e.getMessage());
    }
    catch (InvalidLogin e) {
      System.out.println(" VMWareSessionHandler.ERROR  for device:" + deviceName + " =======> " + e);
      e.printStackTrace();
      throw new InvalidLogin();
    }catch(NoPermission e) {
    	AMLog.debug("VMWareSessionHandler.ERROR  for device:" + deviceName + " =======> " + e);
        e.printStackTrace();
        throw new NoPermission();
    }
    catch (RemoteException e) {
    	System.out.println(" VMWareSessionHandler.ERROR  for device:" + deviceName + " =======> " + e);
      e.printStackTrace();
      throw new RemoteException(e.getMessage());
    }
    catch (Exception e) {
      System.out.println(" VMWareSessionHandler.ERROR for device:"+deviceName+"=======> " + e);
      e.printStackTrace();
      throw new Exception(e.getMessage());
    }
    System.out.println(" VMWareSessionHandler.service for device:"+deviceName+"========>" + service);
    // A fresh login gets a fixed 180000 ms read timeout here; the configured vSphere timeouts are
    // applied only on the cached path in getVimService(deviceName).
    Client wsc = service.getWsc();
    wsc.setReadTimeout(180000);
    return service;
  }

  /**
   * Plain map lookup with no liveness check; returns null when nothing is cached for devName.
   */
  public ServerConnection getServerConnection(String devName) {
    ServerConnection sc = (ServerConnection)viConnectionMap.get(devName);
    return sc;
  }

  public ServiceContent getServiceContent(String deviceName) {
    return (ServiceContent) viServiceContentMap.get(deviceName);
  }

  /**
   * Prints only while show_DEBUG is true, which it is by default.
   */
  private static void printDebug(String str) {
    if (show_DEBUG) {
      System.out.println("DEBUG:  " + str);
    }
  }

  /**
   * Command-line check with args in this order: device, port, user name and password. It reuses a
   * cached session or opens one, then prints.
   */
  public static void main(String[] args) throws MalformedURLException,
      RemoteException, Exception {
    String deviceName = args[0];
    String port = args[1];
    String username = args[2];
    String password = args[3];
    VMWareSessionHandler sessionMgr =
        VMWareSessionHandler.getInstance();
    sessionMgr.getVimService(deviceName, port, username,
        password,false);
    System.out.println(" Got the connection !!!! ");
  } // end of main function

  /**
   * Asks the device's performance manager to update an interval with a 60-second sampling period
   * and length 7200. Only RemoteException is caught and logged.
   */
  public void serverLoggedIn(String deviceName, VimPortType vimService) {
    PerfInterval interval = new PerfInterval();
    interval.samplingPeriod = 60;
    interval.length = 7200;
    ManagedObjectReference perfManager = getPerfMgr(deviceName);
    try {
      vimService.updatePerfInterval(perfManager, interval);
    }
    catch (RemoteException ex) {
      System.err.println("Error: [vmmonitor] problem in creating a one minute perf interval");
      ex.printStackTrace();
    }
  }

  /**
   * Calls getVimService(deviceName) only so a live cached client has its timeouts reapplied; the
   * result is discarded. It then reads perfManager from the ServiceContent cached at login. With
   * no cached content, the dereference fails inside the try and null is returned.
   */
  public static ManagedObjectReference getPerfMgr(String deviceName) {
    VMWareSessionHandler sessionMgr =
        VMWareSessionHandler.getInstance();
    sessionMgr.getVimService(deviceName);
    ManagedObjectReference perfMgr = null;
    try {
      ServiceContent sc = sessionMgr.getServiceContent(deviceName);
      perfMgr = sc.perfManager;
    }catch(Exception e) {e.printStackTrace();}
    return perfMgr;
  }
  /**
   * Config values are in seconds and become milliseconds; for example, "300" gives 300000. A
   * non-numeric value is caught and logged, and keys after it are not read, so defaults or values
   * already set stay.
   */
  private void setTimeOutVariables()
  {
      try {
          if (DBUtil.hasServerConfigValue("am.vsphere.read.timeout")) {
              vSphereReadTimeOut = Integer.parseInt(DBUtil.getServerConfigValue("am.vsphere.read.timeout"))*1000;
          } 
          if (DBUtil.hasServerConfigValue("am.vsphere.connection.timeout")) {
              vSphereConnectionTimeOut = Integer.parseInt(DBUtil.getServerConfigValue("am.vsphere.connection.timeout"))*1000;
          }   
          
      } catch (Exception ee) {
            ee.printStackTrace();
        }
  }
}
