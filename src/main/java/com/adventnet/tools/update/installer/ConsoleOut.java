package com.adventnet.tools.update.installer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Where the update manager writes what it tells the user in console mode: the console itself,
 * also after the update manager's logging has taken System.out over.
 */
public class ConsoleOut {

    /**
     * Bound to the process's standard output descriptor, not System.out, so reassigning System.out
     * leaves it in place; auto-flush is on.
     */
    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    public static void println(String message) {
        out.println(message);
        out.flush();
    }

    public static void print(String message) {
        out.print(message);
        out.flush();
    }
}
