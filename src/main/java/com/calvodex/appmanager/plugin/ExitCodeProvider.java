package com.calvodex.appmanager.plugin;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The kind of the host install the plugin runs in, as one number (the code its setup exits with):
 * 3 a stand-alone server, 4 a central server, 5 a probe server; 6, 7 and 8 the same for the Plus
 * edition. The role comes from the interface implementations nmsInterfaces.conf names (a class of
 * a probe or of a central server), the edition from the brand properties.
 */
public class ExitCodeProvider {

	public static final int STANDALONE = 3;
	public static final int CENTRAL = 4;
	public static final int PROBE = 5;
	/** Added to the role's code for the Plus edition. */
	public static final int PLUS_EDITION_OFFSET = 3;

	/**
	 * Case-insensitive and whole word only: "Foo Plus Edition" matches, "FooPlus" does not.
	 */
	private static final Pattern PLUS = Pattern.compile("(?i)\\bplus\\b");

	private final String nmsInterfacesConf;
	private final String brandPropsFile;

	public ExitCodeProvider(String nmsInterfacesConf, String brandPropsFile) {
		this.nmsInterfacesConf = nmsInterfacesConf;
		this.brandPropsFile = brandPropsFile;
	}

	/**
	 * @throws Exception when either file can't be read
	 */
	public int exitCodeProvider() throws Exception {
		// Role first: 3, 4 or 5. The edition offset is added on top, so a central server of the
		// Plus edition gives 4 + 3 = 7.
		int code = getRole();
		Properties brandProps = new Properties();
		try (InputStream in = new FileInputStream(brandPropsFile)) {
			brandProps.load(in);
		}
		// Only the values are searched. Any single property whose value holds the word is enough;
		// the keys are ignored.
		for (String name : brandProps.stringPropertyNames()) {
			if (PLUS.matcher(brandProps.getProperty(name)).find()) {
				return code + PLUS_EDITION_OFFSET;
			}
		}
		return code;
	}

	private int getRole() throws Exception {
		Element root = SecurityUtil.getDocumentBuilder().parse(new File(nmsInterfacesConf)).getDocumentElement();
		// "*" on an element yields its descendant elements, so the root element's own attributes
		// are never looked at.
		NodeList nodes = root.getElementsByTagName("*");
		boolean central = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			NamedNodeMap attributes = nodes.item(i).getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				// Lower-cased so the substring tests ignore case.
				String value = attributes.item(j).getNodeValue().toLowerCase();
				// A probe value wins at once, even when a "central" value was seen earlier.
				if (value.contains("probe")) {
					return PROBE;
				}
				central |= value.contains("central");
			}
		}
		return central ? CENTRAL : STANDALONE;
	}
}
