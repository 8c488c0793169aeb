package com.adventnet.appmanager.reportbook.export;

import com.adventnet.appmanager.reportbook.model.config.placeholder.PlaceholderType;
import com.adventnet.appmanager.reportbook.model.config.placeholder.ReportResultData;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.export.data.dto.DataBlockType;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataRow;
import com.calvodex.appmanager.export.data.dto.content.tabular.Header;
import com.calvodex.appmanager.export.data.dto.content.tabular.TabularData;
import com.calvodex.appmanager.export.excel.core.ExcelGenerationContext;
import com.calvodex.appmanager.export.excel.core.ExcelReportGenerator;
import com.calvodex.appmanager.export.excel.parser.ExcelReportLayoutParser;
import com.calvodex.appmanager.export.excel.sheet.ReportLayout;
import com.calvodex.appmanager.export.excel.utils.ExcelLayoutBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds an XLSX report either from a fresh single-sheet layout or from a parsed XML layout
 * template, and writes it to a file.
 */
public class ReportBookExcelProcessor {
	/**
	 * This is the main method to orchestrate the Excel report generation.
	 *
	 * @param reportMetaProperties List of meta properties
	 * @param reportData List of data to be exported
	 * @param outputFilePath       Path where the Excel file will be saved
	 * @param templateStream       Optional template stream for layout
	 * @throws Exception If any error occurs
	 */
	public void generateExcelReport(List<ReportMetaProperty> reportMetaProperties,
									List<ReportResultData<?>> reportData,
									String outputFilePath,
									InputStream templateStream) throws Exception {
		ExcelGenerationContext context = null;

		// Without a template, each table gets its own block on one sheet, followed by a blank
		// line. With a template, the parsed layout decides where the blocks go.
		if (templateStream == null) {
			// Build Excel layout without a template
			ExcelLayoutBuilder layoutBuilder = buildExcelLayout(reportMetaProperties, reportData);
			context = layoutBuilder.build();
		} else {
			// If a template is provided, parse it and populate the context
			ReportLayout reportLayout = ExcelReportLayoutParser.parseXml(templateStream);
			context = new ExcelGenerationContext(reportLayout);
			context.addMetaProperties(reportMetaProperties);
			List<ReportDataBlock> dataBlocks = procesReportsResultData(reportData);
			context.addDataBlocks(dataBlocks);
		}

		// The workbook is closed by try-with-resources once the file has been written, whether the
		// write succeeds or not.
		try (XSSFWorkbook workbook = new ExcelReportGenerator(context).generateReport()) {
			writeWorkbookToFile(workbook, outputFilePath);
		} catch (Exception e) {
			throw e; // Rethrow any exceptions caught during report generation
		}
	}

	/**
	 * Builds the Excel layout using the provided metadata and report data.
	 *
	 * @param reportMetaProperties List of meta properties
	 * @param reportData List of data blocks
	 * @return ExcelLayoutBuilder populated with data blocks and metadata
	 */
	private ExcelLayoutBuilder buildExcelLayout(List<ReportMetaProperty> reportMetaProperties,
												List<ReportResultData<?>> reportData) {
		ExcelLayoutBuilder layoutBuilder = new ExcelLayoutBuilder();
		layoutBuilder.addMetaProperties(reportMetaProperties)
				.addSheet(FormatUtil.getString("am.webclient.anomaly.reported.message"))
				.setDefaultColumnWidth(8000);

		processDataBlocks(reportData, layoutBuilder);
		return layoutBuilder;
	}

	/**
	 * Processes the list of ReportDataBlocks and adds them to the Excel layout.
	 *
	 * @param reportData List of data blocks to process
	 * @param layoutBuilder The layout builder to add the blocks to
	 */
	private void processDataBlocks(List<ReportResultData<?>> reportData, ExcelLayoutBuilder layoutBuilder) {
		List<ReportDataBlock> dataBlocks = procesReportsResultData(reportData);

		// This checks reportData, the input list, rather than dataBlocks. When the input is
		// non-empty but every entry converts to nothing, the loop simply runs zero times.
		if (reportData == null || reportData.isEmpty()) {
			return;
		}

		for (ReportDataBlock dataBlock : dataBlocks) {
			if (dataBlock == null) {
				continue;
			}

			layoutBuilder.addDataBlock(dataBlock, PlaceholderType.TABLE.name(), true);
			layoutBuilder.addEmptyLines(1);
		}
	}

