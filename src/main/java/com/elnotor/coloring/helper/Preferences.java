/*
 * Keeps app settings in one SharedPreferences file and mirrors each setting in a field of a single
 * shared instance. initialize(Context) must run first. It stores the context that
 * getSharedPreferences needs, creates and saves a random key on first run, and loads every other
 * value with a default. Getters then read only the cached fields. Each update method changes its
 * field and writes it back with a synchronous commit. The rated flag is stored under a key that
 * includes the installed version code, so it is read afresh for each app version.
 */
package com.elnotor.coloring.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Preferences {

    // <editor-fold desc="Properties">

    private final String LOG_TAG = getClass().getName();

    /**
     * File name passed to Context.getSharedPreferences; changing it or any key below makes saved
     * values unreachable and brings back the defaults.
     */
    private static final String SHARED_PREFERENCES_NAME = "net.omfy.socnhi";
    private static final String SHARED_PREFERENCE_ENCRYPTION_KEY = "encryption_key";
    private static final String SHARED_PREFERENCE_BUILD_VERSION_KEY = "build_verion";
    private static final String SHARED_PREFERENCE_APP_RATED_KEY = "app_rated";
    private static final String SHARED_PREFERENCE_REALM_PALETTE_ID_KEY = "realm_palette_id";
    private static final String SHARED_PREFERENCE_CURRENT_PALETTE_COLORS_KEY = "current_palette_colors";
    private static final String SHARED_PREFERENCE_CURRENT_PALETTE_COLOR_KEY = "current_palette_color";

    private static final String SHARED_PREFERENCE_REALM_PALETTE_ID_DEFAULT_VALUE = "0100-roller-rink";
    private static final int SHARED_PREFERENCE_DEFAULT_BUILD_VERSION_VALUE = 1;

    /**
     * Highest build version recorded so far; starts at 1 when none is saved and only moves up
     * through updateBuildVersion.
     */
    private int buildVersion;

    /**
     * Lazily created single instance; every caller of getInstance shares these fields.
     */
    private static Preferences instance;
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Cached result of getAppRatedKey, built once per process from the version code.
     */
    private String appRatedKey;

    /**
     * Raw 64 random bytes, fixed once saved; the stored form is the Base64 text of these same
     * bytes.
     */
    private byte[] encryptionKey;
    private boolean appRated;
    private String realmPaletteId;
    private List<Integer> currentPaletteColors;
    private int currentPaletteColor;

    // </editor-fold>

    // <editor-fold desc="Constructors">

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    private Preferences() {
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    public boolean isAppRated() {
        return appRated;
    }

    public String getRealmPaletteId() {
        return realmPaletteId;
    }

    public List<Integer> getCurrentPaletteColors() {
        return currentPaletteColors;
    }

    public int getCurrentPaletteColor() {
        return currentPaletteColor;
    }

    /**
     * Loads all settings into fields. The update methods call getSharedPreferences, which
     * dereferences the context stored here, so they fail if run before this; getters return only
     * null, 0 or false until then.
     */
    public void initialize(Context context) {
        this.context = context;

        SharedPreferences sharedPreferences = getSharedPreferences();

        // Encryption key
        String encryptionKeyString = sharedPreferences.getString(SHARED_PREFERENCE_ENCRYPTION_KEY, null);
        // First run: no key saved yet, so a new one is made and committed at once, and every later
        // run decodes the same bytes.
        if (encryptionKeyString == null) {
            // Create a new encryption key if not exist
            encryptionKey = new byte[64];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(encryptionKey);

            // Base64.DEFAULT may insert line breaks into the text; decoding with the same flag
            // reads them back.
            encryptionKeyString = Base64.encodeToString(encryptionKey, Base64.DEFAULT);

            // Store to preferences
            SharedPreferences.Editor editor = getEditor();
            editor.putString(SHARED_PREFERENCE_ENCRYPTION_KEY, encryptionKeyString);
            // commit writes synchronously before initialize continues, so the key is on disk
            // before any later setting is loaded.
            editor.commit();
        } else {
            // Convert encryption key to bytes array
            encryptionKey = Base64.decode(encryptionKeyString, Base64.DEFAULT);
        }

        // Build version
        buildVersion = sharedPreferences.getInt(SHARED_PREFERENCE_BUILD_VERSION_KEY, SHARED_PREFERENCE_DEFAULT_BUILD_VERSION_VALUE);

        // Apk rated
        appRated = sharedPreferences.getBoolean(getAppRatedKey(), false);

        // Realm palette Id
        realmPaletteId = sharedPreferences.getString(SHARED_PREFERENCE_REALM_PALETTE_ID_KEY, SHARED_PREFERENCE_REALM_PALETTE_ID_DEFAULT_VALUE);

        // Current palette colors
        Set<String> colorList = sharedPreferences.getStringSet(SHARED_PREFERENCE_CURRENT_PALETTE_COLORS_KEY, null);
        // With no saved set, five built-in hex colors are used. Because a HashSet is used here and
        // on save, the list's order follows set iteration, not the order written.
        if (colorList == null) {
            colorList = new HashSet<>(Arrays.asList("#26284b", "#00545b", "#00c481", "#a9db5a", "#fcc035"));
        }
        currentPaletteColors = new ArrayList<>();
        for (String colorString : colorList) {
            // Color.parseColor turns each six-digit hex string into an opaque ARGB int and throws
            // IllegalArgumentException for a string it cannot parse.
            currentPaletteColors.add(Color.parseColor(colorString));
        }

        // Current palette color
        currentPaletteColor = sharedPreferences.getInt(SHARED_PREFERENCE_CURRENT_PALETTE_COLOR_KEY, Color.parseColor("#00c481"));
    }

    /**
     * Only raises the stored version: with 5 saved, passing 4 or 5 does nothing, while passing 6
     * saves 6.
     */
    public void updateBuildVersion(int buildVersion) {
        if (buildVersion > this.buildVersion) {
            this.buildVersion = buildVersion;

            // Store to preferences
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(SHARED_PREFERENCE_BUILD_VERSION_KEY, buildVersion);
            editor.commit();
        }
    }

    /**
     * Writes every time, even when the value is unchanged, under the version-specific key.
     */
    public void updateAppRated(boolean appRated) {
        this.appRated = appRated;
        // Store to preferences
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(getAppRatedKey(), appRated);
        editor.commit();
    }

    /**
     * Returns true only when the id changed and was saved; StringUtils.equals treats two nulls as
     * equal, so setting null over null returns false.
     */
    public boolean updateRealmPaletteId(String paletteId) {
        // Compare and only update when the values are different
        if (StringUtils.equals(realmPaletteId, paletteId)) {
            return false;
        } else {
            realmPaletteId = paletteId;

            // Store to preferences
            SharedPreferences.Editor editor = getEditor();
            editor.putString(SHARED_PREFERENCE_REALM_PALETTE_ID_KEY, realmPaletteId);
            editor.commit();

            return true;
        }
    }

    /**
     * Keeps the given list by reference and saves it as a set of hex strings. A null list stays
     * null in memory but is saved as an empty set. Returns true in every case.
     */
    public boolean updateCurrentPaletteColors(List<Integer> colorList) {
        currentPaletteColors = colorList;

        Set<String> colorStringList = new HashSet<>();
        if (colorList != null) {
            for (int color : colorList) {
                // Masking keeps the low 24 bits and drops alpha: 0x80FF0000 is saved as "#FF0000"
                // and reloads as opaque 0xFFFF0000. Colors that format alike merge into one set
                // entry.
                String colorString = String.format("#%06X", (0xFFFFFF & color));
                colorStringList.add(colorString);
            }
        }
        // Store to preferences
        SharedPreferences.Editor editor = getEditor();
        editor.putStringSet(SHARED_PREFERENCE_CURRENT_PALETTE_COLORS_KEY, colorStringList);
        editor.commit();

        return true;
    }

    /**
     * Returns false and skips the write when the color equals the cached one.
     */
    public boolean updateCurrentPaletteColor(int colorInt) {
        if (currentPaletteColor == colorInt) {
            return false;
        } else {
            currentPaletteColor = colorInt;

            // Store to preferences
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(SHARED_PREFERENCE_CURRENT_PALETTE_COLOR_KEY, colorInt);
            editor.commit();

            return true;
        }
    }

    // </editor-fold>

    // <editor-fold desc="Protected Methods">

    protected SharedPreferences getSharedPreferences() {
        // Opened once, on first use, from the context passed to initialize.
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    protected SharedPreferences.Editor getEditor() {
        // Each call returns a new editor; callers commit their own changes.
        return getSharedPreferences().edit();
    }

    /**
     * Builds "app_rated-<versionCode>" once and caches it, so version code 12 gives
     * "app_rated-12". If the package lookup throws, the code stays 0 and the key is "app_rated-0".
     */
    public String getAppRatedKey() {
        if (appRatedKey == null) {
            int versionCode = 0;

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (Exception ex) {

            }

            appRatedKey = String.format(Preferences.SHARED_PREFERENCE_APP_RATED_KEY + "-%d", versionCode);
        }
        return appRatedKey;
    }
    // </editor-fold>
}
