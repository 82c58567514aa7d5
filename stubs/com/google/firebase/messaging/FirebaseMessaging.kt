// Stand-in for Firebase Cloud Messaging: the real client only talks to a Firebase project's
// servers, which can't be had here. It keeps the topics the app subscribes to.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = mutableSetOf()

    /**
     * This returns Unit here, while the real method returns a Task.
     */
    fun subscribeToTopic(topic: String) {
        topics += topic
    }

    fun unsubscribeFromTopic(topic: String) {
        topics -= topic
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
