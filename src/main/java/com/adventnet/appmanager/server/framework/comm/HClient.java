package com.adventnet.appmanager.server.framework.comm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a Communication: the RequestProcessor registered for its name runs its pre-request,
 * request, handle and post-request stages in turn.
 */
public class HClient {

    /**
     * Filled once in the static block and only read after that.
     */
    private static final Map<String, RequestProcessor> PROCESSORS = new HashMap<String, RequestProcessor>();

    static {
        PROCESSORS.put("SYNCH_AAM", new AAMSynchRP()); //No I18N
    }

    /**
     * Static use only.
     */
    private HClient() {
    }

    public static void sendRequest(Communication comm) throws CommException, IOException {
        RequestProcessor processor = PROCESSORS.get(comm.getName());
        // A name with no registered processor fails before any stage runs.
        if (processor == null) {
            throw new CommException("No request processor for " + comm.getName()); //No I18N
        }
        // The stages run in this order. An exception in one skips the rest, postRequest included.
        processor.preRequest(comm);
        processor.request(comm);
        processor.handleRequest(comm);
        processor.postRequest(comm);
    }
}
