/*
 * Reads a list of bean class names, each tagged BASE or DERIVED, loads the classes, and turns each
 * class's BeanInfo property descriptors into a create-table, drop-table and index block plus alias
 * lines that map each property to its upper-cased column name. main parses the command options
 * into values and passes the output directory and list file to createConfFile. The GUI constructor
 * first writes a one-line list file and then takes the same path. createConfFile calls getClasses,
 * which fills base in step with the class array, then calls createSchema for each class,
 * collecting output in schemabuf and aliasbuf, and finally calls writeDetailsToFiles. errorCode is
 * set to -1 on failure and to 1 after a successful read or write.
 */
package com.adventnet.dbutil;

import com.adventnet.nms.tools.objtorel.DBUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  GenerateTables creates the schema file from the given properties file.
 *  As mentioned in the usage, if no option is given the default out directory
 *  is <Current Directory>, if no WebNMS Home is given the default home directory is ".." and the default 
 *  Database is MySQL
 *  Optional parameters
 *  <br>
 *  -o<br>
 *  -h<br>
 *  -db<br>
 **/  
public class GenerateTables {
	/**
	 * Loaded bean classes, in the same order as the entries in base; createConfFile stores here
	 * the array that getClasses returns.
	 */
	private Class beanClass[];
	/**
	 * BASE or DERIVED token for each list line, at the same index as the class; createSchema reads
	 * it by that index, and nothing here clears it.
	 */
	private Vector base = new Vector();
	private Vector dataBase = new Vector();

	/**
	 * Row 0 holds Java type names, row 1 the SQL type written for a column, and row 2 the size
	 * placed in parentheses. createSchema indexes the columns as int, boolean, long, String,
	 * float, Date, Time, Timestamp, double; the blank columns are used only after
	 * setJavaDbMapDataTypes replaces the whole table.
	 */
	private String javaDbMapDataTypes[][] = {
		{"int",		"boolean",	"long",			"String",	"float",			" ",		"  ",						"  ",					"  "},
		{"INTEGER",	"VARCHAR",	"VARCHAR",		"VARCHAR",	"DECIMAL",			"  ",		"  ",						"  ",					"  "},
		{"",			"10",		"25",			"50",		"8,2",				"",			"",								"",						""}
	};

	/**
	 * Database name taken from -db; isValidDB overwrites it with the matching name from the vendor
	 * list.
	 */
	private String dbFromXml = "MySQL";
	private String dataBaseList[] = null;
	/**
	 * Home directory under which conf/SQLDatatypes.xml is looked up.
	 */
	private String nmsHome= ".."+File.separator;
	/**
	 * Collects every schema block between opening and closing module lines, or between blank lines
	 * under the GUI.
	 */
	public StringBuffer schemabuf = new StringBuffer();
	public StringBuffer aliasbuf  = new StringBuffer();
	boolean isGUI = false;
	String OutputDir = new String();

	static String usage = "java com.adventnet.dbutil.GenerateTables -m <filename> -o <Output Directory> -h <WebNMS Home Directory> -db <Database Name>" ;
	static String options[] = { "-m", "-o", "-h", "-db"};
	/**
	 * Holds the value for the option at the same index in options; the home and database entries
	 * start with defaults, while -m and -o start null.
	 */
	String values[] = {null, null, ".."+File.separator, "MySQL"};

	ByteArrayOutputStream bout = null;
	PrintStream pout = null;
	PrintStream pold = null;
	int errorCode=0;
	
