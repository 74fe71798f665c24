/*
 * Connects InstallerActivity's layout to the activity. bind looks up each required view by id in
 * source, stores the progress bar and the screen holder in the activity's fields, and attaches
 * click listeners that forward to the activity's handler methods. Both support links lead to the
 * same onSupportClicked. unbind clears only the two stored fields and leaves the listeners on the
 * views.
 */
package com.bralevo.installer.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class InstallerActivity$$ViewBinder<T extends InstallerActivity> implements ButterKnife.ViewBinder<T> {
	public InstallerActivity$$ViewBinder() {
	}

	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		// findRequiredView fails with the quoted description when the id is absent, so every id
		// listed here must exist in the inflated layout.
		View view = finder.findRequiredView(source, R.id.main_screen_holder, "field 'mainScreenHolder'");
		target.mainScreenHolder = finder.castView(view, R.id.main_screen_holder, "field 'mainScreenHolder'");
		view = finder.findRequiredView(source, R.id.pb_loading, "field 'loading'");
		target.loading = finder.castView(view, R.id.pb_loading, "field 'loading'");
		view = finder.findRequiredView(source, R.id.btn_download, "method 'onButtonDownloadClick'");
		// Each listener extends DebouncingOnClickListener, and its doClick only forwards to the
		// target method.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onButtonDownloadClick();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_support_start_screen, "method 'onSupportClicked'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onSupportClicked();
			}
		});
		view = finder.findRequiredView(source, R.id.tv_support_install_screen, "method 'onSupportClicked'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onSupportClicked();
			}
		});
		view = finder.findRequiredView(source, R.id.btn_ok, "method 'onInstallClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onInstallClick();
			}
		});
	}

	@Override public void unbind(T target) {
		target.mainScreenHolder = null;
		target.loading = null;
	}
}
