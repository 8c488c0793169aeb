/*
 * Remote business interface of the map session: clients obtain it from MapSessionHome.create and
 * call these operations across the EJB boundary, as InterMapSessionBean does for each one. Every
 * method declares RemoteException, as EJB remote interfaces require, and exchanges Strings,
 * Properties, Vectors, ints, booleans or an Object.
 */
package com.adventnet.nms.fe.map.ejb;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface MapSessionRemote extends EJBObject
{	
	/**
	 * Map-level calls take two names, and adds or updates of symbols, containers, links and groups
	 * take two names plus a property set.
	 */
	public boolean addMap(String name1, String name2, Properties prop) throws RemoteException;
	public boolean addCustomMap(String name1, String name2, Properties prop, Properties prop1) throws RemoteException; 
	public boolean deleteMap(String name1, String name2) throws RemoteException;
	public boolean doesTheMapExist(String name1, String name2)throws RemoteException;
	public Vector getMapNames(String name) throws RemoteException; 
	public Vector getCustomMapNames(String name)throws RemoteException; 
	public Vector getDefaultMapNames(String name) throws RemoteException; 
	public boolean addSymbol(String name1, String name2, Properties prop)throws RemoteException;
	public boolean addContainer(String name1, String name2, Properties prop)throws RemoteException;
	public boolean addLink(String name1, String name2, Properties prop) throws RemoteException; 
	public boolean addGroup(String name1, String name2, Properties prop)throws RemoteException;
	public boolean updateSymbol(String name1, String name2, Properties prop)throws RemoteException;
	public boolean updateContainer(String name1, String name2, Properties prop) throws RemoteException;
	public boolean updateLink(String name1, String name2, Properties prop) throws RemoteException;
	public boolean updateGroup(String name1, String name2, Properties prop) throws RemoteException;
	/**
	 * Deletes and property lookups on map elements take a third name beside the two used
	 * elsewhere.
	 */
	public boolean deleteSymbol(String name1, String name2, String name3) throws RemoteException;
	public boolean deleteContainer(String name1, String name2, String name3) throws RemoteException;
	public boolean deleteLink(String name1, String name2 , String name3) throws RemoteException;
	public boolean deleteGroup(String name1, String name2, String name3) throws RemoteException;
	public Properties getSymbolProperties(String name1, String name2 , String name3) throws RemoteException;
	public Properties getLinkProperties(String name1, String name2 , String name3) throws RemoteException;
	/**
	 * Overloaded by parameter count; each overload is a separate remote method.
	 */
	public boolean updateMap(String name1, String name2 , Properties prop) throws RemoteException;
	public boolean updateMap(String name1, String name2 , Properties prop, Properties prop1) throws RemoteException;
	public Vector getSymbolNamesAssociatedWithObject(String name1,String name2, String name3) throws RemoteException;
	/**
	 * Declared as Object, so the returned value must be serializable or a remote reference for the
	 * call to complete.
	 */
	public Object getObject( String name1, String name2) throws RemoteException;
	/**
	 * Properties and Vector values are copied across the remote boundary, so server-side changes
	 * to prop are not seen by the caller.
	 */
	public Vector getObjects( String name1, String name2, Properties prop) throws RemoteException;
	public Vector getSymbolNames( String name1, String name2 )throws RemoteException ;
	/**
	 * The int type overloads of addMap and addCustomMap are distinct remote methods from the forms
	 * without it.
	 */
	public boolean addMap(String name1, String name2, Properties prop, int type) throws RemoteException;
	public boolean addCustomMap(String name1, String name2, Properties prop, Properties prop1, int type) throws RemoteException;
	public Properties getPropertiesOfObject(String name1, String name2) throws RemoteException;
	public Vector getObjectNamesWithProps(String name1, Properties prop) throws RemoteException;
	public Vector getCompleteList(String name1) throws RemoteException;
	public Vector getAllSymbolProps(String name1, String name2) throws RemoteException;
}
