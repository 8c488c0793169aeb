/*
 * Password-protects a PDF in place. The original is moved to a temporary file in the same
 * directory, loaded from there, protected with 128-bit encryption and saved back under the
 * original path. The temporary copy is then deleted, and if a step fails after the move, it is
 * moved back over the original path and the exception is rethrown. The String overload wraps a
 * path and uses the attachment password, and the two File overloads differ only in where the
 * password comes from.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

public class EncryptPDF {

    /**
     * Exceptions from the File overload are printed here and not rethrown, so this caller gets no
     * sign that encryption failed.
     */
    public void doEncryptPDF(String pdfFile) throws Exception {
        try {
            doEncryptPDF(new File(pdfFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doEncryptPDF(File pdfFile) throws Exception {
        File tempFile = null;
        boolean restore = false;
        try {
            // Canonical and absolute paths differ when the path contains "." or ".." segments or
            // goes through a symbolic link, and such paths are rejected before any file is
            // touched.
            if (!pdfFile.getCanonicalPath().equals(pdfFile.getAbsolutePath())) {
                throw new Exception("The file path of the PDF file is invalid.");
            } else {
                String filePath = pdfFile.getAbsolutePath();
                // The temporary file lands beside the PDF, and Files.move with REPLACE_EXISTING
                // then overwrites this empty placeholder with the original.
                Path tempPath = Files.createTempFile(pdfFile.getParentFile().toPath(), "encrypt_", ".pdf");
                tempFile = tempPath.toFile();
                // Creating the tempFile to delete after encryption
                // Renaming the original file with temp file for encryption
                Files.move(pdfFile.toPath(), tempPath, StandardCopyOption.REPLACE_EXISTING);
                // While restore is true, the temporary file holds the only copy of the original
                // content, so the catch block must move it back.
                restore = true;
                // doEncrypt related operation performed below
                PDDocument document = Loader.loadPDF(tempFile);

                String password = AttachmentSecurityUtil.getInstance().getPassword("Attachment");

                AccessPermission ap = new AccessPermission();

                // The owner password is null and the fetched password becomes the user password,
                // with default access permissions.
                StandardProtectionPolicy spp = new StandardProtectionPolicy(null, password, ap);
                spp.setEncryptionKeyLength(128);

                spp.setPermissions(ap);
                document.protect(spp);
                // The encrypted output is written to the original path while the unencrypted
                // source is still the temporary file.
                document.save(filePath);
                // Cleared only after a successful save, which lets finally delete the temporary
                // copy.
                restore = false;
                document.close();
            }
        } catch (Exception e) {
            AMLog.debug("EncryptPDF ::: exception occurred on encrypting file::" + pdfFile.getAbsolutePath() + " Cause::" + e.getMessage());
            e.printStackTrace();
            if (restore) {
                // Puts the original content back at its path before the exception propagates.
                Files.move(tempFile.toPath(), pdfFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                restore = false;
            }
            throw e;
        }finally {
            // The temp copy is deleted in finally unless it still holds the original; a failed
            // delete throws, which replaces any result of the try block.
            if(!restore && tempFile != null && tempFile.exists()){
                if(tempFile.delete() == false){
                    throw new Exception("Exception occurred while deleting the temporary file during encryption");
                }

            }
        }
    }

    /**
     * Same move, encrypt, save and restore sequence as the other File overload, but the user
     * password comes from the caller.
     */
    public void doEncryptPDF(File pdfFile, String password) throws Exception {
        File tempFile = null;
        boolean restore = false;
        try {
            if (!pdfFile.getCanonicalPath().equals(pdfFile.getAbsolutePath())) {
                throw new Exception("The file path of the PDF file is invalid.");
            } else {
                String filePath = pdfFile.getAbsolutePath();
                Path tempPath = Files.createTempFile(pdfFile.getParentFile().toPath(), "encrypt_", ".pdf");
                tempFile = tempPath.toFile();
                // Creating the tempFile to delete after encryption
                // Renaming the original file with temp file for encryption
                Files.move(pdfFile.toPath(), tempPath, StandardCopyOption.REPLACE_EXISTING);
                restore = true;
                // doEncrypt related operation performed below
                PDDocument document = Loader.loadPDF(tempFile);
                AccessPermission ap = new AccessPermission();
                StandardProtectionPolicy spp = new StandardProtectionPolicy(null, password, ap);
                spp.setEncryptionKeyLength(128);
                spp.setPermissions(ap);
                document.protect(spp);
                document.save(filePath);
                restore = false;
                document.close();
            }
        } catch (Exception e) {
            AMLog.debug("EncryptPDF ::: exception occurred on encrypting file::" + pdfFile.getAbsolutePath() + " Cause::" + e.getMessage());
            e.printStackTrace();
            if (restore) {
                Files.move(tempFile.toPath(), pdfFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                restore = false;
            }
            throw e;
        }finally {
            // As in the other overload, the temporary file is kept while it still holds the
            // original, and a failed delete throws.
            if(!restore && tempFile != null && tempFile.exists()){
                if(tempFile.delete() == false){
                    throw new Exception("Exception occurred while deleting the temporary file during encryption");
                }

            }
        }
    }
}
