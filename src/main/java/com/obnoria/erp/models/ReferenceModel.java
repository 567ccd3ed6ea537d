/*
 * Provides access to a table of coded records with code, name, parent and group columns. It looks
 * records up by id or code and builds SQL that left-joins the table to a document table on code.
 * It also deletes records, checking first for child groups, and generates unused "sb_N" codes. The
 * constructor does not set the instance DAO: setDaoModel must come before getSqlTemplateForTable,
 * getSqLTemplateWithouHierarchy or getRecordByCode, while getRecordById falls back to raw SQL
 * without it. The static helpers resolve their own DAO from a table class through the ORM manager.
 */
package com.obnoria.erp.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obnoria.erp.R;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ReferenceHierarchyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTable;
import com.obnoria.erp.data.ReferenceNotHierarchyTableImpl;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Reference;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ReferenceModel<T extends EmptyTable> extends ModelBase {

	public static String topParentCode = "";

	/**
	 * Null until setDaoModel is called; getDao turns a null here into a null result.
	 */
	private EmptyTableDao dao;
	
	public ReferenceModel(Reference metadata) {
        super(metadata);
    }

	public Reference getMetadata(){
        return (Reference)super.getMetadata();
    }

	public EmptyTable getRecordById(Long id){
		EmptyTable item  = null;
		// With a DAO class the ORM lookup is used; otherwise a raw query against the metadata
		// table name fills a ReferenceNotHierarchyTableImpl with only id, code and name.
		if(getDaoModel() != null && getDaoModel().getDaoClass() != null){
			item = SQLiteHelper.getRecordById(getDaoModel().getDaoClass(),id);
		}else {
			LiteErpOrmHelper helper =  LiteErp.getDbHelper();
			SQLiteDatabase db = helper.getReadableDatabase();
			StringBuffer sql = new StringBuffer(getSqlSelectAll(getMetadata().getTableName()));
			sql.append(" WHERE ").append(getMetadata().getTableName()).append(".").append("_id")
					.append(" = ").append(id);
			Cursor cursor = db.rawQuery(sql.toString(), null);
			try {
				// Если найден результат - инициализировать item
				if (cursor.moveToFirst()) {
					ReferenceNotHierarchyTableImpl data = new ReferenceNotHierarchyTableImpl();
					item = data;
					data.setId(id);

					int codeColnInd = cursor.getColumnIndex("code");
					int nameColnInd = cursor.getColumnIndex("name");
					if (codeColnInd != -1 && nameColnInd != -1) {
						// Извлечение полей справочника из курсора
						data.setCode(cursor.getString(codeColnInd)).setName(cursor.getString(nameColnInd));
					} else {
						// If either column is absent the half-built record is dropped, so the
						// caller gets null rather than a record without code or name.
						item = null;
					}
				}
			}finally {
				// Closing in finally releases the cursor even when reading a column throws.
				if(cursor != null )cursor.close();
			}
		}
		return item;
	}

	public EmptyTable getRecordByCode(String code){
		// Relies on the instance DAO, so setDaoModel must have been called first.
		return SQLiteHelper.getRecordByField(getDaoModel().getDaoClass(),"code",code);
	}
	
	public static String getAsJoinFieldName(String joinTableName,String fieldName){
		// For example ("doc", "sum") gives "doc_sum", the alias appendJoinTableField assigns, so
		// callers read joined columns by this name.
		return new StringBuffer(joinTableName).append( '_').append(fieldName).toString();	
	}
	
	/**
	 * Append field of table to sql query
	 * @param sb sql raw data buffer
	 * @param joinTableName Tabale name
	 * @param fieldName Table field name
	 */
	protected StringBuffer appendJoinTableField(final StringBuffer sb,final String joinTableName,final String fieldName) {
		// The leading comma assumes a select list is already open: "SELECT ref.*" plus doc and sum
		// becomes "SELECT ref.*,doc.sum AS doc_sum".
		sb.append(',').append(joinTableName).append('.').append(fieldName);
		sb.append(" AS ").append(getAsJoinFieldName(joinTableName, fieldName));
		return sb;
	}

	/**
	 * Generate Sql query template
	 * Результаты выборки:
	 * 1. Все поля справочника;
	 * 2. Поля документа docFields и его _id.
	 */
	public String getSqlTemplateForTable(String docTableName , String[] docFields) {
		// Throws if setDaoModel was never called.
		final String refTableName = dao.getTableName();
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(refTableName).append(".*");
		//..., tb.FieldName AS tb_FieldName, ...
		boolean isDocIdPresent = false;
		for (int i = 0; i < docFields.length; i++) {
			sb = appendJoinTableField(sb, docTableName, docFields[i]);
			if("_id".equals(docFields[i]))
				isDocIdPresent = true;
		}
		// The document's _id is added when not requested, so results always carry it, aliased as
		// docTable__id.
		if(!isDocIdPresent)
			sb = appendJoinTableField( sb, docTableName, "_id");
		
		// The LEFT JOIN keeps every row of this table even without a matching document, leaving
		// the document columns null; the single placeholder binds the parent code.
		sb.append(" FROM ").append(refTableName).append(" LEFT JOIN ");
		sb.append(docTableName).append(" ON ");
		sb.append(docTableName).append('.').append("code").append('=').append(refTableName).append('.').append("code");
		sb.append(" WHERE ").append(refTableName).append('.').append("parent").append("=?");
		return sb.toString();
	}

	public String getSqLTemplateWithouHierarchy(String sqlTemleate){
		// Cutting at the last WHERE replaces the parent filter: "... WHERE ref.parent=?" becomes
		// "... WHERE ref.\"group\"=0", which selects all non-group rows and takes no parameter;
		// group is quoted because it is an SQL keyword.
		int cutIdx=sqlTemleate.lastIndexOf("WHERE ");
		if(cutIdx < 0){
			throw new IllegalArgumentException("SQL template doesn't contain WHERE word; " + sqlTemleate);
		}
		StringBuffer sb = new StringBuffer(sqlTemleate.substring(0, cutIdx));
		sb.append("WHERE ").append(dao.getTableName()).append('.').append("\"group\"")
				.append('=').append('0');
		return sb.toString();
	}

	public String getSqlSelectAll(String tableName){
		return "SELECT * FROM " + tableName;
	}

	public boolean removeReferenceItem(final long idToRemove ,final String code , Class<? extends EmptyTable> refClass, Context alertCntxt){
		// Stays false unless a transaction completes, including for a table class that implements
		// neither interface.
		boolean removeStatus = false;
		EmptyTableDao tableDaoInstance =  LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(refClass);
		try {
			final EmptyTableDao daoModel = tableDaoInstance;
			// A delete is refused with an alert when any group has this code as parent. Otherwise
			// the row and every row whose parent equals code are removed in one transaction, so
			// both deletes happen or neither does.
			if(ReferenceHierarchyTable.class .isAssignableFrom( refClass)){
				// has parent fields
				if (hasGroupElements(code , refClass))
					AlertHelper.simpleAlert(alertCntxt, R.string.ref_remove_alert, null).show();
				else {
					TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(),
							new Callable<Void>() {

								public Void call() throws Exception {

									daoModel.getDao().deleteById(idToRemove);
									// The delete query is built with the builder but run as raw
									// SQL from its prepared statement text.
									daoModel.getDao().executeRaw(
											daoModel
													.getDao()
													.deleteBuilder()
													.where()
													.eq("parent",
															code).prepare().getStatement());
									return null;
								}
							});
					removeStatus = true;
				}
			} else if(ReferenceNotHierarchyTable.class.isAssignableFrom(refClass)){
				try {
					TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(),
							new Callable<Void>() {

								public Void call() throws Exception {

									// Routed through removeElement so a subclass can change how a
									// single record is deleted.
									removeElement(daoModel.getDao() , idToRemove);

									return null;
								}
							});
					removeStatus = true;
				} catch (Exception e) {
					Logger.exception(e);
					removeStatus = false;
				}
			}
		} catch (SQLException e) {
			// Only an SQLException from the hierarchical branch reaches here; the other branch
			// catches its own errors.
			AlertHelper.simpleAlert(alertCntxt, R.string.dialog_cant_to_remove, null).show();
			Logger.error("ERROR_WHEN_DELETE_REF_ELEMENT", e.getMessage());

		}
		return removeStatus;
	}

	protected void removeElement(Dao<EmptyTable, Long> dao, long idToRemove) throws SQLException{
		dao.deleteById(idToRemove);
	}

	public static boolean hasGroupElements(String parentCode , Class<? extends EmptyTable> tableToCheck){
		EmptyTableDao daoModel = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(tableToCheck);
		// The initial value is always overwritten. Any group value of 1 or more counts as a group,
		// and a query error yields false, which lets a caller go on and delete.
		boolean isHasGroupElements = true;
		QueryBuilder<EmptyTable, Long> qb = daoModel.getDao().queryBuilder();
		try {
			qb.where().eq("parent", parentCode)
					.and().ge("group" , 1);
			List<EmptyTable> list = qb.query();
			isHasGroupElements = list.size() > 0;
		} catch (SQLException e) {
			Logger.error("ERROR_WHEN_CHECK_GROUP_ELEMENTS",e.getMessage());
			isHasGroupElements = false;
		}

		return isHasGroupElements;
	}

	private static String getReferenceCode(Class<? extends EmptyTable> refTable, long checkId){
		// If the code is taken it tries the next number, so with sb_8 and sb_9 taken and checkId 8
		// it returns sb_10; recursion depth grows with each consecutive taken code.
		String codeToreturn = "sb_" + String.valueOf(checkId);
		EmptyTable result = SQLiteHelper.getRecordByField(refTable, "code", codeToreturn);
			if (result != null) {
				codeToreturn = getReferenceCode(refTable, checkId + 1);
			}
		return codeToreturn;
	}

	public static String getReferenceCode(Class<? extends EmptyTable> refTable){
		EmptyTableDao daoModel = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(refTable);
		try {
			// The first candidate is MAX(_id)+1: a maximum of 7 tries sb_8, and if that exists the
			// private overload continues from sb_9.
			String sql = daoModel.getDao().queryBuilder().selectRaw("MAX(_id)").prepareStatementString();
			GenericRawResults<String[]> res = daoModel.getDao().queryRaw(sql);
			String[] maxRes = res.getFirstResult();
			res.close();

			if (maxRes != null && maxRes.length > 0 && !Utils.isNullOrEmpty(maxRes[0])) {
				long idTocheck = Long.parseLong(maxRes[0]) + 1;
				String codeToreturn = "sb_" + String.valueOf(idTocheck);
				EmptyTable result = SQLiteHelper.getRecordByField(refTable, "code", codeToreturn);
				if (result != null) {
					codeToreturn = getReferenceCode(refTable, idTocheck + 1);
				}
				return codeToreturn;
			}
		} catch (SQLException e) {
			Logger.error("ERROR_EHEN_GENERATE_REF_CODE ",e.getMessage());
		}
		// Reached for an empty table, where MAX yields nothing, or after an SQL error; this code
		// is not checked for existence.
		return "sb_" + 1;
	}

	public void setDaoModel(EmptyTableDao dao) {
		this.dao = dao;
	}

	public EmptyTableDao getDaoModel(){
		return this.dao;
	}

	public Dao<EmptyTable,Long> getDao(){
		return this.dao == null ? null : this.dao.getDao();
	}

	public static <T extends  EmptyTable>List<T> getAllTableItems(Class<T> refTable){
		EmptyTableDao daoModel = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(refTable);
		List<T> list = null;
		try {
			// The cast is unchecked; an SQLException is logged and the method returns null, so
			// callers must handle null.
			list =  (List<T>) daoModel.getDao().queryBuilder().query();
		} catch (SQLException e) {
			Logger.error("ERROR_WEHEN_GET_ALL_TABLE_ITEMS ",e.getMessage());
		}

		return list;
	}
}