	/**
	 * Set only when -db has a value; it switches type lookup to the table read from the XML file
	 * and allows Date, Time, Timestamp and double columns.
	 */
	boolean hasDBParameter = false;
	/**
	 * Decides whether a missing datatype file is reported as an invalid home or an assumed one.
	 */
	boolean isHomeGiven = false;
       private String lineSep = System.getProperty("line.separator");
    
    
    /**
     * Writes the given class name as a DERIVED entry into mylinkobject.conf
     * in the given directory and generates the schema and alias files from it.
     * @param isGUI denotes whether the method called through the GUI.
     * @param filename denotes the class name to be written to mylinkobject.conf.
     * @param dir denotes the directory where the files have to be generated.
     */
public GenerateTables(boolean isGUI,String filename,String dir) {

	this.isGUI = isGUI;
	String sep = File.separator ;
	String dirname = dir + sep;
	String dirfile = "mylinkobject.conf" ;
	FileOutputStream fos = null;
	try
	{
		// The list file is overwritten with one line, "<class>   DERIVED", which getClasses later
		// splits into exactly two tokens, so the class is always handled as DERIVED.
		fos = new FileOutputStream(dirname+dirfile);
		filename = filename + "   DERIVED";
		fos.write(filename .getBytes());
		fos.close();
	}
	catch(FileNotFoundException fne)
	{
		System.err.println( "File not found"+ dirname+dirfile );
		setErrorCode(-1);
		return;
	}
	catch(IOException ioe)
	{
		System.err.println( "Unexpected I/O error "+ioe.getMessage() );
		setErrorCode(-1);
		return;
	}

	// dirname keeps its trailing separator because, under the GUI, getClasses joins the path and
	// file name directly.
	createConfFile(dirname,"mylinkobject.conf");
}

/**
 * Reading the schema sets errorCode to 1, so check getErrorCode first.
 */
public String getDatabaseSchema() {
	setErrorCode(1);
	return schemabuf.toString();
}

public String getDatabaseAlias() {
	setErrorCode(1);
	return aliasbuf.toString();
}

public int getErrorCode()
{
	return errorCode;
}

public void setErrorCode(int value)
{
	errorCode =value;
}

GenerateTables() {}

/**
 *  resolves individual options 
 *
 */

private String getOptionValue(int index, String tokens[])
{
	String value = null;
	
	try{
		value = tokens[index+1];
		if(value.startsWith("-"))
			return null;
	}catch( ArrayIndexOutOfBoundsException ae){
		return null;
	}
	
	if( tokens[index].trim().equals("-h"))
	{
		File nmsHomeFile = new File (tokens[index+1]+File.separator+"conf"+File.separator+"SQLDatatypes.xml");
		if(nmsHomeFile.exists())
		{
			nmsHome = tokens[index+1];
			isHomeGiven = true;
		}
		else
		{
			System.out.println("\nInvalid WebNMS Home Directory");
			System.exit(-1);
		}
	}
	
	if( tokens[index].trim().equals("-db"))
	{
		hasDBParameter = true;
		dbFromXml = tokens[index+1];
	}
			
	return tokens[index+1];
}

/**
 *  searches for the option in the option array
 *  @param val Value to be searched for.
 *  @param options array where the value has to be searched.
 *
 */
private int getOptionIndex(String val, String options[]){
        for(int i=0; i<options.length ; i++)
                if(val.equalsIgnoreCase(options[i]))
                        return i;
        return -1;
}

/**
 *  resolves command line options
 */

private int resolveCmdLineOptions(String args[], String val[], String OutputDir[] ,String usage){
	int optionIndex;

	if(args.length == 0)
	{	
		System.out.println(usage);
		return -1;
	}
	
	for(int i=0; i<args.length; i++)
	{
		if(args[i].startsWith("-"))
	
		{
			optionIndex = getOptionIndex(args[i] , val);
			if(optionIndex == -1)
			{
				System.out.println("Ignoring Unknown Option : "+ args[i]);
				continue;
			}
			OutputDir[optionIndex] = getOptionValue(i,args);
		
			if(OutputDir[optionIndex] == null)
				OutputDir[optionIndex] = null;
			else 
				i++;
		}
	}
	return 1;

}
	
	/**
	 * The parameters are the options given in the usage:
	 * -m input file, -o output directory, -h WebNMS home directory, -db database name
	 */

	public static void main(String args[]) {

		// The no-argument constructor leaves isGUI false, so the list file must exist and is read
		// by its given path.
		GenerateTables gt = new GenerateTables();
		
		if(gt.resolveCmdLineOptions( args, options, gt.values, usage) == -1)
			return;
		// Without -o the current directory is used; the separator is appended because
		// createConfFile passes this on as the output directory.
		if(gt.values[1] == null)
			gt.values[1] = System.getProperty("user.dir");

		gt.values[1] = gt.values[1]+File.separator ;
			
		// values[2] is null only when -h was given without a value; otherwise the default or the
		// given home is used.
		if(gt.values[2] != null)
			gt.setNmsHome(gt.values[2].trim());

		if(gt.values[0] != null)
			gt.createConfFile(gt.values[1],gt.values[0]);
		else
			System.out.println(usage);
	}

