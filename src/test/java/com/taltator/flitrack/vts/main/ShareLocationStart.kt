package com.taltator.flitrack.vts.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.ListView
import com.taltator.flitrack.vts.extra.AppPreferences
import com.taltator.flitrack.vts.extra.Constants
import com.taltator.flitrack.vts.extra.VTSApplication
import com.taltator.starvision.vts.R
import com.uffizio.report.detail.componentes.ReportDetailTextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import trackingserver.TrackingServer
import java.io.File

/**
 * The program's start, with Robolectric as the host (not run by a plain `mvn test`):
 * `mvn test -Dtest=ShareLocationStart -Dvehicle=101`, or `-Dmultiple=true` for several vehicles.
 * Starts the tracking server stand-in, logs in as the login screen would, opens the Share Location
 * screen, prints what it shows and saves its picture under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareLocationStart {

    @Test
    fun start() {
        val server = TrackingServer(File("stubs/fleet.json"), Integer.getInteger("port", 0))
        server.start()
        try {
            val multiple = System.getProperty("multiple") == "true"
            val activity = open(server, System.getProperty("user", "1"), System.getProperty("vehicle", "101"), multiple)
            val vehicleField = activity.findViewById<ReportDetailTextView>(R.id.rdTvVehicle).valueTextView
            println("Tracking server: " + server.baseUrl)
            println("Toolbar title:   " + activity.supportActionBar?.title)
            println("Vehicle:         " + vehicleField.text.ifEmpty { "(hint) " + vehicleField.hint })
            println("Validity:        " + activity.findViewById<ReportDetailTextView>(R.id.rdTvValidity).valueText)
            val picture = File("target/share-location" + (if (multiple) "-multiple" else "") + ".png")
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture:         " + picture.absolutePath)
            vehicleField.performClick()
            val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvDialogItems)
            println("Vehicle dialog:  " + (0 until list.count).map { list.adapter.getItem(it) })
        } finally {
            server.stop()
        }
    }

    companion object {
        /** Logs userId in against server and opens the screen as the app's other screens do. */
        fun open(server: TrackingServer, userId: String, vehicleId: String, multiple: Boolean): ShareLocationActivity {
            val app = RuntimeEnvironment.getApplication() as VTSApplication
            val prefs = AppPreferences.getInstance(app)
            prefs.setBaseUrl(server.baseUrl)
            prefs.saveLoginSession(
                userId, 1, "demo", "NormalUser", "0", "secret", "UTC", System.currentTimeMillis(),
                "HH:mm", "dd-MM-yyyy", 5, false, false, false, "", "", "", 0, false, false
            )
            Constants.isFromMultipleShareLocation = multiple
            val intent = Intent(app, ShareLocationActivity::class.java)
            if (!multiple) intent.putExtra("vehicleId", vehicleId)
            val activity = Robolectric.buildActivity(ShareLocationActivity::class.java, intent).setup().get()
            awaitServer()
            return activity
        }

        /** Runs the main looper until the progress shown for a server call has closed. */
        fun awaitServer() {
            val end = System.currentTimeMillis() + 5000
            do {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
                val dialog = ShadowDialog.getLatestDialog()
            } while (dialog is android.app.ProgressDialog && dialog.isShowing && System.currentTimeMillis() < end)
        }
    }
}
