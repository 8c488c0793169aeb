/*
 * Holds the outcome of rendering one data block: the row and column where the next block can
 * start, and how many rows and columns were used. It can also carry the sheet name and the address
 * of the block's first cell, which point back at the block.
 */
package com.calvodex.appmanager.export.excel.dto;

public class RenderResult {
    /**
     * Both constructors overwrite these zero defaults.
     */
    private int nextRow = 0;
    private int nextCol = 0;
    private int rowsRendered = 0;
    private int colsRendered = 0;
    /**
     * Null unless the six-argument constructor or setFirstCellAddress supplies it; the same holds
     * for sheetName.
     */
    private String firstCellAddress;
    private String sheetName;
    
    /**
     * Leaves firstCellAddress and sheetName null.
     */
    public RenderResult (int nextRow, int nextCol, int rowsRendered, int colsRendered) {
        this.nextRow = nextRow;
        this.nextCol = nextCol;
        this.rowsRendered = rowsRendered;
        this.colsRendered = colsRendered;
    }

    public RenderResult (int nextRow, int nextCol, int rowsRendered, int colsRendered, String firstCellAddress, String sheetName) {
        this.nextRow = nextRow;
        this.nextCol = nextCol;
        this.rowsRendered = rowsRendered;
        this.colsRendered = colsRendered;
        this.firstCellAddress = firstCellAddress;
        this.sheetName = sheetName;
    }
    
    public int getNextRow () {
        return this.nextRow;
    }
    
    public int getNextCol () {
        return this.nextCol;
    }
    
    public int getRowsRendered () {
        return this.rowsRendered;
    }
    
    public int getColsRendered () {
        return this.colsRendered;
    }
    
    public String getFirstCellAddress () {
        return this.firstCellAddress;
    }
    
    public String getSheetName () {
        return this.sheetName;
    }
    
    public void setFirstCellAddress (String firstCellAddress) {
        this.firstCellAddress = firstCellAddress;
    }
    
    public void setSheetName (String sheetName) {
        this.sheetName = sheetName;
    }
}
