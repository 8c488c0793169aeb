/*
 * Applies the table changes listed in SchemaChanges.xml to the DatabaseSchema.conf text files
 * under the home directory's conf folder. updateChanges is the entry point: it sets home, loads
 * the XML root that getEngineNode searches, and reads the current engine from the "#Schema for"
 * comment in conf/DatabaseSchema.conf. It then handles that shared file, and after it the file in
 * each per-engine folder conf/<engine>. For each file it takes a backup under the temp directory,
 * runs the added-table pass and then the modified-table pass. Each pass reads the whole file into
 * a buffer and rewrites it in place, and restores the backup if an IOException occurs.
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

/**
 * processAddedTableNodes and processModifiedTables are public, but both build paths from home and
 * search rootNode, so they only work after updateChanges has set those fields.
 */
public class UpdateSchemaChanges implements ConfChanges
{
    
    /**
     * Points to home/conf/SchemaChanges.xml; set by updateChanges and read through the reader
     * below.
     */
    private File xmlFile = null;
    private XMLDataReader reader = null;
    /**
     * Root of the change document; each child is expected to be an engine node carrying an
     * RDBMS_ENGINE attribute, with ADDED_TABLE and MODIFIED_TABLE nodes beneath it.
     */
    private XMLNode rootNode = null;
    private boolean notAlreadyUpdated = true;
    /**
     * Install directory passed to updateChanges; every conf path in this class is built from it.
     */
    private String home = null;
    
    /**
     * Returns the first root child whose RDBMS_ENGINE attribute, trimmed and lowercased, equals
     * the given name trimmed and lowercased, so "MySQL" matches "mysql ". Every child examined
     * before a match must carry RDBMS_ENGINE, because the value is trimmed without a null check.
     */
    private XMLNode getEngineNode(String rdbms)
    {
        Vector childs = rootNode.getChildNodes();
        XMLNode engine = null;
        boolean done = false;
        for (int i = 0; i < childs.size(); i++) 
        {
            engine = (XMLNode)childs.elementAt(i);
            String rdbmsEngine = (String)engine.getAttribute("RDBMS_ENGINE");
            rdbmsEngine = rdbmsEngine.trim();
            rdbmsEngine = rdbmsEngine.toLowerCase();
            String givenRdbms = rdbms.trim();
            givenRdbms = givenRdbms.toLowerCase();
            if (rdbmsEngine.equals(givenRdbms)) 
            {
                done = true;
                break;
            }
        }
        // After the loop, engine still holds the last child examined, so without this reset a
        // failed search would return an unrelated engine node.
        if (!done) 
        {
            engine = null;
        }
        return engine;
    }
    
    /**
     * Builds a map from each ADDED_TABLE's TABLE_NAME to a Vector whose element 0 is the table's
     * DEFINITION and whose later elements are the DEFINITION of each child node, in document
     * order. An unknown engine yields an empty map. A repeated TABLE_NAME keeps the later entry,
     * because Hashtable.put replaces it. Key order is Hashtable order, not XML order.
     */
    private Hashtable getAddedTables(String rdbms)
    {        
        Hashtable addedTables = new Hashtable(1);
        XMLNode engine = getEngineNode(rdbms);        
        if (engine == null)
        {
            return addedTables;
        }
        Vector childs = engine.getChildNodes();
        for (int i = 0; i < childs.size(); i++) 
        {
            XMLNode table = (XMLNode)childs.elementAt(i);
            String nodeName = table.getNodeName();
            nodeName = nodeName.trim();
            
            if (nodeName.equals("ADDED_TABLE")) 
            {
                String tableName = (String)table.getAttribute("TABLE_NAME");
                String mainTable = (String)table.getAttribute("DEFINITION");
                Vector tableContents = new Vector(1);
                tableContents.addElement(mainTable);
                Vector childOfTable = table.getChildNodes();
                for (int j = 0; j < childOfTable.size(); j++) 
                {
                    XMLNode childTable = (XMLNode)childOfTable.elementAt(j);
                    String dbIndex = (String)childTable.getAttribute("DEFINITION");
                    tableContents.addElement(dbIndex);
                }
                addedTables.put(tableName, tableContents);              
            }
        }
        return addedTables;
    }
     
    /**
     * Collects the table names already defined in the file. A line counts if, once trimmed and
     * lowercased, it starts with "create table"; its third whitespace token is taken and cut at
     * "(", so "create table Foo(id int," gives "Foo". Any exception, such as a line with only two
     * tokens, ends the scan and returns the names found so far.
     */
    private Vector getTableNames(File file)
    {
        BufferedReader br = null;
        String line = null;
        String tableName = null;
        
        Vector tableNameList= new Vector();
        try
        {
            br = new BufferedReader(new FileReader(file));
            while((line = br.readLine()) != null)
            {
                // The check is lowercased, so "CREATE TABLE Foo" is also recognised as an existing
                // table.
                if (line.trim().toLowerCase().startsWith("create table"))
                {                   
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    st.nextToken();
                    tableName = st.nextToken();
                    int index = tableName.indexOf("(");
                    if(index != -1)
                    {
                        tableName = tableName.substring(0, index);
                    }
                    tableNameList.addElement(tableName.trim());
                }
            }
            
        }
        catch(Exception ex)
        {
        }
        return tableNameList;
    }
    
