/*
 * Ends a process on Unix-like systems by sending it a signal through libc.
 */
package com.zoho.updatemanager.toolkit.os.process;

class UnixProcessManager implements ProcessManager {

    @Override
    public void terminate(int pid) {
        // 9: SIGKILL
        LibC.INSTANCE.kill(pid, 9);
    }
}
