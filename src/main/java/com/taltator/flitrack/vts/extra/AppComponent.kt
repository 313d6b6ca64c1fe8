package com.taltator.flitrack.vts.extra

import android.app.Application
import app.resources.api.ApiService
import com.taltator.flitrack.vts.widgets.BaseActivity
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * What the app's screens are handed: the settings store and the tracking server's service, whose
 * address is the base URL saved in the settings.
 */
class AppComponent(application: Application) {

    val helper: AppPreferences = AppPreferences.getInstance(application)

    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(helper.baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun inject(activity: BaseActivity) {
        activity.apiService = apiService
        activity.helper = helper
    }
}
