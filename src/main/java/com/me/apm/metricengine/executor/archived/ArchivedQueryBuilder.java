/*
 * Builds parameterized SQL over a metric's archive table. The request's fetch mode chooses between
 * a per-timestamp series and a single aggregate, and resources can optionally be split out. Both
 * query shapes bind parameters in the same order: attribute id, the resource ids, duration, then
 * start and end time.
 */
package com.me.apm.metricengine.executor.archived;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.me.apm.metricengine.dto.MetricMetadata;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.enums.AggregationType;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;

public class ArchivedQueryBuilder
{

	public String buildQuery(MetricSeriesRequest request, MetricMetadata metadata)
	{
		// Takes the number of IN placeholders from the request's resource list; the three-argument
		// form lets a caller size that clause on its own.
		return buildQuery(request, metadata, request.getResourceIds().size());
	}

	public String buildQuery(MetricSeriesRequest request, MetricMetadata metadata, int resourceCount)
	{
		// Runs before the aggregation check, so a metric with no archive fails with
		// ME_ARCHIVE_UNAVAILABLE even when the aggregation is also null.
		if (!metadata.hasArchiveData())
		{
			throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_ARCHIVE_UNAVAILABLE)
					.setInfo("className", "ArchivedQueryBuilder")
					.setInfo("metricId", metadata.getMetricId())
					.setInfo("reason", "Archive data not available for metric: " + metadata.getMetricId()));
		}

		FetchMode fetchMode = request.getFetchMode();
		AggregationType aggregation = request.getAggregation();
		boolean groupByResource = request.getResourceGrouping() == ResourceGrouping.PER_RESOURCE;

		// Any other fetch mode, including null, falls through to the single-value query.
		if (fetchMode == FetchMode.TIME_SERIES)
		{
			return buildTimeSeries(metadata, aggregation, resourceCount, groupByResource);
		}

		return buildAggregatedValue(metadata, aggregation, resourceCount, groupByResource);
	}

	private String buildTimeSeries(MetricMetadata metadata, AggregationType aggregation, int resourceCount, boolean groupByResource)
	{
		String aggExpression = getAggregationExpression(aggregation);

		StringBuilder q = new StringBuilder();
		q.append("SELECT ");
		if (groupByResource)
		{
			q.append("RESID, ");
		}
		q.append("ARCHIVEDTIME, ").append(aggExpression).append(" AS VALUE ");
		q.append("FROM ").append(metadata.getArchiveTableName()).append(" ");
		q.append("WHERE ATTRIBUTEID = ? ");
		// The IN list holds resourceCount placeholders, so exactly that many resource ids must be
		// bound between the attribute id and the duration.
		q.append("AND RESID").append(DBQueryUtil.getInPreparedStmt(resourceCount));
		q.append("AND DURATION = ? ");
		q.append("AND ARCHIVEDTIME BETWEEN ? AND ? ");
		// Grouping by ARCHIVEDTIME alone merges all resources into one row per timestamp. Putting
		// RESID first in GROUP BY and ORDER BY keeps each resource's points together and in time
		// order.
		q.append("GROUP BY ");
		if (groupByResource)
			q.append("RESID, ");
		q.append("ARCHIVEDTIME ");
		q.append("ORDER BY ");
		if (groupByResource)
			q.append("RESID, ");
		q.append("ARCHIVEDTIME");
		return q.toString();
	}

	private String buildAggregatedValue(MetricMetadata metadata, AggregationType aggregation, int resourceCount, boolean groupByResource)
	{
		String aggExpression = getAggregationExpression(aggregation);

		StringBuilder q = new StringBuilder();
		q.append("SELECT ");
		if (groupByResource)
		{
			q.append("RESID, ");
		}
		q.append(aggExpression).append(" AS VALUE ");
		q.append("FROM ").append(metadata.getArchiveTableName()).append(" ");
		q.append("WHERE ATTRIBUTEID = ? ");
		q.append("AND RESID").append(DBQueryUtil.getInPreparedStmt(resourceCount));
		q.append("AND DURATION = ? ");
		q.append("AND ARCHIVEDTIME BETWEEN ? AND ?");
		// Without per-resource grouping there is no GROUP BY, so the aggregate collapses every
		// matched row into one VALUE row.
		if (groupByResource)
		{
			q.append(" GROUP BY RESID");
			q.append(" ORDER BY RESID");
		}
		return q.toString();
	}

	private String getAggregationExpression(AggregationType aggregation)
	{
		if (aggregation == null)
		{
			throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_AGGREGATION_NULL)
					.setInfo("className", "ArchivedQueryBuilder")
					.setInfo("reason", "Aggregation type cannot be null"));
		}

		switch (aggregation)
		{
			case MINIMUM:
				return "MIN(MINVALUE)";
			case MAXIMUM:
				return "MAX(MAXVALUE)";
			case AVERAGE:
				// Recomputes the mean from stored totals and counts instead of averaging averages;
				// for example, totals 30 and 10 with counts 3 and 1 give 40/4 = 10. NULLIF turns a
				// zero count into NULL, so the result is NULL and the division does not fail.
				return "SUM(TOTAL) / NULLIF(SUM(TOTALCOUNT), 0)";
			case SUM:
				return "SUM(TOTAL)";
			case COUNT:
				// Adds up the stored per-row counts rather than counting archive rows.
				return "SUM(TOTALCOUNT)";
			default:
				throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_AGGREGATION_UNSUPPORTED)
						.setInfo("className", "ArchivedQueryBuilder")
						.setInfo("aggregationType", aggregation)
						.setInfo("reason", "Unsupported aggregation type: " + aggregation));
		}
	}
}
