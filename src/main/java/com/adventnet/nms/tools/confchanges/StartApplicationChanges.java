/*
 * Applies upgrade edits to a start script named by a configuration node, using a .bat file on
 * Windows and a .sh file elsewhere. updateChanges first copies the script once into a matching
 * backup directory under the version home. It then loads the script's lines into the shared static
 * vector v and applies each property set of each update node in order (append, Modify_entry,
 * Add_line, Remove_line, Insert_line). Finally it writes v back over the live script through the
 * shared static writer fw, using writeFile. revertChanges copies that backup back over the script
 * and deletes it. isNodeUpdated reads the static sourceFile set by the last updateChanges call, so
 * that call must run first in the same JVM.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class StartApplicationChanges extends AbstractConfChanges
{

    static String filename = null;
    /**
     * Opened by updateChanges and closed by writeFile, so writeFile depends on updateChanges
     * having opened it just before.
     */
    static FileWriter fw = null;
    /**
     * Working copy of the script's lines; replaced on each updateChanges call and reloaded from
     * disk in the update manager branch.
     */
    static Vector v = null;
    static String PROCESS_NAME = null;
	/**
	 * Canonical path of the last script processed, kept so isNodeUpdated can read it later.
	 */
	static String sourceFile = null;

    /**
     * Returns false without writing when the script is missing, and true after a full rewrite; any
     * exception is printed and rethrown as ConfUpgradeException.
     */
    public boolean updateChanges(ConfNode node,  File homePath, File patchUpdateHome, File versionNmsHome) throws ConfUpgradeException 
    {
		String nodepath = "";
		String destFile = "";
		boolean backupCreated = false;
	    try 
		{		
			String OS = System.getProperty("os.name");
			String nodeName = node.getName();
			if(OS.toUpperCase().startsWith("WINDOWS"))
			{
				 nodepath =  nodeName+".bat";
			}
			else
			{
				 nodepath =  nodeName+".sh";
			}
			String backupDirForSharedComponents = node.getAttribute("path");
			
			String currentString = backupDirForSharedComponents;
			// Each separator-delimited segment of the node path is created one level at a time
			// under versionNmsHome, e.g. bin/x gives versionHome/bin and then versionHome/bin/x,
			// and backupDir ends as the deepest one; an empty path leaves backupDir null, so
			// building destFile throws into the catch block.
			StringTokenizer st = new StringTokenizer(currentString,File.separator);
			int tokenCount = st.countTokens();
			File backupDir = null;		
			String backupFileName = "";
			backupFileName = versionNmsHome.getCanonicalPath();
			for(int i=0;i<tokenCount;i++)
			{
				String dirName = st.nextToken();
				backupFileName = backupFileName+File.separator+dirName;
				backupDir = new File(backupFileName);
				if(!backupDir.exists())
				{
					backupDir.mkdir();
				}
			}
			
			sourceFile = new StringBuffer().append(homePath.getCanonicalPath()) .append(File.separator) .append(backupDirForSharedComponents) .append(File.separator). append( nodepath).toString();
			destFile = new StringBuffer().append(backupDir.getAbsolutePath()) .append(File.separator). append(nodepath).toString(); 
			sourceFile = new File(sourceFile).getCanonicalPath();
			destFile =  new File(destFile).getCanonicalPath();
			File srcFile = new File(sourceFile);
			if(!srcFile.exists())
			{
				System.out.println("The file "+ nodepath + " does not exists.");
				return false;
			}
			else
			{
				File backupFile = new File(destFile);
				// A backup is made only when none exists, so a rerun keeps the earliest copy
				// instead of overwriting it with already edited lines.
				if(!backupFile.exists())
				{
					ConfUtils.copyFile(sourceFile, destFile);
					backupCreated = true;
				}
			}	

			v = ConfChangeUtil.getLinesInVector(new File(sourceFile));
			Vector updateNodes =  node.getAllUpdateNodes();
			String os = "";
			for(Enumeration e = updateNodes.elements();e.hasMoreElements();)
			{
				ConfUpdateNode update = (ConfUpdateNode)e.nextElement();
				PROCESS_NAME = update.toString();
				Vector propertySetList = update.getAllPropertySet();
				for(Enumeration propertyset = propertySetList.elements();propertyset.hasMoreElements();)	
				{
					PropertySet pset = (PropertySet)propertyset.nextElement();
					// Each property set chooses its edit by its name attribute and unknown names
					// are ignored; each edit sees the lines as left by the edits before it.
					if(pset.getAttribute("name").equals("append"))
					{
						os = pset.getAttribute("os");
						// The os attribute is matched as a case-insensitive prefix of os.name, so
						// Win matches any Windows name; an absent os applies on every system.
						if((os!=null) && (!OS.toUpperCase().startsWith(os.toUpperCase())))
						{
							continue;
						}

						Vector psetList = pset.getAllPropertySet();
						for(Enumeration props = psetList.elements();props.hasMoreElements();)	
						{
							PropertySet ptset = (PropertySet)props.nextElement();
							String name = "";
							if((ptset.getAttribute("name").equals("variable")) || (ptset.getAttribute("name").equals("entry")))
							{
								Vector property = ptset.getAllProperties();
								String variable = "";
								String value = "";
								String use = ""; 
								String doOnce = "";
								// The attributes used below come from the last property in the
								// set, since each pass overwrites the previous one's values.
								for(int i=0;i<property.size();i++)
								{
									Property prop = (Property) property.elementAt(i);
									variable = (String)prop.getAttributeList().get ("name");
									value = (String)prop.getAttributeList().get ("value");
									use = (String)prop.getAttributeList().get ("use");
									doOnce = (String)prop.getAttributeList().get ("doOnce");
								}							
									
								if(((use != null) && (use.equalsIgnoreCase("setLocale"))) )
								{
									if(!variable.equals("com.adventnet.tools.update.installer.UpdateManager"))
									{
										// append the launcher locale to lines that call the variable with a numeric second argument
										for(int ii=0;ii<v.size();ii++)
										{
											String line =(String)v.elementAt(ii);
											int index = line.indexOf(variable);
											int count = variable.length();
											if(index >= 0 && (!line.trim().startsWith("#") && !line.trim().startsWith("rem")))
											{
												// The arguments are the text after the variable plus
												// one separator character; Math.min keeps the
												// substring in range when the variable ends the
												// line.
												String args = line.substring(Math.min(index+count+1, line.length()));
												StringTokenizer argTokens = new StringTokenizer(args);
												int argCount = argTokens.countTokens();
												// A line qualifies only with two or three arguments
												// whose second parses as an integer; e.g. with
												// locale de/DE, 'X start 8080' gets ' YES de DE'
												// appended, while a three-argument line gets only '
												// de DE'.
												if(argCount == 2 || argCount == 3)
												{
													String secondArg = "";
													for(int t=1;t<=2;t++)
													{
														secondArg = argTokens.nextToken();
													}
													try
													{
														Integer.parseInt(secondArg);
													}
													catch(Exception exp)
													{
														continue;
													}
													String language = getLanguageFromLauncher(homePath);
													String country = getCountryFromLauncher(homePath);
													// Both system properties must be set, and nothing is
													// appended if the language is en or the country is
													// US.
													if(language != null && country != null && !language.equals("en") && !country.equals("US"))
													{
														String localeArgs = (argCount == 2 ? " YES " : " ") + language + " " + country;
														String line1 = (String)v.remove(ii);
														v.add(ii,line1 + localeArgs);
													}
												}
											}
										}
										continue;
									}
									if(variable.equals("com.adventnet.tools.update.installer.UpdateManager"))
									{	
										String country = getCountryFromLauncher(homePath);
										String language = getLanguageFromLauncher(homePath);
										
										// Lines are reloaded from the file here, so edits made
										// earlier in this run to v are thrown away. A null
										// language is skipped like en.
										if(language == null || language.equals("en"))continue;										
										// reload the lines of the script
										v = ConfChangeUtil.getLinesInVector(new File(sourceFile));
										// Yields, for de/DE, '-language de -country  DE -fileName
										// html/UpdateManagerResources_de_DE', with two spaces
										// before the country and the platform separator in the
										// path.
										String commandTobeAdded = "-language"+" "+ language +" " + "-country"+" "+" "+country+" "+"-fileName"+" ";
										// resource file name for the locale
										String resourceFileName = "html"+File.separator+"UpdateManagerResources_"+language+"_"+country;
										String resourceCommand = commandTobeAdded + resourceFileName;
										for(int ii=0;ii<v.size();ii++)
										{
											String line =(String)v.elementAt(ii);
											int index = line.indexOf(variable);
											int count = variable.length();								
											// Lines that already hold the full resource command
											// are left alone, so a rerun does not insert it twice.
											int resourceindex = line.indexOf(resourceCommand);
											if(index != -1 && resourceindex==-1)
											{	
												// The command goes right after the first occurrence
												// of the class name, keeping the text before and
												// after it intact.
												String line1 = line.substring(0,index);
												String line2 = line.substring(index+count);
												String UpdateManager = line.substring(index,index+count);
												String line3 = UpdateManager + " "+resourceCommand;
												String finalLine =  line1 + line3 + line2;
												v.remove(line);
												v.add(ii,finalLine);
											}										
										}									
									}
									continue;
								}
								// Appends a path-list element to non-comment lines whose trimmed
								// text begins with the variable: ';%value%' or ';value' on
								// Windows, ':$value' or ':value' elsewhere; e.g. value LIB for a
								// variable on Linux turns 'CLASSPATH=a' into 'CLASSPATH=a:$LIB'.
								if((use != null) && (use.equals("os")))
								{
									if(OS.toUpperCase().startsWith("WINDOWS"))
									{
										name="";
										if(ptset.getAttribute("name").equals("variable"))
										{
											name = name + ";"+"%"+value+"%";
										}
										else
										{
											name = name + ";"+value;
										}
									}
									else
									{
										name = "";
										if(ptset.getAttribute("name").equals("variable"))
										{
											name = name + ":" +"$" +value;
										}
										else
										{
											name = name + ":" + value;
										}
									}

									for(int ii=0;ii<v.size();ii++)
									{
										String line =(String)v.elementAt(ii);
										int index = line.trim().indexOf(variable);
										//// check whether it starts with rem or # .
										///starting point is when index==0 and not line.trim().startsWith("#")
										if(index==0 && (!line.trim().startsWith("#") && !line.trim().startsWith("rem")))
										{
											String line1 = (String)v.remove(ii);
											String finalLine = line1 + name;
											v.add(ii,finalLine);
											// With doOnce true only the first matching line is
											// extended; otherwise every match is.
											if((doOnce != null) && (doOnce.equalsIgnoreCase("true")))
												break;
									
										}
									}
								}
							}
						}
					}
					else if(pset.getAttribute("name").equals("Modify_entry"))
					{
						Vector property = pset.getAllProperties();
						String oldEntry = "";
						String newEntry = "";
						for(int i=0;i<property.size();i++)
						{
							Property prop = (Property) property.elementAt(i);
							if((((String)prop.getAttributeList ().get ("name"))).equals("oldEntry"))
							oldEntry = (String)prop.getAttributeList ().get ("value");
							if(((String)prop.getAttributeList ().get ("name")).equals("newEntry"))
							newEntry = (String)prop.getAttributeList ().get ("value");
						}
						// Replaces the first occurrence of oldEntry on each line containing it;
						// when no oldEntry property is given, the empty default matches at index 0
						// and newEntry is prefixed to every line.
						for(int i=0;i<v.size();i++)
						{
							String line =(String)v.elementAt(i);
							int index = line.indexOf(oldEntry);
							int count = oldEntry.length();
							String line1 = null;
							String line2 = null;
							String newLine = null;

							if(index >= 0)
							{
								line1 = line.substring(0,index);
								line2 = line.substring(index+count);
								v.remove(line);
								newLine = line1 + newEntry + line2;
								v.add(i,newLine);
							}
						}
					}
					else if(pset.getAttribute("name").equals("Add_line"))
					{
						Vector property = pset.getAllProperties();
						for(int i=0;i<property.size();i++)
						{
							Property prop = (Property) property.elementAt(i);
							if(prop.getAttributeList().get ("after") != null)
							{
								String after = (String)prop.getAttributeList().get ("after");
								String name = (String)prop.getAttributeList().get ("name");
								String value = (String)prop.getAttributeList().get ("value");
								// Names starting with LANGUAGE or COUNTRY get the launcher locale
								// appended directly; other names get a space and the value when
								// the value is not blank.
								if(name.startsWith("LANGUAGE"))
									name = name + getLanguageFromLauncher(homePath);
								else if(name.startsWith("COUNTRY"))
									name = name + getCountryFromLauncher(homePath);
								else if(value != null && !value.trim().equals(""))
									name = name + " "+value;
								for(int j=0;j<v.size();j++)
								{
									String line = (String)v.elementAt(j);
									// The line inserted at j+1 is skipped, so it is not matched
									// again.
									if((line.trim()).startsWith(after))
									{
										v.add(j+1,name);
										j++;
									}
								}
							}
							else
							{
								String name = (String)prop.getAttributeList().get ("name");
								// Without an after attribute the name is appended as the script's
								// last line.
								v.addElement(name);
							}
						}
					}
					else if(pset.getAttribute("name").equals("Remove_line"))
					{
						Vector property = pset.getAllProperties();
						for(int i=0;i<property.size();i++)
						{
							Property prop = (Property) property.elementAt(i);
							String name = (String)prop.getAttributeList ().get ("name");
							// Vector.remove removes only the first line exactly equal to name, so
							// duplicate lines stay.
							if(v.contains(name))
							{
								v.remove(name);
							}
						}
					}
					else if(pset.getAttribute("name").equals("Insert_line"))
					{
						Vector property = pset.getAllProperties();
						String previous = "";
						String current = "";
						String next = "";
						for(int i=0;i<property.size();i++)
						{
							Property prop = (Property) property.elementAt(i);
							String name = (String)prop.getAttributeList ().get ("name");
							if(name.equals("previous"))
							 previous = (String)prop.getAttributeList ().get ("value");
							else if(name.equals("current"))
							 current = (String)prop.getAttributeList ().get ("value");
							else if(name.equals("next"))
							 next = (String)prop.getAttributeList ().get ("value");
						}
						// Properties that are not given stay empty, and an empty prefix matches
						// any line.
						v = getAllElements(v,previous,current,next); 
					}
				}
				
			}
		
				// Overwrites the live script. On a failure before this point the backup copy made
				// by this call is deleted, so the next run backs up the file as it then stands; on
				// a failed write the backup is kept.
				backupCreated = false;
				fw = new FileWriter(sourceFile);
			    writeFile(v);
			 	
		}
		catch(Exception e)
		{
			File file = new File(destFile);
			if(backupCreated && file.exists())
				file.delete();	
			e.printStackTrace();
			throw new ConfUpgradeException(e.getMessage());
		}
		return true;
	}

    /**
     * Writes each line with the platform line separator and closes the shared writer. Errors are
     * printed and rethrown unchecked.
     */
    public void writeFile(Vector v)
	{
		try
		{
			for(Enumeration e = v.elements();e.hasMoreElements();) 
			{
				String line =(String) e.nextElement();
				// Each line is flushed as it is written, so a failure part way leaves the
				// truncated script holding only the earlier lines.
				fw.write(line+System.getProperty("line.separator"));
				fw.flush();
			}
			fw.close();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			throw new RuntimeException(ee.getMessage());
		}
	}

    /**
     * Rebuilds the same relative path from the node's path and name attributes and copies the
     * backup from BackupHome over the script in NmsHome, deleting the backup afterwards; with no
     * backup it only creates the script's directory and returns.
     */
    public void revertChanges(ConfNode node,File NmsHome, File patchUpdateHome, File BackupHome) throws ConfUpgradeException 
	{
				String path = node.getAttribute("path");
			String startApp = "";
			startApp = node.getAttribute("name");
		
			String nodepath = "";
			String OS = System.getProperty("os.name");
			if(OS.toUpperCase().startsWith("WINDOWS"))
			{
				nodepath = startApp+".bat";
			}
			else
			{
				nodepath = startApp+".sh";
			}
			
			String backupFilePath = path + File.separator +nodepath;
			String destFilePath   = BackupHome.toString()+File.separator+backupFilePath;
			String sourceFilePath = NmsHome+File.separator+backupFilePath;
			String NmsFilePath = NmsHome +File.separator+path;
			File NmsFileDir   = new File(NmsFilePath);
			File backupFile   = new File(destFilePath);
			if(!NmsFileDir.exists())
				NmsFileDir.mkdirs();
			if(!backupFile.exists())
				return;
			try
			{
				ConfUtils.copyFile(destFilePath,sourceFilePath);
			}
			catch(Exception e)
			{
				throw new ConfUpgradeException(e.getMessage());
			}
			backupFile.delete();
	}
	 private String getCountryFromLauncher(File patchupdatehome)
	{
		// Returns null when the LOCALE_COUNTRY system property is unset.
		String country = System.getProperty("LOCALE_COUNTRY");
		return country;
	}

	private String getLanguageFromLauncher(File patchupdatehome)
	{
		String language = System.getProperty("LOCALE_LANGUAGE");
		return language;
	}

	/**
	 * Inserts currName once, between the first adjacent lines that start with prevName and
	 * nextName; e.g. 'a=1','c=3' with prefixes a and c and current 'b=2' becomes
	 * 'a=1','b=2','c=3'. Edits and returns the same vector, which is unchanged when no such pair
	 * exists.
	 */
	private Vector getAllElements(Vector v,String prevName, String currName,String nextName)
	{
		for(int i=0;i<v.size();i++)
		{
			String line = (String) v.elementAt(i);

			if(line.startsWith(prevName) && i+1 < v.size() && ((String)v.elementAt(i+1)).startsWith(nextName))
			{
				v.add(i+1,currName);
				break;
			}
		}
		
		return v;
	}
	
	/**
	 * Returns true when the last processed script contains the jar name searched for, or when its
	 * lines come back null; an exception, including an unset sourceFile, is printed and yields
	 * false.
	 */
	public boolean isNodeUpdated()
	{
		try
		{
			Vector linesInVector = ConfChangeUtil.getLinesInVector(new File(sourceFile));
			if(linesInVector == null)
			{
				return true;
			}
			

			for(int i=0;i< linesInVector.size();i++)
			{
				String line = (String)linesInVector.elementAt(i);
				if(line.trim().indexOf("AdventNetJta.jar")>=0)
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public static void main(String[] args)
	{

	}


}
