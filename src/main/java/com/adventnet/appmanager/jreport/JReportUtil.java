/*
 * Builds JasperReports documents entirely in code and fills them from a Swing TableModel.
 * getReport is the entry point. It creates a JasperDesign, registers the shared static styles
 * through initializeJasperDesign, and builds a title band (logo, date line, title). An integer
 * type then adds graph images and key/value or grid tables to that title band, or, for type 7, a
 * column of image files in the detail band. Every other type gets a repeating column header and a
 * zebra-striped detail row from addTableBands and getDataTableBand, plus a page footer, before
 * compiling and filling through compileToJasperPrint. The band helpers place elements at a given y
 * and then grow the band's height, so each later section starts at band.getHeight(). Literal text
 * is escaped for backslashes and quotes before it is wrapped in a Java string expression.
 */
package com.adventnet.appmanager.jreport;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;

import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStyle;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.fonts.FontFamily;
import net.sf.jasperreports.engine.fonts.SimpleFontFace;
import net.sf.jasperreports.engine.fonts.SimpleFontFamily;
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.LineDirectionEnum;
import net.sf.jasperreports.engine.type.LineStyleEnum;
import net.sf.jasperreports.engine.type.SplitTypeEnum;
import net.sf.jasperreports.engine.type.StretchTypeEnum;
import net.sf.jasperreports.engine.type.VerticalTextAlignEnum;

/**
 * All members used by the report path are static, and the JRDesignStyle objects below are shared.
 * Every design built here therefore refers to the same style instances rather than copies.
 */
public class JReportUtil {
    private static Logger logger = Logger.getLogger(JReportUtil.class.getName());
    /**
     * PDF_FONT has to be the same name that the styles use and that compileToJasperPrint registers
     * as a font family. Only then does rendered text resolve to the embedded TTF named by
     * PDF_FONT_FILE.
     */
    private static final String PDF_FONT = "OpenSans";
    private static final String PDF_FONT_FILE = "OpenSans-Regular.ttf";
    /**
     * The styles below are built from this value once, at class initialization. With 9 that gives
     * normal, bold, page header and group header at 9, page footer at 10 and title at 12.
     */
    private static int normalSize = 9;

    /**
     * Each style gets the quoted name as its style name, the OpenSans family, a size derived from
     * normalSize and the bold flag shown. Designs reference the styles by these objects, and
     * initializeJasperDesign registers all six.
     */
    private static JRDesignStyle normalFont       = JRUtil.getJRDesignReportFont("Arial_normal", PDF_FONT, normalSize, false, false);
    private static JRDesignStyle pageFooterFont   = JRUtil.getJRDesignReportFont("pagefooter_reportname", PDF_FONT, normalSize+1, true, false);
    private static JRDesignStyle boldFont         = JRUtil.getJRDesignReportFont("Arial_bold", PDF_FONT, normalSize, true, false);
    private static JRDesignStyle titleFont        = JRUtil.getJRDesignReportFont("title_font", PDF_FONT, normalSize+3, true, false);
    private static JRDesignStyle pageHeaderFont   = JRUtil.getJRDesignReportFont("pageheader_font", PDF_FONT, normalSize, true, false);
    private static JRDesignStyle groupHeaderFont  = JRUtil.getJRDesignReportFont("grpheader_font", PDF_FONT, normalSize, true, false);
    /**
     * Height of the caption bar drawn above each graph image by drawGraph and drawGraphFor7. The
     * band holding the graph grows by this amount before the image height is added.
     */
    public static int graphHeaderHeight=30;

    /**
     * Border colour of key/value and grid cells. The header fill written inline elsewhere as new
     * Color(78,131,175) has the same RGB value.
     */
    public static Color backgroundLineColor = new Color(78,131,175);
    public static Color titleBackGroundColor = new Color(255,255,255);

    /**
     * Fills an already compiled report; it does not compile. A per-call JasperReports context
     * holds a single font family, PDF_FONT, whose normal face is the TTF under
     * Constants.FONT_FILE_PATH. Any exception during setup or fill is printed and logged at
     * WARNING, and the method then returns null instead of throwing. Callers such as getReport
     * pass that null straight back.
     */
    public static JasperPrint compileToJasperPrint(JasperReport rep, HashMap params, JRDataSource datasrc) throws Exception {
        JasperPrint jasperPrint = null;
        try {
            SimpleJasperReportsContext jasperReportsContext = new SimpleJasperReportsContext();
            SimpleFontFamily fontFamily = new SimpleFontFamily( jasperReportsContext );
            fontFamily.setName( PDF_FONT );
            // Embedding the font with the Identity-H encoding lets the PDF carry glyphs outside a
            // single-byte code page, such as localized date or heading text.
            fontFamily.setPdfEmbedded( true );
            fontFamily.setPdfEncoding( "Identity-H" );
            SimpleFontFace regular = new SimpleFontFace( jasperReportsContext );
            regular.setTtf( Constants.FONT_FILE_PATH + File.separator + PDF_FONT_FILE );
            fontFamily.setNormalFace( regular );
            // The font family has to be registered on the context before the fill manager is
            // created from it. Otherwise the filler would look up PDF_FONT without this TTF.
            jasperReportsContext.setExtensions( FontFamily.class, Arrays.asList( fontFamily ));
            jasperPrint = JasperFillManager.getInstance( jasperReportsContext ).fill( rep, params, datasrc );
          } catch( Exception e ) {
            e.printStackTrace();
            logger.log( Level.WARNING, e.getMessage() );
          }
        return( jasperPrint );
    }

    /**
     * Returns LEFT for every data type and column name. getDataTableBand calls it for each cell,
     * so every table column is left aligned.
     */
    private static HorizontalTextAlignEnum getHAlignmentType(Class dataType, String colName){
        return HorizontalTextAlignEnum.LEFT;
    }

    /**
     * Maps a database type name to the value class of a report field. Matching is exact and case
     * sensitive, so "BIGINT" gives Long, while "bigint" or "VARCHAR" falls back to String. DATE
     * and DATETIME both map to java.util.Date. A null dbType throws NullPointerException on the
     * first equals call.
     */
    public static Class getJavaClassForType(String dbType){
        Class classType = String.class;
        if(dbType.equals("BIGINT")){
            classType = java.lang.Long.class;
        }else if(dbType.equals("INTEGER")){
            classType = java.lang.Integer.class;
        }else if(dbType.equals("FLOAT")){
            classType = java.lang.Float.class;
        }else if(dbType.equals("DOUBLE")){
            classType = java.lang.Double.class;
        }else if(dbType.equals("BOOLEAN")){
            classType = java.lang.Boolean.class;
        }else if(dbType.equals("DATE") || dbType.equals("DATETIME")){
            classType = java.util.Date.class;
        }
        return classType;
    }

    /**
     * getReport runs this before compiling. The current value is logged first, and the default jar
     * list is only set when the property is absent, so a value supplied at startup is kept.
     */
    public static void setJasperClasspath(){
    logger.info("JASPER COMPILE:" + System.getProperty("jasper.reports.compile.class.path") );
        if(System.getProperty("jasper.reports.compile.class.path")==null) {
            // The two jar names are joined with the platform path separator and are relative
            // paths, so they resolve against the process working directory.
            System.setProperty("jasper.reports.compile.class.path","jasperreports-7.0.7.jar" + System.getProperty("path.separator") + "ecj-4.20.jar");
        }
    }

    /**
     * Builds a left-aligned, vertically centred text field that prints textExpr as a fixed literal
     * rather than a field or parameter value.
     */
    public static JRDesignTextField getAuditInfoTextField(int x, int y, int width, int height, Color fgcolor, Color cr, String textExpr){
        JRDesignStyle f = normalFont;
        // The page-footer style is chosen only when fgcolor is the Color.white constant itself,
        // because == compares references. A separately built new Color(255,255,255) keeps
        // normalFont.
        if(fgcolor != null && fgcolor == Color.white) {
            f = pageFooterFont;
        }
        JRDesignTextField textField = JRUtil.getJRDesignTextField(x,y,width,height, f, cr, fgcolor,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE,false);
        JRDesignExpression expression = new JRDesignExpression();
        // Backslashes must be doubled before quotes are escaped. For input a"b this gives a\"b,
        // which is a valid literal. If the order were reversed, the backslash added for the quote
        // would be doubled as well, giving a\\"b, which ends the string early.
        textExpr = textExpr.replace("\\","\\\\").replace("\"","\\\"");
        expression.setText("\""+textExpr+"\"");
         textField.setExpression(expression);

        return textField;
    }



     /**
      * Sets the design name, 20-point left, right and top margins and a zero bottom margin, then
      * adds the six shared styles. getReport calls this before it adds any element that references
      * those styles.
      */
     public static void initializeJasperDesign(JasperDesign jasperDesign) throws Exception{
        // Replaces the AMReport_ name that getReport sets just before this call. The current
        // milliseconds keep names distinct between calls.
        jasperDesign.setName("PQReport_"+System.currentTimeMillis());
        jasperDesign.setLeftMargin(20);
        jasperDesign.setRightMargin(20);
        jasperDesign.setTopMargin(20);
        jasperDesign.setBottomMargin(0);

        normalSize = 11;


        jasperDesign.addStyle(normalFont);
        jasperDesign.addStyle(boldFont);
        jasperDesign.addStyle(titleFont);
        jasperDesign.addStyle(pageHeaderFont);
        jasperDesign.addStyle(pageFooterFont);
        jasperDesign.addStyle(groupHeaderFont);

    }

