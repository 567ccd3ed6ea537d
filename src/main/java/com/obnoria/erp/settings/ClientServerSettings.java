/*
 * Holds the connection settings edited through the generic annotated-field dialog: two server
 * addresses plus port, timeout, package size and chunk size, all kept as strings. DynamicSettings
 * loads the stored bytes, deserializes them and passes the result to fillWithData, which copies
 * every field. When no stored object exists, the hard-coded defaults are used instead.
 */
package com.obnoria.erp.settings;

import com.obnoria.erp.R;
import com.obnoria.erp.annotations.FieldValidator;
import com.obnoria.erp.annotations.UIHint;

import java.io.Serializable;

public class ClientServerSettings extends DynamicSettings implements Serializable {

	@UIHint(hintId = 1, hintView = "Text_Edit", caption = "setting_adress_local")
	public String localServerIp;

	@UIHint(hintId = 2, hintView = "Text_Edit", caption = "setting_adress_remote")
	public String remoteServerIp;

	/**
	 * The pattern ^\d+$ needs at least one digit and nothing else, so "8888" passes while "", "-1"
	 * or "60s" are rejected with the message named in errorMeaage.
	 */
	@FieldValidator(errorMeaage = "validation_settings_port", fieldValidator = "RegularStrExpressioneValidator", validatorParam = "^\\d+$")
	@UIHint(hintId = 3, hintView = "Text_Edit", caption = "settings_port")
	public String userPort;

	@FieldValidator(errorMeaage = "validation_settings_time_out", fieldValidator = "RegularStrExpressioneValidator", validatorParam = "^\\d+$")
	@UIHint(hintId = 4, hintView = "Text_Edit", caption = "settings_time_out")
	public String timeOut;
	
	@FieldValidator(errorMeaage = "validation_settings_items_in_package", fieldValidator = "RegularStrExpressioneValidator", validatorParam = "^\\d+$")
	@UIHint(hintId = 5, hintView = "Text_Edit", caption = "settings_items_in_package")
	public String itemsInPackage;
	
	@FieldValidator(errorMeaage = "validation_settings_chunk_size", fieldValidator = "RegularStrExpressioneValidator", validatorParam = "^\\d+$")
	@UIHint(hintId = 6, hintView = "Text_Edit", caption = "settings_chunk_size")
	public String chunkSize;
			
	/**
	 * Stored settings are Java-serialized with this class, so changing this value makes earlier
	 * saved bytes fail to deserialize, and the settings fall back to defaults.
	 */
	private final static long serialVersionUID = 3L;

	@Override
	public void fillDefaultData()
	{

		localServerIp = "192.168.0.1";
		remoteServerIp = "10.0.0.1";
		userPort = "8888";
		timeOut = "60";
		itemsInPackage = "5";
		chunkSize = "512";
	}

	

	@Override
	public Class<?> getSettingsClass()
	{
		return ClientServerSettings.class;
	}

	@Override
	public int getSettingsName()
	{
		return R.string.connect_to_server_settings_title;
	}

	

	@Override
	public void fillWithData(final ISettingsItem settingItem)
	{
		// A null item means nothing was loaded. Otherwise the cast requires a
		// ClientServerSettings, and all six strings are copied by reference.
		if (settingItem == null)
			fillDefaultData();
		else
		{
			ClientServerSettings data = (ClientServerSettings) settingItem;
			localServerIp = data.localServerIp;
			remoteServerIp = data.remoteServerIp;
			userPort = data.userPort; 
			timeOut = data.timeOut;
			itemsInPackage = data.itemsInPackage;
			chunkSize = data.chunkSize;	
		}
	}

}
