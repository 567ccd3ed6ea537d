/*
 * Holds SMS sending options for documents as a dynamic settings form whose fields are described by
 * their UIHint annotations. The defaults set the send action and a help text. fillWithData copies
 * the three editable fields from stored data, and with no data it falls back to the defaults.
 */
package com.quavera.smartbusiness.settings;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.settings.DynamicSettings;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.Serializable;

public class SmsDocumentSettings extends DynamicSettings implements Serializable {

	private static final long serialVersionUID = 3L;

	@UIHint(hintId = 1, hintView = "com.quavera.smartbusiness.hints.SendSmsActionTypesDropDown", 
			caption = "send_sms_action_type")	
	public EmailDocumentSettings.SendActionsType sendActionType;
	
	@UIHint(hintId = 2, hintView = "Text_Edit", caption = "default_phone_to_send_sms")	
	public String defaultEmailAddress;

	@UIHint(hintId = 3, hintView = "MultilineText_Edit", caption = "email_body_template")	
	public String bodyTemplate;
	
	/**
	 * Hidden help text that fillWithData does not copy, so it keeps whatever value this instance
	 * already holds.
	 */
	@UIHint(hintId = 4, hintView = "Text_View", caption = "body_key_description", visible = false)
	public String keyDescription;
	
	@Override
	public void fillDefaultData() {
		// bodyTemplate and defaultEmailAddress stay null by default.
		this.sendActionType = EmailDocumentSettings.SendActionsType.SendToCounterpartEmail;
		this.keyDescription = "you can remove this template\n" +
				"add or remove this keys";
	}

	@Override
	public Class<?> getSettingsClass() {
		return SmsDocumentSettings.class;
	}

	@Override
	public int getSettingsName() {
		return R.string.sms_doc_settings;
	}

	@Override
	public void fillWithData(ISettingsItem data) {
		if (data == null) {
			fillDefaultData();
		} else {
			SmsDocumentSettings settings = (SmsDocumentSettings)data;
			// keyDescription is left out of the copy.
			this.bodyTemplate = settings.bodyTemplate;
			this.sendActionType = settings.sendActionType;
			this.defaultEmailAddress = settings.defaultEmailAddress;
		}
	}


}
