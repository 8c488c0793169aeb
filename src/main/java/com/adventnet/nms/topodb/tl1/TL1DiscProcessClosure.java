package com.adventnet.nms.topodb.tl1;

/**
 * Reads the TL1 seed file on its own thread for TL1DiscProcess (as SeedReaderThread does for
 * TL1GatewayProcess), then marks the seed as read.
 */
class TL1DiscProcessClosure extends Thread {
    private final TL1DiscProcess tl1discPr;

    /**
     * clientName becomes the thread name; call start, not run, to keep reading off the caller's
     * thread.
     */
    TL1DiscProcessClosure(TL1DiscProcess discP, String clientName) {
        super(clientName);
        this.tl1discPr = discP;
    }

    public void run() {
        TL1SeedReader.getInstance().readFile();
        // Set only after readFile returns normally. An exception leaves the flag untouched.
        tl1discPr.tl1seed_done = true;
    }
}
