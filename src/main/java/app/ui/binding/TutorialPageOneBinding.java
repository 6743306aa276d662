/*
 * Binds the first tutorial page: header, title and description text, three images, and buttons
 * named oneDayTrialButton and purchaseButton. Unlike the other bindings here, inflate adds the
 * layout straight into the given parent and binds the parent itself. In that case getRoot returns
 * the parent, and the views are found anywhere beneath it. bind can also be called directly on any
 * view, and it throws naming the first of the eight ids it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

import java.util.Objects;

public final class TutorialPageOneBinding implements ViewBinding {
  /**
   * Typed as plain View, because bind stores whatever view it receives with no cast. When created
   * through inflate, this is the parent ViewGroup.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView iconArrow;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageBg;

  @NonNull
  public final Button oneDayTrialButton;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final TextView titleText;

  private TutorialPageOneBinding(@NonNull View rootView, @NonNull TextView description,
      @NonNull TextView header, @NonNull ImageView iconArrow, @NonNull ImageView image,
      @NonNull ImageView imageBg, @NonNull Button oneDayTrialButton, @NonNull Button purchaseButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.description = description;
    this.header = header;
    this.iconArrow = iconArrow;
    this.image = image;
    this.imageBg = imageBg;
    this.oneDayTrialButton = oneDayTrialButton;
    this.purchaseButton = purchaseButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialPageOneBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required here because the layout is always attached to it. A null parent throws
    // NullPointerException with the message "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent immediately. No separate
    // addView call is needed.
    inflater.inflate(R.layout.layout_tutorial_page_1, parent);
    // Binds parent, not the inflated view. Lookups therefore search every view under parent,
    // including any that were already there before this call.
    return bind(parent);
  }

  @NonNull
  public static TutorialPageOneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.icon_arrow;
      ImageView iconArrow = rootView.findViewById(id);
      if (iconArrow == null) {
        break missingId;
      }

      // The image id is read from the androidx.preference R class, and the title id below from
      // androidx.media R. Matching views must carry those integer ids.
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

      id = R.id.one_day_trial_button;
      Button oneDayTrialButton = rootView.findViewById(id);
      if (oneDayTrialButton == null) {
        break missingId;
      }

      id = R.id.purchase_button;
      Button purchaseButton = rootView.findViewById(id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // No cast is applied, so any View type is accepted as the root.
      return new TutorialPageOneBinding(rootView, description, header, iconArrow, image, imageBg,
          oneDayTrialButton, purchaseButton, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
