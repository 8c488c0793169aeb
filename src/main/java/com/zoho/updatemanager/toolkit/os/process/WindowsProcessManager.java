/*
 * Ends a Windows process by opening a handle to it, terminating it with exit code 1, and then
 * waiting up to one second for it to exit before closing the handle.
 */
package com.zoho.updatemanager.toolkit.os.process;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

class WindowsProcessManager implements ProcessManager {

    @Override
    public void terminate(int pid) {
        // SYNCHRONIZE is needed so that WaitForSingleObject can wait on this handle after
        // termination.
        WinNT.HANDLE process = Kernel32.INSTANCE.OpenProcess(WinNT.PROCESS_TERMINATE | WinNT.SYNCHRONIZE, false, pid);
        // A null handle means the process could not be opened, and the call then returns without
        // doing anything.
        if (process == null || process.getPointer() == null) {
            return;
        }
        Kernel32.INSTANCE.TerminateProcess(process, 1);
        // wait for single object must be called after process terminating
        int wait = Kernel32.INSTANCE.WaitForSingleObject(process, 1000);
        // A return of 0 means the process has exited; a timeout or failure returns here before
        // CloseHandle is reached.
        if (wait != 0) {
            return;
        }
        Kernel32.INSTANCE.CloseHandle(process);
    }
}
