package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReportTransformationContext {

    private final LayoutModel.Layout layout;
    private final ReportTree tree;
    private final List<String> periods;
    private final List<String> stats;
    private final Map<String, String> statTypeToNameMap;

    /**
     * Constructor for ReportTransformationContext.
     * @param layout the layout configuration for the report (must not be null)
     * @param tree the ReportTree built from query results (must not be null)
     * @param periods ordered list of period labels (must not be null or empty)
     * @param statTypeToNameMap mapping of stat types to their display names (can be null)
     */
    public ReportTransformationContext(LayoutModel.Layout layout, ReportTree tree,
                                       List<String> periods, Map<String, String> statTypeToNameMap) {
        if (layout == null) {
            throw new IllegalArgumentException("Layout cannot be null.");
        }
        if (tree == null) {
            throw new IllegalArgumentException("ReportTree cannot be null.");
        }
        // At least one period is required because transformers build a column group per period.
        if (periods == null || periods.isEmpty()) {
            throw new IllegalArgumentException(
                    "Periods list cannot be null or empty. " +
                    "It should contain at least one period.");
        }

        this.layout = layout;
        this.tree = tree;
        // The list is kept as given, not copied, so later changes by the caller show through
        // getPeriods.
        this.periods = periods;
        this.statTypeToNameMap = statTypeToNameMap != null ? statTypeToNameMap : Collections.emptyMap();
        // Stat order follows the map's key order, so pass an ordered map when column order
        // matters.
        this.stats = new ArrayList<>(this.statTypeToNameMap.keySet());
    }

    public LayoutModel.Layout getLayout() {
        return layout;
    }

    public ReportTree getTree() {
        return tree;
    }

    public List<String> getPeriods() {
        return periods;
    }

    public List<String> getStats() { return stats; }

    /**
     * @return true when at least one stat has been configured for this template.
     */
    public boolean hasStats() {
        return !stats.isEmpty();
    }

    public Map<String, String> getStatTypeToNameMap() {
        return statTypeToNameMap;
    }

    /**
     * Falls back to the raw stat type when no display name is mapped, never returning null.
     */
    public String getStatDisplayName(String statType) {
        return statTypeToNameMap.getOrDefault(statType, statType);
    }
}
