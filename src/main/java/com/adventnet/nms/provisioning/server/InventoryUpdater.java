/*
 * Applies the inventory side effects listed under InventoryUpdate elements after an operation
 * finishes. Script children run through ScriptHandler. MOUpdate children add or update a managed
 * object through ProvisioningModule's ProvToTopoIfc. SQLUpdate children run a non-SELECT SQL
 * command. MOUpdate and SQLUpdate run only when their when attribute matches the outcome. SQL runs
 * on a Connection found by context handle name in the module's volatile table, then its persistent
 * table, or on the server database when no handle name is given.
 */
package com.adventnet.nms.provisioning.server;

import com.adventnet.management.config.xml.BaseElement;
import com.adventnet.management.config.xml.InvalidTemplateException;
import com.adventnet.nms.provisioning.OperationFailedException;
import com.adventnet.nms.provisioning.ProvToTopoIfc;
import com.adventnet.nms.provisioning.xml.InventoryUpdate;
import com.adventnet.nms.provisioning.xml.MOUpdate;
import com.adventnet.nms.provisioning.xml.Property;
import com.adventnet.nms.provisioning.xml.SQLUpdate;
import com.adventnet.nms.provisioning.xml.Script;
import com.adventnet.nms.provisioning.xml.Template;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class does all the inventory updates  
 *
 */
class InventoryUpdater 
{
	private ProvisioningModule module;

	public InventoryUpdater(ProvisioningModule module)
	{
		this.module = module;
	}	

	/*
	 * when is "success" for a succeeded operation; any other value is treated as a failure
	 */ 
	void doInventoryUpdates(Operation operation, Vector inventoryUpdates, String when) throws OperationFailedException, InvalidTemplateException
	{
		// Children of every InventoryUpdate run in document order, and an exception from any child
		// stops all the rest.
		Template template = operation.template;
		// if there are no childs in InventoryUpdate then no need to do inventory updation
		if(inventoryUpdates.isEmpty())
			return;
		// Cleared after the first SQLUpdate that runs, so initializeContexts is tried at most once
		// per call, even when several SQLUpdates name missing contexts.
		boolean needToInitContext = true;

		for(int i=0, size = inventoryUpdates.size(); i < size; i++)
		{
			InventoryUpdate inventoryUpdate = (InventoryUpdate)inventoryUpdates.elementAt(i);
			NodeList childs = inventoryUpdate.getElement().getChildNodes();
			if(childs == null)
				continue;
			int count = childs.getLength();
			boolean doScript = false;
			boolean doMOUpdate = false;
			boolean doSQLUpdate = false;				

			for (int j = 0; j < count; j++)
			{
				org.w3c.dom.Node node = childs.item(j);
				// Text and comment nodes are skipped; an element with any other tag name sets no
				// flag and is ignored.
				if(!(node instanceof org.w3c.dom.Element))
					continue;
				String tagName = node.getNodeName();

				if(tagName.equals("Script"))
				{
					doScript = true;
				}
				else if(tagName.equals("MOUpdate"))
				{
					doMOUpdate = true;
				}
				else if(tagName.equals("SQLUpdate"))
				{
					doSQLUpdate = true;			
				}
			
			
				// Each flag is set and reset within the same child, so exactly one branch runs for
				// a recognised tag. Scripts ignore when and run for both outcomes.
				if(doScript)
				{
					ScriptHandler scriptHandler = new ScriptHandler(module);
					scriptHandler.processScript(new Script((org.w3c.dom.Element)node), template);					
					doScript = false;
				}
				else if(doMOUpdate)
				{
					boolean proceed = false;
					MOUpdate moUpdate = new MOUpdate((org.w3c.dom.Element)node);
					// Only the exact string success selects onSuccess; for example, both failed
					// and SUCCESS check onFailure.
					if(when.equals("success"))
					{
						proceed = verifyUpdateTag(moUpdate.getElement(), "onSuccess");
					}
					else
					{
						proceed = verifyUpdateTag(moUpdate.getElement(), "onFailure");
					}
					
					if(proceed)
					{
						doMOUpdate(moUpdate);
					}
					doMOUpdate = false;
				}
				else if(doSQLUpdate)
				{
					boolean proceed = false;
					SQLUpdate sqlUpdate = new SQLUpdate((org.w3c.dom.Element)node);
					if(when.equals("success"))
					{
						proceed = verifyUpdateTag(sqlUpdate.getElement(), "onSuccess");
					}
					else
					{
						proceed = verifyUpdateTag(sqlUpdate.getElement(), "onFailure");
					}
					
					if(proceed)
					{
						doSQLUpdate(sqlUpdate, operation.getClientID(), template, needToInitContext);
						needToInitContext = false;
					}
					doSQLUpdate = false;			
				}		

			}// for j
		}// for i
	}
	
