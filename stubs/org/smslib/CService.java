// Stand-in for SMSLib 2 (org.smslib.CService): the link to a GSM modem on a serial port. No modem driver is here, so it never connects and says why.
package org.smslib;

import java.io.File;
import java.io.IOException;

public class CService {
	private final String port;
	private boolean connected = false;

	public CService(String port) {
		this.port = port;
	}

	/**
	 * Always throws in this stub, unlike SMSLib, which connects to the modem.
	 */
	public void connect() throws IOException {
		if (port == null || port.trim().length() == 0) {
			throw new IOException("No serial port is configured for the GSM modem");
		}
		if (!new File(port).exists()) {
			throw new IOException("Serial port " + port + " not found");
		}
		throw new IOException("No GSM modem answers on serial port " + port + ": no serial driver in this installation");
	}

	public boolean getConnected() {
		return connected;
	}
}
