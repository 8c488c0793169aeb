/*
 * Publishes a port number in a small HTML file and reads it back from a URL. writePortToHtml
 * writes a line of the form "name: port", where name is the file name without its last five
 * characters. readPort scans the fetched text for the same marker, so both sides must use the same
 * file name. The base directory is a static field shared by all callers.
 */
package com.adventnet.management.transport;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class TransportUtil {

    /**
     * It is prefixed directly to the directory name with no separator added, so any replacement
     * value should end with '/'.
     */
    private static String transporthome = "./";

    public static void setTransportHome(String dir) {
        transporthome = dir;
    }

    public static void writePortToHtml(int port, String dirName,
                        String fileName)
        throws IOException {
        try {
            File file = new File(transporthome + dirName +
                                 "/" + fileName);
            // Any failure, including this one, is replaced below by a generic IOException that
            // names the file.
            if (file.exists() && !file.canWrite()) {
                throw new IOException(
                    "Cannot open file for writing: " +
                    fileName);
            }
            FileOutputStream fileOutputStream =
            new FileOutputStream(file);
            DataOutputStream dataOutputStream =
            new DataOutputStream(fileOutputStream);
            StringBuffer strBuffer =
                new StringBuffer();

            // Drops the last five characters, for example "port.html" gives "port". A name shorter
            // than five characters throws, and that becomes the IOException below.
            String name =
                    fileName.substring(
                        0, fileName.length() -
                                5);
            strBuffer.append("<HTML><HEAD><TITLE>" +
                         fileName + "</TITLE>\n");
            strBuffer.append("<META HTTP-EQUIV=Pragma CONTENT=no-cache></HEAD>\n");
            strBuffer.append(name+": "+port);
            strBuffer.append("\n</HTML>");
            // writeBytes keeps only the low byte of each character.
            dataOutputStream.writeBytes(strBuffer.toString());
            fileOutputStream.close();
        }
        catch (Exception e) {
            throw new IOException(
                "Cannot write to: " + fileName);
        }
    }

    public static int readPort(URL url, String fileName)
    throws TransportException {
        String line = null;
        StringBuffer strBuf = new StringBuffer();
        try {
            InputStreamReader inp =
                new InputStreamReader(url.openStream());
            BufferedReader rdrBuffer =
                    new BufferedReader(inp);
            String name = fileName.substring(0,
                                fileName.length() - 5);
            while ((line = rdrBuffer.readLine()) != null) {
                int index = line.indexOf(name + ": ");

                if (index != -1) {
                    // For the line "port: 8080" with name "port", the index is 0 and the text
                    // after the name plus one character is " 8080", which trims to 8080.
                    // Non-numeric text throws NumberFormatException, which the IOException handler
                    // does not catch.
                    String port =
                        line.substring(
                            index + name.length() + 1).trim();
                    return Integer.parseInt(port);
                }
                strBuf.append(line + "\n");
            }
        }
        catch (IOException e) {
            throw new TransportException(e.toString());
        }
        // If no line matches, the result is -1.
        return -1;
    }
}
