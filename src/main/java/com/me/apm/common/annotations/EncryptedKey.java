/*
 * Runtime-retained marker for types and fields, holding one optional string value that defaults to
 * empty.
 */
package com.me.apm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.FIELD})
public @interface EncryptedKey {
    String value() default "";
}
