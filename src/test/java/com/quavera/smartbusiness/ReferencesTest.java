/*
 * Drives the catalogue screens the way a user would, under Robolectric, on the seed rows of a
 * fresh install. Each test opens a catalogue from the main menu's thumbnails. It then taps rows,
 * long-presses for context menus, fills dialog fields, and checks both the list shown and the
 * database through SQL counts. Most helpers that start UI work end in settle(), which advances the
 * main looper and also sleeps in real time so the list's cursor threads can post their results.
 * names() reads the table's cursor rather than its views. row(), tap() and contextItem() lay the
 * screen out first, so list children exist at real coordinates.
 */
package com.quavera.smartbusiness;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.obnoria.erp.activities.ReferenceActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.data.RelatedReferenceTable;
import com.obnoria.erp.data.ValueListTable;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.metadata.Layout;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.metadata.Reference;
import com.obnoria.erp.models.ReferenceModel;
import com.obnoria.erp.settings.ReferenceImageSettings;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;
import com.obnoria.erp.widgets.tabletree.Cell;
import com.obnoria.erp.widgets.tabletree.TableTreeLayout;
import com.obnoria.erp.widgets.tabletree.TextCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Catalogues (references) and their table view, each job run from the main menu's references
 * group on the seed rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferencesTest {

	/**
	 * Runs before every test, so each one starts from what AppRunner.freshInstall sets up rather
	 * than from rows or column settings an earlier test changed.
	 */
	@Before
	public void ownDatabase() {
		AppRunner.freshInstall();
	}

	// ------------------------------------------------------------------ helpers

	static ReferenceActivity<?> open(String name) {
		// Looks through every thumbnail of every accordion group for one whose data is metadata
		// with exactly this name, clicks it as a tap would, and returns the screen that click
		// starts; the first match wins.
		Activity menu = AppRunner.start();
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		MainMenuAccordionListAdapter groups = accordion.getAdapter();
		for (int g = 0; g < groups.getCount(); g++) {
			for (ThumbnailMenuActivity.Thumbnail item : groups.getItem(g)) {
				// Thumbnails whose data is not metadata are skipped; the name comparison is
				// case-sensitive.
				if (item.getData() instanceof MetadataBase && name.equals(((MetadataBase) item.getData()).getName())) {
					item.onClickListener.onClick(item);
					return follow(menu);
				}
			}
		}
		// Reached only when no group holds a matching thumbnail, so a misspelt catalogue name
		// fails here rather than later.
		throw new AssertionError("no thumbnail " + name);
	}

	static ReferenceActivity<?> follow(Activity from) {
		// The cast fails with ClassCastException if the started screen is not a catalogue;
		// settle() then lets its list load before the caller reads it.
		ReferenceActivity<?> a = (ReferenceActivity<?>) AppRunner.follow(from);
		settle();
		return a;
	}

	/** Runs the main looper (frames included) while the list's cursor threads work. */
	static void settle() {
		// Eight rounds of 20 ms looper time and 10 ms real sleep: looper time runs posted frames
		// and callbacks, while the real sleep lets the cursor threads, which run on wall-clock
		// time, finish and post back. One call gives them about 80 ms of real time.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of letting the test go on with a
				// half-loaded list.
				throw new AssertionError(e);
			}
		}
		AppRunner.idle();
	}

	static TableTreeLayout table(Activity a) {
		return a.findViewById(R.id.table_view);
	}

	static List<String> names(Activity a) {
		settle();
		// the list's progress bar shows while its cursor thread runs (real time: the thread's)
		View progress = table(a).findViewById(R.id.progress_bar);
		// Waits at most 30 s of wall-clock time; if the bar is still visible after that, the
		// cursor is read as it stands and the assertions decide.
		for (long end = System.currentTimeMillis() + 30000; progress.getVisibility() == View.VISIBLE
				&& System.currentTimeMillis() < end; ) {
			settle();
		}
		// Reads rows from the cursor, not from drawn views, so rows beyond the 800 px screen still
		// count, in the cursor's order; a cursor without a "name" column makes getColumnIndex
		// return -1 and getString fail.
		Cursor c = table(a).getCursor();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			names.add(c.getString(c.getColumnIndex("name")));
		}
		return names;
	}

	/** Measures, lays out and draws the screen, as Android does before the user touches it. */
	static void draw(Activity a) {
		// Without this measure and layout pass the list has no child views, and
		// getLocationOnScreen reports zeros, so row() and tap() would find nothing to touch.
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	static View row(Activity a, String name) {
		// The index comes from the cursor, then is turned into a child index by subtracting the
		// first visible position: with the list scrolled to 0, "Shops" at position 1 is child 1. A
		// row that does not fit on screen gives null.
		int position = names(a).indexOf(name);
		assertTrue(name, position >= 0);
		draw(a);
		ListView list = table(a).getChildrenView();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static List<String> cells(View row) {
		List<String> texts = new ArrayList<>();
		// getCells is called by reflection on the row view, and each cell is cast to TextCell, so
		// a row holding another kind of cell throws ClassCastException.
		for (Object cell : (List<?>) ReflectionHelpers.callInstanceMethod(row, "getCells")) {
			texts.add(((TextCell) cell).getText());
		}
		return texts;
	}

	/** A touch at screen coordinates, delivered from the window's root as Android does. */
	static void touch(View v, int action, float x, float y) {
		// The event has down time 0 and the current uptime as event time; dispatching from the
		// root lets the view tree route it to whichever view lies under the point.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A finger tap on the first cell of the row. */
	static void tap(Activity a, String name) {
		View r = row(a, name);
		int[] at = new int[2];
		r.getLocationOnScreen(at);
		ListView list = table(a).getChildrenView();
		// The point lies 10 px right of and 5 px below the row's top-left corner, inside its first
		// cell. DOWN and UP at the same spot make a tap rather than a drag.
		touch(list, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 5);
		touch(list, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 5);
		settle();
	}

	/** Long press on the row, then the context menu item with that title. */
	static void contextItem(Activity a, String name, CharSequence title) {
		// The context menu appears as an AlertDialog list; its items are matched by their string
		// form against the title, and the first match is clicked.
		table(a).getChildrenView().showContextMenuForChild(row(a, name));
		settle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (title.toString().equals(menu.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	static void menu(Activity a, int id) {
		// Triggers the options menu item with this id directly, without opening the menu.
		shadowOf(a).clickMenuItem(id);
		settle();
	}

	static Dialog dialog() {
		settle();
		// Returns the dialog shown last, which may be one an earlier step opened if the action
		// showed none.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Searches the dialog's whole view tree for an EditText whose hint equals the label with every
	 * colon removed; for example, a label "Width:" matches the hint "Width". The first match in
	 * tree order is returned.
	 */
	static EditText field(Dialog d, String hint) {
		List<View> views = new ArrayList<>();
		collect(d.getWindow().getDecorView(), views);
		for (View v : views) {
			if (v instanceof EditText && ((EditText) v).getHint() != null
					&& hint.replace(":", "").equals(((EditText) v).getHint().toString())) {
				return (EditText) v;
			}
		}
		throw new AssertionError("no field " + hint);
	}

	static void collect(View v, List<View> out) {
		// Pre-order: a parent is added before its children, so field() finds outer fields first.
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static void ok(Dialog d) {
		// Clicks the view with id btn_ok inside this dialog; a dialog without one throws
		// NullPointerException.
		d.findViewById(R.id.btn_ok).performClick();
		settle();
	}

	/** Text of the validation error dialog the form shows, closed after reading. */
	static String formError() {
		// The validation message is taken to be the latest dialog. It is dismissed after reading
		// so that the form under it can be filled and confirmed again.
		Dialog error = dialog();
		String text = ((TextView) error.findViewById(R.id.text)).getText().toString().trim();
		error.dismiss();
		return text;
	}

	static String alert() {
		// Throws ClassCastException if the latest dialog is a plain Dialog rather than an
		// AlertDialog.
		return shadowOf((AlertDialog) dialog()).getMessage().toString();
	}

	static void removeRow(Activity a, String name) {
		contextItem(a, name, a.getString(R.string.ref_remove));
		// The latest AlertDialog at this point is the removal confirmation the context item
		// opened, not the context menu itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static long count(String sql) {
		// Used both for row counts and for single stored values such as a column width.
		return StartEnvironmentTest.count(sql);
	}

	static void selectField(Spinner fields, String column) {
		for (int i = 0; i < fields.getAdapter().getCount(); i++) {
			// Adapter items are ValueListTable entries matched by their value, the column name,
			// not by the text the spinner shows.
			if (column.equals(((ValueListTable) fields.getAdapter().getItem(i)).getValue())) {
				fields.setSelection(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no filter field " + column);
	}

	// ------------------------------------------------------------------ jobs

	/** Seed rows drawn as cells; a group goes one level down, the breadcrumb up; hierarchy off/on. */
	@Test
	public void listShowsSeedRowsAndWalksTheHierarchy() {
		// The top level holds one element and one group, and the row's first two cells are its
		// code and then its name.
		ReferenceActivity<?> a = open("counterparts");
		assertEquals(asList("Fresh Foods Ltd", "Shops"), names(a));
		assertEquals(asList("C04", "Fresh Foods Ltd"), cells(row(a, "Fresh Foods Ltd")).subList(0, 2));

		// Tapping a group lists its children, and the parents view shows one breadcrumb holding
		// "Shops"; clicking that breadcrumb returns to the top level.
		tap(a, "Shops");
		assertEquals(asList("City market", "Corner shop"), names(a));
		ListView parents = table(a).getParentsView();
		assertEquals(1, parents.getAdapter().getCount());
		assertTrue(cells(parents.getAdapter().getView(0, null, parents)).contains("Shops"));
		parents.performItemClick(parents.getChildAt(0), 0, 0);
		assertEquals(asList("Fresh Foods Ltd", "Shops"), names(a));

		// With the hierarchy off, only elements are listed flat, the group "Shops" is gone and so
		// is the breadcrumb; a second toggle restores the grouped top level.
		menu(a, R.id.hierarchy);
		assertEquals(asList("City market", "Corner shop", "Fresh Foods Ltd"), names(a));
		assertEquals(View.GONE, parents.getVisibility());
		menu(a, R.id.hierarchy);
		assertEquals(asList("Fresh Foods Ltd", "Shops"), names(a));
	}

	/** The dialog's text filter narrows the list, clear restores it; the name box filters by name. */
	@Test
	public void filterNarrowsTheListAndClearingRestoresIt() {
		ReferenceActivity<?> a = open("counterparts");
		// The hierarchy is turned off first, so the filter reaches elements inside the group.
		menu(a, R.id.hierarchy);
		menu(a, R.id.filter);
		Dialog d = dialog();
		selectField(d.findViewById(R.id.fields), "name");
		((TextView) d.findViewById(R.id.filter_text)).setText("market");
		ok(d);
		assertEquals(asList("City market"), names(a));
		// The filter panel's text ends with the value filtered on.
		assertTrue(((TextView) a.findViewById(R.id.filter_panel).findViewById(R.id.filter_text)).getText().toString().endsWith("market"));

		a.findViewById(R.id.btn_clear_filter).performClick();
		assertEquals(asList("City market", "Corner shop", "Fresh Foods Ltd"), names(a));

		EditText byName = a.findViewById(R.id.etFilterByName);
		// The name box filters as the text changes, with no OK; setting it to empty restores all
		// three elements.
		byName.setText("Fresh");
		assertEquals(asList("Fresh Foods Ltd"), names(a));
		byName.setText("");
		assertEquals(asList("City market", "Corner shop", "Fresh Foods Ltd"), names(a));
		// with the hierarchy on, groups stay listed so that the user can go into them
		menu(a, R.id.hierarchy);
		byName.setText("Corner");
		// "Fresh Foods Ltd" does not match, so only the group holding "Corner shop" is left;
		// inside it the name filter still applies.
		assertEquals(asList("Shops"), names(a));
		tap(a, "Shops");
		assertEquals(asList("Corner shop"), names(a));
	}

	/** Long click on a header cell opens its column settings; bad numbers are refused; changes persist. */
	@Test
	public void columnSettingsRefuseBadNumbersAndPersist() {
		ReferenceActivity<?> a = open("counterparts");
		// The layout pass gives the header cells their x positions, which the touch below uses.
		draw(a);
		View header = a.findViewById(R.id.header);
		int[] at = new int[2];
		header.getLocationOnScreen(at);
		for (Object cell : (List<?>) ReflectionHelpers.callInstanceMethod(header, "getCells")) {
			if ("name".equals(((Cell) cell).getTag())) {
				// The touch lands 5 px into the name cell. Only ACTION_DOWN is sent and the looper
				// then runs for a second, so the finger stays down long enough to count as a long
				// press.
				float x = at[0] + (int) ReflectionHelpers.getField(cell, "x") + 5;
				touch(header, MotionEvent.ACTION_DOWN, x, at[1] + 5);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
		Dialog d = dialog();
		String width = a.getString(R.string.column_width);
		String position = a.getString(R.string.column_num);
		// The name column starts at width 200.
		assertEquals("200", field(d, width).getText().toString());

		field(d, width).setText("abc");
		ok(d);
		assertEquals(a.getString(R.string.validation_width_is_numeric), formError());
		field(d, width).setText("150");
		field(d, position).setText("x");
		ok(d);
		assertEquals(a.getString(R.string.validation_number_column_is_numeric), formError());
		// The refused saves left the stored width at 200: nothing is written until every field
		// passes.
		assertEquals(200, count("select width from column_settings where layout='ref_counterparts' and column_name='name'"));
		field(d, position).setText("1");
		ok(d);
		// Position 1 is accepted and the dialog closes, so the save went through.
		assertFalse(d.isShowing());
		a.finish();

		a = open("counterparts");
		// The reopened screen reads the stored width of 150.
		assertEquals(150, table(a).getColumnSettings().getColumn("name").getWidth());
		// moving name to the front stores code, which moved one place back, too
		assertEquals(2, count("select position from column_settings where layout='ref_counterparts' and column_name='code'"));
	}

	/** The item card shows the item's picture; the editor saves prices per price type. */
	@Test
	public void itemCardShowsPictureAndEditorSavesPrices() throws Exception {
		// The app is started first so the database exists. Item 3 gets 12 counted into stockroom 1
		// (direction 1) and 2 out of stockroom 2 (direction -1), which the row below shows as a
		// rest of 10.00.
		AppRunner.start();
		LiteErp.getDbHelper().getWritableDatabase().execSQL("insert into reg_goods_stocks_totals "
				+ "(item_id, stockroom_id, count, sum, direction) values (3, 1, 12, 4.2, 1), (3, 2, 2, 0.7, -1)");
		ReferenceActivity<?> a = open("items");
		assertEquals(asList("Beverages", "Snacks", "Chocolate bar 50 g"), names(a));
		ReferenceImageSettings images = (ReferenceImageSettings) LiteErp.getConfiguration().getSettingsManager()
				.getSettingsInstance("PRODUCT_IMAGES_SETTINGS");
		// The picture folder comes from the image settings and is created if it is missing.
		File dir = new File(images.pathToItemsImages);
		assertTrue(dir.mkdirs() || dir.isDirectory());
		// The picture file is named by the item's code, 1001. "Orange juice 1 l" gets no file, so
		// its card shows a drawable with a null bitmap.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "1001.png"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		tap(a, "Beverages");
		// code, name, rest, then one column per price type
		assertEquals(asList("1001", "Mineral water 0.5 l", "10.00", "0.35", "0.60", "0.50"),
				cells(row(a, "Mineral water 0.5 l")).subList(0, 6));
		contextItem(a, "Mineral water 0.5 l", a.getString(R.string.reference_card));
		Dialog card = dialog();
		assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgvDetail)).getDrawable()).getBitmap());
		assertTrue(((TextView) card.findViewById(R.id.tv_reference_detail_info)).getText().toString()
				.contains("Retail price: 0.60"));
		card.dismiss();
		contextItem(a, "Orange juice 1 l", a.getString(R.string.reference_card));
		assertEquals(null, ((BitmapDrawable) ((ImageView) dialog().findViewById(R.id.imgvDetail)).getDrawable()).getBitmap());
		dialog().dismiss();

		contextItem(a, "Mineral water 0.5 l", a.getString(R.string.ref_edit));
		Dialog editor = dialog();
		// The editor shows the retail price as 0.6, without the list's two decimals.
		assertEquals("0.6", field(editor, "Retail price").getText().toString());
		field(editor, "Retail price").setText("0.65");
		ok(editor);
		// Checking round(price_value*100) = 65 avoids comparing a floating price with 0.65.
		assertEquals(65, count("select round(price_value*100) from ref_items_prices where item_id=3 and price_id=2"));
		assertTrue(cells(row(a, "Mineral water 0.5 l")).contains("0.65"));
	}

	/** Code and name are checked (required, unique, price name not "."); a good element is stored. */
	@Test
	public void addingAnElementChecksCodeAndName() {
		ReferenceActivity<?> a = open("counterparts");
		// A new counterpart's code is prefilled as "sb_5", and the code field is single-line.
		menu(a, R.id.new_ref);
		Dialog d = dialog();
		String code = a.getString(R.string.column_code);
		String name = a.getString(R.string.column_name);
		assertEquals("sb_5", field(d, code).getText().toString());
		assertEquals(0, field(d, code).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		field(d, code).setText("");
		field(d, name).setText("Kiosk");
		ok(d);
		assertEquals(a.getString(R.string.validation_field_code), formError());
		field(d, code).setText("C04");
		ok(d);
		// A code already used ("C04") is refused with the same message as an empty one.
		assertEquals(a.getString(R.string.validation_field_code), formError());
		field(d, code).setText("C10");
		field(d, name).setText(" ");
		ok(d);
		assertEquals(a.getString(R.string.validation_field_name_required), formError());
		// The three refusals stored nothing; the table still holds its 4 seed rows.
		assertEquals(4, count("select count(*) from ref_counterparts"));
		field(d, name).setText("Kiosk");
		ok(d);
		assertFalse(d.isShowing());
		// "group" is quoted because it is an SQL keyword; the new element is stored at the top
		// level as a non-group, and the list shows it in name order.
		assertEquals(1, count("select count(*) from ref_counterparts where code='C10' and name='Kiosk' and \"group\"=0"));
		assertEquals(asList("Fresh Foods Ltd", "Kiosk", "Shops"), names(a));
		a.finish();

		a = open("prices");
		// Price types are added through the add image rather than the options menu.
		a.findViewById(R.id.ivAddMenuImage).performClick();
		d = dialog();
		field(d, code).setText("promo");
		field(d, name).setText(".");
		ok(d);
		assertEquals(a.getString(R.string.validation_field_price_name_required), formError());
		// The name "." is refused for a price type, and the table keeps its 3 rows.
		assertEquals(3, count("select count(*) from ref_prices"));
	}

	/** A group's new code is given to its children. */
	@Test
	public void editingAGroupCodeMovesItsChildren() {
		ReferenceActivity<?> a = open("counterparts");
		contextItem(a, "Shops", a.getString(R.string.ref_edit));
		Dialog d = dialog();
		EditText code = field(d, a.getString(R.string.column_code));
		assertEquals("C01", code.getText().toString());
		code.setText("C99");
		ok(d);
		// Changing the group's code from C01 to C99 rewrites the parent of both children, so none
		// still point to C01.
		assertEquals(2, count("select count(*) from ref_counterparts where parent='C99'"));
		assertEquals(0, count("select count(*) from ref_counterparts where parent='C01'"));
		tap(a, "Shops");
		// The group still opens on both children under its new code.
		assertEquals(asList("City market", "Corner shop"), names(a));
	}

	/** Price type 1 and stockroom 1 stay; a group with sub-groups stays; a group goes with its children. */
	@Test
	public void deletingRefusesBaseRowsAndGroupsWithSubGroups() {
		ReferenceActivity<?> a = open("prices");
		removeRow(a, "Purchase price");
		// The purchase price type cannot be removed; the list keeps all three types.
		assertEquals(a.getString(R.string.purchase_price_cant_delete), alert());
		assertEquals(asList("Purchase price", "Retail price", "Wholesale price"), names(a));
		a.finish();

		a = open("stockrooms");
		removeRow(a, "Main stockroom");
		// The base stockroom is refused as well, and both stockrooms remain.
		assertEquals(a.getString(R.string.text_stockroom_base_cant_delete), alert());
		assertEquals(2, count("select count(*) from ref_stockrooms"));
		a.finish();

		// Adds a sub-group "Kiosks" under the "Shops" group (C01) and one element inside it.
		LiteErp.getDbHelper().getWritableDatabase().execSQL("insert into ref_counterparts (code, name, parent, \"group\") "
				+ "values ('C05', 'Kiosks', 'C01', 1), ('C06', 'Station kiosk', 'C05', 0)");
		a = open("counterparts");
		removeRow(a, "Shops");
		assertEquals(a.getString(R.string.ref_remove_alert), alert());
		// Removing "Shops" is refused because it holds a sub-group: 4 seed rows plus the 2
		// inserted still make 6.
		assertEquals(6, count("select count(*) from ref_counterparts"));
		tap(a, "Shops");
		// "Kiosks" holds only an element, so removing it also removes that child; both codes are
		// gone.
		removeRow(a, "Kiosks");
		assertEquals(asList("City market", "Corner shop"), names(a));
		assertEquals(0, count("select count(*) from ref_counterparts where code in ('C05', 'C06')"));
	}

	/** Rows of a catalogue related to counterparts, as an exchange delivers them ("rel_ref_" table). */
	@DatabaseTable(tableName = "rel_ref_contacts")
	public static class ContactsTable extends RelatedReferenceTable {
		/**
		 * Adds nothing to RelatedReferenceTable except the table name ORMLite maps it to.
		 */
		private static final long serialVersionUID = 1L;
	}

	/**
	 * A related catalogue opens filtered by the counterpart it was opened from; its
	 * reference filter asks the counterparts for a record, which comes back to the filter.
	 */
	@Test
	public void relatedCatalogueOpensFilteredAndPicksACounterpart() throws Exception {
		// Counterparts are opened first so the app and database exist before the extra table is
		// created.
		ReferenceActivity<?> counterparts = open("counterparts");
		TableUtils.createTable(LiteErp.getDbHelper().getConnectionSource(), ContactsTable.class);
		// One contact belongs to counterpart C04 and two belong to C02, linked through
		// main_reference_code.
		LiteErp.getDbHelper().getWritableDatabase().execSQL("insert into rel_ref_contacts (main_reference_code, code, name) "
				+ "values ('C04', 'P1', 'Anna, buyer'), ('C02', 'P2', 'Ivan, owner'), ('C02', 'P3', 'Olga, cashier')");
		// The catalogue is registered by hand with counterparts as its parent reference, which is
		// why its name appears as an item in the counterparts' context menu.
		Reference<ContactsTable> contacts = new Reference<>();
		contacts.setName("rel_ref_contacts");
		contacts.setTableClass(ContactsTable.class);
		contacts.setModelClass(ReferenceModel.class);
		contacts.setActivityClass(ReferenceActivity.class);
		contacts.setParentReference("counterparts");
		Layout layout = new Layout();
		layout.setId(R.layout.related_reference);
		layout.setTitleId(R.string.counterparts);
		layout.setMenuId(R.menu.reference);
		contacts.setLayout(layout);
		LiteErp.getMetadataManager().getReferences().put(contacts.getName(), contacts);

		contextItem(counterparts, "Fresh Foods Ltd", "rel_ref_contacts");
		ReferenceActivity<?> related = follow(counterparts);
		// Opened from "Fresh Foods Ltd" (code C04), it lists only that counterpart's contact, and
		// the filter panel names the counterpart.
		assertEquals(asList("Anna, buyer"), names(related));
		assertTrue(((TextView) related.findViewById(R.id.filter_panel).findViewById(R.id.filter_text)).getText().toString()
				.endsWith("Fresh Foods Ltd"));

		((EditText) related.findViewById(R.id.etFilterByName)).setText("a");
		menu(related, R.id.filter);
		Dialog d = dialog();
		// the dialog opens on the filter in force: the name box's
		assertEquals("name", ((ValueListTable) ((Spinner) d.findViewById(R.id.fields)).getSelectedItem()).getValue());
		assertEquals("a", ((TextView) d.findViewById(R.id.filter_text)).getText().toString());
		// Switching the field to main_reference_code with no counterpart picked yet makes OK show
		// the filter_not_selected alert.
		selectField(d.findViewById(R.id.fields), "main_reference_code");
		ok(d);
		assertEquals(related.getString(R.string.filter_not_selected), alert());

		// Clicking the reference item starts a selection screen for a result. The test launches it
		// itself, picks a row, and hands the result back to the filter by hand with receiveResult.
		d.findViewById(R.id.filter_reference_item).performClick();
		Intent ask = AppRunner.waitForStarted(related);
		ReferenceActivity<?> select = AppRunner.launchIntent(ask);
		tap(select, "Shops");
		tap(select, "Corner shop");
		// Tapping an element in selection mode finishes the screen instead of opening the row.
		assertTrue(select.isFinishing());
		shadowOf(related).receiveResult(ask, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Corner shop", ((TextView) d.findViewById(R.id.filter_reference_item)).getText().toString());
		ok(d);
		// "Corner shop" is counterpart C02, so its two contacts are listed.
		assertEquals(asList("Ivan, owner", "Olga, cashier"), names(related));
	}
}
