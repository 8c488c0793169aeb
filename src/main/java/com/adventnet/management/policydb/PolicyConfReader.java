/*
 * Reads conf/policy.conf under the root directory into static state: parallel arrays of policy
 * class names and display names, a display-to-class map, and a table of colors keyed by policy
 * status. setClassNamesAndDisplayNamesArray checks the first non-blank line of the file. If it
 * starts with an XML prolog, XMLDataReader parses the file and the keyword picks either the first
 * root element (the policy list) or the second (the colors). Any other file is parsed as keyword
 * lines and then rewritten as XML, with default colors, after a backup. The getters return this
 * shared state as the last call left it, so the class name arrays stay null until a list has been
 * loaded.
 */
package com.adventnet.management.policydb;

import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.parser.ParseConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * This is a helper class which reads policy.conf
 *
 */

class PolicyConfReader {
	/**
	 * Parallel arrays where index i holds one policy's class name and its display name; both are
	 * reallocated on every list load.
	 */
	private static String[] cla_arr,disp_arr;
	/**
	 * Maps display name to class name and is never cleared, so entries from earlier loads remain;
	 * for a duplicate display name, only the last class name is kept.
	 */
	private static Hashtable mapHash = new Hashtable(10);

          /**
	 * This will parse the policy.conf and fill policy classNames and displayNames arrays
	 *.
	 * <p>
	 * @param keyWord this should be policylist or policycolor
	 */
	static void setClassNamesAndDisplayNamesArray(String keyWord) {
		String fileName = PureUtils.rootDir+"conf/policy.conf";
	
        // Ends as the first non-blank trimmed line, or null if the file is empty, all blank, or
        // could not be opened, since that exception is swallowed.
        String firstLine = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(fileName))));
            while((firstLine = br.readLine()) != null) {
                firstLine = firstLine.trim();
                if(!firstLine.equals("")) {
                    break;
                }
            }
            br.close();
        }
        catch(Exception e) {
           //Catch Sllently 
        }
		// Only a first line starting with "<?xml" selects the XML reader; anything else, including
		// null, goes to the keyword parser.
		if(firstLine !=null && firstLine.startsWith("<?xml")) {
		Object obj = null;
		XMLDataReader reader = new XMLDataReader(fileName,false);
		Vector nodes = reader.getRootChildNodes();
		// Non-element root children such as comments and text are removed so that the indices
		// below count only elements.
		for(Iterator it = nodes.iterator();it.hasNext();){
			obj = it.next();
			if ( ((XMLNode)obj).getNodeType() != XMLNode.ELEMENT ) {
				it.remove();
				System.out.println(NmsUtil.GetString("removing the node ")+obj);
			}
		}
		if(keyWord.equals("policycolor")){
			// For "policycolor" only the colors load, and the class and display arrays keep their
			// previous contents.
			getColorAttributes((XMLNode)nodes.elementAt(1));
		}
		else if(keyWord.equals("policylist")){
			Vector keyNodes = ((XMLNode)nodes.elementAt(0)).getChildNodes();
			for(Iterator it = keyNodes.iterator();it.hasNext();){
					obj = it.next();
					if ( ((XMLNode)obj).getNodeType() != XMLNode.ELEMENT ) {
						it.remove();
						System.out.println(NmsUtil.GetString("removing the node ")+obj);
					}
			}

			// Arrays are sized by element count, but vectSize advances only for entries with
			// attributes: three POLICY elements where the second has none give length 3, filled at
			// 0 and 1, with null at 2.
			cla_arr = new String[keyNodes.size()];
			disp_arr = new String[keyNodes.size()];
			int vectSize = 0;
			for (Enumeration e1 = keyNodes.elements() ; e1.hasMoreElements() ;) {
				Hashtable tempHash = ((XMLNode)e1.nextElement()).getAttributeList();
				if(tempHash== null || tempHash.isEmpty()) continue;
				readPolicies(tempHash,vectSize);
				vectSize++;
			}
		}
		else{
			System.err.println(NmsUtil.GetString("Unknown choice in PolicyConfReader -returning"));
			return;
		}	
		
		
		}else
		/***artificially Converting to XML format *******/
		
		{
		// In this path the keyword argument is never checked, so the list arrays are always loaded
		// and no colors are read from the old file.
		String[] kwds = {"addpolicy"};
		ParseConfig fileReader = new ParseConfig(fileName,kwds, true,true);
		Vector keyWordVector = fileReader.getKeyWordVector("addpolicy");
		cla_arr = new String[keyWordVector.size()];
		disp_arr = new String[keyWordVector.size()];
                int vectSize = 0;
		for (Enumeration e = keyWordVector.elements() ; e.hasMoreElements() ;) {
			Hashtable tempHash = (Hashtable) e.nextElement();
                        readPolicies(tempHash, vectSize);
			vectSize++;
		}
		
		File tFile = new File(fileName);
		File bakDir = new File(PureUtils.rootDir+"conf/backup");
		// The old file is copied to conf/backup first, and is only rewritten if isEveryThingOk
		// accepts it; otherwise an error is logged and the file stays in keyword form.
		PureServerUtils.backupFile(tFile,bakDir);
		if(PureServerUtils.isEveryThingOk(tFile))
		{
		//Prepare for XML Format here
			XMLNode rootNode = new XMLNode();
			rootNode.setNodeType(XMLNode.ELEMENT);
			rootNode.setNodeName("POLICY_CONF");

				//code for Comments
			XMLNode commentNode = new XMLNode();
			commentNode.setNodeValue(getComments());
			commentNode.setNodeType(XMLNode.COMMENT);
			rootNode.addChildNode(commentNode);

			XMLNode policyListNode = new XMLNode();
			policyListNode.setNodeType(XMLNode.ELEMENT);
			policyListNode.setNodeName("POLICY_LIST");
				// One POLICY element per loaded entry, carrying the same classname and
				// display_name attributes that the XML path reads back.
				for(int index=0;index<cla_arr.length;index++) {
					XMLNode classSpecNode = new XMLNode();
					classSpecNode.setNodeName("POLICY");
					classSpecNode.setNodeType(XMLNode.ELEMENT);
					policyListNode.addChildNode(classSpecNode);
					classSpecNode.setAttribute("classname",cla_arr[index]);
					classSpecNode.setAttribute("display_name",disp_arr[index]);
				}
			rootNode.addChildNode(policyListNode);
			//Saving into a Properties File
		       XMLNode polColorNode = new XMLNode();
		       polColorNode.setNodeType(XMLNode.ELEMENT);
		       polColorNode.setNodeName("POLICY_COLOR");
			// Defaults are red-green-blue values joined by hyphens, put into the shared colorProp,
			// so they also replace any same-named statuses held in memory.
			colorProp.put("DISABLED","191-191-191");
			colorProp.put("STOPPED","255-223-128");
			colorProp.put("SCHEDULED", "0-255-75");
			colorProp.put("EXECUTED","32-255-255");
		    XMLNode colorNode = new XMLNode();
		    colorNode.setNodeName("COLOR");
		    colorNode.setNodeType(XMLNode.ELEMENT);
		    Enumeration en = colorProp.keys();
		    while(en.hasMoreElements()){
		           String policystatusKey = (String)en.nextElement();
		           String colorValue = (String) colorProp.get(policystatusKey);
		           colorNode.setAttribute(policystatusKey,colorValue);
		    }
		    polColorNode.addChildNode(colorNode);
		    rootNode.addChildNode(polColorNode);
		    new XMLDataWriter(fileName,rootNode);
		}
		else
		{
			NmsLogMgr.POLICYUSER.log(NmsUtil.GetString("Error writing in XML format: ")+fileName,3);
		}
		//XML Format -code Ends
		}
	}

	/**
	 * Status name to color string, filled by getColorAttributes or by the conversion defaults and
	 * never cleared; getColorProperties hands out this same object, so callers see later changes.
	 */
	private static Properties colorProp = new Properties();
	private static void getColorAttributes(XMLNode colorNode){
		Vector colorAttNodes = null;
		Object obj = null;
		// Having more than one child is only reported; reading continues with the first element
		// child.
		if(colorNode.getChildCount() > 1)
			System.err.println(NmsUtil.GetString("error while parsing color attribures of Policy.conf"));
		 colorAttNodes = colorNode.getChildNodes();
		 for(Iterator od = colorAttNodes.iterator();od.hasNext();){
			 obj = od.next();
		 		if ( ((XMLNode)obj).getNodeType() != XMLNode.ELEMENT ) {
						// Non-element children are dropped so index 0 is the first element child.
						od.remove();
						System.out.println(NmsUtil.GetString("removing the node ")+obj);
				}
		 	
		 }
		// Copies every attribute of the first element child, with the status name as key and the
		// color string as value; this fails if no element child is left.
		Hashtable tempHash = ((XMLNode)colorAttNodes.elementAt(0)).getAttributeList();
		for(Enumeration e = tempHash.keys() ; e.hasMoreElements() ;) {
		    String policystatusKey = (String)e.nextElement();
		    String colorValue = (String) tempHash.get(policystatusKey);
		    colorProp.put(policystatusKey,colorValue);
		}
	}
	static Properties getColorProperties(){
		return colorProp;
	}
	
	/**
	 * Fills slot i of both arrays; a missing or empty display_name falls back to the class name,
	 * so classname "a.B" with no display_name is shown as "a.B".
	 */
	private static void readPolicies(Hashtable h, int i){
	        String fullClassname = null;
		cla_arr[i] = (String) h.get("classname");
		String dispName = (String) h.get("display_name");
	

		if(dispName!=null && dispName.length()>0){
			disp_arr[i] = dispName;
			fullClassname = "";
		}
		else {
			disp_arr[i] = cla_arr[i];
		}
		mapHash.put(disp_arr[i],cla_arr[i]);
		
	}

	static String[] getClassNamesArray()
	{
		return cla_arr;
	}

	static String[] getDisplayNamesArray()
	{
		return disp_arr;
	}
	/**
	 * Returns the class name recorded by readPolicies, or null for a display name never loaded.
	 */
	static String getClassNameFromDisplayName(String dispName )
	{
		String foundfromHash = (String)mapHash.get(dispName);
		return foundfromHash;
	}
	/**
	 * Builds the text of the comment node placed first in the converted file, with the platform
	 * line separator after each line.
	 */
	private static String getComments(){
				String newString = System.getProperty("line.separator");
				StringBuffer comments = new StringBuffer(325);
				comments.append(newString);
				comments.append("  This is the policy configuration file , basically divided into two parts");
				comments.append(newString);
				comments.append("  One is for specifying available policies , another is to customize status color of Policy");
				comments.append(newString);
				comments.append("  With in <POLICY_LIST> tag you can specify the class name and display name for all ");
				comments.append(newString);
				comments.append("  available policies. Please specify the fully qualified class name.");
				comments.append(newString);
				comments.append("  With in <POLICY_COLOR> tag you can specify the color combination for various policy status ");
				comments.append(newString);
				comments.append("  For each policy status you have specify color in the sequence Red-Green-Blue");
				comments.append(newString);
				comments.append("  This color settings will be reflected in PolicyScreen");
				comments.append(newString);
				comments.append("  Be sure not to use any unnecessary wild card characters");
				comments.append(newString);
				comments.append(newString);
				comments.append(newString);
				return comments.toString();
	}
}
