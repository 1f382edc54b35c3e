/*
 * Hilt application that stores itself on create, so context() can hand out the application
 * context.
 */
package com.ralrolin.faceoff

import android.app.Application
import android.content.Context
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class FaceOffApp : Hilt_FaceOffApp() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: FaceOffApp

        /**
         * Fails if called before onCreate has run, since instance is lateinit.
         */
        fun context(): Context = instance.applicationContext
    }
}
