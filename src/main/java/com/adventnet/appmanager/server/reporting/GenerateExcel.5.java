package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Builds .xls sheets with Apache POI HSSF. Styles and the logo picture are created on the field
 * wb, so the workbook passed to availabilitySnapshotReport must be that same instance for them to
 * apply.
 */
public class GenerateExcel {

    //All the styles to be defined as a global level
    HSSFWorkbook wb = new HSSFWorkbook();

    HSSFCellStyle gray25 = null;
    HSSFCellStyle gray40 = null;
    HSSFCellStyle lime = null;
    HSSFCellStyle tableSubHeader = null;
    HSSFCellStyle boldStyle = null;
    HSSFCellStyle tableHeader = null;
    HSSFCellStyle white = null;
    HSSFCellStyle tableHeader_Grey = null;
    
    
    public void availabilitySnapshotReport(HSSFWorkbook wb,Map map)
    {    	
    	try{
    		
    		String heading =(String)map.get("heading");
    		HSSFSheet sheet = wb.createSheet(FormatUtil.getString("am.webclient.reports.excel.statusreport.text"));
    		addHeader(sheet,heading,(short)9);
    		HSSFPrintSetup ps = sheet.getPrintSetup();
			
            sheet.setAutobreaks(true);
            // Fitting to one page high and wide scales the whole table onto a single printed page.
            ps.setFitHeight((short)1);
            ps.setFitWidth((short)1);
            // Widths are in 1/256 of a character; columns 3 and 5 keep the default width.
            sheet.setColumnWidth(0,1000);
    		sheet.setColumnWidth(1,6000);
    		sheet.setColumnWidth(2,4000);
    		sheet.setColumnWidth(4,4000);
    		sheet.setColumnWidth(6,4700);
    		sheet.setColumnWidth(7,4700);
    		sheet.setColumnWidth(8,5000);
    		sheet.setColumnWidth(9,8000);
    		
    		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
    		Date dt = new Date();
    		HSSFCellStyle style = getTableHeader();
    		style.setAlignment(HorizontalAlignment.CENTER);
			getTableSubHeader();
			HSSFCellStyle boldstyle = getBoldStyle();
			HSSFCellStyle backgroundstyle =null;
			
			
			List alldata = (List)map.get("data");
			int alldatasize = alldata.size();
			Properties timeprops = (Properties)map.get("timeprops");
					
			String fromtime = (String)timeprops.getProperty("from");
			String totime = (String)timeprops.getProperty("to");
			String Bname = (String)map.get("Bname");
						
			HSSFRow timerow = sheet.createRow(4);
			CreateCell(sheet,timerow,(short)8,FormatUtil.getString("am.webclient.reports.excel.Outagestarttime.text"),boldstyle);
			CreateCell(sheet,timerow,(short)9,FormatUtil.getString("am.webclient.reports.excel.Outageendtime.text"),boldstyle);
			// For Bname "oni" the business hours heading and value in column 7 are both left out.
			if(!"oni".equals(Bname))
			{
				CreateCell(sheet,timerow,(short)7,FormatUtil.getString("am.webclient.reports.excel.businesshours.text"),boldstyle);
			}// No I18N
			CreateCell(sheet,timerow,(short)1,FormatUtil.getString("am.webclient.reports.excel.legend.text"),boldstyle);	// Legend
			CreateCell(sheet,timerow,(short)2,"",boldstyle);	// No II8N   
			
			HSSFRow timerow1 = sheet.createRow(5);
			CreateCell(sheet,timerow1,(short)8,fromtime,boldstyle);	
			CreateCell(sheet,timerow1,(short)9,totime,boldstyle);		 
			if(!"oni".equals(Bname))
			{
				CreateCell(sheet,timerow1,(short)7,Bname,boldstyle);// No I18N
			}
			// This grey legend cell pairs with the label beside it to explain the grey shading
			// used for group rows.
			CreateCell(sheet,timerow1,(short)1,"",getGray25());
			CreateCell(sheet,timerow1,(short)2,FormatUtil.getString("am.webclient.common.util.MGSTR"),boldstyle);		
						
			HSSFRow row = sheet.createRow(8);
			CreateCell(sheet,row,(short)1,FormatUtil.getString("am.webclient.common.util.MGSTR"),style);
			CreateCell(sheet,row,(short)2,FormatUtil.getString("am.webclient.reports.OutagesHeading.text"),style);
			// The Outages and Warning/Critical headings each span two columns because row 9 splits
			// them into duration and count.
			sheet.addMergedRegion(new CellRangeAddress(8,8,2,3));//no i18n
			CreateCell(sheet,row,(short)4,FormatUtil.getString("am.webclient.reports.WarningCriticalHeading.text"),style);
			sheet.addMergedRegion(new CellRangeAddress(8,8,4,5));//no i18n
			CreateCell(sheet,row,(short)6,FormatUtil.getString("am.webclient.historydata.capfrom.text"),style);
			CreateCell(sheet,row,(short)7,FormatUtil.getString("am.webclient.historydata.capto.text"),style);
			CreateCell(sheet,row,(short)8,FormatUtil.getString("am.webclient.reports.functionalhostname.text"),style);		
			CreateCell(sheet,row,(short)9,FormatUtil.getString("am.webclient.newaction.message"),style);//No i18n
			
			HSSFRow row3 = sheet.createRow(9);
			CreateCell(sheet,row3,(short)2,FormatUtil.getString("am.webclient.historydata.duration.text"),style);	
			CreateCell(sheet,row3,(short)3,FormatUtil.getString("am.webclient.mysql.graph.count"),style);	
			CreateCell(sheet,row3,(short)4,FormatUtil.getString("am.webclient.historydata.duration.text"),style);	
			CreateCell(sheet,row3,(short)5,FormatUtil.getString("am.webclient.mysql.graph.count"),style);	
			CreateCell(sheet,row3,(short)1,"",style);	
			CreateCell(sheet,row3,(short)6,"",style);	
			CreateCell(sheet,row3,(short)7,"",style);	
			CreateCell(sheet,row3,(short)8,"",style);	
			CreateCell(sheet,row3,(short)9,"",style);	
					
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy HH:mm");
			HSSFRow row311 = sheet.createRow(10);	
			
			for(int j =1; j < 10 ;j++)
			{
				CreateCell(sheet,row311,(short) j,"",getWhite());
			}
			
			int k = 10;
			backgroundstyle = getWhite();
			HSSFCellStyle greybackgroundstyle = getGray25();
			for(int g=0; g < alldatasize; g++)
			{
				ArrayList dataRow = (ArrayList) alldata.get(g);
				String mgname = dataRow.get(1).toString();
				String type = dataRow.get(2).toString();
				ArrayList downtimesummary = (ArrayList)dataRow.get(3);															
				
				for(int j=0; j< downtimesummary.size(); j++)
				{					
					Properties rows = (Properties)downtimesummary.get(j);
		 			 			
					if(rows != null)
					{						
						String from = (String)rows.get("downtime");
				        String to = (String)rows.get("uptime");
				        String hostname = (String)rows.get("moname");
				        String Totaldowntime = (String)rows.get("TotalDownTime");
				        String countVaraible = " ";
				        // An empty total keeps the count as a blank; a null total is not equal to
				        // "", so parseLong(null) throws and the catch below drops all remaining
				        // rows and the footer.
				        if(!"".equals(Totaldowntime))
				        {    
				        	countVaraible = "1";
				        	Totaldowntime = format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("TotalDownTime"))));				        	
				        } 
				        String attributeType = (String)rows.get("type"); //No I18N					          
				        String message= (String)rows.get("message");
				        if(message != null)
				        {				        	
				        	message = FormatUtil.findReplace(message,"<br>","");				        	
							message = ReportUtil.parseRootCauseMsg(message);	
				        }					        
				         
				        HSSFRow row1 =null;
						// Only the first entry of each monitor group prints the group name, on the
						// grey legend style; later entries leave column 1 blank so the name reads
						// as a group label.
						if(j >=1)
						{
							// k starts at 10, so the first data row is 11, just below the blank
							// white row 10.
							k=k+1;
							row1 = sheet.createRow(k);
							CreateCell(sheet,row1,(short)1,"",backgroundstyle);   
							
						}
						else
						{
							k=k+1;
							row1 = sheet.createRow(k);
							CreateCell(sheet,row1,(short)1,mgname,greybackgroundstyle);   // No i18N 
						}
						
						if(("Availability").equals(attributeType))
						{
							CreateCell(sheet,row1,(short)2,Totaldowntime,backgroundstyle);
							CreateCell(sheet,row1,(short)3,countVaraible,backgroundstyle); 
							CreateCell(sheet,row1,(short)4,"",backgroundstyle);
							CreateCell(sheet,row1,(short)5,"",backgroundstyle); 
						}
						if(("Health").equals(attributeType))
						{ 
							CreateCell(sheet,row1,(short)2,"",backgroundstyle);
							CreateCell(sheet,row1,(short)3,"",backgroundstyle); 
							CreateCell(sheet,row1,(short)4,Totaldowntime,backgroundstyle);
							CreateCell(sheet,row1,(short)5,countVaraible,backgroundstyle);
						}
						// A TA entry is the group's summary row: it carries both totals and counts
						// and has no from, to or host values.
						if(("TA").equals(attributeType))
						{ 
						
							CreateCell(sheet,row1,(short)2,format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("AvailabilityTotalDownTime")))),greybackgroundstyle);
							CreateCell(sheet,row1,(short)3,(String)rows.get("availcount"),greybackgroundstyle); 
							CreateCell(sheet,row1,(short)4,format(roundOffToNearestSeconds(Long.parseLong((String)rows.get("HealthTotalDownTime")))),greybackgroundstyle);
							CreateCell(sheet,row1,(short)5,(String)rows.get("healthcount"),greybackgroundstyle);
						}					
												        
				        // Every non-TA entry must hold epoch milliseconds in downtime and uptime;
				        // a missing or non-numeric value aborts the rest of the sheet.
				        if(!("TA").equals(attributeType))
				        {				        	
				        	Date resultdate1 = new Date(Long.parseLong(from));
				        	Date resultdate2 = new Date(Long.parseLong(to));
							CreateCell(sheet,row1,(short)6,sdf1.format(resultdate1),backgroundstyle);   
							CreateCell(sheet,row1,(short)7,sdf1.format(resultdate2),backgroundstyle);  
							CreateCell(sheet,row1,(short)8,hostname,backgroundstyle);
				        }
				        else
				        {	
				        	
				        	CreateCell(sheet,row1,(short)6,"-",greybackgroundstyle);   				        	 
							CreateCell(sheet,row1,(short)7,"-",greybackgroundstyle);  
							CreateCell(sheet,row1,(short)8,"-",greybackgroundstyle);	
				        }
				        
				        if(("Health").equals(attributeType))
				        {     
				        	CreateCell(sheet,row1,(short)9,message,backgroundstyle);
					    }
					    else if(("Availability").equals(attributeType))
					    {
					    	CreateCell(sheet,row1,(short)9,FormatUtil.getString("am.webclient.reports.resourcedownmessage.text")				    	             
					    	 ,backgroundstyle); 
					    }
					    else	
					    {
					    	CreateCell(sheet,row1,(short)9,FormatUtil.getString("am.webclient.reports.availabilitypercentagemessage.text",new String[]{(String)rows.get("Available")})	    	              
					    	 ,greybackgroundstyle); 
					    }
				        
					}	
				}				
				
			}
			
			addFooter(sheet);
			
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();    		
    	}
    }
    
    public HSSFCell CreateIntCell(HSSFSheet sheet,HSSFRow row,short col,int value,HSSFCellStyle style)
    {
    	HSSFCell cell = row.createCell(col);
		cell.setCellValue(value);		
		cell.setCellStyle(style);	
    	return cell;
    }
    
    public HSSFCell CreateFloatCell(HSSFSheet sheet,HSSFRow row,short col,float value,HSSFCellStyle style)
    {
    	HSSFCell cell = row.createCell(col);
		cell.setCellValue(value);		
		cell.setCellStyle(style);	
    	return cell;
    }
    
    public HSSFCell CreateCell(HSSFSheet sheet,HSSFRow row,short col,String value,HSSFCellStyle style)
    {
    	HSSFCell cell = row.createCell(col);
		cell.setCellValue(value);		
		cell.setCellStyle(style);	
    	return cell;
    }
    
    public void addHeader(HSSFSheet sheet, String heading, short endcolumn)
	{
    	addHeader(sheet, heading, endcolumn, null);
	}
    
    /**
     * In HSSF, createDrawingPatriarch replaces any drawings already on the sheet, so pass the
     * sheet's existing patriarch when pictures were added before the header.
     */
    public void addHeader(HSSFSheet sheet, String heading, short endcolumn, HSSFPatriarch existingPatriarch)
	{
		try
		{
			HSSFPatriarch patriarch = null;
			if(existingPatriarch == null) {
				patriarch = sheet.createDrawingPatriarch();
			} else {
				patriarch = existingPatriarch;
				AMLog.debug("==================> : Inside addHeader() "+ patriarch);
			}
			
			String Root_Dir = System.getProperty("webnms.rootdir");
			byte[] pictureData = null;
			
			/* Write the Image */
			
			String headerLogo = OEMUtil.getOEMString("am.header.logo");
			// The svg logo name is swapped for the png file before the file is read.
			headerLogo = headerLogo.equals("apm-logo.svg")?"am_logo.png":headerLogo;	// No I18N
			File picture = new File(Root_Dir + File.separator + "images" + File.separator + headerLogo);
            
			// A report_logo.png under the root images folder always takes precedence over the
			// configured header logo.
			if (new File(Root_Dir + "/images/report_logo.png").exists())
                picture = new File(Root_Dir + "/images/report_logo.png");
            
            long length = picture.length();
        	pictureData = new byte[(int)length];
        	
    		// The logo is read before row 0 exists, so a missing or unreadable logo file ends in
    		// the catch below and the sheet gets neither the heading text nor rows 0 and 3.
    		try (FileInputStream pictureIn = new FileInputStream(picture)) {
    			pictureIn.read(pictureData);
    		}
			
			int index = this.wb.addPicture(pictureData , HSSFWorkbook.PICTURE_TYPE_JPEG);
			// The picture spans column 1 from the top of row 0 down to near the bottom of row 1;
			// HSSF anchor dy runs 0 to 255 within a row.
			HSSFClientAnchor anchor = new HSSFClientAnchor(0,0,0,255,(short)1,0,(short)2,1);
			patriarch.createPicture(anchor,index);
			
			HSSFRow headerRow = sheet.createRow(0);

			// Rows 0 to 2 from column 0 to endcolumn form one merged title block; with endcolumn 9
			// it matches the ten table columns A to J.
			sheet.addMergedRegion(new CellRangeAddress(0,2,0,endcolumn));
			HSSFCell headerCell = headerRow.createCell(0);
			
            headerCell.setCellValue(heading);
			
			HSSFCellStyle headerStyle = getTableHeader();
			headerStyle.setAlignment(HorizontalAlignment.CENTER);
			
			headerCell.setCellStyle(headerStyle);
			headerRow = sheet.createRow(3);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
    
    public void addFooter(HSSFSheet sheet)
	{
		HSSFFooter footer = sheet.getFooter();
		// HSSF footer codes for the current page number and the page count, filled in by Excel
		// when printing.
		footer.setRight( "Page " + HSSFFooter.page() + " of " + HSSFFooter.numPages() );	
	}
    
    public HSSFCellStyle getTableBorder()
    {
    	HSSFCellStyle style=wb.createCellStyle();
		style.setBorderBottom(BorderStyle.THIN);
		style.setBottomBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setBorderLeft(BorderStyle.THIN);
		style.setLeftBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setBorderRight(BorderStyle.THIN);
		style.setRightBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setBorderTop(BorderStyle.THIN);
		style.setTopBorderColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
		style.setAlignment(HorizontalAlignment.CENTER_SELECTION);	
    	return style;
    }
    
    public HSSFCellStyle getTableHeader()
    {
    	// The style is created once per instance and then shared, so a setAlignment by one caller
    	// changes every cell already using it.
    	if(tableHeader == null)
    	{
			tableHeader  = getTableBorder();
			tableHeader.setFillForegroundColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());		
			tableHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFFont  font=wb.createFont();
			font.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
			font.setBold(true);
			tableHeader.setFont(font);
    	}
    	return tableHeader;
    }
    
    public HSSFCellStyle getBoldStyle()
    {
    	if(boldStyle == null)
    	{
			boldStyle  = getTableBorder();
			HSSFFont  font=wb.createFont();
			font.setBold(true);
			boldStyle.setFont(font);
    	}
    	return boldStyle;
    }
    
    public HSSFCellStyle getGreyTableHeader()
    {
    	if(tableHeader_Grey == null)
    	{
			tableHeader_Grey  = getTableBorder();
			tableHeader_Grey.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());		
			tableHeader_Grey.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFFont  font=wb.createFont();
			font.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());
			font.setBold(true);
			tableHeader_Grey.setFont(font);
    	}
    	return tableHeader_Grey;
    }
    
    public HSSFCellStyle getTableSubHeader()
    {
    	if(tableSubHeader == null)
    	{
			tableSubHeader  = getTableBorder();
			tableSubHeader.setFillForegroundColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());		
			tableSubHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			HSSFFont font = wb.createFont();
			font.setColor(HSSFColor.HSSFColorPredefined.BLACK.getIndex());		
			font.setBold(true);
			tableSubHeader.setFont(font);
    	}
    	return tableSubHeader;
    }
    
    public HSSFCellStyle getGray25()
    {
    	if(gray25 == null)
    	{
			gray25 = getTableBorder();
			gray25.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
			gray25.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			gray25.setWrapText(true);
    	}
    	// This runs on every call and repaints the shared GREY_25_PERCENT palette slot to RGB
    	// 227,227,227 for the whole workbook, so getGreyTableHeader cells and any other user of
    	// that index change colour too.
    	HSSFPalette palette = wb.getCustomPalette();
		palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex(),(byte) 227 ,(byte) 227 ,(byte) 227);
    	return gray25;
    }
    
    public HSSFCellStyle getGray40()
    {
    	if(gray40 == null)
    	{
    		gray40 = getTableBorder();
			gray40.setFillForegroundColor(HSSFColor.HSSFColorPredefined.LIGHT_YELLOW.getIndex());
			gray40.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			gray40.setWrapText(true);
    	}
    	return gray40;
    }
    
    public HSSFCellStyle getLime()
    {
    	if(lime == null)
    	{
    	 	lime = getTableBorder();
    	 	lime.setFillForegroundColor(HSSFColor.HSSFColorPredefined.LIGHT_GREEN.getIndex());
			lime.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			lime.setWrapText(true);
    	}
    	return lime;
    }

    public HSSFCellStyle getWhite()
    {
    	if(white == null)
    	{
    		white = getTableBorder();
    		white.setFillForegroundColor(HSSFColor.HSSFColorPredefined.WHITE.getIndex());	
    		white.setFillPattern(FillPatternType.SOLID_FOREGROUND);
    		white.setWrapText(true);
    	}
    	return white;
    }
    
