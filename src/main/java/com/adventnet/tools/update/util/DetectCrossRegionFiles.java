/*
 * Decides which jar, exe and dll entries of an update zip, and which war, sar, ear or rar archives
 * holding such entries, belong to the other region, by extracting each candidate into a scratch
 * directory and inspecting it. init must run first: it fixes the direction from the region string
 * and fills IDENTIFIER_MAP with certificate common names fetched over HTTPS, plus the region tag
 * expected in jar manifests. isUSFile then loads third-party component names from an optional
 * SBOM, streams the zip through processArchiveAndGet, and hands each extracted file to
 * classifyFile, which defers to FileAttributes. The static sets and the scratch path are shared
 * across these calls; isUSFile's finally block clears the set and deletes the scratch directory.
 */
package com.adventnet.tools.update.util;

import com.zoho.tools.json.JSONArray;
import com.zoho.tools.json.JSONObject;
import com.zoho.tools.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DetectCrossRegionFiles {
    private static final Logger LOG = Logger.getLogger(DetectCrossRegionFiles.class.getName());
    /**
     * Keyed by lower-case file extension; each value lists the attribute strings classifyFile
     * accepts as a match. Empty until init runs, so before then classifyFile finds no list and
     * returns false.
     */
    private static final Map<String, List<String>> IDENTIFIER_MAP = new HashMap<>();
    /**
     * File names, not paths, of components the SBOM marks as third party; entries with these names
     * are skipped in processArchiveAndGet, and FileAttributes reports such jars as third_party.
     */
    private static final Set<String> THIRD_PARTY_JARS = new HashSet<>();
    /**
     * Extensions that classifyFile rejects outright, before any lookup in IDENTIFIER_MAP.
     */
    private static final Set<String> SKIPPED_EXTENSIONS = new HashSet<>(Arrays.asList(
            "properties", "sh", "bak", "tmp", "xml", "png", "jpg", "html",
            "bat", "gif", "json", "txt", "js", "dt", "svg", "css", "conf",
            "so", "woff", "props", "xls", "eot", "mib", "my", "ico", "xsd",
            "vbs", "ttf", "attr", "mp3", "digest", "tag", "dat", "jnilib",
            "yml", "dtd", "jspf", "jsp", "tpl", "keystore", "htm", "proto",
            "template", "md", "zp", "list", "inf", "woff2", "xlsx", "iss",
            "map", "zsd", "xsl", "log", "security", "otf", "yaml", "orig",
            "vtl", "ps1", "p12", "xml_mssql", "conf_mssql", "csv", "py",
            "less", "lock", "onnx", "BSD", "bin", "mpp", "dic", "aff",
            "model", "msi", "odp", "lua", "lst", "h", "sql", "fmt", "reg",
            "config", "java", "class", "hpp", "file", "cur", "lib", "policy",
            "access", "bfc", "certs", "src", "jfc", "ja"));
    /**
     * Matched as substrings of the whole entry path, so any entry under a directory named pgsql,
     * or inside __MACOSX, is never classified as a US file.
     */
    private static final Set<String> SKIP_ENTRIES = new HashSet<>(Arrays.asList("__MACOSX", ".DS_Store", "pgsql"));
    /**
     * Process working directory; the scratch root lives beneath it, and extracted entries must
     * resolve inside it before they are deleted.
     */
    private static final String HOME = Paths.get(System.getProperty("user.dir")).toString();
    /**
     * Scratch root HOME/USDetectDir/<context>, set at the start of each isUSFile call;
     * extractEntry writes every entry below it.
     */
    private static String usFileDetection = null;

    private enum CrossRegionMode {US_TO_GLOBAL, GLOBAL_TO_US}

    /**
     * Null until init; getCertificateDetails reads it to pick the manifest host, so init assigns
     * it before fetching.
     */
    private static CrossRegionMode mode = null;

    static void init(String region) throws Exception {
        // Only the exact string GLOBAL selects US_TO_GLOBAL; any other value, including lower-case
        // global, selects GLOBAL_TO_US.
        mode = region.equals("GLOBAL") ? CrossRegionMode.US_TO_GLOBAL : CrossRegionMode.GLOBAL_TO_US;
        List<String> certificateNames;
        try {
            // An empty list is treated as a failure just like an I/O error, so init never leaves
            // the exe, dll and crt entries without names.
            certificateNames = getCertificateDetails();
            if (certificateNames.isEmpty()) {
                throw new RuntimeException("Unable to obtain certificate name.");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The same list backs exe, dll and crt; classifyFile also passes the exe list to
        // FileAttributes whatever the extension.
        IDENTIFIER_MAP.put("exe", certificateNames);
        IDENTIFIER_MAP.put("dll", certificateNames);
        IDENTIFIER_MAP.put("crt", certificateNames);
        // Jars are matched by region tag rather than certificate: in GLOBAL_TO_US mode a jar
        // counts when FileAttributes reports US, in US_TO_GLOBAL mode when it reports GLOBAL.
        IDENTIFIER_MAP.put("jar", mode == CrossRegionMode.GLOBAL_TO_US ? Collections.singletonList("US") : Collections.singletonList("GLOBAL"));
    }

    static CrossRegionMode getMode() {
        return mode;
    }

    /**
     * Read-only view over the live set, so FileAttributes sees whatever isUSFile has loaded for
     * the current call.
     */
    static Set<String> getThirdPartyJars() {
        return Collections.unmodifiableSet(THIRD_PARTY_JARS);
    }

    private static List<String> getCertificateDetails() throws IOException {
        List<String> certificateNames = new ArrayList<>();
        // Define the API URL
        String domain = mode == CrossRegionMode.US_TO_GLOBAL ? "updates.product.example" : "updates-us.product.example";
        // The host depends on mode, so this must run after init has set it.
        URL url = new URL("https://" + domain + "/certificate.manifest");
        // Open HTTP connection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");
        conn.setReadTimeout(5000);
        // Connect and read each give up after five seconds; a timeout surfaces as an IOException,
        // which init wraps in a RuntimeException.
        conn.setConnectTimeout(5000);
        // Check if the response code is OK (200)
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                StringBuilder responseStr = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    responseStr.append(line);
                }
                // Parse the JSON response
                JSONObject response = new JSONObject(responseStr.toString());
                // Extract the 'data' array from the response
                JSONArray dataArray = response.getJSONArray("data");
                // Each element of data must carry a common_name string; names keep the server's
                // order, and an empty array yields an empty list, which init rejects.
                if (dataArray != null) {
                    for (int index = 0; index < dataArray.length(); index++) {
                        certificateNames.add(dataArray.getJSONObject(index).getString("common_name"));
                    }
                }
            } finally {
                conn.disconnect();
            }
        } else {
            // A non-200 status is thrown as a RuntimeException, so it passes through init's
            // IOException handler unwrapped.
            throw new RuntimeException("HTTP GET request failed with error code: " + conn.getResponseCode());
        }
        return certificateNames;
    }

    /**
     * Check whether the file is a US file or not.
     *
     * @param zipFile      src zip path.
     * @param context      tmpdirectory name for US files.
     * @param sBOMJSON     jsonFile
     * @param usFiles      usfiles
     * @param modifiedFiles modified files
     * @param unmodifiedFiles unmodified files
     * @return processed file paths
     */
    static List<String> isUSFile(Path zipFile, ArrayList unmodifiedFiles, ArrayList modifiedFiles, List<String> usFiles, String context, String sBOMJSON) {
        try {
            // Each call gets its own scratch subdirectory named by context.
            usFileDetection = Paths.get(HOME, "USDetectDir", context).toString();
            // The SBOM is read only when the third-party set is empty; because the finally block
            // clears it, each call reloads the file. A missing path or blank file leaves the set
            // empty, so no entry is skipped.
            if (THIRD_PARTY_JARS.isEmpty() && sBOMJSON != null && !sBOMJSON.trim().isEmpty()) {
                Path sBOMPath = Paths.get(sBOMJSON).normalize();
                if (Files.exists(sBOMPath)) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(sBOMPath)))) {
                        StringBuilder jsonStr = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            jsonStr.append(line);
                        }
                        String jsonString = jsonStr.toString();
                        if (jsonString != null && !jsonString.trim().isEmpty()) {
                            JSONObject sBomJSON = new JSONObject(jsonStr.toString());
                            processSBOMJSON(sBomJSON);
                        }

                    }
                }
            }
            // unmodifiedFiles and usFiles are changed in place, and callers see those changes
            // alongside the returned list.
            return processArchiveAndGet(zipFile, unmodifiedFiles, modifiedFiles, usFiles);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // Runs on success and failure alike, so third-party names never carry over to the
                // next call and extracted archives are removed with the scratch directory; a
                // delete failure is only logged.
                THIRD_PARTY_JARS.clear();
                FileUtil.deleteFiles(usFileDetection.toString());
            } catch (IOException e) {
                LOG.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Collects the names of components having a property named ownership with value third_party;
     * components without properties are ignored.
     */
    private static void processSBOMJSON(JSONObject sBomJSON) {
        if (sBomJSON.has("components")) {
            JSONArray componentsArr = sBomJSON.getJSONArray("components");
            for (int i = 0; i < componentsArr.length(); i++) {
                JSONObject componentsObj = componentsArr.getJSONObject(i);
                String bomRef = componentsObj.optString("bom-ref", "");
                // Keeps the text after the last slash, e.g. a bom-ref of pkg:maven/g/a/lib-1.2.jar
                // gives lib-1.2.jar; a bom-ref without a slash is used whole.
                String name = bomRef.substring(bomRef.lastIndexOf('/') + 1);
                if (componentsObj.has("properties")) {
                    JSONArray propertiesArr = componentsObj.getJSONArray("properties");
                    for (int j = 0; j < propertiesArr.length(); j++) {
                        JSONObject propertiesObj = propertiesArr.getJSONObject(j);
                        if ("ownership".equals(propertiesObj.optString("name")) && "third_party".equals(propertiesObj.optString("value"))) {
                            THIRD_PARTY_JARS.add(name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Process the ZIP file and get the US file paths.
     *
     * @param archiveFile  src zip file.
     * @return US file paths
     * @throws Exception any exception.
     */
    private static List<String> processArchiveAndGet(Path archiveFile, ArrayList unmodifiedFiles, ArrayList modifiedFiles, List<String> usFiles) throws Exception {
        // Holds entries newly taken from unmodifiedFiles and archives holding a US entry; modified
        // US files go to usFiles alone.
        List<String> processFiles = new ArrayList<>();
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(archiveFile.toFile()))) {
            ZipEntry zipEntry;
            while((zipEntry = zipInputStream.getNextEntry()) != null) {
                String key = zipEntry.getName();
                // Bare file name, compared with the SBOM names, so a third-party name is skipped
                // at any depth in the zip.
                String name = key.substring(key.lastIndexOf("/") + 1);
                if (THIRD_PARTY_JARS.contains(name)) {
                    continue;
                }
                // Plain suffix test without a dot, so any name ending in these letters qualifies.
                if (key.endsWith("jar") || key.endsWith("exe") || key.endsWith("dll")) {
                    // The list check comes first, so entries in neither list are never extracted
                    // or classified.
                    if ((unmodifiedFiles.contains(key) || ((modifiedFiles.contains(key)))) && isEntryAnUSFile(zipEntry, zipInputStream)) {
                        // A modified US file is recorded once in usFiles but not returned.
                        if (modifiedFiles.contains(key)) {
                            if(!usFiles.contains(key)) {
                                usFiles.add(key);
                            }
                        } else {
                            // An unmodified US file moves from unmodifiedFiles into usFiles and
                            // the returned list once; a key already in usFiles stays in
                            // unmodifiedFiles.
                            if (!processFiles.contains(key) && !usFiles.contains(key)) {
                                if(unmodifiedFiles.contains(key)) {
                                    processFiles.add(key);
                                    usFiles.add(key);
                                    unmodifiedFiles.remove(key);
                                }
                            }
                        }
                    }

                } else if (key.endsWith("war") || key.endsWith("sar") || key.endsWith("eear") || key.endsWith("ear") || key.endsWith("rar")) {
                    // The nested archive is written to the scratch directory so it can be reopened
                    // as a file; it stays there until isUSFile cleans up.
                    extractEntry(zipEntry, zipInputStream);
                    // Resolves the same relative path under the scratch root that extractEntry
                    // wrote to.
                    if (isWARToBeIncluded(Paths.get(usFileDetection, key))) {
                        processFiles.add(key);
                    }
                }
            }
            zipInputStream.closeEntry();
        }
        return processFiles;
    }
    /**
     * Check whether the WAR file is required or not.
     *
     * @param warFile src war path.
     * @return true if the archive contains a US file
     */
    private static boolean isWARToBeIncluded(Path warFile) {
        // Looks only at the archive's direct entries, not inside archives nested within it, and
        // stops at the first US entry.
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(warFile.toFile()))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String key = zipEntry.getName();
                if (key.endsWith("jar") || key.endsWith("exe") || key.endsWith("dll")) {
                    if (isEntryAnUSFile(zipEntry, zipInputStream)) {
                        return true;
                    }
                }
            }
        } catch (Exception exception) {
            // A read or classification failure is logged and reported as false, so the archive is
            // left out instead of aborting the whole scan.
            LOG.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return false;
    }
    /**
     * Check whether the entry is a US file.
     *
     * @param entry              zip entry.
     * @return boolean value
     * @throws Exception - any exception.
     */
    private static boolean isEntryAnUSFile(ZipEntry entry, InputStream archiveInputStream) throws Exception {
        String entryName = entry.getName();
        entryName = entryName.replace("\\", "/");
        // Both branches return false, so a matching path is never a US file, whether directory or
        // file.
        for (String key : SKIP_ENTRIES) {
            if (entryName.contains(key)) {
                if (entry.isDirectory()) {
                    return false;
                }
                return false;
            }
        }
        File file = null;
        boolean isUSFile;
        // Reads the current entry to its end from the shared stream; the caller's getNextEntry
        // then moves on.
        file = extractEntry(entry, archiveInputStream);
        isUSFile = classifyFile(file);
        if (!FileUtil.isFileWithinDirectory(file, new File(HOME))) {
            throw new IOException("Entry is outside home directory for " + file.getName());
        }
        // The extracted copy is deleted once classified, and the log records whether the delete
        // succeeded.
        LOG.log(Level.INFO, "Deleting file {0} and its status {1}.", new Object[]{file, file.delete()});
        return isUSFile;
    }
    /**
     * Extract the input stream entry into a destination directory.
     *
     * @param entry              zip entry.
     * @return file
     * @throws Exception any exception.
     */
    private static File extractEntry(ZipEntry entry, InputStream archiveInputStream) throws Exception {
        String entryName = entry.getName();
        entryName = entryName.replace("\\", "/");
        // Entry paths resolve under the scratch root; backslashes become slashes first so
        // Windows-style names nest as directories.
        Path usEntry = Paths.get(usFileDetection, entryName);
        File file = null;
        // Directory entries only create the directory and return null; only file entries produce a
        // File.
        if (entry.isDirectory()) {
            File dir = usEntry.toFile();
            if (!FileUtil.isFileWithinDirectory(dir, new File(usFileDetection))) {
                throw new IOException("Entry is outside home directory for " + dir.getName());
            }
            if (!dir.exists()) {
                LOG.log(Level.INFO, "Creating parent directories for {0}, is created :: {1}.", new Object[]{dir, dir.mkdirs()});
            }
        } else {
            file = usEntry.toFile();
            File parentDir = file.getParentFile();
            // A path that climbs out of the scratch directory, such as "../x", is refused before
            // any write.
            if (!FileUtil.isFileWithinDirectory(file, new File(usFileDetection))) {
                throw new IOException("Entry is outside home directory for " + file.getName());
            }
            if (parentDir != null && !parentDir.exists()) {
                LOG.log(Level.INFO, "Creating parent directories for {0}, is created :: {1}.", new Object[]{parentDir, parentDir.mkdirs()});
            }
            // Copies until read returns -1, which a ZipInputStream gives at the end of the current
            // entry, not the whole zip; an existing file at the path is overwritten.
            try (BufferedOutputStream bos = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = archiveInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            }
        }
        return file;
    }
    /**
     * Classify the file as US or non-US based on file extension and attributes.
     *
     * @param file file location.
     * @return true if the file is a US file, otherwise false.
     * @throws Exception any exception.
     */
    private static boolean classifyFile(File file) throws Exception {
        String fileName = file.getName();
        String fileExtension = getFileExtension(fileName);
        if (SKIPPED_EXTENSIONS.contains(fileExtension)) {
            return false;
        }
        // A missing key, for example any extension before init, leaves the list null and the file
        // is not a US file.
        List<String> expectedAttributeNames = IDENTIFIER_MAP.get(fileExtension);
        if (expectedAttributeNames != null && !expectedAttributeNames.isEmpty()) {
            for (String attributeName : expectedAttributeNames) {
                // FileAttributes always receives the exe certificate list: for jars it tests the
                // signature against the first name, for exe and dll it returns the signer CN,
                // which is compared here with each expected name in turn.
                String fileAttribute = FileAttributes.getFileAttribute(file, fileExtension, IDENTIFIER_MAP.get("exe"));
                if (attributeName.equals(fileAttribute)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Gets the file extension from the file name.
     *
     * @param fileName The name of the file.
     * @return The file extension or an empty string if none.
     */
    private static String getFileExtension(String fileName) {
        // lastIndexOf picks the final suffix, and the result is lower-cased, e.g. Lib.Tar.JAR
        // gives jar.
        int dotIndex = fileName.lastIndexOf('.');
        // A dot at index 0, as in .DS_Store, counts as no extension, the same as a name with no
        // dot.
        if (dotIndex > 0) {
            return fileName.substring(dotIndex + 1).toLowerCase();
        }
        return "";
    }
}
