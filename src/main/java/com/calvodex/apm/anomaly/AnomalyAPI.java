/*
 * Declares the operations on anomaly-detection models kept per resource and attribute pair: look
 * up, add for univariate or multivariate models, update, delete, apply a threshold profile with
 * parameters, and check whether a model exists or is trained.
 */
package com.calvodex.apm.anomaly;

import java.util.HashMap;

public interface AnomalyAPI {

    public AnomalyResourceMapperObject getAnomalyDetails(Long resourceId, Long attributeId);

    public AnomalyResourceMapperObject addAnomalyDetailsForUnivariate(Long resourceId, Long attributeId, String modelKey);

    public AnomalyResourceMapperObject updateAnomalyDetailsForUnivariate(Long resourceId, Long attributeId, String modelKey);

    public AnomalyResourceMapperObject addAnomalyDetailsForMultivariate(Long resourceId, Long attributeId,String modelKey);

    public void deleteAnomaly(Long resourceId, Long attributeId);

    public int applyThreshold(Long resourceId, Long attributeId,Long profileId,HashMap<String,Object> parameters);

    public boolean isModelExistForResource(Long resourceId, Long attributeId,boolean isMultiVariate);

    public boolean isModelTrainedForResource(Long resourceId, Long attributeId);
}