/**
 * Takes milliseconds and drops the part below a second. Example: 3725000 ms is 3725 s, 62 min 5 s,
 * so "01 hrs 02 mins 05 secs"; below one hour the hours part is left out, e.g. "02 mins 05 secs".
 * Hours are not capped at 24, and negative parts are not zero padded.
 */
public String format(long time)
	{
		String format="";
		time = time/(1000);
		long totalMins =0;
		totalMins = time / 60;
		long avaSecs = 0;
		avaSecs  = time % 60;
		long totalHours = 0;
		totalHours = totalMins / 60;
		long avaMins=0;
		avaMins = totalMins % 60;
		String tHours = "00";
		String tmins = "00";
		String tsecs = "00";
		if(totalHours<10 && totalHours>=0)
		{
			tHours="0"+totalHours;
		}
		else
		{
			tHours=""+totalHours;
		}
		if(avaMins<10 && avaMins>=0)
		{
			tmins="0"+avaMins;
		}
		else
		{
			tmins=""+avaMins;
		}
		if(avaSecs<10 && avaSecs>=0)
		{
			tsecs="0"+avaSecs;
		}
		else
		{
			 tsecs = ""+avaSecs;		
		}
		
		if(totalHours == 0)
		{
			format=tmins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+tsecs+" "+FormatUtil.getString("am.webclient.report.secs");		
		}
		else
		{
			format=tHours+" "+FormatUtil.getString("am.webclient.report.hrs")+" "+tmins+" "+FormatUtil.getString("am.webclient.report.mins")+" "+tsecs+" "+FormatUtil.getString("am.webclient.report.secs");
		}
		
		return format;
	}
	
