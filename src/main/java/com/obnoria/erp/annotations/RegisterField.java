/*
 * Field annotation, kept at runtime, that marks a register field as a dimension or a resource;
 * fieldType has no default.
 */
package com.obnoria.erp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RegisterField
{
	public static enum FieldTypes {DIMENSION, RESOURCE}
	
	FieldTypes fieldType();
}
