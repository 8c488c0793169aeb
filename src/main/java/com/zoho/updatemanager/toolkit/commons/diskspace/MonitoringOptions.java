package com.zoho.updatemanager.toolkit.commons.diskspace;

import com.google.auto.value.AutoValue;
import com.zoho.updatemanager.toolkit.commons.byteunits.BinaryByteUnit;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * This class contains the informations needed for monitoring space.
 */
@AutoValue
public abstract class MonitoringOptions {

    /**
     * To get the auto builder instance.
     *
     * @param monitoringPath the path to monitor the diskspace.
     * @return the builder instance.
     */
    public static Builder builder(@NonNull final Path monitoringPath) {
        // Explicit check so the null message is the same as the Lombok one even before the path is
        // used.
        Objects.requireNonNull(monitoringPath, "monitoringPath is marked non-null but is null");
        // Path is stored absolute, so equality and toString of built options use the absolute
        // form.
        return builder().monitoringPath(monitoringPath.toAbsolutePath());
    }

    /**
     * To get the default builder for monitoring.
     *
     * @return the builder instance with default parameters.
     */
    protected static Builder builder() {
        // Defaults: check every 30 minutes, limits read as bytes; limits themselves have no
        // default and must be set before build.
        return new AutoValue_MonitoringOptions.Builder()
                .period(30, TimeUnit.MINUTES)
                .byteType(BinaryByteUnit.BYTES);
    }

    /**
     * Returns the path to monitor the disk space usage.
     *
     * @return the path to monitor
     */
    public abstract Path monitoringPath();

    /**
     * Returns the lower limit in long value which can be convertible by its type of bytes.
     *
     * @return the thresold limit.
     */
    public abstract long lowerLimit();

    /**
     * Returns the upper limit in long value which can be convertible by its type of bytes.
     *
     * @return the thresold limit.
     */
    public abstract long upperLimit();

    /**
     * Returns the amount of time between about of starting the monitor process checking.
     *
     * @return the amount of time between checking.
     */
    public abstract long period();

    /**
     * Returns the time unit representation of the time between Checking of monitoring process.
     *
     * @return the time unit.
     */
    public abstract TimeUnit periodType();

    /**
     * Returns the byte units used to get to convert diskspace to bytes and compare with the limit.
     *
     * @return the byte unit of type {@link BinaryByteUnit} being converted.
     */
    public abstract BinaryByteUnit byteType();

    /**
     * A builder class to form the fields of an immutable {@link MonitoringOptions}.
     *
     * @see AutoValue.Builder it follows the autovalue builder conventions. So for further
     *                        flow details see the documentation here.
     */
    @AutoValue.Builder
    public abstract static class Builder {

        /**
         * sets the monitoring path for checking the diskspace by {@link DiskSpaceMonitor}.
         *
         * @param monitoringPath a monitoring path.
         * @return this builder
         */
        abstract Builder monitoringPath(Path monitoringPath);

        /**
         * To get the monitoring path.
         *
         * @see Builder#monitoringPath(Path)
         * @return the monitoring path.
         */
        abstract Path monitoringPath();

        /**
         * To set the minimum value of free diskspace to monitor.
         *
         * @param lowerLimit the lowerLimit byte limit which is considered when all diskspace are filled up.
         * @return this builder
         */
        abstract Builder lowerLimit(long lowerLimit);

        /**
         * To set the maximum value of free diskspace to monitor.
         *
         * @param upperLimit the byte limit below which the diskspace is considered critical.
         * @return this builder
         */
        abstract Builder upperLimit(long upperLimit);

        /**
         * To set the minimum and maximum value of free diskspace to monitor.
         *
         * @param lowerLimit the lowerLimit byte limit which is considered when all diskspace are filled up.
         * @param upperLimit the byte limit below which the diskspace is considered critical.
         * @param byteUnit the unit type of byte to convert. This must be given at right value in byte type
         *                 said, else the byte converter will give a wrong count of bytes.
         * @return this builder
         */
        public Builder limit(final long lowerLimit, final long upperLimit,
                             @NonNull final BinaryByteUnit byteUnit) {

            Objects.requireNonNull(byteUnit, "byteUnit is marked non-null but is null");
            // byteType is set together with the limits so a later call to limit or
            // limitByPercentage overrides the earlier unit.
            return lowerLimit(lowerLimit).upperLimit(upperLimit).byteType(byteUnit);
        }

        /**
         * To set the minimum and maximum limits as percentages of the total diskspace.
         *
         * @param lowerPercent the percentage of the total diskspace used as the lower limit.
         * @param upperPercent the percentage of the total diskspace used as the upper limit.
         * @return this builder.
         */
        public Builder limitByPercentage(final double lowerPercent, final double upperPercent) {

            try {
                // Needs monitoringPath already set, which builder(Path) does; the path must exist
                // for the file store lookup.
                long totalSpace = Files.getFileStore(monitoringPath().normalize().toAbsolutePath())
                        .getTotalSpace();
                // Percent is narrowed to float before multiplying, so large disks lose precision;
                // e.g. 10 percent of 1000 bytes gives 100.0, cast to 100.
                final var lowerLimit = ((float)(lowerPercent/ 100.0)) * totalSpace;
                final var upperLimit = ((float)(upperPercent/ 100.0)) * totalSpace;
                // Percent limits are absolute byte counts, so the unit is forced to BYTES.
                return lowerLimit((long) lowerLimit).upperLimit((long) upperLimit).byteType(BinaryByteUnit.BYTES);
            } catch (Exception e) {
                // Any failure, including an unset path, becomes IllegalArgumentException and the
                // cause is dropped; calling monitoringPath() here throws again if the path was
                // never set.
                throw new IllegalArgumentException("Error in getting diskspace in '"
                        + monitoringPath() + "' path");
            }
        }

        /**
         * amount of time between about of starting the monitor process checking for the usage of diskspace.
         *
         * @param duration a length of time. It should be a positive number to schedule the task.
         * @return this builder.
         */
        abstract Builder period(long duration);

        /**
         * a non-null unit type of the duration to specify what to mean by that duration.
         *
         * @param timeUnit the time unit to set for period.
         * @return this builder.
         */
        abstract Builder periodType(TimeUnit timeUnit);

        /**
         * To call monitor process for checking the disk space at some time amount.
         *
         * @param duration a length of time to wait for next monitor process. It must be a positive number.
         *
         * @param timeUnit a unit type of the duration to specify what to mean by that duration.
         * @return this builder.
         */
        public Builder period(long duration, final TimeUnit timeUnit) {

            // Both values go through the checked setters, so a null unit throws
            // NullPointerException.
            return period(duration).periodType(timeUnit);
        }

        /**
         * A unit of type of byte to specify what to mean by the given lowerLimit and upperLimit.
         *
         * @param byteUnit the unit of bytes.
         * @return this builder.
         */
        abstract Builder byteType(BinaryByteUnit byteUnit);

        /**
         * Builds an immutable {@link MonitoringOptions} using the current values.
         *
         * @return the built options.
         */
        public MonitoringOptions build() {

            // Checked at build time, not when set, so a path that is not an existing directory
            // fails only here.
            if (!Files.isDirectory(monitoringPath())) {
                throw new IllegalArgumentException("The path specified "
                        + monitoringPath() + " is not valid");
            }
            return autoBuild();
        }

        /**
         * Final step filled in by the generated builder; it throws if any property is missing.
         */
        abstract MonitoringOptions autoBuild();
    }
}
