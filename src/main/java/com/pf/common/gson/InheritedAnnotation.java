/*
 * Marker annotation for classes; @Inherited carries it to subclasses, and CLASS retention keeps it
 * in class files only.
 */
package com.pf.common.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
@Inherited
public @interface InheritedAnnotation {
}