	/**
	 * Descriptors come from beanClass at the given index, which createConfFile passes as the same
	 * class; tempclass only names the class in messages. Returns the text block, or null after
	 * printing the problem.
	 */
	private String createSchema(Class tempclass, int baseClass)
	{
		PropertyDescriptor pd[] = null;
		PropertyDescriptor tpd[] = null;
		String classname = null;
		Method md[] = null;
		Vector keyclm = new Vector();
		String dataBase ="";
		StringBuffer tablePrinter = new StringBuffer();

		try
		{
			BeanInfo bi = Introspector.getBeanInfo(beanClass[baseClass]);
			if(bi == null)
			{
				System.out.println(
"One of Method Descriptors or Property Descriptors is NULL");
				setErrorCode(-1);
				return null;
			}

			pd = bi.getPropertyDescriptors();

			// Descriptors are reordered into this array by the number in each short description.
			tpd  = new PropertyDescriptor[pd.length];
			classname = beanClass[baseClass].getName();
			// The simple class name becomes the table name, for example "a.b.Node" becomes "Node".
			classname = classname.substring(classname.lastIndexOf('.')+1);
			tablePrinter.append(lineSep+"BeginCreateSchema"+lineSep+"create table "+classname+"(");
			aliasbuf.append(lineSep+lineSep+"# In the Table "+classname+lineSep);
		}
		catch(Exception ex)
		{
			System.out.println(
"Please Check for the following \n1)"+
" Null Method Descriptors\n2) Null Property Descriptors \n3)" +
" Invalid Property Names"+ex.getMessage());
			setErrorCode(-1);
			return null;
		}

		//  Storing in order the property descriptor according to the 
		//  short description given in BeanInfo file. 
		for(int pref =0; pref < pd.length;pref++)
		{

			try{
				// Each short description must be an integer that gives the column position, a
				// distinct index from 0 to count-1, so that every slot is filled; non-numeric text
				// aborts this class.
				tpd[Integer.parseInt(pd[pref].getShortDescription())] = pd[pref];
			}catch(NumberFormatException ne )
            {
                System.out.println("Please give a numeric argument for " +
                "" +
				"setShortDescription()" +
                " method in "+classname+"BeanInfo.java");
                setErrorCode(-1);
                return null;
			}

		//  stores all primary keys
			if(pd[pref].getDisplayName().equals("PRIMARY KEY"))
				keyclm.addElement(pd[pref].getName());

		}
		if(keyclm.size() == 0)
		{
			System.out.println(
"Please specify a setDisplayName(\"PRIMARY KEY\") for one of the " + 
"properties in "+classname+"BeanInfo.java file");
			setErrorCode(-1);
			return null;
		}
		pd = tpd;

		boolean isBase = false;
		String method = null;
		if(base.elementAt(baseClass).toString().equalsIgnoreCase("BASE"))
			isBase = true;

		// With -db set, the mapping table is reloaded from the XML file for each class.
		if(hasDBParameter)	setJavaDbMapDataTypes(dbFromXml);

		md = (beanClass[baseClass].getSuperclass()).getDeclaredMethods();
		(beanClass[baseClass]).getDeclaredMethods();

		// Every property of a BASE class gets an alias line. For a DERIVED class only non-key
		// properties do, but key properties still get a column.
		for(int itr = 0; itr < pd.length; itr++)
		{
			boolean result = keyclm.contains(pd[itr].getName());

		//  if it is  a DERIVED class then leave the names in Super class
			if((isBase == false) && (result == true) )
			{
				method  = "get" + 
					(Character.toUpperCase(pd[itr].getName().charAt(0)) + 
					pd[itr].getName().substring(1));

				for(int inr= 0; (inr < md.length) ; inr++ )
					if(md[inr].equals(method))
						break;
			}
			else
				aliasbuf.append(lineSep+pd[itr].getName()+"	"+pd[itr].getName().toUpperCase());
			tablePrinter.append(lineSep+"\""+pd[itr].getName().toUpperCase()+"\"");

			// int and Integer map to the row 1 type with no size.
			if ((pd[itr].getPropertyType().equals(int.class)) || 
				(pd[itr].getPropertyType().toString().equals("class java.lang.Integer"))
				)
				tablePrinter.append(" "+javaDbMapDataTypes[1][0]+",");

			else if((pd[itr].getPropertyType().equals(boolean.class)) ||
					(pd[itr].getPropertyType().toString().equals("class java.lang.Boolean"))
					)
			{
				// Boolean columns take their size from row 2 and fall back to 10 when it is blank.
				tablePrinter.append(" "+javaDbMapDataTypes[1][1]);
				if(javaDbMapDataTypes[2][1].trim().equals(""))
					tablePrinter.append("(10),");
				else tablePrinter.append("("+javaDbMapDataTypes[2][1]+")"+","); 
				
			}

			else if((pd[itr].getPropertyType().equals(long.class) ||
				   (pd[itr].getPropertyType().toString().equals("class java.lang.Long"))
				   ) )
			{
				// Without -db, long columns are always written as VARCHAR (25), whatever the table
				// holds.
				if(hasDBParameter)
				{
					tablePrinter.append(" "+javaDbMapDataTypes[1][2]);
					if(javaDbMapDataTypes[2][2].trim().equals(""))
						tablePrinter.append(",");
					else tablePrinter.append("("+javaDbMapDataTypes[2][2]+") "+","); 
				}
				else
					tablePrinter.append(" VARCHAR (25),");
			}
			else if (pd[itr].getPropertyType().toString().equals("class java.lang.String"))
			{
				// String columns fall back to size 50 when row 2 is blank.
				tablePrinter.append(" "+javaDbMapDataTypes[1][3]);
				if(javaDbMapDataTypes[2][3].trim().equals(""))
					tablePrinter.append("(50),");
				else tablePrinter.append("("+javaDbMapDataTypes[2][3]+") "+","); 
				
			}
			else if ((pd[itr].getPropertyType().equals(float.class)) ||
					 (pd[itr].getPropertyType().toString().equals("class java.lang.Float"))
					 )
			{
				tablePrinter.append(" "+javaDbMapDataTypes[1][4]);		
				if(javaDbMapDataTypes[2][4].trim().equals(""))
					tablePrinter.append(",");
				else tablePrinter.append("("+javaDbMapDataTypes[2][4]+") "+","); 
			}
			else if ((pd[itr].getPropertyType().toString().equals("class java.sql.Date")) ||
				(pd[itr].getPropertyType().toString().equals("class java.util.Date")))
			{
				// Date, Time and Timestamp columns have no default type, so without -db the whole
				// class is rejected.
				if(hasDBParameter)
					tablePrinter.append(" "+javaDbMapDataTypes[1][5]+",");
				else 
				{
					System.out.println("Date Datatype Found in : "+tempclass.getName()+lineSep +
                                        "Need Database Name as Parameter");
                    System.out.println("Usage : "+usage+lineSep);
					return null;

				}
			}
			else if (pd[itr].getPropertyType().toString().equals("class java.sql.Time"))
			{
				if(hasDBParameter)
					tablePrinter.append(" "+javaDbMapDataTypes[1][6]+",");
				else 
				{
					System.out.println("Time Datatype Found in : "+tempclass.getName()+lineSep +
                                        "Need Database Name as Parameter");
                    System.out.println("Usage : "+usage+lineSep);
					return null;

				}
			}
			else if (pd[itr].getPropertyType().toString().equals("class java.sql.Timestamp"))
			{
				if(hasDBParameter)
					tablePrinter.append(" "+javaDbMapDataTypes[1][7]+",");
				else 
				{
					System.out.println("Timestamp Datatype Found in : "+tempclass.getName()+lineSep +
                                        "Need Database Name as Parameter");
                    System.out.println("Usage : "+usage+lineSep);
					return null;
				}
			}
			else if ( (pd[itr].getPropertyType().equals(double.class)) ||
					(pd[itr].getPropertyType().toString().equals("class java.lang.Double"))
					)
			{
				if(hasDBParameter)
				{
					// double is accepted only for the one database name checked here, compared
					// case-insensitively; any other name rejects the class.
					if(dbFromXml.trim().equalsIgnoreCase("ORACLE"))
					{
						tablePrinter.append(" "+javaDbMapDataTypes[1][8]);
						if(javaDbMapDataTypes[2][8].trim().equals(""))
							tablePrinter.append(",");
						else tablePrinter.append("("+javaDbMapDataTypes[2][8]+") "+","); 
					}
					else { 
						System.out.println("double  Datatype Found in : "+tempclass.getName()+lineSep +
                                        "double Datatype is supported only for " +
										" ORACLE "+
										" Database ");
						return null;
					  }
				}
				else 
				{
					System.out.println("double  Datatype Found in : "+tempclass.getName()+lineSep +
                                        "Need Database Name ORACLE as Parameter");
                    System.out.println("Usage : "+usage+lineSep);
					return null;

				}

			}
			// The trailing comma becomes a space before NOT NULL is added. With a single key,
			// PRIMARY KEY is added inline, so the column ends in "NOT NULL PRIMARY KEY,".
			if ("PRIMARY KEY".equals(pd[itr].getDisplayName()))
			{
				tablePrinter.setCharAt(tablePrinter.length()-1,' ');
				tablePrinter.append("NOT NULL,");
				if(keyclm.size() == 1 )
				{
					tablePrinter.setCharAt(tablePrinter.length()-1,' ');
					tablePrinter.append(pd[itr].getDisplayName()+",");
				}
			}
		}
		aliasbuf.append(lineSep+lineSep);
		// Composite keys get a table-level clause, for example PRIMARY KEY ( "A", "B"). Its last
		// comma becomes ')' and the appended space gives the next step a character to overwrite.
		if(keyclm.size() > 1 )
		{
			tablePrinter.append(lineSep+"PRIMARY KEY (");
			for (int rows =0; rows < keyclm.size( ) ;rows++)
				tablePrinter.append(" \""+keyclm.elementAt(rows).toString().toUpperCase()+"\",");
			tablePrinter.setCharAt(tablePrinter.length()-1,')');
			tablePrinter.append(" ");
		}
		// Closes the create statement by overwriting the last character: the last column's comma,
		// or the space left by the composite-key clause.
		tablePrinter.setCharAt(tablePrinter.length()-1,')');
		tablePrinter.append(lineSep+"EndCreateSchema"+lineSep);
		tablePrinter.append(lineSep+"BeginDropSchema"+lineSep+"drop table "+classname+lineSep+"EndDropSchema"+lineSep);
		// One index per key column, named by table and key position, for example Node0_ndx.
		for (int rows =0; rows < keyclm.size( ) ;rows++)
			tablePrinter.append(lineSep+"BeginIndex"+lineSep+"CREATE INDEX "+classname+rows+
			"_ndx ON "+classname+"(\""+keyclm.elementAt(rows).toString().toUpperCase()+"\")"+lineSep+"EndIndex"+lineSep);
		String classN = tempclass.getName();
		classN = classN.substring(classN.lastIndexOf(".")+1);
		System.out.println(" Table "+classN+" created ");
		return tablePrinter.toString();
	}

