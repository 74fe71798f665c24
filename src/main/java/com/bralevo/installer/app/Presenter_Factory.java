/*
 * Builds a Presenter by passing the provided InstallerActivity to the constructor and then running
 * the members injector, which fills injected fields such as model; create is a static shortcut to
 * the constructor.
 */
package com.bralevo.installer.app;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class Presenter_Factory implements Factory<Presenter> {
  private final MembersInjector<Presenter> membersInjector;

  private final Provider<InstallerActivity> viewProvider;

  public Presenter_Factory(
      MembersInjector<Presenter> membersInjector, Provider<InstallerActivity> viewProvider) {
    // These null checks run only when Java assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
  }

  @Override
  public Presenter get() {
    Presenter instance = new Presenter(viewProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<Presenter> create(
      MembersInjector<Presenter> membersInjector, Provider<InstallerActivity> viewProvider) {
    return new Presenter_Factory(membersInjector, viewProvider);
  }
}
