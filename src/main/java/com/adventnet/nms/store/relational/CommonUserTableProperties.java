package com.adventnet.nms.store.relational;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A base class for the user property table classes
 * (POLLUSERPROPS, MAPUSERPROPS and others).
 */
public class CommonUserTableProperties extends UserTableProperties {

    private String userPropTable = null;
    private Hashtable  propNameTable = null;

    public CommonUserTableProperties (String userpropTable) {

        propNameTable = new Hashtable(1);

        this.userPropTable=userpropTable;


        System.err.println(NmsUtil.GetString("Instantiating ")+userPropTable);
    }

    /**
     * Lock object serializing the property name lookups.
     */
    private static Integer dummyInt=new Integer(1);

    /**
     * Returns true if any row of the table has the given property name.
     * The names found for it are recorded in propNameTable, keyed by
     * the values of the two columns that follow the key column.
     * For POLLUSERPROPS the name is made of the first three columns,
     * for MAPUSERPROPS of the first two, otherwise of the first one.
     */
    public boolean doYouHaveThisColumn ( String userName ) {

        if ( userName==null ) {
            return false;
        }
        boolean returnVal=false;

        // Single quotes are doubled so a quote in the property name stays inside the SQL string
        // literal.
        StringBuffer queryStr = new StringBuffer("select * from ")
                                                      .append(userPropTable)
                                                      .append(" where PROPNAME='")
                                                      .append(userName.replace("'", "''")).append("'");
        Statement stmt=null;
        ResultSet rs=null;

        try {
            // Every instance shares this one lock, so only one property name lookup runs at a
            // time, whatever the table.
            synchronized (dummyInt) {

                stmt = getRelAPI().query(queryStr.toString(),true);
                rs = stmt.getResultSet();

                int limitCount = 1;
                if (rs != null) {
                    String parameter = "";
                    while ( rs.next() ) {
                        returnVal = true;
                        try {

                            if (userPropTable.equals("POLLUSERPROPS")) {
                                limitCount = 3;
                                parameter = rs.getString(1)+"\t"+
                                            rs.getString(2)+"\t"+
                                            rs.getString(3);

                            }
                            else if (userPropTable.equals("MAPUSERPROPS")) {
                                limitCount = 2;
                                parameter = rs.getString(1)+"\t"+
                                            rs.getString(2);

                            }
                            else {
                                limitCount = 1;
                                parameter = rs.getString(1);
                            }
                            // The name key sits right after the name columns, with the property
                            // name and value next; with POLLUSERPROPS that is column 4, then 5 and
                            // 6.
                            String key= rs.getString(limitCount+1);

                            String columnName = rs.getString(limitCount+2);
                            String columnValue = rs.getString(limitCount+3);
                            // Entries are grouped by property name and value, for example
                            // "CPU::400"; rows sharing a pair add to one list.
                            String k = columnName + "::" + columnValue;

                            Vector propNames = (Vector)(propNameTable.get(k));

                            if ( propNames==null ) {
                                propNames = new Vector(5);
                            }

                            // A key that is missing or stored as the text NULL adds nothing;
                            // otherwise it is appended with a tab, so a map row reads
                            // "name\tmap\towner".
                            if (key != null && !(key.equalsIgnoreCase("NULL"))) {
                                parameter = parameter + "\t"+key;
                            }
                            // Each name appears once in the list for a given key, even when
                            // several rows match.
                            if (!propNames.contains(parameter))  {
                                propNames.addElement(parameter);
                            }

                            propNameTable.put(k,propNames);

                        }
                        catch (Exception ex) {
                            NmsLogMgr.MISCERR.fail(NmsUtil.GetString
                              ("Exception in ")+userPropTable+ex, null);
                        }
                    }
                    rs.close();
                }
             }
        } catch (Exception e ) {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString
                              ("Exception in ")+userPropTable+e, null);
        } finally {
                // rs may already be closed above; closing it again is harmless, and close errors
                // are ignored so that the result is still returned.
                try {
                        if (rs != null)
                                rs.close();
                        if (stmt != null)
                                stmt.close();
                } catch (Exception ex)
                {}
        }
        return returnVal;
    }

    /**
     * Gets the names that are present in the rdb that have
	 * an exact or a pattern match with their user properties
     * attached to a properties. For names made of more than one
	 * column (like the Map Name)
     * the values are concatenated together with a tab
     * delimiter. Returns null if the given properties are null.
     * <pre>
     * Eg:
     *
     * myPropertiesVector=[CPU, DiskSize]
     *
     * Properties to Check Against=[CPU=400*, DiskSize=!23432]
     * (diskSize not like 23432 and CPU starting with 400)
     * corresponds to selecting all agents whose cpu starts with 400 and disksize
     * is not 23432
     * Properties to check Against=[CPU=<400>, DiskSize=!23432]
     * (diskSize not like 23432 and the exact cpuvalue is 400)
     *
     * </pre>
     */
    public  Vector getNamesWithProps( Properties givenProps )
    {

        if ( givenProps == null )
        {
            return  null;
        }

        Vector Names = new Vector();

        // make a vector of the properties we're interested in
        Vector myPropertiesVector = getMyPropertiesVector();

        // With no properties of interest the result is an empty vector, not null.
        if ( myPropertiesVector == null || myPropertiesVector.isEmpty() )
           return  Names;
        Enumeration enm = myPropertiesVector.elements();

        boolean firstTime = true;
        while (enm.hasMoreElements())
        {
            String op = " like ";


            // make the query string
            // The various parts of the query string are appended

        StringBuffer query = null;

            // The select list has to match the columns that queryAndGetTheResults joins with tabs:
            // the name columns first, then OWNERNAME.
            if (userPropTable.equals("POLLUSERPROPS")) {

                    query = new StringBuffer("select ")
                                    .append(RelationalUtil.getAlias("NAME")).append (" , ")
				    .append(RelationalUtil.getAlias("AGENT")).append (" , ")
				    .append(RelationalUtil.getAlias("OID")).append (" , ")
				    .append(RelationalUtil.getAlias("OWNERNAME"))
			    		.append("  from ").append(userPropTable).append(" where ");
				
		    }
            else if (userPropTable.equals("MAPUSERPROPS")) {

                     query = new StringBuffer("select ")
                                    .append(RelationalUtil.getAlias("NAME")).append(" , ")
                                    .append(RelationalUtil.getAlias("MAPNAME")).append (" , ")
                                    .append(RelationalUtil.getAlias("OWNERNAME"))
				    .append("  from ").append(userPropTable).append(" where ");

            } else {

                query = new StringBuffer("select ")
			        .append(RelationalUtil.getAlias("NAME")).append(" , ")
			        .append(RelationalUtil.getAlias("OWNERNAME"))
                            .append("  from ").append(userPropTable).append(" where ");

            }

            // get the Property key and value
            String sp = ((String)enm.nextElement()).trim();
            String v = givenProps.getProperty(sp);

            if ( v != null )
                v = v.trim();

            // A property with no value, or only blanks, places no constraint and is skipped.
            if ( v == null || v.equals("") )
            {
                continue;
            }

            // Every '*' becomes the SQL '%' wildcard, the exact match case included, so "<400*>"
            // compares against the text "400%".
            v = v.replace('*', '%'); // translate the wildcard to SQL
                //special case "<"or ">" if enclosed in these brackets, the string is
                    //taken as an exact match
                    // and only the string enclosed in the brackets is the final value to be
                    // matched

            if (v.startsWith("<") && v.endsWith(">")) {
                    op = " = ";
                    // A value of "<400>" becomes an exact match on "400"; "<>" becomes an exact
                    // match on the empty string.
                    v = v.substring(1,v.lastIndexOf(">"));
            }

				// check for prefix
            else if (v.startsWith("!")) {
                op = " NOT LIKE "; // use NOT LIKE for this case
                v = v.substring(1);
            }

		    // The property key is not quote escaped here, unlike the value.
		    query.append("PROPNAME = '").append(sp).append("' and PROPVAL ")
			.append(op).append(" '").append(v.replace("'", "''")).append("'");

            // get the names with this property,value from propertyTable
            Vector tempVectorOfNames = queryAndGetTheResults(query.toString());

            // A null result leaves the running set unchanged.
            if (tempVectorOfNames == null)
                continue;

            // An empty result for any property means no name can match them all, so the search
            // stops at once.
            if (tempVectorOfNames.size() == 0)
                return tempVectorOfNames;  // this is the surest fail case

            // The first non-empty result is taken as it is; each later one is intersected with it,
            // which ANDs the conditions together.
            if ((Names.size() == 0) && firstTime) {
                Names = tempVectorOfNames;
                firstTime = false;
                continue;
            }

            // need to check intersects --
            Names = RelationalUtil.getIntersectionOfTwoVectors(Names,tempVectorOfNames);

        }

        return Names;
    }

    private Vector queryAndGetTheResults(String query) {
    	Vector pollingTableValues = new Vector();
    	Statement stmt=null;
    	ResultSet rs=null;
        try {
            stmt = getRelAPI().query(query.toString(),true);
            rs = stmt.getResultSet();
            // This runs before rs is checked for null, so a null result set is caught below as an
            // exception and gives an empty vector.
            int numberOfColumns = rs.getMetaData().getColumnCount();
            if (rs != null) {
                while ( rs.next() ) {
                    StringBuffer resultsRow = new StringBuffer();
                    boolean nameField = true;
                    for (int counter = 1; counter <= numberOfColumns; counter++) {
                        String columnValue = rs.getString(counter);
                        // NULL values and the text NULL are dropped, so a row may end up with
                        // fewer tab-separated parts than there are columns.
                        if (columnValue != null && !(columnValue.equalsIgnoreCase("NULL"))) {
                            // Only the first kept value goes in without a leading tab; if the name
                            // itself is null, the next kept value becomes the first.
                            if (nameField) {
                                // NAME field
                                resultsRow.append(columnValue);
                                nameField = false;
                            }
                            else
                                resultsRow.append("\t").append(columnValue);
                         }
                    }
                    pollingTableValues.addElement(resultsRow.toString());
                }
                rs.close();
            }
        } catch (Exception e )
        	{
               NmsLogMgr.MISCERR.fail(NmsUtil.GetString
                        ("Exception occured in ")+
                         userPropTable+e, null);
       		} finally {
        	    	try {
        	   	    if (rs != null) 
    		       		    rs.close();
                   		    if (stmt != null)
     	      			stmt.close();
       		     } catch (Exception ex)
     		       {}
        	}
    	return pollingTableValues;
    }
}
