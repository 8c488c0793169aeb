/*
 * Relays DBXmlUtility changes for one user to the client socket channel "NOTIFICATION_CLIENT". The
 * constructor registers the listener and deRegisterForUpdates removes it. Each event at or below
 * 100000 is encoded and sent on the scheduler with the event type raised by 100000. Example: event
 * 11 goes out as 100011, and GenericFESession.update reduces it back to 11 with % 100000. Higher
 * event types are dropped, so events that already carry the offset are not sent again.
 */
package com.adventnet.nms.commonfe;

import com.adventnet.nms.db.util.DBXMLNodeListener;
import com.adventnet.nms.db.util.DBXmlUtility;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NotificationProcessor implements DBXMLNodeListener
{  
    private DBXmlUtility  dbUtility        =   null;
    public NotificationProcessor(String userName)
    {
        dbUtility    =   DBXmlUtility.getInstance(null);
        dbUtility.registerForUpdates(userName,this);
    }
    public void update(String userName, int eventType, String labelName, String parent)
    {
        if(eventType <= 100000)
        {
            try
            {
                final ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream (bStream);
                // Layout: UTF web server host plus port, UTF user, UTF label, UTF parent, int
                // event.
                out.writeUTF (NmsFEUtil.FEHost + NmsFEUtil.WEBSERVER_PORT); //host and port of the WebServer
                out.writeUTF (userName);
                out.writeUTF (labelName);
                out.writeUTF (parent);
                out.writeInt(eventType+100000);
                out.flush ();
                // The task reads the stream's bytes when it runs, after the flush above.
                Runnable notification = new Runnable(){
                 public void run(){
                    PureServerUtilsFE.clientSocketFE.send("NOTIFICATION_CLIENT", "0", bStream.toByteArray());
                }
              };
                NmsUtil.scheduler.scheduleTask(notification, System.currentTimeMillis());
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
                System.err.println("Error while writing the data in NotificationProcessor");
            }
        }
    }
    public void deRegisterForUpdates ( String userName)
    {
        dbUtility.deRegisterForUpdates(userName,this);
    }
}
