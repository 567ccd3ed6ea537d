/*
 * Builds the app's dialogs in two styles. The AlertDialog.Builder prompts are returned unshown, so
 * the caller must call show(). The custom Dialog windows use the DialogLightTheme style, are
 * inflated from a layout with a null parent, wired and shown at once. Every button handler on the
 * custom dialogs ends by calling cancel() on its own dialog, apart from the OK button of the
 * text-box dialog, which cancels only when a listener is given. Results go back to callers through
 * the click listeners they pass in, or through the three nested callback interfaces at the end of
 * the class. The text-box overloads all lead into one method, which reads the view with id
 * edit_box when OK is pressed.
 */
package com.obnoria.erp.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.DialogInfo;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.settings.adapters.BoolSettingsItem;
import com.obnoria.erp.settings.adapters.BoolSettingsItemAdapter;
import com.obnoria.erp.widgets.ValueListAdapter;

import java.util.List;
import java.util.Map;

public class AlertHelper {

	/**
	 * The single button label is the literal "OK", not a localized string. The given listener,
	 * which may be null, receives the positive-button click.
	 */
	public static Dialog simpleAlertText(Context context, String text, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(text).setPositiveButton("OK", onClickListener);
		return builder.create();
	}

	/**
	 * Same as simpleAlertText, but the message text comes from LiteErp.getLocaleString for the
	 * given code.
	 */
	public static Dialog simpleAlert(Context context, int messageCode, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(LiteErp.getLocaleString(messageCode)).setPositiveButton("OK", onClickListener);
		return builder.create();
	}

