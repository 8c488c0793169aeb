/*
 * Probes a mail server in two ways: as a status-poll test that sends a message over SMTP, then
 * checks retrieval over POP and reports total, send and retrieval times, and as a discovery check
 * that reads the greeting banners on the SMTP and POP ports. Both paths start a worker thread,
 * wait for it with a join bounded by the timeout in seconds, and interrupt it if it is still
 * running. Caller and worker threads share instance fields (responseTime, errorMessage,
 * errorSeverityInt, result, discFailed, pophost, popenabled), and each run resets them before
 * starting its worker. Settings arrive through the setters or through Properties handled by
 * getProperties and setProperties.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.server.framework.statuspoll.Pop3Test;
import com.adventnet.appmanager.server.framework.statuspoll.SmtpTest;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;
import com.adventnet.nms.extranet.utils.server.Parse;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends TestData for the target address, timeout and properties that both probes read, and
 * implements ResourceTypeIfc so that discovery can call checkResourceType.
 */
public class MailServerDiscovery extends TestData implements ResourceTypeIfc {
    /**
     * Written by the worker thread and read after the join; -1 means the test failed or timed out.
     */
    private transient long responseTime;
    private transient String errorMessage;
    private transient int errorSeverityInt=-1;
    /**
     * Set by performTest when a discovery worker outlives its timeout; the worker checks it after
     * each socket connect and stops early.
     */
    private boolean discFailed = false;
    /**
     * The current test worker; setTestResults compares the running thread against it, so a worker
     * from an earlier run cannot record an error.
     */
    private transient MailThread thread;
    private int smtpPort =25;
    private int popPort=110;
    private String passWord;
    private String userName;
    /**
     * Milliseconds taken by the SMTP step, measured from the start of the worker.
     */
    private long sendTime;
    /**
     * Milliseconds from the end of the SMTP step to the end of the POP step, so it includes the
     * one-second pause between them.
     */
    private long popTime;
    /**
     * Discovery outcome, written by the MailDiscovery thread and returned by checkResourceType.
     */
    private boolean result = false;
    /**
     * Raw comma-separated text; the Message array holds the same text split on commas.
     */
    private String message= "test";
    private String[] Message;
    /**
     * Stays null until performTest copies the "pophost" user property from the discovery info.
     */
    private String pophost = null;
    private String popenabled="true";
    private static Log log = LogFactory.getLog("Mail");

    public MailServerDiscovery(){
		log.info("Initiating MailServerDiscovery");
    }

    /**
    * Executes the test and returns the result for a Mail.
    * @return TestResult the test result.
    */
    public TestResult test() {
		log.info("Inside test method of mailserver discovery");
        TestResult rttObj = new TestResult();
        // Blocks until the worker finishes or the timeout handling in performMailTest ends the
        // run.
        int rtt = performMailTest(getTargetAddress());
        rttObj.setResponseTime(rtt);
        // A response time of zero counts as success; only negative values mean failure.
        if (rtt >= 0 ) {
            errorMessage = "Response time: "+rtt+" ms";
            rttObj.setTestSucceded(true);
            // The timings are reported as Float strings, so 1234 ms becomes "1234.0".
            Float senTime = new Float(sendTime);
            Float popupTime = new Float(popTime);
            rttObj.addUserProperty("sendmailtime",senTime.toString());
            rttObj.addUserProperty("popuptime",popupTime.toString());
        } else { // negative values denote failure of the mail test
            rttObj.setTestSucceded(false);
			ApplnLogManager.APPLNERR.fail(NmsUtil.GetString("MailTest failed , target :: ")+getTargetAddress()+" :: "+errorMessage, null);
        }
        // On success the worker's message is replaced by the response-time text set above; on
        // failure the error or timeout text is passed on.
        rttObj.setMessageToMgr(errorMessage);
        rttObj.setTestSeverity(errorSeverityInt);
        return rttObj;
    }

