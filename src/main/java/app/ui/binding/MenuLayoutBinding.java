/*
 * Binds a layout holding two text views, label2 and title2, and a nested storage menu. The nested
 * menu is bound by delegating to StorageMenuBinding.bind on the view found under layout_menus. A
 * missing direct child throws with its own id, while a missing view inside the nested menu throws
 * from the nested bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class MenuLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView label2;

  @NonNull
  public final StorageMenuBinding menus;

  @NonNull
  public final TextView title2;

  private MenuLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label2,
      @NonNull StorageMenuBinding menus, @NonNull TextView title2) {
    this.rootView = rootView;
    this.label2 = label2;
    this.menus = menus;
    this.title2 = title2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.label2;
      TextView label2 = rootView.findViewById(id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.layout_menus;
      View layoutMenus = rootView.findViewById(id);
      if (layoutMenus == null) {
        break missingId;
      }
      // If any view inside layout_menus is absent, StorageMenuBinding.bind throws its own
      // exception naming that inner id, and this method's error path is skipped. The view must
      // also be a MotionLayout, or the nested cast fails.
      StorageMenuBinding menus = StorageMenuBinding.bind(layoutMenus);

      // Searched only after the nested bind. A broken menu is therefore reported before a missing
      // title2.
      id = R.id.title2;
      TextView title2 = rootView.findViewById(id);
      if (title2 == null) {
        break missingId;
      }

      return new MenuLayoutBinding((ConstraintLayout) rootView, label2, menus, title2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
