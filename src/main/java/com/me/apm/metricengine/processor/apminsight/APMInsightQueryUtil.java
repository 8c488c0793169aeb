/*
 * Turns a metric series request and its metadata into one SQL string, or into null when the inputs
 * give nothing to query. buildRawSQL first picks the source value column: a raw column named by a
 * registered framework definition, or else the derived-expression lookup. It then hands off, by
 * resource type, to the transaction, application or instance builder. Each builder picks the
 * resource column and, from the table kind, the inner select list, the WHERE/GROUP BY text and the
 * column the outer query aggregates, then splices in any framework row predicate. The inner text
 * goes to a shared partition-query helper and is wrapped by either a bucketed time-series query or
 * a single aggregated value, both filtered by resource ids and an inclusive time range.
 */
package com.me.apm.metricengine.processor.apminsight;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightCommonUtil;
import com.adventnet.appmanager.util.Constants;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.server.metric.core.MetricDefinition;
import com.calvodex.apminsight.server.metric.core.MetricRegistry;
import com.me.apm.metricengine.dto.MetricMetadata;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.processor.apminsight.enums.TableLookupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Builds raw SQL strings for APM-Insight metric queries.
 *
 * Architecture:
 *   Level 1 (innerQuery): query across the partition tables, with the table-specific columns and condition.
 *   Level 2 (outerQuery): filters by resource ids and time range and aggregates the inner rows,
 *   either into time buckets (time series) or into a single value.
 */
public class APMInsightQueryUtil {
	
