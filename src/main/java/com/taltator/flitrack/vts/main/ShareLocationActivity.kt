/*
 * Lets the user pick one of their vehicles, choose how long a tracking link stays valid, and send
 * that link by SMS, email or both, then hand the resulting text to another app. onCreate inflates
 * the layout and calls initialize, which builds the validity and vehicle dialogs, loads the
 * vehicle list and wires the listeners. The send menu item validates the form and asks
 * MainViewModel for a link, and the screen reads outcomes only from shareResult, which feeds
 * showShareResult to store shareLink and build shareText. The share button refuses to act while
 * shareLink is empty, so it works only after a successful result. Mutable fields carry the current
 * selections between these callbacks.
 */
package com.taltator.flitrack.vts.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.uffizio.report.detail.componentes.ReportDetailEditText
import com.uffizio.report.detail.componentes.ReportDetailTextView
import com.taltator.flitrack.vts.extra.Constants
import com.taltator.flitrack.vts.extra.Utils
import com.taltator.flitrack.vts.extra.VTSApplication
import com.taltator.flitrack.vts.models.DefaultItem
import com.taltator.flitrack.vts.models.LiveTrackingItem
import com.taltator.flitrack.vts.models.ShareLocationItem
import com.taltator.flitrack.vts.models.SpinnerItem
import com.taltator.flitrack.vts.widgets.BaseActivity
import com.taltator.flitrack.vts.widgets.ValidityDialog
import com.taltator.flitrack.vts.widgets.VehicleDialog
import app.resources.api.ApiResponse
import app.resources.listener.OnCheckListener
import app.resources.network.ApiCallback
import app.resources.network.ApiResult
import app.resources.viewmodel.MainViewModel
import com.taltator.starvision.vts.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareLocationActivity : BaseActivity() {

    private var validityDialog: ValidityDialog? = null
    private lateinit var vehicleDialog: VehicleDialog
    private var sendMenuItem: MenuItem? = null
    private lateinit var mainViewModel: MainViewModel
    /**
     * Vehicle id taken from the extra when the screen serves one vehicle. It stays "0" in multiple
     * mode and decides which vehicle is listed first.
     */
    private var initialVehicleId: String = "0"
    /**
     * "-1" means no vehicle is chosen yet, and the send item refuses to proceed until it changes,
     * either from the extra or from the vehicle dialog.
     */
    private var selectedVehicleId: String = "-1"
    private var email: String = ""
    private var phoneNumber: String = ""
    /**
     * Empty until a successful share result arrives, and the share button checks it before
     * sending.
     */
    private var shareLink: String = ""
    private var shareText: String = ""
    /**
     * Holds the chosen validity option id as text, "0" for custom minutes and "1" for till the
     * upcoming stop. It is converted back with toInt when sent.
     */
    private var validityType: String = "0"
    /**
     * Refreshed from the minutes field on each send, and a blank field becomes "0".
     */
    private var validityMinutes: String = "-1"
    private val spinnerItems = ArrayList<SpinnerItem>()
    private val liveTrackingItems = ArrayList<LiveTrackingItem>()

    private fun initialize() {
        setupToolbar()
        enableBackButton()

        //View Model
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // In single-vehicle mode the "vehicleId" extra must be present, since it becomes both the
        // initial and the selected id.
        if (intent != null) {
            if (!Constants.isFromMultipleShareLocation) {
                initialVehicleId = intent.getStringExtra("vehicleId")!!
                selectedVehicleId = initialVehicleId
            } else {
                findViewById<ReportDetailTextView>(R.id.rdTvVehicle).valueTextView?.setHint(getString(R.string.select))
            }
            setToolbarTitle(getString(R.string.share_loaction))
            validityDialog = ValidityDialog(this, R.style.FullScreenDialogFilter)
            vehicleDialog = VehicleDialog(this, R.style.FullScreenDialogFilter)

            // Option ids match the values stored in validityType, and index 0 (custom) is shown as
            // the default, in step with validityType starting at "0".
            val validityList: ArrayList<DefaultItem> = ArrayList()
            validityList.add(DefaultItem(0, resources.getString(R.string.custom)))
            validityList.add(DefaultItem(1, resources.getString(R.string.till_upcoming_stop)))
            validityDialog?.setTitle(getString(R.string.validity))
            findViewById<ReportDetailTextView>(R.id.rdTvValidity).valueTextView?.setText(validityList[0].name)
            validityDialog?.setItems(validityList, validityType.toInt())
        }
        findViewById<ReportDetailTextView>(R.id.rdTvValidity).setOnValueTextViewClick {
            validityDialog?.show()
        }

        // Every share outcome, success or error, reaches the screen here, and showShareResult
        // hides the progress that requestShareLink showed.
        mainViewModel.shareResult.observe(this) {
            showShareResult(it)
        }

        // The vehicle dialog is filled asynchronously, so it holds no items until the response
        // arrives.
        loadLiveTrackingData()
        findViewById<ReportDetailTextView>(R.id.rdTvVehicle).setOnValueTextViewClick {
            vehicleDialog.show()
        }
        vehicleDialog.setOnVehicleSelectedListener(object : OnCheckListener {
            override fun onCheck(checkId: String, checkName: String) {
                selectedVehicleId = checkId
                findViewById<ReportDetailTextView>(R.id.rdTvVehicle).valueText = checkName
            }
        })
        findViewById<AppCompatButton>(R.id.btnShareLocation).setOnClickListener {
            onViewClicked(it)
        }
        validityDialog?.setOnValiditySelectedListener { id, name ->
            findViewById<ReportDetailTextView>(R.id.rdTvValidity).valueTextView?.setText(name)
            // Id 0 is the custom option, which is why only that case shows the minutes field.
            validityType = id.toString()
            // The minutes field is only needed for the custom validity
            if (validityType == "0") {
                findViewById<ReportDetailEditText>(R.id.rdEtMinutes).visibility = View.VISIBLE
            } else {
                findViewById<ReportDetailEditText>(R.id.rdEtMinutes).visibility = View.GONE
            }
        }
    }

    private fun onViewClicked(view: View) {
        if (view.id == R.id.btnShareLocation) {
            if (shareLink.equals("", ignoreCase = true)) {
                showToast(getString(R.string.location_not_available))
                return
            }
            // Sends plain text through a chooser. If no app can handle it, the exception is only
            // printed.
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            try {
                startActivity(Intent.createChooser(sendIntent, "Select an action"))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches the user's live vehicles on the io scheduler and fills the vehicle dialog on the
     * main thread. The call runs once, from initialize.
     */
    private fun loadLiveTrackingData() {
        try {
            showProgress()
            apiService.getLiveData(
                "getLiveTrackingData", helper.userId,
                null, null, null,
                null, null, null,
                null, null, null
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiCallback<ApiResponse<ArrayList<LiveTrackingItem>>>(this@ShareLocationActivity) {
                    override fun onResponse(response: ApiResponse<ArrayList<LiveTrackingItem>>) {
                        // Items accumulate, because the list is not cleared before adding.
                        liveTrackingItems.addAll(response.data)
                        if (Constants.isFromMultipleShareLocation) {
                            for (item in liveTrackingItems) {
                                // Vehicles whose status equals the tab_nodata text, ignoring case,
                                // are left out of the dialog.
                                if (!item.vehicleStatus.equals(
                                        getString(R.string.tab_nodata),
                                        ignoreCase = true
                                    )
                                ) {
                                    spinnerItems.add(
                                        SpinnerItem(
                                            item.vehicleId.toString(),
                                            item.vehicleNumber!!
                                        )
                                    )
                                }
                            }
                            Log.e("TAG", "init: " + spinnerItems.size)
                        } else {
                            // Uses the same filtering, but inserts the vehicle matching
                            // initialVehicleId at index 0. For example, a screen opened for id
                            // "12" with vehicles 5, 12 and 20 lists them as 12, 5, 20.
                            for (item in liveTrackingItems) {
                                if (!item.vehicleStatus.equals(
                                        getString(R.string.tab_nodata),
                                        ignoreCase = true
                                    )
                                ) {
                                    // The vehicle the screen was opened for goes first
                                    if (item.vehicleId.toString() == initialVehicleId) {
                                        spinnerItems.add(
                                            0,
                                            SpinnerItem(
                                                item.vehicleId.toString(),
                                                item.vehicleNumber!!
                                            )
                                        )
                                    } else {
                                        spinnerItems.add(
                                            SpinnerItem(
                                                item.vehicleId.toString(),
                                                item.vehicleNumber!!
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        // The selected id is applied after the items, and the label then takes
                        // selectedName from the dialog. In multiple mode selectedVehicleId is
                        // still "-1" at this point.
                        vehicleDialog.setItems(spinnerItems, initialVehicleId)
                        vehicleDialog.setSelectedId(selectedVehicleId)
                        findViewById<ReportDetailTextView>(R.id.rdTvVehicle).valueText =
                            vehicleDialog.selectedName
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On error the error data is shown as the message and shareLink keeps its previous value, so
     * an earlier link can still be shared.
     */
    private fun showShareResult(result: ApiResult<ShareLocationItem>) {
        hideProgress()
        when (result) {
            is ApiResult.Success<ShareLocationItem> -> {
                shareLink = result.data.link
                showSendStatus(result.data.smsStatus, result.data.emailStatus)
            }
            is ApiResult.Error<ShareLocationItem> -> {
                showMessage(result.data)
            }
        }
    }

    /**
     * The country code is prefixed only when a number was entered. For example, code "44" and
     * number "7000000000" give "447000000000", while an empty number stays empty so the code is
     * never sent alone. The two trailing empty strings are passed as they are.
     */
    private fun requestShareLink(countryCode: String) {
        if (isNetworkAvailable()) {
            showProgress()
            mainViewModel.createShareLink(
                selectedVehicleId,
                if (phoneNumber.isEmpty()) phoneNumber else countryCode + phoneNumber,
                email,
                validityMinutes.toInt(),
                validityType.toInt(), "", ""
            )
        } else {
            showNoNetworkMessage()
        }
    }

    /**
     * Stamps the current device time in dd-MM-yyyy HH:mm, so the date reflects when the result
     * arrived rather than when the link was requested.
     */
    private fun updateShareText() {
        shareText = getString(R.string.date) + " : " + SimpleDateFormat(
            "dd-MM-yyyy HH:mm",
            Locale.getDefault()
        ).format(Date()) + "\nTrack your vehicle : " + shareLink
        findViewById<AppCompatTextView>(R.id.tvShareLink).text = shareText
    }

    /**
     * Validation in onOptionsItemSelected ensures that email or phone is set, so the branches mean
     * both, email only, and phone only. The server's status text is shown only for the
     * single-channel cases.
     */
    private fun showSendStatus(smsStatus: String, emailStatus: String) {
        if (phoneNumber.isNotEmpty() && email.isNotEmpty()) {
            showMessage("SMS and Email sent successfully")
        } else if (phoneNumber.isEmpty()) {
            showMessage(emailStatus)
        } else {
            showMessage(smsStatus)
        }
        updateShareText()
    }

    /**
     * setContentView must run before initialize, which looks up views by id, and injection also
     * happens before initialize.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_location)
        VTSApplication.appComponent.inject(this)
        initialize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_send, menu)
        sendMenuItem = menu.findItem(R.id.menu_send)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Checks run in order and stop at the first failure: vehicle chosen, custom minutes above 0,
     * at least one contact, phone length, then email format if one was entered. For example, a
     * custom validity with a blank minutes field becomes "0" and shows the minutes toast.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_send) {
            if (selectedVehicleId != "-1") {
                email = findViewById<ReportDetailEditText>(R.id.rdEtEmail).valueEditText?.text!!.toString().trim()
                val countryCode = findViewById<ReportDetailEditText>(R.id.rdEtCountryCode).valueEditText?.text!!.toString().trim()
                phoneNumber = findViewById<ReportDetailEditText>(R.id.rdEtMobileNumber).valueEditText?.text!!.toString().trim()
                validityMinutes = findViewById<ReportDetailEditText>(R.id.rdEtMinutes).valueEditText?.text!!.toString().trim()
                if (validityMinutes == "") {
                    validityMinutes = "0"
                }
                // Minutes are checked only for custom validity. For till upcoming stop they are
                // still sent, as 0 when blank.
                if (validityType == "0" && validityMinutes.toInt() <= 0) {
                    showToast(getString(R.string.please_enter_minutes_more_than_0))
                } else if (email.isEmpty() && phoneNumber.isEmpty()) {
                    showToast(getString(R.string.enter_email_or_number))
                } else if (!isValidPhoneNumber(phoneNumber)) {
                    showToast(getString(R.string.mobile_number_must_be_between_10_to_15))
                } else if (email.isEmpty() || Utils.isValidEmail(email)) {
                    requestShareLink(countryCode)
                    // The share group appears as soon as the request starts, before any link is
                    // known.
                    findViewById<Group>(R.id.groupShare).visibility = View.VISIBLE
                } else {
                    showToast(getString(R.string.enter_valid_email))
                }
            } else {
                showToast(getString(R.string.please_select_vehicle))
            }
        }
        // Returns the superclass result for every item, including the send item.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empty passes; otherwise the length must be 10 to 15 characters inclusive, e.g. 9 fails and 15
     * passes. Characters are not checked.
     */
    fun isValidPhoneNumber(number: String): Boolean {
        if (number.isNotEmpty()) {
            if (10 > number.length || 15 < number.length) {
                return false
            }
        }
        return true
    }
}
