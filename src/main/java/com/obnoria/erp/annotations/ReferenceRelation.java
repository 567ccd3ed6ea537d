/*
 * Field annotation, kept at runtime, that describes a join from the field to a reference table:
 * the table class, its id column, an extra join key, the prefix and columns for the joined
 * results, and the join type.
 */
package com.obnoria.erp.annotations;

import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ReferenceRelation {
	Class<? extends EmptyTable> referenceTable() default ReferenceNotHierarchyTable.class;
	String idReferenceColumnName() default "_id";
	String additionalJoinKey() default "";
	String resultColumnNamePrefix() default "nonamePrefix_wasSet";
	// Unless given, the joined columns are name and code, pulled in by a left join on _id.
	String[] resultColumns() default {"name", "code"};
	boolean showOnlyIdWithResultPrefixName() default false;
	String joinType() default "left join";
}
