/*
 * Tracks, for one discovery run, how many servers were added, failed or unknown against a fixed
 * total, shared by the addition threads. The increments and the limit check are synchronized on
 * the instance; the getters are not.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

class DeviceCount {
    /**
     * Fixed at construction as the ceiling for the added count.
     */
    private int totalDeviceCount;
    private int addedDeviceCount = 0;
    private int failedDeviceCount = 0;
    private int unknownDeviceCount = 0;
    
    public int getUnknownDeviceCount() {
        return unknownDeviceCount;
    }

    DeviceCount(int totalDeviceCount) {
        this.totalDeviceCount = totalDeviceCount;
    }

    public int getTotalDeviceCount() {
        return totalDeviceCount;
    }

    public int getAddedDeviceCount() {
        return addedDeviceCount;
    }

    public int getFailedDeviceCount() {
        return failedDeviceCount;
    }
    
    public synchronized void incrementAddedDeviceCount(){
        this.addedDeviceCount++;;
    }
    public synchronized boolean checkAddedAndTotalDeviceCount(){
        // Returns true while added is below total; with a total of 0 it is false from the start,
        // so no server is added.
        if(addedDeviceCount < totalDeviceCount){
            return true;
        }else{
            return false;
        }
    }
    
    public synchronized void incrementFailedDeviceCount(){
        this.failedDeviceCount++;
    }
    
    public synchronized void incrementUnknownDeviceCount(){
        this.unknownDeviceCount++;
    }
}
