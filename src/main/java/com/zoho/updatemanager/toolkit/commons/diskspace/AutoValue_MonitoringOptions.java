/*
 * Holds one immutable set of disk-space monitoring settings: a path, lower and upper limits, a
 * period with its time unit, and a byte unit. Values are gathered in the nested Builder, whose
 * setters reject null references at once and record the three primitive fields in a bit mask.
 * autoBuild checks that every field was set and only then calls the private constructor. Instances
 * compare and hash by all six fields.
 */
package com.zoho.updatemanager.toolkit.commons.diskspace;

import com.zoho.updatemanager.toolkit.commons.byteunits.BinaryByteUnit;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

final class AutoValue_MonitoringOptions extends MonitoringOptions {

  private final Path monitoringPath;

  private final long lowerLimit;

  private final long upperLimit;

  private final long period;

  private final TimeUnit periodType;

  private final BinaryByteUnit byteType;

  /**
   * Reached only from Builder.autoBuild, which has already checked that no reference field is
   * null, so the fields here are never null.
   */
  private AutoValue_MonitoringOptions(
      Path monitoringPath,
      long lowerLimit,
      long upperLimit,
      long period,
      TimeUnit periodType,
      BinaryByteUnit byteType) {
    this.monitoringPath = monitoringPath;
    this.lowerLimit = lowerLimit;
    this.upperLimit = upperLimit;
    this.period = period;
    this.periodType = periodType;
    this.byteType = byteType;
  }

  @Override
  public Path monitoringPath() {
    return monitoringPath;
  }

  @Override
  public long lowerLimit() {
    return lowerLimit;
  }

  @Override
  public long upperLimit() {
    return upperLimit;
  }

  @Override
  public long period() {
    return period;
  }

  @Override
  public TimeUnit periodType() {
    return periodType;
  }

  @Override
  public BinaryByteUnit byteType() {
    return byteType;
  }

  @Override
  public String toString() {
    return "MonitoringOptions{"
         + "monitoringPath=" + monitoringPath + ", "
         + "lowerLimit=" + lowerLimit + ", "
         + "upperLimit=" + upperLimit + ", "
         + "period=" + period + ", "
         + "periodType=" + periodType + ", "
         + "byteType=" + byteType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MonitoringOptions) {
      MonitoringOptions that = (MonitoringOptions) o;
      // The other object's values are read through its accessors, so any MonitoringOptions with
      // the same six values counts as equal; references use equals and longs use ==.
      return this.monitoringPath.equals(that.monitoringPath())
          && this.lowerLimit == that.lowerLimit()
          && this.upperLimit == that.upperLimit()
          && this.period == that.period()
          && this.periodType.equals(that.periodType())
          && this.byteType.equals(that.byteType());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Each field is folded in after multiplying by 1000003, in the same field order as equals, so
    // equal objects always get equal hashes.
    h$ *= 1000003;
    h$ ^= monitoringPath.hashCode();
    h$ *= 1000003;
    // A long is reduced to an int by XOR of its high and low 32 bits; for example 2^32+5 gives 1
    // XOR 5, which is 4.
    h$ ^= (int) ((lowerLimit >>> 32) ^ lowerLimit);
    h$ *= 1000003;
    h$ ^= (int) ((upperLimit >>> 32) ^ upperLimit);
    h$ *= 1000003;
    h$ ^= (int) ((period >>> 32) ^ period);
    h$ *= 1000003;
    h$ ^= periodType.hashCode();
    h$ *= 1000003;
    h$ ^= byteType.hashCode();
    return h$;
  }

  static final class Builder extends MonitoringOptions.Builder {
    private Path monitoringPath;
    private long lowerLimit;
    private long upperLimit;
    private long period;
    private TimeUnit periodType;
    private BinaryByteUnit byteType;
    /**
     * Primitive fields cannot use null to mean unset, so bit 1 marks lowerLimit, bit 2 upperLimit
     * and bit 4 period.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    MonitoringOptions.Builder monitoringPath(Path monitoringPath) {
      // Rejecting null here means a null path can never reach a built object.
      if (monitoringPath == null) {
        throw new NullPointerException("Null monitoringPath");
      }
      this.monitoringPath = monitoringPath;
      return this;
    }
    @Override
    Path monitoringPath() {
      // Throws instead of returning null, so code that reads the path before building fails
      // clearly when it was never given.
      if (monitoringPath == null) {
          throw new IllegalStateException("Property \"monitoringPath\" has not been set");
      }
      return monitoringPath;
    }
    @Override
    MonitoringOptions.Builder lowerLimit(long lowerLimit) {
      this.lowerLimit = lowerLimit;
      // Records that lowerLimit was set, even when the value given is zero.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    MonitoringOptions.Builder upperLimit(long upperLimit) {
      this.upperLimit = upperLimit;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    MonitoringOptions.Builder period(long period) {
      this.period = period;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    MonitoringOptions.Builder periodType(TimeUnit periodType) {
      if (periodType == null) {
        throw new NullPointerException("Null periodType");
      }
      this.periodType = periodType;
      return this;
    }
    @Override
    MonitoringOptions.Builder byteType(BinaryByteUnit byteType) {
      if (byteType == null) {
        throw new NullPointerException("Null byteType");
      }
      this.byteType = byteType;
      return this;
    }
    @Override
    MonitoringOptions autoBuild() {
      // A mask of 7 means all three primitive fields were set; for example, setting only
      // lowerLimit and period leaves 5, and upperLimit is reported missing.
      if (set$0 != 7
          || this.monitoringPath == null
          || this.periodType == null
          || this.byteType == null) {
        // Collects every missing property rather than stopping at the first, so one message names
        // them all, such as "Missing required properties: upperLimit".
        StringBuilder missing = new StringBuilder();
        if (this.monitoringPath == null) {
          missing.append(" monitoringPath");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" lowerLimit");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" upperLimit");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" period");
        }
        if (this.periodType == null) {
          missing.append(" periodType");
        }
        if (this.byteType == null) {
          missing.append(" byteType");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The builder's values are copied into the new object, so later builder calls do not change
      // it.
      return new AutoValue_MonitoringOptions(
          this.monitoringPath,
          this.lowerLimit,
          this.upperLimit,
          this.period,
          this.periodType,
          this.byteType);
    }
  }

}