	/**
	* Performs the mail test specified in TestData.test() and returns
	* the response time. The test executes in its own thread and will
	* timeout as specified in the getTimeout() method provided in
	* TestData superclass.
	*
	* @param hostName name of the target for which mail test is to
	* be performed.
	* @return int respone time in milliseconds if successful, if the
	* timeout or unreachable condition occurs then a negative value is returned.
	*/
    public int performMailTest(String hostName) {
        // Results from the previous run are cleared so that setTestResults, which only writes when
        // errorMessage is null, can record this run's first error.
        responseTime = -1;
        errorMessage = null;
        errorSeverityInt = -1;

        thread = new MailThread();
        thread.setName("MAIL-"+hostName+"-Time-"+(System.currentTimeMillis()));
        thread.start();
        while(true) {
            try {
                // getTimeout is in seconds and join takes milliseconds, so a timeout of 5 waits up
                // to 5000 ms; an exception from join restarts the wait.
                thread.join(getTimeout()*1000);//specifying the timeout
            } catch (Exception e) {
                continue;
            }
            // reset is true here, so the timeout text, severity 1 and time -1 replace any error
            // the worker already recorded.
            if(thread.isAlive()){
                setTestResults("Connection Timedout to "+hostName, 1, -1, true);
            }
            if (thread.isAlive()) {//still alive after marking it's a timeout
                try { 
                    // Interrupting wakes the worker if it is in its one-second sleep between the
                    // SMTP and POP steps.
                    thread.interrupt();
                } catch (Exception ex) {
                }
            }
            if(thread.isAlive()){
                // Waits in one-second steps until the worker really ends, so that it cannot write
                // results after this method returns.
                while(thread.isAlive()){
                    try{
                        Thread.sleep(1000);
                    }catch(Exception ex){
                        //Try to wait till it's *actually* dead :)!
                    }
                }
                // The timeout values are set again because the worker writes responseTime directly
                // when it completes and may have done so during the wait.
                errorSeverityInt = 1;
                responseTime = -1;
                errorMessage = "Connection Timedout";
            }
            // The loop only repeats when join throws; each pass that reaches here returns.
            thread = null;
            return (int)responseTime;
        }
    }
	/** Sets the smtp port
	 * @param port smtp port
	 */
    public void setSmtpPort(int port){
        smtpPort = port;
    }

	/** Returns the smtp port
	 * @return smtp port
	 */
    public int getSmtpPort(){
        return smtpPort ;
    }
	/** Sets the pop port
	 * @param port pop port
	 */
    public void setPopPort(int port){
        popPort = port;
    }

	/** Returns the pop port
	 * @return pop port
	 */
    public int getPopPort(){
        return popPort;
    }
	/** Sets the password
	 * @param passwrd password
	 */
    public void setPass(String passwrd){
        passWord = passwrd;
    }
    /** Returns the password string
	 * @return passWord
	 */
    public String getPass(){
        return passWord;
    }
	/** Sets the given message
	 * @param Data Message to send
	 */
    public void setMessage(String Data){
        // A null argument leaves both the previous text and the previous array unchanged.
        if (Data == null) {
            return;
        }
        message = Data;
        // StringTokenizer skips empty tokens, so "a,,b" gives the two entries "a" and "b".
        StringTokenizer st = new StringTokenizer(message, ",");
        Message = new String[st.countTokens()];
        for (int i=0; i<Message.length; i++) {
            Message[i] = (String)st.nextElement();
        }
        return;
    }

