/*
 * Manages the TL1 connection lifecycle for topology nodes. It opens a management-server session to
 * a TL1 node by trying each port in its port list. It then runs the node's login, init and
 * optional info commands over that session, copies selected response values into properties, and
 * stores the session id and port on the node and its interface in the topology database. callMain
 * starts the process, waits for its dependencies and reconnects existing nodes. Dropped
 * connections arrive through processConnectionDown. A session id of "unknown" marks a node or
 * interface as disconnected throughout.
 */
package com.adventnet.nms.topodb.tl1;

import com.adventnet.management.DeviceConnectionListener;
import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.common.tl1.TL1SocketServerConnBE;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.eventdb.tl1.TL1EventProcess;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.tl1.config.TL1ConfigAPIImpl;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ParamBlock;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1ResponseMessageParser;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves both as a run-process module (callMain, isInitialized, shutDown) and as the device
 * connection listener whose processConnectionDown reacts to dropped sessions.
 */
public class TL1DiscProcess implements RunProcessInterface, DeviceConnectionListener {
    /**
     * Set only by the no-arg constructor, so getHandle returns null until an instance has been
     * built that way.
     */
    private static TL1DiscProcess tl1discPr = null;
    /**
     * Used by every session call; callMain assigns it from ManagementServer.getInstance() once
     * that instance exists, unless the one-argument constructor supplied it.
     */
    private ManagementServer mSvr = null;
    private boolean initialized = false;
    /**
     * Gates getDeviceProperties and isTL1nManage, which return null or false while it is false.
     */
    boolean tl1seed_done = false;
    boolean isShutDown = false;
    /**
     * Holds the IP address of each node whose setup in setupEverything has started and not yet
     * reached its final step.
     */
    private Vector settingupVect = new Vector();

    /**
     * Turned on by an "establishmode" argument of "cyclic"; it makes setupEverything start its
     * port attempts at the node's current TL1 port.
     */
    boolean isCyclic = false;
    
    /**
     * From the "reconnect" argument; when true, a dropped connection triggers an immediate
     * reconnect instead of only marking the node down.
     */
    boolean reconnect = false;
    boolean bindInReg = false;
    TL1ConfigAPIImpl api = null;
    /**
     * Extra passes over the port list in setupEverything; 0 means a single pass.
     */
    int retries = 0;
    /**
     * Severity used for every connection-down event; the CONN_DOWN_SEV argument can replace it.
     */
    public String connDownSev = "CRITICAL";
    
    public TL1DiscProcess() {
        tl1discPr = this;
    }

    /**
     * Unlike the no-arg constructor, this one does not register the instance as the static handle.
     */
    public TL1DiscProcess(ManagementServer mSvr) {
        this.mSvr = mSvr;
    }

    public static TL1DiscProcess getHandle() {
        return tl1discPr;
    }
    
    /**
     * Returns null when the name is null or the seed file has not been read yet; otherwise the
     * seed reader supplies the properties.
     */
    public Hashtable getDeviceProperties(String modelengName) {
        if(modelengName == null)
        {
            return null;
        }
        if(tl1seed_done == false)
        {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: tl1seed.file is not read yet"),2);
            return null;
        }
        return (TL1SeedReader.getInstance().getDeviceProperties(modelengName));
    }

    
    /**
     * Unlike the lookups around it, this one does not check whether the seed file has been read.
     */
    public Vector getDeviceGroupNames() {
        return (TL1SeedReader.getInstance().getDeviceGroupNames());
    }
    
    public boolean addTL1Node(String modelengName,String ipaddr) {
        return (TL1SeedReader.getInstance().addTL1Node(modelengName,ipaddr));
    }
    
    public boolean isTL1nManage(String nodename) {
        if(nodename == null)
        {
            return false;
        }
        if(tl1seed_done == false)
        {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: tl1seed.file is not read yet"),2);
            return false;
        }
        return(TL1SeedReader.getInstance().isTL1nManage(nodename));
        
    }

    /**
     * Passes checkForSession as false, so a new session is always attempted rather than reusing
     * one.
     */
    public Properties setupEverything(ManagedObject mo, boolean runsetupCmds) {
        return setupEverything(mo,runsetupCmds,false);
    }

