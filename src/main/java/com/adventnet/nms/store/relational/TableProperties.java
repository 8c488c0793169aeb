/*
 * Describes one relational table (its column names, integer-typed columns and ordered primary
 * keys) and builds and runs filtered select queries against it. Each constructor calls initialize,
 * which reads names from JDBC DatabaseMetaData and falls back to RelationalUtil's configured lists
 * when no metadata is given or a metadata lookup fails. Query methods first pass caller properties
 * through chooseYourProperties, which keeps only known columns with non-empty values. getSQLString
 * then turns those into a where clause, and the private getColumnsWithProps runs it through
 * RelationalAPI under a lock shared by all instances. Multi-column primary keys come back joined
 * with keySep.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Lists are filled once by initialize and handed out only as clones, so callers cannot change the
 * stored lists.
 */
class TableProperties {

    public String tableName="";
	private Vector columns = new Vector();
	private Vector primaryKeys = new Vector();
	/**
	 * Separator placed between the parts of a multi-column key by addKeyTabs; a tab unless
	 * setKeySep replaces it.
	 */
	private String keySep = "\t";
	/**
	 * Both counts are set only in initialize and are not recalculated later.
	 */
	private int numberOfPrimaryKeys = 0;
	private int numberOfColumns = 0;
	/**
	 * Set only by the three-argument constructor; appended verbatim to every query run by
	 * getColumnsWithProps, without alias conversion.
	 */
	private String orderByColumn = null;
	/**
	 * Maps a column name to an instruction. getSQLString recognises only "time" (any case). Any
	 * other instruction makes it leave that column out of the where clause.
	 */
	private Hashtable specialInstructions = new Hashtable(15);
	/**
	 * Stays false when the table name passed to initialize is null.
	 */
	private boolean initialized = false;
	private Vector numericColumns = new Vector();
        /**
         * Holds java.sql.Types codes as strings because getColumnNamesOfTable compares them with
         * rs.getString("DATA_TYPE"). Only these four integer types mark a column as numeric.
         */
        static Vector numericTypes =  new Vector();
        static {
               numericTypes.addElement(String.valueOf(Types.INTEGER));
               numericTypes.addElement(String.valueOf(Types.TINYINT));
               numericTypes.addElement(String.valueOf(Types.SMALLINT));
               numericTypes.addElement(String.valueOf(Types.BIGINT));
        }

        // dummy Integer object for synchronizing
        private static Integer dummyInt = new Integer(1);

	/**
	 * Passes null metadata, so the column and key lists come entirely from RelationalUtil's
	 * configured values.
	 */
	public TableProperties(String table) {
		initialize(null,table);
	}

	public TableProperties(DatabaseMetaData metaData,String table) {
		initialize(metaData,table);
	}

	/**
	 * The order-by column is assigned after initialize, so it has no effect on loading columns or
	 * keys.
	 */
	public TableProperties(DatabaseMetaData metaData,String table,String columnToOrderBy) {
		initialize(metaData,table);
		orderByColumn = columnToOrderBy;
	}

       /**
        * Returns the same two-element shape as the metadata path: element 0 is the column names,
        * element 1 the numeric column names.
        */
       private static Vector getColumnNamesOfTableFromConfFile(String table) {
               Vector cc = RelationalUtil.getColumnNamesOfTable(table);
               Vector nc = RelationalUtil.getNumericColumnsOfTable(table);
               Vector allc = new Vector();
               allc.addElement(cc);
               allc.addElement(nc);
               return allc;
       }

