/*
 * Holds the installer's state and services. It loads the JSON config into a Config object and
 * fetches update metadata. It then enqueues the APK download with DownloadManager, tracks its
 * progress, launches the installed application and shares the config through external storage and
 * MediaStore. The constructor must run first: it seeds preferences from the bundled asset on first
 * launch, parses the config and registers two broadcast receivers that onDestroy later
 * unregisters. The download id stored under APK_ENQUEUE_ID links downloadUpdate to the status,
 * URI, progress and removal queries. The isInterrupted flag, set by either receiver, ends the
 * polling loop of observeProgress.
 */
package com.bralevo.installer.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.bralevo.installer.app.json.Config;
import com.bralevo.installer.app.utils.AndroidUtils;
import com.bralevo.installer.app.utils.InputStreamUtils;
import com.bralevo.installer.app.utils.InstallerUtils;
import com.bralevo.installer.app.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Model {
    /**
     * Host prefixes used by getAdditionalDomains: when the host being replaced starts with one,
     * each configured domain lacking it gets a prefixed copy as an extra candidate.
     */
    private static final String GAMES_AM_PREFIX = "games-am.";
    private static final String M_PREFIX = "m.";
    private String CLASS_NAME = Model.class.getSimpleName();
    private BroadcastReceiver downloadManagerReceiver;
    /**
     * One name for the bundled asset, the private internal copy and the file written at the
     * external storage root.
     */
    private static final String CONFIG_JSON = "config.json";
    private static final String SIZE = "size";
    private static final String DOWNLOAD_URL = "downloadUrl";
    /**
     * Suffix of the MediaStore display name built by getConfigName, e.g. package a.b gives
     * a.b_installer_config_json.
     */
    private static final String CONFIG_JSON_JPG = "installer_config_json";
    private Context context;
    /**
     * Read from the UPDATE_INFO_DOWNLOADED preference only in readConfig; downloadUpdateInfo
     * writes that preference but does not touch this field.
     */
    private boolean updateInfoDownloaded;
    private BroadcastReceiver networkStateReceiver;
    /**
     * Raw JSON handed to the launched application and written to external storage; readConfig
     * rebuilds it from the parsed object whenever it rewrites the domain list.
     */
    private String configJson;
    private Config config;
    /**
     * Stop flag for the polling loop in observeProgress; cleared there and set by either receiver
     * built in initReceivers.
     */
    private boolean isInterrupted;
    /**
     * The installed versionCode must be strictly greater than this, so version 91 itself is
     * reported as unsupported.
     */
    public static final int SUPPORTED_FROM_VERSION = 91;

    /**
     * Bundle keys filled by getBundle from the config's installer appearance fields.
     */
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String TEXT_COLOR = "text_color";
    public static final String IMAGE_URL = "image_url";
    public static final String LICENSEE_NAME = "licensee_name";
    private SharedPreferences sharedPref;
    /**
     * Outer listeners set through the register methods; the internal receivers forward each
     * broadcast to them when they are not null.
     */
    private BroadcastReceiver receiverDownload;
    private BroadcastReceiver receiverNetwork;


    /**
     * Shared by run and downloadUpdateJson; calls go through execute, which blocks, so callers
     * must already be off the main thread.
     */
    OkHttpClient client = new OkHttpClient();
    @Inject
    DownloadManager downloadManager;


    /**
     * Order matters: the first-launch copy must store INSTALLER_CONFIG before readConfig parses
     * it, and initReceivers must create both receivers before they are registered. FIRST_LAUNCH
     * defaults to true, so a fresh install copies the asset; it is cleared only when that copy
     * succeeds.
     */
    @Inject
    Model(Context context, SharedPreferences sharedPref) {
        this.context = context;
        this.sharedPref = sharedPref;
        if (sharedPref.getBoolean("FIRST_LAUNCH", true)) {
            writeConfigToInternalStorage();
        }
        readConfig();
        initReceivers();
        context.registerReceiver(downloadManagerReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Packs the installer text colour, background colour, icon and licensee name under the public
     * keys so a screen can style itself without holding the Config.
     */
    public Bundle getBundle() {
        Bundle b = new Bundle();
        b.putString(TEXT_COLOR, getConfig().getData().getInstallerTextColor());
        b.putString(BACKGROUND_COLOR, getConfig().getData().getInstallerBGColor());
        b.putString(IMAGE_URL, getConfig().getData().getInstallerIcon());
        b.putString(LICENSEE_NAME, getConfig().getData().getLicenseeName());
        return b;
    }

    /**
     * Only stores the listener; the actual broadcast registration happens in the constructor, and
     * downloadManagerReceiver forwards each completion to it.
     */
    public void registerDownloadCompleteReceiver(BroadcastReceiver receiver) {
        this.receiverDownload = receiver;
    }

    public void registerNetworkReceiver(BroadcastReceiver receiver) {
        this.receiverNetwork = receiver;
    }

    /**
     * Parses INSTALLER_CONFIG with Gson. When the comma-separated domain list is not empty, it is
     * copied with semicolons into the domains-list field that the fallback code splits on ';',
     * e.g. "a.com,b.com" becomes "a.com;b.com", and configJson is rebuilt from the changed object.
     */
    private void readConfig() {
        configJson = sharedPref.getString("INSTALLER_CONFIG", "");

        config = new Gson().fromJson(configJson, Config.class);
        if (!TextUtils.isEmpty(config.getData().getDomainList())) {
            config.getData().setDomainsList(config.getData().getDomainList().replaceAll(",", ";"));
            configJson = new Gson().toJson(config);
        }
        updateInfoDownloaded = sharedPref.getBoolean("UPDATE_INFO_DOWNLOADED", false);
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Observable.just takes an already computed value, so queryDownloadingStatus runs on the
     * caller's thread at the moment this method is called; subscribeOn and observeOn only move the
     * emission.
     */
    public Observable<Integer> getDownloadingStatus() {
        return Observable.just(queryDownloadingStatus())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        }

    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * defer postpones the query until subscription, so the stored id is read and DownloadManager
     * is queried on the new thread, each time someone subscribes.
     */
    public Observable<String> getDownloadedFileUri() {
        return Observable.defer(() -> Observable.just(queryDownloadedFileUri(sharedPref.getLong("APK_ENQUEUE_ID", -1))))
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Maps the downloaded file's local URI through isUpdateValid; any error on the way, such as a
     * failed query, is printed and turned into false instead of reaching the subscriber.
     */
    public Observable<Boolean> validateUpdate() {
        return getDownloadedFileUri()
                .map(fileUri -> isUpdateValid(fileUri))
                .onErrorReturn(throwable -> {
                    throwable.printStackTrace();
                    return false;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies the bundled config.json asset into the private file of the same name and into the
     * INSTALLER_CONFIG preference, clearing FIRST_LAUNCH in the same commit. On IOException
     * neither preference changes, so the copy is attempted again on the next construction.
     */
    private void writeConfigToInternalStorage() {
        String config = null;
        try {
            config = InputStreamUtils.convertStreamToString(context.getResources().getAssets().open(CONFIG_JSON));
            FileOutputStream outputStream = context.openFileOutput(CONFIG_JSON, Context.MODE_PRIVATE);
            outputStream.write(config.getBytes());
            outputStream.close();
            sharedPref
                    .edit()
                    .putBoolean("FIRST_LAUNCH", false)
                    .putString("INSTALLER_CONFIG", config)
                    .commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(CLASS_NAME, "config - >" + config);
    }

    /**
     * Reads COLUMN_LOCAL_URI from the first row matching the given id; the result is the local
     * file URI DownloadManager recorded for that download.
     */
    private String queryDownloadedFileUri(long queryId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(queryId);
        Cursor c = downloadManager.query(query);
        c.moveToFirst();
        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        c.close();
        return uri;
    }

    /**
     * Returns STATUS_FAILED when no id is stored (-1) or no row matches, otherwise the row's
     * DownloadManager status; the reason column is only logged.
     */
    private int queryDownloadingStatus() {
        int columnIndex;
        int status = DownloadManager.STATUS_FAILED;
        long downloadId = sharedPref.getLong("APK_ENQUEUE_ID", -1);
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                status = c.getInt(columnIndex);
                int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = c.getInt(columnReason);
                Log.i("queryDownloadingStatus", "COLUMN_REASON: " + reason);
                Log.i("queryDownloadingStatus", "COLUMN_STATUS: " + status);
                c.close();
            } else {
                c.close();
            }
        }
        return status;
    }

    // The downloaded file is not inspected; every update counts as valid.
    private boolean isUpdateValid(String uriString) {
        return true;
    }

    public boolean isUpdateInfoDownloaded() {
        return updateInfoDownloaded;
    }

    /**
     * Plain synchronous GET that returns the response body as text.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Joins the update base URL and the config file name, adding a slash only when the base lacks
     * one: a base ending in /u with file f.json gives /u/f.json, and a base ending in /u/ gives
     * the same. The file name comes from the config, or from the string resource when that is
     * empty.
     */
    private String getUpdateUrl() {

        String updateConfigFileName;
        if (!TextUtils.isEmpty(config.getUpdateConfigFile())) {
            updateConfigFileName = config.getUpdateConfigFile();
        } else {
            updateConfigFileName = context.getString(R.string.update_config_file);
        }

        String endingToUrl = config.getUpdateURL().endsWith("/") ? "" : "/";

        return config.getUpdateURL() + endingToUrl + updateConfigFileName;
    }

    /**
     * On a valid update JSON, stores its downloadUrl, size and the UPDATE_INFO_DOWNLOADED flag in
     * one commit, then completes. A null result becomes onError with an empty Throwable, and a
     * missing size key throws JSONException, which is also passed to onError. Work runs on a new
     * thread, and completion is delayed by one second.
     */
    public Observable<Void> downloadUpdateInfo() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    JSONObject jsonObject = getUpdateJson();
                    if (jsonObject != null){
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("UPDATE_FILE_URL", jsonObject.getString(DOWNLOAD_URL));
                        editor.putLong("UPDATE_FILE_SIZE", jsonObject.getLong(SIZE));
                        editor.putBoolean("UPDATE_INFO_DOWNLOADED", true);
                        editor.commit();
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Throwable());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

            }
        })
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only a non-empty downloadUrl is required here; size is not checked, so downloadUpdateInfo
     * can still fail on getLong after this passes.
     */
    private boolean isContentValid(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null && jsonObject.has(DOWNLOAD_URL)) {
            String url = jsonObject.getString(DOWNLOAD_URL);
            if (!TextUtils.isEmpty(url))
                return true;
        }
        return false;
    }

    /**
     * Enqueues the reachable APK URL as Client.apk in the app's external files directory with no
     * notification. It stores the returned id under APK_ENQUEUE_ID, which the status, progress,
     * URI and removal queries read. An empty URL enqueues nothing and is returned as is, leaving
     * any earlier id stored.
     */
    public String downloadUpdate() {

        String url = getAccessibleApkUrl();
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setDestinationInExternalFilesDir(context, null, "Client.apk")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            long id = downloadManager.enqueue(request);
            sharedPref.edit().putLong("APK_ENQUEUE_ID", id).apply();
        }
        return url;
    }

    /**
     * Tries the stored URL first, then the same URL with its host swapped for each candidate
     * domain. It returns the first one InstallerUtils reports accessible, or an empty string when
     * none is.
     */
    private String getAccessibleApkUrl() {
        String url = sharedPref.getString("UPDATE_FILE_URL","");
        if (!InstallerUtils.isUrlAccessible(url)){
            try {
                Uri uri = Uri.parse(url);
                if (!TextUtils.isEmpty(config.getData().getDomainsList())) {
                    // Candidates are the configured domains in order, then prefixed copies. E.g.
                    // host m.x.com with domains a.com;m.b.com adds m.a.com, and no games-am.
                    // copies, since the host lacks that prefix.
                    List<String> domains = new ArrayList<>();
                    domains.addAll(Arrays.asList(config.getData().getDomainsList().split(";")));
                    domains.addAll(getAdditionalDomains(uri.getHost(), domains, M_PREFIX));
                    domains.addAll(getAdditionalDomains(uri.getHost(), domains, GAMES_AM_PREFIX));
                    for (String domain : domains) {
                        try {
                            // String.replace swaps every occurrence of the host text anywhere in
                            // the URL string, not only in the authority part.
                            url = uri.toString().replace(uri.getHost(), domain);
                            if (InstallerUtils.isUrlAccessible(url)) {
                                return url;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when the stored URL fails and no candidate succeeds, including an empty
            // domain list or an exception while building candidates.
            url = "";
        }
        return url;
    }

    /**
     * Same fallback as getAccessibleApkUrl, but each candidate is judged by whether
     * downloadUpdateJson returns a usable object; null comes back when every host fails.
     */
    private JSONObject getUpdateJson() {
        String url = getUpdateUrl();
        JSONObject object = downloadUpdateJson(url);
        if (object == null) {
            try {
                Uri uri = Uri.parse(url);
                if (!TextUtils.isEmpty(config.getData().getDomainsList())) {
                    List<String> domains = new ArrayList<>();
                    domains.addAll(Arrays.asList(config.getData().getDomainsList().split(";")));
                    domains.addAll(getAdditionalDomains(uri.getHost(), domains, M_PREFIX));
                    domains.addAll(getAdditionalDomains(uri.getHost(), domains, GAMES_AM_PREFIX));
                    for (String domain : domains) {
                        try {
                            url = uri.toString().replace(uri.getHost(), domain);
                            object = downloadUpdateJson(url);
                            if (object != null) {
                                return object;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Returns an empty list unless the host is non-null and starts with the prefix; empty entries
     * and entries already carrying the prefix are skipped, so no double prefix is produced.
     */
    private List<String> getAdditionalDomains(String domain, List<String> list, String prefix){
        List<String> addDomain = new ArrayList<>();
        boolean hasPrefix = domain != null && domain.startsWith(prefix);
        if (hasPrefix){
            for (String s : list){
                if (!TextUtils.isEmpty(s) && !s.startsWith(prefix)){
                    addDomain.add(prefix + s);
                }
            }
        }

        return addDomain;
    }

    /**
     * Every failure (network error, non-JSON body, missing or empty downloadUrl) is swallowed and
     * yields null, and that null is what triggers the domain fallback in getUpdateJson.
     */
    private JSONObject downloadUpdateJson(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            String resp = client.newCall(request).execute().body().string();
            JSONObject jsonObject = new JSONObject(resp);
            if (isContentValid(jsonObject)) {
                Log.d(CLASS_NAME, "valid url - " + url);
                return jsonObject;
            }
        } catch (Exception e) {
        }
        Log.d(CLASS_NAME, "invalid url -" + url);
        return null;
    }

    public String getSupportUrl() {
        return config.getData().getDefaultSupportURL();
    }

    /**
     * Asks DownloadManager to remove the stored download; the id itself stays in preferences.
     */
    public void removeDownload() {
        long id = sharedPref.getLong("APK_ENQUEUE_ID", -1);
        if (id != -1) {
            downloadManager.remove(id);
        }
    }

    /**
     * Polls DownloadManager once a second and emits the whole percent of bytes downloaded.
     * isInterrupted is cleared when this method is called, not on subscription, and the loop ends
     * only when a receiver sets it; no completion event is ever sent.
     */
    public Observable<Integer> observeProgress() {
        isInterrupted = false;
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                while (!isInterrupted) {
                    // The id is reread on every pass, so a download enqueued after polling started
                    // is picked up.
                    long downloadId = sharedPref.getLong("APK_ENQUEUE_ID", -1);
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor c = downloadManager.query(q);
                    if (c.moveToFirst()) {
                        int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                        long size = c.getLong(sizeIndex);
                        long downloaded = c.getLong(downloadedIndex);
                        double progress = 0;
                        // DownloadManager reports -1 until the total size is known, and progress
                        // then stays 0. E.g. 2,500,000 of 10,000,000 bytes gives 25.0, sent as 25.
                        if (size != -1) progress = downloaded * 100.0 / size;
                        Log.d("InstallerActivity", "progress - " + progress);
                        subscriber.onNext((int) progress);
                    }
                    c.close();
                    try {
                        // The sleep's interrupt is only printed, so the loop keeps running until
                        // isInterrupted is set.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Undoes the two registrations made in the constructor; the forwarded outer listeners stay
     * referenced.
     */
    public void onDestroy() {
        context.unregisterReceiver(networkStateReceiver);
        context.unregisterReceiver(downloadManagerReceiver);
    }

    private void initReceivers() {
        networkStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent intent) {
                // Losing connectivity stops progress polling before the outer listener is told
                // about the change.
                int status = NetworkUtil.getConnectivityStatus(c);
                if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                    isInterrupted = true;
                }
                if (receiverNetwork != null) {
                    receiverNetwork.onReceive(c, intent);
                }
            }
        };

        downloadManagerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any completion broadcast ends polling, whichever download it concerns, because
                // the intent's download id is not compared with the stored one.
                isInterrupted = true;
                if (receiverDownload != null) {
                    receiverDownload.onReceive(context, intent);
                }
            }
        };
    }

    /**
     * Looks up the configured package; a package that is not installed gives false, as does any
     * installed versionCode of 91 or below.
     */
    public boolean isApplicationInstalledAndVersionSupported() {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(config.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo.versionCode > SUPPORTED_FROM_VERSION) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the splash activity of the configured package in a new task, passing the
     * installer's configJson as the configJson extra; isCleanTask also clears that app's existing
     * task.
     */
    public void startApplication(boolean isCleanTask) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(config.getPackageName(), "com.bralevo.unified.splashscreen.SplashScreenActivity"));
        i.putExtra("configJson", configJson);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isCleanTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Places a launcher shortcut using the widget icon and name from the config.
     */
    public void createShortcut() {
        InstallerUtils.createShortcutFromInstaller(context, config.getData().getHsWidgetIcon(), config.getData().getHsWidgetName());
    }

    /**
     * True only for MEDIA_MOUNTED; read-only media counts as unusable because both flags must be
     * true.
     */
    private static boolean checkExternalMedia() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable, mExternalStorageWriteable;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }

    /**
     * Writes configJson to config.json at the external storage root. On API level Q (29) and later
     * it also logs the matching MediaStore records and replaces them with a new one. Nothing is
     * written when the media is not writable.
     */
    public void writeConfigToExternalStorage(Context context) {
        if (checkExternalMedia()) {
            File root = Environment.getExternalStorageDirectory();
            // The directory is the storage root itself, so mkdirs normally has nothing to create.
            File dir = new File(root.getAbsolutePath());
            dir.mkdirs();
            File file = new File(dir, CONFIG_JSON);

            try {
                FileOutputStream f = new FileOutputStream(file);

                PrintWriter pw = new PrintWriter(f);

                pw.print(configJson);
                pw.flush();
                pw.close();
                f.close();
                Log.d("INSTALLER", "SAVED FILE TO " + file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                printRecords();
                saveConfigToMediaStore(configJson, getConfigName(config.getPackageName()));
            }
        }
    }

    /**
     * Deletes every record matching this package's config name before inserting, so repeated saves
     * leave a single record.
     */
    private void saveConfigToMediaStore(String configJson, String filename) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri imageCollection = getImagesContentUri();
        contentResolver.delete(
                imageCollection,
                getSelection(context),
                getSelectionArgs(config.getPackageName(), context));

        createRecord(contentResolver, filename, imageCollection, configJson);
    }

    /**
     * Diagnostic only: logs the target SDK and the id, display name and owner of each record the
     * shared selection matches.
     */
    private void printRecords() {
        Log.d("Installer: ", "Target SDK:" + AndroidUtils.getTargetSdk(context));

        ContentResolver contentResolver = context.getContentResolver();
        Uri imageCollection = getImagesContentUri();

        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.OWNER_PACKAGE_NAME
        };

        String selection = getSelection(context);

        String[] selectionArgs = getSelectionArgs(config.getPackageName(), context);

        Cursor cursor = contentResolver.query(
                imageCollection,
                projection,
                selection,
                selectionArgs,
                null,
                null
        );

        if (cursor != null) {
            int nameColumn =
                    cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int ownerColumn = cursor.getColumnIndex(MediaStore.Images.Media.OWNER_PACKAGE_NAME);

            while (cursor.moveToNext()) {
                String imageName = cursor.getString(nameColumn);
                String imageId = cursor.getString(idColumn);
                String out = cursor.getString(ownerColumn);
                Log.d("Installer records:" , "id=" + imageId + "name=" + imageName + "owner:" +  out);
            }
            cursor.close();
        }
    }

    /**
     * Inserts a row in the primary external images collection with the config name and an
     * image/jpeg MIME type, then writes the JSON text into that row in mode w. A null insert
     * result is logged, and the write's exception is caught and printed.
     */
    private void createRecord(ContentResolver contentResolver, String filename, Uri imageCollection, String config) {
        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri configContentUri = contentResolver.insert(imageCollection, values);

        try{
            if (configContentUri != null) {
                Log.d("Installer: ", "Create record: " + configContentUri.toString());
            } else {
                Log.d("Installer: ", "Create record: null");
            }
            saveUriWithMode(configContentUri, contentResolver, config, "w");


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream as UTF-8 one character at a time; on any exception it returns
     * whatever text was read so far, possibly empty.
     */
    private String readFileForMediaUri(Uri configUri, ContentResolver contentResolver) {
        StringBuilder textBuilder = new StringBuilder();
        try {
            InputStream stream = contentResolver.openInputStream(configUri);
            Reader in = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
            int c = 0;
            while ((c = in.read()) != -1) {
                textBuilder.append((char) c);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return textBuilder.toString();
    }

    /**
     * Static so it can run without a Model instance; it removes config.json at the storage root
     * and, on API level Q and later, the MediaStore records selected for the given package.
     */
    public static void deleteConfigFromExternalStorage(Context context, String packageName) {
        if(checkExternalMedia()) {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath());
            File file = new File(dir, CONFIG_JSON);
            file.delete();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = context.getContentResolver();
                Uri imageCollection = getImagesContentUri();
                contentResolver.delete(imageCollection,
                        getSelection(context),
                        getSelectionArgs(packageName, context));

                Log.d("Installer", "Remove record");
            }
        }
    }

    public static Uri getImagesContentUri(){
        // The primary external volume is the one both inserts and deletes use, so records written
        // here are found again by the shared selection.
        return MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
    }

    /**
     * Matches display names with LIKE. When this app targets API level Q or later, it also
     * requires rows owned by this app, and getSelectionArgs adds the second argument under the
     * same condition so the placeholders stay in step.
     */
    public static String getSelection(Context context) {
        String selection = ("_display_name LIKE ?");
        if(AndroidUtils.getTargetSdk(context)>=Build.VERSION_CODES.Q)
            selection = selection + " AND owner_package_name = ?";

        return selection;
    }

    /**
     * E.g. package a.b gives the single argument a.b_installer_config_json%, plus this app's own
     * package name when it targets API level Q or later.
     */
    public static String[] getSelectionArgs(String packageName, Context context) {
        Log.d("Installer", "Selection args:" + getConfigName(packageName));
        String[] args = {getConfigName(packageName) + "%"};

        if(AndroidUtils.getTargetSdk(context)>=Build.VERSION_CODES.Q) {
            args = new String[]{args[0], context.getPackageName()};
        }
        return args;
    }

    private static String getConfigName(String packageName) {
        return packageName + "_" + CONFIG_JSON_JPG;
    }


    /**
     * Writes the string's bytes in one call using the platform default charset; exceptions
     * propagate to createRecord, which catches them.
     */
    private void saveUriWithMode(Uri fileUri, ContentResolver contentResolver, String content, String mode) throws Exception {
        OutputStream fileOutputStream = contentResolver.openOutputStream(fileUri,mode);
        fileOutputStream.write(content.getBytes(), 0, content.getBytes().length);
        fileOutputStream.flush();
        fileOutputStream.close();
    }
}
