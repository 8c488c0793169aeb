/*
 * Serves the SnmpNode database table to JMX as a tabular model keyed by node name and owner name.
 * setAgentReference must run first: it stores the agent and registers the prepared statements that
 * every query fetches through the agent's rlAPI. Rows are walked in owner-then-name order using
 * MIN queries. getFirstMo finds the smallest owner and its smallest name, getNextMo advances the
 * name within the owner or moves on to the next owner, and both pass the key to getMo, which reads
 * the row as CompositeData. getTable, getEntries and the single-entry accessors build on that
 * walk, and they return null (or 0) when the agent's initTopo reports false.
 */
package com.adventnet.nms.jmxagent;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.utils.jmx.JmxTableModelListener;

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

//
// This class holds the table information.
//
public class SnmpNodeTable implements JmxTableModelListener {
  // Reference to the MIB class
  
  private AdventNet_WebNMS_MIB_JMX agentName = null;
  
  
  
  /**
   * Must be called before any read method, because initPSID dereferences agentName and the
   * statement IDs stay 0 until it runs.
   */
  public void setAgentReference(AdventNet_WebNMS_MIB_JMX agentName) {
    this.agentName = agentName;
    initPSID();
  }

  // In case of customization, this can be set to the class
  // Right now, we are using SnmpNodeEntry.
  private SnmpNodeEntry entry = null;
 
/**
 * getTable reads each column's type from the return type of a matching get method on this class,
 * so every name in names needs a getter here or getTable returns null.
 */
private String instrClassName = "com.adventnet.nms.jmxagent.SnmpNodeEntry";

//
// This array describes the indexes of the table 
//
private String[] indexNames =
{ "MoNameIndex", "MoOwnerName" };

/**
 * Returns the live array, which is the same one getTable passes to TabularParameterInfo.
 */
public String[] getIndexNames() {
        return indexNames;
    }

private boolean[] externalIndexFlags =
{ true ,
 true };
    
//
// External index handler.
// Has to be set outside this class
//
private Object externalHandler = null;

public void setExternalIndexHandler(Object externalHandler) {
        this.externalHandler = externalHandler;

}
    
    // this stores references to table entries.
    // The model is not fully implemented yet.
    private Hashtable table = null;
    private Vector vec = null;
    
    /**
     * The Hashtable and Vector setters are alternatives: setting one clears the other. The query
     * methods below read the database and use neither.
     */
    public void setHashtable(Hashtable table) {
        this.table = table;
        vec = null;
    }

    public Hashtable getHashtable() {
        return table;
    }

    public void setTableVector(Vector vec) {
        this.vec = vec;
        table = null;
    }

    public Vector getTableVector() {
        return vec;
    }

    // Default constructor
    public SnmpNodeTable() {
        // If we choose Hashtable to hold the references referenceTable
        // has to be instantiated. Else, Vector has to be used
        table = new Hashtable();
    }

    public TabularData getSnmpNodeTable() {
        // Just return the tabular data
        return getTable();
    }

    /**
     * Passed to getChildTableOID in getMo as the table name. It is a field, separate from the
     * local of the same name in getClassName.
     */
    String className = "SnmpNode";
    /**
     * Positions must match makeComData. The first six come from psSelectMoID5's columns in select
     * order, and the last two are derived from the ManagedObject class name.
     */
    String[] names = {"MoNameIndex","MoOwnerName","HostNetMask","SysDesc","SysName","SysOid","InheritingOid6","InheritingTableName6"};
    Object[] values = null;
  
    int psSelectMoID1,psSelectMoID2,psSelectMoID3,psSelectMoID4,psSelectMoID5,psSelectMoCN,psSelectCount;

