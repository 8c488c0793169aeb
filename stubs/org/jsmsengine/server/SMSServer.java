// Stand-in for jSMSEngine (org.jsmsengine.server.SMSServer): the process-wide SMS server thread that drives a GSM modem.
package org.jsmsengine.server;

public class SMSServer extends Thread {
	private static SMSServer instance;

	private final CMainThread mainThread = new CMainThread();

	private SMSServer() {
		super("SMSServer");
		setDaemon(true);
	}

	public static synchronized SMSServer getInstance() {
		if (instance == null) {
			instance = new SMSServer();
		}
		return instance;
	}

	public CMainThread getMainThread() {
		return mainThread;
	}

	@Override
	public void run() {
		mainThread.run();
	}
}
