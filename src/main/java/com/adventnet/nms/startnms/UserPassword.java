/*
 * Stores a Hashtable of entries on disk with Java serialization and reads it back, using the file
 * admin/UserPassword.state under PureUtils.rootDir. On save, saveState gets bytes from encodeObj
 * and writes them, but only if the local host name resolves and the file becomes writable within
 * about five seconds. On load, getState gets the raw bytes from decodeObj and deserializes them.
 * Whenever there is no file, the file can't be read or the bytes don't decode to this type,
 * getState returns a new empty table instead of failing.
 */
package com.adventnet.nms.startnms;

import com.adventnet.nms.commonfe.GenericFEAPIImpl;
import com.adventnet.nms.util.PureUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Hashtable;

public class UserPassword  extends Hashtable implements Serializable     
{        
        //Encodes the UserPassword table into a byte[](byteArray) using
        //the class Object Stream classes 
        public byte[] encodeObj() {
                byte byteArray[] = null;
                ObjectOutputStream out = null;
                // 10000 is only the starting capacity, and the stream grows as the table is
                // written.
                ByteArrayOutputStream bout = new ByteArrayOutputStream(10000); 
                try {            
                        out = new ObjectOutputStream(bout);
                        // Serializes the whole table, so every key and value put into it must
                        // itself be serializable.
                        out.writeObject(this);

                } catch(Exception e) {
                        System.err.println("Error encoding Topology Database: "+e);
                        e.printStackTrace();
                } finally {
                try {
                        // The bytes are copied out before reset and close, because reset discards
                        // the buffered contents.
                        byteArray = bout.toByteArray();                    
                        out.close();
                        bout.reset();
                        bout.close();
                } catch(IOException io) {}

                }
                        
       

                return byteArray;
        }

        //fetches the UserPassword table. If no saved UserPassword.state is
        //present, return an empty UserPassword table.
        public static UserPassword getState() {
                // A null buffer covers a missing file, an unreadable file and a failed read, and
                // all three give an empty table.
                byte buffer[] = decodeObj();
                if (buffer == null) {
                    GenericFEAPIImpl.log("No User Password");
                    return new UserPassword();
                }
                ObjectInputStream in = null;
                try {
                        in = new ObjectInputStream( new ByteArrayInputStream( buffer ) );
                        // If the file holds some other type, the cast throws, and the catch below
                        // turns that into an empty table.
                        UserPassword userPass = (UserPassword) in.readObject();
                        return userPass;
                } catch(Exception e) {
                        GenericFEAPIImpl.log("Cannot properly recover TopoDB from file. " + e);
                        e.printStackTrace();
                }
                
                return new UserPassword(); //if it fails to retrieve it returns an empty table

        }

        //saves the webnms admin table
        public  synchronized void saveState() {
            //the local host name must be resolvable before saving
            try {
                // The host name itself is discarded, since only a successful lookup matters here.
                InetAddress.getLocalHost().getHostName();

            } catch(Exception e) {
                System.err.println("Error: Cannot get local hostname."+e);
                System.err.println("Error: Cannot save state of userpassword");
                return;
            }
       
            byte buffer[] = encodeObj();
            String fileName = new String(PureUtils.rootDir+"/admin/UserPassword.state");

            File f = new File(fileName);
                
            // Polls once a second, for example checks with wait 0 to 4 each sleep 1000 ms, and the
            // sixth check sees wait == 5 and gives up without writing.
            if (f.exists()) { //Wait 5 secs before timing out
                int wait = 0;
                while (!f.canWrite()) {
                    if(wait == 5) {
                        GenericFEAPIImpl.log("File "+fileName+"  is not writable for 5 seconds. Returning without saving");
                        return;
                    }
                    wait++;
                    try {
                        Thread.sleep(1000);
                    } catch(InterruptedException ie) {}
                }                               
            
            }

            FileOutputStream fos = null;                
            try {
                // Opening without append truncates an existing file, so it ends up holding only
                // the new serialized table.
                fos = new FileOutputStream(f);
                fos.write(buffer);                
                fos.close();
            } catch (Exception e) {
                System.err.println("Error saving state of UserPassword");
            } finally {
                // After a successful write the stream is closed twice, and the second close is
                // harmless.
                try { if (fos != null) fos.close(); } catch (Exception ex) {}
            }            

        }

        public synchronized static byte[] decodeObj()
        {
                        // This must be the same path that saveState writes, or saved state would
                        // never be found.
                        String fileName = new String(PureUtils.rootDir+"/admin/UserPassword.state");
                        File f = new File(fileName);
                        if (!f.exists()) {
                            return null;
                        }
                        if (!f.canRead()) {
                            System.err.println("File "+fileName+" is not readable");
                            return null;
                        }
                
                byte[] buffer = null;            
                FileInputStream fin = null;
                try {           
                        fin = new FileInputStream(f);
                        // For a local file, available() gives the remaining length, so the buffer
                        // is sized to hold the whole file.
                        buffer = new byte[fin.available()];
                        int offset = 0;
                        while(offset < buffer.length) {
                                // A single read may return fewer bytes than asked for, so the
                                // offset advances until the buffer is full.
                                offset +=fin.read(buffer, offset, buffer.length-offset);                                
                        }
                        fin.close();
                } catch (Exception e) {
                        // Partial data is dropped so that getState treats a failed read like
                        // having no saved state.
                        buffer = null;
                        System.err.println("Error writing state of UserPassword");
                } finally {
                                try { if (fin != null) fin.close(); } catch (Exception ex) {}
                }

                return buffer;
        }       
}
