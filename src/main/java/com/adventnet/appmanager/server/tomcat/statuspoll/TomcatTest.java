/*
 * Checks whether a Tomcat server answers on a host by sending a bare HTTP request from a worker
 * thread and looking for known server text in the reply. test() starts the worker and waits up to
 * the configured timeout. If the worker overruns, test() closes the shared socket to unblock it,
 * then turns the worker's availability flag into a TestResult. The port defaults to 8080 and is
 * stored under the "smtpPort" key.
 */
package com.adventnet.appmanager.server.tomcat.statuspoll;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.statuspoll.server.TestData;
import com.adventnet.nms.applnfw.statuspoll.server.TestResult;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;

public class TomcatTest extends TestData
{
    private long responseTime;
    private String errorMessage;
    private int errorSeverityInt = -1;
    private int tomcatPort = 8080;
    
    /**
     * Shared between test() and the worker so that test() can close it to end a blocked read.
     * Being transient, it is not kept when the object is serialized.
     */
    transient Socket sock;

    public TestResult test()
    {
        TestThread thread = new TestThread();
        thread.setName("TomcatStatusPoll-Time-" + System.currentTimeMillis());
        thread.start();
        long time = System.currentTimeMillis();
        // With a timeout of 5 this waits at most 5000 ms plus 1 ns; an interrupted join is
        // ignored.
        try{thread.join(getTimeout()*1000, 1);} catch(Exception e){}
        // Closing the socket makes a blocked read in the worker fail with SocketException. The
        // interrupt is tried only if the worker is still alive after that.
        if(thread.isAlive() || System.currentTimeMillis() - time > getTimeout()*1000l){
            try{
                if(thread.isAlive()) thread.close();
                if(thread.isAlive()) thread.interrupt();
            }
            catch(Exception e){}
        }
        if(thread.isAlive()){};
        TestResult result = new TestResult();
        try{
        if (thread.isavailable) {
           Properties p = getUserProperties();                  
           int previousSeverity = NmsWrapperUtil.getSeverityForEntity(p.getProperty("resourceName"));
        
            // An entity whose current severity is 1 to 5 gets severity 5. Any other value gets -1
            // with the same up message.
            if (previousSeverity >= 1 && previousSeverity <= 5 ) {
                result.setTestSucceded(true);
                result.setMessageToMgr("Tomcat Server is Up");
                result.setTestSeverity(5);
            } else {
                result.setTestSucceded(true);
                result.setTestSeverity(-1);
            result.setMessageToMgr("Tomcat Server is Up");
            }
	} else {
            result.setTestSucceded(false);
            result.setMessageToMgr("Tomcat Server is Down");
            result.setTestSeverity(1);
        }
        thread = null;
        }catch(Exception ex)
        {ex.printStackTrace();}
        return result;
    }

    class TestThread extends Thread{
        long responsetime;
        boolean isavailable = false;
        
        public void run(){
            long startingTime = System.currentTimeMillis();
            try{
                
                // The connect is bounded only by the join in test(), because setSoTimeout is
                // applied afterwards and limits reads only.
                sock = new Socket(getTargetAddress() , tomcatPort);
                sock.setSoTimeout(getTimeout() * 1000);
                InputStream is =  sock.getInputStream();
                OutputStream os =  sock.getOutputStream();
                os.write(new String("GET / HTTP/1.0\n\n").getBytes());
                os.flush();
                String s=null;
                boolean check=true;
                // Bytes are cast straight to char and at most 811 are kept, so index 811 and any
                // unused tail stay NUL in the String built from the buffer.
                char[] charr=new char[812];
                int ch=-1;
                int i=0;

                // read the response into the buffer; stop early if the first line is not an HTTP status line
                while((ch=is.read())!=-1)
                  {

                    if(check)
                     {
                       // At the first CR or LF the text so far is checked. A first line without
                       // "HTTP" ends the read, and such a reply cannot match any test below.
                       if(ch==10||ch==13)
                         {
                           s=new String(charr);
                           check=false;
                          
                          if((s.indexOf("HTTP")==-1)){
                             
                           break;
                          }
                    }
                }
            if(i==811)
                   {
                     break;
                   }
                   charr[i]=(char)ch;
                i++;
               }
              long endingtime=System.currentTimeMillis();
             responsetime=endingtime-startingTime;
                
            s=new String(charr);
             close();
             // Any one of three patterns marks the server available. Each needs "HTTP" plus two
             // more substrings found anywhere in the stored characters.
             if(((s.indexOf("Server")>=0)) &&  ((s.indexOf("Apache-Coyote")>=0)) && (s.indexOf("HTTP")>=0))
                  {

                    isavailable=true;
                  }
                if(((s.indexOf("Server")>=0)) && ((s.indexOf("Apache Coyote")>=0)) && (s.indexOf("HTTP")>=0))
                  {

                    isavailable=true;
                  }
                 if(((s.indexOf("Servlet-Engine")>=0)) &&  ((s.indexOf("Tomcat Web Server")>=0)) && (s.indexOf("HTTP")>=0))
                  {

                    isavailable=true;
                  }
                 
                
            }
            catch(UnknownHostException uhe)
            {
				// Catches run from subclasses of SocketException up to IOException, as Java
				// requires. A read timeout (SocketTimeoutException) is not a SocketException, so
				// it lands in the IOException branch and is logged as fatal.
				AMLog.debug("Tomcat : DISCOVERY :"+getTargetAddress());
                isavailable=false;
            }
            catch(NoRouteToHostException nrth)
                {
				AMLog.debug("Tomcat : No Route To Host "+getTargetAddress());
                isavailable=false;
            }
            catch(ConnectException c)
            {
                AMLog.debug("Tomcat : Connect Exception "+getTargetAddress());
                isavailable=false;
            }
            catch(SocketException sock)
            {
                AMLog.debug("Tomcat : Socket Exception "+getTargetAddress());
                isavailable=false;
            }
            catch(IOException ioe)
            {
                AMLog.fatal("Tomcat : IOException "+getTargetAddress());  
                isavailable=false;
            }
          
        }
        public void close(){
                try{if(sock!=null) sock.close();} catch(Exception e){}
            }
        
        
    }


    
    /**
     * Sets the port the worker connects to.
     */
    public void setSmtpPort(int port)
    {
        tomcatPort = port;
    }

    public int getSmtpPort()
    {
        return tomcatPort;
    }

    public Properties getProperties()
    {
        Properties property = super.getProperties();

        property.put("smtpPort",""+tomcatPort);

        return property;
    }

    public void setProperties(Properties prop)
    {
       String str = null;

        // The key is removed before super.setProperties sees the rest. An absent or blank value
        // keeps the current port, and a non-numeric one throws NumberFormatException.
        if((str = (String)prop.remove("smtpPort")) != null && !str.trim().equals("")) tomcatPort = Integer.parseInt(str.trim());        
        super.setProperties(prop);
    }
    
    
}
