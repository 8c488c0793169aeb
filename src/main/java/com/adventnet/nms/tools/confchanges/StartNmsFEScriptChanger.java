/*
 * Rewrites the startnmsFE launch script in a source directory's bin folder so that its java
 * command lines for NmsMainFE and InitWebSvr gain or lose given -D system properties.
 * updateChanges drives the run. It reads the wanted additions and removals from an XML node into
 * four tables and asks checkAlreadyModified whether the script already matches. If it does not, it
 * copies the script into the current directory's bin folder, and modifySysProps then edits the
 * original through a temp file. The tables and the static file name and path are shared state, so
 * getConfChanges must fill the tables and updateChanges must set the name and path before the
 * check or the edit runs.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Adds and removes system properties on the java command lines of the startnmsFE script.
 */
public class StartNmsFEScriptChanger implements ConfChanges
{
	/**
	 * Maps each property name to the value to insert on the NmsMainFE line; a value marked
	 * from_setEnv is already wrapped as an environment variable reference by getConfChanges.
	 */
	Hashtable toAdd_Nms_SysProps = new Hashtable();
	Hashtable toAdd_WebServer_SysProps = new Hashtable();
	/**
	 * Properties whose -Dname=value token is stripped from the NmsMainFE line; the next table does
	 * the same for InitWebSvr. checkAlreadyModified clears all four tables whenever it finds a
	 * mismatch.
	 */
	Hashtable toRemove_Nms_SysProps = new Hashtable();
	Hashtable toRemove_WebServer_SysProps = new Hashtable();
	/**
	 * Static, so updateChanges sets it on each call and modifySysProps reads it later to name the
	 * temp file: startnmsFE.bat on Windows, startnmsFE.sh otherwise.
	 */
	static String fileName = new String(); 
	static String filePath = null;
	
