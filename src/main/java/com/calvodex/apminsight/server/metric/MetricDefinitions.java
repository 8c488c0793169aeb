/*
 * Builds the metric catalog in a static block that the JVM runs once, when the class is first
 * initialized. Sixteen definitions are registered, each tying a name and numeric ids to a scope, a
 * data table, a strategy that selects rows or columns, a fetcher, an archiver, an i18n key and a
 * unit. The steps run in a fixed order: register everything, seal the registry, install the
 * dispatcher that looks definitions up by id, and then walk the finished registry to refresh
 * cached attribute details. Moving a register call below the seal, or the refresh above it, would
 * leave the archiver or the cache working from a partial set.
 */
package com.calvodex.apminsight.server.metric;

import com.adventnet.appmanager.util.APMInsightReportsUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.metric.archiver.ColumnCountArchiver;
import com.calvodex.apminsight.server.metric.archiver.RatioArchiver;
import com.calvodex.apminsight.server.metric.core.GcGenerations;
import com.calvodex.apminsight.server.metric.core.MetricDefinition;
import com.calvodex.apminsight.server.metric.core.MetricRegistry;
import com.calvodex.apminsight.server.metric.core.MetricScope;
import com.calvodex.apminsight.server.metric.fetcher.ApdexBucketCountFetcher;
import com.calvodex.apminsight.server.metric.fetcher.BgtMetricFetcher;
import com.calvodex.apminsight.server.metric.fetcher.JvmGcGenerationFetcher;
import com.calvodex.apminsight.server.metric.fetcher.JvmThreadCountFetcher;
import com.calvodex.apminsight.server.metric.fetcher.TransactionErrorCodeFetcher;
import com.calvodex.apminsight.server.metric.strategy.ColumnValueFilteredStrategy;
import com.calvodex.apminsight.server.metric.strategy.DirectColumnStrategy;
import com.calvodex.apminsight.server.metric.strategy.FilteredCountStrategy;
import com.calvodex.apminsight.server.metric.strategy.NameFilteredStrategy;

import java.util.logging.Level;

/**
 * The APMInsight metric catalog: one {@link MetricDefinition} per metric.
 *
 * Loading this class registers every definition, seals the registry, sets the generic
 * {@link MetricFrameworkArchiver} as the derived archiver of {@link APMInsightReportsUtil},
 * and refreshes the attribute cache.
 */
public class MetricDefinitions {
    
