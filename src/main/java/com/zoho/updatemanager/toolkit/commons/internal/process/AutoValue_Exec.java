/*
 * Immutable implementation of Exec that keeps each of the thirteen properties in a final field and
 * answers the abstract accessors from them. Its nested Builder collects properties one setter at a
 * time. A null field marks an unset reference property, and a bit in setFlags marks each of the
 * three primitive ones. autoBuild refuses to construct an instance until all required properties
 * are present. Equality and hashing cover every property, and toBuilder goes the other way by
 * loading all fields back into a fresh Builder.
 */
package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Package-private and final; callers reach instances through Exec.builder() and toBuilder().
 */
final class AutoValue_Exec<R> extends Exec<R> {

  private final List<String> command;
  private final Consumer<List<String>> commandLogger;
  private final Map<String, String> environment;
  /**
   * Empty when no working directory was chosen; it is not null, because the builder starts it as
   * Optional.empty() and replaces it only through Optional.of.
   */
  private final Optional<File> directory;
  private final boolean redirectErrorStream;
  private final long timeout;
  private final TimeUnit timeUnit;
  /**
   * Like directory and streamHandler, this is an Optional that stays empty rather than null when
   * the builder never received a value.
   */
  private final Optional<Supplier<ExecutorService>> executorService;
  private final Predicate<Object> processCleaner;
  private final Optional<Supplier<StreamHandler<? extends R>>> streamHandler;
  private final boolean destroyExecutor;
  private final ProcessExecutor<R> executor;
  private final Consumer<ProcessResult<R>> resultLogger;

  /**
   * Called from Builder.autoBuild, which has already checked that every non-Optional reference
   * argument is non-null, so the accessors below do not return null.
   */
  private AutoValue_Exec(
      List<String> command,
      Consumer<List<String>> commandLogger,
      Map<String, String> environment,
      Optional<File> directory,
      boolean redirectErrorStream,
      long timeout,
      TimeUnit timeUnit,
      Optional<Supplier<ExecutorService>> executorService,
      Predicate<Object> processCleaner,
      Optional<Supplier<StreamHandler<? extends R>>> streamHandler,
      boolean destroyExecutor,
      ProcessExecutor<R> executor,
      Consumer<ProcessResult<R>> resultLogger) {
    this.command = command;
    this.commandLogger = commandLogger;
    this.environment = environment;
    this.directory = directory;
    this.redirectErrorStream = redirectErrorStream;
    this.timeout = timeout;
    this.timeUnit = timeUnit;
    this.executorService = executorService;
    this.processCleaner = processCleaner;
    this.streamHandler = streamHandler;
    this.destroyExecutor = destroyExecutor;
    this.executor = executor;
    this.resultLogger = resultLogger;
  }

  @Override
  public List<String> command() {
    return command;
  }

  @Override
  public Consumer<List<String>> commandLogger() {
    return commandLogger;
  }

  @Override
  public Map<String, String> environment() {
    return environment;
  }

  @Override
  public Optional<File> directory() {
    return directory;
  }

  @Override
  public boolean redirectErrorStream() {
    return redirectErrorStream;
  }

  @Override
  public long timeout() {
    return timeout;
  }

  @Override
  public TimeUnit timeUnit() {
    return timeUnit;
  }

  @Override
  public Optional<Supplier<ExecutorService>> executorService() {
    return executorService;
  }

  @Override
  public Predicate<Object> processCleaner() {
    return processCleaner;
  }

  @Override
  public Optional<Supplier<StreamHandler<? extends R>>> streamHandler() {
    return streamHandler;
  }

  @Override
  public boolean destroyExecutor() {
    return destroyExecutor;
  }

  @Override
  public ProcessExecutor<R> executor() {
    return executor;
  }

  @Override
  public Consumer<ProcessResult<R>> resultLogger() {
    return resultLogger;
  }