    /**
     * Returns null, without throwing, in four cases: the table prefix is empty, the value column
     * is empty, there are no partition lookup ids, or the resource type is none of the three
     * handled ones. Callers must treat null as "no query". isTimeSeries picks the bucketed outer
     * query, perResource adds per-resource grouping, and bucket is the bucket width, replaced by a
     * default when it is not positive.
     */
    public String buildRawSQL(MetricSeriesRequest request, MetricMetadata metadata, List<Long> partitionLookupIds, boolean isTimeSeries, boolean perResource, long bucket) {
    	
        String dataTable = metadata.getTablePrefix();
        String valueColumn = metadata.getValueColumn();
        Long attributeId = metadata.getMetricId();
        String resourceType = null;
        
        if (StringUtils.isEmptyString(dataTable) || StringUtils.isEmptyString(valueColumn)) {
            return null;
        }
        if (partitionLookupIds == null || partitionLookupIds.isEmpty()) {
            return null;
        }
        
        /**
         * Framework path: when the AttributeID maps to a registered
         * {@link MetricDefinition} whose strategy names a raw value column, that
         * column is used as the source column. Otherwise the derived column
         * expression is resolved as before.
         */
        String frameworkRawColumn = frameworkRawValueColumn(attributeId);
        String resolveddValueColumn = null;
        if (frameworkRawColumn != null) {
        	// A raw column under a different name is aliased so the outer query can still refer to
        	// the metadata's value column. For example, a raw column COUNT for value column
        	// THROUGHPUT gives "COUNT AS THROUGHPUT", while a raw column equal to the value column
        	// is used bare.
        	resolveddValueColumn = frameworkRawColumn.equals(valueColumn) ? frameworkRawColumn : frameworkRawColumn + " AS " + valueColumn;
        }
        else {
        	// Non-framework path: a derived metric is swapped for its SQL expression from the
        	// column-query map, and the result is passed through the shared expression helper
        	// before it is used in the inner select.
        	resolveddValueColumn = resolveDerivedColumnExpression(valueColumn, metadata);
        	resolveddValueColumn = APMInsightCommonUtil.getInsightExpressionQuery(resolveddValueColumn);
        }
        
        resourceType = request.getResourceType();
        
        // The resource type strings are compared exactly and case-sensitively, and a null type
        // matches none of them, so it falls through to the final null.
        if ("APM-Insight-Transaction".equals(resourceType)) {
        	return buildTransactionSQL(request,partitionLookupIds,dataTable,valueColumn,resolveddValueColumn,attributeId,isTimeSeries,perResource,bucket);
        }
        else if ("APM-Insight-Application".equals(resourceType)) {
        	return  buildApplicationSQL(request,partitionLookupIds,dataTable,valueColumn,resolveddValueColumn,attributeId,isTimeSeries,perResource,bucket);
        }
        
        else if ("APM-Insight-Instance".equals(resourceType)) {
           
        	return buildInstanceSQL(request,partitionLookupIds,dataTable,valueColumn,resolveddValueColumn,attributeId,isTimeSeries,perResource,bucket);
        }
        
        return null;
    }
    
    
    /**
     * Application rows are filtered and grouped by APPLICATIONID unless the table kind says
     * otherwise: JVM tables use INSTANCEID, BGT_RAW uses PARENTID, and ERRORS_RAW or an
     * unrecognised prefix use RESOURCEID. The chosen column is exposed by the inner select and
     * also used by the outer WHERE and GROUP BY, so the three names must stay in step.
     */
    private String buildApplicationSQL(
	        MetricSeriesRequest request,
	        List<Long> partitionLookupIds,
	        String dataTable,
	        String valueColumn,
	        String resolveddValueColumn,
	        Long attributeId,
	        boolean isTimeSeries,
            boolean perResource,
            long    bucket) {
    	
    	String resourceColumn = "APPLICATIONID ";
    	String filterColumn = "APPLICATIONID ";
        String groupBy        = "APPLICATIONID ";
        // An empty parent column makes buildColumnList emit only COLLECTIONTIME, the value and the
        // resource column.
        String parentColumn   = "";
    	
        String innerColumnDetails = null;
        String condition          = null;
        // Defaults to the metadata column name. Branches whose inner select computes an aliased
        // value (errorCount, COUNT, the usage percentages) replace it with that alias so the outer
        // aggregate reads the right column.
        String aggregateColumn    = valueColumn;
        
        
        // Checked before any SQL is built, so a value column that fails the pattern stops the
        // whole request with IllegalArgumentException rather than returning null.
        validateIdentifier(valueColumn, "valueColumn");
        
        // A null result means the prefix is not one of the known table kinds; that case takes the
        // generic expression path below.
        TableLookupInfo tableType = TableLookupInfo.fromPrefix(dataTable);
        
        // These overrides run before the switch, so the JVM cases below append INSTANCEID to their
        // select and GROUP BY text.
        if (tableType == TableLookupInfo.JVM_METRICS_RAW || tableType == TableLookupInfo.JVM_GC_RAW || tableType == TableLookupInfo.JVM_MEMORY_RAW) {
            resourceColumn = "INSTANCEID ";
            filterColumn = "INSTANCEID ";
            groupBy  = "INSTANCEID ";
        }
        
        // BGT_RAW rows are keyed by PARENTID, which the outer WHERE then matches against the
        // requested resource ids.
        if (tableType == TableLookupInfo.BGT_RAW) {
            resourceColumn = "PARENTID ";
            filterColumn = "PARENTID ";
            groupBy  = "PARENTID ";
        }
        
        /**
         * Switch based on the TableLookupInfo enum and implement based on
         * dataTable for application
         */
        if (tableType == null) {
        	// Unknown tables select the resolved expression and group by the columns it reads,
        	// plus COLLECTIONTIME and RESOURCEID; see buildExpressionGroupBy.
        	resourceColumn = "RESOURCEID ";
            filterColumn = "RESOURCEID ";
            groupBy       = "RESOURCEID ";
            innerColumnDetails = buildColumnList(resolveddValueColumn, parentColumn, resourceColumn);
            condition          = buildExpressionGroupBy(valueColumn, resolveddValueColumn, resourceColumn);
        }

        else {
            switch (tableType) {

                case ERRORS_RAW: {

                    // The attribute id is compared as its decimal text against each constant list.
                    // The 4xx membership is tested first, so an id in both code lists takes the
                    // 400 range, and either code class takes priority over the error-count list.
                    String dbAttribId = String.valueOf(attributeId);

                    boolean is4xx      = Arrays.asList(Constants.FOURXX_ATTRIBUTE_IDS).contains(dbAttribId);
                    boolean is5xx      = Arrays.asList(Constants.FIVEXX_ATTRIBUTE_IDS).contains(dbAttribId);
                    boolean isErrCount = Arrays.asList(Constants.ERRORCOUNTVALUE_ATTRIBUTE_IDS).contains(dbAttribId);

                    resourceColumn = "RESOURCEID ";
                    filterColumn   = "RESOURCEID ";
                    groupBy        = "RESOURCEID ";

                    if (is4xx || is5xx) {
                        // Maps the code class to a half-open EXCEPTIONID range: 4xx gives 400 up
                        // to 499 (>= 400 and < 500), and 5xx gives 500 up to 599.
                        int lowerEx = is4xx ? 400 : 500;
                        int upperEx = lowerEx + 100;
                        innerColumnDetails = "COLLECTIONTIME, SUM(COUNT) AS errorCount, " + resourceColumn;
                        // Only rows with TRANSACTIONID = 0 and ISERRORCODE = 1 inside the range
                        // are summed, giving one sum per collection time and resource under the
                        // alias errorCount.
                        condition          = "WHERE TRANSACTIONID = 0 AND EXCEPTIONID >= " + lowerEx
                                + " AND EXCEPTIONID < " + upperEx
                                + " AND ISERRORCODE = 1 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "errorCount";
                    } else if (isErrCount) {
                        innerColumnDetails = "COLLECTIONTIME, SUM(COUNT) AS COUNT, " + resourceColumn;
                        // Same row restriction but without the code range; the sum is re-aliased
                        // as COUNT so the outer query aggregates it under the raw column's name.
                        condition          = "WHERE ISERRORCODE = 1 AND TRANSACTIONID = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn    = "COUNT";
                    } else {
                        // Other error attributes read the plain value column row by row, with no
                        // WHERE or GROUP BY, and this branch selects valueColumn rather than the
                        // resolved expression.
                        innerColumnDetails = buildColumnList(valueColumn, parentColumn, resourceColumn);
                        condition          = null;
                    }
                    break;
                }
                

                case JVM_METRICS_RAW: {

                    // Computes a used-memory percentage per collection time and resource from the
                    // averaged total and free memory. For example, averages of 200 total and 50
                    // free give ROUND(150 * 100.0 / 200, 2) = 75.00, and a zero total gives 0
                    // instead of dividing by zero.
                    if ("RUNTIMEMEMORYUSAGE".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, "
                                + "(CASE WHEN AVG(RUNTIMETOTALMEMORY) = 0 THEN 0 ELSE "
                                + "ROUND(((AVG(RUNTIMETOTALMEMORY) - AVG(RUNTIMEFREEMEMORY)) * 100.0 / "
                                + "AVG(RUNTIMETOTALMEMORY)), 2) END) AS RUNTIMEMEMORYUSAGE, "
                                + resourceColumn;
                        condition       = "GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "RUNTIMEMEMORYUSAGE";

                    } else if ("RUNTIMEFREEMEMORY".equalsIgnoreCase(valueColumn)) {
                        // Free memory passes through row by row, ungrouped, for the outer
                        // aggregate to combine.
                        innerColumnDetails = "COLLECTIONTIME, RUNTIMEFREEMEMORY, " + resourceColumn;
                        condition          = null;
                        aggregateColumn    = "RUNTIMEFREEMEMORY";

                    } else if ("RUNTIMETOTALMEMORY".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, RUNTIMETOTALMEMORY, " + resourceColumn;
                        // Grouping by the value itself collapses identical total-memory readings
                        // within one collection time and resource into a single row before the
                        // outer aggregate.
                        condition          = "GROUP BY COLLECTIONTIME, RUNTIMETOTALMEMORY, " + resourceColumn;
                        aggregateColumn    = "RUNTIMETOTALMEMORY";

                    } else {
                        innerColumnDetails = buildColumnList(valueColumn, parentColumn, resourceColumn);
                        condition          = null;
                    }
                    break;
                }

                case JVM_GC_RAW: {

                    // The aggregate function for the GC column comes from the shared helper and is
                    // concatenated as returned. The result is aliased back to the column name so
                    // aggregateColumn can stay valueColumn.
                    String gcAggFn = APMInsightCommonUtil.getAggregationFunctionForColumn(valueColumn);
                    innerColumnDetails = "COLLECTIONTIME, " + gcAggFn + "(" + valueColumn + ") AS "
                            + valueColumn + ", " + resourceColumn;
                    condition       = "GROUP BY COLLECTIONTIME, " + resourceColumn;
                    aggregateColumn = valueColumn;
                    break;
                }

                case JVM_MEMORY_RAW: {

                    if ("HEAPMEMORYUSAGE".equalsIgnoreCase(valueColumn)) {
                        // Heap usage is the summed USED over the summed MAX across pool rows with
                        // pooltype = 0, per collection time and resource. For example, sums of 512
                        // used and 1024 max give 50.00, and a zero max sum gives 0.
                        innerColumnDetails = "COLLECTIONTIME, "
                                + "(CASE WHEN SUM(MAX) = 0 THEN 0 ELSE "
                                + "ROUND((SUM(USED) * 100.0) / SUM(MAX), 2) END) AS HEAPMEMORYUSAGE, "
                                + resourceColumn;
                        condition       = "WHERE pooltype = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "HEAPMEMORYUSAGE";

                    } else {
                        // Other memory columns use the helper's aggregate over the same pooltype =
                        // 0 rows, aliased back to the column name.
                        String memAggFn = APMInsightCommonUtil.getAggregationFunctionForColumn(valueColumn);
                        innerColumnDetails = "COLLECTIONTIME, " + memAggFn + "(" + valueColumn + ") AS "
                                + valueColumn + ", " + resourceColumn;
                        condition       = "WHERE pooltype = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = valueColumn;
                    }
                    break;
                }

                default: {
                    // Known table kinds without special handling use the same generic expression
                    // path as an unknown prefix.
                    innerColumnDetails = buildColumnList(resolveddValueColumn, parentColumn, resourceColumn);
                    condition          = buildExpressionGroupBy(valueColumn, resolveddValueColumn, resourceColumn);
                    break;
                }
            }
        }
        
        // Splices any registered strategy's row predicate into the condition after the branches,
        // so it applies to every table kind, the error and JVM cases included. The GROUP BY text
        // must already be in the condition here for the predicate to land before it.
        condition = applyFrameworkRowFilter(attributeId, condition);
        
        // The partition lookup ids, not the resource ids, go to the partition query; the resource
        // ids are applied only by the outer WHERE.
        String innerQuery = buildPartitionUnionQuery(innerColumnDetails, partitionLookupIds, dataTable, request.getStartTime(), request.getEndTime(), condition);
        
        // A null or empty inner query becomes a null result rather than an outer query around
        // nothing.
        if (StringUtils.isEmptyString(innerQuery)) {
            return null;
        }
        
        List<Long>   resourceIds = request.getResourceIds();
        // The aggregation is dereferenced directly, so a null one throws NullPointerException
        // here. The SQL function name it yields is later checked by validateIdentifier in the
        // outer builders.
        String       aggFunction = request.getAggregation().toSqlFunction();
        if (isTimeSeries) {
            // A zero or negative bucket falls back to 300000, which also keeps the outer query
            // from dividing COLLECTIONTIME by zero.
            long effectiveBucket = bucket > 0 ? bucket : 300000L;
            return buildOuterTimeSeries(innerQuery, aggregateColumn, resourceIds, request.getStartTime(), request.getEndTime(), effectiveBucket, aggFunction, filterColumn, groupBy, perResource);
        } 
        else {
            return buildOuterAggregatedValue(innerQuery, aggregateColumn, resourceIds, request.getStartTime(), request.getEndTime(), aggFunction, filterColumn, groupBy, perResource);
        }
    }
    	
    
    /**
     * Instance rows default to INSTANCEID; BGT_RAW switches to PARENTID, and ERRORS_RAW or an
     * unknown prefix switch to RESOURCEID. The table-kind branches follow the application
     * builder's pattern with a null parent column, and the same null-return and exception rules
     * apply.
     */
    private String buildInstanceSQL(
	        MetricSeriesRequest request,
	        List<Long> partitionLookupIds,
	        String dataTable,
	        String valueColumn,
	        String resolveddValueColumn,
	        Long attributeId,
	        boolean isTimeSeries,
	        boolean perResource,
	        long    bucket) {

        String resourceColumn = "INSTANCEID";
        String filterColumn   = "INSTANCEID";
        String groupBy        = "INSTANCEID";

        String innerColumnDetails = null;
        String condition          = null;
        String aggregateColumn    = valueColumn;

        validateIdentifier(valueColumn, "valueColumn");
        TableLookupInfo tableType = TableLookupInfo.fromPrefix(dataTable);
        
        if (tableType == TableLookupInfo.BGT_RAW) {
            resourceColumn = "PARENTID ";
            filterColumn = "PARENTID ";
            groupBy  = "PARENTID ";
        }

        if (tableType == null) {
        	resourceColumn = "RESOURCEID ";
            filterColumn = "RESOURCEID ";
            groupBy       = "RESOURCEID ";
            innerColumnDetails = buildColumnList(resolveddValueColumn, null, resourceColumn);
            condition          = buildExpressionGroupBy(valueColumn, resolveddValueColumn, resourceColumn);
        }
        
        else {
            switch (tableType) {

                case ERRORS_RAW: {

                    // The resource column is switched before the inner text is built because every
                    // branch below concatenates it into both the select list and the GROUP BY.
                    String dbAttribId = String.valueOf(attributeId);        
                
                    resourceColumn = "RESOURCEID ";
                    filterColumn   = "RESOURCEID ";
                    groupBy        = "RESOURCEID ";

                    boolean is4xx      = Arrays.asList(Constants.FOURXX_ATTRIBUTE_IDS).contains(dbAttribId);
                    boolean is5xx      = Arrays.asList(Constants.FIVEXX_ATTRIBUTE_IDS).contains(dbAttribId);
                    boolean isErrCount = Arrays.asList(Constants.ERRORCOUNTVALUE_ATTRIBUTE_IDS).contains(dbAttribId);

                    if (is4xx || is5xx) {
                        int lowerEx = is4xx ? 400 : 500;
                        int upperEx = lowerEx + 100;
                        innerColumnDetails = "COLLECTIONTIME, SUM(COUNT) AS errorCount, " + resourceColumn;
                        // As in the application builder, only TRANSACTIONID = 0 rows with
                        // ISERRORCODE = 1 inside the code range are summed, per collection time
                        // and resource.
                        condition          = "WHERE TRANSACTIONID = 0 AND EXCEPTIONID >= " + lowerEx
                                + " AND EXCEPTIONID < " + upperEx
                                + " AND ISERRORCODE = 1 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "errorCount";

                    } else if (isErrCount) {
                        innerColumnDetails = "COLLECTIONTIME, SUM(COUNT) AS COUNT, " + resourceColumn;
                        condition          = "WHERE ISERRORCODE = 1 AND TRANSACTIONID = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn    = "COUNT";

                    } else {
                        // Here the resolved expression, not the bare value column, is selected for
                        // other error attributes.
                        innerColumnDetails = buildColumnList(resolveddValueColumn, null, resourceColumn);
                        condition          = null;
                    }
                    break;
                }

                case JVM_METRICS_RAW: {

                    if ("RUNTIMEMEMORYUSAGE".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, "
                                + "(CASE WHEN AVG(RUNTIMETOTALMEMORY) = 0 THEN 0 ELSE "
                                + "ROUND(((AVG(RUNTIMETOTALMEMORY) - AVG(RUNTIMEFREEMEMORY)) * 100.0 / "
                                + "AVG(RUNTIMETOTALMEMORY)), 2) END) AS RUNTIMEMEMORYUSAGE, "
                                + resourceColumn;
                        condition       = "GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "RUNTIMEMEMORYUSAGE";

                    } else if ("RUNTIMEFREEMEMORY".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, RUNTIMEFREEMEMORY, " + resourceColumn;
                        condition          = null;
                        aggregateColumn    = "RUNTIMEFREEMEMORY";

                    } else if ("RUNTIMETOTALMEMORY".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, RUNTIMETOTALMEMORY, " + resourceColumn;
                        condition          = "GROUP BY COLLECTIONTIME, RUNTIMETOTALMEMORY, " + resourceColumn;
                        aggregateColumn    = "RUNTIMETOTALMEMORY";

                    } else {
                        // Any other JVM metrics column is selected raw, row by row, with no
                        // condition.
                        innerColumnDetails = buildColumnList(valueColumn, null, resourceColumn);
                        condition          = null;
                    }
                    break;
                }

                case JVM_GC_RAW: {

                    String gcAggFn = APMInsightCommonUtil.getAggregationFunctionForColumn(valueColumn);
                    innerColumnDetails = "COLLECTIONTIME, " + gcAggFn + "(" + valueColumn + ") AS "
                            + valueColumn + ", " + resourceColumn;
                    condition       = "GROUP BY COLLECTIONTIME, " + resourceColumn;
                    aggregateColumn = valueColumn;
                    break;
                }

                case JVM_MEMORY_RAW: {

                    if ("HEAPMEMORYUSAGE".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, "
                                + "(CASE WHEN SUM(MAX) = 0 THEN 0 ELSE "
                                + "ROUND((SUM(USED) * 100.0) / SUM(MAX), 2) END) AS HEAPMEMORYUSAGE, "
                                + resourceColumn;
                        condition       = "WHERE pooltype = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "HEAPMEMORYUSAGE";

                    } else {
                        String memAggFn = APMInsightCommonUtil.getAggregationFunctionForColumn(valueColumn);
                        innerColumnDetails = "COLLECTIONTIME, " + memAggFn + "(" + valueColumn + ") AS "
                                + valueColumn + ", " + resourceColumn;
                        condition       = "WHERE pooltype = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = valueColumn;
                    }
                    break;
                }

                default: {
                    innerColumnDetails = buildColumnList(resolveddValueColumn, null, resourceColumn);
                    condition          = buildExpressionGroupBy(valueColumn, resolveddValueColumn, resourceColumn);
                    break;
                }
            }
        }
        // The framework predicate is applied after every branch, as in the other two builders.
        condition = applyFrameworkRowFilter(attributeId, condition);
        String innerQuery = buildPartitionUnionQuery(innerColumnDetails, partitionLookupIds, dataTable, request.getStartTime(), request.getEndTime(), condition);

        if (StringUtils.isEmptyString(innerQuery)) {
            return null;
        }

        List<Long>   resourceIds = request.getResourceIds();
        String       aggFunction = request.getAggregation().toSqlFunction();

        if (isTimeSeries) {
            // Same default bucket width as the application builder when the requested width is not
            // positive.
            long effectiveBucket = bucket > 0 ? bucket : 300000L;
            return buildOuterTimeSeries(innerQuery, aggregateColumn, resourceIds, request.getStartTime(), request.getEndTime(), effectiveBucket, aggFunction, filterColumn, groupBy, perResource);
        } 
        else {
            return buildOuterAggregatedValue(innerQuery, aggregateColumn, resourceIds, request.getStartTime(), request.getEndTime(), aggFunction, filterColumn, groupBy, perResource);
        }
    }
    
