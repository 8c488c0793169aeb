/*
 * Upgrades a product start script. It chooses the .bat or .sh form by operating system and copies
 * the script from the base directory into a matching folder path under the destination directory.
 * It then edits the script's lines in memory, following the node's update nodes and property sets,
 * and writes them back over the source script. The destination copy also serves as a marker: if it
 * already exists, the script is treated as done. revertChanges copies a script from an old server
 * directory back into the working directory. The static fields carry state between calls, so
 * writer must be opened before writeFile, and isNodeUpdated reads the path set by the last
 * updateChanges.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StartnmsChanges extends AbstractConfChanges 
{
	static String filename = null;
	/**
	 * Opened on the source script just before writeFile runs; writeFile writes through it and
	 * closes it.
	 */
	static FileWriter writer = null;
	/**
	 * The script's lines as Strings, shared by every edit step; each step changes this vector in
	 * place, and Insert_line reassigns it to the same object.
	 */
	static Vector lines = null;
	/**
	 * Holds the text of the update node currently being applied; it is reset for each update node.
	 */
	static String PROCESS_NAME = null;
	/**
	 * Canonical path of the script under the base directory; isNodeUpdated reads it after
	 * updateChanges has set it.
	 */
	static String sourceFile = null;
	/**
	 * Backs up the start script into the destination directory and applies
	 * the configured property sets to the original script.
	 */
	public boolean updateChanges(ConfNode node, File baseDir, File conf, File destDir) throws ConfUpgradeException
	{
		String destFilePath = null;
		try
		{
			String osName = System.getProperty("os.name");
			
			String dummy = node.getName();
			// The os.name test ignores case, so any name starting with WINDOWS gets .bat and every
			// other system gets .sh.
			if(osName.toUpperCase().startsWith("WINDOWS"))
			{
				dummy = dummy + ".bat";
			}
			else
			{
				dummy = dummy + ".sh";
			}
			String pathAttr = node.getAttribute("path");
			// Each part of the path attribute is created one level at a time under destDir; for
			// example, "bin/scripts" under /up creates /up/bin and then /up/bin/scripts.
			StringTokenizer tokenizer = new StringTokenizer(pathAttr,File.separator);
			int numberOfTokens = tokenizer.countTokens();
			String token = "";
			String path = "";
			File destDirFile = null;
			String currentWorkingDirectory = destDir.getCanonicalPath();
			path = currentWorkingDirectory;
			for (int i = 0; i < numberOfTokens; i++) 
			{
				token = tokenizer.nextToken();
				path = path + File.separator +token;
				destDirFile = new File(path);
				if (!destDirFile.exists()) 
				{
					destDirFile.mkdir();
				}
			}
			// The script is read from baseDir plus the same relative path and file name that the
			// backup uses under destDir.
			sourceFile = baseDir.getCanonicalPath()+File.separator+pathAttr+File.separator+dummy;
			String destinationFile = destDirFile.getAbsolutePath()+File.separator+dummy;
			File fileToPass = new File(sourceFile);
			sourceFile = fileToPass.getCanonicalPath();
			fileToPass = new File(destinationFile);
			destFilePath = fileToPass.getCanonicalPath();
			File temp = new File(destFilePath);
			// An existing backup means an earlier run already handled this script, so it returns
			// true without editing again.
			if(temp.exists()) 
			{
				System.out.println(" The file "+dummy+" is already updated.");
				return true;
			}
			// The backup is copied before any edit, so it holds the unmodified script.
			ConfUtils.copyFile(sourceFile, destFilePath);

			// Lines are read from the source script, not from the backup copy.
			lines = ConfChangeUtil.getLinesInVector(new File(sourceFile));
			Enumeration updateNodes = node.getAllUpdateNodes().elements();
			while (updateNodes.hasMoreElements())
			{
				ConfUpdateNode confUpdateNode = (ConfUpdateNode) updateNodes.nextElement(); 
				PROCESS_NAME = confUpdateNode.toString();
				Enumeration propertySets = confUpdateNode.getAllPropertySet().elements();

				//this while loop applies each property set (append, Modify_entry,
				//Add_line, Remove_line, Insert_line) to the lines of the script.
				while(propertySets.hasMoreElements())
				{
					PropertySet propSet = (PropertySet)propertySets.nextElement();
					if(propSet.getAttribute("name").equals("append"))
					{
						String os = propSet.getAttribute("os");
						// A set with an os attribute is skipped unless os.name starts with it,
						// ignoring case; an os starting with LIN is also accepted when os.name
						// starts with SUN, so "Linux" runs on "SunOS", while "Windows" is skipped
						// on "Linux".
						if(os != null && (!osName.toUpperCase().startsWith(os.toUpperCase()) && !((osName.toUpperCase().startsWith("SUN") && os.toUpperCase().startsWith("LIN")))))
						{
							continue;
						}
						Enumeration properties = propSet.getAllPropertySet().elements();
						while (properties.hasMoreElements())
						{
							PropertySet prop = (PropertySet)properties.nextElement();
							// Only child sets named variable or entry go on; every other child set
							// is skipped.
							if(prop.getAttribute("name").equals("variable"))
								{
								}
							else if(!prop.getAttribute("name").equals("entry"))
							{
								continue;
							}
							Vector propertyList = prop.getAllProperties();
							String entryName = "";
							String attributeName = "";
							String use = "";
							String entryValue = "";
							for (int i=0; i<propertyList.size(); i++) 
							{
								Property property = (Property) propertyList.elementAt(i);
								// For each property, name is the line prefix to look for, value is
								// the text to append, and doOnce set to true stops after the first
								// matching line.
								attributeName = (String)property.getAttributeList().get("name");
								entryName = (String)property.getAttributeList().get("value");
								use = (String) property.getAttributeList().get("use");
								entryValue = (String) property.getAttributeList().get("doOnce");

								// With use="os", the value becomes one item of a path list:
								// variable JAVA_HOME becomes ";%JAVA_HOME%" on Windows and
								// ":$JAVA_HOME" elsewhere; entry lib/x.jar becomes ";lib/x.jar" or
								// ":lib/x.jar".
								if(use != null && use.equals("os"))
								{
									String resultString = "";
									if(osName.toUpperCase().startsWith("WINDOWS"))
									{
										if(prop.getAttribute("name").equals("variable"))
										{
											resultString = ";"+"%"+entryName+"%";
										}
										else
										{
											resultString = ";"+entryName;
										}
									}
									else
									{
										if(prop.getAttribute("name").equals("variable"))
										{
											resultString = ":"+"$"+entryName;
										}
										else
										{
											resultString = ":"+entryName;
										}
									}
									entryName = resultString ;

								}
								for(int count =0; count<lines.size();count++)
								{
									String line = (String)lines.elementAt(count);
									if((line.trim().indexOf(attributeName) == 0) && (!line.trim().startsWith("#") ||(!line.trim().startsWith("rem") )))
									{
										// The line is removed and added back at the same index, so
										// the order of the lines is kept.
										line = (String)lines.remove(count);
										line = line + entryName;
										lines.add(count,line);
										if(entryValue != null && entryValue.equalsIgnoreCase("true")) {
											break;
										}
									}
								}

							}
						}
					}
					else if(propSet.getAttribute("name").equals("Modify_entry"))
					{
						Vector propList = propSet.getAllProperties();
						String attributeValue = "";
						String entryName = "";
						// If oldEntry or newEntry appears more than once, the last value wins.
						for (int i=0; i<propList.size(); i++) 
						{
							Property property = (Property) propList.elementAt(i);
							if(((String)property.getAttributeList().get("name")).equals("oldEntry")){
								attributeValue = (String)property.getAttributeList().get("value");
							}
							if(((String)property.getAttributeList().get("name")).equals("newEntry")) {
								entryName = (String)property.getAttributeList().get("value");
                            }
						}
						// Each line has only its first occurrence of oldEntry replaced; for
						// example, "java -Xmx256m" with oldEntry "256m" and newEntry "512m"
						// becomes "java -Xmx512m".
						for(int i =0; i<lines.size();i++)
						{
							String line = (String)lines.elementAt(i);
							int index = line.indexOf(attributeValue);
							int length = attributeValue.length();
							if (index >= 0) 
							{
								String startLine = line.substring(0, index);
								String endLine = line.substring(index+length);
								lines.remove(line);
								line = startLine + entryName + endLine ;
								lines.add(i,line);
							} 
						}
					}
					else if(propSet.getAttribute("name").equals("Add_line"))
					{
						String os = propSet.getAttribute("os");
						// The set-level os test ignores case, but the per-property os test below
						// is a case-sensitive prefix match on os.name.
						if(os != null && (!osName.toUpperCase().startsWith(os.toUpperCase())))
						{
							continue;
						}
						Vector propList = propSet.getAllProperties();
						for (int i=0; i<propList.size(); i++) 
						{
							Property property = (Property) propList.elementAt(i);
							String os1 = (String)property.getAttributeList().get("os");

							if(os1 != null && (!osName.startsWith(os1)))
							{
								continue;
							}else {
								String use = (String) property.getAttributeList().get("use");
								String after = "after";
								String before = "before";
								String entryName = "";
								// There are three placements: before a matching line, after each
								// matching line, or, when neither attribute is given, appended at
								// the end.
								if(property.getAttributeList().get(after) != null || property.getAttributeList().get(before) != null) 
								{	  									 								              
									if(property.getAttributeList().get(before) != null) {
										String match = (String)property.getAttributeList().get(before);
										entryName = (String)property.getAttributeList().get("name");
										// The loop does not stop at a match, so lineNumber ends at
										// the last matching line and the new line goes just before
										// it; with no match, nothing is added.
										int lineNumber = -1;
										for(int count =0; count < lines.size(); count++)
										{
											String line = (String)lines.elementAt(count);
											if(line.trim().startsWith(match)) {		 				
												lineNumber = count;
											}
										}			
										if(lineNumber >= 0 ) {
											lines.add(lineNumber,entryName);
										}
									} else if(property.getAttributeList().get(after) != null) {
										String match = (String)property.getAttributeList().get(after);
										entryName = (String)property.getAttributeList().get("name");
										String userCountry = null;
										String userLanguage = null;
										// A name starting with LANGUAGE or COUNTRY gets the value
										// read from launcher_conf.txt in conf appended; for
										// example, "LANGUAGE=" becomes "LANGUAGE=en" when the file
										// gives no Language.
										if(entryName.startsWith("LANGUAGE")) {
											userLanguage = getLanguageFromLauncher(conf);
											entryName =  entryName + userLanguage;
										} else if(entryName.startsWith("COUNTRY")){
											userCountry = getCountryFromLauncher(conf);
											entryName =  entryName + userCountry;
										}
										// Adds the new line after every line starting with the
										// "after" prefix. The added line at count+1 is skipped, so
										// it is not matched again.
										for(int count =0; count < lines.size(); count++)
										{
											String line = (String)lines.elementAt(count);
											if(line.trim().startsWith(match)) {		 				
												lines.add(count+1, entryName);
												count++;
											}
										}
									}
								} else {
									entryName = (String)property.getAttributeList().get("name");
									lines.addElement(entryName);
								}

							}
						}
					}
					// Removes only the first line exactly equal to name; a line that merely
					// contains it is left alone.
					if(propSet.getAttribute("name").equals("Remove_line"))
					{
						Vector propList = propSet.getAllProperties();
						for (int i=0; i<propList.size(); i++)
						{
							Property property = (Property) propList.elementAt(i);
							String entryName = (String)property.getAttributeList().get("name");
							if(lines.contains(entryName))
							{
								lines.remove(entryName);
							}
						}
					}
					else if(propSet.getAttribute("name").equals("Insert_line"))
					{
						Vector propList = propSet.getAllProperties();
						// A prefix that is not given stays "", and every line starts with "", so
						// that prefix matches any line.
						String previous = "";
						String current = "";
						String next = "";
						for (int i=0; i<propList.size(); i++) 
						{
							Property property = (Property) propList.elementAt(i);
							String nameAttr = (String)property.getAttributeList().get("name");
							if(nameAttr.equals("previous"))
							{
								previous = (String)property.getAttributeList().get("value");
							}
							else if(nameAttr.equals("current"))
							{
								current = (String)property.getAttributeList().get("value");
							}
							else if(nameAttr.equals("next"))
							{
								next = (String)property.getAttributeList().get("value");
							}
						}
						lines = getAllElements(lines, previous, current, next);
					}
				}//end of while                                
			} 

			// Overwrites the original script in baseDir with the edited lines. If this fails, the
			// backup is kept, as the only whole copy left.
			destFilePath = null;
			// Opening the FileWriter empties the source script; writeFile then writes the edited
			// lines and closes it.
			writer = new FileWriter(sourceFile); 
			writeFile(lines);                                     
			return true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			if(destFilePath != null)
			{
				new File(destFilePath).delete();
			}
		}
		// Returns false when an exception was caught; a backup taken before a failed edit is
		// removed so a later run processes the script again.
		return false;
	}
	/**
	 * Copies oldServerDir/path/name to workingDir/path/name, where name is the name attribute plus
	 * .bat or .sh, and then deletes the old server copy. If there is no such copy, it returns
	 * without doing anything. A copy failure becomes a ConfUpgradeException carrying the message,
	 * and the old copy is kept, because the delete runs only after a successful copy.
	 */
	public void revertChanges(ConfNode node, File workingDir, File conf, File oldServerDir) throws ConfUpgradeException 
	{
		String pathStr = node.getAttribute("path");
		String name = node.getAttribute("name");
		if(System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
		{
			name = name + ".bat";
		}
		else
		{
			name = name + ".sh";
		}
		String fullPath = pathStr + File.separator + name;
		String fromFile = oldServerDir.toString() + File.separator + fullPath;
		String toFile = workingDir + File.separator + fullPath;
		File temp = new File(workingDir + File.separator + pathStr);
		File updatedFile = new File(fromFile);
		// The working folder is created even when there is nothing to copy.
		if ( !temp.exists() )
		{
			temp.mkdirs();
		}
		if ( !updatedFile.exists()) 
		{
			return;
		}
		try
		{
			ConfUtils.copyFile(fromFile,toFile);
		}
		catch (Exception e)
		{
			throw new ConfUpgradeException(e.getMessage());
		}
		updatedFile.delete();
	}
	
	public void writeFile(Vector vector) 
	{
		try
		{
			// Requires writer to be open. Each element is written with the platform line separator
			// and flushed. A failure is printed and rethrown as a RuntimeException, which the
			// catch in updateChanges turns into a false result.
			Enumeration enumerator = vector.elements();
			while (enumerator.hasMoreElements())
			{
				String str = (String)enumerator.nextElement();
				writer.write(str+System.getProperty("line.separator"));
				writer.flush();	
			}
			writer.close();						
		} catch(Exception e) 
		{     
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}      


	/**
	 * 
	 * This method is used to retrive the values of country from the conf.
	 * @param userDir
	 * @return String
	 */
	private String getCountryFromLauncher(File userDir)
	{		
		// Returns "US" when the file is missing or cannot be parsed, or when no property is named
		// Country.
		String country = "US";
		try
		{
			FileInputStream fis = new FileInputStream(userDir+File.separator+"launcher_conf.txt");
			InputSource inputsource=new InputSource(fis);
			// With these settings the parser reads no external entities or external DTDs and does
			// not expand entity references.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(inputsource);
			Element elem = doc.getDocumentElement();
			NodeList nl = elem.getChildNodes();
			// Only direct children of the root element named property are scanned, and the first
			// one named Country gives the result. A property with no name attribute throws here,
			// which falls to the catch and returns the default.
			for (int i=0,len = nl.getLength(); i<len;) 
			{
				Node node = nl.item(i++);

				if(node.getNodeName().equals("property"))
				{
					Hashtable hs = getAttributeList(node);
					String nameStr = (String)hs.get("name");
					String valueStr = (String)hs.get("value");
					if(nameStr.equals("Country"))
					{
						return valueStr;
					}                        			
				}                    
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return country;
	}
	/**
	 * This method is used to take the language value from conf.
	 * @param userDir
	 * @return String
	 */
	private String getLanguageFromLauncher(File userDir)
	{		
		String language = "en"; //Default is en.
		try
		{
			// Reads the same launcher_conf.txt as the country lookup, parsing it again on each
			// call; the first direct property child named Language gives the result.
			FileInputStream fis = new FileInputStream(userDir+File.separator+"launcher_conf.txt");
			InputSource inputsource=new InputSource(fis);
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(inputsource);
			Element elem = doc.getDocumentElement();
			NodeList nl = elem.getChildNodes();
			for (int i=0,len = nl.getLength(); i<len;) 
			{
				Node node = nl.item(i++);

				if(node.getNodeName().equals("property"))
				{
					Hashtable hs = getAttributeList(node);
					String nameStr = (String)hs.get("name");
					String valueStr = (String)hs.get("value");
					if(nameStr.equals("Language"))
					{
						return valueStr;
					}	            		
				}	            	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return language;
	}	
	/**
	 * Maps each attribute name of the node to its value; a later attribute with the same name
	 * would replace an earlier one.
	 */
	private Hashtable getAttributeList(Node node)
	{
		Hashtable attributeList=new Hashtable();
		NamedNodeMap nnm=node.getAttributes(); 
		int l=nnm.getLength();
		for(int i=0;i<l;)
		{
			Node n=nnm.item(i++);  
			attributeList.put(n.getNodeName(),n.getNodeValue());
		}
		return attributeList;
	}
	/**
	 * Inserts the second line after the first line that starts with the
	 * first prefix and is followed by a line starting with the third prefix.
	 * @param vector
	 * @param first
	 * @param second
	 * @param third
	 * @return the given vector
	 */
	private Vector getAllElements(Vector vector, String first, String second, String third) 
	{
		// Works on the given vector itself, so the caller's vector changes too. For example,
		// ["a=1","c=3"] with "a", "b=2" and "c" becomes ["a=1","b=2","c=3"]. Only the first
		// matching pair gets a line, and the last line can never match, because it needs a
		// following line.
		Vector v = vector;
		for (int i=0; i<v.size(); i++) 
		{
			String str = (String)v.elementAt(i);
			if (str.startsWith(first) && i + 1 < v.size() && (((String)v.elementAt(i+1)).startsWith(third))) 
			{
				v.add(i+1,second);
				return v;
			}
		}
		return v;
	}
	public boolean isNodeUpdated() 
	{
		try 
		{
			// Returns true when any line of the script at sourceFile contains AdventNetJta.jar. If
			// updateChanges has not set sourceFile, the File constructor throws on null and the
			// result is false.
			File startNmsfile = new File(sourceFile);
			Vector contentVector = ConfChangeUtil.getLinesInVector(startNmsfile);
			for(int i=0;i<contentVector.size();i++){
				String name = (String)contentVector.elementAt(i);
				if(name.trim().indexOf("AdventNetJta.jar")>= 0) {
					return true;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void main(String args[]) 
	{
	}
}
