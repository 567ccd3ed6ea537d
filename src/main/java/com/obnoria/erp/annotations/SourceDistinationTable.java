/*
 * Type annotation, kept at runtime, that names a table and a DAO class, by default an empty name
 * and Void.class.
 */
package com.obnoria.erp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SourceDistinationTable {
	String tableName() default "";
	Class<?> daoClass() default Void.class;
}
