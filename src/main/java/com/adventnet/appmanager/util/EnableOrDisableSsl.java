/*
 * Switches an SSL connector block on or off in a backup copy of Tomcat's server.xml by adding or
 * removing XML comment markers. Both toggles read the whole file line by line and set a flag on
 * the start line, the one holding the SSL_PORT HttpConnector. They edit the markers on the start
 * line and on the matching end line, then write the buffered text back over the same file. main
 * reads am.ssl.enabled and the server type, then calls one of the two toggles.
 */
package com.adventnet.appmanager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class EnableOrDisableSsl {

	private static String[] stringToCheck = new String[2];
	private static String[] stringToreplace = new String[2];

	private static String osName = System.getProperty("os.name");
	private static String temp = new File(".").getAbsolutePath();
	/**
	 * The absolute path of "." ends in a separator plus ".", so dropping two characters leaves the
	 * working directory, e.g. "/opt/app/." becomes "/opt/app".
	 */
	private static String nmsHome = temp.substring(0, temp.length() - 2);

	public static void EnableSsl(String nmsORappHome) {
		
		String serverConfFile = nmsHome+File.separator+"apache"+File.separator+"tomcat"+File.separator+"conf"+File.separator+"backup"+File.separator+"server.xml";

		try {
			StringBuffer stb = new StringBuffer();

			BufferedReader buf = new BufferedReader(new FileReader(
					serverConfFile));

			String line = null;

			boolean commentEnd = false;

			while ((line = buf.readLine()) != null) {

				if (line
						.indexOf("<Connector port=\"SSL_PORT\" className=\"org.apache.catalina.connector.http.HttpConnector") != -1) {
					commentEnd = true;
					// Replaces every "<!--" on the start line with a space, which opens the
					// commented connector block.
					line = findAndReplaceAll(line, "<!--"," ");
				}

				if (commentEnd) {

					// The end line is the first one after the start that contains
					// useBodyEncodingForURI="true. Clearing the flag there keeps "-->" on later
					// lines untouched.
					if (line.indexOf("useBodyEncodingForURI=\"true") != -1) {
						line = findAndReplaceAll(line, "-->"," ");
						commentEnd = false;
					}

				}
				stb.append(line);
				stb.append("\n");

			}

			buf.close();

			byte[] bytes = stb.toString().getBytes();

			// Opening the stream truncates the file, so the whole file must already be read into
			// stb and the reader closed first.
			FileOutputStream fo = new FileOutputStream(serverConfFile);

			fo.write(bytes);

			fo.flush();

			fo.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public static void DisableSsl(String nmsORappHome) {
		String serverConfFile = nmsHome+ File.separator+"apache"+File.separator+"tomcat"+File.separator+"conf"+File.separator+"backup"+File.separator+"server.xml";

		try {
			StringBuffer stb = new StringBuffer();

			BufferedReader buf = new BufferedReader(new FileReader(serverConfFile));

			String line = null;

			boolean commentEnd = false;

			while ((line = buf.readLine()) != null) {

				if (line
						.indexOf("<Connector port=\"SSL_PORT\" className=\"org.apache.catalina.connector.http.HttpConnector") != -1) {
					commentEnd = true;

					// The marker is added only when absent, so running DisableSsl twice does not
					// nest comments.
					if (line.indexOf("<!--") == -1) {
						line = "<!--" + line;
					}

				}
				if (commentEnd) {
					// Either attribute ends the block. Unlike EnableSsl, a line with
					// sslProtocol="TLS" redirectPort also counts as the end line.
					if (line.indexOf("useBodyEncodingForURI=\"true") != -1 || line.indexOf("sslProtocol=\"TLS\" redirectPort") != -1) {

						if (line.indexOf("-->") == -1) {
							line = line + "-->";
						}

						commentEnd = false;

					}
				}
				stb.append(line);
				stb.append("\n");
			}
			buf.close();

			byte[] bytes = stb.toString().getBytes();

			FileOutputStream fo = new FileOutputStream(serverConfFile);

			fo.write(bytes);

			fo.flush();

			fo.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	/**
	 * Replaces every occurrence from left to right, e.g. ("a<!--b<!--", "<!--", " ") gives "a b ".
	 * find must be non-empty, because indexOf("") is always 0 and the loop would never end.
	 */
	public static String findAndReplaceAll(String str, String find, String replace)
	{

	StringBuffer des = new StringBuffer("");
	int findlen = find.length();
	while(str.indexOf(find) != -1)
	{
	des.append(str.substring(0,str.indexOf(find)));
	des.append(replace);
	str = str.substring(str.indexOf(find)+findlen);
	}
	des.append(str);
	return des.toString();

	}
	public static void main(String args[]) {
		if(args[0]!=null && args[0].equals("checkSsl")){
		String server_Type =null;
		String sslEnabled = null;
			try {
				if(DBUtil.hasServerConfigValue("am.ssl.enabled")){
					sslEnabled = ((DBUtil.getServerConfigValue("am.ssl.enabled")));
				}
			server_Type =	EnterpriseUtil.getServerType();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The file is edited only for a null, NORM, NA or N.A server type; any other type
			// leaves server.xml unchanged.
			if(server_Type==null || server_Type.equals("NORM") || server_Type.equals("NA") || server_Type.equals("N.A")){
				// sslEnabled stays null when the config key is absent or lookup fails; only "false"
				// disables SSL, as NmsMainBE reads am.ssl.enabled.
				if("false".equalsIgnoreCase(sslEnabled)){
					DisableSsl("appHome");
				}else{
					EnableSsl("appHome");
				}
			}
		}
	}
}
