/*
 * Turns rows of a local SQLite table that match sync-field values into binary packages for
 * sending, then marks the sent rows. addSyncField, addHeadField and addSubTable define the row
 * filter, the columns to send and one child table. prepareData loads column types, selects
 * matching rows and writes packages, each a schema header followed by up to N documents with their
 * head values and child rows. updateSyncFields then writes each setValue into the rows of one
 * package.
 */
package com.obnoria.erp.extensions.exchange;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.obnoria.erp.helpers.BytesHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.SQLiteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class PostDocument extends Post {
	private String tableName;
	private List<SyncField> syncFields;
	private List<String> headFields;
	private List<SubTable> subTables;
	
	private Map<String, Integer> fieldTypes;
	
	/**
	 * A column used both to pick rows to send (equal to syncValue) and to mark them once sent (set
	 * to setValue).
	 */
	public static class SyncField{
		String name;
		String syncValue;
		String setValue;
		
		public SyncField(String name, String syncValue, String setValue){
			this.name = name;
			this.syncValue = syncValue;
			this.setValue = setValue;
		}
	}
	
	/**
	 * A child table whose rows are linked to the document through their doc_id column; fieldTypes
	 * is filled by fillFieldTypes.
	 */
	public static class SubTable{
		String tableName;
		List<String> fields;
		private Map<String, Integer> fieldTypes;
		
		public SubTable(String tabName){
			tableName = tabName;
			fields = new ArrayList<String>();
		}
		
		public void addField(String name){
			fields.add(name);
		}
	}
	
	public PostDocument(String doctype, String package_suffix, String tableName){
		super(doctype, package_suffix, 3);
		this.tableName = tableName;
		syncFields = new ArrayList<PostDocument.SyncField>();
		headFields = new ArrayList<String>();
		subTables = new ArrayList<PostDocument.SubTable>();
	}
	
	/**
	 * Set only inside prepareData and updateSyncFields, and released and nulled in their finally
	 * blocks; getSubTableRows relies on it being set.
	 */
	LiteErpOrmHelper helper;
	
	/**
	 * Must run before writeSchema or writeData, which look up each listed field's type in these
	 * maps.
	 */
	private void fillFieldTypes() throws PostException{
		try {
			fieldTypes = SQLiteHelper.getColumnTypes(tableName);
		} catch (SQLException e) {
			throw new PostException("Error getting types for table " + tableName);
		}
		for (SubTable subTable : subTables) {
			try {
				subTable.fieldTypes = SQLiteHelper.getColumnTypes(subTable.tableName);
			} catch (SQLException e) {
				throw new PostException("Error getting types for table " + subTable.tableName);
			}
		}			
	}
	
	@Override
	public void prepareData(int amountInPackage) throws IOException, PostException {
		super.prepareData(amountInPackage);
		helper = LiteErp.getDbHelper();
		fillFieldTypes();
		try{
			SQLiteDatabase db = helper.getReadableDatabase();
			StringBuffer sb = new StringBuffer("SELECT * FROM ").
				append(tableName).append(" WHERE ");
			
			// Builds an OR of conditions, one per sync field, and a syncValue of "0" also matches
			// NULL, so addSyncField("sent", "0", "1") yields "... WHERE sent=? OR sent is NULL "
			// with args {"0"}.
			String[] args = new String[syncFields.size()];
			for (int i=0; i<syncFields.size(); i++){
				if (i > 0)
					sb.append(" OR ");
				
				SyncField syncField = syncFields.get(i);
				sb.append(syncField.name).append("=? ");
				args[i] = syncField.syncValue;

				if (syncField.syncValue.equals("0") || syncField.syncValue.equals("0")) {
					sb.append(" OR ").append(syncField.name).append(" is NULL ");
				}
			}
			
			Cursor cursor = db.rawQuery(sb.toString(), args);
			int IdIndex;
			try {
				IdIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				cursor.moveToFirst();
				// Each package starts with its own schema, then holds up to amountInPackage
				// documents; when the cursor runs out, the inner loop breaks and the while ends.
				// With 5 rows and amountInPackage 2, the packages hold 2, 2 and 1 documents.
				while(!cursor.isAfterLast())
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ArrayList<Integer> docIds = new ArrayList<Integer>(amountInPackage);
					
					writeSchema(cursor, baos);
					
					for (int idxInPackage = 0; idxInPackage < amountInPackage; idxInPackage++){
						docIds.add(cursor.getInt(IdIndex));
						writeData(cursor, baos);
						if (!cursor.moveToNext())
							break;
					}
					addPackage(baos.toByteArray(), docIds);
				}
			}
			finally{
				cursor.close();
			}
		}
		finally{
	        LiteErpOrmHelper.releaseHelper();
	        helper = null;
		}
	}
	
	public void addSyncField(String name, String syncValue, String setValue){
		syncFields.add(new SyncField(name, syncValue, setValue));
	}

	public List<SyncField> getSyncFields() {
		return syncFields;
	}

	public void addHeadField(String name){
		headFields.add(name);
	}
	
	public SubTable addSubTable(String tableName){
		SubTable subTable = new SubTable(tableName);
		subTables.add(subTable);
		return subTable;
	}

	/**
	 * Layout: a short holding the byte count that follows it, a short for the head field count, a
	 * short for the sub-table field count (0 without a sub-table), then, per field, its name, a
	 * zero byte and a two-byte type.
	 */
	private void writeSchema(Cursor cursor, ByteArrayOutputStream baos) throws IOException, PostException{
		if (subTables.size() > 1)
			throw new IllegalArgumentException("Only one subtable for document is supported ");
		short schemaSize = 4; //two shorts: head fields and sub tables
		
		
		// Each field adds its name bytes plus 3 for the terminator and the two-byte type, so head
		// fields "name" and "sum" give 4 + 7 + 6 = 17.
		for (int i=0; i < headFields.size(); i++){
			schemaSize += (headFields.get(i).getBytes().length + 3);
		}
		
		for (SubTable subTable : subTables) {
			for (int i=0; i < subTable.fields.size(); i++){
				schemaSize += (subTable.fields.get(i).getBytes().length + 3);
			}
		}
		
		baos.write(BytesHelper.getBytes(schemaSize));
		
		baos.write(BytesHelper.getBytes((short)headFields.size()));
		
		if (subTables.size() > 0) {
			for (SubTable subTable : subTables) {
				baos.write(BytesHelper.getBytes((short)subTable.fields.size()));
			}
		}
		else{
			baos.write(BytesHelper.getBytes((short)0));
		}
		
		writeFieldsNames(baos, headFields, fieldTypes, tableName);

		for (SubTable subTable : subTables) {
			writeFieldsNames(baos, subTable.fields, subTable.fieldTypes, subTable.tableName);
		}

		// The buffer is new for each package, so it must hold the size short plus schemaSize
		// bytes, 19 in the example above.
		Assert.assertEquals(schemaSize + 2, baos.size());
	}
	
	private void writeFieldsNames(ByteArrayOutputStream baos, List<String> fields, Map<String, Integer> fieldTypes, String tableName) throws IOException, PostException {
		for (String field : fields) {
			baos.write(field.getBytes());
			baos.write(0);//nil-terminated string
			// A listed field missing from the table's column types stops preparation with
			// PostException.
			Integer fieldType = fieldTypes.get(field);
			if(fieldType == null)				
				throw new PostException("Column '"+field+"' isn't found in table " + tableName);
			else
				baos.write(BytesHelper.getBytes(fieldType.shortValue()));
		}
	}
	
	/**
	 * Per document: the head field values, then, for the sub-table, a short row count followed by
	 * each child row's values.
	 */
	private void writeData(Cursor cursor, ByteArrayOutputStream baos) throws IOException{
		
		writeFieldsValues(cursor, headFields, fieldTypes, baos);
		
		for (SubTable subTable : subTables) {
			Cursor tableCursor = getSubTableRows(subTable.tableName, 
					cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
			try{
				baos.write(BytesHelper.getBytes((short)tableCursor.getCount()));
				while (tableCursor.moveToNext()){
					writeFieldsValues(tableCursor, subTable.fields, subTable.fieldTypes, baos);
				}
			}
			finally{
				tableCursor.close();
			}
		}
	}
	
	/**
	 * Strings are written as bytes followed by a zero byte, so a null string and an empty one both
	 * produce a single zero. Integers, type 12 longs and floats go through BytesHelper, and any
	 * other type writes nothing.
	 */
	private void writeFieldsValues(Cursor cursor, List<String> fields, Map<String, Integer> fieldTypes, ByteArrayOutputStream baos) throws IOException{
		int type;
		int index;
		
		for (String field : fields) {
			type = fieldTypes.get(field);
			
			index = cursor.getColumnIndexOrThrow(field);
			
			if (type == Cursor.FIELD_TYPE_STRING){
				String fieldValue = cursor.getString(index);
				if (fieldValue != null)
				baos.write(fieldValue.getBytes());
				baos.write(0x0);
			}
			else if (type == Cursor.FIELD_TYPE_INTEGER){
				baos.write(BytesHelper.getBytes(cursor.getInt(index)));
			}
			else if (type == 12){ // long integer
				baos.write(BytesHelper.getBytes(cursor.getLong(index)));
			}
			else if (type == Cursor.FIELD_TYPE_FLOAT){
				baos.write(BytesHelper.getBytes(cursor.getDouble(index)));
			}
			else if (type == Cursor.FIELD_TYPE_BLOB){
				throw new IllegalArgumentException("Work with BLOB type isn't realized");
			}
		}
		
	}
	
	private Cursor getSubTableRows(String tableName, long docId){
		StringBuffer sb = new StringBuffer("SELECT * FROM ").
				append(tableName).append(" WHERE ").append("doc_id").
				append("=").append(docId);
		
		return helper.getReadableDatabase().rawQuery(sb.toString(), null);
	}
	
	
	/**
	 * Requires prepareData to have finished, leaving helper null. Writes each sync field's
	 * setValue into every document of the package by _id and asserts that exactly one row changed
	 * per id.
	 */
	public void updateSyncFields(int packageNum){
		Assert.assertNull(helper);
		helper = LiteErp.getDbHelper();
		try{
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues cv = new ContentValues(syncFields.size()); 
			
			for (SyncField syncField : syncFields) {
				cv.put(syncField.name, syncField.setValue);
			}
			
			String _id = BaseColumns._ID + "=?";
			
			for (Integer docId : packages.get(packageNum).docIds) {
				String[] argsId = new String[] { docId.toString() };
				int rowsCnt = db.update(tableName, cv, _id, argsId);
				
				Assert.assertEquals(1, rowsCnt);
			}
		}
		finally{
			LiteErpOrmHelper.releaseHelper();
			helper = null;
		}
	}
}
