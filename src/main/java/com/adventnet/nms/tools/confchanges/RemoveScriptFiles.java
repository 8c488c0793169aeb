/*
 * Deletes the other platform's launch scripts from an install's bin folder: on hosts whose os.name
 * contains "windows" (any case), entries ending in .sh are removed, and elsewhere entries ending
 * in .bat. Only the direct entries of bin are checked.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.IOException;

public class RemoveScriptFiles
{
    public static void main(String[] args) 
    {
        RemoveScriptFiles removeScripts = new RemoveScriptFiles();
        try {
        	// args[0] is the install directory whose bin subfolder is cleaned.
        	removeScripts.removeUnwatedFiles(args[0]);
        } catch(IOException ex) {
        	ex.printStackTrace();
        }
    }
    
    private String getUnwantedFileExtension()
	{
    	String unwantedFileExtension;
    	if(System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
    	{
    		unwantedFileExtension = ".sh";
    	}
    	else
    	{
    		unwantedFileExtension = ".bat";
    	}
    	return unwantedFileExtension;
	}
    
    /**
     * This method removes the unwanted files from the bin folder.
     */
    public void removeUnwatedFiles(String installDir) throws IOException {
    	File binDir = new File(installDir + File.separator + "bin");
    	String unwantedFileExtension = getUnwantedFileExtension();
    	String[] listOfBinDirFileNames = binDir.list();
    	// list() gives null when bin is missing or is not a directory, so nothing is deleted in
    	// that case.
    	if(listOfBinDirFileNames == null){
    		return;
    	}
    	for(int i = 0; i < listOfBinDirFileNames.length; i++){
    		File currentFile = new File(installDir + File.separator + "bin" + File.separator + listOfBinDirFileNames[i]);
    		// The suffix test is case-sensitive, so a name such as RUN.BAT does not match ".bat".
    		if(listOfBinDirFileNames[i].endsWith(unwantedFileExtension))
   			{
    		 currentFile.delete();
   			}
    	}
    }
}
