/*
 * Drives the app's document screens end to end under Robolectric: each test opens a journal from
 * the main menu, builds documents by clicking fields, dialogs and menu items, then checks saved
 * rows and register totals with direct SQL. Screens are chained through next, which launches the
 * intent the current screen started and records its parent, and back, which returns a finished
 * screen's result to that parent; a screen passed to back must therefore have come from next.
 * settle runs a fixed span of looper time for background loading, while await polls a query until
 * it reaches the expected value or ten seconds pass. Each test starts on a fresh install and
 * closes the database afterwards.
 */
package com.quavera.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.JournalActivity;
import com.obnoria.erp.activities.ReferenceActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.widgets.AccordionView;
import com.obnoria.erp.widgets.NumberPicker;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView.ItemTag;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;
import com.quavera.smartbusiness.activities.ItemsDocument;
import com.quavera.smartbusiness.activities.ItemsReference;
import com.quavera.smartbusiness.activities.RouteDocumentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Documents, journals and registers, driven from the main menu through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DocumentsTest {

	// System property that switches Robolectric's spinner to Android's selection reporting; set
	// before each test and cleared after it so the setting does not leak into other test classes.
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

	/**
	 * Robolectric's spinner reports a selection made in code at once and again at layout; Android
	 * reports it once, at layout, which the documents' "first selection" flag relies on. The app's
	 * ORMLite helper is a static singleton: it is closed so that each test starts the app on a new
	 * database and leaves none of its documents (or attached in-memory tables) to the next test.
	 */
	@Before
	public void setUp() {
		System.setProperty(REAL_SPINNER, "true");
		// Starts every test from an empty app install, so ids such as counterpart 2 or item 3 used
		// below always refer to the same first-start seed rows.
		AppRunner.freshInstall();
	}

	@After
	public void tearDown() {
		System.clearProperty(REAL_SPINNER);
		// Clears the property first, then closes the shared database helper, so the next test's
		// fresh install cannot see this test's rows.
		AppRunner.closeDatabase();
	}

	/** For each screen opened by a test: the screen that started it and the starting intent. */
	private final Map<Activity, Object[]> opened = new HashMap<Activity, Object[]>();

	// Launches whatever screen `from` has just started and records its parent, so that back can
	// later deliver the child's result to it.
	private <T extends Activity> T next(Activity from) {
		Intent intent = AppRunner.waitForStarted(from);
		// The intent is kept only for a start-for-result: back uses its presence to decide whether
		// the parent expects a result at all.
		boolean forResult = shadowOf(from).getNextStartedActivityForResult() != null;
		T started = AppRunner.launchIntent(intent);
		opened.put(started, new Object[] {from, forResult ? intent : null});
		// Lets the new screen's background queries and first layout finish before the test touches
		// its views.
		settle();
		return started;
	}

	/** Hands the result of a finished screen back to the screen that started it, as Android does. */
	private void back(Activity child) {
		// Precondition: `child` must have been launched through next; for any other activity this
		// lookup yields null.
		Object[] from = opened.get(child);
		// A screen started without a result request gets nothing back, matching Android, which
		// calls onActivityResult only for startActivityForResult.
		if (from[1] != null)
			shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	private Activity menu;

	/** Clicks a thumbnail of the main menu's group (the app is started first if need be). */
	private void clickMenu(int group, int title) {
		// JUnit creates a new test instance for each test, so the menu is started once per test,
		// by whichever helper needs it first.
		if (menu == null) {
			menu = AppRunner.start();
		}
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		// Groups are indexed in accordion order: the tests use group 0 for journals and group 3
		// for clearing the database.
		for (ThumbnailMenuActivity.Thumbnail item : accordion.getAdapter().getItem(group)) {
			// Menu items are matched by their string resource id, not by displayed text, so the
			// match does not depend on the language.
			if (item.getText() == title) {
				item.onClickListener.onClick(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private JournalActivity journal(int title) {
		clickMenu(0, title);
		// The journal is whatever screen the thumbnail's click started.
		return next(menu);
	}

	private <T extends Activity> T newDocument(JournalActivity journal) {
		journal.newDocument();
		return next(journal);
	}

	/** Clicks a field that opens a reference and picks the row with the given id. */
	private void pick(Activity host, int field, long id) {
		host.findViewById(field).performClick();
		ReferenceActivity<?> reference = next(host);
		// The picked row is passed by id in the tag rather than by locating it in the list, so the
		// reference's sort order does not matter.
		reference.onTableItemClick(0, null, new ItemTag(id, null, false, 0));
		back(reference);
	}

	/** Picks items (ids of the flat list) with their counts in the document's item pick list. */
	private void addItems(ItemsDocument document, long... idAndCount) {
		// Arguments come in pairs: addItems(sale, 3, 2, 4, 3) adds item 3 with count 2, then item
		// 4 with count 3.
		document.findViewById(R.id.add_items).performClick();
		ItemsReference items = next(document);
		// Toggles the hierarchy off so that items are listed flat and can be found by _id without
		// opening groups.
		shadowOf(items).clickMenuItem(R.id.hierarchy);
		settle();
		for (int i = 0; i < idAndCount.length; i += 2) {
			// The cursor is read again for each pair because a pick can requery the list.
			Cursor rows = items.getTableView().getCursor();
			int position = 0;
			// Walks the rows until the wanted _id, counting the position; an id missing from the
			// list is a precondition failure.
			for (rows.moveToFirst(); rows.getLong(rows.getColumnIndex("_id")) != idAndCount[i]; rows.moveToNext()) {
				position++;
			}
			items.onTableItemClick(position, null, new ItemTag(idAndCount[i], null, false, 0));
			// A click on an item opens a count dialog; the picker value is set directly and
			// confirmed with OK.
			Dialog count = ShadowDialog.getLatestDialog();
			((NumberPicker) count.findViewById(R.id.np_item_count)).setCurrent(idAndCount[i + 1]);
			count.findViewById(R.id.btn_ok).performClick();
			settle();
		}
		// The pick list's OK menu item closes it, and back hands the chosen rows to the document.
		shadowOf(items).clickMenuItem(R.id.ok);
		back(items);
	}

	private static void enterText(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.edit_box)).setText(text);
		dialog.findViewById(R.id.btn_ok).performClick();
		settle();
	}

	/** Robolectric's showDialog(id) calls only onCreateDialog(id): the dialog is built as Android would. */
	private static Dialog shownDialog(Activity activity) {
		// Reflection reaches the activity's protected onCreateDialog with the id Robolectric
		// recorded; the Bundle argument is null.
		Dialog dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
				ClassParameter.from(int.class, shadowOf(activity).getLastShownDialogId()),
				ClassParameter.from(Bundle.class, null));
		dialog.show();
		return dialog;
	}

	/** Menu "save", then "yes" to the question whether to save the new document; back to its caller. */
	private void saveNew(Activity document) {
		// Save on a new document asks a question through showDialog; shownDialog builds that
		// dialog so its buttons can be pressed.
		shadowOf(document).clickMenuItem(R.id.ok_document);
		((AlertDialog) shownDialog(document)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		// A document that saved successfully finishes itself; only then is its result returned to
		// the caller.
		assertTrue(document.isFinishing());
		back(document);
	}

	/** Lets background queries finish and the main looper run, frames (layout) included. */
	private static void settle() {
		// Fifteen rounds of 20 ms looper time plus 20 ms real sleep, about 300 ms of each, give
		// background threads real time and the main looper scheduled frames.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// Query helper: the first column of the first row, with arguments bound as strings.
	static double value(String sql, Object... args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = String.valueOf(args[i]);
		}
		try (Cursor c = LiteErp.getDbHelper().getReadableDatabase().rawQuery(sql, params)) {
			c.moveToFirst();
			// Rounds to three decimals, so that floating sums such as 0.6*2+1.8*3 compare exactly:
			// 11.340000000000002 becomes 11.34.
			return Math.round(c.getDouble(0) * 1000) / 1000.0;
		}
	}

	static void sql(String... statements) {
		for (String statement : statements) {
			// Statements go straight to the app's writable database, bypassing its screens, to set
			// up or remove reference data.
			LiteErp.getDbHelper().getWritableDatabase().execSQL(statement);
		}
	}

	/** Register postings are written on a background writer: waits until the value is reached. */
	static void await(double expected, String sql, Object... args) {
		long end = System.currentTimeMillis() + 10000;
		// The exact != is workable because value rounds to three decimals; polling ends on a match
		// or after ten seconds.
		while (value(sql, args) != expected && System.currentTimeMillis() < end) {
			AppRunner.idle();
			sleep(20);
		}
		// Final check with a tolerance, reporting the query as the failure message when the
		// deadline passed.
		assertEquals(sql, expected, value(sql, args), 0.0001);
	}

	// SQLite's total() gives 0.0 when no rows match, so an item or counterpart with no postings
	// reads as zero rather than null.
	static final String STOCK = "select total(count*direction) from reg_goods_stocks_totals where item_id=?";
	// Debt balance of a counterpart: sum signed by direction, so a sale raises it and a payment or
	// purchase lowers it.
	static final String DEBT = "select total(sum*direction) from reg_debts_totals where counterpart_id=?";

	@Test
	public void saleOfThreeItemsWithDiscountPostsStocksAndDebt_paymentAndDeleteUndoThem() {
		JournalActivity journal = journal(R.string.sales);
		ItemsDocument sale = newDocument(journal);
		pick(sale, R.id.counterpart, 2);
		addItems(sale, 3, 2, 4, 3, 5, 4);
		shadowOf(sale).clickMenuItem(R.id.discount_percent);
		enterText(ShadowDialog.getLatestDialog(), "10");
		saveNew(sale);

		// retail prices of counterpart 2: 0.6, 1.8, 1.5
		assertEquals(12.6, value("select sum_no_discount from doc_sales"), 0);
		assertEquals(11.34, value("select sum from doc_sales"), 0);
		assertEquals(1.26, value("select discount from doc_sales"), 0);
		assertEquals(3, value("select count(*) from doc_sales_items where discount > 0"), 0);
		// Stocks fall by each item's count, since a sale posts with negative direction.
		await(-2, STOCK, 3);
		await(-3, STOCK, 4);
		await(-4, STOCK, 5);
		await(11.34, DEBT, 2);

		long saleId = (long) value("select _id from doc_sales");
		journal.openDocument(saleId);
		ItemsDocument opened = next(journal);
		opened.findViewById(R.id.button_add_payment).performClick();
		Activity payment = next(opened);
		// The payment opened from the sale is prefilled with the sale's unpaid sum, here the full
		// 11.34.
		assertEquals("11.34", ((TextView) payment.findViewById(R.id.sum)).getText().toString());
		saveNew(payment);
		// The payment posts the opposite debt, bringing counterpart 2 back to zero.
		await(0, DEBT, 2);
		assertEquals(11.34, opened.getPaidSum(), 0);
		shadowOf(opened).clickMenuItem(R.id.ok_document);
		back(opened);

		// Requeries the journal so the list shows the paid sum and paid status written by the
		// payment.
		journal.updateListView(null);
		settle();
		Cursor list = journal.getTableView().getCursor();
		list.moveToFirst();
		assertEquals(11.34, list.getDouble(list.getColumnIndex("sum_payd")), 0);
		assertEquals(1, list.getInt(list.getColumnIndex("payd_status")));

		shadowOf(journal).clickMenuItem(R.id.report);
		Dialog period = ShadowDialog.getLatestDialog();
		period.findViewById(R.id.btn_ok).performClick();
		String report = reportText(period);
		// The report covers the default period: one document with a total of 11.34.
		assertTrue(report, report.startsWith(journal.getString(R.string.Count_of_docs) + ": 1"));
		assertTrue(report, report.endsWith(": 11.34"));
		period.findViewById(R.id.tw_date_to).performClick();
		DatePickerDialog till = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so this sets the end of the period to January 1, 2000,
		// before the sale's date, and the count drops to 0.
		till.updateDate(2000, 0, 1);
		till.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		period.findViewById(R.id.btn_ok).performClick();
		assertTrue(reportText(period).startsWith(journal.getString(R.string.Count_of_docs) + ": 0"));

		// Deleting the row at position 0 with confirmation removes the sale together with its
		// payment and every posting of both.
		journal.onContextItemSelected(contextItem(R.id.delete_document, null, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, value("select count(*) from doc_sales"), 0);
		assertEquals(0, value("select count(*) from doc_payments"), 0);
		await(0, "select count(*) from reg_goods_stocks");
		await(0, "select count(*) from reg_debts");
		assertEquals(0, value(STOCK, 5), 0);
		shadowOf(journal).clickMenuItem(R.id.report);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// With no documents, the report shows the no-data text instead of counts.
		assertEquals(journal.getString(R.string.text_no_report_data_set), reportText(ShadowDialog.getLatestDialog()));
	}

	private static String reportText(Dialog period) {
		return ((TextView) period.findViewById(R.id.tw_report_info)).getText().toString();
	}

	/** A context menu item of the journal's row at the given position. */
	private static MenuItem contextItem(int id, View row, int position) {
		// Only the position matters to the journal's handlers; the row view may be null and the id
		// is 0.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, 0);
		// RoboMenuItem returns no menu info by itself, so getMenuInfo is overridden to carry the
		// row position.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	@Test
	public void orderItemPickIsRefusedWithoutPriceCategories() {
		JournalActivity journal = journal(R.string.orders);
		// Removes every price category and price, so the order has nothing to price items with.
		sql("update ref_counterparts set catprice = null", "delete from ref_items_prices", "delete from ref_prices");
		ItemsDocument order = newDocument(journal);
		order.findViewById(R.id.add_items).performClick();
		// Without a counterpart, the refusal message names the tabular part; after a counterpart
		// is picked, it names the client.
		assertTrue(alertText().endsWith("в табличной части."));
		pick(order, R.id.counterpart, 2);
		order.findViewById(R.id.add_items).performClick();
		assertTrue(alertText().endsWith("у клиента."));
		// Neither refusal starts the item pick screen.
		assertEquals(null, shadowOf(order).getNextStartedActivity());
	}

	private static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Adds a new task type as a task to all trade points of the route; returns the type's id. */
	private long addTaskToAllPoints(Activity route) {
		route.findViewById(R.id.tvAddTask).performClick();
		// Adding a task first opens the task-type reference; the type is inserted while it is open
		// and then picked by id.
		ReferenceActivity<?> taskTypes = next(route);
		sql("insert into ref_task_types (code, name) values ('T1', 'Visit')");
		long taskType = (long) value("select max(_id) from ref_task_types");
		taskTypes.onTableItemClick(0, null, new ItemTag(taskType, null, false, 0));
		back(taskTypes);
		// After a type is chosen, the route starts the trade-point chooser; the all-points
		// checkbox applies the task to every point of the route.
		Activity points = next(route);
		points.findViewById(R.id.cbAddTaskToAllTP).performClick();
		shadowOf(points).clickMenuItem(R.id.ok);
		back(points);
		return taskType;
	}

	@Test
	public void routeGetsPointsAndATaskOnBoth_saleFromAPointCarriesItsCounterpart() {
		JournalActivity journal = journal(R.string.routes);
		RouteDocumentActivity route = newDocument(journal);
		pick(route, R.id.tvAddTradePoint, 2);
		pick(route, R.id.tvAddTradePoint, 3);
		long taskType = addTaskToAllPoints(route);
		// Two points and one task added to all of them give two task rows.
		assertEquals(2, value("select count(*) from doc_route_trade_point_tasks where task_id=?", taskType), 0);
		assertTrue(((TextView) route.findViewById(R.id.task_count_total)).getText().toString().endsWith("2"));
		TableTreeLayout tradePoints = route.findViewById(R.id.doc_route_trade_points_items);
		// The private listener is reached by reflection and called as a tap on the first task row,
		// which opens its status dialog.
		ReflectionHelpers.<TableTreeLayout.Listener>getField(tradePoints, "listener").onTableItemClick(0, null,
				new ItemTag((long) value("select min(_id) from doc_route_trade_point_tasks"), null, false, 0));
		Dialog status = ShadowDialog.getLatestDialog();
		status.findViewById(R.id.cb_task_execute_status).performClick();
		status.findViewById(R.id.btn_ok).performClick();
		settle();
		// One of the two tasks is now marked executed, so each counter shows 1.
		assertEquals("1", ((TextView) route.findViewById(R.id.task_count_exec)).getText().toString());
		assertEquals("1", ((TextView) route.findViewById(R.id.task_count_not_exec)).getText().toString());

		saveNew(route);
		Cursor list = journal.getTableView().getCursor();
		assertEquals(1, list.getCount());
		list.moveToFirst();
		// The saved route is opened again through the journal's row click, which reloads points
		// and tasks from the database.
		journal.onTableItemClick(0, null, new ItemTag(list.getLong(list.getColumnIndex("_id")), null, false, 0));
		route = next(journal);
		assertTrue(((TextView) route.findViewById(R.id.task_count_total)).getText().toString().endsWith("2"));
		tradePoints = route.findViewById(R.id.doc_route_trade_points_items);
		assertEquals(2, tradePoints.getCursor().getCount());
		// The route's list menu handler is called directly with the first trade point's row,
		// creating a sale based on it.
		ReflectionHelpers.callInstanceMethod(route, "onListMenuItemSelected",
				ClassParameter.from(int.class, R.id.route_inherit_sale),
				ClassParameter.from(TableTreeChildrenView.class, tradePoints.getChildrenView()),
				ClassParameter.from(Long.class, tradePoints.getChildrenView().getItemIdAtPosition(0)),
				ClassParameter.from(int.class, 0));
		ItemsDocument sale = next(route);
		assertEquals(2, sale.getTable().getCounterpart().getId());
		// A sale created from a point keeps that point's counterpart and locks the field.
		assertTrue(!sale.findViewById(R.id.counterpart).isEnabled());
	}

	@Test
	public void purchaseRaisesStocksAndLowersTheDebt_actsListItsPostings() {
		JournalActivity journal = journal(R.string.purchases);
		ItemsDocument purchase = newDocument(journal);
		pick(purchase, R.id.counterpart, 4);
		addItems(purchase, 3, 10);
		saveNew(purchase);
		// purchase price of counterpart 4: 0.35
		await(10, STOCK, 3);
		await(-3.5, DEBT, 4);
		journal.onContextItemSelected(contextItem(R.id.document_acts, null, 0));
		Activity acts = next(journal);
		// The acts screen lists the purchase's postings: one register row for the single item
		// line.
		assertEquals(1, ((TableTreeLayout) acts.findViewById(R.id.table_view)).getCursor().getCount());

		journal.onContextItemSelected(contextItem(R.id.copy_document, null, 0));
		ItemsDocument copy = next(journal);
		((EditText) copy.findViewById(R.id.info)).setText("copy");
		saveNew(copy);
		// The copy posts the same amounts again, doubling stock to 20 and debt to -7.
		await(20, STOCK, 3);
		await(-7, DEBT, 4);
	}

	@Test
	public void saleBasedOnAnOrderTakesItsCounterpartAndItems() {
		JournalActivity journal = journal(R.string.orders);
		ItemsDocument order = newDocument(journal);
		pick(order, R.id.counterpart, 3);
		addItems(order, 5, 2);
		saveNew(order);
		RoboMenuItem inherit = (RoboMenuItem) contextItem(0, null, 0);
		// The journal is expected to treat an item of group 1 as creating a document based on the
		// selected row, here a sale from the order.
		inherit.setGroupId(1);
		journal.onContextItemSelected(inherit);
		ItemsDocument sale = next(journal);
		assertEquals(3, sale.getTable().getCounterpart().getId());
		saveNew(sale);
		// The sale carries the order's item line, so saving it lowers item 5's stock by the
		// order's count of 2.
		await(-2, STOCK, 5);
	}

	@Test
	public void itemRowsAreRepricedDiscountedAndRemoved() {
		JournalActivity journal = journal(R.string.sales);
		ItemsDocument sale = newDocument(journal);
		pick(sale, R.id.counterpart, 2);
		addItems(sale, 3, 2, 4, 1);
		((TabHost) sale.findViewById(R.id.tabhost)).setCurrentTab(0);
		((Spinner) sale.findViewById(R.id.cat_price)).setSelection(2);
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// wholesale prices: 0.5 and 1.5
		assertEquals(2.5, sale.getTable().getSum(), 0);
		TableTreeLayout rows = sale.getItemsTable();
		// The row menu's discount-sum item is called directly for row 1, and the entered 0.6 comes
		// off that row: 2.5 - 0.6 = 1.9.
		ReflectionHelpers.callInstanceMethod(sale, "onListMenuItemSelected",
				ClassParameter.from(int.class, R.id.discount_sum_record),
				ClassParameter.from(TableTreeChildrenView.class, rows.getChildrenView()),
				ClassParameter.from(Long.class, rows.getChildrenView().getItemIdAtPosition(1)),
				ClassParameter.from(int.class, 1));
		enterText(ShadowDialog.getLatestDialog(), "0.6");
		assertEquals(1.9, sale.getTable().getSum(), 0);
		assertEquals(0.6, sale.getTable().getDiscount(), 0.0001);
		ReflectionHelpers.<TableTreeLayout.Listener>getField(rows, "listener").onTableItemClick(0, null, new ItemTag(rows.getChildrenView().getItemIdAtPosition(0), null, false, 0));
		Dialog count = ShadowDialog.getLatestDialog();
		((NumberPicker) count.findViewById(R.id.np_item_count)).setCurrent(0);
		count.findViewById(R.id.btn_ok).performClick();
		settle();
		assertEquals(1, rows.getCursor().getCount());
		assertEquals(0.9, sale.getTable().getSum(), 0);
	}

	@Test
	public void barCodeAddsTheItemWithThatCode() {
		// With activity checking on, starting an activity that nothing resolves fails, so the
		// scanner launch cannot succeed and the items screen shows its install text.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		JournalActivity journal = journal(R.string.sales);
		ItemsDocument sale = newDocument(journal);
		pick(sale, R.id.counterpart, 2);
		sale.findViewById(R.id.ivAddMenuByBarCode).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ItemsReference items = next(sale);
		assertEquals(items.getString(R.string.bar_code_install_text), alertText());
		EditText code = items.findViewById(R.id.etBarCodeText);
		// The first code is expected to match item 3; the second, "1", matches no item and brings
		// the not-found alert.
		code.setText("4600000010017");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		code.setText("1");
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(items.getString(R.string.item_not_found_by_bar_code), alertText());
		shadowOf(items).clickMenuItem(R.id.ok);
		back(items);
		Cursor rows = sale.getItemsTable().getCursor();
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// Only the matched code added a row, and it refers to item 3.
		assertEquals(3, rows.getLong(rows.getColumnIndex("item_id")));
	}

	@Test
	public void sentPaymentsAreDeletedFromTheJournal() {
		JournalActivity journal = journal(R.string.payments);
		Activity payment = newDocument(journal);
		pick(payment, R.id.counterpart, 2);
		((EditText) payment.findViewById(R.id.sum)).setText("5");
		saveNew(payment);
		// Marking the row sent sets send_status to 1, which the bulk delete of sent documents then
		// selects.
		journal.onContextItemSelected(contextItem(R.id.change_send_status, null, 0));
		assertEquals(1, value("select send_status from doc_payments"), 0);
		shadowOf(journal).clickMenuItem(R.id.del_send_documents);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, value("select count(*) from doc_payments"), 0);
	}

	@Test
	public void inventorisationSavesItsStockroomAndDescription() throws Exception {
		JournalActivity journal = journal(R.string.inventorisations);
		Activity inventorisation = newDocument(journal);
		((Spinner) inventorisation.findViewById(R.id.item_stockroom)).setSelection(1);
		settle();
		((EditText) inventorisation.findViewById(R.id.info)).setText("Year end");
		saveNew(inventorisation);
		assertEquals(2, value("select stockroom_id from doc_inventorisations where description='Year end'"), 0);
		// a second save of the same new document updates its row
		((DocumentActivity) inventorisation).getModel().save();
		assertEquals(1, value("select count(*) from doc_inventorisations"), 0);
	}

	@Test
	public void chargeSavesTypeSumAndADateWithoutTime() {
		JournalActivity journal = journal(R.string.charges);
		Activity charge = newDocument(journal);
		sql("insert into ref_charges (code, name) values ('C1', 'Fuel')");
		long type = (long) value("select max(_id) from ref_charges");
		pick(charge, R.id.charge, type);
		((EditText) charge.findViewById(R.id.sum)).setText("25.5");
		saveNew(charge);
		assertEquals(25.5, value("select sum from doc_charges where chargeType=?", type), 0);
		long date = (long) value("select date_time from doc_charges");
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTimeInMillis(date);
		// Each field is non-negative, so a zero sum means hour, minute and second are all zero:
		// the date is stored at midnight.
		assertEquals(0, day.get(java.util.Calendar.HOUR_OF_DAY) + day.get(java.util.Calendar.MINUTE) + day.get(java.util.Calendar.SECOND));
	}

	@Test
	public void unsavedNewSaleRollsBackItsPayments() {
		JournalActivity journal = journal(R.string.sales);
		ItemsDocument sale = newDocument(journal);
		pick(sale, R.id.counterpart, 3);
		addItems(sale, 3, 1);
		sale.findViewById(R.id.button_add_payment).performClick();
		// A payment can be made from a sale that is not yet saved; it posts at once, lowering
		// counterpart 3's debt by item 3's price of 0.5.
		saveNew(next(sale));
		await(-0.5, DEBT, 3);
		assertEquals(0.5, sale.getPaidSum(), 0);
		shadowOf(sale).clickMenuItem(R.id.ok_document);
		((AlertDialog) shownDialog(sale)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(0, value("select count(*) from doc_sales") + value("select count(*) from doc_payments"), 0);
		await(0, "select count(*) from reg_debts");
	}

	@Test
	public void clearDatabaseFromTheMainMenuEmptiesDocumentsAndReferences() {
		JournalActivity journal = journal(R.string.routes);
		Activity route = newDocument(journal);
		pick(route, R.id.tvAddTradePoint, 2);
		addTaskToAllPoints(route);
		saveNew(route);
		// One point with one task added to all points gives exactly one task row.
		assertEquals(1, value("select count(*) from doc_route_trade_point_tasks"), 0);
		ItemsDocument sale = newDocument(journal(R.string.sales));
		pick(sale, R.id.counterpart, 2);
		addItems(sale, 3, 1);
		TableTreeLayout rows = sale.getItemsTable();
		ReflectionHelpers.<TableTreeLayout.Listener>getField(rows, "listener").onTableItemClick(0, null, new ItemTag(rows.getChildrenView().getItemIdAtPosition(0), null, false, 0));
		Dialog count = ShadowDialog.getLatestDialog();
		// Editing the row's price and saving the sale records a last price for the customer and
		// item.
		count.findViewById(R.id.price).performClick();
		enterText(ShadowDialog.getLatestDialog(), "1.5");
		count.findViewById(R.id.btn_ok).performClick();
		saveNew(sale);
		assertEquals(1, value("select count(*) from ref_counterpart_last_item_prices"), 0);
		// Group 3 holds the clear-database item; the confirmation runs the clearing and then shows
		// a result dialog.
		clickMenu(3, R.string.clear_db_text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(menu.getString(R.string.clear_db_success_done),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		assertEquals(0, value("select count(*) from doc_routes") + value("select count(*) from doc_route_trade_points")
				+ value("select count(*) from doc_route_trade_point_tasks")
				+ value("select count(*) from ref_items") + value("select count(*) from ref_counterparts")
				+ value("select count(*) from ref_counterpart_last_item_prices"), 0);
		// Clearing empties documents and references yet leaves exactly one stockroom row.
		assertEquals(1, value("select count(*) from ref_stockrooms"), 0);
	}
}
