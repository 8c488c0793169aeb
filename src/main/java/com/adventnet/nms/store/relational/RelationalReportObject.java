/*
 * Keeps report schedules in a Reports table through the shared Collector.porelapi: one row per
 * class name with daily and weekly flags, hour, month days, week days and a TIMEVAL. Each method
 * builds its statement, runs it and closes it in finally. A UserTransactionException passes
 * through unchanged and other failures are wrapped in NmsStorageException. getNextReportGenClass
 * finds the earliest scheduled report, and getReportObject turns a row back into a ReportObject
 * whose properties are keyed by de-aliased column names.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.poll.Collector;
import com.adventnet.nms.poll.ReportObject;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

public class RelationalReportObject {
	public void addReportObject(ReportObject rpo) throws NmsStorageException,UserTransactionException {
		// Seven positional values: class name, daily and weekly flags as "true" or "false", hour,
		// month days and week days with null stored as "NULL", then the time value as a long.
		String ins = "insert into Reports values(?,?,?,?,?,?,?)";
		PreparedStatement ps = null;  

		try {
			ps=Collector.porelapi.getPreparedStatement(ins,false);
			ps.setString(1,rpo.getClassName());
			ps.setString(2,String.valueOf(rpo.isDaily()));
			ps.setString(3,String.valueOf(rpo.isWeekly()));
			ps.setString(4,db2str(rpo.getHour()));
			ps.setString(5,db2str(rpo.getMonthDays()));
			ps.setString(6,db2str(rpo.getWeekDays()));
			ps.setLong(7,rpo.getTimeVal());
			Collector.porelapi.executeUpdate(ps);
		}catch(UserTransactionException e){
			throw e;
		}catch(Exception ste) {
			throw new NmsStorageException(NmsUtil.GetString("ReportObject with the classname ") + rpo.getClassName() + NmsUtil.GetString(" already exists")+" "+ ste.getMessage(),ste);
		}finally {
		      // close catches any exception, including the NullPointerException raised when
		      // getPreparedStatement failed and ps is still null.
		      close(ps);		
		}
    	}

	public void deleteReportObject(String cls) throws NmsStorageException,UserTransactionException {
		// The class name is a LIKE pattern, so '%' or '_' in it also match other names and can
		// delete several rows.
		String del = "delete from Reports where CLASSNAME like ?";
		PreparedStatement del_stm = null;
		
		try {
			del_stm = Collector.porelapi.getPreparedStatement(del,false);
			del_stm.setString(1,cls);
			Collector.porelapi.executeUpdate(del_stm);

		}catch(UserTransactionException e){
			throw e;
		}catch (Exception se) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in deleting ReportObject with the classname ") + cls + " " +se.getMessage(),se);
		}finally {
			closeStm(del_stm);
		}
	}

	public void deleteAllReportObjects() throws NmsStorageException,UserTransactionException {
		String del = "delete from Reports";
		Statement del_stm = null;
		try {
			del_stm = Collector.porelapi.query(del,true);
				
		}catch(UserTransactionException e){
			throw e;
		}catch (Exception se) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in deleting all ReportObjects ") + se.getMessage(),se);
		}finally {
			closeStm(del_stm);
		}
	}

	public void updateTimeVal(long tval,String cls) throws NmsStorageException,UserTransactionException {
		// tval is concatenated into the SQL while cls is bound; the same LIKE matching applies.
		String sql = "update Reports set TIMEVAL = "+tval+" where CLASSNAME like ?";
		PreparedStatement stm = null;

		try {
			stm = Collector.porelapi.getPreparedStatement(sql,false);
			stm.setString(1,cls);
			Collector.porelapi.executeUpdate(stm);

		}catch (UserTransactionException ue) {
			throw ue;
		}catch(Exception se) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in updating the TimeVal for the class") +cls+ " " +se.getMessage(),se);
		}finally {
			closeStm(stm);
		}	
	}

	public Vector getNextReportGenClass() throws NmsStorageException,UserTransactionException {
		// Rows with TIMEVAL -1 are left out. An aggregate with no GROUP BY still returns one row,
		// and its NULL reads as 0 in both branches. Example: TIMEVAL -1, 500 and 300 give 300, and
		// the Vector becomes [300, the class name with TIMEVAL 300].
		String sql = "select min(TIMEVAL) from Reports where TIMEVAL <> -1";
		Statement stm = null;
		ResultSet rs = null;
		Vector v = null;
		long val = 0;

		try {
			stm = Collector.porelapi.query(sql,true);
			rs = stm.getResultSet();
			if(rs.next()){
			 v = new Vector();
                        if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN")){
                                String timeval1 = rs.getString(1);
                                if(timeval1!=null && !timeval1.equalsIgnoreCase("null")){
                                        val = Long.parseLong(timeval1);
                                }
                        }else{
                                val = rs.getLong(1);
                        }
			 v.addElement(new Long(val));
			}
			stm.close();
			rs.close();
			stm = null;rs = null;

			// Only the first matching name is added, so when two reports share the minimum only
			// one comes back; with no match the Vector holds just the time.
			sql = "select CLASSNAME from Reports where TIMEVAL = "+val;
			stm = Collector.porelapi.query(sql,true);
			rs = stm.getResultSet();
			if(rs.next()) 
				v.addElement(rs.getString(1));
		}catch(SQLException e) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in getting the next report to be generated ") + e.getMessage(),e);
                }catch(UserTransactionException e){
			throw e;
                }finally{
			closeRS(rs);
			closeStm(stm);
                }
		return v;
	}

	public ReportObject getReportObject(String clsname) throws NmsStorageException,UserTransactionException {
		ReportObject rpo = null;
		PreparedStatement stm=null;
		ResultSet rs = null;
		String sql = "select * from Reports where CLASSNAME like ?";

		try {
			stm = Collector.porelapi.getPreparedStatement(sql,false);
			stm.setString(1,clsname);
			rs = stm.executeQuery();
				
			if(rs.next()) {
				rpo = new ReportObject();
				ResultSetMetaData rsmd = rs.getMetaData();
				int num = rsmd.getColumnCount();
                                Properties props = new Properties();
				for(int i=1;i<=num; i++) {
					String colname = rsmd.getColumnName(i);
                                        int coltype = rsmd.getColumnType(i);
                                        // Outside TimesTen, getLong turns SQL NULL into 0, so the
                                        // property becomes "0"; the TimesTen branch reads text and
                                        // skips null.
                                        if(coltype == Types.BIGINT || coltype == Types.DECIMAL || coltype == Types.REAL ||
                                          coltype == Types.NUMERIC || coltype == Types.DOUBLE || coltype == Types.FLOAT) {
                                                String value = null;
                                                if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN")){
                                                        value = rs.getString(i);
                                                        if(value!=null && !value.equalsIgnoreCase("null")){
                                                                props.put(RelationalUtil.getAntiAlias(colname),value);
                                                        }
                                                }else{
                                                        long val = rs.getLong(i);
                                                        value = new Long(val).toString();
                                                        props.put(RelationalUtil.getAntiAlias(colname),value);

                                                }
                                        }else{
                                                String value = rs.getString(i);
                                                // Skips SQL NULL and the "NULL" text that db2str
                                                // writes, so an unset hour leaves no property.
                                                if(value!=null && !value.equalsIgnoreCase("NULL")) {
                                                        props.put(RelationalUtil.getAntiAlias(colname),value);
                                                }
                                        }
                                }
				rpo.setProperties(props);
			}else{
				// A missing class is reported as an error rather than a null return.
				throw new NmsStorageException(NmsUtil.GetString("No ReportObject with this className exists"),null);
			}
		}catch(SQLException e) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in getting the ReportObject") +" "+ e.getMessage(),e);
		}catch(UserTransactionException ue){
			throw ue;
		}finally{
			closeRS(rs);
			closeStm(stm);
		}
		return rpo;
	}

	private String db2str(String str) {
		return ((str!=null) ? str  : "NULL");
	}

	private void close(PreparedStatement ps) {
		try {
			ps.close();
		}catch(Exception er) {}
	}

	private void closeStm(Statement stm) {
		try{
			if(stm!=null){
				stm.close();
			}
		}catch(SQLException se) {}
	}

	private void closeRS(ResultSet rs) {
		try {
			if(rs!=null){
				rs.close();
			}
		}catch(SQLException se) {}
	}
}
