/*
 * Models a TL1 network element in the topology database, keeping its TL1 connection settings and
 * its login, init, info and status-poll command lists as plain strings so they persist through the
 * Node property mechanism. Command lists are Hashtables, or Vectors of Hashtables with "command"
 * and optional "response" keys; they are stored as their toString form with each value ending in
 * '#' and braces swapped for angle brackets, and parsed back by convertString and convertToHash.
 * getProperties and setProperties carry the fields alongside the base Node properties, while the
 * status-poll list lives in the user property "statpollCommand". When the tester is "tl1ping",
 * checkStatus pings the host, then sends each poll command synchronously through ManagementServer,
 * parses each reply and matches expected key=value pairs. It returns the first non-clear severity.
 */
package com.adventnet.nms.topodb.tl1;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1ResponseMessageParser;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class TL1Node extends Node  {
    public TL1Node() {
        super();
        setType("TL1Node");
        setClassname("TL1Node");
    }

    /**
     * -1 means no TL1 port is configured; the setter and setProperties both turn any non-positive
     * value into -1, and checkObjStatus treats a port <= 0 as unreachable.
     */
    private int tl1port = -1;
    
    public int getTl1port() {
        return tl1port;
    }
    
    /**
     * Zero and negative values are both stored as -1, so setTl1port(0) and setTl1port(-7) give the
     * same state.
     */
    public void setTl1port(int tl1port) { 
        if(tl1port > 0) {
            this.tl1port = tl1port;
        }
        else {
            this.tl1port = -1;
        }
    }

    /**
     * Comma-separated positive port numbers, or "unknown" until a valid list is set;
     * getPortListArray replaces "unknown" with the tl1port value on first use.
     */
    private String portList = "unknown";
    
    public String getPortList() {
        return portList;
    }
    /**
     * Keeps only the tokens that parse to positive ints, keeping each token's text as given, e.g.
     * "23,abc,-5,3083" becomes "23,3083". A null argument, or one with no valid token, leaves the
     * previous list unchanged.
     */
    public void setPortList(String elements) {
        if(elements == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(elements, ",");
        String str = null;
        int element = -1;
        while(st.hasMoreTokens()) {
            String number = st.nextToken();
            try {
                element = Integer.parseInt(number);
                if(element > 0) {
                    if(str == null) {
                        str = number;
                    }
                    else {
                        str = str + "," + number;
                    }
                }
            }
            catch(NumberFormatException nfme) {
            }
        }
        if(str != null) {
            portList = str;
        }
    }

    public int[] getPortListArray() {
        // The check ignores case, so the default "unknown" matches. It writes tl1port back into
        // the field, so after this call the list is, for example, "-1" when no port was set, and
        // the "unknown" state is gone.
        if(portList != null && portList.equalsIgnoreCase("UNKNOWN")) {
            // Initialize from tl1port
            portList = new Integer(getTl1port()).toString();
        }
        StringTokenizer st = new StringTokenizer(portList, ",");
        // The array is sized by token count, and the index advances even when parsing fails, so an
        // unparsable token leaves 0 in its slot, e.g. "23,x" gives {23, 0}.
        int[] retArray = new int[st.countTokens()];
        int index = 0;
        while(st.hasMoreTokens()) {
            String number = st.nextToken();
            try {
                retArray[index] = Integer.parseInt(number);
            }
            catch(NumberFormatException nfme) {
            }
            index++;
        }
        return retArray; 
    }
    
    /**
     * Applies the same positive-only filter as setPortList, but to ints, e.g. {23, 0, 3083}
     * becomes "23,3083"; an array with no positive entries leaves the list unchanged.
     */
    public void setPortListArray(int[] array) {
        if(array == null) {
            return;
        }
        String init = null;
        for(int i=0; i<array.length; i++) {
            if(array[i] > 0) {
                if(init == null) {
                    init = String.valueOf(array[i]);
                }
                else {
                    init = init + "," + String.valueOf(array[i]);
                }
            }
        }
        if(init != null) {
            portList = init;
        }
    }

    /**
     * "unknown" means no TL1 session is established; checkObjStatus then reports a degraded status
     * without sending any command.
     */
    private String sessionId = "unknown";

    public String getSessionId() {
        return sessionId;
    }
    
    public void setSessionId(String sessionId) {
        if(sessionId != null) { 
            this.sessionId = sessionId;
        }
    }
    
    private String notifyId = "unknown";
    
    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        if(notifyId != null) {
            this.notifyId = notifyId;
        }
    }

    private String dictionary = "unknown";

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) {
        if(dictionary != null) {
            this.dictionary = dictionary;
        }
    }

    /**
     * While this stays "unknown", a tl1ping status check returns the highest severity without
     * pinging.
     */
    private String connectionHandler = "unknown";
    
    public String getConnectionHandler() {
        return connectionHandler;
    }
    public void setConnectionHandler(String connectionHandler) {
        if(connectionHandler != null) {
            this.connectionHandler = connectionHandler;
        }
    }
    
    /**
     * Holds a single Hashtable in stored string form, e.g. "<command=ACT-USER:NE1:admin:1::pw;#>".
     */
    private String loginCommand = "unknown";
    public String getLoginCommand() {
        return loginCommand;
    }
    
    public void setLoginCommand(String loginCommand) {
        if(loginCommand != null) {
            this.loginCommand = loginCommand;
        }
    }

    /**
     * Undoes the bracket swap and lets convertString rebuild the table, e.g. "<command=ACT-USER#>"
     * gives {command=ACT-USER}. Returns null while the field is "unknown".
     */
    public Hashtable getLoginCommandHt() {
        if(loginCommand.equals("unknown")) {
            return null;
        }
        String str = new String(loginCommand);
        str = findAndReplace(str, "<", "{");
        str = findAndReplace(str, ">", "}");
        return (Hashtable)convertString(str);
    }
    
    /**
     * A table without a "command" key is ignored. The values are suffixed with '#' in a new table,
     * so the caller's table is left unchanged; then Hashtable.toString is taken and braces become
     * angle brackets, e.g. {command=ACT-USER} is stored as "<command=ACT-USER#>".
     */
    public void setLoginCommandHt(Hashtable ht) {
        if(ht == null || ht.get("command") == null) {
            return;
        }
        ht = (Hashtable)enableReconvertion(ht.clone());
        String str = ht.toString();
        str = findAndReplace(str, "{", "<");
        str = findAndReplace(str, "}", ">");
        loginCommand = str;
    }

    private String initCommand = "unknown";
    
    public String getInitCommand() {
        return initCommand;
    }
    
    public void setInitCommand(String initCommand) {
        if(initCommand != null) {
            this.initCommand = initCommand;
        }
    }
    
    /**
     * Parses a stored Vector form such as "[<command=A#>, <command=B#>]" back into a Vector of
     * Hashtables; returns null while the field is "unknown".
     */
    public Vector getInitCommandV() {
        if(initCommand.equals("unknown")) {
            return null;
        }
        String str = new String(initCommand);
        str = findAndReplace(str, "<", "{");
        str = findAndReplace(str, ">", "}");
        return(Vector) convertString(str);
    }

    public void setInitCommandV(Vector vec) {
        if(vec == null) {
            return;
        }
        // Filters the caller's Vector in place, removing entries that are not Hashtables or lack
        // "command"; the i-- keeps the index on the element that shifted into the removed slot.
        for(int i=0; i<vec.size(); i++) {
            if(!(vec.elementAt(i) instanceof Hashtable)) {
                vec.removeElementAt(i);
                i--;
            }
            else {
                if( ((Hashtable)vec.elementAt(i)).get("command") == null) {
                    vec.removeElementAt(i);
                    i--;
                }
            }
        }
        // If nothing survives the filter, the field is reset to "unknown" instead of holding an
        // empty list.
        if(vec.size() == 0) {
            initCommand = "unknown";
            return;
        }
        vec = (Vector)enableReconvertion(vec.clone());
        String str = vec.toString();
        str = findAndReplace(str, "{", "<");
        str = findAndReplace(str, "}", ">");
        initCommand = str;
    }

    private String infoCommand = "unknown";
    
    public String getInfoCommand() {
        return infoCommand;
    }
    
    public void setInfoCommand(String infoCommand) {
        if(infoCommand != null) {
            this.infoCommand = infoCommand;
        }
    }
    
    /**
     * Same decoding as getInitCommandV, applied to the info command list.
     */
    public Vector getInfoCommandV() {
        if(infoCommand.equals("unknown")) {
            return null;
        }
        String str = new String(infoCommand);
        str = findAndReplace(str, "<", "{");
        str = findAndReplace(str, ">", "}");
        return(Vector) convertString(str);
    }

    /**
     * Same in-place filter, reset-to-"unknown" rule and encoding as setInitCommandV.
     */
    public void setInfoCommandV(Vector vec) {
        if(vec == null) {
            return;
        }
        for(int i=0; i<vec.size(); i++) {
            if(!(vec.elementAt(i) instanceof Hashtable)) {
                vec.removeElementAt(i);
                i--;
            }
            else {
                if( ((Hashtable)vec.elementAt(i)).get("command") == null) {
                    vec.removeElementAt(i);
                    i--;
                }
            }
        }
        if(vec.size() == 0) {
            infoCommand = "unknown";
            return;
        }
        vec = (Vector)enableReconvertion(vec.clone());
        String str = vec.toString();
        str = findAndReplace(str, "{", "<");
        str = findAndReplace(str, "}", ">");
        infoCommand = str;
    }

    /**
     * The status-poll list is held as the user property "statpollCommand" of the base Node rather
     * than in a field, so it is read back through getProperties.
     */
    public String getStatpollCommand() {
        Properties props = getProperties();
        return (String)props.get("statpollCommand");
    }
    
    public void setStatpollCommand(String statpollCommand) {
        if(statpollCommand != null) {
            setUserProperty("statpollCommand", statpollCommand);
        }
    }
    
    /**
     * Returns null when the property is absent or "unknown", which checkObjStatus treats as having
     * no commands to poll.
     */
    public Vector getStatpollCommandV() {
        Properties props = getProperties();
        String str = (String)props.get("statpollCommand");
        if(str != null && !str.equals("unknown")) {
            str = new String(str);
            str = findAndReplace(str, "<", "{");
            str = findAndReplace(str, ">", "}");
            return(Vector) convertString(str);
        }
        return null;
    }

    /**
     * Same filtering and encoding as setInitCommandV. An empty result is written as "unknown"
     * rather than removing the user property.
     */
    public void setStatpollCommandV(Vector vec) {
        if(vec == null) {
            return;
        }
        for(int i=0; i<vec.size(); i++) {
            if(!(vec.elementAt(i) instanceof Hashtable)) {
                vec.removeElementAt(i);
                i--;
            }
            else {
                if( ((Hashtable)vec.elementAt(i)).get("command") == null) {
                    vec.removeElementAt(i);
                    i--;
                }
            }
        }
        if(vec.size() == 0) {
            setUserProperty("statpollCommand", "unknown");
        }
        else {
            vec = (Vector)enableReconvertion(vec.clone());
            String str = vec.toString();
            str = findAndReplace(str, "{", "<");
            str = findAndReplace(str, "}", ">");
            setUserProperty("statpollCommand", str);
        }
    }

    /**
     * Adds the TL1 fields to the base properties under their own names; tl1port is always written,
     * as its decimal string, e.g. "-1" when unset.
     */
    public Properties getProperties(){
        Properties props = super.getProperties();
        props.put("tl1port", String.valueOf(tl1port));
        if(portList != null) {
            props.put("portList", portList);
        }
        if(sessionId != null) {
            props.put("sessionId", sessionId);
        }
        if(notifyId != null) {
            props.put("notifyId", notifyId);
        }
        if(dictionary != null) {
            props.put("dictionary", dictionary);
        }
        if(connectionHandler != null) {
            props.put("connectionHandler", connectionHandler);
        }
        if(loginCommand != null) {
            props.put("loginCommand", loginCommand);
        }
        if(initCommand != null) {
            props.put("initCommand", initCommand);
        }
        if(infoCommand != null) {
            props.put("infoCommand", infoCommand);
        }
        return props;
    }

    /**
     * Reads each TL1 key from the given Properties and removes tl1port, sessionId, notifyId,
     * dictionary, connectionHandler, loginCommand, initCommand and infoCommand before passing the
     * rest to Node.setProperties, so the caller's Properties object is modified.
     */
    public void setProperties(Properties properties){
        if(properties == null) {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: TL1Node : Error - Attemting to set NULL Properties"), 2);
            return;
        }
        // A value that is non-numeric or not positive sets the port to -1; either way the key is
        // removed.
        if(properties.getProperty("tl1port") != null){
            try {
                if(Integer.parseInt(properties.getProperty("tl1port")) > 0) {
                    tl1port = Integer.parseInt(properties.getProperty("tl1port"));
                }
                else {
                    tl1port = -1;
                }
                properties.remove("tl1port");
            }
            catch ( NumberFormatException  nfme) {
                tl1port = -1;
                properties.remove("tl1port");
            }
        }
        // Applies the same positive-only filter as setPortList; for example "0,161" sets the list
        // to "161".
        if(properties.getProperty("portList") != null){
            String str = null;
            String elements = properties.getProperty("portList");
            StringTokenizer st = new StringTokenizer(elements, ",");
            int element = -1;
            while(st.hasMoreTokens()) {
                String number = st.nextToken();
                try {
                    element = Integer.parseInt(number);
                    if(element > 0) {
                        if(str == null) {
                            str = number;
                        }
                        else {
                            str = str + "," + number;
                        }
                    }
                }
                catch(NumberFormatException nfme) {
                }
            }
            if(str != null) {
                portList = str;
            }
        }
        if(properties.getProperty("sessionId") != null){
            sessionId = properties.getProperty("sessionId") ;
            properties.remove("sessionId");
        }
        if(properties.getProperty("notifyId") != null){
            notifyId = properties.getProperty("notifyId") ;
            properties.remove("notifyId");
        }
        if(properties.getProperty("dictionary") != null){
            dictionary = properties.getProperty("dictionary") ;
            properties.remove("dictionary");
        }
        if(properties.getProperty("connectionHandler") != null){
            connectionHandler = properties.getProperty("connectionHandler") ;
            properties.remove("connectionHandler");
        }
        if(properties.getProperty("loginCommand") != null){
            loginCommand = properties.getProperty("loginCommand") ;
            properties.remove("loginCommand");
        }
        if(properties.getProperty("initCommand") != null){
            initCommand = properties.getProperty("initCommand") ;
            properties.remove("initCommand");
        }
        if(properties.getProperty("infoCommand") != null){
            infoCommand = properties.getProperty("infoCommand") ;
            properties.remove("infoCommand");
        }
        super.setProperties(properties);
    }

    /**
     * Status polling is delegated to checkObjStatus.
     */
    protected int checkStatus() throws RemoteException {
        return checkObjStatus();
    }

    /**
     * Testers other than "tl1ping" use the base Node check. For tl1ping, a missing configuration
     * or a failed ping yields the highest severity. A missing session yields
     * getPreviousCriticality(1) from the highest position. An empty poll list yields clear.
     */
    private int checkObjStatus() throws RemoteException {
        if( !(getTester().equals("tl1ping")) ) {
            return super.checkStatus();
        }

        // This means we seemingly have a tl1ping Tester
        String ip = getIpAddress();
        // The || chain short-circuits, so Ping.ping runs only when the port, handler and IP are
        // all usable; an unconfigured node is never pinged.
        if ((tl1port <= 0) || (connectionHandler.equals("unknown")) || ((ip == null) || (ip.equals("0.0.0.0"))) || (!Ping.ping(ip))) {
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getCurrent();
        }

        if( (sessionId == null) || (sessionId.equals("unknown")) ) {
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getPreviousCriticality(1);
        }

        Vector commands = getStatpollCommandV();
        if( (commands == null) || (commands.size() == 0) ) {
            return SeverityInfo.getInstance().getClear();
        }

        // Submit the commands synchronously
        TL1Property prop = new TL1Property();
        prop.setTargetHost(ip);
        prop.setTargetPort(String.valueOf(tl1port));
        prop.setConnectionHandler(connectionHandler);
        prop.setResultType(Property.RESULT_STRING);
        prop.setSessionId(sessionId);
        // The APPEND_FRONT and APPEND_END user properties are copied to the request only when they
        // are set on this node.
        String appendFront = getUserProperty("APPEND_FRONT");
        String appendEnd = getUserProperty("APPEND_END");
        if(appendFront != null) {
            prop.setUserProperty("APPEND_FRONT", appendFront);
        }
        if(appendEnd != null) {
            prop.setUserProperty("APPEND_END", appendEnd);
        }
        for(int i=0; i<commands.size(); i++) {
            /*
             * Now the command is internally converted to TL1 Message
             */
            prop.setCommandCode("");
            // These per-command fields are cleared before each send because syncSendCommand only
            // sets the parts that the parsed command has; without this, a target or payload from
            // the previous command would leak into the next one.
            prop.setTargetId("");
            prop.setAccessId("");
            prop.setGeneralBlock("");
            prop.setMessagePayloadBlock("");
            int severity = syncSendCommand(prop, (Hashtable)commands.elementAt(i));
            // Polling stops at the first command whose severity is not clear, and the remaining
            // commands are not sent.
            if(severity != SeverityInfo.getInstance().getClear()) {
                return severity;
            }
        }
        return SeverityInfo.getInstance().getClear();
    }

    /**
     * Parses the command text into its TL1 parts and copies them into prop, sends it
     * synchronously, parses the reply and requires a COMPLD completion code, then checks the
     * expected "response" values. Each failure along the way returns the same degraded severity,
     * getPreviousCriticality(1) from the highest position.
     */
    private int syncSendCommand(TL1Property prop, Hashtable statusPollHt) {
        String command = statusPollHt.get("command").toString();
        if(command == null) {
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getPreviousCriticality(1);
        }
        // Parsing the command
        try {
            TL1InputMessageParser parser = new TL1InputMessageParser();
            TL1InputMessage input = parser.createTL1Message(command);
            if(input.getCommandCode() != null) {
                prop.setCommandCode(input.getCommandCode().toString());
            }
            if(input.getTargetId() != null) {
                prop.setTargetId(input.getTargetId());
            }
            if(input.getAccessId() != null) {
                prop.setAccessId(input.getAccessId().toString());
            }
            if(input.getGeneralBlock() != null) {
                prop.setGeneralBlock(input.getGeneralBlock().toString());
            }
            if(input.getMessagePayloadBlock() != null) {
                prop.setMessagePayloadBlock(input.getMessagePayloadBlock().toString());
            }
        }
        catch (Exception e) {
            // A command the TL1 input parser rejects is logged with its text and counted as a
            // failed poll, so nothing is sent.
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: Error parsing Status Poll Command : ") + command, e);
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getPreviousCriticality(1);
        }
        ManagementServer msi = ManagementServer.getInstance();
        if(msi == null) {
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getPreviousCriticality(1);
        }
        ManagementServerResultEvent result = msi.syncSend(prop);
        if(result == null) {
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getPreviousCriticality(1);
        }
        TL1ResponseMessage response = convertResponse(result);
        if(response == null) {
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getPreviousCriticality(1);
        }
        // Asynchronous message block are not considered here
        String completionCode = response.getResponseId().getCompletionCode();
        if(completionCode == null || !(completionCode.trim().equalsIgnoreCase("compld"))) {
            SeverityIterator si = SeverityInfo.getInstance().getIterator();
            si.moveToHighest(1);
            return si.getPreviousCriticality(1);
        }

        // Extract the Response Values
        String response_values = (String)statusPollHt.get("response");
        if(response_values == null) {
            return SeverityInfo.getInstance().getClear();
        }
        else {
            // Check whether the response values exist in the response message or not
            if(checkValues(response, response_values) == true) {
                return SeverityInfo.getInstance().getClear();
            }
            else {
                SeverityIterator si = SeverityInfo.getInstance().getIterator();
                si.moveToHighest(1);
                return si.getPreviousCriticality(1);
            }
        }
    }

    /**
     * Each key=value token must be matched in the text block rows. Tokens without '=' are skipped,
     * and the token is split at its first '=', so the value may contain '='. For each key, the
     * rows are scanned in order and the first row holding that key decides: an equal value
     * matches, and any other value returns false at once. A key found in no row also returns
     * false. With "PST=IS,SST=ACT", a row holding PST=OOS fails immediately.
     */
    public boolean checkValues(TL1ResponseMessage response, String response_values) {
        // Check the TextBlock for response values
        Vector rows = response.getTextBlock().getTL1LineList();
        // An empty or missing text block fails the check even when response_values holds no
        // key=value token.
        if( rows == null || rows.size() == 0) {
            return false;
        }
        StringTokenizer st = new StringTokenizer(response_values, ",");
        // The existence of key=value pair implies it directly comparable
        // Text without '=' sign is skipped
        while(st.hasMoreTokens()) {
            String str = st.nextToken();
            int index = str.indexOf("=");
            if(index == -1) {
                continue;
            }
            String key = str.substring(0, index);
            String value = str.substring(index+1, str.length());
            // Search for key=value pair
            boolean containsIt = false;
            for(int j=0; j<rows.size(); j++) {
                // Any key matching strikes the target and value is checked
                Object hashtable = null;
                if(rows.elementAt(j) instanceof TL1Line) {
                    hashtable = convertTL1Line((TL1Line)rows.elementAt(j), false);
                    if(hashtable != null) {
                        if(((Hashtable)hashtable).size() != 0 && ((Hashtable)hashtable).get(key) != null) {
                            // This means we have found a matching
                            containsIt = true;
                            // The comparison is exact and case-sensitive on the parameter's string
                            // value.
                            if(((Hashtable)hashtable).get(key).toString().equals(value)) {
                                break;
                            }
                            else {
                                // Fail because in the response we have
                                // something else & not what we have given in for.
                                return false;
                            }
                        }
                    }
                }
                else {
                    NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Response Message block is not proper"), 2);
                }
            }
            // The key was not found anywhere in the response message
            if(containsIt == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a syncSend result into a parsed response. A TL1ResponseMessage is returned as it is,
     * and a String is parsed. Integer, Long, null and any other result type give null, which
     * syncSendCommand counts as a failed poll.
     */
    private TL1ResponseMessage convertResponse(ManagementServerResultEvent event) {
        if(event == null) {
            return null;
        }
        String response = null;
        Object resp = event.getResult();
        if(resp == null) {
            return null;
        }
        if(resp instanceof Integer) {
            return null;
        }
        else if(resp instanceof Long) {
            return null;
        }
        else if(resp instanceof TL1ResponseMessage) {
            return (TL1ResponseMessage)resp;
        }
        else if(resp instanceof String) {
            response = resp.toString();
        }
        if(response == null) {
            return null;
        }
        // Restores the line terminators the parser needs from their textual markers, e.g.
        // "ABC<CR>\nDEF<LF>" becomes "ABC\rDEF\n".
        response = findAndReplace(response,"<CR>\n","\r");
        response = findAndReplace(response,"<LF>","\n");
        TL1ResponseMessageParser parser = new TL1ResponseMessageParser();
        try {
            return parser.createTL1Message(response);
        }
        catch(Exception e) {
            // Parse errors are logged with the full response text, and the method falls through to
            // return null.
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TL1: Error parsing Response Message : ") + response, e);
        }
        return null;
    }

    /**
     * Flattens all parameter blocks of one response line into a single table. Named parameters are
     * keyed by name, and a later duplicate name overwrites an earlier one. Parameters whose value
     * is null or the text "null" are skipped and do not advance the position index.
     */
    private Hashtable convertTL1Line(TL1Line line, boolean keyByPosition) {
        Hashtable ht = new Hashtable();
        if(line == null) {
            return ht;
        }
        Vector blocks = line.getBlock();
        if(blocks == null || blocks.size() == 0) {
            return ht;
        }
        int index = 0;
        for(int j=0; j<blocks.size(); j++) {
            Vector params = (Vector)blocks.elementAt(j);
            if(params == null || params.size() == 0) {
                continue;
            }
            for(int k=0; k<params.size(); k++) {
                TL1Param tl1Param = (TL1Param)params.elementAt(k);
                if(tl1Param == null) {
                    continue;
                }
                String key = tl1Param.getParamName();
                String value = tl1Param.getParamValue();
                if(value == null || value.trim().equalsIgnoreCase("null")) {
                    continue;
                }
                if(key == null || key.trim().equalsIgnoreCase("null")) {
                    // Positional value without a name
                    if(keyByPosition) {
                        ht.put((String.valueOf(index)), value);
                    }
                    else {
                        // Without keyByPosition, unnamed values are joined into
                        // "position_defined", each prefixed by '#', so values A then B give
                        // "#A#B".
                        if(ht.get("position_defined") == null) {
                            ht.put("position_defined", new String());
                        }
                        String currentValues = (String)ht.get("position_defined");
                        ht.put("position_defined", currentValues + "#" + value);
                    }
                }
                else {
                    ht.put(key, value);
                }
                index++;
            }
        }
        return ht;
    }

    /**
     * Rebuilds what the set*V and setLoginCommandHt methods stored: a "{...}" string becomes one
     * Hashtable, and a "[...]" string becomes a Vector of Hashtables. Any other shape, or a Vector
     * with no parsable entry, gives null.
     */
    private Object convertString(String oldStr) {
        if(oldStr == null) {
            return null;
        }
        String str = oldStr.trim();
        if(str.startsWith("{") && str.endsWith("}")){
            return(convertToHash(str));
        }
        else if(str.startsWith("[") && str.endsWith("]")) {
            // JUST HANDLE VECTOR OF HASHTABLES
            Vector vec = new Vector();
            // Splitting on '}' and re-appending it isolates each table, e.g. "[{command=A#},
            // {command=B#}]" yields "[{command=A#}" and ", {command=B#}", which are trimmed to
            // their first '{'; the trailing "]}" has no '{' and is skipped. A '}' inside a value
            // would split that entry.
            StringTokenizer st = new StringTokenizer(str, "}", false);
            while(st.hasMoreTokens()) {
                String val = st.nextToken() + "}";
                if(val.indexOf("{") == -1) {
                    continue;
                }
                val = val.substring(val.indexOf("{"));
                Hashtable hash = convertToHash(val);
                if(hash != null) {
                    vec.addElement(hash);
                }
            }
            if(vec.size() > 0) {
                return vec;
            }
            return null;
        }
        return null;
    }

    /**
     * Only the keys "command" and "response" are extracted. Each value runs from just after "key="
     * up to the next '#', so a value must not contain '#'. For example, "{response=PST=IS#,
     * command=RTRV-EQPT;#}" gives command "RTRV-EQPT;" and response "PST=IS". An empty value is
     * dropped, and null is returned when neither key is found.
     */
    private Hashtable convertToHash(String oldStr) {
        if(oldStr == null) {
            return null;
        }
        String str = oldStr.trim();
        String keys[] = { "command" , "response"};
        Hashtable hash = new Hashtable();
        if(str.startsWith("{") && str.endsWith("}")){
            for(int i=0; i<keys.length; i++) {
                String key = keys[i];
                if(str.indexOf(key+"=") != -1) {
                    int start = str.indexOf(key)+key.length()+1;
                    int end = str.indexOf("#", start);
                    if(start != end && end != -1) {
                        hash.put(key, str.substring(start, end));
                    }
                }
            }
        }
        if(hash.size() > 0) {
            return hash;
        }
        return null;
    }

    /**
     * Builds new tables whose values are the old values' text plus the '#' end marker that
     * convertToHash looks for. Vector elements are cast to Hashtable, which the set*V filters
     * guarantee, and any other object is returned unchanged.
     */
    private Object enableReconvertion(Object argObj) {
        if(argObj == null) {
            return null;
        }
        Vector vec = null;
        Hashtable hash = null;
        if(argObj instanceof Hashtable) {
            Hashtable newH = new Hashtable();
            hash = (Hashtable)argObj;
            for(Enumeration e=hash.keys(); e.hasMoreElements(); ){
                String key = (String)e.nextElement();
                newH.put(key, hash.get(key).toString()+"#");
            }
            return newH;
        }
        else if (argObj instanceof Vector) {
            Vector newV = new Vector();
            vec = (Vector)argObj;
            for(int i=0; i<vec.size(); i++){
                Hashtable newH = new Hashtable();
                hash = (Hashtable)vec.elementAt(i);
                for(Enumeration e=hash.keys(); e.hasMoreElements(); ){
                    String key = (String)e.nextElement();
                    newH.put(key, hash.get(key).toString()+"#");
                }
                newV.addElement(newH);
            }
            return newV;
        }
        else {
            return argObj;
        }
    }

    /**
     * Replaces every non-overlapping occurrence from left to right, continuing after each
     * replacement, e.g. findAndReplace("<a><b>", "<", "{") gives "{a>{b>".
     */
    private String findAndReplace(String argStr, String stringToFind, String stringToReplace) {
        String str = new String();
        while(argStr.indexOf(stringToFind) != -1) {
            str += argStr.substring(0, argStr.indexOf(stringToFind));
            str += stringToReplace;
            argStr = argStr.substring(argStr.indexOf(stringToFind)+stringToFind.length());
        }
        str = str + argStr;
        return str;
    }
}
