/*
 * Common base for settings objects stored as serialized Java objects under a settings key.
 * retrieveSettingsData fetches the stored row for the key, deserializes it and hands it to the
 * subclass fillWithData. It falls back to fillDefaultData when there is no row or the bytes cannot
 * be read. showSettings opens an editor dialog built from getSettingsClass and, on OK, saves the
 * edited object through the shared settings model.
 */
package com.obnoria.erp.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obnoria.erp.data.SettingsTable;
import com.obnoria.erp.dialogs.ModelEditDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public abstract class DynamicSettings implements ISettingsItem
{

	protected Activity context;
	/**
	 * Used as the lookup key when retrieveSettingsData asks the settings model for the stored row.
	 */
	protected String settingsKey;
	protected ModelEditDialog<DynamicSettings> dialog;

	public DynamicSettings()
	{
	}

	@Override
	public void saveSettingsData(ISettingsItem data)
	{
		LiteErp.getConfiguration().getSettingsManager().getSettingsModel().saveSettingsItem(data);
	}
	
	public void saveSettingsData()
	{
		saveSettingsData(this);
	}
	
	@Override
	public void setSettingsKey(String key)
	{
		this.settingsKey = key;
	}

	@Override
	public String getSettingsKey()
	{
		return this.settingsKey;
	}

	@Override
	public void retrieveSettingsData()
	{

		SettingsTable settingsTable = LiteErp.getConfiguration().getSettingsManager().getSettingsModel()
				.getSettingsByKey(getSettingsKey());

		if (settingsTable == null)
		{
			fillDefaultData();
			return;
		}

		ISettingsItem data = getSettingsObject(settingsTable);
		if (data == null)
			fillDefaultData();
		else
			fillWithData(data);

	}

	protected abstract void fillWithData(final ISettingsItem data);
	
	/**
	 * Returns null when the row has no bytes or deserialization throws. Each failure is only
	 * logged, so callers treat it like an absent setting.
	 */
	protected <T extends ISettingsItem> T getSettingsObject(SettingsTable settingTable)
	{
		ISettingsItem result = null;
		if (settingTable.getSettingsBytes() == null)
		{
			return null;
		}
		ObjectInputStream in;
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(settingTable.getSettingsBytes());
			in = new ObjectInputStream(bis);
			// The result is a new object separate from this one; retrieveSettingsData copies its
			// fields into this instance via fillWithData.
			return (T)in.readObject();
		}
		catch (StreamCorruptedException e)
		{
			Logger.error("ExceptionOnGetSettingsObject", e.getMessage());	
		}
		catch (IOException e)
		{
			Logger.error("ExceptionOnGetSettingsObject", e.getMessage());
		}
		catch (ClassNotFoundException e)
		{
			Logger.error("ExceptionOnGetSettingsObject", e.getMessage());
		}
		
		return (T)result;
	}

	@Override
	public void showSettings(Activity parentActivity)
	{
		context = parentActivity;
		this.dialog = new ModelEditDialog<DynamicSettings>(parentActivity, getSettingsClass());
		this.dialog.setTitle(getSettingsName());
		this.dialog.setModelDialogData(this);

		this.dialog.SetClickOkListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				// Saves whatever object the dialog reports as its model data, which was set to
				// this instance above.
				DynamicSettings data = DynamicSettings.this.dialog.getModelDialogData();
				saveSettingsData(data);
			}
		});

		this.dialog.showDialog();
	}

	public Context getContext()
	{
		return context;
	}

	@Override
	public boolean isAdminSettings()
	{
		return false;
	}

	public abstract Class<?> getSettingsClass();

	@Override
	public abstract int getSettingsName();

}
