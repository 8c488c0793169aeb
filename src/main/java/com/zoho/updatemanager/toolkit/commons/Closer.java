/*
 * Collects resources and close actions, and releases them all at once, last registered first.
 * Resources are held through soft references, so the garbage collector may clear one before close
 * runs, and that one is then skipped; Runnable actions are held directly. After close the instance
 * is marked closed and rejects further registration. Static helpers close groups of resources,
 * either gathering failures into one exception or ignoring them, and run a function against a
 * resource inside try-with-resources.
 */
package com.zoho.updatemanager.toolkit.commons;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Closer implements AutoCloseable {

    /**
     * Lets a class use one Closer as its lifecycle. onClose, close and the closed check each call
     * closer again, so they only act on the same state if closer returns the same instance every
     * time.
     */
    public interface CloseableResource extends AutoCloseable {
        Closer closer();
        default void onClose(@NonNull Runnable runnable) {
            closer().onClose(runnable);
        }

        default void close() {
            closer().close();
        }

        default boolean isClosed() {
            return closer().isClosed;
        }

        default void checkNotClosed() {
            if(isClosed()) {
                throw new IllegalStateException("Resource once closed cannot be reused");
            }
        }
    }

    /**
     * Holds SoftReference wrappers for registered resources and bare Runnable instances for close
     * actions; getCloseable tells the two apart by type.
     */
    private final List<Object> autoCloseables = new ArrayList<>();
    @Getter private boolean isClosed;

    public static Closer newInstance() {
        return new Closer();
    }

    public void checkClosed() {
        if(isClosed) {
            throw new IllegalStateException("Once closed can't be reused");
        }
    }

    public <C extends AutoCloseable>  C register(C object) {
        checkClosed();
        autoCloseables.add(reference(object));
        return object;
    }

    private Reference<AutoCloseable> reference(@NonNull AutoCloseable closable) {
        return new SoftReference<>(closable);
    }

    @SafeVarargs
    public final  <C extends AutoCloseable>  C[] register(@NonNull C... objects) {
        checkClosed();
        Arrays.stream(objects).map(this::reference).forEach(autoCloseables::add);
        return objects;
    }

    public final <C extends AutoCloseable, L extends Iterable<C>> L register(L objects) {
        checkClosed();
        objects.forEach( c -> autoCloseables.add(reference(c)));
        return objects;
    }

    public final Runnable onClose(@NonNull Runnable runnable) {
        checkClosed();
        // The action is stored unwrapped, so it stays reachable until close runs.
        autoCloseables.add(runnable);
        return runnable;
    }

    @Override
    public void close() {
        if(isClosed) {
            return;
        }
        try {
            // Cleared references become null and are dropped. The list is then reversed, so
            // registering A then B closes B before A.
            List<AutoCloseable> closeables = autoCloseables.stream().map(this::getCloseable).filter(Objects::nonNull).collect(Collectors.toList());
            Collections.reverse(closeables);
            close(closeables);
        }
        finally {
            // The closer is marked closed and emptied even if a close fails, so a second call
            // returns at once and closes nothing twice.
            isClosed = true;
            autoCloseables.clear();
        }
    }

    private AutoCloseable getCloseable(Object o) {
        if(o == null) {
            return null;
        }
        if(o instanceof Runnable) {
            return () -> ((Runnable)o).run();
        }
        // Anything that is not a Runnable is taken to be a Reference, since every register
        // overload stores one.
        return  (AutoCloseable) ((Reference<?>) o).get();
    }

    public static void close(Iterable<? extends AutoCloseable> objects) {
        // The first failure becomes the cause and later ones are added to it as suppressed, so
        // every element is tried before anything is thrown.
        Exception toThrow = null;
        for(AutoCloseable closeable :  objects) {
            if(closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                if (toThrow == null) {
                    toThrow = e;
                } else {
                    toThrow.addSuppressed(e);
                }
            }
        }
        if (toThrow != null) {
            throw (new IllegalStateException(toThrow));
        }
    }

    public static void close(AutoCloseable... objects) {
        close(Arrays.asList(objects));
    }

    public static  void closeSilently(AutoCloseable... objects) {
        closeSilently(Arrays.asList(objects));
    }

    public static void closeSilently(Iterable<? extends AutoCloseable> objects) {
        // A null element fails inside the try and is swallowed like any other failure, so the loop
        // still goes on.
        for(AutoCloseable closeable :  objects) {
            try {
                closeable.close();
            }
            catch (Exception ignore) {
            }
        }
    }

    public static <T extends AutoCloseable, R> R apply(@NonNull Supplier<T> supplier, @NonNull Function<T, R> function) {
        // The resource is closed after function returns or throws. Any exception, including one
        // thrown by close, is rethrown wrapped in RuntimeException.
        try(T t = supplier.get()) {
            return function.apply(t);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static  <T extends AutoCloseable> void accept(@NonNull Supplier<T> supplier, @NonNull Consumer<T> consumer) {
        try(T t = supplier.get()) {
            consumer.accept(t);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
