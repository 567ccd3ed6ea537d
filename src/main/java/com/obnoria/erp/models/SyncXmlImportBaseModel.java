/*
 * Imports XML rows into a staging table and then copies them into a destination table with SQL.
 * importData parses the XML and takes the first "rows" element. importItems empties the staging
 * table and writes each child row through getItem, one transaction per row.
 * moveDataFromImportTables then runs update-by-code and/or insert statements in a single
 * transaction, followed by the subclass hooks. Errors are collected in outPutJournal rather than
 * thrown. indexedFields caches field positions across rows. Subclasses supply getImportSrcTable
 * and getItem.
 */
package com.obnoria.erp.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.PositionalXMLReader;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataWithTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SyncXmlImportBaseModel {
	/**
	 * Selects the SQL steps of moveDataFromImportTables: Update runs only the update-by-code
	 * statement, Insert only the insert template, and UpdateAndInsert runs the update first and
	 * then the insert.
	 */
	public static enum ImportActionType{
		Update,
		Insert,
		UpdateAndInsert
	}
	/**
	 * Replaced at the start of each import, once the XML bytes are read, so getOutPutJournal
	 * reports only the latest run.
	 */
	protected StringBuilder outPutJournal = new StringBuilder();
	protected DocumentBuilderFactory xmlDocFactory;
	protected XPathFactory xpathFactory;
	protected Node rows;
	/**
	 * Maps "containerNodeName_fieldName" to a child index; it assumes every container with the
	 * same node name lists its fields in the same order, and is reset on each importData call.
	 */
	protected HashMap<String, Integer> indexedFields;
	protected MetadataBase metaData;
	protected ImportActionType actionType;
	/**
	 * Id expected for the next staging row; incremented inside each committed row transaction and
	 * re-read from the table after a failure.
	 */
	protected long startImportItemsId;
	/**
	 * Captured after staging finishes and before the move, so it reflects the destination table
	 * before rows are copied.
	 */
	protected long nextDestinatinTableId;
	
	public SyncXmlImportBaseModel(){
		
	}
	
	/**
	 * The metadata must be a MetadataWithTable, because getMetaData casts it.
	 */
	public SyncXmlImportBaseModel(MetadataBase metaDataModel){
		metaData = metaDataModel;
		
	}
	
	public String getOutPutJournal(){
		return outPutJournal.toString();
	}

	protected abstract Class<? extends EmptyTable> getImportSrcTable();
	
	/**
	 * Throws ClassCastException for another MetadataBase subtype; with the no-argument constructor
	 * metaData is null.
	 */
	protected MetadataWithTable getMetaData(){
		return (MetadataWithTable)metaData;
	}
	
	/**
	 * Every exception is logged and written to the journal, not rethrown, so callers must inspect
	 * getOutPutJournal to detect a failed import.
	 */
	public void importData(String xmlToImport, ImportActionType actionType){
		indexedFields = new HashMap<String, Integer>();
		this.actionType = actionType;
		InputStream xmlStream = null;
	    try {
	    	xmlStream = new ByteArrayInputStream(xmlToImport.getBytes("UTF-8"));
	    	outPutJournal = new StringBuilder();
	        Document dom = PositionalXMLReader.readXML(xmlStream);
	        Element docEle = dom.getDocumentElement();
	        // getElementsByTagName searches all descendants in document order and only the first
	        // match is used; if there is none, the import stops with nothing written.
	        NodeList rowsList = docEle.getElementsByTagName("rows");
	        if(rowsList.getLength() == 0){
	        	return;
	        }
	        rows = rowsList.item(0);
	        xpathFactory = XPathFactory.newInstance();
	        importItems();
	        nextDestinatinTableId = LiteErp.getDbHelper().getNextId(getMetaData().getTableClass());
	        moveDataFromImportTables();
	    } catch (Exception ex) {
	    	Logger.exception(ex);
	    	outPutJournal.append(ex.getMessage() + "\n");
	        
	    }
	    finally{
	    	if(xmlStream != null)
				try {
					xmlStream.close();
				} catch (IOException e) {
					Logger.exception(e);
					outPutJournal.append(e.getMessage() + "\n");
				}
	    }
	}
	
	protected void indexFields(Node rows){
	}
	
	/**
	 * The staging table is emptied first, so the move SQL sees only rows from this run.
	 */
	protected void importItems(){		
		indexFields(rows);		
		clearDb();
		startImportItemsId = LiteErpOrmHelper.getNextId(getImportSrcTable());
		// getChildNodes returns every child node, including whitespace text between row elements,
		// and each one is passed to addRowToDb.
		NodeList rowList = rows.getChildNodes();
		if(rowList.getLength() == 0){
        	return;
        }
		for(int i = 0; i < rowList.getLength(); i++){
			final Node row = rowList.item(i);
			addRowToDb(row);	       	
		}				
	}
	
	/**
	 * Each row runs in its own transaction, so a failure rolls back only that row and its related
	 * data while later rows still import; it returns true only when the transaction commits.
	 */
	protected boolean addRowToDb(final Node row){
		boolean imported = false;
		try {
			final Dao<EmptyTable, Long> itemsDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(getImportSrcTable()).getDao();
        	
			TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					EmptyTable itemTocreate = getItem(row);
					itemsDao.create(itemTocreate);
					addRelateDataToImportDbTables(row);
					// Advanced only after both writes succeed inside the transaction.
					startImportItemsId++;
					return null;
				}
			});
			imported = true;
		} catch (SQLException e) {
			// After a failure the id is re-read from the table, so the journal shows the next free
			// staging id, not an identifier from the XML.
			startImportItemsId = LiteErpOrmHelper.getNextId(getImportSrcTable());
			outPutJournal.append("data was not imported for doc id: " + String.valueOf(startImportItemsId) + "\n");
			Logger.exception("when_import_data_to_db", e);	
		} catch (Exception e) {
			startImportItemsId = LiteErpOrmHelper.getNextId(getImportSrcTable());
			outPutJournal.append("data was not imported for id: " + String.valueOf(startImportItemsId) + "\n");
			Logger.exception("when_import_data_to_db", e);	
		}
		return imported;
	}
	
	/**
	 * Runs inside the row's transaction, so throwing here also undoes that row's insert.
	 */
	protected void addRelateDataToImportDbTables(final Node row) throws SQLException{
		      		
	}
	
	/**
	 * Statements are built before the transaction opens, and all of them share one transaction, so
	 * any failure undoes the update, the insert and the hook work together.
	 */
	protected void moveDataFromImportTables(){
		try {	
			final String[] columns = LiteErpOrmHelper.getColumnNames(getImportSrcTable());
			String itemInsertTemplateSql = getInsertToImportTableSql();
			String item_insert_columns = getColumnsToInsert(getImportSrcTable(), "");
			final String itemInserSql = itemInsertTemplateSql.replace("{columns}", item_insert_columns);
			final String itemUpdateSql = getUptadeSql(columns);			
				
			TransactionManager.callInTransaction(LiteErp.getDbHelper().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();					
					
					// An empty update statement skips the update step even for Update or
					// UpdateAndInsert.
					if(!Utils.isNullOrEmpty(itemUpdateSql)){
						if(actionType == ImportActionType.Update || actionType == ImportActionType.UpdateAndInsert){
							db.execSQL(itemUpdateSql);
						}
					}
					
					if(actionType == ImportActionType.Insert || actionType == ImportActionType.UpdateAndInsert){
						db.execSQL(itemInserSql);		
					}					
					
					// Hooks run after the built-in statements and see the rows they changed.
					importDataFromTablesAdditionalSql(db);
					checkImportedData(db);
					return null;
				}
				
			});
		} catch (SQLException e) {
			outPutJournal.append(e.getMessage() + "\n" + e.getStackTrace());
			Logger.exception("when_import_data_from_db", e);
		}
	}
	
	/**
	 * Destination and staging rows are matched on the "code" column.
	 */
	protected String getUptadeSql(String[] columns){		
		return getUpdateStatement(getDestinationTableName(), getImportSrcTableName(), columns, "code");
	}
	
	protected void checkImportedData(SQLiteDatabase db){
		
	}
	
	/**
	 * "_id" is dropped so inserted rows are not given the staging ids; each remaining name fills
	 * the {content_to_replace} slot of tablePrefix + "[...]", so with an empty prefix code becomes
	 * "[code]".
	 */
	protected String getColumnsToInsert(final Class<? extends EmptyTable> table, String tablePrefix){
		String[] columns = LiteErpOrmHelper.getColumnNames(table);
		ArrayList<String> listCollumns = new ArrayList<String>();		
		listCollumns.addAll(Arrays.asList(columns));
		listCollumns.remove("_id");
		String[] columnNamesArray = listCollumns.toArray(new String[0]);
		String item_insert_columns = Utils.Join(columnNamesArray, ",",  tablePrefix + "[{content_to_replace}]");
		return item_insert_columns;
	}
	
	/**
	 * A failed delete is only logged, not journaled, and the import continues.
	 */
	protected void clearDb(){				
		try {
			Dao<EmptyTable, Long> itemsDao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(getImportSrcTable()).getDao();
			DeleteBuilder<EmptyTable, Long> deleteBuilder = itemsDao.deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			Logger.exception("when_clear_import_db", e);
		}
	}
	
	protected abstract EmptyTable getItem(Node row);
	
	/**
	 * Returns null for a missing field so callers can tell it from an empty value, which the
	 * two-argument overload returns as "".
	 */
	protected String getDataFromFieldsOrNullForNotExistField(Node fieldsContainer, String fieldName){
		return getDataFromFields(fieldsContainer, fieldName, null);
	}
	
	protected String getDataFromFields(Node fieldsContainer, String fieldName) {
		return getDataFromFields(fieldsContainer, fieldName, "");
	}
	
	/**
	 * The first lookup scans the children for an element whose "name" attribute equals fieldName
	 * and caches its index. Later lookups with the same key read that index without checking the
	 * name. For container "row" and field "code" the key is "row_code". An unmatched field is not
	 * cached and is rescanned on each call.
	 */
	private String getDataFromFields(Node fieldsContainer, String fieldName, String returnValueIfNoFieldFound) {
		try{
			String fieldValue = returnValueIfNoFieldFound;
			String indexFieldKey = fieldsContainer.getNodeName() + "_" + fieldName;
			 NodeList fields = fieldsContainer.getChildNodes();
			 if(fields.getLength() == 0){ return fieldValue;};
			 
			 if(!indexedFields.containsKey(indexFieldKey)){
				for(int i = 0; i < fields.getLength(); i++){			
					// A non-element child such as whitespace text makes this cast throw; the catch
					// journals it and returns the default.
					Element element = (Element) fields.item(i);
					String attributeString = element.getAttribute("name");
			        if (fieldName.equals(attributeString)){
			        	indexedFields.put(indexFieldKey, i);
			        	Node innerValue = element.getFirstChild();
			        	// A field element with no child keeps the default value.
			        	if(innerValue != null){
			        		fieldValue = innerValue.getNodeValue();
			        	}					
			        	break;
			        }
				}
			}
			else{
				final Element element = (Element) fields.item(indexedFields.get(indexFieldKey));
				Node innerValue = element.getFirstChild();
		    	if(innerValue != null){
		    		fieldValue = innerValue.getNodeValue();
		    	}					
			}
			return fieldValue;
		}catch(Exception e){
			outPutJournal.append(e.getMessage() + "\n");
			Logger.exception(e);
		}
		return returnValueIfNoFieldFound;
	}
	
	protected String getImportSrcTableName(){
		LiteErpOrmHelper dbHelper = LiteErp.getDbHelper();		
		return dbHelper.getTableName(getImportSrcTable());
	}
	
	protected void importDataFromTablesAdditionalSql(SQLiteDatabase db){
		
	}
	
	protected String getDestinationTableName(){
		LiteErpOrmHelper dbHelper = LiteErp.getDbHelper();
		return dbHelper.getTableName(getMetaData().getTableClass());
	}
	
	protected String getInsertToImportTableSql(){
		String sql = Utils.readRawTextFile(LiteERPActivity.getActivity(),R.raw.sql_import_table_insert);
		sql = sql.replace("{distination_tbl}", getDestinationTableName());
		LiteErpOrmHelper dbHelper = LiteErp.getDbHelper();
		sql = sql.replace("{import_table}", dbHelper.getTableName(getImportSrcTable()));
		return sql;
	}
	
	/**
	 * For tableDst "items", tableSrc "imp", fields {_id, code, name} and joinField "code", each
	 * column becomes "[name] = (select [name] from imp where [code] = items.[code] limit 1)". Only
	 * destination rows whose code appears in the source are updated. Limit 1 picks a single source
	 * row when codes repeat.
	 */
	public static String getUpdateStatement(String tableDst, String tableSrc, String[] fields, String joinField){
		ArrayList<String> listCollumns = new ArrayList<String>();		
		listCollumns.addAll(Arrays.asList(fields));
		listCollumns.remove("_id");
		String[] fieldNames = listCollumns.toArray(new String[0]);
		String updateSql = "UPDATE {dct_tbl} SET {columns_to_update_sql} WHERE {joinField} IN (select {joinField} from {src_tbl})";		
		String columns_to_update_sql = "[{column}] = (select [{column}] from {src_tbl} where [{joinField}] = {dct_tbl}.[{joinField}] limit 1)";
		columns_to_update_sql = columns_to_update_sql.replace("{dct_tbl}", tableDst);
		columns_to_update_sql = columns_to_update_sql.replace("{joinField}", joinField);
		columns_to_update_sql = columns_to_update_sql.replace("{src_tbl}", tableSrc);
		// The per-column template is fully resolved except for the column, which becomes the slot
		// Utils.Join fills once per name.
		columns_to_update_sql = columns_to_update_sql.replace("{column}", "{content_to_replace}");
		String sqlFiledsUpdate = Utils.Join(fieldNames, ",", columns_to_update_sql);
		updateSql = updateSql.replace("{dct_tbl}", tableDst);
		updateSql = updateSql.replace("{columns_to_update_sql}", sqlFiledsUpdate);
		updateSql = updateSql.replace("{joinField}", joinField);
		updateSql = updateSql.replace("{src_tbl}", tableSrc);
		return updateSql;
	}
	
	/**
	 * Collects the "code" column of every result row; it returns an empty list when there are no
	 * rows or no such column, and always closes the cursor.
	 */
	protected ArrayList<ValueListTable> checkNotImportedData(SQLiteDatabase db, String sql){
		Cursor cursor = null;
		ArrayList<ValueListTable> returnData =  new ArrayList<ValueListTable>();
		try
		{
			cursor = db.rawQuery(sql, null);
				
			if (cursor.moveToFirst() != true){
				return returnData;
			}
				
			int codeIdx = cursor.getColumnIndex("code");	
			if(codeIdx == -1) {
				return returnData;
			}	
			do
			{
				returnData.add(new ValueListTable(cursor.getString(codeIdx), ""));		
			} while (cursor.moveToNext());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}						
		}
		return returnData;
	}
	
	/**
	 * Writes one line per entry with a trailing newline; an empty list gives an empty string.
	 */
	protected String getNotSyncRefs(ArrayList<ValueListTable> notSyncedRefsCodes){
		StringBuilder refsData = new StringBuilder("");
		for (ValueListTable data : notSyncedRefsCodes) {
			refsData.append(data.getValue()).append("\n");
		}
		return refsData.toString();
		
	}
}
