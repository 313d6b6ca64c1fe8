/*
 * Base for the app's screens: sets up the toolbar and up arrow, shows one reusable progress dialog
 * and OK-only alerts, and checks connectivity. It also holds the apiService and helper that
 * AppComponent.inject assigns.
 */
package com.taltator.flitrack.vts.widgets

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.resources.api.ApiService
import com.taltator.flitrack.vts.extra.AppPreferences
import com.taltator.starvision.vts.R

/** What every screen shares: the toolbar, progress and messages, and what AppComponent injects. */
open class BaseActivity : AppCompatActivity() {

    /**
     * lateinit: reading it before AppComponent.inject runs throws.
     */
    lateinit var apiService: ApiService
    lateinit var helper: AppPreferences
    private var progressDialog: ProgressDialog? = null

    /**
     * The title and up-arrow calls act on the bar set here; while supportActionBar is null they do
     * nothing.
     */
    fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    fun enableBackButton() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * The up arrow closes the screen instead of opening a parent one.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    @Suppress("DEPRECATION")
    fun showProgress() {
        // Built once per activity and reused, so repeated calls show the same dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.please_wait))
                // Not cancelable, so only hideProgress closes it.
                setCancelable(false)
            }
        }
        progressDialog?.show()
    }

    fun hideProgress() {
        progressDialog?.dismiss()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call yields null, which compares false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun showNoNetworkMessage() {
        showMessage(getString(R.string.no_internet_connection))
    }
}
