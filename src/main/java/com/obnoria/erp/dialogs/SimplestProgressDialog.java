/*
 * A dialog that shows only the app's progress-bar layout on a translucent theme without a title
 * bar.
 */
package com.obnoria.erp.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.obnoria.erp.R;

public class SimplestProgressDialog extends Dialog {

	public SimplestProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_simplest_progress_bar);
	}
}
