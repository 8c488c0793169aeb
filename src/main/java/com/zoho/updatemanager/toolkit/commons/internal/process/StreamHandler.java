package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Supplier;

/**
 * <b>StreamHandler can handle the content from the streams of a {@link Process}</b>
 *
 * @param <R>   Custom response.
 *              <br/>
 *              To return the content of the output as a custom return type.
 *              <br/><br/>
 *
 */
public interface StreamHandler<R> {

    /**
     * Called first, before the readers, to feed the process standard input.
     */
    void onOutputStream(Supplier<OutputStream> outputStreamSupplier);

    /**
     * Reads the process standard output; the name follows Process.getInputStream.
     */
    void onInputStream(Supplier<InputStream> inputStreamSupplier);

    void onErrorStream(Supplier<InputStream> errorStreamSupplier);

    /**
     * Shared mutable state that the executor polls to detect a fatal error while streams are read.
     */
    ErrorState errorState();

    R result();

    /**
     * <b>By overriding the {@link #cleanup()} method, clean-up operation could be performed.</b>
     */
    void cleanup();
}
