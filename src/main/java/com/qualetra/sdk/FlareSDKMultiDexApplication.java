/*
 * Application base that installs MultiDex as soon as the base context is attached, before onCreate
 * runs.
 */
package com.qualetra.sdk;

import android.content.Context;
import android.support.multidex.MultiDex;

public class FlareSDKMultiDexApplication extends FlareSDKApplication {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }
}
