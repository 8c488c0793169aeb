/*
 * Probes one TCP port for a port-test or telnet monitor in a worker thread and turns the outcome
 * into availability, health and response-time records. getCollectedData skips resources under
 * maintenance or unmanaged, then configures a PortThread from the PortConfig, starts it and waits
 * up to the socket timeout. A thread still running after that wait is stopped by closing its
 * socket, and the caller waits for it to end before reading its result, message and responsetime
 * fields. For port tests with a command, the thread sends the command lines and scans the reply
 * for a search string. The outcome feeds threshold and root-cause calls and is stored through
 * AMDataCollectionHandler.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 *
 * Collects the data for Port-Test and TELNET monitors.
 *
 *
 */

public class PortTester implements ApplnDataCollectionInf
 {

/**
 * Nothing to initialize.
 * @param xmlName java.lang.String
 */
		public void initialize(String xmlName)
		 {

    	}
  /**
  *	 get the data
  * @param coldata the port configuration to poll
  */
  public ApplnData[] getCollectedData(CollectData coldata) 
   {
   long collectionTime = System.currentTimeMillis();
   AMThresholdApplier apply = new AMThresholdApplier();
   // coldata must be a PortConfig; any other CollectData fails this cast before any check runs.
   PortConfig po = (PortConfig)coldata;
	if(DataCollectionControllerUtil.underMaintenance(po.getresourceID(),152,collectionTime))
   	{
   		// Records an information entry for the current poll window, ending at collectionTime plus
   		// the poll interval times 1000; an interval of 300 ends it 300000 ms later. Returning null
   		// skips the probe.
   		Constants.updateErrors(po.getresourceID(),"information","am.datacollection.maintenance",collectionTime,collectionTime+po.getPollInterval()*1000,-1,collectionTime);
	    return null;
   	}	 
   	if(DataCollectionControllerUtil.isUnManaged(String.valueOf(po.getresourceID())))
   	{
   		Constants.updateErrors(po.getresourceID(),"information","am.datacollection.unmanaged",collectionTime,collectionTime+po.getPollInterval()*1000,-1,collectionTime);
   		return null;
   	}
   	// The returned array stays empty on every completed path; results reach storage only through
   	// the handler calls below.
   	ApplnData[] applnData = new ApplnData[0];
   	String type = po.getResourceType();

   	
  	PortThread thread = new PortThread();
  	thread.settype(type);
	String resourceName = po.getHostName();
	int port = coldata.getApplnDiscPort();
	String command = "";
	// Only the assignment is guarded by this condition; the lines from here on run for every type.
	if(type.equals("Port-Test"))
		command = po.getcommand();

		thread.setName("PortTester-"+resourceName+"-Time-"+System.currentTimeMillis());
		thread.target = resourceName;
		thread.port = port;
		if(type.equals("Port-Test"))
		{
			thread.command = command;
			thread.search = po.getsearch();
		}
		thread.start();
		while(true){
		   try
			{
				// Waits at most socketTimeOut seconds. The loop repeats only when join throws;
				// every pass that gets past join ends in the return below.
				thread.join(Constants.socketTimeOut * 1000);
			}catch(Exception e)
			{
			 continue;
			}
    			// Closing the socket makes a blocking connect or read in run throw, so run ends in
    			// its catch with result false; interrupt is a second attempt.
    			if(thread.isAlive())
    			{
	    			try 
   	 				{
		    			thread.close();
    					if(thread.isAlive())
  	 					 thread.interrupt();
   	 				} catch(Exception e){}
    			}
				if(thread.isAlive())
				{
					// Polls once a second until run has finished, so result, message and
					// responsetime are read only after the thread has written them.
					while(thread.isAlive())
					{
						//thread.close() should be completed first, so that we are cleaning up all the connections.
						try
						{
							Thread.sleep(1000);
						}catch(Exception ex){}

					}
				}
				if(thread.result)
				{
					// A type other than these two records nothing for this poll.
					if(type.equals("Port-Test"))
					{
					    // collectionTime stamps every threshold, RCA and insert call, so all
					    // records of one poll share a time. The message is stored only when this
					    // call returns 5, and in the failed branch only when it returns 1.
					    int avail = apply.applyThreshold(po.getresourceID(), 152, 1L,collectionTime);
					    apply.applyThreshold(po.getresourceID(), 151, thread.responsetime,collectionTime);
						int health = new AMRCAnalyser().applyRCA(po.getresourceID(),153, collectionTime);
						AMDataCollectionHandler dcm = AMDataCollectionHandler.getInstance();
						dcm.insertAvailandHealth(po.getresourceID(),1,health,thread.responsetime,collectionTime);
						if(avail == 5)
							dcm.updateError(po.getresourceID(), thread.message);
					}
					else if(type.equals("TELNET"))
					{
						int avail = apply.applyThreshold(po.getresourceID(), 162, 1L,collectionTime);
						apply.applyThreshold(po.getresourceID(), 161, thread.responsetime,collectionTime);
						int health = new AMRCAnalyser().applyRCA(po.getresourceID(),163, collectionTime);
						AMDataCollectionHandler dcm = AMDataCollectionHandler.getInstance();
						dcm.insertAvailandHealth(po.getresourceID(),1,health,thread.responsetime,collectionTime);
						if(avail == 5)
							dcm.updateError(po.getresourceID(), thread.message);
					}
				}
				else
				{	
					if(type.equals("Port-Test"))
					{
					    int avail = apply.applyThreshold(po.getresourceID(), 152, 0L,collectionTime);
					    int health = new AMRCAnalyser().applyRCA(po.getresourceID(),153, collectionTime);
						AMDataCollectionHandler dcm = AMDataCollectionHandler.getInstance();
						// responsetime is still -1 here when run threw before measuring it.
						dcm.insertAvailandHealth(po.getresourceID(), 0, health,thread.responsetime,collectionTime);
						if(avail == 1)
							dcm.updateError(po.getresourceID(), thread.message);
					}
					else if(type.equals("TELNET"))
					{
						int avail = apply.applyThreshold(po.getresourceID(), 162, 0L,collectionTime);
						int health = new AMRCAnalyser().applyRCA(po.getresourceID(),163, collectionTime);
						AMDataCollectionHandler dcm = AMDataCollectionHandler.getInstance();
						dcm.insertAvailandHealth(po.getresourceID(), 0, health,thread.responsetime,collectionTime);
						if(avail == 1)
							dcm.updateError(po.getresourceID(), thread.message);
					}
				}
      			thread = null ;
				long dcEndTime = System.currentTimeMillis();
        		AMLog.debug("Service Monitoring : "+"DataCollection for "+po .getResourceName()+ " in port "+port+" for command "+command+" started @ "+FormatUtil.formatDT(collectionTime+"")+" completed @ "+FormatUtil.formatDT(dcEndTime+"")+" and took "+(dcEndTime-collectionTime )+" ms" );

           return applnData ;
   		}
  }
  /**
   * Fields are set by the caller before start, written by run and read by getCollectedData after
   * the thread ends. type must be set before start, because run compares it with equals.
   */
  class PortThread extends Thread
  {
  		private String type;
		public void settype(String type)
		{
  			this.type = type;
		}
		Socket socketObject = null;
		boolean result = false;
		String target = null;
		int port = 0;
		long responsetime = -1;
    	boolean searchstring = false;
    	String message = "Data Collection Sucessful";
		String command = null;
		String search = null;
		/**
		 * Milliseconds; run multiplies it by four, so with socketTimeOut 10 the connect and read
		 * limits are 40000 ms while the caller closes the socket after 10 s.
		 */
		int timeout = Constants.socketTimeOut * 1000;
        public void run()
        {
        			long start = System.currentTimeMillis();
        			try
        			{
        				socketObject = new Socket();
			            InetSocketAddress isa = new InetSocketAddress(target,port);
			            socketObject.connect(isa,(timeout * 4));
        				// A successful connect alone counts as available; the command check below
        				// can clear it again.
        				result = true; 
						if(type.equals("Port-Test"))
						{
				        	// A command that is null, empty or "NULL" means a connect-only test.
				        	if(command != null && !command.equals("NULL") && !command.equals(""))
				        	{
				        		//Start parsing the command string
				        		socketObject.setSoTimeout(timeout * 4);
   							
				        		InputStream is = socketObject.getInputStream();
    							OutputStream os = socketObject.getOutputStream();
    							String delim = "\n";
    							// When the command holds a literal backslash followed by n, it is
    							// split on that pair; otherwise it is split on real newlines.
    							// Typed as HELO a\nQUIT, it sends "HELO a\n" and then "QUIT\n\n":
    							// each part is trimmed, and the last gets an extra blank line.
    							delim = command.contains("\\n")? "\\\\n":delim;
    							String []  st = null;
    							st = command.split(delim);
    							for(int i=0;i<st.length;i++)
    							{
					       			String st1 = st[i].trim() + "\n";
									if(st.length == (i+1))
										st1 = st1 + "\n";  
    								os.write(new String(st1).getBytes());
    							}
    							try
    							{
    								// Half-closing the output marks the end of the request for
    								// servers that read until end of stream; a failure is printed
    								// and reading still goes on.
    								socketObject.shutdownOutput();
    							}
    							catch(IOException ioe)
    							{
    								ioe.printStackTrace();
    							}
    							BufferedReader br = new BufferedReader(new InputStreamReader(is));
    							String s = br.readLine();
				        		while(s != null)
				        		{
				        			// The first reply line containing the search text ends the
				        			// scan; otherwise reading runs until the server closes or the
				        			// read timeout throws into the catch below.
				        			if(s.indexOf(search) > -1)
				        			{
				        				result = true;
    									searchstring = true;
    									break;
				        			}
				        			s = br.readLine();
				        		} 
				        		if(!searchstring)
				        		{
		    						message = "The Search String " +search +" is not available after executing the command "+command;
	    							result = false;
				        		}
				        		os.close();
				        		is.close();
				        		br.close();
				        	}
					    }
        				// Covers connect plus the command exchange and is set only on this path.
        				long end = System.currentTimeMillis();
        				responsetime = end-start;
	        			socketObject.close();
        			}catch(Exception e)
        			{
        				long end = System.currentTimeMillis();
        				// Replaces the success text with a localized message naming the port.
        				message = FormatUtil.getString("discovery.service.unavailable", new String[]{Integer.toString(this.port)});
						e.printStackTrace();
	        			result = false;
	        			try
	        			{
	        				socketObject.close();
	        			}catch(Exception er){}
	        			return;
        			}catch(Error er)
        			{
						er.printStackTrace();
        				message = FormatUtil.getString("discovery.service.unavailable", new String[]{Integer.toString(this.port)});
	        			result = false;
	        			try
	        			{
	        				socketObject.close();
	        			}catch(Exception e){}
	        			return;
        			}
        }
    	/**
    	 * Called from the collecting thread while run may be blocked on the socket; if closing
    	 * throws, the reference is dropped.
    	 */
    	public void close()
    	{
    		try
  			{
   				if(socketObject != null)
        			socketObject.close();
   			}catch(Exception e)
   			{
	 			if(socketObject != null)
			 		socketObject = null;
   			}
   		}
  }
  /**
   * Probes the port from the webserver.port system property, which must parse as an integer, waits
   * once for up to 5 seconds and never reads the outcome.
   */
  public void test()
  {
  		PortThread t = new PortThread();
  		t.target = "testhost.example";
  		t.port = Integer.parseInt(System.getProperty("webserver.port"));
  		t.command = "GET / HTTP/1.0\n\n";
  		t.search = "Apache";
  		t.start();
  		while(true)
  		{
  			try
  			{
  				t.join(5000);
  			}catch(Exception e){continue;}
  			break;
  		}
  		t = null;
  }
  public static void main(String args[])
  {
  		PortTester t = new PortTester();
  		t.test();
  }
}
