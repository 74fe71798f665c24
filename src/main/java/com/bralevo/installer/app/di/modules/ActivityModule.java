/*
 * Dagger module that supplies the InstallerActivity passed to its constructor, so that activity
 * can be injected within the activity component.
 */
package com.bralevo.installer.app.di.modules;

import com.bralevo.installer.app.InstallerActivity;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    private final InstallerActivity activity;

    public ActivityModule(InstallerActivity activity) {
        this.activity = activity;
    }

    @Provides InstallerActivity activity() {
        return this.activity;
    }
}
