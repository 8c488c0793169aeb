// Stand-in for the maker's EUM library (com.calvodex.eum): the agent's message lookup, in the program's message file (<webnms.rootdir>/html/en/EnglishToNative.properties).
package com.calvodex.eum.agent.util;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

public class FormatUtil {
	private static Properties messages;

	private static synchronized Properties messages() {
		if (messages == null) {
			messages = new Properties();
			File f = new File(System.getProperty("webnms.rootdir", "."), "html" + File.separator + "en" + File.separator + "EnglishToNative.properties");
			if (f.isFile()) {
				try (InputStream in = Files.newInputStream(f.toPath())) {
					messages.load(in);
				} catch (Exception e) {
					// no messages: keys are shown as they are
				}
			}
		}
		return messages;
	}

	/** The text of a resource key, or the key itself when the message file does not hold it. */
	public static String getString(String key) {
		return key == null ? null : messages().getProperty(key, key);
	}
}
