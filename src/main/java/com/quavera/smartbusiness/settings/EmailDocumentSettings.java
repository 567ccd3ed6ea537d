/*
 * Holds the email options for documents: which recipients get the mail, a default address, a body
 * template, a description of body keys, and an extra text block with its show flag. The object is
 * persisted through Externalizable as four UTF strings, then a version int, one more string and a
 * boolean. readExternal reads those last three only when bytes remain, so data that holds just the
 * first four strings still loads. fillWithData copies from another instance, or falls back to
 * defaults when given null.
 */
package com.quavera.smartbusiness.settings;

import com.quavera.smartbusiness.R;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.settings.DynamicSettings;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

@SuppressWarnings("ExternalizableWithoutPublicNoArgConstructor")
public class EmailDocumentSettings extends DynamicSettings implements Externalizable {

    /**
     * Stored by name, because writeExternal writes toString() and readExternal uses valueOf;
     * renaming a constant makes previously stored names unreadable.
     */
    public enum SendActionsType {SendToDefaultEmail, SendToCounterpartEmail, SendToBothEmail}

    private static final int VERSION = 3;
    private static final long serialVersionUID = 3L;

    @UIHint(caption = "send_action_type",
            hintId = 1,
            hintView = "com.quavera.smartbusiness.hints.SendEmailActionTypesDropDown")
    public SendActionsType sendActionType;
    @UIHint(caption = "default_emial_to_send",
            hintId = 2,
            hintView = "Text_Edit")
    public String defaultEmailAddress;
    @UIHint(caption = "body_key_description",
            hintId = 6,
            visible = false,
            hintView = "Text_View")
    public String keyDescription;    //The Keys, that can be used in email body
    @UIHint(caption = "email_body_template",
            hintId = 5,
            hintView = "MultilineText_Edit")
    public String bodyTemplate;
    @UIHint(caption = "email_body_right_input",
            hintId = 3, hintText = "email_body_right_template",
            hintView = "MultilineText_Edit")
    public String rightDocText;
    @UIHint(caption = "email_body_right_template_show_status",
            canDisplayCaption = true,
            hintId = 4,
            hintView = "Check_Box")
    public Boolean showRightDocText;

    private int version = VERSION;

    public EmailDocumentSettings() {

    }


    @Override
    public void fillDefaultData() {
        // defaultEmailAddress is not set here, so it stays null after defaults until assigned;
        // writeExternal writes a null address as an empty string.
        sendActionType = SendActionsType.SendToCounterpartEmail;
        keyDescription = "";
        bodyTemplate = "";
        rightDocText = "";
        showRightDocText = true;
    }

    /**
     * Returns the text trimmed, or an empty string when unset; for example "  Thanks \n" becomes
     * "Thanks".
     */
    public String getRightDocText() {
        return rightDocText != null ? rightDocText.trim() : "";
    }

    public void setRightDocText(String rightDocText) {
        this.rightDocText = rightDocText;
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException {
        try {
            sendActionType = SendActionsType.valueOf(in.readUTF());
            defaultEmailAddress = in.readUTF();
            bodyTemplate = in.readUTF();
            keyDescription = in.readUTF();
            // available() > 0 is the only test for the newer tail; when the stream reports no
            // buffered bytes, version, rightDocText and showRightDocText keep their current
            // values.
            if (in.available() > 0) {
                version = in.readInt();
                rightDocText = in.readUTF();
                showRightDocText = in.readBoolean();
            }
        } catch (IOException e) {
            Logger.exception(e);
        }


    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Nulls are replaced so writeUTF never receives null: a missing action becomes
        // SendToCounterpartEmail, and missing text becomes an empty string.
        out.writeUTF(sendActionType != null ? sendActionType.toString() : SendActionsType.SendToCounterpartEmail.toString());
        out.writeUTF(defaultEmailAddress != null ? defaultEmailAddress : "");
        out.writeUTF(bodyTemplate != null ? bodyTemplate : "");
        out.writeUTF(keyDescription != null ? keyDescription : "");
        // VERSION is written before the tail fields so that readExternal reads it first when it
        // reads the tail.
        out.writeInt(VERSION);
        out.writeUTF(rightDocText != null ? rightDocText : "");
        out.writeBoolean(showRightDocText != null ? showRightDocText : true);
    }

    @Override
    public Class<?> getSettingsClass() {
        return EmailDocumentSettings.class;
    }

    @Override
    public int getSettingsName() {
        return R.string.email_doc_settings;
    }

    @Override
    public void fillWithData(ISettingsItem data) {
        if (data == null) {
            this.fillDefaultData();
            return;
        }
        EmailDocumentSettings settings = (EmailDocumentSettings) data;
        this.bodyTemplate = settings.bodyTemplate;
        this.sendActionType = settings.sendActionType;
        this.defaultEmailAddress = settings.defaultEmailAddress;
        // A null flag or null text in the source falls back to true or an empty string, the same
        // values fillDefaultData sets.
        showRightDocText = settings.showRightDocText != null ? settings.showRightDocText : true;
        rightDocText = settings.rightDocText != null ? settings.rightDocText : "";
    }


}
