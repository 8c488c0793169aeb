package com.me.apm.metricengine.handler;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.metricengine.dao.MetricSeriesDAO;
import com.me.apm.metricengine.dto.MetricMetadata;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.MetricInfo;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.dto.series.ResourceInfo;
import com.me.apm.metricengine.dto.series.SeriesMetadata;
import com.me.apm.metricengine.exception.MetricEngineException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MetricSeriesHandler
 *
 * <p>Stateless handler for metric series queries.</p>
 */
public class MetricSeriesHandler
{

	/* Resolves metadata for all metric IDs. */
	public Map<Long, MetricMetadata> fetchMetaData(List<Long> metricIds) throws MetricEngineException
	{
		return MetricSeriesDAO.resolveMetadata(metricIds);
	}

	/* Determines if raw data is available for the given time range based on retention configuration. */
	public boolean isRawDataAvailable(long startTime, long endTime)
	{
		// Only the start time is compared; endTime does not affect the result.
		return startTime >= getRetentionCutoffTime();
	}

	/* Computes the earliest time for which raw data is considered available based on retention config. */
	private long getRetentionCutoffTime()
	{
		// 864,000,000 ms is 10 days; used when neither source yields a value.
		long retentionMillis = 864_000_000L; /* Default: 10 days */
		try
		{
			// Days are multiplied as int before widening, so a large day count could overflow; 10
			// days gives 864,000,000.
			long retention = InsightUtilApi.getRawDataRetentionPeriod() * 24 * 60 * 60 * 1000L; /* Days to milliseconds */
			String configValue = DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod");
			// The API value takes precedence; the config value, read as milliseconds, is used only
			// when it is zero or negative.
			if (retention > 0)
			{
				retentionMillis = retention;
			}
			else if (configValue != null && !configValue.trim().isEmpty())
			{
				retentionMillis = Long.parseLong(configValue.trim());
			}
		}
		catch (Exception e)
		{
			AMLog.debug("MetricSeriesHandler::getRetentionCutoffTime::Could not read retention config, using default 864000000ms");
		}
		// The cutoff moves with the clock, so the same request can switch from raw to archived
		// data over time.
		return System.currentTimeMillis() - retentionMillis;
	}

	public List<ResourceInfo> resolveResourceNames(List<Long> resourceIds, String resourceType) throws MetricEngineException
	{
		return MetricSeriesDAO.resolveResourceNames(resourceIds, resourceType);
	}

	public List<MetricInfo> buildMetricInfoList(Map<Long, MetricMetadata> metadataMap, List<Long> metricIds)
	{
		List<MetricInfo> list = new ArrayList<>();
		// Output follows the request's metric order; IDs without metadata are dropped silently.
		for (Long metricId : metricIds)
		{
			MetricMetadata m = metadataMap.get(metricId);
			if (m != null)
			{
				list.add(new MetricInfo(metricId, m.getAttributeName(), m.getDisplayName(), m.getUnits()));
			}
		}
		return list;
	}

	/* Assembles the final response from processed data and metadata. Includes metric info, resource info and data points. */
	public MetricSeriesResponse assembleResponse(List<MetricDataEntry> data, Map<Long, MetricMetadata> metadataMap, MetricSeriesRequest request)
	{
		List<MetricInfo> metricInfos = buildMetricInfoList(metadataMap, request.getMetricIds());
		List<ResourceInfo> resourceInfos = resolveResourceNames(request.getResourceIds(), request.getResourceType());

		MetricSeriesResponse response = new MetricSeriesResponse();
		// The third metadata argument is always null here.
		response.setMetadata(new SeriesMetadata(metricInfos, resourceInfos, null));
		response.setData(data);
		return response;
	}
}