	private List<ReportDataBlock> procesReportsResultData(List<ReportResultData<?>> reportData) {
		List<ReportDataBlock> dataBlocks = new ArrayList<>();

		if (reportData == null || reportData.isEmpty())
			return dataBlocks;

		for (ReportResultData<?> reportResultData : reportData) {
			// Unlike the DOCX path, null entries and null types are not filtered here. A null list
			// element or a null getType() throws a NullPointerException.
			Object data = reportResultData.getData();
			if (data == null) {
				continue;
			}

			String type = reportResultData.getType().name();

			// Only TABLE entries become blocks. TEXT and other types are dropped, and so is data
			// that is neither a ReportResult nor TabularData.
			if (type.equals(PlaceholderType.TABLE.name())) {
				String label = reportResultData.getLabel();
				TabularData tabularData = convertToTabularData(data, label);
				if (tabularData != null) {

					ReportDataBlock reportDataBlock = new ReportDataBlock<>(reportResultData.getPlaceholderName(),DataBlockType.TABLE, tabularData);
					dataBlocks.add(reportDataBlock);
				}
			}
		}

		return dataBlocks;
	}

	/**
	 * Converts the given block data to TabularData, if it matches known formats.
	 *
	 * @param data Object containing either ReportResult or TabularData
	 * @param label Table name used when converting a ReportResult
	 * @return TabularData or null if conversion isn't possible
	 */
	private TabularData convertToTabularData(Object data, String label) {
		if (data instanceof ReportResult) {
			return convertReportResultToTabularData((ReportResult) data, label);
		}
		if (data instanceof TabularData) {
			return (TabularData) data;
		}
		return null;
	}

	/**
	 * Writes the generated Excel workbook to the specified file path.
	 *
	 * @param workbook The generated workbook
	 * @param completeFilePath Path to save the Excel file
	 * @throws Exception If any file I/O error occurs
	 */
	private void writeWorkbookToFile(XSSFWorkbook workbook, String completeFilePath) throws Exception {
		File outputFile = new File(completeFilePath);

		// The same canonical-path rule as the DOCX writer applies: any path that resolves
		// differently, through "..", ".", or a symlink, is rejected.
		if (!outputFile.getAbsolutePath().equals(outputFile.getCanonicalPath())) {
			throw new Exception("Invalid file path: " + completeFilePath);
		}

		if (!outputFile.exists()) {
			// getParentFile() is null for a bare file name, so this line throws a
			// NullPointerException for such a path.
			if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
				throw new Exception("Failed to create directories for path: " + outputFile.getParent());
			}
			outputFile.createNewFile();
		}

		try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
			workbook.write(outputStream);
		}
	}

	private TabularData convertReportResultToTabularData(ReportResult reportResult, String tableName) {
		TabularData.Builder builder = TabularData.builder().tableName(tableName);

		if (reportResult.getHeaders() != null) {
			reportResult.getHeaders().stream()
					.map(this::convertHeader)
					.forEach(builder::addHeader);
		}

		// An explicit header order takes precedence. Otherwise the builder derives the order from
		// the headers already added, so the headers must be added before this step.
		if (reportResult.getHeaderOrder() != null && !reportResult.getHeaderOrder().isEmpty()) {
			builder.headerOrder(reportResult.getHeaderOrder());
		} else {
			builder.generateHeaderOrder();
		}

		if (reportResult.getDataRows() != null) {
			reportResult.getDataRows().stream()
					.map(this::convertDataRow)
					.forEach(builder::addDataRow);
		}

		return builder.build();
	}

	private Header convertHeader(com.adventnet.appmanager.reportbook.model.result.table.Header srcHeader) {
		Header.Builder headerBuilder = Header.builder(srcHeader.getKey(), srcHeader.getLabel());

		// Only one level of sub-headers is copied. Any deeper nesting under a sub-header is
		// dropped.
		if (srcHeader.getSubHeaders() != null) {
			srcHeader.getSubHeaders().stream()
					.map(sub -> Header.builder(sub.getKey(), sub.getLabel()).build())
					.forEach(headerBuilder::addSubHeader);
		}
		return headerBuilder.build();
	}

	private DataRow convertDataRow(com.adventnet.appmanager.reportbook.model.result.table.DataRow srcRow) {
		DataRow destRow = new DataRow();
		if (srcRow.getCells() != null) {
			// Cells keep the source map's iteration order and keys. Their row span and skip flags
			// are carried over unchanged for merged-cell layout.
			srcRow.getCells().forEach((key, srcCell) -> {
				com.calvodex.appmanager.export.data.dto.content.tabular.DataCell destCell = new com.calvodex.appmanager.export.data.dto.content.tabular.DataCell();
				destCell.setValue(srcCell.getValue());
				destCell.setRowSpan(srcCell.getRowSpan());
				destCell.setSkip(srcCell.isSkip());
				destRow.addCell(key, destCell);
			});
		}
		return destRow;
	}
}
