/*
 * Dagger component scoped per activity that uses ApplicationComponent's bindings and
 * ActivityModule to fill InstallerActivity's injected members.
 */
package com.bralevo.installer.app.di.components;

import com.bralevo.installer.app.InstallerActivity;
import com.bralevo.installer.app.di.PerActivity;
import com.bralevo.installer.app.di.modules.ActivityModule;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = { ActivityModule.class })
public interface ActivityComponent {

    void inject(InstallerActivity installerActivity);
}
