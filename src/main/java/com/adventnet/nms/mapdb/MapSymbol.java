package com.adventnet.nms.mapdb;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBExtendedInterface;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Defines a symbol on a map
 * It may be a node, or any user defined entity
 */
public class MapSymbol implements DBExtendedInterface, Serializable, Cloneable
{
	public MapSymbol(){}
	public MapSymbol(String name)
	{
		setName(name);
	}

	/**
	 * Objects are identified more generally by object types.
	 */
	public static Properties objTypes = new Properties();

	/**
	 * Adds an array of object types to register the map symbols using the properties
	 * @param objs object types to be added and indexed from a properties.
	 */
	public static void addObjTypes(Properties objs)
	{
		// Entries already present are overwritten; existing keys absent from objs are kept.
		Enumeration objTypeNames = objs.keys();

		while(objTypeNames.hasMoreElements()) {
			String key = (String)objTypeNames.nextElement();
			objTypes.put(key,objs.get(key));
		}
	}

	/**
	 * Gets the object corresponding to a string value
	 * @param objTypesStr the string value of the objtype
	 * @return int the corresponding object id
	 */
	public static int getIntObjType(String objTypesStr)
	{
		int objId = -1;
		if(objTypesStr == null){		
			return objId;
		}
		// A name not registered is tried as a number, so "5" resolves through the reverse lookup
		// to its registered name and then to that name's id; a name or number with no entry falls
		// back to 1 after logging.
		if(objTypes.get(objTypesStr) == null){
			try{
				// If no registered type maps to this number, objTypesStr becomes null and the
				// recursive call returns -1.
				objTypesStr = getStrObjType(Integer.parseInt(objTypesStr));
				objId = getIntObjType(objTypesStr);
			}catch(NumberFormatException e){
				objId = 1;
				System.err.println(CommonUtilCarrier.getInstance().GetString("Invalid object type: ")+objTypesStr);
			}
		}
		else{
			// Stays 1 when the registered value is not a number.
			objId = 1;
			try{
				objId = Integer.parseInt((String )objTypes.get(objTypesStr));
			}catch(NumberFormatException e){
				System.err.println(CommonUtilCarrier.getInstance().GetString("Invalid object type:")+objTypesStr+
						"::"+objTypes.get(objTypesStr));
			}
		}

		return objId;
	}

	/**
	 * Gets the string value corresponding to an object identifier
	 * @param objTypesInt the objType integer
	 * @return String the string representation for the objType
	 */

	public static String getStrObjType(int objTypesInt)
	{
		String strObj = null;
		String objIntStr = Integer.toString(objTypesInt);
		Enumeration enu = objTypes.keys();

		while(enu.hasMoreElements()){
			String obj =(String )enu.nextElement();

			// Values are compared as decimal strings, so they must be registered in that exact
			// form; the first match in enumeration order wins when two names share an id.
			if( objTypes.get(obj).equals(objIntStr)){
				strObj = obj;
				break;
			}

		}

		return strObj;

	}

	/**
	 * Name of the symbol in the map
	 */
	protected String name=null;
	public String getName(){ return name;}
	public void setName(String s) { name=s;}

	/**
	 * Name of the object this symbol represents
	 */
	protected String objName =null;
	public String getObjName() { return objName; }
	public void setObjName(String ob) { objName=ob;}

	/**
	 * Name of the map in which the symbol resides
	 */
	protected String mapName ="";
	public String getMapName() { return mapName; }
	public void setMapName(String m) { mapName=m;}

	/**
	 * The name of the owner
	 */
	protected String ownerName=null;
	public String getOwnerName(){ return ownerName ; }
	public void setOwnerName(String o) { 
		// A null or the text "null" in any case leaves any earlier owner in place, so an owner can
		// never be cleared here.
		if (o == null || o.equalsIgnoreCase("null")){
			return;
		}
		ownerName =o;
	}

	/**
	 * The map key is <mapName>\t<ownerName>
	 */
	public String getMapKey(){
		if(ownerName == null) {
			return mapName;
		}
		return mapName +"\t"+ownerName;
	}

