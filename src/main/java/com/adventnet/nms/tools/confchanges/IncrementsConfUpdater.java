package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * This class is for adding <PARAMETER_ADDED> nodes to the increemnts.conf
 *
 */

public class IncrementsConfUpdater implements ConfChanges{

    private String defaultConfPath = "html"+File.separator+"defaultsToNewUsers";
    private String backup = "conf"+File.separator+"backup";
    private String confName = "increments.conf";

    /**
     * Returns true when the node names another file and does nothing; returns false only when an
     * exception is caught, which may come after some files were already rewritten.
     */
    public boolean updateChanges(XMLNode changeNode,String installDir,File templatefile){

		try{

			String name = (String)changeNode.getAttribute("name");

			if( (name != null) && (name.equals(confName)) ){

			    // Only PARAMETER_ADDED children with both key and value set are used; others are
			    // skipped silently.
			    Vector incrementChanges = changeNode.getChildNodes();

			    String backUpDir = templatefile.getName();

			    StringBuffer buff = new StringBuffer();

			    System.out.println("Backup directory -> "+backUpDir);

			    //changges node
			    for(int i=0;i<incrementChanges.size();i++){

				XMLNode chNode = (XMLNode)incrementChanges.elementAt(i);

				if( (chNode.getNodeName()).equals("PARAMETER_ADDED") ){

				    String key = (String)chNode.getAttribute("key");

				    String value = (String)chNode.getAttribute("value");

				    if( (key != null ) && (value != null) ){
					   // Entries are joined by newlines with no trailing newline, e.g. "a : 1\nb :
					   // 2". The whole block is later searched for as one string.
					   if(buff.length() != 0) buff.append('\n');
					   buff.append(key);
					   buff.append(" : ");
					   buff.append(value);
				    }
				}
			    }

			    String configurations = buff.toString();

			    addNewEntries(defaultConfPath , configurations , installDir , backUpDir);

			    // list() gives null when the users directory is missing; the loop then throws, and
			    // the catch returns false.
			    String users[] = (new File(installDir,"users")).list();

			    for(int i=0;i<users.length;i++){
				addNewEntries("users"+File.separator+users[i] , configurations , installDir , backUpDir);
			    }

			}
		}catch(Exception e){
		     e.printStackTrace();
		     return false;
		}
		return true;
    }

    /**
     * This will add new Parameters to increments.conf in files specified (Does backUp of those files as well)
     *
     */
    private void addNewEntries(String confFile , String newParams , String installDir , String backUpDir) throws Exception{

	// For example, install dir "/opt", confFile "users/bob" gives
	// "/opt/users/bob/increments.conf".
	String abs = installDir+File.separator+confFile+File.separator+confName;

	String fileContents = readContent(abs);

	// The check is on the whole block, so a rerun with the same parameters leaves the file
	// unchanged. If only some of them were added before, the full block is appended again.
	int index = fileContents.indexOf(newParams);

	//Add the parameters only if they have not been added already
	if(index == -1){

	    //do a backup
	    doBackUpOfConf(fileContents , backUpDir , confFile);

	    // Appended on a new line after the last existing line.
	    if(fileContents.length() != 0 && !fileContents.endsWith("\n")) fileContents = fileContents + "\n";
	    fileContents = fileContents + newParams;

	    writeContent(abs , fileContents);
	}

	System.out.println("Successfully updated -> "+confFile+File.separator+confName);
    }

    /**
     * This will do a backup of the given contents of confFile's confName under the backup directory
     *
     */
    private void doBackUpOfConf(String fileContents, String installDir , String confFile)throws Exception{

	// The backup path is relative to the working directory, not the install dir. This parameter
	// receives the backup directory name, not the install dir.
	String dirName = backup+File.separator+installDir+File.separator+confFile;

	File bkpDir = new File(dirName);

	if(!bkpDir.exists()) bkpDir.mkdirs();

	writeContent(dirName + File.separator + confName,fileContents);

	System.out.println("Backup of "+confFile+File.separator+confName+" has taken place");

    }

    /**
     * Reads the contents of the file and returns as a String
     *
     */
    private String readContent(String filePath) throws Exception{

	FileInputStream fis = new FileInputStream(filePath);

	// available() sizes the buffer, and a single read() fills it. Bytes are decoded with the
	// platform charset.
	byte[] data = new byte[fis.available()];

	fis.read(data);

	fis.close();

	return (new String(data));

    }

    private void writeContent(String filePath , String fileContents) throws Exception{

	FileOutputStream fos = new FileOutputStream(filePath);

	// Encoded with the platform charset, overwriting the whole file.
	fos.write(fileContents.getBytes());

	fos.flush();

	fos.close();

    }

}
