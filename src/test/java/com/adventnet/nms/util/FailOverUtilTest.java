package com.adventnet.nms.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FailOverUtilTest
{
    @Test
    void aMasterHostAfterAnEmptyPasswordLineTurnsReplicationOn(@TempDir File dir) throws Exception
    {
        File myIni = new File(dir, "mysql/my.ini");
        myIni.getParentFile().mkdirs();
        Files.writeString(myIni.toPath(), "[mysqld]\nmaster-user=repl\nmaster-password=\nmaster-host=db2.example.com\n");
        String rootDir = PureUtils.rootDir;
        PureUtils.rootDir = dir.getPath() + File.separator;
        try
        {
            assertTrue(FailOverUtil.getInstance().getReplicationStatus());
        }
        finally
        {
            PureUtils.rootDir = rootDir;
        }
    }
}
