package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A hotfix entry that cannot be read whole (a cut-off archive) fails its extraction, so the package is
 * marked FAILED rather than COMPLETED and the server is not restarted on a partly written file.
 */
class HotFixMgmtUtilTest
{
    @Test
    void anEntryCutShortFailsTheExtraction(@TempDir File dir) throws Exception
    {
        File working = new File(dir, "home" + File.separator + "working");
        working.mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            zip.putNextEntry(new ZipEntry("working/lib.txt"));
            for (int i = 0; i < 20000; i++) zip.write(("line " + i + " of the hotfix\n").getBytes());
            zip.closeEntry();
        }
        ByteBuffer archive = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = archive.limit() - 4; i >= 0; i--)
        {
            if (archive.getInt(i) == 0x02014b50) // central directory entry: halve its compressed size
            {
                archive.putInt(i + 20, archive.getInt(i + 20) / 2);
                break;
            }
        }
        File cut = new File(dir, "cut.zip");
        Files.write(cut.toPath(), archive.array());

        String root = System.getProperty("webnms.rootdir");
        System.setProperty("webnms.rootdir", working.getPath());
        Method unzipEntry = HotFixMgmtUtil.class.getDeclaredMethod("unzipEntry", ZipFile.class, ZipEntry.class, String.class);
        unzipEntry.setAccessible(true);
        try (ZipFile zip = new ZipFile(cut))
        {
            InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                    () -> unzipEntry.invoke(null, zip, zip.getEntry("working/lib.txt"), working.getParentFile().getCanonicalPath()));
            assertInstanceOf(IOException.class, thrown.getCause());
        }
        finally
        {
            if (root == null) System.clearProperty("webnms.rootdir");
            else System.setProperty("webnms.rootdir", root);
        }
    }
}
