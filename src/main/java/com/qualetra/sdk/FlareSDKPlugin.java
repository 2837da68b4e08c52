package com.qualetra.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;

/**
 * Base class of the analytics plugins. FlareSDKApplication registers every plugin that
 * initialized as activity lifecycle callbacks; the callbacks that a plugin doesn't override do
 * nothing.
 */
public abstract class FlareSDKPlugin implements Application.ActivityLifecycleCallbacks {
    private final Application application;

    public FlareSDKPlugin(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Takes the plugin's config, already reduced to the environment. Returns false when the
     * plugin can't run with it.
     */
    public abstract boolean initialize(Map<String, Object> config, boolean devMode);

    /**
     * FlareSDKApplication calls this before initialize.
     */
    public abstract void setDebugLogging(boolean enabled);

    /**
     * This can arrive before any activity has started.
     */
    public abstract void setPlatformUserId(String platformUserId);

    /**
     * This empty default lets a plugin override only the callbacks it needs.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
