package com.calvodex.appmanager.export.excel.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheets of a report layout, in the order the layout lists them.
 */
public class Sheets {
    /**
     * The list starts empty so that addSheet works before setSheet. setSheet must not get null if
     * addSheet is used afterwards.
     */
    private List<Sheet> sheet = new ArrayList<>();

    public List<Sheet> getSheet() {
        return sheet;
    }

    public void setSheet(List<Sheet> sheet) {
        this.sheet = sheet;
    }

    public void addSheet(Sheet sheetItem) {
        this.sheet.add(sheetItem);
    }
}
