/*
 * Applies add and remove edits described by a ConfNode to a Java properties file, keeping an
 * untouched copy elsewhere. updateChanges mirrors the node's path attribute as directories under
 * destfolder and resolves the source as folder/path/name. It copies the source to the mirrored
 * location when no copy is there yet. It then loads the source, applies every property set of
 * every update node in order, and stores the result back over the source file. Any exception
 * becomes a ConfUpgradeException, after removing a copy made by this call.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PropertiesConfChangesUtil extends AbstractConfChanges{
	/**
	 * These are static, so each call overwrites what the previous call in the JVM left in them.
	 */
	static FileOutputStream fout = null;
	static String sourceFile =null;
	public boolean updateChanges(ConfNode cnode,File folder, File targetdir, File destfolder) throws ConfUpgradeException{
		String destPath = "";
		boolean copied = false;
		try{
			String confFileName = cnode.getName();
			String folderName = cnode.getAttribute("path");
			StringTokenizer st = new StringTokenizer(folderName,File.separator);
			int count = st.countTokens();
			File f = null;

			String temp = "";
			String conffile ="";
			conffile = destfolder.getCanonicalPath();
			// f ends as the deepest directory created, so the path attribute needs at least one
			// segment. With none, f stays null and building destPath below throws.
			for(int i=0;i<count;i++){
				temp = st.nextToken();
				conffile = conffile + File.separator+temp;
				f=new File(conffile);
				if(!f.exists())
					f.mkdir();
			}

			sourceFile = folder.getCanonicalPath() + File.separator + folderName + File.separator + confFileName;
			destPath = f.getAbsolutePath() + File.separator + confFileName;
			sourceFile = (new File(sourceFile)).getCanonicalPath();
			destPath = (new File(destPath)).getCanonicalPath();

			File sfile = new File(sourceFile);
			if(!sfile.exists()){
				System.out.println("The file "+confFileName + " does not exists.");
				return false;
				}

			// keep a copy of the original file in the destination folder
			File dfile = new File(destPath);
			// An existing copy is never overwritten, so repeated runs keep the file as it was
			// before the first run.
			if(!dfile.exists()){
				File dirFile = new File(destPath).getParentFile();
				if(!dirFile.exists())
					dirFile.mkdirs();
				copied = true;
				ConfUtils.copyFile(sourceFile,destPath);
			}
			FileInputStream s = new FileInputStream(sourceFile);
			Properties props = new Properties();
			props.load(s);
			s.close();
			ConfUpdateNode updatenode = null;
			PropertySet propset =null;
			Property p2=null;

			for(Enumeration en=(cnode.getAllUpdateNodes()).elements(); en.hasMoreElements(); ){

				updatenode = (ConfUpdateNode)en.nextElement();

				for(Enumeration es=(updatenode.getAllPropertySet()).elements(); es.hasMoreElements(); ){
					propset = (PropertySet) es.nextElement();
					if((propset.getAttribute("name")).equals("Add")){
						Properties changeproperty = new Properties();
						Vector allSet =  propset.getAllProperties();
						for (int i=0; i<allSet.size(); i++){

							p2= (Property)allSet.elementAt(i);
							String classname;
							classname = (String)p2.getAttributeList().get("name");
							String value = (String)p2.getAttributeList().get("value");
							String newval = (String)p2.getAttributeList().get("existingValue");

							// Without existingValue the key is set unconditionally. With it, the
							// key changes only if its current value matches ignoring case. For
							// example, existingValue false, current FALSE and value true gives
							// true, while a current value of yes or a missing key is left alone.
							if(newval == null){
								props.put(classname,value);
							}
							else{
								String oldval = (String)props.get(classname);
								if(oldval != null && oldval.equalsIgnoreCase(newval)){
									props.put(classname,value);
								}
							}
						}
					}
					else if((propset.getAttribute("name")).equals("Remove")){
						Properties changeproperty = new Properties();
						Vector allSet =  propset.getAllProperties();
						for (int i=0; i<allSet.size(); i++){

							p2= (Property)allSet.elementAt(i);
							String classname;
							classname = (String)p2.getAttributeList().get("name");
							String value = (String)p2.getAttributeList().get("value");
							if(props.containsKey(classname)){
								props.remove(classname);
							}
						}
					}
				}
			}

			fout = new FileOutputStream(sourceFile);
			Properties prop = new Properties();
			prop = props;

			// Properties.store writes the whole loaded table, so the source's comments and
			// original key order are not kept.
			prop.store(fout,"");
			fout.close();
			return true;
		}

		catch(Exception e){
			// On any failure the destination copy is deleted only if this run created it, so a
			// saved original from an earlier run is kept.
			File filedst = new File(destPath);
			if(copied && filedst.exists())
			{
				filedst.delete();
			}

			// The failure is rethrown carrying only the original exception's message.
			throw (new ConfUpgradeException (e.getMessage()));
		}
	}
	public boolean isNodeUpdated(){
		return true;
	}
	public static void main(String arg[]){

	}
}
