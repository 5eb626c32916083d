/*
 * Holds the account tokens, language, sub-profile, playback and test settings in fields, loaded
 * from one private SharedPreferences file when getInstance builds the single instance. Getters
 * read the fields. Most setters change them in memory only, so a change survives a restart only if
 * savePersistence runs afterwards; setNewAuthTokens, logOut and setNavItemData call it themselves.
 * savePersistence commits every field together and then clears CommonConfig's cache, so code
 * reading through CommonConfig sees the new values. The install id in uuid lives under its own
 * key, outside this field set.
 */
package com.misazo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.misazo.activity.util.AppLanguageElement;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's settings and tokens, kept in SharedPreferences. getInstance(context) loads them once;
 * the setters change memory only until savePersistence() writes them back.
 */
public class Config {
    /**
     * Name of the preferences file that both the constructor and uuid use; renaming it would leave
     * every saved value behind in the old file.
     */
    private static final String PREFERENCES = "!!Config";
    /** Also read by com.misazo.data.config.util.AppLanguage. */
    private static final String SELECTED_LANGUAGE = "AppLanguageSelectedLanguageElement";

    /** The API's base URL; the system property monomax.api.url points it at another host. */
    public static String BASE_API_URL = System.getProperty("monomax.api.url", "http://127.0.0.1:8080/api/v1/");
    /** Replaced by Firebase Remote Config's android_base_url once it is fetched. */
    public static String REMOTE_BASE_API_URL = BASE_API_URL;

    /**
     * Set by getInstance and read directly by callers that have no Context, such as MonoMaxAPI's
     * context-less calls; it stays null until getInstance has run once.
     */
    public static Config instanceRef;

    private final SharedPreferences preferences;
    private String accessToken;
    private String refreshToken;
    private long tokenExpired;
    private String memberId;
    private String token3BBSTB;
    private String currentLanguage;
    private AppLanguageElement selectedLanguageElement;
    private int selectedSubProfileID;
    private String subProfileData;
    private String navItemData;
    private float playbackSpeed;
    private int playbackMaxHeight;
    private String autoAudio;
    private String autoSubtitle;
    private int debugFastTrackForceFailCount;
    private boolean adminTestMode;
    private boolean fastTrackTestEnable;

    private Config(Context context) {
        // The application context is kept rather than the caller's, so the static instance keeps
        // no Activity alive. Each key read below must match the key savePersistence writes, or
        // that value resets to its default on every launch.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        accessToken = preferences.getString("access_token", null);
        refreshToken = preferences.getString("refreshToken", null);
        tokenExpired = preferences.getLong("tokenExpired", 0L);
        memberId = preferences.getString("memberId", null);
        token3BBSTB = preferences.getString("token3BBSTB", null);
        // When nothing is saved, the device locale's language code is used, e.g. "en" on an
        // English device.
        currentLanguage = preferences.getString("currentLanguage", Locale.getDefault().getLanguage());
        // Starts at Auto and is replaced by the element whose getKey equals the saved int, which
        // is 0 when nothing is saved. A saved key that no element has leaves Auto, and if several
        // elements shared a key, the last one in values() would win.
        selectedLanguageElement = AppLanguageElement.Auto;
        for (AppLanguageElement element : AppLanguageElement.values())
            if (element.getKey() == preferences.getInt(SELECTED_LANGUAGE, 0)) selectedLanguageElement = element;
        // 0 stands for the main profile; MonoMaxAPI turns 0 into no sub-profile.
        selectedSubProfileID = preferences.getInt("kSelectedSubProfileID", 0);
        subProfileData = preferences.getString("subProfileData", null);
        navItemData = preferences.getString("navItemData", null);
        playbackSpeed = preferences.getFloat("playbackSpeed", 1.0f);
        playbackMaxHeight = preferences.getInt("playbackMaxHeight", Integer.MAX_VALUE);
        autoAudio = preferences.getString("autoAudio", null);
        autoSubtitle = preferences.getString("autoSubtitle", null);
        debugFastTrackForceFailCount = preferences.getInt("debugFastTrackForceFailCount", 0);
        adminTestMode = preferences.getBoolean("adminTestMode", false);
        fastTrackTestEnable = preferences.getBoolean("fastTrackTestEnable", false);
    }

    public static Config getInstanceRef() {
        return instanceRef;
    }

    /**
     * Synchronized so two threads calling it first cannot build two instances. The context matters
     * only on that first call; later calls return the existing instance and ignore it.
     */
    public static synchronized Config getInstance(Context context) {
        if (instanceRef == null) {
            instanceRef = new Config(context);
        }
        return instanceRef;
    }

