package com.adventnet.nms.util;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.startnms.SocketSessionConnectionBE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Lets the front ends administer the logging of the server at run time: for each front end a
 * session takes the runtime admin requests (1000) on conf/logging_parameters.conf, as the
 * policy session does for policy.conf: 500 adds LOG_USER nodes, 502 modifies nodes, 504 reads the
 * file and 505 writes it. The answer repeats the request's header and carries the node.
 */
public class LogSessionBE implements SocketServerConnectionBE
{
    /**
     * Both the name this session registers for and the sender name of its answers; the front end
     * must use the same.
     */
    static final String ID = "LOG_CLIENT";

    public LogSessionBE()
    {
        // Registering with the server socket makes init run for each front end's session.
        PureServerUtilsBE.serverSocketBE.registerForResponses(this);
    }

    public void init(MainSocketSessionBE session)
    {
        new LogAdminSession(session);
    }

    static class LogAdminSession implements SocketSessionConnectionBE
    {
        private MainSocketSessionBE mainSession = null;

        LogAdminSession(MainSocketSessionBE session)
        {
            mainSession = session;
            mainSession.registerForResponses(this, ID);
        }

        public void receive(String from, byte[] data)
        {
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int type = in.readInt();
                // A request is: int 1000, UTF target, int request id, int command, then for 500,
                // 502 and 505 an int length and the serialized XMLNode.
                if (type != 1000)
                {
                    NmsLogMgr.MISCERR.log(NmsUtil.GetString("unknown type of request received in LogSessionBE:") + type, 2);
                    return;
                }
                String to = in.readUTF();
                int reqId = in.readInt();
                int cmdId = in.readInt();
                // A new administrator for each request; nothing is kept between requests.
                LoggingRuntimeAdministrator admin = new LoggingRuntimeAdministrator();
                XMLNode node = null;
                switch (cmdId)
                {
                    case 500:
                        // For 500 the answer carries the node the administrator returns; 502 and
                        // 505 send back the node as received.
                        node = admin.addNewLogUserNode(readNode(in));
                        break;
                    case 502:
                        node = readNode(in);
                        admin.modifyNode(node);
                        break;
                    case 504:
                        node = admin.getLoggingRootNode();
                        break;
                    case 505:
                        node = readNode(in);
                        admin.writeXMLNodeintofile(node);
                        break;
                    default:
                        NmsLogMgr.MISCERR.log(NmsUtil.GetString("Unknown command received in Runtime admin commands") + cmdId, 1);
                        // An unknown command gets no answer at all.
                        return;
                }
                send(from, to, reqId, cmdId, node);
            }
            catch (Exception e)
            {
                // On any failure the error is logged and no answer is sent.
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while doing runtime operation on logging parameters"), e);
            }
        }

        private static XMLNode readNode(DataInputStream in) throws IOException
        {
            // A negative length throws here and ends up in receive's catch, so nothing is
            // answered.
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return (XMLNode) CommonUtil.deSerializeObject(bytes);
        }

        private void send(String from, String to, int reqId, int cmdId, XMLNode node) throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(out);
            stream.writeInt(1000);
            stream.writeUTF(to);
            stream.writeInt(reqId);
            stream.writeInt(cmdId);
            // Without a node no length follows, so the receiver tells it by the end of the data.
            if (node != null)
            {
                byte[] bytes = CommonUtil.serializeObject(node);
                stream.writeInt(bytes.length);
                stream.write(bytes, 0, bytes.length);
            }
            stream.flush();
            // The answer goes back to the sender under ID.
            mainSession.send(ID, from, out.toByteArray());
        }

        public void close()
        {
        }
    }
}
