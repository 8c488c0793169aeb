package com.adventnet.nms.mapdb;

/**
  * This interface keeps the constant values for the MapSession
  * Objects. These objects are used as arguments to the 
  * classes and subclasses of MapSessionBE class.
 **/
		
public interface MapConstants
{
/******************** Constants used by the server and the map applet ************/
/** This constant indicates that the server is ready **/
public static final int READY=100; 
/** This constant indicates that the client has decided to close the session**/
public static final int MAS_CLOSE=4; 
/** This constant is used to save the map **/
public static final int MAS_SAVE=5; 
/** This constant indicates that there had been an error **/
public static final int MAS_ERROR=6; 
/** This constant is used while passing strings to be appended **/
public static final int MAS_APPEND=7; 
/**
 * Each code is written with writeInt as the first field of a message frame, as MapCommand does, so
 * the values must stay unique and identical on the server and the applet. Renumbering one breaks
 * the exchange. READY stands apart at 100, while the other codes run from 4 to 37 without gaps.
 */
public static final int MAS_UPDATE=8; 
public static final int MAS_OK=9; 
/** This constant is used by the client to indicate that it is going to send a command**/
public static final int MAS_CMD=10; 
/** This constant is used for indicating that the user wants to stop the map **/
public static final int MAS_STOP=11; 
/***STDOUT, STDERR used to send the data from the server after the execution of the commands **/
/** This constant is used by the server to send a stdout message to the client **/
public static final int MAS_STDOUT=12;
/** This constant is used by the server to send a stderr message to the client **/
public static final int MAS_STDERR=13;
/***Request for getting the maps**/
public static final int GET_MAPS = 14;
/**
 * A new code must take a value not already used in this interface, since a repeated value would
 * make two messages indistinguishable.
 */
public static final int MAS_FILE_NEW=15;
/***Send an alert message*/
public static final int SO_MANY_NEW_SYMBOLS = 16;
/***Used to tell the server that a sync file has to be received***/
public static final int GET_SYNC_FILE	= 17;
/***used to tell the server that a sync property has to be received***/
public static final int GET_SYNC_PROPERTY=18;
/***Requesting for a one time status poll***/
public static final int DO_STATUS_POLL = 19;
/**Status update from the server*/
public static final int STATUS_UPDATE =20;
/***Get the property of the managed map object***/
public static final int GET_MANAGEDOBJECT_PROP =21;
/***Set the property of the managed map object***/
public static final int SET_MANAGEDOBJECT_PROP =22;
/**Requesting the server to Start a Manager Application***/
public static final int MAS_START_APPLN = 23;
/**Sending the size of the map residing on server****/
public static final int MAS_GROUP_SIZE = 24;
/**Sending the new Properties for each Managed Map Object or a group of MMO's **/
public static final int SET_MAP_OBJECT_PROP = 25;
/**Requesting for Collective Poll Status on a set of Objects**/
public static final int DO_COLLECTIVE_STATUS_POLL = 26;
/** This constant is used to delete a map**/
public static final int DELETE_MAP = 27;
/**This Method asks for the server to invoke a class at the Frontend side**/
public static final int MAS_INVOKE_CLASS_FE = 28;
/**This Method asks for the server to invoke a class at the Backend side**/
public static final int MAS_INVOKE_CLASS_BE = 29;
/**This Method asks for the server to Delete the MapObject from the Database**/
public static final int MAS_DELETE_OBJECT = 30;
/**This Method should only be used to add the Map Object to the Database**/
public static final int ADD_NEW_MAP = 31;
/**This method only delete a particular Map from the Database, and not the object**/
public static final int MAS_DELETE_MAP_OBJECT = 32;
/**This is a update request sent to db**/
public static final int UPDATE_MAP = 33;
/**This constant is used to delete objects in bulk**/
public static final int MAS_BULK_DELETE = 34;
/**this is to remove a name from the listing or cache**/
public static final int MAS_REMOVE_NAME_FROM_CACHE =35;
/**
 * this is to refresh the views
 */
public static final int REFRESH_VIEWS =36;

/**
 * this is to get the map names
 */
public static final int GET_MAP_NAMES =37;
}
