/*
 * GPS tracking settings edited through the generic annotated-field dialog and restricted to
 * admins. Saving persists the object and then starts or stops GpsTrackerService depending on
 * isEnabled, passing the parsed interval and the provider flags. showSettings extends the base
 * dialog by turning the needRemoveGpsTrack field's view into a Delete button that removes the
 * track log after confirmation.
 */
package com.obnoria.erp.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.R;
import com.obnoria.erp.annotations.FieldValidator;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.services.GpsTrackerService;

import java.io.Serializable;

public class GpsSettings extends DynamicSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the default interval string and as the fallback when interval cannot be parsed.
	 */
	private static final int defaultInterval = 300;
	
	@UIHint(hintId = 1, hintView = "Check_Box", caption = "gps_enable_tracking", canDisplayCaption = true)
	public boolean isGpsTrackingEnabled;

	@FieldValidator(errorMeaage = "validation_gps_interval", fieldValidator = "RegularStrExpressioneValidator", validatorParam = "^\\d+$")
	@UIHint(hintId = 7, hintView = "Text_Edit", caption = "gps_interval")
	public String interval;

	@UIHint(hintId = 2, hintView = "Check_Box", caption = "gps_is_required_to_run_app", canDisplayCaption = true)
	public boolean isGpsRequiredToRunApp;

	@UIHint(hintId = 4, hintView = "Check_Box", caption = "gps_use_network_provider", canDisplayCaption = true)
	public boolean useNetworkProvider;
	
	@UIHint(hintId = 6, hintView = "Check_Box", caption = "use_gps", canDisplayCaption = true, visible = false)
	public boolean useGPSProvide;
	
	/**
	 * Rendered as a button; its boolean is reset to false by both fillDefaultData and
	 * fillWithData.
	 */
	@UIHint(hintId = 5, hintView = "Button_View", caption = "gps_remove_track", isDataView = false )
	public boolean needRemoveGpsTrack;
	
	
	public int getSettingsName()
	{
		return R.string.gps_settings_title;
	}
	

	public void fillDefaultData()
	{
		this.isGpsTrackingEnabled = false;
		this.interval = new Integer(defaultInterval).toString();
		this.useNetworkProvider = false;
		this.useGPSProvide = true;
		this.needRemoveGpsTrack = false;
		this.isGpsRequiredToRunApp = false;
	}

	/**
	 * Tracking counts as on only when its flag is set and at least one provider is chosen. Since
	 * loading forces useGPSProvide to true, after retrieveSettingsData this reduces to
	 * isGpsTrackingEnabled.
	 */
	public boolean isEnabled()
	{
		return this.isGpsTrackingEnabled && (this.useNetworkProvider || this.useGPSProvide);
	}
	
	
	@Override
	protected void fillWithData(ISettingsItem settingItem)
	{
		if (settingItem == null)
			fillDefaultData();
		else
		{
			GpsSettings data = (GpsSettings) settingItem;

			this.isGpsTrackingEnabled = data.isGpsTrackingEnabled;
			this.interval = data.interval;
			this.useNetworkProvider = data.useNetworkProvider;
			// The stored provider flag is ignored, and the GPS provider is always turned on after
			// loading.
			this.useGPSProvide = true;
			this.needRemoveGpsTrack = false;
			this.isGpsRequiredToRunApp = data.isGpsRequiredToRunApp;		
		}
	}

	@Override
	public boolean isAdminSettings()
	{
		return true;
	}

	@Override
	public Class<?> getSettingsClass()
	{
		return GpsSettings.class;
	}


	@Override
	public void saveSettingsData(ISettingsItem data)
	{
		super.saveSettingsData(data);
		// The start/stop decision and the service arguments read this object's fields, not those
		// of data.
		if (isEnabled())
		{
			GpsTrackerService.startService(LiteERPActivity.getActivity(), getInterval(), this.useNetworkProvider, this.useGPSProvide);
		}
		else
		{
			GpsTrackerService.stopService(LiteERPActivity.getActivity());
		}
	}
	
	/**
	 * Parses interval and returns defaultInterval on failure. For example, "120" gives 120, while
	 * "abc" or "99999999999" gives 300; the second passes the digits-only validator but overflows
	 * int.
	 */
	public int getInterval()
	{
		int result = 0;
		try
		{
			result = Integer.parseInt(interval);
		}
		catch (NumberFormatException nex)
		{
			Logger.exception(nex);
			result = defaultInterval;
			Logger.info("Default interval is returned: " + defaultInterval);
		}
		return result;
	}
	
	@Override
	public void showSettings(Activity parentActivity)
	{
		super.showSettings(parentActivity);
		
		// The view is looked up by field name, so renaming needRemoveGpsTrack makes this lookup
		// return nothing and the block is skipped.
		View v = dialog.getDialogFieldView("needRemoveGpsTrack");
		if(v != null)
		{
			Button btn = (Button)v;
			btn.setText(LiteErp.getLocaleString(R.string.delete));
			
			final DialogInterface.OnClickListener dialogRemoveLicenseClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							GpsTrackerService.removeLogFile(LiteERPActivity.getActivity());
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							break;
					}
				}
			};
			
			
			btn.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{					
					// Both buttons share one listener, and only the positive button deletes the
					// log file.
					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(dialog.getDialog().getContext());
					confirmDialog
							.setMessage(LiteErp.getLocaleString(R.string.remove_gps_track_message))
							.setPositiveButton(LiteErp.getLocaleString(R.string.yes), dialogRemoveLicenseClickListener)
							.setNegativeButton(LiteErp.getLocaleString(R.string.no), dialogRemoveLicenseClickListener)
							.show();
				}
			});
		}
	}
	
}