    /**
     * Transaction queries always filter and group by TRANSACTIONID, whatever the table kind. There
     * is no RESOURCEID or PARENTID override, so the inner select exposes TRANSACTIONID for every
     * table kind routed here.
     */
    private String buildTransactionSQL(
	        MetricSeriesRequest request,
	        List<Long> partitionLookupIds,
	        String dataTable,
	        String valueColumn,
	        String resolveddValueColumn,
	        Long attributeId,
	        boolean isTimeSeries,
	        boolean perResource,
	        long    bucket) {
    	
        String resourceColumn = "TRANSACTIONID";
        String filterColumn   = "TRANSACTIONID";
        String groupBy        = "TRANSACTIONID";

        String innerColumnDetails = null;
        String condition          = null;
        String aggregateColumn    = valueColumn;

        validateIdentifier(valueColumn, "valueColumn");
        TableLookupInfo tableType = TableLookupInfo.fromPrefix(dataTable);
        if (tableType == null) {
            innerColumnDetails = buildColumnList(resolveddValueColumn, null, resourceColumn);
            // Unknown prefixes group the resolved expression's source columns by COLLECTIONTIME
            // and TRANSACTIONID.
            condition          = buildExpressionGroupBy(valueColumn, resolveddValueColumn, resourceColumn);
        } else {
            switch (tableType) {

                case ERRORS_RAW: {

                    String dbAttribId  = String.valueOf(attributeId);
                	
                    boolean is4xx      = Arrays.asList(Constants.FOURXX_ATTRIBUTE_IDS).contains(dbAttribId);
                    boolean is5xx      = Arrays.asList(Constants.FIVEXX_ATTRIBUTE_IDS).contains(dbAttribId);
                    boolean isErrCount = Arrays.asList(Constants.ERRORCOUNTVALUE_ATTRIBUTE_IDS).contains(dbAttribId);

                    if (is4xx || is5xx) {
                        int lowerEx = is4xx ? 400 : 500;
                        int upperEx = lowerEx + 100;
                        innerColumnDetails = "COLLECTIONTIME, SUM(COUNT) AS errorCount, " + resourceColumn;
                        // Error rows are kept per transaction here, unlike the application and
                        // instance paths, which read only TRANSACTIONID = 0.
                        condition          = "WHERE EXCEPTIONID >= " + lowerEx
                                + " AND EXCEPTIONID < " + upperEx
                                + " AND ISERRORCODE = 1 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "errorCount";

                    } else if (isErrCount) {
                        innerColumnDetails = "COLLECTIONTIME, SUM(COUNT) AS COUNT, " + resourceColumn;
                        // The error-count branch likewise keeps the ISERRORCODE = 1 rows of every
                        // transaction, summing them per collection time and transaction.
                        condition          = "WHERE ISERRORCODE = 1 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn    = "COUNT";

                    } else {
                        innerColumnDetails = buildColumnList(resolveddValueColumn, null, resourceColumn);
                        condition          = null;
                    }
                    break;
                }

                case JVM_METRICS_RAW: {

                    if ("RUNTIMEMEMORYUSAGE".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, "
                                + "(CASE WHEN AVG(RUNTIMETOTALMEMORY) = 0 THEN 0 ELSE "
                                + "ROUND(((AVG(RUNTIMETOTALMEMORY) - AVG(RUNTIMEFREEMEMORY)) * 100.0 / "
                                + "AVG(RUNTIMETOTALMEMORY)), 2) END) AS RUNTIMEMEMORYUSAGE, "
                                + resourceColumn;
                        condition       = "GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "RUNTIMEMEMORYUSAGE";

                    } else if ("RUNTIMEFREEMEMORY".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, RUNTIMEFREEMEMORY, " + resourceColumn;
                        condition          = null;
                        aggregateColumn    = "RUNTIMEFREEMEMORY";

                    } else if ("RUNTIMETOTALMEMORY".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, RUNTIMETOTALMEMORY, " + resourceColumn;
                        condition          = "GROUP BY COLLECTIONTIME, RUNTIMETOTALMEMORY, " + resourceColumn;
                        aggregateColumn    = "RUNTIMETOTALMEMORY";

                    } else {
                        innerColumnDetails = buildColumnList(valueColumn, null, resourceColumn);
                        condition          = null;
                    }
                    break;
                }

                case JVM_GC_RAW: {

                    String gcAggFn = APMInsightCommonUtil.getAggregationFunctionForColumn(valueColumn);
                    innerColumnDetails = "COLLECTIONTIME, " + gcAggFn + "(" + valueColumn + ") AS "
                            + valueColumn + ", " + resourceColumn;
                    condition       = "GROUP BY COLLECTIONTIME, " + resourceColumn;
                    aggregateColumn = valueColumn;
                    break;
                }

                case JVM_MEMORY_RAW: {

                    if ("HEAPMEMORYUSAGE".equalsIgnoreCase(valueColumn)) {
                        innerColumnDetails = "COLLECTIONTIME, "
                                + "(CASE WHEN SUM(MAX) = 0 THEN 0 ELSE "
                                + "ROUND((SUM(USED) * 100.0) / SUM(MAX), 2) END) AS HEAPMEMORYUSAGE, "
                                + resourceColumn;
                        condition       = "WHERE pooltype = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = "HEAPMEMORYUSAGE";

                    } else {
                        String memAggFn = APMInsightCommonUtil.getAggregationFunctionForColumn(valueColumn);
                        innerColumnDetails = "COLLECTIONTIME, " + memAggFn + "(" + valueColumn + ") AS "
                                + valueColumn + ", " + resourceColumn;
                        condition       = "WHERE pooltype = 0 GROUP BY COLLECTIONTIME, " + resourceColumn;
                        aggregateColumn = valueColumn;
                    }
                    break;
                }

                default: {
                    innerColumnDetails = buildColumnList(resolveddValueColumn, null, resourceColumn);
                    condition          = buildExpressionGroupBy(valueColumn, resolveddValueColumn, resourceColumn);
                    break;
                }
            }
        }
        condition = applyFrameworkRowFilter(attributeId, condition);
        // Partition lookup ids select the source partitions; the transaction ids in the request
        // only filter the outer query.
        String innerQuery = buildPartitionUnionQuery(
                innerColumnDetails, partitionLookupIds, dataTable,
                request.getStartTime(), request.getEndTime(), condition);

        if (StringUtils.isEmptyString(innerQuery)) {
            return null;
        }

        List<Long>   resourceIds = request.getResourceIds();
        String       aggFunction = request.getAggregation().toSqlFunction();

        if (isTimeSeries) {
            // Same 300000 fallback width as the other builders.
            long effectiveBucket = bucket > 0 ? bucket : 300000L;
            return buildOuterTimeSeries(
                    innerQuery, aggregateColumn, resourceIds,
                    request.getStartTime(), request.getEndTime(),
                    effectiveBucket, aggFunction, filterColumn, groupBy, perResource);
        } else {
            return buildOuterAggregatedValue(
                    innerQuery, aggregateColumn, resourceIds,
                    request.getStartTime(), request.getEndTime(),
                    aggFunction, filterColumn, groupBy, perResource);
        }
    }
    
