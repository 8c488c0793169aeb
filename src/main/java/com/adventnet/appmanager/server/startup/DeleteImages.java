/*
 * Background thread that empties the temp folder under webclient in the given home directory,
 * recursing into subfolders, and stops early once a 60-second deadline passes or
 * setExitThread(true) is called.
 */
package com.adventnet.appmanager.server.startup;

import java.io.File;

/*This Thread deletes the temporary images under webclient/temp 
  on startup */
class DeleteImages extends Thread {

	File tempimageDir=null;
	private boolean exitThread = false;
	long exitTime = 0;

	DeleteImages(String nmshome) {
		tempimageDir = new File(nmshome+File.separator+"webclient"+File.separator+"temp");
		// The deadline counts from construction, not from run, so any delay before the thread
		// starts shortens the window.
		exitTime = System.currentTimeMillis()+60000;//60 secs max
	}

	public void run() {
		deleteDirectory(tempimageDir);
		System.out.println("DeleteImages : Exiting Thread");
	}
	private void deleteDirectory(File imageDir) {
		if(imageDir.exists()) {
			File[] files = imageDir.listFiles();
			String errmsg = null;
			for(int i=0;i<files.length;i++) {

				// Nested calls share the same deadline, so a timeout inside a subfolder ends that
				// loop and each parent loop then stops at its next entry.
				if(exitThread || exitTime < System.currentTimeMillis()) {
					System.out.println("DeleteImages : Exit on Timeout ");
					System.out.println("Total: "+files.length+" Deleted:"+i);
					break;
				}

				try {
					if(files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else files[i].delete();
				} catch(Exception e) { errmsg=e.getMessage(); }
			}
			if(errmsg != null) System.out.println("Error in deleting Images at startup: "+errmsg);
		}
	}
	public void setExitThread(boolean exitThread) {
		this.exitThread = exitThread;
	}	
}
