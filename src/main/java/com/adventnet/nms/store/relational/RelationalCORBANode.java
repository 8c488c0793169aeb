/*
 * Maps a CORBANode to rows of a CORBANode table keyed by name and ownerName, adding its statements
 * to the ones the RelationalManagedObject superclass builds. init writes the select, insert,
 * update and delete SQL once per class and keeps their prepared statement IDs in static fields
 * shared by every instance. The other methods fetch a statement by ID, bind values from the node
 * or its Properties, and append the wrapper to the superclass's Vector. fillCustomProperties reads
 * a row back into the node only for the get statement's ID. init must run first, since the static
 * IDs are zero until it does.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.topodb.corba.CORBANode;

import java.io.StringBufferInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class RelationalCORBANode extends com.adventnet.nms.store.relational.RelationalManagedObject
{
	/**
	 * Set once all four statements are registered, so later init calls skip the SQL building while
	 * still running super.init.
	 */
	static boolean initialized = false;
	
	/**
	 * fillCustomProperties compares the ID it receives against this value to decide whether to
	 * read the row itself.
	 */
	static int psIDForGet;
	
	static int psIDForAdd;
		
	static int psIDForDelete;
	
	static int psIDForUpdate;

	public void init(RelationalAPI rapi)
	{
		// Runs before the initialized check, so the parent setup happens for every instance, not
		// just the first.
		super.init(rapi);
		if(initialized)
		{
			return;
		}
		
		// If getAlias returned names unchanged this would read "select * from CORBANode where ( (
		// name = ? ) AND ( ownerName = ? ))".
		String tempGetSql = 

			"select * from CORBANode where ( ";
		tempGetSql+="( ";
		tempGetSql+=RelationalUtil.getAlias("name");
		tempGetSql+=" = ? ) AND ";
		tempGetSql+="( ";
		tempGetSql+=RelationalUtil.getAlias("ownerName");
		tempGetSql+=" = ? )";
		tempGetSql+=")";		psIDForGet = rapi.getPreparedStatementID(tempGetSql);

		
		// The 11 placeholders are bound by position in getStatementsForAdd: name, ownerName, seven
		// settings, then the two IOR streams, so the table's column order must match.
		String tempAddSql = "insert into CORBANode values ";
		tempAddSql+= "(  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
		tempAddSql+=" )";

		psIDForAdd = rapi.getPreparedStatementID(tempAddSql);

		// The nine set columns take parameters 1 to 9 and the two key columns take 10 and 11, the
		// order getStatementsForUpdate binds them in.
		String tempUpdateSql=
			"update CORBANode set "+

			RelationalUtil.getAlias("orbClassName")+" = ?,"+

			RelationalUtil.getAlias("nameServiceHost")+" = ?,"+

			RelationalUtil.getAlias("nameServicePort")+" = ?,"+

			RelationalUtil.getAlias("nameRef")+" = ?,"+

			RelationalUtil.getAlias("interfaceName")+" = ?,"+

			RelationalUtil.getAlias("dictionary")+" = ?,"+

			RelationalUtil.getAlias("statusPollCommand")+" = ?,"+

			RelationalUtil.getAlias("statusPollIOR")+" = ?,"+

			RelationalUtil.getAlias("dataPollIOR")+" = ?"+ 

			" where ( ";
		tempUpdateSql+="( ";
		tempUpdateSql+=RelationalUtil.getAlias("name");
		tempUpdateSql+=" = ? ) AND ";
		tempUpdateSql+="( ";
		tempUpdateSql+=RelationalUtil.getAlias("ownerName");
		tempUpdateSql+=" = ? )";
		tempUpdateSql+=")";

		psIDForUpdate = rapi.getPreparedStatementID(tempUpdateSql); 
	

		String tempDeleteSql=
			"delete from CORBANode where ( ";
		tempDeleteSql+="( ";
		tempDeleteSql+=RelationalUtil.getAlias("name");
		tempDeleteSql+=" = ? ) AND ";
		tempDeleteSql+="( ";
		tempDeleteSql+=RelationalUtil.getAlias("ownerName");
		tempDeleteSql+=" = ? )";
		tempDeleteSql+=")";
 			psIDForDelete = rapi.getPreparedStatementID (tempDeleteSql);
		
		initialized = true;
	}

	public boolean fillProperties(DBInterface corbanode, Properties props)
	{
		CORBANode temp = (CORBANode) corbanode;
		// A node is filled only when a name is present; ownerName may be null and is copied as is.
		// Null props or a missing name return false and leave the node unchanged.
		if(props!=null && props.getProperty("name")!=null )
		{
			temp.setName(props.getProperty("name"));
			temp.setOwnerName(props.getProperty("ownerName"));
			temp.setProperties(props);
			return true;
		}
		return false;
	}

	public Vector getStatementsForGet(String[] criteria)
	{
		return (super.getStatementsForGet(criteria));
	}

	public Vector getCustomStatements(DBInterface di, String[] criteria)
	{
		Vector retVector =  super.getCustomStatements(di,criteria);
		
		// criteria[0] is the name and criteria[1] the ownerName; an array shorter than two throws
		// inside the try, is printed by the generic catch, and the statement is not added.
		PreparedStatementWrapper pss= relapi.fetchPreparedStatement(psIDForGet); 

		PreparedStatement ps = pss.getPreparedStatement();

		if(ps!=null)
		{
			try
			{
				ps.setString(1, criteria[0]);
				ps.setString(2, criteria[1]);
    				// Added only after both parameters bind, so a failure leaves just the
    				// superclass statements in the Vector.
    				retVector.addElement(pss);
			}
			catch(SQLException SQLex)
			{
				System.err.println("Exception setting prepared statement for  CORBANode "+criteria[0]+":"+SQLex);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return retVector;
	}

	public void fillCustomProperties(DBInterface _dbIntf,ResultSet rs,String extendedTableName)
	{
		super.fillCustomProperties(_dbIntf,rs,extendedTableName);
	}
	
	public void fillCustomProperties(DBInterface _dbIntf,ResultSet _rs,
									  PreparedStatement preparedStatement)
	{
		super.fillCustomProperties(_dbIntf,_rs,preparedStatement);
	}
	

	public void fillCustomProperties(DBInterface _dbIntf,ResultSet rs, int pstID)
	{
		CORBANode corbanode = (CORBANode) _dbIntf;
		if(pstID==psIDForGet)
		{
			try
			{
				// Only the first row is read; columns 1 and 2 hold the keys and are not copied
				// back.
				if(rs.next())
				{
					corbanode.
						
						setOrbClassName(rs.getString(3));
					
					corbanode.
						
						setNameServiceHost(rs.getString(4));
					
					corbanode.
						
						setNameServicePort(rs.getInt(5));
					
					corbanode.
						
						setNameRef(rs.getString(6));
					
					corbanode.
						
						setInterfaceName(rs.getString(7));
					
					corbanode.
						
						setDictionary(rs.getString(8));
					
					corbanode.
						
						setStatusPollCommand(rs.getString(9));
					
					// The IOR columns are binary and decoded with the platform default charset;
					// the setter is called once per line read. A NULL column gives a null stream,
					// whose exception is caught below, leaving column 11 unread.
					java.io.InputStream is10 = rs.getBinaryStream(10);	
					java.io.BufferedReader in10 = new java.io.BufferedReader(new java.io.InputStreamReader(is10)); 
					String line10 = null;
					while((line10=in10.readLine())!=null)
						corbanode.setStatusPollIOR(line10);				
					is10.close(); 
				
					java.io.InputStream is11 = rs.getBinaryStream(11);	
					java.io.BufferedReader in11 = new java.io.BufferedReader(new java.io.InputStreamReader(is11)); 
					String line11 = null;
					while((line11=in11.readLine())!=null)
						corbanode.setDataPollIOR(line11);				
					is11.close(); 
				
					return; 
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return ;
			}

		}
		else
		{
			super.fillCustomProperties(_dbIntf,rs,pstID);
		}
	}

	public Vector getStatementsForAdd(DBInterface di)
	{
			CORBANode corbanode = (CORBANode) di;

		Vector retVector = super.getStatementsForAdd(di);			

		PreparedStatementWrapper pss = relapi.fetchPreparedStatement(psIDForAdd);
		PreparedStatement ps = pss.getPreparedStatement();

		if(ps !=null )
		{
			Properties props=corbanode.getProperties();

			try
			{
				
				ps.setString(1,db2str(props.getProperty("name")));
				
				ps.setString(2,db2str(props.getProperty("ownerName")));
				
				ps.setString(3,db2str(props.getProperty("orbClassName")));
				
				ps.setString(4,db2str(props.getProperty("nameServiceHost")));
				
				// The port must parse as an int; a missing or non-numeric value throws
				// NumberFormatException, which the SQLException handler does not catch, so it
				// reaches the caller.
				ps.setInt(5,Integer.parseInt(props.getProperty("nameServicePort")));
				
				ps.setString(6,db2str(props.getProperty("nameRef")));
				
				ps.setString(7,db2str(props.getProperty("interfaceName")));
				
				ps.setString(8,db2str(props.getProperty("dictionary")));
				
				ps.setString(9,db2str(props.getProperty("statusPollCommand")));
				
				// StringBufferInputStream sends one byte per char, the low eight bits, so length()
				// in chars equals the byte count; a null IOR property throws NullPointerException
				// out of the method.
				String temp0 = props.getProperty("statusPollIOR");
				ps.setBinaryStream(10,new  StringBufferInputStream(temp0), (temp0).length());
				

				String temp1 = props.getProperty("dataPollIOR");
				ps.setBinaryStream(11,new  StringBufferInputStream(temp1), (temp1).length());
				retVector.addElement(pss);
			}
			catch(SQLException ex)
			{
				System.err.println("Exception setting preparedStatement for  CORBANode :"+ex);
				ex.printStackTrace();
			}
		}
		return retVector;
	}

	public Vector getStatementsForDelete(DBInterface dbi)
	{
		CORBANode corbanode = (CORBANode) dbi;
		Vector retVector = super.getStatementsForDelete(dbi);

		PreparedStatementWrapper pss = relapi.fetchPreparedStatement(psIDForDelete);
		PreparedStatement ps = pss.getPreparedStatement();

		if(ps !=null )
		{
			try
			{
				// The delete keys come from the node's getters, while add and update read them
				// from its Properties.
				ps.setString(1,db2str(corbanode.getName()));
				
				ps.setString(2,db2str(corbanode.getOwnerName()));
				
				retVector.addElement(pss);
			}
			catch(SQLException ex)
			{
				System.err.println("Exception setting preparedStatement for  CORBANode :"+ex);
			}
		}
		return retVector;
	}

	public Vector getStatementsForUpdate(DBInterface dbi)
	{
		CORBANode corbanode = (CORBANode) dbi;
		Vector retVector = super.getStatementsForUpdate(dbi);

		PreparedStatementWrapper pss = relapi.fetchPreparedStatement(psIDForUpdate);
		

		PreparedStatement ps = pss.getPreparedStatement();

		if(ps !=null )
		{
			Properties props=corbanode.getProperties();
			try
			{
				
				ps.setString(1,db2str(props.getProperty("orbClassName")));
				
				ps.setString(2,db2str(props.getProperty("nameServiceHost")));
				
				// Same parsing rule as in getStatementsForAdd: a bad port escapes the SQLException
				// handler.
				ps.setInt(3,Integer.parseInt(props.getProperty("nameServicePort")));
				
				ps.setString(4,db2str(props.getProperty("nameRef")));
				
				ps.setString(5,db2str(props.getProperty("interfaceName")));
				
				ps.setString(6,db2str(props.getProperty("dictionary")));
				
				ps.setString(7,db2str(props.getProperty("statusPollCommand")));
				
				String temp0 =  props.getProperty("statusPollIOR");
				ps.setBinaryStream(8,new StringBufferInputStream(temp0),temp0.length());		

				String temp1 =  props.getProperty("dataPollIOR");
				ps.setBinaryStream(9,new StringBufferInputStream(temp1),temp1.length());		
				
				// The keys come last because the where clause follows the nine set columns; a name
				// and owner with no matching row make the update change nothing.
				ps.setString(10,db2str(props.getProperty("name")));
				
				ps.setString(11,db2str(props.getProperty("ownerName")));
				retVector.addElement(pss);
			}
			catch(SQLException ex)
			{
				System.err.println("Exception setting preparedStatement for  CORBANode :"+ex);
				ex.printStackTrace();
			}
		}
		return retVector;
	}
}
