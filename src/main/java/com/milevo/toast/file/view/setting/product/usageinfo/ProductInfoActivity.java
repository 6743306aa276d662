/*
 * Shows a product group's contract and usage details. The activity reads a group code from its
 * launching intent and builds a view model with that code. It then observes six LiveData streams
 * whose Resource states drive the loading indicators, the error handling and the bound view
 * sections. Row clicks from the usage section arrive as (view id, item) pairs and open refund
 * info, a cancellation notice, change history or discount info. Change history and discount info
 * are first requested from the view model, and their results come back on observed streams. The
 * contractChanged flag makes back navigation report result code 30001 to the caller.
 */
package com.milevo.toast.file.view.setting.product.usageinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;
import app.ui.binding.ProductInfoActivityBinding;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.product.Apply;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.DiscountInfo;
import com.milevo.toast.file.model.product.DiscountInfoResponse;
import com.milevo.toast.file.model.product.PaymentMethod;
import com.milevo.toast.file.model.product.ProductUsage;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.contract.ContractRepository;
import com.milevo.toast.file.repository.contract.ProductRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.setting.product.usageinfo.presentation.ContractSummaryPresenter;
import com.milevo.toast.file.view.setting.product.usageinfo.presentation.ContractInfoBinder;
import com.milevo.toast.file.view.setting.product.usageinfo.presentation.ProductUsageSection;
import com.milevo.toast.file.view.setting.product.usageinfo.presentation.DialogLauncher;
import com.milevo.toast.file.view.setting.refund.info.RefundInfoDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

public class ProductInfoActivity extends BaseAppCompatActivity implements DialogLauncher {

    /**
     * Set after a 30001 activity result or when the purchase lookup returns a SKU without an id;
     * onBackPressed then passes 30001 to setResult.
     */
    private boolean contractChanged = false;
    /**
     * Starts as the intent extra and is overwritten with the loaded contract's group code in
     * applyContract. It stays null when the extra is absent.
     */
    private @Nullable
    String productGroupCode;

    private ProductInfoActivityBinding binding;
    /**
     * Built in setupViews, so it is null until init runs; applyContract returns early while it is
     * null.
     */
    private ContractSummaryPresenter usageAdapter;
    private ContractInfoBinder contractInfoView;
    /**
     * Emits clicked usage rows as (view id, item) pairs, consumed by onItemClicked.
     */
    private ProductUsageSection itemClickSource;
    private ProductInfoViewModel viewModel;

