/*
 * Reads a process configuration file under PureUtils.rootDir/conf and starts each listed process
 * in its own RunProcessSmall thread, recording the name and its arguments in
 * RunProcessSmall.commandList. All the work happens in the constructors, which parse and start at
 * once and log any IOException. With hot standby enabled, only names in hotStandbyProcesses start;
 * startRemainingProcesses later turns hot standby off and starts the rest. Both paths finish by
 * waiting until commandList and NmsUtil.runProcessModules have the same size, then set
 * NmsUtil.webNMSModulesStarted.
 */
package com.adventnet.nms.startnms;

import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessSmall;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class BeginSmallProcess {

  private String filename = null;
  /**
   * Names allowed to start while hot standby is enabled; this stays empty unless it is given to
   * the three-argument constructor.
   */
  private Vector hotStandbyProcesses = new Vector();

  public BeginSmallProcess() {
    try {
      parseAndRunConfFile(null);
    }
    catch(IOException ie) {
      NmsLogMgr.MISCUSER.log(ie.toString(),2);
    }
     
  }
 
  public BeginSmallProcess(String justFileName) {
    try {
      parseAndRunConfFile(justFileName);
    }
    catch(IOException ie) {
      NmsLogMgr.MISCUSER.log(ie.toString(),2);
    }
     
  }

  public BeginSmallProcess(String justFileName, Vector hotStandbyProcesses) {
    this.hotStandbyProcesses = hotStandbyProcesses;
    try{
      parseAndRunConfFile(justFileName);
    }catch(IOException ie){
      NmsLogMgr.MISCUSER.log(ie.toString(),2);
    }
  }

  /**
   * Expects a PROCESS name line followed by an ARGS line; the ARGS line registers and starts the
   * process named by the latest PROCESS line. A null justFileName selects NmsProcessesBE.conf.
   */
  void parseAndRunConfFile(String justFileName) throws IOException {
	BufferedReader fileBuffer =null;
    StringTokenizer lineTokens = null;
    String tokens = null;
    String processTobeExecuted = null;
    StringBuffer args = new StringBuffer();
    String curToken=null;
     
    File infile;
	
	try{
	    if(justFileName == null) {
		infile = new File(PureUtils.rootDir+"/conf/NmsProcessesBE.conf");
	    }
	    else {
		infile = new File(PureUtils.rootDir+"/conf/"+justFileName);
	    }
	    filename = infile.getAbsolutePath();
	}
	catch(NullPointerException e){
	NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Config file error: ")+e.toString(),e);
    	return;
	}

	try{
	    TrackerUtil.createProcessStartupFile();;
	    fileBuffer = new BufferedReader(new InputStreamReader(CommonUtil.openFile(infile)));
	}
	catch(FileNotFoundException e){
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error in opening file ")+infile+"."+NmsUtil.GetString("Correct this error and try again"),e);
	    // A missing file ends the JVM with status 1 rather than returning.
	    System.exit(1);
	}

	while((tokens=fileBuffer.readLine()) != null) {
	    // Only lines whose first character is # are skipped; an indented # is tokenized and
	    // reported as an unknown entry.
	    if(!tokens.startsWith("#")){
		    lineTokens = new StringTokenizer(tokens);
		    
		    while(lineTokens.hasMoreTokens()) {
			curToken = lineTokens.nextToken();
			if(curToken.equals("PROCESS")) {
			    processTobeExecuted = null;
			    if(lineTokens.hasMoreTokens()) {
				curToken = lineTokens.nextToken();
				processTobeExecuted = curToken;
			    }
			    break;
			}
			else if(curToken.equals("ARGS")) {
			    args = new StringBuffer();

			    while(lineTokens.hasMoreTokens()) {
				curToken = lineTokens.nextToken();
				// Tokens are rejoined with single spaces plus a trailing space, so "ARGS -a  b"
				// yields "-a b ", and an empty ARGS line stores "NULL ".
				args.append(curToken + " ");
			    }

			    if(args.length() == 0) {
				args = new StringBuffer("NULL ");
			    }

			    // A name already in commandList is not started again, so the first ARGS line for a
			    // name wins and later ones only log.
			    if(((RunProcessSmall.commandList.get(processTobeExecuted)) == null)) {
				RunProcessSmall.commandList.put(processTobeExecuted,args.toString());
				// Starts the process when hot standby is off, or when it is on and the name is in
				// hotStandbyProcesses; otherwise the name is only recorded for
				// startRemainingProcesses.
				if((NmsUtil.isHotStandbyEnabled() && hotStandbyProcesses.contains(processTobeExecuted)) || (NmsUtil.isHotStandbyEnabled() == false)){
					if(runProcess(processTobeExecuted))
						NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Process Started :")+processTobeExecuted,3);
					else
						NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Problem executing Process :")+processTobeExecuted,3);
				}
			    }
			    else {
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Process Already Running :")+processTobeExecuted,3);
			    }
			}
			else { 
			    errorToken(curToken);
			}
		    }

	    }
	}

	// Wait until every configured module has been started
	while(true){
		if(NmsUtil.isHotStandbyEnabled())
			break;
		// Polls every 100 ms, and the constructor does not return until the two sizes match; in
		// hot standby the wait is skipped.
		if(RunProcessSmall.commandList.size() != NmsUtil.runProcessModules.size()){
			try{
				Thread.sleep(100);
			}catch(Exception ex){
				NmsLogMgr.MISCERR.fail("",ex);;
			}
			continue;
		}
		NmsUtil.webNMSModulesStarted = true;
		break;

	}	
	fileBuffer.close();

    }
    boolean runProcess(String cmd){
	// Adds cmd to the shutdown list before starting its RunProcessSmall thread.
	ShutDownServer.addToShutDownList(cmd);
	RunProcessSmall runc = new RunProcessSmall(cmd);
	runc.start();
	return true;
    }

    String errorToken(String s)
    {
	NmsLogMgr.MISCERR.log(NmsUtil.GetString("Error Reading File: ")+filename+" "+NmsUtil.GetString("Unknown entry -")+s,2);
        return null;
    }

    void startRemainingProcesses(){
    	// Hot standby is turned off first, so later checks see normal mode. Names in
    	// hotStandbyProcesses were already started during parsing and are skipped here.
    	NmsUtil.setHotStandbyEnabled(false);
	Enumeration en = RunProcessSmall.commandList.keys();
	String cmd = null;
	while(en.hasMoreElements()){
		cmd = (String)en.nextElement();
		if( hotStandbyProcesses.contains(cmd))
			continue;
		runProcess(cmd);
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Process Started :")+cmd,3);
	}
	while(true){
		if(RunProcessSmall.commandList.size() == NmsUtil.runProcessModules.size()){
			NmsUtil.webNMSModulesStarted = true;
			break;
		}	
		try{
			Thread.sleep(100);
		}catch(Exception ex){
			NmsLogMgr.MISCERR.fail("",ex);;
		}
	}
    }

}
