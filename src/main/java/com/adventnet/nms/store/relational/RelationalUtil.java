package com.adventnet.nms.store.relational;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The constants and utility methods used by the relational classes , parsing and 
 * filters , to form the SQL Queries.
 *
 */

public class RelationalUtil {

    public static String apos = "'" ;
    public static final String quot = "" ;
    public static String toknquot = "\"" ;
    public static String space = " " ;
    public static String bracopen = " ( " ;
    public static String bracclose = " ) " ;
    public static String and = " AND " ;
    public static String or = " OR " ;
    public static String equals = " = " ;
    public static String like = " LIKE " ;
    public static String notlike = " NOT LIKE " ;
    public static String between = " BETWEEN " ;
    public static String greaterThan = " > " ;
    public static String lesserThan = " < ";
    public static String primary = "PRIMARY" ;
    public static String varchar = "varchar" ;
    public static String integer = "INTEGER" ;
    public static String bigint = "BIGINT" ;
    public static String smallint = "SMALLINT" ;
    public static String tinyint = "TINYINT" ;
    public static String numeric = "Numeric" ;


    private static boolean initialized = false;
    private RelationalUtil(){
    }
	
    /**
     * Runs only once; later calls return at once, whichever RelationalAPI they pass. The alias
     * flag is set here, so getAlias returns its input unchanged until init has run and at least
     * one alias was read.
     */
    public synchronized static void init(RelationalAPI relApi){
	if(initialized) return;
        readTheConfFiles();
        if(columnToAlias.size() > 0){
            aliasesExist = true;
        }
        initialized = true;
    }

    private static String replace = "_" ;

    /**
     * Returns the key unchanged.
     */
    public static String convertKeyTabs(String str) {
	return str ;
    }

    /**
     * Returns the criterion part of the SQL Query that needs to be formed , given the 
     * field name and the filter attached to it. Numeric fields handling is done through
     * the isNumeric flag.<br><br>A filter may hold several comma separated parts; they are
     * joined with OR, or with AND when the filter starts with "!". A comma preceded by a
     * backslash is kept as part of the value.
     *
     * <i>For numeric fields</i> a plain number gives: col1 = 5 <br>and a part of the form
     * &lt;between i and j&gt; gives a range condition (see treatBetweenCase).
     *
     *@param name(String) name of the field (SQL column)
     *@param criterion(String) the filter string that is provided on that field.
     *@param isNumeric(boolean)
     *@param isLongVal(boolean) if <i>true</i> apostrophes around numeric values are added, so search could be performed in varchar columns also
     *@returns String
     */
    public static String getCriterion(String name , String criterion ) {
        return getCriterion(name,criterion,false);
    }

    public static String getCriterion(String name , String criterion , boolean isNumeric) {
        return getCriterion(name,criterion,isNumeric,false); 
    }

    public static String getCriterion(String name , String criterion , boolean isNumeric, boolean isLongVal) {
	if(name == null) return "" ;
	name = name.trim () ;
	if(criterion == null) return "";
	if(criterion.trim ().equals ("")) return "" ;
        criterion = new String(criterion); 
        String result ;
	if(criterion.indexOf (",") >= 0) {
	    String sep = or ;
	    // Only the whole filter's leading "!" chooses AND. Each part is still turned into a
	    // condition on its own, so "!a,b" gives (name NOT LIKE 'a') AND (name LIKE 'b').
	    if(criterion.startsWith("!")){
	       	sep = and;
	    }
	    result = "" ;
	    int last = 0 ;
	    int mlen = criterion.length();
	    String next = "" ;
	    String old = "";
	    String ins;
	    while(last < mlen) {
		int start = criterion.indexOf(",",last);
		if(start == -1) {
		    ins = criterion.substring(last);
		}
		else {
		    ins = criterion.substring(last,start);
		}
		old = next + ins ; 
		// Moves past the part and its comma. On the last part this passes mlen, which ends the
		// loop.
		last += ins.length() + 1;
		// A part ending in a backslash means the comma was escaped. The backslash is dropped, the
		// comma is put back, and the text is carried into the next part. For example "a\,b,c"
		// gives the two values "a,b" and "c".
		if(ins.endsWith("\\")) {
                    next = old.substring(0,old.length()-1) + ",";
                    continue;
                }
		next = old.trim() ;
		// Empty parts such as those from "a,,b" add no condition.
		if(next.equals("") || next.equals(",")) continue;
		String thiscrit = getStatementCriterion(name,next,isNumeric,isLongVal);
		if(thiscrit != null && ! thiscrit.equals("") ) {
		    if(result.equals("")){
			result = thiscrit;
		    }else{
			result = result + sep + thiscrit;
		    }
		}
                // Cleared so the part just emitted is not carried into the next one.
                next = "";
	    }

	    // Handles carried text left when the filter ends in an escaped comma. For example "x\,"
	    // leaves next as "x,".
	    if(!next.equals("") && !next.equals(",")) {
		String thiscrit = getStatementCriterion(name,next,isNumeric,isLongVal);
		if(thiscrit != null && ! thiscrit.equals("") ) {
		    if(result.equals("")) {
			result = thiscrit;
		    }else{
			result = result + sep + thiscrit;
		    }
		}
	    }

	    if(result.equals("")){
		return "" ;
	    }else{
		// Wrapped in brackets so the OR/AND chain stays grouped when the caller joins it with
		// other conditions.
		return bracopen + result + bracclose ;
	    }

	}else{
	    return getStatementCriterion(name,criterion, isNumeric,isLongVal);
	}
        
    }

