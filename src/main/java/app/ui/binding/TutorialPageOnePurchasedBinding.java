/*
 * Binds the tutorial first page shown after purchase, with a ConstraintLayout root. It holds
 * description, title, subscription period and cancel guide text, three images, a start button and
 * a Group named startButtonGroup. inflate builds the view from
 * R.layout.layout_tutorial_page_1_purchased, optionally adds it to a parent, and passes the new
 * root to bind. bind checks nine ids in a fixed order and throws naming the first one absent. Only
 * then does it construct the binding, so every field is non-null.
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

public final class TutorialPageOnePurchasedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView iconArrow;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageBg;

  @NonNull
  public final TextView labelCancelGuide;

  @NonNull
  public final Button startButton;

  /**
   * A ConstraintLayout Group. Its visibility applies to each view it references in the layout, not
   * only to startButton.
   */
  @NonNull
  public final Group startButtonGroup;

  @NonNull
  public final TextView subscriptionPeriod;

  @NonNull
  public final TextView titleText;

  private TutorialPageOnePurchasedBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull ImageView iconArrow, @NonNull ImageView image,
      @NonNull ImageView imageBg, @NonNull TextView labelCancelGuide, @NonNull Button startButton,
      @NonNull Group startButtonGroup, @NonNull TextView subscriptionPeriod,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.description = description;
    this.iconArrow = iconArrow;
    this.image = image;
    this.imageBg = imageBg;
    this.labelCancelGuide = labelCancelGuide;
    this.startButton = startButton;
    this.startButtonGroup = startButtonGroup;
    this.subscriptionPeriod = subscriptionPeriod;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialPageOnePurchasedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only supplies layout parameters. A null parent is allowed
    // here, and the view then gets no parent-derived parameters.
    View root = inflater.inflate(R.layout.layout_tutorial_page_1_purchased, parent, false);
    // Adding the view manually requires a non-null parent. Passing true with a null parent throws
    // NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPageOnePurchasedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break tells the code below which view was
    // absent. For example, if start_button is missing, start_button_group, subscription_period and
    // title are not searched, and the message names start_button.
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon_arrow;
      ImageView iconArrow = rootView.findViewById(id);
      if (iconArrow == null) {
        break missingId;
      }

      // This id comes from androidx.preference R and the title id from androidx.media R. The
      // layout's views must use those integer values.
      id = androidx.preference.R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_bg;
      ImageView imageBg = rootView.findViewById(id);
      if (imageBg == null) {
        break missingId;
      }

      id = R.id.label_cancel_guide;
      TextView labelCancelGuide = rootView.findViewById(id);
      if (labelCancelGuide == null) {
        break missingId;
      }

      id = R.id.start_button;
      Button startButton = rootView.findViewById(id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.start_button_group;
      Group startButtonGroup = rootView.findViewById(id);
      if (startButtonGroup == null) {
        break missingId;
      }

      id = R.id.subscription_period;
      TextView subscriptionPeriod = rootView.findViewById(id);
      if (subscriptionPeriod == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all nine views are found. A root of another type
      // throws ClassCastException here.
      return new TutorialPageOnePurchasedBinding((ConstraintLayout) rootView, description, iconArrow,
          image, imageBg, labelCancelGuide, startButton, startButtonGroup, subscriptionPeriod,
          titleText);
    }
    // Reached only by a break, when id holds the first unmatched lookup. Its resource name goes
    // into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
