/*
 * Switches the installation into or out of FIPS mode at startup. The first argument chooses the
 * direction: "true" enables, anything else disables. Enabling renames three bundled jars under
 * "classes" to backup names, sets ssl.KeyManagerFactory.algorithm to PKIX in the bundled JRE's
 * java.security, and sets PostgreSQL password_encryption to scram-sha-256 in each bundled data
 * directory. Disabling restores the jar names and sets the algorithm back to SunX509, but leaves
 * the PostgreSQL files alone. Every path is built from the user.dir system property (default ".")
 * when the class loads, and most failures are printed rather than thrown.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FIPSFirstStartup {

    /**
     * With user.dir set to /opt/app this resolves to /opt/app/jre/conf/security/java.security.
     */
    public static final String APM_JAVA_SECURITY_PATH = System.getProperty("user.dir", ".") + File.separator + "jre" + File.separator + "conf" + File.separator + "security" + File.separator + "java.security";
    public static final String BCPROV_NON_FIPS_JAR =System.getProperty("user.dir", ".")+File.separator+"classes"+File.separator+"bcprov-jdk18on-1.85.2.jar";
    public static final String BCPKIX_NON_FIPS_JAR = System.getProperty("user.dir", ".")+File.separator+"classes"+File.separator+"bcpkix-jdk18on-1.85.jar";
    public static final String BCUTIL_NON_FIPS_JAR = System.getProperty("user.dir", ".")+File.separator+"classes"+File.separator+"bcutil-jdk18on-1.85.jar";
    
    /**
     * The backup suffixes are not uniform: the prov jar gets "_old" and the pkix and util jars get
     * "_older". revertJarNames looks for exactly these names, so both sides must change together.
     */
    public static final String BCPROV_NON_FIPS_JAR_BACKUP =System.getProperty("user.dir", ".")+File.separator+"classes"+File.separator+"bcprov-jdk18on-1.85.2_old.jar";
    public static final String BCPKIX_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".")+File.separator+"classes"+File.separator+"bcpkix-jdk18on-1.85_older.jar";
    public static final String BCUTIL_NON_FIPS_JAR_BACKUP = System.getProperty("user.dir", ".")+File.separator+"classes"+File.separator+"bcutil-jdk18on-1.85_older.jar";

    //To update java.security file and key JARs on FIPS enablement
    public static void main(String args[]) {
        try {
            // No argument, or any value other than a case-insensitive "true", takes the revert
            // branch.
            if (args.length > 0 && "true".equalsIgnoreCase(args[0])) {
                updateJarNames();
                insertOrUpdateProps(APM_JAVA_SECURITY_PATH, "ssl.KeyManagerFactory.algorithm", "PKIX");
                // Only the enable branch touches PostgreSQL settings; the revert branch does not
                // undo this change.
                updatePgAuthForFIPSFirstStartup();
            } else {
                revertJarNames();
                insertOrUpdateProps(APM_JAVA_SECURITY_PATH, "ssl.KeyManagerFactory.algorithm", "SunX509");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
     
    /**
     * Looks one level below pgsql/data and treats a child directory as a data directory only if it
     * contains PG_VERSION. For each one it updates postgres_ext.conf if present, otherwise
     * postgresql.conf, and otherwise nothing. So at most one file is changed per directory.
     */
    private static void updatePgAuthForFIPSFirstStartup() {
        try {
            File dataRoot = new File(System.getProperty("user.dir", ".") + File.separator + "pgsql" + File.separator + "data");
            if(!dataRoot.exists() || !dataRoot.isDirectory()) {
                StartUtil.printStr("FIPSFirstStartup :: Bundled PGSQL data directory not found. Skipping PG auth migration.");
                return;
            }
            File[] dataDirs = dataRoot.listFiles();
            // listFiles returns null when the directory cannot be read.
            if(dataDirs == null) {
                return;
            }
            for(File eachDataDir : dataDirs) {
                if(eachDataDir != null && eachDataDir.isDirectory()) {
                    File pgVersion = new File(eachDataDir, "PG_VERSION");
                    if(pgVersion.exists()) {
                        File pgConf = new File(eachDataDir, "postgresql.conf");
                        File pgExtConf = new File(eachDataDir, "postgres_ext.conf");

                        if(pgExtConf.exists()) {
                            upsertKeyValue(pgExtConf, "password_encryption", "scram-sha-256");
                            StartUtil.printStr("FIPSFirstStartup :: Updated password_encryption to scram-sha-256 in " + pgExtConf.getAbsolutePath());
                        } else if(pgConf.exists()) {
                            upsertKeyValue(pgConf, "password_encryption", "scram-sha-256");
                            StartUtil.printStr("FIPSFirstStartup :: Updated password_encryption to scram-sha-256 in " + pgConf.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            StartUtil.printStr("FIPSFirstStartup :: Exception while applying PG auth migration for FIPS first startup: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the file with every active line matching "key = ..." replaced by key=value. If no
     * such line exists, key=value is appended. A trimmed line starting with "#" is kept, so
     * "#password_encryption = md5" stays and a new line is added. Replaced lines lose their
     * indentation and any trailing comment: "  password_encryption = md5 # x" becomes
     * "password_encryption=scram-sha-256". The key is placed into the regular expression as given.
     * All line endings become the platform separator.
     */
    private static void upsertKeyValue(File file, String key, String value) {
        File tempFile = null;
        try {
            StringBuilder content = new StringBuilder();
            boolean updated = false;
            String lineSep = System.lineSeparator();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if(!trimmed.startsWith("#") && trimmed.matches(key + "\\s*=.*")) {
                        content.append(key).append("=").append(value).append(lineSep);
                        updated = true;
                    } else {
                        content.append(line).append(lineSep);
                    }
                }
            }

            if(!updated) {
                content.append(key).append("=").append(value).append(lineSep);
            }

            // The temp file is created in the target's own directory, so the move stays on one
            // file system and can be atomic.
            tempFile = File.createTempFile("pg_conf_tmp_", null, file.getParentFile());
            try
                (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8))) {
                    writer.write(content.toString());
                }

                try {
                    Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch(AtomicMoveNotSupportedException e) {
                    Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            // Clearing the reference marks success, so the finally block does not try to delete
            // the moved file.
            tempFile = null;
        } catch (Exception ex) {
                StartUtil.printStr("FIPSFirstStartup :: Failed updating key " + key + " in " + file.getAbsolutePath() + " : " + ex.getMessage());
                ex.printStackTrace();
        } finally {
            // Reached with a non-null reference only if writing or moving failed, which leaves a
            // stray temp file to remove.
            if(tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * Each jar is renamed only if it exists. The log names the jars that were found before
     * renaming; the boolean returned by renameTo is not checked.
     */
    public static void updateJarNames(){
        StringBuffer jarsList = new StringBuffer();
        if(new File(BCPROV_NON_FIPS_JAR).exists()){
            new File(BCPROV_NON_FIPS_JAR).renameTo(new File(BCPROV_NON_FIPS_JAR_BACKUP));
            jarsList.append("BCPROV :: ");
        }
        if(new File(BCPKIX_NON_FIPS_JAR).exists()){
            new File(BCPKIX_NON_FIPS_JAR).renameTo(new File(BCPKIX_NON_FIPS_JAR_BACKUP));
            jarsList.append("BCPKIX :: ");
        }
        if(new File(BCUTIL_NON_FIPS_JAR).exists()){
            new File(BCUTIL_NON_FIPS_JAR).renameTo(new File(BCUTIL_NON_FIPS_JAR_BACKUP));
            jarsList.append("BCUTIL ");
        }
        StartUtil.printStr(" FIPSEnabled - classpath is updated :: "+jarsList.toString());        
    }

    /**
     * Mirror of updateJarNames: moves each backup that exists back to its original name.
     */
    public static void revertJarNames(){
        StringBuffer jarsList = new StringBuffer();
        if(new File(BCPROV_NON_FIPS_JAR_BACKUP).exists()){
            new File(BCPROV_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPROV_NON_FIPS_JAR));
            jarsList.append("BCPROV :: ");
        }
        if(new File(BCPKIX_NON_FIPS_JAR_BACKUP).exists()){
            new File(BCPKIX_NON_FIPS_JAR_BACKUP).renameTo(new File(BCPKIX_NON_FIPS_JAR));
            jarsList.append("BCPKIX :: ");
        }
        if(new File(BCUTIL_NON_FIPS_JAR_BACKUP).exists()){
            new File(BCUTIL_NON_FIPS_JAR_BACKUP).renameTo(new File(BCUTIL_NON_FIPS_JAR));
            jarsList.append("BCUTIL ");
        }
        StartUtil.printStr(" FIPSDisabled - classpath is updated :: "+jarsList.toString());
    }

    /**
     * Reads the whole file, then rewrites it. Any line not starting with "#" that contains the key
     * anywhere is replaced by key=value. Matching is by substring and without trimming, so an
     * indented "# ..." line counts as active. For example,
     * "ssl.KeyManagerFactory.algorithm=SunX509" becomes "ssl.KeyManagerFactory.algorithm=PKIX".
     * Output lines end in "\n". An appended entry has no trailing newline. Reading and writing use
     * the platform default charset.
     */
    public static void insertOrUpdateProps(String fileName,String key,String value){
       
       BufferedWriter bufferedwriter =null;
       BufferedReader bfReader = null;
       try { 
           File javaSecFile = new File(fileName); 
           bfReader= new BufferedReader(new FileReader(javaSecFile)); 
           StringBuffer buffer = new StringBuffer();  
           boolean keyPresent = false;
           String line = null;
           while((line = bfReader.readLine()) != null) { 
               if(!line.startsWith("#") && line.indexOf(key) != -1){
                   keyPresent = true;
                   line = key +"="+value; 
               }               
               buffer.append(line+"\n"); 
           }
           if(!keyPresent){
                buffer.append(key +"="+value);
           }
           // Opening the FileWriter truncates the file, which is why all content is buffered
           // before this point.
           bufferedwriter = new BufferedWriter(new FileWriter(javaSecFile)); 
           bufferedwriter.write(buffer.toString()); 
          
        } 
        catch(Exception e){ 
            e.printStackTrace(); 
        } finally {
            try{
                if(bfReader !=null){
                    bfReader.close();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            try{
                // Closing the writer flushes the buffered content; if close is skipped or fails,
                // the file can be left empty or partly written.
                if(bufferedwriter !=null){
                    bufferedwriter.close();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
     }
        
}
