package com.adventnet.appmanager.server.framework;

/**
 * Listener invoked when memory usage is low.
 *
 */
interface MemListener {
    /**
     *
     * This method is called when the memory usage reaches certain threshold
     * @param usedMemory Memory used by the application
     * @param maxMemory  Total Heap Memory available to the application
     */
    public void memoryUsageLow(long usedMemory, long maxMemory);
}
