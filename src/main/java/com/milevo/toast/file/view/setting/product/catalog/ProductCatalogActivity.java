/*
 * Hosts the product catalog screens and the purchase flow in one content area. onCreate binds a
 * PurchaseViewModel and then shows either the product list or a single product fragment, depending
 * on the intent's "ARG_PRODUCT_TYPE" extra. Content fragments report back through one shared
 * ChildFragmentListener: a selection starts a purchase, and a title change updates the toolbar.
 * Purchase results replace the content with a detail fragment, and purchase errors open a dialog.
 * bindViewModel must run before any fragment can call startPurchase, so init runs it first.
 */
package com.milevo.toast.file.view.setting.product.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;
import billing.subscription.PurchaseUseCase;
import app.billing.util.BillingUtils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.PurchaseDetail;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.dialog.NewCommonDialogFragment;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.repository.purchase.ContractRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.EmptyOnChildListener;
import com.milevo.toast.file.view.billing.dialog.InAppBillingErrorDialogFragment;
import com.milevo.toast.file.view.billing.purchase.PurchaseViewModel;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.milevo.toast.file.view.setting.productchange.ProductDetailFragmentFactory;
import com.milevo.toast.file.view.setting.product.catalog.storage.StorageProductFragment;
import com.milevo.toast.file.view.setting.product.catalog.subscription.SubscriptionProductFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Objects;

public class ProductCatalogActivity extends BaseAppCompatActivity {
    /**
     * One listener instance is handed to every content fragment, so the list, product and detail
     * screens all report to this activity.
     */
    private final ChildFragmentListener childCallback = new ChildFragmentListener();
    /**
     * Assigned in bindViewModel, which init runs before any fragment is shown; startPurchase and
     * retryPurchase rely on it being set.
     */
    private PurchaseViewModel productViewModel;

    private void retryPurchase() {
        productViewModel.retryPurchase(this);
    }

