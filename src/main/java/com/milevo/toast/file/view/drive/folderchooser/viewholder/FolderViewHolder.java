/*
 * One folder row in the chooser: it reuses the file list row layout, hides its select and action
 * buttons, and reports taps as ITEM_CLICK with the adapter position through the shared
 * PublishSubject. bind fills in the name and modified time, dims the row when it is disabled, and
 * highlights objects marked new.
 */
package com.milevo.toast.file.view.drive.folderchooser.viewholder;

import android.graphics.drawable.Drawable;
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
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;

import io.reactivex.subjects.PublishSubject;

public class FolderViewHolder extends AppViewHolder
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

    public FolderViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup clickBoundary)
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
        // Clicks are grouped with the parent passed in as clickBoundary.
        RxViews.fastClicksInGroup(itemView, clickBoundary)
                .subscribe(v -> onItemClick(clickSubject, v));
    }

    /**
     * enabled controls both click handling on itemView and the dimmed look of the texts and the
     * icon.
     */
    public void bind(MetaObject object, boolean enabled)
    {
        String fileName = object.getObjectName();
        String modifiedDateString = DateTimeFormats.formatTimeOrDate(object.getModifiedTimestamp());

        fileNameTextView.setText(fileName);
        fileInfoTextView.setText(modifiedDateString);

        // Every row gets the same fixed drawable, whatever the object.
        Drawable icon = ContextCompat.getDrawable(appContext, 2131231353);
        fileImageView.setImageDrawable(icon);

        itemView.setEnabled(enabled);
        fileNameTextView.setEnabled(enabled);
        fileInfoTextView.setEnabled(enabled);
        ViewUtils.setEnabledWithAlpha(fileImageView, enabled);

        // New objects get the list_new colour; other rows are set back to the default selector,
        // which matters because recycled rows may still carry the colour.
        if (object.isNew())
        {
            itemView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        }
        else
        {
            itemView.setBackgroundResource(R.drawable.default_list_selector);
        }
    }
}
