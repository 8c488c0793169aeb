/*
 * Keeps a persistent DBHashtable that maps each name to "N" for a node or "G" for a group. It also
 * keeps two in-memory caches built from that table: a comma-joined node string and a vector of
 * group names. Every mutator changes the table, calls saveState and then refreshes the matching
 * cache. dropTheTrapPDU therefore reads only the caches, plus group membership fetched at call
 * time through EventMgr. The constructor restores the table and builds both caches; if that fails,
 * it logs the error and the caches keep their empty initial values.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBHashtable;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class maintains the nodes and groups for which received traps are dropped,
 * and provides the APIs to the server side components for adding them to or removing them from that list.
 */
class MoTrapRelMaintainer
{
	/**
	 * A name is a single key, so disabling a name as a group replaces an existing node entry with
	 * the same name, and the reverse also holds.
	 */
	private DBHashtable trap_disabled_mo;
	/**
	 * Comma-joined node names. For example, entries r1=N, r2=N and g1=G give "r1,r2", in the
	 * table's key order.
	 */
	private String nodes = "";
    	private Vector groups = new Vector(10);
    	MoTrapRelMaintainer()
    	{
                trap_disabled_mo=new DBHashtable("TrapDisabledMO","Name","Type",false,null,false);
	  	  try
			{
		   	    trap_disabled_mo.restore();
		   	    refreshNodes();
		   	    refreshGroups();
		   }
		  catch(Exception e)
		  {
		   NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Problem in MoTrapRelMaintainer constructor, when restoring trap disabled MO details."),null);

		  }
	}
 	/**
 	 * Rebuilds the string from scratch; firstNode keeps a comma from appearing before the first
 	 * name.
 	 */
 	private void refreshNodes() throws NmsStorageException,UserTransactionException
        {
                StringBuffer sb = new StringBuffer();
                boolean firstNode = true;
		for(Enumeration keys = trap_disabled_mo.keys(); keys.hasMoreElements();)
		{
                	String name = (String)keys.nextElement();
                	String type = (String)trap_disabled_mo.get(name);
                	if(type.equalsIgnoreCase("N"))
                	{
                		if(!firstNode)
                   		{
                         		sb.append(",");
                		}
                		sb.append(name);
                		if(firstNode)
                		{
                     			firstNode = false;
                		}
                	}
            	}
           	nodes=sb.toString();
    	}
/* refreshGroups() 
 * This method first removes all the elements in the previous update and reads all the group entries from the table
 * and stores them in the Vector.
*/ 
   	 private void refreshGroups() throws NmsStorageException, UserTransactionException
    	{  	
    		 // The vector is cleared first so that groups removed from the table do not linger in
    		 // the cache.
    		 groups.removeAllElements();
		 for(Enumeration keys = trap_disabled_mo.keys(); keys.hasMoreElements();)
                {
                        String name = (String)keys.nextElement();
                	String type = (String)trap_disabled_mo.get(name);
                	if(type.equalsIgnoreCase("G"))
                	{
				groups.addElement(name);	
			}
		}
 	}
    	
    	/**
	 * Checks whether the agent of the PDU is a disabled node or a member of a disabled group.
	 * @param pdu The trap PDU received.
	 * @return true if the pdu is to be dropped false otherwise.
	 */
	boolean dropTheTrapPDU(SnmpPDU pdu) 
  	{
		// A null PDU is dropped. When both caches are empty, nothing is dropped, and the agent
		// name is never resolved.
		if(pdu == null)
 	       		return true;
 	      	if((groups == null || groups.size() == 0) && (nodes ==null || 
 			nodes.trim().equals("")))
 		{
  			return false;
		}	
		
		String devName = Parsers.getNameForAgent( pdu, null );
 		// An agent whose name cannot be resolved is never dropped.
 		if(devName == null)
 		{
  			return false;
		}
 		// check for nodes which are disabled
 		if((!nodes.equalsIgnoreCase("")  && (checkProp1(nodes, devName)))) 
 		{
  			return true;
		}
 		// check for groups
 		if((groups ==null || groups.size() ==0))
 			return false;
  		// Membership is fetched fresh for each group. A lookup exception is swallowed and treated
  		// like an empty group, so the remaining groups are still checked.
  		for(int i =0; i<groups.size(); i++) 
  		{
  			Vector v = null;
			try{
	  			if(EventMgr.getEventToTopoImpl() != null)
   					v = EventMgr.getEventToTopoImpl().getMembersOfGroup((String)groups.elementAt(i));  
				}catch(Exception e){}
   			if(v == null || v.size() ==0)
   			{
    				continue;
   			}
	   		// Members are joined in the same comma form as nodes, so [a,b,c] becomes "a,b,c". The
	   		// last element goes in after the loop, so no trailing comma is added; the check above
	   		// guarantees v is non-empty.
	   		StringBuffer buf = new StringBuffer();
			for(int k =0; k<v.size()-1; k++)
			{
	 			buf.append(v.elementAt(k).toString()).append(",");
			}
			buf.append(v.lastElement().toString());
   			if((checkProp1(buf.toString(), devName)))
			{
    				return true;
	   		}	
   		}
  		return false;
	}
        /**
         * With clearExisting set, every node entry is removed first while group entries stay, so
         * the array replaces the node list. Null elements are skipped. Returns true whenever it
         * returns; storage errors come out as exceptions.
         */
        boolean disableTrapsForNodes(String [] nodes, boolean clearExisting)
        throws NmsStorageException,UserTransactionException
    	{
                if(clearExisting)
                {
			for(Enumeration keys = trap_disabled_mo.keys(); keys.hasMoreElements();)
			{
                                String name = (String)keys.nextElement();
                        	String type = (String)trap_disabled_mo.get(name);
                        	if(type.equalsIgnoreCase("N"))
                        	{
					trap_disabled_mo.remove(name);
				}
			}
                }
		for(int i = 0; i < nodes.length;i++)
    		{
                	if( nodes[i] != null)
                	{
				trap_disabled_mo.put(nodes[i],"N");
			}
                }
    		trap_disabled_mo.saveState();
    		refreshNodes();
     		return true;
    	}

