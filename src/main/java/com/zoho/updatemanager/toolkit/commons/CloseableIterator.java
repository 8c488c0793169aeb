/*
 * Defines an iterator that also owns a resource to release, with three adapters: a stream view
 * whose close releases the iterator, a mapping wrapper that converts each element while forwarding
 * close, hasNext and remove to the source, and a factory that pairs a plain iterator with a close
 * action. close is redeclared without a checked exception, so try-with-resources needs no catch.
 */
package com.zoho.updatemanager.toolkit.commons;

import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.NonNull;

public interface CloseableIterator<E> extends Iterator<E>, AutoCloseable {
    @Override
    void close();
    default Spliterator<E> spliterator() {
        // The size is unknown and no characteristic flags are claimed (0), so the stream assumes
        // no ordering, distinctness or sizing.
        return Spliterators.spliteratorUnknownSize(this, 0);
    }

    default Stream<E> stream () {
        // The stream is sequential, and closing it calls close here, so callers must close the
        // stream and not only consume it.
        return StreamSupport.stream(spliterator(),false).onClose(this::close);
    }

    default <T> CloseableIterator<T> map(@NonNull Function<E, T> function) {
        CloseableIterator<E> iterator = this;
        return new CloseableIterator<T>() {
            @Override
            public void close() {
                iterator.close();
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                // The function runs lazily, once per element as next is called; forEachRemaining
                // is not overridden, so it falls back to the Iterator default that loops over
                // next.
                return function.apply(iterator.next());
            }

            @Override
            public void remove() {
                iterator.remove();
            }
        };
    }

    static <E> CloseableIterator<E> of(@NonNull Iterator<E> iterator, @NonNull Runnable onClose) {
        return new CloseableIterator<E>() {
            @Override
            public void close() {
                onClose.run();
            }

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public E next() {
                return iterator.next();
            }

            @Override
            public void remove() {
                iterator.remove();
            }

            @Override
            public void forEachRemaining(Consumer<? super E> action) {
                iterator.forEachRemaining(action);
            }
        };
    }
}
