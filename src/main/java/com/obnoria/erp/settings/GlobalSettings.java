/*
 * Application-wide settings shown in a custom layout: a debug-mode flag, persisted with the
 * object, and a button that reinstalls the column settings database after a yes/no confirmation.
 * Clicking the check box changes the flag only in memory. The flag is saved when the dialog's OK
 * button is pressed.
 */
package com.obnoria.erp.settings;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.obnoria.erp.R;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.ResourceDbHelper;

import java.io.IOException;
import java.io.Serializable;

import junit.framework.Assert;

public class GlobalSettings extends DialogSaveSettings implements Serializable
{
	private boolean isDebugMode;

	private final static long serialVersionUID = 1;

	@Override
	protected int getLayout()
	{
		return R.layout.settings_global;
	}

	@Override
	protected void initViews(ViewGroup layout)
	{
		CheckBox cb = (CheckBox) layout.findViewById(R.id.debug_mode);
		// The check box is hidden, so in practice the flag keeps its loaded value; the listener
		// and initial state below still track it.
		cb.setVisibility(View.GONE);

		cb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox cb = (CheckBox) GlobalSettings.this.layout.findViewById(R.id.debug_mode);
				isDebugMode = cb.isChecked();
			}
		});

		if (this.isDebugMode != false)
		{
			cb.setChecked(true);
		}

		Button resetSettingsButton = (Button) layout.findViewById(R.id.reset_column_settings);
		resetSettingsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
		        AlertHelper
		                .yesNoAlert(getContext(), R.string.reset_column_settings_alert,
		                        new DialogInterface.OnClickListener()
		                        {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which)
			                        {
				                        switch (which)
				                        {
					                        case DialogInterface.BUTTON_POSITIVE:
					                        	try {
													// Runs only on the positive button. An IOException
													// is rethrown unchecked, so the confirmation alert
													// is skipped when installation fails.
													ResourceDbHelper.installResourceDatabase(R.raw.column_settings, false, true, false);
												} catch (IOException e) {
													throw new RuntimeException(e);
												}
					                            AlertHelper.simpleAlert(getContext(), R.string.column_settings_reseted,
					                                    null).show();
				                        }
			                        }
		                        }).show();

			}
		});
	}

	@Override
	public int getSettingsName()
	{
		return R.string.application_settings_title;
	}

	@Override
	public void fillDefaultData()
	{
		this.isDebugMode = false;
	}

	@Override
	protected void fillWithData(ISettingsItem data)
	{
		// retrieveSettingsData only passes a non-null deserialized object here. A wrong type fails
		// with junit's AssertionFailedError before the cast.
		Assert.assertTrue(data instanceof GlobalSettings);

		this.isDebugMode = ((GlobalSettings) data).isDebugMode;
	}

	public boolean isDebugMode()
	{
		return this.isDebugMode;
	}
}
