/*
 * Makes activities require GPS when the "GPS_SETTINGS" settings say so. activityRequireGpsOn
 * checks the GPS provider and, if it is off, shows a dialog that cannot be dismissed. That dialog
 * either opens the system location settings or finishes the activity.
 */
package com.obnoria.erp.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

import com.obnoria.erp.R;
import com.obnoria.erp.settings.GpsSettings;

public class GpsHelper {
    public static void activityRequireGpsOn(Activity activity){
        GpsSettings settings = (GpsSettings) LiteErp.getConfiguration().getSettingsManager().getSettingsInstance("GPS_SETTINGS");
        // The check is skipped when the settings are missing, do not require GPS, or are disabled.
        if(settings != null && settings.isGpsRequiredToRunApp && settings.isEnabled()){
            LocationManager manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsenabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!isGpsenabled)
                showGpsSettingsDialog(activity);
        }
    }
    
    public static void showGpsSettingsDialog(final Activity activity){
        Dialog alert = AlertHelper.alert(activity,
                R.string.gps_is_disabled_alert,
                R.string.settings,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive opens the location settings screen and leaves the activity running. Any
                // other button cancels the dialog and finishes the activity.
                switch(which){
                case Dialog.BUTTON_POSITIVE:
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)); 
                    break;

                default:
                    dialog.cancel();
                    activity.finish();
                }
            }
        });

        alert.setTitle(activity.getResources().getString(R.string.gps_tracking));
        // Back presses and outside touches cannot dismiss it, so the user must choose one of the
        // two buttons.
        alert.setCancelable(false);
        alert.show();
    }

}
