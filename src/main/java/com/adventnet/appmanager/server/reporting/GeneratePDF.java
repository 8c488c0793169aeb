package com.adventnet.appmanager.server.reporting;

import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.customqueryreport.QueryReportUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PDF form of the reports that GenerateExcel writes as workbooks.
 */
public class GeneratePDF
{
	private static final Font TITLE_FONT = new Font(Font.HELVETICA, 14, Font.BOLD);
	private static final Font HEADER_FONT = new Font(Font.HELVETICA, 9, Font.BOLD);
	private static final Font DATA_FONT = new Font(Font.HELVETICA, 8, Font.NORMAL);
	private static final Color HEADER_BG = new Color(0xD9, 0xE1, 0xF2);
	private static final Color ROW_BG = new Color(0xF2, 0xF5, 0xFA);

	/**
	 * Writes an alarm or query report to a PDF file: the heading, the report properties, then one
	 * table with a column per entry of headerOrder (titles from headers) and a row per entry of
	 * dataRows. The map is the one GenerateExcel.getAlarmReport takes. Returns the path written,
	 * made unique if a file of that name exists.
	 */
	public String getAlarmReport(Map<String, Object> reportsAlarmDetails, String outputfilepath) throws Exception
	{
		// The file is chosen before writing and may get another name, so callers must use the
		// returned path.
		File opFile = FileDirUtil.createUniqueFile(new File(outputfilepath));
		List<String> headerOrder = (List<String>) reportsAlarmDetails.get("headerOrder");
		List<Map<String, String>> headersData = (List<Map<String, String>>) reportsAlarmDetails.get("headers");
		List<Map<String, String>> dataRows = (List<Map<String, String>>) reportsAlarmDetails.get("dataRows");
		Map<String, String> reportProperties = (Map<String, String>) reportsAlarmDetails.get("properties");
		// This writes into the caller's properties map, and only when a query is given.
		if (reportsAlarmDetails.containsKey("query") && reportProperties != null)
		{
			String timePeriod = QueryReportUtil.getQueryReportTimePeriod((String) reportsAlarmDetails.get("query"));
			if (StringUtils.isNotBlank(timePeriod))
			{
				reportProperties.put("periodDisplayName", timePeriod);
			}
		}
		String reportHeading = FormatUtil.getString("am.webclient.reports.alarm.summary.text");
		if (reportsAlarmDetails.containsKey("reportHeading"))
		{
			reportHeading = FormatUtil.getString((String) reportsAlarmDetails.get("reportHeading"));
		}
		// More than five columns turns A4 to landscape. Margins are 20 points left and right, 30
		// top and bottom.
		Document document = new Document(headerOrder != null && headerOrder.size() > 5 ? PageSize.A4.rotate() : PageSize.A4, 20f, 20f, 30f, 30f);
		try (OutputStream out = new FileOutputStream(opFile))
		{
			// The writer must be attached before open for content to reach the file.
			PdfWriter.getInstance(document, out);
			document.open();
			Paragraph title = new Paragraph(reportHeading, TITLE_FONT);
			title.setAlignment(Element.ALIGN_CENTER);
			title.setSpacingAfter(12f);
			document.add(title);

			if (reportProperties != null && !reportProperties.isEmpty())
			{
				Map<String, String> display = AlarmReportUtil.convertReportPropertiesToDisplay(reportProperties);
				PdfPTable properties = new PdfPTable(2);
				properties.setWidthPercentage(60f);
				properties.setHorizontalAlignment(Element.ALIGN_LEFT);
				for (Map.Entry<String, String> entry : display.entrySet())
				{
					properties.addCell(cell(entry.getKey(), HEADER_FONT, HEADER_BG));
					properties.addCell(cell(entry.getValue(), DATA_FONT, null));
				}
				properties.setSpacingAfter(12f);
				document.add(properties);
			}

			if (headerOrder != null && !headerOrder.isEmpty())
			{
				PdfPTable table = new PdfPTable(headerOrder.size());
				table.setWidthPercentage(100f);
				// The title row repeats at the top of each page.
				table.setHeaderRows(1);
				for (String header : headerOrder)
				{
					String headerDisplayName = "";
					if (headersData != null)
					{
						// The title comes from the first headers entry whose key equals the
						// column. With no match, the title cell is empty.
						headerDisplayName = headersData.stream().filter(m -> header.equals(m.get("key"))).map(m -> m.get("value")).findFirst().orElse("");
					}
					table.addCell(cell(headerDisplayName, HEADER_FONT, HEADER_BG));
				}
				if (dataRows != null && !dataRows.isEmpty())
				{
					int index = 0;
					for (Map<String, String> dataRow : dataRows)
					{
						for (String headerKey : headerOrder)
						{
							// A key missing from the row prints as "null". Odd rows (index 1, 3,
							// ...) are shaded.
							table.addCell(cell("" + dataRow.get(headerKey), DATA_FONT, index % 2 == 0 ? null : ROW_BG));
						}
						index++;
					}
				}
				else
				{
					PdfPCell noData = cell(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"), DATA_FONT, null);
					// This cell spans every column, so the table still gets one full row.
					noData.setColspan(headerOrder.size());
					noData.setHorizontalAlignment(Element.ALIGN_CENTER);
					table.addCell(noData);
				}
				document.add(table);
			}
			document.close();
		}
		catch (Exception e)
		{
			AMLog.debug("GeneratePDF : getAlarmReport : " + outputfilepath + " : " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// The document is only still open here when an exception came before the close above.
			if (document.isOpen())
			{
				document.close();
			}
		}
		return opFile.getAbsolutePath();
	}

	/**
	 * PDF of a self-help tool result (report types 35, 37 and 38 of SelfHelpToolsUtil): the
	 * report name, then each entry of the map; JSON objects become name/value tables and JSON
	 * arrays of objects become tables with a column per key.
	 */
	public byte[] getReportByteArray(int reportType, Map map) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Always landscape, whatever the report type.
		Document document = new Document(PageSize.A4.rotate(), 20f, 20f, 30f, 30f);
		PdfWriter.getInstance(document, out);
		document.open();
		Object name = map.get("ReportName");
		Paragraph title = new Paragraph(name != null ? String.valueOf(name) : FormatUtil.getString("am.webclient.reports.text"), TITLE_FONT);
		title.setAlignment(Element.ALIGN_CENTER);
		title.setSpacingAfter(12f);
		document.add(title);
		// ReportName is already the title, so it is not listed again. The other entries follow the
		// map's iteration order.
		for (Object entry : map.entrySet())
		{
			Map.Entry e = (Map.Entry) entry;
			if ("ReportName".equals(e.getKey()))
			{
				continue;
			}
			writeValue(document, String.valueOf(e.getKey()), e.getValue(), 0);
		}
		// Closing finishes the PDF, so the bytes are read only after it.
		document.close();
		AMLog.debug("GeneratePDF : getReportByteArray : report type " + reportType + " : " + out.size() + " bytes");
		return out.toByteArray();
	}

	/**
	 * PDF of a result of the self-help database tool (map: data, ReportName).
	 */
	public byte[] generatePDFReportSelfHelpDBTool(Map map, Object request, boolean forSupport) throws Exception
	{
		// Report type 0 is used only in the debug line.
		return getReportByteArray(0, map);
	}

	/**
	 * Writes the monitor group changes of a rediscovery (discoveryName, startTime, endTime,
	 * groupChangeDetails) into pdfDoc, as a file under the ReportFiles folder of the home, and
	 * returns its path.
	 */
	public String generatePdfForMonitorGroupChanges(Document pdfDoc, Map discTimeMap) throws Exception
	{
		// The home is the webnms.rootdir system property, or the working directory if that is
		// unset.
		File folder = new File(System.getProperty("webnms.rootdir", ".") + File.separator + "ReportFiles");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		File file = FileDirUtil.createUniqueFile(new File(folder, "MonitorGroupChanges_" + FormatUtil.getCurrentTimeForFileName() + ".pdf"));
		try (OutputStream out = new FileOutputStream(file))
		{
			// pdfDoc is opened here and closed before returning.
			PdfWriter.getInstance(pdfDoc, out);
			pdfDoc.open();
			Paragraph title = new Paragraph(String.valueOf(discTimeMap.get("discoveryName")), TITLE_FONT);
			title.setAlignment(Element.ALIGN_CENTER);
			title.setSpacingAfter(12f);
			pdfDoc.add(title);
			PdfPTable times = new PdfPTable(2);
			times.setWidthPercentage(60f);
			times.setHorizontalAlignment(Element.ALIGN_LEFT);
			times.addCell(cell("Start Time", HEADER_FONT, HEADER_BG));
			times.addCell(cell(FormatUtil.formatDT(String.valueOf(discTimeMap.get("startTime"))), DATA_FONT, null));
			times.addCell(cell("End Time", HEADER_FONT, HEADER_BG));
			times.addCell(cell(FormatUtil.formatDT(String.valueOf(discTimeMap.get("endTime"))), DATA_FONT, null));
			times.setSpacingAfter(12f);
			pdfDoc.add(times);
			writeValue(pdfDoc, "Monitor Group Changes", discTimeMap.get("groupChangeDetails"), 0);
			pdfDoc.close();
		}
		return file.getAbsolutePath();
	}

	private void writeValue(Document document, String name, Object value, int depth) throws Exception
	{
		// A plain Map is rendered the same way as a JSON object.
		if (value instanceof Map)
		{
			value = new JSONObject((Map) value);
		}
		if (value instanceof JSONObject)
		{
			JSONObject json = (JSONObject) value;
			document.add(heading(name, depth));
			PdfPTable table = new PdfPTable(2);
			table.setWidthPercentage(100f);
			table.setWidths(new float[] {1f, 3f});
			List<String> nested = new ArrayList<String>();
			// Scalar values fill the name/value table. Nested objects and arrays are kept and
			// written after the table as their own sections, one depth deeper. JSONObject promises
			// no key order.
			for (Iterator it = json.keys(); it.hasNext();)
			{
				String key = String.valueOf(it.next());
				Object v = json.get(key);
				if (v instanceof JSONObject || v instanceof JSONArray)
				{
					nested.add(key);
					continue;
				}
				table.addCell(cell(key, HEADER_FONT, HEADER_BG));
				table.addCell(cell(String.valueOf(v), DATA_FONT, null));
			}
			// An object holding only nested values gets its heading but no empty table.
			if (table.getRows().size() > 0)
			{
				table.setSpacingAfter(8f);
				document.add(table);
			}
			for (String key : nested)
			{
				writeValue(document, key, json.get(key), depth + 1);
			}
		}
		else if (value instanceof JSONArray)
		{
			JSONArray array = (JSONArray) value;
			document.add(heading(name, depth));
			List<String> columns = new ArrayList<String>();
			// Columns are the union of keys across the object elements, in first-seen order. For
			// example, [{a:1},{b:2}] gives columns a and b, with "-" where a row lacks one.
			for (int i = 0; i < array.length(); i++)
			{
				if (array.get(i) instanceof JSONObject)
				{
					for (Iterator it = array.getJSONObject(i).keys(); it.hasNext();)
					{
						String key = String.valueOf(it.next());
						if (!columns.contains(key))
						{
							columns.add(key);
						}
					}
				}
			}
			// A table needs at least one column. With no object elements, each element gets its
			// own one-cell row.
			PdfPTable table = new PdfPTable(Math.max(columns.size(), 1));
			table.setWidthPercentage(100f);
			if (columns.isEmpty())
			{
				for (int i = 0; i < array.length(); i++)
				{
					table.addCell(cell(String.valueOf(array.get(i)), DATA_FONT, i % 2 == 0 ? null : ROW_BG));
				}
			}
			else
			{
				table.setHeaderRows(1);
				for (String column : columns)
				{
					table.addCell(cell(column, HEADER_FONT, HEADER_BG));
				}
				for (int i = 0; i < array.length(); i++)
				{
					// A non-object element in a mixed array shows "-" in every column.
					JSONObject row = array.optJSONObject(i);
					for (String column : columns)
					{
						table.addCell(cell(row != null && row.has(column) ? String.valueOf(row.get(column)) : "-", DATA_FONT, i % 2 == 0 ? null : ROW_BG));
					}
				}
			}
			// An empty array has no columns, so this cell fills the one-column table.
			if (array.length() == 0)
			{
				PdfPCell noData = cell(FormatUtil.getString("am.poll.data.schedule.report.nodata.text"), DATA_FONT, null);
				noData.setColspan(Math.max(columns.size(), 1));
				table.addCell(noData);
			}
			table.setSpacingAfter(8f);
			document.add(table);
		}
		else
		{
			// Strings, numbers, null and any other value become one "name : value" line.
			Paragraph line = new Paragraph(name + " : " + String.valueOf(value), DATA_FONT);
			line.setSpacingAfter(4f);
			document.add(line);
		}
	}

	private static Paragraph heading(String text, int depth)
	{
		// Top-level headings are bold; nested ones are plain.
		Paragraph heading = new Paragraph(text, depth == 0 ? HEADER_FONT : DATA_FONT);
		heading.setSpacingBefore(6f);
		heading.setSpacingAfter(4f);
		return heading;
	}

	private static PdfPCell cell(String text, Font font, Color background)
	{
		// Null text becomes an empty cell.
		PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, font));
		cell.setPadding(4f);
		if (background != null)
		{
			cell.setBackgroundColor(background);
		}
		return cell;
	}
}
