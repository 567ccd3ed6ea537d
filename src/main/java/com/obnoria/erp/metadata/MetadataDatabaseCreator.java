/*
 * Creates the SQLite tables described by the metadata and registers their classes with the
 * OrmManager. createDatabase must be the entry point, because it sets the metadata, connection
 * source and ORM manager fields that every private step uses. It then handles references,
 * documents with their sub-tables, and registers, in that order. For each register table created
 * in this run, it also builds a companion _totals table and INSERT, UPDATE and DELETE triggers.
 * The triggers keep the totals current through REPLACE INTO statements that add or subtract
 * resource values.
 */
package com.obnoria.erp.metadata;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.annotations.RegisterField;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.Initiated;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.ReflectionHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.managers.MetadataManager;
import com.obnoria.erp.managers.OrmManager;
import com.obnoria.erp.models.RegisterModel;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

public class MetadataDatabaseCreator {
    private OrmManager ormManager;
    private MetadataManager metadata;
    private ConnectionSource connectionSource;

    public void createDatabase(MetadataManager metadata) throws SQLException {
        this.metadata = metadata;
        this.connectionSource = LiteErp.getDbHelper().getConnectionSource();
        this.ormManager = LiteErp.getConfiguration().getOrmManager();

        references();
        documents();
        registers();
    }

    private void references() throws SQLException {
        for (Reference reference : metadata.getReferences().values()) {
            // a reference given only by table name has no ORMLite class to create or register
            if (reference.getTableClass() != null)
                initTable(reference.getTableClass());
        }
    }

    /**
     * Each document table is created before its sub-table tables. Sub-tables are skipped when the
     * document has none.
     */
    private void documents() throws SQLException {
        for (Document document : metadata.getDocuments().values()) {
            initTable(document.getTableClass());

            if (document.getSubTables() != null) {
                for (SubTable subTable : document.getSubTables()) {
                    initTable(subTable.getTableClass());
                }
            }
        }
    }

    private void registers() throws SQLException {
        for (Register register : metadata.getRegisters().values()) {
            // The totals table and triggers are built only when initTable created the register
            // table just now. A register table that already existed keeps its existing totals and
            // triggers.
            final boolean isSet = initTable(register.getTableClass());

            if (isSet) {
                createRegisterTotalTable(register.getTableClass());
                createRegisterTriggers(register);
            }
        }
    }

    private void createRegisterTotalTable(Class<? extends EmptyTable> tableClass) throws SQLException {
        // Any DAO cached for the register class is dropped before its table config is read and
        // renamed.
        Dao<?, ?> dao = DaoManager.lookupDao(connectionSource, tableClass);
        if (dao != null) {
            DaoManager.unregisterDao(connectionSource, dao);
        }

        DatabaseType databaseType = connectionSource.getDatabaseType();
        DatabaseTableConfig<? extends EmptyTable> tableConfig = databaseType.extractDatabaseTableConfig(connectionSource, tableClass);
        // For example, a register table named stock gets a totals table named stock_totals.
        String totalTableName = tableConfig.getTableName() + "_totals";
        if (!SQLiteHelper.isTableExist(totalTableName)) {
            tableConfig.setTableName(totalTableName);

            List<DatabaseFieldConfig> fields = tableConfig.getFieldConfigs();
            int fieldsRemoveCount = 3; // registrator_id, registrator_object_id, datetime
            int[] removeFields = new int[fieldsRemoveCount];
            int removeIdx = 0;
            // Each field is checked twice. The indexes of the three excluded columns are recorded,
            // and dimension fields and direction are made a non-null unique combination. That
            // combination gives each direction and dimension set at most one totals row, which the
            // triggers' REPLACE INTO relies on to overwrite it.
            for (int i=0;i<fields.size();i++) {
                DatabaseFieldConfig field = fields.get(i);
                String columnName = field.getColumnName();
                // ORMLite leaves columnName null when the column takes the field's name, so the
                // field name is used instead.
                if (columnName == null) {
                    columnName = field.getFieldName();
                }

                if (columnName.equals("registrator_id") || 
                    columnName.equals("registrator_object_id") || 
                    columnName.equals("datetime")) {
                    removeFields[removeIdx++] = i;
                }
                
                // The RegisterField annotation is read from the Java field, which is also searched
                // for in superclasses.
                Field f = ReflectionHelper.getFieldWithSupers(tableClass, field.getFieldName());
                RegisterField regAnnotation = f.getAnnotation(RegisterField.class);
                if ((regAnnotation != null && regAnnotation.fieldType() == RegisterField.FieldTypes.DIMENSION) || columnName.equals("direction")) {
                    field.setUniqueCombo(true);
                    field.setCanBeNull(false);
                }
            }

            // All three excluded columns must be present in the register class, or table creation
            // stops here.
            if (removeIdx != fieldsRemoveCount) {
                throw new IllegalStateException("Not all fields are found. Found: " + removeIdx);
            }

            // Indexes are removed from highest to lowest, so earlier indexes stay valid. For
            // example, indexes 2, 5 and 6 are removed as 6, then 5, then 2.
            for (int i=fieldsRemoveCount-1;i>=0;i--) {
                fields.remove(removeFields[i]);
            }

            SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
            List<String> statements = TableUtils.getCreateTableStatements(connectionSource, tableConfig);
            for (String sql : statements) {
                db.execSQL(sql);
            }

            dao = DaoManager.lookupDao(connectionSource, tableClass);
            DaoManager.unregisterDao(connectionSource, dao);
        }
    }

