/*
 * Opens, tracks and tears down TL1 management sessions for gateway access sessions and the TL1
 * nodes grouped under them, keeping their session ids, ports and notification ids in the topology
 * database. callMain reads name/value options, starts a seed reader thread, waits for the database
 * server, topology API, event API and TL1 event process, then reconnects every gateway's access
 * sessions. setupEverything builds the session property, opens the session where needed and sends
 * login, init and info commands through syncSendCommand, which parses each response and maps
 * chosen fields into the result. Connection loss and manual reconnect, close, terminate and
 * establish requests all end by rewriting those stored ids, and some raise connection events whose
 * shared names pair down and clear notices.
 */
package com.adventnet.nms.topodb.tl1;

import com.adventnet.management.DeviceConnectionListener;
import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.eventdb.tl1.TL1EventProcess;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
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
 * Serves as a run-process module through callMain, isInitialized and shutDown, and is set as the
 * component of each session property it builds when hot standby is off. Most fields below are
 * filled from callMain's arguments and read by the session methods.
 */
public class TL1GatewayProcess implements RunProcessInterface, DeviceConnectionListener
{
    /**
     * Set only by the no-argument constructor, so getHandle returns the latest instance built that
     * way, or null if there is none; the constructor that takes a ManagementServer leaves it
     * unchanged.
     */
    private static TL1GatewayProcess tl1gatewayPr=null;

     private boolean initialized = false;
     /**
      * Management server used to open, terminate and send on sessions; it stays null until the
      * second constructor or callMain's wait loop sets it, and the session methods below need it
      * set.
      */
     private com.adventnet.management.ManagementServer mSvr = null;
     /**
      * Until this is true, isTL1Gateway returns false and getGatewayProperties returns null; it is
      * package-visible, so it can be set from outside the class.
      */
     boolean tl1seed_done = false;
     /**
      * Set by an establishmode argument with the value cyclic; makes setupEverything start its
      * port list at the node's current TL1 port.
      */
     boolean isCyclic = false;
     boolean isShutDown = false;
     /**
      * Severity of connection-down events; CRITICAL unless a CONN_DOWN_SEV argument replaces it.
      */
     String connDownSev = "CRITICAL";
     /**
      * When true, processConnectionDown tries to reopen the lost session instead of only marking
      * the session objects down.
      */
     boolean reconnect = false;
     /**
      * Extra attempts: setupEverything makes retries + 1 rounds, so 2 gives 3 rounds; a
      * non-numeric argument resets it to 0.
      */
     int retries = 0;


    public TL1GatewayProcess() {

        tl1gatewayPr=this;
    }
    public TL1GatewayProcess(com.adventnet.management.ManagementServer mSvr) {
        this.mSvr = mSvr;
    }

    public static  TL1GatewayProcess getHandle(){
        return tl1gatewayPr;
    }