    /**
     * Returns the second part of the filter that goes after the "where" word in the
     * SQL query. This should be used when the field is not a numeric field.
     */
    static String getStatementCriterion(String name , String criterion) {
	if(name == null) return "" ;
	name = name.trim () ;
	if(criterion == null) return "";
	if(criterion.trim ().equals ("")) return "" ;
        criterion = new String(criterion).trim();
	String temp ;
	// A value in angle brackets is taken literally, so "*" inside it is not turned into "%". Any
	// "!" just inside the brackets still selects NOT LIKE.
	if((criterion.charAt(0) == '<') && 
	(criterion.charAt(criterion.length()-1) == '>') ) {
	    temp = criterion.substring(1,criterion.length()-1);
	}else{
	    // "*" is the user's wildcard and "%" is SQL's, so "ab*" becomes LIKE 'ab%'.
	    temp = criterion.replace('*','%') ;
	}
	String matchtype = " LIKE " ;
	if(temp.startsWith("!")) {
	    temp = temp.substring(1);
	    matchtype = " NOT LIKE " ;
	}
	return bracopen + quot + name + quot + matchtype + apos + escapeLiteral(temp) + apos + bracclose ; 
    }

    /**
     * Doubles each apostrophe so the value cannot end the SQL string literal, for example O'Neil
     * becomes O''Neil. Backslashes are doubled only on MySQL, which treats them as escapes inside
     * literals.
     */
    private static String escapeLiteral(String value){
	boolean backslash = "MYSQL".equalsIgnoreCase(PureServerUtils.getDatabaseName());
	StringBuffer sb = new StringBuffer(value.length() + 8);
	for(int i = 0; i < value.length(); i++){
	    char c = value.charAt(i);
	    if(c == '\'') sb.append('\'');
	    else if(c == '\\' && backslash) sb.append('\\');
	    sb.append(c);
	}
	return sb.toString();
    }

    /**
     * A value BigDecimal can parse stays unquoted, so "5" gives 5 and "1.5e3" stays as written.
     * Anything else is quoted and escaped, so "abc" gives 'abc'.
     */
    private static String toNumericLiteral(String value){
	String trimmed = value.trim();
	try{
	    new java.math.BigDecimal(trimmed);
	    return trimmed;
	}catch(NumberFormatException e){
	    return apos + escapeLiteral(trimmed) + apos;
	}
    }

    static String getStatementCriterion(String name , String criterion ,boolean isNumeric){
        return getStatementCriterion(name,criterion,isNumeric,false);
    }

    /**
     * Returns the second part of the filter that goes after the "where" word in the
     * SQL query. This should be used when the field is a numeric field.
     *@param isLongVal(boolean) if <i>true</i> apostrophes around numeric values are added, so search could be performed in varchar columns also
     */
    static String getStatementCriterion(String name,String criterion,boolean isNumeric,boolean isLongVal){
        if(!isNumeric){
	    return getStatementCriterion(name,criterion);
        }
        
	// This is checked before the null checks below, so a null criterion on a numeric field is not
	// caught here.
	if(criterion.startsWith("<between")){
	  return treatBetweenCase(name,criterion,isLongVal);
	}

	if(name == null) return "" ;
	name = name.trim () ;
	if(criterion == null) return "";
	if(criterion.trim ().equals ("")) return "" ;

	// "*" on a numeric field means any value, so no condition is added.
	if(criterion.trim().equals("*")){
	    return "" ;
	}

        String temp = toNumericLiteral(criterion);
        return bracopen + quot + name + quot + equals + temp + bracclose ;
    }

