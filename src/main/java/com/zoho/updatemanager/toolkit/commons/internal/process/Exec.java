/*
 * Describes one external command run as an immutable value: the command line, environment, working
 * directory, timeout, output handling, logging, and the ProcessExecutor that performs the run.
 * builder() fills in defaults and the Builder setters adjust them. build() then validates the
 * command and freezes the command list and environment before the checked construction step.
 * execute() passes the whole description to executor(), which returns a ProcessResult typed by R,
 * the result type of the chosen stream handler.
 */
package com.zoho.updatemanager.toolkit.commons.internal.process;

import com.google.auto.value.AutoValue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.NonNull;

@AutoValue
public abstract class Exec<R> {

  public abstract List<String> command();

  public abstract Consumer<List<String>> commandLogger();

  public abstract Map<String, String> environment();

  public abstract Optional<File> directory();

  public abstract boolean redirectErrorStream();

  public abstract long timeout();

  public abstract TimeUnit timeUnit();

  public abstract Optional<Supplier<ExecutorService>> executorService();

  public abstract Predicate<Object> processCleaner();

  public abstract Optional<Supplier<StreamHandler<? extends R>>> streamHandler();

  public abstract boolean destroyExecutor();

  public abstract ProcessExecutor<R> executor();

  public abstract Consumer<ProcessResult<R>> resultLogger();

  /**
   * Adds no logic of its own; what the run does with these properties is decided by executor(),
   * which receives this object.
   */
  public ProcessResult<R> execute() throws Exception {
    return executor().execute(this);
  }

  public abstract Builder<R> toBuilder();

  public static <R> Builder<R> builder(List<String> command) {
    return Exec.<R>builder().command(command);
  }

  /**
   * Arrays.asList wraps the varargs, so calling this with no arguments yields an empty command
   * that build() later rejects.
   */
  public static <R> Builder<R> builder(String... command) {
    return Exec.<R>builder().command(command);
  }

  /**
   * Defaults are no-op command and result loggers, an empty environment, a timeout of 0 seconds, a
   * separate error stream, destroyExecutor true and a new JavaProcessExecutor. resultLogger is set
   * twice, and the later no-op wins. The process cleaner returns true for anything that is not a
   * Process and for a Process that is no longer alive, so only a live Process tests false.
   */
  public static <R> Builder<R> builder() {
    return new AutoValue_Exec.Builder<R>()
        .commandLogger(cmds -> {})
        .environment(Collections.emptyMap())
        .timeout(0, TimeUnit.SECONDS)
        .redirectErrorStream(false)
        .resultLogger(logger -> {})
        .destroyExecutor(true)
        .processCleaner(p -> !(p instanceof Process) || !((Process) p).isAlive())
        .executor(new JavaProcessExecutor<>())
        .resultLogger(result -> {});
  }

  @AutoValue.Builder
  public abstract static class Builder<R> {

    public Builder<R> command(String... command) {
      // Arrays.asList gives a fixed-size list backed by the array; build() later wraps it in an
      // unmodifiable view.
      command(Arrays.asList(command));
      return this;
    }

    public abstract Builder<R> command(List<String> command);

    public abstract List<String> command();

    public Builder<R> logCommand(Logger logger) {
      // Logs at INFO with the command list as the {0} parameter.
      return commandLogger(cmds -> logger.log(Level.INFO, "Going to execute process :: {0}", cmds));
    }

    public abstract Builder<R> commandLogger(Consumer<List<String>> commandLogger);

    public abstract Map<String, String> environment();

    public Builder<R> environment(@NonNull Properties properties) {
      Map<String, String> environment = new HashMap<>(properties.size());
      for (Map.Entry<Object, Object> entry : properties.entrySet()) {
        String key = String.valueOf(entry.getKey());
        String value = String.valueOf(entry.getValue());
        environment.put(key, value);
      }
      environment(environment);
      return this;
    }

    public abstract Builder<R> environment(Map<String, String> environment);

    public abstract Builder<R> directory(File directory);

    public Builder<R> directory(Path directory) {
      return directory(directory.toFile());
    }

    public abstract Builder<R> redirectErrorStream(boolean redirectErrorStream);

    public Builder<R> timeout(long timeout, TimeUnit timeUnit) {
      // Sets both parts together; timeUnit must be non-null, while the timeout value is stored as
      // given.
      return timeout(timeout).timeUnit(timeUnit);
    }

    public abstract Builder<R> timeout(long timeout);

    public abstract Builder<R> timeUnit(TimeUnit timeUnit);

    /**
     * Reinterprets this same builder as producing StreamContent through an unchecked cast, so
     * callers must continue with the returned reference. Each supplier call builds a fresh list
     * handler, so collected strings are not shared between calls.
     */
    @SuppressWarnings("unchecked")
    public Builder<StreamContent> withContent() {
      return ((Builder<StreamContent>) this).streamHandler(() -> StreamHandlers.streamHandler(ContentHandlers.listContentHandler()));
    }

    @SuppressWarnings("unchecked")
    public Builder<StreamContent> withContent(Logger logger) {
      return ((Builder<StreamContent>) this).streamHandler(() -> StreamHandlers.streamHandler(ContentHandlers.listContentAndLogHandler(logger)));
    }

    @SuppressWarnings("unchecked")
    public Builder<Void> logContent(Logger logger) {
      return ((Builder<Void>) this).streamHandler(() -> StreamHandlers.streamHandler(ContentHandlers.logContentHandler(logger)));
    }

    public abstract Builder<R> streamHandler(Supplier<StreamHandler<? extends R>> streamHandler);

    public abstract Builder<R> processCleaner(Predicate<Object> processCleaner);

    public abstract Builder<R> executorService(Supplier<ExecutorService> executorService);

    public abstract Builder<R> destroyExecutor(boolean destroyExecutor);

    public abstract Builder<R> executor(ProcessExecutor<R> executor);

    public Builder<R> logResult(Logger logger) {
      // Logs the exit value and error state at INFO through a parameter array, replacing any
      // earlier result logger.
      return resultLogger(result -> logger.log(Level.INFO, "Process Exited With Value :: {0} and Error Status :: {1}", new Object[] {result.exitValue(),
          result.errorState()}));
    }

    public abstract Builder<R> resultLogger(Consumer<ProcessResult<R>> resultLogger);

    abstract Exec<R> autoBuild();

    /**
     * Order matters here. command() throws IllegalStateException if the command was never set.
     * Then an empty list or any null element is rejected with IllegalArgumentException; for
     * example, builder("ls", null) fails with "Command cannot contain null". Only after that are
     * command and environment replaced by unmodifiable views and the remaining properties checked
     * by autoBuild.
     */
    public Exec<R> build() {
      List<String> command = command();
      if (command == null || command.isEmpty()) {
        throw new IllegalArgumentException("Command to be executed cannot be empty");
      }
      if (command.stream().anyMatch(c -> c == null)) {
        throw new IllegalArgumentException("Command cannot contain null");
      }
      // The views wrap the caller's list and map instead of copying them, so the built Exec cannot
      // change them, but later changes made by the caller stay visible.
      command(Collections.unmodifiableList(command));
      environment(Collections.unmodifiableMap(environment()));
      return autoBuild();
    }
  }
}
