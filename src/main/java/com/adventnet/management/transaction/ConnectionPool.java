package com.adventnet.management.transaction;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.ConnectionAuthenticationInterface;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The legacy connection pool: a fixed set of JDBC connections that the pool keeps open and
 * hands out in turn (callers never close them), prepared statements lent out by the id of
 * their SQL, and a maintainer that runs a keep-alive query and tells the
 * ConnectionBreakHandler when the database is lost. A thread inside a transaction
 * (TransactionAPI) gets the connection of its transaction instead.
 * The first pool created is the one that getInstance() returns.
 */
public class ConnectionPool
{
	private static ConnectionPool instance = null;

	private String url;
	private String userName;
	private String password;
	private String driverName;
	private boolean transactionEnabled;

	private Vector connections = new Vector();
	private Vector transConnections = new Vector();
	private int nextConnection = 0;
	private int transactionalCount = 0;
	private int nonTransactionalCount = 0;

	private String conAuthInterfaceClassName = null;
	private int psCacheSize = 5;
	private int stmtCacheSize = 200;
	private int maxTime = 10000;
	private Scheduler scheduler = null;
	private ConnectionBreakHandler connectionBreakHandler = null;

	private Vector psSQL = new Vector();
	private Hashtable freeStatements = new Hashtable();
	private ThreadLocal txnConnection = new ThreadLocal();

	private static final long KEEP_ALIVE_INTERVAL = 60000L;
	private String keepAliveQuery = null;
	private Thread maintainer = null;
	private boolean broken = false;

	public ConnectionPool(String url, String userName, String password, String driverName)
	{
		this(url, userName, password, driverName, false);
	}

	public ConnectionPool(String url, String userName, String password, String driverName, boolean transactionEnabled)
	{
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.driverName = driverName;
		this.transactionEnabled = transactionEnabled;
		synchronized (ConnectionPool.class)
		{
			if (instance == null)
			{
				instance = this;
			}
		}
	}

	/**
	 * A pool that opens its connections at once: transactionalConnections kept for
	 * transactions and nonTransactionalConnections handed out in turn.
	 */
	public ConnectionPool(String url, String userName, String password, String driverName, boolean transactionEnabled,
			int transactionalConnections, int nonTransactionalConnections, String conAuthInterfaceClassName) throws NmsStorageException
	{
		this(url, userName, password, driverName, transactionEnabled);
		this.conAuthInterfaceClassName = conAuthInterfaceClassName;
		createConnection(transactionalConnections, nonTransactionalConnections);
	}

	public static ConnectionPool getInstance()
	{
		return instance;
	}

