/*
 * One drive row in the chooser: it reuses the file list row layout, hides its select and action
 * buttons, and reports taps as ITEM_CLICK with the adapter position through the shared
 * PublishSubject. bind shows the drive's name, account and provider icon, and enables the row only
 * if other services are allowed or it is the current drive.
 */
package com.milevo.toast.file.view.drive.folderchooser.viewholder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.view.drive.mydrive.ServiceConfig;

import io.reactivex.subjects.PublishSubject;

public class ServiceViewHolder extends AppViewHolder
{
    @BindView(R.id.file_imageview)
    ImageView fileImageView;
    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;
    @BindView(R.id.file_info_textview)
    TextView fileInfoTextView;
    @BindView(R.id.select_button)
    TextView selectButton;
    @BindView(R.id.action_button)
    Button actionButton;

    public ServiceViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup clickBoundary)
    {
        super(itemView);

        ButterKnife.bind(this, itemView);

        selectButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        setupItemClick(clickSubject, clickBoundary);
    }

    /**
     * The position is read at click time, so it follows the row after moves; it can be
     * RecyclerView.NO_POSITION (-1) while the row is being removed.
     */
    private void onItemClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    private void setupItemClick(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup clickBoundary)
    {
        RxViews.fastClicksInGroup(itemView, clickBoundary)
                .subscribe(v -> onItemClick(clickSubject, v));
    }

    public void bind(MetaDrive drive, boolean otherServiceEnabled, String driveId)
    {
        // The provider decides the service type, which supplies both the fallback name and the
        // chooser icon.
        ServiceConfig.SERVICE_TYPE service = ServiceConfig.fromProvider(drive.getDriveProvider());

        String displayName = drive.getDisplayName();
        // A null or empty display name falls back to the service's default name.
        String name = TextUtils.isEmpty(displayName) ? service.getDefaultServiceName() : displayName;

        fileNameTextView.setText(name);
        // The second line shows the account's user id.
        fileInfoTextView.setText(drive.getUserId());

        Drawable icon = ContextCompat.getDrawable(appContext, service.getChooserIconRes());
        fileImageView.setImageDrawable(icon);

        // Example: with otherServiceEnabled false and driveId "d1", the row for "d1" is enabled
        // and the row for "d2" is dimmed; with driveId null every row is enabled.
        boolean enabled = otherServiceEnabled || driveId == null || driveId.equals(drive.getDriveId());
        itemView.setEnabled(enabled);
        fileNameTextView.setEnabled(enabled);
        fileInfoTextView.setEnabled(enabled);
        ViewUtils.setEnabledWithAlpha(fileImageView, enabled);
    }
}
