package com.calvodex.appmanager.export.excel.utils;

import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.excel.core.ExcelGenerationContext;
import com.calvodex.appmanager.export.excel.sheet.ColumnWidth;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.sheet.DataBlocks;
import com.calvodex.appmanager.export.excel.sheet.ReportLayout;
import com.calvodex.appmanager.export.excel.sheet.Sheet;
import com.calvodex.appmanager.export.excel.sheet.Sheets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder for constructing ExcelGenerationContext with fluent API.
 * Simplifies the creation of complex Excel report configurations.
 *
 */
public class ExcelLayoutBuilder {

	/**
	 * All state is mutable and unsynchronized, so one builder instance must not be shared across
	 * threads.
	 */
	private ReportLayout reportLayout;
	/**
	 * Keyed by placeholder name, so a second block with the same placeholder replaces the first
	 * mapping while both layout entries remain.
	 */
	private Map<String, ReportDataBlock<?>> reportDataBlockMap;
	private List<ReportMetaProperty> metaProperties;
	/**
	 * Every add and column-width call targets this sheet; it changes only when addSheet is called
	 * again.
	 */
	private Sheet currentSheet;
	private int sheetOrderCounter;
	private int emptyLineCounter;

	public ExcelLayoutBuilder() {
		this.reportLayout = new ReportLayout();
		this.reportDataBlockMap = new HashMap<>();
		this.metaProperties = new ArrayList<>();
		this.reportLayout.setSheets(new Sheets());
		// Sheet order starts at 1, so the first sheet added has order 1, the second 2, and so on.
		this.sheetOrderCounter = 1;
		// Pre-incremented before use, so the first generated empty-line placeholder is
		// "__EMPTY_LINES_1__".
		this.emptyLineCounter = 0;
	}

	/**
	 * Adds a new sheet to the report with default type.
	 */
	public ExcelLayoutBuilder addSheet(String sheetName) {
		// Delegates with the literal type "DEFAULT".
		return addSheet(sheetName, "DEFAULT");
	}

	/**
	 * Adds a new sheet to the report with specific type.
	 * 
	 * @param sheetName Name of the sheet
	 * @param sheetType Type of sheet
	 */
	public ExcelLayoutBuilder addSheet(String sheetName, String sheetType) {
		// Sheet names are not checked for duplicates; findSheetByName returns only the first
		// match.
		this.currentSheet = new Sheet();
		this.currentSheet.setName(sheetName);
		// Post-increment keeps order values unique and in call order across this builder.
		this.currentSheet.setOrder(sheetOrderCounter++);
		this.currentSheet.setSheetType(sheetType);
		// A fresh DataBlocks container is attached here so later addDataBlock calls can append
		// without a null check.
		this.currentSheet.setDataBlocks(new DataBlocks());
		
		this.reportLayout.getSheets().addSheet(this.currentSheet);
		return this;
	}

	/**
	 * Adds a data block to the current sheet.
	 */
	public ExcelLayoutBuilder addDataBlock(ReportDataBlock<?> reportDataBlock, String type) {
		// Data blocks attach to the most recently added sheet, so addSheet must come first.
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before adding data blocks.");
		}
		DataBlock dataBlock = new DataBlock();
		dataBlock.setPlaceholder(reportDataBlock.getPlaceholderName());
		dataBlock.setType(type);
		// Uses position "NEXT" and the placeholder name as the label; spacing and home-sheet
		// linking are left unset.
		dataBlock.setPosition("NEXT");
		dataBlock.setLabel(reportDataBlock.getPlaceholderName());
		
