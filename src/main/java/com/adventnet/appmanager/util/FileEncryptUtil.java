/*
 * Encrypts text into files and decrypts it back with AES/CBC/PKCS5Padding. The key is the Base64
 * value from Constants.getFileKey, and the IV comes from Constants.getFileIV or is generated once
 * and stored back there. Every public entry point lazily creates the single instance, whose
 * constructor fills the static key and the IV-holding cipher. Each encryption or decryption then
 * builds its own Cipher from that key and IV. Paths are resolved through
 * AMSecurityUtil.getSecureFile, and failures are printed, giving false or null.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.util.AMSecurityUtil.AMFolders;
import com.adventnet.iam.security.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptUtil {

    /**
     * One shared Cipher in encrypt mode that holds the IV; each encryption uses its own Cipher built from it.
     */
    private static Cipher cipher = null;
    /**
     * The same transformation is used in both directions, which decryption relies on.
     */
    private static String transformation = "AES/CBC/PKCS5Padding";
    private static Key key = null;
    private static FileEncryptUtil feuInstance = null;
    /**
     * When a stored IV exists, it is used. Otherwise, initializing in encrypt mode without an IV
     * lets the provider generate one, which is read back and saved Base64-encoded so later
     * decryption gets the same value. Any exception is only printed; key or cipher may then stay
     * null, and later calls fail inside their own try blocks.
     */
    private FileEncryptUtil() {
        try {
            Base64.Decoder base64decoder = Base64.getDecoder();
            byte[] encodedKey = null;
            encodedKey = base64decoder.decode(Constants.getFileKey());
            key = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
            cipher = Cipher.getInstance(transformation);
            if(Constants.getFileIV() != null) {
                byte[] iv = base64decoder.decode(Constants.getFileIV());
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                IvParameterSpec spec = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
                byte[] iv = spec.getIV();
                Base64.Encoder base64encoder = Base64.getEncoder();
                Constants.setFileIV(base64encoder.encodeToString(iv));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Forces construction, so an IV exists and has been stored before any file is encrypted.
     */
    public static void generateIV() {
        if(feuInstance == null ) {
            feuInstance = new FileEncryptUtil();
        }
    }
    
    /**
     * Resolves the location under the given folder as a full path. A resolution failure is only
     * printed, and a null file is passed on.
     */
    public static boolean encryptFile(String content,String fileLoc, AMFolders folder) {
        if(feuInstance == null ) {
            feuInstance = new FileEncryptUtil();
        }
        File file = null;
        try{
            file = AMSecurityUtil.getSecureFile(folder, fileLoc, true);
        } catch(Exception e){
            e.printStackTrace();
        }
        return feuInstance.encryptFile0(content,file);
    }
    
    /**
     * Returns the decrypted text, or null if reading or decryption fails.
     */
    public static String decryptFile(String fileLoc,AMFolders folder, Boolean isFullPath) {
        if(feuInstance == null ) {
            feuInstance = new FileEncryptUtil();
        }
        File file = null;
        try{
            file = AMSecurityUtil.getSecureFile(folder, fileLoc, isFullPath);
        } catch(Exception e){
            e.printStackTrace();
        }
        return feuInstance.decryptFileContent(file);
    }

    @Deprecated
    public static String decryptFile(String fileLoc) {
        if(feuInstance == null ) {
            feuInstance = new FileEncryptUtil();
        }
        return feuInstance.decryptFile0(fileLoc);
    }
    
    /**
     * Null content returns false without touching the disk. Otherwise it creates parent
     * directories and the file, then overwrites the content. Returns false only when an exception
     * occurs while setting up or writing.
     */
    private boolean encryptFile0(String content,File fileToCreate) {
        if( content == null ) {
            return false;
        }
        new File(fileToCreate.getParent()).mkdirs();
        if (!fileToCreate.exists()) {
            try {
                fileToCreate.createNewFile();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        CipherOutputStream cos = null;
        try {
            Cipher cipherToEncrypt = Cipher.getInstance(transformation);
            // A fresh Cipher per call keeps the shared cipher's state from being advanced.
            cipherToEncrypt.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(cipher.getIV()));
            fos = new FileOutputStream(fileToCreate);
            cos = new CipherOutputStream(fos, cipherToEncrypt);
            // Encodes as UTF-8, matching what decryption reads.
            cos.write(content.getBytes(Charset.forName("UTF-8")));
            cos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the cipher stream writes the final padded block; flush alone does not, so
            // this close is what completes the file.
            if(cos != null) {
                try {
                    cos.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Deprecated
    private String decryptFile0(String fileLoc) {
        String fileContent = "";
        File fileToDecrypt = new File(fileLoc);
        if (!fileToDecrypt.exists()) {
            return null;
        }
        fileContent = decryptFileContent(fileToDecrypt);
        return fileContent;
    }

    /**
     * The file is resolved again under the APM home folder, treating its path as full. It is read
     * line by line and each line gets "\n", so CRLF becomes LF and any non-empty result ends in
     * "\n". For example, "a\r\nb" decrypts to "a\nb\n".
     */
    private String decryptFileContent(File fileToDecrypt){
        StringBuilder fileContent = new StringBuilder();
        FileInputStream fin = null;
        CipherInputStream cin = null;
        BufferedReader br = null;
        try {
            Cipher cipherToDecrypt = Cipher.getInstance(transformation);
            cipherToDecrypt.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(cipher.getIV()));
            fin = new FileInputStream(AMSecurityUtil.getSecureFile(AMFolders.APM_HOME_FOLDER, fileToDecrypt.getPath(), true));
            cin = new CipherInputStream(fin, cipherToDecrypt);
            br = new BufferedReader(new InputStreamReader(cin, Charset.forName("UTF-8")));
            String line = null;
            while((line = br.readLine()) != null) {
                fileContent.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch(Exception ioe) {
                ioe.printStackTrace();
            }
            try {
                if(cin != null) {
                    cin.close();
                }
            } catch(Exception ioe) {
                ioe.printStackTrace();
            }
            try {
                if(fin != null) {
                    fin.close();
                }
            } catch(Exception ioe) {
                ioe.printStackTrace();
            }
        }
        return fileContent.toString();
    }
    
    @Deprecated
    public static boolean encryptFile(String content,String fileLoc) {
        if( feuInstance == null ) {
            feuInstance = new FileEncryptUtil();
        }
        return feuInstance.encryptFile0(content,new File(fileLoc));
    }
    /**
     * Returns true only when SecurityUtil.isValid accepts the path and its canonical form lies
     * under the canonical APM home. Appending a separator to both sides means "/apm2/x" does not
     * match home "/apm". Home itself matches, because "/apm/" starts with "/apm/". Any exception
     * yields false.
     */
    public static boolean isPathInsideAPMFolder(String filePath) {
    	    try {
    	    	if(!SecurityUtil.isValid(filePath)) {
    	    		return false;
    	    	}
	        File file = new File(filePath);
	        String canonicalPath = file.getCanonicalPath() + File.separator;
	        String apmFolderPath = AMFolders.APM_HOME_FOLDER.getCanonicalPath() + File.separator;
	        // Ensure the target location is within the APM folder
	        if (!canonicalPath.startsWith(apmFolderPath)) {
	            return false;
	        }
	        else {
	        	return true;
	        }
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return false;
    }
}
