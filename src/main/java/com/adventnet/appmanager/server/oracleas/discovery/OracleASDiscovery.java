/*
 * Checks whether a host and port answer as an Oracle application server by requesting the
 * dmsoc4j/AggreSpy XML page on a separate thread and waiting no longer than the given timeout.
 * checkResourceType builds a DiscoveryThread, starts it, and joins it with the timeout. It then
 * reads the thread's result and error_message fields to decide the outcome. The thread's
 * constructor fills the enclosing instance's httpRequest field, and run stores the reply in
 * httpResponse.
 */
package com.adventnet.appmanager.server.oracleas.discovery;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

public class OracleASDiscovery implements ResourceTypeIfc {
	
	/**
	 * Written by each DiscoveryThread constructor and read by that thread's run; httpResponse
	 * below is filled by run.
	 */
	private HTTPRequest httpRequest = null;
	private HTTPResponse httpResponse = null;
	private URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
	
	public boolean checkResourceType( DiscoveryInfo discoveryInfo, int timeout ) {
		String target   = discoveryInfo.getTargetAddress();
    	
    	int    portNo   = discoveryInfo.getPortNo();
        boolean discoveredOrNot = false;
        
        // SSL is off, so the request goes over plain http to the AggreSpy path, asking for XML
        // with caching disabled.
        DiscoveryThread thread = new DiscoveryThread( target, portNo, false, "dmsoc4j/AggreSpy?format=xml&cache=false" );
        
	    ApplnLogManager.APPLNOUT.log( ApplnMonitorUtil.getString("Discovering in portnumber ")+portNo+" "+target, 1 );
        thread.setName("OracleASDiscovery-"+discoveryInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());
	    thread.start();
	    long time = System.currentTimeMillis();
	        
	    try{
	    	// The timeout is in seconds, so a timeout of 10 waits at most 10000 ms plus 1 ns; an
	    	// interrupt during the wait is ignored.
	    	thread.join(timeout*1000, 1);
	    } catch (Exception e){}
	        
	    // If the thread outlived the wait or the wait ran past the limit, the thread is asked to
	    // stop through close and then interrupt.
	    if ( thread.isAlive() || ((System.currentTimeMillis() - time) > (timeout * 1000)) ) {
            try {
				if(thread.isAlive())
					thread.close();
				
				if(thread.isAlive())
				thread.interrupt();
			} catch (Exception e) {			
				ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("WTADISC Exception in thread closing for ")+discoveryInfo.getTargetAddress() + ":", e);
			}
        }
        if ( thread.isAlive() ) 
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("ORACLEAS DISC QUITTING:")+discoveryInfo.getTargetAddress(), null);
	      
        // A thread that is still running keeps result false, so a timeout counts as not discovered
        // and stores the default error message.
        if (thread.result  ) {
			discoveredOrNot = true;
           discoveryInfo.setPortNo(portNo);
		}
        else
        {
            discoveryInfo.setUserProperty("error_message",thread.error_message);
        }
		
       thread = null;
       return discoveredOrNot;
	}
	
	class DiscoveryThread extends Thread  {

		String host=null;
		int port=0;
		String url=null;
		
		boolean result=false;
		/**
		 * Default message built from the product name and help link; run replaces it only for
		 * status 403 or 503.
		 */
		String error_message = FormatUtil.getString("am.webclient.oracleas.discerror",new String[]{OEMUtil.getOEMString("product.name"),DBUtil.getHelpLink()}) ;

		int TIME_OUT=5000;


		public DiscoveryThread(String host, int port, boolean sslenabled, String context ){
			this.host=host;
			this.port=port;
			

			if(sslenabled) 
				this.url ="https://"+host+":"+port+"/"+context;
			else
				this.url ="http://"+host+":"+port+"/"+context;

			// The url field is used only in the log line in run; the actual request is built from
			// host, port, the SSL flag and the leading-slash path.
			httpRequest = new HTTPRequest(host, port, sslenabled);
			
			httpRequest.setResponseType( "J" );
			httpRequest.setURLResponseLevel(false);
			httpRequest.setUrlpath("/"+context);
		}

		public void run(){
			System.out.println("OracleASDiscovery: Inside discovery.run method "+url);
			try{
								
				httpResponse = urlDC.getResponse(httpRequest);
				
				int code = httpResponse.getResponseCode();
				System.out.println("OASDiscovery: Response code = "+code);
				// Any status of 400 or above is a failure, while 403 adds the do-not-proxy hint
				// and 503 uses the status text alone. Statuses below 400, redirects included,
				// count as discovered.
				if( code >= 400 ){                
					result = false;  
                    if ( code == 403 ){
                        error_message = FormatUtil.getString(String.valueOf(code))+FormatUtil.getString("am.webclient.proxysetting.donotproxy.message");    
                    }
                    if( code == 503)
                    {
                        error_message = FormatUtil.getString(String.valueOf(code));
                    }
				}
				else 
					result = true;
	
			}
			catch(Exception e){ 
				// Any exception, such as a refused connection, leaves result false with the
				// default message.
				e.printStackTrace();
				result = false;
			}
	  }


	  
	  public void close(){
			 
	  }
	}
}
