package com.cloud.whoscall

import android.app.Application

class MainApplication : Application() {
    /**
     * Adds nothing to the base Application startup.
     */
    override fun onCreate() {
        super.onCreate()
    }
}