	/**
	 * Set the map key.
	 * @param key the key of the mapname as mapname\townername
	 */
	public void setMapKey(String key){
		// Inverse of getMapKey: "netMap\tadmin" gives mapName "netMap" and ownerName "admin"; an
		// empty owner, "NULL" or "null" leaves ownerName as it was. A null key throws.
		if (key.indexOf("\t") == -1) {
			mapName = key;
		} 
		else {
			String mName = key.substring(0,key.indexOf("\t"));
			String oName = key.substring(key.indexOf("\t")+1,key.length());
			mapName = mName;
			if (!oName.equals("") && !oName.equals("NULL") && !oName.equals("null")) {
				ownerName = oName;
			}
		}

	}

	/**
	 * Gets the key of the object name as <objName>\t<ownerName>
	 */
	public String getObjKey(){

		// No object key without an object name, even when an owner is set.
		if(objName == null) {
			return null;
		}

		if(ownerName == null) {
			return objName;
		}

		return objName +"\t"+ownerName;


	}

	/**
	 * Location on the map on x-axis
	 */
	protected int locationX=-1;
	public int getX() { return locationX; }
	public void setX(int x) { locationX =x; }

	/**
	 * Location on the map on y-axis
	 */
	protected int locationY=-1;
	public int getY() { return locationY; }
	public void setY(int y) { locationY =y; }

	/**
	 * Width of the symbol
	 */
	protected int symbolWidth=-1;
	public int getWidth() { return symbolWidth; }
	public void setWidth(int width) { symbolWidth =width; }

	/**
	 * Height of the symbol
	 */
	protected int symbolHeight=-1;
	public int getHeight() { return symbolHeight; }
	public void setHeight(int height) { symbolHeight =height; }

	/**
	 * Name of the parent of the object this symbol represents
	 */
	protected String parentName=null;
	public String getParentName() { return parentName; }
	public void setParentName(String parentName) { this.parentName=parentName;}

	/**
	 * Label of the symbol
	 */
	protected String label=null;
	public String getLabel() { return label; }
	public void setLabel(String val) { label =val;}

	/**
	 * Icon used to represent the symbol
	 */
	protected String iconName=null;
	public String getIconName() { return iconName;}
	public void setIconName(String iconName) { this.iconName = iconName;}

	/**
	 * Menu to be shown when this symbol is clicked
	 */
	protected String menuName=null;
	public String getMenuName() { return menuName; }
	public void setMenuName(String menuName) { this.menuName=menuName;}

	/**
	 * Object type above which the symbol is created.
	 */
	protected int objType=-1;
	public int getObjType() { return objType; }
	public void setObjType(int objType) { this.objType=objType;}

	/**
	 * Status of the symbol. It is mostly used to represent status of
	 * the object this symbol represents
	 */
	protected int status =SeverityInfo.getInstance().getClear();
	public int getStatus(){return status;}

	/**
	 * Type of the symbol
	 */
	protected String type=null;
	public String getType() { return type; }
	public void setType(String val) { type =val;}

	protected String webNMS = "";
	public String getWebNMS() { return webNMS; }
	public void setWebNMS(String nms) { webNMS = nms; }


	/**
	 * To avoid confusion of equal name among a Group and an Object under a Group
	 * Example :-
	 * - - <MapSymbol mapName="netMap" name="ungrouped1">
	 * - - <MapSymbol mapName="netMap" name="ungrouped1" groupName="ungrouped1">
	 * On the above example second MapSymbol is a group and not an object.
	 *
	 */
	protected String groupName=null;
	protected Properties userProperties;

	public String getGroupName(){ return groupName; }
	public void setGroupName(String grpName)
	{
		if (grpName !=null) {
			groupName = grpName;
		}
	}
	public Properties getUserProperties(){ return userProperties; }

	/**
	 * Whether the map symbol is anchored.
	 * Defaults to false
	 */
	protected boolean anchored =false;
	public boolean getAnchored(){
		return anchored;
	}
	public void setAnchored(boolean anchor){
		anchored =anchor;
	}

	/**
	 * Specifies whether this map symbol is managed. Defaults to false
	 */