  	/**
  	 * Every name that is a disabled node is removed and saved, but the result is false if any name
  	 * was not one. For example, {"r1","g1"} with r1=N and g1=G removes r1, keeps g1 and returns
  	 * false.
  	 */
  	boolean enableTrapsForNodes(String []nodes) 
  	throws NmsStorageException,UserTransactionException
    	{
    		boolean retVal=true;
		for(int i = 0; i < nodes.length;i++)
  		{
			String nodeEntry=(String)trap_disabled_mo.get(nodes[i]);
			if(nodeEntry!=null && nodeEntry.equalsIgnoreCase("N"))
			{
      				trap_disabled_mo.remove(nodes[i]);
				continue;
			}
	     		retVal=false;
	    	}
		trap_disabled_mo.saveState();
		refreshNodes();
      		return retVal;
    	}
        /**
         * Mirrors enableTrapsForNodes for "G" entries; a name that is a node or is absent leaves
         * the table unchanged and makes the result false.
         */
        boolean enableTrapsForGroups(String [] gr) 
        throws NmsStorageException,UserTransactionException

        {
                boolean retVal = true;
                for(int i = 0; i < gr.length;i++)
                {
                        String grpEntry=(String)trap_disabled_mo.get(gr[i]);
                  	if(grpEntry!=null && grpEntry.equalsIgnoreCase("G"))
                        {
                                trap_disabled_mo.remove(gr[i]);
                        	continue;
			}
			retVal=false;
                }
		trap_disabled_mo.saveState();
		refreshGroups();	
		return retVal;
        }
	
        /**
         * Returns null on a read failure, which callers can tell apart from the empty array
         * returned when no node is disabled.
         */
        String[] getNodesDisabledForTraps()
        {
                Vector v=new Vector();
                try
                {
			for(Enumeration keys = trap_disabled_mo.keys(); keys.hasMoreElements();)
			{
                                String name = (String)keys.nextElement();
                        	String type = (String)trap_disabled_mo.get(name);
                        	if(type.equalsIgnoreCase("N"))
                        	{
                        		v.addElement(name);
				}
			}
                }
                catch( Exception e)
                {
                        NmsLogMgr.EVENTERR.fail( NmsUtil.GetString("Problem in MoTrapRelMaintainer.getNodesDisabledForTraps()."),e);
                        return null;
                }

                String [] retVal=new String[v.size()];
                for(int i=0;i<retVal.length;i++)
                {
                        retVal[i]=(String)v.elementAt(i);
                }
                return retVal;
        }
  		
	/**
	 * Same contract as getNodesDisabledForTraps, for "G" entries.
	 */
	String[] getGroupsDisabledForTraps()
       	{
                Vector v=new Vector();
                try
                {
			for(Enumeration keys = trap_disabled_mo.keys(); keys.hasMoreElements();)
			{
                        	String name = (String)keys.nextElement();
                        	String type = (String)trap_disabled_mo.get(name);
                        	if(type.equalsIgnoreCase("G"))
                        	{
                        		v.addElement(name);
				}
			}
                }
                catch( Exception e)
                {
                        NmsLogMgr.EVENTERR.fail( NmsUtil.GetString("Problem in MoTrapRelMaintainer.getGroupsDisabledForTraps()."),e);
                        return null;
                }

                String [] retVal=new String[v.size()];
                for(int i=0;i<retVal.length;i++)
                        retVal[i]=(String)v.elementAt(i);
                return retVal;

        }

	  
    	/**
    	 * flag works like clearExisting: it removes only the existing group entries before the new
    	 * names are stored as "G".
    	 */
    	boolean disableTrapsForGroups(String [] g, boolean flag)
       	throws NmsStorageException,UserTransactionException

    	{
		if(flag)
		{	
			for(Enumeration keys = trap_disabled_mo.keys(); keys.hasMoreElements();)
			{
                                String name = (String)keys.nextElement();
                        	String type = (String)trap_disabled_mo.get(name);
                        	if(type.equalsIgnoreCase("G"))
                        	{
					trap_disabled_mo.remove(name);
				}
			}
		}
		for(int i = 0; i < g.length;i++)
  		{			
                	if( g[i] != null)
                	{
				trap_disabled_mo.put(g[i],"G");
			}
    		}
    		trap_disabled_mo.saveState();
		refreshGroups();
     		return true;
    	}
    	/**
    	 * s is the candidate name and prop the comma-joined list; they are passed to
    	 * NmsUtil.checkString in that order.
    	 */
    	private boolean checkProp1(String prop,String s)
    	{
	 	return NmsUtil.checkString(s, prop);
	    	
    	}
}
