/*
 * Gives every DataTransformer a fixed two-step transform: it validates the context, then hands it
 * to the subclass's doTransform. Subclasses supply only doTransform and getKey.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.base;

import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.DataTransformer;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.transformer.ReportTransformationContext;

public abstract class AbstractDataTransformer implements DataTransformer {

    public AbstractDataTransformer() {
    }

    @Override
    public Object transform(ReportTransformationContext reportTransformationContext) {
        // Validation runs first so doTransform never receives a null context.
        validate(reportTransformationContext);
        return doTransform(reportTransformationContext);
    }

    protected abstract Object doTransform(ReportTransformationContext reportTransformationContext);

    /**
     * Rejects a null context. An override that skips super.validate loses this check.
     */
    protected void validate(ReportTransformationContext reportTransformationContext) {
        if (reportTransformationContext == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }
    }
}
