package ai.solsavia.common

import android.app.Activity

/** Foreground / background edges of the app. */
interface OnAppStatusChangedListener {
    fun onForeground(activity: Activity, isChanged: Boolean)
    fun onBackground(activity: Activity, isChanged: Boolean)
}
