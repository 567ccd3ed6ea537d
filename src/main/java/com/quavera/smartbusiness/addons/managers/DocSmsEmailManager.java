/*
 * Base for per-document sharing helpers that send a document by SMS, by e-mail with an HTML
 * attachment, or open it as an HTML page. Subclasses supply the template resource, subject,
 * counterpart, HTML and two tag maps. Settings objects are loaded by the keys given to the
 * constructor. The first time a settings body template is empty, it is filled from the raw
 * template with title tags replaced, passed to the subclass hook and saved. Later calls reuse it.
 * Message text is then made by replacing info tags in the stored template and turning <br/> into
 * newlines.
 */
package com.quavera.smartbusiness.addons.managers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.TextView;

import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.EmailDocumentSettings;
import com.quavera.smartbusiness.settings.SmsDocumentSettings;
import com.obnoria.erp.activities.MetadataBaseActivity;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;

import java.util.HashMap;

public abstract class DocSmsEmailManager {

	/**
	 * Used to start intents, read raw resources and show dialogs.
	 */
	protected MetadataBaseActivity activityToManaged;

	private String email_settings_key;
	private String sms_settings_key;

	public MetadataBaseActivity getActivityToManage() {
		return activityToManaged;
	}

	public DocSmsEmailManager(MetadataBaseActivity activityToManage, String emailKey, String smsKey) {
		this.activityToManaged = activityToManage;
		this.email_settings_key = emailKey;
		this.sms_settings_key = smsKey;
	}

	protected String getEmailSetingKey() {
		return this.email_settings_key;
	}

	protected String getSmsSetingKey() {
		return this.sms_settings_key;
	}

	/**
	 * No-op by default. Each hook is called only while an empty template is first generated,
	 * before the settings are saved, so subclasses can seed other defaults there.
	 */
	protected void defaultInitializeSmsSettings(SmsDocumentSettings settings) {};
	protected void defaultInitializeEmailSettings(EmailDocumentSettings settings) {};

	/**
	 * Substitution happens in two stages: title tags are applied once here and stored, and info
	 * tags are applied per message in getSmsText. The settings manager is queried again on every
	 * call, and sendSmsMessage calls this several times.
	 */
	public SmsDocumentSettings getDocSmsSettings() {
		SmsDocumentSettings smslDocSettings =
				(SmsDocumentSettings) LiteErp.getConfiguration().
						getSettingsManager().getSettingsInstance(getSmsSetingKey());
		// The template is generated only when it is empty. Once saved it is returned unchanged,
		// even if the raw resource changes later.
		if (Utils.isNullOrEmpty(smslDocSettings.bodyTemplate)) {
			smslDocSettings.bodyTemplate = Utils.readRawTextFile(activityToManaged, getSmsTemplateresource());
			smslDocSettings.bodyTemplate = Utils.replaceTemplate(smslDocSettings.bodyTemplate, getHeaderDocumnetTitleTags());
			defaultInitializeSmsSettings(smslDocSettings);
			smslDocSettings.saveSettingsData();
		}
		return smslDocSettings;
	}

	protected abstract int getSmsTemplateresource();

	public EmailDocumentSettings getDocEmailSettings() {
		EmailDocumentSettings emailDocSettings =
				(EmailDocumentSettings) LiteErp.getConfiguration().
						getSettingsManager().getSettingsInstance(getEmailSetingKey());
		if (Utils.isNullOrEmpty(emailDocSettings.bodyTemplate)) {
			emailDocSettings.bodyTemplate = Utils.readRawTextFile(activityToManaged, getSmsTemplateresource());
			emailDocSettings.bodyTemplate = Utils.replaceTemplate(emailDocSettings.bodyTemplate, getHeaderDocumnetTitleTags());
			defaultInitializeEmailSettings(emailDocSettings);
			emailDocSettings.saveSettingsData();
		}
		return emailDocSettings;
	}

	public void sendSmsMessage()
	{
		// If no branch below matches, or the counterpart has no phone, the smsto URI has no
		// recipient.
		String strPhone = "";
		String deafultEmail = Utils.isNullOrEmpty(getDocSmsSettings().defaultEmailAddress)?
				"" : getDocSmsSettings().defaultEmailAddress;
		// The action type comes from the e-mail settings enum. In counterpart mode the
		// counterpart's phone is used only when one is set.
		if (getDocSmsSettings().sendActionType == EmailDocumentSettings.SendActionsType.SendToCounterpartEmail &&
				getCounterpart() != null && !Utils.isNullOrEmpty(getCounterpart().phone)) {

			strPhone = getCounterpart().phone;
		}
		if (getDocSmsSettings().sendActionType == EmailDocumentSettings.SendActionsType.SendToDefaultEmail)
			strPhone = deafultEmail;
		// ACTION_SENDTO with an smsto URI targets SMS apps; the body goes in the "sms_body" extra.
		Uri uri = Uri.parse("smsto:" + strPhone);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", getSmsText());
		activityToManaged.startActivity(it);
	}

