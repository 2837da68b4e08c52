// Stand-in for the Tune SDK's activity hooks: logs each lifecycle step that it is handed.
package com.tune.ma.application;

import android.app.Activity;
import android.util.Log;

public class TuneActivity {
    private static final String TAG = "TuneActivity";

    /**
     * Only logs, unlike Tune's session tracking.
     */
    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getClass().getSimpleName());
    }
}
