package com.pf.common.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that Gson reads from or writes to JSON by its field names: the fields must keep
 * their names (they are the JSON keys). Like {@link InheritedMarker}, it documents intention.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface JsonModel {
}