     /**
      * reportMap carries ReportTitle plus per-type data under keys such as TYPE-4-FirstTable.
      * graphParams is [caption, url, width, height] for graph types. displayColumnsStr rows hold
      * field name at index 0, header label at 1, width as a string at 3 and value Class at 5. tm
      * supplies the detail rows. type selects the layout: 1 centred graph, 2 heading box, 4 graph
      * with side table and optional second graph, 5 table then graph, 6 graph with summary and
      * grid, 8 and 9 graph with grid, 7 a column of image files. Any other value gives title plus
      * table only.
      */
     public static JasperPrint getReport(Map reportMap, String[] graphParams, TableModel tm, Object[][] displayColumnsStr, int type) throws Exception {
        setJasperClasspath();


        // A missing ReportTitle throws NullPointerException here, because replace is called on the
        // value before any check.
        String title = (String)reportMap.get("ReportTitle");
        title = title.replace("\"","\\\"");
        String reportName = (String)reportMap.get("ReportName");
        String reportType = (String) reportMap.get("ReportType");
        int sizetoincreasewidth = 0;
        boolean exportToExcel = false; //for excel report remove additional bands
        boolean exportToPdf = true;
        boolean exportToHtml = false;
        boolean isEmailReport = false;
        // With isEmailReport false the nested conditional evaluates to true. Images are turned off
        // only for an email report that is also exported to HTML or Excel.
        boolean isImagesAllowed = (isEmailReport)? (exportToHtml||exportToExcel)?false:true:true;

        JasperDesign jasperDesign = new JasperDesign();
        jasperDesign.setName("AMReport_"+System.currentTimeMillis());
        initializeJasperDesign(jasperDesign);

        normalSize=11;

        if(exportToExcel) { normalSize=10; }
         // The content width is 750 by default and 1200 for type 8. It sets the title, header and
         // footer widths, and the page is widened to fit it later.
         int width = 750;
        if(type == 8) width = 1200;
        // Type 9 widens the content by 1000 for each block of five counted in the Integer under
        // "size". For example, 3 gives 1200, 7 gives 2200, 23 gives 5200 and anything above 50
        // gives 12200. Zero or negative values also give 1200. A non-Integer value throws
        // ClassCastException.
        if(type == 9 && reportMap.get("size")!=null) {
            sizetoincreasewidth = (Integer)reportMap.get("size");
            if (sizetoincreasewidth <= 5) {
                width = 1200;
            } else if (sizetoincreasewidth > 5 && sizetoincreasewidth <= 10) {
                width = 2200;
            } else if (sizetoincreasewidth > 10 && sizetoincreasewidth <= 15) {
                width = 3200;
            } else if (sizetoincreasewidth > 15 && sizetoincreasewidth <= 20) {
                width = 4200;
            } else if (sizetoincreasewidth > 20 && sizetoincreasewidth <= 25) {
                width = 5200;
            } else if (sizetoincreasewidth > 25 && sizetoincreasewidth <= 30) {
                width = 6200;
            } else if (sizetoincreasewidth > 30 && sizetoincreasewidth <= 35) {
                width = 7200;
            } else if (sizetoincreasewidth > 35 && sizetoincreasewidth <= 40) {
                width = 8200;
            } else if (sizetoincreasewidth > 40 && sizetoincreasewidth <= 45) {
                width = 9200;
            } else if (sizetoincreasewidth > 45 && sizetoincreasewidth <= 50) {
                width = 10200;
            } else {
                width = 12200;
            }
        }

        // Declares ReportTitle so that $P{ReportTitle} in the title band and the page footer
        // compiles. The value itself is supplied in params at fill time.
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName("ReportTitle");
        parameter.setValueClass( String.class );
        jasperDesign.addParameter(parameter);


        int x = 0;
        int yVal = 0;
        // The title band starts 62 high. Each type-specific block below reads its current height
        // as the top of the next section, and the drawing helpers enlarge it as they add elements.
        JRDesignBand titleband = getTitleBand(width, reportMap, isImagesAllowed);
        if(!exportToExcel) {
            // Type 1 centres the graph horizontally. For example, width 750 and graph width 276
            // give graphX 237. graphParams[2] and graphParams[3] must parse as integers, or
            // NumberFormatException is thrown.
            if (type == 1) {
                yVal = titleband.getHeight() + 5;

                String graphTitle = graphParams[0];
                String url = graphParams[1];
                int graphWidth = Integer.parseInt(graphParams[2]);
                int graphHeight = Integer.parseInt(graphParams[3]);
                int graphX = (width - graphWidth) / 2;

                // Spaces are encoded because drawGraph wraps the url in new URL(...) inside the
                // report expression, and the image is read from that URL when the report is
                // filled.
                url = url.replaceAll(" ", "%20");

                drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
            }
        }
        if(type == 2) {
            // Adds a 450-wide heading bar and bordered content box built from Type-2-Mid-Heading
            // and Type-2-Mid-Content. Both keys must be present.
            addMidTableAtTop(reportMap, titleband, width);
        }
        if(!exportToExcel) {
            // Type 4 places the graph at the left edge, 5 below the title, and the
            // TYPE-4-FirstTable key/value table 5 points to the right of the graph.
            if (type == 4) {
                yVal = titleband.getHeight() + 5;

                String graphTitle = graphParams[0];
                String url = graphParams[1];
                int graphWidth = Integer.parseInt(graphParams[2]);
                int graphHeight = Integer.parseInt(graphParams[3]);
                int graphX = 0;
                url = url.replaceAll(" ", "%20");
                drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
                int newTableHeight = graphHeight;

                addMyTable(titleband, graphX + graphWidth + 5, yVal, width, reportMap);

                //Second Graph
                yVal = titleband.getHeight() - 20;
                // TYPE-4-SecondSectionImageParams must be present, or indexing it throws. The
                // second graph is drawn only when its url is non-null and is not the literal "no",
                // and it is centred like the type 1 graph.
                String[] graph2Params = (String[]) reportMap.get("TYPE-4-SecondSectionImageParams");
                graphTitle = graph2Params[0];
                url = graph2Params[1];
                if (url != null && !url.equals("no")) {

                    graphWidth = Integer.parseInt(graph2Params[2]);
                    graphHeight = Integer.parseInt(graph2Params[3]);
                    graphX = (width - graphWidth) / 2;
                    url = url.replaceAll(" ", "%20");
                    drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
                }
            }
        }
        if(!exportToExcel) {
            // Type 5 draws the key/value table first. The graph then starts at the band height the
            // table left behind, so it sits directly below the table at the left edge.
            if (type == 5) {
                yVal = titleband.getHeight() + 5;
                int graphX = 0;
               System.out.println("301 yVal" +yVal);
                addType5Table(titleband, graphX, yVal, width, reportMap);
                yVal=titleband.getHeight();
                System.out.println("yVal" +yVal);
                String graphTitle = graphParams[0];
                String url = graphParams[1];
                int graphWidth = Integer.parseInt(graphParams[2]);
                int graphHeight = Integer.parseInt(graphParams[3]);
                url = url.replaceAll(" ", "%20");
                drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
            }
        }
        if( !exportToExcel ) {
            // Type 6 places the graph at the left edge and the summary table, 375 wide, next to
            // it. The grid starts 50 below the graph's bottom. For example, title height 62 and
            // graph height 156 give newTableY 268.
            if ( type == 6 ) {
                int newTableY;

                yVal = titleband.getHeight();
                String graphTitle = graphParams[0];
                String url = graphParams[1];
                int graphWidth = Integer.parseInt(graphParams[2]);
                int graphHeight = Integer.parseInt(graphParams[3]);
                int graphX = 0;
                url = url.replaceAll(" ", "%20");
                drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);

                Map data = (Map) reportMap.get("TYPE-6-FirstTable");
                String tbTitle = (String) reportMap.get("TYPE-6-FirstTableTitle");
                addMyTableType6(titleband, graphX + graphWidth + 5, yVal, width, data, tbTitle, 375);
                newTableY= yVal+graphHeight+50;

                // More than ten summary entries make addMyTableType6 add two extra 30-high rows of
                // height. The grid is moved 60 further down to match, so 268 becomes 328.
                if(data.size()>10){
                newTableY= newTableY+60;
                }
                System.out.println(" newTableY"+newTableY);
                Object[][] tb2Data = (Object[][]) reportMap.get("TYPE-6-SecondTable");
                tbTitle = (String) reportMap.get("TYPE-6-SecondTableTitle");
                // Without TYPE-6-SecondTable, only the "Monitor Downtime Detail" caption is drawn,
                // 15 below newTableY, and the band is grown to at least newTableY plus 40.
                if(tb2Data!=null){
                addMyTable2Type6(titleband,graphX,newTableY,width,tb2Data,tbTitle,650);
                }
                else{
                    String downtimeDetailTitle = "Monitor Downtime Detail";
                    JRDesignTextField detailTitleTxt= JRUtil.getJRDesignTextField(graphX,newTableY+15,650,20,pageFooterFont,Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
                    JRDesignExpression detailTitleExp= new JRDesignExpression();
                    detailTitleExp.setText("\" "+downtimeDetailTitle+"\"");
                    detailTitleTxt.setExpression(detailTitleExp);
                    titleband.addElement(detailTitleTxt);
                    titleband.setHeight(Math.max(titleband.getHeight(), newTableY + 40));
                }
            }
        }

        if( !exportToExcel ) {
            // Type 8 draws the graph at the left edge and a 1150-wide grid from TYPE-8-SecondTable
            // 50 below the graph's bottom.
            if( type == 8 ) {
                int newTableY;

                yVal = titleband.getHeight() + 5;
                String graphTitle = graphParams[0];
                String url = graphParams[1];
                int graphWidth = Integer.parseInt(graphParams[2]);
                int graphHeight = Integer.parseInt(graphParams[3]);
                int graphX = 0;
                url = url.replaceAll(" ", "%20");
                drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);


                newTableY= yVal+graphHeight+50;
                System.out.println(" newTableY in 8 "+newTableY);
                Object[][] tb2Data = (Object[][]) reportMap.get("TYPE-8-SecondTable");
                String tbTitle = (String) reportMap.get("TYPE-8-SecondTableTitle");
                addMyTable2Type8(titleband,graphX,newTableY,width,tb2Data,tbTitle,1150);
            }
        }

