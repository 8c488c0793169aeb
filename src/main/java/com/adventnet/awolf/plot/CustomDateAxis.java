package com.adventnet.awolf.plot;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.Tick;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * A date axis whose tick labels are drawn turned by an angle (setAngle, in radians), so that
 * long date labels on the domain axis of a time chart don't run into each other.
 */
public class CustomDateAxis extends DateAxis
{
	private double angle = 0.0;

	public CustomDateAxis(String label)
	{
		super(label);
	}

	/**
	 * Sets the angle, in radians, by which the tick labels are turned (clockwise).
	 */
	public void setAngle(double angle)
	{
		this.angle = angle;
		// Fires a change event so the chart is drawn again with the new angle.
		fireChangeEvent();
	}

	public double getAngle()
	{
		return angle;
	}

	protected List refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge)
	{
		List ticks = super.refreshTicksHorizontal(g2, dataArea, edge);
		// Angle 0 keeps the superclass ticks untouched.
		if (angle == 0.0)
		{
			return ticks;
		}
		// Labels above the axis hang from their bottom-left corner and others from their top-left.
		// The rotation anchor is the same point, so text turns about the tick.
		TextAnchor anchor = (edge == RectangleEdge.TOP) ? TextAnchor.BOTTOM_LEFT : TextAnchor.TOP_LEFT;
		List result = new ArrayList(ticks.size());
		for (Iterator it = ticks.iterator(); it.hasNext();)
		{
			Object tick = it.next();
			// Ticks that are not DateTicks are kept as they are.
			if (tick instanceof DateTick)
			{
				DateTick dt = (DateTick) tick;
				result.add(new DateTick(dt.getTickType(), dt.getDate(), dt.getText(), anchor, anchor, angle));
			}
			else
			{
				result.add(tick);
			}
		}
		return result;
	}

	/**
	 * The height the turned tick labels take, so that the axis reserves room for them.
	 */
	protected double findMaximumTickLabelHeight(List ticks, Graphics2D g2, Rectangle2D drawArea, boolean vertical)
	{
		if (angle == 0.0)
		{
			return super.findMaximumTickLabelHeight(ticks, g2, drawArea, vertical);
		}
		// The tick label font is set first so the metrics match the labels as drawn.
		g2.setFont(getTickLabelFont());
		FontMetrics fm = g2.getFontMetrics();
		double sin = Math.abs(Math.sin(angle));
		double cos = Math.abs(Math.cos(angle));
		double result = 0.0;
		for (Iterator it = ticks.iterator(); it.hasNext();)
		{
			Tick tick = (Tick) it.next();
			if (tick.getText() != null)
			{
				double w = fm.stringWidth(tick.getText());
				double h = fm.getHeight();
				// Height of a w by h box turned by the angle. At pi/4 with w 60 and h 12: 60*0.707
				// + 12*0.707 is about 50.9.
				result = Math.max(result, w * sin + h * cos);
			}
		}
		return result + getTickLabelInsets().getTop() + getTickLabelInsets().getBottom();
	}
}
