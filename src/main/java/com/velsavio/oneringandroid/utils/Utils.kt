package com.velsavio.oneringandroid.utils

import android.content.Context

object Utils {
    /**
     * The app's version name, or an empty string when the package manager has none.
     */
    fun getAppVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getBundleId(context: Context): String = context.packageName
}
