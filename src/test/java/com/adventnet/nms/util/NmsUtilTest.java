package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
}
