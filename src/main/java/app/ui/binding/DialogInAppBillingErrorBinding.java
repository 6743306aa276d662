/*
 * Holds direct references to the seven child views of the in-app billing error dialog layout, so
 * callers reach its buttons, icon and texts without their own lookups. inflate builds the view
 * tree from the layout resource and passes the root to bind. bind finds each child by id and
 * either builds the immutable holder or throws an exception naming the first absent id. getRoot
 * returns the same view that bind received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class DialogInAppBillingErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bottomCloseButton;

  @NonNull
  public final TextView failGuideButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageButton topCloseButton;

  private DialogInAppBillingErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bottomCloseButton, @NonNull TextView failGuideButton,
      @NonNull ImageView icon, @NonNull TextView message, @NonNull Button retryButton,
      @NonNull TextView title, @NonNull ImageButton topCloseButton) {
    this.rootView = rootView;
    this.bottomCloseButton = bottomCloseButton;
    this.failGuideButton = failGuideButton;
    this.icon = icon;
    this.message = message;
    this.retryButton = retryButton;
    this.title = title;
    this.topCloseButton = topCloseButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added through
   * parent.addView; when it is false, parent may be null.
   */
  @NonNull
  public static DialogInAppBillingErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than the parent, which is what
    // bind needs. A non-null parent still supplies the root's layout parameters, and attachment
    // happens separately below.
    View root = inflater.inflate(R.layout.dialog_in_app_billing_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInAppBillingErrorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block.
    int id;
    missingId: {
      id = R.id.bottom_close_button;
      Button bottomCloseButton = rootView.findViewById(id);
      if (bottomCloseButton == null) {
        break missingId;
      }

      id = R.id.fail_guide_button;
      TextView failGuideButton = rootView.findViewById(id);
      if (failGuideButton == null) {
        break missingId;
      }

      // The icon, message and title ids come from the AndroidX media and preference R classes
      // rather than the app's R, so the layout's children must carry those ids for these lookups
      // to match.
      id = androidx.media.R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = androidx.preference.R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.retry_button;
      Button retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_close_button;
      ImageButton topCloseButton = rootView.findViewById(id);
      if (topCloseButton == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even after every child was found.
      return new DialogInAppBillingErrorBinding((ConstraintLayout) rootView, bottomCloseButton,
          failGuideButton, icon, message, retryButton, title, topCloseButton);
    }
    // id still holds the last id tried, which is the absent one. For example, if
    // bottom_close_button is found but fail_guide_button is not, the message names
    // fail_guide_button and no later child is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