    static {
        // The three Apdex buckets share one layout: INS_APDEX_DATA for the two ids, WT_APDEX_DATA
        // for the transaction id, and the same fetcher and archiver. Only the column name and
        // lower-case key handed to DirectColumnStrategy differ.
        MetricRegistry.register(new MetricDefinition.Builder("SATISFIEDCOUNT")
                .ids(20030, 20073).txnId(20114)
                .scope(MetricScope.PRIMARY)
                .table(APMDataTableType.INS_APDEX_DATA)
                .txnTable(APMDataTableType.WT_APDEX_DATA)
                .strategy(new DirectColumnStrategy("SATISFIED", "satisfiedcount"))
                .fetcher(new ApdexBucketCountFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.satisfiedcount").unit("").build());

        MetricRegistry.register(new MetricDefinition.Builder("TOLERATINGCOUNT")
                .ids(20031, 20074).txnId(20115)
                .scope(MetricScope.PRIMARY)
                .table(APMDataTableType.INS_APDEX_DATA)
                .txnTable(APMDataTableType.WT_APDEX_DATA)
                .strategy(new DirectColumnStrategy("TOLERATING", "toleratingcount"))
                .fetcher(new ApdexBucketCountFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.toleratingcount").unit("").build());

        MetricRegistry.register(new MetricDefinition.Builder("FRUSTRATEDCOUNT")
                .ids(20032, 20075).txnId(20116)
                .scope(MetricScope.PRIMARY)
                .table(APMDataTableType.INS_APDEX_DATA)
                .txnTable(APMDataTableType.WT_APDEX_DATA)
                .strategy(new DirectColumnStrategy("FRUSTRATED", "frustratedcount"))
                .fetcher(new ApdexBucketCountFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.frustratedcount").unit("").build());

        // Thread counts use the no-argument DirectColumnStrategy over JVM_METRIC_DATA and set no
        // txnId, so refreshAttributeCache finds only the two ids to refresh for them.
        MetricRegistry.register(new MetricDefinition.Builder("DAEMONTHREADCOUNT")
                .ids(20033, 20076).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.JVM_METRIC_DATA)
                .strategy(new DirectColumnStrategy())
                .fetcher(new JvmThreadCountFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.daemonthreadcount").unit("").build());

        MetricRegistry.register(new MetricDefinition.Builder("PEAKTHREADCOUNT")
                .ids(20034, 20077).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.JVM_METRIC_DATA)
                .strategy(new DirectColumnStrategy())
                .fetcher(new JvmThreadCountFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.peakthreadcount").unit("").build());

        MetricRegistry.register(new MetricDefinition.Builder("SLEEPINGTHREADCOUNT")
                .ids(20035, 20078).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.JVM_METRIC_DATA)
                .strategy(new DirectColumnStrategy())
                .fetcher(new JvmThreadCountFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.sleepingthreadcount").unit("").build());

        // The four GC metrics differ only in generation (YOUNG or OLD) and column
        // (objcollectioncount or objcollectiontime), all filtered on the gcname column. The time
        // variants carry the unit "ms" and the count variants an empty unit.
        MetricRegistry.register(new MetricDefinition.Builder("YOUNGGCCOUNT")
                .ids(20036, 20079).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.JVM_GC_DATA)
                .strategy(new NameFilteredStrategy("gcname", GcGenerations.YOUNG,
                        "objcollectioncount", "young"))
                .fetcher(new JvmGcGenerationFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.younggccount").unit("").build());

        MetricRegistry.register(new MetricDefinition.Builder("YOUNGGCTIME")
                .ids(20037, 20080).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.JVM_GC_DATA)
                .strategy(new NameFilteredStrategy("gcname", GcGenerations.YOUNG,
                        "objcollectiontime", "young"))
                .fetcher(new JvmGcGenerationFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.younggctime").unit("ms").build());

        MetricRegistry.register(new MetricDefinition.Builder("OLDGCCOUNT")
                .ids(20038, 20081).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.JVM_GC_DATA)
                .strategy(new NameFilteredStrategy("gcname", GcGenerations.OLD,
                        "objcollectioncount", "old"))
                .fetcher(new JvmGcGenerationFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.oldgccount").unit("").build());

        MetricRegistry.register(new MetricDefinition.Builder("OLDGCTIME")
                .ids(20039, 20082).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.JVM_GC_DATA)
                .strategy(new NameFilteredStrategy("gcname", GcGenerations.OLD,
                        "objcollectiontime", "old"))
                .fetcher(new JvmGcGenerationFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.oldgctime").unit("ms").build());

        // The four background-transaction metrics share a filter on transactionid against 0L and
        // one fetcher. Only this one is archived by RatioArchiver.average over the RESPONSETIME
        // and COUNT columns; the others use ColumnCountArchiver.
        MetricRegistry.register(new MetricDefinition.Builder("BGTRESPONSETIME")
                .ids(20040, 20083).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.BGT_TIME_DATA)
                .strategy(new ColumnValueFilteredStrategy("transactionid", 0L))
                .fetcher(new BgtMetricFetcher())
                .archiver(RatioArchiver.average("RESPONSETIME", "COUNT"))
                .i18nKey("apminsight.attribute.bgtresponsetime").unit("ms").build());

        MetricRegistry.register(new MetricDefinition.Builder("BGTMAXRESPONSETIME")
                .ids(20041, 20084).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.BGT_TIME_DATA)
                .strategy(new ColumnValueFilteredStrategy("transactionid", 0L))
                .fetcher(new BgtMetricFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.bgtmaxresponsetime").unit("ms").build());

        MetricRegistry.register(new MetricDefinition.Builder("BGTCOUNT")
                .ids(20042, 20085).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.BGT_TIME_DATA)
                .strategy(new ColumnValueFilteredStrategy("transactionid", 0L))
                .fetcher(new BgtMetricFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.bgtcount").unit("").build());

        // Unlike the three BGT metrics above, this strategy is also given the ERRORCOUNT column
        // and the bgterrorcount key, on top of the same transactionid filter.
        MetricRegistry.register(new MetricDefinition.Builder("BGTERRORCOUNT")
                .ids(20043, 20086).scope(MetricScope.PRIMARY)
                .table(APMDataTableType.BGT_TIME_DATA)
                .strategy(new ColumnValueFilteredStrategy("transactionid", 0L,
                        "ERRORCOUNT", "bgterrorcount"))
                .fetcher(new BgtMetricFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.bgterrorcount").unit("").build());

        // Both ids are 0, so the > 0 tests in refreshAttributeCache skip them and only txn id
        // 20112 reaches the cache. The definition is SECONDARY scope and reads raw error rows
        // through TransactionErrorCodeFetcher.
        MetricRegistry.register(new MetricDefinition.Builder("4XXERRORCOUNT")
                .ids(0, 0).txnId(20112).scope(MetricScope.SECONDARY)
                .table(APMDataTableType.ERRORS_RAW)
                .strategy(new FilteredCountStrategy(400, 500, true))
                .fetcher(new TransactionErrorCodeFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.errorcount4xx").unit("").build());

        // Mirrors the 4xx definition with the bounds moved up by 100 (500 and 600) and its own txn
        // id, 20113.
        MetricRegistry.register(new MetricDefinition.Builder("5XXERRORCOUNT")
                .ids(0, 0).txnId(20113).scope(MetricScope.SECONDARY)
                .table(APMDataTableType.ERRORS_RAW)
                .strategy(new FilteredCountStrategy(500, 600, true))
                .fetcher(new TransactionErrorCodeFetcher())
                .archiver(new ColumnCountArchiver())
                .i18nKey("apminsight.attribute.errorcount5xx").unit("").build());

        // Runs after every register call above, so the registry is complete before the archiver
        // and the cache refresh read it.
        MetricRegistry.seal();

        // Installed after sealing, so any id MetricFrameworkArchiver looks up through
        // MetricRegistry.findById can match any definition registered above.
        APMInsightReportsUtil.setDerivedArchiver(new MetricFrameworkArchiver());

        // Runs last because it iterates MetricRegistry.all() and must see all sixteen definitions.
        refreshAttributeCache();
    }

    /**
     * Refreshes the attribute cache for each registered definition's instance, app and
     * transaction ids, one id at a time, so a failure for one definition does not stop the rest.
     */
    private static void refreshAttributeCache() {
        // Iterates in whatever order MetricRegistry.all() yields; a definition can trigger up to
        // three cache updates, one per positive id.
        for (MetricDefinition def : MetricRegistry.all()) {
            try {
                // Ids of zero or below are skipped, so definitions built with ids(0, 0) never send
                // those values to the cache.
                if (def.getInstanceId() > 0) {
                    AttributesGlobalCache.updateAttributesDetailsinCache(def.getInstanceId(), false);
                }
                if (def.getAppId() > 0) {
                    AttributesGlobalCache.updateAttributesDetailsinCache(def.getAppId(), false);
                }
                if (def.getTxnId() > 0) {
                    AttributesGlobalCache.updateAttributesDetailsinCache(def.getTxnId(), false);
                }
            } catch (Throwable t) {
                // The definition name goes into the message and the throwable is attached, so the
                // log shows which metric failed and why.
                APMInsightLogger.getLogger().log(Level.WARNING,
                        "MetricFramework: attribute cache refresh failed for " + def.getName(), t);
            }
        }
        // The count is the registry size, so it includes definitions whose cache refresh failed
        // and was only logged.
        APMInsightLogger.getLogger().log(Level.INFO,
                "MetricFramework: {0} metric(s) registered", new Object[]{MetricRegistry.all().size()});
    }
}
