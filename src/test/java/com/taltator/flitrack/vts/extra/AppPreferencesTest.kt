/*
 * Robolectric tests of AppPreferences with the test's VTSApplication. They cover defaults and
 * setters, the stored login session and the AppComponent it rebuilds, and the two resets. They
 * also cover stored lists and sets, the cached device id, the attachment counter and key removals.
 * Each test starts from a cleared singleton, so getInstance binds a fresh instance to this test's
 * application.
 */
package com.taltator.flitrack.vts.extra

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.taltator.flitrack.vts.main.ShareLocationActivityTest
import com.taltator.flitrack.vts.models.DefaultItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {

    /**
     * Robolectric creates the manifest's application for each test, so the cast holds and onCreate
     * has already built appComponent.
     */
    private val app = RuntimeEnvironment.getApplication() as VTSApplication
    private lateinit var prefs: AppPreferences

    @Before
    fun setUp() {
        ShareLocationActivityTest.resetPreferences()
        prefs = AppPreferences.getInstance(app)
    }

    /**
     * The arguments are fixed. For instance, the time format "HH:mm" and the date format
     * "yyyy/MM/dd" read back joined as the dateTimeFormat "yyyy/MM/dd HH:mm".
     */
    private fun login(userId: String) = prefs.saveLoginSession(
        userId, 4, "demo", "Admin", "9", "secret", "UTC", 1L, "HH:mm", "yyyy/MM/dd",
        2, true, true, false, "Support", "help@fleet.example", "123", 7, true, true
    )

    @Test
    fun settersComeBackAndDefaultsHold() {
        // These are the defaults with nothing stored; the default date-time format ends in a
        // space.
        assertEquals(listOf(60, 10000, 1, "1258", "1475", "dd-MM-yyyy ", "TRACKHUB", true),
            listOf(prefs.overSpeed, prefs.refreshInterval, prefs.startUpPosition, prefs.dashboardScreenId,
                prefs.liveTrackingScreenId, prefs.dateTimeFormat, prefs.serverName, prefs.isSound))
        // Setting this package name changes the overSpeed default from 60 to 120.
        prefs.setPackageName("com.taltator.dsntracking.vts")
        assertEquals(120, prefs.overSpeed)
        // Each read follows its own setter: the shared editor's next apply would hide a missing one.
        prefs.setDashboardScreenId("7")
        assertEquals("7", prefs.dashboardScreenId)
        prefs.setLiveTrackingScreenId("8")
        assertEquals("8", prefs.liveTrackingScreenId)
        prefs.setRefreshInterval(5000)
        prefs.setOverSpeed(80)
        prefs.setServerName("EU")
        prefs.setSound(false)
        assertEquals(listOf(5000, 80, "EU", false), listOf(prefs.refreshInterval, prefs.overSpeed, prefs.serverName, prefs.isSound))
    }

    @Test
    fun loginSessionIsStoredAndRebuildsTheAppComponent() {
        val before = VTSApplication.appComponent
        login("42")
        // saveLoginSession calls VTSApplication.onUserLogin, which replaces appComponent with a
        // new instance.
        assertNotSame(before, VTSApplication.appComponent)
        assertTrue(prefs.isLoggedIn)
        assertEquals(listOf("42", 4, "Admin", "yyyy/MM/dd HH:mm", 2, 7, true),
            listOf(prefs.userId, prefs.userGroupId, prefs.userType, prefs.dateTimeFormat, prefs.userLevelId,
                prefs.supportLogo, prefs.isEnableSecurityPin))
    }

    @Test
    fun resetsKeepWhatTheyName() {
        login("42")
        // The session is cleared, but userId "42" stays.
        prefs.resetPreservingUserId()
        assertEquals("42", prefs.userId)
        assertFalse(prefs.isLoggedIn)

        login("43")
        prefs.setServerName("EU")
        prefs.setIpAddress("host.example")
        prefs.setBaseUrl("http://host.example/")
        prefs.setFcmSenderId("55")
        // The server settings are written after a fresh login. After the reset the session is
        // gone, while userId, server name, base URL and sender id stay and isServerIp reads true.
        prefs.resetKeepingServerConfig()
        assertFalse(prefs.isLoggedIn)
        assertEquals(listOf("43", "EU", "http://host.example/", "55", true),
            listOf(prefs.userId, prefs.serverName, prefs.baseUrl, prefs.fcmSenderId, prefs.isServerIp))
    }

    @Test
    fun listsAndSetsRoundTrip() {
        // Lists that were never written read back empty.
        assertTrue(prefs.parkingObjectIds.isEmpty() && prefs.screenRights.isEmpty())
        val types = arrayListOf(DefaultItem(1, "Insurance"), DefaultItem(2, "Permit"))
        prefs.setDocumentTypes(types)
        // Duplicates collapse: "5", "6", "5" reads back as the set of "5" and "6".
        prefs.setParkingObjectIds(arrayListOf("5", "6", "5"))
        prefs.setScreenRights(arrayListOf("1258", "1475"))
        assertEquals(types, prefs.documentTypeList)
        assertEquals(setOf("5", "6"), prefs.parkingObjectIds)
        assertEquals(setOf("1258", "1475"), prefs.screenRights)
    }

    @Test
    fun deviceIdCountersAndRemovals() {
        // API 28: Build.SERIAL is the same placeholder on every device, so ANDROID_ID is used there too.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1")
        // The first read stores "a1"; after ANDROID_ID changes to "b2", the stored value still
        // comes back.
        assertEquals("a1", prefs.deviceImei)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "b2")
        assertEquals("a1", prefs.deviceImei)
        // Restores the real SDK level for the rest of the run.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

        // Each call hands out the next lower value, starting at -1.
        assertEquals(listOf(-1, -2), listOf(prefs.decrementAttachmentId(), prefs.decrementAttachmentId()))
        prefs.setStartUpPositionValue("3")
        // The string "3" is read back as the int 3; removing the key restores the default 1.
        assertEquals(3, prefs.startUpPosition)
        prefs.removeStartUpPosition()
        assertEquals(1, prefs.startUpPosition)

        // This is the file AppPreferences writes, opened directly to plant a key and see it
        // removed.
        val stored = app.getSharedPreferences("com.taltator.starvision.vts", Context.MODE_PRIVATE)
        stored.edit().putString("spToken", "t").apply()
        prefs.removeSpToken()
        assertFalse(stored.contains("spToken"))
    }
}
