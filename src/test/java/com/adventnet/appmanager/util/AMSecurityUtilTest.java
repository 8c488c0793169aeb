package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AMSecurityUtilTest
{
    @Test
    void encodesMarkupAndRefusesUnsafeNamesInSQL()
    {
        // All six characters are encoded, including the single quote as &#39; and the slash as
        // &#x2F;.
        assertEquals("&lt;script&gt;alert(&#39;x&#39;)&lt;&#x2F;script&gt; &amp; &quot;q&quot;",
            AMSecurityUtil.encodeHTML("<script>alert('x')</script> & \"q\""));
        assertEquals("AM_ManagedObject", AMSecurityUtil.matchTableNamePattern("AM_ManagedObject"));
        assertEquals("public.AM_ATTRIBUTES", AMSecurityUtil.matchTableNamePattern("public.AM_ATTRIBUTES"));
        // A refused table name comes back as null rather than throwing, so callers must check for
        // null.
        assertNull(AMSecurityUtil.matchTableNamePattern("AM_ManagedObject; DROP TABLE DBPOLL"));
        assertNull(AMSecurityUtil.matchTableNamePattern("x' OR '1'='1"));
        // Blanks around each element are trimmed before the numbers are joined.
        assertEquals("1,22,333", AMSecurityUtil.getLongArrayasString(" 1, 22 ,333"));
        // A non-numeric element throws instead of being dropped, so nothing extra reaches the IN
        // list.
        assertThrows(NumberFormatException.class, () -> AMSecurityUtil.getLongArrayasString("1,2 OR 1=1"));
        assertNull(AMSecurityUtil.parseLong("12a", false));
        // The list may mix String and Long elements.
        assertEquals("RESOURCEID IN (4,5)", AMSecurityUtil.getINConditionForLongVector("RESOURCEID", Arrays.asList("4", 5L)));
    }

    @Test
    void keepsFilesInsideTheirFolder() throws Exception
    {
        File folder = Files.createTempDirectory("secure").toFile();
        File inside = AMSecurityUtil.getSecureFile(folder.getPath(), "reports" + File.separator + "a.pdf", false);
        assertEquals(new File(folder.getCanonicalFile(), "reports" + File.separator + "a.pdf"), inside);
        // An escape through ".." throws SecurityException instead of returning a path outside the
        // folder.
        assertThrows(SecurityException.class, () -> AMSecurityUtil.getSecureFile(folder.getPath(), ".." + File.separator + "etc" + File.separator + "passwd", false));
        assertThrows(SecurityException.class, () -> AMSecurityUtil.getSecureFile(folder.getPath(), "/etc/passwd", true));
        assertTrue(AMSecurityUtil.checkPathTraversal("logs/../../conf"));
    }
}