       /**
        * Static synchronized, so all instances load metadata one at a time on the class lock.
        * Falls back to configured names when metadata is null, getColumns throws, or it returns
        * null. The schema pattern is the uppercased server user name.
        */
       static synchronized Vector getColumnNamesOfTable(DatabaseMetaData metaData,String table) {
               if (metaData == null) {
                       return getColumnNamesOfTableFromConfFile(table);
               }
               ResultSet rs = null;
               try{
                       rs  = metaData.getColumns("%",PureServerUtils.userName.toUpperCase(),table.toUpperCase(),"%");
               }
               catch(SQLException sx){
                       return getColumnNamesOfTableFromConfFile(table);
               }
               if (rs == null) {
                       return getColumnNamesOfTableFromConfFile(table);
               }
               int nCols = 0;
               String tName = null;
               String cName = null;
               String dType = null;
               Vector vec = new Vector();
               Vector nVec = new Vector();
               try {
                       while (rs.next()) {
                               nCols++;
                               tName = rs.getString("TABLE_NAME");
                               cName = rs.getString("COLUMN_NAME");
                               dType = rs.getString("DATA_TYPE");
                               // TABLE_NAME is rechecked case-insensitively because the table
                               // argument is a JDBC search pattern, in which "_" matches any
                               // character and can pull in columns of other tables.
                               if ( (tName != null) && (tName.equalsIgnoreCase(table)))  {
                                       vec.addElement(cName);
                                       if (numericTypes.contains(dType)) {
                                           nVec.addElement(cName);
                                       }
                               }
                       }
               }
               catch (SQLException sx) {
                       // An error while iterating drops every row read so far and uses the
                       // configured names instead; the finally block still closes the result set.
                       return getColumnNamesOfTableFromConfFile(table);
               }
               finally {
                       try {
                               if (rs != null) {
                                       rs.close();
                               }
                       }
                       catch (SQLException sx) {

                       }
               }

               Vector allc = new Vector();
               allc.addElement(vec);
               allc.addElement(nVec);
               return allc;
       }

       private static Vector getPrimaryKeysOfTableFromConfFile(String table) {
               return RelationalUtil.getPrimaryKeysOfTable(table);
       }

       /**
        * Returns key column names ordered by KEY_SEQ, using the same fallbacks as
        * getColumnNamesOfTable. Rows are collected unordered into a table keyed by the KEY_SEQ
        * string. A later row with the same KEY_SEQ replaces the earlier one.
        */
       static synchronized Vector getPrimaryKeysOfTable(DatabaseMetaData metaData,String table) {
	         if (metaData == null) {
			Vector pkV=getPrimaryKeysOfTableFromConfFile(table);
			return pkV;
		 }
         ResultSet rs = null;
			// primaryKeys are unordered, so populate a hashtable
			Hashtable pkHT=new Hashtable(10);
         try {
				rs=metaData.getPrimaryKeys("%",PureServerUtils.userName.toUpperCase(),table.toUpperCase());

				// If the rs is null, simply return conf file PKs
				if (rs==null){
					Vector pkV=getPrimaryKeysOfTableFromConfFile(table);
					return pkV;
				}

			String tName  = null;
			String cName = null;
			String pkNumStr = null;
				while (rs.next()) {
						tName=rs.getString("TABLE_NAME");
						cName=rs.getString("COLUMN_NAME");
						pkNumStr = rs.getString("KEY_SEQ");	//KEY_SEQ can also be obtained by pkNumStr = rs.getString(5);
						// Rows with a null table name, column name or sequence number are ignored.
						if ( (tName!=null) && (tName.equalsIgnoreCase(table)) && (cName!=null) && (pkNumStr!=null) )
							pkHT.put(pkNumStr,cName);
				}
            }
         catch (SQLException sx) {
					Vector pkV=getPrimaryKeysOfTableFromConfFile(table);
					return pkV;
         }
         finally {
            try {
               if (rs != null) {
                 rs.close();
               }
				}
            catch (SQLException sx) {
            }
         }

			// Copy PrimaryKeys in KEY_SEQ order
			Vector pkV=new Vector();
			String keyName = null;
			// Looks up the sequence strings "1" up to the number of entries. For example, rows
			// ("2","B") and ("1","A") give [A, B]. This assumes KEY_SEQ values run consecutively
			// from 1.
			for (int i=0;i<pkHT.size();i++) { // there are pkHT.size() number of keys
				keyName=(String)pkHT.get(String.valueOf(i+1));
				if (keyName!=null) pkV.addElement(keyName);
			}
			return pkV;
     }

