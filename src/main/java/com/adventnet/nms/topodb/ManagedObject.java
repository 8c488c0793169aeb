package com.adventnet.nms.topodb;

import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBExtendedInterface;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.util.NVProperties;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A ManagedObject is the base class for all objects that are managed by the
 * NMS.
 */
public class ManagedObject implements DBExtendedInterface,Serializable{

	private String name = "unnamed_object";
	/**
	 * Returns the unique key.
	 * @return The name of this object. 
	 */
	public String getName(){	return name;	}
	/**
	 * Sets the unique key. The display name is set to the same value.
	 * @param s A string for the unique key.
	 */
	public void setName(String s){	name = s; displayName =s;}

	private String displayName = "";
	public void setDisplayName(String dName){
		this.displayName = dName;
	}
	public String getDisplayName(){
		return this.displayName;
	}

	private String type = "";
	/**
	 * Returns the object type.
	 *  type is just information about what is being managed.
	 */
	public String getType(){	return type;	}
	/**
	 * Sets a string indicating what kind of object this is.
	 * @param s A string indicating the type of object.
	 */
	public void setType(String s){	type = s; }

	private String targetname = "";

	/**
	 * Returns the targetname.
	 */
	public String getTargetName(){	return targetname;	}
	/**
	 * Sets the the current target name.
	 */
	public void setTargetName(String s){	targetname = s;	}

	private String discoveryStats = "";

	/**
	  Sets the Discovery Statistics
	 */
	public void setDiscoveryStats(String dstats){
		discoveryStats = dstats;
	}

	/**
	 * Returns Discovery related Statistics
	 */
	public String getDiscoveryStats (){	return discoveryStats;	}

	private boolean managed = true;
	/**
	 * Returns the objects managed state.
	 * If this property is set to false, the object is not managed and
	 * status poll will not be performed.
	 */
	public boolean getManaged(){		return managed;		}
	/**
	 * Sets the objects managed state.
	 * If this property is set to false, the object is not managed and
	 * status poll will not be performed.
	 */
	public void setManaged(boolean b){ managed = b;	}

	private boolean statusPollEnabled = true;
	/**
	 * Returns the objects status polling state. 
	 */
	public boolean getStatusPollEnabled(){	return statusPollEnabled;		}
	/**
	 * Sets the objects status polling state.
	 * @param b whether status polling is enabled; disabling it resets the failure threshold to 1.
	 */
	public void setStatusPollEnabled(boolean b){ statusPollEnabled = b;
	if(b == false) failureThreshold = 1;	}

	private int status =  SeverityInfo.getInstance().getClear();
	/**
	 * Returns the current object status.
	 */
	public int getStatus(){		return status;	}
	/**
	 * Sets the objects status. Invalid severities are ignored.
	 */
	public void setStatus(int i){if(isValidSeverity(i)) status = i;}

	private int failureThreshold = 1;
	/** Returns the tolerance level between successive status polls while generating events. */
	public int getFailureThreshold(){
		return failureThreshold;
	}

	/** Sets the tolerance level between successive status polls while generating events. */
	public void setFailureThreshold(int f){
		if(f > 0)
			failureThreshold = f;
	}

	private int failureCount = 0;
	/** Returns the number of unsuccessful poll checks so far. */
	public int getFailureCount(){
		return failureCount;
	}

	/** Sets the number of unsuccessful poll checks so far. */
	public void setFailureCount(int f){
		failureCount = f;
	}

	private int pollInterval = 1800;
	/**
	 * Returns the interval between status polls.
	 */
	public int getPollInterval(){	return pollInterval;	}
	/**
	 * Sets the interval between status polls for this object.
	 * @param i The poll interval.
	 */
	public void setPollInterval(int i){	pollInterval = i;	}

	private long statusChangeTime = new java.util.Date().getTime();
	/**
	 * Returns the time at which the current status change occurred.
	 */
	public long getStatusChangeTime(){	return statusChangeTime;	}
	/**
	 * Sets the time at which the current status change occurred.
	 */
	public void setStatusChangeTime(long i){	statusChangeTime = i;	}