	private Connection openConnection() throws SQLException
	{
		try
		{
			if (driverName != null && driverName.trim().length() > 0)
			{
				Class.forName(driverName.trim());
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new SQLException("JDBC driver " + driverName + " not found", e);
		}
		Connection con = DriverManager.getConnection(url, userName, password);
		if (conAuthInterfaceClassName != null && conAuthInterfaceClassName.trim().length() > 0)
		{
			try
			{
				((ConnectionAuthenticationInterface) Class.forName(conAuthInterfaceClassName.trim()).getDeclaredConstructor().newInstance()).authenticateConnection(con);
			}
			catch (SQLException e)
			{
				con.close();
				throw e;
			}
			catch (Exception e)
			{
				con.close();
				throw new SQLException("Could not authenticate the connection with " + conAuthInterfaceClassName, e);
			}
		}
		return con;
	}

	/**
	 * Opens the connections of the pool. Transactional connections are kept for transactions,
	 * the others are handed out in turn by getConnection.
	 */
	public synchronized void createConnection(int transactionalConnections, int nonTransactionalConnections) throws NmsStorageException
	{
		try
		{
			for (int i = 0; i < transactionalConnections; i++)
			{
				Connection con = openConnection();
				con.setAutoCommit(false);
				transConnections.addElement(con);
			}
			for (int i = 0; i < nonTransactionalConnections; i++)
			{
				connections.addElement(openConnection());
			}
			transactionalCount += transactionalConnections;
			nonTransactionalCount += nonTransactionalConnections;
			broken = false;
		}
		catch (SQLException e)
		{
			throw new NmsStorageException("Could not connect to the database at " + url + " : " + e.getMessage(), e);
		}
	}

	/**
	 * The connection of the calling thread's transaction, or else the next of the pool's
	 * connections. A closed connection is opened again before it is handed out.
	 */
	public Connection getConnection()
	{
		Connection con = (Connection) txnConnection.get();
		if (con != null)
		{
			return con;
		}
		synchronized (this)
		{
			if (connections.isEmpty())
			{
				try
				{
					connections.addElement(openConnection());
					nonTransactionalCount++;
				}
				catch (SQLException e)
				{
					throw new IllegalStateException("No connection to the database at " + url + " : " + e.getMessage(), e);
				}
			}
			nextConnection = (nextConnection + 1) % connections.size();
			con = (Connection) connections.elementAt(nextConnection);
			try
			{
				if (con.isClosed())
				{
					con = openConnection();
					connections.setElementAt(con, nextConnection);
				}
			}
			catch (SQLException e)
			{
				// handed out as it is: the caller's statement fails and reports the lost connection
			}
			return con;
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return getConnection().prepareStatement(sql);
	}

	public PreparedStatement getPreparedStatement(String sql) throws NmsStorageException, UserTransactionException
	{
		try
		{
			return getConnection().prepareStatement(sql);
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	public ResultSet executeQuery(PreparedStatement ps) throws NmsStorageException, UserTransactionException
	{
		try
		{
			return ps.executeQuery();
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	public int executeUpdate(PreparedStatement ps) throws NmsStorageException, UserTransactionException
	{
		try
		{
			return ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	public int[] executeBatch(PreparedStatement ps) throws NmsStorageException, UserTransactionException
	{
		try
		{
			return ps.executeBatch();
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	/**
	 * Runs the SQL on a new statement; with needResultSet the statement is returned with its
	 * result set open, else it is closed and null is returned.
	 */
	public Statement query(String sql, boolean needResultSet) throws NmsStorageException, UserTransactionException
	{
		Statement stmt = null;
		try
		{
			stmt = getConnection().createStatement();
			stmt.execute(sql);
			if (needResultSet)
			{
				return stmt;
			}
		}
		catch (SQLException e)
		{
			closeQuietly(stmt);
			throw new NmsStorageException(e.getMessage(), e);
		}
		closeQuietly(stmt);
		return null;
	}

	/** The result set of the query; closing it closes its statement. */
	public ResultSet executeQueryStmt(String sql) throws NmsStorageException, UserTransactionException
	{
		Statement stmt = null;
		try
		{
			stmt = getConnection().createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			stmt.closeOnCompletion();
			return rs;
		}
		catch (SQLException e)
		{
			closeQuietly(stmt);
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	public int executeUpdateStmt(String sql) throws NmsStorageException, UserTransactionException
	{
		Statement stmt = null;
		try
		{
			stmt = getConnection().createStatement();
			return stmt.executeUpdate(sql);
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			closeQuietly(stmt);
		}
	}

	/** Runs one SQL statement of any kind. */
	public void executeTheStatement(String sql) throws NmsStorageException, UserTransactionException
	{
		Statement stmt = null;
		try
		{
			stmt = getConnection().createStatement();
			stmt.execute(sql);
		}
		catch (SQLException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
		finally
		{
			closeQuietly(stmt);
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException, UserTransactionException
	{
		return getConnection().getMetaData();
	}

	/** The id under which fetchPreparedStatement lends out statements of this SQL. */
	public synchronized int getPreparedStatementID(String sql)
	{
		int id = psSQL.indexOf(sql);
		if (id == -1)
		{
			psSQL.addElement(sql);
			id = psSQL.size() - 1;
		}
		return id;
	}

	/**
	 * Lends out a statement of the SQL with this id, prepared on the connection of the calling
	 * thread's transaction, or else taken from the cache or prepared anew.
	 */
	public PreparedStatementWrapper fetchPreparedStatement(int id)
	{
		String sql;
		synchronized (this)
		{
			sql = (String) psSQL.elementAt(id);
			if (txnConnection.get() == null)
			{
				Vector free = (Vector) freeStatements.get(Integer.valueOf(id));
				while (free != null && !free.isEmpty())
				{
					PreparedStatementWrapper psw = (PreparedStatementWrapper) free.remove(free.size() - 1);
					try
					{
						if (!psw.getPreparedStatement().isClosed() && !psw.getPreparedStatement().getConnection().isClosed())
						{
							return psw;
						}
					}
					catch (SQLException e)
					{
						// dropped: a new one is prepared below
					}
				}
			}
		}
		try
		{
			return new PreparedStatementWrapper(id, getConnection().prepareStatement(sql));
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("Could not prepare " + sql + " : " + e.getMessage(), e);
		}
	}

	/**
	 * Takes back a lent statement. Up to psCacheSize statements of each SQL, for up to
	 * stmtCacheSize different SQL, are kept for the next borrower; the maintainer closes those
	 * left unused for longer than maxTime.
	 */
	public void returnPreparedStatement(PreparedStatementWrapper psw)
	{
		if (psw == null)
		{
			return;
		}
		PreparedStatement ps = psw.getPreparedStatement();
		try
		{
			ps.clearParameters();
			ps.clearBatch();
			synchronized (this)
			{
				Vector free = (Vector) freeStatements.get(Integer.valueOf(psw.getId()));
				if (free == null && freeStatements.size() < stmtCacheSize)
				{
					free = new Vector();
					freeStatements.put(Integer.valueOf(psw.getId()), free);
				}
				if (free != null && ps.getConnection().getAutoCommit() && free.size() < psCacheSize && !free.contains(psw))
				{
					psw.returnedAt = System.currentTimeMillis();
					free.addElement(psw);
					return;
				}
			}
		}
		catch (SQLException e)
		{
			// closed below
		}
		closeQuietly(ps);
	}

	public boolean isTransactionEnabled()
	{
		return transactionEnabled;
	}

	public boolean isInTransaction()
	{
		return txnConnection.get() != null;
	}

	/** Binds a transactional connection to the calling thread (TransactionAPI.begin). */
	synchronized Connection beginTransaction() throws SQLException
	{
		Connection con = (Connection) txnConnection.get();
		if (con != null)
		{
			return con;
		}
		if (transConnections.isEmpty())
		{
			con = openConnection();
			con.setAutoCommit(false);
		}
		else
		{
			con = (Connection) transConnections.remove(transConnections.size() - 1);
			if (con.isClosed())
			{
				con = openConnection();
				con.setAutoCommit(false);
			}
		}
		txnConnection.set(con);
		return con;
	}

	/** Ends the calling thread's transaction, committing or rolling back its connection. */
	synchronized void endTransaction(boolean commit) throws SQLException
	{
		Connection con = (Connection) txnConnection.get();
		if (con == null)
		{
			return;
		}
		txnConnection.set(null);
		try
		{
			if (commit)
			{
				con.commit();
			}
			else
			{
				con.rollback();
			}
		}
		finally
		{
			if (transConnections.size() < transactionalCount)
			{
				transConnections.addElement(con);
			}
			else
			{
				con.close();
			}
		}
	}

	/** Commits the work done on the pool's connections where they do not commit by themselves. */
	public synchronized void commitAllNonTransactionConnections()
	{
		for (int i = 0; i < connections.size(); i++)
		{
			Connection con = (Connection) connections.elementAt(i);
			try
			{
				if (!con.isClosed() && !con.getAutoCommit())
				{
					con.commit();
				}
			}
			catch (SQLException e)
			{
				System.err.println("ConnectionPool : commit failed : " + e.getMessage()); // NO I18N
			}
		}
	}

	/**
	 * Runs the keep-alive query on each connection every KEEP_ALIVE_INTERVAL milliseconds; when
	 * the database does not answer, the ConnectionBreakHandler is told.
	 */
	public synchronized void startConnectionMaintainer(String query)
	{
		keepAliveQuery = query;
		if (maintainer != null)
		{
			return;
		}
		maintainer = new Thread(new Runnable() {
			public void run()
			{
				while (!Thread.currentThread().isInterrupted())
				{
					try
					{
						Thread.sleep(KEEP_ALIVE_INTERVAL);
					}
					catch (InterruptedException e)
					{
						return;
					}
					if (scheduler != null)
					{
						scheduler.scheduleTask(new Runnable() {
							public void run()
							{
								checkConnections();
							}
						}, System.currentTimeMillis());
					}
					else
					{
						checkConnections();
					}
				}
			}
		});
		maintainer.setName("ConnectionMaintainer"); // NO I18N
		maintainer.setDaemon(true);
		maintainer.start();
	}

	private void checkConnections()
	{
		Vector cons;
		synchronized (this)
		{
			cons = new Vector(connections);
			long idleSince = System.currentTimeMillis() - maxTime;
			for (java.util.Enumeration en = freeStatements.elements(); en.hasMoreElements();)
			{
				Vector free = (Vector) en.nextElement();
				for (int i = free.size() - 1; i >= 0; i--)
				{
					PreparedStatementWrapper psw = (PreparedStatementWrapper) free.elementAt(i);
					if (psw.returnedAt < idleSince)
					{
						free.removeElementAt(i);
						closeQuietly(psw.getPreparedStatement());
					}
				}
			}
		}
		boolean failed = false;
		for (int i = 0; i < cons.size(); i++)
		{
			Statement stmt = null;
			try
			{
				stmt = ((Connection) cons.elementAt(i)).createStatement();
				stmt.execute(keepAliveQuery);
			}
			catch (SQLException e)
			{
				String state = e.getSQLState();
				// only a lost connection (SQL state class 08) counts; a failing query does not
				if (state != null && state.startsWith("08") || isClosed((Connection) cons.elementAt(i)))
				{
					failed = true;
				}
			}
			finally
			{
				closeQuietly(stmt);
			}
		}
		if (failed && !broken)
		{
			broken = true;
			System.err.println("ConnectionPool : connection to the database at " + url + " is lost"); // NO I18N
			if (connectionBreakHandler != null)
			{
				connectionBreakHandler.handleConnectionFail();
			}
		}
	}

	private static boolean isClosed(Connection con)
	{
		try
		{
			return con.isClosed();
		}
		catch (SQLException e)
		{
			return true;
		}
	}

	/** Closes every connection and opens as many again; fails when the database cannot be reached. */
	public void refreshConnectionPool() throws NmsStorageException
	{
		int trans;
		int nonTrans;
		synchronized (this)
		{
			trans = transactionalCount;
			nonTrans = Math.max(nonTransactionalCount, 1);
			disconnectAll();
			transactionalCount = 0;
			nonTransactionalCount = 0;
			try
			{
				createConnection(trans, nonTrans);
			}
			catch (NmsStorageException e)
			{
				transactionalCount = trans;
				nonTransactionalCount = nonTrans;
				throw e;
			}
		}
	}

	/** Closes every connection of the pool and the statements it keeps. */
	public synchronized void disconnectAll()
	{
		for (java.util.Enumeration en = freeStatements.elements(); en.hasMoreElements();)
		{
			Vector free = (Vector) en.nextElement();
			for (int i = 0; i < free.size(); i++)
			{
				closeQuietly(((PreparedStatementWrapper) free.elementAt(i)).getPreparedStatement());
			}
		}
		freeStatements.clear();
		Vector all = new Vector(connections);
		all.addAll(transConnections);
		connections.removeAllElements();
		transConnections.removeAllElements();
		for (int i = 0; i < all.size(); i++)
		{
			try
			{
				((Connection) all.elementAt(i)).close();
			}
			catch (SQLException e)
			{
			}
		}
	}

	public void setConAuthInterfaceClassName(String className)
	{
		conAuthInterfaceClassName = className;
	}

	public void setPSCacheSize(int size)
	{
		psCacheSize = size;
	}

	public void setStmtCacheSize(int size)
	{
		stmtCacheSize = size;
	}

	public void setMaxTime(int millis)
	{
		maxTime = millis;
	}

	public void setScheduler(Scheduler scheduler)
	{
		this.scheduler = scheduler;
	}

	public void setConnectionBreakHandler(ConnectionBreakHandler handler)
	{
		connectionBreakHandler = handler;
	}

	public ConnectionBreakHandler getConnectionBreakHandler()
	{
		return connectionBreakHandler;
	}

	private static void closeQuietly(Statement stmt)
	{
		try
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
		}
	}
}
