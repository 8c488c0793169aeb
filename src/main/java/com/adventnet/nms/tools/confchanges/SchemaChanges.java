/*
 * Upgrades DatabaseSchema.conf files under the binHome installation from an XML change list, which
 * is conf/SchemaChanges.xml under oldHome unless the node names another file. updateChanges parses
 * that list into rootNode and sets home. It then handles the base conf file, but only when binHome
 * and oldHome are the same path string, and each conf/<engine> file that exists. For each file it
 * takes a one-time backup, applies the COMMON_TO_ALL append rules, inserts new tables before
 * EndModules lines and rewrites the create-table blocks of modified tables. Each rewrite buffers
 * the whole file before overwriting it, and an IOException in the table steps copies the backup
 * back.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SchemaChanges extends AbstractConfChanges {

    private File					xmlFile			= null;
    private XMLDataReader			reader			= null;
    /**
     * Root of the parsed change list, set by updateChanges; every lookup of engine, added-table,
     * modified-table and COMMON_TO_ALL nodes walks its children, so those methods depend on
     * updateChanges having run first.
     */
    private XMLNode					rootNode		= null;
    private boolean					notAlreadyUpdated	= true;
    /**
     * Installation root (binHome) whose conf/DatabaseSchema.conf and
     * conf/<engine>/DatabaseSchema.conf files are edited; set at the start of updateChanges.
     */
    private String					home			= null;
    private String					schemaFile		= null;

    //engine : Oracle, MySQL,MSSQL,solid, sybase, TimesTen, Informix

    private XMLNode getEngineNode(String engine) {
	// Returns the first root child other than COMMON_TO_ALL whose RDBMS_ENGINE attribute matches
	// engine ignoring case and surrounding spaces, so " mysql " matches "MySQL"; found guards the
	// result because engineNode still holds the last child examined when nothing matched.
	Vector	nodes		= rootNode.getChildNodes();
	XMLNode	engineNode	= null;
	boolean	found		= false;
	for ( int j = 0; j < nodes.size(); j++ ) {
	    engineNode = (XMLNode)nodes.elementAt(j);
	    if(!engineNode.getNodeName().equalsIgnoreCase("COMMON_TO_ALL")){
		String			engineInNode	= (String)engineNode.getAttribute("RDBMS_ENGINE");
		if ( engineInNode.trim().toLowerCase().equals( engine.trim().toLowerCase() ) ) {
		    found = true;
		    break;
		}
	    }
	}
	if(!found) engineNode = null;
	return engineNode;
    }

    /**
     * Maps each ADDED_TABLE TABLE_NAME to a Vector whose first element is the table's DEFINITION,
     * followed by the DEFINITION attribute of each child node in document order; an unknown engine
     * gives an empty Hashtable, and a name repeated under one engine keeps only its last entry
     * because put replaces it.
     */
    private Hashtable getAddedTables(String engine) {
	XMLNode engineNode	= getEngineNode(engine);
	Hashtable addedTables	= new Hashtable(1);
	if ( engineNode == null ) {
	    return addedTables;
	}
	Vector engineChildren = engineNode.getChildNodes();
	for ( int i = 0; i < engineChildren.size(); i++ ) {
	    XMLNode addTableNode = (XMLNode)engineChildren.elementAt(i);
	    if ( addTableNode.getNodeName().trim().equals( "ADDED_TABLE" ) ) {
		String	tableName		= (String)addTableNode.getAttribute("TABLE_NAME");
		String	tableDefinition	= (String)addTableNode.getAttribute("DEFINITION");

		// updateChangesInSchema picks entries by their 'create table' or 'CREATE INDEX' prefix
		// rather than by position, so a child definition with any other prefix is carried here but
		// never written out.
		Vector	definitions		= new Vector(1);
		definitions.addElement( tableDefinition );
		Vector	nodeChildren		= addTableNode.getChildNodes();
		for ( int index = 0; index < nodeChildren.size(); index++ ) {
		    XMLNode	child		= (XMLNode)nodeChildren.elementAt(index);
		    String	indxCreate	= (String)child.getAttribute("DEFINITION");
		    definitions.addElement( indxCreate );
		}
		addedTables.put( tableName, definitions );
	    }//end outer if
	}//end outer for
	return addedTables;
    }

    /**
     * Reports true unconditionally.
     */
    public boolean isNodeUpdated(){
	return true;
    }

    /**
     * After the superclass step, moves per-engine copies of the named file out of the source tree:
     * for each of the seven engine directories under sourceRoot/path, an existing <engine>/name is
     * copied to the same relative place under backup and then deleted from sourceRoot.
     */
    public void revertChanges(ConfNode node,File backup,File originalBinhome ,File sourceRoot) throws ConfUpgradeException {
	super.revertChanges(node,backup,originalBinhome,sourceRoot);
	String		path	= node.getAttribute("path");
	String		name	= node.getAttribute("name");
	String[]	sqls	= new String[]{"Oracle","MySQL","MSSQL","solid","sybase","TimesTen","Informix"};
	for ( int i = 0; i < sqls.length; i++ ) {
	    String	sqlDirPath	= sourceRoot.toString() + File.separator + path + File.separator + sqls[i] + File.separator + name;
	    File	sourceFile	= new File( sqlDirPath );
	    String	targetDirPath	= backup + File.separator + path + File.separator + sqls[i] + File.separator + name;
	    File	targetDir	= new File( backup + File.separator + path + File.separator + sqls[i] );
	    // An engine directory without this file is skipped, and later engines are still copied and
	    // deleted.
	    if ( !sourceFile.exists() ) {
		continue;
	    }
	    // Creates the engine directory under backup so the copy has a place to land.
	    if ( !targetDir.exists() ) {
		targetDir.mkdirs();
	    }
	    try {
		ConfUtils.copyFile( sqlDirPath, targetDirPath );
	    } catch ( Exception e ) {
		// A failed copy ends the loop with a ConfUpgradeException before this engine's source is
		// deleted, so engines already handled stay moved and later ones are left untouched.
		throw new ConfUpgradeException( e.getMessage() );
	    }
	    sourceFile.delete();
	}//end outer for
    }//end revertChanges

    /**
     * Collects the third whitespace token of every line that starts with 'create table' in any
     * case, cut at the first '(': 'create table Foo(id int,' yields Foo and 'CREATE TABLE Bar ('
     * yields Bar. Any exception ends the scan silently and returns the names found so far, so an
     * unreadable file looks like one with no tables.
     */
    private Vector getTableNames(File schema){
	BufferedReader	reader		= null;
	String		line		= null;
	Vector		tableNames	= new Vector();
	try{
	    reader = new BufferedReader( new FileReader( schema ) );
	    while ( ( line = reader.readLine() ) != null ) {
		if( line.trim().toLowerCase().startsWith( "create table" ) ) {
		    StringTokenizer st	= new StringTokenizer( line );
		    st.nextToken();
		    st.nextToken();
		    String	tableName	= st.nextToken();
		    int		index1		= tableName.indexOf( "(" );
		    if ( index1 != -1 ) {
			tableName = tableName.substring( 0, index1 );
		    }//end inner if
		    tableNames.addElement( tableName.trim() );
		}
	    }//end while
	}catch(Exception ex){}
	return tableNames;
    }//end getTableNames

    /**
     * Rebuilds the file in memory and overwrites it: every line is copied, except that just before
     * each line starting with EndModules it writes a create block, an optional index block and a
     * drop block for every added table that getTableNames did not find. tNames is read once, so
     * several EndModules lines each receive the same new tables. Tables come out in Hashtable key
     * order, not XML order.
     */
    private void updateChangesInSchema(String dbEngine, Hashtable addedTables, File schemaFile ) throws IOException {
	BufferedReader	reader		= null;
	String		line		= null;
	Enumeration	tableNames	= null;
	Vector		vec		= null;
	Vector		tNames		= getTableNames( schemaFile );
	String		tableName	= null;

	reader = new BufferedReader( new  FileReader( schemaFile ) );
	StringBuffer	data	= new StringBuffer();
	while ( ( line = reader.readLine() ) != null ){
	    // Blank and '#' lines are copied first, so a comment mentioning EndModules never triggers
	    // an insert.
	    if ( line.trim().equals("") || line.trim().startsWith("#") ){
		data.append(line);
		data.append(System.getProperty("line.separator"));
		continue;
	    }
	    // A fresh key enumeration is taken for each line because the insert loop below consumes
	    // it.
	    tableNames = addedTables.keys();
	    if ( !line.trim().startsWith("EndModules" ) ) {
		data.append(line);
		data.append(System.getProperty("line.separator"));
		continue;
	    }
	    String endModules = line;
	    //append all the tables that are not there in the tNames
	    while( tableNames.hasMoreElements() ){
		tableName = (String)tableNames.nextElement();
		// Skipping tables already present keeps the step repeatable: a second run adds no second
		// copy.
		if ( tNames.contains( tableName ) ) {
		    continue;
		}//end if
		System.out.println(" [ DatabaseSchema - " + dbEngine + " ] : New Table "+tableName+" is Added.");
		vec = (Vector)addedTables.get(tableName);
		StringBuffer	indexes	= new StringBuffer();
		for ( int i = 0; i < vec.size(); i++ ) {
		    String	val = (String)vec.elementAt(i);
		    // Only an entry starting with lowercase 'create table' becomes the create block, and
		    // only one starting with uppercase 'CREATE INDEX' joins the index block; other
		    // spellings are not written.
		    if ( val.trim().startsWith("create table") ) {
			data.append(System.getProperty("line.separator"));
			data.append("BeginCreateSchema");
			data.append(System.getProperty("line.separator"));

			// The definition is split at every comma and written one item per line, with the
			// 'create table <name>' head broken after its '('. For 'create table T(a int, b int)'
			// this writes 'create table T(', 'a int,' and 'b int)', where only the last item gets
			// no comma added.
			StringTokenizer	st	= new StringTokenizer( val, "," );
			while ( st.hasMoreTokens() ) {
			    String	tk	= st.nextToken().trim();
			    if ( tk.startsWith("create table "+tableName) ) {
				int	index	= tk.indexOf( "(" );
				data.append( tk.substring( 0, index + 1 ) );
				data.append(System.getProperty("line.separator"));
				data.append( tk.substring( index + 1 ) + "," );
				data.append(System.getProperty("line.separator"));
				continue;
			    }

			    if ( st.hasMoreTokens() ) {
				tk += ",";
			    }//end inner if

			    data.append(tk);
			    data.append(System.getProperty("line.separator"));
			} // end while
			data.append("EndCreateSchema");
			data.append(System.getProperty("line.separator"));
		    } else if ( val.trim().startsWith("CREATE INDEX") ) {
			indexes.append( val.trim() );
			indexes.append(System.getProperty("line.separator"));
		    }//end outer if,else
		}//end for
		// The index block appears only when at least one CREATE INDEX entry was collected, while
		// the drop block below is written for every new table.
		if ( indexes.length() > 0 ) {
		    data.append(System.getProperty("line.separator"));
		    data.append("BeginIndex");
		    data.append(System.getProperty("line.separator"));
		    data.append( indexes.toString() );
		    data.append("EndIndex");
		    data.append(System.getProperty("line.separator"));
		}//end if
		data.append(System.getProperty("line.separator"));
		data.append("BeginDropSchema");
		data.append(System.getProperty("line.separator"));
		data.append("drop table "+tableName);
		data.append(System.getProperty("line.separator"));
		data.append("EndDropSchema");
		data.append(System.getProperty("line.separator"));
		data.append(System.getProperty("line.separator"));
	    }//end outer while
	    // The EndModules line itself follows all inserted blocks.
	    data.append( endModules );
	    data.append(System.getProperty("line.separator"));
	}//end while
	// The reader is closed before the FileWriter truncates the same file; the complete new text is
	// already held in data.
	reader.close();
	BufferedWriter	out	= new BufferedWriter( new FileWriter( schemaFile ) );
	out.write( data.toString() );
	out.flush();
	out.close();

    }//end updateChangesInSchema

    /**
     * Returns the third token of the last line in conf/DatabaseSchema.conf that starts with
     * '#Schema for', so '#Schema for MySQL database' gives MySQL; null when no such line exists.
     */
    private String getCurrentSchemaType() throws IOException {
	File	file	= new File( home+File.separator+"conf"+File.separator+"DatabaseSchema.conf");
	BufferedReader	reader	= new BufferedReader( new FileReader( file ) );
	String	line	= null;
	String	rdbms	= null;
	while ( ( line = reader.readLine() ) != null ) {
	    if ( line.trim().startsWith( "#Schema for" ) ) {
		StringTokenizer	st	= new StringTokenizer( line );
		st.nextToken();
		st.nextToken();
		rdbms = st.nextToken();
	    }//end if
	}
	reader.close();
	return rdbms;
    }

    /**
     * Uses conf/DatabaseSchema.conf when updateBaseSchema is set and
     * conf/<engine>/DatabaseSchema.conf otherwise. A missing file gives false even when nothing is
     * to be added, and an engine with no added tables gives true without touching the file. An
     * IOException while rewriting restores the backup and gives false; any other exception becomes
     * a ConfUpgradeException.
     */
    public boolean processAddedTableNodes(String engine, boolean updateBaseSchema, File backupDir) throws ConfUpgradeException {
	try{
	    Hashtable	definitions	= getAddedTables( engine );
	    String	sqlFile		= null;

	    String	conf		= null;
	    if ( updateBaseSchema ) {
		conf = "conf";
	    } else {
		conf = "conf"+File.separator+engine;
	    }//end if,else
	    sqlFile = home + File.separator + conf + File.separator + "DatabaseSchema.conf";
	    File	file		= new File( sqlFile );

	    if ( !file.exists() ) {
		System.out.println("!!!!!!!!File does not exist : "+file.toString());
		return false;
	    }
	    if ( definitions.size() == 0 ) {
		return true;
	    }
	    try{
		updateChangesInSchema( engine, definitions, file );
	    }catch(IOException ex){
		System.out.println("!!!!!!!!Exception while adding new tables in schema file "+ex.getMessage());
		System.out.println("!!!!!!!!So, reverting back to old file contents");
		// backupDir and updateBaseSchema must match the earlier takeBackUp call so revertBackUp
		// computes the same backup path.
		revertBackUp( backupDir, engine, updateBaseSchema );
		return false;
	    }//end try,catch
	    return true;
	}catch ( Exception e ) {
	    throw new ConfUpgradeException( "Exception while upgrading DatabaseSchema [append] " + e );
	}//end try,catch
    }//end processAddedTableNodes

    /**
     * Copies the schema file line by line, with the platform separator, to
     * backup/DatabaseSchema.conf for the base file or backup/<engine>/DatabaseSchema.conf for an
     * engine file. It does nothing when the source is missing or a backup already exists, so a
     * rerun keeps the first copy instead of overwriting it with an upgraded file. IO errors are
     * only printed.
     */
    private void takeBackUp(File backup, String engine, boolean updateBaseSchema ) {
	String	fs		= File.separator;
	String	bkupRoot	= backup.toString();
	String	conf		= null;
	if ( updateBaseSchema ) {
	    conf = "conf";
	} else {
	    conf = "conf"+fs+engine;
	    bkupRoot = bkupRoot + fs + engine;
	}//end if,else
	File	file	= new File( home + fs + conf + fs + "DatabaseSchema.conf" );
	File	backUp	= new File( bkupRoot + fs + "DatabaseSchema.conf" );
	if ( !file.exists() ) {
	    return;
	}//end if
	if ( backUp.exists() ) {
	    return;
	}//end if

	File	bFile	= new File( bkupRoot );
	bFile.mkdirs();
	BufferedReader	reader	= null;
	try {
	    reader          = new BufferedReader( new FileReader( file) );
	    StringBuffer	data	= new StringBuffer();
	    String		line	= null;
	    while ( ( line = reader.readLine() ) != null ) {
		data.append(line);
		data.append(System.getProperty("line.separator"));
	    }
	    reader.close();
	    BufferedWriter	out	= new BufferedWriter( new FileWriter( backUp ) );
	    out.write( data.toString() );
	    out.flush();
	    out.close();
	} catch ( IOException ex ) {
	    System.out.println("!!!!!!!!Exception while taking backup of schema file");
	}//end try,catch
    }//end takeBackUp

    /**
     * Uses the same path rules as takeBackUp and copies the backup over the live schema file; with
     * no backup present the live file stays as it is, and IO errors are only printed.
     */
    private void revertBackUp(File backup, String engine, boolean updateBaseSchema ) {
	String	fs		= File.separator;
	String	bkupRoot	= backup.toString();
	String	conf		= null;
	if ( updateBaseSchema ) {
	    conf = "conf";
	} else {
	    conf = "conf"+fs+engine;
	    bkupRoot = bkupRoot + fs + engine;
	}//end if,else
	File	file	= new File( home + fs + conf + fs + "DatabaseSchema.conf" );
	File	backUp	= new File( bkupRoot + fs + "DatabaseSchema.conf" );
	if ( !backUp.exists() ) {
	    return;
	}//end if

	BufferedReader	reader	= null;
	try {
	    reader          = new BufferedReader( new FileReader( backUp) );
	    StringBuffer	data	= new StringBuffer();
	    String		line	= null;
	    while ( ( line = reader.readLine() ) != null ) {
		data.append(line);
		data.append(System.getProperty("line.separator"));
	    }
	    reader.close();
	    BufferedWriter	out	= new BufferedWriter( new FileWriter( file ) );
	    out.write( data.toString() );
	    out.flush();
	    out.close();
	} catch ( IOException ex ) {
	    System.out.println("!!!!!!!!Exception while reverting to backed up schema file");
	}//end try,catch
    }//end revertBackUp

    /**
     * Same file choice and result rules as processAddedTableNodes, but applies MODIFIED_TABLE
     * entries through updateSchema; nothing here wraps runtime exceptions, so one such as a
     * NumberFormatException from a bad COLINDEX reaches the caller unchanged.
     */
    public boolean processModifiedTables(String engine, boolean updateCommon, File backupDir ){
	Hashtable	modifiedTables	= getModifiedTables( engine );
	String		sqlFile		= null;
	String		conf		= null;
	if ( updateCommon ) {
	    conf = "conf";
	} else {
	    conf = "conf"+File.separator+engine;
	}//end if,else
	sqlFile = home + File.separator + conf + File.separator + "DatabaseSchema.conf";
	File	file		= new File( sqlFile );

	if ( !file.exists() ) {
	    System.out.println("!!!!!!!!File does not exist : "+file.toString());
	    return false;
	}
	if ( modifiedTables.size() == 0 ) {
	    return true;
	}
	try{
	    updateSchema( modifiedTables, engine, file );
	}catch(IOException ex){
	    System.out.println("!!!!!!!!Exception while modifying tables in schema file "+ex.getMessage());
	    System.out.println("!!!!!!!!So, reverting back to old file contents");
	    revertBackUp( backupDir, engine, updateCommon );
	    return false;
	}//end try,catch
	return true;
    }//end processModifiedTables

    /**
     * Maps each MODIFIED_TABLE NAME to a three-element Vector that updateSchema reads by position:
     * 0 holds one Hashtable of rename, retype and constraint attributes per MODIFIED_COLUMNS
     * child, 1 holds each ADDED_INDEX DEFINITION string, and 2 holds one Hashtable of COLNAME,
     * COLTYPE, COLINDEX and COLCONST per ADDED_COLUMNS child. Other children are ignored; all
     * three Vectors exist even when empty.
     */
    private  Hashtable getModifiedTables(String engine) {
	XMLNode	engineNode	= getEngineNode( engine );
	Hashtable	modifiedTables	= new Hashtable(1);
	if ( engineNode == null ) {
	    return modifiedTables;
	}
	Vector engineChildren = engineNode.getChildNodes();
	for ( int i = 0; i < engineChildren.size(); i++ ) {
	    XMLNode modifiedTableNode = (XMLNode)engineChildren.elementAt(i);
	    if ( modifiedTableNode.getNodeName().trim().equals( "MODIFIED_TABLE" ) ) {
		String	tableName	= (String)modifiedTableNode.getAttribute("NAME");
		Vector	children	= modifiedTableNode.getChildNodes();
		Vector	modifs		= new Vector(1);
		Vector	addedIndex	= new Vector();
		Vector	addedColumns	= new Vector();
		Vector	nodeAttribs	= new Vector();

		for ( int j = 0; j < children.size(); j++ ) {
		    XMLNode	child	= (XMLNode)children.elementAt(j);
		    if ( child.getNodeName().trim().equals( "MODIFIED_COLUMNS" ) ) {
			Hashtable	attribs	= new Hashtable();
			fillAttribute( child, "OLDCOLNAME", attribs );
			fillAttribute( child, "NEWCOLNAME", attribs );
			fillAttribute( child, "OLDCOLTYPE", attribs );
			fillAttribute( child, "NEWCOLTYPE", attribs );
			fillAttribute( child, "OLDCOLINDEX", attribs );
			fillAttribute( child, "OLDCOLINDEX", attribs );
			fillAttribute( child, "CONSTRAINTADDED", attribs );
			fillAttribute( child, "CONSTRAINTREMOVED", attribs );
			modifs.addElement( attribs );
		    } else if ( child.getNodeName().trim().equals( "ADDED_INDEX" ) ) {
			addedIndex.addElement( (String)child.getAttribute("DEFINITION") );
		    } else if ( child.getNodeName().trim().equals( "ADDED_COLUMNS" ) ) {
			Hashtable	attribs	= new Hashtable();
			fillAttribute( child, "COLNAME", attribs );
			fillAttribute( child, "COLTYPE", attribs );
			fillAttribute( child, "COLINDEX", attribs );
			fillAttribute( child, "COLCONST", attribs );
			addedColumns.addElement( attribs );
		    }//end outer if, else if
		}//end inner for
		nodeAttribs.addElement( modifs );
		nodeAttribs.addElement( addedIndex );
		nodeAttribs.addElement( addedColumns );
		modifiedTables.put( tableName, nodeAttribs );
	    }//end outer if
	}//end outer for
	return modifiedTables;
    }//end getModifiedTables

    /**
     * Copies an attribute only when the node has it, because Hashtable rejects null values; later
     * code treats an absent key as no change for that attribute.
     */
    private void fillAttribute(XMLNode node, String attribute, Hashtable ht ) {
	if ( node.getAttribute( attribute ) != null ) {
	    ht.put( attribute, (String)node.getAttribute( attribute ));
	}
    }//end fillAttribute

    /**
     * 1-based position, in the rewritten create statement, of the column being emitted;
     * updateSchema resets it to 1 for each matched table, advances it once per column written,
     * whether copied or inserted, and compares it with each added column's COLINDEX.
     */
    private int columnCount = 0;

    /**
     * Rewrites each create-table block whose table has MODIFIED_TABLE entries and copies every
     * other line. In a matched block it walks the body lines up to EndCreateSchema, inserting
     * added columns at their COLINDEX positions and applying column changes through modifyLine. It
     * then appends columns still due after the last line and adds index definitions, inline for
     * MySQL or as a BeginIndex block for the other engines. The file is replaced only after all
     * input has been read.
     */
    private void updateSchema(Hashtable tableDetails, String engine, File res ) throws IOException {

	String		db	= engine.toLowerCase().trim();
	BufferedReader	reader	= new BufferedReader( new FileReader( res ) );
	StringBuffer	data	= new StringBuffer();
	String		line	= null;
	while ( ( line =reader.readLine() ) != null ) {
	    if ( line.trim().equals("") || line.trim().startsWith("#") ){
		data.append(line);
		data.append(System.getProperty("line.separator"));
		continue;
	    }
	    boolean	noMatchingTable	= true;
	    Enumeration	en		= tableDetails.keys();
	    while ( en.hasMoreElements() && noMatchingTable ) {
		String table		=(String)en.nextElement();
		Vector modifCols	= null;
		Vector indexes		= null;
		Vector addedCols	= null;
		Vector modifList	= null;
		// A cheap substring test comes first; checkLine then requires the exact words 'create
		// table <name>', so table Foo does not match a line for FooBar.
		if ( line.trim().indexOf(table) != -1 && line.indexOf("create") != -1 && line.indexOf("table") != -1) {
		    if ( checkLine(line, table) ) {
			modifList	= (Vector)tableDetails.get( table );
			modifCols	= (Vector)modifList.elementAt(0);
			indexes		= (Vector)modifList.elementAt(1);
			addedCols	= (Vector)modifList.elementAt(2);
			int[] colIndexes	= getAddColIndexes( addedCols );
			noMatchingTable		= false;
			data.append(line);
			data.append(System.getProperty("line.separator"));
			// The matched head line is written unchanged and reading moves on to the column lines.
			line		= reader.readLine();
			columnCount	= 1;
			boolean	addedIndex	= false;
			while( line.trim().indexOf("EndCreateSchema") == -1 ) {
			    int		count	= 0;
			    // Blank body lines are dropped from the output and do not advance columnCount.
			    if ( line.trim().equals("") ) {
				line = reader.readLine();
				continue;
			    } else {
				// For MySQL the indexes live inside the create statement, so finding any new index
				// definition already on a body line marks them as present and stops them being
				// appended again.
				if( db.equals("mysql") && !addedIndex && indexes.size() > 0 ) {
				    for ( int i=0; i < indexes.size(); i++ ) {
					if ( line.indexOf( (String)indexes.elementAt(i) ) != -1 ) {
					    addedIndex = true;
					    break;
					}// end if
				    }//end for
				}//end if
				StringTokenizer	sToken	= new StringTokenizer( line.trim(), "," );
				count	= sToken.countTokens();
				// One item on the line: every added column due at the current position is inserted
				// on its own line first, each advancing columnCount. The loop stops when none is
				// due or when the due column's name equals this line's leading name. Example: with
				// NAME at COLINDEX 2 and 'AGE int,' as the second line, 'NAME varchar(50),' is
				// written first and AGE becomes column 3.
				if ( count == 1 ) {
				    boolean	columnExists	= false;
				    while ( !columnExists ) {
					if ( isInList( colIndexes , columnCount ) )	{
					    String	colEntry	= getAddedColumn( addedCols, columnCount );
					    colEntry		= colEntry.trim();
					    String	colName 	= colEntry.substring( 0 , colEntry.indexOf(" ") );
					    // A leading quoted name is taken up to and including its closing quote,
					    // keeping the quotes, and an unquoted name up to its first space.
					    int		fIndex  	= line.trim().indexOf("\"",1);
					    if ( fIndex == -1 ) {
						fIndex = line.trim().indexOf(" ");
					    }//end if
					    String	lName		= "";
					    lName = line.trim().substring( 0, fIndex+1 );
					    if ( colName.trim().equals( lName.trim() ) ) {
						columnExists = true;
					    }//end if
					    if ( !columnExists && colEntry.trim().length() != 0 ) {
						data.append(colEntry);
						data.append(System.getProperty("line.separator"));
						columnCount++;
					    }//end if
					} else {
					    break;
					}// end if,else
				    }//end while
				} else if ( count > 1 ) {
				    String	nLine	= "";
				    boolean	exists	= false;
				    int		cId	= 0;
				    boolean	morePresent	= false;
				    if( line.trim().endsWith(",") ) morePresent = true;
				    while ( sToken.hasMoreElements() ) {
					cId		= cId + 1;
					String	token	= (String)sToken.nextElement();
					if ( ( cId < count ) || morePresent ) {
					    token = token.trim()+",";
					}
					while ( !exists && isInList( colIndexes, columnCount ) ) {
					    String	newCol	= getAddedColumn( addedCols, columnCount );
					    newCol		= newCol.trim();
					    String	colName	= newCol.substring( 0, newCol.indexOf(" ") );
					    int		fIndex	= token.trim().indexOf("\"",1);
					    if ( fIndex == -1 ) {
						fIndex = token.trim().indexOf(" ");
					    }//end if
					    String	lName	= "";
					    lName	= token.trim().substring( 0, fIndex+1 );
					    if ( colName.trim().equals( lName.trim() ) ) {
						exists = true;
					    }//end if
					    if ( !exists && (newCol.trim().length() != 0) ) {
						nLine = nLine + newCol;
						columnCount++;
					    }//end if
					}//end while(isInList)
					nLine = nLine + token;
					columnCount++;
				    }//end inner while
				    line = nLine;
				    // The inner loop already counted the last token and the increment at the end
				    // of the outer loop counts it again, so one is taken off: 'A int, B int,'
				    // entered at position 3 leaves 5, drops to 4 here, and the next line is column
				    // 5.
				    columnCount--;
				}//end if,else
			    }//end main if
			    // A modification is applied when the line's leading column name equals OLDCOLNAME
			    // exactly; on multi-item lines a substring hit is enough, and modifySingleLine
			    // then picks out the matching item.
			    for ( int i = 0; i < modifCols.size(); i++ ) {
				Hashtable	hash		= (Hashtable)modifCols.elementAt(i);
				String		lineColumn	= null;
				int		idToScan	= line.indexOf( (String)hash.get("OLDCOLNAME") );
				if ( idToScan != -1 ) {
				    int	n	= line.trim().indexOf("\"",1);
				    if ( n == -1 ) {
					n		= line.trim().indexOf(" ");
					lineColumn	= line.trim().substring(0,n);
				    } else {
					lineColumn	= line.trim().substring(0,n+1);
				    }//end if,else
				}//end if
				if ( hash.get("OLDCOLNAME") != null && lineColumn != null && lineColumn.equals( (String)hash.get("OLDCOLNAME") ) ){
				    line = modifyLine( line, hash );
				} else if ( count > 1 && ( hash.get("OLDCOLNAME") != null &&
							   line.indexOf( (String)hash.get("OLDCOLNAME") ) != -1 )  ) {
				    line = modifyLine( line, hash );
				}//end if
			    }//end inner for
			    data.append(line);
			    data.append(System.getProperty("line.separator"));
			    line = reader.readLine();
			    columnCount++;
			}//end while ( EndCreateSchema )
			//if this is the last line , then check for added columns
			if ( isInList( colIndexes, columnCount ) ) {
			    // Columns whose COLINDEX lies past the last body line are appended here. The final
			    // separator and the character before it are cut and replaced by a comma, so 'AGE
			    // int)' becomes 'AGE int,' followed by 'NAME varchar(50))'; the second cut removes
			    // the comma getAddedColumn put after NAME.
			    data.delete( data.length() - System.getProperty("line.separator").length() - 1, data.length() );
			    data.append(",");
			    data.append(System.getProperty("line.separator"));
			    while ( isInList( colIndexes, columnCount ) ) {
				String	colEntry	= getAddedColumn( addedCols, columnCount );
				if ( colEntry.trim().length() != 0 ) {
				    data.append(colEntry);
				    data.append(System.getProperty("line.separator"));
				    columnCount++;
				}//end if
			    }//end while
			    data.delete( data.length() - System.getProperty("line.separator").length() - 1, data.length() );
			    data.append(")");
			    data.append(System.getProperty("line.separator") );
			}// end if [isInList]

			// For MySQL, new index definitions not seen in the body go inside the statement the
			// same way: the last character becomes a comma, the definitions follow one per line
			// separated by commas, and the last one closes the statement with ')'.
			if ( db.equals("mysql") && !addedIndex && indexes.size() > 0 ) {
			    data.delete( data.length() - System.getProperty("line.separator").length() - 1, data.length() );
			    data.append(",");
			    data.append(System.getProperty("line.separator"));
			    for ( int i=0; i<indexes.size(); i++ ) {
				data.append( (String)indexes.elementAt(i) );
				if ( i == indexes.size() - 1 ) {
				    data.append(")");
				} else {
				    data.append(",");
				}//end if,else
				data.append(System.getProperty("line.separator"));
			    }//end for
			} else if ( indexes.size() > 0 &&
				    ( ( db.equals("oracle") ) || ( db.equals("mssql") ) || ( db.equals("solid") ) ||
				      ( db.equals("sybase") ) || ( db.equals("timesten") ) || ( db.equals("informix") )	) ) {
			    // For the other listed engines, EndCreateSchema is written now, and everything up
			    // to the next BeginCreateSchema is buffered in tmp while checking whether a new
			    // index already appears there. If none does, a BeginIndex block holding all of
			    // them goes in front of the buffered text.
			    data.append(line);
			    data.append(System.getProperty("line.separator"));
			    line = reader.readLine();
			    StringBuffer	tmp		= new StringBuffer();
			    boolean		addedInIndex	= false;
			    // This reads to the next BeginCreateSchema, or to the end of the file if it has none.
			    while( line != null && line.trim().indexOf("BeginCreateSchema") == -1 ) {
				if ( !addedInIndex ) {
				    for ( int i=0; i < indexes.size(); i++ ) {
					if ( ( line.indexOf( (String)indexes.elementAt(i) ) ) != -1 ) {
					    addedInIndex = true;
					    break;
					}// end if
				    }//end for
				}//end if
				tmp.append(line);
				tmp.append(System.getProperty("line.separator"));
				line = reader.readLine();
			    }//end while
			    if ( !addedInIndex ) {
				data.append(System.getProperty("line.separator"));
				data.append("BeginIndex");
				data.append(System.getProperty("line.separator"));
				for ( int i=0; i < indexes.size(); i++ ) {
				    data.append( (String)indexes.elementAt(i) );
				    data.append(System.getProperty("line.separator"));
				}//end for
				data.append("EndIndex");
				data.append(System.getProperty("line.separator"));
				data.append(tmp.toString());
			    } else {
				data.append( tmp.toString() );
			    }
			}//end if
		    }// end checkLine
		}//end out if , line.startsWith( table.. )
	    }//end while ( tableNames )
	    // After a table has been rewritten, line holds the line that stopped the inner loop,
	    // EndCreateSchema or the next BeginCreateSchema, and it is written here unless the end of
	    // the file was reached.
	    if ( line != null ) {
		data.append(line);
		data.append(System.getProperty("line.separator"));
	    }
	}//end while
	reader.close();
	BufferedWriter	out	= new BufferedWriter( new FileWriter( res ) );
	out.write( data.toString() );
	out.flush();
	out.close();
    }//end updateSchema

    /**
     * Keeps the text before the first '(' and accepts it only when it is exactly the words
     * 'create', 'table' and the trimmed table name, case-sensitively: 'create table Foo (' and
     * 'create table Foo(id int' match Foo, while 'create table Foo2(' and 'CREATE TABLE Foo(' do
     * not.
     */
    private boolean checkLine(String line, String table ) {
	int	idx	= line.indexOf("(");
	if ( idx != -1 ) {
	    line = line.substring( 0, idx );
	}//end if
	StringTokenizer	checkTokens	= new StringTokenizer( line.trim() );
	if ( ( checkTokens.countTokens() == 3 ) && (checkTokens.nextToken().trim().equals( "create" )) &&
	     ( checkTokens.nextToken().trim().equals( "table" ) ) && ( checkTokens.nextToken().trim().equals( table.trim() )) ) {
	    return true;
	}//end if
	return false;
    }//end checkLine

    /**
     * Returns the COLINDEX of every added column in list order; a null list gives an empty array,
     * and a missing or non-numeric COLINDEX raises NumberFormatException from Integer.parseInt.
     */
    private int[] getAddColIndexes(Vector vec) {
	if ( vec == null ) {
	    return new int[0];
	}//end if
	int		size	= vec.size();
	int[]	ids	= new int[ size ];
	for ( int i = 0; i < size; i++ ) {
	    Hashtable	ht		= (Hashtable)vec.elementAt(i);
	    String		index	= (String)ht.get( "COLINDEX" );
	    ids[i] = Integer.parseInt( index );
	}//end for
	return ids;
    }//end getAddColIndexes

    /**
     * Linear search; a null or empty array never matches, so tables without added columns skip all
     * insertion steps.
     */
    private boolean isInList(int[] indexes, int columnCount) {
	if ( ( indexes == null ) || ( indexes.length == 0 ) ) {
	    return false;
	}
	for ( int id : indexes ) {
	    if ( id == columnCount ) {
		return true;
	    }//end if
	}//end for
	return false;
    }//end isInList

    /**
     * Builds the first added column due at the position as 'COLNAME COLTYPE', then ' COLCONST'
     * when present, then a trailing comma: NAME, varchar(50) and NOT NULL give 'NAME varchar(50)
     * NOT NULL,'. Returns an empty string when nothing is due or the list is null, which the
     * callers test before writing.
     */
    private String getAddedColumn(Vector entries, int columnCount ){
	if ( entries == null ) {
	    return "";
	}//end if
	int	size	= entries.size();
	for ( int i = 0; i < size; i++ ) {
	    Hashtable	hash		= (Hashtable)entries.elementAt(i);
	    int			colIndex	= Integer.parseInt( (String)hash.get("COLINDEX") );
	    if ( colIndex == columnCount ) {
		String	colName		= (String)hash.get("COLNAME");
		String	colType		= (String)hash.get("COLTYPE");
		String	colConst	= (String)hash.get("COLCONST");
		String	entry		= colName +" "+ colType;
		if ( colConst != null ) {
		    entry += " "+colConst;
		}//end if
		entry += ",";
		return entry;
	    }//end if
	}//end for
	return "";
    }//end getAddedColumn

    /**
     * Trims the line; when it holds commas each comma-separated item goes through modifySingleLine
     * and the items are rejoined with bare commas, keeping a trailing comma, so 'ID int , AGE
     * int,' comes back as 'ID int,AGE int,' plus any item change. A comma-free line ending in ')'
     * is changed without that ')' and gets it back; other comma-free lines are returned unchanged.
     */
    private String modifyLine( String line, Hashtable info) {
	String	mLine	= "";
	line = line.trim();
	if ( line.indexOf(",") != -1 ) {
	    //this line contains ','
	    boolean						lastComma	= false;
	    if ( line.endsWith(",") ) lastComma = true;
	    StringTokenizer st		= new StringTokenizer( line, "," );
	    while ( st.hasMoreElements() ) {
		String	lLine	= (String)st.nextElement();
		lLine	= lLine.trim();
		lLine	= modifySingleLine( lLine, info );
		mLine	= mLine + lLine;
		if ( st.hasMoreElements() ) {
		    mLine = mLine + ",";
		}
	    }//end inner while
	    if ( lastComma ) {
		mLine += ",";
	    }//end if
	} else {
	    // [ , ]  not there
	    if ( line.endsWith(")") ) {
		mLine = modifySingleLine( line.substring( 0,line.length() - 1 ), info  );
		mLine += ")";
	    } else {
		mLine = line;
	    }//end if
	}//end if
	return mLine;
    }//end modifyLine

    /**
     * Rewrites one item when OLDCOLNAME occurs in it and it starts with neither 'PRIMARY' nor
     * 'index'. The leading name must equal OLDCOLNAME exactly and becomes NEWCOLNAME when given.
     * When the rest starts with OLDCOLTYPE, the type becomes NEWCOLTYPE if given and the text
     * after it is kept as constraints, with CONSTRAINTADDED appended unless contained or dropped
     * when equal to CONSTRAINTREMOVED.
     */
    private String modifySingleLine(String singleLine, Hashtable modifInfo) {
	String	oldCol		= null;
	String	newCol		= null;
	String	oldColType	= null;
	String	newColType	= null;
	String	oldColIndex	= null;
	String	newColIndex	= null;
	String	constAdded	= null;
	String	constRemoved	= null;
	String	col		= "";
	if ( modifInfo.get("OLDCOLNAME") != null ) oldCol		= (String)modifInfo.get("OLDCOLNAME");
	if ( modifInfo.get("NEWCOLNAME") != null ) newCol		= (String)modifInfo.get("NEWCOLNAME");
	if ( modifInfo.get("OLDCOLTYPE") != null ) oldColType 	= (String)modifInfo.get("OLDCOLTYPE");
	if ( modifInfo.get("NEWCOLTYPE") != null ) newColType	= (String)modifInfo.get("NEWCOLTYPE");
	if ( modifInfo.get("OLDCOLINDEX") != null ) oldColIndex	= (String)modifInfo.get("OLDCOLINDEX");
	if ( modifInfo.get("NEWCOLINDEX") != null ) newColIndex	= (String)modifInfo.get("NEWCOLINDEX");
	if ( modifInfo.get("CONSTRAINTADDED") != null ) constAdded   = (String)modifInfo.get("CONSTRAINTADDED");
	if ( modifInfo.get("CONSTRAINTREMOVED") != null ) constRemoved = (String)modifInfo.get("CONSTRAINTREMOVED");

	if ( singleLine.indexOf(oldCol) != -1  && !singleLine.startsWith("PRIMARY") && !singleLine.startsWith("index")) {
	    String	colName		= null;
	    int		fIndex		= singleLine.trim().indexOf("\"",1);
	    if ( fIndex == -1 ) {
		fIndex	= singleLine.trim().indexOf(" ");
		colName	= singleLine.trim().substring(0,fIndex);
	    } else {
		colName	= singleLine.trim().substring(0,fIndex+1);
	    }//end if,else
	    String	colDetails	= singleLine.substring( fIndex+1 );
	    colDetails = colDetails.trim();
	    if ( ( oldCol != null ) && (colName != null) && (oldCol.trim().equals( colName.trim() )) ) {
		if ( newCol != null ) {
		    colName = newCol;
		} else {
		    colName = oldCol;
		}//end if,else
		colName = colName.trim();
		// Example: 'AGE int NOT NULL' with OLDCOLNAME AGE, NEWCOLNAME YEARS, OLDCOLTYPE int,
		// NEWCOLTYPE bigint and CONSTRAINTREMOVED 'NOT NULL' gives 'YEARS bigint'; without
		// CONSTRAINTREMOVED it gives 'YEARS bigint NOT NULL'.
		if ( oldColType != null && colDetails.startsWith( oldColType.trim() ) ) {
		    fIndex	= oldColType.trim().length();
		    String	constraints	= colDetails.substring( fIndex, colDetails.length() );
		    constraints = constraints.trim();
		    if ( newColType != null ) {
			col = colName + " " + newColType;
		    } else {
			col = colName + " "+oldColType;
		    }//end if,else
		    col = col.trim();
		    if ( constAdded != null ) {
			if( constraints != null ) {
			    if( constraints.indexOf( constAdded ) != -1 ) {
				//constraint has already been added
				col = col + " "+constraints;
			    }else{
				col = col + " "+constraints+" "+constAdded;
			    }//end if,else
			}else {
			    col = col + " "+constAdded;
			}//end if,else
		    }else{
			// Removal compares the whole remaining constraint text, so 'NOT NULL' is dropped after
			// 'int NOT NULL' but kept in 'int NOT NULL UNIQUE'.
			if( (constraints != null) &&
			    ( ( constRemoved == null ) || ( !constraints.equals(constRemoved) ) ) ) {
			    col = col + " "+constraints;
			}//end if
		    }//end if,else
		} else {
		    // The type part does not start with OLDCOLTYPE, or none was given, so only the name
		    // changes and the rest stays as it was.
		    col += colName + " " + colDetails;
		}//end if,else
	    } else {
		col = colName+" "+colDetails;
	    }//end if,else
	    col = col.trim();
	} else {
	    col = singleLine;
	}//end if,else
	return col;
    }//end modifySingleLine

    /**
     * Applies every APPEND rule under each COMMON_TO_ALL root child: a line starting with
     * startingWord gets value added to its end unless it already contains value, so reruns do not
     * append twice. Example: startingWord 'Foo' and value ' x' turn 'Foo bar' into 'Foo bar x',
     * and a second run leaves it alone. A missing file is skipped; otherwise the file is rewritten
     * even when nothing changed.
     */
    private void processCommonNodes(File schemaFile) throws ConfUpgradeException {
	if ( !schemaFile.exists() ) {
	    return;
	}
	try{
	    Vector	linesInFile	= ConfChangeUtil.getLinesInVector( schemaFile );
	    int	linesCount	= linesInFile.size();
	    Vector	children	= rootNode.getChildNodes();
	    XMLNode	common	= null;
	    for ( int j = 0; j < children.size(); j++ ) {
		common = (XMLNode)children.elementAt(j);
		if ( !common.getNodeName().equalsIgnoreCase( "COMMON_TO_ALL" ) ) {
		    continue;
		}//end if
		Vector	appendNodes	= common.getChildNodes();
		for ( int i = 0; i < appendNodes.size(); i++ ) {
		    XMLNode	appendNode	= (XMLNode)appendNodes.elementAt(i);
		    if ( appendNode.getNodeName().equalsIgnoreCase( "APPEND" ) ) {
			String	startingWord	= (String)appendNode.getAttribute("startingWord");
			String	appendText	= (String)appendNode.getAttribute("value");
			for ( int k = 0; k < linesCount; k++ ) {
			    String	line	= (String)linesInFile.elementAt(k);
			    if ( line.startsWith( startingWord ) ) {
				if ( line.indexOf( appendText ) < 0 ) {
				    // Removing and re-inserting at k keeps the changed line at its original
				    // position.
				    String	tmp	= (String)linesInFile.remove(k);
				    linesInFile.add( k, tmp+appendText );
				}//end if
			    }//end if
			}//end for
		    }//end if
		}//end for
	    }//end for
	    writeFile( linesInFile, schemaFile );
	}catch(Exception ex){
	    throw new ConfUpgradeException( "Exception while upgrading DatabaseSchema [append] " + ex );
	}//end catch
    }//end processCommonNodes

    /**
     * Writes each element followed by the platform line separator, replacing the file's contents;
     * any exception is printed rather than passed to the caller.
     */
    private void writeFile(Vector linesInFile, File file ){
	try{
	    FileWriter	writer	= new FileWriter( file );
	    String		line	= null;
	    for ( Enumeration e = linesInFile.elements(); e.hasMoreElements(); ) {
		line = (String)e.nextElement();
		writer.write( line +System.getProperty("line.separator") );
		writer.flush();
	    }//end for
	    writer.close();
	}catch(Exception ex){ex.printStackTrace(); }
    }//end writeFile

    /**
     * Records binHome as home and uses the schemafile and schemapath attributes only when both are
     * present, else conf/SchemaChanges.xml under oldHome; the change list is parsed before any
     * schema file is touched. The base file runs first, then each existing engine file, and the
     * first step returning false ends the run with false, leaving later engine files unprocessed.
     */
    public boolean updateChanges(ConfNode confNode, File binHome, File oldHome, File backup) throws ConfUpgradeException {
	home = binHome.toString();
	String	src	= oldHome.toString();
	schemaFile	= confNode.getAttribute("schemafile");
	String			schemaPath		= confNode.getAttribute("schemapath");
	File		backupFile	= new File( backup.toString() + File.separator + "conf" );
	// backup/conf is the backup root passed to takeBackUp and revertBackUp, so the base copy lands
	// at backup/conf/DatabaseSchema.conf and engine copies under backup/conf/<engine>.
	if ( !backupFile.exists() ) {
	    backupFile.mkdirs();
	}
	if ( ( schemaFile != null ) && ( schemaPath != null ) ) {
	    xmlFile = new File( src + File.separator + schemaPath + File.separator + schemaFile );
	} else {
	    xmlFile = new File(src+File.separator+"conf"+File.separator+"SchemaChanges.xml");
	}//end if,else
	reader =  new XMLDataReader(xmlFile.toString() , false );
	rootNode = reader.getRootNode();
	String[]	rdbmss	= new String[]{"Oracle","MySQL","MSSQL","solid","sybase","TimesTen","Informix"};

	//schema file in conf dir [ DatabaseSchema.conf ]
	//common node
	if ( home.equals(src) ) {
	    try{
		// The '#Schema for' header names the base file's engine; the chain maps it, ignoring case,
		// onto the spelling in rdbmss, so 'mysql' becomes 'MySQL', and a name not in the list
		// passes through unchanged.
		String	rType	= getCurrentSchemaType();
		if ( rType.trim().equalsIgnoreCase( "ORACLE" ) ) {
		    rType = rdbmss[0];
		}else if(rType.trim().equalsIgnoreCase("MYSQL")){
		    rType = rdbmss[1];
		}else if(rType.trim().equalsIgnoreCase("MSSQL")){
		    rType = rdbmss[2];
		}else if(rType.trim().equalsIgnoreCase("SOLID")){
		    rType = rdbmss[3];
		}else if(rType.trim().equalsIgnoreCase("SYBASE")){
		    rType = rdbmss[4];
		}else if(rType.trim().equalsIgnoreCase("TIMESTEN")){
		    rType = rdbmss[5];
		}else if(rType.trim().equalsIgnoreCase("INFORMIX")){
		    rType = rdbmss[6];
		}//end outer if, else if ...
		// The backup is taken before processCommonNodes edits the file, so a later revert restores
		// the contents from before any change in this run.
		takeBackUp( backupFile, rType, true );
		String	conf	= "conf";
		String	commonSchemaFile = home + File.separator + conf + File.separator + "DatabaseSchema.conf";
		processCommonNodes(new File( commonSchemaFile ));
		// Added tables go first; the && skips processModifiedTables when adding tables fails.
		if (! ( processAddedTableNodes( rType, true, backupFile ) && processModifiedTables( rType, true, backupFile ) ) ){
		    return false;
		}//end if
	    }catch(IOException ex){
		// Only an IOException from reading the header is caught here; a ConfUpgradeException from
		// the steps above propagates.
		System.err.println(ex.getMessage());
		return false;
	    }//end
	}//end for updating schema in conf base dir
	String conf = null;
	File	schemaF	= null;
	// Each engine directory's file goes through the same backup, append, add and modify sequence;
	// a directory without DatabaseSchema.conf is skipped.
	for ( int i = 0; i < rdbmss.length; i++ ) {
	    conf	= "conf"+File.separator+rdbmss[i]+File.separator+"DatabaseSchema.conf";
	    schemaF	= new File( home+File.separator+conf );
	    if ( !schemaF.exists() ) {
		continue;
	    }//end if
	    takeBackUp( backupFile, rdbmss[i], false );
	    processCommonNodes( schemaF );
	    if ( !processAddedTableNodes( rdbmss[i], false, backupFile ) || // append
		 !processModifiedTables( rdbmss[i], false, backupFile ) ) { // handle modifications
		return false;
	    }//end if
	}//end for
	return true;
    }
    /**
     * Only constructs an instance; no upgrade runs from here.
     */
    public static void main(String[] args) {
	new SchemaChanges();
    }
}
