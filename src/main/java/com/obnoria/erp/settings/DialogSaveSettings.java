/*
 * Base for settings shown in a custom inflated layout instead of the field-driven editor.
 * showSettings inflates the subclass layout, lets the subclass bind its views, then wires the OK
 * and Cancel buttons. OK saves this object itself. Cancel first calls restorePreviosSettings,
 * which does nothing unless a subclass reloads the stored state.
 */
package com.obnoria.erp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnoria.erp.R;

public abstract class DialogSaveSettings extends DynamicSettings {
	/**
	 * Hides the inherited ModelEditDialog field of the same name; the code in this class uses this
	 * plain Dialog.
	 */
	Dialog dialog;
	protected ViewGroup layout;
	
	private final static long serialVersionUID = 1L;

	@Override
	public void showSettings(Activity parentActivity) {
		context = parentActivity;
		dialog = new Dialog(context, R.style.DialogLightTheme);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		layout = (ViewGroup) inflater.inflate(getLayout(), null);
		dialog.setTitle(getSettingsName());
		dialog.setContentView(layout);

		// Views are bound before the dialog is shown. The layout must contain btn_ok and
		// btn_cancel; otherwise findViewById returns null and setOnClickListener throws.
		initViews(layout);
		dialog.show();

		Button okBtn = (Button) layout.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				saveSettingsData(DialogSaveSettings.this);
			}
		});

		Button cancelBtn = (Button) layout.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				restorePreviosSettings();
				dialog.cancel();
			}
		});
	}

	protected abstract int getLayout();

	protected abstract void initViews(ViewGroup layout);

	/**
	 * Restore previous settings in case of closing dialog by cancel button
	 */
	protected void restorePreviosSettings() {
	}

	@Override
	public Class<?> getSettingsClass() {
		return null;
	}

}
