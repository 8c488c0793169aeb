package com.adventnet.security.authorization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.nms.authentication.UserConfigAPI;
import com.adventnet.nms.authentication.UserConfigProcess;
import com.adventnet.nms.authentication.UserConfigSession;
import com.adventnet.nms.startnms.MainSocketSessionFE;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import jdbc.CreateSchema;

import org.junit.jupiter.api.Test;

/**
 * The operations tree in the home's database (PostgreSQL set up as the README says): removing an
 * operation keeps the leaf marks of its ancestors right.
 */
class RelationalAuthDataTest
{
    @Test
    void removingTheLeafOfAChainMarksOnlyItsEmptiedParentAsLeaf() throws Exception
    {
        String home = new File(".").getCanonicalPath();
        CreateSchema schema = new CreateSchema();
        schema.init(new String[] { "NMS_HOME", home });
        schema.closeAllConnections();
        DBParamsParser params = DBParamsParser.getInstance(new File(home, "conf" + File.separator + "database_params.conf"));
        RelationalAPI relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), true);
        relapi.getConnectionPool().createConnection(params.getNumberOfTransactionalConnections(), params.getNumberOfNonTransactionalConnections());
        RelationalAuthData data = new RelationalAuthData();
        data.init(relapi);
        data.setPersistDataInXML(false);

        // a chain a > b > c: the tree holds each ancestor of c, and a and b are marked as parents
        String a = "opa" + System.currentTimeMillis(), b = a + "b", c = a + "c";
        data.addOperation(a, null);
        data.addOperation(b, a);
        data.addOperation(c, b);
        data.removeOperation(c, false);
        assertEquals(0, leafMark(relapi, b));
        assertEquals(1, leafMark(relapi, a));
    }

    @Test
    void aUserWhoIsNoAdminAddsNoAccount() throws Exception
    {
        Vector<String> calls = new Vector<>();
        UserConfigProcess.userConfigAPI = (UserConfigAPI)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UserConfigAPI.class },
            (proxy, method, args) -> calls.add(method.getName()) && (!method.getName().equals("isUserNamePresent") || "admin".equals(args[1])));
        MainSocketSessionFE client = new MainSocketSessionFE(null, false);
        client.sendUserNameToBE("guest");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(5);
        out.writeUTF("newuser");
        out.writeUTF("secret");
        out.writeUTF("Admin");

        assertFalse(new UserConfigSession(client).receive("1", bytes.toByteArray()));
        assertFalse(calls.contains("createNewAccount"));
    }

    private static int leafMark(RelationalAPI relapi, String operation) throws Exception
    {
        PreparedStatement ps = relapi.getPreparedStatement("select LEAFNODE from OperationsTreeTable where CHILDOPERATION=?");
        ps.setString(1, operation);
        try (ResultSet rs = relapi.executeQuery(ps))
        {
            rs.next();
            return rs.getInt(1);
        }
    }
}
