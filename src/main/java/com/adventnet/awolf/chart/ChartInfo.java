/*
 * Holds the settings for one server-side chart (size, titles, axis labels, colours, scale options,
 * zoom) as bean properties, and turns them into JFreeChart charts saved as JPEG files. Each
 * getXxxAsJPG method calls its matching generate or create method. That method pulls a dataset
 * from the DatasetProducer given to setDataSet and styles a chart, then getChartImage writes the
 * chart to a randomly named file and returns its absolute path. Width and height are strings
 * parsed with Integer.parseInt at that point, so they must be set before any JPG method runs.
 * TIME_CHART_COLORS, sevenThirtyMAValue and plotGraphValue are static, so they are shared by every
 * instance.
 */
package com.adventnet.awolf.chart;

import com.adventnet.awolf.chart.util.ChartUtil;
import com.adventnet.awolf.data.DatasetProducer;
import com.adventnet.awolf.plot.AMPiePlot3D;
import com.adventnet.awolf.plot.CustomDateAxis;
import com.adventnet.nms.util.NmsUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.AttributedString;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.RandomStringUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.xy.DefaultXYItemRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.SubSeriesDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Minute;
import org.jfree.data.time.MovingAverage;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;
import org.jfree.util.Rotation;
import org.jfree.util.TableOrder;

public class ChartInfo
{
	protected String datasetproducer = null;
	protected String height = null;
	protected String width = null;
	protected String link = null;
	protected String legend   = "true";
	protected String legendanchor = "south";
	
	protected String movingAverage = null;
	protected String movingAverageName = null;
        /**
         * Each of these flags is set by comparing two literals, so shape, url, circular1, decimal,
         * customDateAxis, sortgraph and modifyRangeValues start false and tooltip starts true.
         * generateTimeChart resets shape from plotGraphValue on every call, so a value given to
         * setShape lasts only until the next time chart is built.
         */
        protected boolean shape="false".equals("true");
        /**
         * When true, generatePieChart installs a CustomURLGenerator, which looks up each section's
         * link in the urls table.
         */
        protected boolean url="false".equals("true");
        /**
         * When true, generatePieChart installs an AMToolTipGenerator on the pie plot.
         */
        protected boolean tooltip="true".equals("true");
	protected boolean circular1 ="false".equals("true");
	/**
	 * Chooses the pie label format in CustomLabelGenerator: true casts each value to Double and
	 * prints two or three decimals, false truncates the value to an int.
	 */
	protected boolean decimal="false".equals("true");
	protected boolean pieDataSet = false;
	protected String msFont = "VERDANA-PLAIN-11";
	protected String units="";
	/**
	 * Resolved through NmsUtil.GetString once, when the instance is built, so a later change of
	 * the resource text does not reach an existing instance.
	 */
	protected String nodatamessage=NmsUtil.GetString("am.webclient.manager.slatab.nodatamessage.text");
	private boolean nodata=false; 
	protected boolean customDateAxis="false".equals("true");
	protected double customAngle=0.39269908169872414;

	public HashMap<String, String> getZcdata() {
		return zcdata;
	}

	public void setZcdata(HashMap<String, String> zcdata) {
		this.zcdata = zcdata;
	}

        protected HashMap<String, String> zcdata = new HashMap<>();
	/**
	 * Percentage by which getChartImage enlarges both image sides. -1 means the image is written
	 * at the requested size, and 0 gives the same size through the zoom arithmetic.
	 */
	protected float zoomLevel = -1;
    protected String zoomName = null;
	/**
	 * SimpleDateFormat pattern for the time chart's date axis. generateTimeChart reads this field
	 * directly, so a null value leaves the axis format alone, even though getDateFormat reports
	 * "HH:mm" for that case.
	 */
	private String dateformat=null;
	/**
	 * Time zone id for the time chart's date axis. When it is set it takes precedence over
	 * dateformat, and the axis then uses the default time-only DateFormat in that zone.
	 */
	protected String timezoneid =null;
	/**
	 * Line colour code for the sparkline: 0 to 4 pick fixed colours and anything else gives blue.
	 * Adding 100 also requests a tinted background, and generateSparkSeriesChart removes those 100
	 * from this field when it applies the tint.
	 */
	private int seriesColor = 0;
	
	/**
	 * Moving average window in days, kept as text and shared by all instances. generateTimeChart
	 * multiplies it by 24 to get the period count, so it must parse as an int.
	 */
	public  static String sevenThirtyMAValue  ="1";
	/**
	 * Shared switch for point markers on time charts: the exact text "false" turns them off, and
	 * any other value, null included, turns them on.
	 */
	public static String plotGraphValue = null;
	/**
	 * Paint for series 0 in the XY area and stacked XY area charts; other series keep the
	 * renderer's default paints.
	 */
	private Paint seriesPaintColor = Color.RED;

    protected String chartTitle      = "";
    protected String subTitle        = "";
    /**
     * "SubSeriesDataset" makes generateXYAreaChart unwrap the producer's result through
     * getParent(); any other value makes it cast the result straight to TimeSeriesCollection.
     */
    protected String dataSetType = "TimeSeriesCollection";
	/**
	 * The values "cpucore" and "cpuEntitlementPercentageBgImage" switch the time chart to
	 * black-background styling with green gridlines; "cpucore" together with a "%" unit also caps
	 * the y axis at 100.
	 */
	private String timeChartBGImage = "default";
	private boolean sortgraph = "false".equals("true");
	/**
	 * Y-axis scaling mode: "userdefined" and "autoscale" make generateTimeChart rescale large
	 * series against maxscale, and any other value leaves the data untouched.
	 */
	private String graphscale = "noscale";
	/**
	 * Bounds of the y axis as text. Double.valueOf parses them wherever they are used, so
	 * non-numeric text fails there. "autoscale" overwrites them with 0 and 100.
	 */
	private String minscale = "0";
	private String maxscale ="100";
	/**
	 * Compared only with "%", and only together with the "cpucore" background image, to fix the
	 * time chart's upper bound at 100.
	 */
	private String yAixsUnit = "default";

	/**
	 * HSB form of the RGB grey (89, 89, 89), converted back with Color.getHSBColor to paint the
	 * upper-case chart titles.
	 */
	private float[] headinghsbvals = Color.RGBtoHSB(89, 89, 89, null);
	
	/**
	 * Set by generateTimeChart to whether any series was rescaled. When true under autoscale or
	 * userdefined, the y axis range is pinned to minscale..maxscale.
	 */
	private boolean modifyRangeValues = "false".equals("true");	
    
	/**
     * Returns the date format if any.
     */
    public String getDateFormat()
    {
    	// Returns "HH:mm" when no pattern has been set, but generateTimeChart reads the field
    	// itself and does not use this fallback.
    	if (dateformat == null) {
    		return "HH:mm";
    	} else {
    		return dateformat;
    	}
    }

	/**
     * Sets the date format.
     */
    public void setDateFormat(String s)
    {
	 dateformat=s;
    }

    /**
     * Returns the dataset for this chart.
     */
    public DatasetProducer getDataSet()
    {
		return dataSetProducer;
    }

    /**
     * Sets the dataset for this chart.
     */
    public void setDataSet(DatasetProducer dataSetProducer)
    {
		this.dataSetProducer=dataSetProducer;
    }

	/**
	 * Source of the data for every chart. Each generator calls produceDataset(null) on it and
	 * casts the result to the type its chart needs: SubSeriesDataset, DefaultPieDataset,
	 * DefaultValueDataset, CategoryDataset, TableXYDataset or TimeSeriesCollection. Outside the
	 * bar charts' catch blocks, a producer of the wrong type ends in a ClassCastException.
	 */
	private DatasetProducer dataSetProducer=null;

	/**
	* Sets a boolean value, if true then modify the minimum and maximum range values
	* of the y-axis in the time chart.
	*/
	public void setModifyRangeValues(boolean range)
	{
		modifyRangeValues=range;
	}
	
	public boolean getModifyRangeValues()
	{
		return modifyRangeValues;
	}
	/**
	 * Returns the nodata flag.
	 */
	public boolean getNodata()
	{
		return nodata;
	}
	
	/**
	 * Set isdatapresent flag(true/false) . 
	 */

	public void setNodata(boolean isdatapresent)
	{
		// Stores the argument as nodata without inverting it, whatever the parameter name says.
		nodata=isdatapresent;
	}
	
	/**
	 * Returns the nodatamessage .
	 */

	public String getNodatamessage()
	{
		return nodatamessage;
	}

	/*
	 * Set the nodatamessage.
	 */
	public void setNodatamessage(String message)
	{
         this.nodatamessage=message;
	}

	/**
	 * Returns the Units .
	 */
		 
	public String getUnits()
	{
		return units;
	}

	/*
	 * Set the units.
	 */
	public void setUnits(String units)
	{
         this.units=units;
	}

	public String getFont()
	{
		return msFont;
	}
	
	public void setFont(String font)
	{
		msFont=font;
	}

	/**
	 * Sets a boolean value, if true then show designed custom date pattern for x-axis.
	 * Used by the CustomDateAxis.
	 */
		 
	public void setCustomDateAxis(boolean flag)
	{
		customDateAxis=flag;
	}

	/**
	 * Returns a boolean value, if true then use designed custom date pattern for x-axis.
	 * Used by the CustomDateAxis.
	 */
	 
	public boolean getCustomDateAxis()
	{
		return customDateAxis;
	}
	
	/**
	 * Set the angle value for Custom component.
	 */
	 
	public void setCustomAngle(double value)
	{
		customAngle=value;
	}

	/**
	 * Returns the angle value for Custom component.
	 */
		 
	public double getCustomAngle()
	{
		return customAngle;
	}

	/**
	 * Sets the image name which will be used as a background for timechart.
	 */

	public void setBgImage(String image)
	{
		this.timeChartBGImage = image;
	}

	/**
	 * Returns image name to load as a background for timechart.
	 */
		 
	public String getBgImage()
	{
		return this.timeChartBGImage;
	}

	/**
	 * Sets a boolean value sortgraph, if true then sort the graph data series.
	 */
		 
	public void setSortgraph(boolean widget)
	{
		this.sortgraph = widget;
	}
	
	/**
	 * Sets the graphscale value.
	 */
		 
	public void setGraphscale(String scale)
	{
		this.graphscale = scale;
	}

	/**
	 * Returns the graphscale value.
	 */
	 
	public String getGraphscale()
	{
		return this.graphscale;
	}

	/**
	 * Sets Y-Axis unit.
	 */
	 
	public void setYaxisUnit(String unit)
	{
		this.yAixsUnit = unit;
	}
	
	/**
     * Sets Y-Axis minimum range value
     */
     
	public void setMinscale(String min)
	{
		this.minscale = min;
	}
	
	/**
	 * Sets Y-Axis maximum range value
	 */	
	public void setMaxscale(String max)
	{
		this.maxscale = max;
	}
	
	/**
	 * Returns Y-Axis minimum range value
	 */	
	public String getMinscale()
	{
		return this.minscale;
	}
	
	/**
	 * Returns Y-Axis maximum range value
	 */	
	public String getMaxscale()
	{
		return this.maxscale;
	}
	
    /**
     * Returns Y-Axis unit.
     */
    
	public String getYaxisUnit()
	{
		return this.yAixsUnit;
	}
	
	/**
	 * Returns the Attribute ID.
	 */
	public String getAttributeId() {
		return attributeId;
	}

	/**
	 * Sets the Attribute ID.
	 */
	public void setAttributeId(String attributeId) {
		this.attributeId = attributeId;
	}
	
	/**
	 * Returns the Resource ID.
	 */
	public String getResourceId() {
		return resourceId;
	}

	/**
	 * Sets the Resource ID.
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Joined as resourceId + "_" + attributeId to form the key that createCustomMeterChart uses to
	 * look up a threshold configuration. Both start as empty strings, which gives the key "_".
	 */
	protected String resourceId = "";
	protected String attributeId = "";

	/**
	 * Maps pie section keys to link strings for CustomURLGenerator. While it is null, pies get no
	 * links even when url is true.
	 */
	protected Hashtable urls=null;
	

    /**
     * Eight identical paints, so every bar in a bar chart without barcolor gets the same blue,
     * whichever index the renderer picks.
     */
    public static final Paint[] BAR_CHART_COLORS = {
	    new Color(0x47, 0xbe, 0xfa),
	    new Color(0x47, 0xbe, 0xfa),
	    new Color(0x47, 0xbe, 0xfa),
	    new Color(0x47, 0xbe, 0xfa),
	    new Color(0x47, 0xbe, 0xfa),
	    new Color(0x47, 0xbe, 0xfa),
	    new Color(0x47, 0xbe, 0xfa),
	    new Color(0x47, 0xbe, 0xfa)
        };
		
   public static final Paint[] PIE_CHART_COLORS = {
	    	    new Color(0x00, 0xff, 0x00),//green
				new Color(0xff, 0x00, 0x00),//red
				new Color(0xff,0xff,0xc6),//yellow
				new Color(0xa5,0xe7,0xe7),//blue	
				new Color(0xff,0x84,0x84),//pink
				new Color(0xc6,0xc6,0xff),//purple
				new Color(0x63,0x00,0x84),
				new Color(0x00,0x84,0xc6)//light blue
        };
	
    /**
     * Default stacked bar colours when barcolor is null: series row 0 gets the light green paint
     * and row 1 the light red one.
     */
    public static final Paint[] BAR_CHART_UP_DOWN_COLORS = {
	    new Color(0x98, 0xff, 0x96),
	    new Color(0xff, 0x59, 0x59)
        };
    /**
     * Default per-series paints for time charts, eleven entries. The array is static and its
     * elements can be replaced: generateTimeChart rewrites entry 0 on every call according to the
     * background image, which affects every instance.
     */
    public static final Paint[] TIME_CHART_COLORS = { Color.GREEN.darker(), Color.BLUE.darker(), Color.MAGENTA.darker(), Color.CYAN.darker(), Color.PINK.darker(), Color.DARK_GRAY.darker(), Color.ORANGE.darker(), Color.YELLOW.darker(), Color.RED.darker(), Color.BLACK.darker(), new Color(0x47, 0xbe, 0xfa)};

