package com.adventnet.nms.util;

import com.adventnet.nms.fe.utils.NmsFEUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers of the Java client's screens (applet and frames): localized strings, the client's font,
 * images from the web server, the placing of windows and the web protocol of the server.
 */
public class NmsClientUtil
{
	private NmsClientUtil()
	{
	}

	/** The localized text of the key (the key itself when it has none). */
	public static String GetString(String key)
	{
		return NmsFEUtil.GetString(key);
	}

	/** The protocol the client reaches the web server with. */
	public static String getProtocolName()
	{
		return "http"; //NO I18N
	}

	/** The font of the client's menus and buttons. */
	public static Font getFont()
	{
		return new Font("Dialog", Font.PLAIN, 12); //NO I18N
	}

	/** The image at the URL; null for a malformed URL. */
	public static Image getImage(String url)
	{
		try
		{
			// The image loads in the background: an unreachable URL still gives an Image, only a
			// malformed one gives null.
			return Toolkit.getDefaultToolkit().getImage(new URL(url));
		}
		catch(MalformedURLException e)
		{
			System.err.println(GetString("Invalid image URL ") + url);
			return null;
		}
	}

	/** Places the window in the middle of the screen. */
	public static void centerWindow(Window window)
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		// The window's size must be set first, as a 0x0 window puts its corner at the middle. E.g.
		// screen 1280x1024, window 400x300 gives (440, 362); a window larger than the screen stays
		// at 0.
		window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}
}
