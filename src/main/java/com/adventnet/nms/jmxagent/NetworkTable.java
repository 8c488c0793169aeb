/*
 * Serves the relational Network table as a JMX table whose rows are keyed by managed-object name
 * and owner name. setAgentReference stores the agent and registers the prepared statements, so it
 * must run before any read. Each public read first asks the agent's initTopo and gives null, or 0
 * rows, when that fails. Rows are walked in owner order, then in name order within an owner,
 * through a two-slot String array {name, owner}. getFirstMo and getNextMo rewrite that array in
 * place as a cursor, and getMo loads the full row for the current key; getTable and getEntries
 * size their walk from getCount, and totalRows returns that count.
 */
package com.adventnet.nms.jmxagent;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.utils.jmx.JmxTableModelListener;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.jmx.openmbean.CompositeData;
import javax.jmx.openmbean.OpenMBeanParameterInfo;
import javax.jmx.openmbean.TabularData;
import javax.jmx.openmbean.TabularParameterInfo;

public class NetworkTable implements JmxTableModelListener
{

    /**
     * Agent supplying the relational API, error reporter, topology check and child-table lookups;
     * it stays null until setAgentReference runs, so no read may come before that call.
     */
    private AdventNet_WebNMS_MIB_JMX agentName=null;

    public void setAgentReference(AdventNet_WebNMS_MIB_JMX agent)
    {
	agentName = agent;
	initPSID();
    }

    private NetworkEntry entry=null;



    private String instrClassName="com.adventnet.nms.jmxagent.NetworkEntry";
    private String[] indexNames    = {"MoNameIndex","MoOwnerName"};

    public String[] getIndexNames( )
    {
	return indexNames; 
    }

    private boolean[] externalIndexFlags={true,true};

    private Object externalHandler=null;

    public void setExternalIndexHandler(Object externalHandle)
    {
	externalHandler=externalHandle;
    }

    private Hashtable table=null;    


    private Vector vec=null;    

    /**
     * Only one of table and vec is held at a time: setting the Hashtable clears the Vector, and
     * setTableVector does the reverse.
     */
    public void setHashtable(Hashtable htable)
        {
	    table = htable;
	    vec = null;
        }


    public Hashtable getHashtable()
        {
	    return table;
        }

    public void setTableVector(Vector vec)
        {
	    this.vec = vec;
	    table = null;
        }


    public Vector getTableVector()
        {
	    return vec; 
        }
    public NetworkTable( )
        {
	    table=new Hashtable();
        }


    public TabularData getNetworkTable()
        {

	    return getTable();
        }

    /**
     * Table class name passed to getChildTableOID by getMo; the local variable of the same name in
     * getClassName is separate and does not change it.
     */
    String className = "Network";

    /**
     * Column names in row order; getTable looks up a get<name> getter on NetworkEntry for each one
     * to type the column, and makeComData fills values by these same positions.
     */
    String [] names =  {
	"MoNameIndex",
	"MoOwnerName",
	"Discover",
	"DiscoverStatus",
	"InheritingOid3",
	"InheritingTableName3",
    };

    /**
     * Reassigned with a new array on every makeComData call, and shared by the instance across
     * calls.
     */
    Object[] values =null;


	int psSelectMoID1;
	int psSelectMoID2;
	int psSelectMoID3;
	int psSelectMoID4;
	int psSelectMoID5;
	int psSelectMoCN;
	int psSelectCount;


