package com.adventnet.nms.provisioning.inventorydb;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Properties;

/**
* This class represents different types of devices.
* 
* These objects are stored in the inventory database of provisioning.
* 
* All these objects represent the devices and it also used to get informations about the devices.
* 
* These objects are stored in the inventory database of provisioning.
*
* 
* The format to represent properties of a device (Inventory object) is as follows
*
* name		 - String  - Key field  - Mandatory
* description	 - String  - Optional
* type		 - String  - Mandatory 
* adminStatus	 - String  - Mandatory - This must be AVAILABLE or NOTAVAILABLE
* operationalStatus  - String  - Mandatory - This must be ACTIVE or INACTIVE or RESERVED
* classname	 - String  - Mandatory 
* location	 - String  - Optional
* vendor	 - String  - Optional
* managedObjectName  - String  - Mandatory
* contact	 - String  - Optional
* lastModifiedTime   - long     - Optional - Time from January 1, 1970, 00:00:00 GMT 
* model		 - String  - Optional
*
* The name of an object cannot be changed once it is set.
*
* This class implements <code>java.io.Serializable</code> and <code>com.adventnet.nms.store.DBInterface </code> interfaces.
*
* The objects provisioned using provisioning form the inventory.
* 
*/

public class NetworkInventory implements Serializable ,DBInterface
{
    private String name ;
    private String description ;
    private String type ;		  
    private String adminStatus ;  
    private String operationalStatus ;
    /**
     * The default value means getProperties includes "classname" even before setClassname is
     * called.
     */
    private String classname = "NetworkInventory";
    private String location ;
    private String vendor ;
    private String managedObjectName ;
    private String contact ;
    private long   lastModifiedTime; 
    private String model ;  
 
   /**    
   *These varaibles are used to provide values to set in properties
   * Names CANNOT be modified
   * Operational Status can be one of the given
   */

   private final String AVAILABLE    = "AVAILABLE"; 
   private final String NOTAVAILABLE = "NOTAVAILABLE";   
   private final String ACTIVE       = "ACTIVE";
   private final String INACTIVE     = "INACTIVE";
   private final String RESERVED     = "RESERVED";

   

   /**
   *Set the name of the device
   *
   * This method sets the name of the inventory object
   *
   * @param name  Name of the inventory object
   */

   public void 	setName(String name)
   {
     // A null argument is ignored rather than clearing the field, so once set, this and the other
     // String fields set through setters cannot be reset to null through them.
     if( name != null ) 
        this.name = name; 
   }

   /**
   *Get the name of the device
   *
   * This method gets the name of the inventory object
   *
   * @return name  Name of the inventory object
   */

   public String getName()
   {
     return name;
   }

   /**
   *set the description of the device
   *
   * This method sets the description of the inventory object
   *
   * @param description  Description of the inventory object
   */

   public void setDescription(String description)
   {           
      if(description != null )
       this.description = description;
   }

   /**
   *get the description of the device
   *
   * This method gets the description of the inventory object
   *
   * @return description  Description of the inventory object
   */

   public String getDescription()
   {
     return description;
   }

   /**
   *set the type of the device
   *
   * This method sets the type of the inventory object
   *
   * @param type  Type of the inventory object
   */

   public void setType(String type )
   {
      if(type != null)
        this.type = type;
   }

   /**
   *get the type of the device
   *
   * This method gets the type of the inventory object
   *
   * @return type  Type of the inventory object
   */

   public String getType()
   {
     return type;
   }

   /**
   *set admin status of device 
   *
   *Inventory supports 2 admin states.
   *AVAILABLE     - On rendering a device available for service it is set in  this state.
   *NOTAVAILABLE  - On rendering a device not available for service it is set in this state. 
   *
   * @param adminStatus   Admin status of the device managed by NMS of provisioning
   */