    protected String xAxisLabel      = "";
    protected String yAxisLabel      = "";
	
	public String getZohocharts() {
		return zohocharts;
	}

	public void setZohocharts(String zohocharts) {
		this.zohocharts = zohocharts;
	}

	protected String zohocharts = "false";
	
	public String getXaxisLabel()
	{
		return xAxisLabel;
	}
	public void setXaxisLabel(String xAxisLabel)
	{
		this.xAxisLabel= xAxisLabel;
	}
	public String getYaxisLabel()
	{
		return yAxisLabel;
	}
	public void setYaxisLabel(String yAxisLabel)
	{
		this.yAxisLabel= yAxisLabel;
	}
	public void setUrl(boolean url)
	{
		this.url=url;
	}
	public boolean getUrl()
	{
		return this.url;
	}
        public void setTooltip(boolean tooltip)
	{
		this.tooltip=tooltip;
	}
	public boolean getTooltip()
	{
		return this.tooltip;
	}

	public void setLegend(String legend)
	{
		this.legend=legend;
	}

	public String getLegend()
	{
		return this.legend;
	}

	public String getDataSetProducer()
	{
		return datasetproducer;
	}
	public void setDataSetProducer(String datasetproducer)
	{
		this.datasetproducer=datasetproducer;
	}
	public void setWidth(String width)
	{
		this.width=width;
	}

	public String getWidth()
	{
		return width;
	}

	public void setHeight(String height)
	{
		this.height=height;
	}

	public String getHeight()
	{
		return height;
	}

	public void setLegendanchor(String args)
	{
		this.legendanchor=args;
	}

	public String getLegendanchor()
	{
		return legendanchor;
	}

	public void setCircular(boolean circular)
	{
		circular1=circular;
	}

	public boolean getCircular()
	{
		return circular1;
	}

	public void setDecimal(boolean decimal)
	{
		this.decimal=decimal;
	}

	public boolean getDecimal()
	{
		return decimal;
	}
	
	/**
	 * Resolves webclient/temp under the AWOLF_ROOTDIR system property, or under ../webapps/ROOT
	 * relative to the working directory when that property is unset. It creates the folder if it
	 * is missing, then sets java.io.tmpdir to the folder's absolute path for the whole JVM before
	 * returning that path.
	 */
	protected static String getTempDir()
	{
		System.getProperty("java.io.tmpdir");
		String rootdir = System.getProperty("AWOLF_ROOTDIR");
		if(rootdir == null)
		{
			rootdir = "../webapps/ROOT";
		}
		File tempDir = new File(rootdir+"/webclient/temp/");
		String path = tempDir.getAbsolutePath();
		if(!tempDir.exists())
		{
			tempDir.mkdirs();
		}		
		System.setProperty("java.io.tmpdir", path);
		return path;
	}

	public int getSeriesColor() {
		return seriesColor;
	}

	public void setSeriesColor(int seriesColor) {
		this.seriesColor = seriesColor;
	}
	
	/**
	 * Pie section label built from the section's value plus the units suffix. With decimal on,
	 * 12.5 and units "%" give "12.50%", using at least two and at most three fraction digits in
	 * the default locale. With decimal off, 12.7 gives "12%" because intValue truncates. A null
	 * dataset gives a null label.
	 */
	public class CustomLabelGenerator implements PieSectionLabelGenerator
	{
        public String generateSectionLabel(PieDataset dataset, Comparable key)
		{
			if (dataset != null)
			{
				java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
				nf.setMaximumFractionDigits(3);
				nf.setMinimumFractionDigits(2);

				Object obj=dataset.getValue(key);
                if (decimal) {
                	// A direct cast, so in decimal mode every pie value must be a Double.
                	double dbl=(Double)obj;
                	return nf.format(dbl)+units; 
                } else {
                	return new Integer(dataset.getValue(key).intValue())+units;
                }
            }
			return null;
		}

