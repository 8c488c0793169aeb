package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Factory for stream handlers that pass output lines to a ContentHandler and flag warning or fatal
 * errors from line predicates.
 */
public class StreamHandlers {

    /**
     * <b>StreamHandler.Builder used to build the {@link StreamHandler}.</b>
     *
     * <table border="1" cellspacing="0" cellpadding="0">
     *   <caption><b>INSTANCE:</b></caption>
     *   <tr><td><center>0.</center></td><td>outputContent(byte[])/outputContent(String)</td><td>Content write into output stream, if used.</td></tr>
     *   <tr><td><center>0.0.</center></td><td>outputContent(byte[])</td><td>Handy to pass the byte array.</td></tr>
     *   <tr><td><center>0.1.</center></td><td>outputContent(String)</td><td>Convenient to pass content as UTF-8 encoded byte array.</td></tr>
     *   <tr><td><center>1.</center></td><td>{@link Builder#contentHandler(ContentHandler)}</td><td>To customize {@link StreamHandler#result()}.</td></tr>
     *   <tr><td><center>2.</center></td><td>{@link Builder#readAsBytes(boolean)}</td><td>If you want your {@link StreamHandler} to read from stream as bytes.</td></tr>
     *   <tr><td><center>3.</center></td><td>{@link Builder#warningError(Predicate)}</td><td>To customize warning error.</td></tr>
     *   <tr><td><center>4.</center></td><td>{@link Builder#fatalError(Predicate)}</td><td>To customize fatal error.</td></tr>
     * </table>
     *
     * @param <R>   Generic type to hold a custom return type.
     */
    public static <R> Builder<R> builder() {
        return new Builder<>();
    }

    /**
     * <b>StreamHandler.Builder used to build the {@link StreamHandler}.</b>
     *
     * <b>INSTANCE:</b>
     * <ol>
     *     <li>outputContent(byte[])/outputContent(String) - Content write into output stream, if used.</li>
     *     <li>0.0. outputContent(byte[]) - Handy to pass the byte array.</li>
     *     <li>0.1. outputContent(String) - Convenient to pass content as UTF-8 encoded byte array.</li>
     *     <li>1. {@link #contentHandler(ContentHandler)} - To customize {@link StreamHandler#result()}.</li>
     *     <li>2. {@link #readAsBytes(boolean)} - If you want your {@link StreamHandler} to read from stream as bytes.</li>
     *     <li>3. {@link #warningError(Predicate)} - To customize warning error.</li>
     *     <li>4. {@link #fatalError(Predicate)} - To customize fatal error.</li>
     * </ol>
     *
     * @param <R>   Generic type to hold a custom return type.
     */
    public static class Builder<R> {

        /**
         * Stays null unless non-null content is given, so nothing is written and the process input
         * stays open.
         */
        private Supplier<byte[]> outputContent;
        /**
         * Defaults to a dummy handler, so the content handler is never null unless a State is
         * built elsewhere with null.
         */
        private ContentHandler<R> contentHandler = ContentHandlers.dummy();
        private boolean readAsBytes = false;
        private Predicate<? extends CharSequence> warningError;
        private Predicate<? extends CharSequence> fatalError;

        private Builder() { }

        /**
         * <b>To set output content</b>
         *
         * @param bytes Bytes to copy as output content.
         *
         * @return  {@link Builder<R>}.
         */
        public Builder<R> outputContent(byte[] bytes) {
            // A null argument keeps any earlier content rather than clearing it.
            if (bytes != null) {
                this.outputContent = () -> bytes;
            }
            return this;
        }

