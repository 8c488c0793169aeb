package com.adventnet.tools.update.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The patch installer as the start scripts run it (a JVM of its own, console mode, in the home):
 * a patch replaces one file and adds another; uninstalling its version puts the home back; a patch
 * installed again counts as the last installed; uninstalling a patch whose file is gone keeps the
 * status file.
 */
class UpdateManagerTest
{
    @Test
    void installsThePatchAndUninstallsItAgain() throws Exception
    {
        Path home = Files.createTempDirectory("umhome");
        Path replaced = home.resolve("conf/app.properties");
        Files.createDirectories(replaced.getParent());
        Files.write(replaced, "version=1".getBytes(StandardCharsets.UTF_8));
        // the installation's own settings (the tests run in the NMS home)
        Files.copy(Paths.get("conf", "update_conf.xml"), home.resolve("conf/update_conf.xml"));
        Path patch = home.resolve("fix.ppm");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(patch)))
        {
            add(zip, "inf.xml", "<patch patchVersion=\"17100\" productName=\"AM\"/>");
            add(zip, "conf/app.properties", "version=2");
            add(zip, "lib/added.txt", "new");
        }

        assertEquals(0, run(home, patch.toString()));
        assertEquals("version=2", new String(Files.readAllBytes(replaced), StandardCharsets.UTF_8));
        assertEquals("new", new String(Files.readAllBytes(home.resolve("lib/added.txt")), StandardCharsets.UTF_8));

        assertEquals(0, run(home, "-uninstall", "17100"));
        assertEquals("version=1", new String(Files.readAllBytes(replaced), StandardCharsets.UTF_8));
        assertFalse(Files.exists(home.resolve("lib/added.txt")));

        // another patch, then the first one installed again: that one is now the last installed
        Path other = home.resolve("other.ppm");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(other)))
        {
            add(zip, "inf.xml", "<patch patchVersion=\"17200\" productName=\"AM\"/>");
            add(zip, "lib/other.txt", "other");
        }
        assertEquals(0, run(home, other.toString()));
        assertEquals(0, run(home, patch.toString()));
        assertEquals(1, run(home));
        assertTrue(new String(Files.readAllBytes(home.resolve("um.out")), StandardCharsets.UTF_8).contains("Installed patches: [17200, 17100]"));
    }

    @Test
    void uninstallingAPatchWhoseFileIsGoneKeepsTheStatusFile() throws Exception
    {
        Path home = Files.createTempDirectory("umhome");
        Files.createDirectories(home.resolve("conf"));
        Files.copy(Paths.get("conf", "update_conf.xml"), home.resolve("conf/update_conf.xml"));
        Path patch = home.resolve("fix.ppm");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(patch)))
        {
            add(zip, "inf.xml", "<patch patchVersion=\"17300\" productName=\"AM\"/>");
            add(zip, "lib/added.txt", "new");
        }
        assertEquals(0, run(home, patch.toString()));
        Files.delete(patch);
        run(home, "-uninstall", "17300");
        assertTrue(new String(Files.readAllBytes(home.resolve("Patch/patchStatus.json")), StandardCharsets.UTF_8).contains("\"patch_version\":\"17300\""));
    }

    private static void add(ZipOutputStream zip, String name, String text) throws Exception
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** UpdateManager's exit code, run as the start scripts run it (-u conf -h home -c). */
    private static int run(Path home, String... args) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] command = new String[args.length + 9];
        command[0] = java;
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = UpdateManager.class.getName();
        command[4] = "-u";
        command[5] = "conf";
        command[6] = "-h";
        command[7] = home.toString();
        command[8] = "-c";
        System.arraycopy(args, 0, command, 9, args.length);
        Process p = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true)
                .redirectOutput(home.resolve("um.out").toFile()).start();
        if (!p.waitFor(2, TimeUnit.MINUTES))
        {
            p.destroyForcibly();
            return -1;
        }
        return p.exitValue();
    }
}
