package com.adventnet.nms.topodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.nms.fe.common.CustomSessionBean;
import com.adventnet.nms.fe.topo.TopoSessionBean;
import com.adventnet.nms.fe.topo.TopoSessionForwarder;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.UserClassInterface;
import com.adventnet.security.authorization.AuthorizationEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.rmi.MarshalledObject;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A remote client's filter reaches the registry as a new copy at each call, its handler as an equal stub. */
class TopoNotificationRegistryTest
{
    record Handler(String client) implements TopoNotificationHandler, Serializable
    {
        public boolean handleNotification(Properties[] pList) { return true; }
    }

    @Test
    void aRemoteClientUnregistersTheFilterItRegistered() throws Exception
    {
        TopoNotificationRegistry registry = new TopoNotificationRegistry();
        TopoNotificationFilter filter = new TopoNotificationFilter(null, new Handler("tl1"));
        assertTrue(registry.registerNotificationFilter(new MarshalledObject<>(filter).get()));
        assertTrue(registry.unregisterNotificationFilter(new MarshalledObject<>(filter).get()));
    }

    @Test
    void aClientWithoutTheRightToRunCommandsGetsAnErrorAndNoCommandRuns() throws Exception
    {
        Vector<Integer> replies = new Vector<>();
        ListSessionBE session = new ListSessionBE(new MainSocketSessionBE((id, uid, data) -> replies.add(ByteBuffer.wrap(data).getInt())));
        for (int type : new int[] { 11, 22 })
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(type);
            out.writeUTF("echo 127.0.0.1");
            session.receive("1+1", bytes.toByteArray());
        }

        assertNull(session.r);
        assertEquals(List.of(ListSessionBE.ERROR, ListSessionBE.ERROR), replies);
    }

    static boolean invoked;

    public static class UserCode implements UserClassInterface
    {
        public String getResultString(String[] args) { invoked = true; return "done"; }
    }

    @Test
    void aClientWithoutTheRightToRunCommandsInvokesNoUserClass() throws Exception
    {
        Vector<Integer> replies = new Vector<>();
        ListSessionBE session = new ListSessionBE(new MainSocketSessionBE((id, uid, data) -> replies.add(ByteBuffer.wrap(data).getInt())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(28);
        out.writeUTF(UserCode.class.getName());
        byte[] args = NmsUtil.serializeStringArray(new String[] { "127.0.0.1" });
        out.writeInt(args.length);
        out.write(args);
        session.receive("1+1", bytes.toByteArray());

        assertFalse(invoked);
        assertEquals(List.of(ListSessionBE.ERROR), replies);
    }

    public static class Echo implements UserClassInterface
    {
        public String getResultString(String[] args) { return args[0]; }
    }

    @Test
    void aFrontEndClientNeedsTheRightToRunCommandsToInvokeAUserClass() throws Exception
    {
        NmsUtil.setAPI("NmsAuthEngineAPI", (CommonModuleAPI) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { AuthorizationEngine.class, CommonModuleAPI.class }, (p, m, a) -> a[0].equals("admin") && a[1].equals("Runtime Administration")));
        LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        SessionTransportProvider transport = (SessionTransportProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { SessionTransportProvider.class }, (p, m, a) -> { sent.add((byte[]) a[0]); return 0; });
        for (String user : new String[] { "guest", "admin" })
        {
            TopoSessionForwarder forwarder = new TopoSessionForwarder(new MainSocketSessionFE(transport, false), null)
            {
                { userName = user; }
                protected CustomSessionBean getSession() { return new TopoSessionBean(); }
            };
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(27);
            out.writeUTF(Echo.class.getName());
            byte[] args = NmsUtil.serializeStringArray(new String[] { "done" });
            out.writeInt(args.length);
            out.write(args);
            forwarder.receive("1", bytes.toByteArray());

            DataInputStream reply = new DataInputStream(new ByteArrayInputStream(NmsPDU.deSerializeNmsPDU(sent.poll(10, TimeUnit.SECONDS)).data));
            assertEquals(27, reply.readInt());
            assertEquals(user.equals("admin") ? "done" : "", reply.readUTF());
        }
    }
}
