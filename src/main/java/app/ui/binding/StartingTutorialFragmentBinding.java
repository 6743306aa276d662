/*
 * Binds the starting tutorial screen, whose root is a CoordinatorLayout, to a holder for its app
 * bar, toolbar, scroll view, floating trial and purchase buttons, three MotionLayout pages and
 * three included sections. The login section and pages 2 and 5 are found as plain views and then
 * wrapped in their own binding classes by calling each class's bind. inflate creates the tree and
 * calls bind, which works through the fourteen ids in a fixed order. bind returns a holder only
 * when every lookup succeeds and otherwise throws naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.milevo.toast.file.R;

public final class StartingTutorialFragmentBinding implements ViewBinding {
  /**
   * The root view; callers get it through getRoot typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final LinearLayout floatingButtonLayout;

  @NonNull
  public final ImageView floatingButtonTopBackground;

  @NonNull
  public final Button floatingOneDayTrialButton;

  @NonNull
  public final Button floatingPurchaseButton;

  /**
   * loginButton holds a nested LoginStatusBinding, not a Button, so its child views are reached
   * through that binding.
   */
  @NonNull
  public final LoginStatusBinding loginButton;

  @NonNull
  public final MotionLayout page1Motion;

  /**
   * page2Binding and page5Binding are nested bindings as well, of MenuLayoutBinding and
   * ImageLabelTitleBinding respectively.
   */
  @NonNull
  public final MenuLayoutBinding page2Binding;

  @NonNull
  public final MotionLayout page3Motion;

  @NonNull
  public final MotionLayout page4Motion;

  @NonNull
  public final ImageLabelTitleBinding page5Binding;

  @NonNull
  public final NestedScrollView scrollview;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this private constructor, passing the three nested bindings in place of the
   * raw views it found.
   */
  private StartingTutorialFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull LinearLayout floatingButtonLayout,
      @NonNull ImageView floatingButtonTopBackground, @NonNull Button floatingOneDayTrialButton,
      @NonNull Button floatingPurchaseButton, @NonNull LoginStatusBinding loginButton,
      @NonNull MotionLayout page1Motion, @NonNull MenuLayoutBinding page2Binding,
      @NonNull MotionLayout page3Motion, @NonNull MotionLayout page4Motion,
      @NonNull ImageLabelTitleBinding page5Binding, @NonNull NestedScrollView scrollview,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.floatingButtonLayout = floatingButtonLayout;
    this.floatingButtonTopBackground = floatingButtonTopBackground;
    this.floatingOneDayTrialButton = floatingOneDayTrialButton;
    this.floatingPurchaseButton = floatingPurchaseButton;
    this.loginButton = loginButton;
    this.page1Motion = page1Motion;
    this.page2Binding = page2Binding;
    this.page3Motion = page3Motion;
    this.page4Motion = page4Motion;
    this.page5Binding = page5Binding;
    this.scrollview = scrollview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartingTutorialFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root itself; a non-null parent supplies its layout
    // parameters, and attaching happens below.
    View root = inflater.inflate(R.layout.starting_tutorial_fragment, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null on that path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartingTutorialFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block.
    int id;
    // On success the block returns the holder; a break on any null lookup skips to the throw with
    // id still set to the failed id.
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appbarLayout = rootView.findViewById(id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.floating_button_layout;
      LinearLayout floatingButtonLayout = rootView.findViewById(id);
      if (floatingButtonLayout == null) {
        break missingId;
      }

      id = R.id.floating_button_top_background;
      ImageView floatingButtonTopBackground = rootView.findViewById(id);
      if (floatingButtonTopBackground == null) {
        break missingId;
      }

      id = R.id.floating_one_day_trial_button;
      Button floatingOneDayTrialButton = rootView.findViewById(id);
      if (floatingOneDayTrialButton == null) {
        break missingId;
      }

      id = R.id.floating_purchase_button;
      Button floatingPurchaseButton = rootView.findViewById(id);
      if (floatingPurchaseButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      // The login section is fetched as a plain View, so only its presence is checked here before
      // it is wrapped.
      View loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }
      // The nested bind runs immediately, before the page lookups, so any exception it throws
      // surfaces before page_1_motion is checked.
      LoginStatusBinding binding_loginButton = LoginStatusBinding.bind(loginButton);

      id = R.id.page_1_motion;
      MotionLayout page1Motion = rootView.findViewById(id);
      if (page1Motion == null) {
        break missingId;
      }

      id = R.id.page_2_binding;
      // As with the login section, page 2 is null-checked as a View and then handed to
      // MenuLayoutBinding.bind.
      View page2Binding = rootView.findViewById(id);
      if (page2Binding == null) {
        break missingId;
      }
      MenuLayoutBinding binding_page2Binding = MenuLayoutBinding.bind(page2Binding);

      id = R.id.page_3_motion;
      MotionLayout page3Motion = rootView.findViewById(id);
      if (page3Motion == null) {
        break missingId;
      }

      id = R.id.page_4_motion;
      MotionLayout page4Motion = rootView.findViewById(id);
      if (page4Motion == null) {
        break missingId;
      }

      id = R.id.page_5_binding;
      View page5Binding = rootView.findViewById(id);
      if (page5Binding == null) {
        break missingId;
      }
      // The page 5 wrapper is built before the scroll view and toolbar lookups, so those two are
      // reached only after it returns.
      ImageLabelTitleBinding binding_page5Binding = ImageLabelTitleBinding.bind(page5Binding);

      id = R.id.scrollview;
      NestedScrollView scrollview = rootView.findViewById(id);
      if (scrollview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; any other root type throws ClassCastException at
      // this cast.
      return new StartingTutorialFragmentBinding((CoordinatorLayout) rootView, appbarLayout,
          floatingButtonLayout, floatingButtonTopBackground, floatingOneDayTrialButton,
          floatingPurchaseButton, binding_loginButton, page1Motion, binding_page2Binding,
          page3Motion, page4Motion, binding_page5Binding, scrollview, toolbar);
    }
    // Example: if every lookup through page_2_binding succeeds but page_3_motion is absent, the
    // message names page_3_motion, and page 4, page 5, the scroll view and the toolbar are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
