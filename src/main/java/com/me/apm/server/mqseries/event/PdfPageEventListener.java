/*
 * Draws an iText page footer holding the page-number text, a shared placeholder that later
 * receives the total page count, and a logo or an empty cell. iText calls onOpenDocument first,
 * onEndPage for every page and onCloseDocument last, once the count is known.
 */
package com.me.apm.server.mqseries.event;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.me.apm.server.mqseries.util.MQUtil;

import java.io.File;

public class PdfPageEventListener extends PdfPageEventHelper{

	 /**
	  * Drawn as an image on every page, but its content is written only once in onCloseDocument,
	  * so every page shows the same final total.
	  */
	 PdfTemplate total;
	 
    public  PdfPageEventListener() {
    }
   
    public void onOpenDocument(PdfWriter writer, Document document) {
        // A 30 x 16 point area leaves room for the count text drawn at offset (2,2).
        total = writer.getDirectContent().createTemplate(30, 16);

    }

    public void onEndPage(PdfWriter writer, Document document) {
        try {
        	Font ft=new Font(MQUtil.getBaseFont());
        	PdfPTable table = new PdfPTable(3);
        	// Relative widths summing to 50 over 527 points give about 63 points for the label, 21
        	// for the total and 443 for the logo.
        	table.setWidths(new int[]{6, 2, 42});
        	table.setTotalWidth(527);
            PdfPCell cell;
            table.getDefaultCell().setBorder(PdfPCell.TOP);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_TOP);
            
            // FormatUtil inserts the current page number into a localized label.
            table.addCell(new Phrase(FormatUtil.getString("am.mqseries.event.pdf.pagenumber.label",new Integer[]{writer.getPageNumber()}),ft));//No I18N
            cell = new PdfPCell(Image.getInstance(total));
	           cell.setBorder(PdfPCell.TOP);
	           cell.setVerticalAlignment(Element.ALIGN_CENTER);
	           table.addCell(cell);
	          
	          
	         if(!OEMUtil.isOEM()) {
	        	// The logo path is built from the working directory. If the image can't be loaded,
	        	// the exception skips the whole footer for that page.
	        	cell = new PdfPCell(Image.getInstance(System.getProperty("user.dir")+File.separator+"images"+File.separator+"powerdby_logo.gif"));//No I18N
	        	cell.setBorder(PdfPCell.TOP);
	        	cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        cell.setVerticalAlignment(Element.ALIGN_CENTER);
		        table.addCell(cell);
	         }
	         else {
	        	 cell = new PdfPCell(new Phrase());
	        	 cell.setBorder(PdfPCell.TOP);
	        	 table.addCell(cell);
	         }
	         // Rows 0 to -1 means all rows, written with the table's top-left corner at x=34, y=30
	         // near the bottom edge.
	         table.writeSelectedRows(0,-1,34,30,writer.getDirectContent());
        } catch (Exception de) {
            AMLog.debug("PdfPageEventListener :: onEndPage :: error occurred while calculating page number : "+de.getMessage());
        }
    }

    public void onCloseDocument(PdfWriter writer, Document document) {
    	// At close the writer's page number is one past the last page, hence the minus one; after
    	// 5 pages it reports 6, and 5 is written.
    	ColumnText.showTextAligned(total, Element.ALIGN_LEFT,new Phrase(String.valueOf(writer.getPageNumber() - 1)),2,2,0);
    }



}
