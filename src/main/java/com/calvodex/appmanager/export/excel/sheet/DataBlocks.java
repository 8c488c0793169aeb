/*
 * Holds a sheet's list of data blocks in insertion order. addDataBlock appends to whichever list
 * was last set, so after setDataBlock(null) it throws NullPointerException.
 */
package com.calvodex.appmanager.export.excel.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for multiple DataBlock objects.
 */
public class DataBlocks {
    private List<DataBlock> dataBlock = new ArrayList<>();

    /**
     * Returns the live list, so changes by callers show up here.
     */
    public List<DataBlock> getDataBlock() {
        return dataBlock;
    }

    public void setDataBlock(List<DataBlock> dataBlock) {
        this.dataBlock = dataBlock;
    }

    public void addDataBlock(DataBlock dataBlockItem) {
        this.dataBlock.add(dataBlockItem);
    }
}