    /**
     * Rewrites the file with a block for each added table that the file does not yet define,
     * placed just before each EndModules line. All other lines are copied unchanged. tableNames is
     * computed once from the original file, so a file with several EndModules lines receives each
     * new table once per such line.
     */
    private void updateChangesInSchema(String rdbms,Hashtable addedTableNodes, File file) throws IOException
    {
        Vector tableNames = getTableNames(file);
        Enumeration addedTables = addedTableNodes.keys();
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;
        
        
        StringBuffer contents = new StringBuffer();
        while ((line = reader.readLine() ) != null)
        {
            // Blank and comment lines are copied first, so a commented-out EndModules never
            // triggers insertion.
            if (line.trim().equals("") || line.trim().startsWith("#"))
            {
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
                continue;
            }
            // The enumeration is renewed for every line, so each EndModules line walks all added
            // tables from the start.
            addedTables = addedTableNodes.keys();
            if (!(line.trim().startsWith("EndModules")))
            {
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
                continue;
            }
            String endmodules = line;
            while(addedTables.hasMoreElements())
            {
                String tableName = (String) addedTables.nextElement();
                // contains is an exact, case-sensitive match against the names getTableNames
                // extracted, so a table already present under a different case is added again.
                if(tableNames.contains(tableName))
                {
                    continue;
                }
                else
                {
                    System.out.println(" [ DatabaseSchema - " + rdbms + " ] : New Table " + tableName + " is Added.");
                    Vector dbData = (Vector) addedTableNodes.get(tableName);
                    StringBuffer indexBuffer = new StringBuffer();
                    for (int i = 0 ; i < dbData.size() ; i++)
                    {
                        String dbString = (String) dbData.elementAt(i);
                        // Only definitions beginning with lowercase "create table" become a create
                        // block, and only ones beginning with uppercase "CREATE INDEX" are
                        // collected as indexes; any other definition text is not written.
                        if (dbString.trim().startsWith("create table"))
                        {
                            contents.append(System.getProperty("line.separator"));
                            contents.append("BeginCreateSchema");
                            contents.append(System.getProperty("line.separator"));
                            
                            // The definition is split on commas to give one column per line. For
                            // example, "create table T (a int, b int, c int)" yields the tokens
                            // "create table T (a int", "b int" and "c int)", which are written as
                            // "create table T (", "a int,", "b int," and "c int)".
                            StringTokenizer tokens = new StringTokenizer(dbString,",");                            
                            while(tokens.hasMoreTokens())
                            {                                
                                String token = tokens.nextToken().trim();                                
                                if (token.startsWith("create table "+tableName))
                                {
                                    int index = token.indexOf("(");
                                    // firstPart keeps everything through the opening parenthesis
                                    // and secondPart holds the first column, so the create line
                                    // and the first column land on separate lines.
                                    String firstPart = token.substring(0,index + 1);
                                    String secondPart = token.substring(index + 1);
                                    contents.append(firstPart);
                                    contents.append(System.getProperty("line.separator"));
                                    contents.append(secondPart+ ",");
                                    contents.append(System.getProperty("line.separator"));
                                    continue;
                                }                                
                                // Every token except the last gets its comma back, and the last
                                // keeps the closing parenthesis it carried in the definition.
                                if(tokens.hasMoreTokens())
                                {
                                    contents.append(token + ",");
                                }
                                else
                                {
                                    contents.append(token);
                                }                                
                                contents.append(System.getProperty("line.separator"));
                            }
                            contents.append("EndCreateSchema");
                            contents.append(System.getProperty("line.separator"));
                        }
                        else if (dbString.trim().startsWith("CREATE INDEX"))
                        {
                            indexBuffer.append(dbString.trim());
                            indexBuffer.append(System.getProperty("line.separator"));
                        }
                    }
                    
                    // An index block is written only when at least one CREATE INDEX definition was
                    // collected. It follows the create block, and the drop block comes after it.
                    if (indexBuffer.length() > 0)
                    {
                        contents.append(System.getProperty("line.separator"));
                        contents.append("BeginIndex");
                        contents.append(System.getProperty("line.separator"));
                        contents.append(indexBuffer.toString());
                        contents.append("EndIndex");
                        contents.append(System.getProperty("line.separator"));
                    }
                    
                    contents.append(System.getProperty("line.separator"));
                    contents.append("BeginDropSchema");
                    contents.append(System.getProperty("line.separator"));
                    // Each added table also gets a drop block naming the table, so the schema can
                    // remove what it creates.
                    contents.append("drop table "+ tableName);
                    contents.append(System.getProperty("line.separator"));
                    contents.append("EndDropSchema");
                    contents.append(System.getProperty("line.separator"));
                    contents.append(System.getProperty("line.separator"));    
                }
            }
            // The original EndModules line is written after the new blocks, so the new tables stay
            // inside the module section.
            contents.append(endmodules);
            contents.append(System.getProperty("line.separator"));      
        }
        reader.close();
        // FileWriter truncates the file on open, which is why the whole content is read into
        // memory and the reader closed before writing begins.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        writer.write(contents.toString());
        writer.flush();
        writer.close();       
    }
    
    /**
     * Reads the shared conf/DatabaseSchema.conf and returns the third whitespace token of the last
     * line starting with "#Schema for"; for example, "#Schema for MySQL database" gives "MySQL".
     * Returns null when no such line exists. A missing file raises an IOException for the caller.
     */
    private String getCurrentSchemaType() throws IOException
    {
        File file = new File(home + File.separator + "conf" + File.separator + "DatabaseSchema.conf");
        BufferedReader br = new BufferedReader(new FileReader(file));
        String line = null;
        String schema = null;
        
        while((line = br.readLine() ) != null)
        {
            if (line.trim().startsWith("#Schema for"))
            {
                StringTokenizer st = new StringTokenizer(line);
                st.nextToken();
                st.nextToken();
                schema = st.nextToken();
            }
        }
        br.close();
        return schema;
    }
    