    /**
     * If the filter is in the format: <between i and j>, where i and j are numbers,
     * this method is called. <br>If only i is present, only values greater than i 
     * are considered. <br>If only j is present, only values less than j are considered.
     * If both i and j are present values between i and j are considered. A missing or
     * invalid value, as well as -1, counts as not present.
     *@param isLongVal(boolean) if <i>true</i> apostrophes around numeric values are added, so search could be performed in varchar columns also
     */
    static String treatBetweenCase(String name,String criterion,boolean isLongVal){
	if(name == null) return "" ;
	if(criterion == null) return "";
	criterion = criterion.trim() ;
	name = name.trim ();
	if(criterion.equals ("")) return "" ;
	if(name.equals ("")) return "" ;
	String result;
	result = "";
	    // The low value is the text between the first ">" (or "<between", when that ">" closes the
	    // range) and "and", and the high value is the text after "and" less a closing ">".
	    // "<between>5 and 9" and "<between 5 and 9>" give BETWEEN 5 AND 9, "<between>5" gives > 5,
	    // and "<between> and 9" gives < 9.
	    if(criterion.startsWith("<between")){
		// -1 marks a bound as absent. A real bound of -1 therefore cannot be expressed and is
		// dropped.
		long high =0 ;
		long low = 0 ;
		int andIndex = criterion.indexOf("and");
		if(andIndex < 0){
		    // With no "and", the low text runs to the end of the criterion.
		    andIndex = criterion.length();
		    high = -1;
		}else{
		    try{
			    String shigh = criterion.substring(andIndex+3).trim() ;
			    if(shigh.endsWith(">")) shigh = shigh.substring(0,shigh.length()-1).trim();
			    if(shigh != null && ! shigh.trim().equals("") )
				high = Long.parseLong(shigh);
			    else
				high = -1;
		    }catch(NumberFormatException e){
			high = -1 ;
			NmsLogMgr.MISCERR.fail("Invalid value in filter properties in RelationalUtil for numeric case "+criterion+" "+e, null);
		    }
		}
		int highindex = criterion.indexOf(">");
		if(highindex > andIndex) highindex = "<between".length() - 1;
		try{
			String slow = criterion.substring(highindex+1,andIndex).trim() ;
			if(slow != null && ! slow.trim().equals("") )
			    low = Long.parseLong(slow);
			else
			    low = -1;
		}catch(NumberFormatException e){
		    low = -1 ;
		    NmsLogMgr.MISCERR.fail("Invalid value in filter properties in RelationalUtil for numeric case "+criterion+" "+e, null);
		}
		String slowstr = "" ;
		String sladdel = "" ;
		if(low != -1) slowstr = convertToSuitableString(low,isLongVal);
		if(high != -1) sladdel = convertToSuitableString(high,isLongVal);
		// SQL BETWEEN includes both ends, while the one-sided forms use strict > and <.
		if((low != -1) && (high != -1)) {
		    result = bracopen + quot + name + quot + between +slowstr+and+sladdel+bracclose ;
		}else{
		    if(low != -1) {
			result = bracopen + quot + name + quot + greaterThan +slowstr+bracclose;
		    }
		    // This is reached only when low is absent, because both present is handled above.
		    if(high != -1) {
			result = bracopen + quot + name + quot + lesserThan +sladdel+bracclose; 
		    }
		}
	    }	

	return result;
    }

    /**
     * If a numeric field is used this method can be used to pad the numeric value with zeroes
     * so that when doing conditional search (greater than, below, between) in a SQL DB, 
     * the results returned will be proper.
     */
    public static String convertToString(long hname){
	    // Positive values are zero-padded to 13 characters so that string comparison in a varchar
	    // column follows numeric order. For example 42 becomes "0000000000042". Negative values
	    // and values with 13 or more digits are left as they are.
	    String str = String.valueOf(hname);
	    if(! str.startsWith("-")){
		    //positive
		    while(str.length() < 13 ) str = "0"+str ;
	    }
	    return str ;
    }
    
    /**
     *@param isLongVal(boolean) if <i>true</i> apostrophes around numeric values are added, so search could be performed in varchar columns also
     */
    private static String convertToSuitableString(long val,boolean isLongVal){
	String str = String.valueOf(val);
	// Long values are quoted and padded so the comparison matches values stored in the padded
	// string form.
	if(isLongVal) str = apos+convertToString(val)+apos;
	return str;
    }

    public static String convertStatusPropToInt(String status){
       String temp = "";
       if(status == null || status.trim().equals("")){
	 return temp;
       }
       Vector names = SeverityInfo.getInstance().getNames();
       for(int i =0 ;i < names.size(); i++){
	    String aname = (String)names.elementAt(i);
	    if(NmsUtil.checkString(aname,status)){
		int value = SeverityInfo.getInstance().getValue(aname);
		// Builds a list such as "1 ,2 ,". Every severity name that checkString matches against the
		// status adds its number.
		temp = temp+value + " ,";
	    }
       }
       // Cuts the trailing " ," away. "1 ,2 ," has its last comma at 5, and substring(0,4) gives
       // "1 ,2". A single match "3 ," becomes "3".
       int lastind = temp.lastIndexOf(",") ;
       if(lastind > 0)
	temp = temp.substring(0,lastind-1) ;
       return temp;
    }

    /**
     * Returns null if either input is null, and an empty vector if either is empty. The result
     * keeps the order of the smaller vector, or of the first when the sizes are equal. Duplicates
     * in that vector are kept.
     */
    public static Vector getIntersectionOfTwoVectors(Vector one , Vector two) {
	if(one == null || two == null) return null;
	Vector result = new Vector();
	int totsize = one.size();
	int isize = two.size();
	if(totsize == 0 || isize == 0) return result;
	int minsize = totsize ;
	Vector temp = null;
	Vector temp1 = null ;
	if(totsize > isize) {
	    minsize = isize ;
	    temp = two ;
	    temp1 = one ;
	}else{
	    temp1 = two ;
	    temp = one;
	}
	try{
		for(int i =0 ; i < minsize ; i++) {
		    Object ob = temp.elementAt(i);
		    if(temp1.contains(ob)){
			result.addElement(ob);
		    }
		}
	}catch(Exception e){
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error trying to merge two Vectors in RelationalUtil ")+""+e,e);
	}
	return result ;
    }

