// Stand-in for the Appboy SDK's in-app message manager: one instance that logs which activity
// is registered.
package com.appboy.ui.inappmessage;

import android.app.Activity;
import android.util.Log;

public class AppboyInAppMessageManager {
    private static final String TAG = "AppboyInAppMessageManager";
    private static final AppboyInAppMessageManager INSTANCE = new AppboyInAppMessageManager();

    public static AppboyInAppMessageManager getInstance() {
        return INSTANCE;
    }

    public void registerInAppMessageManager(Activity activity) {
        Log.i(TAG, "register " + activity.getClass().getSimpleName());
    }

    public void unregisterInAppMessageManager(Activity activity) {
        Log.i(TAG, "unregister " + activity.getClass().getSimpleName());
    }
}
