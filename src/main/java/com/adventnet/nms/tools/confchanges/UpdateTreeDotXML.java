/*
 * Applies attribute and element edits, described under a CONF-FILE node, to one or more tree XML
 * files. For each UPDATETREEFILE child, updateChanges resolves the file under base, parses it, and
 * loads the operations into the lookup fields with acquireConfInfo. startUpdate then walks the
 * parsed tree and applies the edits whose ID matches a node. Once an edit has been applied, the
 * original is copied under backupPath and the edited tree is written back to the same path. The
 * lookup fields and both flags live on the instance and carry over from one listed file to the
 * next.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class UpdateTreeDotXML implements ConfChanges
{
	/**
	 * Maps a node ID to {attribute name, value} for ADD operations; startUpdate removes each entry
	 * once it is applied.
	 */
	private Hashtable addParameter = new Hashtable();

	/**
	 * Maps a node ID to the name of the attribute to delete.
	 */
	private Properties removeParameter = new Properties();

	/**
	 * Maps a node ID to {attribute name, value} for UPDATE operations, holding String arrays in a
	 * Properties object through the Hashtable type.
	 */
	private Hashtable updateParameter = new Properties();


	/**
	 * IDs of elements to delete from the tree; entries stay after use.
	 */
	private Vector removeLine  = new Vector();

	/**
	 * Set by startUpdate whenever an edit is applied and not reset in updateChanges. Once true,
	 * every later listed file is also backed up and rewritten.
	 */
	private boolean backUpNeeded = false ; // defaulted to NO

	/**
	 * Cleared before each backup and set by copyFile on failure, so that updateChanges can stop.
	 */
	private boolean backupFailed = false ;

	/**
	 * Returns false for a node that is not CONF-FILE, or when a listed file is missing, cannot be
	 * parsed or cannot be backed up. Files handled before that one stay updated.
	 */
	public boolean updateChanges(XMLNode confNode,String base,File backupPath)
	{
		if( confNode == null || !confNode.getNodeName().trim().equals( "CONF-FILE" ) )
                {
                        System.err.println( "Wrong data Node received" );

			return false ;
                }
		
		Vector dataNodes = getInfoNodes( confNode ) ;

		if( dataNodes == null )
		{
			System.err.println( "Wrong data Node received" );

			return false ;
		}

		int dataNodesSize = dataNodes.size() ;

		for( int i = 0 ; i < dataNodesSize ; i++ )
		{
			XMLNode dataNode = ( XMLNode )dataNodes.elementAt( i ) ;

			String treeFileName = getFileName( base , dataNode ) ;

			if( treeFileName == null )
			{
				System.err.println( "Invalid Tree.xml file in the ConfChanges.xml file" );

				return false ;
			}

			XMLNode treeNode = parseTreeDotXMLFile( treeFileName ) ;

			if( treeNode == null )
			{
				return false ;
			}

			// acquireConfInfo must run before startUpdate, because the walk only looks up what it
			// has loaded.
			acquireConfInfo( dataNode ) ;

			startUpdate( treeNode ) ;
			
			// The backup comes before the write, and a failed backup returns before the file is
			// overwritten.
			if( backUpNeeded )
			{
				backupFailed = false ;

				backupFile( backupPath , treeFileName , (String)dataNode.getAttribute( "filename" ) ) ;

				if( backupFailed )
				{
					return false ;
				}

				writeOutputFile( treeFileName , treeNode ) ;
			}
		}

		return true ;
	}
	
	/**
	 * Copies to backupPath joined as a string with pathToBackup, after creating each parent
	 * directory named by the /-separated tokens. Example: /conf/tree.xml gives the tokens conf and
	 * tree.xml, so the loop runs once and creates backupPath/conf. An existing backup is never
	 * overwritten, so the first copy taken is kept.
	 */
	private void backupFile( File backupPath , String fileToBackup , String pathToBackup )
	{
		String absPath = backupPath.getAbsolutePath() ;

		File backupToFile = new File( absPath + pathToBackup ) ;
	
		StringTokenizer stok = new StringTokenizer( pathToBackup , "/" ) ;
		
		int _countTokens = stok.countTokens() ;
			
		String _pathToCreate = "" ;
			
		for( int i = 0 ; i < _countTokens - 1 ; i++ ) 
		{
			_pathToCreate = _pathToCreate + File.separator + stok.nextToken() ;

			File _fileToCreate = new File( absPath + _pathToCreate ) ;
					
			if( !_fileToCreate.exists() )
			{
				_fileToCreate.mkdirs();
			}
		}

		if( !backupToFile.exists() )
		{
			copyFile( new File( fileToBackup ) , backupToFile ) ;
		}
	}

	private void copyFile( File fromFile , File toFile )
	{
		try
		{
			FileReader fileReader = new FileReader( fromFile ) ;
			
			FileWriter fileWriter = new FileWriter( toFile ) ;

			int byteStr ;
			
			while( (byteStr = fileReader.read() ) != -1 )
			{
				fileWriter.write( byteStr ) ;
			}
			
			fileReader.close() ;
			
			fileWriter.close();
		}
		catch( Exception excep )
		{
			System.err.println( "DEBUG From " + this.getClass().getName() + "FATAL ERROR: Unable to take BackUP" )  ;

			backupFailed = true ;

			excep.printStackTrace() ;
		}
	}
	/**
	 * Only constructs the writer with the path and the root node; nothing else is called on it
	 * here.
	 */
	private void writeOutputFile( String outputFile , XMLNode rootNode )
	{
		XMLDataWriter xdw = new XMLDataWriter( outputFile , rootNode ) ;

	}

	/**
	 * Preorder walk of the tree. For a matching ID, ADD is applied before UPDATE, so an UPDATE on
	 * the same attribute wins. A node listed in removeLine is deleted from its parent.
	 */
	private void startUpdate( XMLNode currentNode )
	{
		String nodeId = ( String )currentNode.getAttribute( "ID" ) ;
		
		if( addParameter.containsKey( nodeId ) ) 
		{
			backUpNeeded = true ;

			String[] keyVal = ( String[] )addParameter.remove( nodeId ) ;

			currentNode.setAttribute( keyVal[ 0 ] , keyVal[ 1 ] ) ;
		}

		if( removeParameter.containsKey( nodeId ) )
		{
			backUpNeeded = true ;

			currentNode.removeAttribute( ( String )removeParameter.remove( nodeId ) ) ;
		}

		if( updateParameter.containsKey( nodeId ) )
		{
			backUpNeeded = true ;

			String[] keyVal = ( String[] )updateParameter.remove( nodeId ) ;
		
			currentNode.setAttribute( keyVal[ 0 ] , keyVal[ 1 ] ) ;
		}
		
		if( removeLine.contains( nodeId ) )
		{
			backUpNeeded = true ;

			currentNode.getParentNode().deleteChildNode(currentNode);
		}
		
		Vector childNodes =  currentNode.getChildNodes();

		int numberOfChildNodes = childNodes.size() ;
		
		for( int i = 0 ; i < numberOfChildNodes ; i++ )
		{
			startUpdate( ( XMLNode )childNodes.elementAt( i ) ) ;
		}
	}
	private void acquireConfInfo( XMLNode confNode )
	{
		Vector childNodes = confNode.getChildNodes() ;
		
		int numberOfNodes = childNodes.size() ;

		for( int i = 0 ;i < numberOfNodes ; i++ )
		{
			XMLNode dataNode = ( XMLNode )childNodes.elementAt( i ) ;

			acquireInfo( dataNode ) ;
		}
	}

	/**
	 * Reads one ATTRIBUTES or TAGS block and ignores the children of any other block. A later
	 * operation with the same ID replaces an earlier one of the same type, and unknown TYPE values
	 * are skipped.
	 */
	private void acquireInfo( XMLNode dataNode )
	{
		String nodeName = dataNode.getNodeName() ;
			
		Vector childNodes = dataNode.getChildNodes() ;

		int numberOfNodes = childNodes.size() ;

		for( int i = 0 ;i < numberOfNodes ; i++ )
		{
			XMLNode childNode = ( XMLNode )childNodes.elementAt( i ) ;

			if( nodeName.equals( "ATTRIBUTES" ) )
			{
				String childName = childNode.getNodeName() ;

				if( childName.equals( "OPERATION" ) )
				{
					String type = (String) childNode.getAttribute( "TYPE" );
	
					String key = (String) childNode.getAttribute( "KEY" );
	
					String id = (String) childNode.getAttribute( "ID" );

					if( type.equals( "ADD" ) )
					{
						String value = (String) childNode.getAttribute( "VALUE" );

						String[] keyValue = new String[] { key , value } ;

						addParameter.put( id , keyValue ) ;
					}
					else if( type.equals( "UPDATE" ) )
					{
						String value = (String) childNode.getAttribute( "VALUE" );

						String[] keyValue = new String[] { key , value } ;

						updateParameter.put( id , keyValue ) ;
					}
					else if( type.equals( "REMOVE" ) )
					{

						removeParameter.put( id , key ) ;
					}
				}
				
			}
			else if( nodeName.equals( "TAGS" ) )
			{
				String type = (String) childNode.getAttribute( "TYPE" );
	
				String id = (String) childNode.getAttribute( "ID" );

				if( type.equals( "REMOVE" ) )
				{
					removeLine.addElement( id ) ;
				}
			}
		}
	}	

	private XMLNode parseTreeDotXMLFile( String treeDotXMLFile )
	{
		XMLDataReader xdr = null;

		try
		{
			// A parse failure returns null, which makes updateChanges return false.
			xdr = new XMLDataReader( treeDotXMLFile , false , true , true ) ;
		}
		catch (Exception e )
		{
			System.err.println( "DEBUG From " + this.getClass().getName() + "Unable to read the file :" + treeDotXMLFile + " !!! " ) ;

			return null ;
		}
		
		return xdr.getRootNode() ; 
	}

	private Vector getInfoNodes( XMLNode confNode )
	{
		Vector childNodes = confNode.getChildNodes() ;

		int numberOfNodes = childNodes.size() ;

		Vector infoNodes = new Vector() ; 

		for( int i = 0 ; i < numberOfNodes  ; i++ )
		{
			XMLNode childNode = ( XMLNode )childNodes.elementAt( i ) ;

			String nodeName	  = childNode.getNodeName() ;

			if( nodeName.equals( "UPDATETREEFILE" ) ) 
			{
				infoNodes.addElement( childNode ) ;
			}
		}

		return infoNodes ;	
	}
	/**
	 * base and filename are joined with no separator added, so a filename such as /conf/tree.xml
	 * yields base/conf/tree.xml. The method returns null when that file does not exist.
	 */
	private String getFileName( String base , XMLNode infoNode )
	{	
		String appConfPath = (String) infoNode.getAttribute("filename");

		String filePath = base + appConfPath;

        	File promptingFile = new File(filePath);

        	if( !promptingFile.exists() )
        	{
                	return null ;
        	}

        	return filePath;

	}
}
