// Stand-in for the Tanuki Java Service Wrapper's org.tanukisoftware.wrapper.WrapperProcess (3.4+; the served 3.2.3 lacks it): a child process handed on to java.lang.Process.
package org.tanukisoftware.wrapper;

import java.io.InputStream;
import java.io.OutputStream;

public class WrapperProcess {

    private final Process process;

    public WrapperProcess(Process process) {
        this.process = process;
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public InputStream getErrorStream() {
        return process.getErrorStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    public int exitValue() {
        return process.exitValue();
    }

    public void destroy() {
        process.destroy();
    }
}
