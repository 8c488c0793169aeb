/*
 * Records the server's life cycle as one word in status.txt in the working directory. run writes
 * "starting", waits until the WebNMS modules are up, then writes "started", and shutDown writes
 * "shutdown". Only the no-argument constructor registers for shutdown notice; the other
 * constructor writes its status at once.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.ShutDownObserver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class APMStatus extends Thread implements ShutDownObserver {
   File statusFile = new File("status.txt");
    String status;

    public APMStatus() {
        PureServerUtils.registerForShutDown(this);
    }

    public APMStatus(String status) throws IOException {
        setStatus(status);
	}

    public void initialize() {
    }

    public void run(){
        try
        {
		setStatus("starting");
		NmsWrapperUtil.waitTillWebNMSModulesAreStarted();
           setStatus("started");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * FileWriter opens without append and replaces the file's content, so the file holds only the
     * last status.
     */
    public void setStatus(String status) throws IOException {

        if(!statusFile.exists())
            new File("status.txt").createNewFile();

        FileWriter filewriter = new FileWriter(statusFile);
        BufferedWriter out     = new BufferedWriter(filewriter);
        out.write(status);
         out.close();
        filewriter.close();
    }

    public void shutDown() {
        try {
            setStatus("shutdown");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
