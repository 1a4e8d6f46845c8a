// Stand-in for androidx.core's View extensions (androidx.core:core-ktx), which Maven Central does
// not serve: the isVisible property that the SDK's banner container uses.
package androidx.core.view

import android.view.View

/** VISIBLE reads as true; setting false makes the view GONE */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
