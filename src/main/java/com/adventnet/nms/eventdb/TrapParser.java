/*
 * Holds one trap-parser rule made of two parts: filters that decide whether an incoming SNMP trap
 * PDU applies (enabled flag, v1 or v2 kind, agent node list, topology groups, enterprise with GT
 * and ST, or trap OID), and token definitions that fill in the fields of an Event. matchTrap tests
 * a PDU against the filters, and parseTrap then evaluates each definition against the same PDU
 * through Parsers.applyTrapDefn. Definitions are held as token vectors built by parseTrapDefn and
 * turned back into text by vectorToString. Both the Properties view and the byte form depend on
 * that pair, and the byte form uses a fixed field order that decodeObj must read back in the same
 * order.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

//This class stores the Trap parsing information

public class TrapParser implements Serializable{

    /**
     * When false, matchTrap rejects every PDU before making any other test.
     */
    private boolean enable=true;
    private String name="New Trap Parser";
    /**
     * 0 marks a v1-trap parser, which is matched on enterprise, GT and ST; any other value marks a
     * parser matched on trapOid.
     */
    private int type=0;
    /**
     * List of agent hosts, passed to NmsUtil.checkString together with the agent name of the trap
     * in matchTrap.
     */
    private String nodes="";
    /**
     * Group names. When the list is not empty, the trap's agent must match the member hosts of at
     * least one group. Kept here as a list and as one comma-joined string in the Properties and
     * byte forms.
     */
    private Vector groups=new Vector(10);
    /**
     * Compared with the variable at index 1 of a non-v1 PDU, both as its raw text and as its MIB
     * label.
     */
    private String trapOid="";
    //for v1 traps
    private String enterprise="";
    /**
     * Compared with pdu.getTrapType() in matchTrap, where -1 accepts any value; ST works the same
     * way against pdu.getSpecificType().
     */
    private int GT=-1;
    private int ST=-1;
    /**
     * Token vectors from parseTrapDefn, one for each Event field; a null vector means the
     * definition text was empty.
     */
    private Vector severityDefn,textDefn,entityDefn,categoryDefn,domainDefn,networkDefn,nodeDefn,sourceDefn,groupDefn,helpDefn;
    /**
     * Maps a user property name to its token vector. parseTrap sends the keys webNMS and ownerName
     * to their own Event setters.
     */
    private Hashtable userPropertyHash=null;

    /**
     * Fills evt from the PDU and returns the same object. Severity starts as the info value. If a
     * severity definition exists, its evaluated text is parsed as a number, or looked up as a
     * severity name when it is not one. A special-purpose or unknown result falls back to info, so
     * text 99 that SeverityInfo does not contain ends up as info.
     */
    Event parseTrap(Event evt,SnmpPDU pdu){
	//evaluate severity
	//evaluate the rules and assign the values to Event to pass
	int val=SeverityInfo.getInstance().getInfo();
	if(severityDefn!=null){
	    String temp="";
	    try{
		// Trimmed so that evaluated text with surrounding spaces still parses as a number.
		temp=Parsers.applyTrapDefn(severityDefn,pdu).trim();
		val=Integer.parseInt(temp);
	    }catch(NumberFormatException exc){
		val=SeverityInfo.getInstance().getValue(temp);
		// The special-purpose severity is not accepted from a trap and is replaced by info.
		if( val == SeverityInfo.getInstance().getSpecialPurposeSeverity()) {
			val=SeverityInfo.getInstance().getInfo();
		}
	    }
	}
	// Also catches numbers that parsed but are not defined severities.
	if(!SeverityInfo.getInstance().contains(val)){
	    //Non Existing Severity Value
		val=SeverityInfo.getInstance().getInfo();
	}
	evt.setSeverity(val);
	// Each remaining field is evaluated on its own, from its own definition, against the PDU.
	evt.setText(Parsers.applyTrapDefn(textDefn,pdu));
	evt.setEntity(Parsers.applyTrapDefn(entityDefn,pdu));
	evt.setCategory(Parsers.applyTrapDefn(categoryDefn,pdu));
	evt.setDomain(Parsers.applyTrapDefn(domainDefn,pdu));
	evt.setNetwork(Parsers.applyTrapDefn(networkDefn,pdu));
	evt.setNode(Parsers.applyTrapDefn(nodeDefn,pdu));
	evt.setSource(Parsers.applyTrapDefn(sourceDefn,pdu));
   evt.setGroupName(Parsers.applyTrapDefn(groupDefn,pdu));
	evt.setHelpURL(Parsers.applyTrapDefn(helpDefn,pdu));
	//set the user defined properties
	if(userPropertyHash!=null) {
	    //iterate over the hashtable
	    Enumeration e=userPropertyHash.keys();
	    while(e.hasMoreElements()){
		String key=(String)e.nextElement();
        Vector pDefn=(Vector)userPropertyHash.get(key);
		// These two names set dedicated Event fields instead of going into the generic user
		// property map.
		if(key.equals("webNMS"))
	    		evt.setWebNMS(Parsers.applyTrapDefn(pDefn,pdu));
		else if(key.equals("ownerName"))
	    		evt.setOwnerName(Parsers.applyTrapDefn(pDefn,pdu));
		else
	    		evt.setUserProperty(key,Parsers.applyTrapDefn(pDefn,pdu));
	    }
	}
	return evt;
    }

    /**
     * Serializes the configuration into bytes. The write order here is the format decodeObj reads,
     * so any field added or moved must change in both methods. Definitions are stored as their
     * text via vectorToString, so a null definition is written as an empty string and decodes back
     * to null. If a write throws an IOException, for example a string longer than the 65535-byte
     * limit of writeUTF, it is swallowed and null is returned.
     */
    public byte[] encodeObj(){
	//write the fields and return them as bytes
	ByteArrayOutputStream bytearray=new ByteArrayOutputStream(100);
	DataOutputStream stream=new DataOutputStream(bytearray);
	byte[] bytes=null;
	try{
	    stream.writeBoolean(enable);
	    stream.writeUTF(name);
	    stream.writeInt(type);
	    stream.writeUTF(nodes);	    
	    // Groups are written as one comma-joined string.
	    stream.writeUTF(convertGroups());
	    stream.writeUTF(trapOid);
	    stream.writeUTF(enterprise);
	    stream.writeInt(GT);
	    stream.writeInt(ST);
	    stream.writeUTF(vectorToString(severityDefn));
	    stream.writeUTF(vectorToString(textDefn));
	    stream.writeUTF(vectorToString(entityDefn));
	    stream.writeUTF(vectorToString(categoryDefn));
	    stream.writeUTF(vectorToString(domainDefn));
	    stream.writeUTF(vectorToString(networkDefn));
	    stream.writeUTF(vectorToString(nodeDefn));
	    stream.writeUTF(vectorToString(sourceDefn));
	    // help is written before group, and decodeObj reads them in this same order.
	    stream.writeUTF(vectorToString(helpDefn));
        stream.writeUTF(vectorToString(groupDefn));
	    // The user property block is a count followed by that many pairs of name and definition
	    // text; a missing or empty table writes a count of 0.
	    if(userPropertyHash!=null && userPropertyHash.size()!=0){
		stream.writeInt(userPropertyHash.size());
		Enumeration e=userPropertyHash.keys();
		while(e.hasMoreElements()){
		    String key=(String)e.nextElement();
		    Vector pDefn=(Vector)userPropertyHash.get(key);
		    stream.writeUTF(key);
		    stream.writeUTF(vectorToString(pDefn));
		}
	    }else{
		//If no user defined properties, write 0 (an integer)
		stream.writeInt(0);
	    }
	    stream.flush();
	    // Taken before the finally block resets the buffer.
	    bytes=bytearray.toByteArray();
	}catch(IOException exc){}
	finally{
	    try{
		bytearray.reset();//to clear the bytearray allocation by this instance
		//better close the stream
		bytearray.close();
		stream.close();
		
	    }catch(IOException exe){CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+exe);}
	}
	return bytes;
    }


 
    /**
     * Rebuilds this object from bytes made by encodeObj, reading fields in exactly the order they
     * were written. A truncated array throws an IOException such as EOFException. Definition
     * strings are parsed again into token vectors, and the name is trimmed.
     */
    public void decodeObj(byte[] b)throws IOException{
	//decode the byte array to form an object
	DataInputStream stream=new DataInputStream(new ByteArrayInputStream(b));
	
	//read all the properties; user defined properties go into a new hashtable
	enable=stream.readBoolean();
	name=stream.readUTF().trim();
	type=stream.readInt();
	nodes=stream.readUTF();
	convertGroups(stream.readUTF());
	trapOid=stream.readUTF();
	enterprise=stream.readUTF();
	GT=stream.readInt();
	ST=stream.readInt();
	severityDefn=parseTrapDefn(stream.readUTF());
	textDefn=parseTrapDefn(stream.readUTF());
	entityDefn=parseTrapDefn(stream.readUTF());
	categoryDefn=parseTrapDefn(stream.readUTF());
	domainDefn=parseTrapDefn(stream.readUTF());
	networkDefn=parseTrapDefn(stream.readUTF());
	nodeDefn=parseTrapDefn(stream.readUTF());
	sourceDefn=parseTrapDefn(stream.readUTF());
    helpDefn=parseTrapDefn(stream.readUTF());
	groupDefn=parseTrapDefn(stream.readUTF());

	//Read the size of the HashTable
	int size=stream.readInt();
	// A new user property table is built only when the stored count is positive; with a count of 0
	// the current table is left as it is.
	if(size>0){
	    this.userPropertyHash=new Hashtable(size);
	    for(int i=0;i<size;i++) {
		// This local name shadows the name field; it holds only the key of each pair.
		String name=stream.readUTF();
		String value=stream.readUTF();
		this.userPropertyHash.put(name,parseTrapDefn(value));
	    }
	}
    }

    /**
     * Returns the configuration as text properties. It starts from the user properties, so the
     * fixed keys written below replace any user property with the same name. Only the keys for the
     * current kind are included: enterprise, GT and ST when type is 0, and trapOid otherwise. An
     * unset definition appears as an empty string.
     */
    public Properties getProperties(){
        Properties prop=getUserProperties();
	if(prop==null){
	    prop=new Properties();
	}
	prop.put("enable",String.valueOf(enable));
	prop.put("name",name);
	prop.put("type",String.valueOf(type));
	prop.put("nodes",nodes);
	prop.put("groups",convertGroups());
	if(type==0){
	    //v1 traps
	    prop.put("enterprise",enterprise);
	    prop.put("GT",String.valueOf(GT));
	    prop.put("ST",String.valueOf(ST));
	}else{
	    //v2 traps
	    prop.put("trapOid",trapOid);
	}
	// The severity definition goes under the key severity, which is the key setProperties reads
	// back.
	prop.put("severity",vectorToString(severityDefn));
	prop.put("textDefn",vectorToString(textDefn));
	prop.put("entityDefn",vectorToString(entityDefn));
	prop.put("categoryDefn",vectorToString(categoryDefn));
	prop.put("domainDefn",vectorToString(domainDefn));
	prop.put("networkDefn",vectorToString(networkDefn));
	prop.put("nodeDefn",vectorToString(nodeDefn));
	prop.put("sourceDefn",vectorToString(sourceDefn));
	prop.put("groupDefn",vectorToString(groupDefn));
	prop.put("helpDefn",vectorToString(helpDefn));
	return prop;
    }

    /**
     * Applies a Properties map such as one made by getProperties. Each known key is removed from
     * the caller's map as it is used, and the keys left afterwards become user properties. A key
     * that is absent leaves its current value unchanged.
     */
    public void setProperties(Properties prop){
	if(prop==null){
	    return; // to avoid NullPointerException
	}
	String s=null;
	if((s=(String)prop.remove("enable"))!=null){
	    enable=Boolean.valueOf(s).booleanValue();
	}
	if((s=(String)prop.remove("name"))!=null){
	    name=s.trim();
	}
	// type is read before the version-specific keys because it decides which of them are looked at
	// below.
	if((s=(String)prop.remove("type"))!=null){
	    type=Integer.parseInt(s);
	}
	if((s=(String)prop.remove("nodes"))!=null){
	    nodes=s;
	}
	if((s=(String)prop.remove("groups"))!=null){
	    convertGroups(s);
	}
	if(type==0){
	    //v1 traps
	    if((s=(String)prop.remove("enterprise"))!=null){
		enterprise=s;
	    }
	    //GT,ST fields default to -1
        if((s=(String)prop.remove("GT"))!=null){
		if((s).trim().equals("")){
		    GT = -1;
		}else{
			try{
				GT=Integer.parseInt(s);
			}catch(NumberFormatException e){
				GT=-1;
				System.err.println("Invalid Integer value for GT : "+s+" . "+e);
			}
		}
	    }
        if((s=(String)prop.remove("ST"))!=null){
		if((s).trim().equals("")){
		    ST = -1;
		}else{
			try{
				ST=Integer.parseInt(s);
			}catch(NumberFormatException e){
				ST=-1;
				System.err.println("Invalid Integer value for ST : "+s+" . "+e);
			}
		}	    
	    }
	}else{
	    //v2 trap
	    if((s=(String)prop.remove("trapOid"))!=null){
		trapOid=s;
	    }
	}
	// Only a number that SeverityInfo knows is kept; anything else, such as a name or a $ or @
	// reference, is replaced by the info value before parsing. For example, Major becomes the info
	// number.
	if((s=(String)prop.remove("severity"))!=null){

		    String severity=s;
			try{
				int severityInt = Integer.parseInt(severity);
				if(!SeverityInfo.getInstance().contains(severityInt)){
					System.err.println("Non existing Severity value "+severity+ ".  Setting Info Severity for the Trap parser.");
					severity = ""+SeverityInfo.getInstance().getInfo();
				}
			}catch(NumberFormatException e){
				System.err.println("Invalid Integer value for Severity field : "+severity+ ".  Setting Info severity for the Trap parser.");
				severity = ""+SeverityInfo.getInstance().getInfo();
			}

	    severityDefn=parseTrapDefn(severity);
	}
	if((s=(String)prop.remove("textDefn"))!=null){
	    textDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("entityDefn"))!=null){
	    entityDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("categoryDefn"))!=null){
	    categoryDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("domainDefn"))!=null){
	    domainDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("networkDefn"))!=null){
	    networkDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("nodeDefn"))!=null){
	    nodeDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("sourceDefn"))!=null){
	    sourceDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("groupDefn"))!=null){
	    groupDefn=parseTrapDefn(s);
	}
	if((s=(String)prop.remove("helpDefn"))!=null){
	    helpDefn=parseTrapDefn(s);
	}

	// The keys left at this point are those not used above, and they are stored as user property
	// definitions.
	if(prop.size() > 0){
		userPropertyHash = new Hashtable(prop.size());
	}
	Enumeration e=prop.propertyNames();
	while(e.hasMoreElements()){
	    String key=(String)e.nextElement();
	    s=(String)prop.get(key);
	    userPropertyHash.put(key,parseTrapDefn(s));
	}
    }


    /**
     * Returns the user properties as text, or null when there are none.
     */
    public Properties getUserProperties(){
	Properties prop=null;
	if(userPropertyHash!=null && userPropertyHash.size()>0){
	    prop=new Properties();
	    Enumeration e=userPropertyHash.keys();
	    while(e.hasMoreElements()){
		String key=(String)e.nextElement();
		prop.put(key,vectorToString((Vector)userPropertyHash.get(key)));
	    }
	}
	return prop;
    }

    /**
     * Replaces the whole user property table with the given definitions; a null argument leaves
     * the current table in place.
     */
    public void setUserProperties(Properties properties) {
	if(properties != null) {
	    userPropertyHash = new Hashtable(10);
	    Enumeration e = properties.keys();
	    while(e.hasMoreElements()) {
		String key = (String) e.nextElement();
		// A value that is not a String gives null here, which parseTrapDefn turns into a null
		// definition.
		String s = properties.getProperty(key);
		userPropertyHash.put(key, parseTrapDefn(s));
	    }
	}
    }
	
    public String getTrapParserName(){
	return name;
    }

    /**
     * Inverse of parseTrapDefn. Literals are written with $, @ and \ escaped by a backslash, and
     * each code is written back as its $ or @ token so the text can be parsed again. Codes 5, 8,
     * 13 and 15 take the next element as their argument, and codes 17 and 18 take the next
     * Integer. For example, MinString Link, MinInteger 17 and Integer 3 give Link$3. A null or
     * empty vector gives an empty string.
     */
    private static String vectorToString(Vector vec){
	StringBuffer str=new StringBuffer();
	if(vec!=null && vec.size()!=0){
	    Object obj;
	    Enumeration e=vec.elements();
	    while(e.hasMoreElements()){
		obj=e.nextElement();
		int val;
		if(obj instanceof MinString){
		    String lit=((MinString)obj).getStringValue();
		    for(int k=0;k<lit.length();k++){
			char c=lit.charAt(k);
			// Escaping keeps a literal $ or @ from being read back as a reference.
			if(c=='$' || c=='@' || c=='\\'){
			    str.append('\\');
			}
			str.append(c);
		    }
		    continue;
		}
		if(obj instanceof MinInteger){
		    val=((MinInteger)obj).getIntValue();
		}else{
		    // An element that is not a MinInteger becomes 0, which has no case and adds nothing.
		    val=0;//default
		}
		Object s;
		switch(val){
		case 8: // AgentMO, followed by its argument
		    s=e.nextElement();
		    str.append("$AgentMO("+((MinString)s).getStringValue()+")");
		    break;
		case 9: // Agent
		    str.append("$Agent");
		    break;
		case 7: // Enterprise
		    str.append("$Enterprise");
		    break;
		case 11: // GenericType
		    str.append("$GenericType");
		    break;
		case 16: // IF-Agent
		    str.append("$IF-Agent");
		    break;
		case 15: // IF-AgentMO, followed by its argument
		    s=e.nextElement();
		    str.append("$IF-AgentMO("+((MinString)s).getStringValue()+")");
		    break;
		case 14: // IF-Source
		    str.append("$IF-Source");
		    break;
		case 13: // IF-SourceMO, followed by its argument
		    s=e.nextElement();
		    str.append("$IF-SourceMO("+((MinString)s).getStringValue()+")");
		    break;
		case 6: // Source
		    str.append("$Source");
		    break;
		case 5: // SourceMO, followed by its argument
		    s=e.nextElement();
		    str.append("$SourceMO("+((MinString)s).getStringValue()+")");
		    break;
		case 10: // SpecificType
		    str.append("$SpecificType");
		    break;
		case 12: // Uptime
		    str.append("$Uptime");
		    break;
		case 17: // $number, followed by the number
		    s=((Integer)e.nextElement()).toString();
		    str.append("$" + s);
		    break;
		case 18: // @number, followed by the number
		    s=((Integer)e.nextElement()).toString();
		    str.append("@" + s);
		    break;
		case 3: // @*
		    str.append("@*");
		    break;
		case 1: // Full OID
		    str.append("$*");
		    break;
		case 2: // Last Sub OID
		    str.append("$#");
		    break;
		case 19: // TrapOID
		    str.append("$TrapOID");
		    break;
		case 4: // Community
		    str.append("$Community");
		    break;
		case 20:// IP-Source
		    str.append("$IP-Source");
		    break;
		case 21: // IP-Agent
		    str.append("$IP-Agent");
		    break;

		}//switch
	    }//while
	}
	return str.toString();
    }

    /**
     * Splits a definition into a vector of MinString literals and MinInteger codes, where some
     * codes are followed by an argument element. The tokenizer returns $, @ and \ as separate
     * tokens. The text after a $ or @ is matched by prefix, and any leftover characters go round
     * the loop again through continue as a plain token. For example, Link $1 down on $Agent gives
     * MinString Link, code 17, Integer 1, MinString down on, then code 9. Null or empty input
     * returns null.
     */
    static Vector parseTrapDefn(String defn){
	// $* - Full OID
	// $# - Last Sub OID
	// $number or $subOID(VarBind)
	// @*
	// @number or @subOID(VarBind)
	// \ - the next token is taken literally
	if(defn==null || defn.equals("")){
	    return null;
	}

	Vector vec=null;
	StringTokenizer stz=new StringTokenizer(defn,"$@\\",true);
	vec=new Vector(stz.countTokens(),2);

	if( !stz.hasMoreTokens()) return vec;
	String str=stz.nextToken();

	while(true){
	    // A backslash makes the whole next token literal, even when that token is $ or @; a
	    // trailing backslash is dropped.
	    if(str.equals("\\")){
		if(!stz.hasMoreTokens())
		    return vec;
		
		//append the next token
		vec.addElement(new MinString(stz.nextToken()));

	    }else if(str.equals("$")){
		//reached a $
		if(!stz.hasMoreTokens()) return vec;
		str=stz.nextToken();
		// The prefix tests run in this order because some names begin with others: SourceMO is
		// tested before Source, AgentMO before Agent, IF-AgentMO before IF-Agent and IF-SourceMO
		// before IF-Source. Otherwise an MO form would be read as the plain form plus literal
		// text.
		if(str.startsWith("*")){
		    // $* - Full OID
		    vec.addElement(new MinInteger(1));
		    if(str.length()>1){
			//still has some characters
			str=str.substring(1);
			continue;
		    }
		}else if(str.startsWith("#")){
		    // $# - Last Sub OID
		    vec.addElement(new MinInteger(2));
		    if(str.length()>1){
			//still has some characters
			str=str.substring(1);
			continue;
		    }
		}else if(str.startsWith("Community")){
		    vec.addElement(new MinInteger(4));
	        int cmlen = "Community".length();
		    if(str.length()>cmlen){
			//still has some characters
			str=str.substring(cmlen);
			continue;
		    }
		}else if(str.startsWith("SourceMO")){
		    // Looks for the closing parenthesis from index 9, just past SourceMO(, and the text in
		    // between becomes the argument, so $SourceMO(15) stores 15.
		    int index=str.indexOf(')',9);
		    if(index!=-1){
			// $SourceMO(15) - $SourceMO
			vec.addElement(new MinInteger(5));
			vec.addElement(new MinString(str.substring(9,index)));
			if(str.length()>index+1){
			    //still has some characters
			    str=str.substring(index+1);
			    continue;
			}
		    }else{
			//$SourceMO without brace...$SourceMO is read as String
			vec.addElement(new MinString("$"+str));
		    }
		}else if(str.startsWith("Source")){
		    vec.addElement(new MinInteger(6));
		    if(str.length()>6){
			//still has some characters
			str=str.substring(6);
			continue;
		    }
		}else if(str.startsWith("Enterprise")){
		    vec.addElement(new MinInteger(7));
		    if(str.length()>10){
			//still has some characters
			str=str.substring(10);
			continue;
		    }
		}else if(str.startsWith("TrapOID")){
		    vec.addElement(new MinInteger(19));
		    if(str.length()>7){
			//still has some characters
			str=str.substring(7);
			continue;
		    }
		}else if (str.startsWith("AgentMO")){
		    // Uses the last ) in the token and takes the argument from index 8, just past
		    // AgentMO(.
		    int index = str.lastIndexOf(')');
		    if (index != -1){
			vec.addElement(new MinInteger(8));
			vec.addElement(new MinString(str.substring(8, index)));
			if (str.length() > index+1){
			    str = str.substring(index+1);
			    continue;
			}
		    } else{
			// Without a ), the text is kept as a literal along with its $.
			vec.addElement(new MinString("$" + str));
		    }
		}else if (str.startsWith("Agent")){
		    vec.addElement(new MinInteger(9));
		    if (str.length() > "Agent".length()){
			str = str.substring("Agent".length());
			continue;
		    }
		}else if (str.startsWith("SpecificType")){
		    vec.addElement(new MinInteger(10));
		    if (str.length() > "SpecificType".length()){
			str = str.substring("SpecificType".length());
			continue;
		    }
		}else if (str.startsWith("GenericType")){
		    vec.addElement(new MinInteger(11));
		    if (str.length() > "GenericType".length()){
			str = str.substring("GenericType".length());
			continue;
		    }
		}else if (str.startsWith("Uptime")){
		    vec.addElement(new MinInteger(12));
		    if (str.length() > "Uptime".length()){
			str = str.substring("Uptime".length());
			continue;
		    }
		}else if (str.startsWith("IF-AgentMO")){
		    int index = str.lastIndexOf(')');
		    if (index > -1){
			vec.addElement(new MinInteger(15)); 
			vec.addElement(new MinString(str.substring("IF-AgentMO(".length(), index)));
			if (str.length() > index+1){
			    str = str.substring(index+1);
			    continue;
			}
		    } else{
			vec.addElement(new MinString("$" + str));
		    }
		}else if (str.startsWith("IF-Agent")){
		    vec.addElement(new MinInteger(16));
		    if (str.length() > "IF-Agent".length()){
			str = str.substring("IF-Agent".length());
			continue;
		    }
		}else if (str.startsWith("IF-SourceMO")){
		    int index = str.lastIndexOf(')');
		    if (index > -1){
			vec.addElement(new MinInteger(13));  
			vec.addElement(new MinString(str.substring("IF-SourceMO(".length(), index)));
			if (str.length() > index+1){
			    str = str.substring(index+1);
			    continue;
			}
		    } else{
			vec.addElement(new MinString("$" + str));
		    }
		}else if (str.startsWith("IF-Source")){
		    vec.addElement(new MinInteger(14));
		    if (str.length() > "IF-Source".length()){
			str = str.substring("IF-Source".length());
			continue;
		    }
		}else if (str.startsWith("IP-Source")) {  // IP-Source
			try{ 
				vec.addElement(new MinInteger(20));  
				if (str.length() > "IP-Source".length()){
				    str = str.substring("IP-Source".length());
				    continue;
				}
			}catch(Exception eaa){ 
				System.err.println("Exception in TrapParser.parseTrapDefn() while parsing traps with match string IP-Source.  "+eaa);
				continue;
			}
		}else if (str.startsWith(CommonUtilCarrier.getInstance().GetString("IP-Agent"))) {  // IP-Agent
			try{ 
				vec.addElement(new MinInteger(21));  
				if (str.length() > "IP-Agent".length()){
				    str = str.substring("IP-Agent".length());
				    continue;
				}
			}catch(Exception eaa){ 
				System.err.println("Exception in TrapParser.parseTrapDefn() while parsing traps with match string IP-Agent.  "+eaa);
				continue;
			}
		} else{
		    //Number
		    if(Character.isDigit(str.charAt(0))){ 
			int i=0;
			StringBuffer numBuf=new StringBuffer();
			while(i < str.length() && Character.isDigit(str.charAt(i))){
			    numBuf.append(str.charAt(i++));
			}
			//read out all the digits and parse the number part wherever possible
			Integer num=null;
			try{
			    num=new Integer(numBuf.toString());	    
			    vec.addElement(new MinInteger(17));
			    vec.addElement(num);
			}catch(Exception exc){
			}
			if(str.length()>i){
			    str=str.substring(i);
			    continue;
			}
		    }else{
			// Any other word after $ is kept as a literal with its $.
			vec.addElement(new MinString("$"+str));
		    }
		}	    
	    }else if(str.equals("@")){
		if(!stz.hasMoreTokens()) return vec;
		//reached a @
		str=stz.nextToken();
		// @* becomes code 3, and @ followed by digits becomes code 18 with the number, in the same
		// way as the $ forms.
		if(str.startsWith("*")){
		    vec.addElement(new MinInteger(3));
		    if(str.length()>1){
			//still has some characters
			str=str.substring(1);
			continue;
		    }
		}else if(Character.isDigit(str.charAt(0))){
		    // @256.45
		    int i=0;
		    StringBuffer numBuf=new StringBuffer();
		    while(i < str.length() && Character.isDigit(str.charAt(i))){
			numBuf.append(str.charAt(i++));
		    }
		    //read out all the digits and parse the number part wherever possible
		    Integer num=null;
		    try{
			num=new Integer(numBuf.toString());	    
			vec.addElement(new MinInteger(18));
			vec.addElement(num);
		    }catch(Exception exc){
		    }
		    if(str.length()>i){
			str=str.substring(i);
			continue;
		    }
		}else{
		    // Other text after @ stays a literal with its @.
		    vec.addElement(new MinString("@"+str));
		}		 
	    }else{
		// Plain text between delimiters is stored unchanged.
		vec.addElement(new MinString(str));
	    }
	    // Each pass that does not use continue takes the next token here; the loop ends only by
	    // returning.
	    if( !stz.hasMoreTokens()) return vec;
	    str=stz.nextToken();
	}//while(true)
    }

    public void setEnable(boolean enb){enable=enb;}
    public boolean getEnable(){return enable;}
    public void setTrapParserName(String nme){name=nme.trim();}
    public void setType(int typ){type=typ;}
    public int getType(){return type;}

    public String getEnterprise(){return enterprise;}
    public void setEnterprise(String str){enterprise=str;}
    public int getGT(){return GT;}
    public void setGT(int GT){this.GT=GT;}
    public int getST(){return ST;}
    public void setST(int ST){this.ST=ST;}
    public String getTrapOID(){return trapOid;}
    public void setTrapOID(String str){trapOid=str;}


    public String getMessage(){ return vectorToString(textDefn);}
    public void setMessage(String var){ textDefn=parseTrapDefn(var);}
    public String getEntity(){ return vectorToString(entityDefn);}
    public void setEntity(String var){ entityDefn=parseTrapDefn(var);}
    public String getCategory(){ return vectorToString(categoryDefn);}
    public void setCategory(String var){ categoryDefn=parseTrapDefn(var);}
    public String getDomain(){ return vectorToString(domainDefn);}
    public void setDomain(String var){ domainDefn=parseTrapDefn(var);}
    public String getNetwork(){ return vectorToString(networkDefn);}
    public void setNetwork(String var){ networkDefn=parseTrapDefn(var);}
    public String getNode(){ return vectorToString(nodeDefn);}
    public void setNode(String var){ nodeDefn=parseTrapDefn(var);}
    public String getSource(){ return vectorToString(sourceDefn);}
    public void setSource(String var){ sourceDefn=parseTrapDefn(var);}
    public String getGroup(){ return vectorToString(groupDefn);}
    public void setGroup(String var){ groupDefn=parseTrapDefn(var);}
    public String getHelp(){ return vectorToString(helpDefn);}
    public void setHelp(String var){ helpDefn=parseTrapDefn(var);}

    /**
     * Joins the groups with commas and no trailing comma, so a and b give a,b; an empty list gives
     * an empty string.
     */
    private String convertGroups(){
	//has to convert the vector into a String
	StringBuffer grps=new StringBuffer();
	for ( int i = 0 ; i < groups.size()-1 ; i++ ) {
	    grps.append(groups.elementAt(i));
	    grps.append(",");
	}
	if(groups.size()>0)
	    grps.append(groups.lastElement());
	return grps.toString();
    }

    /**
     * Replaces the contents of the shared groups vector in place. StringTokenizer skips empty
     * entries, so a,,b gives two groups, and an empty string clears the list.
     */
    private void convertGroups(String grpString){
	StringTokenizer st = new StringTokenizer(grpString,",");
	groups.removeAllElements();
	while(st.hasMoreTokens()){
	    groups.addElement(st.nextToken());
	}
    }
    
    String getMatchNodes(){return nodes;}
    /**
     * Returns the live groups vector, so changes made by the caller change this parser.
     */
    Vector getGroupVector(){return groups;}
    Vector getTextDefnVector(){return textDefn;}
    /**
     * Stores the given vector directly, without parsing it.
     */
    void setTextDefnVector(Vector vec){textDefn = vec;}


    /**
     * Returns true only when every test passes. The parser must be enabled, and the PDU version
     * must agree with type: version 0 needs type 0, and any other version needs a non-zero type.
     * The agent name must then pass the node list and, when groups are set, some group's member
     * list. For v1, the enterprise must match as numeric text or MIB label, and GT and ST must
     * equal the PDU's types unless they are -1. Otherwise, the variable at index 1 must match
     * trapOid in the same two ways.
     */
    public boolean matchTrap(SnmpPDU pdu){
	//Assumes that this is one of the values of the special string whose value does not change
	// The values are "*" - matches any
	// "0.0.0.0" - matches with 0.0.0.0 only (if present)
	// comma separated values of IPs
	// Domain Name (like host.example). There should be a DNS service running in that machine for this 
	//   to be matched...

	if(!enable){
	    return false;
	}
	int version=pdu.getVersion();
	if(version==0){
	    //version 1
	    if(type!=0){
		//if this is a v2 trap parser & pdu is v1
		return false;
	    }
	}else{
	    //version 2
	    if(type==0){
		//if this is a v1 trap parser & pdu is v2
		return false;
	    }
	}
	String mname="";
	// For version 0 the name comes from the agent address inside the PDU; other versions use the
	// PDU's remote host.
	if(version==0)
	    mname=TrapInput.doDNSmod(pdu.getAgentAddr());
	else
	    mname=TrapInput.doDNSmod(pdu.getRemoteHost());

	if(!checkString(this.nodes,mname)){
	    //does not match node
	    return false;
	}
	// An empty group list skips this test.
	if(groups.size()!=0){
	    boolean match=false;
	    for(int i=0;i<groups.size();i++){
		Vector vect=null;
		// With no EventMgr topology implementation, the member list stays null, so that group is
		// checked against an empty host string.
		if(EventMgr.getEventToTopoImpl()!=null)
		    vect = EventMgr.getEventToTopoImpl().getMembersOfGroup((String)groups.elementAt(i));
        // Members are comma-joined so the same list check as for nodes can be used.
        StringBuffer hostNames=new StringBuffer();
        if((vect!=null) && (vect.size()!=0)){
            for ( int j = 0 ; j < vect.size()-1 ; j++ ) {
                hostNames.append((String)vect.elementAt(j));
                hostNames.append(",");
            }
            hostNames.append((String)vect.lastElement());
        }
        if(checkString(hostNames.toString(),mname)){
            match=true;
            break;
        }
	    }//for outer loop
	    if(!match){
		return false;
	    }
	}

	if(version==0 && type==0){
	    //now we get in to testing the values...
	    if(enterprise!=null && !enterprise.equals("")){
		//checking enterprise field

		String str=pdu.getEnterprise().toString();
		String snmpVarString = getOIDString(pdu.getEnterprise());
		// An empty enterprise skips this test; otherwise either the dotted OID text or its MIB
		// label may match.
		if(!checkString(enterprise,str) && !checkString(enterprise,snmpVarString)){
		    return false;
		}		
	    }
	    // -1 accepts any value for both type fields.
	    if(GT!=-1 && GT!=pdu.getTrapType()){
		    return false;
	    }
	    if(ST!=-1 && ST!=pdu.getSpecificType()){
		    return false;
	    }
	    //matches
	    return true;
	}else if(version!=0 && type!=0){
	    // The variable at index 1 is the one compared with trapOid, first as text and then as its
	    // MIB label.
	    SnmpVar snmpVar = pdu.getVariable(1);
	    String snmpVarString = getOIDString(snmpVar);
	    if(!checkString(this.trapOid,snmpVar.toString()) && !checkString(this.trapOid,snmpVarString)){
		//does not match
		return false;
	    }
	    return true;
	}
	return false;
    }

	/**
	 * Looks up the MIB node label of an OID variable through the server's SNMP target. It falls
	 * back to the variable's text when no node or label is found, or when any exception is thrown,
	 * such as a failed cast to SnmpOID. Null input returns null.
	 */
	static String getOIDString(SnmpVar snmpVar){
		try{
			if(snmpVar == null)
				return null;

			MibNode mibNode = PureServerUtils.getSnmpTarget().getMibOperations().getMibNode((SnmpOID)snmpVar);
			String oidString = null;
			if (mibNode != null)
				oidString = mibNode.getLabel();
			if(oidString != null)
				return oidString;
			else 
				return snmpVar.toString();
		}catch(Exception ex){
			CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Exception in getting OID string")+ex);
			return snmpVar.toString();
		}
	}
  
    /**
     * The list is passed as the second argument to NmsUtil.checkString, the reverse of this
     * method's own order.
     */
    private boolean checkString(String strList, String str){
      return NmsUtil.checkString(str,strList);
    }
    

}