        if( !exportToExcel ) {
            // Type 9 draws the graph 100 wider and 50 taller than graphParams request and starts
            // it 15 below the title. The grid is built from the TYPE-8 keys only when attid equals
            // "410", ignoring case.
            if( type == 9 ) {
                int newTableY;

                yVal = titleband.getHeight() + 15;
                String graphTitle = graphParams[0];
                String url = graphParams[1];
                int graphWidth = Integer.parseInt(graphParams[2]);
                int graphHeight = Integer.parseInt(graphParams[3]);
                int graphX = 0;
                graphWidth += 100;
                graphHeight += 50;
                url = url.replaceAll(" ", "%20");
                drawGraph(titleband, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type);
                String attid=(String)reportMap.get("attid");
                newTableY= yVal+graphHeight+50;
                Object[][] tb2Data;
                String tbTitle=null;
                if (attid!=null &&attid.equalsIgnoreCase("410")){
                    System.out.println(" newTableY in 8 "+newTableY);
                     tb2Data = (Object[][]) reportMap.get("TYPE-8-SecondTable");
                     tbTitle = (String) reportMap.get("TYPE-8-SecondTableTitle");
                    // For attid 410, the band gets an extra 18 before the 650-wide grid adds its
                    // own height.
                    titleband.setHeight(titleband.getHeight() + 18);
                    addMyTable2Type8(titleband, graphX, newTableY, width, tb2Data, tbTitle, 650);
                }else{
                    tb2Data = new Object[1][1];
                    tbTitle = "";
                    // The placeholder call adds only an empty title field, yet the band still
                    // grows by 80: 20 for the title, 30 for the single row and 30 of trailing
                    // space.
                    addMyTable2Type8(titleband, graphX, newTableY, width, tb2Data, tbTitle, 650,false);
                }


            }
        }

        // The title band is attached only after every type block has added its elements and
        // height. Its final height therefore includes all the graphs and tables.
        jasperDesign.setTitle(titleband);

        // Type 7 has no data table. Each path in the "images" list becomes a captioned graph in
        // one detail band, with captions taken from "attnames" at the same index. sizeofseq and
        // sizeofdisk must be numeric strings. urlseq must be present once a third image has a
        // non-null path, because equals is called on it at index 2.
        if( type == 7 ) {
            int pageset=50;
            JRDesignBand detailBand = new JRDesignBand();
            ( ( JRDesignSection ) jasperDesign.getDetailSection() ).addBand( detailBand );

            ArrayList images = (ArrayList) reportMap.get("images");
            ArrayList attnames=(ArrayList)reportMap.get("attnames");
            String urlsequence = (String) reportMap.get("urlseq");
            int sizeofseq = Integer.parseInt((String)reportMap.get("sizeofseq"));
            int sizeofdisk = Integer.parseInt((String)reportMap.get("sizeofdisk"));
            yVal = detailBand.getHeight() + 5;

            String graphTitle = graphParams[0];
             int graphWidth = 600;
            int graphHeight = 250;
            // bandX is the vertical step from one graph to the next: its height plus a 4-point
            // gap, or 6 for the resized cases below.
            int bandX=  graphHeight+4;
            int graphX = 0;
            int size=images.size();
            for(int i=0; i < images.size(); i++){
                String link = (String)images.get(i);
                graphTitle=(String)attnames.get(i);
				if (link != null) {
				    // The file path is turned into a file: URL string so it can go into the same
				    // new URL(...) expression that drawGraphFor7 builds for web images.
				    String url = new File(link).toURL().toString();
				    url = url.replaceAll(" ", "%20");
				   // The third image (index 2) is sized by sizeofseq when urlseq is "true"; 40 and
				   // more fall to the final else, which gives 1100.
				   if(i==2 && urlsequence.equals("true")){
				       if(sizeofseq <5){
				           graphHeight =250;
				       }
				       else if(sizeofseq >= 5 && sizeofseq < 10){
				           graphHeight =500 ;
				       }else if(sizeofseq >= 10 && sizeofseq < 20){
				           graphHeight =800;
				       }else if(sizeofseq >= 20 && sizeofseq < 30){
				           graphHeight =900;
				       }else if(sizeofseq >= 30 && sizeofseq < 40){
				           graphHeight =1000;
				       }else{ graphHeight =1100;  }
                       bandX = graphHeight + 4;
				   }

                       // With exactly five images, the last one is sized by sizeofdisk; 40 and
                       // more fall through to 1300.
                       if(size == 5 && i==4){
                           if(sizeofdisk < 5){
                               graphHeight =350;
                           }
                           else if(sizeofdisk >= 5 && sizeofdisk < 10){
                               graphHeight =600 ;
                           }else if(sizeofdisk >= 10 && sizeofdisk < 20){
                               graphHeight =900;
                           }else if(sizeofdisk >= 20 && sizeofdisk < 30){
                               graphHeight =1000;
                           }else if(sizeofdisk >= 30 && sizeofdisk < 40){
                               graphHeight =1100;
                           }else{ graphHeight =1300;  }
                           bandX = graphHeight + 6;
                       }

                       // With six or seven images, indexes 3, 4 and 5 are drawn 325 high.
                       // graphHeight is not reset at the start of each loop pass, so with seven
                       // images index 6 also keeps 325.
                       if((size ==6 || size == 7) && (i==5||i==3||i==4)){
                           graphHeight =325;
                           bandX = graphHeight + 6;
                       }

                // drawGraphFor7 sets the band height itself, based on size. Most of the size
                // branches below then overwrite that height again.
                drawGraphFor7( detailBand, graphTitle, url, graphX, yVal, graphWidth, graphHeight, type,size );

				}

               // Every image, including one with a null path, advances yVal and resets the page
               // height, so the last image decides the final page height. For two images of 250:
               // the first starts at y 5, band 300+250=550, next y 259, page 459. The second gives
               // next y 513 and page 713.
               if(size==2) {
                   detailBand.setHeight(detailBand.getHeight() + graphHeight);
                   yVal = yVal + bandX;
                   pageset = yVal+200;
                    jasperDesign.setPageHeight(pageset);
                }else if(size==3) {
                    if(urlsequence!=null && urlsequence.equals("true") ){
                       detailBand.setHeight( yVal + graphHeight + 125 );
                       yVal = yVal + bandX;
                        pageset = yVal+325;
                        jasperDesign.setPageHeight(pageset);
                    }else{
                        detailBand.setHeight( yVal + graphHeight + 100 );
                        yVal = yVal + bandX;
                        pageset = yVal+225;
                        jasperDesign.setPageHeight(pageset);
                    }
                }else if(size==4) {
                    detailBand.setHeight( detailBand.getHeight() + yVal );
                    yVal = yVal + bandX;
                    pageset = yVal+175;
                    jasperDesign.setPageHeight(pageset);
                }else if(size==5) {
                   detailBand.setHeight( yVal + graphHeight + 125 );
                   yVal = yVal + bandX;
                    pageset = yVal+325;
                    jasperDesign.setPageHeight(pageset);
                }else if(size==6 ||size==7) {
                    detailBand.setHeight( yVal + graphHeight + 125 );
                    yVal = yVal + bandX;
                    pageset = yVal+325;
                    jasperDesign.setPageHeight(pageset);
                }
                else{
                    detailBand.setHeight( detailBand.getHeight() + graphHeight );
                    yVal = yVal + bandX;
                    pageset = yVal+200;
                    jasperDesign.setPageHeight(pageset);
                }
            }


        }


        // All other types use the tabular layout. The header row starts 30 down in the page
        // header, except for type 6, where it starts at 0.
        if(type!=7) {
        int baseLeftOfset = 0;
        int baseYVal = (type==6)?0:30;
         JRDesignBand detailBand = addTableBands(jasperDesign, displayColumnsStr, width, baseLeftOfset,baseYVal,exportToExcel,type);
        ((JRDesignSection) jasperDesign.getDetailSection()).addBand(detailBand);

        // Type 9 sets the page height to width plus 1200, so size 7 (width 2200) gives 3400. Type
        // 6 adds the title height, 60, 16 per row and 135, then limits the sum to 600..1200; a 500
        // title with 20 rows gives 1015. All other types use 1200.
        if( type == 9 ) {
            jasperDesign.setPageHeight(width+1200);
        } else if (type == 6) {
            // ROW_HEIGHT * no of rows + padding
            int calculatedPageHeight = titleband.getHeight() + 60 + ( tm.getRowCount() * 16 ) + 135;
            jasperDesign.setPageHeight(Math.min(Math.max( calculatedPageHeight, 600 ), 1200 ));
        } else {
            jasperDesign.setPageHeight(1200);
        }
        }

        JRDesignBand band = new JRDesignBand();
        band.setHeight(45);

        // The footer band is 45 high, or 60 when Constants.isIt360 is set.
        band = getPageFooterBand(width);

        if( exportToPdf ) {
            jasperDesign.setPageFooter(band);
        }
        // The page grows 75 beyond the content width to cover the 20-point side margins and leave
        // some room. For example, width 750 gives a page 825 wide.
        if(width >= jasperDesign.getPageWidth()){
            jasperDesign.setPageWidth(width+75);
        }
        // The data source takes cells from tm by column name. Each tm column name must therefore
        // equal the field name in displayColumnsStr[i][0], like CREATIONTIME in main.
        JasperReport rep = JasperCompileManager.compileReport( jasperDesign );
        HashMap params = new HashMap();
        params.put("ReportTitle",title);

