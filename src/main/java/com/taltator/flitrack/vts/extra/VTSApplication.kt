package com.taltator.flitrack.vts.extra

import android.app.Application

class VTSApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appComponent = AppComponent(this)
    }

    /**
     * Called by AppPreferences.saveLoginSession: screens opened from now on get a component built
     * from the settings saved with the login, such as the server's base URL.
     */
    fun onUserLogin() {
        appComponent = AppComponent(this)
    }

    companion object {
        lateinit var instance: VTSApplication
        lateinit var appComponent: AppComponent
    }
}