	/**
	 * sourcepath is the directory that receives the output files, and dstpath is the class list
	 * file.
	 */
	private void createConfFile(String sourcepath,String dstpath)
	{
		int errorCode = 0;

		if((isGUI == false) && 
			(new File(dstpath)).exists() == false )
		{
			System.out.println("File : <"+dstpath+"> not found");
			setErrorCode(-1);
			return ;
		}

		// The opening line is inserted at position 0, so it precedes anything already in
		// schemabuf.
		if(isGUI == false)
			schemabuf.insert(0,"BeginModules TopoDB-MapDB-EventDB-AlertDB-PollDB-PolicyDB-USERSTORAGEDB"+lineSep);
		else	schemabuf.insert(0,"  "+lineSep);

		beanClass = getClasses(sourcepath,dstpath);

		if(beanClass == null)
		{
			setErrorCode(-1);
			return ;
		}
		if(beanClass.length == 0 )
		{
			System.out.println("No Input Object(s) provided in file " + values[0]  );
			setErrorCode(-1);
			return ;
		}

		// This file is checked only when -db is set; on failure the method returns without
		// changing errorCode.
		File nmsFile = new File(nmsHome+File.separator+"conf"+File.separator+"SQLDatatypes.xml");

		if(hasDBParameter && !nmsFile.exists())
		{
			System.out.println("\n"+(isHomeGiven?"Invalid":"Assumed")+" WebNMS Home Directory "+nmsHome);
			System.out.println("\nUsage : "+usage+"\n");
			return;
		}

		boolean failed = false;
		for(int baseClass = 0; baseClass < beanClass.length; baseClass++) {
			String schema = createSchema(beanClass[baseClass],baseClass);
			// A class whose schema fails is left out; outside the GUI the remaining classes are
			// still written.
			if (schema != null) {
				schemabuf.append(schema);
			} else {
				failed = true;
			}
		}
		// Under the GUI any failed class stops the write entirely.
		if(isGUI == true && failed)
		{
			setErrorCode(-1);
			return ;
		}
		if(isGUI == false)
			schemabuf.append(lineSep+"EndModules TopoDB-MapDB-EventDB-AlertDB-PollDB-PolicyDB-USERSTORAGEDB"+lineSep);
		else	schemabuf.append("  "+lineSep);
		// writeDetailsToFiles sets errorCode to 1 on success, so a partial failure is recorded
		// again just after.
		writeDetailsToFiles(dstpath,sourcepath);
		if(failed)
			setErrorCode(-1);

	}

