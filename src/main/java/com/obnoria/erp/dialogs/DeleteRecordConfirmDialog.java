/*
 * Shows a yes/no confirmation for deleting a record, with a localized message and button labels.
 * The Yes click goes to the caller's listener, and the No click cancels the dialog. The dialog
 * also carries the record id, plus an optional table view that the listener can read back.
 */
package com.obnoria.erp.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obnoria.erp.Environment;
import com.obnoria.erp.R;
import com.obnoria.erp.helpers.LiteErp;

public class DeleteRecordConfirmDialog extends AlertDialog {
	
	/**
	 * Set once in the constructor, with no setter.
	 */
	private long docId;
	/**
	 * Stays null unless setTableView is called before the Yes listener reads it.
	 */
	private View tableView;
	
	public DeleteRecordConfirmDialog(Context context, long docId, int messageId, DialogInterface.OnClickListener onClickListener){
		super(context);
		this.docId = docId;
		Environment env = LiteErp.getEnvironment();
		setMessage(env.getLocaleMessage(messageId));
		setButton(DialogInterface.BUTTON_POSITIVE, env.getLocaleMessage(R.string.yes), onClickListener);
		// No cancels the dialog, so the caller's listener receives only Yes clicks.
		setButton(DialogInterface.BUTTON_NEGATIVE,
				env.getLocaleMessage(R.string.no),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteRecordConfirmDialog.this.cancel();
					}
				});
	}

	public long getDocId() {
		return docId;
	}

	public View getTableView() {
		return tableView;
	}

	public void setTableView(View tableView) {
		this.tableView = tableView;
	}
	

}