    /**
     * Registers each query once with the agent's relational API and keeps only the returned IDs;
     * every later read fetches a statement by ID and returns it in a finally. psSelectMoID1 to
     * psSelectMoID4 drive the ordered walk, psSelectMoID5 reads one full row, and psSelectMoCN
     * reads the class name from ManagedObject.
     */
    void initPSID()
	{
	    String sql= "SELECT COUNT("+RelationalUtil.getAlias("name")+") FROM Network";

	    psSelectCount = agentName.rlAPI.getPreparedStatementID(sql);

	     sql= "SELECT MIN("+RelationalUtil.getAlias("ownerName")+") FROM Network";

	    psSelectMoID1 = agentName.rlAPI.getPreparedStatementID(sql);

	     sql= "SELECT MIN("+RelationalUtil.getAlias("name")+") FROM Network WHERE "+RelationalUtil.getAlias("ownerName")+"=?";

	    psSelectMoID2 = agentName.rlAPI.getPreparedStatementID(sql);

	    sql= "SELECT MIN("+RelationalUtil.getAlias("name")+") FROM Network WHERE "+RelationalUtil.getAlias("name")+">? AND "+RelationalUtil.getAlias("ownerName")+"=?";

	    psSelectMoID3 = agentName.rlAPI.getPreparedStatementID(sql);

	    sql= "SELECT MIN("+RelationalUtil.getAlias("ownerName")+") FROM Network WHERE "+RelationalUtil.getAlias("ownerName")+">?";

	    psSelectMoID4 = agentName.rlAPI.getPreparedStatementID(sql);
	    
	    sql= "SELECT "+RelationalUtil.getAlias("name")	+","+RelationalUtil.getAlias("ownerName")	+","+RelationalUtil.getAlias("discover")+","+RelationalUtil.getAlias("discoveryStatus")+" FROM Network WHERE "+RelationalUtil.getAlias("name")	+" =? AND "+RelationalUtil.getAlias("ownerName")+"=?";

	    psSelectMoID5 = agentName.rlAPI.getPreparedStatementID(sql);

	    sql= "SELECT "+RelationalUtil.getAlias("className")	+" FROM ManagedObject WHERE "+RelationalUtil.getAlias("ownerName")+"=? AND "+RelationalUtil.getAlias("name")+"=?";

	    psSelectMoCN = agentName.rlAPI.getPreparedStatementID(sql);
	}

	TabularData getTable()
        {
	    if(!  agentName.initTopo())
	    {
		return null;
	    }
	    Object obj=null;

	    OpenMBeanParameterInfo[] rowInfo=new OpenMBeanParameterInfo[names.length];

	    OpenMBeanParameterInfo parInfo=null;

	    try
            {
		// Column types come from the return types of NetworkEntry's getters; one missing getter
		// fails the whole table, which is reported through agentErr.
		Class cls=Class.forName(instrClassName);
		Method mtd=null;
		for(int i=0;i<names.length;i++)
		{
		    mtd=cls.getMethod("get"+names[i],null);
		    
		    String typeName=mtd.getReturnType().getName();

		    rowInfo[i]=
			new OpenMBeanParameterInfo(names[i],typeName,null,null,null);
		}
            }
	    catch(Exception e)
            {
		agentName.agentErr.fail("Exception = ",e);
		return null;
            }

	    CompositeData compData=null;

	    try {       
		// When the count query fails, getCount returns -1, the array allocation throws, and the
		// catch below turns that into null.
		int count = getCount();
		CompositeData[] rowValues=new CompositeData[count];

		// Cursor holding {name, owner}; a blank name means the first row has not been read yet, so
		// the first pass calls getFirstMo and each later pass advances with getNextMo.
		String[] arrUDIP = {"",""};   
		for(int i = 0; i <count ; i++)
                {
		    if(arrUDIP[0].trim().equals(""))
		    {
			rowValues[i]=getFirstMo(arrUDIP);
		    }
		    else
		    {
			// When the walk ends before count rows, break leaves the remaining slots of rowValues
			// null.
			if((rowValues[i] = getNextMo(arrUDIP)) == null)
			{
			    break;
			}
		    }

		}

		TabularParameterInfo paramInfo = new TabularParameterInfo(null,null,null,null,null,rowInfo,indexNames);

		return new TabularData(paramInfo,rowValues);
            }
	    catch(Exception e)
            {
		agentName.agentErr.fail("Exception ",e);
		return null;
            }

        }



    public CompositeData getEntry(Object[] names)
        {
	    if(!  agentName.initTopo())
	    {
		return null;
	    }
	    // Key order is name, then owner; both entries must be Strings or the cast throws.
	    return getMo(new String[] {(String)names[0],(String)names[1]} );	    
        }


    public CompositeData getNextEntry(Object[] names)
        {
	    if(!  agentName.initTopo())
	    {
		return null;
	    }
	    return getNextMo(new String[] {(String)names[0],(String)names[1]} );	    
        }


    public CompositeData getFirstEntry()
        {
	    if(!  agentName.initTopo())
	    {
		return null;
	    }
	     return getFirstMo(new String[] {"",""} );
        }