    // ─────────────────────────────────────────────────────────────────────────
    // QUERY BUILDERS
    // ─────────────────────────────────────────────────────────────────────────
    
    private String buildPartitionUnionQuery(String columnDetails, List<Long> resourceIds, String dataTable, Long startTime, Long endTime, String condition) {
    	
    	// Converts the ids to decimal strings for the helper's string list. Every caller passes
    	// the partition lookup ids here, and an empty list yields an empty string list.
    	ArrayList<String> resIdList = resourceIds.stream()
                .map(String::valueOf)
                .collect(Collectors.toCollection(ArrayList::new));
    	
        // The start and end times and the condition are handed to the helper as well, and the
        // outer WHERE applies the same time range again.
        return APMInsightServerUtil.getAPMInsightQuery(columnDetails, resIdList, dataTable, startTime, endTime, condition, false);
    }
    
    /**
     * Wraps the inner query as unionTable and aggregates the chosen column into fixed-width time
     * buckets: one row per bucket, or per bucket and resource when perResource is set. The bucket
     * start is FLOOR(COLLECTIONTIME / width) * width; with width 300000, a row at 1000123 falls in
     * bucket 3 and is reported at 900000.
     */
    private String buildOuterTimeSeries(
            String innerQuery,
            String valueColumn,
            List<Long> resourceIds,
            Long startTime,
            Long endTime,
            Long bucketInterval,
            String aggFunction,
            String filterColumn,
            String groupColumn,
            boolean perResource) {
    	
    	// These names are concatenated into the SQL, so each is checked first; groupColumn is
    	// checked only when it is actually emitted.
    	validateIdentifier(valueColumn, "valueColumn");
        validateIdentifier(filterColumn, "filterColumn");
        validateIdentifier(aggFunction, "aggFunction");
        if (perResource) {
        	validateIdentifier(groupColumn, "groupColumn");
        }
        
        StringBuilder q = new StringBuilder();
        // The bucket expression is repeated verbatim in GROUP BY below. The two must stay
        // identical, since standard SQL requires a non-aggregated select expression to appear in
        // GROUP BY. The value alias is double-quoted, so the result column keeps the exact case of
        // the value column name.
        q.append("SELECT (FLOOR((COLLECTIONTIME)/(").append(bucketInterval).append("))*").append(bucketInterval)
         .append(") AS COLLECTIONTIME, ")
         .append(aggFunction).append("(").append(valueColumn).append(") AS \"").append(valueColumn).append("\"");
        
        
        if (perResource) {
        	// The group column is always exposed as RESOURCEID whatever its source name, so
        	// consumers read one column name for application, instance, parent or transaction ids.
        	q.append(", ").append(groupColumn).append(" AS RESOURCEID");
        }
        q.append(" FROM (")
         .append(innerQuery)
         .append(") AS unionTable");
        // The WHERE reads the inner query's output, so filterColumn must be one of the names the
        // inner select exposes.
        appendWhereClause(q, filterColumn, resourceIds, startTime, endTime);
        
        q.append(" GROUP BY ");
        
        if (perResource) {
        	q.append(groupColumn).append(", ");
        }
       
        // ORDER BY COLLECTIONTIME refers to the bucket-start output column. With perResource, rows
        // for different resources share a bucket and their relative order within it is not fixed
        // by this clause.
        q.append("(FLOOR((COLLECTIONTIME)/(")
         .append(bucketInterval).append("))*").append(bucketInterval).append(")")
         .append(" ORDER BY COLLECTIONTIME");
        return q.toString();
    }
    
