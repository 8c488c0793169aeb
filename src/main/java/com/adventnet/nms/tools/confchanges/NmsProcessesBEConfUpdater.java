/*
 * Rewrites an NMS process configuration file under nmsHome/conf from an XMLNode whose children
 * mark processes to add, remove or update. In the file, each process is a comment line followed by
 * a PROCESS line and an ARGS line, and entries are found by a substring match on that comment.
 * Each public method first calls parseNode, which rebuilds the three tables and sets filename and
 * processFile that everything after it reads. updateChanges writes the result to a temp file and
 * swaps it in, keeping the first backup it makes. revertChanges rewrites the file in place,
 * restoring the original entries, dropping the added ones and appending the removed ones.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class NmsProcessesBEConfUpdater implements ConfChanges
{
	/**
	 * Keyed by the original comment; each value holds originalcomment, updatedcomment,
	 * originalprocess, updatedprocess, originalargs and updatedargs, plus the nms4 pair when an
	 * NMS4_ARGS element is present.
	 */
	Hashtable updationProcessHt   = null;
	/**
	 * Added and removed entries are keyed by their comment text, and each value holds the keys
	 * comment, process and args.
	 */
	Hashtable additionalProcessHt = null;
	Hashtable removedProcessHt    = null;
	/**
	 * The full path nmsHome/conf/filename, set by parseNode.
	 */
	String processFile	      = null;
	String filename				 = null;
	String nmsHome = null;
	/**
	 * Sits directly under nmsHome, not under conf, so the swap at the end moves it between
	 * directories.
	 */
	String tempFilePath = null;
	String backupFilePath=null;

	public boolean updateChanges(XMLNode node,String nmsHome,File backup)
	{

		filename=(String)node.getAttribute("name");
		this.nmsHome = nmsHome;
		// Runs outside the try, so a malformed node throws out of this method instead of returning
		// false.
		parseNode(node);


		File backUpDir=new File(backup.toString()+File.separator+"conf");
		if(! backUpDir.exists())
		{
			backUpDir.mkdirs();
		}
	
		
		backupFilePath = backUpDir.getPath()+File.separator+this.filename;	
		tempFilePath = this.nmsHome + File.separator + this.filename+".tmp";

		String str = "";

		try
		{
			System.out.println("Starting to update the File "+filename);
			File processF = new File(processFile);
			if (!processF.exists()) 
			{
				System.out.println("!!!! File doesn't exist : " + filename);
                                return false;
                           }
			
			BufferedReader br= new BufferedReader(new FileReader(processFile));
			String line = "";
			int processFlag = 0 ,nextLine = 0;
			boolean matchFound = false;
			Object key = null;


			// Builds the whole new file in str. Blank lines are dropped from the output.
			while((line = br.readLine()) != null )
			{
				if(line.equals(""))
				{
					continue;
				}

				matchFound = false;
				// A removed entry's PROCESS and ARGS lines are consumed here so they never reach
				// str.
				Enumeration e = removedProcessHt.keys();
				while(e.hasMoreElements())
				{
					Hashtable hTable = (Hashtable)removedProcessHt.get(e.nextElement());
					String comment = (String)hTable.get("comment");
					if(line.indexOf(comment) != -1)
					{
						matchFound = true;
						br.readLine(); // process to be removed
						br.readLine(); // argument line to be removed
						break;
					}
				}

				if(!matchFound)
				{
					// The matched update entry is rebuilt from its updated comment and process,
					// and its old PROCESS and ARGS lines are read from the file so the existing
					// values can be merged.
					e = updationProcessHt.keys();
					while(e.hasMoreElements())
					{
						key = e.nextElement();
						Hashtable hTable = (Hashtable)updationProcessHt.get(key);
						String comment = (String)hTable.get("originalcomment");
						if(line.indexOf(comment)!= -1)
						{
							// Setting nextLine to 3 makes the increment below reach 4, so this
							// line stays out of the output. On the next line it reaches 5 and
							// processFlag clears again.
							processFlag = 1;
							nextLine = 3;
							String process = null,args = null;
							str += "\n#" +(String)hTable.get("updatedcomment") + "\n";
							process = str + "PROCESS     " + (String)hTable.get("updatedprocess")+ "\n";
							String processLine = br.readLine();
							int index = processLine.indexOf("PROCESS");
							// Takes the text after the 7 characters of "PROCESS". With "PROCESS
							// com.x.Y" this gives "com.x.Y".
							String existingProcess =processLine.substring(index+7).trim();

							String argsLine = br.readLine();
							index = argsLine.indexOf("ARGS");
							String processArgs =argsLine.substring(index+4);
							processArgs =processArgs.trim();
							String updatedArgs = (String)hTable.get("updatedargs");
							
							String origArgs = (String)hTable.get("originalargs");

							String nmsArgs = (String)hTable.get("nms4updatedargs");
							String nms4OrigArgs = (String)hTable.get("nms4originalargs");
							// When this system property is "true", the NMS4_ARGS values are
							// appended to both the original and the updated argument strings
							// before merging.
							String s = System.getProperty("WEBNMS4_SPECIAL");

							
							if((s!=null)&&(s.equals("true")))
							{
								if((nms4OrigArgs!=null))
								{
									origArgs = origArgs + " " + nms4OrigArgs ;
								}
								if((nmsArgs!=null))
								{
									updatedArgs = updatedArgs + " " + nmsArgs ;
								}                      
							
							}
							
							args = "ARGS ";
							
							// An existing value of NULL, or one equal to the new arguments, is
							// replaced outright by the updated arguments.
							if(processArgs.equalsIgnoreCase("NULL") || processArgs.equalsIgnoreCase(updatedArgs))
							{
								args = args + " "+ updatedArgs;
							}
							else
							{

								// For these two processes, checkAndAdd keeps the existing
								// arguments and only appends the extra trailing tokens from the
								// update.
								if(existingProcess.equalsIgnoreCase("com.adventnet.nms.security.authorization.NmsAuthManager") ||
									existingProcess.equalsIgnoreCase("com.adventnet.nms.security.authentication.NmsAuthenticationManager"))
								{
									args = args + " "+checkAndAdd(processArgs,updatedArgs);
								}
								else
								{
								
								
							
									// Tokens are read as alternating key and value. The merge
									// keeps a current value that differs from the recorded
									// original, takes the updated value when the current one still
									// equals the original, and then appends update-only keys.
									// Example: current "-port 2000 -mode a", original "-port 1099
									// -mode a", updated "-port 1100 -mode b -log on" gives -port
									// 2000, -mode b and -log on. Pairs come out in Properties
									// enumeration order, not in input order.
									Properties processArguments = parseString(processArgs);
									Properties updatedArguments = parseString(updatedArgs);
									Hashtable origtable = parseString(origArgs);
									
	                               			String carg = "";
							
									
								
									Enumeration cakeys = processArguments.propertyNames();
							
						
			                            
	                                                        while(cakeys.hasMoreElements())
		                                                {
		                                                	String ckey = (String)cakeys.nextElement();
									String value = (String)processArguments.remove(ckey);
									String oldvalue = (String)origtable.get(ckey);
									
									// Removing the key from updatedArguments in both branches
									// stops it being appended a second time by the loop below.
									if(updatedArguments.containsKey(ckey)){
										if(value.equals(oldvalue)){
											value = (String)updatedArguments.remove(ckey);
										}
										else{
											updatedArguments.remove(ckey);
										}
									}
			                                                        
									if(value != null)
		                                                	{
		                                                  	carg = carg + " "+ ckey + " " + value;
		                                                	}
		                                                	else
		                                                	{
		                                                       		carg = carg + " "+ ckey;
		                                                	}
			                           	        }
								
			                            
		        	                                // Whatever is left here are keys that only the
		        	                                // update has.
		        	                                Enumeration cukeys = updatedArguments.propertyNames();
					                            
		        	                                while(cukeys.hasMoreElements())
		                	                        {
		                        	                	String ckey = (String)cukeys.nextElement();
									
		                                	        	String value =(String)updatedArguments.remove(ckey);
									
		                                        		if(value != null)
		                                        		{
		                                                		carg = carg + " "+ ckey + " " + value;
		                                        		}
					                                else
		                                                	{
		                        	                               	carg = carg + " "+ ckey;
		        		                                }
		                	                        }
				                            
				
								args = args + carg;
			                             }
						
						
			
					    }
			                     
						str = process + args + "\n";
					}

				}
				
				// Runs for every non-blank line. Apart from the update case it only passes 5 once,
				// near the start of the file, so processFlag stays 0 for normal lines.
				nextLine++;
				if(nextLine == 5)
				{
					processFlag = 0;
				}
				if(processFlag == 0)
				{
			
					matchFound = false;
					// An added entry that is already in the file is dropped together with its next
					// two lines. addNewProcess appends every added entry at the end, so rerunning
					// the update does not duplicate them.
					e = additionalProcessHt.keys();
					while(e.hasMoreElements())
					{
						key = e.nextElement();
						Hashtable hTable = (Hashtable)additionalProcessHt.get(key);
						String comment = (String)hTable.get("comment");
						if(line.indexOf(comment)!= -1)
						{
							matchFound = true;
							br.readLine();
							br.readLine();
							break;
						}
		
					}
					if(!matchFound)
					{
						// Lines starting with "#java" or "# java" get a blank line before them.
						if((line.startsWith("#java"))||(line.startsWith("# java")))
						{
							str+="\n"+line+"\n";
						}
						else
						{
							str += line+"\n";	
						}
						
					}
				}
				}
			}

			if(!additionalProcessHt.isEmpty())
			{
				str += addNewProcess();
			}

			br.close();
			// writeBytes keeps only the low byte of each char.
			DataOutputStream dout=new DataOutputStream(new FileOutputStream(tempFilePath));
			dout.writeBytes(str);
			dout.flush();
			dout.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("WARNING : Update FAILED for the file "+this.filename);
			return false;
		}

		File processF=new File(processFile);
		File backF=new File(backupFilePath);
		File tempF=new File(tempFilePath);

		// On the first run the current file becomes the backup. On later runs the existing backup
		// is left alone and the current file is deleted.
		if(!backF.exists())
		{
			processF.renameTo(new File(backupFilePath));
			tempF.renameTo(new File(processFile));
		}
		else
		{
			if(!processF.delete())
			{
				System.out.println(" Cannot UPDATE file : "+filename);
				return false;
			}

			// A failed rename only prints where to copy the temp file by hand, and the method
			// still returns true.
			if(!tempF.renameTo(new File(processFile)))
			{
				System.err.println("cannot move the temp file copy the temp file: ");
				System.err.println("" + tempF.getAbsolutePath()+" to :"+processF.getAbsolutePath());
			}
		}
		System.out.println(" Successfully completed update of "+filename);
		return true;

	}

	/**
	 * Expects a file produced by updateChanges with the same node, since entries are found by
	 * their updated comments. Any exception returns false without a stack trace.
	 */
	public boolean revertChanges(XMLNode node,String nmsHome)
	{
		System.out.println(" Starting Revert of the file "+filename);

		this.nmsHome = nmsHome;
		parseNode(node);

		String str="";

		try
		{
			BufferedReader br= new BufferedReader(new FileReader(processFile));
			String line = "";
			int processFlag = 0, nextLine = 0 ,i=0;
			boolean matchFound = false;
			Object key = null;

			while((line = br.readLine())!= null)
			{
				matchFound = false;
				// This check comes before the blank-line test and removes an added entry's
				// comment, PROCESS and ARGS lines.
				Enumeration e = additionalProcessHt.keys();
				while(e.hasMoreElements())
				{
					Hashtable hTable = (Hashtable)additionalProcessHt.get(e.nextElement());
					String comment = (String)hTable.get("comment");
					if(line.indexOf(comment)!= -1)
					{
						matchFound = true;
						break;
					}
				}
				if(matchFound)
				{
					matchFound=false;
					br.readLine();
					br.readLine();
					continue;
				}
				
				if(line.equals(""))
				{
					continue;
				}

				// A match writes the original comment, process and args. With nextLine set to 1,
				// the increments suppress this line and the next two, and the line after them is
				// written again when nextLine reaches 5.
				e = updationProcessHt.keys();
				while(e.hasMoreElements())
				{
					key = e.nextElement();
					Hashtable hTable = (Hashtable)updationProcessHt.get(key);
					String comment = (String)hTable.get("updatedcomment");
					if(line.indexOf(comment)!= -1)
					{
						processFlag = 1;
						nextLine=1;
						str += "\n#" +(String)hTable.get("originalcomment") + "\n";
						str += "PROCESS     " + (String)hTable.get("originalprocess")+ "\n";
						str += "ARGS      " + (String)hTable.get("originalargs")+ "\n";
					}
				}
				// Blank lines skip this increment, so they do not count toward the three
				// suppressed lines.
				nextLine++;
				if(nextLine == 5)
				{
					processFlag = 0;
				}
				if(processFlag == 0)
				{
					if((line.startsWith("#java"))||(line.startsWith("# java")))
					{
						str+="\n"+line+"\n";
					}
					else
					{
						str += line+"\n";	
					}
				}
			}
			
			// Removed entries are appended at the end of the file, not at the place they were
			// taken from.
			str += addBackTheDeletedProcesses();

			br.close();
			// Writes straight over the process file, with no temp file or backup.
			DataOutputStream dout=new DataOutputStream(new FileOutputStream(processFile));
			dout.writeBytes(str);
			dout.flush();
			dout.close();
		}
		catch(Exception ex)
		{
			System.out.println(" Reverting failed for "+filename);
			return false;
		}
		System.out.println(" Reverting completed successfully for "+filename);
		return true;
	}

	/**
	 * Formats each removed entry as a blank line, a "#" comment, a PROCESS line and an ARGS line,
	 * in Hashtable enumeration order.
	 */
	private String addBackTheDeletedProcesses()
	{
		String str = "";
		Enumeration e = removedProcessHt.keys();
		while(e.hasMoreElements())
		{
			Hashtable hTable = (Hashtable)removedProcessHt.get(e.nextElement());
			String comment = (String)hTable.get("comment");
			str += "\n#" + (String)hTable.get("comment") + "\n";
			str += "PROCESS     " + (String)hTable.get("process")+ "\n";
			str += "ARGS      " + (String)hTable.get("args")+ "\n";
		}

		return str;
	}

	/**
	 * Uses the same layout as addBackTheDeletedProcesses, applied to the added entries.
	 */
	private String addNewProcess()
	{
		String str = "";
		Enumeration e = additionalProcessHt.keys();
		while(e.hasMoreElements())
		{
			Hashtable hTable = (Hashtable)additionalProcessHt.get(e.nextElement());
			String comment = (String)hTable.get("comment");
			str += "\n#" + (String)hTable.get("comment") + "\n";
			str += "PROCESS     " + (String)hTable.get("process")+ "\n";
			str += "ARGS      " + (String)hTable.get("args")+ "\n";

		}

		return str;
	}

	/**
	 * Every child needs an action attribute, or the toString call throws a NullPointerException.
	 * Any action other than add or remove is treated as an update.
	 */
	private void parseNode(XMLNode parentNode)
	{
		updationProcessHt = new Hashtable();
		additionalProcessHt = new Hashtable();
		removedProcessHt = new Hashtable();
		// Without a name attribute, filename keeps its earlier value.
		if(parentNode.getAttributeList().get("name") != null)
		{
			filename = parentNode.getAttributeList().get("name").toString();
		}
		processFile = nmsHome+ File.separator + "conf"+ File.separator + filename ;

		Vector parentChildren =parentNode.getChildNodes();
		int len = parentChildren.size();
		for( int i =  0 ; i< len ; i++)
		{
			Hashtable updatePorcess = new Hashtable();
			String originalcomment="";
			XMLNode childNode = (XMLNode) parentChildren.elementAt( i );

			if( (childNode.getAttributeList().get("action").toString()).equalsIgnoreCase("add") )
			{
				storeInHash(childNode,"add");
			}
			else if((childNode.getAttributeList().get("action").toString()).equalsIgnoreCase("remove") )
			{
				storeInHash(childNode,"remove");
			}
			else
			{
				// Reads the original and updated attributes of the COMMENT, PROCESS, ARGS and
				// NMS4_ARGS elements. Hashtable rejects null, so a missing attribute throws a
				// NullPointerException.
				Vector children = childNode.getChildNodes();
				for(int j = 0 ; j < children.size();)
				{
					XMLNode childnode = (XMLNode)children.elementAt(j++);
					if(childnode.getNodeType() == XMLNode.ELEMENT)
					{
						Hashtable fileAttributes = childnode.getAttributeList();
						if(childnode.getNodeName().equals("COMMENT"))
						{
							originalcomment=(String)fileAttributes.get("original");
							updatePorcess.put("originalcomment",(String)fileAttributes.get("original"));
							updatePorcess.put("updatedcomment",(String)fileAttributes.get("updated"));
						}
						if(childnode.getNodeName().equals("PROCESS"))
						{
							updatePorcess.put("originalprocess",(String)fileAttributes.get("original"));
							updatePorcess.put("updatedprocess",(String)fileAttributes.get("updated"));
						}
						if(childnode.getNodeName().equals("ARGS"))
						{
							updatePorcess.put("originalargs",(String)fileAttributes.get("original"));
							updatePorcess.put("updatedargs",(String)fileAttributes.get("updated"));
						}
						if(childnode.getNodeName().equals("NMS4_ARGS"))
						{
							updatePorcess.put("nms4originalargs",(String)fileAttributes.get("original"));
							updatePorcess.put("nms4updatedargs",(String)fileAttributes.get("updated"));
						}
					}
				}
				// Without a COMMENT element the key is ""; entries with the same original comment
				// overwrite each other.
				updationProcessHt.put(originalcomment,updatePorcess);
			}
		}

	}

	/**
	 * Collects the value attributes of COMMENT, PROCESS and ARGS. A missing COMMENT leaves a null
	 * key, which Hashtable.put rejects with a NullPointerException.
	 */
	private void storeInHash(XMLNode node,String action)
	{
		Vector children = node.getChildNodes();
		String comment = null;
		Hashtable fProcess = new Hashtable();
		for(int i = 0 ; i < children.size() ; )
		{
			XMLNode childnode = (XMLNode)children.elementAt(i++);
			if(childnode.getNodeType() == XMLNode.ELEMENT)
			{
				Hashtable fileAttributes = childnode.getAttributeList();
				if(childnode.getNodeName().equals("COMMENT"))
				{
					comment = (String)fileAttributes.get("value");
					fProcess.put("comment",(String)fileAttributes.get("value"));
				}
				if(childnode.getNodeName().equals("PROCESS"))
				{
					fProcess.put("process",(String)fileAttributes.get("value"));
				}
				if(childnode.getNodeName().equals("ARGS"))
				{
					fProcess.put("args",(String)fileAttributes.get("value"));
				}
			}
		}

		if(action.equalsIgnoreCase("add"))
		{
			additionalProcessHt.put(comment,fProcess);
		}
		else if(action.equalsIgnoreCase("remove"))
		{
			removedProcessHt.put(comment,fProcess);
		}
	}

	/**
	 * Pairs tokens as key and value; an odd last token gets "". Example: "-a 1 -b" gives {-a=1,
	 * -b=""}. A repeated key keeps its last value.
	 */
	private Properties parseString(String inputStr)
	{
		StringTokenizer str = new StringTokenizer(inputStr);
		int len = str.countTokens();
		Properties ps = new Properties();
		while(str.hasMoreTokens())
		{
			String key = str.nextToken();
			String value = "";
			if(str.hasMoreTokens())
			{
				value= str.nextToken();
			}
			ps.setProperty(key,value);
		}
		return ps;
	}
	
	/**
	 * Compares token counts only. With "a b" and "a b c d" it appends "c d". With equal counts, or
	 * when the update is shorter, the original comes back unchanged.
	 */
	private String checkAndAdd(String originalString, String updatedString) {
	
		String origStringArray[] = toStringArray(originalString);
		String updatedStringArray[] = toStringArray(updatedString);
		int len = origStringArray.length;
		String str = originalString;
		if(origStringArray.length == updatedStringArray.length) {
			return originalString;
		} 
		else {
			for(int i = len; i < updatedStringArray.length; i++) {
				str = str + " " + updatedStringArray[i];
			}
			return str;
		}
	
	}
	                       
	/**
	 * Splits on whitespace, using the default StringTokenizer delimiters.
	 */
	private String[] toStringArray(String astring) {
		StringTokenizer str = new StringTokenizer(astring);
		int l = str.countTokens();
		String s[] = new String[l];
		for(int i = 0; i < s.length; i++) {
			s[i] = str.nextToken();
		}
		return s;
	}
}
