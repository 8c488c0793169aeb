/*
 * Expands template strings for traps, events and alerts into text by substituting keyed values.
 * Trap templates are resolved either from a pre-parsed token vector (applyTrapDefn) or straight
 * from a definition string scanned by a StringTokenizer that keeps its delimiters (the two
 * parseTrapDefn overloads). Both trap paths read the PDU, and for managed-object and interface
 * keys they call the shared eventToTopoImpl with the same numeric key codes. Event and alert
 * templates go through parseEventDefn and parseAlertDefn, which take a whole value or one numbered
 * word of it via getTokenVal, getAlertTokenVal and tokenize. The address and name helpers take the
 * source from the datagram's remote host and the agent from the PDU, replacing loopback with the
 * local host, while matchField and clearWhiteSpace support simple wildcard matching of fields.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class contains common functions for parsing trap, event and alert
* definitions.
*/

class Parsers
{
    
    static String source;
    /**
     * Topology lookup shared by every MO and IF key in applyTrapDefn and in both parseTrapDefn
     * overloads. Each call passes an address, the key's numeric code and an optional column name,
     * and a null reply adds nothing to the output.
     */
    static EventToTopoIfc eventToTopoImpl=null;
    static{
        try
        {
            // Fetched once, when the class loads. If the lookup throws, the field keeps its null
            // initial value and the failure is only logged, so every MO and IF key depends on this
            // call having succeeded.
            eventToTopoImpl=EventMgr.getEventToTopoImpl();
        }
        catch(Exception ee)
        {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Parsers static block .. Failed to get EventToTopoIfc interface  implementation : ")+ee.getMessage(),ee);
        }
    }
    /**
    * parse 'parsed' structure and apply val from trap
    * and generate a resolved string
    * @param parsed is the vector of trap definition tokens
    * @param pdu is the SnmpPDU
    * @return a string with appropriate values from trap pdu
    */
    