	//call this before doing anything else with this object.
	void initialize(DatabaseMetaData metaData,String table) {
		//particularly, before getColumns
		if (table == null) {
			//object is useless
			return;
		}
		// A null table leaves the object uninitialized with empty lists and an empty tableName.
		tableName = table;

		Vector cc = getColumnNamesOfTable(metaData,tableName);

		if (cc != null) {
                    Vector namePropertiesVector = (Vector) cc.elementAt(0);
                    if (namePropertiesVector != null) {
			for (int i=0;i<namePropertiesVector.size();i++) {
                            // Names go through RelationalUtil.getAntiAlias, so the stored lists
                            // hold converted names. doYouHaveThisColumn compares against these,
                            // and getSQLString converts them back with getAlias.
                            columns.addElement(RelationalUtil.getAntiAlias((String) namePropertiesVector.elementAt(i)));
			}
                    }

                    // Counts only the ordinary column list, not the numeric one.
                    numberOfColumns = columns.size();

                    Vector numericPropertiesVector = (Vector) cc.elementAt(1);

                    if (numericPropertiesVector != null) {
                        for (int i=0;i<numericPropertiesVector.size();i++) {
                            numericColumns.addElement(RelationalUtil.getAntiAlias((String) numericPropertiesVector.elementAt(i)));
                        }
                    }
		}

		// Each call appends to the existing vectors without clearing them, so calling initialize
		// again after construction would list every column and key twice.
		Vector kk = getPrimaryKeysOfTable(metaData,tableName);

		if (kk != null) {
			for (int i=0;i<kk.size();i++) {
				String pt = (String) kk.elementAt(i);
				primaryKeys.addElement(RelationalUtil.getAntiAlias(pt));
			}
		}

		numberOfPrimaryKeys = primaryKeys.size();
		initialized = true;
	}

	/**
	 * Returns false only when the object was built with a null table name.
	 */
	public boolean isInitialized() {
		return initialized;
	}


	/**
	* This method returns the numeric columns of the database table whose object is the
	* point of concentration.
	* @return copy of the Vector containing the numeric columns of the database table
	*/
   public Vector getNumericColumns() {
      // Vector.clone is shallow: the copy can be changed freely, and it shares its String elements
      // with the stored list.
      return (Vector)numericColumns.clone();
   }


	/**
	* This method returns primary keys of database table whose object is the
	* point of concentration.
	* @return copy of the Vector containing the primary keys of the database table
	*/
   public Vector getPrimaryKeys() {
      return (Vector)primaryKeys.clone();
   }
	/**
	 * This method returns features of database table whose object is the
	 * point of concentration.
	 * @return Vector containing the features(columns) of the database table OBJECTS
	 */
	public Vector getColumns() {
      return (Vector)columns.clone();
   }
	public int getNumberOfColumns() {
		return numberOfColumns;
	}
	/**
	 * This method returns the key string separator, usually one or two
	 * string poiners though no limitation.
	 * @return keySep
	 */
	public String getKeySep() {
		return keySep;
	}
	/**
	 * A null separator is ignored and the previous one is kept.
	 */
	public void setKeySep(String sep) {
		if (sep != null)
			keySep = sep;
	}
	/**
	 * This method returns the number of primary keys of the table whose object is the
	 * point of concentration.
	 * @return numberOfPrimaryKeys
	 */
	public int getNumberOfPrimaryKeys() {
		return numberOfPrimaryKeys;
	}
	/**
	 * This method tells if this dB table has this property
	 * @param columnname the property that is being queried for
	 * @return true/false
	 */
	public boolean doYouHaveThisColumn(String columnname) {
		// Uses Vector.contains, so the match is exact and case-sensitive against the anti-aliased
		// names.
		if (columnname == null)
			return false;

		if (columns.contains(columnname))
			return true;

		return false;
	}

