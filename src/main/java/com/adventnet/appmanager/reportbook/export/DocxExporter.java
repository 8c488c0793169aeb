/*
 * Lays out a ReportResult as a styled Word table through Apache POI's XWPF model.
 * formatTableInDocument is the entry point. It grows the table to the header and data row counts
 * and the column count, then rebuilds the grid as equal fixed-width columns. Next it writes either
 * one header row or a two-row header with horizontally and vertically merged group cells, fills
 * the data rows with vertical merges driven by each DataCell's row span and skip flag, and finally
 * applies borders and centering. Every cell is written through setStyledCellText, which first
 * clears the cell down to one empty paragraph, so rewriting a cell replaces its text rather than
 * appending to it.
 */
package com.adventnet.appmanager.reportbook.export;

import com.adventnet.appmanager.reportbook.model.result.table.DataCell;
import com.adventnet.appmanager.reportbook.model.result.table.DataRow;
import com.adventnet.appmanager.reportbook.model.result.table.Header;
import com.adventnet.appmanager.reportbook.model.result.table.ReportResult;
import com.adventnet.appmanager.reportbook.model.result.table.SubHeader;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblLayoutType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

/**
 * Has no instance fields, only constants, so the output of each call depends solely on its
 * arguments and the table it is given.
 */
public class DocxExporter {

    private static final long DEFAULT_COLUMN_WIDTH_TWIPS = 1440; // 1440 twips = 1 inch.
    private static final String DEFAULT_HEADER_BG_COLOR = "BFBFBF"; // Gray
    private static final String DEFAULT_SUB_HEADER_BG_COLOR = "D9D9D9"; // Lighter Gray
    /**
     * Header and data font sizes are in points, as passed to XWPFRun.setFontSize; every header
     * cell, grouped or not, uses the header size.
     */
    private static final int HEADER_FONT_SIZE = 11;
    private static final int DATA_FONT_SIZE = 9;
    private static final int CELL_MARGIN_TWIPS = 40; // Default margin for cell content

    /**
     * Switches the table to fixed layout and rebuilds its grid so it holds exactly numberOfCols
     * columns of one inch each; for example, 4 columns give four gridCol entries of 1440 twips.
     */
    private void configureTableProperties(XWPFTable table, int numberOfCols) {
        if (table == null) return;
        table.setWidth("100%");
        CTTbl ctbl = table.getCTTbl();

        CTTblPr tblPr = ctbl.getTblPr();
        if (tblPr == null) {
            tblPr = ctbl.addNewTblPr();
        }
        CTTblLayoutType layout = tblPr.isSetTblLayout() ? tblPr.getTblLayout() : tblPr.addNewTblLayout();
        layout.setType(STTblLayoutType.FIXED);

        CTTblGrid grid = ctbl.getTblGrid();
        if (grid == null) {
            grid = ctbl.addNewTblGrid();
        }
        // Removes every existing gridCol first, so the grid count matches the requested count
        // whatever the table held before.
        while (grid.sizeOfGridColArray() > 0) {
            grid.removeGridCol(0);
        }
        if (numberOfCols > 0) {
            for (int i = 0; i < numberOfCols; i++) {
                CTTblGridCol gc = grid.addNewGridCol();
                gc.setW(BigInteger.valueOf(DEFAULT_COLUMN_WIDTH_TWIPS));
            }
        } else {
            CTTblGridCol gc = grid.addNewGridCol();
            gc.setW(BigInteger.valueOf(DEFAULT_COLUMN_WIDTH_TWIPS * 5));
        }
    }

    /**
     * Adds a centered, bold 16-point title paragraph followed by an empty spacer paragraph; it
     * does nothing when the document or the text is null.
     */
    private void writeReportTitle(XWPFDocument doc, String titleText) {
        if (doc == null || titleText == null) return;
        XWPFParagraph titleParagraph = doc.createParagraph();
        titleParagraph.setAlignment(ParagraphAlignment.CENTER);
        XWPFRun titleRun = titleParagraph.createRun();
        titleRun.setText(titleText);
        titleRun.setBold(true);
        titleRun.setFontSize(16);
        doc.createParagraph(); // Spacer
    }