    /**
     * Collapses the inner rows in range into one value named VALUE, or into one value per resource
     * when perResource adds RESOURCEID and a GROUP BY on the group column. With no matching rows
     * and perResource off, standard SQL aggregates still return a single row, with null for
     * functions such as SUM or AVG.
     */
    private String buildOuterAggregatedValue(
            String innerQuery,
            String valueColumn,
            List<Long> resourceIds,
            Long startTime,
            Long endTime,
            String aggFunction,
            String filterColumn,
            String groupColumn, 
            boolean perResource) {
        
    	 // Same checks as the time-series builder, for the same reason: each of these names is
    	 // concatenated into the query.
    	 validateIdentifier(valueColumn, "valueColumn");
         validateIdentifier(filterColumn, "filterColumn");
         validateIdentifier(aggFunction, "aggFunction");
         if (perResource) {
         	validateIdentifier(groupColumn, "groupColumn");
         }
        
        StringBuilder q = new StringBuilder();
        q.append("SELECT ").append(aggFunction).append("(").append(valueColumn).append(") AS VALUE");
        
        if (perResource) {
        	q.append(", ").append(groupColumn).append(" AS RESOURCEID");
        }
        // The inner query must expose COLLECTIONTIME and the filter column, since the outer WHERE
        // reads both.
        q.append(" FROM (")
         .append(innerQuery)
         .append(") AS unionTable");
        appendWhereClause(q, filterColumn, resourceIds, startTime, endTime);
        if (perResource) {
        	// Without perResource there is no GROUP BY, so every filtered inner row feeds a single
        	// aggregate.
        	q.append(" GROUP BY ").append(groupColumn);
		}
        return q.toString();
    }
    
