/*
 * Holds one metric's immutable configuration: its attribute ids, i18n key and unit, scope, table
 * types, and the strategy, fetcher and archiver it is paired with. Instances come only from the
 * nested Builder, whose build() checks the fields and then hands itself to the private
 * constructor. The ids decide which buckets a metric has: a positive instance or app id gives a
 * primary bucket and a positive txn id a secondary one, independently of the stored scope value.
 */
package com.calvodex.apminsight.server.metric.core;

import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.metric.archiver.ReportArchiver;
import com.calvodex.apminsight.server.metric.fetcher.ThresholdFetcher;
import com.calvodex.apminsight.server.metric.strategy.MetricQueryStrategy;

import java.util.Objects;

public final class MetricDefinition {

    private final String name;
    private final int instanceId;
    private final int appId;
    private final int txnId;
    private final String i18nKey;
    private final String unit;
    private final MetricScope scope;
    private final APMDataTableType tableType;
    private final APMDataTableType txnTableType;
    private final MetricQueryStrategy strategy;
    private final ThresholdFetcher fetcher;
    private final ReportArchiver archiver;

    private MetricDefinition(Builder builder) {
        this.name = builder.name;
        this.instanceId = builder.instanceId;
        this.appId = builder.appId;
        this.txnId = builder.txnId;
        this.i18nKey = builder.i18nKey;
        this.unit = builder.unit;
        this.scope = builder.scope;
        this.tableType = builder.tableType;
        // Resolved once here, so a builder given only table(X) yields X from both getTableType()
        // and getTxnTableType().
        this.txnTableType = builder.txnTableType != null ? builder.txnTableType : builder.tableType;
        this.strategy = builder.strategy;
        this.fetcher = builder.fetcher;
        this.archiver = builder.archiver;
    }

    public String getName() {
        return name;
    }

    /** Primary instance-bucket attribute id, or 0 when this metric is app-bucket only. */
    public int getInstanceId() {
        return instanceId;
    }

    /** Primary app-bucket attribute id, or 0 when this metric writes instance rows only. */
    public int getAppId() {
        return appId;
    }

    /**
     * Whether this metric has a primary (instance/app) bucket. A metric with one may still have a secondary (per-transaction) bucket; see
     * {@link #isSecondaryScoped()}.
     */
    public boolean isPrimaryScoped() {
        // Ids are only tested for being positive, so 0 or a negative id both mean absent; scope is
        // ignored, so a SECONDARY-scoped definition with an app id still counts as primary-scoped.
        return instanceId > 0 || appId > 0;
    }

    /**
     * Whether this metric has a secondary (per-transaction) bucket.
     */
    public boolean isSecondaryScoped() {
        return txnId > 0;
    }

    /** Key-transaction attribute id, or 0 for primary-only application metrics. */
    public int getTxnId() {
        return txnId;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public String getUnit() {
        return unit;
    }

    public MetricScope getScope() {
        return scope;
    }

    public APMDataTableType getTableType() {
        return tableType;
    }

    /**
     * Secondary (key-transaction) table type, falling back to the primary {@code tableType} when unset. Resolved at build time.
     */
    public APMDataTableType getTxnTableType() {
        return txnTableType;
    }

    /**
     * Returns the table type appropriate for the given {@code attributeId}. Secondary (key-transaction) metrics fall back to the primary {@code tableType} when
     * {@code txnTableType} is not explicitly set.
     */
    public APMDataTableType getTableTypeFor(int attributeId) {
        // The txnId > 0 guard stops attributeId 0 from matching an absent txn id, so with txnId 0,
        // getTableTypeFor(0) still returns tableType. With txnId 7, attribute 7 gets txnTableType
        // and any other id, such as the instance id, gets tableType.
        if (txnId > 0 && attributeId == txnId) {
            return txnTableType;
        }
        return tableType;
    }

    public MetricQueryStrategy getStrategy() {
        return strategy;
    }

    public ThresholdFetcher getFetcher() {
        return fetcher;
    }

    public ReportArchiver getArchiver() {
        return archiver;
    }

    public static class Builder {

        private final String name;
        private int instanceId;
        private int appId;
        private int txnId;
        private String i18nKey;
        /**
         * Defaults: unit is empty rather than null and scope is PRIMARY, so a builder that never
         * calls scope() gets the PRIMARY checks in build().
         */
        private String unit = "";
        private MetricScope scope = MetricScope.PRIMARY;
        private APMDataTableType tableType;
        private APMDataTableType txnTableType;
        private MetricQueryStrategy strategy;
        private ThresholdFetcher fetcher;
        private ReportArchiver archiver;

        public Builder(String name) {
            this.name = name;
        }

        /**
         * Sets both primary ids together; pass 0 for one to leave that bucket out.
         */
        public Builder ids(int instanceId, int appId) {
            this.instanceId = instanceId;
            this.appId = appId;
            return this;
        }

        public Builder txnId(int txnId) {
            this.txnId = txnId;
            return this;
        }

        public Builder i18nKey(String key) {
            this.i18nKey = key;
            return this;
        }

        public Builder unit(String unit) {
            this.unit = unit;
            return this;
        }

        public Builder scope(MetricScope scope) {
            this.scope = scope;
            return this;
        }

        public Builder table(APMDataTableType table) {
            this.tableType = table;
            return this;
        }

        public Builder txnTable(APMDataTableType table) {
            this.txnTableType = table;
            return this;
        }

        public Builder strategy(MetricQueryStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder fetcher(ThresholdFetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        public Builder archiver(ReportArchiver archiver) {
            this.archiver = archiver;
            return this;
        }

        /**
         * Checks run in this order and throw on the first failure: name non-null, at least one
         * positive id, a txn id for SECONDARY, fetcher, archiver, and for PRIMARY also tableType
         * and strategy. A SECONDARY definition may leave tableType, strategy and both table types
         * null. Ids are not checked for uniqueness here; MetricRegistry.register does that.
         */
        public MetricDefinition build() {
            Objects.requireNonNull(name, "name required");
            if (instanceId <= 0 && appId <= 0 && txnId <= 0) {
                throw new IllegalArgumentException("at least one of instanceId / appId / txnId required for: " + name);
            }
            if (scope == MetricScope.SECONDARY && txnId <= 0) {
                throw new IllegalArgumentException("txnId required for SECONDARY: " + name);
            }
            Objects.requireNonNull(fetcher, "fetcher required for: " + name);
            Objects.requireNonNull(archiver, "archiver required for: " + name);
            if (scope == MetricScope.PRIMARY) {
                Objects.requireNonNull(tableType, "tableType required for PRIMARY: " + name);
                Objects.requireNonNull(strategy, "strategy required for PRIMARY: " + name);
            }
            return new MetricDefinition(this);
        }
    }
}