    /**
     * Returns null for non-TL1 objects, for a missing IP address, or when no port accepts a
     * session. On a login failure it returns properties whose sessionId is "unknown". Otherwise it
     * returns tl1port, sessionId and any values captured by the setup commands.
     */
    public Properties setupEverything(ManagedObject mo, boolean runsetupCmds, boolean checkForSession) {
        if ((mo == null) || (mo instanceof TL1Node == false)) {
            return null;
        }

        String ipaddr = ((TL1Node)mo).getIpAddress();

        if (ipaddr == null) {
            NmsLogMgr.TOPOERR.log(new StringBuffer().append(NmsUtil.GetString("TL1: Error - Can't setup : TL1 Interface IP Address missing : ")).append(mo.getName()).toString(), 2);
            return null;
        }
        // Recorded before any connection attempt and removed just before the successful return.
        settingupVect.addElement(ipaddr);	

        String session = null;
        // This single property object carries the session, so every later command built by
        // syncSendCommand reuses its host, handler and user properties.
        TL1Property tlprop = new TL1Property();
        tlprop.setTargetHost(ipaddr);
        tlprop.setConnectionHandler(((TL1Node)mo).getConnectionHandler());
        tlprop.setResultType(Property.RESULT_STRING);
        // Placeholder command code for opening the session; syncSendCommand overwrites it for each
        // real command.
        tlprop.setCommandCode("CHECK");
        // With hot standby enabled, the TL1 event process becomes the session's component and the
        // node name is attached as host_mo_name; otherwise this object is the component.
        if(!NmsUtil.isHotStandbyEnabled())
        {
        	tlprop.setComponent((Object)this);
        }
        else
        {
        	tlprop.setComponent((Object)TL1EventProcess.getHandle());
        	tlprop.setUserProperty("host_mo_name",mo.getName());
        }
        // Formatter and rationalizer settings are copied from the node's user properties only when
        // present.
        String msgFrmtr = mo.getUserProperty("messageFormatter");
        if (msgFrmtr != null) {
        	tlprop.setUserProperty("MessageFormatter",msgFrmtr);
        }
        String mesgRat = mo.getUserProperty("MessageRationalizer");
        if(mesgRat != null) {
            tlprop.setMessageRationalizer(mesgRat);
        }

String port = null;
        // Each pass tries every port once. For example, with retries = 2 and three ports there can
        // be up to nine establishSession calls before giving up.
        for (int i=0; i< (retries+1) ; i++) {
            
        // Re-read on every pass, so the cyclic rotation below always starts from the node's stored
        // order.
        int[] port_list1 = ((TL1Node)mo).getPortListArray();
        // The rotation starts at the node's current port and wraps around. For example, the list
        // [3082, 3083, 3084, 3085] with tl1port 3084 becomes [3084, 3085, 3082, 3083]. A port that
        // is not in the list leaves the order unchanged, because every entry lands in the second
        // array and is copied back in sequence.
        if(isCyclic){
            // Rotate the port list so that it starts at the node's current TL1 port
            int m, secondcnt=0, cnt=0;
            int[] tempportlist = new int[port_list1.length];
            int[] tempportlist1= new int[port_list1.length];           
            boolean flag = false;
            int tl1port = ((TL1Node)mo).getTl1port();
            // A tl1port of -1 means no current port, so no rotation is done.
            if(tl1port != -1){
            for(int j=0; j < port_list1.length; j++) {
                if(tl1port==port_list1[j]){ 
                    flag=true;
                }
                if(flag==true){
                        tempportlist[cnt] = port_list1[j];
                        cnt++;
                }else{
                    tempportlist1[secondcnt] = port_list1[j];
                    secondcnt++;
                }
            }
            for(m=0;m<secondcnt;m++) {
                tempportlist[cnt] = tempportlist1[m];
                cnt++;
            }
            port_list1 = tempportlist;
            } 
        }
            for(int k=0; k < port_list1.length; k++) {
                port = String.valueOf(port_list1[k]);
                tlprop.setTargetPort(port);
                // When an existing session for this target is known to the session handler and the
                // TL1 event process holds a session id for the node, that session is reused. Its
                // component is pointed back at this object, and it returns at once without running
                // login or setup commands.
                if(checkForSession) {
                    TL1Property tl = (TL1Property)ManagementServer.getInstance().getMSSessionHandler().getSessionProperty(tlprop);
                    String sessionId = TL1EventProcess.getHandle().getSessionId(mo.getName());
                    if(tl != null && sessionId != null) {
                        Properties prop = new Properties();
                        prop.put("sessionId",sessionId);
                        prop.put("tl1port",tl.getTargetPort());
                        tl.setComponent(this);
                        return prop;
                    }
                }
                // Returns null when the device refuses the session on this port.
                session = this.mSvr.establishSession(tlprop);

                if (session != null) {
                    break;
                } 
                //If session not setup wait for some time before
                //the next attempt.

                try {
                    // Short pause before the next port so failed attempts do not follow each other
                    // immediately; an interrupt just ends the pause early.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }        
            
            // Leaves the retry passes as soon as any port has yielded a session.
            if(session != null) break;
        }
        // port stays null only when the port list is empty, in which case no session was
        // attempted.
        if (port == null || session == null) {
            NmsLogMgr.TOPOERR.log(new StringBuffer().append(NmsUtil.GetString("TL1: Cannot open session for : ")).append(mo.getName()).toString(),2);
            return null;
        } else {
			// The session id is stored on the shared property so that syncSendCommand sends every
			// following command over this session.
			Properties prop = new Properties();
			prop.put("tl1port",port);
			prop.put("sessionId",session);
			tlprop.setSessionId(session);
            
            //User properties for the front and end of the commands
            String front = mo.getUserProperty("APPEND_FRONT");
            String end = mo.getUserProperty("APPEND_END");

            if(front!=null)
            {
                tlprop.setUserProperty("APPEND_FRONT",front);
            }
            if(end!=null)
            {
                tlprop.setUserProperty("APPEND_END",end);
            }

			// Login is the only command whose failure aborts setup: the new session is terminated,
			// a connection-down event is raised unless hot standby is on, and the returned
			// sessionId is "unknown", which reconnect treats as a failure.
			Hashtable loginCommandHt= ((TL1Node)mo).getLoginCommandHt();
            if (loginCommandHt!=null) {
            	boolean isSuccess = syncSendCommand(tlprop,loginCommandHt,prop,runsetupCmds);
                if (!isSuccess) {
                    this.mSvr.terminateSession(session);
                    //to avoid the TL1 sessions
                    //in open status when not needed
                    prop.put("sessionId","unknown");                    
                    if(!NmsUtil.isHotStandbyEnabled())
                    {
                        generateEvent("TL1 Device Connection Down. Connect Failed.",connDownSev, mo.getName()+"-ConnectionDown",mo.getName(),mo.getName());
                    }
             		return (prop);
              	}
            }
			
				
			// Init commands run in order and their success is ignored.
			Vector initCommandV= ((TL1Node)mo).getInitCommandV();
            if(initCommandV!=null) {
                for (int i=0;i<initCommandV.size(); i++) {
					syncSendCommand(tlprop,(Hashtable)initCommandV.elementAt(i),prop,runsetupCmds);
				}
            }

            // Info commands run only when runsetupCmds is true; their "response" mappings fill the
            // returned properties with device details.
            if(runsetupCmds){    
    			Vector infoCommandV= ((TL1Node)mo).getInfoCommandV();
    			if (infoCommandV!=null) {
    				for (int i=0; i<infoCommandV.size();i++) {
    					syncSendCommand(tlprop,(Hashtable)infoCommandV.elementAt(i),prop,runsetupCmds);
    				}
    			}
            }
			
            settingupVect.remove(ipaddr);	
			
			return prop;
        }        
    }

    /**
     * Sends one configured command synchronously and returns false on a missing command, a parse
     * error, no result, an unparseable response or a completion code other than COMPLD. When
     * getDynamic is true and the entry has a "response" mapping, values found in the response's
     * text lines are copied into prop.
     */
    public boolean syncSendCommand(TL1Property tlProp, Hashtable commandHt, Properties prop, boolean getDynamic) {
		Object cmdO= commandHt.get("command");
		if (cmdO==null) return false;
		String cmd= cmdO.toString();
		try {
			// The command text is parsed so its parts can be copied into the property; only parts
			// that are present are set.
			TL1InputMessage msg= new TL1InputMessageParser().createTL1Message(cmd);
			
			if (msg.getCommandCode() !=null) tlProp.setCommandCode(msg.getCommandCode().toString());
			if (msg.getTargetId() !=null) tlProp.setTargetId(msg.getTargetId());
			if (msg.getAccessId() !=null) tlProp.setAccessId(msg.getAccessId().toString());
			if (msg.getGeneralBlock() !=null) tlProp.setGeneralBlock(msg.getGeneralBlock().toString());
            if (msg.getMessagePayloadBlock() !=null) tlProp.setMessagePayloadBlock(msg.getMessagePayloadBlock().toString());
		} catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil.GetString("TL1: Error parsing Input Command : ")).append(cmd).toString(), ex);
			return false;
		}

