/*
 * Server-side event session bean that, when constructed, takes a JDBC connection from the
 * "jdbc/WebNmsDB" DataSource and the storage, log, event, severity and authorization APIs from the
 * "WebNMSFactory" name lookup, handing each to the inherited EventSessionBean. The connection is
 * held until ejbRemove closes it, and the other lifecycle callbacks only print.
 */
package com.adventnet.nms.fe.event.ejb;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.fe.common.SeverityFEAPI;
import com.adventnet.nms.fe.common.naming.NameLookup;
import com.adventnet.nms.fe.event.EventSessionBean;
import com.adventnet.nms.fe.event.ThinEventAPI;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.security.authorization.CustomViewScopeAPI;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class EventSessionEJB extends EventSessionBean implements SessionBean {
	private Connection cn;
	
	/**
	 * All setup runs here rather than in ejbCreate, and an exception at any step skips every
	 * assignment after it, so later inherited fields can stay unset.
	 */
	public EventSessionEJB() {
		try {
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource)ctx.lookup("java:comp/env/jdbc/WebNmsDB");
			cn = ds.getConnection();
			System.out.println("Connection received from DataSource "+cn);
			super.setConnection(cn);
			NameLookup lookup = (NameLookup)ctx.lookup("WebNMSFactory");
			jdbcapi  = (JdbcAPI) lookup.getByName("JdbcAPI");
			cvu.setJDBCAPI(jdbcapi);
			logapi = (LogAPI) lookup.getByName("LogAPI");
			super.setAPI((ThinEventAPI) lookup.getByName("ThinEventAPI"));
			super.setSeverityAPI((SeverityFEAPI) lookup.getByName("SeverityFEAPI"));
			super.setCustomViewScopeAPI((CustomViewScopeAPI) lookup.getByName("NmsAuthAdminAPI"));
		} catch (Exception e) {
			// logapi is assigned partway through the setup, so an exception thrown before that
			// point falls back to printing the stack trace.
			if(logapi != null) {
				error(e.getMessage(),e);
			} else {
				e.printStackTrace();
			}
		}
	}
	public void ejbCreate() throws RemoteException, CreateException {
		System.out.println(" ejbCreate of EventSessionEJB called");
	}
	public void ejbRemove() {
		System.out.println("ejbRemove called");
		if(cn != null) {
			try {
				cn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Cleared so that a repeated ejbRemove skips the close instead of closing the same
			// connection again.
			cn = null;
		}
	}
	public void ejbActivate() {
		System.out.println("ejbActivate called");
	}
	public void ejbPassivate() {
		System.out.println("ejbpassivate called");
	}
	public void setSessionContext( final SessionContext sc) {
		System.out.println("setsessioncontext called with context"+sc);
	}
}