	/** Returns the Message array
	 * @return String[] message
	 */
    public String[] getMessage(){
        // Rebuilds the array from the raw text on each call, so text set through setProperties,
        // which does not touch the array, is still split.
        if (message != null) {
            StringTokenizer st = new StringTokenizer(message, ",");
            Message = new String[st.countTokens()];
            for (int i=0; i<Message.length; i++) {
                Message[i] = (String)st.nextElement();
            }
            return Message;
        }
        return null;
    }
	/** Sets the username
	 * @param user username
	 */
    public void setUsername(String user){
        userName = user;
    }
    /** Returns the username
	 * @return username
	 */
    public String getUsername(){
        return userName;
    }
	/** Returns the set of properties
	 * @return property
	 */
    public Properties getProperties() {
        Properties property = super.getProperties();
        // Ports are always added; message, user name and password are added only when they are
        // set.
        property.put("popPort",""+popPort);
        property.put("smtpPort",""+smtpPort);
        if(message != null){
            property.put("message",message);
        }
        if(userName != null){
            property.put("userName",userName);
        }
        if(passWord != null){
            property.put("passWord",passWord);
        }
       return property;
    }
	/** Sets the given property
	 * @param p Properties to be set
	 */
    public void setProperties(Properties p) {
        String s=null;
        // Each key is removed once read, so the superclass only receives the keys it handles; a
        // non-numeric port makes parseInt throw NumberFormatException.
        if((s = (String)p.remove("popPort")) != null) {
            popPort = Integer.parseInt(s.trim());
        }
        if((s = (String)p.remove("smtpPort")) != null) {
            smtpPort = Integer.parseInt(s.trim());
        }
         if((s = (String)p.remove("message")) != null) {
            message = s.trim();
        }
        if((s = (String)p.remove("userName")) != null) {
            userName = s.trim();
        }
       if((s = (String)p.remove("passWord")) != null) {
            passWord = s.trim();
        }
        super.setProperties(p);
    }
    /**
     * With reset true the values are always written; otherwise only the first error is kept, and
     * only when it comes from the current worker thread. For example, an SMTP failure records its
     * message, and a later timeout replaces it because it passes reset true.
     */
    private void setTestResults(String msg, int severity, int time, boolean reset) {
        if (reset || ((errorMessage == null) && (Thread.currentThread() == thread))) {
            errorMessage = msg;
            errorSeverityInt = severity;
            responseTime = time;
        }
    }
    public static void main(String[] args){
        
        // Command-line driver: each missing option gets a built-in default, and a bad number
        // prints the stack trace and exits.
        String message =
            "Usage: java  class  [-options]\n"+
            "\n"+
            "where options include:\n"+
            "\t-targetAddress\t<the targetAddress to query - Mandatory>\n"+
            "\t-timeout\t\t<timeout in sec - Default 5 secs>\n"+
            "\t-smtpPort\t\t<The Smtp Port of the server>\n"+
            "\t-popPort\t\t<The Pop Port of the server>\n"+
            "\t-userName\t\t<The user name>\n"+
            "\t-passWord\t\t<The password for the user>\n"+
            "\t-message\t\t<The message to be sent>\n"+
            "\t-retries \t\t<No of times to perform the test  - Default 1> \n"+
            "\t-? -help\t\tprint this help message\n";
       int times = 1;// Default Value
       Parse parser = new Parse();
       parser.setMessage(message);
       Properties prop = parser.parseCmdLineArgs(args);
           
        // A null result from the parser ends the program before any test runs.
        if(prop == null) return;
        MailServerDiscovery echo = new MailServerDiscovery();
        String s = null;
        if((s = prop.getProperty("targetAddress")) != null) {
            echo.setTargetAddress(s);
        }else{
            echo.setTargetAddress("mail-server1");
        }
        if((s = prop.getProperty("timeout")) != null) {
            try {
                echo.setTimeout(Integer.parseInt(s));
            }catch(Exception ex) { //NumberFormat or RuntimeException
                ex.printStackTrace();
                return;
            }
        }else{
            echo.setTimeout(5);
        }
        if((s = prop.getProperty("smtpPort")) !=null) {
            try{
                echo.setSmtpPort(Integer.parseInt(s));
            }catch(Exception ex) { //NumberFormat or RuntimeException
                ex.printStackTrace();
                return;
            }
        }else{
            echo.setSmtpPort(25);
        }
        if((s = prop.getProperty("popPort")) !=null) {
            try{
                echo.setPopPort(Integer.parseInt(s));
            }catch(Exception ex) { //NumberFormat or RuntimeException
                ex.printStackTrace();
                return;
            }
        }else{
            echo.setPopPort(110);
        }
        if((s = prop.getProperty("userName")) !=null)
            echo.setUsername(s);
        else {
            echo.setUsername("mailuser");
        }

        if((s = prop.getProperty("passWord")) != null)
            echo.setPass(s);
        else {
            echo.setPass("mailuser");
        }
        if((s = prop.getProperty("message")) != null)
            echo.setMessage(s);
        else {
            echo.setMessage("Hello");
        }
        if((s = prop.getProperty("retries")) != null) {
            try {
                times = Integer.parseInt(s);
            }catch(Exception ex) { //NumberFormat or RuntimeException
                ex.printStackTrace();
                return;
            }
        }

        // Runs the test the requested number of times, ignores exceptions, and logs the message
        // left by each run.
        for(int i=0;i<times;i++) {
            try{
            echo.test();
            }catch(Exception e){}
                    log.info(NmsUtil.GetString("MailTest result")+echo.errorMessage);
                }
            }
    /**
     * Worker for performMailTest: sends a message over SMTP, then checks retrieval over POP,
     * recording errors through setTestResults and the timings in the outer fields.
     */
    class MailThread extends Thread {
        public void run() {
            String hostName = getTargetAddress();
            // The resolved ports are written back to the outer fields, and a port of 0 is replaced
            // by 25 or 110.
            smtpPort = getSmtpPort();
            popPort = getPopPort();
            if(smtpPort==0)
                smtpPort = 25;
            if (popPort==0)
                popPort=110;
            userName = getUsername();
            passWord = getPass();
            Message = getMessage();
            // Sender and recipient are the same user at the target host, so user "mailuser" on
            // "mail-server1" gives "mailuser@mail-server1".
            String FromAddr = getUsername();
            String ToAddr = getUsername();
            StringBuffer temp=new StringBuffer(FromAddr);
            temp.append("@");
            temp.append(hostName);
            FromAddr=temp.toString();

            StringBuffer temp1=new StringBuffer(ToAddr);
            temp1.append("@");
            temp1.append(hostName);
            ToAddr=temp1.toString();
            long startTime = System.currentTimeMillis();
            SmtpTest smtptest = new SmtpTest();
            // Each step gets half of the timeout minus one second, in milliseconds: a timeout of 5
            // gives ((5-1)*1000)/2 = 2000 ms.
            int newTime = ((getTimeout() -1) * 1000)/2;
            // The raw comma-separated text is sent, while the POP step below receives the split
            // array.
            TestResult result = smtptest.send(hostName,smtpPort,newTime,FromAddr,ToAddr, message);
            int timecheck = result.getResponseTime();
            // A negative SMTP response time is a failure; it is recorded only if no error is
            // stored yet, and the POP step is skipped.
            if (timecheck >=0 ) {
            }else{
                String errorsmtp = result.getMessageToMgr();
                int sev = result.getTestSeverity();
                setTestResults(errorsmtp, sev, timecheck, false);
                return;
            }
            sendTime = System.currentTimeMillis()- startTime;
            try{
                // This one-second pause lies between the send and the retrieval, and popTime
                // includes it.
                thread.sleep(1000);
            }catch (InterruptedException e){}
            Pop3Test mailTest = new Pop3Test();
            // The POP check connects to pophost rather than the SMTP target and logs in with the
            // same user name and password.
            TestResult Result = mailTest.mail(pophost,popPort,newTime,userName,passWord,Message);
            int Timecheck = Result.getResponseTime();
            // Here a response time of zero also counts as failure, unlike the SMTP check above.
            if (Timecheck <=0 ){
                 String errorpop = Result.getMessageToMgr();
                 int Sev = Result.getTestSeverity();
                 setTestResults(errorpop, Sev, Timecheck, false);
                 return;
            }
            popTime = System.currentTimeMillis()- startTime - sendTime;
            // Setting a non-negative responseTime is what makes performMailTest report success.
            responseTime = System.currentTimeMillis()- startTime;
        }
   }
   /** Returns true if a mail server is discovered on the target
     * @param discInfo discovery information of the target
     * @param timeout see getTimeout() from TestData
     * @return boolean
     */
   public boolean checkResourceType(DiscoveryInfo discInfo,int timeout){
	log.info("cheking for resourcetype in discovery");
	log.info(discInfo.getUserProperty("pophost"));
	// Cleared on each call because the field keeps the outcome of the previous discovery.
	result = false;
        // A null target address returns false without any probe.
        if (discInfo.getTargetAddress() == null){
            return result;
        }
        int smtpPort = 25;
        int popPort = 110;
        StringTokenizer tokenizer = null;
        StringTokenizer popTokenizer = null;
        String smtpStr = null;
        String popStr = null;
	smtpStr = discInfo.getUserProperty("smtpPort");
	log.info("smtp port is "+smtpStr);
        popStr   = discInfo.getUserProperty("popPort");
        discInfo.getUserProperty("pophost");
        String portNumber = null;
	// Without an SMTP port list, tests run only when a POP list is present, pairing each POP port
	// with SMTP 25; with neither list no test runs and false is returned.
	if (smtpStr == null) {
	    if (popStr == null) {
		popPort = 110;
	    }else{
		tokenizer = new StringTokenizer(popStr, ",");
		while (tokenizer.hasMoreTokens()) {
		    // Stops at the first port pair whose test sets result to true.
		    if (result)
			break;
		    portNumber = tokenizer.nextToken();
		    if (portNumber != null) {
			portNumber = portNumber.trim();
			// A non-numeric port makes parseInt throw NumberFormatException out of this method.
			popPort = Integer.parseInt(portNumber);
			performTest(discInfo, timeout, smtpPort, popPort);
		    }
		}
	    }
	}else {
	    // SMTP and POP ports are paired by position, and SMTP ports without a partner use POP 110,
	    // so "25,587" with "110" tests (25,110) and then (587,110).
	    tokenizer = new StringTokenizer(smtpStr, ",");
	    if (popStr != null)
		popTokenizer = new StringTokenizer(popStr, ",");
	    while (tokenizer.hasMoreTokens()) {
		if (result)
		    break;
		portNumber = tokenizer.nextToken();
		if (portNumber != null) {
		    portNumber = portNumber.trim();
		    smtpPort = Integer.parseInt(portNumber);
		    if (popTokenizer != null && popTokenizer.hasMoreTokens()) {
			portNumber = popTokenizer.nextToken();
			if (portNumber != null) {
			    portNumber = portNumber.trim();
			    popPort = Integer.parseInt(portNumber);
			    performTest(discInfo, timeout, smtpPort, popPort);
			} else {
			    popPort = 110;
			    performTest(discInfo, timeout, smtpPort, popPort);
			}
		    } else {
			popPort = 110;
			performTest(discInfo, timeout, smtpPort, popPort);
		    }
		}
	    }
	}

	System.out.println("Result is "+result);
	return result;
   }


