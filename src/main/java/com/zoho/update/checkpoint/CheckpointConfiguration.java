package com.zoho.update.checkpoint;

/**
 * Represents the configuration used during checkpoint validation and creation.
 *
 * <p>
 * This class describes the space requirement for checkpoint creation,
 * the mode in which checkpointing should be performed
 * and whether the system is eligible for checkpointing.
 * </p>
 *
 * <p>
 * Instances of this class should be constructed using the {@link CheckpointConfiguration.Builder}.
 * The {@link Builder} provides defaults and a fluent API for configuring
 * checkpoint behavior.
 * </p>
 *
 * <p><b>Default behavior:</b></p>
 * <ul>
 *     <li>Default checkpoint mode: {@link CheckpointMode#ENABLED}</li>
 *     <li>Default required space: 0</li>
 *     <li>Default eligibility: {@code true}</li>
 * </ul>
 *
 * <p><b>Example usage:</b></p>
 * <pre>{@code
 * CheckpointConfiguration config = new CheckpointConfiguration.Builder()
 *         .requiredSpace(500)
 *         .checkpointMode(CheckpointConfiguration.CheckpointMode.DISABLED_WITH_CONSENT)
 *         .build();
 * }</pre>
 */
public final class CheckpointConfiguration {
    /**
     * The mode in which checkpointing is performed.
     */
    private final CheckpointMode checkpointMode;
    /**
     * Indicates the space required to perform the checkpoint, as calculated during {@code validate()}
     * of {@code Checkpoint} classes.
     */
    private final long requiredSpace;
    /**
     * Indicates whether the system is eligible to perform checkpointing.
     */
    private final boolean isEligible;

    /**
     * The builder's fields are copied once here, so reusing or changing the builder after build()
     * never alters an existing configuration.
     */
    private CheckpointConfiguration(Builder builder) {
        this.requiredSpace = builder.requiredSpace;
        this.checkpointMode = builder.checkpointMode;
        this.isEligible = builder.isEligible;
    }

    /**
     * Returns the estimated disk space required to perform checkpointing.
     *
     * @return required disk space.
     */
    public long getRequiredSpace() { return requiredSpace; }

    /**
     * Returns the checkpoint mode.
     *
     * <ul>
     *     <li>{@link CheckpointMode#ENABLED} — Checkpoint creation proceeds normally.</li>
     *     <li>{@link CheckpointMode#DISABLED_WITH_CONSENT} — Checkpointing is disabled
     *         after explicit user consent.</li>
     *     <li>{@link CheckpointMode#DISABLED_SILENTLY} — Checkpointing is skipped silently.</li>
     * </ul>
     *
     * @return the {@link CheckpointMode} for the checkpoint operation.
     */
    public CheckpointMode getCheckpointMode() { return checkpointMode; }

    /**
     * Indicates whether the system is eligible to perform checkpointing.
     *
     * @return {@code true} if checkpointing is supported,
     *         {@code false} otherwise.
     */
    public boolean isEligible() { return isEligible; }

    /**
     * Builder for {@link CheckpointConfiguration}.
     *
     * <p>
     * Provides a fluent API for configuring checkpoint parameters and
     * constructing immutable {@link CheckpointConfiguration} instances.
     * </p>
     *
     * <p><b>Default values:</b></p>
     * <ul>
     *     <li>{@code checkpointMode} — {@link CheckpointMode#ENABLED}</li>
     *     <li>{@code requiredSpace} — 0</li>
     *     <li>{@code isEligible} — {@code true}</li>
     * </ul>
     *
     * <p>
     * Calling {@link #build()} will construct a new {@link CheckpointConfiguration}
     * instance containing the configured values.
     * </p>
     */
    public static class Builder {
        /**
         * Zero means no space is needed; a validate() that never sets it reports nothing to
         * reserve.
         */
        private long requiredSpace = 0;
        /**
         * Starting at ENABLED means a builder that never sets a mode produces a configuration that
         * checkpoints normally.
         */
        private CheckpointMode checkpointMode = CheckpointMode.ENABLED;
        /**
         * Eligibility defaults to true, so a validate() must call eligible(false) explicitly to
         * rule checkpointing out.
         */
        private boolean isEligible = true;

        /**
         * Sets the estimated disk space required for checkpoint creation.
         *
         * @param requiredSpace required disk space.
         * @return the builder instance for method chaining.
         */
        public Builder requiredSpace(long requiredSpace) {
            // No range check is made; a negative value is stored as given.
            this.requiredSpace = requiredSpace;
            return this;
        }

        /**
         * Sets the checkpoint mode that should be used during validation
         * and execution of the checkpoint process.
         *
         * @param checkpointMode the desired checkpoint mode.
         * @return the builder instance for method chaining.
         */
        public Builder checkpointMode(CheckpointMode checkpointMode) {
            // Null is accepted and stored, replacing the ENABLED default, so getCheckpointMode()
            // can then return null.
            this.checkpointMode = checkpointMode;
            return this;
        }

        /**
         * Sets whether the system is eligible to perform checkpointing.
         *
         * @param eligible {@code true} if checkpointing is supported,
         *                 {@code false} otherwise.
         *
         * @return the builder instance for method chaining.
         */
        public Builder eligible(boolean eligible) {
            this.isEligible = eligible;
            return this;
        }

        /**
         * Builds and returns a new {@link CheckpointConfiguration} instance
         * configured with the values specified in this builder.
         *
         * @return a fully configured {@link CheckpointConfiguration} instance.
         */
        public CheckpointConfiguration build() {
            // Each call returns a new instance, so one builder can produce several configurations
            // with different settings.
            return new CheckpointConfiguration(this);
        }
    }

    /**
     * Defines the checkpoint execution mode used during validation
     * and checkpoint creation.
     *
     * <ul>
     *   <li>{@link #ENABLED} — Checkpointing is performed normally.</li>
     *
     *   <li>{@link #DISABLED_WITH_CONSENT} — Checkpointing can be disabled
     *       after obtaining explicit user confirmation.</li>
     *
     *   <li>{@link #DISABLED_SILENTLY} — Checkpointing is skipped automatically.</li>
     * </ul>
     */
    public enum CheckpointMode {
        /**
         * Checkpointing is enabled and will be performed as part of the update process.
         */
        ENABLED,
        /**
         * Checkpointing can be disabled after obtaining user consent.
         */
        DISABLED_WITH_CONSENT,

        /**
         * Checkpointing is disabled automatically and no consent is required.
         */
        DISABLED_SILENTLY
    }
}
