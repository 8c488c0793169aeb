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

public class NodeTable implements JmxTableModelListener{
  //user specific code begin//
     
   //User specific variables.

private AdventNet_WebNMS_MIB_JMX agentName = null;

/**
 * to set the reference of the Agent. This can be used to get other Managed 
 * Tables
 */
public void setAgentReference(AdventNet_WebNMS_MIB_JMX agentName)
{
   // The reference must be set before initPSID, because registering the statements goes through
   // the agent's relational API.
   this.agentName = agentName;
   initPSID();
}

   
   //The variable entry refers to the Entry in the Table.
   private NodeEntry entry = null;
   
   //Class name of the Entry instrumentation
   private String instrClassName = "com.adventnet.nms.jmxagent.NodeEntry";

   //The variable indexNames would the indexComponent names of the Table
   private String[] indexNames = {"MoNameIndex", "MoOwnerName"};

   //Used to get the indexComponent Names (TableIndex)
   public String[] getIndexNames() {
     return indexNames;
   }
 
   /**
    * Flags for the index components that are handled externally.
    * All the values are true.
    */
   private boolean[] externalIndexFlags = {true,true}; 
  
   /**
    *  Reference to the external index handler.
    */
   private Object externalHandler =  null;
   
  
   /**
    * Use to set the external Index Handler.
    * <B>Note: </B> The handler is only stored.
    *
    */
   public void setExternalIndexHandler(Object handler)
   {
	 this.externalHandler = handler;
   }
 
	private Hashtable table = null;
  private Vector vec = null;
  /**
    * Sets the entries as a hash table; the vector is cleared.
    */
  public void setHashtable(Hashtable table)  {
    // Only one store is kept at a time: setting the hash table clears the vector.
    this.table = table;
    this.vec = null;
  }
 
  /**
   *  to get the hashtable of the entries.
   *  @return Hashtable containing the entries.
   */
  public Hashtable getHashtable()  {
    return this.table;
  } 

  public void setTableVector(Vector vec) {
     // Setting the vector clears the hash table, so only one store is kept at a time.
     this.vec = vec;
     this.table = null;
  }
  
  /**
   *  to get the vector containing the entries.
   *  @return Vector containing the entries.
   */
  public Vector getTableVector() {
     return this.vec;
  } 
  
  public NodeTable() {
     // The table starts with an empty hash table rather than a vector.
     table = new Hashtable();
  	
  }

  public TabularData getNodeTable() {
    return getTable();
  }
/*
    * Attribute names of an entry; the first two are the index components.
    */
 String className ="Node" ;
  String[] names = {"MoNameIndex", "MoOwnerName" , "IsRouter" , 
                   "InheritingOid4" , "InheritingTableName4" };
  Object[] values = null;
  
  int psSelectMoID1;
  int psSelectMoID2;
  int psSelectMoID3;
  int psSelectMoID4;
  int psSelectMoID5;
  int psSelectMoCN;
  int psSelectCount;
  
  void initPSID() {
	  // All statement IDs are registered once, when the agent reference is set. Every query method
	  // depends on them, so setAgentReference must run before any of them.
	  String query1 = "SELECT COUNT("+RelationalUtil.getAlias("name")+") FROM Node";
	  psSelectCount = agentName.rlAPI.getPreparedStatementID(query1);
	  String query2 = "SELECT MIN("+RelationalUtil.getAlias("ownerName")+") FROM Node";
	  psSelectMoID1 = agentName.rlAPI.getPreparedStatementID(query2);
	  String query3 = "SELECT MIN("+RelationalUtil.getAlias("name")+") FROM Node WHERE "+RelationalUtil.getAlias("ownerName")+"=?";
	  psSelectMoID2 = agentName.rlAPI.getPreparedStatementID(query3);
	  String query4 = "SELECT MIN("+RelationalUtil.getAlias("name")+") FROM Node WHERE "+RelationalUtil.getAlias("name")+">? AND "+RelationalUtil.getAlias("ownerName")+"=?";
	  psSelectMoID3 = agentName.rlAPI.getPreparedStatementID(query4);
	  String query5 = "SELECT MIN("+RelationalUtil.getAlias("ownerName")+") FROM Node WHERE "+RelationalUtil.getAlias("ownerName")+">?";
	  psSelectMoID4 = agentName.rlAPI.getPreparedStatementID(query5);
	  String query6 = "SELECT "+RelationalUtil.getAlias("name")+","+RelationalUtil.getAlias("ownerName")+","+RelationalUtil.getAlias("isRouter")+" FROM Node WHERE "+RelationalUtil.getAlias("name")+"=? AND "+RelationalUtil.getAlias("ownerName")+"=?";
	  psSelectMoID5 = agentName.rlAPI.getPreparedStatementID(query6);
	  String query7 = "SELECT "+RelationalUtil.getAlias("className")+" FROM ManagedObject WHERE "+RelationalUtil.getAlias("ownerName")+"=? AND "+RelationalUtil.getAlias("name")+"=?";
	  psSelectMoCN = agentName.rlAPI.getPreparedStatementID(query7);
	  
  }


