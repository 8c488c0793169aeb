/*
 * Applies a release update to an installation by rewriting version strings in up to three message
 * property files and replacing selected splash and about images. The previous values and images
 * are kept as backup copies under the install directory. updateChanges drives the work: it calls
 * updateEnglishToNativeFile for each property file, then fills the size map and sets newImagesDir,
 * which updateImages relies on. It then calls updateImages for the main images and again for the
 * launcher images. The fields updated and imagesUpdateStarted carry results from one call to the
 * next and are never reset to false, so earlier outcomes affect later steps.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/* This class updates the version of the application. All the changes are done in the EnglishTo-
   Native.properties file and this file will be updated with version value and the existing file will
   update with the version value */

class VersionUpdater implements ConfChanges
{
    /**
     * Working copy of the loaded file; after editing it is stored back over the file passed as
     * newMessagesFile.
     */
    private Properties prop = null;
    /**
     * Clone of prop taken before any edit; matched keys get either the pre-update value or the
     * param value, and the result is written to the file passed as oldMessagesFile.
     */
    private Properties backProp = null;
    private FileInputStream infile;
    private FileOutputStream outfile;
    private FileOutputStream  FOSbackup;
    /**
     * Set by the property pass and then overwritten by each updateImages call; while true it also
     * relaxes the value checks in updateEnglishToNativeFile.
     */
    private boolean updated 		 = false;
    /**
     * Maps an image file name to an expected byte length held as a decimal string; filled by
     * createFileSizeMapping and read by canBeChanged.
     */
    private HashMap  hashMap 		 = new HashMap();
    /**
     * Becomes true after the first image is replaced and is never cleared, so later checks,
     * including those of the launcher pass, skip the size comparison.
     */
    boolean imagesUpdateStarted 	 = false;
    /**
     * Folder of replacement images; it must be set before updateImages runs, because new File with
     * a null path throws.
     */
    private String newImagesDir 	 = null;

    public VersionUpdater(){
    }

    public boolean updateChanges( XMLNode node,String directory, File installDirectory){

	File htmlDirectory = new File(installDirectory.toString()+File.separator+"html");
	String firstConfFile = ("EnglishToNative.properties");
	String secondConfFile = ("EnglishToNativeAncillary.properties");
	String thirdConfFile = ("EnglishToNativeComplete.properties");
	String[] propertyFilesList = new String[]{firstConfFile,secondConfFile,thirdConfFile};
	String fileToUpdate = null;
	String itemsFilePath = null;
	File itemsFile = null;


	try{
	    if(!htmlDirectory.exists())
		htmlDirectory.mkdirs();

	    // Update the Version for the properties files
	    for(int i = 0,length = propertyFilesList.length; i < length ;i++){

		fileToUpdate = propertyFilesList[i];
		itemsFilePath = directory + File.separator + "html" + File.separator + fileToUpdate;
		String newFilePath =  htmlDirectory.toString()+File.separator+fileToUpdate;

		itemsFile = new File( itemsFilePath );
		// Argument order matters: the install-side path receives the backup and the file under
		// directory is rewritten in place.
		updateEnglishToNativeFile( node,new File(newFilePath),itemsFile );

		// If already Rebranded No need of updating remaining files.
		if(!updated)
		    break;
	    }

	    // The size map and the images folder must be ready before either updateImages call,
	    // because canBeChanged and the folder check depend on them.
	    createFileSizeMapping();
	    newImagesDir = directory+File.separator+"images_new";
	    // This value is replaced by the launcher pass below, so the value returned at the end
	    // comes from that pass.
	    updated = updateImages(directory,installDirectory,directory+File.separator+"images","nms");

	    // Now replacing the images in the launcher directory
	    String launchImagesDirToUpdate = directory + File.separator + "classes" + File.separator + "com" + File.separator +
			                     "adventnet"+ File.separator + "tools" +File.separator + "launcher" + File.separator + "images" ;
	    File installLauncherImagesDir  = new File(installDirectory.toString()+File.separator+"classes"+File.separator
		                                      +"com"+File.separator+"adventnet"+File.separator+"tools"+File.separator+"launcher");
	    // Here the install target is the launcher folder, so backups land in its images subfolder
	    // and unmatched new images are copied into the launcher folder itself.
	    updated = updateImages(directory,installLauncherImagesDir,launchImagesDirToUpdate,"launcher");
	}
	catch(Exception e){
	    e.printStackTrace();
	    return false;
	}

	if(updated)
	    System.out.println("*** ** * Successfully REBRANDED to Examplesoft Web NMS 4.0.0 * ** ***");

	return updated;
    }

