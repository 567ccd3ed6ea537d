/*
 * Image settings for item references, edited through the generic annotated-field dialog: whether
 * images are shown, the folder they are read from and the allowed file extensions. The default
 * folder is a localized path under external storage. The display-only info field is neither
 * defaulted nor loaded.
 */
package com.obnoria.erp.settings;

import android.os.Environment;

import com.obnoria.erp.R;
import com.obnoria.erp.annotations.UIHint;
import com.obnoria.erp.helpers.Utils;

import java.io.Serializable;

public class ReferenceImageSettings extends DynamicSettings implements Serializable
{

	private final static long serialVersionUID = 1;

	@UIHint(hintId = 1, hintView = "Check_Box", caption = "settings_show_images_for_ref", canDisplayCaption = true)
	public boolean showImagesForItemReference;

	@UIHint(hintId = 2, hintView = "Text_Edit", caption = "settings_image_path")
	public String pathToItemsImages;

	@UIHint(hintId = 3, hintView = "Text_Edit", caption = "settings_allowed_extension")
	public String allowedExtensions;
	
	@UIHint(hintId = 4, hintView = "Text_View", caption = "settings_image_info")
	public String info;
	
	public int getSettingsName()
	{
		return R.string.settings_image_title;
	}

	public void fillDefaultData()
	{
		// Extensions are separated by semicolons.
		this.allowedExtensions = "jpg;gif;png;bmp";
		this.showImagesForItemReference = true;
		// The localized relative path is appended directly to the storage root with no separator
		// added, so any separator must come from the string resource.
		this.pathToItemsImages = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ Utils.getLocaleString(R.string.items_image_path);
	}

	@Override
	protected void fillWithData(ISettingsItem loadedData)
	{
		ReferenceImageSettings data = (ReferenceImageSettings) loadedData;
		this.pathToItemsImages = data.pathToItemsImages;
		this.showImagesForItemReference = data.showImagesForItemReference;
		this.allowedExtensions = data.allowedExtensions;
	}

	@Override
    public Class<?> getSettingsClass()
    {
	    return ReferenceImageSettings.class;
    }

}
