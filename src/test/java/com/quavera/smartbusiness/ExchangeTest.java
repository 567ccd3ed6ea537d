package com.quavera.smartbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnoria.erp.activities.DocumentActivity;
import com.obnoria.erp.activities.JournalActivity;
import com.obnoria.erp.activities.QuaveRaClientActivity;
import com.obnoria.erp.activities.ThumbnailMenuActivity;
import com.obnoria.erp.dialogs.ModelEditDialog;
import com.obnoria.erp.extensions.exchange.Exchange;
import com.obnoria.erp.extensions.exchange.ExchangeManager;
import com.obnoria.erp.helpers.LiteErp;
import com.obnoria.erp.helpers.SQLiteHelper;
import com.obnoria.erp.metadata.MetadataBase;
import com.obnoria.erp.services.GpsTrackerService;
import com.obnoria.erp.settings.GpsSettings;
import com.obnoria.erp.settings.adapters.MainMenuAccordionListAdapter;
import com.obnoria.erp.widgets.AccordionView;
import com.quavera.smartbusiness.data.references.CounterpartsTable;
import com.quavera.smartbusiness.models.OrderDocumentModel;

import desktopserver.PtpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Exchange with the desktop server (stand-in on a loopback port), the licence and GPS tracking. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

	private static final String EXCHANGE_XML = "<exchanges><exchange name=\"orders\" view=\"Orders\"><post>"
			+ "<document name=\"Orders\" view=\"Orders\" tableName=\"doc_orders\">"
			+ "<syncFields><field name=\"send_status\" value=\"0\" set=\"1\"/></syncFields>"
			+ "<docHead><field name=\"number\"/><field name=\"sum\"/><field name=\"counterpart_id\"/></docHead>"
			+ "<docTable tableName=\"doc_orders_items\"><field name=\"item_id\"/><field name=\"count\"/></docTable>"
			+ "</document><file name=\"gps.log\" view=\"GPS\" type=\"gps\" delete=\"true\"/></post>"
			+ "<get><db name=\"ref_stockrooms\"/></get></exchange></exchanges>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PtpServer server;

	@Before
	public void startServer() throws Exception {
		AppRunner.freshInstall();
		File folder = tmp.getRoot();
		Files.write(new File(folder, "exchange.xml").toPath(), EXCHANGE_XML.getBytes("UTF-8"));
		server = new PtpServer(folder, 0);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void exchangePostsUnsentOrdersAndReplacesCatalogue() throws Exception {
		Activity menu = AppRunner.start();
		long counterpart = longs("select _id from ref_counterparts where \"group\"=0").get(0);
		List<Long> items = longs("select _id from ref_items where \"group\"=0");
		long price = longs("select _id from ref_prices").get(0);
		long first = newOrder(counterpart, items.get(0), 2, price);
		long second = newOrder(counterpart, items.get(1), 3, price);
		writeCatalogue(new File(tmp.getRoot(), "ref_stockrooms.db"), "S1", "S2");

		QuaveRaClientActivity screen = openExchange(menu);
		connect(screen, "127.0.0.1", server.getPort(), "1");
		assertTrue(run(screen, ExchangeManager.LOAD_EXCHANGE_FILE).contains(screen.getString(R.string.exchangeFileIsUpdated)));
		String log = run(screen, "orders");

		assertTrue(log, log.endsWith(screen.getString(R.string.exchangeOK) + LiteErp.LINE_SEPARATOR));
		// one document per package (items in package = 1), sent as the demo user (no licence)
		assertEquals(Arrays.asList("GET exchange.xml 200", "CLOSE", "POST Orders 200", "POST Orders 200",
				"GET ref_stockrooms.db 200", "CLOSE"), server.getRequestLog());
		assertEquals("DEMO_USER", server.getPosts().get(0).headers.get("user-agent"));
		List<PtpServer.PostedDocument> docs = server.getPostedDocuments("Orders");
		assertEquals(2, docs.size());
		assertEquals(Long.toString(first), docs.get(0).head.get("number"));
		assertEquals((int) counterpart, docs.get(1).head.get("counterpart_id"));
		assertEquals(Arrays.asList(2.0, 3.0), Arrays.asList(docs.get(0).lines.get(0).get("count"), docs.get(1).lines.get(0).get("count")));
		assertEquals((long) items.get(1), docs.get(1).lines.get(0).get("item_id"));
		assertEquals(Arrays.asList(1L, 1L), longs("select send_status from doc_orders where _id in (" + first + "," + second + ")"));
		assertEquals(Arrays.asList("S1", "S2"), strings("select code from ref_stockrooms order by code"));

		// sent orders are not selected again
		run(screen, "orders");
		assertEquals(2, server.getPostedDocuments("Orders").size());
	}

	@Test
	public void connectionSettingsAreValidatedAndAWrongPortFails() throws Exception {
		QuaveRaClientActivity screen = openExchange(AppRunner.start());
		ModelEditDialog<?> dialog = settingsDialog(screen);
		((EditText) dialog.getDialogFieldView("userPort")).setText("88a");
		dialog.getDialog().findViewById(R.id.btn_ok).performClick();
		TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.text);
		assertEquals(screen.getString(R.string.validation_settings_port), error.getText().toString().trim());
		assertTrue(dialog.getDialog().isShowing());

		int closedPort = server.getPort();
		server.stop();
		connect(screen, "127.0.0.1", closedPort, "5");
		String log = run(screen, ExchangeManager.LOAD_EXCHANGE_FILE);
		assertTrue(log, log.contains("[Error] "));
		assertTrue(log, log.endsWith(screen.getString(R.string.exchangeErrors) + LiteErp.LINE_SEPARATOR));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.exchangeErrors), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void licenceIsRefusedAndTheExchangeRunsAsDemoUser() throws Exception {
		Activity menu = AppRunner.start();
		QuaveRaClientActivity screen = openExchange(menu);
		assertEquals(screen.getString(R.string.noLicenseInfo), shownDialogMessage(screen));
		connect(screen, "127.0.0.1", server.getPort(), "5");
		String log = run(screen, ExchangeManager.LOAD_LICENSE_FILE);
		assertEquals(Arrays.asList("GET LiteErp.license 401", "CLOSE"), server.getRequestLog());
		assertTrue(log, log.contains("[Warning] " + screen.getString(R.string.notAuthorized)));
		assertFalse(log, log.contains(screen.getString(R.string.licenseFileIsLoaded)));
		assertFalse(new File(screen.getFilesDir(), "LiteErp.license").exists());
		assertEquals("DEMO_USER", ReflectionHelpers.getField(screen, "userAgent"));

		// a licence file that cannot be read with the key is reported as corrupted
		Files.write(new File(screen.getFilesDir(), "LiteErp.license").toPath(), new byte[128]);
		QuaveRaClientActivity again = openExchange(menu);
		assertEquals(screen.getString(R.string.corruptedLicenseInfo), shownDialogMessage(again));
		assertEquals("DEMO_USER", ReflectionHelpers.getField(again, "userAgent"));
	}

	@Test
	public void gpsTrackGetsPointsAndIsPostedThenRemoved() throws Exception {
		Activity menu = AppRunner.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		GpsSettings gps = LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("GPS_SETTINGS");
		gps.isGpsTrackingEnabled = true;
		gps.interval = "60";
		gps.saveSettingsData();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(GpsTrackerService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(GpsTrackerService.class, start).create().startCommand(0, 1);
		shadowOf(locations).simulateLocation(location(55.75, 37.62));
		AppRunner.idle();
		File track = menu.getFileStreamPath(GpsTrackerService.TRACK_FILE_NAME);
		assertTrue(new String(Files.readAllBytes(track.toPath()), "UTF-8").contains(";55.75;37.62;"));

		// saving a document records a point labelled with its number
		JournalActivity journal = openMenuItem(menu, "charges");
		journal.newDocument();
		DocumentActivity document = (DocumentActivity) AppRunner.follow(journal);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(55.80, 37.70));
		document.saveAndClose();
		List<String> lines = Files.readAllLines(track.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).contains(";55.8;37.7;") && lines.get(1).endsWith(";" + document.getModel().getTable().getNumber() + ";"));
		byte[] sent = Files.readAllBytes(track.toPath());

		QuaveRaClientActivity screen = openExchange(menu);
		connect(screen, "127.0.0.1", server.getPort(), "5");
		run(screen, ExchangeManager.LOAD_EXCHANGE_FILE);
		run(screen, "orders");
		assertEquals("gps", server.getPosts().get(0).fileType);
		assertTrue(Arrays.equals(sent, server.getPostedBodies("gps.log").get(0)));
		assertFalse(track.exists());

		gps.isGpsTrackingEnabled = false;
		gps.saveSettingsData();
		assertEquals(GpsTrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** An order built through the app's order model as the order screen does: header, one item row, saved unsent. */
	private static long newOrder(long counterpartId, long itemId, double count, long priceId) throws Exception {
		OrderDocumentModel model = new OrderDocumentModel();
		model.setNew(true);
		model.newDocument();
		model.initInMemoryTable(model.getId());
		model.getTable().setCounterpart(SQLiteHelper.getRecordById(CounterpartsTable.class, counterpartId));
		model.addItemCountByItemId(itemId, count, priceId);
		model.save();
		model.detachInMemoryDb(true);
		return model.getId();
	}

	/** A catalogue file as the server sends it: the app's own table definition with the given codes. */
	private static void writeCatalogue(File file, String... codes) {
		List<String> ddl = strings("select sql from sqlite_master where tbl_name='ref_stockrooms' and sql is not null");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String sql : ddl) {
			db.execSQL(sql);
		}
		for (String code : codes) {
			db.execSQL("insert into ref_stockrooms(code, name) values(?, ?)", new Object[]{code, "Stockroom " + code});
		}
		db.close();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openMenuItem(Activity menu, Object key) {
		AccordionView accordion = menu.findViewById(R.id.avMainMenuAccordion);
		MainMenuAccordionListAdapter groups = accordion.getAdapter();
		for (int g = 0; g < groups.getCount(); g++) {
			for (ThumbnailMenuActivity.Thumbnail item : groups.getItem(g)) {
				Object data = item.getData();
				if (key.equals(item.getText()) || data instanceof MetadataBase && key.equals(((MetadataBase) data).getName())) {
					item.onClickListener.onClick(item);
					return (T) AppRunner.follow(menu);
				}
			}
		}
		throw new AssertionError("no menu item " + key);
	}

	private static QuaveRaClientActivity openExchange(Activity menu) {
		return openMenuItem(menu, R.string.exchange_type);
	}

	private static ModelEditDialog<?> settingsDialog(QuaveRaClientActivity screen) {
		shadowOf(screen).clickMenuItem(R.id.settings);
		return ReflectionHelpers.getField(LiteErp.getConfiguration().getSettingsManager()
				.getSettingsInstance("CONNECT_TO_SERVER_SETTINGS"), "dialog");
	}

	/** Fills the connection settings through the screen's settings menu and saves them. */
	private static void connect(QuaveRaClientActivity screen, String host, int port, String itemsInPackage) {
		ModelEditDialog<?> dialog = settingsDialog(screen);
		((EditText) dialog.getDialogFieldView("localServerIp")).setText(host);
		((EditText) dialog.getDialogFieldView("userPort")).setText(Integer.toString(port));
		((EditText) dialog.getDialogFieldView("timeOut")).setText("10");
		((EditText) dialog.getDialogFieldView("itemsInPackage")).setText(itemsInPackage);
		dialog.getDialog().findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.getDialog().isShowing());
	}

	/** Chooses the exchange by name, runs it locally and waits for its log. */
	private static String run(QuaveRaClientActivity screen, String name) throws InterruptedException {
		List<Exchange> exchanges = ((ExchangeManager) ReflectionHelpers.getField(screen, "exchangeSettings")).getExchanges();
		Spinner spinner = screen.findViewById(R.id.exchange_list);
		for (int i = 0; i < exchanges.size(); i++) {
			if (exchanges.get(i).getName().equals(name)) {
				spinner.setSelection(i);
			}
		}
		assertEquals(name, exchanges.get(spinner.getSelectedItemPosition()).getName());
		TextView log = screen.findViewById(R.id.text_log);
		log.setText("");
		screen.findViewById(R.id.btn_local).performClick();
		String ok = screen.getString(R.string.exchangeOK);
		String errors = screen.getString(R.string.exchangeErrors);
		long end = System.currentTimeMillis() + 30000;
		while (!log.getText().toString().contains(ok) && !log.getText().toString().contains(errors)) {
			assertTrue("exchange did not finish", System.currentTimeMillis() < end);
			AppRunner.idle();
			Thread.sleep(20);
		}
		return log.getText().toString();
	}

	/** Message of the dialog the screen asked for with showDialog(id) (built as Android would). */
	private static String shownDialogMessage(Activity screen) {
		int id = shadowOf(screen).getLastShownDialogId();
		AlertDialog dialog = ReflectionHelpers.callInstanceMethod(screen, "onCreateDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, null));
		return shadowOf(dialog).getMessage().toString();
	}

	private static List<Long> longs(String sql) {
		List<Long> result = new ArrayList<Long>();
		try (Cursor c = LiteErp.getDbHelper().getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				result.add(c.getLong(0));
			}
		}
		return result;
	}

	private static List<String> strings(String sql) {
		List<String> result = new ArrayList<String>();
		try (Cursor c = LiteErp.getDbHelper().getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				result.add(c.getString(0));
			}
		}
		return result;
	}
}
