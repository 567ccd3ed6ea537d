/*
 * Builds purchases, a sale, payments, charges and a route through the app's own document models.
 * It then opens each report from the main menu accordion and checks the figures in the shown list,
 * its totals or its HTML against sums worked out by hand from the constants. startApp grants
 * storage, installs fresh, starts the trials of three report add-ons and caches the counterparts
 * and item ids that the builders and assertions share. Registers are filled on another thread and
 * lists reload asynchronously, so every check that follows a change first polls through waitFor or
 * waitRows, which idle the app between tries.
 */
package com.quavera.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoria.erp.activities.MetadataWithTableViewActivity;
import com.obnoria.erp.activities.ReferenceActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.dialogs.SelectDatePeriodDialog;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.DocumentModel;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;
import com.obnoria.erp.widgets.ValueListSpinner;
import com.obnoria.erp.widgets.tabletree.TableTreeChildrenView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;
import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.activities.RouteDocumentActivity;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTable;
import com.quavera.smartbusiness.data.documents.ItemsDocumentTableTable;
import com.quavera.smartbusiness.data.documents.PurchasesTable;
import com.quavera.smartbusiness.data.documents.SalesTable;
import com.quavera.smartbusiness.data.documents.RouteTradePointTask;
import com.quavera.smartbusiness.data.references.ChargesTable;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.data.references.TaskTypeTable;
import com.quavera.smartbusiness.helpers.SbLiteErp;
import com.quavera.smartbusiness.models.ChargeDocumentModel;
import com.quavera.smartbusiness.models.ItemsDocumentModel;
import com.quavera.smartbusiness.models.PaymentDocumentModel;
import com.quavera.smartbusiness.models.PurchaseDocumentModel;
import com.quavera.smartbusiness.models.RouteAddTaskToTradePointsModel;
import com.quavera.smartbusiness.models.RouteDocumentModel;
import com.quavera.smartbusiness.models.SaleDocumentModel;
import com.quavera.smartbusiness.settings.InAppItemsSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Reports opened from the main menu over documents made through the document models: purchases
 * of 100 water + 50 juice and of 40 water (purchase prices 0.35 / 1.10), a sale of 30 water + 20
 * juice (retail 0.60 / 1.80) to the corner shop, payments of 50 for the sale and 30 for the first
 * purchase, charges 10 (rent) and 4.50 (fuel), a route with three tasks, one of them done.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	/**
	 * P1 = 100 × 0.35 + 50 × 1.10 = 35 + 55 = 90, P2 = 40 × 0.35 = 14, and SALE = 30 × 0.60 + 20 ×
	 * 1.80 = 18 + 36 = 54.
	 */
	static final double P1 = 90, P2 = 14, SALE = 54, PAY_SALE = 50, PAY_P1 = 30, RENT = 10, FUEL = 4.5;

	MainMenu menu;
	CounterpartsTable supplier, shop, market;
	long water, juice, routeId, rentType;

	@Before
	public void startApp() throws Exception {
		// The permission is granted before the install and start, which run with it already in
		// place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppRunner.freshInstall();
		menu = (MainMenu) AppRunner.start();
		// the report add-ons show their menu items once their trial is started (as the add-on dialog does)
		InAppItemsSettings inApp = (InAppItemsSettings) SbLiteErp.getConfiguration().getSettingsManager().getSettingsInstance("IN_APP_FEATURES");
		// Each add-on gets its demo count and the settings are saved before reloadMenuItems, so
		// the report thumbnails exist when open() searches for them.
		for (String sku : new String[]{"financial_results", "charges_report", "items_flow"}) {
			inApp.getInAppSettingsBySku(sku).addInitialDemoCount();
		}
		inApp.saveSettingsData();
		menu.reloadMenuItems();
		supplier = counterpart("C04");
		shop = counterpart("C02");
		market = counterpart("C03");
		// The sale model is used here only to look items up by code.
		ItemsDocumentModel items = new SaleDocumentModel();
		water = items.getItemByCode("1001").getId();
		juice = items.getItemByCode("1002").getId();
	}

	// ---------------------------------------------------------------- data through the models

	void documents() throws Exception {
		// Price category 1 is used for purchases and 2 for the sale; the sums asserted below, 90
		// and 54, match the purchase and retail prices.
		ItemsDocumentTable p1 = itemsDoc(new PurchaseDocumentModel(), supplier, 1, water, 100, juice, 50);
		itemsDoc(new PurchaseDocumentModel(), supplier, 1, water, 40);
		ItemsDocumentTable sale = itemsDoc(new SaleDocumentModel(), shop, 2, water, 30, juice, 20);
		assertEquals(P1, p1.getSum(), 0.001);
		assertEquals(SALE, sale.getSum(), 0.001);
		payment(sale, "sale", PAY_SALE);
		payment(p1, "purchase", PAY_P1);
		rentType = reference(new ChargesTable(), "R1", "Rent");
		long fuelType = reference(new ChargesTable(), "F1", "Fuel");
		// The waits below expect five debt rows, as many as the two purchases, the sale and the
		// two payments, and five stock rows, as many as the 2 + 1 + 2 item lines.
		charge(rentType, RENT);
		charge(fuelType, FUEL);
		// registers are written on the register writer thread
		waitFor(() -> count("select count(*) from reg_debts") == 5 && count("select count(*) from reg_goods_stocks") == 5);
	}

	/**
	 * itemCounts is read in pairs of item id and count; an odd length throws at itemCounts[i + 1].
	 * The header sum is the total of the line sums, set before saving.
	 */
	ItemsDocumentTable itemsDoc(ItemsDocumentModel m, CounterpartsTable cp, long price, long... itemCounts) throws Exception {
		newDoc(m);
		ItemsDocumentTable t = m.getTable();
		t.setCounterpart(cp);
		t.setCatPrice(price);
		// Any table that is not a SalesTable is cast to PurchasesTable, so only these two document
		// kinds can be passed.
		if (t instanceof SalesTable) ((SalesTable) t).setStockroom(1); else ((PurchasesTable) t).setStockroom(1);
		double sum = 0;
		for (int i = 0; i < itemCounts.length; i += 2) {
			m.addItemCountByItemId(itemCounts[i], itemCounts[i + 1], price);
		}
		for (Object row : m.getDocumentItems()) {
			sum += ((ItemsDocumentTableTable) row).getSum();
		}
		t.setSum(sum);
		saveDoc(m);
		return t;
	}

	void payment(ItemsDocumentTable base, String baseType, double sum) throws Exception {
		PaymentDocumentModel m = new PaymentDocumentModel();
		newDoc(m);
		m.getTable().setBaseDocType(baseType);
		// The payment is tied to its base document by type name and guid, and takes that
		// document's counterpart.
		m.getTable().setBaseDocGuidI(base.getGuid_id());
		m.getTable().setCounterpart(base.getCounterpart());
		m.getTable().setSum(sum);
		saveDoc(m);
	}

	void charge(long type, double sum) throws Exception {
		ChargeDocumentModel m = new ChargeDocumentModel();
		newDoc(m);
		m.getTable().setChargeType(type);
		m.getTable().setSum(sum);
		saveDoc(m);
	}

	/**
	 * The order matters: the document is marked new and created first, so getId() gives the new id
	 * that the in-memory table is opened for.
	 */
	static void newDoc(DocumentModel m) throws Exception {
		m.setNew(true);
		m.newDocument();
		m.initInMemoryTable(m.getId());
	}

	static void saveDoc(DocumentModel m) throws Exception {
		m.save();
		m.detachInMemoryDb(true);
	}

	/** A route (agent "agent7") to the shop (visit done, photo open) and the market (visit open). */
	void route() throws Exception {
		long visit = reference(new TaskTypeTable(), "T1", "Visit");
		long photo = reference(new TaskTypeTable(), "T2", "Photo");
		RouteDocumentModel m = new RouteDocumentModel();
		m.newDocument();
		routeId = m.getId();
		m.getTable().setExecuteAgentName("agent7");
		// update() stores the agent name set on the table.
		m.update();
		m.addTradePointToroute(routeId, shop);
		m.addTradePointToroute(routeId, market);
		RouteAddTaskToTradePointsModel tasks = new RouteAddTaskToTradePointsModel(
				(Reference) LiteErp.getMetadataManager().getReferences().get("ref_add_task_to_trade_points"));
		// count() returns the first column of the first row as a long, so here it reads the single
		// trade-point id.
		long shopTp = count("select _id from doc_route_trade_points where trade_point_id = " + shop.getId());
		long marketTp = count("select _id from doc_route_trade_points where trade_point_id = " + market.getId());
		// Each call toggles one task on for a trade point, giving three tasks: visit and photo for
		// the shop, visit for the market.
		tasks.invertTaskState(shopTp, visit);
		tasks.invertTaskState(shopTp, photo);
		tasks.invertTaskState(marketTp, visit);
		com.j256.ormlite.dao.Dao<com.obnoria.erp.data.EmptyTable, Long> dao =
				LiteErp.getOrmManager().getTableDaoInstance(RouteTradePointTask.class).getDao();
		// The shop's visit task is loaded by id and marked executed through the DAO, making it the
		// only done task.
		RouteTradePointTask done = (RouteTradePointTask) dao.queryForId(
				count("select _id from doc_route_trade_point_tasks where route_trade_point_id = " + shopTp + " and task_id = " + visit));
		done.setIsExecuted(true);
		dao.update(done);
	}

	/**
	 * Creates a top-level reference row (empty parent) and returns the id read from the row after
	 * the DAO create.
	 */
	static long reference(com.obnoria.erp.data.ReferenceHierarchyTableImpl row, String code, String title) throws Exception {
		row.setCode(code);
		row.setName(title);
		row.setParent("");
		LiteErp.getOrmManager().getTableDaoInstance(row.getClass()).getDao().create(row);
		return row.getId();
	}

	static CounterpartsTable counterpart(String code) throws Exception {
		// Takes the first counterpart with the code; an unknown code throws on get(0).
		return (CounterpartsTable) LiteErp.getOrmManager().getTableDaoInstance(CounterpartsTable.class).getDao().queryForEq("code", code).get(0);
	}

	// ---------------------------------------------------------------- screen helpers

	Activity open(String report) {
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		MainMenuAccordionListAdapter groups = accordion.getAdapter();
		// Walks every accordion group and thumbnail, matches the report by its metadata name,
		// clicks it and returns the activity started; an unknown name fails the test.
		for (int g = 0; g < groups.getCount(); g++) {
			for (ThumbnailMenuActivity.Thumbnail item : groups.getItem(g)) {
				if (item.getData() instanceof MetadataBase && ((MetadataBase) item.getData()).getName().equals(report)) {
					item.onClickListener.onClick(item);
					return AppRunner.follow(menu);
				}
			}
		}
		throw new AssertionError("no main menu item for " + report);
	}

	static TableTreeLayout table(Activity a) {
		// Only works for report activities built on MetadataWithTableViewActivity; others fail the
		// cast.
		return ((MetadataWithTableViewActivity<?, ?>) a).getTableView();
	}

	/** Row of the shown list whose column {@code keyColumn} equals {@code key}, as column → value. */
	static java.util.Map<String, String> row(Activity a, String keyColumn, Object key) {
		Cursor c = table(a).getCursor();
		java.util.Map<String, String> found = null;
		// Steps through the cursor until moveToPosition fails, comparing values as strings so a
		// long id such as 5 matches "5". A second match fails the test, and the map holds every
		// column of the one matching row.
		for (int i = 0; c.moveToPosition(i); i++) {
			if (String.valueOf(key).equals(c.getString(c.getColumnIndexOrThrow(keyColumn)))) {
				assertEquals("one row for " + key, null, found);
				found = new java.util.HashMap<>();
				for (int col = 0; col < c.getColumnCount(); col++) found.put(c.getColumnName(col), c.getString(col));
			}
		}
		assertTrue("no row " + keyColumn + "=" + key, found != null);
		return found;
	}

	static int rows(Activity a) {
		return table(a).getCursor().getCount();
	}

	static void assertNum(double expected, String actual) {
		assertEquals(expected, Double.parseDouble(actual), 0.001);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String money(double v) {
		return Utils.getRoundedDecimalString(v);
	}

	/** Runs a list update and waits until {@code done} holds. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls for at most 20 seconds, idling the app before each check so queued work can run; a
		// condition already true returns without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			AppRunner.idle();
			if (done.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitRows(Activity a, int expected) throws Exception {
		// While a list reloads its cursor can be null or closed, so those are checked before the
		// rows are counted.
		waitFor(() -> table(a).getCursor() != null && !table(a).getCursor().isClosed() && rows(a) == expected);
	}

	/** Clicks a row of the report's list as the user does (group rows go one level down). */
	static void clickRow(Activity a, int position) {
		// A ListView only creates child views on layout, so the window is measured and laid out at
		// 480 × 800 before getChildAt can return a row.
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		ListView list = table(a).getChildrenView();
		// The position serves both as the child index and as the adapter position, which match
		// while the list shows its first row at the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	static long count(String sql) {
		// try-with-resources closes the cursor even when the read fails.
		try (Cursor c = LiteErp.getDbHelper().getReadableDatabase().rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	static String month() {
		// The current month as yyyy-MM, the code that monthly report rows carry for documents made
		// today.
		return new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
	}

	// ---------------------------------------------------------------- reports

	@Test
	public void goodsStocksShowPurchasedMinusSoldPerItem() throws Exception {
		documents();
		Activity report = open("goods_stocks");
		clickRow(report, 0); // the beverages group
		waitFor(() -> "G001".equals(table(report).getChildrenView().getSelectedParentCode()));
		// Water rest is 100 + 40 − 30 = 110 and juice 50 − 20 = 30; the totals must contain 110 +
		// 30 = 140.
		assertNum(100 + 40 - 30, row(report, "_id", water).get("rest_count"));
		assertNum(50 - 20, row(report, "_id", juice).get("rest_count"));
		assertEquals("Main stockroom", row(report, "_id", water).get("ref_stockroom_name"));
		// Juice retail value is 30 left × 1.80 = 54.
		assertNum(30 * 1.8, row(report, "_id", juice).get("Sum Retail price"));
		assertTrue(text(report, R.id.tvTotals), text(report, R.id.tvTotals).contains(money(110 + 30)));
	}

	@Test
	public void debtsAreSalesMinusPayments() throws Exception {
		documents();
		Activity report = open("debts");
		// Purchases count against the supplier: −(90 + 14) + 30 = −74.
		assertNum(-(P1 + P2) + PAY_P1, row(report, "_id", supplier.getId()).get("debts_sum"));
		clickRow(report, 0); // the shops group
		waitFor(() -> "C01".equals(table(report).getChildrenView().getSelectedParentCode()));
		// The shop owes 54 − 50 = 4; the market has no documents yet still shows a 0 row.
		assertNum(SALE - PAY_SALE, row(report, "_id", shop.getId()).get("debts_sum"));
		assertNum(0, row(report, "_id", market.getId()).get("debts_sum"));
		assertTrue(text(report, R.id.tvTotals).contains(money(SALE - PAY_SALE)));
	}

	@Test
	public void financialResultsByMonthAndDayWithDateFilter() throws Exception {
		documents();
		Activity report = open("fin_results");
		java.util.Map<String, String> m = row(report, "code", month());
		// The month's sale and purchase figures follow the payments (50 and 30), not the document
		// sums: profit 20, charges 10 + 4.50 = 14.50, net profit 5.50.
		assertNum(PAY_SALE, m.get("sale_sum"));
		assertNum(PAY_P1, m.get("purchase_sum"));
		assertNum(PAY_SALE - PAY_P1, m.get("profit"));
		assertNum(RENT + FUEL, m.get("charge_sum"));
		assertNum(PAY_SALE - PAY_P1 - RENT - FUEL, m.get("clear_profit"));
		assertTrue(text(report, R.id.label), text(report, R.id.label).contains(money(PAY_SALE - PAY_P1 - RENT - FUEL)));
		// Opening the month leaves one day row, whose parent is the month code.
		clickRow(report, 0);
		waitFor(() -> month().equals(table(report).getChildrenView().getSelectedParentCode()));
		assertEquals(1, rows(report));
		assertNum(PAY_SALE - PAY_P1 - RENT - FUEL, row(report, "parent", month()).get("clear_profit"));

		// a period before today leaves nothing; clearing it shows the day again
		((com.quavera.smartbusiness.activities.reports.FinancialResultsReport) report).showDateFilter();
		SelectDatePeriodDialog period = (SelectDatePeriodDialog) ShadowDialog.getLatestDialog();
		long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
		// The period ends yesterday, and every document was made today, so the list empties until
		// the filter is cleared.
		period.setMinDate(yesterday - 24L * 3600 * 1000).setMaxDate(yesterday);
		period.findViewById(R.id.btn_ok).performClick();
		waitRows(report, 0);
		assertEquals(View.VISIBLE, report.findViewById(R.id.clear).getVisibility());
		report.findViewById(R.id.clear).performClick();
		waitRows(report, 1);
		assertEquals(View.GONE, report.findViewById(R.id.clear).getVisibility());
	}

	@Test
	public void chargesPerTypeByMonth() throws Exception {
		documents();
		Activity report = open("charges_details");
		java.util.Map<String, String> m = row(report, "code", month());
		// Each charge type becomes a column named after the type.
		assertNum(RENT, m.get("Rent"));
		assertNum(FUEL, m.get("Fuel"));
		assertNum(RENT + FUEL, m.get("charge_sum"));
		assertTrue(text(report, R.id.label).contains(money(RENT + FUEL)));
	}

	@Test
	public void chargesReportWithoutChargeTypesSaysSoAndCloses() {
		// documents() is not called here, so no charge types exist; the message dialog is found
		// among all dialogs shown by its text, and its OK button finishes the report.
		Activity report = open("charges_details");
		Dialog message = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView text = d.findViewById(R.id.text);
			if (text != null && text.getText().toString().equals(report.getString(R.string.report_not_found_charges_msg))) message = d;
		}
		assertTrue(message != null && message.isShowing());
		message.findViewById(R.id.btn_ok).performClick();
		assertTrue(report.isFinishing());
	}

	@Test
	public void itemsFlowCountsPerDocumentTypeInPeriod() throws Exception {
		documents();
		Activity report = open("items_flow");
		// The default period label includes today's date.
		assertTrue(text(report, R.id.tvSelectDatePeriod).contains(Utils.getDateString(System.currentTimeMillis())));
		clickRow(report, 0);
		waitFor(() -> "G001".equals(table(report).getChildrenView().getSelectedParentCode()));
		java.util.Map<String, String> w = row(report, "_id", water);
		assertNum(140, w.get("doc_purchases_count"));
		assertNum(30, w.get("doc_sales_count"));
		assertNum(0, w.get("doc_orders_count"));
		// Water has 30 sold, 30 / 12 = 2.5 in packs, and a profit of 30 × 0.60 − 140 × 0.35 = 18 −
		// 49 = −31.
		assertNum(30 / 12.0, w.get("doc_sales_pack_count"));
		assertNum(30 * 0.6 - 140 * 0.35, w.get("Profit"));
		assertNum(110, w.get("rest_count"));

		ValueListSpinner docs = report.findViewById(R.id.vlDocsItemsForFlow);
		docs.setSelection(2); // sales
		// The cursor has reloaded once the purchases column is gone, so the group must be opened
		// again.
		waitFor(() -> table(report).getCursor().getColumnIndex("doc_purchases_count") < 0);
		clickRow(report, 0);
		waitFor(() -> "G001".equals(table(report).getChildrenView().getSelectedParentCode()));
		assertNum(20, row(report, "_id", juice).get("doc_sales_count"));
		assertNum(20 * 1.8, row(report, "_id", juice).get("doc_sales_sum"));
	}

	@Test
	public void itemsFlowByTradePointListsCounterpartsThenLines() throws Exception {
		documents();
		Activity report = open("items_flow_by_tp");
		// Purchases come first, so only the supplier shows, with 100 + 50 + 40 = 190 items, a sum
		// of 104 and 30 paid.
		waitRows(report, 1); // purchases first: the supplier only
		java.util.Map<String, String> s = row(report, "_id", supplier.getId());
		assertNum(190, s.get("count"));
		assertNum(P1 + P2, s.get("sum"));
		assertNum(PAY_P1, s.get("sum_payd"));
		assertTrue(text(report, R.id.tvTotalValue).contains(money(P1 + P2)));

		((ValueListSpinner) report.findViewById(R.id.vlDocsItemsForFlow)).setSelection(1); // sales
		// The switch is done when the single row is the shop; clicking it then lists its two sale
		// lines.
		waitFor(() -> rows(report) == 1 && table(report).getCursor().moveToFirst()
				&& table(report).getCursor().getLong(table(report).getCursor().getColumnIndex("_id")) == shop.getId());
		clickRow(report, 0);
		waitRows(report, 2);
		assertNum(30, row(report, "_id", water).get("count"));
		assertNum(20 * 1.8, row(report, "_id", juice).get("sum"));
		assertTrue(text(report, R.id.tvTotalValue).contains(money(SALE)));
	}

	@Test
	public void routesDetailsFilteredByExecutedStateAndCounterpart() throws Exception {
		route();
		Activity report = open("routes_details");
		// Three tasks: 1 executed and 2 open, as the summary shows.
		assertEquals(3, rows(report));
		String summary = text(report, R.id.label);
		assertTrue(summary, summary.contains(report.getString(R.string.text_task_total) + "3")
				&& summary.contains(report.getString(R.string.task_count_exec_text) + "1")
				&& summary.contains(report.getString(R.string.task_count_not_exec_text) + "2"));

		// executed: yes
		((com.quavera.smartbusiness.activities.reports.RoutesDetailsReport) report).onOptionsItemSelected(
				new org.robolectric.fakes.RoboMenuItem(R.id.filter));
		Dialog filter = ShadowDialog.getLatestDialog();
		// Position 0 is "yes", and the only executed task is the shop's visit.
		chooseExecuted(filter, 0);
		filter.findViewById(R.id.btn_ok).performClick();
		waitRows(report, 1);
		assertEquals("Visit", row(report, "counterpart__id", shop.getId()).get("task_name"));
		assertTrue(text(report, R.id.label).contains(report.getString(R.string.task_count_not_exec_text) + "0"));
		report.findViewById(R.id.clear).performClick();
		waitRows(report, 3);

		// the market (picked from the counterparts list) and executed: no
		report.findViewById(R.id.value).performClick();
		filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.route_select_tp_val).performClick();
		Intent pick = AppRunner.waitForStarted(report);
		ReferenceActivity<?> counterparts = AppRunner.launchIntent(pick);
		counterparts.onTableItemClick(0, null, new TableTreeChildrenView.ItemTag(market.getId(), market.getCode(), false, 0));
		shadowOf(report).receiveResult(pick, shadowOf(counterparts).getResultCode(), shadowOf(counterparts).getResultIntent());
		// Position 1 is "no"; the market's only task is its open visit.
		chooseExecuted(filter, 1);
		filter.findViewById(R.id.btn_ok).performClick();
		waitRows(report, 1);
		assertEquals("Visit", row(report, "counterpart__id", market.getId()).get("task_name"));
		assertTrue(text(report, R.id.value).contains(market.getName()));

		// a row opens its route
		clickRow(report, 0);
		// A row opens the route document, passing the route id in the "id" extra.
		Intent opened = AppRunner.waitForStarted(report);
		assertEquals(RouteDocumentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(routeId, opened.getExtras().getLong("id"));
	}

	static void chooseExecuted(Dialog filter, int yesNo) {
		filter.findViewById(R.id.route_select_execute_task_state_val).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The list click's handler is posted, so the main looper is idled to apply the choice.
		choose.getListView().performItemClick(null, yesNo, yesNo);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void registerStocksReportSumsTheDebtsRegisterPerCounterpart() throws Exception {
		documents();
		Activity report = open("cashes_stock");
		View filterRow = ((android.view.ViewGroup) report.findViewById(R.id.filters)).getChildAt(0);
		// The first filter row of the register report is on counterpart_id.
		assertEquals("counterpart_id", ((TextView) filterRow.findViewById(R.id.label)).getText().toString());
		WebView web = report.findViewById(R.id.data);

		report.findViewById(R.id.generate).performClick();
		String all = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Cells hold whole numbers: the shop's 54 − 50 = 4 and the supplier's −74.
		assertTrue(all, all.contains("<td>" + (int) (SALE - PAY_SALE) + "</td>") && all.contains("<td>" + (int) (-(P1 + P2) + PAY_P1) + "</td>"));

		filterRow.findViewById(R.id.value).performClick();
		Intent pick = AppRunner.waitForStarted(report);
		ReferenceActivity<?> counterparts = AppRunner.launchIntent(pick);
		counterparts.onTableItemClick(0, null, new TableTreeChildrenView.ItemTag(shop.getId(), shop.getCode(), false, 0));
		shadowOf(report).receiveResult(pick, shadowOf(counterparts).getResultCode(), shadowOf(counterparts).getResultIntent());
		report.findViewById(R.id.generate).performClick();
		// With the shop as filter the table body is a single row holding 4.
		assertEquals("<tr><td>" + (int) (SALE - PAY_SALE) + "</td></tr>", between(shadowOf(web).getLastLoadDataWithBaseURL().data));

		filterRow.findViewById(R.id.clear).performClick();
		report.findViewById(R.id.generate).performClick();
		// Clearing the filter restores exactly the unfiltered HTML.
		assertEquals(all, shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	static String between(String html) {
		// Adds 7, the length of "<table>", to return only what lies between the opening and
		// closing tags.
		return html.substring(html.indexOf("<table>") + 7, html.indexOf("</table>"));
	}
}
