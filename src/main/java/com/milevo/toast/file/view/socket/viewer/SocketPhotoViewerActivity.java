/*
 * Pages through network storage photos held by VideoViewModel in a ViewPager2, one full-size page
 * per photo, and lets the user rename or delete the photo on screen. The view model owns both the
 * list and the selected index. Page swipes report the new index to it, and rename and delete go
 * through it. Its selection updates drive the pager back: they rebind the pages, jump to a
 * position, or close the viewer when the list is empty. The other observers only toggle the
 * loading indicator and show an error message.
 */
package com.milevo.toast.file.view.socket.viewer;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

/**
 * Pages through the photos of a network storage folder (the list cached in DriveDeviceState),
 * starting at ARG_SOCKET_FILE; the photo on screen can be renamed or deleted on the server.
 */
public class SocketPhotoViewerActivity extends BaseAppCompatActivity {
    private VideoViewModel viewModel;
    private ViewPager2 viewPager;
    /**
     * Pages are plain ImageViews built in code that fill the pager and scale to fit. The adapter
     * keeps no list of its own and reads the count and items from viewModel on every call, so
     * viewModel must exist before the pager is given this adapter.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(v -> toggleFullScreen(false));
            return new RecyclerView.ViewHolder(imageView) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // SocketModelLoaderFactory streams a SocketFileObject from its server.
            Glide.with(SocketPhotoViewerActivity.this).load(viewModel.getItem(position)).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return viewModel.getCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_socket_photo_viewer);

        // The factory receives the application and this activity's intent, so the view model
        // decides the photo list. Getting it from ViewModelProvider keeps it across configuration
        // changes.
        viewModel = new ViewModelProvider(this, new VideoViewModel.SocketPhotoViewerViewModelFactory(getApplication(), getIntent()))
                .get(VideoViewModel.class);
        setToolbarTitle(viewModel.getDisplayName());

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Keeps the view model's selection in step with the page the user swiped to.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                viewModel.selectItem(position);
            }
        });
        findViewById(R.id.btn_rename).setOnClickListener(v -> showRenameDialog());
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            SocketFileObject file = currentFile();
            if (file != null) {
                viewModel.delete(file);
            }
        });

        // Only a successful result with data acts. Every page is rebound, the viewer closes once
        // the count is 0, and a non-negative first value moves the pager without animation. For
        // example, data.first of 3 shows the fourth photo.
        viewModel.observeSelection(this, result -> {
            if (result == null || result.status != Status.SUCCESS || result.data == null) {
                return;
            }
            adapter.notifyDataSetChanged();
            if (viewModel.getCount() == 0) {
                finish();
            } else if (result.data.first >= 0) {
                viewPager.setCurrentItem(result.data.first, false);
            }
        });
        // Both observers show the loading indicator only while their result is LOADING, and hide
        // it for any other status or for null.
        viewModel.observeFiles(this, result -> showLoading(result != null && result.status == Status.LOADING));
        viewModel.observeRename(this, result -> showLoading(result != null && result.status == Status.LOADING));
        // Every error hides the loading indicator and shows the same generic message, whatever the
        // error was.
        viewModel.observeError(this, error -> {
            showLoading(false);
            showErrorMessage(getString(R.string.error_problem));
        });
    }

    /**
     * Returns null when there are no photos, so rename and delete do nothing on an empty list.
     * Otherwise it returns the item on the pager's current page.
     */
    private SocketFileObject currentFile() {
        return viewModel.getCount() == 0 ? null : viewModel.getItem(viewPager.getCurrentItem());
    }

    private void showRenameDialog() {
        SocketFileObject file = currentFile();
        if (file == null) {
            return;
        }
        // The file is captured when the dialog opens, so the rename applies to that file even if
        // the pager moves before the user confirms.
        showEditTextDialog(getString(R.string.rename), file.getObjectName(), file.getObjectName(),
                CommonEditTextDialogFragment.TYPE.RENAME_FILE, null, true, new CommonEditTextDialogFragment.OnClickListener() {
                    @Override
                    public void onDoneEdit(String text) {
                        viewModel.rename(file, text);
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void showCommonDialog(String title, String msg, String cancel, String ok,
                                                 boolean hasCheckBox, CommonDialogFragment.OnClickListener listener) {
                        showConfirmDialogFull(title, msg, cancel, ok, hasCheckBox, false, null, listener);
                    }
                });
    }
}