        ManagementServerResultEvent resultEv = this.mSvr.syncSend(tlProp);
		// Clearing the parts after the send matters because the next command sets only the parts
		// it has; without this, a leftover target or payload from this command would be sent with
		// it.
		tlProp.setCommandCode("");
		tlProp.setTargetId("");
		tlProp.setAccessId("");
		tlProp.setGeneralBlock("");
		tlProp.setMessagePayloadBlock("");
        if (resultEv == null) {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: resultEv == NULL"),2);
			return false;
		}
		
		TL1ResponseMessage msgResp = this.convertResponse(resultEv);
        if (msgResp == null) {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Response Message == NULL"),2);		
			return false;
		}
		// The empty branch means COMPLD, compared case-insensitively after trimming, passes; any
		// other code logs the command and the response and fails.
		if(msgResp.getResponseId().getCompletionCode().trim().equalsIgnoreCase("COMPLD")) ;
        else {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Command not completely successful"),2);		
            NmsLogMgr.TOPOERR.log(new StringBuffer().append(NmsUtil.GetString("TL1: Input Command : ")).append(cmd).toString(),2);
            NmsLogMgr.TOPOERR.log(new StringBuffer().append(NmsUtil.GetString("TL1: Response Message : ")).append(msgResp).toString(),2);		
			return false;
		}
		if (!getDynamic) return true;
				
		// A comma-separated list of entries "name=param" or just "param". For example,
		// "sysName=SID,version" stores the value of response parameter SID under sysName and the
		// value of version under version.
		String dynaVal= (String)commandHt.get("response");
		if (dynaVal == null) return true;
		
