/*
 * Applies a list of text edits from a configuration node to one server parameters file.
 * updateChanges rebuilds the node's relative path under the destination root and copies the source
 * file there if it is not already present. It then reads the source lines into the shared static
 * vector v and applies each property set of each update node to v, matched by set name. Finally it
 * rewrites the source file through the static writer fw by calling writeFile. All state is static,
 * so it is shared by every instance, and isNodeUpdated reads the sourceFile left by the last
 * updateChanges call.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServerParametersChanges extends AbstractConfChanges
{
	static String filename = null;
	/**
	 * Opened over the source file just before writeFile, which writes every line and then closes
	 * it.
	 */
	static FileWriter fw = null;
	/**
	 * Holds the working lines of the file; it is replaced by a fresh read on each updateChanges
	 * call, and every edit branch below changes it in place.
	 */
	static Vector v = new Vector();
	static String PROCESS_NAME = null;
	/**
	 * Set only by updateChanges; isNodeUpdated rereads this path, so it needs an earlier update on
	 * some instance.
	 */
	static String sourceFile = null;

	public  boolean updateChanges(ConfNode resourceNode,
										 File rootDirectoryPath,
										 File backupRootPath,
										 File destinationRootPath)
                throws ConfUpgradeException
	{
		String destFilePath = "";
		boolean destCreated = false;
		try
                {
			Enumeration eNum;
			ConfNode cu = resourceNode;
			String name = resourceNode.getName() ;
			String path = cu.getAttribute("path");
			StringTokenizer s = new StringTokenizer(path,File.separator);
			int count = s.countTokens();
			String fpath ="";
			fpath = destinationRootPath.getCanonicalPath();
			File destDir = null;
			String temp = "";
			// Creates each directory level of the relative path under the destination root; destDir
			// ends as the deepest level and is used below to build the destination path.
			for(int i=0;i<count;i++)
			{
				temp = s.nextToken();
				fpath = fpath+File.separator+temp;
				destDir = new File(fpath);
				if(!destDir.exists())
				{
					destDir.mkdirs();
				}
			}

			// For root /r, path conf and name x.conf, this gives /r/conf/x.conf before
			// canonicalisation.
			this.sourceFile = rootDirectoryPath.getCanonicalPath()+File.separator+ path +File.separator+ name;
			destFilePath = destDir.getAbsolutePath()+File.separator +name;

			this.sourceFile = new File(sourceFile).getCanonicalPath();
			destFilePath = new File(destFilePath).getCanonicalPath();

			File bkpFile=new File(sourceFile);
			// A missing source returns false before any copy is made, so nothing needs undoing.
			if(!bkpFile.exists())
			{
				System.out.println("The file "+name+" does not exists.");
				return false;
			}

			// An existing destination is left untouched, and destCreated stays false so the catch
			// block never deletes a file this call did not create.
			if(!new File(destFilePath).exists())
			{
				File dest = new File(destFilePath).getParentFile();
				if(!dest.exists())
					dest.mkdirs();

				ConfUtils.copyFile(sourceFile,destFilePath);
				destCreated = true;
			}

			v = ConfChangeUtil.getLinesInVector(new File(sourceFile));
			eNum = resourceNode.getAllUpdateNodes().elements();
			while(eNum.hasMoreElements())
			{
				Vector v2 =  null;
				Vector v3 = null;
				Vector v1 =  null;
				Vector v4 = null;
				PropertySet p = null;
				ConfUpdateNode cu1 = (ConfUpdateNode)eNum.nextElement();
				// Overwritten for each update node, so it ends holding the last node's text.
				ServerParametersChanges.PROCESS_NAME = cu1.toString();
				Enumeration e = cu1.getAllPropertySet().elements();
				while(e.hasMoreElements())
				{
					p = (PropertySet)e.nextElement();
					if(p.getAttribute("name").equals("Modify_entry"))
					{
						v1 = p.getAllProperties();
						String value1 = "";
						String name1 = "";
						// If oldEntry or newEntry appears more than once, the last one wins; a
						// missing one stays empty.
						for(int i=0;i<v1.size();i++)
						{
							Property node = (Property)v1.elementAt(i);
							if(((String)node.getAttributeList().get("name")).equals("oldEntry"))
							{
								value1 = (String)node.getAttributeList().get("value");
							}
							if(((String)node.getAttributeList().get("name")).equals("newEntry"))
							{
								name1 = (String)node.getAttributeList().get("value");

							}
						}
						for(int i=0;i<v.size();i++)
						{
							int start = -1;
							int start1 = -1;
							String value2 = (String)v.elementAt(i);
							start = value2.indexOf(value1);
							int len = value1.length();
							// newEntry is searched only when it is longer than oldEntry, so a line
							// that already holds a longer replacement is not rewritten. For
							// example, with old "a" and new "ab", the line "ab" is skipped.
							if(value1.length() < name1.length())
							{
								start1 = value2.indexOf(name1);
							}
							// Only the first occurrence in each line is replaced. An empty
							// oldEntry matches at position 0, so newEntry is prefixed to each line
							// that lacks it.
							if(start>=0 && start1<0)
							{
								String before = value2.substring(0,start);
								String after = value2.substring(start+len);
								v.remove(value2);
								String newLine = before+name1+after;
								v.add(i,newLine);
							}
						}
					}
					else if(p.getAttribute("name").equals("Add_line"))
					{
						v3 = p.getAllProperties();
						for(int i=0;i<v3.size();i++)
						{
							Property node = (Property)v3.elementAt(i);
							// With "after", the text is inserted after each line that starts with
							// that prefix. Without it, the text is appended at the end only if no
							// identical line exists.
							if(node.getAttributeList().get("after")!=null)
							{
								boolean flag = true;
								String element = (String)node.getAttributeList().get("after");
								String add = (String)node.getAttributeList().get("name");
								if(add.startsWith("LANGUAGE"))
								{
									// LANGUAGE and COUNTRY entries get the system property value
									// appended; a null property appends "null". If the file
									// already has such a line, flag blocks the insert.
									String lang = getLanguageFromLauncher(rootDirectoryPath);
									add = add+lang;
									for(int m=0;m<v.size();m++)
									{
										if(((String)v.elementAt(m)).trim().startsWith("LANGUAGE"))
										{
											flag = false;
										}
									}
								}
								else if(add.startsWith("COUNTRY"))
								{
									String country = getCountryFromLauncher(rootDirectoryPath);
									add = add+country;
									for(int m=0;m<v.size();m++)
									{
										if(((String)v.elementAt(m)).trim().startsWith("COUNTRY"))
										{
											flag = false;
										}
									}
								}
								for(int k=0;k<v.size();k++)
								{
									if(((String)v.elementAt(k)).trim().startsWith(element))
									{

										// Any added text containing "en" or "US" anywhere,
										// including in its key, is never inserted; for example,
										// "LANGUAGE=en".
										if(add!=null && add.indexOf("en")<0 && add.indexOf("US")<0)
										{
											if(flag)
											{
												v.add(k+1,add);
												// The added line is skipped, so it is not matched again.
												k++;
											}
										}

									}
								}
							}
							else
							{
								String add = (String)node.getAttributeList().get("name");
								if(!v.contains(add))
								{
									v.addElement(add);
								}
							}
						}
					}

					if(p.getAttribute("name").equals("Remove_line"))
					{
						v2 = p.getAllProperties();
						for(int i=0;i<v2.size();i++)
						{
							Property node = (Property)v2.elementAt(i);
							String remove = (String)node.getAttributeList().get("name");

							// Only exact whole-line matches are removed, and only the first one
							// per property.
							if(v.contains(remove))
							{
								v.remove(remove);
							}

						}
					}
					else if(p.getAttribute("name").equals("Insert_line"))
					{
						v4 = p.getAllProperties();
						String prev = "";
						String curr = "";
						String next = "";
						for(int i=0;i<v4.size();i++)
						{
							Property node = (Property)v4.elementAt(i);
							String mat = (String)node.getAttributeList().get("name");
							// The last value for each role wins; roles that are not given stay
							// empty.
							if(mat.equals("previous"))
							{
								prev = (String)node.getAttributeList().get("value");
							}
							else if(mat.equals("current"))
							{
								curr = (String)node.getAttributeList().get("value");
							}
							else if(mat.equals("next"))
							{
								next = (String)node.getAttributeList().get("value");
							}
						}
						v = getAllElements(v,prev,curr,next);

					}
					if(p.getAttribute("name").equals("Add_Value"))
					{
						v2 = p.getAllProperties();
						for(int i=0;i<v2.size();i++)
						{
							Property node = (Property)v2.elementAt(i);
							String key = (String)node.getAttributeList().get("name");
							String value = (String)node.getAttributeList().get("value");
							for(int j=0;j<v.size();j++)
							{
								String s7 = (String)v.elementAt(j);
								int key_pos=s7.indexOf(key);
								int val_pos=s7.indexOf(value);
								// For the first line that contains the key but not yet the value,
								// the old value is copied up to its next quote and the new value
								// is appended after it.
								if(key_pos!=-1 && val_pos<0)
								{
									int j1 = 0;
									int a1=0;
									// a quote right after the key's separator means the value is quoted
									boolean flag = true;
									// Worked example: key OPTS, value " -x", line OPTS="-a". The
									// char at 5 is a quote, so a1 is 6, st1 is "OPTS=", st2 is
									// "-a" and st3 is empty, giving OPTS=-a -x without the quotes.
									// In the unquoted case the closing quote stays in st3. A line
									// with no later quote makes charAt throw, which the catch
									// turns into a ConfUpgradeException.
									if(s7.charAt(key_pos+key.length()+1)!='"')
										flag = false;
									if(flag)
										a1 =key_pos+key.length()+2;
									else
										a1 =key_pos+key.length()+1;

									String st1 = null;
									if(flag)
										st1 = s7.substring(0,a1-1);
									else
										st1 = s7.substring(0,a1);
									StringBuffer sb = new StringBuffer();
									j1=a1;
									while(s7.charAt(j1)!='"')
									{
										sb = sb.append(s7.charAt(j1));
										j1++;
									}
									String st2 = sb.toString();
									String st3 = null;
									if(flag)
										st3 = s7.substring(j1+1,s7.length());
									else
										st3 = s7.substring(j1,s7.length());
									String st5 = st1+st2+value+st3;
									v.remove(j);
									v.add(j,st5);
									// Only the first matching line is changed for each key.
									break;
								}
							}

						}
					}

				}
			}

			// The source file is overwritten here; if this throws, the destination copy is kept
			// by the catch below.
			destCreated = false;
			// Opening the writer truncates the source file before writeFile writes v back.
			fw = new FileWriter(sourceFile);
			writeFile(v);

		}
		catch(Exception e)
		{
			//Deleting the destination file created by this call if the operation fails.
			File destFile = new File(destFilePath);
			if(destCreated && destFile.exists())
			{
				destFile.delete();
			}
			e.printStackTrace();
			// The stack trace is printed here because the new exception carries only the message.
			throw new ConfUpgradeException(e.getMessage());
		}
		return true;
    }

	public void writeFile(Vector v)
	{
		try
		{
			Enumeration en = v.elements();
			while(en.hasMoreElements())
			{
				String str = (String)en.nextElement();
				// Flushes after each line, so a failure partway through leaves the lines written
				// so far on disk; errors are printed and rethrown.
				fw.write(str+System.getProperty("line.separator"));
				fw.flush();
			}
			fw.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	private String getCountryFromLauncher(File launcherfile)
	{
		// The file argument is not read; the result comes only from the JVM system property and is
		// null when that property is unset.
		return System.getProperty("LOCALE_COUNTRY");
	}

	private String getLanguageFromLauncher(File launcherfile)
	{
		return System.getProperty("LOCALE_LANGUAGE");
	}

	/**
	 * Inserts curr after the first line starting with prev only when the line after it starts with
	 * next. An empty prev, or one matching only the last line, inserts nothing.
	 */
	private Vector getAllElements(Vector vec,String prev,String curr,String next)
	{
		String value2 = "";
		String value = null;

		// Stopping one line early keeps i+1 in range; with one line or none, nothing is inserted.
		for(int i=0;i<vec.size()-1;i++)
		{
			value2 = (String)vec.elementAt(i);
			if(prev.length()>0 && value2.startsWith(prev))
			{
				value = (String)vec.elementAt(i+1);
				if(value.startsWith(next))
				{
					vec.add(i+1,curr);
					break;
				}
			}
		}
		return vec;
	}

	public boolean isNodeUpdated()
	{
		boolean flag = false;
		try
		{
			// Returns true if any trimmed line starts with COUNTRY; a read failure is printed and
			// reported as false.
			Vector vec = ConfChangeUtil.getLinesInVector(new File(sourceFile));
			for(int i=0;i<vec.size();i++)
			{
				if(((String)vec.elementAt(i)).trim().startsWith("COUNTRY"))
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}

	public static void main(String args[])
	{
	}
}
