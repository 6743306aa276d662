/*
 * Holds the views of the fragment_select_storage_product layout, created either by inflate or by
 * bind over an existing view. Four of the views it looks up are include roots, wrapped at once by
 * nested bindings: FiveIconMessageBinding twice, ProductChangeItemBinding and PaymentCorpBinding.
 * productListLayout is bound directly as a StorageProductListLayout. bind throws at the first id
 * it cannot find at this level, and errors from the shown nested binds propagate unchanged.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.view.setting.product.catalog.storage.StorageProductListLayout;

public final class SelectStorageProductBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout billingContract;

  @NonNull
  public final FiveIconMessageBinding changeBillingContract;

  /**
   * Its own fields were found by searching only the change_product_binding subtree, so ids it
   * shares with other parts of this screen do not collide.
   */
  @NonNull
  public final ProductChangeItemBinding changeProductBinding;

  @NonNull
  public final CommonLoadingBar commonLoadingBar;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final ScrollView optionScrollView;

  @NonNull
  public final PaymentCorpBinding paymentCorpBinding;

  /**
   * Must be a StorageProductListLayout or a subclass of it; a view of any other class under this
   * id throws ClassCastException at the lookup.
   */
  @NonNull
  public final StorageProductListLayout productListLayout;

  @NonNull
  public final FiveIconMessageBinding purchaseBillingContract;

  @NonNull
  public final Button purchaseButton;

  private SelectStorageProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout billingContract, @NonNull FiveIconMessageBinding changeBillingContract,
      @NonNull ProductChangeItemBinding changeProductBinding,
      @NonNull CommonLoadingBar commonLoadingBar, @NonNull View divider1, @NonNull View divider2,
      @NonNull ScrollView optionScrollView, @NonNull PaymentCorpBinding paymentCorpBinding,
      @NonNull StorageProductListLayout productListLayout,
      @NonNull FiveIconMessageBinding purchaseBillingContract, @NonNull Button purchaseButton) {
    this.rootView = rootView;
    this.billingContract = billingContract;
    this.changeBillingContract = changeBillingContract;
    this.changeProductBinding = changeProductBinding;
    this.commonLoadingBar = commonLoadingBar;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.optionScrollView = optionScrollView;
    this.paymentCorpBinding = paymentCorpBinding;
    this.productListLayout = productListLayout;
    this.purchaseBillingContract = purchaseBillingContract;
    this.purchaseButton = purchaseButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectStorageProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other screen binding, attachToRoot is false so that the inflated layout root, not
    // parent, is what bind searches and casts.
    View root = inflater.inflate(R.layout.fragment_select_storage_product, parent, false);
    if (attachToParent) {
      // Happens before bind, so a failing bind leaves the root already attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Worked case: if change_product_binding exists but has no description view,
   * ProductChangeItemBinding.bind throws naming description, and this method never reaches
   * common_loading_bar or anything after it.
   */
  @NonNull
  public static SelectStorageProductBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.billing_contract;
      FrameLayout billingContract = rootView.findViewById(id);
      if (billingContract == null) {
        break missingId;
      }

      id = R.id.change_billing_contract;
      View changeBillingContract = rootView.findViewById(id);
      if (changeBillingContract == null) {
        break missingId;
      }
      FiveIconMessageBinding binding_changeBillingContract = FiveIconMessageBinding.bind(changeBillingContract);

      id = R.id.change_product_binding;
      View changeProductBinding = rootView.findViewById(id);
      if (changeProductBinding == null) {
        break missingId;
      }
      // The nested bind checks its own views in its own order before this method goes on to
      // common_loading_bar.
      ProductChangeItemBinding binding_changeProductBinding = ProductChangeItemBinding.bind(changeProductBinding);

      id = R.id.common_loading_bar;
      CommonLoadingBar commonLoadingBar = rootView.findViewById(id);
      if (commonLoadingBar == null) {
        break missingId;
      }

      id = R.id.divider_1;
      View divider1 = rootView.findViewById(id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.option_scroll_view;
      ScrollView optionScrollView = rootView.findViewById(id);
      if (optionScrollView == null) {
        break missingId;
      }

      id = R.id.payment_corp_binding;
      View paymentCorpBinding = rootView.findViewById(id);
      if (paymentCorpBinding == null) {
        break missingId;
      }
      PaymentCorpBinding binding_paymentCorpBinding = PaymentCorpBinding.bind(paymentCorpBinding);

      id = R.id.product_list_layout;
      // Unlike the include roots, this is used as found, with no nested binding built from it.
      StorageProductListLayout productListLayout = rootView.findViewById(id);
      if (productListLayout == null) {
        break missingId;
      }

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

      // Reached only when every lookup and nested bind succeeded; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new SelectStorageProductBinding((ConstraintLayout) rootView, billingContract,
          binding_changeBillingContract, binding_changeProductBinding, commonLoadingBar, divider1,
          divider2, optionScrollView, binding_paymentCorpBinding, productListLayout,
          binding_purchaseBillingContract, purchaseButton);
    }
    // Names the outer id that failed at this level, for example package:id/option_scroll_view;
    // failures inside the nested binds are reported by those classes instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
