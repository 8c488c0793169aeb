package com.adventnet.awolf.plot;

import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.PieDataset;

/**
 * The 3D pie plot of the product's pie charts (ChartInfo.generatePieChart sets its look).
 */
public class AMPiePlot3D extends PiePlot3D
{
	/**
	 * Behaves as PiePlot3D. The look is set by the caller after construction.
	 */
	public AMPiePlot3D(PieDataset dataset)
	{
		super(dataset);
	}
}
