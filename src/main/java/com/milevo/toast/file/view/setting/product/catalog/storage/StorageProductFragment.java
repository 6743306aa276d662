/*
 * Shows the storage-product catalog screen in either purchase mode or change mode, and hands a
 * chosen product to the billing view model. The catalog view model emits a product list paired
 * with the user's current contract. handleProductsResult routes that pair to showProducts, which
 * fills the option grid and then picks the purchase layout or the change layout. The grid
 * publishes the selected sku, which gates the purchase button, and purchase() sends that sku with
 * the current contract to the activity-scoped PurchaseViewModel. A separate platform flag from the
 * catalog view model can open a dialog that closes the screen.
 */
package com.milevo.toast.file.view.setting.product.catalog.storage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.ProductChangeItemBinding;
import app.ui.binding.SelectStorageProductBinding;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.common.view.dialog.NewCommonDialogFragment;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.Product;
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

import java.util.List;

/**
 * showChangeContract:
 * 이 메소드는 구매 계약 변경 뷰를 표시하는 역할을 함.
 * 전달받은 제품 정보와 계약 정보를 사용하여 UI를 업데이트함.
 * 실행 과정
 * 1. `option`이 `null`인 경우
 *    `showPurchaseView()`를 호출하여 구매 버튼 뷰를 표시하고 종료함.
 * 2. `updateTitleDelayed(getString(R.string.change_product), true)`를 호출하여 화면 제목
 *    표시 여부 설정함.
 * 3. 구매 계약 뷰와 변경 계약 뷰를 화면상에서 전환함.
 *    - `binding.purchaseBillingContract.getRoot().setVisibility(GONE)`를 호출하여 구매 계약 뷰 감춤.
 *    - `binding.changeBillingContract.getRoot().setVisibility(VISIBLE)`를 호출하여 변경 계약 뷰 표시함.
 * 4. `String dateFormat = getString(R.string.date_format_with_text)`를 호출하여 날짜 형식 설정함.
 * 5. 변경 계약 뷰의 하위 UI 요소를 업데이트함.
 *    - `binding.changeBillingContract.message2.setText(getString(R.string.change_product_contract_2, DateTimeFormats.formatDateWithPattern(contract.getNextTransactionTimestamp(), dateFormat)))`를 호출하여 변경 계약 정보 설정함.
 *    - `binding.changeBillingContract.message3.setText(R.string.change_product_contract_3_storage)`를 호출하여 변경 계약 설명 텍스트 설정함.
 *    - `binding.changeBillingContract.message4.setText(R.string.change_product_contract_4_storage)`를 호출하여 변경 계약 추가 설명 텍스트 설정함.
 * 6. 상품 변경 바인딩 설정함.
 *    - `ProductChangeItemBinding view = binding.changeProductBinding`을 호출하여 상품 변경 바인딩 가져옴.
 *    - `view.getRoot().setVisibility(VISIBLE)`를 호출하여 상품 변경 바인딩 표시함.
 * 7. `view.name.setText(option.getTitle())`를 호출하여 제품 제목 설정함.
 * 8. `view.price.setText(option.getDescription())`를 호출하여 제품 설명 설정함.
 * 9. `int color = ContextCompat.getColor(getContext(), option.getColor())`를 호출하여 색상 설정함.
 * 10. `view.topLine.setBackgroundColor(color)`를 호출하여 배경 색상 설정함.
 * 11. `view.name.setTextColor(color)`를 호출하여 제목 색상 설정함.
 * 12. `view.price.setTextColor(color)`를 호출하여 제품 설명 색상 설정함.
 * 13. `view.billingPeriod.setTextColor(color)`를 호출하여 추가 설명 색상 설정함.
 * 14. 제품의 상세 설명을 포매팅하여 설정함.
 *    - `getContext().getString(R.string.storage_product_description_template_black, ...)`를 호출하여
 *      텍스트 포매팅 수행함.
 *    - `HtmlCompat.fromHtml()`를 호출하여 포매팅된 텍스트를 HTML로 설정함.
 * 15. `long contractTimestamp = contract.getNextTransactionTimestamp()`를 호출하여 계약 타임스탬프 계산함.
 * 16. `String startDate = DateTimeFormats.formatDateWithPattern(contractTimestamp, "yy.MM.dd.")`를 호출하여
 *     시작 날짜 형식 설정함.
 * 17. `String endDate = DateTimeFormats.formatDateWithPattern(contractTimestamp + 2629800000, "yy.MM.dd.")`를
 *     호출하여 종료 날짜 형식 계산하고 설정함.
 * 18. `String textFormat = getContext().getString(R.string.change_product_schedule, String.format(
 *     "%s~%s", startDate, endDate))`를 호출하여 스케줄 텍스트 포매팅함.
 * 19. `view.labelChangeSchedule.setText(HtmlCompat.fromHtml(textFormat, HtmlCompat.FROM_HTML_MODE_LEGACY))`를 호출하여
 *     계약 스케줄 UI 업데이트함.
 */
