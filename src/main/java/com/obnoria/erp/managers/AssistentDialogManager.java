/*
 * Builds and shows help dialogs whose text and visibility come from the HELP_ASSISTENCE_SETTINGS
 * settings, looked up by a help key. A dialog is built either from a plain layout with HTML text
 * or from a WebView layout filled from a raw file. Both kinds get an OK button that closes the
 * dialog and a checkbox that writes "don't show again" back into the same settings, after which
 * that key yields no dialog.
 */
package com.obnoria.erp.managers;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.HelpSettings;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.HelpDialogsSettings;

public class AssistentDialogManager {

  /**
   * Returns null when the settings instance is absent; otherwise it returns whatever getSettings
   * gives for the key.
   */
  public static HelpSettings getHelpSettings(String key) {
    HelpDialogsSettings helpDialogSettings = (HelpDialogsSettings) LiteErp.getConfiguration()
        .getSettingsManager().getSettingsInstance("HELP_ASSISTENCE_SETTINGS");
    
    return helpDialogSettings != null ? helpDialogSettings.getSettings(key) : null;
  }

  /**
   * Returns true only when a dialog was built and shown. False means the key has no entry or the
   * user switched it off.
   */
  public boolean showDialog(boolean isWebDialog, String key, Context context, final OnClickListener onClickListener) {
	
	  Dialog assistentDialg;
	  if(!isWebDialog){
		  assistentDialg = getDialog(key, context, onClickListener);
	  } else{
		  assistentDialg = getWebDialog(key, context, onClickListener);
	  }

    if (assistentDialg != null) {
      assistentDialg.show();
    }

    return assistentDialg != null;
  }

  public Dialog getDialog(String key, Context context, final OnClickListener onClickListener){
	  return getDialog(false, key, context, onClickListener);
  }
  
  public Dialog getWebDialog(String key, Context context, final OnClickListener onClickListener){
	  return getDialog(true, key, context, onClickListener);
  }
  
  private Dialog getDialog(boolean isWebDialog, String key, Context context, final OnClickListener onClickListener){
	  Dialog dialog;
	  
	  HelpDialogsSettings helpDialogSettings = (HelpDialogsSettings) LiteErp.getConfiguration()
		        .getSettingsManager().getSettingsInstance("HELP_ASSISTENCE_SETTINGS");
	  HelpSettings help = helpDialogSettings.getSettings(key);

      // A missing entry and an entry with showSettings false both give a null dialog, which
      // showDialog reports as false.
      if (help == null) {
          dialog = null;
      } else if (!help.showSettings) {
          dialog = null;
      } else {
          dialog = new Dialog(context, R.style.DialogLightTheme);
          dialog.setTitle(Utils.getLocaleString(R.string.assistentDialogTitle));
          
          Button button_ok = null;
          if(!isWebDialog){
        	  dialog.setContentView(R.layout.dialog_assistent);
              TextView text = (TextView) dialog.findViewById(R.id.text);
              text.setText(Html.fromHtml(Utils.getLocaleString(help.textKey)));
              button_ok = (Button) dialog.findViewById(R.id.button_ok);
          } else{
        	  // The web variant replaces the generic title set above with the entry's description,
        	  // and passes textKey to readRawTextFile instead of getLocaleString.
        	  dialog.setTitle(help.descriptionItem);
        	  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              ViewGroup parentLayout = (ViewGroup) inflater.inflate(R.layout.web_alert_ok_dialog, null); 
              String dialogHtml = Utils.readRawTextFile(context, help.textKey);
              WebView dialogWebView = (WebView) parentLayout.findViewById(R.id.wvLoadData);
              dialogWebView.loadDataWithBaseURL(null, dialogHtml, "text/html", "UTF-8", null);
              button_ok = (Button) parentLayout.findViewById(R.id.btn_ok);
        	  // The content view is set after the views are taken from the inflated layout. In
        	  // both branches it is set before the checkbox lookup below, which searches the
        	  // dialog's content.
        	  dialog.setContentView(parentLayout);
          }

          if (button_ok != null) {
              final Dialog dialogToDismiss = dialog;
              button_ok.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View arg0) {
                      // The dialog is dismissed first, then the caller's callback runs if one was
                      // given.
                      dialogToDismiss.dismiss();
                      if(onClickListener != null) {
                          onClickListener.onClick();
                      }
                  }
              });
          }

          CheckBox cb_dont_show = (CheckBox) dialog.findViewById(R.id.cb_dont_show);
          cb_dont_show.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  // Checking the box clears showSettings and saves the whole settings object, so
                  // the choice persists. Unchecking it before closing restores the flag.
                  help.showSettings = !isChecked;
                  helpDialogSettings.saveSettingsData(helpDialogSettings);
              }
          });
      }
      
      return dialog;
  }

  /**
   * Callback run after the OK button closes a dialog.
   */
  public interface OnClickListener {
      void onClick();
  }
}