		this.currentSheet.getDataBlocks().addDataBlock(dataBlock);
		// The map entry pairs the layout placeholder with its data, so the context can resolve
		// each block by name.
		this.reportDataBlockMap.put(reportDataBlock.getPlaceholderName(), reportDataBlock);
		return this;
	}

	/**
	 * Adds a data block with default TABLE type.
	 */
	public ExcelLayoutBuilder addDataBlock(ReportDataBlock<?> reportDataBlock) {
		return addDataBlock(reportDataBlock, "TABLE");
	}

	/**
	 * Adds a data block with custom position and label (without home sheet linking).
	 */
	public ExcelLayoutBuilder addDataBlock(ReportDataBlock<?> reportDataBlock, String type, 
			String position, String label, int spacing) {
		return addDataBlock(reportDataBlock, type, position, label, spacing, false);
	}

	/**
	 * Adds a data block with home sheet linking.
	 * 
	 * @param reportDataBlock The data block
	 * @param type Type of data block
	 * @param linkFromHomeSheet Whether to add section link in home sheet
	 */
	public ExcelLayoutBuilder addDataBlock(ReportDataBlock<?> reportDataBlock, String type, 
			boolean linkFromHomeSheet) {
		// Same as the two-argument form but also records whether the home sheet should link to
		// this block.
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before adding data blocks.");
		}
		DataBlock dataBlock = new DataBlock();
		dataBlock.setPlaceholder(reportDataBlock.getPlaceholderName());
		dataBlock.setType(type);
		dataBlock.setPosition("NEXT");
		dataBlock.setLabel(reportDataBlock.getPlaceholderName());
		dataBlock.setLinkFromHomeSheet(linkFromHomeSheet);
		
		this.currentSheet.getDataBlocks().addDataBlock(dataBlock);
		this.reportDataBlockMap.put(reportDataBlock.getPlaceholderName(), reportDataBlock);
		return this;
	}

	/**
	 * Adds a data block with home sheet linking and custom position.
	 * 
	 * @param reportDataBlock The data block
	 * @param type Type of data block
	 * @param position Position of the data block
	 * @param label Label of the data block
	 * @param spacing Spacing of the data block
	 * @param linkFromHomeSheet Whether to add section link in home sheet
	 */
	public ExcelLayoutBuilder addDataBlock(ReportDataBlock<?> reportDataBlock, String type, 
			String position, String label, int spacing, boolean linkFromHomeSheet) {
		// Only this overload sets the caller's position, label and spacing; the others use "NEXT"
		// and the placeholder name.
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before adding data blocks.");
		}
		DataBlock dataBlock = new DataBlock();
		dataBlock.setPlaceholder(reportDataBlock.getPlaceholderName());
		dataBlock.setType(type);
		dataBlock.setPosition(position);
		dataBlock.setLabel(label);
		dataBlock.setSpacing(spacing);
		dataBlock.setLinkFromHomeSheet(linkFromHomeSheet);
		
		this.currentSheet.getDataBlocks().addDataBlock(dataBlock);
		this.reportDataBlockMap.put(reportDataBlock.getPlaceholderName(), reportDataBlock);
		return this;
	}

	/**
	 * Adds empty lines to the current sheet.
	 * Automatically generates unique placeholders for each EMPTY_LINES block.
	 * 
	 * @param lineCount Number of empty lines to add
	 * @throws IllegalStateException if no sheet has been added
	 * @throws IllegalArgumentException if lineCount is negative
	 */
	public ExcelLayoutBuilder addEmptyLines(int lineCount) {
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before adding empty lines.");
		}
		// Negative counts are rejected, zero is a no-op, so every EMPTY_LINES block has spacing of
		// at least 1.
		if (lineCount < 0) {
			throw new IllegalArgumentException("Line count cannot be negative.");
		}
		if (lineCount == 0) {
			// Nothing to add for zero lines
			return this;
		}

		// Auto-generate unique placeholder
		String placeholder = "__EMPTY_LINES_" + (++emptyLineCounter) + "__";
		
		// The line count is stored as spacing; no label is set for these blocks.
		DataBlock dataBlock = new DataBlock();
		dataBlock.setPlaceholder(placeholder);
		dataBlock.setType("EMPTY_LINES");
		dataBlock.setPosition("NEXT");
		dataBlock.setSpacing(lineCount);
		
		this.currentSheet.getDataBlocks().addDataBlock(dataBlock);
		
		// Store in map with null value (empty lines don't have actual data)
		this.reportDataBlockMap.put(placeholder, null);
		
		return this;
	}

	/**
	 * Adds metadata properties to the report.
	 */
	public ExcelLayoutBuilder addMetaProperties(List<ReportMetaProperty> metaProperties) {
		// Null or empty lists are ignored, and entries are appended, so repeated calls accumulate
		// duplicates.
		if (metaProperties != null && !metaProperties.isEmpty()) {
			this.metaProperties.addAll(metaProperties);
		}
		return this;
	}

	/**
	 * Adds a single metadata property to the report.
	 */
	public ExcelLayoutBuilder addMetaProperty(ReportMetaProperty metaProperty) {
		if (metaProperty != null) {
			this.metaProperties.add(metaProperty);
		}
		return this;
	}

	/**
	 * Adds a metadata property by name and value.
	 */
	public ExcelLayoutBuilder addMetaProperty(String name, String value) {
		// The pair is dropped silently when either name or value is null.
		if (name != null && value != null) {
			this.metaProperties.add(new ReportMetaProperty(name, value));
		}
		return this;
	}

	/**
	 * Sets a specific column width for the current sheet.
	 * 
	 * <p><b>Common Use Cases:</b>
	 * <ul>
	 *   <li>Header/Description columns: 8000-10240 (30-40 characters)</li>
	 *   <li>Numeric columns: 2560-3840 (10-15 characters)</li>
	 *   <li>Status/Code columns: 1800-2560 (7-10 characters)</li>
	 *   <li>Long text columns: 12800-15360 (50-60 characters)</li>
	 * </ul>
	 * 
	 * <p><b>Excel Column Width Calculation:</b>
	 * 1 character = 256 units (approximately)
	 * 
	 * @param columnIndex Zero-based column index (0 = A, 1 = B, etc.)
	 * @param width Width in Excel units (256 units = 1 character)
	 * @return This builder for chaining
	 * @throws IllegalStateException if no sheet has been added
	 */
	public ExcelLayoutBuilder setColumnWidth(int columnIndex, int width) {
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before setting column widths.");
		}
		// Width entries are appended per call; the same column may be recorded more than once.
		this.currentSheet.addColumnWidth(ColumnWidth.forColumn(columnIndex, width));
		return this;
	}

	/**
	 * Auto-sizes a specific column to fit content.
	 * 
	 * @param columnIndex Zero-based column index
	 * @return This builder for chaining
	 */
	public ExcelLayoutBuilder autoSizeColumn(int columnIndex) {
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before setting column widths.");
		}
		this.currentSheet.addColumnWidth(ColumnWidth.autoSize(columnIndex));
		return this;
	}

	/**
	 * Auto-sizes all columns in the current sheet.
	 * 
	 * @return This builder for chaining
	 */
	public ExcelLayoutBuilder autoSizeAllColumns() {
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before setting column widths.");
		}
		this.currentSheet.addColumnWidth(ColumnWidth.autoSizeAll());
		return this;
	}

	/**
	 * Sets default column width for all columns in the current sheet.
	 * Useful for setting a consistent baseline width.
	 * 
	 * @param width Default width in Excel units
	 * @return This builder for chaining
	 */
	public ExcelLayoutBuilder setDefaultColumnWidth(int width) {
		if (this.currentSheet == null) {
			throw new IllegalStateException("No sheet has been added. Call addSheet() before setting column widths.");
		}
		this.currentSheet.addColumnWidth(ColumnWidth.defaultWidth(width));
		return this;
	}

	/**
	 * Builds and returns the ExcelGenerationContext.
	 * 
	 * @return ExcelGenerationContext
	 */
	public ExcelGenerationContext build() {
		// Building with no sheets would yield a context with nothing to render, so it fails fast
		// instead.
		if (this.reportLayout.getSheets().getSheet().isEmpty()) {
			throw new IllegalStateException("At least one sheet must be added before building the context.");
		}

		// The layout and map are passed as they are, so further builder calls after build also
		// affect this context.
		ExcelGenerationContext context = new ExcelGenerationContext(this.reportLayout, this.reportDataBlockMap);
		
		// Meta properties are forwarded only when present.
		if (!this.metaProperties.isEmpty()) {
			context.addMetaProperties(this.metaProperties);
		}
		
		return context;
	}

	/**
	 * Creates a new builder instance.
	 */
	public static ExcelLayoutBuilder builder() {
		return new ExcelLayoutBuilder();
	}

	/**
	 * Gets the current report layout.
	 */
	public ReportLayout getReportLayout() {
		// Returns the live layout, not a copy; changes made through it affect later builds.
		return reportLayout;
	}

	/**
	 * Gets the current data block map.
	 */
	public Map<String, ReportDataBlock<?>> getDataBlockMap() {
		return reportDataBlockMap;
	}
}