  @Override
  public String toString() {
    // Lists every property in declaration order; function-valued properties such as commandLogger
    // print through their own toString.
    return "Exec{"
        + "command=" + command + ", "
        + "commandLogger=" + commandLogger + ", "
        + "environment=" + environment + ", "
        + "directory=" + directory + ", "
        + "redirectErrorStream=" + redirectErrorStream + ", "
        + "timeout=" + timeout + ", "
        + "timeUnit=" + timeUnit + ", "
        + "executorService=" + executorService + ", "
        + "processCleaner=" + processCleaner + ", "
        + "streamHandler=" + streamHandler + ", "
        + "destroyExecutor=" + destroyExecutor + ", "
        + "executor=" + executor + ", "
        + "resultLogger=" + resultLogger
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Exec, not only this class, and reads the other side through its accessors.
    // Function-valued properties compare with their own equals, which for a lambda without an
    // override is reference identity.
    if (o instanceof Exec) {
      Exec<?> that = (Exec<?>) o;
      return this.command.equals(that.command())
          && this.commandLogger.equals(that.commandLogger())
          && this.environment.equals(that.environment())
          && this.directory.equals(that.directory())
          && this.redirectErrorStream == that.redirectErrorStream()
          && this.timeout == that.timeout()
          && this.timeUnit.equals(that.timeUnit())
          && this.executorService.equals(that.executorService())
          && this.processCleaner.equals(that.processCleaner())
          && this.streamHandler.equals(that.streamHandler())
          && this.destroyExecutor == that.destroyExecutor()
          && this.executor.equals(that.executor())
          && this.resultLogger.equals(that.resultLogger());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds each property in the same order as equals: the running value is multiplied by 1000003
    // and then XORed with the property's hash, so equal instances get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= command.hashCode();
    h$ *= 1000003;
    h$ ^= commandLogger.hashCode();
    h$ *= 1000003;
    h$ ^= environment.hashCode();
    h$ *= 1000003;
    h$ ^= directory.hashCode();
    h$ *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
    h$ ^= redirectErrorStream ? 1231 : 1237;
    h$ *= 1000003;
    // Folds the 64-bit timeout into 32 bits the way Long.hashCode does; for a timeout of 5 the
    // high half is 0, so the contribution is 5.
    h$ ^= (int) ((timeout >>> 32) ^ timeout);
    h$ *= 1000003;
    h$ ^= timeUnit.hashCode();
    h$ *= 1000003;
    h$ ^= executorService.hashCode();
    h$ *= 1000003;
    h$ ^= processCleaner.hashCode();
    h$ *= 1000003;
    h$ ^= streamHandler.hashCode();
    h$ *= 1000003;
    h$ ^= destroyExecutor ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= executor.hashCode();
    h$ *= 1000003;
    h$ ^= resultLogger.hashCode();
    return h$;
  }

  @Override
  public Exec.Builder<R> toBuilder() {
    // Copies every property into a new Builder that already has all three primitive flags set, so
    // one setter call followed by build() produces a modified copy without repeating the other
    // properties.
    return new AutoValue_Exec.Builder<>(this);
  }

  /**
   * Mutable staging area for one Exec. Reference properties start null, which autoBuild treats as
   * unset. The exceptions are directory, executorService and streamHandler, which start empty and
   * are therefore optional.
   */
  static final class Builder<R> extends Exec.Builder<R> {
    private List<String> command;
    private Consumer<List<String>> commandLogger;
    private Map<String, String> environment;
    private Optional<File> directory = Optional.empty();
    private boolean redirectErrorStream;
    private long timeout;
    private TimeUnit timeUnit;
    private Optional<Supplier<ExecutorService>> executorService = Optional.empty();
    private Predicate<Object> processCleaner;
    private Optional<Supplier<StreamHandler<? extends R>>> streamHandler = Optional.empty();
    private boolean destroyExecutor;
    private ProcessExecutor<R> executor;
    private Consumer<ProcessResult<R>> resultLogger;
    /**
     * Bit set for the primitive properties, which have no null state: 1 marks redirectErrorStream,
     * 2 marks timeout and 4 marks destroyExecutor, so 7 means all three were given.
     */
    private byte setFlags;
    Builder() {
    }
    /**
     * The source already holds every required property, so the flags go straight to 7 and
     * autoBuild accepts this builder without further calls.
     */
    Builder(Exec<R> source) {
      this.command = source.command();
      this.commandLogger = source.commandLogger();
      this.environment = source.environment();
      this.directory = source.directory();
      this.redirectErrorStream = source.redirectErrorStream();
      this.timeout = source.timeout();
      this.timeUnit = source.timeUnit();
      this.executorService = source.executorService();
      this.processCleaner = source.processCleaner();
      this.streamHandler = source.streamHandler();
      this.destroyExecutor = source.destroyExecutor();
      this.executor = source.executor();
      this.resultLogger = source.resultLogger();
      setFlags = (byte) 7;
    }
    @Override
    public Exec.Builder<R> command(List<String> command) {
      // Null is refused so that a null field can only mean the property was never set; the other
      // required reference setters follow the same rule.
      if (command == null) {
        throw new NullPointerException("Null command");
      }
      this.command = command;
      return this;
    }
    @Override
    public List<String> command() {
      // Throws instead of returning null before any command is set. Exec.Builder.build calls this
      // first, so a missing command surfaces as this IllegalStateException rather than as
      // autoBuild's missing-property message.
      if (command == null) {
        throw new IllegalStateException("Property \"command\" has not been set");
      }
      return command;
    }
    @Override
    public Exec.Builder<R> commandLogger(Consumer<List<String>> commandLogger) {
      if (commandLogger == null) {
        throw new NullPointerException("Null commandLogger");
      }
      this.commandLogger = commandLogger;
      return this;
    }
    @Override
    public Exec.Builder<R> environment(Map<String, String> environment) {
      if (environment == null) {
        throw new NullPointerException("Null environment");
      }
      this.environment = environment;
      return this;
    }
    @Override
    public Map<String, String> environment() {
      // Same unset check as command(); build() reads the environment here to wrap it, so a builder
      // whose environment was never set fails at this point.
      if (environment == null) {
        throw new IllegalStateException("Property \"environment\" has not been set");
      }
      return environment;
    }
    @Override
    public Exec.Builder<R> directory(File directory) {
      // Optional.of throws NullPointerException on null, so a null directory is refused; leaving
      // this setter uncalled keeps the empty default.
      this.directory = Optional.of(directory);
      return this;
    }
    @Override
    public Exec.Builder<R> redirectErrorStream(boolean redirectErrorStream) {
      this.redirectErrorStream = redirectErrorStream;
      // Records that the property was set even when the value is false, which the boolean field
      // alone could not show.
      setFlags |= 1;
      return this;
    }
    @Override
    public Exec.Builder<R> timeout(long timeout) {
      this.timeout = timeout;
      // Any long is accepted, including zero and negative values; bit 2 only records that some
      // value was supplied.
      setFlags |= 2;
      return this;
    }
    @Override
    public Exec.Builder<R> timeUnit(TimeUnit timeUnit) {
      if (timeUnit == null) {
        throw new NullPointerException("Null timeUnit");
      }
      this.timeUnit = timeUnit;
      return this;
    }
    @Override
    public Exec.Builder<R> executorService(Supplier<ExecutorService> executorService) {
      // Stores the supplier itself rather than an ExecutorService; a null supplier is refused by
      // Optional.of.
      this.executorService = Optional.of(executorService);
      return this;
    }
    @Override
    public Exec.Builder<R> processCleaner(Predicate<Object> processCleaner) {
      if (processCleaner == null) {
        throw new NullPointerException("Null processCleaner");
      }
      this.processCleaner = processCleaner;
      return this;
    }
    @Override
    public Exec.Builder<R> streamHandler(Supplier<StreamHandler<? extends R>> streamHandler) {
      this.streamHandler = Optional.of(streamHandler);
      return this;
    }
    @Override
    public Exec.Builder<R> destroyExecutor(boolean destroyExecutor) {
      this.destroyExecutor = destroyExecutor;
      // Bit 4; Exec.builder() already supplies true, so this check matters for builders started
      // without those defaults.
      setFlags |= 4;
      return this;
    }
    @Override
    public Exec.Builder<R> executor(ProcessExecutor<R> executor) {
      if (executor == null) {
        throw new NullPointerException("Null executor");
      }
      this.executor = executor;
      return this;
    }
    @Override
    public Exec.Builder<R> resultLogger(Consumer<ProcessResult<R>> resultLogger) {
      if (resultLogger == null) {
        throw new NullPointerException("Null resultLogger");
      }
      this.resultLogger = resultLogger;
      return this;
    }
    @Override
    Exec<R> autoBuild() {
      // The fast path checks the flag byte and every required reference in one condition; the
      // Optional properties are not examined because they cannot be null.
      if (setFlags != 7
          || command == null
          || commandLogger == null
          || environment == null
          || timeUnit == null
          || processCleaner == null
          || executor == null
          || resultLogger == null) {
        // Names each missing property with a leading space, in declaration order; with only
        // timeout and executor unset the message is "Missing required properties: timeout
        // executor".
        StringBuilder missing = new StringBuilder();
        if (command == null) {
          missing.append(" command");
        }
        if (commandLogger == null) {
          missing.append(" commandLogger");
        }
        if (environment == null) {
          missing.append(" environment");
        }
        if ((setFlags & 1) == 0) {
          missing.append(" redirectErrorStream");
        }
        if ((setFlags & 2) == 0) {
          missing.append(" timeout");
        }
        if (timeUnit == null) {
          missing.append(" timeUnit");
        }
        if (processCleaner == null) {
          missing.append(" processCleaner");
        }
        if ((setFlags & 4) == 0) {
          missing.append(" destroyExecutor");
        }
        if (executor == null) {
          missing.append(" executor");
        }
        if (resultLogger == null) {
          missing.append(" resultLogger");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The new value receives the builder's current references; later setter calls on this
      // builder replace its fields but leave the built instance unchanged.
      return new AutoValue_Exec<>(
          this.command,
          this.commandLogger,
          this.environment,
          this.directory,
          this.redirectErrorStream,
          this.timeout,
          this.timeUnit,
          this.executorService,
          this.processCleaner,
          this.streamHandler,
          this.destroyExecutor,
          this.executor,
          this.resultLogger);
    }
  }

}
