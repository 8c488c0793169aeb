/*
 * Adds or edits environment settings in a startup script named by a setEnv node from the
 * conf-changes XML, using the .bat form on Windows and the .sh form elsewhere. updateChanges
 * resolves the script path, copies the script to the backup directory, then passes each
 * PARAMETER_ADDED entry under the matching WINDOWS or UNIX child to checkAndUpdate. checkAndUpdate
 * reads the script's non-comment lines, decides whether the key already appears, and builds the
 * new line, which updateEntry writes back by rewriting the whole file. The osname, isWindows,
 * confname and filename fields set by updateChanges are instance state that every helper reads.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class UpdateSetEnv implements ConfChanges
{
	/**
	 * Static switch for debug(); while it is false no debug messages are printed.
	 */
	private static boolean debug = false;

	private String osname	= null;

	/**
	 * Set by updateChanges from os.name. It picks the script extension, the comment marker skipped
	 * when reading (rem or #), and whether new lines get a set prefix.
	 */
	private boolean isWindows = false;

	/**
	 * Full script path, built as baseDir plus separator plus confname; for a node named setEnv on
	 * Linux this ends in setEnv.sh.
	 */
	private String filename = null;

	private String confname = null;

	/**
	 * Test driver that reads a ConfChanges.xml.BE file from a fixed directory. It runs
	 * updateChanges on every top-level child whose trimmed name attribute is setEnv and prints the
	 * result through debug.
	 */
	public static void main(String[] args)
	{
		UpdateSetEnv ue = new UpdateSetEnv();
			
		File file = new File( new StringBuffer( "/home/user1/apache" ).append( File.separator ).append( "ConfChanges.xml.BE" ).toString() );
			
		XMLDataReader xdr = new XMLDataReader( file.toString(), false );

		XMLNode confChanges = xdr.getRootNode();
			
		Vector childNodes = confChanges.getChildNodes();

		XMLNode setenvnode = null;

		for( int i = 0 ; i < childNodes.size() ; i++ )
		{
			XMLNode node = (XMLNode)childNodes.elementAt( i );

			String conffile = (String)node.getAttribute( "name" );
				
			if( (conffile != null) && ((String)node.getAttribute( "name" )).trim().equals( "setEnv" ) )
			{
				setenvnode = node;

				boolean ret = ue.updateChanges( setenvnode, "/home/user1/apache" , new File("/home/guest/")) ;

				debug("Returned" + ret); 
			}
		}

	}

	/**
	 * Returns false for a null node or a failed backup. A missing script still returns true.
	 * Sets isWindows, confname and filename, which the helpers below read, so it must run before
	 * them.
	 */
	public boolean updateChanges(XMLNode setenvnode,String baseDir,File dbackupPath)
	{
		if( setenvnode == null)
		{
			return false;
		}

		// os.name is read on each call, so an instance can be reused. Any value starting with
		// WINDOWS, in any letter case, selects the batch form.
		osname = System.getProperty( "os.name" );

		String confFileName = setenvnode.getAttribute( "name" ).toString();

		System.out.println( new StringBuffer( "ConfigUpdater called for the file ").append( confFileName).toString() );
			
		if( osname.toUpperCase().startsWith( "WINDOWS" ) )
		{
			isWindows = true;

			confname = new StringBuffer( confFileName ).append( ".bat" ).toString() ;

			filename = new StringBuffer( baseDir ).append( File.separator ).append( confname ).toString();
		}
		else
		{
			isWindows = false;

			confname = new StringBuffer( confFileName ).append( ".sh" ).toString();

			filename = new StringBuffer( baseDir ).append( File.separator ).append( confname ).toString();
		}

		File backupPath = dbackupPath ; 

		// The mkdirs result is not checked; if the directory still does not exist, the backup
		// writer throws and the method returns false below.
		if( !backupPath.exists())
		{
			backupPath.mkdirs();
		}

		// The backup keeps the script's own name inside backupPath and is overwritten on each
		// call.
		File backupFileName = new File( backupPath.toString()  , confname );
		

		try
		{       
			// Checked before the backup, so a missing script is not an error: nothing is copied or
			// edited.
			if( !(new File(filename)).exists() )
			{
				System.err.println( "UpdateSetEnv conf file for updation doesnot exists" ) ;

				return true ;
			}
			
			FileReader fr = new FileReader( new File( filename ) );
			
			FileWriter fw1 = new FileWriter( backupFileName );

			int temp1;
			
			// Copies character by character through the platform default charset; closing the
			// writer is what flushes the copy.
			while( (temp1 = fr.read())!= -1 )
			{
				fw1.write( temp1 );
			}
			
			fr.close();

			fw1.close();

		}
		catch (Exception e)
		{
			// A failed backup is reported, and the script is then left unmodified.
			System.err.println( "DEBUG From " + this.getClass().getName() + "FATAL ERROR: Unable to take BackUP" );
			
			e.printStackTrace();

			return false ;
		}
		
		// Only the first WINDOWS child (on Windows) or UNIX child (elsewhere) is used; a later
		// sibling with the same name is ignored.
		Vector childNode = setenvnode.getChildNodes();

                XMLNode operatingSystemNode = null;

                if( childNode != null )
                {
                        Enumeration childNodeEnum = childNode.elements();

                        while( childNodeEnum.hasMoreElements() )
                        {
                                XMLNode childNodeTmp = (XMLNode)childNodeEnum.nextElement();

                                String nodeNameTmp = childNodeTmp.getNodeName();

                                if( isWindows && nodeNameTmp.equals( "WINDOWS" ) )
                                {
                                        operatingSystemNode = childNodeTmp;

                                        break;
                                }
                                else if( !isWindows && nodeNameTmp.equals( "UNIX" ) )
                                {
                                        operatingSystemNode = childNodeTmp;

                                        break;
                                }
                        }
                }
		
		// Without a matching OS child there is nothing to apply, and the method still reports
		// success after taking the backup.
		Vector addNodes = ( operatingSystemNode == null ) ? null : operatingSystemNode.getChildNodes();

		if( addNodes != null )
		{
			Enumeration addNodesEnum = addNodes.elements();

			while( addNodesEnum.hasMoreElements() )
			{
				XMLNode tmpAddNode = (XMLNode)addNodesEnum.nextElement();

				String typeNameAdded = tmpAddNode.getNodeName();

				// Child nodes with any other name under the OS node are skipped.
				if( typeNameAdded.equals( "PARAMETER_ADDED" ) )
				{
					String keyAdded 	= (String)tmpAddNode.getAttribute( "KEY" );

					String valueAdded 	= (String)tmpAddNode.getAttribute( "VALUE" );

					String removeStr	= (String)tmpAddNode.getAttribute( "REMOVE" ) ;


					debug( "The Key Value pair for Updation is " + keyAdded + ": " + valueAdded + ": " + removeStr ) ;
					
					// A missing VALUE becomes empty. Because indexOf of an empty string is 0,
					// checkAndUpdate then treats the value as already present and only strips the
					// removal string from an existing line.
					if( valueAdded == null )
					{
						valueAdded = "";
					}
					// A blank REMOVE attribute is treated as no removal string.
					if( (removeStr != null) && ( removeStr.trim().equals( "" ) ) )
					{
						removeStr = null ;
					}

					// Each entry re-reads and rewrites the script, so later entries see the edits
					// made by earlier ones.
					checkAndUpdate( baseDir , filename , keyAdded , valueAdded , removeStr , backupPath ) ;
				}
			}
		}
		else
		{
			return true ;
		}

		return true;
	}

	/**
	 * Either edits the first non-comment line containing the key or appends a new line. The value
	 * is appended only when it is not already in that line, and removeStr is cut out first, but
	 * only when it is found past index 0. Example: line set PATH=%PATH%;a with removeStr ;a and
	 * value ;b becomes set PATH=%PATH%;b. Exceptions are printed and not rethrown, so
	 * updateChanges still returns true.
	 */
	private void checkAndUpdate( String baseDir , String origFile , String keyToBeAdded , String valueToBeAdded , String removeStr , File backupPath )
	{
		if( keyToBeAdded == null || origFile == null )
		{
			return ;
		}
		
		File confFile = new File( origFile ) ;

		// This also rejects a directory path, so getCommandLinesInVector does not return null
		// below.
		if( !confFile.isFile() )
		{
			return ;
		}

		try
		{
			Vector	origFileOnlyLine = getCommandLinesInVector( confFile ) ;

			boolean entryExists = checkKeyPresent( keyToBeAdded , origFileOnlyLine ) ;

			debug( "Value returned  " + entryExists + " for key " + keyToBeAdded ) ;

			if( entryExists )
			{
				// Acquire the particular line in the original file.
				debug("Entry Key Exist Updating");

				String origString = getKeyLine( keyToBeAdded , origFileOnlyLine ) ;

				int start = -1 ;
				
				// Update the Whole Line Here
				if( (origString != null) && (origString.indexOf( valueToBeAdded ) < 0) )
				{
					String valueAppended = null ;					

					// With the > 0 test, a removal string at the very start of the line is left in
					// place.
					if( (removeStr != null) && ( (start = origString.indexOf( removeStr ) ) > 0 ) )
					{	
						String originalStringStart = origString.substring( 0 , start ) ;
					
						String originalStringEnd   = origString.substring( start + removeStr.length() ) ;
						
						debug( "String being updated is split for removal " + originalStringStart + " " + originalStringEnd ) ;
						
						origString = originalStringStart + originalStringEnd ; 
					}
					else
					{
						debug("Either no romoval string or removal string is not present in original file");
					}

					// No separator is inserted, so the value text itself carries any delimiter.
					valueAppended = origString + valueToBeAdded ;

					updateEntry( keyToBeAdded , valueAppended , confFile , false ) ;
				}
				else if( origString == null ) 
				{
					System.err.println( "Unstable Condition Key " + keyToBeAdded + " Original File " + origString + "Value " + valueToBeAdded ) ;
				}
				// Value already present; only strip the removal string.
				else
				{	
					if( (removeStr != null) && ((start = origString.indexOf( removeStr )) > 0) )
					{
						String originalStringTemp = null ;

						String originalStringStart = origString.substring( 0 , start ) ;
					
						String originalStringEnd   = origString.substring( start + removeStr.length() ) ;
						
						debug( "String being updated is split for removal " + originalStringStart + " " + originalStringEnd + " " + removeStr ) ;
						
						originalStringTemp = originalStringStart + originalStringEnd ;

						updateEntry( keyToBeAdded , originalStringTemp , confFile , false ) ;						
					}
				}
			}
			else
			{
				String valueAppended = null ;

				debug("Entry Not Exist Updating");

				// Key and value are joined with nothing between them: key X with value =1 gives
				// set X=1 on Windows and X=1 elsewhere.
				if( isWindows )
				{
					valueAppended = new StringBuffer( "set " ).append( keyToBeAdded ).append( valueToBeAdded ).toString() ;
				}

				else
				{
					valueAppended = new StringBuffer( keyToBeAdded ).append( valueToBeAdded ).toString() ;
				}

				// With appendNew set to true, the line is added after the file's last line,
				// counting comments and blank lines.
				updateEntry( keyToBeAdded , valueAppended , confFile , true ) ;
			}
		}
		catch ( Exception exc )
		{
			System.out.println( "Exception occcured " + exc ) ;
		}

	}

	/**
	 * Rewrites the whole file, either adding one line at the end or replacing one line. Both reads
	 * must finish before the FileWriter opens, because opening it truncates the file. The line to
	 * replace is the first non-comment line containing the key, then located by its first exact
	 * match among all lines. Lines are written with the platform line separator.
	 */
	private void updateEntry( String keyToBeAdded , String appendedString , File origFile , boolean appendNew )
	{
		try
		{
			Vector origFilePlusComment = getCompleteLinesInVector( origFile ) ;
					
			Vector origFileOnlyLine	   = getCommandLinesInVector( origFile ) ;
					
			FileWriter fw1 = new FileWriter( origFile ) ;

			BufferedWriter bw1 = new BufferedWriter( fw1 ); 
							
			PrintWriter pw = new PrintWriter( bw1 ) ;

			if( appendNew )
			{	
				origFilePlusComment.addElement( appendedString ) ;
			}
			else
			{
				String lineString = getKeyLine( keyToBeAdded , origFileOnlyLine ) ;

				int origIndex = origFilePlusComment.indexOf( lineString ) ;

				debug("Line is present at " + origIndex ) ;
						
				origFilePlusComment.set( origIndex , appendedString ) ;
			}

			// Draining from index 0 writes the lines in their original order.
			while( origFilePlusComment.size() > 0 )
			{
				String tmpString = ( String ) origFilePlusComment.remove( 0 );
								
				bw1.write( tmpString ) ;

				bw1.newLine() ;
			}
							
			// Closing pw also closes bw1 and the FileWriter beneath it.
			pw.flush() ;
					
			pw.close() ;
					
			bw1.close();
		}
		catch( Exception excep )
		{
			
		}
	}		
		
	/**
	 * Runs a substring test on each trimmed line, so key PATH also matches a line holding
	 * CLASSPATH. getKeyLine uses the same test, so both methods settle on the same first line.
	 */
	private boolean checkKeyPresent( String key , Vector fileLines )
	{
		Enumeration enumeration = fileLines.elements();

		while( enumeration.hasMoreElements() )
		{
			String tmpString = ( ( String ) enumeration.nextElement() ).trim();

			if( tmpString.indexOf( key ) != -1 )
			{
				return true ;
			}
		}

		return false ;	
	}
		
		
	/**
	 * Returns the untrimmed line so that updateEntry can find it by exact equality in the
	 * full-line list.
	 */
	private String getKeyLine( String key , Vector fileLines )
	{
		Enumeration enumeration = fileLines.elements();

		while( enumeration.hasMoreElements() )
		{
			String tmpString = ( String ) enumeration.nextElement();

			if( tmpString.trim().indexOf( key ) != -1 )
			{
				return tmpString ;
			}
		}

		return null ;
	}


	/**
	 * Returns the file's lines without blank lines and comment lines. After trimming, a comment
	 * starts with rem on Windows (case-sensitive) and with # elsewhere. A missing file gives null,
	 * and read errors propagate to the caller.
	 */
	private Vector getCommandLinesInVector( File filename ) throws Exception 
	{
		
		if( !filename.exists() )
		{
			debug( "File does not exists " + filename );
			
			return null ;
		}
		
		Vector lineAsStrings = new Vector();

		FileInputStream fis = null ;

		BufferedReader br 	= null ;

		String line 		= null ;

		try
		{
			fis = new FileInputStream( filename );

			br = new BufferedReader( new InputStreamReader( fis ) ) ;

		
			while( ( line = br.readLine() ) != null )
			{
				if( ( line.trim().equals( "" ) ) || (isWindows && line.trim().startsWith( "rem" ) ) || ( !isWindows && line.trim().startsWith( "#" ) ) )
				{
					continue;
				}
				
				lineAsStrings.addElement( line );
			}
		}
		catch( Exception exc )
		{
			throw exc;
		}
		finally
		{
			// Each close has its own try, so a failure closing one stream does not skip the other.
			try
			{
				fis.close();
			}
			catch ( Exception e )
			{

			}

			try
			{
				br.close();
			}
			catch( Exception e )
			{

			}
		}
		
		
		debug( "Vector returned for " + filename + " is " + lineAsStrings ) ;

		return lineAsStrings;
	}
	
	/**
	 * Works like getCommandLinesInVector but keeps every line, so comments and blank lines survive
	 * the rewrite in updateEntry.
	 */
	private Vector  getCompleteLinesInVector( File filename ) throws Exception 
	{
		if( !filename.exists() )
		{
			debug( "File does not exists " + filename ) ;
			
			return null ;
		}
		
		Vector lineAsStrings = new Vector();

		FileInputStream fis = null ;

		BufferedReader br 	= null ;

		String line 		= null ;

		try
		{
			fis = new FileInputStream( filename );

			br = new BufferedReader( new InputStreamReader( fis ) ) ;

		
			while( ( line = br.readLine() ) != null )
			{
				lineAsStrings.addElement( line );
			}
		}
		catch( Exception exc )
		{
			throw exc;
		}
		finally
		{
			try
			{
				fis.close();
			}
			catch ( Exception e )
			{

			}

			try
			{
				br.close();
			}
			catch( Exception e )
			{

			}
		}
		
		
		debug( "Complete Vector returned for " + filename + " is " + lineAsStrings ) ;

		return lineAsStrings ;
	}
	
	/**
	 * Takes no action and always reports success.
	 */
	public boolean revertChanges(XMLNode setenvnode,String baseDir)
	{
		return true ;
	}

	/**
	 * Prints only while the static debug flag is true.
	 */
	private static void debug(String message)
	{
		if(debug)
		{
			System.out.println("DEBUG INFO UpdateSetEnv "+message+"\n");
		}
	}
}
