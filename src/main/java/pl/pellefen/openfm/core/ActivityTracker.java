/*
 * Lifecycle callbacks that forward only activity start and stop to the application; the other five
 * do nothing. It receives events only after it is registered with the Application.
 */
package pl.pellefen.openfm.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands the application every activity start and stop, which keeps its count of started
 * activities.
 */
class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private final OpenFMApplication application;

    ActivityTracker(OpenFMApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Android starts the incoming activity before it stops the outgoing one. The count
        // therefore stays above zero while moving between screens, and it drops to zero only when
        // no activity remains started.
        application.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        application.onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
