// Stand-in for jSMSEngine (org.jsmsengine.server.CMainThread): the SMS server's worker, which holds the modem service named by conf/SMSServer.conf.
package org.jsmsengine.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.smslib.CService;

public class CMainThread {
	private CService service;

	public synchronized CService getService() {
		if (service == null) {
			service = new CService(readPort());
		}
		return service;
	}

	/** Connects the modem service; without a modem this ends with the reason. */
	void run() {
		try {
			getService().connect();
		} catch (IOException e) {
			System.out.println("SMS Server: modem not connected: " + e.getMessage());
		}
	}

	private static String readPort() {
		Properties props = new Properties();
		String file = System.getProperty("user.dir") + java.io.File.separator + "conf" + java.io.File.separator + "SMSServer.conf";
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			System.out.println("SMS Server: cannot read " + file + ": " + e.getMessage());
		}
		String port = props.getProperty("serial.port");
		return port == null ? "" : port.trim();
	}
}
