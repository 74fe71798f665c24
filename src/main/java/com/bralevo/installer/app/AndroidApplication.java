/*
 * Builds the dependency-injection component once when the application process is created, and
 * exposes it so other code can obtain injected objects from it.
 */
package com.bralevo.installer.app;

import android.app.Application;

import com.bralevo.installer.app.di.components.ApplicationComponent;
import com.bralevo.installer.app.di.components.DaggerApplicationComponent;
import com.bralevo.installer.app.di.modules.ApplicationModule;

public class AndroidApplication extends Application {

	private ApplicationComponent applicationComponent;

	@Override public void onCreate() {
		super.onCreate();
		// Built only in onCreate, so getApplicationComponent returns null if it is called before
		// the application has been created.
		applicationComponent = DaggerApplicationComponent.builder()
				.applicationModule(new ApplicationModule(this))
				.build();
	}

	public ApplicationComponent getApplicationComponent() {
		return applicationComponent;
	}
}
