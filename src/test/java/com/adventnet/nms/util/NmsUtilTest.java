package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NmsUtilTest
{
    @Test
    void aPlainDBObjectsConfKeepsItsFirstCacheSizeInTheXmlRewrite(@TempDir File dir) throws Exception
    {
        File conf = new File(dir, "conf/DBObjects.conf");
        conf.getParentFile().mkdirs();
        Files.writeString(conf.toPath(), "DBVector 123\nDBHashtable 45\nDBVectortable 6\nDBIndexedVector 7\nDBPropertytable 8\nDBSchedulerVector 9\n");
        String rootDir = PureUtils.rootDir;
        PureUtils.rootDir = dir.getPath() + "/";
        try
        {
            NmsUtil.setDBObjectsCacheSize();
        }
        finally
        {
            PureUtils.rootDir = rootDir;
        }
        String written = Files.readString(conf.toPath());
        assertTrue(written.contains("DBVector=\"123\""), written);
    }

    static boolean made;

    public static class NotUserCode
    {
        public NotUserCode()
        {
            made = true;
        }
    }

    @Test
    void invokeClassMakesNoObjectOfAClassThatIsNotUserCode()
    {
        assertThrows(Exception.class, () -> NmsUtil.invokeClass(NotUserCode.class.getName(), new String[0]));
        assertFalse(made);
    }

    @Test
    void deSerializeObjectReadsWhatTheSessionsExchangeAndNoOtherClass()
    {
        XMLNode root = new XMLNode();
        root.setNodeName("TRAP_FILTERS");
        XMLNode child = new XMLNode();
        child.setNodeName("TRAP_FILTER");
        child.setAttribute("name", "a<b & c");
        root.addChildNode(child);
        XMLNode read = (XMLNode) CommonUtil.deSerializeObject(CommonUtil.serializeObject(root));
        assertEquals("a<b & c", ((XMLNode) read.getChildNodes().elementAt(0)).getAttribute("name"));
        Properties p = new Properties();
        p.setProperty("gne", "10.0.0.1");
        assertEquals(p, CommonUtil.deSerializeObject(CommonUtil.serializeObject(p)));
        assertNull(CommonUtil.deSerializeObject(CommonUtil.serializeObject(new Date())));
    }

    @Test
    void deSerializeVectorAndPropertiesReadWhatTheSessionsSendAndNoOtherClass()
    {
        Vector days = new Vector();
        days.addElement(new Vector(java.util.List.of(Integer.valueOf(45))));
        days.addElement("node-1");
        days.addElement(new byte[] { 1, 2 });
        Vector read = NmsUtil.deSerializeVector(NmsUtil.serializeVector(days));
        assertEquals(days.elementAt(0), read.elementAt(0));
        assertEquals("node-1", read.elementAt(1));
        assertEquals(2, ((byte[]) read.elementAt(2)).length);
        assertTrue(NmsUtil.deSerializeVector(NmsUtil.serializeVector(new Vector(java.util.List.of(new Date())))).isEmpty());
        Properties p = new Properties();
        p.setProperty("name", "a<b & c");
        assertEquals(p, CommonUtil.deSerializeProperties(CommonUtil.serializeProperties(p)));
        Properties d = new Properties();
        d.put("time", new Date());
        assertTrue(CommonUtil.deSerializeProperties(CommonUtil.serializeProperties(d)).isEmpty());
    }

    static boolean read;

    public static class NoStrings implements Serializable
    {
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            read = true;
        }
    }

    @Test
    void deSerializeStringArrayReadsTheArgumentsAndNoOtherClass()
    {
        assertEquals("a<b & c", NmsUtil.deSerializeStringArray(NmsUtil.serializeStringArray(new String[] { "a<b & c" }))[0]);
        assertEquals(0, NmsUtil.deSerializeStringArray(CommonUtil.serializeObject(new NoStrings())).length);
        assertFalse(read);
    }
}
