/*
 * Keeps the PollFilters table in line with the poll filter names passed in, running every
 * statement through Collector.porelapi. Adding inserts a one-value row, deleting removes the rows
 * whose CLASSNAME matches, and clearing removes all rows. Each method closes its statement in a
 * finally block. Failures other than UserTransactionException reach the caller as
 * NmsStorageException with the driver message.
 */
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.poll.Collector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class RelationalPollFilters {

	public void addPollFilter(String name) throws NmsStorageException,
			UserTransactionException {
		String query = "insert into PollFilters values(?)";
		PreparedStatement stm = null;
		try {
			stm = Collector.porelapi.getPreparedStatement(query, false);
			stm.setString(1, name);
			Collector.porelapi.executeUpdate(stm);
		} catch (UserTransactionException utExc) {
			throw utExc;
		} catch (Exception exc) {

			throw new NmsStorageException(NmsUtil.GetString("Problem in adding the poll filter  ")
					+ name + " " + exc.getMessage(), exc);
		} finally {
			close(stm);
		}
	}

	public void deletePollFilter(String name) throws NmsStorageException,
			UserTransactionException {

		// The name is bound as a LIKE pattern, so a % or _ in it also removes other matching rows.
		String query = "delete from PollFilters where CLASSNAME like ?";
		PreparedStatement stm = null;

		try {
			stm = Collector.porelapi.getPreparedStatement(query, false);
			stm.setString(1, name);
			Collector.porelapi.executeUpdate(stm);
		} catch (UserTransactionException utExc) {
			throw utExc;
		} catch (Exception exc) {

			throw new NmsStorageException(NmsUtil.GetString("Problem in deleting the poll filter  ")
					+ name + " " + exc.getMessage(), exc);
		} finally {
			close(stm);
		}
	}

	public void deleteAllPollFilters() throws NmsStorageException {

		String query = "delete from PollFilters";
		Statement stm = null;
		try {
			// Every exception from this call is wrapped, transaction errors included, because this
			// method declares only NmsStorageException.
			stm = Collector.porelapi.query(query, true);

		} catch (Exception exc) {
			throw new NmsStorageException(NmsUtil.GetString("Problem in deleting all poll filters  ")
					+ exc.getMessage(), exc);
		} finally {
			close(stm);
		}
	}

	/**
	 * A failed close is logged instead of thrown, so an exception already leaving the try block is
	 * not replaced by one from the finally block.
	 */
	private void close(Statement stm) {
		try {
			if (stm != null) {
				stm.close();
			}
		} catch (SQLException e) {
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in closing the PreparedStatement "), null);
		}

	}
}
