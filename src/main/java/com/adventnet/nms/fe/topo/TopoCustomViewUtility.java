/*
 * Supplies the topology-database specifics for CustomViewUtility: the default table columns, a
 * rule for when a view's criteria can fetch all properties, and the list of tables a query must
 * span. The table list is built in two steps. A DISTINCT query finds every classname for a given
 * type, and each class's managed-object hierarchy is then mapped to table names and merged without
 * duplicates.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.db.SQLTopoUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.CustomViewException;
import com.adventnet.nms.fe.common.TableColumn;
import com.adventnet.nms.fe.common.ViewCriteria;
import com.adventnet.nms.fe.utils.CustomViewUtility;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class TopoCustomViewUtility extends CustomViewUtility {

	public TopoCustomViewUtility(Connection dbConn)
	{	
		super("Network Database",dbConn);
		sqlUtil = new SQLTopoUtility(dbConn);
		// Must be set before queryGen is built, because the same table name is passed into
		// SQLQueryGenerator.
		userPropertyTable = "TOPOUSERPROPS";
        queryGen = new SQLQueryGenerator(dbConn, "TopoDB", "ManagedObject", 
	                                             userPropertyTable);
	}

	protected TableColumn[] getDefaultColumns()
	{	
		try
		{	
			// Three fixed columns, given as property name, header and width: name 150, status 70,
			// type 90.
			TableColumn[] cols = new TableColumn[3];
			cols[0] = new TableColumn("name","Name",150);
			cols[1] = new TableColumn("status","Status",70);
			cols[2] = new TableColumn("type","Type",90);
			return cols;
		}
		catch(Exception ex)
		{	return null;
		}
	}
	
	/**
	 * True when the view's own criteria contain "type" and are not OR-combined, or when props
	 * contain "type" and are actually used (no view criteria, or criteria set to append). For
	 * example, criteria {type=router} with OR off gives true; criteria {name=x} with append on
	 * plus props {type=router} also gives true.
	 */
	protected boolean canYouGetAllProps(ViewCriteria viewCriteria, Properties props)
	{	
		if(
		   ( canYouGetAllProps(viewCriteria.getCriteria()) && (!viewCriteria.isPerformOR()) )
		   	||
		 ( canYouGetAllProps(props) && ( (viewCriteria.getCriteria() == null) || viewCriteria.isAppendCriteria() ) )
			)
			return true;
		else 
			return false;
	}
	
	private boolean canYouGetAllProps(Properties props)
	{
		// A missing property set can never identify a type, so it answers false.
		if(props == null)
			return false;
		if(props.containsKey("type"))
			return true;
		else 
			return false;
	}
	
	 protected Vector getTablesToQuery(ViewCriteria viewCriteria, Properties props) throws CustomViewException
	 {	
	 	Properties properties = null;
	 	// Picks the same property source that the second half of canYouGetAllProps relies on:
	 	// props when the view has no criteria or appends, otherwise the view criteria alone.
	 	if((viewCriteria.getCriteria() == null) || viewCriteria.isAppendCriteria())
	 		properties = props;
	 	else
	 		properties = viewCriteria.getCriteria();
	 
	 	String type =null;
	 	if(properties != null)	
	 		type = properties.getProperty("type");
	 	// Without a type there is no narrowed table list, and callers receive null.
	 	if(type == null)
	 		return null;
	 	else
	 		return getAllTablesToQuery(type);
	 }
	 
     private Vector getAllTablesToQuery(String type) throws CustomViewException
     {
     	Vector entities = new Vector();
     	Vector ret = new Vector();
     	String[] reqProps = new String[1];
     	reqProps[0] = "classname";
     	Properties props = new Properties();
     	// Only the type constraint is applied, so the result covers every class of objects with
     	// that type.
     	props.setProperty("type",type);
     	
     	try
     	{	
     		String allEntitiesQuery = queryGen.getSqlString(reqProps,props);
     		// Keeps the generated FROM/WHERE tail and swaps the select list for a DISTINCT
     		// classname column, giving one row per distinct class.
     		String entitiesQuery = "SELECT DISTINCT(ManagedObject." + sqlUtil.getAlias("classname") + ") " + allEntitiesQuery.substring(allEntitiesQuery.indexOf("FROM"));
     		entities = sqlUtil.executeQuery(entitiesQuery,true,false);
     	}
     	catch(SQLException ex)
     	{	throw new CustomViewException("SQLException occured while getting the list of tables to be queried for the type " + type,ex);	
     	}
     	
     	for(Enumeration e = entities.elements(); e.hasMoreElements();)
     	{	String className = (String)e.nextElement();
     		try
     		{
     		  // Each class is expanded into its hierarchy through commonAPI cast to ThinTopoAPI,
     		  // so every table in the chain is queried.
     		  String[] moHierarchy = ((ThinTopoAPI)commonAPI).getMOHierarchyForClass("ticket!!",className); 
     			for(int i = 0;i < moHierarchy.length;i++)
     			{	String tableName = queryGen.getTableNameForClass(moHierarchy[i]);
     				// Deduplicates while keeping first-seen order, since classes sharing ancestors
     				// yield the same tables.
     				if(!ret.contains(tableName))
     					ret.add(tableName);
     			}
     		}
     		catch(RemoteException ex)
     		{	throw new CustomViewException("RemoteException occured while getting the list of tables to be queried for the type " + type,ex);
     		}
     		catch (ClassNotFoundException ex)
			{
				// RemoteException and ClassNotFoundException are both wrapped with the type in the
				// message, which stops the whole scan.
				throw new CustomViewException(
						"ClassNotFoundException occured while getting the list of tables to be queried for the type "
								+ type, ex);
			}
     	}
     	return ret;
     }
 
	
}
