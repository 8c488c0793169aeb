/*
 * Receives MAP_UPDATE data and fans each decoded update out to every registered map session
 * forwarder. The constructor registers this object for that update ID, and send then decodes a
 * serialized payload. When JDBC is in use outside single-JVM mode and a custom map API exists, the
 * affected entries are first dropped from that API's memory table. callWipeOut clears the same
 * memory table under the same conditions.
 */
package com.adventnet.nms.startnms;

import com.adventnet.nms.commonfe.GenericFEAPIImpl;
import com.adventnet.nms.fe.map.MapFE;
import com.adventnet.nms.fe.map.MapSessionForwarder;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.PureServerUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MapUpdateClient implements UpdateClient {
	/**
	 * Forwarders are the keys; the Integer value is only a registration counter and is not read by
	 * send.
	 */
	Hashtable sessions = new Hashtable(10);
	int count =1;
	public static final String updateID="MAP_UPDATE";
	public MapUpdateClient(MainSocketClientFE clientFE) {
		clientFE.registerForUpdates(updateID,this);
	}
	public void registerMapSessionForwarder(MapSessionForwarder sessionFwd) {
		// Registering the same forwarder twice keeps a single entry holding the newer number,
		// while count still advances.
		sessions.put(sessionFwd,new Integer(count));
		count++;
	}
	public void deRegisterMapSessionForwarder(MapSessionForwarder sessionFwd) {
		sessions.remove(sessionFwd);
	}

	public void send(String req_type,String update_id,byte[] data) {
		// With no listeners the payload is not even decoded.
		if(sessions.size() == 0)
			return;
		int type=0;
		String moduleName = null, tableName=null;
		Instruction instruction = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bais);
			// The fields must be read in the order the payload was written: int type, module name,
			// table name, then the Instruction.
			type = ois.readInt();
			moduleName = ois.readUTF();
			tableName = ois.readUTF();
			instruction = (Instruction) ois.readObject();
		}catch(Exception e){
			GenericFEAPIImpl.log(e.toString());
		} finally{
			try{
				ois.close();
				bais.reset();
				bais.close();
			}catch (IOException ex) {}
		}
		if(PureServerUtils.useJDBC && !NmsMainFE.singleJVM) {
			if(MapFE.getCustomAPI() != null) {
				// For the symbols table the parameter is a comma-separated list; for example "a, b
				// ,c" becomes the vector [a, b, c] after trimming.
				if(tableName.equals("symbols")) {
					String symbolZ = (String) instruction.getParameter(tableName);
					StringTokenizer st1 = new StringTokenizer(symbolZ,",");
					Vector vec = new Vector();
					while(st1.hasMoreElements()) {
						vec.addElement(((String) st1.nextElement()).trim());								
					}
					MapFE.getCustomAPI().removeFromMemoryTable(vec);
				} else {
					// Any other table passes its parameter value to the custom API unchanged.
					MapFE.getCustomAPI().removeFromMemoryTable(instruction.getParameter(tableName));
				}
			}
		}
		//sending update to connected sessions
		Enumeration sessnKeys = sessions.keys();
		// Each forwarder receives the same decoded type, names and Instruction.
		while(sessnKeys.hasMoreElements()) {
			MapSessionForwarder sessn = (MapSessionForwarder)
			sessnKeys.nextElement();
			sessn.mapUpdate(type,moduleName,tableName,instruction);
		}
	}
	public void callWipeOut() {		
		if(PureServerUtils.useJDBC && !NmsMainFE.singleJVM) {
			if(MapFE.getCustomAPI() != null) {
				MapFE.getCustomAPI().wipeOutThingsFromMemoryTable();
			}
		}
	}
}