    /**
     * Returns key pairs for 1-based row positions start to end inclusive, walking from the first
     * row each time. For example, start=2 and end=3 add the keys seen at i=1 and i=2, then stop.
     * Each key is copied into a new array because the cursor is rewritten on every step.
     */
    public List getEntries(int start,int end)
        {


	    if(!  agentName.initTopo())
	    {
		return null;
	    }
	     ArrayList arrayList=null;
	   
	     
	        arrayList=new ArrayList();
		int count = getCount();
		String[] mo = {"",""};

		for(int i=0;i<count;i++)
		{
		    if(mo[0].trim().equals(""))
		    {
			getFirstMo(mo);
		    }
		    else
		    {
			getNextMo(mo);
		    }

		    if(i+1>=start && i+1<=end)
		    {
			arrayList.add(new Object[]{mo[0],mo[1]});
			if(i+1==end)
			{
			    break;
			}
		    }
		}
	        return arrayList;
	    

        }

    public int totalRows()
        {
	    if(!  agentName.initTopo())
	    {
		return 0;
	    }
	     return getCount();
        }

	/**
	 * rs must already sit on a row from psSelectMoID5, whose columns are name, ownerName, discover
	 * and discoveryStatus. The last two values are the inheriting OID and the child table name the
	 * agent derives from it. Any failure yields null.
	 */
	private CompositeData makeComData(ResultSet rs,
					  String inheritTblOID)
	    {
		try {
		    values=new Object[names.length];
		    values[0]=rs.getString(1);
		    values[1]=rs.getString(2);
		    values[2]=rs.getString(3);
		    values[3]=new Integer(rs.getInt(4));
		    values[4]=inheritTblOID;
		    values[5]=agentName.getChildTableName(inheritTblOID);
		    return new CompositeData(null,names,values);
		} catch(Exception ex) {
		    return null;
		}
	    }
    
	int getCount( ) {
		
		int count = 0;

		ResultSet rs = null;
		PreparedStatementWrapper pstmtWrapper = null;
		try {
			
			pstmtWrapper = 
				agentName.rlAPI.fetchPreparedStatement(psSelectCount);

			PreparedStatement ps=pstmtWrapper.getPreparedStatement();
			rs=agentName.rlAPI.executeQuery(ps);
			// COUNT returns a single row, so one next() is enough to position it.
			rs.next();
			return rs.getInt(1);
		} 
		catch(Exception ex) {
			// -1 marks a failed query; the finally still closes the result set and returns the
			// statement.
			return -1;
		}
		finally {
			try {
				// rs is still null when the fetch or query failed; the empty catch absorbs that.
				rs.close();
			} catch (Exception ex1) {}
			
			agentName.rlAPI.returnPreparedStatement(pstmtWrapper);		
		}
	}

	/**
	 * Reads the ManagedObject class name for the key, giving an empty string on any failure.
	 */
	String getClassName(String[] moSplit) {
		
		String className = "";
		ResultSet rs = null;
		PreparedStatementWrapper pstmtWrapper = null;
		try {
			
			pstmtWrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoCN);
			PreparedStatement ps=pstmtWrapper.getPreparedStatement();
			// Parameter order follows psSelectMoCN: owner name first, then name, unlike moSplit's
			// order.
			ps.setString(1,moSplit[1]);  // owner name
			ps.setString(2,moSplit[0]);  // name
			rs=agentName.rlAPI.executeQuery(ps);
			rs.next();
			return rs.getString(1);
		} 
		catch(Exception ex) {

		}
		finally {
			try {
				rs.close();
			} catch (Exception ex1) {}
			agentName.rlAPI.returnPreparedStatement(pstmtWrapper);		
		}
		return className; 
	}

CompositeData getMo(String[] moSplit) 
	{
		ResultSet rs = null;
		PreparedStatementWrapper pstmtWrapper = null;
		CompositeData compData=null;
		try {
			
			pstmtWrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID5);
			PreparedStatement ps=pstmtWrapper.getPreparedStatement();
			ps.setString(1,moSplit[0]);  // name
			ps.setString(2,moSplit[1]);  // owner name
			rs=agentName.rlAPI.executeQuery(ps);
			rs.next();
			// The child table OID is resolved from this object's class name together with the
			// fixed table class name held in className.
			compData = makeComData(rs,
			agentName.getChildTableOID(getClassName(moSplit),className));
			return compData;
		} 
		catch(Exception ex) {

		}
		finally {
			try {
				rs.close();
			} catch (Exception ex1) {}
			agentName.rlAPI.returnPreparedStatement(pstmtWrapper);		
		}
		return compData;	
	}

/**
 * Sets moSplit to the smallest owner, then to the smallest name under that owner, and loads that
 * row. On any failure, such as an empty table, it returns null and moSplit may be left partly
 * updated.
 */
