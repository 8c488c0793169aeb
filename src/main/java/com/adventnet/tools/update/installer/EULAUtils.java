/*
 * Extracts the license file bundled in a patch zip for the current sub-product context and
 * edition, compares it with the copy in the server home, and asks the user for consent when it is
 * new or changed. getConsentForEULA drives the flow: it calls getEULA to choose, extract and
 * classify the file, reads it with getEULAContent, deletes the extracted copy with deleteEULA,
 * then shows the text in the GUI or on the console. getEULA may set the shared home directory in
 * UpdateManagerUtil when none is set. After consent or a skip, the flow records the
 * LICENSE_CONSENT_OBTAINED_FROM_USER state through StateKeeper.
 */
package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.UpdateData;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.zoho.tools.WordUtils;
import com.zoho.tools.util.FileUtil;
import com.zoho.update.state.StateKeeper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import javax.swing.JFrame;

/**
 * Utility class to bundle and use the license which is associated with the change set of updates. Tied to the buildInfXml.
 *   <infraService subPorductionName="" platform="" version="">
                        ..........................................
                        ...........................................
                <context>
                    <lic>
                        <default>some name</default> or
                        <edition1>Professional Edition </edition1>
                        <edition2>Standard Edition </edition2>
                        .....
                        .....
                        <edition6>Base</edition6> or
                        <edition7><null></edition7>
                   </lic>
                </context>
                            .............................
                            .............................
 */

public class EULAUtils {

    private static Logger out = Logger.getLogger(EULAUtils.class.getName());

    /**
     * Returns null when no license name is mapped for the context and edition. Otherwise it
     * returns an EULA pointing at the extracted copy and marked ADDED (serverHome lacks that
     * relative file), MODIFIED (contents differ) or UNMODIFIED. It throws IOException when a path
     * leaves its target directory.
     */
    public static EULA getEULA(String serverHome, String patchFilePath) throws Exception {
        Path patchPath = Paths.get(patchFilePath).normalize();
        XmlData xmlData = UpdateManagerUtil.getInfXmlData(patchPath.toString());
        serverHome = Paths.get(serverHome).normalize().toString();
        String eulaPath = "";
        // An update conf path of "." is replaced by "conf", and the sub-product name and edition
        // are then read from that directory.
        String confpath = UpdateManager.getUpdateConfPath().equals(".") ? "conf" : UpdateManager.getUpdateConfPath();
        Path backupEULA = null;
        EULA eula = null;
        String homeDir = UpdateManagerUtil.getHomeDirectory();

        File patchFile = patchPath.toFile();
        // The containment check applies only when the run comes from auto upgrade; in other runs,
        // a patch outside serverHome is accepted.
        if(!FileUtil.isFileWithinDirectory(patchFile, new File(serverHome)) && UpdateManager.isInvokedFromAutoUpgrade()) {
             throw new IOException("The patch file path "+patchFile.getCanonicalPath()+" provided is outside the target directory path :: "+serverHome);
        }

        try(ZipFile patch = new ZipFile(patchFile)) {
            // A null home or "." counts as unset, so later UpdateManagerUtil.getHomeDirectory
            // calls return serverHome.
            if(homeDir == null || homeDir.equals(".")) {
                out.log(Level.INFO,"Home Directory not set, setting it with serverHome :: {0}", serverHome);
                UpdateManagerUtil.setHomeDirectory(serverHome);
            }
            String context = UpdateManager.getSubProductName(confpath);
            String edition = UpdateManager.getEdition(confpath);
            // For example, serverHome /opt/app, patch version 1.2 and context X give
            // /opt/app/Patch/1.2/X.
            String eulaFolders = Paths.get(serverHome, "Patch", xmlData.getPatchVersion(), context).normalize().toString();
            String eulaFile = null;
            UpdateData data = xmlData.getContextTable().get(context);
            // When the context has no entry, this empty map stays in use, both lookups return
            // null, and the method returns null.
            Map<String, String> eulaMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            if(data != null) {
                eulaMap = data.getEula();
            }
            // An edition-specific entry takes priority; a null or unmapped edition falls back to
            // the "default" key.
            if(edition != null && eulaMap.containsKey(edition)) {
                eulaFile = eulaMap.get(edition);
            }
            else {
                eulaFile = eulaMap.get("default");
            }

            // A blank name, such as an empty edition element, is treated the same as having no
            // license.
            if (eulaFile == null || eulaFile.trim().isEmpty()) {
                return eula;
            } else {
                eula = new EULA();
            }
            Path eulaTarget = Paths.get(eulaFolders, eulaFile).normalize();
            // After normalization, a name such as "../x" resolves outside eulaFolders and is
            // rejected here.
            if (!eulaTarget.startsWith(Paths.get(eulaFolders))) {
                throw new IOException("The EULA file path " + eulaFile + " provided is outside the target directory path :: " + eulaFolders);
            }
            eulaPath = eulaTarget.toString();
            // mkdirs returns false when the folders already exist, so the logged value does not by
            // itself indicate failure.
            out.log(Level.INFO, "Create eula folder structure if not exists :: {0}", Paths.get(eulaFolders).normalize().toFile().mkdirs());
            // The mapped name is used both as the zip entry name and as the extraction file name
            // under eulaFolders.
            Unzipper.extractPatches(patch.getInputStream(patch.getEntry(eulaFile)), eulaPath);

            // The base build copy is expected at the same relative path directly under serverHome.
            Path eulaInBaseBuild = Paths.get(serverHome, eulaFile).normalize();
            backupEULA = Paths.get(eulaPath).normalize();
            if (!Files.exists(eulaInBaseBuild)) {
                eula.setEULAPath(backupEULA);
                eula.setEULAConstant(EULA.EULAConstants.EULA_FILE_ADDED);
                return eula;
            } else if (Files.exists(backupEULA) && FileUtil.isFilesDiffer(eulaInBaseBuild.toFile(), backupEULA.toFile())) {
                eula.setEULAPath(backupEULA);
                eula.setEULAConstant(EULA.EULAConstants.EULA_FILE_MODIFIED);
                return eula;
            } else {
                eula.setEULAPath(backupEULA);
                eula.setEULAConstant(EULA.EULAConstants.EULA_FILE_UNMODIFIED);
                return eula;
            }
        }
    }

