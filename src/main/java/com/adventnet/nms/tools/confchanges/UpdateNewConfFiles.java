package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * This Class Upadate the new Conf Files present in the ConfChanges.jar to the specific location.
 * Format of the ConfChanges.jar should be like<br>
 *  ConfChanges.jar<br>
 *  +-----NewConfigurationFiles.xml<br>
 *  +-----conf<br>
 *  --------+------Plugin.config
 *  --------+------AlertMessages.properties
 *  ....................
 *  ....................Place the files which all to be updated to the NMS home
 */
public class UpdateNewConfFiles extends AbstractConfChanges{
 
    private XMLDataReader reader = null;
    private XMLNode rootNode = null;

    /** This is the actual jar file that is processed.*/
    private JarFile jFile = null;

    /** This is the location of the NMS Product*/
    private String nmsHome = null;

    /** This is the location of the NMS Product BackUp*/
    private String backUpDir = null;

    /**
     * This is the actual location of the conf 
     * in the jar file which is customized
     */
    private String entryPath = null;
    
    /**
     * This is the actual location of conf Jar file
     */
    private String jarLocation = "conf";
   
    /** Default Constructor*/
	public UpdateNewConfFiles() {
    }

    /**
     * This method is responsible for copying new Conf Files present in the 
     * Conf Jar to NMS Home Location which is specified as second argument.
     * <code>NewConfigurationFiles.xml</code> will specifies the files which 
     * all to be copied to the NMS Home. <code>ConfChanges.jar</code> will contain 
     * all the new conf files which are to be copied to the NMS.<br>
	 * @param node Current Node which is to be processed.
	 * @param nmsHomeDir The NMS Home Location.
	 * @param tempDir The Temp Location; not used here.
	 * @param backUpDirLoc The Backup Directory where all the backup should happen.
	 * @return <code>true</code> Files Copied sucessfully.<br>
	 * <code>false</code> There is a problem in Copying files between locations.
	 * @throws ConfUpgradeException if ConfChanges.jar is not found.
     */
    public boolean updateChanges(ConfNode node,File nmsHomeDir, File tempDir,File backUpDirLoc) throws ConfUpgradeException {
	try {
	    String nmsHome = nmsHomeDir.toString();
	    String locUpdated = node.getAttribute("path");
	    if(locUpdated != null) {
	        // A path attribute on the node replaces the default conf folder for locating
	        // ConfChanges.jar. The field keeps this value for later calls on the same instance.
	        jarLocation = locUpdated;
	    }
		File confFile = new File(nmsHome + File.separator+jarLocation+File.separator+"ConfChanges.jar");
		if(!confFile.exists()) {
			// The missing jar path is stored statically on ConfUpgradeException before it is
			// thrown, so callers can report which file was absent.
			ConfUpgradeException.setErrorFile(confFile);
			throw new ConfUpgradeException();
		}
		initialize(nmsHomeDir.toString(), backUpDirLoc.toString());
    	CheckAndUpdateChanges();
    	return true;
    } catch(FileNotFoundException fe) {
	    fe.printStackTrace();
    } catch(IOException io) {
	    io.printStackTrace();
    }
    return false;
   }
   
   /**
    * This method always returns <code>true</code>.
    * @return <code>true</code>
    */
   public boolean isNodeUpdated() {
       return true;
   }
   
    /**
     * Nothing is reverted here.
     * @param node Current Node which is to be processed.
     * @param nmsHome The NMS Home Location.
     * @return always <code>true</code>.
     */
   public boolean revertChanges(XMLNode node, String nmsHome) {
       return true;
   }
   
   /**
    * This method is used for initializing some of the variables in the class 
    * and reads NewConfigurationFiles.xml from the conf jar.
    * @param nmsHome Product Home Location.
    * @param backUpDir BackUp Location for the Product.
    */
   private void initialize(String nmsHome, String backUpDir) throws IOException {
       this.nmsHome = nmsHome;
       this.backUpDir = backUpDir;
       File confFile = new File(nmsHome + File.separator +jarLocation+File.separator+"ConfChanges.jar");
       jFile = new JarFile(confFile);
       getFileEntry();
       ZipEntry entry = new ZipEntry(entryPath+"/NewConfigurationFiles.xml");
       reader = new XMLDataReader(jFile.getInputStream(entry));
       rootNode = reader.getRootNode(); 
   }
   
