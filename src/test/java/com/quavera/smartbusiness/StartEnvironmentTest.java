/*
 * Checks the first start on a clean install and one error path of the start activity. The first
 * test shows that start-up lands on MainMenu, creates the three settings tables, and fills column
 * settings and five catalogue tables. It then starts the app a second time and shows that every
 * catalogue count stays the same, so the seed data goes in only once. The second test passes a
 * configuration class name that cannot be found and reads the text of the error dialog.
 */
package com.quavera.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.obnoria.erp.helpers.LiteErp;
import com.quavera.smartbusiness.activities.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class StartEnvironmentTest {

	/**
	 * Runs a one-value query such as select count(*) and returns the first column of the first
	 * row, so the query must return at least one row.
	 */
	static long count(String sql) {
		SQLiteDatabase db = LiteErp.getDbHelper().getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	@Test
	public void launchShowsMainMenuWithTablesAndSeedData() {
		AppRunner.freshInstall();
		Activity menu = AppRunner.start();
		assertTrue(menu instanceof MainMenu);
		// A table exists when sqlite_master has exactly one row of type table with that name.
		for (String table : new String[]{"metadata", "vl_settings", "column_settings"}) {
			assertEquals(table, 1, count("select count(*) from sqlite_master where type='table' and name='" + table + "'"));
		}
		assertTrue(count("select count(*) from column_settings") > 0);
		String[] seeded = {"ref_items", "ref_counterparts", "ref_stockrooms", "ref_prices", "ref_items_prices"};
		long[] first = new long[seeded.length];
		for (int i = 0; i < seeded.length; i++) {
			first[i] = count("select count(*) from " + seeded[i]);
			assertTrue(seeded[i], first[i] > 0);
		}
		// Finishing the menu and launching again with an empty intent repeats start-up on the same
		// database, so counts equal to the first run's show the seed step did not insert rows
		// again.
		menu.finish();

		AppRunner.follow(AppRunner.launch(new Intent()).get());
		for (int i = 0; i < seeded.length; i++) {
			assertEquals(seeded[i], first[i], count("select count(*) from " + seeded[i]));
		}
	}

	@Test
	public void unknownConfigurationClassShowsError() {
		Activity start = AppRunner.launch(new Intent().putExtra("configuration", "com.example.NoSuchConfiguration")).get();
		// Android's showDialog(id) builds the dialog with onCreateDialog(id, args); Robolectric's
		// shadow calls only onCreateDialog(id), so the test builds it as Android would.
		int shown = shadowOf(start).getLastShownDialogId();
		AlertDialog dialog = ReflectionHelpers.callInstanceMethod(start, "onCreateDialog",
				ClassParameter.from(int.class, shown), ClassParameter.from(Bundle.class, null));
		dialog.show();
		TextView message = dialog.findViewById(android.R.id.message);
		// show() comes first because an AlertDialog creates its views only when it is shown;
		// android.R.id.message is the standard view that holds its message.
		assertEquals(start.getString(R.string.errorCreatingConfiguration), message.getText().toString());
	}
}
