/*
 * Finds the SAP connector jar in the lib folder under the webnms.rootdir property (default "."),
 * trying sapjco.jar before sapjco3.jar, and runs the matching handler's main with the same
 * arguments; if neither jar exists it does nothing.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.util.StartUtil;

import java.io.File;

/**
 *Main method to check if the connection is successful.
 */
public class CCMSQueryHandlerTester
{
      public CCMSQueryHandlerTester()
      {
      }

      public static void main(String[] args)
      {
	  try
	  {
		  
				String jcopath =System.getProperty("webnms.rootdir",".")+File.separator+"lib"+File.separator;
				if(new File(jcopath+"sapjco.jar").exists()){
					CCMSQueryHandler.main(args);
				}else if(new File(jcopath+"sapjco3.jar").exists()){
					CCMSQueryHandlerforjco3.main(args);
				}
	  } catch (Exception e) {
            e.printStackTrace();
	  }catch(NoClassDefFoundError t){
			StartUtil.printStr("SAP Java Connector not found in the classpath. Please add sapjco.jar/sapjco3.jar in the classpath in SAPDebug.bat/sh");
	  }
      }
}
