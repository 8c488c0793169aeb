package com.adventnet.nms.poll;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* 
 * The ThresholdUtil is a utility class that does only the static task of checking if the values returned by doing a poll satisfy the conditions specified in 
 * the applicable ThresholdObjects.
 * The process by which this task is done consists of walking through the ThresholdObject list to do this for each OID that is associated with the PolledData.
 * A list of ThresholdObjects to be used are specified by policy as well as by the PolledData
 */
class ThresholdUtil 
{
    /**
     * Maps policy OID concatenated with the PolledData name to a Vector of threshold names, as
     * read in getThreshObjectsForOID.
     */
    static Hashtable policyOidThreshHash=new Hashtable();
    // the Vector of ThresholdObjects to be applied
    static Vector /* of ThresholdObjects */ threshVector;

    // interface used to raise events; no checks are done while it is unset
    static transient PollToFaultIfc pfIfc = null;
    /**
     * Timeout for the extra SNMP get that fetches the total for percentage thresholds.
     */
    static int SNMP_TIMEOUT;
    /**
     *  checkThreshold method takes the result of polling as a String 
     *  Most of the Threshold checks are done for Long values to be returned by the method. For strings , using allowed values as a criteria 
     *  the method has been enhanced to perform the involved tasks
     */
    static /* returns the severity value we are at after this result */ 
	int checkThreshold(String result, String policyOid, PolledData pData) 
    {
     	// Starting severity; it is returned as is when the interface is unset or the result is
     	// null.
     	int severity = pData.getPreviousSeverity();
	
        if (pfIfc == null) { 
	    return severity;
	}
	if (result==null){
		return severity;
	}
	
        // get the list of ThresholdObjects to be checked. Note that this list may be
        // specified by policies or by the PolledData
        // a vector with all the ThresholdObjects applicable is taken up for checking
        Vector threshVector = getThreshObjectsForOID(policyOid, pData);
	ThresholdObject tObject = null;
	// set once an allowed value has cleared the current severity
	boolean flag = false;
	// set once a disallowed value has been matched
	boolean triggered = false;
    	int clrStatus = SeverityInfo.getInstance().getClear();
    	int triggerSeverity = 0;
    	int resetSeverity;
	String triggerMsg = "";
	String triggerCat = "";
	// for responding to string value checks
	Enumeration e = threshVector.elements();
	// First pass clears. A string threshold whose trigger severity equals the current severity
	// resets when the result matches its allowed values, and only the first such match is acted
	// on.
	while(e.hasMoreElements()) {
	    tObject = (ThresholdObject)e.nextElement();
	    if (tObject==null){continue;};
	    if (!((tObject.getKind()).equalsIgnoreCase("string")))continue;
	    triggerSeverity = tObject.getTriggerSeverity();
	        resetSeverity = tObject.getResetSeverity();
	    if (severity != triggerSeverity) continue;
	    triggerMsg=tObject.getAllowedValues();
	    if (triggerMsg==null){continue;};
	    if (NmsUtil.checkString(result,triggerMsg)==true){
		//trigger event
		if(getFailureStatus(true, false, pData)){
		    break;
		}
		  severity=resetSeverity;
	        String message = tObject.getClrMessage() + 
		      pData.getExtension() + 
			
			" Value: " + 
		      result + 
		      " Data: " + 
		      pData.getName() + " : " + 
		      pData.getAgent() + " : " + 
		      pData.getOid();
		flag = true;                        
	        genEvent( severity, message, tObject.getCategory(), pData );
		break;
	    }
	}
	e = null;
	e = threshVector.elements();
	// Second pass raises. Among string thresholds more severe than the current severity, or any of
	// them after a clear in the first pass, the most severe one whose disallowed values match
	// wins.
	while(e.hasMoreElements()) {
	    tObject = (ThresholdObject)e.nextElement();
	    if (tObject==null){continue;};
	    if (!((tObject.getKind()).equalsIgnoreCase("string"))) continue;
	    triggerSeverity = tObject.getTriggerSeverity();
	    if( (((flag) == true) ) || ( SeverityInfo.getInstance().compare( triggerSeverity, severity ) > 0 ) ){
		    // considering only events with severity higher than current severity
		    String disAllowedValues=tObject.getDisAllowedValues();
		// clrStatus starts at clear and rises with each match, so a later object replaces an
		// earlier one only if it is strictly more severe.
		if(  SeverityInfo.getInstance().compare( triggerSeverity, clrStatus ) > 0  ){
		    if (disAllowedValues==null){continue;};
		    if (NmsUtil.checkString(result,disAllowedValues)==true){
			    if(pData.getSaveOnThreshold()){
			    pData.setSavePollCount(-1);
			}
			clrStatus = triggerSeverity;
			triggerMsg = tObject.getMessage();
			triggerCat = tObject.getCategory();
			triggered = true;
		    }
		}
	    }
	}
	if(triggered){
	    // trigger event
		if(getFailureStatus( false, false, pData )){
		    return severity;
		}
		// Resets the run so the next change of state needs a full run again.
		pData.setFailureCount(0); 
		severity =  clrStatus;
		String message = triggerMsg + pData.getExtension() + " Value: " + result + " Data: " + pData.getName() + " : " + pData.getAgent()+" : "+pData.getOid();
		genEvent(severity, message, triggerCat, pData);
	}
    	return severity;
    }