	/**
	 * Output names come from the list file's name, from its last separator up to its last '.', so
	 * the name must contain a '.'. For example, "/tmp/objs.conf" gives "/objsschema.conf" and
	 * "/objsaliases.conf" in dirname. Existing files are deleted and rewritten. Returns false if
	 * writing fails.
	 */
	public boolean writeDetailsToFiles(String filename,String dirname)
	{
		int errorCode = 0;
		int index = filename.lastIndexOf(File.separator);
		if(index == -1) index = 0;

		String fileName = filename.substring(index,filename.lastIndexOf('.'));
		String aliasName = fileName + "aliases.conf";
		String schemaName = fileName + "schema.conf";

		File deleteFile = new File(dirname+File.separator,schemaName);
		if(deleteFile.exists())
			deleteFile.delete();

		deleteFile = new File(dirname+File.separator,aliasName);
		if(deleteFile.exists())
			deleteFile.delete();

		try
		{
			FileOutputStream fout = new FileOutputStream(dirname+File.separator+schemaName);
			fout.write(schemabuf.toString().getBytes());
			fout.close();

			fout = new FileOutputStream(dirname+File.separator+aliasName);
			fout.write(aliasbuf.toString().getBytes());
			fout.close();

			// Under the GUI both buffers are echoed, along with the name of the first class.
			if(isGUI == true)
			{
				System.out.println("The following lines are appended to the file : <WebNMS-HOME>"+File.separator+"conf"+File.separator+"DatabaseSchema.conf");
				System.out.println(schemabuf.toString()+ lineSep+lineSep);

				System.out.println("The following lines are appended to the file : <WebNMS-HOME>"+File.separator+"conf"+File.separator+"DatabaseAliases.conf");
				System.out.println(aliasbuf.toString()+ lineSep+lineSep);

				System.out.println("Table \""+(beanClass[0]).getName()+"\" Created ");
			}

		}catch(Exception e)
		{
			System.err.println("Directory Missing "+dirname);
			e.getMessage();
			setErrorCode(-1);
			return false;
		}
		setErrorCode(1);
		return true;
	}

