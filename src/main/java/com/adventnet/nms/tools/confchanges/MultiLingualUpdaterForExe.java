/*
 * Command-line entry point that sets the locale system properties from a language name and runs
 * the configuration upgrade over conf/ConfFileChangesForExe.xml under the given home. Afterwards
 * it removes conf/backup and the XML file. The constructor does all the work in that fixed order;
 * the file field is assigned in invokeConfUpdater, so that call must come before the final delete.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;
import java.util.Vector;

public class MultiLingualUpdaterForExe 
{
	private String fileName = "ConfFileChangesForExe.xml";
	private String nmsHome="";
	private String language="";
		
	public static void main(String args[])
	{
		// Exactly two arguments are required, the home directory and a language name such as
		// Japanese; anything else only prints the usage line.
		if (args.length == 2)
		{
			new MultiLingualUpdaterForExe(args);
		}
		else
		{
			System.out.println("USAGE : MultiLingualUpdaterForExe <nmsHome> <language>");
		}
	}
	
	public MultiLingualUpdaterForExe(String args[])
	{
		nmsHome = args[0];
		language = args[1];
		// Runs before the updater so that code reading LOCALE_LANGUAGE, such as
		// MultiLingualResourceUpdater, sees the chosen language.
		setLangCountry(language);
		String confPropertiesPath = nmsHome + File.separator + "conf";
		invokeConfUpdater(confPropertiesPath,fileName);
		String backupDirectory = confPropertiesPath + File.separator + "backup" ;
		this.deleteDir( new File(backupDirectory));
	
		//delete the confchanges file
		file.delete();
	}
	
	private File file= null;
	private void invokeConfUpdater(String confPropertiesPath,String fileName)
	{
		 // The path is stored even when the file is missing, so the constructor's delete still has
		 // a File to act on.
		 file = new File(confPropertiesPath, fileName);
		if ( file.exists() )
		{
			ConfUpgradeManager cum = new ConfUpgradeManager(confPropertiesPath,fileName);
			// Both the product home and its conf home are set to the same directory.
			com.adventnet.nms.tools.confchanges.ConfUpgradeManager.setProductConfHome(nmsHome);
			com.adventnet.nms.tools.confchanges.ConfUpgradeManager.setProductHome(nmsHome);
			cum.updateConfChanges();
		}
	}
	
	class MyFileFilter implements FileFilter {
		Vector supportedExt = new Vector();
		Vector rejectedFilesVec = new Vector();
		boolean result = true ;
		public MyFileFilter( String extensions ) {
			addToVector(supportedExt,extensions);
		}
		
		public MyFileFilter(String extensions , String rejectedStrings) {
			// An empty string for either argument leaves both lists empty, and accept then passes
			// every entry.
			if( extensions.equals("") || rejectedStrings.equals("")){
			}
			else {
				addToVector(supportedExt,extensions);
				addToVector(rejectedFilesVec,rejectedStrings);
			}
		}
		private void addToVector(Vector v , String str ){
			StringTokenizer st = new StringTokenizer( str, "," );
			if( st.hasMoreTokens() ) {
				while(st.hasMoreTokens()){
					v.addElement(st.nextToken()); 
				}
			}
			else {
				v.addElement(str);  
			}
		}
		
		public boolean accept( File file ) {
			String name = file.getAbsolutePath();
			if(rejectedFilesVec.isEmpty() && supportedExt.isEmpty()){
				return true;
			}
			else if( !file.isDirectory() && (!rejectedFilesVec.contains(file.getName()))){
				int size = supportedExt.size();
				for( int i = 0; i < size;i++ ) {
					if( name.endsWith( (String)supportedExt.elementAt(i) ) ) {
						return true;
					}
					result = false;
				}
			}
			else {
				if(file.isDirectory()){
					return true;
				}
				result=false;
			} 
			return result;
		}   
	}
	
	/**
	 * Names are matched ignoring case; any other name leaves the existing system properties as
	 * they are.
	 */
	private void setLangCountry( String argValue ) {

		if( argValue.equalsIgnoreCase( "English" ) ) {
			System.setProperty( "LOCALE_LANGUAGE" , "en" );
			System.setProperty( "LOCALE_COUNTRY" , "US" );
		}
		else if( argValue.equalsIgnoreCase( "Chinese" ) ) {
			System.setProperty( "LOCALE_LANGUAGE" , "zh" );
			System.setProperty( "LOCALE_COUNTRY" , "CN" );
		}
		else if( argValue.equalsIgnoreCase( "Japanese" ) ) {
			System.setProperty( "LOCALE_LANGUAGE" , "ja" );
			System.setProperty( "LOCALE_COUNTRY" , "JP" );
		}
	}
	/**
	 * Deletes children depth-first so that each directory is empty before its own delete; a path
	 * that does not exist is ignored.
	 */
	private void deleteDir(File dirToDelete )
    {
                if(dirToDelete.isDirectory())
                {
                        File entries[] = dirToDelete.listFiles();
                        for(int i = 0; i < entries.length; i++)
                                deleteDir(entries[i]);
                        dirToDelete.delete();
                } 
		else
                {
			if (dirToDelete.exists())
				dirToDelete.delete();
                }
    }
}
