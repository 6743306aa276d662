/*
 * Holds typed references to the views of the premium subscription screen so callers can reach them
 * without repeated lookups. Either inflate method builds the activity_premium_subscription layout
 * and passes its root to bind. bind finds each required child by id, wraps the two included
 * sections in their own binding types, and hands everything to the private constructor. If any
 * lookup fails, bind throws instead of returning a partial object, so every public field of an
 * instance is non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.milevo.toast.file.R;

public final class PremiumSubscriptionBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout floatingButtonLayout;

  @NonNull
  public final ImageView floatingButtonTopBackground;

  @NonNull
  public final Button floatingPurchaseButton;

  @NonNull
  public final ConstraintLayout page1Layout;

  /**
   * Wraps the view found under page_2_binding, and pageFiveBinding does the same for
   * page_5_binding; the views inside those sections are reached through the wrapper classes, not
   * through fields of this one.
   */
  @NonNull
  public final MenuLayoutBinding pageTwoBinding;

  @NonNull
  public final ConstraintLayout page3Layout;

  @NonNull
  public final ConstraintLayout page4Layout;

  @NonNull
  public final ImageLabelTitleBinding pageFiveBinding;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  private PremiumSubscriptionBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout floatingButtonLayout,
      @NonNull ImageView floatingButtonTopBackground, @NonNull Button floatingPurchaseButton,
      @NonNull ConstraintLayout page1Layout, @NonNull MenuLayoutBinding pageTwoBinding,
      @NonNull ConstraintLayout page3Layout, @NonNull ConstraintLayout page4Layout,
      @NonNull ImageLabelTitleBinding pageFiveBinding, @NonNull NestedScrollView scrollView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.floatingButtonLayout = floatingButtonLayout;
    this.floatingButtonTopBackground = floatingButtonTopBackground;
    this.floatingPurchaseButton = floatingPurchaseButton;
    this.page1Layout = page1Layout;
    this.pageTwoBinding = pageTwoBinding;
    this.page3Layout = page3Layout;
    this.page4Layout = page4Layout;
    this.pageFiveBinding = pageFiveBinding;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and is not
    // attached anywhere; the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, because inflate with attachToRoot
    // true would return the parent instead of the new root, and bind would then search and cast
    // the wrong view. The parent is still passed so the inflater can build layout params for the
    // root.
    View root = inflater.inflate(R.layout.activity_premium_subscription, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumSubscriptionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in order; the first missing id is reported.
    int id;
    // A break from this labeled block skips the return and falls through to the exception, with id
    // still holding the id that failed. For example, if floating_purchase_button is absent, id
    // equals R.id.floating_purchase_button at the break, and page_1_layout and the later ids are
    // never checked.
    missingId: {
      id = R.id.appbar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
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

      id = R.id.floating_purchase_button;
      Button floatingPurchaseButton = rootView.findViewById(id);
      if (floatingPurchaseButton == null) {
        break missingId;
      }

      id = R.id.page_1_layout;
      ConstraintLayout page1Layout = rootView.findViewById(id);
      if (page1Layout == null) {
        break missingId;
      }

      View page2;
      id = R.id.page_2_binding;
      page2 = rootView.findViewById(id);
      if (page2 == null) {
        break missingId;
      }
      // The raw view is null-checked first so a missing include reports page_2_binding itself;
      // only then is it handed to MenuLayoutBinding.bind.
      MenuLayoutBinding pageTwoBinding = MenuLayoutBinding.bind(page2);

      id = R.id.page_3_layout;
      ConstraintLayout page3Layout = rootView.findViewById(id);
      if (page3Layout == null) {
        break missingId;
      }

      id = R.id.page_4_layout;
      ConstraintLayout page4Layout = rootView.findViewById(id);
      if (page4Layout == null) {
        break missingId;
      }

      View page5Binding;
      id = R.id.page_5_binding;
      page5Binding = rootView.findViewById(id);
      if (page5Binding == null) {
        break missingId;
      }
      ImageLabelTitleBinding pageFiveBinding = ImageLabelTitleBinding.bind(page5Binding);

      id = R.id.scrollview;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root passed to bind to be a CoordinatorLayout; any other root
      // type throws ClassCastException here.
      return new PremiumSubscriptionBinding((CoordinatorLayout) rootView, appBarLayout,
          floatingButtonLayout, floatingButtonTopBackground, floatingPurchaseButton, page1Layout,
          pageTwoBinding, page3Layout, page4Layout, pageFiveBinding, scrollView, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