	/**
	 * Outside the GUI, filename is opened as given; under the GUI it is opened relative to path.
	 * Each non-blank line must hold exactly two tokens: a class name and BASE or DERIVED,
	 * case-insensitive. Blank lines still advance the line count used in messages. Any bad line,
	 * missing file or unloadable class returns null.
	 */
	private Class[] getClasses(String path,String filename)
	{
		try {
			Vector v1 = new Vector(); 
		    int linenumber=0;
			String line;
			StringTokenizer st = null;

			BufferedReader reader = null;
			try {
				if(isGUI == false)
					reader =  new BufferedReader(new FileReader(filename));

				else reader =  new BufferedReader(new FileReader(path+filename));

			} catch (FileNotFoundException e) {
				if(isGUI == false)
					System.out.println("Error occurred while attempting to read File : "+filename);
				else System.out.println("Error occurred while attempting to read File : "+path+filename);
				setErrorCode(-1);
				return null;
			} 
			
			while ((line = reader.readLine()) != null)
			{
				st = new StringTokenizer(line) ;
				linenumber++;
				if(st.hasMoreTokens())
				{
					if(st.countTokens() != 2)
					{
						showErrMessage(linenumber,filename);
						setErrorCode(-1);
						return null;
					}
					v1.addElement(st.nextToken());
					String nt = st.nextToken();
					if(!nt.equalsIgnoreCase("BASE") && !nt.equalsIgnoreCase("DERIVED"))
					{
						System.out.println("Unexpected token <"+nt+"> at line number : "+linenumber);
						setErrorCode(-1);
						return null;
					}
					// The tag is stored in base at the same position as the class name in v1.
					base.addElement( nt );
				}
			}
			reader.close();

			Class [] oldClass = new Class[v1.size()];
			// createConfFile replaces this array with the returned one.
			beanClass = new Class[ v1.size() ];

			int i = 0;
			int j = 0;
			while(i < v1.size() )
			{
				try {
					oldClass[j] = Class.forName(v1.elementAt(i).toString());
					j++;
					i++;
				} catch (ClassNotFoundException exception) {
					System.out.println("Please include path for <"+
						v1.elementAt(i).toString()+
						"> class in "+"CLASSPATH variable "+
						"\n"+"Give correct class name");
					setErrorCode(-1);
					return null;
				}
			}
			setErrorCode(1);
			return oldClass;
		}
		catch (Exception e)
		{
			System.out.println("Error : "+e.getMessage());
			setErrorCode(-1);
			return null;
		}

	}

