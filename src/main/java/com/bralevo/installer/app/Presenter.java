/*
 * Drives the installer screen. On creation it takes one of three paths: it launches the already
 * installed, supported application and closes; it sends the user to the permissions screen; or it
 * saves the config, routes the download status, registers download-complete and network receivers,
 * and styles the UI. Every status goes through processDownloadingStatus, which picks a screen,
 * checks the network or streams progress. The view arrives through the constructor while model is
 * field-injected afterwards, so model is usable only once construction and injection are both
 * done.
 */
package com.bralevo.installer.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.bralevo.installer.app.utils.PermissionUtils;

import javax.inject.Inject;

import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Presenter {
    InstallerActivity view;

    @Inject
    Model model;

    /**
     * Shared handler for every error dialog: it opens support, drops the current download through
     * the model, then returns the view to the start screen.
     */
    DialogInterface.OnClickListener navigateToSupport = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onSupportClicked();
            model.removeDownload();
            view.navigateToStartScreen();
        }
    };

    @Inject
    Presenter(InstallerActivity view) {
        this.view = view;
    }

    public void onCreate() {
        model.createShortcut();


        // In this branch the package's stored config is deleted before launch, and no receivers
        // are registered.
        if (model.isApplicationInstalledAndVersionSupported()) {
            Model.deleteConfigFromExternalStorage(view.getBaseContext(), model.getConfig().getPackageName());
            model.startApplication(true);
            view.finishInstaller();
        } else {
            // Without permissions the model's bundle goes to the permissions activity and nothing
            // is written or registered.
            if (!PermissionUtils.arePermissionsGranted(view)) {
                view.navigateToPermissionsActivity(model.getBundle());
                view.finishInstaller();

            } else {
                model.writeConfigToExternalStorage(view.getBaseContext());

                model.getDownloadingStatus().subscribe(status -> processDownloadingStatus(status));

                // On completion the update is validated: valid opens the install screen, otherwise
                // the empty screen plus the support error dialog.
                model.registerDownloadCompleteReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        model.validateUpdate().subscribe(isValid -> {
                            if (isValid) {
                                view.navigateToInstallScreen();
                            } else {
                                view.navigateToEmptyScreen();
                                view.showErrorDialog(navigateToSupport);
                            }
                        });

                    }
                });

                // Each network broadcast re-queries the status, so a failed or pending download is
                // re-routed after connectivity changes.
                model.registerNetworkReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        model.getDownloadingStatus().subscribe(status -> processDownloadingStatus(status));
                    }
                });
                configUI();
            }
        }
    }

    /**
     * Each value is applied only if TextUtils.isEmpty is false (null and "" alike), so a missing
     * field leaves that part of the view untouched.
     */
    private void configUI() {
        String licenseeName = model.getConfig().getData().getLicenseeName();
        String welcomeScreenText = model.getConfig().getData().getWelcomeScreenText();
        String backgroundColor = model.getConfig().getData().getInstallerBGColor();
        String textColor = model.getConfig().getData().getInstallerTextColor();
        String installerIconUrl = model.getConfig().getData().getInstallerIcon();

        if (!TextUtils.isEmpty(installerIconUrl)) {
            view.setIcon(installerIconUrl);
        }

        if (!TextUtils.isEmpty(licenseeName)) {
            view.setLicenseeName(licenseeName);
        }

        if (!TextUtils.isEmpty(welcomeScreenText)) {
            view.setWelcomeScreenText(welcomeScreenText);
        }

        if (!TextUtils.isEmpty(backgroundColor)) {
            view.setBackgroundColor(backgroundColor);
        }

        if (!TextUtils.isEmpty(textColor)) {
            view.setTextColor(textColor);
        }
    }

    final void processDownloadingStatus(Integer status) {
        // Dialogs are hidden first so that a re-check started from a dialog does not leave the
        // earlier one showing.
        view.hideDialogs();

        switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
                model.validateUpdate().subscribe(isValid -> {
                    if (isValid) {
                        view.navigateToInstallScreen();
                    } else {
                        view.navigateToEmptyScreen();
                        view.showErrorDialog(navigateToSupport);
                    }
                });
                break;

            // Failure returns to the start screen; only if the network is also down does it show
            // the empty screen with a retry dialog that re-queries the status and re-enters this
            // method.
            case DownloadManager.STATUS_FAILED:
                view.navigateToStartScreen();

                if (!model.isNetworkAvailable()) {
                    view.navigateToEmptyScreen();

                    view.showNetworkIsNotAvailableDialog((dialog, which) -> model.getDownloadingStatus().subscribe(newStatus -> {
                        processDownloadingStatus(newStatus);
                    }));
                }

                break;

            // Any other status, such as pending, running or paused, counts as in progress: with no
            // network it shows the same retry dialog, otherwise progress goes to the view.
            default:
                view.navigateToLoadingScreen();

                if (!model.isNetworkAvailable()) {
                    view.navigateToEmptyScreen();

                    view.showNetworkIsNotAvailableDialog((dialog, which) -> model.getDownloadingStatus().subscribe(newStatus -> {
                        processDownloadingStatus(newStatus);
                    }));
                } else {
                    model.observeProgress()
                        .subscribe(progress -> {
                            view.setDownloadProgress(progress);
                        });
                }
        }
    }

    public void onDownloadClick() {

        // Update info is fetched only when the model lacks it; on error just the support dialog is
        // shown over the checking screen.
        if (!model.isUpdateInfoDownloaded()) {
            view.navigateToCheckingScreen();
            model.downloadUpdateInfo().subscribe(new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                    view.navigateToLoadingScreen();
                    downloadApk();
                }

                @Override
                public void onError(Throwable e) {
                    view.showErrorDialog(navigateToSupport);
                }

                @Override
                public void onNext(Void aVoid) {

                }
            });
        } else {
            view.navigateToLoadingScreen();
            downloadApk();
        }

    }

    public void downloadApk() {
        // model.downloadUpdate runs on a new thread; an empty URL shows the dialog on the UI
        // thread and throws, so no progress is observed.
        Single.fromCallable(() -> {
            String url = model.downloadUpdate();
            if (TextUtils.isEmpty(url)) {
                view.runOnUiThread(() -> view.showErrorDialog(navigateToSupport));
                throw new Exception("Url is empty");
            } else {
                // Returning null still counts as success, which flatMapObservable turns into the
                // model's progress stream on the main thread.
                return null;
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapObservable(new Func1<Object, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Object aVoid) {
                        return model.observeProgress();
                    }
                })
                .subscribe(progress -> {
                    view.setDownloadProgress(progress);
                }, e -> {
                    view.showErrorDialog(navigateToSupport);
                });
    }


    public void onSupportClicked() {
        view.navigateToSupport(model.getSupportUrl(), model.getConfig().getData().getInstallerBGColor(),
                model.getConfig().getData().getInstallerTextColor());
    }

    public void onInstallClicked() {
        model.getDownloadedFileUri().subscribe(uri -> view.navigateToInstallActivity(uri));
    }


    public void onDestroy() {
        model.onDestroy();
    }

    /**
     * Checked on every resume, so an installation finished while the installer was away launches
     * the app with false and closes the installer; unlike onCreate, the stored config is not
     * deleted here.
     */
    public void onResume() {
        if (model.isApplicationInstalledAndVersionSupported()) {
            model.startApplication(false);
            view.finishInstaller();
        }
    }


}
