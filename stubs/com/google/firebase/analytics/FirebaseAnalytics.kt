// Stand-in for Firebase Analytics: the real client only talks to a Firebase project's servers,
// which can't be had here. It keeps the user properties the app sets.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    val userProperties: MutableMap<String, String?> = mutableMapOf()

    /**
     * Any name or value is kept here; the real client drops names over 24 characters and values
     * over 36.
     */
    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
