package com.adventnet.appmanager.server.framework.statuspoll;

import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;
import com.adventnet.nms.extranet.utils.server.Parse;

import jakarta.mail.MessagingException;

import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmtpTest extends TestData {
    private Log log = LogFactory.getLog("Mail");

    /**
     * Runs the send on its own thread so performSmtpTest can abandon it after getTimeout()
     * seconds. Results are reported only through setTestResults or responseTime.
     */
    class SmtpThread extends Thread 
    {
        //Make sure that connection is not closed when you come inside this method ...
        public void run() {
            long now = System.currentTimeMillis();
            try 
            {
                String wlfromaddress = "", wltoaddress ="";

                // elapsed time is computed but not stored in the connectionTime field
                long elapsed = System.currentTimeMillis()- now;

                if(fromAddress!=null)
                {
                    wlfromaddress = fromAddress;
                }
                if(toAddress!=null)
                {
                    // Only the last address survives this loop, so a comma list mails just its
                    // final entry.
                    int siz = toAddress.length;
                    for(int i=0;i<siz;i++)
                        wltoaddress  = toAddress[i];
                }
                log.info("Creating SmtpMailer with "+getTargetAddress()+getPortNo()+wlfromaddress+wltoaddress);
                SmtpMailer mailer = new SmtpMailer(getTargetAddress(),getPortNo(),
                        wlfromaddress, wltoaddress);
                String msgerr = mailer.sendMessage(getMessage(), "Success", true, null);
                // SmtpMailer reports failure by returning text containing "Exception". A null
                // return would throw a NullPointerException here, and that is handled by the
                // generic catch.
                if(msgerr.indexOf("Exception")!= -1)
                {
                    log.info("Exception in MAIL Server :"+msgerr);
                    setTestResults(msgerr, 1, -1, true);
                }
                else
                {
                    // Success is recorded only by writing responseTime directly, bypassing
                    // setTestResults. This write is skipped once a timeout has already been
                    // reported.
                    synchronized(SmtpTest.this)
                    {
                        if(errorMessage == null && thread == SmtpThread.this)
                        {
                            responseTime = System.currentTimeMillis() - now;
                        }
                    }

                }
            }
            catch(MessagingException me) 
            {
                setTestResults(me.toString(), 1, -1, true);
            }
            catch(IllegalArgumentException iae)
            {
                log.info("Illegarl argument exception ",iae);
                // Severity 3 is used for illegal arguments and 2 for other runtime errors. The
                // order of the catches matters because IllegalArgumentException is a
                // RuntimeException.
                setTestResults(iae.getMessage(), 3, -1, true);
            }
            catch(RuntimeException iae)
            {
                log.info("Illegarl argument exception ",iae);
                setTestResults(iae.getMessage(), 2, -1, true);
            }
            catch (Exception e) 
            {
                log.info("Some exception",e);
                e.printStackTrace ();
                String msg = e.getMessage ();
                if ( msg == null) //Sometimes message is null , so it makes "Test Failed: null" 
                {
                    setTestResults ("Test Failed. Problem in Messaging", 1, -1, true);
                }
                else 
                {
                    setTestResults ("Test Failed. "+e.getMessage(), 1, -1, true);
                }       
            }
        }
    }

    private long responseTime, connectionTime;
    private String errorMessage;
    private int errorSeverityInt = -1;

    /**
     * A negative responseTime means failure. A successful time is capped at the timeout in
     * milliseconds, although the value passed to setResponseTime is taken before the cap is
     * applied.
     */
    public TestResult test() 
    {
        TestResult testResult = new TestResult();
        this.performSmtpTest(getTargetAddress());
        testResult.setResponseTime((int)responseTime);
        if(responseTime >= 0) 
        {
            if (responseTime > (getTimeout() *1000))
            {
                responseTime = getTimeout()*1000;
            }
            errorMessage = "Response time: "+responseTime+" ms";
            testResult.setTestSucceded(true);
            // connectionTime is never assigned in this class, so this always reports 0.0.
            Float tempfloat = new Float(connectionTime);
            testResult.addUserProperty("connectionTime", tempfloat.toString());
        }
        else 
        {
            testResult.setTestSucceded(false);
        }
        testResult.setMessageToMgr(errorMessage);
        testResult.setTestSeverity(errorSeverityInt);
        return testResult;
    }

    private boolean result = false;
    private transient SmtpThread thread;

    private void performSmtpTest(String targetAddress)
    {
        log.info("Performing SMTP Test");
        // These fields are reset before each run so that a leftover failure from an earlier test
        // does not leak into this result.
        responseTime = -1;
        errorMessage = null;
        errorSeverityInt =-1;

        thread = new SmtpThread();
        thread.setName("SMTP-"+ targetAddress +"-Time-"+System.currentTimeMillis());
        thread.start();

        //The following code will ensure that the thread running this test has joined 
        //within timeout or the thread running the test has timed out, so as to set correct 
        //message 
        long waitUntil = System.currentTimeMillis() + getTimeout() * 1000L;
        while(true)            
        {
            try 
            {
                // Waits at most getTimeout() seconds. A timeout of 0 makes join wait until the
                // thread ends.
                thread.join(getTimeout() * 1000);
            }
            catch(Exception ie)
            {
                // join was interrupted, wait again
                continue;
            }

            if(thread.isAlive())
            {
                // hasFailed is true, so this overwrite always wins, and a later success no longer
                // changes responseTime.
                setTestResults("Smtp Connection Timedout to "+targetAddress,1,-1,true);
            }
            break;
        }

        //At this point, we have to ensure that this thread has no
        //references to outside objects. This is done by:
        //1)Interrupting the thread
        if(thread.isAlive())
        { 
            try 
            {
                thread.interrupt(); 
            }
            catch(Exception ex) 
            {
            }
        }
        //2)Waiting for the thread to end, but no later than the timeout
        //To check if isAlive() true(or) not 
        while(thread.isAlive() && System.currentTimeMillis() < waitUntil)
        {
            try 
            { 
                Thread.sleep(1000); 
            }
            catch(Exception ie) 
            {
            }
        }
        //Nullifying the thread variable.
        thread = null;
        return;
    }

    /** port on which the socket connection to the SMTP server has to be established.
     *  default port is 25.
     */

    private int portNo = 25;

    /** The sender's address.
     *  it doesnt matter if the user doesnt exist.
     */
    private String fromAddress;

    /** The target address.
     * Important point to remember here is that it should have a valid host name
     * and a user name at that. 
     * The user name should be a valid user name, else mail will not be sent.
     */
    private String[] toAddress;

    /**
     * The actual message that has to be used.
     */
    private String message;

    private String toaddress;
    public void setPortNo(int no)
    {
        this.portNo = no;             
    }

    /**
     * returns the port no, on which we are checking the availability of the SMTP 
     * serverr.
     */

    public int getPortNo ()
    {
        return portNo;
    }

    /**
     * Sets the id, from which mail has to be sent.
     */

    public void setFrom(String from)
    {
        if(from == null)
        {
            return;
        }
        fromAddress = from;
    }

    public String getFrom()
    {
        return fromAddress;
    }

    /**
     * Sets the target address to which message is to be sent.
     */
    public void setTo (String to)
    {
        if(to == null)
        {
            return;
        }               
        toaddress = to;
        // Addresses are split on commas only, and entries are not trimmed. An empty string gives a
        // zero-length array, not null.
        StringTokenizer st = new StringTokenizer(toaddress, ",");
        toAddress = new String[st.countTokens()];
        for(int i =0;i<toAddress.length;i++)
        {
            toAddress[i]= (String)st.nextElement();
        }
    }

    public String[] getTo ()
    {
        return toAddress;
    }

    /**
     * set the message that has to be send to the targetAddress.
     */
    public void setMessage (String message)
    {
        if(message == null)
        {
            return;                                       
        }
        this.message= message;                        
    }

    /**
     * returns the message to be send to the other side of the SMTP server.
     */
    public String getMessage()
    {
        return message;                                            
    }

    public Properties getProperties()
    {
        Properties properties = super.getProperties();
        properties.put("portNo",""+ portNo);
        if(fromAddress != null)
        {
            properties.put("fromAddress", fromAddress);
        }
        if(toaddress != null)
        {
            properties.put("toAddress", toaddress);
        }
        if(message != null)
        {
            properties.put("message",message);
        }
        return properties;
    }

    public void setProperties(Properties props)
    {
        String str = null;
        // remove() consumes these keys so that super.setProperties only sees the remaining,
        // inherited keys. A non-numeric portNo throws a NumberFormatException.
        if((str =(String)props.remove("portNo")) != null && !str.trim().equals("")) 
        {
            portNo = Integer.parseInt (str.trim());
        }
        if((str = (String) props.remove("fromAddress")) != null && !str.trim().equals("")) 
        {
            fromAddress = str.trim();
        }
        if((str = (String) props.remove("toAddress")) != null && !str.trim().equals("")) 
        {
            toaddress = str.trim();
            setTo(toaddress);
        }
        if((str = (String) props.remove("message")) != null && !str.trim().equals(""))
        {
            message = str.trim();
        }
        super.setProperties(props);
    }

    //This is the report back from either thread that is running
    //the smtp test or the thread running the test. What the method does
    //is to check if the test has already failed, if so it ignores the 
    //new test *only* if the new test is running in a thread other than
    //the thread running the smtp test. This method ensures that when the
    //test times out, it can set !result and if the pending smtp test 
    //succeeds it does not affect teh test already marked TIMEDOUT

    private synchronized void setTestResults(String errorMsg, int errorSeverityInt, int responseTime, boolean hasFailed)
    {
        System.out.println(" DEBUGSMTPTEST : "+errorMsg);
        // Because every caller passes hasFailed=true, the thread/errorMessage check never decides
        // anything, and the last report overwrites earlier ones.
        if(hasFailed || ((this.errorMessage == null) && (Thread.currentThread() == thread)))
        {
            this.errorMessage = errorMsg;
            this.errorSeverityInt = errorSeverityInt;
            this.responseTime = responseTime;
        }
    }

    public static void 
        sendMail (String targetAddress, String fromAddress, String toAddress, String message)
        {
            SmtpTest smtpTest = new SmtpTest ();
            smtpTest.setTargetAddress (targetAddress);
            // The timeout is in seconds. Note that 50 means test() may block for 50 s or longer.
            smtpTest.setTimeout(50);
            smtpTest.setPortNo (25);
            smtpTest.setFrom (fromAddress);
            smtpTest.setTo (toAddress);
            smtpTest.setMessage (message);
            smtpTest.test ();

        }

    public TestResult send(String targetAddress, int portno, int timeout, String fromAddress, String toAddress, String message)
    {
        log.info(targetAddress+""+portno+""+timeout+""+fromAddress+""+toAddress+""+message);
        SmtpTest smtpTest = new SmtpTest ();
        smtpTest.setTargetAddress (targetAddress);
        smtpTest.setTimeout(timeout);
        smtpTest.setPortNo (portno);
        smtpTest.setFrom (fromAddress);
        smtpTest.setTo (toAddress);
        smtpTest.setMessage (message);
        TestResult tr = smtpTest.test ();
        return tr;
    }

    public static void main(String[] args)
    {
        String   msg = "Usage: java SmtpTest [-options]\n\n"
            +"where options include:\n\t-targetAddress\t<the targetAddress to query - Mandatory>"
            +"\n\t-timeout\t\t<timeout in sec - Default 5 secs>"
            +"\n\t-portNo\t\t<The Smtp Port of the server>"
            +"\n\t-fromAddress\t<Mail from address>"
            +"\n\t-toAddress\t\t<Mail destined to address>"
            +"\n\t-message\t\t<The message to be sent>"
            +"\n\t-retries \t\t<No of times to perform the test  - Default 1> \n"
            +"\t-? -help\t\tprint this help message\n";

        int retries=1;
        Parse parser = new Parse();
        parser.setMessage(msg);
        Properties optionsObj = parser.parseCmdLineArgs(args);
        if(optionsObj == null) return;

        SmtpTest smtpTest = new SmtpTest();
        String  str = null;
        if((str = optionsObj.getProperty("targetAddress")) != null)
        {
            smtpTest.setTargetAddress (str);
        }
        else
        {
            // With no -targetAddress option, this fixed default host name is used.
            smtpTest.setTargetAddress ("mail-server1");
        }		       
        if((str = optionsObj.getProperty("timeout")) != null)
        {
            try 
            {
                smtpTest.setTimeout(Integer.parseInt(str));
            }
            catch(Exception e) 
            {
                e.printStackTrace(); return;
            }
        }
        else
        {
            smtpTest.setTimeout(5);
        }
        if((str = optionsObj.getProperty("portNo")) != null)
        {
            try 
            {
                smtpTest.setPortNo (Integer.parseInt(str));
            }
            catch(Exception e) 
            {
                e.printStackTrace();return;
            }
        }
        else
        {
            smtpTest.setPortNo (25);
        }
        if((str = optionsObj.getProperty("fromAddress")) != null)
        {
            smtpTest.setFrom(str);
        }
        if((str = optionsObj.getProperty("toAddress")) != null)
        {
            // A recipient is accepted only after a sender, and a message only after both. This
            // depends on the order of the checks, not the order of the arguments.
            if(smtpTest.getFrom () != null)
                smtpTest.setTo (str);
            else
            {
                System.out.println ("Message without From / to address");
                return;
            }

        }
        if((str = optionsObj.getProperty("message")) != null)
        {
            if((smtpTest.getTo()!= null) && (smtpTest.getFrom () !=null))
                smtpTest.setMessage (str);
            else
            {
                System.out.println ("Message without From / to address");
                return;
            }
        }
        if((str = optionsObj.getProperty("retries")) != null)
        {
            try 
            {
                retries = Integer.parseInt (str);
            }
            catch(Exception e) 
            {
                e.printStackTrace();return;
            }
        }
        for(int i = 0; i < retries; i++)
        {
            TestResult testResult = null;
            try 
            {
                testResult = smtpTest.test ();
            }
            catch(Exception e) 
            {
                e.printStackTrace();
            }
            System.out.println ("DEBUGSMTPTEST :SmtpTest result"+smtpTest.errorMessage+"\r\n");
            System.out.println ("DEBUGSMTPTEST :Error Severity "+smtpTest.errorSeverityInt);
            System.out.println ("DEBUGSMTPTEST :Error Message "+smtpTest.errorMessage);
            // testResult is null if test() threw, which would make this line throw a
            // NullPointerException.
            System.out.println ("DEBUGSMTPTEST :Test Result "+testResult.getTestSucceded());
        }
    }
}
