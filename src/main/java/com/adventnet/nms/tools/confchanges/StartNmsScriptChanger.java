/*
 * Applies configuration changes from an XMLNode to the server start script under installPath/bin,
 * using startnms.bat on Windows and startnms.sh elsewhere. getConfChanges fills four Hashtables of
 * -D properties to add or remove on the NmsMainBE and InitWebSvr java launch lines, plus an
 * optional class-path suffix. updateChanges asks checkAlreadyModified whether the script already
 * reflects them; if not, it copies the unedited script to serverHome/bin, reloads the changes and
 * rewrites the script in place. The rewrite does the CLASS_PATH= line first and then the launch
 * lines, each pass writing a _tmp file and swapping it in.
 */
package com.adventnet.nms.tools.confchanges;

import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StartNmsScriptChanger implements ConfChanges {
	/**
	 * Maps property name to value for -D options that must appear on the NmsMainBE launch line;
	 * values read with from_setEnv true already carry the %NAME% or $NAME wrapping.
	 */
	Hashtable toAdd_Nms_SysProps = new Hashtable();

	Hashtable toAdd_WebServer_SysProps = new Hashtable();
	/**
	 * Maps property name to value for -D options that must not appear on the NmsMainBE launch
	 * line; the WebServer table below plays the same role for the InitWebSvr line.
	 */
	Hashtable toRemove_Nms_SysProps = new Hashtable();
	Hashtable toRemove_WebServer_SysProps = new Hashtable();
	/**
	 * Separator-prefixed text to append to the first CLASS_PATH= line, for example ":$EXTRA" on
	 * Unix when the Classpath value is EXTRA and from_setEnv is true; null when no Classpath node
	 * was read.
	 */
	String classpathToAppend = null;

	/**
	 * Static, so shared by every instance; set by updateChanges and used by both rewrite methods
	 * to name the _tmp file, which means they depend on updateChanges having run first.
	 */
	static String fileName = new String();

	static String filePath = null;

	/**
	 * Returns true at once when the script already matches the config; otherwise the result is
	 * true only if the property rewrite and, when a class-path suffix is configured, the
	 * class-path rewrite both succeed.
	 */
	public boolean updateChanges(XMLNode toNode,String installPath,File serverHome){
		File file2 = null, targetFile = null;
		System.out.println("To update startnms script");
		filePath = installPath + File.separator + "bin" + File.separator;
		if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
			fileName = "startnms.bat";
		} else {
			fileName = "startnms.sh";
		}
		File file = new File(installPath + File.separator + "bin" + File.separator + fileName);
		// Loads the tables and classpathToAppend so the check below has something to compare
		// against.
		this.getConfChanges(toNode);
		boolean alreadyUpdated = checkAlreadyModified(file);
		if (alreadyUpdated == true) {
			System.out.println("Already updated-startnms");
			return alreadyUpdated;
		}
		// The copy of the unedited script goes into serverHome/bin; a failure to create the
		// directory or file is printed and the copy is still attempted.
		File targetDir = new File(serverHome.getAbsolutePath()+File.separator+"bin");
		try {
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			targetFile = new File(targetDir.getAbsolutePath()+File.separator+fileName);
			if(!targetFile.exists()){ 
				targetFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs before any edit, so the target holds the script as it was; FileWriter replaces any
		// earlier copy.
		copyFile(file, targetFile);
		// Needed because checkAlreadyModified clears all four tables and classpathToAppend when it
		// finds a mismatch; without the reload nothing would be written. Reloading over tables
		// that were not cleared just puts the same keys again.
		this.getConfChanges(toNode);
		boolean classpathDone = true;
		if (classpathToAppend != null) {
			classpathDone = modifyClasspath(file);
		}
		// modifySysProps is evaluated first and always runs, even after a failed class-path
		// rewrite; it rereads the file, so it sees the new CLASS_PATH line.
		return modifySysProps(file) && classpathDone;
	}

	/**
	 * Returns true only when every configured requirement that was checked holds: the class-path
	 * suffix appears somewhere in the file, each add property is on its launch line and each
	 * remove property is absent. On a mismatch it clears the change tables before returning false.
	 */
	private boolean checkAlreadyModified(File file) {
		boolean flag = false;
		String java_home = null;
		String class_path = null;
		if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
			java_home = new String("%JAVA_HOME%\\bin\\java");
			class_path = "%CLASS_PATH%";
		} else {
			java_home = "$JAVA_HOME/bin/java";
			class_path = "$CLASS_PATH";
		}
		try {
			Vector v1 = ConfChangeUtil.getLinesInVector(file);
			if (classpathToAppend != null) {
				// Searches the Vector's string form, so the suffix may sit on any line, not only
				// the CLASS_PATH= one.
				if (v1.toString().indexOf(classpathToAppend) == -1) {
					toAdd_Nms_SysProps.clear();
					toAdd_WebServer_SysProps.clear();
					toRemove_Nms_SysProps.clear();
					toRemove_WebServer_SysProps.clear();
					classpathToAppend = null;
					return false;
				} else {
					flag = true;
				}
			}
			// Each line is trimmed before matching, so indented launch lines still count.
			Enumeration e1 = v1.elements();
			while (e1.hasMoreElements()) {
				String line = ((String) e1.nextElement()).trim();
				if (line.startsWith(java_home)) { // startnms command starts.
					// Only java commands that also reference the class-path variable are checked;
					// other java lines are skipped.
					if (line.indexOf(class_path) < 0) {
						continue;
					}
					if (line.indexOf("com.adventnet.nms.startnms.NmsMainBE") != -1) { // Check
																					 // for
																					 // WebNMS
																					 // initializer.
						Enumeration keyEnu1 = toAdd_Nms_SysProps.keys();
						while (keyEnu1.hasMoreElements()) {
							String key = (String) keyEnu1.nextElement();
							String value = (String) toAdd_Nms_SysProps.get(key);
							// For key a and value b the line must contain -Da=b; one missing
							// property is enough to report the script as not yet updated.
							if (line.indexOf(new String("-D" + key + "=" + value)) != -1) {
								flag = true;
								continue;
							} else {
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							}
						}
						Enumeration keyEnu2 = toRemove_Nms_SysProps.keys();
						while (keyEnu2.hasMoreElements()) {
							String key = (String) keyEnu2.nextElement();
							String value = (String) toRemove_Nms_SysProps.get(key);
							// The opposite test: a remove entry still present means the script
							// needs rewriting.
							if (line.indexOf(new String("-D" + key + "=" + value)) != -1) {
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							} else {
								flag = true;
								continue;
							}
						}
					} // for NMS StartNms BE
					// Not an else branch, so a line naming both classes is checked against both
					// sets of tables.
					if (line.indexOf("com.adventnet.nms.util.InitWebSvr") != -1) { // Check
																					 // for
																					 // WebServer
																					 // initializer.
						Enumeration keyEnu1 = toAdd_WebServer_SysProps.keys();
						while (keyEnu1.hasMoreElements()) {
							String key = (String) keyEnu1.nextElement();
							String value = (String) toAdd_WebServer_SysProps.get(key);
							if (line.indexOf(new String("-D" + key + "=" + value)) != -1) {
								flag = true;
								continue;
							} else {
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							}
						}
						Enumeration keyEnu2 = toRemove_WebServer_SysProps.keys();
						while (keyEnu2.hasMoreElements()) {
							String key = (String) keyEnu2.nextElement();
							String value = (String) toRemove_WebServer_SysProps.get(key);
							if (line.indexOf(new String("-D" + key + "=" + value)) != -1) {
								toAdd_Nms_SysProps.clear();
								toAdd_WebServer_SysProps.clear();
								toRemove_Nms_SysProps.clear();
								toRemove_WebServer_SysProps.clear();
								return false;
							} else {
								flag = true;
								continue;
							}
						}
					} // for - Webserver StartNms BE.
				} // For - Start Nms command.
			} // For each Line.
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		// flag only becomes true when some check passed, so with no Classpath node and no Add or
		// Remove entries the method returns false and the script is copied and rewritten anyway;
		// an exception also yields false, without clearing the tables.
		return flag;
	}

	/**
	 * Appends classpathToAppend to the first CLASS_PATH= line that lacks it, writing every line to
	 * the _tmp file and then swapping that file in place of the script.
	 */
	private boolean modifyClasspath(File file) {
		FileWriter fw = null;
		String classpath_ = "CLASS_PATH=";
		boolean flag = true;
		File tmp = null;
		try {
			Vector v1 = ConfChangeUtil.getLinesInVector(file);
			tmp = new File(filePath + fileName + "_tmp");
			if (!tmp.exists()) {
				tmp.createNewFile();
			}
			fw = new FileWriter(tmp);
			// Accumulates every line written so far, so once any earlier line carries the suffix
			// no later CLASS_PATH= line gets it again.
			StringBuffer sb = new StringBuffer("");
			Enumeration e1 = v1.elements();
			while (e1.hasMoreElements()) {
				String line = ((String) e1.nextElement()).trim();
				// Example: "set CLASS_PATH=a;b" with suffix ";%X%" becomes "set
				// CLASS_PATH=a;b;%X%"; a line already containing the suffix is left as is.
				if ((line.indexOf(classpath_) != -1) && (line.indexOf(classpathToAppend) == -1)
						&& (sb.toString().indexOf(classpathToAppend) == -1)) {
					line = line.concat(classpathToAppend);
				}
				sb.append(line);
				// Lines are written trimmed with the platform line separator, so leading
				// indentation and original line endings are not kept.
				fw.write(line + System.getProperty("line.separator"));
				fw.flush();
			}
			fw.close();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
			// On a read or write failure the _tmp file is removed and the original script is left
			// as it was.
			tmp.delete();
			return flag;
		}
		try {
			boolean deleted = false;
			if (file.exists()) {
				// The original must be deleted before the rename; if deletion fails the result is
				// false and the script keeps its old content.
				deleted = file.delete();
			}
			if (deleted) {
				// When renameTo fails, copyFile writes the _tmp content over the script line by
				// line instead.
				flag = tmp.renameTo(file) || copyFile(tmp, file);
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Inserts each add property after the class-path variable on matching launch lines and cuts
	 * each remove property out, then swaps the result in the same way as modifyClasspath.
	 */
	private boolean modifySysProps(File file) {
		FileWriter fw = null;
		String java_home = null;
		String class_path = null;
		boolean flag = true;

		if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
			java_home = new String("%JAVA_HOME%\\bin\\java");
			class_path = "%CLASS_PATH%";
		} else {
			java_home = "$JAVA_HOME/bin/java";
			class_path = "$CLASS_PATH";
		}

		File tmp = null;
		try {
			Vector v1 = ConfChangeUtil.getLinesInVector(file);
			tmp = new File(filePath + fileName + "_tmp");
			if (!tmp.exists()) {
				tmp.createNewFile();
			}
			fw = new FileWriter(tmp);
			Enumeration e1 = v1.elements();
			while (e1.hasMoreElements()) {
				String line = ((String) e1.nextElement()).trim();
				if (line.startsWith(java_home) && line.indexOf(class_path) >= 0) { // For - Start Nms command.
					String CLASS_PATH_ENV = null;
					String CLASS_PATH_STR = null;
					int ifor2 = 0;
					// Computed once per line; insertions always land after the token, so this
					// index stays valid for every later split, including the WebServer section.
					ifor2 = line.indexOf(class_path);
					if (line.indexOf("com.adventnet.nms.startnms.NmsMainBE") != -1) { // Check
																					 // for
																					 // WebNMS
																					 // initializer.
						Enumeration keyEnu1 = toAdd_Nms_SysProps.keys();
						while (keyEnu1.hasMoreElements()) {
							if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
								// Splits just past the token; for "java -cp %CLASS_PATH% Main",
								// key a and value b, the result is "java -cp %CLASS_PATH% -Da=b
								// Main".
								CLASS_PATH_ENV = line.substring(0, ifor2 + ("%CLASS_PATH%").length());
								CLASS_PATH_STR = line.substring(ifor2 + ("%CLASS_PATH%").length());
							} else {
								CLASS_PATH_ENV = line.substring(0, ifor2 + ("$CLASS_PATH").length());
								CLASS_PATH_STR = line.substring(ifor2 + ("$CLASS_PATH").length());
							}
							String key2 = (String) keyEnu1.nextElement();
							String appendProp = (new String(" -D" + key2 + "=").concat((String) toAdd_Nms_SysProps.get(key2)));
							// Skipping properties already present keeps a rerun from adding
							// duplicates.
							if (line.indexOf(appendProp) == -1) {
								if (CLASS_PATH_ENV != null) {
									line = CLASS_PATH_ENV + appendProp + CLASS_PATH_STR;
								}
							}
						}
						Enumeration keyEnu2 = toRemove_Nms_SysProps.keys();
						while (keyEnu2.hasMoreElements()) {
							String key = (String) keyEnu2.nextElement();
							String value = (String) toRemove_Nms_SysProps.get(key);
							String strcheck = new String("-D" + key + "=" + value);
							int checkLength = strcheck.length();
							int indexToremove = line.indexOf(strcheck);
							if (indexToremove != -1) {
								// Cuts from the character before the match, normally the
								// separating space, to the end of the match: "... -Da=b Main"
								// becomes "... Main". The line starts with the java prefix, so the
								// match index is above zero.
								String tmpStr = line.substring(0, indexToremove - 1);
								tmpStr = tmpStr + line.substring(indexToremove + checkLength);
								if (tmpStr != null) {
									line = tmpStr;
								}
							}
						}

					} // for NMS StartNms BE
					// Also runs after the NmsMainBE edits on the same line, so a line naming both
					// classes gets both sets of changes.
					if (line.indexOf("com.adventnet.nms.util.InitWebSvr") != -1) { // Check
																					 // for
																					 // WebServer
																					 // initializer.
						Enumeration keyEnu1 = toAdd_WebServer_SysProps.keys();
						while (keyEnu1.hasMoreElements()) {
							if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
								CLASS_PATH_ENV = line.substring(0, ifor2 + ("%CLASS_PATH%").length());
								CLASS_PATH_STR = line.substring(ifor2 + ("%CLASS_PATH%").length());
							} else {
								CLASS_PATH_ENV = line.substring(0, ifor2 + ("$CLASS_PATH").length());
								CLASS_PATH_STR = line.substring(ifor2 + ("$CLASS_PATH").length());
							}
							String key2 = (String) keyEnu1.nextElement();
							String appendProp = (new String(" -D" + key2 + "=").concat((String) toAdd_WebServer_SysProps.get(key2)));
							if (line.indexOf(appendProp) == -1) {
								if (CLASS_PATH_ENV != null) {
									line = CLASS_PATH_ENV + appendProp + CLASS_PATH_STR;
								}
							}
						}
						Enumeration keyEnu2 = toRemove_WebServer_SysProps.keys();
						while (keyEnu2.hasMoreElements()) {
							String key = (String) keyEnu2.nextElement();
							String value = (String) toRemove_WebServer_SysProps.get(key);
							String strcheck = new String("-D" + key + "=" + value);
							int checkLength = strcheck.length();
							int indexToremove = line.indexOf(strcheck);
							if (indexToremove != -1) {
								String tmpStr = line.substring(0, indexToremove - 1);
								tmpStr = tmpStr + line.substring(indexToremove + checkLength);
								if (tmpStr != null) {
									line = tmpStr;
								}
							}
						}
					} // for - Webserver StartNms BE.
				} // For - Start Nms command.
				// Every line, changed or not, is written trimmed with the platform line separator.
				fw.write(line + System.getProperty("line.separator"));
				fw.flush();
			} // For each Line.
			fw.close();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
			// A failure discards the _tmp file and leaves the script untouched.
			tmp.delete();
			return flag;
		}
		try {
			boolean deleted = false;
			if (file.exists()) {
				deleted = file.delete();
			}
			if (deleted) {
				// Same swap as in modifyClasspath: rename first, then copy the content if the
				// rename fails.
				flag = tmp.renameTo(file) || copyFile(tmp, file);
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Rewrites target line by line with the platform separator; returns false on an IOException,
	 * and close errors in the finally block are ignored.
	 */
	private boolean copyFile(File source, File target) {
		FileWriter fw = null;
		BufferedReader br = null;
		try {
			if (!source.exists()) {
				// A missing source is created empty, so the target ends up empty rather than the
				// call failing.
				source.createNewFile();
			}
			br = new BufferedReader(new FileReader(source));
			fw = new FileWriter(target);
			String lineToWrite = br.readLine();
			while (lineToWrite != null) {
				fw.write(lineToWrite + System.getProperty("line.separator"));
				lineToWrite=br.readLine();
			}
			fw.flush();
		} catch (IOException ex1) {
			ex1.printStackTrace();
			return false;
		} finally {
			try {
				if (fw != null)
					fw.close();
				if (br != null)
					br.close();
			} catch (Exception exc1) {
			}
		}
		return true;
	}

	/**
	 * Walks the config tree: a Classpath child sets classpathToAppend, and Applications/<app
	 * name>/Add or Remove/<entry> fills the table for that app. Repeated keys overwrite earlier
	 * values, and with several Classpath nodes the last one wins.
	 */
	public void getConfChanges(XMLNode node) {
		XMLNode sNode = null;
		Enumeration anEnum = node.children();
		while (anEnum.hasMoreElements()) {
			sNode = (XMLNode) anEnum.nextElement();
			if (sNode.getNodeName().equals("Classpath")) {
				String classpath_val="";
				classpath_val = (String) sNode.getAttribute("value");
				// Compared ignoring case here, while the entries below need exactly "true" or
				// "false".
				if (((String) sNode.getAttribute("from_setEnv")).equalsIgnoreCase("true")) {
					if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
						// On Windows the value becomes an environment reference with ';' as
						// separator; on Unix ':' and '$' are used instead.
						classpathToAppend = new String(";%" + classpath_val + "%");
					} else {
						classpathToAppend = new String(":$" + classpath_val);
					}
				} else {
					if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
						classpathToAppend = new String(";" + classpath_val);
					} else {
						classpathToAppend = new String(":" + classpath_val);
					}
				}
			}
			if (sNode.getNodeName().equals("Applications")) {
				Enumeration anEnum2 = sNode.children();
				while (anEnum2.hasMoreElements()) {
					String processName = null;
					XMLNode node2 = (XMLNode) anEnum2.nextElement();
					processName = (String) node2.getAttribute("name");
					// Only these two class names map to a table; entries under any other
					// application name match neither branch below and are dropped.
					if (processName.equals("com.adventnet.nms.util.InitWebSvr")) {
						processName = "WebServer";
					} else if (processName.equals("com.adventnet.nms.startnms.NmsMainBE")) {
						processName = "WebNMS";
					}
					Enumeration anEnum3 = node2.children();
					while (anEnum3.hasMoreElements()) {
						XMLNode node3 = (XMLNode) anEnum3.nextElement();
						if (node3.getNodeName().equals("Add")) {
							Enumeration anEnum4 = node3.children();
							while (anEnum4.hasMoreElements()) {
								XMLNode node4 = (XMLNode) anEnum4.nextElement();
								String key = (String) node4.getAttribute("name");
								String value = (String) node4.getAttribute("value");
								String from_setEnv = (String) node4.getAttribute("from_setEnv");
								if (processName.equals("WebServer")) {
									// A from_setEnv of "true" wraps the value as an environment
									// reference and "false" keeps it literal; any other value adds
									// nothing.
									if (from_setEnv.equals("true")) {
										if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
											value = new String("%" + value + "%");
											toAdd_WebServer_SysProps.put(key, value);
										} else {
											value = new String("$" + value);
											toAdd_WebServer_SysProps.put(key, value);
										}
									}
									if (from_setEnv.equals("false")) {
										toAdd_WebServer_SysProps.put(key, value);
									}
								} else if (processName.equals("WebNMS")) {
									if (from_setEnv.equals("true")) {
										if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
											value = new String("%" + value + "%");
											toAdd_Nms_SysProps.put(key, value);
										} else {
											value = new String("$" + value);
											toAdd_Nms_SysProps.put(key, value);
										}
									}
									if (from_setEnv.equals("false")) {
										toAdd_Nms_SysProps.put(key, value);
									}
								}
							}
						}
						// Remove entries are prepared the same way, so their text matches what the
						// rewrite searches for on the launch line.
						if (node3.getNodeName().equals("Remove")) {
							Enumeration anEnum4 = node3.children();
							while (anEnum4.hasMoreElements()) {
								XMLNode node4 = (XMLNode) anEnum4.nextElement();
								String key = (String) node4.getAttribute("name");
								String value = (String) node4.getAttribute("value");
								String from_setEnv = (String) node4.getAttribute("from_setEnv");
								if (processName.equals("WebNMS")) {
									if (from_setEnv.equals("true")) {
										if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
											value = new String("%" + value + "%");
											toRemove_Nms_SysProps.put(key, value);
										} else {
											value = new String("$" + value);
											toRemove_Nms_SysProps.put(key, value);
										}
									}
									if (from_setEnv.equals("false")) {
										toRemove_Nms_SysProps.put(key, value);
									}
								} else if (processName.equals("WebServer")) {
									if (from_setEnv.equals("true")) {
										if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
											value = new String("%" + value + "%");
											toRemove_WebServer_SysProps.put(key, value);
										} else {
											value = new String("$" + value);
											toRemove_WebServer_SysProps.put(key, value);
										}
									}
									if (from_setEnv.equals("false")) {
										toRemove_WebServer_SysProps.put(key, value);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
