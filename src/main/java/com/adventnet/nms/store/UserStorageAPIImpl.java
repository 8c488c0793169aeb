package com.adventnet.nms.store;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

/**
  * This is the implementation class for the UserStorageAPI interface.
  * It provides methods for storage & retrieval of personalized (user) 
  * information to be stored in the NMS server. 
  *
  */
public class UserStorageAPIImpl extends UnicastRemoteObject implements
									 UserStorageAPI, Serializable
{

	/**
	 * The default is overwritten by the constructor and is passed to CommonUserStorageAPI when the
	 * transient fields are built.
	 */
	int objectsInMem = 25;
	public UserStorageAPIImpl(int objectsInMem) throws Exception
	{
		this.objectsInMem=objectsInMem;
	}


	/**
	 * Only setInitialized changes this. It says nothing about whether comapi was created.
	 */
	boolean 			initialized           = false;
	
	/**
	 * This stays null until initializeTransientFields succeeds, and every storage method
	 * dereferences it. If construction failed, those calls end in NullPointerException.
	 */
	transient CommonUserStorageAPI	comapi	= null;


	public TransactionAPI getTransactionAPI()
	{ 
		// Requires comapi to be set, since it reaches the transaction API through comapi's fields.
		return comapi.comtorel.relapi.getTransactionAPI(); 
	}


	/**
	 * Sets the initialized value to the param value 
	 * @param b the new initialized state
	 */
	void setInitialized(boolean b) { initialized = b; }


	/**
	 * Creates the transient storage backend; failures are only reported.
	 */
	void initializeTransientFields()
	{
		try
		{
			comapi = new CommonUserStorageAPI(objectsInMem);
		}
		catch(NmsStorageException ne)
		{
			String msg = NmsUtil.GetString("Exception while getting connection from the database");
			System.err.println(msg + ne);
			ne.printStackTrace();
		}
	}

	
	/**
	 * Adds the user object to the storage.
	 * @param obj 		The user object
	 * @param userId 	The identifier for the object -its globally unique
	 * @exception NmsStorageException If the specified object with the key already exists.
	 */               
	public boolean addObject(Object obj, String userId) throws NmsStorageException, RemoteException, UserTransactionException
	{
		// The table name is the simple class name: "com.x.Prefs" gives "Prefs", and a class with
		// no package keeps its whole name, because lastIndexOf returns -1 and -1 + 1 = 0.
		String table = obj.getClass().getName();
		table = table.substring( table.lastIndexOf(".") + 1 );

		// Runs before the lookup, as in deleteObject and updateObject, so it comes ahead of any
		// read or write of storage.
		PureServerUtils.backUpInProcess();

		Object oldobj = null;

		try
		{
			oldobj = comapi.getObject( userId,table );
		}
		catch(NmsStorageException ne)
		{
				throw ne;
		}
			
			
		if( oldobj == null )
		{
			try{ comapi.addObject(obj,userId); }
			catch(NmsStorageException ne)
			{
				throw ne;
			}
			return true;
		}
		else
		{
			// A duplicate raises NmsStorageException rather than returning false, so this method
			// only ever returns true.
			throw new NmsStorageException( "Object already exists",new Exception() );
		}
	}
	
	/**
	 * The specified object is deleted from the storage 
	 * @param obj 		The object that needs to be removed
	 * @param userId 	The identifier for the object 
	 * @exception NmsStorageException If the specified object with the identifier doesnot exist
	 */  
	public boolean deleteObject(Object obj, String userId) throws NmsStorageException, RemoteException, UserTransactionException
	{
		
		String table = obj.getClass().getName();
		table = table.substring( table.lastIndexOf(".") + 1 );

		PureServerUtils.backUpInProcess();

		Object oldobj = null;

		try
		{
			oldobj = comapi.getObject( userId,table );
		}
		catch(NmsStorageException ne)
		{
			throw ne;
		}
				
		if( oldobj != null )
		{
			try
			{
				comapi.deleteObject(obj,userId);
			}
			catch(NmsStorageException ne)
			{
				throw ne;
			}
			return true;
		}
		else
		{
			// Deleting a missing object is an error, not a false return. The lookup uses the
			// simple class name of obj as the table.
			throw new NmsStorageException( "Object not available for delete",new Exception() );
		}
					
	}

	/** Checks if the storage is initialized. 
	 *   @return boolean Returns true if the storage is initialized. Or else it returns false.
	 */
	public boolean isInitialized() throws RemoteException
	{
		return initialized;
	}
	/**
	 * Updates the stored user object.
	 * @param obj 	The new user object. This object should also have the key (primary) value 
	 * @param userId	The identifier for the particular object
	 * @exception NmsStorageException If no object exists for the identifier
	 */                 
	public boolean updateObject(Object obj, String userId) throws NmsStorageException, RemoteException, UserTransactionException
	{
		String table = obj.getClass().getName();
		table = table.substring( table.lastIndexOf(".") + 1 );

		PureServerUtils.backUpInProcess();


		Object oldobj = null;
		try
		{
			oldobj = comapi.getObject( userId,table );
		}
		catch(NmsStorageException ne)
		{
			throw ne;
		}
		if( oldobj != null )
		{
			try{ comapi.updateObject(obj,userId);}
			catch(NmsStorageException ne)
			{
				throw ne;
			}
			return true;
		}
		else
		{
			// Updating needs an existing entry under the same userId and simple class name.
			throw new NmsStorageException( " object doesn't exist for update",new Exception() );
		}
		
	}

	/** Searches for the requested object
	 * @param userId 	The object identifier
	 * @param obj 		Name of the object type
	 * @returns Object The result object
	 */
	 public Object getObject(String userId,String obj) throws NmsStorageException, RemoteException, UserTransactionException
	{
		Object ret = null;
		try
		{
			ret =  comapi.getObject(userId,obj);
		}
		catch( NmsStorageException ne )
		{
			throw ne;
		}
		
		return ret;

	}


        /**
         *  Searches for the objects that match the values in the props.
         *  @param userId The user's loginid
         *  @param props Properties whose key-value pair need to be matched.
         *  @return Vector The results are combined into a Vector.
	 *  @exception NmsStorageException
         */
	 public Vector getObjects(String userId,Properties props) throws RemoteException, NmsStorageException, UserTransactionException
	 {
		Object ret = null;

		try
		{
			ret = comapi.getObjects(userId,props);
		}
		catch( NmsStorageException ne )
		{
			throw ne;
		}
		
		// A null result passes through the cast as null.
		return (Vector)ret;
	 }
	
}