    /**
     * Each statement is registered once by its SQL text and later fetched by ID, with column names
     * mapped through RelationalUtil.getAlias. MoID3 and MoID4 pick the smallest name or owner
     * strictly above the bound value, which is what moves getNextMo forward. psSelectMoCN binds
     * owner before name, the reverse of MoID5.
     */
    void initPSID(){
  psSelectCount = agentName.rlAPI.getPreparedStatementID("SELECT COUNT("+RelationalUtil.getAlias("name")+") FROM SnmpNode");//NO I18N
  psSelectMoID1 = agentName.rlAPI.getPreparedStatementID("SELECT MIN("+RelationalUtil.getAlias("ownerName")+") FROM SnmpNode");//NO I18N
  psSelectMoID2 = agentName.rlAPI.getPreparedStatementID("SELECT MIN("+RelationalUtil.getAlias("name")+") FROM SnmpNode WHERE "+RelationalUtil.getAlias("ownerName")+"=?");//NO I18N
  psSelectMoID3 = agentName.rlAPI.getPreparedStatementID("SELECT MIN("+RelationalUtil.getAlias("name")+") FROM SnmpNode WHERE "+RelationalUtil.getAlias("name")+">? AND "+RelationalUtil.getAlias("ownerName")+"=?");//NO I18N
  psSelectMoID4 = agentName.rlAPI.getPreparedStatementID("SELECT MIN("+RelationalUtil.getAlias("ownerName")+") FROM SnmpNode WHERE "+RelationalUtil.getAlias("ownerName")+">?");//NO I18N
  psSelectMoID5 = agentName.rlAPI.getPreparedStatementID("SELECT "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("ownerName")+","+RelationalUtil.getAlias("hostNetmask")+","+RelationalUtil.getAlias("sysDescr")+","+RelationalUtil.getAlias("sysName")+","+RelationalUtil.getAlias("sysOID")+" FROM SnmpNode WHERE "+RelationalUtil.getAlias("name")+"=? AND "+RelationalUtil.getAlias("ownerName")+"=?");//NO I18N
  psSelectMoCN = agentName.rlAPI.getPreparedStatementID("SELECT "+RelationalUtil.getAlias("className")+" FROM ManagedObject WHERE "+RelationalUtil.getAlias("ownerName")+"=? AND "+RelationalUtil.getAlias("name")+"=?");//NO I18N
    }

    
    /**
     * Builds column descriptions by reflection, counts the rows, then fills one CompositeData per
     * row by walking from the first key onward. Any exception is reported through agentErr and
     * gives null.
     */
    TabularData getTable() {
     if(agentName.initTopo()==false)
       return null;
     Object object = null;
     CompositeData entry = null;
     TabularData td = null;
    // Get the type and name of the MIB Fields present in this table
    OpenMBeanParameterInfo retParams[] =
        new OpenMBeanParameterInfo[names.length];
    OpenMBeanParameterInfo colParam = null;
    Class cls = null;
    // Get the OpenMbeanParameterInfo[] for this table.
    // This array has to be passed while creating TabularParameterInfo
        try {
           cls = Class.forName(instrClassName);
           for(int i=0;i<names.length;i++){
              String key = names[i];
              colParam = null;
              // Just get the type of return value of this field
              String objectTypeName =
                  cls.getMethod("get"+key,null).getReturnType().getName();
              colParam = new OpenMBeanParameterInfo(names[i],objectTypeName,null,null,null);
              retParams[i] = colParam;
            }
         }
         catch(Exception ex){
           agentName.agentErr.fail("Exception = ",ex);
           return null;
         }
    try {
     // When getCount fails it returns -1, the array allocation then throws, and the catch below
     // turns that into null.
     int size = getCount();
     CompositeData[] data = new CompositeData[size];
     String[] index=new String[2];
     index[0]="";
     index[1]="";
   
     // index starts blank, so the first pass calls getFirstMo, which writes the first key into it.
     // Later passes let getNextMo advance that same array in place. If the walk ends before size
     // rows, the loop stops and the remaining slots stay null.
     for(int i=0;i<size;i++){
       if(index[0].trim().equals("")){
         data[i] = getFirstMo(index);
       }
       else{
         data[i] = getNextMo(index);
         if(data[i]==null)
         break;
       }
     }
     TabularParameterInfo tpInfo =
                new TabularParameterInfo(null,
                                         null,
                                         null,
                                         null,
                                         null,
                                         retParams,
                                         indexNames);
        td = new TabularData( tpInfo,data);
        }
        catch(Exception ex) {
           agentName.agentErr.fail("Exception ", ex);
           return null;
       }
        return td;
    }
  
    // Add rows
    public void addRow(Object[] indices,CompositeData entry) throws Exception{
  }

  // Delete Row
  public void deleteRow(Object[] indices) throws Exception{
 }

  // Modify Row
  public void modifyRow(Object[] indices,CompositeData entry) throws Exception{
  }

  // Setting the whole table is not supported
  public void setSnmpNodeTable(TabularData table) throws Exception{
  }
 
  // Returns an entry for the given value of indices as key.
  // This is in the format of same as the one given by getTable
  public CompositeData getEntry(Object[] indices) {
    if(agentName.initTopo()==false)
      return null;
  
  // indices[0] is the name and indices[1] the owner. A fresh array is passed, so the caller's
  // indices are not written to.
  return (CompositeData)getMo(new String[]{(String)indices[0],(String)indices[1]});
  
  }
  