/**
 * Rounds half up to whole seconds: 1499 gives 1000 and 1500 gives 2000. For negative input the
 * remainder is negative, so -1500 gives -1000.
 */
public long roundOffToNearestSeconds(long timInMilliSecs){
    long toRet = (timInMilliSecs/1000)*1000;
    if(timInMilliSecs%1000 >= 500)
        toRet += 1000;
    return toRet;
}

public HSSFCellStyle getSeverityImageForAvailabilityInExcel(String severity){
    
    if("Up".equals(severity)) //No I18N
    {        
        // Each call adds a new cell style to the workbook and repaints the shared palette slot, so
        // every cell using GREEN, RED or GREY_80_PERCENT in this workbook takes these RGB values.
        HSSFCellStyle style = wb.createCellStyle();			
        style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREEN.getIndex());			
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);			
        HSSFPalette palette = wb.getCustomPalette();			
        palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.GREEN.getIndex(),(byte) 51 ,(byte) 153 ,(byte) 102);
        return style;
    }
    else if("Down".equals(severity)) //No I18N
    { 
        HSSFCellStyle style = wb.createCellStyle();			
        style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.RED.getIndex());			
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);			
        HSSFPalette palette = wb.getCustomPalette();			
        palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.RED.getIndex(),(byte) 255 ,(byte) 0 ,(byte) 0);
        return style;
    }
    else 
    {
        HSSFCellStyle style = wb.createCellStyle();			
        style.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex());			
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);			
        HSSFPalette palette = wb.getCustomPalette();			
        // GREY_80_PERCENT is repainted to the same light grey used for gray25, not a dark grey.
        palette.setColorAtIndex(HSSFColor.HSSFColorPredefined.GREY_80_PERCENT.getIndex(),(byte) 227 ,(byte) 227 ,(byte) 227);
        return style;
    }
    
}
}
