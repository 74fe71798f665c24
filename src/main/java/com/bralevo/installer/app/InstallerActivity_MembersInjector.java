/*
 * Fills InstallerActivity's injected fields. injectMembers rejects a null instance, runs the
 * Activity supertype injector, then takes a Presenter and a Navigator from their providers and
 * assigns them directly to the activity's package-visible fields. create is a static factory for
 * the constructor.
 */
package com.bralevo.installer.app;

import android.app.Activity;

import com.bralevo.installer.app.navigation.Navigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InstallerActivity_MembersInjector implements MembersInjector<InstallerActivity> {
	private final MembersInjector<Activity> supertypeInjector;
	private final Provider<Presenter> presenterProvider;
	private final Provider<Navigator> navigatorProvider;

	public InstallerActivity_MembersInjector(MembersInjector<Activity> supertypeInjector, Provider<Presenter> presenterProvider, Provider<Navigator> navigatorProvider) {
		// These checks run only when Java assertions are enabled; otherwise the arguments are
		// stored without checking.
		assert (supertypeInjector != null);
		this.supertypeInjector = supertypeInjector;
		assert (presenterProvider != null);
		this.presenterProvider = presenterProvider;
		assert (navigatorProvider != null);
		this.navigatorProvider = navigatorProvider;
	}

	@Override
	public void injectMembers(InstallerActivity instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// The supertype injector runs first, so Activity-level members are set before this class's
		// own fields.
		this.supertypeInjector.injectMembers(instance);
		// Each call to get() is made per injection, so the scope of the provider decides whether
		// activities share one instance.
		instance.presenter = this.presenterProvider.get();
		instance.navigator = this.navigatorProvider.get();
	}

	public static MembersInjector<InstallerActivity> create(MembersInjector<Activity> supertypeInjector, Provider<Presenter> presenterProvider, Provider<Navigator> navigatorProvider) {
		return new InstallerActivity_MembersInjector(supertypeInjector, presenterProvider, navigatorProvider);
	}
}
