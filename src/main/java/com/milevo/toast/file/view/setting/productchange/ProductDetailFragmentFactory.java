/*
 * Shows the result screen after a product purchase or change, built from three string arguments
 * set by newInstance. With no previous product name it presents a purchase-success message
 * containing the new name. With a previous name it shows both names side by side, together with a
 * change message. Both buttons open another screen through ActivityNavigator and then finish the
 * host activity. Missing arguments or an empty new product name send the user back instead.
 */
package com.milevo.toast.file.view.setting.productchange;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import app.ui.binding.PurchaseSuccessFragmentBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;

/**
 *
 * 상품변경 시 결과 화면
 *
 */
public class ProductDetailFragmentFactory extends BaseFragment {

  private static final String ARG_GROUP_CODE = "ARG_GROUP_CODE";
  private static final String ARG_PREVIOUS_PRODUCT_NAME = "ARG_PREVIOUS_PRODUCT_NAME";
  private static final String ARG_NEW_PRODUCT_NAME = "ARG_NEW_PRODUCT_NAME";

  private PurchaseSuccessFragmentBinding binding;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    binding = PurchaseSuccessFragmentBinding.inflate(getLayoutInflater());
    // rootView comes from BaseFragment and is set here as well as returned.
    rootView = binding.getRoot();
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the binding once the view is destroyed stops it holding on to the old view
    // hierarchy.
    binding = null;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setupContent();
  }

  private void setupContent() {
    final Bundle args = getArguments();

    if (args == null) {
      goBack();
      return;
    }

    String groupCode = args.getString(ARG_GROUP_CODE);
    String previousProductName = args.getString(ARG_PREVIOUS_PRODUCT_NAME);
    String newProductName = args.getString(ARG_NEW_PRODUCT_NAME);

    // The new product name is required in both layouts; a null or empty value leaves the screen
    // through goBack.
    if (TextUtils.isEmpty(newProductName)) {
      goBack();
      return;
    }

    // An empty previous name means a first purchase rather than a change, so the change group and
    // its messages are hidden.
    if (TextUtils.isEmpty(previousProductName)) {
      binding.changeProductGroup.setVisibility(View.GONE);
      binding.titleSuccess.setVisibility(View.VISIBLE);

      String guideMessage = getString(R.string.message_success_purchase_product, newProductName);

      // The formatted string is parsed as HTML in legacy mode, so markup in the resource text is
      // rendered as styled text.
      binding.message.setText(
          HtmlCompat.fromHtml(guideMessage, HtmlCompat.FROM_HTML_MODE_LEGACY));
      binding.changeMessagesLayout.setVisibility(View.GONE);
    } else {
      binding.changeProductGroup.setVisibility(View.VISIBLE);
      binding.titleSuccess.setVisibility(View.GONE);
      binding.previousProductName.setText(previousProductName);
      binding.newProductName.setText(newProductName);
      binding.message.setText(
          HtmlCompat.fromHtml(getString(R.string.message_success_change_product),
              HtmlCompat.FROM_HTML_MODE_LEGACY));
      binding.changeMessagesLayout.setVisibility(View.VISIBLE);
    }

    // groupCode is captured here and may be null or empty, which navigateAfterPurchase handles.
    binding.viewProductInfoButton.setOnClickListener(
        view -> onConfirmClicked(groupCode, view));

    binding.goMainButton.setOnClickListener(
        view -> onCurrentTabClicked(view));
  }

  private void onConfirmClicked(final String groupCode, final View view) {
    navigateAfterPurchase(groupCode);
  }

  private void onCurrentTabClicked(final View view) {
    openCurrentTab();
  }

  private void openCurrentTab() {
    ActivityNavigator.openMainActivity(getActivity(), 0, null,
        ContentMainFragmentType.CURRENT_TAB, null);
    getActivity().finish();
  }

  private void navigateAfterPurchase(String groupCode) {
    // Preview logins go to the main navigation tab. Otherwise an empty group code opens my page,
    // and a non-empty one opens that group's product info.
    if (LoginConfig.isPreviewLogin()) {
      ActivityNavigator.openMainActivity(getActivity(), 0, null,
          ContentMainFragmentType.NAVIGATION_TAB,
          null);
    } else if (TextUtils.isEmpty(groupCode)) {
      ActivityNavigator.openMyPage(getActivity(), 0);
    } else {
      ActivityNavigator.openProductInfo(getActivity(), 0, groupCode);
    }

    // Finishing the host activity after navigating means back does not return to this result
    // screen.
    getActivity().finish();
  }

  public static ProductDetailFragmentFactory newInstance(String groupCode,
      @Nullable String previousProductName,
      String newProductName) {
    ProductDetailFragmentFactory fragment = new ProductDetailFragmentFactory();
    Bundle args = new Bundle();
    args.putString(ARG_GROUP_CODE, groupCode);
    // A null previous name is stored as null and treated as empty by the TextUtils.isEmpty check
    // in setupContent.
    args.putString(ARG_PREVIOUS_PRODUCT_NAME, previousProductName);
    args.putString(ARG_NEW_PRODUCT_NAME, newProductName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public boolean handleContentReplacement() {
    return true;
  }

  private void goBack() {
    if (getActivity() != null) {
      // Delegates to the activity's back handling when there is nothing to show; without an
      // attached activity it does nothing.
      getActivity().onBackPressed();
    }
  }
}