CompositeData getFirstMo(String[] moSplit) 
	{
		ResultSet rs = null;
		PreparedStatementWrapper pstmtWrapper = null;
		CompositeData compData=null;
		try {
			try {
				
				pstmtWrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID1);
				PreparedStatement ps=pstmtWrapper.getPreparedStatement();
				rs=agentName.rlAPI.executeQuery(ps);
				rs.next();
				moSplit[1] = (String)rs.getObject(1);
			} 
			finally {
				try {
					rs.close();
				} catch (Exception ex1) {}
				agentName.rlAPI.returnPreparedStatement(pstmtWrapper);		
			}
			// The first statement was already returned by the inner finally; this second fetch is
			// released by the outer finally.
			pstmtWrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID2);
			PreparedStatement ps=pstmtWrapper.getPreparedStatement();
			ps.setString(1,moSplit[1]);  // owner name
			rs=agentName.rlAPI.executeQuery(ps);
			rs.next();
			moSplit[0] = (String)rs.getObject(1);
			compData = getMo(moSplit);
		} 
		catch(Exception ex) {

		}
		finally {
			try {
				rs.close();
			} catch (Exception ex1) {}

			agentName.rlAPI.returnPreparedStatement(pstmtWrapper);		
		}
		return compData;
	}

/**
 * Advances moSplit to the smallest name greater than the current one under the same owner, or else
 * to the smallest name under the next larger owner. For example, with names a and b under alice
 * and c under bob, starting from {b, alice} finds no name after b, so the owner becomes bob and
 * the name c. Returns null when no owner follows.
 */
CompositeData getNextMo(String[] moSplit)  
	{
		ResultSet rs = null;
		PreparedStatementWrapper pstmtWrapper = null;
		CompositeData compData=null;
		try {
			try {
				
				pstmtWrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID3);
				PreparedStatement ps=pstmtWrapper.getPreparedStatement();
				ps.setString(1,moSplit[0]);  // name
				ps.setString(2,moSplit[1]);  // owner name
				rs=agentName.rlAPI.executeQuery(ps);
			}
			finally {
				// The statement stays out until its result set has been read.
			}

			// MIN over no matching rows still gives one row holding NULL, so the null check, not
			// next(), detects the end of this owner.
			if(rs.next() && rs.getObject(1)!=null)
			{
				moSplit[0] = (String)rs.getObject(1);
				compData = getMo(moSplit);
				return compData;
			}
			else
			{
				// no further name under this owner: move on to the next owner
				try {
					rs.close();
					agentName.rlAPI.returnPreparedStatement(pstmtWrapper);
					// Cleared before the refetch so that, if the fetch throws, the outer finally
					// does not return the statement a second time.
					pstmtWrapper = null;
					pstmtWrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID4);
					PreparedStatement ps=pstmtWrapper.getPreparedStatement();
					ps.setString(1,moSplit[1]);  // owner name
					rs=agentName.rlAPI.executeQuery(ps);
					if(!rs.next() || rs.getObject(1)==null)
					{
						// No larger owner exists, so the walk is over and compData is still null;
						// the inner finally releases the statement.
						return compData;
					}
					moSplit[1] = (String)rs.getObject(1);
				}
				finally {
					try {
						rs.close();
					} catch (Exception ex1) {}
					agentName.rlAPI.returnPreparedStatement(pstmtWrapper);
					pstmtWrapper = null;
				}
				pstmtWrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID2);
				PreparedStatement ps=pstmtWrapper.getPreparedStatement();
				ps.setString(1,moSplit[1]);  // owner name
				rs=agentName.rlAPI.executeQuery(ps);
				rs.next();
				moSplit[0] = (String)rs.getObject(1);
				compData = getMo(moSplit);
				return compData;
			}
		} 
		catch(Exception ex) {

		}
		finally {
			try {
				rs.close();
			} catch (Exception ex1) {}
			
			// A null wrapper here means the statement was already returned on one of the inner
			// paths.
			if(pstmtWrapper != null)
			{
				agentName.rlAPI.returnPreparedStatement(pstmtWrapper);
			}
		}
		return compData;
	}


    public void addRow(Object[] key,CompositeData rowValue)
        throws Exception
            {
            }

    public void deleteRow(Object[] key)
        throws Exception
            {

            }


    public void modifyRow(Object[] key, CompositeData newValue)
        throws Exception 
            {
            }
    public void setNetworTable(TabularData table)
        throws Exception
            {

            }
}
