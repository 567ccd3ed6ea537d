/*
 * Drives the settings list, its entry dialogs, the help dialogs and the language choice as a user
 * would, starting every test from a fresh install. Settings open by tapping the settings group
 * header in the main menu, and entries are tapped through the list adapter. Changes are then
 * checked by restarting the app with AppRunner.start() and reading the values again through the
 * settings manager, which shows what OK stored and what Cancel left alone. Dialogs are found
 * through ShadowDialog's latest or shown dialogs; ShadowDialog.reset() before a restart leaves
 * only the dialogs that restart shows.
 */
package com.quavera.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoria.erp.activities.SettingsActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.data.HelpSettings;
import com.obnoria.erp.dialogs.ModelEditDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.managers.SettingsManager;
import com.obnoria.erp.settings.ReferenceImageSettings;
import com.obnoria.erp.widgets.AccordionView;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.settings.BarCodeSettings;
import com.quavera.smartbusiness.settings.OrderDocumentSettings;
import com.quavera.smartbusiness.settings.OrderItemCountDialogSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void ownDatabase() {
		// Runs before each test, so changes one test stores are not seen by the next.
		AppRunner.freshInstall();
	}

	static SettingsManager settings() {
		// Looked up on each call rather than kept, so that after a restart the values are read
		// from the configuration the restart loaded.
		return LiteErp.getConfiguration().getSettingsManager();
	}

	/** Taps the header of the main menu group with that title. */
	static void openGroup(Activity menu, int title) {
		// Compares each tab's title with the string for this resource and clicks the first match,
		// as a tap on the group header would.
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		for (int g = 0; g < accordion.getChildCount(); g++) {
			TextView tab = accordion.getChildAt(g).findViewById(R.id.tvTabTitle);
			if (menu.getString(title).equals(tab.getText().toString())) {
				tab.performClick();
				AppRunner.idle();
				return;
			}
		}
		throw new AssertionError("no group " + menu.getString(title));
	}

	static SettingsActivity openSettings(Activity menu) {
		openGroup(menu, R.string.group_menu_settings);
		// Tapping the settings group header starts SettingsActivity, which AppRunner.follow
		// returns.
		return (SettingsActivity) AppRunner.follow(menu);
	}

	static List<String> entries(SettingsActivity activity) {
		// Keys come in adapter order, so a key's index here is its row position for tapEntry.
		SettingsActivity.SettingItemAdapter adapter = (SettingsActivity.SettingItemAdapter)
				((ListView) activity.findViewById(R.id.settingsItems)).getAdapter();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			keys.add(adapter.getItemKey(i));
		}
		return keys;
	}

	/** Taps the entry with that key as a person would; returns the dialog it shows. */
	static Dialog tapEntry(SettingsActivity activity, String key) {
		// A key missing from the list gives -1 and the adapter call fails. The row view is built
		// fresh rather than taken from the screen, so no layout pass is needed. The dialog
		// returned is whichever showed last, which for an administrators' entry is the password
		// prompt.
		ListView list = activity.findViewById(R.id.settingsItems);
		int position = entries(activity).indexOf(key);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppRunner.idle();
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		AppRunner.idle();
	}

	static View row(Dialog dialog, int listId, int position) {
		// Builds a new view from the adapter for this position instead of looking for one on
		// screen.
		ListView list = dialog.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	static List<Dialog> shownDialogsTitled(String title) {
		List<Dialog> found = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing and with exactly this title count; a missing title
			// becomes "null" and never matches.
			if (d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
				found.add(d);
			}
		}
		return found;
	}

	@Test
	public void settingsListShowsMenuEntriesAndAdminEntryAsksPassword() {
		Activity menu = AppRunner.start();
		// No administrators' entry is in the menu (GPS and order settings are hidden), so one is
		// shown for this test to reach the password rule of the list.
		settings().getSettings().get("ORDER_DOCUMENT_SETTINGS").setShowInSettingsMenu(true);
		SettingsActivity activity = openSettings(menu);
		List<String> keys = entries(activity);
		// Seven expected entries are present, and the four hidden keys below must be absent.
		assertTrue(keys.containsAll(Arrays.asList("INFO_SETTINGS", "GLOBAL_SETTINGS", "HELP_ASSISTENCE_SETTINGS",
				"ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS", "PRODUCT_IMAGES_SETTINGS", "BAR_CODE_SETTINGS", "LAST_CHANGES")));
		for (String hidden : new String[]{"GPS_SETTINGS", "IN_APP_FEATURES", "EXPORT_DOCS_SETTINGS", "LOCALIZATION_SETTINS"}) {
			assertFalse(hidden, keys.contains(hidden));
		}

		// An administrators' entry first asks for the password in its own dialog.
		Dialog password = tapEntry(activity, "ORDER_DOCUMENT_SETTINGS");
		assertEquals("Доступ только для администратора", String.valueOf(shadowOf(password).getTitle()));
		((EditText) password.findViewById(R.id.edit_box)).setText("wrong");
		click(password, R.id.btn_ok);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Пароль введен неверно", String.valueOf(shadowOf(refused).getMessage()));
		// The refusal alert is the latest dialog, so the entry's settings dialog was not opened.
		assertTrue(ShadowDialog.getLatestDialog() == refused);

		// Without a gl_settings row the password is "admin".
		password = tapEntry(activity, "ORDER_DOCUMENT_SETTINGS");
		((EditText) password.findViewById(R.id.edit_box)).setText("admin");
		click(password, R.id.btn_ok);
		Dialog order = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.order_document_settings_title), String.valueOf(shadowOf(order).getTitle()));
		OrderDocumentSettings orderSettings = settings().getSettingsInstance("ORDER_DOCUMENT_SETTINGS");
		ListView list = order.findViewById(R.id.order_document_settings);
		// The row is found by the identity of the settings item, not by its text, and stays -1 if
		// no row holds it.
		int pack = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == orderSettings.getSettingsItem(OrderDocumentSettings.INPUT_ITEMS_IN_PACK)) {
				pack = i;
			}
		}
		row(order, R.id.order_document_settings, pack).findViewById(R.id.bool_status).performClick();
		// A click changes the item in memory at once, before OK.
		assertTrue(orderSettings.getSettingsItem(OrderDocumentSettings.INPUT_ITEMS_IN_PACK).getBoolStatus());
		click(order, R.id.btn_cancel);
		// Cancel puts the value back to false.
		assertFalse(orderSettings.getSettingsItem(OrderDocumentSettings.INPUT_ITEMS_IN_PACK).getBoolStatus());

		password = tapEntry(activity, "ORDER_DOCUMENT_SETTINGS");
		((EditText) password.findViewById(R.id.edit_box)).setText("admin");
		click(password, R.id.btn_ok);
		order = ShadowDialog.getLatestDialog();
		row(order, R.id.order_document_settings, pack).findViewById(R.id.bool_status).performClick();
		click(order, R.id.btn_ok);

		// The restart reloads the settings, so a true here shows that OK stored the toggle.
		AppRunner.start();
		orderSettings = settings().getSettingsInstance("ORDER_DOCUMENT_SETTINGS");
		assertTrue(orderSettings.getSettingsItem(OrderDocumentSettings.INPUT_ITEMS_IN_PACK).getBoolStatus());
		// ENABLE_SET_CUSTOM_PRICE is not touched in this test, so its true comes from the settings
		// as loaded.
		assertTrue(orderSettings.getSettingsItem(OrderDocumentSettings.ENABLE_SET_CUSTOM_PRICE).getBoolStatus());
	}

	@Test
	public void aboutShowsVersionsAndNoLicence() {
		SettingsActivity activity = openSettings(AppRunner.start());
		Dialog about = tapEntry(activity, "INFO_SETTINGS");
		assertEquals(activity.getString(R.string.dialog_about_app_name), String.valueOf(shadowOf(about).getTitle()));
		// With no licence both licence fields are empty, the database version reads 68, the app
		// version reads 1.0, and the remove button is invisible.
		assertEquals("", ((TextView) about.findViewById(R.id.licenseUser)).getText().toString());
		assertEquals("", ((TextView) about.findViewById(R.id.licenseExpiration)).getText().toString());
		assertEquals("68", ((TextView) about.findViewById(R.id.versionDb)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versionApp)).getText().toString());
		assertEquals(View.INVISIBLE, about.findViewById(R.id.btn_remove).getVisibility());
		click(about, R.id.btn_ok);
		assertFalse(about.isShowing());
	}

	@Test
	public void resetColumnSettingsBringsBackChangedColumn() {
		SettingsActivity activity = openSettings(AppRunner.start());
		SQLiteDatabase db = LiteErp.getDbHelper().getWritableDatabase();
		String where = " from column_settings where layout='ref_counterparts' and column_name='code'";
		// The code column is given width 999 and hidden, and the name column's row is deleted, so
		// the reset has both a changed row and a missing row to restore.
		db.execSQL("update column_settings set width=999, visible=0 where layout='ref_counterparts' and column_name='code'");
		db.execSQL("delete from column_settings where layout='ref_counterparts' and column_name='name'");

		Dialog global = tapEntry(activity, "GLOBAL_SETTINGS");
		// The debug mode switch is hidden in the global settings.
		assertEquals(View.GONE, global.findViewById(R.id.debug_mode).getVisibility());
		click(global, R.id.reset_column_settings);
		// Resetting asks for confirmation first; its positive button runs the reset.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.reset_column_settings_alert), String.valueOf(shadowOf(ask).getMessage()));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();

		// The code column is back at width 60 and visible, and the name column's row exists again.
		assertEquals(60, StartEnvironmentTest.count("select width" + where));
		assertEquals(1, StartEnvironmentTest.count("select visible" + where));
		assertEquals(1, StartEnvironmentTest.count("select count(*) from column_settings where layout='ref_counterparts' and column_name='name'"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// A second alert, separate from the confirmation, reports that the reset is done.
		assertNotSame(ask, done);
		assertEquals(activity.getString(R.string.column_settings_reseted), String.valueOf(shadowOf(done).getMessage()));
	}

	@Test
	public void helpSwitchesAreSavedAtEachClick() {
		SettingsActivity activity = openSettings(AppRunner.start());
		Dialog help = tapEntry(activity, "HELP_ASSISTENCE_SETTINGS");
		ListView list = help.findViewById(R.id.help_dialogs_settings);
		List<String> keys = new ArrayList<String>(LiteErp.getConfiguration().getAllHelpSettings().keySet());
		// One row per help setting; row positions are taken to follow the key set's order.
		assertEquals(keys.size(), list.getAdapter().getCount());
		int journal = keys.indexOf("ON_SHOW_HELP_JOURNAL");
		View journalRow = row(help, R.id.help_dialogs_settings, journal);
		assertEquals(activity.getString(R.string.help_dialog_name_when_journal_open),
				((TextView) journalRow.findViewById(R.id.text)).getText().toString());
		CheckBox show = journalRow.findViewById(R.id.show_status);
		assertTrue(show.isChecked());
		show.performClick();
		// Each click is saved at once, so Cancel reloads the switch as clicked.
		click(help, R.id.btn_cancel);
		// The click was stored at once, so the value stays false after Cancel.
		assertFalse(LiteErp.getConfiguration().getAssistenDialogManager().getHelpSettings("ON_SHOW_HELP_JOURNAL").showSettings);

		AppRunner.start();
		HelpSettings stored = LiteErp.getConfiguration().getAssistenDialogManager().getHelpSettings("ON_SHOW_HELP_JOURNAL");
		// After the restart the journal help stays off, while the other keys keep their loaded
		// values: FILTERS_HELP on, THIS_IS_ADDON_INFO off.
		assertFalse(stored.showSettings);
		assertTrue(LiteErp.getConfiguration().getAssistenDialogManager().getHelpSettings("FILTERS_HELP").showSettings);
		assertFalse(LiteErp.getConfiguration().getAssistenDialogManager().getHelpSettings("THIS_IS_ADDON_INFO").showSettings);
	}

	static Activity openJournal(Activity menu, int title) {
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		// Only the first accordion group is searched. getText() is compared by == with the
		// resource id, so the match is on ids, not on shown text.
		for (ThumbnailMenuActivity.Thumbnail item : accordion.getAdapter().getItem(0)) {
			if (item.getText() == title) {
				item.onClickListener.onClick(item);
				return AppRunner.follow(menu);
			}
		}
		throw new AssertionError("no journal " + title);
	}

	@Test
	public void helpDialogsClosedWithDontShowAreNotShownAgain() {
		Activity menu = AppRunner.start();
		// On start the start help and the last changes are each shown exactly once.
		String startHelp = menu.getString(R.string.help_dialog_name_when_app_oopen);
		String lastChanges = menu.getString(R.string.last_changes);
		String assistant = menu.getString(R.string.assistentDialogTitle);
		// The start help and the last changes are web dialogs of raw HTML.
		for (String title : new String[]{startHelp, lastChanges}) {
			List<Dialog> shown = shownDialogsTitled(title);
			assertEquals(title, 1, shown.size());
			Dialog dialog = shown.get(0);
			assertTrue(dialog.findViewById(R.id.wvLoadData) != null);
			((CheckBox) dialog.findViewById(R.id.cb_dont_show)).setChecked(true);
			click(dialog, R.id.btn_ok);
			assertFalse(dialog.isShowing());
		}
		// A journal shows the text variant, its text from the string the help key names.
		openJournal(menu, R.string.sales);
		Dialog journalHelp = shownDialogsTitled(assistant).get(0);
		assertEquals(menu.getString(R.string.ON_SHOW_HELP_JOURNAL), ((TextView) journalHelp.findViewById(R.id.text)).getText().toString());
		((CheckBox) journalHelp.findViewById(R.id.cb_dont_show)).setChecked(true);
		// The text help dialog's OK button has its own id, button_ok, unlike the web dialogs'
		// btn_ok.
		click(journalHelp, R.id.button_ok);

		// Clearing the shown dialogs before the restart means the counts below see only what the
		// restart shows.
		ShadowDialog.reset();
		menu = AppRunner.start();
		openJournal(menu, R.string.sales);
		assertEquals(0, shownDialogsTitled(startHelp).size());
		assertEquals(0, shownDialogsTitled(lastChanges).size());
		// None of the three dialogs comes back: the start help, the last changes and the journal
		// help.
		assertEquals(0, shownDialogsTitled(assistant).size());

		// The last-changes entry turns the dialog on again.
		SettingsActivity activity = openSettings(menu);
		tapEntry(activity, "LAST_CHANGES");
		// The entry's edit dialog is read from the settings object's private "dialog" field by
		// reflection.
		ModelEditDialog<?> edit = ReflectionHelpers.getField(settings().getSettingsInstance("LAST_CHANGES"), "dialog");
		CheckBox show = (CheckBox) edit.getDialogFieldView("showLastChanges");
		// The last-changes switch reads off because "don't show" was checked above.
		assertFalse(show.isChecked());
		show.setChecked(true);
		click(edit.getDialog(), R.id.btn_ok);
		ShadowDialog.reset();
		AppRunner.start();
		// With the switch back on, the restarted app shows the last changes once more.
		assertEquals(1, shownDialogsTitled(lastChanges).size());
	}

	@Test
	public void quantityDialogFieldsSavedOnOkAndRestoredOnCancel() {
		SettingsActivity activity = openSettings(AppRunner.start());
		Dialog fields = tapEntry(activity, "ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS");
		OrderItemCountDialogSettings counts = settings().getSettingsInstance("ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS");
		// The quantity dialog can show item columns such as bar_code, but not parent or group.
		assertFalse(counts.getSettingsScope().containsKey("parent"));
		assertFalse(counts.getSettingsScope().containsKey("group"));
		assertTrue(counts.getSettingsScope().containsKey("bar_code"));
		ListAdapter adapter = ((ListView) fields.findViewById(R.id.order_item_count_dialogs_settings)).getAdapter();
		int position = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == counts.getSettingsScope().get("bar_code")) {
				position = i;
			}
		}
		// The row is found by item identity as in the order settings; toggling bar_code and then
		// cancelling leaves it false.
		row(fields, R.id.order_item_count_dialogs_settings, position).findViewById(R.id.bool_status).performClick();
		click(fields, R.id.btn_cancel);
		assertFalse(counts.getSettingsScope().get("bar_code").getBoolStatus());

		fields = tapEntry(activity, "ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS");
		row(fields, R.id.order_item_count_dialogs_settings, position).findViewById(R.id.bool_status).performClick();
		// The same toggle followed by OK is stored.
		click(fields, R.id.btn_ok);

		AppRunner.start();
		counts = settings().getSettingsInstance("ADDITIOAL_INFO_PRODUCT_COUNT_DIALOG_SETTINGS");
		assertTrue(counts.getSettingsScope().get("bar_code").getBoolStatus());
		// "name" was never toggled and stays off after the restart.
		assertFalse(counts.getSettingsScope().get("name").getBoolStatus());
	}

	@Test
	public void imageAndBarCodeSettingsSavedOnOkAndKeptOnCancel() {
		SettingsActivity activity = openSettings(AppRunner.start());
		tapEntry(activity, "PRODUCT_IMAGES_SETTINGS");
		ReferenceImageSettings images = settings().getSettingsInstance("PRODUCT_IMAGES_SETTINGS");
		// Defaults: the image path ends in /smartbis/images and the allowed extensions are
		// jpg;gif;png;bmp.
		assertTrue(images.pathToItemsImages.endsWith("/smartbis/images"));
		assertEquals("jpg;gif;png;bmp", images.allowedExtensions);
		ModelEditDialog<?> edit = ReflectionHelpers.getField(images, "dialog");
		((EditText) edit.getDialogFieldView("pathToItemsImages")).setText("/sdcard/pics");
		click(edit.getDialog(), R.id.btn_cancel);
		// Cancel left the settings object unchanged even though the field was edited.
		assertTrue(images.pathToItemsImages.endsWith("/smartbis/images"));
		// the same dialog shown again after a cancel still saves and closes on OK
		edit.showDialog();
		click(edit.getDialog(), R.id.btn_ok);
		assertFalse(edit.getDialog().isShowing());

		tapEntry(activity, "PRODUCT_IMAGES_SETTINGS");
		// The dialog object is read again after the tap, since the tap may have set a new one.
		edit = ReflectionHelpers.getField(images, "dialog");
		((EditText) edit.getDialogFieldView("pathToItemsImages")).setText("/sdcard/pics");
		((EditText) edit.getDialogFieldView("allowedExtensions")).setText("png");
		((CheckBox) edit.getDialogFieldView("showImagesForItemReference")).setChecked(false);
		click(edit.getDialog(), R.id.btn_ok);

		tapEntry(activity, "BAR_CODE_SETTINGS");
		edit = ReflectionHelpers.getField(settings().getSettingsInstance("BAR_CODE_SETTINGS"), "dialog");
		CheckBox barCode = (CheckBox) edit.getDialogFieldView("showBarCodeButton");
		// The bar code button setting starts on.
		assertTrue(barCode.isChecked());
		barCode.setChecked(false);
		click(edit.getDialog(), R.id.btn_ok);

		// A restart and a fresh dialog show the stored path, extensions and switch, not the values
		// typed into the old dialog.
		activity = openSettings(AppRunner.start());
		tapEntry(activity, "PRODUCT_IMAGES_SETTINGS");
		edit = ReflectionHelpers.getField(settings().getSettingsInstance("PRODUCT_IMAGES_SETTINGS"), "dialog");
		assertEquals("/sdcard/pics", ((EditText) edit.getDialogFieldView("pathToItemsImages")).getText().toString());
		assertEquals("png", ((EditText) edit.getDialogFieldView("allowedExtensions")).getText().toString());
		assertFalse(((CheckBox) edit.getDialogFieldView("showImagesForItemReference")).isChecked());
		assertFalse(((BarCodeSettings) settings().getSettingsInstance("BAR_CODE_SETTINGS")).showBarCodeButton);
	}

	static void chooseLanguage(Activity menu, int position) {
		// The language group header opens the language dialog instead of a screen; the spinner
		// position picks the language, and OK applies it.
		openGroup(menu, R.string.group_menu_language_settings);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ValueListSpinner languages = dialog.findViewById(R.id.svLocalizations);
		languages.setSelection(position);
		AppRunner.idle();
		click(dialog, R.id.btn_ok);
	}

	static String groupTitles(Activity menu) {
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		StringBuilder titles = new StringBuilder();
		for (int g = 0; g < accordion.getChildCount(); g++) {
			// Each title is followed by ';', so "Documents;References;" checks the first two
			// groups in order.
			titles.append(((TextView) accordion.getChildAt(g).findViewById(R.id.tvTabTitle)).getText()).append(';');
		}
		return titles.toString();
	}

	@Test
	public void chosenLanguageShowsMainMenuInItAfterRestart() {
		Activity menu = AppRunner.start();
		// Nothing chosen: the system language (English here) stands.
		assertTrue(groupTitles(menu), groupTitles(menu).startsWith("Documents;References;"));

		// Position 0 gives the Cyrillic titles asserted below. The menu finishes itself, and the
		// screen it starts is a new MainMenu.
		chooseLanguage(menu, 0);
		assertTrue(menu.isFinishing());
		menu = AppRunner.follow(menu);
		assertTrue(menu instanceof MainMenu);
		assertTrue(groupTitles(menu), groupTitles(menu).startsWith("Документы;Справочники;"));
		assertTrue(groupTitles(menu).contains("Настройки;Язык;"));

		// The stored language applies when the app starts again.
		menu = AppRunner.start();
		assertTrue(groupTitles(menu), groupTitles(menu).startsWith("Документы;"));

		// Position 1 restores English titles and an "en" locale on the restarted menu.
		chooseLanguage(menu, 1);
		menu = AppRunner.follow(menu);
		assertTrue(groupTitles(menu), groupTitles(menu).startsWith("Documents;References;"));
		assertTrue(groupTitles(menu).contains("Settings;Language;"));
		assertEquals("en", menu.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