	/**
	 * This method stores a special instruction for a column of this table
	 * @param columnname the column the instruction applies to
	 * @param instr the instruction
	 */
	public void addSpecialInstruction(String columnname,String instr) {
		// An instruction for an unknown column is dropped silently; a second instruction for the
		// same column replaces the first.
		if (doYouHaveThisColumn(columnname)) {
			specialInstructions.put(columnname,instr);
		}
	}
    
	/**
	 * Returns null rather than an empty array for a null or empty vector, so callers can stop
	 * early.
	 */
	private String[] convertToStringArray(Vector in) {
		String [] s = null;
		if ( (in== null) || in.size() == 0 )
			return null;
		int v_size = in.size();
		s = new String[v_size];
		for (int i=0;i<v_size;i++) {
			s[i] = (String) in.elementAt(i);

		}
		return s;

	}
	/**
	* get the all the names that have properties with these values.
	* @param inProps contains the properties to query with.
	* @return vector of the names of object points of concetration so obtained
	*/

	public Vector getObjectNamesWithProps(Properties inProps,RelationalAPI api) throws NmsStorageException, UserTransactionException {

		// Returns the object names (primary-key values) of the rows matching inProps. The result
		// is empty when no usable properties remain or the table has no primary keys.
		Vector result = new Vector();
		// we will get all the necessary properties in this function from inProps itself, so no need for the method signature to have
		// vector arguemtns with various property names.

		Properties myQPs = chooseYourProperties(inProps);

		if ( (myQPs == null) || (myQPs.size() == 0) )
			return result;

		String [] pks = convertToStringArray(primaryKeys);

		if (pks == null)
			return result;

		// With one key, the query rows are already plain Strings; with several keys, each row is a
		// String[] that addKeyTabs joins.
		if (numberOfPrimaryKeys == 1) {
			return getColumnsWithProps(pks,myQPs,api);
		} else {

			Vector allKeysVector = getColumnsWithProps(pks,myQPs,api);
			if (allKeysVector != null) {

				for (int i=0;i<allKeysVector.size();i++) {
					String keyparts[] = (String []) allKeysVector.elementAt(i);
					String key = null;
					key = addKeyTabs(keyparts);
					if (key != null)
						result.addElement(key);
				}
			} else {
				return result;
			}
		}

		return result;
	}
	//used by getObjNamesWithProps when n > 1 primaryKeys
	private String addKeyTabs(String [] pts) {
		if (pts == null )
			return null;
		String pt = "";
		for (int i=0;i<pts.length;i++) {

			// Parts equal to "NULL" (any case) are skipped. For example, ["a","NULL","c"] with a
			// tab separator gives "a\tc". If every part is "NULL", the result is "", which the
			// caller still adds.
			if (!( pts[i].equalsIgnoreCase("NULL") ))	{
				if (pt.equals(""))
					pt = pts[i];
				else
					pt = pt + keySep + pts[i];
			}
		}

		return pt;
	}

	/**
	 * Returns the values of one column for matching rows, as Strings. Returns null if the column
	 * is unknown or no usable properties remain.
	 */
	public Vector getColumnWithProps(String colName,Properties inProps,RelationalAPI api)
	throws NmsStorageException, UserTransactionException {
		if (!doYouHaveThisColumn(colName))
			return null;

		Properties myQPss = chooseYourProperties(inProps);

		if ( (myQPss == null) || (myQPss.size() == 0) )
			return null;
		String [] myColumn = { colName };
		return getColumnsWithProps(myColumn,myQPss,api);
	}

