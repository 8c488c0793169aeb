package com.adventnet.nms.fe.tas;

import com.adventnet.nms.util.RunProcessInterface;

/**
 * This is the Service Entry Point for TL1-Based Craft Interface API in NMS Framework.
 * The method callMain gets invoked when Service is started 
 *
 */

public class TAServerFE implements RunProcessInterface
{
	private boolean initialize = false;
	
	public void callMain(String[] args)
	{
		// The server registers itself with the socket layer in its constructor, so the instance
		// need not be kept.
		new NMSCIServerFE();
		initialize =true;
	}
	
	public boolean  isInitialized()
	{
		return initialize;
	}

	public void shutDown()
	{
		// Only clears the flag; the registration made in callMain stays in place.
		initialize = false;
	}
}