    /**
     * schemaDir serves both as the engine name looked up in the XML and as the subfolder name
     * under conf when sameSchemaForAll is false. The file must exist even when nothing is to be
     * added, because that check comes first. An empty change map returns true without touching the
     * file. An IOException during the rewrite restores the backup and returns false.
     */
    public boolean processAddedTableNodes(String schemaDir,boolean sameSchemaForAll, File tempFile)
    {
        Hashtable addedTableNodes = getAddedTables(schemaDir);
        String confDirPath = null;
        if (sameSchemaForAll)
        {
            confDirPath = "conf";
        }
        else
        {
            confDirPath = "conf" + File.separator + schemaDir;
        }
        File file = new File(home + File.separator + confDirPath +File.separator + "DatabaseSchema.conf");
        if(!file.exists())
        {
            System.out.println("!!!!!!!!File does not exist : "+ file.toString());
            return false;
        }
        if (addedTableNodes.size() == 0)
        {
            return true;
        }
        try
        {
            updateChangesInSchema(schemaDir,addedTableNodes,file);
            return true;
        }
        catch(IOException exc)
        {
            System.out.println("!!!!!!!!Exception while adding new tables in schema file " +exc.getMessage());
            System.out.println("!!!!!!!!So, reverting back to old file contents");
            revertBackUp(tempFile,schemaDir,sameSchemaForAll);
            return false;
        }
    }
    