	public boolean updateChanges(XMLNode node,String sourcedir,File currentdir)
	{
		File source = null;
		File target = null;
		System.out.println("To update startnmsFE script");
		// Ends with a separator so modifySysProps can append the file name directly, e.g.
		// sourcedir/bin/startnmsFE.sh_tmp.
		filePath = sourcedir + File.separator + "bin" + File.separator;
		
		if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
		{
			fileName = "startnmsFE.bat";
		}
		else
		{
			fileName = "startnmsFE.sh";
		}
		source = new File(sourcedir + File.separator + "bin" + File.separator + fileName);
		// The tables must be filled before the check, since checkAlreadyModified compares the
		// script against them.
		getConfChanges(node);
		boolean flag = checkAlreadyModified(source);
		if(flag)
		{
			System.out.println("Already updated");
			// Returns true without writing anything when every wanted property is already present
			// and every unwanted one is absent.
			return flag;
		}
		// Location for the copy of the unedited script, made before the source is changed; errors
		// creating it are only printed, and copyFile still tries to write the target.
		File file = new File(currentdir.getAbsolutePath()+File.separator+"bin");
		try
		{
			if(!file.exists())
            {
                file.mkdirs();
            }
			target = new File(file.getAbsolutePath()+File.separator+fileName);
			if(!target.exists())
			{
				target.createNewFile();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		copyFile(source,target);
		// Refills the tables, because checkAlreadyModified clears all four when it returns false
		// on a mismatch. Where it returned false without clearing, this pass puts the same keys
		// again, and the Hashtable just overwrites them.
		getConfChanges(node);
		// Edits the script in sourcedir, not the copy made above; the result says whether the
		// rewrite and the replacement succeeded.
		boolean status = modifySysProps(source);
		return status;
	}
	
	/**
	 * Returns true only if some launch line was checked and no check failed: every add property
	 * must appear as -Dname=value and no remove property may. With empty tables or no matching
	 * launch line it returns false, so the script is still rewritten. On a mismatch it clears the
	 * four tables before returning.
	 */
	private boolean checkAlreadyModified(File source)
	{
		String javaLauncher = null;
		String classPathVar = null;
		Vector vec = null;
		boolean status = false;
		if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
		{
			javaLauncher = new String("%JAVA_HOME%\\bin\\java");
			classPathVar = "%CLASS_PATH%";
		}
		else
		{
			javaLauncher = "$JAVA_HOME/bin/java";
			classPathVar = "$CLASS_PATH";
		}
		try 
		{
			vec = ConfChangeUtil.getLinesInVector(source);
			Enumeration enu = vec.elements();
			while(enu.hasMoreElements())
			{
				String line = (String) enu.nextElement();
				line = line.trim();
				// Only lines that run the java launcher under JAVA_HOME with the class path
				// variable count as launch lines; matching is done on the trimmed line.
				if(line.startsWith(javaLauncher) && line.indexOf(classPathVar) >= 0)
				{
					if(line.indexOf("com.adventnet.nms.startnms.NmsMainFE") != -1)
					{
						Enumeration enum1 = toAdd_Nms_SysProps.keys();
						while(enum1.hasMoreElements())
						{
							String prop = (String)enum1.nextElement();
							String value = (String)toAdd_Nms_SysProps.get(prop);
							String ope = new String("-D"+prop+"="+value);
							if(line.indexOf(ope) != -1)
							{
								status = true;
							}
							else
							{
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							}
						}
						enum1 = toRemove_Nms_SysProps.keys();
						while(enum1.hasMoreElements())
						{
							String prop = (String)enum1.nextElement();
							String value = (String)toRemove_Nms_SysProps.get(prop);
							String ope = new String("-D"+prop+"="+value);
							if(line.indexOf(ope) != -1)
							{
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							}
							else
							{
								status = true;
							}
						}
					}
					// Tested independently of the NmsMainFE branch, so a line naming both classes
					// is checked against both sets.
					if(line.indexOf("com.adventnet.nms.util.InitWebSvr") != -1)
					{
						Enumeration enum1 = toAdd_WebServer_SysProps.keys();
						while(enum1.hasMoreElements())
						{
							String prop = (String)enum1.nextElement();
							String value = (String)toAdd_WebServer_SysProps.get(prop);
							String ope = new String("-D"+prop+"="+value);
							if(line.indexOf(ope) != -1)
							{
								status = true;
							}
							else
							{
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							}
						}
						enum1 = toRemove_WebServer_SysProps.keys();
						while(enum1.hasMoreElements())
						{
							String prop = (String)enum1.nextElement();
							String value = (String)toRemove_WebServer_SysProps.get(prop);
							String ope = new String("-D"+prop+"="+value);
							if(line.indexOf(ope) != -1)
							{
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							}
							else
							{
								status = true;
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// The exception is only printed; the status reached so far is returned.
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Writes each line of the script, trimmed and ended with the platform line separator, into
	 * sourcedir/bin/<fileName>_tmp, editing launch lines on the way, then swaps the temp file in
	 * for the source. Returns false if writing, deleting the source or the swap fails.
	 */
	private boolean modifySysProps(File source)
	{
		String javaLauncher = null;
		String classPathVar = null;
		boolean status = true;
		Vector vec = null;
		File tempFile = null;
		String line = null;
		if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
		{
			javaLauncher = new String("%JAVA_HOME%\\bin\\java");
			classPathVar = "%CLASS_PATH%";
		}
		else
		{
			javaLauncher = "$JAVA_HOME/bin/java";
			classPathVar = "$CLASS_PATH";
		}
		try
		{
			vec = ConfChangeUtil.getLinesInVector(source);
			String tempfname = filePath + fileName + "_tmp";
			tempFile = new File(tempfname);
			if(!tempFile.exists())
			{
				tempFile.createNewFile();
			}
			FileWriter fw = new FileWriter(tempFile);
			Enumeration enu = vec.elements();
			while(enu.hasMoreElements())
			{
				line = ((String)enu.nextElement()).trim();
				if(line.startsWith(javaLauncher) && line.indexOf(classPathVar) >= 0)
				{
					// Computed once from the unedited line; it stays valid because additions are
					// inserted after the variable, never before it.
					int strIndex = line.indexOf(classPathVar);
					String firstPart = null;
					String secPart = null;
					if(line.indexOf("com.adventnet.nms.startnms.NmsMainFE") != -1)
					{
						for(Enumeration enum1 = toAdd_Nms_SysProps.keys();enum1.hasMoreElements();)
						{
							// split the line right after the class path variable
							if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
							{
								// 12 is the length of %CLASS_PATH% and 11 of $CLASS_PATH, so
								// firstPart ends with the variable. For "$JAVA_HOME/bin/java -cp
								// $CLASS_PATH com.adventnet.nms.startnms.NmsMainFE" and a=1, the
								// line becomes "... $CLASS_PATH -Da=1 com.adventnet...".
								firstPart = line.substring(0,strIndex + 12);
								secPart	= line.substring(strIndex + 12);
							}
							else
							{
								firstPart = line.substring(0,strIndex + 11);
								secPart	= line.substring(strIndex + 11);
							}			
							String prop = (String)enum1.nextElement();
							String value = (String)toAdd_Nms_SysProps.get(prop);
							String prop1 = " -D"+prop+"=";
							String ope = new String(prop1).concat(value);
							// The token carries its leading space, so a property already on the
							// line is not added twice. Since the split is redone from the current
							// line on each pass, each new property lands straight after the
							// variable, ahead of those added before it.
							if(line.indexOf(ope) == -1)
							{
								String fullStr = firstPart + ope + secPart;
								if(fullStr != null)
								{
									line = fullStr;
								}
							}
						}
						for(Enumeration enum1 = toRemove_Nms_SysProps.keys();enum1.hasMoreElements();)
						{
							String prop = (String)enum1.nextElement();
							String value = (String)toRemove_Nms_SysProps.get(prop);
							String ope = new String("-D"+prop+"="+value);
							int sLen = ope.length();
							int index1 = line.indexOf(ope);
							if(index1 != -1)
							{	
								// index1-1 also drops the character before the token, normally the
								// separating space; only the first occurrence is removed.
								firstPart = line.substring(0,index1-1);
								secPart	= line.substring(index1 + sLen);
								String fullStr = firstPart + secPart;
								if(fullStr != null)
								{
									line = fullStr;
								}
							}
						}
					}
					// Uses the line as already edited by the NmsMainFE branch, with the same split
					// rule and the same removal rule.
					if(line.indexOf("com.adventnet.nms.util.InitWebSvr") != -1)
					{
						for(Enumeration enum1 = toAdd_WebServer_SysProps.keys();enum1.hasMoreElements();)
						{
							// split the line right after the class path variable
							if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
							{
								firstPart = line.substring(0,strIndex + 12);
								secPart	= line.substring(strIndex + 12);
							}
							else
							{
								firstPart = line.substring(0,strIndex + 11);
								secPart	= line.substring(strIndex + 11);
							}
							String prop = (String)enum1.nextElement();
							String value = (String)toAdd_WebServer_SysProps.get(prop);
							String prop1 = " -D"+prop+"=";
							String ope = new String(prop1).concat(value);
							if(line.indexOf(ope) == -1)
							{
								String fullStr = firstPart + ope + secPart;
								if(fullStr != null)
								{
									line = fullStr;
								}
							}
						}
						for(Enumeration enum1 = toRemove_WebServer_SysProps.keys();enum1.hasMoreElements();)
						{
							String prop = (String)enum1.nextElement();
							String value = (String)toRemove_WebServer_SysProps.get(prop);
							String ope = new String("-D"+prop+"="+value);
							int sLen = ope.length();
							int index1 = line.indexOf(ope);
							if(index1 != -1)
							{	
								firstPart = line.substring(0,index1-1);
								secPart	= line.substring(index1 + sLen);
								String fullStr = firstPart + secPart;
								if(fullStr != null)
								{
									line = fullStr;
								}
							}
						}
					}
				}
				// Non-launch lines are written too, but each line has lost its leading and
				// trailing whitespace to the trim above.
				line = line + System.getProperty("line.separator");
				fw.write(line);
				fw.flush();
			}
			fw.close();
		}
		catch(Exception e)
		{
			// On a write failure the source is kept as it was and the temp file is not used.
			status = false;
			e.printStackTrace();
		}
		try
		{
			boolean flag = false;
			// The temp file replaces the source only after the source was deleted. If the delete
			// fails, the source stays as it was, the temp file is left behind and false is returned.
			if(status && source.exists())
			{
				flag = source.delete();
			}
			if(flag == true)
			{
				// When renameTo fails, copyFile writes the temp content into a new source file,
				// and the temp file is left in place.
				status = tempFile.renameTo(source) || copyFile(tempFile, source);
			}
			else
			{
				status = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			status = false;
		}
		return status;
	}
	
	/**
	 * Copies text line by line, ending each with the platform line separator, so a last line
	 * without a newline gains one. A missing source is first created empty, giving an empty
	 * target. Returns false only on an IOException while copying; errors on close are ignored.
	 */
	private boolean copyFile(File source,File target)
    {
        BufferedReader br = null;
        FileWriter fw = null;
        try
        {
            String line = null;
            if(!source.exists())
            {
                source.createNewFile();
            }
            br = new BufferedReader(new FileReader(source));
            fw = new FileWriter(target);
            line = br.readLine();
            while(line != null)
            {
                line = line + System.getProperty("line.separator");
                fw.write(line);
                line = br.readLine();
            }
            fw.flush();
        }
        catch(IOException ie)
        {
            ie.printStackTrace();
            return false;
        }
        finally
        {
			try
			{
				if(fw != null)
				{
					fw.close();
				}
				if(br != null)
				{
					br.close();
				}
			}
			catch(Exception e)
			{
			}
        }
        return true;
    }
	
	/**
	 * Walks three levels below node. Each grandchild is a process entry whose name attribute
	 * selects the NmsMainFE or InitWebSvr tables, and its Add and Remove children hold property
	 * entries with name, value and from_setEnv attributes. Processes with other names are read,
	 * but nothing is stored for them.
	 */
	private void getConfChanges(XMLNode node)
	{
		Enumeration enumChildren = null;
		for(enumChildren = node.children(); enumChildren.hasMoreElements();)
		{
			XMLNode temp_node = (XMLNode)enumChildren.nextElement();
			Enumeration enumChildren1 = temp_node.children();
			while(enumChildren1.hasMoreElements())
			{
				XMLNode temp_node1 = (XMLNode)enumChildren1.nextElement();
				String processName = (String)temp_node1.getAttribute("name");
				if(processName.equals("com.adventnet.nms.util.InitWebSvr"))
				{
					processName = "WebServer";
				}
				else if(processName.equals("com.adventnet.nms.startnms.NmsMainFE"))
   				{
   					processName = "WebNMS";
   				}
				Enumeration enu = temp_node1.children();
				while(enu.hasMoreElements())
				{
					XMLNode temp_node2 = (XMLNode)enu.nextElement();
					if(temp_node2.getNodeName().equals("Add"))
					{
						Enumeration enu1 = temp_node2.children();
						while(enu1.hasMoreElements())
						{
							XMLNode temp_node3 = (XMLNode)enu1.nextElement();
							String prop = (String)temp_node3.getAttribute("name");
							String value = null;
							String from_setEnv = null;
							value = (String)temp_node3.getAttribute("value");
							from_setEnv = (String)temp_node3.getAttribute("from_setEnv");
							if(processName.equals("WebServer"))
							{
								// A from_setEnv of true turns the value into an environment
								// variable reference, e.g. HEAP becomes %HEAP% on Windows or $HEAP
								// elsewhere, so the script expands it at run time. A value other
								// than true or false stores nothing.
								if(from_setEnv.equals("true"))
								{
									if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
									{				
										value = new String("%"+value+"%");
										toAdd_WebServer_SysProps.put(prop,value);
									}
									else
									{
										value = new String("$"+value);
										toAdd_WebServer_SysProps.put(prop,value);
									}
								}
								if(from_setEnv.equals("false"))
								{
									// A later entry with the same name replaces an earlier one,
									// since the tables are keyed by property name.
									toAdd_WebServer_SysProps.put(prop,value);
								}
							}
							else if(processName.equals("WebNMS"))
							{
								if(from_setEnv.equals("true"))
								{
									if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
									{				
										value = new String("%"+value+"%");
										toAdd_Nms_SysProps.put(prop,value);
									}
									else
									{
										value = new String("$"+value);
										toAdd_Nms_SysProps.put(prop,value);
									}	
								}
								if(from_setEnv.equals("false"))
								{
									toAdd_Nms_SysProps.put(prop,value);
								}
							}				
						}
					}
					// Remove entries are decoded the same way, so removal must match the exact
					// -Dname=value text in the script, including a wrapped variable.
					if(temp_node2.getNodeName().equals("Remove"))
					{
						Enumeration enu1 = temp_node2.children();
						while(enu1.hasMoreElements())
						{
							XMLNode temp_node3 = (XMLNode)enu1.nextElement();
							String prop = (String)temp_node3.getAttribute("name");
							String value = null;
							String from_setEnv = null;
							value = (String)temp_node3.getAttribute("value");
							from_setEnv = (String)temp_node3.getAttribute("from_setEnv");
							if(processName.equals("WebNMS"))
							{
								if(from_setEnv.equals("true"))
								{
									if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
									{				
										value = new String("%"+value+"%");
										toRemove_Nms_SysProps.put(prop,value);
									}
									else
									{
										value = new String("$"+value);
										toRemove_Nms_SysProps.put(prop,value);
									}	
								}
								if(from_setEnv.equals("false"))
								{
									toRemove_Nms_SysProps.put(prop,value);
								}
							}
							else if(processName.equals("WebServer"))
							{
								if(from_setEnv.equals("true"))
								{
									if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
									{				
										value = new String("%"+value+"%");
										toRemove_WebServer_SysProps.put(prop,value);
									}
									else
									{
										value = new String("$"+value);
										toRemove_WebServer_SysProps.put(prop,value);
									}	
								}
								if(from_setEnv.equals("false"))
								{
									toRemove_WebServer_SysProps.put(prop,value);
								}
							}
						}
					}
				}
			}
		}
	}
}
