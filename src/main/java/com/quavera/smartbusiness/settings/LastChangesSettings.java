/*
 * Stores whether the release-notes dialog should appear, and shows that dialog. The flag is
 * written by hand through Externalizable as a boolean followed by a version int, and it is read
 * back in that same order. showLastChangesDialog loads the notes from a raw HTML resource into a
 * WebView. Ticking the checkbox changes the flag in memory, and the OK button saves it before
 * closing.
 */
package com.quavera.smartbusiness.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.DynamicSettings;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class LastChangesSettings extends DynamicSettings implements Externalizable {
	/**
	 * Format version written after the flag.
	 */
	private final static int VERSION = 1; 
	private static final long serialVersionUID = 3L;
	@UIHint(hintId = 1, hintView = "Check_Box", caption = "show_last_changes", canDisplayCaption = true)
	public Boolean showLastChanges;
	private int version = VERSION;
	
	@Override
	public void fillDefaultData() {
		showLastChanges = true;
	}

	@Override
	public void readExternal(ObjectInput in) throws ClassNotFoundException {
		try {
			this.showLastChanges = in.readBoolean();
			// The read order must match writeExternal: the boolean first, then the int.
			this.version = in.readInt();
		} catch (IOException e) {
			// A read failure is logged, and any field not yet read keeps its previous value.
			Logger.exception(e);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// A null flag is written as true, so the dialog keeps showing until it is switched off.
		out.writeBoolean(this.showLastChanges !=null?this.showLastChanges:true);
		out.writeInt(VERSION);
	}

	@Override
	public Class<?> getSettingsClass() {
		return LastChangesSettings.class;
	}

	@Override
	public int getSettingsName() {
		return R.string.show_last_changes;
	}

	@Override
	public void fillWithData(ISettingsItem data) {
		if (data == null) {
			fillDefaultData();
		} else {
			LastChangesSettings settings = (LastChangesSettings)data;
			// Only the flag is copied from stored data.
			this.showLastChanges = settings.showLastChanges;
		}
	}

	public void showLastChangesDialog(Context context){
		// The flag is unboxed here, so fillWithData or fillDefaultData must have set it first.
		if (showLastChanges) {

			final Dialog dialog = new Dialog(context, R.style.DialogLightTheme);
			dialog.setTitle(Utils.getLocaleString(R.string.assistentDialogTitle));
			
			dialog.setTitle(R.string.last_changes);
			
			final ViewGroup parentLayout = (ViewGroup) ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.web_alert_ok_dialog, null);
			String dialogHtml = Utils.readRawTextFile(context, R.raw.last_chages);
			WebView webView = (WebView)parentLayout.findViewById(R.id.wvLoadData);
			// The HTML is passed as a string with no base URL and rendered as UTF-8 text.
			webView.loadDataWithBaseURL(null, dialogHtml, "text/html", "UTF-8", null);
			
			Button button = (Button) parentLayout.findViewById(R.id.btn_ok);
			dialog.setContentView(parentLayout);
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Saving happens only on OK, so closing the dialog any other way keeps the
						// checkbox change in memory only.
						LastChangesSettings.this.saveSettingsData();
						dialog.dismiss();
					}
				});
			}
			CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_dont_show);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked means "don't show", hence the negation.
					LastChangesSettings.this.showLastChanges = !isChecked;
				}
			});
			
			dialog.show();
		}
	}
}