    /**
     * A null or empty input returns the other argument itself, not a new vector. Otherwise the
     * result starts as a clone of the larger vector, and elements of the smaller vector that it
     * lacks are appended.
     */
    public static Vector getUnionOfTwoVectors(Vector one , Vector two) {
	if(one == null) return two ;
	if(two == null) return one;
	Vector result = new Vector();
	int totsize = one.size();
	int isize = two.size();
	if(totsize == 0) return two ;
	if(isize == 0) return one ;
	int minsize = totsize ;
	Vector temp = null;
	Vector temp1 = null ;
	if(totsize > isize) {
	    minsize = isize ;
	    temp = two ;
	    temp1 = one ;
	}else{
	    temp1 = two ;
	    temp = one;
	}
	result = (Vector)temp1.clone();
	try{
		for(int i =0 ; i < minsize ; i++) {
		    Object ob = temp.elementAt(i);
		    if(! temp1.contains(ob)){
			result.addElement(ob);
		    }
		}
	}catch(Exception e){
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error trying to merge two Vectors in RelationalUtil ")+""+e,e);
	}
	return result ;
    }

    static Hashtable moduleWiseClasses = new Hashtable(15) ;

    public static Vector getClassnamesBelongingToModule(String module){
	    if(module == null) return null;
            // Keys are stored lowercased by addParameters, so the lookup is case-insensitive.
            module = module.toLowerCase();
	    return (Vector)moduleWiseClasses.get(module);
    }

    static Hashtable objVersusRelObj = new Hashtable(25);

    public static String getRelationalObjectNameForClass(String clazz){
	if(clazz == null ) return null;
	String name = (String)objVersusRelObj.get(clazz);
	if(name == null ){
	    return null;
	}
	// A name already holding a package is used as is. A bare name is placed in the relational
	// package.
	if(name.indexOf(".")  > 0) return name;
	name = relobjpackage+"."+name;
	return name;
    }

    static Hashtable objVersusTableName = new Hashtable(25);

    /**
     * Returns a list of all SQL tables that are there in the DB for this application
     */
    public static String[] getAllTableNames(){
        String[] names = new String[tableWiseCreateStatements.size()];
        int count = 0;
        Enumeration e = tableWiseCreateStatements.keys();
        while(e.hasMoreElements()){
            names[count] = (String)e.nextElement();
            count++;
        }
        return names;
    }

    public static String getTableNameForClass(String clazz){
	    if(clazz == null) return null;
	    String name = null;
	    name = (String)objVersusTableName.get(clazz);
	    // A short class name with no dot is matched against the last segment of the stored full
	    // names. Keys where the short name does not appear after position 0 are skipped early. The
	    // first match in hash order wins.
	    if(name == null && clazz.indexOf(".") < 0){
		Enumeration e = objVersusTableName.keys();
		while(e.hasMoreElements()){
		    String aname = (String)e.nextElement();
		    if(aname.indexOf(clazz) <= 0) continue;
		    String tempstr = aname.substring(aname.lastIndexOf(".")+1);
		    if(tempstr.equals(clazz)){
			name = (String)objVersusTableName.get(aname);
			break;
		    }
		}
	    }
	    return name;
    }

    private static String conffile = PureUtils.rootDir+"conf/relationalclasses.conf";

    private static String conffile2 = PureUtils.rootDir+"conf/DatabaseSchema.conf";

    private static String conffile3 = PureUtils.rootDir+"conf/DatabaseAliases.conf" ;

    private static boolean readConfFile = false;
    