        return compileToJasperPrint( rep, params, new JRTableModelDataSource( tm ) );

    }
    /**
     * Reads the string form of date as epoch milliseconds and formats it in the default locale and
     * time zone. A null or empty value returns altText. Non-numeric text throws
     * NumberFormatException.
     */
    public static String formatDate(Object date, String altText){
        if(date!=null && !date.toString().equals("")){
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
            return sdf.format(new Long(date.toString()));
        }
        return altText;
    }


    /**
     * Returns the first argument whose string form is non-empty, checked in order. If all three
     * are null or empty it returns "-". A single space counts as non-empty.
     */
    public static String getNonEmptyData(Object first, Object second, Object third){
        if(first!=null && !first.toString().equals("")){
            return first.toString();
        }else if(second!=null && !second.toString().equals("")){
            return second.toString();
        }else if(third!=null && !third.toString().equals("")){
            return third.toString();
        }else{
            return "-";
        }
    }

    /**
     * Builds a 62-high band: a 160x41 logo at the top left, a right-aligned date line whose bottom
     * meets the logo's, a black rule, and the title bound to $P{ReportTitle}. The logo path is
     * relative, images/..., and is resolved when the report is filled. When isImagesAllowed is
     * false, the logo is left out but its position still anchors the date line.
     */
    public static JRDesignBand getTitleBand(int width, Map reportMap, boolean isImagesAllowed){

        JRDesignBand band = new JRDesignBand();
        int x = 0;
        int yVal = 0;

        band.setHeight(62);

        JRDesignImage image = JRUtil.getJRDesignImage(0,0,160,41,false);
        String headerLogo = OEMUtil.getOEMString("am.header.logo");
        // The OEM name apm-logo.svg is replaced by am_logo.png. A report_logo.png found under the
        // webnms.rootdir images folder takes precedence over both.
        headerLogo = headerLogo.equals("apm-logo.svg") ? "am_logo.png" : headerLogo;
        JRDesignExpression imgexpression = JRUtil.getJRDesignExpression("\"images/"+headerLogo+"\"");
        if(new File(System.getProperty("webnms.rootdir") +"/images/report_logo.png").exists()) {
            imgexpression = JRUtil.getJRDesignExpression("\"images/report_logo.png\"");
        }
        image.setExpression(imgexpression);
        if(isImagesAllowed) {
            band.addElement(image);
        }
        x = 0;
        yVal += 41;

        //date
        String locale = System.getProperty("locale");
        Locale currentLocale = new Locale("en","US");
        try{
            // A locale property such as fr_FR is split into language and country. Input like "fr_"
            // splits into one element, the index throws, the exception is caught, and en_US is
            // kept.
            if(locale != null && locale.indexOf("_") != -1){
                String lan_Loc[] = locale.trim().split("_");
                currentLocale = new Locale(lan_Loc[0], lan_Loc[1]);
            }
        } catch(Exception ee){ ee.printStackTrace(); }
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aaa", currentLocale );

        java.util.Date time = new java.util.Date(System.currentTimeMillis());
        // The formatted current time is inserted into the localized PDF heading. If that text
        // starts with a quote, the quote characters are replaced through FormatUtil.findReplace so
        // the text can sit inside the literal built below.
        String text = FormatUtil.getString("am.webclient.reportheadingforPDF", new String[] {sdf.format(time).toString()});

        if(text != null && text.startsWith("\"")) {
        	text = FormatUtil.findReplace(text, "\"", "");
    	}

        //Date format
        JRDesignTextField textField1 = JRUtil.getJRDesignTextField(image.getX() + image.getWidth(),image.getY() + image.getHeight()-20,width - image.getWidth(),20,normalFont,null,null,HorizontalTextAlignEnum.RIGHT,VerticalTextAlignEnum.MIDDLE,false);
        JRDesignExpression expression = JRUtil.getJRDesignExpression("\""+text+"\"");
        textField1.setExpression(expression);
        band.addElement(textField1);

        // The rule sits at y 41: the date field starts at 41-20=21 and is 20 high. It spans the
        // full content width.
        JRDesignLine line = JRUtil.getJRDesignLine(image.getX(),textField1.getY()+ textField1.getHeight(),width,0,new Color(0,0,0),new Color(0,0,0));
        band.addElement(line);
        yVal += 1;



        // The title field starts at y 42, below the rule, and is 20 high. It ends exactly at the
        // band's 62-point height.
        JRDesignTextField textField = JRUtil.getJRDesignTextField(0,yVal,width,20,titleFont, titleBackGroundColor,null,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE,false);
        expression = JRUtil.getJRDesignExpression("$P{ReportTitle}");
        textField.setExpression(expression);
        band.addElement(textField);

        yVal +=2;


        yVal +=1;

        return band;
    }