    /**
     * Logs whether File.delete succeeded; a null path is only logged.
     */
    public static void deleteEULA(Path eulaPath) {
        if (eulaPath != null) {
            out.log(Level.INFO, "Deletion status: {0} of EULA file : {1}", new Object[]{eulaPath.toFile().delete(), eulaPath.toFile().getAbsolutePath()});
        } else {
            out.log(Level.INFO, "The EULA file doesn't exist");
        }
    }


    /**
     * The home directory read here is passed as serverHome, so the license is compared against
     * that installation.
     */
    static void getConsentForEULA(String patchPath, JFrame parentFrame) throws Exception {
        try {
            String context = UpdateManager.getSubProductName(UpdateManager.getUpdateConfPath());
            out.info("Going to get consent if license present or modified for the context " + context);
            EULA eula = EULAUtils.getEULA(UpdateManagerUtil.getHomeDirectory(), patchPath);
            StringBuilder licenseBuilder = new StringBuilder();
            String licenseText = null;
            if (eula != null) {
                out.log(Level.INFO, "Going to get the consent for EULA : {0} from user", eula.getEULAPath().toFile().getName());
                UpdateManagerUtil.audit(eula.getEULAConstant().getMessage());
                // An unchanged license returns here, before any display and before the consent
                // state is recorded.
                if (eula.getEULAConstant() == EULA.EULAConstants.EULA_FILE_UNMODIFIED) {
                    return;
                }
                licenseBuilder = EULAUtils.getEULAContent(eula.getEULAPath());
                licenseText = licenseBuilder.toString();
                // The whole text is held in memory before the extracted file is deleted, so
                // display does not depend on the file.
                EULAUtils.deleteEULA(eula.getEULAPath());
            }
            // licenseText stays null when getEULA returned null, and an empty or whitespace-only
            // file also skips the display.
            if (licenseText != null && !licenseText.trim().isEmpty()) {
                if (UpdateManager.isGUI()) {
                    LicenseUI licenseUI = new LicenseUI(new JFrame());
                    licenseUI.init(licenseBuilder, parentFrame);
                } else {
                    UpdateManagerCMD.getConsentForLicense(licenseBuilder);
                }
                UpdateManagerUtil.audit("License terms and conditions displayed to user.");
                out.log(Level.INFO, "License terms and conditions displayed to user.");
            } else {
                out.info("License is neither present nor modified for the context " + context + " .So skipping the consent.");
            }
            // This is reached both after the license is displayed and after the skip.
            StateKeeper.set("LICENSE_CONSENT_OBTAINED_FROM_USER");
        } catch (OutOfMemoryError ome) {
            String outOfMemoryError = "There is not enough memory to display the terms of license agreement. Hint :: Increase the JVM memory size in UpdateManager script and proceed.";
            UpdateManagerUtil.audit("There is not enough memory to display the license agreement.");
            if (UpdateManager.isGUI()) {
                UMOptionPane.showErroDialog(parentFrame, outOfMemoryError);
            } else {
                ConsoleOut.println(outOfMemoryError);
            }
            System.exit(1);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Reads the license with FileReader, which uses the platform default charset. On the console
     * each line is wrapped at 80 columns, and every line, including the last, ends with "\n".
     */
    private static StringBuilder getEULAContent(Path licensePath) throws Exception {
        StringBuilder licenseBuilder = new StringBuilder();
        String line = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(licensePath.toFile()))) {
            while ((line = reader.readLine()) != null) {
                line = !UpdateManager.isGUI() ? WordUtils.wrap(line, 80) : line;
                licenseBuilder.append(line);
                licenseBuilder.append("\n");
            }
        }
        return licenseBuilder;
    }

}
