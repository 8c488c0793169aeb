/*
 * Applies edits described by a configuration node to a start script: a .bat file when the os.name
 * property starts with WINDOWS, and a .sh file otherwise. updateChanges builds the target
 * directory, copies the script there once, and loads the source script's lines into the shared
 * static `lines`. It then walks each update node's property sets and dispatches on the set's name
 * attribute: prepending or appending path entries, replacing text, adding, removing or inserting
 * lines, or dropping path-list entries. The result is written back through writeFile using the
 * static writer `fw`. Static fields are shared across instances, so isNodeUpdated depends on
 * updateChanges having set `sourceFile` first.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SetEnvChanges extends AbstractConfChanges
{
	/**
	 * updateChanges declares a local of the same name, which shadows this field, so that method
	 * does not set it.
	 */
	static String filename = null;
	/**
	 * Opened by updateChanges and then written and closed by writeFile, so it must be assigned
	 * before writeFile is called.
	 */
	static FileWriter fw = null;
	/**
	 * Lines of the script being edited; each property-set handler edits this Vector in place, in
	 * the order the sets appear.
	 */
	static Vector lines = null;
	/**
	 * Overwritten with the text of each update node as it is processed, so after the loop it holds
	 * the last node's text.
	 */
	static String PROCESS_NAME = null;
	/**
	 * Canonical path of the source script from the most recent updateChanges call; isNodeUpdated
	 * reads this file again.
	 */
	static String sourceFile = null;

	/**
	 * Returns false with no edits when the source script is missing, and true after the edited
	 * lines are written. Any exception, including an unchecked one from writeFile, is rethrown as
	 * ConfUpgradeException.
	 */
	public boolean updateChanges(ConfNode confNode, File parentSourceRoot, File oldParentSourceRoot, File targetRoot) throws ConfUpgradeException  
	{
		String targetFileName = "";
		boolean targetCreated = false;
		try
		{
			String osName = System.getProperty("os.name");
			String NodeName = confNode.getName();
			String filename = "";
			if( osName.toUpperCase().startsWith("WINDOWS"))
			{
				filename = NodeName + ".bat";
			}
			else
			{
				filename = NodeName + ".sh";
			}
			String relativePath = confNode.getAttribute("path");
			// Each path component is appended to the canonical target root and created one level
			// at a time, so parentTargetRoot ends as the deepest directory; for example, path
			// "bin/conf" under "/t" creates "/t/bin" and then "/t/bin/conf". The path needs at
			// least one component for targetFileName to be built.
			StringTokenizer st = new StringTokenizer(relativePath,File.separator);
			int tokenCount = st.countTokens();
			File parentTargetRoot = null;
			String targetRootPath = targetRoot.getCanonicalPath();
			for(int i=0;i<tokenCount;i++)
			{
				String value = st.nextToken();
				targetRootPath = targetRootPath + File.separator + value;
				parentTargetRoot = new File(targetRootPath);
				if(!parentTargetRoot.exists())
				{
					parentTargetRoot.mkdir();
				}
			}
			sourceFile = parentSourceRoot.getCanonicalPath() + File.separator + relativePath+ File.separator + filename;
			targetFileName = parentTargetRoot.getAbsolutePath() + File.separator + filename;
			// Canonical paths resolve "." and ".." segments, so the existence checks and the copy
			// act on the same resolved files.
			sourceFile = (new File(sourceFile)).getCanonicalPath();
			targetFileName = (new File(targetFileName)).getCanonicalPath();
			/*To see whether the script file exists.*/
			File sourcefile = new File(sourceFile);
			if(!sourcefile.exists())
			{ 
				System.out.println("The file "+filename+" does not exists.");
				return false;
			}
			/*to stop copying files twice,we need to check whether the 
			 * file already exists in the target folder
			 */
			File trgfile = new File(targetFileName);
			// targetCreated is set only when this call made the copy, so the catch block deletes
			// only a file this call created.
			if(!trgfile.exists())
			{
				File targetDirectory = new File(targetFileName).getParentFile(); 
				if(!targetDirectory.exists())
				{
					targetDirectory.mkdirs();
				
				}
				ConfUtils.copyFile(sourceFile,targetFileName);
				targetCreated = true;
			}
			// The lines are read from the source script, so every edit builds on the source file's
			// current content rather than on the target copy.
			lines = ConfChangeUtil.getLinesInVector(new File(sourceFile));
			Vector updateNodeVector = confNode.getAllUpdateNodes();
			Enumeration eu = updateNodeVector.elements();

			/*Each process has one update node, each update node has many property sets and each property set may have a propertyset,there may be many property sets],and each property set has a property.
			 */
			while(eu.hasMoreElements())
			{
				ConfUpdateNode updateNode = (ConfUpdateNode)eu.nextElement();
				PROCESS_NAME = updateNode.toString();

				Enumeration psEnum = updateNode.getAllPropertySet().elements();
				while(psEnum.hasMoreElements())
				{
					/*Each propertyset will have a name attribute*/
					PropertySet  pset = (PropertySet)psEnum.nextElement();

					/*name attribute of property set is prepend*/
					if(pset.getAttribute("name").equals("prepend"))
					{
						// A set with an os attribute applies only when os.name starts with it,
						// ignoring case; for example, os="win" matches "Windows 7". A set without
						// os applies on every platform.
						String psOsValue = pset.getAttribute("os");
						if(psOsValue != null)
						{
							if( !osName.toUpperCase().startsWith(psOsValue.toUpperCase()))
							{
								continue;
							}
						}
						Enumeration propertySetOne = pset.getAllPropertySet().elements();
						while(propertySetOne.hasMoreElements())
						{
							PropertySet pset0 = (PropertySet)propertySetOne.nextElement();
							/*name attribute of property set is variable*/
							if(pset0.getAttribute("name").equals("variable") || pset0.getAttribute("name").equals("entry"))
							{
								// Each pass of this loop overwrites the four strings, so a set
								// with several properties uses only the last property's name,
								// value, use and doOnce.
								Vector v = pset0.getAllProperties();
								String name ="";
								String value ="";
								String use ="";
								String doOnce ="";
								for(int k=0;k<v.size();k++)
								{
									Property p = (Property)v.elementAt(k);
									name = (String)p.getAttributeList().get("name");
									value = (String)p.getAttributeList().get("value");
									use = (String)p.getAttributeList().get("use");
									doOnce = (String)p.getAttributeList().get("doOnce");
								}
								// With use="os", the value becomes a path-list piece ending in the
								// platform separator. A variable JAVA_HOME becomes "%JAVA_HOME%;"
								// on Windows and "$JAVA_HOME:" elsewhere, and an entry "a.jar"
								// becomes "a.jar;" or "a.jar:".
								if(use != null && use.equals("os"))
								{

									if( osName.toUpperCase().startsWith("WINDOWS"))
									{
										if(pset0.getAttribute("name").equals("variable"))
										{
											value = "%"+value+"%"+";";  
										}
										else 
										{
											value = value+";";
										}
									}
									else
									{ 	
										if(pset0.getAttribute("name").equals("variable"))
										{
											value = "$"+value+":";
										}
										else 
										{
											value = value+":";
										}
									}
								}
								/*Reading each and every line of form path and see whether the specified property goes before the path*/
								for (int linenum =0 ;linenum<lines.size();linenum++)
								{ 
									String sourceFileLine = (String)lines.elementAt(linenum);

									/*Searching line 'path' to compare the required property in a given file 
									 */
									//expectedName gives the position of name in the line, if present
									int expectedName = sourceFileLine.trim().indexOf(name);
									//endlen refers to the End of the string 'name' if present  
									int endlen = expectedName + name.length();
									int actualValue = sourceFileLine.trim().indexOf(value);
									// A line matches when its trimmed text begins with name. It is
									// edited only if value is not already present in it, so a
									// rerun does not insert the value twice.
									if((expectedName==0) && (!(sourceFileLine.trim().startsWith("#")) || !(sourceFileLine.trim().startsWith("rem"))))
									{	
										if (actualValue<0)
										{
											// The value goes right after the first occurrence of
											// name in the untrimmed line; for example, name
											// "CLASSPATH=" and value "$X:" turn "CLASSPATH=a.jar"
											// into "CLASSPATH=$X:a.jar". Putting the new line back
											// at the same index keeps the loop position valid.
											String removed = (String)lines.remove(linenum);
											int nameStart = removed.indexOf(name);
											String oneMoreString = removed.substring(0, nameStart) + name;
											String oneMoreRemoved = removed.substring(nameStart + name.length());
											String newString = oneMoreString+value+oneMoreRemoved;
											lines.add(linenum,newString);
										}
										// When doOnce is true, only the first matching line is
										// handled, whether it was edited or already held the
										// value; otherwise every matching line is handled.
										if((doOnce != null) && (doOnce.equalsIgnoreCase("true")))
											break;
									}
								}
							}
						}
					}
					/*name attribute of property set is append*/
					else if(pset.getAttribute("name").equals("append"))
					{
						String psOsValue = pset.getAttribute("os");
						if(psOsValue != null)
						{
							if( !osName.toUpperCase().startsWith(psOsValue.toUpperCase()))
							{
								if(osName.toUpperCase().startsWith("SUN") && psOsValue.toUpperCase().startsWith("LIN"))
								{
									/* Linux settings are applied on SunOS as well */
								}
								else
									continue;
							}
						}
						String psLanguageValue = pset.getAttribute("language");
						if(psLanguageValue != null)
						{ 
							// The set applies only when its language equals the LOCALE_LANGUAGE
							// system property, ignoring case; when that property is unset, the
							// comparison is false and the set is skipped.
							if(!psLanguageValue.equalsIgnoreCase(getLanguageFromLauncher(parentSourceRoot)))
							{
								continue;
							}
						}
						Enumeration propertySetOne = pset.getAllPropertySet().elements();
						while(propertySetOne.hasMoreElements())
						{
							PropertySet pset0 = (PropertySet)propertySetOne.nextElement();
							// "other" sets are accepted as well, but use="os" changes only
							// variable and entry values, so an "other" value is appended exactly
							// as given.
							if(pset0.getAttribute("name").equals("variable") || pset0.getAttribute("name").equals("entry") || pset0.getAttribute("name").equals("other"))
							{
								Vector v = pset0.getAllProperties();
								String name ="";
								String value ="";
								String use ="";
								String doOnce ="";
								for(int k=0;k<v.size();k++)
								{
									Property p = (Property)v.elementAt(k);
									name = (String)p.getAttributeList().get("name");
									value = (String)p.getAttributeList().get("value");
									use = (String)p.getAttributeList().get("use");
									doOnce = (String)p.getAttributeList().get("doOnce");
								}
								// Here the separator goes before the value: on Unix a variable
								// PATH becomes ":$PATH", and on Windows an entry "lib\x.jar"
								// becomes ";lib\x.jar".
								if(use != null && use.equals("os"))
								{
									if( osName.toUpperCase().startsWith("WINDOWS"))
									{
										if(pset0.getAttribute("name").equals("variable"))
										{
											value = ";"+"%"+value+"%";   
										}
										else
										{
											if(pset0.getAttribute("name").equals("entry"))
											{
												value = ";"+value;
											}
										}
									}
									else
									{
										if(pset0.getAttribute("name").equals("variable"))
										{
											value = ":"+"$"+value;
										}
										else
										{
											if(pset0.getAttribute("name").equals("entry"))
											{
												value = ":"+value;
											}
										}

									}
								}
								for (int linenum =0 ;linenum<lines.size();linenum++)
								{   
									String sourceFileLine = (String)lines.elementAt(linenum);
									int expectedName = sourceFileLine.trim().indexOf(name);
									int endlen = expectedName + name.length();
									int actualValue = sourceFileLine.trim().indexOf(value);
									if((expectedName==0) && (!(sourceFileLine.trim().startsWith("#")) || !(sourceFileLine.trim().startsWith("rem"))))
									{	
										if (actualValue<0)
										{
											String removed = (String)lines.remove(linenum);
											// The value is appended to the end of the untrimmed
											// line; for example, "CLASSPATH=a.jar" plus ":b.jar"
											// gives "CLASSPATH=a.jar:b.jar".
											String newString = removed+value;
											lines.add(linenum,newString);
										}
										if((doOnce != null) && (doOnce.equalsIgnoreCase("true")))
											break;
									}
								}
							}

						}
					}
					else if(pset.getAttribute("name").equals("Modify_entry"))
					{
						// oldEntry and newEntry come from the properties named after them; either
						// one stays "" when its property is absent.
						Vector v = pset.getAllProperties();
						String oldEntry = "";
						String newEntry = "";
						for(int counter =0;counter<v.size();counter++)
						{					
							Property p = (Property)v.elementAt(counter);
							String nameString = (String)p.getAttributeList().get("name");
							if(nameString.equals("oldEntry"))
							{
								oldEntry = (String)p.getAttributeList().get("value");
							}
							if(nameString.equals("newEntry"))
							{
								newEntry = (String)p.getAttributeList().get("value");
							}
						}
						
						for (int linenum =0 ;linenum<lines.size();linenum++)
						{ 
							String sourceFileLine = (String)lines.elementAt(linenum);
							int oldEntryIndex = sourceFileLine.indexOf(oldEntry);
							
							int oldEntryLength = oldEntry.length();
							
							int newEntryIndex= -1;
							// The presence of newEntry is checked only when it is longer than
							// oldEntry. This handles a newEntry that contains oldEntry, such as
							// old "a.jar" and new "a.jar:b.jar", so a line already changed is left
							// alone. Otherwise any line holding oldEntry is rewritten.
							if(oldEntry.length()<newEntry.length())
							{
								newEntryIndex = sourceFileLine.indexOf(newEntry);
							}
							else
							{
								newEntryIndex = -1;
							}
							if(oldEntryIndex >= 0 && newEntryIndex < 0)
							{
								// Only the first occurrence in the line is replaced; for example,
								// "X=a.jar" with old "a.jar" and new "b.jar" becomes "X=b.jar".
								String beginningPart = sourceFileLine.substring(0,(oldEntryIndex));
								String endingPart = sourceFileLine.substring(oldEntryIndex+oldEntryLength);
								lines.remove(sourceFileLine);
								String newString = beginningPart+newEntry+endingPart;
								lines.add(linenum,newString);
							}
							
						}
					}
					else if(pset.getAttribute("name").equals("Add_line"))
					{
						// Same os filter as the append sets, including the case where Linux sets
						// are accepted on SunOS.
						String osValue = pset.getAttribute("os");
						if(osValue != null)
						{
							if( !osName.toUpperCase().startsWith(osValue.toUpperCase()))
							{
								if(osName.toUpperCase().startsWith("SUN") && osValue.toUpperCase().startsWith("LIN"))
								{
									/* Linux settings are applied on SunOS as well */
								}
								else
									continue;
							}
						}
						Vector v = pset.getAllProperties();
						for(int counter =0;counter<v.size();counter++)
						{					
							Property p = (Property)v.elementAt(counter);
							String nameString = "";
							// With an "after" attribute, the new line is placed right after every
							// line whose trimmed text starts with after, unless the next line
							// already equals it once both are trimmed.
							if(p.getAttributeList().get("after")!= null)
							{
								String after = (String)p.getAttributeList().get("after");
								nameString = (String)p.getAttributeList().get("name");
								String value = (String)p.getAttributeList().get("value");
								
								// LANGUAGE and COUNTRY names get the locale property joined
								// directly; for example, "LANGUAGE=" and "en" give "LANGUAGE=en".
								// Other names get a space and the value when the value is not
								// blank.
								if (nameString.startsWith("LANGUAGE"))
								{
									nameString = nameString+getLanguageFromLauncher(parentSourceRoot);
								}
								else if(nameString.startsWith("COUNTRY"))
								{
									nameString = nameString+getCountryFromLauncher(parentSourceRoot);
								}
								else if (value != null && !value.trim().equals(""))
								{
									nameString = nameString + " " + value;
								}
								for (int m=0;m<lines.size();m++)
								{
									if(((String)lines.elementAt(m)).trim().startsWith(after))
									{
										try
										{
											// When the matching line is the last one,
											// elementAt(m+1) throws
											// ArrayIndexOutOfBoundsException, and the handler
											// appends the new line at the end.
											String next = (String)lines.elementAt(m+1);
											if (! next.trim().equals(nameString.trim()))
												lines.add(m+1,nameString);
										}
										catch(ArrayIndexOutOfBoundsException ae)
										{ 
											lines.add(m+1,nameString);
										}
										// The line after this one, added or already there, is
										// skipped, so an added line is not matched again.
										m++;
									}
								}
							}
							else
							{
								// Without "after", the line is appended to the end of the script
								// unless an identical line already exists.
								nameString = (String)p.getAttributeList().get("name");
								if (!lines.contains(nameString))
								{
									lines.addElement(nameString);
								}
							}
						}
					}
					else if(pset.getAttribute("name").equals("Remove_line"))
					{
						Vector v = pset.getAllProperties();
						for(int counter =0;counter<v.size();counter++)
						{					
							Property p = (Property)v.elementAt(counter);
							// Vector.remove(Object) drops only the first line exactly equal to
							// name, so whitespace must match and later duplicates remain.
							String nameString = (String)p.getAttributeList().get("name");
							if (lines.contains(nameString))
								lines.remove(nameString);
						}
					}
					else if(pset.getAttribute("name").equals("Remove_entry"))
					{
						Vector propertySetOne = pset.getAllPropertySet();
						String psOsValue = pset.getAttribute("os");
						if(psOsValue != null)
						{
							if( !osName.toUpperCase().startsWith(psOsValue.toUpperCase()))
							{
								if(osName.toUpperCase().startsWith("SUN") && psOsValue.toUpperCase().startsWith("LIN"))
								{
									/* Linux settings are applied on SunOS as well */
								}
								else
									continue;
							}
						}
						// path.separator is ":" on Unix-like systems and ";" on Windows; it splits
						// the text after "=".
						String pathSeparator = System.getProperty("path.separator");
						Enumeration propertySets = propertySetOne.elements();
						while(propertySets.hasMoreElements())
						{
							PropertySet lineSet = (PropertySet)propertySets.nextElement();
							if(lineSet.getAttribute("name").equals("variable")||lineSet.getAttribute("name").equals("entry"))
							{
								Vector v = lineSet.getAllProperties();
								for(int counter =0;counter<v.size();counter++)
								{					
									Property p = (Property)v.elementAt(counter);
									String name =  (String)p.getAttributeList().get("name");
									String entryString =  (String)p.getAttributeList().get("value");
									for (int j=0;j<lines.size();j++)
									{
										String line = (String)lines.elementAt(j);
										// Each line whose trimmed text starts with name must
										// contain "=". The text after the first "=" is split on
										// the separator, tokens equal to the entry are dropped,
										// and the rest are joined again; for example, "CP=a:b:c"
										// with entry "b" becomes "CP=a:c".
										if ((line.trim()).startsWith(name))
										{
											int indexOfequals = line.indexOf("=");
											String value = null;
											String nameString = line.substring(0,indexOfequals);
											String remainingString = line.substring(indexOfequals+1);
											st = new StringTokenizer(remainingString,pathSeparator);
											int count = st.countTokens();
											for (;st.hasMoreElements();)
											{
												String string = (String)st.nextElement();
												if (!(string.equals(entryString)))
												{
													if (value == null)
														value = string;
													else
														value = value + pathSeparator + string;
												}
											}
											String newString = nameString+"="+value;
											lines.removeElementAt(j);
											lines.add(j,newString);
										}
									}
								}
							}
						}
					}
					else if(pset.getAttribute("name").equals("Insert_line"))
					{
						// previous, current and next are read from the properties named after
						// them; any that is absent stays "".
						String nameString = "";
						Vector v = pset.getAllProperties();
						String previous = "";
						String current = "";
						String next = "";
						for(int counter =0;counter<v.size();counter++)
						{					
							Property p = (Property)v.elementAt(counter);
							nameString = (String)p.getAttributeList().get("name");
							if (nameString.equals("previous"))
							{
								previous = (String)p.getAttributeList().get("value");
							}
							else if (nameString.equals("current"))
							{
								current = (String)p.getAttributeList().get("value");
							}
							else if (nameString.equals("next"))
							{
								next = (String)p.getAttributeList().get("value");
							}
						}

						// getAllElements edits this same Vector and returns it.
						lines = getAllElements(lines,previous,current,next);
					}
				}
			}

			// The output overwrites the source script, not the target copy, which is kept if this
			// fails.
			targetCreated = false;
			// Opening a FileWriter on an existing path truncates the file before writeFile writes
			// the lines and closes the writer.
			fw = new FileWriter(sourceFile);
			writeFile(lines);
		}
		catch (Exception e)
		{
			// On a failure before the write, the target copy made by this call is deleted, so a
			// later run copies it again from the source.
			File delfile = new File(targetFileName);
			if(targetCreated && delfile.exists())
				delfile.delete();
			e.printStackTrace();
			throw new ConfUpgradeException(e.getMessage());
		}
		return true;
	}

	/**
	 * Writes every line followed by the platform line separator, then closes the shared static
	 * writer. Errors are printed, the writer is closed and the error is rethrown unchecked.
	 */
	public void writeFile(Vector lines)
	{
		try
		{
			Enumeration lineEnum = lines.elements();
			while(lineEnum.hasMoreElements())
			{
				String line = (String)lineEnum.nextElement();
				// The writer is flushed after each line, so a failure partway still leaves the
				// lines written before it.
				fw.write(line+System.getProperty("line.separator"));
				fw.flush();
			}
			fw.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				fw.close();
			}
			catch (Exception ce)
			{
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * The script name comes from the "name" attribute. The target directory is created even when
	 * there is no backup, and the method returns quietly if the backup is missing. Otherwise the
	 * backup is copied over the target script and then deleted, so a second revert does nothing.
	 */
	public void revertChanges(ConfNode confNode, File targetRoot, File oldRoot, File backupFileRoot) throws ConfUpgradeException  
	{
		String relativePath = confNode.getAttribute("path");
		String NodeName = confNode.getAttribute("name");
		String filename = "";
		if( System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
		{
			filename = NodeName + ".bat";
		}
		else
		{
			filename = NodeName + ".sh";
		}		String fileRelativePath = relativePath+ File.separator + filename;
		String backupFileName = backupFileRoot.toString() + File.separator + fileRelativePath;
		String targetFileName = targetRoot + File.separator + fileRelativePath;
		File targetDirectory = new File(targetRoot + File.separator + relativePath); 
		File backupFile = new File(backupFileName);
		if(!targetDirectory.exists())
		{
			targetDirectory.mkdirs();
		}
		if(!backupFile.exists())
		{
			return;
		}
		try 
		{
			ConfUtils.copyFile(backupFileName,targetFileName);
		} 
		catch (Exception e) 
		{
			throw new ConfUpgradeException(e.getMessage());
		}
		backupFile.delete();
	}

	private String getCountryFromLauncher(File parentSourceRoot)
	{
		// Returns the LOCALE_COUNTRY system property, or null when it is unset.
		return System.getProperty("LOCALE_COUNTRY");
	}

	private String getLanguageFromLauncher(File parentSourceRoot)
	{
		// Returns the LOCALE_LANGUAGE system property, or null when it is unset.
		return System.getProperty("LOCALE_LANGUAGE");
	}

	/**
	 * Inserts current once, between the first adjacent pair in which a line starts with previous
	 * and the following line starts with next. For example, ["a=1","c=3"] with previous "a", next
	 * "c" and current "b=2" becomes ["a=1","b=2","c=3"]. A rerun finds "b=2" after "a=1", which
	 * does not start with "c", so it inserts nothing more.
	 */
	private Vector getAllElements(Vector lines2,String previous, String current, String next)
	{
		for(int index = 0;index< lines2.size();index++)
		{
			String line = (String)lines2.elementAt(index);
			if((line.startsWith(previous)) && (index+1 < lines2.size()) && (((String)lines2.elementAt(index+1)).startsWith(next)))
			{
				lines2.add(index+1,current);
				return lines2;
			}
		}
		return lines2;
	}

	/**
	 * Reads the script at sourceFile again. It returns true when the line reader returns null or
	 * when any line contains the fixed jar name, and false otherwise. It also returns false after
	 * a printed exception, such as new File(null) throwing when updateChanges has never set
	 * sourceFile.
	 */
	public boolean isNodeUpdated() 
	{
		try
		{
			Vector lines = ConfChangeUtil.getLinesInVector(new File(sourceFile));
			if(lines == null)
			{
				return true;
			}
			for (int i =0 ;i<lines.size();i++)
			{ 
				String line = (String)lines.elementAt(i);
				int index = line.trim().indexOf("AdventNetJta.jar");
				if(index >= 0)
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static void main(String[] args) 
	{
	}
}
