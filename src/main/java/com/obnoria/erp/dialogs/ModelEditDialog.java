package com.obnoria.erp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obnoria.erp.R;
import com.obnoria.erp.dynamicsdata.ModelDialogBuilder;
import com.obnoria.erp.helpers.Utils;

/**
 * @param <TDialogModel>
 * this class can be used in some simple cases like two models have  one to one
 * relation which might sometime be difficult to edit.
 * Example show master data and details of an Invoice on the same dialog.
 * it has also it's own builder class so can be adjust in future
 * to support any other data type and any other details.
 * 
 */
public class ModelEditDialog<TDialogModel> {

	protected View.OnClickListener btnOkListener;
	protected Dialog dialog;
	protected Class<?> _modelClass;
	protected String _title;
	protected int dialogView;
	protected Context dialogContext;

	protected TDialogModel dialogData;
	private View layout;
	protected Activity activity;
	protected ModelDialogBuilder model_builder;
	protected ModelEvent modelEvents;
	protected boolean closeDialogAfterOk;

	public interface ModelEvent {

		public void applyEventsToMoelUis(ModelDialogBuilder builder);
	}

	public ModelEvent getModelEvents() {
		return modelEvents;
	}

	public void setModelEvents(ModelEvent modelEvents) {
		this.modelEvents = modelEvents;

	}

	public void setCloseDialogAfterOk(boolean close) {
		closeDialogAfterOk = close;
	}

	public void setTitle(int title) {
		_title = Utils.getLocaleString(title);
	}

	public void setTitle(String title) {
		_title = title;
	}

	/**
	 * @param ownerActivity Activity the dialog belongs to.
	 * @param modelClass Model class the dialog fields are built from.
	 */
	public ModelEditDialog(Activity ownerActivity, Class<?> modelClass) {
		this._modelClass = modelClass;
		// The inflater comes from the application context, but the dialog itself is built on the
		// activity, which a Dialog needs to show.
		dialogContext = ownerActivity.getApplicationContext();
		dialogView = R.layout.model_dialog_view;
		activity = ownerActivity;
		closeDialogAfterOk = true;

	}

	public TDialogModel getModelDialogData() {
		return dialogData;

	}

	public TDialogModel readEditedData() {
		// Returns a fresh read of the fields and only works once showDialog has created the
		// builder.
		return (TDialogModel) model_builder.getModelData();
	}

	public View getDialogFieldView(String fieldName) {
		return model_builder.getModelFieldView(fieldName);
	}

	public void setModelDialogData(TDialogModel data) {
		this.dialogData = data;

	}

	public void SetClickOkListener(View.OnClickListener OkListener) {
		btnOkListener = OkListener;
	}

	public void closeDialog() {
		dialog.cancel();
	}

	/**
	 * @return dialog besed on this one you can build other things
	 */
	public Dialog getDialog() {
		return dialog;

	}

	/**
	 * important before calling this you must set SetClickOkListener
	 */
	public void showDialog() {
		Dialog alertDialog = new Dialog(activity, R.style.DialogLightTheme);

		alertDialog.setTitle(_title);

		LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(dialogView, (ViewGroup) activity.findViewById(R.id.model_Dialog_relative_root));

		alertDialog.setContentView(layout);
		dialog = alertDialog;

		View hScrollview = layout.findViewById(R.id.model_Dialog_horizontal_scrollView1);
		LinearLayout linear = (LinearLayout) hScrollview.findViewById(R.id.model_scrol_container_layout);
		LinearLayout dataRootLayout = (LinearLayout) linear.findViewById(R.id.model_data_container_layout);
		// Load and BIND the data here
		model_builder = new ModelDialogBuilder(dataRootLayout, dialog.getContext(), this._modelClass);

		// The data must be set before building, so the fields are built already filled with it.
		model_builder.setModelData(this.dialogData);

		model_builder.BuildModelDialog();

		if (modelEvents != null)
			modelEvents.applyEventsToMoelUis(model_builder);
		if (dialogDismisslistener != null)
			dialog.setOnDismissListener(dialogDismisslistener);
		dialog.show();

		LinearLayout buttonRoot = (LinearLayout) layout.findViewById(R.id.tableLayout1_bottom);
		// The buttons are wired after show; without an OK listener, OK neither reports nor closes.
		InitializeDialogButtons(buttonRoot);

		// Subclasses add their extra views into the head layout last, after the dialog is already
		// visible.
		addExternalDataToRootLayout((LinearLayout) linear.findViewById(R.id.model_data_container_head_layout), dialog.getContext());
	}

	/**
	 * you can override this to apply your own data to the dialog.
	 * 
	 * @param root
	 */
	protected void addExternalDataToRootLayout(LinearLayout root, Context c) {
	}

	private void InitializeDialogButtons(LinearLayout rootLayout) {
		Button btnOk = (Button) rootLayout.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialogData = (TDialogModel) model_builder.getModelData();
				// When the builder returns null, the listener is not called and the dialog stays
				// open.
				if (dialogData != null && btnOkListener != null) {
					btnOkListener.onClick(v);
					if (closeDialogAfterOk == true) {
						closeDialog();
					}
				}
			}
		});
		Button btnCancel = (Button) rootLayout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
			}
		});

	}

	public View getRootLayout() {
		return layout;
	}

	private DialogInterface.OnDismissListener dialogDismisslistener;

	public void setDissmissListener(DialogInterface.OnDismissListener l) {
		dialogDismisslistener = l;

	}

}
