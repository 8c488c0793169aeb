/*
 * Forwards audit requests that arrive on a front-end socket session to the shared audit session
 * bean, then writes the reply back to the client. The constructor sets the module id, the update
 * id and the primary key that the base forwarder uses. getSession fetches the bean from ConfigFE
 * and caches it in a static field, and receiveTheData reads that field directly, so getSession
 * must have succeeded before command 800 is handled. A reply holds the command number, then either
 * a byte length or -100, then the serialized Vector bytes.
 */
package com.adventnet.nms.fe.config;

import com.adventnet.management.config.ConfigConstants;
import com.adventnet.management.config.ConfigLogger;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.common.CustomSessionForwarder;
import com.adventnet.nms.fe.common.ModuleNotInitializedException;
import com.adventnet.nms.fe.common.UpdateHandlerImpl;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AuditSessionForwarder extends CustomSessionForwarder implements ConfigConstants
{

	private static final int GET_DEVICE_AUDIT_FOR_ID = 1001;
	private static final int GET_TASK_AUDIT_FOR_ID   = 1002;

	/**
	 * Passed to the base class as the session key, reused as the update module id, and used as the
	 * client id when replies are sent.
	 */
	private static final String CONFIGAUDITID = "CONFIG_AUDIT_CLIENT";


	public AuditSessionForwarder(MainSocketSessionFE mainsockesionfe)
	{
		super (mainsockesionfe, CONFIGAUDITID);
		moduleId       = "Audit";
		updateModuleId = CONFIGAUDITID;
		primaryKey = "id";
	}

	/**
	 * Static, so every forwarder instance shares the bean last fetched by getSession; it stays
	 * null until that call succeeds.
	 */
	private static AuditSessionBean auditSession = null;


	protected Vector getAllColumnsOfModule()
	{
		return null;
	}


	/**
	 * If ConfigFE is not yet initialized, the exception is swallowed and the previously cached
	 * value, possibly null, is returned.
	 */
	protected CustomSessionBean getSession()
	{
		try
		{
			auditSession = (AuditSessionBean) ConfigFE.getAuditSession();
		}
	    catch (ModuleNotInitializedException mex)
        {
            mex.getMessage();
        }
		return auditSession;
	}


	/**
	 * Only command 800 is handled; any other command id returns false, and so does a failure
	 * during lookup or send.
	 */
	public boolean receiveTheData(String moduleId,int commandId,DataInputStream inputStream)
    {

        ByteArrayOutputStream baos=null;
        DataOutputStream dos=null;
        boolean isExecuted=false;

        if (commandId == 800)
        {

            // A new buffer is made for each request and is reset and closed in the finally block.
            baos=new ByteArrayOutputStream();
            dos=new DataOutputStream(baos);

            try
            {
                dos.writeInt(800);
                int attributeAuditId = inputStream.readInt();
                Vector values = auditSession.getAttributeAuditDetailsForId(attributeAuditId);
                if (values == null)
                {
                    // -100 is written where the length would go, so the client can tell that no
                    // details exist for this id.
                    dos.writeInt(-100);
                }
                else
                {
                    // Example: if the vector serializes to 52 bytes, the reply is the int 800, the
                    // int 52, then those 52 bytes.
                    byte arr[] = NmsUtil.serializeVector(values);
                    dos.writeInt(arr.length);
                    dos.write(arr);
                }
                dos.flush();
                byte[] b=baos.toByteArray();
                sendDataToClient (CONFIGAUDITID,uniqueID,b);
                isExecuted=true;
            }
            catch (Exception ex)
            {
                log(NmsFEUtil.GetString(
                        "Exception occured while trying to get data from " +
                        "AttributeAudit through SessionBean : "
                        )
                    );
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    baos.reset();
                    baos.close();
                    dos.close();
                }
                catch (IOException ioe)
                {
                    log (new StringBuffer().append(
                                NmsFEUtil.GetString("Error in resetting IO Streams:")
                                ).append(ioe).toString()
                            );
                }

            }
        }
        return isExecuted;
    }


    protected void log(String log)
    {
        ConfigLogger.CONFIGERR.log(log,3);
    }


    /**
     * A new handler is built on each call from the base class's session, user name, module id and
     * latest fields.
     */
    protected UpdateHandlerImpl getUpdateHandler()
    {
        return (new UpdateHandlerImpl (this, (CustomSessionBean)session,
                    userName,moduleId, latest));
    }

}
