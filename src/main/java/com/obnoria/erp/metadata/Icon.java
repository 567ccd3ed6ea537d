package com.obnoria.erp.metadata;

/**
 * Main menu icon of a metadata item: string resource id of the text and drawable resource id of
 * the image.
 */
public class Icon {
	private int textId;
	private int imageId;
	/**
	 * Shown by default; only the three-argument constructor or the setter hides it.
	 */
	private boolean showInMainMenu = true;

	public Icon(int textId, int imageId) {
		this.textId = textId;
		this.imageId = imageId;
	}

	public Icon(int textId, int imageId, boolean showInMainMenu) {
		this(textId, imageId);
		this.showInMainMenu = showInMainMenu;
	}

	public int getTextId() {
		return textId;
	}

	public int getImageId() {
		return imageId;
	}

	public boolean isShowInMainMenu() {
		return showInMainMenu;
	}

	public void setShowInMainMenu(boolean showInMainMenu) {
		this.showInMainMenu = showInMainMenu;
	}
}
