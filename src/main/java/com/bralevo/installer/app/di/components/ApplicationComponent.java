package com.bralevo.installer.app.di.components;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.bralevo.installer.app.di.modules.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * A component whose lifetime is the life of the application.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    /**
     * Only bindings exposed here reach dependent components such as ActivityComponent; removing
     * one breaks their injection.
     */
    Context context();

    DownloadManager manager();

    SharedPreferences shared();

}
