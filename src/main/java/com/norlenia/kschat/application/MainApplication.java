package com.norlenia.kschat.application;

import android.app.Application;

import timber.log.Timber;

public class MainApplication extends Application
{
    /**
     * Called during application startup.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This method is for use in emulated process environments. It will never be called on a
     * production Android device, where processes are removed by simply killing them;
     * no user code (including this callback) is executed when this happens
     */
    @Override
    public void onTerminate() {
        // This only logs if a Timber tree was planted, and onCreate here plants none.
        Timber.d("onTerminate");
        super.onTerminate();
    }

}
