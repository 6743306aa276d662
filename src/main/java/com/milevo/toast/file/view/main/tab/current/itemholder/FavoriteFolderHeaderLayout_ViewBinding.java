/*
 * Sets FavoriteFolderHeaderLayout's two view fields by ID and clears them on unbind. Both lookups
 * use ButterKnife's required-view helpers, which fail when the ID is absent from the source view
 * and name the field in the message.
 */
package com.milevo.toast.file.view.main.tab.current.itemholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class FavoriteFolderHeaderLayout_ViewBinding implements Unbinder {
  private FavoriteFolderHeaderLayout target;

  @UiThread
  public FavoriteFolderHeaderLayout_ViewBinding(FavoriteFolderHeaderLayout target, View source) {
    this.target = target;

    target.favoriteFolderEmptyView = Utils.findRequiredViewAsType(source, R.id.favorite_folder_empty_view, "field 'favoriteFolderEmptyView'", TextView.class);
    target.favoriteAddView = Utils.findRequiredView(source, R.id.favorite_add, "field 'favoriteAddView'");

  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteFolderHeaderLayout target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favoriteFolderEmptyView = null;
    target.favoriteAddView = null;
  }
}
