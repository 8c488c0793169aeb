/*
 * Checks a mail server by sending a message over SMTP to username@target and then, when a POP host
 * is set, fetching mail over POP3, and reports the timings in a TestResult. test() calls
 * performMailTest, which runs the work on an inner MailThread and waits up to getTimeout() seconds
 * for it. The caller and the thread share responseTime, errorMessage and errorSeverityInt. Both
 * write them through the synchronized setTestResults, where the first failure recorded is kept
 * unless a timeout overwrites it. The thread also fills sendTime and popTime, which become user
 * properties on success. Settings travel as string keys through getProperties and setProperties.
 */
package com.adventnet.appmanager.server.framework.statuspoll;

import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;
import com.adventnet.nms.extranet.utils.server.Parse;

import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailTest extends TestData {
    private static Log log = LogFactory.getLog("Mail");
    /**
     * Host of the POP3 server used for the read-back step; null, or the marker string compared in
     * MailThread.run, leaves that step out.
     */
    private String popHost 		= null;
	// used on the thread
	private long responseTime;
	//this will contain the status message
	private String errorMessage;
	//this will contain message severity -- like -1, 0, 1, 2
	// -1 will be considered as informational
	// 0 would be waraning condition
	// 1 would be critical
	private int errorSeverityInt = -1;
	//We will catch the disconnect failure here
	private boolean discFailed = false;
    //The default SMTP port
    private int portNo = 25;
    /**
     * Default POP3 port; MailThread replaces a zero here with 110 before testing.
     */
    private int popPort = 110;
    private String password;
    private String userName = "";
    /**
     * Milliseconds from the thread's start to the end of the SMTP send, written by MailThread.
     */
    private long sendTime;
    /**
     * Milliseconds spent after sendTime on the POP step, or equal to sendTime when no POP host is
     * set.
     */
    private long popTime;
    private boolean result   = false;
    private String message = "test";
    /**
     * Comma-split form of message, built by setMessage or lazily by getMessage and passed to the
     * POP step.
     */
    private String[] messageArray;
	public MailTest(){}
	/**
	 * A negative time from performMailTest means failure, and errorMessage then holds what the
	 * thread or the timeout recorded. On success the message is replaced, so a time of 420 gives
	 * "Response time: 420 ms".
	 */
	public TestResult test(){		
		log.debug("Testing the mail server");
		TestResult testRes = new TestResult();		
		int time = performMailTest(getTargetAddress());
		testRes.setResponseTime(time);
		if(time >=0){
			errorMessage = "Response time: "+time+" ms";
			testRes.setTestSucceded(true);
			// Float.toString turns a sendTime of 120 into "120.0".
			Float rtime = new Float(sendTime);
			Float respTime = new Float(popTime);
			testRes.addUserProperty("sendmailtime",rtime.toString());
			testRes.addUserProperty("popuptime",respTime.toString());
		}else{
			testRes.setTestSucceded(false);
		}
		testRes.setMessageToMgr(errorMessage);
		testRes.setTestSeverity(errorSeverityInt);
		return testRes;
	}
    
    /**
     * Resets the shared fields before starting the thread so that results from an earlier run do
     * not leak into this one. The value returned stays -1 unless the thread finished every step
     * with no error recorded.
     */
    public int performMailTest(String target){
		log.info("performing mail test");
    	responseTime = -1;//will be updated in the test results
		errorMessage = null;//will be updated in the test results
		errorSeverityInt = -1;
		MailThread  mailThread = new MailThread();
		mailThread.setName("MAIL-"+target+"-Time-"+System.currentTimeMillis());
		mailThread.start();
		// This loop repeats only when join throws; every other path returns on the first pass.
		while(true){
			try{
				// The timeout is in seconds, so 5 waits 5000 ms.
				long waitTime = getTimeout()*1000; //in milli sec  
				mailThread.join(waitTime); //wait for the thread to complete 
			}catch(Exception ex){
				ex.printStackTrace();
				continue;
			}
			//Has the thread still not completed
			if(mailThread.isAlive()){
				// overWrite is true so the timeout message replaces any earlier result, and -1
				// marks the failure.
				setTestResults("Connection Timedout to "+target,
										1, -1, true);
			}
			//Interrupt and stop the thread in case it has not completed
			if(mailThread.isAlive()){
				log.info(" DEBUGMAIL : Interrupting the Thread");
				try{
					mailThread.interrupt();
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}
			//Wait for the thread to terminate
			while(mailThread.isAlive()){
				try{
					Thread.sleep(1000);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			mailThread = null;
			return (int)responseTime;
		}
    }
    public void setPortNo(int port){
    	this.portNo = port;
    }
    public int getPortNo(){
    	return this.portNo;
    }
	public void setPopPort(int port){
		this.popPort = port;
	}
	public int getPopPort(){
		return this.popPort;
	}
    public void setPassword(String pass){
    	this.password = pass;
    }
    public String getPassword(){
    	return this.password;
    }
    /**
     * A null message is ignored and the previous one is kept. Otherwise "a,b" becomes {"a","b"};
     * StringTokenizer drops empty tokens, so "a,,b" gives the same two.
     */
    public void setMessage(String msg){
		if(msg ==  null) {
			return;
		}
    	this.message = msg;
		StringTokenizer st = new StringTokenizer(message,",");
		messageArray =new String[st.countTokens()];
		for(int i=0;i<messageArray.length;i++) {
			messageArray[i] = (String)st.nextElement();
		}
    }
	/**
	 * Without a prior setMessage, the whole message becomes a one-element array that is then
	 * cached.
	 */
	public String[] getMessage() {
		if(messageArray != null) {
			return messageArray;
		}
		messageArray = new String[1];
		messageArray[0]=message;
		return messageArray;
	}
    public void setUsername(String name){
    	this.userName = name;
    }
    public String getUsername(){
    	return this.userName;
    }
	public String getPopHost(){
		return this.popHost;
	}
	public void setPopHost(String popHost){
		this.popHost = popHost;
	}
	/**
	 * Both ports are always stored as strings; the other keys are stored only when non-null.
	 */
	public Properties getProperties(){
		Properties prop = super.getProperties();
		prop.put("popPort",""+this.popPort);
		prop.put("portNo",""+this.portNo);
		if(message != null) {prop.put("message",this.message);}
		if(userName != null) {prop.put("userName",this.userName);}
		if(password != null) {prop.put("password",this.password);}
		if(popHost != null) {prop.put("popHost",this.popHost);}
		return prop;
	}

	/**
	 * Each key is removed before the rest goes to the superclass. A non-numeric port throws
	 * NumberFormatException. message is assigned directly, so messageArray keeps whatever was last
	 * built from it.
	 */
	public void setProperties(Properties prop)  {
		String value = null;
		if((value = (String)prop.remove("popPort")) != null){
			this.popPort = Integer.parseInt(value.trim());
		}
		if((value = (String)prop.remove("portNo")) != null){
			this.portNo = Integer.parseInt(value.trim());
		}
		if((value = (String)prop.remove("message")) != null){
			this.message = value.trim();
		}
		if((value = (String)prop.remove("userName")) != null){
			this.userName = value.trim();
		}
		if((value = (String)prop.remove("password")) != null){
			this.password = value.trim();
		}
		if((value = (String)prop.remove("popHost")) != null){
			this.popHost = value.trim();
		}
		super.setProperties(prop);
	}		
	   /**
	    * This uses the same lock MailThread takes when it writes responseTime. Without overWrite,
	    * a message is stored only if none is stored yet, so the first failure wins.
	    */
	   private synchronized void setTestResults(String msg, int severity,
					int responseTime, boolean overWrite)
	   {              
		   log.info(" DEBUGMAIL  : Messsage in MailTest is  : "+msg);
			   if((overWrite)||(errorMessage == null)){
				   this.errorMessage = msg;
				   this.errorSeverityInt = severity;
				   this.responseTime = responseTime;
			   }
	   }

 /**
  * Command-line driver: parses the options with Parse, fills defaults for missing ones (timeout 5
  * s, ports 25 and 110), and runs test() retries times, printing the shared fields after each run.
  */
 public static void main(String args[]) {
 String usage = "Usage: java MailTest  [-options]\n\nwhere options include:\n\t-targetAddress\t<the targetAddress to query - Mandatory>\n\t-timeout\t\t<timeout in sec - Default 5 secs>\n\t-portNo\t\t<The Smtp Port of the server>\n\t-popPort\t\t<The Pop Port of the server>\n\t-userName\t\t<The user name>\n\t-password\t\t<The password for the user>\n\t-message\t\t<The message to be sent>\n\t-retries \t\t<No of times to perform the test  - Default 1> \n\t-? -help\t\tprint this help message\n";
		int retries = 1;
				Parse parser = new Parse();
				parser.setMessage(usage);
				Properties prop = parser.parseCmdLineArgs(args);
				if(prop == null){//unable to parse
					return;
				}
				MailTest mail = new MailTest();
				String value = null;
				if((value = prop.getProperty("targetAddress")) != null){
					mail.setTargetAddress(value);
				}else{
					mail.setTargetAddress("mail-server1");
				}
				// A value that is not a number prints the stack trace and ends main without
				// testing.
				if((value = prop.getProperty("timeout")) != null){
					try{
					mail.setTimeout(Integer.parseInt(value));
					}catch(Exception e){
							e.printStackTrace();
							return;
					}

				}else{
					mail.setTimeout(5);
				}

				if((value = prop.getProperty("portNo")) != null){
					try{
					mail.setPortNo(Integer.parseInt(value));
					}catch(Exception e){
							e.printStackTrace();
							return;
					}

				}else{
					mail.setPortNo(25);
				}

				if((value = prop.getProperty("popPort")) != null){
					try{
					mail.setPopPort(Integer.parseInt(value));
					}catch(Exception e){
							e.printStackTrace();
							return;
					}

				}else{
					mail.setPopPort(110);
				}
				if((value = prop.getProperty("userName")) != null){
					mail.setUsername(value);
				}else{
					mail.setUsername("mailuser");
				}
				if((value = prop.getProperty("password")) != null){
					mail.setPassword(value);
				}else{
					mail.setPassword("mailuser");
				}
				if((value = prop.getProperty("message")) != null){
					mail.setMessage(value);
				}else{
					mail.setMessage("Hello");
				}
				if((value = prop.getProperty("retries")) != null){
					try{
					retries = (Integer.parseInt(value));
					}catch(Exception ex){
							ex.printStackTrace();
							return;
					}
				}
				// The same instance is reused for each retry; performMailTest resets its shared
				// fields at the start of each run.
				for( int i=0; i<retries; i++){
					TestResult res = null;
					try {
						res = mail.test();
					}catch(Exception ex) { }
					System.out.println("DEBUG:MAILSERVER  Error Message "+mail.errorMessage);
					System.out.println("DEBUG:MAILSERVER  Severity "+mail.errorSeverityInt);
					System.out.println("DEBUG:MAILSERVER  Response time "+mail.responseTime);
					System.out.println("DEBUG:MAILSERVER  Finally is the mail server Available??"+res.getTestSucceded());
				}
    }

	/**
	 * Runs on its own thread and reads and writes the enclosing MailTest's fields directly.
	 */
	class MailThread extends Thread {
    	public void run(){
		// A port of zero is replaced by the standard port before use.
		if(portNo == 0){
			portNo = 25;
		}
		if(popPort == 0){
			popPort = 110;
		}
     	// Sender and recipient are the same address; user "mailuser" and target "mail-server1"
     	// both give "mailuser@mail-server1".
     	String sender = MailTest.this.getUsername();
     	String recipient = MailTest.this.getUsername();
     	StringBuffer buffer = new StringBuffer(sender);
     	buffer.append("@");
		buffer.append(MailTest.this.getTargetAddress());
     	sender=buffer.toString();
     	buffer = new StringBuffer(recipient);
     	buffer.append("@");
		buffer.append(MailTest.this.getTargetAddress());
     	recipient = buffer.toString();
		long startTime = System.currentTimeMillis();
		SmtpTest smtptest = new SmtpTest();
		// half of the remaining timeout, in milli sec, for each of the SMTP and POP tests
		int time = ((MailTest.this.getTimeout()-1)*1000)/2;
		TestResult res = smtptest.send(MailTest.this.getTargetAddress(),MailTest.this.getPortNo(),time,sender,recipient,MailTest.this.message);
       	int respTime =res.getResponseTime();
       	log.debug("DEBUGMAIL : Test Result "+res.getTestSucceded());     
       	// A response time of zero or less from the send counts as failure. Its message and
       	// severity are stored without overWrite, so a timeout already recorded is kept.
       	if(respTime<=0){
       		String errorMsg = res.getMessageToMgr();
        	int severity = res.getTestSeverity();
        	MailTest.this.setTestResults(errorMsg, severity, respTime, false); 
			return;
       	}
		sendTime = System.currentTimeMillis()-startTime;
		try{
		// This one-second pause falls inside popTime, which is measured from the end of the send.
		Thread.sleep(1000);
		}catch(InterruptedException in){}
		Pop3Test pop = new Pop3Test();
		// The POP step runs only for a non-null host that differs from the marker string.
		if(MailTest.this.getPopHost() != null && !MailTest.this.getPopHost().equals("###")){
				//do all sending to pop server
			log.info("Testing POP Server for "+MailTest.this.getPopHost()+MailTest.this.getPopPort()+time+MailTest.this.userName+MailTest.this.getMessage());
			log.info("SMTP Host is "+MailTest.this.getTargetAddress());
			log.info("Testing POP Server for "+MailTest.this.getPopHost()+MailTest.this.getPopPort()+time+MailTest.this.userName+MailTest.this.getMessage());
			res= pop.mail(MailTest.this.getPopHost(),MailTest.this.getPopPort(),time,MailTest.this.userName,MailTest.this.password,MailTest.this.getMessage());
			respTime =res.getResponseTime();
			if(respTime<=0){
				String errorMsg = res.getMessageToMgr();
				int severity = res.getTestSeverity();
				MailTest.this.setTestResults(errorMsg, severity, respTime, false); 
				return;
			}
			// With sends finishing at 800 ms and POP at 2300 ms after startTime, sendTime is 800
			// and popTime 1500, including the 1000 ms pause.
			popTime = System.currentTimeMillis()-startTime-sendTime;
			// This is synchronized with setTestResults, so if a timeout message was stored first,
			// responseTime stays -1 and the test still fails.
			synchronized(MailTest.this){
				if(errorMessage == null){
					responseTime = System.currentTimeMillis() - startTime;
				}
			}
		}else {
				System.out.println("No POP Server configured. So POP test not done");
				// Without a POP host, popTime and the overall response time both equal sendTime.
				popTime = sendTime;
				synchronized(MailTest.this){
					if(errorMessage == null){
						responseTime = sendTime;
					}
				}
		}
     }
  }
}
