/*
 * Builds the start screen's accordion of groups and gates its thumbnails by add-on state.
 * reloadMenuItems assembles two to seven tabs with sort ids 1 to 7, filling each group through the
 * inherited mThumbs buffer, which is cleared before each group and after the last so groups never
 * mix. Thumbnails added through addThumbnail are hidden when their element add-on says not to show
 * them, and launches guarded by isValid ask the add-on for access before the base check. When an
 * add-on is enabled or installed, the whole menu is rebuilt from scratch.
 */
package com.quavera.smartbusiness.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obnoria.erp.activities.QuaveRaClientActivity;
import com.obnoria.erp.activities.SettingsActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.configuration.Keys;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.interfaces.AddonIntegrationManager;
import com.obnoria.erp.managers.MetadataManager;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;
import com.quavera.smartbusiness.R;
import com.quavera.smartbusiness.SbDataItems;
import com.quavera.smartbusiness.addons.integrationmanager.SyncDataForMainMenuAddonIntegrationManager;
import com.quavera.smartbusiness.addons.managers.InAppAddOnsManager;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.LastChangesSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The starting screen: an accordion of groups (documents, references, reports, manage data,
 * add-ons, settings), each holding the thumbnails of its screens.
 */
public class MainMenu extends ThumbnailMenuActivity implements InAppAddOnsManager.AddonEnebledOrInstall {

	/**
	 * Layout for this screen; reloadMenuItems looks up the avMainMenuAccordion view in it, so the
	 * layout must contain that view.
	 */
	@Override
	protected int getMenu() {
		return R.layout.group_thumbnail_menu;
	}

	@Override
	protected void onInitViews(Bundle savedInstanceState) {
		// The menu is rebuilt on each view initialisation, and the base onInitViews is not called
		// here.
		reloadMenuItems();
		((LastChangesSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("LAST_CHANGES"))
				.showLastChangesDialog(this);
	}

	@Override
	protected void showStartHelpDialog() {
		// The start help is registered with a raw HTML resource, so it is shown as a web dialog.
		SbLiteErp.getConfiguration().getAssistenDialogManager().showDialog(true, "ON_SHOW_ABOUT_PROGRAM_HELP", this, null);
	}

	/**
	 * Rebuilds every group; called again when an add-on is tried or installed.
	 */
	public void reloadMenuItems() {
		MetadataManager metadata = SbLiteErp.getConfiguration().getMetadataManager();
		List<MainMenuAccordionListAdapter.AccordionTab> tabs = new ArrayList<MainMenuAccordionListAdapter.AccordionTab>();

		// Journals come first, then documents, in one documents group; the order inside each part
		// comes from the metadata manager's maps.
		Collection<MetadataBase> documents = new ArrayList<MetadataBase>(metadata.getJournals().values());
		documents.addAll(metadata.getDocuments().values());
		// addTab drops a group whose thumbnail array is empty, so a configuration with no reports
		// shows no reports tab; the sort ids fix the tab order.
		addTab(tabs, R.string.group_menu_documents, R.drawable.documents, 1, metadataThumbs(documents));
		addTab(tabs, R.string.group_menu_references, R.drawable.references, 2, metadataThumbs(metadata.getReferences().values()));
		addTab(tabs, R.string.group_menu_reports, R.drawable.reports, 3, metadataThumbs(metadata.getReports().values()));

		// mThumbs still holds the reports thumbnails from metadataThumbs, so it must be cleared
		// before the manage-data thumbnails are collected into it.
		mThumbs.clear();
		for (final MetadataBase tab : SbDataItems.getExchangeDataTabsItemsInfo()) {
			Thumbnail thumbnail = new Thumbnail(tab.getIcon().getImageId(), tab.getIcon().getTextId(), new OnClickListener() {
				@Override
				public void onClick(Thumbnail currentThumbnail) {
					if (isValid(tab)) {
						startActivity(new Intent(MainMenu.this, tab.getActivityClass()));
					}
				}
			});
			// The metadata is set as thumbnail data so addThumbnail can find the element's add-on;
			// the click itself goes through isValid.
			thumbnail.setData(tab);
			addThumbnail(thumbnail);
		}
		// Synchronisation belongs to the "sync_data" add-on: shown on trial or when bought, and
		// each opening passes its gate.
		final MetadataBase syncData = new MetadataBase(MetadataTypes.METADATA_USEABLE);
		syncData.setActivityClass(SyncDocsActivity.class);
		syncData.addAddon(new Addon(InAppItemsSettings.SYNC_DATA, SyncDataForMainMenuAddonIntegrationManager.class, true, false));
		Thumbnail sync = new Thumbnail(R.drawable.sync_data, R.string.sync_data, new OnClickListener() {
			@Override
			public void onClick(Thumbnail currentThumbnail) {
				if (isValid(syncData)) {
					startActivity(new Intent(MainMenu.this, SyncDocsActivity.class));
				}
			}
		});
		sync.setData(syncData);
		addThumbnail(sync);
		// The exchange and clear-database thumbnails carry no data, so getElementAddon returns
		// null for them and addThumbnail always adds them.
		addThumbnail(new Thumbnail(R.drawable.exchange, R.string.exchange_type, new OnClickListener() {
			@Override
			public void onClick(Thumbnail currentThumbnail) {
				startActivity(new Intent(MainMenu.this, QuaveRaClientActivity.class));
			}
		}));
		addThumbnail(new Thumbnail(R.drawable.ic_clear_db, R.string.clear_db_text, new OnClickListener() {
			@Override
			public void onClick(Thumbnail currentThumbnail) {
				AlertHelper.yesNoAlert(MainMenu.this, R.string.ask_clear_db_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SbDataItems.clearDb(MainMenu.this);
					}
				}).show();
			}
		}));
		// The manage-data thumbnails are copied into an array here, before mThumbs is reused.
		addTab(tabs, R.string.group_manage_data, R.drawable.ic_manage_data, 4, mThumbs.toArray(new Thumbnail[0]));