	private long statusUpdateTime = new java.util.Date().getTime();

	/** Returns the time at which the current status was set
          @return time in milliseconds
	 */
	public long getStatusUpdateTime (){ return statusUpdateTime;}

	/** Sets the time at which the current status was set
	 */
	public void setStatusUpdateTime (long i){ statusUpdateTime = i;}

	private String tester = "ping";
	/**
	 * Returns the name of the test to be used by this object to determine its
	 * status.
	 */
	public String getTester(){	return tester;	}
	/**
	 * Sets the name of the test to be used by this object to determine its
	 * status.
	 */
	public void setTester(String s){	tester = s;	}

	private String uClass = null;
	/**
	  If the tester is set to "usertest" then this is the java class that is 
	  used to instantiate an object that implements the UserTester interface.
	  If a tester of any other kind or none at all is set then this is not used.
	 */
	public String getUClass(){	return uClass;	}
	/**
	 * If the tester is set to "usertest" then this is the java class that is 
	 * used to instantiate an object that implements the UserTester interface. 
	 * If a tester of any other kind or none at all is set then this is not used.
	 */
	public void setUClass(String ucl){	uClass = ucl;	}

	transient UserTester uTest = null;
	private Object lockId ;
	/** Never Use this method.*/
	public UserTester getUTest(){
		return uTest;
	}
	/** Never use this method. */
	public void setUTest(UserTester u){
		uTest = u;
	}

	public Object getLockId(){
		return lockId;
	}
	public void setLockId(Object lock){
		lockId = lock;
	}
	private String classname = "ManagedObject";
	private String webNMS;

	/**
	 * Returns the classname of the objects that want to create from this class.
	 */
	public String getClassname(){	return classname;	}
	/**
	 * Sets the classname of the objects that want to create from this class.
	 */
	public void setClassname(String s){ classname = s;	}

	/**
	 * Returns the WebNMS Application Server Name.
	 */
	public String getWebNMS(){	return webNMS;	}
	/**
	 * Sets the WebNMS Application Server Name.
	 */
	public void setWebNMS(String s){ webNMS = s;	}

	private Vector groupNames = new Vector();
	/**
	 * Returns the names of all Groups that this object is part of .
	 * @return A String array of group names.
	 */
	public String[] getGroupNames(){

		if(groupNames == null)
			return null;
		String strGroupNames[] = new String[groupNames.size()];
		groupNames.copyInto(strGroupNames);
		return strGroupNames;

	}

	/** Sets the group Names.
	 * @param g String array of group names.
	 */
	public void setGroupNames(String[] g){

		if(groupNames != null){
			groupNames.removeAllElements();
			if ( g != null )
				groupNames.addAll(Arrays.asList(g));
		}else groupNames = new Vector(Arrays.asList(g));

	}

	/** Adds new group names.
	 * Group names already existing will not be added again.
	 * @param g String array of group names to be added.
	 */
	public void addGroupNames(String[] g){
		if (g == null) return;
		if(groupNames != null){
			for(int i = 0; i<g.length;i++)
				if(!groupNames.contains(g[i]))
					groupNames.addElement(g[i]);
		}
		else setGroupNames(g);

	}
	/** Removes the given String array of group names.
	 * @param g String array of group names to be removed.
	 */
	public void removeGroupNames(String[] g){
		if(g != null)
			for(int i = 0;i<g.length;i++)
				if(groupNames != null && groupNames.contains(g[i]))
					groupNames.removeElement(g[i]);

	}

	private Vector groupMembers = new Vector();
	private String parentKey;
	/**
	 * Returns the names of all MO's that are member of this Group object.
	 * @return A String array of Managed Object names.
	 */
	public String[] getGroupMembers(){

		if(groupMembers == null)
			return null;
		String strGroupMembers[] = new String[groupMembers.size()];
		groupMembers.copyInto(strGroupMembers);
		return strGroupMembers;
	}