//TYPE-2-FirsttimeGraph for table 2
    public static void addMidTableAtTop(Map reportMap,JRDesignBand band,int width){

        // Content starts 8 below the current band bottom. The heading bar, 30 high with the header
        // colours, is followed by a 30-high content box with a blue border and 5 padding. The band
        // grows by 30+30+8=68.
        int totalHeight=0;
        int yVal = band.getHeight() + 8;
        int intialY = yVal;
        int tableWidth = 450;

        int x=0;

        JRDesignTextField txt = JRUtil.getJRDesignTextField(x,yVal,tableWidth,30,pageFooterFont, new Color(78,131,175),Color.WHITE,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp = new JRDesignExpression();

        String stringShown = (String)reportMap.get("Type-2-Mid-Heading");
        // The heading and content are placed in Java string literals, so backslashes are doubled
        // before quotes are escaped, as in getAuditInfoTextField.
        stringShown = stringShown.replace("\\","\\\\").replace("\"","\\\"");
        exp.setText("\"  "+stringShown+"\"");
        txt.setExpression(exp);
        band.addElement(txt);
        yVal += txt.getHeight();
        totalHeight += txt.getHeight();

        txt = JRUtil.getJRDesignTextField(x, yVal, tableWidth, 30, pageFooterFont, Color.WHITE, Color.BLACK, HorizontalTextAlignEnum.LEFT, VerticalTextAlignEnum.MIDDLE);
        exp = new JRDesignExpression();
        stringShown = (String)reportMap.get("Type-2-Mid-Content");
        stringShown = stringShown.replace("\\","\\\\").replace("\"","\\\"");
       exp.setText("\""+stringShown+"\"");

        txt.setExpression(exp);
        band.addElement(txt);
        yVal += txt.getHeight()+1;
        totalHeight += txt.getHeight();

        // The border and padding are set after the field is added to the band. The band holds the
        // same object, so the settings still apply.
        txt.getLineBox().getPen().setLineWidth(1.0f);
        txt.getLineBox().getPen().setLineColor(backgroundLineColor);
        txt.getLineBox().getPen().setLineStyle(LineStyleEnum.SOLID);

        txt.getLineBox().setPadding(5);

        totalHeight += 8;
        band.setHeight(band.getHeight()+totalHeight);

    }

//TYPE-1-FirsttimeGraph, TYPE-4-FirstSectionImage
    public static void drawGraph(JRDesignBand band, String graphTitle, String url, int graphX, int yVal, int graphWidth, int graphHeight, int reportType){

        // The caption bar is graphHeaderHeight high, centred, with the header colours. The image
        // below it is moved 1 right and 1 up and made 1 narrower, so its blue border meets the
        // caption edge. The band first grows by the caption height and then by the image height.
        JRDesignTextField txt = JRUtil.getJRDesignTextField(graphX,yVal,graphWidth,graphHeaderHeight,pageFooterFont, new Color(78,131,175),Color.WHITE,HorizontalTextAlignEnum.CENTER,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp = new JRDesignExpression();
        graphTitle = graphTitle.replace("\\","\\\\").replace("\"","\\\"");
        exp.setText("\""+graphTitle+"\"");
        txt.setExpression(exp);
        band.addElement(txt);
        yVal += graphHeaderHeight;
        band.setHeight(band.getHeight()+graphHeaderHeight);


        JRDesignImage image = JRUtil.getJRDesignImage(graphX+1,yVal-1,graphWidth-1,graphHeight,true);
        url = url.replace("\\","\\\\").replace("\"","\\\"");
        // The image expression is new URL("...") inside the report. The URL is opened when the
        // report is filled, not while this design is built.
        JRDesignExpression imgexpression = JRUtil.getJRDesignExpression("new URL(\""+url+"\")");
        image.setExpression(imgexpression);
        image.getLineBox().getPen().setLineWidth(1.0f);
        image.getLineBox().getPen().setLineColor(new Color(78,131,175));
        image.getLineBox().getPen().setLineStyle(LineStyleEnum.SOLID);
        image.getLineBox().setPadding(5);
        band.addElement(image);
        yVal += graphHeight;
        if(reportType==1){
            band.setHeight(band.getHeight()+graphHeight+15);
        }
        //TYPE-5-FirsttimeGraph
        if(reportType==5){
            band.setHeight(band.getHeight()+graphHeight);
        }
        else{
            band.setHeight(band.getHeight()+graphHeight);
        }
    }


        /**
         * Draws the same caption and image as drawGraph for the type 7 detail band, but puts the
         * border and padding on the caption. The band height is then set outright from size. A
         * size of 3, or 6 and above, gives the caption-adjusted y minus 100. Other sizes below 5
         * give graphHeight plus 50, for example 250 gives 300, and 5 gives graphHeight plus 30.
         */
        public static void drawGraphFor7(JRDesignBand band, String graphTitle, String url, int graphX, int yVal, int graphWidth, int graphHeight, int reportType, int size){

            JRDesignTextField txt = JRUtil.getJRDesignTextField(graphX,yVal,graphWidth,graphHeaderHeight,pageFooterFont, new Color(78,131,175),Color.WHITE,HorizontalTextAlignEnum.CENTER,VerticalTextAlignEnum.MIDDLE);
             JRDesignExpression exp = new JRDesignExpression();
            graphTitle = graphTitle.replace("\\","\\\\").replace("\"","\\\"");
            exp.setText("\""+graphTitle+"\"");
            txt.setExpression(exp);
            band.addElement(txt);
            yVal += graphHeaderHeight;
            band.setHeight(band.getHeight()+graphHeaderHeight);


            JRDesignImage image = JRUtil.getJRDesignImage(graphX + 1, yVal - 1, graphWidth - 1, graphHeight, true);
            url = url.replace("\\","\\\\").replace("\"","\\\"");
            JRDesignExpression imgexpression = JRUtil.getJRDesignExpression("new URL(\"" + url + "\")");
            image.setExpression(imgexpression);
            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(new Color(78, 131, 175));
            txt.getLineBox().getPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().setPadding(5);
            band.addElement(image);

            if(size==3) {

              band.setHeight(yVal-100);
            }

         else if(size<5 && size != 3){
              band.setHeight(graphHeight+50);
          } else if(size>= 5  && size< 6){
                band.setHeight(graphHeight+30);
            }
            else if(size==6){

                band.setHeight(yVal - 100);
            }
            else {

                band.setHeight(yVal - 100);
            }


    }
    /**
     * The band is 45 high, or 60 when Constants.isIt360 is set. Without isIt360 it holds a
     * report-name field, a page-number field to its right and a rule at y 5. A centred 580-wide
     * field follows at y 25. The page-number field is width minus 580 wide, which is 170 for the
     * default width of 750.
     */
    public static JRDesignBand getPageFooterBand(int width){

        int bandheight=45;

        if(Constants.isIt360){
            bandheight=60;
        }

        JRDesignBand band = new JRDesignBand();
        band.setHeight(bandheight);

        int yVal=5;

        JRDesignTextField textField1 = JRUtil.getJRDesignTextField(0,yVal,580,20,pageFooterFont,null,null,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE,false);
     if(!Constants.isIt360){
        JRDesignExpression expression = new JRDesignExpression();
        expression.setText("\"Report: \"+$P{ReportTitle}");
         textField1.setExpression(expression);

        JRDesignExpression printwhenexp = new JRDesignExpression();
        // The report name is printed only from page 2 onward. Page 1 already shows the full title
        // band.
        printwhenexp.setText("(new Boolean(($V{PAGE_NUMBER}.intValue()>1)))");
        textField1.setPrintWhenExpression(printwhenexp);

        band.addElement(textField1);

        textField1 =  JRUtil.getJRDesignTextField(580,yVal,width-580,20,normalFont,null,null,HorizontalTextAlignEnum.RIGHT,VerticalTextAlignEnum.MIDDLE,false);
        expression = new JRDesignExpression();
        expression.setText("\"Page :\"+$V{PAGE_NUMBER}");
        textField1.setExpression(expression);
        band.addElement(textField1);

        JRDesignLine line = new JRDesignLine();
        line.setX(0);
        line.setY(5);
        line.setWidth(width);
        line.setHeight(0);
        line.setDirection(LineDirectionEnum.TOP_DOWN);
        line.setBackcolor(new Color(0,0,0));
        line.setForecolor(new Color(0,0,0));
        band.addElement(line);
          }

        yVal=yVal+20;

        textField1 = JRUtil.getJRDesignTextField(0,yVal,580,20,normalFont,null,null,HorizontalTextAlignEnum.CENTER,VerticalTextAlignEnum.MIDDLE,false);
        JRDesignExpression expression = new JRDesignExpression();

        String text = FormatUtil.getString("am.webclient.newcopyrightforPDF", new String[] {OEMUtil.getOEMString("company.name")});
        if(Constants.isIt360){
            // A rebranded install uses rebrand.product.name in place of the product.name resource,
            // and both add the page label before the page number.
            if (OEMUtil.getOEMString("isRebranded") != null && OEMUtil.getOEMString("isRebranded").equals("true")) {
             text = OEMUtil.getOEMString("rebrand.product.name")+" "+ FormatUtil.getString("webclient.tableview.pagenumber.label");
            } else {
             text = FormatUtil.getString("product.name")+" "+FormatUtil.getString("webclient.tableview.pagenumber.label");
            }

        }
        if(text != null && text.startsWith("\"")) {
        	text = FormatUtil.findReplace(text, "\"", "");
    	}

        if(Constants.isIt360){
            // Under isIt360 the centred line ends with the current page number, appended as a
            // report variable.
            expression.setText("\""+text+"\"+$V{PAGE_NUMBER}");
        }
        textField1.setExpression(expression);
        band.addElement(textField1);

        return band;
    }

    /**
     * Delegates with reporttype -1, which matches none of the type values used in this class.
     */
    public static JRDesignBand addTableBands(JasperDesign jasperDesign, Object[][] displayColumnsStr, int width, int baseLeftOfset,int yVal, boolean exportToExcel)throws Exception{
        return addTableBands( jasperDesign, displayColumnsStr, width, baseLeftOfset, yVal, exportToExcel, -1 );
    }


    //baseLeftOfset starting shift of the columns
    public static JRDesignBand addTableBands(JasperDesign jasperDesign, Object[][] displayColumnsStr, int width, int baseLeftOfset,int yVal, boolean exportToExcel, int reporttype)throws Exception{

        // First declares one report field per column, with the name from index 0 and the Class
        // from index 5. It then builds the page-header band of column labels and returns the
        // detail band from getDataTableBand. For example, four columns of width "100" with yVal 30
        // put labels at x 0, 100, 200 and 300 in a band 60 high.
        JRDesignExpression exp;
        for(int i=0; i<displayColumnsStr.length;i++){
            String colname = (String)displayColumnsStr[i][0];
            // Define field
            JRDesignField field = new JRDesignField();
            field.setName(colname);
            field.setValueClass((Class)displayColumnsStr[i][5]);
            // A field name repeated in displayColumnsStr makes addField throw. The exception is
            // logged and skipped, so the first declaration and its class stay in effect.
            try{
                jasperDesign.addField(field);
            }catch(Exception e){
                logger.log(Level.WARNING, "Duplicate declaration of field: {0}",new String[]{field.getName()});
            }
        }

        //Title band
        JRDesignBand band = new JRDesignBand();
        // The height covers the blank strip above the labels (yVal) plus the 30-high label cells.
        band.setHeight(yVal+30);

        int leftoffsetX = baseLeftOfset;
        int rowsize = displayColumnsStr.length;

        for(int i=0; i<rowsize;i++){
            // Column widths are stored as strings and must parse as integers. The same parsed
            // widths position the detail cells, so headers and data line up.
            int columnwidth = Integer.parseInt((String)displayColumnsStr[i][3]);
            JRDesignTextField txt = JRUtil.getJRDesignTextField(leftoffsetX,yVal,columnwidth,30,pageFooterFont, new Color(78,131,175),Color.WHITE,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
            exp = new JRDesignExpression();
            String mappedColName = (String)displayColumnsStr[i][1];
            mappedColName = mappedColName.replace("\\","\\\\").replace("\"","\\\"");
            exp.setText("\""+mappedColName+"\"");
            txt.setExpression(exp);

            leftoffsetX += columnwidth;

            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(Color.WHITE);
            // The left pen of each header cell has zero width, so two neighbouring cells show a
            // single white divider rather than two.
            txt.getLineBox().getLeftPen().setLineWidth(0.0f);
            txt.getLineBox().getPen().setLineStyle(LineStyleEnum.SOLID);

            txt.getLineBox().setPadding(5);

            band.addElement(txt);

        }
        int yheight = (reporttype == 9)?30:100;
        // Setting this band as the page header repeats the column labels on every page. The local
        // band variable is then reused for the detail band returned to the caller.
        jasperDesign.setPageHeader(band);
        band = getDataTableBand(displayColumnsStr, baseLeftOfset, exportToExcel);
        return band;
    }

    /**
     * Returns a 16-high detail band. SplitTypeEnum.PREVENT keeps a row from breaking across pages.
     * Each column gets two text fields at the same position: a grey (245) one printed on odd
     * REPORT_COUNT values and a white one printed on even values, which gives alternating row
     * shading.
     */
    public static JRDesignBand getDataTableBand(Object[][] displayColumnsStr, int baseLeftOfset, boolean exportToExcel)throws Exception{

        List lines = new ArrayList();

        JRDesignBand band = new JRDesignBand();
        band.setHeight(16);
        band.setSplitType(SplitTypeEnum.PREVENT);

        JRDesignExpression exp;
        // Cells start 1 right of the base offset. Outside Excel export, each cell is placed 1 down
        // and made 2 narrower, leaving room for the grid lines drawn around it.
        int x = baseLeftOfset+1;

        int rowsize = displayColumnsStr.length;
        for(int i=0; i<rowsize; i++){
            String mappedColName = (String)displayColumnsStr[i][0];
            int columnwidth = Integer.parseInt((String)displayColumnsStr[i][3]);

            Class colType = String.class;

            JRDesignTextField txtField = null;
            JRDesignTextField txtField1 = null;
            if(exportToExcel)
            {
    	        txtField = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont, new Color(245,245,245),new Color(0,0,0),getHAlignmentType(colType, mappedColName),VerticalTextAlignEnum.TOP);
    	        txtField1 = JRUtil.getJRDesignTextField(x,0,columnwidth,15,normalFont, new Color(255,255,255),new Color(0,0,0),getHAlignmentType(colType, mappedColName),VerticalTextAlignEnum.TOP);
    	        x += columnwidth;
            }
            else {
	            txtField = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont, new Color(245,245,245),new Color(0,0,0),getHAlignmentType(colType, mappedColName),VerticalTextAlignEnum.TOP);
	    	    txtField1 = JRUtil.getJRDesignTextField(x,1,columnwidth-2,14,normalFont, new Color(255,255,255),new Color(0,0,0),getHAlignmentType(colType, mappedColName),VerticalTextAlignEnum.TOP);
	    	    x += columnwidth;
            }

    	    exp = new JRDesignExpression();
            StringBuffer sb = new StringBuffer();
    	    sb = new StringBuffer();
    	    mappedColName = mappedColName.replace("\"","\\\"");
    	    // The leading space pads the cell, and concatenating with a string lets fields of any
    	    // value class print as text.
    	    sb.append("(\" \"+$F{"+mappedColName+"})" );
    	    exp.setText(sb.toString());
    	    txtField.setExpression(exp);
    	    txtField1.setExpression(exp);

            // Outside Excel export, a grey line is collected along the top of each cell. The lines
            // are added at the end so they sit above the text fields, which are drawn in the order
            // they were added.
            if(!exportToExcel)
            {
	            JRDesignLine line = new JRDesignLine();
	            line.setX(txtField.getX());
	            line.setY(txtField.getY());
	            line.setWidth(columnwidth-2);
	            line.setHeight(0);
                line.setDirection(LineDirectionEnum.TOP_DOWN);
                line.setBackcolor(new Color(204,204,204));
                line.setForecolor(new Color(204,204,204));

	            lines.add(line);
            }

            JRDesignExpression printwhenexp = new JRDesignExpression();
            printwhenexp.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)!=0)))");

            txtField.setPrintWhenExpression(printwhenexp);

            JRDesignExpression printwhenexp1 = new JRDesignExpression();
            printwhenexp1.setText("(new Boolean((($V{REPORT_COUNT}.intValue()%2)==0)))");
            txtField1.setPrintWhenExpression(printwhenexp1);

            band.addElement(txtField);
            band.addElement(txtField1);

            // The vertical divider at each cell's right edge stretches to the container height, so
            // it spans the whole row when a cell's text makes the band taller.
            JRDesignLine dl = new JRDesignLine();
            dl.setStretchType( StretchTypeEnum.ELEMENT_GROUP_HEIGHT );
            dl.setX(txtField.getX() + txtField.getWidth());
            dl.setY(1);
            dl.setWidth(0);
            dl.setHeight(14);
            dl.setDirection(LineDirectionEnum.TOP_DOWN);
            dl.setBackcolor(new Color(204,204,204));
            dl.setForecolor(new Color(204,204,204));
            dl.setStretchType(StretchTypeEnum.CONTAINER_HEIGHT);

            band.addElement(dl);

            // The left border at baseLeftOfset is added once per column at the same position, so
            // it is drawn repeatedly on top of itself.
            dl = new JRDesignLine();
            dl.setStretchType(StretchTypeEnum.ELEMENT_GROUP_HEIGHT);
            dl.setX(baseLeftOfset);
            dl.setY(1);
            dl.setWidth(0);
            dl.setHeight(14);
            dl.setDirection(LineDirectionEnum.TOP_DOWN);
            dl.setBackcolor(new Color(204,204,204));
            dl.setForecolor(new Color(204,204,204));
            dl.setStretchType(StretchTypeEnum.CONTAINER_HEIGHT);

            band.addElement(dl);
        }

        if(!exportToExcel)
        {
	        // Adding the collected lines in reverse order puts the last column's line first, and
	        // each one is added after all text fields.
	        for(int l=lines.size()-1; l>=0; l--){
	            band.addElement((JRDesignLine)lines.get(l));
	        }
        }
        return band;
    }

