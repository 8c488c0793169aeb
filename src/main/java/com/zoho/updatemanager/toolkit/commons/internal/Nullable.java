/*
 * Marker annotation with no members, kept at runtime and shown in generated docs.
 */
package com.zoho.updatemanager.toolkit.commons.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