     /**
      * Answers from the seed reader singleton once the seed file has been read; before that it
      * logs the fact and reports false.
      */
     public boolean isTL1Gateway(String deviceName) {

         if(!tl1seed_done) {
             NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: tl1seed.file is not read yet"), 
				   2);
             return false;
         }
         else {
            return TL1SeedReader.getInstance().isTL1Gateway(deviceName);
         }
     }

     /**
      * Same gate as isTL1Gateway: null before the seed file is read, otherwise the seed reader's
      * properties for the device and address.
      */
     public Hashtable getGatewayProperties(String deviceName, String ipAddress) {

        if(!tl1seed_done) {
             NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: tl1seed.file is not read yet"),
                                   2);
            return null;
        }
        else {
             return TL1SeedReader.getInstance().getGatewayProperties(deviceName,
                                                                     ipAddress);
        }

     }

     /**
      * Handles a dropped connection for TL1 properties only; other property types and a null are
      * ignored. The session is terminated first, then the target host must map to a TL1Interface
      * and the host and port together must name a TL1GatewayAccessSession, e.g. host H with port
      * 3083 gives the name H-3083. Any exception in the lookups or updates is logged with the
      * target host.
      */
     public void processConnectionDown(Property prop) {

         if(prop == null) return;

         if(!(prop instanceof com.adventnet.management.tl1.TL1Property)) {
            return;
        }

        com.adventnet.management.tl1.TL1Property tl1Prop = (com.adventnet.management.tl1.TL1Property) prop;
        // Terminating before the lookups means the session is closed even when the topology
        // objects below cannot be found.
        mSvr.terminateSession(tl1Prop);
        String targetHost = tl1Prop.getTargetHost();
        if(targetHost == null) return;

        TopoAPI topoAPI = null;

        topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");

        if(topoAPI == null) return;

        try {
            IpAddress tl1Intf = topoAPI.getInterface(targetHost);
            if(tl1Intf == null || !(tl1Intf instanceof TL1Interface)) {
                NmsLogMgr.TOPOERR.log(new StringBuffer()
                   .append(NmsUtil.GetString("TL1: Error - GatewayAccessSession Terminated : Cannot find TL1Interface : "))
                   .append(targetHost).toString(), 2);
                return ;
            }

            String tl1Port = tl1Prop.getTargetPort();

            ManagedObject purMo = topoAPI.getByName(new StringBuffer().append(targetHost)
                                                            .append("-")
                                                            .append(tl1Port).toString());
            if(purMo == null || !(purMo instanceof TL1GatewayAccessSession)) {
                 NmsLogMgr.TOPOERR.log(new StringBuffer().
                                       append(NmsUtil.GetString("TL1: Error - GatewayAccessSession Down : Cannot find " +
                                              "TL1GatewayAccessSession : ")).append(targetHost).append("-").
                                              append(tl1Port).toString(), 2);
                 return;
            }


            // Without the reconnect option the access session and its members are marked down: one
            // event with the configured severity, and "unknown" ids. The event name suffix
            // -ConnectionDown is the same one reconnect uses for its CLEAR event, so the two
            // notices pair up.
            if(!(reconnect)) {

                generateEvent("GatewayAccessSession Down",
                              connDownSev,
                              new StringBuffer().append(purMo.getName())
                                                .append("-ConnectionDown").toString(),
                              purMo.getName(),
                              purMo.getName());

                ((TL1GatewayAccessSession)purMo).setSessionId("unknown");
                ((TL1GatewayAccessSession)purMo).setNotifyId("unknown");
                topoAPI.updateObject(purMo,false,false);

                String[] members = ((TL1GatewayAccessSession)purMo).getGroupMembers();
                // A member name that is missing from the database or is not a TL1Node throws here,
                // which ends the loop and is logged by the catch below; members before it are
                // already updated.
                for(int i=0;i<members.length;i++) {
                    TL1Node tl1Node = (TL1Node)topoAPI.getByName(members[i]);
                    tl1Node.setSessionId("unknown");
                    tl1Node.setNotifyId("unknown");
                    topoAPI.updateObject(tl1Node,false,false);
                }
            }
            else {

                // With the reconnect option set, reconnect raises either a failure event or a
                // CLEAR event, so no down event is raised here first.
                reconnect((TL1GatewayAccessSession)purMo,true);

            }

        }
        catch(Exception exce) {
            NmsLogMgr.TOPOERR.fail(new StringBuffer()
                .append(NmsUtil.GetString("TL1: Error - Connection Down : "))
                .append(targetHost).toString(), exce);
        }

    }

     /**
      * Unlike the two lookups above, these three delegate straight to the seed reader without
      * checking tl1seed_done.
      */
     public Vector getGatewayPorts(String deviceName) {
        return TL1SeedReader.getInstance().getGatewayPorts(deviceName);
     }

     public Vector getTargetIds(String deviceName, String tl1SeedPort) {
        return TL1SeedReader.getInstance().getTargetIds(deviceName, tl1SeedPort);
     }

     public Hashtable getTargetIdProperties(String deviceName, String tl1SeedPort, String targetId) {
        return TL1SeedReader.getInstance().getTargetIdProperties(deviceName, tl1SeedPort, targetId);
     }

     /**
      * Same as the three-argument form with copyCall false, so an existing session is never
      * reused.
      */
     public Properties setupEverything(ManagedObject mo, boolean useAsStandard) {
        return setupEverything(mo, useAsStandard, false);
     }
    /**
     * Returns null for null input, for types other than the three TL1 kinds, and for a missing IP
     * address. Only a TL1GatewayAccessSession gets a new session opened here; other kinds keep the
     * session id and TL1 port already stored on them. The result holds tl1port and sessionId; when
     * no session opens, or the login command fails, it holds no sessionId, which reconnect treats
     * as failure. With copyCall set, a live session may be reused and a marker returned instead of
     * sending any command.
     */
    public Properties setupEverything(ManagedObject mo, boolean useAsStandard, boolean copyCall) {

        String intf = null;
        String sessionId=null;
        String port = null;

        if(mo == null) return null;

        if(mo instanceof TL1GatewayNode ||
           mo instanceof TL1GatewayAccessSession ||
           mo instanceof TL1Node) {

            intf = ((TopoObject)mo).getIpAddress();
            if(intf == null) {
                NmsLogMgr.TOPOERR.log(new StringBuffer()
                    .append(NmsUtil.GetString("TL1: Error - Can't setup : " +
                                              "TL1 Interface IP Address missing : "))
                    .append(mo.getName()).toString(), 2);

                return null;
            }
        }
        else {
            return null;
        }

        // The command code CHECK is only a starting value; syncSendCommand overwrites it for each
        // command and clears it after each send.
        com.adventnet.management.tl1.TL1Property prop = new com.adventnet.management.tl1.TL1Property();
        prop.setTargetHost(intf);
        prop.setConnectionHandler(((TL1Node)mo).getConnectionHandler());
        prop.setResultType(Property.RESULT_STRING);
        prop.setCommandCode("CHECK");

        // Under hot standby the TL1 event process is the component instead, and host_mo_name
        // records which managed object the session belongs to.
        if(!(NmsUtil.isHotStandbyEnabled())) {
            prop.setComponent(this);
        }
        else {
           //For Hot Standby
            prop.setComponent(TL1EventProcess.getHandle());
            prop.setUserProperty("host_mo_name",mo.getName());	
        }

        // The object's messageFormatter user property is passed on under the key MessageFormatter,
        // and MessageRationalizer below goes through its own setter; each is skipped when absent.
        String msgFormatterClass = mo.getUserProperty("messageFormatter");
             if(msgFormatterClass != null)
                {
                 prop.setUserProperty("MessageFormatter", msgFormatterClass);
                }

	String msgRationalClass = mo.getUserProperty("MessageRationalizer");
	if(msgRationalClass != null)
	{
	   prop.setMessageRationalizer(msgRationalClass);
	}

       // Kept for objects that are not access sessions; for an access session this is replaced by
       // the result of establishSession.
       sessionId = ((TL1Node)mo).getSessionId();

        // Extracting the TL1 port No. outta the TL1 Node
        port=String.valueOf(((TL1Node)mo).getTl1port());

        if(mo instanceof TL1GatewayAccessSession) {

            // A port list other than "unknown" makes each round try every listed port in turn,
            // pausing 100 ms after each failed port; otherwise each round tries only the node's
            // own TL1 port, with no pause.
            String portList = ((TL1Node)mo).getPortList();
            if(portList != null && !(portList.equals("unknown"))) {
                for(int j=0;j<retries+1;j++) {
                    int[] listArray = ((TL1Node)mo).getPortListArray();

                    if(isCyclic) {
                        // Rotate the port list so that it starts at the current TL1 port
                        int[] validArray = new int[listArray.length];

                        int[] newArray = new int[listArray.length];
                        int c1ind = 0;
                        int c2ind = 0;
                        int tl1Port = ((TL1Node)mo).getTl1port();
                        boolean changed = false;

                        // Example: list 3081, 3082, 3083, 3084 with current port 3083 puts 3083
                        // and 3084 in validArray and 3081 and 3082 in newArray, then appends those
                        // to give 3083, 3084, 3081, 3082. A port not in the list leaves everything
                        // in newArray, so the order is unchanged; a port of -1 skips the rotation.
                        if(tl1Port != -1) {
                            for(int i=0;i<listArray.length;i++) {
                                if(tl1Port == listArray[i]) {
                                    changed = true;
                                }
                                if(changed) {
                                   validArray[c1ind] = listArray[i];
                                   c1ind++;
                                }
                                else {
                                   newArray[c2ind] = listArray[i];
                                   c2ind++;
                                }
                            }

                            for(int i=0;i<c2ind;i++) {
                                validArray[c1ind] = newArray[i];
                                c1ind++;
                            }
                        listArray = validArray;
                        }
                    }


                    // port holds the last port tried, so a failed round reports the final list
                    // entry as tl1port.
                    for(int i=0;i<listArray.length;i++) {

                        port = String.valueOf(listArray[i]);
                        prop.setTargetPort(port);

                        // Copy call: if the session handler already holds a property matching this
                        // one and the TL1 event process knows a session id for the object, that
                        // session is reused. The returned table carries the known id, the existing
                        // property's port and the isCmdSendAlready marker, and the existing
                        // property's component is reset to this instance.
                        if(copyCall) {

                            com.adventnet.management.tl1.TL1Property tl1Prop = (com.adventnet.management.tl1.TL1Property) ManagementServer.getInstance().getMSSessionHandler().getSessionProperty(prop);
                            String sessId = TL1EventProcess.getHandle().getSessionId(mo.getName());
                            if ( (tl1Prop != null) && (sessId != null) ) {

                                Properties copyCallProps = new Properties();
                                copyCallProps.put("sessionId",sessId );
                                copyCallProps.put("tl1port",tl1Prop.getTargetPort());
                                // Marks that the login and initialization commands were already sent
                                copyCallProps.put("isCmdSendAlready","true"); //No I18N
                                tl1Prop.setComponent(this);
                                return copyCallProps;
                            }
                        }

                        // A null id means the attempt failed; a non-null one ends this port loop
                        // and the round loop below.
                        sessionId = mSvr.establishSession(prop);
                        if(sessionId != null) {
                           break;
                        }
                        try {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException exce) { }

                    }

                    if(sessionId != null) {
                        break;
                    }
                }

            }
            else {

                // Fixed-port path: the same port is tried retries + 1 times back to back, with the
                // copy-call check repeated on each round.
                for(int j=0;j<retries+1;j++) {

                    prop.setTargetPort(port);

                    if(copyCall) {

                        com.adventnet.management.tl1.TL1Property tl1Prop = (com.adventnet.management.tl1.TL1Property) ManagementServer.getInstance().getMSSessionHandler().getSessionProperty(prop);
                        String sessId = TL1EventProcess.getHandle().getSessionId(mo.getName());
                        if ( (tl1Prop != null) && (sessId != null) ) {

                            Properties copyCallProps = new Properties();
                            copyCallProps.put("sessionId",sessId );
                            copyCallProps.put("tl1port",tl1Prop.getTargetPort());
                            // Marks that the login and initialization commands were already sent
                            copyCallProps.put("isCmdSendAlready","true"); //No I18N
                            tl1Prop.setComponent(this);
                            return copyCallProps;
                        }

                    }

                    sessionId = mSvr.establishSession(prop);

                    if(sessionId != null) break;
                }

            }


            // Reached when all rounds fail; returning only tl1port lets the caller store the port
            // while seeing the missing session id.
            if(port == null || sessionId == null) {
                NmsLogMgr.TOPOERR.log(new StringBuffer()
                  .append(NmsUtil.GetString("TL1: Cannot open session for : "))
                  .append(mo.getName()).toString(), 2);
                Properties propTable = new Properties();
                propTable.put("tl1port",port);
                return propTable;

            }

        }


        // Objects that are not access sessions reach this point directly with their stored session
        // id; access sessions reach it only after a session opened.
        Properties propTable = new Properties();
        propTable.put("tl1port",port);
        propTable.put("sessionId",sessionId);

        // Binds the commands that follow to this session.
        prop.setSessionId(sessionId);
        // The object's APPEND_FRONT and APPEND_END user properties are copied onto the property
        // when present.
        String msgFormatter = mo.getUserProperty("APPEND_FRONT");
        String msgAppend = mo.getUserProperty("APPEND_END");
        if (msgFormatter != null)
        {
            prop.setUserProperty("APPEND_FRONT",msgFormatter);
        }
        if (msgAppend != null)
        {
            prop.setUserProperty("APPEND_END",msgAppend);
        }

        // Each command table holds the command text under "command" and an optional field mapping
        // under "response", as read by syncSendCommand.
        Hashtable loginCommandHt = ((TL1Node)mo).getLoginCommandHt();

        // A failed login stops here, so the init and info commands are never sent on a session
        // that did not log in; the result then holds no sessionId, and a session opened here for
        // an access session is closed.
        if(loginCommandHt != null) {
            if(syncSendCommand(prop,loginCommandHt,propTable,useAsStandard) == false) {
                if(mo instanceof TL1GatewayAccessSession) {
                    mSvr.terminateSession(sessionId);
                }
                propTable.remove("sessionId");
                return propTable;
            }
        }

        // Init commands are sent in order and their failures are ignored, so one failing init
        // command does not stop the rest.
        Vector initCommandV = ((TL1Node)mo).getInitCommandV();
        if(initCommandV != null) {
            for(int i=0;i<initCommandV.size();i++) {
                loginCommandHt = (Hashtable)initCommandV.elementAt(i);
                syncSendCommand(prop,loginCommandHt,propTable,useAsStandard);
            }
        }

        // Info commands run only in standard mode, which is also the only mode in which
        // syncSendCommand copies response fields into propTable, so their responses are what fill
        // the result with device information.
        if(useAsStandard) {
            Vector infoCommandV = ((TL1Node)mo).getInfoCommandV();
            if(infoCommandV != null) {
                for(int i=0;i<infoCommandV.size();i++) {
                    loginCommandHt = (Hashtable)infoCommandV.elementAt(i);
                    syncSendCommand(prop,loginCommandHt,propTable,useAsStandard);
                }
            }
        }

        return propTable;
    }


    /**
     * Parses the command text into a TL1 input message, copies its code, target id, access id,
     * general block and payload onto the shared property, sends it synchronously and clears those
     * fields again. It returns false on a parse error, a null result, an unparsable response or
     * any completion code other than COMPLD. In standard mode with a response mapping, it then
     * copies mapped response fields into propTable.
     */
    public boolean syncSendCommand(com.adventnet.management.tl1.TL1Property prop,
                                   Hashtable commandHt, Properties propTable, boolean useAsStandard)
     {

        String inputMsg = commandHt.get("command").toString();

        if(inputMsg == null) {
            return false;
        }

	try {
            TL1InputMessage inpMsg = (new TL1InputMessageParser()).createTL1Message(inputMsg);

            // Only fields present in the parsed command are set; absent ones keep whatever the
            // property held, which is why they are cleared after the send.
            if(inpMsg.getCommandCode() != null)
                prop.setCommandCode(inpMsg.getCommandCode().toString());
            if(inpMsg.getTargetId() != null)
                prop.setTargetId(inpMsg.getTargetId());
            if(inpMsg.getAccessId() != null)
                prop.setAccessId(inpMsg.getAccessId().toString());
            if(inpMsg.getGeneralBlock() != null)
                prop.setGeneralBlock(inpMsg.getGeneralBlock().toString());

            if(inpMsg.getMessagePayloadBlock() != null)
                prop.setMessagePayloadBlock(inpMsg.getMessagePayloadBlock().toString());

        }
	catch(Exception exce) {
            NmsLogMgr.TOPOERR.fail(new StringBuffer()
                .append(NmsUtil.GetString("TL1: Error parsing Input Command : "))
                .append(inputMsg).toString(), exce);
	    return false;
	}



        ManagementServerResultEvent resultEv = mSvr.syncSend(prop);

        // The same property object carries the login, init and info commands in turn, so resetting
        // to empty strings keeps, say, the access id of one command off the next command that has
        // none.
        prop.setCommandCode("");
        prop.setTargetId("");
	prop.setAccessId("");
	prop.setGeneralBlock("");
	prop.setMessagePayloadBlock("");

        if(resultEv == null) {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: resultEv == NULL"), 2);
            return false;
        }

        TL1ResponseMessage response = convertResponse(resultEv);

        if(response == null) {
             NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Response Message == NULL"), 2);
            return false;
        }


        // Compared after trimming and ignoring case; any other completion code logs the command
        // and the response and counts as failure.
        if(!( response.getResponseId().getCompletionCode().trim().equalsIgnoreCase("COMPLD"))) {
             NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Command not completely successful"), 2);
             NmsLogMgr.TOPOERR.log(new StringBuffer()
                  .append(NmsUtil.GetString("TL1: Input Command : ")).append(inputMsg).toString(),
                                   2);
            NmsLogMgr.TOPOERR.log(new StringBuffer()
                  .append(NmsUtil.GetString("TL1: Response Message : ")).append(response).toString(),
                                   2);


            return false;
        }


        // Outside standard mode only success matters; the response text is not read.
        if(!useAsStandard) {
            return true;
        }

        // No mapping, or a response with no text lines, still counts as success.
        String respMap = (String)commandHt.get("response");
        if(respMap == null) {
            return true;
        }

        Vector vr = response.getTextBlock().getTL1LineList();

        if(vr == null || vr.size() == 0) {
            return true;
        }

        // command Response=propTable_name=response_value,propTable_name=response_value

        StringTokenizer sTk = new StringTokenizer(respMap,",");
        while(sTk.hasMoreTokens()) {

            //propTable_name=response_value
            String respNow = sTk.nextToken();
            // A token without '=' uses the same name on both sides, e.g. "sw=SWVER,model" stores
            // response field SWVER as sw and field model as model.
            int eqInd = respNow.indexOf("=");
            String pName=null;
            String rName=null;

            if(eqInd != -1) {
                pName = respNow.substring(0,eqInd);
                rName = respNow.substring(eqInd+1,respNow.length());
            }
            else {
                pName = respNow;
                rName = respNow;
            }

	    // Lines are searched in order and the first line holding the response field wins; a later
	    // matching line is ignored. Unnamed values can be mapped through the key position_defined
	    // that convertTL1Line builds.
	    for(int i=0;i<vr.size();i++) {

               Hashtable ht = null;
	    if(vr.elementAt(i) instanceof com.adventnet.tl1.message.TL1Line){
	    TL1Line tl1line = (TL1Line)vr.elementAt(i);
	    ht = convertTL1Line(tl1line,false);
	    }
	    else{
	      NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Response Message block is not proper"), 2);
	      continue;

	    }



		if(ht == null || ht.size() == 0) {
                    continue;
                }

		if(ht.get(rName) == null) {
                    continue;
                }
		else {
                    if(propTable == null) {
                        propTable = new Properties();
                    }
                  // Overwrites any value already stored under the same name, including tl1port or
                  // sessionId if a mapping names them.
                  propTable.put(pName, ht.get(rName));
		  break;
		}
	    }

	}

        return true;
    }

      /**
       * Turns a send result into a parsed response: an existing response object is returned as is,
       * a string is parsed, and null, Integer, Long and any other type give null.
       */
      private TL1ResponseMessage convertResponse( ManagementServerResultEvent resultEv)
    {
        if(resultEv == null)
        {
            return null;
        }

        String respStr = null;

        Object obj = resultEv.getResult();

        if(obj == null)
        {
            return null;
        }

	if(obj instanceof Integer)
        {
            return null;
        }

        if(obj instanceof Long)
        {
            return null;
        }
        if(obj instanceof TL1ResponseMessage)
        {
            return (TL1ResponseMessage)obj;
        }
        if(obj instanceof String)
        {
            respStr = obj.toString();
        }
        
        if(respStr == null)
        {
            return null;
        }
      
        //Replace the NonDisplayable characters in convertedMessage. 
        String convertedMessage =  findAndReplace(findAndReplace(respStr,  "<CR>\n","\r")  ,  "<LF>","\n");

        TL1ResponseMessage inpMsg = null;
        try
        {
            // The "<CR>\n" marker is replaced before "<LF>", so "A<CR>\n<LF>B" becomes "A\r\nB"; a
            // parse failure is logged with the converted text and gives null.
            inpMsg = (new TL1ResponseMessageParser()).createTL1Message(convertedMessage);
        }
        catch(Exception exce)
        {
            NmsLogMgr.TOPOERR.fail(new StringBuffer()
              .append(NmsUtil.GetString("TL1: Error parsing Response Message : "))
              .append(convertedMessage).toString(), exce);
            return null;
        }
        return inpMsg;

    }
    /**
     * Flattens every parameter of every block of one response line into a table. Values that are
     * null or the text "null" are skipped; a named value is stored under its name, a later
     * duplicate replacing the earlier. Unnamed values go under their position when indexAsKey is
     * set, otherwise they are joined into position_defined, each preceded by '#'.
     */
    private Hashtable convertTL1Line(TL1Line tl1line, boolean indexAsKey){

      Hashtable retVal = new Hashtable();
      if(tl1line==null){
	return retVal;
      }
      Vector pBlock = tl1line.getBlock();
      if(pBlock==null || pBlock.size()==0){
	return retVal;
      }
      int added =0;
      for(int j=0;j<pBlock.size();j++){
	TL1ParamBlock tpb = (TL1ParamBlock)pBlock.elementAt(j);
	if(tpb==null){
	  continue;
	}
	Vector pr = tpb.getParameters();
	if(pr==null || pr.size()==0){
	  continue;
	}
	for(int i=0;i<pr.size();i++){
	  TL1Param tp = (TL1Param)pr.elementAt(i);
	  if(tp==null){
	    continue;
	  }
	  String pName = tp.getParamName();
	  String pValue = tp.getParamValue();
	  if(pValue==null || pValue.trim().equalsIgnoreCase("null")){
	    continue;
	  }
	  if(pName==null || pName.trim().equalsIgnoreCase("null")){
	    if(indexAsKey)
	      retVal.put(String.valueOf(added),pValue);
	    else{
	      // Example: unnamed values a then b give position_defined "#a#b"; the first put stores an
	      // empty string so the concatenation has a base.
	      Object value = retVal.get("position_defined");
	      if(value==null){
		retVal.put("position_defined",new String());
	      }
	      String postionReturned = (String)retVal.get("position_defined");
	      retVal.put("position_defined",postionReturned+"#"+pValue);// NO I18N
	    }
	  }else{
            retVal.put(pName,pValue);
          }
	  // added counts every stored value, named or not, so in index mode the keys follow the
	  // overall order: a named x then an unnamed y stores y under "1".
	  added++;
	}
      }
      return retVal;
    }

   /**
    * Copies source up to each non-overlapping match of toReplace, left to right, appending
    * replaceWith in its place; inserted text is never rescanned. Example: "a<LF>b<LF>" with "<LF>"
    * replaced by a newline gives "a\nb\n".
    */
   private String findAndReplace(String source,String toReplace, String replaceWith)
    {

        String output = new String();

        while(source.indexOf(toReplace)!=-1)
        {
            output = output +  source.substring(0,source.indexOf(toReplace));
            output = output + replaceWith;
            int len = toReplace.length() ;
            source = source.substring(source.indexOf(toReplace)+len);

        }
        output = output + source;
        return output;
   }

    /**
     * Reads arguments as name/value pairs: names containing reconnect, retries or establishmode,
     * ignoring case, and the exact name CONN_DOWN_SEV set the options. For example reconnect true
     * with retries 2 enables reconnection and gives three attempt rounds. reconnect needs the
     * exact value true, establishmode accepts cyclic in any case, and other names are skipped.
     */
    public void callMain(String[] args) {
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1GatewayProcess started as a seperate process"), 2);
        if(args != null) {
            for(int i=0;i<args.length;i+=2) {
                if(args[i].toLowerCase().indexOf("reconnect") != -1){
                    if(args[i+1].equals("true")) {
                        reconnect = true;
                    }
                }
                else {
                    if(args[i].toLowerCase().indexOf("retries") != -1) {
                        try {
                            retries = Integer.parseInt(args[i+1]);
                        }
                        catch(NumberFormatException nfe) {
                            retries = 0;
                        }
                    }
                    else {
                        if(args[i].equals("CONN_DOWN_SEV")) {
                            connDownSev = args[i+1];
                        }
                        else {
                            if(args[i].toLowerCase().indexOf("establishmode") != -1) {
                                if(args[i+1].equalsIgnoreCase("cyclic")) {
                                    isCyclic = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Set before the waits below, so isInitialized reports true while this thread still waits
        // for the database server and APIs.
        initialized = true;

        // The seed reader runs in its own thread, in parallel with the waits.
        new SeedReaderThread(this, "TL1DiscProcess-TL1SeedReader").start();

        try {
            // wait till the RMI gets started. Then call AdapterServer()
            // as that is dependent on RMI.
            RunProcessInterface rp = (RunProcessInterface) NmsUtil.runProcessModules.get("com.adventnet.nms.topodb.DBServer");
            // Polls once a second until the DBServer module is registered and reports itself
            // initialized.
            while((rp == null) || (!(rp.isInitialized()))) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ine) {}

                rp = (RunProcessInterface) NmsUtil.runProcessModules.get("com.adventnet.nms.topodb.DBServer");
            }
            TopoAPI stAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            mSvr = com.adventnet.management.ManagementServer.getInstance();
            EventAPI eventAPI = (EventAPI)NmsUtil.getAPI("EventAPI");
            TL1EventProcess eventProcess = TL1EventProcess.getHandle();

            // This blocks until the management server, an initialized topology API, the event API
            // and the TL1 event process all exist. All four are fetched again inside the loop.
            while((mSvr == null) || (stAPI == null) || (!stAPI.isInitialized()) ||
                  (eventAPI == null) || (eventProcess == null) ) {

                    stAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
                    eventAPI = (EventAPI)NmsUtil.getAPI("EventAPI");
                    eventProcess = TL1EventProcess.getHandle();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ine) {}
                    mSvr = com.adventnet.management.ManagementServer.getInstance();
            }


            // Warm start runs only after every dependency above exists; a RemoteException from the
            // readiness checks is logged and skips it.
            warmStartCheckAndInit();
            NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1DiscProcess Warm Start successful"), 2);

        }
        catch(RemoteException exce) {
             NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: " +
                                    " Error - Warm Start in TL1DiscProcess"),
                                                      exce);
        }
    }

    /**
     * Returns the flag set in callMain.
     */
    public boolean isInitialized() {
        if (initialized)
            {
            return true;
            }
        else
            {
            return false;
            }
    }

    /**
     * Only records the request and logs; no session is terminated here.
     */
    public void shutDown() {
        isShutDown = true;

        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1GatewayProcess ready for Shut Down"), 2);
    }

    /**
     * Reconnects stored sessions after a restart, doing nothing on an empty topology. It looks up
     * objects whose classname is TL1GatewayNode and, for each with an address that maps to an
     * interface, reconnects each group member as an access session without events and with
     * copyCall set, so sessions the session handler still holds may be reused. Any exception, such
     * as a member that is not an access session, ends the whole pass and is logged.
     */
    private void warmStartCheckAndInit() {
        try {

            TopoAPI stAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");

            if(stAPI == null) return;

            if(stAPI.getNumNodes() == 0)  return;

            NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TL1: TL1DiscProcess Warm Start initialization"), 2);

            Properties hc = new Properties();
            hc.put("classname","TL1GatewayNode");

            Vector vrTemp = stAPI.getObjectNamesWithProps(hc);

            if((vrTemp == null) || (vrTemp.size() == 0)) return;

            for(int i=0;i< vrTemp.size();i++) {

                String ipAddrkey = (String)vrTemp.elementAt(i);

                if(ipAddrkey != null) {

                    Node tempNode = stAPI.getNode(ipAddrkey);

                    if(tempNode != null && ( (tempNode instanceof TL1GatewayNode) || (tempNode instanceof TL1GatewayAccessSession ) ) ) {


                       String vrHash = ((TL1GatewayNode)tempNode).getIpAddress();
                       if(vrHash != null) {

                            IpAddress ipAddr = stAPI.getInterface(vrHash);

                            if(ipAddr == null) continue;

                            String[] members = ((TL1GatewayNode)tempNode).getGroupMembers();

                            for(int j=0;j<members.length;j++) {
                                TL1GatewayAccessSession tl1Session =
                                     (TL1GatewayAccessSession)stAPI.getByName(members[j]);
                                if(tl1Session != null) {
                                    reconnect(tl1Session,false,true);
                                }
                            }

                       }
                    }

                }
            }
        }
        catch(Exception e) {

           NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: " +
                                            "Error - While Warm Start Initialization in TL1GatewayProcess"), e);
            return;
        }
    }

    public boolean reconnect(TL1GatewayAccessSession tl1Session, boolean generateEvent) {
        return reconnect(tl1Session, generateEvent, false);
       }
    /**
     * Opens or reuses the access session through setupEverything, stores the port and session id
     * on it, sets up notifications, then pushes the id and port onto each TL1Node member and runs
     * their login and init commands. Until isContentUpgraded is true the session runs in standard
     * mode, storing every gathered property and marking itself upgraded; later calls store only
     * the port and id. Returns false when no session id results, true otherwise, even if member
     * setup fails.
     */
    public boolean reconnect(TL1GatewayAccessSession tl1Session, boolean generateEvent, boolean copyCall) {

        if(tl1Session == null) {
            return false;
        }

        TopoAPI stAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");

        if(stAPI == null) {
            return false;
        }

        boolean imAllSet = true;
        String isContentUpgraded = tl1Session.getUserProperty("isContentUpgraded");

        if(isContentUpgraded != null && isContentUpgraded.equals("true")) {
            imAllSet = false;
        }

        Properties prop = setupEverything(tl1Session,imAllSet,copyCall);

        // The marker is removed so it is not stored on the session; copyCallOk remembers whether
        // the commands were already sent.
        String copyCallOk = (prop != null) ? (String) prop.remove("isCmdSendAlready") : null;

        String tl1Port = null;
        String sessionId = null;

        if(prop != null) {
            tl1Port = (String)prop.get("tl1port");
            // An unparsable port leaves the stored port unchanged.
            try {
                int tl1Portint = Integer.parseInt(tl1Port);
                tl1Session.setTl1port(tl1Portint);
            }catch (NumberFormatException nsfe) {}
        }
        if(prop != null) {
            sessionId = (String)prop.get("sessionId");
        }

        // "unknown" counts as no session; on failure the session is marked unknown and update
        // errors are ignored.
        if((prop == null) || (sessionId == null) || (tl1Port == null)
           || (sessionId.equalsIgnoreCase("unknown")) ) {

            if(generateEvent)
                generateEvent("TL1GatewayAccessSession Went Down. Reconnect Failed.",
                              connDownSev,
                              new StringBuffer().append(tl1Session.getName())
                                                .append("-ConnectionDown").toString(),
                              tl1Session.getName(),
                              tl1Session.getName());


            tl1Session.setSessionId("unknown");
            try {
            stAPI.updateObject(tl1Session,false,false);
            }
            catch (Exception e) {
            }
            return false;
        }

        if(imAllSet) {
            tl1Session.setProperties(prop);
            tl1Session.setUserProperty("isContentUpgraded","true");
            Properties newProps = new Properties();
            newProps.put("tl1port",tl1Port);
            newProps.put("sessionId",sessionId);
        }
        else {
            Properties props = new Properties();
            props.put("tl1port", tl1Port);
            props.put("sessionId", sessionId);
            tl1Session.setProperties(props);
        }


        // The CLEAR event uses the same -ConnectionDown name as the failure and down events, so it
        // pairs with them.
        if(generateEvent)
            generateEvent("TL1GatewayAccessSession is established.",
                          "CLEAR",
                          new StringBuffer().append(tl1Session.getName())
                                            .append("-ConnectionDown").toString(),
                          tl1Session.getName(),
                          tl1Session.getName());

        TL1EventProcess epInst = TL1EventProcess.getHandle();
        if(epInst != null) {
            // A null notification id leaves the previously stored one in place.
            String notifyId = epInst.setupNotification(tl1Session);
            if(notifyId != null) {
                tl1Session.setNotifyId(notifyId);
            }
        }


            try {
                stAPI.updateObject(tl1Session,false,false);
            }
            catch(Exception e) { }

            String[] group = tl1Session.getGroupMembers();

            // Members that are missing or not a TL1Node are skipped; a port that does not parse is
            // stored as -1.
            for(int i=0;i<group.length;i++) {
                String mbrName = group[i];
                Node nde = null;
                try {
                    nde = (Node)stAPI.getByName(mbrName);
                }
                catch (Exception e) {
                }
                 TL1Node tl1Node = null;
                 if(nde == null || !(nde instanceof TL1Node)) {
                    continue;
                 }
                else {
                    tl1Node = (TL1Node)nde;
                    tl1Node.setSessionId(sessionId);

                    int port = -1;
                    try {
                        port = Integer.parseInt(tl1Port);
                        }
                    catch (NumberFormatException e) {
                    }
                    tl1Node.setTl1port(port);

                    // Members run setupEverything on the shared session id, so they send their own
                    // login and init commands; the access session's mode is passed, so members
                    // gather info only when the session did. A reused copy-call session skips this
                    // step.
                    if(copyCallOk == null || !copyCallOk.equals("true")) {
                        //If copyCall, the login, init command need to be send seperately
                        Properties mbrProps = setupEverything(tl1Node,imAllSet);
                        if(mbrProps != null) {
                            tl1Node.setProperties(mbrProps);
                        }
                    }
                    try {
                        stAPI.updateObject(tl1Node,false,false);
                    }
                    catch(Exception e) { }
                }
            }
             return true;
        }

	/**
	 * Reconnects one TL1 node over its gateway's existing session and returns a message for the
	 * user. The node needs an address mapped to a TL1Interface and must not already be connected;
	 * its first group name must be a TL1GatewayAccessSession with a port other than -1 and a known
	 * session id. The id and port are copied to the node and setupEverything runs in standard
	 * mode; any exception, including an empty group list, gives the generic processing error.
	 */
	public String reconnect(String deviceName)
    {
        if(deviceName==null)
        {
            return NmsUtil.GetString("Error - Please choose a device to reconnect");
        }
        TopoAPI topoAPI =(TopoAPI)NmsUtil.getAPI("TopoAPI");

        if(topoAPI == null )
        {
            return NmsUtil.GetString("Error - Cannot process this request");
        }

        ManagedObject tl1Node = null;
        TL1GatewayAccessSession tl1Gateway = null;

        try
        {
            tl1Node = topoAPI.getByName(deviceName);
            if(tl1Node==null)
            {
                return NmsUtil.GetString("Error - ") + deviceName +
                       NmsUtil.GetString(" : is not found");
            }
            if(!(tl1Node instanceof TL1Node))
            {
                return NmsUtil.GetString("Error - ")+deviceName +
                       NmsUtil.GetString(" : is not a TL1 device");
            }
            String host = ((TopoObject) tl1Node).getIpAddress();
	    if(host==null)
            {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            IpAddress tl1Intf = topoAPI.getInterface(host);

            if(tl1Intf == null || !(tl1Intf instanceof TL1Interface)) {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            TL1Node topoObj = (TL1Node)tl1Node;
	    if(checkIsConnected(topoObj))
            {
                   return NmsUtil.GetString("Error - This device is already connected");
        	}
            // imAllSet here only chooses the success message; setupEverything below always runs in
            // standard mode.
            boolean imAllSet = true;
            String isContentUpgraded = topoObj.getUserProperty("isContentUpgraded");

            if(isContentUpgraded != null && isContentUpgraded.equals("true")) {
                imAllSet = false;
            }
            String[] mem = topoObj.getGroupNames();
            Properties prop=null;
            ManagedObject gatewayObj = topoAPI.getByName(mem[0]);

            if(!(gatewayObj instanceof TL1GatewayAccessSession))
            {
                return NmsUtil.GetString("Error - cannot process this request");
            }
            tl1Gateway = (TL1GatewayAccessSession)gatewayObj;

            int port = tl1Gateway.getTl1port();
            String sessionId = tl1Gateway.getSessionId();

            // A gateway without a port or with an unknown session must be established first, for
            // example through establishGatewayAccessSession.
            if(port==-1 || sessionId==null || (sessionId.equalsIgnoreCase("unknown")))
            {
                return NmsUtil.GetString("Please establish its TL1GatewayAccessSession");
            }
            topoObj.setSessionId(sessionId);
            topoObj.setTl1port(port);
            prop = setupEverything(topoObj,true);
            if(prop == null || prop.get("sessionId") == null) {
                return NmsUtil.GetString("Error - Cannot connect the device : ") + deviceName;
            }
            topoObj.setProperties(prop);
            try {
                topoAPI.updateObject(topoObj,false,false);
               }
            catch(Exception e) { }
            if(imAllSet)
            {
                return NmsUtil.GetString("Device Connected Successfully : ") + deviceName+"\n"+
                       NmsUtil.GetString("Device Information Updated");
            }
            return NmsUtil.GetString("Device Connected Successfully : ") + deviceName;
        }
        catch(Exception e)
        {
            return NmsUtil.GetString("Error - while processing this request");
        }
   }

    /**
     * A device counts as connected when its stored session id is set and not "unknown" and it has
     * an IP address; the live session is not checked.
     */
    public boolean checkIsConnected(TL1Node device)
    {
        if(device==null)
            return false;
        String sessionId = "unknown";
        String host =null;
        TopoObject obj = (TopoObject)device;
        if(obj != null) {
            sessionId = ((TL1Node)obj).getSessionId();
             host = obj.getIpAddress();
        }
        if(sessionId==null || sessionId.equals("unknown") || host==null)
        {
            return false;
        }
        else return true;
    }

	/**
	 * Closes a node's connection only in the topology record: the session id becomes "unknown" and
	 * the object is updated, but no session is terminated at the management server. Errors come
	 * back as message text that includes the exception.
	 */
	public String closeConnection(String deviceName)
    {
        if(deviceName==null)
        {
            return NmsUtil.GetString("Error - Please choose a device to reconnect");
        }
        ManagedObject tl1Node = null;
        TopoAPI topoAPI =(TopoAPI)NmsUtil.getAPI("TopoAPI");

        if(topoAPI == null )
        {
            return NmsUtil.GetString("Error - Cannot process this request");
        }

        try
        {
            tl1Node = topoAPI.getByName(deviceName);
            if(tl1Node==null)
            {
                return NmsUtil.GetString("Error - ") + deviceName +
                       NmsUtil.GetString(" : is not found");
            }
            if(!(tl1Node instanceof TL1Node) && !(tl1Node instanceof TL1Interface))
            {
                return NmsUtil.GetString("Error - ")+deviceName +
                       NmsUtil.GetString(" : is not a TL1 device");
            }
            String host = ((TopoObject) tl1Node).getIpAddress();
            if(host==null)
            {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            IpAddress tl1Intf = topoAPI.getInterface(host);
            if(tl1Intf == null) {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            if(!(tl1Intf instanceof TL1Interface))
            {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            tl1Node =(TL1Node)tl1Node;
	    if(!(checkIsConnected((TL1Node)tl1Node)))
            {
                return NmsUtil.GetString("Error - Connection already closed");
            }
            ((TL1Node)tl1Node).setSessionId("unknown");
            topoAPI.updateObject(tl1Node,false,false);
            return NmsUtil.GetString("Connection Closed Successfully : ") +
                   deviceName;
        }
        catch(Exception e)
        {
            return NmsUtil.GetString("Error - Cannot process this Close Connection request for : ") + deviceName +
                   "\n" + NmsUtil.GetString("Exception : ") + e;
        }
    }



	/**
	 * Terminates a gateway access session at the management server by its stored id, then marks
	 * the session's session and notification ids "unknown" and each member's session id "unknown".
	 * A member that is missing or not a TL1Node raises an exception reported in the returned
	 * message, after the session itself was already terminated and updated.
	 */
	public String terminateGatewayAccessSession(String deviceName)
    {
        if(deviceName==null)
        {
            return NmsUtil.GetString("Error - Please choose a device to reconnect");
        }

        ManagedObject tl1Session = null;
        TL1GatewayAccessSession gatewaySession = null;
        TopoAPI topoAPI =(TopoAPI)NmsUtil.getAPI("TopoAPI");

        if(topoAPI == null )
        {
            return NmsUtil.GetString("Error - Cannot process this request");
        }

        try
        {

            tl1Session = topoAPI.getByName(deviceName);
            if(tl1Session==null)
            {
                return NmsUtil.GetString("Error - ") + deviceName +
                       NmsUtil.GetString(" : is not found");
            }

            if(!(tl1Session instanceof TL1GatewayAccessSession))
            {
                return NmsUtil.GetString("Error - ")+deviceName +
                       NmsUtil.GetString(" : is not a TL1GatewayAccessSession");
            }
            String host = ((TopoObject) tl1Session).getIpAddress();
            if(host==null)
            {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            IpAddress tl1Intf = topoAPI.getInterface(host);
	    if(tl1Intf == null)
            {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            if(!(tl1Intf instanceof TL1Interface))
            {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            gatewaySession = (TL1GatewayAccessSession)tl1Session;

	    if(!(checkIsConnected((TL1Node)gatewaySession)))
            {
                return NmsUtil.GetString("Error - Connection already closed");
            }
            String sessionId = gatewaySession.getSessionId();
            mSvr.terminateSession(sessionId);  //  For disconnecting the session

            gatewaySession.setSessionId("unknown");
            gatewaySession.setNotifyId("unknown");

            topoAPI.updateObject(gatewaySession,false,false);
            String[] mem = gatewaySession.getGroupMembers();
                 for(int i=0;i<mem.length;i++)
                 {
                    TL1Node tl1Node = (TL1Node)topoAPI.getByName(mem[i]);
                    tl1Node.setSessionId("unknown");
                    topoAPI.updateObject(tl1Node,false,false);
                }

            return NmsUtil.GetString("Connection Closed Successfully : ") +
                   deviceName;
        }
        catch(Exception e)
        {
            return NmsUtil.GetString("Error - Cannot process this Close Connection request for : ") + deviceName +
                   "\n" + NmsUtil.GetString("Exception : ") + e;
        }
    }

	/**
	 * Establishes an access session on request by calling reconnect with events enabled, after
	 * checking its type, its interface and that it is not already connected.
	 */
	public String establishGatewayAccessSession(String deviceName)
    {
        if(deviceName==null)
        {
            return NmsUtil.GetString("Error - Please choose a device to establish a Session");
        }
        boolean established=false;
        ManagedObject gateWaySession = null;
        TopoAPI topoAPI =(TopoAPI)NmsUtil.getAPI("TopoAPI");

        if(topoAPI == null )
        {
            return NmsUtil.GetString("Error - Cannot process this request");
        }

        try
        {

            gateWaySession = topoAPI.getByName(deviceName);
            if(gateWaySession==null)
            {
                return NmsUtil.GetString("Error - ") + deviceName +
                       NmsUtil.GetString(" : is not found");
            }
            if(!(gateWaySession instanceof TL1GatewayAccessSession))
            {
                return NmsUtil.GetString("Error - ")+deviceName +
                       NmsUtil.GetString(" : is not a TL1GatewayAccessSession");
            }
            String host = ((TopoObject) gateWaySession).getIpAddress();
            if(host==null)
            {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            IpAddress tl1Intf = topoAPI.getInterface(host);

            if(tl1Intf == null) {

                return NmsUtil.GetString("Error - Cannot process this request");

            }
            if(!(tl1Intf instanceof TL1Interface)) {
                return NmsUtil.GetString("Error - Cannot process this request");
            }
            TL1GatewayAccessSession sessionObj =(TL1GatewayAccessSession)gateWaySession;
	if(checkIsConnected((TL1Node)sessionObj))
        {
                   return NmsUtil.GetString("Error - TL1GatewayAccessSession is already established");
        }
        	// Read before reconnect, which marks the session upgraded, so the "Information
        	// Updated" line appears only on the first successful connection.
        	boolean imAllSet = true;
            String isContentUpgraded = sessionObj.getUserProperty("isContentUpgraded");
            if(isContentUpgraded != null && isContentUpgraded.equals("true")) {
                imAllSet = false;
            }
            established=reconnect(sessionObj,true);
            if(established)
            {
                if(imAllSet)
                {
                    return NmsUtil.GetString("TL1GatewayAccessSession established Successfully : ")+deviceName+"\n"+
                           NmsUtil.GetString("TL1GatewayAccessSession Information Updated");
                }
                return NmsUtil.GetString("TL1GatewayAccessSession established Successfully : ") + deviceName;
            }
            else {
                return NmsUtil.GetString("Error - Cannot establish TL1GatewayAccessSession")+
                       "\n"+NmsUtil.GetString("Please check if the TL1 agent is running in the device");
            }
        }
        catch(Exception e)
        {
	    return NmsUtil.GetString("Error - Cannot establish TL1GatewayAccessSession")+deviceName+"\n"+
	           NmsUtil.GetString("Exception : ")+e;
        }
    }

    /**
     * Builds a connection event with TL1DeviceConnection as its first argument, stamped with the
     * current time and the agentProtocol user property TL1, and adds it through the event API. The
     * node name fills both of the last two constructor positions. Without an event API the event
     * is dropped silently; an add failure is logged.
     */
    private void generateEvent(String message, String severity, String eventName,
                               String agent, String node) {

            InputEvent ev = new InputEvent("TL1DeviceConnection", // NO I18N
                                           message,
                                           severity,
                                           eventName,
                                           node,
                                           node);

	    ev.setTime(System.currentTimeMillis());
	    ev.setUserProperty("agentProtocol", "TL1");
            EventAPI eventAPI = (EventAPI) NmsUtil.getAPI("EventAPI");
            if(eventAPI == null) {
                return;
            }

            try {
                eventAPI.addEvent(ev);
            }
            catch(Exception exce) {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: Error adding TL1DeviceConnection event to the EventDB"), exce);
        }

    }

}