    /**
     * Handles the purchase lookup that the view model runs only for the FILE_MANAGER group. A
     * loaded SKU with a null id closes the screen through onBackPressed, with contractChanged set
     * first so 30001 is returned. Any other loaded SKU is bound to the contract section. Errors
     * are shown as a toast rather than a dialog.
     */
    private void onSubscriptionResource(@Nullable Resource<SkuDetails2> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case LOADING:
                // Uses the same loading call as the change and discount streams; the contract and
                // usage streams call showLoading(true) instead.
                setLoadingBar(true, true);
                break;
            case SUCCESS:
                showLoading(false);
                if(resource.data != null) {
                    if(resource.data.getSkuId() == null) {
                        contractChanged = true;
                        onBackPressed();
                        // Leaving the switch here keeps the SKU from being bound while the screen
                        // is already closing.
                        break;
                    }
                    contractInfoView.bindGooglePlayContract(resource.data);
                }
                break;
            case ERROR:
                handleError(resource.error, false);
                break;
        }
    }

    /**
     * Receives the zipped Apply and PaymentMethod that applyChange produces for a clicked row and
     * turns them into the change-history dialog; errors are shown as a toast.
     */
    private void onChangeResource(@Nullable Resource<Pair<Apply, PaymentMethod>> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case LOADING:
                setLoadingBar(true, true);
                break;
            case SUCCESS:
                showLoading(false);
                final Pair<Apply, PaymentMethod> change = resource.data;
                if (change != null) {
                    showChangeInfo(change.first, change.second);
                }
                break;
            case ERROR:
                handleError(resource.error, false);
                break;
        }
    }

    /**
     * Feeds product usage rows to the section that emits item clicks. Errors here use the full
     * error display (showDialog true), as the contract and service usage streams do.
     */
    private void onUsageListResource(@Nullable Resource<List<ProductUsage>> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                // Each list or contract success hides the empty state before binding, so an
                // earlier error layout does not remain over new data.
                setEmptyState(false, -1);
                showLoading(false);
                itemClickSource.submitUsages(resource.data);
                break;
            case ERROR:
                handleError(resource.error, true);
                break;
        }
    }

    private void onServiceUsageResource(@Nullable Resource<List<Usage>> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                setEmptyState(false, -1);
                showLoading(false);
                // Uses the current productGroupCode, which applyContract may already have replaced
                // with the contract's own code.
                usageAdapter.bindUsage(productGroupCode, resource.data);
                break;
            case ERROR:
                handleError(resource.error, true);
                break;
        }
    }

    /**
     * Must run after readIntentArgs, because the presenter receives productGroupCode when it is
     * built. It must also run before observeViewModel, because the observers call into these three
     * helpers.
     */
    private void setupViews() {
        usageAdapter = new ContractSummaryPresenter(binding, productGroupCode,this);
        contractInfoView = new ContractInfoBinder(binding);
        itemClickSource = new ProductUsageSection(binding);
        // Bound to the DESTROY event, so the click stream is disposed together with the activity.
        itemClickSource.getActionSubject()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::onItemClicked);

        binding.cancelSubscriptionGuide.setOnClickListener(this::onFaqClicked);
    }

    /**
     * Unpacks the raw android.util.Pair; first must be the clicked view id as an Integer, or the
     * cast throws.
     */
    private void onItemClicked(android.util.Pair item) throws Exception {
        dispatchItemClick((Integer) item.first, item.second);
    }

    private void onFaqClicked(View view) {
        ActivityNavigator.openWebView(this, 0, getString(R.string.cs_subscription_faq_url), false);
    }

    /**
     * Only the detail and discount text views are handled, and in both cases the item is cast to
     * ProductUsage. A null item or any other view id is ignored.
     */
    private void dispatchItemClick(@IdRes int id, @Nullable Object item) {
        if (item == null) {
            return;
        }
        if (id == R.id.detail_info_textview) {
            handleDetailClick((ProductUsage) item);
        } else if (id == R.id.discount_info_textview) {
            handleDiscountClick((ProductUsage) item);
        }
    }

    private void readIntentArgs() {
        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves productGroupCode null, and the view model's loadContract then
            // returns without fetching.
            productGroupCode = intent.getStringExtra("ARG_PRODUCT_GROUP_CODE");
        }
    }

    private void observeViewModel() {
        // The factory hands the group code to the view model, whose constructor starts loading at
        // once. ViewModelProvider returns the same instance for this activity across configuration
        // changes, so that first load runs once per instance.
        viewModel = new ViewModelProvider(this, new ProductInfoViewModel.Factory(productGroupCode, ProductRepository.getInstance(), ContractRepository.getInstance(), BillingRepository.getInstance(getApplication())))
                .get(ProductInfoViewModel.class);

        // The observers are tied to this activity's lifecycle, so LiveData delivers values only
        // while it is at least started.
        viewModel.getUsageLiveData()
                .observe(this, this::onServiceUsageResource);
        viewModel.getContractLiveData()
                .observe(this, this::onContractResource);
        viewModel.getProductUsageLiveData()
                .observe(this, this::onUsageListResource);
        viewModel.getDiscountLiveData()
                .observe(this, this::onDiscountResource);
        viewModel.getChangeLiveData()
                .observe(this, this::onChangeResource);
        viewModel.getSubscriptionLiveData()
                .observe(this, this::onSubscriptionResource);
    }

    /**
     * Builds the change-history message from whichever parts exist: product name with change date,
     * payment method name with change date, or both. Dates are formatted as yy.MM.dd., and a
     * missing timestamp passes null into the format string. When neither the change product nor
     * the method name is present, no dialog is shown.
     */
    private void showChangeInfo(@Nullable Apply apply, @Nullable PaymentMethod paymentMethod) {
        if (apply == null || paymentMethod == null) {
            return;
        }
        final String productName = apply.getChangeProduct() != null
                ? apply.getChangeProduct().getProductName()
                : null;
        final String productChangeDate = apply.getChangeApplyTimestamp() != null
                ? DateTimeFormats.formatDateWithPattern(apply.getChangeApplyTimestamp(),
                "yy.MM.dd.")
                : null;
        final String paymentMethodName = paymentMethod.getMethodName();
        final String paymentChangeDate = paymentMethod.getChangeMethodTimestamp() != null
                ? DateTimeFormats.formatDateWithPattern(paymentMethod.getChangeMethodTimestamp(),
                "yy.MM.dd.")
                : null;
        final boolean hasChangeProduct = apply.getChangeProduct() != null;
        // A payment change counts as present whenever a method name exists, whether or not its
        // timestamp is set.
        final boolean hasChangePaymentMethod = paymentMethod.getMethodName() != null;
        String message = null;
        if (hasChangeProduct && hasChangePaymentMethod) {
            message = getString(R.string.message_product_and_payment_change_info,
                    productName, productChangeDate,
                    paymentMethodName, paymentChangeDate);
        } else if (hasChangeProduct) {
            message = getString(R.string.message_product_change_info,
                    productName, productChangeDate);
        } else if (hasChangePaymentMethod) {
            message = getString(R.string.message_payment_change_info,
                    paymentMethodName, paymentChangeDate);
        }
        if (message != null) {
            showAlertDialog(getString(R.string.title_change_history), message);
        }
    }

    private void showAlertDialog(String title, String message) {
        // Shows a single OK button; both callbacks are empty, so confirming or dismissing only
        // closes the dialog.
        showConfirmDialogFull(title, message, null, getString(R.string.btn_ok), false, false, null, new CommonDialogFragment.OnClickListener() {

            @Override
            public void onConfirm(boolean checked) {
            }

            @Override
            public void onDismiss(boolean cancel) {
            }

        });
    }

    private void showContractCancelled() {
        // The product name in the message is the storage name for the STORAGE group and the
        // generic basic name for every other group.
        final String message = getString(R.string.message_contract_cancelled_guide, getBasicProductName());
        showAlertDialog(getString(R.string.title_change_history), message);
    }

    private void showDiscountInfo(@Nullable DiscountInfoResponse response) {
        // Only the first discount entry is shown, and only when the response reports a total count
        // above zero.
        if (response == null || response.getTotalCount() <= 0) {
            return;
        }
        final DiscountInfo discountInfo = response.getDiscountInfos().get(0);
        final String message = getString(R.string.message_discount_info, discountInfo.getCouponName(),
                DateTimeFormats.formatDateWithPattern(discountInfo.getDiscountStartTimestamp(), "yy.MM.dd."),
                DateTimeFormats.formatDateWithPattern(discountInfo.getDiscountEndTimestamp(), "yy.MM.dd."));
        showAlertDialog(getString(R.string.title_discount_info), message);
    }

    private void showRefundInfo(String contractId, String refundId) {
        // Any exception thrown while creating or showing the refund dialog is logged, and the
        // dialog is skipped.
        try {
            RefundInfoDialogFragment.newInstance(contractId, refundId)
                    .show(getSupportFragmentManager(), "RefundInfoDialogFragment");
        } catch (Exception e) {
            BaseLog.d("mypage>RefundInfoDialogFragment IllegalStateException:" + e);
        }
    }

    /**
     * The order matters. The group code is read first, the views exist before any observer fires,
     * and the error layout's retry calls refreshContract, which needs viewModel.
     */
    private void init() {
        readIntentArgs();
        initLoadingBar();
        setupViews();
        observeViewModel();
        initErrorLayout(this::refreshContract);
    }

    /**
     * Picks one view per row, and a refund id takes precedence over a cancellation timestamp. For
     * example, a row with refund id set and cancel time 1700 shows refund info. Rows with neither
     * load the final product-change and payment-method-change records through the view model, and
     * the result arrives in onChangeResource.
     */
    private void handleDetailClick(@Nullable ProductUsage usage) {
        if (usage == null) {
            return;
        }
        final String refundId = usage.getRefundmentId();
        final long cancelTimestamp = usage.getCancelRequestTimestamp();

        // refund requested -> refund info, cancel requested -> cancel guide, otherwise -> change history
        if (refundId != null) {
            showRefundInfo(usage.getContractId(), refundId);
        } else if (cancelTimestamp > 0) {
            showContractCancelled();
        } else {
            final String contractId = usage.getContractId();
            final String productChangeId = usage.getFinalProductChangeApplyId();
            final String paymentMethodId = usage.getFinalPaymentMethodChangeId();
            viewModel.applyChange(contractId, productChangeId, paymentMethodId);
        }
    }

    private void handleDiscountClick(@Nullable ProductUsage usage) {
        if (usage == null) {
            return;
        }
        final String usageId = usage.getUsageId();
        // The discount result is delivered asynchronously to onDiscountResource.
        viewModel.loadDiscount(usageId);
    }

    /**
     * Adopts the contract's group code, then asks the view model for product usages for that code.
     * loadProductUsages skips FILE_MANAGER and null codes. Finally both views are bound to the
     * contract.
     */
    private void applyContract(@Nullable Contract contract) {
        if (usageAdapter == null) {
            return;
        }
        productGroupCode = contract.getProductGroupCode();
        viewModel.loadProductUsages(productGroupCode);
        usageAdapter.bind(contract);
        contractInfoView.bind(contract);
    }

    @Nullable
    private String getBasicProductName() {
        if (productGroupCode != null && productGroupCode.equals("STORAGE")) {
            return getString(R.string.basic_storage_product_name);
        } else {
            return getString(R.string.label_basic_product_name);
        }
    }

    /**
     * The contract drives the rest of the screen, because applyContract triggers the product usage
     * load.
     */
    private void onContractResource(@Nullable Resource<Contract> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case LOADING:
                showLoading(true);
                break;
            case SUCCESS:
                setEmptyState(false, -1);
                showLoading(false);
                applyContract(resource.data);
                break;
            case ERROR:
                handleError(resource.error, true);
                break;
        }
    }

    /**
     * Shows the discount dialog once the data loads; errors are shown as a toast.
     */
    private void onDiscountResource(@Nullable Resource<DiscountInfoResponse> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case LOADING:
                setLoadingBar(true, true);
                break;
            case SUCCESS:
                showLoading(false);
                showDiscountInfo(resource.data);
                break;
            case ERROR:
                handleError(resource.error, false);
                break;
        }
    }

    /**
     * Always hides loading first, even when the error is null. Errors that handleNetworkError
     * consumes stop here. The detail code CONTRACT-0010 gets a fixed toast, and anything else
     * shows the server message as a dialog or a toast depending on showDialog.
     */
    private void handleError(@Nullable VolleyError error, boolean showDialog) {
        showLoading(false);
        if (error == null) {
            return;
        }
        BaseLog.d(ErrorClassifier.getErrorBody(error));
        final NetworkResponseError err = ErrorClassifier.toNetworkResponseError(error);
        if (handleNetworkError(err)) {
            return;
        }
        String err_code = err.getDetailMessageCode();
        String message = err.getErrorMessage();
        if (err_code != null && err_code.equals("CONTRACT-0010")) {
            ToastHelper.showToast(getString(R.string.error_contract_400));
        }else {
            showErrorMessage(message, showDialog);
        }
    }

    /**
     * True routes to the base class's error display; false shows a toast.
     */
    protected void showErrorMessage(@Nullable String message, boolean showDialog) {
        if (showDialog) {
            super.showErrorMessage(message);
        } else {
            ToastHelper.showToast(message);
        }
    }

    /**
     * Restarts the load for the current group code. It serves as the error-layout retry and runs
     * after a 30001 activity result.
     */
    protected void refreshContract() {
        if (viewModel != null) {
            viewModel.loadProduct(productGroupCode);
        }
    }

    /**
     * Dialog fragments shown through DialogLauncher go through here. IllegalStateException, which
     * FragmentManager throws after state is saved, and BadTokenException are logged, and the
     * dialog is dropped.
     */
    @Override
    public void showFragment(@NonNull DialogFragment fragment, @NonNull String tag) {
        try {
            fragment.show(getSupportFragmentManager(), tag);
        } catch (IllegalStateException | WindowManager.BadTokenException ex) {
            BaseLog.d("showDialogFragment> ex" + ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 30001 result from a launched screen reloads the data and marks this screen as changed,
        // so 30001 is also passed back on exit.
        if (resultCode == 30001) {
            refreshContract();
            contractChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to be called before super.onBackPressed, which finishes the activity.
        if(contractChanged) {
            setResult(30001);
        }
        super.onBackPressed();
        // Applies the slide transition to the finishing activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /* ----------------------------------------------------------------------------
     * base activity life-cycle
     * ----------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View binding inflates the layout; mToolbar must be assigned before initToolbar uses it.
        binding = ProductInfoActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mToolbar = binding.includeToolbar.toolbar;
        initToolbar();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button follows the same path as the system back button, including the
        // result code.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (mToolbar != null)
            mToolbar.setNavigationIcon(getBackIconResId());
        setToolbarTitle(getString(R.string.label_product_info));
    }

}
