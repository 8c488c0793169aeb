/*
 * Holds the error level of one run, starting at NO_ERROR, with Lombok fluent accessors. The
 * hand-written synchronized setter takes the place of Lombok's, so updates from several threads
 * are serialized.
 */
package com.zoho.updatemanager.toolkit.commons.internal.process;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true)
@AllArgsConstructor
@NoArgsConstructor
public class ErrorState {

  private STATE errorState = STATE.NO_ERROR;

  // a fatal error is never overwritten
  public synchronized void errorState(final STATE state) {
    if (this.errorState != STATE.ERROR_FATAL) {
      this.errorState = state;
    }
  }

  public enum STATE {
    NO_ERROR, ERROR, ERROR_FATAL
  }
}
