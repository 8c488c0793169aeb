/*
 * Copies or merges localized resource files from one location under the old product home to
 * another, driven by the COPY_FILES entries of a configuration node. updateChanges picks the
 * COPY_FILES blocks whose language attribute matches the LOCALE_LANGUAGE system property and hands
 * each COPY entry to copyFiles. copyFiles walks directories through getFiles and the MyFileFilter
 * accept and reject rules. Each file is then either copied outright or merged key by key with
 * mergeFiles, where ja and zh values replace existing ones and en only adds missing keys. The
 * language field is written by updateChanges and read again by mergeFiles as its starting target
 * language.
 */
package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MultiLingualResourceUpdater extends AbstractConfChanges
{
	
	/**
         * Actual implementation should be provide in this method.
         *
         * @return boolean returns true If the update was successful else false
	*/
			
	String language = "en";
	/**
	 * All paths from the node are resolved against oldProdHome; confHome and historyDir are not
	 * read. Any exception during the walk is printed and reported as false, otherwise the result
	 * is true.
	 */
	public boolean updateChanges( ConfNode conformatNode ,  File oldProdHome, File confHome, File historyDir ) throws ConfUpgradeException
	{
		String oldProdHomeStr  = oldProdHome.getAbsolutePath();
		try
		{
			// Any other language, or an unset property, skips the whole walk and the method
			// returns true.
			language = System.getProperty("LOCALE_LANGUAGE");
			if ((language !=null) && ((language.equalsIgnoreCase("ja")) || (language.equalsIgnoreCase("zh"))||(language.equalsIgnoreCase("en")) ))
			{
				Node node = conformatNode.getNode();
				NodeList resNodeList = node.getChildNodes();
				int resNodeListLen = resNodeList.getLength();
				for(int i = 0; i < resNodeListLen; i++)
				{
					Node resNode = resNodeList.item(i);
					String resNodeName = resNode.getNodeName();
					// Child lists also contain text and comment nodes, so each child is matched by
					// name instead of being assumed to be an element.
					if( resNodeName.trim().equals("COPY_FILES"))
					{
						String language_name = getAttribute(resNode, "language");
						// Only blocks for the current language are processed; with LOCALE_LANGUAGE
						// set to ja, a COPY_FILES block whose language is zh is skipped.
						if (language_name.equalsIgnoreCase(language))
						{
							NodeList dirNodeList = resNode.getChildNodes();
							int dirNodeListLen = dirNodeList.getLength();
							for(int j = 0; j < dirNodeListLen; j++)
							{
								Node dirNode = dirNodeList.item(j);
								String dirNodeName = dirNode.getNodeName();
								if( dirNodeName.trim().equals("COPY"))
								{
									String source = getAttribute(dirNode, "source");
									String dest = getAttribute(dirNode, "dest");
									String merge = getAttribute(dirNode, "merge");
									String accept = getAttribute(dirNode, "accept");
									String reject = getAttribute(dirNode, "reject");
									// Boolean parsing gives true only for the text true in any
									// case; a missing merge attribute (null) gives false, which
									// selects a plain copy.
									boolean shouldMerge = new Boolean(merge).booleanValue();
									// If merge is false the files available in the Old Product's bundle directory will override the New Product's . Properties Files. 
									copyFiles(oldProdHomeStr+File.separator+source , oldProdHomeStr+File.separator+dest,shouldMerge, oldProdHomeStr,accept,reject);
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;	
	}
	
	
	
	
	/**
         * This method should return true or false if the nodes are updated.
         */
	public boolean isNodeUpdated()
	{
		return true;
	}
	
	
	/**
	 * Merges one properties file into another and rewrites the destination only when at least one
	 * key was added or replaced. Returns false when reading or writing throws.
	 */
	private boolean mergeFiles(String sourceFile, String destFile, String propertiesFile) {
		FileOutputStream fileOut = null;
		FileInputStream fileIn = null;
		String fileSeparator = File.separator;
		File source = new File(sourceFile);
		File dest = new File(new File(destFile).getAbsolutePath());
		sourceFile = source.getAbsolutePath();
		Properties sourceProps = new Properties();
		Properties destProps = new Properties();
		String language = this.language;
		
		// Under an English run the target language is inferred from the file suffix, so for
		// example Foo_zh_CN.properties merges with zh overwrite rules. This writes a local
		// copy, so later files are not affected.
		if (System.getProperty("LOCALE_LANGUAGE").equals("en"))
		{
			if (sourceFile.endsWith("_zh_CN.properties"))
			{
				language = "zh";
			}
			else
			{
				if (sourceFile.endsWith("_ja_JP.properties"))
				{
					language = "ja";
				}
			    else
			      {
					language = "en";
			      }
			}
		}
		
		
		try {
			fileIn = new FileInputStream(sourceFile);
			sourceProps.load(fileIn);
			fileIn.close();
			// Without an existing destination the merge starts from an empty table, so every
			// source key is added.
			if( dest.exists() ) {
				fileIn = new FileInputStream(destFile);
				destProps.load(fileIn);
				fileIn.close();
			}
			boolean modified = false;
			Enumeration en = sourceProps.keys();
			while ( en.hasMoreElements() ) {
				String key   = (String)en.nextElement();
				String valWithDef = (String)sourceProps.get( key );
				String valWithoutDef = (String)destProps.get( key );
				// A source value may carry a suffix after " | ": "Hello | Hi" yields val "Hello"
				// and defVal "Hi", and only val is written.
				int idxDef = valWithDef.indexOf(" | ");
				String val = "";
				String defVal = "";
				if( idxDef != -1 ) {
					val = valWithDef.substring( 0, idxDef );
					defVal = valWithDef.substring( idxDef + 3);
				}
				else {
					val = valWithDef;
					defVal = "";
				}
				// Keys missing from the destination are always added; existing keys are replaced
				// only for ja or zh, so under en the destination keeps its current values.
				if( valWithoutDef == null ) {
					modified = true;
					destProps.put( key, val );
				}
				else
				{
					//for i18n language locale(ja or zh) overwrite the properties  
					if (language.equals("ja") || language.equals("zh"))
					 {
					modified = true;
					destProps.put( key, val );
					 }
				}			
			}
			// An empty source, or an en merge where every key already exists, leaves the
			// destination file untouched.
			if( modified ) {
				fileOut = new FileOutputStream( destFile );
				destProps.store( fileOut, "" );
			}
		}
		catch( Exception e ) {
			return false;
		}
		finally {
			// Streams already closed inside the try block are closed again here, and any close
			// failure is ignored.
			try {
				if( fileIn != null ) {
					fileIn.close();
					fileIn = null;
				}
				if( fileOut != null ) {
					fileOut.close();
					fileOut = null;
				}
			}
			catch( IOException ie ) { }
		}
		return true;
	}
	
	/**
	 * Handles a COPY entry whose source is either a directory, copied file by file into the
	 * matching relative path under the destination, or a single file. Returns false as soon as a
	 * plain copy throws.
	 */
	private boolean copyFiles(String sourceFileName , String destFileName,boolean shouldMerge, String propertiesFile , String accept , String reject) {
		replaceFileSeparator(sourceFileName);
		replaceFileSeparator(destFileName);
		File source = new File(sourceFileName);
		File dest = new File(destFileName);
		if( ( sourceFileName == null ) || ( destFileName == null ) ) {
			return true;
		}
		
		// A missing destination directory is created first so that the directory branch below is
		// taken.
		if(source.isDirectory() && !dest.exists() ){
			dest.mkdirs();
		}
		
		if(source.isDirectory() && dest.isDirectory() ){
			Vector vec = new Vector();
			getFiles( vec, source, accept , reject );
			int size = vec.size();
			for(int i = 0 ; i < size ; i++) {
				File f = (File)vec.elementAt(i);
				String str = f.getAbsolutePath();
				// The relative path comes from cutting off the source root: source /old/res and
				// file /old/res/ja/A.properties give /ja/A.properties, which is appended to
				// destFileName.
				String srcDestStr = str.substring(source.getAbsolutePath().length());
				srcDestStr = destFileName + srcDestStr;
				// Parent directories of nested files are created on demand before copying or
				// merging.
				dest = new File(srcDestStr.substring(0,srcDestStr.lastIndexOf(File.separator) ));
				if( !dest.exists() ) {
					dest.mkdirs();
				}
				if (shouldMerge)
				{
				
					// The destination root exists at this point, so merge mode sends each file to
					// mergeFiles, which also handles a destination file that does not exist yet by
					// adding all its keys.
					if(new File(destFileName).exists())
					mergeFiles( f.getAbsolutePath(), srcDestStr, propertiesFile);
					else
					{
						try {
							ConfUtils.copyFile( f.getAbsolutePath(), srcDestStr );
						}
						catch( Exception e ) {
							return false;
						}
					}	
				}	
				else
				{
					try {
						ConfUtils.copyFile( f.getAbsolutePath(), srcDestStr );
					}
					catch( Exception e ) {
						return false;
					}		
			}
			}
			return true;
		}
		else {
			File src = new File(sourceFileName);
			dest = new File(destFileName);
			String srcDestFileName = destFileName;
			if( src.isFile() ) {
				// Merging into an existing file adds only the keys the destination lacks and keeps
				// its current values.
				if( shouldMerge && dest.isFile() && dest.exists() ) {
					Properties srcProp = new Properties();
					Properties destProp = new Properties();
					try {
						srcProp.load( new FileInputStream( src ) );
						destProp.load( new FileInputStream( dest ) );
					}
					catch( Exception e ) {
						System.err.println( "Exception while loading properties file " + e );
						return false;
					}
					Enumeration en = srcProp.keys();
					while( en.hasMoreElements() ) {
						String key = (String)en.nextElement();
						if( !destProp.containsKey( key ) ) {
							destProp.setProperty( key , srcProp.getProperty( key ) );
						}
					}
					try {
						destProp.store( new FileOutputStream( destFileName ), "" );
					}
					catch( Exception e ) {
						System.err.println( "Exception while storing the resulted properties file " + e);
						return false;
					}
				}
				else {
					if( !dest.isDirectory() && !dest.exists() ) {
						try {
							ConfUtils.copyFile( sourceFileName, destFileName );
						}
						catch( Exception e ) {
							return false;
						}
					}
				}
			}
			// A directory destination receives the source under its own name: source A.properties
			// into directory D becomes D/A.properties.
			if(dest.isDirectory()) {
				String sourceFName = src.getName();
				srcDestFileName = destFileName + File.separator + sourceFName;
				dest = new File(srcDestFileName);
			}
			if (shouldMerge)
			{			
				if( dest.exists() )
				mergeFiles( sourceFileName, srcDestFileName, propertiesFile);
				else
				{
					try {
						ConfUtils.copyFile( sourceFileName, srcDestFileName );
					}
					catch( Exception e ) {
						return false;
					}		
		}			
			}		
			else
			{
				try {
					ConfUtils.copyFile( sourceFileName, srcDestFileName );
				}
				catch( Exception e ) {
					return false;
				}
		}	
		}
		return true;
	}
	
	
	/**
	 * Recursively collects accepted regular files into f; a directory is read only when it has at
	 * least one accepted entry, so an empty directory adds nothing.
	 */
	public void getFiles( Vector f , File dir , String accept , String reject) {
		if( hasFiles(dir,accept,reject)) {
			File[] files = dir.listFiles(new MyFileFilter(accept,reject));
			for( int i = 0; i < files.length; i++ ) {
				if( files[i].isFile() ) {
					f.addElement( files[i] );
				}
				else {
					getFiles( f, files[i], accept , reject );
				}
			}
		}
	}
	
	public boolean hasFiles(File dir , String accept , String reject) {
		boolean flag = false;
		if(dir.isDirectory()){
			if(dir.listFiles(new MyFileFilter(accept,reject)).length != 0 ) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Both lists are comma-separated. When either constructor argument is null, both lists stay
	 * empty and every entry is accepted.
	 */
	class MyFileFilter implements FileFilter {
		Vector supportedExt = new Vector();
		Vector rejectedFilesVec = new Vector();
		boolean result = true ;
		public MyFileFilter( String extensions ) {
			addToVector(supportedExt,extensions);
		}
		
		public MyFileFilter(String extensions , String rejectedStrings) {
			if( extensions == null || rejectedStrings == null ){
			}
			else {
				addToVector(supportedExt,extensions);
				addToVector(rejectedFilesVec,rejectedStrings);
			}
		}
		/**
		 * A string with no tokens, such as "" or ",", is stored unchanged as a single element.
		 */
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
		
		/**
		 * Directories are always accepted so traversal can descend. A file whose name is in the
		 * reject list is refused; otherwise it passes if its absolute path ends with any accept
		 * token, e.g. ".properties" matches /x/A.properties. The result field belongs to the
		 * instance and stays false once set, so it also answers later calls.
		 */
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
	public void replaceFileSeparator(String sourceFileName){
		String FILE_SEPARATOR       =  File.separator;
		String UNIX_FILE_SEPARATOR   = "/";
		String WINDOWS_FILE_SEPARATOR = "\\";
		sourceFileName.replace(WINDOWS_FILE_SEPARATOR.charAt(0),FILE_SEPARATOR.charAt(0));
		sourceFileName.replace(UNIX_FILE_SEPARATOR.charAt(0),FILE_SEPARATOR.charAt(0));
	}
	
	/**
	 * Collapses each "||" to "|", repeating until none remain: "a|||b" becomes "a||b" and then
	 * "a|b".
	 */
	private String unchg( String val ) {
		while( true ) {
			int idx = val.indexOf( "||" );
			if( idx == -1 ) {
				return val;
			}
			val = val.substring( 0, idx ) + val.substring( idx+1 );
		}
	}
            
	/**
	 * Copies every attribute of the node into a new name-to-value table.
	 */
	public static Hashtable getAttributeList(Node itemNode){
                Hashtable attrList = new Hashtable();
                NamedNodeMap attrs = itemNode.getAttributes();
                int attrsLen = attrs.getLength();
                for( int n = 0; n < attrsLen; ) {
                        Node attr = attrs.item(n++);
                        attrList.put( attr.getNodeName(), attr.getNodeValue() );
                }
                return attrList;
        }	
	
	/**
	 * Returns null when the attribute is absent.
	 */
	private String getAttribute(Node node, String attrName )
    	{
        	return (String)getAttributeList(node).get( attrName );
    	}
}
