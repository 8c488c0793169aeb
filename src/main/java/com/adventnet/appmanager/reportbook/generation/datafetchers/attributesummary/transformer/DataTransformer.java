package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer;

/**
 * Generic interface for transforming report data from one format to another.
 */
public interface DataTransformer {

    /**
     * Transforms input data to output format.
     * @param input the data to be transformed
     * @return output transformed data
     */
    Object transform(ReportTransformationContext input);

    /**
     *
     * @return unique key for this transformer (e.g., monitor subtype or report type)
     */
    String getKey();
}
