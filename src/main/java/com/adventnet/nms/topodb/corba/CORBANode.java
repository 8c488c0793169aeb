package com.adventnet.nms.topodb.corba;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

/**
 * <p> 
 * <code>CORBANode</code> class extends <code>ManagedObject</code>.
 *
 * The <code>CORBANode</code> has additional properties and mentions about CORBA nodes
 *
 */

public class CORBANode extends ManagedObject 
{
	/**
	 * These are defaults. The setters below ignore null, so once a value is set a null cannot
	 * clear it.
	 */
	public String orbClassName = "com.sun.corba.se.internal.iiop.ORB";
    public String nameServiceHost = "localhost";
    public int nameServicePort;
	
	public String nameRef;
	public String  interfaceName;
	public String dictionary;

	public String statusPollCommand;
	public String dataPollIOR;
	public String statusPollIOR;

	/**
	 * setOrbClassName method is used to set the orb class name
	 *
	 * @param className ORB class name
	 */
	public void setOrbClassName(String className) 
    {
		if (className != null) 
			orbClassName = className; 
	}

	/**
	 * getOrbClassName method returns orb class name
	 *
	 * @return orbClassName  ORB class name
	 */

	public String getOrbClassName() 
    {
		return orbClassName; 
	}

	/**
	 * setNameServiceHost method is used to set the nameservice ip address
	 *
	 * @param host name service ip address
	 */

	public void setNameServiceHost(String host) 
    {
		if (host != null) 
			nameServiceHost  =  host; 
	}

	/**
	 * getNameServiceHost method returns the nameservice ip address
	 *
	 * @return nameServiceHost name service ip address
	 */

	public String getNameServiceHost() 
    {
		return  nameServiceHost; 
	}

	/**
	 * setNameServicePort method is used to set the nameservice port
	 *
	 * @param port name service port
	 */

	public void setNameServicePort(int port) 
    {
		// Any int is stored; createAndAddCorbaNode passes -1 for a bad port, and 0 remains when no
		// port was given.
		nameServicePort  = port; 
	}

	/**
	 * getNameServicePort method returns the nameservice port
	 *
	 * @return nameServicePort name service port
	 */
	public int  getNameServicePort() 
	{
		return nameServicePort; 
	}

	/**
	 * setNameRef method is used to set the name reference
	 *
	 * @param nRef name reference
	 */
	public void setNameRef(String nRef) 
    {
		if (nRef != null) 
			nameRef  = nRef; 
	}

	/**
	 * getNameRef method returns the nameRef
	 *
	 * @return nameRef name reference
	 */

	public String getNameRef() 
	{
		return nameRef;
	}

	/**
	 * setInterfaceName method is used to set the interface name
	 *
	 * @param intfName interface name
	 */
	public void setInterfaceName(String  intfName) 
    {
		if (intfName != null) 
			interfaceName = intfName; 
	}

	/**
	 * getInterfaceName method returns the  interface name
	 *
	 * @return interfaceName interface name
	 */

	public String  getInterfaceName() 
	{
		return interfaceName; 
	}

	/**
	 * setDictionary method is used to set the dictionary
	 *
	 * @param dict dictionary name/url for defining corba ojbects and operations
	 */

	public void setDictionary(String dict) 
	{
		if (dict != null) 
			dictionary = dict; 
	}

	/**
	 * getDictionary method returns the dictionary
	 *
	 * @return dictionary dictionary name/url for defining corba ojbects and operations
	 */
	public String  getDictionary() 
	{
		return dictionary; 
	}

	/**
	 * setStatusPollCommand method is used to set the status poll command
	 *
	 * @param command command for status poll
	 */

	public void setStatusPollCommand(String command) 
	{
		if (command != null) 
			statusPollCommand = command; 
	}

	/**
	 * getStatusPollCommand method returns the status poll command
	 *
	 * @return statusPollCommand command for status poll 
	 */

	public String  getStatusPollCommand() 
	{
		return statusPollCommand; 
	}

