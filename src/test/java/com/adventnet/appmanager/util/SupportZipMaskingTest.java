package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** A masked support file: the log line that holds an API key comes out of the zipped logs masked, the live log stays as it was. */
class SupportZipMaskingTest
{
    @Test
    void theMaskedSupportZipHoldsTheLogLineMasked() throws Exception
    {
        // This is the key that must vanish from the zipped copy yet stay in the live log.
        String key = "0123456789abcdef0123456789ABCDEF";
        File logs = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, ".", false);
        logs.mkdirs();
        File log = new File(logs, "sifmaskingtest.txt");
        // The millisecond suffix keeps support files of different runs apart.
        String name = "sifmaskingtest" + System.currentTimeMillis();
        File support = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SUPPORT_FOLDER, ".", false);
        File zip = new File(support, name + "_masked.zip.gz");
        try
        {
            Files.write(log.toPath(), ("GET /AppManager/json/ListMonitor?apikey=" + key + " 200\n").getBytes(StandardCharsets.UTF_8));
            String link = SupportZipUtil.createSupportZip("masking test", name, true);
            // The link is a path under /working/support, not a file system path.
            assertEquals("/working/support/" + name + "_masked.zip.gz", link);
            String zipped = null;
            // The support file is a zip inside gzip, so it is unwrapped in that order.
            try (ZipInputStream in = new ZipInputStream(new GZIPInputStream(new FileInputStream(zip))))
            {
                for (ZipEntry e; (e = in.getNextEntry()) != null;)
                {
                    // Backslashes are turned into slashes, so entries written with Windows
                    // separators still match.
                    if (e.getName().replace('\\', '/').endsWith("logs/sifmaskingtest.txt"))
                    {
                        zipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
            // Only the key is replaced by ****. The rest of the line, and its newline, stay as
            // written.
            assertEquals("GET /AppManager/json/ListMonitor?apikey=**** 200\n", zipped);
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(key));
            // working/temp sits beside the logs folder. Any leftover logmasking_temp_ folder fails
            // the test.
            File[] temps = new File(new File(logs.getParentFile(), "working"), "temp").listFiles((d, n) -> n.startsWith("logmasking_temp_"));
            assertFalse(temps != null && temps.length > 0, "masking temp folder left");
        }
        finally
        {
            log.delete();
            zip.delete();
            // This removes the working folder the support file was built in, which is named after
            // this run.
            FileUtils.deleteDirectory(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, "temp_" + name + ".zip", false));
        }
    }
}
