package com.calvodex.appmanager.export.excel.renderers;

import com.calvodex.appmanager.export.data.dto.DataBlockType;
import com.calvodex.appmanager.export.excel.style.StyleProvider;
import com.calvodex.appmanager.export.excel.style.ThemeFactory;

import java.util.EnumMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Factory for creating appropriate data block renderers based on type.
 */
public class DataBlockRendererFactory {
    /**
     * EnumMap keyed by block type; only TABLE and COLUMNAR_TABLE are registered.
     */
    private final Map<DataBlockType, DataBlockRenderer> renderers;
    
    public DataBlockRendererFactory(XSSFWorkbook workbook) {
        this.renderers = new EnumMap<>(DataBlockType.class);
        initializeRenderers(workbook);
    }

    private void initializeRenderers(XSSFWorkbook workbook) {
        // All renderers share one blue-theme style provider, so styles are created once per
        // workbook.
        StyleProvider styleProvider = ThemeFactory.createStyleProvider(workbook, ThemeFactory.ThemeType.BLUE);
        
        // Register renderers for all supported types
        renderers.put(DataBlockType.TABLE, new TableRenderer(workbook, styleProvider));
        renderers.put(DataBlockType.COLUMNAR_TABLE, new ColumnarTableRenderer(workbook, styleProvider));
    }
    
    /**
     * Get the appropriate renderer for the given data block type.
     * 
     * @param type The data block type
     * @return The renderer for the type
     * @throws UnsupportedOperationException if no renderer is registered for the type
     */
    public DataBlockRenderer getRenderer(DataBlockType type) {
        DataBlockRenderer renderer = renderers.get(type);
        if(renderer == null) {
            // Unregistered types fail fast rather than silently skipping the block.
            throw new UnsupportedOperationException("No renderer found for type: " + type);
        }
        return renderer;
    }
    
    /**
     * Get the appropriate renderer by type name (case-insensitive).
     * 
     * @param typeName The name of the DataBlockType
     * @return The renderer for the type
     * @throws UnsupportedOperationException if the type is unknown or no renderer is available
     */
    public DataBlockRenderer getRenderer(String typeName) {
        try {
            // Upper-cases the name so "table" matches TABLE; a null name throws
            // NullPointerException, not the wrapped exception.
            DataBlockType type = DataBlockType.valueOf(typeName.toUpperCase());
            return getRenderer(type);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedOperationException("Unknown data block type: " + typeName);
        }
    }
}
