/*
 * Gives typed access to the twenty-two child views of the product_usage_item layout. The only
 * inflate variant takes a parent and an attach flag. It inflates without attaching, optionally
 * adds the root to the parent, and then calls bind. bind finds each child by id, throws on the
 * first one missing, and otherwise passes all of them to the private constructor. Three Group
 * fields let callers set visibility on sets of views, and a Guideline and a Space are bound
 * alongside the text views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;

public final class ProductUsageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView detailInfoTextview;

  @NonNull
  public final TextView discountInfoTextview;

  /**
   * A ConstraintLayout Guideline draws nothing and acts only as an anchor for constraints, so
   * moving it moves every view constrained to it.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView labelDetailInfo;

  @NonNull
  public final TextView labelPaymentMethod;

  @NonNull
  public final TextView labelPrice;

  @NonNull
  public final TextView labelProductName;

  @NonNull
  public final TextView labelRefundAmount;

  /**
   * lineBottom, lineTop and stateIconView are typed as plain View, so their lookups fail only when
   * the id is absent, never on the view's class.
   */
  @NonNull
  public final View lineBottom;

  @NonNull
  public final View lineTop;

  /**
   * Setting visibility on this Group, or on priceGroup or refundAmountGroup, applies it to each
   * view that Group references in the layout.
   */
  @NonNull
  public final Group paymentMethodGroup;

  @NonNull
  public final TextView paymentMethodTextview;

  @NonNull
  public final TextView priceDetailTextview;

  @NonNull
  public final Group priceGroup;

  @NonNull
  public final TextView priceTextview;

  @NonNull
  public final TextView productNameTextview;

  @NonNull
  public final Group refundAmountGroup;

  @NonNull
  public final TextView refundAmountTextview;

  /**
   * android.widget.Space takes up room in the layout but draws nothing.
   */
  @NonNull
  public final Space spaceBottom;

  @NonNull
  public final View stateIconView;

  @NonNull
  public final TextView usageStateDetailTextview;

  @NonNull
  public final TextView usageStateTextview;

  private ProductUsageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView detailInfoTextview, @NonNull TextView discountInfoTextview,
      @NonNull Guideline guideline, @NonNull TextView labelDetailInfo,
      @NonNull TextView labelPaymentMethod, @NonNull TextView labelPrice,
      @NonNull TextView labelProductName, @NonNull TextView labelRefundAmount,
      @NonNull View lineBottom, @NonNull View lineTop, @NonNull Group paymentMethodGroup,
      @NonNull TextView paymentMethodTextview, @NonNull TextView priceDetailTextview,
      @NonNull Group priceGroup, @NonNull TextView priceTextview,
      @NonNull TextView productNameTextview, @NonNull Group refundAmountGroup,
      @NonNull TextView refundAmountTextview, @NonNull Space spaceBottom,
      @NonNull View stateIconView, @NonNull TextView usageStateDetailTextview,
      @NonNull TextView usageStateTextview) {
    this.rootView = rootView;
    this.detailInfoTextview = detailInfoTextview;
    this.discountInfoTextview = discountInfoTextview;
    this.guideline = guideline;
    this.labelDetailInfo = labelDetailInfo;
    this.labelPaymentMethod = labelPaymentMethod;
    this.labelPrice = labelPrice;
    this.labelProductName = labelProductName;
    this.labelRefundAmount = labelRefundAmount;
    this.lineBottom = lineBottom;
    this.lineTop = lineTop;
    this.paymentMethodGroup = paymentMethodGroup;
    this.paymentMethodTextview = paymentMethodTextview;
    this.priceDetailTextview = priceDetailTextview;
    this.priceGroup = priceGroup;
    this.priceTextview = priceTextview;
    this.productNameTextview = productNameTextview;
    this.refundAmountGroup = refundAmountGroup;
    this.refundAmountTextview = refundAmountTextview;
    this.spaceBottom = spaceBottom;
    this.stateIconView = stateIconView;
    this.usageStateDetailTextview = usageStateDetailTextview;
    this.usageStateTextview = usageStateTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No one-argument overload exists here, so every caller states the parent, which may be null,
   * and whether to attach.
   */
  @NonNull
  public static ProductUsageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the item's own root and not the parent. The
    // parent is still passed so the root gets layout params that match that parent's type.
    View root = inflater.inflate(R.layout.product_usage_item, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    // Both the attached and the detached paths bind the same root, so the result does not depend
    // on the flag.
    return bind(root);
  }

  @NonNull
  public static ProductUsageItemBinding bind(@NonNull View rootView) {
    // Each required view is looked up in order; the first missing id is reported.
    int id;
    // A break sends control past the return to the exception, with id still holding the failed
    // lookup. For example, if price_group is absent, the exception names price_group, and
    // price_textview and every later lookup never run, even if they are also missing.
    missingId: {
      id = R.id.detail_info_textview;
      TextView detailInfoTextview = rootView.findViewById(id);
      if (detailInfoTextview == null) {
        break missingId;
      }

      id = R.id.discount_info_textview;
      TextView discountInfoTextview = rootView.findViewById(id);
      if (discountInfoTextview == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.label_detail_info;
      TextView labelDetailInfo = rootView.findViewById(id);
      if (labelDetailInfo == null) {
        break missingId;
      }

      id = R.id.label_payment_method;
      TextView labelPaymentMethod = rootView.findViewById(id);
      if (labelPaymentMethod == null) {
        break missingId;
      }

      id = R.id.label_price;
      TextView labelPrice = rootView.findViewById(id);
      if (labelPrice == null) {
        break missingId;
      }

      id = R.id.label_product_name;
      TextView labelProductName = rootView.findViewById(id);
      if (labelProductName == null) {
        break missingId;
      }

      id = R.id.label_refund_amount;
      TextView labelRefundAmount = rootView.findViewById(id);
      if (labelRefundAmount == null) {
        break missingId;
      }

      id = R.id.line_bottom;
      View lineBottom = rootView.findViewById(id);
      if (lineBottom == null) {
        break missingId;
      }

      id = R.id.line_top;
      View lineTop = rootView.findViewById(id);
      if (lineTop == null) {
        break missingId;
      }

      id = R.id.payment_method_group;
      Group paymentMethodGroup = rootView.findViewById(id);
      if (paymentMethodGroup == null) {
        break missingId;
      }

      id = R.id.payment_method_textview;
      TextView paymentMethodTextview = rootView.findViewById(id);
      if (paymentMethodTextview == null) {
        break missingId;
      }

      id = R.id.price_detail_textview;
      TextView priceDetailTextview = rootView.findViewById(id);
      if (priceDetailTextview == null) {
        break missingId;
      }

      id = R.id.price_group;
      Group priceGroup = rootView.findViewById(id);
      if (priceGroup == null) {
        break missingId;
      }

      id = R.id.price_textview;
      TextView priceTextview = rootView.findViewById(id);
      if (priceTextview == null) {
        break missingId;
      }

      // product_name_textview and usage_state_textview are ids also used in ProductInfoBinding.
      // Each bind searches only beneath its own root, so the shared ids do not clash as long as
      // each layout is bound separately.
      id = R.id.product_name_textview;
      TextView productNameTextview = rootView.findViewById(id);
      if (productNameTextview == null) {
        break missingId;
      }

      id = R.id.refund_amount_group;
      Group refundAmountGroup = rootView.findViewById(id);
      if (refundAmountGroup == null) {
        break missingId;
      }

      id = R.id.refund_amount_textview;
      TextView refundAmountTextview = rootView.findViewById(id);
      if (refundAmountTextview == null) {
        break missingId;
      }

      id = R.id.space_bottom;
      Space spaceBottom = rootView.findViewById(id);
      if (spaceBottom == null) {
        break missingId;
      }

      id = R.id.state_icon_view;
      View stateIconView = rootView.findViewById(id);
      if (stateIconView == null) {
        break missingId;
      }

      id = R.id.usage_state_detail_textview;
      TextView usageStateDetailTextview = rootView.findViewById(id);
      if (usageStateDetailTextview == null) {
        break missingId;
      }

      id = R.id.usage_state_textview;
      TextView usageStateTextview = rootView.findViewById(id);
      if (usageStateTextview == null) {
        break missingId;
      }

      // The cast requires the item root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ProductUsageItemBinding((ConstraintLayout) rootView, detailInfoTextview,
          discountInfoTextview, guideline, labelDetailInfo, labelPaymentMethod, labelPrice,
          labelProductName, labelRefundAmount, lineBottom, lineTop, paymentMethodGroup,
          paymentMethodTextview, priceDetailTextview, priceGroup, priceTextview, productNameTextview,
          refundAmountGroup, refundAmountTextview, spaceBottom, stateIconView, usageStateDetailTextview,
          usageStateTextview);
    }
    // Resolves the failed numeric id to its resource name so the NullPointerException message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
