/*
 * Collects one alert together with the other alerts that share its group name, for display in a
 * list and for transfer as bytes. getDetails loads the alert and then queries the Alert table for
 * rows with the same groupName and a different entity, appending one entry per related alert to
 * two parallel vectors: display text and keys. encodeObj writes the alert's properties with a
 * length prefix, then each vector as a count followed by UTF strings. decodeObj reads the same
 * order back into a new Alert. The ConfigurableObj property methods do nothing.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.ConfigurableObj;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JList;

public class AlertDetails implements ConfigurableObj
{
		
	/**
	 * Set by getDetails or decodeObj; toString and encodeObj need it to be non-null.
	 */
	public Alert alert=null;
	/**
	 * Kept in step with entities: each related alert adds its severity and text here and its key
	 * there. Entries are appended, not replaced.
	 */
	public Vector failures=new Vector();
	public Vector entities=new Vector();
	
	public String toString(){
		return alert.getMessage();
	}	
	
	public void addToGroupList(JList j){
		//show the related failures in the JList
		j.setListData(failures);  
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	Alert getDetails(String entity,String ownername,FaultMgr fawtMgr, boolean active)
	{
		Statement st=null;
		ResultSet rs=null;
		// The key built from entity and owner is used for both lookup paths below.
		String key = NmsUtil.getKey(entity,ownername);
		try
		{
		  if (active) 
		  {
			// An active alert is checked out and then unlocked at once, so it is read without
			// keeping the lock.
			alert = fawtMgr.checkOutIfAvailable(key);
			fawtMgr.unlock(alert);
		  }
		    else alert = (Alert) fawtMgr.comapi.getObject(key);
		}
		catch(Exception dbe)
		{
			System.err.println("Exception thrown on accessing the Alert object from DB - AlertDetails"+dbe);
			// A lookup error returns null with no group search; a missing alert also returns null
			// just below.
			return null;
		}
		//Here we find whether the fault is part of some group.
		if(alert==null) return null;
		if(alert.getGroupName()!=null) //check for null...
		{
			
			String selectColumns = RelationalUtil.getAlias("entity") + " , " + RelationalUtil.getAlias("ownerName");
			// Column names come from RelationalUtil aliases; the group value and the alert's own
			// entity are quoted with escapeSql, and the entity condition leaves the alert itself
			// out of its group.
			String resolveQuery = "select "+ selectColumns + " from Alert where " + RelationalUtil.getAlias("groupName") + " like '" + escapeSql(alert.getGroupName()) + "' and " + RelationalUtil.getAlias("entity") + " not like '"+escapeSql(alert.getEntity())+"'";
			try{
					st = fawtMgr.comapi.query(resolveQuery);
			}
			catch(Exception e){
				
					System.err.println(CommonUtilCarrier.getInstance().GetString("Exception thrown on querying the Database for Alert details with groupName like ")+ alert.getGroupName() +
							". " + e);
			}
			
			try
			{
				// If the query threw, st is null and the group step is skipped, but the alert is
				// still returned.
				if(st!=null){
					rs=st.getResultSet();
				
				if(rs!=null){
					while(rs.next()){
						String tempentity="";
						tempentity= rs.getString(1);
						
						// The lookup key is the entity alone, or the entity plus a tab plus the
						// owner when the owner column is neither SQL null nor the text "null".
						if(rs.getString(2) != null && !(rs.getString(2)).equalsIgnoreCase("null"))
						{
								tempentity = tempentity + "\t" + rs.getString(2); 
						}
						
						Alert a=null;	
						a=(Alert) fawtMgr.comapi.getObject(tempentity);
						// Rows whose alert cannot be loaded are logged and skipped, so the vectors
						// can hold fewer entries than the query returned rows.
						if(a == null)
						{
							CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error : Problems could be there. AlertLogger vector may have inconsistency with Alert table. Basically their counts may differ. Verify"));
							continue;
						}
						failures.addElement(a.severityStr()+" "+a.toString());
					
						entities.addElement(a.getKey());
					}
					
				}
				}
					
			}catch(Exception ee){
				System.err.println(CommonUtilCarrier.getInstance().GetString("Exception caught in getting Alert details matching groupName : ")+
				alert.getGroupName()+CommonUtilCarrier.getInstance().GetString(" in AlertDetails. ")+ ee);
			}
			finally{
				try{
					// The result set is closed before its statement, and each only if it was
					// obtained.
					if(rs != null){
						rs.close();
					}
					if(st != null){
						st.close();
					}
				}
				catch(Exception e){
					System.err.println(CommonUtilCarrier.getInstance().GetString("Exception caught in closing result set : ")+CommonUtilCarrier.getInstance().GetString(" in AlertDetails. ")+ e);
				}
				
			}
		}
		return alert;
	}
	
	/**
	 * Layout: int length and serialized properties, int count and failure strings, int count and
	 * entity strings. Returns null if writing fails.
	 */
	public byte[] encodeObj() 
	{
		
		   
		ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
		DataOutputStream dos=new DataOutputStream(baos);
		byte out[]=null;
		try
		{
			byte tmp[] = CommonUtil.serializeProperties(alert.getProperties());
			dos.writeInt(tmp.length);
			dos.write(tmp);
			
			dos.writeInt(failures.size());
			for(int i=0;i<failures.size();i++)
				dos.writeUTF((String) failures.elementAt(i));
			dos.writeInt(entities.size());
			for(int i=0;i<entities.size();i++)
				dos.writeUTF((String) entities.elementAt(i));
			dos.flush();
			// toByteArray returns a copy, so the reset below does not clear the result.
			out=baos.toByteArray();
		}
		catch(IOException e)
		{
			System.err.println(CommonUtilCarrier.getInstance().GetString("Error encoding AlertDetails: ")+e);
		}
		finally
		{						
			try
			{
				baos.reset();
				baos.close();
				dos.close();
			}
			catch(IOException ex)
			{
				CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ex);
			}
		}
		return out;
		
	}
	
	public void decodeObj(byte[] in) throws IOException
	{
		
		
		DataInputStream dis=new DataInputStream(new ByteArrayInputStream(in));
		int tmplen = dis.readInt();
		byte tmp[] = new byte[tmplen];
		dis.read(tmp, 0, tmplen);
		
		
		// Builds a fresh Alert, while the decoded strings are appended to the existing vectors.
		alert= new Alert();
		Properties p = CommonUtil.deSerializeProperties(tmp);
		// The entity is taken out of the properties and set on its own before the rest are
		// applied.
		String entityN = (String) p.remove("entity");
		alert.setEntity(entityN);
		alert.setProperties(p);
			int blen=dis.readInt();
			for(int i=0;i<blen;i++)
			{
				String a = dis.readUTF();
				failures.addElement(a);
			}			
			int clen=dis.readInt();
			for(int j=0;j<clen;j++)
			{
				entities.addElement(dis.readUTF());
			}
			 dis.close();
	}
	
	
	/**
	 * Always returns null.
	 */
	public java.util.Properties getProperties(){return null;}
   	
        public void setProperties(java.util.Properties p){/*Can not be used*/}
        
	public void setValues(){/*Can not be used*/}
	
}
