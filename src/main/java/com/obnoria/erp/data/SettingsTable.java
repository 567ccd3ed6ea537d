/*
 * Keeps settings in table vl_settings as key and blob rows: settingsKey is an indexed, required
 * string and settingsObject holds the Java-serialized bytes of an ISettingsItem. setSettingsObject
 * serializes an item into those bytes; reading one back means deserializing getSettingsBytes.
 */
package com.obnoria.erp.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

@DatabaseTable(tableName = "vl_settings")
public class SettingsTable implements EmptyTable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "_id")
	protected long _id;

	public static final String SETTINGS_KEY = "SETTINGS_KEY";
	public static final String SETTINGS_OBJECT = "SETTINGS_OBJECT";
	
	@DatabaseField(canBeNull = false,  columnName = SETTINGS_KEY, index = true)
	private String settingsKey;
	
	@DatabaseField(columnName = SETTINGS_OBJECT, dataType = DataType.BYTE_ARRAY)
	private byte[] settingsObject;
	
	@Override
	public long getId() {
		return _id;
	}

	public String getSettingsKey() {
		return settingsKey;
	}

	public SettingsTable setSettingsKey(String settingsKey) {
		this.settingsKey = settingsKey;
		return this;
	}

	public byte[] getSettingsBytes() {
		return settingsObject;
	}

	public SettingsTable setSettingsBytes(byte[] obj) {
		this.settingsObject = obj;
		return this;
	}
	
	public void setSettingsObject(ISettingsItem obj) {
		ByteArrayOutputStream bos = new  ByteArrayOutputStream();
		try {
			// If serialization throws, the exception is only logged and whatever bytes reached the
			// buffer are still stored, possibly partial.
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			// ObjectOutputStream buffers its output, so flush pushes the last bytes into bos
			// before toByteArray reads it.
			out.flush();
		} catch (IOException e) {
			Logger.exception(e);
		}
		setSettingsBytes(bos.toByteArray());  
	}
	
}
