package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;

public class APMKeystore {

    private String keystorePath;
    private String password;
    private String keyStoreType;
    private KeyStore keyStore;

    /**
     * Constructs an APMKeystore object
     *
     * @param keystorePath        The path of the jks file
     * @param password            The password for the same
     * @param keyStoreType		  The type of the keystore File
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public APMKeystore(final String keystorePath, final String password, String keyStoreType) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        // The path is made canonical so that backupKeystore can split it reliably at the last
        // separator.
        this.keystorePath = new File(keystorePath).getCanonicalPath();
        this.password = password;
        // A null, invalid or blank type falls back to JKS, so KeyStore.getInstance never receives
        // an empty type.
        if (SecurityUtil.isValid(keyStoreType)) {
            if ("".equals(keyStoreType.trim())) {
                keyStoreType = "JKS";
            }
        } else {
            keyStoreType = "JKS";
        }
        this.keyStoreType = keyStoreType;
        this.keyStore = KeyStore.getInstance(keyStoreType);
        final File keystoreFile = new File(this.keystorePath);
        // A missing file is not an error: the store is initialised empty, and it is written out
        // only when saveKeystore is called.
        if (keystoreFile.exists()) {
            try (final FileInputStream fis = new FileInputStream(this.keystorePath)) {
                this.keyStore.load(fis, password == null ? null : password.toCharArray());
            } catch (final IOException e) {
                // The cause is rethrown as a new IOException carrying only the message, so the
                // original stack trace is not kept. A wrong password or wrong format usually
                // surfaces here, which lets the open helpers move on to the next type.
                throw new IOException(e.getMessage());
            }
        } else {
            this.keyStore.load(null, null);
        }
    }

    /**
     * Constructs an APMKeystore object
     *
     * @param keystorePath The path of the jks file
     * @param password     The password for the same
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public APMKeystore(String keystorePath, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        this(keystorePath, password, KeyStore.getDefaultType());
    }

    public static APMKeystore openKeystoreFile(String keystoreFile, String keystorePass) {
        APMKeystore keystore = null;
        boolean isKeystoreLoadedSuccessfully = false;
        String keyStoreType = "_";
        // Each keystore type is tried in this order, and the first type whose load succeeds wins.
        // If every type fails, the method returns null, so callers must handle a null keystore.
        for (final String keystoreType : new String[]{"JKS", "BCFKS", "PKCS12", KeyStore.getDefaultType()}) {
            try {
                keystore = new APMKeystore(keystoreFile, keystorePass, keystoreType);
                isKeystoreLoadedSuccessfully = true;
                keyStoreType = keystoreType;
                break;
            } catch (Exception e) {
                continue;
            }
        }
        AMLog.debug("APMKeystore.openKeystoreFile() :: Keystore File :: " + keystoreFile + " :: KeystoreType :: " + keyStoreType + ".\n\t\t has keystore file loaded Successfully? :: " + isKeystoreLoadedSuccessfully);
        return keystore;
    }


    /**
     * Synchronized method to open the keystore file by creating an APMKeystore object for a keystore file.
     *
     * @param keystoreFile   Keystore component Path
     * @param keystorePass   Keystore component Password
     * @return APMKeystore component object for the keystore file.
     */
    public static synchronized APMKeystore openSynchronizedKeystoreFile(String keystoreFile, String keystorePass) {
        APMKeystore keystore = null;
        boolean isKeystoreLoadedSuccessfully = false;
        String keyStoreType = "_";
        // This is the same probing order as openKeystoreFile, but the class lock ensures only one
        // thread opens a keystore this way at a time.
        for (final String keystoreType : new String[]{"JKS", "BCFKS", "PKCS12", KeyStore.getDefaultType()}) {
            try {
                keystore = new APMKeystore(keystoreFile, keystorePass, keystoreType);
                isKeystoreLoadedSuccessfully = true;
                keyStoreType = keystoreType;
                break;
            } catch (Exception e) {
                continue;
            }
        }
        AMLog.debug("APMKeystore.openKeystoreFile() :: Keystore File :: " + keystoreFile + " :: KeystoreType :: " + (isKeystoreLoadedSuccessfully ? keystore.getKeyStoreType() : keyStoreType) + ".\n\t\t has keystore file loaded Successfully? :: " + isKeystoreLoadedSuccessfully);
        return keystore;
    }

