package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * <b>JavaProcessExecutor</b> is a {@link ProcessExecutor} that runs the command through a {@link ProcessBuilder}.
 *
 * @param <R> Custom response.
 *            <br/>
 *            To return the content of the output as a custom return type.
 *            <br/><br/>
 *
 */
public class JavaProcessExecutor<R> implements ProcessExecutor<R> {

    /**
     * <b>Create the OS specific process using {@link #createProcessBuilder(Exec)} and handle the input, output and error streams. </b>
     * <table border="1">
     *   <caption><b>The implementation can be stated in four steps as follows:</b></caption>
     *   <tr><td><b>Step</b></td><td></td><td><b>Operation</b></td></tr>
     *   <tr><td>1</td><td></td><td>Log the command</td></tr>
     *   <tr><td>2</td><td></td><td>Create the process passing the command</td></tr>
     *   <tr><td>3</td><td></td><td>Invoke {@link #execute(Process, Exec)} method to complete the execution</td></tr>
     *   <tr><td>4</td><td></td><td>Log the result</td></tr>
     * </table>
     *
     * @param exec  {@link Exec} to know, Command is passed for executing with Process class.
     *
     * @return {@link ProcessResult}
     *
     * @throws Exception    Will throws the exception if any.
     */
    @Override
    public ProcessResult<R> execute(Exec<R> exec) throws Exception {
        // The command is logged before the process starts, so it is recorded even when start()
        // throws.
        exec.commandLogger().accept(exec.command());

        Process process = createProcess(exec);
        ProcessResult<R> processResult = execute(process, exec);

        exec.resultLogger().accept(processResult);

        return processResult;
    }

    /**
     * <b>Return the OS specific process using {@link #createProcessBuilder(Exec)}. </b>
     *
     * @param exec  {@link Exec} to know, Command is passed for executing with Process class.
     *
     * @return {@link Process}
     *
     * @throws Exception    Will throws the exception if any.
     */
    protected Process createProcess(Exec<R> exec) throws Exception {
        ProcessBuilder processBuilder = createProcessBuilder(exec);

        return processBuilder.start();
    }

    /**
     * <b>Return the OS specific process builder. </b>
     *
     * @param exec  {@link Exec} to know, Command is passed for executing with Process class.
     *
     * @return {@link ProcessBuilder}
     */
    protected ProcessBuilder createProcessBuilder(Exec<R> exec) {
        // Error output is merged into standard output, so getErrorStream() on the started process
        // yields no data and onErrorStream sees an empty stream.
        ProcessBuilder pb = new ProcessBuilder(exec.command());
        // The result of map is discarded; it is used only for the side effect of setting the
        // working directory when one is present.
        exec.directory().map(dir -> pb.directory(dir.getAbsoluteFile()));
        // The given environment is layered over the inherited one; entries with the same key
        // replace the inherited value.
        pb.environment().putAll(exec.environment());
        pb.redirectErrorStream(true);

        return pb;
    }

    /**
     * <b>Runs the process, handling its streams only if the {@link Exec} has a stream handler.</b>
     *
     * @param process   {@link Process} to do the operations with execution.
     * @param exec  {@link Exec} to construct the {@link ProcessResult}.
     *
     * @return  {@link ProcessResult}
     *
     * @throws InterruptedException
     *
     */
    protected ProcessResult<R> execute(Process process, Exec<R> exec) throws InterruptedException {
        // Without a stream handler nothing reads the process output, so a process that fills its
        // pipe buffer may block in simpleExecute.
        return exec.streamHandler().isPresent() ?
                executeAndCheckContent(process, exec) :
                simpleExecute(process, exec);
    }

    /**
     * <b>Waits for the process to end without reading its streams.</b>
     *
     * @param process   {@link Process} to do the operations with execution.
     * @param exec  {@link Exec} to construct the {@link ProcessResult}.
     *
     * @return  {@link ProcessResult}
     *
     * @throws InterruptedException
     *
     */
    private ProcessResult<R> simpleExecute(Process process, Exec<R> exec) throws InterruptedException {
        // Waits with no timeout; interruption propagates as InterruptedException without
        // destroying the process.
        int exitValue = process.waitFor();
        // The error state is always NO_ERROR and the result is always null on this path, since no
        // output is inspected.
        process.destroy();
        boolean cleanup = exec.processCleaner().test(process);

        return new ProcessResult<>(exitValue, ErrorState.STATE.NO_ERROR, cleanup, null);
    }