//TYPE-4-FirstSectionTable
    public static void addMyTable(JRDesignBand band, int x, int yVal, int width, Map reportMap) {

        // Draws TYPE-4-FirstTable as two 138-wide columns under a 30-high title bar. Each map
        // entry becomes a 30-high row, in the map's iteration order: a LinkedHashMap keeps
        // insertion order, a HashMap does not. Keys and values must be Strings, and both map
        // entries and the title must be present.
        Map data = (Map)reportMap.get("TYPE-4-FirstTable");
        String tbTitle = (String)reportMap.get("TYPE-4-FirstTableTitle");
        tbTitle = tbTitle.replace("\\","\\\\").replace("\"","\\\"");
        int totalHeight=0;
        int intialY = yVal;
        int tableWidth = 276;
        int colWidth = tableWidth/2;

        JRDesignTextField txt = JRUtil.getJRDesignTextField(x,yVal,tableWidth,30,pageFooterFont, new Color(78,131,175),Color.WHITE,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp = new JRDesignExpression();
        exp.setText("\"  "+tbTitle+"\"");
        txt.setExpression(exp);
        band.addElement(txt);
        yVal += txt.getHeight();
        totalHeight += txt.getHeight();

        Set keys = data.keySet();
        Iterator itr = keys.iterator();
        String key,value;
        int colH=30;
        while(itr.hasNext()){
            key = (String)itr.next();
            value = (String) data.get(key);
            key = key.replace("\\","\\\\").replace("\"","\\\"");
            value = value.replace("\\","\\\\").replace("\"","\\\"");
            txt = JRUtil.getJRDesignTextField(x,yVal,colWidth,colH,pageFooterFont, Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
            exp = new JRDesignExpression();
            String stringShown = key+"  "+value;
            exp.setText("\""+key+"\"");
            txt.setExpression(exp);
            band.addElement(txt);

            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(backgroundLineColor);
            // hasNext is true for every entry except the last, so all rows but the bottom one get
            // a zero-width bottom pen. Neighbouring rows then show one line between them rather
            // than two.
            if( itr.hasNext() ) {
                txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                txt.getLineBox().getBottomPen().setLineColor(backgroundLineColor);
            }
            txt.getLineBox().setLeftPadding(5);
            txt.getLineBox().setRightPadding(5);
            txt.getLineBox().setTopPadding(5);
            txt.getLineBox().setBottomPadding(5);

            txt.getLineBox().getLeftPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getRightPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getTopPen().setLineStyle(LineStyleEnum.SOLID);

            txt = JRUtil.getJRDesignTextField(x+colWidth,yVal,colWidth,colH,pageFooterFont, Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
            exp = new JRDesignExpression();
            exp.setText("\""+value+"\"");
            txt.setExpression(exp);
            band.addElement(txt);
            yVal+=txt.getHeight();

            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(backgroundLineColor);

            txt.getLineBox().getLeftPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getLeftPen().setLineWidth(0.0f);
            txt.getLineBox().getLeftPen().setLineColor(backgroundLineColor);
            if( itr.hasNext() ) {
                txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                txt.getLineBox().getBottomPen().setLineColor(backgroundLineColor);
            }

            txt.getLineBox().setLeftPadding(5);
            txt.getLineBox().setRightPadding(5);
            txt.getLineBox().setTopPadding(5);
            txt.getLineBox().setBottomPadding(5);

            txt.getLineBox().getRightPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getTopPen().setLineStyle(LineStyleEnum.SOLID);
        }

        yVal += txt.getHeight()+1;
        totalHeight += txt.getHeight();
        totalHeight += 5;

        band.setHeight(band.getHeight()+totalHeight);

    }

//TYPE-6-FirstSectionTable
    public static void addMyTableType6(JRDesignBand band, int x, int yVal, int width, Map data, String tbTitle, int tableWidth) {

        // Works like addMyTable, but the caller sets the table width, which is split into two
        // equal columns (375 gives 187 each). The title bar is 20 high. Keys are localized through
        // FormatUtil.getString before escaping, while values are shown as given.
        int totalHeight=0;
        int intialY = yVal;
        int colWidth = tableWidth/2;

        JRDesignTextField txt = JRUtil.getJRDesignTextField(x,yVal,tableWidth,20,pageFooterFont, new Color(78,131,175),Color.WHITE,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp = new JRDesignExpression();
        tbTitle = tbTitle.replace("\\","\\\\").replace("\"","\\\"");
        exp.setText("\"  "+tbTitle+"\"");
        txt.setExpression(exp);
        band.addElement(txt);
        yVal += txt.getHeight();
        totalHeight += txt.getHeight();

        Set keys = data.keySet();
        Iterator itr = keys.iterator();

        String key,value;
        int colH= 30;
        while(itr.hasNext()){
            key = (String)itr.next();
            value = (String) data.get(key);

            txt = JRUtil.getJRDesignTextField(x,yVal,colWidth,colH,pageFooterFont, Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
            exp = new JRDesignExpression();
            key = FormatUtil.getString(key);
            value = value.replace("\\","\\\\").replace("\"","\\\"");
            key = key.replace("\\","\\\\").replace("\"","\\\"");
            String stringShown = key + "  " + value;
            exp.setText("\""+key+"\"");
            txt.setExpression(exp);
            band.addElement(txt);

            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(backgroundLineColor);
            if( itr.hasNext() ) {
                txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                txt.getLineBox().getBottomPen().setLineColor(backgroundLineColor);
            }
            txt.getLineBox().setLeftPadding(5);
            txt.getLineBox().setRightPadding(5);
            txt.getLineBox().setTopPadding(5);

            txt.getLineBox().getLeftPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getRightPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getTopPen().setLineStyle(LineStyleEnum.SOLID);

            txt = JRUtil.getJRDesignTextField(x+colWidth,yVal,colWidth,colH,pageFooterFont, Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
            exp = new JRDesignExpression();
            exp.setText("\""+value+"\"");
            txt.setExpression(exp);
            band.addElement(txt);
            yVal+=txt.getHeight();

            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(backgroundLineColor);

            txt.getLineBox().getLeftPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getLeftPen().setLineWidth(0.0f);
            txt.getLineBox().getLeftPen().setLineColor(backgroundLineColor);
            if( itr.hasNext() ) {
                txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                txt.getLineBox().getBottomPen().setLineColor(backgroundLineColor);
            }

            txt.getLineBox().setLeftPadding(5);
            txt.getLineBox().setRightPadding(5);
            txt.getLineBox().setTopPadding(5);
            txt.getLineBox().setBottomPadding(5);

            txt.getLineBox().getRightPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getTopPen().setLineStyle(LineStyleEnum.SOLID);
        }
       // More than ten entries add two extra row heights, 60 in total. getReport moves the type 6
       // grid down by the same 60 in this case.
       if(keys.size()>10){
            totalHeight += ((txt.getHeight()) *2);
       }

        yVal += txt.getHeight()+1;
        totalHeight += txt.getHeight();
        totalHeight += 5;

        band.setHeight(band.getHeight()+totalHeight);

    }


//TYPE-6-FirstSectionTable for table2
    public static int addMyTable2Type6(JRDesignBand band, int x, int yVal, int width, Object[][] data, String tbTitle, int tableWidth) {

        // Draws a grid from a row-major Object[][]. Row 0 is the header, with the blue fill and
        // white text, and null cells show "-". Each row's column width is tableWidth divided by
        // that row's own length, so 650 over 4 columns gives 162. A row of length 0 throws
        // ArithmeticException. Returns the y just below the last row.
        int totalHeight=0;
        int intialY = yVal;

        tbTitle = tbTitle.replace("\\","\\\\").replace("\"","\\\"");
        JRDesignTextField txt = JRUtil.getJRDesignTextField(x,yVal,tableWidth,20,pageFooterFont,Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp = new JRDesignExpression();
        exp.setText("\" "+tbTitle+"\"");
        txt.setExpression(exp);
        band.addElement(txt);
        yVal += txt.getHeight();
        totalHeight += txt.getHeight();

        int size = data.length;

        int colH= 35;
        for(int i = 0; i < size; i++){

            int cols = data[i].length;
            int colWidth = tableWidth/cols;
            int tmpX = x;

            Color bgC = Color.WHITE;
            Color fgC = Color.BLACK;
            Color bgLineColor = backgroundLineColor;

            if(i==0){
                bgC = new Color(78,131,175);
                fgC = Color.WHITE;
                bgLineColor = Color.WHITE;
            }

            for(int j=0;j<cols;j++){

                String val = "-";
                if(data[i][j] != null) {
                    val = data[i][j].toString();
                }

                // These fixed period labels are replaced by their localized resource strings,
                // while any other cell text is shown as it is.
                if(val.equals("Today") || val.equals("Yesterday") || val.equals("Last 7 Days") || val.equals("Last 30 Days") || val.equals("Last One Year") ||
                  val.equals("This Week") || val.equals("This Month") || val.equals("This Year") ||
                  val.equals("This Quarter") || val.equals("Last Month") || val.equals("Last Week")  ) {
                    val = FormatUtil.getString(val);
                }

                txt = JRUtil.getJRDesignTextField(tmpX, yVal, colWidth, colH, pageFooterFont, bgC, fgC, HorizontalTextAlignEnum.LEFT, VerticalTextAlignEnum.MIDDLE);
                exp = new JRDesignExpression();
                val = val.replace("\\","\\\\").replace("\"","\\\"");
                exp.setText("\""+val+"\"");
                txt.setExpression(exp);
                band.addElement(txt);

                txt.getLineBox().getPen().setLineWidth(1.0f);
                txt.getLineBox().getPen().setLineColor(bgLineColor);
                // Each cell gets borders by position: the first column of a body row gets a full
                // left pen, other cells a zero-width one. Only the last row keeps a full bottom
                // pen, and row 0's last cell has no right line, so shared edges are drawn once.
                if( j==0 && i!=0 ) {
                    txt.getLineBox().getLeftPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getLeftPen().setLineWidth(1.0f);
                    txt.getLineBox().getLeftPen().setLineColor(bgLineColor);
                } else {
                    txt.getLineBox().getLeftPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getLeftPen().setLineWidth(0.0f);
                    txt.getLineBox().getLeftPen().setLineColor(bgLineColor);
                }
                if( j==cols-1 && i==0 ) {
                    txt.getLineBox().getRightPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getRightPen().setLineWidth(0.0f);
                    txt.getLineBox().getRightPen().setLineColor(bgLineColor);
                } else {
                    txt.getLineBox().getRightPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getRightPen().setLineWidth(1.0f);
                    txt.getLineBox().getRightPen().setLineColor(bgLineColor);
                }
                if( i<size-1 ) {
                    txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                    txt.getLineBox().getBottomPen().setLineColor(bgLineColor);
                } else {
                    txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getBottomPen().setLineWidth(1.0f);
                    txt.getLineBox().getBottomPen().setLineColor(bgLineColor);
                }
                if( i == 0 ) {
                    txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                    txt.getLineBox().getBottomPen().setLineColor(bgLineColor);
                }
                if( i == 1 ) {
                    txt.getLineBox().getTopPen().setLineStyle( LineStyleEnum.SOLID );
                    txt.getLineBox().getTopPen().setLineWidth(0.0f);
                    txt.getLineBox().getTopPen().setLineColor(bgLineColor);
                }

                txt.getLineBox().setLeftPadding(5);
                txt.getLineBox().setRightPadding(5);
                txt.getLineBox().setTopPadding(5);
                txt.getLineBox().setBottomPadding(5);

                tmpX+=colWidth;

            }

            if( i<size ) {
                yVal += colH;
                totalHeight += colH;
            }
        }

        // The "Monitor Downtime Detail" caption goes 15 below the grid. It is the same caption
        // getReport draws when there is no second table.
        String Title="Monitor Downtime Detail";
        JRDesignTextField txt1= JRUtil.getJRDesignTextField(x,yVal+15,tableWidth,20,pageFooterFont,Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp1 = new JRDesignExpression();
        exp1.setText("\" "+Title+"\"");
        txt1.setExpression(exp1);
        band.addElement(txt1);
        // The band height becomes the larger of its grown height and the table's own bottom plus
        // 40. For a 20-high title and three 35-high rows starting at 268, that is at least
        // 268+125+40=433.
        band.setHeight(Math.max(band.getHeight()+totalHeight+5,intialY+totalHeight+40));

        return yVal;
    }

//TYPE-8-FirstSectionTable for table2
    public static int addMyTable2Type8(JRDesignBand band, int x, int yVal, int width, Object[][] data, String tbTitle, int tableWidth) {
        // Delegates with addheaderText true, so the grid cells are added to the band.
        return addMyTable2Type8( band,  x,  yVal,  width,  data,  tbTitle,  tableWidth, true);
    }

    /**
     * Draws a title and grid like addMyTable2Type6, with 30-high rows and full borders on every
     * cell. The title field is always added, but the cells are added only when addheaderText is
     * true. The height still counts every row, and the band grows by that total plus 30; a 1x1
     * grid grows it by 80. Returns the y just below the last row.
     */
    public static int addMyTable2Type8(JRDesignBand band, int x, int yVal, int width, Object[][] data, String tbTitle, int tableWidth, boolean addheaderText) {

        int totalHeight=0;
        int intialY = yVal;

        JRDesignTextField txt = JRUtil.getJRDesignTextField(x,yVal,tableWidth,20,pageFooterFont,Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp = new JRDesignExpression();
        tbTitle = tbTitle.replace("\\","\\\\").replace("\"","\\\"");
        exp.setText("\" "+tbTitle+"\"");
        txt.setExpression(exp);
        band.addElement(txt);
        yVal += txt.getHeight();
        totalHeight += txt.getHeight();


        int size = data.length;

        int colH= 30;
        for(int i = 0; i < size; i++){

            int cols = data[i].length;
            // Integer division leaves any remainder unused. For example, 1150 over 3 columns gives
            // 383 each, filling 1149.
            int colWidth = tableWidth/cols;
            int tmpX = x;

            Color bgC = Color.WHITE;
            Color fgC = Color.BLACK;
            Color bgLineColor = backgroundLineColor;

            if(i==0){
                bgC = new Color(78,131,175);
                fgC = Color.WHITE;
                bgLineColor = Color.WHITE;
            }

            for(int j=0;j<cols;j++){

                String val = "-";
                if( data[i][j] != null ) {
                    val = data[i][j].toString();
                }

                txt = JRUtil.getJRDesignTextField(tmpX, yVal, colWidth, colH, pageFooterFont, bgC, fgC, HorizontalTextAlignEnum.LEFT, VerticalTextAlignEnum.MIDDLE);
                exp = new JRDesignExpression();

                val = val.replace("\\","\\\\").replace("\"","\\\"");
                exp.setText("\""+val+"\"");
                txt.setExpression(exp);
                if(addheaderText){
                   band.addElement(txt);
                }

                txt.getLineBox().getPen().setLineWidth(1.0f);
                txt.getLineBox().getPen().setLineColor(bgLineColor);
                txt.getLineBox().setLeftPadding(5);
                txt.getLineBox().setRightPadding(5);
                txt.getLineBox().setTopPadding(5);
                txt.getLineBox().setBottomPadding(5);

                txt.getLineBox().getLeftPen().setLineStyle(LineStyleEnum.SOLID);
                txt.getLineBox().getRightPen().setLineStyle(LineStyleEnum.SOLID);
                txt.getLineBox().getTopPen().setLineStyle(LineStyleEnum.SOLID);
                txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );

                tmpX+=colWidth;

            }

            if( i<size ) {
                yVal += colH;
                totalHeight += colH;
            }
        }


        band.setHeight(band.getHeight()+ totalHeight + 30 ) ;


        return yVal;
    }

//TYPE-5-FirstSectionTable
    public static void addType5Table(JRDesignBand band, int x, int yVal, int width, Map reportMap) {
        // Draws TYPE-5-FirstTable with a 150-wide key column and a 400-wide value column, in the
        // normal font and top aligned, under a 30-high title bar. Each row adds its height, and
        // one more row height plus 5 is added at the end. For three entries the band grows by
        // 30+90+30+5=155.
        Map data = (Map) reportMap.get("TYPE-5-FirstTable");
        String tbTitle = (String) reportMap.get("TYPE-5-FirstTableTitle");
        int totalHeight=0;
        int intialY = yVal;

        int keyColWidth = 150;
        int valColWidth = 400;
        int tableWidth =  keyColWidth + valColWidth;

        JRDesignTextField txt = JRUtil.getJRDesignTextField(x,yVal,tableWidth,30,pageFooterFont, new Color(78,131,175),Color.WHITE,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.MIDDLE);
        JRDesignExpression exp = new JRDesignExpression();
        tbTitle = tbTitle.replace("\\","\\\\").replace("\"","\\\"");
        exp.setText("\"  " + tbTitle + "\"");
        txt.setExpression(exp);
        band.addElement(txt);
        yVal += txt.getHeight();
        totalHeight += txt.getHeight();

        Set keys = data.keySet();
        Iterator itr = keys.iterator();
        String key,value;
        int colH= 30;
        while( itr.hasNext() ) {
            key = ( String ) itr.next();
            value = ( String ) data.get(key);
            key = key.replace("\\","\\\\").replace("\"","\\\"");
            value = value.replace("\\","\\\\").replace("\"","\\\"");
            txt = JRUtil.getJRDesignTextField(x,yVal,keyColWidth,colH,normalFont, Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.TOP);
            exp = new JRDesignExpression();
            String stringShown = key + "  " + value;
            exp.setText("\"" + key + "\"");
            txt.setExpression(exp);
            band.addElement(txt);

            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(backgroundLineColor);
            if( itr.hasNext() ) {
                txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                txt.getLineBox().getBottomPen().setLineColor(backgroundLineColor);
            }
            txt.getLineBox().setLeftPadding(5);
            txt.getLineBox().setRightPadding(5);
            txt.getLineBox().setTopPadding(5);
            txt.getLineBox().setBottomPadding(5);

            txt.getLineBox().getLeftPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getRightPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getTopPen().setLineStyle(LineStyleEnum.SOLID);

            // Here each row's height is added as the row is built. The band therefore grows with
            // the number of entries, and the graph drawn after this table starts below it.
            totalHeight += txt.getHeight();

            txt = JRUtil.getJRDesignTextField(x+keyColWidth,yVal,valColWidth,colH,normalFont, Color.WHITE,Color.BLACK,HorizontalTextAlignEnum.LEFT,VerticalTextAlignEnum.TOP);
            exp = new JRDesignExpression();
            exp.setText("\"" + value + "\"");
            txt.setExpression(exp);
            band.addElement(txt);
            yVal+=txt.getHeight();

            txt.getLineBox().getPen().setLineWidth(1.0f);
            txt.getLineBox().getPen().setLineColor(backgroundLineColor);

            txt.getLineBox().getLeftPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getLeftPen().setLineWidth(0.0f);
            txt.getLineBox().getLeftPen().setLineColor(backgroundLineColor);
            if( itr.hasNext() ) {
                txt.getLineBox().getBottomPen().setLineStyle( LineStyleEnum.SOLID );
                txt.getLineBox().getBottomPen().setLineWidth(0.0f);
                txt.getLineBox().getBottomPen().setLineColor(backgroundLineColor);
            }
            txt.getLineBox().setLeftPadding(5);
            txt.getLineBox().setRightPadding(5);
            txt.getLineBox().setTopPadding(5);
            txt.getLineBox().setBottomPadding(5);

            txt.getLineBox().getRightPen().setLineStyle(LineStyleEnum.SOLID);
            txt.getLineBox().getTopPen().setLineStyle(LineStyleEnum.SOLID);

        }

        yVal += txt.getHeight() + 1;
        totalHeight += txt.getHeight();
        totalHeight += 5;
        band.setHeight(band.getHeight() + totalHeight);
    }
    /**
     * Builds a sample type 1 report with four String columns and 41 rows, writes z1.pdf and then
     * z1.html to the working directory, and prints the elapsed milliseconds after each export. The
     * graph URL must be reachable when the report is filled.
     */
    public static void main(String[] args) throws Exception{
        long start = System.currentTimeMillis();


        Map reportMap = new HashMap();

        String[] graphParams = {"Scan Status Count Graph", "http://reports.example:9090/images/loginimage.gif", "276", "156"};


        // Each row gives field name, header label, a third value not read by the builders, width
        // as a string, a fifth value not read, and the field's value class.
        Object[][] displayColumns = {
                { "CREATIONTIME", "Creation Time", "mt", "100","100", String.class},
                { "STARTTIME", "Start Time", "mt", "100","100", String.class },
                { "COMPLETIONTIME", "Completion Time", "mt", "100", "100", String.class },
                { "STATUS", "Status", "mt", "100","100", String.class }
        };

        reportMap.put("ReportTitle","Scan Status Report");
        reportMap.put("ReportName","scanstatusreport");
        reportMap.put("ReportType","pdf");


        Object[][] data0 = new Object[5][4];
        data0[0] = new Object[]{"A","B","C","D"};
        data0[1] = new Object[]{"A1","B1","C1","D1"};
        data0[2] = new Object[]{"A2","B2","C2","D2"};
        data0[3] = new Object[]{"A3","B3","C3","D3"};
        data0[4] = new Object[]{"A3","B3","C3","D3"};

        Object[][] data = new Object[41][4];
        data[0] = new Object[]{"A","B","C","D"};
        data[1] = new Object[]{"A1","B1","C1","D1"};
        data[2] = new Object[]{"A2","B2","C2","D2"};

        data[3] = new Object[]{"A3","B3","C3","D3"};
        data[4] = new Object[]{"A3","B3","C3","D3"};
        data[5] = new Object[]{"A","B","C","D"};
        data[6] = new Object[]{"A1","B1","C1","D1"};
        data[7] = new Object[]{"A2","B2","C2","D2"};

        data[8] = new Object[]{"A3","B3","C3","D3"};
        data[9] = new Object[]{"A","B","C","D"};
        data[10] = new Object[]{"A1","B1","C1","D1"};
        data[11] = new Object[]{"A2","B2","C2","D2"};

        data[12] = new Object[]{"A3","B3","C3","D3"};
        data[13] = new Object[]{"A","B","C","D"};
        data[14] = new Object[]{"A1","B1","C1","D1"};
        data[15] = new Object[]{"A2","B2","C2","D2"};

        data[16] = new Object[]{"A3","B3","C3","D3"};
        data[17] = new Object[]{"A","B","C","D"};
        data[18] = new Object[]{"A1","B1","C1","D1"};
        data[19] = new Object[]{"A2","B2","C2","D2"};

        data[20] = new Object[]{"A3","B3","C3","D3"};
        data[21] = new Object[]{"A","B","C","D"};
        data[22] = new Object[]{"A1","B1","C1","D1"};
        data[23] = new Object[]{"A2","B2","C2","D2"};

        data[24] = new Object[]{"A3","B3","C3","D3"};
        data[25] = new Object[]{"A","B","C","D"};
        data[26] = new Object[]{"A1","B1","C1","D1"};
        data[27] = new Object[]{"A2","B2","C2","D2"};

        data[28] = new Object[]{"A3","B3","C3","D3"};
        data[29] = new Object[]{"A","B","C","D"};
        data[30] = new Object[]{"A1","B1","C1","D1"};
        data[31] = new Object[]{"A2","B2","C2","D2"};

        data[32] = new Object[]{"A3","B3","C3","D3"};
        data[33] = new Object[]{"A","B","C","D"};
        data[34] = new Object[]{"A1","B1","C1","D1"};
        data[35] = new Object[]{"A2","B2","C2","D2"};

        data[36] = new Object[]{"A3","B3","C3","D3"};
        data[37] = new Object[]{"A","B","C","D"};
        data[38] = new Object[]{"A1","B1","C1","D1"};
        data[39] = new Object[]{"A2","B2","C2","D2"};

        data[40] = new Object[]{"A3","B3","C3","D3"};

        Object[] colNames = {"CREATIONTIME", "STARTTIME", "COMPLETIONTIME", "STATUS"};
        // The table model's column names repeat the field names from displayColumns, so the data
        // source can match each cell to its field.
        DefaultTableModel tm = new DefaultTableModel( data, colNames );
        JasperPrint jp = JReportUtil.getReport(reportMap, graphParams, tm, displayColumns, 1);
        JasperExportManager.exportReportToPdfFile(jp,"z1.pdf");
        System.out.println("PDF generated in "+(System.currentTimeMillis()-start)+" ms.");
        JasperExportManager.exportReportToHtmlFile(jp, "z1.html");
        System.out.println("Including HTML  generated in "+(System.currentTimeMillis()-start)+" ms.");
    }
    private Map cache = new HashMap();
    public static JasperPrint getCachedJP( String reportName) throws Exception{
        JasperPrint jp = null;


        return jp;
    }
}
