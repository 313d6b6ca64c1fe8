/*
 * Wraps one private SharedPreferences file as typed getters and setters for the app's login
 * session, server, display and alert settings. A single Editor is created in the constructor and
 * reused by most setters, each applying its change at once, while a few methods open their own
 * editor instead. Callers usually reach it through getInstance, which keeps the first instance
 * built. Login data arrives in one batch through saveLoginSession, which then notifies the
 * application object, and the two reset methods clear the file while carrying selected keys
 * across. Several keys are read by more than one getter, so key strings must stay in step between
 * setters and getters.
 */
package com.taltator.flitrack.vts.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.taltator.flitrack.vts.models.DefaultItem;

import androidx.collection.ArraySet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Set;

public class AppPreferences {

    /**
     * The constructor reassigns this before opening preferences, so the initial value is never
     * used to open a file.
     */
    private static String prefsFileName = "newFlitrackSp";
    private final SharedPreferences prefs;
    /**
     * One editor shared by every method that uses it; pending puts sit in it until the next apply,
     * so a put without apply would be flushed by whichever setter applies next.
     */
    private final SharedPreferences.Editor editor;
    /**
     * Kept for reading the app's real package name in isPartnerPackage and the content resolver in
     * getDeviceImei.
     */
    private final Context context;
    private static AppPreferences instance;

    /**
     * Opens the same private file on every construction, so separate instances read and write the
     * same stored data, though each holds its own editor.
     */
    public AppPreferences(Context context) {
        this.context = context;
        prefsFileName = "com.taltator.starvision.vts";
        prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Lazily builds the shared instance on the first call; later calls ignore their context
     * argument and return the first instance with the context it kept.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }
    public int getMapTypePosition() {
        return prefs.getInt("mapTypePosition", 0);
    }

    public void setAppReviewCount(int showDialogCount) {
        editor.putInt("appReviewCount", showDialogCount).apply();
    }

    /**
     * The default limit depends on the stored package name: 120 when it equals one specific
     * package id, otherwise 60; a saved overSpeed value overrides either default.
     */
    public int getOverSpeed() {
        return getPackageName().equals("com.taltator.dsntracking.vts") ? prefs.getInt("overSpeed", 120) : prefs.getInt("overSpeed", 60);
    }

    public void setBaseUrl(String baseUrl) {
        editor.putString("baseUrl", baseUrl).apply();
    }

    /**
     * Reads the name saved through setPackageName, not the running app's package, which
     * isPartnerPackage checks instead.
     */
    public String getPackageName() {
        return prefs.getString("packageName", "");
    }

    public void setCustomSoundPath(String path) {
        editor.putString("customSound", path).apply();
    }

    public String getParkingObjectData() {
        return prefs.getString("parkingObjectData", null);
    }

    public void setDashboardScreenId(String screenId) {
        editor.putString("dashboardScreenId", screenId).apply();
    }

    /**
     * The returned set comes straight from SharedPreferences, which does not allow callers to
     * modify it, so copy it before changing; when the key is absent a new empty ArraySet is
     * returned.
     */
    public Set<String> getParkingObjectIds() {
        return prefs.getStringSet("parkingObjectIds", new ArraySet<>());
    }

    /**
     * Stores the list as a JSON string; getDocumentTypeList parses it back with a matching type
     * token.
     */
    public void setDocumentTypes(ArrayList<DefaultItem> docTypes) {
        editor.putString("documentTypes", new Gson().toJson(docTypes)).apply();
    }

    public String getPortInfo() {
        return prefs.getString("portInfo", "");
    }

    public void setFcmSenderId(String id) {
        editor.putString("fcmSenderId", id).apply();
    }

    public String getProjectId() {
        return prefs.getString("projectId", "16");
    }

    public void setGeofence(boolean value) {
        editor.putBoolean("isGeofence", value).apply();
    }

    public int getRefreshInterval() {
        return prefs.getInt("REFRESH_INTERVAL", 10000);
    }

    public void setGpsModelId(String id) {
        editor.putString("gpsModelId", id).apply();
    }

    public String getResellerId() {
        return prefs.getString("resellerId", "0");
    }

    public void setIpAddress(String ip) {
        editor.putString("IPADDRESS", ip).apply();
    }

    public String getServerName() {
        return prefs.getString("SERVERNAME", "TRACKHUB");
    }

    public void setBatteryPercentage(boolean value) {
        editor.putBoolean("isBatteryPercentage", value).apply();
    }

    public boolean getServiceStatus() {
        return prefs.getBoolean("serviceStatus", false);
    }

    public void setBatteryVoltage(boolean value) {
        editor.putBoolean("isBatteryVoltage", value).apply();
    }

