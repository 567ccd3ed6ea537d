/*
 * Builds a SELECT statement with bracket-quoted identifiers for an ORM table class by reflecting
 * over its DatabaseField-annotated fields, including those inherited from superclasses. Plain
 * fields are selected from the main table, while fields carrying a ReferenceRelation pull chosen
 * columns from the referenced table and add a join on it. A field's relation can be overridden by
 * a same-named field in the replacement class. getSqlByTableclass fills a template with the field
 * list and join clauses, then substitutes the database prefix last. The setters return this for
 * chaining and must run before the SQL is built.
 */
package com.obnoria.erp.managers;

import com.j256.ormlite.field.DatabaseField;
import com.obnoria.erp.annotations.ReferenceRelation;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ReferenceRelationSqlManager {
	/**
	 * Empty means the name is derived from the class on the first build; once derived it is stored
	 * here and reused by later calls on the same instance.
	 */
	protected String mainTableName = "";
	/**
	 * When non-empty, every table reference is qualified as "[prefix]."; for example "erp" turns a
	 * table "Orders" into "[erp].Orders".
	 */
	protected String dbPrefix = "";

	/**
	 * Optional class whose same-named fields carry ReferenceRelation annotations that take
	 * precedence over those on the mapped class.
	 */
	protected Class<? extends EmptyTable> replaceFieldsRelationClass = null;

	public ReferenceRelationSqlManager setReplaceFieldsRelationClass(Class<? extends EmptyTable> replaceFieldsRelationClass) {
		this.replaceFieldsRelationClass = replaceFieldsRelationClass;
		return this;
	}

	public ReferenceRelationSqlManager setMainTableName(String mainTableName) {
		this.mainTableName = mainTableName;
		return this;
	}

	public String getDbPrefix() {
		return dbPrefix;
	}

	public ReferenceRelationSqlManager setDbPrefix(String dbPrefix) {
		this.dbPrefix = dbPrefix;
		return this;
	}

	/**
	 * The where and order/group arguments are inserted verbatim, so they must include their own
	 * keywords; null becomes an empty string.
	 */
	public String getSqlByTableclass(Class<? extends EmptyTable> classToSql, String whereStatment, String orderGroupSql) {
		String sql = new String("SELECT {maintable_fields} FROM {db_prefix}{maintable_name} {join_sql} {where_sql} {order_group_sql}");
		if (Utils.isNullOrEmpty(mainTableName)) {
			LiteErp.getDbHelper();
			mainTableName = LiteErpOrmHelper.getTableName(classToSql);
		}

		HashMap<String, String> tags = new HashMap<String, String>();
		// Every column fragment ends in a comma, so only the final trailing comma is stripped; a
		// class with no DatabaseField fields yields an empty list.
		String fieldsSql = getSelectSqlFields(classToSql, mainTableName).toString();
		if (fieldsSql.endsWith(","))
			fieldsSql = fieldsSql.substring(0, fieldsSql.length() - 1);
		tags.put("{maintable_fields}", fieldsSql);
		tags.put("{maintable_name}", mainTableName);
		tags.put("{join_sql}", getSelectJoinSql(classToSql, mainTableName).toString());
		tags.put("{where_sql}", whereStatment == null ? "" : whereStatment);
		tags.put("{order_group_sql}", orderGroupSql == null ? "" : orderGroupSql);

		// The {db_prefix} tokens inside the field and join fragments are not in the tag map, so
		// they survive the template pass and are all replaced here at once.
		return Utils.replaceTemplate(sql, tags).replace("{db_prefix}", Utils.isNullOrEmpty(dbPrefix) ? "" : "[" + dbPrefix + "].");
	}

	/**
	 * Returns "table.[column] as [alias]," fragments for the class's own fields, followed by those
	 * of each superclass in turn, recursing until getSuperclass returns null.
	 */
	protected StringBuilder getSelectSqlFields(Class<? extends EmptyTable> classToSql, String mainTableName) {

		StringBuilder sql = new StringBuilder();
		for (Field field : classToSql.getDeclaredFields()) {
			DatabaseField annotationField = field.getAnnotation(DatabaseField.class);
			if (annotationField == null) {
				continue;
			}

			// A relation from the replacement class wins over the field's own annotation.
			ReferenceRelation annotationRelationReplace = getReplaceRelationForField(field.getName());
			ReferenceRelation annotationRelation = annotationRelationReplace != null ? annotationRelationReplace : field.getAnnotation(ReferenceRelation.class);

			String fieldTemplate = "{db_prefix}{table}.[{field}] as [{result_column}],";
			HashMap<String, String> tags = new HashMap<String, String>();
			if (annotationRelation != null) {
				LiteErp.getDbHelper();
				String refTableName = LiteErpOrmHelper.getTableName(annotationRelation.referenceTable());

				// do not add columns that was not select in the reference relation
				tags.put("{table}", refTableName);
				for (String fieldName : annotationRelation.resultColumns()) {
					tags.put("{field}", fieldName);
					// With prefix "Customer_" and column "Name" the alias is "Customer_Name"; when
					// showOnlyIdWithResultPrefixName is set, each column is aliased to just
					// "Customer_".
					tags.put("{result_column}", annotationRelation.showOnlyIdWithResultPrefixName()?annotationRelation.resultColumnNamePrefix(): (annotationRelation.resultColumnNamePrefix() + fieldName));
					sql.append(Utils.replaceTemplate(fieldTemplate, tags));
				}
			} else {
				// A column name given in the annotation takes priority over the Java field name
				// and serves as both the source column and its alias.
				String name = Utils.isNullOrEmpty(annotationField.columnName()) ? field.getName() : annotationField.columnName();
				tags.put("{table}", mainTableName);
				tags.put("{field}", name);
				tags.put("{result_column}", name);
				sql.append(Utils.replaceTemplate(fieldTemplate, tags));
			}
		}

		// Object's superclass is null, which ends the recursion after the whole class chain has
		// been visited.
		Class<? extends EmptyTable> superClass = (Class<? extends EmptyTable>) classToSql.getSuperclass();
		if (superClass != null)
			sql.append(getSelectSqlFields(superClass, mainTableName).toString());

		return sql;
	}

	/**
	 * Looks up a field of the same name in the replacement class; if there is no such class, or
	 * getDeclaredField throws because the field is absent, the result is null and the caller falls
	 * back to the field's own annotation.
	 */
	protected ReferenceRelation getReplaceRelationForField(String fieldName) {
		ReferenceRelation relation = null;
		if (replaceFieldsRelationClass != null) {
			try {
				Field field = replaceFieldsRelationClass.getDeclaredField(fieldName);
				relation = field != null ? field.getAnnotation(ReferenceRelation.class) : null;
			} catch (Exception e) {
			}
		}
		return relation;
	}

	/**
	 * Emits one join clause per relation field, for example "<joinType> Customers on
	 * Orders.[CustomerId] = Customers.[Id] <additionalJoinKey>", leaving the prefix tokens for the
	 * caller; plain fields add nothing.
	 */
	private StringBuilder getSelectJoinSql(Class<? extends EmptyTable> classToSql, String mainTableName) {
		StringBuilder sql = new StringBuilder();
		for (Field field : classToSql.getDeclaredFields()) {
			DatabaseField annotationField = field.getAnnotation(DatabaseField.class);
			if (annotationField == null) {
				continue;
			}
			ReferenceRelation annotationRelationReplace = getReplaceRelationForField(field.getName());
			ReferenceRelation annotationRelation = annotationRelationReplace != null ? annotationRelationReplace : field.getAnnotation(ReferenceRelation.class);

			String fieldTemplate = "{join_type} {db_prefix}{join_table} on {db_prefix}{main_table}.[{foreign_field}] = {db_prefix}{join_table}.[{id_field}] {additional_join} ";
			HashMap<String, String> tags = new HashMap<String, String>();
			if (annotationRelation != null) {
				String name = Utils.isNullOrEmpty(annotationField.columnName()) ? field.getName() : annotationField.columnName();
				LiteErp.getDbHelper();
				String refTableName = LiteErpOrmHelper.getTableName(annotationRelation.referenceTable());
				tags.put("{join_table}", refTableName);
				tags.put("{main_table}", mainTableName);
				tags.put("{join_type}", annotationRelation.joinType());
				tags.put("{additional_join}", annotationRelation.additionalJoinKey());
				tags.put("{foreign_field}", name);
				tags.put("{id_field}", annotationRelation.idReferenceColumnName());
				sql.append(Utils.replaceTemplate(fieldTemplate, tags));
			}
		}

		// Superclass joins are appended after the subclass joins, in the same order that
		// getSelectSqlFields uses.
		Class<? extends EmptyTable> superClass = (Class<? extends EmptyTable>) classToSql.getSuperclass();
		if (superClass != null)
			sql.append(getSelectJoinSql(superClass, mainTableName).toString());

		return sql;
	}

	/**
	 * Uses a fresh instance with no prefix and no replacement class, so the main table name is
	 * always derived from the class.
	 */
	public static String GetSqlByTableclass(Class<? extends EmptyTable> classToSql, String whereStatment, String orderGroupSql) {
		return new ReferenceRelationSqlManager().getSqlByTableclass(classToSql, whereStatment, orderGroupSql);
	}
}
