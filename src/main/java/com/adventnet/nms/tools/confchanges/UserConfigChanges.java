/*
 * Patches the platform's UserConfig startup script (UserConfig.bat on Windows, UserConfig.sh
 * elsewhere) under an install home's bin directory, using replacement rules from a parsed XML
 * node. updateChanges is the entry point: it fills the shared os, nHome and filename fields,
 * copies the script into a backup bin directory and then rewrites it. The script's lines are read
 * into a Vector, edited in memory by the USAGE, ARGS and RUN rules, and written back over the same
 * file. main runs the same flow against fixed local paths.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.tools.nar.NarUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class modifies the conf file named UserConfig from webnms/bin 
 */

public class UserConfigChanges implements ConfChanges {
	
	String os = null;
	String nHome = "";
	String filename = "";
	/**
	 * Hold the names of the attribute keys to read (for example fromLinux), not the text being
	 * matched. The values of those attributes go into the local variables of the same names.
	 */
	String from = null;
	String to = null;
	public UserConfigChanges(){}
	
	public static void main(String args[]) throws Exception {
		try {
			UserConfigChanges usr = new UserConfigChanges();
			usr.dummyConstructor();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the install home, the XML source and the backup location by operating system, then
	 * parses the XML and passes its root node to updateChanges.
	 */
	private void dummyConstructor() throws Exception {
		this.os = System.getProperty("os.name"); 		
		FileInputStream fStream = null;
		if(os.startsWith("Windows")){
			nHome = "C:\\jdoe\\AdventNet\\WebNMS";
		}else{
			nHome = "/advent5/TimesTen/AdventNet/WebNMS";
		}
		if(os.startsWith("Windows")){
			fStream = new FileInputStream( new File ("C:\\jdoe\\ConfChanges.xml"));
		}else{
			fStream = new FileInputStream( new File ("/home/jdoe/confC/ConfChanges.xml"));
		}

		XMLDataReader xReader = new XMLDataReader (fStream);
		XMLNode root = xReader.getRootNode();
		if(os.startsWith("Windows")){
			updateChanges(root,nHome, new File("C:\\jdoe\\bakup"));
		}else{
			updateChanges(root,nHome, new File("/home/jdoe/bakup"));
		}
	}
	
	/**
	 * Returns true even when the script is left untouched. Any exception along the way, including
	 * a parse or write failure, is printed and gives false.
	 */
	public boolean updateChanges(XMLNode node, String nHome, File bakupLocation) {
		this.os = System.getProperty("os.name");
		this.nHome = nHome;
		try {
			
			if(os.startsWith("Windows")) {
				filename = new StringBuffer().append(nHome).append(File.separator).append("bin").append(File.separator).append("UserConfig.bat").toString();
			}else {
				filename = new StringBuffer().append(nHome).append(File.separator).append("bin").append(File.separator).append("UserConfig.sh").toString();
			}			
			
			File bakupBinDir = new File(new StringBuffer().append(bakupLocation).append(File.separator).append("bin").toString());
			if(!bakupBinDir.exists()) {
				bakupBinDir.mkdirs();
			}
			
			File usrConf = new File(filename);
			// The rewrite runs only while no line contains RMIPort. This keeps an already patched
			// script from being backed up and edited a second time.
			if(isUserConfig(usrConf)) {
				createBackup(usrConf, bakupBinDir);
				updateUserConfig(node, filename);				
			} 	
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Reads from the filename field, so updateChanges must have set it first.
	 */
	private Vector addIntoVector() throws IOException {
		Vector vector = new Vector();
		BufferedReader uReader = new BufferedReader ( new FileReader ( new File (filename)));
		String str = "";
		while ((str = uReader.readLine()) != null) {			
			vector.addElement(str);
		}
		return vector;
	}
	
	private void updateUserConfig(XMLNode node, String _filename) throws IOException {
		Hashtable tab = null;
		Vector vector = addIntoVector();

		String from = null;
		String to = null;
	
		// Any root node not named CONF-FILE leaves the lines unchanged, but the script is still
		// rewritten.
		if(node.getNodeName().equals("CONF-FILE")) {
			if(os.startsWith("Windows")) {
				this.from = "fromWindows";
				this.to = "toWindows";
			}else {
				this.from = "fromLinux";
				this.to = "toLinux";
			}
			XMLNode tempNode = null;
			Vector nodeVector = node.getChildNodes();
			int size = nodeVector.size();
			for(int i=0; i<size; i++) {
				tempNode = (XMLNode)nodeVector.elementAt(i);
				if(tempNode.getNodeName().equals("USAGE")) {
					tab = tempNode.getAttributeList();
					// The from and to locals carry over between children. A child without one of
					// the attributes reuses the previous child's value, and a null to on the first
					// match makes the tokenizer throw.
					if(tab.get(this.from) != null ) {
						from = (String)tab.get(this.from);
					}
					if(tab.get(this.to) != null ) {
						to = (String)tab.get(this.to);
					}						
					
					// Matches only a whole line equal to from.
					int index = vector.indexOf(from); 
					// the replacement text is split on 'x', each piece becoming its own line
					StringTokenizer sTokens = new StringTokenizer(to,"x");				
					if(index != -1) {							
						while(sTokens.hasMoreTokens()) {
							// Example: lines [a, OLD, b], from OLD, to AxB. A goes in at 1 and B
							// at 2, which moves OLD to 3, and remove(3) drops it, giving [a, A, B,
							// b]. If to yields no tokens, the from line is simply deleted.
							vector.insertElementAt(sTokens.nextToken(), index++);
						}
						vector.remove(index);							
					} else if(index == -1) {
						// A missing from line is taken to mean the script was already changed.
						System.out.println("UserConfig modified in Usage.");
					}					
				}else if (tempNode.getNodeName().equals("ARGS")) {
					tab = tempNode.getAttributeList();
					if(tab.get(this.from) != null ) {
						from = (String)tab.get(this.from);
					}
					if(tab.get(this.to) != null ) {
						to = (String)tab.get(this.to);
					}						
					
					int index = vector.indexOf(from); 
					StringTokenizer sTokens = new StringTokenizer(to,"x");				
					if(index != -1) {							
						while(sTokens.hasMoreTokens()) {
							vector.insertElementAt(sTokens.nextToken(), index++);
						}
						vector.remove(index);							
					} else if(index == -1) {
						System.out.println("UserConfig modified in Args.");
					}							
				}else if (tempNode.getNodeName().equals("RUN")) {
					tab = tempNode.getAttributeList();
					if(tab.get(this.from) != null ) {
						from = (String)tab.get(this.from);
					}
					if(tab.get(this.to) != null ) {
						to = (String)tab.get(this.to);
					}						
					
					int index = vector.indexOf(from); 
					if(index != -1) {
						// RUN replaces the line with to as it is, with no splitting on x.
						vector.remove(index);						
						vector.insertElementAt(to, index);										
					} else if(index == -1) {
						System.out.println("UserConfig modified in Run.");
					}					
				}
			}
		}
		writeToFile(vector);
	}

	

	/**
	 * Builds the output path again from nHome and os rather than from filename, overwriting the
	 * script. Each line ends with the platform line separator.
	 */
	private void writeToFile(Vector vector) throws IOException {
		BufferedWriter bWriter = null;
		if(os.startsWith("Windows")) {
			bWriter = new BufferedWriter(new FileWriter (new StringBuffer().append(nHome).append(File.separator).append("bin").append(File.separator).append("UserConfig.bat").toString()));
		}else {
			bWriter = new BufferedWriter(new FileWriter (new StringBuffer().append(nHome).append(File.separator).append("bin").append(File.separator).append("UserConfig.sh").toString()));
		}
		String c = "";
		for (int i = 0; i < vector.size(); i++) {
			c = (String)vector.elementAt(i);
			bWriter.write(c);
			bWriter.newLine();
		}
		bWriter.flush();
		bWriter.close();
	}

	// returns false as soon as a line mentions RMIPort after its first character
	private boolean isUserConfig(File file) throws IOException {
		String str = "";
		BufferedReader uReader = new BufferedReader ( new FileReader ( file));
		while ((str = uReader.readLine()) != null ) {
			// An empty file, or one without the marker, returns true.
			if(str.indexOf("RMIPort") > 0){
				return false;
			}
		}
		return true;
	}	

	private void createBackup(File usrConf, File bakupBinDir) throws IOException {
		File bakupUserConf = null;
		if(os.startsWith("Windows")) {
			bakupUserConf = new File(new StringBuffer().append(bakupBinDir.toString()).append(File.separator).append("UserConfig.bat").toString());
		}else {
			bakupUserConf = new File(new StringBuffer().append(bakupBinDir.toString()).append(File.separator).append("UserConfig.sh").toString());
		}
		// The copy is named like the source, so an earlier backup in the same location is
		// replaced.
		NarUtils.copyFile(usrConf, bakupUserConf);
		System.out.println("Backup created successfully for UserConfig");
	} 
 
}
