/*
 * Picks the transformer for a report from a static registry keyed by each transformer's getKey,
 * and falls back to a layout-driven default. The registry is filled once in the static block, and
 * the same instances are returned to every caller.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.factory;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.DataTransformer;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.LayoutDrivenReportTransformer;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.ReportTransformationContext;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.impl.DatabaseGrowthDataTransformer;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LayoutModel;

import java.util.HashMap;
import java.util.Map;

public class DataTransformerFactory {

    /**
     * Declared above the static block, so it is initialized before register runs.
     */
    private static final Map<String, DataTransformer> REGISTRY = new HashMap<>();
    private static DataTransformer defaultTransformer;

    static {
        register(new DatabaseGrowthDataTransformer());

        registerDefault(new LayoutDrivenReportTransformer());
    }

    private static void register(DataTransformer transformer) {
        REGISTRY.put(transformer.getKey(), transformer);
    }

    private static void registerDefault(DataTransformer transformer) {
        defaultTransformer = transformer;
    }

    /**
     * Uses the layout's pivot type as the lookup key. A null type, or one that is not registered,
     * yields the default.
     */
    public static DataTransformer getTransformer(ReportTransformationContext reportTransformationContext) {
        try {
            LayoutModel.Layout layout = reportTransformationContext.getLayout();
            LayoutModel.Pivot pivot = layout.getPivot();

            String key = pivot.getType();

            if (key == null) {
                return defaultTransformer;
            }
            return REGISTRY.getOrDefault(key, defaultTransformer);
        } catch(Exception e) {
            e.printStackTrace();
            return defaultTransformer;
        }
    }
}
