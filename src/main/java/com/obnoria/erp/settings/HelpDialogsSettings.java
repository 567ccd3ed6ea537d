/*
 * Lets the user choose which help dialogs are shown, listing every help entry from the application
 * configuration with a check box. Loading merges the stored show flags into the full current set.
 * Entries added since the last save appear with their defaults, and stored keys that are no longer
 * configured are dropped. Each check box click writes the flag straight into the shared map and
 * saves at once, while Cancel reloads from storage.
 */
package com.obnoria.erp.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.data.HelpSettings;
import com.obnoria.erp.helpers.LiteErp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpDialogsSettings extends DialogSaveSettings implements Serializable {
	private final static long serialVersionUID = 1;

	protected Map<String, HelpSettings> settings;

	@Override
	protected int getLayout() {
		return R.layout.settings_help_dialog;
	}

	@Override
	protected void initViews(ViewGroup layout) {
		ListView settingsView = (ListView) layout.findViewById(R.id.help_dialogs_settings);
		// The adapter receives this object's map itself, so its edits change settings directly.
		settingsView.setAdapter(new SettingHelpItemAdapter(context, this.settings));
	}

	@Override
	public int getSettingsName() {
		return R.string.display_helpers_dialog_settings_title;
	}

	@Override
	public void fillDefaultData() {
		// Defaults are persisted immediately, so the next load finds a stored object.
		this.settings = getAllHelpSettingsScope();
		saveSettingsData(this);
	}

	@Override
	protected void restorePreviosSettings() {
		retrieveSettingsData();
	}

	@Override
	protected void fillWithData(final ISettingsItem data) {
		if ((HelpDialogsSettings) data == null)
			fillDefaultData();
		else {
			Map<String, HelpSettings> savedSettings = ((HelpDialogsSettings) data).settings;
			// Only showSettings is copied from saved entries; every other field of an entry comes
			// from the configuration.
			this.settings = getAllHelpSettingsScope();
			if (savedSettings != null && savedSettings.size() > 0) {
				for (String key : savedSettings.keySet()) {
					if (this.settings.containsKey(key)) {
						this.settings.get(key).showSettings = savedSettings.get(key).showSettings;
					}
				}
			}
		}

	}

	public HelpSettings getSettings(String key) {
		return this.settings.get(key);
	}

	protected Map<String, HelpSettings> getAllHelpSettingsScope() {
		return LiteErp.getConfiguration().getAllHelpSettings();
	}

	public class SettingHelpItemAdapter extends BaseAdapter {
		protected Map<String, HelpSettings> settings;
		protected List<String> keys;
		private LayoutInflater mInflater;

		public SettingHelpItemAdapter(Context context, Map<String, HelpSettings> settings) {
			mInflater = LayoutInflater.from(context);
			this.settings = settings;
			// Key order is fixed at construction, and list positions index into this list.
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

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = mInflater.inflate(R.layout.settings_item_view_help, null);
			} else {
				v = convertView;
			}
			HelpSettings item = (HelpSettings) getItem(position);
			CheckBox cbx = ((CheckBox) v.findViewById(R.id.show_status));
			cbx.setChecked(item.showSettings);
			((TextView) v.findViewById(R.id.text)).setText(item.descriptionItem);
			String key = getItemKey(position);
			// The key is stored on both the row and the check box, so a recycled view's listener
			// updates the entry it now shows rather than the one it was first built for.
			v.setTag(key);
			cbx.setTag(key);
			cbx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cbx = (CheckBox) v;
					SettingHelpItemAdapter.this.settings.get(cbx.getTag()).showSettings = cbx.isChecked();
					saveSettingsData();
				}
			});
			return v;

		}
	};
}