   public void setAdminStatus( String adminStatus)
   {
        if(adminStatus != null ) {
            // Only the exact, case-sensitive strings AVAILABLE and NOTAVAILABLE are kept. Any
            // other value, including "available", leaves the old status in place and only prints a
            // message, so callers get no exception.
            if( adminStatus.equals( AVAILABLE ) || adminStatus.equals( NOTAVAILABLE ) )
                this.adminStatus = adminStatus;
            else
                System.err.println("AVAILABLE and NOTAVAILABLE are the only values allowed for adminStatus");
        }
        
   }

   /**
   *get admin status of device 
   *
   *Inventory supports 2 admin states.
   *AVAILABLE     - On rendering a device available for service it is set in  this state.
   *NOTAVAILABLE  - On rendering a device not available for service it is set in this state. 
   *
   * @return adminStatus   Admin status of the device managed by NMS of provisioning
   */


   public String getAdminStatus()
   {
       return adminStatus;
   }

   
   /**
   *set operation status of device 
   *
   *operational status is set according to the device state. when a device is working properly it is set in
   *ACTIVE status. When object is stopped it is set in INACTIVE status. Reserved head end means that it is been considered
   *for some connection.And this state should be considered in head end search.
   *
   *Inventory supports 3 operational states.
   *ACTIVE        - when the device is operating fine  it is set in this state.
   *INACTIVE      - when the device is not operating fine it is set in this state. 
   *RESERVED      - when the device is reserved for some connection it is set in this state.
   *
   *
   * @param operationalStatus   operational status of the device managed by NMS of provisioning
   */

   public void setOperationalStatus( String operationalStatus)
   {          
     if(operationalStatus != null ) {
        // Only ACTIVE, INACTIVE or RESERVED are accepted, with exact case. Any other value keeps
        // the previous status and prints to standard error.
        if( operationalStatus.equals( ACTIVE ) || operationalStatus.equals( INACTIVE ) || 
			operationalStatus.equals( RESERVED ) )
           this.operationalStatus = operationalStatus;
        else
           System.err.println("ACTIVE,INACTIVE and RESERVED are the only values allowed for operationalStatus");
     }
   }

   /**
   *get operation status of device 
   *
   *operational status is set according to the device state. when a device is working properly it is set in
   *ACTIVE status. When object is stopped it is set in INACTIVE status. Reserved head end means that it is been considered
   *for some connection.And this state should be considered in head end search.
   *
   *Inventory supports 3 operational states.
   *ACTIVE        - when the device is operating fine  it is set in this state.
   *INACTIVE      - when the device is not operating fine it is set in this state. 
   *RESERVED      - when the device is reserved for some connection it is set in this state.
   *
   *
   * @return operationalStatus   operational status of the device managed by NMS of provisioning
   */

   public String getOperationalStatus()
   {
     return operationalStatus;
   }

   /**
   *set class name of inventory.
   *
   *This classname is set in order to differentiate between different types of inventory that can be managed
   *by NMS of provisioning
   *
   * @param classname   name of the class managed by NMS of provisioning
   */

   public void setClassname( String classname)
   { 
     if(classname != null )
       this.classname = classname;
   }

   /**
   *get class name of inventory.
   *
   *This classname is set in order to differentiate between different types of inventory that can be managed
   *by NMS of provisioning
   *
   * @return  classname   name of the class managed by NMS of provisioning
   */

   public String getClassname()
   {
     return classname;
   }

   /**
   *set location of device
   *
   *each device is tracked by its location. The location field is set with user determined value for a
   *device.
   *
   * @param location   location of the device managed by NMSof provisioning
   */

   public void setLocation( String location )
   {
     if( location != null )
       this.location = location;
   }

   /**
   *get location of device
   *
   *each device is tracked by its location. The location field is set with user determined value for a
   *device.
   *
   * @return location   location of the device managed by NMSof provisioning
   */
    
   public String getLocation()
   {
     return location;
   }

   /**
   *set vendor name of inventory
   *
   *Vendor name is set with vendor type such as scientific atlanta , cisco etc...
   *
   * @param vendor    vendor of the device managed by NMS of provisioning
   */