   /**
    * This method will get all the node which is present in the specified XML file.
    * This is the main method which checks for the Updation of the files and copy's newer version of 
    * the file to the NMS Home.
    * @throws IOException For IO related problems.
    * @throws FileNotFoundException If the file is not found in the specified location.
    */
   private void CheckAndUpdateChanges() throws IOException, FileNotFoundException {
       Vector nodeList = rootNode.getChildNodes();
       for(int i=0;i<nodeList.size();i++) {
           XMLNode currentNode = (XMLNode)nodeList.elementAt(i);
           String fileName = (String)currentNode.getAttribute("name");
           String locationName = (String)currentNode.getAttribute("location");
	   /** For Windows MachinesIf the File separator is of Windows then change the locationName 
	    * Accordingly*/
	   if(locationName.indexOf("\\") != -1) {
	           locationName = locationName.replace('\\', File.separatorChar);
	   } else if(locationName.indexOf("/") != -1) {
	       locationName = locationName.replace('/',File.separatorChar);
	   }
	   
	   // After the earlier step the location uses File.separatorChar; on Windows it is turned back
	   // into '/'. This gives jar-style paths for getEntry, and Windows File also accepts '/'.
	   if(locationName.indexOf(File.separatorChar) != -1) {
	       locationName = locationName.replace(File.separatorChar, '/'); 
	   }
           File dirPath = new File(nmsHome + File.separator +locationName);
           File file = new File(dirPath.toString() + File.separator + fileName);
           // Entries whose resolved path would fall outside nmsHome, for example through .. in
           // location or name, are skipped. The trailing separator on base keeps a sibling such as
           // home2 from matching home.
           if(!isWithinDir(nmsHome, file)) {
               System.out.println(" The Conf File "+file.toString()+" is not inside "+nmsHome);
               continue;
           }
           if(!dirPath.exists())
               dirPath.mkdirs();
           // Existing files are never overwritten, so a user's customised configuration survives
           // and a rerun does not change it. Their copy under the backup directory tells
           // revertChanges to keep them.
           if(!file.exists())
           {
               extractFileFromeJar(file,locationName,fileName);
           }
           else
           {
               System.out.println(" The Conf File "+file.toString()+" already exists");
               ConfUtils.copyFile(file.toString(), backUpDir+File.separator+locationName+File.separator+fileName);
           }
       }
       
       /** 
        * Back up NewConfigurationFiles.xml from the jar file.
        */
       File backFile = new File(backUpDir+File.separator+entryPath+File.separator+"NewConfigurationFiles.xml");
       File dir = new File(backUpDir+File.separator+entryPath);
       String src =entryPath;
       String target = "NewConfigurationFiles.xml";
       if(!isWithinDir(backUpDir, backFile)) {
           System.out.println(" The Conf File "+backFile.toString()+" is not inside "+backUpDir);
           return;
       }
       if(!dir.exists()) {
           dir.mkdirs();
       }
       extractFileFromeJar(backFile, src, target);
   }

   private boolean isWithinDir(String baseDir, File file) {
       try {
           String base = new File(baseDir + File.separator).getCanonicalPath();
           if(!base.endsWith(File.separator)) {
               base = base + File.separator;
           }
           return file.getCanonicalPath().startsWith(base);
       } catch(IOException e) {
           return false;
       }
   }
   
   private void extractFileFromeJar(File file, String fileloc, String fileName) throws IOException {
       ZipEntry entry =  jFile.getEntry(fileloc+"/"+fileName);
       BufferedInputStream bi = new BufferedInputStream(jFile.getInputStream(entry));
       byte[] b = null ;
       long size = entry.getSize();
       // The buffer is sized from the entry's stated size, which must be known and must fit in an
       // int. read() is called only once and may fill less than the buffer.
       b = new byte[new Long(size).intValue()];
       bi.read(b);
       bi.close();
       FileOutputStream fo = new FileOutputStream(file);
       fo.write(b);
       fo.flush();
       fo.close();
   }
   
