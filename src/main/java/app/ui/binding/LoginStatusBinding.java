/*
 * Binds a login status layout: two image views, a login label and a ConstraintLayout Group named
 * loggedInGroup, all under a ConstraintLayout root. bind looks up the four views in a fixed order
 * and builds the binding only if all four exist. Otherwise it throws with the resource name of the
 * first absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class LoginStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconLogin;

  @NonNull
  public final ImageView iconSns;

  @NonNull
  public final TextView labelLogin;

  /**
   * A ConstraintLayout helper. Setting its visibility applies that visibility to each view it
   * references, and the layout decides which views those are.
   */
  @NonNull
  public final Group loggedInGroup;

  private LoginStatusBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconLogin,
      @NonNull ImageView iconSns, @NonNull TextView labelLogin, @NonNull Group loggedInGroup) {
    this.rootView = rootView;
    this.iconLogin = iconLogin;
    this.iconSns = iconSns;
    this.labelLogin = labelLogin;
    this.loggedInGroup = loggedInGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginStatusBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id is assigned before each lookup, so a break reports exactly the lookup that returned
    // null. A Group found under the id is returned like any other child view.
    missingId: {
      id = R.id.icon_login;
      ImageView iconLogin = rootView.findViewById(id);
      if (iconLogin == null) {
        break missingId;
      }

      id = R.id.icon_sns;
      ImageView iconSns = rootView.findViewById(id);
      if (iconSns == null) {
        break missingId;
      }

      id = R.id.label_login;
      TextView labelLogin = rootView.findViewById(id);
      if (labelLogin == null) {
        break missingId;
      }

      id = R.id.logged_in_group;
      Group loggedInGroup = rootView.findViewById(id);
      if (loggedInGroup == null) {
        break missingId;
      }

      // The root cast is deferred until every lookup has passed. A root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view error.
      return new LoginStatusBinding((ConstraintLayout) rootView, iconLogin, iconSns, labelLogin,
          loggedInGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
