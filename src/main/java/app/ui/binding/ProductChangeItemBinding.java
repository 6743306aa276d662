/*
 * Finds the views of a ConstraintLayout-rooted item and keeps them in final fields, through a
 * single static bind. SelectStorageProductBinding calls that bind with the view it found under
 * change_product_binding, so every search here covers only that subtree. Success returns an object
 * with every field set; failure throws, naming the first absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class ProductChangeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView billingPeriod;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView iconArrow;

  @NonNull
  public final TextView labelChangeSchedule;

  @NonNull
  public final TextView labelNextProduct;

  @NonNull
  public final TextView labelProductCandidate;

  @NonNull
  public final TextView name;

  /**
   * Held as a ConstraintLayout rather than a plain View, so the view with id next_product_info
   * must be that class or a subclass of it.
   */
  @NonNull
  public final ConstraintLayout nextProductInfo;

  @NonNull
  public final TextView price;

  @NonNull
  public final View topLine;

  private ProductChangeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView billingPeriod, @NonNull TextView description, @NonNull ImageView iconArrow,
      @NonNull TextView labelChangeSchedule, @NonNull TextView labelNextProduct,
      @NonNull TextView labelProductCandidate, @NonNull TextView name,
      @NonNull ConstraintLayout nextProductInfo, @NonNull TextView price, @NonNull View topLine) {
    this.rootView = rootView;
    this.billingPeriod = billingPeriod;
    this.description = description;
    this.iconArrow = iconArrow;
    this.labelChangeSchedule = labelChangeSchedule;
    this.labelNextProduct = labelNextProduct;
    this.labelProductCandidate = labelProductCandidate;
    this.name = name;
    this.nextProductInfo = nextProductInfo;
    this.price = price;
    this.topLine = topLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Worked case: if billing_period is found but description is not, the break leaves id at
   * R.id.description, so the exception names description and the remaining lookups never run.
   */
  @NonNull
  public static ProductChangeItemBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.billing_period;
      TextView billingPeriod = rootView.findViewById(id);
      if (billingPeriod == null) {
        break missingId;
      }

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

      id = R.id.label_change_schedule;
      TextView labelChangeSchedule = rootView.findViewById(id);
      if (labelChangeSchedule == null) {
        break missingId;
      }

      id = R.id.label_next_product;
      TextView labelNextProduct = rootView.findViewById(id);
      if (labelNextProduct == null) {
        break missingId;
      }

      id = R.id.label_product_candidate;
      TextView labelProductCandidate = rootView.findViewById(id);
      if (labelProductCandidate == null) {
        break missingId;
      }

      // Short ids such as name, price and description are matched anywhere below rootView, so the
      // first view carrying that id in traversal order is the one that gets bound.
      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.next_product_info;
      // findViewById's generic result is cast where it is assigned, so a view with this id that is
      // not a ConstraintLayout throws ClassCastException here instead of breaking out of the
      // block.
      ConstraintLayout nextProductInfo = rootView.findViewById(id);
      if (nextProductInfo == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      id = R.id.top_line;
      View topLine = rootView.findViewById(id);
      if (topLine == null) {
        break missingId;
      }

      // Runs only after all lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new ProductChangeItemBinding((ConstraintLayout) rootView, billingPeriod, description,
          iconArrow, labelChangeSchedule, labelNextProduct, labelProductCandidate, name,
          nextProductInfo, price, topLine);
    }
    // Reports only the single id held in id, in package:id/entry form, never a list of every
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
