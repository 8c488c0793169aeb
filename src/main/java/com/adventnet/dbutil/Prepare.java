/*
 * Generates a prepare.conf text file of SQL statement templates from JavaBean classes named in a
 * list file. getClasses reads lines holding a class name and BASE or DERIVED, loads each class and
 * fills the parallel classtype vector. generatePreparedStatements then passes each class index to
 * generatePrepareConf, which introspects the bean's BeanInfo and emits column types, primary key
 * accessors and Get, Add, Update and Delete templates. Each class's text is appended to the shared
 * strBuf, and the whole buffer is rewritten to prepare.conf after each class. main parses -m, -o,
 * -h and -db into values, while the public constructor runs the same generation on
 * mylinkobject.conf in a given directory; most failures print a message and set errorCode to -1.
 */
package com.adventnet.dbutil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

public class Prepare
{
	/**
	 * Loaded classes in list-file order; index i matches element i of classtype and is the class
	 * generatePrepareConf introspects.
	 */
	private Class[] beanClass ;
	/**
	 * Accumulates the text of every class processed so far; each write to prepare.conf outputs the
	 * whole buffer.
	 */
	private StringBuffer strBuf = new StringBuffer();
	/**
	 * BASE or DERIVED as read from each list line, kept in the same order as beanClass.
	 */
	private Vector classtype = new Vector() ; 
	/**
	 * When true, getClasses resolves the list file name against the directory argument instead of
	 * using it as given.
	 */
	boolean isGUI=false;
	String OutputDir = new String();
	
	/**
	 * Used by main, which sets the option fields through resolveCmdLineOptions before generating.
	 */
	Prepare()
	{
	}

		
	/** Generates prepare.conf for the classes listed in mylinkobject.conf
	 * of the given directory
	 *
	 * @param fname 	   not used
	 * @param odir 		   Directory holding mylinkobject.conf, to which prepare.conf is written
	 */

	public Prepare(boolean isGUI, String fname, String odir)
    {
		   
		   this.isGUI = isGUI;
		    OutputDir = odir;
			
			// In GUI mode the bare name is joined to the directory later in getClasses; otherwise
			// the full path is built here, so both routes read mylinkobject.conf in odir.
			// hasDBParameter stays false on this route, so longs become LONG_VARCHAR and classes
			// with date, time, timestamp or double properties are skipped.
			generatePreparedStatements(odir+File.separator, isGUI ? "mylinkobject.conf" : odir+File.separator+"mylinkobject.conf");
		  	   
    }
    
    /**
     * 0 before any run, 1 once getClasses loads every class, -1 after a reported failure.
     */
    public int getErrorCode()
    {
		return errorCode ;
	}
	
	public void setErrorCode( int errCode )
	{
		this.errorCode = errCode ;
	}
	
	 /**
	  * Returns the argument after args[index], or null when there is none or it starts with a
	  * dash, so the caller knows whether to skip it. For -h the value is kept only if
	  * conf/SQLDatatypes.xml exists beneath it, otherwise the process exits; -db records the
	  * database name and turns on the database-dependent type mappings.
	  */
	 private String getOptionValue(int index, String[] args)
	{
		
		try{
			if(args[index + 1].startsWith("-") == true){
				return null;
			}
		}
		catch(ArrayIndexOutOfBoundsException aioobe){
			return null;
		}

		// while setting NmsHome check whether every File exists
		
		if ( args[index].trim().equals("-h") )
		{
			if ( new File( args[index+1] + File.separator + "conf" + File.separator + "SQLDatatypes.xml" ).exists() )
			{
				nmsHome = args[index+1] ;
				isHomeGiven = true ;	
			}
			else
			{
				System.out.println("\n Invalid WebNMS Home Directory ") ;
				System.exit(-1) ;
			}
		}

		if ( args[index].trim().equals("-db") )
		{
			hasDBParameter = true ;
			dbFromXml = args[index+1] ;
			
		}
		return args[index+1];
	}

	/**
	 * Case-insensitive linear search; the returned position is also the slot in values, or -1 when
	 * absent.
	 */
	private int getOptionIndex(String arg, String[] options)
	{
		int k = -1;
		for(int i=0; i<options.length; i++)
		{
			if(arg.equalsIgnoreCase(options[i]) == true){
				k = i;
				break;
			}
		}
		return k;
	}

