/*
 * Supplies the application Context and two objects derived from it, the download manager and the
 * default shared preferences, as singletons to the injection graph.
 */
package com.bralevo.installer.app.di.modules;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ApplicationModule {
    /**
     * AndroidApplication passes itself, so this is the application-wide context and lives as long
     * as the process.
     */
    private final Context context;

    public ApplicationModule(Context context) {
        this.context = context;
    }

    @Provides @Singleton Context context() {
        return this.context;
    }

    @Provides @Singleton DownloadManager manager() {
        return (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Provides @Singleton SharedPreferences shared() {
        return PreferenceManager.getDefaultSharedPreferences(this.context);
    }
}
