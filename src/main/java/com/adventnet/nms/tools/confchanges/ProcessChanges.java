/*
 * Applies add and remove edits from the "data" children of the install node to
 * conf/launcher_conf.txt. initConfVariables loads the file into root and records its path.
 * updateChanges then stops early when the server Classpath already contains jasper-compiler.
 * Otherwise it backs up the file, edits properties for each entry and writes the tree back to the
 * same path. getDelimiter supplies each parameter's list separator, and "%" marks a parameter with
 * none. A name such as AppJavaOption_<key> addresses one key=value item inside the space-separated
 * AppJavaOption property.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ProcessChanges implements ConfChanges {

	/**
	 * Both are set by initConfVariables, which updateChanges calls before any other step.
	 */
	XMLNode root = null;
	String file  = null;
	/**
	 * Set to true when the class loads if the system property debug equals "true".
	 */
	public static boolean debug =false;
	
	static {
		String temp = System.getProperty("debug");
		if(temp != null && temp.equals("true")) debug = true;
	}
	
	public ProcessChanges() 
	{
	}
	
	public static void main(String[] args){
	}
	
	/**
	 * Copies the file to backupDir/conf/launcher_conf.txt, creating directories as needed. A
	 * failure is only printed, so the update goes on without a backup.
	 */
	private void createBackup(File confFileToUpdate,File backupDir) {
        try {
            File backupFile;
            backupFile = new File(backupDir.toString()+File.separator+"conf");
            if(!backupFile.exists())
                backupFile.mkdirs();
            
            String targfileName = backupFile.toString()+File.separator+"launcher_conf.txt";
            backupFile = new File(targfileName);
			
            NarUtils.copyFile(confFileToUpdate,backupFile);
        } catch (Exception e) {
            System.err.println("Exception while creating Backup "+e);
        }
    }
	
	/*
	 * True when the server classpath already contains the jasper-compiler
	 * entry, i.e. the launcher configuration is already up to date.
	 */
	private boolean needToUpdate()
	{
	    String val = LauncherUpdateUtils.getValue(root,"Start Web NMS Server","Classpath");
	    if(val.indexOf("jasper-compiler") < 0)
	        return false;
	    return true;
	}
	public void initConfVariables(String installDir)
	{
	    file = installDir + File.separator + "conf"+ File.separator + "launcher_conf.txt";
		XMLDataReader reader = new XMLDataReader(file,false);
		root = reader.getRootNode();
	}
	
	public boolean updateChanges(XMLNode installNode, String installDir,File backupDir)
	{
	    initConfVariables(installDir);
	    if(needToUpdate())
	    {
	        System.out.println("The launcher_conf file is upto date.");
	        return true;
	    }
	    File launcherFile = new File(file);
	    createBackup(launcherFile,backupDir);
		// Skips children not named "data" and entries without an operation. Operations other than
		// add and remove are ignored.
		Enumeration e = installNode.children();
		while (e.hasMoreElements())
		{
		    XMLNode node = (XMLNode)e.nextElement();
			String nodeName = node.getNodeName();
			if(!nodeName.equals("data"))
			    continue;
			
			Hashtable attrs = node.getAttributeList();
			String operation = (String)attrs.get("operation");
			String app = (String)attrs.get("application");
			String par = (String)attrs.get("parameter");
			String val = (String)attrs.get("value");
			if(operation == null)
				continue;
				
			if(operation.equals("add"))
			{
			    XMLNode appNode = LauncherUpdateUtils.getApplicationNode(root,app);
			    
			    String stored = "";
			    stored =LauncherUpdateUtils.getValue(root,app,par);
		
			    // For example, par "AppJavaOption_codebase" gives the key "codebase", and an
			    // existing value "a" plus val "b" becomes "a,b". par is then reset so that the
			    // whole AppJavaOption property receives the rebuilt string.
			    String separator = getDelimiter(par);
			    if(separator.equals("%") && par.startsWith("AppJavaOption"))
			    {
					separator = ",";
					String temp = LauncherUpdateUtils.getValue(root,app,"AppJavaOption");
					Vector v1 = LauncherUpdateUtils.splitString(temp," ");
					Hashtable h = LauncherUpdateUtils.getHash(v1);
					String subPar = par.substring(par.indexOf("_")+1,par.length());
					String newValue = (String)h.get(subPar);
					// If the key is missing, newValue is just the new value.
					newValue = (newValue == null) ? val : newValue + separator + val;
					
					if(par.indexOf("codebase") >= 0)
					{
						Vector temp1 = LauncherUpdateUtils.splitString(newValue,",");
						temp1 = LauncherUpdateUtils.adjustQuotes(temp1);
						newValue = LauncherUpdateUtils.combine(temp1,",");
					}
					h.put(subPar,newValue);
					stored = LauncherUpdateUtils.getString(h,"=");
			        par  = "AppJavaOption";
			    }
			    else if(separator.equals("%") && !par.startsWith("AppJavaOption"))
			    {
					// A parameter with no list delimiter is added as a new property element under
					// the application node rather than merged into an existing value.
					XMLNode propertyNode = new XMLNode();
					propertyNode.setNodeName("property");
					propertyNode.setAttribute("name",par);
					propertyNode.setAttribute("value",val);
					propertyNode.setNodeType(XMLNode.ELEMENT);
					appNode.addChildNode(propertyNode);
					
			    }
			    else
			    {
			        // List-type parameters get the value appended without a duplicate check; for
			        // example, Classpath "a.jar" plus "b.jar" becomes "a.jar;b.jar".
			        stored += separator + val;
			    }
			    XMLNode runnable = LauncherUpdateUtils.getPropKeyNode(appNode,par);
			    if(stored != null) runnable.setAttribute("value",stored);
			}
			else if(operation.equals("remove"))
			{
			    XMLNode appNode = LauncherUpdateUtils.getApplicationNode(root,app);
				// The literal value "null" means the whole property element is deleted instead of
				// one item from its list.
				if(val.equals("null"))
				{
					XMLNode runnable = LauncherUpdateUtils.getPropKeyNode(appNode,par);
					runnable.getParentNode().deleteChildNode(runnable);
					
					continue;
				}
			    String stored = "";
			    stored =LauncherUpdateUtils.getValue(root,app,par);

			    String separator = getDelimiter(par);

				if(separator.equals("%") && par.startsWith("AppJavaOption"))
			    {
					separator = ",";
					String temp = LauncherUpdateUtils.getValue(root,app,"AppJavaOption");
					Vector v1 = LauncherUpdateUtils.splitString(temp," ");
					Hashtable h = LauncherUpdateUtils.getHash(v1);
					String subPar = par.substring(par.indexOf("_")+1,par.length());
					String newValue = (String)h.get(subPar);
					Vector temp1 = LauncherUpdateUtils.splitString(newValue,",");
					temp1 = removeElement(temp1,val);
					newValue = LauncherUpdateUtils.combine(temp1,",");
					h.put(subPar,newValue);
					stored = LauncherUpdateUtils.getString(h,"=");
			        par  = "AppJavaOption";
			    }
			    else if(separator.equals("%") && !par.startsWith("AppJavaOption"))
			    {
					// For parameters with no known delimiter, the remove entry must carry its own
					// delimiter attribute. Without it, stored is written back unchanged.
					separator = (String)attrs.get("delimiter");
					if(separator == null)
					{
						System.err.println("DEBUG : unknown node is trying to remove so discard this");
					}
					else
					{

						Vector v1 = LauncherUpdateUtils.splitString(stored,separator);
						if(v1.contains(val))
							v1.remove(val);
						stored = LauncherUpdateUtils.combine(v1,separator);
					}
			    }
				else
			    {
			        // Vector.remove(Object) drops only the first equal item.
			        Vector v1 = LauncherUpdateUtils.splitString(stored,separator);
			        if(v1.contains(val)) v1.remove(val);
			        stored = LauncherUpdateUtils.combine(v1,separator);
			    }
			    XMLNode runnable = LauncherUpdateUtils.getPropKeyNode(appNode,par);
			    if(stored != null) runnable.setAttribute("value",stored);
			}
		}
		XMLDataWriter writer = new XMLDataWriter(file,root);
		return true;
	}

	/**
	 * An exact match is simply removed. Otherwise, an item with a quote attached, such as "\"x" or
	 * "x\"" when val is "x", is removed. The quote is then moved to the element that was first
	 * (for an opening quote) or last (for a closing quote), and that element is re-added at the
	 * end. The result then goes through adjustQuotes.
	 */
	private Vector removeElement (Vector v, String val)
	{
		if(v.contains(val))
		{
			v.remove(val);
			return LauncherUpdateUtils.adjustQuotes(v);
		}
		Enumeration e = v.elements();
		while(e.hasMoreElements())
		{
			String temp = (String)e.nextElement();
			if(temp.startsWith("\""))
			{
				if(temp.substring(1,temp.length()).equals(val))
				{
					v.remove(temp);
					String temp1 = (String)v.firstElement();
					v.remove(temp1);
					v.addElement("\""+temp1);
				}
			}
			else if(temp.endsWith("\""))
			{
				if(temp.substring(0,temp.indexOf("\"")).equals(val))
				{
					v.remove(temp);
					String temp1 = (String)v.lastElement();
					v.remove(temp1);
					v.addElement(temp1+"\"");
				}
			}
		}
		return LauncherUpdateUtils.adjustQuotes(v);
	}

	/**
	 * The match is exact and case-sensitive. Any other name, including the AppJavaOption_<key>
	 * forms, returns the "%" marker that updateChanges checks for.
	 */
	private String getDelimiter (String p)
	{
		if(p.equals("Classpath"))
		{
			return ";";
		}
		else if(p.equals("AppJavaOption"))
		{
			return " ";
		}
		else if(p.equals("codebase"))
		{
			return ",";
		}
		return "%";
	}
}
