/*
 * Generates Java source for "Relational" classes from a prepare configuration that describes
 * persistence classes: their properties with SQL type names, primary keys, getter and setter
 * names, and Get, Add, Update and Delete SQL text. The command-line path (main, then initStart)
 * and the GUI constructor both end in generateRelationalXXXClasses. That method alternates two
 * steps: getVariables pulls one class's details from a shared StreamTokenizer into instance
 * fields, then the template is tokenized again and each token is copied or expanded into strBuf.
 * checkTamperError then either rejects the class or writeToFile saves it, and both reset the
 * fields through clearAllVariables before the next class is read. Each class header also appends a
 * line to relationalclasses.conf in the output directory, which is removed at the start of a run.
 */
package com.adventnet.dbutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A utility to generate the Relational Classes from the Persistence Classes
 */


public class GenerateClasses
{
    String OutputDir = new String ();
    String TemplateFile =new String();
    /**
     * Details of the class being processed: packname and tablename come from splitting its fully
     * qualified name, and baseclass holds its superclass name or the marker "yes" when the prepare
     * file flags the class as BASE.
     */
    String  packname,baseclass,tablename;
    /**
     * Filled in prepare-file order from PrimaryKey, GetMethod and SetMethod entries; the template
     * expansion pairs them by position, so the i-th getter and setter go with the i-th key. Key
     * names are stored with their quote characters, because the tokenizer keeps quotes inside
     * words.
     */
    Vector  primarykey = new Vector(),
            getmethod = new Vector(),
            setmethod = new Vector();
    static String usage = "java com.adventnet.dbutil.GenerateClasses -m <filename> -o <Output Directory> -p <filename> -t <filename>";
    /**
     * Option values by position: 0 is -m, 1 is -o, 2 is -p (the prepare file, or in GUI mode the
     * directory holding prepare.conf) and 3 is -t (the template file).
     */
    String[] values={null,null,null,null};
    /**
     * Set to true only in GUI mode, once a generated class has been written.
     */
    public boolean success=false;
    /**
     * Selects the prepare file location and the directory generated sources go to, and whether
     * parse errors go to standard error or standard output.
     */
    boolean isGUI=false;
    /**
     * True only while the PRIMARYKEY expansion has the ownerName key taken out of primarykey.
     */
    boolean ownerNamePresent=false;

    /**
     * SQL text read from the Get, Add, Update and Delete blocks of the prepare file; an empty
     * value makes checkTamperError reject the class.
     */
    String  getstmt = "",
            addstmt = "",
            updatestmt = "",
            deletestmt = "";

    /**
     * Parallel lists: the type at position i is the SQL type name read next to the quoted property
     * name at position i, and key types are found through propertyname.indexOf.
     */
    Vector propertyname = new Vector();
    Vector propertytype = new Vector();
    boolean flag= true;
    /**
     * Tokenizer over the template and its current token, kept as fields so a branch can consume
     * extra tokens with tok.nextToken().
     */
    StringTokenizer tok ;
    String tokVal;
    /**
     * Word tokenizer over the prepare file, shared by getVariables and getString so each resumes
     * where the other stopped.
     */
    StreamTokenizer getVarTok;
    /**
     * Source text of the generated class, built during one template pass and written by
     * writeToFile.
     */
    StringBuffer strBuf = new StringBuffer ();
    /**
     * Current brace depth of the generated code; doIntendation writes this many tabs.
     */
    int tabs = 0;
    /**
     * Scratch position of the key currently being looked up in propertyname.
     */
    int index = 0;
    /**
     * Template line breaks are matched against this separator and generated lines end with it.
     */
    private String lineSep = System.getProperty("line.separator");

