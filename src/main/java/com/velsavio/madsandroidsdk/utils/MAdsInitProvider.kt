/*
 * Keeps MediationUtils pointing at the most recently created or resumed activity. When that
 * activity is destroyed, it falls back to the application. This gives code that uses
 * MediationUtils.context a current activity with no setup by the app.
 */
package com.velsavio.madsandroidsdk.utils

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * Started by the app from the library's manifest before any activity: it gives MediationUtils the
 * application context, then follows the activities so that MediationUtils holds the current one.
 * It serves no data.
 */
internal class MAdsInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Without an Application there is nothing to track, so the provider reports failure.
        val application = context?.applicationContext as? Application ?: return false
        MediationUtils.setContext(application)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Set on both create and resume, so returning to an earlier activity makes it current
            // again.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = MediationUtils.setContext(activity)
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) = MediationUtils.setContext(activity)
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Resets only when the destroyed activity is the one held. Destroying a background
                // activity therefore leaves the foreground one in place.
                if (MediationUtils.context === activity) MediationUtils.setContext(application)
            }
        })
        return true
    }

    /**
     * Every data operation does nothing: queries and type lookups return null, and changes report
     * zero rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
