/*
 * Activity that starts the app's launcher activity and carries over the extras of the intent it
 * received, so a link opened through it reaches the main activity.
 */
package com.qualetra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FlareSDKDeeplinkProxy extends Activity {
    private static final String LOG_TAG = "FlareSDKDeeplinkProxy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent incomingIntent = getIntent();
        Log.d(LOG_TAG, "onCreate");
        Context context = getApplicationContext();
        String pkgName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // Only the extras are copied, not the incoming intent's action or data.
        launchIntent.putExtras(incomingIntent);
        // REORDER_TO_FRONT brings a launcher activity that is already running forward instead of
        // stacking a new one.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(launchIntent);
        Log.d(LOG_TAG, "started main activity for " + launchIntent.getPackage());
    }
}
