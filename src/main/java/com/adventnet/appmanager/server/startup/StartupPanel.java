package com.adventnet.appmanager.server.startup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The image of the splash screen, sized to the image, with the current start-up message drawn
 * over its lower part.
 */
public class StartupPanel extends JPanel {

	private final ImageIcon image;
	private final boolean removeProgress;
	private String message = "";

	public StartupPanel(String imageLocation, boolean removeProgress) {
		this.image = SplashScreen.createImageIcon(imageLocation);
		this.removeProgress = removeProgress;
		// ImageIcon reports -1 when the image did not load; the floor of 1 keeps the size
		// positive.
		int width = Math.max(image.getIconWidth(), 1);
		int height = Math.max(image.getIconHeight(), 1);
		setPreferredSize(new Dimension(width, height));
		setSize(width, height);
	}

	public void showString(String str) {
		// drawString rejects null, so null is kept as an empty message.
		message = str == null ? "" : str;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		image.paintIcon(this, g, 0, 0);
		g.setColor(Color.BLACK);
		// Without the progress bar below it, the message takes the place of the bar.
		int y = getHeight() - (removeProgress ? 8 : 20);
		// x is 10; y is 8 or 20 pixels above the bottom edge.
		g.drawString(message, 10, y);
	}
}
