/*
 * Field annotation, kept at runtime, that holds display hints: view, visibility, caption, hint
 * text, values and default value.
 */
package com.obnoria.erp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface UIHint {
	String hintView() default "";
	boolean visible() default true;
	boolean isDataView() default true;
	String caption() default "";
	boolean canDisplayCaption() default false;
	String hintText() default "";
	String[] values() default "";
	// hintId is the only member with no default, so each use must set it.
	int hintId();
	String defaultValue() default "";
}