   public void setVendor( String vendor )
   {
     if( vendor != null )
       this.vendor = vendor;
   }

   /**
   *get vendor name of inventory
   *
   *Vendor name is set with vendor type such as scientific atlanta , cisco etc...
   *
   * @return  vendor    vendor of the device managed by NMS of provisioning
   */

   public String getVendor()
   {
     return vendor;
   }
      
   /**
   *set managed object name of the device
   *
   *managedObjectName is the key which gives the corresponding instance in data model plugin.
   *
   * @param managedObjectName   Key of the corresponding instance in data model plugin
   */

   public void setManagedObjectName( String managedObjectName )
   {
    if(managedObjectName != null )
       this.managedObjectName = managedObjectName;
   }

   /**
   *get managed object name of the device
   *
   *managedObjectName is the key which gives the corresponding instance in data model plugin.
   *
   * @return  managedObjectName   Key of the corresponding instance in data model plugin
   */ 

   public String getManagedObjectName()
   {
     return managedObjectName;
   }
    
   /**
   *set contact of the device
   *
   *contact information of the owner of the device should be set in this.
   *
   * @param contact   contact of the device managed by NMS of provisioning
   */
     
   public void setContact( String contact )
   {
    if( contact != null)
      this.contact = contact;
   }     
  
   /**
   *get contact of the device
   *
   *contact information of the owner of the device should be set in this.
   *
   * @return contact   contact of the device managed by NMS of provisioning
   */
    
   public String getContact()
   {
    return contact;
   }         
  
  /**
   *set last modified time of the device
   *
   *When even a small property of the device is modified the corresponding time should be updated in this to find which is
   *latest
   *
   * @param lastModifiedTime   last modified time of the device managed by NMS of provisioning
   */
    
   public void setLastModifiedTime( long lastModifiedTime )
   {
    // Milliseconds since 1970-01-01 00:00:00 GMT. No range is checked, and 0 is the value until
    // this is set.
    this.lastModifiedTime = lastModifiedTime;
   }     
  
    /**
   *get last modified time of the device
   *
   *When even a small property of the device is modified the corresponding time should be updated in this to find which is
   *latest
   *
   * @return lastModifiedTime   last modified time of the device managed by NMS of provisioning
   */
   
   public long getLastModifiedTime()
   {
    return lastModifiedTime;
   }         

    /**
   *set model of the device
   *
   *name of the device should be set into this for identification 
   *
   * @param model   model of the device managed by NMS of provisioning
   */
    
   public void setModel( String model )
   {
    if( model != null)
      this.model = model;
   }     
  
    /**
   *get model of the device
   *
   *name of the device
   *
   * @return model   model of the device managed by NMS of provisioning
   */
   
   public String getModel()
   {
    return model;
   }         

   /**
   *The properties of the device is listed out in the format expected by provisioning NMS.
   *
   * The format to represent properties of a device (Inventory object) is as follows
   *
   * name               - String  - Key
   * description        - String 
   * type               - String  
   * adminStatus        - String  
   * operationalStatus  - String  
   * classname          - String  
   * location           - String  
   * vendor             - String  
   * managedObjectName  - String  
   * contact            - String  
   * lastModifiedTime   - String
   * model              - String
   * 
   *
   */
   