	/**
	 * setStatusPollIOR method is used to set the status poll IOR
	 *
	 * @param ior IOR for status poller
	 */

	public void setStatusPollIOR(String ior) 
	{
		if (ior != null) 
			statusPollIOR = ior; 
	}

	/**
	 * getStatusPollIOR method returns the status poll IOR
	 *
	 * @return statusPollIOR IOR of the status poller
	 */
	public String  getStatusPollIOR() 
	{
		return statusPollIOR; 
	}

	/**
	 * setDataPollIOR method is used to set the data poll IOR
	 *
	 * @param ior IOR for data poller
	 */
	public void setDataPollIOR(String ior) 
	{
		if (ior != null) 
			dataPollIOR = ior; 
	}

	/**
	 * getDataPollIOR method returns the data poll IOR
	 *
	 * @return dataPollIOR IOR of the data poller
	 */

	public String  getDataPollIOR() 
	{
		return dataPollIOR; 
	}

	/**
     * Returns the properties of the ManagedObject object as a <I>Properties</I> object(just the properties and not the capabilities) 
     * 
     * @return Properties
     */
	public Properties getProperties()
	{
		Properties prop = super.getProperties();

		if (orbClassName != null)
			prop.put ("orbClassName",  orbClassName);

		if (nameServiceHost != null)
			prop.put ("nameServiceHost", nameServiceHost);

		// This is always true, so nameServicePort is always written, including 0 or -1.
		if (String.valueOf(nameServicePort) != null)
			prop.put ("nameServicePort",  String.valueOf(nameServicePort));

		if (nameRef != null)
			prop.put ("nameRef",  nameRef);


		if (interfaceName != null)
			prop.put ("interfaceName",  interfaceName);


		if (dictionary != null)
			prop.put ("dictionary",  dictionary);

		if (statusPollCommand != null)
			prop.put ("statusPollCommand",  statusPollCommand);

		if (dataPollIOR != null)
			prop.put ("dataPollIOR",  dataPollIOR);


		if (statusPollIOR != null)
			prop.put ("statusPollIOR",  statusPollIOR);

		return prop;
	}

	/**
     * Sets the properties of the ManagedObject object given a Properties object(just the properties and not the capabilities)
     * 
     * @param prop Properties
     */
	public void setProperties(Properties prop)
	{

		// Each recognised key is consumed and removed from prop, so super.setProperties only sees
		// the remaining keys. Note that the caller's Properties object is changed.
		String str = prop.getProperty ("orbClassName");
		if (str != null)
		{
			orbClassName = str;
			prop.remove ("orbClassName");
		}
		str = prop.getProperty ("nameServiceHost");
		if (str != null)
		{
			nameServiceHost = str;
			prop.remove ("nameServiceHost");
		}
		str = prop.getProperty ("nameServicePort");
		if (str != null)
		{
			// Throws NumberFormatException on a non-numeric value. In that case the keys after
			// this one are not applied and super.setProperties is not reached.
			nameServicePort =  new Integer(str);
			prop.remove ("nameServicePort");
		}
		str = prop.getProperty ("nameRef");
		if (str != null)
		{
			nameRef = str;
			prop.remove ("nameRef");
		}
		str = prop.getProperty ("interfaceName");
		if (str != null)
		{
			interfaceName = str;
			prop.remove ("interfaceName");
		}
		str = prop.getProperty ("dictionary");
		if (str != null)
		{
			dictionary = str;
			prop.remove ("dictionary");
		}
		str = prop.getProperty ("statusPollCommand");
		if (str != null)
		{
			statusPollCommand = str;
			prop.remove ("statusPollCommand");
		}
		str = prop.getProperty ("dataPollIOR");
		if (str != null)
		{
			dataPollIOR = str;
			prop.remove ("dataPollIOR");
		}
		str = prop.getProperty ("statusPollIOR");
		if (str != null)
		{
			statusPollIOR = str;
			prop.remove ("statusPollIOR");
		}
		super.setProperties (prop);
	}
}
