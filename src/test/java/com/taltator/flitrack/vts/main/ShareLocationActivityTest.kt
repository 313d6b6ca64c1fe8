/*
 * Robolectric tests that drive ShareLocationActivity against a local TrackingServer fed from
 * stubs/fleet.json. Each test resets AppPreferences and starts the server, then opens the screen
 * through ShareLocationStart.open, which logs in and waits for the first server call. The helpers
 * tap fields, pick dialog rows, type into fields and press the toolbar's send item; awaitServer
 * then runs the main looper until the progress dialog has closed. Results are read from the
 * server's recorded requests, the latest toast and the latest alert.
 */
package com.taltator.flitrack.vts.main

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import com.taltator.flitrack.vts.extra.AppPreferences
import com.taltator.flitrack.vts.main.ShareLocationStart.Companion.awaitServer
import com.taltator.starvision.vts.R
import com.uffizio.report.detail.componentes.ReportDetailEditText
import com.uffizio.report.detail.componentes.ReportDetailTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import trackingserver.TrackingServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareLocationActivityTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own server and its own
     * request record.
     */
    private val server = TrackingServer(File("stubs/fleet.json"))
    private lateinit var activity: ShareLocationActivity

    @Before
    fun setUp() {
        resetPreferences()
        server.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * With multiple set to true no vehicleId extra is passed, so the id argument is ignored.
     */
    private fun open(vehicleId: String = "102", multiple: Boolean = false) {
        activity = ShareLocationStart.open(server, "1", vehicleId, multiple)
    }

    private fun vehicleField() = activity.findViewById<ReportDetailTextView>(R.id.rdTvVehicle)

    private fun type(id: Int, text: String) = activity.findViewById<ReportDetailEditText>(id).valueEditText.setText(text)

    /** Clicks the field, then the dialog's item at position; returns the dialog's names. */
    private fun pick(field: Int, position: Int): List<Any> {
        activity.findViewById<ReportDetailTextView>(field).valueTextView.performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvDialogItems)
        // Runs the dialog's item listener, which reports the choice and dismisses the dialog; the
        // adapter can still be read afterwards.
        list.performItemClick(null, position, 0)
        return (0 until list.count).map { list.adapter.getItem(it) }
    }

    private fun send() {
        // Runs the activity's handler for the send item, as a tap would.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_send, 0)
        awaitServer()
    }

    private fun shareRequests() = server.requests.filter { it["action"] == "createShareLink" }

    private fun message() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun opensForOneVehicleWithItFirstAndNoDataLeftOut() {
        open("102")
        // The vehicle from the extra fills the field and heads the dialog's list.
        assertEquals("GJ01AB5678", vehicleField().valueText)
        assertEquals(listOf("GJ01AB5678", "GJ01AB1234", "MH12EF9012"), pick(R.id.rdTvVehicle, 0))
        // The opening live-data load is the only request so far, and it carries the logged-in
        // userId.
        assertEquals("1", server.requests.single()["userId"])
        // One ProgressDialog object serves every showProgress call, and it is closed once loading
        // ends.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().distinct().single().isShowing)
    }

    @Test
    fun severalVehiclesNeedAPickAndSendThePickedOne() {
        open(multiple = true)
        // There is no extra, so nothing is preselected and only the hint shows.
        assertEquals("", vehicleField().valueText)
        assertEquals("Select", vehicleField().valueTextView.hint)
        type(R.id.rdEtMinutes, "30")
        type(R.id.rdEtEmail, "owner@fleet.example")
        send()
        // Minutes and email are filled, yet the missing vehicle stops the send before any request.
        assertEquals("Please select a vehicle", ShadowToast.getTextOfLatestToast())
        assertTrue(shareRequests().isEmpty())

        pick(R.id.rdTvVehicle, 2)
        assertEquals("MH12EF9012", vehicleField().valueText)
        send()
        // The third entry's id, 104, is what the request carries.
        assertEquals("104", shareRequests().single()["vehicleId"])
    }

    @Test
    fun validityPickShowsMinutesForCustomOnlyAndIsSent() {
        open()
        val minutes = activity.findViewById<View>(R.id.rdEtMinutes)
        // Position 1 picks Till upcoming stop, which hides the minutes field.
        assertEquals(listOf("Custom", "Till upcoming stop"), pick(R.id.rdTvValidity, 1))
        assertEquals(View.GONE, minutes.visibility)
        assertEquals("Till upcoming stop", activity.findViewById<ReportDetailTextView>(R.id.rdTvValidity).valueText)
        type(R.id.rdEtEmail, "owner@fleet.example")
        send()
        // Minutes stayed empty and the send still went out, with validityType 1.
        assertEquals("1", shareRequests().single()["validityType"])
        assertTrue(message().contains("owner@fleet.example"))

        pick(R.id.rdTvValidity, 0)
        assertEquals(View.VISIBLE, minutes.visibility)
    }

    @Test
    fun sendChecksTheFieldsInOrder() {
        open()
        // Each row is (field id to text) to the expected toast. Fields keep their text between
        // rows, so each row changes one field of the form built so far. For example, "987654321"
        // has 9 digits and "9876543210123456" has 16, both outside 10 to 15. A null toast only
        // types; here it clears the number so that the email check is reached.
        val checks = listOf(
            R.id.rdEtMinutes to "" to "Please enter minutes more than 0",
            R.id.rdEtMinutes to "30" to "Enter an email or a mobile number",
            R.id.rdEtMobileNumber to "987654321" to "Mobile number must be between 10 to 15 digits",
            R.id.rdEtMobileNumber to "9876543210123456" to "Mobile number must be between 10 to 15 digits",
            R.id.rdEtMobileNumber to "" to null,
            R.id.rdEtEmail to "owner@" to "Enter a valid email"
        )
        for ((field, toast) in checks) {
            type(field.first, field.second)
            if (toast == null) continue
            send()
            assertEquals(field.second, toast, ShadowToast.getTextOfLatestToast())
        }
        assertTrue(shareRequests().isEmpty())
    }

    @Test
    fun sendSharesTheLinkAndTheShareButtonPassesItOn() {
        open()
        activity.findViewById<View>(R.id.btnShareLocation).performClick()
        // Before any link exists, the share button only shows a toast.
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast())

        type(R.id.rdEtMinutes, "45")
        type(R.id.rdEtEmail, "owner@fleet.example")
        type(R.id.rdEtCountryCode, "+91")
        type(R.id.rdEtMobileNumber, "9876543210")
        send()
        val request = shareRequests().single()
        // Country code and number are joined with no separator, so "+91" and "9876543210" give
        // "+919876543210". With no validity picked, validityType is 0.
        assertEquals(listOf("102", "+919876543210", "owner@fleet.example", "45", "0"),
            listOf("vehicleId", "mobileNumber", "email", "minutes", "validityType").map { request[it] })
        assertEquals("SMS and Email sent successfully", message())
        assertEquals(View.VISIBLE, activity.findViewById<Group>(R.id.groupShare).visibility)
        val shareText = activity.findViewById<AppCompatTextView>(R.id.tvShareLink).text.toString()
        // Expects a date line in dd-MM-yyyy HH:mm shape, then the track link under the server's
        // base URL for vehicle 102 with validity=45m.
        assertTrue(shareText, shareText.matches(Regex(
            "Date : \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d\nTrack your vehicle : " + Regex.escape(server.baseUrl) + "track/102\\?validity=45m")))

        activity.findViewById<View>(R.id.btnShareLocation).performClick()
        // The share button starts a chooser around a plain-text ACTION_SEND that carries exactly
        // the text on screen.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", shareText),
            listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun phoneOnlyShowsTheSmsStatus() {
        open()
        type(R.id.rdEtMinutes, "10")
        type(R.id.rdEtMobileNumber, "9876543210")
        send()
        // With only a number, the message names the vehicle and the bare number and mentions SMS
        // alone.
        assertEquals("Link for GJ01AB5678 sent by SMS to 9876543210", message())
    }

    @Test
    fun serverErrorIsShownAndProgressCloses() {
        open("999")
        type(R.id.rdEtMinutes, "10")
        type(R.id.rdEtEmail, "owner@fleet.example")
        send()
        // For an unknown vehicle the server's message is shown as an alert, and the progress still
        // closes.
        assertEquals("Vehicle 999 not found", message())
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().distinct().single().isShowing)
    }

    @Test
    fun noNetworkShowsTheMessageAndSendsNothing() {
        open()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes isNetworkAvailable false, so send stops at the message and never
        // calls the server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        type(R.id.rdEtMinutes, "10")
        type(R.id.rdEtEmail, "owner@fleet.example")
        send()
        assertEquals("No internet connection", message())
        assertTrue(shareRequests().isEmpty())
    }

    @Test
    fun backArrowClosesTheScreen() {
        open()
        // The home item runs onSupportNavigateUp, which finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    companion object {
        /** AppPreferences keeps one instance per process; each test's application needs its own. */
        fun resetPreferences() {
            // The field is static, so null is passed as the receiver.
            AppPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
