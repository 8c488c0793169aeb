/*
 * Consumes text on two channels, input and error, and reports a result of type E once feeding is
 * done; andThen composes two handlers into one.
 */
package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.util.Objects;
import java.util.function.BiFunction;

import lombok.NonNull;

/**
 * Handler to perform an action for each each process content read. Also returns a result happened
 * after processing the content
 */
public interface ContentHandler<E> {

  void onInputContent(String content);

  void onErrorContent(String content);

  E result();

  /**
   * Both arguments are checked first. Each callback goes to this handler and then to then, and
   * result() asks both handlers in that order before merge combines their results, so a null
   * result from either is fine as long as merge accepts it.
   */
  default <R, T> ContentHandler<R> andThen(@NonNull ContentHandler<? extends T> then, @NonNull BiFunction<E, T, R> merge) {
    Objects.requireNonNull(then, "then is marked non-null but is null");
    Objects.requireNonNull(merge, "merge is marked non-null but is null");
    return new ContentHandler<>() {
      public void onInputContent(final String content) {
        ContentHandler.this.onInputContent(content);
        then.onInputContent(content);
      }

      public void onErrorContent(final String content) {
        ContentHandler.this.onErrorContent(content);
        then.onErrorContent(content);
      }

      public R result() {
        E result1 = ContentHandler.this.result();
        T result2 = then.result();
        return merge.apply(result1, result2);
      }
    };
  }
}
