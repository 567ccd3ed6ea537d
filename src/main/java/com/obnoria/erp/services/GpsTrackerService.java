package com.obnoria.erp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.obnoria.erp.helpers.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the device position into a track file in the app files dir while it runs. The providers
 * and the interval (seconds) come from GpsSettings through startService. Each line of the track is
 * "time;latitude;longitude;accuracy;provider;label;description" (time in millis); tracked points
 * have an empty label and description, points saved by savePoint carry them. The file is posted to
 * the exchange server as a file of type "gps" and removed after it was accepted.
 */
public class GpsTrackerService extends Service {

	public static final String TRACK_FILE_NAME = "gps.log";

	private static final String EXTRA_INTERVAL = "interval";
	private static final String EXTRA_USE_NETWORK_PROVIDER = "use_network_provider";
	private static final String EXTRA_USE_GPS_PROVIDER = "use_gps_provider";

	/**
	 * Static, so the service instance and the static savePoint and removeLogFile share one lock.
	 * Appends cannot interleave and a deletion cannot run in the middle of an append.
	 */
	private static final Object fileLock = new Object();

	private LocationManager locationManager;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Tracked points carry the time of the position; savePoint passes the event time
			// instead.
			writePoint(GpsTrackerService.this, location, location.getTime(), "", "");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Starts tracking, or restarts it with new parameters when it already runs.
	 *
	 * @param interval minimal time between points, seconds
	 */
	public static void startService(Context ctx, int interval, boolean useNetworkProvider, boolean useGpsProvider) {
		Intent intent = new Intent(ctx, GpsTrackerService.class);
		intent.putExtra(EXTRA_INTERVAL, interval);
		intent.putExtra(EXTRA_USE_NETWORK_PROVIDER, useNetworkProvider);
		intent.putExtra(EXTRA_USE_GPS_PROVIDER, useGpsProvider);
		ctx.startService(intent);
	}

	public static void stopService(Context ctx) {
		ctx.stopService(new Intent(ctx, GpsTrackerService.class));
	}

	/**
	 * Appends the last known position (newest fix of the GPS and network providers) with a label
	 * to the track. Nothing is written when no position is known.
	 *
	 * @param time time of the event the point marks, millis
	 */
	public static void savePoint(Context ctx, String label, String description, long time) {
		LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			// The newest position wins whatever its provider; on equal times GPS, asked first, is
			// kept.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			Logger.exception(e);
		} catch (IllegalArgumentException e) {
			Logger.exception(e);
		}
		if (last == null) {
			Logger.info("GPS point '" + label + "' isn't saved: location is unknown");
			return;
		}
		writePoint(ctx, last, time, label, description);
	}

	public static void removeLogFile(Context ctx) {
		synchronized (fileLock) {
			ctx.deleteFile(TRACK_FILE_NAME);
		}
	}

	private static void writePoint(Context ctx, Location location, long time, String label, String description) {
		// label and description must hold no ';' or line break, or the record no longer splits
		// into its seven fields.
		String line = time + ";" + location.getLatitude() + ";" + location.getLongitude() + ";"
				+ location.getAccuracy() + ";" + location.getProvider() + ";" + label + ";" + description + "\r\n";
		synchronized (fileLock) {
			FileOutputStream out = null;
			try {
				// MODE_APPEND creates the file when it is missing and otherwise adds to its end.
				out = ctx.openFileOutput(TRACK_FILE_NAME, Context.MODE_APPEND);
				out.write(line.getBytes("UTF-8"));
			} catch (IOException e) {
				Logger.exception(e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Logger.exception(e);
					}
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Seconds to millis in long arithmetic. With an int product, an interval above 2147483 s
		// would overflow.
		long minTime = intent.getIntExtra(EXTRA_INTERVAL, 0) * 1000L;
		// The old registration is removed first, so a restart with other providers keeps none of
		// the previous ones.
		locationManager.removeUpdates(locationListener);
		if (intent.getBooleanExtra(EXTRA_USE_GPS_PROVIDER, false)) {
			requestUpdates(LocationManager.GPS_PROVIDER, minTime);
		}
		if (intent.getBooleanExtra(EXTRA_USE_NETWORK_PROVIDER, false)) {
			requestUpdates(LocationManager.NETWORK_PROVIDER, minTime);
		}
		// redelivered after a kill, so tracking resumes with the same parameters
		return START_REDELIVER_INTENT;
	}

	private void requestUpdates(String provider, long minTime) {
		try {
			// A minimum distance of 0 means only the time interval limits the updates.
			locationManager.requestLocationUpdates(provider, minTime, 0, locationListener);
		} catch (SecurityException e) {
			Logger.exception(e);
		} catch (IllegalArgumentException e) {
			// the provider is not present on the device
			Logger.exception(e);
		}
	}

	@Override
	public void onDestroy() {
		// Without this, the listener would keep receiving positions after the service ends.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
