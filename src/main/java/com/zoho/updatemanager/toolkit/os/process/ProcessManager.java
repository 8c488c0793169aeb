/*
 * Picks a process manager from the detected OS: Windows gets WindowsProcessManager, Linux and Mac
 * share UnixProcessManager, and any other OS throws UnsupportedOperationException. The current
 * process id comes from Kernel32 on Windows and from libc getpid elsewhere.
 */
package com.zoho.updatemanager.toolkit.os.process;

import com.sun.jna.platform.win32.Kernel32;
import com.zoho.updatemanager.toolkit.commons.OSUtil;

public interface ProcessManager {

    static ProcessManager defaultInstance() {
        switch (OSUtil.currentOS()) {
            case Windows -> {
                return new WindowsProcessManager();
            }
            case Linux, Mac -> {
                return new UnixProcessManager();
            }
            default -> {
                throw new UnsupportedOperationException("Unsupported OS");
            }
        }
    }

    void terminate(int pid);

    default int currentProcessID() {
        return OSUtil.isWindows() ? Kernel32.INSTANCE.GetCurrentProcessId() : LibC.INSTANCE.getpid();
    }
}
