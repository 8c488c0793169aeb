package com.adventnet.appmanager.server.framework.comm;

import java.io.IOException;

/**
 * This is an abstract class implementing <code>RequestProcessor</code>.
 *
 */

public abstract class AbstractRequestProcessor implements RequestProcessor
{
        /**
         * Every hook is a no-op, so subclasses override only the stages they need.
         */
        @Override
        public void preRequest(Communication up) throws CommException,IOException {
    		// Nothing to do here as the pre request execution
    }
    
	@Override
	public void request(Communication up) throws CommException,IOException {
		// Nothing to do here as the getting the return values from Server
	}
    
	@Override
	public void handleRequest(Communication up) throws CommException,IOException {
		// Methods to be overriden here.
	}

	@Override
	public void postRequest(Communication up) throws CommException,IOException {
		// Nothing to do here as the post execution
	}



}