public class StorageProductFragment extends BaseFragment {
    /**
     * Scoped to this fragment through a factory, so it lives with the fragment rather than with
     * the activity.
     */
    private ProductCatalogViewModel productViewModel;
    /**
     * Taken from the activity's ViewModelProvider, so the same instance is shared with anything
     * else in that activity that asks for PurchaseViewModel.
     */
    private PurchaseViewModel billingViewModel;
    /**
     * Set in onCreateView and cleared in onDestroyView; every method that touches it assumes the
     * view currently exists.
     */
    private SelectStorageProductBinding binding;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SelectStorageProductBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the reference lets the destroyed view hierarchy be collected while the fragment
        // itself may stay alive on the back stack.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUi();
    }

    /**
     * Listeners and the grid are wired before initViewModels registers the observers that feed
     * results into them.
     */
    private void initUi() {
        initLoadingBar();
        setupListeners();
        initViewModels();
    }

    private void setupListeners() {
        // The grid's selected-sku LiveData starts as null, so the purchase button stays disabled
        // until an option is tapped.
        binding.productListLayout.getSelectedSku().observe(getViewLifecycleOwner(), this::updateButtonEnabled);

        binding.purchaseButton.setOnClickListener(this::onPurchaseClicked);

        final String pattern = getString(R.string.payment_footer_cs_tel);
        final String phoneNumber = getString(R.string.payment_cs_phone_number);

        // The phone-number text must occur inside the footer text, because indexOf gives -1
        // otherwise and setSpan rejects a negative start. The span runs from the number's first
        // occurrence to the end of the footer.
        final int startIndex = pattern.indexOf(phoneNumber);
        final int endIndex = pattern.length();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));

                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        SpannableString spannableString = new SpannableString(pattern);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        binding.paymentCorpBinding.csNumber.setMovementMethod(LinkMovementMethod.getInstance());
        binding.paymentCorpBinding.csNumber.setText(spannableString);

        binding.paymentCorpBinding.termsLink.setOnClickListener(this::onTermsClicked);
    }

    /**
     * Used as the dismiss action of the not-changeable dialog; the null check covers a fragment
     * that is already detached.
     */
    private void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void updateButtonEnabled(String sku) {
        binding.purchaseButton.setEnabled(sku != null);
    }

    private void onPurchaseClicked(View view) {
        purchase();
    }

    private void onTermsClicked(View view) {
        ActivityNavigator.openWebView(
                getActivity(),
                0,
                getString(R.string.payment_terms_url),
                false
        );
    }

    private void purchase() {
        // The billing flow is started with the activity, so nothing happens without one.
        if (getActivity() == null) return;

        String sku = binding.productListLayout.getSelectedSku().getValue();
        if (sku != null) {
            // The current contract from the catalog view model is passed along, so the billing
            // side receives both the chosen sku and the contract the user already has.
            billingViewModel.purchase(getActivity(), sku, productViewModel.getCurrentContract());
        }
    }

    private void showPurchaseView() {
        updateTitleDelayed(getString(R.string.label_purchase_product), true);
        binding.purchaseBillingContract.getRoot().setVisibility(View.VISIBLE);
        binding.changeBillingContract.getRoot().setVisibility(View.GONE);
        binding.changeProductBinding.getRoot().setVisibility(View.GONE);
    }

    private void initViewModels() {
        // Without an activity, neither view model is created and no observers are registered.
        if (getActivity() == null) return;

        billingViewModel = new ViewModelProvider(getActivity()).get(PurchaseViewModel.class);
        // The catalog view model takes two fixed string arguments and the two repository
        // singletons, which is why a factory is needed to build it.
        ProductCatalogViewModel.ProductCatalogViewModelFactory factory = new ProductCatalogViewModel.
                ProductCatalogViewModelFactory(
                "C-WS",
                "STORAGE",
                ProductRepository.getInstance(),
                ContractRepository.getInstance()
        );
        productViewModel = new ViewModelProvider(this, factory).get(ProductCatalogViewModel.class);
        // Both observers use the view lifecycle owner, so they stop when the view is destroyed and
        // are registered again for a new view.
        productViewModel.getContractResult().observe(getViewLifecycleOwner(), this::handleProductsResult);
        productViewModel.getGooglePlatform().observe(getViewLifecycleOwner(), this::showNotChangeableDialog);
    }

    @Override
    protected void showMessage(String message) {
        ToastHelper.showToast(message);
    }

    private void handleProductsResult(final Resource<Pair<List<Product>, Contract>> result) {
        if (result == null) {
            return;
        }

        // Called on every emission, so the loading bar is shown for LOADING and hidden again for
        // SUCCESS or ERROR.
        setLoadingState(result.status == Status.LOADING, true);

        // A SUCCESS with null data falls through and is not ERROR either, so it only clears the
        // loading bar.
        if (result.status == Status.SUCCESS) {
            if (result.data != null) {
                showProducts(result.data.first, result.data.second);
                return;
            }
        }

        if (result.status == Status.ERROR) {
            handleError(result.error);
        }
    }

    /**
     * Only a VolleyError is turned into a message; any other throwable is ignored. When
     * checkCommonNetworkError returns false, the classified error's message is shown as a toast.
     */
    private void handleError(Throwable error) {
        if (error == null) return;

        if (error instanceof VolleyError) {
            NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError((VolleyError) error);

            if (!checkCommonNetworkError(responseError)) {
                showMessage(responseError.getErrorMessage());
            }
        }
    }

    /**
     * Needs a context and a BaseAppCompatActivity host, since the notice dialog below takes that
     * activity type; otherwise nothing is drawn.
     */
    private void showProducts(List<Product> products, Contract contract) {
        if (products == null || getContext() == null
                || !(getActivity() instanceof BaseAppCompatActivity)) {
            return;
        }

        StorageProductOptionMapper mapper = new StorageProductOptionMapper(getContext());

        // With no contract, every product is listed (the mapper marks the one with the fixed base
        // id as in use) and the purchase layout is shown.
        if (contract == null) {
            List<StorageProductOption> options = mapper.getOptions(products);

            binding.productListLayout.setStorageProducts(options);
            showPurchaseView();

            return;
        }

        // When the contract already has a next product, a notice dialog is shown and the
        // activity's back action is triggered; the code below still runs and fills the grid.
        if (contract.getNextProduct() != null) {
            ProductNoticeHelper.showUnavailableChangeDialog(
                    (BaseAppCompatActivity) getActivity(),
                    contract
            );
            getActivity().onBackPressed();
        }

        // In change mode the grid lists every product except the base one and the current one. The
        // current product is drawn in the change card with using set to true.
        String productId = contract.getProductId();
        List<StorageProductOption> options = mapper.getOptionsExcluding(products, productId);

        binding.productListLayout.setStorageProducts(options);
        // findOption returns null when no product id matches the contract's product id, and
        // showChangeContract then falls back to the purchase layout.
        showChangeContract(mapper.findOption(products, productId, true), contract);
    }

    private void showChangeContract(StorageProductOption option, Contract contract) {
        // Checked first because the color, template and schedule lookups below all need a context.
        if (getContext() == null) {
            return;
        }

        if (option == null) {
            showPurchaseView();
            return;
        }

        // Change mode hides the purchase contract block and shows the change contract block and
        // card; showPurchaseView does the reverse.
        updateTitleDelayed(getString(R.string.change_product), true);
        binding.purchaseBillingContract.getRoot().setVisibility(View.GONE);
        binding.changeBillingContract.getRoot().setVisibility(View.VISIBLE);

        String pattern = getString(R.string.date_format_with_text);

        binding.changeBillingContract.message2.setText(
                getString(
                        R.string.change_product_contract_2,
                        DateTimeFormats.formatDateWithPattern(contract.getNextTransactionTimestamp(), pattern)
                )
        );
        binding.changeBillingContract.message3.setText(R.string.change_product_contract_3_storage);
        binding.changeBillingContract.message4.setText(R.string.change_product_contract_4_storage);

        ProductChangeItemBinding view = binding.changeProductBinding;

        view.getRoot().setVisibility(View.VISIBLE);
        view.name.setText(option.getTitle());
        view.price.setText(option.getDescription());

        // option.getColor() is a color resource id, so it is resolved against the context before
        // it is applied to the top line and the three text views.
        int color = ContextCompat.getColor(getContext(), option.getColor());

        view.topLine.setBackgroundColor(color);
        view.name.setTextColor(color);
        view.price.setTextColor(color);
        view.billingPeriod.setTextColor(color);

        // The black template receives the formatted storage size, the creation count and the
        // invite count, the same arguments the grid cells use.
        String textFormat = getContext().getString(
                R.string.storage_product_description_template_black,
                StringUtils.formatFileSize(option.getStorageSize()),
                getContext().getString(R.string.label_count, option.getCreationCount()),
                getContext().getString(R.string.label_person_count, option.getInviteCount())
        );

        view.description.setText(HtmlCompat.fromHtml(textFormat, HtmlCompat.FROM_HTML_MODE_LEGACY));

        // The schedule is shown as the range "start~end". Start is the contract's next transaction
        // timestamp, and end is that timestamp plus the fixed offset 2629800000. Both are
        // formatted with "yy.MM.dd.".
        long contractTimestamp = contract.getNextTransactionTimestamp();
        String startDate = DateTimeFormats.formatDateWithPattern(contractTimestamp, "yy.MM.dd.");
        String endDate = DateTimeFormats.formatDateWithPattern(contractTimestamp + 2629800000L, "yy.MM.dd.");
        textFormat = getContext().getString(R.string.change_product_schedule, String.format("%s~%s", startDate, endDate));

        view.labelChangeSchedule.setText(HtmlCompat.fromHtml(textFormat, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * A null flag is ignored, and so is true; only false with a BaseAppCompatActivity host opens
     * the dialog.
     */
    private void showNotChangeableDialog(Boolean googlePlatform) {
        if (googlePlatform == null) {
            return;
        }

        if (getActivity() instanceof BaseAppCompatActivity && !googlePlatform) {
            String title = getString(R.string.title_not_changeable_product);
            String message1 = getString(R.string.message_not_changeable_product_of_web_1);
            String message2 = getString(R.string.message_not_changeable_product_of_web_2);
            String positiveButton = getString(R.string.btn_ok);

            NewCommonDialogFragment dialog = NewCommonDialogFragment.newInstance(
                    title,
                    message1,
                    message2,
                    positiveButton,
                    0
            );
            // Dismissing the dialog calls goBack, so the screen closes once the dialog goes away.
            dialog.setDismissListener(this::goBack);
            dialog.show(getParentFragmentManager(), "NewCommonDialogFragment");
        }
    }
}