    /**
     * commit writes synchronously and blocks the caller until done. A null String field goes
     * through putString(null), which removes the key, so the next load falls back to the default:
     * after logOut, access_token is gone and loads as null. CommonConfig's cache is cleared only
     * after the commit, so a reload there reads the new values.
     */
    public void savePersistence() {
        preferences.edit()
                .putString("access_token", accessToken)
                .putString("refreshToken", refreshToken)
                .putLong("tokenExpired", tokenExpired)
                .putString("memberId", memberId)
                .putString("token3BBSTB", token3BBSTB)
                .putString("currentLanguage", currentLanguage)
                .putInt(SELECTED_LANGUAGE, selectedLanguageElement.getKey())
                .putInt("kSelectedSubProfileID", selectedSubProfileID)
                .putString("subProfileData", subProfileData)
                .putString("navItemData", navItemData)
                .putFloat("playbackSpeed", playbackSpeed)
                .putInt("playbackMaxHeight", playbackMaxHeight)
                .putString("autoAudio", autoAudio)
                .putString("autoSubtitle", autoSubtitle)
                .putInt("debugFastTrackForceFailCount", debugFastTrackForceFailCount)
                .putBoolean("adminTestMode", adminTestMode)
                .putBoolean("fastTrackTestEnable", fastTrackTestEnable)
                .commit();
        // The newer screens read the account through CommonConfig, which caches it until cleared.
        com.misazo.data.config.CommonConfig.INSTANCE.clearConfigCached();
    }

    /** expiresIn is the epoch second at which the access token ends, as the API sends it. */
    public void setNewAuthTokens(String accessToken, String refreshToken, Long expiresIn) {
        // Saving here also writes any earlier setter changes that were still held only in memory.
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        // A null expiry is stored as 0, the same value a fresh install or logOut gives.
        this.tokenExpired = expiresIn == null ? 0L : expiresIn;
        savePersistence();
    }

    /** Forgets the account and its sub-profile; the language and playback choices stay. */
    public void logOut() {
        // navItemData, the auto audio and subtitle choices and the test flags are kept as well.
        // The install uuid also survives because it sits under its own key.
        accessToken = null;
        refreshToken = null;
        tokenExpired = 0L;
        memberId = null;
        token3BBSTB = null;
        selectedSubProfileID = 0;
        subProfileData = null;
        savePersistence();
    }

    public boolean isLogIn() {
        // Only the access token decides. tokenExpired and the refresh token are not checked, so an
        // expired but non-empty token still counts as signed in.
        return accessToken != null && !accessToken.isEmpty();
    }

    /** A random id made once per installation and kept. */
    public String uuid(Context context) {
        // Read and written directly in preferences, not through a field. savePersistence never
        // touches this key, so logOut keeps it. The context argument is not used, and the first
        // call commits the new id at once.
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public String getUserAgent() {
        // Shape: DTV/versionName (versionCode; Android release; manufacturer model; flavor type),
        // built from BuildConfig and Build on each call.
        return "DTV/" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + "; Android " + Build.VERSION.RELEASE
                + "; " + Build.MANUFACTURER + " " + Build.MODEL + "; " + BuildConfig.FLAVOR_type + ")";
    }

    /**
     * The only plain setter that saves at once; the others need a later savePersistence.
     */
    public void setNavItemData(String json) { navItemData = json; savePersistence(); }
    public String getNavItemData() { return navItemData; }

    public String getAccessToken() { return accessToken; }
    /**
     * This and the setters below change memory only until savePersistence runs.
     */
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public long getTokenExpired() { return tokenExpired; }
    public void setTokenExpired(long tokenExpired) { this.tokenExpired = tokenExpired; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getToken3BBSTB() { return token3BBSTB; }
    public void setToken3BBSTB(String token3BBSTB) { this.token3BBSTB = token3BBSTB; }
    public String getCurrentLanguage() { return currentLanguage; }
    public void setCurrentLanguage(String currentLanguage) { this.currentLanguage = currentLanguage; }
    public AppLanguageElement getSelectedLanguageElement() { return selectedLanguageElement; }
    public void setSelectedLanguageElement(AppLanguageElement element) { this.selectedLanguageElement = element; }
    public int getSelectedSubProfileID() { return selectedSubProfileID; }
    public void setSelectedSubProfileID(int id) { this.selectedSubProfileID = id; }
    public String getSubProfileData() { return subProfileData; }
    public void setSubProfileData(String subProfileData) { this.subProfileData = subProfileData; }
    public float getPlaybackSpeed() { return playbackSpeed; }
    public void setPlaybackSpeed(float playbackSpeed) { this.playbackSpeed = playbackSpeed; }
    public int getPlaybackMaxHeight() { return playbackMaxHeight; }
    public void setPlaybackMaxHeight(int playbackMaxHeight) { this.playbackMaxHeight = playbackMaxHeight; }
    public String getAutoAudio() { return autoAudio; }
    public void setAutoAudio(String autoAudio) { this.autoAudio = autoAudio; }
    public String getAutoSubtitle() { return autoSubtitle; }
    public void setAutoSubtitle(String autoSubtitle) { this.autoSubtitle = autoSubtitle; }
    public int getDebugFastTrackForceFailCount() { return debugFastTrackForceFailCount; }
    public void setDebugFastTrackForceFailCount(int count) { this.debugFastTrackForceFailCount = count; }
    /**
     * getAdminTestMode and isAdminTestMode return the same field.
     */
    public boolean getAdminTestMode() { return adminTestMode; }
    public boolean isAdminTestMode() { return adminTestMode; }
    public void setAdminTestMode(boolean adminTestMode) { this.adminTestMode = adminTestMode; }
    public boolean isFastTrackTestEnable() { return fastTrackTestEnable; }
    public void setFastTrackTestEnable(boolean enable) { this.fastTrackTestEnable = enable; }
}
