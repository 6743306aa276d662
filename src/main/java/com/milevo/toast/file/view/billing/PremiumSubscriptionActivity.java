/*
 * Shows the premium subscription page and starts purchases. onCreate inflates the layout, and init
 * then sets up the motion layout, the two view models and the toolbar, in that order. The product
 * LiveData of BillingStateViewModel drives onSubscriptionLoaded, which swaps the page-one area
 * between a purchase banner and a purchased view. refreshBilling (connect, then loadProduct)
 * triggers that again on every resume and after each non-null purchase result from
 * PurchaseViewModel. Purchase errors open InAppBillingErrorDialogFragment, whose retry button
 * calls back into retryPurchase.
 */
package com.milevo.toast.file.view.billing;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;
import billing.subscription.PurchaseUseCase;
import billing.subscription.SubscriptionViewModel;
import app.billing.util.BillingUtils;
import app.ui.binding.PremiumSubscriptionBinding;
import app.ui.binding.TutorialPageOneBinding;
import app.ui.binding.TutorialPageOnePurchasedBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.PurchaseDetail;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.repository.purchase.ContractRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.billing.dialog.InAppBillingErrorDialogFragment;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.billing.purchase.PurchaseViewModel;
import com.milevo.toast.file.view.main.tutorial.starting.TutorialBottomFloatingButtonScrollBehavior;

public class PremiumSubscriptionActivity extends BaseAppCompatActivity {
    private PremiumSubscriptionBinding binding;
    /**
     * Supplies product details and the trial loading state.
     */
    private BillingStateViewModel subscriptionViewModel;
    /**
     * Runs purchases and reports their results and errors.
     */
    private PurchaseViewModel billingViewModel;

    private void onPurchaseClick(View view) {
        startPurchase();
    }

    private void onPurchaseChanged(PurchaseDetail purchase) {
        if (purchase == null) {
            return;
        }

        refreshBilling();
    }

    private void retryPurchase() {
        billingViewModel.retryPurchase(this);
    }

    private void startPurchase() {
        billingViewModel.purchase(this, BillingUtils.getFileManagerName(this), null);
    }

    private void refreshBilling() {
        // Keeps the call a no-op until initSubscriptionViewModel has assigned the field.
        if (subscriptionViewModel == null) {
            return;
        }

        subscriptionViewModel.connect();
        // The loaded product arrives through the getProduct observer set in
        // initSubscriptionViewModel, not as a return value.
        subscriptionViewModel.loadProduct();
    }

    private void showNewUserBanner() {
        // onSubscriptionLoaded can run many times, so the previous page-one content is cleared
        // before the new one is inflated.
        binding.page1Layout.removeAllViews();

        // The local binding shadows the field, so the activity's own binding is reached through
        // this.binding here.
        TutorialPageOneBinding binding = TutorialPageOneBinding.inflate(getLayoutInflater(), this.binding.page1Layout);
        binding.oneDayTrialButton.setVisibility(View.GONE);

        // This observer is removed at the start of each onSubscriptionLoaded, so repeated loads
        // never leave observers bound to discarded views.
        subscriptionViewModel.getLoadingState().observe(this, trial -> {
            bindTrialText(binding, trial);
        });
        binding.purchaseButton.setOnClickListener(view -> {
            onPurchaseClick(view);
        });
    }

