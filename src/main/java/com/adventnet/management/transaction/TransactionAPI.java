package com.adventnet.management.transaction;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

/**
 * Transactions of the store, one per thread: begin binds a connection of the connection pool
 * to the calling thread, so that everything the thread does through the pool runs in it, and
 * commit or rollback ends it and tells the registered handlers and those added for the thread.
 * A transaction that outlives its timeout is rolled back at commit.
 */
public class TransactionAPI
{
	/**
	 * Created lazily; getInstance is synchronized so two threads can never create two instances.
	 */
	private static TransactionAPI instance = null;

	/**
	 * Milliseconds, so the default is 20 seconds from begin to commit.
	 */
	private int transactionTimeout = 20000;
	private int notificationType = 2;
	private Vector handlers = new Vector();
	/**
	 * Keyed by Thread; a thread's list is removed when its transaction ends, so these handlers
	 * serve one transaction only.
	 */
	private Hashtable threadHandlers = new Hashtable();
	/**
	 * Holds each thread's absolute deadline in epoch milliseconds; a thread with no entry has no
	 * timeout.
	 */
	private Hashtable deadlines = new Hashtable();

	private TransactionAPI()
	{
	}

	public static synchronized TransactionAPI getInstance()
	{
		if (instance == null)
		{
			instance = new TransactionAPI();
		}
		return instance;
	}

	public ConnectionPool getConnectionPool()
	{
		return ConnectionPool.getInstance();
	}

	/** Timeout of a transaction in milliseconds, for the begin() calls that give none. */
	public void setTransactionTimeout(int millis)
	{
		transactionTimeout = millis;
	}

	/** Handlers are told when a transaction completes (NOTIFY_TC, 2), the one type this API knows. */
	public void setNotificationType(int type)
	{
		notificationType = type;
	}

	/** Told of the end of every transaction. */
	public void register(TransactionHandler handler)
	{
		if (!handlers.contains(handler))
		{
			handlers.addElement(handler);
		}
	}

	/** Told of the end of the thread's current transaction only. */
	public void addTransactionHandler(TransactionHandler handler, Thread thread)
	{
		// Locked so that two threads adding for the same thread cannot each create and put a
		// separate list, losing one handler.
		synchronized (threadHandlers)
		{
			Vector v = (Vector) threadHandlers.get(thread);
			if (v == null)
			{
				v = new Vector();
				threadHandlers.put(thread, v);
			}
			if (!v.contains(handler))
			{
				v.addElement(handler);
			}
		}
	}

	public void begin() throws NotSupportedException, SystemException
	{
		begin(transactionTimeout);
	}

	/** Starts a transaction for the calling thread; a timeout below 1 means none. */
	public void begin(int timeoutMillis) throws NotSupportedException, SystemException
	{
		ConnectionPool cp = getConnectionPool();
		if (cp == null)
		{
			throw new SystemException("No connection pool to begin a transaction on");
		}
		// Nesting is refused: a thread holds at most one transaction at a time.
		if (cp.isInTransaction())
		{
			throw new NotSupportedException("The thread " + Thread.currentThread().getName() + " is already in a transaction");
		}
		try
		{
			cp.beginTransaction();
		}
		catch (SQLException e)
		{
			SystemException se = new SystemException(e.getMessage());
			se.initCause(e);
			throw se;
		}
		if (timeoutMillis > 0)
		{
			// For example, begin at 1000 with the default 20000 stores 21000, and a commit after
			// 21000 rolls back.
			deadlines.put(Thread.currentThread(), Long.valueOf(System.currentTimeMillis() + timeoutMillis));
		}
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException
	{
		ConnectionPool cp = getConnectionPool();
		if (cp == null || !cp.isInTransaction())
		{
			throw new IllegalStateException("The thread " + Thread.currentThread().getName() + " is not in a transaction");
		}
		// Removed before the check, so no path leaves a deadline behind for the thread's next
		// transaction.
		Long deadline = (Long) deadlines.remove(Thread.currentThread());
		if (deadline != null && System.currentTimeMillis() > deadline.longValue())
		{
			// Ends the pool transaction and tells handlers of a rollback before the exception
			// reaches the caller.
			rollback("Transaction timed out");
			throw new RollbackException("The transaction timed out and was rolled back");
		}
		try
		{
			cp.endTransaction(true);
		}
		catch (SQLException e)
		{
			// A failed commit is reported to handlers as a rollback.
			notifyHandlers(false);
			RollbackException re = new RollbackException(e.getMessage());
			re.initCause(e);
			throw re;
		}
		notifyHandlers(true);
	}

	public void rollback()
	{
		rollback("rolled back by the caller");
	}

	/** Rolls back the calling thread's transaction; the reason goes to the error log. */
	public void rollback(String reason)
	{
		ConnectionPool cp = getConnectionPool();
		// Cleared even when no transaction is open, so a deadline never outlives its transaction.
		deadlines.remove(Thread.currentThread());
		// With no open transaction this does nothing, so a second rollback is a no-op.
		if (cp == null || !cp.isInTransaction())
		{
			return;
		}
		System.err.println("TransactionAPI : rolling back the transaction of " + Thread.currentThread().getName() + " : " + reason); // NO I18N
		try
		{
			cp.endTransaction(false);
		}
		catch (SQLException e)
		{
			System.err.println("TransactionAPI : rollback failed : " + e.getMessage()); // NO I18N
		}
		// Handlers are told even when the rollback itself failed.
		notifyHandlers(false);
	}

	private void notifyHandlers(boolean commit)
	{
		Thread thread = Thread.currentThread();
		// A copy of the global handlers, followed by the thread's own, so registrations made
		// during notification do not change this loop.
		Vector all = new Vector(handlers);
		Vector own = (Vector) threadHandlers.remove(thread);
		if (own != null)
		{
			all.addAll(own);
		}
		for (int i = 0; i < all.size(); i++)
		{
			TransactionHandler handler = (TransactionHandler) all.elementAt(i);
			try
			{
				if (commit)
				{
					handler.notifyCommit(thread);
				}
				else
				{
					handler.notifyRollback(thread);
				}
			}
			catch (Exception e)
			{
				// One handler's exception is printed and does not stop the others being told.
				e.printStackTrace();
			}
		}
	}
}
