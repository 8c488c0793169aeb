package com.adventnet.nms.eventdb;

/**
 * This class is the interface to the temporary files 
 * under state/tl1AutoMsg/ used to buffer events.
 */ 
 

public class EventAutoFile {

    private EventBuffer tl1WriteBuffer;
    private EventBuffer tl1ReadBuffer;
    private long lastLogTime = System.currentTimeMillis();
    private static int writeCount = 0;
    private static int readCount = 0;

    /**
     * Stores an event; a new buffer is started when the
     * current one is full.
     * @param   item The Event object to be stored.
     */
    public synchronized void storeEvent(Event item) {

        if(tl1WriteBuffer == null) {
            // Buffer file names are the current write count, so the first buffer is named after
            // the number of events stored before it.
            tl1WriteBuffer = new EventBuffer("state/tl1AutoMsg/"+writeCount);
        }

        boolean success = tl1WriteBuffer.storeEvent(item);

        // A false return means the current buffer is full; a new buffer named after the current
        // count takes the event.
        if(!success) {
            tl1WriteBuffer = new EventBuffer("state/tl1AutoMsg/"+writeCount);
            tl1WriteBuffer.storeEvent(item);
        }

	// Counts every stored event; the reader compares its own count against this to know whether
	// unread events exist.
	writeCount++;
    }

    private void printReaderBuffer() {

	long timeNow = System.currentTimeMillis();
	long timeToLog = timeNow - lastLogTime;

	// Logs buffer state at most once every 600000 ms, that is 10 minutes.
	if((tl1ReadBuffer != null) && (timeToLog > 600000)) {
	     tl1ReadBuffer.printProperties();
	     lastLogTime = System.currentTimeMillis(); 
        }
    }

    /**
     * Gets the next stored event, waiting until one is available.
     *
     * @return Event The Event object retreived from the temporary file
     *               used to store events, or null.
     */
    public Event retrieveEvent() {

	// Polls every 100 ms until a buffer is available, returning null if the store shuts down
	// first.
	while(tl1ReadBuffer == null) {
	    if(readCount != writeCount) {
                // The name built from readCount is only used when no pending buffer names are
                // queued; see EventBuffer.getBuffer.
                tl1ReadBuffer = EventBuffer.getBuffer("state/tl1AutoMsg/"+readCount);
	    }
	    if(tl1ReadBuffer == null) {
		try {
      	      	    if(!EventStore.shutDownFlag) {
                        Thread.sleep(100);
		    } else {
		        return null;
		    }
		}catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	}

        Event event = tl1ReadBuffer.retrieveEvent();
        // An empty result drops the buffer so the next call opens the following one; readCount is
        // advanced only for returned events.
        if(event == null) {
	    tl1ReadBuffer = null;
            return null;
        } else {
	    readCount++;
	}

        return event;
    }
}