    /**
     * Reads the class map, the table schemas and the aliases, in that order. A failure to read any
     * file ends the process with status 1.
     */
    private synchronized static void readTheConfFiles() {
	if(readConfFile) return ;
	BufferedReader br = null;
	try {
	    br =  new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(conffile))));
	    String line;
	    while((line = br.readLine()) != null) {
		line = line.trim();
		// Class map lines need at least four tokens, checked in addParameters. Blank lines and "#"
		// lines are skipped.
		if(!line.equals("") && !line.startsWith("#"))
		    addParameters(line);
	    }
	} catch(IOException ie) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("RelationalUtil  File Error:")+conffile+": "+ie , null );
	    System.err.println(ie.getMessage()+" " +NmsUtil.GetString("quitting"));
	    System.exit(1);
	}

	//the DatabaseSchema.conf
	br =  null;
	try {
	    br =  new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(conffile2))));
	    String line;
	    while((line = br.readLine()) != null) {
		line = line.trim();
		if(!line.equals("") && !line.startsWith("#") && !line.startsWith("//")){
		    if(line.equals("BeginCreateSchema")) {
		    String nodestr = "";
			// The lines of a block are joined with no separator, so a column definition must not
			// be split between lines in the middle of a word.
			while(!(line = br.readLine()).equals("EndCreateSchema"))
			    nodestr += line;
			try{
				int fs = nodestr.indexOf("(");
				int ls = nodestr.lastIndexOf(")") ;
				// A block with no "(" after the name or no ")" is skipped.
				if( (fs <= 0) || (ls <= 0)) continue;
				String upmost = nodestr.substring(0,fs) ;
				// The body lies between the first "(" and the last ")". The table name is whatever
				// follows the word "table" before the first "(".
				String insm = nodestr.substring(fs+1,ls) ;
				String tblname = upmost.substring(upmost.indexOf("table")+5).trim();
				tableWiseCreateStatements.put(tblname,insm) ;
				// A quoted name in mixed case (ownerName) comes back from the database folded to lower
				// case; a name written in lower case keeps its own entry.
				java.util.regex.Matcher quoted = java.util.regex.Pattern.compile("\"([A-Za-z0-9_]+)\"").matcher(insm);
				while(quoted.find()) {
				    String col = quoted.group(1);
				    if(!col.equals(col.toUpperCase()) && (col.equals(col.toLowerCase()) || !foldedToColumn.containsKey(col.toLowerCase())))
					foldedToColumn.put(col.toLowerCase(), col);
				}
			}catch(Exception e) {
			    e.printStackTrace();
			}
		    }
		}
	    }
	}catch(IOException ie) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("RelationalUtil  File Error:")+conffile2+": "+ie , null );
	    System.err.println(ie.getMessage()+" " +NmsUtil.GetString("quitting"));
	    System.exit(1);
	}

	br =  null;
        try {
            br =  new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(conffile3))));
            String line;
            while((line = br.readLine()) != null) {
		line = line.trim();
                if(line.equals("") || line.startsWith("#")|| line.startsWith("//"))continue;
		StringTokenizer tk = new StringTokenizer(line);
		// An alias line is "property ALIAS". A line with a single token is ignored silently, and
		// one with more than two is logged and skipped.
		if(tk.countTokens() > 2){
		    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Illegal line in ")+conffile3+" :"+""+line,null);
		    continue;
		}
		if(tk.countTokens() == 2 ){
		    String prop = tk.nextToken().trim();
		    String alias = tk.nextToken().trim();
		    if(prop.equals("") || alias.equals("")) continue;
		    // Mapping a name to itself adds no entry.
		    if(alias.equals(prop)) continue;
		    if(! alias.toUpperCase().equals(alias)){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("WARNING!! The Alias name for the property must be in upper case")+""+" - "+prop+"."+"",null);
		    }
		    if(columnToAlias.containsKey(prop) && (! ((String)columnToAlias.get(prop)).equals(alias)) ) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("WARNING!! More than one ALIAS name is mapped to the same property name")+""+" - "+prop+"."+NmsUtil.GetString(" This may lead to undesirable results."),null);
		    }
		    // A later line for the same property or alias replaces the earlier mapping after the
		    // warning.
		    columnToAlias.put(prop,alias);
		    if(aliasToColumn.containsKey(alias) && (! ((String)aliasToColumn.get(alias)).equals(prop)) ) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("WARNING!! More than one property has the same ALIAS name")+""+" - "+alias+"."+NmsUtil.GetString(" This may lead to undesirable results."),null);
		    }
		    aliasToColumn.put(alias,prop);
		}
	    }
        } catch(IOException ie) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("RelationalUtil  File Error:")+conffile3+": "+ie , null );
            System.err.println(ie.getMessage()+" " +NmsUtil.GetString("quitting"));
            System.exit(1);
        }
	readConfFile = true;
    }

    /**
     * Expects: class, module, relational object name, table name. Tokens past the fourth are
     * ignored. The module name is lowercased for case-insensitive lookup.
     */
    private static void addParameters(String line){
	    if(line == null) return ;
	    StringTokenizer tk = new StringTokenizer(line);
	    if(tk.countTokens() < 4 ) {
		NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Illegal line in ")+conffile+" :"+line,null);
		return ;
	    }
	    String calzz = tk.nextToken();
	    String module = tk.nextToken().toLowerCase();
	    String relObjName = tk.nextToken();
	    String tablename = tk.nextToken();
	    Vector temp = (Vector)moduleWiseClasses.get(module);
	    if(temp == null ) {
		temp = new Vector();
		moduleWiseClasses.put(module,temp);
	    }
	    temp.addElement(calzz);
	    objVersusTableName.put(calzz,tablename);
	    objVersusRelObj.put(calzz,relObjName);
    }

    private static String relobjpackage = "com.adventnet.nms.store.relational";

    /**
     * Splits a key into its tab separated parts. A "$" inside a part is turned into a
     * tab. A key with a single part gives the key itself followed by "NULL".
     */
    public static String[] getSearchKeys(String key){
	// Only the first "$" in each part becomes a tab. A key made only of tabs gives null, and a key
	// with a single part is returned whole, tabs included.
	if(key == null ) return null;
	StringTokenizer tk = new StringTokenizer(key,"\t");
	int size = tk.countTokens();
	if(size == 0 ) return null;
	if(size == 1 ){
	    String[] result = new String[2];
	    result[0] = key;
	    result[1] = "NULL";
	    return result;
	}
	String[] result = new String[size];
	for(int i= 0 ; i < size ; i++){
	    String comp = tk.nextToken();
	    if(comp.indexOf("$") != -1){
		comp = comp.substring(0,comp.indexOf("$"))+ "\t" + comp.substring(comp.indexOf("$")+1 ) ;
	    }
	    result[i] = comp ;
	}
	return result ;
    }

    static Hashtable tableWiseCreateStatements = new Hashtable ();
    
    /**
     * Returns the text between the first two double quotes, or null when there is no closing
     * quote. Column names are found this way, so unquoted names in the schema are not seen.
     */
    private static String getTheStuffBetweenQuotes(String str){
	try{
		if(str == null)return null;
		int index = str.indexOf(RelationalUtil.toknquot);
		if(index < 0 || index == str.length() -1 ) return null;
		int otherendof = str.indexOf(RelationalUtil.toknquot,index+1);
		if(otherendof > index )
		return str.substring(index+1,otherendof);
		else
		return null;
	}catch(Exception e){
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Return the column names of a Table, given the table name.
     */
    public static Vector getColumnNamesOfTable(String tablename){
        Vector result = new Vector();
        if(tablename == null )return result;
        String str = (String)tableWiseCreateStatements.get(tablename);
        if(str == null ) return result;
        // Splitting on commas also splits type arguments such as "numeric(10,2)". Pieces without a
        // quoted name are skipped.
        StringTokenizer tk = new StringTokenizer(str,",");
        String temp = "";
        while(tk.hasMoreTokens()){
            temp = tk.nextToken().trim();
            String colname = getTheStuffBetweenQuotes(temp);
            if(colname == null) continue;
            colname = colname.trim();
            if(! result.contains(colname)){
                result.addElement(colname);
            }
        }
        return result ;
    }

    /**
     * Returns the list of Columns that are numeric , given the table name.
     */
    public static Vector getNumericColumnsOfTable(String tablename){
        Vector result = new Vector();
        if(tablename == null )return result;
        String str = (String)tableWiseCreateStatements.get(tablename);
        if(str == null ) return result;
        StringTokenizer tk = new StringTokenizer(str,",");
        String temp = "";
        while(tk.hasMoreTokens()){
            temp = tk.nextToken().trim();
	    String ucstr = temp.toUpperCase();
	    // Text types are excluded first, because names such as " LONGTEXT" would otherwise match "
	    // LONG" below.
	    if(ucstr.indexOf(" VARCHAR") > 0) continue ;
	    if(ucstr.indexOf(" TEXT") > 0) continue ;
	    if(ucstr.indexOf(" LONGTEXT") > 0) continue ;
            if(ucstr.indexOf(integer) < 0 &&
	       ucstr.indexOf(" INT") < 0 &&
	       ucstr.indexOf( " MEDIUMINT" ) < 0 &&
	       ucstr.indexOf(" NUMBER") < 0 &&
	       ucstr.indexOf(" LONG") < 0 &&
	       ucstr.indexOf(" FLOAT") < 0 &&
	       ucstr.indexOf(" DECIMAL") < 0 &&
	       ucstr.indexOf(" DOUBLE") < 0 &&
	       ucstr.indexOf(" REAL") < 0 &&
	       ucstr.indexOf(" BIGINT") < 0 &&
	       ucstr.indexOf(" SMALLINT") < 0 &&
	       ucstr.indexOf(" NUMERIC") < 0 &&
	       ucstr.indexOf(" TINYINT") < 0 ){
                   continue;
            }
            String colname = getTheStuffBetweenQuotes(temp);
            if(colname == null) continue;
            if(!result.contains(colname)){
                result.addElement(colname);
            }
        }
        return result ;
    }

    /*
     * Returns the data type code of the column in the first table of the module
     * that has it (see getDataTypeWithTableName).
     * Return 1 when no such column is found
     */
    public static int getDataType(String module,String colname){
	// Returns 1 when the module is unknown or no table of the module has the column. Tables are
	// tried in the order of the module's classes.
	Vector tablesVec = getTablesBelongingToModule(module);
	if (tablesVec == null) return 1 ;
	Enumeration eTablesVec = tablesVec.elements();
	while (eTablesVec.hasMoreElements()){
	    String tableName = (String) eTablesVec.nextElement();
	    if(! doesThisColumnExist(tableName,colname)) continue;
	    return getDataTypeWithTableName(tableName,colname);

	}
	return 1 ;
    }

    /*
     * Return 1 as String column found
     * Return 2 as int column found
     * Return 3 as long column found
     * Return 4 as float column found
     * Return 5 as double column found
     * Return 1 when the table or column is not found
     */
    private static int getDataTypeWithTableName(String tablename,String colname){
        String str = (String)tableWiseCreateStatements.get(tablename);
        if(str == null ) return 1 ;
        str = str.toLowerCase();
        StringTokenizer tk = new StringTokenizer(str,",");
        String temp = "";
        while(tk.hasMoreTokens()){
            temp = tk.nextToken().trim();
	    String ucstr = temp.toUpperCase();
            String colval = getTheStuffBetweenQuotes(temp);
            if(colval == null ) continue;
            if(! colval.equalsIgnoreCase(colname)) continue;
	    if(ucstr.indexOf(" VARCHAR") > 0) return 1;
	    // The order matters: " INT" also matches " INTEGER", and " LONG" is reached only after "
	    // LONGTEXT" has returned 1. The lowercased definition lets colname match in any case.
	    if(ucstr.indexOf(" TEXT") >= 0) return 1 ;
	    if(ucstr.indexOf(" LONGTEXT") > 0) return 1 ;
            if(ucstr.indexOf(" INTEGER") >= 0) return 2;
	    if(ucstr.indexOf(" INT") >= 0) return 2 ;
            if(ucstr.indexOf(" SMALLINT") >= 0) return 2 ;
            if(ucstr.indexOf(" MEDIUMINT") >= 0) return 2 ;
            if(ucstr.indexOf(" TINYINT") >= 0) return 2 ;
            if(ucstr.indexOf(" NUMERIC") >= 0) return 3 ;
            if(ucstr.indexOf(" BIGINT") >= 0) return 3 ;
            if(ucstr.indexOf(" NUMBER") >= 0) return 3 ;
            if(ucstr.indexOf(" LONG") >= 0) return 3 ;
	    if(ucstr.indexOf(" FLOAT") >= 0) return 4 ;
            if(ucstr.indexOf(" DECIMAL") >= 0) return 5 ;
            if(ucstr.indexOf(" DOUBLE") >= 0) return 5 ;
            if(ucstr.indexOf(" REAL") >= 0) return 5 ;
        }
        return 1 ;
    }



    /**
     * Returns the Column names that the whole key comprises of. A key is a unique 
     * combination of columns that identify a row specifically. In ER design terminology
     * it can also be called a Composite key.
     */
    public static Vector getPrimaryKeysOfTable(String tablename){
        Vector result = new Vector();
        if(tablename == null )return result;
        String str = (String)tableWiseCreateStatements.get(tablename);
        if(str == null ) return result;
        StringTokenizer tk = new StringTokenizer(str,",");
        String temp = "";
        String colname = null;
        while(tk.hasMoreTokens()){
            temp = tk.nextToken().trim();
            // Only the first piece containing "PRIMARY" is used, because the loop breaks after it.
            // An inline column marked PRIMARY yields just that column.
            int index = temp.indexOf(primary);
            if(index < 0) continue;
            colname = getTheStuffBetweenQuotes(temp);
            if(colname != null){
		if(! result.contains(colname)){
		    result.addElement(colname);
		}
            }

            // A piece starting with PRIMARY is a separate key clause. Its quoted names continue
            // over the following comma pieces until one holds ")".
            if(index == 0){
                String next = "";
                while(tk.hasMoreTokens()){
                    next = tk.nextToken().trim();
                    colname = getTheStuffBetweenQuotes(next);
                    if(colname != null){
			if(! result.contains(colname)){
			    result.addElement(colname);
			}
                    }
                    if(next.indexOf (")") > 0){
                        break;
                    }
                }
            }
            break;
        }

        return result ;
    }

    private static Hashtable columnToAlias = new Hashtable();

    private static Hashtable aliasToColumn = new Hashtable();

    private static boolean aliasesExist = false;

    /** The names of DatabaseSchema.conf by the lower case name the database gives back. */
    private static Hashtable foldedToColumn = new Hashtable();
    
    /**
     * If some columns have aliases (names that can substitute for the actual names of 
     * columns in the database), this method gives the aliases of these columns/properties.
     * These mappings have to be defined in the conf/DatabaseAliases.conf file.
     */
    public static String getAlias(String str){
        if(! aliasesExist) return str ;
	if(str == null) return null;
	String result = (String)columnToAlias.get(str);
	if(result == null ) return str ;
	return result;
    }

    /**
     * Gives the actual column name from the given alias (names given to columns for certain
     * reasons). These aliases are defined in the conf/DatabaseAliases.conf file. A name the
     * database folded to lower case gets the case DatabaseSchema.conf writes it in.
     */
    public static String getAntiAlias(String str){
	if(str == null ) return null;
        // On Informix names are uppercased before the lookup, matching the uppercase aliases the
        // alias file asks for.
        if(PureServerUtils.getDatabaseName().equalsIgnoreCase("INFORMIX")){
            str = str.toUpperCase();
        }
	if(foldedToColumn.containsKey(str)) str = (String)foldedToColumn.get(str);
	if(! aliasesExist) return str; 
	String result = (String)aliasToColumn.get(str);
	// an alias written in upper case comes back from the database folded to lower case (mmessage)
	if(result == null ) result = (String)aliasToColumn.get(str.toUpperCase());
	if(result == null ) return str ;
	return result ;
    }

    /**
     * Gives the names of the SQL tables which belong to a module, as mapped for the
     * module's classes in conf/relationalclasses.conf.
     *@param modname(String) the name of the module 
     *@returns Vector
     */
    public static Vector getTablesBelongingToModule(String modname) {
	if(modname == null ) return null;
	if(modname.equals("")) return null;
	Vector classes = getClassnamesBelongingToModule(modname);
	if(classes == null) return classes ;
	int no = classes.size();
	String temp = "";
	Vector result = new Vector(5);
	for(int i =0 ; i<no;i++){
	    temp = (String)classes.elementAt(i);
	    String table = getTableNameForClass(temp);
	    if(table == null) continue;
	    if(! result.contains(table)){
		result.addElement(table);
	    }
	}
	return result ;
    }

    public static boolean isNumericField(String table,String colname){
	Vector v = getNumericColumnsOfTable(table);
	if(v != null){
	    return v.contains(colname);
	}else{
	    return false;
	}
    }

    public static boolean doesThisColumnExist(String table , String colname) {
	Vector v = getColumnNamesOfTable(table);
	if(v != null){
	    return v.contains(colname);
	}else{
	    return false;
	}
    }

    private static Hashtable dataTypes = new Hashtable ();

    public static MetaDataInfo getMetaData(String table_name){
	return (MetaDataInfo)dataTypes.get(table_name);
    }

    public static void initMetaInfo() throws Exception{
	// Several classes may map to one table, so the list can repeat a table name.
	String[] list = new String[objVersusTableName.size()];
	int count = 0 ;
	Enumeration e = objVersusTableName.elements();
	while(e.hasMoreElements()){
	    list[count] = (String)e.nextElement();
	    count++ ;
	}
	initMetaInfo(list);
    }

    public static void initMetaInfo(String[] list) throws Exception{
	RelationalAPI relapi = NmsUtil.relapi ;
	// Takes a connection from the pool of the RelationalAPI held in NmsUtil, so that must be set
	// before this runs.
	Hashtable ht = MetaDataInfo.getMetaDataInfo(list,relapi.getConnectionPool().getConnection ());
	dataTypes.putAll(ht);
    }

    private static Hashtable modulewiseTableHierarchy = new Hashtable();

    /**
     * Gives a Hashtable with table names as keys and an array of table names as values.
     * A table1 is above table2 in the hierarchy if it is a super class of the
     * JavaBeans class corresponding to table2.
     */
    public static Hashtable getTableHierarchy(String modname){
	if(modname == null) return null;
        modname = modname.toLowerCase();
	// The hierarchy is built once per module and cached, so classes added later are not reflected.
	if(modulewiseTableHierarchy.get(modname) == null){
	    fillTableHierarchy(modname);
	}
	return (Hashtable)modulewiseTableHierarchy.get(modname);
    }

    /**
     * Gives the tables of a table's hierarchy, given the table name and the module to which the
     * table belongs. A table1 is above table2 in the hierarchy if it is a super class of the
     * JavaBeans class corresponding to table2. In the resulting array the table's own entry
     * comes first and tables closer to the given table are at earlier indexes.
     */
    public static String[] getTableHierarchy(String modname, String tablename){
	if(modname == null || tablename == null) return null;
        modname = modname.toLowerCase();
	if(modulewiseTableHierarchy.get(modname) == null){
	    fillTableHierarchy(modname);
	}
	Hashtable moduleTableHierarchy = (Hashtable)modulewiseTableHierarchy.get(modname);
	if(moduleTableHierarchy == null) return null;
	return (String[])moduleTableHierarchy.get(tablename);
    }

    /**
     * Gives a vector of all the column names which belong to all the tables which belong
     * to the given module. The column names are internal column names and not aliased
     * column names.
     */

    public static Vector getAllColumnsOfModule(String modname){
	Vector all = new Vector();
	Vector tablenames = getTablesBelongingToModule(modname);
	// This assumes the module is known; for an unknown module getTablesBelongingToModule returns
	// null.
	int size = tablenames.size();
	Vector cols = null ;
	String temp = null ;
	for(int i = 0 ; i < size ;i++){
	    String table =(String) tablenames.elementAt(i);
	    cols = getColumnNamesOfTable(table);
	    int sizec = cols.size();
	    for(int j = 0 ; j<sizec ;j++){
		// Names are converted back from aliases, so entries are internal column names and
		// duplicates across tables appear once.
		temp = getAntiAlias((String)cols.elementAt(j));
		if(!all.contains(temp))
		    all.add(temp);
	    }
	}
	return all;
    }

    private static void fillTableHierarchy(String modname){
	if(modname == null) return;
        modname = modname.toLowerCase();
	Vector classes = (Vector)moduleWiseClasses.get(modname);
	if(classes == null) return;
	Hashtable ht = new Hashtable();
	Enumeration eclasses = classes.elements();
	while(eclasses.hasMoreElements()){
	    String clazz =(String)eclasses.nextElement();
	    String tablename = (String)objVersusTableName.get(clazz);
	    // The class comes first, followed by its superclasses nearest first, so a table's own name
	    // leads its array. Superclasses with no table are skipped.
	    String[] hierarchy = getClassHierarchy(clazz);
	    Vector vver = new Vector();
	    for(int i =0 ; i< hierarchy.length ;i++){
		String table = (String)objVersusTableName.get(hierarchy[i]);
		if(table != null){
		    vver.add(table);
		}
	    }
	    int cnt = vver.size();
	    String[] stver = new String[cnt];
	    for(int i =0 ; i< cnt;i++){
		stver[i] = (String)vver.elementAt(i);
	    }
	    ht.put(tablename,stver);
	}
	modulewiseTableHierarchy.put(modname,ht);
    }

    /**
     * Walks the superclasses until java.lang.Object, which is excluded. It returns null if any
     * class cannot be loaded.
     */
    private static String[] getClassHierarchy(String clazz) {
	Vector hierarchy=new Vector();
	String[] result=null;
	try{
	    String temp=Class.forName(clazz).getName();
	    while(!temp.startsWith("java.lang.Object")) {
		hierarchy.addElement(temp);
		temp=Class.forName(temp).getSuperclass().getName();
	    }
	    result=new String[hierarchy.size()];
	    hierarchy.copyInto(result);
	}catch(Exception e){
	    NmsLogMgr.MISCERR.fail("Exception while forming class hierarchy "+e,e);
	}
	return result;
    }

}
