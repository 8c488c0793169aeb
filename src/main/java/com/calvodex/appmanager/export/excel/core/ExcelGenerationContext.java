package com.calvodex.appmanager.export.excel.core;

import com.calvodex.appmanager.export.data.dto.ReportDataBlock;
import com.calvodex.appmanager.export.data.dto.content.metainfo.ReportMetaProperty;
import com.calvodex.appmanager.export.excel.sheet.ReportLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the layout, the data blocks keyed by placeholder name and the meta properties that one
 * ExcelReportGenerator run reads.
 */
public class ExcelGenerationContext {

    private ReportLayout reportLayout;
    private Map<String, ReportDataBlock<?>> dataBlockMap;
    private List<ReportMetaProperty> metaProperties;

    /**
     * The given map is kept as passed, not copied, so blocks added later through addDataBlock go
     * into the caller's map.
     */
    public ExcelGenerationContext(ReportLayout reportLayout, Map<String, ReportDataBlock<?>> dataBlockMap) {
        this.reportLayout = reportLayout;
        this.dataBlockMap = dataBlockMap;
        this.metaProperties = new ArrayList<>();
    }

    public ExcelGenerationContext(ReportLayout reportLayout) {
        this.reportLayout = reportLayout;
        this.dataBlockMap = new HashMap<>();
        this.metaProperties = new ArrayList<>();
    }

    public ReportLayout getReportLayout() {
        return reportLayout;
    }

    public void setReportLayout(ReportLayout reportLayout) {
        this.reportLayout = reportLayout;
    }

    public Map<String, ReportDataBlock<?>> getDataBlockMap() {
        return dataBlockMap;
    }

    public void setDataBlockMap(Map<String, ReportDataBlock<?>> dataBlockMap) {
        this.dataBlockMap = dataBlockMap;
    }

    public List<ReportMetaProperty> getMetaProperties() {
        return metaProperties;
    }

    /**
     * Passing null here makes the later addMetaProperty and addMetaProperties calls throw a
     * NullPointerException.
     */
    public void setMetaProperties(List<ReportMetaProperty> metaProperties) {
        this.metaProperties = metaProperties;
    }

    /**
     * Add a data block to the context
     *
     * @param dataBlock The data block to add
     */
    public void addDataBlock(ReportDataBlock dataBlock) {
        // A block whose placeholder name is already present replaces the earlier block, so the
        // last one added wins.
        if (this.dataBlockMap != null && dataBlock != null) {
            this.dataBlockMap.put(dataBlock.getPlaceholderName(), dataBlock);
        }
    }

    /**
     * Add multiple data blocks to the context
     *
     * @param dataBlocks List of data blocks to add
     */
    public void addDataBlocks(List<ReportDataBlock> dataBlocks) {
        if (dataBlocks != null && !dataBlocks.isEmpty()) {
            for (ReportDataBlock<?> dataBlock : dataBlocks) {
                addDataBlock(dataBlock);
            }
        }
    }

    /**
     * Add meta properties in bulk
     *
     * @param metaProperties List of metadata properties
     */
    public void addMetaProperties(List<ReportMetaProperty> metaProperties) {
        // An empty or null list is ignored, and duplicates are kept in order.
        if (metaProperties != null && !metaProperties.isEmpty()) {
            this.metaProperties.addAll(metaProperties);
        }
    }

    /**
     * Add a single meta property
     *
     * @param metaProperty The metadata property to add
     */
    public void addMetaProperty(ReportMetaProperty metaProperty) {
        if (metaProperty != null) {
            this.metaProperties.add(metaProperty);
        }
    }

    /**
     * Add a meta property with key-value pair
     *
     * @param name  Property name
     * @param value Property value
     */
    public void addMetaProperty(String name, String value) {
        // Unlike the single-object overload, this always adds an entry, even when the name or
        // value is null.
        this.metaProperties.add(new ReportMetaProperty(name, value));
    }
}