	 private boolean managed = false;

	/**
	 * Discover Specifies whether this map symbol should be discovered or not
	 */

	 private String discover ="NULL";

	 /**
	  * Sets a property into the map symbol key value pair
	  */
	 public void setUserProperty(String key,String value)
	 {
		 if(userProperties == null){
			 userProperties = new Properties();
		 }

		 if (value ==null || value.equalsIgnoreCase("null")) {
			 userProperties.put(key,"");
		 }else{
			 userProperties.put(key,value);
		 }
	 }

	 /**
	  * Gets the user property into the map symbol
	  */
	 public String getUserProperty(String key)
	 {
		 if(userProperties == null){
			 return null;
		 }
		 return userProperties.getProperty(key);
	 }
	 public String removeUserProperty(String key)
	 {
		 if(userProperties == null){
			 return null;
		 }
		 else {
			 String removedKey = userProperties.getProperty (key);
			 userProperties.remove(key);
			 return removedKey;
		 }
	 }

	 public void setParameter(String prop, String value)
	 {
		 if(prop == null || value == null)
		 {
			 return;
		 }
		 // Label is taken verbatim, untrimmed, and "null" is kept as text.
		 if(prop.equals("label")){
			 this.label = value;
			 return;
		 }
		 String tempStr = null;

		 // The literal "null" after trimming clears the field; every value except a label is
		 // stored trimmed.
		 if(value.trim().equals("null")) {
			 tempStr = null;
		 }
		 else {
			 tempStr = value.trim();
		 }
		 try
		 {
			 if(prop.equals("name")){
				 name = tempStr;
			 }
			 else if(prop.equals("objName")){
				 objName = tempStr;
			 }
			 else if(prop.equals("type")){
				 type = tempStr;
			 }
			 else if(prop.equals("status")){
				 setStatusFromString(tempStr);
			 }
			 else if(prop.equals("iconName")){
				 iconName= tempStr;
			 }
			 else if(prop.equals("menuName")){
				 menuName= tempStr;
			 }
			 else if(prop.equals("mapName")){
				 mapName= tempStr;
			 }
			 else if(prop.equals("ownerName")){
				 // Same rule as setOwnerName: a null owner never overwrites an existing one.
				 if(tempStr == null || tempStr.equalsIgnoreCase("null")){
					 return;
				 }
				 ownerName = tempStr;
			 }
			 else if(prop.equals("webNMS")) {
				 webNMS = tempStr;
			 }
			 else if(prop.equals("parentName")){
				 parentName = tempStr;
			 }
			 else if(prop.equals("groupName")){
				 groupName = tempStr;
			 }
			 else if(prop.equals("objType")){
				 // Accepts either a registered type name or its number; see getIntObjType.
				 objType = getIntObjType(tempStr);
			 }
			 else if(prop.equals("x")){
				 // A non-numeric or null value throws NumberFormatException, which is logged below
				 // and leaves the field unchanged.
				 locationX = Integer.parseInt(tempStr);
			 }
			 else if(prop.equals("y")){
				 locationY = Integer.parseInt(tempStr);
			 }
			 else if(prop.equalsIgnoreCase("width")) {
				 symbolWidth = Integer.parseInt(tempStr);
			 }
			 else if(prop.equalsIgnoreCase("height")) {
				 symbolHeight = Integer.parseInt(tempStr);
			 }
			 else if(prop.equals("anchored")){
				 // Anything other than "true" in any case, including null, gives false.
				 anchored = (new Boolean(tempStr)).booleanValue();
			 }
			 else if(prop.equals("managed")){
				 managed = (new Boolean(tempStr)).booleanValue();
			 }
			 else if(prop.equals("discover")){
				 discover = tempStr;
			 }
			 else
			 {
				 // Unrecognised keys become user properties, with a null value stored as an empty
				 // string.
				 if(userProperties == null)userProperties = new Properties();
				 if(tempStr != null){
					 userProperties.put(prop,tempStr);
				 }else{
					 userProperties.put(prop,"");
				 }
			 }
		 } catch(NumberFormatException e) {
			 System.err.println(CommonUtilCarrier.getInstance().GetString("Invalid number format :")+e);
		 }
	 }

