/*
 * Marks a field for view injection, keeping the id readable by reflection at runtime; the id
 * defaults to -1.
 */
package com.pelrinor.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectView {
    int id() default -1;
}
