/*
 * Robolectric tests of the in-app add-ons. They cover how trial (demo) use, paid purchases and the
 * all-features purchase decide which main-menu thumbnails appear and open, and how trial state
 * survives lost settings through the encrypted cash file. They also check how the SMS, e-mail,
 * HTML printing and price recalculation add-ons turn documents, references and reports into
 * outgoing intents or stored prices. Each test starts from a fresh install, drives the app through
 * thumbnails, dialogs and options menus, and reads results back from InAppItemsSettings, the
 * database or the intents the shadow activity records. IabHelper.setPaidForTest decides which
 * purchases count as paid and is reset after every test.
 */
package com.quavera.smartbusiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.widgets.ReferenceListSpinner;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;
import com.quavera.smartbusiness.activities.ChargeDocument;
import com.quavera.smartbusiness.activities.ItemsReference;
import com.quavera.smartbusiness.activities.PaymentDocument;
import com.quavera.smartbusiness.activities.PurchaseDocument;
import com.quavera.smartbusiness.activities.SaleDocument;
import com.quavera.smartbusiness.activities.reports.RoutesDetailsReport;
import com.quavera.smartbusiness.addons.integrationmanager.RecalculateItemsPricesByValutaIntegrationManager;
import com.quavera.smartbusiness.addons.integrationmanager.SmsAndPrintAddonIntegrationManager;
import com.quavera.smartbusiness.data.references.ChargesTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.ItemsPricesTable;
import com.quavera.smartbusiness.data.references.ItemsTable;
import com.quavera.smartbusiness.data.references.PricesTable;
import com.quavera.smartbusiness.data.references.ValutaTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.inapputil.IabHelper;
import com.quavera.smartbusiness.settings.InAppItemsSettings;
import com.quavera.smartbusiness.settings.data.InAppItemInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The RealTabHost shadows let document activities build their tabs the way their onInitViews does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AddonsTest {

	/** Each test starts as a fresh install: its own database and no app folder (cash file) yet. */
	@Before
	public void freshInstall() throws Exception {
		AppRunner.freshInstall();
		// Storage permission is granted up front so add-ons can write the cash file and their
		// export files; one test denies it later to reach the permission request.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void unpay() {
		// Clears the paid purchase so one test's paid state never reaches the next.
		IabHelper.setPaidForTest(null);
	}

	@Test
	public void tryingAnAddonShowsItsFeatureAndOnlyAPaidOneInstalls() {
		Activity menu = AppRunner.start();
		// A feature's thumbnail is absent until its add-on is tried or bought.
		assertEquals(null, thumb(menu, R.string.financial_result));
		ThumbnailMenuActivity.Thumbnail addon = thumb(menu, R.string.inapp_financial_result);
		addon.onClickListener.onClick(addon);
		// btn_first in the add-on dialog is the purchase button; with nothing paid it leaves the
		// feature hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
		assertEquals(null, thumb(menu, R.string.financial_result));

		tryDemo(menu, R.string.inapp_financial_result);
		assertEquals(menu.getString(R.string.inapp_financial_result_hot_to_find), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNotNull(thumb(menu, R.string.financial_result));
		// Trying the demo shows where to find the feature, but the demo count stays 0 until the
		// feature is opened.
		assertEquals(0, item(InAppItemsSettings.FIN_RESULTS).getDemoCount());

		// a purchase the test has paid for installs the add-on, and the menu shows its feature
		IabHelper.setPaidForTest(InAppItemsSettings.ITEMS_FLOW);
		addon = thumb(menu, R.string.inapp_items_flow);
		addon.onClickListener.onClick(addon);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
		assertTrue(item(InAppItemsSettings.ITEMS_FLOW).IsItemEnabled());
		assertNotNull(thumb(menu, R.string.items_flow));
	}

	@Test
	public void mainMenuItemsOfAddonsShowOnTrialAndCountEachOpening() {
		Activity menu = AppRunner.start();
		// Each row holds the add-on's title, its feature thumbnail text and its SKU.
		Object[][] addons = {
				{R.string.inapp_charges_report, R.string.report_charges, InAppItemsSettings.CHARGES_REPORT},
				{R.string.inapp_items_flow, R.string.items_flow, InAppItemsSettings.ITEMS_FLOW},
				{R.string.inapp_export_data_addon_title, R.string.docs_export, InAppItemsSettings.EXPORT_DATA},
				{R.string.inapp_sync_data_title, R.string.sync_data, InAppItemsSettings.SYNC_DATA},
				{R.string.inapp_valuta_title, R.string.valuta_rates, InAppItemsSettings.VALUTA}};
		for (Object[] addon : addons) {
			String sku = (String) addon[2];
			// The SKU is the assertion message, so a failure names the add-on.
			assertEquals(sku, null, thumb(menu, (Integer) addon[1]));
			tryDemo(menu, (Integer) addon[0]);
			assertTrue(sku, open(menu, thumb(menu, (Integer) addon[1])));
			// A single opening counts as exactly one demo use.
			assertEquals(sku, 1, item(sku).getDemoCount());
		}
	}

	@Test
	public void demoEndsAfterMaximumAndOnlyPaidPurchaseEnables() {
		Activity menu = AppRunner.start();
		tryDemo(menu, R.string.inapp_financial_result);
		ThumbnailMenuActivity.Thumbnail report = thumb(menu, R.string.financial_result);
		// Thirty openings succeed and the count reaches 30. The next opening is refused and shows
		// try_demo_end_msg.
		for (int use = 1; use <= 30; use++) {
			assertTrue("use " + use, open(menu, report));
		}
		assertEquals(30, item("financial_results").getDemoCount());
		assertFalse(open(menu, report));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.try_demo_end_msg), message(ask));

		// buying through the stand-in is refused: nothing is enabled, the gate still asks
		yes(ask);
		// Accepting the end-of-demo offer with nothing paid enables nothing. The next opening is
		// refused again with a new dialog, which is why the latest dialog must differ from the
		// earlier one.
		assertFalse(item("financial_results").IsItemEnabled());
		assertFalse(open(menu, report));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask);

		IabHelper.setPaidForTest("financial_results");
		yes(ShadowAlertDialog.getLatestAlertDialog());
		// Once the SKU is paid, accepting the offer enables the item. The thumbnail is fetched
		// again and opening it no longer changes the demo count.
		assertTrue(item("financial_results").IsItemEnabled());
		int count = item("financial_results").getDemoCount();
		report = thumb(menu, R.string.financial_result);
		assertTrue(open(menu, report));
		assertEquals(count, item("financial_results").getDemoCount());
	}

	@Test
	public void paidAllFeaturesEnablesEveryAddonWithoutCounting() {
		// The purchase is paid before start, so the menu is built with all features enabled;
		// opening the report leaves the demo count at -1.
		IabHelper.setPaidForTest(InAppItemsSettings.ALL_FEATURES);
		Activity menu = AppRunner.start();
		assertTrue(open(menu, thumb(menu, R.string.financial_result)));
		assertEquals(-1, item(InAppItemsSettings.FIN_RESULTS).getDemoCount());
	}

	@Test
	public void trialIsKeptInEncryptedCashFile() throws Exception {
		Activity menu = AppRunner.start();
		tryDemo(menu, R.string.inapp_financial_result);
		File cash = new File(SbLiteErp.getConfiguration().getAppFolder("cash"), "cash.dat");
		// Reading the file as ISO-8859-1 maps each byte to one character, so any content decodes.
		// The assertion checks that the SKU is not stored as plain text.
		assertFalse(new String(Files.readAllBytes(cash.toPath()), StandardCharsets.ISO_8859_1).contains(InAppItemsSettings.FIN_RESULTS));
		// the stored settings are lost (as on a reinstall): the cash file brings the trial back
		assertEquals(1, LiteErp.getDbHelper().getWritableDatabase().delete("vl_settings", "SETTINGS_KEY = ?", new String[]{"IN_APP_FEATURES"}));
		menu = AppRunner.start();
		assertNotNull(thumb(menu, R.string.financial_result));
	}

	@Test
	public void saleSentByEmailNamesCounterpartAndSum() throws Exception {
		Activity menu = AppRunner.start();
		tryDemo(menu, R.string.inapp_sms_and_printing);
		SaleDocument sale = newDocument(menu, R.string.sales);
		CounterpartsTable counterpart = first(CounterpartsTable.class);
		sale.getTable().setCounterpart(counterpart);
		ItemsPricesTable price = pricedItem();
		// Three units at the item's price are added; the sum is computed by background work, so
		// the test polls until it is positive.
		sale.getModel().addItemCountByItemId(price.getItem().getId(), 3, price.getPrice().getId());
		sale.getItemsTable().updateCursor(null);
		waitFor(() -> sale.getTable().getSum() > 0);
		double sum = sale.getTable().getSum();

		choose(sale, SmsAndPrintAddonIntegrationManager.SEND_EMAIL);
		// E-mail goes out through a chooser that wraps ACTION_SEND. The text names the counterpart
		// and sum, the subject is the document description, and the attached file also names the
		// counterpart.
		Intent chooser = AppRunner.waitForStarted(sale);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(counterpart.getName()));
		assertTrue(text, text.contains(String.valueOf(sum)));
		assertEquals(sale.getDocumentDescription(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(read(attachment).contains(counterpart.getName()));
	}

	@Test
	public void paymentSmsCarriesItsSum() throws Exception {
		Activity menu = AppRunner.start();
		tryDemo(menu, R.string.inapp_sms_and_printing);
		PaymentDocument payment = newDocument(menu, R.string.payments);
		CounterpartsTable counterpart = first(CounterpartsTable.class);
		counterpart.address = "12 Market Street";
		counterpart.show_address_in_invoice = 1;
		payment.getTable().setCounterpart(counterpart);
		type(payment, R.id.sum, "77.5");

		choose(payment, SmsAndPrintAddonIntegrationManager.SMS_MENU_ITEM);
		Intent sms = shadowOf(payment).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// With no SMS settings, the message goes to the counterpart's phone, or to an empty number
		// when none is set.
		assertEquals("smsto:" + (counterpart.phone == null ? "" : counterpart.phone), sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("77.5"));
		// With show_address_in_invoice set, the address follows the name and ends with a newline,
		// and no {nl} placeholder is left unreplaced.
		assertTrue(body, body.contains(counterpart.getName() + ", 12 Market Street\n"));
		assertTrue(body, !body.contains("{nl}"));

		// SMS settings: send to the default phone
		choose(payment, SmsAndPrintAddonIntegrationManager.SEND_SMS_SETINGS);
		Dialog settings = ShadowDialog.getLatestDialog();
		// Selection 1 in the SMS settings dialog sends to the phone typed into its text field, as
		// the next assertion shows.
		findView(settings.getWindow().getDecorView(), ValueListSpinner.class).setSelection(1);
		findView(settings.getWindow().getDecorView(), EditText.class).setText("+100200300");
		settings.findViewById(R.id.btn_ok).performClick();
		choose(payment, SmsAndPrintAddonIntegrationManager.SMS_MENU_ITEM);
		assertEquals("smsto:+100200300", shadowOf(payment).getNextStartedActivity().getDataString());

		// checkActivities(true) makes Robolectric refuse intents that no registered activity
		// handles, so the add-on shows its not-found message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		choose(payment, SmsAndPrintAddonIntegrationManager.SMS_MENU_ITEM);
		assertEquals(menu.getString(R.string.sms_send_activity_not_found), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void printedChargeOpensHtmlWithTypeAndSum() throws Exception {
		Activity menu = AppRunner.start();
		tryDemo(menu, R.string.inapp_sms_and_printing);
		ChargesTable rent = new ChargesTable();
		rent.setName("Rent of the shop");
		// The charge type is stored first so that the printed HTML can show its name.
		LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ChargesTable.class).getDao().create(rent);
		ChargeDocument charge = newDocument(menu, R.string.charges);
		charge.getTable().setChargeType(rent);
		type(charge, R.id.sum, "125.5");

		choose(charge, SmsAndPrintAddonIntegrationManager.PRINT_HTML_ITEM);
		Intent view = shadowOf(charge).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/html", view.getType());
		String html = read(view.getData());
		assertTrue(html, html.contains("Rent of the shop") && html.contains("125.5"));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		choose(charge, SmsAndPrintAddonIntegrationManager.PRINT_HTML_ITEM);
		assertEquals(menu.getString(R.string.menu_print_intent_not_found), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void itemsListMailedWithoutOutOfStockItemsLeavesThemOut() throws Exception {
		Activity menu = AppRunner.start();
		tryDemo(menu, R.string.inapp_sms_and_printing);
		ItemsPricesTable price = pricedItem();
		// This item is the one that will be in stock: the purchase of 5 units is saved, and the
		// test waits until the stock totals register has rows.
		String inStock = ((ItemsTable) SQLiteHelper.getRecordById(ItemsTable.class, price.getItem().getId())).getName();
		PurchaseDocument purchase = newDocument(menu, R.string.purchases);
		purchase.getTable().setCounterpart(first(CounterpartsTable.class));
		purchase.getModel().addItemCountByItemId(price.getItem().getId(), 5, price.getPrice().getId());
		purchase.getItemsTable().updateCursor(null);
		waitFor(() -> purchase.getTable().getSum() > 0);
		purchase.saveAndClose();
		waitFor(() -> StartEnvironmentTest.count("select count(*) from reg_goods_stocks_totals") > 0);

		ItemsReference items = (ItemsReference) openThumb(menu, R.string.items);
		// The hierarchy is switched so the list shows every non-group item, which the next wait
		// checks against ref_items.
		choose(items, R.id.hierarchy);
		waitFor(() -> items.getTableView().getCursor().getCount() == StartEnvironmentTest.count("select count(*) from ref_items where [group] <> 1"));
		choose(items, SmsAndPrintAddonIntegrationManager.SEND_EMAIL_SETINGS);
		Dialog settings = ShadowDialog.getLatestDialog();
		// Selection 1 in the e-mail settings dialog sends to the address typed into its text
		// field.
		findView(settings.getWindow().getDecorView(), ValueListSpinner.class).setSelection(1);
		findView(settings.getWindow().getDecorView(), EditText.class).setText("office@example.com");
		settings.findViewById(R.id.btn_ok).performClick();

		choose(items, SmsAndPrintAddonIntegrationManager.SEND_EMAIL);
		Dialog options = ShadowDialog.getLatestDialog();
		ListView list = options.findViewById(R.id.order_item_count_dialogs_settings);
		// The dialog rows are built through the adapter, and only the row labelled
		// hide_items_not_in_stock has its switch clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (menu.getString(R.string.hide_items_not_in_stock).equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
				row.findViewById(R.id.bool_status).performClick();
			}
		}
		options.findViewById(R.id.btn_ok).performClick();
		Intent mail = AppRunner.waitForStarted(items).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"office@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String html = read(mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(html, html.contains(inStock));
		for (EmptyTable item : SQLiteHelper.getRecords(ItemsTable.class)) {
			String name = ((ItemsTable) item).getName();
			// Every other item name must be missing as a whole cell text between > and <, so names
			// contained in longer text do not fail the check.
			assertTrue(name, name.equals(inStock) || !html.contains(">" + name + "<"));
		}
	}

	@Test
	public void reportsAreSentFreeEachWithItsOwnTemplate() throws Exception {
		Activity menu = AppRunner.start();
		// Route details reports are sent by SMS without trying the add-on, and the body equals
		// getReportInfo.
		RoutesDetailsReport routes = (RoutesDetailsReport) openThumb(menu, R.string.route_details_report);
		choose(routes, SmsAndPrintAddonIntegrationManager.SMS_MENU_ITEM);
		String routesSms = shadowOf(routes).getNextStartedActivity().getStringExtra("sms_body");
		assertEquals(routes.getReportInfo(), routesSms);

		tryDemo(menu, R.string.inapp_financial_result);
		Activity results = openThumb(menu, R.string.financial_result);
		choose(results, SmsAndPrintAddonIntegrationManager.SMS_MENU_ITEM);
		String resultsSms = shadowOf(results).getNextStartedActivity().getStringExtra("sms_body");
		// The financial results template is filled in with no { left over, and the SMS and print
		// demo count stays -1, so sending a report uses no trial.
		assertTrue(resultsSms, resultsSms.contains(menu.getString(R.string.fin_res_total_sale_sum_text)));
		assertFalse(resultsSms, resultsSms.contains("{"));
		assertEquals(-1, item(InAppItemsSettings.SMS_AND_PRINT_SKU).getDemoCount());

		// With storage permission denied, no SMS is started and the report asks for
		// WRITE_EXTERNAL_STORAGE instead.
		shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		choose(results, SmsAndPrintAddonIntegrationManager.SMS_MENU_ITEM);
		Intent next = shadowOf(results).getNextStartedActivity();
		assertFalse(next != null && Intent.ACTION_SENDTO.equals(next.getAction()));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(results).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void recalculatingPricesChangesStoredPrices() throws Exception {
		Activity menu = AppRunner.start();
		tryDemo(menu, R.string.inapp_valuta_title);
		ItemsReference items = (ItemsReference) openThumb(menu, R.string.items);
		double[] before = prices();
		// A 10 percent rise multiplies every price by 1.1, for example 20.0 becomes 22.0, within
		// 0.0051.
		choose(items, RecalculateItemsPricesByValutaIntegrationManager.RECALCULATE_PRICES_BY_PERCAENTAGE_MENU_ID);
		Dialog dialog = ShadowDialog.getLatestDialog();
		findView(dialog.getWindow().getDecorView(), EditText.class).setText("10");
		dialog.findViewById(R.id.btn_ok).performClick();
		yes(ShadowAlertDialog.getLatestAlertDialog());
		double[] after = prices();
		for (int i = 0; i < before.length; i++) {
			assertEquals(before[i] * 1.1, after[i], 0.0051);
		}

		// by currency rate: prices of a price type kept in a currency become base price x rate
		ValutaTable usd = new ValutaTable();
		// With a rate of 1.0, a base price of 2.5 and a rate of 40 entered in the dialog, the
		// price becomes 2.5 × 40 = 100.0, and the currency's stored rate becomes 40.
		usd.setCode("USD");
		usd.setName("US dollar");
		usd.setCurrencyRate(1.0);
		LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ValutaTable.class).getDao().create(usd);
		ItemsPricesTable row = pricedItem();
		PricesTable price = (PricesTable) SQLiteHelper.getRecordById(PricesTable.class, row.getPrice().getId());
		LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(PricesTable.class).getDao().update(price.setBaseValuta(usd));
		row.setBasePriceValue(2.5);
		LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ItemsPricesTable.class).getDao().update(row);
		choose(items, RecalculateItemsPricesByValutaIntegrationManager.RECALCULATE_PRICES_BY_VALUTA_MENU_ID);
		dialog = ShadowDialog.getLatestDialog();
		List<ReferenceListSpinner> lists = views(dialog.getWindow().getDecorView(), ReferenceListSpinner.class);
		lists.get(0).setSelection(price.getId());
		// Running the looper lets the price-type spinner's listener select that price type's
		// currency in the second spinner.
		AppRunner.idle();
		assertEquals(usd.getId(), ((ValutaTable) lists.get(1).getSelectedItem()).getId());
		findView(dialog.getWindow().getDecorView(), EditText.class).setText("40");
		dialog.findViewById(R.id.btn_ok).performClick();
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(100.0, ((ItemsPricesTable) SQLiteHelper.getRecordById(ItemsPricesTable.class, row.getId())).getPriceValue(), 0.001);
		assertEquals(40.0, StartEnvironmentTest.count("select currency_rate from ref_valutas where code = 'USD'"), 0.001);
	}

	// ---- helpers

	static ThumbnailMenuActivity.Thumbnail thumb(Activity menu, int text) {
		// Each accordion group is searched for a thumbnail whose text resource id matches; the
		// method returns null when none does.
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		MainMenuAccordionListAdapter groups = accordion.getAdapter();
		for (int g = 0; g < groups.getCount(); g++) {
			for (ThumbnailMenuActivity.Thumbnail t : groups.getItem(g)) {
				if (t.getText() == text) {
					return t;
				}
			}
		}
		return null;
	}

	/** Opens the add-on's dialog from the Add-ons group and presses "try demo". */
	static void tryDemo(Activity menu, int addonTitle) {
		ThumbnailMenuActivity.Thumbnail addon = thumb(menu, addonTitle);
		addon.onClickListener.onClick(addon);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// btn_second is the try-demo button of the add-on dialog.
		dialog.findViewById(R.id.btn_second).performClick();
	}

	static InAppItemInfo item(String sku) {
		// "IN_APP_FEATURES" is also the settings key whose row trialIsKeptInEncryptedCashFile
		// deletes.
		return ((InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager()
				.getSettingsInstance("IN_APP_FEATURES")).getInAppSettingsBySku(sku);
	}

	/** Clicks a main-menu thumbnail; true when it opened its screen. */
	static boolean open(Activity menu, ThumbnailMenuActivity.Thumbnail thumbnail) {
		thumbnail.onClickListener.onClick(thumbnail);
		// getNextStartedActivity consumes the recorded intent, so each call sees only activities
		// started since the previous one.
		return shadowOf(menu).getNextStartedActivity() != null;
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
	}

	static Activity openThumb(Activity menu, int text) {
		ThumbnailMenuActivity.Thumbnail t = thumb(menu, text);
		t.onClickListener.onClick(t);
		return AppRunner.follow(menu);
	}

	/** Opens the journal from the main menu and starts a new document there. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T newDocument(Activity menu, int journal) {
		Activity list = openThumb(menu, journal);
		list.onOptionsItemSelected(new RoboMenuItem(R.id.new_document));
		return (T) AppRunner.follow(list);
	}

	/** Chooses an item of the screen's options menu (add-on submenus included) as Android does. */
	static void choose(Activity screen, int id) {
		// A new menu is built for each call, so it contains the add-on items for the current paid
		// or trial state. A missing id fails the test and names the id.
		Menu menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertNotNull("menu item " + id, item);
		screen.onOptionsItemSelected(item);
		AppRunner.idle();
	}

	static <T extends EmptyTable> T first(Class<T> table) {
		// Throws IndexOutOfBoundsException when the table has no rows.
		return table.cast(SQLiteHelper.getRecords(table).get(0));
	}

	static ItemsPricesTable pricedItem() {
		for (EmptyTable row : SQLiteHelper.getRecords(ItemsPricesTable.class)) {
			// Returns the first row with a positive price; a database without one fails the test.
			if (((ItemsPricesTable) row).getPriceValue() > 0) {
				return (ItemsPricesTable) row;
			}
		}
		throw new AssertionError("no priced item");
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 seconds, and the 20 ms sleep between polls gives background threads
		// time to post their results.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			AppRunner.idle();
			Thread.sleep(20);
		}
	}

	static String read(Uri file) throws Exception {
		// Only file Uris work here, since the Uri path is read directly as a UTF-8 file.
		return new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8);
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The search is a depth-first walk in pre-order; the children of a matching view are not
		// searched.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	static <T extends View> T findView(View root, Class<T> type) {
		// Throws IndexOutOfBoundsException when no view of the type exists.
		return views(root, type).get(0);
	}

	static double[] prices() {
		// Prices follow the getRecords order; the percentage test compares them by index, so that
		// order must match between two calls.
		List<EmptyTable> rows = SQLiteHelper.getRecords(ItemsPricesTable.class);
		double[] values = new double[rows.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((ItemsPricesTable) rows.get(i)).getPriceValue();
		}
		return values;
	}
}