    /**
     * Builds the outer filter: the filter column must be in the comma-joined resource ids, and
     * COLLECTIONTIME must lie between start and end, inclusive at both ends. For example,
     * INSTANCEID with ids 7 and 9 and range 100 to 200 gives " WHERE INSTANCEID IN (7,9) AND
     * COLLECTIONTIME >= 100 AND COLLECTIONTIME <= 200".
     */
    private void appendWhereClause(StringBuilder q, String filterColumn,List<Long> resourceIds, Long startTime, Long endTime) {
        q.append(" WHERE ").append(filterColumn).append(" IN (")
         .append(resourceIds.stream()
                 .map(String::valueOf)
                 .collect(Collectors.joining(",")))
         .append(") AND COLLECTIONTIME >= ").append(startTime)
         .append(" AND COLLECTIONTIME <= ").append(endTime);
    }
    
    /**
     * Produces the inner select list in a fixed order: collection time, value, resource, then the
     * parent column only when it is non-null and non-empty. For example ("RESPONSETIME", null,
     * "TRANSACTIONID") gives "COLLECTIONTIME, RESPONSETIME, TRANSACTIONID".
     */
    private String buildColumnList(String valueColumn, String parentColumn, String resourceColumn) {
        if (parentColumn != null && !parentColumn.isEmpty()) {
            return String.format("COLLECTIONTIME, %s, %s, %s", valueColumn, resourceColumn, parentColumn);
        }
        return String.format("COLLECTIONTIME, %s, %s", valueColumn, resourceColumn);
    }
    
