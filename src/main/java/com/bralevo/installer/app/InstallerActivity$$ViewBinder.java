package com.bralevo.installer.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class InstallerActivity$$ViewBinder<T extends InstallerActivity> implements ButterKnife.ViewBinder<T> {
	public InstallerActivity$$ViewBinder() {
	}

	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		View view1 = (View) finder.findRequiredView(source, R.id.main_screen_holder, "field \'mainScreenHolder\'");
		target.mainScreenHolder = (ViewGroup) finder.castView(view1, R.id.main_screen_holder, "field \'mainScreenHolder\'");
		view1 = (View) finder.findRequiredView(source, R.id.pb_loading, "field \'loading\'");
		target.loading = (ProgressBar) finder.castView(view1, R.id.pb_loading, "field \'loading\'");
		view1 = (View) finder.findRequiredView(source, R.id.btn_download, "method \'onButtonDownloadClick\'");
		view1.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onButtonDownloadClick();
			}
		});
		view1 = (View) finder.findRequiredView(source, R.id.tv_support_start_screen, "method \'onSupportClicked\'");
		view1.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onSupportClicked();
			}
		});
		view1 = (View) finder.findRequiredView(source, R.id.tv_support_install_screen, "method \'onSupportClicked\'");
		view1.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onSupportClicked();
			}
		});
		view1 = (View) finder.findRequiredView(source, R.id.btn_ok, "method \'onInstallClick\'");
		view1.setOnClickListener(new DebouncingOnClickListener() {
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
