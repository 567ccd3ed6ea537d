/*
 * Keeps the list of purchasable add-on items and a device identifier as one settings object, and
 * mirrors that object into an encrypted serialized file, cash.dat, in the app's "cash" folder.
 * Every save goes through saveSettingsData, which calls the parent's save and then rewrites the
 * file. On load, fillWithData first seeds the file from the loaded data if no readable file
 * exists. It then adds any built-in item whose SKU is missing and saves again if anything was
 * added. fillDefaultData prefers the file's contents and falls back to the built-in catalogue.
 * File errors are printed and swallowed, so a failed read yields null instead of an exception.
 */
package com.quavera.smartbusiness.settings;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.helpers.SbUtils;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.managers.SerializeModelManager;
import com.obnoria.erp.settings.DialogSaveSettings;
import com.obnoria.erp.settings.ISettingsItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InAppItemsSettings extends DialogSaveSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SMS_AND_PRINT_SKU = "sms_email_and_print";
	public static final String ALL_FEATURES = "all_features";
	public static final String FIN_RESULTS = "financial_results";
	public static final String CHARGES_REPORT = "charges_report";
	public static final String ITEMS_FLOW = "items_flow";
	public static final String EXPORT_DATA = "export_data";
	public static final String SYNC_DATA = "sync_data";
	public static final String VALUTA = "valuta";

	/**
	 * Item entries searched by SKU in getInAppSettingsBySku, so this list must be set before any
	 * lookup.
	 */
	protected List<InAppItemInfo> settings;
	/**
	 * Device identifier, or an empty string when the permission to read it was missing.
	 */
	protected String phoneInfo;

	@Override
	protected int getLayout() {
		// Returns 0 because there is no layout; initViews and showSettings are empty.
		return 0;
	}

	@Override
	protected void initViews(ViewGroup layout) {
	}

	@Override
	public int getSettingsName() {
		return 0;
	}

	public List<InAppItemInfo> getSettings() {
		return settings;
	}
	
	public InAppItemsSettings setPhoneInfo(String phoneInfo) {
		this.phoneInfo = phoneInfo;
		// Setting the value saves at once, which also rewrites cash.dat.
		saveSettingsData(this);
		return this;
	}
	
	public String getPhoneInfo() {
		return Utils.isNullOrEmpty(phoneInfo) ? "" : phoneInfo;
	}
	
	@Override
	public void saveSettingsData(ISettingsItem data) {
		super.saveSettingsData(data);
		// The file copy is written after the parent's save, and a failure there is only printed.
		saveToCashFile(data);
	}

	@Override
	public void fillDefaultData() {
		// The file is decoded here and again inside isCashFileExist; both reads must succeed for
		// the stored lists to be used.
		InAppItemsSettings cashData = getFromCashFile();
		if (isCashFileExist() && cashData != null) {
			this.settings = cashData.settings;
			this.phoneInfo = cashData.phoneInfo;
		} else {
			// Fresh built-in catalogue, with every item disabled.
			this.settings = getAllSettingsScope();
            try {
                this.phoneInfo = SbUtils.getDeviceId();
            } catch (SbUtils.NoPhonePermission permission) {
                // Without the permission, the identifier falls back to an empty string.
                this.phoneInfo = "";
            }
        }		
	}

	@Override
	public void showSettings(Activity parentActivity) {

	}
	
	protected void saveToCashFile(ISettingsItem data) {
		File settingsfile = null;
		try {
			 settingsfile = new File(
					 SbLiteErp.getConfiguration().getAppFolder("cash")+"/cash.dat");
			 
			 // The whole data object is serialized and encrypted, replacing any earlier file.
			 SerializeModelManager.serializeAndEncryptObjToFile(data, settingsfile);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public boolean isCashFileExist() {
		File settingsfile = new File(
				SbLiteErp.getConfiguration().getAppFolder("cash")
						+ "/cash.dat");
		InAppItemsSettings data = getFromCashFile();
		// True only when the file exists and decodes to an object, so an unreadable file counts as
		// absent.
		return (settingsfile.exists() && data != null);
	}
	
	protected InAppItemsSettings getFromCashFile() {
		File settingsfile;
		InAppItemsSettings settings = null;
		try {
			settingsfile = new File(
					SbLiteErp.getConfiguration().getAppFolder("cash")
							+ "/cash.dat");
			// The runtime class of this object is passed as the expected type; any exception
			// leaves the result null.
			settings = (InAppItemsSettings)SerializeModelManager.decrypteAndDeserializedObjFromFile(getClass(), settingsfile);			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return settings;
	}

	@Override
	protected void fillWithData(ISettingsItem data) {

		// Seeds the file only when no readable copy exists, so a stored file is not overwritten
		// here.
		if (data != null && !isCashFileExist()) {
			saveToCashFile(data);
		}
		
		InAppItemsSettings settings = (InAppItemsSettings) data;
		if (settings == null) {
			this.fillDefaultData();
		} else {
			// The stored list is taken by reference, so the items added below also go into data's
			// list.
			this.settings = settings.settings;
			this.phoneInfo = settings.getPhoneInfo();
			List<InAppItemInfo> all_items = getAllSettingsScope();

			boolean needUpdateData = false;
			// Example: stored data holding 7 SKUs, checked against the 8 built-in ones, gets the
			// missing item appended disabled, and the object is then saved once.
			for (InAppItemInfo all_item : all_items) {
				if (this.getInAppSettingsBySku(all_item.getSkuId()) == null) {
					this.settings.add(all_item);
					needUpdateData = true;
				}
			}
			
			if (needUpdateData) {
				saveSettingsData(this);
			}
		}
	}
	/**
	 * Linear scan using equals on each SKU; returns null when nothing matches.
	 */
	public InAppItemInfo getInAppSettingsBySku(String skuId) {
		for (InAppItemInfo info : settings) {
			if (info.getSkuId().equals(skuId)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Built-in catalogue of eight items, each given a SKU constant, title and description keys, a
	 * price text and an icon name.
	 */
	private List<InAppItemInfo> getAllSettingsScope() {
		List<InAppItemInfo> result = new ArrayList<InAppItemInfo>();
		result.add(new InAppItemInfo(ALL_FEATURES, "inapp_sms_all_features",
				"inapp_sms_all_features_how_to", "8.99$", "addons", "", null, null, 
				30));
		result.add(new InAppItemInfo(SMS_AND_PRINT_SKU, "inapp_sms_and_printing",
				"inapp_sms_and_printing_how_to", "3.99$", "ic_menu_send", "", null, 
				"print_email_how_to_find", 
				30));
		result.add(new InAppItemInfo(FIN_RESULTS, "inapp_financial_result",
				"inapp_financial_result_desc", "3.99$", "ic_finance_results", "", null,
				"inapp_financial_result_hot_to_find", 30));
		result.add(new InAppItemInfo(CHARGES_REPORT, "inapp_charges_report",
				"inapp_charges_report_desc", "3.99$", "report_charges", "", null,
				"inapp_charges_report_hot_to_find", 30));
		result.add(new InAppItemInfo(ITEMS_FLOW, "inapp_items_flow",
				"inapp_items_flow_desc", "3.99$", "items_flow", "", null,
				"inapp_items_flow_hot_to_find", 30));
		result.add(new InAppItemInfo(EXPORT_DATA, 
				"inapp_export_data_addon_title", 
				"inapp_export_data_addon_how_to", "4.99$", 
				"docs_export", "", null, "inapp_export_data_hot_to_find", 30));
		result.add(new InAppItemInfo(SYNC_DATA, 
				"inapp_sync_data_title", 
				"inapp_sync_data_title_how_to", "6.30$", 
				"sync_data", "", null, "inapp_sync_data_title_how_to_find", 30));
        result.add(new InAppItemInfo(VALUTA,
                "inapp_valuta_title",
                "inapp_valuta_desc", "6.30$",
                "ref_valuta", "", null, "inapp_valuta_how_ti_find", 16));

		// Every catalogue item starts disabled, so items merged in by fillWithData also arrive
		// disabled.
		for (InAppItemInfo info : result) {
			info.setIsItemEnabled(false);
		}
		
		return result;
	}

}