    /**
     * Replaces chosen images in imagesDirectory with same-named files from newImagesDir and backs
     * up each replaced file into installDirectory/images. Returns false if any step throws, and
     * true otherwise, including when newImagesDir does not exist.
     */
    public boolean updateImages(String directory,File installDirectory,String imagesDirectory,String application){

	boolean toReturn = true ;
	File imagesDirectoryFile = new File(installDirectory.toString() + File.separator + "images");
	File imageFile = null ;

	try{
	    if(!imagesDirectoryFile.exists())
		imagesDirectoryFile.mkdirs();

	    if(new File(newImagesDir).exists()){
		File newImages = new File(newImagesDir);
		File targetImages = new File(imagesDirectory);
		String[] fileList = targetImages.list();
		String[] imagesList = newImages.list();
		File firstlevel = null;
		File oldImageFile = null;
		int images_updated = -1;
		boolean filesChecked = true;

		/****
		  Store the screen.png and about.png from the existing image directory at the back up location
		  replace the NewImages' screen.png and about.png to the respective location.
		 ****/

		for(int count = 0; count < imagesList.length ; count++){

		    String newImageFileName = imagesList[count] ;

		    // For nms only screen.png, about.png and progressimage.png qualify; for launcher only
		    // launch.jpg and about.jpg qualify; any other application value lets every new image
		    // through.
		    if( application.equals("nms") ? (newImageFileName.equals("screen.png") || newImageFileName.equals("about.png")
				                       || newImageFileName.equals("progressimage.png"))
			   : (!application.equals("launcher") || newImageFileName.equals("launch.jpg") || newImageFileName.equals("about.jpg")) ){
			// 0 means no existing file has matched this new image yet; 1 means one was replaced or
			// one was found with the same length.
			images_updated = 0;
			imageFile = new File(newImagesDir + File.separator + newImageFileName);

			for(int j=0;j < fileList.length;j++){
			    String existingImageName = fileList[j];
			    oldImageFile = new File(imagesDirectory + File.separator+existingImageName);

			    // canBeChanged is false whenever the names differ, so only the same-named existing
			    // file can reach the replace branch.
			    filesChecked = !imageFile.exists() || canBeChanged(directory,oldImageFile,imageFile);

			    if(!filesChecked){
			      // Any existing file with the new image's length, whatever its name, counts as
			      // already updated, which suppresses the fallback copy below.
			      if(imageFile.length() == oldImageFile.length()){
				  images_updated = 1;
			      }
			    }
			    else{
				// The existing file is saved under its own name before it is overwritten, so the
				// previous image survives in the backup folder.
				firstlevel = new File(imagesDirectoryFile , existingImageName);
				firstlevel.createNewFile();
				if(firstlevel.isFile())
				    copy(oldImageFile,firstlevel);

				oldImageFile = new File(imagesDirectory + File.separator+newImageFileName);

				copy(imageFile,oldImageFile);
				images_updated = 1;
				// From here on canBeChanged accepts any same-named file without checking its size.
				imagesUpdateStarted = true;
			    }
			}

			// No existing file matched, so the new image is placed directly in installDirectory
			// rather than in its images folder.
			if(images_updated == 0){
			   firstlevel = new File(installDirectory,newImageFileName);
			   firstlevel.createNewFile();
			   if(firstlevel.isFile())
			       copy(imageFile,firstlevel);
			}
		    }
		}
	    }
	}
	catch(Exception e){
	    e.printStackTrace();
	    toReturn = false;
	}
    return toReturn;
    }


