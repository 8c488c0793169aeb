package com.adventnet.tools.launcher;

import javax.swing.JPanel;

/**
 * The settings panel of one application of the launcher: it shows the application's start
 * parameters and hands them back as one string (getProperties), which the launcher keeps and gives
 * back to it (setProperties).
 */
public abstract class LauncherInterface extends JPanel
{
	/**
	 * The form of the string is up to each panel; the launcher only stores it and hands it back.
	 */
	public abstract String getProperties();

	public abstract void setProperties(String properties);
}
