package com.adventnet.appmanager.util;

import com.adventnet.tools.update.installer.InstanceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Validates and manages the lifecycle of the AppManager keystore
 * ('calvodex.keystore').
 *
 * <p>The keystore password is read from {@code um_instance.config} through
 * {@link com.adventnet.tools.update.installer.InstanceConfig}.
 */
public class KeystoreIntegrityUtil {

    private static final Logger LOG =
            Logger.getLogger(KeystoreIntegrityUtil.class.getName());

    public static final String KEYSTORE_FILE_NAME = "calvodex.keystore";
    public static final String UM_INSTANCE_CONFIG_FILE_NAME = "um_instance.config";

    /** Backups older than this are removed by {@link #deleteOldBackups(String)}. */
    private static final long BACKUP_RETENTION_MS = 30L * 24 * 60 * 60 * 1000; // 30 days

    /** Candidate keystore formats to try, in order. */
    private static final String[] KEYSTORE_TYPES = {
        "JKS",
        "PKCS12",
        KeyStore.getDefaultType()
    };

    /** Outcome of a keystore validation pass. */
    public enum KeystoreStatus {
        /** Keystore loaded with {@code um_instance.config}'s password. */
        VALID,
        /** Keystore file is absent from {@code conf/}. */
        MISSING,
        /** {@code um_instance.config} is absent from {@code conf/}. */
        CONFIG_MISSING,
        /** {@code um_instance.config} is unreadable, or the keystore cannot be loaded with its password. */
        CORRUPTED
    }

    private KeystoreIntegrityUtil() {
        // utility class
    }

    /** Returns the {@code calvodex.keystore} file under {@code <homeDir>/conf/}. */
    public static File getKeystoreFile(String homeDir) {
        return new File(new File(homeDir, "conf"), KEYSTORE_FILE_NAME);
    }

    /** Returns the {@code um_instance.config} file under {@code <homeDir>/conf/}. */
    public static File getUmInstanceConfigFile(String homeDir) {
        return new File(new File(homeDir, "conf"), UM_INSTANCE_CONFIG_FILE_NAME);
    }

    /**
     * Fetches the keystore password from
     * {@code com.adventnet.tools.update.installer.InstanceConfig} and
     * attempts to open {@code calvodex.keystore} with it across the
     * candidate keystore formats.
     *
     * @param homeDir path to the product home directory
     * @return the outcome of the validation
     */
    public static KeystoreStatus validate(String homeDir) {
        File keyStoreLocation = getKeystoreFile(homeDir);
        File umInstanceLocation = getUmInstanceConfigFile(homeDir);

        if (!keyStoreLocation.exists()) {
            LOG.log(Level.INFO, "KeystoreIntegrityUtil.validate()::" + KEYSTORE_FILE_NAME
                    + " not found : " + keyStoreLocation.getAbsolutePath());
            return KeystoreStatus.MISSING;
        }
        if (!umInstanceLocation.exists()) {
            LOG.log(Level.INFO, "KeystoreIntegrityUtil.validate()::" + UM_INSTANCE_CONFIG_FILE_NAME
                    + " not found : " + umInstanceLocation.getAbsolutePath());
            return KeystoreStatus.CONFIG_MISSING;
        }

        InstanceConfig instanceConfig;
        try {
            instanceConfig = InstanceConfig.read(umInstanceLocation.getCanonicalPath());
        } catch (Exception e) {
            LOG.log(Level.WARNING, "KeystoreIntegrityUtil.validate()::Unable to read "
                    + UM_INSTANCE_CONFIG_FILE_NAME + ".", e);
            return KeystoreStatus.CORRUPTED;
        }

        // The same password is tried against every format. The first format that loads wins and
        // returns VALID, and only the last failure is kept for the log message.
        char[] password = instanceConfig.getKeyStorePassword().toCharArray();
        Exception lastFailure = null;
        for (String storeType : KEYSTORE_TYPES) {
            try {
                // A fresh stream is opened for each attempt because a failed load may already have
                // consumed part of the file.
                try (FileInputStream fis = new FileInputStream(keyStoreLocation)) {
                    KeyStore keystore = KeyStore.getInstance(storeType);
                    keystore.load(fis, password);
                    LOG.log(Level.INFO, "KeystoreIntegrityUtil.validate()::keystore loaded as " + storeType
                            + " : " + keyStoreLocation.getCanonicalPath());
                    return KeystoreStatus.VALID;
                }
            } catch (Exception e) {
                lastFailure = e;
            }
        }

        // This check only chooses the log message; every load failure still returns CORRUPTED.
        if (isPasswordOrTamperFailure(lastFailure)) {
            LOG.log(Level.WARNING, "KeystoreIntegrityUtil.validate()::Keystore tampered or password mismatch.", lastFailure);
        } else {
            LOG.log(Level.WARNING, "KeystoreIntegrityUtil.validate()::Unexpected error.", lastFailure);
        }
        return KeystoreStatus.CORRUPTED;
    }

    /**
     * Walks the exception's cause chain looking for
     * {@link UnrecoverableKeyException}, or checks the exception's message
     * for the well-known "wrong password / tampered keystore" texts.
     */
    private static boolean isPasswordOrTamperFailure(Exception e) {
        // UnrecoverableKeyException is searched for anywhere in the cause chain, but the message
        // texts are checked on the top-level exception only.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof UnrecoverableKeyException) {
                return true;
            }
        }
        String message = (e != null) ? e.getMessage() : null;
        return message != null && (
                   message.contains("keystore password was incorrect")
                || message.contains("Keystore was tampered with, or password was incorrect"));
    }

    /**
     * Renames the existing keystore and {@code um_instance.config} in
     * place with a timestamped {@code _bak_} name.
     */
    public static void renameCorruptedFiles(String homeDir) {
        // Both files share one timestamp so a keystore backup can be paired with its config
        // backup.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        renameWithTimestamp(getKeystoreFile(homeDir),
                "calvodex_bak_" + timestamp + ".keystore");
        renameWithTimestamp(getUmInstanceConfigFile(homeDir),
                "um_instance_bak_" + timestamp + ".config");
    }

    private static void renameWithTimestamp(File file, String backupName) {
        if (file == null || !file.exists()) {
            return;
        }
        File backupFile = new File(file.getParentFile(), backupName);
        try {
            // Files.move fails if the target already exists, for example after two renames within
            // the same second. The failure is logged and the file stays in place.
            Files.move(file.toPath(), backupFile.toPath());
            LOG.log(Level.INFO, "KeystoreIntegrityUtil.renameWithTimestamp()::Renamed "
                    + file.getName() + " to " + backupFile.getName());
        } catch (IOException e) {
            LOG.log(Level.WARNING, "KeystoreIntegrityUtil.renameWithTimestamp()::Failed to rename "
                    + file.getName(), e);
        }
    }

    /**
     * Removes {@code calvodex_bak_*} and {@code um_instance_bak_*} files
     * older than {@code BACKUP_RETENTION_MS} from the conf directory, using
     * {@link FileDirUtil#deleteFilesInDirectory(String, long, String)}.
     */
    public static void deleteOldBackups(String homeDir) {
        String confDir = getKeystoreFile(homeDir).getParent();
        // Example: at a current time of 3,000,000,000 ms, the cutoff is 3,000,000,000 -
        // 2,592,000,000 = 408,000,000.
        long cutoff = System.currentTimeMillis() - BACKUP_RETENTION_MS;
        FileDirUtil.deleteFilesInDirectory(confDir, cutoff, "calvodex_bak_*");
        FileDirUtil.deleteFilesInDirectory(confDir, cutoff, "um_instance_bak_*");
    }
}
