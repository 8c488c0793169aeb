package com.adventnet.awolf.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.Hashtable;

import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.jupiter.api.Test;

/**
 * A pie chart of two sections whose colours the caller set through setColors.
 */
class ChartInfoTest
{
    @Test
    void pieChartTakesTheColoursSetBySetColors() throws Exception
    {
        DefaultPieDataset data = new DefaultPieDataset();
        data.setValue("Critical", 30);
        data.setValue("Clear", 70);
        Hashtable<String, String> colors = new Hashtable<>();
        colors.put("Critical", "#800080");
        colors.put("Clear", "#008000");
        ChartInfo chart = new ChartInfo();
        chart.setColors(colors);

        PiePlot plot = (PiePlot) chart.generatePieChart(data).getPlot();

        assertEquals(new Color(128, 0, 128), plot.getSectionPaint("Critical"));
        assertEquals(new Color(0, 128, 0), plot.getSectionPaint("Clear"));
    }
}
