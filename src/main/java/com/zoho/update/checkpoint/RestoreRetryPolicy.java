/*
 * Chooses retry, skip or abort after a handler's restore fails.
 */
package com.zoho.update.checkpoint;

public interface RestoreRetryPolicy {
    RestoreRetryAction retry(Exception exception, Class<?> handlerClass, boolean isInvokedFromAU);
}
