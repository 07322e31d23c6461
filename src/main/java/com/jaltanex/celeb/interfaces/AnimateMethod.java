/*
 * Marker annotation for methods. SOURCE retention means the compiler discards it, so it is never
 * visible at run time.
 */
package com.jaltanex.celeb.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface AnimateMethod {
}