    public int getStartUpPosition() {
        return prefs.getInt("startUpPosition", 1);
    }

    public void setCustomSoundEnabled(Boolean enabled) {
        editor.putBoolean("isCustomSound", enabled).apply();
    }

    public String getSubAction() {
        return prefs.getString("subAction", "");
    }

    public void setLiveTrackingScreenId(String screenId) {
        editor.putString("liveTrackingScreenId", screenId).apply();
    }

    public String getSupportCall() {
        return prefs.getString("supportCall", "");
    }

    public void setLiveTrackingOpen(boolean enabled) {
        editor.putBoolean("isLiveTrackingOpen", enabled).apply();
    }

    public int getSupportLogo() {
        return prefs.getInt("supportLogo", 0);
    }

    public void setMapProvider(String provider) {
        editor.putString("mapProvider", provider).apply();
    }

    public String getSupportMail() {
        return prefs.getString("supportMail", "");
    }

    public void setMapProviderData(String data) {
        editor.putString("mapProviderData", data).apply();
    }

    public String getSupportName() {
        return prefs.getString("supportName", "");
    }

    public void setMapTypePosition(int mapTypePosition) {
        editor.putInt("mapTypePosition", mapTypePosition).apply();
    }

    public boolean isSwState() {
        return prefs.getBoolean("swState", true);
    }

