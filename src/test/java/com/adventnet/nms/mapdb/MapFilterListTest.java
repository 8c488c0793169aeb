package com.adventnet.nms.mapdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.UserClassInterface;
import com.adventnet.nms.util.XMLNode;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapFilterListTest
{
    public static class A implements MapFilter
    {
        public Vector filterMapSymbols(Vector symbols, ManagedObject mo, MapAPI api) { return symbols; }
    }
    public static class B extends A {}
    public static class C extends A {}

    private static XMLNode list(Class<?> c)
    {
        XMLNode root = new XMLNode();
        root.setNodeName("FILTER_LIST");
        root.setNodeType(1);
        XMLNode node = new XMLNode();
        node.setNodeName("FILTER");
        node.setNodeType(1);
        node.setAttribute("className", c.getName());
        root.addChildNode(node);
        return root;
    }

    private static String classes(MapFilterList filters)
    {
        StringBuilder s = new StringBuilder();
        for (Object f : filters.filterList)
            s.append(f.getClass().getSimpleName());
        return s.toString();
    }

    @Test
    void aFilterAddedAfterSettingTheFiltersKeepsTheSetOnesInTheFile(@TempDir File home) throws Exception
    {
        PureUtils.rootDir = home.getPath() + "/";
        File file = new File(home, "conf/map.filters");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<FILTER_LIST>\n <FILTER className=\"" + A.class.getName() + "\"/>\n</FILTER_LIST>\n");
        MapFilterList filters = new MapFilterList(file.getPath());
        filters.setMapFilters(list(B.class));
        filters.addMapFilters(list(C.class));

        assertEquals("BC", classes(new MapFilterList(file.getPath())));
    }

    @Test
    void aFilterIsAddedToAFileMigratedFromTheLineFormat(@TempDir File home) throws Exception
    {
        PureUtils.rootDir = home.getPath() + "/";
        File file = new File(home, "map.filters");
        Files.writeString(file.toPath(), A.class.getName() + "\n");
        new MapFilterList(file.getPath()).addMapFilters(list(B.class));

        assertEquals("AB", classes(new MapFilterList(file.getPath())));
    }

    @Test
    void aClientWithoutTheRightToRunCommandsGetsAnErrorAndNoCommandRuns() throws Exception
    {
        Vector<Integer> replies = new Vector<>();
        MapSessionBE session = new MapSessionBE(null, new MainSocketSessionBE((id, uid, data) -> replies.add(ByteBuffer.wrap(data).getInt())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(10);
        out.writeUTF("echo 127.0.0.1");
        session.receive("1+1", bytes.toByteArray());

        assertNull(session.command);
        assertEquals(List.of(13), replies);
    }

    @Test
    void aRuntimeAdminRequestOfASessionWithoutTheRightIsRefused() throws Exception
    {
        Vector<Integer> replies = new Vector<>();
        MapSessionBE session = new MapSessionBE(null, new MainSocketSessionBE((id, uid, data) -> replies.add(ByteBuffer.wrap(data).getInt())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1000);
        out.writeUTF("MAP_CLIENT");
        out.writeInt(603);
        out.writeInt(504);
        session.receive("c1", bytes.toByteArray());

        assertEquals(List.of(13), replies); // the permission error, not the map filters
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
        MapSessionBE session = new MapSessionBE(null, new MainSocketSessionBE((id, uid, data) -> replies.add(ByteBuffer.wrap(data).getInt())));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(29);
        out.writeUTF(UserCode.class.getName());
        byte[] args = NmsUtil.serializeStringArray(new String[] { "127.0.0.1" });
        out.writeInt(args.length);
        out.write(args);
        session.receive("1+1", bytes.toByteArray());

        assertFalse(invoked);
        assertEquals(List.of(13), replies);
    }
}