    /**
     * If this metric is derived, look up the SQL expression for its column.
     * Returns the resolved expression, or the original valueColumn if not found.
     */
    private static String resolveDerivedColumnExpression(String valueColumn, MetricMetadata metadata) {
        // Non-derived metrics keep their column name even when the map has an entry for it.
        if (!metadata.isDerived()) {
            return valueColumn;
        }
        Map<String, String> columnQueryMap = Constants.APMINSIGHT_COLUMN_QUERY_MAP;
        String expression = columnQueryMap.get(valueColumn);
        // A missing or empty map entry falls back to the bare column name, which then makes
        // buildExpressionGroupBy group by that column directly.
        if (expression != null && !expression.isEmpty()) {
            return expression;
        }
        return valueColumn;
    }
    
    /**
     * Lists the raw columns a derived column's expression reads so the inner GROUP BY can include
     * them, matching the name case-insensitively. Names needing no extra grouping give an empty
     * list, any unlisted name gives itself upper-cased, and null or empty input gives an empty
     * list.
     */
    private static List<String> getExpressionGroupByColumns(String valueColumn) {
        List<String> columns = new ArrayList<>();
        if (valueColumn == null || valueColumn.isEmpty()) return columns;
        
        switch (valueColumn.toUpperCase()) {
            case "THROUGHPUT":
                columns.add("COUNT");
                columns.add("ERRORCOUNT");
                break;
            case "RESPONSETIME":
                columns.add("RESPONSETIME");
                columns.add("COUNT");
                break;
            case "ERRORCOUNT":
                columns.add("ERRORCOUNT");
                columns.add("COUNT");
                break;
            case "ERRORPERCENT":
                columns.add("ERRORCOUNT");
                columns.add("COUNT");
                break;
            // The three satisfaction buckets share one list, so any of them groups by all three
            // columns.
            case "SATISFIED":
            case "TOLERATING":
            case "FRUSTRATED":
                columns.add("SATISFIED");
                columns.add("TOLERATING");
                columns.add("FRUSTRATED");
                break;

            case "EXCEPTIONCOUNT":
                columns.add("WARNINGCOUNT");
                columns.add("FATALCOUNT");
                break;
            case "LIVETHREADCOUNT":
                columns.add("LIVETHREADS");
                break;
            case "ERRORCOUNTVALUE":
                columns.add("COUNT");
                break;

            // These names add no columns, leaving only COLLECTIONTIME and the resource column in
            // the GROUP BY.
            case "OBJCOLLECTIONCOUNT":
            case "OBJCOLLECTIONTIME":
            case "HEAPMEMORYUSAGE":
            case "RUNTIMEMEMORYUSAGE":
            case "4XXERRORCOUNT":
            case "5XXERRORCOUNT":
                break;
            default:
                columns.add(valueColumn.toUpperCase());
        }
        return columns;
    }
    
