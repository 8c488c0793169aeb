/*
 * Adapts a remote map session to the local MapSessionBean type: each method passes its arguments
 * unchanged to the held remote reference and returns that call's result, so code written against
 * MapSessionBean reaches the server-side bean without seeing the remote interface. The reference
 * is set at most once, at construction, and any RemoteException from the remote call reaches the
 * caller as thrown.
 */
package com.adventnet.nms.fe.map.ejb;

import com.adventnet.nms.fe.map.MapSessionBean;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * Declares one method per MapSessionRemote operation with the same name and parameters, so each
 * call maps to exactly one remote call.
 */
public class InterMapSessionBean extends MapSessionBean
{
	
	/**
	 * Leaves remote null; since every method below dereferences remote, an instance built this way
	 * cannot serve map calls.
	 */
	public InterMapSessionBean()
	{
		System.out.println("Default IMSB instantiated");
	}
	/**
	 * The server-side session all calls go to; assigned only by the one-argument constructor.
	 */
	private MapSessionRemote remote=null;
	/**
	 * Stores the reference as given, null included, without contacting the server;
	 * EJBMapSessionNarrower supplies the object returned by the home's create call.
	 */
	public InterMapSessionBean(MapSessionRemote ref)
	{
		System.out.println("IMSB called with "+ref);
		remote=ref;
	}
	/**
	 * Arguments reach the remote side in the same order, and the boolean is whatever the
	 * server-side bean returns.
	 */
	public boolean addMap(String name1, String name2, Properties prop) throws RemoteException
	{
		return remote.addMap(name1, name2, prop);
	}
	   /**
	    * The two property sets are forwarded in order, prop first and prop1 second.
	    */
	   public boolean addCustomMap(String name1, String name2, Properties prop, Properties prop1) throws RemoteException
	{
		return remote.addCustomMap(name1, name2, prop, prop1);
	}
	public boolean deleteMap(String name1, String name2) throws RemoteException  
	{
		return remote.deleteMap(name1, name2);
	}
	public boolean doesTheMapExist(String name1, String name2) throws RemoteException
	{
		return remote.doesTheMapExist(name1, name2);
	}
	/**
	 * The Vector is the one produced by the remote call; its contents are decided on the server
	 * side.
	 */
	public Vector getMapNames(String name1 ) throws RemoteException 
	{
		return remote.getMapNames(name1 );
	}
	public   Vector getCustomMapNames(String name1 ) throws RemoteException
	{
		return remote.getCustomMapNames(name1);
	}
	public Vector getDefaultMapNames(String name1)throws RemoteException 
	{
		return remote.getDefaultMapNames(name1);
	}
	public boolean addSymbol(String name1, String name2,Properties prop)throws RemoteException
	{
		return remote.addSymbol( name1,  name2, prop);
	}
	public boolean addContainer(String name1, String name2,Properties prop) throws RemoteException 
	{
		return remote.addContainer( name1,  name2, prop);
	}
	public boolean addLink(String name1, String name2,Properties prop)throws RemoteException  
	{
		return remote.addLink(name1,name2,prop);
	}
	public boolean addGroup(String name1, String name2,Properties prop) throws RemoteException  
	{
		return remote.addGroup(name1,name2,prop);
	}
	public boolean updateSymbol(String name1, String name2,Properties prop)throws RemoteException  
	{
		return remote.updateSymbol( name1,  name2, prop);
	}
	public boolean updateContainer(String name1, String name2,Properties prop)throws RemoteException  
	{
		return remote.updateContainer( name1,  name2, prop);
	}
	public boolean updateLink(String name1, String name2,Properties prop)throws RemoteException  
	{
		return remote.updateLink(name1,name2,prop);
	}
	public boolean updateGroup(String name1, String name2,Properties prop) throws RemoteException  
	{
		return remote.updateGroup(name1,name2,prop);
	}
	/**
	 * Deletes and property lookups take three strings, passed through in the same positions.
	 */
	public boolean deleteSymbol(String name1, String name2, String name3)throws RemoteException  
	{
		return remote.deleteSymbol(name1,name2,name3);
	}
	public boolean deleteContainer(String name1, String name2, String name3) throws RemoteException 
	{
		return remote.deleteContainer(name1,name2,name3);
	}
	public boolean deleteLink(String name1, String name2 , String name3)throws RemoteException  
	{
		return remote.deleteLink(name1,name2,name3);
	}
	public boolean  deleteGroup(String name1, String name2, String name3) throws RemoteException 
	{
		return remote.deleteGroup(name1,name2,name3);
	}
	public Properties getSymbolProperties(String name1, String name2 , String name3) throws RemoteException 
	{
		return remote.getSymbolProperties(name1,name2,name3);
	}
	public Properties getLinkProperties(String name1, String name2 , String name3)throws RemoteException  
	{
		return remote.getLinkProperties(name1,name2,name3);
	}
	/**
	 * The two updateMap overloads map to the two remote overloads; the compiler picks one by
	 * argument count.
	 */
	public boolean updateMap(String name1, String name2 , Properties prop)throws RemoteException
	{
		return remote.updateMap(name1, name2, prop);
	}
	public boolean updateMap(String name1, String name2 , Properties prop,  Properties prop1) throws RemoteException 
	{
		return remote.updateMap(name1, name2, prop, prop1);
	}
	public Vector getSymbolNamesAssociatedWithObject(String name1,String name2, String name3) throws RemoteException 
	{
	    return remote.getSymbolNamesAssociatedWithObject(name1, name2, name3);
	}
	/**
	 * Returns whatever the remote call yields, typed only as Object, so callers must cast.
	 */
	public Object getObject( String name1, String name2 )throws RemoteException
	{
	    return remote.getObject(name1,name2 );
	}
	public Vector getObjects( String name1, String name2, Properties prop )throws RemoteException 
	{
	    return remote.getObjects(name1, name2, prop);
    	}
	public Vector getSymbolNames( String name1, String name2 )  throws RemoteException  
	{
	    return remote.getSymbolNames(name1,name2)  ;
	}
	 /**
	  * The int type variants call the matching remote overloads, so the type value reaches the
	  * server unchanged.
	  */
	 public boolean addMap(String name1, String name2, Properties prop, int type) throws RemoteException 
  	{
		return remote.addMap(name1, name2, prop, type);
	}
	 public boolean addCustomMap(String name1, String name2, Properties prop, Properties prop1, int type)  throws RemoteException 
	{
		return remote.addCustomMap(name1, name2, prop, prop1, type);
	
	}
	public Properties getPropertiesOfObject(String name1, String name2) throws RemoteException 
	{
		return remote.getPropertiesOfObject(name1,name2);
	}
	public Vector getObjectNamesWithProps(String name1, Properties prop) throws RemoteException 
	{
		return remote.getObjectNamesWithProps(name1,prop);
	}
	public Vector getCompleteList(String name1) throws RemoteException 
	{
		return remote.getCompleteList(name1);
	}
	 public Vector getAllSymbolProps(String name1, String name2) throws RemoteException
	{
			return remote.getAllSymbolProps( name1,  name2);
	}


}
