/*
 * Exposes remote operations that add, replace, enable, delete, load and save event parser
 * definitions, each passed as a Properties object. Most methods change the parser vector held by
 * the running EventMgr while holding that vector's lock. They then write the whole vector to
 * conf/event.parsers under the root directory and repopulate the event parser database from it.
 * File-based load and save accept only paths that resolve inside the root directory. Parsing and
 * storage failures surface as NmsStorageException, other failures as FaultException.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

public class EventParserAPIImpl extends UnicastRemoteObject implements EventParserAPI
{
	/**
	 * Polls once a second until EventMgr.emgr exists, then registers itself as the
	 * "EventParserAPI" API and binds itself in the RMI registry under that name.
	 */
	public EventParserAPIImpl() throws RemoteException
	{
		// wait until the EventMgr has been initialized
		while(EventMgr.emgr == null)
		{	
		    try{
				Thread.sleep(1000);
			}catch(Exception e){
			}
		}
		if(EventMgr.emgr == null)
		{
			String msg = new StringBuffer().append(NmsUtil.GetString("In EventPaserAPIImpl : EventMgr not yet")).append(NmsUtil.GetString("initialized. Cannot proceed.")).toString();
			NmsLogMgr.EVENTERR.fail(msg, null);
			return;
		}
		NmsUtil.setAPI("EventParserAPI",this);
		com.adventnet.nms.rmi.RMIUtil.bindObjectInRegistry( this, "EventParserAPI", true );
	}

	/**
	 * Returns false for null input without changing anything. Otherwise the new parser gets the
	 * live vector and applies its values under that vector's lock, then the full vector is saved
	 * and the database rebuilt.
	 */
	public boolean setEventParser(Properties prop) throws RemoteException, NmsStorageException, FaultException
	{
		if(prop == null)
			return false;
		EventParser parser = new EventParser();
		try
		{
			parser.setProperties(prop);
			synchronized (EventMgr.emgr.parsers)
			{
				parser.parserList = EventMgr.emgr.parsers;
				parser.setValues();
			}
			saveEventParsersToFile(EventMgr.emgr.parsers,PureUtils.rootDir+"conf/event.parsers");
			EventMgr.emgr.populateEventParserDB(EventMgr.emgr.parsers);
			return true;
		}
		catch(NoSuchElementException n)
		{
			throw new NmsStorageException(n.getMessage(),n);
		}
		catch(ArrayStoreException ex)
		{
			throw new NmsStorageException(ex.getMessage(),ex);
		}
		catch (NmsStorageException ne)
		{
			throw ne;
		}
		catch (IOException ie)
		{
			throw new FaultException(ie.getMessage(),ie);
		}
		catch(Exception e)
		{
            throw new FaultException(e.getMessage(),e);
		}
	}

	/**
	 * Returns false for a null or empty array. With erase_all_configs true, all existing parsers
	 * are cleared before any new one is applied. setEventParser takes the same lock again, which
	 * Java monitors allow, and writes the file and database once per element.
	 */
	public boolean setEventParsers(Properties[] prop,boolean erase_all_configs)throws RemoteException, NmsStorageException, FaultException
	{
		if(prop == null)
			return false;
		int no_of_parser = prop.length;
		if(no_of_parser == 0)
			return false;
		boolean result = true,res;
		try
		{
			synchronized(EventMgr.emgr.parsers)
			{
				if(erase_all_configs == true)
					EventMgr.emgr.parsers.removeAllElements();
				for(int i = 0; i < no_of_parser; i++)
				{
					res = setEventParser(prop[i]);
					// Once any call returns false the result stays false, and later elements are
					// still applied. For example, results true, false, true give false.
					if(result)
						result = res;
				}
			}
			return result;
		}
		catch(NoSuchElementException e1)
		{
			throw new NmsStorageException(e1.getMessage(),e1);
		}
		catch(ArrayStoreException e2)
		{
			throw new NmsStorageException(e2.getMessage(),e2);
		}
		catch(IOException ie)
		{
			throw new FaultException(ie.getMessage(),ie);
		}
		catch(RuntimeException s)
		{
			throw new FaultException(s.getMessage(),s);
		}
	}

	/**
	 * Removes only the first parser whose name equals nm and returns true if one was removed. The
	 * file and database are rewritten even when nothing matched. A null nm fails on the first
	 * comparison and becomes a FaultException, but with an empty vector no comparison runs and
	 * false is returned.
	 */
	public boolean deleteEventParser(String nm)throws RemoteException, NmsStorageException, FaultException
	{
		boolean res = false;
		try
		{
			synchronized(EventMgr.emgr.parsers)
			{
				int i,no_of_parser;
				no_of_parser=(EventMgr.emgr.parsers).size();
				for(i = 0; i < no_of_parser; i++)
				{
					if(nm.equals(((EventParser)(EventMgr.emgr.parsers).elementAt(i)).name))
					{
						EventMgr.emgr.parsers.removeElementAt(i);
						res = true;
						break;
					}
				}
			}
			saveEventParsersToFile(EventMgr.emgr.parsers,PureUtils.rootDir+"conf/event.parsers");
			EventMgr.emgr.populateEventParserDB(EventMgr.emgr.parsers);
			return res;
		}
		catch(NmsStorageException nse)
		{
			String msg = new StringBuffer().append(NmsUtil.GetString("NmsStorageException caught in EventParserAPIImpl. ")).append(nse).toString();
			NmsLogMgr.EVENTERR.fail(msg, nse);
			throw nse;
		}
		catch(NoSuchElementException n)
		{
			throw new NmsStorageException(n.getMessage(),n);
		}
		catch(ArrayStoreException ex)
		{
			throw new NmsStorageException(ex.getMessage(),ex);
		}
		catch (IOException iex)
		{
			throw new FaultException(iex.getMessage(),iex);
		}
		catch(RuntimeException s)
		{
			throw new FaultException(s.getMessage(),s);
		}
	}

	/**
	 * Save or repopulate failures are logged, not thrown, so the in-memory list stays empty even
	 * if the file still holds old parsers.
	 */
	public void deleteAllEventParsers()
	{
		try
		{
			synchronized(EventMgr.emgr.parsers)
			{
				EventMgr.emgr.parsers.removeAllElements();
			}                      
			try {
				saveEventParsersToFile(EventMgr.emgr.parsers,PureUtils.rootDir+"conf/event.parsers");
				EventMgr.emgr.populateEventParserDB(EventMgr.emgr.parsers);
			}
			catch(NmsStorageException nse)
			{
				String msg = new StringBuffer().append(NmsUtil.GetString("NmsStorageException caught in EventParserAPIImpl. ")).append(nse).toString();
				NmsLogMgr.EVENTERR.fail(msg, nse);
			}
			catch(Exception nse)
			{
				String msg = new StringBuffer().append(NmsUtil.GetString("Exception caught in EventParserAPIImpl while deleting all  EventParsers. ")).append(nse).toString();
				NmsLogMgr.EVENTERR.fail(msg, nse);
			}
		}
		catch(RuntimeException s)
		{
			throw s;
		}
	}

	/**
	 * Returns null when the path resolves outside the root directory or the file yields no
	 * parsers. Otherwise it returns one Properties per parser, in file order, without touching the
	 * live vector.
	 */
	public Properties[] getEventParsersFromFile(String filename) throws RemoteException, FaultException
	{
		Properties[] rArray = null;
		ParserList pList = new ParserList();
		try
		{
			if(!isInsideRootDir(filename))
				return null;
			pList.loadParsers(filename);
			if(pList.parsers == null || pList.parsers.size() == 0)
				return null;
			int no_of_parsers = pList.parsers.size();
			rArray = new Properties[no_of_parsers];
			EventParser parser;
			for(int i = 0; i < no_of_parsers; i++)
			{
				parser = (EventParser)pList.parsers.elementAt(i);
				rArray[i] = parser.getProperties();
			}
			return rArray;
		}
		catch(ArrayIndexOutOfBoundsException ex)
		{
			throw new FaultException(ex.getMessage(),ex);
		}
		catch(RuntimeException exp)
		{
			throw new FaultException(exp.getMessage(),exp);
		}
		catch (IOException e)
		{
			throw new FaultException(e.getMessage(),e);
		}
	}

	/**
	 * Builds parsers in a fresh list, leaving the running configuration unchanged. Writes nothing
	 * and returns false for a null array, a null or empty name, or a path outside the root. An
	 * empty array passes these checks.
	 */
	public boolean saveEventParsersToFile(Properties[] parserProperties,String filename)	throws RemoteException, NmsStorageException, FaultException
	{
	    if(parserProperties == null)
               return false;
	    if(filename == null || filename.equals(""))
	    	return false;
	    if(!isInsideRootDir(filename))
	    	return false;
		ParserList pList = new ParserList();
		EventParser parser;
		int no_of_parsers = parserProperties.length;
		try
		{
		  for( int i = 0; i < no_of_parsers; i++)
		  {
			parser = new EventParser();
			parser.setProperties(parserProperties[i]);
			// Every parser gets the same list that saveParsers later writes, not the live vector.
			parser.parserList = pList.parsers;
			parser.setValues();
		  }
		  pList.saveParsers(filename,"root");
		  return true;
		}
		catch(NoSuchElementException e1)
		{
			throw new NmsStorageException(e1.getMessage(),e1);
		}
		catch(ArrayStoreException e2)
		{
			throw new NmsStorageException(e2.getMessage(),e2);
		}
		catch(RuntimeException exp)
		{
			throw new FaultException(exp.getMessage(),exp);
		}
		catch (Exception e)
		{
			throw new FaultException(e.getMessage(),e);
		}
	}



	/**
	 * For each non-null name, sets only the first parser with that name, and names with no match
	 * are skipped. It returns without saving when the names or the live vector are null or empty.
	 * Otherwise the file and database are rewritten once, after all names are processed.
	 */
	public void enableParsers(String[] nm,boolean status)throws RemoteException, NmsStorageException, FaultException
	{
	    Vector parsers = EventMgr.emgr.parsers;
	    try
	    {
		    if(nm == null || nm.length == 0 || parsers == null || parsers.size() == 0)
				return ;
		    String name;
		    EventParser parser;
		    for(int i = 0; i < nm.length; i++)
		    {
		      	name = nm[i];
		      	if(name != null)
				    for(int j = 0; j < parsers.size(); j++)
				    {
						parser = (EventParser)parsers.elementAt(j);
						if(parser != null && name.equals(parser.getParserName()))
						{
						    parser.setEnabled(status);
						    break;
						}
				    }
		    }
		    saveEventParsersToFile(EventMgr.emgr.parsers,PureUtils.rootDir+"conf/event.parsers");
		    EventMgr.emgr.populateEventParserDB(EventMgr.emgr.parsers);
		}
		catch(NoSuchElementException n)
		{
			String msg = new StringBuffer().append(NmsUtil.GetString("NmsStorageException caught in EventParserAPIImpl. ")).append(n).toString();
			NmsLogMgr.EVENTERR.fail(msg, n);
			throw new NmsStorageException(n.getMessage(),n);
		}
		catch(ArrayStoreException e)
		{
			String msg = new StringBuffer().append(NmsUtil.GetString("NmsStorageException caught in EventParserAPIImpl. ")).append(e).toString();
			NmsLogMgr.EVENTERR.fail(msg, e);
			throw new NmsStorageException(e.getMessage(),e);
		}
		catch (NmsStorageException ne)
		{
			throw ne;
		}
		catch (IOException ie)
		{
			throw new FaultException(ie.getMessage(),ie);
		}
		catch(Exception e2)
		{
			throw new FaultException(e2.getMessage(),e2);
		}
	}

	/**
	 * Canonicalizes root and file so that "..", "." and symbolic links are resolved, then walks up
	 * the file's parents until one equals the root. For root /opt/nms, the file
	 * /opt/nms/conf/a.parsers reaches /opt/nms after two parent steps and returns true. The path
	 * /opt/nms/../etc/x becomes /opt/etc/x, climbs to / without a match, and returns false.
	 */
	private static boolean isInsideRootDir(String filename)
	{
		try
		{
			String root = PureUtils.rootDir;
			// A null or empty root falls back to the current working directory.
			File base = new File(root == null || root.length() == 0 ? "." : root).getCanonicalFile();
			for(File f = new File(filename).getCanonicalFile(); f != null; f = f.getParentFile())
			{
				if(f.equals(base))
					return true;
			}
			return false;
		}
		catch(IOException e)
		{
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * Wraps the live vector itself in a ParserList and writes it with the "root" argument. A null
	 * vector or name returns without writing.
	 */
	private void  saveEventParsersToFile(Vector parsers,String fileName)throws RemoteException, IOException
	{
		try
		{
			if(parsers == null || fileName == null)
				return;
			ParserList pList = new ParserList();
			pList.parsers   = parsers;
			pList.saveParsers(fileName,"root");
		}
		catch (IOException e)
		{
			throw e;
		}
	}
}