        /**
         * <b>To set output content</b>
         *
         * @param content   A string as a content to write into the output stream
         *
         * @return  {@link Builder<R>}.
         */
        public Builder<R> outputContent(String content) {
            return content == null ? this : outputContent(content.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * <b>To set content handler</b>
         *
         * @param contentHandler  Content handler receiving the stream content
         *
         * @return  {@link Builder<R>}.
         */
        public Builder<R> contentHandler(@NonNull ContentHandler<R> contentHandler) {
            this.contentHandler = contentHandler;
            return this;
        }

        /**
         * <b>Set to true if you want to read from stream as bytes</b>
         *
         * @param readAsBytes   Specify if you want to read from stream as bytes.
         *
         * @return  {@link Builder<R>}.
         */
        public Builder<R> readAsBytes(boolean readAsBytes) {
            this.readAsBytes = readAsBytes;
            return this;
        }

        /**
         * <b>To set warning error predicate</b>
         *
         * @param warningError  Warning error predicate
         *
         * @return  {@link Builder<R>}.
         */
        public Builder<R> warningError(Predicate<? extends CharSequence> warningError) {
            this.warningError = warningError;
            return this;
        }

        /**
         * <b>To set fatal error predicate</b>
         *
         * @param fatalError  Fatal error predicate
         *
         * @return  {@link Builder<R>}.
         */
        public Builder<R> fatalError(Predicate<? extends CharSequence> fatalError) {
            this.fatalError = fatalError;
            return this;
        }

        /**
         * <b>To build the {@link StreamHandler}</b>
         *
         * @return  {@link StreamHandler < R >}
         */
        public StreamHandler<R> build() {
            // Byte-wise reading exists only to catch a fatal error mid-line, and its loop calls
            // fatalError without a null check.
            if (readAsBytes && fatalError == null) {
                throw new IllegalStateException("readAsBytes should only be used with fatalError");
            }
            // Both reading modes hand the predicates a String, so the unchecked casts hold for
            // predicates typed on String or CharSequence.
            State<R> state = new State<>(outputContent, contentHandler, readAsBytes, (Predicate<CharSequence>) warningError, (Predicate<CharSequence>) fatalError);
            return streamHandler(state);
        }
    }

    @AllArgsConstructor
    private static class State<R> {

        private final Supplier<byte[]> outputContent;
        private final ContentHandler<R> contentHandler;
        private final boolean readAsBytes;
        private final Predicate<CharSequence> warningError;
        private final Predicate<CharSequence> fatalError;
    }

    private static abstract class AbstractStreamHandler<R> implements StreamHandler<R> {

        /**
         * Each handler owns one ErrorState shared by its stream-reading methods, which may run on
         * different threads.
         */
        protected final ErrorState errorState = new ErrorState();

        @Override
        public void onOutputStream(Supplier<OutputStream> outputStreamSupplier) {}

        @Override
        public ErrorState errorState() {
            return errorState;
        }

        @Override
        public void cleanup() {}
    }

    @RequiredArgsConstructor
    private static abstract class OutputStreamHandler<R> extends AbstractStreamHandler<R> {

        private final State<R> state;

        @Override
        public void onOutputStream(Supplier<OutputStream> outputStreamSupplier) {
            if (state.outputContent != null) {
                writeToOutput(outputStreamSupplier, state.outputContent);
            }
        }

        @Override
        public R result() {
            return state.contentHandler == null ? null : state.contentHandler.result();
        }
    }

    private static <R> StreamHandler<R> streamHandler(State<R> state) {
        // Selects one of three variants: byte-wise with early fatal check, plain line reading
        // without predicates, or line reading with predicates.
        if (state.readAsBytes) {
            return new OutputStreamHandler<R>(state) {

                @Override
                public void onInputStream(Supplier<InputStream> inputStreamSupplier) {
                    // A null handler gets a no-op consumer so reading continues and error checks
                    // still run.
                    Consumer<String> consumer = state.contentHandler == null ? s -> {} : state.contentHandler::onInputContent;
                    forStreamErrorCheck(inputStreamSupplier, consumer);
                }

                @Override
                public void onErrorStream(Supplier<InputStream> errorStreamSupplier) {
                    Consumer<String> consumer = state.contentHandler == null ? s -> {} : state.contentHandler::onErrorContent;
                    forStreamErrorCheck(errorStreamSupplier, consumer);
                }

                // Reads byte by byte so the fatal error predicate is checked while a line is still incomplete.
                private void forStreamErrorCheck(Supplier<InputStream> streamSupplier, Consumer<String> consumer) {
                    try (InputStream inputStream = streamSupplier.get()) {
                        StringBuilder sb = new StringBuilder();
                        int read = inputStream.read();
                        while (read != -1) {
                            // Each byte becomes a char on its own, so multi-byte UTF-8 text is not
                            // decoded correctly here.
                            char data = (char) read;
                            if (data == '\n') {
                                // Empty lines are dropped; the buffer is reset either way.
                                if (sb.length() != 0) {
                                    logLine(sb, consumer);
                                }
                                sb.setLength(0);
                            } else {
                                sb.append(data);

                                // The predicates see the partial line after every byte, so "ERR"
                                // can match before the rest of the line arrives.
                                if (state.warningError != null && state.warningError.test(sb.toString())) {
                                    errorState.errorState(ErrorState.STATE.ERROR);
                                }

                                // On a fatal match the partial line is passed on and reading
                                // stops, leaving the rest of the stream unread.
                                if (state.fatalError.test(sb.toString())) {
                                    logLine(sb, consumer);
                                    errorState.errorState(ErrorState.STATE.ERROR_FATAL);
                                    break;
                                }
                            }
                            read = inputStream.read();
                        }
                        // Passes on a trailing line that has no final newline; skipped after a
                        // fatal break, since read is not -1 then.
                        if (read == -1 && sb.length() != 0) {
                            logLine(sb, consumer);
                        }
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }

                private void logLine(StringBuilder sb, Consumer<String> consumer) {
                    String line = sb.toString();
                    // Strips a trailing carriage return so CRLF input gives the same lines as LF.
                    if (line.endsWith("\r") || line.endsWith("\n")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    consumer.accept(line);
                }
            };
        } else if (state.fatalError == null && state.warningError == null) {
            return new OutputStreamHandler<R>(state) {
                @Override
                public void onInputStream(Supplier<InputStream> inputStreamSupplier) {
                    // With a null content handler the stream is not read at all.
                    if (state.contentHandler != null) {
                        onStream(inputStreamSupplier, state.contentHandler::onInputContent);
                    }
                }

                @Override
                public void onErrorStream(Supplier<InputStream> errorStreamSupplier) {
                    if (state.contentHandler != null) {
                        onStream(errorStreamSupplier, state.contentHandler::onErrorContent);
                    }
                }
            };
        } else {
            return new OutputStreamHandler<R>(state) {

                // A null predicate makes its consumer a no-op, so only one of warning or fatal
                // needs to be set.
                private final Consumer<CharSequence> warningErrorConsumer =
                        constructConsumer(state.warningError, () -> errorState.errorState(ErrorState.STATE.ERROR));

                private final Consumer<CharSequence> fatalErrorConsumer =
                        constructConsumer(state.fatalError, () -> errorState.errorState(ErrorState.STATE.ERROR_FATAL));

                private Consumer<CharSequence> constructConsumer(Predicate<CharSequence> predicate, Runnable runnable) {
                    return line -> {
                        if (predicate != null && predicate.test(line)) {
                            runnable.run();
                        }
                    };
                }

                // Reading continues only until the fatal state is set, including by the other
                // stream.
                private final Predicate<String> errorStatePredicate = s -> errorState.errorState() != ErrorState.STATE.ERROR_FATAL;

                @Override
                public void onInputStream(Supplier<InputStream> inputStreamSupplier) {
                    Consumer<String> consumer = state.contentHandler == null ? s -> {} : state.contentHandler::onInputContent;
                    onStream(inputStreamSupplier, consumer, warningErrorConsumer, fatalErrorConsumer, errorStatePredicate);
                }

                @Override
                public void onErrorStream(Supplier<InputStream> errorStreamSupplier) {
                    Consumer<String> consumer = state.contentHandler == null ? s -> {} : state.contentHandler::onErrorContent;
                    onStream(errorStreamSupplier, consumer, warningErrorConsumer, fatalErrorConsumer, errorStatePredicate);
                }
            };
        }
    }

    private static void onStream(Supplier<InputStream> streamSupplier, Consumer<String> consumer,
                                 Consumer<CharSequence> warningErrorConsumer, Consumer<CharSequence> fatalErrorConsumer,
                                 Predicate<String> errorStatePredicate) {
        String line;
        // Bytes are decoded with the platform default charset, not UTF-8.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(streamSupplier.get()))) {
            while ((line = br.readLine()) != null) {
                // The line is handed on before the checks, so a fatal line still reaches the
                // content handler.
                consumer.accept(line);

                warningErrorConsumer.accept(line);

                fatalErrorConsumer.accept(line);

                // The check runs after both error consumers, so a line matching fatal stops
                // reading right after it is handled.
                if (!errorStatePredicate.test(line)) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void onStream(Supplier<InputStream> streamSupplier, Consumer<String> consumer) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(streamSupplier.get()))) {
            br.lines().forEach(consumer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeToOutput(Supplier<OutputStream> outputStreamSupplier, Supplier<byte[]> outputContent) {
        // The stream is closed after writing, sending end-of-input to the process.
        try (OutputStream os = outputStreamSupplier.get()) {
            os.write(outputContent.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * <b>To build the {@link StreamHandler}</b>
     *
     * @param contentHandler    A ContentHandler instance.
     * @param <R>   Generic type.
     *
     * @return  {@link StreamHandler<R>}
     */
    public static <R> StreamHandler<R> streamHandler(@NonNull ContentHandler<R> contentHandler) {
        // Builds a handler with no output content and no error predicates, so it only passes lines
        // to the content handler.
        State<R> state = new State<>(null, contentHandler, false, null, null);
        return streamHandler(state);
    }
}
