package com.adventnet.nms.fe.event;

import com.adventnet.nms.fe.common.CustomViewUser;
import com.adventnet.nms.fe.common.ServerCVAPIImpl;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.fe.utils.NmsFEUtil;

import java.rmi.RemoteException;

/**
* Provides the custom view access for the Events module, backed by the
* EventSessionBean.
*/
public class EventCVAPIImpl extends ServerCVAPIImpl implements
                                                    EventCustomViewAPI {

	private transient EventSessionBean esb = null;

    /**
     * Constructor which sets the module and update identifiers for events.
     * @throws RemoteException if any errors occur
     */
	public EventCVAPIImpl ( ) throws RemoteException {
		super();
		// Needs to be set by the module
		moduleId = "Events";
		updateId = "event";
	}

	/**
	 * Returns the update moduleId of the event module.
	 * @return update moduleid to be used in UpdateImpl
	 */
	protected String getUpdateModuleId() {
		return "event";
	}

	/**
	 * Creates and returns the handler object used for processing
	 * the event module specific updates. Overridden for providing
	 * event modulespecific handlers
	 * @param moduleId unique identifier for the module.
	 * @param user CVuser object for the logged-in user
	 * @return UpdateHandler handler object used by the user
	 */
	protected UpdateHandlerImpl getHandler(String moduleId, CustomViewUser user) {
		// The handler is given the esb held at this moment, so it may be null if initModule could
		// not get the session bean.
		return ( new UpdateHandlerImpl(user, esb, moduleId, "Events", true) );
	}

	/**
     * Initialization common to all the constructors. Obtains the event session 
     * bean.
     */
	protected void initModule() {
		try {
			esb = EventFE.getEventSession();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
        // csb is set even when esb is null, so it always matches esb.
        csb = esb;
        if (esb == null) {
            System.err.println( NmsFEUtil.GetString("Cannot instantiate EventSessionBean returning "));
            return;
        }
    }

    
}