    /**
     * <b>Passes the process streams to the stream handler, on the executor service if one is given,
     * and cleans up the process on a fatal error or after the timeout.</b>
     *
     * @param process   {@link Process} to do the operations with execution.
     * @param exec  {@link Exec} to construct the {@link ProcessResult}.
     *
     * @return  {@link ProcessResult}
     *
     * @throws InterruptedException
     *
     */
    protected ProcessResult<R> executeAndCheckContent(Process process, Exec<R> exec) throws InterruptedException {
        // cleanup starts true but is replaced by the cleaner's answer whenever processCleanup
        // runs; doneCleanup guards against cleaning twice on the normal path.
        boolean cleanup = true;
        boolean doneCleanup = false;

        Optional<Supplier<ExecutorService>> executorServiceSupplier = exec.executorService();
        // The handler is obtained once, so all three streams share one handler and one ErrorState.
        StreamHandler<? extends R> streamHandler = exec.streamHandler().get().get();
        ErrorState errorState = streamHandler.errorState();

        int exitValue;
        try {
            if (executorServiceSupplier.isPresent()) {
                ExecutorService executorService = executorServiceSupplier.get().get();
                try {
                    // Each stream is handled on its own task, so a full output pipe cannot stall
                    // reading of the others.
                    Future<?> outputFuture = executorService.submit(() -> streamHandler.onOutputStream(process::getOutputStream));
                    Future<?> errorFuture = executorService.submit(() -> streamHandler.onErrorStream(process::getErrorStream));
                    Future<?> inputFuture = executorService.submit(() -> streamHandler.onInputStream(process::getInputStream));

                    // A timeout of zero or less means no limit: poll once a second until all three
                    // tasks finish or a fatal error is seen.
                    if (exec.timeout() <= 0) {
                        long oneSecondInMillis = TimeUnit.SECONDS.toMillis(1);
                        while (true) {
                            if (outputFuture.isDone() && errorFuture.isDone() && inputFuture.isDone()) {
                                process.waitFor();
                                break;
                            } else if (errorState.errorState() == ErrorState.STATE.ERROR_FATAL) {
                                cleanup = processCleanup(process, streamHandler, exec);
                                doneCleanup = true;
                                break;
                            } else {
                                // Interrupts during this sleep are swallowed, so the loop keeps
                                // polling; only the task results or a fatal error end it.
                                sleep(oneSecondInMillis);
                            }
                        }
                    } else {
                        // With a timeout the process is destroyed once it ends or the time runs
                        // out, whichever comes first; if it ended, the readers get the rest of the
                        // timeout to finish first.
                        long deadline = System.nanoTime() + exec.timeUnit().toNanos(exec.timeout());
                        if (process.waitFor(exec.timeout(), exec.timeUnit())) {
                            while (!(outputFuture.isDone() && errorFuture.isDone() && inputFuture.isDone()) && System.nanoTime() < deadline) {
                                sleep(TimeUnit.SECONDS.toMillis(1));
                            }
                        }
                        cleanup = processCleanup(process, streamHandler, exec);
                        doneCleanup = true;
                    }
                } finally {
                    // The executor is left running when destroyExecutor is false, so a
                    // caller-owned pool can be reused.
                    if (exec.destroyExecutor()) {
                        executorService.shutdown();
                    }
                }
            } else {
                // Without an executor the streams are handled in sequence on this thread: output
                // first, then error, then input.
                streamHandler.onOutputStream(process::getOutputStream);

                if (exec.timeout() <= 0) {
                    streamHandler.onErrorStream(process::getErrorStream);
                    // A fatal error on the error stream destroys the process, and the input stream
                    // read that follows then returns at once.
                    if (errorState.errorState() == ErrorState.STATE.ERROR_FATAL) {
                        cleanup = processCleanup(process, streamHandler, exec);
                        doneCleanup = true;
                    }

                    streamHandler.onInputStream(process::getInputStream);
                    if (errorState.errorState() == ErrorState.STATE.ERROR_FATAL) {
                        cleanup = processCleanup(process, streamHandler, exec);
                        doneCleanup = true;
                    }

                    // A fatal error may already have triggered cleanup, in which case this only
                    // waits for the destroyed process to end.
                    process.waitFor();
                } else {
                    // Here the streams other than output are never read, so the process output
                    // goes undrained until the timeout destroys it.
                    process.waitFor(exec.timeout(), exec.timeUnit());
                    cleanup = processCleanup(process, streamHandler, exec);
                    doneCleanup = true;
                }
            }
            if (!doneCleanup) {
                cleanup = processCleanup(process, streamHandler, exec);
            }
            // exitValue() throws IllegalThreadStateException if the process is still running,
            // which the catch below handles by cleaning up and rethrowing.
            exitValue = process.exitValue();
        } catch (Exception e) {
            // Cleanup runs on any failure so the process is not left alive; a cleanup failure is
            // attached as suppressed to the original exception.
            try {
                processCleanup(process, streamHandler, exec);
            } catch (Exception e1) {
                e.addSuppressed(e1);
                throw e;
            }
            throw e;
        }

        return new ProcessResult<>(exitValue, errorState.errorState(), cleanup, streamHandler.result());
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignore) {

        }
    }

    /**
     * Destroys the process, releases handler resources, then reports whether the cleaner judged
     * the cleanup successful.
     */
    protected boolean processCleanup(Process process, StreamHandler<? extends R> streamHandler, Exec<R> exec) {
        process.destroy();
        streamHandler.cleanup();
        return exec.processCleaner().test(process);
    }
}