	/**
	 * Every requested column must exist. The first unknown one is logged and makes the method
	 * return null. Rows come back as Strings for a single column, otherwise as String[] in the
	 * given column order.
	 */
	public Vector getColumnsWithProps(Vector columnsVector,Properties inProps, RelationalAPI api)
	throws NmsStorageException, UserTransactionException {

		if (columnsVector == null)
			return null;

		for (int i=0;i<columnsVector.size();i++) {
			if (!doYouHaveThisColumn( (String) columnsVector.elementAt(i) )) {
				NmsLogMgr.MISCERR.fail("Database Table "+tableName+" does not have the column "+columnsVector.elementAt(i), null);
				return null;
			}
		}

		Properties myQPss = chooseYourProperties(inProps);

		if ( (myQPss == null) || (myQPss.size() == 0) )
			return null;

		String [] myColumns = convertToStringArray(columnsVector);
		if (myColumns == null)
			return null;
		return getColumnsWithProps(myColumns,myQPss,api);

	}

	/**
	 * Converts each name with getAlias and pads it with spaces. For example, {"a","b"} becomes " a
	 * , b " (names shown before alias conversion).
	 */
	private String getColumnNamesFromArray(String [] columnsArray) {
		String columnsString = "";
		for (int i=0;i<columnsArray.length;i++) {
			String columnName = " "+RelationalUtil.getAlias(columnsArray[i])+"" + " ";
			if (columnsString.equals("")) {
				columnsString = columnName;
			} else {
				columnsString = columnsString + "," + columnName;
			}
		}
		return columnsString;
	}

	/**
	 * Counts property names that are columns of this table, whatever their values. For example,
	 * with {name, status, bogus} where name is a primary key, ignoreKeys true gives 1 and false
	 * gives 2.
	 */
	public int howManyOfTheseDoYouHave( Properties inProps,boolean ignoreKeys ) {
		int ca = 0;

		if (inProps == null)
			return ca;

		if (inProps.size() == 0)
			return ca;

		Enumeration emm = inProps.propertyNames();
		while (emm.hasMoreElements()) {
			String name = (String) emm.nextElement();
			if (!doYouHaveThisColumn(name))
				continue;
			if (ignoreKeys) {
				if (!primaryKeys.contains(name)) {
					ca++;
				}
			} else {
					ca++;
			}
		}
		return ca;
	}


	/**
	 * Returns null for null or empty input. Otherwise it returns a new Properties holding only
	 * known columns with non-empty values, which may be empty. propertyNames and getProperty also
	 * include any defaults of inProps.
	 */
	public Properties chooseYourProperties(Properties inProps) {

		if (inProps == null)
			return null;

		if (inProps.size() == 0)
			return null;

		Properties myQPs =new Properties();
		Vector myQPList = new Vector();

		Enumeration emm = inProps.propertyNames();
		while (emm.hasMoreElements()) {

			String name = (String) emm.nextElement();
			if (!doYouHaveThisColumn(name))
				continue;
			myQPList.addElement(name);
			String pvalue = inProps.getProperty(name);
			if ( (pvalue != null) && (!pvalue.equals("")) ) {
				myQPs.put(name,pvalue);
			}
		}

		return myQPs;

	}

        /**
         * An input whose properties all get filtered out still yields a query: "select * from" the
         * table with no where clause.
         */
        public String getSQLStringForAllProperties(Properties inProps) {

            Properties myQPs = chooseYourProperties(inProps);
            if ((myQPs == null ) ) {
                return null;
            }

            String st = getSQLString(null,myQPs,true);
            return st;
        }

	private String getSQLString(String [] columnsArray, Properties inProps) {
            return getSQLString(columnsArray,inProps,false);
        }