	/** Sets the names of all MO's that are members of this Group object.
	 * @param g String array of MO names.
	 */
	public void setGroupMembers(String[] g){

		if(groupMembers != null){
			groupMembers.removeAllElements();
			if ( g != null )
				groupMembers.addAll(Arrays.asList(g));
		}else groupMembers = new Vector(Arrays.asList(g));

	}

	/** Adds new group members.
	 * Group members already existing will not be added again.
	 * @param g String array of group member names to be added.
	 */
	public void addGroupMembers(String[] g){
		if (g==null) return;
		if(groupMembers != null){
			for(int i = 0;i < g.length;i++)
				if(!groupMembers.contains(g[i]))groupMembers.addElement(g[i]);

		}
		else setGroupMembers(g);

	}

	/** Removes the given String array of group members .
	 * @param g String array of group members to be removed.
	 */
	public void removeGroupMembers(String[] g){
		if(g != null)
			for(int i = 0;i<g.length;i++)
				if(groupMembers != null && groupMembers.contains(g[i]))
					groupMembers.removeElement(g[i]);

	}

	/**
	 * Returns the Key of the parent managed object.
	 */
	public String getParentKey(){
		return parentKey;
	}

	/** Sets the Key of the parent managed object*/
	public void setParentKey(String s){
		parentKey = s;
	}

	private Vector childrenKeys = new Vector();
	/**
	 * Returns the keys of all children for this container.
	 * @return A String array of MO keys.
	 */
	public String[] getChildrenKeys(){

		if(childrenKeys == null)
			return null;
		String strChildrenKeys[] = new String[childrenKeys.size()];
		childrenKeys.copyInto(strChildrenKeys);
		return strChildrenKeys;
	}

	/** Sets the childrenKeys.
	 * @param g String array of MO keys.
	 */
	public void setChildrenKeys(String[] g){

		if(childrenKeys != null){
			childrenKeys.removeAllElements();
			if ( g != null )
				childrenKeys.addAll(Arrays.asList(g));
		}else childrenKeys = new Vector(Arrays.asList(g));

	}

	/** Adds new children keys.
	 * @param g String array of MO keys to be added.
	 */
	public void addChildrenKeys(String[] g){
		if(g == null) return;
		if(childrenKeys != null){
			for(int i = 0;i < g.length;i++)
				if(!childrenKeys.contains(g[i]))childrenKeys.addElement(g[i]);

		}
		else setChildrenKeys(g);

	}

	/** Removes the given String array of children keys .
	 * @param g String array of children keys to be removed.
	 */
	public void removeChildrenKeys(String[] g){
		if(g != null)
			for(int i = 0;i<g.length;i++)
				if(childrenKeys != null && childrenKeys.contains(g[i]))
					childrenKeys.removeElement(g[i]);

	}

	private String ownerName = null;
	/** Gets the name of the User who owns this Managed Object. */
	public String getOwnerName(){
		return ownerName;
	}
	/** Sets the name of the User who owns this Managed Object. */
	public void setOwnerName(String s){
		ownerName = s;
	}

	private boolean isGroup = false;
	/**
	 * Tells whether this ManagedObject is a Group.
	 * @return <B>true</B> if this is a Group;<B>false</B> if not.
	 */
	public boolean getIsGroup(){
		return isGroup;
	}
	/** Sets whether this ManagedObject is a Group.
	 */
	public void setIsGroup(boolean b){
		this.isGroup=b;
	}

	private boolean isContainer=false;
	private NVProperties userProperties;

	/**
	 * Tells whether this ManagedObject is container.
	 * @return <B>true</B> if this is container;<B>false</B> if not.
	 */
	public boolean getIsContainer(){
		return isContainer;
	}

