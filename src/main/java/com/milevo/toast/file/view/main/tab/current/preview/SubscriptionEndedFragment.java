/*
 * Shows a purchase prompt whose layout depends on an activity-scoped Boolean loading state: true
 * gives the trial-finished variant, false the subscription-ended variant, and null leaves the
 * loading bar showing. onViewCreated calls setupViews, which starts loading, gets the shared
 * BillingStateViewModel from the activity and a fragment-scoped PurchaseViewModel, and wires the
 * purchase button to the billing flow. Purchase errors from the PurchaseViewModel open an error
 * dialog whose retry action calls retryPurchase. The binding exists only between onCreateView and
 * onDestroyView, so UI updates go through observers tied to the view lifecycle.
 */
package com.milevo.toast.file.view.main.tab.current.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;
import billing.subscription.PurchaseUseCase;
import app.billing.util.BillingUtils;
import app.ui.binding.PreviewDeviceTabFragmentBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.repository.purchase.ContractRepository;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.billing.dialog.InAppBillingErrorDialogFragment;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.billing.purchase.PurchaseViewModel;

public class SubscriptionEndedFragment extends BaseFragment
{
    /**
     * Obtained from a provider scoped to the host activity, so this fragment shares the activity's
     * instance; its loading state chooses which layout variant appears.
     */
    private BillingStateViewModel activityViewModel;
    /**
     * Assigned in observeBillingState with a factory, because the view model needs a
     * PurchaseUseCase built from two repositories.
     */
    private PurchaseViewModel     billingViewModel;

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private PreviewDeviceTabFragmentBinding binding;

    private void onSubscribeClick(View anchor)
    {
        launchBillingFlow();
    }

    /**
     * Used as the error dialog's retry action; asks the purchase view model to retry with the
     * current activity.
     */
    private void restoreBilling()
    {
        billingViewModel.retryPurchase(getActivity());
    }

    private void launchBillingFlow()
    {
        // The billing flow needs a host activity; without one the click is ignored.
        if (getActivity() == null) {
            return;
        }

        // Passes the product name that BillingUtils gives for this context; the last argument is
        // left null.
        billingViewModel.purchase(getActivity(), BillingUtils.getFileManagerName(getContext()), null);
    }

    /**
     * Layout for a true state: the image stretches to full width with a small top margin, and the
     * message goes through HtmlCompat so markup in the string resource is rendered. The title's
     * visibility is not changed here.
     */
    private void showTrialFinished()
    {
        ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams)binding.image.getLayoutParams();
        imageParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        imageParams.topMargin = ViewUtils.dpToPx(10);
        binding.image.setImageResource(2131231853);

        binding.message.setText(HtmlCompat.fromHtml(getString(R.string.one_day_trial_finished), HtmlCompat.FROM_HTML_MODE_LEGACY));
        binding.purchaseButton.setText(R.string.trial_subscription);

        ConstraintLayout.LayoutParams buttonParams = (ConstraintLayout.LayoutParams)binding.purchaseButton.getLayoutParams();
        buttonParams.topMargin = ViewUtils.dpToPx(20);
    }

    /**
     * Layout for a false state: the image keeps its own width with a larger top margin, and the
     * title is made visible with the ended-subscription text.
     */
    private void showSubscriptionEnded()
    {
        ConstraintLayout.LayoutParams imageParams = (ConstraintLayout.LayoutParams)binding.image.getLayoutParams();
        imageParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        imageParams.topMargin = ViewUtils.dpToPx(44);
        binding.image.setImageResource(2131231852);

        binding.title.setText(R.string.title_ended_premium_subscription);
        binding.title.setVisibility(View.VISIBLE);
        binding.message.setText(HtmlCompat.fromHtml(getString(R.string.message_purchase_guide), HtmlCompat.FROM_HTML_MODE_LEGACY));
        binding.purchaseButton.setText(R.string.purchase_premium_file_manager);

        ConstraintLayout.LayoutParams buttonParams = (ConstraintLayout.LayoutParams)binding.purchaseButton.getLayoutParams();
        buttonParams.topMargin = ViewUtils.dpToPx(32);
    }

    /**
     * Purchase errors are observed with the view lifecycle owner, so no error dialog is opened for
     * a view that has been destroyed.
     */
    private void observeBillingState() {
        if (getActivity() == null) {
            return;
        }

        billingViewModel = new ViewModelProvider(this, new PurchaseViewModel.PurchaseViewModelFactory(new PurchaseUseCase(BillingRepository.getInstance(getActivity().getApplication()), ContractRepository.getInstance()))).get(PurchaseViewModel.class);
        billingViewModel.getPurchaseError().observe(getViewLifecycleOwner(), this::showBillingError);
    }

    private void observeSubscription()
    {
        if (getActivity() == null) {
            return;
        }

        // Taken from the activity's provider so the same instance is shared with the host activity
        // rather than created per fragment.
        activityViewModel = new ViewModelProvider(getActivity()).get(BillingStateViewModel.class);
        activityViewModel.getLoadingState().observe(getViewLifecycleOwner(), isSubscriptedAvilable -> updateSubscriptionUi(isSubscriptedAvilable));

        // Called from here so both view models are set up only when an activity is attached.
        observeBillingState();
    }

    private void showBillingError(InAppBillingError error)
    {
        // A null error value produces no dialog.
        if (error == null) {
            return;
        }

        // The tag names this dialog inside the parent fragment manager.
        InAppBillingErrorDialogFragment.newInstance(() -> restoreBilling()).show(getParentFragmentManager(), "BillingFailedDialogFragment");
    }

    private void updateSubscriptionUi(Boolean isSubscriptedAvilable)
    {
        // Null means the state is not known yet; the loading bar keeps showing and the content
        // group is left as it was.
        if (isSubscriptedAvilable == null) {
            return;
        }

        if (isSubscriptedAvilable) {
            showTrialFinished();
        } else {
            showSubscriptionEnded();
        }

        // The loading bar is hidden and the content group shown only after one of the two layout
        // variants has been applied.
        setLoading(false);
        binding.commonViewGroup.setVisibility(View.VISIBLE);
    }

    private void setupViews() {
        initLoadingBar();
        // Loading is turned on before observing, so the bar shows until the first non-null state
        // arrives.
        setLoading(true);
        observeSubscription();

        binding.purchaseButton.setOnClickListener(view -> this.onSubscribeClick(view));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PreviewDeviceTabFragmentBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the binding releases the destroyed view hierarchy.
        binding = null;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the search action while this screen is shown; findItem returns null when the menu
        // has no such item, hence the check.
        MenuItem menuSearch = menu.findItem(R.id.search);
        if (menuSearch != null) {
            menuSearch.setVisible(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
}
