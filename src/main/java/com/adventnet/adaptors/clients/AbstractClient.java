package com.adventnet.adaptors.clients;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * What every client keeps: the agent's host and port, the adaptor information it connected
 * with, and the heart beat that tells listeners whether the agent is alive.
 */
public abstract class AbstractClient implements Client {

    protected String host = null;
    protected int port = -1;
    protected Object adaptorInfo = null;
    protected boolean isSubAgentAlive = false;
    protected final Vector listeners = new Vector();

    private Timer heartBeatTimer = null;

    /**
     * Tells every heart beat listener the agent's state.
     */
    protected abstract void sendHeartBeatEvent();

    public void addHeartBeatListener(HeartBeatListener listener) {
        synchronized (listeners) {
            // Null and repeated listeners are ignored, so each listener hears a beat once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeHeartBeatListener(HeartBeatListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends a heart beat every interval milliseconds until stopHeartBeat; each beat first checks
     * whether the agent still answers.
     */
    public synchronized void startHeartBeat(long interval) {
        // Stopping first means a second start replaces the timer instead of running two.
        stopHeartBeat();
        // A daemon timer, so it never keeps the JVM alive on its own.
        heartBeatTimer = new Timer("HeartBeat-" + host + ":" + port, true);
        // interval must be positive; Timer rejects zero or less with IllegalArgumentException.
        heartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A null answer counts as not alive.
                isSubAgentAlive = Boolean.TRUE.equals(isConnectedWithAdaptor());
                sendHeartBeatEvent();
            }
        }, interval, interval);
    }

    public synchronized void stopHeartBeat() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
    }
}
