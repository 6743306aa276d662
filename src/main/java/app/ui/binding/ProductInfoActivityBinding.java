/*
 * Gives typed access to the product information screen. inflate builds the activity_product_info
 * layout, and bind collects its twelve required children, three of which are included sections
 * wrapped in their own binding classes. One of these, productInfoBinding, is built by
 * ProductInfoBinding.bind, which applies the same lookup-or-throw pattern to the included subtree,
 * so a missing view deep in that section also aborts this bind. Every field of a returned instance
 * is non-null, and getRoot returns the ConstraintLayout passed to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;

public final class ProductInfoActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelSubscriptionGuide;

  @NonNull
  public final CommonLoadingBar commonLoadingBar;

  /**
   * Wraps the view found under contract_info_binding; the views inside that section belong to
   * ContractDetailBinding.
   */
  @NonNull
  public final ContractDetailBinding contractInfoBinding;

  @NonNull
  public final ErrorEmptyLayout errorEmptyLayout;

  /**
   * The toolbar is reached through this wrapper around the include_toolbar view, not through a
   * direct Toolbar field.
   */
  @NonNull
  public final ToolbarLineBinding includeToolbar;

  @NonNull
  public final TextView labelProductChangeGuide;

  /**
   * Built by ProductInfoBinding.bind, so it already holds that section's sixteen views, each
   * checked for null.
   */
  @NonNull
  public final ProductInfoBinding productInfoBinding;

  @NonNull
  public final Button purchaseProductButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView usageEmptyTextview;

  @NonNull
  public final TextView usageHeader;

  @NonNull
  public final RecyclerView usageRecyclerview;

  private ProductInfoActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelSubscriptionGuide, @NonNull CommonLoadingBar commonLoadingBar,
      @NonNull ContractDetailBinding contractInfoBinding,
      @NonNull ErrorEmptyLayout errorEmptyLayout, @NonNull ToolbarLineBinding includeToolbar,
      @NonNull TextView labelProductChangeGuide, @NonNull ProductInfoBinding productInfoBinding,
      @NonNull Button purchaseProductButton, @NonNull NestedScrollView scrollView,
      @NonNull TextView usageEmptyTextview, @NonNull TextView usageHeader,
      @NonNull RecyclerView usageRecyclerview) {
    this.rootView = rootView;
    this.cancelSubscriptionGuide = cancelSubscriptionGuide;
    this.commonLoadingBar = commonLoadingBar;
    this.contractInfoBinding = contractInfoBinding;
    this.errorEmptyLayout = errorEmptyLayout;
    this.includeToolbar = includeToolbar;
    this.labelProductChangeGuide = labelProductChangeGuide;
    this.productInfoBinding = productInfoBinding;
    this.purchaseProductButton = purchaseProductButton;
    this.scrollView = scrollView;
    this.usageEmptyTextview = usageEmptyTextview;
    this.usageHeader = usageHeader;
    this.usageRecyclerview = usageRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductInfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductInfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because inflating with true would return the parent rather than the
    // new root. The parent is still used for the root's layout params, and the addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.activity_product_info, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductInfoActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in order; the first missing id is reported.
    int id;
    // Breaking out of this block jumps to the exception with id set to the failed lookup. For
    // example, if contract_info_binding is absent, the break happens with that id, and
    // ContractDetailBinding.bind and every later lookup never run.
    missingId: {
      id = R.id.cancel_subscription_guide;
      TextView cancelSubscriptionGuide = rootView.findViewById(id);
      if (cancelSubscriptionGuide == null) {
        break missingId;
      }

      id = R.id.common_loading_bar;
      CommonLoadingBar commonLoadingBar = rootView.findViewById(id);
      if (commonLoadingBar == null) {
        break missingId;
      }

      View contractInfoBinding;
      id = R.id.contract_info_binding;
      contractInfoBinding = rootView.findViewById(id);
      if (contractInfoBinding == null) {
        break missingId;
      }
      // Runs only after the null check, so ContractDetailBinding.bind never receives null.
      ContractDetailBinding binding_contractInfoBinding = ContractDetailBinding.bind(contractInfoBinding);

      id = R.id.error_empty_layout;
      ErrorEmptyLayout errorEmptyLayout = rootView.findViewById(id);
      if (errorEmptyLayout == null) {
        break missingId;
      }

      View includeToolbar;
      id = R.id.include_toolbar;
      includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarLineBinding binding_includeToolbar = ToolbarLineBinding.bind(includeToolbar);

      id = R.id.label_product_change_guide;
      TextView labelProductChangeGuide = rootView.findViewById(id);
      if (labelProductChangeGuide == null) {
        break missingId;
      }

      View productInfoBinding;
      id = R.id.product_info_binding;
      productInfoBinding = rootView.findViewById(id);
      if (productInfoBinding == null) {
        break missingId;
      }
      // ProductInfoBinding.bind casts this view to ConstraintLayout and searches its own ids
      // beneath it. If one is missing, it throws with that inner id, for example
      // change_product_button, not with product_info_binding.
      ProductInfoBinding binding_productInfoBinding = ProductInfoBinding.bind(productInfoBinding);

      // The id here is purchase_product_btn, which does not match the field name; search the
      // layout by this id.
      id = R.id.purchase_product_btn;
      Button purchaseProductButton = rootView.findViewById(id);
      if (purchaseProductButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.usage_empty_textview;
      TextView usageEmptyTextview = rootView.findViewById(id);
      if (usageEmptyTextview == null) {
        break missingId;
      }

      id = R.id.usage_header;
      TextView usageHeader = rootView.findViewById(id);
      if (usageHeader == null) {
        break missingId;
      }

      id = R.id.usage_recyclerview;
      RecyclerView usageRecyclerview = rootView.findViewById(id);
      if (usageRecyclerview == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new ProductInfoActivityBinding((ConstraintLayout) rootView, cancelSubscriptionGuide,
          commonLoadingBar, binding_contractInfoBinding, errorEmptyLayout, binding_includeToolbar,
          labelProductChangeGuide, binding_productInfoBinding, purchaseProductButton, scrollView,
          usageEmptyTextview, usageHeader, usageRecyclerview);
    }
    // Converts the failed numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