    private static final String INSERT = "INSERT";
    private static final String UPDATE = "UPDATE";
    private static final String DELETE = "DELETE";

    private void createRegisterTriggers(Register register) {
        createRegisterTrigger(register, INSERT);
        createRegisterTrigger(register, UPDATE);
        createRegisterTrigger(register, DELETE);
    }

    private void createRegisterTrigger(Register register, String type) {
        // The trigger is named after the table and the lowercased type, for example stock_insert,
        // and it has no IF NOT EXISTS clause.
        String sql = "CREATE TRIGGER {name} {type} ON {table} BEGIN {body} END;";
        String body = getRegisterTriggerReplaceSQL(register, type);
        String tableName = LiteErpOrmHelper.getTableName(register.getTableClass());
        sql = sql.replace("{name}", tableName + "_" + type.toLowerCase())
                .replace("{type}", type)
                .replace("{table}", tableName)
                .replace("{body}", body);

        SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
        db.execSQL(sql);
    }

    private String getRegisterTriggerReplaceSQL(Register register, String type) {
        // An update takes the old values off the old row, then adds the new values to the new row.
        if (type.equals(UPDATE)) {
            return getRegisterTriggerReplaceSQL(register, DELETE) + " "
                    + getRegisterTriggerReplaceSQL(register, INSERT);
        }
        // Without GROUP BY, the aggregate SELECT always yields one row. With no matching totals
        // row, sum gives null and ifnull turns it into 0, so the first movement creates the row.
        // For example, existing total 10 plus an inserted qty of 3 becomes 13, and deleting that
        // row gives 10 again.
        String sql = "REPLACE INTO {total_table} ({fields}) "
                + "SELECT {new.dim_columns},{res_funcs} FROM {total_table} AS t2 "
                + "WHERE {t2.conditions};";

        List<String> dimColumns = RegisterModel.getDimensionColumns(register);
        List<String> resColumns = RegisterModel.getResourceColumns(register);
        // The column order is direction, then dimensions, then resources, which matches the order
        // of the SELECT list.
        StringBuilder fields = new StringBuilder("direction");
        for (String column : dimColumns) {
            fields.append(',').append(column);
        }
        for (String column : resColumns) {
            fields.append(',').append(column);
        }

        String valuePrefix = "new.";
        // DELETE has no new row, so old values pick the totals row. INSERT uses new values.
        if (type.equals(DELETE)) {
            valuePrefix = "old.";
        }
        StringBuilder newDimensionColumns = new StringBuilder(valuePrefix + "direction");
        for (String column : dimColumns) {
            newDimensionColumns.append(",").append(valuePrefix).append(column);
        }

        StringBuilder resourceFuncs = new StringBuilder();
        for (String column : resColumns) {
            // Every resource term ends in a comma, and the trailing one is removed after the loop.
            // That removal needs at least one resource column, or deleteCharAt(-1) throws.
            resourceFuncs.append("ifnull(sum(t2.").append(column).append("),0)");
            if (type.equals(INSERT)) {
                resourceFuncs.append("+ifnull(new.").append(column).append(",0),");
            }
            else if (type.equals(DELETE)) {
                resourceFuncs
                    .append("-ifnull(old.").append(column).append(",0),")
                    ;
            }
            else {
                // This is reached only for a type other than INSERT or DELETE, because UPDATE
                // returned earlier.
                throw new IllegalArgumentException("Type isn't supported: " + type);
            }
        }
        resourceFuncs.deleteCharAt(resourceFuncs.length()-1);

        // The conditions select the totals row with the same direction and dimension values as the
        // changed row, taken from old or new.
        StringBuilder t2Conditions = new StringBuilder("t2.").append("direction").append("=").append(valuePrefix).append("direction");
        for (int i=0;i<dimColumns.size();i++) {
            String column = dimColumns.get(i);
            t2Conditions.append(" AND ").append("t2.").append(column).append("=").append(valuePrefix).append(column);
        }

        String tableName = LiteErpOrmHelper.getTableName(register.getTableClass());
        return sql.replace("{total_table}", tableName + "_totals")
                  .replace("{fields}", fields)
                  .replace("{new.dim_columns}", newDimensionColumns)
                  .replace("{res_funcs}", resourceFuncs)
                  .replace("{t2.conditions}", t2Conditions)
                  .toString();
    }

    /**
     * Creates the table only if it is missing, and then runs firstInitialization on a new instance
     * when the class is Initiated. The class is registered with the ORM manager in every case.
     * Returns true only when the table was created in this call.
     */
    private boolean initTable(Class<? extends EmptyTable> tableClass) throws SQLException {
        boolean isExists = SQLiteHelper.isTableExist(LiteErpOrmHelper.getTableName(tableClass));
        if (!isExists) {
            TableUtils.createTable(connectionSource, tableClass);

            if (Initiated.class.isAssignableFrom(tableClass)) {
                Initiated initiated;
                try {
                    initiated = (Initiated)tableClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                initiated.firstInitialization();
            }
        }

        ormManager.addTableClass(tableClass);

        return !isExists;
    }
}
