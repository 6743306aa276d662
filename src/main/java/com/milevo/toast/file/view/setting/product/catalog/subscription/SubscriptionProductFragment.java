/*
 * Shows a screen for buying or changing a DRIVE or DEVICE connection subscription, chosen by the
 * group name in its arguments. After the view is created, initArguments resolves the group, wires
 * the buttons and support-phone link, and creates three view models: a count model scoped to this
 * fragment, a purchase model shared through the activity, and a product catalog model built with
 * group-specific codes. The catalog's contract result drives handleProducts. It shows the
 * new-purchase layout when no product matches the contract and the change layout otherwise. The
 * selected count drives the buttons and labels, and the purchase button sends the SKU picked by
 * that count, with the current contract, to the purchase model.
 */
package com.milevo.toast.file.view.setting.product.catalog.subscription;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.ConnectProductInfoBinding;
import app.ui.binding.SelectConnectProductBinding;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.dialog.NewCommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.model.product.ProductInstance;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.contract.ContractRepository;
import com.milevo.toast.file.repository.contract.ProductRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.billing.purchase.PurchaseViewModel;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.milevo.toast.file.view.setting.product.catalog.ProductCatalogViewModel;
import com.milevo.toast.file.view.setting.product.catalog.ProductType;

import java.util.List;

public class SubscriptionProductFragment extends BaseFragment {

    /**
     * Fragment-scoped; its count is the single source for the count labels, the button states and
     * the SKU sent on purchase.
     */
    private SubscriptionCountViewModel viewModel;
    /**
     * Obtained from the activity's provider, so it is shared with other fragments of the same
     * activity.
     */
    private PurchaseViewModel billingViewModel;
    private ProductCatalogViewModel productViewModel;
    /**
     * Non-null only between onCreateView and onDestroyView; every UI method here assumes it is
     * set.
     */
    private SelectConnectProductBinding binding;

    /**
     * Maps the product's group code, compared without case, to the supply type that holds its
     * connection count, and returns the integer value of the first instance of that type. A group
     * other than DRIVE or DEVICE, or no matching instance, yields 1, the same as the count model's
     * starting value.
     */
    private int getSupplyCount(Product currentProduct) {
        String supplyTypeCode = null;
        if ("DRIVE".equalsIgnoreCase(currentProduct.getProductGroupCode())) {
            supplyTypeCode = "META_DRIVE_CONNECTION_COUNT";
        } else if ("DEVICE".equalsIgnoreCase(currentProduct.getProductGroupCode())) {
            supplyTypeCode = "DEVICE_ACCESSIBLE_COUNT";
        }

        if (supplyTypeCode != null) {
            List<ProductInstance> productInstances = currentProduct.getProductInstances();
            for (ProductInstance productInstance : productInstances) {
                if (productInstance.getSupplyTypeCode().equalsIgnoreCase(supplyTypeCode)) {
                    return productInstance.getSupplyTypeValue().intValue();
                }
            }
        }
        return 1;
    }

    /**
     * Acts only on an explicit false; null and true do nothing. On false, dismissing the dialog
     * navigates back, because the product cannot be changed on this screen.
     */
    private void showNotChangeableDialog(Boolean changeable) {

        if (changeable == null) return;
        if (getActivity() == null) return;
        if (!changeable) {
            NewCommonDialogFragment dialog = NewCommonDialogFragment.newInstance(
                    getString(R.string.title_not_changeable_product),
                    getString(R.string.message_not_changeable_product_of_web_1),
                    getString(R.string.message_not_changeable_product_of_web_2),
                    getString(R.string.btn_ok), 0);

            dialog.setDismissListener(this::goBack);
            dialog.show(getParentFragmentManager(), "NewCommonDialogFragment");
        }
    }

    @Override
    protected void showMessage(String message) {
        ToastHelper.showToast(message);
    }