    /**
     * Reads newMessagesFile and applies the param values of each PARAMETER_ADDED child of node to
     * matching keys. If anything changed, it writes the old values to oldMessagesFile and the new
     * ones over newMessagesFile. Returns false when nothing was updated, when the version gate
     * fails, or on any exception.
     */
    public boolean updateEnglishToNativeFile(XMLNode node,File  oldMessagesFile,File  newMessagesFile){

	prop = new Properties();
	backProp = null;
	boolean status = false;
	boolean replaced = false;
	Object temp = null;
	Vector childrenList = null;
	Vector paramChildrenList = null;
	XMLNode messageNode = null;
	XMLNode paramNode = null;

	int childNodesSize = 0,paramChildrenNodesSize = 0;

	try{
	    infile = new FileInputStream(newMessagesFile);
	    prop.load(infile);

	    // The clone is taken before any edit, so keys that match nothing keep their loaded values
	    // in the backup.
	    backProp = (Properties)prop.clone();
	    childrenList = node.getChildNodes();
	    childNodesSize = childrenList.size();

	    for(int k = 0; k < childNodesSize; k++){

		messageNode = (XMLNode)childrenList.elementAt(k);

		if((messageNode.getNodeName()).trim().equals("PARAMETER_ADDED")){

		    paramChildrenList = messageNode.getChildNodes();

		    paramChildrenNodesSize = paramChildrenList.size();
		    paramNode = null;
		    replaced = false;

		    // This is to Update the WebNMS version
		    if(newMessagesFile.getName().equals("EnglishToNative.properties")){

			// The gate below runs only for the main messages file; when either version key holds a
			// different value, it returns before any write, which leaves an already updated
			// install alone.
			String message_webNMSVersion = prop.getProperty("<PROMINENT_KEY>WebNMS Version x.x");
			String message_version = prop.getProperty("<PROMINENT_KEY>Version x.x");
			// If the version is old, Then only update the Curent version, Otherwise rebranding already happened no need to update
			if(("Web NMS Release 2.3".equals(message_webNMSVersion)) && ("Release 2.3".equals(message_version)))
			    updated = true;
			else
			    return false;
		    }

		    // To replace the old key values with the new

		    for(int l = 0; l < paramChildrenNodesSize; l++){

			// A fresh enumeration is needed for each param because the loop below exhausts the
			// previous one.
			temp = prop.propertyNames();
			paramNode = (XMLNode)paramChildrenList.elementAt(l);

			if((paramNode.getNodeName()).trim().equals("param")){


			    while( ((Enumeration)temp).hasMoreElements() ){

				String propertyKey = (String)(((Enumeration)temp).nextElement()) , propertyValue = null;

				propertyValue = (String)prop.get(propertyKey);

				if(propertyValue != null && !propertyValue.equals("")){

				    String paramName = (String)(paramNode.getAttribute("name"));
				    String paramValue = (String)paramNode.getAttribute("value");

				    String newKey = propertyKey;

				    // The marker prefix is stripped so that param names can omit it; for example
				    // the key <PROMINENT_KEY>Version x.x compares equal to a param named Version
				    // x.x.
				    if(propertyKey.indexOf("<PROMINENT_KEY>") != -1){
					newKey = propertyKey.substring( propertyKey.indexOf("<PROMINENT_KEY>")+"<PROMINENT_KEY>".length() );
				    }

				    if(paramName.equals(newKey)){

					paramValue = paramValue.trim();
					propertyValue = propertyValue.trim();

					/* Update when the Key value is Web NMS Release 2.3 and updated=true or
					   if it is compared from user file and found the old value to replace */

					if(!replaced && (updated || propertyValue.equals("Web NMS Release 2.3") || propertyValue.equals("Web NMS Release2.3") )
						     && paramValue.equals("Web NMS 4")){
					    // backProp keeps the old value so the install-side file records what was
					    // replaced, while prop receives the new value.
					    backProp.setProperty(propertyKey,propertyValue);
					    prop.setProperty(propertyKey,paramValue);
					    updated = true;
					}
					else if(!replaced && (updated || propertyValue.equals("Release 2.3") || propertyValue.equals("Release2.3") )
						     && paramValue.equals("Release 4")){
					    // Worked case: a property value Release 2.3 with a param value Release 4
					    // takes this branch, so prop then holds Release 4 and backProp keeps
					    // Release 2.3.
					    backProp.setProperty(propertyKey,propertyValue);
					    prop.setProperty(propertyKey,paramValue);
					    updated = true;
					}
					else{

					    // No update applies, so only the backup takes the param value; setting
					    // replaced then sends every later match under the same PARAMETER_ADDED
					    // node to this branch.
					    backProp.setProperty(propertyKey,paramValue);
					    replaced = true;
					}
				    }
				}
			    }
			}
		    }
		}
	    }

	    status = true;
	    // Files are written only when updated is true; because updated is a field, a true value
	    // left from an earlier file also causes this write.
	    if(updated){
		// create a new backuped file
		FOSbackup = new FileOutputStream(oldMessagesFile);
		backProp.store(FOSbackup,null);
		FOSbackup.close();
		// update the existing file with new messages.
		outfile = new FileOutputStream(newMessagesFile);
		prop.store(outfile,null);
		outfile.close();
		infile.close();
		return true;
	    }
	    else
		return false;
	}
	catch(Exception e){
	    e.printStackTrace();
	    status = false;
	}
	return status;
    }

