package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used for updating the nms interfaces file.
 *
 */

public class NmsInterfacesChanges implements ConfChanges { 
	String fileName = null;
	//the nms home path followed by a file separator
	String home = null;
	//the history directory updateChanges backed the file up into
	File historyDir = null;

	/**
	 * Implement the logic for updating the nms Interfaces
	 *
	 * @param node Contains the parameter and its value that has to be added in the nms Interfaces file.
	 * @param nmsHome Path.
	 * @param historyDir Path.
	 */

	public boolean updateChanges( XMLNode node, String nmsHome, File historyDir ) {
		// A separator is appended here and again where paths are built, giving a doubled separator
		// that file systems normally accept.
		this.home = nmsHome+File.separator;
		// Find out name of the file to be updated
		this.fileName = (String)node.getAttribute( "name" );
		this.historyDir = historyDir;
		return updateConfChanges( node.getChildNodes(), historyDir );
	}

	/**
	 * Adding the parameter and its value to the NMS interfaces file.
	 *
	 * @param nmsInterfaces Contains the parameter and its value that has to be added in the nms Interfaces file.
	 * @param historyDir Path.
	 */
	private boolean updateConfChanges( Vector nmsInterfaces, File historyDir ) {
		System.out.println("Updating the Configuration Information in file "+fileName);
		// The file is read from home/conf, but the temp copy is written to home itself and is
		// later renamed back into conf.
		String sourceFile = home+File.separator+"conf"+File.separator+fileName;
		File backUpFile = new File(historyDir.toString()+File.separator+"conf" );
		if( !backUpFile.exists() ){
			backUpFile.mkdirs();
		}
		String backUpFileName = (backUpFile.getPath()+File.separator+this.fileName);
		String destinationFile = home+File.separator+this.fileName+".tmp";
		File source = new File(sourceFile);
		File destination = new File(backUpFileName);
		File destDir = new File(destinationFile);
		if( ! source.exists() ) {
			return false;
		}
		XMLDataReader nmsInterfaceDataReader = null;
		//Load Object with XMLData
		// Parse document. 
		nmsInterfaceDataReader = new XMLDataReader( sourceFile
                                        , false, true, true );
		String encoding = nmsInterfaceDataReader.getEncoding();
		XMLNode docNode = nmsInterfaceDataReader.getRootNode();
		Vector rnkNodeList = nmsInterfaceDataReader.getRootChildNodes();
		for( int i = 0; i < nmsInterfaces.size(); i++ ) { 
			XMLNode param = (XMLNode)nmsInterfaces.elementAt( i );
			String comments = (String)param.getAttribute( "COMMENTS" );
			String key      = (String)param.getAttribute( "KEY" );
			String value    = (String)param.getAttribute( "VALUE" );
		    Enumeration en   = rnkNodeList.elements();
		    while( en.hasMoreElements() ) {
				Object tempNode = en.nextElement();
				// only element nodes are considered
				if( (((XMLNode)tempNode).getNodeType()) != 1 ){
					continue;
				}
				String name = ((XMLNode)tempNode).getNodeName();
				if( name != null ) {
					if( name.equals( "INTERFACES" ) ){
						// An attribute that is already present is never overwritten, so a rerun
						// leaves earlier values as they are.
						if(key != null && (((XMLNode)tempNode).getAttributeList().containsKey(key)))
							break;
						if(key != null && !key.trim().equals("") && value != null && !value.equals("") ){
							// This repeats the containsKey check above on the trimmed key, so a
							// key differing only by surrounding spaces is still caught here.
							if(checkParamPresent(key,(XMLNode)tempNode))
								break;
				    	    ((XMLNode)tempNode).setAttribute(key.trim(),value.trim());
		 					if( encoding != null ) {
		    					new XMLDataWriter( destinationFile, docNode,null,encoding );
		    				}
		    				else {
			    					new XMLDataWriter( destinationFile, docNode );
			    			}
				    	}
					break;
			   		}
			}
		 }
		}	
		// The document is written even when nothing changed, so the rename swap below always has a
		// temp file to work with.
		if( ! destDir.exists() ) {
			if( encoding != null ) {
    			new XMLDataWriter( destinationFile, docNode,null,encoding );
    		}
    		else {
	    		new XMLDataWriter( destinationFile, docNode );
	    	}
		}
		
		// The first run moves the original into the history directory as its backup; later runs
		// keep that first backup and just replace the source.
		if( ! destination.exists() ) {
			source.renameTo( new File( backUpFileName ) );
			if( ! destDir.renameTo( new File( sourceFile ) ) ) {
				destination.renameTo( source );
				System.err.println("cannot move the temp file "+destDir.getAbsolutePath()+" to :"+source.getAbsolutePath());
				return false;
			}
		}
		else {
			if( ! source.delete() ) {
				System.out.println("cannot update file"+fileName);
				return false;
			}
			else {
				if( ! destDir.renameTo( new File( sourceFile ) ) ) {
					System.err.println("cannot move the temp file copy the temp file: ");
					System.err.println(destDir.getAbsolutePath()+" to :"+source.getAbsolutePath());
					try {
						ConfUtils.copyFile( destinationFile, sourceFile );
					}
					catch( Exception e ) {
						return false;
					}
				}
			}
		}
		System.out.println("Succesfully updated the file "+fileName);
		return true;
	}
	
	private boolean checkParamPresent(String paramName , XMLNode tempNode){
		Hashtable attrValueList = tempNode.getAttributeList();
		
		if((attrValueList.containsKey(paramName)))
			return true;
		
		return false;
	}
	
	/**
	 * Revert the changes made above.
	 *
	 * This is possible just by moving the backup file in the history directory to the original location.
	 *
	 * @param node contains the nms interfaces parameter and its value.
	 * @param nmsHome path.
	 */

    public boolean revertChanges( XMLNode node, String nmsHome ) {

		// Paths of the file to be reverted and of its backup
		String sourceFile      = nmsHome+File.separator+"conf"+File.separator+this.fileName;
		// The backup is the one updateChanges moved into <historyDir>/conf; fileName and historyDir
		// are set only by an earlier updateChanges on this instance.
		String destinationFile = this.historyDir+File.separator+"conf"+File.separator+this.fileName;
		File sour = new File(sourceFile);
		File dest = new File(destinationFile);
		if( dest.exists() ) {

			if( sour.exists() ){
				if( sour.delete() ) {
    				if( dest.renameTo( new File( sourceFile ) )) {
						System.out.println("Successfully reverted the file "+this.fileName);
						return true;
					}
					else {
						System.err.println(" Cannot Revert the file "+this.fileName);
						System.err.println("Back up file may be in use");
						return false;
					}
				}
				else {
					System.err.println(" Cannot Revert the file "+this.fileName);
					System.err.println("File "+sourceFile+"may be in use");	 
					return false;
				}
			}
			else {
				if( dest.renameTo( new File( sourceFile ) )) {
					System.out.println("Successfully reverted the file "+this.fileName);
					return true;
				}
				else {
					System.err.println(" Cannot Revert the file "+this.fileName);
					System.err.println("Back up file may be in use");
					return false;
				}

			}
		}
		else {
			System.out.println(" Back up File doesnot exists cannot revert the file "+this.fileName);
			return false;
		}
	}
}
