/*
 * JNA binding to the C library that adds kill and getpid to the platform LibC interface.
 */
package com.zoho.updatemanager.toolkit.os.process;

import com.sun.jna.Native;

interface LibC extends com.sun.jna.platform.unix.LibC {

    LibC INSTANCE = Native.load("c", LibC.class);

    int kill(int pid, int sigkill);

    int getpid();
}
