// Stand-in for android.support.v4.app.ActivityCompat (Android support library v4), which the
// registries here do not serve. Only the member the app calls; it hands on to the platform call.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
