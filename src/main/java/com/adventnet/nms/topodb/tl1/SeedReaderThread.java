/*
 * Reads the TL1 seed file on a named background thread, then sets the gateway process's
 * tl1seed_done flag once reading returns.
 */
package com.adventnet.nms.topodb.tl1;

class SeedReaderThread extends Thread {
    private final TL1GatewayProcess   tl1gatewayPr;
    SeedReaderThread(TL1GatewayProcess gatewayP, String clientName) {
        super(clientName);
        this.tl1gatewayPr = gatewayP;
    }

    public void run() {
        TL1SeedReader.getInstance().readFile();
        tl1gatewayPr.tl1seed_done = true;
    }
}