    /**
     * Sizes are byte counts stored as strings and parsed in canBeChanged, which needs an entry for
     * every name it checks before any image has been replaced.
     */
    public void createFileSizeMapping(){
	hashMap.put("about.png","65181");
	hashMap.put("progressimage.png","64608");
	hashMap.put("screen.png","60490");
	hashMap.put("launch.jpg","12012");
	hashMap.put("about.jpg","105648");
    }

    /**
     * Returns true for a same-named pair once any image has been replaced, or when the existing
     * file still has the length recorded in the map.
     */
    public boolean canBeChanged(String installedImageDir,File existingFile,File newImageFile){

	boolean flag = false;
	if(!(existingFile.getName()).equals(newImageFile.getName())){
	    flag = false;
	    return false;
	}
	if(imagesUpdateStarted)
	    return true;

	String fileLength = (String)hashMap.get(existingFile.getName());
	// For example an existing about.png of exactly the mapped length qualifies, while one of any
	// other length is left in place.
	if(existingFile.length() == ((Integer)Integer.parseInt(fileLength)).intValue()){
	   flag = true;
	   return flag;
	}
    return flag;
    }

    /**
     * Copy errors are printed and then thrown to the caller.
     */
    public static void copy (File inFile, File outFile) throws Exception
    {
        FileInputStream in = null;
        FileOutputStream out = null;

        try
        {
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            // Copies in 4 KB chunks until read returns -1; outFile is truncated when it is opened,
            // so a failed copy can leave it partly written.
            byte[] buffer = new byte[4*1024];
            while (true)
                {
                    int bytesRead = in.read(buffer);
                    if (bytesRead == -1) break;
                    out.write(buffer, 0, bytesRead);
                }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            // Close failures are ignored so that they cannot replace the copy exception being
            // thrown.
            if (in != null)  try {in.close();} catch (Exception e){}
            if (out != null) try {out.close();} catch (Exception e){}
        }

    }

}
