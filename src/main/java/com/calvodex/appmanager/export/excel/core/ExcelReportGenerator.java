/*
 * Builds an Apache POI XSSF workbook from an ExcelGenerationContext. generateReport creates one
 * worksheet per layout sheet and stacks that sheet's data blocks downward, handing each block to a
 * renderer chosen by its type and starting the next block from the row that the RenderResult
 * reports. While rendering, blocks flagged for linking are recorded in dataBlockLinks.
 * createMetaInfoSheet must therefore run last: it builds a front "About This Report" sheet holding
 * the meta properties, a table of links into the data, and a notice when there is no data. The
 * workbook and the link list are instance state filled during generateReport.
 */
package com.calvodex.appmanager.export.excel.core;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.export.data.dto.DataBlockType;
import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarData;
import com.calvodex.appmanager.export.data.dto.content.columnartable.ColumnarTableRow;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;
import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;
import com.calvodex.appmanager.export.excel.renderers.DataBlockRenderer;
import com.calvodex.appmanager.export.excel.renderers.DataBlockRendererFactory;
import com.calvodex.appmanager.export.excel.sheet.ColumnWidth;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;
import com.calvodex.appmanager.export.excel.sheet.ReportLayout;
import com.calvodex.appmanager.export.excel.sheet.Sheet;
import com.calvodex.appmanager.export.excel.utils.ExcelLayoutHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReportGenerator {

    private ReportLayout reportLayout;
    /**
     * Taken from the context by reference in the constructor, so blocks added to the context
     * before generateReport are visible here.
     */
    private Map<String, ReportDataBlock<?>> reportDataBlockMap;
    /**
     * Kept so the meta properties are read only when the About sheet is built, after all
     * rendering.
     */
    private ExcelGenerationContext generationContext;

    /**
     * Created with the generator; every worksheet is added to it and generateReport returns it.
     */
    XSSFWorkbook wb = new XSSFWorkbook();
    /**
     * Filled by renderSheet only for blocks marked isLinkFromHomeSheet, and read by
     * createMetaInfoSheet to build the links table.
     */
    List<DataBlockLink> dataBlockLinks = new ArrayList<>();

    /**
     * A null context leaves the layout and block map null, which generateReport treats the same as
     * having no data.
     */
    public ExcelReportGenerator(ExcelGenerationContext generationContext) {
        this.generationContext = generationContext;
        if (generationContext != null) {
            this.reportLayout = generationContext.getReportLayout();
            this.reportDataBlockMap = generationContext.getDataBlockMap();
        }
    }

    public XSSFWorkbook generateReport() {
        // Any exception is printed and swallowed, so the caller still gets the workbook with
        // whatever sheets were built before the failure.
        try {            
            // With a null or empty map no layout sheet is created and the workbook ends up with
            // only the About sheet and its no-data message.
            if (reportDataBlockMap != null && !reportDataBlockMap.isEmpty()) {
                List<Sheet> sheets = ExcelLayoutHelper.getAllSheets(reportLayout);
                for (Sheet sheet : sheets) {
                    renderSheet(sheet);
                }
            }
            // Must follow the sheet loop because it reads the links gathered there.
            createMetaInfoSheet();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wb;
    }

    private void renderSheet(Sheet sheet) {
        List<DataBlock> dataBlocks = ExcelLayoutHelper.getDataBlocksFromSheet(sheet);
        // The worksheet takes the layout sheet's name; the print setup fits the whole sheet onto
        // one page, both wide and high.
        XSSFSheet subSheet = wb.createSheet(sheet.getName());
        XSSFPrintSetup psSubSheet = subSheet.getPrintSetup();
        subSheet.setAutobreaks(true);
        psSubSheet.setFitHeight((short) 1);
        psSubSheet.setFitWidth((short) 1);
        
        applyColumnWidths(subSheet, sheet);
        
        int currentRow = 0;
        int currentCol = 0;
        for (DataBlock dataBlock : dataBlocks) {
            // The first block starts at row 0 with no spacing; each later block starts its spacing
            // after the previous block's next row, e.g. next row 10 with spacing 2 starts at 12.
            if (currentRow != 0) {
                currentRow = currentRow + dataBlock.getSpacing();
            }
            // An EMPTY_LINES block renders nothing, but its spacing is added here on top of the
            // addition above, so at row 10 with spacing 3 the next block's spacing counts from 16;
            // at row 0 it counts from 3.
            if ("EMPTY_LINES".equals(dataBlock.getType())) {
                currentRow = currentRow + dataBlock.getSpacing();
                continue;
            }
            // Data is matched by placeholder name; a placeholder missing from the map passes null
            // data to the renderer.
            ReportDataBlock reportDataBlock = reportDataBlockMap.get(dataBlock.getPlaceholder());
            // The type string is upper-cased and mapped to DataBlockType; an unknown name makes
            // valueOf throw, which ends generation through the catch in generateReport.
            DataBlockRenderer renderer = new DataBlockRendererFactory(wb).getRenderer(DataBlockType.valueOf(dataBlock.getType().toUpperCase()));
            // currentCol never changes, so every block starts in the first column.
            RenderResult renderResult = renderer.render(DataBlockRenderContext
                    .builder()
                    .dataBlock(dataBlock)
                    .withReportDataBlock(reportDataBlock)
                    .sheet(subSheet)
                    .startCol(currentCol)
                    .startRow(currentRow)
                    .build());

            // The renderer reports the row after its output, which becomes the base for the next
            // block's spacing.
            currentRow = renderResult.getNextRow();

            // Records the block's first cell as a sheet-qualified reference together with its
            // label, for the About sheet's links table.
            if (dataBlock.isLinkFromHomeSheet()) {
                dataBlockLinks.add(new DataBlockLink(getFirstCellAddress(renderResult), dataBlock.getLabel()));
            }
        }
    }

    /**
     * Builds a cross-sheet reference, e.g. sheet Summary and cell A5 give 'Summary'!A5; the quotes
     * let sheet names contain spaces.
     */
    private static String getFirstCellAddress(RenderResult renderResult) {
        String cellAddress = renderResult.getFirstCellAddress();
        String sheetName = renderResult.getSheetName();
        return "'" + sheetName + "'!" + cellAddress;
    }

    private class DataBlockLink {
        String cellAddress;
        String blockLabel;
        public DataBlockLink(String cellAddress, String blockLabel) {
            this.cellAddress = cellAddress;
            this.blockLabel = blockLabel;
        }
    }

    private void createMetaInfoSheet() {
        // True when the map is null or empty, which is also exactly when no layout sheet was
        // rendered.
        boolean hasNoData = reportDataBlockMap == null || reportDataBlockMap.isEmpty();
        
        // If there's data but no meta properties, don't create meta sheet
        if (!hasNoData && (generationContext.getMetaProperties() == null || generationContext.getMetaProperties().isEmpty())) {
            // With data but no meta properties the About sheet is skipped entirely, so any
            // collected links are not shown either.
            return;
        }

        XSSFSheet sheet = wb.createSheet("About This Report");
        // Moved to index 0 so it is the workbook's first sheet.
        wb.setSheetOrder("About This Report", 0);
        XSSFPrintSetup printSetup = sheet.getPrintSetup();
        printSetup.setFitHeight((short) 1);
        printSetup.setFitWidth((short) 1);
        sheet.setAutobreaks(true);
        
        applyColumnWidths(sheet, new Sheet());

        // Stays 0 when there are no meta properties, so the links table or the message then starts
        // at row 2.
        int currentRow = 0;

        List<ReportMetaProperty> metaDataPropertyList = generationContext.getMetaProperties();
        if (metaDataPropertyList != null && !metaDataPropertyList.isEmpty()) {
            // Each meta property becomes one key-value row of a columnar table rendered at the
            // top-left, using an empty DataBlock as its configuration.
            ColumnarData columnarData = new ColumnarData();
            columnarData.setTableName("About Report");
            List<ColumnarTableRow> columnarTableRows = new ArrayList<>();
            for (ReportMetaProperty info : metaDataPropertyList) {
                ColumnarTableRow pair = new ColumnarTableRow();
                pair.setKey(info.getName());
                pair.setValue(DataCell.of(info.getValue()));
                columnarTableRows.add(pair);
            }
            columnarData.setKeyValuePairs(columnarTableRows);

            DataBlockRenderer renderer = new DataBlockRendererFactory(wb).getRenderer(DataBlockType.COLUMNAR_TABLE);

            RenderResult metaResult = renderer.render(DataBlockRenderContext
                    .builder()
                    .dataBlock(new DataBlock())
                    .withReportDataBlock(new ReportDataBlock<>("meta_info", DataBlockType.COLUMNAR_TABLE, columnarData))
                    .sheet(sheet)
                    .startCol(0)
                    .startRow(0)
                    .build());

            currentRow = metaResult.getNextRow();
            AMLog.debug("Created Meta Info sheet with " + metaDataPropertyList.size() + " properties");
        }

        // Each link becomes a row whose key is the block label and whose value is a "Link to data"
        // hyperlink cell pointing at the recorded reference.
        if (!dataBlockLinks.isEmpty()) {
            ColumnarData columnarData = new ColumnarData();
            columnarData.setTableName("Data Block Links");
            List<ColumnarTableRow> columnarTableRows = new ArrayList<>();
            for (DataBlockLink link : dataBlockLinks) {
                ColumnarTableRow pair = new ColumnarTableRow();
                pair.setKey(link.blockLabel);
                pair.setValue(DataCell.withLink("Link to data", link.cellAddress));
                columnarTableRows.add(pair);
            }
            columnarData.setKeyValuePairs(columnarTableRows);

            DataBlockRenderer renderer = new DataBlockRendererFactory(wb).getRenderer(DataBlockType.COLUMNAR_TABLE);
            // The result is not kept, so currentRow is not advanced; the no-data message below
            // cannot collide because without data no sheet was rendered and this list is empty.
            renderer.render(DataBlockRenderContext
                    .builder()
                    .dataBlock(new DataBlock())
                    .withReportDataBlock(new ReportDataBlock<>("data_block_links", DataBlockType.COLUMNAR_TABLE, columnarData))
                    .sheet(sheet)
                    .startCol(0)
                    .startRow(currentRow + 2)  // Add some spacing
                    .build());
            AMLog.debug("Created Meta Info sheet with " + dataBlockLinks.size() + " data block links");
        }

        if (hasNoData) {
            // Placed two rows below the meta table and merged across the first two columns, e.g. a
            // meta table ending with next row 4 puts the message on row 6.
            int messageRow = currentRow + 2;
            Row row = sheet.createRow(messageRow);
            Cell cell = row.createCell(0);
            cell.setCellValue("No Data Available to Generate Report");
            sheet.addMergedRegion(new CellRangeAddress(messageRow, messageRow, 0, 1));
            AMLog.debug("Created Meta Info sheet with no data available message");
        }
    }

    /**
     * Apply column widths to a sheet based on sheet configuration
     *
     * @param sheet The XSSF sheet to apply widths to
     * @param sheetConfig The sheet configuration containing width rules
     */
    private void applyColumnWidths(XSSFSheet sheet, Sheet sheetConfig) {
        // Without width rules the first 15 columns get 8000 units each, about 31 characters at 256
        // units per character.
        List<ColumnWidth> columnWidths = sheetConfig.getColumnWidths();
        
        if (columnWidths == null || columnWidths.isEmpty()) {
            // Fallback to hardcoded default width if no configuration
            for (int i = 0; i < 15; i++) {
                sheet.setColumnWidth(i, 8000);
            }
            return;
        }
        
        // First, apply defaults if specified (applyToAll: true)
        boolean hasDefaultWidth = false;
        Integer defaultWidth = null;
        boolean hasAutoSizeAll = false;
        
        // Entries with applyToAll either request auto-size for all columns or set a default width;
        // if several set a width, the last one wins.
        for (ColumnWidth cw : columnWidths) {
            if (cw.isApplyToAll()) {
                if (cw.isAutoSize()) {
                    hasAutoSizeAll = true;
                } else {
                    hasDefaultWidth = true;
                    defaultWidth = cw.getWidth();
                }
            }
        }
        
        // Set default column width for untouched columns
        if (hasDefaultWidth && defaultWidth != null) {
            // Divide by 256 to get character count
            short charWidth = convertToCharacterWidth(defaultWidth);
            // The default applies in whole characters and only affects columns given no explicit
            // width.
            sheet.setDefaultColumnWidth(charWidth);
        }
        
        // Apply specific column widths (applyToAll: false)
        for (ColumnWidth cw : columnWidths) {
            // Specific columns are applied after the default so their widths take precedence;
            // auto-size measures the column's current content.
            if (cw.isSpecificColumn()) {
                int colIndex = cw.getColumnIndex();
                if (cw.isAutoSize()) {
                    sheet.autoSizeColumn(colIndex);
                } else {
                    sheet.setColumnWidth(colIndex, cw.getWidth());
                }
            }
        }
        
        // Apply auto-size to all columns if specified
        if (hasAutoSizeAll) {
            // Auto-sizes the first 50 columns, stopping at the first column that throws.
            for (int i = 0; i < 50; i++) { // Limit to 50 columns
                try {
                    sheet.autoSizeColumn(i);
                } catch (Exception e) {
                    break; // Stop at the first failure
                }
            }
        }
    }
    
    /**
     * Convert Excel column width units to character width
     * Excel column width is in "256ths of a character with 0 padding"
     * So width of 4800 = 4800/256 = 18.75 characters
     * 
     * @param widthInUnits Width in Excel units (1/256 character)
     * @return Width in whole characters
     */
    private short convertToCharacterWidth(int widthInUnits) {
        // Convert from units (1/256 char) to characters
        int charWidth = widthInUnits / 256;
        
        // Clamp to the 0-255 range
        if (charWidth < 0) {
            // Integer division truncates, so 4800 units gives 18 rather than 18.75, and 70000
            // gives 273, which is clamped to 255.
            charWidth = 0;
        } else if (charWidth > 255) {
            charWidth = 255;
        }
        
        // A positive width below one character still gets one character
        if (charWidth == 0 && widthInUnits > 0) {
            // A positive width below one character, e.g. 100 units, divides to 0 but is raised to
            // 1; zero or negative input stays 0.
            charWidth = 1;
        }
        
        return (short) charWidth;
    }
}