    public static String applyTrapDefn(Vector parsed, SnmpPDU pdu)
    {
        
        // While true, each pass fetches a fresh element. When false, the element already held in
        // nxt is processed again instead. The MO cases set it to false after reading ahead and
        // finding something other than a MinString, so that element is not lost.
        boolean first=true;
        Object nxt=null;
        StringBuffer resolved=new StringBuffer();
        String oid=null;
        SnmpVarBind vb=null;
        
        if (parsed == null)
        {
            //Vector is null, then return an empty string
            return resolved.toString();
        }
        // The vector mixes MinString literals, which are copied through as they are, with
        // MinInteger key codes. Codes 5, 8, 13 and 15 consume a following MinString column name,
        // and codes 17 and 18 consume a following Integer varbind index.
        Enumeration e=parsed.elements();
        
        while (e.hasMoreElements())
        {
            if (first==true)
            {
                nxt=e.nextElement();
            }
            else
            {
                first=true;
            }
            // Reset for each element, so anything that is neither a MinString nor a MinInteger
            // falls to the default case and adds nothing.
            int type=0;
            
            if (nxt instanceof MinString)
            {
                resolved.append(((MinString)nxt).getStringValue());
                continue;
            }
            else if(nxt instanceof MinInteger)
            {
                type=((MinInteger)nxt).getIntValue();
            }
            
            switch (type)
            {
                case 1: // all varbinds, oids and values
                {
                    // The PDU's varbinds are written in order into the same buffer; see
                    // allVarBinds for the separators and the cleanup of the trailing one.
                    allVarBinds(pdu.getVariableBindings(), resolved, true, true);
                    break;
                }
                case 2: // all varbind values
                {
                    allVarBinds(pdu.getVariableBindings(), resolved, false, true);
                    break;
                }
                case 3: // all varbind oids
                {
                    allVarBinds(pdu.getVariableBindings(),
                    resolved, true, false);
                    
                    break;
                }
                case 4: // community
                {
                    resolved.append(pdu.getCommunity());
                    break;
                }
                
                case 5: // SourceMO(column)
                {
                    // A code 5 at the very end of the vector has no column name after it, so
                    // nothing is appended.
                    if (!e.hasMoreElements())
                    {
                        break;
                    }
                    nxt=e.nextElement();
                    
                    // The source is the sender of the received datagram, not a varbind. Code 5
                    // asks eventToTopoImpl for the column named by mo for that address.
                    String source = getSourceAddress(pdu,"SourceMO");
                    
                    String mo=null;
                    
                    if (nxt instanceof MinString)
                    {
                        mo=((MinString)nxt).getStringValue();
                        
                        String moVal = eventToTopoImpl.applyTrapDefn(source,5,mo);
                        
                        if (moVal != null)
                        {
                            resolved.append(moVal);
                        }
                    }
                    else
                    {
                        // The element read ahead is not a column name, so it is kept for the next
                        // pass instead of being skipped.
                        first=false;
                    }
                    break;
                }
                
                case 6: // source name
                {
                    // Appends a name resolved by getNameForSource rather than a raw address; code
                    // 20 gives the address instead.
                    String source = getNameForSource(pdu,"Source");
                    
                    resolved.append(source);
                    break;
                }
                
                case 7: // enterprise
                {
                    String tOid = "";
                    
                    // Enterprise, specific type and generic type are read only for version 0 PDUs,
                    // the SNMPv1 value in this class. For any other version an empty string is
                    // appended, so the key simply disappears from the text.
                    if (pdu.getVersion() == 0)
                    {
                        tOid = TrapParser.getOIDString(pdu.getEnterprise());
                    }
                    resolved.append(tOid);
                    break;
                }
                
                case 8: // AgentMO(column)
                {
                    if (!e.hasMoreElements())
                    {
                        break;
                    }
                    nxt=e.nextElement();
                    if (nxt instanceof MinString)
                    {
                        // The agent address is looked up only once a column name is confirmed;
                        // getAgentAddress falls back to the source address for SNMPv2/v3 PDUs.
                        String agaddr=getAgentAddress(pdu,"AgentMO");
                        String mo=((MinString)nxt).getStringValue();
                        String moVal = eventToTopoImpl.applyTrapDefn(agaddr,8,mo);
                        if (moVal != null)
                        {
                            resolved.append(moVal);
                        }
                    }
                    else
                    {
                        first=false;
                    }
                    break;
                }
                
                case 9: // agent name
                {
                    String agent = getNameForAgent(pdu,"Agent");
                    
                    if (agent != null)
                    {
                        resolved.append(agent);
                    }
                    break;
                }
                case 10: // specific type
                {
                    String eprise = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        eprise = String.valueOf(pdu.getSpecificType());
                    }
                    resolved.append(eprise);
                    break;
                }
                
                case 11: // generic type
                {
                    String generic = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        generic = String.valueOf(pdu.getTrapType());
                    }
                    resolved.append(generic);
                    break;
                }
                
                case 12: // uptime
                {
                    resolved.append(pdu.getUpTime());
                    break;
                }
                
                case 13: // IF-SourceMO(column)
                {
                    // Unlike code 5, the address is resolved before checking for a column name, so
                    // a trailing code 13 still performs the address lookup but appends nothing.
                    String source = getSourceAddress(pdu,"IF-SourceMO");
                    
                    String mo=null;
                    
                    if (!e.hasMoreElements())
                    {
                        break;
                    }
                    nxt=e.nextElement();
                    
                    if (nxt instanceof MinString)
                    {
                        mo=((MinString)nxt).getStringValue();
                        
                        String moVal = eventToTopoImpl.applyTrapDefn(source,13,mo);
                        if (moVal != null)
                        {
                            resolved.append(moVal);
                        }
                    }
                    else
                    {
                        first=false;
                    }
                    break;
                }
                case 14: // IF-Source
                {
                    
                    String source = getSourceAddress(pdu,"IF-Source");
                    
                    // IF-Source passes no column name, so eventToTopoImpl receives only the source
                    // address and code 14.
                    String moVal = eventToTopoImpl.applyTrapDefn(source,14,null);
                    
                    if (moVal != null)
                    {
                        resolved.append(moVal);
                    }
                    break;
                }
                case 15: // IF-AgentMO(column)
                {
                    String agaddr=getAgentAddress(pdu,"IF-AgentMO");
                    
                    if (!e.hasMoreElements())
                    {
                        break;
                    }
                    
                    nxt=e.nextElement();
                    
                    if (nxt instanceof MinString)
                    {
                        String mo=((MinString)nxt).getStringValue();
                        String moVal = eventToTopoImpl.applyTrapDefn(agaddr,15,mo);
                        
                        if (moVal != null)
                        {
                            resolved.append(moVal);
                        }
                    }
                    else
                    {
                        first=false;
                    }
                    break;
                }
                case 16: // IF-Agent
                {
                    // IF-Agent likewise passes no column name, only the agent address and code 16.
                    String agaddr=getAgentAddress(pdu,"IF-Agent");
                    String moVal = eventToTopoImpl.applyTrapDefn(agaddr,16,null);
                    
                    if (moVal != null)
                    {
                        resolved.append(moVal);
                    }
                    break;
                }
                
                case 17: // value of the n-th varbind
                {
                    // The next element must be an Integer index. Any other type fails the cast,
                    // and a failed lookup also throws. Either way the exception is logged and
                    // nothing is appended for this key.
                    if (!e.hasMoreElements())
                    {
                        break;
                    }
                    try {
                        Integer vid=(Integer)e.nextElement();
                        vb=pdu.getVariableBinding(vid);
                        if (vb!=null) {
                            resolved.append(vb.getVariable().toString());
                        }
                    }
                    catch (Exception ex) {
                        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in Trap Parsing processing VARIABLE_REQ:" )+ ex.getMessage(),null);
                    }
                    break;
                }
                
                case 18: // oid of the n-th varbind
                {
                    if (!e.hasMoreElements())
                    {
                        break;
                    }
                    try {
                        Integer vid=(Integer)e.nextElement();
                        vb=pdu.getVariableBinding(vid);
                        if (vb!=null) {
                            oid=TrapParser.getOIDString(vb.getObjectID());
                            resolved.append(oid);
                        }
                    }
                    catch (Exception ex) {
                        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in Trap Parsing in processing OID_REQ:") + ex.getMessage(),null);
                    }
                    
                    break;
                }
                case 19: // trap OID of SNMPv2/v3 traps
                {
                    String tOid = "";
                    
                    // Versions 1, 2 and 3 count as SNMPv2/v3 here. A version 0 PDU appends an
                    // empty string.
                    if (isSnmpV2_V3(pdu))
                    {
                        // Index 1 is read because an SNMPv2 trap's varbind list carries
                        // sysUpTime.0 ahead of snmpTrapOID.0.
                        tOid = TrapParser.getOIDString(pdu.getVariable(1));
                    }
                    
                    resolved.append(tOid);
                    
                    break;
                }
                case 20: // IP-Source
                {
                    // The raw sender address is appended without any name lookup, in contrast to
                    // code 6.
                    String source = getSourceAddress(pdu,"IP-Source");
                    
                    if (source != null)
                    {
                        resolved.append(source);
                    }
                    break;
                }
                case 21: // IP-Agent
                {
                    String agaddr=getAgentAddress(pdu,"IP-Agent");
                    
                    if (agaddr != null)
                    {
                        resolved.append(agaddr);
                    }
                    break;
                }
                
                default:
                    break;
            }
        }
        return resolved.toString();
    }
    
    /**
    * parse Definition string and resolve it with values from the trap
    * @param defn is a trap Definition string which has to be parsed
    * @param pdu is SnmpPDU object received
    * @see applyTrapDefn
    * @return string with appropriate values
    * the Definitions syntax are :
    * $Community -> Community name specified in trap
    * $SourceMO(Column) -> column value from table for the sourceMO
    * $Source -> Name of Source
    * $TrapOID -> corresponds to the trapOID in SNMPv2 traps(snmpTrapOID.0)
    * $Enterprise -> Enterprise OID (SNMPv1 traps)
    * $AgentMO(Column) -> column value from the table for the agentMO
    * $Agent -> Name of the Agent
    * $SpecificType -> Specific Type of Trap
    * $GenericType -> Generic Type of Trap
    * $Uptime -> Uptime or Timestamp
    * $IF-SourceMO(column) -> column value from the table for the interface Source MO
    * $IF-AgentMO(column) -> column value from the table for the interface Agent MO
    * $IF-Source -> Interface Source
    * $IF-Agent -> Interface Agent
    * $IP-Source -> IP address of the source ( from the datagram not in the trap varbind)
    * $IP-Agent -> IP address of the agent
    * $Integer -> resolves the <number>th varbind value
    * @Integer -> resolves the <number>th varbind's oid
    * $* -> corresponds to all varbinds' oids and values
    * $# -> corresponds to all varbinds' values
    * @* -> corresponds to all varbinds' oids
    * Text outside of these keys is kept as it is.
    */
    
    public static String parseTrapDefn(String defn, SnmpPDU pdu)
    {
        
        StringBuffer result = new StringBuffer();
        // Delimiters come back as tokens of their own, so the loop sees '$', '@' and '\' apart
        // from the text between them. A key and any literal text after it share one token until
        // the next delimiter.
        StringTokenizer st = new StringTokenizer(defn, "$@\\", true);
        
        if (!st.hasMoreTokens())
        {
            return result.toString();
        }
        
        String token = st.nextToken();
        
        // The current token is always held in token. Each branch either continues with a rewritten
        // token or falls to the bottom, which fetches the next token or stops when none remain.
        while (true)
        {
            // A backslash escapes the next token, which is appended literally. For example,
            // '\$Agent' splits into '\', '$' and 'Agent' and yields '$Agent', because the word is
            // then handled as plain text on the next pass.
            if (token.equals("\\"))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                token = st.nextToken();
                result.append(token);
            }
            else if (token.equals("$"))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                token = st.nextToken();
                // Keys are matched with startsWith, so a longer name must be tested before a
                // shorter name it begins with: SourceMO before Source, AgentMO before Agent,
                // IF-AgentMO before IF-Agent and IF-SourceMO before IF-Source. Otherwise the
                // longer key would be read as the shorter one followed by literal text.
                if (token.startsWith("*"))
                {
                    allVarBinds(pdu.getVariableBindings(), result, true, true);
                }
                
                else if (token.startsWith("#"))
                {
                    allVarBinds(pdu.getVariableBindings(), result, false, true);
                }
                
                else if (token.startsWith("Community"))
                {
                    result.append(pdu.getCommunity());
                    // Text after the key in the same token is handed back to the loop with
                    // continue. A token never contains a delimiter, so the remainder falls through
                    // to the plain-text branch; for example, 'Community on port' appends the
                    // community and then ' on port'.
                    if (token.length() > "Community".length())
                    {
                        token = token.substring("Community".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("SourceMO"))
                {
                    String source = getSourceAddress(pdu,"SourceMO");
                    
                    // The column name lies between 'SourceMO(' and the first ')' after it. For
                    // example, 'SourceMO(status) is bad' gives mo 'status' and leaves ' is bad' to
                    // be appended as text.
                    int off = token.indexOf(')', "SourceMO(".length());
                    
                    if (off == -1)
                    {
                        // Without a closing parenthesis the key is dropped and whatever follows
                        // 'SourceMO(' is re-fed as text, so 'SourceMO(status' yields 'status'.
                        // Math.min keeps the substring in range when the token is exactly
                        // 'SourceMO', which then re-feeds an empty string.
                        token = token.substring(Math.min(token.length(), "SourceMO(".length()));
                        continue;
                    }
                    String mo = token.substring("SourceMO(".length(), off);
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(source,5,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    // When ')' ends the token nothing remains, so the loop moves on to the next
                    // token in the normal way.
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("Source"))
                {
                    // Source appends a resolved name from getNameForSource, while IP-Source
                    // appends the raw sender address.
                    String source = getNameForSource(pdu,"Source");
                    
                    if (source != null)
                    {
                        result.append(source);
                    }
                    if (token.length() > "Source".length())
                    {
                        token = token.substring("Source".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("TrapOID"))
                {
                    String tOid = "";
                    
                    // Same version rule as code 19 in applyTrapDefn: only PDUs with versions 1 to
                    // 3 contribute the OID at varbind index 1.
                    if (isSnmpV2_V3(pdu))
                    {
                        tOid = TrapParser.getOIDString(pdu.getVariable(1));
                    }
                    
                    result.append(tOid);
                    if (token.length() > "TrapOID".length())
                    {
                        token = token.substring("TrapOID".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("Enterprise"))
                {
                    String eprise = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        eprise = TrapParser.getOIDString(pdu.getEnterprise());
                    }
                    result.append(eprise);
                    if (token.length() > "Enterprise".length())
                    {
                        token = token.substring("Enterprise".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("AgentMO"))
                {
                    String agaddr=getAgentAddress(pdu,"AgentMO");
                    
                    // Same column extraction as SourceMO, with 'AgentMO(' as the prefix and code 8
                    // passed to eventToTopoImpl.
                    int off = token.indexOf(')', "AgentMO(".length());
                    if (off == -1)
                    {
                        token = token.substring(Math.min(token.length(), "AgentMO(".length()));
                        continue;
                    }
                    String mo = token.substring("AgentMO(".length(), off);
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(agaddr,8,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("Agent"))
                {
                    String agent = getNameForAgent(pdu,"Agent");
                    
                    if (agent != null)
                    {
                        result.append(agent);
                    }
                    
                    if (token.length() > "Agent".length())
                    {
                        token = token.substring("Agent".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("IP-Source"))
                {
                    String source = getSourceAddress(pdu,"IP-Source");
                    
                    if (source != null)
                    {
                        result.append(source);
                    }
                    
                    if (token.length() > "IP-Source".length())
                    {
                        token = token.substring("IP-Source".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("IP-Agent"))
                {
                    String agaddr=getAgentAddress(pdu,"IP-Agent");
                    
                    if (agaddr != null)
                    {
                        result.append(agaddr);
                    }
                    
                    if (token.length() > "IP-Agent".length())
                    {
                        token = token.substring("IP-Agent".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("SpecificType"))
                {
                    String eprise = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        eprise = String.valueOf(pdu.getSpecificType());
                    }
                    
                    result.append(eprise);
                    
                    if (token.length() > "SpecificType".length())
                    {
                        token = token.substring("SpecificType".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("GenericType"))
                {
                    String generic = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        generic = String.valueOf(pdu.getTrapType());
                    }
                    
                    result.append(generic);
                    
                    if (token.length() > "GenericType".length())
                    {
                        token = token.substring("GenericType".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("Uptime"))
                {
                    result.append(pdu.getUpTime());
                    if (token.length() > "Uptime".length())
                    {
                        token = token.substring("Uptime".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("IF-AgentMO"))
                {
                    // The agent address is resolved before the parenthesis check, so a malformed
                    // 'IF-AgentMO(' key still performs the lookup.
                    String agaddr=getAgentAddress(pdu,"IF-AgentMO");
                    
                    int off = token.indexOf(')', "IF-AgentMO(".length());
                    if (off == -1)
                    {
                        token = token.substring(Math.min(token.length(), "IF-AgentMO(".length()));
                        continue;
                    }
                    
                    String mo = token.substring("IF-AgentMO(".length(), off);
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(agaddr,15,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("IF-Agent"))
                {
                    String agaddr=getAgentAddress(pdu,"IF-Agent");
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(agaddr,16,null);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    {
                        if (token.length() > "IF-Agent".length())
                        {
                            token = token.substring("IF-Agent".length());
                            continue;
                        }
                    }
                    
                    
                }
                
                else if (token.startsWith("IF-SourceMO"))
                {
                    
                    String source = getSourceAddress(pdu,"IF-SourceMO");
                    
                    int off = token.indexOf(')', "IF-SourceMO(".length());
                    
                    if (off == -1)
                    {
                        token = token.substring(Math.min(token.length(), "IF-SourceMO(".length()));
                        continue;
                    }
                    
                    String mo = token.substring("IF-SourceMO(".length(), off);
                    String moVal = eventToTopoImpl.applyTrapDefn(source,13,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("IF-Source"))
                {
                    String source = getSourceAddress(pdu,"IF-Source");
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(source,14,null);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    
                    if (token.length() > "IF-Source".length())
                    {
                        token = token.substring("IF-Source".length());
                        continue;
                    }
                }
                
                else if (Character.isDigit(token.charAt(0)))
                {
                    int index=0;
                    StringBuffer vidbuff=new StringBuffer();
                    
                    while (index < token.length() &&
                    Character.isDigit(token.charAt(index)))
                    {
                        vidbuff.append(token.charAt(index++));
                    }
                    try
                    {
                        result.append(pdu.getVariableBinding(
                        Integer.parseInt(vidbuff.toString())).
                        getVariable().toString());
                        if (token.length() > index)
                        {
                            token = token.substring(index);
                            continue;
                        }
                    }
                    catch (Exception ee)
                    {
                    }
                }
            }
            else if (token.equals("@"))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                token = st.nextToken();
                // After '@', only '*' for all OIDs and digit-led indexes are recognised; the digit
                // case mirrors '$' but appends the varbind's OID instead of its value.
                if (token.startsWith("*"))
                {
                    allVarBinds(pdu.getVariableBindings(), result, true, false);
                }
                
                else if (Character.isDigit(token.charAt(0)))
                {
                    int index = 0;
                    StringBuffer vidbuff = new StringBuffer();
                    
                    while (index < token.length() &&
                    Character.isDigit(token.charAt(index)))
                    {
                        vidbuff.append(token.charAt(index++));
                    }
                    
                    try
                    {
                        result.append(TrapParser.getOIDString(
                        pdu.getVariableBinding(Integer.parseInt(vidbuff.toString())).getObjectID()));
                        
                        if (token.length() > index)
                        {
                            token = token.substring(index);
                            continue;
                        }
                        
                    }
                    catch (Exception ee)
                    {
                    }
                }
            }
            else
            {
                result.append(token);
            }
            
            // Reaching this point means the current token has been fully consumed.
            if (!st.hasMoreTokens())
            {
                break;
            }
            token = st.nextToken();
        }
        
        return result.toString();
    }
    
    /**
    * parse Definition string and resolve it with values from the trap
    * @param defn is a trap Definition string which has to be parsed
    * @param pdu is SnmpPDU object received
    * @param dlim is the delimiter which marks the keys in the definition
    * @see applyTrapDefn
    * @return string with appropriate values
    * the Definitions syntax are (shown with $ as delimiter):
    * $Community -> Community name specified in trap
    * $SourceMO(Column) -> column value from table for the sourceMO
    * $Source -> Name of Source
    * $TrapOID -> corresponds to the trapOID in SNMPv2 traps(snmpTrapOID.0)
    * $Enterprise -> Enterprise OID (SNMPv1 traps)
    * $AgentMO(Column) -> column value from the table for the agentMO
    * $Agent -> Name of the Agent
    * $SpecificType -> Specific Type of Trap
    * $GenericType -> Generic Type of Trap
    * $Uptime -> Uptime or Timestamp
    * $IF-SourceMO(column) -> column value from the table for the interface Source MO
    * $IF-AgentMO(column) -> column value from the table for the interface Agent MO
    * $IF-Source -> Interface Source
    * $IF-Agent -> Interface Agent
    * $IP-Source -> IP address of the source ( from the datagram not in the trap varbind)
    * $IP-Agent -> IP address of the agent
    * $Integer -> resolves the <number>th varbind value
    * @Integer -> resolves the <number>th varbind's oid
    * $* -> corresponds to all varbinds' oids and values
    * $# -> corresponds to all varbinds' values
    * @* -> corresponds to all varbinds' oids
    * If none match keeps the string as it is.
    */
    
    public static String parseTrapDefn(String defn, SnmpPDU pdu, String dlim)
    {
        // Unlike the two-argument overload, this one guards its inputs. It returns the definition
        // untouched when there is no PDU, when the text is null or blank, or when it contains
        // neither '@' nor the delimiter.
        if (pdu == null)
        {
            //pdu is null, keep message as is return
            return defn;
        }
        if (defn == null || defn.trim().equals(""))
        {
            //defn is null or empty, return it as it is
            return defn;
        }
        if (defn.indexOf('@') == -1 && defn.indexOf(dlim) == -1)
        {
            //Neither @KEY nor dlimKEY is there in the defn string: return the same defn as it is.
            return defn;
        }
        
        StringBuffer result = new StringBuffer();
        // Each character of dlim becomes a delimiter alongside '@'. With '$' this splits the text
        // like the two-argument overload, except that '\' is not a delimiter here.
        String tokens = dlim + "@";
        StringTokenizer st = new StringTokenizer(defn, tokens, true);
        
        if (!st.hasMoreTokens())
        {
            return result.toString();
        }
        
        String token = st.nextToken();
        
        while (true)
        {
            if (token.equals("\\"))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                token = st.nextToken();
                result.append(token);
            }
            else if (token.equals(dlim))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                
                token = st.nextToken();
                
                if (pdu == null)
                {
                    if (!st.hasMoreTokens())
                    {
                        break;
                    }
                    token = st.nextToken();
                    continue;
                }
                if (token.startsWith("*"))
                {
                    allVarBinds(pdu.getVariableBindings(), result, true, true);
                    // For example, '*extra' appends all varbinds with their OIDs and then re-feeds
                    // 'extra' as literal text.
                    if (token.length() > 1)
                    {
                        token = token.substring(1);
                        continue;
                    }
                }
                
                else if (token.startsWith("#"))
                {
                    allVarBinds(pdu.getVariableBindings(), result, false, true);
                    if (token.length() > 1)
                    {
                        token = token.substring(1);
                        continue;
                    }
                }
                
                else if (token.startsWith("Community"))
                {
                    result.append(pdu.getCommunity());
                    if (token.length() > "Community".length())
                    {
                        token = token.substring("Community".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("SourceMO"))
                {
                    String source = getSourceAddress(pdu,"SourceMO");
                    
                    int off = token.indexOf(')', "SourceMO(".length());
                    
                    if (off == -1)
                    {
                        token = token.substring(Math.min(token.length(), "SourceMO(".length()));
                        continue;
                    }
                    String mo = token.substring("SourceMO(".length(), off);
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(source,5,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("Source"))
                {
                    String source = getNameForSource(pdu,"Source");
                    
                    if (source != null)
                    {
                        result.append(source);
                    }
                    if (token.length() > "Source".length())
                    {
                        token = token.substring("Source".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("TrapOID"))
                {
                    String tOid = "";
                    
                    if (isSnmpV2_V3(pdu))
                    {
                        tOid = TrapParser.getOIDString(pdu.getVariable(1));
                    }
                    
                    result.append(tOid);
                    if (token.length() > "TrapOID".length())
                    {
                        token = token.substring("TrapOID".length());
                        continue;
                    }
                }
                else if (token.startsWith("IP-Source"))
                {
                    String source = getSourceAddress(pdu,"IP-Source");
                    
                    if (source != null)
                    {
                        result.append(source);
                    }
                    
                    if (token.length() > "IP-Source".length())
                    {
                        token = token.substring("IP-Source".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("IP-Agent"))
                {
                    String agaddr=getAgentAddress(pdu,"IP-Agent");
                    
                    if (agaddr != null)
                    {
                        result.append(agaddr);
                    }
                    
                    if (token.length() > "IP-Agent".length())
                    {
                        token = token.substring("IP-Agent".length());
                        continue;
                    }
                }
                
                
                else if (token.startsWith("Enterprise"))
                {
                    String eprise = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        eprise = TrapParser.getOIDString(pdu.getEnterprise());
                    }
                    result.append(eprise);
                    if (token.length() > "Enterprise".length())
                    {
                        token = token.substring("Enterprise".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("AgentMO"))
                {
                    String agaddr=getAgentAddress(pdu,"AgentMO");
                    
                    int off = token.indexOf(')', "AgentMO(".length());
                    if (off == -1)
                    {
                        token = token.substring(Math.min(token.length(), "AgentMO(".length()));
                        continue;
                    }
                    
                    String mo = token.substring("AgentMO(".length(), off);
                    String moVal = eventToTopoImpl.applyTrapDefn(agaddr,8,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("Agent"))
                {
                    String agent = null;
                    
                    agent = getNameForAgent(pdu,"Agent");
                    
                    if (agent != null)
                    {
                        result.append(agent);
                    }
                    
                    if (token.length() > "Agent".length())
                    {
                        token = token.substring("Agent".length());
                        continue;
                    }
                }
                else if (token.startsWith("SpecificType"))
                {
                    String eprise = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        eprise = String.valueOf(pdu.getSpecificType());
                    }
                    
                    result.append(eprise);
                    
                    if (token.length() > "SpecificType".length())
                    {
                        token = token.substring("SpecificType".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("GenericType"))
                {
                    String generic = "";
                    
                    if (pdu.getVersion() == 0)
                    {
                        generic = String.valueOf(pdu.getTrapType());
                    }
                    
                    result.append(generic);
                    
                    if (token.length() > "GenericType".length())
                    {
                        token = token.substring("GenericType".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("Uptime"))
                {
                    result.append(pdu.getUpTime());
                    if (token.length() > "Uptime".length())
                    {
                        token = token.substring("Uptime".length());
                        continue;
                    }
                }
                
                else if (token.startsWith("IF-AgentMO"))
                {
                    String agaddr=getAgentAddress(pdu,"IF-AgentMO");
                    
                    int off = token.indexOf(')', "IF-AgentMO(".length());
                    if (off == -1)
                    {
                        token = token.substring(Math.min(token.length(), "IF-AgentMO(".length()));
                        continue;
                    }
                    
                    String mo = token.substring("IF-AgentMO(".length(), off);
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(agaddr,15,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("IF-Agent"))
                {
                    String agaddr=getAgentAddress(pdu,"IF-Agent");
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(agaddr,16,null);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    
                    {
                        if (token.length() > "IF-Agent".length())
                        {
                            token = token.substring("IF-Agent".length());
                            continue;
                        }
                    }
                }
                
                else if (token.startsWith("IF-SourceMO"))
                {
                    
                    String source = getSourceAddress(pdu,"IF-SourceMO");
                    
                    int off = token.indexOf(')', "IF-SourceMO(".length());
                    
                    if (off == -1)
                    {
                        token = token.substring(Math.min(token.length(), "IF-SourceMO(".length()));
                        continue;
                    }
                    
                    String mo = token.substring("IF-SourceMO(".length(), off);
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(source,13,mo);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    if (token.length() > off+1)
                    {
                        token = token.substring(off+1);
                        continue;
                    }
                }
                
                else if (token.startsWith("IF-Source"))
                {
                    String source = getSourceAddress(pdu,"IF-Source");
                    
                    String moVal = eventToTopoImpl.applyTrapDefn(source,14,null);
                    
                    if (moVal != null)
                    {
                        result.append(moVal);
                    }
                    
                    if (token.length() > "IF-Source".length())
                    {
                        token = token.substring("IF-Source".length());
                        continue;
                    }
                }
                
                else if (Character.isDigit(token.charAt(0)))
                {
                    // A digit-led word selects a varbind value. For example, with '$' as the
                    // delimiter, '$3 is up' reads index 3 and then re-feeds ' is up' as text.
                    int index=0;
                    StringBuffer vidbuff=new StringBuffer();
                    
                    while (index < token.length() &&
                    Character.isDigit(token.charAt(index)))
                    {
                        vidbuff.append(token.charAt(index++));
                    }
                    try
                    {
                        result.append(pdu.getVariableBinding(
                        Integer.parseInt(vidbuff.toString())).
                        getVariable().toString());
                        if (token.length() > index)
                        {
                            token = token.substring(index);
                            continue;
                        }
                    }
                    catch (Exception ee)
                    {
                        // The log message includes the delimiter and the offending token for
                        // context; nothing is appended for this key.
                        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in Trap Parsing in resolving:") +dlim+ token + " "+ ee.getMessage(),null);
                    }
                }
                else
                {
                    // A word after the delimiter that matches no key is appended without the
                    // delimiter, so '$foo' becomes 'foo'.
                    result.append(token);
                }
            }
            else if (token.equals("@"))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                token = st.nextToken();
                
                if (pdu == null)
                {
                    if (!st.hasMoreTokens())
                    {
                        break;
                    }
                    
                    token = st.nextToken();
                    continue;
                }
                if (token.startsWith("*"))
                {
                    // Same as '$*' without the values: only the OIDs are listed, then any trailing
                    // text is re-fed.
                    allVarBinds(pdu.getVariableBindings(), result, true, false);
                    if (token.length() > 1)
                    {
                        token = token.substring(1);
                        continue;
                    }
                }
                
                else if (Character.isDigit(token.charAt(0)))
                {
                    int index = 0;
                    StringBuffer vidbuff = new StringBuffer();
                    
                    while (index < token.length() &&
                    Character.isDigit(token.charAt(index)))
                    {
                        vidbuff.append(token.charAt(index++));
                    }
                    
                    try
                    {
                        result.append(TrapParser.getOIDString(
                        pdu.getVariableBinding(Integer.parseInt(vidbuff.toString())).getObjectID()));
                        
                        if (token.length() > index)
                        {
                            token = token.substring(index);
                            continue;
                        }
                        
                    }
                    catch (Exception ee)
                    {
                        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in Trap Parsing in resolving @") + token +" " +ee.getMessage(),null);
                    }
                }
                else
                {
                    // An unrecognised word after '@' is likewise kept without its '@'.
                    result.append(token);
                }
                
            }
            else
            {
                result.append(token);
            }
            
            if (!st.hasMoreTokens())
            {
                break;
            }
            token = st.nextToken();
        }
        
        return result.toString();
    }
    
    
    
    
    /**
     * Writes each varbind into the shared result buffer, as 'oid: ', 'value, ' or both per entry.
     * For two varbinds with both flags, '1.2: a, 1.3: b, ' becomes '1.2: a, 1.3: b  ' once the
     * first character of the final separator is blanked. The vector must hold only SnmpVarBind
     * objects.
     */
    static void allVarBinds(Vector vs, StringBuffer result,
    boolean showOids, boolean showVals)
    {
        
        SnmpVarBind sv;
        String oid;
        String val;
        // Despite its name, this becomes true once at least one varbind has been visited. With at
        // least one flag set, as every caller here does, a two-character separator is then
        // guaranteed to end the buffer.
        boolean first=false;
        
        Enumeration e=vs.elements();
        while (e.hasMoreElements())
        {
            sv=(SnmpVarBind)(e.nextElement());
            if (showOids)
            {
                oid=TrapParser.getOIDString(sv.getObjectID());
                result.append(oid+": ");
            }
            if (showVals)
            {
                val=sv.getVariable().toString();
                result.append(val+", ");
            }
            first=true;
        }
        if (first)
        {
            // blank out the trailing separator
            int len=result.length();
            if (len > 0)
            {
                // Overwrites the ',' or, when only OIDs are shown, the ':' of the final separator.
                // The trailing space stays, so the buffer keeps its length.
                result.setCharAt(len-2, ' ');
            }
        }
    }
    
    /**
    * trim string; returns null for a null or empty string
    */
    
    public static String clearWhiteSpace(String str)
    {
        
        int begin=0;
        int end=0;
        
        if (str == null || str.equals(""))
        {
            return null;
        }
        
        end=str.length();
        
        // Scans inward from both ends with Character.isWhitespace; for '  ab ', begin stops at 2
        // and end at 4, giving 'ab'. An all-whitespace string drives begin to the length and end
        // to 0, so null is returned just as for null or empty input.
        for (begin=0;
        begin < str.length() && Character.isWhitespace(str.charAt(begin));
        begin++)
        {
        }
        for (end=str.length();
        end > 0 && Character.isWhitespace(str.charAt(end-1));
        end--)
        {
        }
        return begin < end ? str.substring(begin, end) : null;
    }
    
    /**
    * reduce the variety of acceptable wildcard specifications by just saying that it matches
    * or not
    */
    
    public static boolean matchField(String pattern, String str)
    {
        
        boolean neg;
        StringTokenizer pt;
        String pat;
        int off;
        
        //Strip off leading and trailing white space
        pattern=clearWhiteSpace(pattern);
        
        // A null, empty or all-whitespace pattern matches everything, and a bare '!' matches
        // nothing.
        if (pattern == null)
        {
            //Return true
            return true;
        }
        if (pattern.equals("!"))
        {
            return false;
        }
        if (pattern.equals("*"))
        {
            return true;
        }
        
        // Pattern syntax: an optional leading '!' inverts the result, '*' skips any text, and
        // other runs must match in order. Matching is anchored at the start but not at the end:
        // 'ab*cd' against 'abxxcd' consumes 'ab', finds 'cd' at offset 2 and returns true, and
        // 'ab' also matches 'abc' because leftover text is never checked.
        pt=new StringTokenizer(pattern, "!*", true);
        if (!pt.hasMoreTokens())
        {
            return false;
        }
        pat=pt.nextToken();
        if (pat.equals("!"))
        {
            // Only a '!' in the first position negates. Later '!' tokens are treated as literal
            // text to match.
            neg=true;
            if (!pt.hasMoreTokens())
            {
                return false;
            }
            else
            {
                pat=pt.nextToken();
            }
        }
        else
        {
            neg=false;
        }
        
        while (true)
        {
            if (pat != null && pat.equals("*"))
            {
                // Consecutive stars collapse into one: tokens are skipped until a literal follows.
                for (;
                pat.equals("*");)
                {
                    if (!pt.hasMoreTokens())
                    {
                        // A trailing star accepts whatever remains. With a leading '!' this yields
                        // false, so '!ab*' rejects 'abc' after 'ab' has matched at the start.
                        return !neg;
                    }
                    else
                    {
                        pat=pt.nextToken();
                    }
                }
                // The earliest occurrence of the literal is taken without backtracking, and
                // matching continues just after it.
                if ((off=str.indexOf(pat)) == -1)
                {
                    return neg;
                }
                else
                {
                    str=str.substring(off+pat.length());
                }
            }
            else
            {
                // Outside a star, the literal must appear exactly at the current position.
                if (str == null || !str.startsWith(pat))
                {
                    return neg;
                }
                else
                {
                    str=str.substring(pat.length());
                }
            }
            if (!pt.hasMoreTokens())
            {
                return !neg;
            }
            pat=pt.nextToken();
        }
    }
    
    /**
    * Tokenize the input string with default values.
    */
    public static String[] tokenize(String s1, String deflt)
    {
        String word,defaultWord;
        String[] retStrArray = null;
        
        // A blank placeholder list returns a one-element array holding deflt unchanged, so only
        // token 1 can be found by the callers.
        if ((s1 == null) || (s1.trim().equals("")))
        {
            retStrArray = new String[1];
            retStrArray[0] = deflt;
            return retStrArray;
        }
        
        s1 = s1.trim();
        
        StringTokenizer st1, st2;
        st1 = new StringTokenizer(s1);
        st2 = new StringTokenizer(deflt.trim());
        
        word = "";
        defaultWord = "";
        
        java.util.Vector tkns1 = new java.util.Vector();
        java.util.Vector tkns2 = new java.util.Vector();
        
        while (st1.hasMoreTokens())
        {
            word = st1.nextToken();
            tkns1.addElement(word);
        }
        
        while (st2.hasMoreTokens())
        {
            defaultWord = st2.nextToken();
            tkns2.addElement(defaultWord);
        }
        
        Hashtable h = new Hashtable();
        
        int vCnt=0;
        int ndx1=0;
        int count=1;
        String digits;
        String key;
        String value;
        
        // s1 is a list of placeholders such as '$1 $2', and deflt is a value split on whitespace.
        // Only positions present in both lists are paired; extra words on either side are ignored.
        if (tkns1.size() < tkns2.size())
        {
            vCnt = tkns1.size();
        }
        else
        {
            vCnt = tkns2.size();
        }
        
        
        // Loop thru the arguments that are specified in the filter.
        // Get index. If index number > 0, the find the appropriate default value.
        
        for (int i=0;i<vCnt;i++)
        {
            word = (String)tkns1.elementAt(i);
            // The first character of each placeholder is dropped and the rest must parse as an
            // integer. Words that don't parse are skipped, and indexes of zero or below are
            // ignored.
            digits = word.substring(1);
            try
            {
                ndx1=Integer.parseInt(digits);
            }
            catch(NumberFormatException nfe)
            {
                continue;
            }
            
            if (ndx1 > 0)
            {
                defaultWord = (String)tkns2.elementAt(i);
                // A value word equal to its placeholder, ignoring case, is not recorded. Otherwise
                // slot n receives the value word at the same position, and count tracks the
                // highest n seen.
                if (!(defaultWord.equalsIgnoreCase(word)))
                {
                    if (ndx1 >= count)
                    {
                        count=ndx1;
                    }
                    h.put(digits,defaultWord);
                }
            }
        }
        
        // The array is sized by the highest index, so gaps stay as empty strings and each filled
        // slot gets a trailing space. For example, s1 '$2 $1' with deflt 'up eth0' gives h {2: up,
        // 1: eth0} and returns ['eth0 ', 'up ']. If nothing is recorded, count stays 1 and a
        // single empty string is returned.
        retStrArray = new String[count];
        
        for (int i = 0; i < retStrArray.length; i++)
        {
            retStrArray[i] = "";
        }
        
        Enumeration enm=h.keys();
        
        while (enm.hasMoreElements())
        {
            key = (String)enm.nextElement();
            value = (String)h.get(key);
            retStrArray[Integer.parseInt(key)-1] = value+" ";
        }
        
        return retStrArray;
        
        
    }
    
    /**
    * Given the event filter definition
    * @param defn Filter definition
    * @param arrDeprecated array of strings which contains the key names looked up in the filter definition
    * @param arrStr array of strings which contains the values for the names
    * @param arrDefault array of strings which contains the argument strings used to split the values into tokens
    * @param pcol properties used for keys that match none of the names
    * @return parse the string and return
    */
    public static String parseEventDefn(String defn, String[] arrDeprecated, String[] arrStr,  String[]  arrDefault, Properties pcol )
    {
        if (defn == null || defn.trim().equals(""))
        {
            //defn is null or empty, return it as it is
            return defn;
        }
        if (defn.indexOf("$") == -1)
        {
            //If $KEY is not there in the defn string: return the same defn as it is.
            return defn;
        }
        
        StringBuffer result = new StringBuffer();
        String token;
        String tk;
        boolean match;
        // Only '$' is a delimiter, so key words, '$' markers and plain text alternate as tokens.
        StringTokenizer st = new StringTokenizer(defn,"$",true);
        
        if (!st.hasMoreTokens())
        {
            return result.toString();
        }
        
        token = st.nextToken();
        
        // fDouble marks that token already holds a key that followed a digitless '$name$'. The
        // next pass then treats that token as a key without reading a fresh one.
        boolean fDouble = false;
        while (true)
        {
            if (token.equals("\\"))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                token = st.nextToken();
                result.append(token);
            }
            else if (fDouble || token.equals("$"))
            {
                if (!fDouble && !st.hasMoreTokens())
                {
                    break;
                }
                if (!fDouble)
                {
                    token=st.nextToken();
                }
                else
                {
                    fDouble = false;
                }
                
                match=false;
                boolean fRecheckForIP = true;
                // Names are tried in array order against the word after '$', first as given and
                // then in the capitalised form from convertIntoDeprecatedName. The first name that
                // prefixes the word wins, so a name that begins another name must come after it.
                // arrStr and arrDefault are indexed in step with arrDeprecated.
                for (int i = 0; i < arrDeprecated.length; i++)
                {
                    if (token.startsWith(arrDeprecated[i]))
                    {
                        fRecheckForIP = false;
                        // A key with trailing text in the same token, such as '$text is down',
                        // appends the full value and re-feeds ' is down' as plain text.
                        if (token.length() > arrDeprecated[i].length())
                        {
                            result.append(getTokenVal("$"+arrDeprecated[i], arrDeprecated[i], arrStr[i], arrDefault[i]));
                            token = token.substring(arrDeprecated[i].length());
                            match = true;
                            break;//for loop
                        }
                        else
                        {
                            // The key ends the definition, so the full value is appended and the
                            // for loop exits. With match still false, the outer loop then finds no
                            // tokens and stops.
                            if (!st.hasMoreTokens())
                            {
                                result.append(getTokenVal("$"+arrDeprecated[i], arrDeprecated[i], arrStr[i], arrDefault[i]));
                                break;
                            }
                            else
                            {
                                token=st.nextToken();
                                // '$text$2 more' arrives as 'text', '$', '2 more'. The digits
                                // select the second word of the value through getTokenVal, and '
                                // more' is re-fed as text.
                                if (token.equals("$"))
                                {
                                    if (!st.hasMoreTokens())
                                    {
                                        result.append(getTokenVal("$"+arrDeprecated[i], arrDeprecated[i], arrStr[i], arrDefault[i]));
                                        break;
                                    }
                                    tk = st.nextToken();
                                    result.append(getTokenVal("$"+arrDeprecated[i]+"$"+tk, arrDeprecated[i], arrStr[i], arrDefault[i]));
                                    int index=0;
                                    while (index < tk.length()  && Character.isDigit(tk.charAt(index)))
                                    {
                                        index++;
                                    }
                                    
                                    // With no digits, as in '$text$node', getTokenVal returns the
                                    // whole value of text and 'node' is re-fed as a key through
                                    // fDouble, so both keys resolve.
                                    if (index == 0)
                                    {
                                        fDouble = true;
                                    }
                                    token = tk.substring(index);
                                    match = true;
                                    break;//for loop
                                }
                            }
                        }
                    }
                    else
                    {
                        String depre = convertIntoDeprecatedName(arrDeprecated[i]);
                        if (depre != null && token.startsWith(depre))
                        {
                            fRecheckForIP = false;
                            if (token.length() > depre.length())
                            {
                                // Same three cases as above, but using the capitalised name both
                                // for the lookup expression and for the length of text to strip.
                                result.append(getTokenVal("$"+depre, depre, arrStr[i], arrDefault[i]));
                                token = token.substring(depre.length());
                                match = true;
                                break;//for loop
                            }
                            else
                            {
                                if (!st.hasMoreTokens())
                                {
                                    result.append(getTokenVal("$"+depre, depre, arrStr[i], arrDefault[i]));
                                    break;//for loop
                                }
                                else
                                {
                                    token=st.nextToken();
                                    if (token.equals("$"))
                                    {
                                        if (!st.hasMoreTokens())
                                        {
                                            result.append(getTokenVal("$"+depre,depre, arrStr[i], arrDefault[i]));
                                            break;//for loop;
                                        }
                                        tk = st.nextToken();
                                        result.append(getTokenVal("$"+depre+"$"+tk,depre, arrStr[i], arrDefault[i]));
                                        int index=0;
                                        while (index < tk.length()  && Character.isDigit(tk.charAt(index)))
                                        {
                                            index++;
                                        }
                                        
                                        if (index == 0)
                                        {
                                            fDouble = true;
                                        }
                                        token = tk.substring(index);
                                        match = true;
                                        break;//for loop
                                    }
                                }
                            }
                        }
                    }
                }
                if (match)
                {
                    continue;
                }
                // Nothing matched, so the whole word is looked up in pcol, and a non-empty value
                // replaces it.
                if (fRecheckForIP)
                {
                    if (pcol != null)
                    {
                        String ip = pcol.getProperty(token);
                        if (ip != null && !ip.equals(""))
                        {
                            result.append(ip);
                            fRecheckForIP = false;
                        }
                    }
                }
                // Still unmatched: the leading word is dropped and everything from its first space
                // on is kept, so '$foo bar' yields ' bar'. A word with no space disappears
                // entirely.
                if (fRecheckForIP)
                {
                    int index = -1;
                    if ((index =token.indexOf(" "))!= -1)
                    {
                        result.append(token.substring(index));
                    }
                }
            }
            else
            {
                result.append(token);
            }
            if (!st.hasMoreTokens())
            {
                break;
            }
            token = st.nextToken();
        }
        
        return result.toString();
    }
    
    /**Return the values as specified in the expression
    * @param expr expression which contains the key values for the string and it values
    * @param str name of the key
    * @param arrStr value of the key
    * @param arrDefault argument string used to split the value into tokens
    * @return Style specified value of the key would be returned
    */
    public static String getTokenVal(String expr, String str, String arrStr, String arrDefault)
    {
        String[] strArray;
        String retStr=null;
        expr = expr.trim();
        String tk = "$"+str;
        
        // There are three forms: '$name' gives the whole value, '$name$' gives null, and '$name$n'
        // gives word n. An expression that begins with neither returns null.
        if (expr.equals(tk))
        {
            //if no token value is specified then the entire string is returned back
            retStr = arrStr;
        }
        else if ( expr.equals(tk+"$") )
        {
            //no token number is specified
            return null;
        }
        else if ( expr.startsWith(tk+"$") )
        {
            // For example, expr '$text$2' with arrStr 'link down eth0' and arrDefault '$1 $2 $3'
            // makes tokenize return ['link ', 'down ', 'eth0 '], so 'down ' is returned with its
            // trailing space. A blank arrDefault makes tokenize return only arrStr, so only n = 1
            // finds a value.
            strArray = tokenize(arrDefault,arrStr);
            int index = tk.length()+1;
            int cur = index;
            //cur stops at the first non-digit char after the $$
            while (cur<expr.length() && Character.isDigit(expr.charAt(cur)))
            {
                cur++;
            }
            int actual = cur;
            
            //check to see if there is a number after the $$
            if (index ==actual)
            {
                //non-numeric, return back the string
                return arrStr;
            }
            
            String tmp = expr.substring(index,actual);
            
            int token_no=-1;
            
            // A digit run too long for an int fails to parse; the failure is logged and null is
            // returned.
            try
            {
                token_no =Integer.parseInt(tmp);
            }
            catch (Exception e)
            {
                NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Getting token values:")+expr +" : "+e,2);
                return null;
            }
            if ( strArray == null )
            {
                return null;
            }
            else if (strArray.length < token_no || token_no <= 0)
            {
                return null;
            }
            retStr = strArray[token_no-1];
        }
        return retStr;
    }
    
    /**parse an alert definition and resolve it with values from the alert
    * @param defn is the alert definition string
    * @param c is an Alert object from which the values are read
    * @param arrStr is the string array that contains the default values for the arguments
    * @return the resolved string
    */
    public static String parseAlertDefn(String defn, Alert c, String[] arrStr)
    {
        StringBuffer result = new StringBuffer();
        
        String token;
        // '\' is also a delimiter here, so a backslash escapes the next token: 'cost \$5' yields
        // 'cost $5'.
        StringTokenizer st = new StringTokenizer(defn,"$\\",true);
        
        if (!st.hasMoreTokens())
        {
            return result.toString();
        }
        
        token = st.nextToken();
        
        while (true)
        {
            if (token.equals("\\"))
            {
                if (!st.hasMoreTokens())
                {
                    break;
                }
                token = st.nextToken();
                result.append(token);
            }
            else
            {
                if (token.equals("$"))
                {
                    boolean tokenMatched = false;
                    if (!st.hasMoreTokens())
                    {
                        break;
                    }
                    token=st.nextToken();
                    String tk;
                    // The keys are fixed as Message, Category, Group, Entity and Owner, tested in
                    // that order with startsWith. Entries of arrStr are paired with them by the
                    // same positions.
                    String[] arrStr1 = new String[5];
                    arrStr1[0] = "Message";
                    arrStr1[1] = "Category";
                    arrStr1[2] = "Group";
                    arrStr1[3] = "Entity";
                    arrStr1[4] = "Owner";
                    
                    String[] arrStr2 = new String[5];
                    arrStr2[0] = c.getMessage();
                    arrStr2[1] = c.getCategory();
                    arrStr2[2] = c.getGroupName();
                    arrStr2[3] = c.getEntity();
                    arrStr2[4] = c.getWho();
                    for (int i = 0; i < arrStr1.length; i++)
                    {
                        if (token.startsWith(arrStr1[i]))
                        {
                            // The trailing-text, end-of-definition and '$name$n' cases follow
                            // parseEventDefn but without the fDouble re-feed. Text after the
                            // digits, or a word with no digits, is re-fed as plain text rather
                            // than as a key.
                            if (token.length() > arrStr1[i].length())
                            {
                                result.append(getAlertTokenVal("$"+arrStr1[i], c, arrStr));
                                token = token.substring(arrStr1[i].length());
                                tokenMatched = true;
                                break;
                            }
                            else
                            {
                                if (!st.hasMoreTokens())
                                {
                                    result.append(getAlertTokenVal("$"+arrStr1[i], c, arrStr));
                                    break;
                                }
                                else
                                {
                                    token=st.nextToken();
                                    if (token.equals("$"))
                                    {
                                        if (!st.hasMoreTokens())
                                        {
                                            result.append(getAlertTokenVal("$"+arrStr1[i], c, arrStr));
                                            break;
                                        }
                                        tk = st.nextToken();
                                        result.append(getAlertTokenVal("$"+arrStr1[i]+"$"+tk, c, arrStr));
                                        int index=0;
                                        while (index < tk.length() && Character.isDigit(tk.charAt(index)))
                                        {
                                            index++;
                                        }
                                        token = tk.substring(index);
                                        tokenMatched = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (tokenMatched)
                    {
                        continue;
                    }
                }
                else
                {
                    result.append(token);
                }
            }
            if (!st.hasMoreTokens())
            {
                break;
            }
            token = st.nextToken();
        }
        
        return result.toString();
    }
    
    /**Gets the token value
    * @param expr string for which the token value is to be returned
    * @param c is an Alert, from it value would be taken for the token
    * @param arrStr is a string array which contains the default values
    * @return value corresponding to the string
    */
    static String getAlertTokenVal(String expr, Alert c, String[] arrStr)
    {
        // Resolves '$Name' to the alert's own field, '$Name$' to null, and '$Name$n' to word n of
        // that field as split by tokenize, with arrStr[i] as the placeholder list. Owner reads
        // getWho and Group reads getGroupName.
        String retStr = null;
        String[] arrStr1 = new String[5];
        arrStr1[0] = "$Message";
        arrStr1[1] = "$Category";
        arrStr1[2] = "$Group";
        arrStr1[3] = "$Entity";
        arrStr1[4] = "$Owner";
        
        String[] arrStr2 = new String[5];
        arrStr2[0] = c.getMessage();
        arrStr2[1] = c.getCategory();
        arrStr2[2] = c.getGroupName();
        arrStr2[3] = c.getEntity();
        arrStr2[4] = c.getWho();
        
        for( int i = 0; i < arrStr1.length; i++)
        {
            String tk = arrStr1[i];
            if ( expr.startsWith(tk) )
            {
                if (expr.equals(tk))
                {
                    retStr = arrStr2[i];
                }
                else if ( expr.equals(tk+"$") )
                {
                    return null;
                }
                else if ( expr.startsWith(tk+"$") )
                {
                    String arrStrTokens[] = null;
                    // When arrStr has no entry for this key, a blank placeholder list is used, so
                    // tokenize returns the whole field and only n = 1 succeeds. For example,
                    // arrStr[3] '$1 $2' with entity 'if eth0' makes '$Entity$2' return 'eth0 '.
                    if (arrStr.length > i)
                    {
                        arrStrTokens = tokenize(arrStr[i],arrStr2[i]);
                    }
                    else
                    {
                        arrStrTokens = tokenize("",arrStr2[i]);
                    }
                    int index = tk.length()+1;
                    int cur = index;
                    while ( cur<expr.length() && Character.isDigit(expr.charAt(cur)))
                    {
                        cur++;
                    }
                    int actual = cur;
                    
                    // Unlike getTokenVal, a non-digit after '$Name$' gives null instead of the
                    // whole field.
                    if ( index ==actual)
                    {
                        return null;
                    }
                    String tmp = expr.substring(index,actual);
                    int token_no=-1;
                    try
                    {
                        token_no = Integer.parseInt(tmp);
                    }
                    catch (Exception e)
                    {
                        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Getting token values:")+expr +" : "+e,2);
                        return null;
                    }
                    if ( arrStrTokens == null )
                    {
                        return null;
                    }
                    else if ( arrStrTokens.length < token_no || token_no <= 0 )
                    {
                        return null;
                    }
                    retStr = arrStrTokens[token_no-1];
                }
                // Only the first name that prefixes expr is considered. An expression matching
                // none of them returns null.
                break;
            }
        }
        return retStr;
    }
    
    
    private static String convertIntoDeprecatedName(String str)
    {
        // Maps the lowercase names text, network, domain, node, category, entity and source to
        // their capitalised alternatives, with text becoming Message. Any other name has no
        // alternative, and null is returned.
        if ( str.equals("text") )
        {
            return "Message";
        }
        else if ( str.equals("network") )
        {
            return "Network";
        }
        else if ( str.equals("domain") )
        {
            return "Domain";
        }
        else if ( str.equals("node") )
        {
            return "Node";
        }
        else if ( str.equals("category") )
        {
            return "Category";
        }
        else if ( str.equals("entity") )
        {
            return "Entity";
        }
        else if ( str.equals("source") )
        {
            return "Source";
        }
        return null;
    }
    
    
    
    
    /**
    * Get Agent Address
    * @param pdu is SnmpPDU object
    * @param uid is the Context String receiving this request
    * @return String containing AgentAddress
    */
    public static String getAgentAddress(SnmpPDU pdu, String uid)
    {
        String agentAddress=null;
        try
        {
            // Version 0 PDUs carry the agent address in the PDU itself. For versions 1 to 3 the
            // datagram sender stands in as the agent, and any other version yields null.
            if (pdu.getVersion()==0)
            {
                agentAddress = pdu.getAgentAddr();
                // A loopback agent address is replaced by the local host's address so the result
                // names this machine. If that lookup fails, the loopback string is kept and the
                // failure is logged.
                if ( agentAddress.trim().equals("127.0.0.1") )
                {
                    try
                    {
                        InetAddress ia = InetAddress.getLocalHost();
                        agentAddress = ia.getHostAddress();
                    }
                    catch(UnknownHostException uhe)
                    {
                        agentAddress = "127.0.0.1";
                        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while resolving ")+uid+NmsUtil.GetString(" : Trap from unknown host : ")+uhe,null);
                    }
                }
            }
            else if (isSnmpV2_V3(pdu))
            {
                return getSourceAddress(pdu, uid);
                
            }
        }
        catch (Exception e0)
        {
            // Any other failure, such as a missing agent address, is logged. The value held so far
            // is then returned, which is null if nothing was assigned.
            NmsLogMgr.EVENTERR.fail( NmsUtil.GetString("Exception while parsing traps with match string ") + uid + ".  " + e0, null);
        }
        return agentAddress;
    }
    
    /**
    * Get Source Address
    * @param pdu is SnmpPDU object
    * @param uid is the Context String receiving this request
    * @return String containing SourceAddress
    */
    
    public static String getSourceAddress(SnmpPDU pdu, String uid)
    {
        String s2 = null;
        try
        {
            // The sender comes from the transport options of the received datagram, not from any
            // varbind. It gets the same loopback substitution as getAgentAddress.
            s2 = pdu.getProtocolOptions().getRemoteHost();
            if ( s2.trim().equals("127.0.0.1") )
            {
                try
                {
                    InetAddress ia = InetAddress.getLocalHost();
                    s2 = ia.getHostAddress();
                }
                catch(UnknownHostException uhe)
                {
                    s2="127.0.0.1";
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while resolving ")+uid+NmsUtil.GetString("  Trap from unknown host : ")+uhe,null);
                }
            }
        }
        catch (Exception e0)
        {
            // Failures are logged, and the method returns the address obtained before the failure,
            // or null.
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught while resolving address for ")+uid+NmsUtil.GetString(" in Parsers.getSourceAddress() ")+e0,null);
        }
        return s2;
    }
    
    /**
    * Check if it is SNMPv2 or SNMPv3 trap
    * @param pdu is SnmpPDU object
    * @return boolean
    */
    public static boolean isSnmpV2_V3(SnmpPDU pdu)
    {
        // Version values 1, 2 and 3 count as SNMPv2/v3. Version 0 is the SNMPv1 value this class
        // uses elsewhere for the Enterprise and type keys.
        if (pdu.getVersion() == 2 || pdu.getVersion() == 1 || pdu.getVersion() == 3)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
    * Get host name of Source from trap
    * @param pdu is SnmpPDU object
    * @param uid is the Context String receiving this request
    * @return String containing DNS name for Source from trap
    */
    
    public static String getNameForSource(SnmpPDU pdu,String uid)
    {
        // The remote host is passed through TrapInput.doDNSmod. When that yields 'localhost'
        // (trimmed, in any case), the local host's InetAddress is passed instead, and if that
        // lookup fails the literal 'localhost' is returned.
        String name = TrapInput.doDNSmod(pdu.getProtocolOptions().getRemoteHost());
        if (name.trim().equalsIgnoreCase("localhost"))
        {
            try
            {
                InetAddress ia = InetAddress.getLocalHost();
                name = TrapInput.doDNSmod(ia);
            }
            catch(UnknownHostException uhe)
            {
                name="localhost";
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while resolving ")+uid+NmsUtil.GetString(". Trap from unknown host : ")+uhe,null);
            }
        }
        return name;
    }
    
    /**
    * Get host name of Agent from trap
    * @param pdu is SnmpPDU object
    * @param uid is the Context String receiving this request
    * @return String containing DNS name for Agent from trap
    */
    public static String getNameForAgent(SnmpPDU pdu,String uid)
    {
        String name=null;
        String agentAddr=null;
        // For SNMPv2/v3 PDUs without an agent address, the source name stands in. Otherwise the
        // PDU's agent address goes through the same doDNSmod and localhost handling as
        // getNameForSource.
        if (isSnmpV2_V3(pdu))
        {
            agentAddr=pdu.getAgentAddr();
            if (agentAddr==null)
            {
                return getNameForSource(pdu,uid);
            }
        }
        name = TrapInput.doDNSmod(pdu.getAgentAddr());
        if (name.trim().equalsIgnoreCase("localhost"))
        {
            try
            {
                InetAddress ia = InetAddress.getLocalHost();
                name = TrapInput.doDNSmod(ia);
            }
            catch(UnknownHostException uhe)
            {
                name="localhost";
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while resolving ")+uid+NmsUtil.GetString("  Trap from unknown host : ")+uhe,null);
            }
        }
        return name;
    }
    
    
}