    /**
     *  method will take a long value and check it against data provided in the ThresholdObjects applicable for this PolledData
     */
    static /* returns the severity value we are at after this result */ 
	int checkThreshold(long result, String policyOid, PolledData pData) 
    {
     	int severity = pData.getPreviousSeverity();
	if (pfIfc == null)
		return severity;
        // get the list of ThresholdObjects to be checked. Note that this list may be
        // specified by policies or by the PolledData
        // a vector with all the ThresholdObjects applicable is taken up for checking
        	Vector /* of ThresholdObjects */ threshVector = getThreshObjectsForOID(policyOid, pData);

    
	ThresholdObject tObject = null;
	ThresholdObject clrThreshObject = null;
		String tThreshType = "";
		long value=result;
	    boolean maxFlag=false;
	    // set once a rearm has cleared the current severity
	    boolean maxRearmFlag = false;
	    int clrSeverity = SeverityInfo.getInstance().getClear();
	    String kind;
	    
	// First pass handles rearm for the first long or percentage threshold at the current severity.
	// The break below ends the pass after that object whether or not it rearmed.
	Enumeration e = threshVector.elements();
	while(e.hasMoreElements()) 
	{
	    // check for each Threshold Object
	        tObject = (ThresholdObject)e.nextElement();
	    	if (tObject==null){continue;};
		kind = tObject.getKind();
	    	
		if( kind.equalsIgnoreCase("long") || kind.equalsIgnoreCase("percentage")){
		    
		    int threshtrigsev = tObject.getSeverity();
	    		
		    if (!(severity == threshtrigsev || maxRearmFlag)) continue;

		    if( kind.equalsIgnoreCase("percentage") ){
		    	value =getPercentageValueFromValue(result,pData,tObject) ;
			// -1 signals a zero total, and the whole check is abandoned with the severity
			// unchanged.
			if(value==-1){NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Cannot calculate percentage ,Zero value returned when getting Value for the oid given"),3);return severity;}
		    }
		   
		    tThreshType = tObject.getThresholdType();
		    long rearmValue = tObject.getRearmValue();

		    // Rearm directions: max clears below the rearm value, min above it, and equal on an
		    // exact match.
		    if( tThreshType.equalsIgnoreCase("max")&&(value<rearmValue) ){
		    	severity=checkForRearmCondition( value, pData, true, maxFlag, severity, clrSeverity, tObject );
			if(severity==clrSeverity ){
				// After a clear, the second pass considers every threshold rather than only those
				// above the old severity.
				maxRearmFlag = true;
			}

		    }
		    else if( tThreshType.equalsIgnoreCase("min")&&(value>rearmValue) ){
		    	severity=checkForRearmCondition( value, pData, true, maxFlag, severity, clrSeverity, tObject ); 

			if(severity==clrSeverity ){
				maxRearmFlag = true;
			}
		    }
		    else if( tThreshType.equalsIgnoreCase("equal")&&(value==rearmValue) ){
		    	severity=checkForRearmCondition( value, pData, true, maxFlag, severity, clrSeverity, tObject );
			if(severity==clrSeverity ){
				maxRearmFlag = true;

			}
		    
		    }
		    break;
		}
		
	}
	e = null;
	e = threshVector.elements();
	// Second pass picks the most severe long or percentage threshold crossed by its own value:
	// above for max, below for min, equal for equal. The value is recomputed for each object
	// because a percentage uses that object's own total.
	while( e.hasMoreElements() ) 
	{
	    // check for each Threshold Object
	    tObject = (ThresholdObject)e.nextElement();
	    if (tObject==null){continue;}
            kind = tObject.getKind();
	    if( kind.equalsIgnoreCase("long") || kind.equalsIgnoreCase("percentage")){
	    	int threshtrigsev = tObject.getSeverity();
		tThreshType = tObject.getThresholdType();
		long triggerValue = tObject.getThresholdValue();
		long rearmValue = tObject.getRearmValue();
		if( kind.equalsIgnoreCase("percentage") ){
		    	value =getPercentageValueFromValue(result,pData,tObject) ;
			if(value==-1){NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Cannot calculate percentage ,Zero value returned when getting Value for the oid given"),3);return severity;}
		}
		else{
			value = result;
		}
		if (tThreshType.equalsIgnoreCase("max")) {
		    // Save-on-threshold is requested whenever the value crosses, even if no event results.
		    if( value > triggerValue && pData.getSaveOnThreshold()){
				pData.setSavePollCount(-1);
		    }
		    if( (value > triggerValue) && ( maxRearmFlag || SeverityInfo.getInstance().compare( threshtrigsev, severity ) > 0 ) ){
			if( SeverityInfo.getInstance().compare( threshtrigsev, clrSeverity) > 0  ){
			    clrSeverity = threshtrigsev;
			    clrThreshObject = tObject;
			    maxFlag = true;
			}
		    }
		}
        	else if (tThreshType.equalsIgnoreCase("min")) {
		    if( value < triggerValue && pData.getSaveOnThreshold()){
				pData.setSavePollCount(-1);
		    }
		    if( (value < triggerValue) && (maxRearmFlag || SeverityInfo.getInstance().compare( threshtrigsev, severity ) > 0 ) ){
			    if( SeverityInfo.getInstance().compare( threshtrigsev, clrSeverity) > 0  ){
			    clrSeverity = threshtrigsev;
			    clrThreshObject = tObject;
			    maxFlag = true;
			}
		    }
		}
        	else if (tThreshType.equalsIgnoreCase("equal")) { 
		    if( value == triggerValue && pData.getSaveOnThreshold()){
				pData.setSavePollCount(-1);
		    }
		    if( value == triggerValue && (maxRearmFlag || SeverityInfo.getInstance().compare( threshtrigsev, severity ) > 0) ){
			    if( SeverityInfo.getInstance().compare(  threshtrigsev, clrSeverity) > 0  ){
			    clrSeverity = threshtrigsev;
			    clrThreshObject = tObject;
			    maxFlag = true;
				}
			}
		    }
	    
	    }
	}
	// Same trigger-run counting as the string check: the event fires only when consecutive trigger
	// polls reach the failure threshold.
	if( maxFlag ){
		if(getFailureStatus( false, false, pData )){
		    return severity;
		}
		pData.setFailureCount(0); 
		severity  = clrSeverity;
		mygenevent(severity, clrThreshObject, value,pData);
	}
    	return severity;
    }
    
    private static void mygenevent( int severity, ThresholdObject tObject, long value, PolledData pDataObj)
    {
	    String message = (tObject.getMessage() + pDataObj.getExtension());
	    // get a description of the severity from the severityinfo class
    	String name = SeverityInfo.getInstance().getName(severity);	
	    // No event is raised for a severity that has no name.
	    if(name == null) return;	
	    String buffer =  message + " Value: " + value + " Data: " + pDataObj.getName() + " : " + pDataObj.getAgent() + " : " + pDataObj.getOid()+ " Threshold Type: " +tObject.getThresholdType()+ name + " Threshold : " + tObject.getThresholdValue()+ name +" Rearm Value: "+tObject.getRearmValue();
	    genEvent( severity, new String(buffer), tObject.getCategory(), pDataObj );
    } 

    private static void mygenClearEvent( int severity, ThresholdObject tObject, long value, PolledData pDataObj)
    {
	    String message = (tObject.getClrMessage() + pDataObj.getExtension());
	    String buffer =  message + " Value: " + value + " Data: " + pDataObj.getName() + " : " + pDataObj.getAgent() + " : " + pDataObj.getOid()+" Threshold Type: "+tObject.getThresholdType();
	    genEvent(severity, new String(buffer), tObject.getCategory(), pDataObj);
    } 
    
    private static void genEvent( int severity, String message, String category, PolledData pDataObj )
    {
	    pfIfc.genInputEvent(severity, message, pDataObj.getAgent(), pDataObj.getOid(),category,pDataObj.getInstance());
    }             

    /**
     * Returns the threshVector entries whose names are listed for the policy (keyed by policyOid
     * plus name) or, with no policy OID, for the PolledData. The order follows threshVector, which
     * decides the object the first passes act on. Returns null when the PolledData has no name and
     * empty when no names are listed.
     */
    private static Vector getThreshObjectsForOID(String policyOid, PolledData polldataObj)
    {
        ThresholdObject tObject = null;

        Vector fVector = new Vector();
		Vector data = new Vector();
	if(polldataObj.getName()==null)return null;
        /*
         check for threshold object in policy oid's
        */
        if(policyOid != null && (policyOid.length() > 0 ) ){
        	data = (Vector)policyOidThreshHash.get(policyOid+polldataObj.getName() );

        }
        /*
         check for threshold object in polldata oids
        */
        else{
	data = polldataObj.getThresholdNames();
        }
        if(data == null || data.size() == 0){
            return fVector;
        }	

	Enumeration e = threshVector.elements();

	while(e.hasMoreElements()) {
	    tObject = (ThresholdObject)e.nextElement();
	    if (!(data.contains(tObject.getName()))) continue;
            fVector.addElement(tObject);               
       	}

        return fVector;
    }
    /**
     * Percentage of value against a total read by SNMP get from the object's OID plus suffix.
     * Value 45 with total 180 gives 4500 / 180 = 25; division truncates, so 1 of 3 gives 33. value
     * * 100 wraps for values above Long.MAX_VALUE / 100.
     */
    private static long getPercentageValueFromValue(long value,PolledData pd,ThresholdObject to) 
    { 
      Long outValue =null; 	
      SnmpTarget target=new SnmpTarget();
      try{
			// Maps to SnmpTarget versions 3, 1 for any v2 variant, and 0 for v1.
			if(pd.getSnmpVersion().equals("v3")){
                	    target.setSnmpVersion(3);
                	    target.setPrincipal(pd.getUserName());
                	    target.setContextName(pd.getContextName());
            		}
            		else if(pd.getSnmpVersion().startsWith("v2")){
                	    target.setSnmpVersion(1);
            		}
            		else if(pd.getSnmpVersion().equals("v1")){
                       target.setSnmpVersion(0);
            		}
					target.setTimeout(SNMP_TIMEOUT);
                    target.setCommunity(pd.getCommunity());
                    target.setTargetHost(pd.getDnsName());
                    target.setTargetPort(pd.getPort());
			SnmpVar var = null;

            var= target.snmpGet(new SnmpOID(getOidWithSuffix(to, pd)));
            if( var!=null ) {
				// Type 2 is the SNMP INTEGER tag and 70 the Counter64 tag. Counter64 values above
				// Long.MAX_VALUE turn negative through longValue.
				if(var.getType()==2) 
	            	outValue= new Long(((Integer)var.toValue()).longValue());
                else if(var.getType()==70){
                	BigInteger bigInteger = ((SnmpCounter64)var).toBigInteger();
                    outValue= new Long(bigInteger.longValue());
	}else{
                    try{
			    outValue=(Long)var.toValue();  
                    }catch(ClassCastException e){
			    NmsLogMgr.POLLUSER.fail(NmsUtil.GetString("Exception while calculating percentage ")+e,e);  
			    return 0L;
                    }
			 }
		}
				else{
					 // No response yields 0, which callers treat as a percentage of 0, not as an
					 // error.
					 return 0L;
				}
			}
			catch( Exception e ) { 
				e.printStackTrace();
				return 0L;
			}
	  		finally{
				cleanUp(target);
				
			}
		// -1 marks a zero total, and callers abandon the check on it.
		if(outValue.longValue()==0)
			return -1;
		else
			return ((value*100)/outValue.longValue());

}
static void cleanUp(SnmpTarget target){
			if(target!=null){
				((SnmpServer)target).releaseResources();
				target=null;
			}
  }
				

    
   private static String getOidWithSuffix( ThresholdObject tObject, PolledData pDataObj)
    {
        String buffer = tObject.getOidValue();

        String type = tObject.getOidType();
        if( type.equalsIgnoreCase("node") ) {
            if( buffer.endsWith(".") )
		buffer = buffer + "0";
        }
        else if( type.equalsIgnoreCase("multiple") ) {
	    if( buffer.endsWith(".") ){
			buffer=buffer.substring(0,buffer.length()-1);
		
	    }
            buffer = buffer + pDataObj.getInstance();
        }
        else if( type.equalsIgnoreCase("interface" ) ) {
	    if( !( buffer.endsWith(".") ) )
			buffer = buffer + ".";
            buffer = buffer + pDataObj.getSuffix();
        }
	return buffer;
    }
	/**
	 * failureCount holds a signed run: negative counts consecutive clear polls (increment true),
	 * positive counts consecutive trigger polls. A change of direction restarts the run at -1 or
	 * +1, and noCount leaves it untouched. Returns false, meaning act now, only when the count
	 * equals exactly minus or plus the failure threshold; with threshold 3, trigger polls give 1,
	 * 2, 3 and the third returns false.
	 */
	private  static boolean getFailureStatus(boolean increment, boolean noCount, PolledData lPDobj){
		if(increment){
			if(lPDobj.getFailureCount()<=0){
				lPDobj.setFailureCount(lPDobj.getFailureCount()-1);
			}
			else{
				lPDobj.setFailureCount(-1);
			}
		}else{
			if(!noCount){
				if(lPDobj.getFailureCount()>=0)
					lPDobj.setFailureCount(lPDobj.getFailureCount()+1);
				else
					lPDobj.setFailureCount(+1);
			}
		}
		if(lPDobj.getFailureCount()+lPDobj.getFailureThreshold()==0 ||(lPDobj.getFailureCount()+lPDobj.getFailureThreshold()==(2*(lPDobj.getFailureThreshold()))))
			return false;
		else
			return true;
		
	}
	private static int genClear( ThresholdObject tObj, int clrSeverity, PolledData pd, long value, int severity){
				// Resets the run so the next trigger needs a full run.
				pd.setFailureCount(0);
				severity = clrSeverity;
				// The clear event is optional, but the severity is cleared either way.
				if(tObj.getSendClearStatus())
					mygenClearEvent(clrSeverity, tObj,  value,pd);
				return severity;
	}
	
	private static int  checkForRearmCondition(long value, PolledData pd, boolean allowCount, boolean maxflag, int severity, int clrSeverity, ThresholdObject tObj){
		if(getFailureStatus(allowCount, maxflag, pd)){
				return severity;
		}
				return genClear(tObj, clrSeverity, pd,  value, severity);

	}
}