    private void showPurchasedView(@NonNull SkuDetails2 skuDetails) {
        binding.page1Layout.removeAllViews();

        TutorialPageOnePurchasedBinding binding = TutorialPageOnePurchasedBinding.inflate(getLayoutInflater(),
                this.binding.page1Layout, true);

        // The tier is 1, 2 or 3 depending on elapsed time, as computed in getSubscriptionTier.
        int subscriptionTier = getSubscriptionTier(skuDetails.getPriceMicros());
        if (skuDetails.isPending()) {
            binding.subscriptionPeriod.setText(HtmlCompat.fromHtml(getString(R.string.tutorial_title_label_3_purchased_free,
                    subscriptionTier), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // Tier 3 gets the last-month wording; tiers 1 and 2 share the other description.
            if (subscriptionTier == 3) {
                binding.description.setText(R.string.description_subscription_free_tier_last_month);
            } else {
                binding.description.setText(R.string.description_subscription_free_tier);
            }
            binding.description.setVisibility(View.VISIBLE);
        } else {
            binding.subscriptionPeriod.setText(HtmlCompat.fromHtml(getString(R.string.tutorial_title_label_3_purchased,
                    subscriptionTier), HtmlCompat.FROM_HTML_MODE_LEGACY));
            binding.description.setVisibility(View.GONE);
        }
    }

    private void initPurchaseViewModel() {
        // Both repositories come from their getInstance accessors, and the use case reaches the
        // view model through the factory.
        PurchaseUseCase pucahseUseCase = new PurchaseUseCase(BillingRepository.getInstance(getApplication()),
                ContractRepository.getInstance());
        PurchaseViewModel.PurchaseViewModelFactory factory = new PurchaseViewModel.PurchaseViewModelFactory(pucahseUseCase);
        // ViewModelProvider scopes the instance to this activity, so it survives configuration
        // changes and the factory only runs when none exists yet.
        this.billingViewModel = new ViewModelProvider(this, factory).get((PurchaseViewModel.class));
        billingViewModel.getPurchaseResult().observe(this, purchase -> {
            onPurchaseChanged(purchase);
        });
        billingViewModel.getPurchaseError().observe(this, error -> {
            showBillingError(error);
        });
    }

    private void initSubscriptionViewModel() {
        SubscriptionViewModel viewModel = new SubscriptionViewModel(BillingRepository.getInstance(getApplication()));
        BillingStateViewModel.BillingStateViewModelFactory factory = new BillingStateViewModel.BillingStateViewModelFactory(viewModel);
        this.subscriptionViewModel = new ViewModelProvider(this, factory)
                .get(BillingStateViewModel.class);
        subscriptionViewModel.getProduct().observe(this, skuDetails -> {
            onSubscriptionLoaded(skuDetails);
        });

        // The purchase view model is set up after the subscription one, inside this call.
        initPurchaseViewModel();
    }

    private void showBillingError(InAppBillingError error) {
        if (error == null) {
            return;
        }

        // Retry in the dialog runs the purchase again through billingViewModel.
        InAppBillingErrorDialogFragment.newInstance(() -> {
            retryPurchase();
        }).show(getSupportFragmentManager(), "BillingFailedDialogFragment");
    }

    private void onSubscriptionLoaded(SkuDetails2 skuDetails) {
        subscriptionViewModel.getLoadingState().removeObservers(this);

        // A null product is treated the same as one not purchased.
        if (skuDetails == null || !skuDetails.isPurchased()) {
            showNewUserBanner();
            // The floating-button scroll behavior is attached only while the purchase banner is
            // shown, and it is removed for the purchased view.
            setFloatingButtonBehavior();
        } else {
            showPurchasedView(skuDetails);
            removeFloatingButtonBehavior();
        }
    }

    private void init() {
        setupMotionLayout();
        initSubscriptionViewModel();
        initToolbar();
    }

    private void removeFloatingButtonBehavior() {
        // The cast requires scrollView to be a child of a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) binding.scrollView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setBehavior(null);
        }
    }

    private void setFloatingButtonBehavior() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) binding.scrollView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setBehavior(new TutorialBottomFloatingButtonScrollBehavior());
        }
    }

    private int getSubscriptionTier(long skuDetailsPriceMicros) {
        // Example: a difference of 3,000,000,000 ms exceeds the one-month bound but not the
        // two-month bound, giving tier 2; anything at or below 2,629,800,000 gives tier 1.
        long timeDiff = System.currentTimeMillis() - skuDetailsPriceMicros;

        /** More than two average months */
        if (timeDiff > 5259600000L) {
            return 3;

        /** More than one average month */
        } else if (timeDiff > 2629800000L) {
            return 2;
        } else {
            return 1;
        }
    }

    private void setupMotionLayout() {
        // menuResId is set here, before init() calls initToolbar.
        menuResId = R.menu.menu_close;

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        MotionLayout motionLayout = binding.pageTwoBinding.menus.getRoot();
        // Jumps the page-two menus MotionLayout straight to its end state, sized to the full
        // display, rather than animating to it.
        motionLayout.setState(motionLayout.getEndState(), displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private void bindTrialText(TutorialPageOneBinding binding, Boolean trial) {
        if (trial == null) {
            return;
        }

        // True selects the trial texts and false the regular purchase texts, on both the floating
        // and the inline button.
        if (trial) {
            // The outer class name reaches the activity binding because the parameter shadows the
            // field.
            PremiumSubscriptionActivity.this.binding.floatingPurchaseButton.setText(R.string.trial_subscription);
            binding.purchaseButton.setText(R.string.trial_subscription);
            binding.description.setText(R.string.tutorial_title_label_3_new_user);
        } else {
            PremiumSubscriptionActivity.this.binding.floatingPurchaseButton.setText(R.string.purchase_premium_file_manager);
            binding.purchaseButton.setText(R.string.purchase_premium_file_manager);
            binding.description.setText(R.string.tutorial_title_label_3_has_history);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.binding = PremiumSubscriptionBinding.inflate(getLayoutInflater());
        // mToolbar is assigned before init(), which runs initToolbar.
        this.mToolbar = binding.toolbar;
        setContentView(binding.getRoot());

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item finishes the activity; other items go to the superclass.
        if (item.getItemId() == R.id.close) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads billing state each time the screen returns to the foreground.
        refreshBilling();
    }
}
