/*
 * Updates the application client start script under installDir/bin, which is the .bat file on
 * Windows and the .sh file elsewhere, from a CONF-FILE XML node. updateChanges first calls
 * searchTheEntry, which reads the script into the shared lines field and extends its first valid
 * CLASSPATH assignment. If that reports a change, the script is backed up and rewritten from lines
 * by startTheUpdate. Then, for the child named UPDATE_BATCH_FILE or UPDATE_SHELL_SCRIPT, the
 * comma-separated java attribute drives updateJavaProcess, which inserts extra lines around the
 * java launch line. The isWindows flag set in updateChanges steers those later edits, and
 * backupIsTaken limits each instance to one successful backup.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ApplicationClientConfChanges implements ConfChanges  
{
	/**
	 * Filled by searchTheEntry and written back by startTheUpdate, which then sets it to null, so
	 * searchTheEntry must run first.
	 */
	private Vector lines = null;
	/**
	 * Set only after a backup succeeds, so later rewrites in the same instance keep the copy of
	 * the script as it was before any edit.
	 */
	private boolean backupIsTaken = false;
	/**
	 * Set when os.name starts with "WINDOWS" in any case; searchTheEntry and
	 * removeVarFromClasspath check os.name separately and case-sensitively against "Windows".
	 */
	private boolean isWindows = false;
	public ApplicationClientConfChanges()
	{

	}

	/**
	 * Returns false for a null node or one not named CONF-FILE, and also when the name attribute
	 * is not startApplicationClient; otherwise it returns true. The classpath step runs before
	 * that name check, so it applies to any CONF-FILE node.
	 */
	public boolean updateChanges(XMLNode node, String installDir, File backupDir )
	{

		// java.io.File accepts the doubled separator that the later path joins produce, as in
		// "/opt/x//bin".
		if( ! installDir.endsWith(File.separator))
			installDir = installDir + File.separator;

		if(node == null ||(! (node.getNodeName().trim()).equals("CONF-FILE")))
		{
			System.err.println("Wrong data Node received ");
			return false;
		}
		XMLNode childnode = null;

		String startApplicationClient = "";
		String osName     = System.getProperty("os.name");
		String startApplicationClientFile = null;

                   if(osName.toUpperCase().startsWith("WINDOWS"))
			{
				startApplicationClientFile = "startApplicationClient.bat";
				isWindows = true;
			}
			else
			{
				startApplicationClientFile = "startApplicationClient.sh";
				startApplicationClient = installDir + File.separator + "bin" + File.separator + "startApplicationClient.sh";
			}

			// Replaces the value set in the else branch, so the script path is always installDir,
			// then bin, then the OS-specific file name.
			startApplicationClient = installDir + File.separator + "bin" + File.separator + startApplicationClientFile;
			System.out.println(" **********WebStart configuration changes in startApplicationClient starts here*********");

			// The backup must come before startTheUpdate, because startTheUpdate overwrites the
			// script with the edited lines.
			if(searchTheEntry(startApplicationClient,node))
			 {
				 backUpTheFile(backupDir, startApplicationClientFile,installDir);
				 startTheUpdate(startApplicationClient);
			 }
			System.out.println(" **********WebStart configuration changes in startApplicationClient ends here*********");

			node.getAttributeList();
			if(!((String)node.getAttribute("name")).trim().equals("startApplicationClient"))
			{
				return false;
			}

			String nodeName = null;
			String updateIdentifier = null;
 			// Only children of the kind matching the platform are applied; children of the other
 			// kind are skipped.
 			if(isWindows )
 			{
 				updateIdentifier = "UPDATE_BATCH_FILE";
 			}
 			else
 			{
 				updateIdentifier = "UPDATE_SHELL_SCRIPT";
 			}
			
                        String likedValue = null;
			Vector nodeChilds = node.getChildNodes();
			// A node without children has nothing further to apply, and this still counts as
			// success.
			if( nodeChilds == null)
			{
				return true;
			}
			for(Enumeration nodes = nodeChilds.elements(); nodes.hasMoreElements() ; )
			{   
				childnode = (XMLNode) nodes.nextElement();
				nodeName = childnode.getNodeName();
                        	Hashtable item = childnode.getAttributeList();
				if(nodeName.trim().equals(updateIdentifier))
				{
                                    // The CLASSPATH attribute is removed from the child's
                                    // attribute table and not used further.
                                    String classpathMissedChild = (String)item.remove("CLASSPATH");
                                    if( (classpathMissedChild != null)  && !classpathMissedChild.trim().equals(""))
					{
					}

					// For example java="a,b,c" gives vec [a,b,c]. StringTokenizer drops empty
					// tokens, so "a,,b" gives two entries, and the entries must line up with the
					// indexes updateJavaProcess reads: 0 to 5 on Windows and 0 to 10 elsewhere.
					likedValue =	 (String)item.get("java");
					if( (likedValue != null) && !likedValue.trim().equals(""))
					{
						StringTokenizer stk = new StringTokenizer(likedValue,",");
						Vector vec = new Vector();
						while(stk.hasMoreTokens())
						{
							vec.addElement(stk.nextToken());
						}
						updateJavaProcess(installDir,startApplicationClient,"java", vec,backupDir );
					}
                                }
			}

			return true;


	}   // for updateChanges


	/**
	 * Copies installDir/bin/pFile into backupDir/bin and creates that folder if needed; a failure
	 * is printed and leaves backupIsTaken false, so a later call tries again.
	 */
	private void backUpTheFile(File backupDir,String pFile, String installDir)
	{
		if( backupIsTaken)
			return;


		try
		{
			String  binDirectory = backupDir.toString()+File.separator+"bin";
			backupDir = new File(binDirectory);

			if( ! backupDir.exists())
				backupDir.mkdirs();

			File destinationFile = new File(binDirectory,pFile);
			File sourceFile = new File(installDir + File.separator + "bin"+ File.separator+pFile);
			copyTheFile(sourceFile,destinationFile);

			backupIsTaken = true;
		}catch(Exception e)
		{
			System.err.println("Exception while taking the backup");
			e.printStackTrace();
		}
	}  // for backUpTheFile()

	/**
	 * Copies one character at a time using the default encoding; errors are printed, not thrown.
	 */
	private void copyTheFile(File sourceFile, File doneFile)
    {
         try
         {
            FileReader fr=new FileReader(sourceFile);
            FileWriter fw=new FileWriter(doneFile);

            int text;

            while((text=fr.read()) !=-1 )
                fw.write(text);

            fr.close();
            fw.close();
        }

        catch (Exception ex)
        {
              System.err.println("DEBUG From "+this.getClass().getName() +"FATAL ERROR: Unable to take BackUP");
	      ex.printStackTrace();
    }


}   // for copyTheFile

	/**
	 * Changes only the first line that contains key but not value, putting value right after that
	 * line's first '='. For example, key X and value v turn "X=a" into "X=va".
	 */
	private void checkAndIncludeValue(String installDir, String toBindTheFile, String key, String value,File backupDir)
	{
		if(key == null || toBindTheFile == null)
			return;

		boolean isModified = false;
		File file = new File(toBindTheFile);

		if( ! file.isFile())
			return;
		FileReader fr = null;

		BufferedReader bfr = null;
		Vector vector = new Vector();
		String line = null;

		try
		{

			fr = new FileReader(file);
			bfr = new BufferedReader(fr);
			line = bfr.readLine();

			while(line != null)
			{

				if(	(!isModified) && (line.indexOf(key) != -1) && (line.indexOf(value) == -1))
					{
						int index = line.indexOf("=");

						if( index != -1)
							{
								vector.addElement((line.substring(0,index))+"="+value+(line.substring(index+1)));

								isModified = true;
							}
					}
				else
				{
					vector.addElement(line);
				}
				line = bfr.readLine();
			}
			fr.close();
		}catch(Exception e)
		{
		}

		if(isModified)
		{
			updateTheFile(backupDir,file,installDir,vector);
		}
	}   // for checkAndIncludeValue();


	/**
	 * Walks the file and rebuilds it in vector. On Windows a matching line becomes rep0, the line,
	 * then rep1 to rep5; elsewhere it becomes rep0, rep1, the line, then rep2 to rep10. The file
	 * is rewritten through updateTheFile only when something was inserted.
	 */
	private void updateJavaProcess(String installDir, String fileToBeUpdated,String keyWord, Vector rep,File backupDir)
	{

		if(keyWord == null || fileToBeUpdated == null)
			return;
		Vector vector = new Vector();
		boolean isModified = false;

		File file = new File(fileToBeUpdated);
		if( ! file.isFile())
		{
			return;
		}


		FileReader fr = null;
		BufferedReader bfr = null;

		String line = null;
		try{

			fr = new FileReader(file);
			bfr = new BufferedReader(fr);

			line = bfr.readLine();
			while(line != null)
			{

				// This is a plain substring test, so any line that contains keyWord anywhere
				// counts as the launch line.
				if((line.indexOf(keyWord) != -1) )
					{
							String tempStr = (String)vector.lastElement();
							String compStr = null;
							if(isWindows)
								compStr = (String)rep.elementAt(0);
							else
								compStr = (String)rep.elementAt(1);

							// Skips the insert when the line above already equals compStr or the
							// line is itself one of the rep entries. This keeps a second run from
							// adding the block twice.
							if(!tempStr.equals(compStr) && ! rep.contains(line))
							{
								if(isWindows)
								{
									vector.addElement(compStr);
									vector.addElement(line);
									vector.addElement((String)rep.elementAt(1));
									vector.addElement((String)rep.elementAt(2));
									vector.addElement((String)rep.elementAt(3));
									vector.addElement((String)rep.elementAt(4));
									vector.addElement((String)rep.elementAt(5));
								}
								else
								{
									vector.addElement(rep.elementAt(0));
									vector.addElement(compStr);
									vector.addElement(line);
									vector.addElement((String)rep.elementAt(2));
									vector.addElement((String)rep.elementAt(3));
									vector.addElement((String)rep.elementAt(4));
									vector.addElement((String)rep.elementAt(5));
									vector.addElement((String)rep.elementAt(6));
									vector.addElement((String)rep.elementAt(7));
									vector.addElement((String)rep.elementAt(8));
									vector.addElement((String)rep.elementAt(9));
									vector.addElement((String)rep.elementAt(10));
								}
								isModified = true;
							}
							else
							{
								vector.addElement(line);
							}
					}
				else
				{
					vector.addElement(line);
				}

				line = bfr.readLine();
			}
			fr.close();
		}catch(Exception e)
		{

		}

		if(isModified)
		{
			updateTheFile(backupDir,file,installDir,vector);
		}
	}   // for updateJavaProcess



	/**
	 * Backs up the file first, which does nothing once a backup exists, then writes each entry as
	 * a line using the platform line separator. This empties the vector passed in.
	 */
	private void updateTheFile(File backupDirPath, File fileToBeWritten,String installDir, Vector vector)
	{
		backUpTheFile(backupDirPath,fileToBeWritten.getName(),installDir);

		try
		{

			FileWriter fw = new FileWriter(fileToBeWritten);
			BufferedWriter buff = new BufferedWriter(fw);
			PrintWriter out = new PrintWriter(buff);

			while(vector.size() >0)
			{
				buff.write((String)vector.remove(0));
				buff.newLine();
			}


			System.out.println(("DEBUG From "+this.getClass().getName() )+"   "+ fileToBeWritten.getName()+ " has been updated." );

			out.flush();
			out.close();
			buff.close();

		}catch(Exception e)
		{
		}
	}

	/**
	 * The parameter is the script path; lines are written with "\n" endings on every platform, and
	 * lines is cleared afterwards.
	 */
	private void startTheUpdate(String isModified)
	{
		try{
			File filePath = new File(isModified);
			FileWriter fw = new FileWriter(filePath);

			int total = lines.size();
			for(int i = 0 ; i < total ; i++)
			{
				String str = (String)lines.elementAt(i);

				fw.write(str+"\n");
			}

			fw.close();
			lines = null;
		}catch(IOException e)
		{
			e.printStackTrace();
		}
	}   // for startTheUpdate

	/**
	 * Sorts the children into three lists. APPEND_CLASSPATH with a name goes to vector and is
	 * joined under NMS_CLASSES; with only a path it goes to vectorCP and is appended as is.
	 * APPEND_CLASSPATH_VARIABLE names go to vectorCV. The method returns false for a missing file
	 * and for any exception while reading.
	 */
	private boolean searchTheEntry(String filePath,XMLNode confNode )
	{

		String tempStr = null;
		String tokenStr = null;

		boolean isModified = false;
		boolean cFlagGot   = false;
		Vector vector      = new Vector();
		Vector vectorCV      = new Vector();
		Vector vectorCP      = new Vector();

		File file  = new File(filePath);
		lines = new Vector();

		if(! file.exists())
			return isModified;

		Vector confVector = confNode.getChildNodes();
		int size = confVector.size();

		for (int i=0; i<size; i++ ){
		    XMLNode child = (XMLNode)confVector.elementAt(i);

		    if(child.getNodeName().trim().equals("APPEND_CLASSPATH")){



			 String conf_append_path = (String)child.getAttribute("name");


			 if(conf_append_path != null ){

			     vector.addElement(conf_append_path);

			 }else {

			     String classpath = (String)child.getAttribute("path");

			     if( classpath != null){

			         vectorCP.addElement(classpath.trim());
			     }
			 }
		    }
		    else if(child.getNodeName().trim().equals("APPEND_CLASSPATH_VARIABLE"))
		    {
			vectorCV.addElement((String)child.getAttribute("name"));

		    }



		}
		FileReader fileReader  = null;
		BufferedReader bfrReader = null;

		try
		{
			fileReader = new FileReader(file);
			bfrReader = new BufferedReader(fileReader);
			tempStr = bfrReader.readLine();
			while(tempStr != null)
			{
					// Only the first line that passes checkValid is edited; every line, edited or
					// not, is kept in lines in its original order.
					if((tempStr.indexOf("CLASSPATH") != -1) && (! cFlagGot) && (checkValid(tempStr)) )
					{
						cFlagGot = true;

						String osName = System.getProperty("os.name");

						// Removing the SUM_CLIENT_CLASSPATH reference alone counts as a change,
						// even if nothing is added afterwards.
						String tempVar = removeVarFromClasspath(tempStr);

						if(tempVar != null)
						{
						    tempStr = tempVar;

						    isModified = true;
						}
						for(Enumeration compEnum = vector.elements() ; compEnum.hasMoreElements(); )
						{
							tokenStr       = (String)compEnum.nextElement();
							if( tempStr.indexOf(tokenStr) == -1)
							{

								if(osName.startsWith("Windows"))
								{
									// For example, on Windows the token foo.jar turns "set
									// CLASSPATH=a" into "set CLASSPATH=a;%NMS_CLASSES%\foo.jar".
									tempStr = tempStr+";"+"%NMS_CLASSES%"+(File.separator+tokenStr);
								}else{
									tempStr = tempStr+":"+"$NMS_CLASSES"+(File.separator+tokenStr);
								}

								System.out.println(" "+tokenStr+" added into ApplicationClient classpath.");
								isModified = true;
							}
							else
							{
								System.out.println("Warning : "+tokenStr+" already found in ApplicationClient classpath.");
							}
						}


						for(Enumeration compEnum = vectorCP.elements() ; compEnum.hasMoreElements(); )
						{
							tokenStr       = (String)compEnum.nextElement();
							String pathSep = ";";
							if(osName.startsWith("Windows"))
							{
								pathSep = ";";
							}
							else
							{
								pathSep = ":";
							}
							
							// A path counts as present only when it has a separator on both sides.
							// For example, on Unix "CLASSPATH=a:" with the path b becomes
							// "CLASSPATH=a:b:".
							if( tempStr.indexOf(pathSep+tokenStr+pathSep) == -1)
							{
								if( tempStr.endsWith(pathSep))
									tempStr = tempStr+tokenStr+pathSep;
								else
									tempStr = tempStr+pathSep+tokenStr+pathSep;

								System.out.println(" "+tokenStr+" added into ApplicationClient classpath.");
								isModified = true;
							}
							else
							{
								System.out.println("Warning : "+tokenStr+" already found in ApplicationClient classpath.");
							}
						}


						for(Enumeration compEnum = vectorCV.elements() ; compEnum.hasMoreElements(); )
						{
							tokenStr  = (String)compEnum.nextElement();
							if( tempStr.indexOf(tokenStr) == -1)
							{

								if(osName.startsWith("Windows"))
								{
									// A variable is added as a reference, %NAME% on Windows and
									// $NAME elsewhere, and skipped if its name already appears
									// anywhere in the line.
									tempStr = tempStr+";"+"%"+tokenStr+"%";
								}else{
									tempStr = tempStr+":"+"$"+tokenStr;
								}

								System.out.println(" "+tokenStr+" added into ApplicationClient classpath.");
								isModified = true;
							}
							else
							{
								System.out.println("Warning : "+tokenStr+" already found in ApplicationClient classpath.");
							}

						}
					}
					lines.addElement(tempStr);
					tempStr = bfrReader.readLine();
				}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			isModified = false;
		}

		return isModified;
	}	// for searchTheEntry()

	/**
	 * Cuts out only the first occurrence and keeps the separators around it. For example,
	 * "CLASSPATH=$SUM_CLIENT_CLASSPATH:a" becomes "CLASSPATH=:a"; the method returns null when the
	 * variable is absent.
	 */
	private String removeVarFromClasspath(String classpathStr)
	{
		String strToBeRemoved = "SUM_CLIENT_CLASSPATH";
		strToBeRemoved = (System.getProperty("os.name")).startsWith("Windows")?"%"+strToBeRemoved+"%":"$"+strToBeRemoved;

		int varLength = strToBeRemoved.length();
		int index        = classpathStr.indexOf(strToBeRemoved);

		String firstSubStr = null;
		String secondSubStr = null;


		if(index != -1)
		{
			firstSubStr = classpathStr.substring(0,index);
			secondSubStr = classpathStr.substring(index+varLength);

			return (firstSubStr+secondSubStr);
		} // if

		return null;
	}  // for removeVarFromClasspath()

	/**
	 * True when the text before the first '=' contains CLASSPATH as a word separated by spaces.
	 * "set CLASSPATH=x" passes, while "MYCLASSPATH=x" fails, and so does "CLASSPATH=", because it
	 * yields only one token.
	 */
	private boolean checkValid(String str)
	{
			boolean isValid = false;
			StringTokenizer s1 = new StringTokenizer(str , "=");
			if((s1.countTokens()) < 2)
				return false;

			String temp_str = s1.nextToken();

			StringTokenizer stk = new StringTokenizer(temp_str," ");
			while(stk.hasMoreTokens())
			{
				String s1Str = stk.nextToken();
				if(s1Str.equals("CLASSPATH"))
					isValid = true;
			}

			return isValid;
	}
}  // for class
