/*
 * Abstract base for session narrowers that builds a JNDI InitialContext from the
 * INITIAL_CONTEXT_FACTORY and PROVIDER_URL parameters read through NmsUtil. When a parameter is
 * missing or blank, a built-in default is used. The API and connection setters of
 * SessionNarrowerInterface are empty here, so anything passed to them is dropped. Subclasses
 * supply getInstance.
 */
package com.adventnet.nms.fe.common.ejb;

import com.adventnet.nms.db.JdbcAPI;
import com.adventnet.nms.fe.common.SessionNarrowerInterface;
import com.adventnet.nms.fe.common.SeverityFEAPI;
import com.adventnet.nms.fe.log.LogAPI;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

public abstract class EJBCommonSessionNarrower implements SessionNarrowerInterface {

	/**
	 * Prints the concrete class name each time a narrower is created.
	 */
	public EJBCommonSessionNarrower() {
		System.out.println(getClass()+" instantiated..........");
	}

	public Context initialize(){
		try {
			Hashtable env = new Hashtable(1);
			String INITIAL_CONTEXT_FACTORY = NmsUtil.getParameter ("INITIAL_CONTEXT_FACTORY");
			String PROVIDER_URL = NmsUtil.getParameter ("PROVIDER_URL");
			// A null or whitespace-only parameter falls back to the built-in factory class, and
			// the check below does the same for the provider URL.
			if (INITIAL_CONTEXT_FACTORY == null || INITIAL_CONTEXT_FACTORY.trim().length() == 0) {
				INITIAL_CONTEXT_FACTORY = "weblogic.jndi.WLInitialContextFactory";
			}
			if (PROVIDER_URL == null || PROVIDER_URL.trim().length() == 0) {
				PROVIDER_URL = "t3://localhost:7001";
			}
			System.out.println ("The JNDI factory is "+INITIAL_CONTEXT_FACTORY);
			System.out.println ("The url is "+PROVIDER_URL); 
			env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
			env.put(Context.PROVIDER_URL, PROVIDER_URL);
			return new InitialContext(env);
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

        /**
         * Empty body: the API argument is ignored. The setters below do the same.
         */
        public void setAPI (CommonAPI api)
        {
        }
        
        public void setLogAPI(LogAPI api)
        {
        }
        
        public void setJdbcAPI (JdbcAPI api)
        {
        }

        public void setConnection (Connection conn)
        {
        }

/**
 * Each concrete narrower decides what object this returns.
 */
public abstract Object getInstance();

public void setSeverityAPI(SeverityFEAPI api)
{
}
}
