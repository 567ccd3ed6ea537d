/*
 * Helpers that check Android runtime permissions before device access. getDeviceId reads the
 * telephony device id only when READ_PHONE_STATE is granted, and otherwise throws
 * NoPhonePermission. The storage check asks for write permission when it is missing.
 */
package com.quavera.smartbusiness.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.quavera.smartbusiness.settings.data.InAppItemInfo;
import com.obnoria.erp.LiteERPActivity;

public class SbUtils {


    /**
     * Resolved once, when the class first loads, from the activity returned by
     * LiteERPActivity.getActivity().
     */
    private final static TelephonyManager TelePhoneManager = (TelephonyManager) (LiteERPActivity.getActivity().getBaseContext())
            .getSystemService(Context.TELEPHONY_SERVICE);


    public static String getDeviceId() throws NoPhonePermission {
        int permissionResult = ContextCompat.checkSelfPermission(LiteERPActivity.getActivity(),
                Manifest.permission.READ_PHONE_STATE);

        System.out.println("**Permisssin is Granded Status: "+ permissionResult );

        if (permissionResult != PackageManager.PERMISSION_GRANTED)
        {
            throw new NoPhonePermission("Please provide access to phone info");
        }




        return TelePhoneManager.getDeviceId();

    }

    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives it.
     */
    public final static int CHECK_EXTERNAL_STORAGE_PERMISSION_COE = 111112222;

    /**
     * Returns true when the permission is already granted. Otherwise it starts the system request
     * and returns false, so the caller must act again after the result arrives.
     */
    public static boolean checkExternalStoragePermission(Activity activityToManaged)
    {
        try {
            int permissionResult = ContextCompat.checkSelfPermission(activityToManaged,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionResult != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activityToManaged, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, CHECK_EXTERNAL_STORAGE_PERMISSION_COE);

                return false;
            }else{

                return true;


            }
        }catch (Exception _e)
        {
            // Permission state unknown, assume granted
            return true;
        }
    }

    private static boolean checkIfAddonEnabledOrFalseIfNoPermission(InAppItemInfo addonInfo){
        return (addonInfo.IsItemEnabled());
    }

    /**
     * Checked exception thrown by getDeviceId when phone state permission is not granted.
     */
    public static class  NoPhonePermission extends Exception
    {

        public NoPhonePermission(String message){
            super(message);
        }

    }




}