    public Properties getProperties()
    {


	Properties theProp = new Properties();					     

     // A null name is stored as the literal text "null", so "name" is always present in the result
     // and a reader cannot tell an unnamed object from one really called "null". Every other
     // String field is left out when it is null.
     if( name != null )        
       theProp.put("name" , name ); 
     else 
       theProp.put("name" , "null" );

     if( description != null)
        theProp.put("description" , getDescription() );     

     if( type != null )
        theProp.put("type" , getType() );

     if( adminStatus != null )
        theProp.put("adminStatus" , getAdminStatus() );

     if( operationalStatus != null )
        theProp.put("operationalStatus" , getOperationalStatus() );

     if( classname != null)
        theProp.put("classname" , getClassname() );

     if( location != null )
        theProp.put("location" , getLocation() ); 

     if( vendor != null)
        theProp.put("vendor" , getVendor() );

     if( managedObjectName != null)
       theProp.put("managedObjectName" , getManagedObjectName() );           

     if( contact != null)
       theProp.put("contact" , getContact() );    

    // lastModifiedTime is always written, as decimal text, even when it was never set. In that
    // case the value is "0", and setProperties reads it back with Long parsing, so a value that is
    // not a number there throws NumberFormatException.
    theProp.put("lastModifiedTime" , String.valueOf( getLastModifiedTime() ) );

    if( model != null)
     theProp.put("model" , getModel() );    
     
     return theProp;        

    }

    /**
    *This method is used to set the properties given by the user to the object in database
    *
    *Only the properties present in the given set are updated; the remaining ones are left as they are.
    *
    * @param theProp Properties given by the user
    *
    */

    public void setProperties(Properties theProp)
    {
	
	 // Each property is copied only when the key maps to a non-null value, so a partial Properties
	 // leaves the other fields untouched. description, type, classname, location, vendor,
	 // managedObjectName, contact and model are written to the fields directly, while adminStatus
	 // and operationalStatus go through their setters and are checked against the allowed values.
	 String temp = null,
                val;


     // setting name

	if( theProp.containsKey("name") )
     {
	  		val = theProp.getProperty("name");

            // The name can be set once while it is still null. After that only an equal value is
            // accepted, and any other value is reported to standard output and ignored, so the key
            // returned by getKey never changes through this method. A key that is present with a
            // null value sets nothing on an unnamed object and throws NullPointerException on a
            // named one, because val.equals is called.
            if( getName() == null )
			    setName( val );
            else
	 			if( val.equals( getName() ) )    
		  			setName( val );
			    else 
                System.out.println("Error: Object name can not be changed " + val );
     }

				    
	//setting description

	 if( (temp = theProp.getProperty("description")) != null)
		description = temp;

    //setting type
	 
     if( (temp = theProp.getProperty("type")) != null)
	    type = temp;

 
     //setting adminstatus

	if( (temp = theProp.getProperty("adminStatus")) != null)

       setAdminStatus( temp );

     //setting operational status.
				
     if( (temp = theProp.getProperty("operationalStatus")) != null)

        setOperationalStatus( temp );
       
     //classname is set.
				
     if( (temp = theProp.getProperty("classname")) != null)
						
       classname = temp ;

     //setting location 
	 
     if( (temp = theProp.getProperty("location")) != null)

	    location = temp ;
	
	//setting vendor name
				
	 if( (temp = theProp.getProperty("vendor")) != null)
	
       vendor = temp;


	//setting managedObjectName 
		 
     if( (temp = theProp.getProperty("managedObjectName")) != null)

        managedObjectName = temp;

     // setting contact information
				
	 if( (temp = theProp.getProperty("contact")) != null)
	
       contact = temp;

      // setting last modified time 
				
	 if( (temp = theProp.getProperty("lastModifiedTime")) != null)
	
       lastModifiedTime = new Long( temp ).longValue();
	
     //setting model name of the object

     if( (temp = theProp.getProperty("model")) != null)
     
       model = temp;

	 
    }

    /**
    * return clone of the object
    */

    public Object clone()
    {
        // This is a shallow copy: the clone shares the same String references, which is harmless
        // because Strings are immutable. It returns null if cloning fails.
        try 
        {
            return super.clone();
        } catch ( CloneNotSupportedException e) { e.printStackTrace(); return null; }
    }
    
    /**
     * This is the name field, so it is null until a name is set. getKeyName names the matching
     * property key, "name".
     */
    public String getKey()
    {
        return this.name;
    }
    
    public String getKeyName()
    {
        return "name";
    }
}
