package com.adventnet.nms.alertdb;

import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.CommonUtilCarrier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * This class extends AlertHistory and adds the who property, the user
 * that made the annotation.
 */
public class AlertAnnotation extends AlertHistory {

    /**
     * Read by toString, which splits it on the first "/" into an assigner and an assignee.
     */
    private String who = null;

    /**
     * Returns the who property of the AlertAnnotation
     */
    public String getWho() {
        return who;
    }

    /**
     * Sets the who property of the AlertAnnotation
     */
    public void setWho(String who) {
        this.who = who;
    }

    /**
     * Stores the properties of the current object in a Properties object and
     * returns.
     */
    public Properties getProperties() {
        Properties props = super.getProperties();
        // Left out when null, so a round trip through properties keeps it null.
        if (getWho() != null) {
            props.put("who", getWho());
        } // if
        return props;
    }

    /**
     * Retrieves the property values from the properties object and enforces on
     * the current object. If the properties object is null, an error message
     * will be logged.
     */
    public void setProperties(Properties props) {
        if (props == null) {
            CommonUtilCarrier.getInstance().err(null, CommonUtilCarrier.getInstance().GetString("Error setting properties of alert: Properties object is Null"));
            return;
        }
        String strTmp = null;
        // The key is removed before the superclass runs, so the superclass never sees "who"; the
        // literal text "null" (any case, trimmed) is treated as absent.
        if ((strTmp = (String) props.remove("who")) != null) {
            if (!strTmp.trim().equalsIgnoreCase("null")) {
                setWho(strTmp);
            }
        } // if
        super.setProperties(props);
    }

    public Object clone() {
        try {
            return (AlertAnnotation) super.clone();
        } catch (Exception exp) {
            System.err.println(CommonUtilCarrier.getInstance().GetString(" Exception cloning annotation ") + getEntity() + " " + exp);
            return null;
        }
    }

    public String convertToString(long i) {
        // The result of this call is discarded; the superclass value is returned.
        String.valueOf(i);
        return super.convertToString(i);
    }

    /**
     * Serializes this annotation into a byte array.
     */
    public byte[] encodeObj() {
        return encodeObj(false);
    }

    /**
     * Encodes the annotation; the notes are left out when withoutNotes is
     * true.
     */
    private byte[] encodeObj(boolean withoutNotes) {
        // Initialise
        ByteArrayOutputStream bos = new ByteArrayOutputStream(100);
        // Field order is entity, modTime, who, then optional notes; decodeObj must read them in
        // exactly this order.
        DataOutputStream dos = new DataOutputStream(bos);
        byte[] result = null;
        try {
            // Utility method to encode Strings
            if (getEntity() != null) {
                dos.writeUTF(getEntity());
            } else {
                // Null is written as "" and decoded back to null, so a real empty string does not
                // survive a round trip.
                dos.writeUTF("");
            }
            // Utility method to encode long
            dos.writeLong(getModTime());
            if (getWho() != null) {
                dos.writeUTF(getWho());
            } else {
                dos.writeUTF("");
            }
            if (!withoutNotes) {
                if (getNotes() != null) {
                    String tmpString = getNotes();
                    // Notes use an int length prefix and raw bytes instead of writeUTF, so they
                    // are not capped at writeUTF's 65535-byte limit.
                    byte[] notesInByte = tmpString.getBytes("UTF8");
                    dos.writeInt(notesInByte.length);
                    dos.write(notesInByte, 0, notesInByte.length);
                } else {
                    //
                    // to avoid problem in the other side.
                    //
                    String tmpString = "";
                    // Writes length 0 with no bytes so the decoder still finds a length field.
                    dos.writeInt(tmpString.length());
                    dos.writeBytes(tmpString);
                }
            }
            // Flush the outputstream
            dos.flush();
            // Return the ByteArray
            result = bos.toByteArray();

        } // try
        catch (IOException exp) {
            System.err.println(CommonUtilCarrier.getInstance().GetString("Error encoding AlertAnnotation : ") + exp);
        } // catch
        finally {
            try {
                // post process
                bos.reset();
                bos.close();
                dos.close();
            } // try
            catch (IOException exp) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:") + exp);
            } // catch
        } // finally
        // Null when encoding failed.
        return result;
    } // function

    /**
     * Deserializes this annotation from a byte array produced by encodeObj.
     */
    public void decodeObj(byte[] inpArr) throws IOException {
        decodeObj(inpArr, false);
    }

    private void decodeObj(byte[] inpArr, boolean withoutNotes) throws IOException {
        // Initialize the local vars
        String entityValue = null;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(inpArr));
        // Get the Strings from the bytes array
        entityValue = dis.readUTF();
        if (entityValue.equals("")) {
            setEntity(null);
        } else {
            setEntity(entityValue);
        }
        // Utility method to Decode the Bytes in the sequence in which they
        // were encoded.
        setModTime(dis.readLong());
        entityValue = dis.readUTF();
        if (entityValue.equals("")) {
            setWho(null);
        } else {
            setWho(entityValue);
        }
        if (!withoutNotes) {
            final int notesLength = dis.readInt();
            final byte[] buf = new byte[notesLength];
            // readFully throws EOFException when fewer than notesLength bytes remain; a negative
            // length makes the array allocation throw.
            dis.readFully(buf);
            String notesString = new String(buf, "UTF8");
            if (notesString.equals("")) {
                setNotes(null);
            } else {
                setNotes(notesString);
            }
        }
        dis.close();
    }

    /**
     * Returns a String representation of the AlertAnnotation.
     */
    public String toString() {
        if (who != null) {
            int index = who.indexOf("/");
            if (index != -1) {
                // For example who "admin/bob" gives assigner "admin" and assignee "bob".
                String whoName = who.substring(0, index);
                String whoIs = who.substring(index + 1);
                return MessageFormat.format(getString("Date : {0} : {1} assigned this Alert to {2}"), new String[]{ CommonUtil.dateString(getModTime()), whoName, whoIs });
            }
        }
        return MessageFormat.format(getString("Date : {0} : {1} : {2}"), new String[]{ CommonUtil.dateString(getModTime()), getWho(), getNotes() });
    }

    /* These methods are to get the Internationalized Strings*/
    private String getString(String key) {
        if (key != null) {
            if (CommonUtilCarrier.getInstance() != null) {
                String str = CommonUtilCarrier.getInstance().GetString(key);
                if (str != null) {
                    return str;
                } else {
                    return key;
                }
            } else { // give back the key here
                return key;
            }
        } else {
            return key;
        }
    }
}
