/*
 * Holds the eight views of one product info include after bind has found each by id under the
 * given root. It fails with NullPointerException naming the first absent id and never returns a
 * partial binding. Only bind creates instances, and the views are final, so a binding always
 * refers to one inflated include.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

/**
 * Binding for the product_info_binding include on the connect product screen. It shares the ids
 * description, price and line_1 with other included layouts. Lookups stay inside this root, so
 * each include gets its own views.
 */
public final class ConnectProductInfoBinding implements ViewBinding {
  /**
   * The include's root, returned by getRoot; it is the same view bind was given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView labelPerConnectCount;

  @NonNull
  public final TextView labelProductName;

  @NonNull
  public final TextView labelSupportedConnection1;

  @NonNull
  public final TextView labelSupportedConnection2;

  @NonNull
  public final TextView labelSupportedConnection3;

  /**
   * Typed as View, not TextView, so line_1 can be any view type in the layout.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final TextView price;

  /**
   * Private: every instance comes from bind with all eight views non-null.
   */
  private ConnectProductInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description,
      @NonNull TextView labelPerConnectCount, @NonNull TextView labelProductName,
      @NonNull TextView labelSupportedConnection1, @NonNull TextView labelSupportedConnection2,
      @NonNull TextView labelSupportedConnection3, @NonNull View line1, @NonNull TextView price) {
    this.rootView = rootView;
    this.description = description;
    this.labelPerConnectCount = labelPerConnectCount;
    this.labelProductName = labelProductName;
    this.labelSupportedConnection1 = labelSupportedConnection1;
    this.labelSupportedConnection2 = labelSupportedConnection2;
    this.labelSupportedConnection3 = labelSupportedConnection3;
    this.line1 = line1;
    this.price = price;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives callers the ConstraintLayout type without a cast.
    return rootView;
  }

  /**
   * rootView must be this include's root. Passing an ancestor widens the search and can pick up a
   * same-id view from another include.
   */
  @NonNull
  public static ConnectProductInfoBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view.
    missingId: {
      // findViewById also checks rootView itself, so a root carrying one of these ids would be
      // returned.
      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // Lookup order decides the message: with both description and price absent, description is
      // the one named.
      id = R.id.label_per_connect_count;
      TextView labelPerConnectCount = rootView.findViewById(id);
      if (labelPerConnectCount == null) {
        break missingId;
      }

      id = R.id.label_product_name;
      TextView labelProductName = rootView.findViewById(id);
      if (labelProductName == null) {
        break missingId;
      }

      // The three supported-connection labels are separate required views. Dropping any one from
      // the layout makes bind throw.
      id = R.id.label_supported_connection_1;
      TextView labelSupportedConnection1 = rootView.findViewById(id);
      if (labelSupportedConnection1 == null) {
        break missingId;
      }

      id = R.id.label_supported_connection_2;
      TextView labelSupportedConnection2 = rootView.findViewById(id);
      if (labelSupportedConnection2 == null) {
        break missingId;
      }

      id = R.id.label_supported_connection_3;
      TextView labelSupportedConnection3 = rootView.findViewById(id);
      if (labelSupportedConnection3 == null) {
        break missingId;
      }

      id = R.id.line_1;
      // Accepted as any View.
      View line1 = rootView.findViewById(id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      // The cast requires the include root to stay a ConstraintLayout.
      return new ConnectProductInfoBinding((ConstraintLayout) rootView, description,
          labelPerConnectCount, labelProductName, labelSupportedConnection1,
          labelSupportedConnection2, labelSupportedConnection3, line1, price);
    }
    // getResourceName gives the package:id/entry form, such as the package name followed by
    // :id/price.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time, not at the first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
