/*
 * Accepts provisioning payloads from the main front-end socket session and saves the stylesheets
 * they carry. The constructor registers the object for "PROVISIONING_CLIENT" responses. Outside
 * single-JVM mode, each receive call hands the raw bytes to a new SessionWorkerThread. The worker
 * parses the XML that follows the first "=ID" marker. For each DATA element whose OPERATION is
 * saveStyleSheet, it transforms the embedded screen document and writes it to a file under the
 * working directory.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.management.config.CommonUtil;
import com.adventnet.nms.provisioning.messaging.ObjectToXML;
import com.adventnet.nms.provisioning.server.SAP;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.startnms.SocketSessionConnectionFE;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProvisioningSessionFE implements SocketSessionConnectionFE
{
	MainSocketSessionFE mainSession;

	public ProvisioningSessionFE(MainSocketSessionFE mainSocketSession){
		mainSession=mainSocketSession;
		mainSession.registerForResponses(this,"PROVISIONING_CLIENT");
	}

	public boolean receive(String forwarderID, byte[] dataArray)
	{

		// In single-JVM mode the payload is dropped; otherwise parsing runs on its own thread so
		// receive returns at once, and false is returned either way.
		if(NmsMainFE.singleJVM)
		{
			return false;
		}
		new SessionWorkerThread(this,dataArray).start();
		return false; 
	}

	public void close(){
		mainSession=null;
	}

	static class SessionWorkerThread extends Thread{

		byte[] dataArray=null;
		private final ProvisioningSessionFE util;
		
    SessionWorkerThread(ProvisioningSessionFE util, byte[] dataArray){
		this.util = util;
      this.dataArray=dataArray;
		}

		public void run(){
      try{
       String str=new String(dataArray,"UTF-8");
       // Keeps the text after the first "=ID", so "X=ID<MESSAGE>..." is parsed from "<MESSAGE>";
       // without the marker indexOf gives -1 and only the first two characters are dropped.
       str=str.substring(str.indexOf("=ID")+3);
       Element document = SAP.loadXML(str,"MESSAGE");

       NodeList messageNodeList = document.getElementsByTagName("DATA");

				int messageCount = messageNodeList.getLength();
				if (messageCount == 0)
				{
					System.err.println(NmsUtil.GetString("No data is present in the message"));
				}

				// An exception in any element jumps to the outer catch, so the remaining DATA
				// elements are not processed.
				for (int messageNodeIndex = 0; messageNodeIndex < messageCount; messageNodeIndex++)
				{
					String requestOperation = null;
					Class[] argClasses = null;
          Element requestElem = (Element)messageNodeList.item(messageNodeIndex);
          requestOperation = requestElem.getAttribute("OPERATION");
          if(requestOperation.equals("saveStyleSheet")){
            NodeList argList = requestElem.getChildNodes();
            Object[] args = ObjectToXML.convertXMLToObject(argList);
            argClasses = ObjectToXML.getClassArray(argList);
                
            // Arguments are positional: index 1 is the target path and index 2 the XML text; fewer
            // than three arguments throws and ends the run.
            String version = args[0].toString();
            String file = args[1].toString();
            String document1 = args[2].toString();
         
            Element doc = SAP.loadXML(document1,"screen");
              
            String strTransformedXml = CommonUtil.transform(doc);
            File baseDir = new File(".").getCanonicalFile();
            File target = new File(file).getCanonicalFile();
            // Both paths are canonical, so "../x.xsl" resolves outside the working directory and
            // is skipped while "styles/x.xsl" passes; the added separator also rejects a sibling
            // like "/opt/app2" when the base is "/opt/app".
            if(!target.getPath().startsWith(baseDir.getPath() + File.separator)){
              System.err.println(NmsUtil.GetString("Problem in saving stylesheet"));
              continue;
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(target));
            writer.write(strTransformedXml);
            writer.flush();
            writer.close();
         }
       }
      }catch(Exception e){ 
      System.err.println(NmsUtil.GetString("Problem in saving stylesheet"));
      e.printStackTrace();
     }
    }
	}
}
