// Stand-in for the Tune SDK, which no registry serves: it keeps the advertiser, the package name,
// the user and the referral, and logs each session and event that it is asked to measure.
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Nothing is sent over the network here, unlike the real Tune SDK, which reports sessions and
 * events to its servers. The turnOnIAM flag is ignored, and each init call replaces the one shared
 * instance.
 */
public class Tune {
    private static final String TAG = "Tune";
    private static Tune instance;

    private final String advertiserId;
    private String packageName;
    private String userId;
    private String referralUrl;

    private Tune(Context context, String advertiserId) {
        this.advertiserId = advertiserId;
        this.packageName = context.getPackageName();
    }

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey, boolean turnOnIAM) {
        instance = new Tune(context, advertiserId);
        Log.i(TAG, "init advertiserId=" + advertiserId + " conversionKey=" + conversionKey);
        return instance;
    }

    public static synchronized Tune getInstance() {
        return instance;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        Log.i(TAG, "setPackageName " + packageName);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.i(TAG, "setUserId " + userId);
    }

    public void setReferralSources(Activity activity) {
        if (activity.getIntent().getData() != null) {
            referralUrl = activity.getIntent().getData().toString();
        }
        Log.i(TAG, "setReferralSources " + referralUrl);
    }

    public void measureSession() {
        Log.i(TAG, "measureSession " + describe());
    }

    public void measureEvent(TuneEvent event) {
        Log.i(TAG, "measureEvent " + event + " " + describe());
    }

    private String describe() {
        return "advertiserId=" + advertiserId + " package=" + packageName + " user=" + userId;
    }
}
