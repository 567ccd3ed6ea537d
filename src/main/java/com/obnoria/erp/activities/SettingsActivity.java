/*
 * Lists the settings entries flagged for the menu and opens the one tapped, asking for a password
 * first when the entry is admin-only. The adapter tags each row view with its settings key. The
 * click handler reads that tag back to fetch the settings instance, so the tag is what links a
 * list row to its settings object.
 */
package com.obnoria.erp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.GlobalSettings;
import com.obnoria.erp.data.SettingsDescription;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.ISettingsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends Activity {

	/**
	 * Keeps only entries marked isShowInSettingsMenu. The LinkedHashMap keeps the input's
	 * iteration order, and that order becomes the list order.
	 */
	protected Map<String, SettingsDescription> getSettingsForMenu(Map<String, SettingsDescription> allScope) {
		Map<String, SettingsDescription> scopeToReturn = new LinkedHashMap<String, SettingsDescription>();
		for (String key : allScope.keySet()) {
			if (allScope.get(key).isShowInSettingsMenu()) {
				scopeToReturn.put(key, allScope.get(key));
			}
		}
		return scopeToReturn;
	}

	/**
	 * Called when the activity is first created.
	 */


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(Utils.getLocaleString(R.string.settings_activity_title));
		setContentView(R.layout.settings_main);
		ListView settings = (ListView) findViewById(R.id.settingsItems);
		settings.setAdapter(new SettingItemAdapter(this, getSettingsForMenu(LiteErp.getConfiguration().getSettingsManager().getSettings())));
		settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View settingsItemView, int position, long id) {
				// The tag set in getView gives the key; a null instance makes the click do
				// nothing.
				final ISettingsItem settings = LiteErp.getConfiguration().getSettingsManager().getSettingsInstance((String)settingsItemView.getTag());
				if (settings != null && settings.isAdminSettings())	{
					AlertHelper.showPasswordBoxAlert(SettingsActivity.this, "Доступ только для администратора", new AlertHelper.OnTextBoxClickListener()
							{
		
								public void onClick(DialogInterface dialog,
										String textBoxValue) {
									// The stored ADMIN_USER_PASS value is compared with the typed
									// text, and a built-in default is used when none is stored. A
									// mismatch shows an alert and does not open the settings.
									String pass = GlobalSettings.getValueByCode("ADMIN_USER_PASS");
									if (pass==null)
									{
										pass = "admin";
									}
									if (pass.equals(textBoxValue))	{
										settings.showSettings(SettingsActivity.this);
									}
									else
									{
										AlertHelper.simpleAlertText(SettingsActivity.this, "Пароль введен неверно", null).show();
									}
									
								}
		
								// No extra views are added to the password box layout.
								public void onInitializeLayout(ViewGroup textBoxLayout, Context cntxt) {
								}
							});
				}
				else	{
					if (settings != null) settings.showSettings(SettingsActivity.this); 
				}	
			}
		});

	}

	/**
	 * Positions map to a list of keys copied from the map when the adapter is built, in the map's
	 * order, so entries added to the map later are not listed.
	 */
	public class SettingItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		protected Map<String, SettingsDescription> settings;
		protected List<String> keys;
		public SettingItemAdapter(Context context, Map<String, SettingsDescription> settings) {
			mInflater = LayoutInflater.from(context);
			this.settings = settings;
			this.keys = new ArrayList<String>(settings.keySet());
		}

		public int getCount() {
			return keys.size();
		}

		public Object getItem(int position) {
			return settings.get(getItemKey(position));
		}

		public String getItemKey(int position) {
			return keys.get(position);
		}

		/**
		 * The position is also used as the row id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views are fully rebound. The tag set here is what the click handler in onCreate
		 * uses to find the settings instance.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.settings_item_view, null);
			}
			SettingsDescription item = (SettingsDescription) getItem(position);
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getImage());
			((TextView) convertView.findViewById(R.id.text)).setText(item.getDescription());
			convertView.setTag(getItemKey(position));
			
			return convertView;
		}
	}
}
