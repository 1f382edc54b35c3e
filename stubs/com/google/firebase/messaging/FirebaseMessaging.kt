/*
 * Stand-in for the push service's client, which can't be reached here: it issues one token for this
 * run of the app.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val issuedToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Task(issuedToken, true)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
