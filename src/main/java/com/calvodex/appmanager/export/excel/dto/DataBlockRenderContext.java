package com.calvodex.appmanager.export.excel.dto;

import org.apache.poi.xssf.usermodel.XSSFSheet;

import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.excel.sheet.DataBlock;

/**
 * What a data block renderer needs: the layout block, the report data that fills it, the sheet
 * and the cell (row, column) where the block starts. Built with builder().
 */
public class DataBlockRenderContext {

    private final DataBlock dataBlock;
    private final ReportDataBlock reportDataBlock;
    private final XSSFSheet sheet;
    private final int startRow;
    private final int startCol;

    /**
     * The context cannot change after build(), but the sheet it refers to is still mutable.
     */
    private DataBlockRenderContext(Builder builder) {
        this.dataBlock = builder.dataBlock;
        this.reportDataBlock = builder.reportDataBlock;
        this.sheet = builder.sheet;
        this.startRow = builder.startRow;
        this.startCol = builder.startCol;
    }

    public static Builder builder() {
        return new Builder();
    }

    public DataBlock getDataBlock() {
        return dataBlock;
    }

    public ReportDataBlock getReportDataBlock() {
        return reportDataBlock;
    }

    public XSSFSheet getSheet() {
        return sheet;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public static class Builder {
        private DataBlock dataBlock;
        private ReportDataBlock reportDataBlock;
        private XSSFSheet sheet;
        /**
         * An unset start row or column is 0, which is the first row or column of the sheet because
         * POI indexes from zero.
         */
        private int startRow;
        private int startCol;

        public Builder dataBlock(DataBlock dataBlock) {
            this.dataBlock = dataBlock;
            return this;
        }

        public Builder withReportDataBlock(ReportDataBlock reportDataBlock) {
            this.reportDataBlock = reportDataBlock;
            return this;
        }

        public Builder sheet(XSSFSheet sheet) {
            this.sheet = sheet;
            return this;
        }

        public Builder startRow(int startRow) {
            this.startRow = startRow;
            return this;
        }

        public Builder startCol(int startCol) {
            this.startCol = startCol;
            return this;
        }

        /**
         * build() checks nothing, so an unset block, data or sheet reaches the renderer as null.
         */
        public DataBlockRenderContext build() {
            return new DataBlockRenderContext(this);
        }
    }
}
