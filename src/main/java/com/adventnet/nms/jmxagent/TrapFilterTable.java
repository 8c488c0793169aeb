/*
 * Exposes a table of trap filter rows to JMX, stored either in a Hashtable keyed by row index or
 * in a Vector; each store setter clears the other. Reads reload trap data from the agent's trap
 * configuration and convert the store to TabularData through Utilities. Writes walk each incoming
 * row, look up its existing entry, and handle created and modified rows. A filter is passed to the
 * trap configuration only when it is fully specified. setAgentReference must run before
 * getTrapFilterTable, which dereferences agentName.
 */
package com.adventnet.nms.jmxagent;

import com.adventnet.common.agent.AgentException;
import com.adventnet.utils.jmx.Utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TrapFilterTable
{
	
	private AdventNet_WebNMS_MIB_JMX agentName = null;

	/**
	 * Adopts the trap configuration's own table when it has one, so rows written here land in the
	 * table it holds.
	 */
	public  void setAgentReference (AdventNet_WebNMS_MIB_JMX agentName)
	{
		this.agentName = agentName;
		if (this.agentName.trapConfImpl.trapFilterTable != null) {
			this.table = this.agentName.trapConfImpl.trapFilterTable;
		}
	}

	private TrapFilterEntry entry = null;
	private String instrClassName = "com.adventnet.nms.jmxagent.TrapFilterEntry";
	private String[] indexNames = {"TrapFilterIndex"};

	public String[] getIndexNames()
	{
		return indexNames;
	}

	private boolean[] externalIndexFlags = {false};
	private Hashtable table =null;
	private Vector vec = null;

	public void setHashtable(Hashtable tab){
		this.table = tab;
		this.vec = null;
	}

	public Hashtable getHashtable(){
		return this.table;
	}
	
	public void setTableVector(Vector vec){
		this.vec = vec;
		this.table = null;
	}

	public Vector getTableVector(){
		return this.vec;
	}
	
	
	public TrapFilterTable()
	{
		table = new Hashtable();
	}

	public javax.jmx.openmbean.TabularData getTrapFilterTable()
	{
	    	// Reloading first makes the returned table reflect the current configuration rather
	    	// than the last write.
	    	agentName.trapConfImpl.loadTrapDatas();
		try
		{
			// The Hashtable wins when both stores are set; with neither set the method returns
			// null.
			if (table != null)
			{	
				return Utilities.getTabularData (this, indexNames, table, instrClassName, null);
			}
			if (vec != null)
			{	
				return Utilities.getTabularData (this, indexNames, vec, instrClassName, null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Field-level AgentExceptions are remembered and only the last one is thrown after every row
	 * is processed. Row-level failures throw at once, leaving earlier rows already applied.
	 */
	public void setTrapFilterTable(javax.jmx.openmbean.TabularData table1) throws Exception
	{
		Object[] objs = null;
		Enumeration fieldEnum = null;
		String fieldName = null;

		AgentException aeObj = null;
		for(Enumeration e = table1.enumerate(); e.hasMoreElements();){
			objs = (Object[])e.nextElement();
			javax.jmx.openmbean.CompositeData cData = table1.getRow(objs);
			if(table!= null)
			{
				entry = (TrapFilterEntry)Utilities.getEntryFromCompositeData(table, cData, indexNames, instrClassName);
			}
			else if (vec != null)
			{
				entry = (TrapFilterEntry)Utilities.getEntryFromCompositeData(vec, cData, indexNames, instrClassName);
			}
			// A created row must not already match an entry, otherwise error code 20 is thrown.
			if (cData.getOperationType().equals("created"))
			{
				if (entry == null)
				{
					entry = new TrapFilterEntry();
					if (table != null)
					{	
						table.put(objs, entry);
					}
					else if (vec != null)
					{	
						vec.addElement(entry);
					}				

					fieldEnum = cData.enumerate();
					while ( fieldEnum.hasMoreElements() )
					{
						fieldName = (String) fieldEnum.nextElement();
						try
						{
							Utilities.setField(entry, instrClassName, fieldName, cData.getDataItem(fieldName));
						}
						catch (AgentException e1)
						{
							aeObj = e1;
						}
					}

					try
					{
						// Only a filter with setFilter 1 and non-empty class and filter names is
						// applied; other rows stay stored but unapplied. If applying fails, the
						// new row is removed again so the store never keeps it.
						if ((entry.getSetFilter().intValue() == 1) && 
						!(entry.getAlertFilterClassName().equals("")) 
						&& !(entry.getTrapFilterName().equals("")))
						{
							agentName.trapConfImpl.setTrapDatas(entry);
						}
					}
					catch (Exception aeE)
					{
						aeE.printStackTrace();
						if (table != null)
						{
							table.remove(objs);
						}
						else if (vec != null)
						{
							vec.removeElement(entry);
						}
						throw new AgentException("invalid entry", (byte) 5);
					}
				}
				else
				{
					throw new AgentException("Row already exist", (byte) 20);
				}
			}
			else if(cData.getOperationType().equals("deleted"))
			{
				throw new AgentException("Cannot delete", (byte) 5);
			}
			else if(cData.getOperationType().equals("modified"))
			{
				fieldEnum = cData.enumerate();
				while(fieldEnum.hasMoreElements())
				{
					fieldName = (String)fieldEnum.nextElement();
					// This if governs the whole try block, so unmodified fields are skipped.
					if(cData.isModified(fieldName))
					try
					{
						if (fieldName.equalsIgnoreCase("trapFilterName"))
						{
							// A name can be filled in only while it is empty. For example, a row
							// created with an empty name may get one later, but a named row cannot
							// be renamed.
							if(!entry.getTrapFilterName().equals(""))
							{
								throw new AgentException("Cannot modify filter name", (byte) 5);
							}
						}	
						Utilities.setField(entry, instrClassName, fieldName, cData.getDataItem(fieldName));
					}
					catch (AgentException e1)
					{
						aeObj = e1;
					}
				}
				try
				{
						if((entry.getSetFilter().intValue() == 1) && 
						!(entry.getAlertFilterClassName().equals("")) 
						&& !(entry.getTrapFilterName().equals("")))
						{
							agentName.trapConfImpl.setTrapDatas(entry);
						}
				}
				catch (Exception aeE)
				{
						// the filter could not be applied, so drop the entry from the table
						try
						{
							// Only the Hashtable store is searched for the entry. Any failure here
							// is printed, and the invalid entry error is still thrown.
							Enumeration trapEnum = table.keys();
							while (trapEnum.hasMoreElements())
							{
								Object key = trapEnum.nextElement();
								if(entry.equals(table.get(key)))
								{
									table.remove(key);
								}	
							}
						} 
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
						throw new AgentException("invalid entry", (byte) 5);
				}
			}
			// Marks the row as handled so it is not reported as pending again.
			cData.setOperationType("nochanges");
		}
		// Surfaces a deferred field error only after all rows have been processed.
		if (aeObj != null)
		{
			throw aeObj;		
		}
	}
}
