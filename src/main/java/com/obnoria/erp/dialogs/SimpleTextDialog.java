/*
 * Static helpers that build and show standard platform dialogs at once: a message box with a
 * single neutral "Ok" button, and a progress dialog with a message.
 */
package com.obnoria.erp.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleTextDialog {
	/**
	 * okListener may be null, in which case the platform just closes the box on tap.
	 */
	public static void ShowAlertText(Context context, String textToShow, DialogInterface.OnClickListener okListener){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
        
        alertbox.setMessage(textToShow);

        // add a neutral button to the alert box and assign a click listener
        alertbox.setNeutralButton("Ok",
        			okListener);

        // show it
        alertbox.show();
	}
	
	/**
	 * The dialog is returned already showing, and the caller has to dismiss it.
	 */
	public static ProgressDialog ShowProgressDialog(Context context, String text){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(text);
		dialog.show();
		return dialog;
	}
	
}