    public static APMKeystore openAPMTrustStoreFile() {
        APMKeystore keystore = null;
        boolean isKeystoreLoadedSuccessfully = false;
        String keyStoreType = "_";
        final String keystoreFile = Constants.APM_TRUSTSTORE_PATH;
        // When the truststore file is missing, the password is regenerated before it is read on
        // the next line. The constructor then creates an empty in-memory store, because no file
        // exists.
        if (!new File(keystoreFile).exists()) {
            AMLog.debug("APMKeystore :: openAPMTrustStoreFile() -> apm.Keystore File is missing! ");
            CertificateUtil.getInstance().regenerateAPMTrustStorePassword();
        }
        final String keystorePass = AMSecurityUtil.getAPMTrustStorePassword();
        // In FIPS mode only BCFKS is attempted. If that load fails, the method returns null.
        if (!FIPSUtil.isFIPSEnabled()) {
            for (final String keystoreType : new String[]{"JKS", "PKCS12", KeyStore.getDefaultType()}) {
                try {
                    keystore = new APMKeystore(keystoreFile, keystorePass, keystoreType);
                    isKeystoreLoadedSuccessfully = true;
                    keyStoreType = keystoreType;
                    break;
                } catch (Exception e) {
                    continue;
                }
            }
        } else {
            try {
                keystore = new APMKeystore(keystoreFile, keystorePass, "BCFKS");
                isKeystoreLoadedSuccessfully = true;
                keyStoreType = "BCFKS";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AMLog.debug("APMKeystore.openAPMTrustStoreFile() :: Keystore File :: " + (isKeystoreLoadedSuccessfully ? keystore.getKeyStoreType() : keyStoreType) + " :: KeystoreType :: " + keyStoreType + ".\n\t\t has keystore file loaded Successfully? :: " + isKeystoreLoadedSuccessfully);
        return keystore;
    }

    /**
     * Inserts the given key entry into the keystore file. As of now, the "password" is the same as that of the keystore
     *
     * @param alias       The alias to be given to the entry
     * @param key         The key to be inserted
     * @param certificate The public key certificate
     * @throws KeyStoreException
     */
    public void setKeyEntry(final String alias, final PrivateKey key, final Certificate... certificate) throws KeyStoreException {
        // The key entry is protected with the keystore password, so getKey(alias) without a
        // password can later recover it.
        this.getKeyStore().setKeyEntry(alias, key, this.getPassword() == null ? null : this.getPassword().toCharArray(), certificate);
    }

    /**
     * Inserts the given certificate into the keystore file.
     *
     * @param alias       The alias to be given to the entry
     * @param certificate The certificate to be inserted
     * @throws KeyStoreException
     */
    public void setCertificateEntry(final String alias, final Certificate certificate) throws KeyStoreException {
        this.getKeyStore().setCertificateEntry(alias, certificate);
    }

    /**
     * Gets the certificate from the keystore file
     *
     * @param alias The alias of the certificate to fetch
     * @return The fetched certificate
     * @throws KeyStoreException
     */
    public Certificate getCertificate(final String alias) throws KeyStoreException {
        return this.getKeyStore().getCertificate(alias);
    }

    /**
     * Backs up the keystore configuration that has been defined in the APMKeystore object into the keystore file that has been mentioned in its keystorePath member variable.
     *
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void saveKeystore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        // Opening the stream truncates the existing file before store runs. IOExceptions are
        // printed and then passed on to the caller.
        try (final FileOutputStream fos = new FileOutputStream(this.keystorePath)) {
            this.getKeyStore().store(fos, this.getPassword() == null ? null : this.getPassword().toCharArray());
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Backs up the keystore configuration that has been defined in the APMKeystore object into the passed path
     *
     * @param filePath The path at which the keystore has to be saved as
     * @param password The password for the file
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void saveKeystore(final String filePath, final String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        try (final FileOutputStream fos = new FileOutputStream(filePath)) {
            // Unlike the other methods, this one does not check for null, so a null password
            // throws NullPointerException here.
            this.getKeyStore().store(fos, password.toCharArray());
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Checks if the keystore contains an entry with the given alias
     *
     * @param alias The alias of the entry
     * @return Whether the keystore contains it or not
     * @throws KeyStoreException
     */
    public boolean containsAlias(final String alias) throws KeyStoreException {
        return this.getKeyStore().containsAlias(alias);
    }

    /**
     * Gets the private key component of a key-certificate pair from the keystore with its given alias
     *
     * @param alias The alias of the key entry
     * @return The private key component
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    public PrivateKey getKey(final String alias) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
        return (PrivateKey) this.getKeyStore().getKey(alias, this.getPassword() == null ? null : this.getPassword().toCharArray());
    }

    /**
     * Gets the private key component of a key-certificate pair from the keystore with its given alias
     *
     * @param password The password of the key entry
     * @return The private key component
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     */
    public PrivateKey getKey(final String alias, final String password) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
        return (PrivateKey) this.getKeyStore().getKey(alias, password == null ? null : password.toCharArray());
    }

    /**
     * Deletes the key entry associated with the given alias
     *
     * @param alias The alias
     *              which has to be deleted
     * @throws KeyStoreException
     */
    public void deleteEntry(final String alias) throws KeyStoreException {
        this.getKeyStore().deleteEntry(alias);
    }

    /**
     * Gets the certificate chain associated with a key entry under the given alias
     *
     * @param alias
     * @return This certificate chain
     * @throws KeyStoreException
     */
    public Certificate[] getCertificateChain(final String alias) throws KeyStoreException {
        return this.getKeyStore().getCertificateChain(alias);
    }

    /**
     * Gets all the aliases in the keystore
     *
     * @return Enumeration of all the aliases
     * @throws KeyStoreException
     */
    public Enumeration<String> getAliases() throws KeyStoreException {
        return this.getKeyStore().aliases();
    }

    /**
     * Checks if the given certificate is present in the keystore component
     *
     * @param certificate The certificate to be searched
     * @return Whether the keystore contains it or not
     * @throws KeyStoreException
     */
    public boolean contains(final Certificate certificate) throws KeyStoreException {
        return this.getKeyStore().getCertificateAlias(certificate) != null;
    }

    /**
     * Checks whether the given alias corresponds to a key entry
     *
     * @param alias
     * @return
     * @throws KeyStoreException
     */
    public boolean isKeyEntry(final String alias) throws KeyStoreException {
        return this.getKeyStore().isKeyEntry(alias);
    }

    /**
     * Checks whether the given alias corresponds to a certificate entry
     *
     * @param alias
     * @return
     * @throws KeyStoreException
     */
    public boolean isCertificateEntry(final String alias) throws KeyStoreException {
        return this.getKeyStore().isCertificateEntry(alias);
    }

    /**
     * Deletes all the entries in the keystore. Back-up of the jks file i.e. <em>keystorePath</em> should be taken explicitly, if desired.
     *
     * @throws KeyStoreException In case of any error in the internal deletion operation
     */
    public void emptyKeystore() throws KeyStoreException {
        // Entries are deleted from the in-memory store only. The file changes only when
        // saveKeystore is called.
        final Enumeration<String> aliases = Collections.enumeration(Collections.list(this.getKeyStore().aliases()));
        while (aliases.hasMoreElements()) {
            this.getKeyStore().deleteEntry(aliases.nextElement());
        }
    }

    /**
     * Backs up the keystore by copying the file and renaming it as "keystore_file_name_backup.extension"
     */
    public synchronized void backupKeystore() {
        OutputStream outStream = null;
        try {
            // The file name keeps its leading separator. For /conf/server.keystore this gives
            // /server_backup.keystore, which is written next to the original. A name with no dot
            // instead gets "_backup" appended at the end.
            String filename = this.keystorePath.substring(this.keystorePath.lastIndexOf(File.separator));
            filename = (filename.lastIndexOf(".") != -1) ? (filename.substring(0, filename.lastIndexOf(".")) + "_backup" + filename.substring(filename.lastIndexOf("."))) : filename.concat("_backup");
            final File backupFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, this.keystorePath.substring(0, this.keystorePath.lastIndexOf(File.separator)).concat(filename), true);
            // Any existing file at the backup path is overwritten. Errors are printed and not
            // rethrown.
            outStream = new FileOutputStream(backupFile);
            FileUtils.copyFile(new File(this.keystorePath), outStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the existing backup of the keystore file, if any, and takes a fresh backup.<br>
     *
     * @param certPath KeyStore File Path
     * @param certPass KeyStore File Password
     */
    public static void getLatestKeystoreBackup(final String certPath, final String certPass) {
        // The old backup is deleted first, so a fresh copy is written. If the delete fails, no new
        // backup is made and only a message is printed.
        final File backupFile = new File(FIPSUtil.getFilePathWithStringAppended(certPath, "_backup"));
        APMKeystore keystore = null;
        try {
            // The keystore is loaded with the FIPS-dependent type purely to check that it opens. A
            // failed load skips the backup entirely.
            keystore = new APMKeystore(certPath, certPass, FIPSUtil.getKeyStoreType());
            if (backupFile.exists()) {
                if (backupFile.delete()) {
                    keystore.backupKeystore();
                } else {
                    StartUtil.printStr("Unable to delete the existing backup file :\n " + backupFile.getCanonicalPath());
                }
            } else {
                keystore.backupKeystore();
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            e.printStackTrace();
        }
    }
    public String getKeyStoreType() {
        return keyStoreType;
    }
    /**
     * This changes only the recorded type, not the type of the KeyStore that is already loaded.
     */
    public void setKeyStoreType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    public KeyStore getKeyStore() {
        return this.keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
