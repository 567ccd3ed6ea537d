/*
 * Shows an About dialog with the license holder, registration info, expiry, database and app
 * versions, and a site link. showSettings reads the package version, fetches the license from the
 * environment, inflates the layout, wires the buttons, and only then fills the fields. updateView
 * needs both layout and license set first. The remove button asks for confirmation and, on yes,
 * deletes the license file and refreshes the open dialog in place. Nothing is stored; the
 * persistence methods are empty.
 */
package com.quavera.smartbusiness.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.LiteERPActivity;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.license.License;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.File;
import java.io.Serializable;

public class InfoSettings implements Serializable, ISettingsItem {

	private static final long serialVersionUID = 1L;

	private View layout;
	private Dialog infoDialog;
	/**
	 * Null when the environment returns no license; updateView then shows blank fields and hides
	 * the remove button.
	 */
	License license;
	private String versionName;
	
	@Override
	public int getSettingsName() {
		return R.string.dialog_about_app_name;
	}

	@Override
	public boolean isAdminSettings() {
		return false;
	}

	@Override
	public void saveSettingsData(ISettingsItem data) {
		// nothing to save
	}

	@Override
	public void retrieveSettingsData() {
		// Read on every show and after a removal, so the dialog reflects the current license.
		license = LiteErp.getEnvironment().getLicense(); 
	}

	@Override
	public void fillDefaultData() {
		// nothing to do
	}

	@Override
	public void showSettings(Activity parentActivity) {
		try {
			versionName = String.valueOf(parentActivity.getPackageManager()
					.getPackageInfo(parentActivity.getPackageName(), 0).versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup shows "unknown" and the dialog still opens.
			versionName = "unknown";
			Logger.exception("SETTINGS_ABOUT_PROGRAM_ERROR", e);
		}
		retrieveSettingsData();
		infoDialog = new Dialog(parentActivity, R.style.DialogLightTheme);
		LayoutInflater inflater = (LayoutInflater) parentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.dialog_about_program, null);
		// Listeners are attached before the first updateView, so the remove button works as soon
		// as it is visible.
		initializeViews();
		infoDialog.setTitle(getSettingsName());
		infoDialog.setContentView(layout);
		updateView();
		infoDialog.show();
	}

	/**
	 * Fills every field from license and versionName, and decides whether the remove button is
	 * shown.
	 */
	private void updateView() {
		((TextView) layout.findViewById(R.id.licenseUser)).setText(license != null?license.getUserName():"");
		((TextView) layout.findViewById(R.id.licenseInfo)).setText(license != null?license.getRegistrationInfo():"");
		// An expiry of 0 shows the localized not-expired text; any other value is formatted as a
		// date.
		String licensExparation = ""; 
		if (license == null) {
			licensExparation = "";
		} else if (license.getExpiredDate() == 0) {
			licensExparation = Utils.getLocaleString(R.string.not_expired);  
		} else {
			licensExparation = Utils.getDateString(license.getExpiredDate());  
		}
		((TextView) layout.findViewById(R.id.licenseExpiration)).setText(licensExparation);
		// database schema version
		((TextView) layout.findViewById(R.id.versionDb)).setText(String.valueOf(68));		
		((TextView) layout.findViewById(R.id.versionApp)).setText(versionName);
		((TextView) layout.findViewById(R.id.sitePO)).setText(Utils.getUnderLineText(Utils.getLocaleString(R.string.app_site_url)));
		((Button) layout.findViewById(R.id.btn_remove)).setVisibility(license != null?View.VISIBLE:View.INVISIBLE);
	}
	
	private void initializeViews() {

		((Button) layout.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				infoDialog.cancel();
			}

		});
		
		((Button) layout.findViewById(R.id.btn_remove)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        // Built on the About dialog's context so the confirmation appears over it.
		        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(infoDialog.getContext());
		        confirmDialog.setMessage(Utils.getLocaleString(R.string.license_delete_dialog_box))
		            .setPositiveButton(Utils.getLocaleString(R.string.yes), dialogRemoveLicenseClickListener)
		            .setNegativeButton(Utils.getLocaleString(R.string.no), dialogRemoveLicenseClickListener)
		            .show();
			}

		});		
	}	
	
	/**
	 * Shared by both confirmation buttons; only the positive one acts, and the negative one just
	 * closes the prompt.
	 */
	DialogInterface.OnClickListener dialogRemoveLicenseClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				// The license file is in the app's private files folder; if it is already gone,
				// nothing is refreshed.
				File f = new File(LiteERPActivity.getActivity().getFilesDir() + "/LiteErp.license");
				if (f.exists()) {
					f.delete();
					// Re-reads the license and redraws the fields from whatever the environment
					// now returns.
					InfoSettings.this.retrieveSettingsData();
					InfoSettings.this.updateView();
				}
				break;
			}
		}
	};

	@Override
	public void setSettingsKey(String key) {
		// nothing to set
		
	}

	@Override
	public String getSettingsKey() {
		// No key, since nothing is stored.
		return null;
	}

}
