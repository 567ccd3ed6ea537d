/*
 * Drives sync end to end on the running app, with a temporary folder as the Dropbox root. Each
 * test builds documents or catalogues through the app's models and exports them through the
 * main-menu sync screen or a journal's options menu. It then deletes the rows, imports them back
 * and compares query results from before and after as strings. The helpers share the static
 * database reached through LiteErp and the latest dialog tracked by ShadowDialog.
 * waitForTextDialog is given the dialog that was showing before an action so it can tell the new
 * result dialog apart from it. Each test starts the sync_data add-on trial before it opens a sync
 * menu.
 */
package com.quavera.smartbusiness;

import static com.quavera.smartbusiness.addons.integrationmanager.SyncDocAddonIntegrationManager.SYNC_DATA_MENU;
import static com.quavera.smartbusiness.addons.integrationmanager.SyncDocAddonIntegrationManager.SYNC_EXPORT_ITEM;
import static com.quavera.smartbusiness.addons.integrationmanager.SyncDocAddonIntegrationManager.SYNC_IMPORT_ITEM;
import static com.quavera.smartbusiness.addons.integrationmanager.SyncDocAddonIntegrationManager.SYNC_LOG_OUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.MetadataHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.activities.SyncDocsActivity;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTableTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.models.ItemsDocumentModel;
import com.quavera.smartbusiness.models.RouteAddTaskToTradePointsModel;
import com.quavera.smartbusiness.models.RouteDocumentModel;
import com.quavera.smartbusiness.settings.ExportDocumentsSettings;
import com.quavera.smartbusiness.settings.InAppItemsSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sync through Dropbox (the stand-in keeps its files in a temp folder): the sync screen of the main
 * menu and the sync menu of journals, with the XML export and import models under them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so every test begins
	 * with an empty Dropbox tree.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is the root that the app's Dropbox calls read and write, and the tests look for
	 * exported files under its sync subfolder.
	 */
	File dropbox;
	Activity menu;

	/**
	 * Runs before every test, so each test begins on a new database with the main menu open.
	 */
	@Before
	public void setUp() throws Exception {
		dropbox = tmp.newFolder("dropbox");
		menu = startApp(dropbox);
	}

	/**
	 * Starts the app on a new database (the database helper of an earlier test in this JVM is
	 * released first), with storage permission granted, Dropbox in dropboxFolder and nobody signed in.
	 */
	static Activity startApp(File dropboxFolder) {
		AppRunner.freshInstall();
		// The folder is set before the app starts, so the app uses this test's folder.
		System.setProperty("dropbox.stub.root", dropboxFolder.getAbsolutePath());
		// authenticationStarted is static, so without this reset the value left by an earlier test
		// in the same JVM would carry over.
		ReflectionHelpers.setStaticField(Auth.class, "authenticationStarted", false);
		// Both storage permissions are granted before start-up, so the app does not have to ask
		// for them during the test.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		return AppRunner.start();
	}

	/**
	 * Reads every row as strings, so numbers come back in SQLite's text form; for example, a REAL
	 * column holding 2 reads as 2.0.
	 */
	static List<String[]> rows(String sql) {
		List<String[]> out = new ArrayList<>();
		try (Cursor c = LiteErp.getDbHelper().getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				String[] r = new String[c.getColumnCount()];
				for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
				out.add(r);
			}
		}
		return out;
	}

	/**
	 * Returns the first column of the first row, or null when the query finds no rows.
	 */
	static String one(String sql) {
		List<String[]> r = rows(sql);
		return r.isEmpty() ? null : r.get(0)[0];
	}

	/**
	 * Throws NumberFormatException when the query finds nothing, because one returns null in that
	 * case.
	 */
	static long id(String sql) {
		return Long.parseLong(one(sql));
	}

	/**
	 * Runs each statement on its own through execSQL in the order given, so deletes from child
	 * tables can be listed before their parents.
	 */
	static void exec(String... sql) {
		for (String s : sql) LiteErp.getDbHelper().getWritableDatabase().execSQL(s);
	}

	/** Clicks the main-menu thumbnail named by textId. */
	static void clickThumb(Activity menu, int textId) {
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		MainMenuAccordionListAdapter groups = accordion.getAdapter();
		for (int g = 0; g < groups.getCount(); g++) {
			for (ThumbnailMenuActivity.Thumbnail t : groups.getItem(g)) {
				// Matches on the string resource id rather than on the shown text, and calls the
				// click listener directly instead of performing a click on a view.
				if (t.getText() == textId) {
					t.onClickListener.onClick(t);
					return;
				}
			}
		}
		// Fails the test, naming the label's text, when no group holds the thumbnail.
		throw new AssertionError("no thumbnail " + menu.getString(textId));
	}

	/** Starts the trial of an add-on as its dialog in the add-ons group does. */
	static void startTrial(String sku) throws Exception {
		// Adds the add-on's initial demo count and saves the settings, so later reads of
		// IN_APP_FEATURES see the trial.
		InAppItemsSettings inApp = (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
		inApp.getInAppSettingsBySku(sku).addInitialDemoCount();
		inApp.saveSettingsData();
	}

	/** Picks the entry at position in the latest list dialog. */
	static void choose(int position) {
		// After the shadow picks the list entry, AppRunner.idle runs the work the pick started
		// before the next step.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		AppRunner.idle();
	}

	/** Waits (background work included) for a text dialog shown after {@code before}; returns its text. */
	static String waitForTextDialog(Dialog before) {
		// Polls for up to 60 seconds, idling and then sleeping 20 ms between tries, because the
		// sync result can arrive from background work.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			AppRunner.idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// A match must differ from before, be showing, and have an R.id.text view. Without the
			// before check, a result dialog left over from the previous sync would be returned at
			// once.
			if (d != null && d != before && d.isShowing() && d.findViewById(R.id.text) != null) {
				return ((TextView) d.findViewById(R.id.text)).getText().toString();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no result dialog");
	}

	/** A new document with the counterpart and two of each item, saved the way its screen saves it. */
	static long newDoc(String name, long counterpartId, long... itemIds) throws Exception {
		ItemsDocumentModel model = (ItemsDocumentModel) MetadataHelper.createModelInstance(
				LiteErp.getMetadataManager().getDocuments().get(name));
		// Follows the order the document screen uses: mark the model new, create the document,
		// open the in-memory table for the new id, and then fill the header.
		model.setNew(true);
		model.newDocument();
		model.initInMemoryTable(model.getId());
		model.getTable().setCounterpart(SQLiteHelper.<CounterpartsTable>getRecordById(CounterpartsTable.class, counterpartId));
		model.getTable().setCatPrice(1);
		if (model.getTable() instanceof SalesTable) {
			((SalesTable) model.getTable()).setStockroom(1);
		}
		for (long item : itemIds) {
			model.addItemCountByItemId(item, 2, 1);
		}
		// Sets the header sum to the total of the row sums before saving; for example, rows of 30
		// and 45 give 75.
		double sum = 0;
		for (EmptyTable row : model.getDocumentItems()) {
			sum += ((ItemsDocumentTableTable) row).getSum();
		}
		model.getTable().setSum(sum);
		model.save();
		// Detaches the in-memory database once it is saved, and the saved document's id is
		// returned.
		model.detachInMemoryDb(true);
		return model.getId();
	}

	static long[] items(int count) {
		// Picks only rows with [group] = 0, lowest ids first, so repeated calls give the same
		// items; if fewer than count rows exist, the array is shorter.
		List<String[]> r = rows("select _id from ref_items where [group] = 0 order by _id limit " + count);
		long[] ids = new long[r.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = Long.parseLong(r.get(i)[0]);
		return ids;
	}

	/**
	 * Always returns the lowest-id counterpart that is not a group, so every document in a test
	 * names the same one.
	 */
	static long counterpart() {
		return id("select _id from ref_counterparts where [group] = 0 order by _id limit 1");
	}

	/**
	 * Gives one row per order with its number, its counterpart code, and its items as code, x and
	 * count joined by commas, ordered by number so two runs compare as equal strings.
	 */
	static final String ORDERS = "select o.number, c.code, group_concat(i.code || 'x' || oi.count) from doc_orders o"
			+ " join ref_counterparts c on c._id = o.counterpart_id join doc_orders_items oi on oi.doc_id = o._id"
			+ " join ref_items i on i._id = oi.item_id group by o._id order by o.number";

	/**
	 * Saves the latest dialog before clicking. If sync first asks for a period, it confirms the
	 * default, and the period dialog becomes the one to look past. The result text must begin with
	 * the label of the selected sync type.
	 */
	static void sync(SyncDocsActivity screen) {
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btnSync).performClick();
		if (ShadowDialog.getLatestDialog() instanceof SelectDatePeriodDialog) {
			before = ShadowDialog.getLatestDialog();
			before.findViewById(R.id.btn_ok).performClick();
		}
		assertTrue(waitForTextDialog(before).startsWith(((ValueListSpinner) screen.findViewById(R.id.vlSyncType)).getSelectedPresentation()));
	}

	@Test
	public void ordersExportedToDropboxComeBackOnClearedDatabase() throws Exception {
		long[] item = items(3);
		newDoc("order", counterpart(), item[0], item[1]);
		newDoc("order", counterpart(), item[2]);
		String orders = Arrays.deepToString(rows(ORDERS).toArray());
		// mkdirs creates order_1_p_1.xml as a folder, together with its parent sync/order.
		File blocker = new File(dropbox, "sync/order/order_1_p_1.xml");
		assertTrue(blocker.mkdirs()); // the upload of the first export fails

		startTrial("sync_data");
		((MainMenu) menu).reloadMenuItems();
		clickThumb(menu, R.string.sync_data);
		SyncDocsActivity screen = (SyncDocsActivity) AppRunner.follow(menu);
		ValueListSpinner type = screen.findViewById(R.id.vlSyncType);
		ValueListSpinner data = screen.findViewById(R.id.vlDataToSync);
		screen.findViewById(R.id.btnSync).performClick(); // not linked yet: only signs in
		// Only the blocking folder exists after the first click, which shows that no export ran
		// while signing in.
		assertEquals(1, new File(dropbox, "sync/order").list().length);
		sync(screen);
		assertEquals("a failed upload leaves the orders to sync", "0", one("select max(sync_status) from doc_orders"));
		assertTrue(blocker.delete());
		sync(screen);
		assertTrue(new File(dropbox, "sync/order/order_2_p_1.xml").isFile());
		// A minimum sync_status of 1 means every order is now marked as synced.
		assertEquals("1", one("select min(sync_status) from doc_orders"));
		data.setSelection(1); // base catalogues
		sync(screen);
		// Base catalogues go to sync/refs, with one file each for counterparts, prices and items.
		for (String ref : new String[]{"counterparts", "prices", "items"}) {
			assertTrue(ref, new File(dropbox, "sync/refs/" + ref + "_p_1.xml").isFile());
		}

		// clearDb empties the tables while the app keeps running, and an item count of 0 confirms
		// it.
		SbDataItems.clearDb(menu);
		assertEquals("0", one("select count(*) from ref_items"));
		// Catalogues are imported before orders, so the counterpart and item codes in the orders
		// can be found; an order naming an unknown counterpart is skipped, as a later test shows.
		type.setSelection(1); // import
		sync(screen);
		data.setSelection(0); // orders, asks the period
		sync(screen);
		// Equal strings show that the numbers, counterparts and item counts survived the round
		// trip, and the size check confirms exactly two orders.
		assertEquals(orders, Arrays.deepToString(rows(ORDERS).toArray()));
		assertEquals(2, rows(ORDERS).size());
	}

	/**
	 * Builds a menu item with the given id in the SYNC_DATA_MENU group, passes it straight to
	 * onOptionsItemSelected, and then idles so the work it starts can run.
	 */
	static void menuItem(Activity screen, int id) {
		RoboMenuItem item = new RoboMenuItem(id);
		item.setGroupId(SYNC_DATA_MENU);
		screen.onOptionsItemSelected(item);
		AppRunner.idle();
	}

	/**
	 * Runs the sync import or export of a journal or catalogue menu, picking the list entries given
	 * (agent, action) and today as period; the first use signs in to Dropbox after its help.
	 */
	static String journalSync(Activity journal, int menuId, int... picks) {
		Dialog before = ShadowDialog.getLatestDialog();
		menuItem(journal, menuId);
		Dialog shown = ShadowDialog.getLatestDialog();
		// A new dialog with a button_ok is the help shown on first use. Confirming it signs in,
		// and the menu item is chosen again with before moved on, so the help is not mistaken for
		// the result.
		if (shown != before && shown.findViewById(R.id.button_ok) != null) {
			shown.findViewById(R.id.button_ok).performClick(); // DROPBOX_ASSISTANT help, then sign-in
			before = shown;
			menuItem(journal, menuId);
		}
		// Each pick selects from the latest list dialog in turn; for example, picks 1, 1 choose
		// the second entry of the agent list and then the second entry of the action list.
		for (int pick : picks) {
			choose(pick);
		}
		// If a period prompt appears, it is confirmed without changes.
		if (ShadowDialog.getLatestDialog() instanceof SelectDatePeriodDialog) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		}
		return waitForTextDialog(before);
	}

	@Test
	public void saleImportedFromJournalPostsStockAndDebt() throws Exception {
		long[] item = items(2);
		// The saved id is kept so the test can show that the import makes a new row.
		long sale = newDoc("sale", counterpart(), item[0], item[1]);
		startTrial("sync_data");
		clickThumb(menu, R.string.sales);
		Activity journal = AppRunner.follow(menu);

		assertEquals("export needs an agent code", menu.getString(R.string.set_sync_prefix_msg), journalSync(journal, SYNC_EXPORT_ITEM));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // on to the agent code setting
		Dialog settings = ShadowDialog.getLatestDialog();
		((EditText) settings.findViewById(R.id.edit_box)).setText(" A 1 ");
		settings.findViewById(R.id.btn_ok).performClick();
		// The code was entered as " A 1 " but is stored on the sale as A1 with its spaces removed,
		// and the next export writes to the lower-case folder a1.
		assertEquals("A1", one("select agent_code from doc_sales"));
		journalSync(journal, SYNC_EXPORT_ITEM);
		assertTrue(new File(dropbox, "sync/sale/a1/sale_1_p_1.xml").isFile());

		String stock = "select item_id, stockroom_id, count, direction from reg_goods_stocks order by item_id";
		String debt = "select counterpart_id, sum, direction from reg_debts";
		// The postings in the stock and debt registers are captured as one string before the sale
		// and its rows are deleted.
		String posted = Arrays.deepToString(rows(stock).toArray()) + Arrays.deepToString(rows(debt).toArray());
		assertEquals(2, rows(stock).size());
		// The register rows are deleted along with the document, so any postings found afterwards
		// must come from the import.
		exec("delete from reg_goods_stocks", "delete from reg_debts", "delete from doc_sales_items", "delete from doc_sales");
		journalSync(journal, SYNC_IMPORT_ITEM, 1); // agent a1
		assertEquals("1", one("select count(*) from doc_sales"));
		long imported = id("select _id from doc_sales");
		// A different id shows that the import inserted a new document rather than restoring the
		// old row.
		assertTrue(imported != sale);
		assertEquals(posted, Arrays.deepToString(rows(stock).toArray()) + Arrays.deepToString(rows(debt).toArray()));
		// Both stock postings point at the imported sale, so the import also posts the document.
		assertEquals("2", one("select count(*) from reg_goods_stocks where registrator_object_id = " + imported));

		// after signing out, the next export does not take up the earlier sign-in again
		menuItem(journal, SYNC_LOG_OUT);
		menuItem(journal, SYNC_EXPORT_ITEM);
		// The token stored under dbx-api2-token must no longer hold the value from the earlier
		// sign-in.
		assertNotEquals("dropbox-stub-oauth2-token",
				menu.getSharedPreferences("smartbusiness", Activity.MODE_PRIVATE).getString("dbx-api2-token", null));
	}

	@Test
	public void orderNamingUnknownCounterpartIsReportedAndSkipped() throws Exception {
		String item = one("select code from ref_items where _id = " + items(1)[0]);
		// One order row in the import XML format with a number, counterpart code, price category,
		// date, sum and a single item line with count 5; the %s slots take the number and the
		// counterpart code.
		String row = "<row><field name=\"number\">%s</field><field name=\"counterpart_code\">%s</field>"
				+ "<field name=\"catprice_code\">retail</field><field name=\"date_time\">1</field><field name=\"sum\">5</field>"
				+ "<items><item><field name=\"item_code\">" + item + "</field><field name=\"count\">5</field>"
				+ "<field name=\"sum\">5</field></item></items></row>";
		// Two orders for agent b7: order 7 names a real counterpart and order 8 names NOPE, which
		// the database does not hold.
		String xml = "<order agent=\"b7\"><rows>" + String.format(row, "7", one("select code from ref_counterparts where _id = " + counterpart()))
				+ String.format(row, "8", "NOPE") + "</rows></order>";
		// The file sits under the agent's folder, which the import then offers as an agent to
		// pick.
		File file = new File(dropbox, "sync/order/b7/order_1_p_1.xml");
		assertTrue(file.getParentFile().mkdirs());
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		startTrial("sync_data");
		clickThumb(menu, R.string.orders);
		Activity journal = AppRunner.follow(menu);

		String journalText = journalSync(journal, SYNC_IMPORT_ITEM, 1); // agents: all, b7
		// The result text contains the message template with the agent and the missing counterpart
		// codes filled in.
		assertTrue(journalText, journalText.contains(menu.getString(R.string.sync_order_not_imported_data_error_by_counterparts_template)
				.replace("{agent}", "b7").replace("{refs_to_add}", "NOPE")));
		// Only order 7 arrives, carrying the agent from the file, and its count of 5 reads back as
		// 5.0.
		assertEquals("[[7, b7, " + item + "x5.0]]", Arrays.deepToString(rows(
				"select o.number, o.agent_code, i.code || 'x' || oi.count from doc_orders o join doc_orders_items oi on oi.doc_id = o._id"
						+ " join ref_items i on i._id = oi.item_id").toArray()));
	}

	@Test
	public void catalogueSyncedFromItsMenuRestoresItemsAndPrices() throws Exception {
		startTrial("sync_data");
		clickThumb(menu, R.string.items);
		Activity items = AppRunner.follow(menu);
		// The first export stops to ask for an agent code, just as the sales journal does.
		assertEquals(menu.getString(R.string.set_sync_prefix_msg), journalSync(items, SYNC_EXPORT_ITEM));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((EditText) settings.findViewById(R.id.edit_box)).setText("k9");
		settings.findViewById(R.id.btn_ok).performClick();
		journalSync(items, SYNC_EXPORT_ITEM);
		assertTrue(new File(dropbox, "sync/refs/k9/items_p_1.xml").isFile());
		assertTrue(new File(dropbox, "sync/refs/k9/prices_p_1.xml").isFile());

		// Joins items to their prices by price category; the left joins keep items that have no
		// prices, and the ordering makes the string stable.
		String catalogue = "select i.code, i.name, p.code, ip.price_value from ref_items i left join ref_items_prices ip"
				+ " on ip.item_id = i._id left join ref_prices p on p._id = ip.price_id order by i.code, p.code";
		String before = Arrays.deepToString(rows(catalogue).toArray());
		// Every name and price is overwritten, so only an import that updates existing rows can
		// restore the saved text.
		exec("update ref_items set name = 'changed'", "update ref_items_prices set price_value = 0");
		journalSync(items, SYNC_IMPORT_ITEM, 1, 1); // agent k9, update
		assertEquals(before, Arrays.deepToString(rows(catalogue).toArray()));
	}

	@Test
	public void routeExportedFromJournalComesBackWithItsPointAndTask() throws Exception {
		// The export prefix is set in settings beforehand, so this export runs without the
		// agent-code prompt seen in the other journals.
		ExportDocumentsSettings prefix = (ExportDocumentsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("EXPORT_DOCS_SETTINGS");
		prefix.exportPrefix = "r5";
		prefix.saveSettingsData();
		// A single task type, V1, gives setTaskToAllTp a task to assign.
		exec("insert into ref_task_types (code, name, [group], parent) values ('V1', 'Visit', 0, '')");
		RouteDocumentModel route = new RouteDocumentModel();
		route.newDocument();
		// The executing agent x7 later names the export folder.
		route.getTable().setExecuteAgentName("x7");
		route.update();
		route.addTradePointToroute(route.getId(), SQLiteHelper.<CounterpartsTable>getRecordById(CounterpartsTable.class, counterpart()));
		// Assigns the one task type to every trade point of the route, which here is the single
		// point added above.
		new RouteAddTaskToTradePointsModel((Reference) LiteErp.getMetadataManager().getReferences().get("ref_add_task_to_trade_points"))
				.setTaskToAllTp(true, route.getId(), id("select _id from ref_task_types"));
		// Brings the route, trade point, counterpart, task and task type together with their
		// GUIDs, so the comparison also checks that the import keeps the identifiers.
		String routes = "select r.guid_id, r.execute_agent_name, c.code, tp.guid_id, k.code, t.guid_id from doc_routes r"
				+ " join doc_route_trade_points tp on tp.route_id = r._id join ref_counterparts c on c._id = tp.trade_point_id"
				+ " join doc_route_trade_point_tasks t on t.route_trade_point_id = tp._id join ref_task_types k on k._id = t.task_id";
		String exported = Arrays.deepToString(rows(routes).toArray());
		assertEquals(1, rows(routes).size());
		startTrial("sync_data");
		clickThumb(menu, R.string.routes);
		Activity journal = AppRunner.follow(menu);
		journalSync(journal, SYNC_EXPORT_ITEM);
		assertTrue(new File(dropbox, "sync/route/x7/route_1_p_1.xml").isFile()); // a folder for each executing agent
		// The export marks the route as synced.
		assertEquals("1", one("select sync_status from doc_routes"));

		// The task rows are deleted before trade points and trade points before routes, children
		// before parents.
		exec("delete from doc_route_trade_point_tasks", "delete from doc_route_trade_points", "delete from doc_routes");
		journalSync(journal, SYNC_IMPORT_ITEM, 1); // agent x7
		// The same GUIDs, agent and codes after import show that the route, its point and its task
		// were all rebuilt.
		assertEquals(exported, Arrays.deepToString(rows(routes).toArray()));
	}
}
