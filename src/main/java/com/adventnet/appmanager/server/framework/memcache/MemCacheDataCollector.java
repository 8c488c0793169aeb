/*
 * Collects one poll of Memcached metrics for a monitored resource and checks that a host and port
 * answer as a Memcached server. callMain opens a TCP socket, sends "stats", parses the "STAT name
 * value" lines into a map, and passes that map to a chain of helpers that each append "key=value"
 * lines to one shared StringBuffer. The helpers turn counters into per-minute rates and ratios by
 * comparing them with the previous poll's values. Those previous values live in a static map keyed
 * by resource ID, so they persist between calls and are shared by every instance. discover runs a
 * lighter check that sends "version" and writes the result back into the given Properties.
 */
package com.adventnet.appmanager.server.framework.memcache;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is used to collect Metrics from Memcached
 */
public class MemCacheDataCollector implements CustomDCInf,DiscoveryInterface{// No I18N
      /**
       * Stat names to look up in the parsed stats map; each entry maps a name to itself, so every
       * lookup below returns the same key it was given.
       */
      private static HashMap<String,String> memcacheAttributes=new HashMap<String,String>();
      /**
       * Rounds to at most two decimals. The US symbols force '.' as the decimal separator, so
       * Double.valueOf can parse the formatted text back whatever the default locale is.
       */
      DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));// No I18N
      static {
          memcacheAttributes.put("rusage_system","rusage_system");// No I18N
          memcacheAttributes.put("rusage_user","rusage_user");// No I18N
          memcacheAttributes.put("bytes","bytes");// No I18N
          memcacheAttributes.put("limit_maxbytes","limit_maxbytes");// No I18N
          memcacheAttributes.put("get_hits","get_hits");// No I18N
          memcacheAttributes.put("get_misses","get_misses");// No I18N
          memcacheAttributes.put("curr_connections","curr_connections");// No I18N
          memcacheAttributes.put("curr_items","curr_items");// No I18N
          memcacheAttributes.put("bytes_read","bytes_read");// No I18N
          memcacheAttributes.put("bytes_written","bytes_written");// No I18N
          memcacheAttributes.put("cmd_get","cmd_get");// No I18N
          memcacheAttributes.put("cmd_set","cmd_set");// No I18N
          memcacheAttributes.put("evictions","evictions");// No I18N
          memcacheAttributes.put("threads","threads");// No I18N
          memcacheAttributes.put("version","version");// No I18N
          memcacheAttributes.put("uptime","uptime");// No I18N
      }

      /**
       * Previous-poll values, keyed first by resource ID and then by attribute name ("polltime",
       * "hits", "misses", "gets", "sets", "bytesread", "byteswritten", "uptime"); -1 from
       * getPreviousValue means no entry yet.
       */
      private static HashMap<String,HashMap<String, Long>> previousVals = new HashMap<String,HashMap<String, Long>>();

      /**
       * Returns newline-separated "key=value" text for one poll. Every failure path returns early
       * with script_availability, script_message, custom_dc_error_message and
       * custom_dc_error_code; connection failures report availability 1, while the success path
       * reports 0.
       */
      public String callMain(Properties props) {
          StringBuffer memcachedData = new StringBuffer();
          String resourceID = (String)props.get("resourceid");// No I18N
          // The resource ID keys all stored previous values, so without it no rate can be computed
          // and the poll stops before any network work.
          if(resourceID == null || resourceID.length() == 0) {
              memcachedData.append("script_availability=0\n");// No I18N
              memcachedData.append("script_message=Resource ID is not available\n");// No I18N
              memcachedData.append("custom_dc_error_message=Resource ID is not available\n");// No I18N
              memcachedData.append("custom_dc_error_code=error\n");// No I18N

              return memcachedData.toString();
          }
          
          // Stays -1 on a resource's first poll, when no poll time has been stored; computeValue
          // then prints "-" because no previous counters exist either.
          double pollInterval = -1;
          long currTime = System.currentTimeMillis();
          long prevTime = getPreviousValue(resourceID,"polltime");// No I18N
          if(prevTime != -1){
              pollInterval = (currTime - prevTime)/(1000*60.0);// in minutes
          }
          // Rounded to two decimals, e.g. 95000 ms between polls gives 1.5833 minutes, stored as
          // 1.58.
          if(pollInterval > 0){
              pollInterval = Double.valueOf(twoDForm.format(pollInterval));           
          }
          
          // Connect time in milliseconds; checkTransctionStatus adds it to response_total.
          long timeToGetConn = -1;
          
          BufferedReader bin = null;
          BufferedOutputStream bout = null;
          Socket memcacheConn = null;
          try {
              long before = System.currentTimeMillis();
              // Returns null for a non-numeric port, which the next check reports the same way as
              // a socket that did not connect.
              memcacheConn = createSockConnection(props);
              if(memcacheConn == null || !memcacheConn.isConnected()){ 
                  memcachedData.append("script_availability=1\n");// No I18N
                  memcachedData.append("script_message=Could not connect to the Memcached server\n");// No I18N
                  memcachedData.append("custom_dc_error_message="+FormatUtil.getString("am.weclient.memcached.exception.socket.text")+"\n");// No I18N
                  memcachedData.append("custom_dc_error_code=error\n");// No I18N
                  return memcachedData.toString();
              }
             // Measured only around the connect call, unlike responseTime below, which starts at
             // currTime.
             timeToGetConn =  System.currentTimeMillis() - before;
          } catch (java.net.UnknownHostException ex) {
              memcachedData.append("script_availability=1\n");// No I18N
              memcachedData.append("script_message=Unknown Host\n caused by "+ex+"\n");// No I18N
              memcachedData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.memcached.auth.invalidhost")+"\n");// No I18N
              memcachedData.append("custom_dc_error_code=error\n");// No I18N
              ex.printStackTrace();
              return memcachedData.toString();
          } catch (java.net.SocketTimeoutException ex) {
              memcachedData.append("script_availability=1\n");// No I18N
              memcachedData.append("script_message=Connection time out \n caused by "+ex+"\n");// No I18N 
              memcachedData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.api.memcached.notrunningmsg",new String[]{(String)props.get("HostName"),(String)props.get("Port")})+"\n");// No I18N
              memcachedData.append("custom_dc_error_code=error\n");// No I18N
              ex.printStackTrace();
              return memcachedData.toString();
          } catch (java.net.ConnectException ex) {
              memcachedData.append("script_availability=1\n");// No I18N
              memcachedData.append("script_message=Could not create connection caused by "+ex+"\n");// No I18N
              memcachedData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.api.memcached.notrunningmsg",new String[]{(String)props.get("HostName"),(String)props.get("Port")})+"\n");// No I18N
              memcachedData.append("custom_dc_error_code=error\n");// No I18N
              ex.printStackTrace();
              return memcachedData.toString();
          }catch(java.net.NoRouteToHostException ex){
              memcachedData.append("script_availability=1\n");// No I18N
              memcachedData.append("script_message=Could not create connection caused by "+ex+"\n");// No I18N
              memcachedData.append("custom_dc_error_message="+FormatUtil.getString("am.weclient.memcached.exception.connection.text")+"\n");// No I18N
              memcachedData.append("custom_dc_error_code=error\n");// No I18N
              ex.printStackTrace();
              return memcachedData.toString();
          } catch (Exception ex) {
              // Catches anything the specific network exceptions above miss, such as an
              // IllegalArgumentException for an out-of-range port or a null host name.
              memcachedData.append("script_availability=1\n");// No I18N
              memcachedData.append("script_message=Unexpected error caused by "+AMSecurityUtil.encodeHTML(ex.getMessage())+"\n");// No I18N
              memcachedData.append("custom_dc_error_message="+AMSecurityUtil.encodeHTML(ex.getMessage())+"\n");// No I18N
              memcachedData.append("custom_dc_error_code=error\n");// No I18N
              ex.printStackTrace();
              // The socket may already exist here, so it is closed because this path returns
              // before the finally block further down.
              try{
                 if(memcacheConn != null) {
                     memcacheConn.close();
                     memcacheConn = null;
                 }
              }catch(Exception ex2){
                   ex2.printStackTrace();
              }
              return memcachedData.toString();
          }

          try {
              bout = new BufferedOutputStream(memcacheConn.getOutputStream());
              bin = new BufferedReader(new InputStreamReader(memcacheConn.getInputStream()));
              // The reply is a series of "STAT name value" lines ending with "END"; executeCommand
              // stops at END and does not include it in the list.
              String command = "stats \r\n ";// No I18N
              ArrayList<String> outputLines = executeCommand(bout, bin, command);
              // Taken from currTime, the start of callMain, so it covers connecting as well as the
              // stats round trip.
              long responseTime = System.currentTimeMillis() - currTime;
              // Null means the write or a read failed (including a 3000 ms read timeout); empty
              // means END came straight away.
              if((outputLines == null) || (outputLines.size() == 0)) {
                  memcachedData.append("script_availability=0\n");// No I18N
                  memcachedData.append("script_message=stats command is not executed sucessfully\n");// No I18N
                  memcachedData.append("custom_dc_error_message="+FormatUtil.getString("am.weclient.memcached.exception.stats.text")+"\n");// No I18N
                  memcachedData.append("custom_dc_error_code=error\n");// No I18N

                  return memcachedData.toString();
              }

              memcachedData.append("script_availability=0\n");// No I18N
              memcachedData.append("script_responsetime="+responseTime+"\n");// No I18N
              memcachedData.append("resptime="+responseTime+"\n");// No I18N

              // Later helpers read only this map; a missing stat leaves its lookup null, which the
              // parsing helpers catch as NumberFormatException and skip.
              HashMap<String, String> keyVal = formatListAsMap(outputLines);
              getCPUUsage(keyVal, memcachedData);
              getMemUsage(keyVal, memcachedData);
              // Must run before getRequests: the hit ratio reads the stored "gets" from the
              // previous poll, and getRequests overwrites it with this poll's count. In the other
              // order the gets difference would be 0 and hitratio would always print 0.
              getHitsAndMisses(resourceID, keyVal, pollInterval, memcachedData);
              getConnsUsage(keyVal, memcachedData);
              getItemsUsage(keyVal, memcachedData);
              getRequests(resourceID, keyVal, pollInterval, memcachedData);
              getNetworkUsage(resourceID, keyVal, pollInterval, memcachedData);
              getMoreDetails(keyVal, memcachedData);
              // May append an Information message if uptime did not grow since the last poll.
              checkServerUptimeStatus(resourceID, keyVal, memcachedData);
              // Reuses the open streams, so it must run before the finally block closes them.
              checkTransctionStatus(bout, bin, props, timeToGetConn, memcachedData);
              
              // Recorded last, so the poll time is stored only when every metric step above ran
              // without throwing.
              updatePreviousValsMap(resourceID, "polltime", currTime);

          } catch (Exception ex) {
              // Whatever lines were appended before the exception are still returned.
              ex.printStackTrace();
              return memcachedData.toString();
          } finally {
              // Closes the streams before the socket that owns them; a failure while closing is
              // only printed.
              try {
                  if(bout != null) { 
                      bout.close();
                      bout = null;
                  }
                  if(bin != null) { 
                      bin.close();
                      bin = null;
                  }

                  if(memcacheConn != null) {
                      memcacheConn.close();
                      memcacheConn = null;
                  }

              } catch (Exception ex) {
                  ex.printStackTrace();
              }
          }

          return memcachedData.toString();
      }

      /**
       * Discovery is the same check as CheckAuthentication and returns the same Properties object
       * it was given.
       */
      public Properties discover(Properties config) {
          Properties toreturn = CheckAuthentication(config);
          return toreturn;
      }

      /**
       * Writes "authentication" ("passed" or "failed") into props, and on failure also "error"
       * with a localized message, then returns that same props. Passing needs a TCP connection
       * plus a first reply line that starts with "version".
       */
      public Properties CheckAuthentication(Properties props){
          BufferedReader bin = null;
          BufferedOutputStream bout = null;
          Socket memcacheConn = null;
          try {
              System.out.println("Memcached : Checking authentication for host "+props.get("HostName")+" port "+props.get("Port"));// No I18N
              // The port is parsed here only to report a bad port with its own message;
              // createSockConnection parses it again.
              try{
                  Integer.parseInt((String)props.get("Port"));// No I18N
              }catch(NumberFormatException ex){
                  System.out.println("Memcached : Invalid port :"+props.get("Port"));// No I18N
                  ex.printStackTrace();
                  props.put("authentication", "failed");// No I18N
                  props.put("error",FormatUtil.getString("am.webclient.discovery.porterror.message",new String[]{(String)props.get("Port")}));// No I18N
                  return props;
              }
              // A null return cannot happen here because the port already parsed, so the connected
              // check is what decides.
              memcacheConn = createSockConnection(props);
              if(memcacheConn != null && !memcacheConn.isConnected()){
                  System.out.println("Memcached : Failed to connect with memcached server for "+props.get("HostName")+" port "+props.get("Port"));// No I18N
                  props.put("authentication", "failed");// No I18N
                  props.put("error",FormatUtil.getString("am.webclient.api.memcached.failedmsg",new String[]{(String)props.get("HostName"),(String)props.get("Port")}));// No I18N
                  return props;
              }
              bout = new BufferedOutputStream(memcacheConn.getOutputStream());
              bin = new BufferedReader(new InputStreamReader(memcacheConn.getInputStream()));
              // Sent in fromAuth mode, where executeCommand returns a list only if the first reply
              // line starts with "version" and returns null for any other first line.
              String command = "version \r\n ";// No I18N
              ArrayList<String> outputLines = executeCommand(bout, bin,command,true);
              
              // An empty list means the connection closed before any line arrived.
              if((outputLines == null) || (outputLines.size() == 0)) {
                  System.out.println("Memcached server is not running on the specified host {"+props.get("HostName")+"} and port{"+props.get("Port")+"}. Please check the credentials.");// No I18N
                  props.put("authentication", "failed");// No I18N
                  props.put("error",FormatUtil.getString("am.webclient.api.memcached.notrunningmsg",new String[]{(String)props.get("HostName"),(String)props.get("Port")}));// No I18N
                  return props;
              }
              props.put("authentication", "passed");// No I18N
          }catch (java.net.UnknownHostException ex) {
              System.out.println("Memcached : Failed to connect with memcached server for "+props.get("HostName")+" port "+props.get("Port")+" : Invalid Host name.");// No I18N
              ex.printStackTrace();
              props.put("authentication", "failed");// No I18N
              props.put("error",FormatUtil.getString("am.webclient.memcached.auth.invalidhost"));// No I18N
          } catch (java.net.SocketTimeoutException ex) {
              System.out.println("Memcached : Failed to connect with memcached server for "+props.get("HostName")+" port "+props.get("Port")+" : Invalid port");// No I18N
              ex.printStackTrace();
              props.put("authentication", "failed");// No I18N
              props.put("error",FormatUtil.getString("am.webclient.api.memcached.notrunningmsg",new String[]{(String)props.get("HostName"),(String)props.get("Port")}));// No I18N
          } catch (java.net.ConnectException ex) {
              System.out.println("Memcached : Failed to connect with memcached server for "+props.get("HostName")+" port "+props.get("Port"));// No I18N
              ex.printStackTrace();
              props.put("authentication", "failed");// No I18N
              props.put("error",FormatUtil.getString("am.webclient.api.memcached.notrunningmsg",new String[]{(String)props.get("HostName"),(String)props.get("Port")}));// No I18N
          }catch(java.net.NoRouteToHostException ex){
              System.out.println("Memcached : Could not create connection ");// No I18N
              ex.printStackTrace();
              props.put("authentication", "failed");// No I18N
              props.put("error",FormatUtil.getString("am.weclient.memcached.exception.connection.text"));// No I18N
          } catch (Exception ex) {
              System.out.println("Memcached : Failed to connect with memcached server for "+props.get("HostName")+" port "+props.get("Port"));// No I18N
              ex.printStackTrace();
              props.put("authentication", "failed");// No I18N
              props.put("error",FormatUtil.getString("am.webclient.discovery.unabletoconnect.message",new String[]{(String)props.get("HostName"),(String)props.get("Port")}));// No I18N
          }finally {
              try{
                  if(bout != null) { 
                      bout.close();
                      bout = null;
                  }
                  if(bin != null) { 
                      bin.close();
                      bin = null;
                  }
                  if(memcacheConn != null) {
                      memcacheConn.close();
                      memcacheConn = null;
                  }

              }catch(Exception ex){
                  //Do nothing
              }
          }
          return props;
      }

      /**
       * Opens a plain TCP socket to HostName and Port with a 3000 ms limit for connecting and for
       * each later read. Connect failures propagate as UnknownHostException,
       * SocketTimeoutException, ConnectException and so on to the caller's catch blocks.
       */
      private Socket createSockConnection(Properties props) throws Exception{// No I18N
          int timeout = 3000;
          String hostName = (String) props.get("HostName");// No I18N
          int port = -1;
          try{
              port = Integer.parseInt((String)props.get("Port"));// No I18N
          }catch(NumberFormatException ex){
              // A non-numeric or missing port returns null instead of throwing; callers treat null
              // as a failed connection.
              return null;
          }
          Socket memcacheConn =  new Socket();
          memcacheConn.connect(new InetSocketAddress(hostName , port), timeout);
          // Without this read timeout a silent server would block readLine in executeCommand
          // indefinitely; with it, readLine throws after 3000 ms and executeCommand returns null.
          memcacheConn.setSoTimeout(timeout);
          // Leaves Nagle's algorithm enabled for the small command writes.
          memcacheConn.setTcpNoDelay(false);
          return memcacheConn;
      }

      /**
       * Normal mode: collects reply lines until END or a status line, used for stats and for the
       * set/get/delete test.
       */
      private ArrayList<String> executeCommand(BufferedOutputStream bout,BufferedReader bin,String command){
          return executeCommand(bout, bin, command, false);
      }
      
      /**
       * Writes one command, flushes, then reads lines. Returns null if the write fails or any read
       * throws (including a read timeout), the lines seen so far at EOF, or the list when a stop
       * line arrives. Matching is case-insensitive on the lowercased line, but the original line
       * is what gets stored.
       */
      private ArrayList<String> executeCommand(BufferedOutputStream bout,BufferedReader bin,String command,boolean fromAuth){
          ArrayList<String> outputLines = null;
          try {
              // Uses the platform default charset; the commands here are plain ASCII.
              bout.write(command.getBytes());
              bout.flush();
          } catch (Exception ex) {
              ex.printStackTrace();
              return outputLines;
          }
          String s1="";// No I18N
          outputLines = new ArrayList<String>();
          String line = null;
          try {
              while ((line =  bin.readLine()) != null) {
                  s1 = line.toLowerCase();
                  // END is checked first and is never added, so a "get" reply yields the VALUE
                  // header line and the data line, for example "VALUE AppManTestKey 1 19" and
                  // "AppManagerTestValue".
                  if (s1.startsWith("end")) {// No I18N
                      return outputLines;
                  }
                  // In auth mode only the first line decides: a version reply is returned as a
                  // one-element list, and anything else gives null.
                  if(fromAuth){
                     if(s1.startsWith("version")){// No I18N
                         outputLines.add(line.substring(0, line.length()));
                         return outputLines;
                     }else{
                         outputLines =  null;
                         return  outputLines;
                     }
                  }
                  else if(s1.startsWith("not_stored") || s1.startsWith("stored") || s1.startsWith("deleted") || s1.startsWith("error") || s1.startsWith("client_error") || s1.startsWith("server_error")){// No I18N
                      // A status reply such as STORED, NOT_STORED, DELETED or an error line ends
                      // the read and is stored as the last element, so callers can test it with
                      // contains.
                      outputLines.add(line.substring(0, line.length()));
                      return outputLines;
                  }
                  // Ordinary lines, such as "STAT ..." lines or a get reply's data, are kept and
                  // the loop waits for the next one.
                  outputLines.add(line);
              }
          } catch (Exception ex) {
              // A read timeout or I/O error discards any lines already read.
              outputLines =  null;
              ex.printStackTrace();
          }

          return outputLines;
      }

      /**
       * Copies the raw rusage strings as they are, without parsing or rounding.
       */
      private void getCPUUsage(HashMap<String, String> keyVal,StringBuffer memcachedData){
          String systemCPU = keyVal.get(memcacheAttributes.get("rusage_system"));// No I18N
          String userCPU = keyVal.get(memcacheAttributes.get("rusage_user"));// No I18N

          memcachedData.append("systemcpu=");// No I18N
          memcachedData.append(systemCPU);// No I18N
          memcachedData.append("\n");// No I18N

          memcachedData.append("usercpu=");// No I18N
          memcachedData.append(userCPU);// No I18N
          memcachedData.append("\n");// No I18N
      }

      /**
       * Converts bytes to megabytes and derives the free amount and percentages. Example:
       * bytes=16777216 and limit_maxbytes=67108864 give usedmemory=16.0, totalmemory=64.0,
       * freememory=48.0, usedmemoryinper=25.0 and freememoryinper=75.0.
       */
      private void getMemUsage(HashMap<String, String> keyVal,StringBuffer memcachedData){
          String strUsedMemory = keyVal.get(memcacheAttributes.get("bytes"));// No I18N
          String strTotalMemory = keyVal.get(memcacheAttributes.get("limit_maxbytes"));// No I18N

          long usedMemory = -1;
          long totalMemory = -1;

          try{
              usedMemory = Long.parseLong(strUsedMemory);
          } catch (NumberFormatException e) {
              System.out.println("Memcached : ERROR while parsing the used-memory <val="+strUsedMemory+">"); // No I18N
          }
          try{
              totalMemory = Long.parseLong(strTotalMemory);
          } catch (NumberFormatException e) {
              System.out.println("Memcached : ERROR while parsing the total-memory <val="+strTotalMemory+">");// No I18N
          }

          double usedMemoryMB = -1;
          double totalMemoryMB = -1;

          if(usedMemory != -1){
              // Divides by 1024*1024 and rounds to two decimals, then parses back to a double for
              // output.
              usedMemoryMB = Double.valueOf(twoDForm.format((double)usedMemory/(1024*1024)));
              memcachedData.append("usedmemory=");// No I18N
              memcachedData.append(usedMemoryMB);// No I18N
              memcachedData.append("\n");// No I18N
          }
          if(totalMemory != -1){
              totalMemoryMB = Double.valueOf(twoDForm.format((double)totalMemory/(1024*1024)));
              memcachedData.append("totalmemory=");// No I18N
              memcachedData.append(totalMemoryMB);// No I18N
              memcachedData.append("\n");// No I18N
          }
          // Free memory and the percentages are written only when both values parsed; if either is
          // missing, only the line for the one that parsed appears.
          if((usedMemoryMB != -1) && (totalMemoryMB != -1)){
              memcachedData.append("freememory=");// No I18N
              memcachedData.append(totalMemoryMB-usedMemoryMB);// No I18N
              memcachedData.append("\n");// No I18N

              // Uses the rounded megabyte values, so the percentage carries their rounding.
              double usedMemoryInPer = ((usedMemoryMB*100)/totalMemoryMB);
              usedMemoryInPer = Double.valueOf(twoDForm.format(usedMemoryInPer));

              // Derived from the rounded used percentage, so the two percentages add up to 100.
              double freeMemoryInPer = 100.0-usedMemoryInPer;

              memcachedData.append("usedmemoryinper=");// No I18N
              memcachedData.append(usedMemoryInPer);// No I18N
              memcachedData.append("\n");// No I18N

              memcachedData.append("freememoryinper=");// No I18N
              memcachedData.append(freeMemoryInPer);// No I18N
              memcachedData.append("\n");// No I18N
          }
      }

      /**
       * Emits hitratio plus per-minute hits and misses. The ratio needs this poll's cmd_get as
       * well as get_hits, and is computed before "hits" is stored so that it compares against the
       * previous poll.
       */
      private void getHitsAndMisses(String resourceID,HashMap<String, String> keyVal,double pollInterval,StringBuffer memcachedData){
          String strHits = keyVal.get(memcacheAttributes.get("get_hits"));// No I18N
          String strMisses = keyVal.get(memcacheAttributes.get("get_misses"));// No I18N

          long currHits = -1;
          long currMisses = -1;

          try{
              currHits = Long.parseLong(strHits);
          } catch (NumberFormatException e) {
              System.out.println("Memcached : ERROR while parsing the HITS <val="+strHits+">");// No I18N
          }
          try{
              currMisses = Long.parseLong(strMisses);
          } catch (NumberFormatException e) {
              System.out.println("Memcached : ERROR while parsing the MISSES <val="+strMisses+">");// No I18N
          }

          String strTotalGets = keyVal.get(memcacheAttributes.get("cmd_get"));// No I18N
          long totalGets = -1;
          try{
              totalGets = Long.parseLong(strTotalGets);
          } catch (NumberFormatException e) {
              System.out.println("Memcached : ERROR while parsing the No. of Gets Requests <val="+strTotalGets+">"); // No I18N
          }

          if((currHits != -1) && (totalGets != -1)){
              computeRatio(resourceID, currHits, totalGets,"hits","gets","hitratio",memcachedData);// No I18N
          }
          // The rate is computed before the value is stored; swapping these two calls would make
          // every rate 0.
          if(currHits != -1){
              computeValue(resourceID, currHits,"hits",pollInterval,memcachedData);// No I18N
              updatePreviousValsMap(resourceID, "hits", currHits);// No I18N
          }
          if(currMisses != -1){
              computeValue(resourceID, currMisses,"misses",pollInterval,memcachedData);// No I18N
              updatePreviousValsMap(resourceID, "misses", currMisses);// No I18N
          }

      }

      /**
       * Copies the current connection count unchanged.
       */
      private void getConnsUsage(HashMap<String, String> keyVal,StringBuffer memcachedData){
          String currConns = keyVal.get(memcacheAttributes.get("curr_connections"));// No I18N
          memcachedData.append("connections=");// No I18N
          memcachedData.append(currConns);// No I18N
          memcachedData.append("\n");// No I18N
      }

      /**
       * Copies the current item count unchanged.
       */
      private void getItemsUsage(HashMap<String, String> keyVal,StringBuffer memcachedData){
          String itemsCached = keyVal.get(memcacheAttributes.get("curr_items"));// No I18N
          memcachedData.append("itemscached=");// No I18N
          memcachedData.append(itemsCached);// No I18N
          memcachedData.append("\n");// No I18N
      }

      /**
       * Reports bytes_read and bytes_written as KB per minute by passing 1024 as the divider.
       * Example: a bytes_read rise from 1048576 to 2097152 over 5.0 minutes gives 1024 KB, so
       * bytesread=204.8.
       */
      private void getNetworkUsage(String resourceID,HashMap<String, String> keyVal,double pollInterval,StringBuffer memcachedData){
          String strBytesRead = keyVal.get(memcacheAttributes.get("bytes_read"));// No I18N
          String strBytesWritten = keyVal.get(memcacheAttributes.get("bytes_written"));// No I18N

          long bytesRead = -1;
          long bytesWritten = -1;
          try{
              bytesRead = Long.parseLong(strBytesRead);
          }catch(NumberFormatException e){
              System.out.println("Memcached : ERROR while parsing the No. of Bytes Read <val="+strBytesRead+">"); //No I18N
          }
          try{
              bytesWritten = Long.parseLong(strBytesWritten);
          }catch(NumberFormatException e){
              System.out.println("Memcached : ERROR while parsing the No. of Bytes written <val="+strBytesWritten+">"); //No I18N
          }

          if(bytesRead != -1){
              computeValue(resourceID, bytesRead,"bytesread",pollInterval,memcachedData,1024);// No I18N
              updatePreviousValsMap(resourceID, "bytesread", bytesRead);// No I18N
          }
          if(bytesWritten != -1){
              computeValue(resourceID, bytesWritten,"byteswritten",pollInterval,memcachedData,1024);// No I18N
              updatePreviousValsMap(resourceID, "byteswritten", bytesWritten);// No I18N
          }
      }

      /**
       * Stores this poll's gets and sets after computing their rates; the stored "gets" is also
       * the baseline for the next poll's hitratio.
       */
      private void getRequests(String resourceID,HashMap<String, String> keyVal,double pollInterval,StringBuffer memcachedData){
          String strGets = keyVal.get(memcacheAttributes.get("cmd_get"));// No I18N
          String strSets = keyVal.get(memcacheAttributes.get("cmd_set"));// No I18N

          long currGets =-1;
          long currSets = -1;
          try{
              currGets = Long.parseLong(strGets);
          } catch (NumberFormatException e) {
              System.out.println("Memcached : ERROR while parsing the No. of Gets Requests <val="+strGets+">"); // No I18N
          }
          try{
              currSets = Long.parseLong(strSets);
          } catch (NumberFormatException e) {
              System.out.println("Memcached : ERROR while parsing the No.of Sets Requests <val="+strSets+">"); // No I18N
          }

          if(currGets != -1){
              computeValue(resourceID, currGets,"gets",pollInterval,memcachedData);// No I18N
              updatePreviousValsMap(resourceID, "gets", currGets);// No I18N
          }
          if(currSets != -1){
              computeValue(resourceID, currSets,"sets",pollInterval,memcachedData);// No I18N
              updatePreviousValsMap(resourceID, "sets", currSets);// No I18N
          }

      }

      /**
       * Copies evictions, threads and version unchanged; evictions is a cumulative count, not a
       * rate.
       */
      private void getMoreDetails(HashMap<String, String> keyVal,StringBuffer memcachedData){
          String evictions = keyVal.get(memcacheAttributes.get("evictions"));// No I18N
          String threads = keyVal.get(memcacheAttributes.get("threads"));// No I18N
          String version = keyVal.get(memcacheAttributes.get("version"));// No I18N

          memcachedData.append("evictions=");// No I18N
          memcachedData.append(evictions);// No I18N
          memcachedData.append("\n");// No I18N

          memcachedData.append("threads=");// No I18N
          memcachedData.append(threads);// No I18N
          memcachedData.append("\n");// No I18N

          memcachedData.append("version=");// No I18N
          memcachedData.append(version);// No I18N
          memcachedData.append("\n");// No I18N
      }

      /**
       * Stores the current uptime and flags a restart when uptime did not grow since the last
       * poll. Example: previous 5000 and current 30 append "restarted before 30 seconds"; a
       * current value of 600 gives "10 mins".
       */
      private void checkServerUptimeStatus(String resourceID,HashMap<String,String> keyVal,StringBuffer memcachedData){

          String strUptime = keyVal.get(memcacheAttributes.get("uptime"));// No I18N
          long uptime = -1;
          try{
              uptime = Long.parseLong(strUptime);
          }catch(Exception ex){
              System.out.println("Memcached : ERROR while parsing the uptime <val="+strUptime+">"); // No I18N
              ex.printStackTrace();
          }
          // An unparsable or missing uptime leaves the stored value unchanged.
          if(uptime == -1){
              return;
          }

          long currentUptime = uptime;
          long previousUptime = getPreviousValue(resourceID, "uptime");// No I18N
          // The first poll only records a baseline.
          if(previousUptime == -1){
              updatePreviousValsMap(resourceID, "uptime", currentUptime);// No I18N
              return;
          }
          // Stored before the comparison, so the next poll compares against this value whether or
          // not a restart is reported.
          updatePreviousValsMap(resourceID, "uptime", currentUptime);// No I18N
      
          // Equal values fall through and are reported as a restart, as well as smaller ones.
          if(previousUptime<currentUptime){
              return;
          }

          // memcached server has restarted !!!
          if(uptime < 60){
              // Under a minute is shown in seconds; otherwise whole minutes, using integer
              // division, so 119 seconds shows as 1 min.
              memcachedData.append("custom_dc_error_message=Memcached server is restarted before "+uptime+" seconds\n");
          }else{
              memcachedData.append("custom_dc_error_message=Memcached server is restarted before "+(uptime/60)+" mins\n");
          }

          memcachedData.append("custom_dc_error_code=Information\n");// No I18N
      }

      /**
       * Rate with no unit scaling.
       */
      private void computeValue(String resourceID,long currVal,String attrbName,double pollInterval,StringBuffer memcachedData){
          computeValue(resourceID, currVal, attrbName, pollInterval, memcachedData, 1);
      }

      /**
       * Writes attrbName as the increase since the previous poll, divided by pollInterval and
       * rounded to two decimals. Example: hits going from 1000 to 1600 over 5.0 minutes gives
       * hits=120.0. It prints "-" when there is no previous value or the counter went down; it
       * does not store the new value, so callers do that afterwards.
       */
      private void computeValue(String resourceID,long currVal,String attrbName,double pollInterval,StringBuffer memcachedData,double divider){
          long previousVal = getPreviousValue(resourceID, attrbName);
          if(previousVal == -1){
              memcachedData.append(attrbName);
              memcachedData.append("=");// No I18N
              memcachedData.append("-");// No I18N
              memcachedData.append("\n");// No I18N
          }else{
              double diff = -1;
              // With divider 1 the subtraction stays in long arithmetic; otherwise both values are
              // scaled first in double.
              if(divider == 1){
                  diff = (currVal - previousVal);
              }else{
                  diff = ((double)currVal/divider) - (previousVal/divider);
              }
              // A drop means the counter was reset since the last poll, for example after a server
              // restart, so no rate is reported.
              if(diff < 0){
                  memcachedData.append(attrbName);
                  memcachedData.append("=");// No I18N
                  memcachedData.append("-");// No I18N
                  memcachedData.append("\n");// No I18N
              }else{              
                  double valPerMin = diff/pollInterval;
                  valPerMin = Double.valueOf(twoDForm.format(valPerMin));             
                  memcachedData.append(attrbName);
                  memcachedData.append("=");// No I18N
                  memcachedData.append(valPerMin);
                  memcachedData.append("\n");// No I18N
              }

          }           
      }
     
      /**
       * Writes the percentage that the increase in A is of the increase in B since the last poll.
       * Example: hits going from 100 to 190 while gets go from 200 to 300 gives 90 * 100 / 100 =
       * 90.0. Unlike computeValue it does not use the poll interval.
       */
      private void computeRatio(String resourceID,long currValA,long currValB,String attrbNameA,String attrbNameB,String ratioAttrbName,StringBuffer memcachedData){
          long prevValA = getPreviousValue(resourceID, attrbNameA);
          long prevValB = getPreviousValue(resourceID, attrbNameB);

          // Both baselines are needed; on a resource's first poll neither exists.
          if((prevValA == -1) || (prevValB == -1)){
              memcachedData.append(ratioAttrbName);
              memcachedData.append("=");// No I18N
              memcachedData.append("-");// No I18N
              memcachedData.append("\n");// No I18N
              return;
          }

          // A negative difference means a counter reset, and that gives "-" below.
          long diff1 = (currValA-prevValA);
          long diff2 = (currValB-prevValB);
          if((diff1 < 0) || (diff2 < 0)){
              memcachedData.append(ratioAttrbName);
              memcachedData.append("=");// No I18N
              memcachedData.append("-");// No I18N
              memcachedData.append("\n");// No I18N
              return;
          }
          // Prints 0 when either side did not move, which also avoids dividing by a zero gets
          // difference.
          if((diff1 == 0) || (diff2 == 0)){
              memcachedData.append(ratioAttrbName);
              memcachedData.append("=");// No I18N
              memcachedData.append(0);
              memcachedData.append("\n");// No I18N
              return;
          }

          double ratioPerMin = ((diff1*100.0)/(double)diff2);
          ratioPerMin = Double.valueOf(twoDForm.format(ratioPerMin));
          memcachedData.append(ratioAttrbName);
          memcachedData.append("=");// No I18N
          memcachedData.append(ratioPerMin);
          memcachedData.append("\n");// No I18N
      }

      /**
       * Returns -1 when the resource or attribute has no stored value, so callers cannot tell a
       * stored -1 apart from a missing one.
       */
      private long  getPreviousValue(String resourceID,String attrbName){
          long val = -1;
          HashMap<String, Long> hmap = previousVals.get(resourceID);
          if(hmap == null){
              return val;
          }
          Long obj = hmap.get(attrbName);
          if(obj == null){
              return val;
          }
          val = obj.longValue();
          return val;
      }

      /**
       * Creates the per-resource map on first use and overwrites any earlier value for the
       * attribute.
       */
      private void updatePreviousValsMap(String resourceID,String attrbName,long val){
          HashMap<String,Long> hmap = previousVals.get(resourceID);
          if(hmap == null){
              hmap = new HashMap<String,Long>();
              hmap.put(attrbName, val);
              previousVals.put(resourceID, hmap);
          }else{
              hmap.put(attrbName, val);
          }
      }

      /**
       * Turns lines such as "STAT curr_items 42" into curr_items -> 42. The first token is
       * skipped, the key is lowercased and the value is kept as text, with any tokens after the
       * third ignored.
       */
      private HashMap<String, String> formatListAsMap(ArrayList<String> outputLines){
         String each = "";// No I18N
         StringTokenizer tokens; 
         HashMap<String,String> keyVal = new HashMap<String,String>();
          try {
              // The try wraps the whole loop, so a line with fewer than three space-separated
              // tokens throws NoSuchElementException and stops parsing there, keeping only the
              // pairs before it.
              for(int i=0; i<outputLines.size();i++) {
                  each = outputLines.get(i);
                  tokens=new StringTokenizer(each," ");// No I18N
                  tokens.nextToken();
                  String key = tokens.nextToken();
                  String value = tokens.nextToken();
                  keyVal.put(key.toLowerCase(),value);
              }
          } catch (Exception exe) {
              exe.printStackTrace();
              AMLog.debug("Memcached : Error while formating the value of outputLines ="+outputLines+", Error message ="+exe.getMessage());// No I18N
          }
          return keyVal;
      }
      
      /**
       * Runs only when the Transaction property is "yes" (any case). It times a set, a get and a
       * delete of one fixed test key on the already open connection and writes response_set,
       * response_get, response_del and response_total in milliseconds. Otherwise all four are
       * written as "-".
       */
      private void checkTransctionStatus(BufferedOutputStream bout,BufferedReader bin,Properties props,long timeToGetConn,StringBuffer memcachedData){
          String transaction = props.getProperty("Transaction");
          boolean shouldCheckTrans = ((transaction != null) && transaction.equalsIgnoreCase("yes"));
          if(shouldCheckTrans){
              // The total starts from the connect time measured in callMain, then adds each
              // command's round trip.
              long totalTransTime = timeToGetConn;
              StringBuffer cmdBuff = new StringBuffer();
              cmdBuff.append("set").append(" ");// No I18N
              cmdBuff.append("AppManTestKey").append(" ");// No I18N
              cmdBuff.append("1").append(" ");// No I18N
              cmdBuff.append("0").append(" ");// No I18N
              String value = "AppManagerTestValue";// No I18N
              // Builds "set AppManTestKey 1 0 19" (key, flags, expiry, byte count) followed by
              // CRLF, then the 19-character value and CRLF, as the Memcached text protocol expects
              // for a store.
              cmdBuff.append(value.length()).append(" ").append("\r\n");// No I18N
              cmdBuff.append(value).append("\r\n");// No I18N
              long before = System.currentTimeMillis();
              ArrayList tempList = executeCommand(bout, bin, cmdBuff.toString());
              long diff = System.currentTimeMillis() - before;
              // readLine strips CRLF, so the reply line must be exactly "STORED"; only then are
              // get and delete sent.
              if((tempList != null) && tempList.contains("STORED")){// No I18N
                  totalTransTime += diff;
                  memcachedData.append("response_set=").append(diff).append("\n");// No I18N        
                  cmdBuff = new StringBuffer();
                  cmdBuff.append("get").append(" ");// No I18N
                  cmdBuff.append("AppManTestKey").append("\r\n");// No I18N
                  before = System.currentTimeMillis();
                  // Its time is added to the total even when the value is not found, but
                  // response_get is written only when the data line comes back.
                  tempList = executeCommand(bout, bin, cmdBuff.toString());
                  diff = System.currentTimeMillis() - before;
                  totalTransTime += diff;
                  if((tempList != null) && tempList.contains("AppManagerTestValue")){// No I18N
                      memcachedData.append("response_get=").append(diff).append("\n");// No I18N
                  }
                  cmdBuff = new StringBuffer();
                  cmdBuff.append("delete").append(" ");// No I18N
                  cmdBuff.append("AppManTestKey").append("\r\n");// No I18N
                  before = System.currentTimeMillis();
                  // Removes the test key so it does not stay in the cache.
                  tempList = executeCommand(bout, bin, cmdBuff.toString());
                  diff = System.currentTimeMillis() - before;
                  totalTransTime += diff;
                  if((tempList != null) && tempList.contains("DELETED")){// No I18N
                      memcachedData.append("response_del=").append(diff).append("\n");// No I18N
                  }
                  if(totalTransTime != -1){
                      memcachedData.append("response_total=").append(totalTransTime).append("\n");// No I18N
                  }
              }else if((tempList != null) && tempList.contains("NOT_STORED")){// No I18N
                  // A set that is not stored is reported as Information, with no get or delete
                  // attempted.
                  memcachedData.append("custom_dc_error_message=Data not stored in Cache server\n");// No I18N
                  memcachedData.append("custom_dc_error_code=Information\n");// No I18N
              }else if((tempList != null) && (tempList.contains("ERROR") || tempList.contains("CLIENT_ERROR") || tempList.contains("SERVER_ERROR"))){// No I18N
                  memcachedData.append("custom_dc_error_message=Error occured while storing the data\n");// No I18N
                  memcachedData.append("custom_dc_error_code=error\n");// No I18N
              }
          }else{
              // Placeholders keep the same four keys in the output when the transaction test is
              // off.
              memcachedData.append("response_set=").append("-").append("\n");// No I18N
              memcachedData.append("response_get=").append("-").append("\n");// No I18N
              memcachedData.append("response_del=").append("-").append("\n");// No I18N
              memcachedData.append("response_total=").append("-").append("\n");// No I18N
          }
      }
    
    /**
     * Runs one callMain with fixed connection properties and prints the returned text.
     */
    public static void main(String args[])throws java.net.SocketException,java.io.IOException{
        MemCacheDataCollector m = new MemCacheDataCollector();
        Properties p = new Properties();
        p.setProperty("HostName","172.16.0.141");//No I18N
        p.setProperty("Port","555");//No I18N
        p.setProperty("resourceid","1000032");//No I18N
        System.out.println("-------------------------------------------------");//No I18N
        System.out.println(m.callMain(p));
    }

}