	/**
	 * The message is formatted by the environment's getLocaleMessage from the code and params. A
	 * call with no params binds to the fixed-arity overload above, because Java prefers
	 * non-varargs methods during overload resolution.
	 */
	public static Dialog simpleAlert(Context context, int messageCode, DialogInterface.OnClickListener onClickListener, Object... params) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(LiteErp.getEnvironment().getLocaleMessage(messageCode, params)).setPositiveButton("OK", onClickListener);
		return builder.create();
	}

	/**
	 * All three buttons share one listener, so it must switch on which (BUTTON_POSITIVE,
	 * BUTTON_NEGATIVE, BUTTON_NEUTRAL) to tell yes, no and cancel apart.
	 */
	public static Dialog yesNoCancelAlert(Context context, int messageCode, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Utils.getLocaleString(messageCode)).setPositiveButton(Utils.getLocaleString(R.string.yes), onClickListener)
				.setNegativeButton(Utils.getLocaleString(R.string.no), onClickListener).setNeutralButton(Utils.getLocaleString(R.string.cancel), onClickListener);
		return builder.create();
	}

	/**
	 * Reads the raw resource as text through Utils.readRawTextFile and passes it to the string
	 * overload.
	 */
	public static void showWebViewOkDialog(Context context, String title, int dialogHtmlRawResId){
		showWebViewOkDialog(context,title,  Utils.readRawTextFile(context, dialogHtmlRawResId));
	}
	
	/**
	 * Shows the given HTML in a WebView inside a one-button dialog. The title is applied only when
	 * it is non-empty.
	 */
	public static void showWebViewOkDialog(Context context, String title, String dialogHtml) { 
		final Dialog dialog = new Dialog(context, R.style.DialogLightTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.web_alert_ok_dialog, null);
		if (!Utils.isNullOrEmpty(title)) {
			dialog.setTitle(title);
		}
		
		// The cb_dont_show view is always hidden here. The HTML is loaded as UTF-8 text/html with
		// no base URL.
		dialogLayout.findViewById(R.id.cb_dont_show).setVisibility(View.GONE);
		((WebView)dialogLayout.findViewById(R.id.wvLoadData)).loadDataWithBaseURL(null, dialogHtml, "text/html", "UTF-8", null);
		
		Button btnOK = (Button) dialogLayout.findViewById(R.id.btn_ok);
		// OK only closes the dialog, and nothing is reported back to the caller.
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				dialog.cancel();
			}
		});
		
		dialog.setContentView(dialogLayout);
		dialog.show();
	}
	
	/**
	 * Three-button dialog driven by dialogData: an optional inner view, the description, an
	 * optional note, two action buttons and a cancel button. dialogData is dereferenced without a
	 * check, so it must not be null.
	 */
	public static void showTwoActionDialog(Context context, ViewGroup innerDialogLayout, String title, String dialogDescriptionText, final DialogInfo.TwoActionDialogInfo dialogData) {
		
		final Dialog dialog = new Dialog(context, R.style.DialogLightTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_two_action_cancel, null);
		
		// The inner view becomes a child of the container, so it must not already have a parent,
		// or addView throws IllegalStateException.
		if(innerDialogLayout != null)
			((ViewGroup)dialogLayout.findViewById(R.id.dialok_two_actio_cancel_view_container)).addView(innerDialogLayout);
		
		if (!Utils.isNullOrEmpty(title)) {
			dialog.setTitle(title);
		}

		TextView text = (TextView) dialogLayout.findViewById(R.id.tvDescription);

		text.setText(dialogDescriptionText);
		
		// The notes view is filled and made visible only when there is note text; otherwise it
		// keeps the visibility from the layout.
		if (!Utils.isNullOrEmpty(dialogData.getAdditionalNoteText())) {
			((TextView)dialogLayout.findViewById(R.id.tvNotes)).setText(dialogData.getAdditionalNoteText());
			((TextView)dialogLayout.findViewById(R.id.tvNotes)).setVisibility(View.VISIBLE);
		}
		
		Button firstButton = (Button) dialogLayout.findViewById(R.id.btn_first);
		firstButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The dialog is cancelled before the optional callback runs, so the callback may
				// open another dialog.
				dialog.cancel();
				if (dialogData.getFirstButtonClick() != null)
					dialogData.getFirstButtonClick().onClick(v);
			}
		});
		// The enabled state and text come from dialogData. The click handler above is attached
		// even when the button ends up disabled.
		firstButton.setEnabled(dialogData.isEnableFirstButton());
		firstButton.setText(dialogData.getFirstButtonText());
		
		Button secondButton = (Button) dialogLayout.findViewById(R.id.btn_second);
		secondButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (dialogData.getSecondButtonClick() != null)
					dialogData.getSecondButtonClick().onClick(v);
			}
		});
		secondButton.setText(dialogData.getSecondButtonText());
		secondButton.setEnabled(dialogData.isEnableSecondButton());
		
		Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel runs the optional callback first and closes afterwards, the reverse of
				// the order the two action buttons use.
				if (dialogData.getCancelButtonClick() != null)
					dialogData.getCancelButtonClick().onClick(v);
				dialog.cancel();
			}
		});
		
		// Set dialog content and show
		dialog.setContentView(dialogLayout);
		dialog.show();
	}

	/**
	 * Core text-box dialog. It puts the caller's layout into dialog_ok_cancel's container and lets
	 * the listener adjust the whole dialog layout. On OK it hands the text of layout's edit_box
	 * view to the listener.
	 */
	public static void showTextBoxAlert(Context context, final ViewGroup layout, String title, String message,
			final OnTextBoxClickListener onTextBoxClickListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_ok_cancel, null);
		ViewGroup dialogViewContainer = (ViewGroup) dialogLayout.findViewById(R.id.dialok_ok_cancel_view_container);
		// layout must not already have a parent, or addView throws.
		dialogViewContainer.addView(layout);

		final Dialog dialog = new Dialog(context, R.style.DialogLightTheme);

		if (onTextBoxClickListener != null) {
			// Runs before the content view is set and before show(), so the listener can change
			// any view in dialogLayout first.
			onTextBoxClickListener.onInitializeLayout(dialogLayout, context);
		}

		Button btnOK = (Button) dialogLayout.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// layout must contain a TextView (an EditText qualifies) with id edit_box; the
				// lookup happens on each OK press, so it sees the current text.
				String value = ((TextView) layout.findViewById(R.id.edit_box)).getText().toString();
				if (onTextBoxClickListener != null) {
					// The listener receives the dialog and the entered text; the dialog is
					// cancelled only after onClick returns.
					onTextBoxClickListener.onClick(dialog, value);
					dialog.cancel();
				}
			}
		});

		Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Set dialog content and show
		dialog.setContentView(dialogLayout);
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Text-only dialog from dialog_ok. The optional okListener runs before the dialog closes.
	 */
	public static void showSimpleTextOkDialog(Context context, String title, String contentMsg, final View.OnClickListener okListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_ok, null);
		((TextView) dialogLayout.findViewById(R.id.text)).setText(contentMsg);

		final Dialog dialog = new Dialog(context, R.style.DialogLightTheme);

		Button btnOK = (Button) dialogLayout.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (okListener != null)
					okListener.onClick(v);
				dialog.cancel();
			}
		});

		// Set dialog content and show
		dialog.setContentView(dialogLayout);
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Inflates dialog_edit_text, pre-fills edit_box with textValue and the caption view with
	 * textCaption, then delegates with a null message.
	 */
	public static void showTextBoxAlert(Context context, String title, String textCaption, String textValue, OnTextBoxClickListener onTextBoxClickListener) {
		int layoutId = R.layout.dialog_edit_text;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, null);
		((EditText) layout.findViewById(R.id.edit_box)).setText(textValue);
		((TextView) layout.findViewById(R.id.textCaption)).setText(textCaption);
		showTextBoxAlert(context, layout, title, null, onTextBoxClickListener);
	}

	/**
	 * The layout given by layoutId must contain a view with id edit_box, because this method and
	 * the OK handler both look it up.
	 */
	public static void showTextBoxAlert(Context context, String title, int layoutId, String text, OnTextBoxClickListener onTextBoxClickListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, null);
		((TextView) layout.findViewById(R.id.edit_box)).setText(text);
		showTextBoxAlert(context, layout, title, null, onTextBoxClickListener);
	}

	/**
	 * Inflates dialog_password with no initial text and delegates. The entered value reaches the
	 * listener through onClick like the other overloads, so that layout must hold an edit_box
	 * view.
	 */
	public static void showPasswordBoxAlert(Context context, String title, OnTextBoxClickListener onTextBoxClickListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_password, null);
		showTextBoxAlert(context, layout, title, null, onTextBoxClickListener);
	}

	/**
	 * Only Yes reaches the caller's listener; No is handled here by cancelling. The strings come
	 * from context resources, not Utils.getLocaleString as in yesNoCancelAlert.
	 */
	public static Dialog yesNoAlert(Context context, int resourcesStringId, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(resourcesStringId))
				.setPositiveButton(context.getResources().getString(R.string.yes), onClickListener).setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	/**
	 * OK and Cancel share one listener, which must check which to tell them apart.
	 */
	public static Dialog okCancelAlert(Context context, int resourcesStringId, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(resourcesStringId))
				.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener).setNegativeButton(context.getResources().getString(R.string.cancel), onClickListener);
		return builder.create();
	}

	/**
	 * Generic two-button alert whose message and both labels are resource ids. One listener gets
	 * both buttons; GpsHelper uses it this way.
	 */
	public static Dialog alert(Context context, int resourcesStringId, int postiveButtonResId, int negativeButtonResId, DialogInterface.OnClickListener onClickListener) {
		// Get resources
		Resources resources = context.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(resources.getString(resourcesStringId)).setPositiveButton(resources.getString(postiveButtonResId), onClickListener)
				.setNegativeButton(resources.getString(negativeButtonResId), onClickListener);
		return builder.create();
	}

	/**
	 * Wraps ValueListAdapter so each row is restyled with SmartBisLink and a text size of 20 (sp,
	 * the default unit of setTextSize). The cast assumes super.getView returns a TextView.
	 */
	protected static ValueListAdapter getListAdapter(final Context cntx) {
		ValueListAdapter adapt = new ValueListAdapter(cntx) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextAppearance(cntx, R.style.SmartBisLink);
				view.setTextSize(20);
				return view;
			}
		};
		return adapt;
	}

	/**
	 * Single-choice list of items, shown at once. A checkedItem of -1 means no row is preselected.
	 */
	public static void showChooseActionList(final Context cntx, String title, List<ValueListTable> items, final onValueListSelect onItemsSlected) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
		builder.setTitle(title);

		final ValueListAdapter chooseActionlistAdapter = getListAdapter(cntx);
		chooseActionlistAdapter.setValueListItems(items);

		builder.setSingleChoiceItems(chooseActionlistAdapter, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView listView = ((AlertDialog) dialog).getListView();
				// Reads the chosen row back through the dialog's ListView and adapter at its
				// checked position.
				ValueListTable selectedItem = (ValueListTable) listView.getAdapter().getItem(listView.getCheckedItemPosition());
				// The dialog is closed before the optional callback gets the item.
				dialog.cancel();
				if (onItemsSlected != null) {
					onItemsSlected.onItemSelected(selectedItem);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows the settings map as a list through BoolSettingsItemAdapter. OK passes the same map
	 * instance to the optional listener; Cancel only closes.
	 */
	public static void showBooleanListDialog(final Context context, final Map<String, BoolSettingsItem> settings, final OnBooleanItemsChanged listener) {
		final Dialog dialog = new Dialog(context, R.style.DialogLightTheme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.settings_order_item_count_dialog, null);

		dialog.setTitle(Utils.getLocaleString(R.string.settings));

		dialog.setContentView(dialogLayout);
		
		ListView settingsView =  (ListView)dialogLayout.findViewById(R.id.order_item_count_dialogs_settings);
		settingsView.setAdapter(new BoolSettingsItemAdapter(context, settings));
		
		// show() comes before the buttons are wired. This works because clicks are dispatched on
		// the UI thread only after this method has returned.
		dialog.show();

		Button btnOK = (Button) dialogLayout.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onItemsChanged(settings);
				dialog.cancel();
			}
		});

		Button btnCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}
	
	/**
	 * Called by showBooleanListDialog on OK with the settings map it was given.
	 */
	public static interface OnBooleanItemsChanged {
		public void onItemsChanged(Map<String, BoolSettingsItem> settings);
	} 

	/**
	 * Called by showChooseActionList with the tapped ValueListTable.
	 */
	public static interface onValueListSelect {
		public void onItemSelected(ValueListTable item);
	}
	
	/**
	 * Used by showTextBoxAlert: onInitializeLayout runs once before the dialog is shown, and
	 * onClick runs on each OK press with the entered text.
	 */
	public static interface OnTextBoxClickListener {
		public void onInitializeLayout(ViewGroup dialogLayout, Context context);
		public void onClick(DialogInterface view, String textBoxValue);
	}


}
