/*
 * Runs a scrolling onboarding screen whose buttons either end the tutorial, start a billing
 * purchase or hand off to login, and advances its MotionLayout animations as the user scrolls
 * down. onViewCreated first sets up the activity-scoped BillingStateViewModel and then the
 * fragment-scoped PurchaseViewModel, observing their LiveData with the view lifecycle. Those
 * callbacks relabel, show or hide the purchase and trial buttons and attach their click handlers.
 * onResume calls connect on the shared view model whenever it already exists. Finishing, logging
 * in or a non-null purchase result removes this fragment from the parent fragment manager and then
 * tells the optional TutorialListener.
 */
package com.milevo.toast.file.view.main.tutorial.starting;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;
import billing.subscription.PurchaseUseCase;
import app.billing.util.BillingUtils;
import app.ui.binding.StartingTutorialFragmentBinding;
import app.ui.binding.StorageMenuBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.PurchaseDetail;
import com.milevo.toast.file.repository.purchase.ContractRepository;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.billing.dialog.InAppBillingErrorDialogFragment;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.billing.purchase.PurchaseViewModel;

public class StartingTutorialFragment extends BaseFragment {
    private StartingTutorialFragmentBinding binding;
    /**
     * Comes from the activity's ViewModelProvider, so it is shared with anything else in that
     * activity asking for BillingStateViewModel; null until initStartingViewModel runs.
     */
    private BillingStateViewModel startingViewModel;
    /**
     * Scoped to this fragment and built through PurchaseViewModelFactory, because
     * PurchaseViewModel needs a PurchaseUseCase argument.
     */
    private PurchaseViewModel billingViewModel;
    /**
     * Optional; every call site checks it for null.
     */
    private TutorialListener tutorialListener;

    public interface TutorialListener {
        void onFinishTutorial();

        void onClickLoginFromTutorial();
    }

    /**
     * Must run from onViewCreated or later, because getViewLifecycleOwner throws while the
     * fragment has no view; when detached it returns and leaves billingViewModel null.
     */
    private void initBillingViewModel() {
        if (getActivity() == null) {
            return;
        }

        PurchaseViewModel.PurchaseViewModelFactory factory = new PurchaseViewModel.PurchaseViewModelFactory(new PurchaseUseCase(
                BillingRepository.getInstance(getActivity().getApplication()),
                ContractRepository.getInstance()
        ));

        billingViewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);

