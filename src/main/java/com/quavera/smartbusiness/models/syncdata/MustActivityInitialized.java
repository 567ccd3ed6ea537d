/*
 * Lets a caller hand an Android Activity to an implementing object.
 */
package com.quavera.smartbusiness.models.syncdata;

import android.app.Activity;

public interface MustActivityInitialized {
    void setActivity(Activity activity);
}
