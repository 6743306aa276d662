/*
 * Holds the sixteen views of the product summary section. There is no inflate method, so an
 * instance comes only from calling bind on a view that already exists, as
 * ProductInfoActivityBinding.bind does for the view under product_info_binding. bind checks each
 * id in a fixed order beneath that view and throws a NullPointerException naming the first one not
 * found. Otherwise it passes every view to the private constructor. The view handed to bind must
 * be a ConstraintLayout, and getRoot returns it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.RoundProgressBar;

public final class ProductInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button changeProductButton;

  /**
   * A ConstraintLayout Group: setting its visibility applies that visibility to each view the
   * Group references in the layout, not only to the Group itself.
   */
  @NonNull
  public final Group eventInfoGroup;

  @NonNull
  public final TextView eventInfoTextview;

  @NonNull
  public final ImageView extraProductImageview;

  @NonNull
  public final TextView labelEventInfo;

  @NonNull
  public final TextView productGroupTextview;

  /**
   * The slot numbered 1 has a single view, while slots 2 and 3 each have a left and a right view;
   * the ids follow the same numbering.
   */
  @NonNull
  public final TextView productInfo1;

  @NonNull
  public final TextView productInfoLeft2;

  @NonNull
  public final TextView productInfoLeft3;

  @NonNull
  public final TextView productInfoRight2;

  @NonNull
  public final TextView productInfoRight3;

  @NonNull
  public final TextView productNameTextview;

  @NonNull
  public final FrameLayout productSymbolLayout;

  @NonNull
  public final TextView storageUsagePercentTextview;

  /**
   * The custom RoundProgressBar type is enforced only when bind assigns the lookup result.
   */
  @NonNull
  public final RoundProgressBar usageProgressView;

  @NonNull
  public final TextView usageStateTextview;

  private ProductInfoBinding(@NonNull ConstraintLayout rootView, @NonNull Button changeProductButton,
      @NonNull Group eventInfoGroup, @NonNull TextView eventInfoTextview,
      @NonNull ImageView extraProductImageview, @NonNull TextView labelEventInfo,
      @NonNull TextView productGroupTextview, @NonNull TextView productInfo1,
      @NonNull TextView productInfoLeft2, @NonNull TextView productInfoLeft3,
      @NonNull TextView productInfoRight2, @NonNull TextView productInfoRight3,
      @NonNull TextView productNameTextview, @NonNull FrameLayout productSymbolLayout,
      @NonNull TextView storageUsagePercentTextview, @NonNull RoundProgressBar usageProgressView,
      @NonNull TextView usageStateTextview) {
    this.rootView = rootView;
    this.changeProductButton = changeProductButton;
    this.eventInfoGroup = eventInfoGroup;
    this.eventInfoTextview = eventInfoTextview;
    this.extraProductImageview = extraProductImageview;
    this.labelEventInfo = labelEventInfo;
    this.productGroupTextview = productGroupTextview;
    this.productInfo1 = productInfo1;
    this.productInfoLeft2 = productInfoLeft2;
    this.productInfoLeft3 = productInfoLeft3;
    this.productInfoRight2 = productInfoRight2;
    this.productInfoRight3 = productInfoRight3;
    this.productNameTextview = productNameTextview;
    this.productSymbolLayout = productSymbolLayout;
    this.storageUsagePercentTextview = storageUsagePercentTextview;
    this.usageProgressView = usageProgressView;
    this.usageStateTextview = usageStateTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * findViewById searches rootView and its descendants, so rootView must be this section's own
   * root. The ids would still be found in a larger tree, but the final cast would then apply to
   * that larger root.
   */
  @NonNull
  public static ProductInfoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in order; the first missing id is reported.
    int id;
    // A break leaves this block with id set to the failed lookup and skips the return. For
    // example, if extra_product_imageview is missing, the exception names it, and label_event_info
    // and all later ids are never searched.
    missingId: {
      id = R.id.change_product_button;
      Button changeProductButton = rootView.findViewById(id);
      if (changeProductButton == null) {
        break missingId;
      }

      id = R.id.event_info_group;
      Group eventInfoGroup = rootView.findViewById(id);
      if (eventInfoGroup == null) {
        break missingId;
      }

      id = R.id.event_info_textview;
      TextView eventInfoTextview = rootView.findViewById(id);
      if (eventInfoTextview == null) {
        break missingId;
      }

      id = R.id.extra_product_imageview;
      ImageView extraProductImageview = rootView.findViewById(id);
      if (extraProductImageview == null) {
        break missingId;
      }

      id = R.id.label_event_info;
      TextView labelEventInfo = rootView.findViewById(id);
      if (labelEventInfo == null) {
        break missingId;
      }

      id = R.id.product_group_textview;
      TextView productGroupTextview = rootView.findViewById(id);
      if (productGroupTextview == null) {
        break missingId;
      }

      id = R.id.product_info_1;
      TextView productInfo1 = rootView.findViewById(id);
      if (productInfo1 == null) {
        break missingId;
      }

      id = R.id.product_info_left_2;
      TextView productInfoLeft2 = rootView.findViewById(id);
      if (productInfoLeft2 == null) {
        break missingId;
      }

      id = R.id.product_info_left_3;
      TextView productInfoLeft3 = rootView.findViewById(id);
      if (productInfoLeft3 == null) {
        break missingId;
      }

      id = R.id.product_info_right_2;
      TextView productInfoRight2 = rootView.findViewById(id);
      if (productInfoRight2 == null) {
        break missingId;
      }

      id = R.id.product_info_right_3;
      TextView productInfoRight3 = rootView.findViewById(id);
      if (productInfoRight3 == null) {
        break missingId;
      }

      id = R.id.product_name_textview;
      TextView productNameTextview = rootView.findViewById(id);
      if (productNameTextview == null) {
        break missingId;
      }

      id = R.id.product_symbol_layout;
      FrameLayout productSymbolLayout = rootView.findViewById(id);
      if (productSymbolLayout == null) {
        break missingId;
      }

      id = R.id.storage_usage_percent_textview;
      TextView storageUsagePercentTextview = rootView.findViewById(id);
      if (storageUsagePercentTextview == null) {
        break missingId;
      }

      id = R.id.usage_progress_view;
      // Assigning the generic findViewById result to RoundProgressBar inserts a cast, so the view
      // at usage_progress_view must be that class or a subclass, or this line throws
      // ClassCastException.
      RoundProgressBar usageProgressView = rootView.findViewById(id);
      if (usageProgressView == null) {
        break missingId;
      }

      id = R.id.usage_state_textview;
      TextView usageStateTextview = rootView.findViewById(id);
      if (usageStateTextview == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new ProductInfoBinding((ConstraintLayout) rootView, changeProductButton,
          eventInfoGroup, eventInfoTextview, extraProductImageview, labelEventInfo,
          productGroupTextview, productInfo1, productInfoLeft2, productInfoLeft3,
          productInfoRight2, productInfoRight3, productNameTextview, productSymbolLayout,
          storageUsagePercentTextview, usageProgressView, usageStateTextview);
    }
    // The numeric id is resolved to its package:type/entry name so the message identifies which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