  // Returns an entry for the next index.
  public CompositeData getNextEntry(Object[] indices) {
   if(agentName.initTopo()==false)
      return null;
   
  // The copy matters here: getNextMo overwrites the array it receives with the next key.
  return (CompositeData)getNextMo(new String[]{(String)indices[0],(String)indices[1]});
    
  }
 
  // Get first entry in the table
  public CompositeData getFirstEntry() {
    if(agentName.initTopo()==false)
      return null;
  
  return (CompositeData)getFirstMo(new String[]{"",""});
    
  }

  // Get the indices of the entries from start to end
  public List getEntries(int start,int end) {
         // Positions are 1-based and inclusive, and keys rather than rows are returned. Example
         // with five rows, start=2 and end=3: i=1 adds the second key, i=2 adds the third and
         // breaks. Each key is copied into a new Object[], so later advances of index do not
         // change keys already added.
         if(agentName.initTopo()==false)
             return null;
         ArrayList alist = new ArrayList();
         int size = getCount();
         String[] index=new String[2];
         index[0]="";
         index[1]="";
         CompositeData entry = null;
         for(int i = 0; i<size; i++){
           if(index[0].trim().equals("")){
            entry = getFirstMo(index);
           }
           else{
             entry = getNextMo(index);
           }
           if(i+1>=start && i+1<=end){
            alist.add(new Object[]{index[0],index[1]});
            if((i+1)==end)
             break;
           }
         }
           return alist;
  }
  
  // Returns total value of rows
  public int totalRows() {
   if(agentName.initTopo()==false)
     return 0;
    // Counts straight from the database on every call, so the result can differ from a walk done
    // moments before.
    return getCount();
  }
      
  /**
   * Reads the six selected columns in order. A null netmask, description, sysName or sysOID
   * becomes a single space, while name and owner are kept as read. The values field is replaced on
   * each call, and any exception gives null.
   */
  private CompositeData makeComData(ResultSet rs,String inhOid6){
    try{ 
        values = new Object[names.length];
        values[0] = rs.getString(1);
        values[1] = rs.getString(2);
        values[2] = rs.getString(3);
        if(values[2]==null)
          values[2] = " ";
        values[3] = rs.getString(4);
        if(values[3]==null)
          values[3] = " ";
        values[4] = rs.getString(5);
        if(values[4]==null)
          values[4] = " ";
        values[5] = rs.getString(6);
        if(values[5]==null)
          values[5] = " ";
        values[6]=inhOid6;
        // The child table name is looked up from the OID that getMo computed from the row's class
        // name.
        values[7]=agentName.getChildTableName((String)inhOid6);
        return new CompositeData(null,names,values);
      }
      catch(Exception ex){
        return null;
      }
  }
  
