package com.calvodex.appmanager.export.excel.sheet;

/**
 * Represents the layout of an Excel report: its metadata and its sheets.
 */
public class ReportLayout {

    /**
     * Exposed as "metaInfo" through its getter and setter, not by the field name.
     */
    private ReportMetaData reportMetaData;

    /**
     * Both fields stay null until set.
     */
    private Sheets sheets;

    public ReportMetaData getMetaInfo() {
        return reportMetaData;
    }

    public void setMetaInfo(ReportMetaData reportMetaData) {
        this.reportMetaData = reportMetaData;
    }

    public Sheets getSheets() {
        return sheets;
    }

    public void setSheets(Sheets sheets) {
        this.sheets = sheets;
    }
}
