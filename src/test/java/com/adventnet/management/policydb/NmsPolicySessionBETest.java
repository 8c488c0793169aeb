package com.adventnet.management.policydb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.XMLNode;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class NmsPolicySessionBETest
{
    @Test
    void aRuntimeAdminRequestOfASessionWithoutTheRightIsRefused() throws Exception
    {
        Vector<Integer> replies = new Vector<>();
        NmsPolicySessionBE session = new NmsPolicySessionBE(new MainSocketSessionBE((id, uid, data) -> replies.add(ByteBuffer.wrap(data).getInt())));
        XMLNode node = new XMLNode();
        node.setNodeName("POLICY");
        byte[] bytes = CommonUtil.serializeObject(node);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(request);
        out.writeInt(1000);
        out.writeUTF("POLICY_CLIENT");
        out.writeInt(1);
        out.writeInt(500);
        out.writeInt(bytes.length);
        out.write(bytes);
        session.receive("c1", request.toByteArray());

        assertEquals(List.of(89), replies); // the permission error; no policy is added
    }
}
