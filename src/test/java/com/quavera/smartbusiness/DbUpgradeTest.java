package com.quavera.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.JournalActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * A phone holding a database of version 58 opens the app: LiteErpOrmHelper.onUpgrade runs
 * DBVersion_59 … DBVersion_68 in turn, and the old rows stay usable.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

	/** The columns steps 61–68 add, by table; a version-58 database has none of them. */
	static final String[][] ADDED = {
			{"ref_counterparts", "email", "show_address_in_invoice"},
			{"doc_purchases", "send_status", "guid_id", "sync_status", "agent_code"},
			{"doc_sales", "send_status", "guid_id", "sync_status", "agent_code"},
			{"doc_orders", "send_status", "sync_status", "agent_code", "guid_id"},
			{"doc_payments", "base_doc_guid_id", "guid_id", "sync_status", "agent_code"},
			{"doc_charges", "guid_id", "sync_status", "agent_code"},
			{"doc_import_orders", "guid_id"},
			{"doc_import_orders_items", "base_doc_guid_id"},
			{"ref_items", "bar_code", "img_url"},
			{"ref_import_items", "bar_code", "img_url"},
			{"ref_prices", "base_valuta"},
			{"ref_items_prices", "base_price_value"},
			{"ref_import_prices", "base_valuta"},
			{"ref_import_items_prices", "base_price_value"},
	};

	static String str(SQLiteDatabase db, String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
		try (Cursor c = db.rawQuery(sql, a)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static long num(SQLiteDatabase db, String sql, Object... args) {
		return Long.parseLong(str(db, sql, args));
	}

	/**
	 * Writes the database file of a version-58 user where LiteErpOrmHelper opens it: the tables of
	 * a first start (metadata rows, registers with totals and triggers, seed rows) less what steps
	 * 61–68 add, with old rows of their own; returns the count of items.
	 */
	static long writeVersion58Database() {
		AppRunner.freshInstall();
		AppRunner.start().finish();
		LiteErp.getDbHelper().close();
		OpenHelperManager.setHelper(null);

		String path = RuntimeEnvironment.getApplication().getDatabasePath(LiteErpOrmHelper.DATABASE_NAME).getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		for (String[] t : ADDED) {
			for (int i = 1; i < t.length; i++) {
				db.execSQL("alter table " + t[0] + " drop column " + t[i]);
			}
		}
		db.execSQL("delete from ref_dicitionary_items where dictionaryCode = 'TYPES_OF_PRICES'");

		long day = 1400000000000L;
		db.execSQL("insert into ref_counterparts (parent, code, name, phone) values ('', 'C58', 'Old client', '555-58')");
		db.execSQL("insert into ref_items (parent, code, name) values ('', 'I58', 'Old item')");
		long client = num(db, "select _id from ref_counterparts where code = 'C58'");
		String doc = "insert into {t} (number, date_time, counterpart_id, sum) values (?, ?, ?, ?)";
		db.execSQL(doc.replace("{t}", "doc_sales"), new Object[]{"S58", day, client, 100});
		db.execSQL(doc.replace("{t}", "doc_purchases"), new Object[]{"P58", day, client, 70});
		db.execSQL(doc.replace("{t}", "doc_orders"), new Object[]{"O58", day, client, 30});
		db.execSQL("insert into doc_charges (number, date_time, sum) values ('K58', ?, 5)", new Object[]{day});
		String pay = "insert into doc_payments (number, date_time, counterpart_id, sum, base_doc, base_doc_type) values (?, ?, ?, ?, ?, ?)";
		db.execSQL(pay, new Object[]{"M58", day, client, 40, "S58", "sale"});
		db.execSQL(pay, new Object[]{"N58", day, client, 10, "P58", "purchase"});
		// the payments' debts rows: M58's wrong, N58's missing, and one of a payment that is gone
		long payment = num(db, "select _id from metadata where type = 1 and name = 'payment'");
		String debt = "insert into reg_debts (counterpart_id, sum, direction, datetime, registrator_id, registrator_object_id) values (?, ?, ?, ?, ?, ?)";
		db.execSQL(debt, new Object[]{client, 4, 1, day, payment, num(db, "select _id from doc_payments where number = 'M58'")});
		db.execSQL(debt, new Object[]{client, 99, 1, day, payment, 999});
		db.execSQL("insert into vl_settings (SETTINGS_KEY) values ('FIN_RESULTS_REPORT_SMS_SETTINGS'), ('FIN_RESULTS_REPORT_EMAIL_SETTINGS')");
		db.execSQL("insert into column_settings ([table], layout, column_name) values ('doc_sales', 'journal', 'old_column')");
		db.execSQL("insert into ref_counterpart_last_item_prices (customer_id, item_id, price) values (?, 1, 3)", new Object[]{client});
		long items = num(db, "select count(*) from ref_items");
		db.setVersion(58);
		db.close();
		return items;
	}

	/** Opens the main menu item with the given text and returns the screen it starts. */
	static Activity open(Activity menu, int text) {
		MainMenuAccordionListAdapter groups = ((AccordionView) menu.findViewById(R.id.avMainMenuAccordion)).getAdapter();
		for (int g = 0; g < groups.getCount(); g++) {
			for (ThumbnailMenuActivity.Thumbnail item : groups.getItem(g)) {
				if (item.getText() == text) {
					item.onClickListener.onClick(item);
					return AppRunner.follow(menu);
				}
			}
		}
		throw new AssertionError("no menu item " + menu.getString(text));
	}

	/** The cell {@code column} of the row the screen's list shows with {@code key} in {@code keyColumn}. */
	static String cell(Activity screen, String keyColumn, String key, String column) {
		AppRunner.idle();
		Cursor c = ((TableTreeLayout) screen.findViewById(R.id.table_view)).getCursor();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			if (key.equals(c.getString(c.getColumnIndexOrThrow(keyColumn)))) return c.getString(c.getColumnIndexOrThrow(column));
		}
		throw new AssertionError(key + " not shown");
	}

	@Test
	public void upgradeFromVersion58RunsEveryStepAndKeepsOldRows() {
		long items = writeVersion58Database();

		Activity menu = AppRunner.start();
		SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
		assertEquals(68, db.getVersion());
		for (String[] t : ADDED) {
			for (int i = 1; i < t.length; i++) {
				assertEquals(t[0] + "." + t[i], 1, num(db, "select count(*) from pragma_table_info(?) where name = ?", t[0], t[i]));
			}
		}
		// 64–66: codes keep their leading zeros in the added columns
		for (String[] code : new String[][]{{"ref_items", "bar_code"}, {"doc_orders", "agent_code"}, {"doc_payments", "agent_code"}}) {
			db.execSQL("update " + code[0] + " set " + code[1] + " = '0460012' where _id = (select min(_id) from " + code[0] + ")");
			assertEquals(code[1], "0460012", str(db, "select " + code[1] + " from " + code[0] + " where " + code[1] + " is not null"));
		}
		// 68: the price-type dictionary
		assertEquals("ALL_PRICE,ONLY_PRICE,ONLY_BASE_PRICE", str(db,
				"select group_concat(value) from (select value from ref_dicitionary_items where dictionaryCode = 'TYPES_OF_PRICES' order by _id)"));
		// 65: every old document gets a GUID, and a payment the GUID of its base sale
		for (String table : new String[]{"doc_sales", "doc_orders", "doc_payments", "doc_charges"}) {
			assertEquals(table, 0, num(db, "select count(*) from " + table + " where guid_id is null"));
		}
		String saleGuid = str(db, "select guid_id from doc_sales where number = 'S58'");
		UUID.fromString(saleGuid);
		assertEquals(saleGuid, str(db, "select base_doc_guid_id from doc_payments where number = 'M58'"));
		// 60 recreated the purchases empty, so the purchase payment finds no base document
		assertEquals(0, num(db, "select count(*) from doc_purchases"));
		assertNull(str(db, "select base_doc_guid_id from doc_payments where number = 'N58'"));
		// 62, 63: the payments' debts rows are rebuilt from the payments (at noon of their day), the one of a payment that is gone removed
		long payment = num(db, "select _id from metadata where type = 1 and name = 'payment'");
		String row = ":" + num(db, "select _id from ref_counterparts where code = 'C58'") + ":" + (Utils.getBeginOfDay(1400000000000L) + 12 * 3600000L);
		assertEquals("-1:40.0" + row + ",1:10.0" + row, str(db, "select group_concat(direction || ':' || sum || ':' || counterpart_id || ':' || datetime)"
				+ " from (select * from reg_debts where registrator_id = ? order by registrator_object_id)", payment));
		// 63: report settings removed; 59: old column settings gone, the defaults filled in again
		assertEquals(0, num(db, "select count(*) from vl_settings where SETTINGS_KEY like 'FIN_RESULTS_REPORT_%'"));
		assertEquals(0, num(db, "select count(*) from column_settings where column_name = 'old_column'"));
		assertTrue(num(db, "select count(*) from column_settings where [table] = 'doc_sales'") > 0);
		// 67: last customer prices recreated empty
		assertEquals(0, num(db, "select count(*) from ref_counterpart_last_item_prices"));
		// a later step can add a column with a foreign key
		SQLiteHelper.addForeighKeyToTable(db, "ref_counterpart_last_item_prices", "stockroom_id", "REFERENCES ref_stockrooms(_id)");
		assertEquals("ref_stockrooms", str(db, "select \"table\" from pragma_foreign_key_list('ref_counterpart_last_item_prices') where \"from\" = 'stockroom_id'"));

		// the old rows are there and open in their screens
		assertEquals(items, num(db, "select count(*) from ref_items"));
		assertEquals("555-58", cell(open(menu, R.string.counterparts), "name", "Old client", "phone"));
		assertEquals("I58", cell(open(menu, R.string.items), "name", "Old item", "code"));
		assertEquals(40, Double.parseDouble(cell(open(menu, R.string.sales), "number", "S58", "sum_payd")), 0);
		assertEquals(30, Double.parseDouble(cell(open(menu, R.string.orders), "number", "O58", "sum")), 0);
		assertEquals(5, Double.parseDouble(cell(open(menu, R.string.charges), "number", "K58", "sum")), 0);
		JournalActivity payments = (JournalActivity) open(menu, R.string.payments);
		assertEquals("sale", cell(payments, "number", "M58", "base_doc_type"));
		payments.openDocument(num(db, "select _id from doc_payments where number = 'M58'"));
		DocumentActivity paymentScreen = (DocumentActivity) AppRunner.follow(payments);
		assertEquals("M58", paymentScreen.getModel().getTable().getNumber());
	}
}