  /**
   * Returns -1 on any failure. The finally block still closes the result set and hands the wrapper
   * back to rlAPI, after the return value has been read.
   */
  int getCount(){
  int count=0;
   ResultSet  rs=null;
   PreparedStatementWrapper pswpr=null;
   PreparedStatement ps=null;
   try{
    pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectCount);
    ps=pswpr.getPreparedStatement();
    rs=agentName.rlAPI.executeQuery(ps);
   rs.next();
   return rs.getInt(1);
    }
   catch(Exception e){
         return -1;
    }
   finally{
    try{
     rs.close();
    }
    catch(Exception ex){
    }
    agentName.rlAPI.returnPreparedStatement(pswpr);
   }
 }
 
 /**
  * Binds owner (index[1]) before name (index[0]) to match psSelectMoCN. If no row matches, reading
  * the result throws and the initial empty string is returned.
  */
 String getClassName(String[] index){
  String className="";
  ResultSet  rs=null;
   PreparedStatementWrapper pswpr=null;
   PreparedStatement ps=null;
   
   try{
    pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectMoCN);
    ps=pswpr.getPreparedStatement();
    ps.setString(1,index[1]);
    ps.setString(2,index[0]);
    rs=agentName.rlAPI.executeQuery(ps);
  rs.next();
  className=rs.getString(1);
  }
  catch(Exception e){
    return className;
   }
   finally{
    try{
      rs.close();
    }
  catch(Exception ex){
  }
  agentName.rlAPI.returnPreparedStatement(pswpr);
   } 
  return className;
  
  }
  
  /**
   * Reads the row for an exact name/owner key and pairs it with the child table OID chosen from
   * the node's ManagedObject class name. Any failure, including no matching row, gives null.
   */
  CompositeData getMo(String[] index){
  ResultSet rs=null;
  PreparedStatementWrapper pswpr=null;
  PreparedStatement ps=null;
  try{
   pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectMoID5);
   ps=pswpr.getPreparedStatement();
   ps.setString(1,index[0]);
   ps.setString(2,index[1]);
   rs=agentName.rlAPI.executeQuery(ps);
   rs.next();
   return makeComData(rs,agentName.getChildTableOID(getClassName(index),className));
   }
   catch(Exception e){
     return null;
    }
    finally{
     try{
      rs.close();
     }
  catch(Exception ex){
  }
  agentName.rlAPI.returnPreparedStatement(pswpr);
      }
  }
 

 /**
  * Two lookups: the smallest owner, then the smallest name under that owner. They fill index[1]
  * and then index[0], so the caller's array ends holding the first key.
  */
 CompositeData getFirstMo(String[] index){
  ResultSet rs=null;
  PreparedStatementWrapper pswpr=null;
  PreparedStatement ps=null;
    
   try{
   // The inner finally hands back the MoID1 wrapper before MoID2 is fetched, so the outer finally
   // only has to release the second one.
   try{
    pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectMoID1);
    ps=pswpr.getPreparedStatement();
    rs=agentName.rlAPI.executeQuery(ps);
    rs.next();
    index[1]=(String)rs.getObject(1);
  }
    finally{
     try{
      rs.close();
     }
  catch(Exception ex){
  }
  agentName.rlAPI.returnPreparedStatement(pswpr);
      }
 
    pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectMoID2);
    ps=pswpr.getPreparedStatement();
    ps.setString(1,index[1]);
    rs=agentName.rlAPI.executeQuery(ps);
    rs.next();
    index[0]=(String)rs.getObject(1);
    return getMo(index);
   }
     catch(Exception e){
     return null;
    }
    finally{
     try{
      rs.close();
     }
  catch(Exception ex){
  }
  agentName.rlAPI.returnPreparedStatement(pswpr);
      }
  }

  /**
   * Advances index in place to the key after it, or returns null when no owner follows. Example:
   * from {"r2","alice"}, MoID3 looks for the smallest name above "r2" under alice. If there is
   * none, MoID4 finds the next owner, say "bob", and MoID2 finds bob's smallest name.
   */
  CompositeData getNextMo(String[] index){
   ResultSet rs=null;
   PreparedStatementWrapper pswpr=null;
   PreparedStatement ps=null;
   CompositeData entry=null;
  try{
   try{
   pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectMoID3);
   ps=pswpr.getPreparedStatement();
   ps.setString(1,index[0]);
   ps.setString(2,index[1]);
   rs=agentName.rlAPI.executeQuery(ps);
   }
   finally{
   // The statement stays out until its result set has been read.
   }
  
  // MIN returns one row with NULL when nothing is larger, so the null check, not rs.next alone,
  // decides whether this owner has another name.
  if(rs.next() && rs.getObject(1)!=null){
   index[0]=(String)rs.getObject(1);
   return getMo(index);
  }
  else{
    // No further name for this owner; move on to the next owner
    try{
    rs.close();
    agentName.rlAPI.returnPreparedStatement(pswpr);
    // MoID4 is bound with the current owner, giving the smallest owner above it.
    pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectMoID4);
    ps=pswpr.getPreparedStatement();
    ps.setString(1,index[1]);
    rs=agentName.rlAPI.executeQuery(ps);
    if(rs.next() && rs.getObject(1)!=null){
      index[1]=(String)rs.getObject(1);
    }
    else{
       return null;
    }
    }
    finally{
     try{
      rs.close();
     }
  catch(Exception ex){
  }
   agentName.rlAPI.returnPreparedStatement(pswpr);
   // Clearing the reference keeps the outer finally from handing the MoID4 wrapper back a second
   // time.
   pswpr=null;
    }
    
    // The new owner's smallest name completes the key before getMo reads the row.
    pswpr=agentName.rlAPI.fetchPreparedStatement(psSelectMoID2);
    ps=pswpr.getPreparedStatement();
    ps.setString(1,index[1]);
    rs=agentName.rlAPI.executeQuery(ps);
    rs.next();
    index[0]=(String)rs.getObject(1);
    return getMo(index);
   }
  }
     catch(Exception e){
     return null;
    }
    finally{
     try{
      rs.close();
     }
  catch(Exception ex){
  }
  agentName.rlAPI.returnPreparedStatement(pswpr);
      }
  }
  
}