	/** Sets whether this ManagedObject is container.
	 */
	public void setIsContainer(boolean b){
		this.isContainer = b;
	}
	/** Returns a description of the object. */
	public String toString(){
		return name ; 
	}
	String update(ManagedObject obj){
		Properties tp = obj.getProperties();
		setProperties(tp); // to set other managed object properties
		// Only keys held here but absent from obj's user properties are removed; setProperties
		// above has already added or overwritten obj's values, so this leaves both sets equal.
		if(obj.userProperties == null || obj.userProperties.size() == 0)// to remove the user properties if they are removed
			userProperties = null;
		else {
			// Nothing held locally means nothing to remove, since setProperties would have created
			// the map had obj carried any user property.
			if(userProperties == null)
				return "";
			for(Enumeration en = userProperties.propertyNames();en.hasMoreElements();){
				String propertyName = (String)en.nextElement();
				if(obj.userProperties.containsKey(propertyName) == false)
					remove(propertyName);
			}
		}
		return "";
	}

	/**
	 * Returns a clone of this ManagedObject. <p>
	 *
	 * The user properties and the vectors of group names, group members and
	 * children keys are copied, so the clone does not share them.
	 */
	public Object clone(){
		try{
			ManagedObject cloneObj = (ManagedObject)super.clone();
			if(userProperties != null)
				cloneObj.userProperties = (NVProperties)userProperties.clone();
			if(childrenKeys != null)
				cloneObj.childrenKeys = (Vector)childrenKeys.clone();
			if(groupNames != null)
				cloneObj.groupNames = (Vector)groupNames.clone();
			if(groupMembers != null)
				cloneObj.groupMembers = (Vector)groupMembers.clone();
			return cloneObj;
		}catch(CloneNotSupportedException cnse){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString(" Exception cloning Managed Object- ")+name+NmsUtil.GetString(":")+cnse,null);
			return null;	
		}
	}

	/**
	 * Sets the ManagedObject properties from a Properties object. 
	 */
	public void setProperties(Properties p){
		if(p == null){
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Properties object is Null"),2);
			return;
		}

		String s;

		// prop and p are the same object, so every remove below strips the caller's Properties;
		// what is left at the end becomes user properties.
		Properties prop = p;
		// The name is never changed here; the key is dropped so it cannot fall through to the user
		// properties.
		if((s = p.getProperty("name")) != null){
			if(!s.equals(name))
				NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Object Name cannot be changed ")+name,2);
			prop.remove("name");
		}
		// Parse failures abort the whole call: fields parsed before the bad value keep their new
		// values, and type, tester, group lists and user properties are not applied at all.
		try{
			if((s = p.getProperty("pollInterval")) != null){
				pollInterval = Integer.parseInt(s);
				prop.remove("pollInterval");
			}
			if((s = p.getProperty("statusPollEnabled")) != null){
				// Any value other than "true", ignoring case, reads as false, which also resets
				// the failure threshold to 1 as setStatusPollEnabled does.
				statusPollEnabled = Boolean.valueOf(s).booleanValue();
				if(statusPollEnabled == false)
					failureThreshold = 1;
				prop.remove("statusPollEnabled");
			}
			if((s = p.getProperty("status")) != null){
				int sevStatus=Integer.parseInt(s);
				// A status rejected by isValidSeverity leaves the current status as it was but
				// still removes the key.
				if(isValidSeverity(sevStatus))
					status = sevStatus;
				prop.remove("status");
			}
			if((s = p.getProperty("statusChangeTime")) != null){
				statusChangeTime = Long.parseLong(s);
				prop.remove("statusChangeTime");
			}
			if((s = p.getProperty("statusUpdateTime")) != null){
				statusUpdateTime = Long.parseLong(s);
				prop.remove("statusUpdateTime");
			}
			if((s = p.getProperty("displayName")) != null){
				displayName = s;
				prop.remove("displayName");
			}
			if((s = p.getProperty("failureCount")) != null){
				failureCount = Integer.parseInt(s);
				prop.remove("failureCount");
			}
			if((s = p.getProperty("failureThreshold")) != null){
				int fT = Integer.parseInt(s);
				// Zero or negative thresholds are ignored, matching setFailureThreshold, so the
				// threshold stays at least 1.
				if(fT > 0)
					failureThreshold = fT;
				prop.remove("failureThreshold");
			}
			if((s = p.getProperty("discoveryStats")) != null){
				discoveryStats = s;
				prop.remove("discoveryStats");
			}
		}catch(Exception e){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error setting Properties of ManagedObject") +e,null);
			return;
		}
		if((s = p.getProperty("type")) != null){
			type = s;
			prop.remove("type");
		}
		if((s = p.getProperty("tester")) != null){
			tester = s;
			prop.remove("tester");
		}
		if((s = p.getProperty("uClass")) != null){
			uClass = s;
			prop.remove("uClass");
		}
		if((s = p.getProperty("classname")) != null){
			classname = s;
			prop.remove("classname");
		}
		if((s = p.getProperty("webNMS")) != null){
			webNMS = s;
			prop.remove("webNMS");
		}
		if((s = p.getProperty("groupNames")) != null){
			// Tokens split on whitespace, the inverse of the space-joined form written by
			// getProperties; a group name holding a space cannot survive the round trip.
			StringTokenizer st = new StringTokenizer(s);
			if(groupNames == null)
				groupNames = new Vector();
			groupNames.removeAllElements();
			while(st.hasMoreTokens())
				groupNames.addElement(st.nextToken());
			prop.remove("groupNames");
		}
		if((s = p.getProperty("managed")) != null){
			managed = Boolean.valueOf(s).booleanValue();
			prop.remove("managed");
		}
		// stringstatus is derived from status in getProperties, so it is discarded rather than
		// stored as a user property.
		if((s = p.getProperty("stringstatus")) != null){
			prop.remove("stringstatus");
		}
		if((s = p.getProperty("groupMembers")) != null){
			StringTokenizer st = new StringTokenizer(s);
			if(groupMembers == null)
				groupMembers = new Vector();
			groupMembers.removeAllElements();
			while(st.hasMoreTokens())
				groupMembers.addElement(st.nextToken());
			prop.remove("groupMembers");
		}
		if((s = p.getProperty("parentKey")) != null){
			parentKey = s;
			prop.remove("parentKey");
		}
		if((s = p.getProperty("childrenKeys")) != null){
			StringTokenizer st = new StringTokenizer(s);
			if(childrenKeys == null)
				childrenKeys = new Vector();
			childrenKeys.removeAllElements();
			while(st.hasMoreTokens())
				childrenKeys.addElement(st.nextToken());
			prop.remove("childrenKeys");
		}
		if((s = p.getProperty("ownerName")) != null){
			// An empty owner name is kept in p and so ends up as a user property called ownerName,
			// while ownerName stays unchanged.
			if(s.length() != 0){
				prop.remove("ownerName");
				ownerName = s;
			}
		}

		if((s = p.getProperty("isGroup")) != null){
			isGroup = Boolean.valueOf(s).booleanValue();
			prop.remove("isGroup");
		}

		if((s = p.getProperty("isContainer")) != null){
			isContainer = Boolean.valueOf(s).booleanValue();
			prop.remove("isContainer");
		}

		// Whatever key was not consumed above becomes a user property; keys equal to a declared
		// field name are dropped by setUserProperty.
		for(Enumeration en = prop.propertyNames();en.hasMoreElements();){
			String key = (String)en.nextElement();
			setUserProperty(key,prop.getProperty(key));
		}
	}

	/** Pads non-negative values with leading zeros to 13 digits. */
	private String convertToString(long value){
		String test2 = String.valueOf(value);
		if(!test2.startsWith("-")){
			for(;(test2.length()  < 13);)
				test2 = "0" + test2;
		}
		return test2;
	}

	/**
	 * Returns the ManagedObject properties as a Properties object. 
	 */
	public Properties getProperties(){
		NVProperties p = new NVProperties();
		if(name != null)
			p.put("name",name);
		else p.put("name","null");

		p.put("status",String.valueOf(status));

		if(type != null)
			p.put("type",type);
		else p.put("type","null");
		// Derived for readers only; setProperties ignores it on the way back in.
		p.put("stringstatus",getStatusColor(status));
		p.put("pollInterval",(new Integer(pollInterval).toString()));
		p.put("statusChangeTime",(convertToString(statusChangeTime)));
		p.put("statusUpdateTime",(convertToString(statusUpdateTime)));
		p.put("classname",classname);
		if(webNMS != null)
			p.put("webNMS",webNMS);
		p.put("failureCount",new Integer(failureCount).toString());
		p.put("failureThreshold",new Integer(failureThreshold).toString());
		p.put("managed",String.valueOf(managed));
		p.put("statusPollEnabled",String.valueOf(statusPollEnabled));
		p.put("displayName",displayName);
		if(tester != null)
			p.put("tester",tester);
		else p.put("tester","null");
		if(uClass != null)
			p.put("uClass",uClass);
		else p.put("uClass","null");
		// Each entry is followed by one space, e.g. {a, b} gives "a b ", which the StringTokenizer
		// in setProperties splits back into a and b.
		StringBuffer groupName = new StringBuffer();
		if(groupNames != null){
			for(int i = 0;i < groupNames.size();i++)
				groupName.append((String)groupNames.elementAt(i)+ " ");
			p.put("groupNames",groupName.toString());
		}
		StringBuffer groupMember = new StringBuffer();
		if(groupMembers != null){
			for(int i = 0;i < groupMembers.size();i++)
				groupMember.append((String)groupMembers.elementAt(i)+ " ");
			p.put("groupMembers",groupMember.toString());
		}
		if(parentKey != null){
			p.put("parentKey",parentKey);
		}
		StringBuffer childrenKey = new StringBuffer();
		if(childrenKeys != null){
			for(int i = 0;i < childrenKeys.size();i++)
				childrenKey.append((String)childrenKeys.elementAt(i)+ " ");
			p.put("childrenKeys",childrenKey.toString());
		}
		if(ownerName != null)
			p.put("ownerName",ownerName);
		p.put("isGroup",String.valueOf(isGroup));
		p.put("isContainer",String.valueOf(isContainer));

		// User properties are copied last, so they can overwrite nothing set above only if their
		// names differ; a null value is written as an empty string.
		if(userProperties != null){
			for(Enumeration en = userProperties.keys();en.hasMoreElements();){
				String key = (String)en.nextElement();
				String val = userProperties.getProperty(key);
				if(val != null)
					p.put(key,val);
				else p.put(key,"");

			}
		}
		return p;
	}

	/**
	 *	Get the Array Values as String separated by spaces
	 */
	private String convertArrayToString(String[] array){
		StringBuffer result = new StringBuffer();
		for(int i = 0;i < array.length;i++)
			result.append(array[i] +  " ");
		return result.toString();
	}
	/**
	 *	Get the whitespace separated String to array of Strings
	 */
	private String[] convertStringToArray(String strValue){
		StringTokenizer st   = new StringTokenizer(strValue);
		String[] result      = new String[st.countTokens()];
		int i                = 0;
		while(st.hasMoreElements()){
			result[i] = st.nextToken();
			i++;
		}
		return result;
	}

	/**
	 * Returns the severity name for a given status; the name of the unknown
	 * severity if the status has no name.
	 */
	public static String getStatusColor(int sev){
		// A severity with no name falls back to the name of the unknown severity, so the result is
		// never taken from an unnamed value.
		String sevName = SeverityInfo.getInstance().getName(sev);
		if(sevName == null){
			sevName = SeverityInfo.getInstance().getName(SeverityInfo.getInstance().getUnknown());
		}

		return sevName;
	}
	/**
	 * Returns the integer value for a given severity name.
	 */
	public static int getStatus(String s){
		// A null name maps to the special purpose severity, which pollStatus treats as "no
		// result".
		if(s == null){
			return SeverityInfo.getInstance().getSpecialPurposeSeverity();
		}

		return SeverityInfo.getInstance().getValue(s);
	}


	/** Performs a status poll on the object.
	 * The status is determined by checkStatus(). When it differs from the
	 * current status the failure count is increased for non-clear statuses,
	 * and once it reaches the failure threshold the new status is set and a
	 * "Status Update" event is generated. A poll that returns the current
	 * status resets the failure count.
	 */
	public void pollStatus(){

		if(managed == true){
			try{
				int stat = status;
				int currentStatus = checkStatus();

				// The update time is stamped on every managed poll, including polls that return
				// the special purpose severity or leave the status unchanged.
				long newstatusUpdateTime = new java.util.Date().getTime();
				statusUpdateTime = newstatusUpdateTime;
				setStatusUpdateTime(statusUpdateTime);
				int tempsev =  SeverityInfo.getInstance().getSpecialPurposeSeverity();
				// The special purpose severity means no test result, so status and failure count
				// are left alone and only the update time is stored.
				if(currentStatus != tempsev){
					if(stat != currentStatus){

						// Only non-clear changes are counted; a change to clear is applied at once
						// without waiting for the threshold.
						if(!SeverityInfo.getInstance().isClear(currentStatus)){
							int fc = getFailureCount();
							//Increase the failure count; the event is generated only once it reaches the failure threshold
							setFailureCount(++fc);
							// With the default threshold of 1 the first non-clear change is
							// applied immediately; with 3, the change is applied on the third
							// successive differing poll.
							if(getFailureCount() < getFailureThreshold()){
								//Update status update time and failure count
								updateStatusUpdateTimeAndFailureCount();
								return;
							}							
						}

						//Reset the failure count and set the new status
						setFailureCount(0);
						setStatus(currentStatus);
						//Generate the event
						DBServer.topodb.genEvent("Status Update",this);

						return;
					}
					else{
						//The status holds, so earlier differing polls were not successive
						setFailureCount(0);
						//Update status update time and failure count
						updateStatusUpdateTimeAndFailureCount();

						return;
					}
				}//end of if condition unknown status 
				else{
					//Update status update time and failure count
					updateStatusUpdateTimeAndFailureCount();
					return;    
				}
			}catch(RemoteException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("error checking status ")+e,null);
				return;
			}
		}
	}

	/**
	 * Persists the update time and failure count under a lock; without the TopoAPI nothing is
	 * stored.
	 */
	private void updateStatusUpdateTimeAndFailureCount(){
		//Update the status update time and failure count
		TopoAPI topoApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		if(topoApi == null)
			return;
		try{
			// A timeout means the lock was not taken, so no unlock is attempted in that branch;
			// the other failures unlock after logging.
			topoApi.lock(this,3,DBServer.topodb.getLockTimeout());
			DBServer.topodb.comapi.updateFailureCount(this);
			topoApi.unlock(this);
		}catch(TimeoutException te){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TimeOut Exception while checking out ")+getName()+NmsUtil.GetString(" in pollStatus ")+te,null);
		}catch(NmsStorageException nse){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Storage Exception while updating FailureCount in pollStatus for ")+name+NmsUtil.GetString(" ")+nse,null);
			try{
				topoApi.unlock(this);
			}catch(RemoteException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Excpetion while unlocking object ")+getKey()+NmsUtil.GetString(" ")+e,null);
			}
		}catch(Exception ex){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while updating FailureCount in pollStatus for ")+name+NmsUtil.GetString(" ")+ex,null);
			try{
				topoApi.unlock(this);
			}catch(RemoteException e){
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Excpetion while unlocking object ")+getKey()+NmsUtil.GetString(" ")+e,null);
			}
		}
	}

	/** Overridable method, checks status for the given Managed Object.
	 * Default implementation returns the status returned by checkObjStatus
	 * This implementation can be overidden by the user to have a class specific
	 * status check.
	 */
	protected int checkStatus()throws RemoteException{
		return checkObjStatus();
	}

	/** Checks status for the given Managed Object.
	 * If a test type has been specified, the appropriate one is used. Otherwise, no test is done and the special purpose severity is returned.
	 */
	private int checkObjStatus(){
		// Stays the result if no tester applies, if the container lookup fails, or for "max" on a
		// non-container.
		int spStatus =  SeverityInfo.getInstance().getSpecialPurposeSeverity();
		if(getTester() == null) return spStatus;

		try{
			if(getTester().equalsIgnoreCase("max")){
				//To check for the max Staus of the children
				if(getIsContainer())
					spStatus = DBServer.topodb.comapi.comtorel.getMaxStatusOfChildren(getName());
			}else if(getTester().equalsIgnoreCase("latest")){
				//To check for the Latest Status
				spStatus = DBServer.topodb.childStatus;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Matched case sensitively, unlike "max" and "latest" above.
		if(getTester().equals("usertest")){
			if(getUClass() == null){
				return spStatus;
			}

			// gets the pre-instantiated tester object from the hashtable 
			if((uTest = (UserTester)DBServer.userTesters.get(getUClass())) == null){
				try {
					Class cls = Class.forName(getUClass());
					if(cls == null){
						NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("No User Test class found: ")+getUClass(),2);
						return spStatus;
					}
					uTest = (UserTester)cls.newInstance();
					DBServer.userTesters.put(getUClass(),uTest);
				}catch(Exception x){
					NmsLogMgr.TOPOUSER.log(x.toString(),2);
					return spStatus;

				}
			}

			// The user test result is returned directly; its validity is checked only later by
			// setStatus.
			return uTest.test(this,DBServer.topodb);

		}
		return spStatus;
	}

	/** Gets the key for this object, that makes it unique. */
	public String getKey(){
		// With an owner the key is name and owner joined by a tab, e.g. "router1\tadmin";
		// getKeyName returns the field names in the same layout.
		if(ownerName == null)
			return name;
		return name+"\t"+ownerName;
	}

	public String getKeyName(){
		if(ownerName == null)
			return "name";
		return "name\townerName";
	}
	/** Sets the user defined property.
	 * This will try to look for field names of this class.
	 * If the supplied property name matches with an already defined field, this method is a no-op.
	 */
	public void setUserProperty(String nam,String val){
		Class cs = getClass();
		// getDeclaredFields sees only fields of the runtime class, so names of fields declared in
		// ManagedObject itself are blocked only when the object is exactly this class.
		Field f[] = cs.getDeclaredFields();
		Vector v = new Vector();

		for(int i = 0;i < f.length;i++)
			v.addElement(f[i].getName());
		if(v.contains(nam)){
			return;
		}

		if(userProperties == null)
			userProperties = new NVProperties();
		// A null value or the text "null" in any case is stored as an empty string, which is how
		// getProperties writes a null user value.
		if(val != null && !val.equalsIgnoreCase("null"))
			userProperties.put(nam,val);
		else userProperties.put(nam,"");

	}

	/** Sets the user property for the given String pair.
	 */
	public void put(String nam,String val){
		setUserProperty(nam,val);
	}


	/** Reads a user property. */
	public String getUserProperty(String nam){
		if(userProperties == null)
			return null;
		return userProperties.getProperty(nam);
	}

	/** Removes the user property having this property name.*/
	public String removeUserProperty(String nam){
		if(userProperties == null)
			return null;
		String oldprop = userProperties.getProperty(nam);
		userProperties.remove(nam);
		return oldprop;

	}

	/** Removes this property from the user properties object.
	 * Will return the old property, if any
	 */
	public String remove(String nam){
		return removeUserProperty(nam);
	}

	/** Reads a user property. */
	public String get(String nam){
		return getUserProperty(nam);
	}


	/** Returns all the user defined properties.
	 * Never use this method to set properties.
	 */
	public Properties getUserProperties(){
		return userProperties;
	}


	/**
	 * Check whether a given severity Index is valid value to set in this MO.
	 */
	private boolean isValidSeverity(int severity){
		// Severities marked as having no criticality are rejected, except the unknown severity,
		// which is always accepted.
		if(SeverityInfo.getInstance().isNoCriticality(severity) && !SeverityInfo.getInstance().isUnknown(severity)) return false;
		return true;
	}
}