	/**
	 * Fills value by option position; with no arguments it prints usage and returns -1. Unknown
	 * dash arguments are reported and ignored, and bare arguments not taken as values are passed
	 * over. Example: -m objs.conf -db ORACLE sets value[0] and value[3] and advances i past each
	 * value.
	 */
	private int resolveCmdLineOptions(String[] args, String[] option, String[] value, String usage) {
		if(args.length == 0){
			System.out.println(usage);
			return -1;
		}
		
		for(int i=0; i<args.length; i++){
			if(args[i].startsWith("-") == true){
				int optIndex = getOptionIndex(args[i], option);
				if(optIndex == -1){
					System.out.println("Ignoring Unknown Option : " + args[i]);
					continue;
				}
				value[optIndex] = getOptionValue(i, args);
				if(value[optIndex] != null){
					i++;
				}
			}
		}
		return 1;
	}

    public static void main( String args[] )
	{
		
		Prepare pare=new Prepare();
		
		if(pare.resolveCmdLineOptions(args,pare.options, pare.values, pare.usage) == -1) {
			return;
		}

		// The output directory defaults to the working directory; a separator is appended so later
		// concatenation forms a path.
		if(pare.values[1] == null)
		{
			pare.values[1] = System.getProperty("user.dir");
		}
		pare.values[1] = pare.values[1] + File.separator;
		
		// values[2] starts as the parent-directory default, so this runs unless -h appeared
		// without a value.
		if ( pare.values[2] != null )	
		{
			pare.setNmsHome( pare.values[2].trim() );
		}
		

		if(pare.values[0] != null)
		{
			if( new File(pare.values[0]).exists() == false ) {
				System.out.println("FileName <"+pare.values[0]+"> not found"); 
				return;
			}
			if( new File(pare.values[1]).isDirectory() == false ) {
				System.out.println("Output Directory  <"+pare.values[1]+"> not found"); 
				return;
			}
			
			
			// When -db was given, the home must hold conf/SQLDatatypes.xml and GenerateTables must
			// accept the name, otherwise nothing is generated.
			if ( pare.hasDBParameter == true )
			{
				if ( new File( pare.nmsHome + File.separator + "conf" + File.separator + "SQLDatatypes.xml" ).exists() == false )
				{
					System.out.println("\n"+(pare.isHomeGiven?"Invalid":"Assumed")+" WebNMS Home Directory" + pare.nmsHome );
					System.out.println("\nUsage : " + pare.usage ) ;
					return ;
				}
				GenerateTables gt = new GenerateTables();
				gt.setNmsHome( pare.nmsHome );
				if ( ! gt.isValidDB( pare.dbFromXml ) )
				{
					System.out.println( "Database Not Supported : " + pare.dbFromXml ) ;
					System.exit(-1);
				}
			}
			pare.generatePreparedStatements(pare.values[1], pare.values[0]);
		}
		else{
			System.out.println(pare.usage);
		}
	}
    
