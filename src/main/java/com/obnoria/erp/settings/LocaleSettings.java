/*
 * Stores the user's chosen language code and edits it with a spinner of all available
 * localizations. Saving persists the choice, re-localizes the app and restarts the current
 * activity with its own intent so the new language takes effect. Cancel reloads the stored value,
 * discarding the spinner's selection.
 */
package com.obnoria.erp.settings;

import android.content.Intent;
import android.view.ViewGroup;

import com.obnoria.erp.R;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.widgets.ValueListSpinner;

import java.io.Serializable;

public class LocaleSettings extends DialogSaveSettings implements Serializable
{
	private final static long serialVersionUID = 1;

	protected String defaultLanguage;

	public String getDefaultLanguage()
	{
		return defaultLanguage;
	}

	@Override
	protected int getLayout()
	{
		return R.layout.settings_localization;
	}

	@Override
	protected void initViews(ViewGroup layout)
	{
		ValueListSpinner settingsView = (ValueListSpinner) layout.findViewById(R.id.svLocalizations);
		settingsView.getAdapter().setValueListItems(
				LiteErp.getConfiguration().getLocalizeManager().getAllLocalizations());
		// A null language selects the empty value, matching the default from fillDefaultData.
		settingsView.setSelection(defaultLanguage == null ? "" : defaultLanguage);
		settingsView.setListener(new ValueListSpinner.Listener()
		{
			public void onItemSelected(ValueListTable item, boolean isInitialization)
			{
				// isInitialization is ignored, so any selection the spinner reports, including one
				// during initialization, overwrites the field.
				LocaleSettings.this.defaultLanguage = item.getValue();
			}
		});
	}
	
	@Override
	public void saveSettingsData(ISettingsItem data)
	{
		super.saveSettingsData(data);
		LiteErp.getConfiguration().getLocalizeManager().localizeApp(context);
		Intent intent = context.getIntent();
		// Only MetadataBaseActivity carries the ReloadStatus flag; other activities are just
		// finished and restarted.
		if (MetadataBaseActivity.class.isInstance(context))
		{
			((MetadataBaseActivity) context).ReloadStatus = true;
		}
		context.finish();
		context.startActivity(intent);
	}

	@Override
	public int getSettingsName()
	{
		return R.string.settings_title_localize;
	}

	public void fillDefaultData()
	{
		this.defaultLanguage = "";
	}

	@Override
	protected void restorePreviosSettings()
	{
		retrieveSettingsData();
	}

	@Override
	protected void fillWithData(final ISettingsItem data)
	{
		LocaleSettings loadedData = (LocaleSettings) data;
		// A null item leaves the current language unchanged.
		if (loadedData != null)
			this.defaultLanguage = loadedData.defaultLanguage;
	}
}