	public void showErrMessage(int linenumber, String filename)
	{
			System.out.print("Error at line number "+linenumber+"  in  "+
			filename+"\nUsage : <Class Name> <BASE / DERIVED >");
	}

	/**
	 * Reloads the vendor list on each call and matches the name case-insensitively.
	 */
	public boolean isValidDB(String database)
	{
		boolean result = false;
		String db = database;
		setDataBases();
		
		for( int i=0 ; i< dataBaseList.length; i++)
		{
			if( db.equalsIgnoreCase(dataBaseList[i]))
			{
				result = true;
				// The list's spelling replaces the given name before the vendor is looked up.
				dbFromXml = dataBaseList[i];
				break;
			}
		}
		return result;

	}
	public void setNmsHome(String nms)
	{
		nmsHome = nms;
	}
	/**
	 * Exits the process if the datatype file is missing, the name is not a listed vendor, or no
	 * mapping is returned. Otherwise it replaces the whole table; other exceptions are printed and
	 * leave the table unchanged.
	 */
	public void setJavaDbMapDataTypes(String dbName)
	{
		try{
			DBUtil db = new DBUtil();
			db.setNmsHome(nmsHome);
			
			File nmsFile = new File(nmsHome+File.separator+"conf"+File.separator+"SQLDatatypes.xml");
			
			if(!(nmsFile.exists()))
			{
				System.out.println("\nInvalid WebNMS Home Directory : "+nmsHome);
				System.out.println("\nUsage : "+usage);
				System.exit(-1);
			}
			
			if(!(isValidDB(dbName)))
			{
				System.out.println("\nDatabase Not Supported : "+ dbName);
				System.exit(-1);
			}

			javaDbMapDataTypes = db.getJavaDbSchemaMap(db.getDataBaseVendorNode(dbFromXml));
			if( javaDbMapDataTypes  == null )
			{
				System.out.println("\nError while reading "+nmsHome+File.separator+"conf"+File.separator+"SQLDatatypes.xml");
				System.exit(-1);
			} 
		}catch(Exception er){
			er.printStackTrace();
		}
	}
	/**
	 * Exits the process when no vendor list is returned.
	 */
	public void setDataBases()
	{
		try{
			DBUtil db = new DBUtil();
			db.setNmsHome(nmsHome);
			dataBaseList = db.getDbVendorNames();
			if( dataBaseList  == null )
				System.exit(-1);
		}catch(Exception er){
			er.printStackTrace();
		}
	}
}
