/*
 * Assigns each bound field of ListViewHolder from the row view by id, using ButterKnife's required
 * typed lookups, and nulls them again in unbind. The three icon sets are ConstraintLayout Group
 * views, which lets the holder show or hide each badge with a single visibility call. The drive
 * image inside its group is bound separately so its resource can change.
 */
package com.milevo.toast.file.view.drive.search.result.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class ListViewHolder_ViewBinding implements Unbinder {
    private ListViewHolder target;

    @UiThread
    public ListViewHolder_ViewBinding(ListViewHolder target, View view) {
        this.target = target;

        target.thumbnailView = Utils.findRequiredViewAsType(view, R.id.search_result_cell_thumbnail, "field 'thumbnailView'", ImageView.class);
        target.videoCoverImageView = Utils.findRequiredViewAsType(view, R.id.video_cover_imageview, "field 'videoCoverImageView'", ImageView.class);
        target.titleTextView = Utils.findRequiredViewAsType(view, R.id.search_result_cell_title, "field 'titleTextView'", TextView.class);
        target.timeAndSizeTextView = Utils.findRequiredViewAsType(view, R.id.search_result_time_and_size, "field 'timeAndSizeTextView'", TextView.class);
        target.menuBtn = Utils.findRequiredViewAsType(view, R.id.search_result_cell_menu, "field 'menuBtn'", Button.class);
        target.checkBtn = Utils.findRequiredViewAsType(view, R.id.search_result_cell_check, "field 'checkBtn'", Button.class);
        // These are Group views, not the icons themselves; setting a group's visibility applies to
        // every view it references.
        target.driveIconGroup = Utils.findRequiredViewAsType(view, R.id.drive_icon_group, "field 'driveIconGroup'", Group.class);
        target.bookmarkIconGroup = Utils.findRequiredViewAsType(view, R.id.bookmark_icon_group, "field 'bookmarkIconGroup'", Group.class);
        target.tagIconGroup = Utils.findRequiredViewAsType(view, R.id.tag_icon_group, "field 'tagIconGroup'", Group.class);
        target.driveIconView = Utils.findRequiredViewAsType(view, R.id.drive_icon_img, "field 'driveIconView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ListViewHolder target = this.target;
        // unbind may run only once: target is cleared before the fields are, so a second call
        // throws IllegalStateException instead of clearing the holder twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.thumbnailView = null;
        target.videoCoverImageView = null;
        target.titleTextView = null;
        target.timeAndSizeTextView = null;
        target.menuBtn = null;
        target.checkBtn = null;
        target.driveIconGroup = null;
        target.bookmarkIconGroup = null;
        target.tagIconGroup = null;
        target.driveIconView = null;
    }
}