	public void openHtml() {
		// Does nothing when the app folder does not exist.
		if (SbLiteErp.getConfiguration().getAppFolder().exists()) {
			String reportInfo = getDocHtml();
			// A fixed file name is used, so each call overwrites the previous page before the
			// viewer opens it.
			String fileUrl = SbLiteErp.getConfiguration().getAppFolder().getAbsolutePath() + "/doc_info.html";
			Uri uri = Uri.parse("file://" + fileUrl);
			Utils.writeToFile(reportInfo, fileUrl, Xml.Encoding.UTF_8.toString());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "text/html");
			try {
				getActivityToManage().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				AlertHelper.simpleAlert(activityToManaged, R.string.menu_print_intent_not_found, null).show();
			}
		}
	}

	/**
	 * The intent is built on a worker thread because it renders the HTML and writes it to a file.
	 * The no-argument Handler binds to the calling thread's looper, so this must be called from
	 * the UI thread; the chooser then starts there after the dialog is dismissed.
	 */
	public void sendEmailMessage(final String fileName) {

		final ProgressDialog progressDialog = ProgressDialog.show(getActivityToManage(), "", Utils.getLocaleString(R.string.process));
		((TextView) progressDialog.findViewById(android.R.id.message)).setTextColor(0xffffffff);

		// Computed once on the calling thread and captured as final for the worker.
		final String counterPartemail = getCounterpart() != null && !Utils.isNullOrEmpty(getCounterpart().email)
				? getCounterpart().email : "";
		final Intent intent = new Intent(Intent.ACTION_SEND);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				activityToManaged.startActivity(Intent.createChooser(intent, "Send email..."));
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				// Used when the action type matches none of the three cases: a single empty
				// recipient.
				String[] sendList = new String[]{""};

				String deafultEmail = Utils.isNullOrEmpty(getDocEmailSettings().defaultEmailAddress)?
						"" : getDocEmailSettings().defaultEmailAddress;
				// The three checks are independent, but one settings value can match only one of
				// them.
				if (getDocEmailSettings().sendActionType == EmailDocumentSettings.SendActionsType.SendToBothEmail)
					sendList = new String[] {counterPartemail, deafultEmail};

				if (getDocEmailSettings().sendActionType == EmailDocumentSettings.SendActionsType.SendToCounterpartEmail)
					sendList = new String[] {counterPartemail};

				if (getDocEmailSettings().sendActionType == EmailDocumentSettings.SendActionsType.SendToDefaultEmail)
					sendList = new String[] {deafultEmail};


				String reportInfo = getDocHtml();

				// send email
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, sendList);
				intent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject());
				intent.putExtra(Intent.EXTRA_TEXT, getEmailText());

				// The document is attached only when the app folder exists; the file is named
				// after fileName and replaced on each send.
				if (SbLiteErp.getConfiguration().getAppFolder().exists()) {
					String fileUrl = SbLiteErp.getConfiguration().getAppFolder().getAbsolutePath() + "/" + fileName + ".html";
					Uri uri = Uri.parse("file://" + fileUrl);
					Utils.writeToFile(reportInfo, fileUrl, "utf-8");
					// attach file to intent
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}

				// Posted only after every extra is set, so the handler always starts the chooser
				// with a complete intent.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	protected abstract String getEmailSubject();

	protected String getEmailText() {
		// A <br/> left in the template becomes "\n", since the intent sends the body as plain
		// text.
		return Utils.replaceTemplate(getDocEmailSettings().bodyTemplate, getHeaderDocumnetInfoTags()).replace("<br/>", "\n");
	}

	protected String getSmsText() {
		return Utils.replaceTemplate(getDocSmsSettings().bodyTemplate, getHeaderDocumnetInfoTags()).replace("<br/>", "\n");
	}

	/**
	 * Values substituted into each message when it is sent.
	 */
	protected abstract HashMap<String, String> getHeaderDocumnetInfoTags();

	/**
	 * Values substituted once, when the default template is first created.
	 */
	protected abstract HashMap<String, String> getHeaderDocumnetTitleTags();

	protected abstract CounterpartsTable getCounterpart();

	protected abstract String getDocHtml();
}
