package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.provisioning.ProvisioningException;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The <code>ProvisioningClassLoader</code> class is used for loading the 
 *required classes for the user engines in realtime.
 */

public class ProvisioningClassLoader extends ClassLoader {
    /**
     * Holds two kinds of entry. One maps a class name to its last-modified time as a String. The
     * other maps name + "_" + time to the defined Class, for example "a.B" -> "1700" and
     * "a.B_1700" -> the Class.
     */
    static Properties classesAndTimeMap = new Properties();

    /**
    * The method is used to get the required class to load.
    * @param filename Name of the class to load
    * @return Class object.
    * @exception ProvisioningException if the class cannot be loaded
    */

    public Class determineClass(String filename) throws ProvisioningException {
        InputStream inStr = null;
        Class theClass = null;
        String tmpClass = null ;

        if (filename == null) {
            SAP.err (NmsUtil.GetString("File name should not be null" ));
            throw new ProvisioningException (NmsUtil.GetString("File name should not be null" ));
        }
        
        /* Just to fetch the last modified time of the previously loaded class object.
        * And to check whether the class object is modified or not for reloading.
        */
        String classLoadTimeStr = (String)classesAndTimeMap.get(filename);
        // Zero means no earlier load is recorded.
        long classLoadTime = 0;
      
        if(classLoadTimeStr != null) {
            classLoadTime = Long.parseLong(classLoadTimeStr);
            theClass = (Class)classesAndTimeMap.get(filename+"_"+classLoadTimeStr);
            long classFileTime = getLastModifiedTime(theClass, filename);
            // The cached class is reused when its file time is unchanged, or when the time cannot
            // be found (0). A class is redefined only after a detected change.
            if( classFileTime == classLoadTime || classFileTime == 0 ) {
                return theClass;
            }
        }

        // Class bytes are located as resources, with dots turned into slashes. For example, a.b.C
        // becomes a/b/C.class.
        inStr  = getResourceAsStream(filename.replace('.','/')+".class");
        if (inStr == null) {
            SAP.err (MessageFormat.format(NmsUtil.GetString(
            "Could not able to load the Class {0}.Possible cause may be wrong class name or class path"),
            new Object[] { filename }) );
            throw new ProvisioningException (MessageFormat.format(NmsUtil.GetString(
            "Could not able to load the Class {0}.Possible cause may be wrong class name or class path"),
            new Object[] { filename }) );
        }

        byte[] classBytes = null;
        try  {
            // The buffer size is taken from available(), and reading stops once that many bytes
            // are filled.
            int count = inStr.available();
            classBytes = new byte[count];
            int ptr = 0;
            while(ptr != count) {
                 int readLen = inStr.read(classBytes, ptr, count-ptr);
                 ptr += readLen;
            }
        } catch (IOException ex) {
            SAP.err (MessageFormat.format (NmsUtil.GetString("Could not able to load the Class {0}"),
          new Object[] { filename }) );
            throw new ProvisioningException (MessageFormat.format ( NmsUtil.GetString("Could not able to load the Class {0}"),
          new Object[] { filename }) );
        } finally {
            try {
                inStr.close();
            } catch(Exception e) {
            }
        }

        try {
            // defineClass throws LinkageError if this loader already defined the name.
            // LinkageError is an Error, not an Exception, so the catch below does not handle it.
            theClass = defineClass(filename,classBytes,0,classBytes.length);
        }
        catch(Exception e) {
            String excepMsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
            SAP.err (MessageFormat.format (NmsUtil.GetString("Problem in loading the class {0} : {1}"),
            new Object[] { filename , excepMsg } ));
            throw new ProvisioningException ( MessageFormat.format (NmsUtil.GetString("Problem in loading the class {0} : {1}"),
            new Object[] { filename , excepMsg } ));
        }
        if( theClass != null ) {
            // The stored time comes from the class's resource URL and is the value checked at the
            // next call.
            tmpClass = String.valueOf(getLastModifiedTime(theClass, filename));
            //Time is updated for the latest class
            classesAndTimeMap.put(filename, tmpClass);
            //class object with name.timestamp is kept as key in the classesAndTimeMap
            classesAndTimeMap.put(filename+"_"+tmpClass, theClass);
            //the previous class object is no longer required. So deleting it.
            classesAndTimeMap.remove(filename+"_"+classLoadTimeStr);
        }else {
            SAP.err (NmsUtil.GetString("Problem in loading the class.Loaded class object is null" ));
            //this is to avoid giving theClass as null to the caller when defineClass is failed.
            try {
                // Falls back to the defining loader of this class, in which case no reload
                // tracking is recorded.
                theClass = Class.forName(filename);
            } catch(Exception e) {
                 String excepMsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
                 throw new ProvisioningException ( MessageFormat.format (NmsUtil.GetString("Problem in loading the class {0} : {1}"),
                 new Object[] { filename , excepMsg } ));
            }
        }
        return theClass;
    }

    /**
     * Returns the file or jar-entry time in milliseconds, or 0 when it cannot be found. Callers
     * treat 0 as "keep the cached class".
     */
    private long getLastModifiedTime(Class cls, String className) {
        int index = className.lastIndexOf(".");
        int len = className.length();
        // Keeps only the simple name, for example a.b.C becomes C, because getResource on cls
        // resolves it relative to the class's package.
        String classNameOnly = className.substring(index+1, len);
        URL clsURL = cls.getResource(classNameOnly+".class");
        if(clsURL == null) {
            return 0;
        }
        String fileProtocol = clsURL.getProtocol();
        String fileName = clsURL.getFile();
        if(fileProtocol.equalsIgnoreCase("file")) {
            File fileObj;
            try {
                fileObj = new File(clsURL.toURI());
            } catch(Exception e) {
                fileObj = new File(fileName);
            }
            return fileObj.lastModified();
        }
        //This will be true when the class is loaded from jar file
        index = fileName.indexOf("!");
        String zipFileName = fileName.substring(0, index);
        int colonIndex = zipFileName.lastIndexOf(":");
        // The jar's URL becomes its path, for example "file:/x/y%20z.jar" becomes "/x/y z.jar";
        // failing that, everything up to the last colon is dropped.
        try {
            zipFileName = new File(new URL(zipFileName).toURI()).getPath();
        } catch(Exception e) {
            zipFileName = zipFileName.substring(colonIndex+1);
        }
        // index+2 skips both "!" and the following "/".
        String classFile = fileName.substring(index+2);

        ZipFile zipFileObj = null;
        try {
            zipFileObj = new ZipFile(zipFileName);
        } catch(IOException e){
            SAP.err (MessageFormat.format (NmsUtil.GetString("Exception in creating ZIP File: {0}"),new Object[] {e.getMessage()} ));
            return 0;
        }
        if(zipFileObj != null) {
            try {
                ZipEntry zipEntryObj = zipFileObj.getEntry(classFile);
                if(zipEntryObj != null) {
                    return zipEntryObj.getTime();
                }
            } finally {
                try {
                    zipFileObj.close();
                } catch(IOException e) {
                }
            }
        }
        return 0;
    }
}
