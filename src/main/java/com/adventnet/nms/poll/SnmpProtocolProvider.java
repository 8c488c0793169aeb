package com.adventnet.nms.poll;

import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* <p>
* Major responsibility of this class is to form the Vector <code>results</code>
* Also it is responsible for <p>
* -Creating SnmpPolls, 
* -Checking for Multiplepolledata and grouping them by table OID
* -Combining request for similar type of oids. 
* </p>


*/

public class SnmpProtocolProvider implements ProtocolProvider
{
/**
 * @param target Vector containing the PolledData's for which data has t be collected
 * <p>
 * Here enumeration is made over the Vector and for each PolledData appropriate SnmpPoll is
 * created or reused. If the PollData is expression based, its poll type is "expression".
 * If it is Multiplepolleddata, then it is added to hashtable with MibTableOid
 * </P>
 * @see SnmpPoll
 */
private void init(Vector target,Vector result,Hashtable tableOidHash, long ts) {
    String type = "";
    String key="";

    SnmpTarget  snmptarget;
	String param = "";
	String contextName = "";
	String eid="";
	Enumeration e = target.elements();
	while(e.hasMoreElements()) {
		type = "";
        key="";
		 contextName = "";
		 String userInfo = "";
		param = "";
		 eid="";
		 PolledData pdata = (PolledData)e.nextElement();
	  String oidStr = pdata.getOid();
	  StringTokenizer st = new StringTokenizer(oidStr, "+-*/^%()<>|:", true);
	  if(st.countTokens() > 1) {
	  	type = "expression";
		key = type;
		}
	  else {
		if (pdata.getSnmpVersion().equals("v3")) 
        {                	
            type = "v3";
            userInfo = pdata.getUserName();
            contextName = pdata.getContextName();
            eid = pdata.getUserProperty( "contextEngineID" );
        }
        else 
        {
            type = pdata.getSnmpVersion();
            param = pdata.getCommunity();
        }
		key = type + param + userInfo + contextName + eid;
	  }
	  if(pdata.getIsMultiplePolledData()){
		  
		  	 MultiplePolledData mil = null;
		  	 try{
		  	 	mil = (MultiplePolledData)pdata;
		  	 } catch(ClassCastException ce) {
		  	 	// Objects flagged multiple but not of that class are rebuilt as MultiplePolledData
		  	 	// with the same id and properties.
		  	 	mil = new MultiplePolledData();
		  	 	mil.setId(pdata.getId());
				mil.setProperties(pdata.getProperties());
		  	 }
			snmptarget = PureServerUtils.getSnmpTarget();

			String idx = mil.getOid();
			StringTokenizer stk = new StringTokenizer(idx,"+-*/^%()<>|:",true);
			if(type.equals("expression"))
				tableOidHash = fillTableOidHash(tableOidHash,idx,mil);
			else{
				snmptarget.setObjectID(idx);
				MibNode mibnode = snmptarget.getMibOperations().getMibNode(snmptarget.getSnmpOID());
				if(mibnode!=null ){
					if(mibnode.isTableColumn()){
						// For a table column the grandparent node gives the table's numbered OID;
						// the request key is appended so credentials are kept apart.
						String indexToTable = mibnode.getParent().getParent().getNumberedOIDString();
						tableOidHash = fillTableOidHash(tableOidHash,indexToTable+key,mil);
					}
				}else {
					String obj=snmptarget.getObjectID();
					// For an unknown MIB node, the last two OID components are dropped to
					// approximate the table OID; an OID with fewer than two dots throws.
					String parentOid = obj.substring(0,obj.lastIndexOf(".") );
					String indexToTable=parentOid.substring(0,(parentOid.lastIndexOf("."))  );
					tableOidHash = fillTableOidHash(tableOidHash,indexToTable+key,mil);
				}
			}
		  } else {
	  	boolean created = false;
	  	Enumeration enu = result.elements();
	  	while(enu.hasMoreElements()) {
			 SnmpPoll snp = (SnmpPoll)enu.nextElement();
		  	// Scalars join the first poll with the same key that has room under
		  	// MAX_OIDS_IN_ONE_POLL; expression polls never take extra data.
		  	if(snp.getPdatasSize() >= DataCollectionConstants.MAX_OIDS_IN_ONE_POLL) continue;
			String sntype = snp.getType();
			if(sntype.equals("expression"))continue;
			if(!sntype.equals(key)) continue;
		  	 snp.addData(pdata);
		  	created = true;
		  	break;
	  	}
	  	if(!created) {
			SnmpPoll snp = new SnmpPoll(pdata,ts,key);
			result.addElement(snp);
	  		}
	  }
	}
  }

public void collectData(Vector vec) {

        
		CollectedInfo cinfo = new CollectedInfo();
		Vector results = new Vector();
		Hashtable tableOidHash = new Hashtable();
		long ts = System.currentTimeMillis();
		cinfo.setTime(ts);
		init(vec, results,tableOidHash,ts);
		// Collection runs through the DataCollector constructor, and its result is not kept here.
		DataCollector dc = new DataCollector(cinfo,results,tableOidHash);

	}	

/** 
* @param tableOidHash is the Hashtable being maintained for all MultiplePolledData
* @param idx is the key under which the data is grouped
* @param mil is the MultiplePolledData
*/
private Hashtable fillTableOidHash(Hashtable tableOidHash,String idx, MultiplePolledData mil){
	// With multiple requests off, each object gets its own entry keyed by its OID, so equal OIDs
	// overwrite one another.
	if(DataCollectionConstants.SEND_MULTIPLE_REQUEST){
	if(tableOidHash.containsKey(idx)){
		Vector v= (Vector) tableOidHash.get(idx);
		v.addElement(mil);
		tableOidHash.put(idx,v);
	}else{
		Vector v=new Vector();
		v.addElement(mil);
		tableOidHash.put(idx,v);
	}
    }else{
		Vector v= new Vector();
		v.addElement(mil);
		tableOidHash.put(mil.getOid(),v);
	}//end else
	return tableOidHash;
}

}