	 /**
	  * Accepts either a numeric status or a severity name; an unknown name, which maps to the
	  * special-purpose severity, leaves the status unchanged. A null str also reaches the name
	  * lookup.
	  */
	 private void setStatusFromString(String str)
	 {
		 try {
			 status =Integer.parseInt(str.trim());
		 } catch(Exception ex) {
			 int statusVal = SeverityInfo.getInstance().getValue(str);
			 if(statusVal!=SeverityInfo.getInstance().getSpecialPurposeSeverity())
			 {
				 status = statusVal;
			 }
		 }
	 }

	 public void setStatus(int status)
	 {
		 this.status =status;
	 }

	 public static String getStatusColor(int sInt)
	 {
		 String sColor=SeverityInfo.getInstance().getName(sInt);
		 // Severities with no name are shown with the unknown severity's name.
		 if(sColor == null){
			 sColor=SeverityInfo.getInstance().getName(SeverityInfo.getInstance().getUnknown());
		 }
		 return sColor;
	 }

	 public static int getStatusInt(String sColor)
	 {
		 int sInt=SeverityInfo.getInstance().getValue(sColor);
		 // Unknown colour names map to the unknown severity rather than the special-purpose value.
		 if(sInt == SeverityInfo.getInstance().getSpecialPurposeSeverity())
			 sInt=SeverityInfo.getInstance().getUnknown();
		 return sInt;
	 }


	 /** A method for API interface
	   */
	 public Properties getProperties()
	 {
		 Properties p = new Properties();
		 if(name != null){
			 p.put("name",name);
		 }else{
			 p.put("name","null");
		 }
		 if(label != null){
			 p.put("label",label);
		 }else{
			 p.put("label","null");
		 }
		 if(objName != null){
			 p.put("objName",objName);
		 }else{
			 p.put("objName","null");
		 }
		 if(type != null){
			 p.put("type",type);
		 }else{
			 p.put("type","null");
		 }
		 if(menuName != null){
			 p.put("menuName",menuName);
		 }else{
			 p.put("menuName","null");
		 }
		 if(iconName != null){
			 p.put("iconName",iconName);
		 }else{
			 p.put("iconName","null");
		 }
		 if(mapName != null){
			 p.put("mapName",mapName);
		 }else{
			 p.put("mapName","null");
		 }
		 if(ownerName != null){
			 p.put("ownerName",ownerName);
		 }
		 if(webNMS != null) {
			 p.put("webNMS",webNMS);
		 }else{
			 p.put("webNMS","null");
		 }

		 if(parentName != null){
			 p.put("parentName",parentName);
		 }else{
			 p.put("parentName","null");
		 }
		 if(groupName != null){
			 p.put("groupName",groupName);
		 }else{
			 p.put("groupName","null");
		 }

		 p.put("status",String.valueOf(status));
		 p.put("objType",String.valueOf(objType));
		 p.put("x",String.valueOf(locationX));
		 p.put("y",String.valueOf(locationY));
		 p.put("width",String.valueOf(symbolWidth));
		 p.put("height",String.valueOf(symbolHeight));
		 p.put("anchored",String.valueOf(anchored));
		 p.put("managed",String.valueOf(managed));

		 if(discover != null && !discover.equalsIgnoreCase("null")){
			 p.put("discover",discover);
		 }
		 if(userProperties != null)
		 {
			 Enumeration enu = userProperties.keys();

			 while(enu.hasMoreElements())
			 {
				 String key = (String)enu.nextElement();
				 String value = userProperties.getProperty(key);
				 if(value != null){
					 p.put(key,value);
				 }else{
					 p.put(key,"");
				 }
			 }
			 return p;
		 }
		 else
		 {
			 return p;
		 }
	 }

