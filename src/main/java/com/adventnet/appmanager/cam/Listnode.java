/*
 * Loads a MIB module by name, reusing one already loaded or else reading it from the MIBs folder,
 * and lists its scalar and table nodes as rows of strings. Each row holds label, numbered OID,
 * syntax name and a sanitized description; table rows then append the same four fields for every
 * column that resolves to a node. Rows fill from index 0 and unused rows stay null, so a null
 * mibName returns an all-null array. On an error a localized message is written into the first
 * slot of the next unused row and the partial list is returned.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Listnode{
   public static String[][] nodeslist(String mibName)
   {
       MibOperations mibOps=SNMPUtil.getMibOperation();
       MibModule module = null;
       // The array is always 5000 rows by 1000 slots, whatever the size of the MIB.
       String[][] list = new String[5000][1000];
       LeafSyntax LfSyn = null;
       int k=0;
       try
       {
	   Enumeration enumeration = null;
	   if (mibName!=null){
	       // The path is resolved through AMSecurityUtil inside the MIBs folder and used only when
	       // the shared MibOperations does not already hold the module.
	       File mibTarget = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.MIBS_FOLDER, mibName);
	       module = mibOps.getMibModule(mibName);
	       if(module == null) {
	       	 module = mibOps.loadMibModule(mibTarget.getPath());
	       }
	       enumeration = module.getDefinedNodes();
	       MibNode mibNT=null;
	       while (enumeration.hasMoreElements())
	       {
		   mibNT = (MibNode) enumeration.nextElement();
		   // Nodes that are neither scalar nor table, such as entry and column nodes, produce no
		   // row of their own.
		   if (mibNT.isScalar())
		   {
		       list[k][0]=  mibNT.getLabel();
		       list[k][1]=  mibNT.getNumberedOIDString();  
		       LfSyn=  mibNT.getSyntax();
		       list[k][2]=  LfSyn.getName();
		       String disc =  mibNT.getDescription();
		       // Double quotes and newlines become spaces and single quotes are replaced with
		       // "&#44", so the text can be embedded in quoted markup.
		       list[k][3]= disc == null ? "" : disc.replaceAll("\""," ").replaceAll("\n"," ").replaceAll("'","&#44");  // No I18N
		       k++;
		   }
		   
		   else if (mibNT.isTable())
		   {
		       list[k][0]= mibNT.getLabel(); 
		       list[k][1]= mibNT.getNumberedOIDString();   
		       list[k][2]= "Table"; // NO I18N
		       String disc = mibNT.getDescription();
		       list[k][3]= disc == null ? "" : disc.replaceAll("\""," ").replaceAll("\n"," ").replaceAll("'","&#44");  // No I18N
		       Vector colmn= mibNT.getTableItems();
		       // Column OIDs are built from the table's first child, the entry node, plus each
		       // column name, then looked up in MibOperations.
		       MibNode entryNode = (MibNode)mibNT.getChildList().elementAt(0);
		       // each column takes four slots after the table's own four
		       int l=1;
		       for(int m=0;m < colmn.size();m++){
			   String colName = (String)colmn.elementAt(m);
			   String colOIDStr = entryNode.getOIDString()+"."+colName;
			   MibNode colNode = mibOps.getMibNode(colOIDStr);
			   if(colNode != null) {
			       // Only resolved columns advance l, so columns pack without gaps: the first
			       // fills slots 4 to 7, the second 8 to 11.
			       list[k][4*l]=(String)colmn.elementAt(m);
			       list[k][4*l+1]=colNode.getNumberedOIDString();
			       LfSyn=  colNode.getSyntax();
			       list[k][4*l+2]=  LfSyn.getName();
			       String discr = colNode.getDescription();
			       list[k][4*l+3]= discr == null ? "" : discr.replaceAll("\""," ").replaceAll("\n"," ").replaceAll("'","&#44");  // No I18N
			       l++;
			   }
		       }
		       k++;
		   }
	       }
	   }
       }
       catch (IOException e) 
       { 
           AMLog.debug("Listnode :: nodesList() :: IOException occured during MIB parsing : "+e.toString());
           e.printStackTrace(); 
           // k points at the row after the last completed one, so the message lands where the next
           // node would have gone.
           list[k][0] = FormatUtil.getString("am.webclient.mibbrowser.error.ioexception");
	}
       catch (Exception e)
       {
           AMLog.debug("Listnode :: nodesList() :: Exception occured during MIB parsing : "+e.toString());
           e.printStackTrace();
           list[k][0] = FormatUtil.getString("am.webclient.mibbrowser.error.exception");
       }
       return list;
   }
}
