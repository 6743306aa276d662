/*
 * Generated view binding: the constructor finds the RecyclerView in source and assigns it to the
 * activity field, throwing if the view is missing or of another type. unbind nulls that field
 * before the base class clears its own bindings. A second unbind throws IllegalStateException
 * because target is already null.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class MediaBrowseActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private MediaBrowseActivity target;

  @UiThread
  public MediaBrowseActivity_ViewBinding(MediaBrowseActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MediaBrowseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