	 /**
	  * The keys "x", "y", "managed" and "discover" return the same field values that getProperties
	  * exports. Width and height match in any case, the
	  * others exactly.
	  */
	 public String getProperty(String key)
	 {
		 if(key.equals("name")){
			 return name;
		 }
		 else if(key.equals("label")){
			 return label;
		 }
		 else if(key.equals("objName")){
			 return objName;
		 }
		 else if(key.equals("menuName")){
			 return menuName;
		 }
		 else if(key.equals("iconName")){
			 return iconName;
		 }
		 else if(key.equals("status")){
			 return String.valueOf(status);
		 }
		 else if(key.equals("mapName")){
			 return mapName;
		 }
		 else if(key.equals("ownerName")){
			 return ownerName;
		 }
		 else if(key.equals("webNMS")) {
			 return webNMS;
		 }
		 else if(key.equals("parentName")){
			 return parentName;
		 }
		 else if(key.equals("groupName")){
			 return groupName;
		 }
		 else if(key.equals("objType")){
			 return String.valueOf(objType);
		 }
		 else if(key.equalsIgnoreCase("width")){
			 return String.valueOf(symbolWidth);
		 }
		 else if(key.equalsIgnoreCase("height")){
			 return String.valueOf(symbolHeight);
		 }
		 else if(key.equals("anchored")) {
			 return String.valueOf(anchored);
		 }
		 else if(key.equals("x")){
			 return String.valueOf(locationX);
		 }
		 else if(key.equals("y")){
			 return String.valueOf(locationY);
		 }
		 else if(key.equals("managed")){
			 return String.valueOf(managed);
		 }
		 else if(key.equals("discover") && discover != null && !discover.equalsIgnoreCase("null")){
			 return discover;
		 }
		 else if(userProperties != null)
		 {
			 Enumeration enu = userProperties.keys();

			 while(enu.hasMoreElements())
			 {
				 String keyName = (String)enu.nextElement();
				 String keyValue =userProperties.getProperty(keyName);
				 if(key.equals(keyName))
				 {
					 return keyValue;
				 }

			 }
			 return null ;
		 }
		 else
		 {
			 return null;
		 }

	 }

	 /**
	  * Each entry goes through setParameter, so the same trimming, "null" and parse rules apply.
	  */
	 public void setProperties(Properties p) {
		 Enumeration enumeration = p.propertyNames();
		 while(enumeration.hasMoreElements()) {
			 String keyName = (String)enumeration.nextElement();
			 String keyValue = (String)p.get(keyName);
			 setParameter(keyName,keyValue);
		 }
	 }

	 /**
	  * Example: name "r1", map "netMap", owner "admin" gives "r1\tnetMap\tadmin"; the field order
	  * matches getKeyName.
	  */
	 public String getKey(){
		 if(ownerName == null) {
			 return name +"\t"+mapName;
		 }
		 return name +"\t"+mapName+"\t"+ownerName;
	 }

	 public String getKeyName()
	 {
		 if(ownerName == null) {
			 return "name\tmapname";
		 }
		 return "name\tmapName\townerName";
	 }

	 public Object clone()
	 {
		 try{
			 MapSymbol ms = null;
			 // The clone is shallow, apart from userProperties, which gets its own table so edits
			 // to one copy do not reach the other.
			 ms = (MapSymbol)super.clone();
			 if(this.userProperties != null)
			 {
				 ms.userProperties = (Properties)userProperties.clone();

			 }
			 return ms;
		 }
		 catch(CloneNotSupportedException ex)
		 {
			 System.err.println(CommonUtilCarrier.getInstance().GetString(" Exception cloning mapsymbol ")+name+" "+ex);
			 return null;
		 }
	 }

	 protected String [] getSeverityNames(){
		 SeverityInfo sev = SeverityInfo.getInstance();
		 Vector v = sev.getNames();

		 String info=sev.getName(sev.getInfo());

		 // Removing from v changes the vector that getNames returned.
		 if(v!= null && v.contains(info)){
			 /* The info severity is left out of the returned names */
			 v.removeElement(info);
		 }
		 String[] severityNames = new String[v.size()];
		 for(int cnt=0; cnt<v.size();cnt++){
			 severityNames[cnt]=(String)v.elementAt(cnt);
		 }

		 return severityNames;
	 }
	 public String toString() {
		 return getKey();
	 }
	}
