/*
 * Contract for drawing one data block into a sheet and reporting where it ended.
 */
package com.calvodex.appmanager.export.excel.renderers;

import com.calvodex.appmanager.export.excel.dto.DataBlockRenderContext;
import com.calvodex.appmanager.export.excel.dto.RenderResult;

public interface DataBlockRenderer {
    RenderResult render(DataBlockRenderContext renderContext);
}