    /**
     * When the resolved text equals the name, the metric is a plain column grouped directly, e.g.
     * " GROUP BY COUNT, COLLECTIONTIME, RESOURCEID ". Otherwise it is an expression or a framework
     * alias such as "COUNT AS THROUGHPUT", and the source columns come from
     * getExpressionGroupByColumns. For example, THROUGHPUT with TRANSACTIONID gives " GROUP BY
     * COUNT, ERRORCOUNT, COLLECTIONTIME, TRANSACTIONID".
     */
    private static String buildExpressionGroupBy(String valueColumn, String resolvedValueColumn, String innerResCol) {
        if (valueColumn.equals(resolvedValueColumn)) {
            return " GROUP BY " + valueColumn + ", COLLECTIONTIME, " + innerResCol;
        }
        List<String> groupByCols = getExpressionGroupByColumns(valueColumn);
        if (groupByCols.isEmpty()) {
            return " GROUP BY COLLECTIONTIME, " + innerResCol;
        }
        String colList = String.join(", ", groupByCols);
        return " GROUP BY " + colList + ", COLLECTIONTIME, " + innerResCol;
    }

    // =========================================================================
    // Framework-driven query branches.
    // A metric is resolved against the framework ONLY when it is registered in
    // MetricRegistry; otherwise lookups return null and the caller keeps the
    // strategy logic above.
    // =========================================================================

    /** Framework definition for the attribute id, or null when not a registered metric. */

    private static MetricDefinition frameworkMetricFor(Long attributeId) {
    	
        // A null attribute id never matches a registered definition, so every framework lookup
        // then falls back.
        if (attributeId == null) {
            return null;
        }
        // The long id is narrowed with intValue() because the registry is searched by int.
        return MetricRegistry.findById(attributeId.intValue());
    }

    /**
     * Raw source column aggregated directly, or null when the metric is not routed
     * through the framework (caller keeps the strategy-resolved column).
     */
    private static String frameworkRawValueColumn(Long attributeId) {
        // A missing definition, a definition without a strategy, or a strategy whose raw column is
        // null or whitespace-only all count as not routed, so buildRawSQL takes the
        // derived-expression path.
        MetricDefinition def = frameworkMetricFor(attributeId);
        if (def == null || def.getStrategy() == null) {
            return null;
        }
        String rawColumn = def.getStrategy().getRawValueColumn();
        return (rawColumn == null || rawColumn.trim().isEmpty()) ? null : rawColumn;
    }

    /**
     * Appends the strategy's row predicate to a strategy-produced condition.
     * Returns the condition unchanged when there is no framework metric or no filter.
     */

    private static String applyFrameworkRowFilter(Long attributeId, String condition) {
        // With no definition, no strategy or a blank predicate, the condition is returned
        // untouched, null included.
        MetricDefinition def = frameworkMetricFor(attributeId);
        if (def == null || def.getStrategy() == null) {
            return condition;
        }
        String predicate = def.getStrategy().getFilterPredicate();
        if (predicate == null || predicate.trim().isEmpty()) {
            return condition;
        }
        // Splits the condition at its first GROUP BY so the predicate lands in the WHERE part.
        // With predicate P, " WHERE ISERRORCODE = 1 GROUP BY COLLECTIONTIME, RESOURCEID" becomes "
        // WHERE ISERRORCODE = 1 AND P GROUP BY COLLECTIONTIME, RESOURCEID". A GROUP BY-only
        // condition becomes " WHERE P GROUP BY ...", and a null condition becomes " WHERE P".
        String existing = condition == null ? "" : condition.trim();
        int groupBy = indexOfGroupBy(existing);
        String head = groupBy < 0 ? existing : existing.substring(0, groupBy).trim();
        String tail = groupBy < 0 ? "" : existing.substring(groupBy).trim();
        StringBuilder out = new StringBuilder(" ");
        if (head.isEmpty()) {
            out.append("WHERE ").append(predicate);
        } else {
            // A non-empty head is joined with a bare AND, so the predicate text must read
            // correctly straight after an existing WHERE clause.
            out.append(head).append(" AND ").append(predicate);
        }
        if (!tail.isEmpty()) {
            out.append(" ").append(tail);
        }
        return out.toString();
    }

    /**
     * Searches an upper-cased copy, so a lowercase "group by" is found too. The first occurrence
     * wins, and -1 means there is none.
     */
    private static int indexOfGroupBy(String condition) {
        if (condition == null) {
            return -1;
        }
        return condition.toUpperCase().indexOf("GROUP BY");
    }
    
    /**
     * Rejects any name for which the pattern match returns null, throwing IllegalArgumentException
     * with the label and the offending value. Callers rely on this throw, not on a return value.
     */
    private static void validateIdentifier(String name, String label) {
        if (AMSecurityUtil.matchColumnNamePattern(name) == null) {
            throw new IllegalArgumentException("Unsafe SQL identifier for " + label + ": " + name);
        }
    }
}
