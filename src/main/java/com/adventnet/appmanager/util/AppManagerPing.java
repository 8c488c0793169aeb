/*
 * Runs the operating system's ping, arp, netstat and ifconfig commands in RunCommand threads and
 * turns their text output into Properties or Hashtables. A static initializer pings localhost once
 * to set NmsUtil.nativePing and to record whether ping output looks English, and the later parsing
 * relies on that flag. ping either calls NativePing on Windows when native tests are enabled, or
 * calls getExecPingProps once per attempt. getExecPingProps builds a platform-specific command,
 * waits for it under a timeout and judges reachability from language-specific reply text. On
 * success ping then pulls a response time out of the output. PING_CMD, ARP_CMD, NETSTAT_CMD and
 * timestamp are shared static fields that each call rewrites, so the values ping reads are those
 * left by the most recent getExecPingProps call.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.util.NativePing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppManagerPing
{

    /**
     * Read once in the static block; every platform branch below tests a prefix of this value,
     * such as "Linux", "Windows" or "SunOS".
     */
    private static String osname;
    /**
     * Rewritten by every getExecPingProps call; ping later prints it at the head of the failure
     * output, so it shows the command of the latest call.
     */
    static String PING_CMD = "ping -n 1";
    /**
     * getArpAddrs leaves this unchanged on Windows, so there the initial "arp -a" runs unless
     * another branch changed it earlier.
     */
    static String ARP_CMD = "arp -a";
    /**
     * getInterfaces and getRTAddrs change this on non-Windows systems only; on Windows the current
     * value runs.
     */
    static String NETSTAT_CMD = "netstat -rn";
    /**
     * Default try count passed by the two-argument getExecPingProps; it stays a string because it
     * is spliced straight into the command text.
     */
    static String num_try="1";
    /**
     * Set to the formatted current time by each getExecPingProps call and read by ping when it
     * composes the initial-try and retry messages.
     */
    static String timestamp="null";
    /**
     * Decided once from the localhost ping output; it switches Windows loss-percentage parsing on
     * or off and is checked first in getIdxTextForResponseTime.
     */
    private static boolean isPingOpInEng = true;
    /**
     * Created lazily on the first native ping and set back to null when raw-socket access is
     * denied, so a later call would build a fresh one.
     */
    public static NativePing nPing = null;
    /**
     * Runs once at class load. The localhost ping here decides both whether native ping is used
     * and how later output is parsed, so the first use of the class waits for this ping.
     */
    static
    {
        osname = System.getProperty("os.name");
        // Native ping is used on Windows only when the system ping of localhost fails
        NmsUtil.nativePing = true;
        // A timeout of 0 is raised to 10 seconds inside getExecPingProps, so class loading can
        // wait about ten seconds when localhost does not answer.
        Properties pingOutputProps = getExecPingProps("localhost", 0);
        boolean pingResult = Boolean.valueOf(pingOutputProps.getProperty("result")).booleanValue();
        AMLog.debug("AppManagerPing  : pingResult value is "+pingResult);
        // The flag was set true just above, so in effect this is true only when the localhost ping
        // failed on Windows; a failed ping on Linux still gives false.
        boolean doNativePing = !pingResult && NmsUtil.nativePing && osname.contains("Windows");
        AMLog.debug("AppManagerPing  : doNativePing value is "+doNativePing);
        if(doNativePing) {
            NmsUtil.nativePing = true;
        } else {
            NmsUtil.nativePing = false;
        }
        AMLog.debug("AppManagerPing  : NmsUtil.nativePing FIRST value is "+NmsUtil.nativePing);
        // The test constant overrides the localhost decision and forces native ping on every
        // platform.
        if(PingTestConstants.NATIVEPING_TESTS_ENABLED)
        {
           NmsUtil.nativePing = true;
        }
        AMLog.debug("AppManagerPing  : NmsUtil.nativePing SECOND value is "+NmsUtil.nativePing);
        // The output is either the raw command text or the fixed timeout message set in
        // getExecPingProps.
        String lhPingOutput = pingOutputProps.getProperty("output");
        Constants.logDiagnosticInfo("localhost ping outputt: "+ lhPingOutput);
        // A null output, as when the host fails validation and an empty Properties comes back,
        // becomes an empty string, which makes the flag false.
        lhPingOutput = lhPingOutput == null ? "" : lhPingOutput.toLowerCase();
        // Any one marker is enough, and "time" is broad: the timeout message "ping test timed out"
        // lowercases to text containing "time", so a timed-out localhost ping also counts as
        // English.
        isPingOpInEng = lhPingOutput.indexOf("reply from") != -1 
            || lhPingOutput.indexOf("bytes from") != -1
                || lhPingOutput.indexOf("time") != -1;
        Constants.logDiagnosticInfo("isPingOpInEng: "+ isPingOpInEng);
    }

    /**
     * No retries, one try per attempt and the default port-test timeout, through the four-argument
     * ping.
     */
    public static Properties ping(String host) {
        return ping(host, 0);
    }

    /**
     * Expects the host in args[0] and the retry count in args[1]; fewer arguments or a non-numeric
     * count throw before any ping runs.
     */
    public static void main(String[] args) {
        Properties p = ping(args[0], Integer.parseInt(args[1]));
        boolean result = (new Boolean(p.getProperty("result"))).booleanValue();
        if ( !result ) {
            System.out.println("Device " + args[0] + " is not reachable");
        } else {
            System.out.println("Device " + args[0] + " is reachable");
            String resp = p.getProperty("responseTime");
            // ping stores "-1" when it could not parse a time, so only a real value is printed.
            if ( resp != null && !(resp.equals("-1"))) {
                System.out.println(" RESSSSS "+ p.getProperty("responseTime"));
            }
        }
    }

    /**
     * Uses the class default of a single try.
     */
    public static Properties getExecPingProps(String host, int timeout ) {
        return getExecPingProps(host, timeout, num_try);
    }
    
    /**
     * Returns Properties with "output" (command text or a timeout message) and "result" ("true" or
     * "false"). A host that fails the pattern check returns an empty Properties with neither key,
     * which callers reading with Boolean treat as false. Timeouts are in seconds.
     */
    public static Properties getExecPingProps(String host, int timeout, String num_tries) {
        Properties prop = new Properties();
        // Any colon makes the host IPv6, which changes the command on Solaris, Linux and FreeBSD.
        boolean isIPV6 = ( host.indexOf(":") != -1 ) ;
        boolean result = false;
        // Zero or negative timeouts become 10 seconds, which also sets the polling limit further
        // down.
        if ( timeout <= 0 ) {
            timeout = 10;
        }
        String intfName = null;
        // The parse only validates; a non-numeric count such as "x" is replaced by "1" and the
        // value stays a string.
        try {
            Integer.parseInt(num_tries);
        } catch(Exception e) {
            AMLog.info("AppManagerPing: Exception in getting proper number of tries:"+num_tries);
           num_tries ="1";
        }
        // The interface name is appended only in the Linux and FreeBSD IPv6 commands; a null name
        // leaves the -I option out.
        if ( isIPV6 ) {
            intfName = IPV6Util.getNetworkInterfaceName();
        }
        
        SimpleDateFormat formatter=null;
	    // The timestamp format follows the global DateFormat setting, "dd MMM yyyy" for "default"
	    // and "MM/dd/yyyy" otherwise, and the result goes to the shared timestamp field.
	    if("default".equals(DBUtil.getGlobalConfigValue("DateFormat"))){
	    	  formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	      }
	      else{
	    	  formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	    }
	     timestamp = formatter.format(new Date());
        String cmd;

        // Solaris takes the host and count as positional arguments after -w, for example
        // "/usr/sbin/ping -w 10 host 1".
        if ( osname.startsWith("SunOS") || osname.startsWith("Solaris")) {
            if ( isIPV6 ) {
                PING_CMD = "/usr/sbin/ping6 -w " + timeout;
            } else {
                PING_CMD = "/usr/sbin/ping -w " + timeout;
            }
            cmd = new String(PING_CMD + " " +host+" "+num_tries);
        } else if ( osname.startsWith("Linux")) {
            if ( isIPV6 ) {
                PING_CMD = "/usr/bin/ping6 -c " + num_tries + " -w "+timeout;
                if ( intfName != null ) {
                    PING_CMD  = PING_CMD + " -I " + intfName; 
                }
            } else {
                // The pingcommand system property replaces the whole IPv4 command, so its own
                // count and timeout options are used instead of num_tries and timeout.
                if(System.getProperty("pingcommand")!=null){
                    PING_CMD = System.getProperty("pingcommand");
                }else{
                    PING_CMD = "/bin/ping -c " + num_tries + " -w "+timeout;
                }
            }
            // With timeout 5 and two tries this gives "/bin/ping -c 2 -w 5 host".
            cmd = new String(PING_CMD + " " + host);
        } else if ( osname.startsWith("FreeBSD")) {
            if ( isIPV6 ) {
                PING_CMD = "/usr/bin/ping6 -c " + num_tries + " -w " + timeout;
                if ( intfName != null ) {
                    PING_CMD += " -I " + intfName;
                }
            } else {
                PING_CMD = "/sbin/ping -c " + num_tries + " -w " + timeout;
            }
            cmd = new String(PING_CMD + " " + host);
        } else if ( osname.startsWith("Mac OS")) {
            PING_CMD = "/sbin/ping -c "+ num_tries + " -w " + timeout;
            cmd = new String(PING_CMD + " " + host);
        } else if ( !osname.startsWith("Windows")) {
            PING_CMD = "ping -n " + num_tries+" -w " + timeout;
            cmd = new String(PING_CMD + " " + host);
        } else {
            // Windows ping takes -w in milliseconds, so a 10-second timeout becomes "-w 10000".
            int timeoutinmillis = timeout * 1000;
            PING_CMD = "ping -n " + num_tries+" -w " + timeoutinmillis;
            cmd = new String(PING_CMD + " " + host);
        }
        
        try
		{
			if (host != null) {
				// The pattern allows letters, digits, hyphen, dot, underscore, colon, square
				// brackets and backslash, from 1 to 1024 characters; a host with a space or
				// semicolon returns before any command runs.
				boolean isValidHost = (SecurityUtil
						.matchPattern(host, "^[\\p{L}\\p{N}\\-\\.\\_\\:\\[\\]\\\\]{1,1024}$"));
				if (!isValidHost) {
					AMLog.debug("AppManagerPing.getExecPingProps() :: host "
							+ host + " does not match the pattern");
					return prop;
				}
			}
		}
        catch (Exception e)
		{
        	AMLog.fatal("AppManagerPing :: getExecPingProps :: Exception occurred while validating ip/hostname : "+host );
			e.printStackTrace();
		}
        
        // The command runs on its own thread; this method polls the thread's finished field rather
        // than joining it.
        RunCommand runc = new RunCommand(cmd);
        runc.start();
        // tempCount starts at 1 and rises once per 100 ms sleep, with a limit of timeout*10+2; for
        // timeout 10 the limit is 102, reached after 101 sleeps, about 10.1 seconds.
        int tempCount = 1;
        while ( !runc.finished ) {
            try {
                Thread.sleep(100);
                tempCount++;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Stop the command once the timeout has elapsed
                if( tempCount >= ((timeout * 10) + 2) ) {
                    // stopCommand runs first, then the thread is interrupted up to twice if still
                    // alive; setting runc to null is what tells the code below that the ping timed
                    // out.
                    try {
                        runc.stopCommand();
                        if (runc.isAlive()) {
                            runc.interrupt();
                        }
                        if (runc.isAlive()) {
                            runc.interrupt();
                        }
                        runc = null;        
                    } catch (Exception ee) {
                        runc = null;
                    }
                    break;
                }
            }                
        }
        
            
        // A surviving runc means the command finished in time and its stdout becomes the output;
        // otherwise the fixed timeout text is returned with result false.
        if (runc != null) {
            prop.put("output", runc.stdout.toString());
        } else {
            prop.put("output", "\r\n Ping test Timed out \r\n");
            result = false;
            prop.put("result", String.valueOf(result));
            AMLog.info("AppManagerPing:getExecPingProps ---> Ping Test timed out for host:"+host+"  with command: "+cmd);
            return prop;
        }
          // The JVM language picks a parsing branch below; output containing "received" or
          // "Received" forces "en", so English ping output on a Japanese JVM skips the Japanese
          // parser.
          String userLang = System.getProperty("user.language");
          String reply = runc.stdout.toString();
          AMLog.debug("AppManagerPing:getExecPingProps ---> Ping command O/P for host=====>"+host+"=====>cmd : "+cmd+" userLang : "+userLang+" reply:"+reply);
          if(reply!=null && (reply.indexOf("received")!=-1 || reply.indexOf("Received")!=-1) && !"en".equalsIgnoreCase(userLang)){
        	  AMLog.debug("AppManagerPing:getExecPingProps: host= "+host+" | setting userLanguage value from "+userLang+" to en, since the reply received from ping response is English.");
        	  userLang = "en";
          }
        // Branches are tried in order on keywords in the output: French, Spanish, Polish, German
        // or Dutch, then the Japanese locale, then Windows, then Unix-like systems, then any other
        // system.
        if ( reply.indexOf("perdus") != -1) {
            // Each line that does not match sets result true; the first line matching the
            // unreachable text or a 100% loss sets false and stops, so result is true only if no
            // line matches.
            StringTokenizer tokens = new StringTokenizer(reply, "\n");
            while ( tokens.hasMoreTokens() ) {
                String eachLine = tokens.nextToken().trim();
                if ( Pattern.matches(".+Impossible\\sde\\sjoindre.+",eachLine) ||
                     Pattern.matches(".+perdus.+100%?.+",eachLine) ) {
                    result = false;
                    break;
                } else {
                    result = true;
                }
            }
        } else if ( reply.indexOf("perdidos") != -1 ) {
            // Success as soon as a line has "respuesta desde" together with "bytes" or "tiempo".
            StringTokenizer tokens = new StringTokenizer(reply, "\n");
            while ( tokens.hasMoreTokens() ) {
                String eachLine = tokens.nextToken();
                eachLine = eachLine.toLowerCase().trim();
                if ( eachLine.indexOf("respuesta desde") != -1 &&
                     ( eachLine.indexOf("bytes") != -1 || eachLine.indexOf("tiempo") != -1 ) ) {
                    result = true;
                    break;
                }
            }
            // Otherwise the received count lies between "recibidos =" (11 characters, hence +11)
            // and ", perdidos"; "recibidos = 0, perdidos" gives "0" and result false, any other
            // count gives true.
            if ( !result ) {
                if ( (reply.substring(reply.indexOf("recibidos =")+11, reply.indexOf(", perdidos"))).trim()
                    .equals("0") ){
                    result = false;
                } else {
                    result = true;
                }
            }
        } else if ( reply.indexOf("Utracone") != -1 ) {
            // The loss figure starts 11 characters after "Utracone", skipping the eight letters
            // and " = ", and runs to the first "(" of the reply; "Utracone = 100 (" gives "100",
            // meaning all packets lost.
            if ( (reply.substring(reply.indexOf("Utracone")+11, reply.indexOf("(")))
                .trim().equals("100")) {
               result = false;
            } else {
               result = true;
            }
        } else if ( reply.indexOf("Verloren") != -1 || reply.indexOf("verloren") != -1 ) {
            // German lines need "antwort von" with "bytes" or "zeit", Dutch lines "antwoord van"
            // with "bytes" or "tijd"; with no such line the result stays false.
            StringTokenizer tokens = new StringTokenizer(reply, "\n");
            while ( tokens.hasMoreTokens() ) {
                String eachLine = tokens.nextToken();
                eachLine = eachLine.toLowerCase().trim();
                if ( eachLine.indexOf("antwort von") != -1 &&
                     ( eachLine.indexOf("bytes") != -1 || eachLine.indexOf("zeit") != -1 ) ) {
                    result = true;
                    break;
                } 
				else if(eachLine.indexOf("antwoord van")!=-1 &&
					( eachLine.indexOf("bytes") != -1 || eachLine.indexOf("tijd") != -1 ) )
				{
					result = true;
                    break;
				}
            }
        } 
		else if(userLang.equalsIgnoreCase("ja"))
		{
			// Reachability follows from whether a Japanese response time could be parsed; outside
			// Windows getResponseTimeforJa always returns -1, so this branch reports failure
			// there.
			int responsetime = -1;
            responsetime = getResponseTimeforJa(reply, host);
			if (responsetime != -1)
				result = true;
			else
				result = false;
        } 
		else if ( osname.startsWith("Windows")) {
            String lang = System.getProperty("user.language");	
			if ( lang != null && "zh".equalsIgnoreCase(lang) ) { 
				// Chinese Windows output is matched against localized marker strings loaded from
				// Ping.properties under the html/cn folder of AIM_ROOT.
				File fileName = new File(NmsUtil.AIM_ROOT +File.separator+"html"+File.separator+"cn"+File.separator+"Ping.properties");
				Properties pingProps=new Properties();
				try
				{
					FileInputStream fis = new FileInputStream(fileName);
					pingProps.load(fis);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				StringTokenizer tokens = new StringTokenizer(reply, "\n");
				while(tokens.hasMoreTokens()){
					String eachLine = tokens.nextToken();
					// A line with the unreachable, timed-out or destination-unreachable marker
					// ends the scan, leaving result false.
					if ( eachLine.indexOf(pingProps.getProperty("Windows_UnableToAccess")) != -1 
							|| eachLine.indexOf(pingProps.getProperty("Windows_RequestTimeOut")) != -1 
							|| eachLine.indexOf(pingProps.getProperty("Windows_DestinationHostUnreachable")) != -1 ) {
						break;
					}
					int startIndex =-1;
					int endIndex=-1;
					// The loss figure sits between the first "(" and the last "%" of a line; "(0%
					// loss)" gives "0" and success, "(100% loss)" is skipped.
					startIndex = eachLine.indexOf("(");
					endIndex= eachLine.lastIndexOf("%");
					if(startIndex != -1 && endIndex != -1){
						startIndex +=1;
						String loss = eachLine.substring(startIndex,endIndex).trim();
						if(loss.equals("0")){
							result = true;
							break;
						}
					}
				}
            } else { 
                // English Windows output succeeds on the first "Reply from" line that also has
                // "bytes" or "time".
                StringTokenizer tokens = new StringTokenizer(reply, "\n");
                while ( tokens.hasMoreTokens() ) {
                    String eachLine = tokens.nextToken();
                    if ( eachLine.indexOf("Reply from") != -1 &&
                        ( eachLine.indexOf("bytes") != -1 || eachLine.indexOf("time") != -1 ) ) {
                        result = true;
                        break;
                }
                else if(!isPingOpInEng){
                        // Non-English output: a packet loss of 0% means success
                        int startIndex =-1;
                        int endIndex=-1;
                        // The same parenthesised-percentage parse as the Chinese branch, used only
                        // when the localhost ping showed non-English output.
                        startIndex = eachLine.indexOf("(");
                        endIndex= eachLine.lastIndexOf("%");
                        if(startIndex != -1 && endIndex != -1){
                                startIndex +=1;
                                String loss = eachLine.substring(startIndex,endIndex).trim();
                                if(loss.equals("0")){
                                         result = true;
                                         break;
                                }
                        }
                }

            }
        }
        } else if ( osname.startsWith("Linux") || osname.startsWith("FreeBSD") || osname.startsWith("Mac OS") ) {
            // Unix-like systems succeed only when the output contains "64 bytes from"; a reply of
            // any other size counts as failure.
            reply = runc.stdout.toString();
            if ( reply.indexOf("64 bytes from") != -1 ) {
                result = true;
            }
        } else if ( runc.result && runc.exitValue == 0 ) {
            result=true;
        }
        // Stored as the string "true" or "false"; callers read it back with Boolean.
        prop.put("result", String.valueOf(result));
        return prop;
    }
	
	/**
	 * Reads patterns from the Japanese Ping.properties and returns the whole-number time from the
	 * first output line matching Windows_ResponseTime, or -1 when the key is missing, the system
	 * is not Windows, or a line matching Windows_RequestTimeOut comes first.
	 */
	private static int getResponseTimeforJa(String reply, String host)
	{
		int responsetime = -1;
		String text = getPingPropertyAsText();
		boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
		String newLine = System.getProperty("line.separator");
		
		String responseTime_match = getMatchStringValue(text, "Windows_ResponseTime");
		// getMatchStringValue returns the line separator when a key is absent, so equality with it
		// is the "not found" check.
		if(responseTime_match.equals(newLine))
		{
			AMLog.debug("No match is found for key: Windows_ResponseTime in \\html\\jp\\Ping.properties");
		}
		else if(windows)
		{
			String requestTimeOut_match = getMatchStringValue(text, "Windows_RequestTimeOut");
			
			AMLog.info("AppManagerPing::matching word from Ping.properties files for response time: "+responseTime_match+" and for request timed out: "+requestTimeOut_match);
			
			// The property values are compiled as regular expressions, so regex metacharacters in
			// them take effect.
			Pattern responseTime_pt = Pattern.compile(responseTime_match, Pattern.MULTILINE|Pattern.MULTILINE);
			Pattern requestTimeOut_pt = Pattern.compile(requestTimeOut_match, Pattern.MULTILINE|Pattern.MULTILINE);
			
			StringTokenizer tokens = new StringTokenizer(reply, "\n");
			while(tokens.hasMoreTokens())
			{
				String eachLine = tokens.nextToken();
				Matcher mt = responseTime_pt.matcher(eachLine);
				int index = -1;
				if(mt.find())
				{
					// The unit "ms" is preferred; otherwise the last "s" marks the end, and the
					// number runs from just after the last "=", so "... = 12ms" yields "12".
					if((eachLine.lastIndexOf("ms")) != -1)
					{
						index = eachLine.lastIndexOf("ms");
					}
					else if(((eachLine.lastIndexOf("s")) != -1))
					{
						index = eachLine.lastIndexOf("s");
					}
					
					if(index != -1)
					{
						String avg_responseTime = eachLine.substring(eachLine.lastIndexOf("=") + 1, index).trim();
						// Non-integer text makes parseInt throw out of this method; when the call
						// comes from ping, that catch turns it into -1.
						if(Integer.parseInt(avg_responseTime) >= 0)
						{
							AMLog.info("AppMangerPing::ping succeeded for host: "+ host+ " with avg. response time: "+avg_responseTime);
							responsetime = Integer.parseInt(avg_responseTime);
							break;
						}
					}
				}
				else
				{
					// Lines that do not match the response pattern are checked for the timed-out
					// pattern, which stops the scan with -1.
					mt = requestTimeOut_pt.matcher(eachLine);
					if(mt.find())
					{
						AMLog.debug("AppMangerPing::ping result for host: "+ host+ " ::Request Timed Out.");
						break;
					}
				}
			}
		}
		return responsetime;
	}

    /**
     * One try per attempt and the default port-test timeout, with retries extra attempts after the
     * first.
     */
    public static Properties ping(String host, int retries) {
        return ping(host, retries,1,PingTestConstants.PORTTEST_TIMEOUT_SECONDS);
    }


    /**
     * Makes retries+1 attempts and returns Properties with "result" and, depending on the path,
     * "responseTime" in milliseconds and "output". The first successful attempt returns at once;
     * failures gather every attempt's output.
     */
    public static Properties ping(String host, int retries , int num_tries, int timeout) {
        Properties p;
        Properties toReturn = new Properties();

       // Native ping is attempted only on Windows and only while the enabled flag is set; a
       // previous access denial clears that flag.
       if(PingTestConstants.NATIVEPING_TESTS_ENABLED && osname.contains("Windows")) {
           AMLog.debug("NATIVEPING_TESTS_ENABLED:"+PingTestConstants.NATIVEPING_TESTS_ENABLED+"\nping value:"+nPing+" for host :" +host);
            if(nPing == null) {
                nPing = new NativePing();
            }
            long startTime = System.currentTimeMillis();
            try {
                // retries+1 is passed as the count and 0 means reachable; the elapsed wall-clock
                // time is reported as responseTime for both outcomes, so a failure reports how
                // long it waited.
                int result = nPing.pingHost(host,(retries+1));
                long endTime = System.currentTimeMillis();
                long timeElapsed = endTime - startTime;
                 AMLog.debug("AppManagerPing:ping ---> the result from Native ping:"+result+" for Host==>"+host);
                if (result == 0) {
                    toReturn.setProperty("responseTime", String.valueOf(timeElapsed));
                    toReturn.setProperty("result", "true");
                    return toReturn;
                } else {
                    toReturn.setProperty("responseTime", String.valueOf(timeElapsed));
                    toReturn.setProperty("result", "false");
                    return toReturn;
                }

                } catch(AccessDeniedException ade) {
                    // Clearing the shared flag moves this and every later call to system ping;
                    // control falls through to the loop below.
                    PingTestConstants.NATIVEPING_TESTS_ENABLED = false;
                    nPing = null;
                    AMLog.info(" User does not have permission to open RAW socket and hence Native Ping cannot be used. Defaulting to System Ping.");
                } 
        }   
        
        StringBuffer pingOutput = new StringBuffer();
        for (int i = 0; i < retries+1; i++) {

            // Each attempt runs the full command with num_tries pings inside it, so the total
            // packets sent are (retries+1)*num_tries in the worst case.
            p = getExecPingProps(host, timeout,""+num_tries);
            boolean up = (new Boolean(p.getProperty("result"))).booleanValue();

            if (up) {
            	int t=-1;
                try{
                    // The output is stored before parsing, so it is present even when no time can
                    // be extracted.
                    String output=p.getProperty("output");
                    toReturn.setProperty("output", output);
                	if(output!=null){
                        String userLang = System.getProperty("user.language");
	                    String locale = System.getProperty("user.country");
	            		// Chinese output: on each line the last "ms" (or "m") ends the time and
	            		// the nearest "<" or "=" before it starts it, so "time<1ms" gives 1.
	            		if("zh".equalsIgnoreCase(userLang)){
	            			StringTokenizer tokens = new StringTokenizer(output, "\n");
	            			while (tokens.hasMoreTokens()){
	            				String line = tokens.nextToken();
	            				int index=line.lastIndexOf("ms");
	            				if(index==-1)
	            					index=line.lastIndexOf("m");
	            				if(index>=0) {
	            					int index1=line.lastIndexOf('<',index);
	            					if(index1==-1)
	            						index1=line.lastIndexOf('=',index);
	            					if(index1>=0) {
	            						String time=line.substring(index1+1, index);
	            						try  {
	            							t= Integer.parseInt(time.trim());
	            						}catch(NumberFormatException nfe)  {
	            							// A decimal such as "12.7" fails parseInt and is
	            							// truncated to 12 here; if parseDouble also throws,
	            							// that escapes this catch and the outer catch sets t
	            							// to -1.
	            							double aDouble= Double.parseDouble(time.trim());
	            							t= (int)aDouble;
	            						}
	            						catch(Exception e)  {
	            							t=-1;
	            						}
	            						if(t>-1)  	break;	
	            					}
	            				}
	            			}
	            		}
	            		else if("ja".equalsIgnoreCase(userLang)){
	            			t = getResponseTimeforJa(output, host);
	            		}
	            		else {
	            			// Other languages use a label, primary unit and fallback unit from
	            			// getIdxTextForResponseTime; null means none fit and the raw "time="
	            			// search below is used.
	            			String idxParams[] = getIdxTextForResponseTime(userLang, locale, output);
	            			if(idxParams != null && idxParams.length == 3){
	            				StringTokenizer tokens = new StringTokenizer(output, "\n");
	            				while (tokens.hasMoreTokens()){
	            					String line = tokens.nextToken();
	            					int index=line.indexOf(idxParams[0]);
	            					if(index>=0) {
	            						int len = idxParams[0].length();
	            						// The unit is searched only after the label. The time
	            						// starts one character past the label to skip a separator,
	            						// so "time=0.62 ms" yields "0.62 ", which rounds to 1.
	            						int index1=line.indexOf(idxParams[1], index+len); //ms
	            						if(index1==-1 && idxParams[2]!=null)
	            							index1=line.indexOf(idxParams[2], index+len); //m									
	            						if(index1>=0) {
	            							String time=line.substring(index+(len+1), index1);
	            							try  {
	            								float f = Float.parseFloat(time.trim());
		            							t= Math.round(f);
		            						}catch(Exception e)  {
	            								t=-1;
	            							}
	            						}
	            						if(t>-1)  	break;	
	            					}
	            				}
	            			}
	            			else{
	                            // Takes the first "time=" in the whole output; the value ends at
	                            // the next space and the unit is the rest of that line, so
	                            // "time=0.62 ms" gives 0.62 in "ms", which rounds to 1.
	                            int index=output.indexOf("time=");
	                            int unitIndex = output.indexOf(" ", index+6);
	            				// e.g. time=0.62 ms
	                            if(index!=-1){
	                               String time=output.substring(index+5, unitIndex);
	                               String unit = output.substring(unitIndex+1, output.indexOf("\n", unitIndex+1));
	                               unit = unit.trim();
	                               if(unit.equals("ms") || unit.equals("msec")){
		                               try  {
		            						  float f = Float.parseFloat(time.trim());
		            						  t= Math.round(f);
		            					   }catch(Exception e)  {
		            						  t=-1;
		            					   }
	                               }
	                               else if(unit.equals("usec")){
	                            	   try  {
			            				  t= Integer.parseInt(time.trim());
			            				  t= Math.round(t/1000);
			            				  if(t==0)
			            				  	t =1;
	                            	   }catch(Exception e)  {
		            					  t=-1;
		            				   }
	                               }
	                            }
	                        }
	                    }
                	}
                }catch(Exception e){
                	// Any parse failure still reports the host as reachable, only with
                	// responseTime -1.
                	t=-1;
    				e.printStackTrace();
    			}
                toReturn.setProperty("responseTime", String.valueOf(t));
                toReturn.setProperty("result", "true");
                return toReturn;
            } else {
                // PING_CMD and timestamp here are the static values just set by this attempt's
                // getExecPingProps call. The first failure records the command line and the
                // initial-try message; later ones record the retry number and time.
                if ( i == 0 ) {
                    
                    pingOutput.append(PING_CMD).append(" ").append(host).append("\r\n");
                    pingOutput.append(FormatUtil.getString("am.webclient.servers.avail.rca.init.try",new String[]{timestamp}));
                } else {
                    pingOutput.append(FormatUtil.getString("am.webclient.servers.avail.rca.retry",new String[]{String.valueOf(i), timestamp}));
                }
                // Each failed attempt's own output, or the timeout message, follows its header
                // line.
                pingOutput.append("\r\n").append(p.getProperty("output")).append("\r\n");
            }
        }
         // After every attempt fails the result is false with the gathered output and no
         // responseTime key.
         toReturn.setProperty("result", "false"); 
         toReturn.setProperty("output", pingOutput.toString());
        System.out.println("the toreturn value in the system ping:"+toReturn);
        return toReturn;
    }


    /**
     * Returns a table mapping each interface address to itself and "NetMask:" plus the address to
     * its mask. FreeBSD and Mac OS read the seed file instead; Windows reads ipconfig.txt; other
     * systems run the command but reach the final return null.
     */
    public static Hashtable getInterfaces() {

        if (osname.startsWith("SunOS") || osname.startsWith("Solaris")) {
            NETSTAT_CMD = "/usr/bin/netstat -rn";
        }else if(osname.startsWith("Linux")) {
            NETSTAT_CMD = "/bin/netstat -rn";
        } else if(osname.startsWith("FreeBSD")) {
            Hashtable h = getFromSeedFile();
            return h;
        } else if(!osname.startsWith("Windows") && !osname.startsWith("Mac OS")) {
            NETSTAT_CMD = "ipconfig";
        } else if(osname.startsWith("Mac OS")) {
            Hashtable h = getFromSeedFile();
            return h;
        } else if ( osname.startsWith("Windows")) {
            // Windows interfaces are read from ipconfig.txt below
        }

        String cmd = new String(NETSTAT_CMD);
        RunCommand runc = new RunCommand(cmd);
        runc.start();

        // Waits in one-second steps until the command finishes, with no time limit, so a hanging
        // command blocks the caller.
        do {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {} // must wait until run finished
        }
        while (!runc.finished);
        
        if (osname.startsWith("Windows")) {
            StringTokenizer st = new StringTokenizer(runc.stdout.toString());
            Hashtable h = new Hashtable();

           try{
               File file =new File(PureUtils.rootDir+"/ipconfig.txt");
               BufferedReader stream =new BufferedReader(new InputStreamReader(CommonUtil.openFile(file)));
               String ipAddr=null;
               String netmask=null;
               String temp=null;
              while((temp = stream.readLine()) != null)
              {
                  // Lines are split on ":"; the token after an "IP Address" label is stored as
                  // A→A, and the token after the next "Subnet Mask" label is stored as
                  // "NetMask:A"→M under the last address seen.
                  if(temp.indexOf(":") == -1)
                      continue;
                  st = new StringTokenizer(temp,":");
                  while(st.hasMoreTokens())
                  {
                      String s=st.nextToken();
                      if(s.indexOf("IP Address") != -1)
                      {
                          if(st.hasMoreTokens())
                          {
                              ipAddr = st.nextToken().trim();
                              h.put(ipAddr,ipAddr);
                          }
                      }
                      else if(s.indexOf("Subnet Mask") != -1 && st.hasMoreTokens())
                      {
                          netmask=st.nextToken().trim();
                          h.put("NetMask:" + ipAddr, netmask);

                      }
                  }

              }
           }catch(Exception e){
                // A missing or unreadable ipconfig.txt is logged and gives null rather than an
                // empty table.
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Cannot read netstat file in WinNT ")+e,e);
                return null;
            }
          return h;
        } else if ( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
            try {
            // The appended "END" line has a single token, so the row check below stops at it even
            // if no shorter line comes first.
            BufferedReader st = new BufferedReader( new StringReader(runc.stdout.toString()+"\nEND\n"));

            // Skip till Destination
            for ( int i=0; i < 4; i++ ) {
                String tempStr = st.readLine();
            }

            Hashtable h = new Hashtable();

            // Each route row of at least five tokens maps its last token (the interface) to its
            // first (the destination); skipping numTokens-2 middle tokens leaves the last one
            // next. A repeated interface keeps its last destination.
            while ( st.ready() ) {
                String str = st.readLine();
                StringTokenizer strTok = new StringTokenizer(str);
                int numTokens = strTok.countTokens();
                if ( numTokens < 5 ) {
                    break;
                }
                String dest = null;
                dest = strTok.nextToken();
                for ( int i=0; i < numTokens-2; i++ ) {
                    String skipToken = strTok.nextToken();
                }
                h.put(strTok.nextToken(), dest);
            }

            Hashtable newh = new Hashtable();

            Enumeration e  = h.keys();

            while ( e.hasMoreElements() ) {
                String key = (String)e.nextElement();
                String intf[] = getSolarisIf(key);
                if ( intf != null ) {
                    if ( intf[0] != null && intf[1] != null ) {
                        if ( !intf[0].equals("127.0.0.1")  && !intf[0].equals("0.0.0.0") ) {
                            newh.put(intf[0], intf[0] );
                            newh.put("NetMask:" +intf[0], intf[1] );
                        }
                    }
                }
            }
            return newh;
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
                return null;
            }
        }else if ( osname.startsWith("Linux")) {
            try {
            // Linux skips two header lines and needs rows of at least eight tokens; the last token
            // is again taken as the interface.
            BufferedReader st = new BufferedReader( new StringReader(runc.stdout.toString()+"\nEND\n"));

            // Skip till Destination
            for ( int i=0; i < 2; i++ ) {
                String tempStr = st.readLine();
            }

            Hashtable h = new Hashtable();
            while ( st.ready() ) {
                String str = st.readLine();
                StringTokenizer strTok = new StringTokenizer(str);
                int numTokens = strTok.countTokens();
                if ( numTokens < 8 ) {
                    break;
                }
                String dest = null;
                dest = strTok.nextToken();
                for ( int i=0; i < numTokens-2; i++ ) {
                    String skipToken = strTok.nextToken();
                }
                h.put(strTok.nextToken(), dest);
            }

            Hashtable newh= new Hashtable();
            Enumeration e  = h.keys();
            while ( e.hasMoreElements() ) {
                String key = (String)e.nextElement();
                String intf[] = getLinuxIf(key);
                if ( intf != null) {
                     if ( intf[0] != null && intf[1] != null) {
                        if ( !intf[0].equals("127.0.0.1") && !intf[0].equals("0.0.0.0") ) {
                            newh.put(intf[0], intf[0] );
                            newh.put("NetMask:" +intf[0], intf[1] );
                        }
                     }
                }
            }
            return newh;
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns a table mapping IP address to hardware address, leaving out all-zero hardware
     * addresses; platforms other than Windows, Solaris and Linux give null.
     */
    public static Hashtable getArpAddrs() {
        if ( osname.startsWith("SunOS") || osname.startsWith("Solaris")) {
            ARP_CMD = "/usr/sbin/arp -a";
        } else if ( osname.startsWith("Linux")) {
            ARP_CMD = "/sbin/arp -a";
        } else if( osname.startsWith("Windows")) {
            // keep the current ARP_CMD on Windows
        } else {
            ARP_CMD = "arp -a";
        }

        String cmd = new String(ARP_CMD);
        RunCommand runc = new RunCommand(cmd);
        runc.start();

        do {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {} // must wait until run finished
        }
        while (!runc.finished);

        if( osname.startsWith("Windows")) {
             if(runc.stdout == null)
                 return null;
            StringTokenizer st = new StringTokenizer(runc.stdout.toString());
            Hashtable h = null;
            String ipAdd = null;
            String hardAdd= null;
            String type= null;
            // Everything up to and including the "Type" header token is skipped; the remaining
            // tokens are read in triples of address, hardware address and type.
            while(st.hasMoreTokens()) {
                String s= st.nextToken();
                if(s.equals("Type"))
                    break;
            }

            while(st.hasMoreTokens()) {
                ipAdd = st.nextToken();
                if(st.hasMoreTokens()) {
                    hardAdd=st.nextToken();
                    if(st.hasMoreTokens())
                        type=st.nextToken();
                }
                // Entries typed "invalid" are dropped; the table is created only when a kept entry
                // is reached, so output with no entries after the header returns null.
                if ( type != null && type.equals("invalid")) {
                    continue;
                }
                if ( h==null ) {
                    h = new Hashtable();
                }
                if (ipAdd != null && hardAdd != null) {
                    if(!hardAdd.equals("00:00:00:00:00:00"))
                    h.put(ipAdd, hardAdd);
                }
            }
            return h;
        }else if ( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
            try{
            // Solaris skips three header lines; each row gives the interface, then the IP, and its
            // last token is taken as the hardware address after skipping numTokens-3 tokens. A
            // blank line or a row of fewer than three tokens ends the scan.
            BufferedReader st = new BufferedReader( new StringReader(runc.stdout.toString()));
            // Skip till Destination
            for ( int i=0; i < 3; i++ ) {
                String tempStr = st.readLine();
            }

            Hashtable h = new Hashtable();

            while ( st.ready() ) {
                String str = st.readLine();
                if ( str == null || str.trim().equals("")) {
                    break;
                }
                StringTokenizer strTok = new StringTokenizer(str);
                int numTokens = strTok.countTokens();
                if ( numTokens < 3) {
                    break;
                }
                String skipToken = strTok.nextToken(); // skip the interface

                String ip = strTok.nextToken();
                ip = WatchUtil.getIP(ip);

                for ( int i=0; i < numTokens-3; i++ ) {
                    skipToken = strTok.nextToken();
                }
                String mac = strTok.nextToken();
                if(!mac.equals("00:00:00:00:00:00")) {
                    h.put(ip, mac);
                }
            }
            return h;
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
                return null;
            }
        }else if ( osname.startsWith("Linux")) {
             try{
            // Linux skips one header line, takes the first token as the IP and the fourth token as
            // the hardware address.
            BufferedReader st = new BufferedReader( new StringReader(runc.stdout.toString()));
            // Skip till Destination
            for ( int i=0; i < 1; i++ ) {
                String tempStr = st.readLine();
            }

            Hashtable h = new Hashtable();

            while ( st.ready() ) {
                String str = st.readLine();
                if ( str == null || str.trim().equals("")) {
                    break;
                }
                StringTokenizer strTok = new StringTokenizer(str);
                int numTokens = strTok.countTokens();
                if ( numTokens < 3) {
                    break;
                }
                String ip = strTok.nextToken();
                ip = WatchUtil.getIP(ip);

                for ( int i=0; i < 2; i++ ) {
                    String skipToken = strTok.nextToken();
                }

                String mac = strTok.nextToken();
                if(!mac.equals("00:00:00:00:00:00")) {
                    h.put(ip, mac);
                }
            }
            return h;
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
                return null;
            }
        }
        return null;
    }


    /**
     * Returns a routing table; Windows gives a set of gateway addresses each keyed to itself,
     * Solaris and Linux map destination to gateway, and other systems give null.
     */
    public static Hashtable getRTAddrs() {
        if ( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
            NETSTAT_CMD = "/usr/bin/netstat -rn";
        } else if ( osname.startsWith("Linux") ) {
            NETSTAT_CMD = "/bin/netstat -rn";
        } else if ( !osname.startsWith("Windows") ) {
            NETSTAT_CMD = "netstat -rn";
        }

        String cmd = new String(NETSTAT_CMD);
        RunCommand runc = new RunCommand(cmd);
        runc.start();

        while ( !runc.finished ) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {}
        }
         if( osname.startsWith("Windows")) {
            StringTokenizer st = new StringTokenizer(runc.stdout.toString());
            Hashtable h = null;

            // The counter starts at 6 so nothing is taken until "Metric" resets it. Tracing the
            // loop, the third token after "Metric" and every fifth one after that are stored, that
            // is the third column of five-column rows. "Active" sets 6 again, after which the
            // counter never returns to 4.
            int i=6;
            while(st.hasMoreTokens()) {
                String s = st.nextToken();
                if ( s.equals("Metric")) {
                    i=1;
                } else if ( s.equals("Active")) {
                    i=6;
                }
                if ( i == 4 ) {
                    if ( h == null ) {
                        h = new Hashtable();
                    }
                    if ( !s.equals("127.0.0.1") && !s.equals("0.0.0.0")) {
                        h.put(s, s);
                    }
                    i=-1;
                }
                i++;
            }
            return h;
        }else if ( osname.startsWith("SunOS") || osname.startsWith("Solaris") ) {
            try {
            // Four header lines are skipped; each row of at least five tokens maps its first
            // column to its second, both passed through WatchUtil.getIP, and a blank line ends the
            // table.
            BufferedReader st = new BufferedReader( new StringReader(runc.stdout.toString()));

            // Skip till Destination
            for ( int i=0; i < 4; i++ ) {
                String tempStr = st.readLine();
            }

            Hashtable h = new Hashtable();

            while ( st.ready() ) {
                String str = st.readLine();
                if ( str == null || str.trim().equals("")) {
                    break;
                }
                StringTokenizer strTok = new StringTokenizer(str);
                int numTokens = strTok.countTokens();
                if ( numTokens < 5) {
                    break;
                }
                String destination = strTok.nextToken();
                destination = WatchUtil.getIP(destination);
                // gateway
                String gateway = strTok.nextToken();
                gateway = WatchUtil.getIP(gateway);

                h.put(destination, gateway);
            }
            return h;
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
                return null;
            }

        }else if ( osname.startsWith("Linux")) {
            try{
            // Same layout as Solaris: four header lines, then destination and gateway from the
            // first two columns of rows with at least five tokens.
            BufferedReader st = new BufferedReader( new StringReader(runc.stdout.toString()));
            // Skip till Destination
            for ( int i=0; i < 4; i++ ) {
                String tempStr = st.readLine();
            }

            Hashtable h = new Hashtable();

            while ( st.ready() ) {
                String str = st.readLine();
                if ( str == null || str.trim().equals("")) {
                    break;
                }
                StringTokenizer strTok = new StringTokenizer(str);
                int numTokens = strTok.countTokens();
                if ( numTokens < 5) {
                    break;
                }
                String destination = strTok.nextToken();
                destination = WatchUtil.getIP(destination);

                // gateway
                String gateway = strTok.nextToken();
                gateway = WatchUtil.getIP(gateway);

                h.put(destination, gateway);
            }
            return h;
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * Runs ifconfig for one interface and returns a two-element array of address and mask; an
     * element stays null when its keyword is absent. It waits for the command with no time limit.
     */
    static String[] getSolarisIf(String intf) {
        RunCommand runc = new RunCommand("/sbin/ifconfig " + intf);
        runc.start();

        while ( !runc.finished ) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
            }
        }
        StringTokenizer st = new StringTokenizer(runc.stdout.toString());
        String[] sa = new String[2];
        while ( st.hasMoreTokens() ) {
            String s = st.nextToken();
            if ( s.equals("inet") ) {
                sa[0] = st.nextToken();
            } else if ( s.equals("netmask")) {
                // Solaris prints the mask in hexadecimal, so it is converted through getNetMask; a
                // value that fails to parse leaves the mask null and the interface is skipped by
                // getInterfaces.
                sa[1] = getNetMask(st.nextToken());
            }
        }
        return sa;
    }

    /**
     * Expects tokens in the "inet addr:X" and "Mask:Y" form and strips everything up to the colon;
     * an "inet" followed by a token without "addr:" leaves the address null, so getInterfaces
     * skips that interface.
     */
    static String[] getLinuxIf(String intf) {
        RunCommand runc = new RunCommand("/sbin/ifconfig " + intf);
        runc.start();

        while ( !runc.finished ) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                NmsLogMgr.MISCERR.fail(e.toString(), e);
            }
        }
        StringTokenizer st = new StringTokenizer(runc.stdout.toString());
        String[] sa = new String[2];
        while ( st.hasMoreTokens() ) {
            String s = st.nextToken();
            if ( s.equals("inet")) {
                String sss = st.nextToken();
                if(sss.startsWith("addr:")) {
                  int index = sss.indexOf(":");
                  sa[0] = sss.substring(index+1 ,sss.length());
                }
            } else if ( s.startsWith("Mask:")) {
                int index = s.indexOf(":");
                sa[1] = s.substring(index+1 ,s.length());
            }
        }
        return sa;
    }

    /**
     * Parses the mask as base-16, so "ffffff00" becomes 4294967040 before WatchUtil.convertAddr
     * formats it; non-hex text returns null.
     */
    static String getNetMask(String netmask) {
        try {
            Long nmlong = Long.valueOf(netmask, 16);
            return (WatchUtil.convertAddr(nmlong));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads conf/seed.file under the root directory; blank lines and lines starting with "#" are
     * skipped, and lines whose first token starts with "ip" supply an address and a mask. A file
     * that cannot be opened yields an empty table.
     */
    static Hashtable getFromSeedFile() {
        Hashtable h =new Hashtable();
        String file = null;
        String line = null;
        BufferedReader is=null;
        file = PureUtils.rootDir + "/conf/seed.file";
        try {
          is = new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(file))));
        } catch(IOException e) {
            System.err.println(NmsUtil.GetString("Seed File I/O Error: ") + file);
            return h;
        }

        while (true) {
            try {
                if ( (line = is.readLine()) == null ) {
                    return h;
                }
                if (line.trim().equals("") || line.startsWith("#"))
                    continue;

                StringTokenizer st= new StringTokenizer(line);

                String s = st.nextToken();
                if(s.startsWith("ip")) {
                  s= st.nextToken();
                  int[] a = WatchUtil.getAddrArray(s);
                  String s1= st.nextToken();
                  a = WatchUtil.getAddrArray(s1);
                  // A mask token that WatchUtil.getAddrArray rejects discards everything read so
                  // far and returns null.
                  if (a == null) {
                      System.out.println(" "+NmsUtil.GetString("Invalid entry in seed file ")+line);
                      return null;
                  }
                  h.put(s, s);
                  h.put("NetMask:"+s, s1);
                }
            } catch (IOException e) {
                System.err.println(NmsUtil.GetString("Seed File I/O Error: ") + file);
                break;
            }
        }
        return h;
    }

    /**
     * Returns {time label, primary unit, fallback unit} for the response-time parser in ping, or
     * null when no case fits, which sends ping to its raw "time=" search. The English flag is
     * tested first, so it wins over the JVM locale.
     */
    private static String[] getIdxTextForResponseTime(String userLang, String locale, String pingOutput) {
        String[] idxParams = null;
        if(isPingOpInEng) {
            // time label, primary unit, fallback unit
            idxParams = new String[3];
            idxParams[0] = "time";
            idxParams[1] = "ms";
            idxParams[2] = "m";
        }
        else if (userLang != null && userLang.equalsIgnoreCase("pt") &&
            locale != null && locale.equalsIgnoreCase("BR")) {
                idxParams = new String[3];
                idxParams[0] = "tempo";
                 idxParams[1] = "ms";
                  idxParams[2] = "m";
            } 
            else if (userLang != null && userLang.equalsIgnoreCase("de")) {
                idxParams = new String[3];
                idxParams[0] = "Zeit";
                 idxParams[1] = "ms";
                  idxParams[2] = "m";

            }  else if (userLang != null && userLang.equalsIgnoreCase("pl") &&
                         locale != null && locale.equalsIgnoreCase("PL")) {
                idxParams = new String[3];
                idxParams[0] = "czas";
                 idxParams[1] = "ms";
                  idxParams[2] = "m";

            } else if (userLang != null && userLang.equalsIgnoreCase("es")) {
                idxParams = new String[3];
                idxParams[0] = "tiempo";
                 idxParams[1] = "ms";
                  idxParams[2] = "m";
            } else if (userLang != null && userLang.equalsIgnoreCase("fr")) {
                idxParams = new String[3];
                idxParams[0] = "temps";
                 idxParams[1] = "ms";
                  idxParams[2] = "m";

            } else if (userLang != null && userLang.equalsIgnoreCase("nl")) {
                idxParams = new String[3];
                idxParams[0] = "tijd";
                idxParams[1] = "ms";
                idxParams[2] = "m";
                  

            } else if (osname.startsWith("Windows")) {
                idxParams = new String[3];
                idxParams[0] = "time";
                idxParams[1] = "ms";
                idxParams[2] = null;
            }
        return idxParams;
    }
    
    /**
     * Returns the Japanese Ping.properties as UTF-8 text without blank or "#" lines, joined with
     * the platform line separator; any IOException gives an empty string, since toRet is set only
     * after the whole file is read.
     */
    private static String getPingPropertyAsText() 
    {
		String toRet = "";
		InputStream is = null;
		BufferedReader br = null;
		try
		{
			is=new FileInputStream(NmsUtil.AIM_ROOT+File.separator+"html"+File.separator+File.separator+"jp"+File.separator+"Ping.properties");
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder text = new StringBuilder();
			String NL = System.getProperty("line.separator");
			String line = null; 
			while ((line = br.readLine()) != null)
			{
				if(line.trim().equals("") || line.startsWith("#")){
					continue;
				}
				text.append(line+NL);
			}
			toRet = text.toString();
		}
		catch (IOException e)
		{
			// an unreadable file yields empty text
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{}
		}
		return toRet;
	}
	
	/**
	 * Finds the first "key=value" line and returns the value; the key is inserted into the regex
	 * unescaped, and ".*" stops at the line end. A missing key returns the line separator, which
	 * getResponseTimeforJa uses as its "not found" marker.
	 */
	private static String getMatchStringValue(String output , String match)
	{
		String NL = System.getProperty("line.separator");
		Pattern pt;
		Matcher mt=null;
		pt = Pattern.compile("("+match+")"+"="+"(.*)", Pattern.MULTILINE|Pattern.MULTILINE);
		mt = pt.matcher(output);
		if (mt.find())
		{
			return mt.group(2);
		}
		AMLog.debug("No matcher property for "+match+" in \\html\\jp\\Ping.properties");
		return NL;
	}
}