	/*
	 * Adds or updates the managed object described by the MOUpdate tag
	 */
	private void doMOUpdate(MOUpdate moUpdate) throws OperationFailedException, InvalidTemplateException
	{
		// The topology interface is read from a static of ProvisioningModule, not from the module
		// given to the constructor.
		ProvToTopoIfc worker = (ProvToTopoIfc)ProvisioningModule.provToTopoIfc;
		if(worker == null)
		{
			throw new OperationFailedException(NmsUtil.GetString("Could not be able to get ProvToTopoIfc implementation.Hence Terminating Inventory Update Process"));
		}
		String key = moUpdate.getAttribute("MOName").trim(); 
		if(key == null || key.length() == 0) 
		{       
			throw new InvalidTemplateException(NmsUtil.GetString("Attribute value for MOName attribute cannot be empty"));
		}
		Properties props = getProperties(moUpdate); 
		String isNew = moUpdate.getAttribute("isNew").trim();

		// isNew=true adds the object under its MOClass; any other value, an empty one included,
		// updates the existing object with the properties.
		if(isNew.equalsIgnoreCase("true"))
		{
			try
			{
				worker.addObject(key,moUpdate.getAttribute("MOClass").trim(), props);
			}
			catch(Exception e)
			{
				// The failure is rewrapped with the key and the cause's message, or its toString
				// when the message is null.
				String str = (e.getMessage() != null) ?  e.getMessage() : e.toString();
				throw new OperationFailedException (MessageFormat.format (NmsUtil.GetString("Unable to add {0} into the database: {1}"), key, str));		
			}
		}		
		else
		{
			try 
			{
				worker.updateObject(key,props);
			} 
			catch(Exception e) 
			{
				String str = (e.getMessage() != null) ?  e.getMessage() : e.toString();
				throw new OperationFailedException (MessageFormat.format (NmsUtil.GetString("Unable to update {0} into the database: {1}"), key, str));		
			}
		}
		return;
	}

	private void doSQLUpdate(SQLUpdate sqlUpdate, long userid, Template template, boolean needToInitContext) throws OperationFailedException
	{

		String sql = sqlUpdate.getSQLCommand();
		if(sql == null || sql.equals(""))
			throw new OperationFailedException(NmsUtil.GetString("SQLUpdate without sqlCommand"));
		// After trimming and upper-casing, a command that starts with SELECT is refused, so a
		// lower-case select is refused too.
		if(sql.trim().toUpperCase().startsWith("SELECT"))
		throw new OperationFailedException(NmsUtil.GetString("sqlCommand in SQLUpdate should not be a SELECT command"));

		String contextHandleName  = sqlUpdate.getContextHandleName();
		// Without a handle name, the command runs through NmsUtil.relapi and a message is logged.
		if(contextHandleName == null || contextHandleName.equals(""))
		{
			SAP.err(NmsUtil.GetString("SQLUpdate without contextHandleName, Taking ProvisioningServer DB"));
			sqlUpdateUsingProvDB(sql);
			return;
		}

		Connection con = null;

		// Lookup order is the user's volatile connection found via getConnection, then a
		// persistent connection keyed by the handle name. Only when both miss and the flag allows
		// are the template's contexts initialized and both lookups repeated.
		String key = getConnection(contextHandleName, userid);
		if(key != null)
			con = (Connection)module.volatileContextHandlers.get(key);
		if(con == null)
		{
			con = (Connection)module.persistentContextHandlers.get(contextHandleName);
			if(con==null &&needToInitContext)
            {
                try
                {
                	this.module.templateInitializer.initializeContexts(template);
                }
                catch(Exception e)
                {
					String str = (e.getMessage() != null) ?  e.getMessage() : e.toString();
					throw new OperationFailedException (str);				
                }

                key = getConnection(contextHandleName, userid);
		        if(key != null)
			        con = (Connection)module.volatileContextHandlers.get(key);
                if(con==null)
			        con = (Connection)module.persistentContextHandlers.get(contextHandleName);

            }
			if(con==null)
				throw new OperationFailedException(MessageFormat.format ( NmsUtil.GetString("Context {0} not initialized"), contextHandleName));
		}

		Statement statement  = null;
		try
		{

			// Only the Statement is closed in finally; the Connection is left open in the module's
			// tables.
			statement = con.createStatement();
			statement.executeUpdate(sql);

		}
		catch (Exception e)
		{

          	String str = (e.getMessage() != null) ?  e.getMessage() : e.toString();
			throw new OperationFailedException (MessageFormat.format (NmsUtil.GetString ("Failed while executing SQL command: {0}"), str ));		
		}
		finally
		{
			try
			{
				if(statement != null)
				statement.close();
			}
			catch(SQLException e)
			{
			}
		}
	}

