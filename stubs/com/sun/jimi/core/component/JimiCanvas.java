// Stand-in for the Jimi image library (com.sun.jimi.core.component.JimiCanvas): a canvas that loads and shows an image from a URL, here through javax.imageio.
package com.sun.jimi.core.component;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class JimiCanvas extends Canvas {
	private static final long serialVersionUID = 1L;

	private Image image;

	/** Loads the image; a format javax.imageio cannot read is left to the AWT toolkit. */
	public void setImageLocation(URL location) {
		Image loaded = null;
		try {
			loaded = ImageIO.read(location);
		} catch (IOException e) {
			loaded = null;
		}
		image = loaded != null ? loaded : Toolkit.getDefaultToolkit().createImage(location);
		repaint();
	}

	public Image getImage() {
		return image;
	}

	@Override
	public void paint(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0, this);
		}
	}
}
