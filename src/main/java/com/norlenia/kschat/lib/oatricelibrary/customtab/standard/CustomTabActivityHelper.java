/*
 * Opens URLs in a Custom Tab when a suitable browser package is found, and otherwise hands them to
 * a caller-supplied fallback. It also manages an optional binding to that browser's Custom Tabs
 * service. bindCustomTabsService connects asynchronously, and on arrival the callback stores the
 * client, warms it up and creates a session. getSession and mayLaunchUrl only return something
 * useful after that connection exists, and unbindCustomTabsService clears all connection state so
 * a later bind can start over.
 */
package com.norlenia.kschat.lib.oatricelibrary.customtab.standard;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

public class CustomTabActivityHelper {

    private CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsServiceConnection mConnection;
    private ConnectionCallback mConnectionCallback;

    /**
     * When CustomTabsHelper finds no package, the URI goes to the fallback, or is dropped if
     * fallback is null. Otherwise the intent is pinned to that package before launching.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) {
            if (fallback != null)
                fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * To be used as a callback to connection async
     */
    public interface ConnectionCallback {

        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    /**
     * Does nothing when not bound. Clearing mClient here matters because bindCustomTabsService
     * skips its work while mClient is set.
     */
    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) return;
        activity.unbindService(mConnection);
        mConnection = null;
        mClient = null;
        mCustomTabsSession = null;
    }

    /**
     * Creates the session lazily from the client and then reuses it. With no client, any session
     * left from an earlier connection is discarded and null is returned.
     */
    public CustomTabsSession getSession() {
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.mConnectionCallback = connectionCallback;
    }

    public void bindCustomTabsService(Activity activity) {
        // An existing client means a connection is already up, so binding again is skipped. With
        // no Custom Tabs capable package nothing is bound, and getSession keeps returning null.
        if (mClient != null) return;

        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) return;

        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                // warmup asks the browser to start up ahead of a tab launch.
                mClient.warmup(0L);
                if (mConnectionCallback != null)
                    mConnectionCallback.onCustomTabsConnected();
                //Initialize a session as soon as possible.
                getSession();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared here; the old session is dropped by the next
                // getSession call.
                mClient = null;
                if (mConnectionCallback != null)
                    mConnectionCallback.onCustomTabsDisconnected();
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection);
    }

    /**
     * Hints that uri may be opened soon. Returns false while no client is connected or no session
     * can be made, and otherwise returns the session's own answer.
     */
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient == null) return false;

        CustomTabsSession session = getSession();
        if (session == null) return false;

        return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }
}