    public void setPackageName(String packageName) {
        editor.putString("packageName", packageName).apply();
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public void setParkingObjectData(String data) {
        editor.putString("parkingObjectData", data).apply();
    }

    public String getPassword() {
        return prefs.getString("Password", "");
    }

    /**
     * Copying into an ArraySet drops duplicates and order, e.g. the ids "7", "7", "9" are stored
     * as the two ids "7" and "9".
     */
    public void setParkingObjectIds(ArrayList<String> ids) {
        Set<String> set = new ArraySet<>(ids);
        editor.putStringSet("parkingObjectIds", set).apply();
    }

    public String getDateFormat() {
        return prefs.getString("dateFormat", "dd-MM-yyyy");
    }

    public void setParkingSound(Boolean sound) {
        editor.putBoolean("parkingSound", sound).apply();
    }

    /**
     * Joins date and time formats with one space: with nothing saved this gives "dd-MM-yyyy " with
     * a trailing space, and after saving "HH:mm" it gives "dd-MM-yyyy HH:mm".
     */
    public String getDateTimeFormat() {
        return getDateFormat().concat(" ").concat(getTimeFormat());
    }

    public void setPreviewMap(boolean value) {
        editor.putBoolean("previewMap", value).apply();
    }

    public int getUserGroupId() {
        return prefs.getInt("userGroupId", 0);
    }

    public void setProjectId(String id) {
        editor.putString("projectId", id).apply();
    }

    public String getUserId() {
        return prefs.getString("UserID", "");
    }

    public void setRefreshInterval(int value) {
        editor.putInt("REFRESH_INTERVAL", value).apply();
    }

    public int getUserLevelId() {
        return prefs.getInt("userLevelId", 5);
    }

    /**
     * As with parking ids, duplicate rights collapse into one entry of the stored set, and
     * getScreenRights returns that set.
     */
    public void setScreenRights(ArrayList<String> rights) {
        Set<String> set = new ArraySet<>(rights);
        editor.putStringSet("screenRights", set).apply();
    }

    /**
     * Reads the same userName key as getUserName, so both always return the same value.
     */
    public String getUserNameText() {
        return prefs.getString("userName", "");
    }

    public void setServerName(String serverName) {
        editor.putString("SERVERNAME", serverName).apply();
    }

    public void setFcmToken(String token) {
        editor.putString("fcmToken", token).apply();
    }

    public String getTimeFormat() {
        return prefs.getString("timeFormat", "");
    }

    public void setServiceStatus(boolean serviceStatus) {
        editor.putBoolean("serviceStatus", serviceStatus).apply();
    }

    public void setOverSpeed(int value) {
        editor.putInt("overSpeed", value).apply();
    }

    public String getTimeZone() {
        return prefs.getString("timeZone", "Asia/Kolkata");
    }

    public void setShowChangePassword(boolean show) {
        editor.putBoolean("isShowChangePassword", show).apply();
    }

    public String getUserType() {
        return prefs.getString("userType", "NormalUser");
    }

    public void setSmooth(boolean smooth) {
        editor.putBoolean("isSmooth", smooth).apply();
    }

    /**
     * Set to true only by saveLoginSession; both reset methods clear it, so it falls back to
     * false.
     */
    public boolean isLoggedIn() {
        return  prefs.getBoolean("IsLoggedIn", false);
    }

    /**
     * Tests whether the key exists at all, regardless of its stored value.
     */
    public boolean hasActivationKey() {
        return prefs.contains("activationKey");
    }

    public void setSound(Boolean sound) {
        editor.putBoolean("sound", sound).apply();
    }

    /**
     * The ID is read first because the clear would erase it; the clear goes through a fresh editor
     * and is applied before the shared editor writes the ID back, and apply updates memory in call
     * order, so only UserID remains.
     */
    public void resetPreservingUserId() {
        String userId = getUserId();
        prefs.edit().clear().apply(); // Wipe everything
        editor.putString("UserID", userId).apply(); // Save only ID
    }

    public boolean isBatteryPercentage() {
        return prefs.getBoolean("isBatteryPercentage", false);
    }

    /**
     * Integer.parseInt throws NumberFormatException for text such as "abc" or null, and then
     * nothing is stored; "2" stores 2, which getStartUpPosition returns instead of its default 1.
     */
    public void setStartUpPositionValue(String valueStr) {
        int value = Integer.parseInt(valueStr);
        prefs.edit().putInt("startUpPosition", value).apply();
    }

    /**
     * Reads the server settings and user ID before clearing, since the clear erases them; any
     * absent string key is carried over as an empty string rather than left absent.
     */
    public void resetKeepingServerConfig() {
        String serverName = prefs.getString("SERVERNAME", "");
        String ip = prefs.getString("IPADDRESS", "");
        String activation = prefs.getString("activationKey", "");
        String fcmId = prefs.getString("fcmSenderId", "");
        String baseUrl = prefs.getString("baseUrl", "");
        String userId = getUserId();

        // Applied before the puts below so the carried values are written into an emptied file.
        editor.clear().apply(); // Wipe everything

        editor.putString("SERVERNAME", serverName);
        editor.putString("IPADDRESS", ip);
        editor.putString("activationKey", activation);
        editor.putString("fcmSenderId", fcmId);
        editor.putString("baseUrl", baseUrl);
        editor.putString("UserID", userId);
        // Also marks serverIP true, the same value isServerIp reports when the key is missing.
        editor.putBoolean("serverIP", true);
        editor.apply();
    }

    public boolean isBatteryVoltage() {
        return prefs.getBoolean("isBatteryVoltage", false);
    }

    public void setSubActionValue(String value) {
        editor.putString("subAction", value);
        editor.apply();
    }

    /**
     * Every login field goes into the shared editor and is committed by one apply, so the whole
     * session reaches the in-memory preferences at once rather than field by field.
     */
    public void saveLoginSession(String userId, int groupId, String userName, String userType,
                                 String resellerId, String password, String timeZone,
                                 long serverTime, String timeFormat, String dateFormat,
                                 int levelId, boolean isGeofence, boolean isBatteryVoltage,
                                 boolean isBatteryPercentage, String supportName,
                                 String supportMail, String supportCall, int supportLogo,
                                 boolean showSupportDetail, boolean enableSecurityPin) {
        // Core identification and status
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("UserID", userId);
        editor.putInt("userGroupId", groupId);
        editor.putString("userName", userName);
        editor.putString("userType", userType);
        editor.putString("resellerId", resellerId);
        editor.putString("Password", password);

        // Time and Formatting
        editor.putString("timeZone", timeZone);
        editor.putLong("serverTime", serverTime);
        // These values feed getTimeZone, getTimeFormat, getDateFormat and the combined
        // getDateTimeFormat.
        editor.putString("timeFormat", timeFormat);
        editor.putString("dateFormat", dateFormat);

        // Feature flags and permissions
        editor.putInt("userLevelId", levelId);
        editor.putBoolean("isGeofence", isGeofence);
        editor.putBoolean("isBatteryVoltage", isBatteryVoltage);
        editor.putBoolean("isBatteryPercentage", isBatteryPercentage);

        // Support and Branding
        editor.putString("supportName", supportName);
        editor.putString("supportMail", supportMail);
        editor.putString("supportCall", supportCall);
        editor.putInt("supportLogo", supportLogo);
        editor.putBoolean("showSupportDetail", showSupportDetail);
        editor.putBoolean("enableSecurityPin", enableSecurityPin);

        editor.apply(); // Apply all changes at once
        // Runs after apply, which updates in-memory values immediately, so code in the login
        // callback already sees the new session through these getters.
        VTSApplication.instance.onUserLogin();
    }

    public boolean isCustomSound() {
        return prefs.getBoolean("isCustomSound", false);
    }

    public void setTrafficLayer(boolean value) {
        editor.putBoolean("trafficLayer", value).apply();
    }

    public String getActivationKey() {
        return prefs.getString("activationKey", null);
    }

    public boolean isEnableSecurityPin() {
        return prefs.getBoolean("enableSecurityPin", false);
    }

    public void setVibrate(Boolean vibrate) {
        editor.putBoolean("vibrate", vibrate).apply();
    }

    public Set<String> getScreenRights() {
        return prefs.getStringSet("screenRights", new ArraySet<>());
    }

    public boolean isGeofence() {
        return prefs.getBoolean("isGeofence", false);
    }

    public boolean isAppStatus() {
        return prefs.getBoolean("appStatus", false);
    }

    public boolean isLiveTrackingOpen() {
        return prefs.getBoolean("isLiveTrackingOpen", false);
    }

    public String getAppLanguage() {
        return prefs.getString("appLanguage", "en");
    }

    /**
     * Checks the running app's package from the context for a fixed substring, independent of the
     * stored package name.
     */
    public boolean isPartnerPackage() {
        return context.getPackageName().contains("mobilfox");
    }

    public int getAppReviewCount() {
        return  prefs.getInt("appReviewCount", 0);
    }

    public boolean isPreviewMap() {
        return prefs.getBoolean("previewMap", false);
    }

    /**
     * Counts downward from 0 and persists each step: the first call returns -1, the next -2, and
     * so on; after either reset the key is gone, so numbering restarts at -1.
     */
    public int decrementAttachmentId() {
        int current = prefs.getInt("attachmentId", 0);
        int next = current - 1;
        editor.putInt("attachmentId", next).apply();
        return next;
    }

    /**
     * Reports true when the key was never written.
     */
    public boolean isServerIp() {
        return prefs.getBoolean("serverIP", true);
    }

    public String getBaseUrl() {
        return prefs.getString("baseUrl", "http://www.trackhub.example/");
    }

    public boolean isShowChangePassword() {
        return prefs.getBoolean("isShowChangePassword", false);
    }

    public String getCustomSound() {
        return prefs.getString("customSound", "");
    }

    public boolean isShowSupportDetail() {
        return prefs.getBoolean("showSupportDetail", false);
    }

    public String getDashboardScreenId() {
        return prefs.getString("dashboardScreenId", "1258");
    }

    public boolean isSmooth() {
        return prefs.getBoolean("isSmooth", false);
    }

    /**
     * Returns null when no list was saved, since Gson parses the default empty string to null; a
     * saved "[]" gives an empty list instead.
     */
    public ArrayList<DefaultItem> getDocumentTypeList() {
        String json = prefs.getString("documentTypes", "");
        Type type = new TypeToken<ArrayList<DefaultItem>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public boolean isSound() {
        return prefs.getBoolean("sound", true);
    }

    public String getFcmToken() {
        return prefs.getString("fcmToken", null);
    }

    public boolean isTrafficLayer() {
        return prefs.getBoolean("trafficLayer", false);
    }

    public String getFcmSenderId() {
        return prefs.getString("fcmSenderId", "");
    }

    public boolean isVibrate() {
        return prefs.getBoolean("vibrate", true);
    }

    /**
     * Defaults to "[]", an empty JSON array, unlike documentTypes, whose default is an empty
     * string.
     */
    public String getGeofenceData() {
        return prefs.getString("geofenceData", "[]");
    }

    public void setSwState(Boolean swState) {
        editor.putBoolean("swState", swState).apply();
    }

    public String getGpsModelId() {
        return prefs.getString("gpsModelId", "");
    }

    /**
     * Once removed, getStartUpPosition falls back to its default of 1.
     */
    public void removeStartUpPosition() {
        editor.remove("startUpPosition").apply();
    }

    /**
     * Caches the first identifier it computes under imeiN0, so later calls return that same value;
     * from API level O it uses the secure ANDROID_ID, before that Build.SERIAL. Both reset methods
     * remove the cached value, so the next call computes and stores it again.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceImei() {
        if (prefs.contains("imeiN0")) {
            return prefs.getString("imeiN0", "");
        } else {
            String deviceImei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            ) : Build.SERIAL;
            editor.putString("imeiN0", deviceImei).apply();
            return deviceImei;
        }
    }

    public void removeSpToken() {
        editor.remove("spToken").apply();
    }

    public void setGeofenceData(String data) {
        editor.putString("geofenceData", data).apply();
    }

    public String getLiveTrackingScreenId() {
        return prefs.getString("liveTrackingScreenId", "1475");
    }

    public void setPortInfo(String portInfo) {
        editor.putString("portInfo", portInfo).apply();
    }

    public String getMapProvider() {
        return prefs.getString("mapProvider", "");
    }

    public void setAppStatus(boolean status) {
        editor.putBoolean("appStatus", status).apply();
    }

    public String getMapProviderData() {
        return prefs.getString("mapProviderData", "");
    }

    public void setAppLanguage(String flag) {
        editor.putString("appLanguage", flag).apply();
    }
}
