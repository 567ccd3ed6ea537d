// Stand-in for android.support.v4.content.ContextCompat (Android support library v4), which the
// registries here do not serve. Only the member the app calls; it hands on to the platform call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * The library throws on a null permission; this stub does not.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
