/*
 * Represents a TL1-managed network element as an IpAddress subclass: it holds a TL1 port, session
 * id, dictionary, connection handler and a text-encoded list of status poll commands, and carries
 * all of them through getProperties and setProperties. For the "tl1ping" tester, checkStatus
 * checks the connection settings, pings the host and then sends each stored command synchronously
 * through ManagementServer. Each reply is parsed into a TL1ResponseMessage, and its completion
 * code and expected parameter values decide the severity. Command storage goes through
 * getStatpollCommandV and setStatpollCommandV, which turn the list into text and back using
 * convertString, convertToHash, enableReconvertion and findAndReplace.
 */
package com.adventnet.nms.topodb.tl1;

import com.adventnet.management.ManagementServer;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1ResponseMessageParser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class TL1Interface extends IpAddress {

    /**
     * The tester "tl1ping" set here is what makes checkObjStatus run the TL1 poll; any other
     * tester falls back to the parent's status check.
     */
    public TL1Interface() {
        super();
        setType("TL1Interface");
        setClassname("TL1Interface");
        setTester("tl1ping");
    }

    /**
     * -1 means no port is set; the setter ignores zero and negatives, and checkObjStatus treats
     * any value of 0 or below as unconfigured.
     */
    private int tl1port = -1;

    public int getTl1port() {
        return tl1port;
    }

    public void setTl1port(int value) {
        if (value > 0) {
            this.tl1port = value;
        }
    }

    /**
     * "unknown" is the marker for an unset value; neither this setter nor setProperties stores
     * null, so the later equals calls on these fields have a non-null receiver.
     */
    private String sessionId = "unknown";

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String value) {
        if (value != null) {
            this.sessionId = value;
        }
    }

    private String dictionary = "unknown";

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String value) {
        if (value != null) {
            this.dictionary = value;
        }
    }

    private String connectionHandler = "unknown";

    public String getConnectionHandler() {
        return connectionHandler;
    }

    public void setConnectionHandler(String value) {
        if (value != null) {
            this.connectionHandler = value;
        }
    }
    
    /**
     * Holds the encoded command list described below; "unknown" means no commands, and
     * checkObjStatus then reports clear without sending anything.
     */
    private String statpollCommand = "unknown";
    

    public String getStatpollCommand() {
        return statpollCommand;
    }

    public void setStatpollCommand(String value) {
        if (value != null) {
            this.statpollCommand = value;
        }
    }
  
  /******************************************************************
   *	The status poll commands are stored as a list of entries, where
   *	each value is terminated by '#' and the entry braces are
   *	written as '<' and '>', e.g.
   * [<command=rtrv-pm-osnt:::1:::::#, response=respr=complt#>]
   *******************************************************************/

        public Vector getStatpollCommandV() {
                // Angle brackets are turned back into braces so convertString sees list and entry
                // syntax; e.g. "[<command=rtrv-pm-osnt:::1:::::#, response=respr=complt#>]"
                // decodes to one Hashtable with command "rtrv-pm-osnt:::1:::::" and response
                // "respr=complt".
                if( statpollCommand.equals("unknown") ) return null;

                return (Vector) convertString(findAndReplace(findAndReplace(new String(statpollCommand), "<", "{"), ">", "}"));
        }

        /**
         * Entries that are not Hashtables or lack "command" are removed from the caller's own
         * Vector; the i-- keeps the loop on the element that moved into the freed slot.
         */
        public void setStatpollCommandV( Vector cmd ) {
                if( cmd == null ) return;

                for (int i = 0; i < cmd.size (); i++) {
                        if ((!(cmd.elementAt (i) instanceof Hashtable)) ||
                                (((Hashtable)cmd.elementAt (i)).get ("command") == null)) {
                                cmd.removeElementAt (i);
                                i--;
                        }
                }

                // An empty list after filtering clears the stored commands back to the "unknown"
                // marker rather than storing "[]".
                if (cmd.size () == 0) {
                        this.statpollCommand = "unknown";
                        return;
                }

                // Terminate every value with '#' so that convertToHash can read the stored string back.
                cmd = (Vector) enableReconvertion(cmd.clone());
                // Vector.toString gives "[{k=v#, k=v#}]", which is then stored with angle
                // brackets; a value containing '#', '}', '<' or '>' will not read back unchanged,
                // because decoding cuts at '#' and rewrites those brackets.
                statpollCommand = findAndReplace(findAndReplace(cmd.toString(), "{", "<"), "}", ">");
        }

    /**
     * tl1port is always written, even as "-1" when unset; the null checks on the string fields
     * never fail through the shown setters.
     */
    public Properties getProperties() {
      	Properties properties = super.getProperties();
        properties.put( "tl1port", String.valueOf( this.tl1port ));
		
        if ( this.sessionId != null )
            properties.put( "sessionId", this.sessionId );
				
        if ( this.dictionary != null )
            properties.put( "dictionary", this.dictionary );
				
        if ( this.connectionHandler != null )
            properties.put( "connectionHandler", this.connectionHandler );
				
        if ( this.statpollCommand != null )
            properties.put( "statpollCommand", this.statpollCommand );
		
        return properties;
    }

    /**
     * Each TL1 key is read and then removed, so the remaining properties passed to
     * super.setProperties no longer contain them.
     */
    public void setProperties( Properties properties ) {
        if ( properties == null ) {
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: TL1Interface : Error - Attempting to set NULL properties"), 2);
            return;
        }
        if( properties.getProperty( "tl1port" ) != null ) {
            try {
                // A numeric port of 0 or below is dropped and leaves the current port as it was,
                // while non-numeric text resets the port to -1.
                if( Integer.parseInt( properties.getProperty( "tl1port" )) > 0 )
                    this.tl1port = Integer.parseInt( properties.getProperty( "tl1port" )) ;
                properties.remove( "tl1port" ) ;
            }
            catch( NumberFormatException e ) {
                this.tl1port = -1;
                properties.remove( "tl1port" );
            }
        }
        if( properties.getProperty( "sessionId" ) != null ) {
            this.sessionId = properties.getProperty( "sessionId" );
            properties.remove( "sessionId" );
        }
        if( properties.getProperty( "dictionary" ) != null ) {
            this.dictionary = properties.getProperty( "dictionary" );
            properties.remove( "dictionary" );
        }
        if( properties.getProperty( "connectionHandler" ) != null ) {
            this.connectionHandler = properties.getProperty( "connectionHandler" );
            properties.remove( "connectionHandler" );
        }		
        if( properties.getProperty( "statpollCommand" ) != null ) {
            this.statpollCommand = properties.getProperty( "statpollCommand" );
            properties.remove( "statpollCommand" );
        }
        super.setProperties( properties );
    }

    /**
     * Accepts either one "{...}" entry, giving a Hashtable, or a "[...]" list, giving a Vector of
     * them; any other text gives null.
     */
    private Object convertString (String value) {
                if (value == null) return null;
                value = value.trim ();

                /* Maps value to Hashtable if found of format "{key=value#,...}" */
                if (value.startsWith ("{") && value.endsWith ("}")) {
                        return convertToHash (value);
                }

                /* Maps list of Hashtables if found of format "[{key=value#,...}{key=value#,...}..]" */
                else if (value.startsWith ("[") && value.endsWith ("]")) {
                        Vector ret = new Vector ();

                        // Splitting on "}" drops each closing brace, so it is added back; text
                        // before the "{" (such as "[" or ", ") is cut off, and the final "]" token
                        // has no "{" and is skipped.
                        StringTokenizer tokenizer = new StringTokenizer (value, "}",false);
                        while (tokenizer.hasMoreTokens( )) {
                                String token = tokenizer.nextToken( ) + "}";
                                if (token.indexOf ("{") == -1) continue;

                                Hashtable hashtable = convertToHash (token.substring (token.indexOf ("{")));
                                // Entries in which neither key can be read yield null and are left
                                // out of the list, so the list may be shorter than the stored
                                // text.
                                if (hashtable != null) ret.addElement (hashtable);
                        }

                        return ret;
                }
                return null;
        }

        /* Example input ==> "{key1=value#, key2=value#}" */
        private Hashtable convertToHash (String value) {
                if (value == null) return null;
                value = value.trim ();

                /* Define valid key values once */
                String[] validKeysAvailable = new String[]{"command", "response"};

                Hashtable hashtable = new Hashtable ();
                if (value.startsWith ("{") && value.endsWith ("}")) {
                        /* Check if all possible valid keys are available for Hashtable Formation */
                        for (int i=0; i<validKeysAvailable.length; i++) {
                                String key = validKeysAvailable[i];
                                // The value starts just after "key=" and runs to the next '#'; a
                                // key with an empty value or no closing '#' is skipped, and if
                                // neither key is found the result is null.
                                if (value.indexOf (key + "=") != -1) {
                                        int startIndex = value.indexOf (key) + key.length () +1;
                                        int endIndex = value.indexOf ("#", startIndex);
                                        if (startIndex == endIndex || endIndex == -1) continue;
                                        Object actualValue = value.substring (startIndex, endIndex);
                                        hashtable.put (key, actualValue);
                                }
                        }
                }
                if (hashtable.size () > 0) return hashtable;
                return null;
        }

        /**
         * Appends '#' to every value's text so convertToHash can find where each value ends; the
         * Vector branch casts every element to Hashtable, which setStatpollCommandV has already
         * ensured.
         */
        private Object enableReconvertion (Object value) {
                if (value == null) return null;

                if (value instanceof Hashtable) {
                        Hashtable hashtable = new Hashtable ();
                        Hashtable ot = (Hashtable) value;
                        Enumeration enumeration = ot.keys ();
                        while (enumeration.hasMoreElements ()) {
                                String key = (String) enumeration.nextElement ();
                                hashtable.put (key, ot.get (key).toString ()+"#");
                        }
                        return hashtable;
                }

                else if (value instanceof Vector) {
                        Vector vector = new Vector ();
                        Vector ov = (Vector) value;
                        for (int i=0; i<ov.size (); i++) {
                                Hashtable hashtable = new Hashtable ();
                                Hashtable oh = (Hashtable) ov.elementAt (i);
                                Enumeration enumeration = oh.keys ();
                                while (enumeration.hasMoreElements ()) {
                                        String key = (String) enumeration.nextElement ();
                                        hashtable.put (key, oh.get (key).toString ()+"#");
                                }
                                vector.addElement (hashtable);
                        }
                        return vector;
                }
                // Values that are neither Hashtable nor Vector are returned unchanged.
                return value;
        }

        /**
         * Replaces every occurrence from left to right; since ip is cut past each match, inserted
         * text is never scanned again. toFind must be non-empty, otherwise indexOf keeps returning
         * 0 and the loop never ends. Example: ("[<a=b#>]", "<", "{") gives "[{a=b#>]".
         */
        private String findAndReplace (String ip, String toFind, String toReplace) {
                String op = new String ();

                while (ip.indexOf (toFind) != -1) {
                        int startIndex = ip.indexOf (toFind);
                        String temp = op + ip.substring (0, ip.indexOf (toFind));
                        op = temp + toReplace;
                        ip = ip.substring (startIndex+toFind.length ());
                }
                op = op + ip;

                return op;
        }

    protected int checkStatus() throws java.rmi.RemoteException {
        return checkObjStatus();
    }

    /**
     * Checks run in a fixed order, and the first failing check decides the result: incomplete
     * settings, then an unreachable host, then a missing session, then an empty command list, then
     * the commands themselves.
     */
    private int checkObjStatus() throws java.rmi.RemoteException{
        int nodeStatus=SeverityInfo.getInstance().getClear ();

                //------------------------------------------------------
                // Other testers use the parent's status check
                //------------------------------------------------------
                if (!getTester().equals("tl1ping")) {
                        return super.checkStatus();
                }

        String ipAddress = getIpAddress ();
        if (this.tl1port <= 0 || connectionHandler.equals("unknown") || ipAddress == null ||	ipAddress.equals ("0.0.0.0")) {
                SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                severityIterator.moveToHighest(1);
                return severityIterator.getCurrent();
        }

                boolean isPingable = Ping.ping (ipAddress);
                if( !isPingable ) {
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getCurrent();
                }

                // Without a session the host is reachable but cannot be polled, so the result is
                // getPreviousCriticality(1) from the highest rather than the highest itself.
                if (sessionId == null || sessionId.equals ("unknown")) {
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getPreviousCriticality(1);
                }

        Vector statpollCommandV = getStatpollCommandV ();
        if (statpollCommandV == null || statpollCommandV.size () == 0) {
            return nodeStatus;
        }

        // One TL1Property is shared by all commands; the connection fields set here stay the same
        // for every send.
        TL1Property prop = new TL1Property ();
        prop.setTargetHost (ipAddress);
        prop.setTargetPort (String.valueOf (tl1port));
        prop.setConnectionHandler (connectionHandler);
        prop.setResultType (Property.RESULT_STRING);
        prop.setSessionId (sessionId);
                // APPEND_FRONT and APPEND_END are copied to the request only when set on this
                // object.
                String userAppendString = getUserProperty ("APPEND_FRONT");
                String userAppendEnd = getUserProperty ("APPEND_END");
                if (userAppendString != null) prop.setUserProperty ("APPEND_FRONT", userAppendString);
                if (userAppendEnd != null) prop.setUserProperty ("APPEND_END", userAppendEnd);

        for (int j = 0; j < statpollCommandV.size (); j++) {
                        // The per-command fields are cleared before each send so that a command
                        // without, say, a target id does not reuse the previous command's value.
                        prop.setCommandCode ("");
                        prop.setTargetId ("");
                        prop.setAccessId ("");
                        prop.setGeneralBlock ("");
                        prop.setMessagePayloadBlock ("");
            nodeStatus = syncSendCommand (prop, (Hashtable)statpollCommandV.elementAt (j));
            // Commands run in stored order, and the first non-clear result is returned without
            // sending the rest.
            if (nodeStatus != SeverityInfo.getInstance().getClear () ) return nodeStatus;
        }
        return nodeStatus;
    }
  /******************************************************************
        *      ==> Synchronous request
       *       DESC : Returns the criticality of the host computed
        *              from the response to the given command.
        *
        *       Returns : Criticality
        *******************************************************************/

        private int syncSendCommand (TL1Property prop, Hashtable fragment) {
                int nodeStatus = SeverityInfo.getInstance().getClear ();
                String syncCom = (String) fragment.get ("command");
                if (syncCom == null) {
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getPreviousCriticality(1);
                }
                TL1InputMessage inputMessage;
            try {
                TL1InputMessageParser inputMessageParser = new TL1InputMessageParser ();
                inputMessage = inputMessageParser.createTL1Message (syncCom);
                if (inputMessage.getCommandCode() != null)
                        prop.setCommandCode( inputMessage.getCommandCode().toString () );
                if (inputMessage.getTargetId () != null)
                        prop.setTargetId (inputMessage.getTargetId ());
                if (inputMessage.getAccessId () != null)
                        prop.setAccessId (inputMessage.getAccessId ().toString () );
                if (inputMessage.getGeneralBlock () != null)
                        prop.setGeneralBlock (inputMessage.getGeneralBlock ().toString () );
                if (inputMessage.getMessagePayloadBlock () != null)
                        prop.setMessagePayloadBlock (inputMessage.getMessagePayloadBlock ().toString () );
            }
            catch (Exception e) {
                // A command that does not parse is logged together with its text, and nothing is
                // sent.
                NmsLogMgr.TOPOERR.fail (NmsUtil.GetString("TL1: Error parsing Status Poll Command : ") + syncCom, e);
                SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                severityIterator.moveToHighest(1);
                return severityIterator.getPreviousCriticality(1);
            }


                ManagementServer ms = ManagementServer.getInstance ();
                if (ms == null) {
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getPreviousCriticality(1);
                }
                ManagementServerResultEvent syncRes = ms.syncSend (prop);
                if (syncRes == null) {
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getPreviousCriticality(1);
                }

                // convertResponse returns null for numeric results, unparsable text or result
                // types it does not handle.
                TL1ResponseMessage resMessage = convertResponse (syncRes);
                if (resMessage == null) {
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getPreviousCriticality(1);
                }

                /* Compare the expected response values with the ResponseMessage */
                String compCode = resMessage.getResponseId ().getCompletionCode ();
        // Only a completion code of "compld", trimmed and in any case, can give clear; any other
        // code is a failure.
        if (compCode != null && compCode.trim ().equalsIgnoreCase ("compld")) {
            String correlateResponse = (String) fragment.get ("response");
            // With no "response" expectation, a successful completion code alone is enough for
            // clear.
            if (correlateResponse == null) {
                                /* Complete Response validated with command        */
                                nodeStatus = SeverityInfo.getInstance().getClear ();
                                return nodeStatus;
                        }
                        boolean isValueSame = checkValues (resMessage, correlateResponse);
                        if (isValueSame) {
                                nodeStatus = SeverityInfo.getInstance().getClear ();
                                return nodeStatus;
                        }

                        /* Mismatched Response values */
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getPreviousCriticality(1);
                }

                else {
                        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
                        severityIterator.moveToHighest(1);
                        return severityIterator.getPreviousCriticality(1);
                }
        }

        /*******************************************************************
        *       DESC : Validates the compulsory parameters specified
        *               by the user.
        *******************************************************************/
  public boolean checkValues (TL1ResponseMessage resMessage, String correlateValue) {
    Vector tl1LineList = resMessage.getTextBlock().getTL1LineList();
    if((tl1LineList != null) && (tl1LineList.size() != 0)){
      StringTokenizer tokenizer = new StringTokenizer(correlateValue, ",");
      while( tokenizer.hasMoreTokens( )) {
        String valueEntry = tokenizer.nextToken( );
        int seperaterIndex = valueEntry.indexOf("=");
        if (seperaterIndex == -1) continue;
        String parameter = valueEntry.substring(0, seperaterIndex);
        String value = valueEntry.substring(seperaterIndex+1, valueEntry.length());
        boolean isParamThere = false;
        for(int i = 0 ; i < tl1LineList.size();i++){
          Object paramValue = null;
          if(tl1LineList.elementAt(i) instanceof TL1Line) {
            Hashtable ht = convertTL1Line((TL1Line)tl1LineList.elementAt(i), false);
            if((ht != null) && (ht.size() != 0)) {
              if(ht.get(parameter) != null) {
                paramValue = ht.get(parameter);
                isParamThere = true;
                if(!paramValue.toString().equals(value))
                  return false;
                break;
              }
            }
          }
          else {
            // Elements that are not TL1Line are logged and skipped, so they can never supply a
            // parameter.
            NmsLogMgr.TOPOERR.log(NmsUtil.GetString("TL1: Response Message block is not proper"), 2);
          }
        }
        if(!isParamThere) 
          return false;
      } // while loop ends
    }
    else{
      return false;
    }
    return true;
  }
        /*******************************************************************
        *       DESC : Converts the result of a synchronous request
        *               to a TL1ResponseMessage.
        *******************************************************************/

        private TL1ResponseMessage convertResponse (ManagementServerResultEvent msr) {
                if (msr == null) return null;
                String responseHandle = null;
                Object result = msr.getResult ();
                if (result == null) return null;
                if (result instanceof Integer) return null;
                else if (result instanceof Long) return null;
                else if (result instanceof TL1ResponseMessage) return (TL1ResponseMessage)result;
                else if (result instanceof String) responseHandle = result.toString ();
                if (responseHandle == null) return null;

                // The order matters: "<CR>\n" is replaced first, so only a "<CR>" followed by a
                // real newline becomes '\r'. In "<CR><LF>", the "<CR>" stays literal because the
                // newline only appears in the second pass.
                responseHandle = findAndReplace (responseHandle, "<CR>\n", "\r");
                responseHandle = findAndReplace (responseHandle, "<LF>", "\n");

        try {
            TL1ResponseMessageParser tl1Parser = new TL1ResponseMessageParser ();
            return tl1Parser.createTL1Message (responseHandle);
        }
        catch (Exception e) {
            // A parse failure is logged with the text that was given to the parser, and null is
            // returned.
            NmsLogMgr.TOPOERR.fail (NmsUtil.GetString("TL1: Error parsing Response Message : ") + responseHandle, e);
        }
        return null;
        }

        /**
         * Flattens all blocks of a response line into one map, with later duplicates of a name
         * overwriting earlier ones. Parameters with a null or "null" value are skipped and not
         * counted. Named parameters are keyed by name. Unnamed ones are keyed by their running
         * position across blocks when supportRedundentParams is true; otherwise they are joined
         * under "position_defined" with '#' before each, so the values A then B give "#A#B". A
         * null line or a line with no blocks gives an empty map.
         */
        private Hashtable convertTL1Line (TL1Line line, boolean supportRedundentParams) {
                Hashtable ht = new Hashtable ();
                if (line == null) return ht;
        Vector blocks = line.getBlock();
        if(blocks == null || (blocks.size() == 0))
            return ht;
        int index = 0 ;
        for (int i = 0; i < blocks.size(); i++) {
                        Vector tl1ParamList = (Vector)blocks.elementAt(i);
                        if(tl1ParamList == null || tl1ParamList.size() == 0) continue;
                        for(int j = 0 ; j < tl1ParamList.size();j++){
                        TL1Param tl1Param = (TL1Param) tl1ParamList.elementAt(j);
                        if(tl1Param  == null ) continue;
                                String paramName = tl1Param.getParamName();
                        String paramValue = tl1Param.getParamValue();
                        if((paramValue == null) || paramValue.trim().equalsIgnoreCase("null")) continue;
                        if((paramName == null) || paramName.trim().equalsIgnoreCase("null")) {
                                if (supportRedundentParams) ht.put ((new Integer (index)).toString (), paramValue);
                                else {
                                        if (ht.get ("position_defined") == null) ht.put ("position_defined", new String ());
                                        String oldParams = (String) ht.get ("position_defined");
                                        ht.put ("position_defined", oldParams + "#" + paramValue);
                                }
                        }
                        else ht.put (paramName, (Object) paramValue);
                        index++;
                    }
        }
        return ht;
        }
}
