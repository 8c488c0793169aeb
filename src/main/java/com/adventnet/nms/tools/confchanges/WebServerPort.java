/*
 * Copies the Unix and Windows shutdown scripts from the given directory's bin folder into the
 * install directory's bin folder unchanged. It then rewrites each source script with its
 * WEBSERVER_PORT=9090 line blanked. updateChanges reads each script once and passes the same line
 * list to writeFile twice.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public class WebServerPort implements ConfChanges {
	
    public boolean updateChanges(XMLNode node,String directory, File installDirectory){
		
	boolean status = false;
		
	try
	    {
		String[] filenames = { "ShutDownFE.sh","ShutDownFE.bat" };
				
		String dirLoc = directory + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator");
		String installDir = installDirectory.getAbsolutePath() + System.getProperty("file.separator");
				
		for (int i=0;i<filenames.length;i++)
		    {
			File sourceFile      = new File(dirLoc+filenames[i]);
			File destinationFile = new File(installDir + System.getProperty("file.separator") + "bin" + System.getProperty("file.separator") + filenames[i]);
			// A missing script is skipped, and status is still true when neither script exists.
			if (sourceFile.exists())
			    {
				ArrayList lines = readFile(sourceFile);
				
				// The install copy is written first from the unmodified lines, so it keeps the
				// port setting that the second write blanks in the source.
				writeFile(lines, destinationFile, false);
				writeFile(lines, sourceFile, true);
			    }
		    }
		status = true;
	    }
	catch(Exception e)
	    {
		e.printStackTrace();
	    }
		
	return status;
    }
	
    private ArrayList readFile(File sourceFile) throws Exception
    {
	ArrayList lines = new ArrayList();
		
	BufferedReader reader = new BufferedReader(new FileReader(sourceFile));
		
	String line = null;
	while ((line = reader.readLine()) != null )
	    {
		lines.add(line);
	    }
	reader.close();
	return lines;
    }
	
    private void writeFile(ArrayList lines, File targetFile, boolean putEmptyLine) throws Exception
    {
	File parentDir = targetFile.getParentFile();
	if (!parentDir.exists())
	    {
		System.out.println("Creating directory " + parentDir);
		parentDir.mkdirs();
	    }
				
	PrintWriter writer = new PrintWriter(new FileWriter(targetFile));
	int lineCount = lines.size();
	for (int i=0;i<lineCount;i++)
	    {
		String line = (String) lines.get(i);
		// The match is on the end of the trimmed line, so a line such as export
		// WEBSERVER_PORT=9090 is blanked too; an empty line takes its place, so the line count
		// stays the same.
		if (putEmptyLine && line.trim().endsWith("WEBSERVER_PORT=9090"))
		    {
			line = "";
			System.out.println("Changed line");
		    }
		writer.println(line);
		writer.flush();
	    }
	writer.close();
    }
		
    /**
     * Runs the update against the current folder, with a null node and ./Utils as the install
     * target.
     */
    public static void main(String args[])
    {
	WebServerPort server = new WebServerPort();
		
	XMLNode node        = null;
	String directory    = ".";
	File installDirectory = new File("./Utils"); 
	server.updateChanges(node, directory, installDirectory);
    }
}
