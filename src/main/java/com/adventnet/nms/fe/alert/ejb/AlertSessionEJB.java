/*
 * Server-side alert session that hands the inherited alert logic a database connection and its
 * service objects, all obtained through JNDI when the instance is built. The constructor takes one
 * connection from the container DataSource and passes it to the superclass. It then resolves the
 * JDBC, log, alert, severity and view-scope services from a NameLookup registry and sets each on
 * the superclass.
 */
package com.adventnet.nms.fe.alert.ejb;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.fe.alert.AlertSessionBean;
import com.adventnet.nms.fe.alert.ThinAlertAPI;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.SeverityFEAPI;
import com.adventnet.nms.fe.common.naming.NameLookup;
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

/**
 * Stateless-style EJB over AlertSessionBean; every collaborator is wired in the constructor, so
 * the lifecycle callbacks below mostly log; ejbRemove also closes the pooled connection.
 */
public class AlertSessionEJB extends AlertSessionBean implements SessionBean {

	/**
	 * Same connection that is given to setConnection, kept here so ejbRemove can close it; it is
	 * null once closed.
	 */
	private Connection dbConnection;

	public AlertSessionEJB(){
	   try {
	      InitialContext ctxt = new InitialContext();
	      DataSource ds = (DataSource)ctxt.lookup("java:comp/env/jdbc/WebNmsDB");
		 
	      // The connection is taken once per instance and kept for its life; ejbRemove closes it.
	      Connection con = ds.getConnection();
	      dbConnection = con;
	      System.out.println("Connection received from DataSource " + con);
	      this.setConnection(con);
	      // The services below are fetched by registered name from the NameLookup bound as
	      // WebNMSFactory, and jdbcapi must be assigned before cvu.setJDBCAPI receives it.
	      NameLookup NL = (NameLookup) ctxt.lookup("WebNMSFactory");
	      jdbcapi       = (JdbcAPI)     NL.getByName("JdbcAPI");
	      cvu.setJDBCAPI(jdbcapi);
	      logapi        = (LogAPI)      NL.getByName("LogAPI");
	      this.setAPI   ( (ThinAlertAPI)      NL.getByName("ThinAlertAPI"));
	      this.setSeverityAPI   ( (SeverityFEAPI)       NL.getByName("SeverityFEAPI"));
	      // The view-scope service is registered under the name NmsAuthAdminAPI.
	      this.setCustomViewScopeAPI((CustomViewScopeAPI) NL.getByName("NmsAuthAdminAPI"));

        }
	catch (Exception e) {
        // If the failure came before logapi was assigned, the inherited error logging cannot be
        // used, so the stack trace is printed instead; either way the instance is still built,
        // without the setters that had not yet run.
        if(logapi != null){
            this.error(e.getMessage(), e);
        }
        else{
            e.printStackTrace();
        }
    }
  }

	public void ejbCreate() throws RemoteException, CreateException {
		System.out.println(" ejbCreate of AlertSessionEJB called");
	}

	public void ejbRemove() {
		System.out.println("ejbRemove called");
		if (dbConnection != null) {
			try {
				dbConnection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Cleared so that a later ejbRemove finds null and skips the close.
			dbConnection = null;
		}
	}

	public void ejbActivate() {
		System.out.println("ejbActivate called");
	}

	public void ejbPassivate() {
		System.out.println("ejbpassivate called");
	}

	public void setSessionContext(SessionContext ctx) {
		System.out.println("setsessioncontext called with context" + ctx);
	}

}
