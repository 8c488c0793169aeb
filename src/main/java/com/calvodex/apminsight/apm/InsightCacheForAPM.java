package com.calvodex.apminsight.apm;

import com.calvodex.apminsight.server.InsightCache;
import com.calvodex.apminsight.server.util.InsightUtilApi;

/** The APM Insight cache inside the product: kept in the server's memory, keyed per the product's APM Insight user. */
public class InsightCacheForAPM extends InsightCache {

	@Override
	public String getUserId() {
		// Without the util, or without an actual user id, the base class's user id is used.
		Long userId = InsightUtilApi.getInsightUtil() == null ? null : InsightUtilApi.getInsightUtil().getActualUserId();
		return userId == null ? super.getUserId() : String.valueOf(userId);
	}
}
