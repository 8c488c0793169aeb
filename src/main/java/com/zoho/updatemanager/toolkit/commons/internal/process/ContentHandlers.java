/*
 * Factories for ContentHandler. One collects every input and error string into lists, one logs
 * each string, one does both, and dummy ignores everything. The combined handler is built with
 * andThen and keeps the collector's StreamContent as its result.
 */
package com.zoho.updatemanager.toolkit.commons.internal.process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class ContentHandlers {

  public static ContentHandler<StreamContent> listContentAndLogHandler(Logger logger) {
    // The merge keeps the StreamContent and drops the log handler's result, which is always null.
    return listContentHandler().andThen(logContentHandler(logger), (streamContent, unused) -> streamContent);
  }

  public static ContentHandler<StreamContent> listContentHandler() {
    return new ContentHandler<>() {

      // Each handler instance owns its two lists. result wraps them in unmodifiable views, so a
      // StreamContent taken early still shows strings added later.
      private final List<String> inputContent = new ArrayList<>();
      private final List<String> errorContent = new ArrayList<>();

      @Override
      public void onInputContent(final String content) {
        inputContent.add(content);
      }

      @Override
      public void onErrorContent(final String content) {
        errorContent.add(content);
      }

      @Override
      public StreamContent result() {
        return new StreamContentImpl(Collections.unmodifiableList(inputContent), Collections.unmodifiableList(errorContent));
      }
    };
  }

  public static ContentHandler<Void> logContentHandler(Logger logger) {
    // Input goes to INFO and error to WARNING.
    return logContentHandler(logger, Level.INFO, Level.WARNING);
  }

  public static ContentHandler<Void> logContentHandler(Logger logger, final Level inputLevel, final Level errorLevel) {
    return new ContentHandler<>() {
      @Override
      public void onInputContent(final String content) {
        logger.log(inputLevel, content);
      }

      @Override
      public void onErrorContent(final String content) {
        logger.log(errorLevel, content);
      }

      @Override
      public Void result() {
        return null;
      }
    };
  }

  /**
   * Discards all content and returns null as R for any type, so a caller that reads this result
   * must allow null.
   */
  public static <R> ContentHandler<R> dummy() {
    return new ContentHandler<>() {
      @Override
      public void onInputContent(final String content) {
      }

      @Override
      public void onErrorContent(final String content) {

      }

      @Override
      public R result() {
        return null;
      }
    };
  }
}