    /**
     * Copies the target DatabaseSchema.conf to tempFile/DatabaseSchema.conf, or to
     * tempFile/<schemaDir>/DatabaseSchema.conf for a per-engine file. Nothing is copied when the
     * source is missing. Line endings in the copy become the platform separator because the file
     * is copied line by line. A copy failure is only printed, so a later revert may find no
     * backup.
     */
    private void takeBackUp(File tempFile, String schemaDir, boolean sameSchemaForAll)
    {
        String separator = File.separator;
        String backupPath = tempFile.toString();
        
        String confDirPath = null;
        if (sameSchemaForAll)
        {
            confDirPath = "conf";
        }
        else
        {
            confDirPath = "conf" + separator + schemaDir;
            backupPath = backupPath + separator + schemaDir;
        }
        
        File oldSchema = new File(home + separator + 
                                  confDirPath + separator + 
                                  "DatabaseSchema.conf");//NO I18N
        
        File backupSchema = new File(backupPath + separator + 
                                     "DatabaseSchema.conf");//NO I18N
        if(!oldSchema.exists())
        {
            return;
        }                    
        // An existing backup is never overwritten, so a revert returns the file to its state
        // before the first backup was taken, even across several runs.
        if(backupSchema.exists())
        {
            return;
        }       
        // Creates the backup folder, including the per-engine subfolder, before the copy is
        // written into it.
        backupSchema = new File(backupPath);//NO I18N
        backupSchema.mkdirs(); 
        
        backupSchema = new File(backupPath + separator + "DatabaseSchema.conf");
        // copy the current schema file line by line into the backup location
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(oldSchema));
            StringBuffer contents = new StringBuffer();
            String line = null;
            while((line = br.readLine()) != null)
            {
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
            }
            br.close();
            BufferedWriter writer = new BufferedWriter(new FileWriter(backupSchema));
            writer.write(contents.toString());
            writer.flush();
            writer.close();
        }
        catch(IOException exc)
        {
            System.out.println("!!!!!!!!Exception while taking backup of schema file");
        }
    }
    
    /**
     * Mirrors takeBackUp's path rules and copies the backup over the live schema file. When no
     * backup exists it does nothing, and the possibly partly rewritten file stays as it is.
     */
    private void revertBackUp(File tempFile, String schemaDir, boolean sameSchemaForAll)
    {
        String separator = File.separator;
        String backupPath = tempFile.toString();
        
        String confDirPath = null;
        if (sameSchemaForAll)
        {
            confDirPath = "conf";
        }
        else
        {
            confDirPath = "conf" + separator + schemaDir;
            backupPath = backupPath + separator + schemaDir;
        }
        
        File oldSchema = new File(home + separator + 
                                  confDirPath + separator + 
                                  "DatabaseSchema.conf");//NO I18N
        
        File backupSchema = new File(backupPath + separator + 
                                     "DatabaseSchema.conf");//NO I18N
        if(!backupSchema.exists())
        {
            return;
        }                    
        
        // restore the schema file line by line from the backup
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(backupSchema));
            StringBuffer contents = new StringBuffer();
            String line = null;
            while((line = br.readLine()) != null)
            {
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
            }
            br.close();
            BufferedWriter writer = new BufferedWriter(new FileWriter(oldSchema));
            writer.write(contents.toString());
            writer.flush();
            writer.close();
        }
        catch(IOException exc)
        {
            System.out.println("!!!!!!!!Exception while reverting to backed up schema file");
        }
    }
    /**
     * Same sequence as processAddedTableNodes, but for MODIFIED_TABLE entries rewritten by
     * updateSchema: a missing file returns false, no changes returns true, and an IOException
     * restores the backup and returns false.
     */
    public boolean processModifiedTables(String schemaDir,boolean sameSchemaForAll, File tempFile)
    {
        Hashtable modifiedTables = getModifiedTables(schemaDir);
        
        String confDirPath = null;
        if (sameSchemaForAll)
        {
            confDirPath = "conf";
        }
        else
        {
            confDirPath = "conf" + File.separator + schemaDir;
        }
        File file = new File(home + File.separator + confDirPath + File.separator + "DatabaseSchema.conf");
        if(!file.exists())
        {
            System.out.println("!!!!!!!!File does not exist : "+ file.toString());
            return false;
        }
        if (modifiedTables.size() == 0)
        {
            return true;
        }
        try
        {
            updateSchema(modifiedTables,schemaDir,file);
            return true;
        }
        catch(IOException exc)
        {
            System.out.println("!!!!!!!!Exception while modifying tables in schema file " +exc.getMessage());
            System.out.println("!!!!!!!!So, reverting back to old file contents");
            revertBackUp(tempFile,schemaDir,sameSchemaForAll);
            return false;
        }
    }
    
    /**
     * Builds a map from each MODIFIED_TABLE's NAME to a Vector of exactly three Vectors, in fixed
     * order: the attribute tables of MODIFIED_COLUMNS, the DEFINITION strings of ADDED_INDEX, and
     * the attribute tables of ADDED_COLUMNS. updateSchema reads them by position 0, 1 and 2, so
     * this order must not change. Child nodes with other names are ignored.
     */
    private Hashtable getModifiedTables(String rdbms)
    {
        Hashtable content = new Hashtable(1);
        XMLNode engine = getEngineNode(rdbms);
        if (engine == null) 
        {
            return content;
        }
        Vector childNodes = engine.getChildNodes();
        for (int i = 0; i < childNodes.size(); i++) 
        {
            XMLNode tableName = (XMLNode) childNodes.elementAt(i);
            String name = tableName.getNodeName();
            name = name.trim();
            if (name.equals("MODIFIED_TABLE")) 
            {
                String tableTitle = (String) tableName.getAttribute("NAME");
                Vector tableChilder = tableName.getChildNodes();
                Vector modColsVector = new Vector(1);
                Vector addedIndexesVector = new Vector();
                Vector addedColumnsVector = new Vector();
                Vector modCols = new Vector();
                for (int j = 0; j < tableChilder.size(); j++) 
                {
                    XMLNode modifiedCols = (XMLNode) tableChilder.elementAt(j);
                    String type = modifiedCols.getNodeName();
                    type = type.trim();
                    if (type.equals("MODIFIED_COLUMNS")) 
                    {
                        // Only the attributes present on the node become keys, so later code tests
                        // each key for null before using it.
                        Hashtable colAttributes = new Hashtable();
                        fillAttribute(modifiedCols,"OLDCOLNAME",colAttributes);
                        fillAttribute(modifiedCols,"NEWCOLNAME",colAttributes);
                        fillAttribute(modifiedCols,"OLDCOLTYPE",colAttributes);
                        fillAttribute(modifiedCols,"NEWCOLTYPE",colAttributes);
                        fillAttribute(modifiedCols,"OLDCOLINDEX",colAttributes);
                        fillAttribute(modifiedCols,"OLDCOLINDEX",colAttributes);
                        fillAttribute(modifiedCols,"CONSTRAINTADDED",colAttributes);
                        fillAttribute(modifiedCols,"CONSTRAINTREMOVED",colAttributes);
                        modCols.addElement(colAttributes);
                    }
                    else if (type.equals("ADDED_INDEX")) 
                    {
                        String index = (String) modifiedCols.getAttribute("DEFINITION");
                        addedIndexesVector.addElement(index);
                    }
                    else if (type.equals("ADDED_COLUMNS")) 
                    {
                        // COLINDEX is parsed as an int later to position the column, and COLNAME
                        // and COLTYPE are concatenated into the column text; COLCONST may be
                        // absent.
                        Hashtable addedCols_attributes = new Hashtable();
                        fillAttribute(modifiedCols,"COLNAME",addedCols_attributes);
                        fillAttribute(modifiedCols,"COLTYPE",addedCols_attributes);
                        fillAttribute(modifiedCols,"COLINDEX",addedCols_attributes);
                        fillAttribute(modifiedCols,"COLCONST",addedCols_attributes);
                        addedColumnsVector.addElement(addedCols_attributes);
                    }
                }
                modColsVector.addElement(modCols);
                modColsVector.addElement(addedIndexesVector);
                modColsVector.addElement(addedColumnsVector);
                content.put(tableTitle, modColsVector);
            }
        }
        return content;
    }
    
    /**
     * Hashtable cannot hold a null value, so an attribute that is absent is left out instead of
     * being stored.
     */
    private void fillAttribute(XMLNode node,String attribute,Hashtable content)
    {
        if (node.getAttribute(attribute) != null)
        {
            content.put(attribute,(String) node.getAttribute(attribute));
        }
    }
    
    /**
     * 1-based position of the column currently being processed inside a matched create block. It
     * is reset to 1 at each matched table, compared with the COLINDEX values of added columns, and
     * advanced for every column written, whether existing or inserted.
     */
    private int columnCount = 0;
    /**
     * Copies the file and rewrites each create block whose header names a modified table. Inside a
     * block it inserts added columns at their COLINDEX positions, applies column renames and type
     * or constraint changes, and appends added columns past the last existing one. It then adds
     * indexes: inside the create statement for mysql, or as a BeginIndex block after
     * EndCreateSchema for the other listed engines.
     */
    private void updateSchema(Hashtable schemaTableNodes, String schemaDir,File file) throws IOException
    {
        String rdbms = schemaDir.toLowerCase();
        rdbms = rdbms.trim();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;
        
        StringBuffer contents = new StringBuffer();
        
        while ((line = reader.readLine() ) != null)
        {
            if (line.trim().equals(""))
            {
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
                continue;
            }
            
            if (line.trim().startsWith("#"))
            {
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
                continue;
            }
            
            Enumeration modTables = schemaTableNodes.keys();
            // found becomes false once a table has matched this line, ending the table loop so
            // that a line is rewritten for at most one table.
            boolean found = true;
            
            while (modTables.hasMoreElements() && found)
            {
                String tableName = (String) modTables.nextElement();
                
                // A cheap substring filter runs before checkLine. checkLine then requires the
                // exact name, so with tableName "Foo" the line "create table FooBar (" passes here
                // but is rejected there.
                if (!(line.trim().indexOf(tableName) != -1 && line.indexOf("create") != -1 && line.indexOf("table") != -1))
                {
                    continue;
                }
                if (!checkLine(line, tableName))
                {
                    continue;
                }
                
                Vector modifiedTableNodes = (Vector) schemaTableNodes.get(tableName);
                Vector modColumns = (Vector) modifiedTableNodes.elementAt(0);
                Vector addedIndexes = (Vector) modifiedTableNodes.elementAt(1);
                Vector addedColumns = (Vector) modifiedTableNodes.elementAt(2);
                // Positions of the added columns. A missing or non-numeric COLINDEX throws
                // NumberFormatException, which is not an IOException, so the callers' revert does
                // not run for it.
                int[] colIndex = getAddColIndexes(addedColumns);
                
                found = false;
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
                
                // Reads the block body up to the first line containing EndCreateSchema. Each
                // matched create block must be closed by such a line, because the loop
                // dereferences line without a null check.
                line = reader.readLine();
                columnCount = 1;
                boolean indexesAdded = false;
                while(line.trim().indexOf("EndCreateSchema") == -1)
                {
                    // Blank lines inside the block are dropped from the output and do not advance
                    // columnCount.
                    if (line.trim().equals(""))
                    {
                        line = reader.readLine();
                        continue;
                    }
                    
                    // For mysql, a body line that already contains one of the added index
                    // definitions marks the indexes as present, so they are not appended again at
                    // the end of the block.
                    if (rdbms.equals("mysql") && !indexesAdded && addedIndexes.size() > 0)
                    {
                        for (int z = 0 ; z < addedIndexes.size() ; z++)
                        {
                            if (line.indexOf((String)addedIndexes.elementAt(z)) != -1)
                            {
                                indexesAdded = true;
                                break;
                            }
                        }
                    }
                    
                    // A single comma-separated token means one column on this line; more than one
                    // means several columns share the line and are handled one by one.
                    StringTokenizer tokens = new StringTokenizer(line.trim(),",");
                    int noOfTokens = tokens.countTokens();
                    if (noOfTokens == 1)
                    {
                        boolean isColumnModified = false;
                        // While the current position belongs to an added column, the added
                        // column's name is compared with this line's leading name. A match means
                        // the column is already in the file, so insertion stops; otherwise the
                        // added column is written first and the position advances. Example: with
                        // positions {2,3} and columnCount 2, existing line "c int," is preceded by
                        // both added columns and ends up counted as column 4.
                        while(!isColumnModified)
                        {
                            if (!isInList(colIndex,columnCount))
                            {
                                break;
                            }
                            String columnToAdd = getAddedColumn(addedColumns,columnCount).trim();
                            String columnName = columnToAdd.substring(0, columnToAdd.indexOf(" "));
                            
                            // The leading name runs through the second quote for quoted names, so
                            // "\"Col\" int," gives "\"Col\"", or through the first space for plain
                            // names, so "col int," gives "col ", which is trimmed before the
                            // comparison.
                            int indexOfSecondQuote = line.trim().indexOf("\"",1);
                            if (indexOfSecondQuote == -1)
                            {
                                indexOfSecondQuote = line.trim().indexOf(" ");
                            }
                            String lineString = line.trim().substring(0,indexOfSecondQuote +1);
                            
                            if(columnName.trim().equals(lineString.trim()))
                            {
                                isColumnModified = true;
                            }
                            if (!isColumnModified)
                            {
                                if (columnToAdd.trim().length() != 0)
                                {
                                    contents.append(columnToAdd);
                                    contents.append(System.getProperty("line.separator"));
                                    columnCount++;
                                }
                            }
                        }
                    }
                    else if(noOfTokens > 1)
                    {
                        // The line is rebuilt token by token into tmpLine, with any added columns
                        // whose positions fall before a token placed ahead of it. Each token
                        // counts as one column. Tokens are joined with no space, so "a int, b
                        // int," becomes "a int,b int,".
                        boolean isColumnModified = false;
                        String tmpLine = "";
                        int tokenCount = 0;
                        boolean isSpecial = false;
                        // StringTokenizer drops the empty token after a trailing comma, so
                        // isSpecial records that comma and restores it on the last token.
                        if (line.trim().endsWith(","))
                        {
                            isSpecial = true;
                        }
                        while(tokens.hasMoreElements())
                        {
                            tokenCount++;
                            String token = (String) tokens.nextElement();
                            if((tokenCount < noOfTokens) ||  isSpecial)
                            {
                                token = token.trim() + ",";
                            }
                            // isColumnModified is set once for the whole line, so after one token
                            // matches an added column's name, no further insertions are made for
                            // the later tokens of this line.
                            while(!isColumnModified)
                            {
                                if (!isInList(colIndex,columnCount))
                                {
                                    break;
                                }
                                String columnToAdd = getAddedColumn(addedColumns,columnCount).trim();
                                String columnName = columnToAdd.substring(0, columnToAdd.indexOf(" "));
                                
                                int indexOfSecondQuote = token.trim().indexOf("\"",1);
                                if (indexOfSecondQuote == -1)
                                {
                                    indexOfSecondQuote = token.trim().indexOf(" ");
                                }
                                String lineString = token.trim().substring(0,indexOfSecondQuote +1);
                                
                                if(columnName.trim().equals(lineString.trim()))
                                {
                                    isColumnModified = true;
                                }
                                if (!isColumnModified)
                                {
                                    if (columnToAdd.trim().length() != 0)
                                    {
                                        tmpLine = tmpLine + columnToAdd;
                                        columnCount++;
                                    }
                                }
                            }
                            tmpLine = tmpLine + token;
                            columnCount++;
                        }
                        line = tmpLine;
                        // Each token already advanced columnCount, and the loop bottom adds one
                        // more. This decrement makes a line of n tokens advance the count by
                        // exactly n: from 3, two tokens give 5, then 4, then 5 again after the
                        // bottom increment.
                        columnCount--;
                    }
                    // Applies every MODIFIED_COLUMNS entry to the line. Each entry must carry
                    // OLDCOLNAME, since String.indexOf throws on a null argument.
                    for (int i = 0 ; i < modColumns.size() ; i++)
                    {
                        Hashtable modifications = (Hashtable) modColumns.elementAt(i);
                        String colName = null;
                        if(line.indexOf((String)modifications.get("OLDCOLNAME")) != -1 )
                        {
                            // Here a plain leading name excludes the space ("col int" gives
                            // "col"), so it can be compared with OLDCOLNAME directly; quoted names
                            // keep both quotes, so OLDCOLNAME must include them to match.
                            int indexOfSecondQuote = line.trim().indexOf("\"",1);
                            if (indexOfSecondQuote == -1)
                            {
                                indexOfSecondQuote = line.trim().indexOf(" ");
                                if (indexOfSecondQuote != -1)
                                {
                                    colName = line.trim().substring(0,indexOfSecondQuote);
                                }
                            }
                            else
                            {
                                colName = line.trim().substring(0,indexOfSecondQuote +1);
                            }
                        }
                        if(modifications.get("OLDCOLNAME") != null && colName != null
                           && colName.equals((String)modifications.get("OLDCOLNAME")))
                        {
                            line = modifyLine(line,modifications);
                        }
                        else if (noOfTokens > 1)
                        {
                            if (modifications.get("OLDCOLNAME") != null && line.indexOf((String)modifications.get("OLDCOLNAME")) != -1)
                            {
                                line = modifyLine(line,modifications);
                            }
                        }
                    }
                    
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                    line = reader.readLine();
                    columnCount++;
                }
                // When columnCount, now one past the last existing column, is an added position,
                // the last body line's final character (its ")") and separator are removed and a
                // comma is added. The remaining consecutive added columns follow, and the last
                // one's trailing comma becomes ")". Example: "b int)" becomes "b int," followed by
                // "x int)".
                if (isInList(colIndex,columnCount))
                {
                    contents.delete((contents.length() - (System.getProperty("line.separator").length() +1)),contents.length());
                    contents.append(",");
                    contents.append(System.getProperty("line.separator"));
                    while(isInList(colIndex,columnCount))
                    {
                        String column = getAddedColumn(addedColumns,columnCount);
                        if (column.trim().length() != 0)
                        {
                            contents.append(column);
                            contents.append(System.getProperty("line.separator"));
                            columnCount++;
                        }
                    }
                    contents.delete((contents.length() - (System.getProperty("line.separator").length() +1)),contents.length());
                    contents.append(")");
                    contents.append(System.getProperty("line.separator"));
                }
                // For mysql the indexes go inside the create statement: the closing ")" of the
                // last line is replaced by a comma and the definitions are listed comma-separated,
                // the last closed by ")". For example, two indexes give "INDEX i1 (a)," and "INDEX
                // i2 (b))".
                if (rdbms.equals("mysql") && !indexesAdded && addedIndexes.size() > 0)
                {
                    contents.delete((contents.length() - (System.getProperty("line.separator").length() +1)),contents.length());
                    contents.append(",");
                    contents.append(System.getProperty("line.separator"));
                    for (int i = 0 ; i < addedIndexes.size() ; i++)
                    {
                        contents.append((String) addedIndexes.elementAt(i));
                        if (i == addedIndexes.size() -1 )
                        {
                            contents.append(")");
                        }
                        else
                        {
                            contents.append(",");
                        }
                        contents.append(System.getProperty("line.separator"));
                    }
                }
                else if(addedIndexes.size() > 0)
                {
                    // Engine names are compared in lowercase against this fixed list; an engine
                    // that is neither in it nor mysql gets no added indexes written.
                    if(rdbms.equals("oracle") || rdbms.equals("mssql") || 
                       rdbms.equals("solid") || rdbms.equals("sybase") || 
                       rdbms.equals("timesten") || rdbms.equals("informix"))
                    {
                        // line still holds the EndCreateSchema line here, so it is written before
                        // the buffered remainder of the block.
                        contents.append(line);
                        contents.append(System.getProperty("line.separator"));
                        
                        line = reader.readLine();
                        
                        StringBuffer restContents = new StringBuffer();
                        
                        boolean isAlreadyAdded = false;
                        
                        // Reads until the next BeginCreateSchema, or until the end of the file.
                        while(line != null && line.trim().indexOf("BeginCreateSchema") == -1)
                        {
                            if (!isAlreadyAdded)
                            {
                                for (int i = 0 ; i < addedIndexes.size() ; i++)
                                {
                                    if (line.indexOf((String)addedIndexes.elementAt(i)) != -1)
                                    {
                                        isAlreadyAdded = true;
                                        break;
                                    }
                                }
                            }
                            
                            restContents.append(line);
                            restContents.append(System.getProperty("line.separator"));
                            line = reader.readLine();
                        }                 
                        
                        if (isAlreadyAdded)
                        {
                            contents.append(restContents.toString());
                        }
                        else
                        {
                            contents.append(System.getProperty("line.separator"));
                            contents.append("BeginIndex");
                            contents.append(System.getProperty("line.separator"));
                            for (int i = 0 ; i < addedIndexes.size() ; i++)
                            {
                                contents.append((String) addedIndexes.elementAt(i));
                                contents.append(System.getProperty("line.separator"));
                            }
                            contents.append("EndIndex");
                            contents.append(System.getProperty("line.separator"));
                            contents.append(restContents.toString());
                        }
                    }
                }
            }
            // Writes the line still pending: the unmatched original line, the EndCreateSchema line
            // after a rewrite, or the next BeginCreateSchema line held back by the index scan. It
            // is null only when that scan reached the end of the file.
            if (line != null)
            {
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
            }
        }
        reader.close();
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        writer.write(contents.toString());
        writer.flush();
        writer.close();       
    }
    
    /**
     * Accepts only a line whose text before the first "(" is exactly the three tokens "create",
     * "table" and the name, compared case-sensitively. For example, "create table Foo (id int,"
     * passes for Foo, while "CREATE TABLE Foo (" and "create table Foo_bak (" do not.
     */
    private boolean checkLine(String line, String tableName)
    {
        boolean returnValue = false;
        int index = line.indexOf("(");
        if (index != -1)
        {
            line =  line.substring(0,index);
        }
        StringTokenizer tokens = new StringTokenizer(line.trim());
        if(tokens.countTokens() == 3)
        {
            String token1 = tokens.nextToken().trim();
            String token2 = tokens.nextToken().trim();
            String token3 = tokens.nextToken().trim();
            if(token1.equals("create") && token2.equals("table") && token3.equals(tableName.trim()))
            {
                returnValue = true;
            }
        }
        return returnValue;
    }
    
    /**
     * Returns the parsed COLINDEX of each added column, in the same order as the Vector. A null
     * Vector gives an empty array, which isInList treats as no positions.
     */
    private int[] getAddColIndexes(Vector addedColumns)
    {
        if (addedColumns == null)
        {
            return new int[0];
        }
        int addedColumnsSize = addedColumns.size();
        int[] indices = new int[addedColumnsSize];
        for (int i =0; i < addedColumnsSize; i++)
        {
            indices[i]  = Integer.parseInt((String)((Hashtable)addedColumns.elementAt(i)).get("COLINDEX"));
        }
        return indices;
    }
    
    /**
     * Linear scan over a few positions; a null or empty array never matches, so no columns are
     * inserted.
     */
    private boolean isInList(int[] array, int index)
    {
        if (array == null || array.length == 0)
        {
            return false;
        }
        for(int num : array)
        {
            if (num == index)
            {
                return true;
            }
        }
        return false;        
    }
    
    /**
     * Returns the first added column whose COLINDEX equals columnIndex, built as COLNAME, a space,
     * COLTYPE, then a space and COLCONST when present, always ending with a comma. For example,
     * "status", "int" and "NOT NULL" give "status int NOT NULL,". Returns "" when no column sits
     * at that position.
     */
    private String getAddedColumn(Vector addedColumns, int columnIndex)
    {
        if (addedColumns == null)
        {
            return "";
        }
        int addedColumnsSize = addedColumns.size();
        for (int i =0; i < addedColumnsSize; i++)
        {
            Hashtable attributes = (Hashtable)addedColumns.elementAt(i);
            int index = Integer.parseInt((String)attributes.get("COLINDEX"));
            if(index == columnIndex)
            {
                String columnName = (String) attributes.get("COLNAME");
                String columnType = (String) attributes.get("COLTYPE");
                String columnConst = (String) attributes.get("COLCONST");
                String column = columnName + " " +  columnType;
                if (columnConst != null)
                {
                    column = column + " " + columnConst;
                }
                column = column + ",";
                return column;
            }
        }
        return "";
    }
    
    /**
     * A line with commas is split into parts, each part is passed to modifySingleLine, and the
     * parts are rejoined with "," and no spaces; a trailing comma is restored if the original had
     * one, so "a int," stays "a int,". A comma-free line is only modified when it ends in ")",
     * which is removed first and appended again; any other comma-free line comes back trimmed and
     * unchanged.
     */
    private String modifyLine(String line,Hashtable modificationHash)
    {
        String returnLine = "";
        boolean isSpecial = false;
        line = line.trim();
        if (line.indexOf(",") != -1)
        {
            
            if (line.endsWith(","))
            {
                isSpecial = true;
            }
            StringTokenizer tokens = new StringTokenizer(line,",");
            while(tokens.hasMoreElements())
            {
                String element = (String) tokens.nextElement();
                element = element.trim();
                returnLine = returnLine + modifySingleLine(element,modificationHash);
                if (tokens.hasMoreElements())
                {
                    returnLine = returnLine + ",";
                }
            }
            if (isSpecial)
            {
                returnLine = returnLine + ",";
            }
        }
        else
        {
            if (line.endsWith(")"))
            {
                String lineWithoutLastBrace = line.substring(0, line.length() -1);
                returnLine = modifySingleLine(lineWithoutLastBrace,modificationHash) + ")";
            }
            else
            {
                returnLine = line;
            }
        }
        return returnLine;
    }
    
    /**
     * Rewrites one column definition according to one MODIFIED_COLUMNS entry. Text that does not
     * contain OLDCOLNAME, or that starts with PRIMARY or index, is returned unchanged. NEWCOLNAME
     * replaces the name, and if the text after the name starts with OLDCOLTYPE, NEWCOLTYPE
     * replaces the type. CONSTRAINTREMOVED is deleted from the remainder and CONSTRAINTADDED is
     * appended unless already there. Example: "status int DEFAULT 0" becomes "state bigint DEFAULT
     * 0 NOT NULL".
     */
    private String modifySingleLine(String line,Hashtable modficationHash)
    {
        String returnValue = null;
        String oldColName = null;
        String newColName = null;
        String oldColType = null;
        String newColType = null;
        String oldColIndex = null;
        String newColIndex = null;
        String constraintAdded = null;
        String constraintRemoved = null;
        
        if (modficationHash.get("OLDCOLNAME") != null)
        {
            oldColName = (String) modficationHash.get("OLDCOLNAME");
        }
        if (modficationHash.get("NEWCOLNAME") != null)
        {
            newColName = (String) modficationHash.get("NEWCOLNAME");
        }
        if (modficationHash.get("OLDCOLTYPE") != null)
        {
            oldColType = (String) modficationHash.get("OLDCOLTYPE");
        }
        if (modficationHash.get("NEWCOLTYPE") != null)
        {
            newColType = (String) modficationHash.get("NEWCOLTYPE");
        }
        if (modficationHash.get("OLDCOLINDEX") != null)
        {
            oldColIndex = (String) modficationHash.get("OLDCOLINDEX");
        }
        if (modficationHash.get("NEWCOLINDEX") != null)
        {
            newColIndex = (String) modficationHash.get("NEWCOLINDEX");
        }
        if (modficationHash.get("CONSTRAINTADDED") != null)
        {
            constraintAdded = (String) modficationHash.get("CONSTRAINTADDED");
        }
        if (modficationHash.get("CONSTRAINTREMOVED") != null)
        {
            constraintRemoved = (String) modficationHash.get("CONSTRAINTREMOVED");
        }
        returnValue = "";
        if(line.indexOf(oldColName) != -1 && !line.startsWith("PRIMARY") && !line.startsWith("index")) 
        {
            int indexOfSecondQuote = -1; 
            String colName = null;
            indexOfSecondQuote = line.trim().indexOf("\"",1);
            if (indexOfSecondQuote == -1)
            {
                indexOfSecondQuote = line.trim().indexOf(" ");
                if (indexOfSecondQuote == -1)
                {
                    // A single word without spaces or quotes has no type to rewrite, so it is
                    // returned as given.
                    return line;
                }
                colName = line.trim().substring(0,indexOfSecondQuote);
            }
            else
            {
                colName = line.trim().substring(0,indexOfSecondQuote +1);                        
            }                  
            // Callers pass trimmed text, so the index found on line.trim() is also valid on line
            // here.
            String restLine = line.substring(indexOfSecondQuote +1).trim();
            
            if(oldColName != null && colName != null && oldColName.trim().equals(colName.trim()))
            {
                String name = null;
                if (newColName != null)
                {
                    name = newColName;
                }
                else
                {
                    name = oldColName;
                }
                name = name.trim();
                if (oldColType != null && restLine.startsWith(oldColType.trim()))
                {
                    String rest = restLine.substring(oldColType.trim().length()).trim();
                    if (newColType != null)
                    {
                        returnValue = name + " " + newColType;
                    }
                    else
                    {
                        returnValue = name + " " + oldColType;
                    }
                    returnValue = returnValue.trim();
                    // The CONSTRAINTREMOVED text is taken out of the remainder, which is then
                    // appended once below.
                    if (rest != null && constraintRemoved != null)
                    {
                        rest = rest.replace(constraintRemoved.trim(), "").trim();
                    }
                    // CONSTRAINTADDED is appended after the remainder only when the remainder does
                    // not already contain it, so running the change twice does not duplicate the
                    // constraint.
                    if (constraintAdded != null)
                    {
                        if (rest != null)
                        {
                            if (rest.indexOf(constraintAdded) != -1)
                            {
                                returnValue = returnValue + " " +  rest;
                            }
                            else
                            {
                                returnValue = returnValue + " " +  rest + " " + constraintAdded;
                            }
                        }
                        else
                        {
                            returnValue = returnValue + " " +  constraintAdded; 
                        }
                    }
                    else if (rest != null && (constraintRemoved == null || !rest.equals(constraintRemoved)))
                    {
                        returnValue = returnValue +" " + rest;
                    }
                }
                else
                {
                    // When the type does not match OLDCOLTYPE, or OLDCOLTYPE is absent, only the
                    // name changes and the rest of the definition is kept as written.
                    returnValue = name + " " + restLine;
                }
            }
            else
            {
                // A different column whose text merely contains the old name, such as "status_old
                // int" for "status", is kept, with its name and rest rejoined by a single space.
                returnValue = colName + " " + restLine;
            }
            returnValue = returnValue.trim();
        }
        else
        {
            returnValue = line;
        }
        return returnValue;
    }
    
    
    /**
     * Sets home, makes tempFile/conf the backup root, and loads the XML root before any pass runs.
     * The shared conf file is handled first, then each engine folder in array order. The first
     * failure returns false and leaves the later files unprocessed. Each file is backed up before
     * either pass runs, so a revert in either pass restores the content from before this run.
     */
    public boolean updateChanges(XMLNode node, String path, File tempFile)
    {
        home = path;
        
        File fileDir = new File(tempFile.toString() + File.separator + "conf");
        if(!fileDir.exists())
        {
            fileDir.mkdirs();
        }
        
        xmlFile = new File(home+File.separator+"conf"+File.separator+"SchemaChanges.xml");        
        reader = new XMLDataReader(xmlFile.toString(), false);
        rootNode= reader.getRootNode();
        
        // These spellings name the per-engine folders under conf and are also passed to
        // getEngineNode, which ignores case. A detected engine is mapped to its spelling here, and
        // an unrecognised name is used as read.
        String[] schemas =  {"Oracle", "MySQL", "MSSQL", "solid","sybase", "TimesTen", "Informix"};
        try
        {
            String currentSchemaType = getCurrentSchemaType();
            if (currentSchemaType.trim().equalsIgnoreCase("ORACLE"))
            {
                currentSchemaType = schemas[0];
            }
            else if (currentSchemaType.trim().equalsIgnoreCase("MYSQL"))
            {
                currentSchemaType = schemas[1];
            }
            else if (currentSchemaType.trim().equalsIgnoreCase("MSSQL"))
            {
                currentSchemaType = schemas[2];
            }
            else if (currentSchemaType.trim().equalsIgnoreCase("SOLID"))
            {
                currentSchemaType = schemas[3];
            }
            else if (currentSchemaType.trim().equalsIgnoreCase("SYBASE"))
            {
                currentSchemaType = schemas[4];
            }
            else if (currentSchemaType.trim().equalsIgnoreCase("TIMESTEN"))
            {
                currentSchemaType = schemas[5];
            }
            else if (currentSchemaType.trim().equalsIgnoreCase("INFORMIX"))
            {
                currentSchemaType = schemas[6];
            }
            takeBackUp(fileDir,currentSchemaType,true);
            boolean statusAdd = processAddedTableNodes(currentSchemaType,true,fileDir);
            // The modified-table pass runs only when the added-table pass succeeded, so a failed
            // add is not followed by further edits to the restored file.
            boolean statusMod = statusAdd && processModifiedTables(currentSchemaType,true,fileDir);
            if(!statusAdd || !statusMod)
            {
                return false;
            }
        }
        catch(IOException exc)
        {
            System.err.println(exc.getMessage());
            return false;
        }
        
        for (int i = 0 ; i < schemas.length ; i++)
        {
            takeBackUp(fileDir,schemas[i],false);
            // A missing conf/<engine>/DatabaseSchema.conf makes this return false, which stops the
            // whole update even for engines with no listed changes.
            boolean statusAdd = processAddedTableNodes(schemas[i],false,fileDir);
            boolean statusMod = statusAdd && processModifiedTables(schemas[i],false, fileDir);
            if(!statusAdd || !statusMod)
            {
                return false;
            }                                    
        }
        return true; 
    }
    
    
    public static void main(String args[])
    {
        // Only constructs an instance without calling updateChanges, so running the class directly
        // changes no file.
        new UpdateSchemaChanges();
    }
    
}
