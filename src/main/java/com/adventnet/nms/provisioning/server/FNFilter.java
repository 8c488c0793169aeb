/*
 * Accepts any file name ending with the given suffix; an empty suffix accepts every name.
 */
package com.adventnet.nms.provisioning.server;

import java.io.File;
import java.io.FilenameFilter;

class FNFilter implements FilenameFilter
{
String filter = "";
	FNFilter(String str)
	{
		filter = str;
	}

	public boolean accept(File f, String filename) 
	    { 
		if(filename.endsWith(filter)) 
		    return true; 
		else  
		    return false; 
	    } 

}
