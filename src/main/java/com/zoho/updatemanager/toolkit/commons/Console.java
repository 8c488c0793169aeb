/*
 * Opens standard output and error as separate print streams, each with a 128-byte buffer and
 * auto-flush, once at class load; the public fields stay reassignable.
 */
package com.zoho.updatemanager.toolkit.commons;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Console {
    public static PrintStream out;
    public static PrintStream err;

    static {
        FileOutputStream fdOut = new FileOutputStream(FileDescriptor.out);
        out = new PrintStream(new BufferedOutputStream(fdOut, 128), true);

        FileOutputStream fdErr = new FileOutputStream(FileDescriptor.err);
        err = new PrintStream(new BufferedOutputStream(fdErr, 128), true);

    }

}
