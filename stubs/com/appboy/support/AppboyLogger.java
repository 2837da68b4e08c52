// Stand-in for the Appboy SDK's logger: only the level that the plugin sets.
package com.appboy.support;

import android.util.Log;

public class AppboyLogger {
    public static int LogLevel = Log.INFO;
}