    /**
     * Decides between one and two header rows. It returns true as soon as any header has a
     * non-empty sub-header list, even if none of those sub-header keys appear in the header order.
     */
    private boolean hasSubHeaders(List<Header> headers) {
        if (headers == null) return false;
        for (Header h : headers) {
            if (h != null && h.getSubHeaders() != null && !h.getSubHeaders().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one header cell per key in the order list, into the cell at the same index. Keys
     * without a matching Header show the key itself as the label.
     */
    private void writeSingleLevelHeader(XWPFTableRow row, List<Header> headers, List<String> order) {
        if (row == null || headers == null || order == null) return;
        Map<String, String> headerLabels = new HashMap<>();
        for (Header h : headers) {
            if (h != null && h.getKey() != null && h.getLabel() != null) {
                 // With duplicate keys, the last Header in the list wins, because HashMap.put
                 // overwrites.
                 headerLabels.put(h.getKey(), h.getLabel());
            }
        }

        for (int c = 0; c < order.size(); c++) {
            String key = order.get(c);
            XWPFTableCell cell = row.getCell(c);
            // getCell returns null past the row's last cell, so keys beyond the row's width are
            // skipped rather than failing.
            if (cell != null && key != null) {
                setStyledCellText(cell, headerLabels.getOrDefault(key, key), true, DEFAULT_HEADER_BG_COLOR, ParagraphAlignment.CENTER, HEADER_FONT_SIZE);
            }
        }
    }

    /**
     * Builds a two-row header. Grouped headers take one top cell spanning their sub-header
     * columns, with sub-header labels below. Ungrouped headers take one top cell merged down into
     * the sub-row. Example: headers A{a1,a2} and B with order [a1,a2,B] give a top row of A
     * (gridSpan 2) and B (vertically merged), and a sub-row of a1, a2 and the B continuation cell.
     */
    public void writeTwoLevelHeaderStructure(XWPFTable table, List<Header> mainHeaders, List<String> fullHeaderOrder) {
        if (table == null || mainHeaders == null || fullHeaderOrder == null || mainHeaders.isEmpty()) {
            return;
        }

        // Removes every row, including data rows that formatTableInDocument already created, so
        // the header becomes rows 0 and 1. populateAndMergeDataRows later recreates the data rows
        // through createRow, which is why it must run after this method.
        while (table.getNumberOfRows() > 0) {
            table.removeRow(0);
        }

        XWPFTableRow topRow = table.createRow();
        XWPFTableRow subRow = table.createRow();
        
        int totalColsInOrder = fullHeaderOrder.size();
        // The top row needs one cell per header that will be drawn, not one per column, because a
        // spanning cell covers several grid columns through gridSpan.
        int topRowCellCount = calculateTopRowCellCount(mainHeaders, fullHeaderOrder);
        ensureRowHasEnoughCells(topRow, topRowCellCount);
        ensureRowHasEnoughCells(subRow, totalColsInOrder);

        // topRowCellIndex walks the top row's cells while currentOrderIndex walks the column
        // order. They drift apart by span - 1 after each grouped header.
        int topRowCellIndex = 0;
        int currentOrderIndex = 0;

        for (Header header : mainHeaders) {
            if (header == null || header.getKey() == null) continue;

            List<SubHeader> subHeaders = header.getSubHeaders();
            if (subHeaders != null && !subHeaders.isEmpty()) { 
                // The span counts sub-headers whose key appears anywhere in the order. A group
                // with no listed sub-headers but whose own key is listed still takes one column,
                // and its sub-row cell stays blank.
                int span = 0;
                for (SubHeader sub : subHeaders) {
                    if (sub != null && fullHeaderOrder.contains(sub.getKey())) {
                        span++;
                    }
                }
                if (span == 0 && fullHeaderOrder.contains(header.getKey())) {
                     span = 1; 
                }
                if (span == 0) continue;

                if (topRowCellIndex < topRow.getTableCells().size()) {
                    XWPFTableCell mainHeaderCell = topRow.getCell(topRowCellIndex);
                    if (mainHeaderCell == null) continue; 
                    setStyledCellText(mainHeaderCell, header.getLabel(), true, DEFAULT_HEADER_BG_COLOR, ParagraphAlignment.CENTER, HEADER_FONT_SIZE);
                    if (span > 1) {
                        applyHorizontalMerge(mainHeaderCell, span);
                    }

                    int subHeaderColOffset = 0;
                    for (SubHeader sub : subHeaders) {
                        // Sub-headers are matched only against the next expected position in the
                        // order, so they must appear contiguously and in the same sequence as in
                        // the order. A sub-header found elsewhere is not written and does not
                        // advance the offset.
                        if (sub != null && sub.getKey() != null && currentOrderIndex + subHeaderColOffset < totalColsInOrder && fullHeaderOrder.get(currentOrderIndex + subHeaderColOffset).equals(sub.getKey())) {
                            XWPFTableCell subCell = subRow.getCell(currentOrderIndex + subHeaderColOffset);
                            if (subCell != null) {
                                setStyledCellText(subCell, sub.getLabel(), true, DEFAULT_HEADER_BG_COLOR, ParagraphAlignment.CENTER, HEADER_FONT_SIZE);
                            }
                            subHeaderColOffset++;
                            if (subHeaderColOffset >= span) break;
                        }
                    }
                    topRowCellIndex++;
                    // Advances by the full span even if fewer sub-headers matched in place,
                    // keeping the column position aligned with the merged top cell's width.
                    currentOrderIndex += span;
                } else {
                     break;
                }
            } else { 
                // An ungrouped header is drawn only if its key is exactly the next column in the
                // order. Otherwise it is skipped without consuming a top cell or a column.
                if (currentOrderIndex < totalColsInOrder && fullHeaderOrder.get(currentOrderIndex).equals(header.getKey())) {
                    if (topRowCellIndex < topRow.getTableCells().size()) {
                        XWPFTableCell cellToMerge = topRow.getCell(topRowCellIndex);
                        XWPFTableCell bottomCellForMerge = subRow.getCell(currentOrderIndex); 

                        if (cellToMerge != null && bottomCellForMerge != null) {
                            setStyledCellText(cellToMerge, header.getLabel(), true, DEFAULT_HEADER_BG_COLOR, ParagraphAlignment.CENTER, HEADER_FONT_SIZE);
                            applyVerticalMerge(cellToMerge, bottomCellForMerge);
                        }
                        topRowCellIndex++;
                        currentOrderIndex++;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Mirrors the span rules of writeTwoLevelHeaderStructure. It counts a header when at least one
     * of its sub-headers, or failing that its own key, is in the order, so the top row gets
     * exactly one cell per header that will receive a span above zero.
     */
    private int calculateTopRowCellCount(List<Header> mainHeaders, List<String> fullHeaderOrder) {
        int cellCount = 0;
        for (Header header : mainHeaders) {
            if (header == null || header.getKey() == null) continue;
            List<SubHeader> subHeaders = header.getSubHeaders();
            if (subHeaders != null && !subHeaders.isEmpty()) {
                boolean hasValidSubHeaders = false;
                for (SubHeader sub : subHeaders) {
                    if (sub != null && fullHeaderOrder.contains(sub.getKey())) {
                        hasValidSubHeaders = true;
                        break;
                    }
                }
                if (hasValidSubHeaders || fullHeaderOrder.contains(header.getKey())) {
                    cellCount++;
                }
            } else { 
                if (fullHeaderOrder.contains(header.getKey())) {
                    cellCount++;
                }
            }
        }
        return cellCount;
    }

    /**
     * Only ever adds cells at the end; existing cells beyond the minimum are kept.
     */
    private void ensureRowHasEnoughCells(XWPFTableRow row, int minimumCellCount) {
        if (row == null) return;
        while (row.getTableCells().size() < minimumCellCount) {
            row.addNewTableCell();
        }
    }
    
    /**
     * Sets the cell's gridSpan so it covers span grid columns; a span of 1 or less leaves the cell
     * unchanged.
     */
    private void applyHorizontalMerge(XWPFTableCell cell, int span) {
        if (cell != null && span > 1) {
            CTTcPr tcPr = getEnsureTcPr(cell);
            CTDecimalNumber gridSpan = tcPr.isSetGridSpan() ? tcPr.getGridSpan() : tcPr.addNewGridSpan();
            gridSpan.setVal(BigInteger.valueOf(span));
        }
    }

    /**
     * Marks the top cell as the start of a vertical merge and the bottom cell as its continuation.
     * The bottom cell's text is cleared because Word shows only the first cell of a merged range.
     */
    private void applyVerticalMerge(XWPFTableCell topCell, XWPFTableCell bottomCell) {
        if (topCell == null || bottomCell == null) return;
        CTTcPr topTcPr = getEnsureTcPr(topCell);
        CTVMerge topVMerge = topTcPr.isSetVMerge() ? topTcPr.getVMerge() : topTcPr.addNewVMerge();
        topVMerge.setVal(STMerge.RESTART);
        CTTcPr bottomTcPr = getEnsureTcPr(bottomCell);
        CTVMerge bottomVMerge = bottomTcPr.isSetVMerge() ? bottomTcPr.getVMerge() : bottomTcPr.addNewVMerge();
        bottomVMerge.setVal(STMerge.CONTINUE);
        clearCellContent(bottomCell); 
        setCellVerticalAlignment(bottomCell, STVerticalJc.CENTER);
        setCellVerticalAlignment(topCell, STVerticalJc.CENTER); 
    }

    /**
     * Returns the cell's properties element, creating it on first use so callers can set merge,
     * alignment and margins without checking. Each caller checks for null first, so the exception
     * only guards direct misuse.
     */
    private CTTcPr getEnsureTcPr(XWPFTableCell cell) {
        if (cell == null) throw new IllegalArgumentException("Cell cannot be null when getting/creating TcPr.");
        CTTc ctTc = cell.getCTTc();
        return ctTc.isSetTcPr() ? ctTc.getTcPr() : ctTc.addNewTcPr();
    }

    /**
     * Replaces the cell's content with a single Arial run. A null text becomes an empty run, a
     * blank or null colour leaves any existing shading as it is, and the cell always ends up
     * vertically centered with margins of CELL_MARGIN_TWIPS on all four sides.
     */
    private void setStyledCellText(XWPFTableCell cell, String text, boolean bold, String bgColor, ParagraphAlignment alignment, int fontSize) {
        if (cell == null) return;
        clearCellContent(cell);
        // clearCellContent guarantees that a first paragraph exists, so get(0) cannot fail here.
        XWPFParagraph paragraph = cell.getParagraphs().get(0);
        if (alignment != null) {
            paragraph.setAlignment(alignment);
        }
        // Zero spacing before and after keeps rows as tight as the cell margins allow.
        paragraph.setSpacingBefore(0);
        paragraph.setSpacingAfter(0);
        
        XWPFRun run = paragraph.createRun();
        run.setText(text != null ? text : "");
        if (bold) run.setBold(true);
        if (fontSize > 0) run.setFontSize(fontSize);
        run.setFontFamily("Arial");

        if (bgColor != null && !bgColor.trim().isEmpty()) {
            cell.setColor(bgColor);
        }
        setCellVerticalAlignment(cell, STVerticalJc.CENTER); 
        setCellMargins(cell, CELL_MARGIN_TWIPS);
    }

    /**
     * Sets all four inner margins to the same value in DXA units, which are twentieths of a point,
     * the same twips used for column widths.
     */
    private void setCellMargins(XWPFTableCell cell, int margin) {
        if (cell == null) return;
        CTTcPr tcPr = getEnsureTcPr(cell);
        CTTcMar tcMar = tcPr.isSetTcMar() ? tcPr.getTcMar() : tcPr.addNewTcMar();

        CTTblWidth top = tcMar.isSetTop() ? tcMar.getTop() : tcMar.addNewTop();
        top.setW(BigInteger.valueOf(margin));
        top.setType(STTblWidth.DXA);

        CTTblWidth bottom = tcMar.isSetBottom() ? tcMar.getBottom() : tcMar.addNewBottom();
        bottom.setW(BigInteger.valueOf(margin));
        bottom.setType(STTblWidth.DXA);

        CTTblWidth left = tcMar.isSetLeft() ? tcMar.getLeft() : tcMar.addNewLeft();
        left.setW(BigInteger.valueOf(margin));
        left.setType(STTblWidth.DXA);

        CTTblWidth right = tcMar.isSetRight() ? tcMar.getRight() : tcMar.addNewRight();
        right.setW(BigInteger.valueOf(margin));
        right.setType(STTblWidth.DXA);
    }

    /**
     * Keeps the first paragraph and empties it of runs, so the paragraph's properties, such as
     * alignment set by an earlier write, survive. The loop runs from the end because removing a
     * paragraph shifts the indices of those after it.
     */
    private void clearCellContent(XWPFTableCell cell) {
        if (cell == null) return;
        for (int i = cell.getParagraphs().size() - 1; i > 0; i--) {
            cell.removeParagraph(i);
        }
        XWPFParagraph p;
        // Adds a paragraph when the cell has none, so callers can always take paragraph 0.
        if (cell.getParagraphs().isEmpty()) {
            p = cell.addParagraph();
        } else {
            p = cell.getParagraphs().get(0);
        }
        for (int i = p.getRuns().size() - 1; i >= 0; i--) {
            p.removeRun(i);
        }
    }
    
    private void setCellVerticalAlignment(XWPFTableCell cell, STVerticalJc.Enum vAlign) {
        if (cell == null || vAlign == null) return;
        CTTcPr tcPr = getEnsureTcPr(cell);
        CTVerticalJc va = tcPr.isSetVAlign() ? tcPr.getVAlign() : tcPr.addNewVAlign();
        va.setVal(vAlign);
    }

    /**
     * Writes each DataRow into table row headerRowsOffset + i. With two header rows, data row 0
     * lands in table row 2. Rows missing from the table are created on demand.
     */
    private void populateAndMergeDataRows(XWPFTable table, int headerRowsOffset, List<DataRow> dataRows, List<String> order) {
        if (table == null || dataRows == null || dataRows.isEmpty() || order == null || order.isEmpty()) {
            return;
        }

        for (int i = 0; i < dataRows.size(); i++) {
            int currentRowInTable = headerRowsOffset + i;
            XWPFTableRow row = table.getRow(currentRowInTable);
            DataRow dataRow = dataRows.get(i);

            if (row == null) {
                row = table.createRow();
            }
            // A null DataRow leaves its table row untouched, keeping whatever cells it already
            // had.
            if (row == null || dataRow == null) continue;

            ensureRowHasEnoughCells(row, order.size());

            for (int c = 0; c < order.size(); c++) {
                String columnKey = order.get(c);
                XWPFTableCell cell = row.getCell(c);
                if (cell == null || columnKey == null) continue;

                DataCell dataCell = dataRow.getCell(columnKey);
                // A column the DataRow has no cell for is written as an empty, unshaded data cell.
                // Its vMerge is left untouched, so a continuation set by a span above remains.
                if (dataCell == null) {
                    setStyledCellText(cell, "", false, null, ParagraphAlignment.LEFT, DATA_FONT_SIZE);
                    continue;
                }
                
                // A skipped cell becomes a merge continuation of the cell above and loses its
                // text, so the value shows only once in the merged block.
                if (dataCell.isSkip()) {
                    setCellVerticalMerge(cell, STMerge.CONTINUE);
                    clearCellContent(cell);
                } else {
                    String cellValue = getCellValueAsString(dataCell);
                    String bgColor = normalizeHexColor(dataCell.getBackgroundColor());
                    setStyledCellText(cell, cellValue, false, bgColor, ParagraphAlignment.LEFT, DATA_FONT_SIZE);
                    // A row span of n marks this cell RESTART and the n - 1 cells below CONTINUE.
                    // For example, a span of 3 at table row 4 marks rows 5 and 6.
                    if (dataCell.getRowSpan() > 1) {
                        setCellVerticalMerge(cell, STMerge.RESTART);
                        applyVerticalMergeRange(table, c, currentRowInTable + 1, currentRowInTable + dataCell.getRowSpan() -1);
                    } else {
                        // Removing vMerge makes the cell stand alone even if an earlier merge pass
                        // marked it as a continuation.
                        setCellVerticalMerge(cell, null); 
                    }
                }
            }
        }
    }

    /**
     * Marks cells in colIndex from startRow through endRow inclusive as merge continuations and
     * clears their text. Rows not yet present in the table are skipped, and when each later row is
     * processed its own DataCell rewrites that cell's content and merge state.
     */
    private void applyVerticalMergeRange(XWPFTable table, int colIndex, int startRow, int endRow) {
        if (table == null || startRow < 0 || endRow < startRow || colIndex < 0) {
            return;
        }
        for (int i = startRow; i <= endRow; i++) {
            if (i < table.getNumberOfRows()) {
                XWPFTableRow row = table.getRow(i);
                if (row != null && colIndex < row.getTableCells().size()) {
                    XWPFTableCell cell = row.getCell(colIndex);
                    if (cell != null) {
                        setCellVerticalMerge(cell, STMerge.CONTINUE);
                        clearCellContent(cell);
                    }
                }
            }
        }
    }

    /**
     * Turns the value into text with String.valueOf; a missing cell or a null value gives an empty
     * string.
     */
    private String getCellValueAsString(DataCell dataCell) {
        return (dataCell != null && dataCell.getValue() != null) ? String.valueOf(dataCell.getValue()) : "";
    }

    /**
     * Trims the colour and drops one leading '#', so " #D9D9D9 " becomes "D9D9D9". A blank or null
     * input returns null, which tells setStyledCellText to apply no shading.
     */
    private String normalizeHexColor(String hexColor) {
        if (hexColor == null || hexColor.trim().isEmpty()) return null;
        String normalized = hexColor.trim();
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    /**
     * Sets the cell's vertical merge state, or removes it when mergeValue is null, and always
     * vertically centers the cell.
     */
    private void setCellVerticalMerge(XWPFTableCell cell, STMerge.Enum mergeValue) {
        if (cell == null) return;
        CTTcPr tcPr = getEnsureTcPr(cell);
        
        if (mergeValue == null) {
            if (tcPr.isSetVMerge()) {
                tcPr.unsetVMerge(); 
            }
        } else {
            CTVMerge vMerge = tcPr.isSetVMerge() ? tcPr.getVMerge() : tcPr.addNewVMerge();
            vMerge.setVal(mergeValue);
        }
        setCellVerticalAlignment(cell, STVerticalJc.CENTER);
    }

    /**
     * Centers the table on the page and sets single, automatic-colour borders on all six edges:
     * top, left, bottom, right, and the inside horizontal and vertical lines between cells.
     */
    private void applyTableBorders(XWPFTable table) {
        if (table == null) return;
        table.setTableAlignment(TableRowAlign.CENTER); // Set table horizontal alignment to center

        CTTblPr tblPr = table.getCTTbl().getTblPr();
        if (tblPr == null) {
            tblPr = table.getCTTbl().addNewTblPr();
        }

        CTTblBorders borders = tblPr.isSetTblBorders() ? tblPr.getTblBorders() : tblPr.addNewTblBorders();
        
        BigInteger borderSize = BigInteger.valueOf(4); // 4/8ths of a point.
        STBorder.Enum borderStyle = STBorder.SINGLE;
        String borderColor = "auto"; // Automatic color

        CTBorder topBorder = borders.isSetTop() ? borders.getTop() : borders.addNewTop();
        topBorder.setVal(borderStyle);
        topBorder.setSz(borderSize);
        topBorder.setColor(borderColor);

        CTBorder leftBorder = borders.isSetLeft() ? borders.getLeft() : borders.addNewLeft();
        leftBorder.setVal(borderStyle);
        leftBorder.setSz(borderSize);
        leftBorder.setColor(borderColor);

        CTBorder bottomBorder = borders.isSetBottom() ? borders.getBottom() : borders.addNewBottom();
        bottomBorder.setVal(borderStyle);
        bottomBorder.setSz(borderSize);
        bottomBorder.setColor(borderColor);

        CTBorder rightBorder = borders.isSetRight() ? borders.getRight() : borders.addNewRight();
        rightBorder.setVal(borderStyle);
        rightBorder.setSz(borderSize);
        rightBorder.setColor(borderColor);

        CTBorder insideHBorder = borders.isSetInsideH() ? borders.getInsideH() : borders.addNewInsideH();
        insideHBorder.setVal(borderStyle);
        insideHBorder.setSz(borderSize);
        insideHBorder.setColor(borderColor);

        CTBorder insideVBorder = borders.isSetInsideV() ? borders.getInsideV() : borders.addNewInsideV();
        insideVBorder.setVal(borderStyle);
        insideVBorder.setSz(borderSize);
        insideVBorder.setColor(borderColor);
    }

    /**
     * The order of steps matters. The table is sized first, headers are written before data
     * because the two-level header rebuilds all rows, and borders come last. Example: three
     * columns, sub-headers present and four data rows require 6 rows of at least 3 cells.
     */
    public void formatTableInDocument(XWPFTable table, ReportResult reportResult) {
        if (table == null) {
            throw new IllegalArgumentException("Table to format cannot be null.");
        }
        if (reportResult == null) {
            throw new IllegalArgumentException("ReportResult data cannot be null for table formatting.");
        }

        // The header order defines both the column count and which DataCell key goes into each
        // column, so it must be non-empty. Headers may be null, which leaves the header row
        // unlabelled.
        List<String> order = reportResult.getHeaderOrder();
        if (order == null || order.isEmpty()) {
            throw new IllegalArgumentException("Header order in ReportResult cannot be null or empty for table formatting.");
        }
        List<Header> headers = reportResult.getHeaders();

        int cols = order.size();
        boolean hasSubHeaders = hasSubHeaders(headers);
        int headerRowsCount = hasSubHeaders ? 2 : 1;
        // A null data list counts as zero rows, so the table still gets its header rows.
        int dataRowsCount = reportResult.getDataRows() != null ? reportResult.getDataRows().size() : 0;
        int requiredTotalRows = headerRowsCount + dataRowsCount;

        if (requiredTotalRows == 0 && cols == 0) { 
            ensureTableIsMinimumSize(table, 1, 1); 
        } else {
             ensureTableIsMinimumSize(table, requiredTotalRows > 0 ? requiredTotalRows : 1, cols > 0 ? cols : 1);
        }
        
        configureTableProperties(table, cols > 0 ? cols : 1);

        if (hasSubHeaders) {
            writeTwoLevelHeaderStructure(table, headers, order);
        } else if (headers != null && !headers.isEmpty()){
            writeSingleLevelHeader(table.getRow(0), headers, order); 
        }
        
        if (reportResult.getDataRows() != null && !reportResult.getDataRows().isEmpty()) {
            populateAndMergeDataRows(table, headerRowsCount, reportResult.getDataRows(), order);
        }
        
        applyTableBorders(table);
    }

    /**
     * Only grows the table: it adds rows until minRows exist, then pads each row to minCols cells.
     * Rows and cells already beyond these sizes are kept.
     */
    private void ensureTableIsMinimumSize(XWPFTable table, int minRows, int minCols) {
        if (table == null) return;
        while (table.getNumberOfRows() < minRows) {
            table.createRow();
        }
        for (int i = 0; i < table.getNumberOfRows(); i++) {
            XWPFTableRow row = table.getRow(i);
            if (row == null) {
                row = table.createRow(); 
            }
            ensureRowHasEnoughCells(row, minCols);
        }
    }
}
