package com.adventnet.awolf.chart.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

/**
 * The fonts of the charts ChartInfo draws. Charts are drawn in Verdana when the host has it;
 * otherwise in the JDK's logical SansSerif font, the backup font, and useBackupFont is true
 * (AMServerFramework.checkAndNotifyUserToInstallFont then tells the administrators to install
 * the font).
 */
public class ChartUtil
{
	private static final String CHART_FONT = "Verdana";
	private static final String BACKUP_FONT = Font.SANS_SERIF;

	/**
	 * True when the chart font is not installed and the backup font is used instead.
	 */
	public static boolean useBackupFont = !isFontInstalled(CHART_FONT);

	/**
	 * Must stay below useBackupFont: static fields initialise in text order, and above it
	 * useBackupFont would still read false.
	 */
	private static final String fontName = useBackupFont ? BACKUP_FONT : CHART_FONT;

	private static boolean isFontInstalled(String family)
	{
		try
		{
			String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < families.length; i++)
			{
				// Family names are compared ignoring case.
				if (families[i].equalsIgnoreCase(family))
				{
					return true;
				}
			}
		}
		catch (Throwable t)
		{
			// No font configuration at all on this host: only the backup font can be used.
		}
		return false;
	}

	/**
	 * The font of axis labels and pie section labels.
	 */
	public static Font getDefaultFont()
	{
		return new Font(fontName, Font.PLAIN, 11);
	}

	public static Font getTitleFont()
	{
		return new Font(fontName, Font.BOLD, 12);
	}

	public static Font getSubTitleFont()
	{
		return new Font(fontName, Font.PLAIN, 10);
	}

	public static Font getTickLabelFont()
	{
		return new Font(fontName, Font.PLAIN, 10);
	}

	/**
	 * The font of the values written on bars.
	 */
	public static Font getItemFont()
	{
		return new Font(fontName, Font.PLAIN, 9);
	}

	/**
	 * The chart font in the style and size of the given legend item font.
	 */
	public static Font getLegendItemFont(Font current)
	{
		if (current == null)
		{
			return new Font(fontName, Font.PLAIN, 10);
		}
		// Only the family changes. Style and size are kept from the given font.
		return new Font(fontName, current.getStyle(), current.getSize());
	}

	/**
	 * The backup font, present on every host: used for the small dial charts.
	 */
	public static Font getBackupFont()
	{
		return new Font(BACKUP_FONT, Font.PLAIN, 10);
	}
}
