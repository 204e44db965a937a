/*
 * Central singleton for a coloring app. It sets up the file downloader and an encrypted Realm
 * store, and fills that store from a bundled JSON asset on first run. It then keeps palettes,
 * topics and pictures current by syncing with a server. SVG images are loaded from a downloaded
 * copy, a bundled asset or a network download, in that order; they are cached in memory and
 * delivered to listeners on the main thread. Saves write edited SVGs back to the downloaded-file
 * location, which makes later loads prefer the edited copy, and they schedule or cancel the
 * reminder alarms. `initialize` must run before any other member is used, because it assigns the
 * context, executors, handler, queue, caches and the default Realm configuration.
 */
package com.elnotor.coloring.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.elnotor.coloring.R;
import com.elnotor.coloring.model.ColoringRealmModule;
import com.elnotor.coloring.model.RealmBuild;
import com.elnotor.coloring.model.RealmPalette;
import com.elnotor.coloring.model.RealmPicture;
import com.elnotor.coloring.model.RealmTopic;
import com.elnotor.coloring.model.SVG;
import com.elnotor.coloring.service.ReminderBroadcastReceiver;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class DataManager {
    private final String LOG_TAG = this.getClass().getCanonicalName();

    /**
     * Upper bound on parsed SVGs kept in `svgs`; `doLoadImage(String, InputStream)` trims
     * `imageIds` before appending so the count stays at or below this.
     */
    private static final int MAX_NUMBER_OF_IMAGES_IN_CACHE = 100;
    /**
     * Number of server requests one `syncData` call may make: the first attempt plus retries after
     * failures.
     */
    private static final int MAX_NUMBER_OF_SYNC_ATTEMPTS = 3;

    private static final String DATA_ASSET_DIRECTORY = "Data";

    private static final int COPYRIGHT_DEFAULT_VALUE = 1;

    public static final String REMINDER_INTENT_ACTION = "com.elnotor.coloring.intent.action.REMINDER_ALARM";
    /**
     * Ten minutes in milliseconds; reminder offsets are multiples of it, so 24 * 6 intervals equal
     * one day.
     */
    private static final long REMINDER_DELAY_INTERVAL = 10 * 60 * 1000L;
    private static final String REMINDER_REPEAT_KEY = "repeat";
    private static final String REMINDER_TIME_KEY = "time";
    private static final String REMINDER_REQUEST_CODE_KEY = "request_code";

    /**
     * Length cap for the recently used colors list kept by `updateCurrentPaletteColor`.
     */
    private static final int MAX_NUMBER_OF_CURRENT_PALETTE_COLORS = 5;

    /**
     * Lazily created single instance; the constructor is private, so `getManager` is the only way
     * to obtain it.
     */
    private static DataManager manager;
    private Context context;
    private ExecutorService imageLoaderExecutorService;
    private ExecutorService imageSaverExecutorService;
    /**
     * Callers waiting for each image id that is still loading, guarded by `synchronized (this)`;
     * an entry exists only while a load is in flight.
     */
    private Map<String, List<ImageLoaderListener>> imageLoaderListeners;
    private Handler mainHandler;
    private RequestQueue requestQueue;
    /**
     * Ids in the order they were added to `svgs`, used to bound the cache size; changed only
     * inside `synchronized (this)`.
     */
    private List<String> imageIds;
    private Map<String, SVG> svgs;
    /**
     * Colors of the palette chosen in Preferences, read from Realm; stays null until a matching
     * palette is found.
     */
    private List<Integer> realmPaletteColors;
    /**
     * Recently used colors, most recent first, at most `MAX_NUMBER_OF_CURRENT_PALETTE_COLORS`
     * entries, mirrored to Preferences.
     */
    private List<Integer> currentPaletteColors;
    private int currentPaletteColor;
    private int copyright;

    private DataManager() {
    }

    /**
     * Creates the instance on first call without initializing it; callers must still invoke
     * `initialize` once before using other methods.
     */
    public static DataManager getManager() {
        if (manager == null) {
            manager = new DataManager();
        }
        return manager;
    }

    public int getCopyright() {
        return copyright;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes the
     * manager's state.
     */
    public List<Integer> getRealmPaletteColors() {
        return realmPaletteColors;
    }

    public List<Integer> getCurrentPaletteColors() {
        return currentPaletteColors;
    }

    public int getCurrentPaletteColor() {
        return currentPaletteColor;
    }

    /**
     * Order matters here. Realm must be configured by `setupRealm` before
     * `Realm.getDefaultInstance` is called, and the palettes loaded by `updateData` depend on data
     * that may first have to be imported.
     */
    public void initialize(final Context context) {
        this.context = context;

        copyright = COPYRIGHT_DEFAULT_VALUE;

        // Binds to the looper of the calling thread, which later main-thread checks compare
        // against `Looper.getMainLooper()`.
        mainHandler = new Handler();
        imageLoaderExecutorService = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Log.d(LOG_TAG, "create new thread");
                Thread thread = new Thread(r);
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        });
        // A single worker runs saves one after another, so two saves of the same image never write
        // the file concurrently.
        imageSaverExecutorService = Executors.newFixedThreadPool(1);
        requestQueue = Volley.newRequestQueue(context);
        requestQueue.start();

        imageIds = new ArrayList<String>();
        svgs = Collections.synchronizedMap(new HashMap<String, SVG>());
        imageLoaderListeners = new HashMap<String, List<ImageLoaderListener>>();

        setupFileDownloader();
        // Sets the default Realm configuration that every later `Realm.getDefaultInstance` in this
        // class relies on.
        setupRealm();

        Realm realm = Realm.getDefaultInstance();
        long numberOfBuilds = realm.where(RealmBuild.class).count();
        realm.close();
        // An empty build table means nothing has been imported yet, so the bundled
        // `Data/data.json` is parsed off the main thread before palettes are read and the server
        // sync starts.
        if (numberOfBuilds == 0) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    InputStream inputStream = null;
                    Reader reader = null;
                    try {
                        // Any failure opening or parsing the asset is swallowed; `onPostExecute`
                        // still runs `updateData` and `syncData` against whatever Realm holds.
                        inputStream = context.getAssets().open(DATA_ASSET_DIRECTORY + "/data.json");
                        reader = new InputStreamReader(inputStream);
                        importData(reader);
                    } catch (Exception e) {
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread after the import, so palette state is read only once
                    // the bundled data is stored.
                    updateData();
                    syncData();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
        } else {
            updateData();
            syncData();
        }
    }

    /**
     * Reloads the palette colors only when `Preferences.updateRealmPaletteId` returns true, and
     * passes that result back to the caller.
     */
    public boolean updateRealmPaletteId(String paletteId) {
        boolean result = false;
        Preferences preferences = Preferences.getInstance();
        if (preferences.updateRealmPaletteId(paletteId)) {
            updateRealmPalette();
            result = true;
        }
        return result;
    }

    /**
     * Returns false and does nothing when the color equals the current one. A new color is stored
     * and moved to the front of the recent list only if absent. Example with limit 5: [a,b,c,d,e]
     * plus f gives [f,a,b,c,d]; picking c instead leaves the list order unchanged.
     */
    public boolean updateCurrentPaletteColor(int paletteColor) {
        boolean result = false;
        if (currentPaletteColor != paletteColor) {
            currentPaletteColor = paletteColor;
            Preferences preferences = Preferences.getInstance();
            preferences.updateCurrentPaletteColor(paletteColor);
            if (currentPaletteColors == null) {
                currentPaletteColors = new ArrayList<Integer>();
            }
            // An already-present color is not moved, so the list order reflects first use, not
            // latest use.
            if (!currentPaletteColors.contains(paletteColor)) {
                currentPaletteColors.add(0, paletteColor);
                // Removes from the tail until the size is at most 5; with 6 entries one pass
                // removes index 5.
                for (int i = currentPaletteColors.size(); i > MAX_NUMBER_OF_CURRENT_PALETTE_COLORS; i--) {
                    currentPaletteColors.remove(i - 1);
                }
                preferences.updateCurrentPaletteColors(currentPaletteColors);
            }
            result = true;
        }
        return result;
    }

    /**
     * On a cache hit the listener is called right away when already on the main thread, or posted
     * to `mainHandler` otherwise. On a miss the work moves to the loader pool, where `doLoadImage`
     * merges concurrent requests for the same id. Null id or listener is ignored.
     */
    public void loadImage(final String imageId, final ImageLoaderListener listener) {
        if (imageId == null || listener == null) {
            return;
        }

        final SVG svg = svgs.get(imageId);
        if (svg != null) {
            if (listener != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    listener.onComplete(imageId, svg);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(imageId, svg);
                        }
                    });
                }
            }
            return;
        }

        // Threads of this cached pool are created on demand at maximum priority, so many loads can
        // run in parallel.
        imageLoaderExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                doLoadImage(imageId, listener);
            }
        });
    }

    /**
     * Queues the save on the single-thread saver executor; the listener is later called on the
     * main thread with whether a file was written.
     */
    public void saveImage(final String imageId,
                          final boolean updateReminder,
                          final ImageSaverListener listener) {
        imageSaverExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                doSaveImage(imageId, updateReminder, listener);
            }
        });
    }

    /**
     * Handles a fired reminder: only an intent carrying repeat=true is rescheduled. The new time
     * is seven days later (7 * 24 * 6 ten-minute intervals) under the same request code, and the
     * extras are built fresh by `createIntent`.
     */
    public void rescheduleReminder(Intent intent) {
        if (intent == null) {
            return;
        }

        boolean repeat = intent.getBooleanExtra(REMINDER_REPEAT_KEY, false);
        if (repeat) {
            // A missing time extra defaults to 0, which would schedule the alarm seven days after
            // the epoch.
            long time = intent.getLongExtra(REMINDER_TIME_KEY, 0) + REMINDER_DELAY_INTERVAL * 7 * 24 * 6;
            int requestCode = intent.getIntExtra(REMINDER_REQUEST_CODE_KEY, 0);
            scheduleReminder(null, time, requestCode, true);
        }
    }

    /**
     * Registers FileDownloader with an OkHttp client; `doLoadImage` uses that client when an image
     * is neither on disk nor in the assets.
     */
    private void setupFileDownloader() {
        FileDownloader.init(context, new FileDownloadHelper.OkHttpClientCustomMaker() {
            @Override
            public OkHttpClient customMake() {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                // 100 000 ms, i.e. a 100-second connect timeout; `Proxy.NO_PROXY` makes the client
                // connect directly, ignoring any system proxy.
                builder.connectTimeout(100000, TimeUnit.MILLISECONDS);
                builder.proxy(Proxy.NO_PROXY);

                return builder.build();
            }
        });
    }

    /**
     * Builds the default Realm configuration with schema version 1, the app's Realm module and a
     * migration that changes nothing. It also sets the encryption key kept in Preferences, so the
     * same key must be returned on every launch to open the file.
     */
    private void setupRealm() {

        // Set up migrations
        final RealmMigration migration = new RealmMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            }
        };

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder(context)
                        .schemaVersion(1)
                        .modules(new ColoringRealmModule())
                        .migration(migration);
        builder.encryptionKey(Preferences.getInstance().getEncryptionKey());
        RealmConfiguration realmConfig = builder.build();
        Realm.setDefaultConfiguration(realmConfig);
    }

    /**
     * Streams a JSON object with optional `build`, `topics`, `pictures` and `palettes` members
     * into Realm objects, then upserts them all in one transaction. Unknown keys and null values
     * are skipped. A field whose value has the wrong type is skipped without losing the rest of
     * the record. Any other failure returns false before anything is written. Used both for the
     * bundled asset and for server sync responses.
     */
    private boolean importData(Reader reader) {
        boolean result = false;

        Realm realm = Realm.getDefaultInstance();

        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(reader);

            RealmBuild realmBuild = null;
            final List<RealmPalette> realmPalettes = new ArrayList<RealmPalette>();
            final List<RealmTopic> realmTopics = new ArrayList<RealmTopic>();
            final List<RealmPicture> realmPictures = new ArrayList<RealmPicture>();

            // The top level must be an object; otherwise `beginObject` throws and the method
            // returns false.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("build")) {
                    jsonReader.beginObject();
                    realmBuild = new RealmBuild();
                    while (jsonReader.hasNext()) {
                        String buildObjectName = jsonReader.nextName();
                        // Peeking lets explicit JSON nulls be skipped, so the setter is never
                        // called and the field keeps its default.
                        JsonToken token = jsonReader.peek();
                        if (token == JsonToken.NULL) {
                            jsonReader.skipValue();
                            continue;
                        }
                        // If `nextString`, `nextInt` and similar calls meet the wrong token type,
                        // they throw without consuming it, so the catch's `skipValue` moves past
                        // that one value.
                        try {
                            if (buildObjectName.equals("id")) {
                                realmBuild.setId(jsonReader.nextString());
                            } else if (buildObjectName.equals("os")) {
                                realmBuild.setOs(jsonReader.nextString());
                            } else if (buildObjectName.equals("versionCode")) {
                                realmBuild.setVersionCode(jsonReader.nextInt());
                            } else if (buildObjectName.equals("copyright")) {
                                realmBuild.setCopyright(jsonReader.nextInt());
                            } else {
                                jsonReader.skipValue();
                            }
                        } catch (Exception e) {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                } else if (name.equals("topics")) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        jsonReader.beginObject();
                        RealmTopic realmTopic = new RealmTopic();
                        while (jsonReader.hasNext()) {
                            String topicObjectName = jsonReader.nextName();
                            JsonToken token = jsonReader.peek();
                            if (token == JsonToken.NULL) {
                                jsonReader.skipValue();
                                continue;
                            }
                            try {
                                if (topicObjectName.equals("id")) {
                                    realmTopic.setId(jsonReader.nextString());
                                } else if (topicObjectName.equals("title")) {
                                    realmTopic.setTitle(jsonReader.nextString());
                                } else if (topicObjectName.equals("image")) {
                                    realmTopic.setImage(jsonReader.nextString());
                                } else if (topicObjectName.equals("parentId")) {
                                    realmTopic.setParentId(jsonReader.nextString());
                                } else if (topicObjectName.equals("premium")) {
                                    realmTopic.setPremium(jsonReader.nextBoolean());
                                } else if (topicObjectName.equals("copyright")) {
                                    realmTopic.setCopyright(jsonReader.nextInt());
                                } else if (topicObjectName.equals("updatedAt")) {
                                    realmTopic.setUpdatedAt(jsonReader.nextLong());
                                } else {
                                    jsonReader.skipValue();
                                }
                            } catch (Exception e) {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                        // Every parsed object is added, even one without an id;
                        // `copyToRealmOrUpdate` later keys records by their primary key.
                        realmTopics.add(realmTopic);
                    }
                    jsonReader.endArray();
                } else if (name.equals("pictures")) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        jsonReader.beginObject();
                        RealmPicture realmPicture = new RealmPicture();
                        while (jsonReader.hasNext()) {
                            String pictureObjectName = jsonReader.nextName();
                            JsonToken token = jsonReader.peek();
                            if (token == JsonToken.NULL) {
                                jsonReader.skipValue();
                                continue;
                            }
                            try {
                                if (pictureObjectName.equals("id")) {
                                    realmPicture.setId(jsonReader.nextString());
                                } else if (pictureObjectName.equals("title")) {
                                    realmPicture.setTitle(jsonReader.nextString());
                                } else if (pictureObjectName.equals("image")) {
                                    realmPicture.setImage(jsonReader.nextString());
                                } else if (pictureObjectName.equals("topics")) {
                                    realmPicture.setTopics(jsonReader.nextString());
                                } else if (pictureObjectName.equals("premium")) {
                                    realmPicture.setPremium(jsonReader.nextBoolean());
                                } else if (pictureObjectName.equals("copyright")) {
                                    realmPicture.setCopyright(jsonReader.nextInt());
                                } else if (pictureObjectName.equals("updatedAt")) {
                                    realmPicture.setUpdatedAt(jsonReader.nextLong());
                                } else {
                                    jsonReader.skipValue();
                                }
                            } catch (Exception e) {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                        realmPictures.add(realmPicture);
                    }
                    jsonReader.endArray();
                } else if (name.equals("palettes")) {
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        jsonReader.beginObject();
                        RealmPalette realmPalette = new RealmPalette();
                        while (jsonReader.hasNext()) {
                            String paletteObjectName = jsonReader.nextName();
                            JsonToken token = jsonReader.peek();
                            if (token == JsonToken.NULL) {
                                jsonReader.skipValue();
                                continue;
                            }
                            try {
                                if (paletteObjectName.equals("id")) {
                                    realmPalette.setId(jsonReader.nextString());
                                } else if (paletteObjectName.equals("title")) {
                                    realmPalette.setTitle(jsonReader.nextString());
                                } else if (paletteObjectName.equals("colors")) {
                                    realmPalette.setColors(jsonReader.nextString());
                                } else if (paletteObjectName.equals("premium")) {
                                    realmPalette.setPremium(jsonReader.nextBoolean());
                                } else if (paletteObjectName.equals("enabled")) {
                                    realmPalette.setEnabled(jsonReader.nextBoolean());
                                } else if (paletteObjectName.equals("updatedAt")) {
                                    realmPalette.setUpdatedAt(jsonReader.nextLong());
                                } else {
                                    jsonReader.skipValue();
                                }
                            } catch (Exception e) {
                                jsonReader.skipValue();
                            }
                        }
                        jsonReader.endObject();
                        realmPalettes.add(realmPalette);
                    }
                    jsonReader.endArray();
                } else {
                    // Top-level members other than the four handled ones are ignored.
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();

            // A topic without an image borrows the image of the first picture, in file order,
            // whose topics text contains the topic id between pipes.
            for (RealmTopic realmTopic : realmTopics) {
                if (StringUtils.isEmpty(realmTopic.getImage())) {
                    for (RealmPicture realmPicture : realmPictures) {
                        if (StringUtils.contains(realmPicture.getTopics(), "|" + realmTopic.getId() + "|")) {
                            realmTopic.setImage(realmPicture.getImage());
                            break;
                        }
                    }
                }
            }

            final RealmBuild finalRealmBuild = realmBuild;
            // One transaction stores all four kinds together. `copyToRealmOrUpdate` inserts new
            // primary keys and overwrites existing ones, so a sync response carrying only changed
            // records updates them in place.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    if (finalRealmBuild != null) {
                        realm.copyToRealmOrUpdate(finalRealmBuild);
                    }
                    realm.copyToRealmOrUpdate(realmPalettes);
                    realm.copyToRealmOrUpdate(realmTopics);
                    realm.copyToRealmOrUpdate(realmPictures);
                }
            });
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            realm.close();
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * The palette colors must be loaded before `updateCurrentPalette`, because seeding an empty
     * recent list reads `realmPaletteColors`.
     */
    private void updateData() {
        updateBuild();
        updateRealmPalette();
        updateCurrentPalette();
    }

    private void updateBuild() {
        int copyright = COPYRIGHT_DEFAULT_VALUE;
        Realm realm = Realm.getDefaultInstance();
        int currentVersionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (Exception e) {
        }
        String currentBuildId = String.format("android-%d", currentVersionCode);
        RealmBuild realmBuild = realm.where(RealmBuild.class).equalTo("id", currentBuildId).findFirst();
        if (realmBuild != null) {
            copyright = realmBuild.getCopyright();
        }
        this.copyright = copyright;
        realm.close();
    }

    /**
     * Refreshes `realmPaletteColors` from the palette whose id is stored in Preferences; if no
     * palette matches, the previous list is kept.
     */
    private void updateRealmPalette() {
        Realm realm = Realm.getDefaultInstance();
        String realmPaletteId = Preferences.getInstance().getRealmPaletteId();
        RealmPalette palette = realm.where(RealmPalette.class).equalTo("id", realmPaletteId).findFirst();
        if (palette != null) {
            realmPaletteColors = palette.getColorList();
        }
        realm.close();
    }

    /**
     * Loads the recent colors and current color from Preferences. When no stored list exists, it
     * seeds both from the first color of the selected palette; with no palette colors it uses
     * color 0 and an empty list.
     */
    private void updateCurrentPalette() {
        Preferences preferences = Preferences.getInstance();
        currentPaletteColors = preferences.getCurrentPaletteColors();
        currentPaletteColor = preferences.getCurrentPaletteColor();
        if (currentPaletteColors == null) {
            if (realmPaletteColors != null && realmPaletteColors.size() > 0) {
                currentPaletteColor = realmPaletteColors.get(0);
                currentPaletteColors = new ArrayList<>();
                currentPaletteColors.add(currentPaletteColor);
            } else {
                currentPaletteColor = 0;
                currentPaletteColors = new ArrayList<>();
            }
        }
    }

    /**
     * Resets the attempt counter so this sync gets the full `MAX_NUMBER_OF_SYNC_ATTEMPTS`
     * requests.
     */
    private void syncData() {
        numberOfSyncAttempts = 0;
        doSyncData();
    }

    /**
     * Counts requests made since the last `syncData`; it is not reset on success.
     */
    private int numberOfSyncAttempts;
    private void doSyncData() {
        numberOfSyncAttempts++;
        // With a limit of 3, the fourth call after `syncData` sends nothing, so repeated failures
        // stop after three requests.
        if (numberOfSyncAttempts <= MAX_NUMBER_OF_SYNC_ATTEMPTS) {
            int currentVersionCode = 0;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                currentVersionCode = pInfo.versionCode;
            } catch (Exception e) {
            }

            Realm realm = Realm.getDefaultInstance();
            // The newest updatedAt of each kind is sent so the server can return only records
            // changed since then; an empty table sends 0.
            long maxTopicUpdatedAt = ObjectUtils.defaultIfNull(realm.where(RealmTopic.class).max("updatedAt"), 0).longValue();
            long maxPictureUpdatedAt = ObjectUtils.defaultIfNull(realm.where(RealmPicture.class).max("updatedAt"), 0).longValue();
            long maxPaletteUpdatedAt = ObjectUtils.defaultIfNull(realm.where(RealmPalette.class).max("updatedAt"), 0).longValue();
            realm.close();

            String url = String.format("%s/api/data/update?os=%s&versionCode=%d&topicUpdatedAt=%d&pictureUpdatedAt=%d&paletteUpdatedAt=%d",
                    context.getString(R.string.data_server_url),
                    "android",
                    currentVersionCode,
                    maxTopicUpdatedAt,
                    maxPictureUpdatedAt,
                    maxPaletteUpdatedAt);
            // Volley delivers both callbacks on the main thread; success hands the body to a
            // background import, and failure immediately tries again.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            handleSyncDataSuccess(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handleSyncDataFailure(error);
                        }
                    });
            requestQueue.add(stringRequest);
        }
    }

    private void handleSyncDataSuccess(final String response) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Reader reader = null;
                try {
                    reader = new StringReader(response);
                    importData(reader);
                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                updateData();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
    }

    /**
     * Each failure spends one more attempt through `doSyncData`, which stops once the limit is
     * passed.
     */
    private void handleSyncDataFailure(VolleyError error) {
        doSyncData();
    }

    /**
     * Runs on the loader pool. The first request for an id registers a listener list and does the
     * work; later requests for the same id only join that list and return. Sources are tried in
     * order: a previously downloaded or saved file, then the bundled asset under `Data/`, then a
     * network download using the image id as the URL.
     */
    private void doLoadImage(final String imageId, ImageLoaderListener listener) {
        if (imageId == null || listener == null) {
            return;
        }

        // The check and the insert happen under one lock, so two threads asking for the same id
        // cannot both start a load.
        synchronized (this) {
            List<ImageLoaderListener> listeners = imageLoaderListeners.get(imageId);
            if (listeners != null) {
                listeners.add(listener);
                return;
            }

            listeners = new ArrayList<ImageLoaderListener>();
            listeners.add(listener);
            imageLoaderListeners.put(imageId, listeners);
        }

        // Checked first, so a copy written by `doSaveImage` takes priority over the bundled asset.
        File downloadedFile = getDownloadedImageFile(context, imageId);
        if (downloadedFile.exists()) {
            try {
                InputStream inputStream = new FileInputStream(downloadedFile);
                doLoadImage(imageId, inputStream);
                return;
            } catch (Exception e) {
            }
        }

        AssetManager assets = context.getAssets();
        try {
            String imageAsset = DATA_ASSET_DIRECTORY + File.separator + imageId;
            InputStream inputStream = assets.open(imageAsset, AssetManager.ACCESS_STREAMING);
            doLoadImage(imageId, inputStream);
        } catch (Exception e) {
            // The download target is the same file checked above, so later loads read it from disk
            // instead of downloading again.
            FileDownloader.getImpl().create(imageId)
                    .setPath(downloadedFile.getAbsolutePath())
                    .setListener(new FileDownloadListener() {

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // FileDownloader callbacks then parse the saved file through the
                            // stream overload, which notifies every waiting listener.
                            handleDownloadImageComplete(imageId, task.getTargetFilePath());
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            handleDownloadImageError(imageId, e);
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    })
                    .start();
        }
    }

    /**
     * A failed download answers every waiting listener with a null SVG and clears the pending
     * entry.
     */
    private void handleDownloadImageError(String imageId, Throwable e) {
        callImageLoaderListeners(imageId, null);
    }

    /**
     * If the finished file cannot be opened, waiting listeners get a null SVG instead of waiting
     * forever.
     */
    private void handleDownloadImageComplete(String imageId, String targetFilePath) {
        try {
            InputStream inputStream = new FileInputStream(targetFilePath);
            doLoadImage(imageId, inputStream);
        } catch (Exception e) {
            callImageLoaderListeners(imageId, null);
        }
    }

    /**
     * Parses the stream into an SVG, caches it and notifies the waiting listeners on the main
     * thread. The stream is always closed here, so callers hand over ownership of it.
     */
    private void doLoadImage(final String imageId, InputStream inputStream) {
        if (imageId == null || inputStream == null) {
            return;
        }

        final SVG svg;
        try {
            // Parsing happens inside the lock, so cache updates from concurrent loads do not
            // interleave.
            synchronized (this) {
                svg = new SVG(inputStream);
                if (svg != null) {
                    // When `imageIds` already holds 100 ids, the loop removes from the end of the
                    // list down to 99 entries, together with their SVGs, before appending; the
                    // cache therefore never exceeds 100.
                    for (int i = imageIds.size() - 1; i >= MAX_NUMBER_OF_IMAGES_IN_CACHE - 1; i--) {
                        svgs.remove(imageIds.remove(i));
                    }
                    imageIds.add(imageId);
                    svgs.put(imageId, svg);
                }
            }
            // Listeners are always notified on the main thread, even though parsing ran on a
            // loader thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callImageLoaderListeners(imageId, svg);
                }
            });
        } catch (Exception e) {
            // An unreadable image answers every waiting listener with a null SVG.
            callImageLoaderListeners(imageId, null);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Delivers the result for one id to every registered listener and drops the entry, so the next
     * request for that id starts a fresh load or hits the cache.
     */
    private void callImageLoaderListeners(final String imageId, final SVG svg) {
        if (imageId == null) {
            return;
        }

        // Calls from other threads are re-posted to `mainHandler`, so listeners always run on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callImageLoaderListeners(imageId, svg);
                }
            });
            return;
        }

        // Listener calls run while holding the manager's lock, so a listener that blocks here also
        // delays loads that need this lock.
        synchronized (this) {
            List<ImageLoaderListener> listeners = imageLoaderListeners.get(imageId);
            if (listeners != null) {
                for (ImageLoaderListener listener : listeners) {
                    listener.onComplete(imageId, svg);
                }
            }
            imageLoaderListeners.remove(imageId);
        }
    }

    /**
     * Runs on the single saver thread. Only a cached SVG marked `changed` is serialized and
     * written to the downloaded-file path, and only such a write makes the result true. An image
     * that is not cached or unchanged reports false. After a successful write the Realm picture is
     * touched on the main thread, then the listener is called there.
     */
    private void doSaveImage(final String imageId,
                             boolean updateReminder,
                             final ImageSaverListener listener) {
        boolean result = false;
        SVG svg = svgs.get(imageId);
        if (svg != null) {
            try {
                // An unchanged image skips both the write and the reminder update.
                if (svg.changed) {
                    // Prepare data
                    byte[] data = svg.serialize();

                    // Save to file
                    if (data != null) {
                        // Writing to the same path that `doLoadImage` checks first makes the
                        // edited drawing the one loaded next time.
                        File file = getDownloadedImageFile(context, imageId);
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            outputStream.write(data);
                        } finally {
                            outputStream.close();
                        }
                        result = true;

                        // Mark this SVG as unchanged;
                        svg.changed = false;
                    }

                    // Update reminder
                    if (!updateReminder || svg.isCompleted()) {
                        // Reminders are cleared when the caller disables them or the picture is
                        // finished; otherwise all three are rebuilt from now.
                        cancelAllReminder();
                    } else {
                        scheduleReminder(imageId);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Realm objects are updated on the main thread through its own instance opened in
        // `updateRealmPicture`.
        if (result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateRealmPicture(imageId);
                }
            });
        }

        if (listener != null) {
            final boolean finalResult = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(imageId, finalResult);
                }
            });
        }
    }

    /**
     * Marks the picture whose image equals `imageId` as modified, and points every topic it
     * belongs to at this picture's image, so topic covers follow the most recently saved picture.
     * Errors are swallowed and the Realm instance is always closed.
     */
    private void updateRealmPicture(String imageId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            final RealmPicture realmPicture = realm.where(RealmPicture.class).equalTo("image", imageId).findFirst();
            if (realmPicture != null) {
                // Topic ids are stored between pipes; "|t1|t2|" splits into ["t1", "t2"] because
                // empty pieces are dropped.
                String[] topicIds = StringUtils.split(realmPicture.getTopics(), '|');
                // An empty or null topics string gives no ids, and the transaction then only
                // updates the picture's date.
                final RealmResults<RealmTopic> realmTopics = ArrayUtils.isEmpty(topicIds) ? null : realm.where(RealmTopic.class).in("id", topicIds).findAll();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realmPicture.setModifiedAt(new Date());
                        if (realmTopics != null) {
                            for (RealmTopic realmTopic : realmTopics) {
                                realmTopic.setModifiedAt(new Date());
                                realmTopic.setImage(realmPicture.getImage());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        } finally {
            realm.close();
        }
    }

    /**
     * Cancels the alarms for request codes 1 to 3, the codes `scheduleReminder` uses.
     * PendingIntents match on request code and on the intent's action, type and component, not on
     * its extras, so an intent rebuilt without a picture still matches.
     */
    private void cancelAllReminder() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int requestCode = 1; requestCode <= 3; requestCode++) {
            PendingIntent pendingIntent = createReminderIntent(null, 0, requestCode, false);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Replaces any pending reminders with three alarms for a picture known to Realm. Each time
     * starts from now minus ten minutes, so the alarms fire one, three and seven days later, each
     * ten minutes early. Only the third repeats, weekly through `rescheduleReminder`. Nothing is
     * scheduled when no picture has this image.
     */
    private void scheduleReminder(String imageId) {
        Realm realm = Realm.getDefaultInstance();

        try {
            final RealmPicture realmPicture = realm.where(RealmPicture.class).equalTo("image", imageId).findFirst();
            if (realmPicture != null) {
                cancelAllReminder();

                long time = (new Date()).getTime() - REMINDER_DELAY_INTERVAL;

                // 24 * 6 ten-minute intervals add one day.
                time += REMINDER_DELAY_INTERVAL * 24 * 6;
                int requestCode = 1;
                scheduleReminder(realmPicture, time, requestCode, false);

                // Adds two more days, so this alarm is three days after the base time.
                time += REMINDER_DELAY_INTERVAL * 24 * 6 * 2;
                requestCode = 2;
                scheduleReminder(realmPicture, time, requestCode, false);

                // Adds four more days, so this alarm is seven days after the base time and marked
                // to repeat.
                time += REMINDER_DELAY_INTERVAL * 24 * 6 * 4;
                requestCode = 3;
                scheduleReminder(realmPicture, time, requestCode, true);
            }
        } catch (Exception e) {
        } finally {
            realm.close();
        }
    }

    /**
     * Sets a wake-up alarm at the given wall-clock time. From KitKat on, `setExact` is used,
     * because there `set` may be delayed by batching.
     */
    private void scheduleReminder(RealmPicture realmPicture, long time, int requestCode, boolean repeat) {
        PendingIntent pendingIntent = createReminderIntent(realmPicture, time, requestCode, repeat);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    private PendingIntent createReminderIntent(RealmPicture realmPicture, long time, int requestCode, boolean repeat) {
        Intent intent = createIntent(realmPicture, time, requestCode, repeat);
        // FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent exists;
        // FLAG_ONE_SHOT lets it be sent only once.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the broadcast for `ReminderBroadcastReceiver` carrying the repeat flag, fire time and
     * request code that `rescheduleReminder` reads back.
     */
    private Intent createIntent(RealmPicture realmPicture, long time, int requestCode, boolean repeat) {
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        intent.setAction(REMINDER_INTENT_ACTION);
        // The fixed action and type take part in PendingIntent matching, which is what lets
        // `cancelAllReminder` find earlier alarms.
        intent.setType("coloring/reminder");
        Bundle extras = new Bundle();
        extras.putBoolean(REMINDER_REPEAT_KEY, repeat);
        extras.putLong(REMINDER_TIME_KEY, time);
        extras.putInt(REMINDER_REQUEST_CODE_KEY, requestCode);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Maps an image id to a local file named after its last two path segments, e.g. "x/y/z.svg"
     * becomes "y/z.svg" and "z.svg" stays as is. The file is placed in the external app files
     * directory when storage is mounted, otherwise in the internal one. Returns null for a null
     * context or empty id.
     */
    private File getDownloadedImageFile(Context context, String imageId) {
        File result = null;
        if (context != null && !StringUtils.isEmpty(imageId)) {
            String part = null;

            // Consecutive slashes give no empty segments, because this split drops empty pieces.
            String[] parts = StringUtils.split(imageId, "/");
            if (parts.length > 1) {
                part = parts[parts.length - 2] + File.separator + parts[parts.length - 1];
            } else {
                part = parts[parts.length - 1];
            }

            // External storage is tried first; the internal directory is the fallback when it is
            // unmounted or unavailable.
            result = getExternalDownloadedFile(context, part);
            if (result == null) {
                result = getInternalDownloadedFile(context, part);
            }
        }

        return result;
    }

    /**
     * Resolves the file under the private app directory named "data" and creates missing parent
     * folders, so a later write needs no extra setup.
     */
    private File getInternalDownloadedFile(Context context, String part) {
        File result = null;
        if (context != null && !StringUtils.isEmpty(part)) {
            File directory = context.getDir("data", Context.MODE_PRIVATE);
            if (directory != null) {
                result = new File(directory, part);
                File parent = result.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
            }
        }

        return result;
    }

    /**
     * Like the internal variant, but under the app's external files directory; returns null unless
     * external storage is mounted.
     */
    private File getExternalDownloadedFile(Context context, String part) {
        File result = null;
        if (context != null && !StringUtils.isEmpty(part) && isExternalStorageWritable()) {
            File directory = context.getExternalFilesDir("data");
            if (directory != null) {
                result = new File(directory, part);
                File parent = result.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
            }
        }

        return result;
    }

    /**
     * Only the MEDIA_MOUNTED state counts as writable; read-only and unmounted states return
     * false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Called on the main thread with the parsed SVG, or with null when every source failed.
     */
    public interface ImageLoaderListener {
        void onComplete(String imageId, SVG svg);
    }

    /**
     * Called on the main thread; the result is true only when a changed image was written to disk.
     */
    public interface ImageSaverListener {
        void onComplete(String imageId, boolean result);
    }
}