        billingViewModel.getPurchaseError().observe(getViewLifecycleOwner(), this::showBillingError);
        billingViewModel.getPurchaseResult().observe(getViewLifecycleOwner(), this::onBillingResult);
    }

    /**
     * A null emission is ignored; any non-null purchase result ends the tutorial.
     */
    private void onBillingResult(PurchaseDetail option) {
        if(option == null) {
            return;
        }

        this.finishTutorial();
    }

    /**
     * Null is ignored, and the click handlers and scroll listener wired in updateButtonLabels stay
     * unset until the first non-null connected state arrives.
     */
    private void onPremiumChanged(Boolean isPremium) {
        if (isPremium == null) {
            return;
        }

        updateButtonLabels(isPremium);
    }

    /**
     * Used by the floating button, while onPurchaseClick serves the in-page button; both lead to
     * startPurchaseFlow.
     */
    private void onStartClick(View view) {
        this.startPurchaseFlow();
    }

    private void onPurchaseClick(View view) {
        this.startPurchaseFlow();
    }

    private void onTrialClick(View view) {
        this.startTrial();
    }

    private void onOneDayTrialClick(View view) {
        this.startTrial();
    }

    /**
     * The removal is committed before the listener runs, but commit is asynchronous, so the
     * fragment can still be attached while the listener executes.
     */
    private void dismissAndLogin() {
        removeSelf();
        if(tutorialListener != null) {
            tutorialListener.onClickLoginFromTutorial();
        }
    }

    private void onRootClick(View view) {
        dismissAndLogin();
    }

    /**
     * Passed to the error dialog as its action, so pressing it there calls retryPurchase with the
     * current activity.
     */
    private void startLogin() {
        billingViewModel.retryPurchase(getActivity());
    }

    /**
     * Disconnects the shared billing state before finishing, so the tutorial ends without any
     * purchase.
     */
    private void startTrial() {
        startingViewModel.disconnect();
        finishTutorial();
    }

    /**
     * When already connected the tutorial just ends; otherwise a purchase starts with the name
     * from BillingUtils and a null last argument, and its outcome returns through the observers
     * set in initBillingViewModel.
     */
    private void startPurchaseFlow() {
        if(startingViewModel.isConnected()) {
            finishTutorial();
        } else {
            billingViewModel.purchase(getActivity(), BillingUtils.getFileManagerName(getContext()),null);
        }
    }

    private void removeSelf() {
        getParentFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    private void initStartingViewModel() {
        if (getActivity() == null) {
            return;
        }

        // Must be assigned before the observers below are registered, because updatePurchaseButton
        // reads isConnected from it.
        startingViewModel = new ViewModelProvider(getActivity()).get(BillingStateViewModel.class);

        startingViewModel.getConnectedState().observe(getViewLifecycleOwner(), this::onPremiumChanged);

        startingViewModel.getReadyState().observe(getViewLifecycleOwner(), this::updateTrialButton);

        startingViewModel.getLoadingState().observe(getViewLifecycleOwner(), this::updatePurchaseButton);

        // Runs last, so billingViewModel exists only after the shared view model is set up.
        initBillingViewModel();
    }

    private void initViewModels() {
        initStartingViewModel();
    }

    private void showBillingError(InAppBillingError error) {
        if (error == null) {
            return;
        }

        // A null error is skipped; each non-null error opens a new dialog under this tag.
        InAppBillingErrorDialogFragment dialog = InAppBillingErrorDialogFragment.newInstance(() -> startLogin());
        dialog.show(getParentFragmentManager(), "BillingFailedDialogFragment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept until onDestroyView; every observer callback dereferences it and relies on
        // view-lifecycle observers stopping before it is cleared.
        binding = StartingTutorialFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed view hierarchy isn't retained by this
        // fragment.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(startingViewModel != null) {
            // onViewCreated runs before the first onResume, so connect is called on every resume
            // once the view models exist.
            startingViewModel.connect();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModels();
    }

    /**
     * Only a true value changes the labels; false leaves them as updatePurchaseButton set them.
     * Every call replaces the click listeners and the scroll listener.
     */
    private void updateButtonLabels(boolean isPremium) {
        Button purchaseButton = binding.page1Motion.findViewById(R.id.purchase_button);

        if(isPremium) {
            binding.floatingPurchaseButton.setText(R.string.tutorial_start_with_premium_file_manager);
            purchaseButton.setText(R.string.tutorial_start_with_premium_file_manager);
        }

        binding.loginButton.getRoot().setOnClickListener(this::onRootClick);
        binding.floatingPurchaseButton.setOnClickListener(this::onStartClick);
        purchaseButton.setOnClickListener(this::onPurchaseClick);
        setupScrollListener();
    }
    private void setupScrollListener() {
        // Posting defers transitionToEnd until after the pending layout pass on page1Motion.
        if (binding.page1Motion.getCurrentState() != binding.page1Motion.getEndState()) {
            MotionLayout page1Motion = binding.page1Motion;
            page1Motion.post(() -> page1Motion.transitionToEnd());
        }
        // page3MotionLayout is the storage menu root inside page2Binding, and page2MotionLayout is
        // binding.page3Motion.
        StorageMenuBinding storageMenuLayout = binding.page2Binding.menus;
        MotionLayout page3MotionLayout = storageMenuLayout.getRoot();
        MotionLayout page2MotionLayout = binding.page3Motion;
        MotionLayout page4MotionLayout = binding.page4Motion;
        View image2 = page2MotionLayout.findViewById(R.id.image_2);
        View desc = page4MotionLayout.findViewById(R.id.description);

        // Each transition fires once its trigger view is on screen and reaches below the top of
        // floatingButtonLayout; page2MotionLayout moves start to middle when image_2 shows, then
        // middle to end when the description shows.
        binding.scrollview.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Once page4MotionLayout reaches end, the listener detaches itself and later scrolls
            // do nothing.
            if (page4MotionLayout.getCurrentState() == R.id.end) {
                binding.scrollview.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                return;
            }

            // Equal or smaller scrollY means no movement or scrolling up; only downward scrolling
            // advances animations.
            if (oldScrollY >= scrollY) {
                return;
            }

            if (page3MotionLayout.getCurrentState() == page3MotionLayout.getStartState() && isViewVisible(storageMenuLayout.internalStorageIcon)) {
                page3MotionLayout.transitionToEnd();
            }
            if (page2MotionLayout.getCurrentState() == page2MotionLayout.getStartState() && isViewVisible(image2)) {
                page2MotionLayout.transitionToState(R.id.middle);
            }
            if (page2MotionLayout.getCurrentState() == R.id.middle && isViewVisible(desc)) {
                page2MotionLayout.transitionToState(R.id.end);
            }

            if (page4MotionLayout.getCurrentState() == page4MotionLayout.getStartState() && isViewVisible(binding.page5Binding.getRoot())) {
                page4MotionLayout.transitionToState(R.id.end);
            }
        });
    }
    /**
     * Null is ignored; true shows and wires both trial buttons, false hides them.
     */
    private void updateTrialButton(Boolean isGoogleServicesAvailable) {
        if(isGoogleServicesAvailable == null) {
            return;
        }

        Button oneDayTrialButton = binding.page1Motion.findViewById(R.id.one_day_trial_button);

        if (isGoogleServicesAvailable) {
            binding.floatingOneDayTrialButton.setVisibility(View.VISIBLE);
            oneDayTrialButton.setVisibility(View.VISIBLE);

            binding.floatingOneDayTrialButton.setOnClickListener(this::onTrialClick);
            oneDayTrialButton.setOnClickListener(this::onOneDayTrialClick);
        } else {
            // Every constraint set of page1Motion is patched, so the hidden button stays hidden in
            // whichever state the layout transitions to.
            int[] constraintIds = binding.page1Motion.getConstraintSetIds();

            if (constraintIds != null) {
                for (int id : constraintIds) {
                    ConstraintSet constraintSet = binding.page1Motion.getConstraintSet(id);

                    ConstraintSet.Constraint constraint = constraintSet.getConstraint(R.id.one_day_trial_button);
                    // let the button's own visibility win over the constraint sets
                    constraint.propertySet.mVisibilityMode = 1;
                }
            }

            binding.floatingOneDayTrialButton.setVisibility(View.GONE);
            oneDayTrialButton.setVisibility(View.GONE);
        }
    }

    /**
     * Trial eligibility wins; otherwise a connected state gives the start label and a disconnected
     * one the purchase label. Both observers write the same two buttons, so the last emission
     * decides the text.
     */
    private void updatePurchaseButton(Boolean isPremiumTrialEligible) {
        if(isPremiumTrialEligible == null) {
            return;
        }

        Button purchaseButton = binding.page1Motion.findViewById(R.id.purchase_button);
        if (isPremiumTrialEligible) {
            binding.floatingPurchaseButton.setText(R.string.trial_subscription);
            purchaseButton.setText(R.string.trial_subscription);
        } else if(startingViewModel.isConnected()) {
            binding.floatingPurchaseButton.setText(R.string.tutorial_start_with_premium_file_manager);
            purchaseButton.setText(R.string.tutorial_start_with_premium_file_manager);
        } else {
            binding.floatingPurchaseButton.setText(R.string.purchase_premium_file_manager);
            purchaseButton.setText(R.string.purchase_premium_file_manager);
        }
    }

    /**
     * Returns true when part of the view is on screen and its bottom lies below the top of
     * floatingButtonLayout; with a view bottom at 1500 px and the layout top at 1400 px, 1500 >
     * 1400 gives true.
     */
    private boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }

        Rect contentScrollBounds = new Rect();
        boolean isContentInView = view.getGlobalVisibleRect(contentScrollBounds);

        Rect floatingLayoutBounds = new Rect();
        binding.floatingButtonLayout.getGlobalVisibleRect(floatingLayoutBounds);

        return isContentInView && (contentScrollBounds.bottom > floatingLayoutBounds.top);
    }

    /**
     * The tutorial flag is saved before removal and notification.
     */
    private void finishTutorial() {
        AppPreferences.setTutorialNew(false);
        removeSelf();
        if(tutorialListener != null) {
            tutorialListener.onFinishTutorial();
        }
    }

    /**
     * Closes this activity and those below it in the same task, and always reports true.
     */
    @Override
    public boolean handleContentReplacement() {
        if (getActivity() != null) {
            ActivityCompat.finishAffinity(getActivity());
        }
        return true;
    }

    /**
     * Null clears the listener; callbacks read it when they fire, so it can be set at any time.
     */
    public void setTutorialListener(TutorialListener listener) {
        this.tutorialListener = listener;
    }
}