    /**
     * Builds one class's block, or prints why and returns null, in which case the caller leaves
     * that class out of prepare.conf. beanClass1 is used only in messages; introspection goes
     * through beanClass[clas]. Any other throwable is rethrown unchanged via sneakyThrow.
     */
    private String generatePrepareConf(Class beanClass1, int clas )
    {
		try{
        	PropertyDescriptor[] pDescriptor = null  ;
        	BeanInfo info = null  ;
        	Vector  priKeyName = new Vector( ) ;
        	StringBuffer pctext = new StringBuffer( )  ;
        	Vector priKeyIndex = new Vector() ;
		
        	try{
				info = Introspector.getBeanInfo( beanClass[clas] )  ;
			}
			catch( IntrospectionException ie ) 
			{
				System.out.println("Error occurred while introspecting : " +  beanClass[clas].getName() )  ;	
				this.setErrorCode(-1) ;
				return null  ;
			}
		
			pDescriptor = info.getPropertyDescriptors()  ;
        	// smp is filled by position: each property's short description must parse to a
        	// distinct index from 0 to length-1, and that order sets the column order of every
        	// generated statement.
        	PropertyDescriptor smp[]= new PropertyDescriptor[pDescriptor.length] ;
			MethodDescriptor  mdes[] = info.getMethodDescriptors()  ;
        	if ( mdes == null )
        	{
				System.out.println( "Have to do an detailed analysis" );
				this.setErrorCode(-1) ;
				return null  ;
			}
			// Cloned so that slots no descriptor claims still hold a descriptor; each descriptor
			// is then placed at its parsed index.
			MethodDescriptor md[]= mdes.clone() ;
			String className  =(beanClass[clas]).getName();
        	priKeyName.removeAllElements();
        	for( int l = 0 ; l < pDescriptor.length ; l++ )
            {
				try
            	{
	            	smp[Integer.parseInt(pDescriptor[l].getShortDescription())] = pDescriptor[l];
                }
                catch(NumberFormatException ne)
                {
                    System.out.println("Please give a numeric argument for setShortDescription() method in "+className+"BeanInfo file" );
                    this.setErrorCode(-1) ;
                    return null  ;	
                }
			}
        	
        	for( int l = 0 ; l < mdes.length ; l++ )
            {
				try {
		        	md[Integer.parseInt(mdes[l].getShortDescription())] = mdes[l];
				}catch(NumberFormatException ne)
				{
					System.out.println("Please give a numeric argument for setShortDescription method descriptors in the "  + className+"BeanInfo file. ") ;
					this.setErrorCode(-1) ;
                 	return null  ;	
				}
			}
			pctext.append ( className+" {"+lineSep);
				String tablename = info.getBeanDescriptor().getName() ;
				// The header holds the bean descriptor name as table name, then the class's BASE
				// or DERIVED token from the list file.
				pctext.append( tablename ).append( " " ).append( classtype.elementAt(clas) ).append( lineSep ).append( lineSep ) ;


        	for( int k = 0  ;k < smp.length ; k++)
            {
            	pctext.append ( "\"" + smp[k].getName()+"\" ");
            	
			  // Each property type picks one column keyword; primitive and boxed forms match
			  // alike, and any type not listed falls through to VARCHAR.
			  if( smp[k].getPropertyType().equals(Integer.TYPE) || smp[k].getPropertyType().toString().equals("class java.lang.Integer")  )  
			  {
			      pctext.append ( "INTEGER "+lineSep);
			  }
			  else if (smp[k].getPropertyType().equals(Boolean.TYPE) || smp[k].getPropertyType().toString().equals("class java.lang.Boolean"))
			  {	
				  pctext.append ("BOOLEAN ").append( lineSep) ;
			  }
			  else if ( smp[k].getPropertyType().equals(Long.TYPE)  || smp[k].getPropertyType().toString().equals("class java.lang.Long") )
              {
				  // LONG is written only when a database was named with -db; otherwise longs go
				  // out as LONG_VARCHAR.
				  if ( hasDBParameter == true )
				  {
					  pctext.append ( "LONG "+lineSep);
				  }
				  else
				  {
					  pctext.append ( "LONG_VARCHAR "+lineSep);
				  }
	         }
			 else if(smp[k].getPropertyType().equals(Float.TYPE)  || smp[k].getPropertyType().toString().equals("class java.lang.Float"))
             {
	         	pctext.append ( "DECIMAL "+lineSep );
            }
			 else if(smp[k].getPropertyType().toString().equals("class java.sql.Date") || smp[k].getPropertyType().toString().equals("class java.util.Date") ){
				 // Without -db the whole class is dropped, since a null result keeps all of its
				 // text out of prepare.conf.
				 if ( hasDBParameter == false )
				 {
					  System.out.println("Date Datatype Found in : " + beanClass1.getName() + lineSep + "Need Database Name as Parameter" );
					  System.out.println( "Usage : " + usage+lineSep ) ;
					  return null ;
				 }
				 pctext.append ( "DATE "+lineSep );
			 }    
			 else if ( smp[k].getPropertyType().toString().equals("class java.sql.Time") )
			 {
				 if ( hasDBParameter == false )
				 {
						System.out.println("Time Datatype Found in : " + beanClass1.getName() + lineSep  + "Need Database Name as Parameter" );
						System.out.println( "Usage " + usage+lineSep ) ;
						return null ;
				 }
				 pctext.append ("TIME " + lineSep) ;
			 }
			 else if ( smp[k].getPropertyType().toString().equals("class java.sql.Timestamp") )
			 {
				 if ( hasDBParameter == false )
				 {
						System.out.println("Timestamp Datatype Found in : " + beanClass1.getName() + lineSep + "Need Database Name as Parameter" );
						System.out.println( "Usage " + usage+lineSep) ;
						return null ;
				 }
				 pctext.append ("TIMESTAMP "+lineSep) ;
			 }
			 else if ( smp[k].getPropertyType().equals(Double.TYPE)  || smp[k].getPropertyType().toString().equals("class java.lang.Double") )
			 {
				 if ( ! hasDBParameter )
				 {
					 System.out.println("double Datatype Found in : " + beanClass1.getName() + lineSep + "Need Database Name ORACLE as Parameter" );
					 System.out.println( "Usage " + usage+lineSep ) ;
					 return null;
				 }
				 // double columns are accepted only for ORACLE, compared case-insensitively after
				 // trimming.
				 if ( ! ( dbFromXml.trim().equalsIgnoreCase("ORACLE") ) )
				 {
					 System.out.println("double  Datatype Found in : " + beanClass1.getName() + lineSep+"double Datatype is supported only for  ORACLE  Database " );
					 return null;
				 }
				 pctext.append ("DOUBLE "+lineSep) ;
			 }
			 // TIMESTAMP corresponds to java.sql.Timestamp
			 // DATE maps to java.sql.Date
			 // TIME maps to java.sql.Time
		
			 else
			 {
			      pctext.append ( "VARCHAR "+lineSep);
			 }
			 // The display name PRIMARY KEY marks key columns; k is kept so the accessor pair can
			 // be found in md.
			 if ((smp[k].getDisplayName()).equals ( "PRIMARY KEY" ))
			 {
				 priKeyName.addElement ( "\"" + smp[k].getName() + "\"" );
				 priKeyIndex.addElement( String.valueOf(k) );
			 }
	      }
			// getter and setter of a property sit at indices 2n and 2n+1 of the method descriptors
			for( int z=0; z< priKeyName.size() ;z++)
	        {
				pctext.append(lineSep).append( "PrimaryKey " ).append( priKeyName.elementAt( z ) ).append(lineSep);
          	     // Example: a key property at column 3 uses md[6] for GetMethod and md[7] for
          	     // SetMethod.
          	     pctext.append( "GetMethod " ).append( md[Integer.parseInt((String)priKeyIndex.elementAt(z))*2].getName() ).append(lineSep);
          	     pctext.append( "SetMethod " ).append( md[Integer.parseInt((String)priKeyIndex.elementAt(z))*2+1].getName() ).append(lineSep);
				pctext.append(lineSep) ;
	        }
	
        	// Each key adds a clause ending in ` AND "`, and setLength(-6) below drops those six
        	// characters from the last one, so keys a and b yield ( a = ? ) AND ( b = ? ) with
        	// aliased names, followed by the closing parenthesis.
        	pctext.append ( "Get {"+lineSep+"\"select * from "+ tablename + " where ( \"" ) ;
	
	        for( int z=0; z< priKeyName.size() ;z++)
            {
            	pctext.append ( lineSep + "+" + "\"( \" + RelationalUtil.getAlias( " + priKeyName.elementAt(z) + " ) + \" = ? ) AND \"");
            }
	        pctext.setLength(pctext.length() -6);
	        pctext.append("\"" ).append(lineSep).append( "+\")\"" ).append(lineSep).append( "}" ).append(lineSep).append(lineSep) ;
    	    pctext.append ( "Add {"+lineSep+"\"insert into "+ tablename +" values ( \"");
		
	        // One placeholder per property: with three properties, setLength(-2) strips the
	        // trailing comma and quote from the last entry, giving values ( ?, ?, ? ).
	        for( int z=0 ;z<smp.length ; z++)
    	    {
        	    pctext.append(lineSep).append( "+\" ?,\"" ) ;
			}
	        pctext.setLength(pctext.length() - 2) ;
    	    pctext.append("\"" ).append(lineSep).append( "+\" )\"" ).append(lineSep).append( "}" ).append(lineSep).append(lineSep) ;
        	pctext.append ( "Update {"+lineSep+"\"update "+ tablename +" set \"" ) ;
	     
			// Every non-key column is set, the final comma and quote are trimmed the same way, and
			// the key clause is reused for the where part.
			for( int z=0 ;z<smp.length ; z++)
        	{
            	if ( ! ( smp[z].getDisplayName()).equals("PRIMARY KEY") )
	            {
					pctext.append ( lineSep +"+ RelationalUtil.getAlias( \"" + smp[z].getName() + "\" ) + \" = ?," + "\"" );
    	        }
	        }
	        pctext.setLength (pctext.length() - 2 ) ;
    	    pctext.append ( "\"" + lineSep + "+\" where ( \"" ) ;
        	for( int z=0; z< priKeyName.size() ;z++)
        	{
            	pctext.append(lineSep).append( "+\"( \" + RelationalUtil.getAlias( " ).append( priKeyName.elementAt(z) ).append( " ) + \" = ? ) AND \"" ) ;
        	}
        	pctext.setLength(pctext.length() -6);
        	pctext.append("\"" ).append(lineSep).append( "+\")\"" ).append(lineSep).append( "}" ).append(lineSep).append(lineSep) ;
        	// Delete uses the same key-based where clause as Get.
        	pctext.append ( "Delete {"+lineSep+"\"delete from "+ tablename + " where ( \"" ) ;
        
	        for( int z=0; z< priKeyName.size() ;z++)
            {
            	pctext.append ( lineSep + "+" + "\"( \" + RelationalUtil.getAlias( " + priKeyName.elementAt(z) + " ) + \" = ? ) AND \"");
            }
        	pctext.setLength(pctext.length() -6);
        	pctext.append( "\"" ).append(lineSep).append( "+\")\"" ).append(lineSep).append(  "}" ).append(lineSep).append(lineSep);
        	pctext.append ( "}" + lineSep + lineSep ) ;

			System.out.println("Prepared for "+tablename) ;
			return pctext.toString() ;
	    
		}catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
    

	private void generatePreparedStatements( String currentDir, String fname )
	{
		// Any old prepare.conf is deleted first because RandomAccessFile in rw mode writes from
		// offset zero without truncating, so bytes from a longer earlier file would otherwise
		// remain.
		File fopen = new File( currentDir+File.separator, "prepare.conf" ) ;
		if( fopen.exists() == true ) {
			fopen.delete() ;
		}
	
		// getClasses also fills classtype, which generatePrepareConf reads by the same index.
		beanClass =  getClasses( currentDir, fname ) ;

		if( beanClass == null ) { 
			this.setErrorCode(-1) ;
			return ; 
		}
		if ( beanClass.length == 0 )
		{
			System.out.println("No input Object(s) provided in file : " + values[0] ) ;
			this.setErrorCode(-1) ;
			return ;
		}
		for(int i=0; i<beanClass.length; i++)
        {
        	// A null result skips only this class; later classes are still processed.
        	String prepcontent = generatePrepareConf(beanClass[i], i) ;
	        if(prepcontent != null)
	        {
        	    strBuf.append(prepcontent) ;
				try
				{
					// Rewrites the full accumulated buffer each time, so the file holds every
					// successful class so far; writeBytes keeps only the low byte of each char.
					RandomAccessFile fIO = new RandomAccessFile( currentDir + File.separator + "prepare.conf" , "rw" ) ;
					fIO.writeBytes( strBuf.toString() ) ;
					fIO.close() ;
    	        }
        	    catch(Exception ie) {
					System.err.println( "Directory not Found " + currentDir ) ;
					this.setErrorCode(-1) ;
					return;
				}
			}
		}
	}
	
    /**
     * Reads the list file line by line: blank lines are skipped, and every other line must hold
     * exactly two whitespace-separated tokens, a class name and BASE or DERIVED in any case. A bad
     * line, an unreadable file or a class that Class.forName cannot load returns null with
     * errorCode -1; otherwise the classes come back in file order and errorCode becomes 1.
     */
    private Class[] getClasses ( String currDir, String fname )
    {
       	try{
			Vector  cName = new Vector( ) ;
			BufferedReader reader = null ;
			try
			{ 
				// GUI callers pass a bare file name, which is resolved against currDir.
				if(isGUI != true)
					reader = new BufferedReader ( new FileReader( fname ) ) ;
				else
					reader = new BufferedReader (new FileReader( currDir + fname));
			}
			catch(FileNotFoundException furException) { 
				if ( isGUI != true )
				{
					System.out.println( "Error occurred while attempting to read File : "+ fname ) ;
				}
				else
				{
					System.out.println( "Error occurred while attempting to read File : "+ currDir+fname ) ;
				}
					
				this.setErrorCode(-1) ;
				return null ;
			}
			String  nval = null ;
			StringTokenizer str = null;
			int file_lineno = 0;
			while( ( nval = reader.readLine() ) != null )
			{
				str = new StringTokenizer( nval ) ;
			    file_lineno++;
				if ( str.hasMoreTokens() )
				{
					if ( str.countTokens() != 2 )
					{
						this.setErrorCode( -1 );
						return null;
					}
					cName.addElement( str.nextToken() ) ;
					String type = str.nextToken();
					if(  type.equalsIgnoreCase("BASE") || type.equalsIgnoreCase("DERIVED") )
					{
						// classtype grows in step with cName, keeping the two lists aligned by
						// index.
						classtype.addElement( type );
					}
					else 
					{
						System.out.println("Unexpected token <"+type +"> at line number : "+file_lineno );
						this.setErrorCode( -1 );
						return null;
					}
				}
			}
			reader.close() ;
			Class[] clasName = new Class[cName.size()]  ;
			beanClass = new Class[ cName.size() ] ;
			// k advances only on success, and any failure returns at once, so k equals j on every
			// pass.
			for( int j=0, k=0; j < cName.size(); j++)
       		{
				try {
					clasName[k] = Class.forName(cName.elementAt(j).toString());
					k++;
        		}catch(ClassNotFoundException cnfe)
				{
					System.out.println( "\nPlease include path for <"+ cName.elementAt(j).toString()+"> class in CLASSPATH variable \nGive correct class Name");
					this.setErrorCode(-1) ;
					return null ;
				}
			}
			this.setErrorCode( 1 );
			return clasName ;
		}catch(Exception e)
		{
			System.out.println( "Error : "+e.getMessage() ) ;
			this.setErrorCode(-1) ;
			return null ;
		}
    }
    
			/**
			 * The home is where conf/SQLDatatypes.xml is checked when -db is given.
			 */
			public void setNmsHome(String nmsHome)
			{
					this.nmsHome = nmsHome;
			}

			// rethrows any throwable unchanged without declaring it
			@SuppressWarnings("unchecked")
			private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
			{
					// The cast to T is erased at runtime, so the original throwable propagates;
					// the RuntimeException return type lets callers write throw sneakyThrow(e) to
					// satisfy the compiler.
					throw (T) thrown;
			}

			static String usage	= "java com.adventnet.dbutil.Prepare -m <filename> -o <Output Directory> -h <WebNMS Home directory> -db <Database Name> ";
			/**
			 * The order here fixes the slots in values: 0 list file, 1 output directory, 2 home, 3
			 * database.
			 */
			static String[] options = {"-m", //mandatory
							   "-o",
							   "-h", // homedirectory
							   "-db", // database name
							  };
			/**
			 * Defaults: no list file or output directory, the parent directory as home, and MySQL
			 * as the database.
			 */
			String[] values = {null, null, "..".concat(File.separator),"MySQL"};
			
			private String nmsHome = ".." + File.separator ;
			ByteArrayOutputStream bout = null ;
			PrintStream pold = null ;
			PrintStream pout = null ;
			int errorCode = 0 ;
			boolean hasDBParameter = false ;
			/**
			 * Replaced by the -db value, and consulted only for the ORACLE check on double
			 * columns.
			 */
			String dbFromXml = "MySQL" ;
			boolean isHomeGiven = false ;
			/**
			 * The platform line separator, used to end every line of prepare.conf output.
			 */
			private String lineSep = System.getProperty( "line.separator" ) ;

 }