  /**
   * Builds the tabular data from all the rows of the table.
   */
  TabularData getTable() {
     // While the topology is not yet created, null is returned instead of reading the database.
     if(!agentName.initTopo()){//To avoid DB read before the topology creation
	 return null;
     }
     
	Class cl=null;
	TabularData table = null;
	TabularParameterInfo pInfo = null;
	OpenMBeanParameterInfo[] info = new OpenMBeanParameterInfo[names.length];
	try {
           String methodName = null;
	  String primitiveType = null;
           cl = Class.forName(instrClassName);
           for(int i=0; i<names.length; i++){
              // Each attribute in names needs a matching getter on NodeEntry. Its return type name
              // becomes the parameter type, and a missing getter fails the whole table.
              methodName = "get" + names[i];//get the get-method name
              // type name of the attribute, taken from the getter's return type
              primitiveType = cl.getMethod(methodName,null).getReturnType().getName();  
              info[i] = new OpenMBeanParameterInfo(names[i], primitiveType, null, null, null);
           }
	} catch (Exception e) { 
           agentName.agentErr.fail("Exception = " ,e);
           return null;	
        }

      try {               
	// The array is sized by the row count read before the walk. Rows added or removed during the
	// walk can leave it out of step with the rows actually visited.
	int size = getCount();
	CompositeData[] cd = new CompositeData[size];

	String[] indexes = {"",""};
	 
	for(int i=0;i<size;i++) {
	   // An empty cursor means no row has been visited yet, so the walk starts from the first
	   // entry. After that, each step continues from the indexes left by the previous step.
	   if (indexes[0].trim().equals("")) {
		 cd[i] = getFirstMo(indexes);
	 }	
	   else {
	         cd[i] = getNextMo(indexes);
		 // When getNextMo finds no later row, the walk stops and the remaining slots are left
		 // null.
		 if (cd[i] == null) break;
	   }
	}	

	// The index names mark MoNameIndex and MoOwnerName as the row key of the tabular data.
	pInfo = new TabularParameterInfo(null, null, null, null, null, info, indexNames);				 
	table = new TabularData(pInfo, cd);
	return table;
     }catch(Exception e) { 
        agentName.agentErr.fail("Exception " , e);
	return null;
     }
  }

  public CompositeData getEntry(Object[] indexNames)
  {
	 if(!agentName.initTopo()){ //To avoid DB read before the topology creation
	     return null;
	 }
	
	String[] indexes = new String[2];
	// The key array holds the name first and the owner second, the same order as indexNames.
	indexes[0]=(String)indexNames[0];
	indexes[1]=(String)indexNames[1];

        return getMo(indexes);
  }

  public CompositeData getNextEntry(Object[] indexNames)
  {
	 if(!agentName.initTopo()){
	     return null;
	 }
	
	String[] indexes = new String[2];
	indexes[0]=(String)indexNames[0];
	indexes[1]=(String)indexNames[1];

        return getNextMo(indexes);
  }

  public CompositeData getFirstEntry()
  {
	 if(!agentName.initTopo()){
	     return null;
	 }

        // The empty strings are overwritten by getFirstMo with the first owner and name.
        String[] indexes={"",""};
        return getFirstMo(indexes);
  }

  public List getEntries(int lower, int upper)
  {
	 if(!agentName.initTopo()){
	     return null;
	 }
	
	ArrayList list = new ArrayList();
	int size = getCount();
	String[] indexes = {"",""};
	boolean isFirstTime = true; 
	 
	for(int i=0;i<size;i++) {
	   // Bounds are 1-based and inclusive. For example, lower=2 and upper=3 gives the second and
	   // third rows. The walk still starts at the first row, because position is only known by
	   // stepping.
	   if (isFirstTime || indexes[0].trim().equals("")) {
		 isFirstTime = false;
		 getFirstMo(indexes);
	 }	
	   else {
	         getNextMo(indexes);
	   }
	   if (((i+1) >= lower) && ((i+1) <= upper)) { 
	      // Only the index pair is stored, as a fresh array, because the indexes array is reused
	      // as the cursor.
	      list.add(new Object [] {indexes[0], indexes[1]});
	      // The walk ends once upper is reached, so rows after it are never read.
	      if ((i+1) == upper) break;
	   }  
	}	
	
	return list;
  }

   public int totalRows()
   {
	 if(!agentName.initTopo()){
	     return 0;
	 }
	
	return getCount();
  }

