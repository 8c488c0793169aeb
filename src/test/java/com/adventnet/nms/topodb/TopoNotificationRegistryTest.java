package com.adventnet.nms.topodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.UserClassInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.rmi.MarshalledObject;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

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
}
