/*
 * Describes one settings entry: its text, an image resource id, the settings item class it stands
 * for, and whether it appears directly in the settings menu. The three-argument constructor fills
 * a default image and shows the entry in the menu; the four-argument one calls it and then
 * overrides the menu flag.
 */
package com.obnoria.erp.data;

import com.obnoria.erp.settings.ISettingsItem;

public class SettingsDescription {

	protected String description;
	protected Integer image;
	protected Class<? extends ISettingsItem> settingsClass;
	protected boolean showInSettingsMenu;

	
	
	/**
	 * Attribute showInSettingsMenu specifies whether to show this settings directly in menu or not
	 */
	public boolean isShowInSettingsMenu() {
		return showInSettingsMenu;
	}

	/**
	 * Attribute showInSettingsMenu specifies whether to show this settings directly in menu or not
	 */
	public void setShowInSettingsMenu(boolean showInSettingsMenu) {
		this.showInSettingsMenu = showInSettingsMenu;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * image is an Integer unboxed here, so on an instance built by the no-argument constructor
	 * setImage must be called first or this throws NullPointerException.
	 */
	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
	
	public Class<? extends ISettingsItem> getSettingsClass() {
		return settingsClass;
	}

	public void setSettingsClass(Class<? extends ISettingsItem> settingsClass) {
		this.settingsClass = settingsClass;
	}

	/**
	 * Leaves description, image and class null and showInSettingsMenu false, unlike the other
	 * constructors.
	 */
	public SettingsDescription() {
		
	}
	
	public SettingsDescription(String description, Integer image, Class<? extends ISettingsItem> settingsClass, boolean showInSettingsMenu) {
		this(description, image, settingsClass);
		this.showInSettingsMenu = showInSettingsMenu;
	}
	
	public SettingsDescription(String description, Integer image, Class<? extends ISettingsItem> settingsClass) {
		
		this.description = description;
		// A null image falls back to the Android compass menu drawable.
		this.image = image == null ? android.R.drawable.ic_menu_compass : image;
		this.settingsClass = settingsClass;
		this.showInSettingsMenu = true;
		
	}
	
}
