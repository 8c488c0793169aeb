/*
 * Draws its own stored string rotated a quarter turn in paintComponent, instead of JLabel's text;
 * setText and setBackground notify listeners and repaint.
 */
package com.adventnet.nms.examples.routermap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class VerticalLabel extends JLabel
{
	private String text = "";

	public VerticalLabel()
	{
		setOpaque(true);
	}

	public void setLabel(String text)
	{ 
	}

	public void setText(String text)
	{
		String old = this.text;
		this.text = text;
		firePropertyChange("text", old, text);

		// Layout is redone when the strings differ or when either is null, even if both are.
		if ( text == null || old == null || !text.equals(old) )
		{
			revalidate();
			repaint();
		}
	}

	public void setBackground(Color color)
	{
		Color old = getBackground();
		super.setBackground(color);

		if ( old == null ? color != null && !color.equals(old) : !old.equals(color) )
		{
			firePropertyChange("background", old, color);
			repaint();
		}
	}

	public void paintComponent(Graphics g)
	{
		// The rotation is applied to a copy, so disposing it leaves the caller's graphics
		// transform unchanged.
		g = g.create();
		((Graphics2D)g).rotate(Math.PI/2);
		g.drawString(this.text, 0, 0);
		g.dispose();
	}
}