	/**
	 * Builds the select statement from inProps. Each non-empty value becomes a
	 * RelationalUtil.getCriterion term: numeric columns pass true, "time" columns pass true, true.
	 * Terms are joined with RelationalUtil.and and wrapped in bracopen/bracclose. Any exception is
	 * logged and yields null, which callers treat as an empty result.
	 */
	private String getSQLString(String[] columnsArray, Properties inProps, boolean selectAll) {
            String columnNamesFromArray = " * "; //By default. Send all.
            if (!selectAll) {
		if (columnsArray == null) {
			return null;
		}
		columnNamesFromArray = getColumnNamesFromArray(columnsArray);
            }

		String toReturn = "select "+columnNamesFromArray+" from " + tableName+ " ";
		String con = " where "+ RelationalUtil.bracopen;

		String constraint = "";

		// keys() sees only directly set entries, which covers every value because
		// chooseYourProperties copies its values into a Properties without defaults.
		Enumeration e = inProps.keys();

		while (e.hasMoreElements()) {

			String key = (String) e.nextElement();
			String keyinSQL = RelationalUtil.getAlias(key);
			String pvalue = inProps.getProperty(key);
			try {
				if ((pvalue != null ) && ( !pvalue.equals("") )  ) {

					String thisProperties = "";
					String instruction = (String) specialInstructions.get(key);
					if (instruction == null) {

						if (numericColumns.contains(key)) {
							thisProperties = RelationalUtil.getCriterion(keyinSQL,pvalue,true);
						} else {
							thisProperties = RelationalUtil.getCriterion(keyinSQL,pvalue);
						}

					} else {
						if (instruction.equalsIgnoreCase("time")) {

							thisProperties = RelationalUtil.getCriterion(keyinSQL,pvalue,true, true);
						} else {
							//instr not recognized, ignore this
						}
					}
					if (!thisProperties.equals("")) {
						if (constraint.equals("")) {
							constraint = thisProperties;
						} else {
							constraint = constraint + RelationalUtil.and + thisProperties;
						}
					}
				}
				else continue;
			} catch (Exception mx) {
				NmsLogMgr.MISCERR.fail(" Exception getting constraint for property="+key+" with value="+pvalue +"in TableProperties: "+tableName +" "+ mx,mx);
				return null;
			}
		}
		// The where clause is added only when at least one term was produced.
		if (!constraint.equals("")) {
			toReturn = toReturn + con + constraint + RelationalUtil.bracclose;
		}

		return toReturn;
	}

	/**
	 * Runs the built query and reads result columns by position, 1 to cl, matching the select list
	 * order. columnsArray must be non-null; the public callers make sure of this. A null Statement
	 * gives an empty vector, and SQLException is rethrown as NmsStorageException with the driver
	 * message kept.
	 */
	private Vector getColumnsWithProps(String [] columnsArray, Properties inProps,RelationalAPI api)
	throws NmsStorageException, UserTransactionException {

		int cl = columnsArray.length;
		Vector thisVector = new Vector();

		if (inProps == null)
			return thisVector;

		String toReturn = getSQLString(columnsArray,inProps);

		if (toReturn == null)
			return thisVector;
		if (orderByColumn != null) {
			toReturn += " order by "+orderByColumn;
		}

		// dummyInt is static, so queries from every TableProperties instance run one at a time.
		// This lock is separate from the class lock used by the metadata loaders.
		synchronized(dummyInt) {
				// queries of all instances are serialized on a shared lock
				Statement stmt = null;
				ResultSet rs = null;
				try {
						stmt = api.query(toReturn, true);
						if (stmt == null)
								return thisVector;
						rs =	stmt.getResultSet();
						String[] columnValues = null;
						while (rs.next()) {
								columnValues = new String[cl];
								for (int i=0;i<cl;i++)
										columnValues[i] = rs.getString(i+1);
								// Single-column queries add the value itself rather than a
								// one-element array; getObjectNamesWithProps relies on this for
								// single-key tables.
								if (cl == 1)
										thisVector.addElement(columnValues[0]);
								else
									thisVector.addElement(columnValues);
						}
				} catch (SQLException mx) {
								String message = mx.getMessage();
						message += " Exception getting properties from result set in TableProperties ";
						throw new NmsStorageException(message,mx);
				}
				finally {
				  try {
						if (rs != null) {
						  rs.close();
						}
						if (stmt != null) {
						  stmt.close();
						}
					}
					catch (SQLException sx)
					{
					}
				}
		}
		return thisVector;
	}

}
