// Stand-in for the maker's Tomcat access-log valve (org.apache.catalina.valves.APMAccessLogValve): Tomcat's AccessLogValve that also hands each access entry to the registered listeners as an "ACCESS_LOG" property change.
package org.apache.catalina.valves;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;

public class APMAccessLogValve extends AccessLogValve {
	private static final PropertyChangeSupport observable = new PropertyChangeSupport(APMAccessLogValve.class);

	public static void addPropertyChangeListener(PropertyChangeListener listener) {
		observable.addPropertyChangeListener(listener);
	}

	public static void removePropertyChangeListener(PropertyChangeListener listener) {
		observable.removePropertyChangeListener(listener);
	}

	/** Writes the entry as AccessLogValve does, then sends its fields (never null, "-" when absent) to the listeners. */
	@Override
	public void log(Request request, Response response, long time) {
		super.log(request, response, time);
		if (!observable.hasListeners(null)) {
			return;
		}
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put("DateandTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		entry.put("ClientAddress", orDash(request.getRemoteAddr()));
		entry.put("UserName", orDash(request.getRemoteUser()));
		entry.put("Method", orDash(request.getMethod()));
		entry.put("URL", orDash(request.getRequestURI()));
		entry.put("Protocol", orDash(request.getProtocol()));
		entry.put("Status", String.valueOf(response.getStatus()));
		entry.put("BytesSent", String.valueOf(response.getBytesWritten(false)));
		observable.firePropertyChange("ACCESS_LOG", null, entry);
	}

	private static String orDash(String value) {
		return value == null ? "-" : value;
	}
}
