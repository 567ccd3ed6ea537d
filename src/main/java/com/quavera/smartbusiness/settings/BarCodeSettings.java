/*
 * Holds one option, whether the bar code button is shown, and persists it through Externalizable
 * as a boolean followed by a version int. fillDefaultData sets the default, and fillWithData
 * copies the value from another instance, or uses the default when that instance is null. The
 * UIHint annotation describes showing the field as a check box.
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
public class BarCodeSettings extends DynamicSettings implements Externalizable {
    private static final int VERSION = 1;
    private static final long serialVersionUID = 3L;
    @UIHint(
            caption = "bar_code_show_button_indicator"
            , canDisplayCaption = true
            , hintId = 1
            , hintView = "Check_Box"
    )
    public Boolean showBarCodeButton;
    private int version = VERSION;

    @Override
    public void fillDefaultData() {
        showBarCodeButton = true;
    }

    @Override
    public void readExternal(ObjectInput in) throws ClassNotFoundException {
        try {
            // Fields are read in the same order writeExternal writes them; an IOException is
            // logged rather than rethrown, so any value already read stays set.
            showBarCodeButton = in.readBoolean();
            version = in.readInt();
        } catch (IOException e) {
            Logger.exception(e);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // A null flag is written as true, the same value fillDefaultData uses.
        out.writeBoolean(showBarCodeButton != null ? showBarCodeButton : true);
        // The constant VERSION is written, not the version field that readExternal may have
        // filled.
        out.writeInt(VERSION);
    }

    @Override
    public Class<?> getSettingsClass() {
        return BarCodeSettings.class;
    }

    @Override
    public int getSettingsName() {
        return R.string.bar_code_settings;
    }

    @Override
    public void fillWithData(ISettingsItem data) {
        if (data == null) {
            fillDefaultData();
            return;
        }
        // The cast assumes data is a BarCodeSettings; any other ISettingsItem type throws
        // ClassCastException.
        BarCodeSettings settings = (BarCodeSettings) data;
        showBarCodeButton = settings.showBarCodeButton;
    }
}
