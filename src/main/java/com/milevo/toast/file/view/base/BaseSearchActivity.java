/*
 * Base for search screens that styles the SearchView bound to R.id.search_view and shows or hides
 * a SearchHistoryFragment in R.id.frame_container. Subclasses must call createHistoryFragment
 * before showHistoryFragment, which reads historyFragment directly. initSearchView needs
 * searchView already bound; it styles the close button and text field, then strips the nested
 * views through clearBackgrounds.
 */
package com.milevo.toast.file.view.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.drive.search.history.SearchHistoryFragment;

public abstract class BaseSearchActivity extends BaseAppCompatActivity {

    @BindView(R.id.search_view) public SearchView searchView;

    protected ImageView closeButton;
    protected EditText  searchEditText;
    protected String    searchQuery;
    protected SearchHistoryFragment historyFragment;

    /**
     * Instantiates through the manager's FragmentFactory and attaches the bundle as arguments; the
     * fragment is not added yet.
     */
    protected void createHistoryFragment(Bundle bundle) {
        historyFragment = (SearchHistoryFragment) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(),
                             SearchHistoryFragment.class.getName());
        historyFragment.setArguments(bundle);
    }

    protected void showHistoryFragment(boolean show) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adds only when showing and the fragment is neither added nor visible. Removes only when
        // hiding and it is both added and visible. Any other mix commits an empty transaction,
        // applied at once even after state is saved.
        if (!historyFragment.isAdded() && !historyFragment.isVisible() && show) {
            ft.add(R.id.frame_container, historyFragment, historyFragment.getTag());
        } else if (historyFragment.isAdded() && historyFragment.isVisible() && !show) {
            ft.remove(historyFragment);
        }
        ft.commitNowAllowingStateLoss();
    }

    protected void updateCloseButton(boolean show) {
        // When hidden, the button stays in the layout with a transparent drawable and is disabled.
        Drawable drawable = show ? ContextCompat.getDrawable(this, 2131231020): new ColorDrawable(Color.TRANSPARENT);
        closeButton.setImageDrawable(drawable);
        closeButton.setEnabled(show);
    }

    protected void initSearchView() {
        // setup search view close button
        closeButton = searchView.findViewById(R.id.search_close_btn);

        // The close button starts active only if the query already holds text.
        updateCloseButton(searchView.getQuery().length() > 0);

        // setup search text view
        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.search_hint));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.c12));
        ViewUtils.setMargins(searchEditText, 0, 0, ViewUtils.dpToPx(5), 0);

        // remove plate background
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(Color.TRANSPARENT);

        // adjust padding
        searchView.setPadding(0, 0, ViewUtils.dpToPx(1), 0);

        // remove additional background
        clearBackgrounds(searchView);
    }

    /**
     * Depth-first: a child's own children are cleared before the child loses its background,
     * padding and, when its params carry margins, its left margin. Right margins, such as
     * searchEditText's, are kept.
     */
    private static void clearBackgrounds(@NonNull ViewGroup viewGroup) {
        final int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup) {
                clearBackgrounds((ViewGroup) child);
            }

            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = 0;
            }

            child.setBackground(null);
            child.setPadding(0, 0, 0, 0);
        }
    }
}