    private void performTest(DiscoveryInfo discInfo, int timeout, int smtpPort, int popPort) {
	System.out.println("Performing the Mail test");
        // The discovery info keeps the SMTP port of the last pair tried.
        discInfo.setPortNo(smtpPort);
        // The settings are stored on this object because the MailDiscovery thread reads them
        // through the getters.
        setSmtpPort(smtpPort);
        setPopPort(popPort);
        setTargetAddress(discInfo.getTargetAddress());
        setTimeout(timeout);
        MailDiscovery thread = new MailDiscovery();
	pophost = discInfo.getUserProperty("pophost");
	popenabled = discInfo.getUserProperty("popenabled");
        // Cleared before the worker starts so that a flag left by an earlier timed-out attempt
        // does not stop this one.
        discFailed = false;
        thread.setName("MAILDISCOVERY-"+discInfo.getTargetAddress()+"-Time-"+(System.currentTimeMillis()));
        thread.start();
        while(true) {
            try {
                // The timeout is in seconds and is converted to milliseconds for join.
                thread.join(timeout*1000);//specifying the timeout
            } catch (Exception e) {
                continue;
            }
                if (thread.isAlive()) {
                    // Closing the SMTP socket ends a read blocked on it.
                    try { thread.close(); } catch (Exception ex) {/* caught */}
                }
                // In some cases interrupting the thread wouldn't work
                if(thread.isAlive()){
                    try{ thread.interrupt(); } catch(Exception ex) {/* caught */}
                }
                // discFailed marks that this attempt hung. It is cleared again when the next
                // attempt starts.
                if(thread.isAlive()){
                   // Unlike performMailTest, this returns without waiting for the worker to die;
                   // the flag makes a worker still connecting return once its connect completes.
                   discFailed = true;
                }
                thread = null;
                return;
        }
    }
    /**
     * Discovery worker: reads the first line from the SMTP port and then from the POP port, and
     * sets result from the banner text.
     */
    class MailDiscovery extends Thread {
        private Socket socket = null;
        private Socket Socket1 = null;
        public void run() {
            try {
		System.out.println("Inside run method");
                // A refused or failed connection throws, and the catch below sets result to false.
                socket = new Socket(getTargetAddress(), getSmtpPort());
                if(discFailed) return;
                new PrintWriter(socket.getOutputStream(), true);
                  BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String s = in.readLine();
                // If the server closes without sending a line, readLine returns null, and the
                // resulting exception sets result to false.
                s = s.toLowerCase();
                socket.close();
                // The banner passes if its lower-cased text contains "smtp", "mail" or "220", so
                // "220 host ESMTP ready" is accepted.
                if ((s.indexOf("smtp") == -1) && (s.indexOf("mail") == -1) && (s.indexOf("220") == -1)) {
                    result = false;
                return;
                }
                // The SMTP banner alone is enough when popenabled is "false", because the method
                // returns before the POP probe.
                result = true;
                log.debug("Checking the POP server "+pophost);

		if (popenabled.equals("false"))
		    return;
                Socket1 = new Socket(pophost, getPopPort());
                if(discFailed) return;
                new PrintWriter(Socket1.getOutputStream(), true);
                BufferedReader In = new BufferedReader(new InputStreamReader(Socket1.getInputStream()));
                String S = In.readLine();
                S = S.toLowerCase();
                Socket1.close();
                // The POP banner passes if it contains "pop", "imap" or "dovecot"; the log line
                // tells IMAP apart from POP only by the "imap" text.
                if ((S.indexOf("pop") != -1) || (S.indexOf("imap") != -1) || (S.indexOf("dovecot") != -1)) {
                    result = true;
                    if (S.indexOf("imap") != -1)
                        log.info("Discovered "+pophost+" as IMAP Server");
                    else
                        log.info("Discovered "+pophost+" as POP Server");
                   return;
                }
                result = false;
                log.debug("#################Unable to discovr "+pophost+" as POP Server#######");
            }catch(Exception ex){
                result = false;
            return;
            } catch(Error er) { 
                result = false;
            return;
            } 
            finally {
                // The references are cleared so that a later close() call finds no socket to
                // close.
                socket = null;
                Socket1 = null;
                System.gc();
            }
        }
        /**
         * Closes only the SMTP socket; performTest calls it when the worker outlives its timeout.
         */
        public void close() {
            try { 
                if (socket != null) 
                socket.close();
            } catch(Exception ex) {
            }
        }
    }
}
