package com.adventnet.nms.mapdb;

import java.util.Enumeration;
import java.util.Properties;

/**
  *This class is inherited from the  MapSymbol Class.
  *This class represents the information for Graph Symbols on the map.
  *We add the extra parameters 
  *like the default topology and current topology to this class.
 **/

public class MapContainer extends MapSymbol
{

	public MapContainer()
	{
		
	}
		
	public MapContainer(String str)
	{
		setName(str);		
	}
	
	/**
	 * Null by default. getProperties reports a null here as "grid", while getProperty returns the
	 * null unchanged.
	 */
	protected String currentTopology=null;

	/**
	  * The variable which defines the default topology for this 
	  * symbol. A set of dialogs like the properties dialogs for 
	  * the symbol and the container of the symbol, use it to fill 
	  * the default topology attribute in them.
	 **/
	protected String topology="grid";
	/**
	  * The containment properties of the symbol.
	 **/
	protected boolean containment=true;

	public void setContainment(boolean containment)
	{
		this.containment=containment;
	}
	
	public boolean getContainment()
	{
		return containment;
	}
			
	public String getTopology()
	{
		return topology;	
	}
	public String getCurrentTopology()
	{
		return currentTopology;		
	}
	public void setTopology(String topology)
	{
		this.topology = topology;
	}
	public void setCurrentTopology(String currentTopology)
	{
		this.currentTopology = currentTopology;
	}
	
	/**
	 * setLayout and getLayout are aliases for currentTopology, not for topology.
	 */
	public void setLayout(String layout)
	{
		currentTopology=layout;
	}

	public String getLayout()
	{
		return currentTopology;
	}

	/**
	 * The function which provides the values for the fields in this
	 * class to the caller. Beside the fields of this class, this
	 * method calls the super classes method to get values for the
	 * fields defined in them.
	 *
	 * @param key It takes the name of any field in this class or 
	 * super classes to return the object.
	 * @return The method returns null if the value of key is not 
	 * there in any of its hierarchy. 
	 **/
	public String getProperty(String key)
	{
		// key must not be null, because equals is called on it.
		if(key.equals("currentTopology")) 
			return currentTopology;
		else if(key.equals("containment")) 
		    return String.valueOf(containment);
		else if(key.equals("topology")) 
			return topology;
		else        return super.getProperty(key);
	
	}
	
	public Properties getProperties()
	{
		Properties prop=super.getProperties();
		if(currentTopology!=null)
			prop.put("currentTopology",currentTopology);
		else
			prop.put("currentTopology","grid");

		if(topology!=null)
			prop.put("topology",topology);
		else prop.put("topology","grid");
		
		if(getContainment()==true)
			prop.put("containment","true");
		else
			prop.put("containment","false");

		return prop;
	}

	
	public void setProperties(Properties prop)
	{
		if(prop==null) 
			return;
		
		String value=null;
		String key;
		// propertyNames also lists keys inherited from the defaults chain, but get only looks in
		// the top table. Such keys arrive with a null value and setParameter ignores them.
		for (Enumeration e = prop.propertyNames(); e.hasMoreElements() ; ) {
			key=(String) e.nextElement();
			value=(String) prop.get(key);
			setParameter(key,value);
		}

	}
	
	public void setParameter(String key,String value)
	{
		// A null key or value is skipped, so a field cannot be cleared to null this way.
		if((key==null)||(value==null)) 
			return;
		
		if(key.equals("topology")) this.topology=value;
		else if(key.equals("currentTopology")) 
			this.currentTopology = value;
		else if(key.equals("containment"))
		{
		    // Anything but "true" (trimmed, any case) turns containment off, e.g. "yes" gives
		    // false.
		    if(value.trim().equalsIgnoreCase("true")) 
			setContainment(true);
		    else        
			setContainment(false);
		}
		else 
			super.setParameter(key,value);

		
	}
	public Object clone()
	{
		MapContainer mc=(MapContainer)super.clone();
		return mc;
	}
	
	
}
