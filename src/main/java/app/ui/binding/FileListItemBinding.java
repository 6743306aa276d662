/*
 * Holds the thirteen child views of one file list row, including two ConstraintLayout Groups for
 * the bookmark and tag icons. inflate creates the row from its layout resource and immediately
 * runs bind on the new root. bind looks up each child by id and builds the holder only when all
 * are present, so a held instance never has a null field. The row's root is exposed through
 * getRoot as a ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class FileListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so hiding this
   * group hides all of its referenced views at once.
   */
  @NonNull
  public final Group bookmarkIconGroup;

  @NonNull
  public final ImageView bookmarkIconImg;

  @NonNull
  public final TextView dividerBookmark;

  /**
   * Both dividers are TextViews, so their text can be set like any other label in the row.
   */
  @NonNull
  public final TextView dividerTag;

  @NonNull
  public final ImageView fileImageView;

  @NonNull
  public final TextView fileInfoTextView;

  @NonNull
  public final TextView fileNameTextView;

  @NonNull
  public final Button selectButton;

  @NonNull
  public final Group tagIconGroup;

  @NonNull
  public final ImageView tagIconImg;

  /**
   * thumbnailBorder is held as a plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View thumbnailBorder;

  @NonNull
  public final ImageView videoCoverImageView;

  /**
   * Only bind calls this private constructor, and only after every lookup returned a view, which
   * keeps all thirteen fields non-null.
   */
  private FileListItemBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull Group bookmarkIconGroup, @NonNull ImageView bookmarkIconImg,
      @NonNull TextView dividerBookmark, @NonNull TextView dividerTag,
      @NonNull ImageView fileImageView, @NonNull TextView fileInfoTextView,
      @NonNull TextView fileNameTextView, @NonNull Button selectButton, @NonNull Group tagIconGroup,
      @NonNull ImageView tagIconImg, @NonNull View thumbnailBorder,
      @NonNull ImageView videoCoverImageView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.bookmarkIconGroup = bookmarkIconGroup;
    this.bookmarkIconImg = bookmarkIconImg;
    this.dividerBookmark = dividerBookmark;
    this.dividerTag = dividerTag;
    this.fileImageView = fileImageView;
    this.fileInfoTextView = fileInfoTextView;
    this.fileNameTextView = fileNameTextView;
    this.selectButton = selectButton;
    this.tagIconGroup = tagIconGroup;
    this.tagIconImg = tagIconImg;
    this.thumbnailBorder = thumbnailBorder;
    this.videoCoverImageView = videoCoverImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent false the row comes back unattached, and parent only supplies its layout
   * parameters. With true, parent must be non-null because parent.addView is called.
   */
  @NonNull
  public static FileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.file_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileListItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block.
    int id;
    // The block is left either by returning the finished holder or by a break on the first null
    // lookup; only the break path reaches the throw.
    missingId: {
      id = R.id.action_button;
      Button actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.bookmark_icon_group;
      // The assignment casts the found view to Group, so a view of another class with this id
      // throws ClassCastException here instead of the missing-view error.
      Group bookmarkIconGroup = rootView.findViewById(id);
      if (bookmarkIconGroup == null) {
        break missingId;
      }

      id = R.id.bookmark_icon_img;
      ImageView bookmarkIconImg = rootView.findViewById(id);
      if (bookmarkIconImg == null) {
        break missingId;
      }

      id = R.id.divider_bookmark;
      TextView dividerBookmark = rootView.findViewById(id);
      if (dividerBookmark == null) {
        break missingId;
      }

      id = R.id.divider_tag;
      TextView dividerTag = rootView.findViewById(id);
      if (dividerTag == null) {
        break missingId;
      }

      id = R.id.file_imageview;
      ImageView fileImageView = rootView.findViewById(id);
      if (fileImageView == null) {
        break missingId;
      }

      id = R.id.file_info_textview;
      TextView fileInfoTextView = rootView.findViewById(id);
      if (fileInfoTextView == null) {
        break missingId;
      }

      id = R.id.file_name_textview;
      TextView fileNameTextView = rootView.findViewById(id);
      if (fileNameTextView == null) {
        break missingId;
      }

      id = R.id.select_button;
      Button selectButton = rootView.findViewById(id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.tag_icon_group;
      Group tagIconGroup = rootView.findViewById(id);
      if (tagIconGroup == null) {
        break missingId;
      }

      id = R.id.tag_icon_img;
      ImageView tagIconImg = rootView.findViewById(id);
      if (tagIconImg == null) {
        break missingId;
      }

      id = R.id.thumbnail_border;
      View thumbnailBorder = rootView.findViewById(id);
      if (thumbnailBorder == null) {
        break missingId;
      }

      id = R.id.video_cover_imageview;
      ImageView videoCoverImageView = rootView.findViewById(id);
      if (videoCoverImageView == null) {
        break missingId;
      }

      // The row's root must be a ConstraintLayout; any other root type throws ClassCastException
      // at this cast.
      return new FileListItemBinding((ConstraintLayout) rootView, actionButton, bookmarkIconGroup,
          bookmarkIconImg, dividerBookmark, dividerTag, fileImageView, fileInfoTextView,
          fileNameTextView, selectButton, tagIconGroup, tagIconImg, thumbnailBorder,
          videoCoverImageView);
    }
    // Example: if the first nine lookups succeed and tag_icon_group is absent, id holds
    // tag_icon_group, the message names it, and the last three ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