   private Vector getNewFilesList(String dirLoc, boolean inputJar) throws IOException {
       Vector fileList = new Vector();
       InputStream fi = null;
       if(inputJar) {
           File backFile = new File(dirLoc+File.separator+jarLocation+File.separator+"ConfChanges.jar");
           jFile = new JarFile(backFile);
           getFileEntry();
           ZipEntry entry = new ZipEntry(entryPath+"/NewConfigurationFiles.xml");
           fi = jFile.getInputStream(entry);
           
       } else {
           File file = new File(dirLoc+File.separator+entryPath+File.separator+"NewConfigurationFiles.xml");
           fi = new FileInputStream(file);
       }
       return getNewFilesList(fi);
   }
   
   private Vector getNewFilesList(InputStream filePath) {
	   XMLDataReader newReader = new XMLDataReader(filePath);
	   XMLNode nodeC = newReader.getRootNode();
	   Vector nodeList = nodeC.getChildNodes();
	   Vector cFiles = new Vector();
	   for(int i=0,j=nodeList.size();i<j;i++) {
			XMLNode currentNode = (XMLNode)nodeList.elementAt(i);
            String fileName = (String)currentNode.getAttribute("name");
            String locationName = (String)currentNode.getAttribute("location");
            if(locationName.indexOf("\\") != -1) {
	               locationName = locationName.replace('\\', File.separatorChar);
		    } else if(locationName.indexOf("/") != -1) {
		               locationName = locationName.replace('/',File.separatorChar);
		    }
   		
		    if(locationName.indexOf(File.separatorChar) != -1) {
		               locationName = locationName.replace(File.separatorChar, '/'); 
		    }

            cFiles.addElement(locationName + File.separator + fileName);
	   }
	   return cFiles;
	   
   }
   
   /**
    * This method will get the Entry of the New File in the jar which was actually
    * packed in some other path and not in the first level. 
    * This is mainly needed for taking the back-Up as the structure of the file cant be 
    * predected.
    *
    */
   private void getFileEntry() {
       Enumeration e = jFile.entries();
       while(e.hasMoreElements()) {
           ZipEntry entry = (ZipEntry)e.nextElement();
           String name = entry.getName();
           // Takes the first entry whose name contains the XML name after index 1, so a top-level
           // NewConfigurationFiles.xml (index 0) is not matched. If nothing matches, entryPath
           // stays null and the later lookups use "null/...".
           if(name.indexOf("NewConfigurationFiles.xml") > 1) {
               entryPath = name.substring(0,name.lastIndexOf("/"));
               break;
           }
       }
   } 
   
   public void revertChanges(ConfNode node,File nmsHomeDir, File tmpDirLoc, File backUpDirLoc) throws ConfUpgradeException {
       File nmsHome = nmsHomeDir;
       File backUpDir = backUpDirLoc;
       Vector newCofFilesList = null;
       Vector currentConfFilesList = null;
       int sizeO = 0;
       String locUpdated = node.getAttribute("path");
       if(locUpdated != null) {
           jarLocation = locUpdated;
       }
       try {
           newCofFilesList = getNewFilesList(nmsHome.toString(), true);
           currentConfFilesList = getNewFilesList(backUpDir.toString(), false);
           sizeO = currentConfFilesList.size();
       } catch(Exception e) {
           // A missing jar or backup list makes revert quietly do nothing.
           return;
       }
       for(int i=0;i< sizeO;i++) {
           String elemt = (String)currentConfFilesList.elementAt(i);
           // Removes from the jar's list every file that is also listed in the backup copy. If the
           // two lists are identical, the full backup list is used instead, so those files get
           // deleted, all but those the update found already there.
           if(newCofFilesList.size() != 0) {
               boolean bo = newCofFilesList.remove(elemt);
           }
       }
       if(newCofFilesList.size() == 0) 
           newCofFilesList = currentConfFilesList;
       Enumeration e = newCofFilesList.elements();
       while(e.hasMoreElements()) {
           String fileToDelete = (String)e.nextElement();
           File file = new File(nmsHome + File.separator + fileToDelete);
	   /**
            * If the file has been created newly then delete the file; one that existed before
            * the update has its copy in the backup directory and is kept
	    */
           if(isWithinDir(nmsHome.toString(), file) && !new File(backUpDir + File.separator + fileToDelete).exists()) {
               file.delete();
           }
       }
   }
   
   public static void main(String[] args)
   {
       UpdateNewConfFiles up = new UpdateNewConfFiles();
   }
}
