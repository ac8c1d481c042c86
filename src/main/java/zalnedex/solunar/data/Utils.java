/*
 * Wraps the system LocationManager and ConnectivityManager in yes/no checks, and builds a modal
 * alert that sends the user to the matching system settings screen. The checks read the current
 * state on each call, so callers can run them again after the user comes back from settings. Both
 * alert methods share one builder and differ only in the settings intent action.
 */
package zalnedex.solunar.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import zalnedex.solunar.frontend.es.R;

/**
 * Checks of the device's GPS, data connection and location service, and the alerts that ask the
 * user to turn them on.
 */
public class Utils {

	public static boolean checkGPSConnection(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts here; checkLocationServiceStatus also accepts the network
		// provider.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean checkDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, e.g. in airplane
		// mode, hence the null check before isConnected.
		return ((networkInfo != null) && networkInfo.isConnected());
	}

	/**
	 * True when any location provider, GPS or network, is on.
	 */
	public static boolean checkLocationServiceStatus(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static void showGPSDisabledAlertToUser(Context context, String message) {
		showSettingsAlertToUser(context, message, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	public static void showDataConnectionDisabledAlertToUser(Context context, String message) {
		showSettingsAlertToUser(context, message, Settings.ACTION_WIRELESS_SETTINGS);
	}

	/**
	 * Tells the user the message and offers the given system settings screen, or cancel.
	 */
	private static void showSettingsAlertToUser(final Context context, String message, final String settingsAction) {
		// The context must be an Activity, because a dialog shown from an application context has
		// no window to attach to and fails when shown.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		// Not cancelable, so neither back nor a tap outside dismisses it; only the two buttons
		// close it.
		alertDialogBuilder.setMessage(message).setCancelable(false);
		alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The intent carries only the settings action, so the settings screen opens on top
				// of the calling activity.
				context.startActivity(new Intent(settingsAction));
			}
		});
		alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.create().show();
	}
}