    private CompositeData makeComData(ResultSet resultSet,String table) {
    	 try {
	    // A new array is made for each row so that earlier CompositeData objects are not changed.
	    values = new Object[names.length]; // same index numbers
	    // Column positions 1 to 3 follow the select list of query6: name, owner, isRouter. They
	    // line up with the first three entries of names.
	    values[0] = resultSet.getString(1);
	    values[1] = resultSet.getString(2);
		 values[2] = resultSet.getString(3);	
	    values[3] = table;
	    // The child table name is looked up from the same value that is stored in InheritingOid4.
	    values[4] = this.agentName.getChildTableName(table); 
	return new CompositeData(null,names,values); 
      }catch(Exception e){ 
         return null; 
      }
  }
  
  /**
   * returns no of entries in the RDBMS table for all the possible 
   * combinations of indexes available in the table.
   * @return number of entries in RDBMS table, -1 if it could not be read
   */
  int getCount() {

	  int result = 0;
	  PreparedStatementWrapper wrapper = null;
	  PreparedStatement pstmt=null;
	  ResultSet resultSet = null;
	  try{
		  wrapper  = agentName.rlAPI.fetchPreparedStatement(psSelectCount);
		  pstmt = wrapper.getPreparedStatement();
		  resultSet = agentName.rlAPI.executeQuery(pstmt);
		  // COUNT() always yields one row, so next() is expected to succeed. Any failure makes the
		  // count -1.
		  resultSet.next(); //to initialize the result set
		  result = (int)resultSet.getInt(1);
		  
	  }catch (Exception e) {
		  result = -1; 
	  }finally{
		  // The result set may still be null if fetching or executing failed. The error from
		  // closing it is ignored for that reason.
		  try{resultSet.close();}catch(Exception e){}
		  // The wrapper is always returned, so the prepared statement can be fetched again later.
		  agentName.rlAPI.returnPreparedStatement(wrapper);
	  }
	  return result;

  }
  /**
   * returns the classname of the specified entry from the Managed Object table
   * @param entryIndexes 
   * @return String className name of the object, empty if it could not be read
   */
  String getClassName(String[] entryIndexes) {
	  
	  String result = "";
	  PreparedStatementWrapper wrapper = null;
	  PreparedStatement pstmt=null;
	  ResultSet resultSet = null;
	  try{
		  wrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoCN);
		  pstmt = wrapper.getPreparedStatement();
		  // Binding order follows query7: the owner comes first, then the name. This is the
		  // reverse of the indexes array, which holds the name at 0 and the owner at 1.
		  pstmt.setString(1,entryIndexes[1]);
		  pstmt.setString(2,entryIndexes[0]);
		  resultSet = agentName.rlAPI.executeQuery(pstmt);
		  
		  resultSet.next(); //to initialize the result set
		  result = resultSet.getString(1);
		  
	  }catch(Exception e) {
		  // the empty class name is returned
	  }finally{
		  try{resultSet.close();}catch(Exception e){}
		  agentName.rlAPI.returnPreparedStatement(wrapper);
	  }
	  return result;
  }
  
  /**
   * returns a composite data of the specified entry from the table. 
   * @param entryIndexes
   * @return Composite Data of the entry at the indexes passed in the table
   */
  CompositeData getMo(String[] entryIndexes) {
	  
	  CompositeData cd = null;
	  PreparedStatementWrapper wrapper = null;
	  PreparedStatement pstmt=null;
	  ResultSet resultSet=null;
  try{
		  wrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID5);
		  pstmt = wrapper.getPreparedStatement();
		  // Binding order follows query6: the name at index 0 comes first, then the owner at index
		  // 1.
		  pstmt.setString(1,entryIndexes[0]);
		  pstmt.setString(2,entryIndexes[1]);
		  resultSet = agentName.rlAPI.executeQuery(pstmt);
		  
		  resultSet.next(); //to initialize the result set
		  String tab = getClassName(entryIndexes);
		  // This step turns the class name from ManagedObject into the child-table value, which
		  // makeComData stores as InheritingOid4.
		  tab = agentName.getChildTableOID(tab,className);
		  
		  // If no row matched, reading the columns throws, makeComData returns null, and the entry
		  // is null.
		  cd = makeComData(resultSet,tab); // same index numbers
		  
	  }catch(Exception e) { 
	      // no entry is returned
	  }finally{
		  try{resultSet.close();}catch(Exception e){}
		  agentName.rlAPI.returnPreparedStatement(wrapper);
	  }

	return cd;
  }
  /**
   * returns a composite data of the very first entry from the table. 
   * @return Composite Data of the entry in the table
   */
  CompositeData getFirstMo(String[] indexes) {
	  CompositeData cd = null;
	  PreparedStatementWrapper wrapper = null;
	  PreparedStatement pstmt=null;
	  ResultSet resultSet=null;
	  try{ 
	     try{
		 // The first entry is the smallest owner. Its smallest name is found next, and both are
		 // written into indexes for later getNextMo calls.
		 wrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID1);
		 pstmt = wrapper.getPreparedStatement();
		 resultSet = agentName.rlAPI.executeQuery(pstmt);
		 resultSet.next(); //to initialize the result set
		 indexes[1] = (String)resultSet.getObject(1);
		 
	     }finally{
		 try{resultSet.close();}catch(Exception e){}
		 agentName.rlAPI.returnPreparedStatement(wrapper);
	     }
	     wrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID2);
		 pstmt = wrapper.getPreparedStatement();
		 pstmt.setString(1,indexes[1]);
		 resultSet = agentName.rlAPI.executeQuery(pstmt);
		 resultSet.next(); //to initialize the result set
		 indexes[0] = (String)resultSet.getObject(1);		

		 cd = getMo(indexes);
		
	  }catch(Exception e) { 
	     // no entry is returned
	  }finally{
		  try{resultSet.close();}catch(Exception e){}
		  agentName.rlAPI.returnPreparedStatement(wrapper);
	  }
	  
	  return cd;
  }

  /**
   * returns a composite data of the next entry in the table for the existing
   * indexcomponent values. 
   * The next name of the same owner is taken first; when there is none, the
   * first name of the next owner is taken.
   * @param indexes
   * @return Composite Data of the entry in the table, null if there is none
   */
  CompositeData getNextMo(String[] indexes) {

	  	  CompositeData cd = null;
	  	  PreparedStatementWrapper wrapper = null;
	  	  PreparedStatement pstmt=null;
	  	  ResultSet resultSet=null;
		  	  
	  try{
	     try{
			 wrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID3);
			 pstmt = wrapper.getPreparedStatement();
			 // Parameter order follows query4: the name comes first (name > ?), then the owner
			 // (ownerName = ?).
			 pstmt.setString(1,indexes[0]);
			 pstmt.setString(2,indexes[1]);
			 resultSet = agentName.rlAPI.executeQuery(pstmt);
	     }finally{
		 // The statement stays out until its result set has been read.
	     }
			 // MIN() yields a NULL row when there is no greater name
			 if (resultSet.next() && resultSet.getObject(1) != null) {
				 indexes[0]=(String)resultSet.getObject(1); //instance name
			 }else {
			     try{
		    	    resultSet.close();
		    	    agentName.rlAPI.returnPreparedStatement(wrapper);
		    	    wrapper = null;
			        // This step moves to the smallest owner after the current one. For example,
			        // with owners "a" and "b", once "a" has no later name the walk continues at
			        // "b".
			        wrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID4);
					 pstmt = wrapper.getPreparedStatement();
					 pstmt.setString(1, indexes[1]);
					 resultSet = agentName.rlAPI.executeQuery(pstmt);
					 if (resultSet.next() && resultSet.getObject(1) != null) {
					     indexes[1]=(String)resultSet.getObject(1); //owner name
					 }else { //no further owner, so there is no next entry
						 return null;
					 }
			     }finally{
		    	    try{resultSet.close();}catch(Exception e){}
		    	    agentName.rlAPI.returnPreparedStatement(wrapper);
		    	    wrapper = null;
			     }
			        // This step takes the smallest name under the new owner, so the walk resumes
			        // at the first row of that owner.
			        wrapper = agentName.rlAPI.fetchPreparedStatement(psSelectMoID2);
					 pstmt = wrapper.getPreparedStatement();
					 pstmt.setString(1,indexes[1]);					 
					 resultSet = agentName.rlAPI.executeQuery(pstmt);
					 resultSet.next(); //to initialize the result set
				 // The indexes array is updated in place. Callers rely on it as the cursor for the
				 // next call.
				 indexes[0]=(String)resultSet.getObject(1);	 
			 }		 
	     cd  = getMo(indexes);
	  }catch(Exception e) { 
	     // no entry is returned
	  }finally{
		  try{resultSet.close();}catch(Exception e){}
		  agentName.rlAPI.returnPreparedStatement(wrapper);
	  }
    	return cd;
  }
  
  

  /**
   *   Called whenever user Attempts to add a row.
   * @param indexNames
   * @param entry The entry that has to be added.
   * @exception Exception
   */
  public void addRow(Object[] indexNames,CompositeData entry) throws Exception
  {
  }

  /**
   * Called whenever user Attempts to delete a row.
   *
   * @param indexNames
   * @exception Exception
   */
  public void deleteRow(Object[] indexNames) throws Exception
  { 
  }

  /**
     * Called whenever user Attempts to modify a row.
     *
     * @param indexNames
     * @exception Exception
     */
  public void modifyRow(Object[] indexNames,CompositeData entry) throws Exception
  { 
  }


 public void setNodeTable(TabularData nodeTable) throws Exception {
 
    
  }

    //user specific code end//
  
}