        Vector LineVect = msgResp.getTextBlock().getTL1LineList();
		if (LineVect == null || LineVect.size() == 0) return true;
		
		StringTokenizer st = new StringTokenizer(dynaVal,",");
		while(st.hasMoreTokens()) { 
			String dynaAttr = st.nextToken();
			int equalInd= dynaAttr.indexOf("=");
			String dynaName= null;
			String dynaName1 = null;
			if (equalInd!= -1) {
				dynaName= dynaAttr.substring(0,equalInd);
				dynaName1= dynaAttr.substring(equalInd+ 1, dynaAttr.length());
			} else {
				dynaName= dynaAttr;
				dynaName1= dynaAttr; 
			}
			// For each entry, the first text line whose parameters contain the looked-up key
			// supplies the value; lines without it are skipped, and an entry found on no line adds
			// nothing.
			for (int i=0; i< LineVect.size(); i++) {
				Hashtable paramHt= null;
				if (LineVect.elementAt(i) instanceof TL1Line ) {
                	paramHt = convertTL1Line((TL1Line)LineVect.elementAt(i),false);
                	if (paramHt!=null && paramHt.size()!=0) { 
						Object dynaValO= paramHt.get(dynaName1);
						if (dynaValO== null ) continue;
						if (prop==null) prop= new Properties();
						prop.put(dynaName,dynaValO);
						break;
					}
                } 
                else {
                        NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Response Message block is not proper"),2);
                }
           }
		}
        return true;
    }

    /**
     * Returns null for a missing result, for a numeric result, or for text that fails to parse. A
     * parsed response message is returned as it is, and a string result is parsed after its marker
     * text is turned back into control characters.
     */
    private TL1ResponseMessage convertResponse(ManagementServerResultEvent resultEv) {
        if (resultEv == null) {
            return null;
        }
        String resultFromDiscovery = null;
        Object respObj = resultEv.getResult();
        if (respObj == null) {
            return null;
        }
        if (respObj instanceof Integer) {
            return null;
        } else if(respObj instanceof Long) {
            return null;
        } else if(respObj instanceof TL1ResponseMessage) {
            TL1ResponseMessage resp = (TL1ResponseMessage)respObj;
            return resp;
        } else {
            if(respObj instanceof String) {
                resultFromDiscovery = respObj.toString();
            }
        }
        if(resultFromDiscovery == null) 
        {
            return null;
        }
        // The "<CR>\n" pair is replaced before "<LF>"; for example, "ABC<CR>\n<LF>" becomes
        // "ABC\r<LF>" and then "ABC\r\n".
        resultFromDiscovery = findAndReplace(resultFromDiscovery,"<CR>\n", "\r");
        resultFromDiscovery = findAndReplace(resultFromDiscovery, "<LF>", "\n");
        TL1ResponseMessage msgResp = null;
        try {
            msgResp = new TL1ResponseMessageParser().createTL1Message(resultFromDiscovery);
        } catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil.GetString("TL1: Error parsing Response Message : ")).append(resultFromDiscovery).toString(), ex);
			return null;
        }
        return msgResp;
    }

    /**
     * Flattens every parameter of every block in one line into a table keyed by parameter name.
     * Values that are null or the text "null" are dropped.
     */
    private Hashtable convertTL1Line(TL1Line tlLine, boolean makeParamInd2Name) {
        Hashtable paramHt= new Hashtable();
        if (tlLine == null) return paramHt;
        Vector tl1ParamBlocksVect= tlLine.getBlock();
        if (tl1ParamBlocksVect == null || tl1ParamBlocksVect.size() == 0) return paramHt;
        int position = 0;
        for (int i=0; i< tl1ParamBlocksVect.size(); i++){
            TL1ParamBlock tl1ParamBlock= (TL1ParamBlock)tl1ParamBlocksVect.elementAt(i);
            if (tl1ParamBlock == null) continue;            
            Vector tl1ParamsVect= tl1ParamBlock.getParameters();
            if (tl1ParamsVect == null || tl1ParamsVect.size() == 0) continue;            
            for ( int j= 0; j< tl1ParamsVect.size(); j++) {
                TL1Param tl1Param= (TL1Param)tl1ParamsVect.elementAt(j);
                if (tl1Param == null) continue;
                String paramName= tl1Param.getParamName();
                String paramVal= tl1Param.getParamValue();								
                // Dropped values do not advance the position counter, so positions count only the
                // values that were kept.
                if (paramVal == null || paramVal.trim().equalsIgnoreCase("null"))continue;
                // if paramaname is null then it is taken as positionDefined
                if (paramName == null || paramName.trim().equalsIgnoreCase("null")) {
                    if (makeParamInd2Name) {
                        paramHt.put(String.valueOf(position),paramVal);
                    } else {
                        if(paramHt.get("position_defined") == null) {
                            paramHt.put("position_defined",new String());
                        }
                        String str = (String)paramHt.get("position_defined");
                        paramHt.put("position_defined",str + "#" + paramVal);
                    }
                } else {
                    paramHt.put(paramName,paramVal);
                }
                position++;
            }
        }
        return paramHt;
    }

    /**
     * Replaces each occurrence from left to right, cutting the source past each match so replaced
     * text is never scanned again; for example, "a<LF>b" with "<LF>" to "\n" gives "a\nb".
     * newBegin stays 0 because the source is always trimmed to start after the last match.
     */
    private String findAndReplace(String src, String find, String replace) {
        String res = new String();
        int newBegin = 0;
        while(src.indexOf(find) != -1) {
            res = res + src.substring(newBegin,src.indexOf(find));
            res = res + replace;
            src = src.substring(src.indexOf(find) + find.length());
        }
        res = res + src;
        return res;
    }

    /**
     * Reads arguments as name/value pairs. "reconnect", "retries" and "establishmode" are matched
     * as case-insensitive substrings of the name, while CONN_DOWN_SEV and BIND_IN_REG must match
     * exactly. A retries value that is not a number falls back to 0.
     */
    public void callMain(String args[]) {
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1DiscProcess started as a seperate Web NMS process"), 2);
        if (args != null) {
            for (int i = 0; i < args.length; i += 2) {
                if (args[i].toLowerCase().indexOf("reconnect") != -1) {
                    if (args[i + 1].equals("true")) {
                        reconnect = true;
                    }
                } else if (args[i].toLowerCase().indexOf("retries") != -1) {
                    try {
                        retries = Integer.parseInt(args[i + 1]);
                    } catch (NumberFormatException ne) {
                        retries = 0;
                    }
                } else if (args[i].equals("CONN_DOWN_SEV")) {
                    connDownSev = args[i+1];
                } else if (args[i].toLowerCase().indexOf("establishmode") != -1) {
                    if(args[i+1].equalsIgnoreCase("cyclic")) isCyclic = true;
                } else if (args[i].equals("BIND_IN_REG")) {
                    if (args[i + 1].equalsIgnoreCase("true")) {
                        bindInReg = true;
                    }
                }
            }
        }
        // The configuration API is bound in the RMI registry only when BIND_IN_REG is true;
        // shutDown unbinds it under the same flag.
        if (bindInReg) {
            try {
                api= new TL1ConfigAPIImpl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                RMIUtil.bindObjectInRegistry(api,"TL1ConfigAPI",true);
                System.out.println(" ---TL1ConfigAPI is Bound in the Registry ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new TL1SocketServerConnBE();
        // Marked initialized before the dependency waits below, so isInitialized reports true
        // while the warm start is still pending.
        this.initialized = true;
        // The seed file is read on a separate thread so the dependency polling below is not
        // blocked by it.
        TL1DiscProcessClosure seedThrd = new TL1DiscProcessClosure(this, "TL1DiscProcess-TL1SeedReader");
        seedThrd.start();       
        try {
            RunProcessInterface rpi = (RunProcessInterface) NmsUtil.runProcessModules.get("com.adventnet.nms.topodb.DBServer");
            // Polls every second until the DB server module is registered and reports itself
            // initialized.
            while(rpi == null || !rpi.isInitialized())
            {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                }
                rpi = (RunProcessInterface) NmsUtil.runProcessModules.get("com.adventnet.nms.topodb.DBServer");
            }
            TopoAPI tAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            mSvr = ManagementServer.getInstance();
            EventAPI eAPI = (EventAPI)NmsUtil.getAPI("EventAPI");
            TL1EventProcess tlEvProc= TL1EventProcess.getHandle();
            // Then polls every two seconds until the management server, an initialized topology
            // API, the event API and the TL1 event process are all available; only after that can
            // the warm start reconnect nodes.
            while(mSvr == null || tAPI == null || !tAPI.isInitialized() || eAPI == null || tlEvProc == null) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ie) {
                }
                mSvr = ManagementServer.getInstance();
                tAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
                eAPI = (EventAPI)NmsUtil.getAPI("EventAPI");
                tlEvProc = TL1EventProcess.getHandle();
            }
           warmStartCheckAndInit();
           NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1DiscProcess Warm Start successful"), 2);
        } catch(RemoteException rme) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1:  Error - Warm Start in TL1DiscProcess"),rme);
        }
    }    

    /**
     * Reflects only whether callMain has reached its initialization point, not whether the warm
     * start has finished.
     */
    public synchronized boolean isInitialized() {
        if(this.initialized == true) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Sets the shutdown flag and unbinds the configuration API if it was bound; sessions are left
     * as they are.
     */
    public void shutDown() {
        this.isShutDown = true;
        if (bindInReg) {
            try {
                NmsUtil.unbindObjectFromRegistry("TL1ConfigAPI");
            } catch (Exception e) {
                NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: Exception while Unbinding TL1ConfigAPI "),2);
                e.printStackTrace();
            }
        }
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1DiscProcess ready for Shut Down"), 2);
    }

    /**
     * Reconnects, at startup, every stored TL1 node that has login commands. Any exception stops
     * the scan and is logged.
     */
    private void warmStartCheckAndInit() {
        try {
            TopoAPI tAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            if (tAPI == null) return;
            // An empty topology means there is nothing to restore.
            if (tAPI.getNumNodes() == 0) return;
            NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1DiscProcess Warm Start initialization"), 2);
            Properties prop= new Properties();
            // Asks the topology for the names of objects whose loginCommand property matches "*".
            prop.put("loginCommand","*");
            Vector listOfMOs= tAPI.getObjectNamesWithProps( prop);
            if (listOfMOs == null || listOfMOs.size() == 0) return;
            for(int i=0; i< listOfMOs.size(); ++i) {
                String mo= (String)listOfMOs.elementAt(i);
                if (mo == null) continue;
                ManagedObject mo1= tAPI.getNode(mo);
                // Nodes that carry a tl1type user property are skipped, and so are nodes whose IP
                // address does not resolve to a TL1 interface.
                if (mo1 != null && mo1 instanceof TL1Node && mo1.getUserProperty("tl1type")==null) {
                    String nodeIP= ((TL1Node)mo1).getIpAddress();
                    if (nodeIP == null) continue;
                    IpAddress addr1= tAPI.getInterface(nodeIP);
                    if (addr1 == null || !(addr1 instanceof TL1Interface)) continue;
                    // Uses checkForSession so a session that is still open can be reused, and
                    // raises up or down events as the result dictates.
                    reconnect( (TL1Node)mo1,(TL1Interface)addr1 ,true, true);         
                }
            }
        } catch (Exception ex) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: Error - While Warm Start Initialization in TL1DiscProcess"),ex);
        }
    }

	/**
	 * Never tries to reuse an existing session.
	 */
	private boolean reconnect(TL1Node tl1Node, TL1Interface tl1addr, boolean createEvent) {
		return reconnect(tl1Node, tl1addr,createEvent,false);
	}

	/**
	 * Returns true only when setup yields a port and a session id other than "unknown". On success
	 * it stores them on the node and interface, re-registers notifications and clears the
	 * connection-down alarm. On failure it raises that alarm and marks both objects disconnected.
	 */
	private boolean reconnect(TL1Node tl1Node, TL1Interface tl1addr, boolean createEvent, boolean checkForSession) {
		if (tl1Node==null ||tl1addr==null) return false;
		TopoAPI tAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		if (tAPI == null) return false;

        // Info commands run only until a node has been marked with isContentUpgraded = "true".
        boolean cmdExecInSetup = true;
        String upgraded = tl1Node.getUserProperty("isContentUpgraded");
        if(upgraded != null && upgraded.equals("true")) {
            cmdExecInSetup = false;
        }
        Properties prop = setupEverything(tl1Node,cmdExecInSetup,checkForSession);
		String port = null;
		String sessionId=null;
		if (prop!=null)port= (String)prop.get("tl1port");
		if (prop!=null)sessionId = (String)prop.get("sessionId");
		if (prop!=null && sessionId!=null && port!=null && !sessionId.equalsIgnoreCase("unknown")){
				// On the first successful setup, every captured property, including device details
				// from info commands, goes onto the node and the node is marked as upgraded; later
				// reconnects refresh only the port and session id.
				if(cmdExecInSetup) {
                    tl1Node.setProperties(prop);
                    tl1Node.setUserProperty("isContentUpgraded","true");
                    Properties tlprop = new Properties();
                    tlprop.put("tl1port",port);
                    tlprop.put("sessionId",sessionId);
                    tl1addr.setProperties(tlprop);
                }
                else {
                    Properties tlprop = new Properties();
                    tlprop.put("tl1port",port);
                    tlprop.put("sessionId",sessionId);
                    tl1Node.setProperties(tlprop);
                    Properties node2prop = new Properties();
                    node2prop.put("tl1port",port);
                    node2prop.put("sessionId",sessionId);
                    tl1addr.setProperties(node2prop);
                }
				// The CLEAR event uses the same alarm id, name plus "-ConnectionDown", as the down
				// events, so it pairs with them.
				if (createEvent)generateEvent("TL1 Device Connection UP. Reconnect is successful.", "CLEAR", tl1Node.getName()+"-ConnectionDown",tl1Node.getName(),tl1Node.getName());
                TL1EventProcess tlEvProc= TL1EventProcess.getHandle();
                if(tlEvProc != null) {
                    // A notification id is stored only when the event process returns one;
                    // otherwise the node keeps its previous id.
                    String tempId = tlEvProc.setupNotification(tl1Node);
                    if(tempId != null) {
                        tl1Node.setNotifyId(tempId);
                    }
                }
				// Update failures are ignored, so the return value reflects only the connection
				// result.
				try {
					tAPI.updateObject(tl1Node,false,false);
					tAPI.updateObject(tl1addr,false,false);
				} catch (Exception e) {}
				return true;
		} else  {
			// A failed reconnect resets the node's session and notification ids and the
			// interface's session id to "unknown".
			if (createEvent) generateEvent("TL1 Device Connection Down. Reconnect Failed.",connDownSev, tl1Node.getName()+"-ConnectionDown",tl1Node.getName(),tl1Node.getName());
			tl1Node.setSessionId("unknown");
			tl1Node.setNotifyId("unknown");
			tl1addr.setSessionId("unknown");
			try {
				tAPI.updateObject(tl1Node,false,false);
				tAPI.updateObject(tl1addr,false,false);
			} catch (Exception e) {}
			return false;
		}
	}
    
    /**
     * Called when a device connection drops. The session is terminated first, then the TL1
     * interface for the target host and its parent node are looked up; if either is missing or of
     * another type, the drop is only logged.
     */
    public void processConnectionDown(Property prop) {
        if(prop == null) return;
        if ( (prop instanceof TL1Property) == false) return;
        TL1Property tlProp = (TL1Property) prop;
        this.mSvr.terminateSession(tlProp);
        String host = tlProp.getTargetHost();
        if (host == null) return;
        TopoAPI tAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (tAPI == null) return;
        try {
            IpAddress ipAdd = tAPI.getInterface(host);
            if (ipAdd == null || (ipAdd instanceof TL1Interface) == false) {
                NmsLogMgr.TOPOERR.log(new StringBuffer().append(NmsUtil.GetString("TL1: Error - Connection Down : Cannot find TL1Interface : ")).append(host).toString(), 2);
                return;
            }
            ManagedObject mo = tAPI.getByName(ipAdd.getParentNode());
            if ((mo == null) || (mo instanceof TL1Node == false)) {
                NmsLogMgr.TOPOERR.log(new StringBuffer().append(NmsUtil.GetString("TL1: Error - Connection Down : Cannot find TL1Node : ")).append(ipAdd.getParentNode()).toString(), 2);
                return;
            }
            // Without the reconnect option the node is marked down and a down event is raised;
            // with it, reconnect decides between a CLEAR and a down event.
            if(reconnect == false)
            {
                generateEvent("TL1 Device Connection Down", connDownSev, mo.getName()+"-ConnectionDown",mo.getName(),mo.getName());
                ((TL1Node)mo).setSessionId("unknown");
                ((TL1Node)mo).setNotifyId("unknown");
                ((TL1Interface)ipAdd).setSessionId("unknown");
                tAPI.updateObject(mo,false,false);
                tAPI.updateObject(ipAdd,false,false);
            }
            else
            {
                reconnect((TL1Node)mo,(TL1Interface)ipAdd,true);
            }
        } catch (Exception e) {
            NmsLogMgr.TOPOERR.fail(new StringBuffer().append(NmsUtil.GetString("TL1: Error - Connection Down : ")).append(host).toString(), e);
        }
    }

    /**
     * Raises a TL1DeviceConnection event stamped with the current time and agentProtocol "TL1",
     * passing the device name for both source fields. The event is skipped silently when the event
     * API is unavailable.
     */
    private void generateEvent(String msgtxt, String sevrty, String alarmId,String object,String device) {
        InputEvent event = new InputEvent("TL1DeviceConnection",msgtxt,
                                          sevrty, alarmId, device, device);
        event.setTime(System.currentTimeMillis());
        event.setUserProperty("agentProtocol", "TL1");
        EventAPI eAPI = (EventAPI) NmsUtil.getAPI("EventAPI");
        if (eAPI == null) return;
        try {
            eAPI.addEvent(event);
        } catch (Exception e) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: Error adding TL1DeviceConnection event to the EventDB"), e);
        }
    }

    /**
     * Handles an operator's reconnect request and always answers with a message string instead of
     * throwing. The name must be a TL1 node, not its interface, with a TL1 interface at the node's
     * IP address, and the node must not already count as connected.
     */
    public String reconnect(String device) {
        if (device == null) return NmsUtil.GetString("Error - Please choose a device to reconnect");
        TopoAPI tAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (tAPI == null) return NmsUtil.GetString("Error - Cannot process this request");
        try {
            ManagedObject mo = tAPI.getByName(device);
            if(mo == null) return new StringBuffer().append(NmsUtil.GetString("Error - ")).append(device).append(NmsUtil.GetString(" : is not found")).toString();
            if((mo instanceof TL1Node) == false && (mo instanceof TL1Interface) == false) return new StringBuffer().append(NmsUtil.GetString("Error - ")).append(device).append(NmsUtil.GetString(" : is not a TL1 device")).toString();
            if (mo instanceof TL1Interface) return new StringBuffer().append(NmsUtil.GetString("Error - ")).append(device).append(NmsUtil.GetString(" : is not a TL1 Node")).append("\n").append(NmsUtil.GetString("Please choose the corresponding TL1Node : ")).append(((IpAddress)mo).getParentNode()).toString();

            String ip = ((TopoObject)mo).getIpAddress();
            if (ip == null) return NmsUtil.GetString("Error - Cannot process this request");
            IpAddress ipAdd = tAPI.getInterface(ip);
            if (ipAdd != null && ipAdd instanceof TL1Interface) {
                TL1Node tl1Node = (TL1Node) mo;
                TL1Interface tl1addr = (TL1Interface) ipAdd;

                if(checkIsConnected(tl1Node,tl1addr)){
                    return NmsUtil.GetString("Error - This device is already connected");
                }
                // Read before calling reconnect because a successful first reconnect sets
                // isContentUpgraded; reading it afterwards would hide that device information was
                // just updated.
                boolean cmdExecInSetup = true;
                String upgraded = tl1Node.getUserProperty("isContentUpgraded");
                if(upgraded != null && upgraded.equals("true")) {
                    cmdExecInSetup = false;
                }
                if(reconnect(tl1Node,tl1addr,true)){
                    if(cmdExecInSetup) {
                        return new StringBuffer().append(NmsUtil.GetString("Device Connected Successfully : ")).append(device).append("\n").append(NmsUtil.GetString("Device Information Updated")).toString();
                    }
                    else {
                        return new StringBuffer().append(NmsUtil.GetString("Device Connected Successfully : ")).append(device).toString();
                    }
                }
                else {
                    return new StringBuffer().append(NmsUtil.GetString("Error - Cannot connect to the device")).append("\n").append(NmsUtil.GetString("Please check if the TL1 agent is running in the device")).toString();
                }
            }
            else {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
        } catch(Exception e) {
            return new StringBuffer().append(NmsUtil.GetString("Error - Cannot process this Connect Request for device : ")).append(device).append("\n").append(NmsUtil.GetString("Exception : ")).append(e).toString();
        }
    }
    
    /**
     * Closes a connected TL1 node's session on operator request, using the same name checks as
     * reconnect, and reports the outcome as a message string.
     */
    public String closeConnection(String device) {
        if (device == null) return NmsUtil.GetString("Error - Please choose a device to reconnect");
        TopoAPI tAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (tAPI == null) return NmsUtil.GetString("Error - Cannot process this request");

        try {
            ManagedObject mo = tAPI.getByName(device);
            if(mo == null) return new StringBuffer().append(NmsUtil.GetString("Error - ")).append(device).append(NmsUtil.GetString(" : is not found")).toString();
            if((mo instanceof TL1Node) == false && (mo instanceof TL1Interface) == false) return new StringBuffer().append(NmsUtil.GetString("Error - ")).append(device).append(NmsUtil.GetString(" : is not a TL1 device")).toString();
            if (mo instanceof TL1Interface) return new StringBuffer().append(NmsUtil.GetString("Error - ")).append(device).append(NmsUtil.GetString(" : is not a TL1 Node")).append("\n").append(NmsUtil.GetString("Please choose the corresponding TL1Node : ")).append(((IpAddress)mo).getParentNode()).toString();

            String ip = ((TopoObject)mo).getIpAddress();
            if (ip == null) return NmsUtil.GetString("Error - Cannot process this request");
            IpAddress ipAdd = tAPI.getInterface(ip);
            if (ipAdd != null && ipAdd instanceof TL1Interface) {
                TL1Node tl1Node = (TL1Node) mo;
                TL1Interface tl1addr = (TL1Interface) ipAdd;

                // Closing is refused when the node's session id is already "unknown".
                if(!checkIsConnected(tl1Node,tl1addr)){
                    return NmsUtil.GetString("Error - Connection already closed");
                }
                // Notifications are removed before the session is terminated, and then the node
                // and interface are marked "unknown" and saved.
                TL1EventProcess tlEvProc= TL1EventProcess.getHandle();
                if (tlEvProc != null) {
                    tlEvProc.removeNotification(tl1Node);
                }
                mSvr.terminateSession(tl1Node.getSessionId());
                tl1Node.setSessionId("unknown");
                tl1Node.setNotifyId("unknown");
                tl1addr.setSessionId("unknown");
                tAPI.updateObject(tl1Node,false,false);
                tAPI.updateObject(tl1addr,false,false);
                return new StringBuffer().append(NmsUtil.GetString("Connection Closed Successfully : ")).append(device).toString();
            }
            else {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
        } catch(Exception e) {
            return new StringBuffer().append(NmsUtil.GetString("Error - Cannot process this Close Connection request for : ")).append(device).append("\n").append(NmsUtil.GetString("Exception : ")).append(e).toString();
        }
    }
    
    /**
     * Reads the session id and IP from the node when one is given, otherwise from the interface. A
     * pair counts as connected only when that session id is not "unknown" and the IP address is
     * present.
     */
    public boolean checkIsConnected(TL1Node tl1Node, TL1Interface tl1addr) {
        if (tl1Node == null && tl1addr == null) {
            return false;
        }
       
        String sessionId = "unknown";
        String ip =null;
        if (tl1Node != null) {
            sessionId = tl1Node.getSessionId();
            ip = tl1Node.getIpAddress();
        }
        else {
            sessionId = tl1addr.getSessionId();
            ip = tl1addr.getIpAddress();
        }
        
       
        if (sessionId.equals("unknown")|| (ip == null))
        {
            return false;
        }
        else {
            return true;
        }
    }
  
}
