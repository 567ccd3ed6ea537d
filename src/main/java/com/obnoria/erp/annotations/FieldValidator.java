/*
 * Field annotation, kept at runtime, that holds a validator name, a parameter for it and an error
 * message, all empty strings by default.
 */
package com.obnoria.erp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldValidator
{
	String fieldValidator() default "";
	String validatorParam() default "";
	String errorMeaage() default "";

}
