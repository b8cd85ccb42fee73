/*
 * Part of the replacement for the ActiveAndroid ORM (no registry serves it): marks a Model field
 * stored in the column "name"; unique = true gives the column a UNIQUE constraint (a conflicting
 * save replaces the old row).
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name();

	boolean unique() default false;
}