	private Properties getProperties(MOUpdate moupdate) throws  OperationFailedException
	{
		Vector TempProp = null;

		try
		{
			// Each Property sub-tag becomes one entry mapping its name attribute to its value
			// attribute; a repeated name keeps the last value.
			TempProp = moupdate.getSubTagsByName("Property");			
		}
		catch(InvalidTemplateException e)
		{
			throw new OperationFailedException(NmsUtil.GetString("Could not be able to get Property in MOUpdate.Terminating Inventory Update Process"));
		}
		int size = TempProp.size();
		Properties props = new Properties();
		for (int i=0;i<size;i++)
		{
			Property prop = (Property)TempProp.elementAt(i);
			props.put(prop.getAttribute("name"), prop.getAttribute("value"));
		}
		
		return props;
	}

	/*
	 * This method tells whether the update has to be done for the given result
	 * The when attribute is optional.If it is not present then onSuccess is taken as default
	 * onSuccess or onFailure is expected to be passed  
	 */
	private boolean verifyUpdateTag(org.w3c.dom.Element element, String when)
	{
		// Example: when="always" runs for both outcomes, when="onFailure" runs only for onFailure,
		// and no when attribute acts as onSuccess; matching ignores case.
		String toDo = element.getAttribute("when").trim();
		if(toDo.length()==0)
			toDo = "onSuccess";
		if(when.equalsIgnoreCase(toDo) || toDo.equalsIgnoreCase("always"))
			return true;
		else
			return false;
	}

	/**
	 * Returns the volatile-table key of this user's connection for the handle, or null. It probes
	 * the keys userid@1 up to userid@N, where N is the table size, and accepts a String value that
	 * begins with handle_userid. Example: for userid 7 and handle inv, if 7@2 maps to inv_7_x, the
	 * loop stops at i=2 and the caller uses inv_7_x to fetch the Connection from the same table.
	 */
	private String getConnection(String contextHandleName, long userid)
    {
        int i=1;
        String str = null;

        while(i<=module.volatileContextHandlers.size())
        {
            str = (String)module.volatileContextHandlers.get(String.valueOf(userid)+"@"+i);
            if(str != null)
                if(str.startsWith(contextHandleName+"_"+String.valueOf(userid)))
                    break;

            str=null;
            i++;
        }
        return str;
    }

    private void sqlUpdateUsingProvDB(String sql) throws OperationFailedException
    {
        PreparedStatement pstmt  = null;

        try
        {
			// The prepared statement is closed in finally; any error surfaces as an
			// OperationFailedException carrying its message.
			RelationalAPI relapi = NmsUtil.relapi;
			pstmt = relapi.getPreparedStatement(sql);
			relapi.executeUpdate(pstmt);

        }
        catch(Exception e)
        {
            String str = (e.getMessage() != null) ? e.getMessage() : e.toString();
			throw new OperationFailedException(str);
		}
		finally
		{
			try
			{
				if(pstmt != null)
						pstmt.close();
			}
			catch(SQLException sqle)
			{}
        }
	}

}
