package com.adventnet.nms.commonbe;

import java.io.Serializable;

/**
 * The contents of a file of the server's home (or a piece of it), as sent by GenericBEAPI.
 */
public class FileData implements Serializable
{
    private byte[] fileContents = null;

    public FileData(byte[] fileContents)
    {
        // The array is held as given, not copied, so the caller must not change it afterwards.
        this.fileContents = fileContents;
    }

    public byte[] getFileContents()
    {
        return fileContents;
    }
}