    /**
     * Only Volley errors produce feedback; other throwables are dropped. An error handled by the
     * base class's common network check returns early, and any other error shows its message as a
     * toast.
     */
    private void handleError(Throwable error) {
        if (error == null) {
            return;
        }

        if (error instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) error;

            final NetworkResponseError networkResponseError =
                    ErrorClassifier.toNetworkResponseError(volleyError);

            if (checkCommonNetworkError(networkResponseError)) {
                return;
            }

            showMessage(networkResponseError.getErrorMessage());
        }
    }

    private void handleProductResult(Resource<Pair<List<Product>, Contract>> productsResource) {
        if (productsResource == null) {
            return;
        }

        // Runs on every emission, so the loading indicator turns off once the status leaves
        // LOADING, on success or on error.
        setLoadingState(productsResource.status == Status.LOADING, true);

        // A success without data falls through and only clears the loading state.
        if (productsResource.status == Status.SUCCESS && productsResource.data != null) {
            handleProducts(productsResource.data.first, productsResource.data.second);
            return;
        }
        if (productsResource.status == Status.ERROR) {
            handleError(productsResource.error);
        }
    }

    private void initArguments() {
        if (getActivity() == null) {
            return;
        }

        String groupName = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupName = arguments.getString("ARG_SUBSCRIPTION_GROUP");
        }

        // A missing or unknown group name ends the screen before any view wiring or view model
        // creation.
        SubscriptionGroup subscriptionGroup = SubscriptionGroup.getFromName(groupName);
        if (subscriptionGroup == null) {
            getActivity().onBackPressed();
            return;
        }

        setupViews();
        initViewModels(subscriptionGroup);
    }

    private void setupViews() {
        // Shows 2 before any count arrives; updateCount later replaces it with the count plus 2.
        binding.selectCountBinding.connectableCountText.setText(getString(R.string.label_count, 2));
        binding.selectCountBinding.minusButton.setOnClickListener(this::onDecreaseClick);
        binding.selectCountBinding.plusButton.setOnClickListener(this::onIncreaseClick);
        binding.purchaseButton.setOnClickListener(this::onPurchaseClick);

        String text = getString(R.string.payment_footer_cs_tel);
        final String csPhoneNumber = getString(R.string.payment_cs_phone_number);
        // The clickable span starts at the first occurrence of the phone number and runs to the
        // end of the footer text, so the footer string must contain the number.
        int firstIndex = text.indexOf(csPhoneNumber);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                String csCallUrl = "tel:" + csPhoneNumber;
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(csCallUrl)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(clickableSpan, firstIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.paymentCorpBinding.csNumber.setMovementMethod(LinkMovementMethod.getInstance());
        binding.paymentCorpBinding.csNumber.setText(spannableString);

        binding.paymentCorpBinding.termsLink.setOnClickListener(this::onTermsClick);
    }

    private void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onDecreaseClick(View v) {
        viewModel.decrease();
    }

    private void onIncreaseClick(View v) {
        viewModel.increase();
    }

    private void onPurchaseClick(View v) {
        startPurchase();
    }

    private void onTermsClick(View v) {
        ActivityNavigator.openWebView(getActivity(), 0, getString(R.string.payment_terms_url), false);
    }

    /**
     * Only the DRIVE and DEVICE product types put a group name in the arguments. Any other type
     * leaves the key absent, and initArguments then resolves the group from null.
     */
    public static SubscriptionProductFragment newInstance(@NonNull ProductType productType) {
        SubscriptionProductFragment fragment = new SubscriptionProductFragment();
        Bundle bundle = new Bundle();
        if (productType == ProductType.DRIVE) {
            bundle.putString("ARG_SUBSCRIPTION_GROUP", SubscriptionGroup.DRIVE.name());
        } else if (productType == ProductType.DEVICE) {
            bundle.putString("ARG_SUBSCRIPTION_GROUP", SubscriptionGroup.DEVICE.name());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void startPurchase() {
        if (getActivity() == null) return;
        // The SKU comes from the current count; getSelectedItemName returns null when the count
        // exceeds the group's SKU list.
        billingViewModel.purchase(getActivity(), viewModel.getSelectedItemName(getContext()), productViewModel.getCurrentContract());
    }

    private void bindDeviceProducts() {
        ConnectProductInfoBinding productInfoBinding = binding.productInfoBinding;
        productInfoBinding.labelProductName.setText(R.string.label_product_group_device);
        productInfoBinding.labelSupportedConnection1.setText(R.string.windows_desktop_laptop);
        productInfoBinding.labelSupportedConnection1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_invitebox_window, 0, 0, 0);
        productInfoBinding.labelSupportedConnection2.setText(R.string.phone_tablet);
        productInfoBinding.labelSupportedConnection2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_row_phone, 0, 0, 0);
        productInfoBinding.labelSupportedConnection3.setVisibility(View.GONE);
        productInfoBinding.description.setText(R.string.purchase_device_connect_product_description);
    }

    private void bindDriveProducts() {
        ConnectProductInfoBinding productInfoBinding = binding.productInfoBinding;
        productInfoBinding.labelProductName.setText(R.string.label_product_group_drive);
        productInfoBinding.labelSupportedConnection1.setText(R.string.service_name_google);
        productInfoBinding.labelSupportedConnection1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_invitebox_google, 0, 0, 0);
        productInfoBinding.labelSupportedConnection2.setText(R.string.service_name_one_drive);
        productInfoBinding.labelSupportedConnection2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_row_onedrive, 0, 0, 0);
        productInfoBinding.labelSupportedConnection3.setText(R.string.service_name_dropbox);
        productInfoBinding.labelSupportedConnection3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_invitebox_dropbox, 0, 0, 0);
        productInfoBinding.description.setText(R.string.purchase_drive_connect_product_description);
    }

    /**
     * Switches the layout to change mode for an existing contract. The product's own name and
     * monthly price replace the generic group info, and the supported-connection rows, the
     * description and the divider are hidden.
     */
    private void showChangeProduct(Product currentProduct, Contract currentContract) {

        if (getContext() == null) return;

        updateTitleDelayed(getString(R.string.change_product), true);
        ConnectProductInfoBinding productInfoBinding = binding.productInfoBinding;
        productInfoBinding.labelProductName.setText(currentProduct.getProductName());
        productInfoBinding.price.setText(getString(R.string.price, StringUtils.formatCommaNumber(currentProduct.getProductPrice())));
        productInfoBinding.labelPerConnectCount.setText(R.string.label_per_month);
        productInfoBinding.labelSupportedConnection1.setVisibility(View.GONE);
        productInfoBinding.labelSupportedConnection2.setVisibility(View.GONE);
        productInfoBinding.labelSupportedConnection3.setVisibility(View.GONE);
        productInfoBinding.description.setVisibility(View.GONE);
        productInfoBinding.line1.setVisibility(View.GONE);
        if (viewModel.getGroup() == SubscriptionGroup.DRIVE) {
            binding.labelProductCandidate.setText(R.string.label_change_drive_connect_count);
        } else if (viewModel.getGroup() == SubscriptionGroup.DEVICE) {
            binding.labelProductCandidate.setText(R.string.label_change_device_connect_count);
        }

        // The next payment timestamp is used both for the schedule range and for the contract
        // message below.
        long nextPaymentDate = currentContract.getNextTransactionTimestamp();

        String startDateText = DateTimeFormats.formatDateWithPattern(nextPaymentDate, "yy.MM.dd.");
        // the schedule ends one average month after the next payment
        String endDateText = DateTimeFormats.formatDateWithPattern(nextPaymentDate + 2629800000L, "yy.MM.dd.");

        String schedule = String.format("%s~%s", startDateText, endDateText);
        String contractDateText = getContext().getString(R.string.change_product_schedule, schedule);
        // The schedule resource is parsed as HTML, so markup in it styles the dates.
        binding.labelChangeSchedule.setText(HtmlCompat.fromHtml(contractDateText, 0));

        // The tag holds the current supply count so that updateCount can disable purchase while
        // the selection equals it. It is set before setCount so that the update this triggers
        // already sees the tag.
        int supplyCount = getSupplyCount(currentProduct);
        binding.purchaseButton.setTag(supplyCount);
        viewModel.setCount(supplyCount);

        // The change-contract section replaces the purchase-contract section; showPurchaseProducts
        // does the reverse.
        binding.purchaseBillingContract.getRoot().setVisibility(View.GONE);
        binding.changeBillingContract.getRoot().setVisibility(View.VISIBLE);

        String dateFormat = getString(R.string.date_format_with_text);
        binding.changeBillingContract.message2.setText(getString(R.string.change_product_contract_2, DateTimeFormats.formatDateWithPattern(nextPaymentDate, dateFormat)));
        binding.changeBillingContract.message3.setText(R.string.change_product_contract_3_connect);
        binding.changeBillingContract.message4.setText(R.string.change_product_contract_4_connect);
    }

    /**
     * Each group gets its own pair of catalog codes. Any other group leaves productViewModel
     * unset, and no observers are attached.
     */
    private void initProductViewModel(SubscriptionGroup subscriptionGroup) {
        if (subscriptionGroup == SubscriptionGroup.DRIVE) {
            productViewModel = new ViewModelProvider(this,
                    new ProductCatalogViewModel.ProductCatalogViewModelFactory("C-CW", "DRIVE", ProductRepository.getInstance(),
                            ContractRepository.getInstance())).get(ProductCatalogViewModel.class);
        } else if (subscriptionGroup == SubscriptionGroup.DEVICE) {
            productViewModel = new ViewModelProvider(this,
                    new ProductCatalogViewModel.ProductCatalogViewModelFactory("C-CD", "DEVICE", ProductRepository.getInstance(),
                            ContractRepository.getInstance())).get(ProductCatalogViewModel.class);
        }

        if (productViewModel != null) {
            // Observers are tied to the view lifecycle, so they stop when the view is destroyed
            // and the binding is cleared.
            productViewModel.getContractResult().observe(getViewLifecycleOwner(), this::handleProductResult);
            productViewModel.getGooglePlatform().observe(getViewLifecycleOwner(), this::showNotChangeableDialog);
        }
    }

    /**
     * Fresh-purchase mode: fills in the group's generic product info and shows the purchase
     * contract text.
     */
    private void showPurchaseProducts() {
        updateTitleDelayed(getString(R.string.label_purchase_product), true);
        if (viewModel.getGroup() == SubscriptionGroup.DRIVE) {
            bindDriveProducts();
        } else if (viewModel.getGroup() == SubscriptionGroup.DEVICE) {
            bindDeviceProducts();
        }

        binding.purchaseBillingContract.getRoot().setVisibility(View.VISIBLE);
        binding.changeBillingContract.getRoot().setVisibility(View.GONE);
    }

    private void initViewModels(SubscriptionGroup subscriptionGroup) {
        if (getActivity() == null) {
            return;
        }

        // The factory passes the group into the count model. Because the model is scoped to this
        // fragment, later requests with the same owner return the existing instance and its count.
        viewModel = new ViewModelProvider(this, new SubscriptionCountViewModel.Factory(subscriptionGroup)).get(SubscriptionCountViewModel.class);
        viewModel.getCount().observe(getViewLifecycleOwner(), this::updateCount);
        billingViewModel = new ViewModelProvider(getActivity()).get(PurchaseViewModel.class);
        initProductViewModel(subscriptionGroup);
    }

    /**
     * Keeps the count between 1 and 20 on screen: minus is disabled at 1 and plus at 20, although
     * increase itself has no upper bound. For example, a count of 3 shows 3 as the extra count and
     * 5 as the connectable total.
     */
    private void updateCount(Integer count) {
        if (count == null) {
            return;
        }

        binding.selectCountBinding.extraCountText.setText(String.valueOf(count));
        binding.selectCountBinding.minusButton.setEnabled(count > 1);
        binding.selectCountBinding.plusButton.setEnabled(count < 20);
        binding.selectCountBinding.connectableCountText.setText(getString(R.string.label_count, count + 2));

        // When no tag is set, as in purchase mode, isSameValue is false and purchase stays
        // enabled.
        boolean isSameValue = binding.purchaseButton.getTag() != null && binding.purchaseButton.getTag() == count;
        binding.purchaseButton.setEnabled(!isSameValue);
    }

    /**
     * Ignores results when products are null, when the fragment is detached, or when the host is
     * not a BaseAppCompatActivity.
     */
    private void handleProducts(List<Product> products, Contract contract) {
        if (products == null || getContext() == null || !(getActivity() instanceof BaseAppCompatActivity)) {
            return;
        }

        // A contract that already has a next product scheduled cannot be changed again, so the
        // notice dialog is shown and the screen goes back.
        if (contract != null && contract.getNextProduct() != null) {
            ProductNoticeHelper.showUnavailableChangeDialog((BaseAppCompatActivity) getActivity(), contract);
            getActivity().onBackPressed();
        }

        // No contract, or a contract whose product id is not in the list, leads to purchase mode;
        // a match leads to change mode for that product.
        Product currentProduct = findProduct(products, contract == null ? null : contract.getProductId());

        ViewUtils.setVisible(binding.changeProductLabelGroup, currentProduct != null);

        if (currentProduct == null) {
            showPurchaseProducts();
        } else {
            showChangeProduct(currentProduct, contract);
        }
    }

    @Nullable
    private Product findProduct(List<Product> products, String productId) {
        // An empty or null id means there is no contract product, so nothing is searched. Matching
        // ignores case, and the first match wins.
        if (TextUtils.isEmpty(productId)) {
            return null;
        }

        for (Product product : products) {
            if (product.getProductId().equalsIgnoreCase(productId)) {
                return product;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SelectConnectProductBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the binding releases the destroyed view hierarchy; code that uses it must run
        // only while a view exists.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs here rather than in onCreateView because the observers need
        // getViewLifecycleOwner, which is available once the view has been created.
        initArguments();
    }
}