		// Add-on thumbnails come from the in-app add-on manager, which is given this activity; an
		// empty array hides the tab.
		addTab(tabs, R.string.group_menu_addons, R.drawable.addons, 5, SbLiteErp.getConfiguration().getInAppAddonManager().getInAppThumbs(this));

		Thumbnail settings = new Thumbnail(R.drawable.ic_menu_settings, R.string.settings, new OnClickListener() {
			@Override
			public void onClick(Thumbnail currentThumbnail) {
				startActivity(new Intent(MainMenu.this, SettingsActivity.class));
			}
		});
		// The settings and language tabs are added directly, not through addTab, so they are
		// present even though each holds a single thumbnail, and both set the run-by-tab flag for
		// that one-thumbnail case.
		tabs.add(new MainMenuAccordionListAdapter.AccordionTab(Utils.getLocaleString(R.string.group_menu_settings),
				new Thumbnail[]{settings}, R.drawable.ic_menu_settings, 6).setRunByTabIfHasOneThumb(true));

		// Saving the language restarts this screen in the chosen language.
		Thumbnail language = new Thumbnail(R.drawable.ic_menu_settings2, R.string.localization_settings, new OnClickListener() {
			@Override
			public void onClick(Thumbnail currentThumbnail) {
				SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance(Keys.SettingsKeys.LOCALIZATION_SETTINS)
						.showSettings(MainMenu.this);
			}
		});
		tabs.add(new MainMenuAccordionListAdapter.AccordionTab(Utils.getLocaleString(R.string.group_menu_language_settings),
				new Thumbnail[]{language}, R.drawable.ic_menu_settings2, 7).setRunByTabIfHasOneThumb(true));

		// Cleared after the last group so no stale thumbnails stay in the shared buffer.
		mThumbs.clear();
		AccordionView accordion = (AccordionView) findViewById(R.id.avMainMenuAccordion);
		MainMenuAccordionListAdapter adapter = new MainMenuAccordionListAdapter(this,
				tabs.toArray(new MainMenuAccordionListAdapter.AccordionTab[0]));
		accordion.setAdapter(adapter);
		accordion.initViews(adapter);
	}

	/**
	 * Returns what mThumbs holds after addMetadataGroup; clearing first keeps thumbnails of
	 * earlier groups out of the result.
	 */
	private Thumbnail[] metadataThumbs(Collection<?> metadata) {
		mThumbs.clear();
		addMetadataGroup(metadata);
		return mThumbs.toArray(new Thumbnail[0]);
	}

	private void addTab(List<MainMenuAccordionListAdapter.AccordionTab> tabs, int title, int icon, int sortId, Thumbnail[] items) {
		if (items.length > 0) {
			tabs.add(new MainMenuAccordionListAdapter.AccordionTab(Utils.getLocaleString(title), items, icon, sortId));
		}
	}

	/**
	 * An element whose add-on is neither on trial nor enabled gets no thumbnail. The add-on
	 * managers of main-menu elements act on this screen.
	 */
	@Override
	public void addThumbnail(Thumbnail thumbnail) {
		// Thumbnails whose data is not metadata, or whose metadata has no element add-on, are
		// added without any check.
		AddonIntegrationManager addon = getElementAddon(thumbnail.getData());
		if (addon == null || addon.showAddon()) {
			super.addThumbnail(thumbnail);
		}
	}

	/**
	 * Each opening of an element with an add-on passes the add-on's gate.
	 */
	@Override
	protected boolean isValid(MetadataBase md) {
		AddonIntegrationManager addon = getElementAddon(md);
		// The add-on check runs first, so a denied add-on stops the base validation from being
		// reached.
		return (addon == null || addon.isAccessible()) && super.isValid(md);
	}

	private AddonIntegrationManager getElementAddon(Object data) {
		if (!(data instanceof MetadataBase)) {
			return null;
		}
		AddonIntegrationManager addon = ((MetadataBase) data).getRelatedToElementAddonInstance();
		if (addon != null) {
			// The add-on gets this activity before any showAddon or isAccessible call is made on
			// it.
			addon.setActivityToManage(this);
		}
		return addon;
	}

	@Override
	public void onAdonenabledOrInstall(InAppItemsSettings inappSettings) {
		// Rebuilds all groups so a newly tried or bought add-on shows its thumbnails.
		reloadMenuItems();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase results go to the in-app helper first; only results with another request code,
		// or ones the helper does not handle, reach the base class.
		if (requestCode != InAppAddOnsManager.RC_REQUEST
				|| !SbLiteErp.getConfiguration().getInAppAddonManager().getIniAppHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
