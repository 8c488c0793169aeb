package com.calvodex.apminsight.apm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.apminsight.server.APMInsightCacheAPI;

import org.junit.jupiter.api.Test;

class APMInsightMETrackerUtilTest {

	@Test
	void cachedCountersAreReadBackAndClearedWithTheCache() {
		// The four counters get distinct values, so two arguments read back in swapped order would
		// show.
		APMInsightMETrackerUtil.updateMETrackerCache(3, 5, 7, 11);

		APMInsightMETrackerUtil.METrackerCounters counters = APMInsightMETrackerUtil.getMETrackerCounters(APMInsightMETrackerUtil.getMETrackerCacheMap());
		assertEquals(3, counters.milestone_tab_count);
		assertEquals(5, counters.compare_view_access_count);
		assertEquals(7, counters.milestone_creation_access_count);
		assertEquals(11, counters.milestone_view_access_count);

		// Once the cache entry is removed, the counters read back as 0 instead of the old values.
		APMInsightCacheAPI.removeFromCache("APMINSIGHT_METRACKER_CACHE_MAP");
		counters = APMInsightMETrackerUtil.getMETrackerCounters(APMInsightMETrackerUtil.getMETrackerCacheMap());
		assertEquals(0, counters.milestone_tab_count);
	}
}