		public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key)
		{
        	// No attributed labels are produced, so only the plain text from generateSectionLabel
        	// is used.
        	return null;
		}
	}
		
	/**
	 * Looks up each section's link in the enclosing instance's urls table by section key. It
	 * returns null when the table or dataset is null, or when the key has no entry; the pie index
	 * is ignored.
	 */
	public class CustomURLGenerator extends StandardPieURLGenerator {

			public String generateURL(PieDataset dataset,Comparable key,int pieIndex){
				
				if(dataset ==null || urls ==null){
					return null;
				}
				return (String)urls.get(key);
			}

	}
	/**
	 * Gives every item of an XY chart the same link, the instance's link field, or null when
	 * either the link or the dataset is null.
	 */
	public class CustomXYURLGenerator extends StandardXYURLGenerator {

			public String generateURL(XYDataset dataset,int key,int index){

				if(dataset ==null || link ==null){
					return null;
				}
				return link;
			}

	}

	/**
	 * 3D bar renderer with a fixed palette. getItemPaint picks by series row in both branches of
	 * setDimention, so a row at or past the palette length fails. getSeriesPaint wraps with
	 * modulo, so legend entries cycle through the palette: with 3 colours, row 4 gets colours[1].
	 */
	protected static class CustomRenderer extends BarRenderer3D
    {
        private Paint[] colors;

        public CustomRenderer(Paint[] colors)
        {
            this.colors = colors;
        }
	
		private boolean onedimentional=true;
		public void setDimention(boolean b){
			onedimentional=b;
		}
		
        public Paint getItemPaint(int row, int column)
        {
		if(onedimentional){
        return this.colors[row];
		}
		else{
		return this.colors[row];
		}
        }

		public Paint getSeriesPaint(int row) {
			return this.colors[row % colors.length];
		}
    }

	/**
	 * 2D bar renderer with a fixed palette that wraps with modulo. With the one-dimensional flag
	 * set, bars are coloured by category column; otherwise they are coloured by series row. For
	 * example, with 3 colours the item at row 0, column 4 gets colours[1] in one-dimensional mode
	 * and colours[0] otherwise.
	 */
	protected static class CustomRenderer2D extends BarRenderer
    {
        private Paint[] colors;

        public CustomRenderer2D(Paint[] colors)
        {
            this.colors = colors;
        }
	
		private boolean onedimentional=true;
		public void setDimention(boolean b){
			onedimentional=b;
		}
		
        public Paint getItemPaint(int row, int column)
        {
		if(onedimentional){
	    return this.colors[column % this.colors.length];
		}

		else{
        return this.colors[row % this.colors.length];
		}
        }

		public Paint getSeriesPaint(int row) {
			return this.colors[row % colors.length];
		}
    }


	/**
	 * Stacked 3D renderer that colours each item by its series row. getSeriesPaint falls back to
	 * the superclass paint once the row passes the palette, but getItemPaint has no such fallback.
	 */
	protected static class StackedCustomRenderer extends StackedBarRenderer3D
    {
        private Paint[] colors;

        public StackedCustomRenderer(Paint[] colors)
        {
            this.colors = colors;
        }

        public Paint getItemPaint(int row, int column)
        {
			return colors[row];
        }

		public Paint getSeriesPaint(int row) {
			if(row < colors.length) {
				return colors[row];
			}
			return super.getSeriesPaint(row);
		}
    }

   /**
    * 2D counterpart of StackedCustomRenderer, with the same row-based colouring and the same
    * superclass fallback for legend paints.
    */
   protected static class StackedCustomRenderer2D extends StackedBarRenderer
    {
        private Paint[] colors;

        public StackedCustomRenderer2D(Paint[] colors)
        {
            this.colors = colors;
        }

        public Paint getItemPaint(int row, int column)
        {
            return colors[row];
        }

		public Paint getSeriesPaint(int row) {
			if(row < colors.length) {
				return colors[row];
			}
			return super.getSeriesPaint(row);
		}
    }

    /**
     * XY renderer for time charts. While usecolor is true, items take colors[row % length] and
     * legend entries take colors[row]. generateTimeChart clears usecolor for more than ten series,
     * which hands both paints back to the renderer's defaults.
     */
    protected static class MyXYCustomRenderer extends DefaultXYItemRenderer
    {
        private Paint[] colors;
		public boolean usecolor = true;

        public MyXYCustomRenderer(Paint[] colors)
        {
            this.colors = colors;
        }

        public Paint getItemPaint(int row, int column)
        {
			if(usecolor) {
				return this.colors[row%colors.length];
			}
			return super.getItemPaint(row, column);
        }

		public Paint getSeriesPaint(int row) {
			if(usecolor) {
				return colors[row];
			}
			return super.getSeriesPaint(row);
		}
    }

	public float getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public String getZoomName() {
		return zoomName;
	}

	public void setZoomName(String zoomName) {
		this.zoomName = zoomName;
	}
	
	/**
	 * Returns null without writing a file when generateTimeChart finds no producer or no dataset.
	 * Otherwise it saves the chart at the parsed width and height, adjusted by zoomLevel.
	 */
	public String getTimeChartAsJPG() throws Exception
	{
		JFreeChart  chart		= generateTimeChart();
		if(chart==null) {
			return null;
		}
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
    }
	public String getSparkSeriesChartAsJPG(ArrayList sparkValues) throws Exception
	{
		JFreeChart  chart	= generateSparkSeriesChart(sparkValues);
		if(chart==null) {
			return null;
		}
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}
	
	/**
	 * Builds a bare one-series line chart with no axes, gridlines, legend or title. Each element
	 * of sparkValues is read as text in the form "epochMillis#value". An element that is exactly
	 * "-" is skipped, and a value of "-" is plotted as 0. Any Throwable is printed, and the method
	 * then returns null.
	 */
	public JFreeChart generateSparkSeriesChart(ArrayList sparkValues) throws Exception
	{
		JFreeChart chart = null;
		try{
			TimeSeriesCollection dataSet = new TimeSeriesCollection();
			Day day = new Day();
			TimeSeries data = new TimeSeries("Sparkline",Minute.class);
			boolean isZero = false;
			// First pass, which only decides whether the line is greyed. isZero ends true only
			// when at least one parsed value is 0 and no non-zero value comes before the loop
			// stops; the first non-zero value clears it and stops the scan. Entries that fail to
			// parse are printed and skipped without changing the flag.
			for (int i = 0; i < sparkValues.size(); i++)
			{
                                String values = sparkValues.get(i).toString();
                            	if ("-".equals(values)){
					continue;   
                                }
				String[] temp = values.split("#");
				try{
					String time = temp[0];
					String val = temp[1];
                                        if("-".equals(val)){
                                            continue;
                                        }
					if(Double.parseDouble(val)!=0) {
						isZero = false;
						break;
					}
					isZero=true;
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
			// Second pass, which builds the series. Points fall into one-minute buckets through
			// addOrUpdate, so two samples in the same minute keep only the later one. A missing
			// "#" part throws here, because this loop has no per-entry catch.
			for (int i = 0; i < sparkValues.size(); i++)
			{
                                String values = sparkValues.get(i).toString();
				if ("-".equals(values)){
					continue;   
                                }
     				String[] temp = values.split("#");
				String time = temp[0];
				String val = temp[1]; 
                                if("-".equals(val)){
                                    val = "0";
                                }            
				
				 Date date = new Date(Long.parseLong(time));
                data.addOrUpdate(new Minute(date),Double.parseDouble(val));
			}
                        dataSet.addSeries(data);

                        DateAxis x = new DateAxis();
                        x.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 1));
                        x.setTickLabelsVisible(false);
                        x.setTickMarksVisible(false);
                        x.setAxisLineVisible(false);
                        x.setNegativeArrowVisible(false);
                        x.setPositiveArrowVisible(false);
                        x.setVisible(false);

                        NumberAxis y = new NumberAxis();
                        y.setTickLabelsVisible(false);
                        y.setTickMarksVisible(false);
                        y.setAxisLineVisible(false);
                        y.setNegativeArrowVisible(false);
                        y.setPositiveArrowVisible(false);
                        y.setVisible(false);

                        XYPlot plot = new XYPlot();
                        // Negative top and left insets pull the plot past the chart edge, so the
                        // line fills the small image with no margin.
                        plot.setInsets(new RectangleInsets(-1, -1, 0, 0));
                        plot.setDataset(dataSet);
                        plot.setDomainAxis(x);
                        plot.setDomainGridlinesVisible(false);
                        plot.setDomainCrosshairVisible(false);
                        plot.setRangeGridlinesVisible(false);
                        plot.setRangeCrosshairVisible(false);
                        plot.setRangeAxis(y);
                        // A colour code above 100 requests the tinted background. Subtracting 100
                        // from the stored field leaves the plain colour code for the branches
                        // below, so 103 gives the tint and then cyan, and the field holds 3
                        // afterwards.
                        if(getSeriesColor()>100) {
                            plot.setBackgroundPaint(new Color(249,231,227));
							setSeriesColor(getSeriesColor()-100);
						}
                        XYItemRenderer XY = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);
                        plot.setRenderer(XY);
						if(getSeriesColor() == 0) {
							XY.setSeriesPaint(0, Color.BLUE);
						}
						else if(getSeriesColor() == 1) {
							XY.setSeriesPaint(0, Color.MAGENTA);
						} else if(getSeriesColor() == 2) {
                                    XY.setSeriesPaint(0, Color.BLACK);
                                }else if(getSeriesColor() == 3) {
                                    XY.setSeriesPaint(0, Color.CYAN);
                                }else if(getSeriesColor() == 4) {
                                    XY.setSeriesPaint(0, Color.ORANGE);
                                }else {
							XY.setSeriesPaint(0, Color.BLUE);
						}

						// An all-zero line is drawn grey, overriding the colour chosen above.
						if(isZero){
							XY.setSeriesPaint(0, Color.GRAY);
						}

                        chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
                        chart.setBorderVisible(false);

                        return chart;
} catch(Throwable ex) {
			ex.printStackTrace();
		}
        return chart;
	}
	
	/**
	 * Largest value in the series, starting from 0. A series whose values are all negative, or
	 * that has no items, therefore reports 0.
	 */
	private Number getMaxSeriesValue(TimeSeries series)
	{
		Number num = 0;
		for(int i =0; i<series.getItemCount(); i++)
		{
			Number max = series.getValue(i);
			if(max.doubleValue() > num.doubleValue())
			{
				num =max;
			}
		}
		return num;
	}


	  /**
	   * Rescales one series so that maxValue plus 5% maps onto the scale maximum, and appends the
	   * factor to the series name. With maxValue 250: addValue is 12.5, maxValue becomes 262.5,
	   * and with the default scale of 100 the factor is 2.625. A point of 250 becomes 250 * 100 /
	   * 262.5, which is about 95.24. Under "userdefined", maxscale replaces the 100.
	   */
	  private void updatetimeSeries(double maxValue,TimeSeries series)
  {
      double addValue = maxValue*5/100;
      maxValue  =   maxValue+addValue;
      double   maxScaleValue    =  100.0;
      
      if(graphscale.equals("userdefined")){
		maxScaleValue= Double.valueOf(maxscale);
      }

	  String appendScale=series.getKey().toString();
      // The US-locale pattern keeps a dot as the decimal separator, so Double.valueOf can parse
      // the rounded text back. The "#.###" pattern rounds the factor to at most three decimals.
      java.text.DecimalFormat df = new java.text.DecimalFormat("#.###", new java.text.DecimalFormatSymbols(java.util.Locale.US));
      double scale = maxValue/maxScaleValue;
      scale=Double.valueOf(df.format(scale));
      // The new key comes from a localised message pattern filled with the old name ({0}) and the
      // factor ({1}), so the legend shows how much the series was divided.
      series.setKey(MessageFormat.format(NmsUtil.GetString("am.mypage.widgets.customscale.text"),appendScale,String.valueOf(scale)));	
      for(int i =0; i<series.getItemCount(); i++){
		 Number value = series.getValue(i);
		 series.update(i, value.doubleValue()*maxScaleValue/maxValue);      
    }
  }
	
	/**
	* Returns the boolean value, 'true' if seriescollection is modified else 'false'.
	*/
	private boolean updateTimeseriesCollection(TimeSeriesCollection col)
	{
		boolean updateSeries = false;
		double maxSeriesValue=0.0;
	    try
		{
			HashMap seriesValues= new HashMap(); 
			
			for(int i=0; i< col.getSeriesCount(); i++)
			{
				 TimeSeries series = col.getSeries(i);
				 
				 Number maxNum = getMaxSeriesValue(series);
				 seriesValues.put(i,maxNum);
				 
				 if(maxNum.doubleValue()>maxSeriesValue) 
				 {
					 maxSeriesValue = maxNum.doubleValue();
				 }
			}
			
			Iterator it=seriesValues.keySet().iterator();
			while(it.hasNext())
			{
				Object key=it.next();
				int numb = ((Integer) key).intValue();
				TimeSeries series = col.getSeries(numb);
				Number maxNum = (Number)seriesValues.get(key);
				if(maxNum.doubleValue()>Double.valueOf(maxscale))
				{
					updateSeries = true;
					updatetimeSeries(maxSeriesValue,series);
				}
			}
		
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return  updateSeries;
	}


	/**
	 * Rebuilds the collection with its series ordered by their keys through a TreeMap, then wraps
	 * every series in a SubSeriesDataset. If two series share a key, only the one that comes later
	 * is kept, and the keys must be mutually comparable.
	 */
	private SubSeriesDataset sortGraphValues(TimeSeriesCollection collect)
	{
      List<TimeSeries> seriesList = collect.getSeries();
	  Map sortedSeries = new TreeMap();
	  
	  for(int i =0;i< seriesList.size(); i++)
	  {
		  TimeSeries series =  seriesList.get(i);
	 	  Object  listName  =  series.getKey();
		  sortedSeries.put(listName,series);
	  }
	  collect = new TimeSeriesCollection();
	  
	  Iterator it = sortedSeries.keySet().iterator();
	  
	  while(it.hasNext())
	  {
		  TimeSeries ser=(TimeSeries)sortedSeries.get(it.next());
		  collect.addSeries(ser);
	  }
	  int[] x = new int[collect.getSeriesCount()];
	  for(int c=0;c<collect.getSeriesCount();c++){
	  x[c] = c;
	  }
	  SubSeriesDataset dataset = new SubSeriesDataset(collect,x);
	return dataset;
	}
	
	/**
	 * Builds the time series line chart. It optionally adds a moving average series, then
	 * optionally sorts and rescales the series. After that it styles the titles, legend and axes,
	 * applies colour overrides, shapes and the date format, and installs the renderer last. It
	 * returns null when the producer or its dataset is missing.
	 */
	public JFreeChart generateTimeChart() throws Exception
	{
		DatasetProducer dsp=getDataSet();
		if(dsp==null){
			return null;
		}
		// The producer must return a SubSeriesDataset whose parent is a TimeSeriesCollection; the
		// moving average and scaling steps work on that parent collection.
		SubSeriesDataset dataset = (SubSeriesDataset)dsp.produceDataset(null);
		if(dataset==null){
			return null;
		}
		TimeSeriesCollection col = (TimeSeriesCollection)dataset.getParent();

		ArrayList arrlst          = new ArrayList();
		ArrayList serieslist      = new ArrayList();
		int datasetCount          = dataset.getSeriesCount();

		String seriesName = getMovingAverageName();
		int periodcount = 24;
		// A moving average is added only when both moving average settings are set and the
		// collection has fewer than six series, so adding one series gives at most six.
		if(getMovingAverage()!=null && seriesName!=null && col.getSeriesCount() < 6)
		{
			TimeSeries ts = col.getSeries(seriesName);
			// The window is counted in periods of the series: with sevenThirtyMAValue "1" it
			// covers 24 periods, and with "7" it covers 168.
			int dayVal = Integer.parseInt(ChartInfo.sevenThirtyMAValue);
			periodcount = dayVal * 24;
			if(ts != null )
			{
				// Derives a new series named by getMovingAverage() from the named series, skipping
				// no initial periods, and appends it to the parent collection. If no series has
				// the name given by getMovingAverageName(), nothing is added.
				TimeSeries source = MovingAverage.createMovingAverage(ts, getMovingAverage(), periodcount, 0);
				col.addSeries(source);
				int x[] = null;
				// The subset lists every series of the collection.
				if(col.getSeriesCount() == 6)
				{
					x = new int[]{ 0, 1, 2, 3, 4, 5};
				}else if(col.getSeriesCount() == 5)
				{
					x = new int[]{ 0, 1, 2, 3, 4};
				}
				else if(col.getSeriesCount() == 4)
				{
					x = new int[]{ 0, 1, 2, 3};
				}else{
					x = new int[col.getSeriesCount()];
					for(int c=0;c<x.length;c++){
						x[c] = c;
					}
				}
				dataset = new SubSeriesDataset(col,x );
			}
		}
		// Sorting rebuilds the dataset from every series of the parent collection, so it runs
		// after the moving average is appended and also places that series in key order.
		if(sortgraph){
			dataset = sortGraphValues(col);
		}
		// Both scaling modes rescale large series before the chart is built. For autoscale the
		// bounds are first forced back to 0..100, which also overwrites any values given through
		// setMinscale and setMaxscale.
		if(graphscale.equals("userdefined") || graphscale.equals("autoscale")){
			if(graphscale.equals("autoscale")) {
				minscale = "0"      ;
				maxscale = "100"    ;
			}
			setModifyRangeValues(updateTimeseriesCollection((TimeSeriesCollection)dataset.getParent()));
		}
		// For handling the y-axis label value
		String trimyAxisLabel = "";
		try
		{
			// A trailing parenthesised part is dropped from the axis label only when it holds at
			// least four characters between the brackets and the "(" is not the first character.
			// "Memory (in MB)" becomes "Memory ", while "Time (ms)" is kept, because its brackets
			// are only 3 positions apart.
			int startBracesPosn  = yAxisLabel.lastIndexOf("(");
			int endBracesPosn    = yAxisLabel.lastIndexOf(")");
			int bracesPosnDiff   = endBracesPosn- startBracesPosn;
		if((startBracesPosn >0) &&(endBracesPosn >0) &&(bracesPosnDiff>4))
		{
			trimyAxisLabel       = yAxisLabel.substring(0,startBracesPosn);
		}else
		{
				trimyAxisLabel   = yAxisLabel;
			}
		}catch(Exception ee)
		{
			ee.printStackTrace();
			trimyAxisLabel       = yAxisLabel;
		}
		// Legend visibility follows the legend text being exactly "true", tooltips are turned on
		// and URLs are off; the title passed here is replaced just below.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(chartTitle, xAxisLabel, trimyAxisLabel, dataset, this.legend.equals("true"), true, false);
		
		// The default title is swapped for an upper-case, centred title in the grey heading
		// colour, with the subtitle added beneath it.
		TextTitle customTitle = new TextTitle(chartTitle.toUpperCase(),ChartUtil.getTitleFont());
		customTitle.setPaint(Color.getHSBColor(headinghsbvals[0],headinghsbvals[1],headinghsbvals[2]));
                customTitle.setTextAlignment(HorizontalAlignment.CENTER);
		TextTitle subTitle1 = new TextTitle(subTitle,ChartUtil.getSubTitleFont());
                subTitle1.setTextAlignment(HorizontalAlignment.CENTER);
                chart.setTitle(customTitle);
                chart.addSubtitle(subTitle1);
           
		chart.setBackgroundPaint(Color.white);      
		XYPlot plot = chart.getXYPlot();
		 
		 // The CPU background images get dark styling with green gridlines. Each branch writes
		 // entry 0 of the shared static TIME_CHART_COLORS, so the first series colour depends on
		 // the most recent time chart built by any instance.
		 if(timeChartBGImage.equals("cpucore")|| timeChartBGImage.equals("cpuEntitlementPercentageBgImage")){
			 plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
			 plot.setForegroundAlpha(0.75f);
			 plot.setDomainGridlinesVisible(true);
			 Color Dgreen = Color.GREEN;
			 plot.setDomainGridlinePaint(Dgreen);
			 plot.setRangeGridlinesVisible(true);
			 plot.setRangeGridlinePaint(Dgreen);
			 plot.setBackgroundPaint(Color.BLACK);
			 plot.setOutlinePaint(Color.GRAY);
			 TIME_CHART_COLORS[0] = Color.GREEN.brighter();
		 }
		 else{
			 plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
			 plot.setForegroundAlpha(0.75f);
			 plot.setDomainGridlinePaint(Color.lightGray);
			 plot.setRangeGridlinesVisible(true);
			 plot.setRangeGridlinePaint(Color.lightGray);
			 plot.setOutlinePaint(Color.lightGray);
			 TIME_CHART_COLORS[0] = Color.GREEN.darker();
		 }

        // The legend is styled only when it was asked for, since a chart created without a legend
        // has none to style.
        if("true".equals(this.legend))
        {
             LegendTitle legend = chart.getLegend();
             legend.setItemFont(ChartUtil.getLegendItemFont(legend.getItemFont()));
             legend.setItemPaint(Color.GRAY);
             legend.setMargin(new RectangleInsets(1.0,1.0, 1.0,1.0));
             legend.setBorder(0.25,0.25,0.25,0.25);
        }

		setCustomDateAxis(false);
		if(getCustomDateAxis())
		{
			CustomDateAxis timeAxis = new CustomDateAxis(NmsUtil.GetString("Time"));
			timeAxis.setAngle(Math.PI / 3);
			plot.setDomainAxis(timeAxis);
		}

		 ValueAxis axis =plot.getDomainAxis();
		 ValueAxis rangeaxis=plot.getRangeAxis();
		 
		 rangeaxis.setAxisLineVisible(false);
	     axis.setAxisLineVisible(false);
	      
	     rangeaxis.setTickLabelPaint(Color.GRAY);
		 axis.setTickLabelPaint(Color.GRAY);
		 
		 rangeaxis.setTickLabelFont(ChartUtil.getTickLabelFont());
		 axis.setTickLabelFont(ChartUtil.getTickLabelFont());
		 
		 
		  rangeaxis.setLabelPaint(Color.GRAY);
		 axis.setLabelPaint(Color.GRAY);
		 
		 // Pins the y axis to minscale..maxscale only when a series was actually rescaled under
		 // one of the two scaling modes; otherwise the axis auto-ranges.
		 if(getModifyRangeValues() && (getGraphscale().equals("autoscale") || getGraphscale().equals("userdefined"))){
			rangeaxis.setRange(Double.valueOf(minscale), Double.valueOf(maxscale));
		}
		
		axis.setLabelFont(ChartUtil.getDefaultFont());
		rangeaxis.setLabelFont(ChartUtil.getDefaultFont());

		// For a zh_CN locale, text anti-aliasing is turned off and the axis fonts and colours are
		// reset to the default font in black, replacing the grey styling above.
		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("zh_CN")) {

			try{	
				Map render_map = chart.getRenderingHints();
				render_map.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
			catch(Exception mye)
			{
				mye.printStackTrace();
			}
			Font fnt = ChartUtil.getDefaultFont();

			rangeaxis.setTickLabelFont(fnt);
			rangeaxis.setTickLabelPaint(Color.BLACK);
			rangeaxis.setLabelPaint(Color.BLACK);
			rangeaxis.setLabelFont(fnt);

			axis.setTickLabelFont(fnt);
			axis.setLabelFont(fnt);
			axis.setTickLabelPaint(Color.BLACK);
			axis.setLabelPaint(Color.BLACK);
		}

		DefaultXYItemRenderer renderer = null;
		XYDataset ds = plot.getDataset();
		// Per-series colour overrides from setColors, keyed by series index as text, with values
		// in "#RRGGBB" form; "#FF8000", for example, becomes (255, 128, 0). Overrides go into a
		// copy of the shared palette, so the static array is left unchanged. Indexes past the
		// palette are ignored, and a key that is not a number throws.
		if(colors != null) {
			Paint[] time_chart_colors = new Paint[TIME_CHART_COLORS.length];
			System.arraycopy(TIME_CHART_COLORS, 0, time_chart_colors, 0, TIME_CHART_COLORS.length);
			Enumeration enumeration = colors.keys();
			String id, color;
			while(enumeration.hasMoreElements()) {
				id = (String)enumeration.nextElement();
				color = (String)colors.get(id);
				if(Integer.parseInt(id) < TIME_CHART_COLORS.length) {
					time_chart_colors[Integer.parseInt(id)] = new Color(Integer.parseInt(color.substring(1, 3), 16), Integer.parseInt(color.substring(3, 5), 16), Integer.parseInt(color.substring(5, 7), 16));
				}
			}
			
			renderer = new MyXYCustomRenderer(time_chart_colors);
		} else {
			renderer = new MyXYCustomRenderer(TIME_CHART_COLORS);
		}
		// The palette has eleven paints and the custom series paint indexes it without wrapping,
		// so charts with more than ten series use the renderer's default colours instead.
		if(ds.getSeriesCount() > 10) {
			((MyXYCustomRenderer)renderer).usecolor = false;
		}
		// Tooltips show "series: (date, value)", with the date in the server locale and the value
		// given up to three decimals.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", java.util.Locale.getDefault());
        NumberFormat numberformat = NumberFormat.getInstance();
        numberformat.setMinimumFractionDigits(0);
        numberformat.setMaximumFractionDigits(3);
        StandardXYToolTipGenerator standardxytooltipgenerator = new StandardXYToolTipGenerator("{0}: ({1}, {2})", simpledateformat, numberformat);
        renderer.setToolTipGenerator(standardxytooltipgenerator);
		if(ds == null) 
		{
			return null;
		}

			
		// Only the exact text "false" turns markers off; a null plotGraphValue turns them on.
		if("false".equals(plotGraphValue))
		{
			setShape(false);
		}else
		{
			setShape(true);
		}


        renderer.setShapesFilled(false); 
		renderer.setDrawOutlines(false);
             
		renderer.setBaseStroke(new BasicStroke(1.7f));
		DateAxis dateaxis = (DateAxis)plot.getDomainAxis();
		if(ds.getSeriesCount()>0){
			// A series with a single point would draw no line, so markers are forced on whenever
			// the first series holds exactly one item, whatever the marker setting.
			if(ds.getItemCount(0) ==1){
					 renderer.setShapesVisible(true);
					 renderer.setShapesFilled(true);
				renderer.setDrawOutlines(true);
			}else if(isShape()){
				renderer.setShapesVisible(true);
				renderer.setShapesFilled(true);
				renderer.setDrawOutlines(true);
			}
		}
		ValueAxis rangeAxis   = plot.getRangeAxis();
		// Integer tick units keep the y axis from showing fractional ticks.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		if(dateformat!=null) 
		{

		}
			String temptimezoneid = getTimezoneid();
			
			// The time zone takes precedence. The override then uses the default time-only format
			// shifted to that zone, and dateformat is ignored.
			if(temptimezoneid != null)
			{
				java.text.DateFormat df=java.text.DateFormat.getTimeInstance();
				df.setTimeZone(java.util.TimeZone.getTimeZone(temptimezoneid));
				dateaxis.setDateFormatOverride(df); 
			} 
			else if(dateformat!=null) 
			{
				dateaxis.setDateFormatOverride(new SimpleDateFormat(dateformat));  
			}
		
		if(timeChartBGImage.equals("cpucore")&& yAixsUnit.equals("%")) {
			rangeAxis.setUpperBound(100.0);
		}
		
		// When the bounds round to the same whole number, as with a flat series of 5, the axis is
		// widened by one each way to 4..6, so the line does not sit on a zero-height axis.
		if((long)rangeAxis.getUpperBound() == (long)rangeAxis.getLowerBound()) {
			rangeAxis.setUpperBound(rangeAxis.getUpperBound() +1);
			rangeAxis.setLowerBound(rangeAxis.getLowerBound() -1);
		}
			
		rangeAxis.setLowerMargin(0.15);
		rangeAxis.setUpperMargin(0.15);

        if(url) {
		}
		// The renderer is installed only after all of its settings are made, which replaces the
		// one the chart factory created.
		plot.setRenderer(renderer);
		
		return chart;
	}
	/**
	 * Last dataset produced by the no-argument generatePieChart. getColors reads this field rather
	 * than the dataset passed to generatePieChart(DefaultPieDataset), so only the no-argument form
	 * keeps the two in step.
	 */
	DefaultPieDataset data =null;
	/**
	 * Optional colour overrides from setColors. The time chart reads them as series indexes, while
	 * the pie chart reads them as section keys.
	 */
	private Hashtable colors = null;
	protected JFreeChart  generatePieChart() throws Exception
	{
	        data = (DefaultPieDataset)getDataSet().produceDataset(null);
		return generatePieChart(data);
	}

	/**
	 * pieDataSet turns on only when the dataset's toString text contains "DefaultPieDataset", and
	 * it stays true on this instance afterwards. While it is true, getColors builds the
	 * availability colour table instead of returning the configured one; colours set through
	 * setColors are still applied below.
	 */
	protected JFreeChart  generatePieChart(DefaultPieDataset data)throws Exception
	{
	        
		String methodName=data.toString();
		
		if(methodName.indexOf("DefaultPieDataset")!=-1)
		{
			pieDataSet=true;
		}
		// The pie uses AMPiePlot3D rather than JFreeChart's own 3D pie plot. The insets leave no
		// gap at the top.
		AMPiePlot3D plot = new AMPiePlot3D(data);
		plot.setInsets(new RectangleInsets(0,5,5,5 ));
		if(url) 
		{
			CustomURLGenerator sanpie = new CustomURLGenerator();
			plot.setURLGenerator(sanpie);
		}

		if(tooltip) 
		   plot.setToolTipGenerator(new AMToolTipGenerator());

       // The legend flag here decides whether the chart has a legend at all. The legend styling
       // further down reads chart.getLegend() without checking it.
       JFreeChart chart= new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT, plot, this.legend.equals("true"));
       TextTitle customTitle = new TextTitle(chartTitle.toUpperCase(),ChartUtil.getTitleFont());
       customTitle.setTextAlignment(HorizontalAlignment.CENTER);
         customTitle.setPaint(Color.getHSBColor(headinghsbvals[0],headinghsbvals[1],headinghsbvals[2]));  
         TextTitle subTitle1 = new TextTitle(subTitle,ChartUtil.getSubTitleFont());
         subTitle1.setTextAlignment(HorizontalAlignment.CENTER);
         chart.setTitle(customTitle);
         chart.addSubtitle(subTitle1);
        
       chart.setBackgroundPaint(Color.white);
       LegendTitle legend = chart.getLegend();
       legend.setItemFont(ChartUtil.getLegendItemFont(legend.getItemFont()));
       legend.setItemPaint(Color.GRAY);
       legend.setMargin(new RectangleInsets(1.0,1.0, 1.0,1.0));
       legend.setBorder(0.25,0.25,0.25,0.25);

		data.getKeys();

		// The foreground alpha is set twice, and the later value of 0.4 set with the label
		// settings is the one in force when the chart is drawn.
		plot.setForegroundAlpha(1.0f);
		plot.setOutlinePaint(Color.white); 
		plot.setInteriorGap(0.08);
		plot.setDepthFactor(0.10);
		plot.setShadowXOffset(0);
		plot.setShadowYOffset(0);

		plot.setLabelGenerator(new CustomLabelGenerator());
		plot.setLabelBackgroundPaint(new Color(255,255,255,255));
		plot.setForegroundAlpha(0.4f);
		plot.setLabelPaint(Color.GRAY);
		plot.setLabelLinkPaint(Color.GRAY);
		plot.setLabelFont(ChartUtil.getDefaultFont());

		
		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("zh_CN")) {
			try{ 
				Map render_map = chart.getRenderingHints();
				render_map.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
			catch(Exception mye)
			{
				mye.printStackTrace();
			}
			plot.setLabelPaint(Color.BLACK);
			plot.setLabelLinkPaint(Color.BLACK);
		}
		
		// Labels sit right against the pie, with no gap and no link margin. Drawing starts at 290
		// degrees and runs clockwise, and even tiny slices are drawn, because of the minimum arc
		// angle of 0.00001.
		plot.setLabelGap(0.00);
		plot.setLabelLinkMargin(0.0);
		plot.setStartAngle(290);
		plot.setDirection(Rotation.CLOCKWISE);
		plot.setMinimumArcAngleToDraw(0.00001);
		plot.setLegendItemShape(AMPiePlot3D.DEFAULT_LEGEND_ITEM_BOX);
		if(circular1)
		   plot.setCircular(true);
		// Colours given through setColors win over the table from getColors, and isCustomColor
		// records which key style applies to the loop below.
		boolean isCustomColor = false;
		Hashtable colors = getColors();
		if(this.colors != null) {
			colors = this.colors;
			isCustomColor = true;
		}
		// Colours given through setColors take the place of getColors' table and are used as
		// section keys; getColors' keys are read as section indexes (parsed with
		// Integer.parseInt). Each value must be "#RRGGBB".
		if(colors != null) {
			Enumeration enumeration = colors.keys();
			String id, color;
			while(enumeration.hasMoreElements()) {
				id = (String)enumeration.nextElement();
                color = (String)colors.get(id);
				StringTokenizer st = new StringTokenizer(color, ",");
				
				// Both branches read characters 1 to 6 as three hex pairs, so each value must
				// start with a single prefix character such as "#" and hold at least seven
				// characters.
				if(isCustomColor) {
					plot.setSectionPaint(id, new Color(Integer.parseInt(color.substring(1, 3), 16), Integer.parseInt(color.substring(3, 5), 16), Integer.parseInt(color.substring(5, 7), 16)));
				} else {
					plot.setSectionPaint(Integer.parseInt(id), new Color(Integer.parseInt(color.substring(1, 3), 16), Integer.parseInt(color.substring(3, 5), 16), Integer.parseInt(color.substring(5, 7), 16)));
				}
			}
		}
		
		return chart;
	}
	
	/**
	 * For availability pies, builds a table from section index to colour by matching each section
	 * name's start against localised labels: downtime red, uptime green, unmanaged blue, scheduled
	 * magenta and unmonitored grey. If a name matches more than one label, the later match wins.
	 * Sections that match none keep the plot's default colour. A null data field is caught, and an
	 * empty table is returned.
	 */
	protected Hashtable getColors() {
		if(pieDataSet){
			Hashtable colors = new Hashtable();
			try{
				java.util.List keys = data.getKeys();
				String legendValue = null;
				java.util.Iterator iterator = keys.iterator();
				int i=0;
				while(iterator.hasNext()){
					legendValue = (String)iterator.next();
					if(legendValue.startsWith(NmsUtil.GetString("am.reporttab.availablityreport.downtime.text"))){
						colors.put(Integer.toString(i),"#FF0000");//NO I18N
					}
					if(legendValue.startsWith(NmsUtil.GetString("am.webclient.historydata.uptime.text"))){
						colors.put(Integer.toString(i),"#00FF00");//NO I18N
					}
					if(legendValue.startsWith(NmsUtil.GetString("am.reporttab.availablityreport.unmanaged.text"))){
						colors.put(Integer.toString(i),"#0066CC");//NO I18N
					}
					if(legendValue.startsWith(NmsUtil.GetString("am.reporttab.availablityreport.scheduled.text"))){
						colors.put(Integer.toString(i),"#FF00FF");//NO I18N
					}
					if(legendValue.startsWith(NmsUtil.GetString("am.webclient.un.monitored.time.text"))){
						colors.put(Integer.toString(i),"#c0c0c0");//NO I18N
					}				
					i++;
				}	
			}catch(NullPointerException e)
			{
				e.printStackTrace();
			}
			return colors;	
		}	
		return this.colors;
	}
	
	/**
	 * Keys are the pie's section keys and values are "#RRGGBB" text. The first seven characters
	 * are read.
	 */
	public void  setColors(Hashtable colors) {
		this.colors = colors;
	}
	
	/**
	 * Writes the chart as a JPEG and returns the file's absolute path. Any Exception or Error
	 * raised while saving is printed, not thrown, so the returned path can name a file that was
	 * never written.
	 */
	protected String getChartImage(JFreeChart chart, int width, int height, ChartRenderingInfo info) throws IOException
	{    
		int newheight = 0;
		int newwidth = 0;
		// Zoom enlarges both sides by the same percentage, truncating the extra pixels. A 400x300
		// chart at zoomLevel 20 gets 60 extra pixels of height and 80 of width, and is saved at
		// 480x360.
		if(zoomLevel != -1)
		{
			float inc = height * zoomLevel / 100;
			newheight = height + (int)inc;
			inc = width * zoomLevel / 100;
			newwidth = width + (int)inc;
			width = newwidth;
			height = newheight;
		}
		File f;
		// The name is six random letters or digits from a SecureRandom, under a path relative to
		// the process working directory. It is not derived from the folder that getTempDir
		// prepares.
		f = new File("../working/webclient/temp/images/"+ RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom()) + ".jpg");//NO I18N

		try{
			if (info == null)
			{
				ChartUtilities.saveChartAsJPEG(f, chart,width, height);
			}
			else
			{		
					ChartUtilities.saveChartAsJPEG(f, chart, width, height, info);
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error er){
			er.printStackTrace();
		}
		System.out.println(f.getCanonicalPath());
		System.out.println(f.getAbsolutePath());
		String path = f.getAbsolutePath();
		return path;
	}

	/**
	 * Generates a Pie chart  JPG image	   
	 * @return String
	 */
	public String getPieChartAsJPG() throws Exception
	{
		JFreeChart chart=generatePieChart();
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}

	/**
	 * Pie tooltip in the form "key:value". With no units, the value is read as a percentage
	 * number: 45.5 becomes 45.5% in the default locale. With units, the value is followed by a
	 * space and the localised text for the units key. Any exception leaves the key as the whole
	 * tooltip.
	 */
	protected class AMToolTipGenerator implements PieToolTipGenerator
	{
		public String generateToolTip(PieDataset dataset,Comparable key)
		{
        	try { 
        		String val = null;
        		if(units.equals("")) {
	                NumberFormat nf = NumberFormat.getPercentInstance();
	                nf.setMaximumFractionDigits(3);
	                val = nf.format(dataset.getValue(key).doubleValue()/100);
        		} else {
        			NumberFormat nf = NumberFormat.getNumberInstance();
        			nf.setMaximumFractionDigits(3);
        			val = nf.format(dataset.getValue(key).doubleValue()) + " " + NmsUtil.GetString(units);
        		}
				return key +":"+ val;
			}catch(Exception e)
			{
                e.printStackTrace();
				return ""+key;
			}
		}
	}

	public String getTimezoneid() {
		return timezoneid;
	}

	public void setTimezoneid(String timezoneid) {
		this.timezoneid = timezoneid;
	}
	
	/**
	 * Builds a dial meter for a single value, on a scale from 0 that is widened for large values.
	 * It draws coloured threshold arcs when a threshold profile that is not adaptive is found, and
	 * otherwise one grey arc. It returns null when there is no producer or when the value is -1.
	 */
	public JFreeChart createCustomMeterChart() throws Exception
	{
		DatasetProducer dsp=getDataSet();
		double dialupperBound = 100;
		int majortickIncrement =25;

		if(dsp==null)
		{
			return null;
		}
		
		// The dial face image path is built from the webnms.rootdir system property; when that
		// property is unset, the path starts with the text "null".
		String Root_Dir=System.getProperty("webnms.rootdir");
		Root_Dir +="/images/dial-apm.png";//no i18n
		DefaultValueDataset data = (DefaultValueDataset)dsp.produceDataset(null);
		int dataVal = data.getValue().intValue();
		
		// A value of -1, after truncation to an int, means there is nothing to show, so no chart
		// is built.
		if (dataVal == -1)
		{
			return null;
		}
		
		// For non-percentage values above 100, the dial goes 5% past the value using integer
		// arithmetic, with four major ticks. A value of 200 adds 10, giving an upper bound of 210
		// and a tick increment of (int)52.5, which is 52.
		if(!"%".equals(units) && dataVal > 100 )
		{
			dialupperBound = dataVal+((dataVal*5)/100);			
			majortickIncrement =(int)(dialupperBound / 4);	
		}
		
		Image logo=null;
		ImageIcon icon=null;

		icon = new ImageIcon(Root_Dir);
		logo=icon.getImage();

		DialPlot dialplot = new DialPlot();
        dialplot.setDataset(data);
		
		dialplot.setBackgroundImage(logo);
        float[] headinghsbvals=Color.RGBtoHSB(77,77,77,null); 

		

		StandardDialFrame dialFrame = new StandardDialFrame();
           
            dialFrame.setBackgroundPaint(Color.lightGray);
            dialFrame.setForegroundPaint(Color.darkGray);
              // The frame is configured but hidden, so the background image provides the dial
              // face.
              dialFrame.setVisible(false);
            dialplot.setDialFrame(dialFrame);


		DialValueIndicator dvi = new DialValueIndicator(0);
		dvi.setFont(ChartUtil.getBackupFont());
		dvi.setOutlinePaint(Color.darkGray);
		dvi.setBackgroundPaint(Color.DARK_GRAY);
		dvi.setPaint(Color.YELLOW);
		dvi.setRadius(0.70D);
		dvi.setAngle(270D);
		DialTextAnnotation dialtextannotation = new DialTextAnnotation("%");
		dialtextannotation.setFont(ChartUtil.getBackupFont());
		dialtextannotation.setRadius(0.69D);
		dialtextannotation.setAngle(280D);
		dialtextannotation.setPaint(Color.YELLOW);
		 // The scale starts at -120 degrees and sweeps -300 degrees, with the major tick step
		 // computed above and no minor ticks. Tick labels use the "##" format, so they show whole
		 // numbers only.
		 StandardDialScale standarddialscale = new StandardDialScale(0D, dialupperBound, -120D, -300D, majortickIncrement, 0);
		
		standarddialscale.setUpperBound(dialupperBound);
		
        standarddialscale.setTickRadius(0.85);
		standarddialscale.setTickLabelOffset(0.15);
		standarddialscale.setTickLabelFormatter(new java.text.DecimalFormat("##"));
		standarddialscale.setMajorTickStroke(new BasicStroke(0.0F));
		standarddialscale.setTickLabelFont(ChartUtil.getBackupFont());
		standarddialscale.setVisible(true);
	     standarddialscale.setMajorTickPaint(Color.LIGHT_GRAY);
	     standarddialscale.setMajorTickLength(0.0);
		 dialplot.addScale(0, standarddialscale);

		 
		DialCap cap = new DialCap();
		cap.setRadius(0.03);
		cap.setFillPaint(Color.LIGHT_GRAY);
		cap.setOutlinePaint(Color.LIGHT_GRAY);
		dialplot.setCap(cap);
		String entity=resourceId+"_"+ attributeId;//NO i18n
		boolean isAdaptiveMLThreshold=false;
		HashMap thprof=null;
		try{
			// Both helper classes are loaded by name through reflection and called statically. If
			// either is missing, or a call fails, the error is printed; thprof may then be null,
			// and the adaptive flag stays false.
			Class AMCacheHandler=Class.forName("com.adventnet.appmanager.dbcache.AMCacheHandler");
			thprof=(HashMap)AMCacheHandler.getMethod("getThresholdConfiguration",new Class[]{String.class}).invoke(null, new String(entity));
			Class AMAdaptiveThresholdApplier=Class.forName("com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier");
			// A profile without an "ID" entry is checked as id -1.
			int thresholdID=thprof != null && thprof.get("ID") != null ? Integer.parseInt((String)thprof.get("ID")): -1;
			isAdaptiveMLThreshold=(Boolean)AMAdaptiveThresholdApplier.getMethod("isAdaptiveMLProfile", new Class[]{java.lang.Integer.class}).invoke(null,thresholdID);
		}catch(Exception e1){
		  e1.printStackTrace();
                }
		// The grey full-range arc further down is drawn only when no threshold profile was found
		// or the profile is adaptive. Otherwise the arcs depend on the threshold conditions.
		if((thprof != null) && (!isAdaptiveMLThreshold)){
		int clearVal = 0;
		int warningVal = 0;
		int criticalVal = 0;

		String clear = "";//NO I18N
		String warning = "";//NO I18N
		String critical = "";//NO I18N

		Paint colorCl = Color.GREEN;
		Paint colorW = Color.ORANGE;
		Paint colorCr = Color.RED;

		try{
			// The three values must parse as ints. A parse failure or missing key is printed and
			// stops the reading there, so the remaining values stay 0 and the remaining conditions
			// stay empty.
			clearVal = Integer.parseInt(thprof.get("INFOTHRESHOLDVALUE").toString());	//NO I18N
			clear = thprof.get("INFOTHRESHOLDCONDITION").toString();	//NO I18N
			warningVal = Integer.parseInt(thprof.get("WARNINGTHRESHOLDVALUE").toString());	//NO I18N
			warning = thprof.get("WARNINGTHRESHOLDCONDITION").toString();	//NO I18N
			criticalVal = Integer.parseInt(thprof.get("CRITICALTHRESHOLDVALUE").toString());	//NO I18N
			critical = thprof.get("CRITICALTHRESHOLDCONDITION").toString();	//NO I18N
			int thresholdValue = 0;
			// The largest of the three thresholds decides whether the dial must grow. With clear
			// 50, warning 200 and critical 300, the value 300 is picked; against a reading of 200
			// the upper bound becomes 300 + 15 = 315 with ticks of (int)78.75, which is 78. Ties
			// fall through to the later branches.
			if(criticalVal > clearVal  && criticalVal > warningVal)
				thresholdValue = criticalVal;
			else if(warningVal > clearVal  && warningVal > criticalVal)
				thresholdValue = warningVal;
			else
				thresholdValue = clearVal;
			
			if(thresholdValue > dataVal && thresholdValue > 100)
			{
				dialupperBound = thresholdValue+((thresholdValue*5)/100);	
				StandardDialScale dialtestPlot = (StandardDialScale)dialplot.getScale(0); 
				dialtestPlot.setUpperBound(dialupperBound);
				dialtestPlot.setMajorTickIncrement((int)(dialupperBound / 4));
			}
		 }catch(Exception e){
			e.printStackTrace();
		}
		   // When this test passes, three thin arcs are layered at radius 0.92 to 0.93: green from
		   // 0 to the clear value, orange from the warning value to the critical value, and red
		   // from the critical value to the dial's upper bound.
		   if(clear.equals("LE") || clear.equals("LT") && critical.equals("GE") || critical.equals("GT"))
			{
                                StandardDialRange rangeCl = new StandardDialRange(0D, clearVal, colorCl);
                                rangeCl.setInnerRadius(0.92D);
                                rangeCl.setOuterRadius(0.93D);
                                dialplot.addLayer(rangeCl);
                                StandardDialRange rangeW = new StandardDialRange(warningVal, criticalVal, colorW);
                                rangeW.setInnerRadius(0.92D);
                                rangeW.setOuterRadius(0.93D);
                                dialplot.addLayer(rangeW);
				StandardDialRange rangeCr = new StandardDialRange(criticalVal, dialupperBound, colorCr);
                                rangeCr.setInnerRadius(0.92D);
                                rangeCr.setOuterRadius(0.93D);
                                dialplot.addLayer(rangeCr);
			}
			else if(clear.equals("GE") || clear.equals("GT") && critical.equals("LE") || critical.equals("LT"))
			{
				StandardDialRange rangeCl = new StandardDialRange(clearVal, dialupperBound, colorCl);
                                rangeCl.setInnerRadius(0.92D);
                                rangeCl.setOuterRadius(0.93D);
                                dialplot.addLayer(rangeCl);
				StandardDialRange rangeW = new StandardDialRange(criticalVal, clearVal, colorW);
                                rangeW.setInnerRadius(0.92D);
                                rangeW.setOuterRadius(0.93D);
				dialplot.addLayer(rangeW);
				StandardDialRange rangeCr = new StandardDialRange(0D, criticalVal, colorCr);
                                rangeCr.setInnerRadius(0.92D);
                                rangeCr.setOuterRadius(0.93D);
				dialplot.addLayer(rangeCr);
			}
		}
		else
		{
			StandardDialRange range = new StandardDialRange(0D,dialupperBound, Color.lightGray);
			range.setInnerRadius(1.00D);
			range.setOuterRadius(1.00D);
			dialplot.addLayer(range);
		}
		// The needle is added as a plain layer at 0.93 of the radius, reaching the threshold arcs.
		DialPointer.Pointer needle = new DialPointer.Pointer();
		needle.setRadius(0.93D);
		needle.setVisible(true);
		needle.setFillPaint(Color.LIGHT_GRAY);
		needle.setWidthRadius(0.020D);
		needle.setOutlinePaint(Color.LIGHT_GRAY);
		dialplot.addLayer(needle);	
		
		try{
			// An empty title and no legend; the same dial image is used as the chart background at
			// full opacity.
			JFreeChart chart = new JFreeChart("",ChartUtil.getBackupFont(),dialplot,false);
			
			chart.setBackgroundPaint(Color.white);
			chart.setBackgroundImageAlpha(1.0f);
			chart.setPadding(new RectangleInsets(0.0D, 3D, 2D, 2D));
			chart.setBackgroundImage(logo);
			return chart;
		
		}catch(Exception e3){
		e3.printStackTrace();
		return null;
		}
	}

	/**
	 * Generates a meter chart  JPG image	   
	 * @return String
	 */
	public String getCustomMeterChartAsJPG() throws Exception
	{
		JFreeChart chart=createCustomMeterChart();
		if(chart==null) {
			return null;
		}

		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}

	/**
	 * Builds a response time dial. The scale runs from 0 to 100 with a red band from 90 to 100.
	 * For values above 100 the scale is resized from the number of characters in the value's text.
	 * Unlike the custom meter, it does not check for a missing value.
	 */
	public JFreeChart createEumMeterChart() throws Exception
	{
		DatasetProducer dsp=getDataSet();

		if(dsp==null)
		{
			return null;
		}
		
		DefaultValueDataset data = (DefaultValueDataset)dsp.produceDataset(null);
		DialPlot dialplot = new DialPlot();
        dialplot.setView(0.0D, 0.0D, 1.0D, 1.0D);
        dialplot.setDataset(data);
        StandardDialFrame standarddialframe = new StandardDialFrame();
        standarddialframe.setBackgroundPaint(Color.lightGray);
        standarddialframe.setForegroundPaint(Color.white);
        GradientPaint gradientpaint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(230, 230, 250));
        DialBackground dialbackground = new DialBackground(gradientpaint);
	    dialbackground.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
  		dialplot.setBackground(dialbackground);
        standarddialframe.setRadius(0.65D);
        dialplot.setDialFrame(standarddialframe);
       
        DialTextAnnotation dialtextannotation = new DialTextAnnotation("ResponseTime (ms)");
        dialtextannotation.setFont(ChartUtil.getBackupFont());
        dialtextannotation.setRadius(0.49D);
        dialplot.addLayer(dialtextannotation);
		
        DialValueIndicator dialvalueindicator = new DialValueIndicator(0);
        dialvalueindicator.setFont(ChartUtil.getBackupFont());
        dialvalueindicator.setOutlinePaint(Color.darkGray);
        dialvalueindicator.setRadius(0.15D);
        dialvalueindicator.setAngle(-90D);
        dialplot.addLayer(dialvalueindicator);
		
		// The scale starts at -120 degrees and sweeps -300 degrees, with major ticks every 10 and
		// five minor ticks between them.
		StandardDialScale standarddialscale = new StandardDialScale(0D, 100D, -120D, -300D, 10D, 5);
        double dialrangeLower = 90D;
        double dialrangeUpper = 100D;

		// The new bounds come from the length of the value's text, not from its size. If the value
		// prints as "4500.0", the length is 6, so the upper bound is 10^4 = 10000, the tick step
		// is 1000 and the red band runs from 9000 to 10000. The same value printed as "4500" would
		// give 100 and 10.
		int dataVal = data.getValue().intValue();
		if(dataVal > 100 )
		{
			int length=data.getValue().toString().length();
			double upperBound = Math.pow(10,length-2);
			double tickIncrement= Math.pow(10,length-3);
			standarddialscale.setUpperBound(upperBound);
        	standarddialscale.setMajorTickIncrement(tickIncrement);
        	dialrangeLower = (upperBound-tickIncrement);
        	dialrangeUpper = upperBound;			
		}

        standarddialscale.setTickRadius(0.57D);
        standarddialscale.setTickLabelOffset(0.15D);
        standarddialscale.setTickLabelFont(ChartUtil.getBackupFont());
        dialplot.addScale(0, standarddialscale);
        // The red band is drawn as a ring with equal inner and outer radius, so it shows as a thin
        // arc on scale 0.
        StandardDialRange standarddialrange = new StandardDialRange(dialrangeLower, dialrangeUpper, Color.red);
        standarddialrange.setScaleIndex(0);
        standarddialrange.setInnerRadius(0.3D);
        standarddialrange.setOuterRadius(0.3D);
        dialplot.addLayer(standarddialrange);
	
        DialPointer.Pointer pointer = new DialPointer.Pointer();
        pointer.setRadius(0.57D);
        pointer.setWidthRadius(0.010D);
        pointer.setOutlinePaint(Color.gray);
        pointer.setFillPaint(Color.gray);
        dialplot.addPointer(pointer);
        DialCap dialcap = new DialCap();
        dialcap.setRadius(0.02D);
        dialcap.setFillPaint(Color.gray);
        dialcap.setOutlinePaint(Color.gray);
        dialplot.setCap(dialcap);
		
		try{
			JFreeChart jfreechart = new JFreeChart(chartTitle, ChartUtil.getBackupFont(), dialplot, false);
			jfreechart.setBackgroundPaint(Color.white);
			jfreechart.setBackgroundImageAlpha(1.0f);
			return jfreechart;
		
		}catch(Exception e3){
		e3.printStackTrace();
		return null;
		}
	}	

	/**
	 * Generates a meter chart  JPG image	   
	 * @return String
	 */
	public String getEumMeterChartAsJPG() throws Exception
	{
		JFreeChart chart=createEumMeterChart();

		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}

	/**
	 * Returns the link.
	 */
	public String getLink()
	{
		return link;
	}

	/**
	 * Sets the link.
	 */
	public void setLink(String link)
	{
		this.link = link;   
    }

	public String getMovingAverageName()
	{
		return movingAverageName;
    }
	/*
	 * Sets the MovingAverage name.
	 */
	public void setMovingAverageName(String movingAverageName)
	{
		this.movingAverageName = movingAverageName;
        }
	/*
	 * Returns the MovingAverage
	 */
	public String getMovingAverage()
	{
   		   return movingAverage;
	}
	
	public void setMovingAverage(String movingAverage)
	{
		   this.movingAverage = movingAverage;
    }
	/**
	 * Returns the shape boolean value.
	 */
	public boolean isShape()
	{
		return shape;
	}
	public void setShape(boolean shape)
	{
		this.shape=shape;
	}

	/**
	 * Builds a category area chart with no title. Categories are labelled at 45 degrees and the
	 * area runs flush to both edges of the domain axis. It returns null when there is no producer
	 * or no dataset.
	 */
	protected JFreeChart  generateAreaChart() throws Exception
	{
       DatasetProducer dsp = getDataSet();
       if(dsp == null)
	   {
          return null;
	   }
	   CategoryDataset dataset=(CategoryDataset)dsp.produceDataset(null);
	   if(dataset==null){
		return null;
	   }
		JFreeChart chart = ChartFactory.createAreaChart(null, xAxisLabel, yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true"), true, false);
        chart.setBackgroundPaint(Color.white);
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setForegroundAlpha(0.5f);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
        CategoryAxis domainAxis = plot.getDomainAxis();
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);
		
		// The cast assumes the factory's default numeric range axis; the label angle of 0 keeps
		// the axis label as the factory placed it.
		NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setLabelAngle(0);
		
		rangeAxis.setLabelFont(ChartUtil.getDefaultFont());
		domainAxis.setLabelFont(ChartUtil.getDefaultFont());

		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("zh_CN")) {
			try{ 
				Map render_map = chart.getRenderingHints();
				render_map.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
			catch(Exception mye)
			{
				mye.printStackTrace();
			}
			Font fnt = ChartUtil.getDefaultFont();

			rangeAxis.setTickLabelPaint(Color.BLACK);
			rangeAxis.setLabelPaint(Color.BLACK);
			rangeAxis.setTickLabelFont(fnt);
			rangeAxis.setLabelFont(fnt);

			domainAxis.setTickLabelPaint(Color.BLACK);
			domainAxis.setLabelPaint(Color.BLACK);
			domainAxis.setTickLabelFont(fnt);
			domainAxis.setLabelFont(fnt);
		}
		
		CategoryItemRenderer renderer= plot.getRenderer();
        NumberFormat numberformat = NumberFormat.getInstance();
        numberformat.setMinimumFractionDigits(0);
        numberformat.setMaximumFractionDigits(2);

        // Tooltips read " series = ( category , value )", with at most two decimals.
        StandardCategoryToolTipGenerator stdcattooltipgenerator = new StandardCategoryToolTipGenerator(" {0} = ( {1} , {2} )", numberformat);
        renderer.setToolTipGenerator(stdcattooltipgenerator);
        return chart;
	}

	/**
	 * Generates an Area chart  JPG image	   
	 * @return String
	 */
	public String getAreaChartAsJPG() throws Exception
	{
	    JFreeChart  chart  =generateAreaChart();
		if(chart==null){
		return null;
	}
	    String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}

	/**
	 * Builds a stacked XY area chart over a TableXYDataset, with a date axis as the x axis, grey
	 * axis styling, an upper-case title and tooltips. A single shared link is added when link is
	 * set. It returns null when there is no producer or no dataset.
	 */
	protected JFreeChart  generateStackedXYAreaChart() throws Exception
	{
        DatasetProducer dsp = getDataSet();

        if(dsp == null)
         {
           return null;
         }

		TableXYDataset dataset =(TableXYDataset)dsp.produceDataset(null);
		
		if(dataset==null){
		return null;
		}

		JFreeChart chart = ChartFactory.createStackedXYAreaChart(chartTitle, xAxisLabel, yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true"), true, false);
        XYPlot plot = (XYPlot)chart.getPlot();
        // The factory's numeric x axis is replaced with a date axis, so x values are read as epoch
        // milliseconds and shown as dates.
        DateAxis dateaxis = new DateAxis(xAxisLabel);
        dateaxis.setLowerMargin(0.0);
        dateaxis.setUpperMargin(0.0);
		dateaxis.setLabelPaint(Color.GRAY);
        plot.setDomainAxis(dateaxis);
		plot.setForegroundAlpha(0.5f);
		plot.setBackgroundPaint(Color.white);
        plot.setOutlinePaint(Color.lightGray);

		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);

		ValueAxis axis = plot.getDomainAxis();
		ValueAxis rangeAxis   = (NumberAxis)plot.getRangeAxis();
		rangeAxis.setLabelAngle(0);
		
			
	rangeAxis.setAxisLineVisible(false);
	axis.setAxisLineVisible(false);
		  
	rangeAxis.setTickLabelPaint(Color.GRAY);
	axis.setTickLabelPaint(Color.GRAY);
		 
	rangeAxis.setTickLabelFont(ChartUtil.getTickLabelFont());
	axis.setTickLabelFont(ChartUtil.getTickLabelFont());
		 
          rangeAxis.setLabelPaint(Color.GRAY);
	 axis.setLabelPaint(Color.GRAY);

		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// As in the time chart, a flat series is widened by one unit each way before the 15%
		// margins are added.
		if((long)rangeAxis.getUpperBound() == (long)rangeAxis.getLowerBound()) {
			rangeAxis.setUpperBound(rangeAxis.getUpperBound() +1);
			rangeAxis.setLowerBound(rangeAxis.getLowerBound() -1);
		}
		rangeAxis.setLowerMargin(0.15);
		rangeAxis.setUpperMargin(0.15);

       if("true".equals(this.legend)) {
           LegendTitle legend = chart.getLegend();
           legend.setItemFont(ChartUtil.getLegendItemFont(legend.getItemFont()));
           legend.setItemPaint(Color.GRAY);
           legend.setMargin(new RectangleInsets(1.0,1.0, 1.0,1.0));
           legend.setBorder(0.25,0.25,0.25,0.25);
		}
	   TextTitle customTitle = new TextTitle(chartTitle.toUpperCase(),ChartUtil.getTitleFont());
       customTitle.setPaint(Color.getHSBColor(headinghsbvals[0],headinghsbvals[1],headinghsbvals[2]));  
       customTitle.setTextAlignment(HorizontalAlignment.CENTER);
       chart.setTitle(customTitle);
	   chart.setBackgroundPaint(Color.white);
	   rangeAxis.setLabelFont(ChartUtil.getDefaultFont());
		dateaxis.setLabelFont(ChartUtil.getDefaultFont());

		if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("zh_CN")) {
			try{ 
				Map render_map = chart.getRenderingHints();
				render_map.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
			catch(Exception mye)
			{
				mye.printStackTrace();
			}
			Font fnt = ChartUtil.getDefaultFont();


		rangeAxis.setTickLabelFont(fnt);
		rangeAxis.setLabelPaint(Color.BLACK);
		rangeAxis.setTickLabelPaint(Color.BLACK);

		axis.setLabelFont(fnt);
		axis.setLabelPaint(Color.BLACK);
		axis.setTickLabelPaint(Color.BLACK);
		rangeAxis.setLabelFont(fnt);
		dateaxis.setLabelFont(fnt);
		}
	   // The cast relies on the factory creating a StackedXYAreaRenderer2 for this chart type.
	   StackedXYAreaRenderer2 renderer = (StackedXYAreaRenderer2)plot.getRenderer();
	   if(link != null){
		  CustomXYURLGenerator sanxy = new CustomXYURLGenerator();
		  renderer.setURLGenerator(sanxy);
	   }
       SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", java.util.Locale.getDefault());
       NumberFormat numberformat = NumberFormat.getInstance();
       numberformat.setMinimumFractionDigits(0);
       numberformat.setMaximumFractionDigits(3);
       StandardXYToolTipGenerator standardxytooltipgenerator = new StandardXYToolTipGenerator("{0}: ({1}, {2})", simpledateformat, numberformat);
       renderer.setToolTipGenerator(standardxytooltipgenerator);
       renderer.setSeriesPaint(0, getSeriesPaintColor());
	   return chart;
	}

	/**                   
	 * Generates a StackedXYArea chart  JPG image     
	 * @return String 
	 */  
	public String getStackedXYAreaChartAsJPG() throws Exception
	{
		JFreeChart  chart  =generateStackedXYAreaChart();
		if(chart==null){
		return null;
	}
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());

		return path;
	}
	/**
	 * Width cap for bars as a fraction of the available space. It applies only once setMaxBarWidth
	 * has set ismaxBarWidthSet; until then each bar chart uses its own default of 0.05 or 0.10.
	 */
	protected double maxBarWidth = 0.10;
	protected boolean ismaxBarWidthSet=false;

	public void setMaxBarWidth(double widthperc)
    {
		maxBarWidth=widthperc;
		ismaxBarWidthSet=true;
	}

	public double getMaxBarWidth()
	{
		return this.maxBarWidth;
	}

	/**
	 * Builds an XY area chart from a TimeSeriesCollection, using dataSetType to tell whether the
	 * producer returns a SubSeriesDataset or the collection itself. Every series of the collection
	 * is drawn, and the subset of a SubSeriesDataset is ignored.
	 */
	protected JFreeChart  generateXYAreaChart() throws Exception
	{
       DatasetProducer dsp = getDataSet();

       if(dsp == null)
          {
           return null;
          }
		TimeSeriesCollection tempdataset=null;
		if(dataSetType.equals("SubSeriesDataset")){
		SubSeriesDataset subseries =(SubSeriesDataset)dsp.produceDataset(null);
		tempdataset = (TimeSeriesCollection)subseries.getParent();
		}
		else{
		tempdataset = (TimeSeriesCollection)dsp.produceDataset(null);
		}
		
		TimeSeriesCollection dataset =tempdataset;

		if(dataset==null){
		return null;
	}

		JFreeChart chart = ChartFactory.createXYAreaChart(chartTitle, xAxisLabel, yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true"), true, false);
	    TextTitle customTitle = new TextTitle(chartTitle.toUpperCase(),ChartUtil.getTitleFont());
        customTitle.setPaint(Color.getHSBColor(headinghsbvals[0],headinghsbvals[1],headinghsbvals[2]));  
		customTitle.setTextAlignment(HorizontalAlignment.CENTER);
		TextTitle subTitle1 = new TextTitle(subTitle,ChartUtil.getSubTitleFont());
                subTitle1.setTextAlignment(HorizontalAlignment.CENTER);
                chart.setTitle(customTitle);
                chart.addSubtitle(subTitle1);
        chart.setBackgroundPaint(Color.white);
        XYPlot plot = chart.getXYPlot();
        
        ValueAxis domainAxis = new DateAxis(xAxisLabel);
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);
        plot.setDomainAxis(domainAxis);
		plot.setForegroundAlpha(0.5f);
        plot.setOutlinePaint(Color.lightGray);
		        
        ValueAxis axis =plot.getDomainAxis();
		ValueAxis rangeaxis=plot.getRangeAxis();
		 
		 rangeaxis.setAxisLineVisible(false);
	     axis.setAxisLineVisible(false);
	      
	     rangeaxis.setTickLabelPaint(Color.GRAY);
		 axis.setTickLabelPaint(Color.GRAY);
		 
		 rangeaxis.setTickLabelFont(ChartUtil.getTickLabelFont());
		 rangeaxis.setLabelPaint(Color.GRAY);
		 axis.setLabelPaint(Color.GRAY);
		 axis.setTickLabelFont(ChartUtil.getTickLabelFont());
		axis.setLabelFont(ChartUtil.getDefaultFont());
		rangeaxis.setLabelFont(ChartUtil.getDefaultFont());
                
         // Only the anti-aliasing hint depends on the zh_CN locale; the default-font, grey axis
         // styling below applies in every locale.
         if(System.getProperty("locale") != null && System.getProperty("locale").equalsIgnoreCase("zh_CN")) {
		try{ 
				Map render_map = chart.getRenderingHints();
				render_map.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
			catch(Exception mye)
			{
				mye.printStackTrace();
			}	
		} 		
                Font fnt = ChartUtil.getDefaultFont();
                rangeaxis.setTickLabelFont(fnt);
		rangeaxis.setLabelFont(fnt);
                rangeaxis.setTickLabelPaint(Color.GRAY);
		rangeaxis.setLabelPaint(Color.GRAY);

		axis.setTickLabelFont(fnt);
		axis.setLabelFont(fnt);
		axis.setTickLabelPaint(Color.GRAY);
		axis.setLabelPaint(Color.GRAY);

        rangeaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		if((long)rangeaxis.getUpperBound() == (long)rangeaxis.getLowerBound()) {
			rangeaxis.setUpperBound(rangeaxis.getUpperBound() +1);
			rangeaxis.setLowerBound(rangeaxis.getLowerBound() -1);
		}

		rangeaxis.setLowerMargin(0.15);
		rangeaxis.setUpperMargin(0.15);
        if("true".equals(this.legend)) {
                LegendTitle legend = chart.getLegend();
                legend.setItemFont(ChartUtil.getLegendItemFont(legend.getItemFont()));
                legend.setItemPaint(Color.GRAY);
				legend.setMargin(new RectangleInsets(1.0,1.0, 1.0,1.0));
                 legend.setBorder(0.25,0.25,0.25,0.25);
       }

	   XYItemRenderer renderer = plot.getRenderer();

	   if(link != null){
		  CustomXYURLGenerator sanxy = new CustomXYURLGenerator();
		  renderer.setURLGenerator(sanxy);
	   }

      SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", java.util.Locale.getDefault());
      NumberFormat numberformat = NumberFormat.getInstance();
      numberformat.setMinimumFractionDigits(0);
      numberformat.setMaximumFractionDigits(3);
      StandardXYToolTipGenerator standardxytooltipgenerator = new StandardXYToolTipGenerator("{0}: ({1}, {2})", simpledateformat, numberformat);
      renderer.setToolTipGenerator(standardxytooltipgenerator);
      renderer.setSeriesPaint(0, getSeriesPaintColor());

	  return chart;
	}

        public Paint getSeriesPaintColor() {
            return seriesPaintColor;
        }

        public void setSeriesPaintColor(Color seriesPaintColor) {
            this.seriesPaintColor = seriesPaintColor;
        }
	/**                   
	 * Generates a XYArea chart  JPG image     
	 * @return String 
	 */  
	public String getXYAreaChartAsJPG() throws Exception
	{		 
		JFreeChart  chart  =generateXYAreaChart();
		if(chart==null){
		return null;
	}
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}

	private boolean onedimention=true;

	/**
	 * Custom bar palette. When it is null, the bar charts fall back to BAR_CHART_COLORS and the
	 * stacked bar charts to BAR_CHART_UP_DOWN_COLORS.
	 */
	private Paint[] barcolor=null;

	public Paint[] getBarcolor()
	{
		return barcolor;
	}

	public void setBarcolor(Paint[] v)
	{
		this.barcolor = v;
	}

	/**
	 * Builds a 3D bar chart, or a flat one when twoDimensionBar is set, from a CategoryDataset.
	 * Any Throwable from the producer is printed and leads to a null result. The renderer is one
	 * of the palette renderers, and the plot uses the background image and the label and width
	 * settings.
	 */
	public JFreeChart generate3DBarChart() throws Exception{
		DatasetProducer dsp = getDataSet();

		if(dsp == null){
			return null;
        	}

		CategoryDataset dataset=null;
		try{
	   		dataset=(CategoryDataset)dsp.produceDataset(null);
		}catch(Throwable e){
			e.printStackTrace();
		}

        	if(dataset!=null) {
			// strip the resource id suffix from the category keys
			if(dataset instanceof org.jfree.data.category.DefaultCategoryDataset) {
				List columnkeys=dataset.getColumnKeys();
				List rowkeys=dataset.getRowKeys();
				DefaultCategoryDataset newdataset=new DefaultCategoryDataset();
				for(int i=0;i<columnkeys.size();i++) {
					String key=(String)columnkeys.get(i);
					for(int j=0;j<rowkeys.size();j++) {
						String rowkey=(String)rowkeys.get(j);						
						Number value=dataset.getValue(rowkey,key);
						// Category keys lose everything from the first resource marker on, so
						// "Web1_#$@_resid=12" is shown as "Web1". setValue overwrites, so two keys
						// that leave the same name keep only the later column's values.
						if(key.contains("_#$@_resid=")){
							String temp = key.substring(0,key.indexOf("_#$@_resid="));
							newdataset.setValue(value,rowkey,temp);
						}else if(key.contains("_#$_resid=")){
							String temp = key.substring(0,key.indexOf("_#$_resid="));
							newdataset.setValue(value,rowkey,temp);
						}else{
							newdataset.setValue(value,rowkey,key);
						}	
					}	
				}
				dataset=newdataset;
			}
			
        		JFreeChart  chart = null;
        		
        		if(!twoDimensionBar){
        			chart = ChartFactory.createBarChart3D(
					"", xAxisLabel, yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true"), true, false);
		}else{
			chart = ChartFactory.createBarChart(
					"", xAxisLabel, yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true"), true, false);
			
		}
	        TextTitle customTitle = new TextTitle(chartTitle,ChartUtil.getTitleFont());
    	    customTitle.setTextAlignment(HorizontalAlignment.CENTER);
        	chart.setTitle(customTitle);

        	CategoryPlot plot           = chart.getCategoryPlot();
	        CategoryAxis axis        = plot.getDomainAxis();
		    ValueAxis domainaxis = plot.getRangeAxis();
		// Labels are tilted slightly when labelRotation is set, turned vertical when it is not,
		// and left at the factory's positions when skipLabelRotation is set. The zh_CN and ja_JP
		// branch below forces vertical labels anyway.
		if(labelRotation && !skipLabelRotation)
			axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.00));
        	else if(!skipLabelRotation)
            		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

      	axis.setLowerMargin(0.02);
            axis.setCategoryMargin(0.10);
       	    axis.setUpperMargin(0.01);
            axis.setMaximumCategoryLabelWidthRatio (0.5f);
            axis.setMaximumCategoryLabelLines(2);
		
        axis.setLabelFont(ChartUtil.getDefaultFont());
		domainaxis.setLabelFont(ChartUtil.getDefaultFont());
		
        CategoryItemRenderer renderer=null;
        
	
        	// The dimension flag picks the renderer class (3D or flat), and each renderer takes
        	// its colours from barcolor or from the default palette.
        	if(barcolor!=null) {
				if(!twoDimensionBar)
        			renderer = new CustomRenderer(barcolor);
        		else
					renderer = new CustomRenderer2D(barcolor);
			}
        	else {
            			Paint[] bar_chart_colors=BAR_CHART_COLORS;
	            			if(!twoDimensionBar)
    					renderer = new CustomRenderer(bar_chart_colors);
			    		else
    							renderer = new CustomRenderer2D(bar_chart_colors);
	        }

			if(!twoDimensionBar)
				((CustomRenderer)renderer).setDimention(onedimention);
			else
				((CustomRenderer2D)renderer).setDimention(onedimention);

			// Item labels show each bar's value inside the top of the bar, rotated and in the item
			// font. setItemLabelsVisible turns labels on even when baseItemLabel is off.
			if(baseItemLabel){
				ItemLabelPosition itemlabelposition = new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, -1.5707963267948966D);
				renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
				renderer.setBasePositiveItemLabelPosition(itemlabelposition);
				renderer.setBaseItemLabelFont(ChartUtil.getItemFont());
			}
			
			renderer.setItemLabelsVisible(true);

			// Default bar width caps of 0.05 for 3D bars and 0.10 for flat ones; the setting from
			// setMaxBarWidth replaces them after the renderer is installed.
			if(!twoDimensionBar)
        		((BarRenderer3D)renderer).setMaximumBarWidth(0.05);
			else
				((BarRenderer)renderer).setMaximumBarWidth(0.10);
			
	    	chart.setBackgroundPaint(Color.white); 

			ImageIcon bgIcon = new ImageIcon(System.getProperty("webnms.rootdir")+"/images/Blue/BG_Outline2.jpg");
			bgIcon.getImage();

			// The plot background image is loaded from the webnms.rootdir folder. A missing file
			// gives an ImageIcon whose image cannot be drawn, and no error is raised here.
			ImageIcon icon = new ImageIcon(System.getProperty("webnms.rootdir")+"/images/new_bg3.gif");
			Image logo=icon.getImage();
			chart.getCategoryPlot().setBackgroundImage(logo);
			
			chart.getCategoryPlot().setRangeGridlinesVisible(false);
	        chart.getCategoryPlot().setDomainGridlinesVisible(false);
        	chart.setBackgroundImageAlpha(1.0f);

			ValueAxis rangeAxis = plot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
           	rangeAxis.setLowerMargin(0.15);
           	rangeAxis.setUpperMargin(0.15);

			rangeAxis.setTickLabelPaint(Color.GRAY);
			rangeAxis.setTickLabelFont(ChartUtil.getBackupFont());
			rangeAxis.setLabelPaint(Color.GRAY);

			axis.setTickLabelPaint(Color.GRAY);
			axis.setLabelPaint(Color.GRAY);
			axis.setTickLabelFont(ChartUtil.getBackupFont());
			axis.setLabelFont(ChartUtil.getDefaultFont());
		rangeAxis.setLabelFont(ChartUtil.getDefaultFont());

			// For zh_CN and ja_JP locales, anti-aliasing is turned off, the labels change to the
			// default font in black, and category labels are forced vertical.
			if(System.getProperty("locale") != null && (System.getProperty("locale").equalsIgnoreCase("zh_CN") || System.getProperty("locale").equalsIgnoreCase("ja_JP"))) {
				try{ 
					Map render_map = chart.getRenderingHints();
					render_map.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				}
				catch(Exception mye)
				{
					mye.printStackTrace();
				}
	
				rangeAxis.setTickLabelPaint(Color.BLACK);
				rangeAxis.setTickLabelFont(ChartUtil.getDefaultFont());
	
				rangeAxis.setLabelFont(ChartUtil.getDefaultFont());
				rangeAxis.setLabelPaint(Color.BLACK);

				axis.setTickLabelPaint(Color.BLACK);
				axis.setTickLabelFont(ChartUtil.getDefaultFont());
				axis.setLabelFont(ChartUtil.getDefaultFont());
				axis.setLabelPaint(Color.BLACK);
				axis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

			}
	
        	plot.setRenderer(renderer);
	
	        // The installed renderer is read back as a BarRenderer, which both palette renderers
	        // extend, so the item margin and optional width cap apply to either.
	        BarRenderer barrenderer=(BarRenderer)plot.getRenderer();
        	barrenderer.setItemMargin(0.001);
	
       		if(ismaxBarWidthSet)
        	      barrenderer.setMaximumBarWidth(maxBarWidth);
	
		return chart;
		}else{
			return null;
		}
	}

	/**
	 * Generates a 3DBar chart  JPG image	   
	 * @return String
	 */
	public String get3DbarChartAsJPG() throws Exception
	{
		JFreeChart chart=generate3DBarChart();
		if(chart==null){
		return null;
	}
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}
	
	/**
	 * Tilted category labels when true, vertical when false; bar charts ignore it when
	 * skipLabelRotation is true, and stacked bar charts never read skipLabelRotation.
	 */
	protected boolean labelRotation = true;
	
	
	public void setLabelRotation(boolean labelRotation)
	{
		this.labelRotation = labelRotation;
    }
	
	
	public boolean getLabelRotation()
	{
          return labelRotation;
    }
	
	protected boolean skipLabelRotation = false;

	public void setSkipLabelRotation(boolean skipLabelRotation)
	{
		this.skipLabelRotation = skipLabelRotation;
    }
	
	public boolean getSkipLabelRotation()
	{
        return skipLabelRotation;
    }
	
	/**
	 * When true, bar and stacked bar charts install a value label generator and position; labels
	 * are made visible in either case.
	 */
	protected boolean baseItemLabel = true;

	public void setBaseItemLabel(boolean baseItemLabel)
	{
		this.baseItemLabel = baseItemLabel;
    }
	
	public boolean getBaseItemLabel()
	{
        return baseItemLabel;
    }

	public String getChartTitle()
	{
		return chartTitle;
	}

	public void setChartTitle(String chartTitle)
	{
		this.chartTitle = chartTitle;
	}

	public String getSubTitle()
	{
		return subTitle;
	}

	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}
	
	public String getDataSetType()
	{
		return dataSetType;
	}

	public void setDataSetType(String dataSetType)
	{
		this.dataSetType = dataSetType;
	}

	/**
	 * Selects the flat 2D renderers instead of the 3D ones for both bar chart types. Flat stacked
	 * bars also get gridlines instead of the background image.
	 */
	protected boolean twoDimensionBar = false;
	
	public void setTwoDimensionBar(boolean twoDimensionBar)
	{
		this.twoDimensionBar = twoDimensionBar;
	}
	
	public boolean gettwoDimensionBar()
	{
		return this.twoDimensionBar;
	}
	
	/**
	 * Builds a stacked bar chart, 3D or flat, from a CategoryDataset. Only a
	 * DefaultIntervalCategoryDataset has its category keys cleaned of resource markers. The
	 * colours come from barcolor or the up/down palette, and the width cap is applied twice so
	 * that setMaxBarWidth wins.
	 */
	public JFreeChart generateStackedBarChart() throws Exception{
		DatasetProducer dsp = getDataSet();

		if(dsp == null){
			return null;
        	}

		CategoryDataset dataset=null;
		try{
	   		dataset=(CategoryDataset)dsp.produceDataset(null);
		}catch(Throwable e){
			e.printStackTrace();
		}

        	if(dataset!=null) {
			// strip the resource id suffix from the category keys
			if(dataset instanceof org.jfree.data.category.DefaultIntervalCategoryDataset) {
				List columnkeys=dataset.getColumnKeys();
				List rowkeys=dataset.getRowKeys();
				DefaultCategoryDataset newdataset=new DefaultCategoryDataset();
				for(int i=0;i<columnkeys.size();i++) {
					String key=(String)columnkeys.get(i);
					for(int j=0;j<rowkeys.size();j++) {
						String rowkey=(String)rowkeys.get(j);						
						Number value=dataset.getValue(rowkey,key);
						
						if(key.contains("_#$@_resid=")){
							String temp = key.substring(0,key.indexOf("_#$@_resid="));
							newdataset.setValue(value,rowkey,temp);
						}else if(key.contains("_#$_resid=")){
							String temp = key.substring(0,key.indexOf("_#$_resid="));
							newdataset.setValue(value,rowkey,temp);
						}else{
							newdataset.setValue(value,rowkey,key);
						}
					}	
				}
				dataset=newdataset;
			}
			
        		JFreeChart  chart = null;
        		
        		if(!twoDimensionBar){
        			chart = ChartFactory.createStackedBarChart3D("", xAxisLabel, yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true"), true, false);
        		} else {
				chart = ChartFactory.createStackedBarChart("", xAxisLabel, yAxisLabel, dataset,PlotOrientation.VERTICAL, this.legend.equals("true"), true, false);
				}
			
	        TextTitle customTitle = new TextTitle(chartTitle,ChartUtil.getTitleFont());
    	    customTitle.setTextAlignment(HorizontalAlignment.CENTER);
        	chart.setTitle(customTitle);

        	CategoryPlot plot           = chart.getCategoryPlot();
	        CategoryAxis axis        = plot.getDomainAxis();
			ValueAxis domainaxis = plot.getRangeAxis();
			// Stacked charts have no skip option: labels are always either slightly tilted or
			// vertical.
			if(labelRotation) {
				axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.00));
			} else {
            	axis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
			}
        		axis.setLowerMargin(0.02);
            	axis.setCategoryMargin(0.10);
       			axis.setUpperMargin(0.01);
           		axis.setMaximumCategoryLabelWidthRatio (0.5f);
            	axis.setMaximumCategoryLabelLines(2);
		
			ValueAxis rangeAxis = plot.getRangeAxis();
	
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			rangeAxis.setLowerMargin(0.15);
			rangeAxis.setUpperMargin(0.15);
		

		axis.setLabelFont(ChartUtil.getDefaultFont());
		domainaxis.setLabelFont(ChartUtil.getDefaultFont());
		rangeAxis.setLabelFont(ChartUtil.getDefaultFont());
		axis.setTickLabelFont(ChartUtil.getTickLabelFont());
		rangeAxis.setTickLabelFont(ChartUtil.getTickLabelFont());
		
		if(System.getProperty("locale") != null && (System.getProperty("locale").equalsIgnoreCase("zh_CN") || System.getProperty("locale").equalsIgnoreCase("ja_JP"))) {
			try{ 
				Map render_map = chart.getRenderingHints();
				render_map.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
			catch(Exception mye)
			{
				mye.printStackTrace();
			}
			Font fnt = ChartUtil.getDefaultFont();


			rangeAxis.setTickLabelPaint(Color.BLACK);
			rangeAxis.setLabelPaint(Color.BLACK);
			rangeAxis.setTickLabelFont(fnt);
			rangeAxis.setLabelFont(fnt);

			axis.setTickLabelPaint(Color.BLACK);
			axis.setLabelPaint(Color.BLACK);
			axis.setTickLabelFont(fnt);
			axis.setLabelFont(fnt);
		
			axis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		}
        
        CategoryItemRenderer renderer=null;
	
        		if(barcolor==null) {
			            			if(!twoDimensionBar) 
    					renderer = new StackedCustomRenderer(BAR_CHART_UP_DOWN_COLORS);
			    		else
    							renderer = new StackedCustomRenderer2D(BAR_CHART_UP_DOWN_COLORS);
        		}
        		else {
        			if(!twoDimensionBar)
        				renderer = new StackedCustomRenderer(barcolor);
        			else
        				renderer = new StackedCustomRenderer2D(barcolor);
        		}
	
			if(baseItemLabel) {
				ItemLabelPosition itemlabelposition = new ItemLabelPosition(ItemLabelAnchor.INSIDE12, TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, -1.5707963267948966D);
				renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
				renderer.setBasePositiveItemLabelPosition(itemlabelposition);
				renderer.setBaseItemLabelFont(ChartUtil.getItemFont());
			}
			
	        	renderer.setItemLabelsVisible(true);
		    ((BarRenderer)renderer).setMaximumBarWidth(0.05);
            if(ismaxBarWidthSet)
      		   ((BarRenderer)renderer).setMaximumBarWidth(maxBarWidth);

	    	chart.setBackgroundPaint(Color.white); 
			
			// Flat stacked bars show gridlines on a plain background. 3D stacked bars use the
			// background image without gridlines.
			if(twoDimensionBar){
					chart.getCategoryPlot().setRangeGridlinesVisible(true);
					chart.getCategoryPlot().setDomainGridlinesVisible(true);
			}else {
					ImageIcon icon = new ImageIcon(System.getProperty("webnms.rootdir")+"/images/new_bg3.gif");
					Image logo=icon.getImage();
					chart.getCategoryPlot().setBackgroundImage(logo);
					chart.getCategoryPlot().setRangeGridlinesVisible(false);
					chart.getCategoryPlot().setDomainGridlinesVisible(false);
					chart.setBackgroundImageAlpha(1.0f);
			}
        
       plot.setRenderer(renderer);

	   BarRenderer barrenderer=(BarRenderer)plot.getRenderer();
       barrenderer.setItemMargin(0.001);
	
       if(ismaxBarWidthSet)
        	  barrenderer.setMaximumBarWidth(maxBarWidth);
           
		return chart;
		}else{
			return null;
		}
	}

	/**
	 * Generates a Stacked Bar chart  JPG image	   
	 * @return String
	 */
	public String getStackedBarChartAsJPG() throws Exception
	{
		JFreeChart  chart  =generateStackedBarChart();
		if(chart==null){
		return null;
	}
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		return path;
	}
	
	public String getMultiplePieChartAsJPG() throws Exception
	{
		JFreeChart  chart=generateMultiplePieChart();
		if(chart==null) {
			return null;
		}
		String path = getChartImage(chart, Integer.parseInt(getWidth()), Integer.parseInt(getHeight()), new ChartRenderingInfo());
		
		return path;
	}

	/**
	 * Builds one pie per dataset row and sizes the image by series count, overwriting the width
	 * and height fields. It colours the availability sections by their localised names and labels
	 * each section with its value. It clears nodata on every path except an exception, and returns
	 * null on a missing producer, a missing dataset or any exception.
	 */
	public JFreeChart generateMultiplePieChart() throws Exception
	{
		DatasetProducer dsp=getDataSet();
		JFreeChart chart=null;
		if(dsp==null){
		return null;
	}
		CategoryDataset dataset=(CategoryDataset)dsp.produceDataset(null);
		if(dataset!=null)
		{
			try{
				this.setNodata(false);
				int sizeofmonitors=((DefaultIntervalCategoryDataset)dataset).getSeriesCount();
				// More than four series gets a 1000x500 image and anything else 600x280. This
				// replaces whatever setWidth and setHeight held, and those fields stay changed for
				// later calls.
				if(sizeofmonitors>4)
				{
					width="1000";
					height="500";
				}else
				{
					width="600";
					height="280";
				}
				
				if(dataset instanceof org.jfree.data.category.DefaultCategoryDataset) {
					List columnkeys=((DefaultCategoryDataset)dataset).getColumnKeys();
					List rowkeys=((DefaultCategoryDataset)dataset).getRowKeys();
					DefaultCategoryDataset newdataset=new DefaultCategoryDataset();
					for(int i=0;i<columnkeys.size();i++) {
						String key=(String)columnkeys.get(i);
						for(int j=0;j<rowkeys.size();j++)
						{
							// Category keys longer than ten characters are cut to their first nine
							// plus "..", so "Application01" becomes "Applicati..". Keys that share
							// those nine characters collapse into one column, and the later value
							// wins.
							if(key.length()>10){
								String rowkey=(String)rowkeys.get(j);						
								Number value=((DefaultCategoryDataset)dataset).getValue(rowkey,key);
								newdataset.addValue(value,rowkey,key.substring(0,9)+"..");
						}else{
								String rowkey=(String)rowkeys.get(j);						
								Number value=((DefaultCategoryDataset)dataset).getValue(rowkey,key);
								newdataset.addValue(value,rowkey,key);
						}
					}	
				}
				dataset=newdataset;
              }
				// TableOrder.BY_ROW draws one pie per row key, with the columns as that pie's
				// sections.
				chart  = ChartFactory.createMultiplePieChart("",dataset,TableOrder.BY_ROW,this.legend.equals("true"), true, false);
				chart.setBorderVisible(false);
              	MultiplePiePlot mp=(MultiplePiePlot)chart.getPlot();
            	JFreeChart cha=mp.getPieChart();
             	cha.setBorderVisible(false);
	      		chart.setBorderVisible(false);
	      	  	chart.setBackgroundPaint(Color.white);
	      	 	mp.setBackgroundPaint(Color.white);
	       		mp.setOutlinePaint(Color.white);
		       	mp.setOutlineStroke(null);
				PiePlot plot1 = (PiePlot)mp.getPieChart().getPlot();
				// Section colours are keyed by the localised status names, so they match only when
				// the dataset's column keys use the same localised text.
				plot1.setSectionPaint(NmsUtil.GetString("am.webclient.hometab.monitorssnapshot.key.up"),new Color(0,255,0));
				plot1.setSectionPaint(NmsUtil.GetString("am.webclient.hometab.monitorssnapshot.key.down"),new Color(255,0,0));
				plot1.setSectionPaint(NmsUtil.GetString("am.webclient.dashboard.availability.legend4.text"),new Color(0,102,204));
				plot1.setSectionPaint(NmsUtil.GetString("am.webclient.dashboard.availability.legend5.text"),new Color(255,0,255));
				plot1.setSectionPaint(NmsUtil.GetString("am.webclient.un.monitored.time.text"),new Color(192,192,192));
			
					plot1.setInsets(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
				 plot1.setForegroundAlpha(1.0f);
				 plot1.setOutlinePaint(Color.white);
				 plot1.setLabelFont(ChartUtil.getDefaultFont());
				 // "{1}" labels each section with its value only. Labels may take at most a
				 // quarter of the plot width, and no shadows are drawn.
				 plot1.setLabelGenerator(new StandardPieSectionLabelGenerator("{1}"));
				 plot1.setMaximumLabelWidth(Double.parseDouble("0.25"));
				 plot1.setShadowXOffset(0.0);
				 plot1.setShadowYOffset(0.0);
				 plot1.setLabelBackgroundPaint(Color.white);
				 plot1.setShadowPaint(Color.white);
				 plot1.setLabelLinkMargin(0);
			
		
			}catch(Exception e){
				e.printStackTrace();	
				return null;
			}	
		}else{
				this.setNodata(false);
				return null;
		}
		return chart;
	}

	protected String eumDial = "false";
	
	public String getEumDial()
	{
		return this.eumDial;
	}
	
	public void setEumDial(String eumDial)
	{
		this.eumDial = eumDial;
	}
}
