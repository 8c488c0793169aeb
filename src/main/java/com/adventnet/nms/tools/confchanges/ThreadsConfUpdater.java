/*
 * Adds thread entries requested by ADD nodes to the installed conf/threads.conf, skipping any
 * thread name already listed there. updateChanges fills a map of thread_name to no_of_threads from
 * the ADD children and collects the first token of each data line in the installed file. Before
 * appending, it copies the installed file to the upgrade home's conf folder if no copy exists
 * there. revertChanges does nothing and returns true.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ThreadsConfUpdater implements ConfChanges{


	/**
	 * Copies the file line by line, so line endings become the platform separator. It returns true
	 * only when the copy completes, and false after an IOException.
	 */
	private boolean copyFile(String fileName1,String fileName2)
    {
		BufferedReader in = null;
        PrintWriter out   = null;

        try{
            File opFile = new File(fileName2);
            if ( ! opFile.exists())
            {
                opFile.createNewFile();
            }

            in  = new BufferedReader(new FileReader(new File(fileName1)));
            out = new PrintWriter(new BufferedWriter(new FileWriter(opFile)));

            String data = in.readLine();

            while(data!=null){
                out.println(data);
                data = in.readLine();
            }

            out.flush();
            return true;
        }catch(IOException ie){
            ie.printStackTrace();
        }finally{

            try {
                if(out != null)
                    out.close();
                if(in  != null)
                    in.close();
            } catch (Exception ex) {}
        }
        return false;
    }

    /**
     * Instance state that is never cleared, so repeated updateChanges calls on one object
     * accumulate names from earlier runs.
     */
    private Hashtable addThreads      = new Hashtable();
    private Vector    existingThreads = new Vector();

    /**
     * Performs the operations to be done while upgrading
     *
     * @param xmlDoc              The XMLNode corresponding to the
     *                            configuration file. This conf file will be the
     *                            one which needs to be changed
     * @param installationDirPath The path to the installation directory
     * @param nmsUpgradeHome      The path to the upgrade directory
     */
    public boolean updateChanges(XMLNode xmlDoc, String installationDirPath, File nmsUpgradeHome){

		FileOutputStream fos = null;

		try{

			Enumeration e = xmlDoc.getChildNodes().elements();

			while(e.hasMoreElements()){
				com.adventnet.nms.util.XMLNode tempNode = (XMLNode)e.nextElement();

				if ( tempNode.getNodeName().equalsIgnoreCase("ADD") ){

					String addThreadName = (String)tempNode.getAttribute("thread_name");
					String noOfThreads   = (String)tempNode.getAttribute("no_of_threads");
					// A repeated thread_name keeps only the last count. If either attribute is
					// null, Hashtable.put throws a NullPointerException, and the catch below turns
					// that into a false return.
					addThreads.put(addThreadName,noOfThreads);
				}
			}
			
			String existingConfFilePath = installationDirPath + File.separator + 
				"conf" + File.separator + "threads.conf";

			File existingConfFile = new File(existingConfFilePath);

			// If the conf file is not found return true
			if ( ! existingConfFile.exists() )
			{
				System.out.println(" File : " + existingConfFilePath + " :  Not found ");
				// With no installed file there is nothing to back up or append to, so this case
				// still counts as success.
				return true;
			}

			Vector eachLines = ConfChangeUtil.getLinesInVector(existingConfFile);
			Enumeration e1 = eachLines.elements();

			while (e1.hasMoreElements()){

				String existingLine = (String) e1.nextElement();
				existingLine        = existingLine.trim();

				// Lines starting with # and blank lines are skipped. The name is the first
				// whitespace-separated token, so "PollThread 5" yields "PollThread".
				if(  ! (existingLine.startsWith("#") || existingLine.equals("") ) ){
					StringTokenizer st = new StringTokenizer(existingLine);
					String existingThreadName = st.nextToken();
					existingThreads.addElement(existingThreadName);
				}
			}

			File tobeUpgradedDir = new File (nmsUpgradeHome+File.separator + "conf");

			if (!tobeUpgradedDir.exists())
				tobeUpgradedDir.mkdirs();

			String upgradedConfFilePath = nmsUpgradeHome + File.separator + 
				"conf" + File.separator + "threads.conf";

			File upgradeConfFile = new File(upgradedConfFilePath);

			// The copy is made only when none exists, so a rerun keeps the first, pre-append
			// contents under the upgrade home.
			if ( ! upgradeConfFile.exists() )
			{
				this.copyFile(existingConfFilePath,upgradedConfFilePath);
			}

			// Append mode keeps the existing contents and adds new entries after them.
			fos = new FileOutputStream(existingConfFilePath,true);

			String threadName = "";
			String noOfThreads= "";

			Enumeration keys = addThreads.keys();

			// Hashtable enumeration order is unspecified, so new entries may not follow the order
			// of the ADD nodes.
			while( keys.hasMoreElements() ){

				threadName = (String) keys.nextElement();

				if (existingThreads.contains(threadName))
					continue;
				else {
					noOfThreads = (String)addThreads.get(threadName);
					// The leading newline starts a fresh line even if the file lacks a trailing
					// newline. For thread X with count 3, the text written is "\nX 3\n".
					String appendString = "\n"+threadName+" "+noOfThreads+"\n";
					fos.write(appendString.getBytes());
				}
			}
			return true;
		}
		catch (Exception ie){
			ie.printStackTrace();
			 return false;
		}
		finally {
			if (fos != null)
				try {fos.close(); } catch(Exception ex) {}
		}
	}
	/**
	 * @param xmlDoc The XMLNode corresponding to the configuration file.
	 *               This conf file will be the one which needs to be
	 *               changed
	 * @param installationDirPath The path to the installation directory
	 */
	public boolean revertChanges(XMLNode xmlDoc,String installationDirPath){
		return true;
	}
}
