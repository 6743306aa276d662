/*
 * Lists installed apps with their icon, name and total size, and acts on one when it is tapped. On
 * each onStart, loadApps queries InstalledAppRepository off the main thread. showApps then swaps
 * the result into the apps list that AppAdapter reads, and the subscription ends at onStop. A row
 * tap stores the app in ParcelablePreferences and opens the action sheet. onAppAction turns the
 * chosen item into a system uninstall intent or an app-details intent.
 */
package com.milevo.toast.file.view.local.installedapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.local.report.InstalledApp;
import com.milevo.toast.file.repository.apps.InstalledAppRepository;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.BaseActionSheetDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on this device, most recently used first (the list stays empty without usage
 * access). A tap opens the installed-app sheet: app details or uninstall.
 */
public class InstalledAppActivity extends BaseAppCompatActivity {

    /**
     * The adapter's only data. Only showApps changes it, on the main thread, and it is always
     * followed by notifyDataSetChanged.
     */
    private final List<InstalledApp> apps = new ArrayList<>();
    private final AppAdapter adapter = new AppAdapter();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, onCreate returns before the layout, list and
        // adapter are set up.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_installed_app);
        setToolbarTitle(getString(GATHER_TYPE.INSTALLED_APP.getTitleRes()));

        recyclerView = findViewById(R.id.recyclerview);
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        recyclerView.setAdapter(adapter);
        initErrorLayout(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadApps();
    }

    /** Reloaded on every start, so an app uninstalled from the sheet leaves the list. */
    private void loadApps() {
        // The query runs on an io thread and results arrive on the main thread.
        // bindUntilEvent(STOP) disposes the subscription at onStop, so a result that arrives after
        // that is dropped. An error is only logged, and the list already shown stays.
        InstalledAppRepository.getInstance().observeVisibleApps(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(this::showApps, e -> BaseLog.w("loadApps ex: " + e));
    }

    private void showApps(List<InstalledApp> loaded) {
        // The list is replaced whole rather than merged, so apps gone since the last load
        // disappear. An empty result turns on the empty-state message.
        apps.clear();
        apps.addAll(loaded);
        adapter.notifyDataSetChanged();
        setEmptyState(apps.isEmpty(), GATHER_TYPE.INSTALLED_APP.getNotExistFileMsgRes());
    }

    private void showAppSheet(InstalledApp app) {
        // The sheet reads the app from ParcelablePreferences; the bundle only has to exist.
        ParcelablePreferences.setParcelable("ARG_INSTALLED_APP", app);
        BaseActionSheetDialogFragment sheet = BaseActionSheetDialogFragment.create(ActionSheetConfig.Type.INSTALLED_APP, new Bundle());
        // The listener captures this row's app, so the action applies to the tapped app even if
        // the list reloads while the sheet is open.
        sheet.setOnItemClickListener(itemId -> onAppAction(itemId, app));
        sheet.show(getSupportFragmentManager(), "BaseActionSheetDialogFragment");
    }

    private void onAppAction(int itemId, InstalledApp app) {
        // A package URI such as package:com.example.app is what both system screens take to pick
        // the app.
        Uri packageUri = Uri.fromParts("package", app.getPackageName(), null);
        // Item ids other than delete and detail_info do nothing.
        if (itemId == R.id.delete) {
            startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri));
        } else if (itemId == R.id.detail_info) {
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {
        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.installed_app_list_item, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
            InstalledApp app = apps.get(position);
            // Icon, name and size are set on every bind because a holder is reused for other
            // positions.
            holder.icon.setImageDrawable(PackageInfos.getAppIcon(app.getPackageName()));
            holder.name.setText(app.getAppName());
            holder.size.setText(StringUtils.formatFileSize(app.getTotalSize()));
            // The click listener is replaced on each bind, so it always refers to the app now at
            // this position.
            holder.itemView.setOnClickListener(v -> showAppSheet(app));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated rather than on every bind.
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_imageview);
            name = itemView.findViewById(R.id.name_textview);
            size = itemView.findViewById(R.id.size_textview);
        }
    }
}