    /**
     * Only FILE_MANAGER starts a billing flow, using the product name from BillingUtils and a null
     * third argument. Every other type only shows a one-button notice whose callbacks do nothing.
     */
    private void startPurchase(final ProductType type) {
        if (type == ProductType.FILE_MANAGER) {
            productViewModel.purchase(this, BillingUtils.getFileManagerName(this), null);
        } else {
            showConfirmDialogFull(
                    getString(R.string.payment_prevent_title),
                    getString(R.string.payment_prevent_message),
                    null,
                    ViewUtils.getStringById(R.string.payment_prevent_btn),
                    false,
                    false,
                    null,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(final boolean pushAllow) { }
                        @Override
                        public void onDismiss(final boolean pushAllow) { }
                    });
        }
    }

    /**
     * Observes purchase results and ignores a null detail. The order id is mapped to a group code,
     * and the detail fragment replaces the content without a back stack entry. The toolbar's close
     * icon from initToolbar becomes the back icon. The title reads as a purchase when the token is
     * empty and as a product change otherwise.
     */
    private void showProductDetail(final PurchaseDetail purchaseDetail) {
        if (null == purchaseDetail) return;

        final String groupCode = mapGroupCode(purchaseDetail.getOrderId());
        final BaseFragment productChangeFragment = ProductDetailFragmentFactory.newInstance(groupCode, purchaseDetail.getPurchaseToken(), purchaseDetail.getProductId());
        productChangeFragment.setChildListener(childCallback);
        currentFragment = productChangeFragment;
        replaceContentFragmentWithBackStack(productChangeFragment, false);
        if (!Objects.isNull(mToolbar)) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }

        String title = TextUtils.isEmpty(purchaseDetail.getPurchaseToken()) ?
                getString(R.string.label_purchase_product) : getString(R.string.change_product);
        setToolbarTitle(title);
    }

    /**
     * Default screen when the intent names no product type; it is not added to the back stack, so
     * back from it goes through onBackPressed's finish rule.
     */
    private void showProductList() {
        final BaseFragment productListFragment = new ProductListFragment();
        productListFragment.setChildListener(childCallback);
        currentFragment = productListFragment;
        replaceContentFragmentWithBackStack(productListFragment, false);
    }

    /**
     * createFragment returns null in preview login or for FILE_MANAGER. The fragment is attached
     * only when ProductNoticeHelper.checkProductChangeable allows the type; otherwise the content
     * stays as it was.
     */
    private void showProductFragment(final ProductType type, final boolean addToBackStack) {
        final BaseFragment fragment = createFragment(type);
        if (null == fragment) return;
        if (ProductNoticeHelper.checkProductChangeable(this, type)) {
            fragment.setChildListener(childCallback);
            currentFragment = fragment;
            replaceContentFragmentWithBackStack(fragment, addToBackStack);
        }
    }

    /**
     * ViewModelProvider keeps the same PurchaseViewModel instance across configuration changes.
     * Errors go to showBillingError and results to showProductDetail, both observed with this
     * activity as lifecycle owner.
     */
    private void bindViewModel() {
        ProductCatalogActivity self = this;
        final PurchaseUseCase purchaseUseCase = new PurchaseUseCase(
            BillingRepository.getInstance(getApplication()),
            ContractRepository.getInstance()
        );

        final PurchaseViewModel.PurchaseViewModelFactory factory
            = new PurchaseViewModel.PurchaseViewModelFactory(purchaseUseCase);
        productViewModel = new ViewModelProvider(this, factory)
            .get(PurchaseViewModel.class);
        productViewModel.getPurchaseError()
            .observe(this, productError -> {
                self.showBillingError(productError);
            });
        productViewModel.getPurchaseResult().observe(this, self::showProductDetail);
    }

    private void showBillingError(InAppBillingError error) {
        if (null == error) return;

        // Response code 10 gets a dedicated up/downgrade-not-available dialog with no retry. Any
        // other code gets the billing failure dialog, whose retry action calls retryPurchase.
        if (Objects.equals(error.getResponseCode(), 10)) {
            NewCommonDialogFragment.newInstance(
                getString(R.string.title_product_up_down_grade_not_available),
                getString(R.string.error_product_up_downgrade_not_available),
                getString(R.string.error_product_up_downgrade_not_available_guide),
                getString(R.string.btn_ok),
                2131231321)
            .show(getSupportFragmentManager(), "NewCommonDialogFragment");

        } else {
            InAppBillingErrorDialogFragment.newInstance(this::retryPurchase)
                .show(getSupportFragmentManager(), "BillingFailedDialogFragment");
        }
    }

    private void init() {
        bindViewModel();

        final Intent intent = getIntent();
        // A missing intent or an empty extra falls back to the list. A non-empty extra must equal
        // a ProductType constant name exactly, because valueOf throws IllegalArgumentException
        // otherwise.
        final String productType = null == intent ? null : intent.getStringExtra("ARG_PRODUCT_TYPE");
        if (TextUtils.isEmpty(productType)) {
            showProductList();
        } else {
            showProductFragment(ProductType.valueOf(productType), false);
        }
    }

    /**
     * A null or empty order id gives null, and "FILE" becomes the FILE_MANAGER subscription group
     * name. Any other value passes through unchanged, e.g. "DRIVE" stays "DRIVE".
     */
    private String mapGroupCode(final String orderId) {
        if (TextUtils.isEmpty(orderId)) return null;
        return "FILE".equals(orderId) ? SubscriptionGroup.FILE_MANAGER.name() : orderId;
    }

    /**
     * In preview login this opens login and returns null instead of a fragment. STORAGE gets its
     * own fragment, and DRIVE and DEVICE share SubscriptionProductFragment keyed by type.
     * FILE_MANAGER or a null type yields null.
     */
    @Nullable
    private BaseFragment createFragment(final ProductType type) {
        if (LoginConfig.isPreviewLogin()) {
            openLogin();
            return null;
        }

        if (type == ProductType.STORAGE) {
            return new StorageProductFragment();
        } else if (type == ProductType.DRIVE || type == ProductType.DEVICE) {
            return SubscriptionProductFragment.newInstance(type);
        }
        return null;
    }

    private void openLogin() {
        ActivityNavigator.startLoginWithType(this, 0, null, LoginConfig.TYPE.NONE);
    }

    /**
     * An inner class, so it can reach the activity's purchase and toolbar methods.
     * ProductListFragment checks its listener against this type before calling onProductSelected.
     */
    public class ChildFragmentListener extends EmptyOnChildListener {
        public void onProductSelected(final ProductType type) {
            startPurchase(type);
        }

        @Override
        public void onUpdateTitle(String title) {
            setToolbarTitle(title);
        }
    }

    /**
     * Replaces whatever is in content_layout under one shared tag. commitAllowingStateLoss lets
     * the swap happen even after state has been saved, for example when a purchase result arrives
     * late. IllegalStateException and BadTokenException are only logged, so a failed swap leaves
     * the old fragment in place.
     */
    @Override
    protected void replaceContentFragmentWithBackStack(final Fragment fragment, final boolean backStack) {
        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT");
            if (backStack) {
                transaction.addToBackStack("NAME_CONTENT_FRAGMENT");
            }
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("replaceContentFragment: " + e);
        }
    }

    /**
     * When the visible fragment's handleContentReplacement() returns true, as the product list's
     * does, back closes the activity. Otherwise the default handling applies, which pops any back
     * stack entry first.
     */
    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleContentReplacement()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, setup stops before the layout and view model
        // exist.
        if (isAppLaunchValid()) return;

        initLayout(R.layout.activity_product_catalog);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The toolbar home button follows the same back rule.
        if (android.R.id.home == id) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the close icon for the first screen; showProductDetail later swaps it for the back
     * icon.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (!Objects.isNull(mToolbar)) {
            mToolbar.setNavigationIcon(getCloseIconResId());
        }
    }
}
