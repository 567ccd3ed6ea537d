/*
 * Static helpers for the local database and the exchange screens. clearDb empties business data
 * inside a single transaction and reports the result in a dialog, using removeMetaDataTables to
 * empty every document table after its subtables. getExchangeDataTabsItemsInfo builds the import
 * and export entries. fillDicitonariesData seeds the dictionary and currency tables only when each
 * is empty, so repeated calls add no duplicates. No state is kept between calls.
 */
package com.quavera.smartbusiness;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.quavera.smartbusiness.activities.ExportDocsActivity;
import com.quavera.smartbusiness.activities.ImportReference;
import com.quavera.smartbusiness.addons.integrationmanager.ExportDataAddonIntegrationManager;
import com.quavera.smartbusiness.data.references.DictionaryValuesTable;
import com.quavera.smartbusiness.data.references.ValutaTable;
import com.obnoria.erp.dao.EmptyTableDao;
import com.obnoria.erp.data.Addon;
import com.obnoria.erp.data.EmptyTable;
import com.obnoria.erp.helpers.AlertHelper;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.LiteErpOrmHelper;
import com.obnoria.erp.helpers.Logger;
import com.obnoria.erp.helpers.Utils;
import com.obnoria.erp.metadata.Document;
import com.obnoria.erp.metadata.Icon;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.MetadataTypes;
import com.obnoria.erp.metadata.MetadataWithTable;
import com.obnoria.erp.metadata.SubTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class SbDataItems {

	/**
	 * All deletes run through TransactionManager.callInTransaction, so an SQLException from any
	 * statement rolls back the whole batch and nothing is partly cleared; the user sees a success
	 * dialog or the failure's cause message.
	 */
	public static void clearDb(final Activity activity) {
		final LiteErpOrmHelper helper = LiteErp.getDbHelper();
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					SQLiteDatabase db = helper.getReadableDatabase();
					// Order is registers first, then documents with their subtables, then
					// reference tables, so rows are removed before the rows they point to.
					db.execSQL("delete from reg_debts_totals");
					db.execSQL("delete from reg_goods_stocks_totals");
					db.execSQL("delete from reg_debts");
					db.execSQL("delete from reg_goods_stocks");
					db.execSQL("delete from reg_debts_totals");
					db.execSQL("delete from reg_goods_stocks_totals");
					removeMetaDataTables(LiteErp.getMetadataManager().getDocuments().values(), db);
					// Price tables tied to items and counterparts are emptied before ref_items and
					// ref_counterparts.
					db.execSQL("delete from  ref_counterpart_last_item_prices");
					db.execSQL("delete from  ref_items_prices");
					db.execSQL("delete from  ref_charges");
					db.execSQL("delete from  ref_items");
					db.execSQL("delete from  ref_counterparts");
					// Keeps the row with _id 1; with rows 1, 2 and 3 only row 1 remains. The same
					// rule applies to ref_prices below.
					db.execSQL("delete from  ref_stockrooms where [_id] > 1");
					db.execSQL("delete from  ref_prices where [_id] > 1");
					return null;
				}
			});
			// Reached only when the transaction returned without an exception, that is, after
			// commit.
			AlertHelper.showSimpleTextOkDialog(activity, Utils.getLocaleString(R.string.clear_db_text),
					Utils.getLocaleString(R.string.clear_db_success_done), null);
		} catch (SQLException e) {
			// Shows the message of the exception's cause followed by a newline, then logs the full
			// exception.
			AlertHelper.showSimpleTextOkDialog(activity, Utils.getLocaleString(R.string.clear_db_text), e.getCause()
					.getMessage() + "\n", null);
			Logger.exception(e);
		}
	}

	/**
	 * For each metadata entry, deletes all rows from its table; for documents, first deletes from
	 * their subtables, in reverse of their metadata order (route tasks before route trade points).
	 */
	protected static void removeMetaDataTables(Collection<? extends MetadataWithTable> meta, SQLiteDatabase db) {
		// Entries that are not documents, or documents whose subtable list is null, get only their
		// own table emptied.
		for (MetadataWithTable metadataWithTable : meta) {
			// The subtables are emptied before their parent document table, last listed first: route
			// trade points refer to their route, their tasks to the points, and foreign keys are enforced.
			if (metadataWithTable instanceof Document && ((Document) metadataWithTable).getSubTables() != null) {
				// Reversing a copy leaves the document's own subtable order untouched for other
				// callers.
				List<SubTable> tables = new ArrayList<SubTable>(((Document) metadataWithTable).getSubTables());
				Collections.reverse(tables);
				for (SubTable table : tables)
					db.execSQL("delete from {tbl}".replace("{tbl}", LiteErpOrmHelper.getTableName(table.getTableClass())));
			}
			// The parent table goes last, after all of its subtables are empty.
			db.execSQL("delete from {tbl}"
					.replace("{tbl}", LiteErpOrmHelper.getTableName(metadataWithTable.getTableClass())));
		}
	}

	/**
	 * Builds a new list on each call; entries are added import first, then export, the reverse of
	 * the order in which they are built.
	 */
	public static List<MetadataBase> getExchangeDataTabsItemsInfo() {

		List<MetadataBase> tabsToReturn = new ArrayList<MetadataBase>();

		// Export data
		MetadataBase exportData = new MetadataBase(MetadataTypes.METADATA_USEABLE);
		exportData.setActivityClass(ExportDocsActivity.class);
		exportData.setIcon(new Icon(R.string.docs_export, R.drawable.docs_export, true));
		// Only the export entry carries an addon; the import entry has an activity and icon but
		// none.
		exportData.addAddon(new Addon("export_data", ExportDataAddonIntegrationManager.class, true, false));

		// Import reference
		MetadataBase importData = new MetadataBase(MetadataTypes.METADATA_USEABLE);
		importData.setActivityClass(ImportReference.class);
		importData.setIcon(new Icon(R.string.docs_import, R.drawable.docs_import, true));

		tabsToReturn.add(importData);
		tabsToReturn.add(exportData);

		return tabsToReturn;
	}

	/**
	 * Each table is seeded only when countOf() is 0, so even one existing row skips that table's
	 * whole seed. The inserts are not in a transaction, so a failure partway leaves some rows, the
	 * table counts as non-empty, and later calls do not finish it. An exception from the
	 * dictionary table also skips the currency table.
	 */
	public static void fillDicitonariesData() {
		try {
			EmptyTableDao daoModel = LiteErp.getConfiguration().getOrmManager()
					.getTableDaoInstance(DictionaryValuesTable.class);
			Dao<EmptyTable, Long> dao = daoModel.getDao();
			if (dao.countOf() == 0) {
				// The third argument is the shown label: the tab separator is stored as "\t" and
				// labelled "tab".
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.CSV_SEPARATORS, ",", ","));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.CSV_SEPARATORS, ";", ";"));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.CSV_SEPARATORS, "\t", "tab"));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.CSV_SEPARATORS, ":", ":"));

				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.FILE_ENCODINGS, "windows-1251",
						"windows-1251"));
				// For the Xml.Encoding entries, toString() supplies both the stored value and the
				// label.
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.FILE_ENCODINGS, Xml.Encoding.UTF_8
						.toString(), Xml.Encoding.UTF_8.toString()));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.FILE_ENCODINGS, Xml.Encoding.UTF_16
						.toString(), Xml.Encoding.UTF_16.toString()));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.FILE_ENCODINGS, Xml.Encoding.ISO_8859_1
						.toString(), Xml.Encoding.ISO_8859_1.toString()));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.FILE_ENCODINGS, Xml.Encoding.US_ASCII
						.toString(), Xml.Encoding.US_ASCII.toString()));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.FILE_ENCODINGS, "Unicode", "Unicode"));

				// The stored value is a fixed code, while the label is read from resources now, so
				// it stays in whichever locale is active at seeding time.
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.TYPES_OF_PRICES, "ALL_PRICE", Utils
						.getLocaleString(R.string.for_all_price_types)));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.TYPES_OF_PRICES, "ONLY_PRICE", Utils
						.getLocaleString(R.string.for_price_only)));
				dao.create(new DictionaryValuesTable(Constants.DicitonariesKeys.TYPES_OF_PRICES, "ONLY_BASE_PRICE",
						Utils.getLocaleString(R.string.for_base_price_only)));
			}

			// Reuses the same dao variable, because getDao() returns Dao<EmptyTable, Long> for
			// this table as well.
			dao = LiteErp.getConfiguration().getOrmManager().getTableDaoInstance(ValutaTable.class).getDao();
			if (dao.countOf() == 0) {
				// The setters return the ValutaTable itself, which is why the calls can be chained
				// straight into create.
				dao.create(new ValutaTable().setCode("USA").setName(Utils.getLocaleString(R.string.dollar_name)));
				dao.create(new ValutaTable().setCode("EUR").setName(Utils.getLocaleString(R.string.euro_name)));
			}
		} catch (Exception e) {
			// Any exception, not just SQLException, is logged and swallowed, so callers never see
			// a seeding failure.
			Logger.exception(e);
		}

	}
}
