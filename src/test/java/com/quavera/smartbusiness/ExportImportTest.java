/*
 * Drives the import and export screens under Robolectric, with a fresh temporary folder handed to
 * SyncTest.startApp as the Dropbox folder. One test writes an items CSV to the app's import folder
 * and imports it with "update and insert". It then checks the journal's note on an unknown price
 * column, the new rows and the changed and unchanged prices. A second test walks the Dropbox
 * import through its refusals: no file, no action, then a CSV with no code column. The export test
 * adds sales, unlocks the export add-on and exports new sales twice, once to the SD card and once
 * to Dropbox, comparing each UTF-16 file line by line with the database.
 */
package com.quavera.smartbusiness;

import static com.quavera.smartbusiness.SyncTest.choose;
import static com.quavera.smartbusiness.SyncTest.clickThumb;
import static com.quavera.smartbusiness.SyncTest.counterpart;
import static com.quavera.smartbusiness.SyncTest.items;
import static com.quavera.smartbusiness.SyncTest.newDoc;
import static com.quavera.smartbusiness.SyncTest.one;
import static com.quavera.smartbusiness.SyncTest.rows;
import static com.quavera.smartbusiness.SyncTest.waitForTextDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.obnoria.erp.widgets.ValueListSpinner;
import com.quavera.smartbusiness.activities.ExportDocsActivity;
import com.quavera.smartbusiness.activities.ImportReference;
import com.quavera.smartbusiness.activities.MainMenu;
import com.quavera.smartbusiness.helpers.SbLiteErp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** Export of journals as CSV files and import of catalogues from CSV files (SD card or Dropbox). */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	/**
	 * JUnit gives each test its own empty folder and deletes it afterwards, so Dropbox files never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File dropbox;
	Activity menu;

	@Before
	public void setUp() throws Exception {
		// The folder must exist before startApp, which takes it as the Dropbox location.
		dropbox = tmp.newFolder("dropbox");
		menu = SyncTest.startApp(dropbox);
	}

	static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	ImportReference openImport() {
		clickThumb(menu, R.string.docs_import);
		return (ImportReference) AppRunner.follow(menu);
	}

	/** Items (first entry), then the action at actionPosition: insert, update, update and insert. */
	static void chooseItemsAction(ImportReference screen, int actionPosition) {
		// The chooser opens twice: position 0 of the first list is items, and the second list
		// holds the action.
		screen.findViewById(R.id.tvChooseImportAction).performClick();
		choose(0);
		choose(actionPosition);
	}

	static String runImport(ImportReference screen) {
		// The latest dialog is noted before the click so that waitForTextDialog can wait for a
		// newer one and not match a dialog still showing from an earlier step.
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btnImport).performClick();
		assertEquals(screen.getString(R.string.import_finished_msg), waitForTextDialog(before));
		return ((TextView) screen.findViewById(R.id.tvImportJournal)).getText().toString();
	}

	static String price(String item, String price) {
		return one("select ip.price_value from ref_items_prices ip join ref_items i on i._id = ip.item_id"
				+ " join ref_prices p on p._id = ip.price_id where i.code = '" + item + "' and p.code = '" + price + "'");
	}

	@Test
	public void csvOfThreeItemsImportsAndUpdatesPrices() throws Exception {
		// The CSV has no purchase price column, so this value is kept to show later that the
		// import left it alone.
		String purchase = price("1001", "purchase_price");
		long itemsBefore = Long.parseLong(one("select count(*) from ref_items"));
		// The header names price columns with a "price_" prefix: "retail" exists and "nosuch" does
		// not. Row 1001 already exists and is updated, 9001 and 9002 are new, and 9002 has an
		// empty parent.
		Files.write(new File(SbLiteErp.getConfiguration().getAppFolder("import/"), "items.csv").toPath(), (
				"code,name,parent,group,packaging,bar_code,description,price_retail,price_nosuch\n"
						+ "1001,Still water,G001,0,12,4600000010017,Still,0.99,1\n"
						+ "9001,Green tea,G001,0,10,4600000090017,Tea,2.5,1\n"
						+ "9002,Coffee,,0,8,4600000090024,Ground,3.75,1\n").getBytes("UTF-8"));
		ImportReference screen = openImport();
		// Position 2 is "update and insert", so the existing item changes and the unknown codes
		// are added.
		chooseItemsAction(screen, 2);
		screen.findViewById(R.id.tvChooseFileToImport).performClick();
		// The chooser lists files from the import folder, and items.csv is the only one written
		// there.
		choose(0);
		String journal = runImport(screen);

		// The message is a template: only the text before "{codes}" is kept, with "{nocodes}"
		// filled in as "nosuch", so the journal must name the unknown price column.
		String unknown = menu.getString(R.string.import_not_found_prices);
		assertTrue(journal, journal.contains(unknown.substring(0, unknown.indexOf("{codes}")).replace("{nocodes}", "nosuch")));
		// Three rows but only two new items: 9001 and 9002 are inserted, while 1001 is updated in
		// place and not duplicated.
		assertEquals(itemsBefore + 2, Long.parseLong(one("select count(*) from ref_items")));
		assertEquals("Still water", one("select name from ref_items where code = '1001'"));
		assertEquals("G001", one("select parent from ref_items where code = '9001'"));
		assertEquals("0.99", price("1001", "retail"));
		assertEquals(purchase, price("1001", "purchase_price"));
		assertEquals("2.5", price("9001", "retail"));
		assertEquals("3.75", price("9002", "retail"));
	}

	@Test
	public void importFromDropboxRefusesMissingChoicesAndCsvWithoutCode() throws Exception {
		String itemsBefore = one("select count(*) from ref_items");
		ImportReference screen = openImport();
		((ValueListSpinner) screen.findViewById(R.id.vlImportStorages)).setSelection(1); // Dropbox
		AppRunner.idle();
		screen.findViewById(R.id.tvChooseFileToImport).performClick(); // not linked: signs in
		// The dialog is noted only after the sign-in click, so the wait below sees the message
		// from the second click.
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.tvChooseFileToImport).performClick();
		assertEquals(menu.getString(R.string.no_dbx_csv_files_for_import_msg), waitForTextDialog(before));

		File csv = new File(dropbox, "import/bad.csv");
		// mkdirs must return true because the import subfolder does not exist yet in the fresh
		// Dropbox folder.
		assertTrue(csv.getParentFile().mkdirs());
		Files.write(csv.toPath(), "name,parent,group,packaging,bar_code,description\nTea,,0,1,,\n".getBytes("UTF-8"));
		before = ShadowDialog.getLatestDialog();
		// The earlier file chooser found nothing, so no file is chosen yet and the import stops
		// with the file error.
		screen.findViewById(R.id.btnImport).performClick();
		assertEquals(menu.getString(R.string.import_select_file_error), waitForTextDialog(before));
		screen.findViewById(R.id.tvChooseFileToImport).performClick();
		choose(0);
		before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btnImport).performClick();
		// Now a file is chosen but no action, so the action error comes next; the two checks
		// depend on this order.
		assertEquals(menu.getString(R.string.import_select_action_error), waitForTextDialog(before));

		chooseItemsAction(screen, 0);
		String journal = runImport(screen);
		// The journal must begin with the template text before its first placeholder, followed by
		// "code ", the field the file lacks.
		assertTrue(journal, journal.startsWith(menu.getString(R.string.import_fields_error_desc)
				.substring(0, menu.getString(R.string.import_fields_error_desc).indexOf('{')) + "code "));
		assertTrue(journal, journal.contains("code, name, parent, group, packaging, bar_code, description"));
		// The refused file inserts nothing, so the count, compared as the query's string, is
		// unchanged.
		assertEquals(itemsBefore, one("select count(*) from ref_items"));
	}

	/** Exports the chosen journal's new documents to the target at targetPosition (SD card, e-mail, Dropbox). */
	static void export(ExportDocsActivity screen, int targetPosition) {
		screen.findViewById(R.id.tvExportTo).performClick();
		choose(targetPosition);
		// Dropbox, position 2, is not linked yet, so the first export click only signs in.
		if (targetPosition == 2) {
			screen.findViewById(R.id.btnExport).performClick(); // not linked: signs in
		}
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.btnExport).performClick();
		// The export asks which data to send; position 1 is new documents only, so records already
		// sent are skipped.
		choose(1); // new data only
		assertTrue(waitForTextDialog(before).startsWith(screen.getString(R.string.export_process_finished)));
	}

	/** Checks the file holds the header and one line per sale item, in journal order, for the sales of the query. */
	static void assertSalesLines(File file, String salesWhere) throws Exception {
		// One expected row per sale line, ordered by sale id then line id, which is the order the
		// file must follow.
		List<String[]> expected = rows("select s.number, c.name, si.name, si.sum from doc_sales s"
				+ " join ref_counterparts c on c._id = s.counterpart_id join doc_sales_items si on si.doc_id = s._id"
				+ " where " + salesWhere + " order by s._id, si._id");
		// The file is read as UTF-16. String.split drops trailing empty strings, so a final
		// newline adds no line to the count.
		String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-16").split("\n");
		assertEquals(1 + expected.size(), lines.length);
		for (int i = 0; i < expected.size(); i++) {
			String[] e = expected.get(i);
			String line = lines[i + 1];
			// Each value is quoted and separated by tabs, and each line must have as many fields
			// as the header.
			assertEquals(line, lines[0].split("\t").length, line.split("\t").length); // one value per header
			assertTrue(line, line.startsWith("\"" + e[0] + "\"\t"));
			assertTrue(line, line.contains("\t\"" + e[1] + "\"\t"));
			assertTrue(line, line.contains("\t\"" + e[2] + "\"\t"));
			// The sum is the last field, with two decimals in US format: a stored 54 must appear
			// as "54.00".
			assertTrue(line, line.endsWith("\t\"" + String.format(Locale.US, "%.2f", Double.parseDouble(e[3])) + "\""));
		}
	}

	@Test
	public void salesExportedAsCsvMatchJournalAndAreMarkedSent() throws Exception {
		// Three items make three sale lines in two sales (two lines and one line), so sales_1.csv
		// should hold a header and three lines.
		long[] item = items(3);
		newDoc("sale", counterpart(), item[0], item[1]);
		newDoc("sale", counterpart(), item[2]);
		// The export thumbnail stays hidden until the export_data trial starts, so clickThumb is
		// expected to throw here.
		try {
			clickThumb(menu, R.string.docs_export);
			fail("export is shown before its add-on is tried");
		} catch (AssertionError expected) {
		}
		SyncTest.startTrial("export_data");
		((MainMenu) menu).reloadMenuItems();
		clickThumb(menu, R.string.docs_export);
		ExportDocsActivity screen = (ExportDocsActivity) AppRunner.follow(menu);
		((ValueListSpinner) screen.findViewById(R.id.vlDocsToExport)).setSelection("sales");
		AppRunner.idle();
		// No target has been chosen yet, so the export stops with an alert rather than writing a
		// file.
		screen.findViewById(R.id.btnExport).performClick();
		assertEquals(menu.getString(R.string.export_not_selected_when_data_export_to), latestAlert());

		export(screen, 0);
		assertSalesLines(new File(SbLiteErp.getConfiguration().getAppFolder("export"), "sales_1.csv"), "1 = 1");
		// The smallest send_status is 1, so no exported sale is left at a lower status.
		assertEquals("1", one("select min(send_status) from doc_sales"));

		long third = newDoc("sale", counterpart(), item[1]);
		// Only the sale added after the first export counts as new, so sales_2.csv must hold just
		// its line.
		export(screen, 2); // Dropbox: only the new sale
		assertSalesLines(new File(dropbox, "export/sales_2.csv"), "s._id = " + third);
		assertEquals("1", one("select min(send_status) from doc_sales"));
	}
}
