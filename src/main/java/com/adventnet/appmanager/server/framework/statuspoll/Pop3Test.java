/*
 * Checks a POP3 server. An inner Pop3Thread connects and fetches mail through PopMailer, while
 * test() waits up to getTimeout() seconds and turns the shared result fields into a TestResult.
 * The thread writes responseTime, connectionTime and its errors. Non-overwriting writes in
 * setTestResults are accepted only from the thread held in the thread field, and Pop3Thread.run
 * returns early once it is no longer that thread. mail() builds a fresh Pop3Test from its
 * arguments and runs it, which is how MailTest calls this class. Settings travel through
 * getProperties and setProperties, and main drives a test from the command line.
 */
package com.adventnet.appmanager.server.framework.statuspoll;

import com.adventnet.appmanager.fault.PopMailer;
import com.adventnet.nms.appln.pop3.discovery.server.pop3;
import com.adventnet.nms.appln.pop3.discovery.server.popStatus;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;
import com.adventnet.nms.extranet.utils.server.Parse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Pop3Test extends TestData {
        private static Log log = LogFactory.getLog("Mail");
	    // used on the thread
	    private long responseTime;
	    //this will contain the status message
	    private String errorMessage;
	    //this will contain message severity -- like -1, 0, 1, 2
	    // -1 will be considered as informational
	    // 0 would be waraning condition
	    // 1 would be critical
	    private int errorSeverityInt = -1;

	    private boolean result   = false;
	    //We will catch the disconnect failure here
	    private boolean discFailed = false;
		/**
		 * Set by setType (true when created through mail()); Pop3Thread copies it into its mail
		 * field when constructed.
		 */
		private boolean mailtest ;
		/**
		 * The current worker. setTestResults compares it with Thread.currentThread() and run
		 * compares it with this; it is cleared once the worker has ended.
		 */
		private Pop3Thread thread;
		/**
		 * Milliseconds the PopMailer fetch took, reported as the connectiontime property.
		 */
		private long connectionTime;
		/**
		 * Set to 0 by run after a successful fetch and reported as logintime.
		 */
		private long loginTime;
		private String userName;
		private String passWord;
		private String[] msg;
	    //The default POP port
	    private int popPort = 110;
		public Pop3Test(){
		}
		/**
		 * The shared fields are reset first so that a result from an earlier run cannot be
		 * mistaken for this one.
		 */
		public TestResult test(){
	        errorMessage = null;//will be updated in the test results
    	    errorSeverityInt = -1;
       	    responseTime = -1;//will be updated in the test results

	        thread = new Pop3Thread();
        	thread.setName("POP3-"+getTargetAddress()+"-Time-"+System.currentTimeMillis());
        	thread.start();
			log.info("Testing for POP server"+getTargetAddress());
			boolean timedOut = false;
        	// The loop repeats only when join throws; otherwise it returns on the first pass.
        	while(true){
        		try{
                	thread.join(getTimeout()*1000); //wait for the thread to complete	
                }catch(Exception ex){
                	continue;
                }
                // The worker is still running after the timeout, so the test is marked timed out
                // and the timeout result overwrites any earlier one.
                if(thread.isAlive()){
                	timedOut = true;
                	setTestResults(" Pop Connection Timedout to "+getTargetAddress(),
                                           		1, -1, true);
                	try{
                   		thread.close();
                	}catch(Exception ex){}
                }
                if(thread.isAlive()){
                   	//interrupt and stop the thread in case it has not completed
                   	try{
                       	thread.interrupt();
                    }catch(Exception exc){}
                }
                while(thread.isAlive()){
                	//wait for the thread to terminate
                   	try{
                    	Thread.sleep(1000);
                    }catch(Exception ex){}
              	}
                // The timeout result is written again once the worker has ended, because run sets
                // responseTime directly after a late fetch, which would otherwise make a timed-out
                // test look successful.
                if(timedOut){
                	setTestResults(" Pop Connection Timedout to "+getTargetAddress(),
                                           		1, -1, true);
                }
                thread = null;
				TestResult testRes = new TestResult();
				if(responseTime >=0){
					// A response time above the timeout is capped at it; 7300 ms with a 5 s
					// timeout is reported as 5000.
					if(responseTime>(getTimeout()*1000)) {
						responseTime = getTimeout() * 1000;
					}
					errorMessage = "Response time: "+responseTime+" ms";
					testRes.setTestSucceded(true);
					Float ctime = new Float(connectionTime);
					Float ltime = new Float(loginTime);
					testRes.addUserProperty("connectiontime",ctime.toString());
					testRes.addUserProperty("logintime",ltime.toString());
				}else{
					testRes.setTestSucceded(false);
					log.info("Pop3Test failed , target :: "+getTargetAddress()+" :: "+errorMessage+" :: "+errorSeverityInt);
				}
				// This is -1 when the worker failed or timed out.
				testRes.setResponseTime((int)responseTime);
				testRes.setMessageToMgr(errorMessage);
				testRes.setTestSeverity(errorSeverityInt);
                return testRes;
        	}
    }
	/**
	 * Runs the check on a new instance, so this object's fields are untouched. time goes straight
	 * to setTimeout, and test() multiplies the timeout by 1000 when it waits.
	 */
	public TestResult mail(String target,int port,int time,String Username,String password,String msg[]){
			Pop3Test pop = new Pop3Test();
			log.info("creating new Pop3Test");
			pop.setTargetAddress(target);
			pop.setTimeout(time);
			pop.setPopPort(port);
			pop.setUserName(Username);
			pop.setPassWord(password);
			pop.setMessage(msg);
			pop.setType(true);
			TestResult res = pop.test();
			return res;
	}
	public String getUserName(){
		return this.userName;
	}
	public void setUserName(String name){
		this.userName = name;
	}
	public String getPassWord(){
		return this.passWord;
	}
	public void setPassWord(String pass){
		this.passWord = pass;
	}
	public void setPopPort(int port){
		this.popPort = port;
    }
    public int getPopPort(){
		return this.popPort;
    }
	public String[] getMessage(){
		return msg;
	}
	public void setMessage(String msg[]){
		this.msg = msg;		
	}
	public boolean getType(){
		return mailtest;
	}
	public void setType(boolean type){
		this.mailtest = type;
	}
	/**
	 * The password key is "passWord" here, spelled differently from the "password" key MailTest
	 * uses.
	 */
	public Properties getProperties(){
		Properties prop = super.getProperties();
		if(userName != null) {prop.put("userName",this.userName);}
		if(passWord != null) {prop.put("passWord",this.passWord );}
		prop.put("popPort",""+popPort);
		return prop;
	}
   	/**
   	 * Each key is removed even when it is ignored. Blank or whitespace-only values leave the field
   	 * unchanged, and a non-numeric popPort throws NumberFormatException.
   	 */
   	public void setProperties(Properties prop){	
		String value = null;
   		if((value = (String)prop.remove("userName")) != null && !value.trim().equals("")){
			this.userName = value.trim();
		}
		if((value = (String)prop.remove("passWord")) != null && !value.trim().equals("")){
			this.passWord = value.trim();
		}
		if((value = (String)prop.remove("popPort")) != null && !value.trim().equals("")){
			this.popPort = Integer.parseInt(value.trim());
		}
		super.setProperties(prop);
	 }
   	/**
     * The results are only overwritten when overWrite is set, or when no
	 * message has been recorded yet and the caller is the current test thread.
   	 */
       private void setTestResults(String msg, int severity,
                                        int responseTime, boolean overWrite){
               // For example, the timeout call from test() passes overWrite and always lands, and
               // a later "Unable to Fetch the mail" from the worker is then dropped because
               // errorMessage is already set.
               if((overWrite)||((this.errorMessage == null)&&(Thread.currentThread() == thread))){
                       this.errorMessage = msg;
                       this.errorSeverityInt = severity;
                       this.responseTime = responseTime;
               }
       }
   
   	/**
   	 * Function to login and validate a POP3 userName/password
   	 * @param status Created popStatus object passed back
   	 * @return status Status containing response and _OK indicating success or failure
   	 */
   	public popStatus usertest(popStatus status,pop3 pop3) {
		// The status passed in is replaced by the result of pop3.login. A failed login is recorded
		// with severity 4 and -1 without overWrite, so it does not replace an earlier message.
		status = pop3.login(getUserName(),getPassWord());
	
		if(!status._OK){
			setTestResults(status._Response,4,-1,false);
			return status;
		}
		return status;
   	}

	

	/**
	 * Field initializers run when test() constructs the thread, so mail and sendMsg capture
	 * getType() and getMessage() at that moment.
	 */
	public class Pop3Thread extends Thread {
		private  PopMailer pop;
		private boolean mail = getType();
		private String recvMsg[];
		private int NoMsg;
		private String sendMsg[] = getMessage();		
        /**
         * On success it fills connectionTime and responseTime with the fetch time. Every failure
         * goes through setTestResults with -1.
         */
        public void run(){
        try{
					System.out.println("Connecting to "+getTargetAddress()+getPopPort()+ userName);
					pop = new PopMailer(getTargetAddress(),getPopPort(),userName,passWord);
					boolean status;
       		    	// Timing starts just before the fetch, so connectionTime covers getMessage()
       		    	// only and not the PopMailer constructor.
       		    	long tempResTime = System.currentTimeMillis();
											status=pop.getMessage();
											System.out.println("Mail check status");
			
					// test() may already have given up on this worker and replaced or cleared
					// thread, and then no result of it may be written.
					if(this!=thread){//this thread is outdated
						return;
					}
					if(status !=true){
						setTestResults("Unable to Fetch the mail",1,-1,false);
						return;
					}

					// A fetch taking 1340 ms sets both connectionTime and responseTime to 1340.
					connectionTime = System.currentTimeMillis() - tempResTime;
					responseTime = connectionTime;
                }catch(Exception ex){
					setTestResults(ex.toString(),1,-1,false);
				return;
				}
				loginTime = 0;
		}
		public void close(){
		}
	}
	@Override
    public String toString() {
		return "$Id$";	
	}
    /**
     * Connects to popPort itself and sets result true only when the server's first line contains
     * "pop3" in any letter case. It returns before reading if discFailed is already set.
     */
    class PopDiscovery extends Thread {
    	private Socket socket = null;
        public void run(){
        	try{
                	System.out.println("Discovering "+getTargetAddress()+" for POP");
                	//try to connect to the pop port
                	socket = new Socket(getTargetAddress(),popPort);
                	if(discFailed){
                    	return;
                	}
                	// The read timeout is the test timeout in seconds converted to milliseconds.
                	socket.setSoTimeout(getTimeout()*1000);
                	PrintWriter out = new PrintWriter(socket.getOutputStream(),true);
                	BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                	String line = in.readLine();
                	// When the stream ends at once, readLine returns null and this throws, and the
                	// catch below then sets result to false.
                	line = line.toLowerCase();
                	socket.close();
                	if(line.indexOf("pop3")!=-1){
	                    result = true;
						return;
					}
							result = false;
					}
        	catch(Exception e){
        			result = false;
				}catch(Error er){
					result = false;
				}finally{
					socket = null;
                	System.gc();
				}
        }
        /**
         * Closing the socket from another thread makes a blocked read in run fail, which run then
         * reports as result false.
         */
        public void close(){
				try{
						if(socket != null){
								socket.close();
						}
				}catch(Exception ex){}
		}
    }

/**
	 * Used to run test code to make sure that the functionality works
	 * @param args
	 */
	public static void main(String args[]){
			// Command-line driver: missing options fall back to defaults (timeout 5 s, port 110),
			// and test() then runs retries times on the same instance.
			String message ="Usage: java Pop3Test [-options]\n\n"
											+"where options include:"
											+"\n\t-targetAddress\t<the targetAddress to query - Mandatory>"
											+"\n\t-timeout\t\t<timeout in sec - Default 5 secs>"
											+"\n\t-popPort\t\t<The Pop Port of the server>"
											+"\n\t-userName\t\t<The user name>"
											+"\n\t-passWord\t\t<The password for the user>"
											+"\n\t-retries \t\t<No of times to perform the test  - Default 1> "
											+"\n\t-? -help\t\tprint this help message\n";
	int times = 1;
			Parse parser = new Parse();
			parser.setMessage(message);
			Properties prop = parser.parseCmdLineArgs(args);
			if(prop == null){//unable to parse
				return;
			}
			Pop3Test pop = new Pop3Test();
			String value = null;
			if((value = prop.getProperty("targetAddress")) != null){
				pop.setTargetAddress(value);
			}else{
				pop.setTargetAddress("mail-server1");
			}
			if((value = prop.getProperty("timeout")) != null){
				try{
					pop.setTimeout(Integer.parseInt(value));
				}catch(Exception ex){
					ex.printStackTrace();
					return;
				}

			}else{
				pop.setTimeout(5);
			}

			if((value = prop.getProperty("popPort")) != null){
				try{
					pop.setPopPort(Integer.parseInt(value));
				}catch(Exception ex){
					ex.printStackTrace();
					return;
				}

			}else{
				pop.setPopPort(110);
			}
			if((value = prop.getProperty("userName")) != null){
				pop.setUserName(value);
			}else{
				pop.setUserName("mailuser");
			}
			if((value = prop.getProperty("passWord")) != null){
				pop.setPassWord(value);
			}else{
				pop.setPassWord("mailuser");
			}
			if((value = prop.getProperty("retries")) != null){
				try{
					times = (Integer.parseInt(value));
				}catch(Exception ex){
					ex.printStackTrace();
					return;
				}
			}
			// Each run's errorMessage and severity are printed; test() resets them at the start of
			// every run.
			for( int i=0; i<times; i++){
				TestResult res = null;
				  try {
    				res =pop.test();
				}catch(Exception ex) { }
				System.out.println("pop3 Test result "+pop.errorMessage);
				System.out.println("ErrorSeverity "+pop.errorSeverityInt);
				System.out.println("Error Message "+pop.errorMessage);
				System.out.println("Test Result "+res.getTestSucceded());
			}


	}

}
