/*
 * Holds the views of the fragment_select_connect_product layout, created either by inflate or by
 * bind over an existing view. Five of the views it looks up are include roots, handed at once to
 * the bind methods of FiveIconMessageBinding (twice), PaymentCorpBinding,
 * ConnectProductInfoBinding and CountPanelBinding. The fields for those five are nested binding
 * objects rather than plain views. bind throws at the first id it cannot find at this level.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar;

public final class SelectConnectProductBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout billingContract;

  /**
   * Two fields share the FiveIconMessageBinding type, but each wraps a different view,
   * change_billing_contract or purchase_billing_contract, so they are separate instances over
   * separate subtrees.
   */
  @NonNull
  public final FiveIconMessageBinding changeBillingContract;

  @NonNull
  public final Group changeProductLabelGroup;

  @NonNull
  public final CommonLoadingBar commonLoadingBar;

  @NonNull
  public final ImageView iconArrow;

  @NonNull
  public final TextView labelChangeSchedule;

  @NonNull
  public final TextView labelNextProduct;

  @NonNull
  public final TextView labelProductCandidate;

  @NonNull
  public final View line3;

  @NonNull
  public final View line4;

  @NonNull
  public final PaymentCorpBinding paymentCorpBinding;

  @NonNull
  public final ConnectProductInfoBinding productInfoBinding;

  @NonNull
  public final FiveIconMessageBinding purchaseBillingContract;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final CountPanelBinding selectCountBinding;

  private SelectConnectProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout billingContract, @NonNull FiveIconMessageBinding changeBillingContract,
      @NonNull Group changeProductLabelGroup, @NonNull CommonLoadingBar commonLoadingBar,
      @NonNull ImageView iconArrow, @NonNull TextView labelChangeSchedule,
      @NonNull TextView labelNextProduct, @NonNull TextView labelProductCandidate,
      @NonNull View line3, @NonNull View line4, @NonNull PaymentCorpBinding paymentCorpBinding,
      @NonNull ConnectProductInfoBinding productInfoBinding,
      @NonNull FiveIconMessageBinding purchaseBillingContract, @NonNull Button purchaseButton,
      @NonNull CountPanelBinding selectCountBinding) {
    this.rootView = rootView;
    this.billingContract = billingContract;
    this.changeBillingContract = changeBillingContract;
    this.changeProductLabelGroup = changeProductLabelGroup;
    this.commonLoadingBar = commonLoadingBar;
    this.iconArrow = iconArrow;
    this.labelChangeSchedule = labelChangeSchedule;
    this.labelNextProduct = labelNextProduct;
    this.labelProductCandidate = labelProductCandidate;
    this.line3 = line3;
    this.line4 = line4;
    this.paymentCorpBinding = paymentCorpBinding;
    this.productInfoBinding = productInfoBinding;
    this.purchaseBillingContract = purchaseBillingContract;
    this.purchaseButton = purchaseButton;
    this.selectCountBinding = selectCountBinding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true, the root is added to parent after inflating, so parent must be
   * non-null in that case; when it is false, parent is used only during inflation.
   */
  @NonNull
  public static SelectConnectProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater returns parent instead of
    // the new view, and bind would then search and cast the wrong root; passing parent still lets
    // the inflater build layout params for the root.
    View root = inflater.inflate(R.layout.fragment_select_connect_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if an id is missing, the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * Nested bindings are built as soon as their root is found, before later ids are checked, so a
   * failure inside PaymentCorpBinding.bind propagates before product_info_binding or anything
   * after it is even looked up.
   */
  @NonNull
  public static SelectConnectProductBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.billing_contract;
      FrameLayout billingContract = rootView.findViewById(id);
      if (billingContract == null) {
        break missingId;
      }

      id = R.id.change_billing_contract;
      // Kept as a plain View, because it is only needed as the starting point for the nested bind
      // on the next lines.
      View changeBillingContract = rootView.findViewById(id);
      if (changeBillingContract == null) {
        break missingId;
      }
      // Wrapped straight away, so the constructor receives the nested binding object instead of
      // the raw include view.
      FiveIconMessageBinding binding_changeBillingContract = FiveIconMessageBinding.bind(changeBillingContract);

      id = R.id.change_product_label_group;
      Group changeProductLabelGroup = rootView.findViewById(id);
      if (changeProductLabelGroup == null) {
        break missingId;
      }

      id = R.id.common_loading_bar;
      CommonLoadingBar commonLoadingBar = rootView.findViewById(id);
      if (commonLoadingBar == null) {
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

      id = R.id.line_3;
      View line3 = rootView.findViewById(id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line_4;
      View line4 = rootView.findViewById(id);
      if (line4 == null) {
        break missingId;
      }

      id = R.id.payment_corp_binding;
      View paymentCorpBinding = rootView.findViewById(id);
      if (paymentCorpBinding == null) {
        break missingId;
      }
      // PaymentCorpBinding.bind searches only this subtree; if one of its views is missing, the
      // NullPointerException comes from that class and names the inner id, for example cs_number,
      // not payment_corp_binding.
      PaymentCorpBinding binding_paymentCorpBinding = PaymentCorpBinding.bind(paymentCorpBinding);

      id = R.id.product_info_binding;
      View productInfoBinding = rootView.findViewById(id);
      if (productInfoBinding == null) {
        break missingId;
      }
      ConnectProductInfoBinding binding_productInfoBinding = ConnectProductInfoBinding.bind(productInfoBinding);

      id = R.id.purchase_billing_contract;
      View purchaseBillingContract = rootView.findViewById(id);
      if (purchaseBillingContract == null) {
        break missingId;
      }
      FiveIconMessageBinding binding_purchaseBillingContract = FiveIconMessageBinding.bind(purchaseBillingContract);

      id = R.id.purchase_button;
      Button purchaseButton = rootView.findViewById(id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.select_count_binding;
      View selectCountBinding = rootView.findViewById(id);
      if (selectCountBinding == null) {
        break missingId;
      }
      // This is the last lookup, so a CountPanelBinding failure surfaces only after every other
      // view here has been found.
      CountPanelBinding binding_selectCountBinding = CountPanelBinding.bind(selectCountBinding);

      // Reached only after all lookups and nested binds succeed; the root must be a
      // ConstraintLayout or this cast throws ClassCastException.
      return new SelectConnectProductBinding((ConstraintLayout) rootView, billingContract,
          binding_changeBillingContract, changeProductLabelGroup, commonLoadingBar, iconArrow,
          labelChangeSchedule, labelNextProduct, labelProductCandidate, line3, line4,
          binding_paymentCorpBinding, binding_productInfoBinding, binding_purchaseBillingContract,
          purchaseButton, binding_selectCountBinding);
    }
    // Names only the outer id that failed at this level, in package:id/entry form, for example
    // package:id/purchase_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
