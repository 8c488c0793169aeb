package com.adventnet.nms.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class contains frequently used string and date conversion methods.
 *
*/
public class CommonUtil {

	public static SimpleDateFormat NmsFormatter = new SimpleDateFormat ("MMM dd,yyyy hh:mm:ss a");

	public CommonUtil() {
	}
	/**
	 * Encode a properties object to a byte array.
	 * @param ht Properties object
	 * @return byte[] byte array
	 */
	public static byte[] serializeProperties(Properties ht){
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		byte[] buffer=null;
		ObjectOutputStream so=null;
		try{
			so  = new ObjectOutputStream (stream);
			so.writeObject(ht);
		}catch(Exception e){
			System.err.println(NmsUtil.GetString("Error encoding properties: ")+e);
			e.printStackTrace();
		}finally{
			try{
				buffer   = stream.toByteArray ();
				so.close ();
				stream.reset();
				stream.close();
			}catch(IOException iex){
				// No Need to Handle
			}
		}
		return buffer;
	}
	/**
	 * Decode a Properties object from a byte array. Only Properties (of Strings) is read;
	 * any other class gives empty Properties.
	 * @param byf bye array
	 * @return Properties object
	 */
	public static Properties deSerializeProperties(byte []byf){
		ByteArrayInputStream bais=null;
		ObjectInputStream obin=null;
		try{
			bais =new ByteArrayInputStream (byf);
			obin= new ObjectInputStream(bais);
			obin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.Properties;java.util.Hashtable;java.util.Map$Entry;!*"));
			return (Properties)obin.readObject();
		}
		catch(Exception e){
			e.printStackTrace();
			return new Properties();
		}
		finally{
			try{
				if(obin != null){
					obin.close ();
					bais.reset();
					bais.close();
				}
			}catch(IOException iex){
				// No Need to Handle
			}
		}
	}
	/**
	 * Return a Date string from a long.
	 * @param date long value.
	 * @return String date string.
	 */
	public static String dateString (long date){
		Calendar cal1 = Calendar. getInstance ();
		Date d1 = new Date (date);
		if (d1 == null){
			return "Invalid Date";
		}else{
			cal1.setTime ( d1 );
		}
		return DateFormat.getDateTimeInstance().format(d1);
	}
	/**
	 * Return a Date string from a string.
	 * @param fltr given string.
	 * @return String date string.
	 */
	public static String dateString (String fltr){
		String end=""; 
		try{
			if ((fltr != null) && ( ! fltr.equals (""))){ 
				end = dateString ( Long. parseLong (fltr));
				if ( end.startsWith ("Inv") ){ 
					end = "";
					System.err.println (NmsUtil.GetString("Invalid date specification ")+fltr);
				}
			}
		}catch (Exception e){
			System.err.println(NmsUtil.GetString("Invalid date in event filter ")+fltr+e);
			end = "";
		}
		return end;
	}
	/**
	 * Serialize the given object.
	 * @param obj Object to serialize
	 * @return byte array of serialized object.
	 */
	public static byte[] serializeObject(Object obj){
		ByteArrayOutputStream stream = new ByteArrayOutputStream ();
		byte[] buffer = null;
		ObjectOutputStream so = null;
		try{
			so = new ObjectOutputStream (stream);
			so.writeObject(obj);
		}catch(Exception e){
			System.err.println(NmsUtil.GetString("Error encoding properties: ")+e);
			e.printStackTrace();
		}finally{
			try{
				buffer = stream.toByteArray ();
				so.close ();
				stream.reset();
				stream.close();
			}catch(IOException iex){
				//No Need to Handle
			}
		}
		return buffer;
	}
	/**
	 * Deserialize the given byte array serialized earlier. Only what the sessions exchange is
	 * read: an XMLNode tree, Properties, a Hashtable or a Vector (of Strings and of these);
	 * any other class gives null.
	 * @param byf byte array
	 * @return object deserialized.
	 */
	public static Object deSerializeObject(byte []byf){
		ByteArrayInputStream bais = null;
		ObjectInputStream obin=null;
		Object object = null;
		try{
			bais = new ByteArrayInputStream (byf);
			obin= new ObjectInputStream (bais);
			obin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.adventnet.nms.util.XMLNode;javax.swing.tree.DefaultMutableTreeNode;java.util.Properties;java.util.Hashtable;java.util.Map$Entry;java.util.Vector;java.lang.Object;!*"));
			object=obin.readObject();
			return object;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(obin != null){
					obin.close ();
					bais.reset();
					bais.close();
				}
			}catch(IOException iex){
				//No Need to Handle
			}
		}
		return object;
	}
	/**
	 * Construct the Hashtble containing all values from the client conf file. 
	 * @param params Hashtable containing all values from the client conf file.
	 */
	public static void constructTheClientParams(String clientConfFile, boolean validateXml, Hashtable params){
		XMLDataReader xmlDataReader = new XMLDataReader(clientConfFile, validateXml);
		Vector nodeVector = xmlDataReader.getRootChildNodes();
		for(int i=0;i<nodeVector.size();i++){
			XMLNode tempNode=(XMLNode)nodeVector.elementAt(i);
			int type=tempNode.getNodeType();
			// 1 is the element node type
			if(type == 1){
				Hashtable tempHash=tempNode.getAttributeList();
				if(tempHash !=null){
					//special case for caching
					String nms_archive=(String)tempHash.remove("NMS_ARCHIVE");
					for(Enumeration keys=tempHash.keys();keys.hasMoreElements();){
						String key=(String)keys.nextElement();
						String val=(String)tempHash.get(key);
						params.put(key, val);
					}
					if(nms_archive != null){
						params.put("ARCHIVE", nms_archive+","+(String)params.get("ARCHIVE"));
						params.put("cache_archive", nms_archive);
					}
				}
			}
		}
	}
	/**
	 * Open a file ( for java web start mode, it handles specially )
	 * .
	 * @param fl File name
	 * @return InputStream input stream.
	 */
	public static InputStream openFile(File fl) throws IOException{
		InputStream strm = null;
		if(System.getProperty("JavaWebStart") != null){
			System.out.println(NmsUtil.GetString("Java Web Start mode: ") + fl);
			String fileName = fl.getName();
			strm = CommonUtil.class.getClassLoader().getResourceAsStream(fileName);
		}else{
			strm = new FileInputStream(fl);
		}
		return strm;
	}
}