    /**
     * get the argument value for the corresponding command line argument
     *
     * @param pattern   index of the corresponding command line argument
     * @param args      string containing all the arguments
     * @return String   corresponding option value
     */
    private static String getOptionValue (int pattern,String args[])
    {
        // Returns null when the option is the last argument or is followed by another option, so
        // "-o -p x" leaves -o unset. Example: for {"-m","a.conf","-o"}, index 0 yields "a.conf"
        // and index 2 yields null through the caught exception.
        try
        {
            if (args[pattern+1].startsWith("-"))
            {
                return null;
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            return null;
        }
        return args[pattern+1];        
    }
    
                
    /**
     * get Index for the command line array to match to the string
     *
     * @param str      string to be matched
     * @param pattern  array of strings to be matched with
     * @return int     index of the matching pattern, or -1 if none matches
     */
    private static int getOptionIndex(String str,String pattern[])
    {
        // Matching ignores case, so "-M" selects the same slot as "-m".
        for(int i=0; i<pattern.length;i++)
        {
            if(str.equalsIgnoreCase(pattern[i]))
                return i;
        }
        return -1;
    }

    /**
     * Parse the command line option and return the option values.
     *
     * @param args      array of strings containing arguments
     * @param pattern   array of strings containing keywords
     * @param options   array of value
     * @param usage     string containing the usage.
     * @return int     -1 if no arguments were given, 1 otherwise
     */
    private static int resolveCmdLineOptions(String args[], String []pattern, String[] options,String usage) 
    {
        String token;
        int index;
        if(args.length==0)
        {
            System.out.println(usage);
            return -1;
        }        

        // Arguments that do not start with "-" and were not taken as an option value are skipped;
        // a repeated option overwrites the earlier value.
        for(int i=0;i<args.length;i++)
            {
                token=args[i];            
                if(token.startsWith("-"))
                    {
                        index = getOptionIndex(token,pattern);
                        if(index == -1)
                        {
                            System.out.println("Ignoring Unknown Option : " +token);
                            continue;
                        }
                        // The slot is written even when no value follows, so a bare option resets
                        // any value given for it earlier.
                        options[index] = getOptionValue(i,args);
                        // Skip the value just taken so it is not examined as another argument.
                        if(options[index] != null)
                        {
                            i++;
                        }                        
                    }
            }
        return 1;
    }
    /**
     * Command-line entry: -m must name an existing file, while -o, -p and -t fall back to the
     * working directory, prepare.conf there and template.conf there. Only explicitly given -o, -p
     * and -t values are checked for existence.
     */
    public static void main(String args[])
    {
        if(args.length==0)
        {
            System.out.println(usage);
            return;
        }
        
        String[] pattern = {"-m","-o","-p","-t"};
        GenerateClasses gc = new GenerateClasses();
        if(resolveCmdLineOptions(args,pattern,gc.values,usage) == -1)
        {
            return;
        }
        
        if( gc.values[0] == null )
        {
            System.out.println(usage);
            return;
        }
        else if( !new File(gc.values[0]).exists())
        {
            System.out.print("\n File : <"+gc.values[0]+"> not found. ");
            System.out.print(" Cannot create Relational source..  ");
            return;
        }

        if(gc.values[1] == null )
        {
            // The working directory becomes the place for both relationalclasses.conf and the
            // generated sources.
            gc.values[1] = System.getProperty("user.dir");
            System.out.println("Option -o defaults to :" +gc.values[1]);
        }
        else if(!new File(gc.values[1]).isDirectory())
        {
            System.out.println("Output Directory <" +gc.values[1] +"> not found");
            return;
        }

        if(gc.values[2] == null)
        {
            gc.values[2]= System.getProperty("user.dir")+File.separator+"prepare.conf";
            System.out.println("Option -p defaults to :" +gc.values[2]);
        }
        else if(!new File(gc.values[2]).exists())
        {
            System.out.println("File <" +gc.values[2] +"> not found");
            return;
        }   
     
        if(gc.values[3] == null)
        {
            gc.values[3]= System.getProperty("user.dir")+File.separator+"template.conf";
            System.out.println("Option -t defaults to :" +gc.values[3]);
        }
        else if(!new File(gc.values[3]).exists())
        {
            System.out.println("Template File <" +gc.values[3] +"> not found");
            return;
        }   
        // The -m value is passed on as the fallback module name written to relationalclasses.conf
        // when getModuleName finds no matching package.
        gc.initStart(gc.values[1],gc.values[0]);        
   }

    /**
     * GUI entry: prepdir holds prepare.conf and also receives relationalclasses.conf and the
     * generated sources, and generation runs inside the constructor itself.
     */
    public GenerateClasses(boolean gui,String outdir, String prepdir,String template)
    {
        isGUI=gui;
        values[2]=prepdir;
        values[3]=template;		
        generateRelationalXXXClasses(prepdir,"mylinkobject.conf");
    }

    public GenerateClasses()
    {
    }

    /**
     * Takes the first whitespace-separated word of the prepare file's first line as baseclass; a
     * read failure is only reported and generation still runs. getVariables later replaces
     * baseclass with each class's superclass name or "yes".
     */
    public void initStart(String outdir, String modfile)
    {  
           try
        {
            BufferedReader br = new BufferedReader(new FileReader(values[2]));
            baseclass = br.readLine();
            StringTokenizer st = new StringTokenizer(baseclass);
            baseclass = st.nextToken();
            br.close();
        }
        catch (Exception e)
        {
          System.err.println("Error occurred while reading " + values[2]);
        }           

        generateRelationalXXXClasses(outdir,modfile); 
    }        
    /* This method parse the PrepareClasses.conf file and have codes to
    delete the file "relationalclasses.conf" in the OutputDir if it exists.
    Opens a stream tokenizer which will call the method getVariables which
    takes each token of each class and filter it to add to the file
    "relationalclasses.conf" */

  private void generateRelationalXXXClasses(String outdir, String module)
  {
      try{
          // appendEntry only ever appends, so the previous run's relationalclasses.conf is removed
          // first to avoid keeping its entries.
          File fileout = new File(outdir+File.separator+"relationalclasses.conf"); 
          if(fileout.exists())
             fileout.delete();
          BufferedReader sti = null;
          try
          {
              // In GUI mode values[2] is a directory, otherwise it is the prepare file itself.
              if(isGUI)
              sti = new BufferedReader(new FileReader(values[2]+File.separator+"prepare.conf"));
              else
              sti = new BufferedReader(new FileReader(values[2]));           
          }     
	 catch(FileNotFoundException e)
		 {
			System.out.println("File not found at "+values[2]+File.separator+"prepare.conf");
			return;
		 }
          getVarTok = new StreamTokenizer(sti);
          // The tokenizer syntax must be set before getVariables makes its first nextToken call.
          initializeTokens(getVarTok);
          String s = "notnull";
          // getVariables returns the token after a class's closing brace, so s becomes null once
          // that brace ends the input; the template pass below still runs for that last class
          // before the loop stops.
          while(s!=null)
          {
              // Fills the class fields; the expansion below reads them, so this call must come
              // before the template pass.
              s = getVariables(outdir,module); //retrieve one class's details from the prepare classes
              if(!isGUI)
              {
                  // The template is read and tokenized again for every class, so each pass starts
                  // at its first token.
                  tok = createStringTokenizer(values[3]); //template.conf
              }
              else
              {
                  tok = createStringTokenizer(values[3]);
              }
             
            while( tok.hasMoreElements())
            {
                boolean flag = false;
                tokVal = tok.nextToken();
                // Template blanks and tabs are dropped; spacing is rebuilt by the trailing space
                // added to copied tokens and by doIntendation after each line break.
                if(tokVal.equals("\t") || tokVal.equals(" "))
                {
                    ;
                }
                else if( tokVal.equals(lineSep)) 
                {
                    // A line break is followed by one tab per open brace.
                    strBuf.append(lineSep);
                    doIntendation();
                }
                else
                {

                    // PACKAGE is replaced in place and the token continues through the checks
                    // below, normally ending in the default branch that copies it.
                    if( tokVal.indexOf("PACKAGE") != -1 )
                    {
                        tokVal =  modify (tokVal,"PACKAGE",packname);
                    }

                    if( tokVal.indexOf("TABLENAME") != -1 )
                    {
                        // The table name is substituted and the result copied; no other
                        // placeholder in the same token is handled.
                        strBuf.append(modify(tokVal,"TABLENAME",tablename));
                    }
                    else if( tokVal.indexOf("extends") != -1 && !baseclass.equals("yes"))
                    {
                        // Delimiters are returned as tokens, so the two calls consume the
                        // separator after "extends" and the parent name written in the template.
                        // For baseclass "com.x.Item" the output is "extends RelationalItem".
                        tokVal=tok.nextToken();
                        tokVal=tok.nextToken();
                        strBuf.append("extends Relational" + (baseclass.substring(baseclass.lastIndexOf('.')+1)));

                    }
                    else if( tokVal.indexOf("super.") != -1 && tokVal.indexOf("super.init")==-1
                             && baseclass.equals("yes"))
                    {
                        // For a class flagged BASE, template calls on super other than super.init
                        // are replaced: a token starting with "=" becomes a fresh Vector
                        // assignment, one starting with super.getCustom becomes a Vector creation,
                        // and any other becomes "return;".
                        if(tokVal.startsWith("="))
                        {
                            strBuf.append("= new Vector();");
                        }
                        else if(tokVal.startsWith("super.getCustom"))
                        {
                            strBuf.append(" new Vector();");
                        }
                        else 
                        {
                            strBuf.append("return;");
                        }
                    }
                    else if( tokVal.indexOf("GETMETHOD") != -1 )
                    {
                        // GETMETHOD expands to one preparedStatementForDelete setter per getter,
                        // numbered from 1. VARCHAR and LONG_VARCHAR keys are read through the
                        // getter; the other listed types are parsed from obj.getProperties(), and
                        // ab makes sure the variable p is declared once. The GETMETHOD token
                        // itself is not copied.
                        boolean ab = true;
                        for( int i=0; i <  getmethod.size(); i++)
                        {
                            
                            // Finds the key's SQL type through its position in propertyname; the
                            // i-th getter is taken to belong to the i-th key.
                            index =propertyname.indexOf(primarykey.elementAt(i).toString());
                            if(propertytype.elementAt(index).equals("VARCHAR"))
                            {
                                    strBuf.append("preparedStatementForDelete.setString");
                                    strBuf.append("("+(i+1)+",db2str(obj." +  getmethod.elementAt(i).toString()+"()));"+lineSep);
                                   
                            } 
                            else if(propertytype.elementAt(index).equals("DECIMAL"))

                            {
                                    if(ab)
                                    {   ab = false;
                                        strBuf.append("Properties p = obj.getProperties();"+lineSep);
                                    }
                                    doIntendation();
                                    strBuf.append("preparedStatementForDelete.setDouble");
                                    strBuf.append("("+(i+1)+",Double.parseDouble(p.getProperty( "+primarykey.elementAt(i).toString()+ ")));"+lineSep );
                            }
				else if(propertytype.elementAt(index).equals("BOOLEAN"))
				{
					 
					if(ab)
					{   ab = false;
					    strBuf.append("Properties p = obj.getProperties();"+lineSep);
					}
					doIntendation();
					strBuf.append("preparedStatementForDelete.setString");
					strBuf.append("("+(i+1)+",db2str(p.getProperty( "+primarykey.elementAt(i).toString()+ ")));"+lineSep);
				}
                            else if(propertytype.elementAt(index).equals("LONG_VARCHAR"))
                            {
                                strBuf.append("preparedStatementForDelete.setString");
                                strBuf.append("("+(i+1)+",db2str(obj." +  getmethod.elementAt(i).toString()+"()));"+lineSep);
                            }
                            else if(propertytype.elementAt(index).equals("LONG"))
                            {
                                if(ab)
                                {   ab = false;
                                    strBuf.append("Properties p = obj.getProperties();"+lineSep);
                                }
                                doIntendation();
                                strBuf.append("preparedStatementForDelete.setLong");
                                strBuf.append("("+(i+1)+",Long.parseLong(p.getProperty( "+primarykey.elementAt(i).toString()+ ")));"+lineSep );
                            }
                            else if(propertytype.elementAt(index).equals("INTEGER"))
                            {
                                if(ab)
                                {   ab = false;
                                    strBuf.append("Properties p = obj.getProperties();"+lineSep);
                                }
                                doIntendation();
                                strBuf.append("preparedStatementForDelete.setInt");
                                strBuf.append("("+(i+1)+",Integer.parseInt(p.getProperty( "+primarykey.elementAt(i).toString()+ ")));"+lineSep );
                            }
                            else if(propertytype.elementAt(index).equals("DATE"))
                            {
                                if(ab)
                                {   ab = false;
                                    strBuf.append("Properties p = obj.getProperties();"+lineSep);
                                }
                                doIntendation();
                                strBuf.append("preparedStatementForDelete.setDate");
                                strBuf.append("("+(i+1)+",java.sql.Date.valueOf(p.getProperty( "+primarykey.elementAt(i).toString()+ ")));"+lineSep );
                            }
                            else if(propertytype.elementAt(index).equals("TIME"))
                            {
                                if(ab)
                                {   ab = false;
                                    strBuf.append("Properties p = obj.getProperties();"+lineSep);
                                }
                                doIntendation();
                                strBuf.append("preparedStatementForDelete.setTime");
                                strBuf.append("("+(i+1)+",java.sql.Time.valueOf(p.getProperty("+primarykey.elementAt(i).toString()+ ")));"+lineSep );
                            }
                            else if(propertytype.elementAt(index).equals("TIMESTAMP"))
                            {
                                if(ab)
                                {   ab = false;
                                    strBuf.append("Properties p = obj.getProperties();"+lineSep);
                                }
                                doIntendation();
                                strBuf.append("preparedStatementForDelete.setTimestamp");
                                strBuf.append("("+(i+1)+",java.sql.Timestamp.valueOf(p.getProperty("+primarykey.elementAt(i).toString()+ ")));"+lineSep );
                            }
                             else if(propertytype.elementAt(index).equals("DOUBLE"))
                             {
                                if(ab)
                                {   ab = false;
                                    strBuf.append("Properties p = obj.getProperties();"+lineSep);
                                }
                                doIntendation();
                                strBuf.append("preparedStatementForDelete.setDouble");
                                strBuf.append("("+(i+1)+",Double.parseDouble(p.getProperty( "+primarykey.elementAt(i).toString()+ ")));"+lineSep );                               
                              }
                            doIntendation();
                        }
                    }
                    else if( tokVal.indexOf("SETMETHOD") != -1 )
                    {
                        // SETMETHOD expands once per key: setter name and key are substituted into
                        // a copy of the token, and for typed keys the last p.getProperty call is
                        // wrapped in a conversion. Example:
                        // "obj.SETMETHOD(p.getProperty(PRIMARYKEY));" with setter setId, key "id"
                        // and type INTEGER gives "obj.setId(Integer.parseInt(
                        // p.getProperty("id")));".
                        String temp = tokVal;
                        for( int i=0; i < primarykey.size(); i++)
                        {
                            tokVal = modify (temp,"SETMETHOD",setmethod.elementAt(i).toString());
                            if( tokVal.indexOf("PRIMARYKEY") != -1 )
                            {
                                tokVal =  modify (tokVal,"PRIMARYKEY",primarykey.elementAt(i).toString());
                                strBuf.append(tokVal);
                                index =propertyname.indexOf(primarykey.elementAt(i).toString());
                                String proptype =propertytype.elementAt(index).toString(); 
                                if( proptype.equalsIgnoreCase("INTEGER"))
                                {
                                    // Each modify call added one trailing space, so for a token
                                    // ending in a semicolon, length-3 points at that semicolon and
                                    // the inserted ")" closes the conversion just before it.
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"Integer.parseInt( ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                                else if( proptype.equalsIgnoreCase("DECIMAL"))
                                {
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"Double.parseDouble( ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                                else if( proptype.equalsIgnoreCase("DOUBLE"))
                                {
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"Double.parseDouble( ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                                 else if( proptype.equalsIgnoreCase("BOOLEAN"))
                                {
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"\"true\".equalsIgnoreCase(  ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                                else if( proptype.equalsIgnoreCase("LONG"))
                                {
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"Long.parseLong( ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                                else if( proptype.equalsIgnoreCase("DATE"))
                                {
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"java.sql.Date.valueOf( ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                                if( proptype.equalsIgnoreCase("TIME"))
                                {
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"java.sql.Time.valueOf( ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                                if( proptype.equalsIgnoreCase("TIMESTAMP"))
                                {
                                    int i2 = strBuf.toString().lastIndexOf("p.getProperty");
                                    strBuf.insert(i2,"java.sql.Timestamp.valueOf( ");
                                    strBuf.insert((strBuf.length()-3),")");
                                }
                            }
                            // Each key's statement goes on its own line at the current depth.
                            strBuf.append(lineSep);
                            doIntendation();
                        }
                    }
                    else if(( tokVal.indexOf("PRIMARYKEY")) != -1 && flag)
                    {
                        for( int i=0; i < primarykey.size(); i++)
                        {
                            strBuf.append(modify (tokVal,"PRIMARYKEY",primarykey.elementAt(i).toString()));
                        }
                        continue;
                    }
                    else if((tokVal.indexOf("PRIMARYKEY")) != -1)
                    {
                          // Builds one condition per key joined by "||", leaving the ownerName key
                          // out. Example: keys "a" and "b" with token "X(PRIMARYKEY)" give "X("a")
                          // ||X("b") )" once the trailing "||" is cut and ")" added.
                          int owner = 0;
                          if(primarykey.contains("\"ownerName\""))
                        { 
                            ownerNamePresent =true;
                            owner = primarykey.indexOf("\"ownerName\"");
                            primarykey.remove("\"ownerName\"");
                        }
                        for( int i=0; i < primarykey.size(); i++)
                        {
                            strBuf.append(modify (tokVal,"PRIMARYKEY",primarykey.elementAt(i).toString()));
                            strBuf.append("||");
                        }
                        if(ownerNamePresent)                        
                        {
                            // ownerName goes back to its original position so the key order seen
                            // by the other expansions is unchanged.
                            primarykey.insertElementAt("\"ownerName\"",owner);                            
                            ownerNamePresent =false;
                        }
                        // Consumes the next delimiter and template word, which are dropped from
                        // the output.
                        tokVal = tok.nextToken();                        
                        tokVal = tok.nextToken(); 
                        strBuf.setLength(strBuf.length()-2);
                        strBuf.append(")");                        
                    }
                    else if(( tokVal.indexOf("GETSTATEMENT")) != -1)
                    {
                        // The statement placeholders are replaced with the SQL text getString
                        // collected for this class.
                        strBuf.append(modify (tokVal,"GETSTATEMENT",getstmt));
                    }
                    else if(( tokVal.indexOf("ADDSTATEMENT")) != -1)
                    {
                        strBuf.append(modify (tokVal,"ADDSTATEMENT",addstmt));
                    }
                    else if(( tokVal.indexOf("UPDATESTATEMENT")) != -1)
                    {
                        strBuf.append(modify (tokVal,"UPDATESTATEMENT",updatestmt));
                    }
                    else if(( tokVal.indexOf("DELETESTATEMENT")) != -1)
                    {
                        strBuf.append(modify (tokVal,"DELETESTATEMENT",deletestmt));
                    }
                    else if(tokVal.indexOf("fillProperties") != -1)
                    {
                        // Copied as is, before the preparedStatement checks below can match it.
                        strBuf.append(tokVal+" ");
                    }


                    else if(( tokVal.indexOf("preparedStatementForGet.set")) != -1)
                    {
                        // One preparedStatementForGet setter per key: parameter i+1 takes the
                        // generated method's args[i], converted by the key's SQL type. The
                        // template token itself is not copied.
                        for( int i=0; i < primarykey.size(); i++)
                        {
                            index =propertyname.indexOf(primarykey.elementAt(i).toString());
                            // For types not listed, VARCHAR among them, the template token is
                            // reused with its first "0" replaced by i and then its first "1" by
                            // i+1; "preparedStatementForGet.setString(1,args[0]);" becomes
                            // "preparedStatementForGet.setString(2,args[1]);" for the second key.
                            String word;
                            if(propertytype.elementAt(index).equals("INTEGER"))
                            {
                                word = "preparedStatementForGet.setInt("+(i+1)+",Integer.parseInt(args["+i+"]));";

                            }
                            else if(propertytype.elementAt(index).equals("DECIMAL")) 
                                 word = "preparedStatementForGet.setDouble("+(i+1)+",Double.parseDouble(args["+i+"]));";   
                            else if(propertytype.elementAt(index).equals("DOUBLE"))
                                 word = "preparedStatementForGet.setDouble("+(i+1)+",Double.parseDouble(args["+i+"]));";
                             else if(propertytype.elementAt(index).equals("BOOLEAN"))
                                 word = "preparedStatementForGet.setString("+(i+1)+",args["+i+"]);";
                            else if(propertytype.elementAt(index).equals("LONG_VARCHAR"))
                                 word = "preparedStatementForGet.setString("+(i+1)+",args["+i+"]);";
                            else if(propertytype.elementAt(index).equals("LONG"))
                                word = "preparedStatementForGet.setLong("+(i+1)+",Long.parseLong(args["+i+"]));" ;                               
                            else if(propertytype.elementAt(index).equals("DATE"))
                                word = "preparedStatementForGet.setDate("+(i+1)+",java.sql.Date.valueOf(args["+i+"]));" ;
                            else if(propertytype.elementAt(index).equals("TIME"))
                                word = "preparedStatementForGet.setTime("+(i+1)+",java.sql.Time.valueOf(args["+i+"]));" ;
                            else if(propertytype.elementAt(index).equals("TIMESTAMP"))
                                word = "preparedStatementForGet.setTimestamp("+(i+1)+",java.sql.Timestamp.valueOf(args["+i+"]));" ;
                            else
                                word = modify( modify (tokVal,"0",i+""), "1", (i+1)+"" );                           
                            strBuf.append(word+lineSep);
                            doIntendation();
                        }
                    }

                    else if(( tokVal.indexOf("preparedStatementForAdd.set")) != -1)
                    {
                        // One preparedStatementForAdd setter per property in prepare-file order,
                        // so parameter i+1 is the i-th property; a type outside the listed ones
                        // produces no line.
                        for( int i=0; i < propertyname.size(); i++)
                        {
                        if(propertytype.elementAt(i).equals("VARCHAR"))
                            {
                                strBuf.append("preparedStatementForAdd.setString");
                                strBuf.append("("+(i+1)+",db2str(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
                                doIntendation();
                            }
                        else if(propertytype.elementAt(i).equals("DECIMAL"))
                        {
                            strBuf.append("preparedStatementForAdd.setDouble");
                            strBuf.append("("+(i+1)+",Double.parseDouble(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
                            doIntendation();
                        }
                         else if(propertytype.elementAt(i).equals("DOUBLE"))
                         {
                            strBuf.append("preparedStatementForAdd.setDouble");
                            strBuf.append("("+(i+1)+",Double.parseDouble(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
                            doIntendation();
                        }

                        else if(propertytype.elementAt(i).equals("BOOLEAN"))
                        {
                            strBuf.append("preparedStatementForAdd.setString");
                            strBuf.append("("+(i+1)+",db2str(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
                            doIntendation();
                        }

                        else if(propertytype.elementAt(i).equals("LONG_VARCHAR"))
                        {
                            strBuf.append("preparedStatementForAdd.setString");
                            strBuf.append("("+(i+1)+",db2str(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
                            doIntendation();
                        }  
                        else if(propertytype.elementAt(i).equals("LONG"))
                        {
                            strBuf.append("preparedStatementForAdd.setLong");
                            strBuf.append("("+(i+1)+",Long.parseLong(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
                            doIntendation();
                        }
					else if(propertytype.elementAt(i).equals("INTEGER"))
						{
						strBuf.append("preparedStatementForAdd.setInt");
						strBuf.append("("+(i+1)+",Integer.parseInt(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
						doIntendation();
						}  
					else if(propertytype.elementAt(i).equals("DATE"))
						{
						strBuf.append("preparedStatementForAdd.setDate");
						strBuf.append("("+(i+1)+",java.sql.Date.valueOf(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
						doIntendation();
						}
					else if(propertytype.elementAt(i).equals("TIME"))
						{
					      strBuf.append("preparedStatementForAdd.setTime");
					      strBuf.append("("+(i+1)+",java.sql.Time.valueOf(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
					      doIntendation();
					}
				else if(propertytype.elementAt(i).equals("TIMESTAMP"))
				{
					strBuf.append("preparedStatementForAdd.setTimestamp");
					strBuf.append("("+(i+1)+",java.sql.Timestamp.valueOf(p.getProperty("+ propertyname.elementAt(i)+   ")));"+lineSep+lineSep);
					doIntendation();
				}
                        }
                        // Drops the delimiter after the template token, which is not copied
                        // itself.
                        tokVal = tok.nextToken();
                        continue;
                    }
                    else if(( tokVal.indexOf("preparedStatementForUpdate.set")) != -1)
                    {
                        String type;
                        // count is the number of key properties met so far, which shifts later
                        // properties down. Example: properties id (key), name, age give name
                        // parameter 1 and age parameter 2, and the key loop below gives id
                        // parameter 3-1+0+1 = 3.
                        int count = 0;
                        for( int i=0; i < propertyname.size(); i++)
                        {
                            type = propertytype.elementAt(i).toString();       
			// Keys are skipped here and bound after all other properties.
			if(primarykey.contains(propertyname.elementAt(i).toString()))
				count++;
			else if(type.equalsIgnoreCase("VARCHAR"))
				{
					strBuf.append("preparedStatementForUpdate.setString");
					strBuf.append("("+(i-count+1)+",db2str(p.getProperty("+ propertyname.elementAt(i)+")));" + lineSep+lineSep);
					doIntendation();
				}
			else if(type.equalsIgnoreCase("LONG_VARCHAR"))
			{
				strBuf.append("preparedStatementForUpdate.setString");
				strBuf.append("("+(i-count+1)+",db2str(p.getProperty("+propertyname.elementAt(i)+")));" + lineSep+lineSep);
				doIntendation();
			}
			else if(type.equalsIgnoreCase("DECIMAL"))
				{
					strBuf.append("preparedStatementForUpdate.setDouble");
					strBuf.append("("+(i-count+1)+",Double.parseDouble(p.getProperty("+ propertyname.elementAt(i)+")));" + lineSep+lineSep);
					doIntendation();
				}
			else if(type.equalsIgnoreCase("DOUBLE"))
				{
					strBuf.append("preparedStatementForUpdate.setDouble");
					strBuf.append("("+(i-count+1)+",Double.parseDouble(p.getProperty("+ propertyname.elementAt(i)+")));" + lineSep+lineSep);
					doIntendation();
				}
			else if(type.equals("BOOLEAN"))
				{
					strBuf.append("preparedStatementForUpdate.setString");
					strBuf.append("("+(i-count+1)+",db2str(p.getProperty("+ propertyname.elementAt(i)+")));" + lineSep+lineSep);
					doIntendation();
				}
			else if(type.equals("LONG"))
				{
					strBuf.append("preparedStatementForUpdate.setLong");
					strBuf.append("("+(i-count+1)+",Long.parseLong(p.getProperty("+ propertyname.elementAt(i)+")));" + lineSep+lineSep);
					doIntendation();
				}
			else if(type.equals("INTEGER"))
				{
					strBuf.append("preparedStatementForUpdate.setInt");
					strBuf.append("("+(i-count+1)+",Integer.parseInt(p.getProperty("+ propertyname.elementAt(i)+    ")));"+lineSep+lineSep);
					doIntendation();
				}
			else if(type.equals("DATE"))
				{
					strBuf.append("preparedStatementForUpdate.setDate");
					strBuf.append("("+(i-count+1)+",java.sql.Date.valueOf(p.getProperty("+ propertyname.elementAt(i)+    ")));"+lineSep+lineSep);
					doIntendation();
				}
			else if(type.equals("TIME"))
				{
					strBuf.append("preparedStatementForUpdate.setTime");
					strBuf.append("("+(i-count+1)+",java.sql.Time.valueOf(p.getProperty("+ propertyname.elementAt(i)+    ")));"+lineSep+lineSep);
					doIntendation();
				}
			else if(type.equals("TIMESTAMP"))
				{
					strBuf.append("preparedStatementForUpdate.setTimestamp");
					strBuf.append("("+(i-count+1)+",java.sql.Timestamp.valueOf(p.getProperty("+ propertyname.elementAt(i)+    ")));"+lineSep+lineSep);
					doIntendation();
				}
		}
		// Key parameters are numbered after every non-key one, in primarykey order.
		for(int i=0;i<primarykey.size();i++)
		{
			index =propertyname.indexOf(primarykey.elementAt(i).toString());
			type = propertytype.elementAt(index).toString();
			if(type.equalsIgnoreCase("VARCHAR"))
			{
				strBuf.append("preparedStatementForUpdate.setString");
				strBuf.append("("+(propertyname.size()-count+i+1)+",db2str(p.getProperty("+ propertyname.elementAt(index)+")));" + lineSep+lineSep);
				doIntendation();
			}
			else if(type.equalsIgnoreCase("LONG_VARCHAR"))
			{
				strBuf.append("preparedStatementForUpdate.setString");
				strBuf.append("("+(propertyname.size()-count+i+1)+",db2str(p.getProperty("+ propertyname.elementAt(index)+")));" + lineSep+lineSep);
				doIntendation();
			}
			else if(type.equalsIgnoreCase("DECIMAL"))
			{
				strBuf.append("preparedStatementForUpdate.setDouble");
				strBuf.append("("+(propertyname.size()-count+i+1)+",Double.parseDouble(p.getProperty("+ propertyname.elementAt(index)+")));"+lineSep+lineSep);
				doIntendation();
			}
			else if(type.equalsIgnoreCase("DOUBLE"))
			{
				strBuf.append("preparedStatementForUpdate.setDouble");
				strBuf.append("("+(propertyname.size()-count+i+1)+",Double.parseDouble(p.getProperty("+ propertyname.elementAt(index)+")));"+lineSep+lineSep);
				doIntendation();
			}
			else if(type.equals("BOOLEAN"))
			{
				strBuf.append("preparedStatementForUpdate.setString");
				strBuf.append("("+(propertyname.size()-count+i+1)+",db2str(p.getProperty("+ propertyname.elementAt(index)+")));" + lineSep+lineSep);
				doIntendation();
			}
			else if(type.equals("LONG"))
			{
				strBuf.append("preparedStatementForUpdate.setLong");
				strBuf.append("("+(propertyname.size()-count+i+1)+",Long.parseLong(p.getProperty("+ propertyname.elementAt(index)+")));"+lineSep+lineSep);
				doIntendation();
			}
			else if(type.equals("INTEGER"))
			{
				strBuf.append("preparedStatementForUpdate.setInt");
				strBuf.append("("+(propertyname.size()-count+i+1)+",Integer.parseInt(p.getProperty("+ propertyname.elementAt(index)+")));"+lineSep+lineSep);
				doIntendation();
			}
			else if(type.equals("DATE"))
			{
				strBuf.append("preparedStatementForUpdate.setDate");
				strBuf.append("("+(propertyname.size()-count+i+1)+",java.sql.Date.valueOf(p.getProperty("+ propertyname.elementAt(index)+")));"+lineSep+lineSep);
				doIntendation();
			}
			else if(type.equals("TIME"))
				{
					strBuf.append("preparedStatementForUpdate.setTime");
					strBuf.append("("+(propertyname.size()-count+i+1)+",java.sql.Time.valueOf(p.getProperty("+ propertyname.elementAt(index)+")));"+lineSep+lineSep);
					doIntendation();
				}
			else if(type.equals("TIMESTAMP"))
				{
					strBuf.append("preparedStatementForUpdate.setTimestamp");
					strBuf.append("("+(propertyname.size()-count+i+1)+",java.sql.Timestamp.valueOf(p.getProperty("+ propertyname.elementAt(index)+")));"+lineSep+lineSep);
					doIntendation();
				}
		}
		// As in the Add expansion, the next delimiter is consumed and the template token is not
		// copied.
		tokVal = tok.nextToken();
		continue;
            }

            else if( tokVal.equals("{"))
            {
                // The depth rises before the indentation after the brace is written.
                tabs++;
                String temp = tokVal;
                strBuf.append(temp.substring(0,(temp.indexOf('{'))));
                strBuf.append("{");
                doIntendation();
                strBuf.append(temp.substring(temp.indexOf('{')+1));
            }
            else if(tokVal.equals("}"))
            {
                // When the brace starts a line, the removed character is the tab doIntendation
                // wrote for the level being closed, so "\n\t\t" at depth 2 becomes "\n\t}".
                tabs--;
                strBuf.setLength(strBuf.length() - 1);
                strBuf.append(tokVal);
            }
            else
            {
                // Every other token is copied with one space after it.
                strBuf.append(tokVal+" ");
            }
        } 
    }
    // A class with missing details is reported and discarded; otherwise its source is written.
    if(!(checkTamperError())){

        writeToFile(outdir);
    }
    }
    } 
    catch(Exception e)
    {
        // Any failure, such as a class that cannot be loaded or a missing file, stops the whole
        // run and is only printed.
        e.printStackTrace();
    }
   }


    //Initialize the Stream Tokenizer.

    private void initializeTokens(StreamTokenizer getVarTok)
    {      
        // Digits are made ordinary first to drop their number attribute; the wordChars call below
        // then makes them word characters, so a word such as "1" is returned in sval rather than
        // parsed as a number.
        getVarTok.ordinaryChars('0','9');
        // These ranges make all remaining printable ASCII symbols word characters; word handling
        // takes precedence over the quote and comment settings, so quoted names, braces and dotted
        // class names come back as single word tokens with their quotes kept.
        getVarTok.wordChars('!','@');
        getVarTok.wordChars('[','`');
        getVarTok.wordChars('{', (char)127);
    }   

    //get the variables from the PrepareClasses.conf File and add them to vector if it
    //has properties. If not a property then classes in prepare file.

    private String getVariables(String outdir, String module) throws Exception
    {
        String read1,read2=null;
        String s = null;

        // Reads two tokens per round: read1 is a keyword, property name or class name and read2
        // its value or an opening brace.
        while(getVarTok.ttype != StreamTokenizer.TT_EOF)
        {    
            getVarTok.nextToken();
            read1 = getVarTok.sval;
            getVarTok.nextToken();
            read2 = getVarTok.sval;
            if(read2 != null )
            {
                // A word followed by "{" opens a block: a name without a dot is a statement block
                // read by getString, and a dotted name is a class whose details come from loading
                // it.
                if ((read2.equals("{")))
                {                               
                    if(read1.indexOf('.') < 0)
                    {         
                        getString(read1);
                    }
                    else
                    {
                        // Class.forName needs the described class on the classpath; its superclass
                        // name replaces any earlier baseclass value and later feeds the extends
                        // rewrite.
                        baseclass = Class.forName(read1).getSuperclass().getName();
                        // For "com.x.Item" this gives tablename "Item" and packname "com.x".
                        tablename = read1.substring(read1.lastIndexOf('.')+1);
                        packname = read1.substring(0,read1.lastIndexOf('.'));
                        String tmp = module ;
                        // module is cleared and then always recomputed, so the passed name is used
                        // only when getModuleName returns a blank name.
                        module=null;
                        if(module == null )
                        {
                            module =  getModuleName(read1) ;
                            if(module.trim().length()==0)
                                module = tmp;
                        }
                        // The entry is written as soon as the class header is read, before
                        // checkTamperError looks at the class.
                        appendEntry(outdir,packname,tablename,module);
                    }
                }
            }        
            // After a plain pair, getVarTok.sval still holds read2, the value paired with the
            // keyword.
            if(( read1.equals("PrimaryKey")))
            {
                primarykey.addElement(getVarTok.sval);
            }
            else if(( read1.equals("GetMethod")))
            {
                getmethod.addElement(getVarTok.sval);
            }
            else if(( read1.equals("SetMethod")))
            {
                setmethod.addElement(getVarTok.sval);
            }
            else if( read1.startsWith("\"") && !getVarTok.sval.equals("=") )
            {
                propertyname.addElement(read1);
                propertytype.addElement(getVarTok.sval);                           
            }
            else if(( read1.equals("}")))
            {
                // The closing brace ends this class: the token after it is pushed back so the next
                // call reads it first, and since pushBack leaves sval as is, that token is
                // returned, or null when the brace was the last token.
                getVarTok.pushBack();
                s =getVarTok.sval;
                break;
            } 
            else if(read1.equals(tablename))
            {
                    // The current class's simple name followed by BASE marks it as a base class,
                    // which changes how the template's extends and super tokens are handled.
                    if(getVarTok.sval.equalsIgnoreCase("BASE"))
                    {
                        baseclass ="yes";
                    }
            }
        }  
        return  s ;     
    }

    //gets the issued statements
    private void getString (String nameIs) throws IOException
    {
        // Collects the words up to the closing brace, which must be a word of its own, each
        // preceded by a space; a word starting with +" or +R begins a new line indented by two
        // tabs. Example: words A and +"B" give " A", a line break, two tabs and " +"B"". Only Get,
        // Add, Update and Delete are stored.
        String value = "";

        getVarTok.nextToken();
        while(!( getVarTok.sval.equals("}")))
        {
            if((getVarTok.sval.startsWith("+\"") || ((getVarTok.sval.startsWith("+R")))))
                value += lineSep + "\t\t";
            value += (" " + getVarTok.sval) ;
            getVarTok.nextToken();
        }

        if(nameIs.equals("Get"))
            getstmt = value;
        if(nameIs.equals("Add"))
            addstmt = value;
        if(nameIs.equals("Update"))
            updatestmt = value;
        if(nameIs.equals("Delete"))
            deletestmt = value; 
       
    }

    private void appendEntry(String outdir, String pack,String tab, String module) throws Exception
    {
        // One tab-separated line per class: qualified name, module, generated class name and table
        // name; for com.x.Item in module topodb it is "com.x.Item\ttopodb\tRelationalItem\tItem".
        String relation = pack+"."+tab+"\t"+module+"\t"+"Relational"+tab+"\t"+tab+lineSep;
        RandomAccessFile raf = new RandomAccessFile((outdir+File.separator+"relationalclasses.conf"),"rw");
        // Seeking to the current length appends to the file, which is reopened for every entry;
        // writeBytes keeps only the low eight bits of each character.
        raf.seek(raf.length());
        raf.writeBytes(relation);
        raf.close();
    }

    //The template file contents are split into a StringTokenizer that also returns the delimiters
    private StringTokenizer createStringTokenizer(String template) throws Exception
    {
        // Returns null when the template is missing. Otherwise the whole file becomes one string
        // split on line-separator characters, tabs and blanks, with delimiters returned as tokens
        // so the template pass can see line breaks.
        File f = new File( template );
        if(!f.exists())
        {
            System.out.println("Template File not Found");
            return null;
        }
        FileReader fr = new FileReader(template);
        // The buffer is sized from the file length in bytes and filled by a single read.
        char input[] = new char[(int)(f.length())];
        fr.read(input);
        fr.close();
        String temp = new String(input);
        StringTokenizer st = new StringTokenizer(temp,lineSep+"\t ",true);
        return st;
    }  

    // resets the details read for the current class

    private  void clearAllVariables()
    {
        // Called after each class is written or rejected so the next class starts empty; the key
        // and method lists get new Vectors, the property lists are emptied in place, and the
        // output buffer and depth start over.
        packname = "";         
        baseclass = "";
        tablename = "";
        primarykey = new Vector();                             
        getmethod = new Vector();                              
        setmethod = new Vector();
        getstmt = ""; 
        addstmt = "";
        updatestmt = "";
        deletestmt = "";
        propertyname.removeAllElements();      
        propertytype.removeAllElements();      
        strBuf = new StringBuffer ();
        tabs = 0;
    }

    //reports the read variables and returns true if any required detail is missing

    private boolean checkTamperError()
    {
        // A class is rejected when any of the four statements or the table name is empty, or when
        // no getter or setter was read; the primary keys and package are only shown in the
        // message.
        if( getstmt.equals ("") || addstmt.equals ("") || updatestmt.equals ("") ||
            deletestmt.equals ("") || tablename.equals ("") || getmethod.isEmpty() || getmethod.elementAt(0) == null
            || setmethod.isEmpty() || setmethod.elementAt(0) == null)
        {
            StringBuffer error = new StringBuffer();

            error.append("Parse Error::\t");
            error.append("Improper handling in ");
            error.append("Configuration File(s).\n");
            error.append("Variables Read as below");
            error.append("\n\t\t\tGet statement :: " + getstmt );
            error.append("\n\t\t\tAdd statement ::" + addstmt );
            error.append("\n\t\t\tUpdate statement ::" + updatestmt );
            error.append("\n\t\t\tDelete statement ::" + deletestmt );
            error.append("\n\t\t\tGet method ::" + getmethod );
            error.append("\n\t\t\tSet method ::" + setmethod );
            error.append("\n\t\t\tPrimary Key ::" + primarykey );
            error.append("\n\t\t\tTable Name ::" + tablename );
            error.append("\n\t\t\tPackage Name ::" + packname );

            error.append("\nClass \"Relational" + tablename +"\"");
            error.append(" could not be generated");
            if(!isGUI)
                System.err.println(error.toString());
            else
            {
                System.out.println(error.toString());
            }

            // Rejected classes reset the state too, so their details do not carry into the next
            // class.
            clearAllVariables();
            return true;
        }
       return false;
    }

    /* writes the default code for each class into java file if no tamper message is generated */ 

    private void writeToFile(String outdir) throws IOException
    {
        String os = outdir+File.separator;
        // The command-line run writes to the output directory; GUI mode writes into values[2],
        // next to prepare.conf.
        if(!isGUI)
        {    
            File f = new File(os,"Relational" + tablename +".java" );
            // The old file is deleted first because opening a RandomAccessFile in "rw" mode does
            // not truncate it, and bytes from a longer old version would remain after the new
            // text.
            if(f.exists())
            {
                f.delete();
            }
            RandomAccessFile raf = new RandomAccessFile(os+"Relational" + tablename +".java" ,"rw");
            raf.writeBytes(strBuf.toString()); 
            raf.close();
        } 
        else
        {
            File f = new File(values[2],"Relational"+tablename+".java");
            if (f.exists())
                f.delete();
            RandomAccessFile raf = new RandomAccessFile(values[2]+File.separator+"Relational"+tablename+".java","rw");
            raf.writeBytes(strBuf.toString());      
            raf.close();         
        }
        if(!isGUI)
            System.out.println("Class \"Relational"+tablename+"\" created" );
        else
        {  
            // GUI callers can read success afterwards to learn that at least one class was
            // written.
            success=true;
            System.out.println("\n\nClass \"Relational"+tablename+"\" created ");
        } 
        // Reset comes only after the write, since tablename is needed for the file name and the
        // message.
        clearAllVariables();       
    }   

    //Replaces the first occurrence of matchWord in key and appends a space

    private String modify (String key, String matchWord, String replaceWith )
    {
        // Replaces only the first occurrence of matchWord and always appends a space; ("PACKAGE;",
        // "PACKAGE", "com.x") gives "com.x; ". When matchWord is absent the literal "String not
        // found" is returned in place of key.
        StringBuffer newBuf = new StringBuffer ();
        int i = key.indexOf(matchWord);

        if(i != -1)
        {

            newBuf.append( key.substring(0,i) );
            newBuf.append (replaceWith);
            newBuf.append( key.substring((i+matchWord.length()),(key.length())));
            return (newBuf.toString()+ " ");
        }
        else
        {
                return "String not found";
        }
    }

    private void doIntendation()
    {
        // A depth of zero or less writes nothing.
        for(int i=0;i<tabs;i++)
        {
            strBuf.append("\t");
        }    
    }

    /**
     * Method to know the module of the class.
     * @param className Name of the Class
     * @return Name of the module to which this class belongs
     */

    private String getModuleName(String className) throws Exception
    {
        // Parallel tables: a class whose name starts with the i-th package prefix maps to the i-th
        // name in nmsDbname.
        String nmsPathForDb[] = {"com.adventnet.nms.topodb","com.adventnet.nms.map","com.adventnet.nms.event", "com.adventnet.nms.alert","com.adventnet.nms.poll","com.adventnet.nms.provisioning.inventorydb"};
        String nmsDbname[] = {"topodb","mapdb","eventdb","alertdb","polldb","inventorydb"};
        String retval = "";

        // The class must be loadable; a failure is thrown back to getVariables and ends the run.
        Class classObj = Class.forName(className);
        Class superClass = classObj;
        // Walks from the class itself up to Object without stopping at the first match: break only
        // leaves the inner loop, so a match on a higher superclass overwrites one found lower
        // down. An empty string means no class in the chain matched.
        while(!superClass.getName().startsWith("java.lang.Object") )
        {
            for(int i =0 ; i<nmsPathForDb.length ; i++)
            {
                // A prefix test, so a class in any subpackage of a listed package also matches.
                if(superClass.getName().startsWith(nmsPathForDb[i]))     
                {       
                    retval = nmsDbname[i];
                    break;
                }
            }

            superClass = superClass.getSuperclass();
        }
        return retval;
    }

}
