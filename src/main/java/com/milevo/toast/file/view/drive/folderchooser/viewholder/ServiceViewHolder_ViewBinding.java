/*
 * Connects the five view fields of ServiceViewHolder to the views inside one row and disconnects
 * them again. The constructor finds each id in source and stores the result in the holder, and
 * unbind sets every field to null so the holder stops referring to those views.
 */
package com.milevo.toast.file.view.drive.folderchooser.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class ServiceViewHolder_ViewBinding implements Unbinder {
  private ServiceViewHolder target;

  @UiThread
  public ServiceViewHolder_ViewBinding(ServiceViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is of another type; the quoted
    // field name goes into that message.
    target.fileImageView = Utils.findRequiredViewAsType(source, R.id.file_imageview, "field 'fileImageView'", ImageView.class);
    target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
    target.fileInfoTextView = Utils.findRequiredViewAsType(source, R.id.file_info_textview, "field 'fileInfoTextView'", TextView.class);
    target.selectButton = Utils.findRequiredViewAsType(source, R.id.select_button, "field 'selectButton'", TextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind on the same object throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileImageView = null;
    target.fileNameTextView = null;
    target.fileInfoTextView = null;
    target.selectButton = null;
    target.actionButton = null;
  }
}
